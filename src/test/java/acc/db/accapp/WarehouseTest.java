/*
 * Tests warehouse screens on a database seeded by items(): a Juice item assembled from Orange,
 * plain in and out bill patterns, and fixed stores. Transfer and assembly operations are driven by
 * addAndSave. They are checked through the bills each operation row links (linkedBills) and
 * through stock, which reads per-store and total quantities. The sticker test counts bar edges in
 * a rendered bitmap, so the class runs in native graphics mode. The quick manufacture test checks
 * the order row queued in Network.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;

/** Warehouse operations: store transfer and its patterns, assembly and its patterns, quick manufacture, barcode stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarehouseTest {

    /**
     * Fixed GUIDs for the seeded rows; STORE belongs to the starting database, and SHOP is
     * inserted by the transfer test.
     */
    static final String JUICE = "A1000000-0000-4000-8000-000000000011", ORANGE = "A1000000-0000-4000-8000-000000000012";
    static final String IN = "A1000000-0000-4000-8000-000000000021", OUT = "A1000000-0000-4000-8000-000000000022";
    static final String STORE = "C0000000-0000-4000-8000-000000000002", SHOP = "A1000000-0000-4000-8000-000000000009";
    // the new database's assembly and disassembly patterns and their in and out bill patterns (res/raw filetext53)
    static final String ASSEMBLY = "C0000000-0000-4000-8000-000000000111", DISASSEMBLY = "C0000000-0000-4000-8000-000000000112";
    static final String ASSEMBLY_IN = "C0000000-0000-4000-8000-000000000101", ASSEMBLY_OUT = "C0000000-0000-4000-8000-000000000102";

    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /** Juice (code M1, barcode, price 2.5) made of 2 kg of Orange, and an in and an out bill pattern. */
    static void items() throws Exception {
        sql("insert into Groups (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks')");
        // Juice is flagged IsAssemble and has a barcode and a Consumer price of 2.5, which the
        // sticker test reads back.
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, Barcode, Consumer, IsView, IsAssemble) values ('" + JUICE + "', 'M1', 'Juice', 'A1000000-0000-4000-8000-000000000001', 'Piece', '6281000000011', 2.5, 1, 1)");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, IsView) values ('" + ORANGE + "', 'M2', 'Orange', 'A1000000-0000-4000-8000-000000000001', 'kg', 1)");
        // One component line, 2 kg of Orange per Juice; the assembly test changes it to 3 kg and
        // adds a Cup.
        sql("insert into AssembleMaterial (GUID, ParentGUID, MaterialGUID, Qty, Unity) values ('A1000000-0000-4000-8000-000000000013', '" + JUICE + "', '" + ORANGE + "', 2, 'kg')");
        // In is an input pattern and Out is not; the transfer card pairs Out as its from pattern
        // and In as its to pattern.
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView, BillType, Type) values ('" + IN + "', '11', 'In', 1, 1, 4, 2)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView, BillType, Type) values ('" + OUT + "', '12', 'Out', 0, 1, 3, 2)");
    }

    /** Types the item's code, its quantity, adds the row and saves the operation. */
    static void addAndSave(BillBaseActivity operation, String code, String qty) {
        // The newline commits the item code before the quantity is typed. The update button adds
        // the row, and the print button saves the operation.
        operation.materialEdit.setText(code + "\n");
        AppTestSupport.idle(300);
        operation.qtyEdit.setText(qty);
        operation.findViewById(R.id.bill_update_button).performClick();
        AppTestSupport.idle(300);
        operation.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(1500);
    }

    /** Pattern, store and items of each bill the operation's row links, one a line. */
    static String linkedBills(String table, String pattern) throws Exception {
        // Links the operation row to both its out and in bills, then to their items. The pattern
        // column is derived from the table name: TransferOperation gives TransferPatternsGUID, and
        // AssembleOperation gives AssemblePatternsGUID. Rows are ordered by bill pattern, then by
        // item code.
        return DocTestSupport.queryRow("select b.BillsPatternsGUID, upper(b.StoreGUID), m.Code, i.Qty from " + table + " t join Bills b on b.GUID in (t.BillOutGUID, t.BillInGUID)"
                + " join BillItems i on i.ParentGUID = b.GUID join Materials m on m.GUID = i.MaterialGUID where t." + table.replace("Operation", "PatternsGUID") + " = '" + pattern + "' order by b.BillsPatternsGUID, m.Code");
    }

    /** The material's stock in the store (StoresInventory) and in all (Materials.Qty). */
    static String stock(String material, String store) throws Exception {
        // coalesce turns a missing StoresInventory row into 0. The GUIDs are compared upper-cased,
        // so callers pass upper-case constants.
        return DocTestSupport.queryRow("select coalesce((select Qty from StoresInventory where upper(MaterialGUID) = '" + material + "' and upper(StoreGUID) = '" + store + "'), 0), Qty from Materials where GUID = '" + material + "'");
    }

    @Test
    public void transferPatternMadeOnItsCardMovesItemsToAnotherStore() throws Exception {
        Main main = DocTestSupport.home();
        items();
        sql("insert into Stores (GUID, Code, Name, IsView) values ('" + SHOP + "', '7', 'Shop', 1)");
        DocTestSupport.addBillPattern(main, "Purchases", 0).finish();
        // A purchase brings 12 kg of Orange into stock, the total that the stock checks below
        // expect.
        DocTestSupport.saveBill(main, "Purchases", "M2", "12", "1").finish();
        // the settings hub leaves the transfer patterns row empty: started directly (README)
        CardTransferPatterns card = Robolectric.buildActivity(CardTransferPatterns.class).setup().get();
        card.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(500);
        card.codeField.setText("1");
        card.nameField.setText("To the shop");
        card.patternsFrom.setGUID(OUT);
        card.patternsTo.setGUID(IN);
        card.findViewById(R.id.imgSave).performClick();
        AppTestSupport.idle(800);
        card.finish();
        // The saved pattern is found by its out/in pair, and its GUID then opens the transfer from
        // the home.
        String pattern = DocTestSupport.queryRow("select GUID from TransferPatterns where PatternsOutGUID = '" + OUT + "' and PatternsInGUID = '" + IN + "'");
        main.showHome();
        TransferOperation transfer = AppTestSupport.openPart(main, pattern);
        // Using the same store on both sides must be refused with the store toast.
        transfer.storeOut.setGUID(STORE);
        transfer.storeIn.setGUID(STORE);
        addAndSave(transfer, "M2", "7");
        assertEquals(transfer.getLang(R.string.mes_not_selected_store), DocTestSupport.toast());
        transfer.storeIn.setGUID(SHOP);
        // With a different in store, saving again writes both bills.
        transfer.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(1500);
        assertEquals(IN + "|" + SHOP + "|M2|7\n" + OUT + "|" + STORE + "|M2|7", linkedBills("TransferOperation", pattern));
        // the out half takes the stock from the first store, the in half adds it to the second
        assertEquals("5|12", stock(ORANGE, STORE));
        // The total in Materials stays 12, because a transfer only moves stock between stores.
        assertEquals("7|12", stock(ORANGE, SHOP));
        main.showHome();
        ListMaterials list = AppTestSupport.openPart(main, "list_materials");
        // Waits for the materials list to load, then joins each per-store line as guid=qty to find
        // both stores.
        AppTestSupport.waitFor(() -> list.itemSelector != null && list.itemSelector.count > 0, 10000);
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < list.itemSelector.count; i++) {
            lines.append(list.itemSelector.items[i].storeGuid).append('=').append(list.itemSelector.items[i].qty).append(' ');
        }
        assertTrue(lines.toString(), lines.toString().contains(STORE + "=5.0 ") && lines.toString().contains(SHOP + "=7.0 "));
        // deleted: both halves give their stock back
        transfer.findViewById(R.id.imgPreviousYrecord).performClick();
        AppTestSupport.idle(300);
        DocTestSupport.confirm();
        assertEquals("12|12", stock(ORANGE, STORE));
        assertEquals("0|12", stock(ORANGE, SHOP));
    }

    @Test
    public void assemblyTakesTheItemInAndItsComponentsOutAndDisassemblyTheReverse() throws Exception {
        Main main = DocTestSupport.home();
        items();
        // a Juice kit: 3 kg of Orange and a Cup
        sql("update AssembleMaterial set Qty = 3");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, IsView) values ('A1000000-0000-4000-8000-000000000015', 'M3', 'Cup', 'A1000000-0000-4000-8000-000000000001', 'Piece', 1)");
        sql("insert into AssembleMaterial (GUID, ParentGUID, MaterialGUID, Qty, Unity) values ('A1000000-0000-4000-8000-000000000016', '" + JUICE + "', 'A1000000-0000-4000-8000-000000000015', 1, 'Piece')");
        // The in bill adds 4 Juice, and the out bill removes 12 Orange and 4 Cup. With no earlier
        // stock, the components go negative.
        addAndSave(AppTestSupport.openPart(main, ASSEMBLY), "M1", "4");
        assertEquals(ASSEMBLY_IN + "|" + STORE + "|M1|4\n" + ASSEMBLY_OUT + "|" + STORE + "|M2|12\n" + ASSEMBLY_OUT + "|" + STORE + "|M3|4", linkedBills("AssembleOperation", ASSEMBLY));
        assertEquals("4|4", stock(JUICE, STORE));
        assertEquals("-12|-12", stock(ORANGE, STORE));
        assertEquals("-4|-4", stock("A1000000-0000-4000-8000-000000000015", STORE));
        main.showHome();
        // Disassembling 1 Juice reverses the roles: one bill returns 3 Orange and 1 Cup, the other
        // takes the Juice out, leaving 3.
        addAndSave(AppTestSupport.openPart(main, DISASSEMBLY), "M1", "1");
        assertEquals("C0000000-0000-4000-8000-000000000103|" + STORE + "|M2|3\nC0000000-0000-4000-8000-000000000103|" + STORE + "|M3|1\nC0000000-0000-4000-8000-000000000104|" + STORE + "|M1|1",
                linkedBills("AssembleOperation", DISASSEMBLY));
        assertEquals("3|3", stock(JUICE, STORE));
    }

    @Test
    public void barcodePrinterPreviewsAStickerOfTheChosenItem() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        items();
        sql("insert into Printers (Number, GUID, Code, Name, Company, Contact, Server, Size, IsView) values (1, 'A1000000-0000-4000-8000-000000000070', '1', 'Labels', 1, 1, '127.0.0.1', 2, 1)");
        BarcodePrinter printer = AppTestSupport.openPart(main, "barcode_printer");
        // Refreshing without an item gives the choose-item toast; with an item but no printer, it
        // gives the choose-printer toast.
        printer.findViewById(R.id.refreshDateButton).performClick();
        assertEquals(printer.getLang(R.string.choose_material_name), DocTestSupport.toast());
        // Choosing the item fills the sticker text with its barcode and the price with its
        // Consumer value, 2.5.
        printer.materialsEdit.setGUID(JUICE);
        AppTestSupport.idle(300);
        assertEquals("6281000000011|2.5", printer.textEdit.getStr() + "|" + printer.priceEdit.getDouble());
        printer.findViewById(R.id.refreshDateButton).performClick();
        assertEquals(printer.getLang(R.string.please_choose_printer), DocTestSupport.toast());

        printer.printersEdit.setGUID("A1000000-0000-4000-8000-000000000070");
        // The long press offers a menu, and its printing row opens the preview dialog. The test
        // waits up to 15 s for ll_print_bottom to get a child.
        printer.findViewById(R.id.refreshDateButton).performLongClick();
        AppTestSupport.clickMenuRow(AppContext.translate(R.string.printing));
        assertTrue(AppTestSupport.waitFor(() -> {
            Dialog preview = AppTestSupport.showingDialog();
            ViewGroup pages = preview == null ? null : preview.findViewById(R.id.ll_print_bottom);
            return pages != null && pages.getChildCount() > 0;
        }, 15000));
        ViewGroup pages = AppTestSupport.showingDialog().findViewById(R.id.ll_print_bottom);
        Bitmap sticker = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // the code's bars cross the middle of the sticker's barcode band
        int bars = 0, y = sticker.getHeight() * 40 / 120;
        for (int x = 1; x < sticker.getWidth(); x++) {
            if ((Color.red(sticker.getPixel(x, y)) < 128) != (Color.red(sticker.getPixel(x - 1, y)) < 128)) {
                bars++;
            }
        }
        assertTrue("bar edges " + bars, bars > 40);
    }

    @Test
    public void quickManufactureQueuesTheOrderForTheServer() throws Exception {
        AppTestSupport.startLoggedIn();
        sql("insert into ManufactForms (GUID, Code, Name, IsView) values ('A1000000-0000-4000-8000-000000000090', '1', 'Juice line', 1)");
        // no home route: README
        ManufactureQuick quick = Robolectric.buildActivity(ManufactureQuick.class).setup().get();
        // With no manufacturing form chosen, the button gives the save-error toast.
        quick.findViewById(R.id.buttonClearList).performClick();
        AppTestSupport.idle(800);
        assertEquals(quick.getLang(R.string.save_error_message), DocTestSupport.toast());
        quick.manufacturingEdit.setGUID("A1000000-0000-4000-8000-000000000090");
        quick.quantityEdit.setText("5");
        quick.nameEdit.setText("S1");
        quick.dateEdit.setText("B7");
        // The order is queued as a Network row keyed manufacture. Its name is key:value pairs,
        // each ending in ';': the quantity as 5.0, nameEdit as stageNumber, dateEdit as
        // batchNumber, and the current user as editor.
        quick.findViewById(R.id.buttonClearList).performClick();
        AppTestSupport.idle(800);
        assertEquals("manufacture|manufactureGUID:A1000000-0000-4000-8000-000000000090;count:5.0;stageNumber:S1;batchNumber:B7;notes:;editorGUID:" + AppContext.currentUserGuid + ";",
                DocTestSupport.queryRow("select KeyName, Name from Network"));
    }

    @Test
    public void assemblyPatternsCardNamesTheInAndOutBillPatterns() throws Exception {
        Main main = DocTestSupport.home();
        CardAssemblePatterns disassembly = DocTestSupport.openPatterns(main, "patternsDisassemblyType");
        // The starting database names its patterns Disassembly and Assembly.
        assertEquals("Disassembly", disassembly.nameEdit.getStr());
        disassembly.finish();
        CardAssemblePatterns card = DocTestSupport.openPatterns(main, "patternsAssembleType");
        assertEquals("Assembly", card.nameEdit.getStr());
        card.nameEdit.setText("Juice making");
        // Saving with unity checked also renames the two assembly bill patterns to the translated
        // In/Out prefix plus the new name, and sets their IsUnity.
        card.unityCheck.setChecked(true);
        card.findViewById(R.id.img_save).performClick();
        AppTestSupport.idle(300);
        assertEquals("Juice making", DocTestSupport.queryRow("select Name from AssemblePatterns where Type = 1"));
        assertEquals(card.getLang("In") + ":Juice making|1\n" + card.getLang("Out") + ":Juice making|1",
                DocTestSupport.queryRow("select Name, IsUnity from BillsPatterns where GUID in ('" + ASSEMBLY_IN + "', '" + ASSEMBLY_OUT + "') order by Code"));
    }
}
