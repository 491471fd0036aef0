package acc.db.accapp;

/**
 * Each run shows the wait message and starts a LoadRunnable. Kind 0 maps to mode 10, kind 1 to
 * 11, and any other kind to 12.
 */
public final class ActionTask implements Runnable {
    public final PosBillActivity owner;
    public final SearchDialog request;
    public final String title;
    public final int kind;
    public ActionTask(PosBillActivity e,String printer, String tt, SearchDialog v,int kind) {
        this.kind=kind;
        this.owner = e;
        this.title = tt;
        this.request =  v;
    }

    @Override
    public final void run() {
        if(kind==0) {
            owner.showMessageOnUi(null, R.string.msg_please_wait, true);
            Thread thread = new LoadRunnable(this, 10);
            thread.start();
        }else if(kind==1) {
            owner.showMessageOnUi(null, R.string.msg_please_wait, true);
            Thread thread = new LoadRunnable(this, 11);
            thread.start();
        }else {
            owner.showMessageOnUi(null, R.string.msg_please_wait, true);
            Thread thread = new LoadRunnable(this, 12);
            thread.start();
        }
    }

    /**
     * This shorter constructor fixes kind at 2, so run always starts LoadRunnable mode 12.
     */
    public ActionTask(PosBillActivity e, String tt, SearchDialog v) {
        this.kind=2;
        this.owner = e;
        this.title = tt;
        this.request = v;
    }
}
