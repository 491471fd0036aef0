/*
 * Shows RecordEntry rows in a ListView as an indented tree with one checkbox-style icon per row.
 * Each entry's number picks which of ten icon slots shows the icon. Slots before it stay
 * INVISIBLE, so they keep their width as indentation, and slots after it are GONE. The constructor
 * keeps the entries, loads three bitmaps and two colors, and sets ListRowClickDispatcher mode 2 as
 * the list's click listener. getView reuses rows through a RowColorHolder stored as the view's
 * tag. Callers change selectedRow or entries and then call refresh to redraw.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

public final class TreeAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row. -1 matches no position, so no row is highlighted until it is
     * set.
     */
    public int selectedRow = -1;
    public ActionDispatcher dataSetWatcher;
    public ListView listView;
    public Bitmap emptyIcon;
    public Bitmap checkedIcon;
    public Bitmap uncheckedIcon;
    public RecordEntry[] items;
    public SearchableListScreen activity;

    /**
     * getCount returns this value and not items.length. It stays 0 when the constructor gets null
     * data, so getView is then never called.
     */
    public int itemCount = 0;
    public int normalColor = -1;
    public int selectedColor = -1;

    public TreeAdapter(SearchableListScreen activity, RecordEntry[] data, ListView itemlist) {
        try {
            this.activity = activity;
            this.listView = itemlist;
            // For null data the adapter keeps no items, no icons and no click listener, and shows
            // an empty list.
            if (data == null) {
                return;
            }
            // emptyIcon marks level-0 rows. The checked and unchecked icons show the selected flag
            // of deeper rows.
            this.emptyIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mychek0);
            this.checkedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mychek1);
            this.uncheckedIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mychek3);
            // Both colors are read through AppContext.mainActivity and not the activity passed in.
            this.selectedColor = AppContext.mainActivity.getResources().getColor(R.color.colorSelected);
            this.normalColor = AppContext.mainActivity.getResources().getColor(R.color.colorBackNormal);
            // The count includes null slots, and getView draws those as blank rows.
            this.itemCount = data.length;
            ArbGlobal.addMes("ArbDbTreeAdapter: " + Integer.toString(this.itemCount));
            this.items = new RecordEntry[data.length];
            int i;
            // This pass only logs the index of the first null entry and then stops. It changes
            // nothing.
            for (i = 0; i < data.length; i++) {
                if (data[i] == null) {
                    ArbGlobal.addMes("ArbDbTreeAdapter Null: " + Integer.toString(i));
                    break;
                }
            }
            // Null slots in data stay null in items, which keeps positions aligned with the source
            // array.
            for (i = 0; i < data.length; i++) {
                if (data[i] != null) {
                    // The new RecordEntry is replaced at once by data[i]. items therefore holds
                    // the same entry objects as data, and a change to an entry's selected flag
                    // shows through both arrays.
                    this.items[i] = new RecordEntry();
                    this.items[i] = data[i];
                }
            }
            // Mode 2 of ListRowClickDispatcher receives this adapter, so click handling can read
            // its items and selectedRow.
            this.listView.setOnItemClickListener(new ListRowClickDispatcher(this, 2));
        } catch (Exception ex) {
            ArbGlobal.addError("DB176", ex);
        }
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    /**
     * Returns the position and not the RecordEntry. Callers must index items themselves.
     */
    @Override
    public final Object getItem(int position) {
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        RowColorHolder holder;
        SearchableListScreen screen = this.activity;
        final RecordEntry[] records = this.items;
        try {
            LayoutInflater inflater = screen.getLayoutInflater();
            LinearLayout layout;
        // Inflation and view lookups run only for new rows. Recycled rows reuse the holder from
        // their tag, so every branch below must reset all slots it depends on.
        if (convertView == null) {
                holder = new RowColorHolder();
                convertView = inflater.inflate(R.layout.flist_view, null);
                holder.titleView = convertView.findViewById(R.id.tvScreenTitle);
                // For right-aligned layouts the gravity from the layout file is kept.
                if (!screen.isUseRightAutoLang) {
                    holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
                AppContext.applyTextSize(screen, holder.titleView);
                layout = convertView.findViewById(R.id.llHierarchyList);
                holder.row1 = convertView.findViewById(R.id.llHierarchyIcon1);
                holder.row2 = convertView.findViewById(R.id.llHierarchyIcon2);
                holder.row3 = convertView.findViewById(R.id.llHierarchyIcon3);
                holder.row4 = convertView.findViewById(R.id.llHierarchyIcon4);
                holder.row5 = convertView.findViewById(R.id.llHierarchyIcon5);
                holder.row6 = convertView.findViewById(R.id.llHierarchyIcon6);
                holder.row7 = convertView.findViewById(R.id.llHierarchyIcon7);
                holder.row8 = convertView.findViewById(R.id.llHierarchyIcon8);
                holder.row9 = convertView.findViewById(R.id.llHierarchyIcon9);
                holder.row10 = convertView.findViewById(R.id.llHierarchyIcon10);
                holder.icon1 = convertView.findViewById(R.id.ivHierarchyIcon1);
                holder.icon2 = convertView.findViewById(R.id.ivHierarchyIcon2);
                holder.icon3 = convertView.findViewById(R.id.ivHierarchyIcon3);
                holder.icon4 = convertView.findViewById(R.id.ivHierarchyIcon4);
                holder.icon5 = convertView.findViewById(R.id.ivHierarchyIcon5);
                holder.icon6 = convertView.findViewById(R.id.ivHierarchyIcon6);
                holder.icon7 = convertView.findViewById(R.id.ivHierarchyIcon7);
                holder.icon8 = convertView.findViewById(R.id.ivHierarchyIcon8);
                holder.icon9 = convertView.findViewById(R.id.ivHierarchyIcon9);
                holder.icon10 = convertView.findViewById(R.id.ivHierarchyIcon10);
                // Storing the holder here lets the else branch find the same child views on reuse.
                convertView.setTag(holder);
            } else
                holder = (RowColorHolder) convertView.getTag();
        // A null entry keeps all ten slots INVISIBLE and shows an empty title, so the blank row
        // keeps its height and indentation space.
        if (records[position] == null) {
                holder.row1.setVisibility(View.INVISIBLE);
                holder.row2.setVisibility(View.INVISIBLE);
                holder.row3.setVisibility(View.INVISIBLE);
                holder.row4.setVisibility(View.INVISIBLE);
                holder.row5.setVisibility(View.INVISIBLE);
                holder.row6.setVisibility(View.INVISIBLE);
                holder.row7.setVisibility(View.INVISIBLE);
                holder.row8.setVisibility(View.INVISIBLE);
                holder.row9.setVisibility(View.INVISIBLE);
                holder.row10.setVisibility(View.INVISIBLE);
                holder.titleView.setText("");
                // A blank row can still be highlighted when selectedRow points at it.
                if (this.selectedRow == position) {
                    holder.setBackgroundColors(this.selectedColor);
                } else {
                    holder.setBackgroundColors(-1);
                }
                return convertView;
            }
        // With codes shown, the title is latinName, "- " and name. For example, latinName "A1" and
        // name "Cash" give "A1- Cash".
        if (AppOptions.isShowCodeCard) {
                holder.titleView.setText(records[position].latinName + "- " + records[position].name);
            } else {
                holder.titleView.setText(records[position].name);
            }
        // Level 0 shows emptyIcon in slot 1 whatever its selected flag is, and hides every other
        // slot.
        if (records[position].number == 0) {
                holder.icon1.setImageBitmap(this.emptyIcon);
                holder.row1.setVisibility(View.VISIBLE);
                holder.row2.setVisibility(View.GONE);
                holder.row3.setVisibility(View.GONE);
                holder.row4.setVisibility(View.GONE);
                holder.row5.setVisibility(View.GONE);
                holder.row6.setVisibility(View.GONE);
                holder.row7.setVisibility(View.GONE);
                holder.row8.setVisibility(View.GONE);
                holder.row9.setVisibility(View.GONE);
                holder.row10.setVisibility(View.GONE);
            } else {
                // For levels 1 to 8 the icon goes in slot number+1. For example, number 3 leaves
                // slots 1 to 3 INVISIBLE, puts the checked or unchecked icon in slot 4 and sets
                // slots 5 to 10 GONE.
                Bitmap uncheckedBitmap = this.uncheckedIcon;
                Bitmap checkedBitmap = this.checkedIcon;
            if (records[position].number == 1) {
                    if (records[position].selected) {
                        holder.icon2.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon2.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.VISIBLE);
                    holder.row3.setVisibility(View.GONE);
                    holder.row4.setVisibility(View.GONE);
                    holder.row5.setVisibility(View.GONE);
                    holder.row6.setVisibility(View.GONE);
                    holder.row7.setVisibility(View.GONE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 2) {
                    if (records[position].selected) {
                        holder.icon3.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon3.setImageBitmap(uncheckedBitmap);
                    }
                    holder.icon1.setImageBitmap(this.emptyIcon);
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.VISIBLE);
                    holder.row4.setVisibility(View.GONE);
                    holder.row5.setVisibility(View.GONE);
                    holder.row6.setVisibility(View.GONE);
                    holder.row7.setVisibility(View.GONE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 3) {
                    if (records[position].selected) {
                        holder.icon4.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon4.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.VISIBLE);
                    holder.row5.setVisibility(View.GONE);
                    holder.row6.setVisibility(View.GONE);
                    holder.row7.setVisibility(View.GONE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 4) {
                    if (records[position].selected) {
                        holder.icon5.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon5.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.VISIBLE);
                    holder.row6.setVisibility(View.GONE);
                    holder.row7.setVisibility(View.GONE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 5) {
                    if (records[position].selected) {
                        holder.icon6.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon6.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.INVISIBLE);
                    holder.row6.setVisibility(View.VISIBLE);
                    holder.row7.setVisibility(View.GONE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 6) {
                    if (records[position].selected) {
                        holder.icon7.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon7.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.INVISIBLE);
                    holder.row6.setVisibility(View.INVISIBLE);
                    holder.row7.setVisibility(View.VISIBLE);
                    holder.row8.setVisibility(View.GONE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 7) {
                    if (records[position].selected) {
                        holder.icon8.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon8.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.INVISIBLE);
                    holder.row6.setVisibility(View.INVISIBLE);
                    holder.row7.setVisibility(View.INVISIBLE);
                    holder.row8.setVisibility(View.VISIBLE);
                    holder.row9.setVisibility(View.GONE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number == 8) {
                    if (records[position].selected) {
                        holder.icon9.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon9.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.INVISIBLE);
                    holder.row6.setVisibility(View.INVISIBLE);
                    holder.row7.setVisibility(View.INVISIBLE);
                    holder.row8.setVisibility(View.INVISIBLE);
                    holder.row9.setVisibility(View.VISIBLE);
                    holder.row10.setVisibility(View.GONE);
                } else if (records[position].number >= 9) {
                    if (records[position].selected) {
                        holder.icon10.setImageBitmap(checkedBitmap);
                    } else {
                        holder.icon10.setImageBitmap(uncheckedBitmap);
                    }
                    holder.row1.setVisibility(View.INVISIBLE);
                    holder.row2.setVisibility(View.INVISIBLE);
                    holder.row3.setVisibility(View.INVISIBLE);
                    holder.row4.setVisibility(View.INVISIBLE);
                    holder.row5.setVisibility(View.INVISIBLE);
                    holder.row6.setVisibility(View.INVISIBLE);
                    holder.row7.setVisibility(View.INVISIBLE);
                    holder.row8.setVisibility(View.INVISIBLE);
                    holder.row9.setVisibility(View.INVISIBLE);
                    holder.row10.setVisibility(View.VISIBLE);
                }
            }

            // Highlight wins over level. Otherwise level-0 rows get normalColor and deeper rows
            // get -1.
            if (this.selectedRow == position){
                holder.setBackgroundColors(this.selectedColor);
            } else if (records[position].number == 0){
                holder.setBackgroundColors(this.normalColor);
            } else {
                holder.setBackgroundColors(-1);
            }

        } catch (Exception ex) {
            // A failure is logged, and the partly filled row, or null if inflation failed, is
            // still returned.
            ArbGlobal.addError("DB179", ex);
        }
        // Returned on every path except the early return for a null entry.
        return convertView;
    }

    /**
     * Only redraws the rows. getCount still returns the stored itemCount, so the row count stays
     * the same unless itemCount itself is changed.
     */
    public final void refresh() {
        try {
            this.notifyDataSetChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("DB180", ex);
        }
    }
}
