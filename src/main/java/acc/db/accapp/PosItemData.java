package acc.db.accapp;

/**
 * Mutable state of one Pos line. factor starts at 1.0, so qty * factor equals qty until a unit
 * factor is set.
 */
public final class PosItemData
{
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int type = 0;
    public int unity = 1;
    public String notes = "";
    public String extraText = "";

    public String partGuid = "00000000-0000-0000-0000-000000000000";
    public String groupGuid = "00000000-0000-0000-0000-000000000000";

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
    public String reference = "";
    public String description = "";
    public String color = "";
    public String extraNotes = "";
    public String sourceGuid = "00000000-0000-0000-0000-000000000000";
    public double remainderBase = 0.0;
    public int remainderMode;
    public int stockType = 0;
    public int sequence = 0;
    public double discount = 0.0;
    public double netPrice = 0.0;
    public double remainder = 0.0;
    public double balance = 0.0;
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

    //---------------------------- Remainder Calculations ----------------------
    public final void applyRemainder(boolean canApply, boolean shouldUpdate)
    {
        // Fills remainder only once. It does nothing if either flag is false, remainder is already
        // non-zero, or remainderBase is zero. Mode 0 stores the negated base (base 5 gives -5),
        // and any other mode stores 5.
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
        // Returns true whenever no check applies: MSSQL sync, stockType 1, no SQL sync support, or
        // sales without material allowed while the stock check is not forced.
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

            // Compares in base units. Example: qty 3 with factor 12 needs 36, so stockLimit 30
            // leaves -6 and fails unless isNegligible treats it as zero.
            double currentQty = qty * factor;

            // -9999999 marks an unknown stock limit
            if((this.stockLimit - currentQty) < 0 && !AppContext.isNegligible(this.stockLimit - currentQty) && this.stockLimit != -9999999)
            {
                return false;
            }
        }

        return true;
    }
}
