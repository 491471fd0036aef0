/*
 * Drives a card screen that shows and edits one row of a database table at a time. It tracks the
 * current row by its number and GUID; index -1 with the zero GUID means an unsaved record.
 * Navigation builds first, previous, next and last queries on numberColumn plus the screen filter,
 * and hands the result to loadRecord. loadRecord either starts a background DatabaseTask or reads
 * the row in place with selectRecord. loadPermissions fills the access fields once, and the
 * getXxxAccess methods combine them with temporary overrides; validateBeforeSave, saveWithCheck,
 * checkPermission and checkRecordOwner use the results to allow or refuse saving and deleting
 * before clickSave, startDelete or syncAttachments start a worker thread. Worker threads report
 * back through runOnUiThread with small task objects chosen by an integer code, and subclasses
 * override the save, reset and load hooks.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public abstract class BaseRecordActivity extends SearchActivity {

	/**
	 * Looked up only in startSetting when hasPicture is set; loadCardImage treats a null view as
	 * no picture and just clears bmpCard.
	 */
	public ImageView imgCard;
	/**
	 * Picture chosen in onActivityResult and not yet stored; loadCardImage clears it, so a freshly
	 * shown record never carries a pending picture.
	 */
	public Bitmap bmpCard;
	/**
	 * Read back by onActivityResult for request code 13, so it must point at the capture target
	 * before that request is started.
	 */
	public Uri photoUri;
	/**
	 * Looked up only when hasColorButton is set; applyTitleColor touches it only in that case.
	 */
	public Button actionButton;
	public CheckBox defaultCheckBox;
	/**
	 * The text fields below are looked up only inside the hasNavButtons branch of startSetting;
	 * clearFields checks each one for null before using it.
	 */
	public ArbDBEditText codeField;
	public ArbDBEditText nameField;
	public ArbDBEditText descriptionField;
	public ArbDBEditText detailField;
	public ArbDBEditText remarkField;
	public ImageView imgCameraButton;
	public ImageView nextButton;
	public ImageView lastButton;
	public ArbDBEditTotal totalField;
	public ImageView prevButton;
	public ImageView modeButton;
	public ImageView stateButton;
	public ImageView firstButton;
	public ImageView previousButton;
	public ImageView searchButton;
	public ImageView browseButton;
	public ImageView addButton;
	/**
	 * Cleared by loadPermissions for the Printers table under one app type; startSetting then
	 * hides the record actions layout.
	 */
	public boolean showActions = true;
	/**
	 * Passed by clickSave to BackgroundActionThread as its first flag.
	 */
	public final boolean isClearAfterSave;
	/**
	 * Set by the default saves and by afterDelete; finish reads it together with saveOnFinish to
	 * run updateModifiedRecords once instead of closing.
	 */
	public boolean isDataModified;
	public boolean isSaving;
	/**
	 * Quoted, comma-separated GUID list built by addModifiedGuid and handed to SyncWorker by
	 * updateModifiedRecords.
	 */
	public String modifiedGuids;
	/**
	 * Set from extrasReadOnly by loadExtras and cleared whenever a load starts; checkCloseAfter
	 * posts its close task only while it is true.
	 */
	public boolean isClosePending;
	/**
	 * Set by loadFromCursor when a non-admin user views a security-level-2 row owned by someone
	 * else; clearFields resets it.
	 */
	public boolean isPrivateRecord;
	public boolean isAttachment;
	/**
	 * The three check flags switch on the optional refusals in checkRecordOwner: exported rows,
	 * printed rows, and rows that other non-recycled rows reference.
	 */
	public boolean checkExported;
	public boolean checkOriginalCount;
	public boolean checkPrinted;
	/**
	 * isRecycled makes checkPermission refuse every save and delete. loadFromCursor refreshes it
	 * from IsRecycleBin only while isRecycleEnabled is false.
	 */
	public boolean isRecycled;
	public boolean isRecycleEnabled;
	/**
	 * Working security value, changed by setModeIcon while editing; loadedSecurityID keeps the
	 * value read from the row for checkPermission.
	 */
	public int securityLevel;
	public int loadedSecurityID;
	/**
	 * Owner used by the access-5 rules. clearFields sets it to the current user, so a new record
	 * always passes the owner comparison.
	 */
	public String ownerGUID;
	public String loadedUserGUID;
	/**
	 * ModifiedDate as read by loadFromCursor; checkRecordOwner compares it with the stored value
	 * to detect a save made by someone else.
	 */
	public String loadedModifiedDate;
	public boolean saveOnFinish;
	/**
	 * Value of numberColumn for the shown row, or -1 for a new record; the navigation queries
	 * compare against it.
	 */
	public int currentIndex;
	public String currentGuid;
	public String defaultGuid;
	public ArbDBEditText noteField;
	public boolean hasPicture;
	public boolean hasColorButton;
	public boolean hideLatinName;
	public boolean hideSecondName;
	/**
	 * Display form of the chosen colour, written by applyTitleColor.
	 */
	public int colorValue;
	/**
	 * Final and true, so the whole view setup block in startSetting runs; the view fields stay
	 * null if that block is skipped.
	 */
	public final boolean hasNavButtons;
	public String titleText;
	/**
	 * loadExtrasOnStart makes startSetting end with loadExtras. extrasReadOnly becomes
	 * isClosePending when an extra GUID or Name was applied.
	 */
	public boolean loadExtrasOnStart;
	public boolean extrasReadOnly;
	/**
	 * When set, clearFields fills the code field from BondCodes.generateCode for the table and
	 * ownerColumn; otherwise the field is cleared.
	 */
	public boolean autoCode;
	/**
	 * Computed by updateCardInfo from row counts before and after currentIndex; both are false
	 * when the table has no rows.
	 */
	public boolean hasPrevious;
	public boolean hasNext;
	/**
	 * isStateBusy stops setButtonState from starting a second BackgroundTask4 while it is true;
	 * isRunStateDialogFirst makes only the first such run show the wait message.
	 */
	public boolean isStateBusy;
	public boolean isRunStateDialogFirst;
	public boolean isPictureRemoved;
	public final boolean checkSecurity;
	/**
	 * Access values read from the window identifiers in loadPermissions. The value 5 allows the
	 * action only when ownerGUID matches the current user.
	 */
	public int addAccess;
	public int modifiedAccess;
	public int deleteAccess;
	public int browseAccess;
	public int copyAccess;
	/**
	 * Temporary overrides set by updateModes, setModifiedTemp and setDeleteState; the getters read
	 * 3 as allow and 2 as block, and any other value falls back to the access field.
	 */
	public int addTemp;
	public int modifiedTemp;
	public int deleteTemp;
	public int copyTemp;

	/**
	 * Index -1 together with the zero GUID marks a new, unsaved record everywhere in this class.
	 * Access values start at 2 and temp values at 1, so everything is allowed until loadPermissions
	 * runs.
	 */
	public BaseRecordActivity() {
		isClearAfterSave = true;
		isDataModified = false;
		isSaving = false;
		modifiedGuids = "";
		isClosePending = false;
		isPrivateRecord = false;
		isAttachment = false;
		checkExported = false;
		checkOriginalCount = false;
		checkPrinted = false;
		isRecycled = false;
		// Left true here, so loadFromCursor does not read IsRecycleBin unless a subclass turns
		// this off.
		isRecycleEnabled = true;
		securityLevel = 0;
		loadedSecurityID = 0;
		ownerGUID = "";
		loadedUserGUID = "";
		loadedModifiedDate = "";
		saveOnFinish = false;
		currentIndex = -1;
		currentGuid = "00000000-0000-0000-0000-000000000000";
		defaultGuid = "00000000-0000-0000-0000-000000000000";
		noteField = null;
		hasPicture = false;
		hasColorButton = false;
		hideLatinName = true;
		hideSecondName = true;
		colorValue = 16777215;
		hasNavButtons = true;
		titleText = "";
		loadExtrasOnStart = true;
		extrasReadOnly = false;
		autoCode = true;
		hasPrevious = true;
		hasNext = true;
		isStateBusy = false;
		// The first setButtonState background run shows the wait message; later runs do not.
		isRunStateDialogFirst = true;
		isPictureRemoved = false;
		checkSecurity = true;
		addAccess = 2;
		modifiedAccess = 2;
		deleteAccess = 2;
		browseAccess = 2;
		copyAccess = 2;
		addTemp = 1;
		modifiedTemp = 1;
		deleteTemp = 1;
		copyTemp = 1;
	}

	/**
	 * When this is true, every getXxxAccess returns 1 before the temporary overrides or loaded
	 * permissions are consulted.
	 */
	public static boolean isReadOnlyMode() {
		return AppStorage.appType == 3 || AppStorage.isMode6();
	}

	/**
	 * Posts through runOnUiThread, so any thread can call it; nothing is posted unless
	 * isClosePending was set, for example by loadExtras.
	 */
	public static void checkCloseAfter(BaseRecordActivity activity) {
		ArbGlobal.addMes("checkCloseAfter:00");
		if (!activity.isClosePending) return;
		ArbGlobal.addMes("checkCloseAfter:01");
		activity.runOnUiThread(new RecordScreenUiTask(activity, 8));
	}

	/**
	 * An empty string is a no-op, so callers can pass an empty statement when there is nothing to
	 * run.
	 */
	public static void execSql(String sql) throws Exception {
		if (!sql.equals("")) {
			AppContext.getDatabase().execSQL(sql);
		}
	}

	/**
	 * UUID.fromString throws IllegalArgumentException for text it cannot parse, so a bad GUID
	 * aborts the caller before any SQL string is built; the input is returned unchanged, case
	 * included.
	 */
	private static String checkedGuid(String guid) {
		UUID.fromString(guid);
		return guid;
	}

	/**
	 * The loading message is shown first, then BackgroundTask3 (mode 1) gets the SQL; the finders
	 * use this path when quick is set, and findLast and findPrevious always do.
	 */
	public final void runQueryInThread(String sql) {
		showMessageById(R.string.msg_loading);
		new BackgroundTask3(this, sql, 1).start();
	}

	/**
	 * Applied in loadPermissions after the table and app-type rules but before the locked and
	 * read-only overrides, so a subclass can change the value but cannot lift those overrides.
	 */
	public int filterAddAccess(int addAccess) {
		return addAccess;
	}

	public int filterModifyAccess(int modifyAccess) {
		return modifyAccess;
	}

	/**
	 * ownerColumn wins over extraFilter. With ownerColumn empty and extraFilter Kind = 'A', the
	 * text before quoting is " and Kind = ''A''": single quotes are doubled because the result
	 * becomes an argument of the proTableCardInfo command in updateCardInfo.
	 */
	public final String getFilterWhere() {
		String sqlWhere = this.ownerColumn;
		if (sqlWhere.equals("")) sqlWhere = extraFilter;

		if (sqlWhere.trim().equals("")) return SqlQuoting.quoteGuidOrDefault("");

		return SqlQuoting.quoteGuidOrDefault(" and " + sqlWhere.replace("'", "''"));
	}

	/**
	 * Uses only extraFilter. After loadPermissions has set ownerColumn to " (1 = 1) ",
	 * getFilterWhere passes that neutral condition while this method still carries the user or
	 * browse filter.
	 */
	public final String getSearchWhere() {
		String sqlWhere = this.extraFilter;

		if (sqlWhere.trim().equals("")) return SqlQuoting.quoteGuidOrDefault("");

		return SqlQuoting.quoteGuidOrDefault(" and " + sqlWhere.replace("'", "''"));
	}

	/**
	 * Extra select-list fragment for the search list; getFromClause returns it, and it is empty
	 * unless the card has a colour button.
	 */
	@Override
	public String getColorField() {
		if (hasColorButton) return " , Color as Color ";
		return "";
	}

	/**
	 * The default saveRecord and saveNewRecord call this; the base only logs.
	 */
	public void onAfterTransactionSave() {
		addMes("isAfterTransactionSave");
	}

	/**
	 * A new record is always editable. Otherwise modify access must not be 1, and access 5 also
	 * needs the owner to match the current user; both GUIDs are upper-cased, so the comparison
	 * ignores case.
	 */
	public final boolean canEditRecord() {
		return currentGuid.equals("00000000-0000-0000-0000-000000000000")
				|| getModifiedAccess() != 1 && (getModifiedAccess() != 5
				|| ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase()));
	}

	/**
	 * Only an existing attachment record gets the ownership re-check; checkRecordOwner has already
	 * shown its own dialog when it refuses, and checkConnectionAndSave adds a generic save-failed
	 * message.
	 */
	public boolean checkBeforeSave() throws Exception {
		addMes("isBeforeTransactionSave:00");

		if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && isAttachment
				&& !checkRecordOwner(currentGuid)) return false;

		addMes("isBeforeTransactionSave:01");

		return true;
	}

	/**
	 * isClosePending is cleared before the load starts, so a close requested for an earlier record
	 * does not carry over.
	 */
	@Override
	public void loadRecordThread(int number, String guid) {
		isClosePending = false;
		showMessageById(R.string.msg_loading);
		new DatabaseTask(this, guid, number).start();
	}

	/**
	 * Gate used by showDeleteConfirm. Delete access 1 refuses silently, access 5 refuses with a
	 * dialog unless the user owns the record, and any exception is logged under the table name and
	 * refuses.
	 */
	public boolean checkCanModify() {
		try {
			if (!checkPermission() || getDeleteAccess() == 1) return false;

			if (getDeleteAccess() == 5
					&& !ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase())) {
				showMesDialog(R.string.boxDeleter);
				return false;
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("DB457", e, tableName);
			return false;
		}
	}

	// True when the navigation state is refreshed on the UI thread only
	public final boolean isLandscapeMode() {
		// Returns false only when none of the listed modes apply, browsing is allowed, the screen
		// is landscape and the record arrows are on (isShowArrowsMoveRecords); every other case returns true.
		if (!AppStorage.isMode2()
				&& !AppStorage.isRemoteMode()
				&& !AppStorage.isPartialSync()
				&& !AppStorage.isMode5()
				&& !AppStorage.isMode6()
				&& browseAccess != 1) {
			// With the record arrows turned off this returns true even in landscape.
			boolean keepLayout = !AppOptions.isShowArrowsMoveRecords;
			if (isScreenLandscape()) return keepLayout;
		}
		return true;
	}

	/**
	 * Exact negation of canEditRecord: an existing record with modify access 1, or access 5 owned
	 * by another user.
	 */
	public final boolean isLockedRecord() {
		return !currentGuid.equals("00000000-0000-0000-0000-000000000000")
				&& (getModifiedAccess() == 1 || getModifiedAccess() == 5
				&& !ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase()));
	}

	/**
	 * Unlike isLockedRecord, access 5 never blocks here. Example: a new record with add access 1
	 * is blocked, while an existing one with modify access 5 is not.
	 */
	public final boolean isBlockedRecord() {
		return getModifiedAccess() == 1 && getAddAccess() == 1
				|| currentGuid.equals("00000000-0000-0000-0000-000000000000") && getAddAccess() == 1
				|| !currentGuid.equals("00000000-0000-0000-0000-000000000000") && getModifiedAccess() == 1;
	}

	/**
	 * Overridable so loadExtras can place the trimmed Name extra in a different field.
	 */
	public void setNameText(String name) {
		nameField.setText(name);
	}

	// Access values: 1 = blocked, 2 = allowed; temp values: 2 = block, 3 = allow
	public final int getAddAccess() {
		// Read-only mode skips the overrides and returns 1. Example: addTemp 1 with addAccess 5
		// returns 5; addTemp 3 returns 2 even when addAccess is 1.
		if (!isReadOnlyMode()) {
			int temp = addTemp;
			if (temp == 3) return 2;
			if (temp != 2) return addAccess;
		}
		return 1;
	}

	/**
	 * clearFields and startSetting pass the zero GUID here. Whatever the outcome, bmpCard and
	 * isPictureRemoved are reset so the view matches what is stored.
	 */
	public final void loadCardImage(String guid) {
		try {
			if (imgCard == null) {
				bmpCard = null;
				return;
			}

			Bitmap bitmap = AppStorage.loadImageWithFallback(guid, true);

			// With no stored image, the whole picture layout is hidden, not just the view.
			if (bitmap == null) {
				imgCard.setImageResource(R.drawable.image_empty);
				findViewById(R.id.lytPicture).setVisibility(View.GONE);
			} else {
				imgCard.setImageBitmap(bitmap);
				findViewById(R.id.lytPicture).setVisibility(View.VISIBLE);
			}

			bmpCard = null;
			isPictureRemoved = false;
		} catch (Exception e) {
			ArbGlobal.addError("DB018", e);
		}
	}

	/**
	 * Same override pattern as getAddAccess, using deleteTemp and deleteAccess.
	 */
	public final int getDeleteAccess() {
		if (!isReadOnlyMode()) {
			int temp = deleteTemp;
			if (temp == 3) return 2;
			if (temp != 2) return deleteAccess;
		}
		return 1;
	}

	/**
	 * The base writes nothing; subclasses do the real update. Marking isDataModified lets finish
	 * run the sync step.
	 */
	public boolean saveRecord(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
		onAfterTransactionSave();
		isDataModified = true;
		return true;
	}

	/**
	 * Same pattern as getAddAccess, and it also logs which override is active.
	 */
	public final int getModifiedAccess() {
		if (!isReadOnlyMode()) {

			if (modifiedTemp == 3)
				ArbGlobal.addMes("typeModifiedTemp: Allow");
			else if (modifiedTemp == 2)
				ArbGlobal.addMes("typeModifiedTemp: Block");

			int temp = modifiedTemp;
			if (temp == 3) return 2;
			if (temp != 2) return modifiedAccess;
		}
		return 1;
	}

	/**
	 * Same checks and message flow as startDelete, but ActionThread is started with mode 1 instead
	 * of 0.
	 */
	public void syncAttachments() {
		if (!validateBeforeSave()) return;
		if (!isSaveAllowed()) return;
		showMessageOnUi(null, R.string.lngSaving, false);
		new ActionThread(this, 1).start();
	}

	/**
	 * Same override pattern, using copyTemp and copyAccess.
	 */
	public final int getCopyAccess() {
		if (!isReadOnlyMode()) {
			int temp = copyTemp;
			if (temp == 3) return 2;
			if (temp != 2) return copyAccess;
		}
		return 1;
	}

	/**
	 * isSaving stays true for the whole reset and is cleared in finally, even when a step throws.
	 * resetForm already clears the index and GUID; loadRecord with the zero GUID and quick set
	 * loads nothing and only starts the background task.
	 */
	public boolean resetToNew() {
		isSaving = true;
		try {
			currentIndex = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";

			resetForm();

			loadRecord(currentIndex, currentGuid, true);

			startBackgroundTask();
		} catch (Exception e) {
			ArbGlobal.addError("DB009", e);
			return false;
		} finally {
			isSaving = false;
		}
		return true;
	}

	// Collects the GUIDs of modified records as a quoted SQL list
	public final void addModifiedGuid(String guid) {
		// Example: adding a and then b gives 'a', 'b', ready for an SQL in list.
		if (modifiedGuids.equals("")) {
			modifiedGuids = "'" + guid + "'";
			return;
		}
		modifiedGuids = modifiedGuids + ", '" + guid + "'";
	}

	/**
	 * Hook checked after validateBeforeSave by clickSave, startDelete and syncAttachments;
	 * returning false stops them silently.
	 */
	public boolean isSaveAllowed() {
		return true;
	}

	/**
	 * The zero GUID selects saveNewRecord, guarded by add access; any other GUID selects
	 * saveRecord, guarded by modify access and the owner rule for 5. A blocked add or access 1
	 * returns false without a message.
	 */
	public final boolean saveWithCheck(boolean clearAfterSave, boolean exitAfterSave) throws Exception {

		if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {

			if (getAddAccess() != 1) {
				return saveNewRecord(clearAfterSave, exitAfterSave);
			}
		} else if (getModifiedAccess() != 1) {

			if (getModifiedAccess() == 5
					&& !ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase())) {
				showMesDialog(R.string.boxCreator);
				return false;
			}
			return saveRecord(clearAfterSave, exitAfterSave);
		}

		return false;
	}

	/**
	 * isSaving is reset first. This runs on the UI thread before any worker starts, so a denial is
	 * shown before work begins; an exception is logged and treated as a denial.
	 */
	public boolean validateBeforeSave() {

		isSaving = false;

		try {

			if (!checkPermission()) return false;

			if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
				if (getAddAccess() == 1) {
					showMes(R.string.msg_access_denied);
					return false;
				}
			} else {
				if (getModifiedAccess() == 1) {
					showMes(R.string.msg_access_denied);
					return false;
				}
				if (getModifiedAccess() == 5
						&& !ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase())) {
					showMesDialog(R.string.boxCreator);
					return false;
				}
			}
			return true;

		} catch (Exception e) {
			ArbGlobal.addError("DB379", e);
			return false;
		}
	}

	/**
	 * Like saveRecord, the base only runs the after-save hook and marks the data as modified.
	 */
	public boolean saveNewRecord(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
		onAfterTransactionSave();
		isDataModified = true;
		return true;
	}

	/**
	 * The rules run in order and later ones win: window identifiers, app-type and table
	 * exceptions, subclass filters, the copy rule, then the locked and read-only overrides.
	 * startSetting hides the save and delete layouts from these fields, so they reflect this
	 * method only if it ran first.
	 */
	public final void loadPermissions(String formId, boolean allowLocked, boolean forceReadOnly) {
		addAccess = AppStorage.getWindowIdentifier("AddID", formId);
		modifiedAccess = AppStorage.getWindowIdentifier("ModifiedID", formId);
		deleteAccess = AppStorage.getWindowIdentifier("DeleteID", formId);
		browseAccess = AppStorage.getWindowIdentifier("BrowseID", formId);

		if (AppStorage.appType == 8 && !tableName.equals("Pos")
				&& !tableName.equals("Printers") && !tableName.equals("Customers")) {
			addAccess = 1;
			modifiedAccess = 1;
			deleteAccess = 1;
		}

		if ((tableName.equals("Printers") || tableName.equals("Customers"))
				&& (AppStorage.isMode2() || AppStorage.isPartialSync())) {
			if (AppStorage.isMode2() || AppStorage.isMode5()) {
				addAccess = 2;
			}
			modifiedAccess = 2;
		}

		if (tableName.equals("Bonds") && AppStorage.appType == 7) {
			modifiedAccess = 1;
			deleteAccess = 1;
		}

		if (tableName.equals("Printers") && AppStorage.appType == 6) {
			this.showActions = false;
			addAccess = 1;
			deleteAccess = 1;
		}

		if (tableName.equals("Printers") && AppStorage.isMode5()) {
			addAccess = 2;
			modifiedAccess = 2;
		}

		int appType = AppStorage.appType;
		// Example: for appType 3, add, modify, delete and copy all end up 1 whatever the window
		// identifiers said.
		if (appType == 8 || appType == 3) {
			deleteAccess = 1;
		}
		if (appType == 3) {
			addAccess = 1;
			modifiedAccess = 1;
			deleteAccess = 1;
			copyAccess = 1;
		}

		addAccess = filterAddAccess(addAccess);
		modifiedAccess = filterModifyAccess(modifiedAccess);
		deleteAccess = deleteAccess;

		// Copy becomes allowed whenever add or modify is still allowed. In the appType 3 case both
		// are 1, so copy stays blocked.
		if (addAccess != 1 || modifiedAccess != 1) {
			copyAccess = 2;
		}

		// The locked state blocks add, modify and delete unless allowLocked is passed, but leaves
		// copy as computed above; read-only below blocks copy as well.
		if (AppContext.isLocked && !allowLocked) {
			addAccess = 1;
			modifiedAccess = 1;
			deleteAccess = 1;
		}

		if (AppOptions.readOnly || forceReadOnly) {
			addAccess = 1;
			modifiedAccess = 1;
			deleteAccess = 1;
			copyAccess = 1;
		}

		// ownerColumn is set to a true condition so that getFilterWhere and the max-number lookup
		// do not pick up the user restriction, which goes into extraFilter and so reaches the
		// navigation queries, counts and getSearchWhere.
		int browse = browseAccess;
		if (browse == 5) {
			// Only the records of the current user
			if (ownerColumn.equals("")) {
				ownerColumn = " (1 = 1) ";
			}
			// Existing conditions are joined with and, so the browse restriction narrows any
			// filter a subclass already set.
			if (!this.extraFilter.equals("")) {
				this.extraFilter = this.extraFilter + " and ";
			}
			this.extraFilter = this.extraFilter + " " + tableName + ".UserGUID = '" + AppContext.currentUserGuid + "'";
		} else if (browse == 1) {
			// No records at all
			if (ownerColumn.equals("")) {
				ownerColumn = " (1 = 1) ";
			}
			if (!this.extraFilter.equals("")) {
				this.extraFilter = this.extraFilter + " and ";
			}
			this.extraFilter = this.extraFilter + " (1 = 2) ";
		}
	}

	/**
	 * The checks here are the save checks for add or modify access; delete access itself is
	 * checked by checkCanModify in showDeleteConfirm.
	 */
	public void startDelete() {
		if (!validateBeforeSave()) return;
		if (!isSaveAllowed()) return;
		showMessageOnUi(null, R.string.lngDeleting, false);
		new ActionThread(this, 0).start();
	}

	/**
	 * Runs only when the sync option is on, updates are enabled, the database is not SQLite2 and
	 * the table is named. SyncWorker receives the progress dialog and the GUID list; errors are
	 * logged under two separate tags.
	 */
	public final void updateModifiedRecords() {
		try {
			if (AppOptions.isSyncModified()) {
				String table = this.tableName;
				String guids = modifiedGuids;
				try {
					if (AppContext.isUpdateEnabled
							&& AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.SQLite2
							&& !table.equals("")) {
						ProgressDialog dialog = ProgressDialog.show(this, "", AppContext.translate(R.string.msg_syncing), true);
						new SyncWorker(table, this, guids, dialog).start();
					}
				} catch (Exception e) {
					ArbGlobal.addError("DB193", e);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB157", e);
		}
	}

	/**
	 * An existing WHERE is found by searching the upper-cased SQL. Example: select ... from T
	 * Where Number > 5 gets " and " plus the filter, while select ... from T gets " where " plus
	 * the filter.
	 */
	public final String appendFilter(String sql) {
		if (!extraFilter.equals("")) {
			if (sql.toUpperCase().indexOf("WHERE") > 0) {
				return sql + " and " + extraFilter;
			}
			sql = sql + " where " + extraFilter;
		}
		return sql;
	}

	/**
	 * Posts BitmapSaveTask in mode 1 with the text; selectRecord posts the same task in mode 0
	 * with a GUID.
	 */
	public final void showTitleAsync(String text) {
		try {
			runOnUiThread(new BitmapSaveTask(this, text, 1));
		} catch (Exception e) {
			ArbGlobal.addError("DB019", e);
		}
	}

	public void onPreSave(boolean clearAfterSave, boolean exitAfterSave) {}

	/**
	 * Runs only on MSSQL with a bitmap. The old row is deleted before the insert, so each GUID
	 * keeps one image row; the image goes through bound parameters, and failures are logged rather
	 * than thrown, so the caller's save carries on.
	 */
	public final void saveImageSql(Bitmap bitmap, String guid) {

		try {

			if (bitmap == null || AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) return;

			String table = "Images";

			if (isAttachment) {
				table = "Attachments";
			}

			AppContext.getDatabase().execSQL("delete from " + table + " where GUID = '" + checkedGuid(guid) + "'");

			String sql = "insert into " + table + " (GUID, Data) values (?, ?)";
			ArbDbStatement statement = AppContext.getDatabase().compileStatement(sql);
			statement.bindGuid(1, guid);
			statement.bindBitmap(2, bitmap);
			statement.executeInsert();

			ArbGlobal.addMes("saveImageSQL: " + sql);

		} catch (Exception e) {
			ArbGlobal.addError("DB033", e);
		}
	}

	public void onSetupHook() {}

	/**
	 * The same value goes to the modify, delete and copy overrides, but not to add. The buttons
	 * are refreshed on the UI thread only when one of them actually changed.
	 */
	public final void updateModes(int passwordMode) {

		boolean isStateChanged = false;

		if (modifiedTemp != passwordMode) {
			modifiedTemp = passwordMode;
			isStateChanged = true;
		}

		if (deleteTemp != passwordMode) {
			deleteTemp = passwordMode;
			isStateChanged = true;
		}

		if (copyTemp != passwordMode) {
			copyTemp = passwordMode;
			isStateChanged = true;
		}

		if (isStateChanged) {
			runOnUiThread(new RecordScreenUiTask(this, 2));
		}
	}

	public void onResetHook(boolean clearAfterSave, boolean exitAfterSave) {}

	/**
	 * Hook run by ActionThread when saving a new record failed.
	 */
	public void onSaveNewFailed() {}

	/**
	 * colorValue keeps the display form, while the button gets the dark variant of the same input.
	 */
	public final void applyTitleColor(int pColor) {
		try {
			colorValue = AppContext.toDisplayColor(pColor);

			if (hasColorButton) {
				actionButton.setBackgroundColor(AppContext.toDarkColor(pColor));
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB037", e);
		}
	}

	// Checks that the date lies inside the working period
	public final boolean checkPeriodDate(String value) {
		try {
			int date = ArbConvert.StrToInt(value.replace(" 00:00:00", "").replace("-", ""));
			int start = ArbConvert.StrToInt(AppOptions.periodStart.replace("-", ""));
			int end = ArbConvert.StrToInt(AppOptions.periodEnd.replace("-", ""));

			boolean inPeriod = start <= date && end >= date;

			if (!inPeriod) {
				runOnUiThread(new RecordScreenUiTask(this, 5));
			}
			return inPeriod;
		} catch (Exception e) {
			ArbGlobal.addError("DB189", e);
			return true;
		}
	}

	/**
	 * Changes only the delete override; the buttons are refreshed only on an actual change.
	 */
	public final void setDeleteState(int state) {
		if (deleteTemp != state) {
			deleteTemp = state;
			runOnUiThread(new RecordScreenUiTask(this, 2));
		}
	}

	/**
	 * Re-reads the stored row just before saving. The checks run in a fixed order: freeze date, a
	 * concurrent save, export flag, print flag, referencing rows. The first refusal shows its
	 * dialog and returns false, and the cursor is closed in finally on every path.
	 */
	public final boolean checkRecordOwner(String guid) throws Exception {

		// OriginalCount counts non-recycled rows of the same table whose ReferenceGUID points at
		// this row.
		String sql = (checkOriginalCount
				? " select ta.*, Users.Name as UserName ,(select COUNT(*) from " + tableName
						+ " where IsRecycleBin = 0 and ReferenceGUID = ta.GUID) as OriginalCount "
				: " select ta.*, Users.Name as UserName ")
				+ " from " + tableName
				+ " as ta  left join Users on Users.GUID = ta.UserGUID  where ta.GUID = '" + checkedGuid(guid) + "'";

		ArbDbCursor cur = AppContext.getDatabase().rawQuery(sql);

		try {

			cur.moveToFirst();

			// A row no longer in the table passes all checks.
			if (cur.isAfterLast()) return true;

			String oldDate = cur.getDate("Date");
			String oldModifiedDate = cur.getDateTime("ModifiedDate");
			String userGUID = cur.getGuid("UserGUID");

			// Records on or before the closing date
			if (AppOptions.freezeType != 0
					&& ArbDateTime.getDayOfDate(oldDate) <= ArbDateTime.getDayOfDate(AppOptions.freezeDate)) {

				// With freezePolicy at 0 this is only a warning and the checks go on; otherwise the
				// save stops here.
				if (AppOptions.freezePolicy != 0) {
					showMesDialog(R.string.msgTimeDuplicate);
					return false;
				}
				showMes(R.string.msgTimeDesync);
			}

			// Someone else saved the record after it was loaded
			if (!loadedModifiedDate.equals(oldModifiedDate) || !loadedUserGUID.equals(userGUID)) {
				String userName = cur.getStr("UserName");
				showMesDialog(getLang(R.string.lngSaveErrorGUID) + " " + userName + "\n" + getLang(R.string.lngSaveErrorMsg));
				return false;
			}

			if (checkExported && cur.getBool("IsExport")) {
				showMesDialog(R.string.lngReadOnlyPrint);
				return false;
			}

			if (checkPrinted && !AppOptions.isMultiUserEnabled() && cur.getInt("Printer") > 0) {
				showMesDialog(R.string.msgAssignReferences);
				return false;
			}

			if (checkOriginalCount && cur.getInt("OriginalCount") > 0) {
				showMesDialog(R.string.lngReadOnlyRecycle);
				return false;
			}

			return true;

		} finally {
			cur.close();
		}
	}

	/**
	 * Only 1, 2 and 3 are accepted; any other value throws before the override is changed or the
	 * UI is touched.
	 */
	public final void setModifiedTemp(int passwordMode) {
		String modeName;
		if (passwordMode != 1) {
			if (passwordMode != 2) {
				if (passwordMode != 3) {
					throw new NullPointerException();
				}
				modeName = "Allow";
			} else {
				modeName = "Block";
			}
		} else {
			modeName = "None";
		}

		ArbGlobal.addMes("setModifiedTemp: ".concat(modeName));

		if (modifiedTemp != passwordMode) {
			modifiedTemp = passwordMode;
			runOnUiThread(new RecordScreenUiTask(this, 2));
		}
	}

	/**
	 * Refuses a recycled record first. For an existing record seen by a non-admin user, security
	 * level 1 or 2 requires the loaded owner to be that user; loadFromCursor flags only level 2 as
	 * private.
	 */
	public final boolean checkPermission() {

		if (isRecycled) {
			showMesDialog(R.string.msg_record_recycled);
			return false;
		}

		if (checkSecurity && !currentGuid.equals("00000000-0000-0000-0000-000000000000") && !AppStorage.isAdmin) {
			int level = loadedSecurityID;
			if ((level == 1 || level == 2)
					&& !loadedUserGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase())) {
				showMes(R.string.msg_access_denied);
				return false;
			}
		}

		return true;
	}

	/**
	 * A failed select is logged, and onLoadFailed then posts UI task 7, so callers get no
	 * exception.
	 */
	public final void selectRecordGuid(int number, String guid) {
		try {
			selectRecord(number, guid);
		} catch (Exception e) {
			ArbGlobal.addError("DB209", e);
			onLoadFailed();
		}
	}

	/**
	 * Browse access 1 makes the search button do nothing.
	 */
	public void clickDialogSearch(View v) {
		if (browseAccess == 1) return;
		showMessageOnUi(v, R.string.msg_please_wait, false);
		new BackgroundTask3(this, v, 2).start();
	}

	/**
	 * Only after both checks pass does the wait message appear and BackgroundActionThread start
	 * with isClearAfterSave.
	 */
	public void clickSave(View v) {
		if (!validateBeforeSave()) return;
		if (!isSaveAllowed()) return;

		showMessageOnUi(v, R.string.save_wait, false);
		new BackgroundActionThread(this, v, isClearAfterSave, true, false).start();
	}

	/**
	 * The security menu opens only when the confidentiality view state is on.
	 */
	public void clickSecurity(View v) {
		if (AppStorage.isViewIdState("confidentiality")) {
			new AccMenu(1).executeMenu(this, v);
		}
	}

	/**
	 * Resets only the selection; the form fields keep their contents.
	 */
	public final void resetSelection() {
		currentGuid = "00000000-0000-0000-0000-000000000000";
		currentIndex = -1;
	}

	/**
	 * Returns before storing anything when modeButton is null, so securityLevel follows the icon
	 * only on screens that have the view. Mode 2 and 1 have their own icons; every other value
	 * shows the security icon.
	 */
	public final void setModeIcon(int mode) {

		ImageView button = this.modeButton;
		if (button == null) return;

		try {
			securityLevel = mode;

			if (mode == 2) {
				button.setImageResource(R.drawable.ic_mode_delete_access);
				return;
			}
			if (mode == 1) {
				button.setImageResource(R.drawable.ic_mode_edit_access);
				return;
			}
			button.setImageResource(R.drawable.ic_mode_security);

		} catch (Exception e) {
			ArbGlobal.addError("DB460", e);
		}
	}

	public void resetForm() {
		clearFields(true);
	}

	/**
	 * true maps to override 1, so the loaded access applies; false maps to 2, which blocks modify,
	 * delete and copy.
	 */
	public void setEditMode(boolean isEdit) {
		if (isEdit) {
			updateModes(1);
			return;
		}
		updateModes(2);
	}

	/**
	 * Two separate try blocks, so a failure while clearing fields still lets the button state,
	 * focus and background task run. ownerGUID becomes the current user, and the index and GUID
	 * return to the new-record pair.
	 */
	public void clearFields(boolean newRecord) {

		try {

			isPrivateRecord = false;

			if (codeField != null) {
				if (autoCode) {
					codeField.setText(BondCodes.generateCode(tableName, ownerColumn));
				} else {
					codeField.setText("");
				}
			}

			if (nameField != null) {
				nameField.setHint("");
				nameField.setText("");
			}

			if (descriptionField != null) {
				descriptionField.setHint("");
				descriptionField.setText("");
			}

			if (noteField != null) {
				noteField.setHint("");
				noteField.setText("");
			}

			if (detailField != null) {
				detailField.setText("");
			}

			if (remarkField != null) {
				remarkField.setText("");
			}

			if (defaultCheckBox != null) {
				defaultCheckBox.setChecked(true);
			}

			AppContext.getDateTimeNow();
			ownerGUID = AppContext.currentUserGuid;
			securityLevel = 0;
			isRecycled = false;
			loadedSecurityID = 0;

			setModeIcon(0);

			currentIndex = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";

			setEditMode(true);

			if (hasPicture) loadCardImage("00000000-0000-0000-0000-000000000000");

		} catch (Exception e) {
			ArbGlobal.addError("DB461", e, tableName);
		}

		try {
			setButtonState(0);

			if (nameField != null) nameField.requestFocus();

			startBackgroundTask();
		} catch (Exception e) {
			ArbGlobal.addError("DB033", e);
		}
	}

	/**
	 * A non-zero GUID extra wins: that record loads and the method returns without starting the
	 * background task itself. Otherwise the form is reset and an optional Name extra is applied.
	 */
	public final void loadExtras() {
		try {
			String guid = getExtrasGUID("GUID");

			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				ArbGlobal.addMes("loadExtras guid:".concat(guid));
				loadRecordThread(-1, guid);
				// Set after loadRecordThread because that call clears isClosePending.
				isClosePending = extrasReadOnly;
				return;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB060", e);
		}

		resetForm();

		try {
			String name = getExtrasStr("Name");

			if (!name.equals("")) {
				ArbGlobal.addMes("loadExtras name:".concat(name));
				setNameText(name.trim());
				isClosePending = extrasReadOnly;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB060", e);
		}

		startBackgroundTask();
	}

	/**
	 * With unsaved changes and saveOnFinish, the first call only syncs and clears the flag without
	 * closing; the next call reaches confirmQuit.
	 */
	@Override
	public void finish() {
		if (isDataModified && saveOnFinish) {
			updateModifiedRecords();
			isDataModified = false;
			return;
		}
		confirmQuit();
	}

	public final void onLoadFailed() {
		runOnUiThread(new RecordScreenUiTask(this, 7));
	}

	/**
	 * The state value is used only for logging and BackgroundTask4. The three paths are a UI task
	 * in landscape mode, a direct updateCardInfo on SQLite2 or when already on a run thread, and
	 * otherwise one background thread at a time.
	 */
	public final void setButtonState(int state) {

		if (isLandscapeMode()) {
			try {
				runOnUiThread(new RecordScreenUiTask(this, 3));
			} catch (Exception e) {
				ArbGlobal.addError("DB149", e);
			}
			return;
		}

		if (stateButton == null) return;

		ArbGlobal.addMes("stateButton: " + state);

		if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2 || ArbGlobal.isRunThread()) {
			try {
				ArbGlobal.addMes("stateButtonN: " + state);
				updateCardInfo();
			} catch (Exception e) {
				ArbGlobal.addError("DB014", e);
			}
			return;
		}

		// At most one state thread runs while isStateBusy is set, and only the first run in
		// the activity shows the wait dialog.
		if (!isStateBusy) {
			isStateBusy = true;

			boolean loadDialog = isRunStateDialogFirst;
			isRunStateDialogFirst = false;

			if (loadDialog) showMessageOnUi(null, R.string.save_wait, false);
			new BackgroundTask4(this, state, loadDialog).start();
		}
	}

	/**
	 * The superclass result is discarded; the help title is always titleText.
	 */
	@Override
	public String getTitleHelp() {
		super.getTitleHelp();
		return titleText;
	}

	/**
	 * Index and GUID are copied before posting, so the task sees the values from the time of the
	 * call even if the fields change first.
	 */
	public final void notifyStateChanged(boolean shortCheck, boolean exitAfterSave) {
		String guid = currentGuid;
		int index = currentIndex;
		runOnUiThread(new BillFinishTask(this, shortCheck, exitAfterSave, guid, index));
	}

	/**
	 * Works out the card number and whether previous and next exist, then posts UI task 1 on every
	 * path that does not throw.
	 */
	public final void updateCardInfo() throws Exception {

		hasPrevious = true;
		hasNext = true;

		// Index -1 is a new record. The card number shown is the next number: with no getNewNumber
		// result and a max number of 41, the card shows 42.
		if (currentIndex == -1) {

			CountPair countPair = getNewNumber();

			int currentCard;
			int rowCount;

			if (countPair != null) {
				currentCard = countPair.primaryCount;
				rowCount = countPair.secondaryCount;
			} else {
				rowCount = 0;
				currentCard = 0;
			}

			// A zero number, from a null getNewNumber or a pair with primaryCount 0, triggers the
			// lookup: the stored procedure when sync is ready, otherwise the row count and max
			// number plus one.
			if (currentCard == 0) {

				if (AppOptions.isSyncReady()) {

					String command = "exec proTableCardInfo " + SqlQuoting.quoteSqlText(tableName) + ", "
							+ Integer.toString(-1) + ", " + getFilterWhere() + ", " + getSearchWhere();

					ArbDbCursor cur = AppContext.getDatabase().rawQuery(command);

					try {
						cur.moveToFirst();

						if (!cur.isAfterLast()) {
							currentCard = cur.getInt("Number");
							rowCount = cur.getInt("CountRow");
						}
					} finally {
						cur.close();
					}

				} else {
					rowCount = AppContext.getDatabase().getCount(tableName, extraFilter);
					currentCard = (!ownerColumn.equals("")
							? AppContext.getMaxNumber(tableName, ownerColumn)
							: AppContext.getMaxNumber(tableName, extraFilter)) + 1;
				}
			}

			// An empty table turns off both arrows even for a new record.
			if (rowCount == 0) {
				hasPrevious = false;
				hasNext = false;
			}

			runOnUiThread(new UiUpdateTask5(this, currentCard, true, 0));

		} else {

			int countL;
			int countR;

			if (AppOptions.isSyncReady()) {

				String command = "exec proTableCardInfo " + SqlQuoting.quoteSqlText(tableName) + ", "
						+ Integer.toString(currentIndex) + ", " + getFilterWhere() + ", " + getSearchWhere();

				ArbDbCursor cur = AppContext.getDatabase().rawQuery(command);

				try {
					cur.moveToFirst();

					if (!cur.isAfterLast()) {
						countL = cur.getInt("Smaller");
						countR = cur.getInt("Larger");
					} else {
						countL = 0;
						countR = 0;
					}
				} finally {
					cur.close();
				}

			} else {

				// Example: with numbers 3, 7 and 9 and currentIndex 7, one row lies on each side,
				// so both arrows show; at 9 the larger count is 0 and hasNext is false.
				String numberNameField = numberColumn;

				String sqlWhere = " " + numberNameField + " < " + currentIndex;
				if (!extraFilter.equals("")) sqlWhere = sqlWhere + " and " + extraFilter;

				countL = AppContext.getDatabase().getCount(tableName, sqlWhere);

				sqlWhere = " " + numberNameField + " > " + currentIndex;
				if (!extraFilter.equals("")) sqlWhere = sqlWhere + " and " + extraFilter;

				countR = AppContext.getDatabase().getCount(tableName, sqlWhere);
			}

			hasPrevious = countL != 0;
			hasNext = countR != 0;
		}

		runOnUiThread(new RecordScreenUiTask(this, 1));
	}

	public final void notifySaveResult(boolean shortCheck, boolean exitAfterSave) {
		runOnUiThread(new LayoutRefresher(this, shortCheck, exitAfterSave, 0));
	}

	/**
	 * Every refusal and every exception also closes the wait dialog for v, so the caller never has
	 * to close it after a false result.
	 */
	public boolean checkConnectionAndSave(View v) {
		try {
			if (!AppContext.isConnected(this)) {
				showMes(R.string.msg_no_connection);
				closeDialogWait(v);
				return false;
			}
			if (!checkBeforeSave()) {
				showMes(R.string.pos_msg_save_failed);
				closeDialogWait(v);
				return false;
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("DB479", e);
			closeDialogWait(v);
			return false;
		}
	}

	/**
	 * Only after checkCanModify passes is the dialog built; it cannot be cancelled, the message
	 * depends on isRecycleEnabled, and OK hands off to ExitDialogListener mode 5.
	 */
	public void showDeleteConfirm() {
		try {
			if (!checkCanModify()) return;

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			if (isRecycleEnabled) {
				alert.setMessage(getLang(R.string.lngDeleteChk));
			} else {
				alert.setMessage(getLang(R.string.lngRecycleChk));
			}

			alert.setCancelable(false);
			alert.setPositiveButton(getLang(R.string.lngOK), new ExitDialogListener(this, 5));
			alert.setNegativeButton(getLang(R.string.lngCancel), new DialogButtonListener(4));
			alert.create().show();
		} catch (Exception e) {
			ArbGlobal.addError("DB029", e);
		}
	}

	// Get First Record
	public final void findFirst(boolean quick) {

		String fieldID = guidColumn;
		String fieldNo = numberColumn;

		try {

			String sql;

			// MSSQL limits with top 1 and other engines with limit 1 at the end. Ascending order
			// on numberColumn gives the lowest number, and quick chooses the threaded load over
			// the in-place queryAndLoad.
			if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = "Select  top 1 " + " " + fieldNo;
			} else {
				sql = "Select " + " " + fieldNo;
			}

			if (!fieldID.equals("")) sql += ", " + fieldID;

			sql += " from " + tableName;

			sql = appendFilter(sql);

			sql += " order by " + fieldNo;

			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " limit 1 ";
			}

			if (quick) {
				runQueryInThread(sql);
			} else {
				queryAndLoad(sql);
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB348", e);
		}
	}

	// Get Last Record
	public final void findLast() {

		// Same query as findFirst in descending order, and always loaded on a thread.
		String fieldID = guidColumn;
		String fieldNo = numberColumn;

		try {

			String sql;

			if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = "Select  top 1 " + " " + fieldNo;
			} else {
				sql = "Select " + " " + fieldNo;
			}

			if (!fieldID.equals("")) sql += ", " + fieldID;

			sql += " from " + tableName;
			sql = appendFilter(sql);
			sql += " order by " + fieldNo + " DESC";

			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " limit 1 ";
			}

			runQueryInThread(sql);

		} catch (Exception e) {
			ArbGlobal.addError("DB011", e);
		}
	}

	/**
	 * startAdd calls this, and the base resets the card to a new record.
	 */
	public void clearCurrentRecord() {
		resetToNew();
	}

	/**
	 * The add button (ButtonClickListener tag 1) starts a new record; subclasses add their own
	 * steps and call this.
	 */
	public void startAdd() {
		clearCurrentRecord();
	}

	/**
	 * Hook run on the UI thread after a record was deleted, before the form is reset.
	 */
	public void onPostLoad() {}

	/**
	 * Ends a save on the UI thread: the saved record has no pending changes left, so leaving no
	 * longer asks.
	 */
	public void completeOperation() {
		// After a save the exit confirmation is turned off, so leaving does not ask again.
		setExitConfirm(false);
	}

	// Get Next Record
	public final void findNext(boolean quick) {

		// The query already holds a Where clause, so appendFilter joins extraFilter with and. From
		// a new record (index -1) this finds the lowest number above -1.
		String fieldID = guidColumn;
		String fieldNo = numberColumn;

		try {

			String sql;

			if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = "Select  top 1 " + " " + fieldNo;
			} else {
				sql = "Select " + " " + fieldNo;
			}

			if (!fieldID.equals("")) sql += ", " + fieldID;

			sql += " from " + tableName;

			sql += " Where ";
			sql += fieldNo + " > " + Integer.toString(currentIndex);

			sql = appendFilter(sql);

			sql += " order by " + fieldNo;

			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " limit 1 ";
			}

			if (quick) {
				runQueryInThread(sql);
			} else {
				queryAndLoad(sql);
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB013", e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request codes 5 and 13 are handled. Code 5 reads the bitmap from the intent through
		// ArbImage, and 13 reads photoUri through MediaStore; a cancelled or failed result keeps
		// the current picture and only logs.
		if (requestCode == 5 || requestCode == 13) {

			try {

				Bitmap bmpResult = null;

				if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
					try {
						isPictureRemoved = false;
						bmpResult = ArbImage.getBitmapSdcard(this, data);
					} catch (Exception e) {
						ArbGlobal.addError("DB381", e);
					}
				}

				if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
					Bitmap photo = null;
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), photoUri);
						if (bitmap != null) {
							photo = bitmap;
						}
					} catch (Exception e) {
						ArbGlobal.addError("DB382", e);
					}
					bmpResult = photo;
				}

				// A new picture turns on the exit confirmation, so leaving asks before the unsaved
				// picture is lost.
				if (bmpResult != null) {
					isPictureRemoved = false;
					bmpCard = bmpResult;
					imgCard.setImageBitmap(bmpResult);
					findViewById(R.id.lytPicture).setVisibility(View.VISIBLE);
					setExitConfirm(true);
					return;
				}

				ArbGlobal.addMes("bmpCard: Null");

			} catch (Exception e) {
				ArbGlobal.addError("DB018", e);
			}
		}
	}

	public final void findPrevious() {

		String fieldID = guidColumn;
		String fieldNo = numberColumn;

		// From a new record, previous goes to the first record through findFirst(true).
		if (currentIndex == -1) {
			findFirst(true);
			return;
		}

		try {

			String sql;

			if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
				sql = "Select  top 1 " + " " + fieldNo;
			} else {
				sql = "Select " + " " + fieldNo;
			}

			if (!fieldID.equals("")) sql += ", " + fieldID;

			sql += " from " + tableName;

			sql += " Where ";
			sql += fieldNo + " < " + Integer.toString(currentIndex);

			sql = appendFilter(sql);

			sql += " order by " + fieldNo + " DESC";

			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				sql += " limit 1 ";
			}
			runQueryInThread(sql);

		} catch (Exception e) {
			ArbGlobal.addError("DB504", e);
		}
	}

	/**
	 * Order matters: the selection is reset and edit mode restored before the buttons refresh and
	 * the onAfterDelete hook runs. On failure the error is shown and UI task 6 is posted.
	 */
	public final void afterDelete() {
		try {
			currentIndex = -1;
			currentGuid = "00000000-0000-0000-0000-000000000000";
			setEditMode(true);
			setButtonState(4);
			onAfterDelete();
			isDataModified = true;
			showMesDialog(R.string.msg_deleted);
		} catch (Exception e) {
			ArbGlobal.addError("DB033", e);
			showMesDialog(e);
			runOnUiThread(new RecordScreenUiTask(this, 6));
		}
	}

	/**
	 * Runs only on MSSQL, and the table is picked by isAttachment like saveImageSql. Errors are
	 * logged, not thrown.
	 */
	public final void deleteImageSql(String guid) {
		try {
			if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) return;

			String table = isAttachment ? "Attachments" : "Images";

			AppContext.getDatabase().execSQL("delete from " + table + " where GUID = '" + checkedGuid(guid) + "'");
		} catch (Exception e) {
			ArbGlobal.addError("DB033", e);
		}
	}

	/**
	 * Header taps open a menu, and a long press goes to ActionLongClickListener mode 1. Text is
	 * set only when titleText, or the fallback title, is non-empty.
	 */
	public final void reloadTitle() {
		try {
			TextView txtTitle = (TextView) findViewById(R.id.tvHeader);
			txtTitle.setOnClickListener(new MenuClickListener(6));
			txtTitle.setOnLongClickListener(new ActionLongClickListener(this, 1));

			String title = titleText;
			// A card that names its header `title` (CardCustomers) gets it when titleText is unset.
			if ((title == null || title.equals("")) && this.title != null && !this.title.equals("")) {
				titleText = title = this.title;
			}
			if (title != null && !title.equals("")) {
				txtTitle.setText(titleText);
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB036", e);
		}
	}

	/**
	 * A visible wait dialog is dismissed instead of leaving, so back first closes that dialog.
	 */
	@Override
	public final void confirmQuit() {
		try {
			if (showWaitDialog && waitDialog != null && waitDialog.isShowing()) {
				waitDialog.dismiss();
				return;
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB150", e);
		}

		// This app type asks whenever exitConfirm is set. The other branch quits without asking
		// when saving would be refused anyway: add access 1 for a new record, or modify access 1
		// for an existing one.
		if (AppStorage.appType == 8) {
			try {
				if (!this.exitConfirm) {
					quit();
				} else {
					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setMessage(getLang(R.string.msg_save_changes_before_exit));
					alert.setCancelable(false);
					alert.setPositiveButton(getLang(R.string.lngOK), new ExitDialogListener(this, 0));
					alert.setNeutralButton(getLang(R.string.lngCancel), new DialogButtonListener(1));
					alert.setNegativeButton(getLang(R.string.btn_exit_without_saving), new ExitDialogListener(this, 1));
					alert.create().show();
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB162", e);
			}
		} else {
			try {
				boolean changed = this.exitConfirm;
				if (!changed) {
					quit();
				} else if (!changed) {
					quit();
				} else {
					currentGuid.equals("00000000-0000-0000-0000-000000000000");
					if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
						if (getAddAccess() == 1) {
							quit();
							return;
						}
					} else if (getModifiedAccess() == 1) {
						quit();
						return;
					}

					AlertDialog.Builder alert = new AlertDialog.Builder(this);
					alert.setMessage(getLang(R.string.msg_save_changes_before_exit));
					alert.setCancelable(false);
					alert.setPositiveButton(getLang(R.string.lngOK), new ExitDialogListener(this, 2));
					alert.setNeutralButton(getLang(R.string.lngCancel), new DialogButtonListener(2));
					alert.setNegativeButton(getLang(R.string.btn_exit_without_saving), new ExitDialogListener(this, 3));
					alert.create().show();
				}
			} catch (Exception e) {
				ArbGlobal.addError("DB162", e);
			}
		}
	}

	/**
	 * Deletes by the literal GUID column rather than guidColumn, and validates currentGuid first.
	 */
	public void deleteCurrentRow() throws Exception {
		execSql("delete from " + tableName + " where GUID = '" + checkedGuid(currentGuid) + "'");
	}

	/**
	 * Layout colours, language and styles are applied before the views are looked up and wired;
	 * loadExtras runs last, after the views it fills exist.
	 */
	@Override
	public void startSetting() {

		super.startSetting();

		setLayoutColorAndLang();
		applyLayoutStyles(this);

		ImageView imgCameraSearch = (ImageView) findViewById(R.id.imgAndCameraSearch);

		imgCameraSearch.setImageResource(R.drawable.ic_search_camera);
		imgCameraSearch.setOnClickListener(new ButtonClickListener(this, 2));

		if (hasNavButtons) {

			addButton = (ImageView) findViewById(R.id.imgAddRecord);
			// Each navigation button gets ButtonClickListener(this, 0); the tag is the only
			// per-button value set here, so the tag numbers must stay distinct.
			addButton.setTag(Integer.valueOf(2));
			addButton.setOnClickListener(new ButtonClickListener(this, 0));

			firstButton = (ImageView) findViewById(R.id.imgFirstRecord);
			firstButton.setTag(Integer.valueOf(1));
			firstButton.setOnClickListener(new ButtonClickListener(this, 0));

			previousButton = (ImageView) findViewById(R.id.imgPreviousYrecord);
			previousButton.setTag(Integer.valueOf(7));
			previousButton.setOnClickListener(new ButtonClickListener(this, 0));

			searchButton = (ImageView) findViewById(R.id.imgSearchRecord);
			searchButton.setTag(Integer.valueOf(9));
			searchButton.setOnClickListener(new ButtonClickListener(this, 0));

			browseButton = (ImageView) findViewById(R.id.imgBrowseRecord);
			browseButton.setTag(Integer.valueOf(8));
			browseButton.setOnClickListener(new ButtonClickListener(this, 0));

			codeField = (ArbDBEditText) findViewById(R.id.tvCode);
			nameField = (ArbDBEditText) findViewById(R.id.tvName);

			descriptionField = (ArbDBEditText) findViewById(R.id.tvDescription);
			noteField = (ArbDBEditText) findViewById(R.id.tvNote);
			detailField = (ArbDBEditText) findViewById(R.id.tvDetail);
			remarkField = (ArbDBEditText) findViewById(R.id.tvRemark);

			defaultCheckBox = (CheckBox) findViewById(R.id.cbDefault);

			imgCameraButton = (ImageView) findViewById(R.id.ibBarcode);
			imgCameraButton.setOnClickListener(new ActivityClickListener(this, 1));
			imgCameraButton.setOnLongClickListener(new ActionLongClickListener(this, 0));

			int appType = AppStorage.appType;
			// The barcode layout is shown for the same four app types that keep the navigation
			// layout below.
			if (appType == 1 || appType == 5 || appType == 7 || appType == 4) {
				findViewById(R.id.lytBarcode).setVisibility(View.VISIBLE);
			}

			nextButton = (ImageView) findViewById(R.id.imgNextRecord);
			nextButton.setTag(Integer.valueOf(3));
			nextButton.setOnClickListener(new ButtonClickListener(this, 0));

			lastButton = (ImageView) findViewById(R.id.imgLastRecord);
			lastButton.setTag(Integer.valueOf(4));
			lastButton.setOnClickListener(new ButtonClickListener(this, 0));

			totalField = (ArbDBEditTotal) findViewById(R.id.tvTotal);
			if (AppContext.isLocked) totalField.setBackgroundColor(-23296);

			prevButton = (ImageView) findViewById(R.id.imgPrevRecord);
			prevButton.setTag(Integer.valueOf(5));
			prevButton.setOnClickListener(new ButtonClickListener(this, 0));

			stateButton = (ImageView) findViewById(R.id.imgState);
			stateButton.setTag(Integer.valueOf(6));
			stateButton.setOnClickListener(new ButtonClickListener(this, 0));

			modeButton = (ImageView) findViewById(R.id.imgMode);
			modeButton.setTag(Integer.valueOf(10));
			modeButton.setOnClickListener(new ButtonClickListener(this, 0));

			if (isUseRightAutoLang) {
				nextButton.setImageResource(R.drawable.ic_navi_next_left);
				lastButton.setImageResource(R.drawable.ic_navi_last_left);
				prevButton.setImageResource(R.drawable.ic_navi_previous_left);
				stateButton.setImageResource(R.drawable.ic_navi_state_left);
			}

			int appTypeNav = AppStorage.appType;
			if (appTypeNav != 1 && appTypeNav != 5 && appTypeNav != 7 && appTypeNav != 4) {
				findViewById(R.id.lytNavigation).setVisibility(View.GONE);
			}

			// Without the pictures option, on engines other than SQLite2 and MySQL, the
			// save-picture button is hidden and neither the picture nor the button gets a
			// listener.
			if (hasPicture) {

				imgCard = (ImageView) findViewById(R.id.imgPicture);
				imgCard.setTag(Integer.valueOf(0));

				ImageView btnCardSave = (ImageView) findViewById(R.id.ibSavePicture);
				btnCardSave.setTag(Integer.valueOf(1));

				loadCardImage("00000000-0000-0000-0000-000000000000");

				TextView txtSize = (TextView) findViewById(R.id.tvQfileSize);
				txtSize.setText("400*400");

				if (!AppOptions.allowPictures
						&& AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2
						&& AppContext.connectionInfo.type != ArbSQLClass.TypeSQL.MySQL) {
					btnCardSave.setVisibility(View.GONE);
				} else {
					imgCard.setOnClickListener(new ButtonClickListener(this, 1));
					imgCard.setOnLongClickListener(new ItemLongClickListener(this, 4));

					btnCardSave.setOnClickListener(new ButtonClickListener(this, 1));
				}
			}

			if (hasColorButton) {
				findViewById(R.id.lytColorPicker).setVisibility(View.VISIBLE);
				actionButton = (Button) findViewById(R.id.btnPopup);
				actionButton.setOnClickListener(new ColorPickerClickListener(this));
				// -1 goes through applyTitleColor as the initial color.
				applyTitleColor(-1);
			}

			// Hides the save layouts for all tables except Printers and Customers on this app
			// type, matching the access rules in loadPermissions.
			if (AppStorage.appType == 8 && !tableName.equals("Printers") && !tableName.equals("Customers")) {
				findViewById(R.id.lytSaveNew).setVisibility(View.GONE);
				findViewById(R.id.lytSaveEdit).setVisibility(View.GONE);
			}

			if ((tableName.equals("Printers") || tableName.equals("Customers"))
					&& (AppStorage.isMode2() || AppStorage.isPartialSync())) {
				findViewById(R.id.lytRecordBrowse).setVisibility(View.GONE);
				findViewById(R.id.lytRecordActions).setVisibility(View.GONE);
				findViewById(R.id.lytRecordLandscape).setVisibility(View.GONE);
			}

			if (!showActions) {
				findViewById(R.id.lytRecordActions).setVisibility(View.GONE);
			}

			// These read the access fields, so loadPermissions must already have run for the
			// layouts to match.
			if (addAccess == 1)
				findViewById(R.id.lytSaveNew).setVisibility(View.GONE);
			if (modifiedAccess == 1)
				findViewById(R.id.lytSaveEdit).setVisibility(View.GONE);

			// INVISIBLE keeps the space of these layouts, unlike the GONE used above.
			if (!showActions && addAccess == 1 && modifiedAccess == 1) {
				findViewById(R.id.lytRecordActions).setVisibility(View.INVISIBLE);
				findViewById(R.id.lytSaveNew).setVisibility(View.INVISIBLE);
				findViewById(R.id.lytSaveEdit).setVisibility(View.INVISIBLE);
			}

			if (deleteAccess == 1)
				findViewById(R.id.lytDeleteRecord).setVisibility(View.GONE);

			if (!AppOptions.isShowArrowsMoveRecords)
				findViewById(R.id.lytNavigation).setVisibility(View.GONE);
		}

		runOnUiThread(new HidePortraitRunnable(this, R.id.lytRecordLandscape, 1));

		// A missing name layout is logged as a message, not an error, and the rest of the setup
		// continues.
		try {
			if (!AppOptions.isShowLatinName && hideLatinName)
				findViewById(R.id.lytNameM).setVisibility(View.GONE);
			if (!AppOptions.showSecondName && hideSecondName)
				findViewById(R.id.lytName).setVisibility(View.GONE);
		} catch (Exception e) {
			ArbGlobal.addMes("Not ShowLatinName" + e.getMessage());
		}

		reloadTitle();

		try {
			gravityTextView(R.id.tvMust);

			if (hasPicture) {
				TextView txtSize = (TextView) findViewById(R.id.tvQfileSize);
				txtSize.setGravity(Gravity.CENTER);
			}

		} catch (Exception e) {
			ArbGlobal.addError("DB323", e);
		}

		if (loadExtrasOnStart) loadExtras();
	}

	/**
	 * Called by afterDelete after the buttons refresh and before the deleted message.
	 */
	public void onAfterDelete() {}

	/**
	 * A row picked in the search list is loaded into the card.
	 */
	@Override
	public void onItemPicked(int number, String guid) {
		loadRecordThread(number, guid);
	}

	/**
	 * The search list's extra Color column (getColorField); cards with their own column override
	 * it (CardMaterials).
	 */
	@Override
	public String getFromClause() {
		return getColorField();
	}

	public static void execSqlIfNotEmpty(String sql) throws Exception {
		execSql(sql);
	}

	/**
	 * Shows the wait message (optionally as a dialog) for a step started from a dialog button.
	 */
	public final void showProgress(View view, int resId, boolean isDialog) {
		showMessageOnUi(view, resId, isDialog);
	}

	/**
	 * Shows the message without a view, through showMessageById.
	 */
	public final void showWait(int resId) {
		showMessageById(resId);
	}

	/**
	 * Set by DatabaseTask: false while a record loads in the background, true once it is shown.
	 */
	public boolean isBusy = true;

	/**
	 * Refreshes the card's buttons for the record just loaded; callable from a worker thread.
	 */
	public final void updateUi() {
		runOnUiThread(new RecordScreenUiTask(this, 2));
	}

	/**
	 * Returning null or a zero primary count makes updateCardInfo compute the new number itself.
	 */
	public CountPair getNewNumber() throws Exception {
		return null;
	}

	/**
	 * The current GUID is stored first. Index -1 looks the number up by GUID, with -1 as the
	 * default when no row matches; the number and picture updates are then posted to the UI
	 * thread.
	 */
	public void selectRecord(int number, String guid) throws Exception {

		currentGuid = guid;

		if (number == -1) {
			String sqlWhere = this.guidColumn + " = '" + checkedGuid(guid) + "'";
			currentIndex = AppContext.getDatabase().getValueInt(this.tableName, numberColumn, sqlWhere, -1);
		} else {
			currentIndex = number;
		}

		runOnUiThread(new UiUpdateTask5(this, currentIndex, false, 0));
		runOnUiThread(new BitmapSaveTask(this, guid, 0));
	}

	/**
	 * The zero GUID skips loading. quick starts the background DatabaseTask, otherwise the row is
	 * selected here and the buttons are refreshed. On error, UI task 0 is posted in finally even
	 * if showing the dialog fails.
	 */
	public final void loadRecord(int number, String guid, boolean quick) {
		try {

			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {

				currentIndex = number;
				currentGuid = guid;
				runOnUiThread(new UiUpdateTask5(this, number, false, 0));

				if (quick) {
					loadRecordThread(number, guid);
				} else {
					selectRecord(number, guid);
				}
			}

			if (!quick) setButtonState(1);

			startBackgroundTask();

		} catch (Exception e) {
			try {
				ArbGlobal.addError("DB103", e, tableName);
				showMesDialog(R.string.lngErrorInform, e.getMessage());
			} finally {
				runOnUiThread(new RecordScreenUiTask(this, 0));
			}
		}
	}

	public final void loadFromCursor(ArbDbCursor cur) throws Exception {

		// isRecycled is refreshed from IsRecycleBin only when isRecycleEnabled is false; otherwise
		// it keeps the value clearFields set.
		isPrivateRecord = false;

		// The loaded* copies are kept apart from securityLevel and ownerGUID because setModeIcon and
		// clearFields change the working values while editing, but checkPermission and
		// checkRecordOwner must compare against what was read from the row.
		if (!isRecycleEnabled) isRecycled = cur.getBool("IsRecycleBin");
		securityLevel = cur.getInt("SecurityID");
		loadedSecurityID = cur.getInt("SecurityID");
		ownerGUID = cur.getGuid("UserGUID");
		loadedUserGUID = cur.getGuid("UserGUID");
		cur.getDateTime("ModifiedDate");
		loadedModifiedDate = cur.getDateTime("ModifiedDate");

		// Private records of other users
		if (!AppStorage.isAdmin && securityLevel == 2
				&& !ownerGUID.toUpperCase().equals(AppContext.currentUserGuid.toUpperCase())) {
			isPrivateRecord = true;
		}

		runOnUiThread(new RecordScreenUiTask(this, 4));
	}

	/**
	 * Reads the first row here and then calls loadRecord with quick off. An empty result, or an
	 * empty GUID value, keeps index -1 and the zero GUID, so only the buttons refresh. The cursor
	 * is closed on both the normal and the failing path.
	 */
	public final void queryAndLoad(String sql) {

		String fieldID = guidColumn;
		String fieldNo = numberColumn;

		try {
			isClosePending = false;

			ArbDbCursor cur = null;
			String sIDRec = "00000000-0000-0000-0000-000000000000";
			int number = -1;

			try {
				cur = AppContext.getDatabase().rawQuery(sql, true);
				cur.moveToFirst();

				if (!cur.isAfterLast()) {

					if (!fieldNo.equals("")) number = cur.getInt(fieldNo);

					if (!fieldID.equals("")) {
						String guid = cur.getGuid(fieldID);
						if (!guid.equals("")) sIDRec = guid;
					}
				}
			} catch (Throwable e) {
				if (cur != null) cur.close();
				throw e;
			}

			cur.close();

			loadRecord(number, sIDRec, false);

		} catch (Exception e) {
			ArbGlobal.addError("DB010", e);
		}
	}

	/** The screen's name in error tags (DatabaseTask). */
	public String screenName = getClass().getSimpleName();

	/** The error tag of the screen's table (BackgroundTask4). */
	public String dbTag = getClass().getSimpleName();

	/** DocumentSaveThread's name for checkConnectionAndSave. */
	public final boolean checkBeforeSave(View v) {
		return checkConnectionAndSave(v);
	}

	/**
	 * Shows the current record again from the database after an outside change (UiTask 21-23);
	 * with no record loaded the card is reset to a new one.
	 */
	public void reloadData() {
		// A null GUID counts as no record, just like the zero GUID.
		if (currentGuid == null || currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
			resetToNew();
		} else {
			loadRecord(currentIndex, currentGuid, false);
		}
	}

	/**
	 * Shows or hides the record navigation (first/previous/next/last). startSetting hides it on the
	 * flavours without it; the smartpos flavour (appType 6) turns it back on (CardPrinters).
	 */
	public final void enableEdges(boolean visible) {
		// A layout without the navigation view is left unchanged.
		View navigation = findViewById(R.id.lytNavigation);
		if (navigation != null) {
			navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** CardCustomers' name for the card's permission setup (loadPermissions). */
	public final void buildLayout(String name, boolean isPattern, boolean isDefault) {
		loadPermissions(name, isPattern, isDefault);
	}

	/** TransferOperation's name for canEditRecord(). */
	public final boolean isModifiableRecord() {
		return canEditRecord();
	}

	/** Header text under the name CardCustomers uses; reloadTitle shows it when titleText is unset. */
	public String title = "";

	// Bill-screen settings TransferOperation sets in startSetting (printable by default, ready,
	// search enabled, list mode); no step of the base reads them, they are kept for the screen.
	public boolean isPrintable = false;
	public boolean isReady = false;
	public boolean isSearchEnabled = false;
	public boolean isListMode = false;
}
