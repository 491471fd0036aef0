/*
 * Text watcher that clears a second field on the owner screen each time the watched field is
 * edited: kind 0 clears priceText and kind 1 clears amountText. The clear happens only while
 * owner.settingsLoaded is true. The flag is set false around the setText call, so any watcher that
 * checks the same flag skips the change this causes. The before and on-change callbacks forward to
 * private methods that are empty.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class ClearTextWatcher implements TextWatcher {

    public final BaseDocumentActivity owner;
    public final int kind;

    public ClearTextWatcher(BaseDocumentActivity screen, int mode) {
        super();
        this.kind = mode;
        this.owner = screen;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (kind) {
            case 0:
                onTextPending(s, start, count, after);
                break;
            case 1:
                onTextPreview(s, start, count, after);
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (kind) {
            case 0:
                onTextQueued(s, start, before, count);
                break;
            case 1:
                onTextChanging(s, start, before, count);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (kind) {
            case 0:
                BaseDocumentActivity owner = this.owner;
                // Nothing is cleared while settingsLoaded is false; afterwards the flag is
                // restored to true.
                if (owner.settingsLoaded) {
                    owner.settingsLoaded = false;
                    owner.priceText.setText("");
                    owner.settingsLoaded = true;
                }
                break;
            case 1:
                owner = this.owner;
                if (owner.settingsLoaded) {
                    owner.settingsLoaded = false;

                    owner.amountText.setText("");

                    owner.settingsLoaded = true;
                }
                break;
        }
    }

    private void onTextQueued(CharSequence s, int start, int before, int count) {
    }

    private void onTextPreview(CharSequence s, int start, int before, int count) {
    }

    private void onTextPending(CharSequence s, int start, int before, int count) {
    }

    private void onTextChanging(CharSequence s, int start, int before, int count) {
    }

}
