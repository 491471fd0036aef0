/*
 * Shows a help overlay. Onto a screen-sized transparent bitmap it draws a hand image and a
 * white-backed label at each point registered by startHelp, then sets the bitmap as the layout
 * background. Tapping the overlay or the close image finishes the activity. startHelpDraw must
 * measure rectMain before calling startHelp, because addHand converts percentages to pixels from
 * it. setCountHand must size the array before addHand fills it slot by slot. Subclasses can
 * override startHelp to register their own points.
 */
package arb.mhm.arbactivity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import arb.mhm.arbstandard.R;

public class ArbHelpActivity extends ArbBaseActivity {
    //region *** Obj ***
    private int indexHand = 0;
    /**
     * Side of the hand square in pixels, a tenth of the shorter screen side; for example,
     * 1080x1920 gives 108.
     */
    private int sizeHand;
    /**
     * Filled in order by addHand; indexHand is the next free slot.
     */
    private THand[] hand;
    private Rect rectMain;

    //endregion
    //region *** Code ***
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arb_help_activity);
        startHelpDraw();
    }

    private void startHelpDraw() {
        try {
            Bitmap bitmapHand = BitmapFactory.decodeResource(this.getResources(), R.drawable.arb_hand);
            // Uses the display size from display metrics, not the size of the layout view.
            rectMain = new Rect(0, 0, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            // Must run after rectMain is set, because addHand reads it. sizeHand is computed
            // afterwards, before any drawing.
            startHelp();
            if (rectMain.width() > rectMain.height()) {
                sizeHand = rectMain.height() / 10;
            } else {
                sizeHand = rectMain.width() / 10;
            }

            //region *** Variables ***

            LinearLayout layoutHelp = findViewById(R.id.layoutHelp);

            Bitmap bitmap = Bitmap.createBitmap(rectMain.width(), rectMain.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            drawColor(canvas, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), Color.TRANSPARENT);
            //endregion
            //region *** Hand ***
            for (int i = 0; i < hand.length; i++) {
                // Draws the registered points in array order.
                drawHand(canvas, bitmapHand, hand[i].text, hand[i].x, hand[i].y);
            }
            //endregion

            layoutHelp.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            // Tapping anywhere on the overlay closes it, the same as the close image.
            layoutHelp.setOnClickListener(new close_clicker());

            ImageView imageClose = findViewById(R.id.imageClose);
            imageClose.setOnClickListener(new close_clicker());
        } catch (Exception er) {
            addError("ArbActivity 002", er);
        }
    }

    private void drawColor(Canvas canvas, Rect rect, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect, paint);
    }

    public void rectTextCenter(Canvas canvas, Rect rectDest, String str) {
        try {
            Paint paint = new Paint();
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(30f);
            Rect bounds = new Rect();
            paint.getTextBounds(str, 0, str.length(), bounds);
            // The baseline sits 40% of the text height below the box centre, which roughly centres
            // the glyphs vertically.
            float y = rectDest.centerY() + (bounds.height() * 0.4f);

            Rect rectLabel = new Rect(rectDest);
            // left is the margin between the text and the box. The white background shrinks to the
            // text width plus 3 px on each side. For a 324 px box and 100 px text, left is 112 and
            // the background is 106 px wide.
            int left = (rectDest.width() - bounds.width()) / 2;
            rectLabel.left += left - 3;
            rectLabel.right -= left - 3;
            drawColor(canvas, rectLabel, Color.WHITE);

            int width = rectDest.right - rectDest.left;
            // With CENTER alignment, x is the box's horizontal centre.
            canvas.drawText(str, rectDest.left + (width / 2), y, paint);
        } catch (Exception er) {
            addError("ArbActivity 002", er);
        }
    }

    private void drawHand(Canvas canvas, Bitmap bitmapHand, String text, int px, int py) {
        // The hand image is scaled into a sizeHand square with its top-left corner at the point.
        Rect rectHand = new Rect(px, py, px + sizeHand, py + sizeHand);
        canvas.drawBitmap(bitmapHand, null, rectHand, null);

        // The label box is three hands wide, centred under the hand from px - sizeHand to px +
        // 2*sizeHand, and half a hand tall.
        Rect rectLabel = new Rect(px - sizeHand, py + sizeHand, px + (sizeHand * 2), py + sizeHand + (sizeHand / 2));
        rectTextCenter(canvas, rectLabel, text);
    }

    public void setCountHand(int count) {
        // Must be called before addHand, with count at least the number of addHand calls.
        hand = new THand[count];
    }

    public void addHand(int percentX, int percentY, String text) {
        hand[indexHand] = new THand();
        // Integer math multiplies before dividing to keep precision; 30% of 1080 gives 324.
        hand[indexHand].x = rectMain.width() * percentX / 100;
        hand[indexHand].y = rectMain.height() * percentY / 100;
        hand[indexHand].text = text;
        indexHand++;
    }

    public void startHelp() {
        // Registers five points along a diagonal, from 10% to 50% on both axes.
        setCountHand(5);
        addHand(10, 10, "Menu1");
        addHand(20, 20, "Menu2");
        addHand(30, 30, "Menu3");
        addHand(40, 40, "Menu4");
        addHand(50, 50, "Menu5");
    }

    //region *** Class ***
    public class THand {
        private int x;
        private int y;
        private String text;

        /**
         * Starts with -1, -1 and empty text; addHand overwrites all three.
         */
        private THand() {
            x = -1;
            y = -1;
            text = "";
        }
    }

    public class close_clicker implements View.OnClickListener {
        public void onClick(View view) {
            // Finishes the enclosing help activity.
            ArbHelpActivity.this.finish();
        }
    }

    //endregion
    //endregion
}
