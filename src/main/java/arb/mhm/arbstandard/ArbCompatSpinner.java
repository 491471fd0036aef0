/*
 * An AppCompat spinner that adds nothing to its base and has only the constructor used for
 * inflation.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Base of the project's spinners.
 */
public class ArbCompatSpinner extends AppCompatSpinner {

    public ArbCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
