/*
 * Edits one row of the Materials table in an Android screen built on NameCodeEditor: startSetting
 * binds the views, setupExtra lists 77 extra columns, readExtraColumns copies a cursor row into
 * the views and bindExtraParams writes the views back in the same column order. A material has
 * five units, each with a name, a barcode and eight price levels, plus factors for units 2 to 5
 * and a default unit shown as radio buttons numbered 0 to 4. validateBeforeSave and
 * checkBeforeSave refuse a save with a message. The flags unitRadioUpdating and dataLoaded hold
 * off radio re-entry and group code generation during updates and loads.
 */
package acc.db.accapp;

import acc.db.acclib.GroupsEdit;
import acc.db.acclib.MaterialTypeSpinner;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PricesEdit;
import acc.db.acclib.TaxesEdit;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

// واجهة ... مواد
public class CardMaterials extends NameCodeEditor {

	/**
	 * Tax preselected by clearFields for a new material; startSetting sets it only when exactly
	 * one visible tax exists, otherwise it keeps the all-zero GUID, which clearFields treats as no
	 * default.
	 */
	public String defaultTaxGuid = "00000000-0000-0000-0000-000000000000";

	public static final int DEFAULT_TYPE = 0;

	/**
	 * Adds a computed Color column to the list query: rows with IsAssemble = 1 get 65535, and
	 * every other row, including those where IsAssemble is 0 or null, gets -1 through the else
	 * branch.
	 */
	@Override
	public final String getFromClause() {
		return " , case IsAssemble      when 1 then 65535      else -1    end as Color ";
	}

	/**
	 * Static twin of setDefaultUnit that leaves at once when unitRadioUpdating is already true, so
	 * a call made while the radios are being switched cannot restart the switch. defUnit uses the
	 * DefUnit numbering 0 to 4: 3 checks unitRadio4, and any value outside 1 to 4, such as -1 or
	 * 9, falls to unitRadio1.
	 */
	public static void applyDefaultUnit(final CardMaterials act, final int defUnit) {
		try {
			if (act.unitRadioUpdating)
				return;

			// Raising the flag before the setChecked calls makes any call to this method made
			// while the radios change return at the check above.
			act.unitRadioUpdating = true;

			// تبديل الخلايا الراديو
			act.unitRadio1.setChecked(false);
			act.unitRadio2.setChecked(false);
			act.unitRadio3.setChecked(false);
			act.unitRadio4.setChecked(false);
			act.unitRadio5.setChecked(false);

			// The chain maps DefUnit to a radio; because all five were cleared just before, only
			// the radio picked here ends checked.
			if (defUnit == 4) {
				act.unitRadio5.setChecked(true);
			}
			else if (defUnit == 3) {
				act.unitRadio4.setChecked(true);
			}
			else if (defUnit == 2) {
				act.unitRadio3.setChecked(true);
			}
			else if (defUnit == 1) {
				act.unitRadio2.setChecked(true);
			}
			else {
				act.unitRadio1.setChecked(true);
			}

			act.unitRadioUpdating = false;
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc538", ex);
		}
	}

	/**
	 * Each of the five trimmed barcodes that is not empty is passed to AppContext.checkBarcode
	 * with this table and the current row's GUID; the first one it rejects shows BarcodeExists and
	 * stops the save with false. Empty barcodes are never looked up, and only when all five pass
	 * does the base class's check decide the result. Example: barcode1 empty and barcode2 rejected
	 * gives one message and false without checking barcodes 3 to 5.
	 */
	@Override
	public final boolean checkBeforeSave()
			throws Exception {

		String bc1 = barcode1.getStr().trim();
		String bc2 = barcode2.getStr().trim();
		String bc3 = barcode3.getStr().trim();
		String bc4 = barcode4.getStr().trim();
		String bc5 = barcode5.getStr().trim();

		if (!bc1.equals("") && !AppContext.checkBarcode(tableName, bc1, currentGuid)) {
			AppContext.showMessage(R.string.BarcodeExists);
			return false;
		}

		if (!bc2.equals("") && !AppContext.checkBarcode(tableName, bc2, currentGuid)) {
			AppContext.showMessage(R.string.BarcodeExists);
			return false;
		}

		if (!bc3.equals("") && !AppContext.checkBarcode(tableName, bc3, currentGuid)) {
			AppContext.showMessage(R.string.BarcodeExists);
			return false;
		}

		if (!bc4.equals("") && !AppContext.checkBarcode(tableName, bc4, currentGuid)) {
			AppContext.showMessage(R.string.BarcodeExists);
			return false;
		}

		if (!bc5.equals("") && !AppContext.checkBarcode(tableName, bc5, currentGuid)) {
			AppContext.showMessage(R.string.BarcodeExists);
			return false;
		}

		return super.checkBeforeSave();
	}

	/**
	 * Rejects the card with a message and false on the first rule broken, checked in this order: a
	 * group is chosen, unit 2 has a name if it has a barcode, a tax is chosen when taxes are used,
	 * then for units 2 to 5 the barcode and factor rules in turn. An exception from any step is
	 * logged under Acc1010 and the remaining checks are skipped, leaving the result to the base
	 * class.
	 */
	@Override
	public final boolean validateBeforeSave()
	{
		try {

			// With fewer than two units shown, barcode1 is overwritten by barcodeBackup, the copy
			// that readExtraColumns and a scan with request code 10 fill alongside it, so the
			// Barcode column is saved from that copy.
			if (AppOptions.getShowUnityCount() < 2) barcode1.setText(barcodeBackup.getStr());

			if (groupEdit.isEmptyGuid()) {
				AppContext.showMessage(R.string.Acc_Need_Group);
				return false;
			}

			String unit2   = unitName2.getStr().trim();
			String barcode = barcode2.getStr().trim();

			// A barcode on a unit without a name is refused; the first unit has no such check
			// here. Example: unit 2 name blank and barcode2 holding text shows Acc_Need_Unit2.
			if (unit2.equals("") && !barcode.equals("")) {
				AppContext.showMessage(R.string.Acc_Need_Unit2);
				return false;
			}

			if (AppOptions.useTax) {
				if (taxesEdit.isEmptyGuid()) {
					AppContext.showMessage(R.string.Acc_Need_Tax);
					return false;
				}
			}

			boolean unit2_2 = unitRadio2.isChecked();
			double valUnit2Fact = unit2Factor.getDouble();

			// A unit counts as used when it has a name or is the default unit, and a used unit
			// needs a nonzero factor. Example: unit 2 named Box with factor 0 returns false,
			// factor 12 passes, and an unnamed, non-default unit 2 is not checked at all.
			if ((! unit2.equals("")) || unit2_2) {

				valUnit2Fact = unit2Factor.getDouble();

				if (valUnit2Fact == 0) {
					AppContext.showMessage(R.string.Acc_Need_Unit2);
					return false;
				}
			}

			String unit3   = unitName3.getStr().trim();
			barcode = barcode3.getStr().trim();

			if (unit3.equals("") && !barcode.equals("")) {
				AppContext.showMessage(R.string.Acc_Need_Unit3);
				return false;
			}

			// Units 3 to 5 repeat the unit 2 rules against their own name, barcode, radio and
			// factor fields, each with its own message.
			boolean unit3_2 = unitRadio3.isChecked();
			double valUnit3Fact = unit3Factor.getDouble();

			if ((! unit3.equals("")) || unit3_2) {
				if (valUnit3Fact == 0) {
					AppContext.showMessage(R.string.Acc_Need_Unit3);
					return false;
				}
			}

			String unit4   = unitName4.getStr().trim();
			barcode = barcode4.getStr().trim();

			if (unit4.equals("") && !barcode.equals("")) {
				AppContext.showMessage(R.string.Acc_Need_Unit4);
				return false;
			}

			boolean unit4_2 = unitRadio4.isChecked();
			double valUnit4Fact = unit4Factor.getDouble();

			if ((! unit4.equals("")) || unit4_2) {
				if (valUnit4Fact == 0) {
					AppContext.showMessage(R.string.Acc_Need_Unit4);
					return false;
				}
			}

			String unit5   = unitName5.getStr().trim();
			barcode = barcode5.getStr().trim();

			if (unit5.equals("") && !barcode.equals("")) {
				AppContext.showMessage(R.string.Acc_Need_Unit5);
				return false;
			}

			boolean unit5_2 = unitRadio5.isChecked();
			double valUnit5Fact = unit5Factor.getDouble();

			if ((! unit5.equals("")) || unit5_2) {
				if (valUnit5Fact == 0) {
					AppContext.showMessage(R.string.Acc_Need_Unit5);
					return false;
				}
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc1010", e);
		}

		return super.validateBeforeSave();
	}

	/**
	 * Resets the card for a new material: the base fields are cleared, then currency, units,
	 * prices, barcodes and details are emptied. The currency returns to the all-zero GUID with
	 * both rates at 1, so bindExtraParams later substitutes the default currency.
	 */
	@Override
	public final void clearFields(boolean focus) {
		super.clearFields(true);

		try {
			currencyGuid      = "00000000-0000-0000-0000-000000000000";
			currencyValue     = 1;
			lastCurrencyValue = 1;

			// Default unit 0 checks unitRadio1, with unitRadioUpdating raised during the switch.
			setDefaultUnit(0);

			unitName1.setText("");
			unitName2.setText("");
			unitName3.setText("");
			unitName4.setText("");
			unitName5.setText("");

			unit2Factor.setText("");
			unit3Factor.setText("");
			unit4Factor.setText("");
			unit5Factor.setText("");

			wholesalePrice1.setText("");
			wholesalePrice2.setText("");
			wholesalePrice3.setText("");
			wholesalePrice4.setText("");
			wholesalePrice5.setText("");

			wholesaleHalfPrice1.setText("");
			wholesaleHalfPrice2.setText("");
			wholesaleHalfPrice3.setText("");
			wholesaleHalfPrice4.setText("");
			wholesaleHalfPrice5.setText("");

			distributorPrice1.setText("");
			distributorPrice2.setText("");
			distributorPrice3.setText("");
			distributorPrice4.setText("");
			distributorPrice5.setText("");

			exportPrice1.setText("");
			exportPrice2.setText("");
			exportPrice3.setText("");
			exportPrice4.setText("");
			exportPrice5.setText("");

			mafraqPrice1.setText("");
			mafraqPrice2.setText("");
			mafraqPrice3.setText("");
			mafraqPrice4.setText("");
			mafraqPrice5.setText("");

			consumerPrice1.setText("");
			consumerPrice2.setText("");
			consumerPrice3.setText("");
			consumerPrice4.setText("");
			consumerPrice5.setText("");

			lastPrice1.setText("");
			lastPrice2.setText("");
			lastPrice3.setText("");
			lastPrice4.setText("");
			lastPrice5.setText("");

			offerPrice1.setText("");
			offerPrice2.setText("");
			offerPrice3.setText("");
			offerPrice4.setText("");
			offerPrice5.setText("");

			quantity.setText("");
			defaultExtraPrice.setText("");

			taxesEdit.clear();

			barcode1.setText("");
			barcodeBackup.setText("");
			barcode2.setText("");
			barcode3.setText("");
			barcode4.setText("");
			barcode5.setText("");

			factory.setText("");
			weight.setText("");
			size.setText("");
			incrementQty.setText("");
			form.setText("");

			// CheckBox
			expireCheck.setChecked(false);
			serialCheck.setChecked(false);

			// New materials start visible on web, POS and waiters, and without expiry or serial
			// tracking; assembleCheck and priceFromDetailCheck keep whatever state they had.
			webCheck.setChecked(true);
			viewPosCheck.setChecked(true);
			viewWaitersCheck.setChecked(true);

			// Factor fields may have been locked by readExtraColumns for a saved material; a new
			// card unlocks all four.
			unit2Factor.setEnabled(true);
			unit3Factor.setEnabled(true);
			unit4Factor.setEnabled(true);
			unit5Factor.setEnabled(true);

			// A single visible tax found in startSetting is preselected; otherwise taxesEdit stays
			// cleared.
			if (! defaultTaxGuid.equals("00000000-0000-0000-0000-000000000000")) {
				taxesEdit.setGUID(defaultTaxGuid);
			}

			// Rebuilds the assembled-materials list for the current GUID so the list does not keep
			// rows of the previous card.
			refreshLoader();

			String pGUID = groupEdit.getGUID();

			// A code is generated only when a group is set and no load is in progress; while
			// selectRecord or readExtraColumns hold dataLoaded false, the code field keeps what
			// the load put there.
			if (!dataLoaded || pGUID.equals("00000000-0000-0000-0000-000000000000")) {
				return;
			}
			else {
				// The next code is built from the database for this table and the chosen group and
				// written to the code field.
				String bondCode = BondCodes.generateCodeFromDb(tableName, pGUID, "", true);
				codeField.setText(bondCode);
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc183", e);
		}
	}

	/**
	 * Binds the 77 extra columns listed by setupExtra after the base parameters, putting the k-th
	 * extra column at slot offset + k. Example with offset 3: Unity goes to 4, DefUnit to 9,
	 * Barcode to 57 and IsViewWaiters to 80. The helper calls take the slot to fill and the next
	 * column number, their return feeds the following slot, and fixed slots such as offset + 54
	 * re-anchor the sequence after each run.
	 */
	@Override
	public final int bindExtraParams(ArbDbStatement stmt, int offset)
		    throws SQLException {

		// A material never saved with a currency gets the default currency from settingsHolder,
		// with both rates reset to 1.
		if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
			currencyGuid      = AppContext.settingsHolder.findDefaultItem().guid;
			currencyValue     = 1;
			lastCurrencyValue = 1;
		}

		int pos = offset + 1;

		pos = SqlHelpers.bindStrField(unitName1,      stmt, pos, offset, 2);
		pos = SqlHelpers.bindStrField(unitName2,      stmt, pos, offset, 3);
		pos = SqlHelpers.bindStrField(unitName3,      stmt, pos, offset, 4);
		pos = SqlHelpers.bindStrField(unitName4,      stmt, pos, offset, 5);
		pos = SqlHelpers.bindStrField(unitName5,      stmt, pos, offset, 6);

		// Radios map back to DefUnit 0 to 4, the inverse of setDefaultUnit: unitRadio4 checked
		// gives 3, and unitRadio1 or no radio gives 0. Higher radios are tested first, so if
		// several were checked the highest wins.
		int defaultUnit = 0;

		try {
			if(unitRadio5.isChecked()) {
				defaultUnit = 4;
			}
			else if (unitRadio4.isChecked()) {
				defaultUnit = 3;
			}
			else if (unitRadio3.isChecked()) {
				defaultUnit = 2;
			}
			else if (unitRadio2.isChecked()) {
				defaultUnit = 1;
			}
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc539", e);
		}

		// DefUnit is the sixth extra column, so pos has to equal offset + 6 here for the columns
		// after it to line up.
		stmt.bindInt   (pos, defaultUnit);

		// The factor run restarts at the fixed slot offset + 7, the column of Unit2Fact, rather
		// than from pos; unit 1 has no factor column.
		pos = SqlHelpers.bindDoubleField(unit2Factor, stmt, offset + 7, offset, 8);
		pos = SqlHelpers.bindDoubleField(unit3Factor, stmt, pos,   offset, 9);
		pos = SqlHelpers.bindDoubleField(unit4Factor, stmt, pos,  offset, 10);
		pos = SqlHelpers.bindDoubleField(unit5Factor, stmt, pos,  offset, 11);

		pos = SqlHelpers.bindDoubleField(wholesalePrice1, stmt, pos,  offset, 12);
		pos = SqlHelpers.bindDoubleField(wholesalePrice2, stmt, pos,  offset, 13);
		pos = SqlHelpers.bindDoubleField(wholesalePrice3, stmt, pos,  offset, 14);
		pos = SqlHelpers.bindDoubleField(wholesalePrice4, stmt, pos,  offset, 15);
		pos = SqlHelpers.bindDoubleField(wholesalePrice5, stmt, pos,  offset, 16);

		pos = SqlHelpers.bindDoubleField(wholesaleHalfPrice1, stmt, pos,  offset, 17);
		pos = SqlHelpers.bindDoubleField(wholesaleHalfPrice2, stmt, pos,  offset, 18);
		pos = SqlHelpers.bindDoubleField(wholesaleHalfPrice3, stmt, pos,  offset, 19);
		pos = SqlHelpers.bindDoubleField(wholesaleHalfPrice4, stmt, pos,  offset, 20);
		pos = SqlHelpers.bindDoubleField(wholesaleHalfPrice5, stmt, pos,  offset, 21);

		pos = SqlHelpers.bindDoubleField(distributorPrice1, stmt, pos,  offset, 22);
		pos = SqlHelpers.bindDoubleField(distributorPrice2, stmt, pos,  offset, 23);
		pos = SqlHelpers.bindDoubleField(distributorPrice3, stmt, pos,  offset, 24);
		pos = SqlHelpers.bindDoubleField(distributorPrice4, stmt, pos,  offset, 25);
		pos = SqlHelpers.bindDoubleField(distributorPrice5, stmt, pos,  offset, 26);

		pos = SqlHelpers.bindDoubleField(exportPrice1, stmt, pos,  offset, 27);
		pos = SqlHelpers.bindDoubleField(exportPrice2, stmt, pos,  offset, 28);
		pos = SqlHelpers.bindDoubleField(exportPrice3, stmt, pos,  offset, 29);
		pos = SqlHelpers.bindDoubleField(exportPrice4, stmt, pos,  offset, 30);
		pos = SqlHelpers.bindDoubleField(exportPrice5, stmt, pos,  offset, 31);

		pos = SqlHelpers.bindDoubleField(mafraqPrice1, stmt, pos,  offset, 32);
		pos = SqlHelpers.bindDoubleField(mafraqPrice2, stmt, pos,  offset, 33);
		pos = SqlHelpers.bindDoubleField(mafraqPrice3, stmt, pos,  offset, 34);
		pos = SqlHelpers.bindDoubleField(mafraqPrice4, stmt, pos,  offset, 35);
		pos = SqlHelpers.bindDoubleField(mafraqPrice5, stmt, pos,  offset, 36);

		pos = SqlHelpers.bindDoubleField(consumerPrice1, stmt, pos,  offset, 37);
		pos = SqlHelpers.bindDoubleField(consumerPrice2, stmt, pos,  offset, 38);
		pos = SqlHelpers.bindDoubleField(consumerPrice3, stmt, pos,  offset, 39);
		pos = SqlHelpers.bindDoubleField(consumerPrice4, stmt, pos,  offset, 40);
		pos = SqlHelpers.bindDoubleField(consumerPrice5, stmt, pos,  offset, 41);

		pos = SqlHelpers.bindDoubleField(lastPrice1, stmt, pos,  offset, 42);
		pos = SqlHelpers.bindDoubleField(lastPrice2, stmt, pos,  offset, 43);
		pos = SqlHelpers.bindDoubleField(lastPrice3, stmt, pos,  offset, 44);
		pos = SqlHelpers.bindDoubleField(lastPrice4, stmt, pos,  offset, 45);
		pos = SqlHelpers.bindDoubleField(lastPrice5, stmt, pos,  offset, 46);

		pos = SqlHelpers.bindDoubleField(offerPrice1, stmt, pos,  offset, 47);
		pos = SqlHelpers.bindDoubleField(offerPrice2, stmt, pos,  offset, 48);
		pos = SqlHelpers.bindDoubleField(offerPrice3, stmt, pos,  offset, 49);
		pos = SqlHelpers.bindDoubleField(offerPrice4, stmt, pos,  offset, 50);
		pos = SqlHelpers.bindDoubleField(offerPrice5, stmt, pos,  offset, 51);

		pos = SqlHelpers.bindDoubleField(quantity, stmt, pos,  offset, 52);
		pos = SqlHelpers.bindDoubleField(defaultExtraPrice, stmt, pos,  offset, 53);

		// TaxGUID is the 53rd extra column and is bound with bindGuid, while the part, group and
		// price GUIDs below go through bindStr.
		stmt.bindGuid (pos, taxesEdit.getGUID());

		// The five barcodes are bound at fixed slots 54 to 58 past offset with their untrimmed
		// text; the trimmed form is used only in the checks before saving.
		stmt.bindStr (offset + 54, barcode1.getStr());
		stmt.bindStr (offset + 55, barcode2.getStr());
		stmt.bindStr (offset + 56, barcode3.getStr());
		stmt.bindStr (offset + 57, barcode4.getStr());
		stmt.bindStr (offset + 58, barcode5.getStr());

		pos = SqlHelpers.bindStrField(factory, stmt, offset + 59, offset, 60);
		pos = SqlHelpers.bindDoubleField(weight, stmt, pos, offset, 61);
		pos = SqlHelpers.bindStrField(size, stmt, pos, offset, 62);
		pos = SqlHelpers.bindDoubleField(incrementQty, stmt, pos, offset, 63);
		pos = SqlHelpers.bindStrField(form, stmt, pos, offset, 64);

		// PartGUID takes the slot returned after Form, which has to be offset + 64 for GroupGUID
		// at offset + 65 to follow it.
		stmt.bindStr(pos, partEdit.getGUID());
		stmt.bindStr(offset + 65, groupEdit.getGUID());
		stmt.bindStr(offset + 66, priceEdit.getGUID());

		// Currency columns take the values from readExtraColumns, or the defaults set at the top
		// of this method.
		stmt.bindGuid (offset + 67, currencyGuid);
		stmt.bindDouble(offset + 68, currencyValue);
		stmt.bindDouble(offset + 69, lastCurrencyValue);

		// Type stores the spinner position, read back by readExtraColumns through setIndex.
		stmt.bindInt(offset + 70, materialTypeSpinner.getIndex());

		pos = SqlHelpers.bindBoolField(expireCheck, stmt, offset + 71, offset, 72);
		pos = SqlHelpers.bindBoolField(serialCheck, stmt, pos,     offset, 73);
		pos = SqlHelpers.bindBoolField(assembleCheck, stmt, pos,     offset, 74);
		pos = SqlHelpers.bindBoolField(priceFromDetailCheck, stmt, pos,     offset, 75);
		pos = SqlHelpers.bindBoolField(webCheck, stmt, pos,     offset, 76);
		pos = SqlHelpers.bindBoolField(viewPosCheck, stmt, pos,     offset, 77);

		// IsViewWaiters, the 77th extra column, is bound at the slot returned for IsViewPos, and
		// that same slot is returned to the caller.
		stmt.bindBool   (pos, viewWaitersCheck.isChecked());

		return pos;
	}

	/**
	 * Copies one cursor row into the views using the column names setupExtra registers, with
	 * dataLoaded held false until the last line so clearFields, which checks the flag, skips
	 * generating a code meanwhile. The stored Barcode goes into both barcode1 and barcodeBackup.
	 * There is no try block, so an exception from any step reaches the caller.
	 */
	@Override
	public final void readExtraColumns(ArbDbCursor cur) throws Exception {
		dataLoaded = false;

		unitName1.setText(cur.getStr("Unity"));
		unitName2.setText(cur.getStr("Unit2"));
		unitName3.setText(cur.getStr("Unit3"));
		unitName4.setText(cur.getStr("Unit4"));
		unitName5.setText(cur.getStr("Unit5"));
		// DefUnit 0 to 4 selects unitRadio1 to unitRadio5.
		setDefaultUnit(cur.getInt("DefUnit"));

		unit2Factor.setQty(cur.getDouble("Unit2Fact"));
		unit3Factor.setQty(cur.getDouble("Unit3Fact"));
		unit4Factor.setQty(cur.getDouble("Unit4Fact"));
		unit5Factor.setQty(cur.getDouble("Unit5Fact"));

		wholesalePrice1.setPrice(cur.getDouble("Wholesale"));
		wholesalePrice2.setPrice(cur.getDouble("Wholesale2"));
		wholesalePrice3.setPrice(cur.getDouble("Wholesale3"));
		wholesalePrice4.setPrice(cur.getDouble("Wholesale4"));
		wholesalePrice5.setPrice(cur.getDouble("Wholesale5"));

		wholesaleHalfPrice1.setPrice(cur.getDouble("WholesaleHalf"));
		wholesaleHalfPrice2.setPrice(cur.getDouble("WholesaleHalf2"));
		wholesaleHalfPrice3.setPrice(cur.getDouble("WholesaleHalf3"));
		wholesaleHalfPrice4.setPrice(cur.getDouble("WholesaleHalf4"));
		wholesaleHalfPrice5.setPrice(cur.getDouble("WholesaleHalf5"));

		distributorPrice1.setPrice(cur.getDouble("Distributor"));
		distributorPrice2.setPrice(cur.getDouble("Distributor2"));
		distributorPrice3.setPrice(cur.getDouble("Distributor3"));
		distributorPrice4.setPrice(cur.getDouble("Distributor4"));
		distributorPrice5.setPrice(cur.getDouble("Distributor5"));

		exportPrice1.setPrice(cur.getDouble("Export"));
		exportPrice2.setPrice(cur.getDouble("Export2"));
		exportPrice3.setPrice(cur.getDouble("Export3"));
		exportPrice4.setPrice(cur.getDouble("Export4"));
		exportPrice5.setPrice(cur.getDouble("Export5"));

		mafraqPrice1.setPrice(cur.getDouble("Mafraq"));
		mafraqPrice2.setPrice(cur.getDouble("Mafraq2"));
		mafraqPrice3.setPrice(cur.getDouble("Mafraq3"));
		mafraqPrice4.setPrice(cur.getDouble("Mafraq4"));
		mafraqPrice5.setPrice(cur.getDouble("Mafraq5"));

		consumerPrice1.setPrice(cur.getDouble("Consumer"));
		consumerPrice2.setPrice(cur.getDouble("Consumer2"));
		consumerPrice3.setPrice(cur.getDouble("Consumer3"));
		consumerPrice4.setPrice(cur.getDouble("Consumer4"));
		consumerPrice5.setPrice(cur.getDouble("Consumer5"));

		lastPrice1.setPrice(cur.getDouble("Last"));
		lastPrice2.setPrice(cur.getDouble("Last2"));
		lastPrice3.setPrice(cur.getDouble("Last3"));
		lastPrice4.setPrice(cur.getDouble("Last4"));
		lastPrice5.setPrice(cur.getDouble("Last5"));

		offerPrice1.setPrice(cur.getDouble("Offer"));
		offerPrice2.setPrice(cur.getDouble("Offer2"));
		offerPrice3.setPrice(cur.getDouble("Offer3"));
		offerPrice4.setPrice(cur.getDouble("Offer4"));
		offerPrice5.setPrice(cur.getDouble("Offer5"));

		quantity.setQty(cur.getDouble("Qty"));
		defaultExtraPrice.setPrice(cur.getDouble("DefExtra"));

		taxesEdit.setGUID(cur.getGuid("TaxGUID"));

		barcode1.setText(cur.getStr("Barcode"));
		barcodeBackup.setText(cur.getStr("Barcode"));

		barcode2.setText(cur.getStr("Barcode2"));
		barcode3.setText(cur.getStr("Barcode3"));
		barcode4.setText(cur.getStr("Barcode4"));
		barcode5.setText(cur.getStr("Barcode5"));

		factory.setText(cur.getStr("Factory"));
		weight.setQty(cur.getDouble("Weigh"));
		size.setText(cur.getStr("Size"));
		incrementQty.setQty(cur.getDouble("IncQty"));
		form.setText(cur.getStr("Form"));

		partEdit.setGUID(cur.getStr("PartGUID"));
		groupEdit.setGUID(cur.getStr("GroupGUID"));
		priceEdit.setGUID(cur.getStr("PriceGUID"));

		currencyGuid      = cur.getGuid("CurrencyGUID");
		currencyValue     = cur.getDouble( "CurrencyVal");
		lastCurrencyValue = cur.getDouble( "LastCurrencyVal");

		expireCheck.setChecked(cur.getBool("IsExpire"));
		serialCheck.setChecked(cur.getBool("IsSerial"));
		assembleCheck.setChecked(cur.getBool("IsAssemble"));
		priceFromDetailCheck.setChecked(cur.getBool("IsPriceFromDetail"));
		webCheck.setChecked(cur.getBool("IsWeb"));
		viewPosCheck.setChecked(cur.getBool("IsViewPos"));
		viewWaitersCheck.setChecked(cur.getBool("IsViewWaiters"));

		// Decides which factor fields stay editable: a factor of 0 is always editable. With
		// isShowTaxDetails false a nonzero factor is locked outright; otherwise the item tables
		// below decide.
		if (SettingsActivity.isShowTaxDetails == false) {

			unit2Factor.setEnabled(cur.getDouble("Unit2Fact") == 0);
			unit3Factor.setEnabled(cur.getDouble("Unit3Fact") == 0);
			unit4Factor.setEnabled(cur.getDouble("Unit4Fact") == 0);
			unit5Factor.setEnabled(cur.getDouble("Unit5Fact") == 0);
		}
		else {

			// Unity in item rows counts units from 0, so the unit 2 factor is checked against
			// Unity = 1 and unit 5 against Unity = 4, the same numbering as DefUnit.
			boolean bUnit2 = cur.getDouble("Unit2Fact") == 0;
			boolean bUnit3 = cur.getDouble("Unit3Fact") == 0;
			boolean bUnit4 = cur.getDouble("Unit4Fact") == 0;
			boolean bUnit5 = cur.getDouble("Unit5Fact") == 0;

			// a factor stays editable while no bill or POS item uses that unit
			if (! bUnit2) {
				// Counts from BillItems and PosItems are summed and a total of 0 unlocks the
				// factor; a zero factor skips both queries. Example: 2 bill rows and 0 POS rows
				// with Unity = 1 keep unit2Factor locked.
				if (AppContext.getDatabase().getCount("BillItems", "Unity = 1 and MaterialGUID = '" + cur.getGuid("GUID") + "'")
					+ AppContext.getDatabase().getCount("PosItems", "Unity = 1 and MaterialGUID = '" + cur.getGuid("GUID") + "'") == 0)
					bUnit2 = true;
			}

			if (!bUnit3) {
				if (AppContext.getDatabase().getCount("BillItems", "Unity = 2 and MaterialGUID = '" + cur.getGuid("GUID") + "'")
					+ AppContext.getDatabase().getCount("PosItems", "Unity = 2 and MaterialGUID = '" + cur.getGuid("GUID") + "'") == 0)
					bUnit3 = true;
			}

			if (!bUnit4) {
				if (AppContext.getDatabase().getCount("BillItems", "Unity = 3 and MaterialGUID = '" + cur.getGuid("GUID") + "'")
					+ AppContext.getDatabase().getCount("PosItems", "Unity = 3 and MaterialGUID = '" + cur.getGuid("GUID") + "'") == 0)
					bUnit4 = true;
			}

			if (!bUnit5) {
				if (AppContext.getDatabase().getCount("BillItems", "Unity = 4 and MaterialGUID = '" + cur.getGuid("GUID") + "'")
					+ AppContext.getDatabase().getCount("PosItems", "Unity = 4 and MaterialGUID = '" + cur.getGuid("GUID") + "'") == 0)
					bUnit5 = true;
			}

			unit2Factor.setEnabled(bUnit2);
			unit3Factor.setEnabled(bUnit3);
			unit4Factor.setEnabled(bUnit4);
			unit5Factor.setEnabled(bUnit5);
		}

		// Type is an index into materialTypeNames, matching what bindExtraParams stores from
		// getIndex.
		materialTypeSpinner.setIndex(cur.getInt("Type"));

		dataLoaded = true;
	}

	/**
	 * The layout has to be set before startSetting, whose findViewById calls look up views in it.
	 */
	@Override
	public final void initViews() {
		setContentView(R.layout.card_materials);
		startSetting();
	}

	/**
	 * Registers the extra columns in the order bindExtraParams binds them: the k-th addField here
	 * is slot offset + k there, so adding, removing or moving a column means changing both places
	 * and the name read in readExtraColumns.
	 */
	@Override
	public final void setupExtra() {
		addField("Unity");
		addField("Unit2");
		addField("Unit3");
		addField("Unit4");
		addField("Unit5");
		addField("DefUnit");

		addField("Unit2Fact");
		addField("Unit3Fact");
		addField("Unit4Fact");
		addField("Unit5Fact");

		addField("Wholesale");
		addField("Wholesale2");
		addField("Wholesale3");
		addField("Wholesale4");
		addField("Wholesale5");

		addField("WholesaleHalf");
		addField("WholesaleHalf2");
		addField("WholesaleHalf3");
		addField("WholesaleHalf4");
		addField("WholesaleHalf5");

		addField("Distributor");
		addField("Distributor2");
		addField("Distributor3");
		addField("Distributor4");
		addField("Distributor5");

		addField("Export");
		addField("Export2");
		addField("Export3");
		addField("Export4");
		addField("Export5");

		addField("Mafraq");
		addField("Mafraq2");
		addField("Mafraq3");
		addField("Mafraq4");
		addField("Mafraq5");

		addField("Consumer");
		addField("Consumer2");
		addField("Consumer3");
		addField("Consumer4");
		addField("Consumer5");

		addField("Last");
		addField("Last2");
		addField("Last3");
		addField("Last4");
		addField("Last5");

		addField("Offer");
		addField("Offer2");
		addField("Offer3");
		addField("Offer4");
		addField("Offer5");

		addField("Qty");
		addField("DefExtra");
		addField("TaxGUID");

		addField("Barcode");
		addField("Barcode2");
		addField("Barcode3");
		addField("Barcode4");
		addField("Barcode5");

		addField("Factory");
		addField("Weigh");
		addField("Size");
		addField("IncQty");
		addField("Form");

		addField("PartGUID");
		addField("GroupGUID");
		addField("PriceGUID");

		addField("CurrencyGUID");
		addField("CurrencyVal");
		addField("LastCurrencyVal");

		addField("Type");

		addField("IsExpire");
		addField("IsSerial");

		addField("IsAssemble");
		addField("IsPriceFromDetail");

		addField("IsWeb");
		addField("IsViewPos");
		addField("IsViewWaiters");
	}

	/**
	 * Configures the card for the Materials table: looks up the views, hooks barcode edits, unit
	 * radios and pickers to this activity, hides fields by app type and option, picks a default
	 * tax, then calls the base startSetting once the views exist. The five barcode columns serve
	 * as filter columns, and PosItems, BillItems and AssembleMaterial are registered as linked
	 * tables.
	 */
	@Override
	public void startSetting() {

		titleText = getLang(R.string.menu_material);

		tableName = "Materials";

		loadPermissions("card_materials", false, false);

		filterColumn1  = "Barcode";
		filterColumn2  = "Barcode2";
		filterColumn3  = "Barcode3";
		filterColumn4  = "Barcode4";
		filterColumn5  = "Barcode5";

		hasBarcodes = true;
		isSimpleCard = false;

		addLinkedTable("PosItems");
		addLinkedTable("BillItems");
		addLinkedTable("AssembleMaterial");

		hasExtraTabs = true;
		hasExtraFields = true;

		saveExtraFields = true;

		unitName1 = (ArbDBEditText) findViewById(R.id.edUnity1);
		unitName2 = (ArbDBEditText) findViewById(R.id.edUnity2);
		unitName3 = (ArbDBEditText) findViewById(R.id.edUnity3);
		unitName4 = (ArbDBEditText) findViewById(R.id.edUnity4);
		unitName5 = (ArbDBEditText) findViewById(R.id.edUnity5);

		unit2Factor = (ArbDBEditText) findViewById(R.id.edUnity2Fact);
		unit3Factor = (ArbDBEditText) findViewById(R.id.edUnity3Fact);
		unit4Factor = (ArbDBEditText) findViewById(R.id.edUnity4Fact);
		unit5Factor = (ArbDBEditText) findViewById(R.id.edUnity5Fact);

		wholesalePrice1 = (ArbDBEditText) findViewById(R.id.edWholesalePrice1);
		wholesalePrice2 = (ArbDBEditText) findViewById(R.id.edWholesalePrice2);
		wholesalePrice3 = (ArbDBEditText) findViewById(R.id.edWholesalePrice3);
		wholesalePrice4 = (ArbDBEditText) findViewById(R.id.edWholesalePrice4);
		wholesalePrice5 = (ArbDBEditText) findViewById(R.id.edWholesalePrice5);

		wholesaleHalfPrice1 = (ArbDBEditText) findViewById(R.id.edWholesaleHalfPrice1);
		wholesaleHalfPrice2 = (ArbDBEditText) findViewById(R.id.edWholesaleHalfPrice2);
		wholesaleHalfPrice3 = (ArbDBEditText) findViewById(R.id.edWholesaleHalfPrice3);
		wholesaleHalfPrice4 = (ArbDBEditText) findViewById(R.id.edWholesaleHalfPrice4);
		wholesaleHalfPrice5 = (ArbDBEditText) findViewById(R.id.edWholesaleHalfPrice5);

		distributorPrice1 = (ArbDBEditText) findViewById(R.id.edDistributorPrice1);
		distributorPrice2 = (ArbDBEditText) findViewById(R.id.edDistributorPrice2);
		distributorPrice3 = (ArbDBEditText) findViewById(R.id.edDistributorPrice3);
		distributorPrice4 = (ArbDBEditText) findViewById(R.id.edDistributorPrice4);
		distributorPrice5 = (ArbDBEditText) findViewById(R.id.edDistributorPrice5);

		exportPrice1 = (ArbDBEditText) findViewById(R.id.edExportPrice1);
		exportPrice2 = (ArbDBEditText) findViewById(R.id.edExportPrice2);
		exportPrice3 = (ArbDBEditText) findViewById(R.id.edExportPrice3);
		exportPrice4 = (ArbDBEditText) findViewById(R.id.edExportPrice4);
		exportPrice5 = (ArbDBEditText) findViewById(R.id.edExportPrice5);

		mafraqPrice1 = (ArbDBEditText) findViewById(R.id.edMafraqPrice1);
		mafraqPrice2 = (ArbDBEditText) findViewById(R.id.edMafraqPrice2);
		mafraqPrice3 = (ArbDBEditText) findViewById(R.id.edMafraqPrice3);
		mafraqPrice4 = (ArbDBEditText) findViewById(R.id.edMafraqPrice4);
		mafraqPrice5 = (ArbDBEditText) findViewById(R.id.edMafraqPrice5);

		consumerPrice1 = (ArbDBEditText) findViewById(R.id.edRetailPrice1);
		consumerPrice2 = (ArbDBEditText) findViewById(R.id.edRetailPrice2);
		consumerPrice3 = (ArbDBEditText) findViewById(R.id.edRetailPrice3);
		consumerPrice4 = (ArbDBEditText) findViewById(R.id.edRetailPrice4);
		consumerPrice5 = (ArbDBEditText) findViewById(R.id.edRetailPrice5);

		lastPrice1 = (ArbDBEditText) findViewById(R.id.edLastPrice1);
		lastPrice2 = (ArbDBEditText) findViewById(R.id.edLastPrice2);
		lastPrice3 = (ArbDBEditText) findViewById(R.id.edLastPrice3);
		lastPrice4 = (ArbDBEditText) findViewById(R.id.edLastPrice4);
		lastPrice5 = (ArbDBEditText) findViewById(R.id.edLastPrice5);

		offerPrice1 = (ArbDBEditText) findViewById(R.id.edOfferPrice1);
		offerPrice2 = (ArbDBEditText) findViewById(R.id.edOfferPrice2);
		offerPrice3 = (ArbDBEditText) findViewById(R.id.edOfferPrice3);
		offerPrice4 = (ArbDBEditText) findViewById(R.id.edOfferPrice4);
		offerPrice5 = (ArbDBEditText) findViewById(R.id.edOfferPrice5);

		quantity = (ArbDBEditText) findViewById(R.id.edMatQty);
		defaultExtraPrice = (ArbDBEditText) findViewById(R.id.edDefaultExtraPrice);

		expireCheck          = (CheckBox) findViewById(R.id.cbExpire);
		assembleCheck        = (CheckBox) findViewById(R.id.cbAssemble);
		priceFromDetailCheck = (CheckBox) findViewById(R.id.cbPriceFromDetail);
		serialCheck          = (CheckBox) findViewById(R.id.cbIsSerial);
		webCheck             = (CheckBox) findViewById(R.id.cbWeb);
		viewPosCheck         = (CheckBox) findViewById(R.id.cbViewPos);
		viewWaitersCheck     = (CheckBox) findViewById(R.id.cbViewWaiters);

		// taxesEdit gets its label and tax list here, before any setGUID from clearFields or
		// readExtraColumns.
		taxesEdit = (TaxesEdit) findViewById(R.id.cmbTax);
		taxesEdit.labelView = (TextView) findViewById(R.id.lblTax);
		taxesEdit.setupTaxes(this);

		barcode1       = (ArbDbBarcodeEdit) findViewById(R.id.edBarcode1);
		barcodeBackup  = (ArbDbBarcodeEdit) findViewById(R.id.edBarcodeBackup);
		barcode2       = (ArbDbBarcodeEdit) findViewById(R.id.edBarcode2);
		barcode3       = (ArbDbBarcodeEdit) findViewById(R.id.edBarcode3);
		barcode4       = (ArbDbBarcodeEdit) findViewById(R.id.edBarcode4);
		barcode5       = (ArbDbBarcodeEdit) findViewById(R.id.edBarcode5);

		factory = (ArbDBEditText) findViewById(R.id.edFactory);
		weight = (ArbDBEditText) findViewById(R.id.edWeight);
		size = (ArbDBEditText) findViewById(R.id.edSize);
		incrementQty = (ArbDBEditText) findViewById(R.id.edIncrementQty);
		form = (ArbDBEditText) findViewById(R.id.edForm);

		listView2  =  (ListView)  findViewById(R.id.listView2);

		ImageView img = (ImageView) findViewById(R.id.btnAddShortMaterial);
		img.setVisibility(View.VISIBLE);

		findViewById(R.id.btnAddLongMaterial).setVisibility(View.GONE);

		groupEdit = (GroupsEdit) findViewById(R.id.cmbGroups);
		groupEdit.labelView = (TextView) findViewById(R.id.lblGroups);
		groupEdit.loadGroups(this, false);
		// Group changes are reported to this activity through ActionDispatcher with action 12.
		groupEdit.setOnSetGuid(new ActionDispatcher(this, 12));

		partEdit = (PartsEdit) findViewById(R.id.cmbParts);
		partEdit.labelView = (TextView) findViewById(R.id.lblParts);
		partEdit.loadParts(this);

		priceEdit = (PricesEdit) findViewById(R.id.cmbPrices);
		priceEdit.labelView = (TextView) findViewById(R.id.lblPrices);
		priceEdit.tableName = "Prices";
		priceEdit.nameField = AppContext.getNameColumn();
		// Price levels come from the Prices table, limited to rows with IsView = 1, and their code
		// is shown only when AppOptions.lowerPrices is set.
		priceEdit.showCodeField = AppOptions.lowerPrices;
		priceEdit.whereClause = "(IsView=1)";
		priceEdit.setOrder(false);
		priceEdit.init(this, AppContext.getDatabase());

		materialTypeSpinner = (MaterialTypeSpinner)findViewById(R.id.cmbType);
		try {
			// Spinner entries come from ResourceIdTables.materialTypeNames, so the stored Type is
			// a position in that table.
			materialTypeSpinner.initSimpleAdapter(this, null, ResourceIdTables.materialTypeNames);
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}

		// App types 5 and 7 hide the quantity row; its value is still cleared, loaded and saved.
		if (AppStorage.appType == 5 ||
			AppStorage.appType == 7) {
			findViewById(R.id.layout_mat_qty).setVisibility(View.GONE);
		}

		// Each barcode edit gets a mode equal to the request code onActivityResult maps back to
		// it: 10 for barcode1, 20 to 50 for barcodes 2 to 5. barcodeBackup shares 10, and that
		// result fills both edits.
		barcode1.activity = this;
		barcode1.mode     = 10;

		barcodeBackup.activity = this;
		barcodeBackup.mode     = 10;

		barcode2.activity = this;
		barcode2.mode     = 20;

		barcode3.activity = this;
		barcode3.mode     = 30;

		barcode4.activity = this;
		barcode4.mode     = 40;

		barcode5.activity = this;
		barcode5.mode     = 50;

		// Both search buttons are given a listener and then hidden.
		ImageView searchImg = (ImageView) findViewById(R.id.btnSearchGroup);
		searchImg.setOnClickListener(new MenuClickListener(7));
		searchImg.setVisibility(View.GONE);

		searchImg = (ImageView) findViewById(R.id.btnSearchParts);
		searchImg.setOnClickListener(new MenuClickListener(7));
		searchImg.setVisibility(View.GONE);

		unitRadio1 = (RadioButton) findViewById(R.id.rbUnit1);
		unitRadio2 = (RadioButton) findViewById(R.id.rbUnit2);
		unitRadio3 = (RadioButton) findViewById(R.id.rbUnit3);
		unitRadio4 = (RadioButton) findViewById(R.id.rbUnit4);
		unitRadio5 = (RadioButton) findViewById(R.id.rbUnit5);

		hasUnitOptions = true;

		// The index passed to each listener follows DefUnit numbering, 0 for unitRadio1 through 4
		// for unitRadio5.
		unitRadio1.setOnCheckedChangeListener(new MaterialsCheckedListener(this, 0));
		unitRadio2.setOnCheckedChangeListener(new MaterialsCheckedListener(this, 1));
		unitRadio3.setOnCheckedChangeListener(new MaterialsCheckedListener(this, 2));
		unitRadio4.setOnCheckedChangeListener(new MaterialsCheckedListener(this, 3));
		unitRadio5.setOnCheckedChangeListener(new MaterialsCheckedListener(this, 4));

		// Tabs are built before the price columns are hidden; setupTabs itself chooses between the
		// unit tab and the inline unit panel by the same unit count.
		setupTabs();

		// Price column n stays visible only when getShowUnityCount() is at least n, so with one unit
		// only the first price column remains.
		if (AppOptions.getShowUnityCount() < 2) {
			consumerPrice2.setVisibility(View.GONE);
			wholesalePrice2.setVisibility(View.GONE);
			wholesaleHalfPrice2.setVisibility(View.GONE);
			distributorPrice2.setVisibility(View.GONE);
			exportPrice2.setVisibility(View.GONE);
			mafraqPrice2.setVisibility(View.GONE);
			lastPrice2.setVisibility(View.GONE);
			offerPrice2.setVisibility(View.GONE);

			findViewById(R.id.lblMoresPrice2).setVisibility(View.GONE);
			findViewById(R.id.lblSeparator2).setVisibility(View.GONE);
		}

		if (AppOptions.getShowUnityCount() < 3) {
			consumerPrice3.setVisibility(View.GONE);
			wholesalePrice3.setVisibility(View.GONE);
			wholesaleHalfPrice3.setVisibility(View.GONE);
			distributorPrice3.setVisibility(View.GONE);
			exportPrice3.setVisibility(View.GONE);
			mafraqPrice3.setVisibility(View.GONE);
			lastPrice3.setVisibility(View.GONE);
			offerPrice3.setVisibility(View.GONE);

			findViewById(R.id.lblMoresPrice3).setVisibility(View.GONE);
			findViewById(R.id.lblSeparator3).setVisibility(View.GONE);
		}

		if (AppOptions.getShowUnityCount() < 4) {
			consumerPrice4.setVisibility(View.GONE);
			wholesalePrice4.setVisibility(View.GONE);
			wholesaleHalfPrice4.setVisibility(View.GONE);
			distributorPrice4.setVisibility(View.GONE);
			exportPrice4.setVisibility(View.GONE);
			mafraqPrice4.setVisibility(View.GONE);
			lastPrice4.setVisibility(View.GONE);
			offerPrice4.setVisibility(View.GONE);

			findViewById(R.id.lblMoresPrice4).setVisibility(View.GONE);
			findViewById(R.id.lblSeparator4).setVisibility(View.GONE);
		}

		if (AppOptions.getShowUnityCount() < 5) {
			consumerPrice5.setVisibility(View.GONE);
			wholesalePrice5.setVisibility(View.GONE);
			wholesaleHalfPrice5.setVisibility(View.GONE);
			distributorPrice5.setVisibility(View.GONE);
			exportPrice5.setVisibility(View.GONE);
			mafraqPrice5.setVisibility(View.GONE);
			lastPrice5.setVisibility(View.GONE);
			offerPrice5.setVisibility(View.GONE);

			findViewById(R.id.lblMoresPrice5).setVisibility(View.GONE);
			findViewById(R.id.lblSeparator5).setVisibility(View.GONE);
		}

		// The header for extra prices is hidden whatever the unit count.
		findViewById(R.id.lblMoresPrice).setVisibility(View.GONE);

		// The stock-ingredients label shows only when stock is enabled and the app type is 1, 2 or
		// 4.
		if (AppOptions.stockEnabled) {
			int appType = AppStorage.appType;
			if (appType != 1 && appType != 4 && appType != 2) {
				findViewById(R.id.lblStockIngredients).setVisibility(View.GONE);
			}
		}
		else {
			findViewById(R.id.lblStockIngredients).setVisibility(View.GONE);
		}

		// lblStock needs a single session; app type 6 also hides it below.
		if (! AppOptions.isSingleSession()) {
			findViewById(R.id.lblStock).setVisibility(View.GONE);
		}

		// App type 6 hides most optional fields across these two blocks; the hidden fields are
		// still cleared, read and bound like the others.
		if (AppStorage.appType == 6) {
			findViewById(R.id.layout_mat_price_from_detail).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_part).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_default_extra).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_assemble).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_weight).setVisibility(View.GONE);
		}

		if (AppStorage.appType == 6) {
			findViewById(R.id.layout_mat_inc_qty).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_web).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_qty).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_price_level).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_tax).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_size).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_form).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_view_waiters).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_factory).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_expire).setVisibility(View.GONE);
			findViewById(R.id.layout_mat_serial).setVisibility(View.GONE);
			findViewById(R.id.lblStock).setVisibility(View.GONE);
		}

		// The add button made visible earlier in this method gets its click action here.
		img.setOnClickListener(new ClickActionListener(this, 12));

		// a single visible tax becomes the default for new materials
		if (AppOptions.useTax) {
			try {
				ArbDbCursor cur = AppContext.getDatabase().rawQuery("select GUID from Taxes where "
									+ "IsView = 1 ");

				try {
					// Zero or several visible taxes leave defaultTaxGuid as it was; the cursor is
					// closed in finally whether or not a row was read.
					if (cur.getCountRow() == 1) {
						cur.moveToFirst();
						if (!cur.isAfterLast())
							defaultTaxGuid = cur.getGuid("GUID");
					}
				}
				finally {
					cur.close();
				}
			}
			catch (Exception ex) {
				ArbGlobal.addError("Acc183", ex);
			}
		}

		// The base setup runs only after the views and options above are in place.
		super.startSetting();

		gravityTextView(R.id.lblMaterialInfo1);
		gravityTextView(R.id.lblMaterialInfo2);
		gravityTextView(R.id.lblMaterialInfo3);

		TextView tv = (TextView) findViewById(R.id.lblDefaultExtra);
		tv.setGravity(Gravity.CENTER);

		try {
			tv = (TextView) findViewById(R.id.lblPrice1);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setTextColor(Color.BLUE);
		}
		catch(Exception e) {
			ArbGlobal.addError("Acc009", e);
		}
	}

	/**
	 * Adapter for the assembled-materials list, replaced on each refreshLoader call.
	 */
	public AssemblyMaterialsAdapter cardLoader;

	/**
	 * Builds a new adapter for listView2 from the current GUID, then posts UiTask action 26 to the
	 * UI thread. If the adapter constructor throws, the error is logged under Acc215 and
	 * cardLoader keeps the previous adapter.
	 */
	public final void refreshLoader() {
		try {
			cardLoader = new AssemblyMaterialsAdapter(this, listView2, currentGuid);
			runOnUiThread(new UiTask(this, 26));
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc215", e);
		}
	}

	/**
	 * Deletes the AssembleMaterial rows whose ParentGUID is the current material before the base
	 * class deletes the material itself, so no assembly rows are left pointing at a removed
	 * parent.
	 */
	@Override
	public final void deleteCurrentRow() throws Exception {
		String delStr = "delete from AssembleMaterial where ParentGUID = '";
		delStr += currentGuid;
		delStr += "'";

		AppContext.getDatabase().execSQL(delStr);

		super.deleteCurrentRow();
	}

	public MaterialTypeSpinner materialTypeSpinner;

	// بيانات من قاعدة البيانات
	public String currencyGuid      = "00000000-0000-0000-0000-000000000000";
	/**
	 * Rates stay 1 for a new card; readExtraColumns overwrites them with CurrencyVal and
	 * LastCurrencyVal.
	 */
	public double currencyValue     = 1;
	public double lastCurrencyValue = 1;

	/**
	 * Default-unit radios for units 1 to 5; the checked one is stored as DefUnit 0 to 4.
	 */
	public RadioButton unitRadio1;
	public RadioButton unitRadio2;
	public RadioButton unitRadio3;
	public RadioButton unitRadio4;
	public RadioButton unitRadio5;

	public ArbDBEditText unitName1;
	public ArbDBEditText unitName2;
	public ArbDBEditText unitName3;
	public ArbDBEditText unitName4;
	public ArbDBEditText unitName5;

	/**
	 * Factors exist only for units 2 to 5; readExtraColumns may disable them for a saved material.
	 */
	public ArbDBEditText unit2Factor;
	public ArbDBEditText unit3Factor;
	public ArbDBEditText unit4Factor;
	public ArbDBEditText unit5Factor;

	public ArbDBEditText wholesalePrice1;
	public ArbDBEditText wholesalePrice2;
	public ArbDBEditText wholesalePrice3;
	public ArbDBEditText wholesalePrice4;
	public ArbDBEditText wholesalePrice5;

	public ArbDBEditText wholesaleHalfPrice1;
	public ArbDBEditText wholesaleHalfPrice2;
	public ArbDBEditText wholesaleHalfPrice3;
	public ArbDBEditText wholesaleHalfPrice4;
	public ArbDBEditText wholesaleHalfPrice5;

	public ArbDBEditText distributorPrice1;
	public ArbDBEditText distributorPrice2;
	public ArbDBEditText distributorPrice3;
	public ArbDBEditText distributorPrice4;
	public ArbDBEditText distributorPrice5;

	public ArbDBEditText exportPrice1;
	public ArbDBEditText exportPrice2;
	public ArbDBEditText exportPrice3;
	public ArbDBEditText exportPrice4;
	public ArbDBEditText exportPrice5;

	public ArbDBEditText mafraqPrice1;
	public ArbDBEditText mafraqPrice2;
	public ArbDBEditText mafraqPrice3;
	public ArbDBEditText mafraqPrice4;
	public ArbDBEditText mafraqPrice5;

	public ArbDBEditText consumerPrice1;
	public ArbDBEditText consumerPrice2;
	public ArbDBEditText consumerPrice3;
	public ArbDBEditText consumerPrice4;
	public ArbDBEditText consumerPrice5;

	public ArbDBEditText lastPrice1;
	public ArbDBEditText lastPrice2;
	public ArbDBEditText lastPrice3;
	public ArbDBEditText lastPrice4;
	public ArbDBEditText lastPrice5;

	public ArbDBEditText offerPrice1;
	public ArbDBEditText offerPrice2;
	public ArbDBEditText offerPrice3;
	public ArbDBEditText offerPrice4;
	public ArbDBEditText offerPrice5;

	public ArbDBEditText quantity;
	public ArbDBEditText defaultExtraPrice;

	public TaxesEdit taxesEdit;

	public ArbDbBarcodeEdit barcode1;
	/**
	 * Second edit for the first barcode, loaded, cleared and scanned together with barcode1;
	 * validateBeforeSave copies it into barcode1 when fewer than two units are shown.
	 */
	public ArbDbBarcodeEdit barcodeBackup;
	public ArbDbBarcodeEdit barcode2;
	public ArbDbBarcodeEdit barcode3;
	public ArbDbBarcodeEdit barcode4;
	public ArbDbBarcodeEdit barcode5;

	public ArbDBEditText factory;
	public ArbDBEditText weight;
	public ArbDBEditText size;
	public ArbDBEditText incrementQty;
	public ArbDBEditText form;

	public CheckBox expireCheck;
	public CheckBox assembleCheck;
	public CheckBox priceFromDetailCheck;
	public CheckBox serialCheck;
	public CheckBox webCheck;
	public CheckBox viewPosCheck;
	public CheckBox viewWaitersCheck;

	public PartsEdit        partEdit;
	public GroupsEdit       groupEdit;
	public PricesEdit priceEdit;

	// assembled materials of the current card
	public ListView listView2;

	/**
	 * True while a radio switch is in progress; applyDefaultUnit returns at once while it is set.
	 */
	public boolean unitRadioUpdating = false;

	// false while a record is being loaded, so no code is generated for its group
	public boolean dataLoaded = true;

	/**
	 * Handles scan results for request codes 10 to 50 only, after the base class has seen every
	 * result. On RESULT_OK the SCAN_RESULT extra is trimmed and written to the barcode edit whose
	 * mode equals the code; code 10 fills both barcode1 and barcodeBackup. RESULT_CANCELED shows
	 * ScanFaild, other result codes do nothing, and any exception, such as a missing extra, is
	 * logged under Acc347.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 10 ||
			requestCode == 20 ||
			requestCode == 30 ||
			requestCode == 40 ||
			requestCode == 50) {

			try {
				if (resultCode == RESULT_OK) {
					String scanContent = intent.getStringExtra("SCAN_RESULT");
					scanContent = scanContent.trim();

					if (requestCode == 10) {

						barcode1.setText(scanContent.trim());

						barcodeBackup.setText(scanContent.trim());
					}
					else if (requestCode == 20) {
						barcode2.setText(scanContent.trim());
					}
					else if (requestCode == 30) {
						barcode3.setText(scanContent.trim());
					}
					else if (requestCode == 40) {
						barcode4.setText(scanContent.trim());
					}
					else if (requestCode == 50) {
						barcode5.setText(scanContent.trim());
					}
				}
				else if (resultCode == RESULT_CANCELED) {
					AppContext.showMessage(R.string.ScanFaild);
				}
			}
			catch (Exception e) {
				ArbGlobal.addError("Acc347", e);
			}
		}
	}

	/**
	 * Checks exactly one radio for DefUnit 0 to 4, any other value selecting unitRadio1, with
	 * unitRadioUpdating raised during the switch so applyDefaultUnit calls made meanwhile return
	 * at once. Unlike applyDefaultUnit it does not test the flag first, so it always performs the
	 * switch.
	 */
	public final void setDefaultUnit(int defUnit) {
		try {
			unitRadioUpdating = true;

			unitRadio1.setChecked(false);
			unitRadio2.setChecked(false);
			unitRadio3.setChecked(false);
			unitRadio4.setChecked(false);
			unitRadio5.setChecked(false);

			if (defUnit == 4) {
				unitRadio5.setChecked(true);
			}
			else if (defUnit == 3) {
				unitRadio4.setChecked(true);
			}
			else if (defUnit == 2) {
				unitRadio3.setChecked(true);
			}
			else if (defUnit == 1) {
				unitRadio2.setChecked(true);
			}
			else {
				unitRadio1.setChecked(true);
			}

			unitRadioUpdating = false;
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc540", ex);
		}
	}

	/**
	 * Loads the record at cur_no with dataLoaded false, so clearFields does not generate a group
	 * code during the load, then rebuilds the assembled-materials list for the newly selected GUID
	 * before generation is allowed again.
	 */
	@Override
	public final void selectRecord(int cur_no, String f) {
		dataLoaded = false;
		super.selectRecord(cur_no, f);
		refreshLoader();
		dataLoaded = true;
	}

	/**
	 * Adds the General and Prices tabs always, the Unity tab only with two or more units shown
	 * (otherwise the unit panel is made visible inline), and the Assembled tab only for app types
	 * 1 and 5. Titles of the added tabs are then colored black and General is selected; failures
	 * are logged under Acc196.
	 */
	public void setupTabs() {

		try {
			TabHost tabHost = (TabHost) findViewById(R.id.tabHost);
			tabHost.setup();

			TabHost.TabSpec maintenanceTab = tabHost.newTabSpec("tabGeneral");
			maintenanceTab.setIndicator(getLang(R.string.tab_materialGeneral));
			maintenanceTab.setContent(R.id.includeGeneral);
			tabHost.addTab(maintenanceTab);

			TabHost.TabSpec savegraphTab = tabHost.newTabSpec("tabUnity");
			savegraphTab.setIndicator(getLang(R.string.Unity));
			savegraphTab.setContent(R.id.includeUnity);

			if (AppOptions.getShowUnityCount() >= 2) {
				tabHost.addTab(savegraphTab);
			}
			else {
				findViewById(R.id.includeTabUnit).setVisibility(View.VISIBLE);
			}

			TabHost.TabSpec savegraphTab1 = tabHost.newTabSpec("tabPrice");
			savegraphTab1.setIndicator(getLang(R.string.Prices));
			savegraphTab1.setContent(R.id.includePrices);
			tabHost.addTab(savegraphTab1);

			TabHost.TabSpec savegraphTab4 = tabHost.newTabSpec("tabAssembled");
			savegraphTab4.setIndicator(getLang(R.string.AssembledMaterial));
			savegraphTab4.setContent(R.id.includeTabAssembled);

			if (AppStorage.appType == 1 ||
					AppStorage.appType == 5) {
				tabHost.addTab(savegraphTab4);
			}

			TabHost.TabSpec savegraphTab3 = tabHost.newTabSpec("tabQuick");
			savegraphTab3.setIndicator(getLang(R.string.EnterQuickly));
			savegraphTab3.setContent(R.id.includeTabQuick);

			// The loop reaches only tabs actually added, since getChildCount counts the tab
			// widget's current children.
			for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
				TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
						.findViewById(android.R.id.title);
				tv.setTextColor(Color.BLACK);
			}

			tabHost.setCurrentTab(0);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc196", ex);
		}
	}
}
