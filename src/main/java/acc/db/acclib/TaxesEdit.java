/*
 * Lookup field for taxes. setupTaxes sets the table, name column and IsView filter and then calls
 * init. getCardClass and createLookupDialog decide card access and build the TableStatusList grid.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardTaxes;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class TaxesEdit extends DbLookupEditText {
    public TaxesEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // App types 8 and 2 get null; otherwise card_taxes must be enabled to get CardTaxes.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_taxes")) return null;

        return CardTaxes.class;
    }

    @Override
    public String getCardText() {
    	return AppContext.translate(R.string.card_taxes_title);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        // 22 is passed to TableStatusList, following the same pattern as the other lookups, each
        // with its own number.
        TableStatusList res = new TableStatusList(22);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }

    public final void setupTaxes(ScreenBaseActivity activity) {
        tableName = "Taxes";
        // Only nameField is set here, so caseNameField keeps whatever value it already had.
        nameField = AppContext.getNameColumn();
        showCodeField = false;
        whereClause = "(IsView=1)";
        setOrder(true);
        init(activity, AppContext.getDatabase());
    }
}
