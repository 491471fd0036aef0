/*
 * A DataSpinner subclass with only the constructor used when inflating it from layouts.
 */
package acc.db.acclib;

import acc.db.accapp.DataSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class ConnectionModeSpinner extends DataSpinner
{
	public ConnectionModeSpinner(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
}
