/*
 * Thread that passes its five constructor values unchanged to
 * SettingsActivity.transferViewSettings, so that transfer runs off the calling thread.
 */
package acc.db.accapp;

public final class BatchRunnerThread extends Thread {
    public final ScreenBaseActivity context;
    public final int mode;
    public final String message;
    public final boolean force;
    public final boolean silent;

    public BatchRunnerThread(ScreenBaseActivity context, int mode, String message, boolean force, boolean silent) {
        this.context = context;
        this.mode = mode;
        this.message = message;
        this.force = force;
        this.silent = silent;
    }

    @Override
    public final void run() {
        // Nothing is caught here, so an exception from the transfer ends this thread.
        SettingsActivity.transferViewSettings(this.context, this.mode, this.message, this.force, this.silent);
    }
}
