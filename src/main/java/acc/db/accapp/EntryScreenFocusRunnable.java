/*
 * Runs one of two follow-up steps on a FocusWatcher's owner screen. Failures are logged as Acc1015
 * instead of thrown, and the screen's isBusy flag is cleared afterwards either way.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class EntryScreenFocusRunnable implements Runnable {
    public final int action;
    public final FocusWatcher watcher;

    public EntryScreenFocusRunnable(FocusWatcher watcher, int action) {
        this.action = action;
        this.watcher = watcher;
    }

    @Override
    public final void run() {
        // Action 0 refreshes the owner screen; any other value moves focus to its focusView. In
        // both cases the owner must be an EntryScreen.
        switch (action) {
            case 0: {
                FocusWatcher watcher = this.watcher;
                // isBusy is reset in finally, so a refresh that throws does not leave the screen
                // marked busy.
                try {
                    ((EntryScreen) watcher.owner).refresh(true);
                } catch (final Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                } finally {
                    ((EntryScreen) watcher.owner).isBusy = false;
                }
                return;
            }
            default: {
                FocusWatcher watcher = this.watcher;
                // A null focusView throws here and is logged as Acc1015. The finally block then
                // clears isBusy.
                try {
                    ((EntryScreen) watcher.owner).focusView.requestFocus();
                } catch (final Exception ex) {
                    ArbGlobal.addError("Acc1015", ex);
                } finally {
                    ((EntryScreen) watcher.owner).isBusy = false;
                }
                return;
            }
        }
    }
}
