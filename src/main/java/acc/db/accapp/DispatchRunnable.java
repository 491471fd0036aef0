/*
 * Runs one small UI or cleanup action chosen by an integer: run() switches on type, casts target
 * to the class that case expects, and then refreshes an adapter, moves focus, attaches an adapter
 * to a list, closes a database or screen, or shuts down a printer. Most cases catch their own
 * exceptions and report them through ArbGlobal.addError with a case-specific code, so a failing
 * action is logged rather than thrown out of run(). Cases 5, 8 and 20 schedule a new
 * DelayedPostTask for the same activity on a one-shot Timer, but only while a flag on that
 * activity allows it. The caller must pair each type with a target whose runtime class matches the
 * casts in that case.
 */
package acc.db.accapp;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;

import app.printer2.DeviceInfoUpdater;
import app.printer2.LegacyEpsonPrinter;
import pos.ui.ColoredTableList;

import java.util.Timer;
import java.util.TimerTask;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the switch branch in run(); any value outside 0 to 28 falls into the printer
     * shutdown branch.
     */
    public final int type;
    /**
     * Object the chosen case casts and acts on; some cases unwrap it one level further through its
     * own target or context field.
     */
    public final Object target;

    public DispatchRunnable(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    /**
     * Wraps task so that its Timer is cancelled after the single run, which ends the Timer's
     * background thread; each Timer passed here is meant for exactly one task.
     */
    static void scheduleOnce(final Timer timer, final TimerTask task, long delay) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    /** Plays a sound once and releases its player when it ends. */
    static void playOnce(Context context, int sound) {
        MediaPlayer player = MediaPlayer.create(context, sound);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Releasing on completion frees the player; no other reference to it is kept, so
                // it cannot be replayed.
                mp.release();
            }
        });
        player.start();
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                try { ((PosItemAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;
            case 1:
                try { ((SummaryThread) target).owner.barcodeEdit.requestFocus(); }
                catch (Exception e) { ArbGlobal.addError("Acc1015", e); }
                break;
            case 2:
                try { ((PosBillActivity) target).showInputDialog(); }
                catch (Exception e) { ArbGlobal.addError("Acc1084", e); }
                break;
            case 3:
                try { ((MultiListAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;
            case 4: {
                PosItemsAdapter self = (PosItemsAdapter) target;
                try {
                    self.notifyDataSetChanged();
                    self.host.totalChanged();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            }
            case 5: {
                // The cast sits outside the try, so a target of the wrong class throws out of
                // run() instead of being logged.
                CustomerPresentation activity = (CustomerPresentation) ((DelayedPostTask) target).target;
                try {
                    // Returning through break here skips rescheduling, which ends the repeated
                    // ticks once orderEnabled turns false.
                    if (!activity.orderEnabled) {
                        ArbGlobal.addMes("Exit isEnableOrder: False");
                        break;
                    }
                    // pendingCount grows by one per tick; with timerScreenSaver at 3 the screen
                    // restarts on tick 31 and on every tick after it, because the counter is not
                    // reset here.
                    activity.pendingCount++;
                    if (activity.pendingCount > SettingsActivity.timerScreenSaver * 10) {
                        activity.restartScreen();
                    }
                    Handler loop = new Handler();
                    Timer timer = new Timer();
                    // Rescheduling happens even right after restartScreen, so the ticks keep going
                    // while orderEnabled stays true.
                    scheduleOnce(timer, new DelayedPostTask(activity, loop, 4), 1000);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc696", e);
                }
                break;
            }
            case 6: {
                LocalizedDialog self = (LocalizedDialog) target;
                try {
                    if (self.isShowing()) {
                        self.cancel();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc503", e);
                }
                break;
            }
            case 7: {
                ActionThread3 self = (ActionThread3) target;
                PosOrder order = (PosOrder) self.target;
                try {
                    // The pending adapter is attached before either follow-up is posted, so the
                    // OrderRunnable works on the adapter the list now shows.
                    order.partsList.setAdapter(order.pendingDialog);
                    PosOrderAdapter adapter;
                    if (self.showProgress) {
                        adapter = order.pendingDialog;
                        adapter.activity.runOnUiThread(new OrderRunnable(adapter, 0));
                    } else {
                        adapter = order.pendingDialog;
                        // Without showProgress, the type 1 follow-up is posted only when the
                        // adapter has rows.
                        if (adapter.rowCount != 0) {
                            adapter.activity.runOnUiThread(new OrderRunnable(adapter, 1));
                        }
                    }
                    if (order.pendingDialog.hasNewOrder) {
                        // The order activity serves as the Context for the sound, which plays only
                        // when the adapter has flagged a new order.
                        playOnce(order, R.raw.star);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            }
            case 8: {
                PosOrder activityx = (PosOrder) ((DelayedPostTask) target).target;
                try {
                    if (activityx.active) {
                        // pageIndex counts ticks; with updateTime at 5, ticks 1 to 5 only count,
                        // and tick 6 resets it to 0 and posts the UiUpdateTask2 refresh.
                        activityx.pageIndex++;
                        if (activityx.pageIndex > SettingsActivity.updateTime) {
                            activityx.pageIndex = 0;
                            activityx.runOnUiThread(new UiUpdateTask2(false, 5, activityx));
                        }
                        // active is read again after the refresh is posted; the next one-second
                        // tick is scheduled only while it still holds.
                        if (activityx.active) {
                            Handler handlerx = new Handler();
                            Timer timerx = new Timer();
                            scheduleOnce(timerx, new DelayedPostTask(activityx, handlerx, 5), 1000);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            }
            case 9:
                ((PosSales) ((ActionRunnable) target).target).resetForm();
                break;
            case 10:
                try { ((PosSearch) ((LoadRunnable) target).target).searchEdit.requestFocus(); }
                catch (Exception e) { ArbGlobal.addError("Acc1015", e); }
                break;
            case 11:
                ((PosTouchBase) ((ActionRunnable) target).target).resetForm();
                break;
            case 12:
                try { ((ReportAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;
            case 13: {
                ReconciliationBalance owner = (ReconciliationBalance) ((BackgroundTask2) target).target;
                try {
                    owner.balanceList.setAdapter(owner.reportInfo);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc805", e);
                }
                break;
            }
            case 14:
                try { ((MultiListAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;
            case 15: {
                DatabaseCheckThread parent = (DatabaseCheckThread) target;
                try {
                    ArbGlobal.addMes("ExportDatabase: Start------------------------------------------------------");
                    ArbGlobal.addMes("ExportDatabase: End------------------------------------------------------");
                    // The database is closed before the status message is shown and before the
                    // recycling activity finishes.
                    AppContext.mainActivity.closeDB();
                    // Maintenance runs show a fixed translated text; other runs show a notice that
                    // buildNotice derives from countsMatch.
                    if (parent.activity.isMaintenance) {
                        AppContext.mainActivity.showDatabaseManagementTime(false, AppContext.translate(R.string.int1));
                    } else {
                        RecyclingDatabase recycling = parent.activity;
                        AppContext.mainActivity.showDatabaseManagementTime(false,
                                RecyclingDatabase.buildNotice(recycling, recycling.countsMatch));
                    }
                    parent.activity.finish();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1146", e);
                }
                break;
            }
            case 16:
                try { ((RemoteSupport) ((LoadRunnable) target).target).finish(); }
                catch (Exception e) { ArbGlobal.addError("Acc247", e); }
                break;
            case 17:
                try {
                    RemoteSupport context = (RemoteSupport) target;
                    context.progressBar.setProgress(context.progressValue);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc247", e);
                }
                break;
            case 18: {
                BackgroundTask3 task = (BackgroundTask3) target;
                try {
                    ((ReportPreview) task.context).findViewById(R.id.panelEditor).setVisibility(View.VISIBLE);
                    ((ReportPreview) task.context).listView.setAdapter(((ReportPreview) task.context).filter);
                    ReportPreview preview = (ReportPreview) task.context;
                    // With no filter rows, all five filter buttons are disabled; nothing here
                    // re-enables them when rows exist.
                    if (preview.filter.rowCount == 0) {
                        preview.findViewById(R.id.previewFilterButton3).setEnabled(false);
                        ((ReportPreview) task.context).findViewById(R.id.previewFilterButton1).setEnabled(false);
                        ((ReportPreview) task.context).findViewById(R.id.previewFilterButton5).setEnabled(false);
                        ((ReportPreview) task.context).findViewById(R.id.previewFilterButton2).setEnabled(false);
                        ((ReportPreview) task.context).findViewById(R.id.previewFilterButton4).setEnabled(false);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1051", e);
                }
                break;
            }
            case 19:
                try {
                    RoleSystem context = (RoleSystem) target;
                    context.listView.setAdapter(context.listLoader);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
                break;
            case 20: {
                RoleSystemScreen activityx = (RoleSystemScreen) ((DelayedPostTask) target).target;
                try {
                    if (activityx.active) {
                        RoleSystemScreen.refreshRoleList(activityx);
                        Handler handlerx = new Handler();
                        Timer timerx = new Timer();
                        // Delay is timerScreenSaver × 100 ms, for example 30 gives 3000 ms, and
                        // the role list is refreshed before the wait starts.
                        scheduleOnce(timerx, new DelayedPostTask(activityx, handlerx, 6), SettingsActivity.timerScreenSaver * 100);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1201", e);
                }
                break;
            }
            case 21:
                try {
                    // Closes the database and shows the translated message before SettingMain
                    // quits, mirroring the order used in case 15.
                    AppContext.mainActivity.closeDB();
                    AppContext.mainActivity.showDatabaseManagementTime(false, AppContext.translate(R.string.int2));
                    ((SettingMain) ((BackgroundTask2) target).target).quit();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc935", e);
                }
                break;
            case 22: {
                SettingRename task = (SettingRename) ((BackgroundTask3) target).context;
                task.itemList.setAdapter(task.adapter);
                break;
            }
            case 23:
                try { ((PickerAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;

            case 24:
                try {
                    new BackgroundWorker(6).start();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc276", e);
                }
                break;

            case 25:
                try {
                    TicketSystem context = (TicketSystem) target;
                    context.ticketListView.setAdapter(context.ticketTable);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
                break;

            case 26: {
                VisitedList task = (VisitedList) ((BackgroundTask3) target).context;
                task.listView.setAdapter(task.adapter);
                break;
            }
            case 27:
                try { ((MultiListAdapter) target).notifyDataSetChanged(); } // call this method after the data source is changed
                catch (Exception e) { ArbGlobal.addError("Acc345", e); }
                break;
            case 28:
                try { ((ColoredTableList) target).notifyDataSetChanged(); }
                catch (Exception e) { ArbGlobal.addError("Acc018", e); }
                break;
            default: {
                // The target must be a DeviceInfoUpdater whose printerRef holds a
                // LegacyEpsonPrinter; nothing happens when its printer is null.
                LegacyEpsonPrinter printerOwner = (LegacyEpsonPrinter) ((DeviceInfoUpdater) target).printerRef;
                Printer p = printerOwner.printer;
                if (p != null) {
                    // A failing endTransaction is only logged, so closeDevice and releasePrinter
                    // still run; errors from those two calls are not caught here.
                    try { p.endTransaction(); }
                    catch (Exception e) { ArbGlobal.addError("Printer006", e); }
                    printerOwner.closeDevice();
                    printerOwner.releasePrinter();
                    // Clearing received comes last, after the device is closed and released.
                    printerOwner.received = false;
                }
                break;
            }
        }
    }
}
