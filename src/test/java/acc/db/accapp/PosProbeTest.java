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
