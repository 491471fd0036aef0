/*
 * Drives the accounts card through its toolbar buttons to add, rename and delete a sub-account. It
 * also checks that an account used by journal lines is neither deleted nor accepted as a parent,
 * and that the reconciliation screen computes the balance up to a chosen date. addSubAccount and
 * delete are the shared steps, and each result is read back from the Accounts table by SQL.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The accounts card from the home: a sub-account added, edited and deleted; used accounts kept. */
@RunWith(RobolectricTestRunner.class)
public class CardAccountsTest {

    /**
     * GUID expected as the ParentGUID of an account created under parent code "121".
     */
    static final String CASH = "B0000000-0000-4000-8000-000000000007";

    /** New record, the parent typed as the user types it (code + Enter), a name, save. */
    static CardAccounts addSubAccount(Main main, String parentCode, String name) {
        CardAccounts card = AppTestSupport.openPart(main, "card_accounts");
        card.findViewById(R.id.imgSearchRecord).performClick();
        // The trailing newline acts as Enter, which makes the parent field look the code up, as it
        // does when a user types it.
        card.parentEdit.setText(parentCode + "\n");
        card.nameField.setText(name);
        card.findViewById(R.id.imgSave).performClick();
        // Lets the save finish so that callers can query Accounts or read currentGuid straight
        // away.
        AppTestSupport.idle(800);
        return card;
    }

    /**
     * Presses imgPreviousYrecord and confirms the dialog it raises; the first test shows that this
     * sequence removes the current record.
     */
    static void delete(CardAccounts card) {
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        DocTestSupport.confirm();
    }

    @Test
    public void subAccountIsAddedEditedAndDeleted() throws Exception {
        Main main = DocTestSupport.home();
        // The first child of "121" is expected to get code 121001: the parent code followed by
        // 001, with Type 1.
        CardAccounts card = addSubAccount(main, "121", "Petty cash");
        // a normal account, coded under its parent's code
        assertEquals("1|121001|" + CASH, DocTestSupport.queryRow(
                "select Type, Code, ParentGUID from Accounts where Name = 'Petty cash'"));

        // Renaming the same record and saving again must keep its code, 121001.
        card.nameField.setText("Petty cash box");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        assertEquals("121001", DocTestSupport.queryRow("select Code from Accounts where Name = 'Petty cash box'"));

        delete(card);
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Accounts where Code = '121001'"));
    }

    @Test
    public void accountWithMovementsIsKept() throws Exception {
        Main main = DocTestSupport.home();
        CardAccounts card = addSubAccount(main, "121", "Petty cash");
        // currentGuid holds the GUID of the account just saved, and it is used as the key of the
        // journal line below.
        String guid = card.currentGuid;
        // A journal line inserted directly with a debit of 5 is enough to count as a movement on
        // the account.
        AppContext.getDatabase().execSQL("insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit)"
                + " values ('E0000000-0000-4000-8000-000000000001', 'E0000000-0000-4000-8000-000000000002', '" + guid + "', 5, 0)");

        // deleting it is refused, naming where it is used
        delete(card);
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains("EntryBondsItems"));
        assertEquals("1", DocTestSupport.queryRow("select count(*) from Accounts where GUID = '" + guid + "'"));

        // and it can't become the parent of a new account
        AppTestSupport.showingDialog().dismiss();
        // 121001 now has movements, so using it as a parent is refused with
        // msg_parent_account_used, and no account named Coins is stored.
        addSubAccount(main, "121001", "Coins");
        assertTrue(DocTestSupport.dialogText().startsWith(AppContext.translate(R.string.msg_parent_account_used)));
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Accounts where Name = 'Coins'"));
    }

    @Test
    public void reconciliationKeepsTheBalanceUpToItsDate() throws Exception {
        Main main = DocTestSupport.home();
        CardAccounts card = addSubAccount(main, "121", "Petty cash");
        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        // Debits 121001 and credits 41 by 100 each, so the new account's balance is 100 once the
        // entry is saved with shiftButton2.
        JournalEntryTest.addLine(entry, "121001", "100", "");
        JournalEntryTest.addLine(entry, "41", "", "100");
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);

        // the card's reconciliation button, then its balance dialog: today's balance is 100
        card.findViewById(R.id.img_accounts_recalc_items).performClick();
        // The reconciliation button starts a new activity; startNext returns that screen.
        ReconciliationBalance screen = AppTestSupport.startNext(card);
        screen.findViewById(R.id.total_group_list_lay).performClick();
        assertEquals(AppStorage.formatAmount(100, false), screen.balanceEdit.getText().toString());
        screen.balanceDialog.findViewById(R.id.ok_button).performClick();
        AppTestSupport.idle(800);
        // Pressing OK stores one BalanceReconciliation row for the card's account, with the
        // balance of 100 as debit and 0 as credit.
        assertEquals(card.currentGuid + "|100|0", DocTestSupport.queryRow("select AccountGUID, Debit, Credit from BalanceReconciliation"));

        // up to a day before the entry the balance is nil
        screen.findViewById(R.id.total_group_list_lay).performClick();
        // setDate changes the dialog's date, and the balance field is expected to recompute from
        // it at once.
        screen.dialogDateEdit.setDate("2020-01-01");
        assertEquals(AppStorage.formatAmount(0, false), screen.balanceEdit.getText().toString());
    }
}
