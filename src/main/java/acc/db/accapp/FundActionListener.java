package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

// Handles the fund and movement account-picker selections. `integer` selects
// the handler; `movementFund` is the target window.
public final class FundActionListener implements ItemSelectListener {
	public final int integer;
	public final MovementFund movementFund;

	public FundActionListener(MovementFund my, int action) {
		integer = action;
		movementFund = my;
	}

	@Override
	public final void onItemSelected(AccountRow account, String text) {
		switch (integer) {
		case 0:	// take the cost center linked to the selected item account
			String StrAccountGUID = account.guid;
			try {
				if (movementFund.costCenterEnabled) {
					if (ArbConvert.StrToBool(movementFund.itemAccountEdit.getHold1())) {
						if (!movementFund.itemAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") && !movementFund.itemAccountEdit.getHold2().equals("")) {
							movementFund.costEdit.setGUID(movementFund.itemAccountEdit.getHold2());
						}
					}
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc524", e);
			}
			break;
		default:// load the movement of the selected account
			String StrFromAccountGUID = account.guid;
			String strMovementDate = movementFund.dateEdit.getDate();
			movementFund.showMessageById(R.string.msgDelay);
			new FundMovementThread(movementFund, StrFromAccountGUID, strMovementDate, 1).start();
			break;
		}
	}
}
