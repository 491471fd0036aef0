/*
 * An amount field that never supplies an icon, because getBitmap always returns null.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditNull extends AmountEditText {

    public ArbDBEditNull(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap() {
        return null;
    }
}
