/*
 * Plain mutable holder for a view, its state flags, an index, an amount and two related screen
 * references.
 */
package acc.db.accapp;

import android.view.View;

public final class ViewState {
    public View view;
    public boolean enabled;
    public boolean visible;
    public boolean selected;
    public boolean dirty;
    public int index;
    public double amount;
    public LocalizedDialog adapter;
    public PosTouchBase touchBase;
}
