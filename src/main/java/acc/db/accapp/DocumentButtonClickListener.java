/*
 * Sends a click to one of four BaseDocumentActivity handlers, picked by the mode fixed at
 * construction. The clicked view goes to that handler unchanged.
 */
package acc.db.accapp;

import android.view.View;

public final class DocumentButtonClickListener implements View.OnClickListener {
    public final int mode;
    public final BaseDocumentActivity panel;

    /**
     * sec becomes the mode, so any value outside 0 to 2 falls through to save.
     */
    public DocumentButtonClickListener(BaseDocumentActivity panel, int sec) {
        mode = sec;
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        // Modes 0 to 2 add items, open the origin and print. Every other mode saves.
        switch (mode) {
            case 0:
                this.panel.clickAddItems(view);
                return;
            case 1:
                this.panel.clickOrigin(view);
                return;
            case 2:
                this.panel.clickPrint(view);
                return;
            default:
                this.panel.clickSave(view);
        }
    }
}
