/*
 * Loads stock rows for a manual inventory screen from the local InventoryStore table and shows
 * them in a ListView. The constructor runs one query that joins InventoryStore to Materials and
 * Groups and filters by material, store and cost GUIDs. It converts each stored quantity into its
 * recorded unit and copies the results into rows. getCount and getView then read rows and
 * rowCount. getView recycles row views through a ColorRowsHolder tag and colours each row by
 * quantity sign, selection and even or odd position. The owning ManualInventory supplies the
 * layout inflater, and the constructor also registers the list's item click listener.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryRowAdapter extends BaseAdapter {

    /**
     * Number of entries in rows, taken from the cursor's row count and reported by getCount. It
     * stays 0 if the query throws before that assignment.
     */
    public int rowCount = 0;
    /**
     * Filled by the constructor with reused fields: number holds the material code, code the
     * material name, name the material GUID, latinName the group name, guid the unit name, price
     * the unit factor, kind the unit index, note the size and reference the colour.
     */
    public TransactionRow[] rows;
    public final ManualInventory owner;
    /**
     * Position drawn with selectedColor. The value -1 matches no position, so no row is
     * highlighted until it is set.
     */
    public int selectedPosition = -1;
    /**
     * Both colours are replaced in the constructor by the app's selected-row and alternate-row
     * colours.
     */
    public int selectedColor = Color.WHITE;
    public int stripeColor = 0;
    public LocalizedDialog rowCallback;
    public ArbDBEditText firstEdit;
    public ArbDBEditText secondEdit;

    @Override
    public final int getCount() {
        return rowCount;
    }

    @Override
    public final long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, boxed, not the TransactionRow at that position.
        return position;
    }

    @Override
    public final View getView(int position, View convertView,
                              ViewGroup parent) {

        // Starts as the recycled view. If an exception is thrown before a new view is inflated,
        // this is the value the catch returns.
        View result = convertView;
        ColorRowsHolder holder;
        TransactionRow[] tmpRows = rows;

        ManualInventory m = owner;
        try {
            LayoutInflater vi = m.getLayoutInflater();
            // A new view is inflated and its labels are cached in a holder stored as the view tag.
            // Recycled views then take the else branch and skip the findViewById lookups.
            if (convertView == null) {
                holder = new ColorRowsHolder();
                result = vi.inflate(R.layout.list_adapter_row5_3, null);
                holder.label1 = (TextView) result.findViewById(R.id.lblId);
                AppContext.applyTextStyle(holder.label1);
                holder.label2 = (TextView) result.findViewById(R.id.lblName);
                AppContext.applyTextStyle(holder.label2);
                holder.label3 = (TextView) result.findViewById(R.id.lblLatinName);
                AppContext.applyTextStyle(holder.label3);
                holder.label4 = (TextView) result.findViewById(R.id.lblQty);
                AppContext.applyTextStyle(holder.label4);
                holder.label5 = (TextView) result.findViewById(R.id.lblUnity);
                AppContext.applyTextStyle(holder.label5);
                holder.label6 = (TextView) result.findViewById(R.id.lblSize);
                AppContext.applyTextStyle(holder.label6);
                holder.label7 = (TextView) result.findViewById(R.id.lblColor);
                AppContext.applyTextStyle(holder.label7);

                LinearLayout cell1 = (LinearLayout) result.findViewById(R.id.mainCell1);
                LinearLayout cell3 = (LinearLayout) result.findViewById(R.id.mainCell3);
                LinearLayout cell4 = (LinearLayout) result.findViewById(R.id.mainCell4);
                holder.row1 = (LinearLayout) result.findViewById(R.id.readOnlyRow1);
                holder.row2 = (LinearLayout) result.findViewById(R.id.readOnlyRow2);
                holder.row3 = (LinearLayout) result.findViewById(R.id.readOnlyRow3);

                // The first read-only row is always hidden. Rows 2 and 3 follow the global
                // AppOptions flags.
                holder.row1.setVisibility(View.GONE);
                if (AppOptions.showRow2 == false) {
                    holder.row2.setVisibility(View.GONE);
                }
                if (AppOptions.showRow3 == false) {
                    holder.row3.setVisibility(View.GONE);
                }

                result.setTag(holder);
            } else {
                holder = (ColorRowsHolder) result.getTag();
            }
            // A null entry, such as one left unfilled when the load loop stopped early, is drawn
            // as a blank row in black on white.
            if (tmpRows[position] == null) {
                holder.label1.setText("");
                holder.label2.setText("");
                holder.label3.setText("");
                holder.label4.setText("");
                holder.label5.setText("");
                holder.label6.setText("");
                holder.label7.setText("");
                holder.setCellTextColors(Color.BLACK);
                holder.setCellBackgrounds(Color.WHITE);
            } else {
                holder.label1.setText(Integer.toString(tmpRows[position].id));
                // With isShowCode on, number carries the material code and code the material name,
                // so a row reads e.g. "M-17- Widget".
                if(AppOptions.isShowCode) {
                    holder.label2.setText(tmpRows[position].number + "- " + tmpRows[position].code);
                }else {
                    holder.label2.setText(tmpRows[position].code);
                }
                holder.label3.setText(tmpRows[position].latinName);
                holder.label4.setText(AppStorage.formatWithQtyDecimals(tmpRows[position].amount, false));
                // guid holds the unit name from the Unity column, not a GUID.
                holder.label5.setText(tmpRows[position].guid);
                holder.label6.setText(tmpRows[position].note);
                holder.label7.setText(tmpRows[position].reference);

                // Text colour follows the sign of the quantity: zero uses the fixed colour value,
                // positive uses black and negative uses red.
                if (tmpRows[position].amount == 0) {
                    holder.setCellTextColors(-16738752);
                } else if (tmpRows[position].amount > 0) {
                    holder.setCellTextColors(Color.BLACK);
                } else {
                    holder.setCellTextColors(Color.RED);
                }

                // Selection takes priority over striping. Otherwise even positions are white and
                // odd ones use stripeColor, so positions 0 and 2 are white while 1 and 3 are
                // striped.
                if (selectedPosition == position) {
                    holder.setCellBackgrounds(selectedColor);
                } else {

                    if (position % 2 == 0) {
                        holder.setCellBackgrounds(Color.WHITE);
                    } else {
                        holder.setCellBackgrounds(stripeColor);

                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc977", e);
            return result;
        }

        return result;
    }

    public InventoryRowAdapter(ManualInventory mainPage, ListView listSent,
                        String materialGuid, String storeGuid, String costGuid) {
        // sqlCmd is declared outside the try so the outer catch can log the statement that failed.
        String sqlCmd = "";
        ArbDbCursor table = null;
        owner = mainPage;

        try {
            selectedColor = AppContext.getSelectedRowColor();
            stripeColor = AppContext.getAlternateRowColor();

            int tmpInt = 0;

            sqlCmd = " select ";
            // The row cap is maxRows * 5. MSSQL gets it as TOP right after select, and other
            // engines get it as LIMIT at the end. With maxRows 20, both forms return at most 100
            // rows.
            if (AppContext.getLocalDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sqlCmd = sqlCmd
                        + " top "
                        + Integer.toString(AppOptions.maxRows
                        * 5);
            }

            sqlCmd = sqlCmd + " Groups.GUID as GroupGUID, Groups."
                    + AppContext.getNameColumn()
                    + " as GroupName, ";
            sqlCmd = sqlCmd + " Materials.Code as MaterialCode, Materials.Guid as MaterialGUID, Materials." + AppContext.getNameColumn() + " as MaterialName, ";
            // Qty is stored in base units and divided by the factor of the recorded unit. Unity 1
            // to 4 pick Unit2Fact to Unit5Fact, and anything else divides by 1. Example: Qty 24
            // with Unity 1 and Unit2Fact 12 is shown as 2.
            sqlCmd = sqlCmd + " InventoryStore.Qty  / Case InventoryStore.Unity    " +
                    "When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    " +
                    "When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    " +
                    "else 1  end as Qty,";
            // The unit name uses the same Unity mapping and falls back to Materials.Unity for any
            // other value.
            sqlCmd = sqlCmd + "Case InventoryStore.Unity   When 1 then Materials.Unit2    " +
                    "When 2 then Materials.Unit3    When 3 then Materials.Unit4    " +
                    "When 4 then Materials.Unit5    else Materials.Unity  end as Unity ";
            sqlCmd = sqlCmd + ",Case InventoryStore.Unity    " +
                    "When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    " +
                    "When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    " +
                    "else 1  end as UnitFact";
            sqlCmd = sqlCmd + " , InventoryStore.Unity as UnityID ";
            sqlCmd = sqlCmd + " , InventoryStore.Size, InventoryStore.Color ";
            sqlCmd = sqlCmd
                    + " from InventoryStore  "
                    + "inner join Materials on Materials."
                    + "Guid = InventoryStore.MaterialGUID  "
                    + "inner join Groups on Groups.Guid = "
                    + "Materials.GroupGUID ";
            // (1 = 1) lets each optional filter below begin with " and" whether or not an earlier
            // filter was added.
            sqlCmd = sqlCmd + " where (1 = 1) ";
            // Each filter is added only when its GUID is not the all-zero GUID. The store and cost
            // filters become IN lists built by AppState.
            if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sqlCmd = sqlCmd
                        + " and (InventoryStore.MaterialGUID = "
                        + SqlQuoting.quotedGuid(materialGuid) + ") ";
            }

            if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sqlCmd = sqlCmd
                        + " and (InventoryStore.StoreGUID in "
                        + "(" + AppState.getStoreGuids(storeGuid, true) + ")) ";
            }

            if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sqlCmd = sqlCmd
                        + " and (InventoryStore.CostGUID in "
                        + "(" + AppState.getCostGuids(costGuid, true) + ")) ";
            }

            // Newest changes come first, so the row cap keeps the most recently modified entries.
            sqlCmd = sqlCmd + " order by InventoryStore.ModifiedDate DESC ";
            if (AppContext.getLocalDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sqlCmd = sqlCmd + " LIMIT "
                        + Integer.toString(AppOptions.maxRows
                        * 5);
            }

            try {
                table = AppContext.getLocalDatabase().rawQuery(sqlCmd);
                rowCount = table.getCountRow();
                // The array is sized from the cursor's reported count, and the loop writes one
                // entry per cursor row in cursor order.
                rows = new TransactionRow[rowCount];
                table.moveToFirst();
                while (!table.isAfterLast()) {
                    // Each row gets empty defaults before the cursor values are copied in.
                    rows[tmpInt] = new TransactionRow();
                    rows[tmpInt].id = 0;
                    rows[tmpInt].code = "";
                    rows[tmpInt].number = "";
                    rows[tmpInt].name = "";
                    rows[tmpInt].latinName = "";
                    rows[tmpInt].kind = 0;
                    rows[tmpInt].guid = "";
                    rows[tmpInt].amount = 0;
                    rows[tmpInt].price = 0;
                    rows[tmpInt].note = "";
                    rows[tmpInt].reference = "";

                    // tmpInt is incremented first, so ids are 1-based while the array index is
                    // tmpInt - 1: the first cursor row gets id 1 at rows[0].
                    tmpInt++;
                    rows[tmpInt - 1].id = tmpInt;
                    rows[tmpInt - 1].name = table
                            .getGuid("MaterialGUID");
                    rows[tmpInt - 1].number = table
                            .getStr("MaterialCode");
                    rows[tmpInt - 1].code = table
                            .getStr("MaterialName");
                    table.getGuid("GroupGUID");
                    rows[tmpInt - 1].latinName = table
                            .getStr("GroupName");
                    rows[tmpInt - 1].amount = table
                            .getDouble("Qty");
                    rows[tmpInt - 1].guid = table
                            .getStr("Unity");
                    rows[tmpInt - 1].price = table
                            .getDouble("UnitFact");
                    rows[tmpInt - 1].kind = table
                            .getInt("UnityID");
                    rows[tmpInt - 1].note = table
                            .getStr("Size");
                    rows[tmpInt - 1].reference = table
                            .getStr("Color");
                    table.moveToNext();
                }
                ArbGlobal.addMes("rowCount: " + Integer.toString(rowCount));
            } finally {
                // The cursor is closed even if reading fails; the outer catch then logs the error
                // together with the SQL text.
                if (table != null) {
                    table.close();
                }

            }

            // The click listener is attached only after rows are loaded. If any earlier step
            // throws, the catch skips this registration.
            listSent
                    .setOnItemClickListener(new ListRowClickDispatcher(this, 11));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1167", e, sqlCmd);
        }
    }
}
