/*
 * Click listener for a SearchableListScreen whose mode picks the action. Mode 0 pops up a
 * ScreenMenu of type 1 anchored at the clicked view and logs any failure, mode 1 calls the
 * screen's setupList, and other modes do nothing.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ClickHandler implements View.OnClickListener {

    public final int kind;
    public final SearchableListScreen owner;

    public ClickHandler(SearchableListScreen screen, int mode) {
        super();
        this.kind = mode;
        this.owner = screen;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                try {
                    ScreenMenu menu = new ScreenMenu(1);
                    menu.show(owner, v);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;
            case 1:
                owner.setupList();
                break;
        }
    }

}
