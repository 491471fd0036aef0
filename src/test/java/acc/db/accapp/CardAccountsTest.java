package acc.db.accapp;

import android.app.Dialog;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The accounts card from the home: a sub-account added, edited and deleted; used accounts kept. */
@RunWith(RobolectricTestRunner.class)
public class CardAccountsTest {

    static final String CASH = "B0000000-0000-4000-8000-000000000007";

    /** New record, parent typed as the user types it (code + Enter), name, save. */
    static CardAccounts addSubAccount(Main main, String parentCode, String name) {
        CardAccounts card = AppTestSupport.openPart(main, "card_accounts");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.parentEdit.setText(parentCode + "\n");
        card.nameField.setText(name);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        return card;
    }

    static void pressDelete(CardAccounts card) {
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        DocTestSupport.confirm();
    }

    @Test
    public void subAccountIsAddedEditedAndDeleted() throws Exception {
        Main main = DocTestSupport.home();
        CardAccounts card = addSubAccount(main, "121", "Petty cash");
        assertEquals("1|121001|" + CASH, DocTestSupport.queryRow(
                "select Type, Code, ParentGUID from Accounts where Name = 'Petty cash'"));

        card.nameField.setText("Petty cash box");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        assertEquals("121001", DocTestSupport.queryRow("select Code from Accounts where Name = 'Petty cash box'"));

        System.out.println("MSG0 " + card.currentGuid + " " + DocTestSupport.queryRow("select GUID from Accounts where Code = '121001'"));
        card.findViewById(R.id.imgPreviousYrecord).performClick();
        System.out.println("MSG00 " + DocTestSupport.dialogText() + " att " + card.isAttachment + " items " + card.items + " conn " + AppContext.isConnected(card));
        for (Object o : card.items) System.out.println("MSGI " + ((StringPair) o).first + "." + ((StringPair) o).second);
        DocTestSupport.confirm();
        AppTestSupport.idle(3000);
        System.out.println("MSGX " + DocTestSupport.queryRow("select count(*) from Accounts where Code = '121001'"));
        new ActionThread(card, 2).run();
        System.out.println("MSGY " + DocTestSupport.queryRow("select count(*) from Accounts where Code = '121001'") + arb.mhm.arbstandard.ArbGlobal.messageError);
        System.out.println("MSG3 " + DocTestSupport.dialogText() + " ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Accounts where Code = '121001'"));
    }

    @Test
    public void accountWithMovementsIsKept() throws Exception {
        Main main = DocTestSupport.home();
        CardAccounts card = addSubAccount(main, "121", "Petty cash");
        String guid = card.currentGuid;
        AppContext.getDatabase().execSQL("insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit)"
                + " values ('E0000000-0000-4000-8000-000000000001', 'E0000000-0000-4000-8000-000000000002', '" + guid + "', 5, 0)");

        // deleting it is refused with the list of its uses
        pressDelete(card);
        Dialog message = AppTestSupport.showingDialog();
        System.out.println("MSG1 " + DocTestSupport.dialogText());
        assertEquals("1", DocTestSupport.queryRow("select count(*) from Accounts where GUID = '" + guid + "'"));

        // and it can't become the parent of a new account
        message.dismiss();
        addSubAccount(main, "121001", "Coins");
        System.out.println("MSG2 " + DocTestSupport.dialogText() + " ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Accounts where Name = 'Coins'"));
    }
}
