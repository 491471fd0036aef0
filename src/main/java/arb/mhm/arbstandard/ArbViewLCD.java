package arb.mhm.arbstandard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

/**
 * A one-line LCD panel that scrolls text: rowCount characters show at a time, the text moves by
 * one character every timeMove milliseconds while running (to the right for right-to-left text
 * when isRight). lightOff is the panel colour and lightOn the colour of the lit characters.
 */
public class ArbViewLCD extends View {
    public String text = "";
    public int timeMove = 100;
    public int rowCount = 16;
    public boolean running = false;
    public boolean isRight = false;
    public int lightOff = 0xFF000000;
    public int lightOn = 0xFF00FF00;
    private int position = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable move = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            position++;
            invalidate();
            postDelayed(this, timeMove);
        }
    };

    public ArbViewLCD(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTypeface(Typeface.MONOSPACE);
    }

    public void restart() {
        removeCallbacks(move);
        position = 0;
        invalidate();
        if (running) postDelayed(move, timeMove);
    }

    public void destroy() {
        running = false;
        removeCallbacks(move);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(lightOff);
        if (text == null || text.equals("") || rowCount <= 0) return;
        // The text runs round with rowCount blanks between its end and its start.
        StringBuilder blank = new StringBuilder();
        for (int i = 0; i < rowCount; i++) blank.append(' ');
        String loop = text + blank;
        int start = position % loop.length();
        if (isRight) start = (loop.length() - start) % loop.length();
        String shown = (loop + loop).substring(start, start + rowCount);
        paint.setColor(lightOn);
        paint.setTextSize(getHeight() * 0.7f);
        float charWidth = paint.measureText("M");
        if (charWidth * rowCount > getWidth() && charWidth > 0) {
            paint.setTextSize(paint.getTextSize() * getWidth() / (charWidth * rowCount));
        }
        float y = (getHeight() - paint.ascent() - paint.descent()) / 2f;
        canvas.drawText(shown, 0, y, paint);
    }
}
