/*
 * Activity that shows material balances filtered by group, store, unit, date and barcode search,
 * and turns counted differences into store bills. onCreate wires the filter views and listeners,
 * then calls loadReport(-1), which hands the current filter values and a progress dialog to a
 * MaterialsSyncThread. It then calls loadStores, which builds one ParamItem per store. setBalance
 * finds that store's ParamItem, appends a line to its incoming or outgoing list and saves the
 * whole list under the bill GUID that loadStores generated, so loadStores must have run first.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class ListMaterials extends ScreenBaseActivity {

	/**
	 * Adapter used for barcode lookups and handed to the print provider; it is assigned outside
	 * the code shown here.
	 */
	public MaterialsAdapter itemSelector;

	public ArbDbBarcodeEdit barcodeEdit;
	public UnitySpinner unitySpinner;
	public CalendarEdit calendarEdit;
	public GroupsEdit groupsEdit;
	public StoresEdit storesEdit;

	public ListView listView;

	public String titleText = "";
	/**
	 * One entry per Stores row, keyed by store GUID; it stays null until loadStores fills it.
	 */
	public ParamItem[] storeBalances;
	/**
	 * While true, loadReport returns at once without starting another load.
	 */
	public boolean busy = false;
	public String reportGuid;

	/**
	 * The reports printer cell's height becomes reportMode and its gravity becomes reportFlags,
	 * and the adapter supplies the rows. Any failure is logged as Acc453 and null is returned, so
	 * callers must check for null.
	 */
	public final MaterialListBitmapProvider createSaveParams() {
		try {
			CellInfo cellInfo = AppPrintManager.loadPrinterConfig(
				AppOptions.printerReportsDef);

			int op = cellInfo.height;
			int val = cellInfo.gravity;

			MaterialListBitmapProvider materialData =
				new MaterialListBitmapProvider();
			materialData.isEnabled = false;
			materialData.reportMode = op;
			materialData.reportFlags = val;
			getLang(R.string.inventory_material_title);
			AppStorage.truncateDate(reportGuid);
			materialData.materialData = itemSelector;
			return materialData;
		} catch (Exception e) {
			ArbGlobal.addError("Acc453", e);
			return null;
		}
	}

	/**
	 * Linear search comparing each key with equals. It returns the first match, or null when
	 * nothing matches, the array is still null or a key is null; those exceptions are logged as
	 * Acc768.
	 */
	public final ParamItem findStoreBalance(String storeGuid) {
		try {
			for (int masterIndex = 0;
				 masterIndex < storeBalances.length; masterIndex++) {
				if (storeBalances[masterIndex].key.equals(storeGuid)) {
					return storeBalances[masterIndex];
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc768", e);
		}
		return null;
	}

	@Override
	public final String getTitleHelp() {
		super.getTitleHelp();
		return titleText;
	}

	@Override
	public final void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		// Only request code 10, the scan result, is handled; other codes only reach the base
		// class.
		switch (requestCode) {
			case 10:
				try {
					if (responseCode == RESULT_OK) {
						// A null intent or a missing SCAN_RESULT extra makes this line throw; that
						// and any lookup failure are logged as Acc347.
						String result = data.getStringExtra("SCAN_RESULT").trim();
						result = result.trim();

						barcodeEdit.setText(result);

						String resultCode = MaterialQueries.findBarcodeInfo(
							result).title;

						// Only a non-empty title is passed to findMaterial; the scanned text stays
						// in the search box either way.
						if (!resultCode.equals("")) {
							itemSelector.findMaterial(resultCode);
						}
					} else if (responseCode == RESULT_CANCELED) {
						showMes(R.string.scan_canceled_msg);
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc347", e);
				}
				break;
		}
	}

	/**
	 * Allowed only when appType is 1, 4 or 5 and discountAllowed is set; otherwise a no-permission
	 * message is shown. The dialog is not cancelable, so the user must choose Yes
	 * (MaterialsDialogListener mode 1) or Cancel.
	 */
	public static void askAutoEntry(ListMaterials dialogHandler) {
		if (AppStorage.appType == 1 ||
			AppStorage.appType == 5 ||
			AppStorage.appType == 4) {
		} else {
			dialogHandler.showMes(R.string.msg_no_permission);
			return;
		}

		if (!AppStorage.discountAllowed) {
			dialogHandler.showMes(R.string.msg_no_permission);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogHandler);
		builder.setMessage(dialogHandler.getLang(R.string.msg_confirm_auto_entry));
		builder.setCancelable(false);
		builder.setPositiveButton(dialogHandler.getLang(R.string.btn_yes_confirm),
			new MaterialsDialogListener(dialogHandler, 1));
		builder.setNeutralButton(dialogHandler.getLang(R.string.btn_cancel_confirm),
			new DialogButtonListener(2));
		builder.create().show();
	}

	/**
	 * Uses the same gate and dialog as askAutoEntry, with mode 0 on Yes. It returns silently, with
	 * no message, when manual inventory is off in settings.
	 */
	public static void askAutoPost(ListMaterials dialogHandler) {
		if (!SettingsActivity.isShowManualInventory) {
			return;
		}

		if (AppStorage.appType == 1 ||
			AppStorage.appType == 5 ||
			AppStorage.appType == 4) {
		} else {
			dialogHandler.showMes(R.string.msg_no_permission);
			return;
		}

		if (!AppStorage.discountAllowed) {
			dialogHandler.showMes(R.string.msg_no_permission);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogHandler);
		builder.setMessage(dialogHandler.getLang(R.string.msg_confirm_settlement));
		builder.setCancelable(false);
		builder.setPositiveButton(dialogHandler.getLang(R.string.btn_yes_confirm),
			new MaterialsDialogListener(dialogHandler, 0));
		builder.setNeutralButton(dialogHandler.getLang(R.string.btn_cancel_confirm),
			new DialogButtonListener(1));
		builder.create().show();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the try, so an exception here propagates from onCreate instead of being
		// logged as Acc800; every findViewById below depends on it.
		setContentView(R.layout.list_materials_balances);
		try {
			setLayoutColorAndLang();

			ImageView reportBtn = (ImageView) findViewById(R.id.btnHeaderMenu);
			reportBtn.setImageResource(R.drawable.btn_list_report);
			// The header menu icon, item icon and OK area use MaterialsClickListener with actions
			// 0, 2 and 1; the save icon has its own click and long-click handlers.
			MaterialsClickListener clickListener = new MaterialsClickListener(this, 0);
			reportBtn.setOnClickListener(clickListener);

			clickListener = new MaterialsClickListener(this, 2);
			((ImageView) findViewById(R.id.imgPosItemIcon)).setOnClickListener(clickListener);

			LinearLayout linearLayout1 = (LinearLayout) findViewById(R.id.layout_ok);
			clickListener = new MaterialsClickListener(this, 1);
			linearLayout1.setOnClickListener(clickListener);
			linearLayout1.setVisibility(View.VISIBLE);
			ImageView saveBtn = (ImageView) findViewById(R.id.img_save_settlement);
			ActivityClickListener saveClickListener = new ActivityClickListener(this, 1);
			saveBtn.setOnClickListener(saveClickListener);
			LongClickConfirmListener saveLongClickListener = new LongClickConfirmListener(this, 0);
			saveBtn.setOnLongClickListener(saveLongClickListener);

			// The business-only section is shown for appType 1 or 5; appType 2 hides the store
			// filter further down.
			if (AppStorage.appType == 1 || AppStorage.appType == 5) {
				findViewById(R.id.layout_business_only).setVisibility(View.VISIBLE);
			}

			calendarEdit = (CalendarEdit) findViewById(R.id.bill_date_edit);
			calendarEdit.bindHost(this);

			barcodeEdit = (ArbDbBarcodeEdit) findViewById(R.id.editTextSearch);

			// The search box gets this activity and mode 10 before its editor-action listener is
			// attached below.
			barcodeEdit.activity = this;
			barcodeEdit.mode = 10;

			groupsEdit = (GroupsEdit) findViewById(R.id.groups_filter_edit);
			groupsEdit.loadGroups(this, false);

			storesEdit = (StoresEdit) findViewById(R.id.store_lookup_edit);
			storesEdit.loadTopLevelStores(this);

			groupsEdit.setHint(getLang(R.string.hint_group));
			storesEdit.setHint(getLang(R.string.hint_store));
			barcodeEdit.setHint(getLang(R.string.description_dialog_message));

			titleText = getLang(R.string.title_materials_list);
			listView = (ListView) findViewById(R.id.list_balances);

			TextView textViewTitle = (TextView) findViewById(R.id.tvPosItemTitle);
			textViewTitle.setText(titleText);
			textViewTitle.setOnClickListener(new MenuClickListener(6));
			textViewTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));
			unitySpinner = (UnitySpinner) findViewById(R.id.unity_filter_spinner);
			unitySpinner.loadUnits(this);
			if (AppStorage.appType == 2) {
				storesEdit.setVisibility(View.GONE);
			}

			barcodeEdit.setOnEditorActionListener(new EditorActionListener(this, 4));
			unitySpinner.setOnItemSelectedListener(new EmptyItemSelectedListener());
			calendarEdit.addTextChangedListener(new IndexTextWatcher(0));
			groupsEdit.setOnSetGuid(new ActivationHandler(3));
			storesEdit.setOnSetGuid(new ActivationHandler(4));
			// loadReport returns as soon as its thread is started; loadStores then fills
			// storeBalances on this thread.
			loadReport(-1);
			loadStores();
		} catch (Exception e) {
			ArbGlobal.addError("Acc800", e);
		}
	}

	/**
	 * Starts one background load with the current filters, and passes op unchanged to
	 * MaterialsSyncThread. When busy is set it does nothing, not even updating the headers.
	 */
	public final void loadReport(int op) {
		if (busy) {
			return;
		}
		// The column headers follow the current settings on each load, so a changed setting shows
		// at the next reload.
		if (SettingsActivity.isShowManualInventory) {
			findViewById(R.id.header_manual_qty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header_manual_qty).setVisibility(View.GONE);
		}
		if (SettingsActivity.isIncludePosInventory) {
			findViewById(R.id.header_pos_qty).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.header_pos_qty).setVisibility(View.GONE);
		}
		String groupGuid = groupsEdit.getReportGUID();
		String afterDate = calendarEdit.getDate();
		String storeGuid = storesEdit.getReportGUID();
		int unit = unitySpinner.getIndex();

		// An indeterminate wait dialog is shown and handed to the thread; this method never
		// dismisses it.
		ProgressDialog progressDialog = ProgressDialog.show(this, "",
			getLang(R.string.msg_please_wait), true);

		MaterialsSyncThread thread = new MaterialsSyncThread(this, groupGuid, storeGuid, unit, afterDate, op, progressDialog);
		thread.start();
	}

	/**
	 * Records one counted difference for a material and saves it as a store bill. A negative
	 * difPrice uses the store-out pattern and the outgoing list; zero or positive uses the
	 * store-in pattern and the incoming list. Stores missing from storeBalances are skipped
	 * without saving.
	 */
	public final void setBalance(double difPrice, BalanceLine balanceItem, int itemCount, double price) throws Exception {
		String storeGuid = balanceItem.storeGuid;

		ParamItem balance = findStoreBalance(storeGuid);

		if (balance == null) {
			return;
		}

		// The default item's guid becomes the bill currency, which is saved with rate 1.0 below.
		String currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;

		// The numbered markers 01 to 04 trace how far setBalance got.
		ArbGlobal.addMes("setBalance:01");

		String billDate = calendarEdit.getDate();
		String billTime = calendarEdit.getDateTime();
		String billDescription = getLang(R.string.inventory_material_title);

		ArbGlobal.addMes("setBalance:02");

		String savePatternGuid = difPrice < 0 ?
		SettingsActivity.patternsStoreOut :
		SettingsActivity.patternsStoreIn;

		ArbGlobal.addMes("setBalance:03");

		boolean postWarehouses;
		String defCashAccountGuid;
		{
			String fPrice = "PriceNull";
			defCashAccountGuid = "00000000-0000-0000-0000-000000000000";
			postWarehouses = true;
			ArbDbCursor cursor = null;
			try {
				String query = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses, DefPrice from BillsPatterns " +
					" where GUID = '" + savePatternGuid + "'";
				cursor = AppContext.getDatabase().rawQuery(query);
				cursor.moveToFirst();
				if (!cursor.isAfterLast()) {
					defCashAccountGuid = cursor.getGuid("DefCashAccGUID");
					cursor.getBool("IsAutoEntry");
					// Warehouses are posted only when IsAutoWarehouses is set and
					// IsNotPostWarehouses is clear.
					postWarehouses = cursor.getBool("IsAutoWarehouses") &&
					cursor.getBool("IsNotPostWarehouses") == false;
					int defPrice = cursor.getInt("DefPrice");
					// DefPrice indexes priceLevels to choose the Materials price column; a value
					// outside the array throws out of setBalance after the cursor is closed.
					fPrice = StoragePaths.priceLevels[defPrice];
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			double price1 = 0;
			// While fPrice is still PriceNull the query is skipped and the line's price stays 0;
			// an unknown material also leaves it 0.
			if (!fPrice.equals("PriceNull")) {
				String priceQuery = SqlHelpers.newBuilderThree(" select ", fPrice,
					" as Price , Materials.CurrencyGUID, Materials.CurrencyVal from Materials  where Materials.GUID = '").append(balanceItem.materialGuid).append(
					"' ").toString();
				try {
					cursor = AppContext.getDatabase().rawQuery(priceQuery);
					cursor.moveToFirst();
					if (!cursor.isAfterLast()) {
						price1 = cursor.getDouble("Price");
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			boolean isOutgoing;
			if (difPrice < 0) {
				isOutgoing = true;
				ReportFilter r = new ReportFilter();
				r.materialGuid = balanceItem.materialGuid;
				r.price = price1;
				// Negating makes the outgoing quantity positive: difPrice -2 with price 6 gives
				// qty 12, and price also becomes unitFact.
				r.qty = -1 * difPrice * price;
				r.unity = itemCount;
				r.unitFact = price;
				((ArrayList) balance.outItems).add(r);
			} else {
				isOutgoing = false;
				ReportFilter r = new ReportFilter();
				r.materialGuid = balanceItem.materialGuid;
				r.price = price1;
				r.qty = difPrice * price;
				r.unity = itemCount;
				r.unitFact = price;
				((ArrayList) balance.inItems).add(r);
			}

			ArbGlobal.addMes("setBalance:04");

			// Each call passes every line added so far for this store and direction, under the
			// same bill GUID that loadStores created.
			if (isOutgoing) {
				AppStorage.saveBill(this, balance.outBillGuid,
				savePatternGuid,
				billDate,
				billTime,
				billDescription,
				0,
				"00000000-0000-0000-0000-000000000000",
				defCashAccountGuid,
				storeGuid,
				0.0,
				0.0,
				0.0,
				0.0,
				0.0,
				false,
				AppContext.companyGuid,
				currencyGuid,
				1.0,
				(ArrayList) balance.outItems,
				postWarehouses);
			} else {
				AppStorage.saveBill(this, balance.inBillGuid,
				savePatternGuid,
				billDate,
				billTime,
				billDescription,
				0,
				"00000000-0000-0000-0000-000000000000",
				defCashAccountGuid,
				storeGuid,
				0.0,
				0.0,
				0.0,
				0.0,
				0.0,
				false,
				AppContext.companyGuid,
				currencyGuid,
				1.0,
				(ArrayList) balance.inItems,
				postWarehouses);
			}
		}
	}

	/**
	 * Rebuilds storeBalances from every Stores row, giving each store new outgoing and incoming
	 * bill GUIDs and empty line lists. Calling it again drops lines that setBalance has collected.
	 * Errors are logged as Acc767.
	 */
	public final void loadStores() {
		try {
			String query = " select GUID from Stores ";
			ArbDbCursor cursor = AppContext.getDatabase().rawQuery(query);
			try {
				// The array is sized from the row count and filled in cursor order; index starts
				// at -1, so the first row lands at 0.
				storeBalances = new ParamItem[cursor.getCountRow()];
				cursor.moveToFirst();
				int index = -1;
				while (!cursor.isAfterLast()) {
					index++;
					storeBalances[index] = new ParamItem();
					storeBalances[index].key = cursor.getGuid("GUID");
					storeBalances[index].outBillGuid = ArbSQLGlobal.newGuid();
					storeBalances[index].outItems = new ArrayList<>();
					((ArrayList) storeBalances[index].outItems).clear();
					storeBalances[index].inBillGuid = ArbSQLGlobal.newGuid();
					storeBalances[index].inItems = new ArrayList<>();
					((ArrayList) storeBalances[index].inItems).clear();
					cursor.moveToNext();
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc767", e);
		}
	}

}
