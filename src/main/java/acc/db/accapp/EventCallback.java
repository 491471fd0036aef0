package acc.db.accapp;

/**
 * Callback invoked with an AccountRow.
 */
public interface EventCallback {
    /**
     * A single-method interface, so a lambda can implement it.
     */
    void onEvent(AccountRow current);
}
