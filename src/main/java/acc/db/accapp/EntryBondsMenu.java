/*
 * Builds and handles the options menu of an entry bond screen. show stores the screen before
 * running the menu. startMenu adds rows by id, and clickMenu sends each id to the matching action
 * on that screen, logging failures as Acc1092.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

public final class EntryBondsMenu extends ArbMenu {
    public EntryBonds bonds;
    /**
     * Read only in startMenu, so changing it after the rows are built does not change them.
     */
    public boolean canPost;

    public final void show(EntryBonds v, View view) {
        this.bonds = v;
        super.execute(v, view);
    }

    @Override
    public final void clickMenu(int id) {
        try {
            if (id == 2) {
                this.bonds.finish();
            } else if (id == 1) {
                this.bonds.postBond(null);
            } else if (id == 4) {
                this.bonds.printBond();
            } else if (id == 8) {
                AppContext.mainActivity.openStatusRecordReport(this.bonds.bondGuid);
            } else if(id==10){
                this.bonds.clickHelpForm();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1092", ex);
        }
    }

    @Override
    public final void setSizeTextView(TextView text) {
        AppContext.applyTextSize(this.bonds, text);
    }

    @Override
    public final void startMenu() {
        this.menu = AppContext.translate("menu");
        addRow(4, AppContext.translate(R.string.menu_print));
        // The post row appears while the entry may be posted (saved, unposted, modifiable).
        if (canPost) {
            addRow(1, AppContext.translate(R.string.menu_post));
        }
        // The record usage row needs a local SQLite database, the record_usage_status view state,
        // and a bondGuid other than the all-zero GUID.
        if (AppOptions.isSqliteLocal() && AppStorage.isViewIdState("record_usage_status") && !this.bonds.bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
            addRow(8, AppContext.translate(R.string.menu_record_usage));
        }

        if (AppContext.isHelpAvailable())
            addRow(10, AppContext.translate(R.string.menu_help_form));

        addRow(2, AppContext.translate(R.string.btn_close_dialog));
    }
}
