/*
 * Text watcher that stores an index and, in each of the three TextWatcher callbacks, only reads
 * that index into a local variable, so edits to the watched field cause no effect. The six private
 * react helpers have empty bodies and are not called from this class.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class IndexTextWatcher implements TextWatcher {
    /**
     * Set once by the constructor; the callbacks read it but pass it nowhere.
     */
    public final int index;

    public IndexTextWatcher(int i) {
        this.index = i;
    }

    private final void reactAfterEdit(Editable editable) {
    }

    private final void reactBeforeEdit(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void reactEditHook(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void reactEditStop(Editable editable) {
    }

    private final void reactOnEdit(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void reactTextHook(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable s) {
        int i = this.index;
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        int i = this.index;
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int i = this.index;
    }
}
