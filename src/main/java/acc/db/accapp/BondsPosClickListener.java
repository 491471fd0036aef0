/*
 * Forwards a click to its BondsPos owner, passing the clicked view along: mode 0 prints and any
 * other mode saves.
 */
package acc.db.accapp;

import android.view.View;

public final class BondsPosClickListener implements View.OnClickListener {

    public final BondsPos owner;
    public final int mode;

    public BondsPosClickListener(BondsPos sales, int type) {
        mode = type;
        owner = sales;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0 -> owner.clickPrint(v);
            default -> owner.clickSave(v);
        }
    }

}
