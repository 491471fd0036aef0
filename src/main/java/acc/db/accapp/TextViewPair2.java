package acc.db.accapp;

import android.widget.TextView;

/**
 * Holder for two related TextViews; both fields start null.
 */
public final class TextViewPair2
{
    public TextView first;
    public TextView second;

    public TextViewPair2()
    {
    }
}
