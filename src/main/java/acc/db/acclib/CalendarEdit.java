/*
 * Calendar edit that bindHost attaches to a screen and then sets to the present by calling
 * setToNow.
 */
package acc.db.acclib;

import acc.db.accapp.ArbDbCalendarEdit;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarEdit extends ArbDbCalendarEdit
{
	public CalendarEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
	
	public final void bindHost(ScreenBaseActivity host)
	{
		activity=host;
		setToNow();
	}

}
