package acc.db.accapp;

import android.content.Intent;
import com.taldavik.pos.Main;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ScratchErrShadow.class, instrumentedPackages = {"arb.mhm.arbstandard"})
public class SetprintScratchTest {
    @Test
    public void explore() {
        Main main = AppTestSupport.startNewDatabase();
        Intent i;
        while ((i = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED0 " + i);
        AppStorage.appType = 1;
        new MainMenu().clickMenu(3);
        while ((i = shadowOf(main).getNextStartedActivity()) != null) System.out.println("STARTED1 " + i);
    }
}
