/*
 * Feeds grid row events into a touch sales screen. Selecting, preparing or activating a row passes
 * its guid to runSync with a different flag pair. runSync either hands the work to a background
 * OperationThread while sync is pending, or adds the material to the screen directly. While rows
 * bind, their price text can be swapped for a branch price, formatted by the screen when one is
 * attached.
 */
package acc.db.accapp;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchSyncAdapter extends RecordGridAdapter {
	public ProgressDialog dialog;
	public PosTouchBase baseActivity;
	/** Cells per grid row; prepareState copies it into columnCount. */
	public int mode;
	/** Pattern settings the screen hands over with each load. */
	public String posAccountGuid = "00000000-0000-0000-0000-000000000000";
	public boolean hasDefaultDiscount;
	public boolean compactMode;
	public int compactColumns;

	@Override
	public final void onRowSelected(AccountRow record) {
		runSync(record.guid, false, false);
	}

	@Override
	public final void onRowPrepared(AccountRow record) {
		runSync(record.guid, false, true);
	}

	@Override
	public final void onRowActivated(AccountRow record) {
		runSync(record.guid, true, false);
	}

	@Override
	public final ArbDbSQL getDatabase() {
		return AppContext.getDatabase();
	}

	@Override
	public final boolean isExtended() {
		return true;
	}

	@Override
	public final void bindExtra(ArbDbCursor cursor, int index) {
		try {
			// Only with branch prices on and a branch id other than the fixed one: the bound row's
			// price text is parsed, swapped for the branch price and reformatted.
			if (AppOptions.useBranchPrices && !AppStorage.settings.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
				this.baseActivity.getClass();
				AccountRow record = this.items[index];
				record.priceText = formatPrice(MaterialQueries.getBranchPrice(ArbConvert.StrToDouble(record.priceText), 6, 0, record.guid));
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc254", ex);
		}
	}

	@Override
	public final String formatPrice(double price) {
		ScreenBaseActivity baseActivity = this.baseActivity;
		return baseActivity == null ? AppStorage.formatAmount(price, false) : baseActivity.priceFormat(price);
	}

	@Override
	public final void prepareState() {
		this.columnCount = this.mode;
        this.placeholderResId = R.drawable.kategori;
	}

	public final void runSync(String guid, boolean flag1, boolean flag2) {
		// While server mode is allowed but sync is not ready, a progress dialog is shown and an
		// OperationThread takes the same guid and flags; nothing is added here.
		if (AppOptions.isServerModeAllowed() && !AppOptions.isSyncReady()) {
			if (AppOptions.isServerModeAllowed()) {
				this.dialog = ProgressDialog.show(this.host, "", AppContext.translate(R.string.sync_token), true);
			}
			new OperationThread(this, guid, flag1, flag2, 2).start();
			return;
		}
		try {
			PosTouchBase baseActivity = this.baseActivity;
			if (baseActivity == null) {
				return;
			}
			// flag2 forces the add; otherwise the material is added only when isCodeAccepted
			// rejects the guid, and either add resets selectedIndex2 to -1.
			if (flag2) {
				baseActivity.addMaterialByGuid(guid, flag1);
				this.selectedIndex2 = -1;
			} else if (!baseActivity.isCodeAccepted(guid)) {
				this.baseActivity.addMaterialByGuid(guid, flag1);
				this.selectedIndex2 = -1;
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc254", ex);
		}
	}
}
