/*
 * Handles clicks in the ListMaterials screen by action code. Code 0 opens an InventoryMenu over
 * five report rows. Code 1 takes the date from the calendar field and builds a report on
 * BackgroundTask3 behind a progress dialog. Any other code reloads the report with loadReport(-1).
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialsClickListener implements View.OnClickListener {
    public final int action;
    public final ListMaterials materials;

    public MaterialsClickListener(ListMaterials materials, int action) {
        this.action = action;
        this.materials = materials;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                try {
                    // The five entries are string resource ids given to the menu as its rows, in
                    // this order.
                    int[] ids = new int[]{
                            R.string.balance_in_details,
                            R.string.movement_in_details,
                            R.string.report,
                            R.string.material_graph,
                            R.string.companies
                    };
                    InventoryMenu menu = new InventoryMenu();

                    menu.rowIds = ids;
                    menu.execute(materials, v);
                    menu.host = new ActionDispatcher(this, 17);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;

            case 1: {
                ListMaterials ui = materials;

                try {
                    // reportGuid is assigned before the background thread starts, so it is already
                    // set when that thread begins.
                    ui.reportGuid = ui.calendarEdit.getDate();

                    // The progress dialog has an empty title and is indeterminate (last argument
                    // true). It is passed to BackgroundTask3 together with this listener and code
                    // 7.
                    ProgressDialog progress = ProgressDialog.show(
                            ui,
                            "",
                            ui.getLang(R.string.report_creating),
                            true
                    );
                    new BackgroundTask3(this, progress, 7).start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc454", ex);
                }
                break;
            }
            default:
                materials.loadReport(-1);
                break;
        }
    }
}
