package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivityClickListener implements View.OnClickListener {
    public final int action;
    public final ScreenBaseActivity owner;

    public ActivityClickListener(ScreenBaseActivity owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ActivityClickListener listener = this;

        // Action 0 finishes the owner. Any other action hands this listener and the view to a
        // FavoriteButtonsLoader (the favourites menu).
        switch (action) {
            case 0:
                try {
                    listener.owner.finish();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB239", ex);
                }

                break;

            default:
                new FavoriteButtonsLoader(listener, v).start();
                break;
        }
    }
}
