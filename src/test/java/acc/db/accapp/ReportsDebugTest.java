package acc.db.accapp;

import android.app.Activity;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ReportsDebugTest.ShadowArbGlobal.class}, instrumentedPackages = {"arb.mhm.arbstandard"})
public class ReportsDebugTest {

    @Implements(ArbGlobal.class)
    public static class ShadowArbGlobal {
        @Implementation
        public static void addError(String note, Exception ex, boolean mesTextShow, String textSQL) {
            System.out.println("ADDERROR " + note + " " + textSQL);
            ex.printStackTrace(System.out);
        }
    }

    @Test
    public void run() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        if (Boolean.getBoolean("pat")) {
            AppContext.getDatabase().execSQL("insert into BillsPatterns (GUID, Number, Name, LatinName, IsView, IsNotPostWarehouses, Type) values ('11111111-0000-0000-0000-000000000001', 1, 'Sales', 'Sales', 1, 0, 1)");
            AppContext.getDatabase().execSQL("insert into BondsPatterns (GUID, Number, Name, LatinName, IsView, Type) values ('11111111-0000-0000-0000-000000000002', 1, 'Receipt', 'Receipt', 1, 1)");
            AppContext.getDatabase().execSQL("insert into PosPatterns (GUID, Number, Name, LatinName, IsView, Type) values ('11111111-0000-0000-0000-000000000003', 1, 'Pos', 'Pos', 1, 0)");
            AppContext.getDatabase().execSQL("insert into PosBondsPatterns (GUID, Number, Name, LatinName, IsView, Type) values ('11111111-0000-0000-0000-000000000004', 1, 'PosB', 'PosB', 1, 0)");
        }
        System.out.println("DIALOG " + AppTestSupport.showingDialog());
        for (String name : System.getProperty("rep", "TrialBalanceReport").split(",")) {
        System.out.println("===== REPORT " + name);
        Activity rep = AppTestSupport.openPart(main, name);
        System.out.println("SCREEN " + rep);
        if (rep == null) continue;
        AppTestSupport.idle(500);
        System.out.println("TEXTS " + AppTestSupport.texts(rep.getWindow().getDecorView()));
        if (rep instanceof GraphReport) { AppTestSupport.idle(3000); BarChart g = ((GraphReport) rep).graphData; System.out.println("GRAPH count=" + g.count + " chart=" + g.chart + " a1=" + g.hasAmount1+g.hasAmount2+g.hasAmount3+g.hasAmount4+g.hasAmount5); continue; }
        rep.findViewById(R.id.btn_report).performClick();
        AppTestSupport.idle(2000);
        android.app.Dialog dlg = AppTestSupport.showingDialog();
        System.out.println("AFTERCLICK dialog=" + (dlg == null ? null : AppTestSupport.texts(dlg.getWindow().getDecorView())) + " toast=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity prev = AppTestSupport.startNext(rep);
        System.out.println("PREV " + prev);
        if (prev != null) {
            AppTestSupport.idle(2000);
            System.out.println("PTEXTS " + AppTestSupport.texts(prev.getWindow().getDecorView()));
            if (prev instanceof ReportPreview) System.out.println("ROWS " + (((ReportPreview) prev).filter == null ? "nofilter" : ((ReportPreview) prev).filter.rowCount));
            if (Boolean.getBoolean("exp") && prev instanceof ReportPreview) {
                ReportPreview p = (ReportPreview) prev;
                for (int i = 0; i < p.filter.cells.length; i++) { StringBuilder b = new StringBuilder(); for (int r = 0; r < p.filter.rowCount; r++) b.append(p.filter.cells[i][r]).append(" | "); System.out.println("COL " + i + " " + p.filter.columns[i].label + " vis=" + p.filter.columns[i].visible + " rate=" + p.filter.columns[i].rate + ": " + b); }
                System.out.println("FILTERVALUES " + java.util.Arrays.toString(p.filterValues));
                AppStorage.createDefaultPaths(false);
                for (int id : new int[]{R.id.exportView, R.id.emailView, R.id.shareView}) {
                    p.findViewById(id).performClick();
                    AppTestSupport.idle(3000);
                    System.out.println("CLICKED " + p.getResources().getResourceEntryName(id) + " started=" + org.robolectric.Shadows.shadowOf(p).getNextStartedActivity());
                }
                java.nio.file.Files.walk(p.getFilesDir().toPath()).filter(f -> f.toString().matches(".*\\.(xls|csv|pdf)$")).forEach(f -> { System.out.println("FILE " + f + " " + f.toFile().length()); if (f.toString().endsWith(".csv")) try { System.out.println(new String(java.nio.file.Files.readAllBytes(f), "UTF-8")); } catch (Exception e) {} });
            }
        }
        }
    }
}
