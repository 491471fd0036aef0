/*
 * Edits rows of the Printers table through the NameCodeEditor base, with nine extra columns that
 * setupExtra declares, readExtraColumns copies into the widgets and bindExtraParams binds back in
 * the same order after the base's own parameters. The company spinner drives the model spinner:
 * updateModelList rebuilds the model list only when the company index changes, and
 * readExtraColumns calls it before restoring the saved model position so that position lands in
 * the right list. The discovery methods start an Epson discovery, then a progress dialog and a
 * BackgroundTask2 worker, while printReceipt renders a sample bill bitmap and hands it to a
 * GoldenPrinter. lastCompanyIndex and pendingDiscovery carry state between calls, and finish flags
 * any pending discovery as cancelled.
 */
package acc.db.accapp;

import acc.db.acclib.CompanyPrinterSpinner;
import acc.db.acclib.ContactPrinterSpinner;
import acc.db.acclib.SizePaperSpinner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Spinner;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;

import java.sql.SQLException;

import app.printer2.GoldenPrinter;
import app.printer2.BasePrinter;
import app.printer2.PrinterDiscoveryListener;
import app.printer2.LegacyEpsonPrinter;
import app.printer2.EpsonPrinter;

public class CardPrinters extends NameCodeEditor {
    /**
     * Fallback model position, used when a stored Model index is not inside the list built for the
     * stored company.
     */
    public static final int NO_SELECTION = 0;

    public Spinner modelSpinner;
    public ArbDBEditText serverEdit;
    public ArbDBEditText footerEdit;
    public CompanyPrinterSpinner companySpinner;
    public ContactPrinterSpinner contactSpinner;
    public SizePaperSpinner sizeSpinner;
    public CheckBox printImageCheck;
    public CheckBox buzzerCheck;
    public CheckBox openDrawerCheck;

    public ProgressBar progressBar;

    /**
     * Company index the model list was last built for; -1 means no list has been built yet, so the
     * first call with any other index builds one.
     */
    public int lastCompanyIndex = -1;
    /**
     * Only read in finish, where its cancelled flag is set before the screen closes.
     */
    public IpScanner pendingDiscovery;

    @Override
    public final void setupExtra() {
        // bindExtraParams binds these in the same order, Company at start + 1 through IsOpenDrawer
        // at start + 9, so adding or reordering a column here means shifting those offsets too.
        addExtraColumn("Company");
        addExtraColumn("Model");
        addExtraColumn("Server");
        addExtraColumn("Footer");
        addExtraColumn("Contact");
        addExtraColumn("IsPrintImage");
        addExtraColumn("IsBuzzer");
        addExtraColumn("Size");
        addExtraColumn("IsOpenDrawer");
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        // Company is applied first and the model list rebuilt from it, so the stored Model
        // position at the end is applied to that company's list, not to the previous one.
        companySpinner.setSelection(cursor.getInt("Company"));
        updateModelList();
        serverEdit.setText(cursor.getStr("Server"));
        footerEdit.setInt(cursor.getInt("Footer"));
        contactSpinner.setSelection(cursor.getInt("Contact"));
        printImageCheck.setChecked(cursor.getBool("IsPrintImage"));
        buzzerCheck.setChecked(cursor.getBool("IsBuzzer"));
        sizeSpinner.setIndex(cursor.getInt("Size"));
        openDrawerCheck.setChecked(cursor.getBool("IsOpenDrawer"));
        int modelIdx = cursor.getInt("Model");
        // Guards against a stored position past the end of the list: with a stored Model of 13 and
        // a five-entry list, the spinner falls back to NO_SELECTION.
        if (modelSpinner.getCount() > modelIdx) {
            modelSpinner.setSelection(modelIdx);
        } else {
            modelSpinner.setSelection(NO_SELECTION);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int start) throws SQLException {
        // Company, Model, Contact and Size are stored as spinner positions, so a stored Model is
        // only meaningful against the same model list order that updateModelList builds.
        stmt.bindInt(start + 1, companySpinner.getIndex());
        stmt.bindInt(start + 2, modelSpinner.getSelectedItemPosition());
        stmt.bindStr(start + 3, serverEdit.getStr().trim());
        stmt.bindInt(start + 4, footerEdit.getInt());
        stmt.bindInt(start + 5, contactSpinner.getIndex());
        // The helper binds IsPrintImage and returns the index at which IsBuzzer is bound next.
        int buzzerIndex = SqlHelpers.bindBoolField(printImageCheck, stmt, start + 6, start, 7);
        // the buzzer is stored off when the drawer is opened
        if (openDrawerCheck.isChecked() && buzzerCheck.isChecked()) {
            // With both boxes ticked the row stores IsBuzzer false, so reading the row back later
            // shows the buzzer unchecked; with only the buzzer ticked it stores true.
            stmt.bindBool(buzzerIndex, false);
        } else {
            stmt.bindBool(buzzerIndex, buzzerCheck.isChecked());
        }
        stmt.bindInt(start + 8, sizeSpinner.getIndex());
        stmt.bindBool(start + 9, openDrawerCheck.isChecked());
        // Returns the last index bound so the caller knows where these nine parameters end.
        return start + 9;
    }

    @Override
    public final void initViews() {
        // The layout must be set before startSetting, because startSetting looks up every widget
        // with findViewById.
        setContentView(R.layout.card_printers);
        startSetting();
    }

    @Override
    public final void clearFields(boolean order) {
        // The base is always cleared with true, whatever order is passed in.
        super.clearFields(true);
        try {
            companySpinner.setSelection(0);
            serverEdit.setText("");
            // New records default to footer 3 and contact index 1, which getPrinterModel maps to
            // type 2; size defaults to position 2.
            footerEdit.setText("3");
            contactSpinner.setSelection(1);
            printImageCheck.setChecked(true);
            buzzerCheck.setChecked(false);
            openDrawerCheck.setChecked(false);
            sizeSpinner.setIndex(2);
        } catch (Exception ex) {
            // Any exception is logged and not rethrown, so a failing widget leaves the defaults
            // after it unset.
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final void startSetting() {
        // Table name, permissions and flags are set before the base startSetting runs at the end.
        titleText = getLang(R.string.card_printers_title);
        tableName = "Printers";
        loadPermissions("card_printers", false, false);
        hasOrdColumn = true;

        addChild("Parts");

        modelSpinner = findViewById(R.id.spinner_model);
        serverEdit = findViewById(R.id.serverEdit);
        footerEdit = findViewById(R.id.edit_footer);

        companySpinner = findViewById(R.id.spinner_company);
        try {
            // Each spinner adapter is set up in its own try block, so a failure in one still lets
            // the others and the rest of the screen initialise.
            companySpinner.initSimpleAdapter(this, null, PrinterLists.companies);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        contactSpinner = findViewById(R.id.spinner_contact);
        try {
            contactSpinner.initSimpleAdapter(this, null, PrinterLists.contacts);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        progressBar = findViewById(R.id.progress_discovery);

        openDrawerCheck = findViewById(R.id.check_open_drawer);
        printImageCheck = findViewById(R.id.check_print_image);
        buzzerCheck = findViewById(R.id.check_buzzer);
        sizeSpinner = findViewById(R.id.spinner_size);
        try {
            sizeSpinner.initSimpleAdapter(this, null, PrinterLists.paperSizes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        // Both buttons use PrinterClickListener and differ only in the code passed: 1 for the
        // test-print button, 0 for the find-printer button.
        findViewById(R.id.btn_test_print).setOnClickListener(new PrinterClickListener(this, 1));
        findViewById(R.id.btn_find_printer).setOnClickListener(new PrinterClickListener(this, 0));
        // Company selections go through ItemSelectionDispatcher with code 8.
        companySpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 8));

        // Every printer held by the shared print manager is closed before this screen finishes
        // setting up.
        AppState.printManager.closeAllPrinters();
        validateAlternateCheck = true;
        // The base setup runs last, after all widgets are found and listeners attached.
        super.startSetting();
        if (AppStorage.appType == 6) enableEdges(true);
    }

    /**
     * Picks one model source per company index: 1 escposPrinterModels, 2 a fixed list of 24 Epson
     * names, 3 bixolonPrinterModels, 4 sunmiPrinterModels, anything else generalPrinterModels;
     * each gets a new adapter and a default selection. Switching from company 1 to 2 builds the
     * Epson list and selects position 6; selecting 2 again returns early, so the user's model
     * choice is kept.
     */
    public final void updateModelList() {
        int company = companySpinner.getIndex();
        if (lastCompanyIndex == company) {
            return;
        }
        // Recorded before the list is built, so repeated selection events for the same company are
        // ignored.
        lastCompanyIndex = company;

        if (company == 1) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<ActionDispatcher> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] models = getResources().getStringArray(R.array.escposPrinterModels);

            for (int i = 0; i < models.length; i++) {
                // Each model name is wrapped in an ActionDispatcher with the same code 29.
                ActionDispatcher disp = new ActionDispatcher(models[i], 29);
                adapter.add(disp);
            }
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        } else if (company == 2) {
            // Only task.activity is used here, as the adapter context and to read the Epson model
            // names.
            EpsonPrinter task = getPrinterSearch();
            Spinner spinner = modelSpinner;
            // The adapter context is the EpsonPrinter activity, which getPrinterSearch sets to
            // this screen.
            ArrayAdapter<ActionDispatcher> adapter = new ArrayAdapter<>(task.activity, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();

            // The order of these entries defines the stored Model position for company 2, so
            // inserting an entry shifts the meaning of saved rows.
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_m10), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_m30), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_p20), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_p60), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_p60ii), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_p80), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t20), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t60), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t70), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t81), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t82), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t83), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t88), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t90), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t90kp), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_u220), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_u330), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t83iii), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_t100), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_l90), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_h6000), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_m30ii), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_ts_100), 29));
            adapter.add(new ActionDispatcher(task.activity.getString(R.string.epson_tm_m50), 29));

            spinner.setAdapter(adapter);
            // Position 6 is the seventh entry, epson_tm_t20.
            spinner.setSelection(6);
        } else if (company == 3) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<ActionDispatcher> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] models = getResources().getStringArray(R.array.bixolonPrinterModels);

            for (int i = 0; i < models.length; i++) {
                ActionDispatcher disp = new ActionDispatcher(models[i], 29);
                adapter.add(disp);
            }
            spinner.setAdapter(adapter);
            // Position 13 is the fourteenth entry of bixolonPrinterModels.
            spinner.setSelection(13);
        } else if (company == 4) {
            Spinner spinner = modelSpinner;
            ArrayAdapter<ActionDispatcher> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] models = getResources().getStringArray(R.array.sunmiPrinterModels);

            for (int i = 0; i < models.length; i++) {
                ActionDispatcher disp = new ActionDispatcher(models[i], 29);
                adapter.add(disp);
            }
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        } else {
            // Company 0, which clearFields selects, falls into this branch along with any index
            // above 4.
            Spinner spinner = modelSpinner;
            ArrayAdapter<ActionDispatcher> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            adapter.clear();
            String[] models = getResources().getStringArray(R.array.generalPrinterModels);

            for (int i = 0; i < models.length; i++) {
                ActionDispatcher disp = new ActionDispatcher(models[i], 29);
                adapter.add(disp);
            }

            spinner.setAdapter(adapter);
            spinner.setSelection(0);
        }
    }

    /**
     * Maps the contact index to the type passed to the printer constructors: 2 gives 3, 1 gives 2,
     * and any other index, including 0, gives 1.
     */
    public final int getPrinterModel() {
        int type = 1;
        int connection = contactSpinner.getIndex();
        if (connection == 2) {
            type = 3;
        } else if (connection == 1) {
            type = 2;
        }
        return type;
    }

    /**
     * Reads the size index without keeping it; any exception from getIndex is logged here instead
     * of reaching printReceipt.
     */
    public final void checkPaperSize() {
        try {
            sizeSpinner.getIndex();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc315", ex);
        }
    }

    public final Bitmap buildPreviewBitmap() {
        Bitmap[] preview = null;
        // renders a sample from an early POS bill, else from an early bill
        try {
            // A POS bill with Number below 10 is tried first; if that lookup yields the constant
            // compared below, the same lookup runs on Bills.
            String gguid = AppContext.getDatabase().getValueGuid("Pos", "GUID", "Number < 10");
            if (!gguid.equals("00000000-0000-0000-0000-000000000000")) {
                int size = sizeSpinner.getIndex();
                int footer = footerEdit.getInt();
                PosBillPrinter posPrinter;
                // In remote mode posPrinter stays null, so no bitmap is built and null is returned
                // without any message.
                if (AppStorage.isRemoteMode()) {
                    posPrinter = null;
                } else {
                    posPrinter = new PosBillPrinter();
                    posPrinter.typeMerge = 0;
                    posPrinter.isArabic = false;
                    posPrinter.billGuid = gguid;
                    // The paper size position goes into copyCount and the footer value into
                    // fontSize; the Bills branch uses the same two values for copyCount and
                    // styleIndex.
                    posPrinter.copyCount = size;
                    posPrinter.fontSize = footer;
                    posPrinter.showHeader = false;
                }
                if (posPrinter != null) {
                    // Only the first bitmap of the result is returned at the end.
                    preview = posPrinter.getBitmaps(1);
                }
            } else {
                gguid = AppContext.getDatabase().getValueGuid("Bills", "GUID", "Number < 10");
                if (!gguid.equals("00000000-0000-0000-0000-000000000000")) {
                    int size = sizeSpinner.getIndex();
                    int footer = footerEdit.getInt();
                    BillPrinter printer = new BillPrinter();
                    printer.transferGuid = "00000000-0000-0000-0000-000000000000";
                    printer.isArabic = false;
                    printer.billGuid = gguid;
                    printer.isTransfer = false;
                    printer.copyCount = size;
                    printer.styleIndex = footer;
                    printer.mergeWithTransfer = false;
                    printer.showLogo = false;
                    preview = printer.getBitmaps(1);
                } else {
                    // When the Bills lookup also yields the compared constant, the user sees
                    // msg_no_bill_for_test_print and null is returned.
                    showMesDialog(getLang(R.string.msg_no_bill_for_test_print));
                }
            }
        } catch (Exception ex) {
            // Any failure in the lookups or rendering logs the error, shows the same message and
            // returns null.
            ArbGlobal.addError("Acc249", ex);
            showMesDialog(getLang(R.string.msg_no_bill_for_test_print));
        }
        // A null or empty result returns null, which printReceipt passes on to
        // showProgressAndPrint.
        if (preview == null || preview.length == 0) {
            return null;
        }
        return preview[0];
    }

    /**
     * Builds a EpsonPrinter with every field set explicitly. In this class it is used for its
     * context when filling the company 2 model list.
     */
    private EpsonPrinter getPrinterSearch() {
        EpsonPrinter task = new EpsonPrinter();
        task.connected = false;
        task.copies = 1;
        task.cutAfterPrint = true;
        task.currentPage = 0;
        task.connected = false;
        task.billCheckCount = 2;
        task.target = "";
        task.pageCount = 1;
        task.deviceName = "";
        task.address = "";
        task.billChecking = false;
        task.portReady = true;
        task.printing = false;
        task.billCheckPending = false;
        task.received = false;
        task.lastPageIndex = -1;
        task.currentPage = -1;
        task.billCheckAttempts = 0;
        // updateModelList depends on this: the Epson model names and the adapter use this screen
        // as context.
        task.activity = this;
        task.printer = null;
        task.offline = false;
        task.networkOpened = false;
        task.busy = false;
        task.ready = false;
        // The callback is a PrinterDiscoveryListener built on this same task with code 0.
        task.callback = new PrinterDiscoveryListener(task, 0);
        return task;
    }

    @Override
    public final void finish() {
        try {
            IpScanner discovery = pendingDiscovery;
            if (discovery != null) {
                // Setting the flag before super.finish lets a running scan see that the screen is
                // closing; errors are logged so super.finish is always reached.
                discovery.cancelled = true;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc315", ex);
        }
        super.finish();
    }

    public final void startEpsonDiscovery() {
        // Builds an EpsonPrinter from the selected model position and the type from
        // getPrinterModel, clears its target, device name and address, starts Epson discovery with
        // its callback, then shows a progress dialog and starts a BackgroundTask2 worker in mode
        // 3.
        ArbGlobal.addMes("printDiscoveryEpson");
        int type = getPrinterModel();
        EpsonPrinter task = new EpsonPrinter(this,
                "",
                modelSpinner.getSelectedItemPosition(),
                type,
                3);
        task.ready = true;
        task.target = "";
        task.deviceName = "";
        task.address = "";
        FilterOption filter = new FilterOption();
        filter.setDeviceType(1);
        filter.setEpsonFilter(0);
        // Discovery.start and the dialog sit in separate try blocks, so the dialog and worker
        // still start when Discovery.start throws.
        try {
            Discovery.start(task.activity,
                    filter,
                    task.callback);
        } catch (Exception ex) {
            ArbGlobal.addError("Printer010", ex);
        }
        try {
            // The last argument makes the dialog indeterminate; the dialog is handed to the
            // worker.
            ProgressDialog dialog = ProgressDialog.show(this,
                    "",
                    "Discovery. Please wait...",
                    true);
            BackgroundTask2 worker = new BackgroundTask2(this,
                    task,
                    dialog,
                    3);
            worker.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc450", ex);
        }
    }

    /**
     * Same steps as startEpsonDiscovery, but it uses a LegacyEpsonPrinter and runs the worker in mode 2.
     */
    public final void startEpsonDiscoveryAlt() {
        ArbGlobal.addMes("printDiscoveryEpson");
        int type = getPrinterModel();
        LegacyEpsonPrinter job = new LegacyEpsonPrinter(this,
                "",
                modelSpinner.getSelectedItemPosition(),
                type,
                3);
        job.ready = true;
        job.target = "";
        job.deviceName = "";
        job.address = "";
        FilterOption filter = new FilterOption();
        filter.setDeviceType(1);
        filter.setEpsonFilter(0);
        try {
            Discovery.start(job.activity,
                    filter,
                    job.callback);
        } catch (Exception ex) {
            ArbGlobal.addError("Printer010", ex);
        }
        try {
            ProgressDialog dialog = ProgressDialog.show(this, "",
                    "Discovery. Please wait...",
                    true);
            // The only step that differs in effect from startEpsonDiscovery: the worker runs in
            // mode 2 instead of 3.
            BackgroundTask2 worker = new BackgroundTask2(this,
                    job,
                    dialog,
                    2);
            worker.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc450", ex);
        }
    }

    public final void printReceipt(int mode) {
        try {
            // Trimmed the same way bindExtraParams trims the stored Server value.
            String server = serverEdit.getStr().trim();
            int type = getPrinterModel();
            BasePrinter printer = new GoldenPrinter(
                    this,
                    server,
                    mode,
                    type,
                    1);
            // The printer flags come straight from the boxes; unlike bindExtraParams, the buzzer
            // is passed as ticked even when the drawer box is ticked too.
            printer.connected = openDrawerCheck.isChecked();
            printer.billCheckPending = buzzerCheck.isChecked();
            checkPaperSize();
            // The preview may be null when no sample bill could be rendered.
            Bitmap preview = buildPreviewBitmap();
            printer.showProgressAndPrint(preview);
        } catch (Exception ex) {
            // Every failure while building or printing is logged under Acc315 with no message to
            // the user.
            ArbGlobal.addError("Acc315", ex);
        }
    }
}
