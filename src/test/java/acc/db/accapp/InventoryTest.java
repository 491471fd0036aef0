package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.taldavik.pos.Main;

import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Stock: the materials list with its balances and settlement, the manual stock count. */
@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    static final String STORE = "C0000000-0000-4000-8000-000000000002";
    static final String MATERIAL = "A1000000-0000-4000-8000-000000000011";
    static final String IN = "A1000000-0000-4000-8000-000000000021";
    static final String OUT = "A1000000-0000-4000-8000-000000000022";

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
        for (String c : new String[]{"PriceNull2", "PriceNull3", "PriceNull4", "PriceNull5"}) try { sql("alter table Materials add " + c + " float NULL DEFAULT 0"); } catch (Exception e) { } // TEMP until dblib2
        sql("insert into Groups (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks')");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, Barcode, Type, IsView) values ('" + MATERIAL + "', '1', 'Juice', 'A1000000-0000-4000-8000-000000000001', 'Piece', '6281000000011', 0, 1)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView) values ('" + IN + "', '1', 'Stock in', 1, 1)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView) values ('" + OUT + "', '2', 'Stock out', 0, 1)");
        sql("insert into Bills (GUID, Number, Date, BillsPatternsGUID, StoreGUID, IsPosted, IsRecycleBin) values ('A1000000-0000-4000-8000-000000000031', 1, '2020-01-01', '" + IN + "', '" + STORE + "', 1, 0)");
        sql("insert into BillItems (GUID, ParentGUID, MaterialGUID, StoreGUID, Qty, BonusQty) values ('A1000000-0000-4000-8000-000000000032', 'A1000000-0000-4000-8000-000000000031', '" + MATERIAL + "', '" + STORE + "', 10, 0)");
        SettingsActivity.patternsStoreIn = IN;
        SettingsActivity.patternsStoreOut = OUT;
    }

    @Test
    public void materialsListShowsTheBalanceAndSettlesACountAsAnOutBill() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        stock();
        ListMaterials list = AppTestSupport.openPart(main, "list_materials");
        AppTestSupport.waitFor(() -> list.itemSelector != null && list.itemSelector.count > 0, 10000);
        System.out.println("ERR " + ArbGlobal.messageError);
        BalanceLine line = list.itemSelector.items[0];
        assertEquals("Juice|10.0|" + STORE, line.materialName + "|" + line.qty + "|" + line.storeGuid);

        shadowOf(list.listView).performItemClick(0);
        AppTestSupport.idle(300);
        shadowOf(list.listView).performItemClick(0);
        AppTestSupport.idle(300);
        Dialog dialog = AppTestSupport.showingDialog();
        ((ArbDBEditText) dialog.findViewById(R.id.edInventoryQuantity)).setText("7");
        dialog.findViewById(R.id.btnInventoryOk).performClick();
        AppTestSupport.waitFor(() -> {
            try { return one("select count(*) from Bills where BillsPatternsGUID = '" + OUT + "'").equals("1"); } catch (Exception e) { return false; }
        }, 10000);
        System.out.println("ERR " + ArbGlobal.messageError + " toast " + ShadowToast.getTextOfLatestToast());
        assertEquals("3.0", one("select BillItems.Qty from BillItems join Bills on Bills.GUID = BillItems.ParentGUID where Bills.BillsPatternsGUID = '" + OUT + "'"));
    }
}
