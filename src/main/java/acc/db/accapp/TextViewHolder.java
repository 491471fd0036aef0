package acc.db.accapp;

import android.widget.TextView;

/**
 * Mutable holder, so the TextView can be assigned after the holder is created.
 */
public final class TextViewHolder {
    // holds a TextView

    public TextView view;
}
