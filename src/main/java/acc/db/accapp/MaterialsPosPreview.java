package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Preview for POS material lines. It reformats the numeric columns of each row and adds quantity
 * and total footers.
 */
public class MaterialsPosPreview extends ReportPreview {

	@Override
	public final void setFilter(ReportAdapter reportAdapter){
		try {
			double sum = 0;
			double sumTotal=0;
			for (int i = 0; i < reportAdapter.data[1].length; i++) {

				// Columns 8 and 12 must be read raw before being reformatted below. A quantity of
				// 0 leaves column 9 unchanged.
				double qty2=ArbConvert.StrToDouble(reportAdapter.data[8][i]);
				double total=ArbConvert.StrToDouble(reportAdapter.data[12][i]);
				if(qty2 != 0)
					reportAdapter.data[9][i] = priceFormat(total /qty2);


				reportAdapter.data[8][i]=AppStorage.formatAmountString(reportAdapter.data[8][i]);

				// Column 12 becomes 12 + 11 - 10, e.g. 100 + 5 - 3 = 102. The total footer sums
				// this adjusted value.
				reportAdapter.data[12][i] = priceFormat(ArbConvert.StrToDouble(reportAdapter.data[12][i]) + ArbConvert.StrToDouble(reportAdapter.data[11][i]) - ArbConvert.StrToDouble(reportAdapter.data[10][i]));
				reportAdapter.rows[i].guid=reportAdapter.data[18][i];
				reportAdapter.rows[i].detailGuid=reportAdapter.data[19][i];
				reportAdapter.data[13][i] = priceFormat(reportAdapter.data[13][i]);
				reportAdapter.data[14][i]=priceFormat(reportAdapter.data[14][i]);
				sumTotal=sumTotal+ArbConvert.StrToDouble(reportAdapter.data[12][i]);
				// The quantity footer weights each formatted quantity by column 20.
				sum=sum+ArbConvert.StrToDouble(reportAdapter.data[8][i])*ArbConvert.StrToDouble(reportAdapter.data[20][i]);
			}
			addFooterLine(1,getLang(R.string.MyQty) + ": " + AppStorage.formatAmount2(sum,true));
			if(showPrices)
				addFooterLine(1,getLang(R.string.MyTotal) + ": " + priceFormat(sumTotal,true));
		}catch (Exception e){
			ArbGlobal.addError("Acc366",e);

		}
	}
}
