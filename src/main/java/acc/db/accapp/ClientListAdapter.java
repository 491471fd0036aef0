/*
 * Turns device and server client lists into list rows. Each non-null entry is packed into a
 * SelectionFilter: type holds the one-based position, guid holds the ip, and label holds the port
 * as text. The constructor counts non-null entries first so the array is sized exactly, then fills
 * devices before servers. getView renders those three fields into recycled client_list_row views
 * and colors the backgrounds by selection and row parity.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class ClientListAdapter extends BaseAdapter {
    public int count = 0;
    public int selectedColor;
    public int normalColor;
    public SelectionFilter[] rows;
    public int selectedIndex;

    public ClientListAdapter(ArbSQLClass.ClientSQL[] devices, ArbSQLClass.ClientSQL[] servers) {
        // These are set before the try, so the adapter has a defined selection and color even if
        // building the rows fails.
        this.selectedIndex = -1;
        this.selectedColor = -1;
        try {
            // Two passes are needed: the first sizes the rows array and the second fills it. For
            // example, devices [a, null, b] and servers [c] give 3 rows.
            int totalCount = 0;
            if (devices != null) {
                for (int i = 0; i < devices.length; i++) {
                    if (devices[i] != null) {
                        totalCount++;
                    }
                }
            }
            if (servers != null) {
                for (int i = 0; i < servers.length; i++) {
                    if (servers[i] != null) {
                        totalCount++;
                    }
                }
            }
            this.selectedIndex = -1;
            this.normalColor = AppContext.mainActivity.getResources().getColor(R.color.pos_row_normal);
            this.selectedColor = AppContext.mainActivity.getResources().getColor(R.color.pos_row_selected);
            this.count = totalCount;
            this.rows = new SelectionFilter[totalCount];
            // Starts at -1 and is incremented before each write, so numbering runs across both
            // lists and servers continue after devices. For example, two devices followed by one
            // server get types 1, 2 and 3.
            int rowIndex = -1;
            if (devices != null) {
                for (int i = 0; i < devices.length; i++) {
                    if (devices[i] != null) {
                        rowIndex++;
                        this.rows[rowIndex] = new SelectionFilter(2);
                        // shown row number is one-based
                        this.rows[rowIndex].type = rowIndex + 1;
                        this.rows[rowIndex].guid = devices[i].ip;
                        this.rows[rowIndex].label = Integer.toString(devices[i].port);
                    }
                }
            }
            if (servers != null) {
                for (int i = 0; i < servers.length; i++) {
                    if (servers[i] != null) {
                        rowIndex++;
                        this.rows[rowIndex] = new SelectionFilter(2);
                        this.rows[rowIndex].type = rowIndex + 1;
                        this.rows[rowIndex].guid = servers[i].ip;
                        this.rows[rowIndex].label = Integer.toString(servers[i].port);
                    }
                }
            }
        } catch (Exception exception) {
            // If an exception occurs before count is assigned, the adapter reports no rows. A null
            // entry left in rows renders as blank text in getView.
            ArbGlobal.addError("Acc601", exception);
        }
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final Object getItem(int i) {
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int i, View convertView, ViewGroup viewGroup) {
        SummaryViews views = null;
        int viewType = 0;
        SelectionFilter[] rows = this.rows;
        try {
            LayoutInflater inflater = AppContext.mainActivity.getLayoutInflater();
            // A view is inflated only when none is recycled. Its three TextViews are styled once
            // and cached in the tag, so recycled views skip findViewById.
            if (convertView == null) {
                views = new SummaryViews();
                convertView = inflater.inflate(R.layout.client_list_row, null);
                views.labelView = (TextView) convertView.findViewById(R.id.pos_extra_label1);
                AppContext.applyTextStyle(views.labelView);
                views.valueView = (TextView) convertView.findViewById(R.id.pos_client_value);
                AppContext.applyTextStyle(views.valueView);
                views.totalView = (TextView) convertView.findViewById(R.id.pos_client_total);
                AppContext.applyTextStyle(views.totalView);
                convertView.setTag(views);
            } else {
                views = (SummaryViews) convertView.getTag();
            }
            if (rows[i] != null) {
                views.labelView.setText(Integer.toString(rows[i].type));
                views.valueView.setText(rows[i].guid);
                views.totalView.setText(rows[i].label);
            } else {
                views.labelView.setText("");
                views.valueView.setText("");
                views.totalView.setText("");
            }
            // The selected row takes priority over striping. Otherwise, odd positions use
            // normalColor and even positions use -1. For example, an unselected position 3 gets
            // normalColor.
            if (this.selectedIndex == i) {
                viewType = this.selectedColor;
            } else if (i % 2 != 0) {
                viewType = this.normalColor;
            } else {
                viewType = -1;
            }
            views.labelView.setBackgroundColor(viewType);
            views.valueView.setBackgroundColor(viewType);
            views.totalView.setBackgroundColor(viewType);
            // Text color is set on every bind because recycled views keep whatever was applied
            // before.
            views.labelView.setTextColor(Color.BLACK);
            views.valueView.setTextColor(Color.BLACK);
            views.totalView.setTextColor(Color.BLACK);
            return convertView;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc324", ex);
        }
        // On an exception, convertView is returned as it stands, which may be null or not yet
        // filled in.
        return convertView;
    }
}
