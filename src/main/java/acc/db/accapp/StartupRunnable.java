/*
 * Runs one start-up step on an AccountBaseActivity chosen by the action code: 0 starts the menu, 1
 * starts the database, 2 shows the admin layouts and hides the start layout, 3 does the reverse,
 * and any other code reloads the language layout.
 */
package acc.db.accapp;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public final class StartupRunnable implements Runnable {
	public final AccountBaseActivity owner;
	public final int action;

   public  StartupRunnable(AccountBaseActivity owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (action) {
		case 0:
			owner.startMenu();
			break;
		case 1:
			owner.startDB();
			break;
		case 2:
			AppCompatActivity act;
			 act = owner;
			// Each id must exist in the owner's current layout; otherwise findViewById returns
			// null and setVisibility throws.
			act.findViewById(R.id.layoutStart).setVisibility(View.GONE);
			act.findViewById(R.id.layoutAdmin).setVisibility(View.VISIBLE);
			act.findViewById(R.id.ArbResizableLayout1).setVisibility(View.VISIBLE);
			break;
		case 3:
			AppCompatActivity act2;
			act2 = owner;
			act2.findViewById(R.id.layoutAdmin).setVisibility(View.GONE);
			act2.findViewById(R.id.ArbResizableLayout1).setVisibility(View.GONE);
			act2.findViewById(R.id.layoutStart).setVisibility(View.VISIBLE);
			break;
		default:
			owner.reloadLanguageLayout();
			break;
		}
	}
}
