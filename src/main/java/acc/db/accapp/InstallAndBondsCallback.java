package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * A pair of objects handed to a callback, used in several roles: the answer to the "install the
 * new version?" question (owner the CallbackHolder of the update check, context the main
 * activity), a row picked from the list of POS bonds exported into a bond (owner the Bonds screen,
 * context the SearchDialog), the customer search of PosSales (owner PosSales, context the
 * SearchDialog) and, in RoleSystemScreen, the number view (context) and container (owner) of one
 * queue slot.
 */
public final class InstallAndBondsCallback implements DbQuestionListener, EventCallback {
    public Object owner;
    public Object context;

    public InstallAndBondsCallback() {
    }

    public InstallAndBondsCallback(Object owner, Object context) {
        this.owner = owner;
        this.context = context;
    }

    /**
     * A yes to the update question opens the download address the update check found.
     */
    @Override
    public void onResult(boolean result, int questionId) {
        try {
            if (result && owner instanceof CallbackHolder) {
                String url = (String) ((CallbackHolder) owner).object3;
                if (url != null && !url.equals("")) {
                    ((Activity) context).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1151", e);
        }
    }

    /**
     * A POS bond picked from the list of the bond's merged POS bonds opens in BondsPos, when the
     * user may open its pattern.
     */
    @Override
    public void onEvent(AccountRow row) {
        try {
            SearchDialog dialog = (SearchDialog) context;
            String sql = " select BondsPatternsGUID from PosBonds where GUID = '" + row.guid.replace("'", "''") + "' ";
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    String patternGuid = cursor.getGuid("BondsPatternsGUID");
                    if (AppStorage.isViewIdState(patternGuid)) {
                        Intent intent = new Intent(dialog.activity, BondsPos.class);
                        intent.putExtra("GUID", row.guid);
                        intent.putExtra("PatternsGUID", patternGuid);
                        dialog.activity.startActivity(intent);
                    } else {
                        AppContext.showMessage(R.string.error_quick_perm);
                    }
                }
            } finally {
                cursor.close();
            }
            dialog.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc136", e);
        }
    }
}
