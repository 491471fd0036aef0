/*
 * Runs one of many short UI refreshes, chosen by kind, on a screen reached through target, often
 * through the target field of a background task. Most branches cast target, sometimes unwrap it
 * once more, and then set an adapter, call notifyDataSetChanged, reload a list or show and hide
 * views. Some branches wrap their work in try and log with ArbGlobal.addError; others let
 * exceptions, including a failed cast, reach the caller. Kind 1 hands its work to kind 0 on the
 * CardPrinters UI thread. Kind 26 schedules a further DelayedPostTask each second while a delivery
 * map stays active.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.printer2.EpsonPrinter;

import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

/**
 * Performs small UI update tasks; kind selects the task.
 */
public final class UiUpdateTask3 implements Runnable {
    public final int kind;
    public final Object target;

    public UiUpdateTask3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Kind 1 posts kind 0 with itself as target, so this unwraps that task to reach
                // its BackgroundTask2.
                BackgroundTask2 printerTask = (BackgroundTask2) ((UiUpdateTask3) target).target;
                ((CardPrinters) printerTask.target).serverEdit.setText(((EpsonPrinter) printerTask.argument).address);
                // The printer's billCheckCount is logged, then used as the model spinner position.
                ArbGlobal.addMes("modelPrinter: " + ((EpsonPrinter) printerTask.argument).billCheckCount);
                ((CardPrinters) printerTask.target).modelSpinner.setSelection(((EpsonPrinter) printerTask.argument).billCheckCount);
                CardPrinters printers = (CardPrinters) printerTask.target;
                int connectionType = ((EpsonPrinter) printerTask.argument).connectionType;
                // The connection type maps to contactSpinner positions: 1 goes to 0, 2 goes to 1
                // and 3 goes to 2. Any other value also selects position 1 and logs None.
                if (connectionType == 1) {
                    printers.contactSpinner.setSelection(0);
                    ArbGlobal.addMes("TypeConnection: Bluetooth");
                } else if (connectionType == 2) {
                    printers.contactSpinner.setSelection(1);
                    // For type 2, the next line writes the address again with every "TCP:"
                    // removed, replacing the full address set above.
                    ArbGlobal.addMes("TypeConnection: Network");
                    ((CardPrinters) printerTask.target).serverEdit.setText(((EpsonPrinter) printerTask.argument).address.replace("TCP:", ""));
                } else if (connectionType == 3) {
                    printers.contactSpinner.setSelection(2);
                    ArbGlobal.addMes("TypeConnection: USB");
                } else {
                    printers.contactSpinner.setSelection(1);
                    ArbGlobal.addMes("TypeConnection: None");
                }
                break;
            case 1:
                // runOnUiThread moves the printer field updates onto the CardPrinters UI thread.
                // Passing this as the target lets kind 0 unwrap it and reach the same
                // BackgroundTask2.
                try {
                    ((CardPrinters) ((BackgroundTask2) target).target).runOnUiThread(new UiUpdateTask3(this, 0));
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc452", e);
                }
                break;
            case 2:
                try {
                    CardUsers user = (CardUsers) target;
                    user.loadAllLists();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc194", e);
                }
                break;
            case 3:
                ((ChangeFingerprint) ((LoadRunnable) target).target).updateFingerprintStatus();
                break;
            case 4:
                ((SavedPosItemsAdapter) target).notifyDataSetChanged();
                break;
            case 5:
                ((EmployeePermanence) ((BackgroundTask2) target).target).refreshList();
                break;
            case 6:
                EmployeePermanence permanence = (EmployeePermanence) ((DelayedPostTask) target).target;
                try {
                    // Failures while refreshing the EmployeePermanence screen are logged instead
                    // of thrown.
                    AppContext.refreshActivity(permanence);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc986", e);
                }
                break;
            case 7:
                ((EntryBonds) ((UiActionTask) target).target).reloadBonds();
                break;
            case 8:
                ((ExchangeCurrencies) ((BackgroundTask2) target).target).rateList.setAdapter(((ExchangeCurrencies) ((BackgroundTask2) target).target).rateAdapter);
                break;
            case 9:
                try {
                    ((CurrencyAdapter) target).notifyDataSetChanged();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 10:
                BackgroundTask3 backgroundTask3 = (BackgroundTask3) target;
                try {
                    // A null bitmaps array adds nothing but still clears loaded. Null entries are
                    // skipped, so only the bitmaps that are present get an ImageView in
                    // bottomLayout.
                    if(((BillPreview) backgroundTask3.context).bitmaps != null){
                        for(int i = 0; i < ((BillPreview) backgroundTask3.context).bitmaps.length; i++){
                            if(((BillPreview) backgroundTask3.context).bitmaps[i] != null){
                                ImageView imageView = new ImageView(((BillPreview) backgroundTask3.context).dialog.getContext());
                                imageView.setImageBitmap(((BillPreview) backgroundTask3.context).bitmaps[i]);
                                // Each image gets 10 px of padding above and below.
                                // adjustViewBounds keeps its aspect ratio within the wrap-content
                                // width and the parent's height.
                                imageView.setPadding(0, 10 , 0, 10);
                                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                imageView.setAdjustViewBounds(true);
                                ((BillPreview) backgroundTask3.context).bottomLayout.addView(imageView);
                            }
                        }
                    }
                    ((BillPreview) backgroundTask3.context).loaded = false;
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc358", e);
                }
                break;
            case 11:
                PrintBillThread thread = (PrintBillThread) target;
                BaseReportActivity nary = (BaseReportActivity) thread.owner;
                try {
                    // The report is refreshed only when columns are selected. The view held in
                    // thread.bitmap is re-enabled in both cases, unless the refresh throws first.
                    if (nary.hasSelectedColumns()){
                        nary.refreshReport(thread.recycle);
                    }
                    ((View)thread.bitmap).setEnabled(true);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc272", e);
                }
                break;
            case 12:
                ((ClearMaterialsThread) target).materials.loadReport(0);
                break;
            case 13:
                MaterialsSyncThread materialsThread = (MaterialsSyncThread) target;
                try {
                    // The adapter is attached before the barcode text watcher is added. When
                    // pageSize is -1 no row is selected; any other value is passed to selectRow.
                    materialsThread.materials.listView.setAdapter(materialsThread.materials.itemSelector);
                    materialsThread.materials.barcodeEdit.addTextChangedListener(new SwitchTextWatcher(materialsThread.materials, 9));
                    if (materialsThread.pageSize != -1) {
                        materialsThread.materials.itemSelector.selectRow(materialsThread.pageSize);
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc802", e);
                }
                break;
            case 14:
                MaterialTransactionThread materialTransactionThread = (MaterialTransactionThread) target;
                // The report is reloaded at the index carried by the transaction thread, not at 0
                // as in kinds 12 and 15.
                materialTransactionThread.materials.loadReport(materialTransactionThread.index);
                break;
            // Does the same as kind 12 and reloads the materials report with argument 0.
            case 15:
                ((ClearMaterialsThread) target).materials.loadReport(0);
                break;
            case 16:
                try {
                    ((MaterialsAdapter) target).notifyDataSetChanged();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 17:
                DelayedPostTask delayedPostTask = (DelayedPostTask) target;
                // saveLocation runs before the monthly backup check is scheduled. If it throws,
                // the scheduling is skipped and the error is logged.
                try {
                    ((AccountMainActivity) delayedPostTask.target).saveLocation(1, "00000000-0000-0000-0000-000000000000");
                    AccountMainActivity.scheduleMonthlyBackupCheck((AccountMainActivity) delayedPostTask.target);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc752", e);
                }
                break;
            case 18:
                BackgroundTask3 backgroundTask = (BackgroundTask3) target;
                // Only when icons are hidden is txtNew shown and mnuIcons hidden; otherwise this
                // kind changes nothing.
                if (!AppOptions.isShowIcon) {
                    ((AccountMainActivity) ((ClickActionListener) backgroundTask.context).target).findViewById(R.id.txtNew).setVisibility(View.VISIBLE);
                    ((AccountMainActivity) ((ClickActionListener) backgroundTask.context).target).findViewById(R.id.mnuIcons).setVisibility(View.GONE);
                }
                break;
            case 19:
                try {
                    PosServerScreen posServerScreen = (PosServerScreen) target;
                    posServerScreen.findViewById(R.id.onlinePay).setVisibility(View.VISIBLE);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc993", e);
                }
                break;
            // Reloads the manual inventory with the zero GUID and false, with no local error
            // handling.
            case 20:
                ((ManualInventory) ((BackgroundTask2) target).target).loadInventory("00000000-0000-0000-0000-000000000000", false);
                break;
            case 21:
                ((ManualInventory) target).listView.setAdapter(((ManualInventory) target).rowAdapter);
                break;
            case 22:
                InventoryUpdateThread updateThread = (InventoryUpdateThread) target;
                try {
                    // The barcode field is cleared before the inventory is reloaded for the
                    // thread's item name.
                    updateThread.inventory.barcodeEdit.setText("");
                    updateThread.inventory.loadInventory(updateThread.itemName, false);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc1181", e);
                }
                break;
            case 23:
                try {
                    ManualInventory inventory = (ManualInventory) ((LoadRunnable) target).target;
                    inventory.barcodeEdit.requestFocus();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                }
                break;
            case 24:
                try {
                    ((InventoryRowAdapter) target).notifyDataSetChanged();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                }
                break;
            case 25:
                // The manufacturing entries are cleared before the Manufacture message dialog is
                // shown. This branch has no try.
                BackgroundTask3 backgroundTask4 = (BackgroundTask3) target;
                ((ManufactureQuick) backgroundTask4.context).manufacturingEdit.clear();
                ((ManufactureQuick) backgroundTask4.context).showMesDialog(R.string.Manufacture);
                break;
            case 26:
                DelayedPostTask delayedPostTask2 = (DelayedPostTask) target;
                try {
                    MapDelivery delivery = (MapDelivery) delayedPostTask2.target;
                    // Each call counts one tick in selectedIndex. Once the count exceeds
                    // SettingsActivity.updateTime, it resets to 0 and checkNewBills runs. Example:
                    // with updateTime 5 and selectedIndex 5, the increment gives 6, 6 > 5, so the
                    // count resets and bills are checked.
                    if (delivery.isActive) {
                        delivery.selectedIndex++;
                        if (delivery.selectedIndex > SettingsActivity.updateTime) {
                            delivery.selectedIndex = 0;
                            MapDelivery.checkNewBills(delivery);
                        }
                        // isActive is tested again after a possible checkNewBills call, so the
                        // next tick is scheduled only while the map is still active.
                        if (delivery.isActive) {
                            Handler timer = new Handler();
                            // A new DelayedPostTask of kind 3, holding the delivery map and a
                            // fresh Handler, is scheduled once after 1000 ms on a new Timer.
                            DispatchRunnable.scheduleOnce(new Timer(), new DelayedPostTask(delivery, timer, 3), 1000);
                        }
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc270", e);
                }
                break;
            case 27:
                try {
                    View button = (View) ((BillingTask) target).callback;
                    // A null callback is left alone; otherwise the view is enabled again.
                    if (button != null) {
                        button.setEnabled(true);
                    }
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc1188", e);
                }
                break;
            case 28:
                try {
                    MigrateBilling migrateBilling = (MigrateBilling) target;
                    int a3 = MigrateBilling.DEFAULT_MODE;
                    // Data loading starts before the main activity's balance is reloaded.
                    migrateBilling.startLoadingData();
                    AppContext.mainActivity.reloadBalance("migrateBilling2");
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc599", e);
                }
                break;
            default:
                // The default branch attaches the items adapter, then recalculates the totals and
                // updates the view, in that order.
                MovementFund fund = (MovementFund) target;
                try {
                    fund.itemsList.setAdapter(fund.itemsLoader);
                    fund.calculateTotals();
                    fund.updateView();
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc152", e);
                }
                break;
        }
    }

}
