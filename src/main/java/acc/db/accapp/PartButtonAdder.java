/*
 * Runnable that builds one part main button from the owner screen and adds it to a container
 * layout. The constructor stores its values argument in names and its names argument in values.
 * run then passes names before values to getPartMainButton, so the arrays reach it in the order
 * the constructor received them. Mode 0 and mode 1 do the same thing, and any other mode adds
 * nothing.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;

public final class PartButtonAdder implements Runnable {

    public final int mode;
    public final String[] values;
    public final LinearLayout container;
    public final AccountMainActivity owner;
    public final String[] names;

    public PartButtonAdder(AccountMainActivity screen, LinearLayout parent, String[] values, String[] names, int kind) {
        super();
        this.mode = kind;
        this.owner = screen;
        this.container = parent;
        this.names = values;
        this.values = names;
    }

    @Override
    public void run() {
        AccountMainActivity owner = this.owner;
        switch (mode) {
            case 0:
                View button = owner.getPartMainButton(owner.getLang(R.string.menu), names, values, AccountMainActivity.isVerticalMain(owner));
                container.addView(button);
                break;
            case 1:
                button = owner.getPartMainButton(owner.getLang(R.string.menu), names, values, AccountMainActivity.isVerticalMain(owner));
                container.addView(button);
                break;
        }
    }

}
