package acc.db.accapp;

/**
 * The next numbers of a new POS record (AppStorage.getPosStats): count is the next record number,
 * limit the next number of the day, filter the date and sortOrder the date-time they were taken
 * for, and index the number of held rows. index starts at 0; the other fields default to 0 or null.
 */
public final class SearchParams {
    public String filter;
    public String sortOrder;
    public int limit;
    public int count;
    public int index = 0;
}
