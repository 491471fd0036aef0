/*
 * Receives one selected value as a string through onValueSelected.
 */
package acc.db.accapp;

public interface ValueCallback
{
    void onValueSelected(String value);
}
