/*
 * Background thread that loads a record into a BaseRecordActivity for a given mode and argument,
 * then updates the button state and the UI. step builds a trace of the stages reached, such as
 * "00-01-02" if selectRecord throws, and the trace is logged with the error. Whatever happens, the
 * finally block sets isBusy back to true, refreshes the UI and closes the wait dialog.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class DatabaseTask extends Thread {

    public final BaseRecordActivity owner;
    public final String argument;
    public final int mode;

    public DatabaseTask(BaseRecordActivity owner, String arg, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
        this.argument = arg;
    }

    @Override
    public void run() {
        BaseRecordActivity screen = owner;
        String step = "";
        try {
            step = "00-01";
            screen.isBusy = false;

            step += "-02";
            screen.selectRecord(mode, argument);

            step += "-03";
            step += "-04";
            screen.setButtonState(2);

            step += "-05";
            screen.updateUi();

        } catch (Exception ex) {
            ArbGlobal.addError("DB310_" + screen.screenName, ex, step);
            screen.showMesDialog(ex);

            screen.runOnUiThread(new UiTask(this, 2));
        } finally {
            screen.isBusy = true;
            screen.updateUi();
            screen.closeDialogWait(null);
        }
    }

}
