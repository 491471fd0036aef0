package arb.mhm.arbstandard;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the library's list adapters. getView ends with refreshSystem, which logs the drawn row
 * when the developer's draw log is on.
 */
public abstract class ArbBaseAdapter extends BaseAdapter {

    public void refreshSystem(Context context) {
        if (ArbDeveloper.isDraw) {
            ArbGlobal.addDraw(getClass().getSimpleName() + ": " + (context == null ? "" : context.getClass().getSimpleName()));
        }
    }
}
