package acc.db.accapp;

/**
 * Holds a text and two integer values.
 */
public final class ItemInfo {
    public String text;
    /**
     * width and height default to 0; text defaults to null.
     */
    public int width, height;
}
