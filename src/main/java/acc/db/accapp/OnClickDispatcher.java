/*
 * Routes a dialog button press to one of three actions chosen by kind. The stored owner, key and
 * input objects are cast at click time to the types that action needs. The first constructor fixes
 * kind 0 for a DatabaseManager import. The second constructor lets the caller pick the kind for a
 * ScreenBaseActivity owner.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;
import app.activation.UiRunnable2;

import android.content.DialogInterface;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Casts in onClick follow kind: 0 expects a DatabaseManager, an EditText and a String path; 1 a
 * PosBillActivity with String key and input; any other value an ActivationActivity, a UiRunnable2
 * key and an EditText.
 */
public final class OnClickDispatcher implements DialogInterface.OnClickListener {

    public final Object key;
    public final Object input;
    public final Object owner;
    public final int kind;

    /** Dialog button handler; kind selects the action that runs on click. */
    public OnClickDispatcher(DatabaseManager owner, EditText input, String key) {
        // Kind 0 is fixed here, so a listener built with this constructor always takes the
        // decrypt-import branch in onClick.
        this.kind = 0;
        this.owner = owner;
        this.input = input;
        this.key = key;
    }

    public OnClickDispatcher(ScreenBaseActivity owner, Object key, Object input, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                DatabaseManager mgr = (DatabaseManager) owner;
                EditText passwordInput = (EditText) input;
                String dbPath = (String) key;
                // The password is read when the button is pressed, not when the listener is built,
                // so it holds whatever was typed last.
                String password = passwordInput.getText().toString();
                mgr.decryptImport(dbPath, password, "v2_");
                break;
            case 1:
                String currentType = (String) key;
                PosBillActivity bill = (PosBillActivity) owner;
                try {
                    String zeroId = "00000000-0000-0000-0000-000000000000";
                    // isPhoneChecked is cleared before either note handler runs, and it stays
                    // cleared even if that handler throws.
                    bill.isPhoneChecked = false;
                    // A key other than the zero GUID is passed to onNoteChanged; when the key is
                    // the zero GUID, the input string goes to onDiscountNoteChanged instead.
                    if (!currentType.equals(zeroId)) {
                        bill.onNoteChanged(currentType);
                    } else {
                        bill.onDiscountNoteChanged((String) input);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1053", e);
                }
                break;
            default:
                try {
                    UiRunnable2 country = (UiRunnable2) key;
                    String codeText = ((EditText) input).getText().toString();
                    // The typed text is converted with ArbConvert.StrToInt before
                    // transferActivation runs. Any exception in this branch, including a failed
                    // cast, is dropped without being logged.
                    int code = ArbConvert.StrToInt(codeText);
                    ((ActivationActivity) owner).transferActivation(country, code);
                } catch (Exception ignored) {
                }
                break;
        }
    }
}
