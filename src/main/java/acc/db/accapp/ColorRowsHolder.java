/*
 * Holds references to three row layouts and seven labels of one list row so the labels can be
 * recolored together. Each setter applies one color to all seven labels and leaves the row layouts
 * untouched.
 */
package acc.db.accapp;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class ColorRowsHolder
{
    public LinearLayout row1;
    public LinearLayout row2;
    public LinearLayout row3;

    public TextView label1;
    public TextView label2;
    public TextView label3;
    public TextView label4;
    public TextView label5;
    public TextView label6;
    public TextView label7;

    /**
     * Every label must be assigned first. A null label throws NullPointerException after the
     * labels before it have already changed.
     */
    public final void setCellBackgrounds(int color)
    {
        this.label1.setBackgroundColor(color);
        this.label2.setBackgroundColor(color);
        this.label3.setBackgroundColor(color);
        this.label4.setBackgroundColor(color);
        this.label5.setBackgroundColor(color);
        this.label6.setBackgroundColor(color);
        this.label7.setBackgroundColor(color);
    }

    public final void setCellTextColors(int color)
    {
        this.label1.setTextColor(color);
        this.label2.setTextColor(color);
        this.label3.setTextColor(color);
        this.label4.setTextColor(color);
        this.label5.setTextColor(color);
        this.label6.setTextColor(color);
        this.label7.setTextColor(color);
    }
}
