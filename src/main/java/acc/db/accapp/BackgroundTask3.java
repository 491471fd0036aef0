/*
 * Runs one of many background jobs on its own thread, chosen by the integer given at construction
 * and dispatched by the switch in run. Each job casts the untyped context and payload to the
 * screen and helper it expects and does its database, file or network work off the UI thread. It
 * then posts the result back through runOnUiThread with a small runnable tagged by a code. Most
 * jobs close a progress dialog or wait view in a finally block so it goes away on success and on
 * error. Errors are logged with ArbGlobal.addError rather than rethrown.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;

import java.io.File;
import java.net.URL;

import pos.ui.ColoredTableList;

public final class BackgroundTask3 extends Thread {

    /**
     * Selects the job in run; values 0 to 22 have their own branch, and any other value falls to
     * the default branch that colors table rows.
     */
    public final int type;
    /**
     * Owning screen or listener for the job; its required class differs by type, and a mismatch
     * throws ClassCastException when the job runs, in several cases before any try block can catch
     * it.
     */
    public final Object context;
    /**
     * Per-job extra argument, most often the ProgressDialog to cancel when the job ends, but also
     * an SQL string, a wait view, a row or a table name, depending on type.
     */
    public final Object payload;


    public BackgroundTask3(Object context, Object payload, int type) {
        this.type = type;
        this.context = context;
        this.payload = payload;
    }

    /**
     * Builds the rename list adapter off the UI thread, then posts a DispatchRunnable with code 22
     * to the rename screen; the progress dialog in payload is cancelled in every outcome.
     */
    private final void loadRenameList() {
        Dialog progress = (ProgressDialog) payload;
        SettingRename rename = (SettingRename) context;
        try {
            rename.adapter = new PickerAdapter(rename);
            rename.runOnUiThread(new DispatchRunnable(this, 22));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1175", ex);
        } finally {
            progress.cancel();
        }
    }

    /**
     * Loads tickets into the TicketSystem screen; on failure it logs and calls checkConnect on the
     * shared database, and it cancels the progress dialog either way.
     */
    private final void loadTickets() {
        Dialog progress = (ProgressDialog) payload;
        try {
            TicketSystem.loadTickets((TicketSystem) context);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc526", ex);
            AppContext.getDatabase().checkConnect();
        } finally {
            progress.cancel();
        }
    }

    /**
     * Downloads an APK named by holder.object2 from the base address in holder.object3 into the
     * public Downloads folder, then hands the file to the main activity on the UI thread with code
     * 14; the progress dialog kept in holder.object1 is dismissed in all cases.
     */
    private final void downloadUpdate() {
        CallbackHolder holder = (CallbackHolder) context;
        try {
            ArbGlobal.addMes("downloadUpdate: 00");
            // Plain concatenation with no separator added, so object3 must end with one; for
            // example a base "B/" and a name "acc" give "B/acc.apk".
            String address = (String) holder.object3 + (String) holder.object2 + ".apk";
            ArbGlobal.addMes(address);
            URL url = new URL(address);
            ArbGlobal.addMes("downloadUpdate: 01");
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The local file takes the same name as the remote APK, inside the Downloads
            // directory.
            File file = new File(downloadDir + "//" + (String) holder.object2 + ".apk");
            ArbGlobal.addMes(file.getPath());
            // An older copy with the same name is removed first, so the copy below writes a fresh
            // file.
            if (file.exists()) {
                file.delete();
            }
            ArbGlobal.addMes("downloadUpdate: 02");
            // Streams the whole response body to the file on this thread; a network or storage
            // error lands in the catch and skips the UI hand-off.
            ArbFile.copyFileSystem(url.openConnection().getInputStream(), file);
            ArbGlobal.addMes("downloadUpdate: Full");
            AppContext.showMessage("downloadUpdate: Full");
            ((AccountMainActivity) payload).runOnUiThread(new ActionRunnable(this, file, 14));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1152", ex);
        } finally {
            ((ProgressDialog) holder.object1).dismiss();
        }
    }

    /**
     * Builds the visited-list adapter while the loading flag is set and posts code 26 to the UI
     * thread; the finally block clears the flag and cancels the progress dialog, so neither stays
     * set after an error.
     */
    private final void loadVisited() {
        Dialog progress = (ProgressDialog) payload;
        VisitedList visited = (VisitedList) context;
        try {
            visited.loading = true;
            visited.adapter = new MultiListAdapter(visited, visited.listView);
            visited.runOnUiThread(new DispatchRunnable(this, 26));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1172", ex);
        } finally {
            visited.loading = false;
            progress.cancel();
        }
    }

    /**
     * Runs on the started thread, not the UI thread, which is why every UI change below is posted
     * through runOnUiThread.
     */
    @Override
    public final void run() {

        switch (type) {

            case 0:


                try {

                    String statusText;
                    // When the license check reports expiry, the demo status replaces the license
                    // message; for example 37 records with appType 5 show the count 37 and the
                    // limit 1000, and any other appType gives a limit of 100.
                    if (LicenseManager.isLicenseExpired()) {
                        // Demo: show the record count and its limit
                        int recordCount = AppContext.getRecordCount();
                        ArbGlobal.addMes("isDemo: True");
                        // The count and the limit are each wrapped in an HTML font tag so they are
                        // shown in their own colors.
                        statusText = AppContext.translate(R.string.demo_records_count)
                                + ": <font color='#312783'>" + Integer.toString(recordCount) + "</font> "
                                + AppContext.translate(R.string.demo_records_of) + " <font color='#1b5d1b'>"
                                + Integer.toString(AppStorage.appType == 5 ? 1000 : 100) + "</font>";
                    } else {
                        statusText = LicenseManager.getLicenseMessage();
                    }

                    CustomerInfoDialog dd = (CustomerInfoDialog) context;

                    // The finished status text goes to the UI thread of the customer info dialog's
                    // owner with code 1.
                    dd.owner.runOnUiThread(new UiActionTask(this, statusText, 1));


                } catch (Exception ex) {

                    ArbGlobal.addError("DB054", ex);

                }

                break;
            case 1:

                // Case 1: payload is the SQL text run by queryAndLoad, and the wait dialog is
                // closed with a null view whether the query succeeds or fails.
                BaseRecordActivity baseActivity1 = (BaseRecordActivity) context;
                String sql = (String) payload;
                try {

                    baseActivity1.queryAndLoad(sql);

                } catch (Exception ex) {

                    ArbGlobal.addError("DB209", ex);

                } finally {
                    baseActivity1.closeDialogWait(null);
                }

                break;
            case 2:

                // Case 2: the UI task with code 3 is posted only when checkConnect reports a
                // working connection; the error log also records the activity's table name, and
                // the wait view is closed in finally.
                BaseRecordActivity baseActivity2 = (BaseRecordActivity) context;
                View waitView = (View) payload;
                try {

                    if (AppContext.getDatabase().checkConnect()) {

                        baseActivity2.runOnUiThread(new UiTask(this, 3));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB457", ex, baseActivity2.tableName);
                } finally {
                    baseActivity2.closeDialogWait(waitView);
                }

                break;
            case 3:

                try {
                    // Waits one second on this thread before posting code 11, so the delay never
                    // blocks the UI thread.
                    ArbGlobal.sleepThread(1000L);
                    ((AccountBaseActivity) context).runOnUiThread(new UiTask(this, 11));

                } catch (Exception ex) {
                    ArbGlobal.addError("DB204", ex);
                }
                break;
            case 4:
                // Case 4 marks the current entry bond as posted; the GUID and index are captured
                // first, so a later selection change on the screen does not change which record is
                // updated.
                EntryBonds baseActivity4 = (EntryBonds) context;
                View waitView2 = (View) payload;
                String billGuid = baseActivity4.currentGuid;
                int selectIndex = baseActivity4.currentIndex;
                try {
                    // Without a connection no update runs and the post error message is shown.
                    if (!AppContext.isConnected(baseActivity4)) {
                        baseActivity4.closeDialogWait(waitView2);
                        AppContext.showMessage(R.string.post_error);
                    }else if (!billGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        // The update runs only when the captured GUID differs from the all-zero
                        // GUID string; it sets IsPosted, stamps the modification time and the
                        // current user, then reselects the same record by index and GUID so the
                        // screen reloads it.
                        ArbDbStatement db = AppContext.getDatabase().compileStatement(" update EntryBonds set "
                                + " IsPosted = ?, "
                                + " ModifiedDate = ?, "
                                + " UserGUID = ? "
                                + " where GUID = ? ");
                        db.bindBool(1, true);
                        db.bindDateTime(2, AppContext.getDateTimeNow());
                        db.bindGuid(3, AppContext.currentUserGuid);
                        db.bindGuid(4, billGuid);
                        db.executeUpdate();
                        baseActivity4.selectRecord(selectIndex, billGuid);
                        baseActivity4.showMes(R.string.msg_entry_posted);
                    }

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc419", ex);
                } finally {
                    baseActivity4.closeDialogWait(waitView2);
                }

                break;
            case 5:
                // Case 5 renders the preview bitmaps with argument 1 off the UI thread, stores
                // them on the dialog, then posts code 10 to its activity.
                BillPreview dialog = (BillPreview) context;
                Dialog progress = (ProgressDialog) payload;
                try {
                    dialog.bitmaps = dialog.callback.getBitmaps(1);
                    dialog.activity.runOnUiThread(new UiUpdateTask3(this, 10));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc358", ex);
                } finally {
                    progress.cancel();
                }
                break;

            case 6:
                // Case 6 passes the chosen row in payload to the dialog; its progress dialog is
                // cancelled only when server mode is allowed.
                GroupSelectDialog dialog2 = (GroupSelectDialog) context;
                try {
                    Thread.sleep(1);
                    dialog2.dispatchSelection((AccountRow) payload);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc254", ex);
                } finally {
                    if (AppOptions.isServerModeAllowed()) {
                        dialog2.progress.cancel();
                    }
                }

                break;
            case 7:

                // Case 7: context is the click listener, and the materials screen is reached
                // through it; code 20 is posted only when createSaveParams returns a provider, so
                // a null result just closes the progress dialog.
                ListMaterials listActivity2 = ((MaterialsClickListener) context).materials;
                Dialog progressDialog = (ProgressDialog) payload;
                MaterialListBitmapProvider provider = null;
                try {
                    provider = listActivity2.createSaveParams();
                    if (provider != null) {
                        listActivity2.runOnUiThread(new UiActionTask(this, provider, 20));
                    }
                } catch (Exception ex) {

                    ArbGlobal.addError("Acc454", ex);

                } finally {
                    progressDialog.cancel();
                }
                break;
            case 8:
                // Case 8 starts the demo database on the main activity and then cancels the
                // progress dialog, even on error.
                Dialog dialog4 = (ProgressDialog) payload;
                try {
                    ((AccountMainActivity) context).startDemoDB2();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc528", ex);
                } finally {
                    dialog4.cancel();
                }
                break;
            case 9:
                // Case 9 flips the favourites-on-main option. Turning it on needs a working
                // connection and a true result from loadFavoriteButtons(true); if the load returns
                // false, false is saved, and with no connection nothing is saved or posted.
                // Turning it off saves false and posts code 18 without touching the database.
                AccountMainActivity dialog5 = (AccountMainActivity) ((ClickActionListener) context).target;
                Dialog progressButton = (ProgressDialog) payload;
                try {
                    boolean checked = !AppOptions.isFavMain;
                    boolean state = false;
                    if (!AppOptions.isFavMain) {
                        if (AppContext.getDatabase().checkConnect()) {
                            if (dialog5.loadFavoriteButtons(true)) {
                                state = checked;
                            }
                            AppOptions.isFavMain = state;
                            AppOptions.setBoolOption("isFavMain", state);
                            dialog5.runOnUiThread(new UiUpdateTask3(this, 18));
                        }
                    } else {
                        // In this branch isFavMain was true, so state becomes false.
                        state = !AppOptions.isFavMain;
                        AppOptions.isFavMain = state;
                        AppOptions.setBoolOption("isFavMain", state);
                        dialog5.runOnUiThread(new UiUpdateTask3(this, 18));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc997", ex);
                } finally {
                    progressButton.cancel();
                }
                break;
            case 10:

                // Case 10 queues a quick manufacture job: the editor values and the current user
                // are packed into one extra string with ArbText.PutExtra and sent through
                // insertNetworkJob, and code 25 is posted only when the insert reports success.
                ManufactureQuick quickDialog = (ManufactureQuick) context;
                Dialog progressQuick = (ProgressDialog) payload;
                try {

                    String manufactureGUID = quickDialog.manufacturingEdit.getGUID();
                    double qntity = quickDialog.quantityEdit.getDouble();
                    String stageNumber = quickDialog.nameEdit.getStr();
                    String batchNumber = quickDialog.dateEdit.getStr();
                    String notes = quickDialog.noteEdit.getStr();
                    // An all-zero manufacture GUID shows the save error and leaves the switch; the
                    // finally block still runs and closes the progress dialog.
                    if (manufactureGUID.equals("00000000-0000-0000-0000-000000000000")) {

                        quickDialog.showMes(R.string.save_error_message);
                        break;
                    }
                    String predata = "";
                    predata += ArbText.PutExtra("manufactureGUID", manufactureGUID);
                    predata += ArbText.PutExtra("count", qntity);
                    predata += ArbText.PutExtra("stageNumber", stageNumber);
                    predata += ArbText.PutExtra("batchNumber", batchNumber);
                    predata += ArbText.PutExtra("notes", notes);
                    predata += ArbText.PutExtra("editorGUID", AppContext.currentUserGuid);

                    boolean insertB = AppPrintManager.insertNetworkJob("manufacture",
                            "00000000-0000-0000-0000-000000000000",
                            "00000000-0000-0000-0000-000000000000",
                            "00000000-0000-0000-0000-000000000000",
                            predata,
                            false
                    );
                    if (insertB) {
                        quickDialog.runOnUiThread(new UiUpdateTask3(this, 25));
                    }
                } catch (Exception ex2) {

                    ArbGlobal.addError("Acc337", ex2);

                } finally {

                    // Dismissed only while showing, whereas the other cases cancel their dialog
                    // unconditionally.
                    if (progressQuick.isShowing()) {
                        progressQuick.dismiss();
                    }

                }
                break;

            case 11:
                // Case 11 reloads the delivery map's bills and cancels the progress dialog either
                // way.
                MapDelivery dl = (MapDelivery) context;
                Dialog progressDialog2 = (ProgressDialog) payload;
                try {
                    MapDelivery.reloadBills(dl);

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    progressDialog2.cancel();
                }
                break;
            case 12:
                // Case 12 reads the user balances, wraps their rows in a MultiListAdapter on this
                // thread, and posts the adapter and the totals together with code 4.
                MigrateBilling dd2 = (MigrateBilling) context;
                Dialog progressDialog3 = (ProgressDialog) payload;
                try {

                    LineTotals tt = AppStorage.getUserBalances();
                    MultiListAdapter adapter = new MultiListAdapter(dd2, tt.rows);
                    dd2.runOnUiThread(new UiUpdateTask(this, adapter, tt, 4));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    progressDialog3.cancel();
                }
                break;
            case 13:
                // Case 13 needs a connection: without one it shows a message and posts code 0;
                // with one, payload is the table name, and the order adapter is built here before
                // code 1 is posted.
                PosOrder order = (PosOrder) context;
                try {
                    if (!AppContext.isConnected(order)) {

                        order.showMes(R.string.post_msg);
                        order.closeDialogWait(null);

                        order.runOnUiThread(new OrderRunnable(this, 0));
                    } else {

                        String table = (String) payload;

                        order.orderAdapter = new PosItemAdapter(order, table, order.orderList);
                        order.runOnUiThread(new OrderRunnable(this, 1));

                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1221", ex);
                } finally {
                    order.closeDialogWait(null);
                }
                break;
            case 14:
                // Case 14 does the same balance load as case 12 for the admin screen but posts
                // only the adapter, with code 29.
                PosAdmin posadmin = (PosAdmin) context;
                Dialog progressDialog4 = (ProgressDialog) payload;
                try {

                    LineTotals balances = AppStorage.getUserBalances();
                    MultiListAdapter adminAdapter = new MultiListAdapter(posadmin, balances.rows);
                    posadmin.runOnUiThread(new UiActionTask(this, adminAdapter, 29));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    progressDialog4.cancel();
                }
                break;
            case 15:
                // Case 15 posts a POS bill: select, save and reselect run inside one database
                // transaction, so a failure in any step is rolled back as a whole; without a
                // connection only a message is shown.
                String billGuid2 = (String) payload;
                PosTouchBase activity2 = (PosTouchBase) context;
                try {
                    if (!AppContext.isConnected(activity2)) {

                        activity2.showMes(R.string.post_msg);
                    } else {

                        AppContext.getDatabase().transactionBegin();

                        activity2.selectRecord(-1, billGuid2);
                        activity2.saveWithCheck(false, false);
                        activity2.selectRecord(-1, billGuid2);
                        AppContext.getDatabase().transactionSuccess();

                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                    // Rolls back, then shows a dialog with the exception message; String.valueOf
                    // turns a null message into the text "null".
                    AppContext.getDatabase().transactionRollback();
                    activity2.showMesDialog(R.string.post_error,
                            String.valueOf(ex.getMessage()));
                } finally {
                    activity2.closeDialogWait(null);
                }
                break;
            case 16:
                Dialog progressDialog5 = (ProgressDialog) payload;

                // Case 16 looks up the list view and builds the report adapter from the copied
                // rows and the SQL on this thread, then posts code 18.
                ReportPreview reportActivity = (ReportPreview) context;
                try {
                    reportActivity.listView = (ListView) reportActivity.findViewById(R.id.listView_whidth);

                    reportActivity.filter = new ReportAdapter(reportActivity
                            , reportActivity.listView
                            , reportActivity.getDatabase()
                            , reportActivity.rowsCopy
                            , reportActivity.sql);
                    reportActivity.runOnUiThread(new DispatchRunnable(this, 18));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1041", ex);
                } finally {
                    progressDialog5.cancel();
                }
                break;
            case 17:
                // Case 17 reaches the preview through its click listener and posts code 8 only
                // when createTask returns a renderer.
                ReportPreview parts4 = ((PreviewClickListener) context).preview;
                Dialog progressDialog6 = (ProgressDialog) payload;
                try {

                    ReportBitmapRenderer renderer = parts4.createTask();
                    if (renderer != null) {
                        parts4.runOnUiThread(new ActionRunnable(this, renderer, 8));
                    }
                } catch (Exception ex) {

                    ArbGlobal.addError("Acc454", ex);

                } finally {
                    progressDialog6.cancel();
                }
                break;
            case 18:
                SettingsActivity dialog7 = (SettingsActivity) context;
                try {
                    Thread.sleep(1);
                    // The option index and flag are read before onSettingsLoaded and
                    // saveAllSettings run, and those captured values are what the UI task
                    // receives.
                    int optionIndex = AppOptions.optionIndex;
                    boolean optionFlag = AppOptions.optionFlag;
                    dialog7.onSettingsLoaded();
                    SettingsActivity.saveAllSettings();

                    dialog7.runOnUiThread(new UiUpdateTask5(dialog7, optionIndex, optionFlag, 2));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc526", ex);
                } finally {
                    ((ProgressDialog) payload).cancel();
                }
                break;
            case 19:

                // Cases 19 to 22 delegate to the private helpers above, which keep their own
                // cleanup.
                loadRenameList();
                break;
            case 20:

                loadTickets();
                break;
            case 21:

                downloadUpdate();
                break;
            case 22:

                loadVisited();
                break;

            // Any other type: context must be a ColoredTableList and payload its string argument;
            // on failure the database connection is rechecked.
            default:

                try {
                    ((ColoredTableList) context).colorTableRows((String) payload);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc231", ex);
                    AppContext.getDatabase().checkConnect();
                }

        }

    }

}
