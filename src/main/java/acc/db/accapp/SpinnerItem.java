/*
 * Holds four text fields and an integer rank that starts at 0.
 */
package acc.db.accapp;

public final class SpinnerItem {
    public String code;
    public String details;
    public String memo;
    public String title;
    public int rank;

    public SpinnerItem() {
        this.rank = 0;
    }
}
