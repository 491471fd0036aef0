/*
 * An AppCompat button that adds nothing to its base and has only the constructor used for
 * inflation.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Base of the project's buttons.
 */
public class ArbCompatButton extends AppCompatButton {

    public ArbCompatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
