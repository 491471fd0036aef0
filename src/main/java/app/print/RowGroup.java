package app.print;

/**
 * The detail rows printed on one page of a PageLayout: the first row and how many follow.
 */
public final class RowGroup {
    public int startRow;
    public int rowCount;
}
