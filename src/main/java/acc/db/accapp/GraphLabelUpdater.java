/*
 * Fills the five summary labels of the GraphReport held by a ReportLoaderThread and redraws its
 * chart when run. The sales line uses a fixed translated caption, while the other four lines pair
 * caller-supplied captions with the remaining amounts in order. The chart is rendered at the image
 * view's current size, and any error is logged as Acc526.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbstandard.ArbGlobal;

public final class GraphLabelUpdater
    implements Runnable
{

    /**
     * Shown on the sales line; label1 pairs with amount2, label2 with amount3 and so on, so each
     * label sits one position before its amount, e.g. label1 "Qty" and amount2 5 give "Qty: "
     * followed by 5 as formatAmount renders it.
     */
    public final double amount1;
    public final String label1;
    public final double amount2;
    public final String label2;
    public final double amount3;
    public final String label3;
    public final double amount4;
    public final String label4;
    public final double amount5;
    public final ReportLoaderThread owner;

    public GraphLabelUpdater(ReportLoaderThread reportloaderthread, double d, String s, double d1, 
            String s1, double d2, String s2, double d3, String s3, 
            double d4)
    {
        owner = reportloaderthread;
        amount1 = d;
        label1 = s;
        amount2 = d1;
        label2 = s1;
        amount3 = d2;
        label3 = s2;
        amount4 = d3;
        label4 = s3;
        amount5 = d4;
    }

    @Override
    public final void run()
    {
        GraphReport report = owner.report;
        try{
                report.quantityLabel.setTextColor(Color.BLUE);
                report.totalLabel.setTextColor(-16748642);
                report.priceLabel.setTextColor(-14059483);
                report.costLabel.setTextColor(Color.RED);
                report.valueLabel.setTextColor(-6962913);
                report.totalLabel.setText(AppContext.translate(R.string.rep_sales) + ": " + AppStorage.formatAmount(amount1, true));
                report.quantityLabel.setText(label1 + ": " + AppStorage.formatAmount(amount2, true));
                report.priceLabel.setText(label2 + ": " + AppStorage.formatAmount(amount3, true));
                report.costLabel.setText(label3 + ": " + AppStorage.formatAmount(amount4, true));
                report.valueLabel.setText(label4 + ": " + 
                        AppStorage.formatAmount(amount5, true));
                // Width and height are read from the view when run; before layout a view reports
                // 0, and renderBitmap receives those values as given.
                int i = report.chartImage.getWidth();
                int j = report.chartImage.getHeight();
                Bitmap bitmap = report.graphData.renderBitmap(i, j);
                report.chartImage.setImageBitmap(bitmap);
    	}catch(Exception exception){
        ArbGlobal.addError("Acc526", exception);
}
    }
}
