package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.taldavik.pos.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScratchErrShadow.class, instrumentedPackages = {"arb.mhm.arbstandard"})
public class SetprintScratch2Test {
    @Test
    public void explore() {
        Main main = AppTestSupport.startNewDatabase();
        System.out.println("ERRORS0=" + ArbGlobal.messageError);
        ArbGlobal.messageError = "";
        new MainMenu().clickMenu(3);
        SettingMain hub = AppTestSupport.startNext(main);
        System.out.println("HUB=" + hub);
        TextPair p = new TextPair(); p.first = "screen";
        hub.clickPart(p);
        SettingScreen s = AppTestSupport.startNext(hub);
        System.out.println("SCREEN=" + s + " size=" + AppOptions.screenSize + " font=" + AppOptions.numberU + " horiz=" + AppOptions.isAlwaysScreenHorizontally + " modified=" + AppStorage.isModifiedIdState("setting"));
        s.fontLargeRadio.setChecked(true);
        s.themeTwoRadio.setChecked(true);
        s.showTimeCheck.setChecked(true);
        s.findViewById(R.id.id_back).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("DIALOG=" + d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> s.isFinishing(), 5000);
        System.out.println("AFTER finishing=" + s.isFinishing() + " size=" + AppOptions.screenSize + " font=" + AppOptions.numberU + " horiz=" + AppOptions.isAlwaysScreenHorizontally);
        System.out.println("DB font=" + AppContext.getDatabase().getValueStr("Options", "Name", "KeyName = 'indexScreenFont'", "none"));
        System.out.println("ERRORS1=" + ArbGlobal.messageError);
        AppOptions.numberU = 0; AppOptions.isAlwaysScreenHorizontally = false; AppOptions.screenSize = Size.Small;
        Main main2 = Robolectric.buildActivity(Main.class).setup().get();
        AppTestSupport.idle(6000);
        System.out.println("RESTART dialog=" + (AppTestSupport.showingDialog() == null ? null : AppTestSupport.texts(AppTestSupport.showingDialog().getWindow().getDecorView())));
        System.out.println("RESTART home=" + AppTestSupport.texts(main2.getWindow().getDecorView()).length() + " user=" + AppContext.currentUserGuid);
        System.out.println("RESTART size=" + AppOptions.screenSize + " font=" + AppOptions.numberU + " horiz=" + AppOptions.isAlwaysScreenHorizontally);
        System.out.println("ERRORS2=" + ArbGlobal.messageError);
    }
}
