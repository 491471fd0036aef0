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

    static ReportPreview saleThenReport(String part) throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        ReportSteps.posSale(main);
        return ReportSteps.run(ReportSteps.open(main, part));
    }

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
        assertEquals("17", ReportSteps.column(preview, "TotalNet"));
        assertTotals(preview, "Net total: 17");
    }

    @Test
    public void materialsSoldSumsEachItemsQuantityAndTotal() throws Exception {
        ReportPreview preview = saleThenReport("materials_report");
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
        assertEquals("101-Coffee|100-Tea", ReportSteps.column(preview, "Name"));
        assertEquals("1|2", ReportSteps.column(preview, "Qty"));
        assertEquals("7|10", ReportSteps.column(preview, "Total"));
        assertTotals(preview, "Total: 17", "Quantity: 3");
    }

    @Test
    public void usersReportPutsTheCashSaleInTheSellersCashBox() throws Exception {
        ReportPreview preview = saleThenReport("users_report");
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
        assertTotals(preview, "Total before VAT: 17", "Total VAT: 0", "Total after VAT: 17");
    }
}
