/*
 * Supplies rows for a search-result list shown in a dialog, reading the first count entries of
 * items. Each row shows a name and a second text: the code, or a date or time when the code is
 * empty. Rows alternate between white and stripeColor, and an item's own color may replace either.
 * New views are inflated with the dialog's inflater, and reused views find their labels through a
 * LabelPair stored as the view tag.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class SearchResultAdapter extends ArbBaseAdapter {

    public Dialog dialog;
    public AccountRow[] items;
    public int count;
    public boolean useWideName;
    public boolean useShortName;
    public boolean useRowColor;

    public int stripeColor;

    @Override
    public int getCount() {
        // count is set by the caller and must not exceed items.length, because getView reads items
        // at each position.
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the AccountRow, so callers look rows up through
        // items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AccountRow[] items = this.items;
        View view = convertView;
        LabelPair label;
        int rowColor;
        try {
            LayoutInflater mInflater = dialog.getLayoutInflater();
            // The layout is chosen only when a new view is inflated. A reused view keeps its
            // layout even if isBigScreenSearch has changed since.
            if (convertView == null) {
                label = new LabelPair();
                if (AppOptions.isBigScreenSearch) {
                    view = mInflater.inflate(R.layout.list_item_simple, null);
                } else {
                    view = mInflater.inflate(R.layout.list_item_simple_extra, null);
                }
                label.firstLabel = (TextView) view.findViewById(R.id.txt_item_simple_first);
                AppContext.applyTextStyle(null, label.firstLabel);
                label.secondLabel = (TextView) view.findViewById(R.id.txt_item_simple_second);
                AppContext.applyTextStyle(null, label.secondLabel);

                AccountRow row = items[position];
                if (row == null || row.name.equals(""))
                    label.firstLabel.setVisibility(View.GONE);

                view.setTag(label);
            } else {
                view = convertView;
                label = (LabelPair) view.getTag();
            }

            // Even positions are white and odd positions use stripeColor. For example, position 3
            // gets stripeColor unless the item's own color replaces it below.
            if (position % 2 == 0)
                rowColor = Color.WHITE;
            else
                rowColor = stripeColor;

            AccountRow row = items[position];
            // Set on every bind, not only at inflation, because a reused view may still carry the
            // visibility of an earlier row.
            label.firstLabel.setVisibility(row == null || row.name.equals("") ? View.GONE : View.VISIBLE);
            if (row != null) {
                label.firstLabel.setText(row.name);

                // The date, then the time, is used only when code is empty. Otherwise the code is
                // shown. With both flags off, an empty code shows as empty text.
                if (useWideName && items[position].code.equals(""))
                    label.secondLabel.setText(items[position].date);
                else if (useShortName && items[position].code.equals(""))
                    label.secondLabel.setText(items[position].time);
                else
                    label.secondLabel.setText(items[position].code);

                // A row color of -1 means the row has no color of its own, so the stripe color
                // stays.
                if (useRowColor && items[position].color != -1)
                    rowColor = items[position].color;
            } else {
                // A null entry clears both labels, so a reused view shows no text left over from
                // an earlier row.
                label.firstLabel.setText("");
                label.secondLabel.setText("");
            }
            label.firstLabel.setBackgroundColor(rowColor);
            label.secondLabel.setBackgroundColor(rowColor);
            label.firstLabel.setTextColor(Color.BLACK);
            label.secondLabel.setTextColor(Color.BLACK);

        } catch (Exception e) {
            ArbGlobal.addError("DB136", e);
        }
        // Runs for every row bound, after the catch, so it also runs when binding failed and was
        // logged.
        refreshSystem(AppContext.mainActivity);
        return view;
    }

}
