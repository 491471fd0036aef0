package acc.db.acclib;

import acc.db.accapp.ListSelector;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Declares only the layout constructor; all behaviour comes from ListSelector.
 */
public class SizePaperSpinner extends ListSelector {
    public SizePaperSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }
}
