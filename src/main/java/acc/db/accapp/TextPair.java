package acc.db.accapp;

/**
 * Holder for two text values.
 */
public final class TextPair {
    /**
     * Both fields start as empty strings rather than null.
     */
    public String first = "";
    public String second = "";
}
