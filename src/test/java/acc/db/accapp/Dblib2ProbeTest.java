package acc.db.accapp;

import android.app.Dialog;
import com.taldavik.pos.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import arb.mhm.arbstandard.ArbGlobal;

@RunWith(RobolectricTestRunner.class)
public class Dblib2ProbeTest {
    @Test
    public void b() {
        Main main = AppTestSupport.startLoggedIn();
        AppContext.settingsHolder.isBackupSetting = true;
        System.out.println("TYPE " + AppContext.connectionInfo.type + " appType " + AppStorage.appType + " disc " + AppStorage.discountAllowed);
        main.showSetting();
        SettingMain s = AppTestSupport.startNext(main);
        System.out.println("SETTING-B: " + (s == null ? null : AppTestSupport.texts(s.getWindow().getDecorView())));
        Dialog d = AppTestSupport.showingDialog();
        System.out.println("DIALOG-B: " + (d == null ? null : AppTestSupport.texts(d.getWindow().getDecorView())));
        System.out.println("MES-B: " + ArbGlobal.messageMain);
    }
}
