/*
 * Builds an options menu for one of four activity types and routes the chosen row back to that
 * activity. The kind fixed at construction decides which builder startMenu runs, how
 * setSizeTextView casts target, and which branch of clickMenu reads a row id. Before any of these
 * run, the matching bind method must store the activity in target. Builders add numbered rows,
 * some only under multi-user mode, changed settings or a visible A4 option. clickMenu matches the
 * same numbers to activity methods, or to a storage check followed by a permission request.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public final class PrintMenu extends MenuBase {

    /**
     * Set by each bind method. Its runtime class must match kind, because setSizeTextView and
     * clickMenu cast it according to kind.
     */
    public ScreenBaseActivity target;
    /**
     * 0 pairs with BarcodePrinter, 1 with BillBaseActivity, 2 with BondActivity, and any other
     * value with BaseReportActivity.
     */
    public final int kind;

    public PrintMenu(int type) {
        kind = type;
    }

    /**
     * Each bind method stores the activity before calling super.execute, so target is already set
     * if that call leads to startMenu, setSizeTextView or clickMenu. Use this one with kind 0.
     */
    public void bindPrinter(BarcodePrinter activity, View view) {
        target = activity;
        super.execute(activity, view);
    }

    /**
     * Use with a kind other than 0, 1 or 2, the default branch.
     */
    public void bindSettings(BaseReportActivity activity, View view) {

        target = activity;
        super.execute(activity, view);
    }

    /**
     * Use with kind 1.
     */
    public void bindBillScreen(BillBaseActivity activity, View view) {

        target = activity;
        super.execute(activity, view);
    }

    /**
     * Use with kind 2.
     */
    public void bindReportScreen(BondActivity activity, View view) {

        target = activity;
        super.execute(activity, view);
    }

    @Override
    public final void startMenu() {
        switch (kind) {
            case 0 -> startBarcode();
            case 1 -> startBillPrint();
            case 2 -> startReportPrint();
            default -> startReportSettingsPrint();
        }
    }

    /**
     * Barcode menu: rows 2 and 8, with no conditions.
     */
    private void startBarcode() {
        menu = AppContext.translate("menu");
        addRow(2, AppContext.translate(R.string.printing));
        addRow(8, AppContext.translate(R.string.saving3));
    }

    /**
     * Row 8 is always added; row 10 only when isSettingChanged returns true. With unchanged
     * settings the menu has one row.
     */
    private void startReportSettingsPrint() {
        menu = AppContext.translate("menu");
        addRow(8, AppContext.translate(R.string.saving3));

        if (isSettingChanged()) {
            addRow(10, AppContext.translate(R.string.flags2));
        }
    }

    /**
     * Report ids differ from the bill menu: here 4 is the A4 row, and 5 and 6 are the multi-user
     * pair. With every condition true the rows are 5, 6, 1, 2, 3, 4, 11, 8, 10; with none, only 2
     * and 8.
     */
    private void startReportPrint() {

        menu = AppContext.translate("menu");
        if (AppOptions.isMultiUserEnabled()) {
            addRow(5, AppContext.translate(R.string.print_and_save));
            addRow(6, AppContext.translate(R.string.save_without_printing));

        }
        if (isSettingChanged()) {
            addRow(1, AppContext.translate(R.string.print_latin));
        }
        addRow(2, AppContext.translate(R.string.printing));
        if (isSettingChanged()) {
            addRow(3, AppContext.translate(R.string.printing_latin));
        }


        // The A4 pair is added only when AppContext.isA4Hidden returns false.
        if (!AppContext.isA4Hidden()) {

            addRow(4, AppContext.translate(R.string.printing_a4));
            addRow(11, AppContext.translate(R.string.printing_a4_latin));

        }

        addRow(8, AppContext.translate(R.string.saving3));
        if (isSettingChanged()) {
            addRow(10, AppContext.translate(R.string.flags2));
        }
    }

    /**
     * Bill menu: multi-user adds 6 and 7, isSettingChanged adds 1, 3, 9 and 10, and a visible A4
     * option adds 5 and 11. Rows 2, 4 and 8 are always present. With all conditions true the rows
     * are 6, 7, 1, 2, 3, 5, 11, 4, 9, 8, 10.
     */
    private void startBillPrint() {

        menu = AppContext.translate("menu");
        if (AppOptions.isMultiUserEnabled()) {
            addRow(6, AppContext.translate(R.string.print_and_save));
            addRow(7, AppContext.translate(R.string.save_without_printing));
        }
        if (isSettingChanged()) {
            addRow(1, AppContext.translate(R.string.print_latin));
        }
        addRow(2, AppContext.translate(R.string.printing));
        if (isSettingChanged()) {
            addRow(3, AppContext.translate(R.string.printing_latin));
        }


        if (!AppContext.isA4Hidden()) {

            addRow(5, AppContext.translate(R.string.printing_a4));
            addRow(11, AppContext.translate(R.string.printing_a4_latin));
        }

        // In the bill menu id 4 is this PDF export row, which clickMenu handles with
        // printBill(false); id 9 uses printBill(true).
        addRow(4, AppContext.translate(R.string.export_pdf1));

        if (isSettingChanged()) {
            addRow(9, AppContext.translate(R.string.print_a4_pdf));
        }

        addRow(8, AppContext.translate(R.string.saving3));
        if (isSettingChanged()) {
            addRow(10, AppContext.translate(R.string.flags2));
        }
    }

    @Override
    public final void setSizeTextView(TextView textView) {

        // The cast follows kind, so a target of another class throws ClassCastException here, and
        // this method does not catch it.
        switch (kind) {
            case 0 -> AppContext.applyTextSize((BarcodePrinter) target, textView);
            case 1 -> AppContext.applyTextSize((BillBaseActivity) target, textView);
            case 2 -> AppContext.applyTextSize((BondActivity) target, textView);
            default -> AppContext.applyTextSize((BaseReportActivity) target, textView);
        }
    }

    @Override
    public final void clickMenu(int val) {
        // Dispatches first on kind, then on the row id val. An id with no matching branch does
        // nothing. Each kind's branch catches any exception, a failed cast included, and logs it
        // under an error code.
        switch (kind) {
            case 0 -> {
                try {

                    // Barcode ids: 2 prints stickers with true, and 8 warns if storage is not
                    // writable and then requests permission code 15.
                    if (val == 2) {

                        ((BarcodePrinter) target).printStickers(true);
                    } else if (val == 8) {
                        BarcodePrinter p = (BarcodePrinter) target;
                        AppStorage.checkWritableOrWarn(p, p.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(p, 15);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1097", ex);
                }
            }
            case 1 -> {//bill

                try {
                    // Bill ids: 6 and 7 are the multi-user pair, 1, 2 and 3 the plain and latin
                    // entries, 5 and 11 the A4 pair, and 4 and 9 call printBill with false and
                    // true.
                    if (val == 6) {
                        ((BillBaseActivity) target).printingWithout(view);
                    } else if (val == 7) {
                        ((BillBaseActivity) target).previewWithout(view);
                    } else if (val == 1) {
                        ((BillBaseActivity) target).printingLatin(view);
                    } else if (val == 2) {
                        ((BillBaseActivity) target).previewBill(view);
                    } else if (val == 3) {
                        ((BillBaseActivity) target).previewLatin(view);
                    } else if (val == 5) {
                        ((BillBaseActivity) target).previewA4(view);

                    } else if (val == 11) {
                        ((BillBaseActivity) target).previewA4Latin(view);
                    } else if (val == 4) {
                        ((BillBaseActivity) target).printBill(false);
                    } else if (val == 9) {
                        ((BillBaseActivity) target).printBill(true);
                    } else if (val == 8) {

                        // Rows 8 and 10 differ only in printLatin, which is set before the storage
                        // check and the permission request. Row 8 copies
                        // AppOptions.defaultSaveMode and row 10 takes its negation. Example: with
                        // defaultSaveMode false, row 8 leaves printLatin false and row 10 sets it
                        // true.
                        BillBaseActivity b = (BillBaseActivity) target;
                        b.printLatin = AppOptions.defaultSaveMode;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    } else if (val == 10) {

                        BillBaseActivity b = (BillBaseActivity) target;
                        b.printLatin = !AppOptions.defaultSaveMode;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1094", ex);
                }
            }
            case 2 -> {
                try {
                    // The same pattern with BondActivity's methods, using the ids added by
                    // startReportPrint.
                    if (val == 5) {
                        ((BondActivity) target).printingWithout(view);
                    } else if (val == 6) {
                        ((BondActivity) target).previewWithout(view);
                    } else if (val == 1) {
                        ((BondActivity) target).printingLatin(view);
                    } else if (val == 2) {
                        ((BondActivity) target).previewBill(view);
                    } else if (val == 3) {
                        ((BondActivity) target).previewLatin(view);
                    } else if (val == 4) {
                        ((BondActivity) target).previewA4(view);

                    } else if (val == 11) {
                        ((BondActivity) target).previewA4Latin(view);
                    } else if (val == 7) {
                        ((BondActivity) target).launchReport(false);
                    } else if (val == 9) {
                        ((BondActivity) target).launchReport(true);
                    } else if (val == 8) {

                        // isLatinReport follows the same rule as printLatin in the bill branch:
                        // row 8 takes defaultSaveMode and row 10 its negation.
                        BondActivity b = (BondActivity) target;
                        b.isLatinReport = AppOptions.defaultSaveMode;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    } else if (val == 10) {

                        BondActivity b = (BondActivity) target;
                        b.isLatinReport = !AppOptions.defaultSaveMode;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    }


                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1095", ex);
                }
            }
            default -> {
                try {


                    if (val == 8) {

                        // The report-settings rows set reportFlag to fixed values instead, false
                        // for 8 and true for 10, whatever defaultSaveMode is.
                        BaseReportActivity b = (BaseReportActivity) target;
                        b.reportFlag = false;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    } else if (val == 10) {

                        BaseReportActivity b = (BaseReportActivity) target;
                        b.reportFlag = true;
                        AppStorage.checkWritableOrWarn(b, b.getLang(R.string.no_storage_permission), true);
                        AppContext.requestPermission(b, 15);
                    }


                } catch (Exception ex) {
                    ArbGlobal.addError("Acc1095", ex);
                }
            }
        }
    }
}
