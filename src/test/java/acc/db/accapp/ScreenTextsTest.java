package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldavik.pos.Main;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a new user reads in English: the start dialog, the home, the database tools and the lists of choices name what they show. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTextsTest {

    @Test
    public void theStartDialogTheHomeAndTheDatabaseToolsNameWhatTheyShow() throws Exception {
        Main main = AppTestSupport.start();
        AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null
                && AppTestSupport.showingDialog().findViewById(R.id.cprTypePos) != null, 15000);
        ArbDbTypePartPos kinds = AppTestSupport.showingDialog().findViewById(R.id.cprTypePos);
        // the index is saved as partPosType; 1 is the restaurant (AppOptions.isSingleSession)
        assertEquals(Arrays.asList("Shop", "Restaurant", "Supermarket", "Other business"), titles(kinds));

        AppTestSupport.loggedIn(AppTestSupport.newDatabase(main));
        String home = AppTestSupport.texts(main.getWindow().getDecorView());
        assertTrue(home, home.contains("\nVoucher movement\n") && home.contains("\nBills recycle bin\n") && home.contains("\nPOS recycle bin\n"));
        assertFalse(home, home.contains("bond_movement_report_acc"));

        SettingMain hub = SettingsTest.openHub(main);
        String hubTexts = SettingsTest.hubTexts(hub);
        assertTrue(hubTexts, hubTexts.contains("\nPoint of sale settings\n") && hubTexts.contains("\nPOS patterns\n"));
        ImportExport tools = SettingsTest.openItem(hub, "export");
        String texts = AppTestSupport.texts(tools.getWindow().getDecorView());
        // the actions: empty templates, CSV into the tables, the tables out to CSV
        assertTrue(texts, texts.contains("\nTemplate\nImport\nExport\nClear the status\n"));
        assertFalse(texts, texts.contains("Table orders"));
    }

    @Test
    public void theTouchPosThePatternCardAndTheInventoryReportNameTheirChoices() throws Exception {
        Main main = DocTestSupport.home();
        // the price levels, in the order of the Materials price columns (StoragePaths.priceLevels)
        CardBillsPatterns card = DocTestSupport.openPatterns(main, "patternsBills");
        assertEquals(Arrays.asList("None", "Wholesale", "Half wholesale", "Distributor", "Export", "Retail", "Consumer",
                "Offer", "Last purchase", "Last sale to the customer"), titles(card.priceSpinner));
        card.finish();
        // a report's first price is the cost by the price policy; the sort: code, name, group, part
        MaterialsInventoryReport report = ReportSteps.open(main, "materials_inventory_report");
        assertEquals("Cost price", titles(report.priceSpinner).get(0));
        assertEquals(Arrays.asList("Code", "Material name", "Group", "Part"), titles(report.orderSpinner));
        report.finish();
        // the bill type: 0 at a table, 1 takeaway, 3 delivery (the delivery button, the drivers' list)
        PosTouchBase pos = PosSaleTest.openPos(main, PosSaleTest.posPattern(0));
        assertEquals(Arrays.asList("Dine-in", "Takeaway", "Other", "Delivery"), titles(pos.typeSpinner));
    }

    static List<String> titles(DataSpinner spinner) {
        List<String> titles = new ArrayList<>();
        for (SpinnerItem item : (SpinnerItem[]) spinner.adapter.items) {
            titles.add(item.title);
        }
        return titles;
    }
}
