/*
 * Runs one small UI action chosen by mode, casting payload to the type that action needs. Branches
 * refresh adapters, reload screens, open activities or dialogs, build the database login dialog or
 * update printer fields. A payload of the wrong type throws ClassCastException, which is logged
 * only in branches wrapped in try. The default branch posts a new UiTask of kind 28 wrapping this
 * one, so kind 28 unwraps twice to reach the printer data.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;
import java.util.TimerTask;

/** Runnable that performs one of several small UI tasks, selected by mode. */
public final class UiTask implements Runnable {
    /**
     * Selects the switch branch in run; each value expects one specific payload type.
     */
    public final int mode;
    public final Object payload;

    /** Form without a payload, for kinds that do not read it. */
    public UiTask(int mode) {
        this(null, mode);
    }

    public UiTask(Object task, int mode) {
        this.mode = mode;
        payload = task;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                try {
                    AccountItemAdapter adapter = (AccountItemAdapter) payload;

                    // Kinds 0, 19 and 20 refresh three different adapter types the same way; a
                    // payload of the wrong type is logged as Acc345.
                    adapter.notifyDataSetChanged();

                } catch(Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;

            case 1: {
                PosScreen mode = (PosScreen) ((DelayedPostTask) payload).target;

                try {
                    // Work happens only while the screen is dismissed: the next item is shown if
                    // showing is set, then a new DelayedPostTask is scheduled once, 15000 ms
                    // later.
                    if (mode.dismissed) {
                        if (mode.showing) {
                            mode.showNextItem();
                        }

                        // The Handler is created here, on the thread running this task, so it is
                        // bound to that thread's looper.
                        Handler handler = new Handler();

                        Timer timer = new Timer();
                        TimerTask timerTask = new DelayedPostTask(mode, handler, 0);
                        DispatchRunnable.scheduleOnce(timer, timerTask, 15000);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1197", e);
                }
            }
            break;

            // The payload is either a DatabaseTask, whose owner is updated, or the
            // BaseRecordActivity itself; both end in updateUi.
            case 2: {
                // DatabaseTask posts itself; a document screen checking its totals posts itself.
                (payload instanceof DatabaseTask ? ((DatabaseTask) payload).owner : (BaseRecordActivity) payload).updateUi();
            }
            break;

            case 3: {
                // Payload is a BackgroundTask3 whose context is the record screen that shows the
                // picker.
                BaseRecordActivity mode = (BaseRecordActivity) ((BackgroundTask3) payload).context;

                mode.showPicker();
            }
            break;

            case 4:
                 {
                     BaseRecordActivity bg = ((ActionThread) payload).form;

                    // The steps run in this order: post-load work, form reset, then after-delete
                    // handling; an exception stops the rest and is logged as DB009.
                    try {
                        bg.onPostLoad();
                        bg.resetForm();
                        bg.afterDelete();
                    } catch (Exception e) {
                        ArbGlobal.addError("DB009", e);
                    }
                }
                break;

            case 5:
                // Starts a LoadRunnable of kind 0 for the change-tracking screen as a separate
                // thread.
                ChangeTrackingActivity ma = (ChangeTrackingActivity) payload;
                (new LoadRunnable(ma, 0)).start();

                break;

            case 6:
                LoginHelper sq2 = (LoginHelper) payload;

                // Dismisses the login dialog if one exists; the keyboard is hidden even if
                // dismissing throws, since that call sits outside the try.
                try {
                    if (sq2.host != null) {
                        sq2.host.dismiss();
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB083", e);
                }

                AppContext.mainActivity.hideKeyboard();
                break;

            case 7: {
                // Builds and shows the database login dialog and stores it in helper.host, which
                // kind 6 later dismisses.
                LoginHelper helper = ((DbLoginThread) payload).owner;

                try {
                    helper.host = new LocalizedDialog(AppContext.mainActivity, R.layout.sqlite_opendb, 0);
                    String CarpionStr = AppContext.translate(R.string.str428);
                    // In restricted mode the caption gets a second translated part after a slash.
                    if (AppContext.isRestricted) {
                        CarpionStr += " / " + AppContext.translate(R.string.str1134);
                    }
                    helper.host.setCaption(CarpionStr);

                    TextView eUser = (ArbDBEditText) helper.host.findViewById(R.id.userEdit);
                    ArbDBEditText ePassword = (ArbDBEditText) helper.host.findViewById(R.id.passwordEdit);
                    ImageView eyeicon = (ImageView) helper.host.findViewById(R.id.eyeicon);

                    eyeicon.setImageResource(R.drawable.hide_eye);
                    eyeicon.setOnClickListener(new PosOpenListener(5));

                    // The change-password button is shown only while the license is not expired.
                    if (!LicenseManager.isLicenseExpired()) {
                        // Make the Alter Password button visible.
                        View alterPasswordButton = helper.host.findViewById(R.id.changePasswordButton);
                        alterPasswordButton.setVisibility(View.VISIBLE);
                    }

                    // The default user name is Admin, or its localized form when numberV0 is 1;
                    // app type 8 uses General instead, localized the same way. A non-empty stored
                    // login_user overrides the default.
                    String user = "Admin";
                    if (AppOptions.numberV0 == 1)
                        user = "مدير";

                    if (AppStorage.appType == 8) {
                        user = "General";
                        if (AppOptions.numberV0 == 1)
                            user = "عام";
                    }

                    // set default user name
                    if (AppOptions.login_user.equals(""))
                        eUser.setText(user);
                    else
                        eUser.setText(AppOptions.login_user);

                    // Get and initialize the OK button.
                    Button okButton = (Button) helper.host.findViewById(R.id.btOk);
                    // Both buttons get a DatabaseDialogClickListener of kind 0 and differ only in
                    // tag, 1 for OK and 0 for Cancel.
                    okButton.setTag(1);
                    okButton.setOnClickListener(new DatabaseDialogClickListener(helper, 0));

                    // Get and initialize the Cancel button.
                    Button cancelButton = (Button) helper.host.findViewById(R.id.btCancel);
                    cancelButton.setTag(0);
                    cancelButton.setOnClickListener(new DatabaseDialogClickListener(helper, 0));
                    // A long press on Cancel adds a separate SearchActivityListener action of kind
                    // 5.
                    cancelButton.setOnLongClickListener(new SearchActivityListener(helper, 5));

                    // Get the header label
                    TextView copyRightLabel = (TextView) helper.host.findViewById(R.id.header2Label);

                    // Multi-company support is offered only for app types 1, 4 or 5, with an
                    // unexpired license, outside restricted mode, on a SQLite2 or MySQL database;
                    // any failure while checking leaves it off.
                    boolean isAvailableMultiCompanies = false;
                    try {
                        int appType = AppStorage.appType;
                        if (appType == 1 || appType == 5 || appType == 4) {
                            if (!LicenseManager.isLicenseExpired()) {
                                if (!AppContext.isRestricted) {
                                    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2
                                            || AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL) {

                                        isAvailableMultiCompanies = true;
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB511", e);
                        isAvailableMultiCompanies = false;
                    }

                    if (isAvailableMultiCompanies) {
                        // Make the Multi-Companies button visible.
                        View multiCompaniesButton = helper.host.findViewById(R.id.multiCompaniesButton);
                        multiCompaniesButton.setVisibility(View.VISIBLE);

                        TextView multiCompaniesLabel = (TextView) helper.host.findViewById(R.id.multiCompaniesLabel);
                        // The click listener goes on the label, not on the button made visible
                        // above.
                        multiCompaniesLabel.setOnClickListener(new DatabaseDialogClickListener(helper, 1));
                    }

                    // Set on dismiss event
                    helper.host.setOnDismissListener(new DismissDispatcher(helper, 1));

                    // showUserMenu runs before the dialog appears; touches outside are then
                    // blocked so tapping outside does not close it.
                    helper.showUserMenu();

                    // Do not close the dialog if clicks occurred outside of it!
                    helper.host.setCanceledOnTouchOutside(false);

                    // Show user database opening dialog.
                    helper.host.show();

                } catch (Exception e) {
                    ArbGlobal.addError("DB331", e);
                }
            }
            break;

            case 8:
                BackgroundTask2 dadThread = (BackgroundTask2) payload;

                // Re-enables the view held in argument and cancels the progress dialog; any
                // exception here, such as a wrong type, is swallowed.
                try {
                    ((View) dadThread.argument).setEnabled(true);
                    ((ProgressDialog) dadThread.dialog).cancel();

                } catch(Exception ignored) {
                }
                break;

            case 9:
                ArbDBEditText serverEdit = (ArbDBEditText)payload;

                serverEdit.setText("");
                AppContext.showMessage(R.string.str2034);
                break;

            case 10:
                try {
                    SyncWorker task = (SyncWorker)payload;
                    // The SyncWorker carries the activity in first, the activity class in second
                    // and the report options in third.
                    AccountBaseActivity accountBaseActivity21 = (AccountBaseActivity)task.first;

                    // task.second must be a Class and task.third a ReportOptions[]. Both casts
                    // are inside the try.
                    accountBaseActivity21.showActivity((Class<?>)task.second, (ReportOptions[])task.third);

                } catch (Exception e) {
                    ArbGlobal.addError("DB351", e);
                }
                break;

            case 11: {
                BackgroundTask3 thread = (BackgroundTask3) payload;
                AccountBaseActivity cz = (AccountBaseActivity)thread.context;

                // The BackgroundTask3 payload string is passed on with false as the first
                // argument.
                cz.showDatabaseManagement(false, (String) thread.payload);
            }
            break;

            case 12: {
                PermissionActivity activity = (PermissionActivity) payload;

                try {
                    // Opens ArbDbProcessorActivity from the permission screen; a failure to start
                    // it is swallowed.
                    Intent intent = new Intent(activity, ArbDbProcessorActivity.class);

                    activity.startActivity(intent);

                } catch (Exception e1) {
                }
            }
            break;

            case 13:
                // Set the guidPending flag
                DbLookupEditText lup = (DbLookupEditText)payload;

                // Only raises guidPending; a flag already true is left as is.
                if (!lup.guidPending) {
                    lup.guidPending = true;
                }

                break;

            case 14:
                try {
                    GuidLookupThread thr1 = (GuidLookupThread)payload;
                    DbLookupEditText lup1 = (DbLookupEditText)thr1.target;

                    // Opens the lookup activity directly with the thread's two keys and the
                    // activity class held in extra.
                    lup1.openActivityDirect(thr1.firstKey, thr1.secondKey, (Class<?>) thr1.extra);

                } catch (Exception e1) {
                    ArbGlobal.addError("DB358", e1);
                }
                break;

            case 15:
                try {
                    // The SearchDialog is in first; openCard takes the string from third and the
                    // class from second.
                    SyncWorker gtNamedText = (SyncWorker)payload;
                    ((SearchDialog)gtNamedText.first).openCard((String)gtNamedText.third, (Class<?>)gtNamedText.second);

                } catch (Exception e1) {
                    ArbGlobal.addError("DB358", e1);
                }

                break;

            case 16:
                DataSpinner dataSpinner = (DataSpinner)payload;

                // Re-enables the spinner's events with argument 2.
                dataSpinner.enableEvents(2);

                break;

            case 17: {
                SyncWorker task = (SyncWorker)payload;
                OfflineSync sync = (OfflineSync)task.first;
                ScreenBaseActivity activity = (ScreenBaseActivity)task.second;

                try {
                    // changeVersion becomes true only when auto backup is on, a local database
                    // exists and rows are pending sync; the restart listener receives it.
                    boolean changeVersion = false;

                    if (SettingsActivity.isAutoBackup) {
                        if (AppContext.localDb != null) {
                            if (OfflineSync.countPendingRows().hasAnyCount()) {
                                changeVersion = true;
                                try {
                                    // A null file means the backup copy failed and a message is
                                    // shown; otherwise the file is shared. Backup errors are
                                    // reported but do not stop the restart dialog.
                                    java.io.File fd = DatabaseBackup.createBackupFile(activity, AppContext.localDb, true, true);
                                    if (fd == null) AppContext.showMessage(R.string.error_copy);
                                    else AppStorage.shareBackupFile(activity, fd);

                                } catch (Exception e2) {

                                    ArbGlobal.addError("DB400", e2);
                                    AppContext.showMessage(e2.getMessage());
                                }
                            }
                        }
                    }

                    AppContext.showMessage(R.string.str1638);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(AppContext.translate(R.string.str1638));
                    builder.setCancelable(false);
                    // The non-cancelable dialog offers a restart button handled by
                    // RestartClickListener and a neutral button handled by DialogClickListener4 of
                    // kind 20.
                    builder.setPositiveButton(AppContext.translate(R.string.str243), new RestartClickListener(sync, changeVersion));
                    builder.setNeutralButton(AppContext.translate(R.string.str80), new DialogClickListener4(20));
                    AlertDialog alert11 = builder.create();
                    alert11.show();

                    if (AppContext.localDb != null) {
                        // The version code is written twice, as an app option and as an offline
                        // value, after the dialog is shown and only when a local database exists.
                        AppOptions.insertOption(AppContext.localDb, "VersionCode", Integer.toString(2400001), "00000000-0000-0000-0000-000000000000");

                        OfflineSync.writeOfflineValue(AppContext.localDb, "VersionCode", Integer.toString(2400001));
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB400", e);
                }
            }
            break;

            case 18: {
                try {
                    SyncWorker task = (SyncWorker)payload;
                    // The activity to quit is in task.third, not task.first.
                    ((BaseRecordActivity)task.third).quit();

                } catch (Exception e) {
                    ArbGlobal.addError("DB197", e);
                }

            }
            break;

            case 19: {
                try {
                    AssemblyMaterialsAdapter adapter = (AssemblyMaterialsAdapter) payload;

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
            }
            break;

            case 20: {
                try {
                    BillItemsAdapter adapter = (BillItemsAdapter) payload;

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
            }
            break;

            // Payload is a LoadRunnable whose target is an ActionDialogListener, whose activity
            // reloads; with no try, a wrong payload type propagates out of run.
            case 21:
                ((ActionDialogListener) ((LoadRunnable) payload).target).activity.reloadData();

                break;

            case 22: {
                // Kinds 22 and 23 both take a UiActionTask and reload either a bill edit screen or
                // a Bonds screen, chosen by kind rather than by the target's type.
                UiActionTask task = (UiActionTask)payload;

                ((BillEditActivity) task.target).reloadData();
            }
            break;

            case 23: {
                UiActionTask task = (UiActionTask)payload;

                ((Bonds) task.target).reloadData();
            }
            break;

            case 24:
                try {
                    CardAccounts ba4 = (CardAccounts)payload;

                    // Attaches the already-built loader as the list's adapter.
                    ba4.itemsList.setAdapter(ba4.itemsLoader);

                } catch(Exception e1) {
                    ArbGlobal.addError("Acc345", e1);
                }

                break;

            case 25: {
                CardBranchs cb = (CardBranchs)payload;

                // The four images are shown in a fixed order, screen then photos 00-02, each from its
                // stored value.
                cb.loadScreenImage(cb.screenGuid);
                cb.loadPhoto00Image(cb.photo00Guid);
                cb.loadPhoto01Image(cb.photo01Guid);
                cb.loadPhoto02Image(cb.photo02Guid);
            }
            break;

            case 26:
                try {
                    CardMaterials ba4 = (CardMaterials)payload;

                    ba4.listView2.setAdapter(ba4.cardLoader);

                } catch(Exception e1) {
                    ArbGlobal.addError("Acc345", e1);
                }

                break;

            case 27: {
                // Resets the printer card: clears and re-enables the address field and hides the
                // progress bar.
                LoadRunnable thr = (LoadRunnable)payload;

                ((CardPrinters) thr.target).serverEdit.setText("");
                ((CardPrinters) thr.target).serverEdit.setEnabled(true);
                ((CardPrinters) thr.target).progressBar.setVisibility(View.GONE);
            }
            break;

            case 28: {
                // Kind 28 is posted by the default branch with the outer UiTask as payload, so two
                // unwrappings reach the BackgroundTask2 holding the printer card and the found
                // printer.
                BackgroundTask2 thr = (BackgroundTask2)((UiTask)payload).payload;

                ((CardPrinters) thr.target).serverEdit.setText(((app.printer2.LegacyEpsonPrinter) thr.argument).address);

                CardPrinters printers = (CardPrinters) thr.target;
                int connectionType = ((app.printer2.LegacyEpsonPrinter) thr.argument).connectionType;

                if (connectionType == 1) {
                    printers.contactSpinner.setSelection(0);

                    ArbGlobal.addMes("TypeConnection: Bluetooth");

                } else if (connectionType == 2) {
                    printers.contactSpinner.setSelection(1);

                    ArbGlobal.addMes("TypeConnection: Network");

                    // Update address
                    ((CardPrinters) thr.target).serverEdit.setText(((app.printer2.LegacyEpsonPrinter) thr.argument).address.replace("TCP:", ""));

                } else if (connectionType == 3) {
                    printers.contactSpinner.setSelection(2);

                    ArbGlobal.addMes("TypeConnection: USB");

                } else {
                    // none
                    printers.contactSpinner.setSelection(1);

                    ArbGlobal.addMes("TypeConnection: None");
                }
            }
            break;

            default:
                try {
                    // Any other kind treats payload as a BackgroundTask2 and posts kind 28,
                    // wrapping this task, onto the printer card's UI thread.
                    CardPrinters cp = (CardPrinters)((BackgroundTask2)payload).target;

                    cp.runOnUiThread(new UiTask(this, 28));

                } catch(Exception e) {
                    ArbGlobal.addError("Acc452", e);
                }

                break;
        }
    }
}
