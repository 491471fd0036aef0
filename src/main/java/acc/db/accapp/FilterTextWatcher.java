/*
 * Text watcher that refreshes a BondsPos list whenever the watched field changes, as long as
 * owner.watchEnabled is true. Mode 1 also clears the search field before refreshing.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class FilterTextWatcher implements TextWatcher {

    public final int mode;
    public final BondsPos owner;
    public FilterTextWatcher(BondsPos own,int modeInt) {
        mode = modeInt;
        owner= own;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode){
            case 0:
                if (owner.watchEnabled) {
                    owner.refreshList();
                }
                break;
            case 1:
                if (owner.watchEnabled) {
                    // Watching is turned off while the search field is cleared so the setText call
                    // does not trigger a second refresh through a watcher on that field. Watching
                    // is then turned back on before the single refresh.
                    owner.watchEnabled = false;
                    owner.searchEdit.setText("");
                    owner.watchEnabled = true;
                    owner.refreshList();
                }
                break;
            default:
                if (owner.watchEnabled){
                    owner.watchEnabled = true;
                    owner.refreshList();
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
