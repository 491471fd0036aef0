/*
 * Maps a long click to a ReportPreview action: kind 0 exports, 1 emails and any other value
 * prints.
 */
package acc.db.accapp;

import android.view.View;

public final class PreviewLongClickListener implements View.OnLongClickListener {

    public final ReportPreview owner;
    public final int kind;

    public PreviewLongClickListener(ReportPreview reportPreview, int type) {
        kind = type;
        owner = reportPreview;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0 -> owner.startExport(true);
            case 1 -> owner.startEmail(true);
            default -> owner.startPrint(true);
        }
        // Returning true consumes the long click, so no plain click follows.
        return true;
    }
}
