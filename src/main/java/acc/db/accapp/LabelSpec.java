/*
 * Plain holder for a label's text, position, size and color.
 */
package acc.db.accapp;

public final class LabelSpec {
    public String text;
    public int left;
    public int top;
    public int width;
    public int height;
    public int color;
}
