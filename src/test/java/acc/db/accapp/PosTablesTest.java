/*
 * Checks the hall table map against rows written straight into the database and against a bill
 * saved from the touch POS. The first test seeds a showroom, two tables and an open bill, then
 * checks each table's name, price text and colour, and which Intent extras a click sends. The
 * second test saves a bill on a chosen table and finds its total on the map.
 */
package acc.db.accapp;

import android.content.Intent;
import android.widget.ListView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The hall tables: the table map from the home ('state_table') and the bill each table opens. */
@RunWith(RobolectricTestRunner.class)
public class PosTablesTest {

    /**
     * Runs a statement on the app's database, and any failure is thrown to the test.
     */
    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    @Test
    public void tableMapShowsEachTablesStateAndTotalAndOpensItsBill() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        sql("insert into Showrooms (GUID, Code, Name, IsView) values ('C1000000-0000-4000-8000-000000000001', '1', 'Garden', 1)");
        sql("insert into Tables (GUID, Code, Name, IsView, Ord, ShowroomGUID) values ('C1000000-0000-4000-8000-000000000011', '1', 'T1', 1, 1, 'C1000000-0000-4000-8000-000000000001')");
        sql("insert into Tables (GUID, Code, Name, IsView, Ord, ShowroomGUID) values ('C1000000-0000-4000-8000-000000000012', '2', 'T2', 1, 2, 'C1000000-0000-4000-8000-000000000001')");
        // An open bill (StateBill 0) of 42.5 on T2 only, so T1 stays free; its pattern GUID is
        // checked in the Intent later.
        sql("insert into Pos (GUID, Number, TableGUID, PosPatternsGUID, StateBill, TotalNet, IsRecycleBin, DateTime) values ('C1000000-0000-4000-8000-000000000021', 1, 'C1000000-0000-4000-8000-000000000012', 'C1000000-0000-4000-8000-000000000031', 0, 42.5, 0, '2024-01-01 12:00:00')");

        MapTable map = AppTestSupport.openPart(main, "state_table");
        AppTestSupport.waitFor(() -> map.tablesList.getChildCount() > 0, 5000);
        ListView tables = map.tablesList;
        // Items follow the tables' Ord, so T1 comes first and T2 second.
        AccountRow free = map.tableAdapter.items[0];
        AccountRow busy = map.tableAdapter.items[1];
        assertEquals("T1|T2", free.name + "|" + busy.name);
        // The free table shows no price and the busy one shows its TotalNet, and the two get
        // different colours.
        assertEquals("|42.5", free.priceText + "|" + busy.priceText);
        assertNotEquals(free.color, busy.color);
        assertNotNull(AppTestSupport.findText(map.getWindow().getDecorView(), "42.5"));

        // The first list row holds both tables: selectLayout1 is T2, whose open bill is sent to
        // PosTouchBase with its GUID and pattern.
        tables.getChildAt(0).findViewById(R.id.selectLayout1).performClick();
        // getNextStartedActivity returns the Intent that was started, so its extras can be read
        // without running the bill screen.
        Intent opened = shadowOf(map).getNextStartedActivity();
        assertEquals(PosTouchBase.class.getName(), opened.getComponent().getClassName());
        assertEquals("C1000000-0000-4000-8000-000000000021", opened.getStringExtra("GUID"));
        assertEquals("C1000000-0000-4000-8000-000000000031", opened.getStringExtra("PatternsGUID"));

        // T1 has no open bill, so its click sends only its TableGUID and no bill GUID.
        tables.getChildAt(0).findViewById(R.id.selectLayout).performClick();
        opened = shadowOf(map).getNextStartedActivity();
        assertEquals("C1000000-0000-4000-8000-000000000011", opened.getStringExtra("TableGUID"));
        assertNull(opened.getStringExtra("GUID"));
    }

    @Test
    public void aTouchBillIsSavedOnTheTableChosenForItAndShowsOnTheTableMap() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = PosSaleTest.posPattern(0);
        sql("insert into Tables (GUID, Code, Name, IsView, Ord) values ('C1000000-0000-4000-8000-000000000011', '1', 'T1', 1, 1)");
        PosTouchBase pos = PosSaleTest.openPos(main, pattern);
        // The trailing newline ends the entry, so the table is looked up by its name T1.
        pos.tableEdit.setText("T1\n");
        // a bill of another type than index 0 keeps its table too
        pos.typeSpinner.setIndex(1);
        PosSaleTest.addByCode(pos, "101");
        // its print button saves it (SaveTransactionThread) and prints it
        pos.findViewById(R.id.bill_count_button).performClick();
        // Polls for up to 10000 ms until one Pos row exists; PrintersTest.row gives "" while the
        // query fails.
        AppTestSupport.waitFor(() -> PrintersTest.row("select count(*) from Pos").equals("1"), 10000);
        // Item 101 gives a total of 7, stored with T1's GUID.
        assertEquals("7|C1000000-0000-4000-8000-000000000011", DocTestSupport.queryRow("select Total, TableGUID from Pos"));

        MapTable map = AppTestSupport.openPart(main, "state_table");
        AppTestSupport.waitFor(() -> map.tablesList.getChildCount() > 0, 5000);
        // The map now shows T1 with the saved bill's total of 7.
        assertEquals("T1|7", map.tableAdapter.items[0].name + "|" + map.tableAdapter.items[0].priceText);
    }
}
