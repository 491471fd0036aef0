package acc.db.accapp;

import android.view.Menu;
import android.widget.PopupMenu;

import com.taldavik.pos.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenMenuTest {

    static String rows(PopupMenu popup) {
        Menu menu = popup.getMenu();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            rows.append(menu.getItem(i).getTitle()).append('|');
        }
        return rows.toString();
    }

    @Test
    public void explore() throws Exception {
        Main main = AppTestSupport.startLoggedIn();
        android.app.Activity report = AppTestSupport.openPart(main, "trial_balance");
        System.out.println("REPORT " + report);
        report.findViewById(R.id.btn_more).performClick();
        PopupMenu p2 = ShadowPopupMenu.getLatestPopupMenu();
        System.out.println("ERR0 " + arb.mhm.arbstandard.ArbGlobal.messageError + " dlg " + AppTestSupport.showingDialog());
        System.out.println("REPORTMENU " + rows(p2));
        shadowOf(p2).getOnMenuItemClickListener().onMenuItemClick(p2.getMenu().getItem(p2.getMenu().size() - 1));
        System.out.println("FINISHING " + report.isFinishing());
        System.out.println("ERR " + arb.mhm.arbstandard.ArbGlobal.messageError);
    }
}
