package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;

/** Shared steps of the accounts and bills tests: database reads and dialog answers. */
final class DocTestSupport {

    private DocTestSupport() {
    }

    /** The accounting flavour's home screen after login. */
    static com.taldavik.pos.Main home() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        // bills, vouchers and their patterns belong to the accounting flavour (com.taldavik.account)
        AppStorage.appType = 1;
        AppStorage.createDefaultPaths(false);
        main.showHome();
        return main;
    }

    /** Home "setting", then the patterns card the settings hub opens for the item (e.g. "patternsBonds"). */
    static <T extends android.app.Activity> T openPatterns(com.taldavik.pos.Main main, String item) {
        SettingMain settings = AppTestSupport.openPart(main, "setting");
        TextPair pair = new TextPair();
        pair.first = item;
        settings.clickPart(pair);
        return AppTestSupport.startNext(main);
    }

    /** Presses the home button of the document pattern with the given name; its screen opens. */
    static <T extends android.app.Activity> T openDocument(com.taldavik.pos.Main main, String name) throws Exception {
        String guid = queryRow("select GUID from BillsPatterns where Name = '" + name + "' union select GUID from BondsPatterns where Name = '" + name + "'");
        TextPair pair = new TextPair();
        pair.first = guid;
        main.clickPart(pair);
        return AppTestSupport.startNext(main);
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
    /** A bill pattern saved from the settings hub (patternsBills): BillType 0 purchase, 1 sales, 2 purchase return, 3 sales return, 4 stock-in; cash payment, main store "1"; with bill, cash (and discount) account codes it posts its entry. */
    static CardBillsPatterns addBillPattern(com.taldavik.pos.Main main, String name, int billType, String... billAndCashAccounts) {
        CardBillsPatterns card = openPatterns(main, "patternsBills");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText(name);
        card.billTypeSpinner.setSelection(billType);
        card.paymentSpinner.setSelection(0);
        card.storeEdit.setText("1\n");
        if (billAndCashAccounts.length >= 2) {
            // the bill posts its journal entry on save
            card.autoEntryCheck.setChecked(true);
            card.billAccountEdit.setText(billAndCashAccounts[0] + "\n");
            card.cashAccountEdit.setText(billAndCashAccounts[1] + "\n");
            card.discountAccountEdit.setText(billAndCashAccounts.length > 2 ? billAndCashAccounts[2] + "\n" : "");
        }
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        return card;
    }

    static final String GROUP = "A1000000-0000-4000-8000-0000000000F1";

    /** A material with the code and name in group "G1" (test data: the Materials and Groups cards are matpeople's). */
    static void addMaterial(String guid, String code, String name) throws Exception {
        AppContext.getDatabase().execSQL("insert into Groups (Number, GUID, Code, Name) select 1, '" + GROUP + "', 'G1', 'Fruit' where not exists (select 1 from Groups where GUID = '" + GROUP + "')");
        AppContext.getDatabase().execSQL("insert into Materials (GUID, Code, Name, Unity, GroupGUID) values ('" + guid + "', '" + code + "', '" + name + "', 'pc', '" + GROUP + "')");
    }

    /** Opens the bill pattern from the home, adds a line per material code / qty / price triple (e.g. "M1", "2", "10") and saves; the screen stays open. */
    static Bills saveBill(com.taldavik.pos.Main main, String pattern, String... lines) throws Exception {
        main.showHome();
        Bills bill = openDocument(main, pattern);
        addBillLines(bill, lines);
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        return bill;
    }

    /** Enters bill lines (material code, qty, price) through the line fields and the add button. */
    static void addBillLines(BillBaseActivity bill, String... lines) {
        for (int i = 0; i + 2 < lines.length; i += 3) {
            bill.materialEdit.setText(lines[i] + "\n");
            bill.qtyEdit.setText(lines[i + 1]);
            bill.priceEdit.setText(lines[i + 2]);
            bill.findViewById(R.id.bill_update_button).performClick();
            AppTestSupport.idle(200);
        }
    }
}
