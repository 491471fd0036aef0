/*
 * Tests of POS selling from the home, plus helpers that other test classes reuse to make a saved
 * sale. posPattern inserts the fixture rows, openPos opens the screen through the home, addByCode
 * and keypad feed it, and save presses the screen's save key and waits. Results are checked
 * through DocTestSupport queries and toasts and through the screen's billItems. The fixture rows
 * use fixed GUIDs, so SQL checks and later statements can name them directly. signInHost and
 * addHost add a waiter and sign it in for the table-map test.
 */
package acc.db.accapp;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * A POS sale from the home: the POS pattern's button opens PosSales (type 1, keypad) or PosTouchBase,
 * items come in by code, Save writes Pos and PosItems. Other tests make a saved POS sale with
 * {@link #posPattern(int)} + {@link #openPos(Main, String)} + {@link #addByCode(PosBillActivity, String)} + {@link #save(PosBillActivity)}.
 */
@RunWith(RobolectricTestRunner.class)
public class PosSaleTest {

    static final String TEA = "F1000000-0000-4000-8000-000000000004";

    /**
     * Runs a statement on the app's current database; used for the fixtures and for changing rows
     * in the middle of a test.
     */
    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /**
     * A sales bill pattern, a cash customer, a group with two items (100 Tea 5.0, 101 Coffee 7.0) and a
     * POS pattern of the given type (1 keypad, 0 touch) that sells through them; returns its GUID.
     */
    static String posPattern(int type) throws Exception {
        // The cash account is the first account of Type 1, by code, that is no account's parent;
        // it serves as the bills pattern's cash and bill account and as the customer's account.
        String cash = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1", "V", "");
        sql("insert into BillsPatterns (Number, GUID, Code, Name, BillType, Type, IsView, DefCashAccGUID, DefBillAccGUID) values (1, 'F1000000-0000-4000-8000-000000000001', '1', 'Sales', 1, 1, 1, '" + cash + "', '" + cash + "')");
        sql("insert into Customers (Number, GUID, Code, Name, IsView, IsViewPos, AccountGUID) values (1, 'F1000000-0000-4000-8000-000000000002', '1', 'Cash customer', 1, 1, '" + cash + "')");
        sql("insert into Groups (GUID, Code, Name, IsView, IsViewPos) values ('F1000000-0000-4000-8000-000000000003', '1', 'Drinks', 1, 1)");
        sql("insert into Materials (Number, GUID, Code, Name, IsView, IsViewPos, GroupGUID, PriceNull, Qty, QtyPos) values (1, '" + TEA + "', '100', 'Tea', 1, 1, 'F1000000-0000-4000-8000-000000000003', 5, 10, 10)");
        sql("insert into Materials (Number, GUID, Code, Name, IsView, IsViewPos, GroupGUID, PriceNull, Qty, QtyPos) values (2, 'F1000000-0000-4000-8000-000000000005', '101', 'Coffee', 1, 1, 'F1000000-0000-4000-8000-000000000003', 7, 10, 10)");
        // The GUID ends in the type digit: type 1 gives ...00000000011 and type 0 gives
        // ...00000000010. Number and Code are type + 1 and Name is "POS" + type, for example
        // "POS1" for the keypad pattern.
        String guid = "F1000000-0000-4000-8000-00000000001" + type;
        sql("insert into PosPatterns (Number, GUID, Code, Name, Type, IsView, BillsPatternsGUID, DefCustGUID) values (" + (type + 1) + ", '" + guid + "', '" + (type + 1) + "', 'POS" + type + "', " + type + ", 1, 'F1000000-0000-4000-8000-000000000001', 'F1000000-0000-4000-8000-000000000002')");
        return guid;
    }

    /** Presses the home button of the POS pattern: PosSales for type 1, PosTouchBase else. */
    static <T extends PosBillActivity> T openPos(Main main, String pattern) {
        // showHome comes first, so clickPart acts on the home; TextPair.first carries the pattern
        // GUID.
        main.showHome();
        TextPair pair = new TextPair();
        pair.first = pattern;
        main.clickPart(pair);
        // The started screen is returned as the type the caller asks for, such as PosSales for a
        // type 1 pattern; a wrong type fails with a cast error at the caller.
        T pos = AppTestSupport.startNext(main);
        // The idle gives the screen time to finish loading before items are added.
        AppTestSupport.idle(1000);
        return pos;
    }

    /** Types the item code into the barcode field and presses Enter. */
    static void addByCode(PosBillActivity pos, String code) {
        pos.barcodeEdit.setText(code);
        // Only the key-down Enter is sent; the idle that follows lets the item lookup add the
        // line.
        pos.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idle(500);
    }

    /** The screen's Save button (keypad: the "Save" key; touch: imgSave), then waits for the save thread. */
    static void save(PosBillActivity pos) {
        // Keypad screens have a button labelled "Save", while the others use the imgSave view.
        View button = pos instanceof PosSales ? button(pos, "Save") : pos.findViewById(R.id.imgSave);
        button.performClick();
        // The 2500 ms idle gives the save thread time to finish before toasts or rows are read.
        AppTestSupport.idle(2500);
    }

    /** Logs out and signs the waiter/driver Sami (Hosts, type 0, password 7, the given POS pattern) in, as the waiter flavour does. */
    static void signInHost(Main main, String pattern) throws Exception {
        addHost(pattern);
        main.logout();
        // After logout, the test waits for the login dialog before signing in.
        AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000);
        // the waiter flavour (com.taldavik.waiter) signs its hosts in
        AppStorage.appType = 8;
        // The password "7" matches the value that addHost stored encrypted.
        AppTestSupport.login("Sami", "7");
        assertTrue(AppTestSupport.isHome(main));
    }

    static final String HOST = "F1000000-0000-4000-8000-000000000022";

    static void addHost(String pattern) throws Exception {
        // The insert is skipped when the host already exists, so a second call in the same test
        // does not add the fixed GUID twice.
        if (AppContext.getDatabase().getCount("Hosts", "GUID = '" + HOST + "'") > 0) {
            return;
        }
        // The password is stored as AppContext.encrypt("7") with spaces trimmed; UserBillGUID is
        // the user logged in at the time of the call.
        sql("insert into Hosts (Number, GUID, Code, Name, IsView, Type, IsDelivery, Password, PosPatternsGUID, UserBillGUID) values (1, 'F1000000-0000-4000-8000-000000000022', '1', 'Sami', 1, 0, 1, '"
                + AppContext.encrypt("7").trim() + "', '" + pattern + "', '" + AppContext.currentUserGuid + "')");
    }

    /** Types the amount on the keypad, key by key ("1.5": 1, ., 5). */
    static void keypad(PosSales sales, String amount) {
        // One key per character, each found by its label through button, so "1.5" presses 1, then
        // ".", then 5.
        for (char key : amount.toCharArray()) {
            button(sales, String.valueOf(key)).performClick();
        }
    }

    static Button button(PosBillActivity pos, String text) {
        // Searches the window's touchable views for a Button whose label equals the text exactly;
        // if none matches, an AssertionError fails the test and names the label.
        for (View v : pos.getWindow().getDecorView().getTouchables()) {
            if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
                return (Button) v;
            }
        }
        throw new AssertionError("no button " + text);
    }

    @Test
    public void keypadSaleFromTheHomeSavesTheBillItsItemsAndTheStock() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = openPos(main, posPattern(1));
        addByCode(sales, "100");
        addByCode(sales, "100");
        addByCode(sales, "101");
        save(sales);
        assertEquals("The bill has been saved", DocTestSupport.toast());
        // Number 1, Total 17 = 2 × 5 + 7, StateBill 0, and the customer is the cash customer from
        // posPattern.
        assertEquals("1|17|0|F1000000-0000-4000-8000-000000000002", DocTestSupport.queryRow("select Number, Total, StateBill, CustomerGUID from Pos"));
        assertEquals("100|2|5|10\n101|1|7|7", DocTestSupport.queryRow("select m.Code, i.Qty, i.Price, i.TotalFinal from PosItems i join Materials m on m.GUID = i.MaterialGUID order by m.Code"));
        // Stock moves from 10 to 8 for Tea (two sold) and to 9 for Coffee (one sold); the subquery
        // sorts by code so the joined order is fixed.
        assertEquals("8.0|9.0", DocTestSupport.queryRow("select group_concat(QtyPos, '|') from (select QtyPos from Materials order by Code)"));
    }

    @Test
    public void aGroupOfferKeepsItsQuantityWhenTheGroupGrows() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = posPattern(1);
        // a group offer of this POS pattern: every 2 drinks bring 2 coffees
        sql("insert into OffersForm (Number, GUID, Type, GroupGUID, Qty) values (1, 'F1000000-0000-4000-8000-000000000031', 0, 'F1000000-0000-4000-8000-000000000003', 2)");
        sql("insert into OffersFormItems (Number, GUID, ParentGUID, MaterialGUID, Qty, Unity) values (1, 'F1000000-0000-4000-8000-000000000032', 'F1000000-0000-4000-8000-000000000031', 'F1000000-0000-4000-8000-000000000005', 2, '0')");
        sql("insert into OffersFormSource (Number, GUID, ParentGUID, PatternGUID) values (1, 'F1000000-0000-4000-8000-000000000033', 'F1000000-0000-4000-8000-000000000031', '" + pattern + "')");
        SettingPOS settings = SettingsTest.openItem(SettingsTest.openHub(main), "pos");
        // The POS setting is changed and saved before the screen opens, so the screen starts with
        // it.
        settings.radioOffersTotalMaterials.setChecked(true);
        SettingsTest.saveAndClose(settings);
        PosSales sales = openPos(main, pattern);
        addByCode(sales, "100");
        addByCode(sales, "100");
        assertEquals(2, sales.billItems.itemCount);
        // After two Teas the bill has two lines, and the second (index 1) is the offer's Coffee at
        // quantity 2.
        assertEquals(2.0, sales.billItems.items[1].qty, 0);
        // a third tea keeps the offer at 2 coffees
        addByCode(sales, "100");
        assertEquals(2, sales.billItems.itemCount);
        assertEquals(2.0, sales.billItems.items[1].qty, 0);
    }

    @Test
    public void theItemSearchListShowsTheItemsPriceUnderPrice() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = openPos(main, posPattern(1));
        // Coffee is hidden from POS lists with IsViewPos 0; the row at position 0 is expected to
        // show Tea's price of 5.
        sql("update Materials set IsViewPos = 0 where Code = '101'");
        MaterialSearchDialog search = new MaterialSearchDialog(sales, sales.getPriceField(), sales.getStoreGuid(), "00000000-0000-0000-0000-000000000000", false);
        View row = search.listView.getAdapter().getView(0, null, search.listView);
        // The expected text goes through AppStorage.formatAmount, so it matches the app's own
        // number format.
        assertEquals(AppStorage.formatAmount(5, false), ((TextView) row.findViewById(R.id.item_list_price)).getText().toString());
    }

    @Test
    public void theScanCheckFromTheBillMenuEndsOnceEveryLineIsScanned() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = posPattern(1);
        // Each barcode is 62810 followed by the item code: 62810100 for Tea and 62810101 for
        // Coffee.
        sql("update Materials set Barcode = '62810' || Code");
        PosSales sales = openPos(main, pattern);
        addByCode(sales, "100");
        addByCode(sales, "100");
        addByCode(sales, "101");
        // the keypad's scan icon opens the bill menu; its "Show data" row opens the scanner (request 22)
        sales.findViewById(R.id.buttonScan).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.show_data));
        MaterialsCardsTest.scan(sales, "62810100");
        // The first Tea scan must find the item on the bill.
        assertFalse(DocTestSupport.dialogText().contains(sales.getLang(R.string.msg_material_not_found)));
        MaterialsCardsTest.scan(sales, "62810100");
        MaterialsCardsTest.scan(sales, "62810101");
        // After two Teas and one Coffee, the scans match every line of the bill, so the dialog
        // reports a match.
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains(sales.getLang(R.string.msg_scan_items_match)));
    }

    @Test
    public void anItemDiscountTypedOnTheKeypadLowersTheLinesNet() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = posPattern(1);
        // the pattern shows the items' discount (the POS patterns card's IsShowDiscTable)
        sql("update PosPatterns set IsShowDiscTable = 1");
        PosSales sales = openPos(main, pattern);
        addByCode(sales, "101");
        // 1.5 is typed and the discount field is then tapped, which applies it to the line.
        keypad(sales, "1.5");
        sales.discTableEdit.performClick();
        save(sales);
        assertEquals("The bill has been saved", DocTestSupport.toast());
        // Coffee's 1 × 7 minus the 1.5 discount gives 5.5 for the line; with a single line, the
        // bill's TotalNet is also 5.5.
        assertEquals("7|1.5|5.5|5.5", DocTestSupport.queryRow("select i.Qty * i.Price, i.Disc, i.TotalFinal, p.TotalNet from PosItems i join Pos p on p.GUID = i.ParentGUID"));
    }

    @Test
    public void aSaleBelowTheUsersBanPriceIsRefused() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = posPattern(1);
        // the user's ban price (Users card) is the wholesale price: 6 for Tea, sold at 5
        sql("update Users set BanPrice = 7");
        sql("update Materials set Wholesale = 6 where Code = '100'");
        // The user is logged out and in again after the updates, and the screen is opened from
        // that new session.
        main.logout();
        AppTestSupport.waitFor(() -> AppTestSupport.loginDialog() != null, 10000);
        PosSales sales = openPos(AppTestSupport.loggedIn(main), pattern);
        addByCode(sales, "100");
        save(sales);
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains("The price is not allowed for:\nTea"));
        // The refused save writes no Pos row.
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Pos"));
    }

    @Test
    public void aHeldBillIsReopenedFromTheHeldBillsList() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = openPos(main, posPattern(1));
        addByCode(sales, "101");
        button(sales, "Hold").performClick();
        AppTestSupport.idle(2500);
        // Hold saves the bill with StateBill 1 and Total 7 for the one Coffee.
        assertEquals("1|7", DocTestSupport.queryRow("select StateBill, Total from Pos"));
        button(sales, "Clear").performClick();
        // Clear empties the screen but leaves the held row in Pos.
        assertEquals(0, sales.billItems.itemCount);
        button(sales, "Held bills").performClick();
        AppTestSupport.idle(1000);
        assertEquals(1, sales.listView.getCount());
        sales.listView.performItemClick(sales.listView.getChildAt(0), 0, 0);
        AppTestSupport.idle(1500);
        // Tapping the list's one held bill loads it: currentGuid becomes that row's GUID and its
        // single line is Coffee.
        assertEquals(DocTestSupport.queryRow("select GUID from Pos"), sales.currentGuid);
        assertEquals(1, sales.billItems.itemCount);
        assertEquals("F1000000-0000-4000-8000-000000000005", sales.billItems.items[0].partGuid);
    }

    @Test
    public void touchSaleTakesAnItemFromTheGroupsGrid() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosTouchBase pos = openPos(main, posPattern(0));
        // The groups list shows the fixture's Drinks group first.
        assertEquals("Drinks", pos.groupsAdapter.items[0].name);
        android.widget.ListView grid = pos.findViewById(R.id.mainlist);
        AppTestSupport.waitFor(() -> grid.getChildCount() > 0, 3000);
        // Tapping the grid's first item adds it to the bill; the saved row shows it is Coffee
        // (101).
        grid.getChildAt(0).findViewById(R.id.selectLayout).performClick();
        AppTestSupport.idle(800);
        // the bill's state: closed
        pos.stateSpinner.setIndex(2);
        save(pos);
        assertEquals("The bill has been saved", DocTestSupport.toast());
        // Total 7 for one Coffee, with StateBill 2 as set on the spinner.
        assertEquals("7|2|101|1", DocTestSupport.queryRow("select p.Total, p.StateBill, m.Code, i.Qty from Pos p join PosItems i on i.ParentGUID = p.GUID join Materials m on m.GUID = i.MaterialGUID"));
    }

    @Test
    public void aWaiterTakesATableOrderFromTheTableMap() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = posPattern(0);
        // One table, which the table map lists as its first child.
        sql("insert into Tables (GUID, Code, Name, IsView, Ord) values ('F1000000-0000-4000-8000-000000000021', '1', 'T1', 1, 1)");
        signInHost(main, pattern);
        MapTable map = AppTestSupport.openPart(main, "state_table");
        AppTestSupport.waitFor(() -> map.tablesList.getChildCount() > 0, 5000);
        map.tablesList.getChildAt(0).findViewById(R.id.selectLayout).performClick();
        // Tapping the table starts the next screen from the map, which for a signed-in host must
        // be PosWaiter.
        PosBillActivity waiter = AppTestSupport.startNext(map);
        AppTestSupport.idle(1000);
        assertEquals(PosWaiter.class, waiter.getClass());
        addByCode(waiter, "100");
        save(waiter);
        assertEquals("The bill has been saved", DocTestSupport.toast());
        // The Tea order is saved at 5 against the tapped table, with StateBill 0.
        assertEquals("5|F1000000-0000-4000-8000-000000000021|0", DocTestSupport.queryRow("select Total, TableGUID, StateBill from Pos"));
    }
}
