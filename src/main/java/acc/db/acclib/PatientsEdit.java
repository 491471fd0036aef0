/*
 * Lookup field for patients. The dialog is a TableStatusList built with 7, a CardPatients card is
 * offered unless the app type is 8 or 2 or the card_patients view state is off, and the loader
 * targets the Patients table on the main database.
 */
package acc.db.acclib;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.CardPatients;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.ScreenBaseActivity;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class PatientsEdit extends DbLookupEditText {
	public PatientsEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql,
			String qu) {
		TableStatusList o = new TableStatusList(7);
		o.loadRows(null, f, sql, qu, showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}
	
	@Override
	public String getCardText() {
		return AppContext.translate(R.string.card_patients_title);
	}

	/** Get patients card class */
	@Override
	public final Class<?> getCardClass() {
		int t = AppStorage.appType;
		if ((t==8)||(t==2))
			return null;
		if (AppStorage.isViewIdState("card_patients")) {
			return CardPatients.class;
		} else {
			return null;
		}
	}
	
	public final void loadPatients(ScreenBaseActivity context) {
		tableName = "Patients";
		// Patients use the fixed Name column and no case name column, not the language-dependent
		// columns the other loaders take from AppContext.
		nameField = "Name";
		caseNameField = "";
		showCodeField = AppOptions.isShowCode;
		whereClause="(IsView=1)";
		setOrder(false);
		init(context, AppContext.getDatabase());
	}
}
