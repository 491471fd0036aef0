/*
 * Runs the startup login checks off the UI thread and tries to sign a user in automatically. It
 * stops early when the activation flag, the user limit or the license and decimal-place checks say
 * so, reporting through LoginHelper.showMessageOnUi. Otherwise, when isLicenseExpired holds, it
 * may log in the single Admin or General account, and failing that it uses the saved auto-login
 * credentials. If nobody was logged in, it posts a UI task, and the progress dialog is cancelled
 * in every case.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class DbLoginThread extends Thread {
    public final LoginHelper owner;
    public final ProgressDialog progressDialog;

    public DbLoginThread(LoginHelper owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        LoginHelper refer = this.owner;
        ProgressDialog loginDialog = this.progressDialog;
        try {
            // This is set first, before any of the early returns below.
            refer.hasChanges = true;
            AppContext.mainActivity.runOnUiThread(new ActionRunnable2(1));
            String macStr = "";
            try {
                boolean activated = LicenseManager.readActivatedFlag();
                // When the activated flag is set, the thread shows macStr, which is empty here,
                // and stops. A failure while reading the flag is only logged, and the checks
                // continue.
                if (activated) {
                    LoginHelper.showMessageOnUi(macStr);
                    return;
                }
            } catch (Exception exception) {
                ArbGlobal.addError("DB405", exception);
            }
            if (LoginHelper.checkUserLimit(refer)) {
                return;
            }
            if (LicenseManager.licenseState.expired) {
                LoginHelper.showMessageOnUi(AppContext.translate(2131887832));
                return;
            }
            // A decimal-places value of 2 stops here with one message. Any other non-zero value
            // stops at the next check, but only when the database is not SQLite2 or legacy login
            // is on.
            if (AppStorage.getDecimalPlaces() == 2 && LicenseManager.isLicenseExpired()) {
                LoginHelper.showMessageOnUi(AppContext.translate(2131887661));
                return;
            }
            if (AppStorage.getDecimalPlaces() != 0 && LicenseManager.isLicenseExpired()
                    && (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2
                    || AppContext.isLegacyLogin)) {
                LoginHelper.showMessageOnUi(AppContext.translate(2131887661)
                        + "\n" + AppContext.translate(R.string.unsupported_newer_db));
                return;
            }
            boolean done = false;
            // A default account is logged in only when syncEnabled is set. In multi-user mode,
            // Users must hold exactly one row (an empty table shows a message); otherwise, Hosts
            // must hold exactly one row. A successful login clears syncEnabled.
            if (LicenseManager.isLicenseExpired()) {
                if (AppContext.isMultiUser()) {
                    int count = AppContext.getDatabase().getCount("Users");
                    if (count == 0) {
                        AppContext.showMessage(R.string.no_current_user);
                    } else if (count == 1 && LoginHelper.syncEnabled) {
                        ArbGlobal.addMes("ArbDbLogin: Admin");
                        done = AppContext.mainActivity.setUserSql("Admin", "\u0645\u062f\u064a\u0631", "");
                        if (done) {
                            LoginHelper.syncEnabled = false;
                        }
                    }
                } else {
                    int count = AppContext.getDatabase().getCount("Hosts");
                    if (count == 1 && LoginHelper.syncEnabled) {
                        ArbGlobal.addMes("ArbDbLogin: General");
                        done = AppContext.mainActivity.setUserSql("General", "\u0639\u0627\u0645", "");
                        if (done) {
                            LoginHelper.syncEnabled = false;
                        }
                    }
                }
            }
            // Saved credentials are tried only when no default login succeeded, a user name is
            // saved and autoLogin is on. The stored password is decrypted first.
            if (!done && !AppOptions.loginUserName.equals("")) {
                if (AppOptions.autoLogin) {
                    String userName = AppOptions.loginUserName;
                    String userPass = AppOptions.loginUserPass;
                    userPass = AppContext.decrypt(userPass);
                    done = AppContext.mainActivity.setUserSql(userName, userName, userPass);
                }
            }
            // This is called whether or not a login succeeded.
            LoginHelper.loadUserByMac(refer);
            // no user could be logged in automatically
            if (!done) {
                AppContext.mainActivity.runOnUiThread(new UiTask(this, 7));
            }
        } catch (Exception exception) {
            // Any unexpected failure is logged and the app is sent to database management.
            ArbGlobal.addError("DB042", exception);
            AppContext.mainActivity.showDatabaseManagement(exception);
        } finally {
            // The dialog is cancelled in finally, so it also closes on every early return above.
            loginDialog.cancel();
        }
    }
}
