/*
 * Turns a button press into one of two actions on the Bonds screen's current bond, chosen by the
 * mode fixed at construction. Any exception from either action is logged under Acc1161 and does
 * not reach the dialog. The export builds a jxl workbook with one sheet: a header row, then one
 * row per EntryBondsItems line of the bond, read through a query joined to Accounts. Only after
 * the cursor is closed is the workbook written, closed and passed to AppStorage.shareInvoice.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import java.io.File;
import java.util.Locale;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Buttons of the "export bond?" question (long press on the Bonds screen, ItemLongClickListener
 * 10). Mode 0 opens the bond's report (StylePrint), from which it is printed or shared; mode 1
 * writes the bond's lines (account code and name, debit, credit, notes) to an .xls sheet and
 * shares it, as the report Excel export does.
 */
public final class BondExportClickListener implements DialogInterface.OnClickListener {
    public final Bonds bonds;
    public final int mode;

    public BondExportClickListener(Bonds bonds, int mode) {
        this.bonds = bonds;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            // Every mode other than 0 takes the export path.
            if (mode == 0) {
                bonds.launchReport(false);
            } else {
                exportToExcel();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1161", e);
        }
    }

    public final void exportToExcel() throws Exception {
        if (bonds.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
            return;
        // The name is the database folder's files subfolder plus the title passed through
        // ArbFile.correctFileTitle; for index 7 that title starts as Bond_7, before .xls is
        // appended.
        String fileName = StoragePaths.getDatabaseFolder() + "files" + File.separator
                + ArbFile.correctFileTitle("Bond_" + bonds.currentIndex) + ".xls";
        File outputFile = new File(AppStorage.getInternalFilesDir(AppContext.mainActivity), fileName);
        WorkbookSettings settings = new WorkbookSettings();
        settings.setLocale(new Locale("en", "EN"));
        WritableWorkbook workbook = Workbook.createWorkbook(outputFile, settings);
        WritableSheet sheet = workbook.createSheet("Bond " + bonds.currentIndex, 0);
        sheet.addCell(new Label(0, 0, "Code"));
        sheet.addCell(new Label(1, 0, "Account"));
        sheet.addCell(new Label(2, 0, "Debit"));
        sheet.addCell(new Label(3, 0, "Credit"));
        sheet.addCell(new Label(4, 0, "Notes"));
        // The left join keeps item lines that have no matching account, and ordering by Number
        // keeps the sheet rows in the bond's line order.
        String sql = " select Accounts.Code as Code, Accounts." + AppContext.getNameColumn() + " as Name,"
                + " EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, EntryBondsItems.Notes as Notes"
                + " from EntryBondsItems left join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID"
                + " where EntryBondsItems.ParentGUID = '" + bonds.currentGuid + "' order by EntryBondsItems.Number ";
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        try {
            // Data starts at row 1 because row 0 holds the headers; only Debit and Credit become
            // numeric cells.
            int row = 1;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sheet.addCell(new Label(0, row, cursor.getStr("Code")));
                sheet.addCell(new Label(1, row, cursor.getStr("Name")));
                sheet.addCell(new Number(2, row, cursor.getDouble("Debit")));
                sheet.addCell(new Number(3, row, cursor.getDouble("Credit")));
                sheet.addCell(new Label(4, row, cursor.getStr("Notes")));
                row++;
                cursor.moveToNext();
            }
        } finally {
            // Runs even if adding a cell throws, and the exception then goes on to onClick's
            // handler.
            cursor.close();
        }
        workbook.write();
        workbook.close();
        AppStorage.shareInvoice(AppContext.mainActivity, outputFile, "xlsx", "", true);
    }
}
