/*
 * Lookup field for users. setupUsers sets the table, columns and IsView filter, may replace that
 * filter with a branch restriction, and then calls init. The overrides decide card access and
 * build the TableStatusList grid.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardUsers;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SettingsHolder;
import acc.db.accapp.SqlHelpers;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class UsersEdit extends DbLookupEditText {
    public UsersEdit(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
        TableStatusList res = new TableStatusList(24);
        res.loadRows(null, dialog, oDB, query, showCodeField, "", nameField, -1, AppOptions.isShowImageCard);
        return res;
    }

    @Override
    public final Class getCardClass() {
         // Returns null for app types 8 and 2, and when card_users is off.
         if (AppStorage.appType == 8 || AppStorage.appType == 2) return null;
         if (!AppStorage.isViewIdState("card_users")) return null;

        return CardUsers.class;
    }

    @Override
    public String getCardText() {
        return AppContext.translate(R.string.card_user_title);
    }

    public final void setupUsers(ScreenBaseActivity activity) {
        tableName = "Users";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        // The code column is both cleared and hidden.
        codeField = "";
        showCodeField = false;
        setOrder(true);
        whereClause = "(IsView=1)";

        // Limit the list to the current user and the users of its branch
        String guid1 = "00000000-0000-0000-0000-000000000000";
        SettingsHolder newS = AppContext.settingsHolder;
        // The restriction applies only when the account found for settingsHolder.uuid has a GUID
        // other than the all-zero one, and user customization is on with discountAllowed off.
        if (!newS.findAccount(newS.uuid).guid.equals(guid1))
            if (AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed) {
                // This replaces the IsView filter rather than adding to it. For an account with
                // GUID B it gives (IsView = 1) and (GUID = current user or BranchGUID = 'B').
                whereClause = SqlHelpers.appendTwo(new StringBuilder(" (IsView = 1) and (GUID = '").append(AppContext.currentUserGuid)
                        .append("' or BranchGUID = '"), newS.findAccount(newS.uuid).guid, "')");
                resetImage();
            }

        init(activity, AppContext.getDatabase());
    }
}
