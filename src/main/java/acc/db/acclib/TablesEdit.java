/*
 * Lookup field over Tables with two ways to build its filter. setupTables lists visible tables,
 * while loadTablesForPos keeps only tables referenced by a Pos row. Both narrow the list by the
 * default showroom from SettingsActivity, or else by HostGUID in mode 2 or partial sync, and then
 * call init.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardTables;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.PosTouchBase;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SettingsActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.ColoredTableList;

public class TablesEdit extends DbLookupEditText {
    /**
     * Copied into ColoredTableList.colorRows each time the lookup grid is created, so set it
     * before the lookup opens.
     */
    public boolean keepOpen = false;
     
    
     public TablesEdit(Context c, AttributeSet attrs) {
            super(c, attrs);
    }

    
     @Override
     public final Class getCardClass() {
          // App types 8 and 2 get null; otherwise card_tables must be enabled to get CardTables.
          if (AppStorage.appType == 8 || AppStorage.appType == 2) return null;
               
          if (!AppStorage.isViewIdState("card_tables")) 
          	return null;
          
            return CardTables.class;
     }
     @Override
     public String getCardText(){
    	 return AppContext.translate(R.string.pos_tables_title);
     }
    
    @Override
    public final RecordGridAdapter createLookupDialog(Dialog dialog, ArbDbSQL oDB, String query) {
    	ColoredTableList res = new ColoredTableList();
    	res.colorRows = false;
    	res.colorRows = keepOpen;
        res.loadRows(null, dialog, oDB, query, showCodeField,
        		"", nameField, -1,AppOptions.isShowImageCard);
        return res;
	}

    public final void setupTables(ScreenBaseActivity activity) {
    	// Both table loaders set useFullList to true before calling init.
    	useFullList = true;
    	
        tableName = "Tables";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        showCodeField = false;
        setOrder(true);
        whereClause = "(IsView=1)";
        
        // With a default showroom S, a table qualifies if its ShowroomGUID is S, the all-zero
        // GUID, or any showroom whose ParentGUID is S.
        if (!SettingsActivity.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
			whereClause += " and (";
			whereClause += " ShowroomGUID = '" + SettingsActivity.showroomsDef + "'";
			whereClause += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
			whereClause += " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + SettingsActivity.showroomsDef + "')" ;
			whereClause += " )";
		}
		 
		else{
			// Without a default showroom, mode 2 or partial sync limits the list to rows whose
			// HostGUID is the all-zero GUID or the current user's GUID; other modes add nothing.
			if(AppStorage.isMode2() || AppStorage.isPartialSync()){
				
				whereClause += " and  ((HostGUID = '00000000-0000-0000-0000-000000000000')"
           						+ " or (HostGUID = '" + AppContext.currentUserGuid + "')) ";
			}
		}
        init(activity, AppContext.getDatabase());
    }
    
    //load from pos.
     public final void loadTablesForPos(PosTouchBase activity) {
     	useFullList = true;
     	// Only tables linked from a Pos row with IsRecycleBin = 0 and StateBill = 0 are kept, and
     	// then the same showroom or host narrowing as in setupTables applies.
     	String where = "(IsView=1) and (GUID in (select TableGUID from Pos where IsRecycleBin = 0 and StateBill = "+  Integer.toString(0) +")) ";
     	if (!SettingsActivity.showroomsDef.equals("00000000-0000-0000-0000-000000000000")) {
			where += " and (";
			where += " ShowroomGUID = '" + SettingsActivity.showroomsDef + "'";
			where += " or ShowroomGUID = '00000000-0000-0000-0000-000000000000'";
			where += " or ShowroomGUID in (select sh.GUID from Showrooms as sh where sh.ParentGUID = '" + SettingsActivity.showroomsDef + "')" ;
			where += " )";
		}
		else{
			if(AppStorage.isMode2() || AppStorage.isPartialSync()){
				
				where += " and  ((HostGUID = '00000000-0000-0000-0000-000000000000')"
   						+ " or (HostGUID = '" + AppContext.currentUserGuid + "')) ";
			}
		}
        tableName = "Tables";
        nameField = AppContext.getNameColumn();
        caseNameField = AppContext.getLatinNameColumn();
        showCodeField = false;
        setOrder(true);
        whereClause = where;
        
     
        init(activity, AppContext.getDatabase());
    }
}
