package acc.db.acclib;

import acc.db.accapp.DataSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sort-order spinner of the stock reports. Each showOrderOption flag says whether the order
 * item of that index (cost center 4, unit 5, quantity 6, price 7, total 8, cost 9, balance 10,
 * profit 11) is offered; the report leaves out the ones set to false when it loads the items.
 */
public class OrderReportSpinner extends DataSpinner {
	public boolean showOrderOption4 = true;
	public boolean showOrderOption5 = true;
	public boolean showOrderOption6 = true;
	public boolean showOrderOption7 = true;
	public boolean showOrderOption8 = true;
	public boolean showOrderOption9 = true;
	public boolean showOrderOption10 = true;
	public boolean showOrderOption11 = true;

	public OrderReportSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
