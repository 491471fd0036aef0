/*
 * Opens a material picker dialog for a point-of-sale screen and fills its list from a SQL query
 * rebuilt on each search. The constructor stores the store, group and price column, then wires the
 * mode buttons, search box and group picker. It shows the dialog and applies the saved default
 * mode, which triggers the first load. setSearchMode disables only the current mode's button,
 * reloads with the current text and saves the mode as an option. loadMaterials assembles the
 * filters and binds an ItemListAdapter built from the statement to the list.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;

import android.widget.Button;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialSearchDialog
{
    public ScreenBaseActivity context;
    public String priceField;
    public String storeGuid;
    public String groupGuid;
    /**
     * Search modes: 2 code, 3 name (the default), 4 barcode and 5 price value; they are saved as
     * 0, 1, 2 and 3.
     */
    public int searchMode = 3;
    public LocalizedDialog dialog;
    public ListView listView;
    public Button codeButton;
    public Button nameButton;
    public Button barcodeButton;
    public Button valueButton;
    public ArbDBEditText searchEdit;
    public GroupsEdit groupEdit;
    /**
     * When this is false and the warehouse is hidden in settings, materials whose combined
     * quantity is not above zero are left out.
     */
    public boolean showZeroStock;

    public GuidListener callback;

    /**
     * Rebuilds the whole query from the current fields, the group picker and the given text. The
     * text must be non-null, and an empty string skips the text filter.
     */
    public final void loadMaterials(String text)
    {
        ListView listView = this.listView;

        String storeGuid = this.storeGuid;
        String priceField;
        String s = this.groupGuid;

        try
        {
            priceField = this.priceField;

            // PriceNull replaces the chosen column both for the selected Price and for the value
            // search.
            if (AppOptions.usePriceNull)
                priceField = "PriceNull";

            // The left joins keep materials that have no stock rows, and Coalesce turns each
            // missing quantity into 0. So Qty is the store's inventory plus its POS quantity; for
            // example, 5 and no POS row give 5.
            String cmd = "select Materials.GUID, Materials.Code, Materials." + AppContext.getNameColumn() + " as Name, Materials." + priceField + " as Price, Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Qty " +
                    " from Materials " +

                    " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGuid + "') " +
                    " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGuid + "') " +

                    " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";

            // The group clause is skipped only when both the default POS group setting and this
            // dialog's group equal the zero GUID. A non-zero dialog group wins and its GUID list
            // is used. Otherwise the default groups are included, or excluded when isNotShowGroups
            // is set.
            boolean flag = SettingsActivity.groupsPosDef.equals("00000000-0000-0000-0000-000000000000");

            // Filter: group
            if (flag == false || !s.equals("00000000-0000-0000-0000-000000000000"))
            {
                // Specific group
                if (s.equals("00000000-0000-0000-0000-000000000000") == false)
                    cmd = cmd + " and (GroupGUID in (" + AppState.getGroupGuids(s) + "))";
                else
                {
                    // All groups
                    if ((SettingsActivity.isNotShowGroups))
                        cmd = cmd + " and (GroupGUID not in (" + AppState.getGroupGuids(SettingsActivity.groupsPosDef) + "))";
                    else
                        cmd = cmd + " and (GroupGUID in (" + AppState.getGroupGuids(SettingsActivity.groupsPosDef) + "))";
                }
            }

            // User group
            if (AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed && !AppStorage.settings.groupGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                // With user customization on and discounts not allowed, a non-zero user group
                // further limits results to its GUID list.
                cmd = cmd + " and (GroupGUID in (" + AppState.getGroupGuids(AppStorage.settings.groupGuid) + "))";
            }

            // Material has storage
            if (SettingsActivity.isWarehouseHidden() && !showZeroStock)
                cmd = cmd + " and (Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) > 0) ";

            // Filter: group 2
            String guid2 = groupEdit.getGUID();

            // The group picker adds an exact GroupGUID match on top of the group clauses above.
            if (!guid2.equals("00000000-0000-0000-0000-000000000000"))
                cmd = cmd + " and (GroupGUID = '" + guid2 + "') ";

            // Filter: search text
            if (!text.equals(""))
            {
                // Keep quotes in the search text literal
                text = text.replace("'", "''");

                // Each mode adds one clause and any other mode adds none. For example, Bob's
                // becomes Bob''s, and mode 3 then adds a name like '%Bob''s%' clause.
                if (searchMode == 2)
                    cmd = cmd + " and (Code like '%" + text + "%') ";

                if (searchMode == 3)
                    cmd = cmd + " and (" + AppContext.getNameColumn() + " like '%" + text + "%') ";

                if (searchMode == 4)
                    cmd = cmd + " and (Barcode = '" + text + "' or Barcode2 = '" + text + "' or Barcode3 = '" + text + "' or Barcode4 = '" + text + "' or Barcode5 = '" + text + "') ";

                // The text is inlined only if, once trimmed, it is an optional minus sign, digits
                // and an optional decimal part, such as -3, 12.5 or .5. Otherwise, as with 12. or
                // abc, the price is compared with null, which in SQL matches no row.
                if (searchMode == 5)
                    cmd = cmd + " and (" + priceField + " = " + (text.trim().matches("-?\\d*\\.?\\d+") ? text.trim() : "null") + ") ";
            }

            ItemListAdapter adapter = new ItemListAdapter(context, dialog, cmd);
            listView.setAdapter(adapter);

            // Every load replaces the list's adapter and item-click dispatcher with new ones.
            listView.setOnItemClickListener(new ItemClickDispatcher(this, adapter, 1));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc103", ex);
        }
    }

    /**
     * Call only after the buttons, searchEdit and groupEdit exist, since this method uses them and
     * reloads at once.
     */
    public final void setSearchMode(int mode)
    {
        try
        {
            int code = 1;

            // Only the current mode's button is disabled, so the active mode cannot be picked
            // again.
            codeButton.setEnabled(mode != 2);
            nameButton.setEnabled(mode != 3);
            barcodeButton.setEnabled(mode != 4);
            valueButton.setEnabled(mode != 5);

            searchMode = mode;
            loadMaterials(searchEdit.getStr());

            // Converts the mode to its saved code: 2 to 0, 4 to 2, 5 to 3, and anything else,
            // including 3, to 1.
            if (mode == 2)
                code = 0;
            else if (mode == 4)
                code = 2;
            else if (mode == 5)
                code = 3;

            // The option is written only when it changed. The static field means later dialogs
            // open in the same mode.
            if (SettingsActivity.defSearchMaterialPOS != code)
            {
                SettingsActivity.defSearchMaterialPOS = code;

                AppOptions.setIntOption("defSearchMaterialPOS", code);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc299", ex);
        }
    }

    /**
     * Every setup error is caught and logged, so a failure partway through leaves some fields set
     * and others null.
     */
    public MaterialSearchDialog(ScreenBaseActivity context, String priceField, String storeGuid, String groupGuid, boolean showZeroStock)
    {
        try
        {
            this.storeGuid = storeGuid;
            this.showZeroStock = showZeroStock;

            // This
            this.context = context;
            this.priceField = priceField;
            this.groupGuid = groupGuid;

            // Dialog is already open
            if (dialog != null && dialog.isShowing())
                return;

            // Open dialog
            dialog = new LocalizedDialog(context, R.layout.material_search, 0);

            // Find objects
            listView = (ListView) dialog.findViewById(R.id.list_items);

            codeButton = (Button) dialog.findViewById(R.id.code);
            // Tags 2 to 5 equal the search modes setSearchMode accepts; cancel and select carry 0
            // and 1, and all six use the same listener type.
            codeButton.setTag(2);
            codeButton.setOnClickListener(new CardActionClickListener(this, 1));

            nameButton = (Button) dialog.findViewById(R.id.name);
            nameButton.setTag(3);
            nameButton.setOnClickListener(new CardActionClickListener(this, 1));

            barcodeButton = (Button) dialog.findViewById(R.id.code2);
            barcodeButton.setTag(4);
            barcodeButton.setOnClickListener(new CardActionClickListener(this, 1));

            valueButton = (Button) dialog.findViewById(R.id.value);
            valueButton.setTag(5);
            valueButton.setOnClickListener(new CardActionClickListener(this, 1));

            Button cancelButton = (Button) dialog.findViewById(R.id.cancel);
            cancelButton.setTag(0);
            cancelButton.setOnClickListener(new CardActionClickListener(this, 1));

            Button saveButton = (Button) dialog.findViewById(R.id.select);
            saveButton.setTag(1);
            saveButton.setOnClickListener(new CardActionClickListener(this, 1));

            searchEdit = (ArbDBEditText) dialog.findViewById(R.id.search_bar);

            searchEdit.addTextChangedListener(new SwitchTextWatcher(this, 13));
            groupEdit = (GroupsEdit) dialog.findViewById(R.id.group_edit);

            groupEdit.loadGroups(context, true);

            groupEdit.addTextChangedListener(new IndexTextWatcher(1));

            // Dialog settings
            dialog.setCanceledOnTouchOutside(false);
            // The dialog is shown and every control is found before the mode is applied, because
            // setSearchMode reads searchEdit and, through loadMaterials, groupEdit.
            dialog.show();

            // Default search mode
            int mode = SettingsActivity.defSearchMaterialPOS;

            // Saved codes 0, 2 and 3 select code, barcode and value search; any other code falls
            // back to name search.
            if (mode == 0) // By code
                setSearchMode(2);
            else if (mode == 2) // By Barcode
                setSearchMode(4);
            else if (mode == 3) // By value
                setSearchMode(5);
            else
                setSearchMode(3);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc298", ex);
        }
    }
}
