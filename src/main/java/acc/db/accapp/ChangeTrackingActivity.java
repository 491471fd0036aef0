/*
 * Base activity that tracks unsaved edits with the exitConfirm flag and asks before closing while
 * it is set. applyLayoutStyles walks the view tree under mainLayout, attaching SwitchTextWatcher
 * to amount fields and click listeners to checkboxes and radio buttons, then startBackgroundTask
 * clears the flag and starts loading through LoadRunnable. finish and back presses go through
 * confirmQuit, which either closes at once through quit and quitFinish or shows a Yes, Cancel, No
 * dialog. needShowMessage and dismissDialogWait post their work to the UI thread.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;

import arb.mhm.arbstandard.ArbGlobal;

public abstract class ChangeTrackingActivity extends ScreenBaseActivity {

    /**
     * When true, back and finish go to the confirmation dialog instead of closing; setExitConfirm
     * writes it only while confirmEnabled is true.
     */
    public boolean exitConfirm = false;
    /**
     * While false, setExitConfirm leaves exitConfirm unchanged, so the confirmation state stays at
     * its current value.
     */
    public boolean confirmEnabled = true;
    public ProgressDialog waitDialog;
    /**
     * Read by quitFinish after the activity finishes, to make the main activity reload its
     * balance.
     */
    public boolean reloadBalanceOnQuit = false;
    /**
     * Taken once per instance from AppOptions; when true it forces the show flag to true in
     * needShowMessage and dismissDialogWait.
     */
    public boolean showWaitDialog = AppOptions.isServerModeAllowed();

    /**
     * The flag given to DialogUpdateTask is showWaitDialog OR showAllways; the task runs through
     * runOnUiThread, so callers may be on any thread.
     */
    public final void needShowMessage(final View showerView, final int message, final boolean showAllways) {

        try {

            boolean show;

            if (this.showWaitDialog == true) {
                show = true;
            } else {
                show = showAllways;
            }
            
            runOnUiThread(new DialogUpdateTask(this, showerView, show, message));

        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }

    }

    /**
     * Walks only direct children that are LinearLayouts and leaves other children alone; together
     * with styleLayout this recurses through nested frames and layouts.
     */
    public final void styleFrame(FrameLayout frame) {

        try {

            int childCount = frame.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View view = frame.getChildAt(i);

                if (view instanceof LinearLayout) {
                    styleLayout((LinearLayout) view);
                }

            }

        } catch (Exception e) {
            ArbGlobal.addError("DB040", e);
        }

    }

    /**
     * Depth-first pass over direct children that takes the first branch whose type matches, so
     * branch order decides where a view fitting several types goes. An exception inside one
     * container's block is logged there and the walk moves on to the next sibling; one outside
     * those blocks ends this level and is logged as DB020.
     */
    public final void styleLayout(LinearLayout layoutView) {

        try {

            int childCount = layoutView.getChildCount();

            for (int i = 0; i < childCount; i++) {

                View view = layoutView.getChildAt(i);

                // TabHost is a FrameLayout subclass, so it is tested before the FrameLayout
                // branch; its TabWidget goes to setElement and its content frames are walked.
                if (view instanceof TabHost) {

                    TabHost tabHost = (TabHost) view;

                    try {

                        int count = tabHost.getChildCount();

                        for (int i2 = 0; i2 < count; i2++) {

                            View item = tabHost.getChildAt(i2);

                            if (item instanceof TabWidget) {
                                setElement((TabWidget) item);
                            } else if (item instanceof FrameLayout) {
                                styleFrame((FrameLayout) item);
                            }
                        }

                    } catch (Exception e) {
                        ArbGlobal.addError("DB041", e);
                    }


                } else if (view instanceof FrameLayout) {

                    styleFrame((FrameLayout) view);

                } else if (view instanceof TabWidget) {


                    TabWidget tabWidget = (TabWidget) view;

                    try {

                        int count = tabWidget.getChildCount();

                        for (int i2 = 0; i2 < count; i2++) {


                            View item = tabWidget.getChildAt(i2);

                            if (item instanceof FrameLayout) {
                                styleFrame((FrameLayout) item);
                            }


                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB039", e);
                    }


                } else if (view instanceof ScrollView) {

                    ScrollView scrollView = (ScrollView) view;


                    try {

                        int count = scrollView.getChildCount();

                        for (int i2 = 0; i2 < count; i2++) {


                            View item = scrollView.getChildAt(i2);

                            if (item instanceof LinearLayout) {
                                styleLayout((LinearLayout) item);
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB038", e);
                    }


                } else if (view instanceof LinearLayout) {

                    styleLayout((LinearLayout) view);

                } else if (view instanceof AmountEditText) {

                    AmountEditText numberEdit = (AmountEditText) view;

                    try {
                        // addTextChangedListener adds rather than replaces, so walking the same
                        // tree twice gives each amount field a second watcher.
                        numberEdit.addTextChangedListener(new SwitchTextWatcher(this, 1));

                    } catch (Exception e) {
                        ArbGlobal.addError("DB021", e);
                    }

                } else if (view instanceof CheckBox) {

                    CheckBox checkBox = (CheckBox) view;

                    try {
                        // Checkboxes get mode 0 and radio buttons mode 1; setOnClickListener
                        // replaces any listener set earlier.
                        checkBox.setOnClickListener(new SetExitConfirmClickListener(this, 0));
                    } catch (Exception e) {
                        // failures here are ignored
                    }

                } else if (view instanceof RadioButton) {

                    RadioButton radioButton = (RadioButton) view;

                    try {
                        radioButton.setOnClickListener(new SetExitConfirmClickListener(this, 1));
                    } catch (Exception e) {
                        // failures here are ignored
                    }


                }

            }


        } catch (Exception e) {
            ArbGlobal.addError("DB020", e);
        }


    }

    /**
     * A view that is not a LinearLayout makes the cast throw, so the error is logged as DB043 and
     * loading never starts; a missing view is instead caught inside styleLayout and loading still
     * starts.
     */
    public final void applyLayoutStyles(ChangeTrackingActivity activity) {

        try {

            View layoutView = activity.findViewById(R.id.mainLayout);

            styleLayout((LinearLayout) layoutView);

            // Runs only after the listeners are attached, and clears exitConfirm before the load.
            startBackgroundTask();

        } catch (Exception e) {
            ArbGlobal.addError("DB043", e);
        }

    }

    /**
     * Passes false for showAlltime, so the flag sent on is just showWaitDialog.
     */
    public void closeDialogWait(final View showerView) {
        dismissDialogWait(showerView, false);
    }

    public final void showMessageById(int resId) {
        needShowMessage(null, resId, false);
    }

    /**
     * allowShow is showWaitDialog OR showAlltime, and TaskRunnable mode 0 receives it on the UI
     * thread.
     */
    public final void dismissDialogWait(View showerView, boolean showAlltime) {

        boolean allowShow;

        if (showWaitDialog == true) {
            allowShow = true;
        } else if (showAlltime == true) {
            allowShow = true;
        } else {
            allowShow = false;
        }

        try {
            runOnUiThread(new TaskRunnable(this, showerView, allowShow, 0));
        } catch (Exception e) {
            ArbGlobal.addError("DB218", e);
        }

    }

    public final void startBackgroundTask() {

        try {

            setExitConfirm(false);

            // Off the main thread, work is posted back to the UI thread. On it, a LoadRunnable
            // thread is started.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                runOnUiThread(new UiTask(this, 5));
            } else {
                new LoadRunnable(this, 0).start();
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB038", e);
        }

    }


    public void onLoadComplete() {

    }

    @Override
    public boolean quit() {
        quitFinish();
        return true;
    }


    public void setExitConfirm(boolean value) {

        if (confirmEnabled) {
            exitConfirm = value;
        }

    }


    /**
     * Every finish call is routed through confirmQuit, so the real close happens only through
     * super.finish in quitFinish; calling finish from there would come straight back here.
     */
    @Override
    public void finish() {
        confirmQuit();
    }

    /**
     * With no pending changes the platform's back handling runs; otherwise finish sends it to the
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        try {
            if (exitConfirm == false) {
                super.onBackPressed();
            } else {
                finish();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }
    }


    public void confirmQuit() {

        try {

            if (exitConfirm == false) {
                quit();
            } else {

                // setCancelable(false) means back or an outside tap cannot dismiss it; Yes and No
                // both use DialogClickListener, with codes 1 and 0, and Cancel uses
                // DialogButtonListener.
                AlertDialog.Builder dialog = new AlertDialog.Builder(ChangeTrackingActivity.this);
                dialog.setMessage(AppContext.translate(R.string.AreYouWantQuit_msg));
                dialog.setCancelable(false);
                dialog.setPositiveButton(AppContext.translate(R.string.yes), new DialogClickListener(this, 1));
                dialog.setNeutralButton(AppContext.translate(R.string.Cancel), new DialogButtonListener(5));
                dialog.setNegativeButton(AppContext.translate(R.string.No), new DialogClickListener(this, 0));
                dialog.create().show();

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB432", e);
        }

    }


    @Override
    public final void quitFinish() {

        try {
            super.finish();
            // The main screen's balance is reloaded as this activity closes.
            if (reloadBalanceOnQuit == true) {
                AppContext.mainActivity.reloadBalance("quit");
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB202", e);
        }


    }


}
