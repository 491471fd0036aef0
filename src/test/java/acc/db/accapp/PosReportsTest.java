/*
 * Tests of the home's POS reports, run over a sale or voucher made by ReportSteps. Each test logs
 * in, makes the data, opens a report part by its key, runs it and reads named columns and the
 * totals text from the ReportPreview. Where a report has several rows, a column is compared as its
 * values joined by "|", so "Coffee|Tea" means two rows in that order. The sale's numbers give most
 * of the expected values: 2 Tea at 5 plus 1 Coffee at 7 is a net total of 17 and a quantity of 3.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The POS reports of the home, over a sale saved from the POS screen (2 Tea at 5, 1 Coffee at 7). */
@RunWith(RobolectricTestRunner.class)
public class PosReportsTest {

    /**
     * Runs a fresh login, the POS sale, the named report part and the report itself in that order,
     * and returns the preview for the checks.
     */
    static ReportPreview saleThenReport(String part) throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        ReportSteps.posSale(main);
        return ReportSteps.run(ReportSteps.open(main, part));
    }

    /**
     * Each expected line must occur followed by a newline, which pins its end, so "Total: 17"
     * cannot match "Total: 170"; the whole totals text is the failure message.
     */
    static void assertTotals(ReportPreview preview, String... lines) {
        String totals = ReportSteps.totals(preview);
        for (String line : lines) {
            assertTrue(totals, totals.contains(line + "\n"));
        }
    }

    @Test
    public void salesReportListsTheSaleWithItsCustomerAndNetTotal() throws Exception {
        ReportPreview preview = saleThenReport("sales_report");
        assertEquals("1", ReportSteps.column(preview, "Number"));
        assertEquals("Cash customer", ReportSteps.column(preview, "CustomerName"));
        // 17 = 2 × 5 for Tea + 1 × 7 for Coffee.
        assertEquals("17", ReportSteps.column(preview, "TotalNet"));
        assertTotals(preview, "Net total: 17");
    }

    @Test
    public void summarySalesReportSumsTheQuantitySold() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        ReportSteps.posSale(main);
        SalesPosReport report = ReportSteps.open(main, "sales_report");
        // With summary on and the quantity column checked, the two sale lines collapse into one
        // row whose Qty is 2 + 1 = 3.
        report.summaryCheck.setChecked(true);
        String qty = report.getLang(R.string.ReQty);
        // The check box is found by its translated label, read through getLang, so the test
        // follows the app's language.
        report.getCheckBoxPart(qty, qty).setChecked(true);
        assertEquals("3", ReportSteps.column(ReportSteps.run(report), "Qty"));
    }

    @Test
    public void materialsSoldSumsEachItemsQuantityAndTotal() throws Exception {
        ReportPreview preview = saleThenReport("materials_report");
        // Rows list Coffee before Tea; each Total is quantity × price: 1 × 7 = 7 and 2 × 5 = 10.
        assertEquals("Coffee|Tea", ReportSteps.column(preview, "MaterialName"));
        assertEquals("1|2", ReportSteps.column(preview, "Qty"));
        assertEquals("7|5", ReportSteps.column(preview, "Price"));
        assertEquals("7|10", ReportSteps.column(preview, "Total"));
        assertTotals(preview, "Quantity: 3", "Total: 17");
    }

    @Test
    public void partsReportGroupsTheItemsSold() throws Exception {
        ReportPreview preview = saleThenReport("bills_report");
        assertEquals("Drinks|Drinks", ReportSteps.column(preview, "GroupName"));
        // Name shows code and name joined by a dash.
        assertEquals("101-Coffee|100-Tea", ReportSteps.column(preview, "Name"));
        assertEquals("1|2", ReportSteps.column(preview, "Qty"));
        assertEquals("7|10", ReportSteps.column(preview, "Total"));
        assertTotals(preview, "Total: 17", "Quantity: 3");
    }

    @Test
    public void partsReportFilteredByAUserKeepsTheSalesThatUserEdited() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        ReportSteps.posSale(main);
        // The seller moves into EditorGUID and UserGUID gets another GUID, so a match on the
        // current user can only come from the editor; both lines still show, quantities 1 and 2.
        PosSaleTest.sql("update Pos set EditorGUID = UserGUID, UserGUID = 'A1000000-0000-4000-8000-000000000099'");
        PartsReport report = ReportSteps.open(main, "bills_report");
        report.usersEdit.setGUID(AppContext.currentUserGuid);
        assertEquals("1|2", ReportSteps.column(ReportSteps.run(report), "Qty"));
    }

    @Test
    public void usersReportPutsTheCashSaleInTheSellersCashBox() throws Exception {
        ReportPreview preview = saleThenReport("users_report");
        // The row's GUID is the seller's user GUID, read from the saved Pos row.
        assertEquals(DocTestSupport.queryRow("select UserGUID from Pos"), ReportSteps.column(preview, "GUID"));
        assertEquals("17", ReportSteps.column(preview, "Box"));
        assertEquals("", ReportSteps.column(preview, "Futures"));
        assertTotals(preview, "Cash box: 17", "Bank: 0", "Credit: 0");
    }

    @Test
    public void posTaxReportShowsTheSaleBeforeAndAfterVat() throws Exception {
        ReportPreview preview = saleThenReport("tax_pos_report");
        assertEquals("1", ReportSteps.column(preview, "Number"));
        assertEquals("17", ReportSteps.column(preview, "BeforeVAT"));
        assertEquals("17", ReportSteps.column(preview, "AfterVAT"));
        // With a VAT total of 0, the before and after totals are both 17.
        assertTotals(preview, "Total before VAT: 17", "Total VAT: 0", "Total after VAT: 17");
    }

    @Test
    public void aDeletedSaleIsListedInThePosRecycleBinAndRestoredFromIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.save(sales);
        // the record bar's delete asks, then sends the saved sale to the recycle bin
        sales.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(300);
        // Confirms the delete question; the sale is then only flagged, so the Pos row stays with
        // IsRecycleBin set to 1.
        DocTestSupport.confirm();
        assertEquals("1", DocTestSupport.queryRow("select IsRecycleBin from Pos"));
        // The POS screen is closed and the home shown, so the report part is opened from the home.
        sales.finish();
        main.showHome();
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "recycle_bin_pos_report"));
        assertEquals("1", ReportSteps.column(preview, "Number"));
        // The deleted sale held a single Tea, so its net total is 5.
        assertEquals("5", ReportSteps.column(preview, "TotalNet"));

        // Opens the card of the report's first row; its second extra button restores the sale
        // after the confirmation.
        ReportSteps.openRow(preview, 0).findViewById(R.id.btnRptCardExtra2).performClick();
        DocTestSupport.confirm();
        assertEquals("0", DocTestSupport.queryRow("select IsRecycleBin from Pos"));
        // Once restored, the sale no longer belongs in the recycle bin, so the preview's filter
        // holds no rows.
        assertEquals(0, preview.filter.rowCount);
    }

    @Test
    public void bondsStatementListsThePosVoucherOfTheAccount() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // posVoucher returns two account GUIDs: index 0 is the account the statement is filtered
        // on, and index 1 is its contra account.
        String[] accounts = ReportSteps.posVoucher(main);
        BondPosReport report = ReportSteps.open(main, "bond_report");
        report.accountEdit.setGUID(accounts[0]);
        ReportPreview preview = ReportSteps.run(report);
        // The voucher's 25 shows on the debit side of the filtered account.
        assertEquals("25", ReportSteps.column(preview, "Debit"));
        assertEquals(accounts[1], ReportSteps.column(preview, "ContraAccGUID"));
    }

    @Test
    public void bondMovementListsThePosVoucher() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String[] accounts = ReportSteps.posVoucher(main);
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "bond_movement_report_pos"));
        assertEquals("1", ReportSteps.column(preview, "BondNumber"));
        // the row shows the voucher from its contra account's side, credited
        assertEquals("25", ReportSteps.column(preview, "Credit"));
        assertEquals(accounts[1], ReportSteps.column(preview, "AccGUID"));
    }

    @Test
    public void graphReportShowsTheClosedSalesOfTheDay() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // posPattern(0) makes a touch pattern, so the screen is a PosTouchBase.
        PosTouchBase pos = PosSaleTest.openPos(main, PosSaleTest.posPattern(0));
        // State index 2 is used for the Coffee sale at 7, which is the one the graph must show.
        pos.stateSpinner.setIndex(2);
        PosSaleTest.addByCode(pos, "101");
        PosSaleTest.save(pos);
        // a held sale stays out of the graph
        pos.resetForm();
        pos.stateSpinner.setIndex(1);
        PosSaleTest.addByCode(pos, "100");
        PosSaleTest.save(pos);
        pos.finish();
        main.showHome();
        GraphReport graph = AppTestSupport.openPart(main, "report_graph");
        graph.showTotal.setChecked(true);
        // Waits up to 5 s for the graph data to load; the short idle lets the total label catch up
        // before it is read.
        AppTestSupport.waitFor(() -> graph.graphData.count > 0, 5000);
        AppTestSupport.idle(300);
        assertEquals(1, graph.graphData.count);
        // The single entry carries the closed Coffee sale's 7; the Tea sale at 5 adds nothing.
        assertEquals(7, graph.graphData.entries[0].amount2, 0.001);
        assertTrue(graph.totalLabel.getText().toString(), graph.totalLabel.getText().toString().endsWith(": 7"));
    }
}
