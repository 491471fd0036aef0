/*
 * Backs a ListView with rows in one of three layouts, picked by the constructor that runs and
 * recorded in viewType. The two SelectionFilter constructors copy only entries with a non-empty
 * label. The IpScanner constructor keeps only non-null entries and turns each into a TextHolder.
 * getCount reports the copied count, and getView sends each row to the builder for viewType. That
 * builder reuses recycled rows through their tag, fills the texts and stripes the backgrounds,
 * highlighting the selected row. Unless the scanner array is null, the constructor also gives the
 * list view a ListRowClickDispatcher built around this adapter.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class PartListAdapter extends ArbBaseAdapter
{
    /**
     * Set once per constructor: 0 for ScreenBaseActivity, 1 for MapDelivery, 2 for
     * AccountMainActivity; getView sends 0 and 1 to their own builders and any other value to
     * getResultView.
     */
    public final int viewType;
    /**
     * count is set just before items is allocated with the same length, so the positions the list
     * asks for stay inside items; normalColor paints odd, unselected rows.
     */
    public int count = 0, normalColor = 0;
    /**
     * selectedPosition -1 means no row is highlighted; nothing in this class changes it after the
     * constructor.
     */
    public int selectedPosition = -1, selectedColor = -1;
    public ScreenBaseActivity context;
    /**
     * Holds a SelectionFilter[] for viewType 0 and 1 and a TextHolder[] for viewType 2; each row
     * builder casts it back, so the array type has to match viewType.
     */
    public Object[] items;
    
    /**
     * Two passes: the first counts entries with a non-empty label, and the second copies guid,
     * label and type of those entries into new SelectionFilter objects, in order. For labels {"A",
     * "", "B"}, count is 2 and items holds copies of "A" then "B". Later changes to the caller's
     * objects do not reach the list. A null entry or label throws inside the try and is logged,
     * leaving count and items as far as they got.
     */
    public PartListAdapter(final ScreenBaseActivity context, final ListView listView, final SelectionFilter[] items)
    {
        super();
        this.viewType = 0;
        try
        {
            int i, j;
            // Get the total size of non empty values...
            for (j = 0, i = 0; i < items.length; i++)
                if (!items[i].label.equals(""))
                    j++;
            selectedPosition = -1;
            this.context = context;
            normalColor = context.getResources().getColor(R.color.pair_1);
            selectedColor = context.getResources().getColor(R.color.highlight);
            // count is fixed before copying starts, so if a copy throws midway, the remaining
            // slots stay null and getFilterView shows them as blank rows.
            count = j;
            this.items = new SelectionFilter[j];
            // Copy all non empty values to the new list...
            for (j = -1, i = 0; i < items.length; i++)
                if (!items[i].label.equals(""))
                {
                    // j starts at -1 and is pre-incremented, so the first kept entry lands at
                    // index 0 and the last at count - 1.
                    final SelectionFilter item = new SelectionFilter(1);
                    ((SelectionFilter[])this.items)[++j] = item;
                    item.guid = items[i].guid;
                    item.label = items[i].label;
                    item.type = items[i].type;
                }
        }
        catch (Exception ex) { ArbGlobal.addError("Acc417", ex); }
        // Set the event for when the item for the list is selected...
        listView.setOnItemClickListener(new ListRowClickDispatcher(this, 6));
    }
    
    /**
     * Same filtering as the ScreenBaseActivity constructor, with viewType 1, so getDeliveryView can
     * cast context back to MapDelivery.
     */
    public PartListAdapter(final MapDelivery context, final ListView listView, final SelectionFilter[] items) {
        super();
        this.viewType = 1;
        try {
            int j = 0;
            for (int i = 0; i < items.length; i++) if (!items[i].label.equals("")) j++;
            selectedPosition = -1;
            this.context = context;
            normalColor = context.getResources().getColor(R.color.pair_1);
            selectedColor = context.getResources().getColor(R.color.highlight);
            count = j;
            this.items = new SelectionFilter[j];
            j = -1;
            for (int i = 0; i < items.length; i++) if (!items[i].label.equals("")) {
                final SelectionFilter item = new SelectionFilter(1);
                ((SelectionFilter[]) this.items)[++j] = item;
                item.guid = items[i].guid;
                item.label = items[i].label;
                item.type = items[i].type;
            }
        }
        catch (Exception ex) { ArbGlobal.addError("Acc417", ex); }
        // Attached after the try, so the list stays clickable even when counting or copying failed
        // and was logged.
        listView.setOnItemClickListener(new ListRowClickDispatcher(this, 7));
    }
    
    /**
     * Keeps non-null scanner entries only. For each, title comes from listener cast to String,
     * success from cancelled, and message from the main activity's getLang applied to port. For
     * {s1, null, s2}, count is 2 and the TextHolders for s1 and s2 fill slots 0 and 1.
     */
    public PartListAdapter(final AccountMainActivity context, final ListView listView, final IpScanner[] items)
    {
        super();
        this.viewType = 2;
        try
        {
            int i, j;
            if (items == null)
            {
                // A null array returns here with count 0, so no rows are shown. The return also
                // skips the click listener after the try, and context and both colors are left
                // unset.
                count = 0;
                return;
            }
            for (j = 0, i = 0; i < items.length; i++)
                if (items[i] != null)
                    j++;
            this.selectedPosition = -1;
            this.context = context;
            this.normalColor = context.getResources().getColor(R.color.pair_1);
            this.selectedColor = context.getResources().getColor(R.color.highlight);
            this.count = j;
            this.items = new TextHolder[j];
            for (j = -1, i = 0; i < items.length; i++)
                if (items[i] != null)
                {
                    // The holder gets blank defaults and is stored before its real values are
                    // read. If the cast or getLang throws, that slot still shows an empty title
                    // and message instead of being null.
                    final TextHolder holder = new TextHolder();
                    holder.title = "";
                    holder.success = true;
                    holder.message = "";
                    ((TextHolder[])this.items)[++j] = holder;
                    holder.title = (String)items[i].listener;
                    holder.success = items[i].cancelled;
                    // The text comes from AppContext.mainActivity, not from the context argument.
                    holder.message = AppContext.mainActivity.getLang(items[i].port);
                }
        }
        catch (Exception ex) { ArbGlobal.addError("Acc417", ex); }
        // Set the event for when the item for the list is selected...
        listView.setOnItemClickListener(new ListRowClickDispatcher(this, 17));
    }
    
    @Override
    public final int getCount() { return this.count; }
    
    /**
     * Returns the position itself, boxed, not the stored entry; the entry is only reachable
     * through items.
     */
    @Override
    public final Object getItem(final int position) { return position; }
    
    @Override
    public final long getItemId(final int position) { return position; }
    
    /**
     * Builds a row from item_keyvalue. On first use it inflates the layout, styles both text views
     * through AppContext and keeps them in a FilterRowViews tag, so recycled rows skip
     * findViewById. The title shows guid and the value shows label.
     */
    private View getFilterView(final int position, View convertView, final ViewGroup parent)
    {
        final SelectionFilter[] items = (SelectionFilter[])(this.items);
        final ScreenBaseActivity context = this.context;
        SelectionFilter itemData;
        LayoutInflater inflater;
        FilterRowViews viewHolder;
        try
        {
            inflater = context.getLayoutInflater();
            if (convertView == null)
            {
                viewHolder = new FilterRowViews();
                convertView = inflater.inflate(R.layout.item_keyvalue, null);
                viewHolder.titleView = convertView.findViewById(R.id.titleTextView);
                AppContext.applyTextStyle(viewHolder.titleView);
                viewHolder.valueView = convertView.findViewById(R.id.valueTextView);
                AppContext.applyTextStyle(viewHolder.valueView);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (FilterRowViews) convertView.getTag();
            // A null slot, left when copying stopped early, is shown as an empty row.
            itemData = items[position];
            if (itemData != null)
            {
                viewHolder.titleView.setText(itemData.guid);
                viewHolder.valueView.setText(items[position].label);
            }
            else
            {
                viewHolder.titleView.setText("");
                viewHolder.valueView.setText("");
            }
            // Set the position background color...
            if (selectedPosition == position)
                viewHolder.titleView.setBackgroundColor(selectedColor);
            else if (position % 2 == 0)
                viewHolder.titleView.setBackgroundColor(Color.WHITE);
            else
                viewHolder.titleView.setBackgroundColor(normalColor);
            // Set the value background color...
            if (selectedPosition == position)
                viewHolder.valueView.setBackgroundColor(selectedColor);
            else if (position % 2 == 0)
                viewHolder.valueView.setBackgroundColor(Color.WHITE);
            else
                viewHolder.valueView.setBackgroundColor(normalColor);
            // The two background blocks above give the selected row selectedColor, even positions
            // white and odd ones normalColor. With selectedPosition 3, rows 2, 3, 4 and 5 get
            // white, highlight, white and pair_1. Text color is reset to black on every bind.
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.valueView.setTextColor(Color.BLACK);
        }
        catch (Exception ex) { ArbGlobal.addError("Acc324", ex); }
        // Called with the activity after every row, even when binding threw and was logged.
        refreshSystem(context);
        return convertView;
    }
    
    /**
     * Same binding and striping as getFilterView, but with the item_keyvalue_v layout and a
     * DeliveryRowViews tag. Casting context to MapDelivery holds because only the MapDelivery
     * constructor sets viewType 1.
     */
    private View getDeliveryView(final int position, View convertView, final ViewGroup parent)
    {
        final SelectionFilter[] items = (SelectionFilter[])(this.items);
        final MapDelivery context = (MapDelivery)this.context;
        SelectionFilter itemData;
        LayoutInflater inflater;
        DeliveryRowViews viewHolder;
        try
        {
            inflater = context.getLayoutInflater();
            if (convertView == null)
            {
                viewHolder = new DeliveryRowViews();
                convertView = inflater.inflate(R.layout.item_keyvalue_v, null);
                viewHolder.titleView = convertView.findViewById(R.id.titleTextView);
                AppContext.applyTextStyle(viewHolder.titleView);
                viewHolder.valueView = convertView.findViewById(R.id.valueTextView);
                AppContext.applyTextStyle(viewHolder.valueView);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (DeliveryRowViews) convertView.getTag();
            itemData = items[position];
            if (itemData != null)
            {
                viewHolder.titleView.setText(itemData.guid);
                viewHolder.valueView.setText(items[position].label);
            }
            else
            {
                viewHolder.titleView.setText("");
                viewHolder.valueView.setText("");
            }
            // Set the position background color...
            if (selectedPosition == position)
                viewHolder.titleView.setBackgroundColor(selectedColor);
            else if (position % 2 == 0)
                viewHolder.titleView.setBackgroundColor(Color.WHITE);
            else
                viewHolder.titleView.setBackgroundColor(normalColor);
            // Set the value background color...
            if (selectedPosition == position)
                viewHolder.valueView.setBackgroundColor(selectedColor);
            else if (position % 2 == 0)
                viewHolder.valueView.setBackgroundColor(Color.WHITE);
            else
                viewHolder.valueView.setBackgroundColor(normalColor);
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.valueView.setTextColor(Color.BLACK);
        }
        catch (Exception ex) { ArbGlobal.addError("Acc324", ex); }
        refreshSystem(context);
        return convertView;
    }
    
    /**
     * Binds a TextHolder into item_scannedip: the name text gets title and the value text gets
     * message. The icon shows ic_ok when success is true and ic_error otherwise.
     */
    private View getResultView(final int position, View convertView, final ViewGroup parent)
    {
        final TextHolder[] items = (TextHolder[])(this.items);
        final AccountMainActivity context = (AccountMainActivity)this.context;
        TextHolder itemData;
        LayoutInflater inflater;
        ScanResultRowViews viewHolder;
        try
        {
            inflater = context.getLayoutInflater();
            if (convertView == null)
            {
                viewHolder = new ScanResultRowViews();
                convertView = inflater.inflate(R.layout.item_scannedip, null);
                viewHolder.titleView = convertView.findViewById(R.id.nameTextView);
                AppContext.applyTextStyle(viewHolder.titleView);
                viewHolder.subtitleView = convertView.findViewById(R.id.subtitleTextView);
                AppContext.applyTextStyle(viewHolder.subtitleView);
                viewHolder.iconView = convertView.findViewById(R.id.iconImageView);
                viewHolder.rowLayout = convertView.findViewById(R.id.rowLayout);
                viewHolder.valueView = convertView.findViewById(R.id.valueTextView);
                AppContext.applyTextStyle(viewHolder.valueView);
                // Done only when the row is inflated; recycled rows keep the subtitle hidden and
                // the icon visible because nothing below changes either.
                viewHolder.subtitleView.setVisibility(View.GONE);
                viewHolder.iconView.setVisibility(View.VISIBLE);
                convertView.setTag(viewHolder);
            }
            else
                viewHolder = (ScanResultRowViews) convertView.getTag();
            itemData = items[position];
            if (itemData != null)
            {
                viewHolder.titleView.setText(itemData.title);
                viewHolder.valueView.setText(items[position].message);
                if (items[position].success == true)
                    viewHolder.iconView.setImageResource(R.drawable.ic_ok);
                else
                    viewHolder.iconView.setImageResource(R.drawable.ic_error);
            }
            else
            {
                viewHolder.titleView.setText("");
                viewHolder.valueView.setText("");
            }
            // Set the position background color...
            if (selectedPosition == position)
            {
                // Unlike the key-value rows, rowLayout is colored along with both texts.
                viewHolder.titleView.setBackgroundColor(selectedColor);
                viewHolder.rowLayout.setBackgroundColor(selectedColor);
                viewHolder.valueView.setBackgroundColor(selectedColor);
            }
            else if (position % 2 == 0)
            {
                viewHolder.titleView.setBackgroundColor(Color.WHITE);
                viewHolder.rowLayout.setBackgroundColor(Color.WHITE);
                viewHolder.valueView.setBackgroundColor(Color.WHITE);
            }
            else
            {
                viewHolder.titleView.setBackgroundColor(normalColor);
                viewHolder.rowLayout.setBackgroundColor(normalColor);
                viewHolder.valueView.setBackgroundColor(normalColor);
            }
            // Set the text color...
            viewHolder.titleView.setTextColor(Color.BLACK);
            viewHolder.valueView.setTextColor(Color.BLACK);
        }
        catch (Exception ex) { ArbGlobal.addError("Acc324", ex); }
        refreshSystem(context);
        return convertView;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent)
    {
        // Dispatch depends only on viewType, so a value other than 0 or 1 always lands in
        // getResultView.
        return switch (viewType)
        {
            case 0 -> getFilterView(position, convertView, parent);
            case 1 -> getDeliveryView(position, convertView, parent);
            default -> getResultView(position, convertView, parent);
        };
    }
}
