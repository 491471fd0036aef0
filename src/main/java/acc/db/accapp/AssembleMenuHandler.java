/*
 * Builds and handles a print menu for a PosBillActivity, with variant selecting one of two row
 * sets. The caller runs runWith first, which stores the activity in target and then calls execute
 * on MenuBase. startMenu adds numbered rows, and clickMenu maps the same numbers to print or
 * preview calls on target. setSizeTextView also reads target, so both methods rely on runWith
 * having run. Variant 0 drives order printing; any other value drives bill printing and adds two
 * more rows.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class AssembleMenuHandler extends MenuBase {
    /**
     * Variant 0 selects the order-printing rows and calls; every other value falls to the default
     * branches for bill printing.
     */
    public final int variant;
    /**
     * Set by runWith before execute is called, and read by clickMenu and setSizeTextView, which
     * would fail on null without it.
     */
    public PosBillActivity target;

    public AssembleMenuHandler(int variant) {
        super();
        this.variant = variant;
    }

    /**
     * Both branches do the same thing: store the parent activity first, then hand it and the
     * sender view to MenuBase.execute.
     */
    public final void runWith(PosBillActivity parent, View sender) {
        switch (variant) {
            case 0:
                this.target = parent;
                super.execute(parent, sender);
                return;
            default:
                this.target = parent;
                super.execute(parent, sender);
                return;
        }
    }

    @Override
    public final void startMenu() {
        switch (variant) {
            case 0:
                // The rows are added in display order 1, 2, 3, 5, 11, 4, 9, 8, 10, so their
                // numbers are not positions. clickMenu compares against these same numbers.
                this.menu = AppContext.translate("menu");

                // Rows 1, 3, 9 and 10 appear only while MenuBase.isSettingChanged() is true. Row 2
                // is always present.
                if (MenuBase.isSettingChanged())
                    addRow(1, AppContext.translate(R.string.menu_text_k1));
                addRow(2, AppContext.translate(R.string.menu_text_k2));
                if (MenuBase.isSettingChanged())
                    addRow(3, AppContext.translate(R.string.menu_text_k3));
                // In compact layout, rows 5 and 11 (the A4 previews) are left out. Rows 4 and 8
                // are always present.
                if (!AppContext.isCompactLayout()) {
                    addRow(5, AppContext.translate(R.string.menu_text_k5));
                    addRow(11, AppContext.translate(R.string.menu_text_k6));
                }
                addRow(4, AppContext.translate(R.string.menu_text_k4));
                if (MenuBase.isSettingChanged())
                    addRow(9, AppContext.translate(R.string.menu_text_k9));
                addRow(8, AppContext.translate(R.string.menu_text_k8));
                if (MenuBase.isSettingChanged())
                    addRow(10, AppContext.translate(R.string.menu_text_k10));
                return;
            default:
                this.menu = AppContext.translate("menu");

                // Only the default variant can add rows 6 and 7, and only when
                // AppOptions.printWithoutEnabled is set. They are placed ahead of the shared rows.
                if (AppOptions.printWithoutEnabled) {
                    addRow(6, AppContext.translate(R.string.menu_text_s6));
                    addRow(7, AppContext.translate(R.string.menu_text_s7));
                }

                if (MenuBase.isSettingChanged())
                    addRow(1, AppContext.translate(R.string.menu_text_k1));
                addRow(2, AppContext.translate(R.string.menu_text_k2));
                if (MenuBase.isSettingChanged())
                    addRow(3, AppContext.translate(R.string.menu_text_k3));
                if (!AppContext.isCompactLayout()) {
                    addRow(5, AppContext.translate(R.string.menu_text_k5));
                    addRow(11, AppContext.translate(R.string.menu_text_k6));
                }
                addRow(4, AppContext.translate(R.string.menu_text_k4));
                if (MenuBase.isSettingChanged())
                    addRow(9, AppContext.translate(R.string.menu_text_k9));
                addRow(8, AppContext.translate(R.string.menu_text_k8));
                if (MenuBase.isSettingChanged())
                    addRow(10, AppContext.translate(R.string.menu_text_k10));
                return;
        }
    }

    @Override
    public final void clickMenu(int menuIndex) {
        switch (variant) {
            case 0:
                try {
                    // Row 4/9 both call printOrder, and 8/10 both call printOrderDirect, with
                    // false for the first and true for the second. A number not listed does
                    // nothing.
                    if (menuIndex == 1) this.target.printingOrderLatin(view);
                    else if (menuIndex == 2) this.target.previewOrder(view);
                    else if (menuIndex == 3) this.target.previewOrderLatin(view);
                    else if (menuIndex == 5) this.target.previewOrderA4(view);
                    else if (menuIndex == 11) this.target.previewOrderA4Latin(view);
                    else if (menuIndex == 4) this.target.printOrder(false);
                    else if (menuIndex == 9) this.target.printOrder(true);
                    else if (menuIndex == 8) this.target.printOrderDirect(false);
                    else if (menuIndex == 10) this.target.printOrderDirect(true);
                } catch (Exception ex) {
                    // Any exception from a print or preview call is logged under this code, and
                    // the menu returns normally.
                    ArbGlobal.addError("Acc1096", ex);
                }
                return;
            default:
                try {
                    // Mirrors the variant 0 mapping but calls the bill methods, plus rows 6 and 7
                    // for the without-printing pair.
                    if (menuIndex == 6) {
                        this.target.printingWithout(view);
                    } else if (menuIndex == 7) {
                        this.target.previewWithout(view);
                    } else if (menuIndex == 1) {
                        this.target.printingLatin(view);
                    } else if (menuIndex == 2) {
                        this.target.previewBill(view);
                    } else if (menuIndex == 3) {
                        this.target.previewLatin(view);
                    } else if (menuIndex == 5) {
                        this.target.previewA4(view);
                    } else if (menuIndex == 11) {
                        this.target.previewA4Latin(view);
                    } else if (menuIndex == 4) {
                        this.target.printBill(false);
                    } else if (menuIndex == 9) {
                        this.target.printBill(true);
                    } else if (menuIndex == 8) {
                        this.target.printBillDirect(false);
                    } else if (menuIndex == 10) {
                        this.target.printBillDirect(true);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1097", ex);
                }
                return;
        }
    }

    @Override
    public final void setSizeTextView(TextView v) {
        switch (variant) {
            case 0:
                // The text size is applied with the stored activity as context, in both branches.
                AppContext.applyTextSize(this.target, v);
                return;
            default:
                AppContext.applyTextSize(this.target, v);
                return;
        }
    }
}
