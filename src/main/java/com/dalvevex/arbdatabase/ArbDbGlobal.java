package com.dalvevex.arbdatabase;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.LayoutStyler;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The app's global state as the com.dalvevex.arbdatabase classes name it: the open connections,
 * texts, messages and styling, taken from AppContext. isConOffline1 is set while the company
 * database is used offline, which keeps user changes from being stamped for sync.
 */
public class ArbDbGlobal extends ArbGlobal {
    public static boolean isConOffline1 = false;

    public static ArbDbSQL con() {
        return AppContext.getDatabase();
    }

    public static ArbDbSQL conSync() {
        return AppContext.getServerDb();
    }

    public static ArbSQLClass.TypeSQL getTypeCon() {
        return AppContext.connectionInfo.type;
    }

    public static boolean isCheckConnect(ArbDbStyleActivity activity) {
        return AppContext.isConnected(activity);
    }

    public static String getLang(int resId) {
        return AppContext.translate(resId);
    }

    public static void showMes(int resId) {
        AppContext.showMessage(resId);
    }

    public static String getDateTimeNow() {
        return AppContext.getDateTimeNow();
    }

    /** Lays the view out right to left when the interface is Arabic. */
    public static void setLayoutLang(Dialog dialog, int layoutId) {
        dialog.findViewById(layoutId).setLayoutDirection(AppOptions.rightToLeft ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
    }

    public static void setColorLayout(LayoutStyler activity, Dialog dialog, int layoutId, boolean isSize) {
        AppContext.applyLayoutStyle(activity, dialog, layoutId, isSize);
    }
}
