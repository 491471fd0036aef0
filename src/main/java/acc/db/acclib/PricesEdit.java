/*
 * Lookup field over price records that decides whether a card class is offered and builds the
 * TableStatusList grid shown by the lookup dialog.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardPrices;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class PricesEdit extends DbLookupEditText {
    public PricesEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final Class getCardClass() {
        // The method returns null for app types 8 and 2, and also when the card_prices view
        // permission is off; otherwise it returns CardPrices.
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_prices")) return null;

        return CardPrices.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_prices_title);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        // The 18 is passed to TableStatusList as is, and rows are loaded with the field's
        // showCodeField and nameField and the global image-card option.
        TableStatusList res = new TableStatusList(18);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }
}
