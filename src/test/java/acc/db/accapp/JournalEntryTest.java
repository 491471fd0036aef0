/*
 * Drives the journal entry screen through Robolectric: lines are typed into its line editor, the
 * entry is saved with its save button, and the stored EntryBonds header and EntryBondsItems rows
 * are read back with SQL. Each test starts from DocTestSupport.home() and opens the screen as a
 * home part. After each action it waits with AppTestSupport.idle so the screen's queued work runs
 * before the next step. The third test first changes an accounts setting, because the home balance
 * it checks follows that setting.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.PopupMenu;
import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Journal entries from the home part "entry_bonds": lines in debit and credit, balance check. */
@RunWith(RobolectricTestRunner.class)
public class JournalEntryTest {

    /**
     * GUID of the currency row that the first test inserts; the same value is then chosen on the
     * second-currency spinner, so the two must match.
     */
    static final String USD = "C0000000-0000-4000-8000-0000000000AA";

    /** Types one line into the line editor (account code + Enter, debit or credit) and adds it. */
    static void addLine(BaseDocumentActivity screen, String account, String debit, String credit) {
        // The trailing newline acts as Enter, which makes the field look the account up by its
        // code.
        screen.costCenterEdit.setText(account + "\n");
        // typing one side clears the other
        if (!debit.isEmpty()) {
            screen.amountText.setText(debit);
        }
        if (!credit.isEmpty()) {
            screen.priceText.setText(credit);
        }
        // The line is added through the visible button, found by its caption, so the button's own
        // checks apply, such as dropping a line with no amount.
        AppTestSupport.findText(screen.getWindow().getDecorView(), "Add line").performClick();
        AppTestSupport.idle(100);
    }

    @Test
    public void entryWithDebitAndCreditLinesIsSaved() throws Exception {
        Main main = DocTestSupport.home();
        // CurrencyVal 1500 is the rate the dollar line takes: 100 dollars times 1500 gives the
        // 150000 stored as its debit.
        AppContext.getDatabase().execSQL("insert into Currency (GUID, Number, Code, Name, LatinName, PartPrecision, CurrencyVal, IsDef, IsView)"
                + " values ('" + USD + "', 2, 'USD', 'Dollar', 'Dollar', 100, 1500, 0, 1)");
        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        // 100 dollars into the cash box, for the main cost centre
        entry.secondCurrencySpinner.selectByGuid(USD);
        AppTestSupport.idle(100);
        entry.costEdit.setText("1\n");
        entry.descriptionText.setText("sale in dollars");
        addLine(entry, "121", "100", "");
        // Choosing another currency before the second line keeps the credit line at CurrencyVal 1,
        // as its stored row shows.
        entry.secondCurrencySpinner.selectByGuid("00000000-0000-0000-0000-000000000000");
        AppTestSupport.idle(100);
        addLine(entry, "41", "", "150000");
        // Both totals read 150000: the converted debit of 100 × 1500 on one side and the credit of
        // 150000 on the other, so the entry balances and can be saved.
        assertEquals("150000", entry.actualTotal.getText().toString());
        assertEquals("150000", entry.expectedTotal.getText().toString());
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);

        assertEquals("1", DocTestSupport.queryRow("select Number from EntryBonds"));
        // Each line stores the other line's account as its contra account; only the first line
        // carries the cost centre and the note typed before it.
        assertEquals("1|B0000000-0000-4000-8000-000000000007|150000|0|1500|C0000000-0000-4000-8000-000000000003|sale in dollars|B0000000-0000-4000-8000-000000000022\n"
                + "2|B0000000-0000-4000-8000-000000000022|0|150000|1|00000000-0000-0000-0000-000000000000||B0000000-0000-4000-8000-000000000007",
                DocTestSupport.queryRow("select Number, AccountGUID, Debit, Credit, CurrencyVal, CostGUID, Notes, ContraAccGUID"
                        + " from EntryBondsItems order by Number"));

        // shown again from the list, with both lines
        entry.findViewById(R.id.imgSearchRecord).performClick();
        // The record search button followed by the state button reloads the saved entry, and both
        // of its lines must come back into the adapter.
        entry.findViewById(R.id.imgState).performClick();
        AppTestSupport.idle(500);
        assertEquals(2, entry.itemsAdapter.getActiveCount());
    }

    @Test
    public void unbalancedEntryIsRefused() throws Exception {
        Main main = DocTestSupport.home();
        // the opening entry part: the same journal entry screen
        EntryBonds entry = AppTestSupport.openPart(main, "entry_open_bond");
        addLine(entry, "121", "100", "");
        addLine(entry, "41", "", "60");
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(500);
        // A debit of 100 against a credit of 60 does not balance, so saving shows the balance
        // message and writes no header row.
        assertEquals(AppContext.translate(R.string.msg_quantityBalance), DocTestSupport.toast());
        assertEquals("0", DocTestSupport.queryRow("select count(*) from EntryBonds"));

        // a line with no amount is not added
        addLine(entry, "122", "", "");
        // The count stays at the two lines typed before the refused save.
        assertEquals(2, entry.itemsAdapter.getActiveCount());
    }

    @Test
    public void postedEntryShowsInTheHomeBalances() throws Exception {
        Main main = DocTestSupport.home();
        // the cash box is the home strip's first balance (settings hub, accounts)
        SettingAccounts accounts = SettingsTest.openItem(SettingsTest.openHub(main), "accounts");
        // Account 121 becomes the first balance on the home strip, which is the one checked at the
        // end.
        accounts.accBox1.setText("121\n");
        SettingsTest.saveAndClose(accounts);

        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        addLine(entry, "121", "100", "");
        addLine(entry, "41", "", "100");
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);

        // a saved entry offers Post in its menu, a posted one no more
        PopupMenu menu = ScreenMenuTest.open(entry, R.id.imageBack);
        // Each row is followed by a bar; after saving, Post is the second row, so it is index 1
        // below.
        assertEquals("Print|Post|Help|Close|", ScreenMenuTest.rows(menu));
        ScreenMenuTest.pick(menu, 1);
        // Posting finishes later, so the test polls isPosted for up to five seconds before it
        // reads IsPosted.
        assertTrue(AppTestSupport.waitFor(() -> entry.isPosted, 5000));
        assertEquals("1", DocTestSupport.queryRow("select IsPosted from EntryBonds"));
        assertEquals("Print|Help|Close|", ScreenMenuTest.rows(ScreenMenuTest.open(entry, R.id.imageBack)));

        main.showHome();
        TextView cash = main.findViewById(R.id.jornal_text_cust_balance);
        // The posted debit of 100 on account 121 shows as the cash balance, in the format
        // AppStorage uses for amounts.
        assertTrue(AppTestSupport.waitFor(() -> cash.getText().toString().endsWith(": " + AppStorage.formatAmount(100, false)), 5000));
        assertEquals(android.view.View.VISIBLE, cash.getVisibility());
    }
}
