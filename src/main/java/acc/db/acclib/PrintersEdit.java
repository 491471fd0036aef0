/*
 * Lookup field for printers. setupPrinters fills in the base lookup's table, name columns and
 * filter, and it must run before the field is used because it ends by calling init with the app
 * database. getCardClass and createLookupDialog then control access to the card and build the
 * lookup grid.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardPrinters;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class PrintersEdit extends DbLookupEditText {
    public PrintersEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // There is no app-type check here; only the card_printers permission decides whether
        // CardPrinters or null is returned.
        if (!AppStorage.isViewIdState("card_printers")) return null;
        return CardPrinters.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_printers_title);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        TableStatusList res = new TableStatusList(19);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }

    public final void setupPrinters(ScreenBaseActivity activity) {
        tableName = "Printers";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        showCodeField = false;
        // Only rows with IsView=1 are listed, and the code column stays hidden.
        whereClause = "(IsView=1)";
        setOrder(true);
        init(activity, AppContext.getDatabase());
    }
}
