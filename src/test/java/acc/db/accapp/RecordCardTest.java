/*
 * Drives the record screen behaviour shared by the Card* screens through the currency card: saving
 * new and edited records, moving between records, searching, deleting when no other table refers
 * to the record, and leaving with unsaved edits. one and count read the Currency table directly,
 * so each test checks what was stored and not only what the screen shows. saveNew is the common
 * setup: it switches the card to a new record, fills in the fields, saves and waits until the row
 * count grows by one. Each test starts with openCard, which logs in and opens the card from home.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;


import arb.mhm.arbsqlserver.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.taldavik.pos.Main;

import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record card every Card* screen stands on (BaseRecordActivity, NameCodeEditor, SearchActivity),
 * driven through the currency card's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCardTest {

    /**
     * Returns the first column of the first row, or null when the query returns no rows; the
     * cursor is closed even if reading throws.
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

    static int count(String where) throws Exception {
        // The where clause is pasted in as written; "1 = 1" counts every currency.
        return Integer.parseInt(one("select count(*) from Currency where " + where));
    }

    /** The home screen's first card: the currencies. */
    static CardCurrency openCard() {
        CardCurrency card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_currencies");
        assertNotNull(card);
        return card;
    }

    static void click(CardCurrency card, int id) {
        card.findViewById(id).performClick();
    }

    /** Types a new currency and presses save; waits until the card shows the saved record. */
    static void saveNew(CardCurrency card, String code, String name) throws Exception {
        // The count taken before the save is what the wait below compares against.
        int before = count("1 = 1");
        click(card, R.id.imgSearchRecord);
        // currentIndex -1 marks the card as editing a new, unsaved record.
        AppTestSupport.waitFor(() -> card.currentIndex == -1, 3000);
        card.codeField.setText(code);
        card.nameField.setText(name);
        card.nameEdit.setText("Cent");
        card.valueEdit.setText("2");
        click(card, R.id.imgSave);
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                // A query that throws while the save is still running counts as not saved yet, so
                // the wait keeps polling.
                return count("1 = 1") == before + 1;
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Gives the card time to load the saved record before callers read its fields.
        AppTestSupport.idle(300);
    }

    static String dialogText() {
        Dialog d = AppTestSupport.showingDialog();
        // Returns an empty string when no dialog is showing, so callers can use contains without a
        // null check.
        return d == null ? "" : AppTestSupport.texts(d.getWindow().getDecorView());
    }

    @Test
    public void newRecordSavesAndEditSavesOverIt() throws Exception {
        CardCurrency card = openCard();
        saveNew(card, "EUR", "Euro");
        // CurrencyVal is read back as 2.0 for the 2 typed, so the value is stored as a real
        // number.
        assertEquals("Euro|Cent|2.0", one("select Name || '|' || PartName || '|' || CurrencyVal from Currency where Code = 'EUR'"));
        String guid = one("select GUID from Currency where Code = 'EUR'");
        // The stored GUID and the card's GUID can differ in letter case, so they are compared
        // ignoring case.
        assertTrue(guid.equalsIgnoreCase(card.currentGuid));

        card.nameField.setText("Euro zone");
        click(card, R.id.imgSave);
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return "Euro zone".equals(one("select Name from Currency where Code = 'EUR'"));
            } catch (Exception e) {
                return false;
            }
        }, 5000));
        // Two rows, the currency present before the test and EUR, so the edit overwrote EUR and
        // did not add a row.
        assertEquals(2, count("1 = 1"));
    }

    /** The record arrows show in landscape (option isShowArrowsMoveRecords, on by default). */
    @Test
    @Config(qualifiers = "land")
    public void navigationButtonsWalkTheRecordsInNumberOrder() throws Exception {
        CardCurrency card = openCard();
        saveNew(card, "EUR", "Euro");
        saveNew(card, "GBP", "Pound");
        // Each pair is a button and the record index expected after pressing it; steps run in
        // order, each starting where the previous one left off.
        int[][] steps = {{R.id.imgState, 1}, {R.id.imgLastRecord, 2}, {R.id.imgNextRecord, 3}, {R.id.imgPrevRecord, 2}};
        for (int[] step : steps) {
            assertTrue(card.findViewById(step[0]).isShown());
            click(card, step[0]);
            assertTrue(AppTestSupport.waitFor(() -> card.currentIndex == step[1], 3000));
        }
        assertEquals("EUR", card.codeField.getStr());
        assertEquals("Euro", card.nameField.getStr());
    }

    @Test
    public void searchListShowsTheRecordsAndOpensThePickedOne() throws Exception {
        CardCurrency card = openCard();
        saveNew(card, "EUR", "Euro");
        click(card, R.id.imgAddRecord);
        // This button opens the search dialog, not a new record.
        assertTrue(AppTestSupport.waitFor(() -> card.searchDialog != null && card.searchDialog.isShowing(), 3000));
        ListView list = card.listView;
        // The list shows the currency present before the test plus EUR.
        assertEquals(2, list.getAdapter().getCount());
        ((ArbDBEditText) card.searchDialog.findViewById(R.id.editTextSearch)).setText("Eur");
        AppTestSupport.idle(300);
        // Typing "Eur" filters the list to one row once the 300 ms idle has let the filter run.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertTrue(AppTestSupport.waitFor(() -> "EUR".equals(card.codeField.getStr()), 3000));
        // Picking a row loads that record into the card and closes the dialog.
        assertFalse(card.searchDialog.isShowing());
    }

    @Test
    public void deleteRemovesTheRecordUnlessAnotherTableUsesIt() throws Exception {
        CardCurrency card = openCard();
        saveNew(card, "EUR", "Euro");
        String guid = card.currentGuid;
        // A voucher row refers to the new currency by GUID, which blocks its deletion.
        AppContext.getDatabase().execSQL("insert into Bonds (Number, GUID, CurrencyGUID) values (7, '"
                + java.util.UUID.randomUUID() + "', '" + guid + "')");

        // The delete button; it asks for confirmation first.
        click(card, R.id.imgPreviousYrecord);
        AlertDialog confirm = (AlertDialog) AppTestSupport.showingDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second dialog, different from the confirmation, reports the table that uses the
        // record, and the record stays.
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null
                && AppTestSupport.showingDialog() != confirm, 3000));
        assertTrue(dialogText(), dialogText().contains("Bonds"));
        assertEquals(1, count("Code = 'EUR'"));
        ((AlertDialog) AppTestSupport.showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // With the referencing row gone, the same delete goes through.
        AppContext.getDatabase().execSQL("delete from Bonds");
        click(card, R.id.imgPreviousYrecord);
        ((AlertDialog) AppTestSupport.showingDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return count("Code = 'EUR'") == 0;
            } catch (Exception e) {
                return false;
            }
        }, 3000));
        AppTestSupport.idle(300);
        // After the delete the card falls back to a new, empty record.
        assertEquals(-1, card.currentIndex);
    }

    @Test
    public void leavingWithUnsavedChangesAsksFirst() throws Exception {
        CardCurrency card = openCard();
        card.onBackPressed();
        // An unchanged card closes at once without asking.
        assertTrue(card.isFinishing());

        CardCurrency edited = AppTestSupport.openPart((Main) AppContext.mainActivity, "card_currencies");
        edited.nameField.setText("Changed");
        edited.onBackPressed();
        assertFalse(edited.isFinishing());
        AlertDialog ask = (AlertDialog) AppTestSupport.showingDialog();
        assertNotNull(ask);
        // The neutral answer keeps the screen open with the edit still in place.
        ask.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppTestSupport.idle(200);
        assertFalse(edited.isFinishing());
        edited.onBackPressed();
        ((AlertDialog) AppTestSupport.showingDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle(200);
        assertTrue(edited.isFinishing());
        assertEquals(0, count("Name = 'Changed'"));
    }
}
