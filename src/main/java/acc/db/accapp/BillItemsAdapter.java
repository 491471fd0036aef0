/*
 * Holds a bill's item rows for a list view. It loads them from the stored bill and from newly
 * added materials, draws each row, and runs the checks the bill activity makes before a save.
 * BillBaseActivity first sets the public bill options, then attach copies them into the base
 * adapter's flags and records the activity, which later calls need for messages, the unit factor,
 * the inflater and UI-thread redraws. queryBillItems opens a cursor on the bill's stored lines,
 * loadItems builds the items array from that cursor or from the rows already listed, then appends
 * the new rows, and closeCursor releases the cursor. Rows whose GUID findItemIndex finds are left
 * out of counts and checks and are drawn red.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillItemsAdapter extends MaterialRowAdapter{
    /**
     * Activity that owns the list, set by attach; loadItems, checkSales, refresh and getView all
     * call it, so attach must run before any of them.
     */
    public BillBaseActivity activity2;

    /**
     * Result of queryBillItems, read once by loadItems when loadFromCursor is true; null means the
     * bill has no stored lines to load.
     */
    public ArbDbCursor cursor;

    public boolean hasUnsavedChanges;

    // ===== Bill settings BillBaseActivity.refreshItems hands over (attach applies them) =====
    /** The bill may not be changed: rows open no editor. */
    public boolean readOnly;
    /** Line options of the bill pattern, as refreshItems sets them before attach. */
    public boolean showMaterials, showItems, showQty, showUnits, showExtraRow, hideTaxRows, showPrintRow,
            showDiscountRow, showBalanceRow, showCostPriceRow, showCostRow, showStoreRow, showQtyRow, useTaxes,
            showTaxes, isNewBill, isViewOnly, priceEditable, autoSave;
    /** Price list GUID, price column name and default store of new rows. */
    public String priceTypeGuid = "00000000-0000-0000-0000-000000000000", priceFieldName = "",
            defaultStoreGuid = "00000000-0000-0000-0000-000000000000";
    /** Default price level and unit of new rows (-1: the material's own), and the selected row's colour. */
    public int defaultPriceIndex = -1, defaultUnitIndex = -1, highlightColor = -1;
    /** Purchase bill: a zero unit price needs the purchas_zero_price permission (checkSales). */
    public boolean flagA;
    /** Set to drop the rows already in the list on the next loadItems. */
    public boolean flagD;

    /**
     * Applies the settings refreshItems has just set to the row and editor options of the base
     * adapter: read-only rows, unit spinner, discount and extra groups, editable price, the price
     * column for the unit prices, the selected row's colour and the purchase zero-price check.
     */
    public final void attach(BillBaseActivity bill) {
        this.activity2 = bill;
        this.readOnlyMode = this.readOnly;
        this.showUnitSpinner = this.showUnits;
        this.allowDiscount = this.showDiscountRow;
        this.allowExtra = this.showExtraRow;
        // Prices stay read-only on a view-only bill even when the pattern marks them editable.
        this.allowPriceEdit = this.priceEditable && !this.isViewOnly;
        // parentGuid receives the price column name, not a GUID.
        this.parentGuid = this.priceFieldName;
        // lastExtraIndex receives highlightColor, which getView uses as the background of the
        // selected row.
        this.lastExtraIndex = this.highlightColor;
        // flagA is overwritten here from isNewBill, so checkSales' zero-price purchase rule reads
        // whatever isNewBill held at attach time.
        this.flagA = this.isNewBill;
    }

    /** Number of rows counted in the bill (countActiveItems). */
    public final int getRowCount() {
        // Counts only rows that are not excluded and have a non-zero quantity, unlike getCount,
        // which counts every slot.
        return countActiveItems();
    }

    /** Drops the rows without a material or with a zero quantity; the list redraws when asked. */
    public final void removeEmptyRows(BillBaseActivity bill, boolean redraw) {
        // Compacts the array in place and keeps the row order, with kept as the next write slot;
        // for example, rows A (qty 2), B (qty 0), C (qty 1) become A, C, with kept = 2 and slot 2
        // cleared.
        int kept = 0;
        for (int i = 0; i < this.itemCount; i++) {
            PosItemData row = this.items[i];
            // A row is dropped when it is null, has a zero quantity or has the all-zero material
            // GUID; excluded rows are not tested here.
            if (row != null && row.qty != 0 && !row.partGuid.equals("00000000-0000-0000-0000-000000000000")) {
                this.items[kept++] = row;
            }
        }
        // Clears the slots past the new end so the array keeps no references to dropped rows.
        for (int i = kept; i < this.itemCount; i++) {
            this.items[i] = null;
        }
        this.itemCount = kept;
        // Row indices have shifted, so the old selection would point at a different row.
        this.selectedIndex = -1;
        if (redraw) {
            refresh();
        }
    }

    /** Index of guid in the excluded rows (guidSlots), or -1. */
    public final int indexOf(String guid) {
        return findItemIndex(guid);
    }

    /** Opens the line editor for the selected row. */
    public final void openDetails(BillBaseActivity bill, PosItemData item) {
        showItemEditor();
    }

    /** Opens the line editor for the selected row (second click on it). */
    public final void openSelectedItem() {
        showItemEditor();
    }

    /** Redraws the list (refresh). */
    public final void refresh3() {
        refresh();
    }

    /** Redraws the list after the bill was loaded (refresh). */
    public final void reload() {
        refresh();
    }

    /** Save check: the price alerts (sale under cost, price limits) pass. */
    public final boolean hasPendingChanges() {
        return checkPriceAlerts();
    }

    /** Save check: the item rows pass checkSales. */
    public final boolean validateItems(boolean sales) {
        return checkSales(sales);
    }

    /** Save check of a sale: the changed discounts pass (validateDiscounts). */
    public final boolean checkStockLimit(double amount) {
        return validateDiscounts(amount);
    }

    /** Save check: every row has stock where stock is required (validateMaterials). */
    public final boolean isComplete() {
        return validateMaterials();
    }

    /** Edit check against the stored bill's quantities (validateItemQuantities). */
    public final boolean checkItemQuantities(String table, String billGuid, String currentKey, String billKey,
            int currentType, int billType, boolean checkQty) {
        return validateItemQuantities(table, billGuid, currentKey, billKey, currentType, billType, checkQty);
    }
    /**
     * Gives every row the same store GUID and leaves storeName as it is. A null row throws inside
     * the loop; the error is logged as Acc680, and the rows before it stay changed.
     */
    public final void setAllStoreGuids(String storeGuid){
        try{
            for (int index = 0; index < itemCount; index++){
                items[index].storeGuid = storeGuid;
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc680", ex);
        }
    }
    @Override
    public final void onItemSelected(int index){
        try {
            // getView compares selectedIndex to paint the highlight colour; this call only
            // positions the list at the row and asks for no redraw.
            selectedIndex = index;
            listView.setSelection(index);
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc258", ex);
        }
    }
    /**
     * Checks each non-excluded row in order and stops at the first failing one. It shows a dialog
     * that names the material (extraText) and returns false. It returns true when all rows pass,
     * even if it has shown the under-cost warning.
     */
    public final boolean checkSales(boolean sales2){
        String matsUnderCost = "";
        for (int i=0;i<this.itemCount;i++)
        {
            // Rows found in the excluded set are skipped by every check below.
            if (this.findItemIndex(this.items[i].guid) == -1)
            {
                // A zero or negative unit factor stops the save.
                if (this.items[i].factor<=0)
                {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLang(" ", R.string.qtyNotNull, builder);
                    this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                    return false;
                }
                if ((this.items[i].unitPrice<0) || (this.items[i].discount<0) || (this.items[i].extra<0))
                {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLang(" ", R.string.priceCNeg, builder);
                    this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                    return false;
                }
                // A positive quantity with a negative balanceQty is rejected with the same
                // negative-price message as the check above.
                if ((this.items[i].qty>0) && (this.items[i].balanceQty<0))
                {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLang(" ", R.string.priceCNeg, builder);
                    this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                    return false;
                }
                // Remarks longer than 100 characters fail; this message does not name the
                // material.
                if (this.items[i].remarks.length()>100)
                {
                    this.activity2.showMesDialog(R.string.remarkLen);
                    return false;
                }
                if ((this.items[i].qty!=0))
                {
                    // Zero price on a non-zero quantity: without purchas_zero_price, flagA rows
                    // fail first. Otherwise, when validateStock is set, sale rows need
                    // sales_zero_price. With that permission, a row is only listed for the warning
                    // if isMatWorthlessWarning is set.
                    if (this.items[i].unitPrice==0)
                    {
                        if (this.flagA && !(AppStorage.isViewIdState("purchas_zero_price")))
                        {
                            StringBuilder builder = new StringBuilder();
                            SqlHelpers.appendLang(" ", R.string.noZeroPurDisabled, builder);
                            this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                            return false;
                        }
                        else if (this.validateStock && !(AppStorage.isViewIdState("sales_zero_price")))
                        {
                            StringBuilder builder = new StringBuilder();
                            SqlHelpers.appendLang(" ", R.string.noZeroPurDisabled, builder);
                            this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                            return false;
                        }
                        else if (this.validateStock && SettingsActivity.isMatWorthlessWarning)
                        {
                            // Collects names instead of failing, so all zero-price rows appear in
                            // one warning after the loop.
                            matsUnderCost = matsUnderCost + "\n" + this.items[i].extraText;
                        }
                    }
                }
                // Sale-only rules: a positive extra or discount needs the matching price-level-tax
                // setting, and the failing row is selected so the user can find it.
                if (sales2)
                {
                    if ((this.items[i].extra>0) && (!(SettingsActivity.isAllowExtraPriceLevelTax)))
                    {
                        StringBuilder builder = new StringBuilder();
                        SqlHelpers.appendLang(" ", R.string.priceLevelTaxFlagWarning1, builder);
                        this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                        this.onItemSelected(i);
                        return false;
                    }
                    if ((this.items[i].discount>0) && (!(SettingsActivity.isAllowDiscPriceLevelTax)))
                    {
                        StringBuilder builder = new StringBuilder();
                        SqlHelpers.appendLang(" ", R.string.priceLevelTaxFlagWarning3, builder);
                        this.activity2.showMesDialog(builder.append(this.items[i].extraText).toString());
                        this.onItemSelected(i);
                        return false;
                    }
                }
            }
        }
        // For example, zero-price rows X and Y give one dialog with the noMatZero text followed by
        // "\nX\nY", and the method still returns true.
        if (!matsUnderCost.equals(""))
        {
            this.activity2.showMesDialog(AppContext.translate(R.string.noMatZero) + matsUnderCost);
        }
        return true;
    }
    public final void closeCursor(){
        // Nulling the field makes a second call do nothing and makes a later loadItems treat the
        // bill as having no stored rows.
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
    }
    /**
     * Builds items from the stored rows (the current list or the cursor) followed by the
     * aquiredCount rows of itemsList2. The new rows are put in as the same objects, then
     * renumbered and marked isNewItem. The cursor path divides amounts by
     * activity2.getUnitFactor(), so attach must come first.
     */
    public final void loadItems(PosItemData[] itemsList2, int aquiredCount, String activeCurrencyGuid, boolean loadFromCursor, String unitGuid2, String billCostGuid2, String storeGuid) throws Exception {
        this.unitGuid = unitGuid2;
        int cnt = -1;
        // An all-zero currency GUID or a set flagD drops every stored row, and only the new rows
        // are kept; flagD is not reset here.
        if (!(activeCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) && !(this.flagD)){
            // Keeps the first scannedCount rows by copying them field by field into a temporary
            // array, then into a new array sized for the old and new rows. For example,
            // scannedCount 3 and aquiredCount 2 give 5 slots: old rows at 0–2, new rows at 3–4.
            // Rows past scannedCount are not carried over.
            if (!loadFromCursor)
            {
                // copy the old items
                PosItemData[] tmpItems = new PosItemData[this.scannedCount];
                for (int i = 0; i < this.scannedCount; i++){
                    tmpItems[i] = new PosItemData();
                    tmpItems[i].type = this.items[i].type;
                    tmpItems[i].guid = this.items[i].guid;
                    tmpItems[i].partGuid = this.items[i].partGuid;
                    tmpItems[i].notes = this.items[i].notes;
                    tmpItems[i].extraText = this.items[i].extraText;
                    tmpItems[i].qty = this.items[i].qty;
                    tmpItems[i].factor = this.items[i].factor;
                    tmpItems[i].unitPrice = this.items[i].unitPrice;
                    tmpItems[i].remarks = this.items[i].remarks;
                    tmpItems[i].printer = this.items[i].printer;

                    tmpItems[i].unityId = this.items[i].unityId;
                    tmpItems[i].unityName = this.items[i].unityName;
                    tmpItems[i].extraValue = this.items[i].extraValue;
                    tmpItems[i].stockType = this.items[i].stockType;
                    tmpItems[i].vatGuid = this.items[i].vatGuid;

                    tmpItems[i].remainderBase = this.items[i].remainderBase;
                    tmpItems[i].remainderMode = this.items[i].remainderMode;
                    tmpItems[i].vatDifference = this.items[i].vatDifference;
                    tmpItems[i].vatInclusive = this.items[i].vatInclusive;
                    tmpItems[i].vatExclusive = this.items[i].vatExclusive;
                    tmpItems[i].remainder = this.items[i].remainder;
                    tmpItems[i].stockLimit = this.items[i].stockLimit;

                    tmpItems[i].discount = this.items[i].discount;
                    tmpItems[i].discountCelsius = this.items[i].discountCelsius;
                    tmpItems[i].extra = this.items[i].extra;
                    tmpItems[i].extraCelsius = this.items[i].extraCelsius;
                    tmpItems[i].price = this.items[i].price;
                    tmpItems[i].costName = this.items[i].costName;
                    tmpItems[i].costGuid = this.items[i].costGuid;
                    tmpItems[i].storeName = this.items[i].storeName;
                    tmpItems[i].storeGuid = this.items[i].storeGuid;
                    tmpItems[i].soldQty = this.items[i].soldQty;
                    tmpItems[i].discountBase = this.items[i].discountBase;
                }

                this.itemCount = this.scannedCount + aquiredCount;
                this.items = new PosItemData[this.itemCount];

                // copy the old items
                for (int i = 0; i < this.scannedCount; i++){
                    // cnt starts at -1, so the pre-increment writes slot 0 first, and the append
                    // loop at the end continues from the last filled slot.
                    this.items[++cnt] = new PosItemData();
                    this.items[cnt].type = tmpItems[i].type;
                    this.items[cnt].guid = tmpItems[i].guid;
                    this.items[cnt].partGuid = tmpItems[i].partGuid;
                    this.items[cnt].notes = tmpItems[i].notes;
                    this.items[cnt].extraText = tmpItems[i].extraText;
                    this.items[cnt].qty = tmpItems[i].qty;
                    this.items[cnt].factor = tmpItems[i].factor;
                    this.items[cnt].unitPrice = tmpItems[i].unitPrice;
                    this.items[cnt].remarks = tmpItems[i].remarks;
                    this.items[cnt].printer = tmpItems[i].printer;

                    this.items[cnt].unityId = tmpItems[i].unityId;
                    this.items[cnt].unityName = tmpItems[i].unityName;
                    this.items[cnt].extraValue = tmpItems[i].extraValue;
                    this.items[cnt].stockType = tmpItems[i].stockType;
                    this.items[cnt].vatGuid = tmpItems[i].vatGuid;

                    this.items[cnt].remainderBase = tmpItems[i].remainderBase;
                    this.items[cnt].remainderMode = tmpItems[i].remainderMode;
                    this.items[cnt].vatExclusive = tmpItems[i].vatExclusive;
                    this.items[cnt].vatInclusive = tmpItems[i].vatInclusive;
                    this.items[cnt].vatDifference = tmpItems[i].vatDifference;
                    this.items[cnt].remainder = tmpItems[i].remainder;
                    this.items[cnt].stockLimit = tmpItems[i].stockLimit;

                    this.items[cnt].discount = tmpItems[i].discount;
                    this.items[cnt].discountCelsius = tmpItems[i].discountCelsius;
                    this.items[cnt].extra = tmpItems[i].extra;
                    this.items[cnt].extraCelsius = tmpItems[i].extraCelsius;
                    this.items[cnt].price = tmpItems[i].price;
                    this.items[cnt].costName = tmpItems[i].costName;
                    this.items[cnt].costGuid = tmpItems[i].costGuid;
                    this.items[cnt].storeName = tmpItems[i].storeName;
                    this.items[cnt].storeGuid = tmpItems[i].storeGuid;
                    this.items[cnt].soldQty = tmpItems[i].soldQty;
                    this.items[cnt].discountBase = tmpItems[i].discountBase;
                }
            }
            else
            {
                // reload the saved rows from the query cursor
                if (cursor == null) {
                    this.scannedCount = 0;
                    this.itemCount = aquiredCount;
                    this.items = new PosItemData[aquiredCount];
                } else {
                    // The cursor's row count becomes scannedCount, so a later rebuild from the
                    // list keeps exactly these rows.
                    this.scannedCount = cursor.getCountRow();
                    this.itemCount = this.scannedCount + aquiredCount;
                    this.items = new PosItemData[this.itemCount];

                    for (
                            cursor.moveToFirst();
                            !cursor.isAfterLast(); cursor.moveToNext()) {
                        this.items[++cnt] = new PosItemData();
                        // type is the 1-based row number shown in the first column.
                        this.items[cnt].type = cnt + 1;
                        this.items[cnt].guid = cursor.getGuid("GUID");
                        this.items[cnt].partGuid = cursor.getGuid("MaterialGUID");
                        this.items[cnt].notes = cursor.getStr("MaterialCode");
                        this.items[cnt].extraText = cursor.getStr("MaterialName");
                        double tmpFact = cursor.getDouble("Fact");
                        // A zero factor is treated as 1 so the divisions below cannot divide by
                        // zero. Stored quantities are in base units: Qty 24 with Fact 12 gives 2
                        // of the line's unit. BonusQty is converted the same way into price.
                        if (tmpFact == 0){
                            tmpFact = 1;
                        }
                        this.items[cnt].qty = cursor.getDouble("Qty") / tmpFact;
                        this.items[cnt].factor = tmpFact;
                        // Stored money amounts are divided by the activity's unit factor; with a
                        // factor of 1 they stay as stored.
                        this.items[cnt].unitPrice = cursor.getDouble("Price") / this.activity2.getUnitFactor();
                        this.items[cnt].remarks = cursor.getStr("Notes");
                        this.items[cnt].printer = cursor.getInt("Printer");

                        this.items[cnt].unityId = cursor.getInt("UnityID");
                        this.items[cnt].unityName = cursor.getStr("UnityName");
                        this.items[cnt].stockType = cursor.getInt("MatType");
                        // vatDifference is VATExclusive minus VATInclusive, then divided: 115 and
                        // 100 give 15 with a factor of 1.
                        this.items[cnt].vatDifference = (cursor.getDouble("VATExclusive")-cursor.getDouble("VATInclusive")) / this.activity2.getUnitFactor();
                        this.items[cnt].remainder = cursor.getDouble("VATCelsius");
                        this.items[cnt].vatInclusive = cursor.getDouble("VATInclusive") / this.activity2.getUnitFactor();
                        this.items[cnt].vatExclusive = cursor.getDouble("VATExclusive") / this.activity2.getUnitFactor();
                        this.items[cnt].stockLimit = cursor.getDouble("Warehouse");
                        this.items[cnt].discount = cursor.getDouble("Disc") / this.activity2.getUnitFactor();
                        this.items[cnt].discountCelsius = cursor.getDouble("DiscCelsius");
                        this.items[cnt].extra = cursor.getDouble("Extra") / this.activity2.getUnitFactor();
                        this.items[cnt].extraCelsius = cursor.getDouble("ExtraCelsius");
                        this.items[cnt].price = cursor.getDouble("BonusQty") / tmpFact;
                        this.items[cnt].costGuid = cursor.getGuid("CostGUID");
                        this.items[cnt].costName = cursor.getStr("CostName");
                        this.items[cnt].storeGuid = cursor.getGuid("StoreGUID");
                        this.items[cnt].storeName = cursor.getStr("StoreName");

                        // Compared case-insensitively. A line cost equal to the bill's cost is
                        // cleared to the all-zero GUID and a blank name, so the row shows a cost
                        // only when it differs from the bill's; the store is handled the same way
                        // below.
                        if (this.items[cnt].costGuid.toUpperCase().equals(billCostGuid2.toUpperCase()))
                        {
                            this.items[cnt].costGuid = "00000000-0000-0000-0000-000000000000";
                            this.items[cnt].costName = "";
                        }

                        if (this.items[cnt].storeGuid.toUpperCase().equals(storeGuid.toUpperCase()))
                        {
                            this.items[cnt].storeGuid = "00000000-0000-0000-0000-000000000000";
                            this.items[cnt].storeName = "";
                        }
                        // Tax fields are loaded only when lockedRows is set. The line's own
                        // VatGUID wins, and the Taxes join's GUID fills in when it is the all-zero
                        // GUID.
                        if (this.lockedRows)
                        {
                            this.items[cnt].remainderBase = cursor.getDouble("TaxPrice");
                            this.items[cnt].remainderMode = cursor.getInt("TaxType");
                            double basePrice = cursor.getDouble("TaxPrice");
                            int taxType = cursor.getInt("TaxType");
                            this.items[cnt].vatGuid = cursor.getGuid("VatGUID");
                            String vatName = cursor.getStr("TaxName");
                            if (this.items[cnt].vatGuid.equals("00000000-0000-0000-0000-000000000000"))
                            {
                                this.items[cnt].vatGuid = cursor.getGuid("TaxGUID");
                            }
                        }
                        // discountBase starts equal to the stored DiscCelsius.
                        this.items[cnt].discountBase = this.items[cnt].discountCelsius;
                    }
                }
            }
        }
        else
        {
            // Path taken when the stored rows are dropped: only the new rows get slots.
            this.itemCount = aquiredCount;
            this.items = new PosItemData[this.itemCount];
        }

        // Appends the new rows after whatever the branches above filled; itemsList2 must hold at
        // least aquiredCount entries.
        for (int i=0;i<aquiredCount;i++){
            cnt++;
            this.items[cnt] = itemsList2[i];
            this.items[cnt].type = cnt + 1;
            this.items[cnt].isNewItem = true;
        }
    }
    /**
     * Opens a cursor on the stored lines whose ParentGUID is currentGUID, ordered by line number.
     * The column aliases must match the names loadItems reads. Unity 1–4 select Unit2–Unit5 and
     * their factors, and any other value selects the base unit with factor 1. Warehouse adds the
     * inventory and POS quantities of the line's store, with missing ones counted as 0. Names come
     * from the column chosen by AppContext.getNameColumn.
     */
    public final void queryBillItems(String currentGUID){
        String sql = SqlHelpers.concatFourPlain(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(SqlHelpers.newBuilderTwo(" select it.Number as Number" +
                        "  , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse" +
                        "  , it.Printer, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials." +
                        AppContext.getNameColumn() +
                        " as MaterialName, it.Price as Price, it.Qty as Qty, it.VATInclusive, it.VATExclusive, it.VATCelsius, it.Notes as Notes" +
                        "  ,it.Unity as UnityID" +
                        "  ,case it.Unity" +
                        "    When 1 then Materials.Unit2" +
                        "    When 2 then Materials.Unit3" +
                        "    When 3 then Materials.Unit4" +
                        "    When 4 then Materials.Unit5" +
                        "    else Materials.Unity" +
                        "  end as UnityName" +
                        "  ,case it.Unity" +
                        "    When 1 then Materials.Unit2Fact" +
                        "    When 2 then Materials.Unit3Fact" +
                        "    When 3 then Materials.Unit4Fact" +
                        "    When 4 then Materials.Unit5Fact" +
                        "    else 1" +
                        "  end as Fact ",
                " , Coalesce(Cost.GUID, '00000000-0000-0000-0000-000000000000') as CostGUID" +
                        "  , Coalesce(Cost.").append(AppContext.getNameColumn()).append(", '') as CostName ").toString(),
                " , Coalesce(Stores.GUID, '00000000-0000-0000-0000-000000000000') as StoreGUID" +
                        "  , Coalesce(Stores.").append(AppContext.getNameColumn()).append(", '') as StoreName ").toString(),
                " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID" +
                        "  , Coalesce(Taxes.").append(AppContext.getNameColumn()).append(", '') as TaxName" +
                        "  , Coalesce(Taxes.Price, 0) as TaxPrice" +
                        "  , Coalesce(Taxes.Type, 0) as TaxType" +
                        "  , it.Disc, it.DiscCelsius, it.Extra, it.ExtraCelsius, it.BonusQty" +
                        "  , it.VatGUID, Materials.Type as MatType" +
                        "  from BillItems as it" +
                        "  inner join Materials on Materials.GUID = it.MaterialGUID" +
                        "  left join Taxes on Taxes.GUID = TaxGUID" +
                        "  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = it.StoreGUID)" +
                        "  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = it.StoreGUID)" +
                        "  left join Cost on Cost.GUID = it.CostGUID" +
                        "  left join Stores on Stores.GUID = it.StoreGUID ").toString(),
                "  where it.ParentGUID = '", currentGUID, "'  order by it.Number ");

        // The cursor is kept in the field for loadItems to read and closeCursor to release.
        this.cursor = AppContext.getDatabase().rawQuery(sql);
    }
    @Override
    public final int countActiveItems(){
        // For example, three rows, one excluded and one with qty 0, count 1. If a row is null, the
        // loop throws; the error is logged and the count so far is returned.
        int tempCount = 0;
        try {
            for (int i = 0; i < itemCount; i++) {
                if ((findItemIndex(items[i].guid) == -1) && (items[i].qty != 0) ) {
                    tempCount++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc680", ex);
        }
        return tempCount;
    }
    @Override
    public final String getTitle(){
        // Gives the base adapter the current user's GUID as its title.
        return this.activity2.getCurrentUserGUID();
    }
    @Override
    public final double getTotalValue() {
        // Gives the base adapter the activity's unit factor, the same divisor loadItems applies to
        // stored amounts.
        return this.activity2.getUnitFactor();
    }
    @Override
    public final void onSubmit(){
        this.onAfterSave();
    }
    @Override
    public final void onAfterSave()
    {
        // Saving an edit leads the activity to redraw its buttons and totals from the changed
        // rows.
        this.activity2.refreshButtonsAndTotals();
    }
    @Override
    public final void refresh(){
        try {
            // The redraw is posted to the UI thread as a UiTask with code 20, so callers on other
            // threads can use it.
            this.activity2.runOnUiThread(new UiTask(this,  20));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1225", ex);
        }
    }


    // Override normal getView
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Uses a cached row view: the views are looked up once per inflated row and kept in a
        // BillItemRowViews holder stored as the view's tag.
        View rowView = convertView;
        try {
            final BillItemRowViews holder;
            LayoutInflater inflater = this.activity2.getLayoutInflater();

            // The visibility options below are applied only when a row view is first inflated; a
            // reused view keeps the choices made when it was created.
            if (rowView == null) {
                // Define Holder
                holder = new BillItemRowViews();

                // Fill holder
                rowView = inflater.inflate(R.layout.activity_bills_list_row_module, null);

                holder.textView1 = rowView.findViewById(R.id.textView1);
                AppContext.applyTextStyle(holder.textView1);
                holder.textView2 = rowView.findViewById(R.id.textView2);
                AppContext.applyTextStyle(holder.textView2);
                holder.textView3 = rowView.findViewById(R.id.textView3);
                AppContext.applyTextStyle(holder.textView3);
                holder.textView4 = rowView.findViewById(R.id.textView4);
                AppContext.applyTextStyle(holder.textView4);
                holder.textView5 = rowView.findViewById(R.id.textView5);
                AppContext.applyTextStyle(holder.textView5);
                holder.textView6 = rowView.findViewById(R.id.textView6);
                AppContext.applyTextStyle(holder.textView6);
                holder.textView7 = rowView.findViewById(R.id.textView7);
                AppContext.applyTextStyle(holder.textView7);
                holder.textView8 = rowView.findViewById(R.id.textView8);
                AppContext.applyTextStyle(holder.textView8);
                holder.textView9 = rowView.findViewById(R.id.textView9);
                AppContext.applyTextStyle(holder.textView9);
                holder.textView10 = rowView.findViewById(R.id.textView10);
                AppContext.applyTextStyle(holder.textView10);
                holder.textView11 = rowView.findViewById(R.id.textView11);
                AppContext.applyTextStyle(holder.textView11);
                holder.textView12 = rowView.findViewById(R.id.textView12);
                AppContext.applyTextStyle(holder.textView12);
                holder.textView17 = rowView.findViewById(R.id.textView17);
                AppContext.applyTextStyle(holder.textView17);

                // layoutBottom is textView18, the same view that is hidden when showDeleteButtons
                // is off, so its click listener then has nothing visible to receive clicks.
                holder.layoutBottom = rowView.findViewById(R.id.textView18);

                holder.textView13 = rowView.findViewById(R.id.textView13);
                AppContext.applyTextStyle(holder.textView13);
                holder.textView14 = rowView.findViewById(R.id.textView14);
                AppContext.applyTextStyle(holder.textView14);
                holder.textView15 = rowView.findViewById(R.id.textView15);
                AppContext.applyTextStyle(holder.textView15);
                holder.textView16 = rowView.findViewById(R.id.textView16);
                AppContext.applyTextStyle(holder.textView16);

                holder.iconView = rowView.findViewById(R.id.imageView1);
                if (!this.showUnitSpinner){
                    rowView.findViewById(R.id.spinner1).setVisibility(View.GONE);
                }
                if (!this.showDeleteButtons){
                    rowView.findViewById(R.id.textView18).setVisibility(View.GONE);
                    rowView.findViewById(R.id.textView24).setVisibility(View.GONE);
                }
                if (!this.showMoreButton){
                    rowView.findViewById(R.id.textView19).setVisibility(View.GONE);
                }

                if (!this.allowDiscount){
                    rowView.findViewById(R.id.textView29).setVisibility(View.GONE);
                }
                if (!this.allowExtra){
                    rowView.findViewById(R.id.textView31).setVisibility(View.GONE);
                }

                if (!this.showFieldL){
                    rowView.findViewById(R.id.textView34).setVisibility(View.GONE);
                }
                if (!this.showFieldU){
                    rowView.findViewById(R.id.textView36).setVisibility(View.GONE);
                }
                if (!this.showFieldV){
                    rowView.findViewById(R.id.textView38).setVisibility(View.GONE);
                }
                if (!this.showFieldM){
                    rowView.findViewById(R.id.textView40).setVisibility(View.GONE);
                }
                if (!this.showFieldN){
                    rowView.findViewById(R.id.textView42).setVisibility(View.GONE);
                }
                if (!this.showFieldO){
                    rowView.findViewById(R.id.textView44).setVisibility(View.GONE);
                }
                if (!this.showFieldP){
                    rowView.findViewById(R.id.textView46).setVisibility(View.GONE);
                }

                if (!this.headerVisible){
                    rowView.findViewById(R.id.textView48).setVisibility(View.GONE);
                }

                holder.layoutTop = rowView.findViewById(R.id.textView48);
                holder.layoutMain = rowView.findViewById(R.id.layoutRowMain);



                holder.iconView.setVisibility(View.VISIBLE);



                // Store Holder
                rowView.setTag(holder);
            } else {
                holder = (BillItemRowViews) rowView.getTag();
            }

            // An empty slot draws as a blank row but still gets click listeners for its position.
            if (items[position] != null) {
                holder.textView1.setText(Integer.toString(this.items[position].type));
                holder.textView2.setText(this.items[position].extraText);
                // Countable rows use the plain number and price formats, and other rows use
                // formatWithQtyDecimals and formatPrice. The line total is unit price times quantity, for
                // example 2.5 × 4 = 10.
                if (this.items[position].isCountable){
                    holder.textView3.setText(AppStorage.formatNumberPlain(this.items[position].qty));
                    holder.textView4.setText(formatPriceNone(this.items[position].unitPrice));
                    holder.textView5.setText(formatPriceNone(this.items[position].unitPrice * items[position].qty));

                }
                else{
                    holder.textView3.setText(AppStorage.formatWithQtyDecimals(this.items[position].qty, false));
                    holder.textView4.setText(formatPrice(this.items[position].unitPrice));
                    holder.textView5.setText(formatPrice(this.items[position].unitPrice * items[position].qty));
                }
                // textView16 shows the price field, which loadItems fills from BonusQty divided by
                // the factor, formatted as a quantity.
                holder.textView16.setText(AppStorage.formatWithQtyDecimals(this.items[position].price, false));
                holder.textView8.setText(formatPrice(this.items[position].vatDifference));
                holder.textView9.setText(formatPrice(this.items[position].remainder));
                holder.textView10.setText(formatPrice(this.items[position].discount));
                holder.textView13.setText(formatPrice(this.items[position].discountCelsius));
                holder.textView14.setText(formatPrice(this.items[position].extra));
                holder.textView15.setText(formatPrice(this.items[position].extraCelsius));
                holder.textView11.setText(this.items[position].costName);
                holder.textView12.setText(this.items[position].storeName);
                holder.textView6.setText(this.items[position].unityName);
                holder.textView7.setText(this.items[position].remarks);

                holder.textView17.setText(AppStorage.formatWithQtyDecimals(this.items[position].soldQty, false));

                holder.layoutMain.setTag(position);
                // Listeners are created on every draw and tagged with the position, so a reused
                // view always reports its current row; the main area and the icon use mode 1, the
                // bottom view mode 0.
                holder.layoutMain.setOnClickListener(new ItemClickListener(this, 1));
                holder.iconView.setTag(position);
                holder.iconView.setOnClickListener(new ItemClickListener(this, 1));
                holder.layoutBottom.setTag(position);
                holder.layoutBottom.setOnClickListener(new ItemClickListener(this, 0));

                // The header view is only ever made visible here; hiding it happens at inflation.
                if (headerVisible) {
                    holder.layoutTop.setVisibility(View.VISIBLE);
                }

                // Text turns to textColor only for a new row without enough stock, and only when
                // cost lines are shown, stock is validated and noStockColor is off; every other
                // case resets it to black so reused views lose an old colour.
                if (!(this.hideCostLines)){
                    if (this.validateStock && !(AppContext.noStockColor)) {
                        if (this.items[position].isNewItem && !this.items[position].hasEnoughStock()) {
                            holder.setRowTextColor(this.textColor);
                        }
                        else {
                            holder.setRowTextColor(Color.BLACK);
                        }
                    }
                    else {
                        holder.setRowTextColor(Color.BLACK);
                    }
                }
                else{
                    holder.setRowTextColor(Color.BLACK);
                }
            } else {
                holder.textView1.setText("");
                holder.textView2.setText("");
                holder.textView3.setText("");
                holder.textView4.setText("");
                holder.textView5.setText("");
                holder.textView6.setText("");
                holder.textView7.setText("");
                holder.textView8.setText("");
                holder.textView9.setText("");
                holder.textView10.setText("");
                holder.textView13.setText("");
                holder.textView14.setText("");
                holder.textView15.setText("");
                holder.textView16.setText("");
                holder.textView11.setText("");
                holder.textView12.setText("");
                holder.textView17.setText("");

                holder.layoutMain.setTag(position);
                holder.layoutMain.setOnClickListener(new ItemClickListener(this, 1));
                holder.iconView.setTag(position);
                holder.iconView.setOnClickListener(new ItemClickListener(this, 1));
            }

            // Background order: excluded rows red first, then, in header mode, rows whose quantity
            // differs from soldQty get a fixed colour, then the selected row's highlight, then
            // alternating stripes.
            if (this.items[position] != null && this.findItemIndex(this.items[position].guid) != -1) {
                holder.setRowBackground(Color.RED);
            }
            else if (headerVisible && this.items[position] != null && this.items[position].qty != this.items[position].soldQty){
                holder.setRowBackground(-345692);
            }
            else {
                if (selectedIndex == position) {
                    holder.setRowBackground(lastExtraIndex);
                }
                else {
                    // Even positions use lastDiscountIndex and odd ones scanLimit, for example
                    // rows 0 and 2 share a colour.
                    if (position %2 == 0) {
                        holder.setRowBackground(lastDiscountIndex);
                    }
                    else {
                        holder.setRowBackground( scanLimit);
                    }
                }
            }
        } catch (Exception ex) {
            // Errors are logged as Acc036, and the possibly half-filled view is still returned so
            // the list keeps drawing.
            ArbGlobal.addError("Acc036", ex);
        }

        return rowView;
    }
    @Override
    public final int getCount() {
        // Counts every slot, including excluded and zero-quantity rows, so all of them are drawn.
        return this.itemCount;
    }
    @Override
    public final Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }
    @Override
    public final long getItemId(int position) {
        return position;
    }
}
