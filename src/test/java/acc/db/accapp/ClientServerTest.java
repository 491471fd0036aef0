package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The client/server kind of connection: the main device runs ArbSQLServer over its own database
 * (general settings' server switch, then Save in the home's sockets dialog) and a second device's
 * ArbDbSQL in ClientSQL mode reads and writes through it on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientServerTest {

    @Test
    public void aSecondDeviceReadsAndWritesThroughTheServer() throws Exception {
        Main main = AppTestSupport.startNewDatabase();
        SettingDefault general = SettingsTest.openItem(SettingsTest.openHub(main), "default");
        ((CheckBox) general.findViewById(R.id.runServerSQLBox)).setChecked(true);
        SettingsTest.saveAndClose(general);
        main.clickSocket();
        AppTestSupport.idle(200);
        AppTestSupport.showingDialog().findViewById(R.id.save).performClick();
        assertTrue(AppTestSupport.waitFor(() -> main.serverSQL != null, 5000));
        ArbDbSQL device2 = null;
        try {
            ArbSQLClass.TConnection connection = new ArbSQLClass.TConnection();
            connection.type = ArbSQLClass.TypeSQL.ClientSQL;
            connection.server = "127.0.0.1";
            connection.port = AppOptions.portSQL;
            connection.database = AppContext.getDatabase().connection.database;
            connection.password = ArbSQLGlobal.encrypt("");
            ArbDbSQL client = device2 = new ArbDbSQL(RuntimeEnvironment.getApplication(), connection, false);
            // the server binds its socket on its own thread
            assertTrue(AppTestSupport.waitFor(client::open, 10000));

            // written by the second device, with the characters the protocol escapes
            ArbDbStatement insert = device2.compileStatement("insert into Currency (GUID, Number, Code, Name, CurrencyVal) values (?, ?, ?, ?, ?)");
            insert.bindGuid(1, ArbSQLGlobal.newGuid());
            insert.bindInt(2, 9);
            insert.bindStr(3, "CLI");
            insert.bindStr(4, "Dinar, old; new?\nline 'two'");
            insert.bindDouble(5, 2.25);
            insert.executeInsert();
            assertEquals("Dinar, old; new?\nline 'two'", AppContext.getDatabase().getValue("Currency", "Name", "Code = 'CLI'", ""));

            // read by the second device: what the main device holds
            AppContext.getDatabase().execSQL("update Currency set Notes = 'main' where Code = 'CLI'");
            ArbDbCursor cursor = device2.rawQuery("select Notes, CurrencyVal, Number from Currency where Code = 'CLI'");
            cursor.moveToFirst();
            assertEquals("main", cursor.getStr("Notes"));
            assertEquals(2.25, cursor.getDouble("CurrencyVal"), 0.0001);
            assertEquals(9, cursor.getInt("Number"));
            cursor.close();
        } finally {
            if (device2 != null) {
                device2.close();
            }
            main.serverSQL.close();
        }
    }
}
