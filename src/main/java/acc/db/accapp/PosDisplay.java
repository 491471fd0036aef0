/*
 * Shows a PosScreen on the display layout with the price level selected by
 * AppOptions.indexPriceScreen, then switches to immersive mode. A nonzero
 * AppOptions.indexRunActivity is reset to 0 and saved. The screen is dismissed when the activity
 * is destroyed.
 */
package acc.db.accapp;

import android.os.Bundle;

import arb.mhm.arbstandard.ArbGlobal;

public class PosDisplay extends PosHostActivity
{
    public PosScreen screen;

    @Override
    public final void onCreate(Bundle lp_saved)
    {
        super.onCreate(lp_saved);

        try
        {
            setContentView(R.layout.pos_display);
            setLayoutColorAndLang();

            screen = new PosScreen();
            // AppOptions.indexPriceScreen must be a valid index into StoragePaths.priceLevels.
            screen.show(this, null, StoragePaths.priceLevels[AppOptions.indexPriceScreen]);

            // Settings are written only when the value changes.
            if (AppOptions.indexRunActivity != 0)
            {
                AppOptions.indexRunActivity = 0;
                AppOptions.saveSettings();
            }

            enableImmersiveMode();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc690", ex);
        }
    }

    @Override
    public final void onDestroy()
    {
        try
        {
            // The screen is dismissed before the base teardown runs. Any exception is logged under
            // "Acc691".
            this.screen.dismiss();
            super.onDestroy();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc691", ex);
        }
    }
}
