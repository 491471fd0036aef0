/*
 * Background thread with three jobs picked by the action code. Action 0 checks the connection for
 * a report screen and posts UiUpdateTask3 to its UI thread, and action 1 loads the POS list for a
 * RoleSystem and then cancels its progress dialog. Any other action prints, either by sending a
 * saved PosSales bill or by queuing a Bitmap page on a BasePrinter. The owner and bitmap fields
 * are untyped and reused per action, so each constructor must pair its action with matching
 * objects. On a BasePrinter, slots in the shared page queue are claimed under a lock, and the
 * thread that queued the newest page then drives printing.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import app.printer2.BasePrinter;
import app.printer2.PrintItem;
import arb.mhm.arbstandard.ArbGlobal;

final public class PrintBillThread extends Thread {
    /**
     * Holds a ScreenBaseActivity, a PosSales or a BasePrinter depending on the constructor; run
     * casts it per action.
     */
    public final Object owner;
    /**
     * Holds the progress dialog for action 1, the wait View for PosSales, or the page Bitmap for
     * BasePrinter.
     */
    public final Object bitmap;
    /**
     * Passed to loadPosList in action 1, as the latin flag to sendPrintPos, and as the recycle
     * flag of a queued PrintItem.
     */
    public final boolean recycle;
    public final int action;
    public final boolean silent;
    public final boolean calcOnly;

    /**
     * Used for actions 0 and 1; for action 1, bmp must be a ProgressDialog.
     */
    public PrintBillThread(ScreenBaseActivity owner, boolean a, KeyEvent.Callback bmp, int p) {
        this.action = p;
        this.owner = owner;
        this.recycle = a;
        this.bitmap = bmp;
        this.silent = false;
        this.calcOnly = false;

    }

    /**
     * A saved POS bill printed again (PosSales.printBill): the flags are those BillSaveThread
     * hands to sendPrintPos after a save.
     */
    public PrintBillThread(PosSales sales, boolean latin, boolean silent, boolean calcOnly, View view, int p) {
        this.action = p;
        this.owner = sales;
        this.recycle = latin;
        this.silent = silent;
        this.calcOnly = calcOnly;
        this.bitmap = view;
    }

    /**
     * Queues one page image; action is fixed at 2, which reaches the BasePrinter path of run.
     */
    public PrintBillThread(BasePrinter basePrinter, Bitmap b, boolean recycle) {
        this.action = 2;
        this.owner = basePrinter;
        this.bitmap = b;
        this.recycle = recycle;
        this.silent = false;
        this.calcOnly = false;
    }

    @Override
    public final void run() {
        switch (action) {

            case 0: {
                BaseReportActivity activity = (BaseReportActivity) owner;
                try {
                    // Without a connection, only the sync message is shown and nothing is posted
                    // to the UI thread.
                    if (!AppContext.isConnected(activity)) {
                        activity.showMes(R.string.sync_req_connection);
                        return;
                    }
                    UiUpdateTask3 task = new UiUpdateTask3(this, 11);
                    activity.runOnUiThread(task);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc713", e);
                }
            }
            break;
            case 1: {
                ProgressDialog dialog = (ProgressDialog) bitmap;
                try {

                    RoleSystem system = (RoleSystem) owner;

                    system.loadPosList(recycle);

                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                } finally {

                    // Cancelled in finally, so the dialog closes even when loading fails.
                    dialog.cancel();

                }
            }
            break;
            default:
                // A PosSales owner prints the saved bill by its currentGuid with the settings'
                // printer and auto-order flag. The wait view is closed in finally, and the method
                // returns before the Bitmap path.
                if (owner instanceof PosSales) {
                    PosSales sales = (PosSales) owner;
                    try {
                        CustomerSettings settings = sales.settings;
                        sales.sendPrintPos(sales.currentGuid, settings.printerGuid, false, recycle, AppContext.currentUserGuid,
                                silent, calcOnly, settings.isPrintOrdersAuto, PosSales.newSalesInfo(sales));
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc905", e);
                    } finally {
                        sales.closeDialogWait((View) bitmap);
                    }
                    return;
                }
                Bitmap image = (Bitmap) bitmap;
                BasePrinter owner2 = (BasePrinter) owner;
                {

                    try {
                        int tag;
                        // Slot bookkeeping happens under the printer's lock, so two threads cannot
                        // claim the same index.
                        synchronized (owner2) {
                        boolean anyInUse = false;
                        BasePrinter.logMessage("printBill:01");
                        // If no page from 0 to lastPageIndex is still pending, the whole queue is
                        // cleared: each live bitmap is recycled and counted, every slot is nulled,
                        // and lastPageIndex is reset to -1, so the new page lands in slot 0.
                        for (int i = 0; i <= owner2.lastPageIndex; ++i) {
                            if (owner2.pages[i].pending) {
                                anyInUse = true;
                                break;
                            }

                        }

                        if (!anyInUse) {
                            BasePrinter.logMessage("printBill:02");
                            owner2.lastPageIndex = -1;
                            for (int i = 0; i < owner2.pages.length; ++i) {

                                if (owner2.pages[i] != null) {
                                    if (owner2.pages[i].bitmap != null && !owner2.pages[i].bitmap.isRecycled()) {
                                        ++BasePrinter.recycledBitmapCount;

                                        owner2.pages[i].bitmap.recycle();
                                        owner2.pages[i].bitmap = null;
                                    }
                                    owner2.pages[i] = null;
                                }
                            }

                        }
                        BasePrinter.logMessage("printBill:03");

                        ++owner2.lastPageIndex;

                        // printCount rises for every page offered, including one later dropped for
                        // lack of room.
                        ++BasePrinter.printCount;
                        // When the queue is full, the index steps back and the first non-null slot
                        // that is not pending is replaced, with printing started if the printer is
                        // idle. Example: with 10 slots and lastPageIndex 9, the increment gives
                        // 10, which is reset to 9 before the scan; if every slot is pending, the
                        // image is dropped.
                        if (owner2.lastPageIndex >= owner2.pages.length) {

                            --owner2.lastPageIndex;
                            BasePrinter.logMessage("----------Full Memory----------");
                            for (int j = 0; j < owner2.pages.length; ++j) {
                                if (owner2.pages[j] != null && !owner2.pages[j].pending) {
                                    owner2.pages[j] = new PrintItem(image, recycle);

                                    if (!owner2.busy) {
                                        owner2.printPages();
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                        BasePrinter.logMessage("printBill:04");
                        // tag records which slot this thread filled, so after the lock it can tell
                        // whether a newer page arrived.
                        tag = owner2.lastPageIndex;
                        owner2.pages[tag] = new PrintItem(image, recycle);
                        }

                        BasePrinter.logMessage("printBill:05");
                        // wait until the printer is free, unless another page was queued meanwhile
                        do {
                            // When the printer is idle, this thread prints the pages; a failed run
                            // resets billCheckAttempts and starts the bill check, and a successful
                            // one clears billChecking. While the printer is busy, the thread
                            // sleeps 1 ms and retries until lastPageIndex moves past tag, leaving
                            // printing to the thread that queued the later page.
                            if (!owner2.busy) {

                                BasePrinter.logMessage("printBill:06");
                                boolean success = owner2.printPages();
                                BasePrinter.logMessage("printBill:07");
                                if (!success) {
                                    BasePrinter.logMessage("printBill:08");
                                    owner2.billCheckAttempts = 0;
                                    owner2.startBillCheck();

                                } else {
                                    owner2.billChecking = false;
                                }
                                BasePrinter.logMessage("printBill:09");
                                return;
                            }
                            ArbGlobal.sleepThread(1L);
                        } while (tag == owner2.lastPageIndex);

                    } catch (Exception e) {
                        ArbGlobal.addError("printBill", e);
                    }
                }
        }
    }
}
