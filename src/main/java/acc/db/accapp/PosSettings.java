package acc.db.accapp;

/**
 * Options of the customer-facing display (PosScreen): whether prices are shown, whether service
 * materials join the rotation, which groups are listed (a comma list of GUIDs, included or, with
 * excludeGroups, left out; the all-zero GUID lists every group) and the colour of the LCD
 * marquee's lit dots. load() reads them from the settings before the display is built.
 */
public final class PosSettings {
    public static boolean showPrice = true;
    public static boolean showAllTypes = true;
    public static String groupsGuid = "00000000-0000-0000-0000-000000000000";
    public static boolean excludeGroups = false;
    /** RGB of the lit LCD dots, without alpha (ArbConvert.getColorHexTrans adds it). */
    public static int lcdColor = 0x00FF3030;

    private PosSettings() {
    }

    /**
     * Prices follow the "show prices" box of the sub-program settings (isShowPosScreen) and the
     * service materials follow isScreenServiceMat; the group filter and colour are per-user
     * options.
     */
    public static void load() {
        showPrice = SettingsActivity.isShowPosScreen;
        showAllTypes = SettingsActivity.isScreenServiceMat;
        groupsGuid = AppOptions.getStr("posScreenGroups", "00000000-0000-0000-0000-000000000000");
        if (groupsGuid.equals("")) {
            groupsGuid = "00000000-0000-0000-0000-000000000000";
        }
        excludeGroups = ReportHelpers.readBoolOrDefault("posScreenExcludeGroups", false);
        lcdColor = AppOptions.getIntOption(0x00FF3030, "posScreenLcdColor");
    }
}
