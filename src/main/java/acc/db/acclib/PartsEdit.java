/*
 * Lookup field for parts. loadParts points it at the Parts table with the language name columns
 * and an IsView filter, then calls init on the main database. The dialog is a TableStatusList
 * built with 6, and getCardClass gives CardParts unless the app type is 8 or 2 or the card_parts
 * view state is off.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardParts;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class PartsEdit extends DbLookupEditText {
	public PartsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql,
			String qu) {
		TableStatusList o = new TableStatusList(6);
		o.loadRows(null, f, sql, qu, showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}
	
	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_parts_title);
	}

	/** Get parts card class */
	@Override
	public final Class<?> getCardClass() {
		int t = AppStorage.appType;
		if ((t==8)||(t==2))
			return null;
		if (AppStorage.isViewIdState("card_parts")) {
			return CardParts.class;
		} else {
			return null;
		}
	}
	
	public final void loadParts(ScreenBaseActivity context) {
		tableName = "Parts";
		nameField = AppContext.getNameColumn();
		caseNameField = AppContext.getLatinNameColumn();
		showCodeField = AppOptions.isShowCode;
		whereClause="(IsView=1)";
		// setOrder gets false here, whereas the group, material and pattern loaders pass true.
		setOrder(false);
		init(context, AppContext.getDatabase());
	}
	
}
