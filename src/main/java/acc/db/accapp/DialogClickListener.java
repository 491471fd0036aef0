/*
 * A dialog button listener whose mode, fixed at construction, picks the action on the owner
 * activity. Mode 0 calls quit and any other mode calls onLoadComplete. The clicked button index is
 * ignored.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final ChangeTrackingActivity owner;

    public final int mode;

    public DialogClickListener(ChangeTrackingActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.owner.quit();
                break;
            default:
                this.owner.onLoadComplete();
                break;
        }
    }
}
