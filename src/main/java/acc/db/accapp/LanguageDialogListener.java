/*
 * Applies the choice from the language dialog. It flips isUseLatinName relative to the value
 * captured as currentUseLatin, sets isUseRightLang from AppOptions.numberV0, stores both as bool
 * options, and then calls the settings activity's saveAndFinish.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

public final class LanguageDialogListener implements DialogInterface.OnClickListener
{
    public final SettingsActivity owner;
    public final boolean currentUseLatin;

    public LanguageDialogListener(SettingsActivity settingsActivity, boolean b)
    {
        owner=settingsActivity;
        currentUseLatin=b;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        try
        {
            // The captured value is used rather than the current option, so the result depends on
            // the state when the dialog was built.
            AppOptions.isUseLatinName = !currentUseLatin;
            // isUseRightLang is true only when numberV0 is exactly 1. Any other value, 0 included,
            // gives false.
            if(AppOptions.numberV0 ==1)
                AppOptions.isUseRightLang =true;
            else
                AppOptions.isUseRightLang =false;
            AppOptions.setBoolOption("isUseLatinName", AppOptions.isUseLatinName);
            AppOptions.setBoolOption("isUseRightLang", AppOptions.isUseRightLang);
            owner.saveAndFinish();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1065",e);
        }
    }
}
