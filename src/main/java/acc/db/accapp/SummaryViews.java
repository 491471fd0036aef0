/*
 * Holds three text views that callers fill for a summary row.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class SummaryViews {
    public TextView valueView;
    public TextView labelView;
    public TextView totalView;
}
