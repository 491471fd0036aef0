package acc.db.accapp;

/**
 * Totals of a whole bill, built by AppStorage.calculateTotals from the item totals (AmountValues)
 * and the bill-level discount, extra, tax and payment fields. The three deductions are the
 * points, bank and cash payments, in that order.
 */
public final class CalculatedBillTotals {
    public double discountAmount;
    public double extraAmount;
    public double taxAmount;
    public double discountPercent;
    public double extraPercent;
    public double taxPercent;
    public double subtotalA;
    public double subtotalB;
    public double subtotalC;
    public double subtotalD;
    public double deductionOne;
    public double deductionTwo;
    public double deductionThree;
    /** Items total after discount, extra and tax. */
    public double grossTotal;
    /** grossTotal less the three deductions: what is still to be paid. */
    public double netTotal;
    /** Quantity of all items, bonus included. */
    public double amount;
    public int count;
}
