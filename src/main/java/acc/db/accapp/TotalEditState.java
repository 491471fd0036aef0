/*
 * Plain holder for a bill screen, its dialog, an anchor view, four flags, an amount and an active
 * flag.
 */
package acc.db.accapp;

import android.view.View;

public final class TotalEditState
{
    public PosBillActivity editor;
    public LocalizedDialog dialog;
    public View view;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public double amount;
    public boolean active;
}
