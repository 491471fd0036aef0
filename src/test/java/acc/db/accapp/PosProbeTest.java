package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PosProbeTest.ShadowArbGlobal.class}, instrumentedPackages = {"arb.mhm.arbstandard"})
public class PosProbeTest {
    @Implements(ArbGlobal.class)
    public static class ShadowArbGlobal {
        @Implementation
        public static void addError(String note, Exception ex, boolean b, String sql) {
            if (ex.getMessage() != null && ex.getMessage().contains("0xffe8eaf6")) return;
            System.out.println("PROBE-ERR " + note + " " + sql);
            ex.printStackTrace(System.out);
        }
    }

    static void sql(String s) {
        try { AppContext.getDatabase().execSQL(s); } catch (Exception e) { System.out.println("PROBE sqlfail " + s + " " + e); }
    }

    static Main login() throws Exception {
        Main main = AppTestSupport.startNewDatabase();
        if (AppTestSupport.showingDialog() != null) AppTestSupport.login("Admin", "");
        System.out.println("PROBE user=" + AppContext.currentUserGuid);
        for (String c : new String[]{"Color1 int", "Color2 int", "DefCurrencyGUID uniqueidentifier", "DefExtra float", "DefUnit int", "IsCalVAT bit", "IsChangePrice bit", "IsDeleteFinal bit", "IsDiscRate bit", "IsMandatoryNumberRegester bit", "IsReadOnlyVAT bit", "IsShowNumberRegester bit", "IsVAT bit", "PrinterGUID uniqueidentifier"}) {
            sql("alter table PosPatterns add " + c + " NULL DEFAULT 0");
        }
        for (int k = 2; k <= 5; k++) sql("alter table Materials add PriceNull" + k + " float NULL DEFAULT 0");
        sql("update PosPatterns set DefCurrencyGUID = '00000000-0000-0000-0000-000000000000', PrinterGUID = '00000000-0000-0000-0000-000000000000'");
        AppOptions.periodStart = "2000-01-01"; AppOptions.periodEnd = "2100-12-31";
        return main;
    }

    @Test
    public void probe() throws Exception {
        Main main = login();
        String g = "11111111-2222-3333-4444-555555555555";
        String g0 = "11111111-2222-3333-4444-555555555550";
        String m = "21111111-2222-3333-4444-555555555555";
        String bp = "31111111-2222-3333-4444-555555555555";
        String cash = AppContext.getDatabase().getValueGuid("Accounts", "GUID", "1 = 1");
        sql("insert into BillsPatterns (Number, GUID, Code, Name, LatinName, BillType, Type, IsView, DefCashAccGUID, DefBillAccGUID) values (1, '" + bp + "', '1', 'Sales', 'Sales', 1, 1, 1, '" + cash + "', '" + cash + "')");
        System.out.println("PROBE billpattern=" + bp);
        String cu = "41111111-2222-3333-4444-555555555555";
        sql("insert into Customers (Number, GUID, Code, Name, LatinName, IsView, AccountGUID) values (1, '" + cu + "', '1', 'Cash customer', 'Cash customer', 1, '" + cash + "')");
        sql("insert into PosPatterns (Number, GUID, Code, Name, LatinName, Type, IsView, BillsPatternsGUID, DefCurrencyGUID, PrinterGUID, DefCustGUID) values (1, '" + g + "', '1', 'POS1', 'POS1', 1, 1, '" + bp + "', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000', '" + cu + "')");
        sql("insert into PosPatterns (Number, GUID, Code, Name, LatinName, Type, IsView, BillsPatternsGUID, DefCurrencyGUID, PrinterGUID) values (2, '" + g0 + "', '2', 'TOUCH', 'TOUCH', 0, 1, '" + bp + "', '00000000-0000-0000-0000-000000000000', '00000000-0000-0000-0000-000000000000')");
        sql("insert into Materials (Number, GUID, Code, Name, LatinName, IsView, IsViewPos, PriceNull, Consumer, Wholesale, Unity, Qty, QtyPos) values (1, '" + m + "', '100', 'Tea', 'Tea', 1, 1, 5, 5, 4, 'pc', 10, 10)");
        main.showHome();
        AppTestSupport.idle(300);
        TextPair pair = new TextPair();
        pair.first = g0;
        main.clickPart(pair);
        try {
            Activity t = AppTestSupport.startNext(main);
            AppTestSupport.idle(1500);
            System.out.println("PROBE touch=" + t + " finishing=" + (t == null ? null : t.isFinishing()));
            if (t != null) System.out.println("PROBE touchtexts=" + AppTestSupport.texts(t.getWindow().getDecorView()).replace('\n', '|'));
        } catch (Throwable e) { System.out.println("PROBE touchfail"); e.printStackTrace(System.out); }
        try {
            Intent i = new Intent(main, PosSales.class);
            i.putExtra("PatternsGUID", g);
            PosSales s = Robolectric.buildActivity(PosSales.class, i).setup().get();
            AppTestSupport.idle(1500);
            System.out.println("PROBE sales finishing=" + s.isFinishing() + " texts=" + AppTestSupport.texts(s.getWindow().getDecorView()).replace('\n', '|'));
            s.clickNumber3(null);
            s.barcodeEdit.setText("100");
            s.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 66));
            AppTestSupport.idle(1000);
            System.out.println("PROBE canEdit=" + s.canEditRecord() + " enabled=" + s.barcodeEdit.isEnabled() + " proc=" + s.processScannedCode("100") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            AppTestSupport.idle(1000);
            System.out.println("PROBE items=" + s.billItems.itemCount + " total=" + s.totalEdit.getText());
            BillTotals2 bt = s.getTotalsFor(1);
            System.out.println("PROBE totals count=" + bt.count + " amount=" + bt.amount + " net=" + bt.netTotal + " gross=" + bt.grossTotal + " subD=" + bt.subtotalD + " edit=" + s.totalEdit.getText() + "/" + s.TheEditTotal_TheMatsTotalEdit.getText());
            s.clickSave(null);
            AppTestSupport.idle(3000);
            System.out.println("PROBE pos rows=" + AppContext.getDatabase().getCount("Pos") + " items=" + AppContext.getDatabase().getCount("PosItems") + " dialog=" + AppTestSupport.showingDialog());
            System.out.println("PROBE qty=" + AppContext.getDatabase().getValueSQL("select Qty || '/' || QtyPos as V from Materials", "V", ""));
            System.out.println("PROBE posrow=" + AppContext.getDatabase().getValueSQL("select Number || '/T' || Total || '/TM' || TotalMats || '/TN' || TotalNet || '/TF' || TotalFinal || '/Q' || QtyItems || '/S' || StateBill || '/P' || PayCash as V from Pos", "V", "") + " item=" + AppContext.getDatabase().getValueSQL("select Qty || '/' || Price || '/T' || Total || '/TF' || TotalFinal || '/U' || Unity as V from PosItems", "V", ""));
            if (AppTestSupport.showingDialog() != null) System.out.println("PROBE dlg=" + AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()).replace('\n', '|'));
        } catch (Throwable e) { System.out.println("PROBE salesfail"); e.printStackTrace(System.out); }
    }
}
