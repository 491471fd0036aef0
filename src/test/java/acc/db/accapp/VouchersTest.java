/*
 * Tests voucher patterns and three voucher screens built on them: plain receipts and payments, the
 * smart voucher, and the fund sheet. Each test creates patterns with addPattern and shows the home
 * so the new pattern appears. It then opens the document by the pattern's name and checks the
 * lines written to EntryBondsItems.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Voucher patterns (settings hub) and the vouchers of each pattern, opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /**
     * GUIDs of accounts in the starting database. The assertions show the typed codes resolve to
     * them: 121 to CASH, 1231 to CUSTOMER, 211 to SUPPLIER, 41 to REVENUE.
     */
    static final String CASH = "B0000000-0000-4000-8000-000000000007";
    static final String CUSTOMER = "B0000000-0000-4000-8000-000000000010";
    static final String SUPPLIER = "B0000000-0000-4000-8000-000000000014";
    static final String REVENUE = "B0000000-0000-4000-8000-000000000022";

    /** A voucher pattern of the hub item's type, with its default account and debit/credit fields. */
    static CardBondsPatterns addPattern(Main main, String item, String name, String account) {
        // The hub item chosen decides the pattern's type; the search-record button starts a new
        // pattern.
        CardBondsPatterns card = DocTestSupport.openPatterns(main, item);
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText(name);
        // The trailing newline commits the typed code so the field resolves it to the account's
        // GUID, which is saved as DefAccGUID.
        card.defAccEdit.setText(account + "\n");
        // Both debit and credit fields are enabled on the pattern.
        card.debitCheck.setChecked(true);
        card.creditCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        return card;
    }

    @Test
    public void voucherPatternIsSavedAndShownOnTheHome() throws Exception {
        Main main = DocTestSupport.home();
        CardBondsPatterns card = addPattern(main, "patternsBonds", "Receipts", "121");
        // Type 1 follows from the patternsBonds hub item, and code 121 was stored as the cash
        // account.
        assertEquals("1|" + CASH + "|1|1", DocTestSupport.queryRow(
                "select Type, DefAccGUID, IsFieldDebit, IsView from BondsPatterns where Name = 'Receipts'"));

        // a VAT field needs the pattern's VAT account
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Receipts with VAT");
        // VAT is on but the pattern has no VAT account, so the save is refused and the pattern
        // count stays 1.
        card.vatValueCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        assertEquals(AppContext.translate(R.string.def_vat_acc_not_empty), DocTestSupport.toast());
        assertEquals("1", DocTestSupport.queryRow("select count(*) from BondsPatterns"));

        main.showHome();
        assertEquals("Receipts", ((android.widget.TextView) AppTestSupport.findText(main.getWindow().getDecorView(), "Receipts")).getText().toString());
    }

    @Test
    public void receiptAndPaymentAreSavedWithTheirEntries() throws Exception {
        Main main = DocTestSupport.home();
        addPattern(main, "patternsBonds", "Receipts", "121");
        addPattern(main, "patternsBonds", "Payments", "121");
        main.showHome();

        // the customer pays 500 into the cash box
        Bonds receipt = DocTestSupport.openDocument(main, "Receipts");
        // A new voucher takes the pattern's default account.
        assertEquals(CASH, receipt.accountEdit.getGUID());
        // One 500 line for the customer. The entry has cash debited and the customer credited, and
        // each line names the other account as its contra account.
        JournalEntryTest.addLine(receipt, "1231", "", "500");
        receipt.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        String entry = DocTestSupport.queryRow("select EntryGUID from Bonds where Number = 1 and BondsPatternsGUID = (select GUID from BondsPatterns where Name = 'Receipts')");
        assertEquals(CASH + "|500|0|" + CUSTOMER + "\n" + CUSTOMER + "|0|500|" + CASH, DocTestSupport.queryRow(
                "select AccountGUID, Debit, Credit, ContraAccGUID from EntryBondsItems where ParentGUID = '" + entry + "' order by Debit desc"));

        // 300 paid from the cash box to the supplier
        Bonds payment = DocTestSupport.openDocument(main, "Payments");
        // 300 for the supplier, who is debited, balanced by a credit to cash.
        JournalEntryTest.addLine(payment, "211", "300", "");
        payment.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        entry = DocTestSupport.queryRow("select EntryGUID from Bonds where BondsPatternsGUID = (select GUID from BondsPatterns where Name = 'Payments')");
        assertEquals(SUPPLIER + "|300|0\n" + CASH + "|0|300", DocTestSupport.queryRow(
                "select AccountGUID, Debit, Credit from EntryBondsItems where ParentGUID = '" + entry + "' order by Debit desc"));

        // the saved voucher's entry button opens its journal entry
        assertEquals(AppContext.translate(R.string.statement) + ": 2", payment.addButton2.getText().toString());
        // The button opens EntryBonds on the voucher's own entry, which holds its two lines.
        payment.addButton2.performClick();
        EntryBonds journal = AppTestSupport.startNext(payment);
        assertEquals(entry, journal.currentGuid);
        assertEquals(2, journal.itemsAdapter.getActiveCount());
    }

    @Test
    public void smartVoucherPostsItsLineAgainstThePatternAccount() throws Exception {
        Main main = DocTestSupport.home();
        addPattern(main, "patternsSmartInput", "Cash sales", "121");
        main.showHome();
        BondsSmart voucher = DocTestSupport.openDocument(main, "Cash sales");
        assertEquals(CASH, voucher.accountEdit.getGUID());

        // the counter account must differ from the pattern's account
        voucher.itemAccountEdit.setText("121\n");
        voucher.debitEdit.setText("250");
        voucher.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.idle(500);
        assertEquals(AppContext.translate(R.string.LangReviewAllData), DocTestSupport.toast());
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Bonds"));

        voucher.itemAccountEdit.setText("41\n");
        voucher.findViewById(R.id.buttonSave).performClick();
        // Waits until the voucher's two entry lines exist, then idles so the rest of the save
        // settles.
        AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("EntryBondsItems") == 2, 5000);
        AppTestSupport.idle(1000);
        // The line's account, revenue, is debited 250 and the pattern's cash account credited 250.
        assertEquals(REVENUE + "|250|0\n" + CASH + "|0|250", DocTestSupport.queryRow("select AccountGUID, Debit, Credit from EntryBondsItems"
                + " where ParentGUID = (select EntryGUID from Bonds where AccountGUID = '" + CASH + "') order by Debit desc"));
    }

    @Test
    public void fundSheetSavesEachLineAsAnEntryOfTheDay() throws Exception {
        Main main = DocTestSupport.home();
        addPattern(main, "patternsMovementFund", "Cash box", "121");
        main.showHome();
        MovementFund sheet = DocTestSupport.openDocument(main, "Cash box");
        assertEquals(CASH, sheet.accountEdit.getGUID());

        // 70 in from sales, 30 out to the supplier: the box gains 40
        sheet.itemAccountEdit.setText("41\n");
        sheet.creditEdit.setText("70");
        sheet.findViewById(R.id.move_refresh).performClick();
        sheet.itemAccountEdit.setText("211\n");
        sheet.debitEdit.setText("30");
        sheet.findViewById(R.id.move_refresh).performClick();
        AppTestSupport.idle(300);
        assertEquals(AppStorage.formatAmount(40, false), sheet.debitTotal.getText().toString());

        // Saves the sheet: each line becomes its own posted two-line entry, so two entries and
        // four lines in all.
        sheet.findViewById(R.id.move_remove).performClick();
        AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("EntryBondsItems") == 4, 5000);
        AppTestSupport.idle(1000);
        assertEquals("2", DocTestSupport.queryRow("select count(*) from EntryBonds where IsPosted = 1"));
        // The counter lines are cash debited with the 70 received and the supplier debited with
        // the 30 paid.
        assertEquals(CASH + "|70|0\n" + SUPPLIER + "|30|0", DocTestSupport.queryRow("select AccountGUID, Debit, Credit from EntryBondsItems where Debit > 0 order by Debit desc"));
        // shown again from the saved entries of the day
        assertEquals(3, sheet.itemsLoader.count);
        assertEquals(AppStorage.formatAmount(40, false), sheet.debitTotal.getText().toString());
    }
}
