package acc.db.accapp;

/**
 * Mutable holder of amount totals. The subtotals and count start at zero. For the bill lines
 * (MaterialRowAdapter.recalculateTotals) subtotalA is the deducted VAT, subtotalB the added VAT,
 * subtotalC the net and subtotalD the final total; amount is the quantity with bonus units.
 */
public final class AmountValues
{
    public int count=0;
    public double subtotalA=0;
    public double amount;
    public double subtotalB=0;
    public double subtotalC=0;
    public double subtotalD=0;
    public boolean flag;
}
