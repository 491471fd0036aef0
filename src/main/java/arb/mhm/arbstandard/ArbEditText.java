package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field that reads its text as a String.
 */
public class ArbEditText extends EditText {

    public ArbEditText(Context context) {
        super(context);
    }

    public ArbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getStr() {
        return getText().toString();
    }
}
