/*
 * Robolectric tests that post journal entries, vouchers and bills through the app's own screens,
 * then open each account report from home, run it and compare its preview with expected values.
 * Each test starts from DocTestSupport.home(), posts its data with ReportSteps or DocTestSupport,
 * opens a report by its part key and sets the report's options before ReportSteps.run. Results are
 * read with ReportSteps.column, which gives one column's cells joined by '|' with empty cells left
 * blank, and with ReportSteps.totals, the totals text. Postings are given as code, debit and
 * credit, with an empty string on the unused side.
 */
package acc.db.accapp;

import android.widget.CheckBox;

import org.robolectric.shadows.ShadowPopupMenu;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account reports of the home's reports row, over journal entries saved from "entry_bonds". */
@RunWith(RobolectricTestRunner.class)
public class AccountReportsTest {

    /**
     * GUIDs expected in the AccGUID column for accounts 121 and 41. Only the first trial-balance
     * test uses them.
     */
    static final String CASH = "B0000000-0000-4000-8000-000000000007";
    static final String SALES = "B0000000-0000-4000-8000-000000000022";

    @Test
    public void trialBalanceShowsEachAccountAndItsDebitsEqualItsCredits() throws Exception {
        Main main = DocTestSupport.home();
        // One balanced entry: account 121 is debited 100 and account 41 is credited 100.
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        TrialBalanceReport report = ReportSteps.open(main, "trial_balance");
        ((CheckBox) report.findViewById(R.id.ch_is_child)).setChecked(true);
        // Set before ReportSteps.run, so the preview is built with these options.
        report.showTotalCheck.setChecked(true);
        ReportPreview preview = ReportSteps.run(report);

        // Rows come in the order 121 then 41, so the debit column reads '100|' and the credit
        // column reads '|100'.
        assertEquals("121|41", ReportSteps.column(preview, "AccCode"));
        assertEquals(CASH + "|" + SALES, ReportSteps.column(preview, "AccGUID"));
        assertEquals("100|", ReportSteps.column(preview, "PeriodDebit"));
        assertEquals("|100", ReportSteps.column(preview, "PeriodCredit"));
        String totals = ReportSteps.totals(preview);
        // The totals are matched with their trailing newline, so 'Debit: 100' can't pass as the
        // start of 'Debit: 1000'. Passing totals as the message shows the whole text when the
        // check fails.
        assertTrue(totals, totals.contains("Debit: 100\n") && totals.contains("Credit: 100\n"));
    }

    @Test
    public void trialBalanceAddsAnAccountToItsOwnParentsOnlyNotToTheSubtreeAboveIt() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"124", "100", ""}, new String[]{"22", "", "100"});
        TrialBalanceReport report = ReportSteps.open(main, "trial_balance");
        // With only main accounts shown, the expected rows are 1 and 12 (the groups above 124) and
        // 2 (the group above 22).
        report.mainAccountsCheck.setChecked(true);
        report.childAccountsCheck.setChecked(false);
        ReportPreview preview = ReportSteps.run(report);

        // 124 follows the subtree of 123 and 22 that of 21: neither 123 nor 21 is its parent
        assertEquals("1|12|2", ReportSteps.column(preview, "AccCode"));
    }

    @Test
    public void ledgerListsTheAccountsEntriesWithTheirBalance() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        // The second entry credits 121 with 30 against 32, so the ledger of 121 gets two rows:
        // +100, then -30.
        ReportSteps.postedEntry(main, new String[]{"32", "30", ""}, new String[]{"121", "", "30"});
        LedgerReport report = ReportSteps.open(main, "report_ledger");
        report.accountsEdit.setText("121\n");
        ReportPreview preview = ReportSteps.run(report);

        assertEquals("100|", ReportSteps.column(preview, "Debit"));
        assertEquals("|30", ReportSteps.column(preview, "Credit"));
        // Balance is a running sum: 100 after the first row, and 100 - 30 = 70 after the second.
        // AccCode gives each row's other account, 41 and then 32.
        assertEquals("100|70", ReportSteps.column(preview, "Balance"));
        assertEquals("41|32", ReportSteps.column(preview, "AccCode"));
        String totals = ReportSteps.totals(preview);
        assertTrue(totals, totals.contains("Debit: 100\n") && totals.contains("Credit: 30\n") && totals.contains("Balance: 70"));
    }

    @Test
    public void ledgerOpensWithThePreviousBalanceRowInItsNotes() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        ReportSteps.postedEntry(main, new String[]{"32", "30", ""}, new String[]{"121", "", "30"});
        // the first entry falls before the report's period
        PosSaleTest.sql("update EntryBonds set Date = '2000-01-01' where Number = 1");
        LedgerReport report = ReportSteps.open(main, "report_ledger");
        report.accountsEdit.setText("121\n");
        // The 100 moved before the period comes back as an opening row, labelled
        // str_previous_balance in Notes. The period row's Notes cell is empty.
        report.previousBalanceCheck.setChecked(true);
        ReportPreview preview = ReportSteps.run(report);

        assertEquals(AppContext.translate(R.string.str_previous_balance) + "|", ReportSteps.column(preview, "Notes"));
        // The opening row carries the earlier 100 and the period row subtracts 30, so the balances
        // match the plain ledger: 100 and 70.
        assertEquals("100|70", ReportSteps.column(preview, "Balance"));
    }

    @Test
    public void accountStatementShowsEachAccountsMovesTotalAndClosingBalance() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "account_statement"));

        // a head row per account, then its entry line, its total and its closing balance
        assertEquals("|100|100|100||||", ReportSteps.column(preview, "Debit"));
        // Eight rows: head, entry, total and closing for 121, with 100 in Debit, then the same
        // four for 41 with 100 in Credit.
        assertEquals("|||||100|100|100", ReportSteps.column(preview, "Credit"));
        // Only the entry rows show a balance: 100 for 121 and -100 for 41.
        assertEquals("|100||||-100||", ReportSteps.column(preview, "Balance"));
        String totals = ReportSteps.totals(preview);
        // The report's totals cancel out: 100 - 100 gives Balance: 0.
        assertTrue(totals, totals.contains("Total debit: 100\n") && totals.contains("Total credit: 100\n") && totals.contains("Balance: 0"));
    }

    @Test
    public void finalAccountsOfAPurchaseAndASaleMatchTheTrialBalance() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(BillsTest.APPLE, "M1", "Apple");
        // Purchases posts to 31 and Sales to 41, both against 121.
        DocTestSupport.addBillPattern(main, "Purchases", 0, "31", "121").finish();
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121").finish();
        // 11 × 10 = 110 bought and 8 × 9 = 72 sold, the amounts the trial balance shows for 31 and
        // 41.
        DocTestSupport.saveBill(main, "Purchases", "M1", "11", "10").finish();
        DocTestSupport.saveBill(main, "Sales", "M1", "8", "9").finish();
        // Each report is opened from the home parts, so home is shown again before each one.
        main.showHome();
        TrialBalanceReport trial = ReportSteps.open(main, "trial_balance");
        ((CheckBox) trial.findViewById(R.id.ch_is_child)).setChecked(true);
        ReportPreview balance = ReportSteps.run(trial);
        assertEquals("121|31|41", ReportSteps.column(balance, "AccCode"));
        assertEquals("|110|", ReportSteps.column(balance, "LastDebit"));
        // Cash 121 paid out 110 and took in 72, which leaves a credit of 38. 31 ends with a debit
        // of 110 and 41 with a credit of 72.
        assertEquals("38||72", ReportSteps.column(balance, "LastCredit"));

        main.showHome();
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "final_accounts"));
        // each row's account code, from the credit or the debit side
        String[] credit = ReportSteps.column(preview, "AccName1").split("\\|", -1), debit = ReportSteps.column(preview, "AccName2").split("\\|", -1);
        // For each row, takes whichever of AccName1 or AccName2 is filled and keeps the text
        // before the first '-', so '01-Balance sheet' gives '01'. split with -1 keeps trailing
        // empty cells, so both arrays line up row for row.
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < credit.length; i++) {
            codes.append(i == 0 ? "" : "|").append((credit[i].isEmpty() ? debit[i] : credit[i]).split("-")[0]);
        }
        // the balance sheet holds the cash box's 38 under the main account 1, the trading account
        // purchases 110 and sales 72, profit and loss the main accounts 3 and 4
        assertEquals("01|1|12|121|02|31|41|03|3|4", codes.toString());
        // Balance sheet 01 and main account 1 carry the credit of 38. Profit and loss account 4
        // carries the 72.
        assertEquals("38|38||||||||72", ReportSteps.column(preview, "TotalCredit"));
        // The trading row 02 carries a debit of 38, and account 3 carries 110.
        assertEquals("||||38||||110|", ReportSteps.column(preview, "TotalDebit"));
        // In the trading rows, purchases 31 shows 110 and sales 41 shows -72; 110 - 72 = 38, the
        // trading debit above.
        assertEquals("|||||110|-72|||", ReportSteps.column(preview, "Debit1"));
        String totals = ReportSteps.totals(preview);
        // Both sides come to 110.
        assertTrue(totals, totals.contains("Total credit: 110\n") && totals.contains("Total debit: 110"));
    }

    @Test
    public void finalAccountsRollAPostingOnlyIntoItsOwnGroups() throws Exception {
        Main main = DocTestSupport.home();
        // Capital (22) follows Suppliers (21), which has a sub account of its own
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"22", "", "100"});
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "final_accounts"));
        // no row for Suppliers
        assertEquals("01-Balance sheet||||2-Liabilities|22-Capital|02-Trading|03-Profit and loss", ReportSteps.column(preview, "AccName1"));
        // Only the Capital row, the sixth, carries the 100. The group rows above it stay empty in
        // this column.
        assertEquals("|||||100||", ReportSteps.column(preview, "Credit1"));
    }

    @Test
    public void voucherMovementListsEachVoucherLineAgainstTheCashBox() throws Exception {
        Main main = DocTestSupport.home();
        // One voucher credits 1231 with 500; the next debits 211 with 200. Each line posts against
        // 121, as ContraAccCode shows.
        ReportSteps.postedVoucher(main, "Receipts", "1231", "", "500").finish();
        ReportSteps.postedVoucher(main, "Receipts", "211", "200", "").finish();
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "bond_movement_report_acc"));

        // TypeName joins the pattern name and the voucher number, which runs 1 and 2 in posting
        // order.
        assertEquals("Receipts: 1|Receipts: 2", ReportSteps.column(preview, "TypeName"));
        assertEquals("1231|211", ReportSteps.column(preview, "AccCode"));
        assertEquals("|200", ReportSteps.column(preview, "Debit"));
        assertEquals("500|", ReportSteps.column(preview, "Credit"));
        assertEquals("121|121", ReportSteps.column(preview, "ContraAccCode"));
        String totals = ReportSteps.totals(preview);
        assertTrue(totals, totals.contains("Total debit: 200\n") && totals.contains("Total credit: 500\n"));
    }

    @Test
    public void aDeletedVoucherIsListedInTheRecycleBinAndRestoredFromIt() throws Exception {
        Main main = DocTestSupport.home();
        Bonds voucher = ReportSteps.postedVoucher(main, "Receipts", "211", "200", "");
        // The delete flags the entry with IsRecycleBin = 1 instead of removing it, as the query
        // below shows. confirm() accepts the question.
        voucher.findViewById(R.id.imgPreviousYrecord).performClick();
        DocTestSupport.confirm();
        assertEquals("1", DocTestSupport.queryRow("select IsRecycleBin from EntryBonds"));
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "recycle_bin_report_bond"));
        assertEquals("1", ReportSteps.column(preview, "Number"));
        assertEquals("Receipts", ReportSteps.column(preview, "TypeBond"));
        assertEquals("200", ReportSteps.column(preview, "Debit"));

        // the row's card offers the restore, which asks first
        ReportSteps.openRow(preview, 0).findViewById(R.id.btnRptCardExtra3).performClick();
        DocTestSupport.confirm();
        assertEquals("0", DocTestSupport.queryRow("select IsRecycleBin from EntryBonds"));
        // With the flag back at 0, the entry leaves the bin, and the preview's filter holds no
        // rows.
        assertEquals(0, preview.filter.rowCount);
    }

    @Test
    public void recordUsageStatusListsTheSavingOfTheVoucher() throws Exception {
        Main main = DocTestSupport.home();
        Bonds voucher = ReportSteps.postedVoucher(main, "Receipts", "211", "200", "");
        // the voucher's menu, row "Record usage status"
        voucher.findViewById(R.id.imageViewPost).performClick();
        // Row 0 of the latest popup menu starts the report, which is built as the next activity of
        // AppContext.mainActivity.
        ScreenMenuTest.pick(ShadowPopupMenu.getLatestPopupMenu(), 0);
        RecordUsageStatusReport report = AppTestSupport.startNext(AppContext.mainActivity);
        ReportPreview preview = ReportSteps.run(report);

        // The single save gives one row, in state 0, named by v_state_stop. CardGUID is compared
        // to the voucher's currentGuid ignoring case.
        assertEquals(AppContext.translate(R.string.v_state_stop), ReportSteps.column(preview, "StateName"));
        assertEquals("0", ReportSteps.column(preview, "State"));
        assertTrue(voucher.currentGuid.equalsIgnoreCase(ReportSteps.column(preview, "CardGUID")));
    }

    @Test
    public void vouchersTaxReportShowsTheVoucherLineWithItsVat() throws Exception {
        Main main = DocTestSupport.home();
        // a receipts pattern with the VAT value field, its VAT on account 23 (Taxes)
        CardBondsPatterns card = DocTestSupport.openPatterns(main, "patternsBonds");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Receipts");
        card.defAccEdit.setText("121\n");
        card.defVatAccEdit.setText("23\n");
        card.debitCheck.setChecked(true);
        card.creditCheck.setChecked(true);
        card.vatValueCheck.setChecked(true);
        card.autoPostingCheck.setChecked(true);
        // idle(500) lets the save's background work finish before the card is closed.
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        card.finish();
        main.showHome();
        Bonds voucher = DocTestSupport.openDocument(main, "Receipts");
        // The 50 in discountText is the VAT that the report shows as TotalVAT.
        voucher.discountText.setText("50");
        JournalEntryTest.addLine(voucher, "1231", "", "500");
        voucher.findViewById(R.id.shiftButton2).performClick();
        // idle(1500) lets the voucher's save post its lines before they are counted.
        AppTestSupport.idle(1500);
        // the line, its VAT line on the pattern's VAT account (ParentVatGUID) and the cash box's 550
        assertEquals("3", DocTestSupport.queryRow("select count(*) from EntryBondsItems"));
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "tax_bond_report"));
        assertEquals("Receipts:1", ReportSteps.column(preview, "TypeBond"));
        // The report gives the account by name, so its code is found by looking that name up in
        // Accounts.
        assertEquals("1231", DocTestSupport.queryRow("select Code from Accounts where Name = '" + ReportSteps.column(preview, "AccountName") + "'"));
        assertEquals("500", ReportSteps.column(preview, "BeforeVAT"));
        assertEquals("50", ReportSteps.column(preview, "TotalVAT"));
        // 500 + 50 = 550.
        assertEquals("550", ReportSteps.column(preview, "AfterVAT"));
    }

    @Test
    public void customerBalancesShowTheBalanceOfEachCustomersAccount() throws Exception {
        Main main = DocTestSupport.home();
        // a customer from the Customers card, its account made under Customers (123)
        CardCustomers card = AppTestSupport.openPart(main, "card_customers");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.codeField.setText("C1");
        card.nameField.setText("Sami Traders");
        card.typeBalanceOneRadio.setChecked(true);
        // costCenterEdit is given a GUID directly, not a typed code.
        card.costCenterEdit.setGUID("B0000000-0000-4000-8000-000000000009");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(1200);
        card.finish();
        // The customer's account code is read back from the database, because saving the card
        // created the account.
        String account = DocTestSupport.queryRow("select Code from Accounts where GUID = (select AccountGUID from Customers where Code = 'C1')");
        // the customer bought for 300 on credit and paid 120 into the cash box
        ReportSteps.postedEntry(main, new String[]{account, "300", ""}, new String[]{"41", "", "300"});
        // A debit of 300 and a credit of 120 leave 300 - 120 = 180 owed.
        ReportSteps.postedEntry(main, new String[]{"121", "120", ""}, new String[]{account, "", "120"});
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "balances_customers"));
        assertEquals("Sami Traders", ReportSteps.column(preview, "AccName"));
        // nothing carried from before the period: the whole 180 is this period's debt
        assertEquals("", ReportSteps.column(preview, "FinancialArrears"));
        assertEquals("180", ReportSteps.column(preview, "FinancialDebit"));
        // Nothing is carried over, so the current balance equals this period's 180.
        assertEquals("180", ReportSteps.column(preview, "CurrentBalance"));
    }
}
