/*
 * Lookup field for POS patterns. loadPosPatterns sets the table, the name columns and an IsView
 * filter, then calls init on the main database. Two helpers narrow the patterns to
 * AppStorage.basePath when discounts are not allowed and settings.isShowPatternsOnly is set.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class PosPatternsEdit extends DbLookupEditText {
	public PosPatternsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public final String posPatternFilter(String localTblAlias) {		
		String pp = "";
		if (!AppStorage.discountAllowed)
			if (AppStorage.settings.isShowPatternsOnly) 
		 {
			
		// The filter is added only while this control holds the all-zero GUID and basePath is
		// non-empty. basePath follows IN as is, so it must already be a parenthesized SQL list,
		// and the column is prefixed with the caller's alias.
		if ((getGUID().equals("00000000-0000-0000-0000-000000000000"))&&(!AppStorage.basePath.equals("")))
			 pp = " and "+localTblAlias+".PosPatternsGUID in "+AppStorage.basePath;		
		 }		
		return pp;
	}

	public final void applyPosPatternFilter() {		
		String pp = "";
		// This checks settings.isShowPatternsOnly, whereas posPatternFilter checks posRestricted.
		if (AppStorage.settings.isShowPatternsOnly) {	 
			if ((!AppStorage.discountAllowed)&&(!AppStorage.basePath.equals("")))
				 pp = " and GUID in "+AppStorage.basePath;
		}
		// The clause is appended to whereClause, so each call adds it again. loadPosPatterns
		// overwrites whereClause, so a call made before it is lost.
		if (!pp.equals("")) {			
			whereClause = ""+whereClause+pp;
			resetImage();
		}
	}		
		
	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql,
			String qu) {
		TableStatusList o = new TableStatusList(14);
		o.loadRows(null, f, sql, qu, showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}
	
	public final void loadPosPatterns(ScreenBaseActivity context) {
		tableName = "PosPatterns";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		showCodeField = false;
		whereClause = "(IsView=1)";
		setOrder(true);
		init(context, AppContext.getDatabase());
	}
}
