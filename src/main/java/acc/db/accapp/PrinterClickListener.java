/*
 * Handles the two buttons of the CardPrinters screen. Action 0 looks for a printer, choosing by
 * companySpinner index and printer model. It can start Epson discovery (old or new variant by
 * setting), open a Bluetooth device dialog, fill in a fixed USB path, or start a background load.
 * Any other action prints the preview bitmap. For companies 2, 3 and 4 it builds a BasePrinter
 * subclass from the serverEdit address, the model spinner position, the printer model and the
 * drawer and buzzer checkboxes.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import app.printer2.BasePrinter;
import app.printer2.BixolonPrinter;
import app.printer2.BluetoothDeviceDialog;
import app.printer2.EpsonPrinter;
import app.printer2.LegacyEpsonPrinter;
import app.printer2.PrinterDiscoveryListener;
import app.printer2.SunmiPrinter;

public final class PrinterClickListener implements View.OnClickListener {
    public final int action;
    public final CardPrinters printers;

    public PrinterClickListener(CardPrinters printers, int action) {
        this.action = action;
        this.printers = printers;
    }

    @Override
    public final void onClick(View v) {
        CardPrinters printers = this.printers;
        switch (action) {
            case 0:
                try {
                    int index = printers.companySpinner.getIndex();
                    int model = printers.getPrinterModel();
                    ArbGlobal.addMes("discovery_click: index");

                    // Company index 2 is checked before the model, so for that company the model
                    // value plays no part.
                    if (index == 2) {
                        if (SettingsActivity.isUsePrinterEpsonOld) {
                            printers.startEpsonDiscoveryAlt();
                        } else {
                            printers.startEpsonDiscovery();
                        }
                    } else if (model == 1) {
                        // Without the Bluetooth connect permission nothing happens. With it, the
                        // device dialog's clicks go to ActionDispatcher code 14 holding this
                        // listener.
                        if (AppContext.mainActivity.permissionREAD_BLUETOOTH_CONNECT()) {
                            BluetoothDeviceDialog dialog = new BluetoothDeviceDialog(printers);
                            ActionDispatcher listener = new ActionDispatcher(this, 14);

                            dialog.deviceClickHandler = listener;
                        }
                    } else if (model == 3) {
                        // Model 3 only writes a fixed USB device path into serverEdit; no search
                        // runs.
                        printers.serverEdit.setText("/dev/bus/usb/001/002");
                    } else if (model == 2) {
                        // The progress bar is made visible before LoadRunnable code 5 starts.
                        printers.progressBar.setVisibility(View.VISIBLE);
                        new LoadRunnable(printers, 5).start();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc174", ex);
                }

                break;

            default:
                // When both drawer and buzzer are ticked, the buzzer is unticked first, so the
                // printers built below get billCheckPending false.
                if (printers.openDrawerCheck.isChecked() && printers.buzzerCheck.isChecked()) {
                    printers.buzzerCheck.setChecked(false);
                }

                {
                    int mode = printers.companySpinner.getIndex();
                    Bitmap bitmap;

                    // Company 1 prints with printReceipt and the model spinner position. Companies
                    // 2, 3 and 4 build printer objects. Any other index prints through
                    // PrinterDiscoveryListener.
                    if (mode == 1) {
                        printers.printReceipt(printers.modelSpinner.getSelectedItemPosition());
                    } else if (mode == 2) {
                        String ip = printers.serverEdit.getStr().trim();
                        int printerModel = printers.getPrinterModel();

                        if (SettingsActivity.isUsePrinterEpsonOld) {
                            // Legacy Epson printing path
                            BasePrinter legacyPrinter = new LegacyEpsonPrinter(printers, ip, printers.modelSpinner.getSelectedItemPosition(), printerModel, 3);
                            // connected and billCheckPending take the drawer and buzzer checkbox
                            // states, set before printing starts as in the other branches.
                            legacyPrinter.connected = printers.openDrawerCheck.isChecked();
                            legacyPrinter.billCheckPending = printers.buzzerCheck.isChecked();
                            // checkPaperSize is called before the preview bitmap is built, the
                            // same order used in every branch that builds a printer.
                            printers.checkPaperSize();
                            bitmap = printers.buildPreviewBitmap();

                            try {
                                Context activity = legacyPrinter.activity;
                                // The legacy branch shows its own indeterminate progress dialog on
                                // the printer's activity and prints on BackgroundTask2 code 16.
                                // The other branches hand both steps to showProgressAndPrint.
                                ProgressDialog progress = ProgressDialog.show(activity, "", activity.getString(R.string.printing), true);

                                new BackgroundTask2(legacyPrinter, bitmap, progress, 16).start();
                            } catch (Exception ex) {
                                ArbGlobal.addError("Printer008", ex);
                            }
                        } else {
                            BasePrinter epsonPrinter = new EpsonPrinter(printers, ip, printers.modelSpinner.getSelectedItemPosition(), printerModel, 3);
                            epsonPrinter.connected = printers.openDrawerCheck.isChecked();
                            epsonPrinter.billCheckPending = printers.buzzerCheck.isChecked();
                            printers.checkPaperSize();
                            bitmap = printers.buildPreviewBitmap();
                            epsonPrinter.showProgressAndPrint(bitmap);
                        }

                    } else if (mode == 3) {
                        String ip = printers.serverEdit.getStr().trim();
                        int printerModel = printers.getPrinterModel();
                        // BixolonPrinter gets 4 as its last constructor argument, while the two
                        // Epson printer classes get 3 and SunmiPrinter gets 1.
                        BasePrinter bixolonPrinter = new BixolonPrinter(printers, ip, printers.modelSpinner.getSelectedItemPosition(), printerModel, 4);
                        bixolonPrinter.connected = printers.openDrawerCheck.isChecked();
                        bixolonPrinter.billCheckPending = printers.buzzerCheck.isChecked();
                        printers.checkPaperSize();
                        bitmap = printers.buildPreviewBitmap();
                        bixolonPrinter.showProgressAndPrint(bitmap);
                    } else if (mode == 4) {
                        try {
                            int modelCode = printers.modelSpinner.getSelectedItemPosition();

                            // With the old setting, the spinner position is converted by
                            // SunmiPrinter.mapModelCode and printed through printReceipt.
                            // Otherwise a SunmiPrinter is built from serverEdit like the other
                            // network branches.
                            if (SettingsActivity.isUsePrinterSunmiOld) {
                                int mapped = SunmiPrinter.mapModelCode(modelCode);

                                printers.printReceipt(mapped);
                            } else {
                                String ip = printers.serverEdit.getStr().trim();
                                int printerModel = printers.getPrinterModel();

                                BasePrinter sunmiPrinter = new SunmiPrinter(printers, ip, modelCode, printerModel, 1);
                                sunmiPrinter.connected = printers.openDrawerCheck.isChecked();
                                sunmiPrinter.billCheckPending = printers.buzzerCheck.isChecked();
                                printers.checkPaperSize();
                                Bitmap previewBitmap = printers.buildPreviewBitmap();

                                sunmiPrinter.showProgressAndPrint(previewBitmap);
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc315", ex);
                        }
                    } else {
                        // The fallback prints the preview bitmap under the name "Bill" through
                        // PrinterDiscoveryListener with code 2.
                        new PrinterDiscoveryListener(printers, 2).printDocument("Bill", printers.buildPreviewBitmap());
                    }
                }
                break;
        }
    }
}
