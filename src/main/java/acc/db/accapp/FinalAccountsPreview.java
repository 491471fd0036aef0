/*
 * Builds a final-accounts report inside a ReportAdapter whose cells are column-major,
 * cells[column][row]. setFilter reads the report extras into fields and picks one of two paths:
 * buildCostReport only formats and tags the rows already loaded, while buildStandardReport
 * rebuilds the whole table. That rebuild loads the account tree in pre-order through
 * loadChildAccounts and copies it into sourceRows and sourceNodes. It then posts each original row
 * and the materials value with applyAdjustment and nets the group totals. Finally it lays each
 * group and its members out into resultRows and resultNodes, which replace the adapter's cells.
 */
package acc.db.accapp;

import android.graphics.Color;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

public class FinalAccountsPreview extends ReportPreview {
    /**
     * Working table indexed [column][row] like adapter.cells. Column 13 holds the code-name label,
     * column 6 the account GUID, and columns 1 and 8 the two balance sides.
     */
    public String[][] sourceRows;
    /**
     * Output table with one row slot per loaded account. Columns 0-5 and 7-12 hold values by
     * depth, and columns 6 and 13 hold the labels for the two sides.
     */
    public String[][] resultRows;
    public boolean isCost = false;
    public int costIndex = 0;
    public String priceField = "", costGuid = "00000000-0000-0000-0000-000000000000", startDate = "", endDate = ""
            , debitFinalGuid = "", creditFinalGuid = "";
    public boolean includeEmpty = true, includeNegative = true;
    public ArrayList accountList;
    /**
     * Parallel to sourceRows: entry r describes the account in row r.
     */
    public AccountNode[] sourceNodes;
    /**
     * Parallel to resultRows; it decides each output row's colors.
     */
    public AccountNode[] resultNodes;

@Override
public final void setFilter(ReportAdapter reportAdapter) {
    // Every field is filled before either builder runs, since both read them. An exception while
    // reading or building is logged under Acc1067 and not rethrown.
    try {
        this.startDate = getExtrasStr("StartDate");
        this.endDate = getExtrasStr("EndDate");
        this.debitFinalGuid = AppOptions.debitFinalGuid;
        this.creditFinalGuid = AppOptions.creditFinalGuid;
        this.includeEmpty = getExtrasBool("isEmptyAccounts");
        this.includeNegative = getExtrasBool("isNegativeBalance");

        this.isCost = getExtrasBool("isCost");
        this.costIndex = getExtrasInt("indexCost");
        this.priceField = getExtrasStr("fieldPrice");
        this.costGuid = getExtrasGUID("costGUID");

        // The inherited noConversion flag chooses formatting-only mode over the full rebuild.
        if (this.noConversion) {
            buildCostReport(reportAdapter);
        } else {
            buildStandardReport(reportAdapter);
        }
    } catch (Exception err) {
        ArbGlobal.addError("Acc1067", err);
    }
}

/**
 * Posts one amount pair to every row in 0..maxRow whose column 6 equals accountGuid. The row
 * itself gets only the net: column 1 grows by debitValue minus creditValue when that is positive,
 * and otherwise column 8 grows by creditValue minus debitValue. Each ancestor found by the inner
 * loop gets both raw amounts. So debitValue 100 with creditValue 30 adds 70 to the row's column 1,
 * but adds 100 and 30 to an ancestor's columns 1 and 8.
 */
public final void applyAdjustment(String accountGuid, int maxRow, double debitValue, double creditValue) {
    boolean returnFlag = false;
    for (int r = 0; r <= maxRow; r++) {
        String currentGuid = this.sourceRows[6][r];
        if (currentGuid.equals(accountGuid)) {
            if (debitValue > creditValue) {
                this.sourceRows[1][r] = Double.toString(ArbConvert.StrToDouble(this.sourceRows[1][r]) + (debitValue - creditValue));
            } else {
                this.sourceRows[8][r] = Double.toString(ArbConvert.StrToDouble(this.sourceRows[8][r]) + (creditValue - debitValue));
            }
            returnFlag = false;
            // Worked case: a row at depth 3 updates the nearest earlier parent at depth 2, then
            // the nearest parent before that at depth 1. A depth-1 row starts at target 0, which
            // no loaded node has, so no ancestor changes.
            int targetLevel = this.sourceNodes[r].depth - 1;
            // The search starts one depth above the row. One flagged row per lower depth is
            // updated, stopping after depth 1. This relies on the pre-order built by
            // loadChildAccounts.
            for (int i = r - 1; i >= 0 && !returnFlag; i--) {
                if (this.sourceNodes[i].hasChildren 
                        && this.sourceNodes[i].depth == targetLevel) {
                    this.sourceRows[8][i] = Double.toString(ArbConvert.StrToDouble(this.sourceRows[8][i]) + creditValue);
                    this.sourceRows[1][i] = Double.toString(ArbConvert.StrToDouble(this.sourceRows[1][i]) + debitValue);
                    targetLevel--;
                    if (targetLevel == 0) {
                        returnFlag = true;
                    }
                }
            }
        }
    }
}

public final void buildStandardReport(ReportAdapter adapter) throws Exception {
    // The materials value is fetched only when at least one final-account GUID is non-zero. A
    // negative value is set to 0 unless negative balances were requested.
    double totalCost = 0.0;
    if (!this.debitFinalGuid.equals("00000000-0000-0000-0000-000000000000")
            || !this.creditFinalGuid.equals("00000000-0000-0000-0000-000000000000")) {
        totalCost = AccountUtils.getMaterialsValue(this.priceField, this.isCost, this.startDate, this.endDate, this.costGuid, this.costIndex);
    }
    if (totalCost < 0.0 && !this.includeNegative) {
        totalCost = 0.0;
    }
    int borderColor = AppContext.getTextColor();
    // Capacity is fixed at 10000 rows, so the account tree must fit in that many. The column count
    // follows the incoming adapter, which needs at least 14 columns because column 13 is written.
    this.sourceRows = new String[adapter.cells.length][10000];

    this.sourceNodes = new AccountNode[10000];
    this.resultNodes = new AccountNode[10000];

    // Every cell starts as an empty string, so later StrToDouble and equals calls never meet null.
    // Every node slot is allocated too, including the unused ones that the group passes scan.
    for (int j = 0; j < this.sourceRows[1].length; j++) {
        for (int k = 0; k < this.sourceRows.length; k++) {
            this.sourceRows[k][j] = "";
            this.sourceNodes[j] = new AccountNode();
            this.resultNodes[j] = new AccountNode();
        }
    }

    this.accountList = new ArrayList();
    int nodeCount = 0;
    // Fills accountList in pre-order from the top level, whose nodes get depth 1.
    loadChildAccounts(nodeCount, "00000000-0000-0000-0000-000000000000");

    for (int m = 0; m < this.accountList.size(); m++) {
        nodeCount++;
        // The column 13 label is code-latinName when the profile is active and a Latin name
        // exists, and code-name otherwise. The rest of the node is copied, so sourceNodes matches
        // sourceRows row for row.
        if (AppOptions.isActiveProfile() && !((AccountNode)this.accountList.get(m)).latinName.equals("")) {
            this.sourceRows[13][nodeCount - 1] = ((AccountNode)this.accountList.get(m)).code + "-" + ((AccountNode)this.accountList.get(m)).latinName;
        } else {
            this.sourceRows[13][nodeCount - 1] = ((AccountNode)this.accountList.get(m)).code + "-" + ((AccountNode)this.accountList.get(m)).name;
        }
        this.sourceRows[6][nodeCount - 1] = ((AccountNode)this.accountList.get(m)).guid;
        this.sourceNodes[nodeCount - 1].hasChildren = ((AccountNode)this.accountList.get(m)).hasChildren;
        this.sourceNodes[nodeCount - 1].isGroup = ((AccountNode)this.accountList.get(m)).isGroup;
        this.sourceNodes[nodeCount - 1].finalGuid = ((AccountNode)this.accountList.get(m)).finalGuid;
        this.sourceNodes[nodeCount - 1].guid = ((AccountNode)this.accountList.get(m)).guid;
        this.sourceNodes[nodeCount - 1].depth = ((AccountNode)this.accountList.get(m)).depth;
        this.sourceNodes[nodeCount - 1].parentGuid = ((AccountNode)this.accountList.get(m)).parentGuid;
    }
    int n;
    // Each original report row is posted by its column 6 GUID, with column 8 passed as debitValue
    // and column 1 as creditValue. This happens before the adapter's cells are replaced.
    for (n = 0; n < adapter.cells[0].length; n++) {
        applyAdjustment(adapter.cells[6][n], nodeCount - 1, ArbConvert.StrToDouble(adapter.cells[8][n]), ArbConvert.StrToDouble(adapter.cells[1][n]));
    }
    if (totalCost != 0.0) {
        // A row matching creditFinalGuid gets totalCost in column 8, and one matching
        // debitFinalGuid gets it in column 1; each is also rolled up to its ancestors. When both
        // GUIDs name the same account, only the credit branch runs because of continue.
        for (int i1 = 0; i1 <= nodeCount - 1; i1++) {
            if (this.sourceRows[6][i1].equals(this.creditFinalGuid)) {
                applyAdjustment(this.sourceRows[6][i1], nodeCount - 1, 0.0D, totalCost);
                continue;
            }
            if (this.sourceRows[6][i1].equals(this.debitFinalGuid)) {
                applyAdjustment(this.sourceRows[6][i1], nodeCount - 1, totalCost, 0.0D);
                continue;
            }
        }
    }
    int i2;
    // First group pass: each group row's net is the sum over leaf accounts whose finalGuid is that
    // group. It goes to column 8 if that side is larger and to column 1 otherwise. The scan covers
    // all 10000 slots.
    for (i2 = 0; i2 < this.sourceRows[1].length; i2++) {
        if (this.sourceNodes[i2].isGroup) {
            String str = this.sourceNodes[i2].guid;
            double d1 = 0.0D;
            double d2 = 0.0D;
            for (int i = 0; i < this.sourceRows[1].length; i++) {
                if (!this.sourceNodes[i].hasChildren && this.sourceNodes[i].finalGuid.equals(str)) {
                    d1 += ArbConvert.StrToDouble(this.sourceRows[8][i]);
                    d2 += ArbConvert.StrToDouble(this.sourceRows[1][i]);
                }
            } 
            if (d1 > d2) {
                this.sourceRows[8][i2] = Double.toString(d1 - d2);
            } else {
                this.sourceRows[1][i2] = Double.toString(d2 - d1);
            } 
        } 
    } 
    // The second pass walks backwards because pre-order puts nested groups after their parent, so
    // each child group is finished before its parent adds it. Example: own values of 20 in column
    // 8 and 30 in column 1, plus a child group at 50 in column 8, give 70 against 30. Column 8
    // becomes 40 and column 1 is blanked.
    for (i2 = this.sourceRows[1].length - 1; i2 >= 0; i2--) {
        if (this.sourceNodes[i2].isGroup) {
            String str = this.sourceNodes[i2].guid;
            double d1 = ArbConvert.StrToDouble(this.sourceRows[8][i2]);
            double d2 = ArbConvert.StrToDouble(this.sourceRows[1][i2]);
            for (int i = 0; i < this.sourceRows[1].length; i++) {
                if (this.sourceNodes[i].isGroup && this.sourceNodes[i].parentGuid.equals(str)) {
                    d1 += ArbConvert.StrToDouble(this.sourceRows[8][i]);
                    d2 += ArbConvert.StrToDouble(this.sourceRows[1][i]);
                }
            } 
            if (d1 > d2) {
                this.sourceRows[8][i2] = Double.toString(d1 - d2);
                this.sourceRows[1][i2] = "";
            } else {
                this.sourceRows[1][i2] = Double.toString(d2 - d1);
                this.sourceRows[8][i2] = "";
            } 
        } 
    } 
    // One output slot per loaded account.
    this.resultRows = new String[this.sourceRows.length][nodeCount];
    for (int i3 = 0; i3 < this.resultRows.length; i3++) {
        for (int j2 = 0; j2 < this.resultRows[1].length; j2++)
            this.resultRows[i3][j2] = ""; 
    } 
    String str1 = SqlHelpers.concatTwo("00\n01\n01\n03\n04\n05\n06", "\n07");
    double d = 0.0D;
    double d3 = 0.0D;
    int i4 = 0;
    n = -1;
    // For each group in tree order, this writes a header row labelled and valued on the side with
    // the positive balance (columns 13 and 7, or 6 and 0). It then writes the group's member
    // accounts, which are those whose finalGuid is the group.
    while (i4 < this.sourceRows[1].length) {
        if (this.sourceNodes[i4].isGroup) {
            if (ArbConvert.StrToDouble(this.sourceRows[8][i4]) > 0.0D) {
                n++;
                this.resultRows[13][n] = this.sourceRows[13][i4];
                this.resultRows[7][n] = this.sourceRows[8][i4];
                this.resultNodes[n] = this.sourceNodes[i4];
            } else if (ArbConvert.StrToDouble(this.sourceRows[1][i4]) > 0.0D) {
                n++;
                this.resultRows[6][n] = this.sourceRows[13][i4];
                this.resultRows[0][n] = this.sourceRows[1][i4];
                this.resultNodes[n] = this.sourceNodes[i4];
            } else {
                n++;
                this.resultRows[13][n] = this.sourceRows[13][i4];
                this.resultNodes[n] = this.sourceNodes[i4];
            } 
            // flagC is reset for each group and set again by each depth-1 parent account. Because
            // members follow in pre-order, that parent's descendants land on the same side until
            // the next depth-1 parent. Members before any depth-1 parent take the columns 0-5
            // side.
            boolean flagC = false;
            for (int i5 = 0; i5 < this.resultRows[1].length; i5++) {
                if (this.sourceNodes[i5].finalGuid.equals(this.sourceNodes[i4].guid)) {
                    double d1 = ArbConvert.StrToDouble(this.sourceRows[8][i5]);
                    double d2 = ArbConvert.StrToDouble(this.sourceRows[1][i5]);
                    if (this.sourceNodes[i5].hasChildren && this.sourceNodes[i5].depth == 1) {
                        if (d1 > d2) {
                            flagC = true;
                        } else {
                            flagC = false;
                        }
                    }
                    // Group accounts always appear; other accounts appear when empty accounts are
                    // included or when their net is non-zero.
                    if (this.sourceNodes[i5].isGroup || this.includeEmpty || d1 - d2 != 0.0D) {
                        if (flagC) {
                            n++;
                            this.resultRows[13][n] = this.sourceRows[13][i5];
                            // The value column is the side's base plus depth minus one, capped at
                            // depth 6. Depth 1 uses column 7, depth 3 uses 9 and depth 7 uses 12.
                            // Only depth-1 values feed the totals d and d3.
                            if (this.sourceNodes[i5].depth == 1) {
                                this.resultRows[7][n] = Double.toString(d1 - d2);
                                d += d1 - d2;
                            } else if (this.sourceNodes[i5].depth == 2) {
                                this.resultRows[8][n] = Double.toString(d1 - d2);
                            } else if (this.sourceNodes[i5].depth == 3) {
                                this.resultRows[9][n] = Double.toString(d1 - d2);
                            } else if (this.sourceNodes[i5].depth == 4) {
                                this.resultRows[10][n] = Double.toString(d1 - d2);
                            } else if (this.sourceNodes[i5].depth == 5) {
                                this.resultRows[11][n] = Double.toString(d1 - d2);
                            } else {
                                this.resultRows[12][n] = Double.toString(d1 - d2);
                            } 
                            this.resultNodes[n] = this.sourceNodes[i5];
                        } else {
                            n++;
                            this.resultRows[6][n] = this.sourceRows[13][i5];
                            // Mirror of the branch above on columns 0-5 using d2 minus d1. A
                            // depth-3 member with d1 10 and d2 25 writes 15.0 into column 2.
                            if (this.sourceNodes[i5].depth == 1) {
                                this.resultRows[0][n] = Double.toString(d2 - d1);
                                d3 += d2 - d1;
                            } else if (this.sourceNodes[i5].depth == 2) {
                                this.resultRows[1][n] = Double.toString(d2 - d1);
                            } else if (this.sourceNodes[i5].depth == 3) {
                                this.resultRows[2][n] = Double.toString(d2 - d1);
                            } else if (this.sourceNodes[i5].depth == 4) {
                                this.resultRows[3][n] = Double.toString(d2 - d1);
                            } else if (this.sourceNodes[i5].depth == 5) {
                                this.resultRows[4][n] = Double.toString(d2 - d1);
                            } else {
                                this.resultRows[5][n] = Double.toString(d2 - d1);
                            } 
                            this.resultNodes[n] = this.sourceNodes[i5];
                        } 
                    }
                } 
            } 
        } 
        i4++;
    } 
    str1 = SqlHelpers.concatTwo(str1, "\n08");
    // n counts written rows starting from -1, so n + 1 is the output size. With no group accounts
    // the report becomes empty.
    adapter.initRows(n + 1);

    // cells is replaced by the first n + 1 result rows and keeps the source column count.
    adapter.cells = new String[this.sourceRows.length][n + 1];
    for (int i6 = 0; i6 < adapter.cells[1].length; i6++) {
        for (int j2 = 0; j2 < adapter.cells.length; j2++) {
            adapter.cells[j2][i6] = this.resultRows[j2][i6];
        }
    }

    new StringBuilder().append(str1).append("\n09");
    // Only value columns are formatted; label columns 6 and 13 keep their text.
    for (int i7 = 0; i7 < adapter.cells[1].length; i7++) {
        adapter.cells[8][i7] = priceFormat(adapter.cells[8][i7]);
        adapter.cells[1][i7] = priceFormat(adapter.cells[1][i7]);
        adapter.cells[9][i7] = priceFormat(adapter.cells[9][i7]);
        adapter.cells[2][i7] = priceFormat(adapter.cells[2][i7]);
        adapter.cells[10][i7] = priceFormat(adapter.cells[10][i7]);
        adapter.cells[3][i7] = priceFormat(adapter.cells[3][i7]);
        adapter.cells[11][i7] = priceFormat(adapter.cells[11][i7]);
        adapter.cells[4][i7] = priceFormat(adapter.cells[4][i7]);
        adapter.cells[12][i7] = priceFormat(adapter.cells[12][i7]);
        adapter.cells[5][i7] = priceFormat(adapter.cells[5][i7]);
        adapter.cells[7][i7] = priceFormat(adapter.cells[7][i7]);
        adapter.cells[0][i7] = priceFormat(adapter.cells[0][i7]);
    } 
    adapter.bgColors = new int[adapter.cells[1].length];
    adapter.fgColors = new int[adapter.cells[1].length];
    adapter.rowCount = adapter.cells[1].length;
    // Colors follow the node kind. Groups use AppContext.getTextColor() as their text color, while
    // leaf accounts and other parent accounts each get their own fixed background.
    for (int i8 = 0; i8 < adapter.cells[1].length; i8++) {
        adapter.bgColors[i8] = -1;
        if (this.resultNodes[i8].isGroup) {
            adapter.fgColors[i8] = borderColor;
            adapter.bgColors[i8] = -16744447;
            continue;
        } 
        if (!this.resultNodes[i8].hasChildren) {
            adapter.fgColors[i8] = -2;
            adapter.bgColors[i8] = -12175912;
            continue;
        } 
        adapter.fgColors[i8] = -2;
        adapter.bgColors[i8] = Color.BLACK;
    } 
    // d and d3 are the depth-1 totals from the two sides, shown as the credit total and the debit
    // total respectively.
    StringBuilder sb = new StringBuilder();
    SqlHelpers.appendLocalized(": ", R.string.rep_final_total_credit, sb);
    showMessageOnUi(0, sb.append(priceFormat(d)).toString());

    sb = new StringBuilder();
    SqlHelpers.appendLocalized(": ", R.string.rep_final_total_debit, sb);
    showMessageOnUi(1, sb.append(priceFormat(d3)).toString());
}

/**
 * Keeps the loaded rows and only formats value columns 0-5 and 7-12. Each row state's guid2 takes
 * column 14, or column 15 when 14 is empty; with both empty it is left as it was.
 */
public final void buildCostReport(ReportAdapter adapter) {
    adapter.applyRowColors(16, 17);
    for (int i = 0; i < adapter.cells[0].length; i++) {
        adapter.cells[1][i] = priceFormat(adapter.cells[1][i]);
        adapter.cells[2][i] = priceFormat(adapter.cells[2][i]);
        adapter.cells[3][i] = priceFormat(adapter.cells[3][i]);
        adapter.cells[4][i] = priceFormat(adapter.cells[4][i]);
        adapter.cells[5][i] = priceFormat(adapter.cells[5][i]);
        adapter.cells[0][i] = priceFormat(adapter.cells[0][i]);
        adapter.cells[8][i] = priceFormat(adapter.cells[8][i]);
        adapter.cells[9][i] = priceFormat(adapter.cells[9][i]);
        adapter.cells[10][i] = priceFormat(adapter.cells[10][i]);
        adapter.cells[11][i] = priceFormat(adapter.cells[11][i]);
        adapter.cells[12][i] = priceFormat(adapter.cells[12][i]);
        adapter.cells[7][i] = priceFormat(adapter.cells[7][i]);
        if (!adapter.cells[14][i].equals(""))
            adapter.rowStates[i].guid2 = adapter.cells[14][i];
        else if (!adapter.cells[15][i].equals(""))
            adapter.rowStates[i].guid2 = adapter.cells[15][i];
    }
}

/**
 * Appends each child of parentGuid to accountList in Code order, then recurses into it. The list
 * therefore ends in pre-order, with every parent before its descendants. Returns whether
 * parentGuid had any child, and the caller uses that to mark its node hasChildren. Each depth is
 * parentDepth + 1, so the root call with 0 gives depth 1 at the top.
 */
public final boolean loadChildAccounts(int parentDepth, String parentGuid) throws Exception {
        String str;
        boolean returnFlag = false;
        str = SqlHelpers.concatThree(" select GUID, Name, Code, LatinName, Type, FinalGUID from Accounts  where ParentGUID = '", parentGuid, "'  order by Code ");
        ArbDbCursor cur = AppContext.getDatabase().rawQuery(str);
        // The cursor is closed in finally even when the recursion throws. Each level keeps its
        // cursor open while its children load.
        try {
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                returnFlag = true;
                AccountNode c = new AccountNode();
                c.guid = "00000000-0000-0000-0000-000000000000";
                c.finalGuid = "00000000-0000-0000-0000-000000000000";
                c.parentGuid = "00000000-0000-0000-0000-000000000000";
                c.code = "";
                c.name = "";
                c.latinName = "";
                c.hasChildren = false;
                c.isGroup = false;
                c.depth = 0;
                c.guid = cur.getGuid("GUID");
                c.code = cur.getStr("Code");
                c.name = cur.getStr("Name");
                c.latinName = cur.getStr("LatinName");
                // Only Type 2 rows become group nodes, which the report lays out as sections.
                c.isGroup = (cur.getInt("Type") == 2);
                c.finalGuid = cur.getGuid("FinalGUID");
                c.parentGuid = parentGuid;
                c.depth = parentDepth + 1;
                this.accountList.add(c);
                if (loadChildAccounts(((AccountNode)this.accountList.get(this.accountList.size() - 1)).depth, ((AccountNode)this.accountList.get(this.accountList.size() - 1)).guid)) {
                    c.hasChildren = true;
                }
            }
        } finally {
            if (cur != null)
                cur.close();
        }
        return returnFlag;
    }
}
