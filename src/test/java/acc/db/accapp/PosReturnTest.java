/*
 * Tests of a POS return made against its original bill. bakerySale inserts a sales pattern and a
 * return pattern linked through PosReturnGUID, adds three items and saves a sale of 3 Bread and 1
 * Milk. The return screen then takes lines from that bill with the Reference dialog. Saving either
 * moves stock back or is refused with a message, which the tests read from the latest alert. Stock
 * is checked on Materials.QtyPos: Bread starts at 20 and stands at 17 after the sale.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A POS return against its original bill (the return pattern's Reference dialog) and the rules its save keeps. */
@RunWith(RobolectricTestRunner.class)
public class PosReturnTest {

    /**
     * The sales pattern's PosReturnGUID points to this GUID, and openPos opens the return screen
     * by it.
     */
    static final String RETURNS = "B2300000-0000-4000-8000-000000000012";

    /**
     * Keypad patterns "Bakery POS" (sales) and "Bakery returns" (TypeMerge 1, register validation, the sales
     * pattern's PosReturnGUID); Bread 2.50 (300, stock 20), Milk 4.00 (301), Cake 6.00 (302); then a sale of
     * 3 Bread + 1 Milk from the home's Bakery POS button (Pos number 1).
     */
    static void bakerySale(Main main) throws Exception {
        // The cash account is the first account of Type 1, by code, that is no account's parent;
        // it serves as the pattern's cash and bill account and as the customer's account.
        String cash = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1", "V", "");
        // Row GUIDs are this prefix plus two digits, such as p + "11" for the sales pattern and p
        // + "03" for the group.
        String p = "B2300000-0000-4000-8000-0000000000";
        PosSaleTest.sql("insert into BillsPatterns (Number, GUID, Code, Name, BillType, Type, IsView, DefCashAccGUID, DefBillAccGUID) values (1, '" + p + "01', '1', 'Sales', 1, 1, 1, '" + cash + "', '" + cash + "')");
        PosSaleTest.sql("insert into Customers (Number, GUID, Code, Name, IsView, IsViewPos, AccountGUID) values (1, '" + p + "02', '1', 'Cash customer', 1, 1, '" + cash + "')");
        PosSaleTest.sql("insert into Groups (GUID, Code, Name, IsView, IsViewPos) values ('" + p + "03', '1', 'Bakery', 1, 1)");
        // Each row holds a GUID suffix, a code (also used as Number), a name, a price and a stock;
        // the stock goes into both Qty and QtyPos, and Cake has none.
        String[][] items = {{"04", "300", "Bread", "2.5", "20"}, {"05", "301", "Milk", "4", "10"}, {"06", "302", "Cake", "6", "0"}};
        for (String[] m : items) {
            PosSaleTest.sql("insert into Materials (Number, GUID, Code, Name, IsView, IsViewPos, GroupGUID, PriceNull, Qty, QtyPos) values (" + m[1] + ", '" + p + m[0] + "', '" + m[1] + "', '" + m[2] + "', 1, 1, '" + p + "03', " + m[3] + ", " + m[4] + ", " + m[4] + ")");
        }
        PosSaleTest.sql("insert into PosPatterns (Number, GUID, Code, Name, Type, IsView, BillsPatternsGUID, DefCustGUID, PosReturnGUID) values (1, '" + p + "11', '1', 'Bakery POS', 1, 1, '" + p + "01', '" + p + "02', '" + RETURNS + "')");
        // The return pattern sets TypeMerge and IsValidationNumberRegester to 1 and sells through
        // the same bills pattern and customer as the sale.
        PosSaleTest.sql("insert into PosPatterns (Number, GUID, Code, Name, Type, IsView, BillsPatternsGUID, DefCustGUID, TypeMerge, IsValidationNumberRegester) values (2, '" + RETURNS + "', '2', 'Bakery returns', 1, 1, '" + p + "01', '" + p + "02', 1, 1)");
        PosSales sales = PosSaleTest.openPos(main, p + "11");
        // Three scans of 300 and one of 301 make the sale 3 Bread and 1 Milk.
        for (String code : new String[]{"300", "300", "300", "301"}) {
            PosSaleTest.addByCode(sales, code);
        }
        PosSaleTest.save(sales);
    }

    /** The Reference key: searches bill number 1, taps the original's first line (Bread) the times given and presses Add. */
    static void referenceBread(PosSales pos, int taps) {
        PosSaleTest.button(pos, "Reference").performClick();
        Dialog dialog = AppTestSupport.showingDialog();
        TextView search = dialog.findViewById(R.id.pos_reference_search_edit);
        search.setText("1");
        // The search runs on the editor's search action; the list fills afterwards, so the next
        // step waits for rows.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = dialog.findViewById(R.id.pos_reference_list);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() > 0, 3000));
        for (int i = 0; i < taps; i++) {
            // Each tap on row 0, the original's Bread line, adds one Bread, so two taps give a
            // return of 2 Bread.
            list.performItemClick(list.getChildAt(0), 0, 0);
        }
        dialog.findViewById(R.id.btnInventoryOk).performClick();
        AppTestSupport.waitFor(() -> pos.billItems.itemCount > 0, 3000);
    }

    /** Saves and returns the refusal's message, closing its dialog. */
    static String saveRefused(PosSales pos) {
        PosSaleTest.save(pos);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The alert's message is kept before the negative button closes the alert, so a later save
        // or check is not blocked by it.
        String message = String.valueOf(shadowOf(alert).getMessage());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        return message;
    }

    /** Bread's POS stock (Materials.QtyPos: the patterns have no store, so no StoresPos row moves). */
    static String breadStock() {
        try {
            return DocTestSupport.queryRow("select QtyPos from Materials where Code = '300'");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aReturnPickedFromTheSaleGivesBackStockAndItsDeleteTakesItAgain() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        bakerySale(main);
        // 20 in stock minus 3 sold leaves 17.
        assertEquals("17", breadStock());
        String sale = DocTestSupport.queryRow("select GUID from Pos where Number = 1");
        PosSales ret = PosSaleTest.openPos(main, RETURNS);
        referenceBread(ret, 2);
        PosSaleTest.save(ret);
        // 2 Bread × 2.5 = 5 for the return's net total; stock goes from 17 back to 19, and
        // ReferenceGUID points to the sale.
        assertEquals(sale + "|5|19", DocTestSupport.queryRow("select p.ReferenceGUID, p.TotalNet, m.QtyPos from Pos p, Materials m where p.PosPatternsGUID = '"
                + RETURNS + "' and m.Code = '300'"));

        // the return on screen again (Bills), then Delete and OK
        String returned = DocTestSupport.queryRow("select GUID from Pos where PosPatternsGUID = '" + RETURNS + "'");
        PosSaleTest.button(ret, "Bills").performClick();
        // The Bills list of the return pattern holds just the one return; the next wait checks
        // that tapping it loaded that return with its single line.
        assertTrue(AppTestSupport.waitFor(() -> ret.listView.getCount() == 1, 5000));
        ret.listView.performItemClick(ret.listView.getChildAt(0), 0, 0);
        assertTrue(AppTestSupport.waitFor(() -> returned.equals(ret.currentGuid) && ret.billItems.itemCount == 1, 5000));
        PosSaleTest.button(ret, "Delete").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the return takes its 2 Bread out of stock again, from 19 back to 17.
        assertTrue(AppTestSupport.waitFor(() -> "17".equals(breadStock()), 5000));
    }

    @Test
    public void aReturnOverTheOriginalsQuantityOrWithAnItemNotOnItIsRefused() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        bakerySale(main);
        PosSales ret = PosSaleTest.openPos(main, RETURNS);
        referenceBread(ret, 3);
        // one more Bread scanned: 4 against the original's 3
        PosSaleTest.addByCode(ret, "300");
        // The refusal names the item on the first line, then the message; Bread is 4 on the return
        // against 3 on the original.
        assertEquals("Bread\n" + ret.getLang(R.string.msg_qty_exceeds_original), saveRefused(ret));
        PosSaleTest.button(ret, "Clear").performClick();
        // Cake goes in by code before the Bread is referenced, so the return holds an item that
        // the original sale does not have.
        PosSaleTest.addByCode(ret, "302");
        referenceBread(ret, 1);
        assertEquals("Cake\n" + ret.getLang(R.string.msg_material_not_in_original) + " Cake", saveRefused(ret));
        // Only the sale's Pos row exists and Bread is still at 17: neither refused save wrote
        // anything.
        assertEquals("1|17", DocTestSupport.queryRow("select count(*), (select QtyPos from Materials where Code = '300') from Pos"));
    }
}
