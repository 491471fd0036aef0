package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database tools of the settings hub (accounting flavour): a new financial period.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsTest {

    static final String TEA = "71111111-2222-3333-4444-555555555555";

    private static void sql(String text) throws Exception {
        AppContext.getDatabase().execSQL(text);
    }

    /** The accounting flavour's home with one item bought in: 5 pieces of tea in a posted stock-in bill. */
    static Main homeWithStock() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        AppStorage.appType = 1;
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, Unity, Type) values (7, '" + TEA + "', '700', 'Tea', 'Tea', 1, 'pc', 0)");
        sql("insert into BillsPatterns (Number, GUID, Code, Name, BillType, IsInput, IsView) values (9, 'A9111111-2222-3333-4444-555555555555', '9', 'Stock in', 4, 1, 1)");
        sql("insert into Bills (Number, GUID, BillsPatternsGUID, Date, IsPosted, IsRecycleBin) values (1, 'B9111111-2222-3333-4444-555555555555', 'A9111111-2222-3333-4444-555555555555', '2024-02-01 00:00:00', 1, 0)");
        sql("insert into BillItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price, TotalFinal) values (1, 'C9111111-2222-3333-4444-555555555555', 'B9111111-2222-3333-4444-555555555555', '" + TEA + "', 5, 2, 10)");
        return main;
    }

    @Test
    public void aNewPeriodGetsTheMastersAndTheOpeningStock() throws Exception {
        Main main = homeWithStock();
        int connections = AppContext.connectionsDb.getCount("db");
        int accounts = AppContext.getDatabase().getCount("Accounts");
        RecyclingDatabase screen = SettingsTest.openItem(SettingsTest.openHub(main), "recycleBalancesID");
        screen.clickRecyclingDatabase(null); // the screen's button (android:onClick)
        assertTrue(AppTestSupport.waitFor(() -> screen.countsMatch, 20000));

        assertEquals(connections + 1, AppContext.connectionsDb.getCount("db"));
        // the company database is closed and the connections list offers the new period's row
        assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement != null && main.databaseManagement.listDialog != null
                && main.databaseManagement.listDialog.isShowing(), 10000));
        DatabaseManagerTest.openRow(main, main.databaseManagement, connections);
        ArbDbSQL period = AppContext.getDatabase();
        System.out.println("DBG3 " + period.connection.database + " / " + screen.connection.database + " mats " + period.getCount("Materials") + " rows " + AppContext.connectionsDb.getValueSQL("select group_concat(Number || ':' || Database || ':' || Text || ':' || IsView, ' | ') as V from db", "V", ""));
        assertEquals("Tea", period.getValue("Materials", "Name", "GUID = '" + TEA + "'", ""));
        assertEquals(accounts, period.getCount("Accounts"));
        assertEquals(5, Double.parseDouble(period.getValue("BillItems", "Qty", "MaterialGUID = '" + TEA + "'", "0")), 0.001);
        assertEquals(0, period.getCount("Bills", "GUID = 'B9111111-2222-3333-4444-555555555555'"));
    }
}
