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
    public void bills() throws Exception {
        com.taldavik.pos.Main main = DocTestSupport.home();
        DocTestSupport.addMaterial("A1000000-0000-4000-8000-000000000011", "M1", "Apple");
        DocTestSupport.addBillPattern(main, "Purchases", 0);
        DocTestSupport.addBillPattern(main, "Sales", 1);
        DocTestSupport.saveBill(main, "Purchases", "M1", "10", "4").finish();
        DocTestSupport.saveBill(main, "Sales", "M1", "3", "7").finish();
        System.out.println("BILLS " + q("select BillsPatterns.Name, Bills.Number, Total, TotalNet, QtyItems, IsPosted, EntryGUID, Bills.IsRecycleBin from Bills join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID"));
        main.showHome();
        for (String part : System.getProperty("rep", "sales_bill_report").split(",")) {
            System.out.println("===== REPORT " + part);
            BaseReportActivity r = ReportSteps.open(main, part);
            if (r instanceof ArticleMovementReport) try { ((ArticleMovementReport) r).materialEdit.setText("M1\n"); } catch (Throwable t) { System.out.println("NOMAT " + t); }
            System.out.println("FILTERTEXTS " + AppTestSupport.texts(r.getWindow().getDecorView()).replace("\n", " / "));
            try { dump(ReportSteps.run(r)); } catch (Throwable t) { System.out.println("FAILED " + t); }
        }
    }

    @Test
    public void folders() throws Exception {
        com.taldavik.pos.Main main = DocTestSupport.home();
        java.io.File f = new java.io.File(AppStorage.getInternalFilesDir(main), StoragePaths.getDatabaseFolder() + "files");
        System.out.println("FOLDER " + f + " exists=" + f.exists());
        java.nio.file.Files.walk(main.getFilesDir().toPath()).forEach(p -> System.out.println("WALK " + p));
    }

    @Test
    public void pos() throws Exception {
        com.taldavik.pos.Main main = AppTestSupport.startLoggedIn();
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.addByCode(sales, "101");
        PosSaleTest.save(sales);
        System.out.println("POSROWS " + q("select GUID, Number, Total, TotalNet, StateBill, IsRecycleBin, Date, PosPatternsGUID from Pos"));
        sales.finish();
        main.showHome();
        for (String part : System.getProperty("rep", "sales_report").split(",")) {
            System.out.println("===== REPORT " + part);
            android.app.Activity a = AppTestSupport.openPart(main, part);
            System.out.println("SCREEN " + a);
            if (a instanceof GraphReport) { AppTestSupport.idle(3000); BarChart g = ((GraphReport) a).graphData; System.out.println("GRAPH count=" + g.count + " texts=" + AppTestSupport.texts(a.getWindow().getDecorView()).replace("\n", " / ")); continue; }
            if (!(a instanceof BaseReportActivity)) continue;
            BaseReportActivity r = (BaseReportActivity) a;
            System.out.println("FILTERTEXTS " + AppTestSupport.texts(r.getWindow().getDecorView()).replace("\n", " / "));
            try { dump(ReportSteps.run(r)); } catch (Throwable t) { System.out.println("FAILED " + t); }
        }
    }

    @Test
    public void voucher() throws Exception {
        com.taldavik.pos.Main main = DocTestSupport.home();
        Bonds v = ReportSteps.postedVoucher(main, "Receipts", "1231", "", "500");
        v.finish();
        v = ReportSteps.postedVoucher(main, "Receipts", "211", "200", "");
        System.out.println("BONDS\n" + q("select b.GUID, b.Number, e.IsPosted, e.IsRecycleBin from Bonds b join EntryBonds e on e.GUID = b.EntryGUID"));
        for (String part : System.getProperty("rep", "trial_balance").split(",")) {
            System.out.println("===== REPORT " + part);
            if (part.equals("DELETE")) {
                v.findViewById(R.id.imgPreviousYrecord).performClick();
                AppTestSupport.idle(500);
                System.out.println("DELDLG " + DocTestSupport.dialogText().replace("\n", " / "));
                try { DocTestSupport.confirm(); } catch (Throwable t) { System.out.println("NOCONFIRM " + t); }
                AppTestSupport.idle(1000);
                System.out.println("AFTERDEL " + DocTestSupport.toast() + "\n" + q("select b.GUID, b.Number, e.IsPosted, e.IsRecycleBin from Bonds b join EntryBonds e on e.GUID = b.EntryGUID"));
                continue;
            }
            BaseReportActivity r = ReportSteps.open(main, part);
            try { ReportPreview p = ReportSteps.run(r); dump(p);
                if (part.equals("trial_balance")) {
                    AppStorage.createDefaultPaths(false);
                    for (int id : new int[]{R.id.exportView, R.id.emailView, R.id.shareView}) {
                        p.findViewById(id).performClick();
                        AppTestSupport.idle(3000);
                        System.out.println("CLICKED " + p.getResources().getResourceEntryName(id) + " started=" + org.robolectric.Shadows.shadowOf(p).getNextStartedActivity() + " main=" + org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() + " dlg=" + DocTestSupport.dialogText().replace("\n", " / ") + " err=" + ArbGlobal.messageError.replace("\n", " / "));
                    }
                    java.nio.file.Files.walk(p.getFilesDir().toPath()).filter(f -> f.toString().matches(".*\\.(xls|csv|pdf)$")).forEach(f -> { System.out.println("FILE " + f + " " + f.toFile().length()); if (f.toString().endsWith(".csv")) try { System.out.println(new String(java.nio.file.Files.readAllBytes(f), "UTF-8")); } catch (Exception e) {} });
                }
            } catch (Throwable t) { System.out.println("FAILED " + t); }
        }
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
        VouchersTest.addPattern(main, "patternsBonds", "Receipts", "121");
        main.showHome();
        Bonds receipt = DocTestSupport.openDocument(main, "Receipts");
        JournalEntryTest.addLine(receipt, "1231", "", "500");
        receipt.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        receipt.finish();
        System.out.println("BONDS\n" + q("select b.GUID, b.Number, e.IsPosted from Bonds b join EntryBonds e on e.GUID = b.EntryGUID"));
        for (String part : System.getProperty("rep", "trial_balance").split(",")) {
            System.out.println("===== REPORT " + part);
            BaseReportActivity r = ReportSteps.open(main, part);
            if (r instanceof LedgerReport) ((LedgerReport) r).accountsEdit.setText("121\n");
            System.out.println("FILTERTEXTS " + AppTestSupport.texts(r.getWindow().getDecorView()).replace("\n", " / "));
            try { dump(ReportSteps.run(r)); } catch (Throwable t) { System.out.println("FAILED " + t); }
        }
    }
}
