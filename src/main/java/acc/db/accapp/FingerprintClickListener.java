/*
 * Edits the fingerprint stored on the current user's row. Mode 0 clears the pending value held by
 * ChangeFingerprint and refreshes its status. Any other mode writes that value to Users.Mac for
 * the current user and reports the outcome by message. A non-empty value is first checked against
 * the other users.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class FingerprintClickListener implements View.OnClickListener {
    public final ChangeFingerprint fingerprint;
    public final int mode;

    public FingerprintClickListener(ChangeFingerprint fingerprint, int mode) {
        this.mode = mode;
        this.fingerprint = fingerprint;
    }

    @Override
    public final void onClick(View view) {
        ChangeFingerprint fp = this.fingerprint;
        switch (mode) {
            case 0:
                // Only the in-memory value changes here; nothing reaches the database until the
                // save mode runs.
                fp.savedFingerprint = "";
                fp.updateFingerprintStatus();
                break;
            default:
                    try {
                        // a fingerprint already owned by another user is refused
                        if(!fp.savedFingerprint.equals("")){
                            String whereClause = " GUID <> '"+sqlText(AppContext.currentUserGuid)+"' and Mac = '"+sqlText(fp.savedFingerprint)+"' ";
                            if (AppContext.getDatabase().getCount("Users", whereClause) == 1) {
                                AppContext.showMessage(R.string.appMacExist);
                                return;
                            }
                        }
                        // An empty value skips the check above and is still saved, so a cleared
                        // fingerprint is written as an empty Mac.
                        String updateSql = " update Users set  Mac = '"+sqlText(fp.savedFingerprint)+"'  where GUID = '"+sqlText(AppContext.currentUserGuid)+"' ";
                        AppContext.getDatabase().execSQL(updateSql);
                        AppContext.showMessage(R.string.appDataSaved);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc643", e);
                    }
                    return;
        }
    }

    /**
     * Doubles each single quote so the value fits inside a quoted SQL literal, e.g. O'Neil becomes
     * O''Neil; null becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
