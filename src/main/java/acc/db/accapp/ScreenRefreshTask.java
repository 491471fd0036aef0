/*
 * Runnable that acts on a bill edit screen according to its mode. Modes 0 and 1 both reload the
 * title picture of the current record when the screen has a picture. Any other mode resets the
 * form and logs a failure as DB489 through the activity.
 */
package acc.db.accapp;

public final class ScreenRefreshTask implements Runnable {
    public final BillEditActivity host;
    public final int mode;

    public ScreenRefreshTask(BillEditActivity host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                BaseRecordActivity activity = this.host;
                if (activity.hasPicture) {
                    activity.showTitleAsync(activity.currentGuid);
                }
                break;
            }
            case 1: {
                BaseRecordActivity activity = this.host;
                if (activity.hasPicture) {
                    activity.showTitleAsync(activity.currentGuid);
                }
                break;
            }
            default: {
                BillEditActivity activity = this.host;
                try {
                    activity.resetForm();
                } catch (Exception ex) {
                    activity.addError("DB489", ex);
                }
                break;
            }
        }
    }
}
