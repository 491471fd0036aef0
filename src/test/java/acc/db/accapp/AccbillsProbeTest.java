package acc.db.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccbillsProbeTest {
    static void err(String tag) {
        System.out.println("PROBE ERR " + tag + ": " + ArbGlobal.messageError.replace("\n", " / ").replace(" / DB294 / Resource ID #0xffe8eaf6", "") + " TOAST " + DocTestSupport.toast() + " DLG " + DocTestSupport.dialogText().replace("\n", " / "));
        ArbGlobal.messageError = "";
    }
    static void entry(String guid, String date, String acc, double debit, double credit) throws Exception {
        AppContext.getDatabase().execSQL("insert into EntryBonds (GUID, Number, Date, IsRecycleBin) values ('" + guid + "', 1, '" + date + "', 0)");
        AppContext.getDatabase().execSQL("insert into EntryBondsItems (GUID, ParentGUID, AccountGUID, Debit, Credit) values ('" + java.util.UUID.randomUUID().toString().toUpperCase() + "', '" + guid + "', '" + acc + "', " + debit + ", " + credit + ")");
    }
    @Test
    public void probe() throws Exception {
        Main main = DocTestSupport.home();
        entry("E0000000-0000-4000-8000-000000000001", "2026-01-10 00:00:00", "B0000000-0000-4000-8000-000000000007", 500, 0);
        entry("E0000000-0000-4000-8000-000000000002", "2026-02-10 00:00:00", "B0000000-0000-4000-8000-000000000007", 0, 200);
        ArbGlobal.messageError = "";
        ChartAccounts chart = AppTestSupport.openPart(main, "chart_accounts");
        shadowOf(chart.listView).performItemClick(chart.guids.indexOf("B0000000-0000-4000-8000-000000000007"));
        CardAccounts card = AppTestSupport.startNext(chart);
        err("card " + card.codeField.getStr());
        card.findViewById(R.id.img_accounts_recalc_items).performClick();
        ReconciliationBalance rec = AppTestSupport.startNext(card);
        AppTestSupport.idle(500);
        err("rec " + rec);
        System.out.println("PROBE list " + AppTestSupport.texts(rec.getWindow().getDecorView()).replace("\n", " | "));
        rec.findViewById(R.id.total_group_list_lay).performClick();
        err("dlg");
        rec.dialogDateEdit.setText("2026-01-31");
        AppTestSupport.idle(200);
        System.out.println("PROBE bal " + rec.debitEdit.getText() + " " + rec.creditEdit.getText() + " " + rec.balanceEdit.getText());
        rec.balanceDialog.findViewById(R.id.ok_button).performClick();
        AppTestSupport.idle(500);
        err("ok");
        System.out.println("PROBE row " + DocTestSupport.queryRow("select AccountGUID, Date, Debit, Credit from BalanceReconciliation"));
        System.out.println("PROBE list " + AppTestSupport.texts(rec.getWindow().getDecorView()).replace("\n", " | "));
    }
}
