package acc.db.accapp;

/**
 * Plain holder for search options. index starts at 0; the other fields default to 0 or null.
 */
public final class SearchParams {
    public int filter;
    public int sortOrder;
    public String limit;
    public String count;
    public int index = 0;
}
