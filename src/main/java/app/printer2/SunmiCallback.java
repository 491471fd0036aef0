/*
 * Receives the Sunmi printer service bind and unbind and mirrors them into a TicketDialog. On
 * connect it stores the service, refreshes the dialog's printer info and sets the dialog's
 * sunmiPrinter.deviceOpened flag. On disconnect it clears both. SunmiPrinter.openPort polls that
 * flag, so the flag being set here is what ends its wait.
 */
package app.printer2;

import acc.db.accapp.TicketDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

public final class SunmiCallback extends InnerPrinterCallback {
    public final TicketDialog holder;

    public SunmiCallback(TicketDialog holder) {
        this.holder = holder;
    }

    @Override
    public final void onConnected(SunmiPrinterService sunmiPrinterService) {
        ArbGlobal.addMes("onConnected");
        holder.sunmiPrinterService=sunmiPrinterService;
        holder.setPrinterInfo();
        try {
            InnerPrinterManager.getInstance().hasPrinter(sunmiPrinterService);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
        // The flag is set last, after the service is stored, so a caller that sees deviceOpened
        // already finds sunmiPrinterService filled in.
        holder.sunmiPrinter.deviceOpened=true;
    }

    @Override
    public final void onDisconnected() {
        holder.sunmiPrinter.deviceOpened=false;
        ArbGlobal.addMes("onDisconnected");
        holder.sunmiPrinterService= null;
        holder.setPrinterInfo();
    }
}
