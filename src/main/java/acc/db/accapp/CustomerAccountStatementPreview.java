/*
 * Builds a customer account statement as report rows. When the inherited noConversion flag is set
 * it only formats, totals and links rows that arrive ready; otherwise buildStatement rebuilds the
 * grid. buildStatement walks the incoming rows and opens a new group whenever column 5 changes.
 * Each group gets a header, an opening balance from getBalanceBefore, entry rows with swapped
 * counter rows, the rows that loadBondRows and loadUnlinkedEntries append, and a total and
 * closing-balance pair. The loaders pass currentRow back through their return value, add into the
 * totalDebit and totalCredit fields, and loadUnlinkedEntries records each account it loads in
 * accountsDone. Accounts from loadAccountGuids that were never recorded get groups of their own;
 * rows may then be reordered by sortRows, get a running balance, and are copied back into the
 * adapter with colors, row GUIDs and footer totals.
 */
package acc.db.accapp;

import android.graphics.Color;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class CustomerAccountStatementPreview extends ReportPreview {
    /**
     * Working grid indexed [column][row], with as many columns as the incoming grid and room for
     * 100000 rows; only slots 0 to currentRow are copied back at the end.
     */
    public String[][] cells;
    /**
     * Index of the last filled slot in accountsDone, -1 for none; buildStatement resets it and
     * loadUnlinkedEntries increments it before writing.
     */
    public int lastAccountIndex = 0;
    /**
     * Running debit and credit of the group being built. The main loop, loadBondRows and
     * loadUnlinkedEntries all add into them, and they are set back to zero after each
     * closing-balance row.
     */
    public double totalDebit = 0.0D;
    public double totalCredit = 0.0D;
    /**
     * Period bounds from the extras, pasted as quoted text into the SQL: getBalanceBefore takes
     * dates before dateFrom2, the two loaders take the inclusive range.
     */
    public String dateFrom2 = "";
    public String dateTo2 = "";
    /**
     * Optional filters where the all-zero GUID means no filter; a cost filter matches the cost
     * itself or any cost whose ParentGUID is that cost.
     */
    public String userGuid = "";
    public String costGuid = "";
    /**
     * When true, every incoming row also produces a detail row and the quantity footer is shown;
     * when false, columns 4 and 22 go onto the entry row instead.
     */
    public boolean isDetails = true;
    /**
     * Enables the three sortRows passes that run before the running balance is computed.
     */
    public boolean isOrderDate = false;
    /**
     * Target currency handed to convertColumn and to convertRows in both loaders.
     */
    public String currencyGuid2;
    /**
     * Accounts returned by sqlSecondary; those not found in accountsDone after the main loop get a
     * group of their own.
     */
    public String[] accountGuids;
    /**
     * Per-row GUIDs kept parallel to cells; sortRows swaps them with the cells, and they end up as
     * guid4, guid1, guid2 and guid3 of each row's GuidState.
     */
    public String[] entryGuids, itemGuids, rowAccountGuids, rowCustomerGuids;
    public String customerMobile = "";
    /**
     * Inserted unchanged between the parentheses of an IN clause in loadBondRows; empty means no
     * pattern filter.
     */
    public String patternsWhere = "";
    // Per-row sort keys: 1 = date, 2 = customer GUID, 3 = row kind
    public String[][] rowMeta;
    /**
     * Per-row colors copied into the adapter's bgColors and fgColors respectively; -1 and -723724
     * are the values left on rows that set none.
     */
    public int[] rowColors, rowStates;
    /**
     * Slot of the latest customer header; it only moves when the customer name is shown.
     */
    public int customerRowIndex = 0;
    /**
     * Accounts already given rows, 1000 slots filled up to lastAccountIndex; loadUnlinkedEntries
     * takes one slot per call.
     */
    public String[] accountsDone;

    /**
     * Any exception from either path is logged under Acc037 and not rethrown; data.cells is only
     * replaced near the end of buildStatement, so an early failure leaves the incoming grid in
     * place.
     */
    @Override
    public final void setFilter(ReportAdapter data) {
        try {
            if (noConversion) {
                buildBalanceOnly(data);
            } else {
                buildStatement(data);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc037", e);
        }
    }

    /**
     * Needs an incoming grid of at least 38 columns, since indexes up to 37 are read and written,
     * and must fit within 100000 working rows and 1000 loader calls. Going past those sizes
     * throws, and setFilter catches the exception.
     */
    public final void buildStatement(ReportAdapter data) {
        currencyGuid2 = getExtrasGUID("CurrencyGUID");
        // Converts the listed money columns of the incoming rows into currencyGuid2 before
        // anything reads them; columns 0, 36 and 37 are passed in the same roles the loaders fill:
        // date, row currency GUID and currency value.
        convertColumn(data.cells, currencyGuid2, 0, 36, 37, new int[]{15, 16, 17, 27, 28, 29, 30, 31, 7, 8});

        // Reset before loadAccountGuids and before any loader runs, so accountsDone only reflects
        // this build.
        lastAccountIndex = -1;
        accountsDone = new String[1000];
        loadAccountGuids();

        dateFrom2 = getExtrasStr("dateFrom");
        dateTo2 = getExtrasStr("dateTo");

        userGuid = getExtrasGUID("UserGUID");
        costGuid = getExtrasGUID("costGUID");
        isDetails = getExtrasBool("isDetails");
        isOrderDate = getExtrasBool("isOrderDate");
        String reconciliationGuid = getExtrasGUID("ReconciliationGUID");

        patternsWhere = getExtrasStr("patternsWhere");

        boolean showCustomerName = getExtrasBool("isShowCustomerName");

        // Oversized working arrays, trimmed to currentRow + 1 when copied back; documentGuids
        // stays local because it is filled only after sorting, by final row index.
        cells = new String[data.cells.length][100000];
        rowMeta = new String[4][100000];
        rowColors = new int[100000];
        rowStates = new int[100000];
        itemGuids = new String[100000];
        String[] documentGuids = new String[100000];
        entryGuids = new String[100000];
        rowAccountGuids = new String[100000];
        rowCustomerGuids = new String[100000];

        // Defaults for every slot: the two color values that mean no override, and the all-zero
        // GUID that the rest of the code compares against to mean no GUID.
        for (int i = 0; i < rowColors.length; i++) {
            rowColors[i] = -1;
            rowStates[i] = -723724;
            itemGuids[i] = "00000000-0000-0000-0000-000000000000";
            documentGuids[i] = "00000000-0000-0000-0000-000000000000";
            entryGuids[i] = "00000000-0000-0000-0000-000000000000";
            rowAccountGuids[i] = "00000000-0000-0000-0000-000000000000";
            rowCustomerGuids[i] = "00000000-0000-0000-0000-000000000000";
        }

        for (int i = 0; i < cells[1].length; i++) {
            for (int j = 0; j < cells.length; j++) {
                cells[j][i] = "";
            }
        }

        // rowMeta row 3 will hold the row kind: "0" header, "1" opening balance, "10" entry, "100"
        // total or closing. For each slot this loop leaves rowMeta[0][i] as i + 1 and rows 1 to 3
        // empty: the j = 0 pass blanks row 0, but later passes write i + 1 back, so slot 4 ends as
        // "5".
        for (int i = 0; i < rowMeta[1].length; i++) {
            for (int j = 0; j < rowMeta.length; j++) {
                rowMeta[0][i] = Integer.toString(i + 1);
                rowMeta[j][i] = "";
            }
        }

        // lastDebitText and lastCreditText hold the amounts of the last non-credit entry, waiting
        // to be written as a swapped counter row when the entry key or customer changes;
        // currentRow is the last written slot, -1 while none is.
        String lastDebitText = "";
        String lastCreditText = "";
        String lastCustomerGuid = "";
        String lastEntryKey = "";
        String lastCustomerText = "";
        String lastAccountGuid = "";
        String lastEntryDate = "";
        int currentRow = -1;
        // Grand totals across all groups for the footer; groupCount is incremented once per total
        // row written.
        double debitTotal = 0;
        double creditTotal = 0;
        double groupCount = 0;
        for (int i = 0; i < data.cells[1].length; i++) {
            // A change in column 5 closes the previous group and opens a new one, so a customer
            // whose rows are not adjacent in the input gets more than one group.
            if (!lastCustomerText.equals(data.cells[5][i])) {
                ArbGlobal.addMes("Cus: 00");
                // Flushes the pending counter row of the previous customer's last entry, so it
                // lands before that customer's totals.
                if ((!lastEntryKey.equals("")) && ((!lastDebitText.equals("")) || (!lastCreditText.equals("")))) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    // Counter row: the pending debit goes to the credit column and vice versa
                    cells[7][currentRow] = lastCreditText;
                    cells[8][currentRow] = lastDebitText;
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);

                    cells[10][currentRow] = getLang(R.string.rep_payment);
                    // A counter row carrying a debit is colored Color.RED, one with only a credit
                    // gets the other color, and with both sides empty or "0" no color is set.
                    if (lastDebitText.equals("0") || lastDebitText.equals("")) {
                        if ((!lastCreditText.equals("0")) && (!lastCreditText.equals(""))) {
                            rowColors[currentRow] = -16744448;
                        }
                    } else {
                        rowColors[currentRow] = Color.RED;
                    }
                    // Cleared so the next customer does not inherit this counter row.
                    lastDebitText = "";
                    lastCreditText = "";
                    lastEntryKey = "";
                    lastEntryDate = "";
                }

                ArbGlobal.addMes("Cus: 01");
                // Skipped on the first incoming row, when no group is open yet.
                if (!lastCustomerText.equals("")) {
                    ArbGlobal.addMes("Cus: 25");

                    // Bond rows and then unlinked entries of the closing group's account are
                    // appended after its incoming rows, and both add into totalDebit and
                    // totalCredit.
                    currentRow = loadBondRows(currentRow, lastAccountGuid, lastCustomerGuid);
                    currentRow = loadUnlinkedEntries(currentRow, lastAccountGuid, lastCustomerGuid);

                    // Total row with the group sums as text, e.g. debit 500 and credit 200 give
                    // "500.0" and "200.0"; the same sums go into the grand totals.
                    currentRow++;
                    rowMeta[3][currentRow] = "100";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[10][currentRow] = getLang(R.string.rep_total);
                    cells[7][currentRow] = Double.toString(totalDebit);
                    cells[8][currentRow] = Double.toString(totalCredit);

                    debitTotal += totalDebit;
                    creditTotal += totalCredit;
                    groupCount += 1;
                    rowColors[currentRow] = -5767168;
                    rowStates[currentRow] = -1579547;

                    currentRow++;
                    rowMeta[3][currentRow] = "100";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = "";

                    // Closing balance puts the difference on the larger side: 500 against 200
                    // gives debit "300.0"; when the sums are equal the credit side gets "0.0".
                    cells[10][currentRow] = getLang(R.string.rep_closing_balance);
                    if (totalDebit > totalCredit) {
                        cells[7][currentRow] = Double.toString(totalDebit - totalCredit);
                        cells[8][currentRow] = "";
                    } else {
                        cells[7][currentRow] = "";
                        cells[8][currentRow] = Double.toString(totalCredit - totalDebit);
                    }

                    rowColors[currentRow] = -5767168;
                    rowStates[currentRow] = -1579547;

                    // Reset so the next group starts from zero.
                    totalDebit = 0;
                    totalCredit = 0;
                }

                ArbGlobal.addMes("Cus: 02");
                // The new group's account and customer GUIDs come from columns 23 and 26 of its
                // first row.
                lastCustomerText = data.cells[5][i];
                lastAccountGuid = data.cells[23][i];
                lastCustomerGuid = data.cells[26][i];
                // Header row of kind "0" with the customer text in column 0; of the two color
                // pairs written, the last one takes effect. customerRowIndex marks where this
                // group starts.
                if (showCustomerName) {
                    currentRow++;
                    rowMeta[3][currentRow] = "0";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[0][currentRow] = lastCustomerText;
                    rowAccountGuids[currentRow] = lastAccountGuid;
                    rowCustomerGuids[currentRow] = lastCustomerGuid;
                    rowColors[currentRow] = -65537;
                    rowStates[currentRow] = -10559619;
                    rowColors[currentRow] = -13945117;
                    rowStates[currentRow] = -3803963;
                    customerRowIndex = currentRow;
                }

                ArbGlobal.addMes("Cus: 03");
                // Opening balance over the customer's accounts before dateFrom2; the all-zero
                // account GUID selects the customer branch. Positive values go to debit, negative
                // ones to credit as a positive amount, e.g. -75 gives credit 75, and a zero
                // balance adds no row.
                double openingBalance = getBalanceBefore(lastCustomerGuid, "00000000-0000-0000-0000-000000000000");
                if (openingBalance != 0.0D) {
                    currentRow++;
                    rowMeta[3][currentRow] = "1";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[10][currentRow] = getLang(R.string.rep_previous_balance);
                    if (openingBalance > 0.0D) {
                        cells[7][currentRow] = priceFormat(openingBalance);
                    } else {
                        cells[8][currentRow] = priceFormat(openingBalance * -1.0D);
                    }
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);

                    rowColors[currentRow] = Color.BLUE;
                }
            }

            // The entry key is columns 0, 2 and 1 concatenated; consecutive incoming rows with the
            // same key share one entry row and differ only in their detail rows.
            String entryKey = data.cells[0][i] + data.cells[2][i] + data.cells[1][i];
            if (!lastEntryKey.equals(entryKey)) {
                // Flushes the previous entry's counter row; the pending texts need no reset here
                // because both valueKind branches below overwrite them.
                if ((!lastEntryKey.equals("")) && ((!lastDebitText.equals("")) || (!lastCreditText.equals("")))) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[7][currentRow] = lastCreditText;
                    cells[8][currentRow] = lastDebitText;
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);

                    cells[10][currentRow] = getLang(R.string.rep_payment);
                    if (lastDebitText.equals("0") || lastDebitText.equals("")) {
                        if ((!lastCreditText.equals("0")) && (!lastCreditText.equals(""))) {
                            rowColors[currentRow] = -16744448;
                        }
                    } else {
                        rowColors[currentRow] = Color.RED;
                    }
                }

                lastEntryKey = data.cells[0][i] + data.cells[2][i] + data.cells[1][i];
                lastEntryDate = data.cells[0][i];
                // The entry row copies only columns 0, 1, 2, 7 and 8 from the incoming row and
                // adds its debit and credit to the group totals.
                currentRow++;
                rowMeta[3][currentRow] = "10";
                rowMeta[2][currentRow] = lastCustomerGuid;
                rowMeta[1][currentRow] = lastEntryDate;

                for (int i2 = 0; i2 < cells.length; i2++) {
                    if ((1 == i2) || (2 == i2) || (0 == i2) || (7 == i2) || (8 == i2)) {
                        cells[i2][currentRow] = data.cells[i2][i];
                        if (7 == i2) {
                            totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                        }
                        if (8 == i2) {
                            totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                        }
                    }
                }

                // Column 18 picks the label. Kind 1 leaves nothing pending; any other kind with a
                // non-empty column 7 or 8 is later matched by a rep_payment counter row with the
                // sides swapped, e.g. a debit of 100 is followed by a credit of 100.
                int valueKind = ArbConvert.StrToInt(data.cells[18][i]);
                double itemStamp = ArbConvert.StrToDouble(data.cells[27][i]);
                double itemViaa = ArbConvert.StrToDouble(data.cells[28][i]);
                double itemDebit = ArbConvert.StrToDouble(data.cells[29][i]);
                double itemCredit = ArbConvert.StrToDouble(data.cells[30][i]);
                double itemFees = ArbConvert.StrToDouble(data.cells[31][i]);
                // Column 3 is read as a boolean with true as the fallback argument; it picks the
                // entry row's color below.
                boolean isPosted = ArbConvert.StrToBool(data.cells[3][i], true);

                if (valueKind == 1) {
                    cells[10][currentRow] = getLang(R.string.rep_pay_credit);
                    if (!isDetails) {
                        cells[22][currentRow] = data.cells[22][i];
                    }
                    lastDebitText = "";
                    lastCreditText = "";
                } else {
                    if (valueKind == 5) {
                        cells[10][currentRow] = getLang(R.string.rep_pay_other);
                    } else if (valueKind == 4) {
                        cells[10][currentRow] = getLang(R.string.report_option_summary);
                    } else if (valueKind == 3) {
                        cells[10][currentRow] = getLang(R.string.rep_pay_cash_bank);
                    } else if (valueKind == 2) {
                        cells[10][currentRow] = getLang(R.string.rep_pay_bank);
                    } else {
                        cells[10][currentRow] = getLang(R.string.rep_pay_cash);
                    }

                    lastDebitText = data.cells[7][i];
                    lastCreditText = data.cells[8][i];
                    if (!isDetails) {
                        cells[22][currentRow] = data.cells[22][i];
                    }
                }

                // Without details, columns 4 and 22 are shown on the entry row; with details the
                // detail row carries them and takes its column 20 from incoming column 32.
                cells[20][currentRow] = data.cells[20][i];
                if (!isDetails) {
                    cells[4][currentRow] = data.cells[4][i];
                }

                if (isPosted) {
                    rowColors[currentRow] = -16744448;
                } else {
                    rowColors[currentRow] = Color.RED;
                }

                // Each nonzero amount among columns 27 to 31 gets its own kind "10" row with a
                // label; the formatted amount is written only to column 17, not to the debit or
                // credit columns.
                if (itemStamp != 0.0) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[17][currentRow] = priceFormat(itemStamp);

                    cells[10][currentRow] = getLang(R.string.rep_bill_discount);
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                    rowColors[currentRow] = -6291369;
                }

                if (itemViaa != 0.0) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[17][currentRow] = priceFormat(itemViaa);

                    cells[10][currentRow] = getLang(R.string.rep_extra);
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                    rowColors[currentRow] = -6291369;
                }

                // Columns 29, 30 and 31 follow the same pattern, each with its own label.
                if (itemDebit != 0.0) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[17][currentRow] = priceFormat(itemDebit);

                    cells[10][currentRow] = getLang(R.string.rep_tax);
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                    rowColors[currentRow] = -6291369;
                }

                if (itemCredit != 0.0) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[17][currentRow] = priceFormat(itemCredit);

                    cells[10][currentRow] = getLang(R.string.rep_paid_cash);
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                    rowColors[currentRow] = -6291369;
                }

                if (itemFees != 0.0) {
                    currentRow++;
                    rowMeta[3][currentRow] = "10";
                    rowMeta[2][currentRow] = lastCustomerGuid;
                    rowMeta[1][currentRow] = lastEntryDate;

                    cells[17][currentRow] = priceFormat(itemFees);

                    cells[10][currentRow] = getLang(R.string.rep_paid_bank);
                    totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                    totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                    rowColors[currentRow] = -6291369;
                }
            }

            // With details, every incoming row, not just the first of an entry, adds a row
            // labelled with column 12, prefixed with column 11 and a dash when
            // AppOptions.isShowCode is set. For example, code "A1" and name "Pen" give "A1-Pen";
            // the row links the item GUID from column 25.
            if (isDetails) {
                currentRow++;
                rowMeta[3][currentRow] = "10";
                rowMeta[2][currentRow] = lastCustomerGuid;
                rowMeta[1][currentRow] = lastEntryDate;

                for (int i2 = 0; i2 < cells.length; i2++) {
                    if (10 == i2) {
                        if (cells[10][currentRow].equals("")) {
                            String displayText = data.cells[12][i];
                            if (AppOptions.isShowCode) {
                                displayText = data.cells[11][i] + "-" + displayText;
                            }
                            cells[10][currentRow] = displayText;
                            itemGuids[currentRow] = data.cells[25][i];
                        }
                    } else if ((2 != i2) && (0 != i2) && (7 != i2) && (8 != i2)) {
                        cells[i2][currentRow] = data.cells[i2][i];
                    }
                }
                // Column 20 of a detail row comes from incoming column 32, not column 20.
                cells[20][currentRow] = data.cells[32][i];
                cells[22][currentRow] = data.cells[22][i];
            }
        }
        // After the last incoming row, flushes the last entry's pending counter row before the
        // last group is closed.
        if ((!lastEntryKey.equals("")) && ((!lastDebitText.equals("")) || (!lastCreditText.equals("")))) {
            currentRow++;
            rowMeta[3][currentRow] = "10";
            rowMeta[2][currentRow] = lastCustomerGuid;
            rowMeta[1][currentRow] = lastEntryDate;

            cells[7][currentRow] = lastCreditText;
            cells[8][currentRow] = lastDebitText;
            totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
            totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);

            cells[10][currentRow] = getLang(R.string.rep_payment);
            if (lastDebitText.equals("0") || lastDebitText.equals("")) {
                if ((!lastCreditText.equals("0")) && (!lastCreditText.equals(""))) {
                    rowColors[currentRow] = -16744448;
                }
            } else {
                rowColors[currentRow] = Color.RED;
            }
        }

        // Closes the last group the same way as inside the loop; skipped when there were no
        // incoming rows.
        if (!lastCustomerText.equals("")) {
            ArbGlobal.addMes("Cus: 50");

            currentRow = loadBondRows(currentRow, lastAccountGuid, lastCustomerGuid);

            currentRow = loadUnlinkedEntries(currentRow, lastAccountGuid, lastCustomerGuid);

            double runningBalance = 0;
            for (int i = customerRowIndex; i <= currentRow; i++) {
                runningBalance += ArbConvert.StrToDouble(cells[7][i]);
                runningBalance -= ArbConvert.StrToDouble(cells[8][i]);

                ArbGlobal.addMes("date: " + cells[0][i]);
                ArbGlobal.addMes("debit: " + cells[7][i]);
                ArbGlobal.addMes("credit: " + cells[8][i]);
                ArbGlobal.addMes("balance: " + runningBalance);

                cells[9][i] = Double.toString(runningBalance);
            }
            currentRow++;
            rowMeta[3][currentRow] = "100";
            rowMeta[2][currentRow] = lastCustomerGuid;
            rowMeta[1][currentRow] = "";

            cells[10][currentRow] = getLang(R.string.rep_total);
            cells[7][currentRow] = Double.toString(totalDebit);
            cells[8][currentRow] = Double.toString(totalCredit);

            debitTotal += totalDebit;
            creditTotal += totalCredit;
            groupCount += 1;
            rowColors[currentRow] = -5767168;
            rowStates[currentRow] = -1579547;

            currentRow++;
            rowMeta[3][currentRow] = "100";
            rowMeta[2][currentRow] = lastCustomerGuid;
            rowMeta[1][currentRow] = "";

            cells[10][currentRow] = getLang(R.string.rep_closing_balance);
            if (totalDebit > totalCredit) {
                cells[7][currentRow] = Double.toString(totalDebit - totalCredit);
                cells[8][currentRow] = "";
            } else {
                cells[7][currentRow] = "";
                cells[8][currentRow] = Double.toString(totalCredit - totalDebit);
            }

            rowColors[currentRow] = -5767168;
            rowStates[currentRow] = -1579547;

            totalDebit = 0;
            totalCredit = 0;
        }

        // Accounts that no loader has visited get their own group. Because loadUnlinkedEntries
        // records every account it loads, a GUID repeated in accountGuids is shown only once.
        if (accountGuids != null) {
            for (int i = 0; i < accountGuids.length; i++) {
                String accountGuid = accountGuids[i];
                ArbGlobal.addMes("accountGUID: " + accountGuid);

                boolean accountNotDone = true;
                for (int j = 0; j <= lastAccountIndex; j++) {
                    if (accountsDone[j].equals(accountGuid)) {
                        accountNotDone = false;
                    }
                }

                if (accountNotDone) {
                    // Resolves the account to its linked customer when there is one, else falls
                    // back to the account's own GUID and name; the same query runs twice, once for
                    // each column read.
                    String customerSql = "" +
                            " select Coalesce(Customers.GUID, Accounts.GUID) as GUID," +
                            " Coalesce(Customers." + AppContext.getNameColumn() + ", Accounts." + AppContext.getNameColumn() + ") as Name " +
                            "from Accounts " +
                            " left join Customers on Customers.AccountGUID = Accounts.Guid " +
                            " where Accounts.Guid = '" + accountGuid + "' ";

                    // The all-zero GUID is the fallback when the query finds nothing.
                    String customerGuid = AppContext.getDatabase().getValueSQL(customerSql, "GUID", "00000000-0000-0000-0000-000000000000");

                    currentRow++;
                    int headerRow = currentRow;
                    rowMeta[3][currentRow] = "0";
                    rowMeta[2][currentRow] = customerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[0][currentRow] = AppContext.getDatabase().getValueSQL(customerSql, "Name", "");
                    ArbGlobal.addMes(cells[0][currentRow]);

                    rowAccountGuids[currentRow] = accountGuid;
                    rowColors[currentRow] = -65537;
                    rowStates[currentRow] = -10559619;
                    rowColors[currentRow] = -13945117;
                    rowStates[currentRow] = -3803963;

                    ArbGlobal.addMes("Cus: 55");
                    // Opening balance of just this account (non-zero account GUID), split into
                    // debit or credit the same way as for customers.
                    double openingBalance = getBalanceBefore("00000000-0000-0000-0000-000000000000", accountGuid);
                    if (openingBalance != 0.0D) {
                        currentRow++;
                        rowMeta[3][currentRow] = "1";
                        rowMeta[2][currentRow] = customerGuid;
                        rowMeta[1][currentRow] = "";
                        cells[10][currentRow] = getLang(R.string.rep_previous_balance);
                        if (openingBalance > 0.0D) {
                            cells[7][currentRow] = priceFormat(openingBalance);
                        } else {
                            cells[8][currentRow] = priceFormat(openingBalance * -1.0D);
                        }
                        totalDebit += ArbConvert.StrToDouble(cells[7][currentRow]);
                        totalCredit += ArbConvert.StrToDouble(cells[8][currentRow]);
                        rowColors[currentRow] = Color.BLUE;
                    }

                    // Unlinked entries first, then bond rows: the reverse of the order used for
                    // incoming customers.
                    currentRow = loadUnlinkedEntries(currentRow, accountGuid, customerGuid);
                    currentRow = loadBondRows(currentRow, accountGuid, customerGuid);

                    // Totals are reset and recomputed from the cells between the header and the
                    // last loaded row, so they include the opening-balance row and the loaders'
                    // converted amounts, replacing what the loaders had added.
                    totalDebit = 0;
                    totalCredit = 0;

                    for (int i2 = headerRow + 1; i2 <= currentRow; i2++) {
                        totalDebit += ArbConvert.StrToDouble(cells[7][i2]);
                        totalCredit += ArbConvert.StrToDouble(cells[8][i2]);
                    }

                    currentRow++;
                    rowMeta[3][currentRow] = "100";
                    rowMeta[2][currentRow] = customerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[10][currentRow] = getLang(R.string.rep_total);
                    cells[7][currentRow] = Double.toString(totalDebit);
                    cells[8][currentRow] = Double.toString(totalCredit);

                    debitTotal += totalDebit;
                    creditTotal += totalCredit;
                    groupCount += 1;
                    rowColors[currentRow] = -5767168;
                    rowStates[currentRow] = -1579547;

                    currentRow++;
                    rowMeta[3][currentRow] = "100";
                    rowMeta[2][currentRow] = customerGuid;
                    rowMeta[1][currentRow] = "";

                    cells[10][currentRow] = getLang(R.string.rep_closing_balance);
                    if (totalDebit > totalCredit) {
                        cells[7][currentRow] = Double.toString(totalDebit - totalCredit);
                        cells[8][currentRow] = "";
                    } else {
                        cells[7][currentRow] = "";
                        cells[8][currentRow] = Double.toString(totalCredit - totalDebit);
                    }

                    rowColors[currentRow] = -5767168;
                    rowStates[currentRow] = -1579547;

                    totalDebit = 0;
                    totalCredit = 0;
                }
            }
        }

        // sortRows only swaps strictly greater neighbours, so earlier order survives ties and the
        // last pass is the primary key: rows end ordered by customer GUID, then kind, then date.
        // Kinds compare as strings, so "0" < "1" < "10" < "100" keeps header, opening balance,
        // entries, then total and closing in that order.
        if (isOrderDate) {
            sortRows(1, currentRow + 1);
            sortRows(3, currentRow + 1);
            sortRows(2, currentRow + 1);
        }

        // Column 9 becomes debit minus credit, accumulated through a group and reset after header,
        // total and closing rows, so those rows show 0 and each group starts again from its own
        // opening row. Example: opening debit 100, then credit 30, gives 100 and then 70.
        double runningBalance = 0;
        for (int i = 0; i <= currentRow; i++) {
            runningBalance += ArbConvert.StrToDouble(cells[7][i]);
            runningBalance -= ArbConvert.StrToDouble(cells[8][i]);

            if ((rowMeta[3][i].equals("0")) || (rowMeta[3][i].equals("100"))) {
                runningBalance = 0;
            }
            cells[9][i] = Double.toString(runningBalance);
        }

        // Only slots 0 to currentRow are copied back; with no rows at all the adapter gets
        // zero-length columns.
        data.cells = new String[cells.length][currentRow + 1];
        for (int i = 0; i < data.cells[1].length; i++) {
            for (int j = 0; j < data.cells.length; j++) {
                data.cells[j][i] = cells[j][i];
            }
        }

        // Where column 15 is nonzero, column 17 becomes column 13 times column 15, plus column 16
        // when that is positive, e.g. 2 × 5 + 3 = 13. Column 13's formatted values are summed for
        // the quantity footer.
        double totalAmount = 0;
        for (int i = 0; i < data.cells[1].length; i++) {
            if (ArbConvert.StrToDouble(data.cells[15][i]) != 0.0D) {
                double quantity = ArbConvert.StrToDouble(data.cells[15][i]);
                double rate = ArbConvert.StrToDouble(data.cells[13][i]);
                double amount = rate * quantity;

                if (ArbConvert.StrToDouble(data.cells[16][i]) > 0.0D) {
                    amount = ArbConvert.StrToDouble(data.cells[16][i]) + amount;
                }

                data.cells[17][i] = priceFormat(amount);
            }

            data.cells[13][i] = AppStorage.formatAmountString(data.cells[13][i]);
            data.cells[15][i] = priceFormat(data.cells[15][i]);
            data.cells[16][i] = priceFormat(data.cells[16][i]);
            data.cells[7][i] = priceFormat(data.cells[7][i]);
            data.cells[8][i] = priceFormat(data.cells[8][i]);
            data.cells[9][i] = priceFormat(data.cells[9][i]);
            totalAmount += ArbConvert.strToFloat(data.cells[13][i]);
        }

        // Rows with a column 4 label get column 1 appended after a colon, and only those rows take
        // a document GUID from column 24.
        for (int i = 0; i < data.cells[1].length; i++) {
            if (!data.cells[4][i].equals("")) {
                data.cells[4][i] = data.cells[4][i] + ": " + data.cells[1][i];
                if (!data.cells[24][i].equals("")) {
                    documentGuids[i] = data.cells[24][i];
                }
            }

            // Debit and credit cells that read exactly "0" after formatting are blanked.
            for (int j = 7; j <= 8; j++) {
                if (data.cells[j][i].equals("0")) {
                    data.cells[j][i] = "";
                }
            }
        }

        // The adapter's row metadata is rebuilt to the final row count, and every row gets the
        // same reconciliation GUID from the extras.
        data.rowCount = data.cells[1].length;
        data.bgColors = new int[data.rowCount];
        data.fgColors = new int[data.rowCount];
        data.rowStates = new GuidState[data.rowCount];

        for (int i = 0; i < data.rowCount; i++) {
            data.bgColors[i] = rowColors[i];
            data.fgColors[i] = rowStates[i];

            data.rowStates[i] = new GuidState();
            data.rowStates[i].guid1 = itemGuids[i];
            data.rowStates[i].guid6 = documentGuids[i];
            data.rowStates[i].guid4 = entryGuids[i];
            data.rowStates[i].guid2 = rowAccountGuids[i];
            data.rowStates[i].guid3 = rowCustomerGuids[i];
            data.rowStates[i].guid11 = reconciliationGuid;
        }

        // The debit and credit footers appear only when more than one group was closed; the
        // balance footer always appears, debit minus credit across all groups.
        if (groupCount > 1) {
            setFooterText(0, getLang(R.string.rep_total_debit) + ": " + priceFormat(debitTotal, true));
            setFooterText(1, getLang(R.string.rep_total_credit) + ": " + priceFormat(creditTotal, true));
        }

        setFooterText(3, getLang(R.string.rep_balance) + ": " + priceFormat(debitTotal - creditTotal, true));

        if (isDetails) {
            showMessageOnUi(4, getLang(R.string.rep_quantity) + ": " + AppStorage.formatWithQtyDecimals(totalAmount, true));
        }
    }

    /**
     * Handles rows that arrive already built: it only sums, formats and links them. Rows whose
     * column 10 equals the currentBalanceText extra feed the debit and credit footers; that test
     * runs before column 10 is translated through getLang. data.rowStates must already hold an
     * object for every row, since this code writes into them rather than creating them.
     */
    public final void buildBalanceOnly(ReportAdapter data) {
        isDetails = getExtrasBool("isDetails");
        String currentBalanceText = getExtrasStr("currentBalanceText");
        customerMobile = getExtrasStr("CustomerMobile");
        data.setFilterRange(34, 35);
        double debitTotal = 0;
        double creditTotal = 0;
        double groupCount = 0;
        double totalAmount = 0;
        double totalStamp = 0;

        for (int i = 0; i < data.cells[0].length; i++) {
            if (data.cells[10][i].equals(currentBalanceText)) {
                debitTotal += ArbConvert.StrToDouble(data.cells[7][i]);
                creditTotal += ArbConvert.StrToDouble(data.cells[8][i]);
                groupCount += 1;
            }

            data.cells[10][i] = getLang(data.cells[10][i]);

            data.cells[13][i] = AppStorage.formatAmountString(data.cells[13][i]);
            data.cells[14][i] = AppStorage.formatAmountString(data.cells[14][i]);
            data.cells[15][i] = priceFormat(data.cells[15][i]);
            data.cells[16][i] = priceFormat(data.cells[16][i]);
            data.cells[7][i] = priceFormat(data.cells[7][i]);
            data.cells[8][i] = priceFormat(data.cells[8][i]);

            totalAmount += ArbConvert.strToFloat(data.cells[13][i]);
            totalStamp += ArbConvert.strToFloat(data.cells[14][i]);

            // Same GuidState slots that buildStatement fills from its arrays, here read from
            // columns 25, 24, 33, 23 and 26.
            data.rowStates[i].guid1 = data.cells[25][i];
            data.rowStates[i].guid6 = data.cells[24][i];
            data.rowStates[i].guid4 = data.cells[33][i];
            data.rowStates[i].guid2 = data.cells[23][i];
            data.rowStates[i].guid3 = data.cells[26][i];
        }

        // The balance footer is skipped when the debit and credit totals are equal; the bonus
        // quantity summed from column 14 shows only with details and a nonzero sum.
        if (groupCount > 1) {
            setFooterText(0, getLang(R.string.rep_total_debit) + ": " + priceFormat(debitTotal, true));
            setFooterText(1, getLang(R.string.rep_total_credit) + ": " + priceFormat(creditTotal, true));
        }

        double balance = debitTotal - creditTotal;
        if (balance != 0.0D) {
            setFooterText(3, getLang(R.string.rep_balance) + ": " + priceFormat(balance, true));
        }

        if (isDetails) {
            showMessageOnUi(4, getLang(R.string.rep_quantity) + ": " + AppStorage.formatWithQtyDecimals(totalAmount, true));
        }
        if ((isDetails) && (totalStamp != 0.0D)) {
            showMessageOnUi(5, getLang(R.string.rep_bonus_qty) + ": " + AppStorage.formatWithQtyDecimals(totalStamp, true));
        }
    }

    /**
     * Sums debit minus credit of posted, non-recycled entry lines dated before dateFrom2, so a
     * positive result is a debit balance, with 0 as the fallback when nothing matches. A non-zero
     * accountGuid restricts the sum to that account; otherwise it covers the accounts of the
     * Customers row with the given GUID. The user and cost filters match those of the row loaders.
     */
    public final double getBalanceBefore(String customerGuid, String accountGuid) {
        String sql = "" +
                "select Coalesce(sum(EntryBondsItems.Debit - EntryBondsItems.Credit), 0) as Balance " +
                "from EntryBonds " +
                " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                " where EntryBonds.Date < '" + dateFrom2 + "' " +
                "and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0))  ";

        sql = sql + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

        if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "' )";
        } else {
            sql = sql + " and (EntryBondsItems.AccountGUID in (select AccountGUID from Customers where GUID = '" + customerGuid + "') )";
        }

        if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and EntryBonds.UserGUID = '" + userGuid + "' ";
        }
        // The cost filter takes lines on the cost itself or on its direct children, one ParentGUID
        // level deep.
        if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql +
                    " and (EntryBondsItems.CostGUID = '" + costGuid + "' " +
                    "or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
        }

        return AppContext.getDatabase().getDoubleSQL(sql, "Balance", 0.0D);
    }

    /**
     * Bubble sort of slots 0 to size-1 by rowMeta[meta], compared as strings; full passes repeat
     * until one makes no swap. Each swap moves the row's cells, all rowMeta rows, both color
     * arrays and the four GUID arrays together so they stay aligned. Equal keys are never swapped,
     * which keeps earlier order among ties.
     */
    public final void sortRows(int meta, int size) {
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < size - 1; i++) {
                if (rowMeta[meta][i].compareTo(rowMeta[meta][(i + 1)]) > 0) {
                    for (int j = 0; j < cells.length; j++) {
                        String temp = cells[j][i];
                        cells[j][i] = cells[j][(i + 1)];
                        cells[j][(i + 1)] = temp;
                    }
                    for (int j = 0; j < rowMeta.length; j++) {
                        String temp = rowMeta[j][i];
                        rowMeta[j][i] = rowMeta[j][(i + 1)];
                        rowMeta[j][(i + 1)] = temp;
                    }
                    for (int[] colors : new int[][]{rowColors, rowStates}) {
                        int tempColor = colors[i];
                        colors[i] = colors[(i + 1)];
                        colors[(i + 1)] = tempColor;
                    }
                    for (String[] guids : new String[][]{entryGuids, itemGuids, rowAccountGuids, rowCustomerGuids}) {
                        String tempGuid = guids[i];
                        guids[i] = guids[(i + 1)];
                        guids[(i + 1)] = tempGuid;
                    }
                    changed = true;
                }
            }
        }
    }

    /**
     * Appends after currentRow one kind "10" row per bond entry line of accountGuid inside the
     * period, ordered by entry number. It returns the new last slot, which equals currentRow when
     * the query returns nothing. The block is converted into currencyGuid2 before it is added into
     * totalDebit and totalCredit, so the totals are in the target currency; customerGuid only tags
     * the rows for sorting.
     */
    public final int loadBondRows(int currentRow, String accountGuid, String customerGuid) {
        int sumBlock;
        int blockStart = -1;
        sumBlock = -1;
        String sql = "" +
                " select EntryBonds.GUID, Bonds.Number, Bonds.NumberRegester, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit," +
                " Coalesce(BondsPatterns." + AppContext.getNameColumn() + ", '') as BondName," +
                " EntryBondsItems.Notes, Coalesce(Users." + AppContext.getNameColumn() + ", '') as UserName," +
                " EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal" +
                " from EntryBonds " +
                " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
                " inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
                " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +
                " left join Users on Users.Guid = EntryBonds.UserGUID " +
                " where EntryBonds.Date >= '" + dateFrom2 + "'" +
                " and EntryBonds.Date <= '" + dateTo2 + "'";

        sql = sql + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

        if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and EntryBonds.UserGUID = '" + userGuid + "'";
        }
        // patternsWhere is pasted into IN (...) as given, so it must already be a valid SQL value
        // list.
        if (!patternsWhere.equals("")) {
            sql = sql + " and BondsPatternsGUID in (" + patternsWhere + ")";
        }
        if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql +
                    " and (EntryBondsItems.CostGUID = '" + costGuid + "' " +
                    "or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
        }
        sql = sql + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "') ";

        sql = sql + " order by EntryBonds.Number ";

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // sumBlock tracks the last written slot and blockStart the first, giving the range
                // handed to convertRows.
                sumBlock = currentRow + 1;
                if (blockStart == -1) {
                    blockStart = sumBlock;
                }
                rowMeta[3][sumBlock] = "10";
                rowMeta[2][sumBlock] = customerGuid;
                // Dates keep their first 10 characters, used both for display and as the sort key.
                rowMeta[1][sumBlock] = cursor.getDate("Date").substring(0, 10);
                rowColors[sumBlock] = Color.BLACK;

                cells[0][sumBlock] = cursor.getDate("Date").substring(0, 10);
                cells[4][sumBlock] = cursor.getStr("BondName");
                cells[1][sumBlock] = cursor.getStr("Number");
                cells[7][sumBlock] = cursor.getStr("Debit");
                cells[8][sumBlock] = cursor.getStr("Credit");
                cells[10][sumBlock] = cursor.getStr("Notes");
                cells[21][sumBlock] = cursor.getStr("UserName");
                cells[22][sumBlock] = cursor.getStr("NumberRegester");
                // Currency GUID and value go into columns 36 and 37, the columns passed to
                // convertRows below.
                cells[36][sumBlock] = cursor.getGuid("CurrencyGUID");
                cells[37][sumBlock] = cursor.getStr("CurrencyVal");

                entryGuids[sumBlock] = cursor.getGuid("GUID");
                currentRow = sumBlock;
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if ((blockStart != -1) && (sumBlock != -1)) {
            int[] val = new int[]{7, 8};
            convertRows(cells, blockStart, sumBlock, currencyGuid2, 0, 36, 37, val);

            for (int i = blockStart; i <= sumBlock; i++) {
                totalDebit += ArbConvert.StrToDouble(cells[7][i]);
                totalCredit += ArbConvert.StrToDouble(cells[8][i]);
            }
        }
        return currentRow;
    }

    /**
     * Records accountGuid in accountsDone, taking the next of its 1000 slots even when no rows
     * follow. It then appends the account's entry lines for the period, kept by the bill and bond
     * conditions below, exactly as loadBondRows does: kind "10" rows, the block converted to
     * currencyGuid2, then added to the running totals. Returns the new last slot.
     */
    public final int loadUnlinkedEntries(int currentRow, String accountGuid, String customerGuid) {
        lastAccountIndex += 1;
        accountsDone[lastAccountIndex] = accountGuid;

        int sumBlock;
        int blockStart = -1;
        sumBlock = -1;

        String sql = "" +
                " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBondsItems.Debit, EntryBondsItems.Credit," +
                " EntryBondsItems.Notes , Coalesce(Users." + AppContext.getNameColumn() + ", '') as UserName, EntryBondsItems.CurrencyGUID, EntryBondsItems.CurrencyVal" +
                " from EntryBonds " +
                " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                " left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
                " left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
                " left join Users on Users.Guid = EntryBonds.UserGUID " +
                " where EntryBonds.Date >= '" + dateFrom2 + "'" +
                " and EntryBonds.Date <= '" + dateTo2 + "'";

        sql = sql + " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";

        if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql + " and EntryBonds.UserGUID = '" + userGuid + "'";
        }
        if (!costGuid.equals("00000000-0000-0000-0000-000000000000")) {
            sql = sql +
                    " and (EntryBondsItems.CostGUID = '" + costGuid + "' " +
                    "or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
        }
        sql = sql + " and (EntryBondsItems.AccountGUID = '" + accountGuid + "') ";

        // Only entries that belong to neither a bill nor a bond
        sql = sql + " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
        sql = sql + " and (COALESCE(Bonds.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";

        sql = sql + " order by EntryBonds.Number ";

        ArbDbCursor cursor = null;
        try {
            cursor = AppContext.getDatabase().rawQuery(sql);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                sumBlock = currentRow + 1;
                if (blockStart == -1) {
                    blockStart = sumBlock;
                }
                rowMeta[3][sumBlock] = "10";
                rowMeta[2][sumBlock] = customerGuid;
                rowMeta[1][sumBlock] = cursor.getDate("Date").substring(0, 10);
                rowColors[sumBlock] = -13555837;

                cells[0][sumBlock] = cursor.getDate("Date").substring(0, 10);
                // Column 4 gets the bill_linked_bills label, which buildStatement later extends
                // with the entry number from column 1.
                cells[4][sumBlock] = getLang(R.string.bill_linked_bills);
                cells[1][sumBlock] = cursor.getStr("Number");
                cells[7][sumBlock] = cursor.getStr("Debit");
                cells[8][sumBlock] = cursor.getStr("Credit");
                cells[10][sumBlock] = cursor.getStr("Notes");
                cells[21][sumBlock] = cursor.getStr("UserName");

                entryGuids[sumBlock] = cursor.getGuid("GUID");
                cells[36][sumBlock] = cursor.getGuid("CurrencyGUID");
                cells[37][sumBlock] = cursor.getStr("CurrencyVal");
                currentRow = sumBlock;
                cursor.moveToNext();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if ((blockStart != -1) && (sumBlock != -1)) {
            int[] val = new int[]{7, 8};
            convertRows(cells, blockStart, sumBlock, currencyGuid2, 0, 36, 37, val);

            for (int i = blockStart; i <= sumBlock; i++) {
                totalDebit += ArbConvert.StrToDouble(cells[7][i]);
                totalCredit += ArbConvert.StrToDouble(cells[8][i]);
            }
        }
        return currentRow;
    }

    /**
     * Fills accountGuids from the AccountGUID column of the inherited sqlSecondary query, in
     * cursor order. With no rows the field keeps its previous value; a failure is logged as
     * Acc1249 together with the SQL text and not rethrown, so buildStatement carries on.
     */
    public final void loadAccountGuids() {
        ArbDbCursor cursor = null;
        try {
            try {
                // The inner finally closes the cursor whether or not reading fails, before the
                // outer catch logs anything.
                cursor = AppContext.getDatabase().rawQuery(sqlSecondary);
                if (cursor.getCountRow() != 0) {
                    accountGuids = new String[cursor.getCountRow()];
                    cursor.moveToFirst();
                    int index = -1;
                    while (!cursor.isAfterLast()) {
                        index++;
                        accountGuids[index] = cursor.getStr("AccountGUID");
                        cursor.moveToNext();
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1249", e);
            ArbGlobal.addMes(sqlSecondary);
        }
    }
}
