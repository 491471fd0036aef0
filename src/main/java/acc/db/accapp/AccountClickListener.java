/*
 * Handles clicks on the account card by mode. Mode 0 reloads the accounts through the card's
 * itemsLoader. Any other mode opens ReconciliationBalance for the current account, passing its
 * GUID as the "AccountGUID" extra. Both paths first compare the card's currentGuid with the
 * all-zero GUID.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class AccountClickListener implements View.OnClickListener
{
    public final int mode;
    public final CardAccounts accounts;

    public AccountClickListener(CardAccounts itemsTranctivity, int m)
    {
        mode=m;
        accounts =itemsTranctivity;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                CardAccounts a= accounts;
                try {
                    // While currentGuid is all zero, mode 0 shows a warning and returns without
                    // loading. An exception, such as equals on a null currentGuid, is reported
                    // under Acc765 and ends the click.
                    if(a.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        a.showMes(R.string.warning_select_customer);
                        return;
                    }
                    // The true argument is passed straight to loadAccounts.
                    a.itemsLoader.loadAccounts(true);
                    break;
                }
                catch(Exception e)
                {
                    ArbGlobal.addError("Acc765",e);
                    return;
                }
            }
            default:
            {
                CardAccounts a= accounts;
                try {
                    // Other modes silently do nothing while the GUID is all zero.
                    if(!a.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        Intent i=new Intent(a,ReconciliationBalance.class);
                        i.putExtra("AccountGUID",a.currentGuid);
                        a.startActivity(i);
                    }
                }
                catch(Exception e)
                {
                    ArbGlobal.addError("Acc643",e);
                    return;
                }
            }
        }
    }
}
