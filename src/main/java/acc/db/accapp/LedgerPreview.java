package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Preview for the ledger report. Row indices below follow the field order in
 * LedgerReport.onLoadData, and data.cells is indexed as [field][record].
 */
public class LedgerPreview extends ReportPreview
{
	// //////////////////////////////////////////////////////////////////////////////////
	@Override
	public final void setFilter(ReportAdapter data)
	{
		try
		{
			// قراءة البيارات  
			String ReconciliationGUID = getExtrasGUID("ReconciliationGUID");
			String CurrencyGUID = getExtrasGUID("CurrencyGUID");
			boolean isPreviousBalance = getExtrasBool("isPreviousBalance");
			boolean isShowTaxNumber = getExtrasBool("isShowTaxNumber");
						
		    double previousBalance = 0;
			
			// إظهار الرصيد السابق 
			if (isPreviousBalance && !sqlSecondary.equals("") && !noConversion)
			{
				// The stored-procedure path in LedgerReport sends an empty secondary query, so no
				// opening balance is read for it.
				previousBalance = AppContext.getDatabase().getDoubleSQL(sqlSecondary, "Balance", 0);
			}
			
			if (previousBalance != 0)
			{
				// Adds one record at position 0 to hold the opening balance. Every field of that
				// record starts empty.
				String[][] c2 = new String[data.cells.length][data.cells[0].length + 1];
				for (int i = 0; i < data.cells.length; i++)
				{
					c2[i][0]= "";					
				}
				
				c2[2][0] = AppContext.translate(R.string.str_previous_balance);
				
				// A positive opening balance goes to debit and a negative one to credit as its
				// absolute value; for example, -250 shows as 250 in credit.
				if(previousBalance > 0)
				{
					c2[3][0] = Double.toString(previousBalance);
				}
				else
				{
					c2[4][0] = Double.toString(previousBalance * -1);
				}
				
				// تحويل البيانات وإزاحتها بمقدار عمود
				for (int j = 0; j < data.cells[0].length; j++)
				{
					for (int i = 0; i < data.cells.length; i++)
					{
						c2[i][j + 1] = data.cells[i][j];
					}
				}
				
				// إعادة تعيين البيانات 
				data.cells = new String[c2.length][c2[0].length];
				for (int j = 0; j < data.cells[0].length; j++)
				{
					for (int i = 0; i < data.cells.length; i++)
					{
						data.cells[i][j] = c2[i][j];
					}
				}
				
				data.initRows(c2[0].length);
			}
			
			// تحويل العملات 
			convertColumn(data.cells, CurrencyGUID, 0, 19, 20, new int[] { 3, 4 });
			
			// The opening-balance record is part of the loop, so the sums and the running balance
			// start from it: an opening balance of 100 followed by a debit of 40 gives 140.
			double Sum_Balance = 0;
			double Sum_Debit = 0;
			double Sum_Credit = 0;
			
			// حساب البيانات
			for (int j = 0; j < data.cells[0].length; j++)
			{
				// حساب الرصيد 
				Sum_Balance += ArbConvert.StrToDouble(data.cells[3][j]) - ArbConvert.StrToDouble(data.cells[4][j]);
				
				// حساب مجموعات المدين والدائن 
				Sum_Debit += ArbConvert.StrToDouble(data.cells[3][j]);
				// These totals parse the raw values.
				Sum_Credit += ArbConvert.StrToDouble(data.cells[4][j]);
				
				// Formatting must come after the balance and totals steps, which parse the raw values.
				data.cells[3][j] = priceFormat(data.cells[3][j]);
				data.cells[4][j] = priceFormat(data.cells[4][j]);
				
				if (noConversion)
					data.cells[5][j] = priceFormat(data.cells[5][j]);
				else
					data.cells[5][j] = priceFormat(Sum_Balance);
				
				// تلوين الأعمدة المختلفة
				if (data.cells[3][j].equals(""))
				{
					// Later checks overwrite earlier ones, so an empty balance field decides the
					// color.
					data.fgColors[j] = -1644826;
				}
				if (data.cells[4][j].equals(""))
				{
					data.fgColors[j] = -2;
				}
				if (data.cells[5][j].equals(""))
				{
					data.fgColors[j] = -3153765;
				}
				
				// نسخ معرف القيد والحساب المقابل إلى بيانات السطر 
				data.rowStates[j].guid4 = data.cells[16][j];
				
				data.rowStates[j].guid2 = data.cells[17][j];
				
				// إرسال معرف المطابقة 
				data.rowStates[j].guid11 = ReconciliationGUID;
				
				// نوع المستند: اسم النموذج ورقمه  
				if (!data.cells[13][j].equals(""))
				{
					// A bill pattern wins over a bond pattern. The result reads "name:number".
					data.cells[8][j] = data.cells[13][j] + ":"
					        + data.cells[12][j];
				}
				else if (!data.cells[15][j].equals(""))
				{
					data.cells[8][j] = data.cells[15][j] + ":"
					        + data.cells[14][j];
				}

				if (isShowTaxNumber)
				{
					// This runs one lookup per record, keyed by the contra account GUID.
					data.cells[18][j] = AppContext.getDatabase().getValueStr("Customers", "TaxNumber", "AccountGUID = '" + data.cells[17][j] + "'",
                            "");
				}
			}
			
			// عرض الرسائل على الشاشة
			showMessageOnUi(0, getLang(R.string.str_debit) + ": " + priceFormat(Sum_Debit, true));
			showMessageOnUi(1, getLang(R.string.str_credit) + ": " + priceFormat(Sum_Credit, true));
			
			if (Sum_Balance == 0)
			{
				showMessageOnUi(3, getLang(R.string.str_balance) + ": " + priceFormat(Sum_Balance, true));
			}
			else if (Sum_Balance > 0)
			{
				showMessageOnUi(3, getLang(R.string.str_balance) + ": " + priceFormat(Sum_Balance, true) + " "
				        + getLang(R.string.str_closing_debit));
			}
			else if (Sum_Balance < 0)
			{
				showMessageOnUi(3, getLang(R.string.str_balance) + ": " + priceFormat(Sum_Balance * -1, true) + " "
				        + getLang(R.string.str_closing_credit));
			}
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("Acc472", ex);
		}
	}
}
