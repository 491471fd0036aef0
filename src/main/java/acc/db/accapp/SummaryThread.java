/*
 * Background work for the POS bill screen. Mode 0 builds and shows a profit summary. Any other
 * mode waits 300 ms, then posts a DispatchRunnable with code 1 to the UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class SummaryThread extends Thread{
    public final PosBillActivity owner;public final int mode;
    public SummaryThread(PosBillActivity e,int mode){
        super();
        this.mode=mode;
        owner=e;
    }

    @Override
    public final void run(){
        if(mode==0) {
        PosBillActivity a=owner;
        try {
            // The early return still passes through finally, so the wait dialog closes either way.
            if (!AppContext.isConnected(a)) {
                a.showMes(R.string.msg_no_connection);
                return;
            }
            // mSalePrice is the bill items total, shown as the cost total, and mCash is the amount
            // in totalEdit, shown as the sales total. With 80 and 100, the profit is 20 and the
            // rate is 20*100/80 = 25%.
            double mSalePrice = a.billItems.getTotal(a.getBillState()), mCash = a.totalEdit.getDouble();
            String value = "";
            value = value + a.getLang(R.string.pos_cost_total) + ": " + a.priceFormat(mSalePrice);
            value = value + "\n";
            value = value + "\n";
            value = value + a.getLang(R.string.pos_sales_total) + ": " + a.priceFormat(mCash);
            value = value + "\n";
            value = value + "\n";
            value = value + a.getLang(R.string.pos_profit) + ": " + a.priceFormat(mCash - mSalePrice);
            // The rate line is left out when mSalePrice is zero, which avoids dividing by zero.
            if (mSalePrice != 0) {
                value = value + "\n";
                value = value + "\n";
                value = value + a.getLang(R.string.pos_profit_rate) + ": " + a.priceFormat((mCash - mSalePrice) * 100 / mSalePrice) + "%";
            }
            a.showMesDialog(value);
        }catch (Exception ex) {
            ArbGlobal.addError("Acc259", ex);
        } finally {
            a.closeDialogWait(null);
        }
        }else {
            ArbGlobal.sleepThread(300);
            DispatchRunnable msg = new DispatchRunnable(this,1);
            owner.runOnUiThread(msg);
        }
    }
}
