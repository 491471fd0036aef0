/*
 * Boots the Main activity under Robolectric, then keeps draining the main looper until a
 * wall-clock deadline so that start-up work posted to it can run. Whatever is on top afterwards is
 * then captured. That is the latest dialog if it is still showing, or else the activity window.
 * Its visible texts are printed depth first, and it is rendered into a bitmap written out as a
 * PNG.
 */
package com.taldavik.pos;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's host here: starts com.taldavik.pos.Main under Robolectric as a device would, lets it
 * run for a while, prints the texts of the screen it reaches and saves that screen as
 * target/start-screen.png. Run it with the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainLauncher {

    @Test
    public void start() throws Exception {
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        // The run time comes from the run.millis system property in milliseconds and is 8000 when
        // unset; for example, -Drun.millis=15000 waits fifteen seconds.
        long end = System.currentTimeMillis() + Long.getLong("run.millis", 8000);
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks now due on the main looper; the sleep only spaces the rounds
            // until the deadline passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A dialog that was created but later dismissed is ignored, so the activity window is
        // captured instead.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View screen = dialog != null && dialog.isShowing()
                ? dialog.getWindow().getDecorView() : main.getWindow().getDecorView();
        System.out.println("== screen: " + (screen == main.getWindow().getDecorView()
                ? main.getClass().getName() : "dialog over " + main.getClass().getName()));
        printTexts(screen);
        // A screen that was never laid out reports width 0, so 1080 by 1920 pixels are used and
        // the view is measured and laid out at that size before drawing.
        int w = screen.getWidth() > 0 ? screen.getWidth() : 1080;
        int h = screen.getHeight() > 0 ? screen.getHeight() : 1920;
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to user.dir, the working directory of the test JVM, and mkdirs
        // creates target when it is missing.
        File out = new File(System.getProperty("user.dir"), "target/start-screen.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("== saved " + out);
    }

    private static void printTexts(View view) {
        // A hidden or gone view is skipped along with its whole subtree, so texts inside an
        // invisible container are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
