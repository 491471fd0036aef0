/*
 * Routes each system back press to the owning AccountBaseActivity's onBackPressedCallback;
 * super(true) makes the callback enabled from construction.
 */
package acc.db.accapp;

import androidx.activity.OnBackPressedCallback;

public final class BackPressCallback extends OnBackPressedCallback {

    public final AccountBaseActivity owner;

    public BackPressCallback(AccountBaseActivity owner) {
        super(true);
        this.owner = owner;
    }

    @Override
    public final void handleOnBackPressed() {
        owner.onBackPressedCallback();
    }
}
