/*
 * Popup menu with up to four actions on a lookup field. showMenu records the target field before
 * running the menu. startMenu adds one row for each non-empty label, with ids 1 to 4. clickMenu
 * maps id 1 to opening the current entry, and ids 2 to 4 to opening the target's card with its
 * first, second or third report class.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class DocumentMenu extends ArbMenu {
    public DbLookupEditText target;
    public String label1;
    public String label2;
    public String label3;
    public String label4;

    public final void showMenu(ArbCompatActivity host, View view, DbLookupEditText dlu) {
        this.target = dlu;
        super.execute(host, view);
    }

    @Override
    public final void clickMenu(int id) {
        // Any exception from the target, including a null target because showMenu was not called,
        // is logged as DB140.
        try {
            if (id == 1) {
                this.target.openCurrent();
            } else if (id == 2) {
                this.target.openRecord(this.target.cardGuid, this.target.cardName, this.target.getReportClass());
            } else if (id == 3) {
                this.target.openRecord(this.target.cardGuid, this.target.cardName, this.target.getReport2Class());
            } else if (id == 4) {
                this.target.openRecord(this.target.cardGuid, this.target.cardName, this.target.getReport3Class());
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB140", ex);
        }
    }

    @Override
    public final void startMenu() {
        this.menu = AppContext.translate("menu");
        // All four labels must be set before startMenu runs, because a null label throws here.
        if (!label1.equals("")) {
            this.addRow(1, this.label1);
        }
        if (!label2.equals("")) {
            this.addRow(2, this.label2);
        }
        if (!label3.equals("")) {
            this.addRow(3, this.label3);
        }
        if (!label4.equals("")) {
            this.addRow(4, this.label4);
        }
    }
}
