/*
 * Listens on barcode fields: on the Enter key-down it trims the field text and hands it to the
 * screen selected by kind, which is a bill, an employee permanence, a manual inventory, a POS bill
 * or, for any other kind, a POS search. The owner is cast to that screen's class before each try
 * block, so a kind that does not match the owner throws out of onKey rather than being logged.
 * Failures inside a handler are logged as Acc294 and the key is then reported as not consumed.
 */
package acc.db.accapp;

import android.view.KeyEvent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class EnterKeyHandler
    implements android.view.View.OnKeyListener
{

	/**
	 * Picks the owner type and handler: 0 bill, 1 permanence, 2 inventory, 3 POS bill, anything
	 * else POS search.
	 */
	public final int kind;
    public final ScreenBaseActivity owner;

    public EnterKeyHandler(ScreenBaseActivity screenbaseactivity, int i)
    {
        kind = i;
        owner = screenbaseactivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyevent)
    {

    	switch(kind)
    	{
    	
    	case 0:
    		{
    		BillBaseActivity bill = (BillBaseActivity)owner;
    		try
    	    {
    	
    	        // Only the ACTION_DOWN of the Enter key is consumed. Its key-up and every other key
    	        // return false, so the field still receives them.
    	        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
    	        {
    	           // The static helper takes the activity explicitly; returning true right after
    	           // keeps the Enter press from also reaching the field.
    	           BillBaseActivity.handleBarcodeInput(bill, bill.barcodeEdit.getStr().trim());
    	           return true;
    	        }
    	    }
    	    catch(Exception exception)
    	    {
    	        ArbGlobal.addError("Acc294", exception);
    	    }
    	    }
    	    break;

    	case 1:
    		{
    		EmployeePermanence permanence = (EmployeePermanence)owner;
    		try
    	    {
    	        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
    	        {
    	            permanence.addPermanenceByBarcode(permanence.barcodeEdit.getStr().trim());
    	            return true;
    	        }
    	    }
    	    catch(Exception exception)
    	    {
    	        ArbGlobal.addError("Acc294", exception);
    	    }
    		}
    		break;

    	case 2:
    		{
    		ManualInventory inventory = (ManualInventory)owner;
    		try
    	    {
    	        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
    	        {
    	            // Writes the trimmed code back into the field so the visible text matches what
    	            // is looked up.
    	            String s = inventory.barcodeEdit.getStr().trim();
    	            inventory.barcodeEdit.setText(s);
    	            // A false result means no material matched and a message is shown; the key is
    	            // consumed either way.
    	            if(!inventory.handleScannedCode(s))
    	                inventory.showMesDialog(R.string.msg_material_not_found);
    	            return true;
    	        }
    	    }
    	    catch(Exception exception)
    	    {
    	        ArbGlobal.addError("Acc294", exception);
    	    }
    		}
    		break;

    	case 3:
    		{
    		PosBillActivity posBill = (PosBillActivity)owner;
    		try
    	    {
    	        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
    	        {
    	            posBill.processScannedCode(posBill.barcodeEdit.getStr().trim());
    	            return true;
    	        }
    	    }
    	    catch(Exception exception)
    	    {
    	        ArbGlobal.addError("Acc294", exception);
    	    }	    	    
    		}
    		break;

    	default:
    		{
    		PosSearch search = (PosSearch)owner;
    		try
    	    {
    	        if(keyevent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER)
    	        {
    	            search.searchBarcode(search.searchEdit.getStr().trim());
    	            return true;
    	        }
    	    }
    	    catch(Exception exception)
    	    {
    	        ArbGlobal.addError("Acc294", exception);
    	    }
    		}
    		break;
    	}
        // Reached for every key other than Enter down, and after any logged exception.
        return false;
    }
}
