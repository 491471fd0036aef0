package acc.db.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the app's screens: the extras a screen is opened with, price formatting, the colours,
 * sizes and language of its layout, the user's permissions for the screen, and the hooks that
 * subclasses fill (startSetting, onSettingsLoaded, setEndHistory, getTitleHelp, quit).
 */
public abstract class ScreenBaseActivity extends LayoutStyler {

    /** System name of the screen in the user's permissions (UserPower.Name). */
    public String systemName = "";
    public boolean isAdd = true;
    public boolean isModified = true;
    public boolean isDelete = true;
    public boolean isPrint = true;
    public boolean isView = true;
    /** The language reads right to left: texts align to the right. */
    public boolean isUseRightAutoLang = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isUseRightAutoLang = AppContext.isArabicLayout();
        // the display setting "orientation" (SettingScreen)
        if (AppOptions.isAlwaysScreenHorizontally) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (AppOptions.isAlwaysScreenVertically) {
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    // -------------------------------------------------------------- hooks
    public void startSetting() {
    }

    public void onSettingsLoaded() {
    }

    public void setEndHistory() {
    }

    public void startBackgroundTask() {
    }

    public String getTitleHelp() {
        return getTitle() == null ? "" : getTitle().toString();
    }

    /** Closes the screen; true when it was closed. */
    public boolean quit() {
        finish();
        return true;
    }

    /** Closes the screen through Activity.finish (subclasses route their finish() here). */
    public void quitFinish() {
        super.finish();
    }

    /** The user's favourites were deleted: a screen that shows them refreshes (the home does). */
    public void removeAfterFav() {
    }

    /** Asks whether to close the window; yes closes the screen. */
    public void showMessageCloseWindow() {
        new AlertDialog.Builder(this).setMessage(getLang(R.string.mes_close_window))
                .setPositiveButton(getLang(R.string.arb_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        quit();
                    }
                }).setNegativeButton(getLang(R.string.arb_no), null).show();
    }

    /** Close buttons of screens without change tracking: true closes the screen. */
    public void setExitConfirm(boolean value) {
        if (value) {
            quit();
        }
    }

    public void closeDialogWait(View view) {
    }

    public void showProcessorMes() {
    }

    /** startSetting failed: the error is shown and the screen closes. */
    public void errorSettingClose() {
        showMes(R.string.arb_mes_error_setting);
        finish();
    }

    public void clickHelpForm() {
        Intent intent = new Intent(this, HelpActivity.class);
        intent.putExtra("title", getTitleHelp());
        startActivity(intent);
    }

    // -------------------------------------------------------------- extras (AccountBaseActivity.showActivity)
    public boolean getExtrasBool(String name) {
        Intent intent = getIntent();
        return intent != null && intent.getBooleanExtra(name, false);
    }

    public String getExtrasStr(String name) {
        Intent intent = getIntent();
        String value = intent == null ? null : intent.getStringExtra(name);
        return value == null ? "" : value;
    }

    public String getExtrasGUID(String name) {
        Intent intent = getIntent();
        String value = intent == null ? null : intent.getStringExtra(name);
        return value == null || value.equals("") ? ArbSQLGlobal.nullGUID : value;
    }

    public int getExtrasInt(String name) {
        Intent intent = getIntent();
        return intent == null ? 0 : intent.getIntExtra(name, 0);
    }

    // -------------------------------------------------------------- prices
    /** Decimals of the screen's currency; -1 until a screen sets it (then the app's setting). */
    public int DecimalsPrice = -1;

    public int getPriceDecimals() {
        return DecimalsPrice < 0 ? AppOptions.decimalPlaces : DecimalsPrice;
    }

    public String priceFormat(double value) {
        return priceFormat(value, false);
    }

    /** isClear false shows 0 as an empty text, true always shows the number. */
    public String priceFormat(double value, boolean isClear) {
        return AppStorage.formatNumber(value, isClear, getPriceDecimals(), AppOptions.useGrouping);
    }

    /** The value with the price decimals; separator groups the thousands. 0 shows as 0. */
    public String priceNoneFormat(double value, boolean separator) {
        return AppStorage.formatNumber(value, true, getPriceDecimals(), separator);
    }

    public String priceFormat(String value) {
        return priceFormat(ArbConvert.StrToDouble(value), false);
    }

    public String priceFormat(String value, boolean isClear) {
        return priceFormat(ArbConvert.StrToDouble(value), isClear);
    }

    /** The value rounded to the price decimals. */
    public double fixPrice(double value) {
        return ArbConvert.round(value, Math.pow(10, -getPriceDecimals()));
    }

    // -------------------------------------------------------------- layout
    public View getContentRoot() {
        ViewGroup content = findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    /** Colours, sizes and translates the screen's layout; called after setContentView. */
    public void setLayoutColorAndLang() {
        setLayoutMainColor();
        setLayoutMainLang();
    }

    /** Colours and sizes the screen's layout. */
    public void setLayoutMainColor() {
        try {
            View root = getContentRoot();
            if (root instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) root;
                applyColorToLayout(layout, AccountMainActivity.getThemeColors());
                applySizeToLayout(layout, AppOptions.screenSize);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB290", e);
        }
    }

    /** Translates the texts of the screen's layout. */
    public void setLayoutMainLang() {
        try {
            View root = getContentRoot();
            if (root instanceof LinearLayout) {
                setElement((LinearLayout) root);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB288", e);
        }
    }

    public boolean isScreenLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Aligns a text view to the right in a right-to-left language; true when it did.
     */
    public boolean gravityTextView(int id) {
        View v = findViewById(id);
        if (v instanceof TextView && AppContext.isArabicLayout()) {
            ((TextView) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            return true;
        }
        return false;
    }

    public boolean gravityLayoutView(int id) {
        View v = findViewById(id);
        if (v instanceof LinearLayout && AppContext.isArabicLayout()) {
            ((LinearLayout) v).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            return true;
        }
        return false;
    }

    public boolean isEmptyGuid(String guid) {
        return guid == null || guid.equals("") || guid.equals(ArbSQLGlobal.nullGUID);
    }

    /**
     * Shows a message from any thread: the text of resId, on the view's context when given, as a
     * dialog when isDialog.
     */
    public void showMessageOnUi(View view, int resId, boolean isDialog) {
        if (isDialog) {
            showMesDialog(resId);
        } else {
            showMes(resId);
        }
    }

    public void showMessageById(int resId) {
        AppContext.showMessage(resId);
    }

    // -------------------------------------------------------------- permissions of the screen
    /** Names the screen for the user's permissions and loads them. */
    public void setSystemName(String name, boolean isPattern, boolean isDefault) {
        systemName = name;
        loadPermissions(name, isPattern, isDefault);
    }

    /**
     * The logged-in user's rights on the screen (a permission key such as card_accounts, or a
     * pattern GUID): AppStorage's UserPower entries, where 2 allows. An admin has every right.
     */
    public void loadPermissions(String name, boolean isPattern, boolean isDefault) {
        systemName = name;
        isView = AppStorage.getWindowIdentifier("ViewID", name) == 2;
        isAdd = AppStorage.getWindowIdentifier("AddID", name) == 2;
        isModified = AppStorage.getWindowIdentifier("ModifiedID", name) == 2;
        isDelete = AppStorage.getWindowIdentifier("DeleteID", name) == 2;
        isPrint = AppStorage.getWindowIdentifier("BrowseID", name) == 2;
    }
}
