/*
 * Shows the items of one POS bill in a ListView. The constructor runs a single query that joins
 * PosItems to Materials, copies each row into a MaterialRow array and records the highest
 * NumberOrder. SettingsActivity.partDef and isPrintOrdersDepartments decide how the query filters
 * and sorts, and which rows get the active flag. getView colors each row from its Printer value,
 * active flag and NumberOrder. getItemGuidsList and getSelectedGuid read the loaded rows and
 * selectedIndex; this class reads selectedIndex but never changes it. The constructor also
 * attaches a ListRowClickDispatcher to the list.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Adapter that lists the items of a POS bill with their material names,
 * quantities and prices.
 */
public final class PosItemAdapter extends BaseAdapter {
    /** Screen whose inflater builds the rows. */
    public ScreenBaseActivity activity;
    /** Rows loaded for the parent bill. */
    public MaterialRow[] items;
    /** Unique identifier of the parent bill. */
    public String parentGuid;
    /** Number of loaded rows. */
    public int count = 0;
    /** Background color of odd rows. */
    public int normalColor = 0;
    /** Row currently selected by the user. */
    public int selectedIndex = -1;
    /** Background color for the selected row. */
    public int selectedColor = -1;
    /** Highest NumberOrder among the rows; those rows are drawn in blue. */
    public int maxOrder = 0;

    /**
     * Creates the adapter and immediately loads the item rows of the bill.
     */
    public PosItemAdapter(ScreenBaseActivity activity, String GUID, ListView listItem) {
        // A failure at any step is logged under Acc1073, and the adapter keeps whatever was set so
        // far. If the failure comes before the array is sized, count stays 0 and the list shows
        // nothing.
        try {
            this.parentGuid = GUID;
            this.normalColor = AppContext.getNormalColor();
            this.selectedColor = AppContext.getSelectedRowColor();
            this.activity = activity;
            String querySql;
            // The material name column comes from AppContext.getNameColumn and is renamed
            // MaterialName. The bill GUID goes through quoteLiteral before it is placed inside the
            // quotes.
            querySql = " select PosItems.Number, PosItems.NumberOrder, PosItems.GUID, Materials.PartGUID, Materials." + AppContext.getNameColumn() + " as MaterialName, PosItems.Price as Price, PosItems.Qty as Qty,PosItems.Notes as Notes, PosItems.Printer from PosItems  inner join Materials on Materials.GUID = PosItems.MaterialGUID  where (PosItems.ParentGUID = '" + quoteLiteral(this.parentGuid) + "') ";
            String permittedParts = AppState.getPartGuids(SettingsActivity.partDef, true);
            // When a part is set and department printing is off, only rows with Printer = 0 whose
            // material part is in permittedParts are loaded.
            if ((!SettingsActivity.partDef.equals("00000000-0000-0000-0000-000000000000")) && (!SettingsActivity.isPrintOrdersDepartments)) {
                querySql = querySql + " and (PosItems.Printer = 0) and (Materials.PartGUID in (" + permittedParts + ")) ";
            }
            // With a part set and department printing on, rows sort by Printer, then rows of
            // partDef's own part first (the CASE gives them 0, others 1), then newest NumberOrder
            // first.
            if ((!SettingsActivity.partDef.equals("00000000-0000-0000-0000-000000000000")) && (SettingsActivity.isPrintOrdersDepartments)) {
                querySql = querySql + " order by PosItems.Printer, ";
                querySql = querySql + " Case Materials.PartGUID";
                querySql = querySql + "     When '" + quoteLiteral(SettingsActivity.partDef) + "' then 0";
                querySql = querySql + "     else 1";
                querySql = querySql + "  end ";
                querySql = querySql + " , PosItems.NumberOrder DESC ";
            } else {
                if (SettingsActivity.isPrintOrdersDepartments) {
                    querySql = querySql + " order by PosItems.Printer, Materials.PartGUID DESC, PosItems.NumberOrder DESC ";
                } else {
                    // Without department printing, the highest NumberOrder comes first, with ties
                    // broken by the stored Number.
                    querySql = querySql + " order by PosItems.NumberOrder DESC, PosItems.Number ";
                }
            }
            ArbGlobal.addMes(querySql);
            ArbDbCursor cursor = null;
            try {
                cursor = AppContext.getDatabase().rawQuery(querySql);
                // The array is sized from the row count, and the loop fills one slot per cursor
                // row until isAfterLast.
                this.count = cursor.getCountRow();
                this.items = new MaterialRow[this.count];
                cursor.moveToFirst();
                for (int i = 0; !cursor.isAfterLast(); i++) {
                    items[i] = new MaterialRow();
                    this.items[i].guid = "";
                    this.items[i].rowNumber = 0;
                    this.items[i].sortOrder = 1;
                    this.items[i].name = "";
                    this.items[i].quantity = 0;
                    this.items[i].total = 0;
                    this.items[i].unitName = "";
                    this.items[i].active = false;
                    this.items[i].storeId = 0;
                    // rowNumber is the 1-based display position in this query's order, not the
                    // PosItems.Number column.
                    this.items[i].rowNumber = i + 1;
                    this.items[i].sortOrder = cursor.getInt("NumberOrder");
                    this.items[i].guid = cursor.getGuid("GUID");
                    this.items[i].name = cursor.getStr("MaterialName");
                    this.items[i].quantity = cursor.getDouble("Qty");
                    this.items[i].total = cursor.getDouble("Price");
                    // The Notes column is kept in unitName and shown in the last cell.
                    this.items[i].unitName = cursor.getStr("Notes");
                    this.items[i].storeId = cursor.getInt("Printer");
                    String partGuid = cursor.getGuid("PartGUID");
                    // The active flag can be set only when permittedParts is not the zero GUID and
                    // department printing is on. indexOf is a substring test on the comma-joined
                    // list, so a part missing from "'A','B'" gives -1 and the row becomes active.
                    if ((!permittedParts.equals("00000000-0000-0000-0000-000000000000")) && (SettingsActivity.isPrintOrdersDepartments)) {
                        items[i].active = permittedParts.indexOf(partGuid) < 0;
                    }
                    // maxOrder starts at 0, so if every NumberOrder is 0, every row counts as the
                    // newest and is drawn in blue.
                    if (this.items[i].sortOrder > this.maxOrder) {
                        this.maxOrder = this.items[i].sortOrder;
                    }
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) {
                    // The cursor is closed even when reading a row throws.
                    cursor.close();
                }
            }
            listItem.setOnItemClickListener(new ListRowClickDispatcher(this, 13));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1073", e);
        }
    }

    /**
     * Doubles single quotes so a value stays inside its SQL literal; for example O'Neil becomes
     * O''Neil. Null gives the text null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? "null" : value.replace("'", "''");
    }

    /**
     * Joins the quoted GUIDs of rows that are not active and have Printer 0, for example two such
     * rows give 'g1','g2'. Returns "" when no row qualifies.
     */
    public String getItemGuidsList() {
        String result = "";
        try {
            for (int i = 0; i < this.count; i++) {
                if ((!this.items[i].active) && (this.items[i].storeId == 0)) {
                    if (!result.equals("")) {
                        result = result + ",";
                    }
                    result = result + "'" + quoteLiteral(this.items[i].guid) + "'";
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }
        return result;
    }

    /**
     * Returns the zero GUID when nothing is selected, when the bill has exactly one row, or when
     * the selected row is active. An out-of-range index is caught and logged, and also gives the
     * zero GUID.
     */
    public String getSelectedGuid() {
        try {
            if (this.selectedIndex == -1) {
                return "00000000-0000-0000-0000-000000000000";
            }
            if (this.count == 1) {
                return "00000000-0000-0000-0000-000000000000";
            }
            MaterialRow row = this.items[this.selectedIndex];
            if (row.active) {
                return "00000000-0000-0000-0000-000000000000";
            }
            return row.guid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MaterialRow.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RowTextViews holder = null;
        View row = convertView;
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            // A row is inflated only when no recycled view is given; its holder is stored in the
            // tag and reused, so every later branch must reset the styling it changes.
            if (convertView == null) {
                holder = new RowTextViews();
                row = inflater.inflate(R.layout.row_pos_item, null);
                holder.cell1 = row.findViewById(R.id.txtNo5);
                AppContext.applyTextStyle(holder.cell1);
                holder.cell2 = row.findViewById(R.id.txtName5);
                AppContext.applyTextStyle(holder.cell2);
                holder.cell3 = row.findViewById(R.id.txtQty5);
                AppContext.applyTextStyle(holder.cell3);
                holder.cell4 = row.findViewById(R.id.txtPrice5);
                AppContext.applyTextStyle(holder.cell4);
                holder.cell5 = row.findViewById(R.id.txtTotal5);
                AppContext.applyTextStyle(holder.cell5);
                holder.cell6 = row.findViewById(R.id.txtUnit5);
                AppContext.applyTextStyle(holder.cell6);
                // The discount image in the row layout is always hidden.
                row.findViewById(R.id.imgTotalDiscount5).setVisibility(View.GONE);
                row.setTag(holder);
            } else {
                holder = (RowTextViews) row.getTag();
            }
            if (items[position] != null) {
                holder.cell1.setText(Integer.toString(items[position].rowNumber));
                holder.cell2.setText(items[position].name); //  الاسم
                holder.cell3.setText(AppStorage.formatWithQtyDecimals(items[position].quantity, false)); // الكمية
                holder.cell4.setText(AppStorage.formatAmount(items[position].total, false)); // السعر
                // The total column is price times quantity; for example a price of 2.5 and a
                // quantity of 4 show 10.
                holder.cell5.setText(AppStorage.formatAmount(items[position].total * items[position].quantity, false)); // الاجمالي
                holder.cell6.setText(items[position].unitName);

                // Precedence: Printer > 0 gives green strike-through, otherwise active gives red
                // strike-through, otherwise the highest NumberOrder gives plain blue and all other
                // rows plain black.
                if (items[position].storeId > 0) {
                    holder.strikeThroughCells();
                    holder.setCellsTextColor(Color.rgb(0, 150, 64));
                } else {
                    if (items[position].active) {
                        holder.strikeThroughCells();
                        holder.setCellsTextColor(Color.rgb(255, 0, 0));
                    } else {
                        if (items[position].sortOrder == this.maxOrder) {
                            holder.clearStrikeThroughCells();
                            holder.setCellsTextColor(Color.rgb(0, 0, 255));
                        } else {
                            holder.clearStrikeThroughCells();
                            holder.setCellsTextColor(Color.rgb(0, 0, 0));
                        }
                    }
                }
            } else {
                holder.cell1.setText("");
                holder.cell2.setText("");
                holder.cell3.setText("");
                holder.cell4.setText("");
                holder.cell5.setText("");
                holder.cell6.setText("");
            }

            // The selected row takes the highlight color. Other rows alternate: even positions get
            // -1, which as an ARGB int is opaque white, and odd positions get normalColor.
            if (this.selectedIndex == position) {
                holder.setCellsBackground(selectedColor);
            } else {
                if (position % 2 == 0) {
                    holder.setCellsBackground(-1);
                } else {
                    holder.setCellsBackground(normalColor);
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc551", e);
        }

        return row;
    }
}
