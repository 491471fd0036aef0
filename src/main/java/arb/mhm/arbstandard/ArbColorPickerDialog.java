/*
 * Builds a colour chooser in code: a five-column grid of twenty square swatches, each wrapped in a
 * padded frame. Clicking a swatch passes its colour to the listener, when there is one, and then
 * dismisses the dialog. The frame of the swatch equal to the given colour is drawn magenta and the
 * other frames transparent.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;

/**
 * A dialog that offers a palette of colours; the chosen one goes to the listener and the dialog
 * closes. The colour passed in is marked by a frame.
 */
public class ArbColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    private static final int[] palette = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.LTGRAY, Color.WHITE,
            0xFFB71C1C, 0xFFF44336, 0xFFFF9800, 0xFFFFEB3B, 0xFF8BC34A,
            0xFF4CAF50, 0xFF009688, 0xFF00BCD4, 0xFF03A9F4, 0xFF2196F3,
            0xFF3F51B5, 0xFF673AB7, 0xFF9C27B0, 0xFFE91E63, 0xFF795548};

    public ArbColorPickerDialog(Context context, int color, final OnColorSelectedListener listener) {
        super(context);
        // The swatch side is 48 density-independent pixels, for example 144 pixels at density 3.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(5);
        for (final int c : palette) {
            LinearLayout frame = new LinearLayout(context);
            frame.setPadding(4, 4, 4, 4);
            // Only an exact ARGB match is marked, so a colour outside the palette leaves every
            // frame transparent.
            frame.setBackgroundColor(c == color ? Color.MAGENTA : Color.TRANSPARENT);
            View swatch = new View(context);
            swatch.setBackgroundColor(c);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.colorSelected(c);
                    dismiss();
                }
            });
            frame.addView(swatch, new LinearLayout.LayoutParams(size, size));
            grid.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(grid);
    }
}
