package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * A simple container class for holding primary and secondary theme colors.
 */
public final class ThemeColors {

    public int primaryColor, secondaryColor;

    /**
     * Constructor that reads theme colors from resources.
     */
    public ThemeColors(AccountMainActivity activity, int resourceIdPrimary, int resourceIdSecondary) {
        // Both colors stay 0 when their resource id is 0. If reading one throws, any color not yet
        // read also stays 0.
        primaryColor = 0;
        secondaryColor = 0;

        try {
            if (resourceIdPrimary != 0)
                primaryColor = activity.getResources().getColor(resourceIdPrimary);

            if (resourceIdSecondary != 0)
                secondaryColor = activity.getResources().getColor(resourceIdSecondary);

        } catch (Exception e) {
            ArbGlobal.addError("ArbActivity 005", e);
        }
    }
}
