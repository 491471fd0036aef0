package acc.db.accapp;

import com.taldavik.pos.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScratchErrShadow.class)
public class Core3ProbeTest {
    static void p(String s) { System.out.println("PROBE " + s); }

    @Test
    public void smartX() throws Exception {
        Main main = DocTestSupport.home();
        CardBondsPatterns card = DocTestSupport.openPatterns(main, "patternsSmartInput");
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Cash sale");
        card.defAccEdit.setText("121\n");
        card.debitCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        p("pattern " + DocTestSupport.queryRow("select Type, Name, IsEntryEachItem, IsFieldDebit, IsFieldCredit from BondsPatterns") + " toast " + DocTestSupport.toast());
        main.showHome();
        android.app.Activity a = DocTestSupport.openDocument(main, "Cash sale");
        p("opened " + a.getClass());
        BondsSmart s = (BondsSmart) a;
        p("acc " + s.accountEdit.getGUID());
        AppContext.getDatabase().execSQL("create trigger trx before delete on EntryBondsItems when old.Credit > 0 begin select raise(abort, 'PROBE-DEL'); end");
        AppContext.getDatabase().execSQL("create trigger trx2 before update on EntryBondsItems begin select raise(abort, 'PROBE-UPD'); end");
        s.itemAccountEdit.setText("41\n");
        s.debitEdit.setText("250");
        s.noteField.setText("cash sale");
        s.findViewById(R.id.buttonSave).performClick();
        AppTestSupport.idle(800);
        p("toast " + DocTestSupport.toast() + " err " + arb.mhm.arbstandard.ArbGlobal.messageError);
        p("bonds " + DocTestSupport.queryRow("select Number, AccountGUID, EntryGUID, Notes from Bonds"));
        p("entry " + DocTestSupport.queryRow("select GUID, Number, IsPosted from EntryBonds"));
        p("items " + DocTestSupport.queryRow("select AccountGUID, Debit, Credit, ContraAccGUID, Notes, CurrencyGUID from EntryBondsItems"));
        p("count " + DocTestSupport.queryRow("select count(*), sum(Credit) from EntryBondsItems") + " / " + DocTestSupport.queryRow("select Number, Credit from EntryBondsItems order by Number"));
    }

    @Test
    public void fund() throws Exception {
        Main main = DocTestSupport.home();
        VouchersTest.addPattern(main, "patternsMovementFund", "Cash box", "121");
        p("pattern " + DocTestSupport.queryRow("select Type, Name, DefAccGUID from BondsPatterns") + " toast " + DocTestSupport.toast());
        main.showHome();
        MovementFund f = DocTestSupport.openDocument(main, "Cash box");
        AppTestSupport.idle(500);
        p("acc " + f.accountEdit.getGUID());
        f.itemAccountEdit.setText("41\n");
        f.creditEdit.setText("70");
        f.noteEdit.setText("sale");
        f.findViewById(R.id.move_refresh).performClick();
        AppTestSupport.idle(800);
        p("toast " + DocTestSupport.toast() + " rows " + f.itemsLoader.count + " totals " + f.debitTotal.getText() + "/" + f.creditTotal.getText());
        f.itemAccountEdit.setText("211\n");
        f.debitEdit.setText("30");
        f.findViewById(R.id.move_refresh).performClick();
        AppTestSupport.idle(800);
        p("toast " + DocTestSupport.toast() + " rows " + f.itemsLoader.count + " totals " + f.debitTotal.getText() + "/" + f.creditTotal.getText());
        f.findViewById(R.id.move_remove).performClick();
        AppTestSupport.waitFor(() -> AppContext.getDatabase().getCount("EntryBondsItems") >= 4, 5000);
        AppTestSupport.idle(1000);
        p("toast " + DocTestSupport.toast() + " err " + arb.mhm.arbstandard.ArbGlobal.messageError);
        p("entry " + DocTestSupport.queryRow("select count(*) from EntryBonds") + " " + DocTestSupport.queryRow("select Number, IsPosted, Date from EntryBonds"));
        p("items " + DocTestSupport.queryRow("select count(*) from EntryBondsItems") + " " + DocTestSupport.queryRow("select AccountGUID, Debit, Credit, ContraAccGUID, Notes from EntryBondsItems order by Debit"));
        p("texts " + AppTestSupport.texts(f.getWindow().getDecorView()));
        f.findViewById(R.id.move_edit).performClick();
        AppTestSupport.idle(1000);
        p("after refresh rows " + f.itemsLoader.count + " totals " + f.debitTotal.getText() + "/" + f.creditTotal.getText());
    }

    @Test
    public void reconX() throws Exception {
        Main main = DocTestSupport.home();
        CardAccounts card = CardAccountsTest.addSubAccount(main, "121", "Petty cash");
        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        JournalEntryTest.addLine(entry, "121001", "100", "");
        JournalEntryTest.addLine(entry, "41", "", "100");
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        p("entry " + DocTestSupport.queryRow("select Date from EntryBonds"));
        entry.findViewById(R.id.imageBack).performClick();
        AppTestSupport.idle(300);
        p("menu dialog " + DocTestSupport.dialogText());
        p("cur " + card.currentGuid);
        card.findViewById(R.id.img_accounts_recalc_items).performClick();
        android.app.Activity a = AppTestSupport.startNext(card);
        p("opened " + a.getClass());
        ReconciliationBalance r = (ReconciliationBalance) a;
        AppTestSupport.idle(500);
        r.findViewById(R.id.total_group_list_lay).performClick();
        AppTestSupport.idle(300);
        p("dialog " + DocTestSupport.dialogText());
        r.balanceDialog.findViewById(R.id.ok_button).performClick();
        AppTestSupport.idle(800);
        p("rows " + DocTestSupport.queryRow("select AccountGUID, Date, Debit, Credit from BalanceReconciliation") + " err " + arb.mhm.arbstandard.ArbGlobal.messageError);
        p("texts " + AppTestSupport.texts(r.getWindow().getDecorView()));
    }
}
