/*
 * A text field whose clear icon empties it. The icon is shown and acts only when the global
 * clear-button option is on.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditText extends AmountEditText {

    public boolean showClearIcon = true;

    public ArbDBEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap() {
        // The icon shows only when this field allows it, the global option is on and the field has
        // text.
        if (!showClearIcon)
            return null;
        else if (!AppOptions.showClearButton) return null;
        else if (getText().toString().equals("")) {
            return null;
        } else {
            return icon;
        }
    }

    /**
     * When enabled is true, the field shows the translated Summary hint and empty text. When it is
     * false, the hint is removed and value is shown.
     */
    public final void setValueOrHint(String value, boolean enabled) {
        if (enabled) {
            setHint(AppContext.translate(R.string.Summary));
            setText("");
        } else {
            setHint("");
            setText(value);
        }
    }

    @Override
    public final void clickButton() {
        // Read-only fields ignore the clear button.
        if ((AppOptions.showClearButton) && (!readOnly))
            setStr("");
    }
}
