/*
 * Finishes a record form after a save. It chooses between resetting the form, reloading the saved
 * record, or only completing, based on the online and offline flags and AppOptions.resetAfterSave.
 * Every branch ends with completeOperation. An error is logged together with the form's current
 * GUID.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BillFinishTask implements Runnable {

    public final BaseRecordActivity form;
    public final boolean isOnline;
    public final boolean isOffline;
    public final String guid;
    public final int type;


    public BillFinishTask(BaseRecordActivity form, boolean isOnline, boolean isOffline, String guid, int type) {
        this.form = form;
        this.isOnline = isOnline;
        this.isOffline = isOffline;
        this.guid = guid;
        this.type = type;
    }


    @Override
    public final void run() {
        BaseRecordActivity f = form;
        try {
            // Online with reset clears the form. Offline without reset reloads the record by type
            // and GUID and sets button state 3. Any other combination, such as online without
            // reset, only completes.
            if (isOnline && AppOptions.resetAfterSave) {
                f.resetForm();
                f.completeOperation();

            } else if (isOffline && !AppOptions.resetAfterSave) {
                f.selectRecord(type, guid);
                f.setButtonState(3);
                f.completeOperation();

            } else {
                f.completeOperation();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc944", e, "currentGuid: " + f.currentGuid);
        }
    }
}
