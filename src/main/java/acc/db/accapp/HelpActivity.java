/*
 * Fills the help screen with three hand hints, each given two position arguments and a translated
 * string, after declaring their count.
 */
package acc.db.accapp;

import arb.mhm.arbactivity.ArbHelpActivity;

public class HelpActivity extends ArbHelpActivity {

    @Override
    public final void startHelp() {
        setCountHand(3);
        addHand(2, 2, AppContext.translate(R.string.help_2));
        addHand(50, 2, AppContext.translate(R.string.help_5));
        addHand(90, 2, AppContext.translate(R.string.help_7_5));
    }
}
