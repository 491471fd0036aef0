/*
 * Handles clicks on a graph report: mode 0 opens the chart image in a zoom viewer, and any other
 * mode passes the click to the report's secondary handler.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import arb.mhm.arbimagezoom.ArbImageZoom;
import arb.mhm.arbstandard.ArbGlobal;

public final class GraphClickListener implements View.OnClickListener {

    public final int mode;
    public final GraphReport report;

    public GraphClickListener(GraphReport report, int mode) {
        this.mode = mode;
        this.report = report;
    }

    @Override
    public final void onClick(View view) {

        switch (mode) {
            case 0:
                GraphReport dd = this.report;
                try {
                    // Requires the chart view to hold a BitmapDrawable; any other drawable throws
                    // ClassCastException, which is caught and logged.
                    Bitmap b = ((BitmapDrawable) dd.chartImage.getDrawable()).getBitmap();
                    new ArbImageZoom().Execute(dd, b);

                } catch (Exception ex) {
                    ArbGlobal.addError("DB370", ex);
                }
                break;
            default:
                this.report.onSecondaryClick();
        }
    }
}
