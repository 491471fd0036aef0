/*
 * Edits branch records in the Branchs table. The NameCodeEditor base runs the screen, and this
 * subclass adds the extra columns, their views and four image slots: a screen image and three
 * photos. initViews sets the layout, then startSetting binds the views and table settings before
 * handing control to the base. setupExtra names 26 extra columns, bindExtraParams writes them into
 * a statement in the same order, and readExtraColumns fills the views back from a cursor. Each
 * image slot holds a view, a bitmap picked in onActivityResult, the GUID of the stored file and a
 * deleted flag; validateBeforeSave writes or deletes the files and updates the GUIDs that
 * bindExtraParams binds.
 */
package acc.db.accapp;

import acc.db.acclib.StoresEdit;
import acc.db.acclib.TaxSystemSpinner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbFormat;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import java.sql.SQLException;

/**
 * The base editor calls these hooks to check the record before saving, clear fields, list columns,
 * bind statement values and read cursor rows. Every override here is final.
 */
public class CardBranchs extends NameCodeEditor {

	public ArbDBEditText phoneEdit;
	public ArbDBEditText mobileEdit;
	public ArbDBEditText addressEdit;
	public ArbDBEditText emailEdit;
	public ArbDBEditText taxNumberEdit;
	public ArbDBEditText commercialRegistryEdit;
	/**
	 * Its getNumber value is bound as the TaxSystem column and decides which checks in
	 * validateBeforeSave apply.
	 */
	public TaxSystemSpinner taxSystemSpinner;
	public ArbDBEditText latitudeEdit;
	public ArbDBEditText longitudeEdit;
	/**
	 * Store lookup whose GUID is bound last, as the StoreGUID column at start + 26.
	 */
	public StoresEdit storeEdit;
	public ArbDBEditText vatNumberEdit;
	public ArbDBEditText countryEdit;
	public ArbDBEditText cityEdit;
	public ArbDBEditText districtEdit;
	public ArbDBEditText streetNameEdit;
	public ArbDBEditText buildingNoEdit;
	public ArbDBEditText companyInfoEdit;
	public ArbDBEditText printInfoEdit;
	public ArbDBEditText companyLatinInfoEdit;
	public ArbDBEditText printLatinInfoEdit;
	public ArbDBEditText dialingCodeEdit;
	public ArbDBEditText webUrlEdit;
	/**
	 * Each of the four image slots repeats this group of fields: the view, a bitmap picked but not
	 * yet written, the GUID of the stored file, and a flag asking for deletion on the next save.
	 */
	public ImageView screenImage;
	/**
	 * Null unless a new image was picked since the last load. validateBeforeSave writes it only
	 * when screenDeleted is false.
	 */
	public Bitmap screenBitmap;
	/**
	 * The zero GUID marks an empty slot. validateBeforeSave replaces it with a new GUID before the
	 * first write, and a completed delete or a failed write sets it back.
	 */
	public String screenGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * validateBeforeSave checks this flag first, so a pending delete wins over a pending bitmap.
	 * onActivityResult and loadScreenImage both reset it to false.
	 */
	public boolean screenDeleted = false;
	public ImageView photo00Image;
	public Bitmap photo00Bitmap;
	public String photo00Guid = "00000000-0000-0000-0000-000000000000";
	public boolean photo00Deleted = false;
	public ImageView photo01Image;
	public Bitmap photo01Bitmap;
	public String photo01Guid = "00000000-0000-0000-0000-000000000000";
	public boolean photo01Deleted = false;
	public ImageView photo02Image;
	public Bitmap photo02Bitmap;
	public String photo02Guid = "00000000-0000-0000-0000-000000000000";
	public boolean photo02Deleted = false;

	/**
	 * Runs the base checks first. Only if they pass does it refuse the record whose GUID equals
	 * AppOptions.protectedGuid, showing the in-use message.
	 */
	@Override
	public final boolean checkBeforeSave() throws Exception {
		boolean isOK = super.checkBeforeSave();
		if (isOK && currentGuid.equals(AppOptions.protectedGuid)) {
			showMes(R.string.msg_record_in_use);
			isOK = false;
		}
		return isOK;
	}

	/**
	 * Writes pending image changes to storage first, then checks the tax system. A false return
	 * stops the save, but by then the image files and GUIDs have already changed. Each slot has
	 * its own try block, so a failure in one slot is logged and the next slot still runs.
	 */
	@Override
	public final boolean validateBeforeSave() {
		try {
			// A pending delete takes precedence: while screenDeleted is set, a newly picked
			// screenBitmap is ignored.
			if (screenDeleted) {
				String tempGuid = screenGuid;
				try {
					// If deleteImage throws, the GUID is kept, so the row still points at the file
					// that remains in storage.
					AppStorage.deleteImage(tempGuid);
					screenGuid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception err) {
					ArbGlobal.addError("DB035", err);
				}
			} else if (screenBitmap != null) {
				try {
					// A slot that already has a GUID reuses it, so the new image is stored under
					// the same GUID as the old one.
					if (screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
						screenGuid = ArbSQLGlobal.newGuid();
					}
					// The full-size bitmap is saved first. With auto-size on, it is then shrunk to
					// 400 by 400 and saved again under the same GUID, matching the 400*400 caption
					// set in startSetting.
					AppStorage.saveImage(screenBitmap, screenGuid);
					if (AppOptions.isAutoSizeImage) {
						screenBitmap = ArbImage.getResizedBitmap(screenBitmap, 400f, 400f);
					}
					AppStorage.saveImage(screenBitmap, screenGuid);
				} catch (Exception err) {
					ArbGlobal.addError("DB019", err);
					// On a failed write the GUID goes back to the zero value, so the row does not
					// refer to a file that may not exist.
					screenGuid = "00000000-0000-0000-0000-000000000000";
				}
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB019", err);
		}
		try {
			if (photo00Deleted) {
				String tempGuid = photo00Guid;
				try {
					AppStorage.deleteImage(tempGuid);
					photo00Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception err) {
					ArbGlobal.addError("DB035", err);
				}
			} else if (photo00Bitmap != null) {
				try {
					if (photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
						photo00Guid = ArbSQLGlobal.newGuid();
					}
					// Photos are limited by width rather than by a fixed size. For example, a 3200
					// by 2400 picture is saved, reduced to 1600 by 1200, and saved again under the
					// same GUID.
					AppStorage.saveImage(photo00Bitmap, photo00Guid);
					photo00Bitmap = limitBitmapWidth(photo00Bitmap);
					AppStorage.saveImage(photo00Bitmap, photo00Guid);
				} catch (Exception err) {
					ArbGlobal.addError("DB019", err);
					photo00Guid = "00000000-0000-0000-0000-000000000000";
				}
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB019", err);
		}
		try {
			if (photo01Deleted) {
				String tempGuid = photo01Guid;
				try {
					AppStorage.deleteImage(tempGuid);
					photo01Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception err) {
					ArbGlobal.addError("DB035", err);
				}
			} else if (photo01Bitmap != null) {
				try {
					if (photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
						photo01Guid = ArbSQLGlobal.newGuid();
					}
					AppStorage.saveImage(photo01Bitmap, photo01Guid);
					photo01Bitmap = limitBitmapWidth(photo01Bitmap);
					AppStorage.saveImage(photo01Bitmap, photo01Guid);
				} catch (Exception err) {
					ArbGlobal.addError("DB019", err);
					photo01Guid = "00000000-0000-0000-0000-000000000000";
				}
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB019", err);
		}
		try {
			if (photo02Deleted) {
				String tempGuid = photo02Guid;
				try {
					AppStorage.deleteImage(tempGuid);
					photo02Guid = "00000000-0000-0000-0000-000000000000";
				} catch (Exception err) {
					ArbGlobal.addError("DB035", err);
				}
			} else if (photo02Bitmap != null) {
				try {
					if (photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
						photo02Guid = ArbSQLGlobal.newGuid();
					}
					AppStorage.saveImage(photo02Bitmap, photo02Guid);
					photo02Bitmap = limitBitmapWidth(photo02Bitmap);
					AppStorage.saveImage(photo02Bitmap, photo02Guid);
				} catch (Exception err) {
					ArbGlobal.addError("DB019", err);
					photo02Guid = "00000000-0000-0000-0000-000000000000";
				}
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB019", err);
		}
		try {
			// The checks run in order and the first one that fails returns false. Any system other
			// than 2 is refused while the license has taxBlocked set. System 0 is refused on an
			// expired license when getRegion(false) is 3. A nonzero system is refused without its
			// module. Systems 2 and 3 are refused in all cases.
			int taxSystem = taxSystemSpinner.getNumber();
			if (taxSystem != 2 && LicenseManager.licenseState.taxBlocked) {
				showMes(2131887661);
				return false;
			}
			// The double negation reduces to isLicenseExpired(), so this refuses system 0 only
			// when the license is expired and the region is 3.
			if (taxSystem == 0 && !(!LicenseManager.isLicenseExpired())
					&& AppStorage.getRegion(false) == 3) {
				AppContext.showMessage(2131887631);
				return false;
			}
			if (taxSystem != 0) {
				// Each tax system needs its own module to be available
				boolean isTaxAllowed;
				// Each line tests only its own value, so a value not listed passes. For example,
				// taxSystem 5 needs hasTaxModule(2), 9 needs hasTaxModule(10), and both 1 and 2
				// need module 3.
				isTaxAllowed = taxSystem != 1 || AppContext.hasTaxModule(3);
				isTaxAllowed = (taxSystem != 2 || AppContext.hasTaxModule(3)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 5 || AppContext.hasTaxModule(2)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 3 || AppContext.hasTaxModule(9)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 4 || AppContext.hasTaxModule(7)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 6 || AppContext.hasTaxModule(5)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 8 || AppContext.hasTaxModule(8)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 7 || AppContext.hasTaxModule(6)) && isTaxAllowed;
				isTaxAllowed = (taxSystem != 9 || AppContext.hasTaxModule(10)) && isTaxAllowed;
				if (!isTaxAllowed) {
					AppContext.showMessage(R.string.tax_module_missing);
					return false;
				}
			}
			// Systems 2 and 3 return false here even when their module is present, so neither
			// value ever passes this method.
			if (taxSystem == 2) {
				showMes(R.string.tax_system_not_available);
				return false;
			}
			if (taxSystem == 3) {
				showMes(R.string.tax_system_not_available);
				return false;
			}
		} catch (Exception err) {
			ArbGlobal.addError("Acc1010", err);
		}
		// Reached only when no tax check returned false; the base validation makes the final
		// decision.
		return super.validateBeforeSave();
	}

	/**
	 * The base is called with true whatever clearCode holds. Then each extra edit and the store
	 * lookup are emptied.
	 */
	@Override
	public final void clearFields(boolean clearCode) {
		super.clearFields(true);
		try {
			phoneEdit.setText("");
			mobileEdit.setText("");
			addressEdit.setText("");
			latitudeEdit.setText("");
			longitudeEdit.setText("");
			emailEdit.setText("");
			taxNumberEdit.setText("");
			commercialRegistryEdit.setText("");
			printInfoEdit.setText("");
			vatNumberEdit.setText("");
			countryEdit.setText("");
			cityEdit.setText("");
			districtEdit.setText("");
			streetNameEdit.setText("");
			buildingNoEdit.setText("");
			companyInfoEdit.setText("");
			printLatinInfoEdit.setText("");
			webUrlEdit.setText("");
			dialingCodeEdit.setText("");
			companyLatinInfoEdit.setText("");
			storeEdit.clear();
			// The GUIDs are reset before the load calls. Each load then drops the slot's pending
			// bitmap and clears its deleted flag, so nothing from the previous record is written
			// on the next save.
			screenGuid = "00000000-0000-0000-0000-000000000000";
			photo00Guid = "00000000-0000-0000-0000-000000000000";
			photo01Guid = "00000000-0000-0000-0000-000000000000";
			photo02Guid = "00000000-0000-0000-0000-000000000000";
			loadScreenImage(screenGuid);
			loadPhoto00Image(photo00Guid);
			loadPhoto01Image(photo01Guid);
			loadPhoto02Image(photo02Guid);
		} catch (Exception err) {
			ArbGlobal.addError("Acc183", err);
		}
	}

	/**
	 * After the base finish, clears the static AppStorage.assetImageNames so that state does not
	 * outlive this screen.
	 */
	@Override
	public final void finish() {
		super.finish();
		AccountMainActivity mainActivity = AppContext.mainActivity;
		try {
			AppStorage.assetImageNames = null;
		} catch (Exception err) {
			ArbGlobal.addError("DB059", err);
		}
	}

	/**
	 * Binds the 26 extra columns in setupExtra's order at positions after index, and returns the
	 * last position used. With index 5, TaxSystem goes to 6, Phone starts at 7, the photo GUIDs go
	 * to 28 through 30, and StoreGUID goes to 31, which is returned.
	 */
	@Override
	public final int bindExtraParams(ArbDbStatement statement, int index)
			throws SQLException {
		int start = index;
		statement.bindInt(start + 1, taxSystemSpinner.getNumber());
		// Each bindStrField or bindDoubleField call returns the position for the next field. This
		// chains the fields from Phone through CompanyLatinInfo.
		index = SqlHelpers.bindStrField(phoneEdit, statement, start + 2, start, 3);
		index = SqlHelpers.bindStrField(mobileEdit, statement, index, start, 4);
		index = SqlHelpers.bindStrField(addressEdit, statement, index, start, 5);
		index = SqlHelpers.bindDoubleField(latitudeEdit, statement, index, start, 6);
		index = SqlHelpers.bindDoubleField(longitudeEdit, statement, index, start, 7);
		index = SqlHelpers.bindStrField(emailEdit, statement, index, start, 8);
		index = SqlHelpers.bindStrField(taxNumberEdit, statement, index, start, 9);
		index = SqlHelpers.bindStrField(commercialRegistryEdit, statement, index, start, 10);
		index = SqlHelpers.bindStrField(printInfoEdit, statement, index, start, 11);
		index = SqlHelpers.bindStrField(vatNumberEdit, statement, index, start, 12);
		index = SqlHelpers.bindStrField(countryEdit, statement, index, start, 13);
		index = SqlHelpers.bindStrField(cityEdit, statement, index, start, 14);
		index = SqlHelpers.bindStrField(districtEdit, statement, index, start, 15);
		index = SqlHelpers.bindStrField(streetNameEdit, statement, index, start, 16);
		index = SqlHelpers.bindStrField(buildingNoEdit, statement, index, start, 17);
		index = SqlHelpers.bindStrField(companyInfoEdit, statement, index, start, 18);
		index = SqlHelpers.bindStrField(printLatinInfoEdit, statement, index, start, 19);
		index = SqlHelpers.bindStrField(dialingCodeEdit, statement, index, start, 20);
		index = SqlHelpers.bindStrField(webUrlEdit, statement, index, start, 21);
		// The position returned for CompanyLatinInfo becomes ScreenGUID's position, while the
		// photos and the store use fixed offsets from start. The chain is therefore expected to
		// end at start + 22, so ScreenGUID sits just before the photos at start + 23.
		statement.bindGuid(SqlHelpers.bindStrField(companyLatinInfoEdit, statement, index, start, 22), screenGuid);
		statement.bindGuid(start + 23, photo00Guid);
		statement.bindGuid(start + 24, photo01Guid);
		statement.bindGuid(start + 25, photo02Guid);
		index = start + 26;
		statement.bindGuid(index, storeEdit.getGUID());
		return index;
	}

	/**
	 * Fills the views from the current row, covering the same columns as setupExtra. Latitude and
	 * longitude are formatted with ArbFormat.Double before going into their edits.
	 */
	@Override
	public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
		taxSystemSpinner.setNumber(cursor.getInt("TaxSystem"));
		phoneEdit.setText(cursor.getStr("Phone"));
		mobileEdit.setText(cursor.getStr("Mobile"));
		addressEdit.setText(cursor.getStr("Address"));
		latitudeEdit.setStr(ArbFormat.Double(cursor.getDouble("Latitude")));
		longitudeEdit.setStr(ArbFormat.Double(cursor.getDouble("Longitude")));
		emailEdit.setText(cursor.getStr("Email"));
		taxNumberEdit.setText(cursor.getStr("TaxNumber"));
		commercialRegistryEdit.setText(cursor.getStr("CommercialRegistry"));
		printInfoEdit.setText(cursor.getStr("PrintInfo"));
		vatNumberEdit.setText(cursor.getStr("VatNumber"));
		countryEdit.setText(cursor.getStr("Country"));
		cityEdit.setText(cursor.getStr("City"));
		districtEdit.setText(cursor.getStr("District"));
		streetNameEdit.setText(cursor.getStr("StreetName"));
		buildingNoEdit.setText(cursor.getStr("BuildingNo"));
		companyInfoEdit.setText(cursor.getStr("CompanyInfo"));
		printLatinInfoEdit.setText(cursor.getStr("PrintLatinInfo"));
		dialingCodeEdit.setText(cursor.getStr("DialingCode"));
		webUrlEdit.setText(cursor.getStr("WebURL"));
		companyLatinInfoEdit.setText(cursor.getStr("CompanyLatinInfo"));
		// Only the GUIDs are read here. This method does not reload the image views, and the
		// pending bitmaps and deleted flags keep their values.
		screenGuid = cursor.getGuid("ScreenGUID");
		photo00Guid = cursor.getGuid("Photo00GUID");
		photo01Guid = cursor.getGuid("Photo01GUID");
		photo02Guid = cursor.getGuid("Photo02GUID");
		storeEdit.setGUID(cursor.getGuid("StoreGUID"));
		try {
			// View work is posted to the UI thread through runOnUiThread. A failure to post is
			// logged and does not fail the read.
			runOnUiThread(new UiTask(CardBranchs.this, 25));
		} catch (Exception e) {
			ArbGlobal.addError("DB004", e);
		}
	}

	/**
	 * The layout must be set before startSetting, because every view lookup there goes through
	 * findViewById.
	 */
	@Override
	public final void initViews() {
		setContentView(R.layout.card_branchs);
		startSetting();
	}

	// Scales bitmaps wider than 1600 pixels down to 1600, keeping the aspect ratio
	public static Bitmap limitBitmapWidth(Bitmap photo) {
		// The new height uses integer math and truncates, so 3000 by 1000 becomes 1600 by 533. A
		// bitmap 1600 pixels wide or narrower is returned as the same object.
		if (photo.getWidth() > 1600) {
			photo = ArbImage.getResizedBitmap(photo, 1600, photo.getHeight() * 1600 / photo.getWidth());
		}
		return photo;
	}

	/**
	 * Handles picker results for the four slots: request codes 18, 19, 20 and 21 feed the screen
	 * image and photos 00, 01 and 02. A cancelled pick only logs and leaves the slot unchanged. A
	 * failed load also logs, but the deleted flag has already been cleared.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Bitmap bmpCard2 = null;
		try {
			if (requestCode == 18) {
				if (resultCode == RESULT_OK) {
					try {
						screenDeleted = false;
						bmpCard2 = ArbImage.getBitmapSdcard(this, intent);
					} catch (Exception err) {
						bmpCard2 = null;
						ArbGlobal.addError("DB381", err);
					}
				} else {
					bmpCard2 = null;
				}
				if (bmpCard2 == null) {
					ArbGlobal.addMes("bmpCard2: Null");
				} else {
					// The picked bitmap stays pending until validateBeforeSave writes it. The
					// delete layout is shown so the pick can be removed, and setExitConfirm(true)
					// is set.
					screenDeleted = false;
					screenBitmap = bmpCard2;
					screenImage.setImageBitmap(bmpCard2);
					findViewById(R.id.layScreenImageDelete).setVisibility(View.VISIBLE);
					setExitConfirm(true);
				}
			}
			Bitmap bmpCard3 = null;
			// Each request code below is tested separately, so the branches for one result leave
			// the other slots untouched.
			if (requestCode == 19) {
				if (resultCode == RESULT_OK) {
					try {
						photo00Deleted = false;
						bmpCard3 = ArbImage.getBitmapSdcard(this, intent);
					} catch (Exception err) {
						bmpCard3 = null;
						ArbGlobal.addError("DB381", err);
					}
				} else {
					bmpCard3 = null;
				}
				if (bmpCard3 == null) {
					ArbGlobal.addMes("bmpCard3: Null");
				} else {
					photo00Deleted = false;
					photo00Bitmap = bmpCard3;
					photo00Image.setImageBitmap(bmpCard3);
					findViewById(R.id.layPhoto00ImageDelete).setVisibility(View.VISIBLE);
					setExitConfirm(true);
				}
			}
			Bitmap bmpCard4 = null;
			if (requestCode == 20) {
				if (resultCode == RESULT_OK) {
					try {
						photo01Deleted = false;
						bmpCard4 = ArbImage.getBitmapSdcard(this, intent);
					} catch (Exception err) {
						bmpCard4 = null;
						ArbGlobal.addError("DB381", err);
					}
				} else {
					bmpCard4 = null;
				}
				if (bmpCard4 == null) {
					ArbGlobal.addMes("bmpCard4: Null");
				} else {
					photo01Deleted = false;
					photo01Bitmap = bmpCard4;
					photo01Image.setImageBitmap(bmpCard4);
					findViewById(R.id.layPhoto01ImageDelete).setVisibility(View.VISIBLE);
					setExitConfirm(true);
				}
			}
			Bitmap bmpCard5 = null;
			if (requestCode == 21) {
				if (resultCode == RESULT_OK) {
					try {
						photo02Deleted = false;
						bmpCard5 = ArbImage.getBitmapSdcard(this, intent);
					} catch (Exception err) {
						bmpCard5 = null;
						ArbGlobal.addError("DB381", err);
					}
				} else {
					bmpCard5 = null;
				}
				if (bmpCard5 == null) {
					ArbGlobal.addMes("bmpCard5: Null");
				} else {
					photo02Deleted = false;
					photo02Bitmap = bmpCard5;
					photo02Image.setImageBitmap(bmpCard5);
					findViewById(R.id.layPhoto02ImageDelete).setVisibility(View.VISIBLE);
					setExitConfirm(true);
				}
			}
		} catch (Exception err) {
			ArbGlobal.addError("DB018", err);
		}
	}

	/**
	 * Lists the 26 extra Branchs columns that this editor reads and writes. Their order matches
	 * bindExtraParams, which binds by position.
	 */
	@Override
	public final void setupExtra() {
		addField("TaxSystem");
		addField("Phone");
		addField("Mobile");
		addField("Address");
		addField("Latitude");
		addField("Longitude");
		addField("Email");
		addField("TaxNumber");
		addField("CommercialRegistry");
		addField("PrintInfo");
		addField("VatNumber");
		addField("Country");
		addField("City");
		addField("District");
		addField("StreetName");
		addField("BuildingNo");
		addField("CompanyInfo");
		addField("PrintLatinInfo");
		addField("DialingCode");
		addField("WebUrl");
		addField("CompanyLatinInfo");
		addField("ScreenGUID");
		addField("Photo00GUID");
		addField("Photo01GUID");
		addField("Photo02GUID");
		addField("StoreGUID");
	}

	/**
	 * Configures the base editor and binds every extra view, then calls super.startSetting(). The
	 * table settings and hasPicture are assigned before that call so the base sees them.
	 */
	@Override
	public final void startSetting() {
		titleText = AppContext.translate(R.string.card_branch_title);
		tableName = "Branchs";
		loadPermissions("card_branchs", false, false);
		autoCode = true;
		hideLatinName = true;
		validateAlternateCheck = false;
		addLinkedTable("Users");
		phoneEdit = (ArbDBEditText) findViewById(R.id.edit_phone);
		mobileEdit = (ArbDBEditText) findViewById(R.id.edit_mobile);
		addressEdit = (ArbDBEditText) findViewById(R.id.edit_address);
		latitudeEdit = (ArbDBEditText) findViewById(R.id.edit_latitude);
		longitudeEdit = (ArbDBEditText) findViewById(R.id.edit_longitude);
		emailEdit = (ArbDBEditText) findViewById(R.id.edit_email);
		taxNumberEdit = (ArbDBEditText) findViewById(R.id.edit_tax_number);
		commercialRegistryEdit = (ArbDBEditText) findViewById(R.id.edit_commercial_registry);
		taxSystemSpinner = (TaxSystemSpinner) findViewById(R.id.taxSystemSpinner);
		try {
			// A failure to load the tax system items is logged, so the rest of the screen is still
			// set up.
			taxSystemSpinner.loadItems(this, null, SpinnerSource.TAX_SYSTEM);
		} catch (Exception err) {
			ArbGlobal.addError("Acc229", err);
		}
		printInfoEdit = (ArbDBEditText) findViewById(R.id.branchPrintInfoEdit);
		vatNumberEdit = (ArbDBEditText) findViewById(R.id.vatNumberEdit);
		countryEdit = (ArbDBEditText) findViewById(R.id.countryEdit);
		cityEdit = (ArbDBEditText) findViewById(R.id.cityEdit);
		districtEdit = (ArbDBEditText) findViewById(R.id.districtEdit);
		streetNameEdit = (ArbDBEditText) findViewById(R.id.streetNameEdit);
		buildingNoEdit = (ArbDBEditText) findViewById(R.id.buildingNoEdit);
		companyInfoEdit = (ArbDBEditText) findViewById(R.id.companyInfoEdit);
		printLatinInfoEdit = (ArbDBEditText) findViewById(R.id.printLatinInfoEdit);
		companyLatinInfoEdit = (ArbDBEditText) findViewById(R.id.companyLatinInfoEdit);
		dialingCodeEdit = (ArbDBEditText) findViewById(R.id.dialingCodeEdit);
		webUrlEdit = (ArbDBEditText) findViewById(R.id.webUrlEdit);
		// The store label and store list are attached to the lookup here, before any record can
		// set its GUID.
		storeEdit = (StoresEdit) findViewById(R.id.store_lookup_edit);
		storeEdit.labelView = (TextView) findViewById(R.id.bill_store_label);
		storeEdit.loadViewStores(this);
		// The location buttons use CardClickListener indexes 4 and 5. Indexes 0 to 3 go to the
		// image slots set below.
		findViewById(R.id.img_get_location).setOnClickListener(new CardClickListener(this, 4));
		findViewById(R.id.img_open_map).setOnClickListener(new CardClickListener(this, 5));
		screenImage = (ImageView) findViewById(R.id.screenImage);
		// Each image and its clear button get the same listener index and differ only by tag: 0
		// for the image, 1 for the button.
		screenImage.setTag(0);
		((TextView) findViewById(R.id.textScreenImageCaption)).setText(getLang(R.string.branch_screen_image) + "\n400*400");
		ImageView clearScreenImageBtn = (ImageView) findViewById(R.id.clearScreenImageBtn);
		clearScreenImageBtn.setTag(1);
		// Loading the zero GUID resets each slot's pending bitmap and deleted flag before any
		// record is read.
		loadScreenImage("00000000-0000-0000-0000-000000000000");
		photo00Image = (ImageView) findViewById(R.id.photo00Image);
		photo00Image.setTag(0);
		((TextView) findViewById(R.id.textPhoto00Caption)).setText(getLang(R.string.branch_header_image));
		ImageView clearPhoto00ImageBtn = (ImageView) findViewById(R.id.clearPhoto00ImageBtn);
		clearPhoto00ImageBtn.setTag(1);
		loadPhoto00Image("00000000-0000-0000-0000-000000000000");
		photo01Image = (ImageView) findViewById(R.id.photo01Image);
		photo01Image.setTag(0);
		((TextView) findViewById(R.id.textPhoto01Caption)).setText(getLang(R.string.branch_signature_image));
		ImageView clearPhoto01ImageBtn = (ImageView) findViewById(R.id.clearPhoto01ImageBtn);
		clearPhoto01ImageBtn.setTag(1);
		loadPhoto01Image("00000000-0000-0000-0000-000000000000");
		photo02Image = (ImageView) findViewById(R.id.photo02Image);
		photo02Image.setTag(0);
		((TextView) findViewById(R.id.textPhoto02Caption)).setText(getLang(R.string.branch_stamp_image));
		ImageView clearPhoto02ImageBtn = (ImageView) findViewById(R.id.clearPhoto02ImageBtn);
		clearPhoto02ImageBtn.setTag(1);
		loadPhoto02Image("00000000-0000-0000-0000-000000000000");
		// Image editing is wired up only for SQLite2 and MySQL connections. On any other type the
		// clear buttons are hidden, and neither the images nor the buttons get listeners.
		if (!(AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.SQLite2
				|| AppContext.connectionInfo.type == ArbSQLClass.TypeSQL.MySQL)) {
			clearScreenImageBtn.setVisibility(View.GONE);
			clearPhoto00ImageBtn.setVisibility(View.GONE);
			clearPhoto01ImageBtn.setVisibility(View.GONE);
			clearPhoto02ImageBtn.setVisibility(View.GONE);
		} else {
			screenImage.setOnClickListener(new CardClickListener(this, 0));
			clearScreenImageBtn.setOnClickListener(new CardClickListener(this, 0));
			photo00Image.setOnClickListener(new CardClickListener(this, 1));
			clearPhoto00ImageBtn.setOnClickListener(new CardClickListener(this, 1));
			photo01Image.setOnClickListener(new CardClickListener(this, 2));
			clearPhoto01ImageBtn.setOnClickListener(new CardClickListener(this, 2));
			photo02Image.setOnClickListener(new CardClickListener(this, 3));
			clearPhoto02ImageBtn.setOnClickListener(new CardClickListener(this, 3));
		}
		// The base picture card is not used; the branch images are handled here.
		hasPicture = false;
		super.startSetting();
		((TextView) findViewById(R.id.textImagesCaption)).setText(getLang(R.string.branch_images) + "\n500*250");
		((TextView) findViewById(R.id.textScreenImageCaption)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textPhoto00Caption)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textPhoto01Caption)).setGravity(Gravity.CENTER);
		((TextView) findViewById(R.id.textPhoto02Caption)).setGravity(Gravity.CENTER);
		// On an MSSQL database with serverMode 2, a notice dialog is shown each time the screen is
		// set up.
		if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL
				&& AppContext.serverMode == 2) {
			showMesDialog(R.string.branch_server_notice);
		}
	}

	/**
	 * Shows the stored image for guid. When loadImage returns null it shows the empty placeholder
	 * and hides the delete layout. It then drops any pending bitmap and clears the deleted flag so
	 * the slot matches storage. If called before the view is bound, only the pending bitmap is
	 * cleared.
	 */
	public final void loadScreenImage(String guid) {
		try {
			if (screenImage == null) {
				screenBitmap = null;
				return;
			}
			Bitmap mainBitmap = AppStorage.loadImage(guid, true);
			if (mainBitmap == null) {
				screenImage.setImageResource(R.drawable.image_empty);
				findViewById(R.id.layScreenImageDelete).setVisibility(View.GONE);
			} else {
				screenImage.setImageBitmap(mainBitmap);
				findViewById(R.id.layScreenImageDelete).setVisibility(View.VISIBLE);
			}
			screenBitmap = null;
			screenDeleted = false;
		} catch (Exception err) {
			ArbGlobal.addError("DB018", err);
		}
	}

    /**
     * Same steps as loadScreenImage, for the photo00 slot captioned with branch_header_image.
     */
    public final void loadPhoto00Image(String guid) {
        try {
            if (photo00Image == null) {
                photo00Bitmap = null;
                return;
            }
            Bitmap mainBitmap = AppStorage.loadImage(guid, true);
            if (mainBitmap == null) {
                photo00Image.setImageResource(R.drawable.image_empty);
                findViewById(R.id.layPhoto00ImageDelete).setVisibility(View.GONE);
            } else {
                photo00Image.setImageBitmap(mainBitmap);
                findViewById(R.id.layPhoto00ImageDelete).setVisibility(View.VISIBLE);
            }
            photo00Bitmap = null;
            photo00Deleted = false;
        } catch (Exception err) {
            ArbGlobal.addError("DB018", err);
        }
    }

    /**
     * Same steps as loadScreenImage, for the photo01 slot captioned with branch_signature_image.
     */
    public final void loadPhoto01Image(String guid) {
        try {
            if (photo01Image == null) {
                photo01Bitmap = null;
                return;
            }
            Bitmap mainBitmap = AppStorage.loadImage(guid, true);
            if (mainBitmap == null) {
                photo01Image.setImageResource(R.drawable.image_empty);
                findViewById(R.id.layPhoto01ImageDelete).setVisibility(View.GONE);
            } else {
                photo01Image.setImageBitmap(mainBitmap);
                findViewById(R.id.layPhoto01ImageDelete).setVisibility(View.VISIBLE);
            }
            photo01Bitmap = null;
            photo01Deleted = false;
        } catch (Exception err) {
            ArbGlobal.addError("DB018", err);
        }
    }

    /**
     * Same steps as loadScreenImage, for the photo02 slot captioned with branch_stamp_image.
     */
    public final void loadPhoto02Image(String guid) {
        try {
            if (photo02Image == null) {
                photo02Bitmap = null;
                return;
            }
            Bitmap mainBitmap = AppStorage.loadImage(guid, true);
            if (mainBitmap == null) {
                photo02Image.setImageResource(R.drawable.image_empty);
                findViewById(R.id.layPhoto02ImageDelete).setVisibility(View.GONE);
            } else {
                photo02Image.setImageBitmap(mainBitmap);
                findViewById(R.id.layPhoto02ImageDelete).setVisibility(View.VISIBLE);
            }
            photo02Bitmap = null;
            photo02Deleted = false;
        } catch (Exception err) {
            ArbGlobal.addError("DB018", err);
        }
    }
}
