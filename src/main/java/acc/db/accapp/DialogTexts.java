/*
 * Holds a title, subtitle and hint; the no-argument constructor sets each to an empty string.
 */
package acc.db.accapp;

public final class DialogTexts {

    public String title;
    public String subtitle;
    public String hint;

    public DialogTexts() {
        title = "";
        subtitle = "";
        hint = "";
    }

    // leaves all texts null
    public DialogTexts(int unused) {
    }
}
