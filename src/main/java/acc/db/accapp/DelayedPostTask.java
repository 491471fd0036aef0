/*
 * Runs on a timer thread and, by mode, posts one UI runnable to the handler so it executes on the
 * handler's thread; each runnable gets this task, whose target field it reads.
 */
package acc.db.accapp;

import android.os.Handler;

import java.util.TimerTask;

public final class DelayedPostTask extends TimerTask {
    public final int mode;
    // read by the posted runnables through this task
    public final Object target;
    public final Handler handler;

    public DelayedPostTask(Object target, Handler handler, int mode) {
        this.mode = mode;
        this.target = target;
        this.handler = handler;
    }

    @Override
    public final void run() {
        // mode picks the UI action that is posted to the handler's thread
        switch (mode) {
            case 0:
                handler.post(new UiTask(this, 1));
                break;
            case 1:
                handler.post(new UiUpdateTask3(this, 6));
                break;
            case 2:
                handler.post(new UiUpdateTask3(this, 17));
                break;
            case 3:
                handler.post(new UiUpdateTask3(this, 26));
                break;
            case 4:
                handler.post(new DispatchRunnable(this, 5));
                break;
            case 5:
                handler.post(new DispatchRunnable(this, 8));
                break;
            // Modes 0 to 5 each map to one runnable and step; every other mode, negative included,
            // posts DispatchRunnable step 20.
            default:
                handler.post(new DispatchRunnable(this, 20));
                break;
        }
    }
}
