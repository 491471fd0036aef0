/*
 * Lookup field for showrooms. setupShowrooms fills in the table, name columns and IsView filter
 * and then calls init, so it must run before the field is used. A card class is returned only when
 * the checks in getCardClass pass, and lookups show a TableStatusList grid.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardShowrooms;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class ShowroomsEdit extends DbLookupEditText {
    public ShowroomsEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // Three app types (8, 3 and 2) all return null here. After those checks, card_showrooms
        // must be enabled.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 3) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_showrooms")) return null;

        return CardShowrooms.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.pos_showrooms);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        TableStatusList res = new TableStatusList(20);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }

    public final void setupShowrooms(ScreenBaseActivity activity) {
        tableName = "Showrooms";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        showCodeField = false;
        whereClause = "(IsView=1)";
        // setOrder receives false here, whereas the printer, store, table and tax lookups pass
        // true.
        setOrder(false);
        init(activity, AppContext.getDatabase());
    }
}
