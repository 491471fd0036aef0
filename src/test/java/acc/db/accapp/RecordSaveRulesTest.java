/*
 * Drives the currency record card through its save button and checks the save rules against the
 * Currency table. A missing or zero required field only raises a toast, a code or name another row
 * already has raises a dialog, and an insert that SQLite refuses shows an error dialog while
 * nothing is written. The helpers all act on the one card: typeNew starts a new record and fills
 * it, save clears old toasts, presses save and waits, and currencies counts rows so each step can
 * prove what was written.
 */
package acc.db.accapp;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/**
 * The save engine's rules for a record card (BaseRecordActivity.clickSave -> validateBeforeSave ->
 * BackgroundActionThread: checkBeforeSave, saveWithCheck in a transaction, rollback on failure).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordSaveRulesTest {

    /**
     * Returns an empty string when no dialog is showing, so the contains checks and assertion
     * messages never dereference a null dialog.
     */
    static String dialogText() {
        Dialog d = AppTestSupport.showingDialog();
        return d == null ? "" : AppTestSupport.texts(d.getWindow().getDecorView());
    }

    static void typeNew(CardCurrency card, String code, String name, String precision, String value) {
        // The search-record button puts the card on a new record, and the idle wait gives that
        // switch time to run before the fields are written.
        card.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(200);
        card.codeField.setText(code);
        card.nameField.setText(name);
        // The second name field is always "Cent", so only code, name, precision and value vary
        // between cases.
        card.nameEdit.setText("Cent");
        card.precisionEdit.setText(precision);
        card.valueEdit.setText(value);
    }

    static void save(CardCurrency card) {
        // Resetting the toast shadow first makes getTextOfLatestToast report only a toast raised
        // by this save, not one left over from an earlier case.
        ShadowToast.reset();
        card.findViewById(R.id.imgSave).performClick();
        // The save work runs off the main thread, so the test idles long enough for its toast or
        // dialog to appear.
        AppTestSupport.idle(800);
    }

    static int currencies() throws Exception {
        // The card opens with one currency already stored, so a count of 1 after a refused save
        // means nothing was inserted.
        return Integer.parseInt(RecordCardTest.one("select count(*) from Currency"));
    }

    @Test
    public void requiredFieldsAreAskedForBeforeAnythingIsSaved() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        // Each row holds code, name, precision and value, then the expected toast, and each row
        // empties or zeroes one field. For example, the third row sets precision to "0" and
        // expects the precision error.
        String[][] cases = {
                {"", "Euro", "100", "2", "Enter the code."},
                {"EUR", "", "100", "2", "Enter the name."},
                {"EUR", "Euro", "0", "2", card.getString(R.string.errorCurrencyPrecisionMustBeEntered)},
                {"EUR", "Euro", "100", "0", card.getString(R.string.errorCurrencyValMustNotBeZero)},
        };
        for (String[] c : cases) {
            typeNew(card, c[0], c[1], c[2], c[3]);
            save(card);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
            assertEquals(1, currencies());
        }
    }

    @Test
    public void aCodeOrNameAnotherRecordUsesIsRefused() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        // Reusing the stored row's code with a new name, then its name with a new code, hits each
        // uniqueness check on its own.
        String code = RecordCardTest.one("select Code from Currency");
        String name = RecordCardTest.one("select Name from Currency");

        typeNew(card, code, "Euro", "100", "2");
        save(card);
        assertTrue(dialogText(), dialogText().contains("This code is already used by another record."));
        // The first dialog is dismissed so that showingDialog afterwards returns the dialog of the
        // second save.
        AppTestSupport.showingDialog().dismiss();

        typeNew(card, "EUR", name, "100", "2");
        save(card);
        assertTrue(dialogText(), dialogText().contains("This name is already used by another record."));
        assertEquals(1, currencies());
    }

    @Test
    public void aFailedSaveIsRolledBackAndTheCardStaysOnTheNewRecord() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        // A BEFORE INSERT trigger with RAISE(ABORT, ...) makes SQLite fail every insert into
        // Currency with that message, so the save's transaction fails and the message must reach
        // the error dialog.
        AppContext.getDatabase().execSQL("create trigger refuse before insert on Currency"
                + " begin select raise(abort, 'disk refused the row'); end");
        typeNew(card, "EUR", "Euro", "100", "2");
        save(card);
        assertTrue(dialogText(), dialogText().contains("The record was not saved"));
        assertTrue(dialogText(), dialogText().contains("disk refused the row"));
        assertEquals(1, currencies());
        assertEquals("00000000-0000-0000-0000-000000000000", card.currentGuid);

        AppTestSupport.showingDialog().dismiss();
        AppContext.getDatabase().execSQL("drop trigger refuse");
        // With the trigger dropped, the same typed entry is saved without retyping. The count of
        // two shows the card stayed on the unsaved record after the rollback.
        save(card);
        assertEquals(2, currencies());
        assertEquals("Euro", RecordCardTest.one("select Name from Currency where Code = 'EUR'"));
    }
}
