/*
 * Forwards a click to one handler of the owning BondActivity, picked by the action code fixed at
 * construction; the listener keeps no other state. Only the menu path catches its own exceptions.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class BondsSmartClickListener implements View.OnClickListener {
    public final int action;
    public final BondActivity owner;

    /**
     * action selects the handler: 0 shows the record menu (AccMenu kind 0), 1 origin, 2 print,
     * and any other value save.
     */
    public BondsSmartClickListener(BondActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                try {
                    new AccMenu(0).executeMenu(this.owner, view);
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                    return;
                }
            case 1:
                this.owner.clickOrigin(view);
                return;
            case 2:
                this.owner.clickPrint(view);
                return;
            default:
                this.owner.clickSave(view);
                return;
        }
    }
}
