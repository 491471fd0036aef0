/*
 * Routes a click to one of the bill screen's actions. The action is picked by the method code
 * fixed at construction, so one listener class serves every bill button. Code 1 opens the bill
 * options through AppContext rather than calling the activity.
 */
package acc.db.accapp;

import android.view.View;

public final class BillActionClickListener implements View.OnClickListener {
    public final BillBaseActivity object;

    public final int method;
     public  BillActionClickListener(BillBaseActivity as,int method){
        this.method = method;
        this.object = as;
    }
    @Override
    public void onClick(View v) {

        // The code is final and is read on every click, so one listener instance always performs
        // the same action.
        switch (method){
            case 0:
                // أزرار الاصناف
                object.clickAddItems(v);
                break;
            case 1:
                AppContext.openBillOptions(object);
                break;
            case 2:
                object.clickEntryBonds(v);
                break;
            case 3:
                object.clickIntegratedBilling(v);
                break;
            case 4:
                object.clickOriginalBills(v);
                break;
            case 5:
                object.clickPrint(v);
                break;
            case 6:
                object.clickSave(v);
                break;
            case 7: object.clickSource00(v);
                break;
            // Any code outside 0 to 7, negatives included, runs clickSource01.
            default:
                object.clickSource01(v);
                break;
        }
    }
}
