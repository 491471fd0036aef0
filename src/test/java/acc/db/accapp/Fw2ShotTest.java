package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Fw2ShotTest {
    @Test
    public void shot() throws Exception {
        CardCurrency card = AppTestSupport.openPart(AppTestSupport.startLoggedIn(), "card_currencies");
        card.findViewById(R.id.imgState).performClick();
        AppTestSupport.waitFor(() -> card.currentIndex == 1, 3000);
        View screen = card.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/fw2-card.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
