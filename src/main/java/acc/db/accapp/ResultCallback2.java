/*
 * Callback that receives a result path and whether the operation succeeded.
 */
package acc.db.accapp;

public interface ResultCallback2 {
    void onResult(String path, boolean success);
}
