/*
 * Drives the database tools through their screens under Robolectric and checks the tables they
 * leave behind: a new financial period, the main-menu repair, maintenance into a fresh copy, and
 * the upgrade of an older database when it opens. Each test starts logged in, and all but the
 * upgrade test seed the same stock through homeWithStock, writing rows straight into the open
 * database with raw SQL. Slow work is awaited by polling AppTestSupport.waitFor until a flag, a
 * dialog or a table count changes. The period and maintenance tests then open a row of the
 * connections list, so AppContext.getDatabase points at the new database before the assertions
 * run.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The database tools: repair (main menu), maintenance and a new financial period (settings hub),
 * the upgrade of an older database (at its opening).
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseToolsTest {

    /**
     * GUID of the seeded material, used as the key to find it again in the new, copied or repaired
     * database.
     */
    static final String TEA = "71111111-2222-3333-4444-555555555555";

    /**
     * Runs on whatever database AppContext has open at the moment, so seeding has to happen before
     * any step that switches databases.
     */
    private static void sql(String text) throws Exception {
        AppContext.getDatabase().execSQL(text);
    }

    /** The home with one item bought in: 5 pieces of tea in a posted stock-in bill. */
    static Main homeWithStock() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, Unity, Type) values (7, '" + TEA + "', '700', 'Tea', 'Tea', 1, 'pc', 0)");
        sql("insert into BillsPatterns (Number, GUID, Code, Name, BillType, IsInput, IsView) values (9, 'A9111111-2222-3333-4444-555555555555', '9', 'Stock in', 4, 1, 1)");
        // The bill is posted, is not in the recycle bin, and links to the stock-in pattern through
        // BillsPatternsGUID.
        sql("insert into Bills (Number, GUID, BillsPatternsGUID, Date, IsPosted, IsRecycleBin) values (1, 'B9111111-2222-3333-4444-555555555555', 'A9111111-2222-3333-4444-555555555555', '2024-02-01 00:00:00', 1, 0)");
        // The single line links to the bill by ParentGUID and to the tea by MaterialGUID: 5 pieces
        // at 2 give TotalFinal 10, and the later tests expect that 5 back as stock.
        sql("insert into BillItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Price, TotalFinal) values (1, 'C9111111-2222-3333-4444-555555555555', 'B9111111-2222-3333-4444-555555555555', '" + TEA + "', 5, 2, 10)");
        return main;
    }

    @Test
    public void aNewPeriodGetsTheMastersAndTheOpeningStock() throws Exception {
        Main main = homeWithStock();
        // Counts taken before the tool runs: the new period must add exactly one connection row
        // and carry over the same number of accounts.
        int connections = AppContext.connectionsDb.getCount("db");
        int accounts = AppContext.getDatabase().getCount("Accounts");
        RecyclingDatabase screen = SettingsTest.openItem(SettingsTest.openHub(main), "recycleBalancesID");
        // The handler is called directly with a null view, and countsMatch is polled because the
        // work completes asynchronously.
        screen.clickRecyclingDatabase(null); // the screen's button (android:onClick)
        assertTrue(AppTestSupport.waitFor(() -> screen.countsMatch, 20000));

        assertEquals(connections + 1, AppContext.connectionsDb.getCount("db"));
        // the company database is closed and the connections list offers the new period's row
        assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement != null && main.databaseManagement.listDialog != null
                && main.databaseManagement.listDialog.isShowing(), 10000));
        // The new period's row sits at index connections, the count taken before, after every
        // older row; with 1 connection before, it is row 1. Opening it switches
        // AppContext.getDatabase to the period.
        DatabaseManagerTest.openRow(main, main.databaseManagement, connections);
        ArbDbSQL period = AppContext.getDatabase();
        assertEquals("Tea", period.getValue("Materials", "Name", "GUID = '" + TEA + "'", ""));
        assertEquals(accounts, period.getCount("Accounts"));
        // The stock reaches the new period as a line of 5 tea, the source bill's GUID is absent,
        // and a single entry bond is present.
        assertEquals(5, Double.parseDouble(period.getValue("BillItems", "Qty", "MaterialGUID = '" + TEA + "'", "0")), 0.001);
        assertEquals(0, period.getCount("Bills", "GUID = 'B9111111-2222-3333-4444-555555555555'"));
        assertEquals(1, period.getCount("EntryBonds")); // the opening entry
    }

    @Test
    public void repairRebuildsTheBalancesAndTheQuantities() throws Exception {
        homeWithStock();
        // The account with the lowest code receives the 100 debit entered below.
        String cash = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts order by Code limit 1", "V", "");
        sql("insert into EntryBonds (Number, GUID, Date, IsPosted, IsRecycleBin) values (1, 'E9111111-2222-3333-4444-555555555555', '2024-02-01 00:00:00', 1, 0)");
        sql("insert into EntryBondsItems (Number, GUID, ParentGUID, AccountGUID, Debit, Credit) values (1, 'F9111111-2222-3333-4444-555555555555', 'E9111111-2222-3333-4444-555555555555', '" + cash + "', 100, 0)");

        // A fresh MainMenu's entry 7 is pressed; a ProgressDialog must appear at once and must be
        // gone before the rebuilt values are read.
        new MainMenu().clickMenu(7);
        assertTrue(AppTestSupport.showingDialog() instanceof android.app.ProgressDialog);
        assertTrue(AppTestSupport.waitFor(() -> !(AppTestSupport.showingDialog() instanceof android.app.ProgressDialog), 20000));
        // The seed sets neither Materials.Qty nor Accounts.Debit, so 5 and 100 can only come from
        // the posted bill line and the posted entry line.
        assertEquals(5, Double.parseDouble(AppContext.getDatabase().getValue("Materials", "Qty", "GUID = '" + TEA + "'", "0")), 0.001);
        assertEquals(100, Double.parseDouble(AppContext.getDatabase().getValue("Accounts", "Debit", "GUID = '" + cash + "'", "0")), 0.001);
    }

    @Test
    public void maintenanceCopiesTheDatabaseIntoAFreshOne() throws Exception {
        Main main = homeWithStock();
        // Qty is forced to 99 so the last check shows that the copy recomputed it from the bills
        // (5) instead of copying the stale value.
        sql("update Materials set Qty = 99");
        SettingMain hub = SettingsTest.openHub(main);
        TextPair item = new TextPair();
        item.first = "maintenanceDatabaseID";
        hub.clickPart(item);
        // Accepting the confirmation alert with its positive button starts the RecyclingDatabase
        // screen in maintenance mode.
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle(100);
        RecyclingDatabase screen = AppTestSupport.startNext(main);
        assertTrue(screen.isMaintenance);
        assertTrue(AppTestSupport.waitFor(() -> main.databaseManagement != null && main.databaseManagement.listDialog != null
                && main.databaseManagement.listDialog.isShowing(), 30000));
        // Row 0 of the connections list is opened, and the tea and its single bill line are
        // expected there.
        DatabaseManagerTest.openRow(main, main.databaseManagement, 0);
        assertEquals("Tea", AppContext.getDatabase().getValue("Materials", "Name", "GUID = '" + TEA + "'", ""));
        assertEquals(1, AppContext.getDatabase().getCount("BillItems", "MaterialGUID = '" + TEA + "'"));
        // the copy was repaired: the stock is what the bills say
        assertEquals(5, Double.parseDouble(AppContext.getDatabase().getValue("Materials", "Qty", "GUID = '" + TEA + "'", "0")), 0.001);
    }

    @Test
    public void anOlderDatabaseIsUpgradedWhenItOpens() throws Exception {
        AppTestSupport.startLoggedIn();
        // a database of version 2.4: no Property tables yet, a bill with no day number
        sql("update Options set Name = '2400000' where KeyName = 'VersionCode'");
        // With Property dropped and NumberDay left null, the upgrade has two things to restore:
        // the table must exist again and NumberDay must read "0".
        sql("drop table Property");
        sql("insert into Pos (GUID, Number, NumberDay) values ('D9111111-2222-3333-4444-555555555555', 1, null)");
        // The restart makes the app open the database again, so it meets the old version code.
        AppTestSupport.restart();
        // the recovery dialog (UiActionTask 6) offers the upgrade
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null
                && AppTestSupport.showingDialog().findViewById(R.id.btnInventoryOk) != null, 15000));
        AppTestSupport.showingDialog().findViewById(R.id.btnInventoryOk).performClick();
        // The upgrade counts as finished once VersionCode reads 2500000.
        assertTrue(AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("Options", "KeyName = 'VersionCode' and Name = '2500000'") > 0, 20000));
        assertTrue(AppContext.getDatabase().checkTableExists("Property", "Property"));
        assertEquals("0", AppContext.getDatabase().getValue("Pos", "NumberDay", "GUID = 'D9111111-2222-3333-4444-555555555555'", ""));
    }
}
