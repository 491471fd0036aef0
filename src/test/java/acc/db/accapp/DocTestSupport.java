package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;

/** Shared steps of the accounts and bills tests (parts P3, P4): database reads and dialog answers. */
final class DocTestSupport {

    private DocTestSupport() {
    }

    /** The home screen after login (TEMPORARY: adds the BillsPatterns columns asked of dblib2). */
    static com.taldavik.pos.Main home() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        String[] cols = {"BranchGUID uniqueidentifier", "DefCurrencyGUID uniqueidentifier", "DefCustGUID uniqueidentifier", "DefVatAccGUID uniqueidentifier",
                "Color1 int", "Color2 int", "DefUnit int", "DefExtra float", "IsAllowModifiedDate bit", "IsAllowModifiedTime bit", "IsCalVAT bit", "IsCostCenter bit",
                "IsDeleteFinal bit", "IsDiscRate bit", "IsForceCostCenter bit", "IsMandatoryNumberRegester bit", "IsNotes bit", "IsReadOnlyVAT bit", "IsShowNumberRegester bit", "IsVAT bit"};
        for (String col : cols) {
            try {
                AppContext.getDatabase().execSQL("alter table BillsPatterns add " + col + (col.endsWith("uniqueidentifier") ? " DEFAULT '00000000-0000-0000-0000-000000000000'" : " DEFAULT 0"));
            } catch (Exception e) {
                // already there
            }
        }
        return main;
    }

    /** The rows the query returns, columns joined by '|', rows by '\n'. */
    static String queryRow(String sql) throws Exception {
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        StringBuilder out = new StringBuilder();
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (out.length() > 0) {
                    out.append('\n');
                }
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : "|").append(cursor.getStr(i));
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        return out.toString();
    }

    /** Presses the positive button of the alert on top. */
    static void confirm() {
        ((AlertDialog) AppTestSupport.showingDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(800);
    }

    /** The text of the last toast (AppContext.showMessage shows its messages so), "" when none. */
    static String toast() {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    /** The texts of the dialog on top ("" when none shows). */
    static String dialogText() {
        Dialog dialog = AppTestSupport.showingDialog();
        return dialog == null ? "" : AppTestSupport.texts(dialog.getWindow().getDecorView());
    }
}
