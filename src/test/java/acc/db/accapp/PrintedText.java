/*
 * Shadows Canvas from API 26 on. Each string passed to drawText(String, float, float, Paint) is
 * added to drawn and then drawn by the real method, so tests can read the printed lines; other
 * Canvas methods run natively.
 */
package acc.db.accapp;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeCanvas;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Keeps the texts drawn on the pages (TicketDialog draws each line with drawText), then draws them as before. */
@Implements(value = Canvas.class, minSdk = 26, isInAndroidSdk = false, callNativeMethodsByDefault = true)
public class PrintedText extends ShadowNativeCanvas {
    /**
     * Static, so it gathers text from every canvas; it is synchronized because drawing can run off
     * the test thread.
     */
    static final List<String> drawn = Collections.synchronizedList(new ArrayList<>());

    @RealObject
    Canvas canvas;

    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        drawn.add(text);
        // The @Direct call reaches the real Canvas method rather than this shadow, which would
        // otherwise recurse.
        reflector(Drawing.class, canvas).drawText(text, x, y, paint);
    }

    @ForType(Canvas.class)
    interface Drawing {
        @Direct
        void drawText(String text, float x, float y, Paint paint);
    }
}
