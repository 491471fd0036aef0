/*
 * Holds text, an index, and required, read-only and hidden flags.
 */
package acc.db.accapp;

public final class RecordState {
    public String text;
    public boolean required = false;
    public boolean readOnly = false;
    public boolean hidden = false;
    public int index;
}
