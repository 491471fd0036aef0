/*
 * Loads code, name, price and quantity rows from an SQL query and shows them in a list inside a
 * dialog. The constructor reads the whole cursor into the rows array once and then closes it.
 * getCount reports rowCount, and getView binds rows by position through a holder cached in each
 * row view's tag. Rows alternate between white and the odd-row color. A failed load sets rowCount
 * to zero, so the list then shows no rows.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemListAdapter extends ArbBaseAdapter {

    public int oddRowColor = 0;
    public Dialog dialog;
    public int rowCount = 0;
    public RowItem[] rows;
    public ScreenBaseActivity screen;
    public final int selectedRow = -1;
    public int selectedColor = -1;


    public ItemListAdapter(ScreenBaseActivity avScreen, Dialog adDialog, String asSQL) {
        try {
            screen = avScreen;

            oddRowColor = AppContext.mainActivity.getResources().getColor(R.color.arb_odd_row_color);
            selectedColor = AppContext.mainActivity.getResources().getColor(R.color.arb_row_color_selected);

            dialog = adDialog;

            // Starts at -1 so that the first increment in the loop lands on index 0.
            int zRowId = -1;
            ArbDbCursor zCursor = null;

            try {
                zCursor = AppContext.getDatabase().rawQuery(asSQL);

                // The array is sized from the cursor count before the loop, which then fills one
                // slot per cursor row.
                rowCount = zCursor.getCountRow();
                rows = new RowItem[rowCount];

                zCursor.moveToFirst();
                while (!zCursor.isAfterLast()) {
                    zRowId++;

                    // The query must return columns named GUID, Code, Name, Price and Qty; the
                    // empty defaults set here are overwritten by those reads.
                    RowItem zItem = new RowItem();
                    zItem.guid = "";
                    zItem.name = "";
                    zItem.code = "";
                    zItem.qty = 0;
                    zItem.price = 0;

                    rows[zRowId] = zItem;

                    rows[zRowId].guid = zCursor.getGuid("GUID");
                    rows[zRowId].code = zCursor.getStr("Code");
                    rows[zRowId].name = zCursor.getStr("Name");
                    rows[zRowId].price = zCursor.getDouble("Price");
                    rows[zRowId].qty = zCursor.getDouble("Qty");


                    zCursor.moveToNext();
                }

            } finally {
                // Closing in finally releases the cursor even when a column read throws; the outer
                // catch then sets rowCount to zero.
                if (zCursor != null) {
                    zCursor.close();
                }
            }


        } catch (Exception ex) {
            rowCount = 0;
            ArbGlobal.addError("Acc092", ex);
        }
    }


    @Override
    public final int getCount() {
        return rowCount;
    }


    @Override
    public final Object getItem(int avRow) {
        // Both getItem and getItemId return the position itself; row data is reached through rows
        // at that index.
        return avRow;
    }


    @Override
    public final long getItemId(int avRow) {
        return avRow;
    }


    @Override
    public final View getView(int avRow, View avView, ViewGroup adParent) {
        int zRow = avRow;
        RowItem[] zRows = rows;
        View zView = avView;
        try {
            RowItem zItem;
            ColorTextGroup zHolder;
            LayoutInflater zInflater = dialog.getLayoutInflater();

            // A new row is inflated once and its four text views are cached in a ColorTextGroup
            // tag, so recycled rows skip the findViewById calls.
            if (zView == null) {
                zHolder = new ColorTextGroup();

                zView = zInflater.inflate(R.layout.item_list_word, null);

                zHolder.firstView = zView.findViewById(R.id.word_list_code);
                AppContext.applyRtlAlignment(zHolder.firstView);

                zHolder.secondView = zView.findViewById(R.id.word_list_name);
                AppContext.applyRtlAlignment(zHolder.secondView);

                // fourthView holds the quantity and thirdView the price, which matches the setText
                // calls below.
                zHolder.fourthView = zView.findViewById(R.id.item_list_qty);
                AppContext.applyRtlAlignment(zHolder.fourthView);

                zHolder.thirdView = zView.findViewById(R.id.item_list_price);
                AppContext.applyRtlAlignment(zHolder.thirdView);

                zView.setTag(zHolder);

            } else {
                zHolder = (ColorTextGroup) zView.getTag();
            }

            zItem = zRows[zRow];
            if (zItem != null) {
                zHolder.firstView.setText(zRows[zRow].code);
                zHolder.secondView.setText(zRows[zRow].name);
                zHolder.fourthView.setText(AppStorage.formatWithQtyDecimals(zRows[zRow].qty, false));
                zHolder.thirdView.setText(AppStorage.formatAmount(zRows[zRow].price, false));

            } else {
                zHolder.firstView.setText("");
                zHolder.secondView.setText("");
                zHolder.thirdView.setText("");
                zHolder.fourthView.setText("");
            }

            // Otherwise the color depends on parity: position 0 is white, 1 takes oddRowColor, 2
            // is white, and so on.
            if (selectedRow == zRow) {
                zHolder.setBackgroundColors(selectedColor);

            } else if (zRow % 2 == 0) {
                zHolder.setBackgroundColors(0xffffffff);
            } else {
                zHolder.setBackgroundColors(oddRowColor);
            }

            // Text is reset to opaque black on every bind, whatever the background color.
            zHolder.firstView.setTextColor(0xff000000);
            zHolder.secondView.setTextColor(0xff000000);
            zHolder.thirdView.setTextColor(0xff000000);
            zHolder.fourthView.setTextColor(0xff000000);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc308", ex);
        }

        // Runs on every getView call, after the try block, with the screen or, when none was
        // given, with the main activity.
        if (screen == null) {
            refreshSystem(AppContext.mainActivity);
        } else {
            refreshSystem(screen);
        }

        return zView;
    }

}
