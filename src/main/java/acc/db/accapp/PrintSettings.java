/*
 * Mutable holder of print options: empty prefix and suffix, header, footer and border shown, size
 * and margin 0, index -1.
 */
package acc.db.accapp;

public final class PrintSettings {
    public String prefix = "";
    public String suffix = "";
    public int selectedIndex = -1;
    public boolean showHeader = true;
    public boolean showFooter = true;
    public boolean showBorder = true;
    public int fontSize = 0;
    public int margin = 0;
}
