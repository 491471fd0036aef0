/*
 * A single click listener serves three search-screen buttons, keyed by action code. Action 0 opens
 * the barcode scanner, 1 closes the screen, and any other value builds a MaterialSearchDialog
 * using the screen's price column.
 */
package acc.db.accapp;

import android.view.View;

public final class PosSearchClickListener implements View.OnClickListener {
    public final PosSearch search;
    public final int action;

    public PosSearchClickListener(PosSearch search, int action) {
        this.action = action;
        this.search = search;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                AppContext.openBarcodeScanner(search);
                break;
            case 1:
                search.finish();
                break;
            default:
                MaterialSearchDialog searchDialog = new MaterialSearchDialog(search, search.priceColumn, "00000000-0000-0000-0000-000000000000", "00000000-0000-0000-0000-000000000000", false);
                // The dialog's result is routed back through an ActionDispatcher built with this
                // listener and code 26.
                searchDialog.callback = new ActionDispatcher(this, 26);
                break;
        }
    }
}
