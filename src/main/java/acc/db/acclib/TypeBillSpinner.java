/*
 * Drop-down of bill types built from translated text rather than raw ids. loadTypeBills uses
 * idsGroupK for customer screens and idsGroupJ otherwise, translates each id through AppContext,
 * and passes the strings to initAdapter.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.LanguageCodes;
import acc.db.accapp.DataSpinner;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class TypeBillSpinner extends DataSpinner {
    public TypeBillSpinner(Context c, AttributeSet attrs) {
            super(c, attrs);
    }
    
    
    public final void loadTypeBills(ScreenBaseActivity activity, boolean isCustomer) {
    	try {
    		// The two branches differ only in the source group. The string array keeps the group's
    		// length and order, so item i is the translation of group id i.
    		if (isCustomer==true){
                String[] list2 = new String[LanguageCodes.idsGroupK.length];
                for (int i = 0; i < LanguageCodes.idsGroupK.length; i++) {
                    list2[i] = AppContext.translate(LanguageCodes.idsGroupK[i]);
                }
    			initAdapter(activity,null,null, null, list2, null,null);
			}
    		else{
                String[] list2 = new String[LanguageCodes.idsGroupJ.length];
                for (int i = 0; i < LanguageCodes.idsGroupJ.length; i++) {
                    list2[i] = AppContext.translate(LanguageCodes.idsGroupJ[i]);
                }
    			initAdapter(activity,null,null, null, list2, null,null);
			}

    	} catch (Exception ex) {
			
			ArbGlobal.addError("Acc" + Integer.toString(229),  ex);
		}
	}
}
