/*
 * Spinner of program languages, filled from ResourceIdTables.languageNames either as is or with a
 * leading program-default entry.
 */
package acc.db.acclib;

import acc.db.accapp.DataSpinner;
import acc.db.accapp.ResourceIdTables;
import acc.db.accapp.ScreenBaseActivity;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class LanguageSpinner extends DataSpinner {
    public LanguageSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void fillLanguages(ScreenBaseActivity context, boolean isWithAll) {
        try {
            if (!isWithAll) {
                initSimpleAdapter(context, null, ResourceIdTables.languageNames);
            } else {
                // With the extra entry the lists have a fixed size of 10: index 0 holds the
                // default text with value -1, and indexes 1 to 9 take languageNames[0..8] with
                // values 0 to 8. Only the first nine names appear, and a shorter table throws,
                // which the catch logs.
                int[] ids = ResourceIdTables.languageNames;
                int[] res = new int[10];
                int[] val = new int[10];
                // first entry is the global option with value -1
                res[0] = R.string.lang_program_default;
                val[0] = -1;
                for (int i = 1; i < 10; i++) {
                    res[i] = ids[i - 1];
                    val[i] = i - 1;
                }
                initAdapter(context, val, null, res, null, null, null);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229",e);
        }
    }
}
