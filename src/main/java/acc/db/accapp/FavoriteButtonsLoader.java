/*
 * Background thread that builds the current user's favorite buttons from the Fav table, in Number
 * order, and hands them to a UiActionTask (mode 8) on the UI thread. Optional settings and sync
 * entries come first, and a favorite is kept only when AppStorage.isViewIdState accepts its button
 * GUID. When nothing is kept, the no_fav_btn message is shown instead.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class FavoriteButtonsLoader extends Thread {
    public final View view;
    public final ActivityClickListener listener;

    public FavoriteButtonsLoader(ActivityClickListener listener, View view) {
        super();
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void run() {
        ScreenBaseActivity activity = this.listener.owner;
        ArbDbCursor cursor = null;
        TextPair[] buttons = null;
        // index of the last filled button, -1 while none is filled
        int count = 0;
        try {
            String selectSql = ""
                    + " select Number,"
                    + " ButGUID,"
                    + " Name"
                    + " from Fav where UserGUID = '" + AppContext.currentUserGuid
                    + "' order by Number";
            cursor = AppContext.getDatabase().rawQuery(selectSql);
            int rows = cursor.getCountRow();
            // The array gets one extra slot each for settings and sync. Example: 3 favorites with
            // both on give length 5, settings at 0, sync at 1 and favorites from 2; without
            // settings count starts at -1 so sync lands at 0.
            if (rows > 0) {
                count = 0;
                boolean isSync = AppContext.syncEnabled && (AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2);
                boolean isSetting = AppStorage.isViewIdState("setting");
                ArbGlobal.addMes("isSync: " + isSync);
                if (isSetting)
                    rows++;
                if (isSync)
                    rows++;
                buttons = new TextPair[rows];
                if (isSetting) {
                    buttons[0] = new TextPair();
                    buttons[0].second = activity.getLang(R.string.settings);
                    buttons[0].first = "setting";
                } else {
                    count = -1;
                }
                if (isSync) {
                    count++;
                    buttons[count] = new TextPair();
                    buttons[count].second = activity.getLang(R.string.data_sync);
                    buttons[count].first = "sync";
                }
            } else {
                // rows is 0 here, so the array is empty and settings and sync are not offered
                // either.
                buttons = new TextPair[rows];
                count = -1;
            }
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Rejected favorites leave trailing null slots, since the array was sized before
                // filtering.
                if (AppStorage.isViewIdState(cursor.getGuid("ButGUID"))) {
                    count++;
                    buttons[count] = new TextPair();
                    cursor.getInt("Number");
                    buttons[count].second = cursor.getStr("Name");
                    buttons[count].first = cursor.getGuid("ButGUID");
                }
                cursor.moveToNext();
            }
        } catch (Exception e) {
            // On a query error the cursor is closed and nothing is shown.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception closeError) {
                ArbGlobal.addError("DB374", closeError);
                return;
            }
            ArbGlobal.addError("DB374", e);
            return;
        }
        try {
            cursor.close();
            if (count == -1) {
                activity.showMes(R.string.no_fav_btn);
                return;
            }
            // Views may only be changed on the UI thread, so the buttons are passed there.
            activity.runOnUiThread(new UiActionTask(this, buttons, 8));
        } catch (Exception e) {
            ArbGlobal.addError("DB374", e);
        }
    }
}
