/*
 * Reacts to currency spinner selections in a BaseDocumentActivity by setting the rate field that
 * belongs to that spinner. Choosing the spinner's own selectedIndex locks the field at 1 and
 * resets the stored index to -1. Choosing another position unlocks the field, and fills it with
 * AppContext.getCurrencyRate for that currency at the document date only when the position differs
 * from the stored index. Choosing the same other currency again therefore keeps whatever the field
 * already holds. Failures are logged under one code.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Currency spinner listener for BaseDocumentActivity. type 0 handles the main currency; any other
 * value handles the second currency.
 */
public final class ItemSpinnerListener implements AdapterView.OnItemSelectedListener
{
    public final int type;
    public final BaseDocumentActivity owner;

    public ItemSpinnerListener(BaseDocumentActivity owner, int type)
    {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id)
    {
        switch(this.type)
        {
            case 0:
                this.onCurrencyChanged(position);
                break;
            default:
                this.onSecondCurrencyChanged(position);
                break;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent)
    {
        // Clearing the selection changes nothing for either spinner.
        switch(this.type)
        {
            case 0:
                break;
            default:
                break;
        }
    }

    private void onCurrencyChanged(int position)
    {
        try
        {
            // The main currency's decimal places are refreshed on every selection, before the rate
            // logic runs.
            this.owner.DecimalsPrice = this.owner.currencySpinner.getDecimals();

            // Example: with selectedIndex 0, choosing position 0 sets rate 1; choosing position 2
            // twice fetches the rate only the first time.
            if(this.owner.currencySpinner.selectedIndex == position)
            {
                this.owner.rateTotal.setEnabled(false);
                this.owner.rateTotal.setDouble(1.0);
                this.owner.currencyIndex = -1;
            }

            else
            {
                this.owner.rateTotal.setEnabled(true);

                if(this.owner.currencyIndex != position)
                {
                    this.owner.currencyIndex = position;
                    this.owner.rateTotal.setDouble(AppContext.getCurrencyRate(this.owner.currencySpinner.getGUID(), this.owner.dateEdit.getDate()));
                }
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc520", e);
        }
    }

    private void onSecondCurrencyChanged(int position)
    {
        try
        {
            // Position 0 is tested first, so it empties and disables the field even when it also
            // equals selectedIndex.
            if(position == 0)
            {
                this.owner.convertedTotal.setEnabled(false);
                this.owner.convertedTotal.setText("");
                this.owner.secondCurrencyIndex = -1;
            }

            else if(this.owner.secondCurrencySpinner.selectedIndex == position)
            {
                this.owner.convertedTotal.setEnabled(false);
                this.owner.convertedTotal.setText("1");
                this.owner.secondCurrencyIndex = -1;
            }

            else
            {
                // Enabled on every other choice, but only refilled when the stored index differs
                // from the position.
                this.owner.convertedTotal.setEnabled(true);

                if(this.owner.secondCurrencyIndex != position)
                {
                    this.owner.secondCurrencyIndex = position;
                    this.owner.convertedTotal.setDouble(AppContext.getCurrencyRate(this.owner.secondCurrencySpinner.getGUID(), this.owner.dateEdit.getDate()));
                }
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc520", e);
        }
    }

}
