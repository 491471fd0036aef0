package acc.db.accapp;

/**
 * Plain data holder; rank starts at 0 and the strings start as null.
 */
public final class ItemData2 {
    public String code;
    public String details;
    public String memo;
    public String title;
    public int rank;

    public ItemData2() {
        this.rank = 0;
    }
}
