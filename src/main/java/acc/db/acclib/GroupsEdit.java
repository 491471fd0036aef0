/*
 * Lookup field for item groups: loadGroups sets the table, name column and a visibility filter,
 * narrows it to the user's allowed group under user customization, then calls init on the main
 * database. getReportGUID falls back to that allowed group when nothing is selected.
 */
package acc.db.acclib;

import acc.db.accapp.AccessScope;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppState;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardGroups;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class GroupsEdit extends DbLookupEditText {
	public GroupsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql, String qu) {
		TableStatusList o = new TableStatusList(4);
		o.loadRows(null, f, sql, qu,showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}
	
	
	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_groups_title);
	}	
	
	/** Get report base Guid */
	public String getReportGUID() {
		String g = getGUID();
		// Only a customized user without discount rights is pinned to settings.groupGuid: when
		// this control holds the all-zero GUID and a group is configured, setGUID switches the
		// control to that group, so the change outlives this call.
		if (AppStorage.settings.isUserCustomization && !AppStorage.discountAllowed) {
			if (g.equals("00000000-0000-0000-0000-000000000000") && !AppStorage.settings.groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
				setGUID(AppStorage.settings.groupGuid);
				g = AppStorage.settings.groupGuid;
			}
		}
		
		return g;
	}
	/** Get Items group card class */
	@Override
	public final Class<?> getCardClass() {
	int t = AppStorage.appType;
		// App types 8 and 2 get no card; otherwise the card_groups view state decides, and null
		// means no card class.
		if ((t==8)||(t==2))
			return null;		
		if (AppStorage.isViewIdState("card_groups")) {
			return CardGroups.class;
		} else {
			return null;
		}
	}

	/** load groups */
	public final void loadGroups(ScreenBaseActivity context, boolean isPos) {
		tableName = "Groups";
		nameField = AppContext.getNameColumn();
		showCodeField = AppOptions.isShowCode;
		setOrder(true);
		whereClause="(IsView=1)";
		if (isPos) {
			whereClause = "(IsView = 1) and (IsViewPos = 1) ";
		}
		AccessScope aceess = AppStorage.settings;
		// Restricted users see only the configured group, turned into an IN list by toSqlList;
		// with isPos the clause tests IsView, IsViewPos and the GUID list, joined by and.
		if (aceess.isUserCustomization && !AppStorage.discountAllowed) {
			if (!aceess.groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
				whereClause = ""+ whereClause+" and ";
				whereClause += " (GUID in (" + AppState.toSqlList(AppStorage.settings.groupGuid) + ")" + " )";
				resetImage();
			}
		}
		
		init(context, AppContext.getDatabase());
	}
	

}
