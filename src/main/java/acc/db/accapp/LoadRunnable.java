/*
 * Runs one of many background jobs on its own thread, selected by the integer taskType given at
 * construction. The target object is cast to a different class in each case, so callers must pair
 * each type code with a matching object or run() throws ClassCastException. Jobs do blocking work
 * here, such as database queries, an address scan, socket reads or timed sleeps, and several hand
 * results back by posting a Runnable through runOnUiThread. Most cases log exceptions with
 * ArbGlobal.addError and close a wait dialog or reset a busy flag in a finally block. Type codes
 * outside 0 to 19 fall to a printer connection job.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbEditText;
import arb.mhm.arbstandard.ArbGlobal;

import app.printer.PrinterConnection;
import app.printer2.LegacyEpsonPrinter;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class LoadRunnable extends Thread
{
    /**
     * Chooses the job in run(). Values 0 to 19 have their own cases, and any other value runs the
     * LegacyEpsonPrinter job in the default branch.
     */
    public final int taskType;
    /**
     * Context object for the job; its expected class depends on taskType, for example
     * AccountBaseActivity for 1, Bills for 2 and PrinterConnection for 19.
     */
    public final Object target;

    public LoadRunnable(Object target, int type)
    {
        this.taskType = type;
        this.target = target;
    }

    @Override
    public void run()
    {
        switch (this.taskType) {
            // Clears the exit confirmation flag on the ChangeTrackingActivity after a 500 ms wait,
            // with no exception handling.
            case 0:
                ArbGlobal.sleepThread(500L);
                ((ChangeTrackingActivity) this.target).setExitConfirm(false);
                return;

            case 1: {
                AccountBaseActivity target = (AccountBaseActivity) this.target;
                try {
                    // openCompanyDatabase runs on this thread, and after a one second pause its
                    // result chooses the path. Open reloads language data and then shows the
                    // program; every other state opens database management first.
                    DbOpenState openState = target.openCompanyDatabase();
                    ArbGlobal.sleepThread(1000L);
                    if (openState == DbOpenState.Open) {
                        target.reloadLanguageDB();
                        target.showProgram();
                    }
                    else {
                        target.showDatabaseManagement(AppOptions.isLogAutomaticallyDB, "");
                        if (openState == DbOpenState.Recovery) {
                            // A Recovery state also calls readVersionFromOptions on a new
                            // DatabaseUpgrader whose version is set to 0 beforehand.
                            DatabaseUpgrader upgrader = new DatabaseUpgrader();
                            upgrader.version = 0;
                            upgrader.readVersionFromOptions(target);
                        }
                        else if (openState == DbOpenState.Error) {
                            if (!AppContext.lastError.equals(""))
                                target.showMesDialog(AppContext.lastError);
                        }
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("DB204", ex);
                    target.showDatabaseManagement(ex);
                }
                finally {
                    // hideProgressSplash sits in finally, so the splash is hidden after success,
                    // any non-open state or an exception.
                    target.hideProgressSplash();
                }
                return;
            }
            case 2: {
                Bills target = (Bills) this.target;
                String mes;
                double debitBalance = 0;
                double creditBalance = 0;
                try {
                    if (!AppContext.isConnected(target))
                        AppContext.showMessage(R.string.err_bills_connection);
                    else {
                        // Compares the account balance at the bill date with the bill's final
                        // total. For example, actual 200 and expected 250 give a difference of 50
                        // and a percentage of 100 * 50 / 200 = 25%.
                        debitBalance = target.accountsEdit.getBalance(target.calendarEdit.getDate());
                        creditBalance = target.totalFinalEdit.getDouble();
                        mes = target.getLang(R.string.lang_actual_balance) + ": " + target.priceFormat(debitBalance);
                        mes += "\n";
                        mes += "\n";
                        mes += target.getLang(R.string.lang_expected_balance_application) + ": " + target.priceFormat(creditBalance);
                        mes += "\n";
                        mes += "\n";
                        mes += target.getLang(R.string.lang_difference_amount) + ": " + target.priceFormat(creditBalance - debitBalance);

                        // The percentage line is left out when the actual balance is 0, because
                        // that value is the divisor.
                        if (debitBalance != 0) {
                            mes += "\n";
                            mes += "\n";
                            mes += target.getLang(R.string.lang_difference_percentage) + ": " + target.priceFormat(100 * (creditBalance - debitBalance) / debitBalance) + "%";
                        }

                        target.showMesDialog(mes);
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc259", ex);
                }
                finally {
                    target.closeDialogWait(null);
                }
                return;
            }
            case 3: {
                BillEditActivity innerActivity = ((ActionDialogListener) this.target).activity;
                try {
                    if (!AppContext.isConnected(innerActivity)) {
                        innerActivity.showMes(R.string.err_bills_connection);
                    } else {
                        // Clears the export mark on every Pos row whose ExportGUID is the current
                        // record's GUID. It then deletes the current row, runs SqlStartupRunner
                        // and posts UiTask 21, in that order. The wait dialog closes in finally.
                        String query = "update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '" + innerActivity.currentGuid + "'";
                        AppContext.getDatabase().execSQL(query);
                        innerActivity.deleteCurrentRow();
                        new SqlStartupRunner().runStartup();
                        innerActivity.runOnUiThread(new UiTask(this, 21));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc419", ex);
                } finally {
                    innerActivity.closeDialogWait(null);
                }
                return;
            }
            case 4: {
                // Resets the CardCurrency active flag after a two second delay.
                ArbGlobal.sleepThread(2000L);
                ((CardCurrency) this.target).active = false;
                return;
            }
            case 5: {
                try {
                    CardPrinters host = ((CardPrinters) this.target);
                    IpScanner scanner = new IpScanner();
                    // Searches for a host listening on port 9100. The scanner is stored on
                    // host.pendingDiscovery before the blocking findServerAddress call, so it is
                    // reachable through the CardPrinters object while the search runs.
                    scanner.port = 9100;
                    scanner.cancelled = false;
                    host.pendingDiscovery = scanner;
                    scanner.listener = new ActionDispatcher(this, 13);
                    String ip = scanner.findServerAddress();
                    // The result is reported through the main activity rather than CardPrinters.
                    // It posts either the not-found message with UiTask 27, or UiActionTask 18
                    // carrying the address.
                    if (ip.equals("")) {
                        AppContext.showMessage(R.string.lang_printer_not_found);
                        AppContext.mainActivity.runOnUiThread(new UiTask(this, 27));
                    }
                    else {
                        ArbGlobal.addMes("ip: " + ip);
                        AppContext.mainActivity.runOnUiThread(new UiActionTask(this, ip, 18));
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc315", ex);
                }
                return;
            }
            case 6: {
                try {
                    ArbGlobal.sleepThread(1000L);
                    // After a one second pause, reads the Mac column of the current user's Users
                    // row. Only a non-empty value is stored as savedFingerprint and followed by
                    // UiUpdateTask3 3 on the UI thread.
                    String mac = AppContext.getDatabase().getValueStr("Users", "Mac", "GUID = '" + AppContext.currentUserGuid + "'", "");
                    if (!mac.equals("")) {
                        ChangeFingerprint host = (ChangeFingerprint) this.target;

                        host.savedFingerprint = mac;
                        host.runOnUiThread(new UiUpdateTask3(this, 3));
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc1183", ex);
                }
                return;
            }
            case 7: {
                // Posts UiUpdateTask3 23 to ManualInventory after a 300 ms delay.
                ArbGlobal.sleepThread(300L);
                ((ManualInventory) this.target).runOnUiThread(new UiUpdateTask3(this, 23));
                return;
            }
            case 8: {
                PosOrder host = (PosOrder) this.target;
                try {
                    if (!AppContext.isConnected(host)) {
                        host.showMes(R.string.err_bills_connection);
                        host.closeDialogWait(null);
                    } else {
                        // Raises the Printer counter of PosItems rows by one. When the selected
                        // GUID equals the zero GUID constant, every row listed by getItemGuidsList
                        // is updated, pageIndex is reset to 0 and UiUpdateTask2 is posted.
                        // Otherwise only the selected row is updated and searchParts is called
                        // with the adapter's parentGuid.
                        String guid = host.orderAdapter.getSelectedGuid();
                        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                            String query = " update PosItems set ";
                            query = query + " Printer = Printer + 1 ";
                            query = query + " where GUID in (" + host.orderAdapter.getItemGuidsList() + ")";
                            AppContext.getDatabase().execSQL(query);

                            host.pageIndex = 0;
                            host.runOnUiThread(new UiUpdateTask2(true, 5, host));
                        } else {
                            String query = " update PosItems set ";
                            query = query + " Printer = Printer + 1 ";
                            query = query + " where GUID = '" + guid + "'";
                            AppContext.getDatabase().execSQL(query);
                            host.searchParts(host.orderAdapter.parentGuid);
                        }
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc1222", ex);
                }
                finally {
                    host.closeDialogWait(null);
                }
                return;
            }
            case 9: {
                DialogClickListener3 task = (DialogClickListener3) this.target;
                PosBillActivity target = (PosBillActivity) task.owner;
                try {
                    if (!AppContext.isConnected(target)) {
                        target.showMes(R.string.err_bills_connection);
                        target.runOnUiThread(new DispatchRunnable(target, 2));
                    }
                    else {
                        // Checks the typed password for the current user. The text is trimmed,
                        // encrypted with AppContext.encrypt, trimmed again and has single quotes
                        // doubled for the SQL literal; a Users row must then match both GUID and
                        // Password. No match, or no connection, shows a message and posts
                        // DispatchRunnable 2, while a match does nothing further here.
                        String mes = ((ArbEditText) task.extra).getStr().trim();
                        String query = " GUID = '" + AppContext.currentUserGuid + "'";
                        query = query + " and ";
                        query = query + " Password = '" + AppContext.encrypt(mes).trim().replace("'", "''") + "' ";
                        if (AppContext.getDatabase().getCount("Users", query) == 0) {
                            target.showMes(R.string.err_password_incorrect);
                            target.runOnUiThread(new DispatchRunnable(target, 2));
                        }
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc914", ex);
                }
                return;
            }
            case 10: {
                ActionTask actionTask = (ActionTask) this.target;
                PosBillActivity host = actionTask.owner;
                try {
                    // Loads sizes off the UI thread. The finally block dismisses the wait dialog
                    // and clears isSizeLoading even when loading throws.
                    host.loadSizes(actionTask.title, actionTask.request);
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                finally {
                    host.dismissDialogWait(null, true);
                    host.isSizeLoading = false;
                }
                return;
            }
            case 11: {
                ActionTask actionTask = (ActionTask) this.target;
                PosBillActivity host = actionTask.owner;
                try {
                    // Same pattern as the size load, for colors, clearing isColorLoading.
                    host.loadColors(actionTask.title, actionTask.request);
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                finally {
                    host.dismissDialogWait(null, true);
                    host.isColorLoading = false;
                }
                return;
            }
            case 12: {
                ActionTask actionTask = (ActionTask) this.target;
                PosBillActivity host = actionTask.owner;
                try {
                    // Same pattern for expiry dates through the static loadExpiryDates, clearing
                    // isExpiryLoading.
                    PosBillActivity.loadExpiryDates(host, actionTask.title, actionTask.request);
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                finally {
                    host.dismissDialogWait(null, true);
                    host.isExpiryLoading = false;
                }
                return;
            }
            case 13: {
                PosMenu host = (PosMenu) this.target;
                boolean isPrint = false;
                boolean isClose = false;

                ArbDbCursor cursor = null;
                try {
                    try {
                        // Reads IsPrint, IsClose and IsEdit from the Hosts row whose GUID is the
                        // current user's GUID. With no such row, both local flags stay false and
                        // isAllowModifyAfterPrinting keeps its previous value.
                        String query = "select IsPrint, IsClose, IsEdit from Hosts where GUID = '" + AppContext.currentUserGuid + "'";
                        cursor = AppContext.getDatabase().rawQuery(query);
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            isPrint = cursor.getBool("IsPrint");
                            isClose = cursor.getBool("IsClose");
                            SettingsActivity.isAllowModifyAfterPrinting = cursor.getBool("IsEdit");
                        }
                    }
                    catch (Throwable ex) {
                        // On failure the inner handler closes the cursor and rethrows, so the
                        // outer catch logs it as Acc669. On success the cursor is closed before
                        // LayoutRefresher is posted with the two flags.
                        if (cursor != null)
                            cursor.close();
                        throw ex;
                    }
                    cursor.close();
                    host.runOnUiThread(new LayoutRefresher(this, isPrint, isClose, 1));
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc669", ex);
                }
                finally {
                    host.closeDialogWait(null);
                }
                return;
            }
            case 14: {
                ArbGlobal.sleepThread(300L);
                ((PosSearch) this.target).runOnUiThread(new DispatchRunnable(this, 10));
                return;
            }
            case 15: {
                // The target is an ActionRunnable whose own target is a PosTouchBase and whose
                // payload goes to loadMaterialsNow as a String. The finally block dismisses the
                // wait dialog and clears saveInProgress.
                ActionRunnable actionRunnable = (ActionRunnable) this.target;
                try {
                    ((PosTouchBase) actionRunnable.target).loadMaterialsNow((String) actionRunnable.payload);
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc713", ex);
                }
                finally {
                    ((PosTouchBase) actionRunnable.target).dismissDialogWait(null, true);
                    ((PosTouchBase) actionRunnable.target).saveInProgress = false;
                }
                return;
            }
            case 16: {
                // The target is a ConfirmDialogDispatcher wrapping the RecyclingDatabase. The
                // saved message appears only when createNegativeStockBills returns true, and the
                // progress dialog is cancelled in every outcome.
                RecyclingDatabase host = (RecyclingDatabase) ((ConfirmDialogDispatcher) this.target).target;
                try {
                    if (RecyclingDatabase.createNegativeStockBills(host)) {
                        host.showMesDialog(R.string.lang_bills_saved);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1147", ex);
                } finally {
                    host.progressDialog.cancel();
                }
                return;
            }
            case 17: {
                RemoteSupport bg = (RemoteSupport) this.target;
                try {
                    // Polls until the attempts counter on RemoteSupport reaches MAX_ATTEMPTS. Each
                    // round increments the counter, posts DispatchRunnable 17, calls pollSupport
                    // and sleeps 10 seconds. The counter is not reset here, so one already at the
                    // limit skips the loop. An exception, including interruption during sleep,
                    // ends polling, and DispatchRunnable 16 is posted in every case.
                    while (bg.attempts < RemoteSupport.MAX_ATTEMPTS) {
                        bg.attempts = bg.attempts + 1;
                        bg.runOnUiThread(new DispatchRunnable(bg, 17));
                        RemoteSupport.pollSupport(bg);
                        Thread.sleep(10 * 1000); // Sleep for 10 seconds
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("DB055", ex);
                }
                finally {
                    bg.runOnUiThread(new DispatchRunnable(this, 16));
                }
                return;
            }
            case 18: {
                TestActivity target = (TestActivity) this.target;
                target.addMes("loadSelect:Start");

                try {
                    if (!AppContext.isConnected(target))
                        target.addMes("loadSelect:00");
                    else {
                        target.addMes("loadSelect:01");

                        // Diagnostic run that reads the GUID of the Pos row with Number 1. It
                        // repeats the same query 200 times without using the results, then reads
                        // and logs it again, 202 queries in all.
                        String guid = AppContext.getDatabase().getValueGuid("Pos", "GUID", "Number = 1");
                        target.addMes(guid);

                        for (int i = 0; i < 200; i++)
                            AppContext.getDatabase().getValueGuid("Pos", "GUID", "Number = 1");

                        guid = AppContext.getDatabase().getValueGuid("Pos", "GUID", "Number = 1");
                        target.addMes(guid);
                    }
                }
                catch (Exception ex) {
                    target.addMes(ex.getMessage());
                }
                finally {
                    target.addMes("loadSelect:END");
                    // Appends ArbGlobal.messageMain to the log and then clears it, so messages are
                    // not carried into the next run.
                    target.addMes(ArbGlobal.messageMain);
                    ArbGlobal.messageMain = "";
                }
                return;
            }
            case 19: {
                PrinterConnection reader = (PrinterConnection)this.target;
                try {
                    // Blocks reading lines from the printer socket until readLine returns null at
                    // end of stream, discarding the text.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(reader.socket.getInputStream()));

                    // Drain the stream until the connection closes
                    while (in.readLine() != null) {
                    }

                    // The connected flag is read before being set to false so the posted
                    // TaskRunnable 3 receives the previous state. It is posted with null on a
                    // normal close or with the exception on failure, and only when a callback is
                    // set.
                    boolean wasConnected = reader.connected;
                    reader.connected = false;
                    if (reader.callback != null)
                        reader.activity.runOnUiThread(new TaskRunnable(reader, null, wasConnected, 3));
                }
                catch (Exception e) {
                    boolean wasConnected = reader.connected;
                    reader.connected = false;
                    if (reader.callback != null)
                        reader.activity.runOnUiThread(new TaskRunnable(reader, e, wasConnected, 3));
                }
            } return;
            default: {
                LegacyEpsonPrinter printerJob = (LegacyEpsonPrinter)this.target;
                try {
                    // Any unhandled taskType treats the target as a LegacyEpsonPrinter and marks
                    // it busy. Only if createPrinter succeeds does it open the cash drawer and
                    // then connect, releasing the printer when the connection fails. Exceptions
                    // are logged as Printer007.
                    printerJob.busy = true;
                    if (printerJob.createPrinter()) {
                        printerJob.openCashDrawer();
                        boolean ok = printerJob.connectPrinter();
                        if (!ok)
                            printerJob.releasePrinter();
                    }
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Printer007", ex);
                }
            } return;
        }
    }
}
