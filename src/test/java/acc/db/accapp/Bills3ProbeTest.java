package acc.db.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
public class Bills3ProbeTest {
    static void err(String tag) {
        System.out.println("PROBE ERR " + tag + ": " + ArbGlobal.messageError.replace("\n", " / ").replace(" / DB294 / Resource ID #0xffe8eaf6", "") + " TOAST " + DocTestSupport.toast() + " DLG " + DocTestSupport.dialogText().replace("\n", " / "));
        ArbGlobal.messageError = "";
    }
    @Test
    public void probe() throws Exception {
        Main main = DocTestSupport.home();
        ArbGlobal.messageError = "";
        AppContext.getDatabase().execSQL("insert into Materials (GUID, Code, Name, Unity) values ('A1000000-0000-4000-8000-000000000011', 'M1', 'Apple', 'kg')");
        CardBillsPatterns card = DocTestSupport.openPatterns(main, "patternsBills");
        err("card " + card.patternType);
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Sales");
        card.billTypeSpinner.setSelection(1);
        card.paymentSpinner.setSelection(0);
        card.storeEdit.setText("1\n");
        AppTestSupport.idle(200);
        err("store " + card.storeEdit.getGUID());
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        err("saved pattern");
        System.out.println("PROBE pattern " + DocTestSupport.queryRow("select Type, BillType, IsInput, IsView, Name from BillsPatterns"));
        main.showHome();
        Bills bills = DocTestSupport.openDocument(main, "Sales");
        AppTestSupport.idle(500);
        err("bills open");
        bills.materialEdit.setText("M1\n");
        AppTestSupport.idle(300);
        err("material " + bills.materialEdit.getGUID());
        bills.qtyEdit.setText("2");
        bills.priceEdit.setText("10");
        bills.findViewById(R.id.bill_update_button).performClick();
        AppTestSupport.idle(500);
        err("added");
        System.out.println("PROBE rows " + bills.itemsAdapter.countActiveItems() + " store " + bills.storesEdit.getGUID() + " pay " + bills.paymentSpinner.getNumber());
        System.out.println("PROBE total " + bills.totalEdit.getText() + " / " + bills.totalFinalEdit.getText());
        bills.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(1000);
        err("save");
        System.out.println("PROBE bills " + DocTestSupport.queryRow("select Number, Total, TotalFinal, TotalMats, TotalNet, QtyItems, Extra, Tax, Disc, PayCash, PayBank, PayPoints, PayType, IsPosted from Bills"));
        System.out.println("PROBE items " + DocTestSupport.queryRow("select MaterialGUID, Qty, Price, Total, TotalFinal, Unity, VATExclusive, Disc, Extra from BillItems"));
    }
}
