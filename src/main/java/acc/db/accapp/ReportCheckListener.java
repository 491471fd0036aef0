/*
 * Redraws a GraphReport whenever a bound check box changes. Every mode, 0 to 3 and any other,
 * calls updateGraph, and the new checked state is not passed on.
 */
package acc.db.accapp;

import android.widget.CompoundButton;

public final class ReportCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final GraphReport report;

    public ReportCheckListener(GraphReport graphReport, int mode) {
        this.mode = mode;
        this.report = graphReport;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // mode is kept per listener but does not change what happens.
        switch (mode) {
            case 0:
                report.updateGraph();
                break;
            case 1:
                report.updateGraph();
                break;
            case 2:
                report.updateGraph();
                break;
            case 3:
                report.updateGraph();
                break;
            default:
                report.updateGraph();
                break;
        }
    }
}
