/*
 * Exercises the card screens for materials, groups, parts, stores, price levels and taxes, plus
 * the bulk material entry screen. Each test fills a card's fields and saves through click(), which
 * idles so the card's work finishes. It then checks the stored rows with one(), which returns a
 * single value from a query. Rows the cards depend on, such as a group, a tax or materials, are
 * inserted directly with SQL. Barcode scans are answered by handing back the result that the scan
 * activity would return.
 */
package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;

import com.taldavik.pos.Main;

import arb.mhm.arbbarcode.ArbBarcodeActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The material cards reached from the home: materials, groups, parts, stores, price levels, taxes. */
@RunWith(RobolectricTestRunner.class)
public class MaterialsCardsTest {

    /**
     * Returns the first column of the first row as a string, or null when the query finds no rows;
     * the cursor is closed either way.
     */
    static String one(String sql) throws Exception {
        ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
        try {
            c.moveToFirst();
            return c.isAfterLast() ? null : c.getStr(0);
        } finally {
            c.close();
        }
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // A long idle after each click lets saves and deletes finish before the database is read.
        AppTestSupport.idle(1200);
    }

    /** A scan answered as the zxing scanner answers: SCAN_RESULT to the request that opened it. */
    static void scan(Activity screen, String code) {
        // Takes the activity that the scan button started for a result, checks that it is the
        // barcode screen, and delivers RESULT_OK with the code as if that screen had returned.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ArbBarcodeActivity.class.getName(), asked.getComponent().getClassName());
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppTestSupport.idle(300);
    }

    static void sql(String sql) throws Exception {
        AppContext.getDatabase().execSQL(sql);
    }

    /**
     * On a card, the record search button starts an empty record.
     */
    static void newRecord(Activity card) {
        click(card, R.id.imgSearchRecord);
    }

    @Test
    public void materialCardAddsEditsAndKeepsAnItemABillUses() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        AppContext.getDatabase().execSQL("insert into Groups (GUID, Code, Name, IsView) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks', 1)");
        AppContext.getDatabase().execSQL("insert into Taxes (GUID, Code, Name, IsView, Price) values ('A1000000-0000-4000-8000-000000000002', '1', 'VAT', 1, 15)");
        CardMaterials card = AppTestSupport.openPart(main, "card_materials");
        click(card, R.id.imgSearchRecord);
        card.groupEdit.setGUID("A1000000-0000-4000-8000-000000000001");
        // Choosing the group proposes a material code, 1001 for group code 1, which the test then
        // replaces.
        assertEquals("1001", card.codeField.getStr());
        card.codeField.setText("M1");
        card.nameField.setText("Juice");
        card.taxesEdit.setGUID("A1000000-0000-4000-8000-000000000002");
        card.unitName1.setText("Piece");
        card.unitName2.setText("Box");
        card.unit2Factor.setText("12");
        card.consumerPrice1.setText("2.5");
        card.consumerPrice2.setText("27");
        card.barcode1.clickButton();
        scan(card, "6281000000011");
        click(card, R.id.imgSave);
        // upper() makes the GUID comparison independent of the stored case; the second price comes
        // back as a real, 27.0, while 2.5 reads as typed.
        assertEquals("Juice|Piece|Box|12|2.5|27.0|6281000000011|A1000000-0000-4000-8000-000000000002|A1000000-0000-4000-8000-000000000001",
                one("select Name || '|' || Unity || '|' || Unit2 || '|' || Unit2Fact || '|' || Consumer || '|' || Consumer2 || '|' || Barcode || '|' || upper(TaxGUID) || '|' || upper(GroupGUID) from Materials where Code = 'M1'"));

        card.nameField.setText("Orange juice");
        click(card, R.id.imgSave);
        assertEquals("Orange juice", one("select Name from Materials where Code = 'M1'"));
        // Saving again updates the same row instead of adding a second one.
        assertEquals("1", one("select count(*) from Materials"));

        String guid = one("select GUID from Materials where Code = 'M1'");
        // A bill line that refers to the material makes it undeletable.
        AppContext.getDatabase().execSQL("insert into BillItems (GUID, MaterialGUID, Qty) values ('A1000000-0000-4000-8000-000000000003', '" + guid + "', 1)");
        // This button deletes the record: it asks for confirmation, and after the positive answer
        // a second dialog names the table that still uses the material.
        click(card, R.id.imgPreviousYrecord);
        android.app.Dialog confirm = AppTestSupport.showingDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null && AppTestSupport.showingDialog() != confirm, 5000);
        assertTrue(AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()).contains("cannot be deleted because it is used in: BillItems"));
        assertEquals("1", one("select count(*) from Materials"));
    }

    @Test
    public void groupCardGivesItsColourToAllItsItems() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // the button shows with waiters on a single-session POS (settings)
        AppOptions.useWaiters = true;
        AppOptions.partPosType = 1;
        CardGroups card = AppTestSupport.openPart(main, "card_groups");
        newRecord(card);
        card.codeField.setText("7");
        card.nameField.setText("Fruit");
        // The popup shows a grid of colours; the first child of the seventh cell is clicked, and
        // the saved colour 0xFFF44336 is stored as a signed int, negative because its top byte is
        // 0xFF.
        click(card, R.id.btnPopup);
        android.view.ViewGroup grid = (android.view.ViewGroup) AppTestSupport.showingDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        grid = (android.view.ViewGroup) grid.getChildAt(0);
        ((android.view.ViewGroup) grid.getChildAt(6)).getChildAt(0).performClick();
        click(card, R.id.imgSave);
        String guid = one("select GUID from Groups where Code = '7'");
        assertEquals(Integer.toString(0xFFF44336), one("select Color from Groups where Code = '7'"));
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Color) values ('A1000000-0000-4000-8000-000000000011', '1', 'Apple', '" + guid + "', 0)");
        sql("insert into Materials (GUID, Code, Name, GroupGUID, Color) values ('A1000000-0000-4000-8000-000000000012', '2', 'Pear', '" + guid + "', 0)");
        // The third material is outside the group, so its colour must stay 0.
        sql("insert into Materials (GUID, Code, Name, Color) values ('A1000000-0000-4000-8000-000000000013', '3', 'Bread', 0)");
        assertTrue(card.findViewById(R.id.btn_work_times).isShown());
        click(card, R.id.btn_work_times);
        // min and max both equal the group colour, so every material in the group received it.
        assertEquals(0xFFF44336 + "|" + 0xFFF44336, one("select min(Color) || '|' || max(Color) from Materials where GroupGUID = '" + guid + "'"));
        assertEquals("0", one("select Color from Materials where Code = '3'"));
    }

    @Test
    public void partsCardSavesAPartUnderItsParentAndTheTreeShowsIt() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardParts card = AppTestSupport.openPart(main, "card_parts");
        newRecord(card);
        card.codeField.setText("1");
        card.nameField.setText("Kitchen");
        click(card, R.id.imgSave);
        String kitchen = one("select GUID from Parts where Code = '1'");
        newRecord(card);
        card.codeField.setText("2");
        card.nameField.setText("Grill");
        card.parent.setGUID(kitchen);
        click(card, R.id.imgSave);
        // The child part stores the GUID set in its parent field.
        assertEquals(kitchen, one("select ParentGUID from Parts where Code = '2'"));

        click(card, R.id.btn_parts_tree);
        ChartParts tree = AppTestSupport.startNext(card);
        // The tree lists a parent before its child and indents each level by four spaces.
        assertEquals(java.util.Arrays.asList("1 - Kitchen", "    2 - Grill"), tree.captions);
        // Clicking position 1 opens the card for that part, here the child.
        shadowOf(tree.listView).performItemClick(1);
        CardParts opened = AppTestSupport.startNext(tree);
        assertEquals("Grill", opened.nameField.getStr());
    }

    @Test
    public void storesCardSavesAStoreUnderTheMainStoreAndRefusesItAsItsOwnParent() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardStores card = AppTestSupport.openPart(main, "card_stores");
        newRecord(card);
        card.codeField.setText("2");
        card.nameField.setText("Branch store");
        card.parentStore.setGUID("C0000000-0000-4000-8000-000000000002");
        click(card, R.id.imgSave);
        // upper() keeps the comparison independent of the stored GUID case.
        assertEquals("C0000000-0000-4000-8000-000000000002", one("select upper(ParentGUID) from Stores where Code = '2'"));
        // Making the store its own parent is refused with a toast, and the stored parent stays the
        // earlier one.
        card.parentStore.setGUID(card.currentGuid);
        click(card, R.id.imgSave);
        assertEquals(card.getLang(R.string.msg_store_own_parent), ShadowToast.getTextOfLatestToast());
        assertEquals("C0000000-0000-4000-8000-000000000002", one("select upper(ParentGUID) from Stores where Code = '2'"));
    }

    @Test
    public void priceLevelsCardSavesAndReloadsItsPrices() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        CardPrices card = AppTestSupport.openPart(main, "card_prices");
        newRecord(card);
        card.codeField.setText("1");
        card.nameField.setText("Wholesale");
        card.price0.setText("1.5");
        card.price14.setText("9");
        click(card, R.id.imgSave);
        // 9 comes back as 9.0 because the column holds a real.
        assertEquals("1.5|9.0", one("select Price0 || '|' || Price14 from Prices where Code = '1'"));
        newRecord(card);
        // A new record clears the price fields.
        assertEquals("", card.price14.getStr());
        // The state button loads the saved price level back into the card.
        click(card, R.id.imgState);
        assertEquals("Wholesale", card.nameField.getStr());
        assertEquals(9, card.price14.getDouble(), 0.001);
    }

    @Test
    public void taxCardSavesARateAndAppliesTheTaxToAllMaterials() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        sql("insert into Materials (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000011', '1', 'Apple')");
        sql("insert into Materials (GUID, Code, Name) values ('A1000000-0000-4000-8000-000000000012', '2', 'Pear')");
        CardTaxes card = AppTestSupport.openPart(main, "card_taxes");
        newRecord(card);
        card.codeField.setText("1");
        card.nameField.setText("VAT");
        card.price.setText("15");
        click(card, R.id.imgSave);
        String guid = one("select GUID from Taxes where Code = '1'");
        // Type 0 is what is stored when the card sets no tax type.
        assertEquals("15.0|0", one("select Price || '|' || Type from Taxes where Code = '1'"));
        // This button sets the tax on the materials: both rows inserted above now point to it.
        click(card, R.id.calculate_price);
        assertEquals("2", one("select count(*) from Materials where TaxGUID = '" + guid + "'"));
    }

    @Test
    public void smartMaterialsEntersOneItemALineWithItsGroupAndPart() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        // Each text field holds one material per line, and lines at the same position across the
        // fields belong to the same item.
        SmartMaterials smart = AppTestSupport.openPart(main, "smart_materials");
        ((ArbDBEditNull) smart.findViewById(R.id.edtNames)).setText("Tea\nCoffee");
        ((ArbDBEditNull) smart.findViewById(R.id.edtPrice1)).setText("1.25\n3");
        ((ArbDBEditNull) smart.findViewById(R.id.edtGroupName)).setText("Hot drinks\nHot drinks");
        ((ArbDBEditNull) smart.findViewById(R.id.edtPartName)).setText("Bar\nBar");
        ((ArbDBEditNull) smart.findViewById(R.id.edtUnit3)).setText("Cup\nCup");
        ((ArbDBEditNull) smart.findViewById(R.id.edtBarcode)).setText("111\n222");
        smart.clickOK(null);
        AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() == null, 10000);
        // Repeated group and part names create only one row each, which both items share.
        assertEquals("1", one("select count(*) from Groups where Name = 'Hot drinks'"));
        assertEquals("1", one("select count(*) from Parts where Name = 'Bar'"));
        // The second line of every field went to Coffee, joined here to its group and part by
        // GUID.
        assertEquals("Coffee|3.0|Cup|222|Hot drinks|Bar", one("select m.Name || '|' || m.Consumer || '|' || m.Unity || '|' || m.Barcode || '|' || g.Name || '|' || p.Name"
                + " from Materials m join Groups g on g.GUID = m.GroupGUID join Parts p on p.GUID = m.PartGUID where m.Name = 'Coffee'"));
        assertEquals("2", one("select count(*) from Materials"));
    }
}
