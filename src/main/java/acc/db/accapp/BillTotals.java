package acc.db.accapp;

/**
 * Mutable totals holder. It starts at zero amounts, empty text and isReturn false.
 */
public final class BillTotals {
    public String guid="00000000-0000-0000-0000-000000000000";
    public String text="";
    public double amount1 =0;
    public double amount2A=0;
    public double amount2T=0;
    public double amount3= 0;
    public double amount4= 0;
    public double amount5= 0;
    public double amount6= 0;
    public boolean isReturn=false;
}
