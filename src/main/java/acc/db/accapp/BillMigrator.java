/*
 * Merges unexported point-of-sale bills and bonds into consolidated bills and bonds, taking one of
 * two paths depending on mode. Mode 0 runs the proMigrateBilling and proMigrateBonds stored
 * procedures and saves one bill or bond for each run of result rows that share an IndexExport
 * value. Any other mode first checks for unsigned or unsent sales. It then groups sales by
 * pattern, customer, pay type and editor, calls createMergedBills once per group and date, and
 * merges bonds per date, editor and merge pattern through mergeBonds. Both paths reset billGuids
 * and bondGuids, append each saved GUID to them, and hand them to dialogHost.assignTaxIds when the
 * run is not stopped early. The public flag fields must be set before merge is called, because
 * they shape the SQL and the follow-up tasks.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public final class BillMigrator {
    /**
     * Chooses the path in merge. A value of 0 runs the stored-procedure path in runBillMerge, and
     * every other value runs the query-building path in the default branch.
     */
    public final int mode;
    /**
     * Must be assigned before merge runs. It is used for translated text, message dialogs, queued
     * export and print tasks, the DecimalsPrice value read while saving bills, and the final
     * assignTaxIds call.
     */
    public MigrateBilling dialogHost;
    /**
     * In the query path, makes the grouping query report a zero customer GUID for PayType 0. All
     * cash sales of a pattern then fall into one group, and createMergedBills receives the
     * pattern's default customer for that group.
     */
    public boolean zeroCashCustomer;
    /**
     * Same as zeroCashCustomer but for PayType 2. When both flags are set, PayTypes 0, 2 and 3 are
     * all collapsed to the zero customer GUID.
     */
    public boolean zeroBankCustomer;
    /**
     * When set, the grouping query reports a zero editor GUID and does not group by editor. Sales
     * from different editors then merge into one bill per pattern, customer, pay type and date.
     */
    public boolean noEditorFilter;
    /**
     * When false, createMergedBills also groups items by PosItems.Price, so the same material sold
     * at two prices becomes two lines. When true, those are summed into one line with an averaged
     * price.
     */
    public boolean priceGrouped;
    /**
     * Comma-separated list of single-quoted bill GUIDs saved during the current run, passed to
     * dialogHost.assignTaxIds. Each merge path resets it to empty first.
     */
    public String billGuids;
    /**
     * Same as billGuids but for saved bonds, filled by mergeBonds and migrateBonds.
     */
    public String bondGuids;
    /**
     * When false, the query path refuses to merge while any matching sale still has IsSendTax = 0.
     */
    public boolean skipSentCheck;
    /**
     * When false, the query path refuses to merge while any matching sale still has an empty
     * Signatures value.
     */
    public boolean skipSignedCheck;
    /**
     * In createMergedBills and mergeBonds, queues an export task (kind 2 for bills, 3 for bonds)
     * for each saved document that at least one source row now points to.
     */
    public boolean exportOnMerge;
    /**
     * Only takes effect together with exportOnMerge. It adds a second task with the flag set to
     * true for the same document.
     */
    public boolean printOnMerge;

    public BillMigrator(int i) {
        this.mode = i;
    }

    /**
     * Stored-procedure path. The procedure returns either one error row or item rows ordered so
     * that rows of one target bill share an IndexExport value. Each run of equal IndexExport
     * values becomes one saved bill, and bonds are then migrated through migrateBonds.
     */
    private void runBillMerge(String editorGuids, boolean onlyBeforeToday) throws Exception {
        ArbDbCursor cursor = null;  // initialized later
        // Strips spaces and single quotes so the editor list goes to the procedure as one plain
        // text argument. For example, "'a', 'b'" becomes "a,b".
        String editors = editorGuids.replaceAll(" ", "").replaceAll("'", "");
        this.billGuids = "";
        this.bondGuids = "";

        // The argument order must match the procedure's parameter list. Boolean options go in
        // through SqlQuoting.boolToFlag or by string concatenation, and text values through
        // SqlQuoting.quoteSqlText.
        String sql = " exec proMigrateBilling null, ".concat(SqlQuoting.boolToFlag(onlyBeforeToday)) + ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile())
                + ", " + SqlQuoting.quoteSqlText(editors) + ", 0"
                + ", 0" + ", 0" + ", " + this.noEditorFilter + ", " + "00000000-0000-0000-0000-000000000000" + ", "
                + SqlQuoting.quoteSqlText(AppOptions.mergeTime) + ", 1"
                + ", " + this.priceGrouped + ", " + SqlQuoting.quoteSqlText(this.dialogHost.getLang(R.string.tittle_bills))
                + ", " + zeroCashCustomer + ", 0" + ", "
                + skipSignedCheck + ", 1" + ", " + SettingsActivity.isNumberRegesterMerge
                + ", " + exportOnMerge + ", " + printOnMerge;

        try  {
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            // Only the first row is checked for an error. ErrorType values 1 to 5 each show a
            // message and stop before anything is saved. Any other value, for example 0, lets the
            // rows be read as bill data.
            if (!cursor.isAfterLast()) {
                int errorType = cursor.getInt("ErrorType");
                String errorNotes = cursor.getStr("ErrorNotes");
                if (errorType == 1) {
                    dialogHost.showMesDialog(dialogHost.getLang("There is an error in the bill") + ": " + errorNotes);
                    return;
                } else if (errorType == 2) {
                    dialogHost.showMesDialog("There are open invoices and the merger cannot be completed");
                    return;
                } else if (errorType == 3) {
                    dialogHost.showMesDialog("There are hold invoices and the merger cannot be completed");
                    return;
                } else if (errorType == 4) {
                    dialogHost.showMesDialog(dialogHost.getLang("There are unsigned invoices and the merge cannot be completed") + "\n"
                            + dialogHost.getLang("Number of bills") + ": " + errorNotes);
                    return;
                } else if (errorType == 5) {
                    dialogHost.showMesDialog(dialogHost.getLang("There are unsent invoices and the merge cannot be completed") + "\n"
                            + dialogHost.getLang("Number of bills") + ": " + errorNotes);
                    return;
                }
            }

            // Collects the item lines of the bill being built. It is cleared after each save so
            // the next IndexExport group starts empty.
            ArrayList itemsList = new ArrayList<PosItemRow>();
            // Rewinds to the first row, because the same row was read for the error check and also
            // holds the first bill's data.
            cursor.moveToFirst();
            int lastIndexExport = -1;
            // Header values such as billGuid, patternGuid, dateStr and the totals are overwritten
            // on every row. The bill saved at a group boundary therefore uses the values from that
            // group's last row.
            while (!cursor.isAfterLast()) {
                int mergeType = cursor.getInt("TypeMerge");
                double billAmount = cursor.getDouble("TotalNet");
                double billDiscount = cursor.getDouble("Disc");
                double billExtra = cursor.getDouble("Extra");
                double billVatPaid = cursor.getDouble("Tax");
                double payCash = cursor.getDouble("PayCash");
                double payBank = cursor.getDouble("PayBank");
                double payPoints = cursor.getDouble("PayPoints");
                String customerGuid = cursor.getGuid("CustAccGUID");
                String editorGuid = cursor.getGuid("EditorGUID");
                String billGuid = cursor.getGuid("BillGUID");
                ArbGlobal.addMes("guidBills: " + billGuid);
                boolean isAutoEntry = cursor.getBool("IsAutoEntry");
                boolean isNotGenEntry = cursor.getBool("IsNotGenerateEntry");
                boolean autoWarehouse = cursor.getBool("IsAutoWarehouses") && !cursor.getBool("IsNotPostWarehouses");
                boolean isPaymentTerms = cursor.getBool("IsPaymentTerms");
                String patternGuid = cursor.getGuid("BillsPatternsGUID");
                String dateStr = cursor.getDate("Date", false);
                int payType = cursor.getInt("PayType");
                String notes = cursor.getStr("NotesBill");
                String customerGuidField = cursor.getGuid("CustomerGUID");
                String storeGuid = cursor.getGuid("DefStoreGUID");
                String costGuid = cursor.getGuid("CostGUID");
                String currencyGuid = cursor.getGuid("CurrencyGUID");
                double currencyVal = cursor.getDouble("CurrencyVal");
                String regNumber = "";
                if (SettingsActivity.isNumberRegesterMerge) {
                    regNumber = cursor.getStr("NumberRegester");
                }
                // A zero currency GUID falls back to the default currency with a rate of 1. This
                // keeps the division by currencyVal below from running for such rows.
                if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;
                    currencyVal = 1;
                }
                int defBonusPrice = cursor.getInt("DefBonusPrice");
                int indexExport = cursor.getInt("IndexExport");
                int taxId = cursor.getInt("TaxID");
                lastIndexExport = taxId;

                // Rows with no quantity and no bonus quantity add no item line, but they still
                // count toward the IndexExport grouping below.
                if (cursor.getDouble("QtyItems") != 0 || cursor.getDouble("BonusQty") != 0) {
                    double fact = cursor.getDouble("Fact");
                    // A zero unit factor is treated as 1, so the item never carries a zero
                    // conversion factor.
                    if (fact == 0) {
                        fact = 1;
                    }
                    PosItemRow report = new PosItemRow();
                    report.materialGuid = cursor.getGuid("MatGuid");
                    // Unit price is derived from the row total. For example, TotalItems 30 and
                    // QtyItems 3 give a price of 10. A zero quantity gives a price of 0 to avoid
                    // dividing by zero.
                    if (cursor.getDouble("QtyItems") == 0) {
                        report.price = 0;
                    } else {
                        report.price = cursor.getDouble("TotalItems") / cursor.getDouble("QtyItems");
                    }
                    report.qty = cursor.getDouble("QtyItems");
                    report.bonusQty = cursor.getDouble("BonusQty");
                    report.unity = cursor.getInt("Unity");
                    report.unitFact = fact;
                    report.vatInclusive = cursor.getDouble("VATInclusiveItems");
                    report.vatExclusive = cursor.getDouble("VATExclusiveItems");
                    report.extra = cursor.getDouble("ExtraItems");
                    report.disc = cursor.getDouble("DiscItems");
                    report.vatGuid = cursor.getGuid("VatGUID");
                    report.costGuid = cursor.getGuid("CostMatGUID");
                    // Converts amounts into the bill currency. With currencyVal 4, a price of 10
                    // becomes 2.5, and the VAT, extra and discount amounts are scaled the same
                    // way.
                    if (currencyVal != 1) {
                        report.vatInclusive /= currencyVal;
                        report.vatExclusive /= currencyVal;
                        report.extra /= currencyVal;
                        report.disc /= currencyVal;
                        report.price /= currencyVal;
                    }
                    // With the pattern's DefBonusPrice set, a free line that is not yet marked as
                    // bonus is moved to bonus. For example, qty 5, price 0 and bonusQty 0 become
                    // qty 0 and bonusQty 5.
                    if (defBonusPrice != 0 && report.qty > 0 && report.price == 0 && report.bonusQty == 0) {
                        report.bonusQty = report.qty;
                        report.qty = 0;
                    }
                    report.size = cursor.getStr("Size");
                    report.color = cursor.getStr("Color");
                    String batchNumber = cursor.getStr("BatchNumber");
                    itemsList.add(report);
                }

                // Advances first, then compares the next row's IndexExport with the current one.
                // IndexExport values 1, 1, 2 save one bill after the second row and another after
                // the third.
                cursor.moveToNext();
                if (cursor.isAfterLast() || cursor.getInt("IndexExport") != indexExport) {
                    String billNumber = AppContext.nextNumber(dateStr);
                    String billDate = dateStr;
                    // Sets the price precision of the bill currency on the host before saving, and
                    // AppStorage.saveBill receives the host as its first argument.
                    dialogHost.DecimalsPrice = AppContext.settingsHolder.findItemByCode(currencyGuid).decimals;
                    ArbGlobal.addMes("createBill: " + dialogHost.DecimalsPrice);
                    AppStorage.saveBill(dialogHost, billGuid, patternGuid, billDate, billNumber, notes, payType, customerGuidField,
                            customerGuid, storeGuid, billDiscount, billExtra, billVatPaid, payCash, payBank,
                            true, AppContext.currentUserGuid, currencyGuid, currencyVal, itemsList, autoWarehouse);
                    // Adds a comma only between entries, so the list reads 'g1','g2' with no
                    // leading separator.
                    if (!billGuids.equals("")) {
                        billGuids += ",";
                    }
                    billGuids += "'" + billGuid + "'";

                    if (skipSentCheck && AppContext.getDatabase().getCount("Pos", " ExportGUID = '" + billGuid + "'") > 0) {
                        dialogHost.addTask(2, billGuid, false);
                        if (zeroBankCustomer) {
                            dialogHost.addTask(2, billGuid, true);
                        }
                    }
                    itemsList.clear();
                }
            }

            // Bonds are migrated only after every bill group is saved. assignTaxIds then receives
            // both GUID lists filled during this run.
            migrateBonds(lastIndexExport, editors, onlyBeforeToday);
            dialogHost.assignTaxIds(lastIndexExport, billGuids, bondGuids);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Runs a merge for the given editors. editorGuids is either empty, meaning all editors, or a
     * list already quoted for a SQL in clause. onlyBeforeToday limits the merge to sales dated
     * before the current day.
     */
    public final void merge(String editorGuids, boolean onlyBeforeToday) throws Exception {

        int mergeType = 0;
        switch (this.mode) {
            case 0:
                runBillMerge(editorGuids, onlyBeforeToday);
                return;
            default:
                billGuids = "";
                bondGuids = "";

                // Pre-check: counts finished (StateBill 2), unexported, non-deleted sales with no
                // signature, using the same editor and date limits as the merge. Any count above 0
                // stops the merge and shows that count.
                if (!skipSignedCheck) {
                    String whereClause;

                    if (!editorGuids.equals("")) {
                        whereClause = " (IsExport = 0) and (Signatures = '') and (StateBill = " + 2 + ") and (IsRecycleBin = 0) ";
                        whereClause += " and (Pos.EditorGUID in (" + editorGuids + ") )";
                    } else {
                        whereClause = " (IsExport = 0) and (Signatures = '') and (StateBill = " + 2 + ") and (IsRecycleBin = 0) ";
                    }

                    if (onlyBeforeToday) {
                        whereClause += " and (Pos.DateTime < '" + AppContext.toSqlDate(AppContext.getDateNow()) + "') ";
                    }

                    int countResult = AppContext.getDatabase().getCount("Pos", whereClause);
                    if (countResult > 0) {
                        dialogHost.showMesDialog(dialogHost.getLang("There are unsigned invoices and the merge cannot be completed") + "\n"
                                + dialogHost.getLang("Number of bills") + ": " + countResult);
                        return;
                    }
                }

                // Pre-check, same as the one above but for sales not yet sent (IsSendTax = 0).
                if (!skipSentCheck) {
                    String whereClause;
                    if (!editorGuids.equals("")) {
                        whereClause = " (IsExport = 0) and (IsSendTax = 0) and (StateBill = " + 2 + ") and (IsRecycleBin = 0) ";
                        whereClause += " and (Pos.EditorGUID in (" + editorGuids + ") )";
                    } else {
                        whereClause = " (IsExport = 0) and (IsSendTax = 0) and (StateBill = " + 2 + ") and (IsRecycleBin = 0) ";
                    }

                    if (onlyBeforeToday) {
                        whereClause += " and (Pos.DateTime < '" + AppContext.toSqlDate(AppContext.getDateNow()) + "') ";
                    }

                    int countResult = AppContext.getDatabase().getCount("Pos", whereClause);
                    if (countResult > 0) {
                        dialogHost.showMesDialog(dialogHost.getLang("There are unsent invoices and the merge cannot be completed") + "\n"
                                + dialogHost.getLang("Number of bills") + ": " + countResult);
                        return;
                    }
                }

                // Builds the grouping query. Each result row is one target group of pattern,
                // store, default customer, customer, pay type and editor. The customer CASE
                // expression must appear the same way in the select list and in the group by
                // clause.
                String query = " select PosPatterns.TypeMerge, PosPatterns.BillsPatternsGUID, PosPatterns.StoreGUID, PosPatterns.DefCustGUID, ";
                if (zeroCashCustomer && zeroBankCustomer) {
                    query += " Case Pos.PayType    When 0 then '" + "00000000-0000-0000-0000-000000000000" + "'    When 2 then '" + "00000000-0000-0000-0000-000000000000" + "'    When 3 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else if (zeroCashCustomer) {
                    query += " Case Pos.PayType    When 0 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else if (zeroBankCustomer) {
                    query += " Case Pos.PayType    When 2 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else {
                    query += "Pos.CustomerGUID";
                }
                // With noEditorFilter, the editor column is a constant zero GUID and
                // Pos.EditorGUID is left out of the group by, so editors are not separated.
                query += " as CustomerGUID, Pos.PayType, " + (noEditorFilter ? "'" + "00000000-0000-0000-0000-000000000000" + "'" : "Pos.EditorGUID") + " as EditorGUID";
                query += " from Pos "
                        + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID "
                        + " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";

                if (!editorGuids.equals("")) {
                    query += " and (Pos.EditorGUID in (" + editorGuids + ") )";
                }

                if (onlyBeforeToday) {
                    query += " and (Pos.DateTime < '" + AppContext.toSqlDate(AppContext.getDateNow()) + "') ";
                }

                query += " group by PosPatterns.TypeMerge, PosPatterns.StoreGUID, PosPatterns.BillsPatternsGUID, PosPatterns.DefCustGUID, ";
                if (zeroCashCustomer && zeroBankCustomer) {
                    query += " Case Pos.PayType    When 0 then '" + "00000000-0000-0000-0000-000000000000" + "'    When 2 then '" + "00000000-0000-0000-0000-000000000000" + "'    When 3 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else if (zeroCashCustomer) {
                    query += " Case Pos.PayType    When 0 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else if (zeroBankCustomer) {
                    query += " Case Pos.PayType    When 2 then '" + "00000000-0000-0000-0000-000000000000" + "'    else Pos.CustomerGUID  end ";
                } else {
                    query += "Pos.CustomerGUID";
                }
                query += ", Pos.PayType ";
                // Keeps the group by consistent with the select list. EditorGUID is grouped only
                // when it is selected as a real column.
                if (!noEditorFilter) {
                    query += " , Pos.EditorGUID ";
                }

                // Running count of saved bills. It is passed into each createMergedBills call and
                // replaced by that call's return value.
                int billCount = 0;
                ArbDbCursor cursor = null;
                try {
                    cursor = AppContext.getDatabase().rawQuery(query);
                    cursor.moveToFirst();

                    mergeType = 0;
                    String patternGuid = "00000000-0000-0000-0000-000000000000";
                    String customerGuid = "00000000-0000-0000-0000-000000000000";
                    String editorGuid = "00000000-0000-0000-0000-000000000000";
                    // Declared outside the group loop, these values are overwritten only when the
                    // pattern lookup below finds a row.
                    String cashAccGuid = "00000000-0000-0000-0000-000000000000";
                    String bankAccGuid = "00000000-0000-0000-0000-000000000000";
                    String cardAccGuid = "00000000-0000-0000-0000-000000000000";
                    String giftAccGuid = "00000000-0000-0000-0000-000000000000";
                    String paypalAccGuid = "00000000-0000-0000-0000-000000000000";
                    boolean autoWarehouse = true;
                    int bonusPrice = 0;

                    while (!cursor.isAfterLast()) {
                        patternGuid = cursor.getGuid("BillsPatternsGUID");
                        String posStoreGuid = cursor.getGuid("StoreGUID");
                        customerGuid = cursor.getGuid("CustomerGUID");
                        editorGuid = cursor.getGuid("EditorGUID");
                        String defaultCustGuid = cursor.getGuid("DefCustGUID");
                        int paymentType = cursor.getInt("PayType");
                        mergeType = cursor.getInt("TypeMerge");

                        // Builds the filter for this group's sales, starting with the where
                        // keyword. createMergedBills appends more and-conditions to it. A zero
                        // customer or editor GUID adds no filter on that column, so all customers
                        // or editors of the group are included.
                        String where = " where (Pos.IsRecycleBin = 0) and (Pos.IsExport = 0) and (Pos.StateBill = " + Integer.toString(2) + ") ";
                        where += " and Pos.PosPatternsGUID in (select GUID from PosPatterns where BillsPatternsGUID = '" + patternGuid + "') ";
                        if (!customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            where += " and (Pos.CustomerGUID = '" + customerGuid + "') ";
                        }
                        if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            where += " and (Pos.EditorGUID = '" + editorGuid + "') ";
                        }
                        if (onlyBeforeToday) {
                            where += " and (DateTime < '" + AppContext.toSqlDate(AppContext.getDateNow()) + "') ";
                        }
                        where += " and (Pos.PayType = " + Integer.toString(paymentType) + ") ";

                        // Lists the distinct sale dates of this group in ascending order. One bill
                        // is attempted for each date.
                        String queryDates = " select Date from Pos " + where + " group by Date  order by Date ";
                        ArbDbCursor cursor2 = null;
                        boolean isNotGenEntry;
                        boolean isAutoEntry;
                        try {
                            String patternQuery = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, DefCardAccGUID, DefGiftAccGUID, DefPaypalAccGUID, IsAutoEntry, IsNotGenerateEntry, IsAutoWarehouses, IsNotPostWarehouses, DefBonusPrice"
                                    + " from BillsPatterns "
                                    + " where GUID = '" + patternGuid + "'";
                            cursor2 = AppContext.getDatabase().rawQuery(patternQuery);
                            cursor2.moveToFirst();
                            // Loads the bill pattern's default store and payment accounts. The
                            // pattern store is used only when the POS pattern gives no store.
                            if (!cursor2.isAfterLast()) {
                                if (posStoreGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                    posStoreGuid = cursor2.getGuid("DefStoreGUID");
                                }
                                cashAccGuid = cursor2.getGuid("DefCashAccGUID");
                                bankAccGuid = cursor2.getGuid("DefBankAccGUID");
                                cardAccGuid = cursor2.getGuid("DefCardAccGUID");
                                giftAccGuid = cursor2.getGuid("DefGiftAccGUID");
                                paypalAccGuid = cursor2.getGuid("DefPaypalAccGUID");
                                isAutoEntry = cursor2.getBool("IsAutoEntry");
                                isNotGenEntry = cursor2.getBool("IsNotGenerateEntry");
                                bonusPrice = cursor2.getInt("DefBonusPrice");
                                autoWarehouse = cursor2.getBool("IsAutoWarehouses") && !cursor2.getBool("IsNotPostWarehouses");
                            }
                        } finally {
                            if (cursor2 != null) {
                                cursor2.close();
                            }
                        }

                        // Bills are stored in the editor's own store when the Users table has one,
                        // and otherwise in the store chosen for the group.
                        String userStoreGuid = AppContext.getDatabase().getValueGuid("Users", "StoreGUID", "GUID = '" + editorGuid + "'");
                        if (userStoreGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            userStoreGuid = posStoreGuid;
                        }

                        ArbDbCursor datesCursor = null;
                        try {
                            datesCursor = AppContext.getDatabase().rawQuery(queryDates);
                            datesCursor.moveToFirst();
                            boolean firstDate = true;
                            int currentPayType = paymentType;
                            while (!datesCursor.isAfterLast()) {
                                // A PayType of -1 is treated as 0, which selects the cash account
                                // in createMergedBills.
                                if (currentPayType == -1) {
                                    currentPayType = 0;
                                }
                                // A zero customer GUID, produced by the zero-customer flags or
                                // stored on the sale, is replaced by the pattern's default
                                // customer.
                                String migrateCustomer = customerGuid.equals("00000000-0000-0000-0000-000000000000")
                                        ? defaultCustGuid : customerGuid;
                                String currentDate = datesCursor.getDate("Date");
                                String groupKey;
                                // On the first date of each group, an extra call is made for the
                                // day before that date. Then the current date itself is processed.
                                if (firstDate) {
                                    groupKey = ArbDateTime.incDay(currentDate, -1);
                                    billCount = createMergedBills(groupKey, where, editorGuid, currentPayType, migrateCustomer, cashAccGuid,
                                            bankAccGuid, cardAccGuid, giftAccGuid, paypalAccGuid, userStoreGuid, bonusPrice,
                                            billCount, patternGuid, autoWarehouse);
                                    firstDate = false;
                                }
                                groupKey = currentDate;
                                billCount = createMergedBills(groupKey, where, editorGuid, currentPayType, migrateCustomer, cashAccGuid,
                                        bankAccGuid, cardAccGuid, giftAccGuid, paypalAccGuid, userStoreGuid, bonusPrice,
                                        billCount, patternGuid, autoWarehouse);
                                datesCursor.moveToNext();
                            }
                        } finally {
                            if (datesCursor != null) {
                                datesCursor.close();
                            }
                        }
                        cursor.moveToNext();
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Bond section of the query path. Unexported bonds are grouped by date, editor,
                // merge pattern and its IsView flag, and each group becomes one merged bond.
                int bondCount = 0;
                String bondQuery;
                if (!editorGuids.equals("")) {
                    bondQuery = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView"
                            + " from PosBonds "
                            + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
                            + "  inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID "
                            + "  where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
                    bondQuery += " and (PosBonds.EditorGUID in (" + editorGuids + ") )";
                } else {
                    bondQuery = " select PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView"
                            + " from PosBonds "
                            + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
                            + "  inner join BondsPatterns on BondsPatterns.GUID = MergePatternsGUID "
                            + "  where (PosBonds.IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
                }
                if (onlyBeforeToday) {
                    bondQuery += " and (PosBonds.Date < '" + AppContext.getDateNow() + "') ";
                }
                bondQuery += " group by PosBonds.Date, PosBonds.EditorGUID, MergePatternsGUID, BondsPatterns.IsView ";

                ArbDbCursor bondCursor = null;
                try {
                    bondCursor = AppContext.getDatabase().rawQuery(bondQuery);
                    bondCursor.moveToFirst();
                    while (!bondCursor.isAfterLast()) {
                        String patternGuid = bondCursor.getGuid("MergePatternsGUID");
                        String currentEditor = bondCursor.getGuid("EditorGUID");
                        String date = bondCursor.getDate("Date");
                        // Filter for one bond group. A zero editor GUID adds no editor condition,
                        // and the date condition matches that exact date.
                        String bondWhere = " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) ";
                        if (!currentEditor.equals("00000000-0000-0000-0000-000000000000")) {
                            bondWhere = " where (IsExport = 0) and (PosBonds.IsRecycleBin = 0) "
                                    + " and (EditorGUID = '" + currentEditor + "') ";
                        }
                        bondWhere += " and (Date = '" + date + "') ";

                        bondCount += mergeBonds(date, bondWhere, currentEditor, patternGuid);

                        // After a group is merged, a merge pattern still marked as not viewed is
                        // set to IsView = 1 with the current modified time.
                        boolean isView = bondCursor.getBool("IsView");
                        if (!isView) {
                            AppContext.getDatabase().execSQL("update BondsPatterns"
                                    + " set IsView = 1, ModifiedDate = '" + AppContext.getDateTimeNow() + "'"
                                    + " where IsView = 0"
                                    + " and GUID = '" + patternGuid + "'");
                        }
                        bondCursor.moveToNext();
                    }
                } finally {
                    if (bondCursor != null) {
                        bondCursor.close();
                    }
                }

                // Success is reported when at least one bill or bond was created, counting both
                // sections together.
                if (billCount + bondCount > 0) {
                    AppContext.showMessage(R.string.success_merge);
                } else {
                    AppContext.showMessage(R.string.error_merge);
                }
                // Passes -1 as the index here, while the stored-procedure path passes its own
                // index value.
                dialogHost.assignTaxIds(-1, billGuids, bondGuids);
                return;
        }
    }

    /**
     * Builds one merged bill from the sales matching whereClause on a single day. It returns
     * billCounter plus one when a bill was saved, and unchanged otherwise. whereClause must start
     * with a where keyword. mergeType is the pay type and selects the payment account.
     */
    public int createMergedBills(String date, String whereClause, String editorGuid, int mergeType, String customerGuid,
                                  String cashAccGuid, String bankAccGuid, String cardAccGuid, String giftAccGuid,
                                  String paypalAccGuid, String storeGuid, int bonusPrice, int billCounter,
                                  String patternGuid, boolean autoWarehouse) throws Exception {
        // Stops early when AppContext.canMigrate refuses, for example without working days set up.
        // The counter is returned unchanged and nothing is marked exported.
        if (!AppContext.canMigrate(dialogHost)) {
            AppContext.showMessage(R.string.need_working_days);
            return billCounter;
        } else {
            String currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;
            // The day window is [date, date + 1 day). It is applied to the totals, the items and
            // the final export update, so all three touch the same rows.
            String migrateBillDate = AppContext.toSqlDate(date);
            String migrateBillDateM = ArbDateTime.incDay(migrateBillDate, 1);
            ArbGlobal.addMes("-------------migrateBillDate: ".concat(date));
            ArbGlobal.addMes("dateStart: " + migrateBillDate);
            ArbGlobal.addMes("dateEnd: " + migrateBillDateM);

            // Folds the pay-type amount into TotalNet for unexported finished sales. Cash sales
            // (PayType 0) move PayCash in, and bank sales (PayType 2) move PayBank in. For
            // example, TotalNet 90 with PayCash 10 becomes TotalNet 100 with PayCash 0. These
            // updates are not limited by whereClause or the day window.
            AppContext.getDatabase().execSQL(" update Pos"
                    + " set  TotalNet = TotalNet + PayCash"
                    + " , PayCash = 0 "
                    + " where (Pos.IsRecycleBin = 0) and IsExport = 0 and Pos.StateBill = 2  and PayCash <> 0 and PayType = 0 ");
            AppContext.getDatabase().execSQL(" update Pos"
                    + " set  TotalNet = TotalNet + PayBank"
                    + " , PayBank = 0  "
                    + " where (Pos.IsRecycleBin = 0) and IsExport = 0 and Pos.StateBill = 2  and PayBank <> 0 and PayType = 2 ");

            // Sums the bill-level totals of the matched sales. With no matching row, every total
            // is left at 0.
            String totalsQuery = " select  sum(Pos.Total) as Total, sum(Pos.Disc) as Disc, sum(Pos.Extra) as Extra, sum(Pos.Tax) as Tax, sum(Pos.PayCash) as PayCash, sum(Pos.PayBank) as PayBank, sum(Pos.TotalNet) as TotalNet "
                    + " from Pos as Pos ";
            totalsQuery += whereClause + " and (Pos.DateTime >= '" + migrateBillDate + "') " + " and (Pos.DateTime < '" + migrateBillDateM + "') ";

            ArbDbCursor cursor = null;
            double billDiscount;
            double billExtra;
            double billVatPaid;
            double payCash;
            double payBank;
            try {
                cursor = AppContext.getDatabase().rawQuery(totalsQuery);
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    billDiscount = cursor.getDouble("Disc");
                    billExtra = cursor.getDouble("Extra");
                    billVatPaid = cursor.getDouble("Tax");
                    payCash = cursor.getDouble("PayCash");
                    payBank = cursor.getDouble("PayBank");
                } else {
                    billVatPaid = 0;
                    payCash = 0;
                    payBank = 0;
                    billDiscount = 0;
                    billExtra = 0;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Sums item lines per material, VAT type, cost centre, unit and unit factors, plus
            // price when priceGrouped is false. The items are ordered by the material name in the
            // language column chosen by AppContext.getNameColumn.
            String itemsQuery = " select Materials." + AppContext.getNameColumn() + " as Name, MaterialGUID as MatGuid"
                    + ", sum(PosItems.Qty) as Qty"
                    + ", sum(PosItems.BonusQty) as BonusQty "
                    + ", sum(PosItems.Qty * PosItems.Price) as Total"
                    + ", sum(PosItems.VATInclusive) as VATInclusive"
                    + ", sum(PosItems.VATExclusive) as VATExclusive"
                    + ", PosItems.VatGUID, PosItems.Unity as Unity "
                    + ", sum(PosItems.Disc) as Disc, sum(PosItems.Extra) as Extra "
                    + " ,Case PosItems.Unity    When 4 then Materials.Unit5Fact    When 3 then Materials.Unit4Fact    When 2 then Materials.Unit3Fact    When 1 then Materials.Unit2Fact  else 1  end as Fact"
                    + ", Materials.CostGUID as CostMatGUID "
                    + " from Pos as Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID  inner join Materials on MaterialGUID = Materials.GUID ";
            itemsQuery += whereClause + " and (Pos.DateTime >= '" + migrateBillDate + "') " + " and (Pos.DateTime < '" + migrateBillDateM + "') ";
            itemsQuery += " group by MaterialGUID, PosItems.VatGUID, Materials.CostGUID, PosItems.Unity, Materials.Unit2Fact, Materials.Unit3Fact, Materials.Unit4Fact, Materials.Unit5Fact, Materials." + AppContext.getNameColumn();

            if (!priceGrouped) {
                itemsQuery += " , PosItems.Price ";
            }

            itemsQuery += " order by Materials." + AppContext.getNameColumn();

            // Bill notes start with the translated bills title. When an editor is known, the
            // editor's name from Users is appended after a colon.
            String editorName = dialogHost.getLang(R.string.tittle_bills);
            if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                editorName += ": " + AppContext.getDatabase().getValueStr("Users", AppContext.getNameColumn(), " GUID = '" + editorGuid + "' ", "");
            }
            String billGuid = ArbSQLGlobal.newGuid();

            try {
                cursor = AppContext.getDatabase().rawQuery(itemsQuery);
                cursor.moveToFirst();
                ArrayList itemList = new ArrayList<PosItemRow>();
                while (!cursor.isAfterLast()) {
                    // Same line rules as in runBillMerge. Lines with no quantity and no bonus are
                    // skipped. A zero factor becomes 1. Price is total divided by quantity, for
                    // example 30 / 3 = 10. Free lines move to bonus when bonusPrice is set.
                    if (cursor.getDouble("Qty") != 0 || cursor.getDouble("BonusQty") != 0) {
                        double fact = cursor.getDouble("Fact");
                        if (fact == 0) {
                            fact = 1;
                        }
                        PosItemRow report = new PosItemRow();
                        report.materialGuid = cursor.getGuid("MatGuid");
                        if (cursor.getDouble("Qty") == 0) {
                            report.price = 0;
                        } else {
                            report.price = cursor.getDouble("Total") / cursor.getDouble("Qty");
                        }
                        report.qty = cursor.getDouble("Qty");
                        report.bonusQty = cursor.getDouble("BonusQty");
                        report.unity = cursor.getInt("Unity");
                        report.unitFact = fact;
                        report.vatInclusive = cursor.getDouble("VATInclusive");
                        report.vatExclusive = cursor.getDouble("VATExclusive");
                        report.vatGuid = cursor.getGuid("VatGUID");
                        report.extra = cursor.getDouble("Extra");
                        report.disc = cursor.getDouble("Disc");
                        report.costGuid = cursor.getGuid("CostMatGUID");
                        if (bonusPrice != 0 && report.qty > 0 && report.price == 0 && report.bonusQty == 0) {
                            report.bonusQty = report.qty;
                            report.qty = 0;
                        }
                        itemList.add(report);
                    }
                    cursor.moveToNext();
                }

                // Account that receives the payment, by pay type
                String accountGuid;
                // PayType 0 maps to cash, 2 to bank, 3 to card, 4 to gift and 5 to PayPal. Any
                // other value, for example 1, looks up the customer's own account in Customers.
                if (mergeType == 0) {
                    accountGuid = cashAccGuid;
                } else if (mergeType == 2) {
                    accountGuid = bankAccGuid;
                } else if (mergeType == 3) {
                    accountGuid = cardAccGuid;
                } else if (mergeType == 4) {
                    accountGuid = giftAccGuid;
                } else if (mergeType == 5) {
                    accountGuid = paypalAccGuid;
                } else {
                    accountGuid = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + customerGuid + "'");
                }

                // A bill is saved and counted only when at least one item line was built. The bill
                // number comes from AppContext.nextNumber for the bill date, and the currency is
                // the default currency at a rate of 1.
                if (itemList.size() > 0) {
                    billCounter++;
                    String billNumber = AppContext.nextNumber(date);
                    dialogHost.DecimalsPrice = AppContext.settingsHolder.findItemByCode(currencyGuid).decimals;
                    ArbGlobal.addMes("createBill: " + dialogHost.DecimalsPrice);
                    AppStorage.saveBill(dialogHost, billGuid, patternGuid, date, billNumber, editorName, mergeType, customerGuid,
                            accountGuid, storeGuid, billDiscount, billExtra, billVatPaid, payCash, payBank, true,
                            editorGuid, currencyGuid, 1, itemList, autoWarehouse);
                    if (billGuids.equals("")) {
                        billGuids += "'" + billGuid + "'";
                    } else {
                        billGuids += ", '" + billGuid + "'";
                    }
                }

                // Marks every sale in the day window as exported under billGuid, so later runs and
                // later groups no longer select those rows. The reassignment changes only this
                // method's copy of the string.
                whereClause += " and (Pos.DateTime >= '" + migrateBillDate + "') " + " and (Pos.DateTime < '" + migrateBillDateM + "') ";
                String updateQuery = " update Pos"
                        + " set   IsExport = 1  ,ExportGUID = '" + billGuid + "' ";
                updateQuery += whereClause;
                AppContext.getDatabase().execSQL(updateQuery);

                // The task is queued only when at least one sale now points to billGuid through
                // ExportGUID.
                if (exportOnMerge && AppContext.getDatabase().getCount("Pos", " ExportGUID = '" + billGuid + "'") > 0) {
                    dialogHost.addTask(2, billGuid, false);
                    if (printOnMerge) {
                        dialogHost.addTask(2, billGuid, true);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return billCounter;
        }
    }

    /**
     * Builds one merged bond from the PosBonds rows in whereClause for one merge pattern and
     * returns how many source rows produced entries. Each row with a nonzero total yields a main
     * entry, a balancing entry and, when VAT is nonzero, a VAT entry.
     */
    public int mergeBonds(String date, String whereClause, String editorGuid, String bondPatternGuid) throws Exception {
        String currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;

        ArrayList entryList = new ArrayList<EntryData>();
        int bondCount = 0;

        String query = " select Accounts.Name, PosBonds.Debit - PosBonds.Credit as Total, PosBonds.VAT, PosBonds.CurrencyGUID, PosBonds.CurrencyVal, PosBonds.AccountGUID, PosBonds.ContraAccGUID, PosBonds.Notes, DefVatAccGUID, MergePatternsGUID"
                + " from PosBonds "
                + " inner join PosBondsPatterns on PosBondsPatterns.GUID = PosBonds.BondsPatternsGUID "
                + "  inner join Accounts on Accounts.GUID = PosBonds.ContraAccGUID ";
        query += whereClause + " and (MergePatternsGUID = '" + bondPatternGuid + "') ";

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(query);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String accountGuid = cursor.getGuid("AccountGUID");
                String posAccountName = cursor.getGuid("ContraAccGUID");
                String rowCurrencyGuid = cursor.getGuid("CurrencyGUID");
                double rowCurrencyVal = cursor.getDouble("CurrencyVal");
                // A zero currency GUID on a row falls back to the default currency with a rate of
                // 1.
                if (rowCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    rowCurrencyGuid = AppContext.settingsHolder.findDefaultItem().guid;
                    rowCurrencyVal = 1;
                }

                // Split the signed total into debit and credit sides
                double total = cursor.getDouble("Total");
                double debit;
                double credit;
                // The sign of Debit minus Credit chooses the side on the contra account. A total
                // of -50 gives debit 50 and credit 0, and a total of 80 gives credit 80 and debit
                // 0.
                if (total < 0) {
                    debit = total * -1;
                    credit = 0;
                } else {
                    credit = total;
                    debit = 0;
                }

                double vat = cursor.getDouble("VAT");
                // Rows with a zero total add no entries and are not counted.
                if (total != 0) {
                    int vatSign = vat > 0 ? 1 : (vat == 0 ? 0 : -1);
                    double contraDebit;
                    double entryDebit;
                    double entryCredit;
                    // Positive VAT goes on top of the amount. Credit 80 with VAT 8 gives a main
                    // credit of 80, a VAT credit of 8 and a balancing debit of 88. Debit 50 with
                    // VAT 5 gives a main debit of 50, a VAT debit of 5 and a balancing credit of
                    // 55.
                    if (vatSign > 0) {
                        if (credit != 0) {
                            contraDebit = credit + vat;
                        } else {
                            contraDebit = credit;
                        }
                        entryDebit = debit;
                        entryCredit = credit;
                        if (debit != 0) {
                            debit += vat;
                        }
                    } else if (vat < 0) {
                        if (credit != 0) {
                            entryCredit = credit + vat;
                        } else {
                            entryCredit = credit;
                        }
                        contraDebit = credit;
                        if (debit != 0) {
                            entryDebit = debit + vat;
                        } else {
                            entryDebit = debit;
                        }
                    } else {
                        entryDebit = debit;
                        entryCredit = credit;
                        contraDebit = credit;
                    }

                    // The main entry posts to the row's contra account, with the row's own account
                    // as counter-account. Its note holds the contra account's name, which the VAT
                    // entry's notes reuse.
                    EntryData entry = new EntryData();
                    entry.guid = ArbSQLGlobal.newGuid();
                    entry.accountGuid = posAccountName;
                    entry.note = cursor.getStr("Name");
                    entry.contraAccGuid = accountGuid;
                    entry.notes = cursor.getStr("Notes");
                    entry.credit = entryCredit;
                    entry.debit = entryDebit;
                    entry.currencyGuid = rowCurrencyGuid;
                    entry.currencyVal = rowCurrencyVal;
                    entryList.add(entry);

                    // The VAT amount is made positive and placed on the same side as the main
                    // entry, so the three entries balance.
                    if (vatSign != 0) {
                        String vatAccountGuid = cursor.getGuid("DefVatAccGUID");
                        if (vat < 0) {
                            vat *= -1;
                        }
                        double vatCredit;
                        double vatDebit;
                        if (entryDebit != 0) {
                            vatCredit = 0;
                            vatDebit = vat;
                        } else if (entryCredit != 0) {
                            vatDebit = 0;
                            vatCredit = vat;
                        } else {
                            vatDebit = 0;
                            vatCredit = 0;
                        }

                        EntryData vatEntry = new EntryData();
                        vatEntry.accountGuid = vatAccountGuid;
                        vatEntry.contraAccGuid = accountGuid;
                        vatEntry.debit = vatDebit;
                        vatEntry.credit = vatCredit;
                        vatEntry.currencyGuid = rowCurrencyGuid;
                        vatEntry.currencyVal = rowCurrencyVal;
                        vatEntry.notes = dialogHost.getLang("VAT account") + ": " + ((EntryData) entryList.get(entryList.size() - 1)).note;
                        entryList.add(vatEntry);
                    }

                    // The balancing entry posts to the row's own account. contraDebit and the
                    // possibly VAT-adjusted debit are the values that make the entries of this row
                    // sum to zero.
                    EntryData secondEntry = new EntryData();
                    secondEntry.accountGuid = accountGuid;
                    secondEntry.contraAccGuid = posAccountName;
                    secondEntry.notes = cursor.getStr("Notes");
                    secondEntry.debit = contraDebit;
                    secondEntry.credit = debit;
                    secondEntry.currencyGuid = rowCurrencyGuid;
                    secondEntry.currencyVal = rowCurrencyVal;
                    entryList.add(secondEntry);

                    bondCount++;
                }
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Bond notes are the translated bonds title, plus the editor's name when the editor GUID
        // is not zero.
        String integrateBondsStr = dialogHost.getLang(R.string.tittle_bonds);
        if (!editorGuid.equals("00000000-0000-0000-0000-000000000000")) {
            integrateBondsStr += ": " + AppContext.getDatabase().getValueStr("Users", AppContext.getNameColumn(), " GUID = '" + editorGuid + "' ", "");
        }

        String bondGuidStr = "00000000-0000-0000-0000-000000000000";
        // A bond is saved only when at least one entry row was built. Otherwise bondGuidStr keeps
        // the zero GUID used in the update and list below.
        if (bondCount > 0) {
            String bondNumber = AppContext.nextNumber(date);
            bondGuidStr = AppStorage.saveBond(dialogHost, "00000000-0000-0000-0000-000000000000", bondPatternGuid, date,
                    bondNumber, integrateBondsStr, currencyGuid, editorGuid, entryList);
        }

        // Marks the grouped PosBonds rows as exported under the saved bond's GUID, so later runs
        // skip them.
        String updateQuery = " update PosBonds set   IsExport = 1  ,ExportGUID = '" + bondGuidStr + "' ";
        updateQuery += whereClause;
        AppContext.getDatabase().execSQL(updateQuery);

        if (bondGuids.equals("")) {
            bondGuids += "'" + bondGuidStr + "'";
        } else {
            bondGuids += ", '" + bondGuidStr + "'";
        }

        if (exportOnMerge && AppContext.getDatabase().getCount("PosBonds", " ExportGUID = '" + bondGuidStr + "'") > 0) {
            dialogHost.addTask(3, bondGuidStr, false);
            if (printOnMerge) {
                dialogHost.addTask(3, bondGuidStr, true);
            }
        }
        return bondCount;
    }

    /**
     * Stored-procedure path for bonds, called by runBillMerge with its last index value. Rows
     * sharing an IndexExport value become one bond saved through AppStorage.saveBond. The bond
     * header values come from the last row of each group.
     */
    public void migrateBonds(int index, String editorGuids, boolean onlyBeforeToday) throws Exception {
        String sql = " exec proMigrateBonds null, ".concat(SqlQuoting.boolToFlag(onlyBeforeToday)) + ", " + SqlQuoting.boolToFlag(AppOptions.isActiveProfile())
                + ", " + SqlQuoting.quoteSqlText(editorGuids) + ", " + SqlQuoting.quoteSqlText(dialogHost.getLang("VAT account"))
                + ", " + SqlQuoting.quoteSqlText(dialogHost.getLang("integrate user bonds")) + ", "
                + index + ", "
                + SettingsActivity.isNumberRegesterMerge;

        // Each result row is one ready entry. Its GUID, accounts, amounts, cost centre and
        // currency are copied as returned, with no sign or VAT handling on this side.
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        ArrayList entryList = new ArrayList<EntryData>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String patternGuid = cursor.getGuid("MergePatternsGUID");
            int indexExport = cursor.getInt("IndexExport");
            String notes = cursor.getStr("NotesBond");
            String accountGuid = cursor.getGuid("BondGUID");
            String editorGuid = cursor.getGuid("EditorGUID");
            String regNumber = "";
            if (SettingsActivity.isNumberRegesterMerge) {
                regNumber = cursor.getStr("NumberRegester");
            }

            String dateStr = cursor.getDate("Date", false);
            EntryData entry = new EntryData();
            entry.guid = cursor.getGuid("GUID");
            entry.accountGuid = cursor.getGuid("AccountGUID");
            entry.contraAccGuid = cursor.getGuid("ContraAccGUID");
            entry.notes = cursor.getStr("Notes");
            entry.debit = cursor.getDouble("Debit");
            entry.credit = cursor.getDouble("Credit");
            entry.costGuid = cursor.getGuid("CostGUID");
            entry.currencyGuid = cursor.getGuid("CurrencyGUID");
            entry.currencyVal = cursor.getDouble("CurrencyVal");
            entryList.add(entry);
            // Advances first, then compares IndexExport. The bond is saved when the cursor has
            // passed the last row or the next row starts a new group, and entryList is then
            // cleared for the next group.
            cursor.moveToNext();

            if (cursor.isAfterLast() || cursor.getInt("IndexExport") != indexExport) {
                String date = dateStr;
                String numberExport = AppContext.nextNumber(dateStr);
                String notesStr = notes;
                String accountGuidStr = accountGuid;
                // Every bond saved here uses the default currency, while each entry keeps its own
                // currency and rate.
                String currencyGuid = AppContext.settingsHolder.findDefaultItem().guid;

                String bondGuidStr = AppStorage.saveBond(dialogHost, accountGuidStr, patternGuid, date, numberExport,
                        notesStr, currencyGuid, editorGuid, entryList);
                if (!bondGuids.equals("")) {
                    bondGuids += ", ";
                }
                // Adds the saved GUID through SqlQuoting.quotedGuid, separated by a comma and
                // space from earlier entries.
                bondGuids += SqlQuoting.quotedGuid(bondGuidStr);
                entryList.clear();

                if (skipSentCheck && AppContext.getDatabase().getCount("PosBonds", " ExportGUID = '" + bondGuidStr + "'") > 0) {
                    dialogHost.addTask(3, bondGuidStr, false);
                    if (zeroBankCustomer) {
                        dialogHost.addTask(3, bondGuidStr, true);
                    }
                }
            }
        }
        cursor.close();
    }
}
