/*
 * Answers a dialog button press for a ListMaterials screen. It shows an indeterminate progress
 * dialog with an empty title and the WaitingSending text, then starts a ClearMaterialsThread that
 * receives the screen and that dialog.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;

/** Dialog listener of ListMaterials that starts a ClearMaterialsThread with a progress dialog. */
public final class MaterialsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ListMaterials materials;

    public MaterialsDialogListener(ListMaterials materials, int kind) {
        this.kind = kind;
        this.materials = materials;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The stored kind is turned around for the thread's last argument: kind 0 starts the
        // thread with 1, and every other kind starts it with 0. The button index which is ignored.
        switch (kind) {
            case 0:
                ProgressDialog progress = ProgressDialog.show(materials, "", materials.getLang(R.string.WaitingSending), true);
                new ClearMaterialsThread(materials, progress, 1).start();
                break;
            default:
                ProgressDialog progress2 = ProgressDialog.show(materials, "", materials.getLang(R.string.WaitingSending), true);
                new ClearMaterialsThread(materials, progress2, 0).start();
                break;
        }
    }
}
