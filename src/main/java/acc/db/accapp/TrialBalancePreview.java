/*
 * Builds a trial-balance report in a ReportAdapter and shows two totals for it. setFilter reads
 * the report options from the extras, then takes one of two paths. buildSimpleTable only formats
 * rows that are already in re.cells. buildBalanceTable rebuilds the rows: it loads an account tree
 * into a scratch grid in tree order, and adds opening sums from the sqlSecondary query and period
 * sums from the incoming cells to each account and its parent rows. It then nets every amount
 * pair, filters the rows by the show flags and writes the kept rows back into re.cells. Both paths
 * sum the closing columns of rows that are not main accounts into the two on-screen totals.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class TrialBalancePreview extends ReportPreview {
		/**
		 * These flags start false and are set in setFilter. buildBalanceTable uses the first three
		 * to filter rows, and showTotal to choose between raw and netted totals.
		 */
		public boolean showChildAccounts, showMainAccounts, showEmptyAccounts, showTotal;
		public String accountGuid;
    /**
     * Column-major copy of the sqlSecondary result, so queryResult[c][r] is column c of row r and
     * queryResult[0].length is the row count. Column 0 is read as the account guid, and columns 1
     * and 2 as the two opening sides.
     */
    public String queryResult[][];
    /**
     * Scratch table in re.cells' column layout with a fixed capacity of 10000 rows: column 0 holds
     * the code, 1 the name, 8 the guid, and 2 to 7 three pairs of amounts.
     */
    public String grid[][];
    public String filteredGrid[][];
    /**
     * True for a grid row whose account has children. The parent walks add only to such rows, and
     * such rows are left out of the totals.
     */
    public boolean rowFlags[];
    public boolean filteredFlags[];
   	public String rowGuids[];
   	public int rowLevels[];
	public TrialBalancePreview() {
		showChildAccounts = false;
		showMainAccounts = false;
		showEmptyAccounts = false;		
		showTotal = false;
	}
	@Override
	public final void setFilter(ReportAdapter re) {
		try {
			showChildAccounts = getExtrasBool("isChildAccounts");
			showMainAccounts = getExtrasBool("isMainAccounts");
			showEmptyAccounts = getExtrasBool("isEmptyAccounts");					
			showTotal = getExtrasBool("isShowTotal");					
			accountGuid = getExtrasStr("AccountGUID");
			if (noConversion)
      	buildSimpleTable(re);
			else 
      	buildBalanceTable(re);
		}
		catch (Exception e) {
			ArbGlobal.addError("Acc1067", e);
		}
	}		
  public final void buildBalanceTable(ReportAdapter re) {
		ArbDbCursor cursor = null;
   	try {
   		try {
    		// All rows are copied into queryResult before the cursor is closed in finally. A
    		// failure is logged under Acc027 and the method goes on with the later phases.
    		cursor = AppContext.getDatabase().rawQuery(sqlSecondary);
      	int colCount = cursor.getColumnCount();
      	String colNames[] = new String[colCount]; 
      	for (int i = 0; i < colCount; i++)
       		colNames[i] = cursor.getColumnName(i);
      	queryResult = new String[colCount][cursor.getCountRow()];  
      	cursor.moveToFirst();
      	int rc = -1;
      	while (!cursor.isAfterLast()) {
       		++rc;
      		for (int i = 0; i < colCount; i++)
        		queryResult[i][rc] = cursor.getStr(colNames[i]);
        	cursor.moveToNext();
      	}
    	}
    	finally {
      	if (cursor != null)
          cursor.close();
    	}
    }
    catch (Exception e) {
  		ArbGlobal.addError("Acc027", e);
    }
		boolean isEntryBond = getExtrasBool("isEntryBond");
		int selectedColor = AppContext.getSelectedRowColor();
		String currencyGuid = getExtrasGUID("CurrencyGUID");
		String costGuid = getExtrasGUID("CostGUID");
		String dateFrom = getExtrasStr ("dateFrom");
		String dateTo = getExtrasStr ("dateTo");
		String patternsWhere = getExtrasStr ("patternsWhere");
		boolean isDefaultCurrency;
		// Decides the source of the amounts: with the main currency they come from the cells and
		// the query, otherwise from AccountUtils for each matched account.
		if (AppContext.isMainCurrency(currencyGuid))
			isDefaultCurrency = true;
		else
			isDefaultCurrency = false;
  	grid = new String[re.cells.length][10000];
  	rowFlags = new boolean[10000];
  	rowGuids = new String[10000];
  	rowLevels = new int[10000];
    // Sets every cell to "" so that the later equals on column 8 and the amount parsing work on
    // strings, never on null. The loop bound grid[1].length requires re.cells to have at least two
    // columns.
    for (int i = 0; i < grid[1].length; i++)
    	for (int j = 0; j < grid.length; j++) {
      	grid[j][i] = "";
        rowFlags[i] = false;
        rowGuids[i] = "";
        rowLevels[i] = 0;
      }
     	int rc = -1;
     	AccountTreeLoader treeLoader = new AccountTreeLoader();
     	treeLoader.count = -1;
    	try {
				if (treeLoader.accounts == null)
	   			treeLoader.accounts = new AccountNode[AppContext.getDatabase().getCount("Accounts")];
				int accountType;
 				// For a given guid, the Type is read from Accounts with a default of 1. Type 3
 				// loads through loadAccountItems, any other given guid through loadAccount, and
 				// otherwise loadChildAccounts starts at level 0. A failure is logged under DB009,
 				// and the rows are built from whatever was loaded.
 				if (accountGuid.equals("00000000-0000-0000-0000-000000000000") == false)
          accountType=AppContext.getDatabase().getValueInt("Accounts","Type","GUID = " + SqlQuoting.quotedGuid(accountGuid),1);
        else
          accountType=1;
        if (accountType==3)
        	treeLoader.loadAccountItems(accountGuid);
        else if (accountGuid.equals("00000000-0000-0000-0000-000000000000")==false)
					treeLoader.loadAccount(accountGuid);
				else
					treeLoader.loadChildAccounts(0,accountGuid);
      }
      catch (Exception e) {
        ArbGlobal.addError("DB009", e);
      }

      AccountNode accounts[] = (AccountNode[]) treeLoader.accounts;
    	int AccountsRC=-1;
    	// Null slots are skipped, so the grid rows are packed. AccountsRC ends as the index of the
    	// last filled row, or -1 if none.
    	for (int i = 0; i < accounts.length; i++) {
    		if (accounts[i] == null)
      		continue;
      	++AccountsRC;
      	// The Latin name is used only when the profile is active and that name is not empty.
      	if (AppOptions.isActiveProfile()&&accounts[i].latinName.equals("") == false)
      		grid[1][AccountsRC] = accounts[i].latinName;
      	else
      		grid[1][AccountsRC] = accounts[i].name;
      	grid[0][AccountsRC] = accounts[i].code;
      	grid[8][AccountsRC] = accounts[i].guid;
        rowFlags[AccountsRC] = accounts[i].hasChildren;
        rowLevels[AccountsRC] = accounts[i].depth;
   	 	}
  		// Period pass: each incoming row is matched by the guid in column 8. Cell 5 is read as
  		// entryDebit and cell 4 as entryCredit. The account's own row gets only the net on one
  		// side (70 and 30 add 40 to column 5), while its parent rows get both raw sides.
  		for (int i = 0; i < re.cells[0].length; i++) {
   			String accountGuid = re.cells[8][i];					
  			for (int j = 0; j <= AccountsRC; j++) {
 	   			if (!grid[8][j].equals(accountGuid)) 
					continue;
					double entryDebit = ArbConvert.StrToDouble(re.cells[5][i]);
					double entryCredit = ArbConvert.StrToDouble(re.cells[4][i]);
					if (!isDefaultCurrency) {
						// With a non-main currency, both cell values are replaced by totals over
						// dateFrom to dateTo, with one query for each matched grid row.
						Totals totals = AccountUtils.getDebitCreditTotals(dateFrom, dateTo, accountGuid, currencyGuid, costGuid, patternsWhere, false, isEntryBond);
						entryDebit = totals.high;
						entryCredit = totals.low;
					}
					if (entryDebit > entryCredit)
						grid[5][j] = Double.toString(ArbConvert.StrToDouble(grid[5][j]) + (entryDebit - entryCredit));
         	else
						grid[4][j] = Double.toString(ArbConvert.StrToDouble(grid[4][j]) + (entryCredit - entryDebit));
					// add the amounts to the parent accounts listed above this row
					int rootLevel = rowLevels[j] - 1;       
        	// Walks upward and adds the raw sides to each ancestor. Rows must be in tree order,
        	// with parents above children and the top level at 1. The nearest parent row above one
        	// level up is taken as the direct parent, and each later parent must be exactly one level lower.
        	// The walk ends after level 1. Example: a leaf at row 7 with parents at rows 5 (level
        	// 3), 2 (level 2) and 0 (level 1) adds to all three, then stops.
        	int rootRC = j - 1;
       	  for (boolean exit = false; rootRC >= 0 && exit == false; rootRC--) {
            if (rowFlags[rootRC] == false)
              continue;
            if (rowLevels[rootRC] == rootLevel) {
              grid[4][rootRC] = Double.toString(ArbConvert.StrToDouble(grid[4][rootRC]) + entryCredit);
 			       	grid[5][rootRC] = Double.toString(ArbConvert.StrToDouble(grid[5][rootRC]) + entryDebit);
              --rootLevel;
              if (rootLevel == 0)
               	exit = true;
            }
          }
				}
  		}
  		// Opening pass: the same steps as the period pass, using queryResult and columns 3 (larger
  		// entryDebit side) and 2. With a non-main currency, the totals cover "2000-01-01" up to
  		// dateFrom, and the flag is true.
  		for (int i = 0; i < queryResult[0].length; i++) {
   			String accountGuid = queryResult[0][i];					
  			for (int j = 0; j <= AccountsRC; j++) {
 	   			if (!grid[8][j].equals(accountGuid)) 
						continue;
					double entryDebit = ArbConvert.StrToDouble(queryResult[1][i]);
					double entryCredit = ArbConvert.StrToDouble(queryResult[2][i]);
					if (!isDefaultCurrency) {
						Totals totals = AccountUtils.getDebitCreditTotals("2000-01-01", dateFrom, accountGuid, currencyGuid, costGuid, patternsWhere, true, isEntryBond);
						entryDebit = totals.high;
						entryCredit = totals.low;
					}
					if (entryDebit > entryCredit)
						grid[3][j] = Double.toString(ArbConvert.StrToDouble(grid[3][j]) + (entryDebit - entryCredit));
         	else
						grid[2][j] = Double.toString(ArbConvert.StrToDouble(grid[2][j]) + (entryCredit - entryDebit));
					// add the amounts to the parent accounts listed above this row
					int rootLevel = rowLevels[j] - 1;       
        	int rootRC = j - 1;
       	  // The same ancestor walk as in the period pass, applied to columns 2 and 3.
       	  for (boolean exit = false; rootRC >= 0 && exit == false; rootRC--) {
            if (rowFlags[rootRC] == false)
              continue;
            if (rowLevels[rootRC] == rootLevel) {
              grid[2][rootRC] = Double.toString(ArbConvert.StrToDouble(grid[2][rootRC]) + entryCredit);
 			       	grid[3][rootRC] = Double.toString(ArbConvert.StrToDouble(grid[3][rootRC]) + entryDebit);
              --rootLevel;
              if (rootLevel == 0)
               	exit = true;
            }
          }
				}
  		}
  		// Nets each pair so only the larger side keeps the difference and the other is blank.
  		// Equal sides leave "" in the first column and "0.0" in the second. The closing balance is
  		// opening plus period, netted again. Example: column 2 = 100 and column 4 = 40 give column
  		// 6 = 60 and column 7 blank.
  		for (int i = 0; i <= AccountsRC; i++) {
  			// رصيد أول المدة
				double entryDebit = ArbConvert.StrToDouble(grid[2][i]);
				double entryCredit = ArbConvert.StrToDouble(grid[3][i]);
				if (entryDebit > entryCredit) {
					grid[2][i] = Double.toString(entryDebit - entryCredit);
					grid[3][i] = "";
				}
				else {
					grid[2][i] = "";
					grid[3][i] = Double.toString(entryCredit - entryDebit);
				}
  			// حركة الفترة
				entryDebit = ArbConvert.StrToDouble(grid[4][i]);
				entryCredit = ArbConvert.StrToDouble(grid[5][i]);
				if (entryDebit > entryCredit) {
					grid[4][i] = Double.toString(entryDebit - entryCredit);
					grid[5][i] = "";
				}
				else {
					grid[4][i] = "";
					grid[5][i] = Double.toString(entryCredit - entryDebit);
				}
  			// رصيد آخر المدة
				grid[6][i] = Double.toString(ArbConvert.StrToDouble(grid[2][i]) + ArbConvert.StrToDouble(grid[5][i]));
				grid[7][i] = Double.toString(ArbConvert.StrToDouble(grid[3][i]) + ArbConvert.StrToDouble(grid[4][i]));
				entryDebit = ArbConvert.StrToDouble(grid[6][i]);
				entryCredit = ArbConvert.StrToDouble(grid[7][i]);
      	if (entryDebit > entryCredit) {
        	grid[6][i] = Double.toString(entryDebit - entryCredit);
          grid[7][i] = "";
         }
         else {
          grid[6][i] = "";
          grid[7][i] = Double.toString(entryCredit - entryDebit);
        }
			}
			// A row is kept when showEmptyAccounts is set or a closing side is nonzero, and also
			// its kind is enabled: showMainAccounts for rows with children, showChildAccounts for
			// the others. Example: equal sides leave "" and "0.0" in columns 6 and 7, so the row
			// is hidden unless showEmptyAccounts is set.
			filteredGrid = new String[grid.length][AccountsRC + 1];
	 		filteredFlags = new boolean[AccountsRC + 1];
  		rc = -1;
  		for (int i = 0; i < filteredGrid[1].length; i++) {
				double entryDebit = ArbConvert.StrToDouble(grid[6][i]);
				double entryCredit = ArbConvert.StrToDouble(grid[7][i]);
        if (showEmptyAccounts == true || entryDebit != 0.0 || entryCredit != 0.0) { 
          if ((rowFlags[i] && showMainAccounts) || (rowFlags[i] == false && showChildAccounts)) {
            ++rc;
          	for (int j = 0; j < filteredGrid.length; j++)
          		filteredGrid[j][rc] = grid[j][i]; 
            filteredFlags[rc] = rowFlags[i];
        	}
        }
      }
			// re.cells is replaced with exactly rc + 1 rows, and initRows is sized to match before
			// rowStates and the color arrays are indexed.
			re.cells = new String[grid.length][rc + 1];
    	for (int i = 0; i < re.cells[1].length; i++)
      	for (int j = 0; j < re.cells.length; j++)
        	re.cells[j][i] = filteredGrid[j][i];
      re.initRows(re.cells[1].length);
      // تنسيق مبالغ القيود
      double balanceTotalDebit = 0;
      double balanceTotalCredit = 0;
      // Columns 2 to 7 are formatted in place. The totals are then parsed back from the formatted
      // closing columns, and only for rows without children, which are also the only rows that get
      // guid11.
      for (int i = 0; i < re.cells[1].length; i++) {
        re.cells[2][i] = priceFormat(re.cells[2][i]);
        re.cells[3][i] = priceFormat(re.cells[3][i]);
        re.cells[4][i] = priceFormat(re.cells[4][i]);
        re.cells[5][i] = priceFormat(re.cells[5][i]);
        re.cells[6][i] = priceFormat(re.cells[6][i]);
        re.cells[7][i] = priceFormat(re.cells[7][i]);
        re.rowStates[i].guid2 = re.cells[8][i];
  			if (filteredFlags[i] == false) {//غير الحسابات الرئيسية
          re.rowStates[i].guid11 = re.cells[8][i];
          balanceTotalDebit += ArbConvert.StrToDouble(re.cells[6][i]);
          balanceTotalCredit += ArbConvert.StrToDouble(re.cells[7][i]);
        }
			}
      for (int i = 0; i < re.cells[1].length; i++) {
        // Rows with children get selectedColor on a fixed background; the other rows get
        // foreground -2 on black.
        re.bgColors[i] = Color.WHITE;
        if (filteredFlags[i] == true) {
          re.fgColors[i] = selectedColor;
          re.bgColors[i] = -16744447;
        }
        else {
          re.fgColors[i] = -2;
          re.bgColors[i] = Color.BLACK;
      	}
			}
      // With showTotal, both raw sums are shown. Otherwise only the larger side keeps the
      // difference: sums of 500 and 300 show 200 and 0.
      if (showTotal) {
      	showMessageOnUi(0, getLang(R.string.money_debit) + ": " + priceFormat(balanceTotalDebit, true));
      	showMessageOnUi(1, getLang(R.string.money_credit) + ": " + priceFormat(balanceTotalCredit, true));
      }
      else {
	      if (balanceTotalDebit > balanceTotalCredit) {
  	      balanceTotalDebit -= balanceTotalCredit;
    	    balanceTotalCredit = 0;
      	}
        else {
	        balanceTotalCredit -= balanceTotalDebit;
  	      balanceTotalDebit = 0;
        }
        showMessageOnUi(0, getLang(R.string.money_debit) + ": " + priceFormat(balanceTotalDebit, true));
      	showMessageOnUi(1, getLang(R.string.money_credit) + ": " + priceFormat(balanceTotalCredit, true));
      }
  }
//----------------------------------------------------------------------
//						تقرير ميزان مراجعة مبسط
//----------------------------------------------------------------------
  public final void buildSimpleTable(ReportAdapter re) {
    // Expects re.cells to already hold the rows with at least 12 columns, and rowStates to be
    // ready for every row. Only rows whose column 11 parses to 0 are added to the totals.
    re.applyRowColors(9, 10);
    double balanceTotalDebit = 0;
    double balanceTotalCredit = 0;
    for (int i = 0; i < re.cells[0].length; i++) {
      re.cells[2][i] = priceFormat(re.cells[2][i]);
      re.cells[3][i] = priceFormat(re.cells[3][i]);
    	re.cells[4][i] = priceFormat(re.cells[4][i]);
      re.cells[5][i] = priceFormat(re.cells[5][i]);
      re.cells[6][i] = priceFormat(re.cells[6][i]);
     	re.cells[7][i] = priceFormat(re.cells[7][i]);
     	re.rowStates[i].guid2 = re.cells[8][i];
      // رصيد آخر المدة
      if (ArbConvert.StrToInt(re.cells[11][i]) == 0) {//غير الحسابات الرئيسية
      	balanceTotalDebit += ArbConvert.StrToDouble(re.cells[6][i]);
        balanceTotalCredit += ArbConvert.StrToDouble(re.cells[7][i]);
      }
    }
		// Always nets the two sums in the same way as the balance path, whatever showTotal is.
		if (balanceTotalDebit > balanceTotalCredit) {
      	 balanceTotalDebit -= balanceTotalCredit;
         balanceTotalCredit = 0;
      }
      else {
         balanceTotalCredit -= balanceTotalDebit;         
         balanceTotalDebit = 0;
      }
      showMessageOnUi(0, getLang(R.string.money_debit) + ": " + priceFormat(balanceTotalDebit, true));
      showMessageOnUi(1, getLang(R.string.money_credit) + ": " + priceFormat(balanceTotalCredit, true));
  }
}
