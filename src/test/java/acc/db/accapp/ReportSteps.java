package acc.db.accapp;

import android.view.View;
import android.widget.PopupMenu;

import com.taldavik.pos.Main;

import org.robolectric.shadows.ShadowPopupMenu;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the report tests: a home report run to its preview, its grid read back. */
final class ReportSteps {

    private ReportSteps() {
    }

    /**
     * Saves a journal entry from the home part "entry_bonds" (account code, debit, credit a line)
     * and posts it from the entry's menu: the account reports count posted entries only.
     */
    static void postedEntry(Main main, String[]... lines) {
        EntryBonds entry = AppTestSupport.openPart(main, "entry_bonds");
        for (String[] line : lines) {
            JournalEntryTest.addLine(entry, line[0], line[1], line[2]);
        }
        entry.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        entry.findViewById(R.id.imageBack).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            if (menu.getMenu().getItem(i).getTitle().toString().equals(AppContext.translate(R.string.menu_post))) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
            }
        }
        AppTestSupport.idle(1000);
        entry.finish();
    }

    /**
     * A voucher pattern from the settings hub ("patternsBonds") on the cash box, its entries posted
     * on save, and one voucher of it saved from its home button with the line (account code, debit,
     * credit); returns the voucher screen.
     */
    static Bonds postedVoucher(Main main, String pattern, String account, String debit, String credit) throws Exception {
        if (DocTestSupport.queryRow("select count(*) from BondsPatterns where Name = '" + pattern + "'").equals("0")) {
            CardBondsPatterns card = DocTestSupport.openPatterns(main, "patternsBonds");
            card.findViewById(R.id.imgSearchRecord).performClick();
            card.nameField.setText(pattern);
            card.defAccEdit.setText("121\n");
            card.debitCheck.setChecked(true);
            card.creditCheck.setChecked(true);
            card.autoPostingCheck.setChecked(true);
            card.findViewById(R.id.imgSave).performClick();
            AppTestSupport.idle(500);
            card.finish();
        }
        main.showHome();
        Bonds voucher = DocTestSupport.openDocument(main, pattern);
        JournalEntryTest.addLine(voucher, account, debit, credit);
        voucher.findViewById(R.id.shiftButton2).performClick();
        AppTestSupport.idle(800);
        return voucher;
    }

    /** A keypad POS sale from the home (PosSaleTest's pattern and items): two Tea at 5, one Coffee at 7. */
    static void posSale(Main main) throws Exception {
        PosSales sales = PosSaleTest.openPos(main, PosSaleTest.posPattern(1));
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.addByCode(sales, "100");
        PosSaleTest.addByCode(sales, "101");
        PosSaleTest.save(sales);
        sales.finish();
        main.showHome();
    }

    /**
     * A POS voucher (PosScreensTest's steps): a POS voucher pattern, its home button, 25 from the
     * account to the contra account; returns the two account GUIDs.
     */
    static String[] posVoucher(Main main) throws Exception {
        PosSaleTest.sql("insert into PosBondsPatterns (Number, GUID, Code, Name, Type, IsView) values (1, 'F2000000-0000-4000-8000-000000000003', '1', 'Cash in', 0, 1)");
        String leaves = "select GUID as V from Accounts where Type = 1 and GUID not in (select ParentGuid from Accounts) order by Code limit 1";
        String[] accounts = {AppContext.getDatabase().getValueSQL(leaves, "V", ""), AppContext.getDatabase().getValueSQL(leaves + " offset 3", "V", "")};
        main.showHome();
        TextPair pair = new TextPair();
        pair.first = "F2000000-0000-4000-8000-000000000003";
        main.clickPart(pair);
        BondsPos bond = AppTestSupport.startNext(main);
        AppTestSupport.idle(1000);
        bond.accountEdit.setGUID(accounts[0]);
        bond.contraAccountEdit.setGUID(accounts[1]);
        bond.amountEdit.setText("25");
        bond.findViewById(R.id.bondsPosSave).performClick();
        AppTestSupport.idle(2000);
        bond.finish();
        main.showHome();
        return accounts;
    }

    /** Opens the report's filter screen from its home part. */
    static <T extends BaseReportActivity> T open(Main main, String part) {
        T report = AppTestSupport.openPart(main, part);
        if (report == null) {
            throw new AssertionError("home part " + part + " opened nothing");
        }
        return report;
    }

    /** Presses the filter screen's report button and returns the preview once its grid is filled. */
    static <T extends ReportPreview> T run(BaseReportActivity report) {
        report.findViewById(R.id.btn_report).performClick();
        if (!AppTestSupport.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null, 5000)) {
            throw new AssertionError("no preview: " + DocTestSupport.dialogText() + DocTestSupport.toast());
        }
        T preview = AppTestSupport.startNext(report);
        if (!AppTestSupport.waitFor(() -> preview.filter != null && preview.listView.getAdapter() != null, 10000)) {
            throw new AssertionError("the preview's grid was not filled");
        }
        AppTestSupport.idle(200);
        return preview;
    }

    /** The grid's column of the given field, one cell a row joined by '|'. */
    static String column(ReportPreview preview, String field) {
        ReportAdapter grid = preview.filter;
        for (int col = 0; col < grid.columns.length; col++) {
            if (grid.columns[col].label.equals(field)) {
                StringBuilder out = new StringBuilder();
                for (int row = 0; row < grid.rowCount; row++) {
                    out.append(row == 0 ? "" : "|").append(grid.cells[col][row]);
                }
                return out.toString();
            }
        }
        StringBuilder labels = new StringBuilder();
        for (SettingsState column : grid.columns) {
            labels.append(' ').append(column.label);
        }
        throw new AssertionError("no column " + field + " among" + labels);
    }

    /** The totals the preview shows under its grid, one a line. */
    static String totals(ReportPreview preview) {
        return AppTestSupport.texts(preview.findViewById(R.id.header_layout));
    }

    /** Taps a grid row twice (select, then open): the row's card dialog shows its documents and cards. */
    static View openRow(ReportPreview preview, int row) {
        for (int i = 0; i < 2; i++) {
            preview.listView.performItemClick(null, row, row);
            AppTestSupport.idle(200);
        }
        return preview.filter.dlgRptCard == null ? null : preview.filter.dlgRptCard.getWindow().getDecorView();
    }
}
