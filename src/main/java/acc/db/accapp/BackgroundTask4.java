/*
 * Runs one of two jobs on a separate thread, chosen by which constructor set kind. Kind 0
 * refreshes a record screen's card info. On failure it logs the error and hands the screen to
 * handleSaveError, and in every case it clears isStateBusy and optionally closes the wait dialog.
 * Kind 1 toggles the button at index in the Fav table for the current user: it deletes the row
 * when the button is already a favourite, otherwise it inserts one.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundTask4 extends Thread {
    public final int kind;
    public final acc.db.accapp.ScreenBaseActivity activity;
    public final int index;
    // kind 0: close the wait dialog afterwards; kind 1: the button is already a favourite
    public final boolean showWait;

    /**
     * Sets up the favourite toggle (kind 1); isFavorite is carried in showWait.
     */
    public BackgroundTask4(PartSelectionScreen frm, boolean isFavorite, int i) {
        kind = 1;
        activity = frm;
        showWait = isFavorite;
        index = i;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                boolean isWait = showWait;
                acc.db.accapp.BaseRecordActivity f = (acc.db.accapp.BaseRecordActivity) activity;
                try {
                    try {
                        ArbGlobal.addMes("stateButtonT: " + index);
                        f.updateCardInfo();
                    } catch (Exception e) {
                        ArbGlobal.addError("DB317", e, f.dbTag);
                        AppContext.handleSaveError(f);
                    }
                } finally {
                    // Done in finally, so the busy flag is cleared even when updateCardInfo
                    // throws.
                    f.isStateBusy = false;
                    if (isWait)
                        f.closeDialogWait(null);
                }
                break;
            }
            default: {
                // toggles the button in the user's favourites
                PartSelectionScreen form = (PartSelectionScreen) activity;
                try {
                    if (showWait) {
                        AppContext.getDatabase().execSQL("delete from Fav where ButGUID = '" + sqlText(PartSelectionScreen.getButtons(form)[index].first)
                                + "' and UserGUID = '" + sqlText(AppContext.currentUserGuid) + "'");
                        // Returning here skips the insert below.
                        return;
                    }
                    // Number is one above the current maximum in Fav (for example 7 gives 8); the
                    // name's quotes are doubled inline the same way sqlText does it.
                    String sql = " insert into Fav  (Number, GUID, ButGUID, Name, UserGUID)  values  ("
                            + Integer.toString(AppContext.getDatabase().getValueMax("Fav", "Number", "") + 1) + ", '"
                            + ArbSQLGlobal.newGuid() + "', '" + sqlText(PartSelectionScreen.getButtons(form)[index].first) + "', '"
                            + PartSelectionScreen.getButtons(form)[index].second.replace("'", "''") + "', '" + sqlText(AppContext.currentUserGuid)
                            + "')";
                    AppContext.getDatabase().execSQL(sql);
                } catch (Exception e) {
                    ArbGlobal.addError("DB386", e);
                }
                break;
            }
        }
    }

    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal; String.valueOf turns
     * null into the text "null".
     */
    private static String sqlText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Sets up the card refresh (kind 0); sw decides whether the wait dialog is closed afterwards.
     */
    public BackgroundTask4(acc.db.accapp.BaseRecordActivity frm, int i, boolean sw) {
        kind = 0;
        activity = frm;
        index = i;
        showWait = sw;
    }
}
