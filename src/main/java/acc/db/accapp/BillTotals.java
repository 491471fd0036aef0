package acc.db.accapp;

/**
 * Mutable totals holder of one row of the POS payment balances (AppStorage, MultiListAdapter):
 * cash box, futures, bank, card, gift, PayPal and bond amounts. It starts at zero amounts, empty
 * text and flagged false.
 */
public final class BillTotals {
    public String guid="00000000-0000-0000-0000-000000000000";
    public String text="";
    public double subtotal =0;
    public double tax=0;
    public double discount=0;
    public double paidAmount= 0;
    public double changeAmount= 0;
    public double balance= 0;
    public double grandTotal= 0;
    public boolean flagged=false;
}
