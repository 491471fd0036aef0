package acc.db.accapp;

import arb.mhm.arbstandard.ArbMenu;

public abstract class MenuBase extends ArbMenu {
    /**
     * True when the effective pending setting differs from the applied setting.
     */
    public static boolean isSettingChanged() {
        // -1 means no pending value, so the default applies
        int val1 = AppOptions.pendingSetting == -1 ? AppOptions.defaultSetting : AppOptions.pendingSetting;
        return  val1 != AppOptions.appliedSetting;
    }
}
