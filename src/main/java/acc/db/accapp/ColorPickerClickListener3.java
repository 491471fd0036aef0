/*
 * Opens a colour picker for the pattern screen, seeded with the screen's selectedColor and
 * reporting the chosen colour to a ColorSelectListener bound to this listener.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.view.View;

import arb.mhm.arbstandard.ArbColorPickerDialog;
import arb.mhm.arbstandard.ArbGlobal;

public final class ColorPickerClickListener3 implements View.OnClickListener
{
    //المكونات الداخلية
    //#####################################
    public final CardPosPatterns screen;


    //البناء
    //#####################################
    public ColorPickerClickListener3(CardPosPatterns screen)
    {
        this.screen=screen;
    }


    // عند النقر
    //#####################################
    @Override
    public final void onClick(View v)
    {
        CardPosPatterns context=screen;
        try
        {
            // With add and modify access both 1 the picker is not opened.
            if(context.getAddAccess()==1 && context.getModifiedAccess()==1)
            {
                return;
            }
            // The title comes from the screen's language lookup; any failure while building or
            // showing the dialog is logged as Acc1104 instead of being thrown.
            Dialog dialog = new ArbColorPickerDialog(context,
                    context.selectedColor, new ColorSelectListener(this));
            dialog.setTitle(context.getLang(R.string.lblPatternColor));
            dialog.show();
        }
        catch (Exception error)
        {
            ArbGlobal.addError("Acc1104",error);
        }
    }
}
