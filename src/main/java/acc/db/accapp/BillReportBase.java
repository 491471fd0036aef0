/*
 * Builds the data for printed bills, checks bill and signature data, and sends a laid-out report
 * to the Android print framework, to a PDF writer or to bitmaps. The isArabic flag, set on the
 * instance, decides which name column each SQL column fragment reads and which StringTranslator
 * method the labels pass through. addReportColumns adds derived columns to a bill cursor and fills
 * them in one pass over the rows, then writes bill totals and tax slots in a second pass.
 * getReference supplies the data for a linked invoice. checkBill and checkSignatures are static
 * checks that return false after showing a message, and printCursor uses context, printName,
 * printerName and isPreview to render.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.print.PrintAttributes;
import android.print.PrintManager;

import app.print.PageLayout;
import app.print.ReportTemplateRenderer;
import app.print.ContinuousPageRenderer;
import app.print.PdfPrintAdapter;
import app.print.StringTranslator;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Abstract, yet every method has a body. getReference and getBitmaps return fixed defaults and are
 * not final, while the other instance methods are final and the checks and balance lookup are
 * static.
 */
public abstract class BillReportBase {
    /**
     * Activity that printCursor uses to reach the print service on path 2 and to build the PDF
     * writer on path 3, so it must be set before either path runs.
     */
    public ScreenBaseActivity context;
    /**
     * Read once in the constructor from AppOptions.isMssqlSyncEnabled(), so a later change to that
     * option is not seen by an existing instance.
     */
    public boolean isEnabled = false;
    /**
     * Passed only to PdfReportWriter on the endAction 3 path.
     */
    public String printerName = "";
    /**
     * Print job name on path 2 and the name given to PdfReportWriter on path 3.
     */
    public String printName;
    /**
     * Passed only to PdfReportWriter on path 3.
     */
    public boolean isPreview;
    /**
     * When true, the *Name aliases in the column fragments read the LatinName column and the
     * *LatinName aliases read Name, and translatePrimary and translateSecondary swap the
     * StringTranslator method they call.
     */
    public boolean isArabic = false;

    /**
     * Up to 10 tax groups filled by addReportColumns. debit holds the rate, credit the summed VAT,
     * balance the summed net amount, code the tax name and name the tax GUID. The array is created
     * on first use and addReportColumns never resets it, so a second call on the same instance
     * adds to the earlier totals.
     */
    public AmountTotals[] taxEntries = null;

    public BillReportBase() {
        // Only the sync flag is set here; all other fields keep their declared defaults until the
        // caller sets them.
        this.isEnabled = AppOptions.isMssqlSyncEnabled();
    }

    /**
     * Three output paths keyed by endAction. 2 hands a copy of the rows to the Android print
     * framework, 3 sends pages to a PdfReportWriter, and any other value returns layout.printPages().
     * Paths 2 and 3 return null on success and on failure alike; their errors are logged under
     * DB477 and not rethrown.
     */
    public final Bitmap[] printCursor(ReportTemplateRenderer layout, int endAction, ArbDbCursor cur) throws Exception {
        if (endAction == 2) {
            ArbGlobal.addMes("copyCursor: c");
            ScreenBaseActivity activity = this.context;
            String jobName = this.printName;
            // the print adapter works on its own in-memory copy of the rows
            ArbDbCursor copyCursor = AppContext.getDatabase().memoryQuery(cur.getCountRow());
            // Column definitions are copied with each source column's own field type, so the
            // in-memory cursor has the same shape as cur.
            cur.moveToFirst();
            int columnCount = cur.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                String columnName = cur.getColumnName(i);
                copyCursor.AddColumns(cur.getFieldType(columnName), columnName);
            }
            cur.moveToFirst();
            copyCursor.moveToFirst();
            // Each value is copied with getStr, so the copy holds the text form of every field.
            // The walk leaves cur past its last row, and cur is not rewound afterwards.
            while (cur.isAfterLast() == false) {
                for (int i = 0; i < columnCount; i++) {
                    copyCursor.SetValue(cur.getColumnName(i), cur.getStr(i));
                }
                copyCursor.moveToNext();
                cur.moveToNext();
            }
            try {
                // The template is laid out at scale 1.0 before its headerCells, summaryCells and
                // cells are handed to the renderer below.
                layout.scaleFactor = 1.0;
                layout.layoutPages(1.0);
                ArbGlobal.addMes("printGeneral: " + jobName);
                PageLayout renderer = new PageLayout();
                renderer.groupTotals = layout.headerCells;
                renderer.reportTotals = layout.summaryCells;
                renderer.subtitle = layout.subtitle;
                renderer.currencyFieldName = "CurrencyCode";
                renderer.alternateFormat = layout.useSecondaryLang;
                renderer.outputMode = 2;
                // The renderer is loaded from the copy and not from cur, and the same copy is
                // passed to the print adapter.
                renderer.load(layout.cells, copyCursor);
                CountPair pageSize = new CountPair();
                pageSize.primaryCount = renderer.gridCols;
                pageSize.secondaryCount = renderer.gridRows;
                PrintManager printManager = (PrintManager) activity.getSystemService("print");
                PrintAttributes.MediaSize mediaSize = PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
                // The media orientation follows the renderer's grid. For example, 30 columns by 20
                // rows gives landscape, while 20 by 30, or equal counts, keeps portrait.
                if (pageSize.primaryCount > pageSize.secondaryCount) {
                    mediaSize = PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE;
                }
                ArbGlobal.addMes("A4: W" + pageSize.primaryCount + " _H" + pageSize.secondaryCount);
                ArbGlobal.addMes("Page: W" + mediaSize.getWidthMils() + " _H" + mediaSize.getHeightMils());
                PrintAttributes attributes = new PrintAttributes.Builder().setMediaSize(mediaSize)
                        .setColorMode(PrintAttributes.COLOR_MODE_COLOR).build();
                // PrintManager.print starts the job and returns, and the framework calls the
                // adapter later. Errors raised during that later layout and writing therefore do
                // not reach the catch below.
                printManager.print(jobName, new PdfPrintAdapter(layout, jobName, renderer, activity, pageSize, copyCursor), attributes);
                return null;
            } catch (Exception ex) {
                ArbGlobal.addError("DB477", ex);
                return null;
            }
        }
        if (endAction == 3) {
            ScreenBaseActivity activity = this.context;
            String jobName = this.printName;
            String printer = this.printerName;
            boolean preview = this.isPreview;
            // Path 3 renders from the cursor the template holds, and the cur argument is not read
            // on this path.
            ArbDbCursor layoutCursor = layout.cursor;
            boolean rtl = layout.useSecondaryLang;
            try {
                // The PDF is written under the database folder. A failure while building the
                // writer also goes to the DB477 log and returns null.
                PdfReportWriter printJob = new PdfReportWriter(activity, StoragePaths.getDatabaseFolder(), jobName, printer, preview);
                if (layout.smartLayout) {
                    PageLayout renderer = new PageLayout();
                    renderer.groupTotals = layout.headerCells;
                    renderer.reportTotals = layout.summaryCells;
                    renderer.subtitle = layout.subtitle;
                    renderer.currencyFieldName = "CurrencyCode";
                    renderer.alternateFormat = rtl;
                    renderer.outputMode = 2;
                    renderer.load(layout.cells, layoutCursor);
                    // Each pass raises currentPage by one before drawPage, so the renderer always
                    // sees the page number it is to draw.
                    while (true) {
                        int pageIndex = renderer.currentPage;
                        // Paging ends when currentPage reaches pageCount. The fixed limit also
                        // ends it after page 10000, even when pageCount is larger.
                        if (pageIndex >= renderer.pageCount || pageIndex >= 10000) {
                            break;
                        }
                        pageIndex++;
                        renderer.currentPage = pageIndex;
                        printJob.drawPage(renderer);
                    }
                } else {
                    // Without smartLayout, one drawTable call lays out and draws the whole table
                    // from the cursor, with no page loop here.
                    ContinuousPageRenderer pageRenderer = new ContinuousPageRenderer();
                    pageRenderer.groupTotals = layout.headerCells;
                    pageRenderer.reportTotals = layout.summaryCells;
                    pageRenderer.subtitle = layout.subtitle;
                    pageRenderer.currencyFieldName = "CurrencyCode";
                    pageRenderer.alternateFormat = rtl;
                    pageRenderer.outputMode = 2;
                    printJob.drawTable(pageRenderer, layout.cells, layoutCursor);
                }
                // save is reached only when no page threw. An exception skips it and goes to the
                // DB477 log.
                printJob.save();
                return null;
            } catch (Exception ex) {
                ArbGlobal.addError("DB477", ex);
                return null;
            }
        }
        // Any other endAction value, including 0 and 1, returns the bitmaps from the template's
        // own printPages.
        return layout.printPages();
    }

    /**
     * Checks that a bill cursor's item rows agree with its bill header: total quantity, net amount
     * and material total. The header values come from the first row and the item sums from all
     * rows. On the first mismatch it logs both figures, shows the same alert and returns false.
     */
    public static boolean checkBill(ArbDbCursor cur) {
        double totalMats = 0.0;
        double qtyItemsBill = 0.0;
        double qtyItemsTotal = 0.0;
        double totalItems = 0.0;
        double totalFinalItems = 0.0;
        double totalNetAll = 0.0;
        double totalHoldBill = 0.0;
        boolean isFirstRow = true;

        // The cursor is rewound here, so the caller's position does not matter.
        cur.moveToFirst();
        while (cur.isAfterLast() == false) {
            // These two reads discard their results and affect no total.
            cur.getDouble("ExtraValueItems");
            cur.getDouble("DiscValueItems");
            // QtyItemsBill is overwritten on every row, so the value from the last row is the one
            // compared below.
            qtyItemsBill = cur.getDouble("QtyItemsBill");
            double qtyItems = cur.getDouble("QtyItems");
            // Bonus quantity counts toward the item total. For example, rows with 3+1 and 2+0 give
            // 6.
            qtyItemsTotal = (cur.getDouble("BonusQtyItems") + qtyItems) + qtyItemsTotal;
            totalItems = cur.getDouble("TotalItems") + totalItems;
            totalFinalItems = cur.getDouble("TotalFinalItems") + totalFinalItems;
            if (isFirstRow) {
                totalMats = cur.getDouble("TotalMats");
                totalNetAll = cur.getDouble("TotalNet");
                double extraValue = cur.getDouble("ExtraValue");
                // Example: TaxValueBill 15, ExtraValue 0, DiscValue 5, PayCash 0 and PayBank 0
                // give a hold of 10. That hold plus item finals of 100 must equal a TotalNet of
                // 110.
                totalHoldBill = cur.getDouble("TaxValueBill") + extraValue - cur.getDouble("DiscValue")
                        - cur.getDouble("PayCash") - cur.getDouble("PayBank");
                isFirstRow = false;
            }
            cur.moveToNext();
        }
        // The quantity check runs only when QtyItemsBill on the last row is non-zero. A bill that
        // stores no quantity skips it.
        if (qtyItemsBill != 0.0 && !AppContext.isZero(qtyItemsTotal - qtyItemsBill)) {
            ArbGlobal.addMes("--------checkBill : qtyItemsTotal: " + qtyItemsTotal + "-qtyItemsBill: " + qtyItemsBill);
            AppContext.showMessage(R.string.alert_preview_incorrect);
            String statusText = AppStorage.statusText;
            return false;
        }
        double totalHoldAll = totalHoldBill + totalFinalItems;
        double netDifference = totalNetAll - totalHoldAll;
        if (!AppContext.isZero(netDifference)) {
            ArbGlobal.addMes("--------checkBill : totalNetAll: " + totalNetAll + "-totalHoldAll: " + totalHoldAll);
            AppContext.showMessage(R.string.alert_preview_incorrect);
            String statusText = AppStorage.statusText;
            return false;
        }
        // The TotalMats header value must match the sum of TotalItems over all rows.
        if (!AppContext.isZero(totalMats - totalItems)) {
            ArbGlobal.addMes("--------checkBill : totalMatsAll: " + totalMats + "-totalItems: " + totalItems);
            AppContext.showMessage(R.string.alert_preview_incorrect);
            String statusText = AppStorage.statusText;
            return false;
        }
        if (!AppContext.isZero(netDifference)) {
            ArbGlobal.addMes("--------checkBill : totalNetAll: " + totalNetAll + "-totalHoldAll: " + totalHoldAll);
            AppContext.showMessage(R.string.alert_preview_incorrect);
            String statusText = AppStorage.statusText;
            return false;
        }
        // The cursor is rewound only on success. A false return leaves it past the last row.
        cur.moveToFirst();
        return true;
    }

    /**
     * Base version always returns a holder built with 1. addReportColumns reads its kind as the
     * original invoice number, and casts third, first and second to String for the name, date and
     * time.
     */
    public TypedValueHolder getReference(String guid) throws Exception {
        return new TypedValueHolder(1);
    }

    /**
     * Base version always returns null and ignores mode.
     */
    public Bitmap[] getBitmaps(int mode) {
        return null;
    }

    /**
     * Returns {current balance, previous balance}, both divided by currencyVal. It returns {0, 0}
     * when the print-balance option is off or customerGuid equals the listed GUID constant. Any
     * exception, including one from a null customerGuid, is logged under Acc048 and the array is
     * returned as it stood.
     */
    public static double[] getCustomerBalance(String customerGuid, String entryGuid, double currencyVal) {
        double[] retVal = {0.0, 0.0};

        String customerAccountGuid;
        double balanceOfAccount;
        double balanceBeforeCurrency;
        String commandSQL;
        double balanceExcludingCurrency;

        try {
            if (SettingsActivity.isPrintBalanceCust == false || customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return retVal;
            }
            // Looks up the Customers.GUID of the row whose AccountGUID equals customerGuid. That
            // result goes to getAccountBalance as its second argument, with customerGuid as the
            // first.
            customerAccountGuid = AppContext.getDatabase().getValueGuid("Customers", "GUID", "AccountGUID = '" + customerGuid + "'");
            // The offline balance source is used only when the app is offline and the
            // offline-balance print option is on.
            balanceOfAccount = AccountUtils.getAccountBalance(customerGuid, customerAccountGuid, AppContext.settingsHolder.isOffline && SettingsActivity.isPrintBalanceOffline);
            balanceBeforeCurrency = balanceOfAccount / currencyVal;
            retVal[0] = balanceBeforeCurrency;
            retVal[1] = balanceBeforeCurrency;
            commandSQL = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as PreviousBalance from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " where EntryBondsItems.AccountGUID = '" + customerGuid + "' and EntryBonds.GUID = '" + entryGuid + "'";
            // The query sums Debit minus Credit over this entry's lines for the account, and
            // returns 0.0 when no row matches.
            balanceExcludingCurrency = AppContext.getDatabase().getDoubleSQL(commandSQL, "PreviousBalance", 0.0);
            // Example: a balance of 500 with currencyVal 1 and an entry sum of 115 gives {500,
            // 385}.
            retVal[1] = balanceBeforeCurrency - (balanceExcludingCurrency / currencyVal);
        } catch (Exception innerEx) {
            ArbGlobal.addError("Acc048", innerEx);
        }
        return retVal;
    }

    /**
     * Adds the derived report columns to the cursor and fills them. Per-item values go on every
     * row. Bill-level values and header text are read from and written to the first row only. The
     * three tax slot groups are written to every row. forceTaxQR sets IsTaxQR to true whatever the
     * bill pattern is. The cursor is rewound at the end only when taxEntries is non-null.
     */
    public final void addReportColumns(ArbDbCursor IncomingCursor, boolean forceTaxQR) throws Exception {
        // All columns are added before any row is visited, because every SetValue below writes
        // into one of them. The ExtraValueItemsNet column added here is not the name SetValue uses
        // further down.
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "BillName");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "BillLatinName");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalSmart");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "FirstPaymentText");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "ExtraItemsTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "DiscItemsTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "DiscSmart");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "ExtraSmart");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxSmart");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxPriceMax");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxRateMax");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "AmountPaid");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "RemainingAmount");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItems");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "VATRateItems");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "PriceItemsBeforeVAT");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "PriceItemsAfterVAT");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "VATValueItemsTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVAT");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVAT");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsBeforeVATTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsAfterVATTotal");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "ExtraValueItemsNet");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "BasisQuantity");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "BasisPrice");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "GroupNameMain");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "TaxName1");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "TaxName2");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "TaxName3");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate1");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate2");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxRate3");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat1");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat2");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxVat3");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet1");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet2");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxNet3");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal1");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal2");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxTotal3");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "NumberFull");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "PriceFinalItems");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalDue");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalExcludingVAT");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TaxableAmountItems");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalItemsNetAll");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Double, "ExtraItemsNetAll");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Integer, "OriginalInvoiceNumber");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceName");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceDate");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.DateTime, "OriginalInvoiceTime");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "OriginalInvoiceDescription");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");
        IncomingCursor.AddColumns(ArbSQLClass.TypeField.Boolean, "IsTaxQR");

        // Default payment text, kept when both PayCash and PayBank are zero or both are positive.
        String firstPaymentText = translatePrimary(R.string.print_payment_mixed);
        IncomingCursor.moveToFirst();
        // -1 means the currency has not been read yet. The VAT rounding below then falls back to
        // AppOptions.decimalPlaces.
        int decimalPlaces = -1;
        String billNumber = "";
        String numberDayText = "";
        String originalInvoiceName = "";
        String originalInvoiceDate = "";
        String originalInvoiceTime = "";
        String descriptionGroup = "";
        String customerGuid = "00000000-0000-0000-0000-000000000000";
        double tempDiscValue = 0.0;
        double tempExtraValue = 0.0;
        double tempTotalTax = 0.0;
        double totalTaxBill = 0.0;
        double tempTotalBill = 0.0;
        double tempExtraItems = 0.0;
        double tempDiscItems = 0.0;
        double totalBeforeVAT = 0.0;
        double totalAfterVAT = 0.0;
        double qtyTotal = 0.0;
        double tempTotalMaxTax = 0.0;
        double tempTotalNetAll = 0.0;
        double tempExtraItemsNetAll = 0.0;
        double tempAmountPaid = 0.0;
        double tempRemainingAmount = 0.0;
        boolean isFirstRow = true;
        int tempPayType = 0;
        int counter = 0;
        int numberOriginal = 0;

        while (IncomingCursor.isAfterLast() == false) {
            // Header fields are read once, from the first row. On an empty cursor every later
            // total keeps its initial zero or empty value.
            if (isFirstRow) {
                // Decimal places come from the settings currency whose name matches the row's
                // CurrencyCode.
                decimalPlaces = AppContext.settingsHolder.findItemByName(IncomingCursor.getStr("CurrencyCode")).decimals;
                // Example: BillCode S and Number 12 give S-12. An offline device later prints
                // FS-12.
                billNumber = IncomingCursor.getStr("BillCode") + "-" + IncomingCursor.getStr("Number");
                customerGuid = IncomingCursor.getGuid("CustomerGUID");
                tempDiscValue = IncomingCursor.getDouble("DiscValue");
                tempExtraValue = IncomingCursor.getDouble("ExtraValue");
                tempTotalBill = IncomingCursor.getDouble("TotalBill");
                totalTaxBill = IncomingCursor.getDouble("TaxValueBill");
                IncomingCursor.getDouble("TotalNet");
                tempPayType = IncomingCursor.getInt("PayTypeID");
                // AmountPaid is the sum of the five payment columns on the first row.
                double rowTemp = IncomingCursor.getDouble("Paid");
                rowTemp += IncomingCursor.getDouble("Bank");
                rowTemp += IncomingCursor.getDouble("CreditCard");
                rowTemp += IncomingCursor.getDouble("GiftCard");
                tempAmountPaid = rowTemp + IncomingCursor.getDouble("PayPal");
                rowTemp = IncomingCursor.getDouble("Paid");
                rowTemp += IncomingCursor.getDouble("Bank");
                rowTemp += IncomingCursor.getDouble("CreditCard");
                rowTemp += IncomingCursor.getDouble("GiftCard");
                rowTemp += IncomingCursor.getDouble("PayPal");
                // Remaining is paid minus TotalFinal. For example, 120 paid on a total of 115
                // gives 5, and 100 paid gives -15.
                tempRemainingAmount = rowTemp - IncomingCursor.getDouble("TotalFinal");
                if (IncomingCursor.getDouble("PayCash") > 0.0 && IncomingCursor.getDouble("PayBank") == 0.0) {
                    firstPaymentText = translatePrimary(R.string.rep_paid_cash);
                } else if (IncomingCursor.getDouble("PayCash") == 0.0 && IncomingCursor.getDouble("PayBank") > 0.0) {
                    firstPaymentText = translatePrimary(R.string.rep_paid_bank);
                }
                String billName = IncomingCursor.getStr("BillNameHold");
                String billLatinName = IncomingCursor.getStr("BillLatinNameHold");
                String extraDesc = IncomingCursor.getStr("PrintInfo");
                // An empty bill name, or one of the listed built-in names in either language, is
                // replaced by the translated quick-sales label.
                if (billName.equals("") || billName.equals("Touch sales") || billName.equals("Barcode sales") ||
                        billName.equals("Quick sales") || billName.equals("مبيعات لمس") ||
                        billName.equals("مبيعات الباركود") || billName.equals("مبيعات سريعة")) {
                    billName = translatePrimary(R.string.prnQuickSales);
                }
                // When PrintInfo is blank, BillName gets the bill name. Otherwise both BillName
                // and BillLatinName get the PrintInfo text.
                if (extraDesc.trim().equals("")) {
                    extraDesc = billName;
                } else {
                    billLatinName = extraDesc;
                }
                boolean isTaxQR;
                if (forceTaxQR) {
                    isTaxQR = true;
                } else {
                    int patternBillType = IncomingCursor.getInt("PatternBillType");
                    int patternCardType = IncomingCursor.getInt("PatternCardType");
                    // Without forceTaxQR, the QR flag is true only for PatternBillType 1 or 3
                    // together with PatternCardType 1.
                    isTaxQR = (patternBillType == 1 || patternBillType == 3) && patternCardType == 1;
                }
                IncomingCursor.SetValue("BillName", extraDesc);
                IncomingCursor.SetValue("BillLatinName", billLatinName);
                IncomingCursor.SetValue("IsTaxQR", isTaxQR);
                double totalDue;
                // TotalDue is TotalNet only when PayTypeID is 1, and 0 for every other pay type.
                // It is written to the first row only.
                if (IncomingCursor.getInt("PayTypeID") == 1) {
                    totalDue = IncomingCursor.getDouble("TotalNet");
                } else {
                    totalDue = 0.0;
                }
                IncomingCursor.SetValue("TotalDue", totalDue);
                // NumberDay is optional in the source query. Without it, NumberDayText stays
                // empty.
                if (IncomingCursor.isFieldFound("NumberDay")) {
                    numberDayText = AppState.formatNumberDay(IncomingCursor.getInt("NumberDay"));
                }
                // The linked-invoice lookup runs only when ReferenceGUID differs from the listed
                // constant. Otherwise the number stays 0 and the texts stay empty on every row.
                if (IncomingCursor.getGuid("ReferenceGUID").equals("00000000-0000-0000-0000-000000000000") == false) {
                    TypedValueHolder originalInvoiceData = getReference(IncomingCursor.getGuid("ReferenceGUID"));
                    numberOriginal = originalInvoiceData.kind;
                    originalInvoiceName = (String) originalInvoiceData.third;
                    originalInvoiceDate = (String) originalInvoiceData.first;
                    originalInvoiceTime = (String) originalInvoiceData.second;
                }
                isFirstRow = false;
            }

            // GroupNameMain is written only on rows where GroupName changes from the row before,
            // so a run of rows in one group carries the name only on its first row.
            String newGroupName = IncomingCursor.getStr("GroupName");
            if (descriptionGroup.equals(newGroupName) == false) {
                IncomingCursor.SetValue("GroupNameMain", newGroupName);
                descriptionGroup = newGroupName;
            }
            // A FactItems of zero or below counts as 1, which keeps the basis division below from
            // dividing by zero.
            double factItems = IncomingCursor.getDouble("FactItems");
            if (factItems <= 0.0) {
                factItems = 1.0;
            }
            double vatValueItems = IncomingCursor.getDouble("VATValueItemsHold");
            // The unit price before VAT is TotalItems divided by QtyItems, or 0 when the quantity
            // is 0.
            double priceBeforeVAT = IncomingCursor.getDouble("QtyItems") != 0.0 ? IncomingCursor.getDouble("TotalItems") / IncomingCursor.getDouble("QtyItems") : 0.0;
            double totalItemsBeforeVAT;
            double priceAfterVAT;
            double totalItemsAfterVAT;
            // A non-negative VATValueItemsHold takes this branch. A negative one takes the else
            // branch, which flips its sign.
            if (vatValueItems >= 0.0) {
                double priceItems = IncomingCursor.getDouble("PriceItems");
                double priceItemsTaxed = IncomingCursor.getDouble("PriceItems");
                double vatRate = IncomingCursor.getDouble("VATRateItemsHold");
                // a negative rate marks a price that already includes the tax
                boolean isTaxAdded;
                if (vatRate < 0.0) {
                    vatRate *= -1.0;
                    isTaxAdded = false;
                } else {
                    isTaxAdded = true;
                }
                double vatOfPrice;
                if (vatRate == 0.0) {
                    vatOfPrice = 0.0;
                } else {
                    double rawVat;
                    if (isTaxAdded == false) {
                        // Tax-inclusive example: a price of 115 at rate 15 gives (115 - 115/1.15)
                        // * -1, which is -15. PriceItemsAfterVAT then becomes 115 - 15, or 100.
                        rawVat = (priceItemsTaxed - (priceItemsTaxed / ((vatRate / 100.0) + 1.0))) * -1.0;
                    } else {
                        // Tax-added example: a price of 100 at rate 15 gives 15, so
                        // PriceItemsAfterVAT is 115.
                        rawVat = priceItemsTaxed * vatRate / 100.0;
                    }
                    // The per-unit VAT is rounded to the bill currency's decimals, or to the app
                    // default when none were read.
                    if (decimalPlaces == -1) {
                        vatOfPrice = ValueConverter.formatDecimal(rawVat, AppOptions.decimalPlaces);
                    } else {
                        vatOfPrice = ValueConverter.formatDecimal(rawVat, decimalPlaces);
                    }
                }
                priceAfterVAT = priceItems + vatOfPrice;
                // Example: a TotalFinalItems of 115 with a VAT of 15 gives a before-VAT total of
                // 100 and an after-VAT total of 115.
                totalItemsBeforeVAT = IncomingCursor.getDouble("TotalFinalItems") - vatValueItems;
                totalItemsAfterVAT = IncomingCursor.getDouble("TotalFinalItems");
            } else {
                priceAfterVAT = IncomingCursor.getDouble("PriceItems");
                // A negative VAT value is added here. For example, 115 + (-15) gives 100, and the
                // value is then made positive for the totals.
                totalItemsBeforeVAT = IncomingCursor.getDouble("TotalFinalItems") + vatValueItems;
                totalItemsAfterVAT = IncomingCursor.getDouble("TotalFinalItems");
                vatValueItems *= -1.0;
            }
            // Item extras, discounts, VAT, before and after totals and quantity are summed over
            // all rows for the bill-level columns written later.
            tempExtraItems = IncomingCursor.getDouble("ExtraValueItems") + tempExtraItems;
            tempDiscItems = IncomingCursor.getDouble("DiscValueItems") + tempDiscItems;
            tempTotalTax += vatValueItems;
            totalBeforeVAT += totalItemsBeforeVAT;
            totalAfterVAT += totalItemsAfterVAT;
            qtyTotal = IncomingCursor.getDouble("QtyItems") + qtyTotal;
            // The running maximum starts at 0, so a bill whose TaxRate values are all zero or
            // negative reports 0.
            if (tempTotalMaxTax < IncomingCursor.getDouble("TaxRate")) {
                tempTotalMaxTax = IncomingCursor.getDouble("TaxRate");
            }
            // Example: 2 units with a factor of 12 and a price of 60 give a basis quantity of 24
            // and a basis price of 5.
            double basisQuantityItems = IncomingCursor.getDouble("QtyItems") * factItems;
            double basisPriceItems = IncomingCursor.getDouble("PriceItems") / factItems;
            double priceFinalItems;
            // The final unit price spreads the line total over paid and bonus quantity. For
            // example, 100 over 4+1 gives 20, and a zero combined quantity gives 0.
            if (IncomingCursor.getDouble("QtyItems") + IncomingCursor.getDouble("BonusQtyItems") != 0.0) {
                priceFinalItems = IncomingCursor.getDouble("TotalFinalItems") / (IncomingCursor.getDouble("QtyItems") + IncomingCursor.getDouble("BonusQtyItems"));
            } else {
                priceFinalItems = 0.0;
            }
            double vatRateHold = IncomingCursor.getDouble("VATRateItemsHold");
            double totalFinalItems = IncomingCursor.getDouble("TotalFinalItems");
            // For a non-inclusive rate, the percentage comes from the amounts. For example, a VAT
            // of 15 on a final total of 115 gives 15*100/100, which is 15.
            double percVATRate = vatRateHold < 0.0 ? vatRateHold * -1.0 : vatValueItems * 100.0 / (totalFinalItems - vatValueItems);
            double extraValueItems = IncomingCursor.getDouble("ExtraValueItems");
            // The expression reduces to extra/(1+rate/100). For example, an extra of 11.5 at 15
            // gives 10.
            double extraValueItemsNet = extraValueItems - (extraValueItems - (extraValueItems / ((percVATRate / 100.0) + 1.0)));
            double tempVatRateItems;
            if (vatRateHold < 0.0) {
                tempVatRateItems = vatRateHold * -1.0;
            } else {
                tempVatRateItems = vatRateHold;
            }
            // Equals TotalItems whenever QtyItems is non-zero, and 0 otherwise, because
            // priceBeforeVAT was TotalItems/QtyItems.
            double taxableAmountItems = IncomingCursor.getDouble("QtyItems") * priceBeforeVAT;
            tempTotalNetAll += taxableAmountItems;
            tempExtraItemsNetAll += extraValueItemsNet;
            // NoItems numbers the rows from 1 in cursor order.
            counter++;
            IncomingCursor.SetValue("NoItems", counter);
            IncomingCursor.SetValue("VATRateItems", tempVatRateItems);
            IncomingCursor.SetValue("VATValueItems", vatValueItems);
            IncomingCursor.SetValue("TotalItemsBeforeVAT", totalItemsBeforeVAT);
            IncomingCursor.SetValue("TotalItemsAfterVAT", totalItemsAfterVAT);
            IncomingCursor.SetValue("PriceItemsBeforeVAT", priceBeforeVAT);
            IncomingCursor.SetValue("PriceItemsAfterVAT", priceAfterVAT);
            IncomingCursor.SetValue("BasisQuantity", basisQuantityItems);
            IncomingCursor.SetValue("BasisPrice", basisPriceItems);
            IncomingCursor.SetValue("PriceFinalItems", priceFinalItems);
            IncomingCursor.SetValue("TaxableAmountItems", taxableAmountItems);
            IncomingCursor.SetValue("OriginalInvoiceNumber", numberOriginal);
            IncomingCursor.SetValue("OriginalInvoiceName", originalInvoiceName);
            IncomingCursor.SetValue("OriginalInvoiceDate", originalInvoiceDate);
            IncomingCursor.SetValue("OriginalInvoiceTime", originalInvoiceTime);
            IncomingCursor.SetValue("OriginalInvoiceDescription", "");
            IncomingCursor.SetValue("extraValueItemsNet", extraValueItemsNet);
            double vatValueHold = IncomingCursor.getDouble("VATValueItemsHold");
            // Only lines with a non-zero stored VAT count toward the tax groups. Lines with zero
            // VAT are left out of every slot.
            if (vatValueHold != 0.0) {
                if (taxEntries == null) {
                    taxEntries = new AmountTotals[10];
                    for (int i = 0; i < taxEntries.length; i++) {
                        taxEntries[i] = null;
                    }
                }
                double qtyItemsIndex = IncomingCursor.getDouble("QtyItems");
                double priceItems = IncomingCursor.getDouble("PriceItems");
                double extraItems = IncomingCursor.getDouble("ExtraValueItems");
                double discItems = IncomingCursor.getDouble("DiscValueItems");
                String taxName = IncomingCursor.getStr("TaxName");
                String taxGuid = IncomingCursor.getGuid("TaxGUID");
                double taxRate = IncomingCursor.getDouble("VATRateItemsHold");
                // Example: 2 units at 50, plus an extra of 5, minus a discount of 3 give a net of
                // 102.
                double taxNet = ((qtyItemsIndex * priceItems) + extraItems) - discItems;
                // sum up per tax rate and tax GUID
                boolean isNewTax = true;
                for (int i = 0; i < taxEntries.length; i++) {
                    // A group matches on both the stored rate and the tax GUID, so the same GUID
                    // at two rates makes two groups.
                    if (taxEntries[i] != null && taxEntries[i].debit == taxRate && taxEntries[i].name.equals(taxGuid)) {
                        taxEntries[i].credit += vatValueHold;
                        taxEntries[i].balance += taxNet;
                        isNewTax = false;
                    }
                }
                // A new group takes the first empty slot. Once all 10 slots are used, a further
                // distinct group is not recorded.
                if (isNewTax) {
                    for (int i = 0; i < taxEntries.length; i++) {
                        if (taxEntries[i] == null) {
                            taxEntries[i] = new AmountTotals();
                            taxEntries[i].debit = -1.0;
                            taxEntries[i].credit = 0.0;
                            taxEntries[i].balance = 0.0;
                            taxEntries[i].code = "";
                            taxEntries[i].name = "00000000-0000-0000-0000-000000000000";
                            taxEntries[i].name = taxGuid;
                            taxEntries[i].code = taxName;
                            taxEntries[i].debit = taxRate;
                            taxEntries[i].credit = vatValueHold;
                            taxEntries[i].balance = taxNet;
                            break;
                        }
                    }
                }
            }
            IncomingCursor.moveToNext();
        }
        String billNumberFull;
        // Offline devices prefix the bill number with F.
        if (AppContext.settingsHolder.isOffline) {
            billNumberFull = "F" + billNumber;
        } else {
            billNumberFull = billNumber;
        }
        // The rewind makes every bill-level SetValue below write to the first row.
        IncomingCursor.moveToFirst();
        double totalExtra = tempExtraValue + tempExtraItems;
        double totalDisc = tempDiscValue + tempDiscItems;
        // When the bill stores no tax but the items carry VAT, that VAT is taken out of the bill
        // total. For example, 115 with an item VAT of 15 gives a TotalSmart of 100 and a TaxSmart
        // of 15.
        if (tempTotalTax != 0.0 && totalTaxBill == 0.0) {
            if (tempTotalTax < 0.0) {
                tempTotalTax *= -1.0;
            }
            tempTotalBill -= tempTotalTax;
            totalTaxBill = tempTotalTax;
        }
        double vatValueItemsTotal = tempTotalTax;
        if (tempTotalTax < 0.0) {
            vatValueItemsTotal = tempTotalTax * -1.0;
        }
        double balanceAccount;
        double previousBalance;
        if (SettingsActivity.isPrintBalanceCust) {
            double billDue;
            // Only PayTypeID 1 bills count their TotalNet as due, and a TypeMerge of 1 flips the
            // sign.
            if (tempPayType == 1) {
                billDue = IncomingCursor.getDouble("TotalNet");
            } else {
                billDue = 0.0;
            }
            if (IncomingCursor.isFieldFound("TypeMerge") && IncomingCursor.getInt("TypeMerge") == 1) {
                billDue *= -1.0;
            }
            String entryGuid = IncomingCursor.getGuid("EntryGUID");
            double currencyVal = IncomingCursor.getDouble("CurrencyVal");
            double[] balanceArray = {0.0, 0.0};
            try {
                // The balance is skipped for the listed constant GUID and for
                // AppOptions.defaultCustomerGuid, which leaves both values at 0.
                if (SettingsActivity.isPrintBalanceCust && !customerGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !customerGuid.equals(AppOptions.defaultCustomerGuid)) {
                    ArbDbSQL sqlDatabase = AppContext.getDatabase();
                    String accountGuid = sqlDatabase.getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
                    // The balance is converted by dividing by the bill's CurrencyVal.
                    double balance = AccountUtils.getAccountBalance(accountGuid, customerGuid, AppContext.settingsHolder.isOffline && SettingsActivity.isPrintBalanceOffline) / currencyVal;
                    balanceArray[0] = balance;
                    balanceArray[1] = balance;
                    // Only PayTypeID 1 bills get a distinct previous balance. For other pay types
                    // it equals the current balance.
                    if (tempPayType == 1) {
                        if (entryGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            // Without a journal entry, the bill's own due amount is removed. For
                            // example, 500 - 115 gives 385.
                            balanceArray[1] = balance - billDue;
                        } else {
                            String commandSQL = " select sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as PreviousBalance from EntryBonds " +
                                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                                    " where EntryBondsItems.AccountGUID = '" + accountGuid + "' and EntryBonds.GUID = '" + entryGuid + "'";
                            // With an entry, the entry's Debit-Credit sum for this account is
                            // removed, divided by CurrencyVal.
                            balanceArray[1] = balance - AppContext.getDatabase().getDoubleSQL(commandSQL, "PreviousBalance", 0.0) / currencyVal;
                        }
                    }
                }
            } catch (Exception innerEx) {
                // A failure keeps whatever was set before it, so the two balances may be equal or
                // both 0.
                ArbGlobal.addError("Acc048", innerEx);
            }
            balanceAccount = balanceArray[0];
            previousBalance = balanceArray[1];
        } else {
            previousBalance = 0.0;
            balanceAccount = 0.0;
        }
        // Example: a before-VAT total of 100, item discounts of 5 and item extras of 3 give 102.
        double tempTotalExcludingVAT = ((totalBeforeVAT + tempDiscItems) - tempExtraItems);
        IncomingCursor.SetValue("QtyTotal", qtyTotal);
        IncomingCursor.SetValue("TotalSmart", tempTotalBill);
        IncomingCursor.SetValue("FirstPaymentText", firstPaymentText);
        IncomingCursor.SetValue("DiscItemsTotal", tempDiscItems);
        IncomingCursor.SetValue("ExtraItemsTotal", tempExtraItems);
        IncomingCursor.SetValue("DiscSmart", totalDisc);
        IncomingCursor.SetValue("ExtraSmart", totalExtra);
        IncomingCursor.SetValue("TaxSmart", totalTaxBill);
        IncomingCursor.SetValue("TaxPriceMax", tempTotalMaxTax);
        // TaxPriceMax and TaxRateMax receive the same maximum TaxRate.
        IncomingCursor.SetValue("TaxRateMax", tempTotalMaxTax);
        IncomingCursor.SetValue("AmountPaid", tempAmountPaid);
        IncomingCursor.SetValue("RemainingAmount", tempRemainingAmount);
        IncomingCursor.SetValue("BalanceAccount", balanceAccount);
        IncomingCursor.SetValue("PreviousBalance", previousBalance);
        IncomingCursor.SetValue("VATValueItemsTotal", vatValueItemsTotal);
        IncomingCursor.SetValue("TotalItemsBeforeVATTotal", totalBeforeVAT);
        IncomingCursor.SetValue("TotalItemsAfterVATTotal", totalAfterVAT);
        IncomingCursor.SetValue("TotalItemsNetAll", tempTotalNetAll);
        IncomingCursor.SetValue("ExtraItemsNetAll", tempExtraItemsNetAll);
        IncomingCursor.SetValue("NumberFull", billNumberFull);
        IncomingCursor.SetValue("TotalExcludingVAT", tempTotalExcludingVAT);
        IncomingCursor.SetValue("NumberDayText", numberDayText);
        // Slot i2 fills columns TaxName(i2+1) and the matching rate, VAT, net and total, written
        // to every row so that any row can print the tax summary.
        if (taxEntries != null) {
            for (int i2 = 0; i2 < taxEntries.length; i2++) {
                if (taxEntries[i2] != null) {
                    IncomingCursor.moveToFirst();
                    while (IncomingCursor.isAfterLast() == false) {
                        double taxRate = taxEntries[i2].debit;
                        if (taxRate < 0.0) {
                            taxRate *= -1.0;
                        }
                        String taxName = taxEntries[i2].code;
                        double taxVat = taxEntries[i2].credit;
                        double taxNet = taxEntries[i2].balance;
                        double taxTotal;
                        // A negative summed VAT is treated as included in the net. For example, a
                        // net of 115 with a VAT of -15 gives a VAT of 15, a total of 115 and a net
                        // of 100. Otherwise the total is the net plus the VAT.
                        if (taxVat < 0.0) {
                            taxVat *= -1.0;
                            taxTotal = taxNet;
                            taxNet -= taxVat;
                        } else {
                            taxTotal = taxNet + taxVat;
                        }
                        // Only slots 0 to 2 reach the cursor. Groups in slots 3 to 9 are kept in
                        // taxEntries but not written.
                        if (i2 == 0) {
                            IncomingCursor.SetValue("TaxName1", taxName);
                            IncomingCursor.SetValue("TaxRate1", taxRate);
                            IncomingCursor.SetValue("TaxVat1", taxVat);
                            IncomingCursor.SetValue("TaxNet1", taxNet);
                            IncomingCursor.SetValue("TaxTotal1", taxTotal);
                        } else if (i2 == 1) {
                            IncomingCursor.SetValue("TaxName2", taxName);
                            IncomingCursor.SetValue("TaxRate2", taxRate);
                            IncomingCursor.SetValue("TaxVat2", taxVat);
                            IncomingCursor.SetValue("TaxNet2", taxNet);
                            IncomingCursor.SetValue("TaxTotal2", taxTotal);
                        } else if (i2 == 2) {
                            IncomingCursor.SetValue("TaxName3", taxName);
                            IncomingCursor.SetValue("TaxRate3", taxRate);
                            IncomingCursor.SetValue("TaxVat3", taxVat);
                            IncomingCursor.SetValue("TaxNet3", taxNet);
                            IncomingCursor.SetValue("TaxTotal3", taxTotal);
                        }
                        IncomingCursor.moveToNext();
                    }
                }
            }
            IncomingCursor.moveToFirst();
        }
    }

    /**
     * Each fragment ends with a comma so that the caller can join fragments into one select list.
     * The caller's query must provide the Accounts table. Nulls become empty text or the listed
     * GUID constant.
     */
    public final String accountColumns() {
        return " coalesce(Accounts.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUID, " +
                " coalesce(Accounts.Code, '') as AccountCode, " +
                " coalesce(Accounts." + secondaryNameField() + ", '') as AccountName, " +
                " coalesce(Accounts." + primaryNameField() + ", '') as AccountLatinName, " +
                " coalesce(Accounts.TaxNumber, '') as AccountTaxNumber, "
                ;
    }

    /**
     * Reads from a table named Currency in the caller's query, and replaces null code and names
     * with empty text.
     */
    public final String currencyColumns() {
        return " coalesce(Currency.Code, '') as CurrencyCode, " +
                " coalesce(Currency." + secondaryNameField() + ", '') as CurrencyName, " +
                " coalesce(Currency." + primaryNameField() + ", '') as CurrencyLatinName, "
                ;
    }

    /**
     * Only the GUID and the two region names are coalesced. The other customer fields pass through
     * as stored, including null. The query must provide Customers and the Addy1 and Addy2 aliases.
     */
    public final String customerColumns() {
        return " coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as CustomerGUID, " +
                " Customers." + secondaryNameField() + " as CustomerName, " +
                " Customers." + primaryNameField() + " as CustomerLatinName, " +
                " Customers.TaxNumber as CustomerTaxNumber, " +
                " Customers.CommercialRegistry as CustomerCommercialRegistry, " +
                " Customers.Phone as CustomerPhone, " +
                " Customers.Mobile as CustomerMobile, " +
                " Customers.Barcode as CustomerBarcode, " +
                " Customers.Email as CustomerEmail, " +
                " Customers.Notes as CustomerNotes, " +
                " Customers.CustomizeField1 as CustomerCustomizeField1, " +
                " Customers.CustomizeField2 as CustomerCustomizeField2, " +
                " Customers.CustomizeField3 as CustomerCustomizeField3, " +
                " Customers.StreetName as CustomerStreetName, " +
                " Customers.City as CustomerCity, " +
                " Customers.CountryCode as CustomerCountryCode, " +
                " Customers.Postbox as CustomerPostbox, " +
                " Customers.BuildingNumber as CustomerBuildingNumber, " +
                " coalesce(Addy1.Name, '') as CustomerRegion, " +
                " coalesce(Addy2.Name, '') as CustomerRegion2, "
                ;
    }

    /**
     * Reads from the Editor alias, with no null replacement.
     */
    public final String editorColumns() {
        return " Editor." + secondaryNameField() + " as EditorName, " +
                " Editor." + primaryNameField() + " as EditorLatinName, " +
                " Editor.Address as EditorAddress, " +
                " Editor.Notes as EditorNotes, "
                ;
    }

    /**
     * Supplies the GroupName column that addReportColumns uses to set GroupNameMain.
     */
    public final String groupColumns() {
        return " Groups.Code as GroupCode, " +
                " Groups." + secondaryNameField() + " as GroupName, " +
                " Groups." + primaryNameField() + " as GroupLatinName, "
                ;
    }

    /**
     * Host names and phone are coalesced to empty text, so bills without a host still print.
     */
    public final String hostColumns() {
        return " coalesce(Hosts." + secondaryNameField() + ", '') as HostName, " +
                " coalesce(Hosts." + primaryNameField() + ", '') as HostLatinName, " +
                " coalesce(Hosts.Phone, '') as HostPhone, "
                ;
    }

    /**
     * Materials.Unity is exposed as BasisUnity, next to the BasisQuantity and BasisPrice that
     * addReportColumns computes.
     */
    public final String materialColumns() {
        return " Materials.GUID as MaterialGUID, " +
                " Materials.Code as MaterialCode, " +
                " Materials." + secondaryNameField() + " as MaterialName, " +
                " Materials." + primaryNameField() + " as MaterialLatinName, " +
                " Materials.Weigh as MaterialWeigh, " +
                " Materials.Size as MaterialSize, " +
                " Materials.Form as MaterialForm, " +
                " Materials.Unity as BasisUnity, " +
                " Materials.Notes as MaterialNotes, "
                ;
    }

    /**
     * Reads from the Parts table, with no null replacement.
     */
    public final String partColumns() {
        return " Parts.GUID as PartGUID, " +
                " Parts." + secondaryNameField() + " as PartName, " +
                " Parts." + primaryNameField() + " as PartLatinName, "
                ;
    }

    /**
     * PayType 0 (cash) and 2 to 5 get their own labels. Any other value (1, credit), including
     * null, prints the credit label.
     */
    public final String payTypeCase(String tableName) {
        // The labels are translated when this method is called, so the query text holds labels in
        // the current language and isArabic setting.
        return " case " + tableName + ".PayType " +
                "   When 0 then '" + translatePrimary(R.string.LBL_CASH) + "'" +
                "   When 2 then '" + translatePrimary(R.string.LBL_BANK) + "'" +
                "   When 3 then '" + translatePrimary(R.string.LBL_CREDITCARD) + "'" +
                "   When 4 then '" + translatePrimary(R.string.LBL_PAMENT_GIFT) + "'" +
                "   When 5 then '" + translatePrimary(R.string.LBL_PAMENT_PAYPAL) + "'" +
                "   else '" + translatePrimary(R.string.LBL_CREDIT) + "'" +
                " end as PayType, "
                ;
    }

    /**
     * With isArabic false this returns Name, which the *Name aliases read. With isArabic true it
     * returns LatinName.
     */
    public final String secondaryNameField() {
        if (isArabic) return "LatinName";
        else return "Name";
    }

    /**
     * The counterpart of secondaryNameField: it always returns the other of the two column names.
     */
    public final String primaryNameField() {
        if (isArabic) return "Name";
        else return "LatinName";
    }

    /**
     * Table names are coalesced, so bills without a table get empty text.
     */
    public final String tableColumns() {
        return "coalesce(Tables." + secondaryNameField() + ", '') as TableName, " +
                "coalesce(Tables." + primaryNameField() + ", '') as TableLatinName, "
                ;
    }

    /**
     * TaxRate comes from Taxes.Price and is 0 when no tax row joins. TaxName and TaxGUID feed the
     * tax groups in addReportColumns.
     */
    public final String taxColumns() {
        return " Coalesce(Taxes." + secondaryNameField() + ", '') as TaxName, " +
                " Coalesce(Taxes.Price, 0) as TaxRate, " +
                " Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID, "
                ;
    }

    /**
     * TypeBill codes 1 to 3 (takeaway, other, delivery) get their own labels, the touch POS type
     * list's texts. Anything else prints the table bill's label.
     */
    public final String billTypeCase() {
        // Reads Pos.TypeBill, so the caller's query must expose the Pos table. Labels come from
        // ResourceIdTables.typeBillIds, indexes 0 to 3.
        return " case Pos.TypeBill " +
                "   When 1 then '" + translatePrimary(ResourceIdTables.typeBillIds[1]) + "'" +
                "   When 2 then '" + translatePrimary(ResourceIdTables.typeBillIds[2]) + "'" +
                "   When 3 then '" + translatePrimary(ResourceIdTables.typeBillIds[3]) + "'" +
                "   else '" + translatePrimary(ResourceIdTables.typeBillIds[0]) + "'" +
                " end as TypeBillName, "
                ;
    }

    /**
     * Text comes from the main activity's resources and then passes through the translator that
     * isArabic selects, the opposite one to translatePrimary.
     */
    public final String translateSecondary(int i) {
        return (isArabic) ? StringTranslator.translateSecondary(AppContext.mainActivity.getString(i)) : StringTranslator.translatePrimary(AppContext.mainActivity.getString(i));
    }

    /**
     * Used for every label embedded in SQL and for the bill header texts in addReportColumns.
     */
    public final String translatePrimary(int i) {
        return (isArabic) ? StringTranslator.translatePrimary(AppContext.mainActivity.getString(i)) : StringTranslator.translateSecondary(AppContext.mainActivity.getString(i));
    }

    /**
     * Reads from the Users table, with no null replacement.
     */
    public final String userColumns() {
        return " Users." + secondaryNameField() + " as UserName, " +
                " Users." + primaryNameField() + " as UserLatinName, " +
                " Users.Address as UserAddress, " +
                " Users.Notes as UserNotes, "
                ;
    }

    /**
     * Returns true at once when the row already has Signatures, or when the printer value is
     * positive. Otherwise, with invoice signing on and a database of type
     * ArbSQLClass.TypeSQL.MSSQL, it validates the bill, queues a signing job and polls the table
     * for a signature. It returns false when any check fails or when Signatures is still empty at
     * the end, which includes the case where signing is off.
     */
    public static boolean checkSignatures(ArbDbCursor queryCursor, String tableValues, String guidValue) throws Exception {
        String signaturesValue = queryCursor.getStr("Signatures");
        ArbGlobal.addMes("SetSignatures: Start" + signaturesValue);
        if (signaturesValue.equals("")) {
            int printerValue;
            // The printer value comes from the cursor when it has that column. Otherwise it is
            // read from the table row with GUID guidValue, with 0 as the default.
            if (queryCursor.isFieldFound("Printer")) {
                printerValue = queryCursor.getInt("Printer");
            } else {
                printerValue = AppContext.getDatabase().getValueInt(tableValues, "Printer", "GUID = '" + guidValue + "'", 0);
            }
            ArbGlobal.addMes("SetSignatures: printer" + printerValue);
            if (printerValue <= 0) {
                if (AppOptions.isInvoiceSigning && AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    String accountTaxNumberValue = queryCursor.getStr("CustomerTaxNumber");
                    // The customer tax number must pass SqlQuoting.isValidCode before any other
                    // check runs.
                    if (SqlQuoting.isValidCode(accountTaxNumberValue) == false) {
                        AppContext.showMessage(AppContext.translate(R.string.MSG_INVALID_TAX_NUMBER) + "\n" + accountTaxNumberValue);
                        return false;
                    }
                    // The branch check is skipped only when the settings allow another branch and
                    // the view-state flag is also set.
                    if (SettingsActivity.isAllowSignAnotherBranch && AppStorage.isViewIdState("allow_sign_another_branch")) {
                    } else {
                        String guidBranchValue = queryCursor.getGuid("BranchGUID");
                        // A BranchGUID equal to the listed constant skips the comparison.
                        if (guidBranchValue.equals("00000000-0000-0000-0000-000000000000") == false) {
                            String guidBranchAccountDefault;
                            SettingsHolder settingValue = AppContext.settingsHolder;
                            guidBranchAccountDefault = settingValue.findDefaultAccount().guid;
                            String guidBranchAccount;
                            // The device's own account is used when a device GUID exists and its
                            // account is set. Otherwise the default account's GUID is compared.
                            if (AppStorage.hasDeviceGuid() && settingValue.findAccount(settingValue.uuid).guid.equals("00000000-0000-0000-0000-000000000000") == false) {
                                guidBranchAccount = settingValue.findAccount(settingValue.uuid).guid;
                            } else {
                                guidBranchAccount = guidBranchAccountDefault;
                            }
                            if (guidBranchValue.equals(guidBranchAccount) == false) {
                                AppContext.showMessage(AppContext.translate(R.string.msgAssignedBranchInvoice));
                                return false;
                            }
                        }
                    }
                    // Rows are checked in order, and the first failing row ends the method with a
                    // message that names its material.
                    queryCursor.moveToFirst();
                    while (queryCursor.isAfterLast() == false) {
                        String materialNameValue = queryCursor.getStr("MaterialName");
                        String taxCodeValue = queryCursor.getStr("TaxCode");
                        double discValueTaxValue = queryCursor.getDouble("DiscValueItemsBeforeVAT");
                        double extraValueTaxValue = queryCursor.getDouble("ExtraValueItemsBeforeVAT");
                        double qtyItemsTaxValue = queryCursor.getDouble("QtyItems");
                        // The tax code must be one of S, Z, E or O. An empty code and any other
                        // code show different messages.
                        if (taxCodeValue.equals("")) {
                            String messageTaxValue = AppContext.translate("Item tax is incorrect") + "\n";
                            AppContext.showMessage(messageTaxValue + materialNameValue + "\n");
                            return false;
                        } else if (taxCodeValue.equals("S") || taxCodeValue.equals("Z") || taxCodeValue.equals("E") || taxCodeValue.equals("O")) {
                        } else {
                            AppContext.showMessage(new StringBuilder().append(AppContext.translate(R.string.msgTaxCodesOptional) + "\n").append(AppContext.translate("S (Standard rate)") + "\n").append(AppContext.translate("Z (Zero-rated goods)") + "\n").append(AppContext.translate("E (Exempt from Tax)") + "\n").append(AppContext.translate("O (Not subject to VAT)") + "\n").toString());
                            return false;
                        }
                        // Extras before VAT, discounts before VAT and negative quantities are each
                        // refused unless the matching setting allows them. These checks run in
                        // this order.
                        if (extraValueTaxValue > 0.0 && !SettingsActivity.isAllowExtraPriceLevelTax) {
                            String messageExtraValue = AppContext.translate(R.string.msgExtraInvoiceDontAllow) + "\n";
                            AppContext.showMessage(messageExtraValue + materialNameValue + "\n");
                            return false;
                        } else if (discValueTaxValue > 0.0 && !SettingsActivity.isAllowDiscPriceLevelTax) {
                            String messageDiscValue = AppContext.translate(R.string.msgDiscountInvoiceDontAllow) + "\n";
                            AppContext.showMessage(messageDiscValue + materialNameValue + "\n");
                            return false;
                        } else if (qtyItemsTaxValue < 0.0) {
                            String messageQtyValue = AppContext.translate(R.string.msgQuantityinvoiceCredDontAllow) + "\n";
                            AppContext.showMessage(messageQtyValue + materialNameValue + "\n");
                            return false;
                        } else {
                            queryCursor.moveToNext();
                        }
                    }
                    queryCursor.moveToFirst();
                    // The job name is the lowercased table name with a sign_ prefix. For example,
                    // Bills becomes sign_bills.
                    String signJobValue = "sign_" + tableValues.toLowerCase();
                    AppPrintManager.queueNetworkJob(signJobValue, guidValue, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
                    // The poll count is timerSignatures divided by 3, at least 10. For example, 90
                    // gives 30 polls and 12 gives 10. Each poll sleeps 3000 ms.
                    int maxWaitValue = SettingsActivity.timerSignatures / 3;
                    if (maxWaitValue < 10) {
                        maxWaitValue = 10;
                    }
                    int waitCountValue = 0;
                    // The calling thread blocks while polling. The loop also ends when
                    // ArbGlobal.isRunThread() turns false.
                    while (signaturesValue.equals("") && ArbGlobal.isRunThread()) {
                        if (waitCountValue < maxWaitValue) {
                            waitCountValue++;
                            ArbGlobal.sleepThread(3000);
                            // A signature found in the table is copied into the cursor, so later
                            // readers of the cursor see it.
                            signaturesValue = AppContext.getDatabase().getValueStr(tableValues, "Signatures", "GUID = '" + guidValue + "'", "");
                            if (!signaturesValue.equals("")) {
                                queryCursor.SetValue("Signatures", signaturesValue);
                            }
                        } else {
                            break;
                        }
                    }
                }
                // This check runs after polling ends and also on the path where signing is off, so
                // an unsigned bill is refused in both cases.
                if (signaturesValue.equals("")) {
                    AppContext.showMessage(R.string.msgNoSignaturesIsNotValid);
                    return false;
                }
            }
        }
        return true;
    }
}
