package acc.db.accapp;

import android.widget.CheckBox;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account reports of the home's reports row, over journal entries saved from "entry_bonds". */
@RunWith(RobolectricTestRunner.class)
public class AccountReportsTest {

    static final String CASH = "B0000000-0000-4000-8000-000000000007";
    static final String SALES = "B0000000-0000-4000-8000-000000000022";

    @Test
    public void trialBalanceShowsEachAccountAndItsDebitsEqualItsCredits() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        TrialBalanceReport report = ReportSteps.open(main, "trial_balance");
        ((CheckBox) report.findViewById(R.id.ch_is_child)).setChecked(true);
        report.showTotalCheck.setChecked(true);
        ReportPreview preview = ReportSteps.run(report);

        assertEquals("121|41", ReportSteps.column(preview, "AccCode"));
        assertEquals(CASH + "|" + SALES, ReportSteps.column(preview, "AccGUID"));
        assertEquals("100|", ReportSteps.column(preview, "PeriodDebit"));
        assertEquals("|100", ReportSteps.column(preview, "PeriodCredit"));
        String totals = ReportSteps.totals(preview);
        assertTrue(totals, totals.contains("Debit: 100\n") && totals.contains("Credit: 100\n"));
    }

    @Test
    public void ledgerListsTheAccountsEntriesWithTheirBalance() throws Exception {
        Main main = DocTestSupport.home();
        ReportSteps.postedEntry(main, new String[]{"121", "100", ""}, new String[]{"41", "", "100"});
        ReportSteps.postedEntry(main, new String[]{"32", "30", ""}, new String[]{"121", "", "30"});
        LedgerReport report = ReportSteps.open(main, "report_ledger");
        report.accountsEdit.setText("121\n");
        ReportPreview preview = ReportSteps.run(report);

        assertEquals("100|", ReportSteps.column(preview, "Debit"));
        assertEquals("|30", ReportSteps.column(preview, "Credit"));
        assertEquals("100|70", ReportSteps.column(preview, "Balance"));
        assertEquals("41|32", ReportSteps.column(preview, "AccCode"));
        String totals = ReportSteps.totals(preview);
        assertTrue(totals, totals.contains("Debit: 100\n") && totals.contains("Credit: 30\n") && totals.contains("Balance: 70"));
    }
}
