/*
 * Implements an on-screen number pad for a CallbackHolder. Clear, backspace and digit keys all
 * rewrite the same ArbDBEditTotal kept in object3, and the remaining action calls
 * CallbackHolder.finishPayment. Each listener instance serves one action code. For action 2 the
 * key text comes from the clicked view's String tag, so one listener can serve every key button.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Keypad buttons that edit the ArbDBEditTotal held in keypad.object3. 0 clears, 1 deletes the last
 * character, 2 appends the tagged key, and anything else finishes the payment.
 */
public final class KeypadClickListener implements View.OnClickListener {
    public final int action;
    public final CallbackHolder keypad;

    public KeypadClickListener(CallbackHolder keypad, int action) {
        this.action = action;
        this.keypad = keypad;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    // object3 must hold an ArbDBEditTotal; any other type fails the cast, the text
                    // is left unchanged and the error is logged as Acc642.
                    ArbDBEditTotal editText = (ArbDBEditTotal) keypad.object3;
                    editText.setText("");
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc642", ex);
                }

                break;

            case 1: {
                CallbackHolder widget = keypad;

                try {
                    String text = ((ArbDBEditTotal) widget.object3).getStr();
                    String result = "";

                    // A one-character text becomes empty, and an empty text stays "", so backspace
                    // never fails on it; "12.5" becomes "12.".
                    if (text.length() == 1) {
                        result = "";
                    } else if (text.length() > 1) {
                        result = text.substring(0, text.length() - 1);
                    }

                    ((ArbDBEditTotal) widget.object3).setText(result);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc640", ex);
                }
                break;
            }
            case 2: {
                CallbackHolder widget = keypad;

                try {
                    String key = (String) v.getTag();
                    String current = ((ArbDBEditTotal) widget.object3).getStr();
                    String value = "0";

                    // A second decimal point is ignored: "." is only added while the current text
                    // has no point yet.
                    if (!key.equals(".") || current.indexOf(".") < 0) {
                        // A text of "0" is replaced by the key rather than extended: "0" then "7"
                        // gives "7", while "0" then "." gives ".", which the next lines turn into
                        // "0.". A result of "00" collapses to "0".
                        value = current.equals("0") ? key : current + key;

                        if (value.equals("00"))
                            value = "0";
                        if (value.equals("."))
                            value = "0.";

                        ((ArbDBEditTotal) widget.object3).setText(value);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc639", ex);
                }
                break;
            }
            default:
                CallbackHolder.finishPayment(keypad);
                break;
        }
    }
}
