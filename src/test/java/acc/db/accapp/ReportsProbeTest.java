package acc.db.accapp;

import android.app.Activity;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbsqlserver.ArbDbCursor;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
//@Config(shadows = {ReportsDebugTest.ShadowArbGlobal.class}, instrumentedPackages = {"arb.mhm.arbstandard"})
public class ReportsProbeTest {
    static String q(String sql) {
        try {
            ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
            StringBuilder b = new StringBuilder();
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    for (int i = 0; i < c.getColumnCount(); i++) b.append(c.getStr(i)).append('|');
                    b.append('\n');
                    c.moveToNext();
                }
            } finally { c.close(); }
            return b.toString();
        } catch (Exception e) { return "EXC " + e; }
    }

    static void dump(ReportPreview p) {
        System.out.println("PREVIEW " + p.getClass().getSimpleName() + " rows=" + p.filter.rowCount + "\nSQL " + p.sql + "\nSQL2 " + p.sqlSecondary + "\nRES " + q(p.sql) + "\nRES2 " + q(p.sqlSecondary));
        for (int i = 0; i < p.filter.cells.length; i++) { StringBuilder b = new StringBuilder(); for (int r = 0; r < p.filter.rowCount; r++) b.append(p.filter.cells[i][r]).append(" | "); System.out.println("COL " + i + " " + p.filter.columns[i].label + " vis=" + p.filter.columns[i].visible + " rate=" + p.filter.columns[i].rate + ": " + b); }
        System.out.println("TOTALS " + ReportSteps.totals(p).replace("\n", " / "));
        for (int r = 0; r < p.filter.rowCount; r++) { GuidState g = p.filter.rowStates[r]; System.out.println("ROWSTATE " + r + " 1=" + g.guid1 + " 2=" + g.guid2 + " 3=" + g.guid3 + " 4=" + g.guid4 + " 5=" + g.guid5 + " 6=" + g.guid6 + " 7=" + g.guid7 + " 8=" + g.guid8 + " 12=" + g.guid12 + " 13=" + g.guid13); }
    }

    @Test
    public void start() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startNewDatabase();
        android.app.Dialog d = AppTestSupport.showingDialog();
        System.out.println("START dialog=" + (d == null ? null : AppTestSupport.texts(d.getWindow().getDecorView()).replace("\n", " / ")));
        System.out.println("START main=" + AppTestSupport.texts(main.getWindow().getDecorView()).replace("\n", " / "));
        System.out.println("START err=" + ArbGlobal.messageError.replace("\n", " / "));
    }

    @Test
    public void entry() throws Exception {
        com.taldavik.pos.Main main;
        try { main = DocTestSupport.home(); } catch (Throwable t) { android.app.Dialog d = AppTestSupport.showingDialog(); System.out.println("STARTFAIL " + t + " dialog=" + (d == null ? null : d.getClass() + " " + AppTestSupport.texts(d.getWindow().getDecorView()))); throw t; }
        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        entry.costEdit.setText("1\n");
        JournalEntryTest.addLine(entry, "121", "100", "");
        JournalEntryTest.addLine(entry, "41", "", "100");
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        entry.findViewById(R.id.imageBack).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getMenu().size(); i++) rows.append(menu.getMenu().getItem(i).getTitle()).append('|');
        System.out.println("MENU " + rows);
        for (int i = 0; i < menu.getMenu().size(); i++) if (menu.getMenu().getItem(i).getTitle().toString().equals(System.getProperty("postrow", "Post"))) org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        AppTestSupport.idle(1500);
        AppContext.getDatabase().execSQL("update EntryBonds set IsPosted = 1");
        System.out.println("ENTRIES\n" + q("select GUID, Number, Date, IsPosted, IsRecycleBin from EntryBonds") + "\nITEMS\n" + q("select AccountGUID, Debit, Credit, Date from EntryBondsItems"));
        entry.finish();
        for (String part : System.getProperty("rep", "trial_balance").split(",")) {
            System.out.println("===== REPORT " + part);
            BaseReportActivity r = ReportSteps.open(main, part);
            if (r instanceof LedgerReport) ((LedgerReport) r).accountsEdit.setText("121\n");
            try { dump(ReportSteps.run(r)); } catch (Throwable t) { System.out.println("FAILED " + t); }
        }
    }
}
