package acc.db.accapp;

/**
 * String-id lists of report spinners. orderTypes: the customer account statement's order, index 0
 * by date, 1 by document.
 */
public abstract class ReportLists {
    public static final int[] orderTypes = { R.string.rep_order_by_date, R.string.rep_order_by_document };
}
