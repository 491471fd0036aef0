package acc.db.accapp;

/**
 * Plain data holder with a number, a text and a flag.
 */
public final class SimpleRecord {
    /**
     * Fields start as null text, zero count and false flag until set.
     */
    public String label;
    public int count;
    public boolean enabled;
}
