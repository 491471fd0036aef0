/*
 * Handles every click on the point-of-sale menu screen through one listener type, where the action
 * code given at construction picks what onClick does. Material taps add the tagged material to the
 * bill, either on this menu or on the static shared menu, and may then open its notes. Other codes
 * step the quantity scale, switch note loading, cycle the app mode and reload the groups, or show
 * details and images. Every case reads and writes state held on the PosMenu instance, such as
 * totalScale, loadedFlag and loadingTask, so the listener keeps nothing of its own beyond the code
 * and the menu.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosMenuClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch; codes 0 to 7 each have a case, and any other value goes to
     * default, which raises the scale.
     */
    public final int action;
    public final PosMenu menu;

    public PosMenuClickListener(PosMenu menu, int action) {
        this.action = action;
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        // Every case ends in break, so the default branch sitting between cases does not fall
        // through into case 5.
        switch (action) {
            case 0: {
                try {
                    // The clicked view's tag must hold the material GUID as a String; otherwise
                    // the cast throws and the error is logged.
                    String matGuid = (String) v.getTag();
                    menu.setExitConfirm(true);
                    // When a shared menu exists the material is added there with this menu passed
                    // in, and this menu's cash field is then copied from the shared one so both
                    // show the same amount.
                    if (PosMenu.sharedMenu == null) {
                        menu.addMaterialFromMenu(null, matGuid, menu.totalScale, true);
                    } else {
                        PosMenu.sharedMenu.addMaterialFromMenu(menu, matGuid, menu.totalScale, true);
                        menu.TheCashEdit.setText(PosMenu.sharedMenu.TheCashEdit.getText());
                    }
                    menu.updateTotalImage();
                    menu.loadingTask.cancel();
                    // Notes open only when note loading is switched on (case 1) and at least one
                    // visible note matches the material itself or its material group.
                    if (menu.loadedFlag && AppContext.getDatabase().getCount("Notes", "IsView = 1 and (MaterialGUID = '" + matGuid
                            + "' or GroupGUID in (select GroupGUID from Materials where GUID = '" + matGuid + "'))") > 0) {
                        menu.loadMaterialNotes(false);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc504", e);
                }
                break;
            }
            case 2: {
                try {
                    // This button never takes the scale below 1: at 3 it becomes 2, and at 1 the
                    // tap does nothing.
                    if (!(menu.totalScale <= 1)) {
                        menu.totalScale--;
                        TextView textView = menu.loadingTask.findViewById(R.id.posMenu_textScaleName);
                        textView.setText(AppStorage.formatWithQtyDecimals(menu.totalScale, false));
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc979", e);
                }
                break;
            }
            default:
                try {
                    menu.totalScale++;
                    TextView textView = menu.loadingTask.findViewById(R.id.posMenu_textScaleName);
                    textView.setText(AppStorage.formatWithQtyDecimals(menu.totalScale, false));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc981", e);
                }
                break;
            case 5:
                try {
                    menu.loadingTask.cancel();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc736", e);
                }
                break;
            case 1:
                try {
                    // Switches whether notes load after a material tap, and swaps the icon between
                    // its black (on) and gray (off) forms.
                    menu.loadedFlag = !menu.loadedFlag;
                    ImageView imageView = menu.loadingTask.findViewById(R.id.posMenu_faviconLoad);
                    if (menu.loadedFlag) {
                        imageView.setImageResource(R.drawable.ic_offline_pin_black_24dp);
                    } else {
                        imageView.setImageResource(R.drawable.ic_offline_pin_gray_24dp);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc978", e);
                }
                break;
            case 6: {
                try {
                    // Cycles the mode: original goes to pending, pending returns to original, and
                    // any other value is reset to original.
                    if ((AppOptions.appMode != menu.originalMode && AppOptions.appMode != menu.pendingMode)) {
                        AppOptions.appMode = menu.originalMode;
                    } else if (AppOptions.appMode == menu.pendingMode){
                        AppOptions.appMode = menu.originalMode;
                    } else {
                        AppOptions.appMode = menu.pendingMode;
                    }
                    AppContext.applyMode(menu.findViewById(R.id.posMenu_menuMode), AppOptions.appMode);
                    AppContext.applyTextSize(menu, (android.widget.TextView) menu.findViewById(R.id.posMenu_menuMode));
                    AppOptions.modeToggle = !AppOptions.modeToggle;
                    if (menu.quickPayMode) {
                        menu.setPayPanelVisible(false);
                        menu.loadGroupList("00000000-0000-0000-0000-000000000000");
                    } else {
                        // Read before the group list is reloaded, then used to reload that same
                        // group's materials.
                        String groupGuid = menu.groupsAdapter.getSelectedGuid();
                        menu.loadGroupList("00000000-0000-0000-0000-000000000000");
                        menu.loadMaterials(groupGuid);
                    }
                    menu.updateStateIcon();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc965", e);
                }
                break;
            }
            case 3:
                menu.toggleDetailsView();
                break;

            case 4: {
                try {
                    String matGuid = (String) v.getTag();
                    Bitmap bitmap = AppStorage.loadInternalLogo(matGuid);
                    // Tries the internal logo first, then the fallback loader; if both give null
                    // no dialog opens.
                    if (bitmap == null) bitmap = AppStorage.loadImageWithFallback(matGuid, true);
                    if (bitmap != null) {
                        new ArbDialogImage().Execute(menu, bitmap);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc699", e);
                }
                break;
            }

            case 7:
                // Only closes the details view; when it is already hidden the toggle is skipped so
                // it is not opened instead.
                if (menu.detailsVisible) {
                    menu.toggleDetailsView();
                }
                break;
        }
    }
}
