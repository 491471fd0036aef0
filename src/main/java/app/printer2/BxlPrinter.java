/*
 * Wraps a Bixolon printer behind the JavaPOS API and relays its events back to an owning
 * BixolonPrinter. The constructor builds the device objects, registers this one object as their
 * listener and loads or creates the config file. openPrinter then rewrites the config entry for a
 * logical name before opening and claiming the printer under that name. Event callbacks flip the
 * owner's portReady, deviceOpened and deviceReady flags, which are the state shared between the
 * two classes; the other callbacks only log.
 */
package app.printer2;

import android.content.Context;

import arb.mhm.arbstandard.ArbGlobal;

import com.bxl.config.editor.BXLConfigLoader;

import java.util.Iterator;
import java.util.List;

import jpos.CashDrawer;
import jpos.JposException;
import jpos.MSR;
import jpos.POSPrinter;
import jpos.SmartCardRW;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

/**
 * One instance serves as the error, output-complete, status, direct-IO and data listener, so every
 * callback below receives events from whichever device registered it.
 */
public final class BxlPrinter implements ErrorListener,
        OutputCompleteListener, StatusUpdateListener, DirectIOListener,
        DataListener {

    public BXLConfigLoader bxlConfigLoader = null;
    public POSPrinter printer = null;
    public CashDrawer cashDrawer = null;
    /**
     * Owner whose readiness flags the event callbacks set; it is final, so each BxlPrinter reports
     * to exactly one owner.
     */
    public final BixolonPrinter bixolonPrinter;

    public BxlPrinter(Context context, BixolonPrinter bixolonPrinter) {
        this.bixolonPrinter = bixolonPrinter;
        // create POS device instance
        printer = new POSPrinter(context);
        // add status/command response handler
        printer.addStatusUpdateListener(this);
        // Listeners are attached before any open call, so events raised during openPrinter's open
        // and claim already reach this object.
        printer.addErrorListener(this);
        printer.addOutputCompleteListener(this);
        printer.addDirectIOListener(this);
        // Create device object
        MSR msr = new MSR();
        msr.addDataListener(this);
        new SmartCardRW();
        cashDrawer = new CashDrawer();
        // init bxl config loader
        bxlConfigLoader = new BXLConfigLoader(context);
        // If the stored config cannot be read for any reason, a new empty file is started, so
        // later getEntries and addEntry calls always have a loaded file to work on.
        try {
            bxlConfigLoader.openFile();
        } catch (Exception e) {
            bxlConfigLoader.newFile();
        }
    }


    /**
     * Picks a device name by testing a chain of markers against inModel in order; the first marker
     * found wins and the final else gives the fallback. The first branch also checks the character
     * at index 10, but only when inModel is longer than 10 characters, so substring(10, 11) cannot
     * go out of range. A null inModel throws at the first indexOf.
     */
    public static String deviceName(String inModel) {

        String res = "";

        if (inModel.indexOf("") >= 0) {
            if (inModel.length() > 10) {
                if (inModel.substring(10, 11).equals("")) {
                    res = "";
                } else {
                    res = "";
                }
            } else {

                res = "";

            }
        } else if (inModel.indexOf("") >= 0) {
            res = "";
        } else if (inModel.indexOf("") >= 0) {
            res = "";
        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else if (inModel.indexOf("") >= 0) {

            res = "";

        } else {

            res = "";

        }

        return res;

    }

    /**
     * Must follow construction, because it uses the loader opened there. Any failure in the config
     * step returns before open is tried, so the printer is only opened under a name that has just
     * been saved.
     */
    public final void openPrinter(int type, String name, String adress) {
        POSPrinter posPrinter = printer;

        ArbGlobal.addMes("" + name);

        BXLConfigLoader bxlConfigLoader = this.bxlConfigLoader;
        try {
            @SuppressWarnings("unchecked")
            List<JposEntry> entries = bxlConfigLoader.getEntries();
            Iterator<JposEntry> iterator = entries.iterator();
            while (iterator.hasNext()) {
                JposEntry entry = iterator.next();
                // Every entry already stored under this logical name is dropped first, so the
                // single addEntry below leaves one entry for the name rather than a duplicate.
                if (entry.getLogicalName().equals(name)) {
                    bxlConfigLoader.removeEntry(entry.getLogicalName());
                }
            }
            bxlConfigLoader.addEntry(name, 2,
                    deviceName(name),
                    type, adress);
            bxlConfigLoader.saveFile();
        } catch (Exception e) {
            e.printStackTrace();
            ArbGlobal.addMes("" + name + "" + adress);
            return;
        }
        try {
            posPrinter.open(name);
            // The claim waits up to 5000 ms for exclusive access. If it or a later step throws,
            // the catch closes the printer, so a half-opened device is not left behind.
            posPrinter.claim(5000);
            posPrinter.setDeviceEnabled(true);
            // Async mode makes print calls return right away; completion then arrives through
            // outputCompleteOccurred, which sets portReady.
            posPrinter.setAsyncMode(true);
        } catch (JposException e) {
            e.printStackTrace();
            try {
                posPrinter.close();
            } catch (JposException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public final void errorOccurred(ErrorEvent event) {
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("" + event);
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    @Override
    public final void outputCompleteOccurred(OutputCompleteEvent event) {
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("");
            // portReady is raised on every completed output, and this is what lets the owner start
            // its next job.
            bixolonPrinter.portReady = true;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    @Override
    public final void statusUpdateOccurred(StatusUpdateEvent event) {
        try {
            ArbGlobal.addMes("");
            ArbGlobal.addMes("");
            // Any status event, whatever it reports, marks the owner as both opened and ready.
            bixolonPrinter.deviceOpened = true;
            bixolonPrinter.deviceReady = true;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    @Override
    public final void directIOOccurred(DirectIOEvent event) {
        ArbGlobal.addMes("");
    }

    @Override
    public final void dataOccurred(DataEvent event) {
        ArbGlobal.addMes("");
    }

}
