package acc.db.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
public class AccbillsProbeTest {
    static void err(String tag) {
        System.out.println("PROBE ERR " + tag + ": " + ArbGlobal.messageError.replace("\n", " / ").replace(" / DB294 / Resource ID #0xffe8eaf6", "") + " TOAST " + DocTestSupport.toast() + " DLG " + DocTestSupport.dialogText().replace("\n", " / "));
        ArbGlobal.messageError = "";
    }
    @Test
    public void probe() throws Exception {
        Main main = DocTestSupport.home();
        ArbGlobal.messageError = "";
        CardBondsPatterns card = DocTestSupport.openPatterns(main, "patternsBonds");
        err("open " + card);
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Receipts");
        card.defAccEdit.setText("121\n");
        card.debitCheck.setChecked(true);
        card.creditCheck.setChecked(true);
        card.notesCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        err("saved");
        System.out.println("PROBE pat " + DocTestSupport.queryRow("select Number, Code, Name, Type, DefAccGUID, IsFieldDebit, IsView from BondsPatterns"));
        main.showHome();
        AppTestSupport.idle(300);
        System.out.println("PROBE home " + AppTestSupport.texts(main.getWindow().getDecorView()).substring(0, 200).replace("\n", " | "));
        Bonds bonds = DocTestSupport.openDocument(main, "Receipts");
        err("bonds " + bonds);
        System.out.println("PROBE acc " + bonds.accountEdit.getGUID() + " " + AppTestSupport.texts(bonds.getWindow().getDecorView()).replace("\n", " | "));
        JournalEntryTest.addLine(bonds, "1231", "", "500");
        err("line");
        System.out.println("PROBE lines " + bonds.itemsAdapter.getActiveCount() + " " + bonds.actualTotal.getText() + "/" + bonds.expectedTotal.getText());
        bonds.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(1000);
        err("save");
        System.out.println("PROBE bond " + DocTestSupport.queryRow("select Number, AccountGUID, EntryGUID, BondsPatternsGUID from Bonds"));
        System.out.println("PROBE entry " + DocTestSupport.queryRow("select GUID, Number from EntryBonds"));
        System.out.println("PROBE items " + DocTestSupport.queryRow("select ParentGUID, AccountGUID, Debit, Credit, ContraAccGUID from EntryBondsItems").replace("\n", " // "));
    }
}
