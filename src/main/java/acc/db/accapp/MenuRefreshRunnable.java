/*
 * Runnable for PosMenu. For action 0 or 1 it closes the details view by toggling it only when it
 * is visible; for any other action it resets the total view icon to the cart image.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MenuRefreshRunnable implements Runnable {
    public final int action;
    public final PosMenu menu;

    public MenuRefreshRunnable(PosMenu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void run() {
        PosMenu posMenu;

        switch (this.action) {
        case 0: {
            posMenu = this.menu;
            // Toggling without this check would open the details view when it is hidden.
            if (posMenu.detailsVisible) {
                posMenu.toggleDetailsView();
            }
            return;
        }
        case 1: {
            posMenu = this.menu;
            if (posMenu.detailsVisible) {
                posMenu.toggleDetailsView();
            }
            return;
        }
        default: {
            try {
                this.menu.totalView.setImageResource(R.drawable.pos_icon_cart);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc868", ex);
            }
            return;
        }
        }
    }
}
