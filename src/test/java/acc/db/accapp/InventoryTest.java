/*
 * Covers the stock screens: the materials list showing each material's store balance and turning a
 * counted quantity into a settlement bill, and the manual store count fed by typed and scanned
 * barcodes. stock() seeds one material with a posted stock-in line of 10 and sets the stock-in and
 * stock-out patterns in SettingsActivity; the settlement bills are then checked under those
 * patterns. one() reads a single value, sql() runs a statement, settle() counts through the list
 * and enter() types a code. Each step is followed by idling or polling so the screen's work has
 * finished before the database is read.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.taldavik.pos.Main;

import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Stock: the materials list with its balances and settlement, the manual stock count. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * The store that holds the seeded bill and its line; the list balance and the count are both
     * checked against it.
     */
    static final String STORE = "C0000000-0000-4000-8000-000000000002";
    static final String MATERIAL = "A1000000-0000-4000-8000-000000000011";
    static final String IN = "A1000000-0000-4000-8000-000000000021";
    static final String OUT = "A1000000-0000-4000-8000-000000000022";

    /**
     * Returns the first column of the first row as a string, or null when the query returns no
     * rows; the cursor is closed on every path.
     */
    static String one(String sql) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        try {
            c.moveToFirst();
            return c.isAfterLast() ? null : c.getStr(0);
        } finally {
            c.close();
        }
    }

    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /** A material with a posted purchase of 10 in the main store; the stock-in/out patterns chosen in the settings. */
    static void stock() throws Exception {
        sql("insert into Groups (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks')");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, Barcode, Type, IsView, IsViewPos) values ('" + MATERIAL + "', '1', 'Juice', 'A1000000-0000-4000-8000-000000000001', 'Piece', '6281000000011', 0, 1, 1)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView) values ('" + IN + "', '1', 'Stock in', 1, 1)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView) values ('" + OUT + "', '2', 'Stock out', 0, 1)");
        // The seed bill is Number 1; the later check on Number <> 1 tells a settlement bill apart
        // from it.
        sql("insert into Bills (GUID, Number, Date, BillsPatternsGUID, StoreGUID, IsPosted, IsRecycleBin) values ('A1000000-0000-4000-8000-000000000031', 1, '2020-01-01', '" + IN + "', '" + STORE + "', 1, 0)");
        sql("insert into BillItems (GUID, ParentGUID, MaterialGUID, StoreGUID, Qty, BonusQty) values ('A1000000-0000-4000-8000-000000000032', 'A1000000-0000-4000-8000-000000000031', '" + MATERIAL + "', '" + STORE + "', 10, 0)");
        // These static fields name the patterns the settlement bills are written under.
        SettingsActivity.patternsStoreIn = IN;
        SettingsActivity.patternsStoreOut = OUT;
    }

    /** The row tapped twice opens the count dialog; the counted quantity is typed and confirmed. */
    static void settle(ListMaterials list, String counted) throws Exception {
        // The line count is kept so the wait below ends when exactly one new BillItems row exists.
        int items = Integer.parseInt(one("select count(*) from BillItems"));
        // Two taps on row 0, each followed by an idle, open the count dialog, whose
        // edInventoryAmount must show the book balance 10.
        shadowOf(list.listView).performItemClick(0);
        AppTestSupport.idle(300);
        shadowOf(list.listView).performItemClick(0);
        AppTestSupport.idle(300);
        Dialog dialog = AppTestSupport.showingDialog();
        assertEquals("10", ((ArbDBEditText) dialog.findViewById(R.id.edInventoryAmount)).getStr());
        ((ArbDBEditText) dialog.findViewById(R.id.edInventoryQuantity)).setText(counted);
        dialog.findViewById(R.id.btnInventoryOk).performClick();
        assertTrue(AppTestSupport.waitFor(() -> {
            try { return Integer.parseInt(one("select count(*) from BillItems")) == items + 1; } catch (Exception e) { return false; }
        }, 10000));
    }

    @Test
    public void materialsListShowsTheBalanceAndSettlesACountAsAnOutBill() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        stock();
        ListMaterials list = AppTestSupport.openPart(main, "list_materials");
        // Balance lines load asynchronously, so the test waits until itemSelector holds at least
        // one.
        AppTestSupport.waitFor(() -> list.itemSelector != null && list.itemSelector.count > 0, 10000);
        BalanceLine line = list.itemSelector.items[0];
        assertEquals("Juice|10.0|" + STORE, line.materialName + "|" + line.qty + "|" + line.storeGuid);

        // Counting 7 against 10 leaves a shortage of 3, written as an out bill under OUT whose
        // line and header both carry STORE.
        settle(list, "7");
        assertEquals("3.0|" + STORE + "|" + STORE, one("select BillItems.Qty || '|' || upper(BillItems.StoreGUID) || '|' || coalesce(upper(Bills.StoreGUID), 'none') from BillItems join Bills on Bills.GUID = BillItems.ParentGUID where Bills.BillsPatternsGUID = '" + OUT + "'"));
        // The dialog still reads 10, as settle asserts, so counting 12 gives a surplus of 2 in a
        // new in bill under IN.
        settle(list, "12");
        assertEquals("2", one("select BillItems.Qty from BillItems join Bills on Bills.GUID = BillItems.ParentGUID where Bills.BillsPatternsGUID = '" + IN + "' and Bills.Number <> 1"));
    }

    static void enter(ManualInventory count, String code) {
        count.barcodeEdit.setText(code);
        // Only a KEYCODE_ENTER down event is sent, and the screen looks up the typed code in
        // response.
        count.barcodeEdit.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idle(800);
    }

    @Test
    public void manualCountAddsTypedAndScannedCodesToTheStoreAndReportsAnUnknownCode() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        stock();
        ManualInventory count = AppTestSupport.openPart(main, "inventory_store");
        // The barcode field stays disabled until a store is chosen.
        assertFalse(count.barcodeEdit.isEnabled());
        count.storesEdit.setGUID(STORE);
        AppTestSupport.idle(500);
        assertTrue(count.barcodeEdit.isEnabled());

        enter(count, "6281000000011");
        AppTestSupport.waitFor(() -> count.rowAdapter != null && count.rowAdapter.getCount() > 0, 5000);
        // The first typed barcode creates the material's InventoryStore row with Qty 1.
        assertEquals("1", one("select Qty from InventoryStore where MaterialGUID = '" + MATERIAL + "' and StoreGUID = '" + STORE + "'"));

        count.findViewById(R.id.btnHome).performClick();
        Intent asked = shadowOf(count).getNextStartedActivityForResult().intent;
        assertEquals(ArbBarcodeActivity.class.getName(), asked.getComponent().getClassName());
        // The scan result carries a trailing space, yet the same material's count rises to 2, so
        // the code still matches.
        shadowOf(count).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6281000000011 "));
        AppTestSupport.idle(800);
        assertEquals("2", one("select Qty from InventoryStore where MaterialGUID = '" + MATERIAL + "' and StoreGUID = '" + STORE + "'"));

        enter(count, "999");
        // The unknown code 999 shows the not-found message and adds no row, leaving the single
        // material row.
        assertTrue(AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()).contains(count.getLang(R.string.msg_material_not_found)));
        assertEquals("1", one("select count(*) from InventoryStore"));
    }

    @Test
    public void manualCountNamesTheColorOfABarcodeWithAColorPart() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        stock();
        // labels: material barcode (13) + color code (2)
        SettingDefault general = SettingsTest.openItem(SettingsTest.openHub(main), "default");
        // Barcode layout: no prefix, 13 digits of material code, no quantity digits, then 2 digits
        // of colour code.
        general.barcodeBeginField.setText("");
        general.barcodeCodeField.setText("13");
        general.barcodeQtyField.setText("0");
        general.barcodeProprtyColorField.setText("2");
        SettingsTest.saveAndClose(general);
        sql("insert into Property (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000041', '1', 'Colors')");
        sql("insert into PropertyItems (GUID, ParentGUID, Code, Name) values ('A1000000-0000-4000-8000-000000000042', 'A1000000-0000-4000-8000-000000000041', '02', 'Red')");
        sql("update Materials set ColorGUID = 'A1000000-0000-4000-8000-000000000041' where GUID = '" + MATERIAL + "'");

        ManualInventory count = AppTestSupport.openPart(main, "inventory_store");
        count.storesEdit.setGUID(STORE);
        AppTestSupport.idle(500);
        // The 15-digit label splits into the material barcode 6281000000011 and colour code 02.
        // That code maps through PropertyItems to Red, stored with Qty 1.
        enter(count, "628100000001102");
        AppTestSupport.waitFor(() -> count.rowAdapter != null && count.rowAdapter.getCount() > 0, 5000);
        assertEquals("Red|1.0", one("select Color || '|' || Qty from InventoryStore where MaterialGUID = '" + MATERIAL + "'"));
    }
}
