/*
 * Lookup field for stores whose list can be narrowed to the user's own store. setupStores, reached
 * directly or through loadTopLevelStores or loadViewStores, sets the table, columns and filter. It
 * adds a store restriction from AppStorage.settings when user customization is on and
 * discountAllowed is off, then calls init. getReportGUID applies the same condition to the
 * selected value, and the other overrides give card access and the lookup grid.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardStores;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SqlHelpers;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class StoresEdit extends DbLookupEditText {
    public StoresEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        TableStatusList res = new TableStatusList(21);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }

    public String getReportGUID() {
        String guid = getGUID();
        if (AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed) {
            // If the selection is the all-zero GUID and settings.storeGuid is not, storeGuid
            // becomes both the result and the field's new value, so later getGUID calls return it
            // too.
            if (guid.equals("00000000-0000-0000-0000-000000000000")
                    && !AppStorage.settings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                guid = AppStorage.settings.storeGuid;
                setGUID(guid);
            }
        }
        return guid;
    }

    @Override
    public final Class getCardClass() {
        if (AppStorage.appType == 8) return null;
        if (AppStorage.appType == 2) return null;
        if (!AppStorage.isViewIdState("card_stores")) return null;

        return CardStores.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_stores_title);
    }

    public final void loadTopLevelStores(ScreenBaseActivity activity) {
        // This lists visible Type 0 stores whose GUID does not appear as any store's ParentGUID,
        // that is, stores that are not the parent of another store.
        setupStores(activity, "(IsView = 1) and (Type = 0)  and (Stores.GUID not in (select ParentGUID from Stores))");
    }

    public final void loadViewStores(ScreenBaseActivity activity) {
        setupStores(activity, " (IsView = 1) ");
    }

    public final void setupStores(ScreenBaseActivity activity, String where) {
        tableName = "Stores";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        showCodeField = AppOptions.isShowCode;
        setOrder(true);

        whereClause = where;

        // Limit the list to the user's store and its children
        String where2 = "";
        if (AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed) {
            if (!AppStorage.settings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                // The clause matches the settings store and the rows whose ParentGUID is that
                // store, so stores two levels down are not included.
                where2 = SqlHelpers.appendTwo(new StringBuilder(" and  (GUID = '").append(AppStorage.settings.storeGuid)
                        .append("' or ParentGUID = '"), AppStorage.settings.storeGuid, "')");
            }
        }
        if (!where2.equals("")) {
            whereClause = SqlHelpers.appendTwo(new StringBuilder(), whereClause, where2);
            // The extra clause is appended after the caller's where text, and resetImage runs only
            // in this restricted case.
            resetImage();
        }

        init(activity, AppContext.getDatabase());
    }
}
