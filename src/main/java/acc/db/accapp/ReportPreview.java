/*
 * Shows a built report and drives its print, email, export, spreadsheet and detail outputs from
 * one set of header values. onCreate reads the SQL and header text from Intent extras, wires the
 * toolbar images to listeners with numeric codes, and starts BackgroundTask3 behind a progress
 * dialog. The output methods copy the header fields, the adapter in filter and the non-empty
 * filterValues into a renderer or exporter before running it. Column settings pass through the
 * static savedRows, which prepareItems fills and each instance copies into rowsCopy on creation.
 * convertRows rewrites money columns of a column-major string grid into another currency.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbLang;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;

import java.util.List;

public class ReportPreview extends ScreenBaseActivity {

    /**
     * Adapter with the loaded rows; it is handed to every renderer and exporter, and applySearch
     * searches it.
     */
    public ReportAdapter filter;
    public boolean showPrices = true;
    public String reportType = "";
    public ListView listView;
    public boolean isLatinName = false;
    public ArbLang lang;
    /**
     * Shared by all instances: prepareItems replaces it and onCreate copies it, so it has to be
     * set before the activity is created.
     */
    public static SettingsState[] savedRows;

    public String dateFrom = "";
    public String dateTo = "";
    public String searchText = "";

    public String currencyName = "";
    public String currencyGuid = "";

    public String costReport = "";
    public String filterName = "";
    public String filterLabel = "";

    /**
     * Fifteen slots that onCreate sets to empty strings; the output methods copy out only the
     * non-empty ones, in order.
     */
    public String[] filterValues;
    public String sql;
    /**
     * Stays empty when the sql2 extra cannot be read.
     */
    public String sqlSecondary  = "";
    public boolean loadingDone = false;
    public SettingsState[] rowsCopy;
    /**
     * Taken from AppOptions.isMssqlSyncEnabled; when true, convertRows leaves the data unchanged.
     */
    public boolean noConversion = false;
    public ArbDBEditText searchEdit;

    public ArbDbSQL getDatabase() {
        return AppContext.getDatabase();
    }

    public final ReportBitmapRenderer createTask(){
        try {

            // Row height and gravity for the renderer come from the report printer settings.
            CellInfo cellInfo = AppPrintManager.loadPrinterConfig(AppOptions.printerReportsDef);
            ReportBitmapRenderer task = new ReportBitmapRenderer(isLatinName, cellInfo.height, cellInfo.gravity);
            task.reportType = getLang(reportType);
            task.dateFrom = dateFrom;
            task.dateTo = dateTo;
            task.currencyName = currencyName;
            task.costCenterName = costReport;
            task.searchValue = this.searchText;
            task.filterName = filterName;
            task.data = filter;
            // Non-empty values are packed into task.totals from task.totalCount onward, so gaps
            // vanish. With "", "A", "", "B" in the first slots, "A" and "B" become the next two
            // totals.
            for(int i = 0; i < filterValues.length; i++) {
                if( !filterValues[i].equals("") ){
                    task.totals[task.totalCount] = filterValues[i];
                    task.totalCount++;
                }
            }
            return task;
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
        // Any failure is logged as Acc453 and yields null, which startDetailTask checks before
        // use.
        return null;
    }

    public final void startPrint(boolean groupingEnabled) {
        // The demo print limit is checked before any dialog is shown, so a refused request shows
        // nothing.
        if( !AppOptions.checkPrintDemoLimit(this) )
            return;
        try {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.txtLoadingBuildReport), true);
            // The last argument selects the output: 2 here, 1 in startEmail and 0 in startExport.
            // The three methods differ only in that value, and each hands its progress dialog to
            // the task.
            PreviewTask task = new PreviewTask(
                    this, groupingEnabled, progressDialog, 2);
            task.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public final void startEmail(boolean groupingEnabled) {
        if( !AppOptions.checkPrintDemoLimit(this) )
            return;
        try {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.txtLoadingBuildReport), true);
            PreviewTask task = new PreviewTask(
                    this, groupingEnabled, progressDialog, 1);
            task.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public final void startExport(boolean groupingEnabled) {
        if( !AppOptions.checkPrintDemoLimit(this) )
            return;
        try {
            ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.txtLoadingBuildReport), true);
            PreviewTask task = new PreviewTask(
                    this, groupingEnabled, progressDialog, 0);
            task.start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }

    public static void startPdfTask(ReportPreview host, boolean grouped) {
        // Nothing is built unless storage is writable; otherwise a warning with txtCantWriteRight
        // is given.
        if (!AppStorage.checkWritableOrWarn(host, host.getLang(R.string.txtCantWriteRight), true))
            return;
        try {
            CsvExporter exporter = new CsvExporter(host.getLang(host.reportType), grouped);
            exporter.title = host.reportType;
            exporter.firstLine = host.dateFrom;
            exporter.secondLine = host.dateTo;
            exporter.customer = host.currencyName;
            exporter.period = host.costReport;
            exporter.footer = host.searchText;
            exporter.report = host.filter;
            // Non-empty filter values are packed into extraLines the same way createTask packs
            // totals.
            for (int index = 0; index < host.filterValues.length; index++) {
                if (!host.filterValues[index].equals("")) {
                    exporter.extraLines[exporter.extraCount] = host.filterValues[index];
                    exporter.extraCount++;
                }
            }
            exporter.writeReport();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc453", ex);
        }
    }

    public static void startExcelTask(ReportPreview host, boolean grouped) {
        if (!AppStorage.checkWritableOrWarn(host, host.getLang(R.string.txtCantWriteRight), true))
            return;
        try {
            ExcelReportWriter exporter = new ExcelReportWriter(host.getLang(host.reportType), grouped);
            exporter.sheetName = host.reportType;
            exporter.headerTop = host.dateFrom;
            exporter.headerBottom = host.dateTo;
            exporter.filterText = host.currencyName;
            exporter.footerText = host.costReport;
            exporter.noteText = host.searchText;
            exporter.report = host.filter;
            for (int index = 0; index < host.filterValues.length; index++) {
                if (!host.filterValues[index].equals("")) {
                    exporter.groupNames[exporter.groupCount] = host.filterValues[index];
                    exporter.groupCount++;
                }
            }
            exporter.exportReport();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc453", ex);
        }
    }

    public static void startDetailTask(ReportPreview host, boolean grouped) {
        if (!AppStorage.checkWritableOrWarn(host, host.getLang(R.string.txtCantWriteRight), true))
            return;
        try {
            ReportBitmapRenderer task = host.createTask();
            if (task != null) {
                // The key built by the renderer becomes its print name, filterLabel goes to
                // printerName, and the grouped flag sets isPreview.
                String reportName = task.buildKey();
                String reportLabel = host.filterLabel;
                task.context = host;
                task.printName = reportName;
                task.isPreview = grouped;
                task.printerName = reportLabel;
                task.getBitmaps(3);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc453", e);
        }
    }

    public static void applySearch(ReportPreview host) {
        try {
            String pattern = host.searchEdit.getText().toString();
            // An empty search leaves the current selection as it is.
            if (!pattern.equals("")) {
                host.filter.selectMatching(pattern);
            }
        } catch (Exception err) {
            ArbGlobal.addError("Acc1054", err);
        }
    }

    /** The search box changed: the first row matching its text is selected. */
    public static void ignoreText(ReportPreview host) {
        applySearch(host);
    }

    @Override
    public final String getLocalized(int id){
        // Without Latin names, translation goes through AppContext alone. Otherwise the string
        // resource passes through an ArbLang that is built once and cached in lang.
        if( !isLatinName )
            return AppContext.translate(id);
        String text = getString(id);
        if( lang == null ){
            AccountMainActivity context = AppContext.mainActivity;
            int number = AppOptions.langType;
            try{
                lang = new ArbLang(context);
                int en = ArbFile.getRawID(context, "lang_en");
                int ar = ArbFile.getRawID(context, "lang_ar");
                int lastLang = ArbInfo.getFileLang(context, number);
                // A langType of 2 or more loads with EngToLat, 1 loads with EngToArb, and any
                // other value loads with no conversion.
                if(number >= 2){
                    lang.load(en, ar, lastLang, ArbLang.TConvertType.EngToLat);
                }else if(number == 1){
                    lang.load(en, ar, lastLang, ArbLang.TConvertType.EngToArb);
                }else {
                    lang.load(en, ar, lastLang, ArbLang.TConvertType.None);
                }

            }catch (Exception err){
                ArbGlobal.addError("DB067", err);
            }
        }
        // If ArbLang cannot be constructed, lang stays null, the raw resource string is returned
        // and the next call tries again. If load fails after construction, the object is kept and
        // used.
        return lang == null ? text : AppContext.shapeText(lang.getLang(text));
    }

    /**
     * Builds new SettingsState objects from savedRows, so field changes on rowsCopy do not reach
     * the shared array; label is copied as a reference. A null savedRows throws here.
     */
    public final void copyRowsToTemp(){
        rowsCopy = new SettingsState[savedRows.length];
        for(int i = 0; i < rowsCopy.length; i++){
            rowsCopy[i] = new SettingsState();
            rowsCopy[i].rate = savedRows[i].rate;
            rowsCopy[i].count = savedRows[i].count;
            rowsCopy[i].label = savedRows[i].label;
            rowsCopy[i].precision = savedRows[i].precision;
            rowsCopy[i].visible = savedRows[i].visible;
        }
    }

    /**
     * Rebuilds savedRows from the list field by field, discarding the earlier array.
     */
    public static void copyRowsFromList(List<SettingsState> list){
        savedRows = new SettingsState[list.size()];
        for(int i = 0; i < savedRows.length; i++){
            savedRows[i] = new SettingsState();
            savedRows[i].rate = list.get(i).rate;
            savedRows[i].count = list.get(i).count;
            savedRows[i].label = list.get(i).label;
            savedRows[i].precision = list.get(i).precision;
            savedRows[i].visible = list.get(i).visible;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            noConversion = AppOptions.isMssqlSyncEnabled();
            // Filled with empty strings first, so the equals checks in the output methods never
            // meet null.
            filterValues = new String[15];

            for(int i = 0; i < filterValues.length; i++)
                filterValues[i] = "";

            // This runs inside the try, so a null savedRows ends onCreate here with Acc303 logged
            // and no layout set.
            copyRowsToTemp();

            reportType = getExtrasStr("typeReport");
            dateFrom = getExtrasStr("dateFrom");
            dateTo = getExtrasStr("dateTo");
            currencyName = getExtrasStr("currencyNameReport");
            currencyGuid = getExtrasGUID("currencyGuidReport");
            this.searchText = getExtrasStr("searchReport");

            isLatinName = getExtrasBool("isLatinName");
            showPrices = AppStorage.isViewIdState("preview_prices_report");
            // Price decimals follow the currency passed in the extras.
            DecimalsPrice  = AppContext.settingsHolder.findItemByCode(currencyGuid).decimals;

            ArbGlobal.addMes("isLatinName: " + isLatinName);
            try{
                costReport = getExtrasStr("costReport");
                filterName = getExtrasStr("filterNameReport");
                // These two extras may be missing: null becomes an empty string, and any exception
                // in this block is ignored.
                if(filterName == null ){
                    filterName = "";
                }
                if( costReport == null)
                costReport = "";
            }catch (Exception ex){

            }


            sql = getExtrasStr("sql");
            try{
                sqlSecondary = getExtrasStr("sql2");
            }catch (Exception ex){}


            setContentView(R.layout.list_container_report_preview);

            // Titles
            TextView titleView = (TextView) findViewById(R.id.titleLabel);
            // Name title
            String filterValue = reportType;
            // The title is the report type plus " / " and the search text when there is one, for
            // example "Sales / abc".
            if( !this.searchText.equals("") )
                filterValue += " / " + this.searchText;
            titleView.setText(filterValue);
            titleView.setOnClickListener(new MenuClickListener(6));
            titleView.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            setLayoutColorAndLang();
            // The image listeners get these codes: print 2, excel 4, email 1, share 3, export 0
            // and find 5. Email, share and export also get long-click handlers.
            ImageView printView = (ImageView) findViewById(R.id.printView);
            printView.setOnClickListener(new PreviewClickListener(this, 2));

            ImageView excelView = (ImageView) findViewById(R.id.excelView);
            excelView.setOnClickListener(new PreviewClickListener(this, 4));

            ImageView emailView = (ImageView) findViewById(R.id.emailView);
            emailView.setOnClickListener(new PreviewClickListener(this, 1));
            emailView.setOnLongClickListener(new PreviewLongClickListener(this, 1));

            ImageView shareView = (ImageView) findViewById(R.id.shareView);
            shareView.setOnClickListener(new PreviewClickListener(this, 3));
            shareView.setOnLongClickListener(new PreviewLongClickListener(this, 2));

            ImageView exportView = (ImageView) findViewById(R.id.exportView);
            exportView.setOnClickListener(new PreviewClickListener(this, 0));
            exportView.setOnLongClickListener(new PreviewLongClickListener(this, 0));

            searchEdit = (ArbDBEditText) findViewById(R.id.toolbarSearch);
            ImageView searchView = (ImageView) findViewById(R.id.btnFind);
            searchView.setOnClickListener(new PreviewClickListener(this,5));
            searchEdit.addTextChangedListener(new SwitchTextWatcher(this,12));

            // Loading starts in BackgroundTask3 with code 16 only after every listener is
            // attached.
            ProgressDialog pd = ProgressDialog.show(this, "", this.getLang(R.string.txtLoadingBuildReport), true);
            new BackgroundTask3(this,pd,16).start();
        }catch (Exception err){
            ArbGlobal.addError("Acc303",err);
        }
    }

    public void setFilter(ReportAdapter filter) {
    }

    // The previews show their totals under these names too.
    public final void setTotalText(int rowIndex, String newValue) { showMessageOnUi(rowIndex, newValue); }
    /**
     * All four names route to showMessageOnUi, so a background task can set any footer or total
     * text.
     */
    public final void setFooterText(int rowIndex, String newValue) { showMessageOnUi(rowIndex, newValue); }
    public final void setRowNote(int rowIndex, String newValue) { showMessageOnUi(rowIndex, newValue); }
    public final void addFooterLine(int rowIndex, String newValue) { showMessageOnUi(rowIndex, newValue); }

    public static void prepareItems(List<SettingsState> list) {
        copyRowsFromList(list);
    }

    /** Restores the record with this GUID from the recycle bin; previews of deleted records override it. */
    public void onFilterChanged(String text) {
    }

    /** Runs the confirmed restore action of a row of the card dialog (tags 19 and 20). */
    public final void openItem(String guid) {
        onFilterChanged(guid);
    }

    /**
     * The update is posted with runOnUiThread, so callers on any thread may use it;
     * ReportTotalUpdater receives the row index and text.
     */
    public final void showMessageOnUi(int rowIndex, final String newValue) {
        runOnUiThread(new ReportTotalUpdater(this, rowIndex, newValue));
    }

    /**
     * data is column-major, data[column][row]. Rows startIndex to endIndex inclusive are rewritten
     * in place as strings.
     */
    public final void convertRows(String[][] data, final int startIndex, final int endIndex, final String targetCurrency, final int exchangeRateCol,
                             final int idCol, final int pricePerUnitCol, final int[] targetCols){
        // Nothing is converted when noConversion is set or the target is the main currency.
        if( noConversion ) return;
        if( AppContext.isMainCurrency(targetCurrency)) return;
        for(int i = startIndex; i <= endIndex; i++) {
            // The target currency rate is looked up per row, using the value in that row's
            // exchangeRateCol.
            double multiplyFactor = AppContext.getCurrencyRate(targetCurrency, data[exchangeRateCol][i]);
            String recordCurrency = data[idCol][i];
            double pricePerUnit = ArbConvert.StrToDouble(data[pricePerUnitCol][i]);
            double[] newValues = new double[targetCols.length];
            for(int j = 0; j < newValues.length; j++)
                newValues[j] = ArbConvert.StrToDouble(data[targetCols[j]][i]);

            // Rows whose currency column holds the all-zero GUID keep their values.
            if( !recordCurrency.equals("00000000-0000-0000-0000-000000000000") ) {
                // A row already in the target currency (compared ignoring case) is divided by its
                // own pricePerUnit when that is non-zero, so 375 with pricePerUnit 3.75 becomes
                // 100. Other rows use the looked-up factor, so 50 with a factor of 2 becomes 25.
                if( targetCurrency.toUpperCase().equals(recordCurrency.toUpperCase()) ){
                    // Dividing by multiplied factor
                    if( pricePerUnit != 0 )
                        multiplyFactor = pricePerUnit;
                    for(int j = 0; j < newValues.length; j++) newValues[j] /= multiplyFactor;
                } else {
                    for(int j = 0; j < newValues.length; j++) newValues[j] /= multiplyFactor;
                }
                // Results are stored back through trimZeroDecimal.
                for(int j = 0; j < newValues.length; j++)
                    data[targetCols[j]][i] = AppStorage.trimZeroDecimal(newValues[j]);
            }
        }
    }

    public final void convertColumn(String[][] data, final String targetCurrency, final int exchangeRateCol,
                               final int idCol, final int pricePerUnitCol, final int[] targetCols){
        // Covers every row and takes the row count from column 0. An empty column 0 gives endIndex
        // -1, so no row is touched.
        convertRows(data, 0, data[0].length - 1, targetCurrency, exchangeRateCol, idCol, pricePerUnitCol, targetCols);
    }

}
