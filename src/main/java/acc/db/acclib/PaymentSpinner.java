/*
 * Spinner of payment kinds built from ResourceIdTables.paymentNames or paymentNamesExtended, where
 * each entry's value is its index and the numbers 2 to 5 can be left out. loadOptions records the
 * owner and the flags, which hasNumberFallback later uses to rebuild the list when a missing
 * number is requested. loadFromSettings sets suppressed, which turns that fallback off.
 */
package acc.db.acclib;

import acc.db.accapp.AppOptions;
import acc.db.accapp.BaseReportActivity;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ResourceIdTables;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

/** PaymentSpinner enumerator */
public class PaymentSpinner extends DataSpinner {
	/**Owner activity*/
	public ScreenBaseActivity host;
	/**
	 * These flags mirror which of the numbers 2 to 5 the current list includes; hasNumberFallback
	 * turns one on before rebuilding.
	 */
	public boolean option2Enabled,option3Enabled,option4Enabled,option5Enabled;
	/**
	 * Set when the options come from the settings; disables the number fallback
	 */
	public boolean suppressed;
	/**
	 * @param context constract params
	 * @param attrs config attributes
	 */
	public PaymentSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public final boolean hasNumberFallback(int num) {
		// After loadFromSettings, suppressed is true, so this returns before using host, which
		// only loadOptions sets.
		if (suppressed) return false;
		boolean f = false;
		if ((num==2)&&(!option2Enabled)) {option2Enabled = true; f = true;}
		if ((num==3)&&(!option3Enabled)) {option3Enabled = true; f = true;}
		if ((num==4)&&(!option4Enabled)) {option4Enabled = true; f = true;}
		if ((num==5)&&(!option5Enabled)) {option5Enabled = true; f = true;}
		// Only a number that was left out triggers a rebuild. Asking for 3 while option3Enabled is
		// false turns it on and rebuilds with the other flags kept. The method then returns true,
		// even if the rebuild fails and is logged.
		if (f) {
			try {
				ArbGlobal.addMes("setNotFound: "+num);
				loadOptions(host,option2Enabled,option3Enabled,option4Enabled,option5Enabled);
			} catch(Exception e) {
				ArbGlobal.addError("Acc1211",e);
			}
			return true;
		}
		return false;
	}
	
	/** Build the options, leaving out the disabled numbers */
	public final void loadOptions(ScreenBaseActivity context, boolean withNumber2,boolean withNumber3,boolean withNumber4,boolean withNumber5) {
		try {
			this.host=context;
			suppressed = false;
			option2Enabled=withNumber2;
			option3Enabled=withNumber3;
			option4Enabled=withNumber4;
			option5Enabled=withNumber5;
			logEnabled = true;
			int[] ids = ResourceIdTables.paymentIds;
			// The size is 6 entries minus each left-out number: with 2 and 4 left out it is 4, and
			// the values are 0, 1, 3 and 5.
			int sz = 5;
			if (withNumber2) sz++;
			if (!withNumber3) sz--;
			if (!withNumber4) sz--;
			if (!withNumber5) sz--;
			int[] identifiers = new int[sz];
			int[] labels = new int[sz];
			int ix = -1;
			boolean num3true;
			for (int i = 0; i < 6; i++) {
				num3true = true;
				if ((!withNumber2)&&(i == 2)) num3true = false;
				if ((!withNumber3)&&(i == 3)) num3true = false;
				if ((!withNumber4)&&(i == 4)) num3true = false;
				if ((!withNumber5)&&(i == 5)) num3true = false;
				if (num3true) {
					ix++;
					identifiers[ix] = i;
					labels[ix] = ResourceIdTables.paymentNames[i];
				}
			}
			initAdapter(context, identifiers, null, labels, null, null,null);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229",e);
		}
	}	

	/** Build the options from the settings flags */
	public final void loadFromSettings(BaseReportActivity context) {
		boolean withNumber2 = AppOptions.exData2;
		boolean withNumber3 = AppOptions.exData3;
		boolean withNumber4 = AppOptions.exData4;
		boolean withNumber5 = AppOptions.exData5;

		try {
			suppressed = true;
			logEnabled = true;
			int[] ids = ResourceIdTables.paymentIds;
			// The extended list has 7 slots whose values run from -1 to 5. With 2 and 4 left out
			// the size is 5, the values are -1, 0, 1, 3 and 5, and the labels come from
			// paymentNamesExtended entries 0, 1, 2, 4 and 6.
			int sz = 6;
			if (withNumber2) sz++;
			if (!withNumber3) sz--;
			if (!withNumber4) sz--;
			if (!withNumber5) sz--;
			
			int[] identifiers = new int[sz];
			int[] labels = new int[sz];
			int ix = -1;
			boolean num3true;
			for (int i = 0; i < 7; i++) {
				num3true = true;
				if ((!withNumber2)&&(i - 1 == 2)) num3true = false;
				if ((!withNumber3)&&(i - 1 == 3)) num3true = false;
				if ((!withNumber4)&&(i - 1 == 4)) num3true = false;
				if ((!withNumber5)&&(i - 1 == 5)) num3true = false;
				if (num3true) {
					ix++;
					identifiers[ix] = i - 1;
					labels[ix] = ResourceIdTables.paymentNamesExtended[i];
				}
			}
			initAdapter(context, identifiers, null, labels, null, null,null);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229",e);
		}
	}
}
