/*
 * A DbLookupEditText subclass with only the layout constructor; all lookup behavior is inherited.
 */
package acc.db.acclib;

import acc.db.accapp.DbLookupEditText;

import android.content.Context;
import android.util.AttributeSet;

public class BondsPatternsEdit extends DbLookupEditText
{	
	public BondsPatternsEdit(Context context, AttributeSet attrs)
	{
		super(context,attrs);
	}
}
