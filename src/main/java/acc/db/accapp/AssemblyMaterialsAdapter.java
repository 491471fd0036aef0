/*
 * Backs a ListView with the AssembleMaterial rows whose ParentGUID equals parentGuid, and opens
 * the dialog that adds or edits one of them. loadRows fills the rows array, with each quantity
 * converted into the row's own unit. Taps on a list item go to a ListRowClickDispatcher of kind 3,
 * and clicks on a row's layout or icon go to an AssembleMaterialClickListener of kind 0.
 * showEditDialog stores its widgets (materialPicker, quantityEdit, unitSpinner, priceAdapter) in
 * fields so the dispatchers built with this adapter can reach them. refresh posts a UiTask of kind
 * 19 to the UI thread, and refresh(true) reloads from the database first.
 */
package acc.db.accapp;

import acc.db.acclib.MaterialsEdit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class AssemblyMaterialsAdapter extends BaseAdapter
{
    public final CardMaterials context;
    /**
     * multiUnit is true when AppOptions.getShowUnityCount() is above 1 and turns on the unit
     * spinner. readOnly is copied from AppContext.isReadOnly once, at construction, and makes
     * showEditDialog do nothing.
     */
    public final boolean multiUnit,readOnly;
    /**
     * The constructor replaces normalColor and selectedColor, but altColor stays white. Even
     * positions are therefore white and odd positions use the alternate row color. A selectedRow
     * of -1 matches no row.
     */
    public int normalColor=Color.WHITE,altColor=Color.WHITE,selectedRow=-1,selectedColor=Color.WHITE;
    /**
     * Holds one entry per loaded row. After a full load its length equals rowCount. In edit mode
     * showEditDialog reads rows[selectedRow], so selectedRow must be a valid index at that point.
     */
    public PosItemData rows[];
    /**
     * getCount returns this value. It is zero while parentGuid is all zero.
     */
    public int rowCount=0;
    public Spinner unitSpinner;
    public UnitPriceAdapter priceAdapter;
    public MaterialsEdit materialPicker;
    public ArbDBEditText quantityEdit;
    public String parentGuid ="00000000-0000-0000-0000-000000000000";
    /** Material chosen in the edit dialog; ActionDispatcher kind 7 resets the unit when it changes. */
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Set to true at the start of showEditDialog and back to false only after the dialog is shown.
     * It stays true if the dialog returns early or throws.
     */
    public boolean initializing=true;
    /**
     * In edit mode this is set to the spinner position whose unit code matches the row's label. It
     * keeps its old value when no unit matches.
     */
    public int selectedUnitIndex=-1;
    /**
     * While this dialog is still showing, another call to showEditDialog returns without opening a
     * second one.
     */
    public LocalizedDialog dialog;
    public String defaultGuid="00000000-0000-0000-0000-000000000000";

    public AssemblyMaterialsAdapter(CardMaterials parent, ListView listView, String guid)
    {
        normalColor=AppContext.getAlternateRowColor();
        selectedColor=AppContext.getSelectedRowColor();
        selectedRow=-1;
        context=parent;
        parentGuid =guid;
        multiUnit=AppOptions.getShowUnityCount()>1;
        readOnly=AppContext.isReadOnly;
        // Rows are loaded before the click listener is attached, so the first draw already has
        // data.
        loadRows();
        listView.setOnItemClickListener(new ListRowClickDispatcher(this,3));
    }

    /**
     * Asks for confirmation before removing the row with the given guid. Yes passes the guid to
     * DialogClickListener3 with kind 2, and No goes to DialogClickListener4 with kind 23. The
     * dialog is not cancelable, so one of the two buttons must be pressed.
     */
    public void confirmRemove(String guid)
    {
        try {
            LocalizedActivity a = context;
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(a);
            dialogBuilder.setMessage(a.getLang(R.string.confirm_delete));
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(a.getLang(R.string.option_yes), new DialogClickListener3(this, guid, 2));
            dialogBuilder.setNegativeButton(a.getLang(R.string.option_no), new DialogClickListener4(23));
            dialogBuilder.create().show();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB029",e);
        }
    }

    /**
     * Redraws through runOnUiThread, so it may be called from any thread. Failures are reported
     * under Acc1228.
     */
    public void refresh()
    {
        try {
            context.runOnUiThread(new UiTask(this,19));
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1228",e);
        }
    }

    /**
     * Reloads the rows first when reload is set (the card's refresh button), then redraws.
     */
    public void refresh(boolean reload)
    {
        if(reload)
            loadRows();
        refresh();
    }

    public void loadRows()
    {
        // An all-zero parentGuid gives an empty list without running a query. The old rows array
        // is kept, but getCount hides it.
        if(parentGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            rowCount=0;
            return;
        }
        try
        {
            // Reads each row's unit index, flags, stored quantity and order number, together with
            // the material's code and its names in the name columns chosen by AppContext.
            String sql=" select it.GUID, it.Unity as UnityID, it.IsFlexible, it.IsRequired, it.Qty, it.Number as Number, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode," +
                    " Materials."+AppContext.getNameColumn()+" as MaterialName, Materials."+AppContext.getLatinNameColumn()+" as MaterialLatinName ";
            // Unity values 1 to 4 choose the factor of Unit2 to Unit5. Any other value gives
            // factor 1, the base unit. The unit name at the next CASE uses the same mapping and
            // falls back to Materials.Unity.
            sql+=" ,case it.Unity " ;
            sql+="   When 1 then Materials.Unit2Fact ";
            sql+="   When 2 then Materials.Unit3Fact ";
            sql+="   When 3 then Materials.Unit4Fact ";
            sql+="   When 4 then Materials.Unit5Fact ";
            sql+="   else 1  end as Fact ";
            	
            sql+=" ,case it.Unity " ;
            sql+="   When 1 then Materials.Unit2 ";
            sql+="   When 2 then Materials.Unit3 ";
            sql+="   When 3 then Materials.Unit4 ";
            sql+="   When 4 then Materials.Unit5 ";
            sql+="   else Materials.Unity  end as UnityName ";
            	
            sql+=" from AssembleMaterial as it " ;
            sql+=" inner join Materials on Materials.GUID = MaterialGUID ";
            // parentGuid goes through quoteText so that a single quote cannot end the SQL literal
            // early.
            sql+=" where it.ParentGUID = '"+quoteText(parentGuid) +"' " ;
              
            // Sorting by Number fixes the row order. The first column then shows the 1-based
            // position, not Number itself.
            sql+=" order by it.Number ";

            ArbDbCursor sqlCursor=null;
            double fact=1;
            try
            {
                sqlCursor = AppContext.getDatabase().rawQuery(sql);
                rowCount=sqlCursor.getCountRow();
                // The array is sized from getCountRow, and the loop below fills it in cursor
                // order.
                rows=new PosItemData[rowCount];
                sqlCursor.moveToFirst();
                int r=0;
                while(!sqlCursor.isAfterLast())
                {
                    rows[r]=new PosItemData();
                    // type holds the 1-based position that getView shows in the first column.
                    rows[r].type=r+1;
                    rows[r].guid=sqlCursor.getGuid("GUID");
                    rows[r].partGuid=sqlCursor.getGuid("MaterialGUID");
                    rows[r].extraText=sqlCursor.getStr("MaterialName");
                    rows[r].label=sqlCursor.getStr("UnityName");
                    fact=sqlCursor.getDouble("Fact");
                    // A factor of 0 is treated as 1 so the division below never divides by zero.
                    // For example, Qty 24 with Unit2Fact 12 is shown as 2, with factor 12 kept on
                    // the row.
                    if(fact==0)
                        fact=1;
                    // stored quantity is in base units; show it in the row's unit
                    rows[r].qty=sqlCursor.getDouble("Qty")/fact;
                    rows[r].factor=fact;
                    sqlCursor.moveToNext();
                    r++;
                }
            }
            finally
            {
                // The cursor is closed even when reading a row fails.
                if(sqlCursor!=null)
                    sqlCursor.close();
            }
        }
        catch (Exception e)
        {
            // If a load fails midway, rowCount may already hold the new count while some entries
            // are still null. getView draws those entries blank.
            ArbGlobal.addError("Acc264",e);
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL string. For example,
     * O'Neil becomes O''Neil. A null value stays null.
     */
    private static String quoteText(String value)
    {
        return value==null ? null : value.replace("'", "''");
    }

    /**
     * Runs only when multiUnit is true. It fills the unit spinner with a UnitPriceAdapter for
     * material mGuid, built with "PriceNull" and the all-zero GUID. The spinner moves only when
     * defaultIndex is not 0, because a new adapter already starts at position 0.
     */
    public void loadPrices(String mGuid)
    {
        if(multiUnit)
        {
            try
            {
                priceAdapter =new UnitPriceAdapter(context,mGuid,"PriceNull","00000000-0000-0000-0000-000000000000");
                unitSpinner.setAdapter(priceAdapter);
                if(priceAdapter.defaultIndex!=0)
                    unitSpinner.setSelection(priceAdapter.defaultIndex);
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc510",e);
            }
        }
    }

    public void showEditDialog(boolean addMode)
    {
        // When read-only, neither adding nor editing opens a dialog.
        if(readOnly)
            return;
        try
        {
            initializing=true;
            if(dialog!=null && dialog.isShowing())
                return;
            dialog = new LocalizedDialog(context, R.layout.dl_inventory_part,R.string.assembly_material);
            dialog.applyAutoArabicLayout(true);
            materialPicker = dialog.findViewById(R.id.base_edit);
            materialPicker.labelView = dialog.findViewById(R.id.base_string_tv);
            materialPicker.loadMaterials(context,false);
            quantityEdit = dialog.findViewById(R.id.quantity_edit);
            quantityEdit.setTag(1);
            unitSpinner = dialog.findViewById(R.id.unit_spinner);
            // With several units, spinner changes go to ItemSelectionDispatcher kind 1. With one
            // unit, the whole unit layout is hidden.
            if(multiUnit)
                unitSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this,1));
            else
                dialog.findViewById(R.id.unit_layout).setVisibility(View.GONE);
            materialPicker.setOnSetGuid(new ActionDispatcher(this,7));
            Button okButton = dialog.findViewById(R.id.ok_button);
            // OK and Cancel share kind 1 of AssembleMaterialClickListener. The tag tells them
            // apart: 1 is OK while adding, 2 is OK while editing, and 0 is Cancel.
            if(addMode)
                okButton.setTag(1);
            else
                okButton.setTag(2);
            okButton.setOnClickListener(new AssembleMaterialClickListener(this,1));
            Button cancelButton = dialog.findViewById(R.id.cancel_button);
            cancelButton.setTag(0);
            cancelButton.setOnClickListener(new AssembleMaterialClickListener(this,1));
            // Edit mode fills the dialog from rows[selectedRow]: the material, the quantity as
            // formatted by AppStorage.formatNumber, and, with several units, the matching unit.
            if(!addMode)
            {
                materialPicker.setGUID(rows[selectedRow].partGuid);
                quantityEdit.setText(AppStorage.formatNumber(rows[selectedRow].qty));
                if(multiUnit)
                {
                    loadPrices(rows[selectedRow].partGuid);
                    // Compares every unit's code with the row's label, which is the unit name read
                    // by loadRows. When more than one unit matches, the last match wins.
                    for (int i=0;i<priceAdapter.itemCount;i++)
                    {
                        if(priceAdapter.units[i].code.equals(rows[selectedRow].label))
                        {
                            selectedUnitIndex=i;
                            unitSpinner.setSelection(i);
                        }
                    }
                }
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // This runs only after show() succeeds. An exception before it is reported under
            // Acc701 and leaves initializing set to true.
            initializing=false;
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc701",e);
        }

    }

    @Override
    public int getCount()
    {
        return rowCount;
    }

    /**
     * Items are identified by position alone. getItem and getItemId both return the position.
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        try {
            LayoutInflater inflater = context.getLayoutInflater();
            RowViews rowViews;
            // A RowViews holder is built and styled only when the view is new. Recycled views
            // reuse the holder kept in their tag.
            if (rowView == null) {
                rowViews = new RowViews();
                rowView = inflater.inflate(R.layout.list_item_material, null);
                rowViews.nameV1 = rowView.findViewById(R.id.col1);
                AppContext.applyTextStyle(rowViews.nameV1);
                rowViews.nameV2 = rowView.findViewById(R.id.col2);
                AppContext.applyTextStyle(rowViews.nameV2);

                rowViews.numberV1 = rowView.findViewById(R.id.col3);
                AppContext.applyTextStyle(rowViews.numberV1);
                rowViews.numberV2 = rowView.findViewById(R.id.col4);
                AppContext.applyTextStyle(rowViews.numberV2);
                rowViews.iconView = rowView.findViewById(R.id.row_right_image);
                rowViews.rowLayout = rowView.findViewById(R.id.layout);
                rowViews.iconView.setVisibility(View.VISIBLE);
                rowView.setTag(rowViews);
            }
            rowViews = (RowViews) rowView.getTag();
            // Null entries, which a failed load can leave behind, get blank text but keep their
            // click listeners.
            if (rows[position] != null) {
                rowViews.nameV1.setText(Integer.toString(rows[position].type));
                rowViews.nameV2.setText(rows[position].extraText);
                rowViews.numberV1.setText(AppStorage.formatNumber(rows[position].qty));
                rowViews.numberV2.setText(rows[position].label);
                // The position is stored in the tags so the kind-0 click listener can tell which
                // row was clicked.
                rowViews.rowLayout.setTag(position);
                rowViews.rowLayout.setOnClickListener(new AssembleMaterialClickListener(this,0));
                rowViews.iconView.setTag(position);
                rowViews.iconView.setOnClickListener(new AssembleMaterialClickListener(this,0));
                rowViews.nameV1.setTextColor(Color.BLACK);
                rowViews.nameV2.setTextColor(Color.BLACK);
                rowViews.numberV1.setTextColor(Color.BLACK);
                rowViews.numberV2.setTextColor(Color.BLACK);

            } else {
                rowViews.nameV1.setText("");
                rowViews.nameV2.setText("");
                rowViews.numberV1.setText("");
                rowViews.rowLayout.setTag(position);
                rowViews.rowLayout.setOnClickListener(new AssembleMaterialClickListener(this,0));
                rowViews.iconView.setTag(position);
                rowViews.iconView.setOnClickListener(new AssembleMaterialClickListener(this,0));
            }

            // The selected row takes selectedColor. Otherwise even positions use altColor and odd
            // positions use normalColor.
            if (selectedRow == position) {
                rowViews.setRowColor(selectedColor);
            } else if (position % 2 == 0) {
                rowViews.setRowColor(altColor);
            } else {
                rowViews.setRowColor(normalColor);
            }

        }
        catch (Exception e)
        {
            // Errors are reported under Acc036. The view is returned as it stands, which is null
            // if inflation failed for a new row.
            ArbGlobal.addError("Acc036",e);
        }
        return rowView;
    }
}
