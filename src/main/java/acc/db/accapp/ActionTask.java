package acc.db.accapp;

/**
 * Each run shows the wait message and starts a BackgroundTask. Kind 0 maps to mode 10, kind 1 to
 * 11, and any other kind to 12.
 */
public final class ActionTask implements Runnable {
    public final PosBillActivity owner;
    public final PrintRequest request;
    public final String title;
    public final int kind;
    public ActionTask(PosBillActivity e,String printer, String tt, PrintRequest v,int kind) {
        this.kind=kind;
        this.owner = e;
        this.title = tt;
        this.request =  v;
    }

    @Override
    public final void run() {
        if(kind==0) {
            owner.showMessageOnUi(null, 2131887424, true);
            Thread thread = new BackgroundTask(this, 10);
            thread.start();
        }else if(kind==1) {
            owner.showMessageOnUi(null, 2131887424, true);
            Thread thread = new BackgroundTask(this, 11);
            thread.start();
        }else {
            owner.showMessageOnUi(null, 2131887424, true);
            Thread thread = new BackgroundTask(this, 12);
            thread.start();
        }
    }

    /**
     * This shorter constructor fixes kind at 2, so run always starts BackgroundTask mode 12.
     */
    public ActionTask(PosBillActivity e, String tt, PrintRequest v) {
        this.kind=2;
        this.owner = e;
        this.title = tt;
        this.request = v;
    }
}
