package arb.mhm.arbstandard;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Base of the project's text fields: reads and writes its text as a String or a number.
 */
public class ArbCompatEditText extends AppCompatEditText {

    public ArbCompatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getStr() {
        return getText() == null ? "" : getText().toString();
    }

    public void setStr(String text) {
        setText(text);
    }

    public int getInt() {
        return ArbConvert.StrToInt(getStr().trim(), 0);
    }
}
