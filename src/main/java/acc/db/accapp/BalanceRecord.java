package acc.db.accapp;

/**
 * One BalanceReconciliation row of an account, as MultiListAdapter (mode 3) lists it.
 */
public final class BalanceRecord {
    public int rowNumber;
    public String guid;
    public String accountCode;
    public String accountName;
    public String date;
    public double debit;
    public double credit;
    public String notes;
    public String userName;
}
