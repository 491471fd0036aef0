/*
 * Opens the popup menus of the currency record card and of the record-usage report through their
 * buttons. It reads their rows as "title|" strings and picks rows by calling each popup's click
 * listener, which Robolectric's ShadowPopupMenu exposes. The tests check which rows appear,
 * including the save-all row while ArbDeveloper.isApp is set, and that save-all rewrites every
 * Currency row. They also check that the security menu's second row stores SecurityID 1, that the
 * usage row opens the usage report on the card's GUID, and that a saved voucher writes a
 * UserStatus row the usage report lists.
 */
package acc.db.accapp;

import android.app.Activity;
import android.view.Menu;
import android.widget.PopupMenu;

import arb.mhm.arbstandard.ArbDeveloper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen menus: a record card's menu and security menu (AccMenu kinds 0 and 1) and a report's
 * menu (ScreenMenu).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenMenuTest {

    static PopupMenu open(Activity screen, int button) {
        screen.findViewById(button).performClick();
        // Returns the latest popup Robolectric recorded, which is the one this click just showed.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static String rows(PopupMenu popup) {
        Menu menu = popup.getMenu();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Every title is followed by '|', the last one too, so "Help|Close|" means exactly two
            // rows.
            rows.append(menu.getItem(i).getTitle()).append('|');
        }
        return rows.toString();
    }

    static void pick(PopupMenu popup, int row) {
        // The shadow's listener is invoked directly instead of tapping a row, and the idle wait
        // lets the chosen action's work run.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(row));
        AppTestSupport.idle(300);
    }

    @Test
    public void cardMenuOpensWithItsRowsAndSaveAllWalksEveryRecord() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        RecordCardTest.saveNew(card, "EUR", "Euro");
        RecordCardTest.saveNew(card, "GBP", "Pound");
        assertEquals("Record usage status|Help|Close|", rows(open(card, R.id.imgAndCameraSearch)));

        // Backdating every row's ModifiedDate makes save-all detectable: afterwards, no row may
        // still have a date before 2001.
        AppContext.getDatabase().execSQL("update Currency set ModifiedDate = '2000-01-01 00:00:00'");
        boolean developer = ArbDeveloper.isApp;
        ArbDeveloper.isApp = true; // the developer switch (ArbProcessMes' check box) offers save-all
        PopupMenu menu;
        // The flag is read while the menu is built, so it is set only around open, and the finally
        // block restores the static even if open throws.
        try {
            menu = open(card, R.id.imgAndCameraSearch);
        } finally {
            ArbDeveloper.isApp = developer;
        }
        assertEquals("Save all records|Record usage status|Help|Close|", rows(menu));
        pick(menu, 0);
        assertEquals(0, RecordCardTest.count("ModifiedDate < '2001-01-01'"));
        // Three rows: the currency the card started with plus EUR and GBP, so save-all touched all
        // of them.
        assertEquals(3, RecordCardTest.count("1 = 1"));

        // Without the developer flag, row 2 is Close, which must finish the card.
        pick(open(card, R.id.imgAndCameraSearch), 2);
        assertTrue(card.isFinishing());
    }

    @Test
    public void securityMenuSetsWhoMayChangeTheRecord() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        RecordCardTest.saveNew(card, "EUR", "Euro");
        PopupMenu menu = open(card, R.id.imgMode);
        assertEquals("Open to every user|Only its creator may change it|Private: only its creator may see it|", rows(menu));
        // Row 1 is "Only its creator may change it", and after the save that choice must show up
        // as SecurityID 1.
        pick(menu, 1);
        card.findViewById(R.id.imgSave).performClick();
        // The save runs in the background, so the query is polled for up to 3 s, and a query
        // exception counts as not yet saved.
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return "1".equals(RecordCardTest.one("select SecurityID from Currency where Code = 'EUR'"));
            } catch (Exception e) {
                return false;
            }
        }, 3000));
    }

    @Test
    public void cardMenuOpensTheRecordUsageReportWhoseMenuCloses() throws Exception {
        CardCurrency card = RecordCardTest.openCard();
        RecordCardTest.saveNew(card, "EUR", "Euro");
        pick(open(card, R.id.imgAndCameraSearch), 0);
        // The usage report is started from AppContext.mainActivity, not from the card, so it is
        // taken from there.
        RecordUsageStatusReport report = AppTestSupport.startNext(AppContext.mainActivity);
        // The GUIDs are compared without regard to case, because the card and the report's field
        // may format them differently.
        assertTrue(card.currentGuid.equalsIgnoreCase(report.cardEdit.getStr()));
        PopupMenu menu = open(report, R.id.btn_more);
        assertEquals("Help|Close|", rows(menu));
        pick(menu, 1);
        assertTrue(report.isFinishing());
    }

    @Test
    public void savedVoucherWritesTheUsageRowThatTheUsageReportLists() throws Exception {
        com.taldavik.pos.Main main = DocTestSupport.home();
        Bonds voucher = ReportSteps.postedVoucher(main, "Receipts", "1231", "", "500");
        // queryRow joins the row's columns with '|', so "0|Bonds" is State 0 and TableID "Bonds".
        assertEquals("0|Bonds", DocTestSupport.queryRow("select State, TableID from UserStatus where CardGUID = '" + voucher.currentGuid + "'"));
        main.showHome();
        ReportPreview preview = ReportSteps.run(ReportSteps.open(main, "record_usage_status"));
        // column joins a column's cells with '|', so equality means the report lists exactly one
        // row, the voucher's.
        assertEquals(voucher.currentGuid, ReportSteps.column(preview, "CardGUID"));
    }
}
