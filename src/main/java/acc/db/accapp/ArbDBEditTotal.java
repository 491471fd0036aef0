/*
 * An amount field for totals that never supplies an icon, because getBitmap always returns null.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class ArbDBEditTotal extends AmountEditText {

    public ArbDBEditTotal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Drawable getBitmap() {
        return null;
    }
}
