/*
 * Handles clicks for an account-items list and its edit dialog; the action given at construction
 * picks the path. Action 0 is a row's delete button: its tag holds the row index. That index is
 * stored as the adapter's selectedPosition before deletion is confirmed. Any other action treats
 * the clicked view's tag as the dialog result: 1 inserts a new item, 2 rewrites the item at
 * selectedPosition, and any other value just closes the dialog.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class AccountItemClickListener implements View.OnClickListener
{
	public final int action;
	public final AccountItemAdapter owner;

	public AccountItemClickListener(AccountItemAdapter selfVar, int actionVar)
	{
		action = actionVar;
		owner = selfVar;
	}

	@Override public final void onClick(View v)
	{
		switch (action)
		{
		case 0:
			AccountItemAdapter tempSelf = owner;
			
			try
			{
				// Read-only adapters ignore delete clicks entirely.
				if (tempSelf.readOnly)
				{
					return;
				}
				
				int currentIndex = (Integer) v.getTag();
				// A negative tag marks a view with no backing row.
				if (currentIndex < 0)
				{
					return;
				}
				if ((tempSelf.items[currentIndex] == null)
						|| (tempSelf.items[currentIndex].guid.equals(""))
						|| (tempSelf.items[currentIndex].guid
								.equals("00000000-0000-0000-0000-000000000000")))
				{
					return;
				}
				// The index is kept on the adapter so the redraw can mark the row and the update
				// path (result 2) knows which item to rewrite.
				tempSelf.selectedPosition = currentIndex;
				tempSelf.refreshUi();
				tempSelf.confirmDelete(tempSelf.items[currentIndex].guid);

			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc217", ex);
			}
			break;
		default:
			try
			{
				int result = (Integer) v.getTag();
				tempSelf = owner;
				try
				{
					// Results 1 and 2 both validate the account and rate first; other results skip
					// straight to dismissing the dialog.
					if (result == 1 || result == 2)
					{
					   final String TempGUID = tempSelf.accountEdit.getGUID();
						final double rateFinal = tempSelf.rateEdit.getDouble();
						if (TempGUID.equals("00000000-0000-0000-0000-000000000000"))
						{
							AppContext.showMessage(R.string.Acc533);
							return;
						}
						// A zero rate is rejected only when allowEdit is set; otherwise zero is
						// stored as is.
						if ((rateFinal == 0) && (tempSelf.allowEdit))
						{
							AppContext.showMessage(R.string.Acc547);
							return;
						}

						if (result == 1)
						{
							// The new Number is the parent's current item count plus one, e.g. 3
							// existing items under the parent give Number 4.
							int c = AppContext.countRecords("AccountItems",
									"ParentGUID = '" + tempSelf.parentGUID + "'");
							c += 1;
							ArbDbStatement stm = AppContext.getDatabase()
									.compileStatement(" insert into AccountItems  (Number, GUID, AccountGUID, Rate, ParentGUID)  values  (?, ?, ?, ?, ?)");
							stm.bindInt(1, c);
							stm.bindGuid(2, ArbSQLGlobal.newGuid());
							stm.bindGuid(3, TempGUID);
							stm.bindDouble(4, rateFinal);
							stm.bindGuid(5, tempSelf.parentGUID);
							stm.executeInsert();
						}
						else
						{
							ArbDbStatement stm = AppContext.getDatabase()
									.compileStatement(" update AccountItems set  AccountGUID = ?, Rate = ?  where GUID = ? ");
							stm.bindGuid(1, TempGUID);
							stm.bindDouble(2, rateFinal);
							// Updates the item last stored in selectedPosition, so that index must
							// still point into items.
							stm.bindGuid(3, tempSelf.items[tempSelf.selectedPosition].guid);
							stm.executeUpdate();
						}
						// Items are reloaded from the database before redrawing so the list shows
						// what was just written.
						tempSelf.loadItems();
						tempSelf.refreshUi();
						
						tempSelf.refreshUi();
						
						tempSelf.dlgMessage.dismiss();

					}
					else
					{
						tempSelf.dlgMessage.dismiss();
					}
					// cardAccounts may be absent, so the keyboard is hidden only when it exists.
					if (tempSelf.cardAccounts != null)
					{
						tempSelf.cardAccounts.hideKeyboard();
					}
				}
				catch (Exception ex)
				{
					ArbGlobal.addError("Acc765", ex);
				}
			}
			catch (Exception ex)
			{
				ArbGlobal.addError("Acc765", ex);
			}
			break;
		}
	}
}
