/*
 * Builds an options menu whose rows come from translated string ids, then routes a tapped row to
 * one of two screens. The host's kind decides the screen: kind 17 means the materials list and any
 * other kind means the manual inventory, so the same row id maps to different actions on each.
 * rowIds must be set before the menu starts. With no host, a click does nothing.
 */
package acc.db.accapp;

import android.content.Intent;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;
import arb.mhm.arbstandard.R;

public final class InventoryMenu extends ArbMenu {
    /**
     * String resource ids; the row at position i gets id i, and that id is what clickMenu later
     * receives.
     */
    public int[] rowIds;
    public ActionDispatcher host;

    @Override
    public final void startMenu() {
        // إعداد عناصر القائمة
        menu = AppContext.translate(R.string.arb_menu);

        // A null rowIds throws here, so it must be assigned before startMenu runs.
        for (int i = 0; i < rowIds.length; i++) {
            addRow(i, AppContext.translate(rowIds[i]));
        }
    }

    @Override
    public final void setSizeTextView(final TextView tv) {
        // تحديد حجم الخط
        AppContext.applyTextSize(AppContext.mainActivity, tv);
    }

    @Override
    public final void clickMenu(final int id) {
        // Without a host there is no target screen, so the click is ignored.
        if (host != null) {
            switch (host.kind) {
                case 17:
                    // The host's target must be a MaterialsClickListener for this kind, because
                    // the cast sits outside the try block and a wrong type throws.
                    final ListMaterials materials = ((MaterialsClickListener) host.target).materials;
                    try {

                        if (id == 0) {
                            ListMaterials.askAutoPost(materials);
                        } else if (id == 1) {
                            ListMaterials.askAutoEntry(materials);
                        } else if (id == 2) {

                            // Settings open only when this view state check passes; otherwise the
                            // tap does nothing.
                            if (AppStorage.isViewIdState("setting")) {
                                // Start Settings Activity
                                final Intent intent = new Intent(materials, SettingInventory.class);
                                materials.startActivity(intent);
                            }
                        } else if (id == 3) {
                            // إظهار صفحة إرشادية
                            materials.clickHelpForm();
                        } else if (id == 4) {
                            // Exit Prog
                            materials.finish();
                        }
                    } catch (final Exception e) {
                        ArbGlobal.addError("Acc955", e);
                    }
                    break;
                default:
                    // The materials branch has five actions (ids 0 to 4) and this one has four
                    // (ids 0 to 3), so the same id means a different action on each screen; this
                    // cast also sits outside the try block.
                    final ManualInventory activity = ((InventoryClickListener) host.target).inventory;
                    try {
                        if (id == 0) {
                            activity.showConfirmDialog();

                        } else if (id == 1) {


                            if (AppStorage.isViewIdState("setting")) {
                                // Start Settings Activity
                                final Intent intent = new Intent(activity, SettingInventory.class);
                                activity.startActivity(intent);
                            }
                        } else if (id == 2) {
                            // إظهار صفحة إرشادية
                            activity.clickHelpForm();
                        } else if (id == 3) {
                            // Exit Prog
                            activity.finish();
                        }
                    } catch (final Exception e) {
                        ArbGlobal.addError("Acc955", e);
                    }
                    break;
            }
        }
    }
}
