package acc.db.acclib;

import acc.db.accapp.DataSpinner;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Declares only the layout constructor; all behaviour comes from DataSpinner.
 */
public class QrPrintSpinner extends DataSpinner {
    public QrPrintSpinner(Context c, AttributeSet attrs) {
        super(c, attrs);
    }
}
