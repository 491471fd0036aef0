package acc.db.accapp;

/**
 * The string ids that fill the settings spinners; a spinner's index is a place in its table.
 * connectionModeItems: the connection the offline sync may use (AppOptions.syncWifi).
 */
public final class SpinnerItems {
    public static final int[] connectionModeItems = {R.string.sync_any_connection, R.string.sync_wifi_only};
}
