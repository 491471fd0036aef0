/*
 * A Runnable that starts one print or save job for a PosSyncActivity, using the shared
 * AppPrintManager from AppState. The mode picks the job: 1 calls startPrintThread directly, 2
 * starts a BackgroundTaskThread, and 0 or any other value starts a BondSaveThread. Modes 1 and 2
 * pass the all-zero GUID as a second guid after the stored one. An exception while starting a
 * thread is logged, as Acc891 for mode 0 and Acc884 for the others. Mode 1 runs outside any try
 * block, so its exceptions reach the caller of run.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class SyncTask implements Runnable {
    public final int mode;
    public final PosSyncActivity manager;
    public final AccountSnapshot callback;

    public final String guid;
    public final String name;
    public final boolean isFlag;
    public final boolean isFlagTwo;
    public final boolean isFlagThree;

    /**
     * The constructor takes guid, isFlag, name, isFlagTwo, isFlagThree, callback and mode in that
     * order, which differs from the order of the fields.
     */
    public SyncTask(PosSyncActivity manager, String guid, boolean isFlag, String name, boolean isFlagTwo, boolean isFlagThree, AccountSnapshot callback, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.guid = guid;
        this.isFlag = isFlag;
        this.name = name;
        this.isFlagTwo = isFlagTwo;
        this.isFlagThree = isFlagThree;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The local manager is the AppPrintManager, while this.manager is the PosSyncActivity
        // given to the constructor; each job receives both.
        AppPrintManager manager = AppState.printManager;

        switch (mode) {
            case 0:
                try {
                    // Mode 0 passes 1 as the last BondSaveThread argument and the default passes 0.
                    // That is the only difference between them.
                    new BondSaveThread(
                            manager,
                            this.manager,
                            guid,
                            isFlag,
                            name,
                            isFlagTwo,
                            isFlagThree,
                            callback,
                            1
                    ).start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc891", ex);
                }
                break;

            case 1:
                // startPrintThread takes two fixed false values between name and isFlagTwo, which
                // the thread-based modes do not pass.
                manager.startPrintThread(
                        this.manager,
                        guid,
                        "00000000-0000-0000-0000-000000000000",
                        isFlag,
                        name,
                        false,
                        false,
                        isFlagTwo,
                        isFlagThree,
                        callback
                );
                break;
            case 2:
                try {
                    // BackgroundTaskThread takes the same arguments as startPrintThread, minus the
                    // two fixed false values.
                    new BackgroundTaskThread(
                            manager,
                            this.manager,
                            guid,
                            "00000000-0000-0000-0000-000000000000",
                            isFlag,
                            name,
                            isFlagTwo,
                            isFlagThree,
                            callback
                    ).start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc884", ex);
                }
                break;

            default:
                try {
                    new BondSaveThread(
                            manager,
                            this.manager,
                            guid,
                            isFlag,
                            name,
                            isFlagTwo,
                            isFlagThree,
                            callback,
                            0
                    ).start();
                } catch (Exception ex) {
                    // The default mode logs under the same code, Acc884, as mode 2, so the log
                    // does not tell these two cases apart.
                    ArbGlobal.addError("Acc884", ex);
                }
        }
    }
}
