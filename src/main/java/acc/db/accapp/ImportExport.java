/*
 * Builds a screen of per-table entries and action buttons, keeps each table's checkbox state in
 * boolean options, and turns button clicks into bulk CsvTableManager calls, file picks or plain
 * SQL. onCreate calls startPart to fill the label fields and panels, then loadSyncSettings, which
 * finds the checkboxes by those same labels, so the labels have to be set first. clickPart matches
 * the clicked text against the label fields in turn. The selection actions save the checkbox state
 * and then run one CsvTableManager method over every checked table. A table label instead opens a
 * file picker whose request code onActivityResult passes, with the chosen path, to a new
 * ImportTask. The static helpers give materials that lack a group or part newly inserted Groups
 * and Parts rows.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

public class ImportExport extends PartSelectionScreen
{
  public ImportExport()
  {

  }

  /**
   * Label fields hold translated texts set in startPart; they build the panels and serve as lookup
   * keys for getCheckBoxPart and clickPart, so changing one text changes which checkbox and branch
   * it reaches.
   */
  public String accountsLabel = "";
  public String customersLabel = "";
  public String hostsLabel = "";
  public String tablesLabel = "";
  public String partsLabel = "";
  public String groupsLabel = "";
  public String materialsLabel = "";
  public String storesLabel = "";
  public String notesLabel = "";
  public String printersLabel = "";
  public String taxesLabel = "";
  public String employeesLabel = "";
  public String salarySystemsLabel = "";
  public String galleryLabel = "";

  /**
   * Action labels; the three gated by ArbDeveloper.isApp keep their initial value unless that flag
   * is set, and the first four and clearStatusLabel are overwritten when AppStorage.appType is 6.
   */
  public String importLabel = "";
  public String exportLabel = "";
  public String deleteLabel = "";
  public String resetAllLabel = "";
  public String deleteAllLabel = "";
  public String demoLabel = "";
  public String clearStatusLabel = "";

  /**
   * Repairs materials in two independent steps, groups first and then parts, each run only when
   * the count query finds matching rows.
   */
  public static void fixEmptyGuids(ImportExport activ)
  {
    try
    {
      // فئة صنف فارغة
      int RecordCount = AppContext.getDatabase().getCount("Materials", " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");

      // COALESCE maps a null GroupGUID to the same literal the filter compares with, so null and
      // that literal are counted alike; the group work runs only when at least one such material
      // exists.
      if (RecordCount > 0)
      {
        ArbDbCursor C = null;

        try
        {
          // One row per distinct Notes text among the ungrouped materials, with null folded into
          // the empty text. Example: ungrouped materials with Notes 'Tea', 'Tea' and null give two
          // rows, 'Tea' and the empty text.
          C = AppContext.getDatabase().rawQuery(" select COALESCE(Notes, '') as Notes from Materials " +
              " where  COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' " +
              " group by COALESCE(Notes, '') ");

          C.moveToFirst();

          while (!C.isAfterLast())
          {
            // اسم الفئة الجديدة
            String GroupNotes = C.getStr("Notes");

            // Empty Notes fall back to the name Export, which createGroup may still change if that
            // name is taken; in the example, the null-Notes material goes to a group named Export.
            String GroupName = "Export";

            if (!GroupNotes.equals(""))
              GroupName = GroupNotes;

            // A new group is inserted for every distinct Notes text, even when a group with that
            // name already exists.
            String GroupGUID = createGroup(GroupName);

            // Moves only still-ungrouped materials whose Notes match this row into the new group
            // and clears their Notes, so the text used to name the group is not kept on the
            // material; quote doubling lets a Notes value such as it's match in the SQL.
            String SQL = (" update Materials set " +

                " GroupGUID = '" + GroupGUID + "' " +
                " , Notes = '' " +

                " where " +

                " COALESCE(GroupGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' " +
                " and COALESCE(Notes, '') = '" + GroupNotes.replace("'", "''") + "'");

            AppContext.getDatabase().execSQL(SQL);

            C.moveToNext();
          }
        }
        catch (Exception ex)
        {
          // This catch sits inside the outer try, so a failure in the group step is logged and the
          // part step below still runs.
          ArbGlobal.addError("Acc026", ex);
        }

        finally
        {
          // Closes the cursor whether the loop finished or threw.
          if (C != null)
            C.close();
        }
      }

      // قطاع صنف فارغ
      RecordCount = AppContext.getDatabase().getCount("Materials", " COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");

      // Every material lacking a part shares one new part, unlike groups, which are created per
      // Notes text.
      if (RecordCount > 0)
      {
        String PartGUID = createPart();

        String SQL = (" update Materials set " +

            " PartGUID = '" + PartGUID + "' " +

            " where  COALESCE(PartGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000' ");

        AppContext.getDatabase().execSQL(SQL);
      }
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc473", ex);
    }
  }

  /**
   * Inserts one Groups row and returns its new GUID. Number is one past getMaxNumber for Groups,
   * and the code comes from BondCodes.generateCode. If a group already has this name, the name
   * becomes Export plus that code, e.g. code 15 gives Export15. Name and LatinName get the same
   * text, and the row is stamped with the current time and AppContext.currentUserGuid. Exceptions
   * go to the caller.
   */
  public static String createGroup(String GroupName) throws Exception
  {
    // إنشاء فئة صنف جديدة

    int Number = AppContext.getMaxNumber("Groups", "") + 1;

    String GroupCode = BondCodes.generateCode("Groups", "");
    String GroupGUID = ArbSQLGlobal.newGuid();

    // The duplicate check comes after the code is generated so the fallback name can use it; quote
    // doubling keeps a name with an apostrophe from ending the SQL string.
    int RecordCount = AppContext.getDatabase().getCount("Groups", "Name='" + GroupName.replace("'", "''") + "'");

    if (RecordCount > 0)
      GroupName = "Export" + GroupCode;

    String SQL = (" Insert into Groups " +
        " (" +
        "Number, " +
        "Code, " +
        "Name, " +
        "LatinName, " +
        "Notes, " +
        "Ord, " +
        "Color, " +
        "IsView, " +
        "IsWeb, " +
        "IsViewPos, " +
        "IsViewWaiters, " +
        "ParentGUID, " +
        "ModifiedDate, " +
        "UserGUID, " +
        "GUID" +
        ") " +
        " values (" +
        Integer.toString(Number) + ", " +
        "'" + GroupCode + "', " +
        "'" + GroupName.replace("'", "''") + "', " +
        "'" + GroupName.replace("'", "''") + "', " +
        "'', " +
        "0, " +
        "-1, " +
        "1, " +
        "1, " +
        "1, " +
        "1, " +
        "'00000000-0000-0000-0000-000000000000', " +
        "'" + AppContext.getDateTimeNow() + "', " +
        "'" + AppContext.currentUserGuid +
        "', '" + GroupGUID +
        "') ");

    AppContext.getDatabase().execSQL(SQL);

    return GroupGUID;
  }

  /**
   * Same steps as createGroup for Parts, but the name always starts as Export, so any call made
   * while a part named Export exists yields Export plus the new code. PrinterGUID and ParentGUID
   * get the same GUID literal used as a filter in fixEmptyGuids. Exceptions go to the caller.
   */
  public static String createPart() throws Exception
  {
    // إنشاء قطاع جديد

    int Number = AppContext.getMaxNumber("Parts", "") + 1;

    String PartCode = BondCodes.generateCode("Parts", "");
    String PartGUID = ArbSQLGlobal.newGuid();

    int RecordCount = AppContext.getDatabase().getCount("Parts", "Name='Export'");

    String PartName = "Export";

    if (RecordCount > 0)
      PartName = "Export" + PartCode;

    String SQL = (" Insert into Parts " +
        " (" +
        "Number, " +
        "Code, " +
        "Name, " +
        "LatinName, " +
        "Notes, " +
        "IsView, " +
        "PrinterGUID, " +
        "ParentGUID, " +
        "ModifiedDate, " +
        "UserGUID, " +
        "GUID" +
        ") " +
        " values (" +
        Integer.toString(Number) + ", " +
        "'" + PartCode + "', " +
        "'" + PartName + "', " +
        "'" + PartName + "', " +
        "'', " +
        "1, " +
        "'00000000-0000-0000-0000-000000000000', " +
        "'00000000-0000-0000-0000-000000000000', " +
        "'" + AppContext.getDateTimeNow() + "', " +
        "'" + AppContext.currentUserGuid +
        "', '" + PartGUID +
        "') ");

    AppContext.getDatabase().execSQL(SQL);

    return PartGUID;
  }

  /**
   * Sets each table checkbox from its stored option, defaulting to true when the option is absent,
   * so a first run shows every table checked. Checkboxes are found by label text, so startPart
   * must have run. Each key here must match the one saveSyncSettings writes, e.g.
   * isSyncSalarySystem for the salary systems label.
   */
  public final void loadSyncSettings()
  {
    try
    {
      getCheckBoxPart(accountsLabel, accountsLabel).setChecked(AppOptions.getBoolOption("isSyncAccounts", true));
      getCheckBoxPart(customersLabel, customersLabel).setChecked(AppOptions.getBoolOption("isSyncCustomers", true));
      getCheckBoxPart(hostsLabel, hostsLabel).setChecked(AppOptions.getBoolOption("isSyncHosts", true));
      getCheckBoxPart(tablesLabel, tablesLabel).setChecked(AppOptions.getBoolOption("isSyncTables", true));
      getCheckBoxPart(partsLabel, partsLabel).setChecked(AppOptions.getBoolOption("isSyncParts", true));
      getCheckBoxPart(groupsLabel, groupsLabel).setChecked(AppOptions.getBoolOption("isSyncGroups", true));
      getCheckBoxPart(materialsLabel, materialsLabel).setChecked(AppOptions.getBoolOption("isSyncMaterials", true));
      getCheckBoxPart(storesLabel, storesLabel).setChecked(AppOptions.getBoolOption("isSyncStores", true));
      getCheckBoxPart(notesLabel, notesLabel).setChecked(AppOptions.getBoolOption("isSyncNotes", true));
      getCheckBoxPart(printersLabel, printersLabel).setChecked(AppOptions.getBoolOption("isSyncPrinters", true));
      getCheckBoxPart(taxesLabel, taxesLabel).setChecked(AppOptions.getBoolOption("isSyncTaxes", true));
      getCheckBoxPart(employeesLabel, employeesLabel).setChecked(AppOptions.getBoolOption("isSyncEmployees", true));
      getCheckBoxPart(salarySystemsLabel, salarySystemsLabel).setChecked(AppOptions.getBoolOption("isSyncSalarySystem", true));
      getCheckBoxPart(galleryLabel, galleryLabel).setChecked(AppOptions.getBoolOption("isSyncGallery", true));
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc334", ex);
    }
  }

  /**
   * Writes each checkbox state back under the keys loadSyncSettings reads. It runs in finish and
   * at the start of each selection action, so the choice is stored even if the action then fails.
   */
  public final void saveSyncSettings()
  {
    try
    {
      AppOptions.setBoolOption("isSyncAccounts", getCheckBoxPart(accountsLabel, accountsLabel).isChecked());
      AppOptions.setBoolOption("isSyncCustomers", getCheckBoxPart(customersLabel, customersLabel).isChecked());
      AppOptions.setBoolOption("isSyncHosts", getCheckBoxPart(hostsLabel, hostsLabel).isChecked());
      AppOptions.setBoolOption("isSyncTables", getCheckBoxPart(tablesLabel, tablesLabel).isChecked());
      AppOptions.setBoolOption("isSyncParts", getCheckBoxPart(partsLabel, partsLabel).isChecked());
      AppOptions.setBoolOption("isSyncGroups", getCheckBoxPart(groupsLabel, groupsLabel).isChecked());
      AppOptions.setBoolOption("isSyncMaterials", getCheckBoxPart(materialsLabel, materialsLabel).isChecked());
      AppOptions.setBoolOption("isSyncStores", getCheckBoxPart(storesLabel, storesLabel).isChecked());
      AppOptions.setBoolOption("isSyncNotes", getCheckBoxPart(notesLabel, notesLabel).isChecked());
      AppOptions.setBoolOption("isSyncPrinters", getCheckBoxPart(printersLabel, printersLabel).isChecked());
      AppOptions.setBoolOption("isSyncTaxes", getCheckBoxPart(taxesLabel, taxesLabel).isChecked());
      AppOptions.setBoolOption("isSyncEmployees", getCheckBoxPart(employeesLabel, employeesLabel).isChecked());
      AppOptions.setBoolOption("isSyncSalarySystem", getCheckBoxPart(salarySystemsLabel, salarySystemsLabel).isChecked());
      AppOptions.setBoolOption("isSyncGallery", getCheckBoxPart(galleryLabel, galleryLabel).isChecked());
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc335", ex);
    }
  }

  /**
   * Runs the base handling first, then compares the clicked text against the label fields in this
   * order and acts on the first match. The result is true on every path, including no match and a
   * caught exception.
   */
  @Override
  public final boolean clickPart(TextPair buttonPart)
  {
    super.clickPart(buttonPart);

    try
    {
      if (buttonPart.first.equals(importLabel))
      {
        importSelected();
        return true;
      }

      // Text equal to exportLabel runs resetSelected, which loads default data into each checked
      // table.
      if (buttonPart.first.equals(exportLabel))
      {
        resetSelected();
        return true;
      }

      // Text equal to deleteLabel runs deleteSelected, which calls exportTable on each checked
      // table.
      if (buttonPart.first.equals(deleteLabel))
      {
        deleteSelected();
        return true;
      }
      
      if (buttonPart.first.equals(clearStatusLabel))
      {
        // Removes every UserStatus row at once, with no filter and no prompt.
        AppContext.getDatabase().execSQL("delete from UserStatus");
        return true;
      }

      if (buttonPart.first.equals(resetAllLabel))
      {
        // استعادة النسخة الافتراضية

        try
        {
          // Walks the first 87 entries of BondCodes.tableNames; if one call throws, the catch
          // below logs it and the remaining tables are skipped, while tables already processed
          // keep their changes.
          CsvTableManager T = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());

          for (int TN = 0; TN < 87; TN++)
            T.importTableDefault(BondCodes.tableNames[TN], false);
        }
        catch (Exception ex)
        {
          ArbGlobal.addError("Acc082", ex);
        }
        
        return true;
      }

      if (buttonPart.first.equals(deleteAllLabel))
      {
        // حذف كل الجداول

        try
        {
          // Same loop with exportTable instead; a failure likewise stops it partway and is logged
          // as Acc083.
          CsvTableManager T = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());

          for (int TN = 0; TN < 87; TN++)
            T.exportTable(BondCodes.tableNames[TN]);
        }
        catch (Exception ex)
        {
          ArbGlobal.addError("Acc083", ex);
        }
        
        return true;
      }

      if (buttonPart.first.equals(demoLabel))
      {
        AppContext.mainActivity.startDemoDB(this);
        return true;
      }

      // Each table label opens a file picker with its own request code, 5 to 18 in label order;
      // the code comes back in onActivityResult and is handed to ImportTask, so changing a number
      // changes what ImportTask receives.
      if (buttonPart.first.equals(accountsLabel))
      {
        AppContext.pickFile(this, 5);
        return true;
      }

      if (buttonPart.first.equals(customersLabel))
      {
        AppContext.pickFile(this, 6);
        return true;
      }

      if (buttonPart.first.equals(hostsLabel))
      {
        AppContext.pickFile(this, 7);
        return true;
      }

      if (buttonPart.first.equals(tablesLabel))
      {
        AppContext.pickFile(this, 8);
        return true;
      }

      if (buttonPart.first.equals(partsLabel))
      {
        AppContext.pickFile(this, 9);
        return true;
      }

      if (buttonPart.first.equals(groupsLabel))
      {
        AppContext.pickFile(this, 10);
        return true;
      }

      if (buttonPart.first.equals(materialsLabel))
      {
        AppContext.pickFile(this, 11);
        return true;
      }

      if (buttonPart.first.equals(storesLabel))
      {
        AppContext.pickFile(this, 12);
        return true;
      }

      if (buttonPart.first.equals(notesLabel))
      {
        AppContext.pickFile(this, 13);
        return true;
      }

      if (buttonPart.first.equals(printersLabel))
      {
        AppContext.pickFile(this, 14);
        return true;
      }

      if (buttonPart.first.equals(taxesLabel))
      {
        AppContext.pickFile(this, 15);
        return true;
      }

      if (buttonPart.first.equals(employeesLabel))
      {
        AppContext.pickFile(this, 16);
        return true;
      }

      if (buttonPart.first.equals(salarySystemsLabel))
      {
        AppContext.pickFile(this, 17);
        return true;
      }
      
      if (buttonPart.first.equals(galleryLabel))
      {
        AppContext.pickFile(this, 18);
        return true;
      }
      
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc334", ex);
    }

    // Reached when no label matched or after a logged exception.
    return true;
  }

  /**
   * Saves checkbox state before the base finish, so any exit that goes through finish keeps the
   * user's choices.
   */
  @Override
  public final void finish()
  {
    saveSyncSettings();
    super.finish();
  }

  /**
   * Ignores any pick whose result is not RESULT_OK. For a picked file it takes the path part of
   * the returned URI, shows an indeterminate progress dialog, and starts an ImportTask with the
   * request code, path and dialog.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    try
    {
      if (resultCode != Activity.RESULT_OK)
        return;

      // A null data or URI throws here; the catch logs it as Acc352 and no task starts.
      Uri selectedImage = data.getData();
      final String filePath = selectedImage.getPath();
      final ProgressDialog dialog = ProgressDialog.show(this, "", getLang(R.string.msg_syncing), true);

      ImportTask it = new ImportTask(this, requestCode, filePath, dialog);
      it.start();
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc352", ex);
    }
  }

  /**
   * Called when the activity is first created.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    // setContentView runs outside the try, so a failure to set the layout is not caught by this
    // method.
    super.onCreate(savedInstanceState);

    setContentView(R.layout.import_export);

    try
    {
      setLayoutMainLang();

      TextView lt0 = (TextView) findViewById(R.id.title);
      lt0.setText(AppContext.translate(R.string.ie_title));
      lt0.setOnClickListener(new MenuClickListener(6));
      lt0.setOnLongClickListener(new LongClickConfirmListener(this, 1));

      // Back click listener
      ImageView back = (ImageView) findViewById(R.id.button_back);
      back.setOnClickListener(new ClickActionListener(this, 18));

      // startPart must come before loadSyncSettings, which finds the checkboxes by the labels
      // startPart assigns.
      startPart();
      loadSyncSettings();

      AppContext.mainActivity.permissionWRITE_EXTERNAL_STORAGE();

      setLayoutMainColor();
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc334", ex);
    }
  }

  /**
   * Assigns the label texts and adds up to three panels to the body: an import section and an
   * export section listing the fourteen tables, then an actions section. Exceptions are logged as
   * Acc119, and any panel not yet added is left out.
   */
  public final void startPart()
  {
    try
    {
      restartButtonMain();

      LinearLayout panel = (LinearLayout) findViewById(R.id.importexportBody);

      accountsLabel = AppContext.translate(R.string.ie_accounts);
      customersLabel = AppContext.translate(R.string.ie_customers);
      hostsLabel = AppContext.translate(R.string.ie_hosts);
      tablesLabel = AppContext.translate(R.string.ie_tables);
      partsLabel = AppContext.translate(R.string.ie_parts);
      groupsLabel = AppContext.translate(R.string.ie_groups);
      materialsLabel = AppContext.translate(R.string.entry_note_materials);
      storesLabel = AppContext.translate(R.string.ie_stores);
      notesLabel = AppContext.translate(R.string.rep_notes);
      printersLabel = AppContext.translate(R.string.ie_printers);
      taxesLabel = AppContext.translate(R.string.ie_taxes);
      employeesLabel = AppContext.translate(R.string.col_employee);
      salarySystemsLabel = AppContext.translate(R.string.ie_salary_systems);
      galleryLabel = AppContext.translate(R.string.ie_gallery);

      String importBtn[] =
      { accountsLabel, customersLabel, hostsLabel, tablesLabel, partsLabel, groupsLabel, materialsLabel, storesLabel, notesLabel, printersLabel, taxesLabel, employeesLabel, salarySystemsLabel, galleryLabel };

      // When AppStorage.appType is 6 neither table section is added, and the four main actions are
      // overwritten below, leaving only the actions gated by ArbDeveloper.isApp.
      if (AppStorage.appType != 6)
        panel.addView(getPartMain(AppContext.translate(R.string.ie_import_tables), importBtn, importBtn, false, false));

      String exportBtn[] =
      { accountsLabel, customersLabel, hostsLabel, tablesLabel, partsLabel, groupsLabel, materialsLabel, storesLabel, notesLabel, printersLabel, taxesLabel, employeesLabel, salarySystemsLabel, galleryLabel };

      if (AppStorage.appType != 6)
        panel.addView(getPartMain(AppContext.translate(R.string.ie_export), exportBtn, exportBtn, true, false));

      importLabel = AppContext.translate(R.string.ie_import);
      exportLabel = AppContext.translate(R.string.ie_export);
      deleteLabel = AppContext.translate(R.string.order_option_tables);
      clearStatusLabel = AppContext.translate(R.string.ie_clear_status);

      // Reset all, delete all and demo get their texts only in this case; otherwise they keep
      // their initial value.
      if (ArbDeveloper.isApp)
      {
        resetAllLabel = AppContext.translate(R.string.ie_reset_all);
        deleteAllLabel = AppContext.translate(R.string.ie_delete_all);
        demoLabel = AppContext.translate(R.string.ie_demo);
      }

      if (AppStorage.appType == 6)
      {
        importLabel = "";
        exportLabel = "";
        deleteLabel = "";
        clearStatusLabel = "";
      }

      // The action order is fixed, with a literal '-' entry between the first four actions and the
      // last three.
      String actionBtn[] =
      { importLabel, exportLabel, deleteLabel, clearStatusLabel, "-", resetAllLabel, deleteAllLabel, demoLabel };
      panel.addView(getPartMain(AppContext.translate(R.string.ie_actions), actionBtn, actionBtn, true, false));
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc119", ex);
    }
  }

  /**
   * Saves the checkbox state, then calls createCsvTemplate once per checked table, in the order
   * listed, using the table names written here; an exception stops the remaining tables and is
   * logged as Acc169.
   */
  public final void importSelected()
  {
    saveSyncSettings();

    try
    {
      CsvTableManager T = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());

      if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked())
        T.createCsvTemplate("Accounts");

      if (getCheckBoxPart(customersLabel, customersLabel).isChecked())
        T.createCsvTemplate("Customers");

      if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked())
        T.createCsvTemplate("Hosts");

      if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked())
        T.createCsvTemplate("Tables");

      if (getCheckBoxPart(partsLabel, partsLabel).isChecked())
        T.createCsvTemplate("Parts");

      if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked())
        T.createCsvTemplate("Groups");

      if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked())
        T.createCsvTemplate("Materials");

      if (getCheckBoxPart(storesLabel, storesLabel).isChecked())
        T.createCsvTemplate("Stores");

      if (getCheckBoxPart(notesLabel, notesLabel).isChecked())
        T.createCsvTemplate("Notes");

      if (getCheckBoxPart(printersLabel, printersLabel).isChecked())
        T.createCsvTemplate("Printers");

      if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked())
        T.createCsvTemplate("Taxes");

      if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked())
        T.createCsvTemplate("Employees");

      if (getCheckBoxPart(salarySystemsLabel, salarySystemsLabel).isChecked())
        T.createCsvTemplate("SalarySystems");

      if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked())
        T.createCsvTemplate("Gallery");
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc169", ex);
    }
  }

  /**
   * Saves the checkbox state, then calls exportTable on each checked table in the listed order; as
   * in importSelected, one failure skips every later table and is logged as Acc078.
   */
  public final void deleteSelected()
  {
    saveSyncSettings();

    try
    {
      CsvTableManager T = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());

      if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked())
        T.exportTable("Accounts");

      if (getCheckBoxPart(customersLabel, customersLabel).isChecked())
        T.exportTable("Customers");

      if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked())
        T.exportTable("Hosts");

      if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked())
        T.exportTable("Tables");

      if (getCheckBoxPart(partsLabel, partsLabel).isChecked())
        T.exportTable("Parts");

      if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked())
        T.exportTable("Groups");

      if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked())
        T.exportTable("Materials");

      if (getCheckBoxPart(storesLabel, storesLabel).isChecked())
        T.exportTable("Stores");

      if (getCheckBoxPart(notesLabel, notesLabel).isChecked())
        T.exportTable("Notes");

      if (getCheckBoxPart(printersLabel, printersLabel).isChecked())
        T.exportTable("Printers");

      if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked())
        T.exportTable("Taxes");

      if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked())
        T.exportTable("Employees");

      if (getCheckBoxPart(salarySystemsLabel, salarySystemsLabel).isChecked())
        T.exportTable("SalarySystems");

      if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked())
        T.exportTable("Gallery");
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc078", ex);
    }
  }

  /**
   * Reached from the exportLabel button. Saves the checkbox state, then calls importTableDefault
   * with false for each checked table in the listed order; a failure skips the remaining tables
   * and is logged as Acc080.
   */
  public final void resetSelected()
  {
    saveSyncSettings();

    try
    {
      CsvTableManager T = new CsvTableManager(AppContext.getDatabase(), StoragePaths.getDatabaseFolder());

      if (getCheckBoxPart(accountsLabel, accountsLabel).isChecked())
        T.importTableDefault("Accounts", false);

      if (getCheckBoxPart(customersLabel, customersLabel).isChecked())
        T.importTableDefault("Customers", false);

      if (getCheckBoxPart(hostsLabel, hostsLabel).isChecked())
        T.importTableDefault("Hosts", false);

      if (getCheckBoxPart(tablesLabel, tablesLabel).isChecked())
        T.importTableDefault("Tables", false);

      if (getCheckBoxPart(partsLabel, partsLabel).isChecked())
        T.importTableDefault("Parts", false);

      if (getCheckBoxPart(groupsLabel, groupsLabel).isChecked())
        T.importTableDefault("Groups", false);

      if (getCheckBoxPart(materialsLabel, materialsLabel).isChecked())
        T.importTableDefault("Materials", false);

      if (getCheckBoxPart(storesLabel, storesLabel).isChecked())
        T.importTableDefault("Stores", false);

      if (getCheckBoxPart(notesLabel, notesLabel).isChecked())
        T.importTableDefault("Notes", false);

      if (getCheckBoxPart(printersLabel, printersLabel).isChecked())
        T.importTableDefault("Printers", false);

      if (getCheckBoxPart(taxesLabel, taxesLabel).isChecked())
        T.importTableDefault("Taxes", false);

      if (getCheckBoxPart(employeesLabel, employeesLabel).isChecked())
        T.importTableDefault("Employees", false);

      if (getCheckBoxPart(salarySystemsLabel, salarySystemsLabel).isChecked())
        T.importTableDefault("SalarySystems", false);

      if (getCheckBoxPart(galleryLabel, galleryLabel).isChecked())
        T.importTableDefault("Gallery", false);
    }
    catch (Exception ex)
    {
      ArbGlobal.addError("Acc080", ex);
    }
  }
}
