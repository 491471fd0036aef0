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

    static final String JUICE = "A1000000-0000-4000-8000-000000000011", ORANGE = "A1000000-0000-4000-8000-000000000012";
    static final String IN = "A1000000-0000-4000-8000-000000000021", OUT = "A1000000-0000-4000-8000-000000000022";
    static final String STORE = "C0000000-0000-4000-8000-000000000002", SHOP = "A1000000-0000-4000-8000-000000000009";

    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /** Juice (code M1, barcode, price 2.5) made of 2 kg of Orange, and an in and an out bill pattern. */
    static void items() throws Exception {
        sql("insert into Groups (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks')");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, Barcode, Consumer, IsView, IsAssemble) values ('" + JUICE + "', 'M1', 'Juice', 'A1000000-0000-4000-8000-000000000001', 'Piece', '6281000000011', 2.5, 1, 1)");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Unity, IsView) values ('" + ORANGE + "', 'M2', 'Orange', 'A1000000-0000-4000-8000-000000000001', 'kg', 1)");
        sql("insert into AssembleMaterial (GUID, ParentGUID, MaterialGUID, Qty, Unity) values ('A1000000-0000-4000-8000-000000000013', '" + JUICE + "', '" + ORANGE + "', 2, 'kg')");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView, BillType, Type) values ('" + IN + "', '11', 'In', 1, 1, 4, 2)");
        sql("insert into BillsPatterns (GUID, Code, Name, IsInput, IsView, BillType, Type) values ('" + OUT + "', '12', 'Out', 0, 1, 3, 2)");
    }

    /** Types the item's code, its quantity, adds the row and saves the operation. */
    static void addAndSave(BillBaseActivity operation, String code, String qty) {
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
        return DocTestSupport.queryRow("select b.BillsPatternsGUID, upper(b.StoreGUID), m.Code, i.Qty from " + table + " t join Bills b on b.GUID in (t.BillOutGUID, t.BillInGUID)"
                + " join BillItems i on i.ParentGUID = b.GUID join Materials m on m.GUID = i.MaterialGUID where t." + table.replace("Operation", "PatternsGUID") + " = '" + pattern + "' order by b.BillsPatternsGUID");
    }

    @Test
    public void transferPatternMadeOnItsCardMovesItemsToAnotherStore() throws Exception {
        Main main = DocTestSupport.home();
        items();
        sql("insert into Stores (GUID, Code, Name, IsView) values ('" + SHOP + "', '2', 'Shop', 1)");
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
        String pattern = DocTestSupport.queryRow("select GUID from TransferPatterns where PatternsOutGUID = '" + OUT + "' and PatternsInGUID = '" + IN + "'");
        main.showHome();
        TransferOperation transfer = AppTestSupport.openPart(main, pattern);
        transfer.storeOut.setGUID(STORE);
        transfer.storeIn.setGUID(STORE);
        addAndSave(transfer, "M1", "3");
        assertEquals(transfer.getLang(R.string.mes_not_selected_store), DocTestSupport.toast());
        transfer.storeIn.setGUID(SHOP);
        transfer.findViewById(R.id.bill_print_button).performClick();
        AppTestSupport.idle(1500);
        assertEquals(IN + "|" + SHOP + "|M1|3\n" + OUT + "|" + STORE + "|M1|3", linkedBills("TransferOperation", pattern));
    }

    @Test
    public void assemblyTakesTheItemInAndItsComponentsOutAndDisassemblyTheReverse() throws Exception {
        Main main = DocTestSupport.home();
        items();
        sql("update BillsPatterns set DefStoreGUID = '" + STORE + "'");
        for (int type = 1; type <= 2; type++) {
            sql("insert into AssemblePatterns (GUID, Code, Name, IsView, PatternsInGUID, PatternsOutGUID, Type) values ('A1000000-0000-4000-8000-00000000006" + type + "', '" + type + "', 'Assembly " + type + "', 1, '" + IN + "', '" + OUT + "', " + type + ")");
        }
        for (int type = 1; type <= 2; type++) {
            main.showHome();
            addAndSave(AppTestSupport.openPart(main, "A1000000-0000-4000-8000-00000000006" + type), "M1", "3");
        }
        assertEquals(IN + "|" + STORE + "|M1|3\n" + OUT + "|" + STORE + "|M2|6", linkedBills("AssembleOperation", "A1000000-0000-4000-8000-000000000061"));
        assertEquals(IN + "|" + STORE + "|M2|6\n" + OUT + "|" + STORE + "|M1|3", linkedBills("AssembleOperation", "A1000000-0000-4000-8000-000000000062"));
    }

    @Test
    public void barcodePrinterPreviewsAStickerOfTheChosenItem() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        items();
        sql("insert into Printers (Number, GUID, Code, Name, Company, Contact, Server, Size, IsView) values (1, 'A1000000-0000-4000-8000-000000000070', '1', 'Labels', 1, 1, '127.0.0.1', 2, 1)");
        BarcodePrinter printer = AppTestSupport.openPart(main, "barcode_printer");
        printer.findViewById(R.id.refreshDateButton).performClick();
        assertEquals(printer.getLang(R.string.choose_material_name), DocTestSupport.toast());
        printer.materialsEdit.setGUID(JUICE);
        AppTestSupport.idle(300);
        assertEquals("6281000000011|2.5", printer.textEdit.getStr() + "|" + printer.priceEdit.getDouble());
        printer.findViewById(R.id.refreshDateButton).performClick();
        assertEquals(printer.getLang(R.string.please_choose_printer), DocTestSupport.toast());

        printer.printersEdit.setGUID("A1000000-0000-4000-8000-000000000070");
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
        quick.findViewById(R.id.buttonClearList).performClick();
        AppTestSupport.idle(800);
        assertEquals(quick.getLang(R.string.save_error_message), DocTestSupport.toast());
        quick.manufacturingEdit.setGUID("A1000000-0000-4000-8000-000000000090");
        quick.quantityEdit.setText("5");
        quick.nameEdit.setText("S1");
        quick.dateEdit.setText("B7");
        quick.findViewById(R.id.buttonClearList).performClick();
        AppTestSupport.idle(800);
        assertEquals("manufacture|manufactureGUID:A1000000-0000-4000-8000-000000000090;count:5.0;stageNumber:S1;batchNumber:B7;notes:;editorGUID:" + AppContext.currentUserGuid + ";",
                DocTestSupport.queryRow("select KeyName, Name from Network"));
    }

    @Test
    public void assemblyPatternsCardNamesTheInAndOutBillPatterns() throws Exception {
        Main main = DocTestSupport.home();
        items();
        sql("insert into AssemblePatterns (GUID, Code, Name, IsView, PatternsInGUID, PatternsOutGUID, Type) values ('A1000000-0000-4000-8000-000000000060', '1', 'Assembly', 1, '" + IN + "', '" + OUT + "', 1)");
        CardAssemblePatterns card = DocTestSupport.openPatterns(main, "patternsAssembleType");
        assertEquals("Assembly", card.nameEdit.getStr());
        card.nameEdit.setText("Juice making");
        card.unityCheck.setChecked(true);
        card.findViewById(R.id.img_save).performClick();
        AppTestSupport.idle(300);
        assertEquals("Juice making", DocTestSupport.queryRow("select Name from AssemblePatterns"));
        assertEquals(card.getLang("In") + ":Juice making|1\n" + card.getLang("Out") + ":Juice making|1",
                DocTestSupport.queryRow("select Name, IsUnity from BillsPatterns where GUID in ('" + IN + "', '" + OUT + "') order by Code"));
    }
}
