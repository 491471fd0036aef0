/*
 * Screen for ledger entries in the EntryBonds table, each with debit and credit lines per account
 * kept in EntryBondsItems. buildFilterSql builds the browse list. selectRecord loads one entry
 * with its lines and passes the row cursor to a UI task. bindCursor reads the posting state and
 * the bill or bond the entry came from out of a row of that query and stores it in billGuid2,
 * bondGuid, patternsGuid and bondType. clickOrigin reads those fields, so it follows whatever row
 * was bound last.
 */
package acc.db.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class EntryBonds extends BaseDocumentActivity {
    /**
     * The query's Coalesce turns a missing bill join into the zero GUID, and bindCursor and
     * clickOrigin compare against it to tell that no bill is linked.
     */
    public String billGuid2 = "00000000-0000-0000-0000-000000000000";
    public String bondGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Pattern of whichever source was found, bill or bond. clickOrigin checks view access on it
     * before opening anything.
     */
    public String patternsGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Type of the linked bond's pattern, set only when a bond rather than a bill is linked.
     * clickOrigin opens BondsSmart for 0 or 3, Bonds for 1, and nothing for any other value.
     */
    public int bondType;
    /** IsPosted of the shown entry (set by the load task). */
    public boolean isPosted = false;
    /** Posting is offered for the shown entry: a stored entry not yet posted, with modify access. */
    public boolean postAllowed = false;

    /** Prints the shown entry from its menu (as clickPrint, without a view). */
    public final void printBond() {
        printDocument(null, false, SettingsActivity.directPrint, false, true);
    }

    /** Reloads the shown entry (after its lines or posting changed). */
    public final void reloadBonds() {
        if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            loadRecord(currentIndex, currentGuid, false);
        }
    }

    /** Button state of the screen: 1 browsing, 2 editing (as setEditMode sets it). */
    public final void setMode(int mode) {
        updateModes(mode);
        setButtonState(mode);
    }

    /**
     * Expects a cursor on a row of selectRecord's query, since it reads that query's column
     * aliases. A bill link takes precedence: if both a bill and a bond were joined, only the bill
     * becomes the origin. With neither, the UI task runs with false and the button caption is left
     * untouched.
     */
    public final void bindCursor(final ArbDbCursor cursor) throws Exception
    {
        String text = "";

    	listView.setOnLongClickListener(null);

        isPosted = cursor.getBool("IsPosted");
        // Example: an unposted entry with a non-zero currentGuid and an access level other than 1
        // gives true; a posted entry always gives false.
        postAllowed = !isPosted && !currentGuid.equals("00000000-0000-0000-0000-000000000000") && getModifiedAccess() != 1;
        billGuid2 = cursor.getGuid("BillGUID");
        bondGuid = cursor.getGuid("BondGUID");

        if (!billGuid2.equals("00000000-0000-0000-0000-000000000000")) {
        	patternsGuid = cursor.getGuid("BillsPatternsGUID");
            text = cursor.getStr("BillName") + ": " + cursor.getStr("BillNumber");
        } else if (!bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
        	patternsGuid = cursor.getGuid("BondsPatternsGUID");
            // When a bill is linked, bondType keeps its previous value; only the bond branch of
            // clickOrigin reads it.
            bondType = cursor.getInt("BondType");
            text = cursor.getStr("BondName") + ": " +  cursor.getStr("BondNumber");
        }

        if (billGuid2.equals("00000000-0000-0000-0000-000000000000") && bondGuid.equals("00000000-0000-0000-0000-000000000000"))
            runOnUiThread(new UiUpdateTask2(false, 3, this));
        else {
            Button bt = findViewById(R.id.btOrigin);
            bt.setText(text);
            runOnUiThread(new UiUpdateTask2(true, 3, this));
        }
    }


    /**
     * Calls the base first, then returns a list query over tableName with the column shape Number,
     * GUID, Code (empty), Name (the number), Date, Notes, newest first. A non-empty filter matches
     * Notes as a substring or Number exactly, and extraFilter is ANDed on. For example, on engines
     * other than SQL Server, filter "12" gives where ((Notes LIKE '%12%') or (Number = '12')) and
     * (IsRecycleBin = 0). On an exception, the error and the partial query are logged and that
     * partial string is returned.
     */
    @Override
    public final String buildFilterSql(String filter) {
        super.buildFilterSql(filter);

        String query = "";

        try {
            String str1 = extraFilter;
            String str2 = "";
            if (!filter.equals("")) {
                // quotes are doubled so the filter stays inside the SQL literal
                String safeFilter = filter.replace("'", "''");
                str2 = " ((Notes LIKE '%" + safeFilter + "%') ";
                // SQL Server compares Number through CONVERT to varchar; other engines compare it
                // to the string literal directly.
                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    str2 += " or (CONVERT(varchar, Number) = '" + safeFilter + "') ";
                else
                    str2 += " or (Number = '" + safeFilter + "') ";
                str2 += ") ";
            }

            query = " select ";
            if (AppContext.getDatabase().typeSQL ==ArbSQLClass.TypeSQL.MSSQL)
                query = " select  top " + Integer.toString(AppOptions.maxRows);

            query += " Number, GUID, '' as Code, Number as Name, Date as Date, Notes as Notes from " + tableName;

            if (!str2.equals("")) {
                query += " where " + str2;
                if (!str1.equals(""))
                    query += " and " + str1;
            } else {
                if (!str1.equals(""))
                    query += " where " + str1;
            }

            query += " order by Date DESC, Number DESC";
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                query += " LIMIT " + Integer.toString(AppOptions.maxRows);

        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
            ArbGlobal.addMes(query);
        }

        return query;
    }

    /**
     * Opens the bill or bond this entry came from, passing the source's pattern and GUID as
     * extras. If view access on the pattern is missing, it shows the not-found-pattern message and
     * stops. It does nothing when the entry has no source.
     */
    @Override
    public void clickOrigin(View v) {
        if (!billGuid2.equals("00000000-0000-0000-0000-000000000000")) {
            if (!AppStorage.isViewIdState(patternsGuid)) {
                AppContext.showMessage(R.string.message_not_found_pattern);
                return;
            }
            Intent ExpObj = new Intent(this, Bills.class);
            ExpObj.putExtra("PatternsGUID", patternsGuid);
            ExpObj.putExtra("GUID", billGuid2);
            startActivity(ExpObj);
        } else if (!bondGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (!AppStorage.isViewIdState(patternsGuid)) {
                AppContext.showMessage(R.string.message_not_found_pattern);
                return;
            }
            switch (bondType) {
                case 0:
                case 3:
                    Intent ExpObj2 = new Intent(this, BondsSmart.class);
                    ExpObj2.putExtra("PatternsGUID", patternsGuid);
                    ExpObj2.putExtra("GUID", bondGuid);
                    startActivity(ExpObj2);
                    break;
                case 1:
                    Intent ExpObj3 = new Intent(this, Bonds.class);
                    ExpObj3.putExtra("PatternsGUID", patternsGuid);
                    ExpObj3.putExtra("GUID", bondGuid);
                    startActivity(ExpObj3);
                    break;
            }
        }
    }

    @Override
    public final void resetForm() {
        super.resetForm();
        runOnUiThread(new UiUpdateTask2(false, 3, this));
    }

    /**
     * loadExtrasOnStart is cleared first, and loadExtras is called explicitly as the last step,
     * after settings, the background task and the views are set up. A failure while setting the
     * layout or reading the feature flag closes the screen and returns, so the second block never
     * runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        boolean flag;

        super.onCreate(savedInstanceState);

        try {
            loadExtrasOnStart = false;
            if(isScreenLandscape())
            	setContentView(R.layout.activity_entry_bonds_land);
			else
				setContentView(R.layout.activity_entry_bonds);
            
            flag = AppOptions.isFeatureEnabled();
        } catch (Exception e) {
            ArbGlobal.addError("Acc224", e);
            errorSettingClose();
            return;
        }

        try {
			if(!flag)
				settings.recycleEnabled = false;

        	isRecycleEnabled = settings.recycleEnabled;

            titleText = getLang(R.string.activity_entry_bonds_bonds);
            settings.reportAllowed = AppOptions.isReportAllowed();

            startSetting();
            startBackgroundTask();

	        gravityLayoutView(R.id.tlForm1);
			gravityLayoutView(R.id.tlCont3);
			
			ImageView img = findViewById(R.id.imageBack);
            img.setImageResource(R.drawable.running_back);
            img.setOnClickListener(new ClickActionListener(this, 17));

	        // The lock row is hidden when locking is disabled, when the user may neither add nor
	        // modify entries, or when appType is 3.
	        if(AppOptions.disableLock || (!AppStorage.isAddIdEnabled("entry_bonds") && !AppStorage.isModifiedIdState("entry_bonds")) || AppStorage.appType == 3)
        		findViewById(R.id.linLock).setVisibility(View.GONE);

            loadExtras();

        } catch (Exception e) {
            ArbGlobal.addError("Acc224", e);
            errorSettingClose();
        }

    }

    /**
     * Shows the post message, then leaves the posting itself to BackgroundTask3 in mode 4; any
     * exception while starting it is only logged.
     */
    public void postBond(View v) {
        try
        {
        	showMessageOnUi(v, R.string.post_bond, false);

    		BackgroundTask3 thr = new BackgroundTask3(this, v, 4);
    		thr.start();
    	}
        catch (Exception e)
    	{
			ArbGlobal.addError("Acc799", e);
	    }
    }

    @Override
    public final String reportFileName(boolean isEnglish)
    {
        return AppStorage.applyLanguageSuffix(AppOptions.getActiveIndex(isEnglish), "EntryBonds", AppContext.getLangSuffix());
    }

    @Override
    public final void startSetting() {
        tableName = "EntryBonds";
        // An entry has no header account, pattern or register number (BaseDocumentActivity).
        isSimpleSearch = true;
        searchEnabled = true;
        editEnabled = true;

        // (1 = 1) matches every row, so no owner restriction applies. extraFilter keeps recycled
        // entries out of the list that buildFilterSql builds. All of these are assigned before
        // super.startSetting, which runs last.
        ownerColumn = " (1 = 1) ";
        extraFilter = " (IsRecycleBin = 0) ";

        loadPermissions("entry_bonds", true, false);

        if(AppOptions.fullAccess) {
			settings.showAll = true;
			settings.editAll = true;
		}

        super.startSetting();
    }

    @Override
    public final void onSetupHook() {
        super.onSetupHook();
        runOnUiThread(new UiUpdateTask2(false, 3, this));
    }

    /**
     * The left joins keep an entry that has no bill or bond, giving zero GUIDs through Coalesce.
     * If no row matches guid, the cursor is closed and the method returns without loading
     * anything. On success the cursor is not closed here: it goes to loadFromCursor and then to
     * UiActionTask in mode 19.
     */
    @Override
    public final void selectRecord(int position, String guid) throws Exception
    {
        super.selectRecord(position, guid);
        itemCount = -1;

        String query = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBonds.CurrencyGUID, EntryBonds.CurrencyVal, EntryBonds.Notes, EntryBonds.SecurityID, EntryBonds.IsRecycleBin, EntryBonds.ModifiedDate, EntryBonds.UserGUID , EntryBonds.IsPosted,  Coalesce(Bills.GUID, '00000000-0000-0000-0000-000000000000') as BillGUID, Bills.Number as BillNumber, BillsPatternsGUID, BillsPatterns.Name as BillName,  Coalesce(Bonds.GUID, '00000000-0000-0000-0000-000000000000') as BondGUID, Bonds.Number as BondNumber, BondsPatternsGUID, BondsPatterns.Name as BondName, BondsPatterns.Type as BondType  from EntryBonds  left join Bonds on Bonds.EntryGUID = EntryBonds.GUID  left join Bills on Bills.EntryGUID = EntryBonds.GUID  left join BillsPatterns on BillsPatterns.GUID = BillsPatternsGUID  left join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID  where EntryBonds.GUID = '" + guid + "' ";

        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(query);

        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return;
        }

        loadFromCursor(cursor);

        String Guid = cursor.getGuid("GUID");

        // load the entry's lines into the items adapter
        JournalLineAdapter adap = itemsAdapter;
        if (!Guid.equals("00000000-0000-0000-0000-000000000000")) {
            // Lines need a matching account and currency because of the inner joins. A missing
            // cost centre gives an empty code and name, and lines come in their Number order. The
            // adapter's cursor is replaced only for a non-zero entry GUID.
            String itemsQuery = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts."
                    + AppContext.getNameColumn() + " as AccountName, Accounts.Type as AccType, Currency.Code as CurrencyCode, Currency."
                    + AppContext.getNameColumn() + " as CurrencyName, Coalesce(Cost.Code, '') as CostCode, Coalesce(Cost." + AppContext.getNameColumn()
                    + ", '') as CostName, it.Debit as Debit, it.Credit as Credit, it.CostGUID, it.CurrencyGUID, it.CurrencyVal, it.Notes as Notes from EntryBondsItems as it  inner join Accounts on Accounts.GUID = AccountGUID  inner join Currency on Currency.GUID = it.CurrencyGUID  left join Cost on Cost.GUID = it.CostGUID  where it.ParentGUID = '"
                    + Guid + "' order by it.Number ";
            adap.cursor = AppContext.getDatabase().rawQuery(itemsQuery);
        }

        AppContext.getDatabase().addMesSQL("getRecordEntry:02");

        runOnUiThread(new UiActionTask(this, cursor, 19));

    }

    @Override
    public final AccountSnapshot buildPrintData() {
        AccountSnapshot app = new AccountSnapshot(0);
        app.title = getLang(R.string.activity_entry_bonds_bonds);
        return app;
    }
}
