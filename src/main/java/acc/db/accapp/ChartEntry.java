package acc.db.accapp;

/**
 * One point of BarChart: a date, its sortable key (the date with hyphens as "0") and the amounts
 * of the five series.
 */
public final class ChartEntry {
    public int dateKey;
    public String date = "";
    public double amount1;
    public double amount2;
    public double amount3;
    public double amount4;
    public double amount5;
}
