/*
 * Lookup field whose dialog is a TableStatusList built with 18 and filled from the given SQL and
 * query, using the inherited code flag, the name column and the image-card option.
 */
package acc.db.acclib;

import acc.db.accapp.AppOptions;
import acc.db.accapp.DbLookupEditText;
import acc.db.accapp.RecordGridAdapter;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbsqlserver.ArbDbSQL;

import pos.ui.TableStatusList;

public class ManufacturingEdit extends DbLookupEditText {
	public ManufacturingEdit(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	
	@Override
	public final RecordGridAdapter createLookupDialog(Dialog f, ArbDbSQL sql,
			String qu) {
		TableStatusList o = new TableStatusList(18);
		o.loadRows(null, f, sql, qu, showCodeField, "", nameField, -1,AppOptions.isShowImageCard);
		return o;
	}
	

}
