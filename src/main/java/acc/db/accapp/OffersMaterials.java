/*
 * Edits offer records in the OffersForm table on top of BillBaseActivity's generic record and item
 * handling. onCreate picks a layout by orientation and calls configureSettings, which sets the
 * item columns and runs startSetting to bind the table, fields and pickers. Saving goes through
 * saveForm, which validates the input, then insertOffer or updateOffer writes the row, its items
 * through saveItems and its source patterns through rebuildFormSource. Deleting also removes the
 * offer's OffersFormSource rows. selectRecord loads a row and the items of its linked bill.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.OfferTypeSpinner;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class OffersMaterials extends BillBaseActivity {

	public OfferTypeSpinner offerTypeSpinner;
	public MaterialsEdit materialsEdit;
	public GroupsEdit groupsEdit;
	public ArbDBEditText qtyEdit;
	public ArbDBEditText discountEdit;
	/** The offer's name (etName). */
	public ArbDBEditText nameEdit;

	/** 1 for a user without admin rights: the offer's source patterns are not shown. */
	private int getRole() {
		return AppStorage.isAdmin ? 0 : 1;
	}

	/**
	 * Recreates the source patterns of an offer: visible POS patterns first,
	 * then visible sale bill patterns, numbered in one sequence.
	 */
	public static void rebuildFormSource(String offerGUID) throws Exception
	{
		// Existing source rows are deleted first, so rebuilding an offer repeatedly does not
		// duplicate them.
		String sql = " delete from OffersFormSource where ParentGUID = '" + offerGUID + "'";
		AppContext.getDatabase().execSQL(sql);

		// Both loops share this counter, so bill patterns continue the POS numbering: with 3 POS
		// and 2 bill patterns, the numbers run 1 to 5.
		int numberSource = 0;

		sql =  "";
		sql += " select GUID from PosPatterns where ";
		sql += " (IsView = 1) ";
		sql += " and (TypeMerge = 0) ";

		ArbDbCursor kds = AppContext.getDatabase().rawQuery(sql);
		try {
			kds.moveToFirst();
			while (!kds.isAfterLast())
			{
				numberSource++;
				insertFormSource(numberSource, offerGUID, kds.getGuid("GUID"));

				kds.moveToNext();
			}
		} finally {
			// Closing in finally releases the cursor even if an insert throws partway through.
			kds.close();
		}

		sql =  "";
		sql += " select GUID from BillsPatterns where ";
		sql += " (IsView = 1) ";
		sql += " and (Type = 1) ";
		sql += " and (BillType = 1) ";
		sql += " and (IsNotPostWarehouses = 0) ";

		kds = AppContext.getDatabase().rawQuery(sql);
		try {
			kds.moveToFirst();
			while (!kds.isAfterLast())
			{
				numberSource++;
				insertFormSource(numberSource, offerGUID, kds.getGuid("GUID"));

				kds.moveToNext();
			}
		} finally {
			kds.close();
		}

	}
	
	public static void insertFormSource(int number, String parentGUID, String patternGUID) throws SQLException
	{
		String sql = " insert into OffersFormSource ";
		sql += " (Number, GUID, PatternGUID, ParentGUID) values (?, ?, ?, ?)";

		ArbDbStatement dbIns = AppContext.getDatabase().compileStatement(sql);
		
		dbIns.bindInt(1, number);
		// Each source row gets a fresh GUID; number fixes its order, patternGUID names the pattern
		// and parentGUID links it to the offer.
		dbIns.bindGuid(2, ArbSQLGlobal.newGuid());
		dbIns.bindGuid(3, patternGUID);
		dbIns.bindGuid(4, parentGUID);

		dbIns.executeInsert();
	}

	@Override
	public final String getItemsTable()
	{
		return "OffersFormItems";
	}

	@Override
	public final String buildFilterSql(String filter)
	{
		super.buildFilterSql(filter);

		String sql = "";
		try {
			
			String extraFilter1 = extraFilter;
			
			String sqlFilter = "";

			if (!filter.equals(""))
			{
				// A substring match on the name with single quotes doubled: the filter O'Ka
				// becomes LIKE '%O''Ka%'.
				sqlFilter = " (coalesce(OffersForm.Name, '') LIKE '%" + filter.replace("'", "''") + "%') ";
			}

			// Number is selected twice, as Number and as Code, which matches codeColumn being
			// Number in startSetting.
			sql += " select OffersForm.Number as Number, OffersForm.GUID as GUID, OffersForm.Number as Code, OffersForm.Name "; 
			sql += " from OffersForm ";

			// When both parts are empty there is no where clause; when both are present they are
			// joined with and; otherwise the one present follows where.
			if (sqlFilter.equals("") && extraFilter1.equals(""))
			{
			}
			else
			{
				if (sqlFilter.equals("") == false)
				{
					sql += " where " + sqlFilter;

					if (extraFilter1.equals("") == false)
					{
						sql += " and " + extraFilter1;
					}
				}
				else
				{
					if (extraFilter1.equals("") == false)
					{
						sql += " where " + extraFilter1;
					}
				}
			}
		} catch (Exception ex) {
			// After an exception, whatever SQL was built so far, possibly empty, is returned.
			ArbGlobal.addError("Acc259", ex);
		}

		return sql;
	}

	@Override
	public final boolean saveRecord(boolean addNewAfterSave, boolean printAfterSave) throws Exception
	{
		// The base save's result is discarded; the return value comes only from saveForm.
		super.saveRecord(addNewAfterSave, printAfterSave);
		
		return saveForm(addNewAfterSave, printAfterSave, false);
	}

	@Override
	public final void startDelete()
	{
		// addItemToBill(false) runs before the base action here and in startAdd, clickSave and
		// clickPrint.
		addItemToBill(false);
		super.startDelete();
	}

	@Override
	public final boolean saveNewRecord(boolean addNewAfterSave, boolean printAfterSave) throws Exception
	{
		super.saveNewRecord(addNewAfterSave, printAfterSave);

		return saveForm(addNewAfterSave, printAfterSave, true);
	}

	@Override
	public final void startAdd()
	{
		addItemToBill(false);
		super.startAdd();
	}
	
	@Override
	public void clickPrint(View view)
	{
		try {
			addItemToBill(false);
			ProgressDialog dialog = ProgressDialog.show(this, "", AppContext.translate(R.string.please_wait_printing), true);
			// The progress dialog is handed to a DialogTaskThread with mode 3, which is then
			// started; only exceptions raised while setting this up are caught here.
			DialogTaskThread thread = new DialogTaskThread(dialog, 3);
			thread.start();
		} catch(Exception ex) {
			ArbGlobal.addError("Acc903", ex);
		}
	}

	@Override
	public void clickSave(View view)
	{
		addItemToBill(false);
		super.clickSave(view);
	}

	@Override
	public final void resetForm()
	{
		super.resetForm();

		try {
			groupsEdit.clear();
			materialsEdit.clear();
			// After the base reset the pickers are cleared and quantity defaults to 1, so a new
			// offer passes the zero-quantity check unless the user changes it.
			qtyEdit.setQty(1.0);

			refreshButtonsAndTotals();

			startBackgroundTask();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc509", ex);
		}
	}
	
	public final boolean insertOffer(String groupGUID, String materialGUID, double qty, double discount, String name, int type)
	{
		try {

			// The next number is getMaxNumber's result plus one; if it returns 7, the new offer
			// gets 8.
			int number = AppContext.getMaxNumber(tableName, extraFilter) + 1;
			String guid = ArbSQLGlobal.newGuid();

			String sql = " insert into " + tableName + " ";
			sql += " (Number, GUID, GroupGUID, MaterialGUID, Qty, DiscOffer, Name, Type, ModifiedDate, UserGUID) ";
			sql += " values ";
			sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";

			ArbDbStatement dbIns = AppContext.getDatabase().compileStatement(sql);

			dbIns.bindInt(1, number);
			dbIns.bindGuid(2, guid);
			dbIns.bindGuid(3, groupGUID);
			dbIns.bindGuid(4, materialGUID);
			dbIns.bindDouble(5, qty);
			dbIns.bindDouble(6, discount);
			dbIns.bindStr(7, name);
			dbIns.bindInt(8, type);
			dbIns.bindDateTime(9, AppContext.getDateTimeNow());
			dbIns.bindGuid(10, AppContext.currentUserGuid);
			dbIns.executeInsert();

			// currentGuid is set before items and sources are written, so later updates on this
			// record target the new row.
			currentGuid = guid;
			// Items are saved before the source patterns are rebuilt; an exception from either is
			// logged as Acc1039 and returns false without the success message.
			saveItems(guid, false, settings.showExtraColumn);
			rebuildFormSource(guid);
	
			AppContext.showMessage(R.string.insert_succeeded);
			refreshUi();
			return true;
	
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1039", ex);
			return false;
		}
	}

	public final boolean updateOffer(String groupGUID, String materialGUID, double qty, double discount, String name, int type)
	{
		try {

			String sql = " update " + tableName + " set ";
			sql += " GroupGUID = ?, ";
			sql += " MaterialGUID = ?, ";
			sql += " Qty = ?, ";
			sql += " DiscOffer = ?, ";
			sql += " Name = ?, ";
			sql += " Type = ?, ";
			sql += " ModifiedDate = ?, ";
			sql += " UserGUID = ? ";
			sql += " where GUID = ? ";

			ArbDbStatement dbUpd = AppContext.getDatabase().compileStatement(sql);

			dbUpd.bindGuid(1, groupGUID);
			dbUpd.bindGuid(2, materialGUID);
			dbUpd.bindDouble(3, qty);
			dbUpd.bindDouble(4, discount);
			dbUpd.bindStr(5, name);
			dbUpd.bindInt(6, type);
			dbUpd.bindDateTime(7, AppContext.getDateTimeNow());
			dbUpd.bindGuid(8, AppContext.currentUserGuid);
			// The row is chosen by currentGuid, so a record must be selected or inserted first.
			dbUpd.bindGuid(9, currentGuid);
			dbUpd.executeUpdate();
						
			// Same follow-up as insertOffer: items are saved, sources are rebuilt, then the
			// message is shown and refreshUi runs.
			saveItems(currentGuid, false, settings.showExtraColumn);
			rebuildFormSource(currentGuid);
			
			AppContext.showMessage(R.string.update_succeeded);
			refreshUi();
			return true;
	
		} catch (Exception ex) {
			ArbGlobal.addError("Acc648", ex);
			return false;
		}
	}

	public final void configureSettings()
	{
		settings.showPriceColumn = true;
		settings.showCostColumn = true;
		// The cost column is shown only when getShowUnityCount returns 2 or more.
		if (AppOptions.getShowUnityCount() < 2)
		{
			settings.showCostColumn = false;
		}

		settings.showTaxColumn = false;
		settings.showDiscountColumn = false;
		settings.showExtraColumn = false;
		settings.showStockColumn = false;

		settings.priceLevel = StoragePaths.priceLevels[6];

		// startSetting runs after these column flags and sets priceLevel, discount and tax again
		// to the same values.
		startSetting();

		gravityLayoutView(R.id.llCenter);
		gravityLayoutView(R.id.llNab);
		isAttachment = false;
	}

	public final boolean saveForm(boolean addNewAfterSave, boolean printAfterSave, boolean newRecord)
	{
		try {
			// An empty item list is rejected only while the offer type index is 0; other types can
			// be saved without items.
			if (itemsAdapter.getCount() == 0 && offerTypeSpinner.getIndex() == 0)
			{
				AppContext.showMessage(R.string.enter_parts_same_patterns);
				return false;
			}

			String groupGUID = groupsEdit.getGUID();
			String materialGUID = materialsEdit.getGUID();
			
			String name = nameEdit.getStr();
			int type = offerTypeSpinner.getIndex();
			double qty = qtyEdit.getDouble();
			double discount = discountEdit.getDouble();

			// Checks run in order, empty name and then zero quantity, and only the first failing
			// one is reported.
			if (name.equals(""))
			{
				AppContext.showMessage(R.string.name_cannot_be_null);
				return false;
			}
			else if (qty == 0)
			{
				AppContext.showMessage(R.string.qty_cannot_be_zero);
				return false;
			}
			else
			{
				// saveNewRecord passes true and saveRecord passes false, which chooses between
				// insert and update.
				if (newRecord)
				{
					return insertOffer(groupGUID, materialGUID, qty, discount, name, type);
				}
				else
				{
					return updateOffer(groupGUID, materialGUID, qty, discount, name, type);
				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc402", ex);
			return false;
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Both layouts must contain every view id that startSetting looks up.
			if (isScreenLandscape())
				setContentView(R.layout.offers_materials);
			else
				setContentView(R.layout.offers_materials_port);
	
			configureSettings();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc286", ex);
			errorSettingClose();
		}
	}

	@Override
	public final void deleteCurrentRow() throws Exception
	{
		// The offer's source rows are removed before the base delete; both use currentGuid.
		AppContext.getDatabase().execSQL("delete from OffersFormSource where ParentGUID = '" + currentGuid + "'");

		super.deleteCurrentRow();
	}

	@Override
	public final void startSetting()
	{
		// Binds the table and columns the base class uses for listing and numbering; Number serves
		// as both the code column and the latin-name column.
		tableName = "OffersForm";
		codeColumn = "Number";
		nameColumn = "Name";
		latinNameColumn = "Number";
		// While extraFilter stays empty, buildFilterSql adds only the name filter and getMaxNumber
		// in insertOffer receives no extra condition.
		extraFilter = "";
		hideLatinName = false;
		hideSecondName = false;
		settings.priceLevel = StoragePaths.priceLevels[6];
		settings.showDiscountColumn = false;
		settings.showTaxColumn = false;
		titleText = AppContext.translate(R.string.form_from_offers);
		loadPermissions("offers_materials", false, false);
		bindButtons(false);
		// Views are looked up here, so startSetting must run after setContentView; onCreate
		// ensures this through configureSettings.
		nameEdit = (ArbDBEditText)findViewById(R.id.etName);
		groupsEdit = (GroupsEdit)findViewById(R.id.groupsEdit);
		groupsEdit.labelView = (TextView)findViewById(R.id.tvGroup);
		groupsEdit.loadGroups(OffersMaterials.this, false);
		
		materialsEdit = (MaterialsEdit)findViewById(R.id.materialsEdit);
		materialsEdit.labelView = (TextView)findViewById(R.id.tvMaterialName);
		materialsEdit.loadMaterials(OffersMaterials.this, false);

		offerTypeSpinner = (OfferTypeSpinner)findViewById(R.id.offer_type_spinner);
		// A spinner init failure is logged and setup continues, so the selection listener is still
		// attached.
		try {
			offerTypeSpinner.init(OffersMaterials.this, null, SpinnerMode.Default);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}

		qtyEdit = (ArbDBEditText)findViewById(R.id.etQty);
		discountEdit = (ArbDBEditText)findViewById(R.id.etDisc);

		offerTypeSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 16));

		if (getRole() == 1)
		{
			findViewById(R.id.tlPatterns).setVisibility(View.GONE);
		}
		// The base setup runs only after all fields are bound, and button visibility is refreshed
		// last.
		super.startSetting();
		updateButtonVisibility();
	}

	@Override
	public final void selectRecord(int selectedNumber, String selectedGuid) throws Exception
	{
		super.selectRecord(selectedNumber, selectedGuid);

		// The record is read by GUID; BillOutGUID points to the bill whose items fill the items
		// adapter.
		String sql = " select Number, Name, Type, DiscOffer, GroupGUID, MaterialGUID, Qty, SecurityID, BillOutGUID, ModifiedDate, UserGUID from " + tableName;
		sql += " where GUID = '" + selectedGuid + "'";

		ArbDbCursor c = AppContext.getDatabase().rawQuery(sql);
		// When a row is found, the cursor stays open and is passed to UiActionTask mode 26 on the
		// UI thread; it is closed here only when no row matches.
		c.moveToFirst();

		if (!c.isAfterLast())
		{
			loadFromCursor(c);
			String billGUID = c.getGuid("BillOutGUID");
			itemsAdapter.queryBillItems(billGUID);

			runOnUiThread(new UiActionTask(this, c, 26));
		}
		else
		{
			c.close();
		}
	}
}
