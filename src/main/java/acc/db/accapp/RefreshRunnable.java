/*
 * Runnable posted for a document screen. Kinds 0 and 1 both start an asynchronous title display
 * for the current GUID, and only when the screen has a picture; any other kind calls
 * refreshContent.
 */
package acc.db.accapp;

public final class RefreshRunnable implements Runnable {
    public final int kind;
    public final BaseDocumentActivity owner;

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                BaseRecordActivity activity = owner;
                // Nothing happens when hasPicture is false.
                if (activity.hasPicture)
                    activity.showTitleAsync(activity.currentGuid);
                break;
            }
            case 1: {
                BaseRecordActivity activity = owner;
                if (activity.hasPicture)
                    activity.showTitleAsync(activity.currentGuid);
                break;
            }
            default: {
                owner.refreshContent();
                break;
            }
        }
    }

    public RefreshRunnable(BaseDocumentActivity _activity, int _kind) {
        kind = _kind;
        owner = _activity;
    }

}
