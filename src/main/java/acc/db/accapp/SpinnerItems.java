package acc.db.accapp;

/**
 * The string ids that fill the settings spinners; a spinner's index is a place in its table.
 * connectionModeItems: the connection the offline sync may use (AppOptions.syncWifi).
 */
public final class SpinnerItems {
    public static final int[] connectionModeItems = {R.string.sync_any_connection, R.string.sync_wifi_only};
    // screenItems: the screen the app opens on when AppOptions.isUseDefaultScreen is set
    // (AppOptions.defaultScreenIndex): the main screen, the POS, bills, bonds (SettingSubprograms).
    public static final int[] screenItems = {R.string.screen_main, R.string.pos, R.string.bills, R.string.bonds};
}
