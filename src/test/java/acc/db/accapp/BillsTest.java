/*
 * Drives bill patterns, bills and sales offers through their screens from the home and checks what
 * ends up in the database. Each test builds its own data: an item, one or more patterns made with
 * DocTestSupport.addBillPattern, then bills filled and saved through the bill screen. Checks read
 * rows back with DocTestSupport.queryRow, which returns columns joined by "|" and rows joined by
 * newlines, or read toasts and dialogs. Stock, journal entries, totals and discounts are traced to
 * the figures of each bill. The GUID constants here are shared with other tests, and stock() reads
 * the one store row they key.
 */
package acc.db.accapp;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bill patterns (settings hub) and the bills of each pattern, opened from the home. */
@RunWith(RobolectricTestRunner.class)
public class BillsTest {

    /**
     * Fixed GUIDs that are compared with upper-cased stored values; APPLE is also the item that
     * BillReportsTest adds.
     */
    static final String APPLE = "A1000000-0000-4000-8000-000000000011";
    static final String STORE = "C0000000-0000-4000-8000-000000000002";
    static final String CASH = "B0000000-0000-4000-8000-000000000007";
    static final String SALES = "B0000000-0000-4000-8000-000000000022";
    static final String CUSTOMER = "A1000000-0000-4000-8000-000000000062";
    static final String CUSTOMER_ACC = "B0000000-0000-4000-8000-000000000010";
    static final String DISCOUNTS = "B0000000-0000-4000-8000-000000000020";

    /**
     * Apple's quantity in STORE, returned as text; sales may take it below zero.
     */
    static String stock() throws Exception {
        return DocTestSupport.queryRow("select Qty from StoresInventory where MaterialGUID = '" + APPLE + "' and StoreGUID = '" + STORE + "'");
    }

    @Test
    public void aMaterialChosenAgainAfterTheLineWasClearedGetsItsQuantity() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121").finish();
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");
        bill.materialEdit.setText("M1\n");
        AppTestSupport.idle(200);
        // Clearing the line and picking the item again must leave a quantity of 1, not a blank or
        // carried-over value.
        bill.materialEdit.clear();
        AppTestSupport.idle(200);
        bill.materialEdit.setText("M1\n");
        AppTestSupport.idle(200);
        // The quantity field shows 1 after the item is picked a second time.
        assertEquals("1", bill.qtyEdit.getText().toString());
    }

    @Test
    public void salesBillIsSavedPostedAndDeleted() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121", "33");
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");

        // a bill with no lines is refused
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(300);
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().startsWith(AppContext.translate(R.string.msg_no_items)));
        DocTestSupport.confirm();

        // 3 apples at 7 with a 10% line discount, paid cash: 21 - 2.1
        bill.discRateEdit.setText("10");
        DocTestSupport.addBillLines(bill, "M1", "3", "7");
        assertEquals("18.9", bill.summaryEdit.getText().toString());
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        assertEquals(AppContext.translate(R.string.msg_bill_saved_new), DocTestSupport.toast());
        // QtyItems 3 and TotalMats 21 come before the discount, TotalFinal and TotalNet 18.9 after
        // it; PayType 0 is the cash case, which puts the bill on the CASH account.
        assertEquals("1|3|21|18.9|18.9|0|" + CASH + "|" + STORE, DocTestSupport.queryRow("select Number, QtyItems, TotalMats, TotalFinal, TotalNet, PayType, upper(CustAccGUID), upper(StoreGUID) from Bills"));
        assertEquals(APPLE + "|3|7|2.1|10|18.9", DocTestSupport.queryRow("select upper(MaterialGUID), Qty, Price, Disc, DiscCelsius, TotalFinal from BillItems"));
        // Stock starts at 0, so selling 3 leaves -3.
        assertEquals("-3", stock());
        // its journal entry: sales 21 against cash 18.9 and the discount 2.1 (sides as BillPoster sets them)
        String entry = DocTestSupport.queryRow("select EntryGUID from Bills");
        // Debit + Credit compares amounts without caring about sides; ordering by AccountGUID
        // fixes the row order.
        assertEquals(CASH + "|18.9\n" + DISCOUNTS + "|2.1\n" + SALES + "|21", DocTestSupport.queryRow(
                "select upper(AccountGUID), Debit + Credit from EntryBondsItems where ParentGUID = '" + entry + "' order by AccountGUID"));
        // The debits total 21, the same as the sales amount of 18.9 + 2.1.
        assertEquals("21", DocTestSupport.queryRow("select sum(Debit) from EntryBondsItems"));

        // deleted to the recycle bin with its entry; the stock comes back
        bill.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(300);
        DocTestSupport.confirm();
        assertEquals("1|1", DocTestSupport.queryRow("select Bills.IsRecycleBin, EntryBonds.IsRecycleBin from Bills join EntryBonds on EntryBonds.GUID = Bills.EntryGUID"));
        // Deleting the bill returns the 3 items, bringing stock back to 0.
        assertEquals("0", stock());
    }

    @Test
    public void theLineEditorChangesABillLine() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1);
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");
        // 2 apples at 5, a discount of 1 and 1 free
        bill.discValueEdit.setText("1");
        bill.giftQtyEdit.setText("1");
        DocTestSupport.addBillLines(bill, "M1", "2", "5");

        // a tap on the line just added (the selected one) opens its editor: 3 at 4.50
        android.widget.ListView list = bill.findViewById(R.id.bill_items_list);
        // Clicks row 0 of the list, which is the newly added line, and that opens its editor.
        list.performItemClick(list.getChildAt(0), 0, 0);
        BillItemsAdapter line = bill.itemsAdapter;
        assertEquals("2|5", line.quantityEdit.getText() + "|" + line.priceEdit.getText());
        line.quantityEdit.setText("3");
        line.priceEdit.setText("4.5");
        line.materialDialog.findViewById(R.id.btnInventoryOk).performClick();
        AppTestSupport.idle(300);
        // 3 × 4.5 = 13.5, less the discount of 1, gives 12.5; the free unit adds nothing to the
        // total.
        assertEquals("12.5", bill.summaryEdit.getText().toString());
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        // BonusQty and Disc keep the values set before the line was edited.
        assertEquals(APPLE + "|3|4.5|1|1|12.5", DocTestSupport.queryRow("select upper(MaterialGUID), Qty, Price, BonusQty, Disc, TotalFinal from BillItems"));
        assertEquals("12.5", DocTestSupport.queryRow("select TotalFinal from Bills"));
    }

    @Test
    public void purchaseAndSalesBillsMoveTheStock() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Purchases", 0);
        DocTestSupport.addBillPattern(main, "Sales", 1);

        DocTestSupport.saveBill(main, "Purchases", "M1", "10", "4");
        // The purchase of 10 adds 10 to the stock of 0.
        assertEquals("10", stock());
        DocTestSupport.saveBill(main, "Sales", "M1", "3", "7");
        assertEquals("7", stock());
        // Ordering by pattern name puts Purchases first: 10 × 4 = 40 and 3 × 7 = 21, each bill
        // number 1 within its own pattern.
        assertEquals("Purchases|1|40|10\nSales|1|21|3", DocTestSupport.queryRow("select BillsPatterns.Name, Bills.Number, TotalNet, QtyItems from Bills join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID order by BillsPatterns.Name"));
    }

    @Test
    public void stockInAndReturnBillsMoveTheStockTheirWay() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        // The type number sets which way a pattern moves stock: stock in and sales returns add to
        // it, purchase returns take from it.
        DocTestSupport.addBillPattern(main, "Stock in", 4);
        DocTestSupport.addBillPattern(main, "Purchase returns", 2);
        DocTestSupport.addBillPattern(main, "Sales returns", 3);

        DocTestSupport.saveBill(main, "Stock in", "M1", "10", "4");
        assertEquals("10", stock());
        DocTestSupport.saveBill(main, "Purchase returns", "M1", "2", "4");
        assertEquals("8", stock());
        DocTestSupport.saveBill(main, "Sales returns", "M1", "1", "7");
        // 10 in, 2 out, then 1 back gives 10, then 8, then 9.
        assertEquals("9", stock());
    }

    @Test
    public void billPatternsCardKeepsTheTypeAndRefusesAnAutoEntryWithoutAccounts() throws Exception {
        Main main = DocTestSupport.home();
        CardBillsPatterns card = DocTestSupport.addBillPattern(main, "Sales", 1);
        DocTestSupport.addBillPattern(main, "Purchases", 0);
        // Columns are Name, BillType, IsInput, Type and IsView; purchases have IsInput 1 and sales
        // 0.
        assertEquals("Purchases|0|1|1|1\nSales|1|0|1|1", DocTestSupport.queryRow("select Name, BillType, IsInput, Type, IsView from BillsPatterns where Type = 1 order by Name"));

        // posting on save needs the bill account, then the cash account
        card.findViewById(R.id.imgSearchRecord).performClick();
        card.nameField.setText("Posted sales");
        card.autoEntryCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        // With auto entry on and no bill account, the save is refused with the bill-account
        // message.
        assertEquals(AppContext.translate(R.string.msg_billAccount), DocTestSupport.toast());
        card.billAccountEdit.setText("41\n");
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        // Once the bill account is given, the save is refused again for the missing cash account.
        assertEquals(AppContext.translate(R.string.msg_chooseCashAccount), DocTestSupport.toast());
        // Neither refused save added a row; only the two earlier patterns exist.
        assertEquals("2", DocTestSupport.queryRow("select count(*) from BillsPatterns where Type = 1"));

        // each pattern is a home button that opens its bills
        main.showHome();
        AppTestSupport.clickText(main.getWindow().getDecorView(), "Sales");
        // The home button opens a Bills screen, and its settings carry the pattern's name.
        Bills bills = AppTestSupport.startNext(main);
        assertEquals("Sales", bills.settings.nameMain);
    }

    @Test
    public void salesOfferIsSavedForTheSalesPatterns() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1);
        DocTestSupport.addBillPattern(main, "Purchases", 0);
        main.showHome();
        OffersMaterials offers = AppTestSupport.openPart(main, "offers_materials");
        offers.findViewById(R.id.imgSearchRecord).performClick();
        offers.offerTypeSpinner.setSelection(1);
        offers.materialsEdit.setText("M1\n");
        offers.discountEdit.setText("10");
        offers.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(500);
        // Saving without a name is refused with the name message.
        assertEquals(AppContext.translate(R.string.name_cannot_be_null), DocTestSupport.toast());

        // a discount offer of 10 on apples, offered in every sales pattern
        offers.nameEdit.setText("Apple week");
        offers.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        assertEquals(AppContext.translate(R.string.insert_succeeded), DocTestSupport.toast());
        // Type 1 matches spinner position 1, and DiscOffer keeps the 10 entered.
        assertEquals("Apple week|1|10|" + APPLE, DocTestSupport.queryRow("select Name, Type, DiscOffer, upper(MaterialGUID) from OffersForm"));
        // Only the sales pattern is linked to the offer; the purchases pattern is not.
        assertEquals("Sales", DocTestSupport.queryRow("select BillsPatterns.Name from OffersFormSource join BillsPatterns on BillsPatterns.GUID = OffersFormSource.PatternGUID"));

        // with offers in bills turned on (general defaults), choosing the item in a sales bill applies it
        SettingDefault defaults = SettingsTest.openItem(SettingsTest.openHub(main), "default");
        // Offers apply in bills only when this default is on, so it is set before the bill is
        // opened.
        defaults.offersDiscountBillBox.setChecked(true);
        SettingsTest.saveAndClose(defaults);
        Bills bill = DocTestSupport.openDocument(main, "Sales");
        bill.materialEdit.setText("M1\n");
        AppTestSupport.idle(300);
        // Picking the item puts the offer's 10 into the line discount.
        assertEquals("10", bill.discValueEdit.getText().toString());
    }

    @Test
    public void creditBillNeedsACustomerAndGoesOnItsAccount() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Sales", 1);
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");
        // Payment choice 1 is the credit case, stored later as PayType 1.
        bill.paymentSpinner.setNumber(1);
        DocTestSupport.addBillLines(bill, "M1", "1", "7");
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(500);
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().startsWith(AppContext.translate(R.string.pos_msg_customer_required)));
        // The save is refused while no customer is chosen, and no bill is written.
        assertEquals("0", DocTestSupport.queryRow("select count(*) from Bills"));
        DocTestSupport.confirm();

        // with a customer the bill goes on the customer's account
        AppContext.getDatabase().execSQL("insert into Customers (GUID, Code, Name, IsView, AccountGUID) values ('" + CUSTOMER + "', 'C1', 'Huda', 1, '" + CUSTOMER_ACC + "')");
        bill.customersEdit.setText("C1\n");
        AppTestSupport.idle(300);
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        assertEquals(AppContext.translate(R.string.msg_bill_saved_new), DocTestSupport.toast());
        // The bill stores the customer and the customer's account; TotalNet is 1 × 7.
        assertEquals("1|" + CUSTOMER + "|" + CUSTOMER_ACC + "|7", DocTestSupport.queryRow("select PayType, upper(CustGUID), upper(CustAccGUID), TotalNet from Bills"));
    }

    @Test
    public void billMenuMakesTheEntryOfASavedBill() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        CardBillsPatterns card = DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        // Turns off auto entry on the saved pattern, so the bill below is saved without being
        // posted.
        card.autoEntryCheck.setChecked(false);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        Bills bill = DocTestSupport.saveBill(main, "Sales", "M1", "2", "10");
        // The EntryGUID read before the menu action runs, which the later join by EntryGUID is
        // measured against.
        assertEquals("00000000-0000-0000-0000-000000000000", DocTestSupport.queryRow("select upper(EntryGUID) from Bills"));

        // This button opens the bill menu, where the entry row is clicked.
        bill.findViewById(R.id.app_close).performClick();
        AppTestSupport.idle(200);
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.entry));
        AppTestSupport.idle(800);
        // After the menu action the bill has one entry with two lines whose debits total 2 × 10 =
        // 20.
        assertEquals("1|2|20", DocTestSupport.queryRow("select count(distinct Bills.GUID), count(*), sum(Debit) from Bills join EntryBondsItems on EntryBondsItems.ParentGUID = Bills.EntryGUID"));
    }

    @Test
    public void theBillMenusScanCheckCountsTheFirstScanToo() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addMaterial("A1000000-0000-4000-8000-000000000012", "M2", "Pear");
        // Sets each barcode to '777' plus the item code, so M1 scans as 777M1 and M2 as 777M2.
        AppContext.getDatabase().execSQL("update Materials set Barcode = '777' || Code");
        DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        // A bill with 2 M1 and 1 M2; the three scans below give the same counts only if the first
        // scan of M1 is counted.
        Bills bill = DocTestSupport.saveBill(main, "Sales", "M1", "2", "10", "M2", "1", "5");
        bill.findViewById(R.id.app_close).performClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.remove_empty_rows));
        MaterialsCardsTest.scan(bill, "777M1");
        MaterialsCardsTest.scan(bill, "777M1");
        MaterialsCardsTest.scan(bill, "777M2");
        // The dialog reports that the scanned items match the bill.
        assertTrue(DocTestSupport.dialogText(), DocTestSupport.dialogText().contains(bill.getLang(R.string.msg_scan_items_match)));
    }

    @Test
    public void purchaseBillSetsTheCostOfTheNextSale() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        CardBillsPatterns card = DocTestSupport.addBillPattern(main, "Purchases", 0);
        card.affectCostPriceCheck.setChecked(true);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);
        // perpetual inventory: a sale posts its cost (last purchase price) from the inventory (124) to cost (31)
        card = DocTestSupport.addBillPattern(main, "Sales", 1, "41", "121");
        // With perpetual inventory on, each sale also posts its cost from the inventory account
        // (124) to the cost account (31).
        card.perpetualInventoryCheck.setChecked(true);
        card.costAccountEdit.setText("31\n");
        card.storeAccountEdit.setText("124\n");
        // Uses the third cost-price choice, which prices the sale's cost at the purchase's 4 per
        // unit in the entry checked below.
        card.costPriceSpinner.setSelection(2);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(300);

        DocTestSupport.saveBill(main, "Purchases", "M1", "10", "4");
        DocTestSupport.saveBill(main, "Sales", "M1", "3", "7");
        // The cost of 3 × 4 = 12 posts as a credit on one account and an equal debit on the other.
        assertEquals("B0000000-0000-4000-8000-000000000011|0|12\nB0000000-0000-4000-8000-000000000018|12|0", DocTestSupport.queryRow(
                "select upper(AccountGUID), Debit, Credit from EntryBondsItems where AccountGUID in ('B0000000-0000-4000-8000-000000000011', 'B0000000-0000-4000-8000-000000000018') order by AccountGUID"));
    }

    @Test
    public void aScaleLabelPutsItsWeightIntoTheBillRow() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String pattern = PosSaleTest.posPattern(1);
        // general defaults: labels "2" + material code (3) + weight (2)
        SettingDefault general = SettingsTest.openItem(SettingsTest.openHub(main), "default");
        // Labels begin with "2", then 3 digits of item code, then 2 digits of weight.
        general.barcodeBeginField.setText("2");
        general.barcodeCodeField.setText("3");
        general.barcodeQtyField.setText("2");
        SettingsTest.saveAndClose(general);

        PosBillActivity pos = PosSaleTest.openPos(main, pattern);
        // "210003" splits into prefix 2, code 100 and weight 03, which is a quantity of 3.
        PosSaleTest.addByCode(pos, "210003");
        PosSaleTest.save(pos);
        // The row holds item 100 with quantity 3; its total of 15 is 3 × the price of 5.
        assertEquals("100|3|5|15", DocTestSupport.queryRow("select m.Code, i.Qty, i.Price, i.TotalFinal from PosItems i join Materials m on m.GUID = i.MaterialGUID"));
    }

    @Test
    public void aLinesExtraRateIsNotCarriedToTheNextLine() throws Exception {
        Main main = DocTestSupport.home();
        DocTestSupport.addMaterial(APPLE, "M1", "Apple");
        DocTestSupport.addMaterial("A1000000-0000-4000-8000-000000000012", "M2", "Pear");
        DocTestSupport.addBillPattern(main, "Sales", 1);
        main.showHome();
        Bills bill = DocTestSupport.openDocument(main, "Sales");
        // The extra rate is set once, before both lines are added.
        bill.extraRateEdit.setText("10");
        DocTestSupport.addBillLines(bill, "M1", "1", "10", "M2", "1", "10");
        bill.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(800);
        // The first line gets 10% of 10, an extra of 1; the second line has a rate and an extra of
        // 0, because the rate does not carry over.
        assertEquals("1|10\n0|0", DocTestSupport.queryRow("select Extra, ExtraCelsius from BillItems order by Number"));
    }
}
