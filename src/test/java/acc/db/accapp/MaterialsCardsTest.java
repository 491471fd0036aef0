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
        AppTestSupport.idle(1200);
    }

    /** A scan answered as the zxing scanner answers: SCAN_RESULT to the request that opened it. */
    static void scan(Activity screen, String code) {
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ArbBarcodeActivity.class.getName(), asked.getComponent().getClassName());
        int request = shadowOf(screen).getNextStartedActivityForResult() == null ? 0 : 0;
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        AppTestSupport.idle(300);
    }

    @Test
    public void materialCardAddsEditsAndKeepsAnItemABillUses() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        AppContext.getDatabase().execSQL("insert into Groups (GUID, Code, Name, IsView) values ('A1000000-0000-4000-8000-000000000001', '1', 'Drinks', 1)");
        AppContext.getDatabase().execSQL("insert into Taxes (GUID, Code, Name, IsView, Price) values ('A1000000-0000-4000-8000-000000000002', '1', 'VAT', 1, 15)");
        CardMaterials card = AppTestSupport.openPart(main, "card_materials");
        click(card, R.id.imgSearchRecord);
        card.groupEdit.setGUID("A1000000-0000-4000-8000-000000000001");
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
        System.out.println("ERR " + ArbGlobal.messageError + " toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("ROW " + ProbeMatpeopleTest.rows("select Code, Name, Unity, Unit2, Unit2Fact, Consumer, Consumer2, Barcode, TaxGUID, GroupGUID, DefUnit from Materials"));
        assertEquals("Juice|Piece|Box|12|2.5|27.0|6281000000011|A1000000-0000-4000-8000-000000000002|A1000000-0000-4000-8000-000000000001",
                one("select Name || '|' || Unity || '|' || Unit2 || '|' || Unit2Fact || '|' || Consumer || '|' || Consumer2 || '|' || Barcode || '|' || upper(TaxGUID) || '|' || upper(GroupGUID) from Materials where Code = 'M1'"));

        card.nameField.setText("Orange juice");
        click(card, R.id.imgSave);
        assertEquals("Orange juice", one("select Name from Materials where Code = 'M1'"));
        assertEquals("1", one("select count(*) from Materials"));

        String guid = one("select GUID from Materials where Code = 'M1'");
        AppContext.getDatabase().execSQL("insert into BillItems (GUID, MaterialGUID, Qty) values ('A1000000-0000-4000-8000-000000000003', '" + guid + "', 1)");
        click(card, R.id.imgPreviousYrecord);
        android.app.Dialog confirm = AppTestSupport.showingDialog();
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> AppTestSupport.showingDialog() != null && AppTestSupport.showingDialog() != confirm, 5000);
        System.out.println("ERR " + ArbGlobal.messageError + " DLG " + AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()));
        assertEquals("1", one("select count(*) from Materials"));
    }
}
