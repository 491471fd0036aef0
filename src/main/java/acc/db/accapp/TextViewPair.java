/*
 * A plain holder for two TextViews, which are assigned by whoever creates it.
 */
package acc.db.accapp;

import android.widget.TextView;

public final class TextViewPair {
    public TextView firstText;
    public TextView secondText;
}
