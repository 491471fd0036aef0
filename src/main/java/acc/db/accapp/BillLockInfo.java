package acc.db.accapp;

/**
 * Result of PosTouchBase.getTableBillState: whether the table of the bill is locked by another
 * open bill, and that bill's GUID and state (-1 when the lookup found none).
 */
public final class BillLockInfo {
    public boolean isLocked;
    public int stateBill;
    public String billGuid = "00000000-0000-0000-0000-000000000000";
}
