package acc.db.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
public class AccbillsProbeTest {
    static void err(String tag) {
        System.out.println("PROBE ERR " + tag + ": " + ArbGlobal.messageError.replace("\n", " / ") + " TOAST " + DocTestSupport.toast() + " DLG " + DocTestSupport.dialogText().replace("\n", " / "));
        ArbGlobal.messageError = "";
    }
    @Test
    public void probe() throws Exception {
        Main main = DocTestSupport.home();
        ArbGlobal.messageError = "";
        EntryBonds e = AppTestSupport.openPart(main, "entry_bonds");
        err("open");
        e.costCenterEdit.setText("121\n");
        e.amountText.setText("100");
        e.costEdit.setText("1\n");
        e.descriptionText.setText("cash in");
        AppTestSupport.findText(e.getWindow().getDecorView(), "Add line").performClick();
        AppTestSupport.idle(300);
        err("line1");
        System.out.println("PROBE count " + e.itemsAdapter.getActiveCount() + " mode " + e.itemsAdapter.mode);
        e.costCenterEdit.setText("41\n");
        e.priceText.setText("100");
        AppTestSupport.findText(e.getWindow().getDecorView(), "Add line").performClick();
        AppTestSupport.idle(300);
        err("line2");
        System.out.println("PROBE count " + e.itemsAdapter.getActiveCount() + " totals " + e.actualTotal.getText() + " / " + e.expectedTotal.getText());
        e.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(1500);
        err("save");
        System.out.println("PROBE db " + DocTestSupport.queryRow("select Number, Notes, CurrencyGUID, CurrencyVal, IsPosted from EntryBonds"));
        System.out.println("PROBE items " + DocTestSupport.queryRow("select Number, AccountGUID, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal, Notes, ContraAccGUID from EntryBondsItems"));
    }
}
