/*
 * Runnable that, if the owner screen has a picture, calls showTitleAsync with its currentGuid;
 * both branches of the switch run that same step, so mode does not change what happens.
 */
package acc.db.accapp;

public final class RefreshTask implements Runnable {

    public final int mode;
    public final BondsSmart owner;

    public RefreshTask(BondsSmart owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                BaseRecordActivity act = owner;
                if (act.hasPicture) {
                    act.showTitleAsync(act.currentGuid);
                }
            }
            break;

            default: {
                BaseRecordActivity act = owner;
                if (act.hasPicture) {
                    act.showTitleAsync(act.currentGuid);
                }
            }
            break;
        }
    }
}
