/*
 * Click handler for a SQLite2 database only: it writes a fixed VersionCode option to the database,
 * then passes the same code to SettingSync.saveVersionCode; errors are logged.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class VersionUpdateListener implements View.OnClickListener {
    public final SettingSync settingSync;

    public VersionUpdateListener(SettingSync outer) {
        settingSync = outer;
    }

    @Override
    public final void onClick(View v) {
        try {
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                AppOptions.insertOption(AppContext.getDatabase(), "VersionCode",
                        Integer.toString(2400001), "00000000-0000-0000-0000-000000000000");
                // Uses the same literal as the option insert so both stores agree.
                SettingSync.saveVersionCode(settingSync, AppContext.getDatabase(), Integer.toString(2400001));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }
    }
}
