package acc.db.accapp;

import android.app.Activity;
import android.app.Dialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import com.taldavik.pos.Main;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbsqlserver.ArbDbCursor;

@RunWith(RobolectricTestRunner.class)
public class AccbillsProbeTest {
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
    static void err(String tag) {
        System.out.println("PROBE ERR " + tag + ": " + ArbGlobal.messageError.replace("\n", " / "));
        ArbGlobal.messageError = "";
        Dialog d = AppTestSupport.showingDialog();
        if (d != null) System.out.println("PROBE DLG " + tag + ": " + AppTestSupport.texts(d.getWindow().getDecorView()).replace("\n", " / "));
    }
    @Test
    public void probe() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        ArbGlobal.messageError = "";
        CardAccounts card = AppTestSupport.openPart(main, "card_accounts");
        err("open");
        card.findViewById(R.id.imgSearchRecord).performClick();
        AppTestSupport.idle(500);
        System.out.println("PROBE code0 " + card.codeField.getStr() + " loadingDone " + card.loadingDone + " last " + card.parentEdit.lastGuid + " pend " + card.parentEdit.guidPending + " cur " + card.currentGuid);
        card.parentEdit.setText("121\n");
        AppTestSupport.idle(500);
        System.out.println("PROBE code " + card.codeField.getStr() + " final " + card.finalEdit.getGUID() + " ptext " + card.parentEdit.getText() + " gen " + BondCodes.generateCodeFromDb("Accounts", "B0000000-0000-4000-8000-000000000007", "", true));
        err("parent");
    }
}
