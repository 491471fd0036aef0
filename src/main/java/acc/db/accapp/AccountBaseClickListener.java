/*
 * Routes button clicks from AccountBaseActivity by the kind chosen at construction: kind 0
 * confirms a language change, kind 1 dispatches one action per Integer tag, and any other kind
 * finishes the start-database dialog. Every branch reads the view's tag as an Integer, so a view
 * without one ends in that branch's catch and is logged under its own code instead of throwing.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

public final class AccountBaseClickListener
    implements android.view.View.OnClickListener
{

	/**
	 * Selects the switch branch in onClick; 0 and 1 have their own branches and every other value
	 * takes the default.
	 */
	public final int kind;
    public final AccountBaseActivity host;

    public AccountBaseClickListener(AccountBaseActivity accountbaseactivity, int i)
    {
        kind = i;
        host = accountbaseactivity;
    }

    @Override
    public final void onClick(View v)
    {

        int tag = 0;
	
    	switch(kind)
    	{
    	
    	case 0:
            try{
	            Button button = (Button)v;
	            tag = ((Integer)v.getTag()).intValue();
	            // Passes the tag together with the button's caption, so a click from a view that
	            // is not a Button fails the cast above and is logged as DB092.
	            AccountBaseActivity.confirmLanguageChange(host, tag, button.getText().toString());
            }catch(Exception exception1){
                    ArbGlobal.addError("DB092", exception1);
            }
    		break;

    	case 1:
            try{
	            tag = ((Integer)v.getTag()).intValue();
	            // Tags 12, 13, 0, 1, 6, 7 and 10 each trigger one host action; any other tag does
	            // nothing.
	            if(tag == 12)
	            {
	                host.openActive1();
	                return;
	            }
	            if(tag == 13)
	            {
	                host.clickChat(v);
	                return;
	            }
	
	            if(tag == 0)
	            {
	                host.showMenu(v);
	                return;
	            }
	            if(tag == 1)
	            {
	                host.showStyle(v);
	                return;
	            }
	            if(tag == 6)
	            {
	                host.clickSocket();
	                return;
	            }
	            if(tag == 7)
	            {
	                host.showSetting();
	                return;
	            }
	            if(tag == 10)
	                host.reloadBalance("balanceID");
            }catch(Exception exception2){
                    ArbGlobal.addError("DB076", exception2);
            }
    		break;

    	default:
            try{
                // The currency and POS type choices are saved before the tag is read, so they are
                // stored even if the tag cast then fails.
                AccountBaseActivity.getSpinnerCurrencySetup(host).saveCurrency();
                AppOptions.partPosType = AccountBaseActivity.getSpinnerTypePos(host).getIndex();
                // Persists the index just stored in AppOptions.partPosType under the option name
                // partPosType.
                AppOptions.setIntOptionForUser(AppOptions.partPosType, "partPosType", "00000000-0000-0000-0000-000000000000");
                
                AccountBaseActivity.disableDialogStartDB(host);
	            tag = ((Integer)v.getTag()).intValue();
	            // Tag 2 calls startAccountDef(false, false) then startDemoDB, tag 1 calls
	            // startAccountDef(true, false) and tag 3 startAccountDef(true, true); other tags
	            // skip straight to the steps below.
	            if(tag == 2)
	            {
                    host.startAccountDef(false, false);
		            host.startDemoDB(host);
	            } else
	            {
	                if(tag == 1)
	                {
	                    host.startAccountDef(true, false);
	                } else
	                {
	                    
	                    if(tag == 3)
	                        host.startAccountDef(true, true);
	                }          
	            }
                // Reached for any tag value, so branches and currencies are reloaded, the dialog
                // dismissed and help shown even when the tag matched none of 1, 2 or 3.
                AppStorage.loadBranchesAndCurrencies();
                AccountBaseActivity.getDialogStartDB(host).dismiss();
                host.showStartHelp();
            }catch(Exception exception4){
                    ArbGlobal.addError("DB090", exception4);
            }    		
    		break;
    	}
    }
}
