/*
 * Shows the open POS orders as a grid of cells, several per list row, for a PosOrder screen. The
 * constructor runs one query and stores each order in a PdfReportWriter whose fields are reused as
 * slots: title holds the GUID, pageNumber the day number, file the date, owner the time, stream
 * the table name, document the notes and openAfter the new-order flag. getCount reports grid rows,
 * and getView binds cell k of row r to orders[r * columns + k] through bindHolder, which fills a
 * cell or blanks a padding cell. The static lastNumber carries the highest day number between
 * loads so later orders can be flagged as new.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosOrderAdapter extends BaseAdapter
{
    /**
     * Highest NumberDay from the previous load, shared by every adapter. While it is 0 no order is
     * flagged new, so the first load flags nothing.
     */
    public static int lastNumber;
    public static String selectedGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Number of grid rows, not orders; set to 0 when the query fails so no row is drawn.
     */
    public int rowCount;
    /**
     * Background color of padding cells.
     */
    public final int emptyColor;
    public final PosOrder activity;
    /**
     * Filled from index 0 in query order; the slots after the last order that are needed to
     * complete the last row are set to null.
     */
    public PdfReportWriter[] orders;
    public int columnCount;
    /**
     * True when this load flagged at least one order as new.
     */
    public boolean hasNewOrder;
    /**
     * Flat cell index drawn with selectColor, or -1 for none; bindHolder compares it with each
     * cell's position.
     */
    public int selectedIndex;
    public final int itemLayout;
    public final int rowLayout;
    public int selectColor;

    public PosOrderAdapter(PosOrder activity)
    {
        emptyColor = -1118482;
        // Index of the last filled slot; it stays -1 when the query returns nothing.
        int index = -1;
        selectedIndex = -1;
        rowCount = 0;
        columnCount = 3;
        selectColor = 0;
        itemLayout = R.layout.pos_order_item;
        rowLayout = R.layout.grid_row;
        hasNewOrder = false;
        // A setting of zero or less falls back to a single column.
        if (SettingsActivity.screenCountOrder > 0)
            columnCount = SettingsActivity.screenCountOrder;
        else
            columnCount = 1;
        selectedIndex = -1;
        this.activity = activity;
        int columns = columnCount;
        String query;
        try
        {
            // The inner joins produce one row per order item, so only orders with at least one
            // item whose Printer is 0 appear; the group by below folds them back to one row per
            // order.
            query = " select Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Tables." + AppContext.getNameColumn()  + ", '') as TableName, Pos.Notes from Pos " + " inner join PosItems on PosItems.ParentGUID = Pos.GUID " + " inner join Materials on Materials.GUID = PosItems.MaterialGUID " + " left join Tables on Tables.GUID = TableGUID " + " where (PosItems.Printer = 0) and (Pos.IsExport = 0) and (Pos.IsRecycleBin = 0) ";
            // Orders with StateBill 2 are listed besides StateBill 0 only when isShowClosePos is
            // set.
            if (SettingsActivity.isShowClosePos)
                query += " and (Pos.StateBill = " + Integer.toString(0) + " or " + "Pos.StateBill = " + Integer.toString(2) + ")";
            else
                query += " and (Pos.StateBill = " + Integer.toString(0) + ")";
            // Unless partDef equals the all-zero GUID, an order stays only when one of its
            // unprinted items has a material whose PartGUID is in the list getPartGuids builds.
            if (!SettingsActivity.partDef.equals("00000000-0000-0000-0000-000000000000"))
                query += " and (Materials.PartGUID in (" + AppState.getPartGuids(SettingsActivity.partDef, true) + ")) ";
            query += " group by Pos.GUID, Pos.NumberDay, Pos.Date, Pos.DateTime, Tables." + AppContext.getNameColumn() + ", Pos.Notes ";
            // This sort decides the cell order: earliest order time first, then day number.
            query += " order by Pos.DateTime, Pos.NumberDay  ";
            selectColor = AppContext.getSelectedRowColor();
            ArbDbCursor cursor = null;
            try
            {
                cursor = AppContext.getDatabase().rawQuery(query);
                // The extra columnCount slots leave room for padding: with 7 orders and 3 columns
                // the array has 10 slots and the padding uses slots 7 and 8. The rowCount set here
                // is replaced after the loop.
                orders = new PdfReportWriter[rowCount = cursor.getCountRow() + columns];
                cursor.moveToFirst();
                int maxNumber = 0;
                while (!cursor.isAfterLast())
                {
                    index++;
                    // Each field is first given a default, then overwritten from the cursor.
                    orders[index] = new PdfReportWriter();
                    orders[index].pageNumber = 0;
                    orders[index].file = "";
                    orders[index].owner = "";
                    orders[index].stream = "";
                    orders[index].document = "";
                    orders[index].openAfter = false;
                    orders[index].title = cursor.getGuid("GUID");
                    orders[index].pageNumber = cursor.getInt("NumberDay");
                    orders[index].file = AppStorage.truncateDate(cursor.getDate("Date"));
                    orders[index].owner = AppStorage.getTimePart(cursor.getDateTime("DateTime"));
                    orders[index].stream = cursor.getStr("TableName");
                    orders[index].document = cursor.getStr("Notes");
                    if(orders[index].pageNumber > maxNumber)
                        maxNumber = orders[index].pageNumber;
                    // An order is new when its day number exceeds the previous load's maximum:
                    // with lastNumber 12, an order numbered 13 gets openAfter and sets
                    // hasNewOrder, while 12 and below do not.
                    if(orders[index].pageNumber > lastNumber && lastNumber != 0){
                        orders[index].openAfter = true;
                        hasNewOrder = true;
                    }
                    cursor.moveToNext();
                }
                // Stored even when no row came back, which resets lastNumber to 0 so the next load
                // flags nothing.
                lastNumber = maxNumber;
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception e)
        {
            // orders may be null or partly filled here; with rowCount 0 the list asks getView for
            // no row.
            ArbGlobal.addError("Acc496", e);
            rowCount = 0;
            return;
        }
        try
        {
            // Round the row count up and pad the last row with empty cells
            int count = index + 1;
            // With 7 orders and 3 columns: 7 / 3 gives 2, 2 * 3 is below 7 so rowCount becomes 3,
            // and the loop nulls slots 7 and 8. With no orders rowCount is 0 and nothing is
            // padded.
            rowCount = count / columns;
            if(rowCount * columns < count)
                rowCount++;
            while(rowCount * columns > count)
            {
                orders[count] = null;
                count++;
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB027", e);
        }
        return;
    }

    /**
     * Builds the views of one order cell and styles its texts. actionLayout and tag stay unset;
     * getView fills them from the row layout. A failure is logged and the partly filled holder is
     * still returned.
     */
    public final RowViewHolder createHolder()
    {
        RowViewHolder viewHolder = new RowViewHolder();
        try
        {
            View view = activity.getLayoutInflater().inflate(itemLayout, null);
            viewHolder.rowLayout = (LinearLayout) view.findViewById(R.id.pos_order_row);
            viewHolder.titleText = (TextView) view.findViewById(R.id.pos_extra_label2);
            viewHolder.subtitleText = (TextView) view.findViewById(R.id.bill_view_level4_c);
            viewHolder.amountText = (TextView) view.findViewById(R.id.pos_order_amount);
            viewHolder.dateText = (TextView) view.findViewById(R.id.pos_order_date);
            viewHolder.separatorView = (TextView) view.findViewById(R.id.tvPosItemNotes);
            viewHolder.checkView = (Button) view.findViewById(R.id.pos_order_check_btn);
            AppContext.applyTextStyle(viewHolder.titleText);
            AppContext.applyTextStyle(viewHolder.subtitleText);
            AppContext.applyTextStyle(viewHolder.amountText);
            AppContext.applyTextStyle(viewHolder.dateText);
            AppContext.applyTextStyle((TextView) viewHolder.separatorView);
            AppContext.applyTextStyle((Button) viewHolder.checkView);
            // The date line is hidden even though bindHolder still fills it.
            viewHolder.subtitleText.setVisibility(View.GONE);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc074", e);
        }
        return viewHolder;
    }

    /**
     * Fills one cell from an order, or blanks it when content is null, which is how padding slots
     * are drawn. position is the flat cell index, stored as the tag of the cell and of its edit
     * button so the SelectionClickListener instances can read it; row clicks use listener mode 0
     * and button clicks mode 1.
     */
    public final void bindHolder(RowViewHolder viewHolder, PdfReportWriter content, int position)
    {
        try
        {
            if (content != null)
            {
                viewHolder.titleText.setText(AppContext.translate(R.string.label_number_of_day) + ": " + Integer.toString(content.pageNumber));
                // Despite the view names, subtitleText gets the date, amountText the time,
                // dateText the table name and separatorView the notes.
                viewHolder.subtitleText.setText((String) content.file);
                viewHolder.amountText.setText((String) content.owner);
                viewHolder.dateText.setText((String) content.stream);
                ((TextView) viewHolder.separatorView).setText((String) content.document);
                ((Button) viewHolder.checkView).setText(AppContext.translate(R.string.dialog_item_edit));
                ((Button) viewHolder.checkView).setTag(position);
                ((Button) viewHolder.checkView).setOnClickListener(new SelectionClickListener(this, 1));
                viewHolder.rowLayout.setTag(position);
                viewHolder.rowLayout.setOnClickListener(new SelectionClickListener(this, 0));
                // This drawable is replaced by the solid color set below on both branches.
                viewHolder.rowLayout.setBackgroundResource(R.drawable.bg_grid_row);
                // A selected cell returns before its edit button background is chosen, so the
                // button keeps whatever background it last had.
                if (selectedIndex == position)
                {
                    viewHolder.rowLayout.setBackgroundColor(selectColor);
                    ((LinearLayout) viewHolder.tag).setBackgroundColor(selectColor);
                    viewHolder.titleText.setBackgroundColor(selectColor);
                    viewHolder.subtitleText.setBackgroundColor(selectColor);
                    viewHolder.amountText.setBackgroundColor(selectColor);
                    viewHolder.dateText.setBackgroundColor(selectColor);
                    ((TextView) viewHolder.separatorView).setBackgroundColor(selectColor);
                    return;
                }
                viewHolder.rowLayout.setBackgroundColor(Color.WHITE);
                ((LinearLayout) viewHolder.tag).setBackgroundColor(Color.WHITE);
                viewHolder.titleText.setBackgroundColor(Color.WHITE);
                viewHolder.subtitleText.setBackgroundColor(Color.WHITE);
                viewHolder.amountText.setBackgroundColor(Color.WHITE);
                viewHolder.dateText.setBackgroundColor(Color.WHITE);
                ((TextView) viewHolder.separatorView).setBackgroundColor(Color.WHITE);
                // A new order always gets the new-order button, whatever orderButtonStyle says;
                // style 2 uses that same drawable, and styles outside 1 to 4 get the default one.
                if (content.openAfter) {
                    ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_new);
                }
                else {

                    if (AppOptions.orderButtonStyle == 1)
                        ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_style1);
                    else if (AppOptions.orderButtonStyle == 2)
                        ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_new);
                    else if (AppOptions.orderButtonStyle == 3)
                        ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_style3);
                    else if (AppOptions.orderButtonStyle == 4)
                        ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_style4);
                    else
                        ((Button) viewHolder.checkView).setBackgroundResource(R.drawable.pos_order_btn_default);
                }
                return;
            }

            // Padding cell: texts cleared, tags set to -1 and the button listener removed. The row
            // still gets a mode 0 listener, which will read the -1 tag.
            viewHolder.titleText.setText("");
            viewHolder.subtitleText.setText("");
            viewHolder.amountText.setText("");
            viewHolder.dateText.setText("");
            ((TextView) viewHolder.separatorView).setText("");
            ((Button) viewHolder.checkView).setText("");
            ((Button) viewHolder.checkView).setTag(-1);
            ((Button) viewHolder.checkView).setOnClickListener(null);
            viewHolder.titleText.setBackgroundColor(emptyColor);
            viewHolder.subtitleText.setBackgroundColor(emptyColor);
            viewHolder.amountText.setBackgroundColor(emptyColor);
            viewHolder.dateText.setBackgroundColor(emptyColor);
            ((TextView) viewHolder.separatorView).setBackgroundColor(emptyColor);
            ((Button) viewHolder.checkView).setBackgroundColor(emptyColor);
            viewHolder.rowLayout.setTag(-1);
            viewHolder.rowLayout.setOnClickListener(new SelectionClickListener(this, 0));
            viewHolder.rowLayout.setBackgroundColor(emptyColor);
            viewHolder.actionLayout.setBackgroundColor(emptyColor);
            ((LinearLayout) viewHolder.tag).setBackgroundColor(emptyColor);
            return;
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc074", e);
        }
    }

    @Override
    public final int getCount()
    {
        // Counts grid rows; a row holds columnCount cells.
        return rowCount;
    }

    @Override
    public final Object getItem(int position)
    {
        // Returns the position itself; cell data is reached through orders, not through this.
        return position;
    }

    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View ttempView, ViewGroup parent)
    {
        HolderSet holder;
        View view;
        LayoutInflater inflater = activity.getLayoutInflater();
        int columns = columnCount;
        // A row view is built with one cell per column, up to five. Extra cells are made visible.
        // A recycled view keeps the cells it was built with.
        if (ttempView == null)
        {
            holder = new HolderSet();
            view = inflater.inflate(rowLayout, null);
            holder.first = createHolder();
            holder.first.actionLayout = (LinearLayout) view.findViewById(R.id.selectLayout);
            holder.first.tag = (LinearLayout) view.findViewById(R.id.selectableLayout);
            ((LinearLayout) holder.first.tag).addView(holder.first.rowLayout);
            if (columns >= 2)
            {
                holder.second = createHolder();
                holder.second.actionLayout = (LinearLayout) view.findViewById(R.id.selectLayout2);
                holder.second.tag = (LinearLayout) view.findViewById(R.id.selectableLayout2);
                ((LinearLayout) holder.second.tag).addView(holder.second.rowLayout);
                view.findViewById(R.id.selectLayout2).setVisibility(View.VISIBLE);
            }
            if (columns >= 3)
            {
                holder.third = createHolder();
                holder.third.actionLayout = (LinearLayout) view.findViewById(R.id.selectLayout3);
                holder.third.tag = (LinearLayout) view.findViewById(R.id.selectableLayout3);
                ((LinearLayout) holder.third.tag).addView(holder.third.rowLayout);
                view.findViewById(R.id.selectLayout3).setVisibility(View.VISIBLE);
            }
            if (columns >= 4)
            {
                holder.fourth = createHolder();
                holder.fourth.actionLayout = (LinearLayout) view.findViewById(R.id.selectLayout4);
                holder.fourth.tag = (LinearLayout) view.findViewById(R.id.selectableLayout4);
                ((LinearLayout) holder.fourth.tag).addView(holder.fourth.rowLayout);
                view.findViewById(R.id.selectLayout4).setVisibility(View.VISIBLE);
            }
            if (columns >= 5)
            {
                holder.fifth = createHolder();
                holder.fifth.actionLayout = (LinearLayout) view.findViewById(R.id.selectLayout5);
                holder.fifth.tag = (LinearLayout) view.findViewById(R.id.selectableLayout5);
                ((LinearLayout) holder.fifth.tag).addView(holder.fifth.rowLayout);
                view.findViewById(R.id.selectLayout5).setVisibility(View.VISIBLE);
            }
            view.setTag(holder);
        }
        else
        {
            holder = (HolderSet) ttempView.getTag();
            view = ttempView;
        }
        // Row 2 with 3 columns binds slots 6, 7 and 8. The array always reaches that far: it has
        // the order count plus columnCount slots, and rowCount * columnCount is below that sum.
        int index = position * columns;
        bindHolder(holder.first, orders[index], index);
        if (columns >= 2)
            bindHolder(holder.second, orders[index + 1], index + 1);
        if (columns >= 3)
            bindHolder(holder.third, orders[index + 2], index + 2);
        if (columns >= 4)
            bindHolder(holder.fourth, orders[index + 3], index + 3);
        if (columns >= 5)
            bindHolder(holder.fifth, orders[index + 4], index + 4);
        return view;
    }
}
