package acc.db.accapp;

/**
 * Callback invoked with an DbRow.
 */
public interface EventCallback {
    /**
     * A single-method interface, so a lambda can implement it.
     */
    void onEvent(DbRow current);
}
