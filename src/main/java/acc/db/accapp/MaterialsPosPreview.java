/*
 * Post-processes each row of the adapter's cells: it derives a unit price, formats amounts,
 * recomputes column 12 and copies two GUID columns into rowStates. It then shows the quantity sum
 * and, when prices are shown, a total footer.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsPosPreview extends ReportPreview {

	@Override
	public final void setFilter(ReportAdapter reportAdapter){
		try {
			double sum = 0;
			double sumTotal=0;
			for (int i = 0; i < reportAdapter.cells[1].length; i++) {

				double qty2=ArbConvert.StrToDouble(reportAdapter.cells[8][i]);
				double total=ArbConvert.StrToDouble(reportAdapter.cells[12][i]);
				// The unit price is column 12 over column 8, skipped when that quantity is 0.
				if(qty2 != 0)
					reportAdapter.cells[9][i] = priceFormat(total /qty2);


				reportAdapter.cells[8][i]=AppStorage.formatAmountString(reportAdapter.cells[8][i]);

				// Column 12 becomes 12 + 11 - 10, e.g. 100 + 5 - 3 = 102, and this value feeds
				// sumTotal.
				reportAdapter.cells[12][i] = priceFormat(ArbConvert.StrToDouble(reportAdapter.cells[12][i]) + ArbConvert.StrToDouble(reportAdapter.cells[11][i]) - ArbConvert.StrToDouble(reportAdapter.cells[10][i]));
				reportAdapter.rowStates[i].guid1=reportAdapter.cells[18][i];
				reportAdapter.rowStates[i].guid5=reportAdapter.cells[19][i];
				reportAdapter.cells[13][i] = priceFormat(reportAdapter.cells[13][i]);
				reportAdapter.cells[14][i]=priceFormat(reportAdapter.cells[14][i]);
				sumTotal=sumTotal+ArbConvert.StrToDouble(reportAdapter.cells[12][i]);
				sum=sum+ArbConvert.StrToDouble(reportAdapter.cells[8][i])*ArbConvert.StrToDouble(reportAdapter.cells[20][i]);
			}
			showMessageOnUi(0,getLang(R.string.MyQty) + ": " + AppStorage.formatWithQtyDecimals(sum,true));
			if(showPrices)
				addFooterLine(1,getLang(R.string.MyTotal) + ": " + priceFormat(sumTotal,true));
		}catch (Exception e){
			ArbGlobal.addError("Acc366",e);

		}
	}
}
