/*
 * Handles long clicks for a BaseReportActivity by mode: 0 binds PrintMenu 3's settings to the
 * view, and any other mode prints. It always returns true, so the long click is consumed.
 */
package acc.db.accapp;

import android.view.View;

public final class ReportPrintLongClickListener implements View.OnLongClickListener {
    public final int mode;
    public final BaseReportActivity target;

    public ReportPrintLongClickListener(BaseReportActivity object, int id){
        this.mode = id;
        this.target = object;
    }
    @Override
    public final boolean onLongClick (View v){
        BaseReportActivity baseReport;
        switch (this.mode){
            case 0:
                baseReport = this.target;
                new PrintMenu(3).bindSettings(baseReport, v);
                return true;
            default:
                // Disabled first, so repeated long clicks cannot start another print.
                v.setEnabled(false);
                PrintBillThread printBillThread = new PrintBillThread(this.target, true, v, 0);
                printBillThread.start();
                return true;
        }
    }
}
