/*
 * Holds the views of one list row so that a colour can be applied to the whole row at once.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

//حاوية عناصر الصف
//###########################################
public final class RowHolder
{
    public TextView numberText;
    public TextView nameText;
    public TextView serverText;
    public TextView databaseText;
    public TextView usernameText;
    public TextView typeText;

    public ImageView statusIcon;

    public LinearLayout rowLayout;


    //###########################################
    public final void setRowBackground(int color) {
        // Paints the layout and all six text views but not statusIcon; every field must be
        // assigned first, because a null view throws and leaves the later views unpainted.
        rowLayout.setBackgroundColor(color);
        numberText.setBackgroundColor(color);
        nameText.setBackgroundColor(color);
        serverText.setBackgroundColor(color);
        databaseText.setBackgroundColor(color);
        usernameText.setBackgroundColor(color);
        typeText.setBackgroundColor(color);
    }
    public final void setRowTextColor(int color) {
        // Changes text colour only; rowLayout and statusIcon keep theirs.
        numberText.setTextColor(color);
        nameText.setTextColor(color);
        serverText.setTextColor(color);
        databaseText.setTextColor(color);
        usernameText.setTextColor(color);
        typeText.setTextColor(color);
    }
}
