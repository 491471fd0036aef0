/*
 * Base spinner whose entries are SpinnerItem records held by a MultiListAdapter; getters read one
 * field of the selected record, and setters find a record by code, title or rank and select its
 * position. initAdapter installs the adapter together with an ItemSelectionDispatcher, and it must
 * run before any lookup, or the methods fall back to their defaults. The eventsEnabled flag is
 * switched off by setIndexNotEvent, which also posts a UiTask 300 ms later, and is switched back
 * on by enableEvents, which setIndex calls.
 */
package acc.db.accapp;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

//#########################################################
//قائمة خيارات
public abstract class DataSpinner extends ArbCompatSpinner
{
	//#####################################################
	public MultiListAdapter adapter;
	/**
	 * Cleared by setIndexNotEvent and set again by enableEvents.
	 */
	public boolean eventsEnabled =true;
	public Refreshable listener;
	public boolean logEnabled = false;


    //البناء
    //#####################################################
	public DataSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	//#####################################
	public final void initAdapter(ScreenBaseActivity context, int[] rank, String[] title, int[] id, String[] code, String[] memo, String[] details)
	{
		try
		{
			// Any failure here is swallowed with no log entry, so bad input arrays fail silently.
			adapter = new MultiListAdapter(context, rank, title, id, code, memo, details);
			setAdapter(adapter);
			this.setOnItemSelectedListener(new ItemSelectionDispatcher(this,0));
		}
		catch (Exception e) 
		{

		}
	}
	//#####################################
	public final void initSimpleAdapter(ScreenBaseActivity context, String[] title, int[] id)
	{
		initAdapter(context, null, title, id, null, null, null);
	}


    //العمليات الداخلية
    //#####################################################
	public final boolean enableEvents(int cUpdate)
	{
		// Returns true only when events were off and are now on; cUpdate is just appended to the
		// log line when logEnabled is set.
		if(eventsEnabled)
			return false;
		eventsEnabled =true;
		if(logEnabled)
			ArbGlobal.addMes("isEnableEventSpinner: True"+Integer.toString(cUpdate));
		return true;
	}
	//#####################################
	public final void selectByGuid(String guid)
	{
		try 
		{
			// Linear scan: the first item whose code equals guid is selected through setIndex, and
			// no match leaves the selection as it was.
			for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
			{
				if(((SpinnerItem[]) adapter.items)[cycle].code.equals(guid))
				{
					setIndex(cycle);
					return;
				}
			}
		} 
		catch (Exception error)
		{

		}
	}


	//العمليات الخارجية الصورية
	//#####################################################
	public boolean hasNumberFallback(int rank)
	{
		return false;
	}
	// -----------------------
	public String getCode()
	{
		return "";
	}
	// -----------------------
	public String getGUID()
	{
		try
		{
			// getSelectedItemPosition gives -1 when nothing is selected; that index error, like a
			// missing adapter, is caught and turned into an empty string. getHold, getHold2,
			// getName and getNumber follow the same pattern, returning "" or 0.
			return ((SpinnerItem[]) adapter.items)[getSelectedItemPosition()].code;
		} catch (Exception e)
		{
			return "";
		}
	}
	// -----------------------
	public String getHold()
	{
		try
		{
			return ((SpinnerItem[]) adapter.items)[getSelectedItemPosition()].details;
		} catch (Exception e)
		{
			return "";
		}
	}
	// -----------------------
	public String getHold2()
	{
		try
		{
			return ((SpinnerItem[]) adapter.items)[getSelectedItemPosition()].memo;
		} catch (Exception e)
		{
			return "";
		}
	}
	// -----------------------
	public int getIndex()
	{
        try
		{
			return getSelectedItemPosition();
		} catch (Exception e)
		{
			return -1;
		}
	}
	// -----------------------
	public String getName()
	{
		try
		{
			return ((SpinnerItem[]) adapter.items)[getSelectedItemPosition()].title;
		} catch (Exception e)
		{
			return "";
		}
	}
	// -----------------------
	public int getNumber()
	{
		try
		{
			return ((SpinnerItem[]) adapter.items)[getSelectedItemPosition()].rank;
		} catch (Exception e)
		{
			return 0;
		}
	}
	//#####################################
	public void setIndex(int id)
	{
		try 
		{
			// Events are switched back on before the selection, so the flag is on when this change
			// is made.
			enableEvents(1);
			setSelection(id);
		} 
		catch (Exception e) 
		{

		}
	}
	// -----------------------
	public void setIndexNotEvent(int id)
	{	
		try 
		{
			// Only the call that turns the flag off posts the delayed UiTask, so repeated calls
			// inside the 300 ms window do not stack tasks. The selection sits in its own try, so
			// it still happens if this part fails.
			if(eventsEnabled)
			{
				eventsEnabled =false;
				if(logEnabled)
					ArbGlobal.addMes("isEnableEventSpinner: False1");
				new Handler().postDelayed(new UiTask(this,16), 300);
			}
		}
		catch (Exception e) 
		{

		}
		try 
		{
			setSelection(id);
		} 
		catch (Exception e) 
		{

		}
	}
	//#####################################
	public void setName(String name)
	{
		try
			{
				for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
				{
					if(((SpinnerItem[]) adapter.items)[cycle].title.equals(name))
					{
						setIndex(cycle);
						return;
					}
				}
			} 
			catch (Exception error)
			{

			}
	}
	// -----------------------
	public void setNumber(int number)
	{
		try
		{
			for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
			{
				if(((SpinnerItem[]) adapter.items)[cycle].rank==number)
				{
					setIndex(cycle);
					return;
				}
			}
			// hasNumberFallback is a hook for subclasses; the base returns false, so with no rank
			// match nothing is selected.
			if(this.hasNumberFallback(number))
			{
				for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
				{
					if(((SpinnerItem[]) adapter.items)[cycle].rank==number)
					{
						setIndex(cycle);
						return;
					}
				}
			}
		} 
		catch (Exception error)
		{

		}
	}
	// -----------------------
	public void setNumberNotEvent(int number)
	{
		try
		{
			for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
			{
				if(((SpinnerItem[]) adapter.items)[cycle].rank==number)
				{
					setIndexNotEvent(cycle);
					return;
				}
			}
			if(this.hasNumberFallback(number))
			{
				for(int cycle=0;cycle<((SpinnerItem[]) adapter.items).length;cycle++)
				{
					if(((SpinnerItem[]) adapter.items)[cycle].rank==number)
					{
						setIndexNotEvent(cycle);
						return;
					}
				}
			}
		} 
		catch (Exception error)
		{

		}
	}
	// -----------------------
	public void setOnSetSpinner(Refreshable onSet)
	{
		this.listener=onSet;
	}

	/**
	 * Fills the spinner with the translated titles of titleIds; codes (optional) gives each item's
	 * code and the item number is its position.
	 */
	public final void loadItems(ScreenBaseActivity context, String[] codes, int[] titleIds) {
		// MultiListAdapter mode 1: code = codes[i] (or the title), title = the text of titleIds[i], rank = position
		initAdapter(context, null, codes, titleIds, null, null, null);
	}

	/** First name of initAdapter (SalesActiveReport, ActivationActivity). */
	public final void setItems(ScreenBaseActivity context, int[] rank, String[] title, int[] id, String[] code, String[] memo, String[] details) {
		initAdapter(context, rank, title, id, code, memo, details);
	}

	/** Selects the item whose GUID (code) equals guid. */
	public final void setSelectedGUID(String guid) {
		selectByGuid(guid);
	}
}
