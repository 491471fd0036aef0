package acc.db.accapp;

/**
 * Runs on the UI thread after an activation check (kind 0): the count received is kept in
 * AppContext.savedCounter, so the next check shows whether it changed.
 */
public final class DialogTextTask implements Runnable {
    public final int kind;
    public final CustomerInfoDialog dialog;
    public final String text;

    public DialogTextTask(CustomerInfoDialog dialog, String text, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void run() {
        AppContext.savedCounter.count = arb.mhm.arbstandard.ArbConvert.StrToInt(text, 0);
    }
}
