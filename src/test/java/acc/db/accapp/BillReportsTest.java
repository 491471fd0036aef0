/*
 * Runs each bill report of the home against one shared set of data and checks the rows and totals
 * it shows. purchaseAndSale builds that data once per test: an Apple item, a purchase pattern and
 * a sales pattern, and one saved bill of each. Each test opens a report by its name with
 * ReportSteps.open, runs it into a ReportPreview, and reads its columns as strings whose rows are
 * joined with "|". The last test builds its own data instead: a sale deleted to the recycle bin,
 * then restored from the recycle-bin report.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The bill reports of the home, over a purchase (10 Apple at 4) and a sale (3 Apple at 7) saved from their patterns. */
@RunWith(RobolectricTestRunner.class)
public class BillReportsTest {

    /**
     * Gives a home with one purchase of 10 Apple at 4 (total 40) and one sale of 3 at 7 (total
     * 21), both saved and closed. The figures every test below expects come from these two bills,
     * so changing a quantity or price here changes them all.
     */
    static Main purchaseAndSale() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(BillsTest.APPLE, "M1", "Apple");
        // the purchases give the cost price, the sales count in the profits
        // both post to the cash box (121): purchases (31), sales (41)
        CardBillsPatterns purchases = DocTestSupport.addBillPattern(main, "Purchases", 0, "31", "121");
        // Purchases feed the cost price, and that cost is what the profit reports later weigh the
        // sale against.
        purchases.affectCostPriceCheck.setChecked(true);
        purchases.findViewById(R.id.imgSave).performClick();
        // Waits for the pattern save to finish before the card is closed, so the setting is stored
        // when the bills are saved.
        AppTestSupport.idle(300);
        purchases.finish();
        CardBillsPatterns sales = DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        // Marks the sales pattern as counting in profits; the profit reports depend on this flag.
        sales.affectProfitCheck.setChecked(true);
        sales.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        sales.finish();
        DocTestSupport.saveBill(main, "Purchases", "M1", "10", "4").finish();
        DocTestSupport.saveBill(main, "Sales", "M1", "3", "7").finish();
        // Returns to the home screen, because every report is opened from there.
        main.showHome();
        return main;
    }

    @Test
    public void billsListShowsEachBillWithItsPatternAndTotal() throws Exception {
        // Each pattern numbers its own bills, so both bills are number 1.
        ReportPreview preview = ReportSteps.run(ReportSteps.open(purchaseAndSale(), "sales_bill_report"));
        assertEquals("Purchases|Sales", ReportSteps.column(preview, "TypeBill"));
        assertEquals("1|1", ReportSteps.column(preview, "Number"));
        // Purchase 10 × 4 = 40 and sale 3 × 7 = 21; the footer sums them to 61.
        assertEquals("40|21", ReportSteps.column(preview, "TotalFinal"));
        // IsInput is 1 for the purchase, which brings stock in, and 0 for the sale.
        assertEquals("1|0", ReportSteps.column(preview, "IsInput"));
        assertTrue(ReportSteps.totals(preview), ReportSteps.totals(preview).contains("Total: 61\n"));
    }

    @Test
    public void itemMovementShowsTheItemsInOutAndRunningBalance() throws Exception {
        ArticleMovementReport report = ReportSteps.open(purchaseAndSale(), "article_movement_report");
        // The trailing newline submits the item code, in the same way the bills take codes.
        report.materialEdit.setText("M1\n");
        ReportPreview preview = ReportSteps.run(report);
        // a head row with the item, then one row a bill
        assertEquals("Apple||", ReportSteps.column(preview, "MaterialName"));
        // Empty cells in the head row show as empty strings between the "|" separators.
        assertEquals("|Purchases: 1|Sales: 1", ReportSteps.column(preview, "BillName"));
        assertEquals("|10|", ReportSteps.column(preview, "QtyIn"));
        assertEquals("|4|", ReportSteps.column(preview, "PriceIn"));
        assertEquals("||3", ReportSteps.column(preview, "QtyOut"));
        // The running balance is 10 after the purchase and 10 - 3 = 7 after the sale.
        assertEquals("|10|7", ReportSteps.column(preview, "Balance"));
    }

    @Test
    public void billsTaxReportShowsEachBillBeforeAndAfterVat() throws Exception {
        ReportPreview preview = ReportSteps.run(ReportSteps.open(purchaseAndSale(), "tax_bill_report"));
        assertEquals("Purchases|Sales", ReportSteps.column(preview, "TypeBill"));
        assertEquals("40|21", ReportSteps.column(preview, "BeforeVAT"));
        // No VAT is set, so the VAT cells are empty, the after-VAT figures equal the before-VAT
        // ones, and the footer shows VAT as 0.
        assertEquals("|", ReportSteps.column(preview, "TotalVAT"));
        assertEquals("40|21", ReportSteps.column(preview, "AfterVAT"));
        String totals = ReportSteps.totals(preview);
        assertTrue(totals, totals.contains("Before VAT: 61\n") && totals.contains("Total VAT: 0\n") && totals.contains("After VAT: 61\n"));
    }

    @Test
    public void materialsProfitsWeighTheSalesAgainstThePurchaseCost() throws Exception {
        MaterialsProfitsReport report = ReportSteps.open(purchaseAndSale(), "materials_profits_report");
        // The test checks this box before running the report, and the one row it then shows is the
        // item.
        report.emptyMaterialsBox.setChecked(true);
        ReportPreview preview = ReportSteps.run(report);
        assertEquals("Apple", ReportSteps.column(preview, "MaterialName"));
        assertEquals("10", ReportSteps.column(preview, "PurchasesQty"));
        assertEquals("3", ReportSteps.column(preview, "SalesQty"));
        assertEquals("7", ReportSteps.column(preview, "Balance"));
        // unit prices: the purchase cost and the sale price; the profit over the 3 sold
        assertEquals("4", ReportSteps.column(preview, "PurchasesCost"));
        assertEquals("7", ReportSteps.column(preview, "SalesCost"));
        // Profit is 3 sold × (7 sale - 4 cost) = 9, which the footer repeats.
        assertEquals("9", ReportSteps.column(preview, "Profit"));
        assertTrue(ReportSteps.totals(preview), ReportSteps.totals(preview).contains("Profit: 9\n"));
    }

    @Test
    public void billsProfitsWeighTheSaleAgainstItsCost() throws Exception {
        ReportPreview preview = ReportSteps.run(ReportSteps.open(purchaseAndSale(), "bills_profits_report"));
        // Only the sale is listed; the purchase is not a profit bill.
        assertEquals("Sales", ReportSteps.column(preview, "TypeBill"));
        assertEquals("21", ReportSteps.column(preview, "TotalFinal"));
        // Cost is 3 × 4 = 12, so profit is 21 - 12 = 9.
        assertEquals("12", ReportSteps.column(preview, "Cost"));
        assertEquals("9", ReportSteps.column(preview, "Profit"));
    }

    @Test
    public void billsProfitsDoNotCountTheCashPaidAsProfit() throws Exception {
        Main main = purchaseAndSale();
        // the sale recorded as paid 21 in cash
        AppContext.getDatabase().execSQL("update Bills set PayCash = 21");
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "bills_profits_report"));
        assertEquals("9", ReportSteps.column(preview, "Profit"));
    }

    @Test
    public void dailyMovementListsEachBillLineInAndOut() throws Exception {
        ReportPreview preview = ReportSteps.run(ReportSteps.open(purchaseAndSale(), "daily_movement_report"));
        String rows = ReportSteps.column(preview, "MaterialName") + " / " + ReportSteps.column(preview, "QtyIn") + " / " + ReportSteps.column(preview, "QtyOut");
        // One row per bill line, so the purchase shows only an in quantity and the sale only an
        // out quantity.
        assertEquals(rows, "Apple|Apple / 10| / |3", rows);
    }

    @Test
    public void movementsSummaryWeighsWhatCameInAgainstWhatWentOut() throws Exception {
        MovementsSummaryReport report = ReportSteps.open(purchaseAndSale(), "movements_summary_report");
        // Limits the summary to the cash box account 121, which both patterns post to.
        report.accountEdit.setText("121\n");
        ReportPreview preview = ReportSteps.run(report);
        // sales 21 in, purchases 40 out, the 7 left in stock at cost 4, and the bills' profit 21 - 3 * 4
        assertEquals("Total sales|Net sales|Total purchases|Net purchases", String.join("|", java.util.Arrays.copyOf(ReportSteps.column(preview, "Name1").split("\\|"), 4)));
        // Sales 21 and purchases 40, with equal totals and nets because there are no returns or
        // discounts.
        assertEquals("21|21|40|40", String.join("|", java.util.Arrays.copyOf(ReportSteps.column(preview, "Amount1").split("\\|"), 4)));
        // The eleventh row holds the stock left at cost: 7 × 4 = 28.
        assertEquals("Stock|28", ReportSteps.column(preview, "Name1").split("\\|")[10] + "|" + ReportSteps.column(preview, "Amount1").split("\\|")[10]);
        // The second column pair on that same row gives the bills' profit, 21 - 3 × 4 = 9.
        assertEquals("Bills profit|9", ReportSteps.column(preview, "Name2").split("\\|")[10] + "|" + ReportSteps.column(preview, "Amount2").split("\\|")[10]);
    }

    @Test
    public void materialsInventoryCountsTheStockLeftOfEachItem() throws Exception {
        ReportPreview preview = ReportSteps.run(ReportSteps.open(purchaseAndSale(), "materials_inventory_report"));
        assertEquals("M1", ReportSteps.column(preview, "Code"));
        assertEquals("Apple", ReportSteps.column(preview, "Name"));
        assertEquals("Fruit", ReportSteps.column(preview, "GroupName"));
        // 10 bought minus 3 sold leaves 7.
        assertEquals("7", ReportSteps.column(preview, "Qty"));
    }

    @Test
    public void aDeletedBillIsListedInTheRecycleBinAndRestoredFromIt() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(BillsTest.APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        Bills sale = DocTestSupport.saveBill(main, "Sales", "M1", "3", "7");
        // This button deletes the open bill once the dialog below is confirmed.
        sale.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(300);
        DocTestSupport.confirm();
        // Deleting flags both the bill and its journal entry as in the recycle bin rather than
        // removing their rows.
        assertEquals("1|1", DocTestSupport.queryRow("select Bills.IsRecycleBin, EntryBonds.IsRecycleBin from Bills join EntryBonds on EntryBonds.GUID = Bills.EntryGUID"));
        sale.finish();
        main.showHome();
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "recycle_bin_report"));
        assertEquals("Sales", ReportSteps.column(preview, "TypeBill"));
        assertEquals("21", ReportSteps.column(preview, "TotalFinal"));

        // Opens the card of the first listed row and presses its restore button, which also asks
        // for confirmation.
        ReportSteps.openRow(preview, 0).findViewById(R.id.btnRptCardExtra2).performClick();
        DocTestSupport.confirm();
        // Restoring clears both flags again.
        assertEquals("0|0", DocTestSupport.queryRow("select Bills.IsRecycleBin, EntryBonds.IsRecycleBin from Bills join EntryBonds on EntryBonds.GUID = Bills.EntryGUID"));
        // The restored bill leaves the recycle-bin report, so its preview now has no rows.
        assertEquals(0, preview.filter.rowCount);
    }
}
