/*
 * Dismiss listener whose action is chosen by the state given at construction. State 0 reopens the
 * activity's start-database dialog when one exists. Any other state resets the user's language
 * options and shows the login.
 */
package acc.db.accapp;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener
{
	public final AccountBaseActivity activity;
	private final int DialogStartDBClose = 0;

	public final int state;

	public DismissHandler(AccountBaseActivity activity, int state)
	{
		this.state = state;
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		switch (state)
		{
		case DialogStartDBClose:
			// The check guards the show call, so when there is no start dialog, dismissing in
			// state 0 does nothing.
			if (AccountBaseActivity.getIsDialogStartDB(activity))
			{	
				AccountBaseActivity.getDialogStartDB(activity).show();
			}
			break;
		default:
			// reset the language selection before showing the login again
			AppOptions.setIntOptionForUser(AppOptions.indexLangDB, "indexLangDB", "00000000-0000-0000-0000-000000000000");
			AppOptions.setIntOption("indexLangUser", AppOptions.numberV0);
			AppOptions.saveOption("startLangDB", Boolean.toString(false), "00000000-0000-0000-0000-000000000000");
			activity.showLogin();

			break;
		}
	}
}
