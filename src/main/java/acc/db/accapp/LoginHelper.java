/*
 * Login helpers that work on one LoginHelper instance holding the dialog and the user found for
 * this device. loadUserByMac looks up a user row by the device fingerprint and stores its name,
 * GUID and password, and showUserMenu then offers fingerprint login for that user.
 * fillFieldsFromText fills the name and password fields from text and submits through
 * startAsyncSubmit, while saveUserLogin checks entered credentials and may store them in
 * AppOptions. checkUserLimit caps record and run counts, and exportUserData shows an encrypted QR
 * code with the first user's login data.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;

public final  class LoginHelper {

    public static boolean syncEnabled = true;
    public static boolean loginEnabled = true;
    /**
     * Dialog in which the instance methods and saveUserLogin look up views by id; it must be set
     * before they run.
     */
    public LocalizedDialog host;
    /**
     * Set by loadUserByMac; showUserMenu reads all three and stops while userGuid still holds the
     * sentinel GUID.
     */
    public String userGuid, userPassword, userName;
    /**
     * One-shot gate for loadUserByMac, cleared on its first run.
     */
    public boolean needsLoad;
    /**
     * Cleared by fillFieldsFromText right before it submits.
     */
    public boolean hasChanges;

    /**
     * Returns true only when a limit is exceeded and a message was posted; demo licences and
     * licences with days left skip every check, and errors are logged and give false.
     */
    public static boolean checkUserLimit(LoginHelper loginMgr) {

        try {

            BillSelector billSelector = LicenseManager.licenseState;
            if (billSelector.demo
                    || billSelector.daysLeft > 0) {
                return false;
            }


            final int maxAllowed;
            String[] priceLevels = StoragePaths.priceLevels;

            // appType 5 gets a limit of 1000 and every other type 100; the run counter may reach
            // five times that.
            if (AppStorage.appType == 5) {
                maxAllowed = 1000;
            } else {
                maxAllowed = 100;
            }


            int c = AppContext.getRecordCount();

            if (c > maxAllowed) {

                String message = AppContext.translate(R.string.USER_LIMIT_ERROR);
                showMessageOnUi(message);
                return true;

            }

            // The counter value is stored in AppContext.runCounter before being compared with five
            // times the limit, e.g. 500 when the limit is 100.
            final int cc = LicenseManager.updateRunCounter();
            AppContext.runCounter = cc;

            if (cc > maxAllowed * 5) {

                String message = AppContext.translate(R.string.USER_LIMIT_ERROR);
                showMessageOnUi(message);
                return true;

            }

            ArbGlobal.addMes("countMax: " + Integer.toString(c) + "____" + Integer.toString(cc));

            // warn once the count is within a fifth of the limit
            if (c > maxAllowed - (maxAllowed / 5)) {

                // With a limit of 100 the warning starts at 81 records, since 100 - 20 = 80 and
                // the test is strict; it warns without blocking.
                AppContext.mainActivity.runOnUiThread(new MessageTask(c, 1));

            }


        } catch (Exception exception) {
            ArbGlobal.addError("DB406", exception);
        }

        return false;
    }


    /**
     * Credentials are trimmed and checked through setUserSql; on failure UiTask mode 9 gets the
     * password field and nothing is stored. When remember is checked, the name and encrypted
     * password are saved to settings before UiTask mode 6 receives the helper.
     */
    public static void saveUserLogin(LoginHelper dlg) {

        try {

            final ArbDBEditText nameView = (ArbDBEditText) dlg.host.findViewById(R.id.userEdit);

            final ArbDBEditText passView = (ArbDBEditText) dlg.host.findViewById(R.id.passwordEdit);

            final String userName = nameView.getText().toString().trim();
            final String userPass = passView.getText().toString().trim();


            final CheckBox remChk = (CheckBox) dlg.host.findViewById(R.id.remPSW);

            if (AppContext.mainActivity.setUserSql(userName, "", userPass) == false) {
                AppContext.mainActivity.runOnUiThread(new UiTask(passView, 9));
                return;
            }


            if (remChk.isChecked() == true) {

                AppOptions.rememberLogin = true;
                AppOptions.loginUserName = userName;
                AppOptions.loginUserPass = AppContext.encrypt(userPass).trim();
                AppOptions.saveSettings();

            }

            AppContext.mainActivity.runOnUiThread(new UiTask(dlg, 6));

        } catch (Exception e) {
            ArbGlobal.addError("DB137", e);
        }

    }

    /**
     * Returns at once after its first run, since needsLoad is cleared before anything that can
     * fail. Fields are reset first, so below API level M, with no match, or after a failed query,
     * userGuid keeps the sentinel and showUserMenu does nothing.
     */
    public static void loadUserByMac(LoginHelper dialogState) {

        if (dialogState.needsLoad == false) {
            return;
        }
        
        try {


            dialogState.needsLoad = false;

            dialogState.userGuid = "00000000-0000-0000-0000-000000000000";
            dialogState.userPassword = "";
            dialogState.userName = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                ArbDbCursor qry = null;

                try {

                    final String macAddress = LicenseManager.getFingerprint(AppContext.mainActivity);
                    String where = "Mac = '" + macAddress + "' ";

                    String sql = "select GUID, Name, Password from Users where " + where;

                    qry = AppContext.getDatabase().rawQuery(sql);

                    qry.moveToFirst();

                    // Only the first matching row is used.
                    if (qry.isAfterLast() == false) {

                        dialogState.userName = qry.getStr("Name");
                        dialogState.userGuid = qry.getGuid("GUID");
                        dialogState.userPassword = qry.getStr("Password");
                    }

                } finally {
                    if (qry != null) qry.close();
                }

            }

        } catch (final Exception e) {

            ArbGlobal.addError("DB332", e);

        }

    }

    /**
     * Only the first user by Number is exported; with no users the method returns without showing
     * anything.
     */
    public static void exportUserData(LoginHelper loginMgr) {

        try {

            String userData = "";

            ArbDbCursor usersCursor = null;

            try {

                usersCursor = AppContext.getDatabase().rawQuery("" +
                        " select Name, Password from Users order by Number ");

                usersCursor.moveToFirst();
                if (usersCursor.isAfterLast() == false) {

                    String userName = usersCursor.getStr("Name");
                    String userPass = usersCursor.getStr("Password");

                    // The payload is the V3 tag, a new GUID, user name, stored password, database
                    // name, display country and display agent, each followed by a semicolon.
                    String data = "V3;"
                            + ArbSQLGlobal.newGuid() + ";"
                            + userName + ";"
                            + userPass + ";"
                            + AppContext.connectionInfo.database + ";"
                            + AppOptions.displayCountry + ";"
                            + AppOptions.displayAgent + ";";

                    ArbAES aes = new ArbAES();

                    final String pass = "AES_KEY_PLACEHOLDER";
                    // The ciphertext from ArbAES becomes the content of the QR bitmap shown in a
                    // dialog.
                    final String encData = aes.encrypt(data, pass);

                    userData = encData;

                }

            } finally {

                if (usersCursor != null) {
                    usersCursor.close();
                }
            }


            if (userData.equals("")) {
                return;
            }


            final AccountMainActivity activity = AppContext.mainActivity;

            try {

                if (userData.equals("")) {
                    return;
                }

                AppStorage.showBitmapDialog(activity,
                        AppContext.createQrBitmap(400, userData));

            } catch (Exception e) {
                ArbGlobal.addError("DB331", e);
            }


        } catch (Exception e) {
            ArbGlobal.addError("DB331", e);
        }


    }


    /**
     * Posts ApplyTextRunnable mode 1 through the main activity, so it can be called from a worker
     * thread.
     */
    public static void showMessageOnUi(String message) {
        AppContext.mainActivity.runOnUiThread(new ApplyTextRunnable(message, 1));
    }


    /**
     * Shows an indeterminate progress dialog and disables the button, then hands both to a
     * LoginCheckThread; because it touches views it has to be called on the UI thread.
     */
    public final void startAsyncSubmit(View btn) {
        ProgressDialog dialog = ProgressDialog.show(AppContext.mainActivity, "", AppContext.translate(R.string.DOWNLOAD_DATA_SHM), true);
        btn.setEnabled(false);
        new LoginCheckThread(this, btn, dialog, 0).start();
    }


    /**
     * Takes the first two non-empty lines as user name and password; once the password is set,
     * hasChanges is cleared and a submit starts. Text after the last newline counts as one more
     * line, so "name\npass" and "name\npass\n" both submit once, and lines after the second are
     * ignored.
     */
    public final void fillFieldsFromText(String text) {

        try {

            final ArbDBEditText field1 = (ArbDBEditText) host.findViewById(R.id.userEdit);
            final ArbDBEditText field2 = (ArbDBEditText) host.findViewById(R.id.passwordEdit);
            final Button btn = (Button) host.findViewById(R.id.btOk);


            if (text.equals("") == false) {

                String line;
                int numLine = -1;

                while (text.indexOf("\n") >= 0) {

                    int pos = text.indexOf("\n");

                    line = text.substring(0, pos);
                    text = text.substring(pos + 1, text.length());


                    if (line.equals("")) {
                        continue;
                    }

                    numLine++;

                    if (numLine == 0) {
                        field1.setText(line);
                    } else if (numLine == 1) {
                        field2.setText(line);
                        hasChanges = false;
                        startAsyncSubmit(btn);

                    }


                }

                if (text.equals("") == false) {

                    numLine++;

                    if (numLine == 1) {
                        field2.setText(text);
                        hasChanges = false;
                        startAsyncSubmit(btn);

                    }


                }


            }


        } catch (Exception e) {
            ArbGlobal.addError("DB200", e);
        }


    }

    /**
     * userGuid must be non-null before this runs, as loadUserByMac ensures; the sentinel GUID
     * returns without showing anything.
     */
    public final void showUserMenu() {

        if (userGuid.equals("00000000-0000-0000-0000-000000000000") == true) {
            return;
        }

        try {

            final String userName = this.userName;
            final String password = this.userPassword;

            final TextView mainTxt = (TextView) host.findViewById(R.id.LP_TXT);
            final ImageView iconImg = (ImageView) host.findViewById(R.id.LOGIN_IC);

            final View nameView = host.findViewById(R.id.userEdit);
            final View passView = host.findViewById(R.id.passwordEdit);
            final View submitButton = host.findViewById(R.id.btOk);


            final View fingerLay = host.findViewById(R.id.FingerLay);
            // The fingerprint section is shown before authentication begins.
            fingerLay.setVisibility(View.VISIBLE);



            // fp2 reports through an ActionDispatcher on the main text view; fl holds this helper,
            // the icon and text views, both edit fields, the stored name and password, and the
            // submit button, and fp2 keeps it as its dialogController before authenticate starts.
            final FingerprintLogin fp2 = new FingerprintLogin();
            fp2.callback = new ActionDispatcher(mainTxt, 0);

            final FingerprintLogin fl = new FingerprintLogin();


            fl.dialogController = this;
            fl.cipher = iconImg;
            fl.keyStore = mainTxt;
            fl.keyGenerator = (ArbDBEditText) nameView;
            fl.fingerprintManager = userName;
            fl.cryptoObject = (ArbDBEditText) passView;
            fl.keyguardManager = password;
            fl.callback = (Button) submitButton;
            fp2.dialogController = fl;
            fp2.authenticate(AppContext.mainActivity);

        } catch (Exception e) {
            ArbGlobal.addError("DB332", e);
        }

    }

}
