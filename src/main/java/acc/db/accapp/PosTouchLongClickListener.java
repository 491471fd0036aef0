/*
 * Long-press actions on the POS touch screen, chosen by mode: 1 loads material notes, 0 opens the
 * bill action menu, and any other mode saves or prints orders in remote mode or otherwise opens
 * the assemble menu. Only mode 0 catches and logs its exceptions.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchLongClickListener implements
        View.OnLongClickListener {
    public final int mode;
    public final PosTouchBase activity;

    public PosTouchLongClickListener(PosTouchBase act, int mode) {
        this.mode = mode;
        this.activity = act;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (mode) {
            case 1:
                activity.loadMaterialNotes(true);
                return true;
            case 0:
                try {
                    BillActionMenu actMenu = new BillActionMenu();
                    // Once the screen is initialized, the menu is shown without its search and
                    // open-item entries.
                    if (activity.isInitialized) {
                        actMenu.searchEnabled = false;
                        actMenu.showOpenItem = false;
                    }
                    actMenu.showFor(activity, v);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc952", e);
                }
                return true;
            default:
                // Order saving by an administrator in remote mode asks for confirmation when a
                // password is required, otherwise prints directly using the preview setting.
                if (AppStorage.isRemoteMode()
                        && SettingsActivity.isSaveOrdersAdministrator) {
                    if (SettingsActivity.isSaveOrdersPassword) {
                        PosTouchBase.showConfirmDialog(activity);
                    } else {
                        activity.printOrder(v, false,
                                SettingsActivity.isPrintPreview, false);
                    }
                } else {
                    new AssembleMenuHandler(0).runWith(activity, v);
                }
                return true;
        }
    }
}
