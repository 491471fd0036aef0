package acc.db.accapp;

import android.widget.TextView;

public final class ColorTextGroup {
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;

    /**
     * All four views must be assigned first; a null one throws partway through.
     */
    public final void setBackgroundColors(int color) {
        this.text1.setBackgroundColor(color);
        this.text2.setBackgroundColor(color);
        this.text3.setBackgroundColor(color);
        this.text4.setBackgroundColor(color);
    }
}
