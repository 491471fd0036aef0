/*
 * Holds the single text view of one currency picker row.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class CurrencyPickerRowViews {
    public TextView view;
}
