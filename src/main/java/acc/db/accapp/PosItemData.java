/*
 * Mutable record for one line of a POS sale or bill, with defaults set where each field is
 * declared: GUIDs start as the all-zero GUID, texts as empty, factors at 1 and amounts at 0. Its
 * methods read only its own fields plus application options. applyRemainder fills remainder from
 * remainderBase once. hasEnoughStock checks qty times factor against stockLimit. isUnchanged
 * compares qty with originalQty.
 */
package acc.db.accapp;

public final class PosItemData
{
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int type = 0;
    public int unity = 1;
    public String notes = "";
    public String extraText = "";

    public String partGuid = "00000000-0000-0000-0000-000000000000";
    public String groupGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * Multiplies qty in hasEnoughStock; the default of 1 leaves qty as it is.
     */
    public double factor = 1.0;
    public double qty = 0.0;
    public double bonusQty = 0.0;
    public double price = 0.0;
    public boolean isPrinted;
    public double costPrice = 0.0;
    public double netTotal = 0.0;
    public double taxRate = 0.0;
    public double discountRate = 0.0;
    public double taxValue = 0.0;
    public double discountValue = 0.0;
    public double totalValue = 0.0;
    public double extraValue = 0.0;
    public double additionalValue = 0.0;
    public boolean enabled = true;
    public double weight = 0.0;
    public double volume = 0.0;
    public double length = 0.0;
    public String code = "";
    public String label = "";
    /**
     * When the record tags a button of DialogShower's choice dialog: the button's position (0 to
     * 4) and the dialog's mode (-1 picks listener mode 0, any other value mode 1).
     */
    public int buttonIndex = 0;
    public int mode = 0;
    public String reference = "";
    public String description = "";
    public String color = "";
    public String extraNotes = "";
    public String sourceGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * remainderBase and remainderMode feed applyRemainder: mode 0 stores the base negated, and any
     * other mode stores it as it is.
     */
    public double remainderBase = 0.0;
    public int remainderMode;
    public int stockType = 0;
    public int sequence = 0;
    public double discount = 0.0;
    public double netPrice = 0.0;
    public double remainder = 0.0;
    public double balance = 0.0;
    /**
     * Starts at the value hasEnoughStock skips, so a line whose limit is never set never fails the
     * limit test.
     */
    public double stockLimit = -9999999;
    public String unitGuid = "00000000-0000-0000-0000-000000000000";
    public String warehouseGuid = "00000000-0000-0000-0000-000000000000";
    public String sizeText = "";
    public String colorText = "";
    public int rowIndex = 0;
    public int groupIndex = 0;
    public int level = 0;
    public boolean selected = false;
    public boolean allowNegative = true;
    public boolean forceDecimal;
    public int sourceIndex = -1;
    public int copyIndex = 0;


    // POS line (PosBillActivity.addItem, PosItemsAdapter): factor is the unit factor, unitPrice the
    // unit price, bonusQty the free quantity, remainder the tax rate (negative for inclusive tax,
    // see applyTax), remainderBase/remainderMode the tax price and type, type the row number.
    public double unitPrice = 0.0;
    public int unityId = 0;
    public String unityName = "";
    public String barcode = "";
    public String itemNote = "";
    public String sizeName = "";
    public String colorName = "";
    public String expireDate = "";
    public int offerIndex = 0;
    public double offerDisc = 0.0;
    public boolean isOfferRate = false;
    public double offerPoints = 0.0;
    public double discountAmount = 0.0;
    public double discountCelsius = 0.0;
    public double extraAmount = 0.0;
    public double extraCelsius = 0.0;
    public String vatGuid = "00000000-0000-0000-0000-000000000000";
    public double vatDifference = 0.0;
    public double vatInclusive = 0.0;
    public double vatExclusive = 0.0;
    public double lineTotal = 0.0;
    public double lineAmount = 0.0;
    /**
     * Compared with qty by isUnchanged; both start at 0, so a new line counts as unchanged until
     * qty changes.
     */
    public double originalQty = 0.0;
    public double returnedQty = 0.0;
    public double incQty = 0.0;
    public int printer = 0;
    public int rowColor = 0;
    public double rateValue = 0.0;
    public boolean isEditable = true;
    public boolean isLocked = false;
    public boolean isAppended = false;
    public boolean isExpireOut = false;
    public boolean isFixed = false;
    public boolean fromTable = false;
    public boolean hasUnits = false;
    public String unit = "";

    // Bill line (BillBaseActivity, MaterialRowAdapter, BillItemsAdapter, BillPoster).
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String materialName = "";
    public String name = "";
    public double quantity = 0.0;
    public double bonusQuantity = 0.0;
    public double unitFactor = 1.0;
    public int unitIndex = 0;
    public int unitNumber = 0;
    public String unitName = "";
    public int unitType = 0;
    public double extra = 0.0;
    public double extraRate = 0.0;
    public double extraTotal = 0.0;
    public double vatRate = 0.0;
    public double vatAdded = 0.0;
    public double vatDeducted = 0.0;
    public double grossTotal = 0.0;
    public double finalTotal = 0.0;
    public double computedPrice = 0.0;
    public double effectivePrice = 0.0;
    public double rawDiscount = 0.0;
    public double discountBase = 0.0;
    public double defaultDiscount = 0.0;
    public boolean defaultDiscountIsRate = false;
    public double presetDiscountRate = 0.0;
    public double bonusRate = 0.0;
    public double scannedQty = 0.0;
    public double soldQty = 0.0;
    public double balanceQty = 0.0;
    public double weightValue = 0.0;
    public double taxPrice = 0.0;
    public int taxType = 0;
    public String taxGuid = "00000000-0000-0000-0000-000000000000";
    public String taxName = "";
    public String costGuid = "00000000-0000-0000-0000-000000000000";
    public String costName = "";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String storeName = "";
    public String remarks = "";
    public String date = "";
    public String itemDate = "";
    public boolean isCountable = true;
    public boolean isNewItem = false;
    public boolean isEnabled = true;
    public boolean requiresStock = true;

    /**
     * A row appended to a saved bill is unchanged while its quantity is still the quantity it was
     * loaded with.
     */
    public final boolean isUnchanged() {
        // Exact double comparison, so 2.0 against 2.0000001 counts as changed.
        return qty == originalQty;
    }

    //---------------------------- Remainder Calculations ----------------------
    public final void applyRemainder(boolean canApply, boolean shouldUpdate)
    {
        // Does nothing unless both flags are true, remainder is still 0 and remainderBase is
        // non-zero, so a remainder that is already set is never overwritten. Example: base 5 with
        // mode 0 gives -5, and with mode 1 gives 5.
        if(!canApply || !shouldUpdate || remainder != 0.0 || remainderBase == 0.0)
        {
            return;
        }

        if(remainderMode == 0)
        {
            remainder = remainderBase * -1;
        }

        else
        {
            remainder = remainderBase;
        }
    }

    public final boolean hasEnoughStock()
    {
        // Checks run in order and the first true result wins: MSSQL sync enabled, then stockType
        // 1, then the allow_sale_none_material view state when SQL sync is supported and the stock
        // check is not forced.
        if(AppOptions.isMssqlSyncEnabled())
        {
            return true;
        }

        if(stockType == 1)
        {
            return true;
        }

        if(AppOptions.isSqlSyncSupported())
        {
            if(!AppOptions.forceStockCheck)
            {
                if(AppStorage.isViewIdState("allow_sale_none_material"))
                {
                    return true;
                }
            }

            // Quantity in the same units as the limit: 3 of a unit with factor 12 gives 36.
            double currentQty = qty * factor;

            // -9999999 marks an unknown stock limit
            if((this.stockLimit - currentQty) < 0 && !AppContext.isZero(this.stockLimit - currentQty) && this.stockLimit != -9999999)
            {
                return false;
            }
        }

        // Without SQL sync support the limit is never checked.
        return true;
    }
}
