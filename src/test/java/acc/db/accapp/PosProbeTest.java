package acc.db.accapp;

import android.app.Activity;
import android.content.Intent;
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

    static void open(Main main, Class<? extends Activity> c) {
        System.out.println("PROBE ===== " + c.getSimpleName());
        try {
            Activity a = Robolectric.buildActivity(c, new Intent(main, c)).setup().get();
            AppTestSupport.idle(1500);
            System.out.println("PROBE " + c.getSimpleName() + " finishing=" + a.isFinishing() + " texts=" + AppTestSupport.texts(a.getWindow().getDecorView()).replace('\n', '|'));
            Intent next = org.robolectric.Shadows.shadowOf(a).peekNextStartedActivity();
            System.out.println("PROBE next=" + next + " dlg=" + (AppTestSupport.showingDialog() == null ? null : AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()).replace('\n', '|')));
        } catch (Throwable e) { System.out.println("PROBE fail " + c.getSimpleName()); e.printStackTrace(System.out); }
    }

    static String fixture(int type) throws Exception {
        for (String c : new String[]{"Color1 int", "Color2 int", "DefCurrencyGUID uniqueidentifier", "DefExtra float", "DefUnit int", "IsCalVAT bit", "IsChangePrice bit", "IsDeleteFinal bit", "IsDiscRate bit", "IsMandatoryNumberRegester bit", "IsReadOnlyVAT bit", "IsShowNumberRegester bit", "IsVAT bit", "PrinterGUID uniqueidentifier"}) {
            try { AppContext.getDatabase().execSQL("alter table PosPatterns add " + c + (c.endsWith("uniqueidentifier") ? " DEFAULT '00000000-0000-0000-0000-000000000000'" : " DEFAULT 0")); } catch (Exception e) { }
        }
        for (int k = 2; k <= 5; k++) { try { AppContext.getDatabase().execSQL("alter table Materials add PriceNull" + k + " float NULL DEFAULT 0"); } catch (Exception e) { } }
        AppOptions.periodStart = "2000-01-01"; AppOptions.periodEnd = "2100-12-31";
        String cash = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1", "V", "");
        sql("insert into BillsPatterns (Number, GUID, Code, Name, BillType, Type, IsView, DefCashAccGUID, DefBillAccGUID) values (1, 'F1000000-0000-4000-8000-000000000001', '1', 'Sales', 1, 1, 1, '" + cash + "', '" + cash + "')");
        sql("insert into Customers (Number, GUID, Code, Name, IsView, AccountGUID) values (1, 'F1000000-0000-4000-8000-000000000002', '1', 'Cash customer', 1, '" + cash + "')");
        sql("insert into Groups (GUID, Code, Name, IsView) values ('F1000000-0000-4000-8000-000000000003', '1', 'Drinks', 1)");
        sql("insert into Materials (Number, GUID, Code, Name, IsView, IsViewPos, GroupGUID, PriceNull, Qty, QtyPos) values (1, 'F1000000-0000-4000-8000-000000000004', '100', 'Tea', 1, 1, 'F1000000-0000-4000-8000-000000000003', 5, 10, 10)");
        sql("insert into Materials (Number, GUID, Code, Name, IsView, IsViewPos, GroupGUID, PriceNull, Qty, QtyPos) values (2, 'F1000000-0000-4000-8000-000000000005', '101', 'Coffee', 1, 1, 'F1000000-0000-4000-8000-000000000003', 7, 10, 10)");
        String g = "F1000000-0000-4000-8000-00000000001" + type;
        sql("insert into PosPatterns (Number, GUID, Code, Name, Type, IsView, BillsPatternsGUID, DefCustGUID) values (1, '" + g + "', '1', 'POS', " + type + ", 1, 'F1000000-0000-4000-8000-000000000001', 'F1000000-0000-4000-8000-000000000002')");
        return g;
    }

    @Test
    public void touch() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        String g = fixture(0);
        main.showHome();
        TextPair pair = new TextPair();
        pair.first = g;
        main.clickPart(pair);
        PosTouchBase t = AppTestSupport.startNext(main);
        AppTestSupport.idle(2000);
        System.out.println("PROBE touch=" + t + " finishing=" + t.isFinishing() + " texts=" + AppTestSupport.texts(t.getWindow().getDecorView()).replace('\n', '|'));
        System.out.println("PROBE groups=" + (t.groupsAdapter == null ? null : t.groupsAdapter.getCount()) + " items=" + t.billItems.itemCount);
    }

    @Test
    public void bonds() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        AppOptions.periodStart = "2000-01-01"; AppOptions.periodEnd = "2100-12-31";
        String pat = "D1000000-0000-4000-8000-000000000001";
        sql("insert into PosBondsPatterns (GUID, Code, Name, Type, IsView) values ('" + pat + "', '1', 'Cash in', 0, 1)");
        String a1 = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1", "V", "");
        String a2 = AppContext.getDatabase().getValueSQL("select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1 offset 3", "V", "");
        Intent i = new Intent(main, BondsPos.class).putExtra("PatternsGUID", pat);
        BondsPos b = Robolectric.buildActivity(BondsPos.class, i).setup().get();
        AppTestSupport.idle(1000);
        System.out.println("PROBE bonds finishing=" + b.isFinishing() + " texts=" + AppTestSupport.texts(b.getWindow().getDecorView()).replace('\n', '|'));
        b.accountEdit.setGUID(a1);
        b.contraAccountEdit.setGUID(a2);
        b.amountEdit.setText("25");
        b.findViewById(R.id.bondsPosSave).performClick();
        AppTestSupport.idle(2000);
        System.out.println("PROBE posbonds=" + AppContext.getDatabase().getValueSQL("select count(*) || '/' || coalesce(max(Debit),'') || '/' || coalesce(max(Credit),'') as V from PosBonds", "V", "") + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dlg=" + (AppTestSupport.showingDialog() == null ? null : AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView()).replace('\n', '|')));
    }

    @Test
    public void probe() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        for (Class<? extends Activity> c : new Class[]{MapTable.class, MapDelivery.class, PosOrder.class, PosSearch.class, PosDisplay.class, RoleSystem.class, RoleSystemScreen.class, TicketSystem.class, PosAdmin.class, MigrateBilling.class}) {
            open(main, c);
        }
    }
}
