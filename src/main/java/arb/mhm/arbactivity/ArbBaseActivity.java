/*
 * Base activity that adds permission requests, keyboard helpers, message and yes/no dialogs, and a
 * staged startup sequence driven by a timer. startTimer schedules a single Timer tick and posts
 * the tick's work to a Handler. That work advances timeStart and calls indexTime. indexTime runs
 * the overridable hooks startSetting, reloadLanguageReg, openConnection and reloadLanguageDB when
 * timeStart equals 10, 25, 50 and 60, marks the program shown at 100, and otherwise re-arms the
 * timer for the next step. Subclasses override those hooks and receive showQuestion answers
 * through an OnSetQuestion listener registered with setOnSetQuestion.
 */
package arb.mhm.arbactivity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class ArbBaseActivity extends ArbCompatActivity {
    //region *** Obj ***
    public int timeStart = 0;
    /**
     * Becomes true through showProgram when the startup count reaches 100.
     */
    public boolean isShowProgram = false;
    public boolean isDoubleClose = false;
    /**
     * Receives the OK/cancel answer from showQuestion; while null, answers are dropped.
     */
    public OnSetQuestion mOnSetQuestion;

    //endregion
    //region *** Part ***
    public boolean checkPermission(@NonNull String strPermission) {
        // Returns true only when the permission is not granted and no rationale is due, after
        // firing a request. A granted permission, a case needing rationale, or an exception all
        // return false. The user's answer arrives later in the activity's permission result
        // callback.
        try {
            int result = ContextCompat.checkSelfPermission(this, strPermission);

            if (result != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, strPermission)) {
                    // Code 23 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(this, new String[]{strPermission}, 23);
                    return true;
                }
            }
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
        return false;
    }
    //endregion
    //region *** Code ***
    public void addError(String caption, Exception er) {
        ArbGlobal.addError(caption, er);
    }

    public void addMes(String mes) {
        ArbGlobal.addMes(mes);
    }

    public void closeAll() {
        // Finishes the activity and then ends the whole process with status 0, so no code after
        // the call runs.
        super.finish();
        System.exit(0);
    }

    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            // With no focused view there is no window token to hide the keyboard from, so nothing
            // happens.
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void hideKeyboardStart() {
        try {
            // Sets the window's soft input state to hidden; any failure is ignored without
            // logging.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception er) {
        }
    }

    /**
     * Each step fires only when timeStart equals its exact value, so timeStart must rise by one
     * per call to reach every step. Returns false to stop the sequence, either because
     * openConnection failed or because 100 was reached. It returns true otherwise, including after
     * a caught exception. Passing showProgram true schedules the next tick.
     */
    public boolean indexTime(int duration, boolean showProgram) {
        try {
            //region *** Part-1 ***
            if (timeStart == 10) {
                startSetting();
            }
            //endregion
            //region *** Part-2 ***
            if (timeStart == 25) {
                reloadLanguageReg();
            }
            //endregion
            //region *** Part-3 ***
            if (timeStart == 50) {
                boolean isProject = openConnection();
                // A false openConnection stops the chain at 50. No further timer is scheduled, and
                // the duration-0 loop breaks.
                if (!isProject) {
                    return false;
                }
            }
            //endregion
            //region *** Part-4 ***
            if (timeStart == 60) {
                reloadLanguageDB();
            }
            //endregion
            //region *** Part-5 ***
            if (timeStart == 75) {
                // The 75% message appears only for tick delays above 1 ms, so a duration-0 run
                // stays silent.
                if (duration > 1) {
                    ArbGlobal.showMes(this, getString(R.string.arb_loading) + " 75%");
                }
            }
            //endregion
            //region *** Part-6 ***
            if (timeStart >= 100) {
                // Reaching 100 ends the sequence whether or not showProgram was passed.
                showProgram();
                return false;
            }
            //endregion
            if (showProgram) {
                startTimer(duration);
            }
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
        return true;
    }

    public boolean permissionREAD_PHONE_STATE() {
        return checkPermission(Manifest.permission.READ_PHONE_STATE);
    }

    public boolean permissionBLUETOOTH() {
        // Both checks may issue requests, but only the BLUETOOTH_ADMIN result is returned.
        checkPermission(Manifest.permission.BLUETOOTH);
        return checkPermission(Manifest.permission.BLUETOOTH_ADMIN);
    }

    public boolean permissionWRITE_EXTERNAL_STORAGE() {
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean permissionFullWifi() {
        // Each check may fire its own request; only the result for the last permission is
        // returned.
        checkPermission(Manifest.permission.INTERNET);

        checkPermission(Manifest.permission.ACCESS_NETWORK_STATE);

        checkPermission(Manifest.permission.CHANGE_WIFI_STATE);

        checkPermission(Manifest.permission.ACCESS_WIFI_STATE);

        return checkPermission(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE);
    }

    public void setOnSetQuestion(OnSetQuestion os) {
        mOnSetQuestion = os;
    }

    public void showKeyboard(EditText editText) {
        try {
            // Requires some view to have focus, not necessarily editText; otherwise the keyboard
            // is not requested.
            if (getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(editText, 0);
            }
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void showMes(int strResourceId) {
        try {
            ArbGlobal.showMes(this, strResourceId);
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void showMes(String mes) {
        try {
            ArbGlobal.showMes(this, mes);
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void showMesDialog(int strResourceId) {
        showMesDialog(getString(strResourceId));
    }

    public void showMesDialog(final String mes) {
        // Posted to the UI thread so the dialog can be requested from timer or background threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMesDialogNow(mes);
            }
        });
    }

    public void showProgram() {
        isShowProgram = true;
    }

    public void showQuestion(String str) {
        showQuestion(str, getString(R.string.arb_ok), getString(R.string.arb_cancel));
    }

    public void showQuestion(final String pStr, final String pOK, final String pCancel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showQuestionNow(pStr, pOK, pCancel);
            }
        });
    }

    public void startTimer() {
        // The default tick delay is 14 ms.
        startTimer(14);
    }

    public void startTimer(final int duration) {
        // new Handler() binds to the calling thread's Looper, so startTimer must be called on a
        // Looper thread, normally the UI thread. Each tick's work runs there.
        final Handler handler = new Handler();
        final Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                // Cancelling on the first run makes each Timer one-shot; every step creates a new
                // Timer.
                timer.cancel();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // With duration 0, a single posted run counts timeStart up to 100 and
                            // calls indexTime for each value. Starting from 0, it runs steps 10,
                            // 25, 50 and 60, stays silent at 75, and breaks at 100 when indexTime
                            // returns false.
                            if (duration == 0) {
                                while (timeStart < 100) {
                                    timeStart++;
                                    if (!indexTime(duration, false)) {
                                        break;
                                    }
                                }
                            } else {
                                // Otherwise it advances one step, and indexTime schedules the next
                                // tick. A full run from 0 takes about 100 ticks, so at least 1.4 s
                                // with the default 14 ms.
                                timeStart++;
                                indexTime(duration, true);
                            }
                        } catch (Exception er) {
                            addError("ArbActivity 001", er);
                        }
                    }
                });
            }
        };

        if (duration == 0) {
            // Duration 0 still runs asynchronously, after a 1 ms delay.
            timer.schedule(doAsynchronousTask, 1);
        } else {
            timer.schedule(doAsynchronousTask, duration);
        }
    }

    /**
     * An empty hook that subclasses may override.
     */
    public void startAdsHeight(int height) {
    }

    /**
     * A hook called by indexTime at step 25; empty here.
     */
    public void reloadLanguageReg() {

    }

    /**
     * A hook called by indexTime at step 60; empty here.
     */
    public void reloadLanguageDB() {

    }

    /**
     * A hook called by indexTime at step 10; empty here.
     */
    public void startSetting() {

    }

    public boolean openConnection() {
        // Returning true lets the startup sequence continue past step 50.
        return true;
    }

    //endregion
    private void showMesDialogNow(String pStr) {
        try {
            final AlertDialog.Builder ab = new AlertDialog.Builder(this);
            ab.setMessage(pStr);
            // Not cancelable, so the cancel button is the only way to close the message.
            ab.setCancelable(false);
            ab.setNegativeButton(this.getString(R.string.arb_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            ab.create().show();
        } catch (Exception er) {
            ArbGlobal.addError("ArbActivity 010", er);
        }
    }

    private void showQuestionNow(String pStr, String pOK, String pCancel) {
        final AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(pStr);
        // Not cancelable, so the dialog closes only through one of its two buttons, and each
        // button reports its answer to the listener.
        ab.setCancelable(false);
        ab.setPositiveButton(pOK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            setCurrentQuestion(true);
                        } catch (Exception er) {
                            ArbGlobal.addError("ArbActivity 010", er);
                        }
                    }
                });
        ab.setNegativeButton(pCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            setCurrentQuestion(false);

                        } catch (Exception er) {
                            ArbGlobal.addError("ArbActivity 010", er);
                        }
                    }
                });
        AlertDialog alertDialog = ab.create();
        alertDialog.show();
    }

    private void setCurrentQuestion(boolean value) {
        // Does nothing while no listener is registered.
        if (mOnSetQuestion != null) {
            mOnSetQuestion.onSetQuestion(value);
        }
    }

    //region *** Class ***
    public interface OnSetQuestion {
        void onSetQuestion(boolean value);
    }

    //endregion
}
