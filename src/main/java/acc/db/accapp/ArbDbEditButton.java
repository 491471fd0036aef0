/*
 * Edit field with an edit-button icon whose button only logs error DB195 when clicked.
 */
package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbEditButton extends AmountEditText {

    public ArbDbEditButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void reloadImage() {
        if (icon == null)
            icon = this.getResources().getDrawable(R.drawable.ic_edit_button);
    }

    @Override
    public final void clickButton() {
        try {
            // throw null raises a NullPointerException, which the catch records.
            throw null;
        } catch (Exception e) {
            ArbGlobal.addError("DB195", e);
        }
    }

    public void setOnClickButton(PrintableItemMarker markerPrint) {

    }
}
