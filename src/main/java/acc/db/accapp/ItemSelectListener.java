/*
 * Callback receiving a chosen AccountRow together with its selected text.
 */
package acc.db.accapp;

public interface ItemSelectListener {
    void onItemSelected(AccountRow row, String selectedText);
}
