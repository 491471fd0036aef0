package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Flips the Latin-name option relative to the value captured when the dialog was built, not the
 * current value.
 */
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
            AppOptions.useLatinName = !currentUseLatin;
            // Right-to-left layout is used only for language index 1.
            if(AppOptions.languageIndex ==1)
                AppOptions.useRightLang =true;
            else
                AppOptions.useRightLang =false;
            // Both options are saved before saveAndFinish() so the finished screen already sees
            // them.
            AppOptions.setBoolOption("isUseLatinName", AppOptions.useLatinName);
            AppOptions.setBoolOption("isUseRightLang", AppOptions.useRightLang);
            owner.saveAndFinish();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1065",e);
        }
    }
}
