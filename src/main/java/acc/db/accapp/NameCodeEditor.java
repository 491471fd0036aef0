/*
 * Base screen for cards whose records hold a code, a name and shared columns in the table
 * tableName. onCreate runs setupExtra, then initViews loads the layout and hides the optional
 * parts that the flags leave out. validateBeforeSave demands a code and a name. checkBeforeSave
 * rejects a taken code or, unless repeats are allowed, a name another record already holds.
 * saveNewRecord, saveRecord and selectRecord build their SQL in one column order: fixed columns,
 * then Ord, Color, extraColumn and the columns added by addExtraColumn, which subclasses bind
 * through the bind hooks.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;
import java.util.ArrayList;

public abstract class NameCodeEditor
  extends BaseRecordActivity
{
  /**
   * When set, the Ord column is read, inserted and updated, with its value taken from detailField,
   * and the cardOrd part stays visible; otherwise that part is hidden.
   */
  public boolean hasOrdColumn = false;
  /** The sub-program a card belongs to (CardTables/CardWaiters: "Pos"). */
  public String module = "";
  /**
   * When false, both save paths store an empty Latin name as the name; when true, an empty Latin
   * name is stored empty.
   */
  public boolean latinFallsBackToName = false;
  /**
   * When set, a taken code makes checkBeforeSave generate a fresh code with BondCodes and offer it
   * instead of only reporting the clash; the save still stops.
   */
  public boolean validateAlternateCheck = false;
  /**
   * Name of one more text column saved from remarkField; while it is empty, the column is left out
   * of the SELECT, INSERT and UPDATE and its card part is hidden.
   */
  public final String extraColumn = "";
  /**
   * Name and Latin name as last read by selectRecord; saveRecord compares them with the edited
   * values to keep the Latin name in step with a rename.
   */
  public String savedName = "";
  public String savedLatinName = "";
  /**
   * Starts from the app-wide option; when this or allowNameRepeat is true, checkBeforeSave skips
   * the name clash query.
   */
  public boolean skipUniqueCheck = AppOptions.isAllowNamesRepeat;

  // Card settings the card screens set in startSetting (CardCustomers, CardMaterials, CardAddy,
  // CardPrices). allowNameRepeat lets two records share a name (the name check is skipped);
  // extraWhere is the extra condition CardCustomers' phone/mobile uniqueness checks add (empty:
  // the whole table). The other flags describe the card (an account-linked, tax, person or
  // POS-linked card; card layout; barcodes, extra tabs/fields and their saving, unit options; a
  // simple card without the extra parts; renumbering after the branch loads; a code field); no
  // step of the base reads them, they are kept for the card's own use.
  public boolean allowNameRepeat = false;
  public String extraWhere = "";
  public boolean isAccountLinked = false;
  public boolean isTaxCard = false;
  public boolean isPersonCard = false;
  public boolean isPosLinked = false;
  public boolean isCardLayout = false;
  public boolean hasBarcodes = false;
  public boolean isSimpleCard = false;
  public boolean hasExtraTabs = false;
  public boolean hasExtraFields = false;
  public boolean saveExtraFields = false;
  public boolean hasUnitOptions = false;
  public boolean updateNumber = false;
  public boolean hasCodeField = false;
  /**
   * StringHolder entries added by addExtraColumn; their order fixes where the extra columns appear
   * in every statement, and so the order in which subclasses must bind them.
   */
  public final ArrayList extraColumns = new ArrayList();
  
  public void initViews()
  {
    // startSetting runs after setContentView so the views exist, and the flags it sets are final
    // before any part is hidden; when extraColumn is set, its label shows the translated column
    // name.
    setContentView(R.layout.activity_name_code_editor);
    startSetting();
    if (!hasOrdColumn) {
      findViewById(R.id.cardOrd).setVisibility(View.GONE);
    }
    if (!hasPicture) {
      findViewById(R.id.cardPicture).setVisibility(View.GONE);
    }
    if (extraColumn.equals(""))
    {
      findViewById(R.id.cardExtraColumn).setVisibility(View.GONE);
      return;
    }
    ((TextView)findViewById(R.id.tvw14)).setText(AppContext.translate(extraColumn));
  }
  
  /**
   * Every card's own layout includes the shared record fields (layout record_fields): the optional
   * parts the card lacks are hidden as initViews hides them in the default layout.
   */
  @Override
  public void startSetting()
  {
    super.startSetting();
    // The two arrays pair by index, and each part is hidden when its flag is off; the null check
    // lets a card's own layout lack a part without failing.
    int[] parts = {R.id.cardOrd, R.id.cardPicture, R.id.cardExtraColumn};
    boolean[] used = {hasOrdColumn, hasPicture, !extraColumn.equals("")};
    for (int i = 0; i < parts.length; i++) {
      if (!used[i] && findViewById(parts[i]) != null) {
        findViewById(parts[i]).setVisibility(View.GONE);
      }
    }
  }
  
  @Override
  public boolean checkBeforeSave() throws Exception
  {
    ArbGlobal.addMes("isBeforeTransactionSave:General00");
    String str1;
    if (codeField != null) {
      str1 = codeField.getStr().trim();
    } else {
      str1 = "";
    }
    String str2 = nameField.getStr().trim();
    // Every code clash ends with false, even when a free code was generated and offered, so the
    // user has to save again.
    if ((codeField != null) && (!AppContext.isCodeAvailable(tableName, str1, currentGuid, extraFilter))) {
      if (validateAlternateCheck)
      {
        str1 = BondCodes.generateCode(tableName, extraFilter);
        if (!AppContext.isCodeAvailable(tableName, str1, currentGuid, extraFilter)) {
          showMesDialog(R.string.code_exists);
        } else {
          // offer the newly generated code instead
          runOnUiThread(new UiActionTask(this, str1, 2));
        }
      }
      else
      {
        showMesDialog(R.string.code_exists);
      }
      return false;
    }
    // The name query runs only when both settings are off.
    if (!skipUniqueCheck && !allowNameRepeat)
    {
      boolean nameFree = false;
      try
      {
        // Case-insensitive name match within extraFilter that skips the record's own GUID, so
        // saving an unchanged name on edit does not count as a clash.
        String filter = " GUID <> '" + ArbGlobal.restoreCurrectSQL(currentGuid) + "' and upper(Name) = '"
            + ArbGlobal.restoreCurrectSQL(str2.toUpperCase()) + "' ";
        // extraFilter narrows the check to the same subset of the table, so records outside it may
        // share the name.
        if (!extraFilter.equals("")) {
          filter = filter + " and " + extraFilter;
        }
        // The name counts as free only when no other record matches; if the query throws, nameFree
        // stays false and the user is told the name exists.
        nameFree = AppContext.getDatabase().getCount(tableName, filter) == 0;
      }
      catch (Exception localException)
      {
        ArbGlobal.addError("DB242", localException);
      }
      if (!nameFree)
      {
        showMesDialog(R.string.name_exists);
        return false;
      }
    }
    // The base class's own check is reached only after the code and name checks pass.
    return super.checkBeforeSave();
  }
  
  @Override
  public boolean saveRecord(boolean paramBoolean1, boolean paramBoolean2)
    throws Exception
  {
    // The base save runs first; the UPDATE below then writes this card's columns for currentGuid.
    super.saveRecord(paramBoolean1, paramBoolean2);
    String str1;
    if (codeField != null) {
      str1 = codeField.getText().toString().trim();
    } else {
      str1 = "";
    }
    String str2 = nameField.getText().toString().trim();
    String str3 = descriptionField.getText().toString().trim();
    // Same empty-Latin rule as in saveNewRecord.
    if (!latinFallsBackToName)
    {
      if (str3.equals("")) {
        str3 = str2;
      }
    }
    // the Latin name followed the name before, so it follows the renamed name too
    if (!AppOptions.disableLatinNameSync && savedName.equals(savedLatinName) && !savedName.equals(str2) && savedLatinName.equals(str3)) {
      // Example: Name and LatinName were both loaded as "Tea" and the name is edited to "Green
      // tea" while LatinName still reads "Tea", so the Latin name is saved as "Green tea". If the
      // Latin name was edited too, it no longer equals savedLatinName and is kept.
      str3 = str2;
    }
    String str4 = noteField.getText().toString();
    boolean bool = defaultCheckBox.isChecked();
    // defaultGuid is the GUID onPreSave hands to BillFinishTask; on an update it is the edited
    // record.
    defaultGuid = currentGuid;
    // The fixed assignments take parameters 1 to 8. The optional ones follow in the order Ord,
    // Color, extraColumn, then the added columns, and the WHERE GUID parameter comes last.
    String str6 = SqlHelpers.appendTwo(new StringBuilder(" update "), tableName, " set  Code = ?, Name = ?, LatinName = ?, Notes = ?, IsView = ?, SecurityID = ?, ModifiedDate = ?, UserGUID = ? ");
    if (hasOrdColumn) {
      str6 = SqlHelpers.concatTwo(str6, " , Ord = ? ");
    }
    if (hasColorButton) {
      str6 = SqlHelpers.concatTwo(str6, " , Color = ? ");
    }
    if (!extraColumn.equals("")) {
      str6 = SqlHelpers.concatFour(str6, " , ", extraColumn, " = ? ");
    }
    String s = SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(str6).append(extraAssignments()).toString(), " where GUID = ?");
    appendFilter(currentGuid);
    ArbDbStatement localArbDbStatement = AppContext.getDatabase().compileStatement(s);
    localArbDbStatement.bindStr(1, str1);
    localArbDbStatement.bindStr(2, str2);
    localArbDbStatement.bindStr(3, str3);
    localArbDbStatement.bindStr(4, str4);
    localArbDbStatement.bindBool(5, bool);
    localArbDbStatement.bindInt(6, securityLevel);
    localArbDbStatement.bindDateTime(7, AppContext.getDateTimeNow());
    localArbDbStatement.bindGuid(8, AppContext.currentUserGuid);
    // j holds the last bound index, so each optional column takes the next one.
    int j = 8;
    if (hasOrdColumn)
    {
      j = 9;
      localArbDbStatement.bindInt(9, ArbConvert.StrToInt(detailField.getText().toString()));
    }
    if (hasColorButton)
    {
      j++;
      localArbDbStatement.bindColor(j, colorValue);
    }
    if (!extraColumn.equals(""))
    {
      j++;
      localArbDbStatement.bindStr(j, remarkField.getText().toString());
    }
    // bindExtraParams and bindKeyParams each receive the last bound index and must return the last
    // index they used; the GUID takes the next one. Example: with Ord and Color set plus two added
    // columns, Ord is 9 and Color 10, the hooks bind 11 and 12 and return 12, and the GUID is
    // bound at 13.
    localArbDbStatement.bindGuid(bindKeyParams(localArbDbStatement, bindExtraParams(localArbDbStatement, j)) + 1, currentGuid);
    localArbDbStatement.executeUpdate();
    if (hasPicture) {
      showTitleAsync(currentGuid);
    }
    // onRecordSaved receives the GUID of the record just written, as in saveNewRecord.
    onRecordSaved(currentGuid);
    AppContext.showMessage(R.string.msg_saved);
    return true;
  }
  
  public int bindExtraParams(ArbDbStatement paramArbDbStatement, int paramInt)
    throws Exception
  {
    // By default nothing is bound and the index comes back unchanged; an override binds its added
    // columns from paramInt + 1 on and returns the last index used.
    return paramInt;
  }
  
  /**
   * Extra binding step that saveNewRecord calls after bindExtraParams with the same starting
   * index; saveRecord does not call it.
   */
  public void bindExtraValues(ArbDbStatement paramArbDbStatement, int paramInt) {}
  
  @Override
  public final void onPreSave(boolean paramBoolean1, boolean paramBoolean2)
  {
    // defaultGuid holds what the last save set: the edited GUID in saveRecord, or the new GUID in
    // saveNewRecord.
    runOnUiThread(new BillFinishTask(this, paramBoolean1, paramBoolean2, defaultGuid, -1));
  }
  
  @Override
  public void onResetHook(boolean paramBoolean1, boolean paramBoolean2)
  {
    // The second flag is not passed on; notifyStateChanged is always given false.
    notifyStateChanged(paramBoolean1, false);
  }
  
  @Override
  public void clearFields(boolean paramBoolean)
  {
    super.clearFields(paramBoolean);
    // After the base clears the fields, the buttons return to state 0, as when selectRecord finds
    // no row.
    setButtonState(0);
  }
  
  public int bindKeyParams(ArbDbStatement paramArbDbStatement, int paramInt)
    throws SQLException
  {
    // Second UPDATE hook, run after bindExtraParams: an override binds key parameters from
    // paramInt + 1 and returns the last index used; the default binds none.
    return paramInt;
  }
  
  public String extraAssignments()
  {
    // Builds one "column = ?" assignment per added column, each led by a comma, in list order;
    // with no added columns the result is empty, so the UPDATE text is unchanged.
    String str = "";
    for (int i = 0; true; i++)
    {
      if (i >= extraColumns.size()) {
        return str;
      }
      str = SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(str, ", "), ((StringHolder)extraColumns.get(i)).value, " = ? ");
    }
  }
  
  public void onRecordSaved(String paramString) {}
  
  /**
   * Hooks run by UiUpdateTask after a record is shown: loadDetails(guid) only when hasDetails is
   * set, onRecordLoaded always.
   */
  public boolean hasDetails = false;
  
  public void loadDetails(String guid) {}
  
  public void onRecordLoaded() {}
  
  @Override
  public void selectRecord(int paramInt, String paramString)
  {
    String guid = paramString;
    String str1 = "";
    ArbDbCursor localArbDbCursor = null;
    try
    {
      currentGuid = guid;
      // The GUID goes into the SQL text through restoreCurrectSQL, not as a bound parameter.
      String str2 = " where GUID = '" + ArbGlobal.restoreCurrectSQL(guid) + "'";
      // This column order matches the UPDATE and the INSERT: fixed columns, then Ord, Color,
      // extraColumn and the added columns.
      String str3 = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID ";
      if (hasOrdColumn) {
        str3 = " SELECT Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID  , Ord ";
      }
      if (hasColorButton) {
        str3 = str3.concat(" , Color ");
      }
      if (!extraColumn.equals("")) {
        str3 = str3 + " , " + extraColumn;
      }
      for (int i = 0; i < extraColumns.size(); i++) {
        str1 = str1 + ", " + ((StringHolder)extraColumns.get(i)).value;
      }
      String str4 = str3 + str1 + " from " + tableName;
      String str5 = str4 + str2;
      localArbDbCursor = AppContext.getDatabase().rawQuery(str5);
      localArbDbCursor.moveToFirst();
      // A found row fills the fields and sets currentIndex from Number, and the saved names feed
      // the Latin sync in saveRecord. The cursor is not closed here but handed to UiUpdateTask on
      // the UI thread.
      if (!localArbDbCursor.isAfterLast())
      {
        loadFromCursor(localArbDbCursor);
        currentIndex = localArbDbCursor.getInt("Number");
        savedName = localArbDbCursor.getStr("Name");
        savedLatinName = localArbDbCursor.getStr("LatinName");
        runOnUiThread(new UiUpdateTask(this, localArbDbCursor, guid, 0));
        return;
      }
      // When no record has this GUID, currentIndex becomes -1 and the buttons reset, while
      // currentGuid keeps the requested GUID.
      localArbDbCursor.close();
      currentIndex = -1;
      setButtonState(0);
      return;
    }
    catch (Exception ex)
    {
      // The cursor is still null if rawQuery itself failed; in every failure case the fields are
      // cleared.
      if (localArbDbCursor != null) {
        localArbDbCursor.close();
      }
      ArbGlobal.addError("DB049", ex);
      showMesDialog(ex);
      clearFields(true);
    }
  }
  
  public void setupExtra() {}
  
  @Override
  public boolean validateBeforeSave()
  {
    try
    {
      String str2;
      if (codeField != null) {
        str2 = codeField.getStr().trim();
      } else {
        str2 = "";
      }
      String str1 = nameField.getText().toString().trim();
      // A code is required only when the card has a code field; a name is required in every case.
      if (codeField != null)
      {
        if (str2.equals(""))
        {
          AppContext.showMessage(R.string.no_ent_code);
          return false;
        }
      }
      if (str1.equals(""))
      {
        AppContext.showMessage(R.string.no_ent_name);
        return false;
      }
      return super.validateBeforeSave();
    }
    catch (Exception localException)
    {
      // Any exception is logged and the method returns false.
      ArbGlobal.addError("DB125", localException);
    }
    return false;
  }
  
  public void readExtraColumns(ArbDbCursor paramArbDbCursor)
    throws Exception
  {}
  
  @Override
  public boolean saveNewRecord(boolean paramBoolean1, boolean paramBoolean2)
    throws Exception
  {
    super.saveNewRecord(paramBoolean1, paramBoolean2);
    // The new Number is one above the current maximum within extraFilter; for example, a highest
    // Number of 41 gives 42.
    int i = AppContext.getMaxNumber(tableName, extraFilter) + 1;
    // A fresh GUID goes into defaultGuid, which the INSERT, onRecordSaved and onPreSave then use.
    defaultGuid = ArbSQLGlobal.newGuid();
    appendFilter(defaultGuid);
    String str1;
    if (codeField != null) {
      str1 = codeField.getText().toString().trim();
    } else {
      str1 = "";
    }
    String str2 = nameField.getText().toString().trim();
    String str3 = descriptionField.getText().toString().trim();
    if (!latinFallsBackToName)
    {
      if (str3.equals("")) {
        str3 = str2;
      }
    }
    String str4 = noteField.getText().toString();
    boolean bool = defaultCheckBox.isChecked();
    // Column names and placeholders are built in the same order so that each ? lines up with its
    // column; the 10 fixed columns take parameters 1 to 10.
    String str6 = SqlHelpers.appendTwo(new StringBuilder(" insert into "), tableName, "  (Number, GUID, Code, Name, LatinName, Notes, IsView, SecurityID, ModifiedDate, UserGUID ");
    if (hasOrdColumn) {
      str6 = SqlHelpers.concatTwo(str6, ", Ord ");
    }
    if (hasColorButton) {
      str6 = SqlHelpers.concatTwo(str6, ", Color ");
    }
    if (!extraColumn.equals("")) {
      str6 = SqlHelpers.concatStrings(str6, ", ", extraColumn);
    }
    String str5 = SqlHelpers.concatTwo(SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(str6).append(extraColumnNames()).toString(), " )values( "), " ?, ?, ?, ?, ?, ?, ?, ?, ?, ? ");
    if (hasOrdColumn) {
      str5 = SqlHelpers.concatTwo(str5, ", ? ");
    }
    if (hasColorButton) {
      str5 = SqlHelpers.concatTwo(str5, ", ? ");
    }
    if (!extraColumn.equals("")) {
      str5 = SqlHelpers.concatTwo(str5, ", ? ");
    }
    String s = SqlHelpers.concatTwo(SqlHelpers.newBuilderOne(str5).append(extraPlaceholders()).toString(), " ) ");

    ArbDbStatement localArbDbStatement = AppContext.getDatabase().compileStatement(s);
    localArbDbStatement.bindInt(1, i);
    localArbDbStatement.bindGuid(2, defaultGuid);
    localArbDbStatement.bindStr(3, str1);
    localArbDbStatement.bindStr(4, str2);
    localArbDbStatement.bindStr(5, str3);
    localArbDbStatement.bindStr(6, str4);
    localArbDbStatement.bindBool(7, bool);
    localArbDbStatement.bindInt(8, securityLevel);
    localArbDbStatement.bindDateTime(9, AppContext.getDateTimeNow());
    localArbDbStatement.bindGuid(10, AppContext.currentUserGuid);
    int j = 10;
    if (hasOrdColumn)
    {
      j = 11;
      localArbDbStatement.bindInt(11, ArbConvert.StrToInt(detailField.getText().toString()));
    }
    if (hasColorButton)
    {
      j++;
      localArbDbStatement.bindInt(j, colorValue);
    }
    if (!extraColumn.equals(""))
    {
      j++;
      localArbDbStatement.bindStr(j, remarkField.getText().toString());
    }
    // Both hooks receive the same last bound index j.
    bindExtraParams(localArbDbStatement, j);
    bindExtraValues(localArbDbStatement, j);
    localArbDbStatement.executeInsert();
    if (hasPicture) {
      showTitleAsync(defaultGuid);
    }
    onRecordSaved(defaultGuid);
    AppContext.showMessage(R.string.msg_save);
    return true;
  }
  
  public final void addExtraColumn(String paramString)
  {
    // Each call appends one column name, with no check for duplicates; the order of the calls is
    // the order used in every statement.
    StringHolder localStringHolder = new StringHolder();
    localStringHolder.value = paramString;
    extraColumns.add(localStringHolder);
  }
  
  /**
   * The same as addExtraColumn, under the name most cards use.
   */
  public final void addField(String paramString)
  {
    addExtraColumn(paramString);
  }
  
  public final void addColumn(String paramString)
  {
    addExtraColumn(paramString);
  }
  
  public final String extraColumnNames()
  {
    // For added columns A and B this yields ", A, B", and an empty string when there are none; it
    // extends the INSERT column list.
    String str = "";
    for (int i = 0; true; i++)
    {
      if (i >= extraColumns.size()) {
        return str;
      }
      str = SqlHelpers.newBuilderTwo(str, ", ").append(((StringHolder)extraColumns.get(i)).value).toString();
    }
  }
  
  public final String extraPlaceholders()
  {
    // One ", ? " per added column, so two columns give ", ? , ? "; the count must match
    // extraColumnNames.
    String str = "";
    for (int i = 0; i < extraColumns.size(); i++)
    {
      str = SqlHelpers.concatTwo(str, ", ? ");
    }
    return str;
  }

  @Override
  public final void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    try
    {
      // setupExtra runs before initViews, so a subclass can add columns and set flags before the
      // layout and the SQL use them.
      setupExtra();
      initViews();
      return;
    }
    catch (Exception localException)
    {
      // A failure in either step is logged and then handled by errorSettingClose.
      ArbGlobal.addError("DB122", localException);
      errorSettingClose();
    }
  }

  /** CardPermanences' name for extraPlaceholders(). */
  public final String extraValuePlaceholders()
  {
    return extraPlaceholders();
  }

  public void setModule(String name) {
    module = name;
  }
}
