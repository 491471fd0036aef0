/*
 * Runs one of three background jobs chosen by mode and casts target to the screen type that job
 * expects. Blocking work stays on this thread, and results go back to the screen through
 * runOnUiThread. Mode 0 checks activation for a CustomerInfoDialog's owner. Mode 1 waits and then
 * posts focus runners to a BillBaseActivity. Any other mode checks connectivity and builds a
 * PosOrderAdapter for a PosOrder. The showProgress flag decides whether messages are shown and
 * whether a waiting dialog is closed at the end.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActionThread3 extends Thread {
    /**
     * Selects the branch in run: 0 and 1 have their own cases and every other value goes to the
     * PosOrder branch, so target must be of the type that branch casts to.
     */
    public final int mode;
    public final Object target;
    public final boolean showProgress;

    public ActionThread3(boolean showProgress, int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
        this.showProgress = showProgress;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                CustomerInfoDialog btThread = (CustomerInfoDialog)target;
                boolean showProgress = this.showProgress;
                try {

                    RecordState activeStatus = ActivationHandler.checkActivation(btThread.owner, showProgress);
                    // The status is posted to the UI with code 0 before any message is shown,
                    // whatever the status holds.
                    btThread.owner.runOnUiThread(new SyncStatusTask(this, activeStatus, 0));
                    // Empty text with a nonzero index is reported as a failed license validation;
                    // empty text with index 0 shows nothing here.
                    if (showProgress && activeStatus.text.equals("") && activeStatus.index!=0)
                        AppContext.showMessage(R.string.license_validation_failed);
                    if (showProgress && (activeStatus.required || activeStatus.readOnly))
                        AppContext.showMessage(R.string.trial_expired);
                    // The key is checked only when text is present and neither required nor
                    // readOnly is set; an exception from the check is logged and counted as an
                    // invalid key instead of ending the job.
                    if (!activeStatus.text.equals("") && !activeStatus.required && !activeStatus.readOnly) {
                        boolean validKey;
                        try {
                            validKey = LicenseManager.checkLicenseKey(activeStatus.text, LicenseManager.getDeviceCode(btThread.owner));
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB419", ex);
                            validKey = false;
                        }
                        if (validKey) {
                            // A valid key writes the activated flag with false and, only when
                            // showing progress, posts the status again with code 1.
                            LicenseManager.writeActivatedFlag(false);
                            if (showProgress)
                                btThread.owner.runOnUiThread(new SyncStatusTask(this, activeStatus, 1));
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB054", ex);
                    if (showProgress)
                        AppContext.showMessage(R.string.network_connection_failed);
                } finally {
                    // Runs on every path, including the network-failure catch, so the progress
                    // dialog is cancelled whenever it was shown.
                    if (showProgress) btThread.progressDialog.cancel();
                }
                return;
            }
            case 1: {
                BillBaseActivity bActivity =  (BillBaseActivity)target;
                // Runner 0 is posted only with showProgress and runner 1 always, each after a 300
                // ms sleep, so runner 1 arrives after 600 ms or 300 ms.
                if(this.showProgress) {
                    ArbGlobal.sleepThread(300L);
                    bActivity.runOnUiThread(new DelayedFocusRunner(this,0));
                }
                ArbGlobal.sleepThread(300L);
                bActivity.runOnUiThread(new DelayedFocusRunner(this,1));
                return;
            }
            default: {
                boolean showProgress = this.showProgress;
                PosOrder orderActivity = (PosOrder)target;
                try {
                    if(!AppContext.isConnected(orderActivity)) {
                        orderActivity.showMes(R.string.sync_perform_failed_refreshed);
                        if (showProgress) orderActivity.closeDialogWait(null);
                        return;
                    }
                    // The adapter is stored on the activity from this thread before dispatch
                    // runnable 7 is posted, so the runnable can read it on the UI thread.
                    orderActivity.pendingDialog = new PosOrderAdapter(orderActivity);
                    orderActivity.runOnUiThread(new DispatchRunnable(this,7));
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1224", ex);
                } finally {
                    if (showProgress) orderActivity.closeDialogWait(null);
                }
                return;
            }
        }
    }
}
