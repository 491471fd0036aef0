package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Bill patterns (settings hub) and the bills of each pattern, opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    static final String APPLE = "A1000000-0000-4000-8000-000000000011";
    static final String STORE = "C0000000-0000-4000-8000-000000000002";
    static final String CASH = "B0000000-0000-4000-8000-000000000007";
    static final String SALES = "B0000000-0000-4000-8000-000000000022";

    static String stock() throws Exception {
        return DocTestSupport.queryRow("select Qty from StoresInventory where MaterialGUID = '" + APPLE + "' and StoreGUID = '" + STORE + "'");
    }

    @Test
    public void salesBillIsSavedPostedAndDeleted() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");

        // a bill with no lines is refused
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(300);
        System.out.println("PROBE empty " + DocTestSupport.dialogText().replace("\n", " / "));
        System.out.println("PROBE " + arb.mhm.arbstandard.ArbGlobal.messageError.replace("\n", " / "));
        DocTestSupport.confirm();

        // 3 apples at 7 with a 10% line discount
        bill.materialEdit.setText("M1\n");
        bill.discRateEdit.setText("10");
        DocTestSupport.addBillLines(bill, "M1", "3", "7");
        System.out.println("PROBE totals " + bill.totalEdit.getText() + " " + bill.totalFinalEdit.getText() + " " + bill.summaryEdit.getText());
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        System.out.println("PROBE " + DocTestSupport.toast() + " " + arb.mhm.arbstandard.ArbGlobal.messageError.replace("\n", " / ") + " DLG " + DocTestSupport.dialogText());
        System.out.println("PROBE bills " + DocTestSupport.queryRow("select Number, QtyItems, TotalMats, Total, TotalFinal, TotalNet, PayType, CustAccGUID, IsPosted, EntryGUID from Bills"));
        System.out.println("PROBE items " + DocTestSupport.queryRow("select Qty, Price, Disc, DiscCelsius, Total, TotalFinal from BillItems"));
        System.out.println("PROBE entry " + DocTestSupport.queryRow("select AccountGUID, Debit, Credit from EntryBondsItems order by Debit desc"));
        System.out.println("PROBE stock " + stock());

        bill.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(300);
        System.out.println("PROBE del " + DocTestSupport.dialogText().replace("\n", " / "));
        DocTestSupport.confirm();
        System.out.println("PROBE " + DocTestSupport.toast() + " " + arb.mhm.arbstandard.ArbGlobal.messageError.replace("\n", " / ") + " DLG " + DocTestSupport.dialogText());
        System.out.println("PROBE bills " + DocTestSupport.queryRow("select Number, IsRecycleBin from Bills"));
        System.out.println("PROBE entry " + DocTestSupport.queryRow("select count(*) from EntryBondsItems") + " " + DocTestSupport.queryRow("select IsRecycleBin from EntryBonds"));
        System.out.println("PROBE stock " + stock());
    }

    @Test
    public void purchaseAndSalesBillsMoveTheStock() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Purchases", 0);
        DocTestSupport.addBillPattern(main, "Sales", 1);

        DocTestSupport.saveBill(main, "Purchases", "M1", "10", "4");
        assertEquals("10.0", stock());
        DocTestSupport.saveBill(main, "Sales", "M1", "3", "7");
        assertEquals("7.0", stock());
        assertEquals("Purchases|1|40.0|10.0\nSales|1|21.0|3.0", DocTestSupport.queryRow("select BillsPatterns.Name, Bills.Number, TotalNet, QtyItems from Bills join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID order by BillsPatterns.Name"));
    }
}
