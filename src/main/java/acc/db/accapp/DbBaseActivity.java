package acc.db.accapp;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Base of the app's activities: messages, error log, keyboard, and the database questions whose
 * answer goes to mOnSetDBQuestion (DbQuestionButtonListener).
 */
public abstract class DbBaseActivity extends ArbCompatActivity {

    public DbQuestionListener mOnSetDBQuestion;

    public void setOnSetDBQuestion(DbQuestionListener listener) {
        mOnSetDBQuestion = listener;
    }

    /** Asks a yes/no question; the answer reaches mOnSetDBQuestion with questionId. */
    public void showQuestion(String message, int questionId) {
        runOnUiThread(new ConfirmDialogTask(this, message, getString(R.string.arb_yes), getString(R.string.arb_no), questionId));
    }

    public void addError(String caption, Exception er) {
        ArbGlobal.addError(caption, er);
    }

    public void addMes(String mes) {
        ArbGlobal.addMes(mes);
    }

    public void showMes(int resId) {
        showMes(getString(resId));
    }

    public void showMes(String mes) {
        try {
            ArbGlobal.showMes(this, mes);
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void showMesDialog(int resId) {
        showMesDialog(getString(resId));
    }

    public void showMesDialog(Exception err) {
        showMesDialog(err.getMessage() == null ? err.toString() : err.getMessage());
    }

    /** A dialog with the title of titleId and the text; it may be called from any thread. */
    public void showMesDialog(int titleId, String text) {
        showMesDialog(getString(titleId) + "\n" + text);
    }

    /** A dialog with the title and the text; it may be called from any thread. */
    public void showMesDialog(String title, String text) {
        showMesDialog(title + "\n" + text);
    }

    /** Shows the text in a dialog; it may be called from any thread. */
    public void showMesDialog(String mes) {
        runOnUiThread(new UiActionTask(this, mes, 3));
    }

    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }

    public void showKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } catch (Exception er) {
            addError("ArbActivity 001", er);
        }
    }
}
