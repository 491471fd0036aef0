/*
 * Callback that receives a GUID string through onGuidSet.
 */
package acc.db.accapp;

public interface GuidListener {
    void onGuidSet(String guid);
}
