/*
 * Runs the app's SQL server on this device and drives it from a client connection over loopback,
 * as a waiter device would. The server is switched on in general settings and started by Save in
 * the sockets dialog, and the test waits for main.serverSQL before connecting. Through the client
 * the test numbers a bill, writes it and its item, and asks the server to print it. The finally
 * block closes both ends, and then the table map is checked for the bill's total.
 */
package acc.db.accapp;

import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * The local POS server: the main device runs its sockets (general settings' server switch, then
 * Save in the home's sockets dialog); a waiter device connects with the client connection on
 * loopback, numbers and writes its table order there and asks the server to print it.
 */
@RunWith(RobolectricTestRunner.class)
public class PosServerTest {

    @Test
    public void aWaiterDeviceSendsAnOrderToTheServerAndTheTableShowsIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // A visible table and a POS-visible item for the waiter's bill to point at.
        AppContext.getDatabase().execSQL("insert into Tables (GUID, Code, Name, IsView) values ('E1000000-0000-4000-8000-000000000001', '1', 'T1', 1)");
        AppContext.getDatabase().execSQL("insert into Materials (GUID, Code, Name, IsView, IsViewPos) values ('E1000000-0000-4000-8000-000000000002', '1', 'Tea', 1, 1)");
        // The pattern key that the server numbers bills by and that the bill is stored under.
        String pattern = "E1000000-0000-4000-8000-000000000003";
        SettingDefault general = SettingsTest.openItem(SettingsTest.openHub(main), "default");
        ((CheckBox) general.findViewById(R.id.runServerSQLBox)).setChecked(true);
        SettingsTest.saveAndClose(general);
        main.clickSocket();
        AppTestSupport.idle(300);
        // Save in the sockets dialog starts the server; main.serverSQL is set once it runs, and it
        // is polled for up to 5000 ms.
        AppTestSupport.showingDialog().findViewById(R.id.save).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.serverSQL != null, 5000));

        // Declared outside the try so that finally closes the client only if it was built.
        ArbDbSQL waiter = null;
        try {
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection();
            connection.type = ArbSQLClass.TypeSQL.ClientSQL;
            connection.server = "127.0.0.1";
            connection.port = AppOptions.portSQL;
            connection.database = AppContext.getDatabase().connection.database;
            connection.password = ArbSQLGlobal.encrypt("");
            ArbDbSQL client = waiter = new ArbDbSQL(RuntimeEnvironment.getApplication(), connection, false);
            // the server binds its socket on its own thread
            assertTrue(AppTestSupport.waitFor(client::open, 10000));

            // The server hands out the next bill number for the pattern; with no bills yet it is
            // 1.
            int number = Integer.parseInt(waiter.sendOperation("pos_number", pattern));
            assertEquals(1, number);
            String bill = ArbSQLGlobal.newGuid();
            // An open bill (StateBill 0) on T1, whose totals of 9 match the item below: a quantity
            // of 3 at a price of 3.
            ArbDbStatement pos = waiter.compileStatement("insert into Pos (GUID, Number, PosPatternsGUID, TableGUID, StateBill, TotalNet, Total, IsRecycleBin, Date, DateTime) values (?, ?, ?, ?, 0, 9, 9, 0, ?, ?)");
            pos.bindGuid(1, bill);
            pos.bindInt(2, number);
            pos.bindGuid(3, pattern);
            pos.bindGuid(4, "E1000000-0000-4000-8000-000000000001");
            pos.bindDate(5, AppContext.getDateNow());
            pos.bindDateTime(6, AppContext.getDateTimeNow());
            pos.executeInsert();
            ArbDbStatement item = waiter.compileStatement("insert into PosItems (GUID, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values (?, ?, ?, 3, 3, 9, 9)");
            item.bindGuid(1, ArbSQLGlobal.newGuid());
            item.bindGuid(2, bill);
            item.bindGuid(3, "E1000000-0000-4000-8000-000000000002");
            item.executeInsert();
            // The server answers print_order with o@k. Once the bill is written, pos_number for
            // the same pattern gives 2.
            assertEquals("o@k", waiter.sendOperation("print_order", bill));
            assertEquals("2", waiter.sendOperation("pos_number", pattern));
        } finally {
            if (waiter != null) {
                waiter.close();
            }
            // The server is closed even when an assert above fails, so it does not outlive the
            // test.
            main.serverSQL.close();
        }
        AppTestSupport.idle(500);
        MapTable map = AppTestSupport.openPart(main, "state_table");
        // the rows and their prices are loaded on a background thread
        AppTestSupport.waitFor(() -> map.tablesList.getChildCount() > 0 && "9".equals(map.tableAdapter.items[0].priceText), 10000);
        assertEquals("9", map.tableAdapter.items[0].priceText);
    }
}
