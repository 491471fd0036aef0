/*
 * Reruns the owner's search after every edit of the watched text box. Only afterTextChanged acts:
 * it reads the box through getStr and passes that word to loadSearchResults.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final SearchActivity owner;
    public final ArbDBEditText textBox;

    public SearchTextWatcher(SearchActivity owner, ArbDBEditText textBox) {
        this.owner = owner;
        this.textBox = textBox;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The text is read from the box through getStr rather than from the Editable argument.
        String word = this.textBox.getStr();
        this.owner.loadSearchResults(word);
    }
}
