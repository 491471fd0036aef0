/*
 * Carries out one UI action on an AccountMainActivity, chosen by the action code set at
 * construction. The actions cover start-up routing to language or login, a back confirmation
 * dialog and a please-wait message. Others reload style or language, change panel and logo
 * visibility, rebind the back button, open NewWhatActivity, pick a screen, schedule backups or
 * check for updates. Codes without their own case fall to the default branch, and several branches
 * catch errors and log them through ArbGlobal.addError.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Random;

public final class MainActionTask implements Runnable {
    public final AccountMainActivity activity;
    public final int action;

    /**
     * Stores action unchanged, so run executes exactly that code.
     */
    public MainActionTask(AccountMainActivity activity, int action, byte marker) {
        this.action = action;
        this.activity = activity;
    }

    // this form always runs the style reload action
    public MainActionTask(AccountMainActivity activity, int action) {
        this.action = 9;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0 -> {
                if (AppOptions.startWithLanguage)
                    this.activity.startLanguage();
                else
                    this.activity.showLogin();
            }
            case 1 -> {
                var activity = this.activity;
                // The dialog cannot be cancelled by back or outside taps; Yes goes to
                // ConfirmDialogDispatcher mode 5 and No to DialogButtonListener mode 3.
                var builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getLang(R.string.back_confirm));
                builder.setCancelable(false);
                builder.setPositiveButton(activity.getLang(R.string.yes),
                        new ConfirmDialogDispatcher(activity, 5));
                builder.setNegativeButton(activity.getLang(R.string.no), new DialogButtonListener(3));
                builder.create().show();
            }
            case 2 -> {
                try {
                    AccountMainActivity activity = this.activity;
                    activity.showMesDialog(activity.getLang(R.string.please_wait));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1007", ex);
                }
            }
            case 3 -> this.activity.reloadStyle();
            // Shows the left chart and removes the right menu from layout.
            case 4 -> {
                AppCompatActivity activity = this.activity;
                activity.findViewById(R.id.left_chart).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.right_menu).setVisibility(View.GONE);
            }
            case 5 -> this.activity.reloadLang();
            case 6 -> {
                AccountMainActivity activity = this.activity;
                ImageView imageViewAlt = activity.findViewById(R.id.btn_back_main);
                imageViewAlt.setOnClickListener(new ClickActionListener(activity, 20));
                imageViewAlt.setOnLongClickListener(new LongClickConfirmListener(activity, 0));
            }
            case 7 -> {
                var activity = this.activity;
                try {
                    activity.startActivity(new Intent(activity, NewWhatActivity.class));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1027", ex);
                }
            }
            case 8 -> {
                TextPair textPairAlt = new TextPair();
                AccountMainActivity activity = this.activity;
                // indexRunActivity 0 selects the display screen and any other value the
                // role-system screen, both opened through clickPart.
                if (AppOptions.indexRunActivity == 0) {
                    textPairAlt.first = AccountMainActivity.getDisplayScreenID(activity);
                } else {
                    textPairAlt.first = AccountMainActivity.getRoleSystemScreenID(activity);
                }

                activity.clickPart(textPairAlt);
            }
            case 10 -> {
                var activity = this.activity;
                try {
                    // Swaps the default logo for the company and admin logos, hides the menu
                    // buttons, then reports internet_error only when showInternetError is set.
                    activity.findViewById(R.id.w_logo).setVisibility(View.GONE);
                    activity.findViewById(R.id.company_logo).setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.btn_logo_admin).setVisibility(View.VISIBLE);

                    activity.hideMenuButtons();

                    if (AppOptions.showInternetError)
                        activity.showMesDialog(R.string.internet_error);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1003", ex);
                }
            }
            case 11 -> {
                var activity = this.activity;
                // A BalanceLoaderThread starts only with auto backup on and appType other than 8,
                // but the monthly backup check is scheduled in every case.
                if (SettingsActivity.isAutoBackup && AppStorage.appType != 8) {
                    new BalanceLoaderThread(activity, 1).start();
                }
                AccountMainActivity.scheduleMonthlyBackupCheck(activity);
            }
            case 12 -> this.activity.checkUpdate(EntryMode.Auto);
            case 9 -> {
                var activity = this.activity;
                try {
                    // Reloads once with styleIndex 0 and again with the saved index; the restore
                    // must sit between the two calls so the second reload uses the original index.
                    var savedStyleMode = SettingsActivity.styleIndex;
                    SettingsActivity.styleIndex = 0;
                    activity.reloadStyle();
                    SettingsActivity.styleIndex = savedStyleMode;
                    activity.reloadStyle();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc250", ex);
                }
            }
            default -> {
                try {
                    // nextInt(71) returns 0 to 70 and only 31 matches, so BackgroundWorker(0)
                    // starts on about one run in 71.
                    if (new Random().nextInt(71) == 31) {
                        new BackgroundWorker(0).start();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc751", ex);
                }
            }
        }
    }
}
