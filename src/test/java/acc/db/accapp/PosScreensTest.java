/*
 * Checks the POS side screens under Robolectric. Each test starts a logged-in Main, seeds rows
 * through SQL or the PosSaleTest helpers, opens one screen, then reads its views or the database.
 * Screens with a home route are opened by their part key through AppTestSupport.openPart, and the
 * rest through start, which builds the activity straight from an Intent. Views filled after
 * opening are read only after an idle pause or a waitFor poll, so the order seed, open, wait,
 * assert matters.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * The POS side screens: price checker, customer display (home), ticket list, queue (home), kitchen
 * order list, POS vouchers (home), a driver's delivery list. PosSearch, TicketSystem, PosOrder and MapDelivery have no route in the program
 * and are started directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PosScreensTest {

    /**
     * Builds the screen with an explicit Intent whose context is main, and setup() runs it through
     * create, start, resume and visible; the idle pause then lets its loading finish before the
     * caller reads views.
     */
    static <T extends Activity> T start(Main main, Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, new Intent(main, screen)).setup().get();
        AppTestSupport.idle(1500);
        return activity;
    }

    @Test
    public void priceCheckerShowsTheScannedItemAndItsPrice() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // The price checker does not need the returned pattern, so the result is dropped.
        PosSaleTest.posPattern(1);
        // Gives item 101 the barcode and price the search must find: typing 555 must bring up the
        // name Coffee and a price text starting with 7.5.
        PosSaleTest.sql("update Materials set Barcode = '555', Consumer = 7.5 where Code = '101'");
        PosSearch search = start(main, PosSearch.class);
        search.searchEdit.setText("555");
        // Only the key-down of Enter is sent, and the idle pause that follows lets the result
        // views fill before they are read.
        search.searchEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        AppTestSupport.idle(800);
        assertEquals("Coffee", search.nameView.getText().toString());
        // the price, then the currency's code
        assertEquals("7.5", search.priceView.getText().toString().split(" ")[0]);
    }

    @Test
    public void customerDisplayAndTicketListShowTheirRows() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSaleTest.posPattern(1);
        // The customer display is opened through its home part key, and Tea must be on it before
        // any ticket rows are added.
        PosDisplay display = AppTestSupport.openPart(main, "customer_screen");
        AppTestSupport.idle(1000);
        assertNotNull(AppTestSupport.findText(display.getWindow().getDecorView(), "Tea"));
        // A visible ticket (IsView 1) whose name the ticket list must show.
        PosSaleTest.sql("insert into Tickets (GUID, Code, Name, IsView) values ('F2000000-0000-4000-8000-000000000001', '1', 'Gold ticket', 1)");
        TicketSystem tickets = start(main, TicketSystem.class);
        // The result of waitFor is not checked here; if no row comes within 3000 ms, the findText
        // assert below fails instead.
        AppTestSupport.waitFor(() -> tickets.ticketListView.getChildCount() > 0, 3000);
        assertNotNull(AppTestSupport.findText(tickets.ticketListView, "Gold ticket"));
    }

    @Test
    public void aFinishedSaleWaitsInTheQueueAndAnOpenOneInTheKitchenList() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // A first bill with item 100 is saved, then marked finished below so the queue lists it.
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.save(sales);
        // Sets StateBill 2 on every Pos row. Only the first bill exists at this point, so the
        // second bill saved later keeps the state it is saved with.
        PosSaleTest.sql("update Pos set StateBill = 2");
        RoleSystem queue = AppTestSupport.openPart(main, "role_system");
        AppTestSupport.idle(1500);
        // The finished bill shows in the queue under its customer's name.
        assertNotNull(AppTestSupport.findText(queue.getWindow().getDecorView(), "Cash customer"));

        // Starts a second bill in the same sales screen, so item 101 goes into a new Pos row and
        // not into the finished one.
        sales.resetForm();
        PosSaleTest.addByCode(sales, "101");
        PosSaleTest.save(sales);
        PosOrder kitchen = start(main, PosOrder.class);
        AppTestSupport.waitFor(() -> kitchen.orderList.getChildCount() > 0, 3000);
        // Exactly one order is listed, the open Coffee bill; the finished Tea bill from above is
        // left out.
        assertEquals(1, kitchen.orderList.getCount());
        assertNotNull(AppTestSupport.findText(kitchen.orderList, "Coffee"));
        assertNull(AppTestSupport.findText(kitchen.orderList, "Tea"));
    }

    @Test
    public void posVoucherFromItsPatternsHomeButtonIsSaved() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // A voucher pattern with a fixed GUID, the same key the home button is clicked with below.
        PosSaleTest.sql("insert into PosBondsPatterns (Number, GUID, Code, Name, Type, IsView) values (1, 'F2000000-0000-4000-8000-000000000003', '1', 'Cash in', 0, 1)");
        // Picks leaf accounts (Type 1, and no row names them as parent), ordered by Code. This
        // query takes the first one and the next takes the fourth (offset 3), so the two sides of
        // the voucher differ.
        String account = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1", "V", "");
        String contraAccount = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1 offset 3", "V", "");
        // The pattern's button is clicked through clickPart with a TextPair whose first value is
        // the pattern GUID, and startNext then picks up the BondsPos it starts.
        main.showHome();
        TextPair pair = new TextPair();
        pair.first = "F2000000-0000-4000-8000-000000000003";
        main.clickPart(pair);
        BondsPos bond = AppTestSupport.startNext(main);
        AppTestSupport.idle(1000);
        bond.accountEdit.setGUID(account);
        bond.contraAccountEdit.setGUID(contraAccount);
        bond.amountEdit.setText("25");
        bond.findViewById(R.id.bondsPosSave).performClick();
        AppTestSupport.idle(2000);
        // An amount of 25 is stored as Debit 25 and Credit 0, tied to the pattern that opened the
        // screen.
        assertEquals("25|0|F2000000-0000-4000-8000-000000000003", DocTestSupport.queryRow("select Debit, Credit, BondsPatternsGUID from PosBonds"));
    }

    @Test
    public void aDeliveryOrderShowsInTheDriversList() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // With this pattern openPos gives a PosTouchBase, whose type spinner and waiter field the
        // delivery bill needs.
        String pattern = PosSaleTest.posPattern(0);
        PosTouchBase pos = PosSaleTest.openPos(main, pattern);
        PosSaleTest.addHost(pattern);
        // Type index 3 is saved as TypeBill 3, the delivery bill checked below, and the waiter
        // field carries the driver (HOST).
        pos.typeSpinner.setSelection(3);
        pos.waiterEdit.setGUID(PosSaleTest.HOST);
        AppTestSupport.idle(500);
        PosSaleTest.addByCode(pos, "100");
        PosSaleTest.save(pos);
        // Item 100 gives a total of 5, and the bill keeps its type 3 and its driver.
        assertEquals("5|3|" + PosSaleTest.HOST, DocTestSupport.queryRow("select Total, TypeBill, HostGUID from Pos"));
        // The driver signs in so that the delivery list is loaded for that host.
        PosSaleTest.signInHost(main, pattern);
        MapDelivery delivery = start(main, MapDelivery.class);
        // The list may stay empty for a while after start, so it is polled for up to 8000 ms.
        assertTrue(AppTestSupport.waitFor(() -> delivery.billList.getCount() > 0, 8000));
        // the order's customer, then on its own line its driver
        assertEquals("Cash customer\nSami", delivery.billLoader.items[0].displayText);
    }

    @Test
    public void posAdminListsTheUsersFinishedSales() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.save(sales);
        // Marks the bill finished, which the admin list needs in order to count the sale.
        PosSaleTest.sql("update Pos set StateBill = 2");
        PosAdmin admin = start(main, PosAdmin.class);
        android.widget.ListView list = admin.findViewById(R.id.listPosAdmin);
        assertTrue(AppTestSupport.waitFor(() -> list.getCount() > 0, 3000));
        // Reads the adapter's rows directly as BillTotals: guid is the user, and subtotal is the 5
        // from item 100.
        BillTotals row = ((BillTotals[]) ((MultiListAdapter) list.getAdapter()).items)[0];
        // the signed-in user's cash sales; users without finished sales are left out (all zero)
        assertEquals(AppContext.currentUserGuid + "|5.0", row.guid + "|" + row.subtotal);
    }

    @Test
    public void aNumberCalledFromTheQueueShowsOnTheDisplayBoard() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.save(sales);
        PosSaleTest.sql("update Pos set StateBill = 2");
        // NumberDay is read before the number is called, to compare with the board's first row.
        String number = DocTestSupport.queryRow("select NumberDay from Pos");
        RoleSystem queue = AppTestSupport.openPart(main, "role_system");
        AppTestSupport.idle(1500);
        // Activating the queue's first row opens a dialog, and its role_row_btn_filter button
        // calls the number.
        queue.listLoader.onRowActivated(queue.listLoader.items[0]);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.role_row_btn_filter).performClick();
        AppTestSupport.idle(1500);
        // The display board is opened only after the call, and its first row's text must end with
        // the bill's NumberDay.
        RoleSystemScreen board = AppTestSupport.openPart(main, "role_system_screen");
        AppTestSupport.idle(2500);
        assertTrue(((android.widget.TextView) board.rowViews[0].context).getText().toString().endsWith(number));
    }

    @Test
    public void theBillMenusItemSearchAddsTheChosenItemToTheBill() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        // Menu row 6 is the item search; startNext picks up the PosMenu it starts from the sales
        // screen.
        BillActionMenu menu = new BillActionMenu();
        menu.showFor(sales, sales.getWindow().getDecorView());
        menu.clickMenu(6);
        PosMenu search = AppTestSupport.startNext(sales);
        // the groups come first (one screen), then the chosen group's items
        android.widget.ListView groups = search.findViewById(R.id.pos_groups_list);
        AppTestSupport.waitFor(() -> groups.getChildCount() > 0, 3000);
        // The first group opens its items, and the first item's select area then opens the item's
        // dialog.
        groups.getChildAt(0).findViewById(R.id.selectLayout).performClick();
        android.widget.ListView grid = search.findViewById(R.id.mainlist);
        AppTestSupport.waitFor(() -> grid.getChildCount() > 0, 3000);
        grid.getChildAt(0).findViewById(R.id.selectLayout).performClick();
        AppTestSupport.idle(800);
        // the item's dialog: Add puts it on the bill the menu was opened from
        search.loadingTask.findViewById(R.id.btnPosItemAdd).performClick();
        AppTestSupport.idle(800);
        // back hides the pay panel, and back again leaves the menu (full screen is off)
        search.onBackPressed();
        search.onBackPressed();
        assertTrue(search.isFinishing());
        PosSaleTest.save(sales);
        // A single item row: code 101 at 7 is the bill's whole total after the save.
        assertEquals("7|101", DocTestSupport.queryRow("select p.Total, m.Code from Pos p join PosItems i on i.ParentGUID = p.GUID join Materials m on m.GUID = i.MaterialGUID"));
    }
}
