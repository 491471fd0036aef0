/*
 * Handles a click by opening a color picker dialog that starts at the activity's current color
 * value. The chosen color goes to a ColorSelectionHandler built around this listener.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Click handler that opens ArbColorPickerDialog with the record's color,
 * unless both add and modify access equal 1.
 */
public final class ColorPickerClickListener implements View.OnClickListener {
    public final BaseRecordActivity activity;

    public ColorPickerClickListener(BaseRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        BaseRecordActivity i = activity;
        // Any failure while reading access or building the dialog is logged under code DB037
        // instead of being thrown, so the click never crashes the activity.
        try {
            if (i.getAddAccess() != 1
                    || i.getModifiedAccess() != 1) {
                Dialog dialog = new ArbColorPickerDialog(i, i.colorValue,
                        new ColorSelectionHandler(this));
                dialog.setTitle(i.getLang(R.string.ColorPicker));
                dialog.show();

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB037", e);
        }
    }
}
