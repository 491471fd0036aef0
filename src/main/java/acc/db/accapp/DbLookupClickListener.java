/*
 * Runs one of four click actions on a lookup edit field, chosen by the action code fixed at
 * construction: scan a barcode, show the matched card, open a card from the typed search text, or
 * run a search. Each branch logs its own error code instead of throwing.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DbLookupClickListener implements View.OnClickListener {
    public final int action;
    public final DbLookupEditText editText;

    public DbLookupClickListener(DbLookupEditText editText, int action) {
        this.action = action;
        this.editText = editText;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    AppContext.openBarcodeScanner(this.editText.activity, 10);
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB200", ex);
                }
                return;
            case 1: {
                DbLookupEditText editText = this.editText;
                try {
                    // currentRow is read only after lookupByText(false) has run, so showCard gets
                    // the row as that lookup left it.
                    editText.lookupByText(false);
                    editText.showCard(v, editText.currentRow.guid, editText.getText().toString());
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB387", ex);
                }
                return;
            }
            case 2: {
                DbLookupEditText editText = this.editText;
                try {
                    editText.cardGuid = "00000000-0000-0000-0000-000000000000";
                    // The card name comes from the search box, not from the field's own text, and
                    // both values are set before openCurrent runs.
                    editText.cardName = editText.searchEditText.getText().toString();
                    editText.openCurrent();
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB389", ex);
                }
                return;
            }
            default: {
                DbLookupEditText editText = this.editText;
                try {
                    // Searches with the search box text and an empty second argument, then hides
                    // the keyboard.
                    editText.search(editText.searchEditText.getStr(), "");
                    editText.activity.hideKeyboard();
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB159", ex);
                }
                return;
            }
        }
    }
}
