/*
 * Runs ListMaterials.setBalance off the UI thread inside a database transaction, committing on
 * success and rolling back on any exception. Whatever the outcome, the progress dialog is
 * cancelled and a UiUpdateTask3 with code 14 is posted to the materials screen's UI thread.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

// تحديث الرصيد كمجموعة مواد
//#####################################
public final class MaterialTransactionThread extends Thread
{
    public final ListMaterials materials;
    public final BalanceLine callback;
    public final ProgressDialog progress;
    /**
     * quantity, unitPrice and amount are passed unchanged to setBalance together with callback.
     */
    public final int quantity, index;
    public final double unitPrice, amount;


    //البناء
    //#################################
    public MaterialTransactionThread(ListMaterials materials, double amount, BalanceLine callback, int quantity, double unitPrice, ProgressDialog progress, int index)
    {
        this.materials = materials;
        this.amount=amount;
        this.callback=callback;
        this.quantity=quantity;
        this.unitPrice=unitPrice;
        this.progress = progress;
        this.index = index;
    }


    //تنفيذ التعليمة
    //#################################
    @Override
    public final void run()
    {
        final ListMaterials materials = this.materials;
        final Dialog progress = this.progress;
        final boolean isBegin= AppContext.getDatabase().transactionBegin();
        try
        {
            // Returns inside the try, so the finally block still cancels the progress dialog and
            // posts the UI task.
            if(isBegin==false)return;
            materials.setBalance(this.amount,this.callback
                    ,this.quantity,this.unitPrice);
            AppContext.getDatabase().transactionSuccess();
        }
        catch (Exception error)
        {
            // Rollback follows only a begun transaction, because a failed begin returns before any
            // work that could throw.
            AppContext.getDatabase().transactionRollback();
            ArbGlobal.addError("Acc134",error);
        }
        finally
        {
            progress.cancel();
            materials.runOnUiThread(new UiUpdateTask3(this,14));
        }
    }
}
