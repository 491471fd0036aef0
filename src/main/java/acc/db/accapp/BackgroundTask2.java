/*
 * Runs one job on its own thread, picked in run() by taskType: sixteen numbered cases cover login
 * saving, database upgrade, printer discovery waits, imports, adapters, deletes, balances,
 * restore, tickets, licences and printing, and any other code runs a legacy Epson print job. The
 * three Object fields carry what that job needs, and their real types change per case. Most
 * branches catch their errors, log them through ArbGlobal.addError under a branch-specific code,
 * and close the progress dialog in a finally block. Results reach the screen through runOnUiThread
 * with a small Runnable and a mode number.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.Discovery;

import java.io.File;

import app.printer2.BasePrinter;
import app.printer2.LegacyEpsonPrinter;
import app.printer2.EpsonPrinter;
import app.activation.ActivationUtils;

public final class BackgroundTask2 extends Thread {
    /**
     * Selects the branch in run(): 0 to 15 are explicit cases, and any other value, including a
     * negative one, falls to the printer job in default.
     */
    public final int taskType;
    /**
     * Each branch casts these fields to the types it expects, so a mismatched type throws
     * ClassCastException as soon as run() enters that branch.
     */
    public final Object target;
    public final Object argument;
    /**
     * Usually the ProgressDialog to close, but cases 8, 9 and 14 read it as a second String and
     * case 13 reads it as an EntryMode.
     */
    public final Object dialog;

    public BackgroundTask2(Object target, Object argument, Object dialog, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.argument = argument;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                try {
                    // UiTask mode 8 is posted from finally, so the UI follow-up happens even if
                    // saving throws; this case has no catch, so the exception still ends the
                    // thread afterwards.
                    LoginHelper.saveUserLogin((LoginHelper) this.target);
                } finally {
                    AppContext.mainActivity.runOnUiThread(new UiTask(this, 8));
                }
                break;
            case 1:
                ProgressDialog progress = (ProgressDialog) this.dialog;
                try {
                    // Waits one second before the upgrade; the success message is shown only when
                    // updateDatabase returns without throwing, and the dialog is cancelled either
                    // way.
                    Thread.sleep(1000L);
                    DatabaseUpgrader.updateDatabase((DatabaseUpgrader) this.target);
                    ((ScreenBaseActivity) this.argument).showMesDialog(
                            R.string.msg_database_upgraded);
                } catch (Exception e) {
                    ArbGlobal.addError("DB320", e);
                } finally {
                    progress.cancel();
                }
                break;
            case 2:
                LegacyEpsonPrinter disc = (LegacyEpsonPrinter) this.argument;
                progress = (ProgressDialog) this.dialog;
                try {
                    int count = 0;
                    // Polls the discovery flag about once per millisecond; after more than 50000
                    // polls (at least 50 seconds, since each sleep lasts at least 1 ms) discovery
                    // is stopped and the flag cleared, which ends this loop.
                    while (disc.ready) {
                        ++count;
                        Thread.sleep(1L);
                        if (count > 50000) {
                            // Retries Discovery.stop only while it fails with error status 6; any
                            // other Epos2Exception is logged and the flag is cleared anyway.
                            while (true) {
                                try {
                                    Discovery.stop();
                                } catch (Epos2Exception e) {
                                    ArbGlobal.addError("Printer012", e);
                                    if (e.getErrorStatus() == 6) {
                                        continue;
                                    }
                                }

                                disc.ready = false;
                                break;
                            }
                        }
                    }

                    ((CardPrinters) this.target).runOnUiThread(new UiTask(this, 29));
                    // Leaves the switch right after posting UiTask mode 29, and the finally block
                    // still cancels the dialog; if anything above throws, the UI task is never
                    // posted.
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc451", e);
                } finally {
                    progress.cancel();
                }
                break;
            case 3:
                // Same timed wait as case 2 for the newer EpsonPrinter discovery, ending with
                // UiUpdateTask3 mode 1 instead.
                EpsonPrinter search = (EpsonPrinter) this.argument;
                progress = (ProgressDialog) this.dialog;

                try {
                    int count = 0;
                    while (search.ready) {
                        ++count;
                        Thread.sleep(1L);
                        if (count > 50000) {
                            while (true) {
                                try {
                                    Discovery.stop();
                                } catch (Epos2Exception e) {
                                    ArbGlobal.addError("Printer012", e);
                                    if (e.getErrorStatus() == 6) {
                                        continue;
                                    }
                                }

                                search.ready = false;
                                break;
                            }
                        }
                    }

                    ((CardPrinters) this.target).runOnUiThread(new UiUpdateTask3(this, 1));
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc451", e);
                } finally {
                    progress.cancel();
                }
                break;
            case 4:
                EmployeePermanence card = (EmployeePermanence) this.target;
                ProgressDialog progress2 = (ProgressDialog) this.dialog;

                try {
                    CsvTableManager csv = new CsvTableManager(AppContext.getDatabase(), "");
                    // The file named by argument is imported into the permanence screen;
                    // UiUpdateTask3 mode 5 is posted only if the import finished without throwing.
                    csv.importPermanencesFile(card, (String) this.argument);
                    card.runOnUiThread(new UiUpdateTask3(this, 5));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1062", e);
                } finally {
                    progress2.cancel();
                }
                break;
            case 5:
                progress2 = (ProgressDialog) this.dialog;
                ExchangeCurrencies act = (ExchangeCurrencies) this.target;

                try {
                    // The adapter is built off the UI thread and stored on the activity before
                    // UiUpdateTask3 mode 8 is posted to show it.
                    act.rateAdapter
                            = new CurrencyAdapter(act, (String) this.argument);
                    act.runOnUiThread(new UiUpdateTask3(this, 8));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1193", e);
                } finally {
                    progress2.cancel();
                }
                break;
            case 6:
                progress2 = (ProgressDialog) this.dialog;
                try {
                    // Single quotes are doubled so the GUID stays inside the SQL literal, e.g. a'b
                    // becomes 'a''b'; a null argument becomes the text null through
                    // String.valueOf.
                    String storeGuid = String.valueOf((String) this.argument).replace("'", "''");
                    // The (1 = 1) term is always true, so the delete removes the InventoryStore
                    // rows whose StoreGUID equals the argument.
                    String cond = "(1 = 1) "
                            + " and "
                            + "StoreGUID = '"
                            + storeGuid
                            + "'";
                    AppContext.getDatabase().execSQL("delete from InventoryStore where " + cond);
                    ((ManualInventory) this.target).runOnUiThread(new UiUpdateTask3(this, 20));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1178", e);
                } finally {
                    progress2.cancel();
                }
                break;
            case 7:
                progress2 = (ProgressDialog) this.dialog;

                try {
                    // On failure the database connection is checked again after logging; this case
                    // posts no UI follow-up of its own.
                    MapTable.loadTables((MapTable) this.target, (String) this.argument);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                    AppContext.getDatabase().checkConnect();
                } finally {
                    progress2.cancel();
                }
                break;
            case 8:
                try {
                    // Here argument and dialog are both strings handed to getAccountBalance with
                    // false; no progress dialog is involved, and on error nothing is posted to the
                    // bill screen.
                    double salePrice = AccountUtils
                            .getAccountBalance((String) this.argument, (String) this.dialog, false);
                    ((PosBillActivity) this.target).runOnUiThread(new PriceLabelUpdater(this, salePrice, 3));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc857", e);
                }
                break;
            case 9:
                double salePrice;
                try {
                    String argument = (String) this.argument;
                    // Builds an exec of proGetBalanceMaterials from a fixed '2050-01-01' date
                    // literal, the argument string, the string in dialog and
                    // AppOptions.balanceQueryOption, joined with ", ", and reads its Balance
                    // column with 0 as default.
                    String stat = SqlHelpers.appendAndBuild(
                            SqlHelpers.append(
                                    SqlHelpers.appendTo((String) this.dialog,
                                            SqlHelpers.append(
                                                    SqlHelpers.appendTo(argument,
                                                            new StringBuilder("exec proGetBalanceMaterials '2050-01-01', ")),
                                                    ", ")),
                                    ", "),
                            AppOptions.balanceQueryOption);
                    salePrice =
                            AppContext.getDatabase().getDoubleSQL(stat, "Balance", 0.0D);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                    // Any failure yields a balance of 0, and the formatted value is posted to
                    // PosSearch in both cases, so the screen shows a zero quantity instead of
                    // nothing.
                    salePrice = 0.0D;
                }

                String stok = AppStorage.formatWithQtyDecimals(salePrice, false);
                ((PosSearch) this.target).runOnUiThread(new ActionRunnable(this, stok, 3));
                break;
            case 10:
                progress2 = (ProgressDialog) this.dialog;
                ReconciliationBalance post = (ReconciliationBalance) this.target;
                try {
                    // The adapter is built from the screen's balanceList and the argument string
                    // before DispatchRunnable mode 13 is posted.
                    post.reportInfo =
                            new MultiListAdapter(post, post.balanceList, (String) this.argument);
                    post.runOnUiThread(new DispatchRunnable(this, 13));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1177", e);
                } finally {
                    progress2.cancel();
                }
                break;
            case 11:
                progress2 = (ProgressDialog) this.dialog;
                try {
                    // A false result from restoreDB is not treated as an error: it only skips the
                    // log line and DispatchRunnable mode 21. dismiss is used here, so no cancel
                    // listener on the dialog runs.
                    if (AppContext.getDatabase().restoreDB((File) this.argument, "")) {
                        ArbGlobal.addMes("------------------------------------------restoreDB: OK");

                        ((SettingMain) this.target).runOnUiThread(new DispatchRunnable(this, 21));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc352", e);
                } finally {
                    progress2.dismiss();
                }
                break;
            case 12:
                TicketSystem ticketDlg = (TicketSystem) this.target;
                progress2 = (ProgressDialog) this.dialog;
                try {
                    // Without permission only the no-connection message is shown; otherwise the
                    // ticket is added and the thread waits one second before the progress dialog
                    // closes.
                    if (!AppContext.hasPermission(ticketDlg)) {
                        AppContext.showMessage(R.string.msg_no_connection);
                    } else {
                        ticketDlg.ticketTable.addTicket((String) this.argument);
                        Thread.sleep(1000L);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                } finally {
                    progress2.cancel();
                }
                break;
            case 13:
                // This case reuses dialog for the EntryMode and keeps the progress dialog in the
                // holder's object1, which is dismissed only in Manual mode.
                EntryMode mode = (EntryMode) this.dialog;
                CallbackHolder undo = (CallbackHolder) this.target;

                try {
                    CallbackHolder.checkUpdate(undo, (AccountMainActivity) this.argument, mode);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1150", e);
                } finally {
                    if (mode == EntryMode.Manual)
                        ((ProgressDialog) undo.object1).dismiss();
                }
                break;
            case 14:
                ActivationUtils callback = (ActivationUtils) this.target;
                // getClass() throws NullPointerException on a null target, ending the thread
                // before the static licence update; this case catches nothing and touches no
                // dialog.
                callback.getClass();
                ActivationUtils.updateLicensed((String) this.argument, (String) this.dialog);
                break;
            case 15:
                progress2 = (ProgressDialog) this.dialog;
                BasePrinter badCode = (BasePrinter) this.target;

                try {
                    // Pauses 100 ms before printing and leaves the device 2.5 seconds after
                    // printPage before closeDevice is called.
                    ArbGlobal.sleepThread(100L);
                    BasePrinter.logMessage("Base: open");
                    badCode.printPage((Bitmap) this.argument, true);
                    ArbGlobal.sleepThread(2500L);
                    badCode.closeDevice();
                } catch (Exception e) {
                    ArbGlobal.addError("Printer022", e);
                } finally {
                    progress2.dismiss();
                }
                break;
            default:
                // Any type code not listed above runs this legacy Epson print job.
                progress2 = (ProgressDialog) this.dialog;
                LegacyEpsonPrinter save = (LegacyEpsonPrinter) this.target;
                try {
                    // Marks the printer as received, then prints only if createPrinter succeeds
                    // and the bitmap is non-null; a failed connectPrinter releases the printer,
                    // while a successful one waits for it to become idle.
                    save.received = true;
                    ArbGlobal.sleepThread(50L);
                    if (save.createPrinter()) {
                        ArbGlobal.sleepThread(500L);
                        Bitmap job = (Bitmap) this.argument;
                        if (job != null) {
                            save.printPage(job, true);
                        }

                        ArbGlobal.sleepThread(500L);
                        if (!save.connectPrinter()) {
                            save.releasePrinter();
                        } else {
                            save.waitIdle();
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Printer007", e);
                } finally {
                    progress2.cancel();
                }
        }
    }

    // Reconciliation task; the second string is not used.
    public BackgroundTask2(ReconciliationBalance balance, String argument, String unused, ProgressDialog dialog) {
        // Fixes taskType 10 so run() takes the reconciliation branch; the unused string is not
        // stored.
        this.taskType = 10;
        this.target = balance;
        this.argument = argument;
        this.dialog = dialog;
    }
}
