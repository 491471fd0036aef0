/*
 * Single-method callback through which a caller receives a chosen string.
 */
package acc.db.accapp;

public interface TextCallback {
    void onTextChosen(String selectedText);
}
