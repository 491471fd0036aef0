/*
 * Runs a point-of-sale bill screen. Scanned codes, scale barcodes and menu picks are resolved to a
 * material, unit and price, and kept as rows in the shared items array behind billItems. Input
 * goes from processScannedCode, processScaleBarcode or addMaterialFromMenu through
 * addMaterialByBarcode to addItem, which adds to a matching row or appends a priced one, then
 * applies offers. getTotalsFor joins the rows' totals with the discount, extra and tax edits, and
 * totalChanged shows them. A save passes validateBeforeSave, then saveNewBill or updateBill writes
 * the Pos row, the item rows and stock. loadPattern fills settings, which much of the class reads.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.UsersEdit;

import pos.ui.TableStatusList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLConst;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbEditText;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Calendar;

// Base screen for point-of-sale bills: item list, totals panel, barcode and scale input, offers, saving and printing.
public abstract class PosBillActivity extends InventoryBaseActivity {
    public static final int DEFAULT_FLAG;
    /**
     * The five type buttons show "%" while their mode flag (taxMode, discountMode, extraMode,
     * discTableMode, extraTableMode) is set and "$" otherwise. totalChanged sets that text each
     * time totals change. bindViews finds the buttons and disables the discount and extra ones
     * when the edit permissions are missing.
     */
    public Button btnTaxEdit;
    public Button btnDiscountEdit;
    public Button btnExtraEdit;
    public Button btnDisctableEdit;
    public Button btnExtraTableEdit;
    /**
     * Adapter over the bill's rows. loadItems creates it on the first load and hands it the items
     * array, so rows written into items by addItem are the rows it shows. Many methods call it
     * without a null check and need loadItems to have run first; clickDiscTable and
     * clickExtraTable are the ones here that test it for null.
     */
    public PosItemsAdapter billItems;
    /**
     * Customer balance line. A layout may not have it, and showCustomerBalance returns early when
     * it is null.
     */
    public TextView balanceText;
    /**
     * Editor picker. On save its GUID becomes EditorGUID, but the current user is used instead
     * when it holds the all-zero GUID or the pattern hides the editor (isShowEditor false).
     * resetForm sets it back to the current user.
     */
    public UsersEdit userEdit;
    public ArbDBEditText billTextEdit;
    /**
     * Barcode input, bound in initGetData. Its text is cleared after a code adds an item. When
     * nothing matches, processScannedCode selects the text so the next scan or keystroke replaces
     * it.
     */
    public ArbDBEditPos barcodeEdit;
    /**
     * Caption over the item list. It stays null until initCashText binds it, and totalChanged
     * returns at once while it is null, so totals cannot be drawn before the views exist.
     */
    public TextView TheCashEdit;
    public ListView billList;
    /**
     * Pay button, bound in bindViews with a click listener (MyScreenClickListener mode 1) and a
     * long-click listener (PosLongClickListener mode 0).
     */
    public ArbDbButton payButton;
    /**
     * The total fields below are found in bindViews, where each one gets this screen as owner. The
     * mats, taxable, net and summary fields are made read-only there. getTotalsFor reads the
     * discount, extra, tax and three pay fields.
     */
    public ArbDBEditTotal TheEditTotal_TheMatsTotalEdit;
    public ArbDBEditTotal TheEditTotal_TheTaxableTotalEdit;
    public ArbDBEditTotal totalEdit;
    public ArbDBEditTotal discountEdit;
    public ArbDBEditTotal discTableEdit;
    public ArbDBEditTotal extraTableEdit;
    public ArbDBEditTotal extraEdit;
    public ArbDBEditTotal taxEdit;
    public ArbDBEditTotal payPointsEdit;
    public ArbDBEditTotal payBankEdit;
    public ArbDBEditTotal payCashEdit;
    public ArbDBEditTotal TheEditTotal_TheNetTotalEdit;
    /**
     * Amount paid. Both saveNewBill and updateBill bind it to the Paid column, and resetForm
     * clears it to 0.
     */
    public double paidAmount = 0.0;
    /**
     * Rate of the pattern's currency against the main one. getExchangeRate returns it only for a
     * foreign-currency pattern and 1.0 otherwise. loadPattern loads today's rate into it, and
     * resetForm restores it from settings.currencyRate.
     */
    public double exchangeRate = 1.0;
    /**
     * Pattern settings. loadPattern fills this object in place (the reference itself is final),
     * and the adding, pricing, checking and saving methods read it.
     */
    public final CustomerSettings settings = new CustomerSettings();
    /**
     * GUID of the original bill a return refers to; the all-zero GUID means none. checkReturnable
     * refuses a save while it is all-zero. It is saved as ReferenceGUID and passed to the
     * expiry-date procedure, and resetForm clears it.
     */
    public String referenceGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * The row layout of the bill's item list (PosItemsAdapter inflates it for every line).
     */
    public int listMode = R.layout.header_cost;
    /**
     * Passed to PosItemsAdapter.configure as its option flag when loadItems rebuilds the list.
     */
    public boolean isListOption = true;
    /**
     * Percent/amount switches for the bill-level discount, extra and tax, and for the per-row
     * discount and extra tables. The click handlers flip them. getTotalsFor passes the first three
     * to AppStorage.calculateTotals, and the table pair goes to distributePrice and
     * distributeRate.
     */
    public boolean discountMode = false;
    public boolean extraMode = false;
    public boolean discTableMode = false;
    public boolean extraTableMode = false;
    public boolean taxMode = false;
    /**
     * In cancel mode addItem stores quantities as negative and adds a cancel note. It refuses a
     * quantity larger than the returnable quantity from sumQty, and opens the cancel-reason list
     * after adding a row.
     */
    public boolean isCancelMode = false;
    /**
     * When set, totalChanged leaves the caption text alone for a local-currency pattern.
     */
    public boolean totalListFooter = false;
    /**
     * GUID of the pos pattern, read from the PatternsGUID intent extra in loadPattern. It scopes
     * offers, bill numbers, duplicate-number checks, register-number checks and the bill list, and
     * is saved as PosPatternsGUID.
     */
    public String patternGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * initGetData shows the barcode panel only while this is false.
     */
    public boolean IsInit = false;
    /**
     * A non-empty value replaces the pattern's default price field (settings.price0) in
     * getPriceField, and so in the price lookups and getPriceIndex.
     */
    public String priceFieldOverride = "";
    public int lastSelected = -1;
    /**
     * Delivery address id, saved as AddressID; resetForm sets it to 0.
     */
    public int addressId = 0;
    /**
     * When set, a scale barcode whose material is not found rewrites the selected row's quantity
     * or price instead of being rejected (processScaleBarcode).
     */
    public boolean isScaleEditCurrent = false;
    public boolean isLocked = false;
    public final SummaryThread firstTask = new SummaryThread(this, 0);
    public boolean isWaiting = false;
    /** Set while the bill's rows are put on the screen (UiUpdateTask2 case 4). */
    public boolean busy = false;
    public final SummaryThread secondTask = new SummaryThread(this, 1);
    /**
     * Index of the last used slot of items; -1 means an empty bill. addItem writes a new row at
     * ++itemsLast, loadItems with reload sets it back to -1, and itemsLast + 1 is the row count
     * handed to the adapter.
     */
    public int itemsLast = -1;
    /**
     * Row storage with a fixed capacity of 1000, shared with billItems through loadItems. Slots 0
     * to itemsLast hold the current rows, and applyOffers edits items[itemsLast], the row just
     * added.
     */
    public final PosItemData[] items = new PosItemData[1000];
    /**
     * validateBeforeSave runs applyMinimumCharge only while this is set.
     */
    public boolean isCheckMinCharge = true;
    /**
     * When set, saveNewBill takes the date and time from getNextNumbers instead of the passed
     * ones. updateBill moves a bill from another day to the current date and time.
     */
    public boolean useCurrentDate = false;
    /**
     * Lets showCustomerScreen open the second-screen presentations once. quit dismisses the
     * customer screen only after that has happened.
     */
    public boolean isFirstCustomerScreen = true;
    /**
     * Print language chosen by printBillDirect or printOrderDirect. It is kept here because the
     * printer choice comes back later through onActivityResult (requests 15 and 16), which reads
     * it to pick the report file.
     */
    public boolean IsLatinPrint = false;
    /**
     * checkCustomerPhone does its lookup only while this is false and sets it on its first call;
     * nothing in this class clears it.
     */
    public boolean isPhoneChecked = false;
    /**
     * Re-entry guards for the size, colour and expiry option lists: each loader returns while its
     * flag is set, and sets it before loading. The non-MSSQL size and colour paths clear it
     * themselves once the list is loaded. On MSSQL the work moves to an ActionTask and the flag is
     * left set here.
     */
    public boolean isSizeLoading = false;
    public boolean isColorLoading = false;
    public boolean isExpiryLoading = false;
    /**
     * GUID given to the bill being saved: a fresh one for a new bill, the current one on update.
     */
    public String savedGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Set to 1 before a new or shown bill resets the screen: items, totals, customer and payment.
     */
    public int resetItems = 0;
    public int resetTotals = 0;
    public int resetCustomer = 0;
    public int resetPay = 0;
    /**
     * Re-entry guards of the discount and extra table watchers (AmountWatcher).
     */
    public boolean isEditLocked = false;
    public boolean isSwitching = false;
    public final AmountWatcher discountWatcher = new AmountWatcher(this, 0);
    public final AmountWatcher extraWatcher = new AmountWatcher(this, 1);
    /**
     * Customer name typed for a bill without a customer card (bound by the subclass screens).
     */
    public ArbDBEditText customerNameEdit;
    /**
     * Columns of the bill list: number, date and sort order.
     */
    public String numberField = "Number";
    public String dateField = "Date";
    public String sortField = "Date";

    static {
        DEFAULT_FLAG = 0;
    }

    // Doubles single quotes so typed text can be placed inside an SQL string literal.
    private static String sqlText(String text) {
        // Example: O'Brien becomes O''Brien, which SQL reads back as O'Brien inside '...'. Text
        // without quotes is returned unchanged.
        return text.replace("'", "''");
    }

    /**
     * Fills listDialog with the expiry-date choices of one material for the current bill by
     * calling the stored procedure; on other database types it does nothing. The rows are loaded
     * on the calling thread, and the dialog itself is changed only inside runOnUiThread through
     * UiUpdateTask mode 5. Because the method is static, it takes the screen as a parameter.
     * Errors are logged as Acc118 and the list is not shown.
     */
    public static void loadExpiryDates(PosBillActivity activity, String materialGuid, SearchDialog listDialog) {
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            return;
        }
        try {
            boolean isReturn = activity.settings.typeMerge == 1;
            // Arguments in order: material, current bill, reference bill, the return flag from
            // isReturnMode, a second flag read from settings.typeMerge == 1, and the constant 1.
            // SqlQuoting.boolToFlag turns each boolean into the flag text placed in the call.
            String sql = " execute proExpiryDateAndroid '" + materialGuid + "', '" + activity.currentGuid + "', '"
                    + activity.referenceGuid + "', " + SqlQuoting.boolToFlag(activity.isReturnMode())
                    + ", " + SqlQuoting.boolToFlag(isReturn) + ", 1";
            // The text after -- is an SQL line comment, so the server does not run it.
            String sqlWithNote = sql + " -- 1 as Qty 2 as Date ";
            TableStatusList adapter = new TableStatusList();
            adapter.loadRows(null, listDialog.dialog, AppContext.getDatabase(), sqlWithNote, false, "", "Name", -1,
                    AppOptions.isShowImagePOS);
            activity.runOnUiThread(new UiUpdateTask(activity, listDialog, adapter, 5));
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
            return;
        }
    }

    /**
     * Opens the keypad dialog. Each digit button carries its text as a tag and shares
     * KeypadClickListener mode 2. Clear, backspace and enter use modes 0, 1 and 3, and a long
     * press on enter goes to ItemLongClickListener 17. A new CallbackHolder holds the screen
     * (object1), the dialog (object2) and the display edit (object3) for those listeners. Errors
     * are logged as Acc545.
     */
    public static void showCalculator(PosBillActivity activity) {
        CallbackHolder helper = new CallbackHolder(1);
        try {
            Dialog current = (LocalizedDialog) helper.object2;
            if (current != null && current.isShowing()) {
                return;
            }
            helper.object1 = activity;
            Dialog dialog = new LocalizedDialog(activity, R.layout.pos_keypad_dialog, R.string.pos_payment);
            helper.object2 = dialog;
            helper.object3 = (ArbDBEditTotal) dialog.findViewById(R.id.pos_keypad_display);
            // Tags here are Strings, including "00" and "."; the pay dialog's banknote images use
            // Integer tags instead.
            View view = (Button) dialog.findViewById(R.id.pos_keypad_0);
            view.setTag("0");
            view.setOnClickListener(new KeypadClickListener(helper, 2));
            View view1 = (Button) dialog.findViewById(R.id.pos_keypad_1);
            view1.setTag("1");
            view1.setOnClickListener(new KeypadClickListener(helper, 2));
            View view2 = (Button) dialog.findViewById(R.id.pos_keypad_2);
            view2.setTag("2");
            view2.setOnClickListener(new KeypadClickListener(helper, 2));
            View view3 = (Button) dialog.findViewById(R.id.pos_keypad_3);
            view3.setTag("3");
            view3.setOnClickListener(new KeypadClickListener(helper, 2));
            View view4 = (Button) dialog.findViewById(R.id.pos_keypad_4);
            view4.setTag("4");
            view4.setOnClickListener(new KeypadClickListener(helper, 2));
            View view5 = (Button) dialog.findViewById(R.id.pos_keypad_5);
            view5.setTag("5");
            view5.setOnClickListener(new KeypadClickListener(helper, 2));
            View view6 = (Button) dialog.findViewById(R.id.pos_keypad_6);
            view6.setTag("6");
            view6.setOnClickListener(new KeypadClickListener(helper, 2));
            View view7 = (Button) dialog.findViewById(R.id.pos_keypad_7);
            view7.setTag("7");
            view7.setOnClickListener(new KeypadClickListener(helper, 2));
            View view8 = (Button) dialog.findViewById(R.id.pos_keypad_8);
            view8.setTag("8");
            view8.setOnClickListener(new KeypadClickListener(helper, 2));
            View view9 = (Button) dialog.findViewById(R.id.pos_keypad_9);
            view9.setTag("9");
            view9.setOnClickListener(new KeypadClickListener(helper, 2));
            View view10 = (Button) dialog.findViewById(R.id.pos_keypad_00);
            view10.setTag("00");
            view10.setOnClickListener(new KeypadClickListener(helper, 2));
            View view11 = (Button) dialog.findViewById(R.id.pos_keypad_dot);
            view11.setTag(".");
            view11.setOnClickListener(new KeypadClickListener(helper, 2));
            ((Button) dialog.findViewById(R.id.pos_keypad_clear)).setOnClickListener(new KeypadClickListener(helper, 0));
            View view12 = (Button) dialog.findViewById(R.id.pos_keypad_enter);
            view12.setOnClickListener(new KeypadClickListener(helper, 3));
            view12.setOnLongClickListener(new ItemLongClickListener(helper, 17));
            ((Button) dialog.findViewById(R.id.pos_keypad_back)).setOnClickListener(new KeypadClickListener(helper, 1));
            // DialogDismissListener mode 1 handles the close; showPayDialog uses mode 0 and
            // showPayTypeDialog mode 2.
            dialog.setOnDismissListener(new DialogDismissListener(1));
            // A touch outside the dialog does not close it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc545", e);
            return;
        }
    }

    /**
     * Shows the quick-price list for one Prices row. It returns without a dialog when the pattern
     * does not use quick prices or priceGuid is the all-zero GUID. Otherwise the row is read from
     * the local database into list mode 15 with the given caption, and picks go to InputCallback
     * mode 0. Errors are logged as Acc118.
     */
    public static void loadQuickPrices(PosBillActivity activity, String priceGuid, String caption) {
        if (!activity.settings.isUseQuickPrice || priceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }
        try {
            String sql = " select * from Prices  where GUID = '" + priceGuid + "'";
            SearchDialog listDialog = new SearchDialog(activity);
            TableStatusList adapter = new TableStatusList(15);
            adapter.caption = caption;
            adapter.loadRows(null, listDialog.dialog, AppContext.getLocalDatabase(), sql, true, "", "Name", -1,
                    AppOptions.isShowImagePOS);
            listDialog.showWithAdapter(adapter, true);
            adapter.pickerHelper = new InputCallback(activity, listDialog, 0);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
            return;
        }
    }

    /**
     * Tells whether the offer on the cursor's current row applies now. Without IsFullTime, the
     * current HH:MM must lie between FromTime and ToTime inclusive. For example, 09:00 to 17:00
     * matches at 12:30 and at 17:00 but not at 17:01, and a window whose FromTime is later than
     * its ToTime matches at no time. Without IsFullDay, today's weekday flag must also be set. The
     * cursor has to be positioned on a row.
     */
    public static boolean isOfferActiveNow(ArbDbCursor cursor) throws Exception {
        boolean isFullTime = cursor.getBool("IsFullTime");
        boolean isDay = false;
        boolean inTime;
        if (!isFullTime) {
            int fromTime = ArbDateTime.timeToInt(cursor.getTime("FromTime"));
            int toTime = ArbDateTime.timeToInt(cursor.getTime("ToTime"));
            // Keeps the first five characters of the current time, e.g. "12:30" from "12:30:45",
            // so the comparison is at minute precision.
            int now = ArbDateTime.timeToInt(AppContext.getTimeNow().substring(0, 5));
            if (fromTime > now || toTime < now) {
                inTime = false;
            } else {
                inTime = true;
            }
        } else {
            inTime = true;
        }
        // A time miss returns false at the end without reading the day flags. The day flags are
        // read only when the time matches and the offer is not for all days.
        if (inTime && !cursor.getBool("IsFullDay")) {
            // Calendar.DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7) in the device's default
            // time zone.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SUNDAY && cursor.getBool("IsSunday")) {
                isDay = true;
            }
            if (day == Calendar.MONDAY && cursor.getBool("IsMonday")) {
                isDay = true;
            }
            if (day == Calendar.TUESDAY && cursor.getBool("IsTuesday")) {
                isDay = true;
            }
            if (day == Calendar.WEDNESDAY && cursor.getBool("IsWednesday")) {
                isDay = true;
            }
            if (day == Calendar.THURSDAY && cursor.getBool("IsThursday")) {
                isDay = true;
            }
            if (day == Calendar.FRIDAY && cursor.getBool("IsFriday")) {
                isDay = true;
            }
            if (day == Calendar.SATURDAY && cursor.getBool("IsSaturday")) {
                // Saturday returns at once; the other days set isDay and fall through to the
                // return after the checks.
                return true;
            }
            return isDay;
        }
        return inTime;
    }

    /**
     * Handles a code from the repeated scan (request 22). The code, or the title part
     * findBarcodeInfo extracts from it, is matched against the five barcode columns.
     * getBarcodeUnit tells which column matched, and markItemScanned gets that unit with the
     * material. While markItemScanned returns true and the bill has rows, the row header is shown
     * and the scanner opens again with request 22, whose result comes back here through
     * onActivityResult. No match, or a false result, ends the loop. Errors are logged as Acc497.
     */
    public final void searchBarcode(String barcode) {
        try {
            DialogTexts parts = MaterialQueries.findBarcodeInfo(barcode);
            String code = (!parts.title.equals("") ? parts.title : barcode).trim();
            if (!code.equals("")) {
                // Quotes are doubled before the code goes into the SQL text.
                String safeCode = sqlText(code);
                String materialGuid = AppContext.getLocalDatabase()
                        .getValueGuid("Materials", "GUID",
                        " Barcode = '" + safeCode + "' or Barcode2 = '" + safeCode + "' or Barcode3 = '" + safeCode
                        + "' or Barcode4 = '" + safeCode + "' or Barcode5 = '" + safeCode + "' ");
                if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    int unit = getBarcodeUnit(materialGuid, code);
                    if (billItems.markItemScanned(unit, materialGuid)) {
                        PosItemsAdapter list = billItems;
                        // Checked after marking: a bill without rows shows the message and does
                        // not reopen the scanner.
                        if (list.itemCount == 0) {
                            showMesDialog(R.string.msg_no_items);
                            return;
                        }
                        list.setHeaderVisible(this, true);
                        AppContext.openBarcodeScanner(this, 22);
                    }
                }
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc497", e);
            return;
        }
    }

    /**
     * Lists sale bills a return can refer to: rows of patterns with TypeMerge 0 that are not in
     * the recycle bin, joined to their pattern and customer, newest first, capped at
     * AppOptions.maxRows. Code and Name join the pattern with the bill number. Picks go to
     * InputCallback mode 2. With isNew the dialog opens with the new adapter; otherwise the
     * adapter replaces the one in the dialog's list view, as for a repeated search.
     */
    public final void loadOriginalBills(SearchDialog listDialog, String customerGuid, String search, boolean isNew) {
        TableStatusList adapter = new TableStatusList(8);
        ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
        ArbSQLClass.TypeSQL msSql = ArbSQLClass.TypeSQL.MSSQL;
        String select;
        // MSSQL caps rows with TOP after select; the other types get LIMIT after the ORDER BY at
        // the end.
        if (typeSQL == msSql) {
            StringBuilder builder = new StringBuilder(" select  top ");
            select = SqlHelpers.appendInt(AppOptions.maxRows, builder);
        } else {
            select = " select ";
        }
        String columns = SqlHelpers.concatTwo(select, "  Pos.Number,    Pos.Date as Date,     Pos.DateTime,  ");
        // MSSQL needs CONVERT to join the bill number to text with +; the other branch joins the
        // columns with + as they are.
        StringBuilder builder = SqlHelpers.newBuilderTwo(SqlHelpers.concatTwo(AppContext.getDatabase().typeSQL == msSql
                ? SqlHelpers.concatTwo(columns,
                "  CONVERT(varchar, PosPatterns.Number) + '_' + CONVERT(varchar, Pos.Number) as Code,    PosPatterns.Name + '_' + CONVERT(varchar, Pos.Number) as Name,   PosPatterns.LatinName + '_' + CONVERT(varchar, Pos.Number) as LatinName, ")
                : SqlHelpers.concatTwo(columns,
                "  PosPatterns.Number + '_' + Pos.Number as Code,    PosPatterns.Name + '_' + Pos.Number as Name,   PosPatterns.LatinName + '_' + Pos.Number as LatinName, "),
                " Pos.GUID,  Pos.PosPatternsGUID as Extra0GUID,  Customers.Name as Notes,   Pos.PayType as Hold1,  Pos.CustomerGUID as Extra1GUID  from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  left join Customers on Customers.GUID = Pos.CustomerGUID  where PosPatterns.TypeMerge = 0 and Pos.IsRecycleBin = 0 "),
                " and ");
        // Finds the patterns whose PosReturnGUID is this pattern, so only bills of the sale
        // patterns this return screen belongs to are offered.
        StringBuilder returnBuilder = new StringBuilder(" select GUID from PosPatterns  where PosReturnGUID = ");
        String returnSql = SqlHelpers.appendEscaped(patternGuid, returnBuilder);
        ArbDbCursor cursor = AppContext.getLocalDatabase().rawQuery(returnSql);
        String patternList;
        // The labelled blocks close the cursor once on each path. A non-empty result becomes a
        // parenthesised, comma-separated list of quotedGuid values. No rows give an empty string,
        // and the bills are then not limited by pattern beyond TypeMerge 0.
        found: {
            empty: {
                try {
                    cursor.moveToFirst();
                    String guids = "";
                    while (!cursor.isAfterLast()) {
                        if (!guids.equals("")) {
                            guids = guids + ", ";
                        }
                        guids = guids + SqlQuoting.quotedGuid(cursor.getGuid("GUID"));
                        cursor.moveToNext();
                    }
                    if (guids.equals("")) {
                        break empty;
                    }
                    patternList = "(" + guids + ")";
                } catch (Throwable e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw e;
                }
                cursor.close();
                break found;
            }
            cursor.close();
            patternList = "";
        }
        String condition;
        if (!patternList.equals("")) {
            condition = "(1=1) and PosPatternsGUID in ".concat(patternList);
        } else {
            condition = "(1=1)";
        }
        // With branches on, the list is further limited to patterns of this pattern's branch.
        boolean useBranches = AppOptions.isUseBranches;
        CustomerSettings v = settings;
        String sql = builder.append(useBranches
                ? SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(condition, " and PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = '"), v.branchGuid,
                "') ") : condition).toString();
        // A real customer other than the pattern's default limits the list to that customer's
        // bills. The default or all-zero customer lists bills of any customer.
        if (!customerGuid.equals("00000000-0000-0000-0000-000000000000") && !customerGuid.equals(v.defCustGuid)) {
            sql = SqlHelpers.concatFour(sql, " and Pos.CustomerGUID = '", customerGuid, "'");
        }
        // A GUID search matches the bill GUID. A text that StrToInt reads as a positive number
        // matches the bill number, appended without quotes (e.g. "15" gives Pos.Number = 15).
        // Other text adds no condition.
        if (!search.equals("") && ArbSQLGlobal.isValueGUID(search)) {
            sql = SqlHelpers.concatFour(sql, " and Pos.GUID = '", search, "'");
        } else if (!search.equals("") && ArbConvert.StrToInt(search) > 0) {
            sql = SqlHelpers.concatThree(sql, " and Pos.Number = ", search);
        }
        String orderedSql = SqlHelpers.concatTwo(sql, " order by Pos.DateTime DESC ");
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            StringBuilder limitBuilder = SqlHelpers.newBuilderTwo(orderedSql, " LIMIT ");
            orderedSql = SqlHelpers.appendInt(AppOptions.maxRows, limitBuilder);
        }
        // Rows come from the main database, and the name column follows AppContext.getNameColumn.
        adapter.loadRows(null, listDialog.dialog, AppContext.getDatabase(), orderedSql, false, "", AppContext.getNameColumn(), -1,
                AppOptions.isShowImagePOS);
        adapter.pickerHelper = new InputCallback(this, listDialog, 2);
        if (isNew) {
            listDialog.showWithAdapter(adapter, true);
            return;
        }
        ((ListView) listDialog.dialog.findViewById(R.id.listViewSearch)).setAdapter(adapter);
    }

    /**
     * saveNewBill calls it with the new bill's day number; empty here.
     */
    public void showNumberDay(int numberDay) {}

    /**
     * Adds a material picked from a menu after checking that the record may be edited. When the
     * pattern uses units and SettingsActivity.isAskUnit is on, showUnitChoice is tried first. It
     * returns true after posting a unit dialog, which then adds the item itself, and false for a
     * material with one unit or none, which is then added here. The price 0 and empty barcode make
     * addMaterialByBarcode choose the default unit and its price.
     */
    public final void addMaterialFromMenu(PosMenu menu, String materialGuid, double qty, boolean noMerge) {
        if (!canEditRecord()) {
            showMes(R.string.msg_access_denied);
            return;
        }
        if (settings.isUnity && SettingsActivity.isAskUnit) {
            try {
                if (!showUnitChoice(menu, materialGuid, qty, -1)) {
                    addMaterialByBarcode(materialGuid, qty, 0.0, "", "", "", noMerge);
                    return;
                }
                return;
            } catch (Exception e) {
                ArbGlobal.addError("Acc414", e);
                return;
            }
        }
        addMaterialByBarcode(materialGuid, qty, 0.0, "", "", "", noMerge);
    }

    /**
     * updateBill calls it after the rows and stock are saved and before the saved message.
     */
    public void afterUpdate() {}

    /**
     * Adds qty of one material to the bill. In cancel mode the quantity is made negative and must
     * not exceed what sumQty reports for that material, unit and price. With accumulation on and
     * noMerge false, a matching existing row takes the quantity. Otherwise a new row is appended
     * at ++itemsLast, priced from Materials, tax and stock, and offers and table discount or extra
     * are applied to it. Exceptions are logged as Acc718.
     */
    public final void addItem(String materialGuid, double qty, double price, int unit, String unitName, String barcode,
            double unitFact, String sizeName, String colorName, boolean noMerge, boolean showOptions, int offerNumber,
            double discValue, double extraValue) {
        CustomerSettings v = settings;
        Exception error;
        String note;
        int sign;
        boolean mergeItems;
        try {
            if (isCancelMode) {
                // Quantity of this material, unit and price that can still be cancelled, from
                // billItems.sumQty. Zero, or less than the requested qty, refuses the add; e.g. 3
                // available with 4 asked is refused.
                double available = billItems.sumQty(materialGuid, unit, price, false);
                if (available == 0.0) {
                    showMesDialog(R.string.pos_msg_qty_not_returnable);
                    return;
                }
                if (available < qty * 1.0) {
                    showMesDialog(R.string.pos_msg_qty_not_returnable);
                    return;
                }
                // Cancel rows carry the cancel note and a sign of -1, which later makes their
                // quantity negative. Normal rows have no note and a sign of 1.
                note = getLang(R.string.pos_cancel_note);
                sign = -1;
            } else {
                note = "";
                sign = 1;
            }
            // onFirstItem runs only when the bill has no active rows before this add.
            if (billItems.countActiveItems() == 0) {
                onFirstItem();
            }
            isDataModified = true;
            // SettingsActivity.isAccumulationMaterial decides whether a repeat of a material adds
            // to its existing row.
            mergeItems = SettingsActivity.isAccumulationMaterial;
        } catch (Exception e) {
            error = e;
            ArbGlobal.addError("Acc718", error);
            return;
        }
        PosItemData[] list = items;
        try {
            Object current = null;
            int notFound;
            // Only the first matching row takes the quantity: notFound turns to 0 there, and the
            // test at the top of the loop then skips later rows. A row matches when it has the
            // same material and unit, is not an offer row (offerIndex 0), has no note, and has the
            // same size and colour or none was asked.
            if (mergeItems && !noMerge) {
                notFound = 1;
                for (int index = 0; index <= itemsLast; index++) {
                    if (notFound != 0 && list[index].partGuid.equals(materialGuid)) {
                        current = list[index];
                        if (((PosItemData) current).offerIndex == 0 && ((PosItemData) current).unityId == unit
                                && ((PosItemData) current).itemNote.equals("")
                                && (list[index].sizeName.equals(sizeName) || sizeName.equals(""))
                                && (list[index].colorName.equals(colorName) || colorName.equals(""))) {
                            PosItemData item = list[index];
                            // Example: a row of 2 and a cancel of 1 gives 1 × 1.0 × -1 + 2 = 1.
                            item.qty = qty * 1.0 * sign + item.qty;
                            // The stock check only warns; the quantity has already been added.
                            if (!isReturnMode() && !list[index].hasEnoughStock()) {
                                showMesDialog(R.string.msg_item_stock_short);
                            }
                            PosItemData merged = list[index];
                            String name = merged.extraText;
                            AppStorage.formatAmount(merged.qty, false);
                            priceFormat(list[index].unitPrice);
                            String guid = list[index].partGuid;
                            // UiUpdateTask5 redraws the row at this index on the UI thread.
                            runOnUiThread(new UiUpdateTask5(this, index, showOptions, 1));
                            notFound = 0;
                        }
                    }
                }
            } else {
                notFound = 1;
            }
            if (notFound != 0) {
                String priceColumn = "Materials." + getPriceField();
                // Reads the material with its tax and the quantity in the current store. Warehouse
                // is the StoresInventory quantity plus the StoresPos quantity, each 0 when its row
                // is missing; e.g. 10 and -3 give 7. A missing tax gives the all-zero GUID, an
                // empty name and 0 for price and type. The price column is the current price
                // field.
                String sql = " select Materials.GroupGUID, Materials.GUID, Materials." + AppContext.getNameColumn()
                        + " as Name, Materials.IncQty  ,  Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse  , "
                        + priceColumn
                        + " as Price, Materials.PriceGUID  , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                        + AppContext.getNameColumn()
                        + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  , Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact  , Materials.CurrencyGUID, Materials.CurrencyVal, Materials.IsExpire, Materials.IsExpireOut, Materials.GroupGUID  , Materials.Type as MatType, Materials.SizeGUID, Materials.ColorGUID, Materials.DefExtra  from Materials  left join Taxes on Taxes.GUID = TaxGUID  left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '"
                        + getStoreGuid()
                        + "')  left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '"
                        + getStoreGuid() + "')  where Materials.GUID = '" + materialGuid + "' ";
                ArbDbCursor cursor;
                try {
                    current = null;
                    // getExternalStock returns -9.999999E06 when no outside stock is known. Then
                    // stockState is 0, the query runs on the main database, and Warehouse becomes
                    // the row's stock limit. Any other value reads the row from the local database
                    // and uses that value as the limit (state 1 above the marker, -1 below it).
                    double stock = getExternalStock(materialGuid);
                    int stockState = stock > -9.999999E06 ? 1 : stock == -9.999999E06 ? 0 : -1;
                    cursor = stockState == 0 ? AppContext.getDatabase().rawQuery(sql)
                            : AppContext.getLocalDatabase().rawQuery(sql);
                    current = cursor;
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // With part currencies on, the passed price is converted from the
                        // material's currency using its stored rate.
                        if (AppOptions.isPartCurrency) {
                            price = AppContext.convertCurrency(cursor.getGuid("CurrencyGUID"), price,
                                    cursor.getDouble("CurrencyVal"));
                        }
                        // The price is divided by the bill's rate and rounded for the bill
                        // currency; e.g. 15 at a rate of 3.75 gives 4.0 before rounding.
                        double localPrice = price / getExchangeRate();
                        double itemPrice = AppContext.roundPrice(v.currencyGuid, localPrice);
                        String priceField = getPriceField();
                        // Price field LAST prices by the last purchase cost. Unit 0 takes the
                        // cost, and units 1 to 4 multiply it by Unit2Fact to Unit5Fact; e.g. a
                        // cost of 2 with Unit2Fact 12 gives 24 for unit 1. Other unit values keep
                        // the converted price.
                        if (priceField.toUpperCase().equals("LAST")) {
                            double lastPrice = MaterialQueries.getLastPurchaseCost(materialGuid, "", false, true);
                            if (unit == 0) {
                                itemPrice = lastPrice;
                            }
                            if (unit == 1) {
                                itemPrice = cursor.getDouble("Unit2Fact") * lastPrice;
                            }
                            if (unit == 2) {
                                itemPrice = cursor.getDouble("Unit3Fact") * lastPrice;
                            }
                            if (unit == 3) {
                                itemPrice = cursor.getDouble("Unit4Fact") * lastPrice;
                            }
                            if (unit == 4) {
                                itemPrice = cursor.getDouble("Unit5Fact") * lastPrice;
                            }
                        }
                        // Price field LASTCUSTOM uses the customer's last sale price for this
                        // unit, only for a real customer other than the pattern's default. A zero
                        // result keeps the price worked out above.
                        if (priceField.toUpperCase().equals("LASTCUSTOM")
                                && !getCustomerGuid().equals("00000000-0000-0000-0000-000000000000")
                                && !getCustomerGuid().equals(v.defCustGuid)) {
                            double customerPrice;
                            if (unit == 0) {
                                customerPrice = MaterialQueries.getLastSalePrice(0, materialGuid, getCustomerGuid());
                            } else {
                                customerPrice = 0.0;
                            }
                            if (unit == 1) {
                                customerPrice = MaterialQueries.getLastSalePrice(1, materialGuid, getCustomerGuid());
                            }
                            if (unit == 2) {
                                customerPrice = MaterialQueries.getLastSalePrice(2, materialGuid, getCustomerGuid());
                            }
                            if (unit == 3) {
                                customerPrice = MaterialQueries.getLastSalePrice(3, materialGuid, getCustomerGuid());
                            }
                            if (unit == 4) {
                                customerPrice = MaterialQueries.getLastSalePrice(4, materialGuid, getCustomerGuid());
                            }
                            if (customerPrice != 0.0) {
                                itemPrice = customerPrice;
                            }
                        }
                        double defExtra = cursor.getDouble("DefExtra");
                        // A new row goes at ++itemsLast. Its type is its 1-based position, its
                        // guid a fresh row GUID, and isAppended marks it as added on this screen,
                        // which processScaleBarcode requires before rewriting a row's quantity.
                        list[++itemsLast] = new PosItemData();
                        int last = itemsLast;
                        list[last].isAppended = true;
                        list[last].type = last + 1;
                        list[last].guid = ArbSQLGlobal.newGuid();
                        list[itemsLast].partGuid = cursor.getGuid("GUID");
                        list[itemsLast].extraText = cursor.getStr("Name");
                        PosItemData item = list[itemsLast];
                        // The quantity carries the sign chosen above, negative for cancel rows.
                        item.qty = sign * (qty * 1.0);
                        item.unitPrice = itemPrice;
                        item.factor = unitFact;
                        item.unityId = unit;
                        item.unityName = unitName;
                        item.barcode = barcode;
                        item.itemNote = note;
                        item.incQty = cursor.getDouble("IncQty");
                        list[itemsLast].isExpireOut = cursor.getBool("IsExpire") && cursor.getBool("IsExpireOut");
                        list[itemsLast].stockType = cursor.getInt("MatType");
                        PosItemData added = list[itemsLast];
                        added.returnedQty = 0.0;
                        added.discount = discValue;
                        added.extra = extraValue;
                        added.groupGuid = cursor.getGuid("GroupGUID");
                        // A non-zero material DefExtra presets the row's extraCelsius; the extra
                        // table below may replace it.
                        if (defExtra != 0.0) {
                            list[itemsLast].extraCelsius = defExtra;
                        }
                        // With VAT calculation on, the row keeps the tax rate, type and GUID. The
                        // signed rate goes to remainder: negative for tax type 0 and positive
                        // otherwise, e.g. TaxPrice 15 with type 0 gives -15. applyMinimumCharge
                        // reads that sign to choose its per-unit minimum.
                        if (v.isCalVat) {
                            list[itemsLast].remainderBase = cursor.getDouble("TaxPrice");
                            list[itemsLast].remainderMode = cursor.getInt("TaxType");
                            list[itemsLast].vatGuid = cursor.getGuid("TaxGUID");
                            cursor.getStr("TaxName");
                            double taxPrice = cursor.getDouble("TaxPrice");
                            if (cursor.getInt("TaxType") == 0) {
                                list[itemsLast].remainder = taxPrice * -1.0;
                            } else {
                                list[itemsLast].remainder = taxPrice;
                            }
                        }
                        // Stock limit: the Warehouse column when the main database was queried,
                        // otherwise the external stock value.
                        if (stockState == 0) {
                            list[itemsLast].stockLimit = cursor.getDouble("Warehouse");
                        } else {
                            list[itemsLast].stockLimit = stock;
                        }
                        PosItemData lastItem = list[itemsLast];
                        // offerIndex 0 marks a normal row. applyGroupOffer passes a negative offer
                        // number, and applyItemOffers passes the index of the row that earned the
                        // offer. Rows with a non-zero offerIndex never take merged quantity.
                        lastItem.offerIndex = offerNumber;
                        if (SettingsActivity.isOffersDiscount || SettingsActivity.isOffersBonusPos) {
                            // applyOffers writes to items[itemsLast], so it must run after the new
                            // row is stored.
                            applyOffers(lastItem.partGuid, cursor.getGuid("GroupGUID"));
                        }
                        // With the discount table shown and in its mode, a non-zero table value
                        // becomes the row's discountCelsius. The extra table works the same way
                        // for extraCelsius.
                        if (v.isShowDiscTable && discTableMode) {
                            double value = discTableEdit.getDouble();
                            if (value != 0.0) {
                                list[itemsLast].discountCelsius = value;
                            }
                        }
                        if (v.isShowExtraTable && extraTableMode) {
                            double value = extraTableEdit.getDouble();
                            if (value != 0.0) {
                                list[itemsLast].extraCelsius = value;
                            }
                        }
                        if (!isReturnMode() && !list[itemsLast].hasEnoughStock()) {
                            showMesDialog(R.string.msg_item_stock_short);
                        }
                        // A cancel row opens the list of cancel reasons for its material.
                        if (isCancelMode) {
                            showCancelNotes(list[itemsLast].partGuid);
                        }
                        PosItemData shown = list[itemsLast];
                        String name = shown.extraText;
                        AppStorage.formatAmount(shown.qty, false);
                        AppStorage.formatAmount(list[itemsLast].unitPrice, false);
                        String guid = list[itemsLast].partGuid;
                        String priceGuid = cursor.getGuid("PriceGUID");
                        String sizeGuid = cursor.getGuid("SizeGUID");
                        String colorGuid = cursor.getGuid("ColorGUID");
                        String rowGuid = cursor.getGuid("GUID");
                        // PostSaveTask carries the row's price-list, size and colour GUIDs to the
                        // UI thread, with the requested size and colour names and showOptions.
                        runOnUiThread(new PostSaveTask(this, priceGuid, rowGuid, sizeName, sizeGuid, colorName,
                                colorGuid, showOptions));
                    }
                } catch (Throwable e) {
                    // The cursor is closed on both the normal and the failing path; the rethrown
                    // exception is then logged as Acc718 by the outer catch.
                    if (current != null) {
                        ((ArbDbCursor) current).close();
                    }
                    throw e;
                }
                cursor.close();
                return;
            }
            return;
        } catch (Exception e) {
            error = e;
        }
        ArbGlobal.addError("Acc718", error);
    }

    /**
     * Resolves the unit, unit factor, unit name, unit barcode and unit price from the material's
     * row, then calls addItem. An empty barcode takes the pattern's default unit if the material
     * names it, else the material's DefUnit. A barcode picks the unit whose barcode column equals
     * it. Price lists replace the unit price when a list is set. A missing material row still adds
     * the item, with unit 0, factor 1, an empty name and price 0. Errors are logged as Acc353.
     */
    public final void addMaterialByBarcode(String materialGuid, double qty, double price, String barcode,
            String sizeName, String colorName, boolean noMerge) {
        try {
            CustomerSettings v = settings;
            ArbDbCursor cursor;
            int unit;
            double unitFact;
            String unitBarcode;
            double unitPrice;
            String unitName;
            Exception error;
            found: {
                notFound: {
                    Throwable failure;
                    failed: {
                        double basePrice;
                        boolean usePriceList;
                        String mainBarcode;
                        try {
                            String priceField = getPriceField();
                            // For a price field P, the query reads P, P2, P3, P4 and P5 as Price
                            // to Price5, the prices of units 1 to 5.
                            String price1 = "" + priceField;
                            String price2 = priceField + "2";
                            String price3 = priceField + "3";
                            String price4 = priceField + "4";
                            String price5 = priceField + "5";
                            String sql = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, Unity, Unit2, Unit3, Unit4, Unit5, "
                                    + price1 + " as Price, " + price2 + " as Price2, " + price3 + " as Price3, " + price4
                                    + " as Price4, " + price5
                                    + " as Price5, PriceGUID, CurrencyGUID, CurrencyVal from Materials  where GUID = '"
                                    + materialGuid + "' ";
                            cursor = null;
                            try {
                                cursor = AppContext.getLocalDatabase().rawQuery(sql);
                                cursor.moveToFirst();
                                // No material row: the defaults are set and the notFound block is
                                // left, which sets unit 0 at its end.
                                if (cursor.isAfterLast()) {
                                    unitName = "";
                                    unitBarcode = "";
                                    unitFact = 1.0;
                                    unitPrice = 0.0;
                                    break notFound;
                                }
                                basePrice = cursor.getDouble("Price");
                                mainBarcode = cursor.getStr("Barcode");
                                unitName = cursor.getStr("Unity");
                                usePriceList = AppOptions.isPriceLists;
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                        } catch (Exception e) {
                            error = e;
                            ArbGlobal.addError("Acc353", error);
                            return;
                        }
                        try {
                            // With price lists on and a list chosen, the base price goes through
                            // MaterialQueries.getBranchPrice with the price field's index and unit
                            // 0.
                            unitPrice = usePriceList
                                    && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                    ? MaterialQueries.getBranchPrice(basePrice, getPriceIndex(), 0, materialGuid)
                                    : basePrice;
                            if (barcode.equals("")) {
                                // v.defUnit is the pattern's DefUnit minus 1, so -1 means the
                                // pattern has no default unit. In that case the main unit, factor
                                // 1 and main barcode are used.
                                if (v.defUnit == -1) {
                                    unitFact = 1.0;
                                    unitBarcode = mainBarcode;
                                    break notFound;
                                }
                                ArbGlobal.addMes("addMaterial02");
                                // The material's DefUnit is the starting unit. The pattern's
                                // default unit replaces it when the material gives that unit a
                                // name: pattern unit 2 with Unit3 "Box" gives unit 2, while an
                                // empty Unit3 keeps the material's choice. A pattern default of 0
                                // always chooses the main unit.
                                unit = cursor.getInt("DefUnit");
                                String barcode2 = cursor.getStr("Barcode2");
                                String barcode3 = cursor.getStr("Barcode3");
                                String barcode4 = cursor.getStr("Barcode4");
                                unitBarcode = cursor.getStr("Barcode5");
                                int defUnit = v.defUnit;
                                if (defUnit != -1) {
                                    if (defUnit == 1 && !cursor.getStr("Unit2").equals("")) {
                                        unit = v.defUnit;
                                    }
                                    if (v.defUnit == 2 && !cursor.getStr("Unit3").equals("")) {
                                        unit = v.defUnit;
                                    }
                                    if (v.defUnit == 3 && !cursor.getStr("Unit4").equals("")) {
                                        unit = v.defUnit;
                                    }
                                    if (v.defUnit == 4 && !cursor.getStr("Unit5").equals("")) {
                                        unit = v.defUnit;
                                    }
                                    int firstUnit = v.defUnit;
                                    if (firstUnit == 0) {
                                        unit = firstUnit;
                                    }
                                }
                                // The chain below carries the chosen unit's barcode into
                                // unitBarcode: barcode2 and barcode4 take the value from the step
                                // before unless their own unit was chosen. Traces: unit 0 gives
                                // the main barcode, unit 1 Barcode2, unit 2 Barcode3, unit 3
                                // Barcode4 and unit 4 Barcode5. Unit 0 keeps factor 1, the Unity
                                // name and the base price.
                                if (unit == 1) {
                                    unitFact = cursor.getDouble("Unit2Fact");
                                    unitName = cursor.getStr("Unit2");
                                    double listPrice = cursor.getDouble("Price2");
                                    unitPrice = AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                            ? MaterialQueries.getBranchPrice(listPrice, getPriceIndex(), 1, materialGuid)
                                            : listPrice;
                                    unit = 1;
                                } else {
                                    unitFact = 1.0;
                                    barcode2 = mainBarcode;
                                }
                                if (unit == 2) {
                                    unitFact = cursor.getDouble("Unit3Fact");
                                    unitName = cursor.getStr("Unit3");
                                    double listPrice = cursor.getDouble("Price3");
                                    unitPrice = AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                            ? MaterialQueries.getBranchPrice(listPrice, getPriceIndex(), 2, materialGuid)
                                            : listPrice;
                                    barcode2 = barcode3;
                                    unit = 2;
                                }
                                if (unit == 3) {
                                    unitFact = cursor.getDouble("Unit4Fact");
                                    unitName = cursor.getStr("Unit4");
                                    double listPrice = cursor.getDouble("Price4");
                                    unitPrice = AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                            ? MaterialQueries.getBranchPrice(listPrice, getPriceIndex(), 3, materialGuid)
                                            : listPrice;
                                    unit = 3;
                                } else {
                                    barcode4 = barcode2;
                                }
                                if (unit == 4) {
                                    unitFact = cursor.getDouble("Unit5Fact");
                                    unitName = cursor.getStr("Unit5");
                                    double listPrice = cursor.getDouble("Price5");
                                    unitPrice = AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                            ? MaterialQueries.getBranchPrice(listPrice, getPriceIndex(), 4, materialGuid)
                                            : listPrice;
                                    unit = 4;
                                } else {
                                    unitBarcode = barcode4;
                                }
                            } else {
                                // The barcode is compared with Barcode2 to Barcode5 in order, and
                                // the last match wins; with no match the unit is 0 with the main
                                // barcode. The same carry-over chain leaves the matched column's
                                // value in unitBarcode. For example, a match on Barcode3 gives
                                // unit 2 with Unit3Fact, Unit3 and Price3.
                                String barcode2 = cursor.getStr("Barcode2");
                                String barcode3 = cursor.getStr("Barcode3");
                                String barcode4 = cursor.getStr("Barcode4");
                                unitBarcode = cursor.getStr("Barcode5");
                                if (barcode2.equals(barcode)) {
                                    unitFact = cursor.getDouble("Unit2Fact");
                                    unitName = cursor.getStr("Unit2");
                                    unitPrice = cursor.getDouble("Price2");
                                    if (AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                        int priceIndex = getPriceIndex();
                                        unit = 1;
                                        unitPrice = MaterialQueries.getBranchPrice(unitPrice, priceIndex, 1, materialGuid);
                                    } else {
                                        unit = 1;
                                    }
                                } else {
                                    unitFact = 1.0;
                                    barcode2 = mainBarcode;
                                    unit = 0;
                                }
                                if (barcode3.equals(barcode)) {
                                    unitFact = cursor.getDouble("Unit3Fact");
                                    unitName = cursor.getStr("Unit3");
                                    unitPrice = cursor.getDouble("Price3");
                                    if (AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                        int priceIndex = getPriceIndex();
                                        unit = 2;
                                        unitPrice = MaterialQueries.getBranchPrice(unitPrice, priceIndex, 2, materialGuid);
                                    } else {
                                        unit = 2;
                                    }
                                } else {
                                    barcode3 = barcode2;
                                }
                                if (barcode4.equals(barcode)) {
                                    unitFact = cursor.getDouble("Unit4Fact");
                                    unitName = cursor.getStr("Unit4");
                                    double listPrice = cursor.getDouble("Price4");
                                    unitPrice = AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")
                                            ? MaterialQueries.getBranchPrice(listPrice, getPriceIndex(), 3, materialGuid)
                                            : listPrice;
                                    unit = 3;
                                } else {
                                    barcode4 = barcode3;
                                }
                                if (unitBarcode.equals(barcode)) {
                                    unitFact = cursor.getDouble("Unit5Fact");
                                    unitName = cursor.getStr("Unit5");
                                    unitPrice = cursor.getDouble("Price5");
                                    if (AppOptions.isPriceLists
                                            && !AppStorage.settings.priceListGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                        int priceIndex = getPriceIndex();
                                        unit = 4;
                                        unitPrice = MaterialQueries.getBranchPrice(unitPrice, priceIndex, 4, materialGuid);
                                    } else {
                                        unit = 4;
                                    }
                                } else {
                                    unitBarcode = barcode4;
                                }
                            }
                            // Leaving through found skips the unit = 0 that ends the notFound
                            // block.
                            break found;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                    // On failure the cursor is closed first; the stored exception is then rethrown
                    // so the catch logs it as Acc353.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            error = e;
                            ArbGlobal.addError("Acc353", error);
                            return;
                        }
                    }
                    try {
                        throw failure;
                    } catch (Exception e) {
                        error = e;
                        ArbGlobal.addError("Acc353", error);
                        return;
                    }
                }
                unit = 0;
            }
            try {
                cursor.close();
                // A non-zero price with qty exactly 1 is read as a line amount and turned into a
                // quantity: 7.5 at a unit price of 2.5 gives qty 3 at 2.5. A zero price takes the
                // unit price. Any other price is kept with the given quantity.
                if (price != 0.0 && qty == 1.0 && unitPrice != 0.0) {
                    qty = price / unitPrice;
                    price = unitPrice;
                } else if (price == 0.0) {
                    price = unitPrice;
                }
                addItem(materialGuid, qty, price, unit, unitName, unitBarcode, unitFact, sizeName, colorName, noMerge,
                        true, 0, 0.0, 0.0);
                return;
            } catch (Exception e) {
                error = e;
            }
            ArbGlobal.addError("Acc353", error);
        } catch (Throwable thrown) {
            // Anything not handled above is rethrown unchanged, without a checked-exception
            // declaration.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Adapter for the record search dialog: list mode 17 over the main database, with
     * ResultHandler receiving the pick.
     */
    @Override
    public final RecordGridAdapter createDataAdapter(Dialog dialog, String sql) {
        TableStatusList adapter = new TableStatusList(17);
        adapter.loadRows(null, dialog, AppContext.getDatabase(), sql, AppOptions.isShowImagePOS, "", nameColumn, -1,
                AppOptions.isShowImagePOS);
        adapter.pickerHelper = new ResultHandler(this);
        return adapter;
    }

    /**
     * Adds one unit of a material through addMaterialFromMenu, so the edit permission and unit
     * choice apply; applyMinimumCharge uses it to add the charge item.
     */
    public void addMaterialByGuid(String materialGuid, boolean noMerge) {
        addMaterialFromMenu(null, materialGuid, 1.0, noMerge);
    }

    /**
     * Inserts the bill header, then its rows. The Total column is the rows' recalculated subtotal
     * times the rate; the other amounts come from the passed totals. A new GUID goes to savedGuid
     * and the next number is reserved. After the insert come the rows (saveItems), stock
     * (updateStock), afterSave in mode 0, the location record, fixDuplicateNumber and onSaveDone.
     * Exceptions propagate to the caller.
     */
    public final void saveNewBill(boolean isPrint, boolean keepBill, String date, String dateTime,
            String deliveryDate, String customerGuid, String hostGuid, String tableGuid, int typeBill, int payType,
            String notes, int stateBill, String numberRegister, String custName, String custPhone,
            CalculatedBillTotals totals) throws Exception {
        AmountValues billTotals = billItems.recalculateTotals();
        double total = billTotals.subtotalD;
        // Example: a subtotal of 100 at a rate of 3.75 stores 375 in Total.
        double totalLocal = getExchangeRate() * total;
        String editorGuid = userEdit.getGUID();
        if (editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
            editorGuid = AppContext.currentUserGuid;
        }
        CustomerSettings v = settings;
        if (!v.isShowEditor) {
            editorGuid = AppContext.currentUserGuid;
        }
        getLang(R.string.rep_total);
        priceFormat(totals.grossTotal);
        savedGuid = ArbSQLGlobal.newGuid();
        // isNew and reserve are true and isPreview is false, so this call takes a number. Its
        // count becomes Number and its limit NumberDay.
        SearchParams numbers = getNextNumbers(date, true, true, false);
        String sql = SqlHelpers.appendTwo(new StringBuilder(" insert into "), this.tableName,
                "  (Number, NumberDay, GUID, CustomerGUID, CustName, CustPhone, AddressID, StateBill, HostGUID, TableGUID, Date, DateTime, DeliveryDate, QtyItems, TotalMats, Total, TotalFinal, TotalNet, PayCash, PayBank, PayPoints, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, Paid, Printer, TypeBill, PayType, Notes, PosPatternsGUID, IsExport, ExportGUID, WebGUID, CloseType, DeviceSave, DeviceID, UserCreateGUID, EditorGUID, SecurityID, ReferenceGUID, CurrencyGUID, CurrencyVal, NumberRegester, IsOffline, ModifiedDate, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        ArbDbStatement statement = AppContext.getDatabase().compileStatement(sql);
        statement.bindInt(1, numbers.count);
        statement.bindInt(2, numbers.limit);
        statement.bindGuid(3, savedGuid);
        statement.bindGuid(4, customerGuid);
        statement.bindStr(5, custName);
        statement.bindStr(6, custPhone);
        statement.bindInt(7, addressId);
        statement.bindInt(8, stateBill);
        statement.bindGuid(9, hostGuid);
        statement.bindGuid(10, tableGuid);
        // The passed date is used by default. With useCurrentDate or MSSQL sync, the date (filter)
        // and date-time (sortOrder) from getNextNumbers are stored instead.
        if (!useCurrentDate && !AppOptions.isMssqlSyncEnabled()) {
            statement.bindDate(11, date);
        } else {
            statement.bindDate(11, numbers.filter);
        }
        if (!useCurrentDate && !AppOptions.isMssqlSyncEnabled()) {
            statement.bindDateTime(12, dateTime);
        } else {
            statement.bindDateTime(12, numbers.sortOrder);
        }
        statement.bindDateTime(13, deliveryDate);
        statement.bindDouble(14, totals.amount);
        statement.bindDouble(15, totals.subtotalD);
        statement.bindDouble(16, totalLocal);
        // TotalFinal is the net total less tax; e.g. 115 with 15 tax stores 100.
        statement.bindDouble(17, (totals.grossTotal - totals.taxAmount));
        statement.bindDouble(18, totals.grossTotal);
        statement.bindDouble(19, totals.deductionThree);
        statement.bindDouble(20, totals.deductionTwo);
        statement.bindDouble(21, totals.deductionOne);
        statement.bindDouble(22, totals.discountAmount);
        statement.bindDouble(23, totals.discountPercent);
        statement.bindDouble(24, totals.extraAmount);
        statement.bindDouble(25, totals.extraPercent);
        statement.bindDouble(26, totals.taxAmount);
        statement.bindDouble(27, totals.taxPercent);
        statement.bindDouble(28, paidAmount);
        // A new bill starts with Printer 0, IsExport 0, all-zero export and web GUIDs and
        // CloseType 0; updateBill changes only rows still at IsExport 0.
        statement.bindInt(29, 0);
        statement.bindInt(30, typeBill);
        statement.bindInt(31, payType);
        statement.bindStr(32, notes);
        statement.bindGuid(33, patternGuid);
        statement.bindInt(34, 0);
        statement.bindGuid(35, "00000000-0000-0000-0000-000000000000");
        statement.bindGuid(36, "00000000-0000-0000-0000-000000000000");
        statement.bindInt(37, 0);
        statement.bindInt(38, AppContext.getDeviceSave());
        statement.bindInt(39, AppContext.deviceId);
        statement.bindGuid(40, AppContext.currentUserGuid);
        statement.bindGuid(41, editorGuid);
        statement.bindInt(42, securityLevel);
        statement.bindGuid(43, referenceGuid);
        statement.bindGuid(44, v.currencyGuid);
        statement.bindDouble(45, getExchangeRate());
        statement.bindStr(46, numberRegister);
        statement.bindBool(47, AppContext.settingsHolder.isOffline);
        statement.bindDateTime(48, AppContext.getDateTimeNow());
        statement.bindGuid(49, AppContext.currentUserGuid);
        statement.executeInsert();
        // Rows are saved under the new GUID once the header exists, and stock is updated from them
        // afterwards.
        billItems.saveItems(savedGuid);
        updateStock(savedGuid);
        afterSave(numbers.count, savedGuid, 0, totals.grossTotal, billTotals.count);
        AppContext.mainActivity.saveLocation(2, savedGuid);
        // Runs after the insert: if another bill already holds the same number, this bill is given
        // a fresh one.
        fixDuplicateNumber(numbers.count, savedGuid);
        // With no print, or with keepBill, the saved bill becomes current, so onSaveDone shows it
        // again. Otherwise onSaveDone sees the previous currentGuid and starts a new bill if it
        // was all-zero.
        if (!isPrint || keepBill) {
            currentGuid = savedGuid;
            currentIndex = numbers.count;
        }
        showMes(R.string.msg_bill_saved_new);
        showNumberDay(numbers.limit);
        onSaveDone();
    }

    /**
     * Opens StylePrint for the bill report. The file is chosen from the pattern type,
     * getBillTypeCode, the merge type, the language index for isLatin and the two-page setting,
     * and isLatin is also passed on. Errors are logged as Acc259.
     */
    public final void printBill(boolean isLatin) {
        try {
            if (SettingsActivity.isPrintLatinDefault) {
                isLatin ^= true;
            }
            if (SettingsActivity.isPrintLatinDefault) {
                isLatin ^= true;
            }
            Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Pos");
            int language = AppOptions.getLanguageIndex(isLatin);
            boolean twoPage = AppContext.isTwoPage();
            int typeCode = getBillTypeCode();
            CustomerSettings v = settings;
            intent.putExtra("fileReport", AppStorage.getPosReportFile(v.type, typeCode, v.typeMerge, language, twoPage));
            intent.putExtra("isLatin", isLatin);
            startActivity(intent);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            return;
        }
    }

    /**
     * Shows the customer's balance when the pattern shows customer info and the view exists. The
     * line is hidden for no customer or the default customer, compared case-insensitively. When
     * accountGuid is empty or all-zero, the customer's AccountGUID is read from the local
     * database. BackgroundTask2 mode 8 fetches the balance on its own thread. Errors are logged as
     * Acc1132.
     */
    public final void showCustomerBalance(String customerGuid, String accountGuid) {
        CustomerSettings v = settings;
        if (!v.isShowCustInfo || balanceText == null) {
            return;
        }
        ArbGlobal.addMes("changeBalance");
        try {
            if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                balanceText.setVisibility(View.INVISIBLE);
                return;
            }
            if (customerGuid.toUpperCase().equals(v.defCustGuid.toUpperCase())) {
                balanceText.setVisibility(View.INVISIBLE);
                return;
            }
            String account = accountGuid.equals("00000000-0000-0000-0000-000000000000") || accountGuid.equals("")
                    ? AppContext.getLocalDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'")
                    : accountGuid;
            new BackgroundTask2(this, account, customerGuid, 8).start();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1132", e);
            return;
        }
    }

    /**
     * Opens StylePrint with the order report for the chosen language and the two-page setting.
     * SettingsActivity.isPrintLatinOrderDef and isPrintLatinDefault each flip the language when
     * set, so with both set it ends as passed. Errors are logged as Acc259.
     */
    public final void printOrder(boolean isLatin) {
        try {
            if (SettingsActivity.isPrintLatinOrderDef) {
                isLatin ^= true;
            }
            if (SettingsActivity.isPrintLatinDefault) {
                isLatin ^= true;
            }
            Intent intent = new Intent(this, StylePrint.class);
            intent.putExtra("typeReport", "Order");
            boolean twoPage = AppContext.isTwoPage();
            intent.putExtra("fileReport", AppStorage.getReportVariant(AppOptions.getLanguageIndex(isLatin), "Order", twoPage));
            intent.putExtra("isLatin", isLatin);
            startActivity(intent);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            return;
        }
    }

    public void afterLoad() {}

    public void onPrepare() {}

    /**
     * A bill picked from the bill list is opened.
     */
    @Override
    public void onItemPicked(int pos, String guid) {
        selectRecordGuid(pos, guid);
    }

    /**
     * The bill list query (buildFilterSql) names its own columns, so no extra columns are added.
     */
    @Override
    public String getFromClause() {
        return "";
    }

    /**
     * Run after a bill is inserted (mode 0) or updated (mode 1): writes the UserStatus row of the
     * save, as the other record screens do.
     */
    public void afterSave(int number, String guid, int mode, double total, int count) {
        insertUserStatus(number, guid, mode, total, count);
    }

    /**
     * resetForm calls it with state 1; empty here.
     */
    public void showBillState(int state) {}

    public void paymentTypeToShow(int payType) {}

    /**
     * Runs after a bill is saved: a bill kept on screen is shown again, otherwise a new bill
     * starts.
     */
    public void onSaveDone() {
        try {
            if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                resetToNew();
            } else {
                selectRecord(currentIndex, currentGuid);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1018", e);
        }
    }

    /**
     * Applies one group offer (no material, this GroupGUID, listed for this pattern) to the bill.
     * The offer repeats once per full QtMain in the group's quantity. Below QtMain, an existing
     * offer row is set to zero. Otherwise one of three things happens: an existing offer row gets
     * Hold / Fact × the repeat count as its quantity, the only offer item is added, or the user
     * picks from a list. The row at index is selected again afterwards.
     */
    public final void applyGroupOffer(int index, String groupGuid) {
        try {
            String sql;
            ArbDbCursor cursor;
            Exception error;
            try {
                String select = " Select OffersForm.Number, Materials.Code, Materials.Name, Materials.LatinName, Materials.Color, Materials.GUID, OffersForm.MaterialGUID, OffersForm.GroupGUID, OffersForm.Qty as QtMain, OffersFormItems.Qty as Hold, OffersFormItems.Price as Price,  OffersFormItems.Unity as UnityID,  case OffersFormItems.Unity     When 1 then Materials.Unit2     When 2 then Materials.Unit3     When 3 then Materials.Unit4     When 4 then Materials.Unit5     else Materials.Unity     end as UnityName,  case OffersFormItems.Unity     When 1 then Materials.Unit2Fact     When 2 then Materials.Unit3Fact     When 3 then Materials.Unit4Fact     When 4 then Materials.Unit5Fact     else 1     end as Fact   ,OffersForm.GUID as OffersFormGUID  From OffersForm  inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID  inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID  where  (OffersForm.MaterialGUID = '00000000-0000-0000-0000-000000000000' and OffersForm.GroupGUID = '"
                        + groupGuid + "')";
                // Only offers listed for this pattern in OffersFormSource are read.
                sql = select + " and ('" + patternGuid
                        + "' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) ) \t";
                cursor = AppContext.getLocalDatabase().rawQuery(sql);
            } catch (Exception e) {
                error = e;
                ArbGlobal.addError("Acc717", error);
                return;
            }
            noRows: {
                handled: {
                    Throwable failure;
                    failed: {
                        PosItemsAdapter clearList;
                        int clearIndex;
                        clearOffer: {
                            PosItemsAdapter setList;
                            double setQty;
                            int setIndex;
                            setOffer: {
                                shown: {
                                    try {
                                        // No offer rows: the cursor is closed and nothing changes.
                                        int countRow = cursor.getCountRow();
                                        if (countRow == 0) {
                                            break noRows;
                                        }
                                        cursor.moveToFirst();
                                        String offerGuid = cursor.getGuid("OffersFormGUID");
                                        // groupQty is the quantity of the group's rows counted for
                                        // this offer by billItems.sumOfferQty.
                                        double groupQty = billItems.sumOfferQty(groupGuid, offerGuid);
                                        boolean afterLast = cursor.isAfterLast();
                                        int position = 0;
                                        int times = 1;
                                        int offerNumber;
                                        if (!afterLast) {
                                            // Offer rows are marked with the negative offer
                                            // number; e.g. offer 7 marks its rows with -7, so they
                                            // can be found again on the next call.
                                            offerNumber = cursor.getInt("Number") * -1;
                                            double mainQty = cursor.getDouble("QtMain");
                                            // Below the threshold, the first row marked for this
                                            // offer is selected and set to quantity 0 in
                                            // clearOffer. With no such row, nothing changes.
                                            if (groupQty < mainQty) {
                                                while (true) {
                                                    PosItemsAdapter list = billItems;
                                                    if (position >= list.itemCount) {
                                                        break noRows;
                                                    }
                                                    if (list.items[position].offerIndex == offerNumber) {
                                                        list.onItemSelected(position);
                                                        clearList = billItems;
                                                        clearIndex = clearList.selectedIndex;
                                                        break clearOffer;
                                                    }
                                                    position++;
                                                }
                                            }
                                            // Example: a group quantity of 7 with QtMain 3 repeats
                                            // twice; a result of 0 becomes 1.
                                            times = (int) (groupQty / mainQty);
                                            if (times == 0) {
                                                times = 1;
                                            }
                                            // When several rows carry this offer's mark, the last
                                            // one wins.
                                            int k = 0;
                                            int found = -1;
                                            PosItemsAdapter list;
                                            while (true) {
                                                list = billItems;
                                                if (k >= list.itemCount) {
                                                    break;
                                                }
                                                if (list.items[k].offerIndex == offerNumber) {
                                                    found = k;
                                                }
                                                k++;
                                            }
                                            if (found != -1) {
                                                list.onItemSelected(found);
                                                setList = billItems;
                                                // The existing offer row gets Hold / Fact × times,
                                                // as when it was first added.
                                                setQty = cursor.getDouble("Hold") / cursor.getDouble("Fact") * times;
                                                setIndex = setList.selectedIndex;
                                                break setOffer;
                                            }
                                            // A single offer item is added directly as an unmerged
                                            // offer row with quantity Hold / Fact × times; e.g.
                                            // Hold 2 and Fact 1 repeated twice gives 4.
                                            if (countRow == 1) {
                                                double fact = cursor.getDouble("Fact");
                                                cursor.getStr(AppContext.getNameColumn());
                                                String materialGuid = cursor.getGuid("GUID");
                                                double offerPrice = cursor.getDouble("Price");
                                                addItem(materialGuid, cursor.getDouble("Hold") / fact * times, offerPrice,
                                                        cursor.getInt("UnityID"), cursor.getStr("UnityName"), "", fact,
                                                        "", "", true, false, offerNumber, 0.0, 0.0);
                                                billItems.onItemSelected(index);
                                                break shown;
                                            }
                                        } else {
                                            offerNumber = -1;
                                        }
                                        // With several offer items and no existing offer row, a
                                        // pick list opens, and its ReportRowTask gets times, the
                                        // offer number and the row index.
                                        SearchDialog listDialog = new SearchDialog(this);
                                        TableStatusList adapter = new TableStatusList(12);
                                        adapter.loadRows(null, listDialog.dialog, AppContext.getLocalDatabase(), sql, false,
                                                StoragePaths.getDatabaseFolder(), "Name", -1, AppOptions.isShowImagePOS);
                                        listDialog.showWithAdapter(adapter, false);
                                        adapter.pickerHelper = new ReportRowTask(this, times, offerNumber,
                                                listDialog, index);
                                    } catch (Throwable e) {
                                        failure = e;
                                        break failed;
                                    }
                                }
                                try {
                                    cursor.close();
                                    return;
                                } catch (Exception e) {
                                    error = e;
                                    ArbGlobal.addError("Acc717", error);
                                    return;
                                }
                            }
                            setDone: {
                                // setIndex is the adapter's selected index after onItemSelected,
                                // or -1 if nothing is selected. An exception while setting the
                                // quantity is logged as Acc723 and the method goes on.
                                if (setIndex != -1) {
                                    Exception setError;
                                    try {
                                        try {
                                            setList.items[setIndex].qty = setQty;
                                            break setDone;
                                        } catch (Exception e) {
                                            setError = e;
                                        }
                                    } catch (Throwable e) {
                                        failure = e;
                                        break failed;
                                    }
                                    try {
                                        ArbGlobal.addError("Acc723", setError);
                                    } catch (Throwable e) {
                                        failure = e;
                                        break failed;
                                    }
                                }
                            }
                            try {
                                billItems.onItemSelected(index);
                                break handled;
                            } catch (Throwable e) {
                                failure = e;
                                break failed;
                            }
                        }
                        clearDone: {
                            if (clearIndex != -1) {
                                Exception clearError;
                                try {
                                    try {
                                        clearList.items[clearIndex].qty = 0.0;
                                        break clearDone;
                                    } catch (Exception e) {
                                        clearError = e;
                                    }
                                } catch (Throwable e) {
                                    failure = e;
                                    break failed;
                                }
                                try {
                                    ArbGlobal.addError("Acc723", clearError);
                                } catch (Throwable e) {
                                    failure = e;
                                    break failed;
                                }
                            }
                        }
                        try {
                            billItems.onItemSelected(index);
                            break handled;
                        } catch (Throwable e) {
                            failure = e;
                        }
                    }
                    // The cursor is closed before the stored failure is rethrown and logged as
                    // Acc717.
                    try {
                        cursor.close();
                        throw failure;
                    } catch (Exception e) {
                        error = e;
                        ArbGlobal.addError("Acc717", error);
                        return;
                    }
                }
                try {
                    cursor.close();
                    return;
                } catch (Exception e) {
                    error = e;
                    ArbGlobal.addError("Acc717", error);
                    return;
                }
            }
            try {
                cursor.close();
                return;
            } catch (Exception e) {
                error = e;
            }
            ArbGlobal.addError("Acc717", error);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds the bill-list query. A search text is matched with LIKE against customer, table and
     * host names, and exactly against phone and mobile. A GUID also matches Pos.GUID, and an
     * integer matches Pos.Number or Pos.NumberDay. Name joins number, day number, date, customer
     * and table (or host) with the two characters /n. The search and the extraWhereSql filter are
     * combined with and. Rows are ordered by StateBill, then newest date and number, and capped at
     * AppOptions.maxRows. On error the partial text is logged and returned.
     */
    @Override
    public final String buildFilterSql(String search) {
        super.buildFilterSql(search);
        String sql = "";
        try {
            // The filter's PosPatternsGUID is qualified as Pos.PosPatternsGUID because the query
            // joins other tables.
            String filter = extraWhereSql().replace("PosPatternsGUID", "Pos.PosPatternsGUID");
            String where;
            if (!search.equals("")) {
                // Quotes in the search are doubled for the LIKE and equality parts. The GUID and
                // integer parts insert the text as it is, once isValueGUID or isValueInt has
                // accepted it.
                String text = sqlText(search);
                String part = " ((Customers." + AppContext.getNameColumn() + " LIKE '%" + text + "%') ";
                String phonePart = part + " or (Customers.Phone = '" + text + "') ";
                String mobilePart = phonePart + " or (Customers.Mobile = '" + text + "') ";
                String tablePart = mobilePart + " or (Tables." + AppContext.getNameColumn() + " LIKE '%" + text + "%') ";
                String hostPart = tablePart + " or (Hosts." + AppContext.getNameColumn() + " LIKE '%" + text + "%') ";
                if (ArbSQLGlobal.isValueGUID(search)) {
                    hostPart = hostPart + " or (Pos.GUID = '" + search + "') ";
                } else if (ArbSQLGlobal.isValueInt(search)) {
                    String numberPart = hostPart + " or (Pos.Number = " + search + ") ";
                    hostPart = numberPart + " or (Pos.NumberDay = " + search + ") ";
                }
                where = hostPart + " ) ";
            } else {
                where = "";
            }
            sql = " select ";
            ArbSQLClass.TypeSQL typeSQL = AppContext.getDatabase().typeSQL;
            ArbSQLClass.TypeSQL msSql = ArbSQLClass.TypeSQL.MSSQL;
            if (typeSQL == msSql) {
                sql = " select  top " + Integer.toString(AppOptions.maxRows);
            }
            sql = sql + " Pos.StateBill, Pos.TypeBill, Pos.Printer, ";
            sql = sql + " Pos.Number as Number, Pos.GUID as GUID, '' as Code,  ";
            if (AppContext.getDatabase().typeSQL == msSql) {
                // MSSQL keeps the first 11 characters of the converted date; the other types keep
                // the first 10.
                sql = sql + "  CONVERT(varchar, Pos.Number) +  ' (' + CONVERT(varchar, Pos.NumberDay) + ')' + '/n' + SUBSTRING(CONVERT(varchar, Pos.Date), 1, 11) ";
                sql = sql + " + '/n' + coalesce(Customers." + AppContext.getNameColumn() + ", '') ";
                sql = sql + " + '/n' + coalesce(Tables." + AppContext.getNameColumn() + ", coalesce(Hosts." + AppContext.getNameColumn() + ", '') ) ";
            } else if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MySQL
                    && AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.Web) {
                // Types other than MSSQL, MySQL and Web join with ||; MySQL and Web use CONCAT.
                sql = sql + "(  Pos.Number || ' (' || Pos.NumberDay || ')' || '/n' || substr(Pos.Date, 1, 10) ";
                sql = sql + " || '/n' || coalesce(Customers." + AppContext.getNameColumn() + ", '') ";
                sql = sql + " || '/n' || coalesce(Tables." + AppContext.getNameColumn() + ", coalesce(Hosts." + AppContext.getNameColumn() + ", '') ))";
            } else {
                sql = sql + " CONCAT(  Pos.Number , ' (' , Pos.NumberDay , ')' , '/n' , substr(Pos.Date, 1, 10) ";
                sql = sql + " , '/n' , coalesce(Customers." + AppContext.getNameColumn() + ", '') ";
                sql = sql + " , '/n' , coalesce(Tables." + AppContext.getNameColumn() + ", coalesce(Hosts." + AppContext.getNameColumn() + ", '')   )) ";
            }
            sql = sql + "  as Name, ";
            sql = sql + " Pos.Notes as Notes ";
            sql = sql + " from Pos ";
            sql = sql + " left join Tables on Tables.GUID = Pos.TableGUID";
            sql = sql + " left join Hosts on Hosts.GUID = Pos.HostGUID";
            sql = sql + " left join Customers on Customers.GUID = Pos.CustomerGUID";
            if (!where.equals("")) {
                sql = sql + " where " + where;
                if (!filter.equals("")) {
                    sql = sql + " and " + filter;
                }
            } else if (!filter.equals("")) {
                sql = sql + " where " + filter;
            }
            sql = sql + " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";
            if (AppContext.getDatabase().typeSQL != msSql) {
                return sql + " LIMIT " + Integer.toString(AppOptions.maxRows);
            }
            return sql;
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            ArbGlobal.addMes(sql);
            return sql;
        }
    }

    /**
     * addItem calls it before adding to a bill with no active rows; empty here.
     */
    public void onFirstItem() {}

    /**
     * loadItems calls it after configuring a freshly loaded list; empty here.
     */
    public void onItemsLoaded(String guid) {}

    /**
     * Returns the filter built at the end of loadPattern: unexported, not recycled, the state and
     * user parts, and this pattern.
     */
    @Override
    public String extraWhereSql() {
        return extraFilter;
    }

    /**
     * Checks a return against its original bill. A return without a reference is refused. It is
     * also refused when another bill, not in the recycle bin and not this one, already refers to
     * the same original. Otherwise the original's customer and pay type are read (all-zero and 0
     * when the original is missing), and billItems.validateItemQuantities compares the rows with
     * the original's PosItems rows. validateBeforeSave calls it when register validation is on.
     */
    public final boolean checkReturnable(int payType, String guid, String customerGuid) throws Exception {
        String reference = referenceGuid;
        String originalCustomer = "00000000-0000-0000-0000-000000000000";
        if (reference.equals("00000000-0000-0000-0000-000000000000")) {
            showMesDialog(R.string.msg_return_original_required);
            return false;
        }
        // For an unsaved bill (all-zero guid), no row is excluded from the count.
        String condition = SqlHelpers.appendTwo(new StringBuilder("ReferenceGUID = '"), referenceGuid, "' and (IsRecycleBin = 0) ");
        String countCondition = !guid.equals("00000000-0000-0000-0000-000000000000")
                ? SqlHelpers.appendEscaped(guid, SqlHelpers.newBuilderTwo(condition, " and GUID <> ")) : condition;
        if (AppContext.getDatabase().getCount("Pos", countCondition) > 0) {
            showMesDialog(R.string.msg_original_has_return);
            return false;
        }
        String sql = SqlHelpers.appendTwo(new StringBuilder("select CustomerGUID, PayType from Pos where GUID = '"), referenceGuid, "'");
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        int originalPayType;
        try {
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                originalCustomer = cursor.getGuid("CustomerGUID");
                originalPayType = cursor.getInt("PayType");
            } else {
                originalPayType = 0;
            }
        } catch (Throwable e) {
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }
        cursor.close();
        return billItems.validateItemQuantities("PosItems", referenceGuid, originalCustomer, customerGuid, originalPayType,
                payType, isReturnMode());
    }

    /**
     * Looks up the reference bill's display name, the pattern name or Latin name joined to the
     * bill number with _ (e.g. Sales_12), and posts it through UiActionTask mode 28. An all-zero
     * guid posts an empty name.
     */
    public final void showReferenceName(String guid) {
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            runOnUiThread(new UiActionTask(this, "", 28));
            return;
        }
        String sql = SqlHelpers.concatFour(AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL
                ? " select   PosPatterns.Name + '_' + CONVERT(varchar, Pos.Number) as Name,   PosPatterns.LatinName + '_' + CONVERT(varchar, Pos.Number) as LatinName "
                : " select   PosPatterns.Name + '_' + Pos.Number as Name,   PosPatterns.LatinName + '_' + Pos.Number as LatinName ",
                " from Pos  inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  where Pos.GUID = '", guid,
                "'");
        String name = AppContext.getDatabase().getValueSQL(sql, AppContext.getNameColumn(), "");
        runOnUiThread(new UiActionTask(this, name, 28));
    }

    /**
     * Updates stock for the saved bill through AppStorage.updateStock. Outside return mode, the
     * quantity check is on when isCheckQty is set or both POS quantity options are set (&& binds
     * before ||). Sale of non-stock materials is blocked without allow_sale_none_material. The
     * customer check applies to customers other than the default. A fixed pay type and state are
     * passed only outside return mode; -1 means none.
     */
    public final void updateStock(String guid) throws Exception {
        AppStorage.updateStock(this, guid,
                !isReturnMode() && !isReturnMode() && (AppOptions.isCheckQty || AppOptions.isCheckQtyPos && AppOptions.isCheckQtyPosSales),
                !isReturnMode() && !AppStorage.hasPermission("allow_sale_none_material"),
                !getCustomerGuid().equals(settings.defCustGuid) && AppOptions.isCustomerCheck,
                AppStorage.settings.fixedPayType != -1 && !isReturnMode() ? AppStorage.settings.fixedPayType : -1,
                AppStorage.settings.fixedStateBill != -1 && !isReturnMode() ? AppStorage.settings.fixedStateBill : -1);
    }

    /**
     * True when the register number is free. A blank number is always accepted. Otherwise, bills
     * of this pattern that are not in the recycle bin, have the same number, belong to the same
     * customer when one is given, and are not this bill are counted; one such bill makes it false.
     * The number is quoted with sqlText.
     */
    public final boolean isNumberUnique(String guid, String customerGuid, String numberRegister) {
        if (!numberRegister.trim().equals("")) {
            String condition = SqlHelpers.appendTwo(SqlHelpers.newBuilderThree("NumberRegester = '", sqlText(numberRegister), "' and (IsRecycleBin = 0) and (Pos.PosPatternsGUID = '"),
                    patternGuid, "') ");
            if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                condition = SqlHelpers.appendEscaped(customerGuid, SqlHelpers.newBuilderTwo(condition, " and CustomerGuid = "));
            }
            String countCondition = !guid.equals("00000000-0000-0000-0000-000000000000")
                    ? SqlHelpers.appendEscaped(guid, SqlHelpers.newBuilderTwo(condition, " and GUID <> ")) : condition;
            if (AppContext.getDatabase().getCount("Pos", countCondition) != 0) {
                return false;
            }
        }
        return true;
    }

    public void onPaymentDone(int payType) {}

    /**
     * Renumbers a just-saved bill whose number another bill already has. It is skipped under MSSQL
     * sync, for the all-zero guid and for a negative number. The clash is looked for in this
     * pattern, in the patterns of the same TypeMerge when patterns are merged, or in the whole
     * table when all are merged. On a clash, the number getNextNumbers gives for today, taken with
     * reserve false, is written to the bill.
     */
    public final void fixDuplicateNumber(int number, String guid) throws Exception {
        if (!AppOptions.isMssqlSyncEnabled() && !guid.equals("00000000-0000-0000-0000-000000000000") && number >= 0) {
            String condition = SqlHelpers.appendInt(number, SqlHelpers.newBuilderThree(" GUID <> '", guid, "' and Number = "));
            if (!AppOptions.isMergePatterns) {
                condition = SqlHelpers.appendTwo(SqlHelpers.newBuilderTwo(condition, " and (PosPatternsGUID = '"), patternGuid, "') ");
            } else if (!AppOptions.isMergeAll) {
                StringBuilder builder = SqlHelpers.newBuilderTwo(condition,
                        " and (PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = ");
                condition = SqlHelpers.appendInt(settings.typeMerge, builder) + ")) ";
            }
            if (AppContext.getDatabase().getCount(tableName, condition) > 0) {
                SearchParams numbers = getNextNumbers(AppContext.getDateNow(), true, false, false);
                String sql = " update " + tableName + " set  Number = " + Integer.toString(numbers.count) + " where GUID = '" + guid + "'";
                AppContext.getDatabase().execSQL(sql);
            }
        }
    }

    // Sets the minimum-charge item to the sum of item totals, raising each below 25 (28.75 for negative tax rate) per unit.
    public final boolean applyMinimumCharge() {
        // Works only for minimum-charge type 0, with a charge material or group set and a default
        // GUID from billItems.getDefaultGuid; in every other case it returns true without changes.
        if (SettingsActivity.minChargeType == 0 && (!SettingsActivity.minChargeMaterial.equals("00000000-0000-0000-0000-000000000000")
                || !SettingsActivity.minChargeGroup.equals("00000000-0000-0000-0000-000000000000"))) {
            PosItemsAdapter list = billItems;
            if (SettingsActivity.minChargeType == 0 && (!SettingsActivity.minChargeMaterial.equals("00000000-0000-0000-0000-000000000000")
                    || !SettingsActivity.minChargeGroup.equals("00000000-0000-0000-0000-000000000000"))
                    && !list.getDefaultGuid().equals("00000000-0000-0000-0000-000000000000")) {
                // The charge row is the first row whose guid findItemIndex does not find and whose
                // material is the default GUID, or -1 when there is none.
                int index = 0;
                while (true) {
                    if (index >= list.itemCount) {
                        index = -1;
                        break;
                    }
                    if (list.findItemIndex(list.items[index].guid) == -1 && list.items[index].partGuid.equals(list.getDefaultGuid())) {
                        break;
                    }
                    index++;
                }
                double charge = 0.0;
                // The rows counted are those findItemIndex does not find, whose group passes
                // isDefaultGuid, and that are not the charge row. A row below the per-unit minimum
                // is raised to it. With a tax rate of 0 or more, the total less vatDifference is
                // compared with 25: 40 for 2 units becomes 50. With a negative rate, the full
                // total is compared with 28.75: 60 for 2 units stays 60. Rows with zero quantity
                // add nothing.
                for (int k = 0; k < list.itemCount; k++) {
                    if (list.findItemIndex(list.items[k].guid) == -1 && PosItemsAdapter.isDefaultGuid(list.items[k].groupGuid)
                            && !list.items[k].partGuid.equals(list.getDefaultGuid())) {
                        PosItemData item = list.items[k];
                        double itemTotal = item.finalTotal;
                        double itemQty = item.qty + item.bonusQty;
                        double taxRate = item.remainder;
                        if (itemQty != 0.0) {
                            double minimum;
                            if (taxRate < 0.0) {
                                minimum = 28.75;
                            } else {
                                itemTotal -= item.vatDifference;
                                minimum = 25.0;
                            }
                            if (itemTotal / itemQty < minimum) {
                                itemTotal = minimum * itemQty;
                            }
                            charge += itemTotal;
                        }
                    }
                }
                // No charge row and nothing to charge: no row is needed.
                if (index == -1 && charge == 0.0) {
                    return true;
                }
                // The charge material is added and searched for again. If it still cannot be
                // found, false is returned, and validateBeforeSave then refuses the save with the
                // minimum-charge message.
                if (index == -1) {
                    addMaterialByGuid(list.getDefaultGuid(), false);
                    for (int k = 0; k < list.itemCount; k++) {
                        if (list.findItemIndex(list.items[k].guid) == -1 && list.items[k].partGuid.equals(list.getDefaultGuid())) {
                            index = k;
                            break;
                        }
                    }
                }
                if (index == -1) {
                    return false;
                }
                // The charge row becomes one unit priced at the whole charge, then the totals are
                // recalculated.
                PosItemData chargeItem = list.items[index];
                chargeItem.qty = 1.0;
                chargeItem.unitPrice = charge;
                list.recalculateTotals();
                return true;
            }
        }
        return true;
    }

    /**
     * Called after a scanned or scale item is added and the barcode field cleared; empty here.
     */
    public void afterBarcodeAdded() {}

    /**
     * Opens the cash payment dialog. With bank-first payment and split pay both on, the bank field
     * is shown and filled from payBankEdit, and the dialog total is total plus bank. Banknote
     * images carry Integer tags 1 to 50 (PayClickListener mode 2). Keypad keys carry String tags
     * (mode 3). Clear, backspace and enter use modes 0, 1 and 4, and a long press on enter uses
     * ItemLongClickListener 14. In split mode, tapping a field (tags 0 and 1, mode 5) makes it
     * active. Errors are logged as Acc545.
     */
    public final void showPayDialog(double total, View view, boolean isPrint, boolean isNew, boolean isClose,
            boolean isPrintLatin) {
        boolean isSplit;
        if (settings.isPayBank && SettingsActivity.isSplitPay) {
            isSplit = true;
        } else {
            isSplit = false;
        }
        double bank;
        if (isSplit) {
            bank = payBankEdit.getDouble();
        } else {
            bank = 0.0;
        }
        Integer one = 1;
        TotalEditDialog payDialog = new TotalEditDialog();
        payDialog.secondActive = false;
        try {
            Dialog current = payDialog.dialog;
            if (current != null && current.isShowing()) {
                return;
            }
            payDialog.state = this;
            payDialog.anchorView = view;
            // Whether to print, print in Latin, start a new bill and close are stored on the
            // dialog state for its listeners.
            payDialog.flagOne = isPrint;
            payDialog.flagTwo = isPrintLatin;
            payDialog.flagThree = isNew;
            payDialog.flagFour = isClose;
            payDialog.dualMode = isSplit;
            LocalizedDialog dialog = new LocalizedDialog(this, R.layout.pos_pay_dialog, R.string.pos_payment, 4);
            payDialog.dialog = dialog;
            ArbDBEditTotal payEdit = (ArbDBEditTotal) dialog.findViewById(R.id.pos_pay_amount_edit);
            payDialog.firstEdit = payEdit;
            ArbDBEditTotal bankEdit = (ArbDBEditTotal) dialog.findViewById(R.id.pos_pay_bank_edit);
            payDialog.secondEdit = bankEdit;
            ArbDBEditTotal totalEdit = payDialog.totalEdit = (ArbDBEditTotal) dialog.findViewById(R.id.bill_total);
            payDialog.resultEdit = (ArbDBEditTotal) dialog.findViewById(R.id.pos_pay_result_edit);
            // Example: a total of 80 with 20 by bank shows 100 as the dialog total.
            totalEdit.setPrice(total + bank);
            bankEdit.setPrice(bank);
            if (!isSplit) {
                bankEdit.setVisibility(View.GONE);
                dialog.findViewById(R.id.pos_pay_bank_row).setVisibility(View.GONE);
            }
            View view0 = (ImageView) dialog.findViewById(R.id.pos_banknote_1);
            view0.setTag(one);
            view0.setOnClickListener(new PayClickListener(payDialog, 2));
            View view1 = (ImageView) dialog.findViewById(R.id.pos_banknote_2);
            view1.setTag(Integer.valueOf(2));
            view1.setOnClickListener(new PayClickListener(payDialog, 2));
            View view2 = (ImageView) dialog.findViewById(R.id.pos_banknote_5);
            view2.setTag(Integer.valueOf(5));
            view2.setOnClickListener(new PayClickListener(payDialog, 2));
            View view3 = (ImageView) dialog.findViewById(R.id.pos_banknote_10);
            view3.setTag(Integer.valueOf(10));
            view3.setOnClickListener(new PayClickListener(payDialog, 2));
            View view4 = (ImageView) dialog.findViewById(R.id.pos_banknote_20);
            view4.setTag(Integer.valueOf(20));
            view4.setOnClickListener(new PayClickListener(payDialog, 2));
            View view5 = (ImageView) dialog.findViewById(R.id.pos_banknote_50);
            view5.setTag(Integer.valueOf(50));
            view5.setOnClickListener(new PayClickListener(payDialog, 2));
            View view6 = (Button) dialog.findViewById(R.id.pos_keypad_0);
            view6.setTag("0");
            view6.setOnClickListener(new PayClickListener(payDialog, 3));
            View view7 = (Button) dialog.findViewById(R.id.pos_keypad_1);
            view7.setTag("1");
            view7.setOnClickListener(new PayClickListener(payDialog, 3));
            View view8 = (Button) dialog.findViewById(R.id.pos_keypad_2);
            view8.setTag("2");
            view8.setOnClickListener(new PayClickListener(payDialog, 3));
            View view9 = (Button) dialog.findViewById(R.id.pos_keypad_3);
            view9.setTag("3");
            view9.setOnClickListener(new PayClickListener(payDialog, 3));
            View view10 = (Button) dialog.findViewById(R.id.pos_keypad_4);
            view10.setTag("4");
            view10.setOnClickListener(new PayClickListener(payDialog, 3));
            View view11 = (Button) dialog.findViewById(R.id.pos_keypad_5);
            view11.setTag("5");
            view11.setOnClickListener(new PayClickListener(payDialog, 3));
            View view12 = (Button) dialog.findViewById(R.id.pos_keypad_6);
            view12.setTag("6");
            view12.setOnClickListener(new PayClickListener(payDialog, 3));
            View view13 = (Button) dialog.findViewById(R.id.pos_keypad_7);
            view13.setTag("7");
            view13.setOnClickListener(new PayClickListener(payDialog, 3));
            View view14 = (Button) dialog.findViewById(R.id.pos_keypad_8);
            view14.setTag("8");
            view14.setOnClickListener(new PayClickListener(payDialog, 3));
            View view15 = (Button) dialog.findViewById(R.id.pos_keypad_9);
            view15.setTag("9");
            view15.setOnClickListener(new PayClickListener(payDialog, 3));
            View view16 = (Button) dialog.findViewById(R.id.pos_keypad_00);
            view16.setTag("00");
            view16.setOnClickListener(new PayClickListener(payDialog, 3));
            View view17 = (Button) dialog.findViewById(R.id.pos_keypad_dot);
            view17.setTag(".");
            view17.setOnClickListener(new PayClickListener(payDialog, 3));
            ((Button) dialog.findViewById(R.id.pos_keypad_clear)).setOnClickListener(new PayClickListener(payDialog, 0));
            View view18 = (Button) dialog.findViewById(R.id.pos_keypad_enter);
            view18.setOnClickListener(new PayClickListener(payDialog, 4));
            view18.setOnLongClickListener(new ItemLongClickListener(payDialog, 14));
            ((Button) dialog.findViewById(R.id.pos_keypad_back)).setOnClickListener(new PayClickListener(payDialog, 1));
            if (isSplit) {
                payEdit.setTag(Integer.valueOf(0));
                bankEdit.setTag(one);
                payEdit.setOnClickListener(new PayClickListener(payDialog, 5));
                bankEdit.setOnClickListener(new PayClickListener(payDialog, 5));
                payDialog.highlightActiveEdit();
            }
            dialog.setOnDismissListener(new DialogDismissListener(0));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc545", e);
            return;
        }
    }

    public void onCashChanged(View view, boolean isPrint, boolean isNew, boolean isClose, boolean isPrintLatin,
            boolean isSplit) {}

    /**
     * Fills listDialog with the colour choices of a material. On MSSQL it uses the colour
     * procedure for this material and bill; elsewhere it reads the items of the colour property
     * the material points to. The rows are loaded on the calling thread and shown through ScanTask
     * mode 1 on the UI thread. Errors are logged as Acc118.
     */
    public final void loadColors(String materialGuid, SearchDialog listDialog) {
        try {
            String sql = " select PropertyItems.GUID, PropertyItems.Code, PropertyItems.Number, PropertyItems.Name, PropertyItems.LatinName, PropertyItems.Color as Color from Property inner join PropertyItems on PropertyItems.ParentGUID = Property.GUID inner join Materials on Materials.ColorGUID = Property.GUID  where Materials.GUID = '"
                    + materialGuid + "'";
            String query = AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL
                    ? " execute proFieldColorAndroid '" + materialGuid + "', '" + currentGuid + "', ' 1 as Qty 1 as Color '" : sql;
            TableStatusList adapter = new TableStatusList(16);
            adapter.loadRows(null, listDialog.dialog, AppContext.getDatabase(), query, false, "", "Name", -1, AppOptions.isShowImagePOS);
            runOnUiThread(new ScanTask(this, listDialog, adapter, 1));
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
            return;
        }
    }

    /**
     * Marks items, totals, customer and payment for reset before the base class starts a new bill;
     * selectRecord sets the same flags.
     */
    @Override
    public final boolean resetToNew() {
        resetItems = 1;
        resetTotals = 1;
        resetCustomer = 1;
        resetPay = 1;
        return super.resetToNew();
    }

    /**
     * Opens this pattern's return screen when the user holds the permission named by the return
     * pattern's GUID. A return pattern of Type 1 opens PosSales, and others open PosTouchBase,
     * with the GUID passed as the PatternsGUID extra. Errors are logged as Acc721.
     */
    public final void openPatterns() {
        CustomerSettings v = settings;
        try {
            if (!AppStorage.hasPermission(v.posReturnGuid)) {
                return;
            }
            Intent intent;
            if (AppContext.getLocalDatabase().getValueInt("PosPatterns", "Type", "GUID = '" + v.posReturnGuid + "'", 0) == 1) {
                intent = new Intent(this, PosSales.class);
            } else {
                intent = new Intent(this, PosTouchBase.class);
            }
            intent.putExtra("PatternsGUID", v.posReturnGuid);
            startActivity(intent);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc721", e);
            return;
        }
    }

    /**
     * When the customer screen option is 1, opens a CustomerPresentation on each presentation
     * display, once per screen. The flag is cleared before the displays are read, so a failure is
     * logged as Acc283 and not retried.
     */
    public final void showCustomerScreen() {
        if (AppOptions.indexCustScreen == 1 && isFirstCustomerScreen) {
            int i = 0;
            isFirstCustomerScreen = false;
            try {
                Display[] displays = ((DisplayManager) getSystemService("display"))
                        .getDisplays("android.hardware.display.category.PRESENTATION");
                int length = displays.length;
                for (; i < length; i++) {
                    Display display = displays[i];
                    addMes("---------------------CutomerScreen");
                    addMes(display.getName());
                    addMes("-------------------------------");
                    new CustomerPresentation(this, display).show();
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc283", e);
                return;
            }
        }
    }

    /**
     * Runs before saving. It needs at least one item and valid items. Under an e-invoicing tax
     * system (AppStorage.isRemoteMode2), unless modified bills are on (AppOptions.isMultiUserEnabled:
     * the isModifiedBillDB option and the licence), any positive value in the bill-level extra,
     * discount or tax field refuses the save, as BillEditActivity.isSaveAllowed does.
     */
    @Override
    public final boolean isSaveAllowed() {
        try {
            if (getTotalsFor(getExchangeRate()).count == 0) {
                showMes(R.string.pos_msg_no_items);
                return false;
            }
            if (!billItems.validate(!AppOptions.isMultiUserEnabled() && AppStorage.isRemoteMode2())) {
                return false;
            }
            if ((AppOptions.isMultiUserEnabled() || !AppStorage.isRemoteMode2() ? 0 : 1) != 0) {
                if (extraEdit.getDouble() > 0.0) {
                    showMes(R.string.msg_remote_extra);
                    return false;
                }
                if (discountEdit.getDouble() > 0.0) {
                    showMes(R.string.msg_remote_discount);
                    return false;
                }
                if (taxEdit.getDouble() > 0.0) {
                    showMes(R.string.msg_remote_tax);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }
    }

    /**
     * onActivityResult request 10 passes scanned GUIDs here; empty in this class.
     */
    public void onBarcodeScanned(String guid) {}

    public final void showReferenceDialog() {
        CustomerSettings v = settings;
        String reference = referenceGuid;
        FingerprintLogin referenceDialog = new FingerprintLogin();
        referenceDialog.fingerprintManager = "00000000-0000-0000-0000-000000000000";
        try {
            referenceDialog.keyguardManager = this;
            referenceDialog.callback = v;
            Dialog current = (LocalizedDialog) referenceDialog.keyStore;
            if (current == null || !current.isShowing()) {
                Dialog dialog = new LocalizedDialog(this, R.layout.pos_reference_dialog, 0);
                referenceDialog.keyStore = dialog;
                referenceDialog.cipher = (ListView) dialog.findViewById(R.id.pos_reference_list);
                View view = (Button) dialog.findViewById(R.id.btnInventoryOk);
                view.setTag(Integer.valueOf(0));
                view.setOnClickListener(new ClickActionListener(referenceDialog, 15));
                View view1 = (Button) dialog.findViewById(R.id.btnInventoryCancel);
                view1.setTag(Integer.valueOf(1));
                view1.setOnClickListener(new ClickActionListener(referenceDialog, 15));
                TextView searchEdit = (ArbDBEditText) dialog.findViewById(R.id.pos_reference_search_edit);
                referenceDialog.keyGenerator = searchEdit;
                searchEdit.setOnEditorActionListener(new EditorActionListener(referenceDialog, 3));
                CustomersEdit edit = (CustomersEdit) dialog.findViewById(R.id.pos_reference_customer_edit);
                referenceDialog.cryptoObject = edit;
                edit.loadCustomers(this);
                edit.setEnabled(false);
                ArbGlobal.addMes("isShowDiscTable01: " + v.isShowDiscTable);
                ArbGlobal.addMes("isShowExtraTable01: " + v.isShowExtraTable);
                ArbGlobal.addMes("isFieldVAT01: " + v.isVat);
                if (!v.isDiscValue) {
                    dialog.findViewById(R.id.row_field_l_layout).setVisibility(View.GONE);
                }
                if (!v.isExtraValue) {
                    dialog.findViewById(R.id.bill_extra_layout).setVisibility(View.GONE);
                }
                if (!v.isVat) {
                    dialog.findViewById(R.id.bill_sub_items_layout).setVisibility(View.GONE);
                }
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                if (!reference.equals("00000000-0000-0000-0000-000000000000")) {
                    referenceDialog.findCustomer(reference);
                }
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc298", e);
            return;
        }
    }

    /**
     * Runs the save checks in order and stops at the first failure: period date, items, row
     * validation, register number, materials, pay-type permissions and customer, hold permission,
     * discount limits, non-negative amounts, register uniqueness, return validation, the bill
     * total cap, the table and pay hooks, the minimum charge, then the base class checks. Most
     * refusals show their own message. Exceptions are logged as Acc1127 and refuse the save.
     */
    @Override
    public boolean validateBeforeSave() {
        CustomerSettings v = settings;
        try {
            CalculatedBillTotals totals = getTotalsFor(getExchangeRate());
            String customerGuid = getCustomerGuid();
            String numberRegister = getAccountGuid();
            int holdFlag = getHoldFlag();
            int payType = getPaymentType();
            getBillTypeCode();
            // A false checkPeriodDate ends the method at the final return false, with no message
            // from here.
            if (checkPeriodDate(getBillMode())) {
                if (totals.count == 0) {
                    showMes(R.string.pos_msg_no_items);
                    return false;
                }
                // Failing the item checks, or hasInvalidItems when SettingsActivity.isCheckItems is
                // set, also refuses the save here without a message of its own.
                if (billItems.validate(!AppOptions.isMultiUserEnabled() && AppStorage.isRemoteMode2())
                        && (!SettingsActivity.isCheckItems || !billItems.hasZeroPriceItem())) {
                    // A mandatory register number must not be empty.
                    if (v.isMandatoryNumberRegester && numberRegister.equals("")) {
                        showMesDialog(R.string.msg_bill_register_required);
                        return false;
                    }
                    if (billItems.validateMaterials()) {
                        // Credit (pay type 1) needs the allow_futures permission, is refused for
                        // app type 6, and needs a real customer other than the default.
                        if (payType == 1) {
                            if (!AppStorage.hasPermission("allow_futures") || AppStorage.appType == 6) {
                                showMesDialog(R.string.pos_msg_credit_not_allowed);
                                return false;
                            }
                            if (customerGuid.equals("00000000-0000-0000-0000-000000000000") || customerGuid.equals(v.defCustGuid)) {
                                showMesDialog(R.string.pos_msg_customer_required);
                                return false;
                            }
                        }
                        if (payType == 0 && !AppStorage.hasPermission("allow_payment_cash")) {
                            showMesDialog(R.string.pos_msg_cash_not_allowed);
                            return false;
                        }
                        if (payType == 2 && !AppStorage.hasPermission("allow_payment_bank")) {
                            showMesDialog(R.string.pos_msg_bank_not_allowed);
                            return false;
                        }
                        // Every pay type needs a customer: the all-zero GUID is refused, and the
                        // default customer is accepted.
                        if (customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            showMesDialog(R.string.pos_msg_customer_required);
                            return false;
                        }
                        // A held bill (hold flag 1) needs the hold_bill permission.
                        if (!AppStorage.hasPermission("hold_bill") && holdFlag == 1) {
                            showMesDialog(R.string.pos_msg_hold_not_allowed);
                            return false;
                        }
                        // Return bills skip the discount-limit checks; sales must pass both
                        // AppStorage.checkDiscountLimit and billItems.validateDiscounts.
                        if (isReturnMode() || AppStorage.checkDiscountLimit(totals.subtotalD, totals.discountAmount, totals.discountPercent, "")
                                && billItems.validateDiscounts(totals.discountAmount)) {
                            // A negative taxable total, subtotal, tax, discount, extra or any of
                            // the three pay amounts refuses the save with the negative-amounts
                            // message after this block.
                            if (!((totals.grossTotal - totals.taxAmount) < 0.0) && !(totals.subtotalD < 0.0) && !(totals.taxAmount < 0.0)
                                    && !(totals.discountAmount < 0.0) && !(totals.extraAmount < 0.0) && !(totals.deductionThree < 0.0)
                                    && !(totals.deductionTwo < 0.0) && !(totals.deductionOne < 0.0)) {
                                double totalMats = totals.subtotalD;
                                // A negative item total is allowed only when
                                // AppContext.allowNegative accepts it.
                                if (!(totalMats < 0.0) || AppContext.allowNegative(totalMats)) {
                                    // A negative net total is refused unless
                                    // SettingsActivity.allowNegativeNet is set.
                                    if (!SettingsActivity.allowNegativeNet && totals.grossTotal < 0.0) {
                                        showMesDialog(R.string.msg_bill_amounts_negative);
                                        return false;
                                    }
                                    // Register numbers must be unique unless the pattern allows
                                    // repeats. In return patterns with validation on,
                                    // checkReturnable shows its own messages.
                                    if (!v.isAllowRepeatNumberRegester && !isNumberUnique(currentGuid, customerGuid, numberRegister)) {
                                        showMesDialog(R.string.msg_register_number_used);
                                        return false;
                                    }
                                    if (v.isValidationNumberRegester && !checkReturnable(payType, currentGuid, customerGuid)) {
                                        return false;
                                    }
                                    // A non-zero SettingsActivity.maxBillTotal caps the net total
                                    // in both signs. With 1000, a net of 1200 or -1200 is refused
                                    // and 999 or -999 passes; 0 turns the cap off.
                                    double maxTotal = SettingsActivity.maxBillTotal;
                                    if (maxTotal != 0.0) {
                                        double totalNet = totals.grossTotal;
                                        if (totalNet > 0.0 && totalNet > maxTotal) {
                                            showMesDialog(R.string.msg_bill_amount_limit);
                                            return false;
                                        }
                                        if (totalNet < 0.0 && totalNet < maxTotal * -1.0) {
                                            showMesDialog(R.string.msg_bill_amount_limit);
                                            return false;
                                        }
                                    }
                                    if (billItems.countActiveItems() == 0) {
                                        showMesDialog(R.string.pos_msg_no_items);
                                        return false;
                                    }
                                    if (payType == 1) {
                                        if (!AppStorage.hasPermission("allow_futures") || AppStorage.appType == 6) {
                                            showMesDialog(R.string.pos_msg_credit_not_allowed);
                                            return false;
                                        }
                                        if (customerGuid.equals("00000000-0000-0000-0000-000000000000") || customerGuid.equals(v.defCustGuid)) {
                                            showMesDialog(R.string.pos_msg_customer_required);
                                            return false;
                                        }
                                    }
                                    if (payType == 0 && !AppStorage.hasPermission("allow_payment_cash")) {
                                        showMesDialog(R.string.pos_msg_cash_not_allowed);
                                        return false;
                                    }
                                    if (payType == 2 && !AppStorage.hasPermission("allow_payment_bank")) {
                                        showMesDialog(R.string.pos_msg_bank_not_allowed);
                                        return false;
                                    }
                                    // Card, gift and PayPal (pay types 3, 4 and 5) each need their
                                    // own permission.
                                    if (payType == 3 && !AppStorage.hasPermission("allow_payment_card")) {
                                        showMesDialog(R.string.msg_payment_card_not_allowed);
                                        return false;
                                    }
                                    if (payType == 4 && !AppStorage.hasPermission("allow_payment_gift")) {
                                        showMes(R.string.msg_payment_gift_not_allowed);
                                        return false;
                                    }
                                    if (payType == 5 && !AppStorage.hasPermission("allow_payment_paypal")) {
                                        showMes(R.string.msg_payment_paypal_not_allowed);
                                        return false;
                                    }
                                    // Subclass hooks; both return true in this class.
                                    if (!hasTableIfRequired() || !isPayAllowed()) {
                                        return false;
                                    }
                                    // The check may add or change the charge row of the bill being
                                    // checked.
                                    if (isCheckMinCharge && !applyMinimumCharge()) {
                                        showMesDialog(R.string.pos_msg_min_charge);
                                        return false;
                                    }
                                    // The base class checks come last.
                                    return super.validateBeforeSave();
                                }
                            }
                            showMesDialog(R.string.msg_bill_amounts_negative);
                            return false;
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }
    }

    /**
     * An empty result makes processScaleBarcode look the material up by the code inside the scale
     * barcode. A non-empty code names one fixed material, which is tried first.
     */
    public String getScaleMaterialCode() {
        return "";
    }

    /**
     * Asks once per screen whether to use the customer found by a phone number, matched against
     * Phone or Mobile in the local database. When no customer is found, or one other than the
     * current customer, a confirm dialog shows the prompt, the found name and the number. Yes
     * passes the found GUID (all-zero if none) and the phone to OnClickDispatcher mode 1; No goes
     * to ConfirmDialogDispatcher mode 8. Finding the current customer again shows nothing.
     */
    public final void checkCustomerPhone(String phone) {
        if (!isPhoneChecked) {
            isPhoneChecked = true;
            ArbDbCursor cursor = null;
            String customerGuid;
            String name;
            try {
                String safePhone = sqlText(phone);
                String sql = "select GUID, Name, LatinName from Customers  where Phone = '" + safePhone
                        + "' or Mobile = '" + safePhone + "'";
                cursor = AppContext.getLocalDatabase().rawQuery(sql);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    customerGuid = cursor.getGuid("GUID");
                    name = cursor.getStr(AppContext.getNameColumn());
                } else {
                    name = "";
                    customerGuid = "00000000-0000-0000-0000-000000000000";
                }
            } catch (Throwable e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            }
            cursor.close();
            // The GUIDs are compared case-insensitively.
            if (customerGuid.equals("00000000-0000-0000-0000-000000000000")
                    || !customerGuid.toUpperCase().equals(getCustomerGuid().toUpperCase())) {
                String lang = getLang(R.string.pos_msg_phone_customer);
                // The message lines are the prompt, the name when one was found, and the phone;
                // without a name, just the prompt and the phone.
                String message = SqlHelpers.concatThree(!name.equals("") ? SqlHelpers.concatThree(lang, "\n", name) : lang, "\n", phone);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(getLang(R.string.btn_yes_confirm), new OnClickDispatcher(this, customerGuid, phone, 1));
                builder.setNegativeButton(getLang(R.string.pos_no), new ConfirmDialogDispatcher(this, 8));
                builder.create().show();
                return;
            }
        }
    }

    /**
     * Opens the payment type dialog. Its buttons carry pay type codes (cash 0, credit 1, bank 2,
     * card 3, gift 4, PayPal 5) handled by ClickActionListener mode 28; validateBeforeSave checks
     * the permission for each code. The bank, card, gift and PayPal rows are hidden when
     * loadPattern did not enable them, and the credit row when showPoints is false. isDirect is
     * stored as the dialog's active flag. Errors are logged as Acc545.
     */
    public final void showPayTypeDialog(double total, View view, boolean isPrint, boolean isNew, boolean isClose,
            boolean isPrintLatin, boolean showPoints, boolean isDirect) {
        CustomerSettings v = settings;
        boolean bankEnabled = v.bankEnabled;
        boolean cardEnabled = v.cardEnabled;
        boolean giftEnabled = v.giftEnabled;
        boolean paypalEnabled = v.paypalEnabled;
        TotalEditState payTypeDialog = new TotalEditState();
        payTypeDialog.active = false;
        try {
            Dialog current = payTypeDialog.dialog;
            if (current != null && current.isShowing()) {
                return;
            }
            payTypeDialog.active = isDirect;
            payTypeDialog.editor = this;
            payTypeDialog.view = view;
            payTypeDialog.flagOne = isPrint;
            payTypeDialog.flagTwo = isPrintLatin;
            payTypeDialog.flagThree = isNew;
            payTypeDialog.flagFour = isClose;
            payTypeDialog.amount = total;
            LocalizedDialog dialog = new LocalizedDialog(this, R.layout.pos_paytype_dialog, R.string.pos_pay_type);
            payTypeDialog.dialog = dialog;
            View view0 = (Button) dialog.findViewById(R.id.pos_paytype_btn_cash);
            view0.setTag(Integer.valueOf(0));
            view0.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            View view1 = (Button) dialog.findViewById(R.id.pos_paytype_btn_bank);
            view1.setTag(Integer.valueOf(2));
            if (!bankEnabled) {
                dialog.findViewById(R.id.pos_paytype_row_bank).setVisibility(View.GONE);
            }
            view1.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            View view2 = (Button) dialog.findViewById(R.id.pos_paytype_btn_credit);
            view2.setTag(Integer.valueOf(1));
            view2.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            if (!showPoints) {
                dialog.findViewById(R.id.pos_paytype_row_credit).setVisibility(View.GONE);
            }
            View view3 = (Button) dialog.findViewById(R.id.pos_paytype_btn_card);
            view3.setTag(Integer.valueOf(3));
            view3.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            if (!cardEnabled) {
                dialog.findViewById(R.id.pos_paytype_row_card).setVisibility(View.GONE);
            }
            View view4 = (Button) dialog.findViewById(R.id.pos_paytype_btn_gift);
            view4.setTag(Integer.valueOf(4));
            view4.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            if (!giftEnabled) {
                dialog.findViewById(R.id.pos_paytype_row_gift).setVisibility(View.GONE);
            }
            View view5 = (Button) dialog.findViewById(R.id.pos_paytype_btn_paypal);
            view5.setTag(Integer.valueOf(5));
            view5.setOnClickListener(new ClickActionListener(payTypeDialog, 28));
            if (!paypalEnabled) {
                dialog.findViewById(R.id.pos_paytype_row_paypal).setVisibility(View.GONE);
            }
            dialog.setOnDismissListener(new DialogDismissListener(2));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc545", e);
            return;
        }
    }

    /**
     * Same as loadColors, for the size property and the size procedure; the list is shown through
     * ScanTask mode 0.
     */
    public final void loadSizes(String materialGuid, SearchDialog listDialog) {
        try {
            String sql = " select PropertyItems.GUID, PropertyItems.Code, PropertyItems.Number, PropertyItems.Name, PropertyItems.LatinName, PropertyItems.Color as Color from Property inner join PropertyItems on PropertyItems.ParentGUID = Property.GUID inner join Materials on Materials.SizeGUID = Property.GUID  where Materials.GUID = '"
                    + materialGuid + "'";
            String query = AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL
                    ? " execute proFieldSizeAndroid '" + materialGuid + "', '" + currentGuid + "', ' 1 as Qty 1 as Color '" : sql;
            TableStatusList adapter = new TableStatusList(16);
            adapter.loadRows(null, listDialog.dialog, AppContext.getDatabase(), query, false, "", "Name", -1, AppOptions.isShowImagePOS);
            runOnUiThread(new ScanTask(this, listDialog, adapter, 0));
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
            return;
        }
    }

    /**
     * Binds the barcode input. The panel is shown when the pattern shows barcodes and IsInit is
     * false. The search image opens MyScreenClickListener mode 0, the Enter key goes to
     * EnterKeyHandler mode 3, and a barcode set on the field goes to ResultHandler.
     */
    public final void initGetData() {
        if (settings.isShowBarcode && !IsInit) {
            findViewById(R.id.pos_barcode_panel).setVisibility(View.VISIBLE);
        }
        ((ImageView) findViewById(R.id.imageViewSearch)).setOnClickListener(new MyScreenClickListener(this, 0));
        (barcodeEdit = (ArbDBEditPos) findViewById(R.id.pos_barcode_edit)).setOnKeyListener(new EnterKeyHandler(this, 3));
        barcodeEdit.setOnSetBarcode(new ResultHandler(this));
    }

    /**
     * Both flags are ignored; findPrevious does the move.
     */
    public final void onPrevious(boolean first, boolean second) {
        findPrevious();
    }

    /**
     * Gets bill numbers for this pattern and date from AppStorage.nextNumbers, scoped by the merge
     * type and, when branches are used, by this pattern's branch. isNew, reserve and isPreview
     * pass straight through.
     */
    public final SearchParams getNextNumbers(String date, boolean isNew, boolean reserve, boolean isPreview) throws Exception {
        boolean useBranches = AppOptions.isUseBranches;
        CustomerSettings v = settings;
        String branchGuid = useBranches ? v.branchGuid : "00000000-0000-0000-0000-000000000000";
        return AppStorage.nextNumbers(patternGuid, date, isNew, reserve, v.typeMerge, branchGuid, isPreview);
    }

    /**
     * loadPattern calls it right before startSetting, once settings are complete; empty here.
     */
    public void beforeStartSetting() {}

    /**
     * Combines the rows' recalculated totals with the bill-level edits and their percent modes at
     * the given rate. totalChanged passes 1.0 for display; the save checks pass getExchangeRate.
     */
    public final CalculatedBillTotals getTotalsFor(double rate) {
        return AppStorage.calculateTotals(billItems.recalculateTotals(), discountEdit, extraEdit,
                taxEdit, payPointsEdit, payBankEdit,
                payCashEdit, discountMode, extraMode, taxMode, rate);
    }

    /**
     * Mode 0 applies the pattern's internal VAT to the rows; other modes reload the rows' own
     * taxes. Errors are logged as Acc907.
     */
    public final void applyVat(int mode) {
        try {
            if (mode == 0) {
                billItems.applyTax(settings.internalVatGuid);
                return;
            }
            billItems.reloadTaxes();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc907", e);
            return;
        }
    }

    public final void onNext(boolean first, boolean second) {
        findNext(first);
    }

    /**
     * processScannedCode adds this quantity for each scanned code, treating 0 as 1.
     */
    public double getDefaultQty() {
        return 1.0;
    }

    /**
     * Returns the pattern's first default price field unless priceFieldOverride is set.
     */
    public String getPriceField() {
        if (!priceFieldOverride.equals("")) {
            return priceFieldOverride;
        }
        return settings.price0;
    }

    /**
     * When the pattern shows the discount table, flips it between percent and amount and spreads
     * the table value over the rows with distributePrice. totalChanged then redraws the totals and
     * buttons. Errors are logged as Acc1012.
     */
    public void clickDiscTable(View view) {
        try {
            if (settings.isShowDiscTable) {
                discTableMode ^= true;
                PosItemsAdapter list = billItems;
                if (list != null) {
                    list.distributePrice(discTableEdit.getDouble(), discTableMode);
                }
                totalChanged();
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1012", e);
            return;
        }
    }

    /**
     * clickDiscount, clickExtra and clickTax only flip their mode, which takes effect through
     * totalChanged.
     */
    public void clickDiscount(View view) {
        discountMode ^= true;
        totalChanged();
    }

    public void clickExtra(View view) {
        extraMode ^= true;
        totalChanged();
    }

    /**
     * Same as clickDiscTable for the extra table, spreading the value with distributeRate.
     */
    public void clickExtraTable(View view) {
        try {
            if (settings.isShowExtraTable) {
                extraTableMode ^= true;
                PosItemsAdapter list = billItems;
                if (list != null) {
                    list.distributeRate(extraTableEdit.getDouble(), extraTableMode);
                }
                totalChanged();
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1012", e);
            return;
        }
    }

    /**
     * Opens a multi-select list of original bills for the current customer. The CallbackHolder
     * (mode 2) keeps the screen, the dialog and the customer for the dialog. Errors are logged as
     * Acc136.
     */
    public void clickOriginalBills(View view) {
        try {
            String customerGuid = getCustomerGuid();
            SearchDialog listDialog = new SearchDialog(this);
            listDialog.multiSelect = true;
            listDialog.helper = new CallbackHolder(this, listDialog, customerGuid, 2);
            loadOriginalBills(listDialog, customerGuid, "", true);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc136", e);
            return;
        }
    }

    public void clickTax(View view) {
        taxMode ^= true;
        totalChanged();
    }

    /**
     * Position of the price field among the first 10 StoragePaths.priceLevels, or -1 when it is not
     * one of them, such as an override outside that list.
     */
    public final int getPriceIndex() {
        String priceField = getPriceField();
        int i = 0;
        while (true) {
            String[] fields = StoragePaths.priceLevels;
            if (i >= 10) {
                return -1;
            }
            // Example: a price field equal to the third entry of priceLevels gives 2.
            if (fields[i].equals(priceField)) {
                return i;
            }
            i++;
        }
    }

    /**
     * Clears the bill-level state after the base reset: reference, rate (back to the pattern's),
     * address, paid amount, editor, bill text and tax hint. It also enables printing, shows state
     * 1 and pay type 1 through the hooks, and clears the customer screen with (-1, ""). It posts
     * UiActionTask mode 28 with an empty name, as showReferenceName does for no reference. Errors
     * are logged as Acc1022.
     */
    @Override
    public void resetForm() {
        super.resetForm();
        try {
            referenceGuid = "00000000-0000-0000-0000-000000000000";
            exchangeRate = settings.currencyRate;
            addressId = 0;
            paidAmount = 0.0;
            DbLookupEditText editorEdit = userEdit;
            if (userEdit != null) {
                userEdit.setGUID(AppContext.currentUserGuid);
            }
            TextView view = billTextEdit;
            if (view != null) {
                view.setText("");
            }
            taxEdit.setHint("");
            ArbGlobal.addMes("isSave: true");
            findViewById(R.id.bill_print_button).setEnabled(true);
            showBillState(1);
            paymentTypeToShow(1);
            AppContext.mainActivity.sendToCustomerScreen(-1, "");
            runOnUiThread(new UiActionTask(this, "", 28));
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1022", e);
            return;
        }
    }

    /**
     * Selects the report file in printBill and onActivityResult; 0 here.
     */
    public int getBillTypeCode() {
        return 0;
    }

    /**
     * Tells which unit a barcode belongs to: 0 for Barcode and 1 to 4 for Barcode2 to Barcode5.
     * The columns are checked in that order, so the first equal one wins; a match on Barcode3
     * gives 2. It returns -1 for a missing material, an empty barcode, no match or an error
     * (logged as Acc353). The labelled blocks close the cursor on each path.
     */
    public final int getBarcodeUnit(String materialGuid, String barcode) {
        try {
            String sql = " select Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials  where GUID = '" + materialGuid
                    + "' ";
            ArbDbCursor cursor = null;
            none: {
                barcode1: {
                    barcode2: {
                        barcode3: {
                            barcode4: {
                                try {
                                    cursor = AppContext.getLocalDatabase().rawQuery(sql);
                                    cursor.moveToFirst();
                                    if (cursor.isAfterLast() || barcode.equals("")) {
                                        break none;
                                    }
                                    String code1 = cursor.getStr("Barcode");
                                    String code2 = cursor.getStr("Barcode2");
                                    String code3 = cursor.getStr("Barcode3");
                                    String code4 = cursor.getStr("Barcode4");
                                    String code5 = cursor.getStr("Barcode5");
                                    if (code1.equals(barcode)) {
                                        break barcode1;
                                    }
                                    if (code2.equals(barcode)) {
                                        break barcode2;
                                    }
                                    if (code3.equals(barcode)) {
                                        break barcode3;
                                    }
                                    if (code4.equals(barcode)) {
                                        break barcode4;
                                    }
                                    if (!code5.equals(barcode)) {
                                        break none;
                                    }
                                } catch (Throwable e) {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    throw e;
                                }
                                cursor.close();
                                return 4;
                            }
                            cursor.close();
                            return 3;
                        }
                        cursor.close();
                        return 2;
                    }
                    cursor.close();
                    return 1;
                }
                cursor.close();
                return 0;
            }
            cursor.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc353", e);
        }
        return -1;
    }

    /**
     * Returns a fixed help title: one text for return patterns, one for pattern type 1 and one for
     * the rest.
     */
    @Override
    public final String getTitleHelp() {
        super.getTitleHelp();
        if (isReturnMode()) {
            return "\u0645\u0631\u062a\u062c\u0639 \u0646\u0642\u0627\u0637 \u0627\u0644\u0628\u064a\u0639";
        }
        if (settings.type == 1) {
            return "\u0645\u0628\u064a\u0639\u0627\u062a \u0627\u0644\u0628\u0627\u0631\u0643\u0648\u062f";
        }
        return "\u0645\u0628\u064a\u0639\u0627\u062a \u0644\u0645\u0633";
    }

    // Returns -9.999999E06 when no external stock is known; the local inventory is then read.
    public double getExternalStock(String materialGuid) {
        return -9.999999E06;
    }

    /**
     * Stores the order print language in IsLatinPrint and starts printer selection with request
     * 16. onActivityResult prints the order report once a printer comes back.
     */
    public final void printOrderDirect(boolean isLatin) {
        if (SettingsActivity.isPrintLatinOrderDef) {
            isLatin ^= true;
        }
        IsLatinPrint = SettingsActivity.isPrintLatinDefault ? !isLatin : isLatin;
        showProgress(null, R.string.pos_choose_printer, true);
        AppContext.startPrinterSelect(this, 16);
    }

    /**
     * After the base check, billItems.checkPriceAlerts must also pass; an exception there is
     * logged as Acc1127 and stops the save.
     */
    @Override
    public final boolean checkConnectionAndSave(View view) {
        if (!super.checkConnectionAndSave(view)) {
            return false;
        }
        boolean checked;
        try {
            checked = billItems.checkPriceAlerts();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1127", e);
            return false;
        }
        if (!checked) {
            return false;
        }
        return true;
    }

    /**
     * Same as printOrderDirect for the bill, with request 15. IsLatinPrint keeps the language for
     * onActivityResult, which prints the bill report on the chosen printer.
     */
    public final void printBillDirect(boolean isLatin) {
        if (SettingsActivity.isPrintLatinDefault) {
            isLatin ^= true;
        }
        IsLatinPrint = SettingsActivity.isPrintLatinDefault ? !isLatin : isLatin;
        showProgress(null, R.string.pos_choose_printer, true);
        AppContext.startPrinterSelect(this, 15);
    }

    /**
     * validateBeforeSave refuses a save when either of these two hooks returns false; both return
     * true here.
     */
    public boolean isPayAllowed() {
        return true;
    }

    public boolean hasTableIfRequired() {
        return true;
    }

    /**
     * Starts a new bill, then asks the main activity to restart the screen. Only errors from that
     * second step are caught (Acc1018).
     */
    public final void restartScreen() {
        resetToNew();
        try {
            AppContext.mainActivity.restartScreen();
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1018", e);
            return;
        }
    }

    /**
     * Return patterns are those with TypeMerge 1.
     */
    public final boolean isReturnMode() {
        return settings.typeMerge == 1;
    }

    /**
     * Offers a unit choice when a material has more than one named unit. Units are counted by
     * non-empty Unity and Unit2 to Unit5 (Piece and Box give 2). UnitChoiceTask is then posted to
     * the UI thread with the names, DefUnit, menu, quantity and target index, and the result is
     * true. With one unit, none, or a missing material, the result is false and the caller adds
     * the item itself. Errors are logged as Acc414 and give false.
     */
    @Override
    public final boolean showUnitChoice(PosMenu menu, String materialGuid, double qty, int index) {
        String sql;
        ArbDbCursor cursor;
        Exception error;
        try {
            sql = " select " + AppContext.getNameColumn()
                    + " as Name, Unity, Unit2, Unit3, Unit4, Unit5, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, DefUnit from Materials  where GUID = '"
                    + materialGuid + "' ";
            cursor = null;
        } catch (Exception e) {
            error = e;
            ArbGlobal.addError("Acc414", error);
            return false;
        }
        String unit4;
        String unit5;
        int defUnit;
        String name;
        String unity;
        String unit2;
        int unitCount;
        String unit3;
        try {
            cursor = AppContext.getLocalDatabase().rawQuery(sql);
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                name = cursor.getStr("Name");
                unity = cursor.getStr("Unity");
                unit2 = cursor.getStr("Unit2");
                unit3 = cursor.getStr("Unit3");
                unit4 = cursor.getStr("Unit4");
                unit5 = cursor.getStr("Unit5");
                defUnit = cursor.getInt("DefUnit");
                int count = !unity.equals("") ? 1 : 0;
                if (!unit2.equals("")) {
                    count++;
                }
                if (!unit3.equals("")) {
                    count++;
                }
                if (!unit4.equals("")) {
                    count++;
                }
                unitCount = !unit5.equals("") ? count + 1 : count;
            } else {
                name = "";
                unity = "";
                unit2 = "";
                unit3 = "";
                unit4 = "";
                unit5 = "";
                unitCount = 0;
                defUnit = 0;
            }
        } catch (Throwable failure) {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    error = e;
                    ArbGlobal.addError("Acc414", error);
                    return false;
                }
            }
            try {
                throw failure;
            } catch (Exception e) {
                error = e;
                ArbGlobal.addError("Acc414", error);
                return false;
            }
        }
        single: {
            try {
                cursor.close();
                if (unitCount <= 1) {
                    break single;
                }
            } catch (Exception e) {
                error = e;
                ArbGlobal.addError("Acc414", error);
                return false;
            }
            try {
                runOnUiThread(new UnitChoiceTask(this, qty, menu, materialGuid, name, unity, unit2, unit3, unit4, unit5,
                        defUnit, index));
                return true;
            } catch (Exception e) {
                error = e;
                ArbGlobal.addError("Acc414", error);
                return false;
            }
        }
        try {
            return false;
        } catch (Exception e) {
            error = e;
        }
        ArbGlobal.addError("Acc414", error);
        return false;
    }

    /**
     * Binds the caption and, in landscape, enlarges its text: medium on small screens, large
     * otherwise. setTextAppearance also sets the text colour from the style, so the current
     * colours are saved first and put back after. Errors are logged as Acc946.
     */
    public final void initCashText() {
        try {
            TheCashEdit = (TextView) findViewById(R.id.tvPosItemTitle);
            if (isScreenLandscape()) {
                ColorStateList textColors = TheCashEdit.getTextColors();
                if (AppOptions.screenSize == Size.Small) {
                    TheCashEdit.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                } else {
                    TheCashEdit.setTextAppearance(this, android.R.style.TextAppearance_Large);
                }
                TheCashEdit.setTextColor(textColors);
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc946", e);
            return;
        }
    }

    /**
     * Request codes: 6 is scanner input, 22 the unit scan loop, 10 a GUID scan, and 15 and 16
     * printer selection for the bill and the order.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            if (requestCode == 6) {
                if (resultCode == RESULT_OK) {
                    // The code is trimmed. A failure writing it into the barcode field is logged
                    // as Acc294, and the code is still processed.
                    String code = intent.getStringExtra("SCAN_RESULT").trim();
                    try {
                        barcodeEdit.setText(code);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc294", e);
                    }
                    processScannedCode(code);
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(getLang(R.string.scan_canceled_msg));
                }
            } else if (requestCode == 22) {
                if (resultCode == RESULT_OK) {
                    // The repeated scan passes its code to searchBarcode, which may start request
                    // 22 again.
                    searchBarcode(intent.getStringExtra("SCAN_RESULT").trim());
                }
            } else if (requestCode == 10) {
                if (resultCode == RESULT_OK) {
                    String code = intent.getStringExtra("SCAN_RESULT").trim();
                    // Only a GUID is handed to onBarcodeScanned; other text is dropped.
                    if (ArbSQLGlobal.isValueGUID(code)) {
                        onBarcodeScanned(code);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    showMes(getLang(R.string.scan_canceled_msg));
                }
            } else if (requestCode == 15) {
                if (resultCode == RESULT_OK) {
                    // The language saved by printBillDirect selects the bill report printed on the
                    // chosen printer.
                    int language = AppOptions.getLanguageIndex(IsLatinPrint);
                    boolean twoPage = AppContext.isTwoPage();
                    int typeCode = getBillTypeCode();
                    CustomerSettings v = settings;
                    AppStorage.printReport(this, intent,
                            AppStorage.getPosReportFile(v.type, typeCode, v.typeMerge, language, twoPage),
                            AppContext.isTwoPage());
                }
            } else if (requestCode == 16 && resultCode == RESULT_OK) {
                boolean isLatin = IsLatinPrint;
                boolean twoPage = AppContext.isTwoPage();
                AppStorage.printReport(this, intent,
                        AppStorage.getReportVariant(AppOptions.getLanguageIndex(isLatin), "Order", twoPage),
                        AppContext.isTwoPage());
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc347", e);
        }
    }

    @Override
    public final String getCurrencyGuid() {
        return settings.currencyGuid;
    }

    /**
     * Asks for a password in a text field with 10-pixel margins; the dialog cannot be cancelled.
     * The save button passes the field to DialogClickListener3 mode 6, and the other button goes
     * to DialogButtonListener mode 7.
     */
    public final void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getLang(R.string.pos_enter_password));
        builder.setCancelable(false);
        View view = new ArbEditText(this);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);
        view.setLayoutParams(params);
        builder.setView(view);
        builder.setPositiveButton(getLang(R.string.btn_save_description), new DialogClickListener3(this, view, 6));
        builder.setNegativeButton(getLang(R.string.pos_no), new DialogButtonListener(7));
        builder.create().show();
    }

    /**
     * Local-currency patterns always use 1.0, whatever exchangeRate holds.
     */
    @Override
    public final double getExchangeRate() {
        if (!settings.isForeignCurrency) {
            return 1.0;
        }
        return exchangeRate;
    }

    /**
     * Rewrites the current bill's header, then its rows. With useCurrentDate and MSSQL sync, the
     * date and time come from getNextNumbers. With useCurrentDate alone, a bill from another day
     * moves to the current date and time. Otherwise the passed values are kept. Offline, with a
     * non-default customer and no notes, the customer's name becomes the notes. Only a bill with
     * IsExport 0 is changed. Then come saveItems, updateStock, afterSave in mode 1, afterUpdate, a
     * message and onSaveDone.
     */
    public final void updateBill(String date, String dateTime, String deliveryDate, String customerGuid,
            String hostGuid, String tableGuid, int typeBill, int payType, String notes, int stateBill,
            String numberRegister, String custName, String custPhone, CalculatedBillTotals totals) throws Exception {
        String billDate = date;
        AmountValues billTotals = billItems.recalculateTotals();
        double total = billTotals.subtotalD;
        double totalLocal = getExchangeRate() * total;
        String billDateTime;
        // Example: with useCurrentDate, a bill from an earlier day takes the current date and
        // time, while a bill from today keeps the passed time.
        if (useCurrentDate) {
            if (AppOptions.isMssqlSyncEnabled()) {
                SearchParams numbers = getNextNumbers(date, false, false, false);
                billDate = numbers.filter;
                billDateTime = numbers.sortOrder;
            } else if (!date.equals(AppContext.getDateNow())) {
                billDate = AppContext.getDateNow();
                billDateTime = AppContext.getDateTimeNow();
            } else {
                billDateTime = dateTime;
            }
        } else {
            billDateTime = dateTime;
        }
        SettingsHolder session = AppContext.settingsHolder;
        boolean isOffline = session.isOffline;
        CustomerSettings v = settings;
        String billNotes;
        if (isOffline && !customerGuid.equals(v.defCustGuid)) {
            billNotes = notes;
            if (notes.equals("")) {
                billNotes = AppContext.getLocalDatabase().getValue("Customers", AppContext.getNameColumn(),
                        SqlHelpers.concatThree("GUID = '", customerGuid, "'"), "");
            }
        } else {
            billNotes = notes;
        }
        String userGuid = userEdit.getGUID();
        String editor = userGuid.equals("00000000-0000-0000-0000-000000000000") ? AppContext.currentUserGuid : userGuid;
        String editorGuid = !v.isShowEditor ? AppContext.currentUserGuid : editor;
        getLang(R.string.rep_total);
        priceFormat(totals.grossTotal);
        String sql = SqlHelpers.concatTwo(SqlHelpers.appendTwo(new StringBuilder(" update "), this.tableName, " set "),
                " CustomerGUID = ?, CustName = ?, CustPhone = ?, AddressID = ?, HostGUID = ?, TableGUID = ?, StateBill = ?, Notes = ?, Date = ?, DateTime = ?, DeliveryDate = ?, QtyItems = ?, TotalMats = ?, Total = ?, TotalFinal = ?, TotalNet = ?, PayCash = ?, PayBank = ?, PayPoints = ?, Disc = ?, DiscCelsius = ?, Extra = ?, ExtraCelsius = ?, Tax = ?, TaxCelsius = ?, Paid = ?, TypeBill = ?, PayType = ?, DeviceSave = ?, DeviceID = ?, PosPatternsGUID = ?, ReferenceGUID = ?, EditorGUID = ?, SecurityID = ?, NumberRegester = ?, IsOffline = ?, ModifiedDate = ?, UserGUID = ? where IsExport = 0 and GUID = ? ");
        // In mode 2, partial sync and remote mode, the update also needs StateBill below 2, so
        // bills at state 2 or above are left unchanged.
        String stateSql = AppStorage.isMode2() || AppStorage.isPartialSync() || AppStorage.isRemoteMode()
                ? SqlHelpers.appendInt(2, SqlHelpers.newBuilderTwo(sql, " and StateBill < ")) : sql;
        // On update, savedGuid is the current bill's GUID.
        savedGuid = currentGuid;
        ArbDbStatement statement = AppContext.getDatabase().compileStatement(stateSql);
        statement.bindGuid(1, customerGuid);
        statement.bindStr(2, custName);
        statement.bindStr(3, custPhone);
        statement.bindInt(4, addressId);
        statement.bindGuid(5, hostGuid);
        statement.bindGuid(6, tableGuid);
        statement.bindInt(7, stateBill);
        statement.bindStr(8, billNotes);
        statement.bindDate(9, billDate);
        statement.bindDateTime(10, billDateTime);
        statement.bindDateTime(11, deliveryDate);
        statement.bindDouble(12, totals.amount);
        statement.bindDouble(13, totals.subtotalD);
        statement.bindDouble(14, totalLocal);
        statement.bindDouble(15, (totals.grossTotal - totals.taxAmount));
        statement.bindDouble(16, totals.grossTotal);
        statement.bindDouble(17, totals.deductionThree);
        statement.bindDouble(18, totals.deductionTwo);
        statement.bindDouble(19, totals.deductionOne);
        statement.bindDouble(20, totals.discountAmount);
        statement.bindDouble(21, totals.discountPercent);
        statement.bindDouble(22, totals.extraAmount);
        statement.bindDouble(23, totals.extraPercent);
        statement.bindDouble(24, totals.taxAmount);
        statement.bindDouble(25, totals.taxPercent);
        statement.bindDouble(26, paidAmount);
        statement.bindInt(27, typeBill);
        statement.bindInt(28, payType);
        statement.bindInt(29, AppContext.getDeviceSave());
        statement.bindInt(30, AppContext.deviceId);
        statement.bindGuid(31, patternGuid);
        statement.bindGuid(32, referenceGuid);
        statement.bindGuid(33, editorGuid);
        statement.bindInt(34, securityLevel);
        statement.bindStr(35, numberRegister);
        statement.bindBool(36, session.isOffline);
        statement.bindDateTime(37, AppContext.getDateTimeNow());
        statement.bindGuid(38, AppContext.currentUserGuid);
        statement.bindGuid(39, currentGuid);
        statement.executeUpdate();
        billItems.saveItems(currentGuid);
        updateStock(currentGuid);
        afterSave(currentIndex, currentGuid, 1, totals.grossTotal, billTotals.count);
        afterUpdate();
        showMes(R.string.msg_saved);
        onSaveDone();
    }

    /**
     * Dismisses the customer screen if it was opened, logging failures (Acc285, or Acc556 when
     * that logging fails), then finishes and reports true.
     */
    @Override
    public final boolean quit() {
        try {
            if (AppOptions.indexCustScreen == 1 && !isFirstCustomerScreen) {
                CustomerPresentation screen = AppState.customerScreen;
                if (screen != null) {
                    screen.dismiss();
                    AppState.customerScreen = null;
                }
            }
        } catch (Exception e) {
            try {
                ArbGlobal.addError("Acc285", e);
            } catch (Exception e1) {
                ArbGlobal.addError("Acc556", e1);
            }
        }
        quitFinish();
        return true;
    }

    @Override
    public double getDefaultQuantity() {
        return 0.0;
    }

    /**
     * With reload false and an existing list, the list is rebuilt from the rows already in items
     * (itemsLast + 1 of them). Otherwise itemsLast is reset and the rows of currentGuid are loaded.
     */
    public void loadItems(boolean reload) throws Exception {
        PosItemsAdapter list;
        if (!reload && (list = billItems) != null) {
            list.readOnlyMode = isReadOnlyMode();
            int count = itemsLast + 1;
            String guid = currentGuid;
            String priceField = getPriceField();
            list.loadItems(items, count, guid, priceField, false);
        } else {
            itemsLast = -1;
            // A new adapter may change prices only when the setting, the pattern and the
            // allow_price_change permission all allow it.
            if (billItems == null) {
                (billItems = new PosItemsAdapter(this, billList)).allowPriceChange = SettingsActivity.allowPriceChange
                        && settings.isChangePrice && AppStorage.hasPermission("allow_price_change");
            }
            PosItemsAdapter newList = billItems;
            newList.readOnlyMode = isReadOnlyMode();
            String guid = currentGuid;
            int mode = this.listMode;
            String priceField = getPriceField();
            boolean option = this.isListOption;
            boolean viewOnly = isReadOnlyMode();
            newList.configure(items, guid, mode, priceField, option, settings, viewOnly, true);
            onItemsLoaded(currentGuid);
        }
        // Stock checks on the rows are on for stock-only sales outside return mode; the rows also
        // get the store in use.
        billItems.validateStock = SettingsActivity.isStockOnly() && !isReturnMode();
        billItems.storeGuid = getStoreGuid();
        PosItemsAdapter base = billItems;
        base.modified = true;
        base.setHeaderVisible(this, false);
        // UiUpdateTask2 mode 4 puts the rows on screen on the UI thread.
        runOnUiThread(new UiUpdateTask2(reload, 4, this));
    }

    /**
     * Deletes the current bill. With final delete under MSSQL sync, the delete procedure is
     * called. Otherwise, stock is first adjusted back from the PosItems rows while they still
     * exist, then the rows and header are deleted in one batch. Without final delete, stock is
     * adjusted (not under MSSQL sync) and the bill moves to the recycle bin. The main activity
     * then reloads the balance. Exceptions propagate.
     */
    @Override
    public final void deleteCurrentRow() throws Exception {
        if (settings.isDeleteFinal) {
            String guid = currentGuid;
            String storeGuid = getStoreGuid();
            boolean isReturn = isReturnMode();
            if (AppOptions.isMssqlSyncEnabled()) {
                AppContext.getDatabase().execSQL("exec proDeletePos '" + guid + "'");
            } else {
                MaterialQueries.adjustStockFromBill("PosItems", guid, storeGuid, isReturn, true);
                String sql = SqlHelpers.newBuilderThree("delete from PosItems where ParentGUID = '", guid, "'").append(ArbSQLConst.NewLineSQL)
                        .toString() + "delete from Pos where GUID = '" + guid + "'" + ArbSQLConst.NewLineSQL;
                AppContext.getDatabase().execSQL(sql);
            }
            AppContext.mainActivity.reloadBalance("");
            return;
        }
        String guid = currentGuid;
        String storeGuid = getStoreGuid();
        boolean isReturn = isReturnMode();
        if (!AppOptions.isMssqlSyncEnabled()) {
            MaterialQueries.adjustStockFromBill("PosItems", guid, storeGuid, isReturn, true);
        }
        BondCodes.moveToRecycleBin("Pos", guid);
        AppContext.mainActivity.reloadBalance("");
    }

    /**
     * The store set in AppStorage.settings wins. With none set, or on an error (logged as Acc259),
     * the pattern's store is used.
     */
    @Override
    public final String getStoreGuid() {
        try {
            if (!AppStorage.settings.storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                return AppStorage.settings.storeGuid;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
        }
        return settings.storeGuid;
    }

    /**
     * Takes the symbol and the price decimals of the bill currency from the session's currency
     * list.
     */
    public final void setCurrencyInfo() {
        SettingsHolder session = AppContext.settingsHolder;
        CustomerSettings v = settings;
        v.currencySymbol = session.findItemByCode(v.currencyGuid).symbol;
        DecimalsPrice = session.findItemByCode(v.currencyGuid).decimals;
    }

    /**
     * Sets the screen flags before the base setup reads them. It then binds the caption and opens
     * the customer screen; for the simple screen it hides the save, price level, width, remote and
     * navigation controls. Errors are logged as Acc232.
     */
    @Override
    public void startSetting() {
        try {
            isPosScreen = true;
            isShowFilter = false;
            isShowSort = false;
            isShowAdd = true;
            isShowEdit = true;
            isShowDelete = true;
            isShowTools = false;
            super.startSetting();
            initCashText();
            try {
                showCustomerScreen();
            } catch (Exception e) {
                ArbGlobal.addError("Acc232", e);
            }
            if (SettingsActivity.isSimpleScreen) {
                findViewById(R.id.lytSaveNew).setVisibility(View.GONE);
                findViewById(R.id.lytSaveEdit).setVisibility(View.GONE);
                findViewById(R.id.layout_price_level).setVisibility(View.GONE);
                findViewById(R.id.pos_width_btn).setVisibility(View.GONE);
                findViewById(R.id.pos_remote_hidden_panel).setVisibility(View.GONE);
                findViewById(R.id.lytNavNext).setVisibility(View.GONE);
                findViewById(R.id.lytNavPrevious).setVisibility(View.GONE);
                findViewById(R.id.lytNavFirst).setVisibility(View.GONE);
                findViewById(R.id.lytNavLast).setVisibility(View.GONE);
                findViewById(R.id.lytNavNumber).setVisibility(View.GONE);
                return;
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc232", e);
            return;
        }
    }

    /** The reloaded bill's rows are drawn again. */
    public void refreshBill() {
        billItems.notifyDataSetChanged();
    }

    /**
     * Redraws the mode buttons and the totals from getTotalsFor(1.0). For a foreign currency, the
     * caption shows the pattern name and rate. Otherwise, unless totalListFooter is set, it shows
     * the net total as a price, or the pattern name when the net is 0; app type 2 adds the
     * quantity in parentheses when it is not 0. Nothing is drawn before initCashText. Errors are
     * logged as Acc1131.
     */
    @Override
    public final void totalChanged() {
        CustomerSettings v = settings;
        if (TheCashEdit == null) {
            return;
        }
        try {
            if (taxMode) {
                btnTaxEdit.setText("%");
            } else {
                btnTaxEdit.setText("$");
            }
            if (discountMode) {
                btnDiscountEdit.setText("%");
            } else {
                btnDiscountEdit.setText("$");
            }
            if (extraMode) {
                btnExtraEdit.setText("%");
            } else {
                btnExtraEdit.setText("$");
            }
            if (discTableMode) {
                btnDisctableEdit.setText("%");
            } else {
                btnDisctableEdit.setText("$");
            }
            if (extraTableMode) {
                btnExtraTableEdit.setText("%");
            } else {
                btnExtraTableEdit.setText("$");
            }
            CalculatedBillTotals totals = getTotalsFor(1.0);
            TheEditTotal_TheNetTotalEdit.setPrice(totals.netTotal);
            TheEditTotal_TheMatsTotalEdit.setPrice(totals.subtotalD);
            TheEditTotal_TheTaxableTotalEdit.setPrice((totals.grossTotal - totals.taxAmount));
            totalEdit.setPrice(totals.grossTotal);
            if (v.isForeignCurrency) {
                String text = v.name + " / " + getLang(R.string.pos_rate) + ":" + AppStorage.formatRate(getExchangeRate());
                TheCashEdit.setText(text);
            } else if (!totalListFooter) {
                String text = v.name;
                double totalNet = totals.grossTotal;
                if (totalNet != 0.0) {
                    text = priceFormat(totalNet);
                }
                if (totals.amount != 0.0 && AppStorage.appType == 2) {
                    String withQty = text + "(" + AppStorage.formatAmount(totals.amount, false) + ")";
                    TheCashEdit.setText(withQty);
                } else {
                    TheCashEdit.setText(text);
                }
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1131", e);
            return;
        }
    }

    /**
     * Applies a discount or points offer to the row just added (items[itemsLast]). The first offer
     * read is used: type 1 or 4, in its date window, listed for this pattern, not excluding the
     * material, and general or tied to the material, its group or its items. It must also be
     * active now. A type 1 offer with offer discounts on sets the row's rate or amount discount
     * outside return mode; a type 4 offer with bonus points on sets offerPoints. Errors are logged
     * as Acc716.
     */
    public final void applyOffers(String materialGuid, String groupGuid) {
        try {
            ArbDbCursor cursor;
            Exception error;
            done: {
                Throwable failure;
                failed: {
                    boolean offerDisc;
                    try {
                        // FromDate is compared with the current date and time and ToDate with the
                        // current date, as text.
                        String sql = " select   Type, DiscOffer, IsDiscRate, IsFullTime, FromTime, ToTime, IsFullDay, IsSunday, IsMonday, IsTuesday, IsWednesday, IsThursday, IsFriday, IsSaturday   from OffersForm    where (Type = 1 or Type = 4)  and (IsFullDate = 1 or (FromDate <= '"
                                + AppContext.getDateTimeNow() + "' and ToDate >= '" + AppContext.getDateNow() + "'))   and ('" + patternGuid
                                + "' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) )      and '"
                                + materialGuid
                                + "' not in (select OffersFormWithout.MaterialGUID from OffersFormWithout where OffersFormWithout.ParentGUID = OffersForm.GUID)   and (     (OffersForm.MaterialGUID = '00000000-0000-0000-0000-000000000000' and OffersForm.GroupGUID = '00000000-0000-0000-0000-000000000000')     or OffersForm.MaterialGUID = '"
                                + materialGuid + "'     or OffersForm.GroupGUID = '" + groupGuid + "'     or '" + materialGuid
                                + "' in (select OffersFormItems.MaterialGUID from OffersFormItems where OffersFormItems.ParentGUID = OffersForm.GUID)    )  ";
                        cursor = AppContext.getLocalDatabase().rawQuery(sql);
                        try {
                            cursor.moveToFirst();
                            if (cursor.isAfterLast() || !isOfferActiveNow(cursor)) {
                                break done;
                            }
                            offerDisc = SettingsActivity.isOffersDiscount;
                        } catch (Throwable e) {
                            failure = e;
                            break failed;
                        }
                    } catch (Exception e) {
                        error = e;
                        ArbGlobal.addError("Acc716", error);
                        return;
                    }
                    PosItemData[] list = items;
                    try {
                        if (offerDisc && cursor.getInt("Type") == 1) {
                            list[itemsLast].offerDisc = cursor.getDouble("DiscOffer");
                            list[itemsLast].isOfferRate = cursor.getBool("IsDiscRate");
                            // A zero discount, or a return bill, keeps the row's discount;
                            // offerDisc and isOfferRate are still stored.
                            if (list[itemsLast].offerDisc != 0.0 && !isReturnMode()) {
                                PosItemData item = list[itemsLast];
                                if (item.isOfferRate) {
                                    item.discountCelsius = item.offerDisc;
                                } else {
                                    item.discount = item.offerDisc;
                                }
                            }
                        }
                        if (SettingsActivity.isOffersBonusPos && cursor.getInt("Type") == 4) {
                            list[itemsLast].offerPoints = cursor.getDouble("DiscOffer");
                        }
                        break done;
                    } catch (Throwable e) {
                        failure = e;
                    }
                }
                try {
                    cursor.close();
                    throw failure;
                } catch (Exception e) {
                    error = e;
                    ArbGlobal.addError("Acc716", error);
                    return;
                }
            }
            try {
                cursor.close();
                return;
            } catch (Exception e) {
                error = e;
            }
            ArbGlobal.addError("Acc716", error);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs the quantity-based offers. With total-materials offers on, applyGroupOffer runs for the
     * group of each of this pattern's type 0 offers, keeping the selected row. With material
     * offers on, the selected row's material and group offers are checked against its quantity.
     * Errors are logged as Acc716 and Acc719.
     */
    @Override
    public final void applyItemOffers() {
        boolean groupOffers = SettingsActivity.isOffersTotalMaterials;
        groupsDone: {
            if (groupOffers && groupOffers) {
                Exception error;
                groupsFailed: {
                    int selected;
                    ArbDbCursor cursor;
                    try {
                        selected = billItems.selectedIndex;
                        String sql = " select GroupGUID from OffersForm where (OffersForm.Type = 0)  and ('" + patternGuid
                                + "' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) ) \t";
                        cursor = AppContext.getLocalDatabase().rawQuery(sql);
                    } catch (Exception e) {
                        error = e;
                        break groupsFailed;
                    }
                    try {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            applyGroupOffer(selected, cursor.getGuid("GroupGUID"));
                            cursor.moveToNext();
                        }
                    } catch (Throwable failure) {
                        try {
                            cursor.close();
                            throw failure;
                        } catch (Exception e) {
                            error = e;
                            break groupsFailed;
                        }
                    }
                    try {
                        cursor.close();
                        break groupsDone;
                    } catch (Exception e) {
                        error = e;
                    }
                }
                ArbGlobal.addError("Acc716", error);
            }
        }
        if (SettingsActivity.isOffersMaterials) {
            Exception error;
            failed: {
                double itemQty;
                String sql;
                ArbDbCursor cursor;
                int selected;
                double unitFact;
                try {
                    PosItemsAdapter list = billItems;
                    selected = list.selectedIndex;
                    if (selected == -1) {
                        return;
                    }
                    // The quantity is counted in base units; 2 boxes of factor 6 give 12, which
                    // with QtMain 5 repeats the offer twice.
                    PosItemData item = list.items[selected];
                    unitFact = item.factor;
                    itemQty = item.qty * unitFact;
                    String select = " Select Materials.Number, Materials.Code, Materials.Name, Materials.LatinName, Materials.Color, Materials.GUID, OffersForm.MaterialGUID, OffersForm.GroupGUID, OffersForm.Qty as QtMain, OffersFormItems.Qty as Hold, OffersFormItems.Price as Price,  OffersFormItems.Unity as UnityID,  case OffersFormItems.Unity     When 1 then Materials.Unit2     When 2 then Materials.Unit3     When 3 then Materials.Unit4     When 4 then Materials.Unit5     else Materials.Unity   end as UnityName,  case OffersFormItems.Unity     When 1 then Materials.Unit2Fact     When 2 then Materials.Unit3Fact     When 3 then Materials.Unit4Fact     When 4 then Materials.Unit5Fact     else 1   end as Fact,  IsFullTime, FromTime, ToTime,  IsFullDay, IsSunday, IsMonday, IsTuesday, IsWednesday, IsThursday, IsFriday, IsSaturday  From OffersForm  inner join OffersFormItems on OffersFormItems.ParentGUID = OffersForm.GUID  inner join Materials on OffersFormItems.MaterialGUID = Materials.GUID  where (OffersForm.Type = 0)  and (IsFullDate = 1 or (FromDate <= '"
                            + AppContext.getDateTimeNow() + "' and ToDate >= '" + AppContext.getDateNow() + "')) ";
                    String withMaterial = select
                            + " and ((OffersForm.GroupGUID = '00000000-0000-0000-0000-000000000000' and OffersForm.MaterialGUID = '00000000-0000-0000-0000-000000000000') or (OffersForm.MaterialGUID = '"
                            + billItems.items[selected].partGuid
                            + "' or OffersForm.GroupGUID in (select GroupGUID from Materials where GUID = '"
                            + billItems.items[selected].partGuid + "')) )";
                    sql = withMaterial + " and ('" + patternGuid
                            + "' in (select OffersFormSource.PatternGUID from OffersFormSource where OffersFormSource.ParentGUID = OffersForm.GUID) ) \t";
                    cursor = AppContext.getLocalDatabase().rawQuery(sql);
                } catch (Exception e) {
                    error = e;
                    break failed;
                }
                noOffer: {
                    added: {
                        try {
                            int countRow = cursor.getCountRow();
                            if (countRow == 0) {
                                break noOffer;
                            }
                            cursor.moveToFirst();
                            // Only the first offer row's time and day rules are checked.
                            if (!isOfferActiveNow(cursor)) {
                                break noOffer;
                            }
                            boolean afterLast = cursor.isAfterLast();
                            int times;
                            if (!afterLast) {
                                double mainQty = cursor.getDouble("QtMain");
                                // Below QtMain, nothing is added.
                                if (itemQty < mainQty) {
                                    break noOffer;
                                }
                                times = (int) (itemQty / mainQty);
                                if (times == 0) {
                                    times = 1;
                                }
                            } else {
                                times = 1;
                            }
                            // A single offer item is added directly, unmerged, with quantity Hold
                            // / Fact × times, marked with the selected row's index, after its name
                            // is applied as a note. The unit choice follows when
                            // SettingsActivity.isOffersShowUnity is set. With
                            // SettingsActivity.isOffersMoreMats, several items are all added the
                            // same way.
                            if (countRow == 1) {
                                cursor.moveToFirst();
                                if (!cursor.isAfterLast()) {
                                    double fact = cursor.getDouble("Fact");
                                    String name = cursor.getStr(AppContext.getNameColumn());
                                    String guid = cursor.getGuid("GUID");
                                    double offerPrice = cursor.getDouble("Price");
                                    double offerQty = cursor.getDouble("Hold") / fact * times;
                                    int unityId = cursor.getInt("UnityID");
                                    String unityName = cursor.getStr("UnityName");
                                    billItems.applyNote(name);
                                    addItem(guid, offerQty, offerPrice, unityId, unityName, "", fact, "", "", true, false,
                                            selected, 0.0, 0.0);
                                    if (SettingsActivity.isOffersShowUnity) {
                                        showUnitChoice(null, guid, 1.0, billItems.selectedIndex);
                                    }
                                    billItems.onItemSelected(selected);
                                    break added;
                                }
                            } else if (countRow > 1 && SettingsActivity.isOffersMoreMats) {
                                cursor.moveToFirst();
                                while (!cursor.isAfterLast()) {
                                    double fact = cursor.getDouble("Fact");
                                    String name = cursor.getStr(AppContext.getNameColumn());
                                    String guid = cursor.getGuid("GUID");
                                    double offerPrice = cursor.getDouble("Price");
                                    double offerQty = cursor.getDouble("Hold") / fact * times;
                                    int unityId = cursor.getInt("UnityID");
                                    String unityName = cursor.getStr("UnityName");
                                    billItems.applyNote(name);
                                    addItem(guid, offerQty, offerPrice, unityId, unityName, "", fact, "", "", true, false,
                                            selected, 0.0, 0.0);
                                    if (SettingsActivity.isOffersShowUnity) {
                                        showUnitChoice(null, guid, 1.0, billItems.selectedIndex);
                                    }
                                    billItems.onItemSelected(selected);
                                    cursor.moveToNext();
                                }
                                break added;
                            }
                            // Otherwise a pick list opens for each repeat while count is at most
                            // times / unitFact; times 3 with factor 1 opens three lists. Each
                            // ReportRowTask gets the factor and the selected index.
                            int count = 1;
                            while (count <= times / unitFact) {
                                SearchDialog listDialog = new SearchDialog(this);
                                TableStatusList adapter = new TableStatusList(12);
                                adapter.loadRows(null, listDialog.dialog, AppContext.getLocalDatabase(), sql, false,
                                        StoragePaths.getDatabaseFolder(), "Name", -1, AppOptions.isShowImagePOS);
                                listDialog.showWithAdapter(adapter, false);
                                int offerIndex;
                                adapter.pickerHelper = new ReportRowTask(this, unitFact, offerIndex = selected,
                                        selected, listDialog);
                                count++;
                                selected = offerIndex;
                            }
                        } catch (Throwable failure) {
                            if (cursor != null) {
                                try {
                                    cursor.close();
                                } catch (Exception e) {
                                    error = e;
                                    break failed;
                                }
                            }
                            try {
                                throw failure;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        }
                    }
                    try {
                        cursor.close();
                        return;
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                }
                try {
                    cursor.close();
                    return;
                } catch (Exception e) {
                    error = e;
                }
            }
            ArbGlobal.addError("Acc719", error);
        }
    }

    /**
     * Hides the total fields the pattern does not show; mode 2 and remote mode also hide tax,
     * discount, tables and extra. The totals panel weight starts at 5 with discount or extra
     * shown, else 4. It drops by one each for no tables, no tax or VAT, and no first payments, so
     * discount shown with none of those gives 2. A result of 1 or less becomes 2. Errors are
     * logged as Acc1137.
     */
    public final void setupTotalsLayout() {
        CustomerSettings v = settings;
        boolean showTax = v.isShowTax;
        boolean showDisc = v.isShowDisc;
        boolean showDiscTable = v.isShowDiscTable;
        boolean showExtraTable = v.isShowExtraTable;
        boolean showVat = v.isShowVat;
        boolean showExtra = v.isShowExtra;
        boolean showPayFirst = v.isShowPayFirst;
        boolean showPayFirstBank = v.isShowPayFirstBank;
        boolean showPayFirstPoints = v.isShowPayFirstPoints;
        if (AppStorage.isMode2()) {
            showTax = false;
            showDisc = false;
            showDiscTable = false;
            showExtraTable = false;
            showExtra = false;
        }
        if (AppStorage.isRemoteMode()) {
            showTax = false;
            showDisc = false;
            showDiscTable = false;
            showExtraTable = false;
            showExtra = false;
        }
        if (!showDisc) {
            findViewById(R.id.bill_discount_layout).setVisibility(View.GONE);
        }
        if (!showDiscTable) {
            findViewById(R.id.bill_disc_table_layout).setVisibility(View.GONE);
        }
        if (!showExtraTable) {
            findViewById(R.id.bill_extra_table_layout).setVisibility(View.GONE);
        }
        if (!showExtra) {
            findViewById(R.id.bill_extra_layout).setVisibility(View.GONE);
        }
        if (!showTax) {
            findViewById(R.id.bill_tax_layout).setVisibility(View.GONE);
        }
        if (!showVat) {
            findViewById(R.id.bill_sub_items_layout).setVisibility(View.GONE);
        }
        if (!showPayFirst) {
            findViewById(R.id.bill_pay_cash_layout).setVisibility(View.GONE);
        }
        if (!showPayFirstBank) {
            findViewById(R.id.bill_pay_bank_layout).setVisibility(View.GONE);
        }
        if (!showPayFirstPoints) {
            findViewById(R.id.bill_pay_points_layout).setVisibility(View.GONE);
        }
        if (!showDisc && !showExtra && !showTax) {
            findViewById(R.id.bill_options_row).setVisibility(View.GONE);
        }
        // The net total row is hidden when there are no first-payment fields or
        // SettingsActivity.isShowPayFirst is off.
        if (!showPayFirst && !showPayFirstBank && !showPayFirstPoints || !SettingsActivity.isShowPayFirst) {
            findViewById(R.id.bill_total_net_row).setVisibility(View.GONE);
        }
        int columns;
        if (!showDisc && !showExtra) {
            columns = 4;
        } else {
            columns = 5;
        }
        if (!showDiscTable && !showExtraTable) {
            columns--;
        }
        if (!showTax && !showVat) {
            columns--;
        }
        if (!showPayFirst && !showPayFirstBank && !showPayFirstPoints) {
            columns--;
        }
        try {
            int weight = columns <= 1 ? 2 : columns;
            View view = (LinearLayout) findViewById(R.id.bill_totals_layout);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = weight;
            view.setLayoutParams(params);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1137", e);
            return;
        }
    }

    /**
     * Gets today's next numbers with isPreview set, shows them through setBillNumbers (number and
     * day number), and returns count and index as the pair.
     */
    @Override
    public final CountPair getNewNumber() throws Exception {
        SearchParams numbers = getNextNumbers(AppContext.getDateNow(), true, true, true);
        CountPair pair = new CountPair();
        int number = pair.primaryCount = numbers.count;
        pair.secondaryCount = numbers.index;
        setBillNumbers(number, numbers.limit);
        return pair;
    }

    /**
     * Opens a row material's colour choices when the pattern uses colours, both GUIDs are real and
     * no colour list is loading. Off MSSQL, the list loads here and the guard is cleared. On
     * MSSQL, ActionTask mode 1 runs on the UI thread with the row and material.
     */
    @Override
    public final void loadColorOptions(String guid, String materialGuid) {
        if (!settings.isFieldColor || guid.equals("00000000-0000-0000-0000-000000000000")
                || materialGuid.equals("00000000-0000-0000-0000-000000000000") || isColorLoading) {
            return;
        }
        isColorLoading = true;
        SearchDialog listDialog = new SearchDialog(this);
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            loadColors(materialGuid, listDialog);
            isColorLoading = false;
            return;
        }
        runOnUiThread(new ActionTask(this, guid, materialGuid, listDialog, 1));
    }

    /**
     * The screen is set up by loading its pattern.
     */
    public void initScreen() {
        loadPattern();
    }

    /**
     * Marks the screen parts for reset before the base class loads the chosen bill, as resetToNew
     * does.
     */
    @Override
    public void selectRecord(int index, String guid) throws Exception {
        resetItems = 1;
        resetTotals = 1;
        resetCustomer = 1;
        resetPay = 1;
        super.selectRecord(index, guid);
    }

    /**
     * Opens expiry-date choices only on MSSQL, for a pattern with expiry dates, a real material
     * and no expiry list already loading; the ActionTask posted to the UI thread does the loading.
     */
    @Override
    public final void loadExpiryOptions(String materialGuid) {
        if (!settings.isExpireDate || materialGuid.equals("00000000-0000-0000-0000-000000000000")
                || AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL || isExpiryLoading) {
            return;
        }
        isExpiryLoading = true;
        SearchDialog listDialog = new SearchDialog(this);
        runOnUiThread(new ActionTask(this, materialGuid, listDialog));
    }

    /**
     * Reads this screen's pos pattern, with the default payment accounts of its bill pattern, into
     * settings, then adjusts the values. A missing pattern calls errorSettingClose and returns.
     * After loading come the currency, the app-type and mode overrides, and the list filters
     * patternFilter and extraFilter, then beforeStartSetting and startSetting. Errors are logged
     * as Acc937 and close the screen through errorSettingClose.
     */
    public final void loadPattern() {
        CustomerSettings v = settings;
        try {
            isBillScreen = true;
            isListScreen = true;
            billList = (ListView) findViewById(R.id.bill_items_list);
            patternGuid = getExtrasGUID("PatternsGUID");
            String sql = " select PosPatterns." + AppContext.getNameColumn()
                    + " as NameMain, PosPatterns.*, BillsPatterns.DefBankAccGUID, BillsPatterns.DefCardAccGUID, BillsPatterns.DefGiftAccGUID, BillsPatterns.DefPaypalAccGUID from PosPatterns  inner join BillsPatterns on BillsPatterns.GUID = PosPatterns.BillsPatternsGUID  where PosPatterns.GUID = '"
                    + patternGuid + "' ";
            ArbDbCursor cursor = null;
            loaded: {
                try {
                    cursor = AppContext.getLocalDatabase().rawQuery(sql);
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        // Line breaks in the name are replaced with /.
                        v.name = cursor.getStr("NameMain").replace("\n", "/");
                        v.guid = patternGuid;
                        // A payment method is offered only when the bill pattern has a default
                        // account for it and its app option is on.
                        v.bankEnabled = !cursor.getGuid("DefBankAccGUID").equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayBank;
                        v.cardEnabled = !cursor.getGuid("DefCardAccGUID").equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayCreditCard;
                        v.giftEnabled = !cursor.getGuid("DefGiftAccGUID").equals("00000000-0000-0000-0000-000000000000") && AppOptions.isShowPayGiftCard;
                        v.paypalEnabled = !cursor.getGuid("DefPaypalAccGUID").equals("00000000-0000-0000-0000-000000000000")
                                && AppOptions.isShowPayPaypal;
                        v.isTableUsed = cursor.getBool("IsTableUsed");
                        v.isUseQuickPrice = cursor.getBool("IsUseQuickPrice");
                        v.isShowUserOnlyBills = cursor.getBool("IsShowUserOnlyBills");
                        v.isShowHoldBills = cursor.getBool("IsShowHoldBills");
                        v.isShowCloseBills = cursor.getBool("IsShowCloseBills");
                        v.isCloseAfterPrint = cursor.getBool("IsCloseAfterPrint");
                        v.isShowPrint = cursor.getBool("IsShowPrint");
                        v.isShowTable = cursor.getBool("IsShowTable");
                        v.isShowHost = cursor.getBool("IsShowHost");
                        v.isShowType = cursor.getBool("IsShowType");
                        v.isUnity = cursor.getBool("IsUnity");
                        v.isBarcode = cursor.getBool("IsBarcode");
                        v.isShowDelivery = cursor.getBool("IsShowDelivery");
                        v.isNotes = cursor.getBool("IsNotes");
                        v.isShowGroupMaster = cursor.getBool("IsShowGroupMaster");
                        v.isTable = cursor.getBool("IsTable");
                        v.deliveryFieldGuid = cursor.getGuid("DeliveryFieldGUID");
                        v.serviceFieldGuid = cursor.getGuid("ServiceFieldGUID");
                        v.isMandatoryDeliver = cursor.getBool("IsMandatoryDeliver");
                        v.isAddress = cursor.getBool("IsAddress");
                        v.isShowOrder = cursor.getBool("IsShowOrder");
                        v.isShowDate = cursor.getBool("IsShowDate");
                        v.isShowLocation = cursor.getBool("IsShowLocation");
                        v.isShowBarcode = cursor.getBool("IsShowBarcode");
                        v.isShowSearch = cursor.getBool("IsShowSearch");
                        v.isShowMerge = cursor.getBool("IsShowMerge");
                        v.isShowState = cursor.getBool("IsShowState");
                        v.isShowGift = cursor.getBool("IsShowGift");
                        v.isButDelivery = cursor.getBool("IsButDelivery");
                        v.isAllowCancel = cursor.getBool("IsAllowCancel");
                        v.isNewAfterOrder = cursor.getBool("IsNewAfterOrder");
                        v.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                        v.isChangePrice = cursor.getBool("IsChangePrice");
                        v.isShowEditor = cursor.getBool("IsShowEditor");
                        v.isPrintOrdersAuto = cursor.getBool("IsPrintOrdersAuto");
                        v.posReturnGuid = cursor.getGuid("PosReturnGUID");
                        v.isFieldSize = cursor.getBool("IsFieldSize") && AppOptions.isPartSizeProperties;
                        v.isFieldColor = cursor.getBool("IsFieldColor") && AppOptions.isPartColorProperties;
                        v.isExpireDate = cursor.getBool("IsExpireDate");
                        v.isShowCustInfo = cursor.getBool("IsShowCustInfo");
                        v.type = cursor.getInt("Type");
                        v.defCustGuid = cursor.getGuid("DefCustGUID");
                        v.printerGuid = cursor.getGuid("PrinterGUID");
                        v.storeGuid = cursor.getGuid("StoreGUID");
                        v.defGroupGuid = cursor.getGuid("DefGroupGUID");
                        // DefPrice0 to DefPrice3 are indexes into StoragePaths.priceLevels; price0 to
                        // price3 keep the field names.
                        int price0 = cursor.getInt("DefPrice0");
                        String[] fields = StoragePaths.priceLevels;
                        v.price0 = fields[price0];
                        v.price1 = fields[cursor.getInt("DefPrice1")];
                        v.price2 = fields[cursor.getInt("DefPrice2")];
                        v.price3 = fields[cursor.getInt("DefPrice3")];
                        // DefUnit is stored one higher than the unit index: 0 becomes -1 (no
                        // default unit) and 3 becomes 2, the third unit. DefStateExternal is
                        // stored the same way.
                        v.defUnit = cursor.getInt("DefUnit") - 1;
                        v.defPrice0 = cursor.getInt("DefPrice0");
                        v.defPrice1 = cursor.getInt("DefPrice1");
                        v.defPrice2 = cursor.getInt("DefPrice2");
                        v.defPrice3 = cursor.getInt("DefPrice3");
                        v.currencyGuid = cursor.getGuid("DefCurrencyGUID");
                        v.branchGuid = cursor.getGuid("BranchGUID");
                        v.defStateExternal = cursor.getInt("DefStateExternal") - 1;
                        v.isMandatoryAccCurrency = cursor.getBool("IsMandatoryAccCurrency");
                        v.isUseDiscRatio = cursor.getBool("IsUseDiscRatio");
                        v.isUseTaxRatio = cursor.getBool("IsUseTaxRatio");
                        v.isUseExtraRatio = cursor.getBool("IsUseExtraRatio");
                        v.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                        v.isShowSerachDetails = cursor.getBool("IsShowSerachDetails");
                        v.isValidationNumberRegester = cursor.getBool("IsValidationNumberRegester");
                        v.isShowDefinitionCust = cursor.getBool("IsShowDefinitionCust");
                        v.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");
                        v.isAllowRepeatNumberRegester = cursor.getBool("IsAllowRepeatNumberRegester");
                        v.defExtra = cursor.getDouble("DefExtra");
                        v.defTax = cursor.getDouble("DefTax");
                        v.defDisc = cursor.getDouble("DefDisc");
                        v.isShowStateBill = cursor.getBool("IsShowStateBill");
                        v.isShowPayType = cursor.getBool("IsShowPayType");
                        v.isShowDiscTable = cursor.getBool("IsShowDiscTable");
                        v.isShowExtraTable = cursor.getBool("IsShowExtraTable");
                        v.isShowVat = cursor.getBool("IsShowVAT");
                        v.isShowDisc = cursor.getBool("IsShowDisc");
                        v.isShowExtra = cursor.getBool("IsShowExtra");
                        v.isShowTax = cursor.getBool("IsShowTax");
                        v.isShowPayFirst = cursor.getBool("IsShowPayFirst");
                        v.isShowPayFirstBank = cursor.getBool("IsShowPayFirstBank");
                        // Bank payment in the pay dialog follows whether the bank-first field is
                        // shown.
                        v.isShowPayFirstPoints = cursor.getBool("IsShowPayFirstPoints") && AppOptions.isPoints;
                        v.isPayBank = v.isShowPayFirstBank;
                        v.typeMerge = cursor.getInt("TypeMerge");
                        v.internalVatGuid = cursor.getGuid("InternalVatGUID");
                        v.defPayType = cursor.getInt("DefPayType");
                        v.defPayCust = cursor.getInt("DefPayCust");
                        v.defTypeBill = cursor.getInt("DefTypeBill");
                        v.defStateBill = cursor.getInt("DefStateBill");
                        v.isCalVat = cursor.getBool("IsCalVAT");
                        v.isVat = cursor.getBool("IsVAT");
                        v.isVatRate = cursor.getBool("IsVATRate");
                        v.isDiscValue = cursor.getBool("IsDiscValue");
                        v.isDiscRate = cursor.getBool("IsDiscRate");
                        v.isExtraValue = cursor.getBool("IsExtraValue");
                        v.isExtraRate = cursor.getBool("IsExtraRate");
                        v.isFieldBonusQty = cursor.getBool("IsFieldBonusQty");
                        v.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
                        AppContext.toDisplayColor(cursor.getColor("Color1"));
                        v.color2 = AppContext.toDisplayColor(cursor.getColor("Color2"));
                        // Offer discounts hide the discount table; minimum-charge type 1 hides the
                        // extra table below.
                        if (SettingsActivity.isOffersDiscount) {
                            v.isShowDiscTable = false;
                        }
                        // In mode 2 and remote mode, the bill type comes from DefTypeBillHost.
                        if (AppStorage.isMode2()) {
                            v.defTypeBill = cursor.getInt("DefTypeBillHost");
                        }
                        if (AppStorage.isRemoteMode()) {
                            v.defTypeBill = cursor.getInt("DefTypeBillHost");
                        }
                        if (SettingsActivity.minChargeType == 1) {
                            v.isShowExtraTable = false;
                        }
                        // Without the modified-bill option, bills always close after printing and
                        // the print button is hidden.
                        if (!AppOptions.isMultiUserEnabled()) {
                            ArbGlobal.addMes("isActiveModifiedBill: false");
                            v.isCloseAfterPrint = true;
                            v.isShowPrint = false;
                        }
                        // Mode 2, remote mode and partial sync print orders automatically.
                        if (!AppStorage.isMode2() && !AppStorage.isRemoteMode() && !AppStorage.isPartialSync()) {
                            break loaded;
                        }
                        v.isPrintOrdersAuto = true;
                        break loaded;
                    }
                    errorSettingClose();
                } catch (Throwable e) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw e;
                }
                cursor.close();
                return;
            }
            cursor.close();
            // With no pattern currency, the session default is used. A foreign currency puts
            // today's rate into both the settings and exchangeRate. A local one only gets its
            // symbol with a leading space.
            if (v.currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                v.currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;
            }
            if (!AppContext.isMainCurrency(v.currencyGuid)) {
                v.isForeignCurrency = true;
                exchangeRate = v.currencyRate = AppContext.getCurrencyRate(v.currencyGuid, AppContext.getDateNow());
            } else {
                v.currencySymbol = " " + AppContext.settingsHolder.findDefaultItem().symbol;
            }
            setCurrencyInfo();
            int appType = AppStorage.appType;
            // The return pattern is kept only for app types 1, 2 and 4.
            if (appType != 1 && appType != 4 && appType != 2) {
                v.posReturnGuid = "00000000-0000-0000-0000-000000000000";
            }
            // With branches on, a pattern without a branch shows a message and closes the screen.
            if (AppOptions.isUseBranches && v.branchGuid.equals("00000000-0000-0000-0000-000000000000")) {
                showMes(R.string.pos_msg_branch_required);
                finish();
            }
            // Register-number validation applies only in return mode. When it is on, the number
            // field is hidden, repeats are allowed and the number is not mandatory, because
            // checkReturnable does the checking.
            if (v.isValidationNumberRegester && !isReturnMode()) {
                v.isValidationNumberRegester = false;
            }
            if (v.isValidationNumberRegester) {
                v.isShowNumberRegester = false;
                v.isAllowRepeatNumberRegester = true;
                v.isMandatoryNumberRegester = false;
            }
            // Administrators see the bills of all users.
            if (AppStorage.isAdmin) {
                v.isShowUserOnlyBills = false;
            }
            if (v.isAllowCancel) {
                v.isAllowCancel = AppStorage.hasPermission("allow_cancel_order");
            }
            if (v.isShowHost) {
                v.isShowHost = SettingsActivity.isShowHost;
            }
            // The overrides below run in order, and later ones win. Mode 2 turns off price
            // changes, bill-level amounts, first payments and the VAT fields.
            if (AppStorage.isMode2()) {
                v.isChangePrice = false;
                v.isShowDisc = false;
                v.isShowExtra = false;
                v.isShowTax = false;
                v.isShowPayFirst = false;
                v.isShowPayFirstBank = false;
                v.isShowPayFirstPoints = false;
                v.isShowVat = false;
                v.isVat = false;
                v.isVatRate = false;
                v.isDiscValue = false;
                v.isDiscRate = false;
                v.isExtraValue = false;
                v.isExtraRate = false;
            }
            if (!AppOptions.isFeatureEnabled()) {
                v.isDeleteFinal = false;
            }
            // App type 2 removes tables, hosts, merging and delivery, and fixes the bill type to
            // 1.
            if (AppStorage.appType == 2) {
                v.isShowMerge = false;
                v.isTableUsed = false;
                v.isShowTable = false;
                v.isTable = false;
                v.isMandatoryDeliver = false;
                v.isButDelivery = false;
                v.isShowHost = false;
                v.isShowWaiter = false;
                v.defTypeBill = 1;
            }
            if (AppStorage.isPartialSync()) {
                v.isShowMerge = false;
                v.defTypeBill = 3;
                v.isShowDisc = false;
                v.isShowExtra = false;
                v.isShowTax = false;
                v.isShowPayFirst = false;
                v.isShowPayFirstBank = false;
                v.isShowPayFirstPoints = false;
            }
            if (AppStorage.isRemoteMode()) {
                v.isShowDate = false;
                v.isShowDelivery = false;
                v.isShowHost = false;
                v.isShowPrint = false;
                v.isChangePrice = false;
                v.isShowDisc = false;
                v.isShowExtra = false;
                v.isShowTax = false;
                v.isShowPayFirst = false;
                v.isShowPayFirstBank = false;
                v.isShowPayFirstPoints = false;
                v.isShowVat = false;
                v.isVat = false;
                v.isVatRate = false;
                v.isDiscValue = false;
                v.isDiscRate = false;
                v.isExtraValue = false;
                v.isExtraRate = false;
                // In remote mode, a single session turns tables on.
                if (AppOptions.isSingleSession()) {
                    v.isTable = true;
                    v.isTableUsed = true;
                }
            }
            // App type 6 hides the order, tax, table, state, unit, host, type, delivery and two
            // first-payment fields. It shows the barcode panel when a visible POS material has a
            // barcode.
            if (AppStorage.appType == 6) {
                v.isShowOrder = false;
                v.isShowTax = false;
                v.isShowDiscTable = false;
                v.isShowExtraTable = false;
                v.isShowState = false;
                v.isUnity = false;
                v.isShowTable = false;
                v.isShowHost = false;
                v.isShowType = false;
                v.isShowDelivery = false;
                v.isShowPayFirstBank = false;
                v.isShowPayFirstPoints = false;
                if (AppContext.getLocalDatabase().getCount("Materials", "(IsView = 1) and (IsViewPos = 1) and (Barcode <> '') ") > 0) {
                    v.isShowBarcode = true;
                }
            }
            if (AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync()) {
                SettingsActivity.isShowGroups = false;
            }
            if (isReturnMode()) {
                v.isAllowCancel = false;
                v.isShowMerge = false;
                v.isShowGift = false;
                v.isButDelivery = false;
            }
            if (!SettingsActivity.isShowMergeTable) {
                v.isShowMerge = false;
            }
            if (!SettingsActivity.isShowGiftPos) {
                v.isShowGift = false;
            }
            titleText = v.name;
            if (!AppStorage.canChangePrice()) {
                v.isChangePrice = false;
            }
            // patternFilter limits to this pattern, to the patterns of the same TypeMerge when
            // patterns are merged, or to no pattern condition when all are merged; with branches
            // on, this pattern's branch is added.
            if (AppOptions.isMergePatterns) {
                if (AppOptions.isMergeAll) {
                    patternFilter = " (1 = 1) ";
                } else {
                    patternFilter = " PosPatternsGUID in (select GUID from PosPatterns where TypeMerge = " + v.typeMerge + ") ";
                }
            } else {
                patternFilter = " (PosPatternsGUID = '" + patternGuid + "') ";
            }
            if (AppOptions.isUseBranches) {
                patternFilter = patternFilter + " and PosPatternsGUID in (select GUID from PosPatterns where BranchGUID = '" + v.branchGuid + "') ";
            }
            // The bill list filter ends up like (IsExport = 0) and (Pos.IsRecycleBin = 0) and
            // (StateBill <> 2) and (StateBill <> 1) and (PosPatternsGUID = '…'). The state parts
            // appear only when closed or held bills are hidden, and a user part is added when the
            // pattern shows only the user's own bills or app type is 2.
            this.extraFilter = " (IsExport = 0) ";
            this.extraFilter = this.extraFilter + " and (Pos.IsRecycleBin = 0) ";
            if (!v.isShowCloseBills) {
                this.extraFilter = this.extraFilter + " and (StateBill <> " + Integer.toString(2) + ") ";
            }
            if (!v.isShowHoldBills) {
                this.extraFilter = this.extraFilter + " and (StateBill <> " + Integer.toString(1) + ") ";
            }
            if (v.isShowUserOnlyBills || AppStorage.appType == 2) {
                this.extraFilter = this.extraFilter + " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "' or Pos.EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }
            this.extraFilter = this.extraFilter + " and (PosPatternsGUID = '" + patternGuid + "') ";
            allowDeleteFinal = v.isDeleteFinal;
            // beforeStartSetting and startSetting run after settings are final, so the setup reads
            // the adjusted values.
            beforeStartSetting();
            startSetting();
            gravityTextView(R.id.pos_total_label);
            totalEdit.setBackgroundColor(v.color2);
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc937", e);
            errorSettingClose();
            return;
        }
    }

    /**
     * Binds the total fields and mode buttons. The discount edit is enabled by the view state of
     * allow_discount and its table button by that permission; the extra edit is enabled by the
     * view state of allow_extra. The mats, total, taxable and summary fields are read-only, and
     * each field gets this screen as owner. Without allow_modife_disc or allow_modife_extra, the
     * matching edits become read-only and their buttons are disabled.
     */
    public final void bindViews() {
        TheEditTotal_TheMatsTotalEdit = (ArbDBEditTotal) findViewById(R.id.bill_total);
        TheEditTotal_TheTaxableTotalEdit = (ArbDBEditTotal) findViewById(R.id.bill_total_final);
        totalEdit = (ArbDBEditTotal) findViewById(R.id.bill_total_net);
        discountEdit = (ArbDBEditTotal) findViewById(R.id.bill_discount_total);
        extraEdit = (ArbDBEditTotal) findViewById(R.id.bill_extra_total);
        taxEdit = (ArbDBEditTotal) findViewById(R.id.bill_tax_total);
        payPointsEdit = (ArbDBEditTotal) findViewById(R.id.bill_pay_cash_edit);
        payBankEdit = (ArbDBEditTotal) findViewById(R.id.bill_pay_bank_edit);
        payCashEdit = (ArbDBEditTotal) findViewById(R.id.bill_pay_points_edit);
        TheEditTotal_TheNetTotalEdit = (ArbDBEditTotal) findViewById(R.id.bill_summary_total);
        discTableEdit = (ArbDBEditTotal) findViewById(R.id.bill_disc_table_edit);
        extraTableEdit = (ArbDBEditTotal) findViewById(R.id.bill_extra_table_edit);
        btnTaxEdit = (Button) findViewById(R.id.bill_tax_type_button);
        btnDiscountEdit = (Button) findViewById(R.id.bill_disc_type_button);
        btnExtraEdit = (Button) findViewById(R.id.bill_extra_type_button);
        btnDisctableEdit = (Button) findViewById(R.id.bill_disc_table_type_button);
        btnExtraTableEdit = (Button) findViewById(R.id.bill_extra_table_type_button);
        discountEdit.setEnabled(AppStorage.isViewIdState("allow_discount"));
        btnDisctableEdit.setEnabled(AppStorage.hasPermission("allow_discount"));
        extraEdit.setEnabled(AppStorage.isViewIdState("allow_extra"));
        (payButton = (ArbDbButton) findViewById(R.id.bill_camera_button)).setOnClickListener(new MyScreenClickListener(this, 1));
        payButton.setOnLongClickListener(new PosLongClickListener(this, 0));
        TheEditTotal_TheMatsTotalEdit.setReadOnly();
        totalEdit.setReadOnly();
        TheEditTotal_TheTaxableTotalEdit.setReadOnly();
        TheEditTotal_TheNetTotalEdit.setReadOnly();
        TheEditTotal_TheMatsTotalEdit.owner = this;
        TheEditTotal_TheTaxableTotalEdit.owner = this;
        totalEdit.owner = this;
        discountEdit.owner = this;
        discTableEdit.owner = this;
        extraTableEdit.owner = this;
        extraEdit.owner = this;
        taxEdit.owner = this;
        payPointsEdit.owner = this;
        payBankEdit.owner = this;
        payCashEdit.owner = this;
        TheEditTotal_TheNetTotalEdit.owner = this;
        if (!AppStorage.hasPermission("allow_modife_disc")) {
            discTableEdit.setReadOnly();
            discountEdit.setReadOnly();
            btnDisctableEdit.setEnabled(false);
            btnDiscountEdit.setEnabled(false);
        }
        if (!AppStorage.hasPermission("allow_modife_extra")) {
            extraTableEdit.setReadOnly();
            extraEdit.setReadOnly();
            btnExtraTableEdit.setEnabled(false);
            btnExtraEdit.setEnabled(false);
        }
    }

    /**
     * Shows cancel reasons for a material: those tied to the material or its group when any exist,
     * otherwise the general ones with no material and no group. Nothing opens when no reason is
     * visible. The list is ordered by Ord, and picks go to InputCallback mode 1. Errors are logged
     * as Acc828.
     */
    @Override
    public final void showCancelNotes(String materialGuid) {
        try {
            if (AppContext.getLocalDatabase().getCount("NotesCancel", "IsView = 1") != 0) {
                String condition;
                if (AppContext.getLocalDatabase()
                        .getCount("NotesCancel",
                        "IsView = 1 and (MaterialGUID = '" + materialGuid
                        + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + materialGuid + "'))") > 0) {
                    condition = "IsView = 1 and (MaterialGUID = '" + materialGuid
                            + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + materialGuid + "'))";
                } else {
                    condition = "IsView = 1 and MaterialGUID = '00000000-0000-0000-0000-000000000000' and GroupGUID = '00000000-0000-0000-0000-000000000000' ";
                }
                if (AppContext.getLocalDatabase().getCount("NotesCancel", condition) != 0) {
                    String select = " select GUID, Number, '' as Code, " + AppContext.getNameColumn()
                            + " as Name, Color as Color from NotesCancel ";
                    String withWhere = select + " where " + condition;
                    String sql = withWhere + " order by Ord ";
                    SearchDialog listDialog = new SearchDialog(this);
                    TableStatusList adapter = new TableStatusList(13);
                    adapter.loadRows(null, listDialog.dialog, AppContext.getLocalDatabase(), sql, true, StoragePaths.getDatabaseFolder(),
                            "Name", -1, AppOptions.isShowImagePOS);
                    listDialog.showWithAdapter(adapter, false);
                    adapter.pickerHelper = new InputCallback(this, listDialog, 1);
                    return;
                }
            }
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc828", e);
            return;
        }
    }

    /**
     * Adds the item for a typed or scanned code and reports whether one was added. The code may
     * carry size and colour parts (findBarcodeInfo). It is tried as a barcode, then as an exact
     * code, name or Latin name among materials shown in POS, ignoring case, then as a scale
     * barcode. Stock-only sales outside returns require Qty > 0. A default quantity of 0 becomes
     * 1. With no match, the field text is selected. Errors are logged as Acc401.
     */
    public final boolean processScannedCode(String scanned) {
        try {
            if (!canEditRecord()) {
                showMes(R.string.msg_access_denied);
                return false;
            }
            DialogTexts parts = MaterialQueries.findBarcodeInfo(scanned);
            String code;
            String colorName;
            String sizeName;
            if (!parts.title.equals("")) {
                code = parts.title;
                sizeName = parts.subtitle;
                colorName = parts.hint;
            } else {
                code = scanned;
                sizeName = "";
                colorName = "";
            }
            String qtyCondition;
            if (SettingsActivity.isStockOnly() && !isReturnMode()) {
                qtyCondition = " and (Qty > 0) ";
            } else {
                qtyCondition = "";
            }
            String trimmed = code.trim();
            if (!trimmed.equals("")) {
                // A barcode match passes the code, so addMaterialByBarcode picks that barcode
                // column's unit. A code or name match passes an empty barcode and gets the default
                // unit.
                String materialGuid = PosHelpers.findMaterialByBarcode(trimmed, qtyCondition);
                if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    double qty = getDefaultQty();
                    addMaterialByBarcode(materialGuid, qty == 0.0 ? 1.0 : qty, 0.0, trimmed, sizeName, colorName, false);
                    barcodeEdit.setText("");
                    afterBarcodeAdded();
                    return true;
                }
                String upper = sqlText(trimmed).toUpperCase();
                String foundGuid = AppContext.getLocalDatabase()
                        .getValueGuid("Materials", "GUID",
                        "(IsView = 1) and (IsViewPos = 1) and (UPPER(Code) = '" + upper
                        + "' or UPPER(Name) = '" + upper + "' or UPPER(LatinName) = '" + upper
                        + "')" + qtyCondition);
                if (!foundGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    double qty = getDefaultQty();
                    addMaterialByBarcode(foundGuid, qty == 0.0 ? 1.0 : qty, 0.0, "", sizeName, colorName, false);
                    barcodeEdit.setText("");
                    afterBarcodeAdded();
                    return true;
                }
                if (processScaleBarcode(trimmed)) {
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
     * Same as loadColorOptions for sizes, using ActionTask mode 0.
     */
    @Override
    public final void loadSizeOptions(String guid, String materialGuid) {
        if (!settings.isFieldSize || guid.equals("00000000-0000-0000-0000-000000000000")
                || materialGuid.equals("00000000-0000-0000-0000-000000000000") || isSizeLoading) {
            return;
        }
        isSizeLoading = true;
        SearchDialog listDialog = new SearchDialog(this);
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
            loadSizes(materialGuid, listDialog);
            isSizeLoading = false;
            return;
        }
        runOnUiThread(new ActionTask(this, guid, materialGuid, listDialog, 0));
    }

    /**
     * Reads a scale barcode laid out by the SettingsActivity barcode positions and adds its item;
     * false means no item came from it. AppState.buildKeyValue splits it: key is the material
     * code, name the quantity, description the price, value the size code and extra the colour
     * code. Without size and colour, the material comes from getScaleMaterialCode or the key. With
     * them, it is found by barcode and added only when a size or colour name is found. Errors are
     * logged as Acc107.
     */
    public final boolean processScaleBarcode(String code) {
        try {
            int codeLength = SettingsActivity.barcodeCode;
            // Scale barcodes are read only when a code, quantity or price length is configured.
            if (codeLength != 0 || SettingsActivity.barcodeQty != 0 || SettingsActivity.barcodePrice != 0) {
                String prefix = SettingsActivity.barcodeBegin;
                ParamItem scale = AppState.buildKeyValue(code, codeLength, SettingsActivity.barcodeQty, prefix,
                        SettingsActivity.barcodePrice, SettingsActivity.barcodeProprty, SettingsActivity.barcodeProprtyColor);
                if (!scale.key.equals("")) {
                    boolean noSize = ((String) scale.value).equals("");
                    double price = 0.0;
                    if (noSize && ((String) scale.extra).equals("")) {
                        String materialCode = scale.key;
                        String fixedCode = getScaleMaterialCode();
                        double qty;
                        String materialGuid;
                        if (!fixedCode.equals("")) {
                            ArbDbSQL sql = AppContext.getLocalDatabase();
                            qty = 1.0;
                            materialGuid = sql.getValueGuid("Materials", "GUID", "Code = '" + sqlText(fixedCode) + "'");
                        } else {
                            qty = 1.0;
                            materialGuid = "00000000-0000-0000-0000-000000000000";
                        }
                        if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            materialGuid = AppContext.getLocalDatabase().getValueGuid("Materials", "GUID", "Code = '" + sqlText(materialCode) + "'");
                        }
                        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            double scaleQty = !scale.name.equals("") ? ArbConvert.StrToDouble(scale.name) : qty;
                            // The price digits are divided by 10, 100 or 1000 for scaleDecimals 1,
                            // 2 or 3; 01250 with 2 decimals gives 12.5. addMaterialByBarcode then
                            // turns a price with quantity 1 into a quantity: 12.5 at 5.0 a unit
                            // gives 2.5.
                            if (!scale.description.equals("")) {
                                price = ArbConvert.StrToDouble(scale.description);
                                int decimals = AppOptions.scaleDecimals;
                                if (decimals == 1) {
                                    price /= 10.0;
                                } else if (decimals == 2) {
                                    price /= 100.0;
                                } else if (decimals == 3) {
                                    price /= 1000.0;
                                }
                            }
                            addMaterialByBarcode(materialGuid, scaleQty, price, "", "", "", false);
                            barcodeEdit.setText("");
                            afterBarcodeAdded();
                            return true;
                        }
                        // An unknown material with isScaleEditCurrent and a selected row edits
                        // that row. A price with quantity 1 sets the quantity to price / unit
                        // price on rows added on this screen. Any other non-zero price replaces
                        // the row price through applyPrice.
                        if (isScaleEditCurrent && billItems.selectedIndex != -1) {
                            double scaleQty = !scale.name.equals("") ? ArbConvert.StrToDouble(scale.name) : 1.0;
                            double scalePrice;
                            if (!scale.description.equals("")) {
                                scalePrice = ArbConvert.StrToDouble(scale.description);
                                int decimals = AppOptions.scaleDecimals;
                                if (decimals == 1) {
                                    scalePrice /= 10.0;
                                } else if (decimals == 2) {
                                    scalePrice /= 100.0;
                                } else if (decimals == 3) {
                                    scalePrice /= 1000.0;
                                }
                            } else {
                                scalePrice = 0.0;
                            }
                            PosItemsAdapter list = billItems;
                            PosItemData[] listItems = list.items;
                            int selected = list.selectedIndex;
                            PosItemData item = listItems[selected];
                            double itemPrice = item.unitPrice;
                            if (scalePrice != 0.0 && scaleQty == 1.0 && itemPrice != 0.0) {
                                double newQty = scalePrice / itemPrice;
                                if (selected != -1) {
                                    try {
                                        if (item.isAppended) {
                                            item.qty = newQty;
                                            // After the new quantity, the row's tax remainder is
                                            // recalculated and the list refreshed; errors are
                                            // logged as Acc728.
                                            item.applyRemainder(list.lockedRows, list.showFieldT);
                                            list.refresh();
                                        }
                                    } catch (Exception e) {
                                        ArbGlobal.addError("Acc728", e);
                                    }
                                }
                            } else if (scalePrice != 0.0) {
                                list.applyPrice(scalePrice);
                            }
                            barcodeEdit.setText("");
                            afterBarcodeAdded();
                            return true;
                        }
                    } else {
                        String materialCode = scale.key;
                        String materialGuid = PosHelpers.findMaterialByBarcode(materialCode, "");
                        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            double qty = getDefaultQty();
                            if (qty == 0.0) {
                                qty = 1.0;
                            }
                            String sizeName;
                            // Size and colour codes are turned into names through the material's
                            // size or colour property items.
                            if (!((String) scale.value).equals("")) {
                                String sql = "select PropertyItems." + AppContext.getNameColumn()
                                        + " as Name from PropertyItems  inner join Materials on Materials.SizeGUID = PropertyItems.ParentGUID  where Materials.GUID = '"
                                        + materialGuid + "'  and PropertyItems.Code = '" + sqlText((String) scale.value) + "' ";
                                sizeName = AppContext.getLocalDatabase().getValueSQL(sql, "Name", "");
                            } else {
                                sizeName = "";
                            }
                            String colorName;
                            if (!((String) scale.extra).equals("")) {
                                String sql = "select PropertyItems." + AppContext.getNameColumn()
                                        + " as Name from PropertyItems  inner join Materials on Materials.ColorGUID = PropertyItems.ParentGUID  where Materials.GUID = '"
                                        + materialGuid + "'  and PropertyItems.Code = '" + sqlText((String) scale.extra) + "' ";
                                colorName = AppContext.getLocalDatabase().getValueSQL(sql, "Name", "");
                            } else {
                                colorName = "";
                            }
                            if (!sizeName.equals("") || !colorName.equals("")) {
                                addMaterialByBarcode(materialGuid, qty, 0.0, materialCode, sizeName, colorName, false);
                                barcodeEdit.setText("");
                                afterBarcodeAdded();
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc107", e);
            return false;
        }
    }

    public abstract void onNoteChanged(String guid);

    public abstract void onDiscountNoteChanged(String guid);

    /**
     * Receives the bill number and day number; getNewNumber passes them after previewing.
     */
    public abstract void setBillNumbers(int number, int numberDay);

    public abstract void onPaymentTypeChanged(int payType);

    /**
     * Current customer GUID, compared with the pattern's default customer and the all-zero GUID in
     * pricing, balance, validation and stock.
     */
    public abstract String getCustomerGuid();

    public abstract String getBillMode();

    public abstract String getBillState();

    /**
     * validateBeforeSave uses the result as the register number.
     */
    public abstract String getAccountGuid();

    /**
     * Pay type codes as in showPayTypeDialog: 0 cash, 1 credit, 2 bank, 3 card, 4 gift, 5 PayPal.
     */
    public abstract int getPaymentType();

    public void cloaseBillPaid(View view) {}

    /**
     * In validateBeforeSave, a value of 1 needs the hold_bill permission.
     */
    public abstract int getHoldFlag();

    /** Sets the bill state getHoldFlag reads (1 = paid, as BillActionMenu's re-save uses it). */
    public void setRecordState(int state) {}

    public void previewA4(View view) {}

    public void previewA4Latin(View view) {}

    public void previewBill(View view) {}

    public void previewLatin(View view) {}

    public void previewOrder(View view) {}

    public void previewOrderA4(View view) {}

    public void previewOrderA4Latin(View view) {}

    public void previewOrderLatin(View view) {}

    public void previewWithout(View view) {}

    public void printingBill(View view) {}

    public void printingLatin(View view) {}

    public void printingOrderLatin(View view) {}

    public void printingWithout(View view) {}

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T lets T be inferred as an unchecked type at the call, so any
        // Throwable leaves without a throws clause. The RuntimeException return type only lets
        // callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
