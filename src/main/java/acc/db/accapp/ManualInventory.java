/*
 * Runs a manual stock-count screen in which a store must be chosen before codes are accepted. A
 * code given to handleScannedCode is matched first by barcode, then by code or name, then by size
 * and colour parsing. Each hit queues one unit through queueStockEntry, which starts an
 * InventoryUpdateThread. insertOrUpdateStock either adds to an existing InventoryStore row with
 * the same material, unit, store, size and colour or inserts a new one. loadInventory rebuilds the
 * InventoryRowAdapter, directly for SQLite2 databases or on a SyncWorker thread otherwise, and the
 * loading flag blocks overlapping reloads.
 */
package acc.db.accapp;

import acc.db.acclib.StoresEdit;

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
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public class ManualInventory extends ScreenBaseActivity {

    public static final int MODE_DEFAULT = 0;

    public ArbDBEditPos barcodeEdit = null;
    public InventoryRowAdapter rowAdapter = null;
    public StoresEdit storesEdit = null;

    public TextView summaryText = null;
    public ListView listView = null;
    /**
     * Final, so every insert binds the same CostGUID and every list load passes the same cost
     * filter value.
     */
    public final String costGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Holds only the screen name; updateTitle sets it and getTitleHelp returns it.
     */
    public String titleHelp = "";

    /**
     * True while refreshListView builds the adapter; loadInventory does nothing while it is set.
     */
    public boolean loading = false;

    @Override
    public String getTitleHelp() {
        // The base result is discarded and titleHelp is returned instead.
        super.getTitleHelp();
        return titleHelp;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // barcode scanner request
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) { // Handle successful scan
                    // SCAN_RESULT carries the scanned text. handleScannedCode trims it again and
                    // rejects it if empty.
                    String contents = intent.getStringExtra("SCAN_RESULT");
                    contents = contents.trim();
                    contents = contents.trim();

                    handleScannedCode(contents);
                } else if (resultCode == RESULT_CANCELED) {
                    // Handle cancel
                    AppContext.showMessage(R.string.alert_scan_canind);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc347", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_inventory);
        try {
            setLayoutColorAndLang();
            ImageView img = findViewById(R.id.btnSearch);
            img.setImageResource(R.drawable.ic_continue);
            img.setOnClickListener(new InventoryClickListener(this, 1));
            img = findViewById(R.id.btnNew);
            img.setOnClickListener(new InventoryClickListener(this, 2));
            LinearLayout root = (LinearLayout) findViewById(R.id.rootEdit);
            // The edit panel is hidden on this screen.
            root.setVisibility(View.GONE);
            img = findViewById(R.id.btnScan);
            img.setOnClickListener(new ClickActionListener(this, 1));
            img.setOnLongClickListener(new LongClickConfirmListener(this, 0));

            // The component panel is shown only for appType 1 or 5.
            if (AppStorage.appType == 1
                    || AppStorage.appType == 5) {
                findViewById(R.id.lleComponent).setVisibility(View.VISIBLE);
            }

            img = findViewById(R.id.btnHome);
            img.setOnClickListener(new InventoryClickListener(this, 0));

            barcodeEdit = (ArbDBEditPos) findViewById(R.id.editBarcode);
            barcodeEdit.setOnKeyListener(new EnterKeyHandler(this, 2));
            barcodeEdit.setOnSetBarcode(new ManualInventoryListener(this));
            barcodeEdit.setHint(getLang(R.string.txt_mat_barcode));

            storesEdit = (StoresEdit) findViewById(R.id.editStore);
            storesEdit.loadViewStores(this);
            storesEdit
                    .setHint(getLang(R.string.txt_store_main));
            // Scanning stays disabled until selectStore enables it. With appType 2 the store
            // picker is also locked.
            barcodeEdit.setEnabled(false);
            if (AppStorage.appType == 2) {
                storesEdit.setEnabled(false);
            }

            // A store saved in settings is applied at once. Otherwise the store picker gets a GUID
            // listener for a later choice.
            if (!AppStorage.settings.storeGuid
                    .equals("00000000-0000-0000-0000-000000000000")) {
                selectStore(AppStorage.settings.storeGuid);
            } else {
                storesEdit.setOnSetGuid(new ManualInventoryListener(this));
            }

            listView = (ListView) findViewById(R.id.cellListView2);

            summaryText = (TextView) findViewById(R.id.lblButtomText);
            summaryText.setOnClickListener(new MenuClickListener(6));
            summaryText.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            // The all-zero material GUID applies no material filter, and false suppresses the
            // no-store message. If no store is chosen yet, nothing is loaded.
            loadInventory("00000000-0000-0000-0000-000000000000", false);

            if (AppOptions.showRow2 == false) {
                findViewById(R.id.readOnlyRow2).setVisibility(View.GONE);
            }
            if (AppOptions.showRow3 == false) {
                findViewById(R.id.readOnlyRow3).setVisibility(View.GONE);
            }
            findViewById(R.id.readOnlyRow1).setVisibility(View.GONE);

            // updateTitle writes to summaryText, so it has to run after that view is looked up
            // above.
            updateTitle();

            // When no store is set and the picker is usable outside appType 2, its search opens
            // immediately. The no-store message is shown whenever the picker still has no GUID at
            // this point.
            if (AppStorage.appType != 2 && storesEdit.isEmptyGuid() && storesEdit.isEnabled()) {
                storesEdit.showSearch("", "", true, true);
            }
            if (storesEdit.isEmptyGuid()) {
                showMes(R.string.text_noStorechoose);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc800", e);
        }

    }

    /**
     * Rejects an all-zero store with the no-store message. Otherwise it passes all values to a new
     * InventoryUpdateThread and returns without waiting for it.
     */
    public final void queueStockEntry(String storeGuid, String guid, double amount,
                                 int type, double rate, String size, String color) {
        if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.text_noStorechoose);
            return;
        }

        InventoryUpdateThread thread = new InventoryUpdateThread(this,
                storeGuid, guid, amount, type, rate, size, color);
        thread.start();
    }

    /**
     * Does nothing for the all-zero GUID. Otherwise it hides the picker so the store stays fixed
     * for this screen, enables the barcode field, starts a LoadRunnable and refreshes the title.
     */
    public final void selectStore(String storeGuid) {
        try {
            if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                storesEdit.setVisibility(View.GONE);
                barcodeEdit.setEnabled(true);
                new LoadRunnable(this, 7).start();
                updateTitle();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc800", e);
        }
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal.
    private static String quoteSafe(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Static, so mainPage is passed in to supply the cost GUID and the error messages. Returns
     * true after an update or insert, and false after any exception.
     */
    public static boolean insertOrUpdateStock(ManualInventory mainPage,
                                       String storeGuid, String guid, double amount, int type,
                                       double rate, String size, String color) {
        String tmpFilter = "";

        // store every unit as the base unit
        if (type != 0) {
            // Example: 2 of unit type 1 at rate 12 becomes amount 24, rate 1 and type 0, so the
            // filter and the insert use Unity 0. When type is already 0, the rate is left as given
            // and still multiplies the amount below.
            amount *= rate;
            rate = 1;
            type = 0;
        }

        try {
            // The row key is material, unit, store, size and colour; size and colour go through
            // quoteSafe.
            tmpFilter = "MaterialGUID = '" + guid + "' and Unity = " + type;
            tmpFilter = tmpFilter + " and StoreGUID = '" + storeGuid + "'";
            tmpFilter = tmpFilter + " and Size = '" + quoteSafe(size) + "'";
            tmpFilter = tmpFilter + " and Color = '" + quoteSafe(color) + "'";

            int recordCount = AppContext.getLocalDatabase().getCount(
                    "InventoryStore", tmpFilter);

            // When matching rows exist, amount * rate is added to Qty on every row the filter
            // matches. Otherwise a single new row is inserted with that quantity.
            if (recordCount > 0) {
                String updateSql = "update InventoryStore set Qty = Qty + "
                        + Double.toString(amount * rate) + " where " + tmpFilter;
                AppContext.getLocalDatabase().execSQL(updateSql);
                return true;
            } else {
                // The insert binds its values as parameters, stamps the current time and user, and
                // creates a new GUID for the row.
                ArbDbStatement statement = AppContext.getLocalDatabase()
                        .compileStatement(
                                " insert into InventoryStore "
                                        + " (MaterialGUID, Unity, Qty, Size, Color, "
                                        + " CostGUID, StoreGUID, ModifiedDate, UserGUID, GUID) "
                                        + "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ? ) ");
                statement.bindGuid(1, guid);
                statement.bindInt(2, type);
                statement.bindDouble(3, amount * rate);
                statement.bindStr(4, size);
                statement.bindStr(5, color);
                statement.bindGuid(6, mainPage.costGuid);
                statement.bindGuid(7, storeGuid);
                statement.bindDateTime(8, AppContext.getDateTimeNow());
                statement.bindGuid(9, AppContext.currentUserGuid);
                statement.bindGuid(10, ArbSQLGlobal.newGuid());

                statement.executeInsert();
                return true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
            // Failures are logged and shown in a dialog; when the app is not offline, a second
            // message is also shown.
            mainPage.showMesDialog(R.string.error_inserting_data);
            if (!AppContext.isOffline(mainPage))
                mainPage.showMes(R.string.error_saving_data);
            return false;
        }
    }

    /**
     * Finds which alternative unit a barcode stands for by comparing it with Barcode2 to Barcode5
     * of the material on the server database. Types 1 to 4 match the Unity values the list query
     * maps to Unit2Fact to Unit5Fact. An empty barcode skips the query, and no match, a match on
     * the main Barcode only, or an error returns item as ItemSettings built it.
     */
    public static ItemSettings loadMaterialUnits(
            String guid, String barcodeStr) {
        ItemSettings item = new ItemSettings();
        String sqlCmd = "";
        ArbDbCursor table = null;

        try {
            sqlCmd = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5, "
                    + "Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact";
            sqlCmd = sqlCmd + " from Materials ";
            sqlCmd = sqlCmd + " where GUID = '" + guid + "' ";

            if (barcodeStr.equals("") == false) {
                try {

                    table = AppContext.getServerDb().rawQuery(sqlCmd);
                    table.moveToFirst();
                    if (!table.isAfterLast()) {

                        String str2 = table.getStr("Barcode2");
                        String str3 = table.getStr("Barcode3");
                        String str4 = table.getStr("Barcode4");
                        String str5 = table.getStr("Barcode5");

                        // The checks run in order without else, so a later column wins: a code
                        // stored in both Barcode2 and Barcode4 ends as type 3 with Unit4Fact.
                        if (str2.equals(barcodeStr)) {
                            item.type = 1;
                            item.factor = table.getDouble(
                                    "Unit2Fact");
                        }
                        if (str3.equals(barcodeStr)) {
                            item.type = 2;
                            item.factor = table.getDouble(
                                    "Unit3Fact");
                        }

                        if (str4.equals(barcodeStr)) {
                            item.type = 3;
                            item.factor = table.getDouble(
                                    "Unit4Fact");
                        }

                        if (str5.equals(barcodeStr)) {
                            item.type = 4;
                            item.factor = table.getDouble(
                                    "Unit5Fact");
                        }
                    }
                } finally {
                    if (table != null) {
                        table.close();
                        table = null;
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
        }
        return item;
    }

    /**
     * Returns true when a stock entry was queued. Lookups stop at the first hit: barcode, then
     * Code, Name or LatinName, then size and colour parsing. If all of them fail, the barcode
     * field text is selected for retyping.
     */
    public final boolean handleScannedCode(String code) {
        try {
            String scannedCode = "";
            String size = "";
            String color = "";

            // Without a chosen store, nothing is looked up.
            final String selectedStore = storesEdit.getReportGUID();
            if (selectedStore.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.text_noStorechoose);
                return false;
            }

            // A non-empty title from findBarcodeInfo replaces the code and supplies size and
            // colour. Otherwise the raw code is used with empty size and colour.
            DialogTexts barcodePropsParsed = MaterialQueries.findBarcodeInfo(code);
            if (!(barcodePropsParsed.title.equals(""))) {
                scannedCode = barcodePropsParsed.title;
                size = barcodePropsParsed.subtitle;
                color = barcodePropsParsed.hint;
            } else {
                scannedCode = code;
            }

            scannedCode = scannedCode.trim();
            if (scannedCode.equals("") == false) {

                String guid = "";

                guid = PosHelpers.findMaterialByBarcode(scannedCode, "");

                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {

                    // One unit of the barcode's unit type is queued, with that unit's factor as
                    // the rate.
                    ItemSettings settings = loadMaterialUnits(guid, scannedCode);
                    queueStockEntry(selectedStore, guid, 1, settings.type,
                            settings.factor, size, color);
                    return true;
                }
                // Case-insensitive match on Code, Name or LatinName among materials with IsView =
                // 1. The OR group is parenthesised so IsView applies to all three. A hit queues
                // one base unit.
                guid = AppContext.getServerDb().getValueGuid("Materials",
                        "GUID", "(IsView = 1) and (UPPER(Code) = '"
                                + quoteSafe(scannedCode.toUpperCase()) + "'"
                                + " or UPPER(Name) = '"
                                + quoteSafe(scannedCode.toUpperCase()) + "'"
                                + " or UPPER(LatinName) = '"
                                + quoteSafe(scannedCode.toUpperCase()) + "')");
                if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                    queueStockEntry(selectedStore, guid, 1, 0, 1, size, color);
                    return true;
                }
                // The last pass works on the trimmed code and does not pass on the size and colour
                // from findBarcodeInfo.
                if (handleSizeColorLookup(selectedStore, scannedCode)) {
                    return true;
                }
                barcodeEdit.selectAll();
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc401", e);
            return false;
        }

    }

    /**
     * Parses a code that embeds a size code, a colour code or both, using the barcode settings in
     * SettingsActivity. It queues one base unit when at least one property name resolves. It runs
     * only when a size or colour property setting is non-zero, and returns false on any miss or
     * error.
     */
    public final boolean handleSizeColorLookup(String selectedStore, String rawCode) {
        String scannedCode = rawCode;
        String tmpFilter = "";

        try {
            String barcode = "";
            String colorCode = "";

            int barcodeProprty = SettingsActivity.barcodeProprty;
            if (barcodeProprty != 0 || SettingsActivity.barcodeProprtyColor != 0) {
                String dropCode = SettingsActivity.barcodeBegin;
                ParamItem barcodeResult = AppState.buildKeyValue(
                        scannedCode,
                        SettingsActivity.barcodeCode, SettingsActivity.barcodeQty, dropCode,
                        SettingsActivity.barcodePrice, barcodeProprty, SettingsActivity.barcodeProprtyColor);
                // key is looked up as a material barcode, while value and extra are used as the
                // size and colour codes. An empty key ends the lookup.
                String dropStr = barcodeResult.key;
                if (dropStr.equals("") == false) {
                    barcode = (String) barcodeResult.value;
                    colorCode = (String) barcodeResult.extra;
                    if (!barcode.equals("") || !colorCode.equals("")) {
                        String matGuid = PosHelpers.findMaterialByBarcode(dropStr, "");

                        if (!(matGuid.equals("00000000-0000-0000-0000-000000000000"))) {

                            String Size = "";
                            if (!(barcode.equals("") == true)) {
                                // The size code is resolved to a name through PropertyItems under
                                // the material's SizeGUID; the colour block below does the same
                                // through ColorGUID.
                                tmpFilter = "select PropertyItems."
                                        + AppContext.getNameColumn()
                                        + " as Name";
                                tmpFilter = tmpFilter
                                        + " from PropertyItems "
                                        + " inner join Materials on Materials.SizeGUID "
                                        + "= PropertyItems.ParentGUID ";
                                tmpFilter = tmpFilter
                                        + " where Materials.GUID = '"
                                        + matGuid + "' ";
                                tmpFilter = tmpFilter
                                        + " and PropertyItems.Code = '"
                                        + quoteSafe(barcode) + "' ";

                                Size = AppContext.getServerDb()
                                        .getValueSQL(tmpFilter, "Name", "");

                            }

                            String Color = "";
                            if (!(colorCode.equals("") == true)) {
                                tmpFilter = "select PropertyItems."
                                        + AppContext.getNameColumn()
                                        + " as Name";
                                tmpFilter = tmpFilter
                                        + " from PropertyItems "
                                        + " inner join Materials on Materials.ColorGUID "
                                        + "= PropertyItems.ParentGUID ";
                                tmpFilter = tmpFilter
                                        + " where Materials.GUID = '"
                                        + matGuid + "' ";
                                tmpFilter = tmpFilter
                                        + " and PropertyItems.Code = '"
                                        + quoteSafe(colorCode) + "' ";
                                Color = AppContext.getServerDb()
                                        .getValueSQL(tmpFilter, "Name", "");
                            }

                            // Either name alone is enough: if only the size is found, Color stays
                            // empty and the entry is still queued.
                            if (!(Size.equals("") == true)
                                    || !(Color.equals("") == true)) {
                                queueStockEntry(selectedStore, matGuid,
                                        1, 0, 1, Size, Color);
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc107", e);
        }
        return false;
    }

    /**
     * Builds the bottom label from the screen name, then the store name, then the cost name,
     * joined with " / ". Each name is read from the server database's name column.
     */
    public final void updateTitle() {
        String selectedStore = storesEdit.getReportGUID();
        titleHelp = getLang(R.string.txt_manual_inventory);

        // titleHelp keeps the screen name only; the bottom label also shows store and cost
        String title = titleHelp;
        if (!selectedStore.equals("00000000-0000-0000-0000-000000000000")) {
            title = title + " / " + AppContext.getServerDb().getValueStr("Stores",
                    AppContext.getNameColumn(), "GUID = '" + selectedStore + "'", "");
        }

        if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
            title = title
                    + " / "
                    + AppContext.getServerDb().getValueStr("Cost",
                    AppContext.getNameColumn(),
                    "GUID = '" + costGuid + "'", "");
        }

        summaryText.setText(title);
    }

    /**
     * Shows the txt_delete_all prompt. Because setCancelable is false, the back key cannot dismiss
     * it, so one of the two buttons must be pressed.
     */
    public final void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getLang(R.string.txt_delete_all));
        builder.setCancelable(false);
        builder.setPositiveButton(getLang(R.string.txt_yes),
                new ConfirmDialogDispatcher(this, 6));
        builder.setNeutralButton(getLang(R.string.txt_no),
                new DialogButtonListener(4));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The adapter constructor runs the query on the calling thread, then UiUpdateTask3 is posted
     * to the UI thread. loading is reset in finally, so a failed load does not block later
     * reloads.
     */
    public final void refreshListView(String materialGuid, String storeGuid) {

        try {
            loading = true;

            rowAdapter = new InventoryRowAdapter(this, listView,
                    materialGuid, storeGuid, costGuid);
            this.runOnUiThread(new UiUpdateTask3(this, 21));

        } catch (Exception e) {
            ArbGlobal.addError("Acc1179", e);
        } finally {
            loading = false;
        }
    }

    /**
     * Ignored while a reload is in progress, and a selected store is required. For SQLite2
     * databases the list is rebuilt synchronously. Otherwise a progress dialog is shown and handed
     * to a new SyncWorker thread. showAlertIfNoStore decides whether a missing store is reported.
     */
    public final void loadInventory(String materialGuid,
                       boolean showAlertIfNoStore) {
        if (loading == false) {

            String storeGuid = storesEdit.getReportGUID();
            if (!storeGuid.equals("00000000-0000-0000-0000-000000000000")) {

                if (AppContext.getLocalDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
                    refreshListView(materialGuid, storeGuid);
                } else {
                    ProgressDialog progressThread = ProgressDialog.show(this,
                            "", getLang(R.string.str_loading), true);
                    SyncWorker workerThread = new SyncWorker(
                            this, materialGuid, storeGuid, progressThread, 5);
                    workerThread.start();
                }
                return;
            } else if (showAlertIfNoStore) {
                showMes(R.string.text_noStorechoose);
            }
        }
    }

}
