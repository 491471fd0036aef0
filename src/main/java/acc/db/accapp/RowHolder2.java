package acc.db.accapp;

import android.widget.TextView;

/**
 * Row views of two lists: the report grid of ReportAdapter (one text view per column in
 * textViews) and the totals rows of MultiListAdapter mode 0 (the named views).
 */
public final class RowHolder2 {
    public ReportAdapter adapter;
    public TextView[] textViews;

    public TextView titleView;
    public TextView subtotalView;
    public TextView grandTotalView;
    public TextView discountView;
    public TextView taxView;
    public TextView paidView;
    public TextView changeView;
    public TextView balanceView;
    public TextView totalView;

    public RowHolder2() {
    }

    public RowHolder2(ReportAdapter adapter) {
        this.adapter = adapter;
    }

    private TextView[] namedViews() {
        return new TextView[]{titleView, subtotalView, grandTotalView, discountView, taxView,
                paidView, changeView, balanceView, totalView};
    }

    /** Paints the background of the named views; -1 is plain white. */
    public final void setRowColor(int color) {
        for (TextView view : namedViews())
            if (view != null)
                view.setBackgroundColor(color);
    }

    /** Paints the background of the first count column views. */
    public final void setRowColor(int color, int count) {
        for (int i = 0; i < count && i < textViews.length; i++)
            if (textViews[i] != null)
                textViews[i].setBackgroundColor(color);
    }

    /** Sets the text colour of the first count column views. */
    public final void setTextColor(int color, int count) {
        for (int i = 0; i < count && i < textViews.length; i++)
            if (textViews[i] != null)
                textViews[i].setTextColor(color);
    }

    /** Applies the app's text style again to the named views of a recycled row. */
    public final void refreshStyle() {
        for (TextView view : namedViews())
            if (view != null)
                AppContext.applyTextStyle(view);
    }
}
