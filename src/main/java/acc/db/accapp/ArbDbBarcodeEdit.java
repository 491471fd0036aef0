/*
 * An amount field whose barcode icon opens the barcode scanner for the activity bound through
 * setActivity.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbBarcodeEdit extends AmountEditText {
    public int mode;
    public ScreenBaseActivity activity;

    public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void reloadImage() {
        // The drawable is loaded on the first call and reused on later ones.
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.barcode_gr);
        }
    }

    /**
     * Focus changes are ignored on purpose here.
     */
    @Override
    public final void clickFocus(boolean hasFocus) {

    }

    @Override
    public final void clickButton() {
        try {
            // Without a bound activity, pressing the icon only resets the text color to black.
            if (activity != null) AppContext.openBarcodeScanner(activity, mode);
            setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB134", e);
        }
    }

    public final void setActivity(ScreenBaseActivity activity2) {
        activity = activity2;
        // Binding always sets mode 6, which is passed to the scanner.
        mode = 6;
    }
}
