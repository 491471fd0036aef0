/*
 * Drives the app's print paths under Robolectric and checks what reaches a printer, either as
 * bytes on a local PrinterListener or as the texts drawn on the page. counterPrinter registers a
 * network printer at a listener's address and makes it the user's printer. savedReceipt, savedBill
 * and savedSale create and save a document on its own screen and leave it open, so a test can
 * press that screen's print button. Tests that compare drawn text run with the PrintedText shadow
 * and clear PrintedText.drawn just before printing, so printedText holds only that page. All
 * helpers share the app database reached through sql.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.taldavik.pos.Main;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Documents printed as the program prints them: a saved voucher from its screen (print button,
 * print menu's preview, print style), a sales bill, a POS receipt, kitchen and cancelled-item slips,
 * and the printers card's test page. Receipt printers on the network are listeners on this machine
 * (PrintersTest.PrinterListener); Epson, Bixolon and Sunmi printers are the stand-ins of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintingTest {

    static final String ZERO = "00000000-0000-0000-0000-000000000000";

    /**
     * Runs a raw statement on the app database; callers build it by concatenation, so values go in
     * as SQL literals.
     */
    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /** A network printer saved on the printers card and chosen in the print settings as the user's printer, printing without preview. */
    static String counterPrinter(Main main, PrintersTest.PrinterListener listener) throws Exception {
        // The printer has to exist on the printers card before the print settings can name it.
        CardPrinters card = AppTestSupport.openPart(main, "card_printers");
        String guid = PrintersTest.savePrinter(card, "Counter", listener.address(), 2);
        card.finish();
        SettingPrinter settings = SettingsTest.openItem(SettingsTest.openHub(main), "printer");
        // The setting names the printer by the name saved on the card just above, so the two
        // strings have to match.
        settings.printerOneEdit.setText("Counter");
        settings.printLogoCheck.setChecked(false); // print without the preview first
        SettingsTest.saveAndClose(settings);
        return guid;
    }

    /** A receipt voucher of 500 saved from its screen (VouchersTest's steps). */
    static Bonds savedReceipt(Main main) throws Exception {
        // Closing the pattern screen and going home lets openDocument find the new Receipts entry
        // from the home screen.
        VouchersTest.addPattern(main, "patternsBonds", "Receipts", "121").finish();
        main.showHome();
        Bonds receipt = DocTestSupport.openDocument(main, "Receipts");
        JournalEntryTest.addLine(receipt, "1231", "", "500");
        // The save button; the 800 ms idle lets the save finish before callers press print on the
        // same screen.
        receipt.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        return receipt;
    }

    /** A sales bill of 2 x 5 saved from its screen (DocTestSupport's steps); the screen stays open. */
    static Bills savedBill(Main main) throws Exception {
        // One line, M1 at quantity 2 and price 5, so the bill's net total is 10.
        return savedBill(main, "M1", "2", "5");
    }

    /** A sales bill of the lines (code, qty, price; M1 Burger, M2 Fries) saved from its screen. */
    static Bills savedBill(Main main, String... lines) throws Exception {
        // The arguments are read as triples of code, quantity and price; for example
        // "M1","3","4","M2","5","1.5" makes two lines.
        DocTestSupport.addMaterial("A1000000-0000-4000-8000-000000000011", "M1", "Burger");
        DocTestSupport.addMaterial("A1000000-0000-4000-8000-000000000013", "M2", "Fries");
        // the bill print joins each material's group
        sql("insert into Groups (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000012', '1', 'Food')");
        // There is no where clause, so every material in the table, not only M1 and M2, is put in
        // the Food group.
        sql("update Materials set GroupGUID = 'A1000000-0000-4000-8000-000000000012'");
        DocTestSupport.addBillPattern(main, "Sales", 1).finish();
        return DocTestSupport.saveBill(main, "Sales", lines);
    }

    /** A keypad POS sale of a tea and a coffee saved from its screen (PosSaleTest's steps); the screen stays open. */
    static PosSales savedSale(Main main) throws Exception {
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.addByCode(sales, "101");
        PosSaleTest.save(sales);
        // Waits up to 15 s for one PosItems row per added code, so callers never act on a sale
        // that is only half stored.
        AppTestSupport.waitFor(() -> "2".equals(PrintersTest.row("select count(*) from PosItems")), 15000);
        return sales;
    }

    @Test
    public void aSavedVoucherPrintsOnTheUsersNetworkPrinter() throws Exception {
        Main main = DocTestSupport.home();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            Bonds receipt = savedReceipt(main);
            // The print button prints straight away because counterPrinter turned the preview off.
            receipt.findViewById(R.id.shiftButton).performClick();
            // The test treats a page of more than 1000 bytes as a full printed page and not a
            // near-empty write.
            assertTrue(counter.awaitPage().length > 1000);
        }
    }

    @Test
    public void thePrintMenuPreviewsTheVoucherThenMailsItAsPdfOrPrintsIt() throws Exception {
        Main main = DocTestSupport.home();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            Bonds receipt = savedReceipt(main);
            receipt.findViewById(R.id.shiftButton).performLongClick();
            // The menu row is found by its translated text, so the match follows the app's current
            // language.
            AppTestSupport.clickMenuRow(AppContext.translate(R.string.printing));
            // The preview counts as ready once its page container holds at least one child view.
            assertTrue(AppTestSupport.waitFor(() -> {
                Dialog preview = AppTestSupport.showingDialog();
                ViewGroup pages = preview == null ? null : preview.findViewById(R.id.ll_print_bottom);
                return pages != null && pages.getChildCount() > 0;
            }, 15000));
            Dialog preview = AppTestSupport.showingDialog();

            preview.findViewById(R.id.btn_mail).performClick();
            // Mailing starts a chooser activity; its EXTRA_INTENT carries the share intent that is
            // checked next.
            assertTrue(AppTestSupport.waitFor(() -> shadowOf(receipt).peekNextStartedActivity() != null, 10000));
            Intent share = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // Action and MIME type are joined into one string, so a failing run shows both values
            // together.
            assertEquals(Intent.ACTION_SEND + " application/pdf", share.getAction() + " " + share.getType());

            // The same preview dialog then prints to the counter listener.
            preview.findViewById(R.id.btn_print).performClick();
            assertTrue(counter.awaitPage().length > 1000);
        }
    }

    @Test
    public void aPrintStyleChosenForTheVoucherBecomesItsTemplate() throws Exception {
        Main main = DocTestSupport.home();
        Bonds receipt = savedReceipt(main);
        // A long press on the add button asks for confirmation, then the print styles screen is
        // started.
        receipt.findViewById(R.id.addButton).performLongClick();
        DocTestSupport.confirm();
        StylePrint styles = AppTestSupport.startNext(receipt);
        ViewGroup list = styles.findViewById(R.id.print_views);
        assertEquals("Bill", list.getChildAt(0).getTag());
        list.getChildAt(0).performClick();
        // The template is written under the internal files folder at the database folder, then
        // "reports/", then the chosen report file with the .rpg extension.
        File template = new File(AppStorage.getInternalFilesDir(main), StoragePaths.getDatabaseFolder() + "reports/" + styles.reportFile + ".rpg");
        assertTrue(template + " is written", template.length() > 0);
        // Picking a style both writes the template and closes the styles screen.
        assertTrue(styles.isFinishing());
    }

    @Test
    public void aSavedSalesBillPrintsOnTheUsersPrinterUnlessItsTotalsDisagree() throws Exception {
        Main main = DocTestSupport.home();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            Bills bill = savedBill(main);
            // The app's last error and toast form the assertion message, so a failed save shows
            // its reason.
            assertEquals(arb.mhm.arbstandard.ArbGlobal.messageError + DocTestSupport.toast(), "1", DocTestSupport.queryRow("select count(*) from Bills"));
            String net = DocTestSupport.queryRow("select TotalNet from Bills");
            // Changing the stored net total to 99 while the bill's lines come to 10 makes the
            // stored totals disagree with the bill.
            sql("update Bills set TotalNet = 99");
            bill.findViewById(R.id.bill_count_button).performClick();
            // Printing is refused with the alert_preview_incorrect toast, and the empty listener
            // buffer confirms that nothing was sent.
            assertTrue(AppTestSupport.waitFor(() -> DocTestSupport.toast().equals(AppContext.translate(R.string.alert_preview_incorrect)), 8000));
            assertEquals(0, counter.bytes().length);

            // The original net total is restored unquoted, as it was read, and the same button now
            // prints.
            sql("update Bills set TotalNet = " + net);
            bill.findViewById(R.id.bill_count_button).performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
        }
    }

    @Test
    public void aPosSalePrintsItsReceiptOnTheUsersPrinter() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
            PosSaleTest.addByCode(sales, "100");
            PosSaleTest.addByCode(sales, "101");
            // The Print button runs on an unsaved sale, and the count of Pos rows below shows that
            // it also saves the sale.
            PosSaleTest.button(sales, "Print").performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
            assertEquals("1", DocTestSupport.queryRow("select count(*) from Pos"));
        }
    }

    @Test
    public void aReceiptThePrinterMissedTwiceIsPrintedWhenThePrinterIsBack() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        int port;
        // Binding port 0 picks a free port; closing the socket at once leaves nothing listening
        // there, so the first prints fail.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        app.printer2.GoldenPrinter printer = new app.printer2.GoldenPrinter(main, "127.0.0.1:" + port, 0, 2, 1);
        android.graphics.Bitmap page = android.graphics.Bitmap.createBitmap(64, 32, android.graphics.Bitmap.Config.ARGB_8888);
        page.eraseColor(android.graphics.Color.BLACK);
        // A 64 x 32 all-black page keeps the expected output small.
        printer.printBill(page, 1, false);
        // the print and the first retry find no printer; the second retry is waiting
        assertTrue(AppTestSupport.waitFor(() -> printer.billCheckAttempts == 2, 10000));
        // A listener opened later on the same port receives the page from the pending retry; the
        // small page makes 8 bytes enough.
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener(port)) {
            assertTrue(counter.awaitPage().length > 8);
        }
    }

    /** The texts drawn on the pages since the last clear, joined by '|'. */
    static String printedText() {
        // Locks the list while joining so concurrent drawing cannot change it mid-join; the outer
        // bars let callers match whole cells, for example drawn [Tea, 3] becomes "|Tea|3|".
        synchronized (PrintedText.drawn) {
            return "|" + String.join("|", PrintedText.drawn) + "|";
        }
    }

    @Test
    @Config(shadows = PrintedText.class)
    public void aKeypadSaleKeepsItsCentsOnScreenInTheBillInStockAndOnTheReceipt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            String pattern = PosSaleTest.posPattern(1);
            // Tea (code 100) costs 2.5 and coffee (code 101) costs 4, so three teas and one coffee
            // come to 7.5 + 4 = 11.5.
            sql("update Materials set PriceNull = 2.5 where Code = '100'");
            sql("update Materials set PriceNull = 4 where Code = '101'");
            PosSales sales = PosSaleTest.openPos(main, pattern);
            for (String code : new String[] {"100", "100", "100", "101"}) {
                PosSaleTest.addByCode(sales, code);
            }
            assertEquals("11.5", sales.totalEdit.getText().toString());
            // a bill discount typed on the keypad
            PosSaleTest.keypad(sales, "1.5");
            // Clicking the discount field applies the 1.5 typed on the keypad, so the net total is
            // 11.5 - 1.5 = 10.
            sales.discountEdit.performClick();
            assertEquals("10", sales.TheEditTotal_TheNetTotalEdit.getText().toString());

            // Cleared here so that text drawn during setup does not reach the comparison.
            PrintedText.drawn.clear();
            PosSaleTest.button(sales, "Print").performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
            assertEquals("The bill has been saved", DocTestSupport.toast());
            assertEquals("11.5|1.5|10", DocTestSupport.queryRow("select Total, Disc, TotalNet from Pos"));
            // Stock is read in code order, so 7.0 belongs to the tea (three sold) and 9.0 to the
            // coffee (one sold).
            assertEquals("7.0|9.0", DocTestSupport.queryRow("select group_concat(QtyPos, '|') from (select QtyPos from Materials order by Code)"));
            // the amounts as the program writes numbers (no trailing zeros): 2.50, 7.50, 11.50
            String printed = printedText();
            assertTrue(printed, printed.contains("|Tea|3|2.5|7.5|Coffee|1|4|4|Total|11.5|Discount|1.5|") && printed.contains("|Net total|10|") && printed.contains("|Payment|Cash|"));
        }
    }

    @Test
    @Config(shadows = PrintedText.class)
    public void aSalesBillPrintsItsLinesAndTotalWithTheirCents() throws Exception {
        Main main = DocTestSupport.home();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            // Two lines: 3 x 4 = 12 and 5 x 1.5 = 7.5, giving a total and net total of 19.5.
            Bills bill = savedBill(main, "M1", "3", "4", "M2", "5", "1.5");
            PrintedText.drawn.clear();
            bill.findViewById(R.id.bill_count_button).performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
            String printed = printedText();
            assertTrue(printed, printed.contains("|Burger|3|4|12|Fries|5|1.5|7.5|Total|19.5|") && printed.contains("|Net total|19.5|") && printed.contains("|Payment|Cash|"));
        }
    }

    @Test
    @Config(shadows = PrintedText.class)
    public void aReceiptDesignShowingTheBillTypePrintsTheTypeOfTheSale() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            counterPrinter(main, counter);
            // the receipt's design put in as the print styles do, with the bill type where the payment was
            String design = new String(main.getAssets().open("reports/Pos_sales.rpg").readAllBytes(), "UTF-8");
            // The receipt design saved under the same report name is the one used in place of the
            // packaged design for this sale's receipt.
            AppStorage.saveReportStream(new java.io.ByteArrayInputStream(design.replace("\"PayType\"", "\"TypeBillName\"").getBytes("UTF-8")), "Pos_sales");
            PosTouchBase pos = PosSaleTest.openPos(main, PosSaleTest.posPattern(0));
            // The second bill type is chosen; it is stored as TypeBill 1 and printed as its name,
            // Takeaway, in the payment row.
            pos.typeSpinner.setSelection(1);
            PosSaleTest.addByCode(pos, "100");
            PrintedText.drawn.clear();
            pos.findViewById(R.id.bill_count_button).performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
            assertEquals("1", DocTestSupport.queryRow("select TypeBill from Pos"));
            assertTrue(printedText(), printedText().contains("|Payment|Takeaway|"));
        }
    }

    @Test
    public void kitchenSlipsGoToEachPartsPrinterAndCancelledItemsGetTheirSlip() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        try (PrintersTest.PrinterListener grill = new PrintersTest.PrinterListener();
             PrintersTest.PrinterListener bar = new PrintersTest.PrinterListener()) {
            CardPrinters card = AppTestSupport.openPart(main, "card_printers");
            // Two printers, each pointing at its own listener, so each slip can be traced to the
            // printer it reached.
            String[] printers = {PrintersTest.savePrinter(card, "Grill", grill.address(), 2), PrintersTest.savePrinter(card, "Bar", bar.address(), 2)};
            card.finish();
            PosSales sales = savedSale(main);
            // the tea is made at the grill, the coffee at the bar (parts and their printers)
            for (int i = 0; i < 2; i++) {
                // Part 0 prints on the Grill printer and part 1 on the Bar printer; each part GUID
                // differs only by the appended index.
                sql("insert into Parts (Number, GUID, Code, Name, PrinterGUID) values (" + i + ", 'E100000" + i + "-0000-4000-8000-000000000000', '" + i + "', 'Part" + i + "', '" + printers[i] + "')");
                // Codes 100 and 101 are the tea and the coffee, so each item belongs to a
                // different part.
                sql("update Materials set PartGUID = 'E100000" + i + "-0000-4000-8000-000000000000' where Code = '10" + i + "'");
            }
            // Starts the order print for the saved sale; each item's slip goes to the printer of
            // that item's part.
            AppState.printManager.startOrderPrintThread(sales, sales.currentGuid, sales, false, false, false);
            assertTrue(grill.awaitPage().length > 1000);
            assertTrue(bar.awaitPage().length > 1000);
            // Both items are marked with Printer 1 once their slips are out; the rows come back
            // joined by a newline.
            assertTrue(AppTestSupport.waitFor(() -> "1\n1".equals(PrintersTest.row("select Printer from PosItems order by Number")), 15000));

            // a tea taken back: its cancelled-item slip (POS migration) goes to the grill
            int before = grill.bytes().length;
            sql("update Pos set ExportGUID = GUID");
            // A return line, third in the sale, for one tea: quantity -1 and totals of -5.
            sql("insert into PosItems (GUID, Number, ParentGUID, MaterialGUID, Qty, Price, Total, TotalFinal) values ('E1000009-0000-4000-8000-000000000000', 3, '" + sales.currentGuid + "', '" + PosSaleTest.TEA + "', -1, 5, -5, -5)");
            AppState.printManager.printDocument(sales, "'" + sales.currentGuid + "'", printers[0], 7, false, AppContext.currentUserGuid, false, false, false, null, 1);
            // Passes only when more than 1000 bytes beyond the earlier slip have arrived and the
            // stream ends with a cut.
            assertTrue(AppTestSupport.waitFor(() -> grill.bytes().length > before + 1000 && PrintersTest.PrinterListener.endsWithCut(grill.bytes()), 15000));
        }
    }

    @Test
    public void theTestPagePrintsOnTheNetworkPrinterAndOnEachDeviceKind() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        savedSale(main).finish();
        CardPrinters card = AppTestSupport.openPart(main, "card_printers");
        try (PrintersTest.PrinterListener counter = new PrintersTest.PrinterListener()) {
            PrintersTest.savePrinter(card, "Counter", counter.address(), 2);
            // Test page on the network printer saved just above.
            card.findViewById(R.id.btn_test_print).performClick();
            assertTrue(arb.mhm.arbstandard.ArbGlobal.messageError, counter.awaitPage().length > 1000);
        }
        // Each device kind records its output in a static list; index company - 2 maps companies
        // 2, 3 and 4 to these lists in order.
        java.util.List<?>[] devices = {com.epson.epos2.printer.Printer.printed, jpos.POSPrinter.printed, com.sunmi.peripheral.printer.SunmiPrinterService.printed};
        for (int company = 2; company <= 4; company++) {
            java.util.List<?> printed = devices[company - 2];
            printed.clear();
            // Starts a new record on the card, as in RecordCardTest.saveNew, before filling in the
            // device's fields.
            card.findViewById(R.id.imgSearchRecord).performClick();
            AppTestSupport.idle(200);
            card.codeField.setText("" + company);
            card.nameField.setText("Device" + company);
            PrintersTest.select(card.companySpinner, company);
            PrintersTest.select(card.contactSpinner, 1);
            card.serverEdit.setText("127.0.0.1");
            card.findViewById(R.id.imgSave).performClick();
            AppTestSupport.idle(500);
            card.findViewById(R.id.btn_test_print).performClick();
            // A device counts as printed once its list holds both a bitmap and the "cut" entry.
            assertTrue("company " + company, AppTestSupport.waitFor(() -> printed.contains("cut") && printed.stream().anyMatch(p -> p instanceof android.graphics.Bitmap), 10000));
        }
    }

    @Test
    public void anUnregisteredCopyPrintsTheDemoPictureWhereTheBillsQrCodeGoes() throws Exception {
        Main main = DocTestSupport.home();
        String saved = savedBill(main).currentGuid;
        // QR type index 2 is set before the page is built; the asserts below show that the demo
        // picture, not a readable QR code, ends up on the page.
        SettingsActivity.indexPrintQrType = 2;
        BillPrinter bill = new BillPrinter();
        bill.transferGuid = ZERO;
        bill.billGuid = saved;
        bill.copyCount = 2;
        // Renders the first page of the saved bill directly, without any printer.
        android.graphics.Bitmap page = bill.getBitmaps(1)[0];
        android.graphics.Bitmap demo = android.graphics.BitmapFactory.decodeResource(main.getResources(), R.drawable.demo_qr);
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        // More than 5000 pixels matching the demo picture's top-left pixel show that the picture
        // was drawn on the page.
        assertTrue(java.util.Arrays.stream(pixels).filter(p -> p == demo.getPixel(0, 0)).count() > 5000);
        com.google.zxing.BinaryBitmap image = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(page.getWidth(), page.getHeight(), pixels)));
        // ZXing finds no code anywhere on the page, so no readable QR code was drawn in the
        // picture's place.
        assertThrows(com.google.zxing.NotFoundException.class, () -> new com.google.zxing.MultiFormatReader().decode(image));
    }

    @Test
    public void theBillsTaxQrCodeKeepsACompanyNameWithAnEmoji() throws Exception {
        BillEncoder qr = new BillEncoder();
        // The escape is a surrogate pair, so the name holds a character outside the basic plane
        // that takes two chars.
        qr.companyName = "Burger \uD83C\uDF54 House";
        qr.taxNumber = "300000000000003";
        qr.datetime = "2024-01-02 10:20:30";
        qr.billGUID = ZERO;
        // Encodes the bill data and decodes it again; the company name has to come back unchanged.
        assertEquals(qr.companyName, arb.mhm.arbstandard.ArbConvert.getQrBill(qr.encodeBillData()).companyName);
    }
}
