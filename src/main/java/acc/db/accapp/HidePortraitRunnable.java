/*
 * Runs one UI action on target, chosen by state and parameterized by id. State 0 colors a
 * TextView, 1 shows or hides a ScreenBaseActivity view, and 2 opens a PosMenu quantity popup that
 * closes after five seconds. State 3 selects a DataSpinner position, and any other state fills and
 * saves a SmartMaterials card. target is cast per state, so its type must match; every state
 * except 0 catches and logs exceptions under its own code.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class HidePortraitRunnable implements Runnable {
	public final int state;
	public final KeyEvent.Callback target;
	/**
	 * A color in state 0, a view id in 1, the quantity shown in 2, a spinner position in 3, and an
	 * index into the SmartMaterials arrays otherwise.
	 */
	public final int id;

	public HidePortraitRunnable(KeyEvent.Callback target, int id, int state)
	{
		this.state = state;
		this.target = target;
		this.id = id;
	}

	@Override
	public final void run() {

		switch (state)
		{
		case 0:
			((TextView)target).setTextColor(id);
			break;
		case 1:
			{
			ScreenBaseActivity screenBaseActivity = (ScreenBaseActivity)target;
			try {
				// Tablets always show the view; phones show it in landscape and hide it in
				// portrait, where it is hidden only if the layout contains it.
				if (!ArbGlobal.isTab(screenBaseActivity)) {
					if (screenBaseActivity.isScreenLandscape())
					{
						screenBaseActivity.findViewById(id).setVisibility(View.VISIBLE);
					}
					else
					{
						if (screenBaseActivity.findViewById(id) != null) {
							screenBaseActivity.findViewById(id).setVisibility(View.GONE);
						}
					}
				}
				else
				{
					screenBaseActivity.findViewById(id).setVisibility(View.VISIBLE);
				}
			} catch (Exception ex) {
				ArbGlobal.addError("DB343", ex);
			}
			break;
			}
		case 2:
			{
			PosMenu posMenu = (PosMenu)target;

			try {
				if (posMenu.detailsVisible)
				{
					posMenu.toggleDetailsView();
				}

				LocalizedDialog dialog = new LocalizedDialog(posMenu, R.layout.show_materials_popup, R.string.showitemqty, 4);
				dialog.findViewById(R.id.llRow4).setVisibility(View.INVISIBLE);
	
				ImageView ivClose = (ImageView)dialog.findViewById(R.id.ivClose);
				ivClose.setOnClickListener(new DialogCloseListener(dialog, 9));
	
				TextView tvQty = (TextView)dialog.findViewById(R.id.tvQty);
				tvQty.setText(Integer.toString(id));
	
				TextView tvMaterialName = (TextView)dialog.findViewById(R.id.tvValue1);
				TextView tvMaterialLatinName = (TextView)dialog.findViewById(R.id.tvValue2);
	
				// Anything that is not Small or Medium, not just Large, takes the biggest sizes:
				// 60 for the names and 300 for the quantity.
				if (AppOptions.screenSize == Size.Small)
				{
					tvMaterialName.setTextSize(40);
					tvMaterialLatinName.setTextSize(40);
					tvQty.setTextSize(150);
				}
				else if (AppOptions.screenSize == Size.Medium)
				{
					tvMaterialName.setTextSize(50);
					tvMaterialLatinName.setTextSize(50);
					tvQty.setTextSize(200);
				}
				else // Size.Large
				{
					tvMaterialName.setTextSize(60);
					tvMaterialLatinName.setTextSize(60);
					tvQty.setTextSize(300);
				}
	
				tvQty.setTextColor(Color.argb(255, 25, 1, 255));
				
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();

				// close the popup after five seconds
				final Handler handler = new Handler();
				// new Handler() binds to the current thread's looper, so state 2 must run on a
				// thread with a looper, such as the UI thread.
				handler.postDelayed(new DispatchRunnable(dialog, 6), 5 * 1000);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc503", ex);
			}
			break;
			}
		case 3:
			try {
				((DataSpinner)target).setSelection(id);
			} catch (Exception ex) {
				ArbGlobal.addError("Acc458", ex);
			}
			break;
		default:
			{
			SmartMaterials smartMaterials = (SmartMaterials)target;
			try {

				// The lists' roles are listed at the top of SmartMaterials; the card has no printer
				// or store field, so notes (printers) and barcodes (stores) are not used here.
				smartMaterials.clearFields(false);
				// One index reads eight parallel arrays; if any of them is shorter than id+1, the
				// exception is logged as Acc1058 and nothing is saved.
				smartMaterials.nameField.setText(smartMaterials.codes[id]);
				smartMaterials.barcode1.setText(smartMaterials.types[id]);
				smartMaterials.codeField.setText(smartMaterials.groups[id]);
				smartMaterials.consumerPrice1.setText(smartMaterials.names[id]);
				smartMaterials.quantity.setText(smartMaterials.costs[id]);
				smartMaterials.unitName1.setText(smartMaterials.brands[id]);

				// The group and part GUIDs are looked up by name, taken from prices[id] and
				// units[id], with single quotes doubled inside the SQL literal.
				String groupGUID = AppContext.getDatabase().getValueGuid("Groups", "GUID", "Name=" + '\'' + String.valueOf(smartMaterials.prices[id]).replace("'", "''") + '\'');
				smartMaterials.groupEdit.setGUID(groupGUID);

				String partGUID = AppContext.getDatabase().getValueGuid("Parts", "GUID", "Name=" + '\'' + String.valueOf(smartMaterials.units[id]).replace("'", "''") + '\'');
				smartMaterials.partEdit.setGUID(partGUID);

				smartMaterials.saveNewRecord(true, true);

			} catch (Exception ex) {
				ArbGlobal.addError("Acc1058", ex);
			} finally {
				// Cleared in finally, so waitingForUi resets whether filling and saving succeed or
				// fail.
				smartMaterials.waitingForUi = false;
			}

			break;
			}
		}
	}
}
