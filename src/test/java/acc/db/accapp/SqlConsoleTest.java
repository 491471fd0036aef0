/*
 * Drives the SQL console through three runs of the same execute button, each replacing the input
 * text. The runs are a GO-separated script of two inserts, a statement on a missing table, and one
 * statement split over two lines. Results are checked by counting Notes rows and by reading the
 * console's message view.
 */
package acc.db.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SQL console (ArbDbProcessorActivity), opened by a long press on the home's title.
 */
@RunWith(RobolectricTestRunner.class)
public class SqlConsoleTest {

    @Test
    public void theSqlConsoleRunsAScriptAndShowsItsError() {
        Main main = AppTestSupport.startLoggedIn();
        // A long press on the home title starts the console; the idle lets the launch settle
        // before startNext takes the started activity.
        main.findViewById(R.id.lblTitle).performLongClick();
        AppTestSupport.idle(100);
        ArbDbProcessorActivity console = AppTestSupport.startNext(main);

        console.sqlInput.setText("insert into Notes (GUID, Number, Code, Name) values ('91111111-2222-3333-4444-555555555555', 91, '91', 'first')\n"
                + "GO\n"
                + "insert into Notes (GUID, Number, Code, Name) values ('92111111-2222-3333-4444-555555555555', 92, '92', 'second')\n");
        console.findViewById(R.id.btnEx_5).performClick();
        // Both rows exist, so GO split the text into two statements and each one ran.
        assertEquals(2, AppContext.getDatabase().getCount("Notes", "Code in ('91', '92')"));
        assertEquals(console.getLang(R.string.sql_done), console.messageView.getText().toString());

        console.sqlInput.setText("update NoSuchTable set Name = 'x'\n");
        console.findViewById(R.id.btnEx_5).performClick();
        // The message is passed as the assertion text so a failure shows the actual error.
        assertTrue(console.messageView.getText().toString(), console.messageView.getText().toString().contains("NoSuchTable"));

        // a last statement over two lines without GO runs whole
        console.sqlInput.setText("insert into Notes (GUID, Number, Code, Name)\n"
                + "values ('93111111-2222-3333-4444-555555555555', 93, '93', 'third')");
        console.findViewById(R.id.btnEx_5).performClick();
        assertEquals(1, AppContext.getDatabase().getCount("Notes", "Code = '93'"));
    }
}
