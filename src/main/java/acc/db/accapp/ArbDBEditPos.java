/*
 * An amount field with a barcode icon that appears only while the field has text. Pressing the
 * icon sends the trimmed text to the ValueCallback set through setOnSetBarcode.
 */
package acc.db.accapp;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDBEditPos extends AmountEditText {

    public ValueCallback barcodeListener;

    public ArbDBEditPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void reloadImage() {
        // The drawable is loaded on the first call and reused on later ones.
        if (icon == null) {
            icon = getResources().getDrawable(R.drawable.barcode);
        }
    }

    @Override
    public Drawable getBitmap() {
        if (getText().toString().equals("")) return null;
        return icon;
    }

    @Override
    public final void clickButton() {
        try {
            if (barcodeListener != null) {
                String keyWords = getStr().trim();
                // Text that is empty or only whitespace is not passed on, and nothing happens when
                // no listener is set.
                if (!keyWords.equals("")) barcodeListener.onValueSelected(keyWords);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }

    public void setOnSetBarcode(ValueCallback taskResultCallback) {
        barcodeListener = taskResultCallback;
    }
}
