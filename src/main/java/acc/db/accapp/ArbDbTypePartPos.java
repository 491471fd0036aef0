package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends DataSpinner {

	public ArbDbTypePartPos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
