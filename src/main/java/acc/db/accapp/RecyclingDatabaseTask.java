/*
 * Runnable that does one of two steps for the RecyclingDatabase activity held by a
 * DatabaseCheckThread, chosen by type. Type 0 asks a yes/no question about negative stock, with
 * its buttons wired to ConfirmDialogDispatcher and DialogButtonListener. Any other type logs the
 * SQL in the developer build and may lock the fiscal year. It then closes the database through the
 * main activity, opens database management with a notice, and finishes the recycling activity.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public final class RecyclingDatabaseTask implements Runnable
{
    public final int type;
    public final DatabaseCheckThread owner;
    
    public RecyclingDatabaseTask(final DatabaseCheckThread owner, final int type)
    {
        this.type = type;
        this.owner = owner;
    }
    
    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            {
                final RecyclingDatabase database = owner.activity;
                final AlertDialog.Builder builder = new AlertDialog.Builder(database);
                builder.setMessage(database.getLang(R.string.recycle_negative_stock_question));
                // Not cancelable, so back or an outside tap cannot dismiss it; only one of the two
                // buttons closes it.
                builder.setCancelable(false);
                builder.setPositiveButton(database.getLang(R.string.btn_yes_confirm), new ConfirmDialogDispatcher(database, 11));
                builder.setNegativeButton(database.getLang(R.string.pos_no), new DialogButtonListener(11));
                builder.create().show();
                return;
            }
            default:
                try
                {
                    // Log the executed SQL only in the developer build...
                    if (ArbDeveloper.isApp)
                    {
                        ArbGlobal.addMes("RecyclingDatabase: Start------------------------------------------------------");
                        ArbGlobal.addMes(owner.activity.database.mesSQL);
                        ArbGlobal.addMes("RecyclingDatabase: End------------------------------------------------------");
                    }
                    // Lock the fiscal year when it was requested...
                    if (owner.activity.countsMatch && owner.activity.consolidateCheckBox.isChecked())
                        AppOptions.saveOption("isLockFiscalYear", Boolean.toString(true), "00000000-0000-0000-0000-000000000000");
                    // The fiscal-year lock is written only when countsMatch is true and the
                    // consolidate box is checked, and before closeDB. The notice passed to
                    // showDatabaseManagement is built from the same countsMatch.
                    AppContext.mainActivity.closeDB();
                    AppContext.mainActivity.showDatabaseManagement(false, RecyclingDatabase.buildNotice(owner.activity, owner.activity.countsMatch));
                    // Runs last; an exception in any earlier step skips it, is logged, and leaves
                    // the recycling activity open.
                    owner.activity.finish();
                }
                catch (Exception ex) { ArbGlobal.addError("Acc1148", ex); }
                return;
        }
    }
}
