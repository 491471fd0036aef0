package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Background thread that checks whether a button is in the current user's favorites
 * and passes the result to the UI thread.
 */
public final class FavoriteThread extends Thread {
    public final PartSelectionScreen host;
    public final int index;

    /**
     * @param g     the part selection screen hosting the button grid
     * @param index the index of the part button
     */
    public FavoriteThread(PartSelectionScreen g, int index) {
        super();
        host = g;
        this.index = index;
    }

    @Override
    public final void run() {
        PartSelectionScreen part = host;
        try {
            // Matches Fav rows for this button and the current user. index must be valid for
            // getButtons, otherwise the exception is logged as DB385.
            String favoriteCount = "ButGUID = '" + PartSelectionScreen.getButtons(part)[index].first
                    + "' and UserGUID = '" + AppContext.currentUserGuid + "'";
            int renamed = AppContext.getDatabase().getCount("Fav", favoriteCount);

            // Any count above zero counts as a favorite.
            part.runOnUiThread(new UiUpdateTask2(renamed > 0, 0, this));

        } catch (Exception e) {
            ArbGlobal.addError("DB385", e);
        }
    }
}
