/*
 * Configures a database lookup edit over the Hosts table, limited to rows with IsView=1, with
 * phone as an extra field. Its picker is a TableStatusList grid, and its card screen is
 * CardWaiters unless the app type or view state rules that out. setupDefaults must run before use,
 * because it sets the table, columns, filter and order and then calls init with the app database.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardWaiters;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SettingsActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class WaitersEdit extends DbLookupEditText {

    /**
     * Lists every waiter, not only those of the current branch.
     */
    public boolean allowAll = false;

    public WaitersEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog d, ArbDbSQL db, String itemsTableName) {
        // The grid is built with 25 and loaded from the given table, and showCodeField is passed
        // through; setupDefaults sets that to false, so no code column is shown.
        TableStatusList list = new TableStatusList(25);
        list.loadRows(null, d, db, itemsTableName,
                showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return list;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.pos_waiters_title);
    }

    @Override
    public final Class<?> getCardClass() {
        // no card for app types 8 and 2
        if (AppStorage.appType == 8 || AppStorage.appType == 2
                || !AppStorage.isViewIdState("card_waiters"))
            return null;
        return CardWaiters.class;
    }

    public final void setupDefaults(ScreenBaseActivity activity) {
        tableName = "Hosts";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        alternateField1 = "Phone";
        int purchaseId = SettingsActivity.alertPurchaseID;
        whereClause = "(IsView=1)";
        setOrder(false);
        showCodeField = false;
        // init comes last so it sees the table, columns, filter and order set above.
        init(activity, AppContext.getDatabase());
    }
}
