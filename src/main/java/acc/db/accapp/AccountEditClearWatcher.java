/*
 * Clears one field of an AccountEditAdapter whenever the text in the field it watches changes:
 * mode 0 empties codeEdit, and any other mode empties nameEdit. It only clears while
 * adapter.loaded is true, and it drops that flag for the length of the setText call. If the
 * emptied field is itself watched by another instance of this class, that instance then sees
 * loaded false and leaves its own target alone, so two such watchers cannot keep clearing each
 * other. The before and on-change callbacks route to empty helpers and have no effect.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class AccountEditClearWatcher implements TextWatcher {
    /**
     * Picks the field to clear in afterTextChanged: 0 picks codeEdit, and every other value picks
     * nameEdit.
     */
    public final int mode;
    public final AccountEditAdapter screen;

    public AccountEditClearWatcher(AccountEditAdapter screen, int mode) {
        this.mode = mode;
        this.screen = screen;
    }

    /**
     * The four helpers have empty bodies, so beforeTextChanged and onTextChanged do nothing in
     * either mode.
     */
    private void ignoreChangeA(CharSequence text, int start, int count, int after) {
    }

    private void ignoreChangeB(CharSequence text, int start, int count, int after) {
    }

    private void ignoreChangeC(CharSequence text, int start, int count, int after) {
    }

    private void ignoreChangeD(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                AccountEditAdapter adapter = this.screen;
                // While loaded is false nothing is cleared, so text changes made during that time
                // leave the other field as it is.
                if (adapter.loaded) {
                    // Dropped before setText, because setText fires the emptied field's own
                    // watchers synchronously.
                    adapter.loaded = false;
                    adapter.codeEdit.setText("");
                    // Set back only after setText has returned, so the guard covers exactly the
                    // nested callbacks.
                    adapter.loaded = true;
                    return;
                }

                return;
            default:
                adapter = this.screen;
                if (adapter.loaded) {
                    adapter.loaded = false;
                    adapter.nameEdit.setText("");
                    adapter.loaded = true;
                }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        // Both branches call no-op helpers, so the mode switch here has no visible effect.
        switch (mode) {
            case 0:
                this.ignoreChangeA(text, start, count, after);
                return;
            default:
                this.ignoreChangeB(text, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (mode) {
            case 0:
                this.ignoreChangeC(text, start, before, count);
                return;
            default:
                this.ignoreChangeD(text, start, before, count);
        }
    }
}
