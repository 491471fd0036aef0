/*
 * Watches edits on fields of a MovementFund screen and acts only after the text has changed. Mode
 * 0 refreshes the fund, mode 1 empties the credit field, and any other mode empties the debit
 * field.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

public final class FieldClearWatcher implements TextWatcher {

    public final int mode;
    public final MovementFund fund;

    public FieldClearWatcher(MovementFund fund, int mode) {

        this.mode = mode;
        this.fund = fund;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        switch (mode) {

            case 0: {

                fund.refresh();

                break;

            }

            case 1: {

                // typing into one amount field clears the opposite one
                if(fund.loaded) {

                    // Clearing loaded around setText stops any FieldClearWatcher on the cleared
                    // field from acting on that change, so the two fields do not clear each other
                    // back and forth.
                    fund.loaded = false;
                    fund.creditEdit.setText("");
                    fund.loaded = true;

                }

                break;

            }
            default: {

                if(fund.loaded){

                    fund.loaded = false;
                    fund.debitEdit.setText("");
                    fund.loaded = true;

                }

                break;

            }

        }

    }

}
