/*
 * Tests the parent account field on the accounts card: text typed into it is matched against
 * account codes and names, and an icon at its end opens a search list. The field's GUID and text
 * colour show whether a record was found.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ListView;

import acc.db.acclib.AccountsEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/**
 * A lookup field (DbLookupEditText): the parent account on the accounts card.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupFieldTest {

    /**
     * Reads the code, name and GUID of the account with the given Number; it expects that row to
     * exist, and the cursor is closed on every path.
     */
    static String[] account(int number) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery("select Code, Name, GUID from Accounts where Number = " + number);
        try {
            c.moveToFirst();
            return new String[]{c.getStr("Code"), c.getStr("Name"), c.getGuid("GUID")};
        } finally {
            c.close();
        }
    }

    @Test
    public void findsARecordByCodeNameOrSearchListAndRefusesAnUnknownCode() throws Exception {
        CardAccounts card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_accounts");
        String[] first = account(1), second = account(2);
        AccountsEdit parent = card.parentEdit;

        parent.setText(second[0]);
        assertEquals(second[2], parent.getGUID());
        // A name resolves as well as a code; after the idle, the field rewrites its text as code,
        // dash, name.
        parent.setText(first[1]);
        assertEquals(first[2], parent.getGUID());
        AppTestSupport.idle(200);
        assertEquals(first[0] + "-" + first[1], parent.getText().toString());

        // An unknown code leaves the field empty and, once idle, red.
        parent.setText("no such code");
        assertTrue(parent.isEmpty());
        AppTestSupport.idle(200);
        assertEquals(Color.RED, parent.getCurrentTextColor());

        // the drop-down icon at the field's end opens the search list
        float end = parent.getWidth() - parent.getPaddingRight() - parent.getHeight() + 1;
        // The touch x is the width less the right padding and one height, plus one, which lands
        // just inside a square icon as wide as the field is tall. For a 300-wide field with 10
        // padding and 40 height, x is 251.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, end, 1, 0));
        assertTrue(parent.searchDialog.isShowing());
        ListView list = (ListView) parent.searchDialog.findViewById(R.id.listViewSearch);
        int row = -1;
        // row ends as the last list row whose view shows the second account's name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (AppTestSupport.findText(list.getAdapter().getView(i, null, new FrameLayout(card)), second[1]) != null) {
                row = i;
            }
        }
        // Clicking the row's entry view picks that account, closes the list and turns the text
        // black again.
        list.getAdapter().getView(row, null, new FrameLayout(card)).findViewById(R.id.list_item_entry).performClick();
        AppTestSupport.idle(200);
        assertEquals(second[2], parent.getGUID());
        assertFalse(parent.searchDialog.isShowing());
        assertEquals(Color.BLACK, parent.getCurrentTextColor());
    }
}
