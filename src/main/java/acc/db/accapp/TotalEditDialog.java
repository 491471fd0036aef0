/*
 * Holds the state of a payment dialog on a POS bill, where one amount, or two in dual mode, is
 * entered against a total. updateResult shows the amounts minus the total. On a first call,
 * applyTotal fills an empty active amount with the remainder. On a later call it rejects
 * negatives, writes the amounts back to the bill screen, calls onCashChanged with the stored
 * anchor and flags, and dismisses the dialog.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class TotalEditDialog
{
    public PosBillActivity state;
    public LocalizedDialog dialog;
    public ArbDBEditTotal firstEdit;
    public ArbDBEditTotal secondEdit;
    public ArbDBEditTotal totalEdit;
    public ArbDBEditTotal resultEdit;
    public View anchorView;
    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public boolean dualMode;
    public boolean secondActive;

    /**
     * The second edit is active only in dual mode with secondActive set; otherwise the first edit
     * is active.
     */
    public static ArbDBEditTotal getActiveEdit(TotalEditDialog editor)
    {
        return editor.dualMode && editor.secondActive ? editor.secondEdit : editor.firstEdit;
    }

    public static void applyTotal(TotalEditDialog editor)
    {
        AmountEditText bill = editor.totalEdit;
        boolean billMode = editor.dualMode;
        AmountEditText secondEdit = editor.secondEdit;
        AmountEditText firstEdit = editor.firstEdit;

        try
        {
            double value1 = firstEdit.getDouble();
            double value2 = secondEdit.getDouble();

            // Fill an empty active amount with the rest of the total
            if (billMode && editor.secondActive)
            {
                // Example: total 100, first 30, second active and empty. The second becomes 70,
                // the result shows 0, and the dialog stays open for another press.
                if (value2 == 0)
                {
                    secondEdit.setPrice(bill.getDouble() - value1);
                    editor.updateResult();
                    return;
                }
            }
            else if (value1 == 0)
            {
                firstEdit.setPrice(bill.getDouble() - value2);
                editor.updateResult();
                return;
            }

            // Check if no negative values
            if (value1 < 0)
            {
                // All three values must be non-negative, so amounts that fall short of the total
                // (a negative result) are refused.
                AppContext.showMessage(R.string.error_no_negative_value);
                return;
            }
            else if (value2 < 0)
            {
                AppContext.showMessage(R.string.error_no_negative_value);
                return;
            }
            else if (editor.resultEdit.getDouble() < 0)
            {
                AppContext.showMessage(R.string.error_no_negative_value);
                return;
            }

            // Save values
            editor.state.paidAmount = value1;
            // paidAmount always takes the first amount; the second goes to payBankEdit only in
            // dual mode and when it is non-zero.
            if (billMode && value2 != 0)
                editor.state.payBankEdit.setPrice(value2);
            editor.state.onCashChanged(editor.anchorView, editor.flagOne, editor.flagTwo, editor.flagThree, editor.flagFour, true);
            editor.dialog.dismiss();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc638", ex);
        }
    }

    public final void highlightActiveEdit()
    {
        if (!dualMode)
            return;

        if (secondActive)
        {
            // The active edit gets one background and the other edit the second, swapped when the
            // active side changes; single mode leaves both unchanged.
            firstEdit.setBackgroundColor(-2302756);
            secondEdit.setBackgroundColor(-24454);
        }
        else
        {
            firstEdit.setBackgroundColor(-24454);
            secondEdit.setBackgroundColor(-2302756);
        }
    }

    public final void updateResult()
    {
        try
        {
            double bill = totalEdit.getDouble();
            double value1 = firstEdit.getDouble();
            double value2 = secondEdit.getDouble();
            // For example, 60 + 50 - 100 gives 10; a negative result means the amounts fall short
            // of the total.
            resultEdit.setPrice(value1 + value2 - bill);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc641", ex);
        }
    }
}
