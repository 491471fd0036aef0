package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Writes a scale reading into one bill row once a matching successful result arrives.
 */
public final class ScaleUpdate implements DbQuestionListener{
    public final MaterialRowAdapter table;
    public final int index;
    public final double amount;
    public final double weight;
    public final double factor;
    public final double extra;

    public ScaleUpdate(MaterialRowAdapter table, int index, double amount, double weight, double factor, double extra) {
        this.table = table;
        this.index = index;
        this.amount = amount;
        this.weight = weight;
        this.factor = factor;
        this.extra = extra;
    }

    @Override
    public final void onResult(boolean successful, int index) {
        // A failed result, or one for another row index, leaves the row unchanged.
        if (successful && index == this.index)
            try {
                PosItemData item = table.items[this.index];
                item.unitPrice = amount;
                // Converts between unit factors. With weight 10, factor 2 and item factor 4, the
                // discount is 5. An item factor of 0 gives infinity or NaN and throws nothing.
                item.discount = weight * factor / item.factor;
                item.extra = extra * factor / item.factor;
                table.refresh();

            } catch (Exception ex) {
                ArbGlobal.addError("Acc1154", ex);
            }

    }
}
