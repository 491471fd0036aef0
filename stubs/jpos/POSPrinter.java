/*
 * Stand-in for Bixolon's JavaPOS for Android (jpos; no registry serves it), with only the members
 * this project calls. It is a device: what a POSPrinter is given to print is kept in
 * POSPrinter.printed, and an opened device reports itself present and online.
 */
package jpos;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

public class POSPrinter extends BaseJposControl {
    /** Everything printed: the logical name, then the bitmaps and "cut" commands. */
    public static final List<Object> printed = new ArrayList<>();

    private final List<StatusUpdateListener> statusListeners = new ArrayList<>();
    private final List<OutputCompleteListener> outputListeners = new ArrayList<>();

    public POSPrinter(Context context) {
    }

    public void addStatusUpdateListener(StatusUpdateListener l) {
        statusListeners.add(l);
    }

    public void addErrorListener(ErrorListener l) {
    }

    public void addOutputCompleteListener(OutputCompleteListener l) {
        outputListeners.add(l);
    }

    public void addDirectIOListener(DirectIOListener l) {
    }

    public void setAsyncMode(boolean async) throws JposException {
    }

    /** Enabling reports the printer online to the status listeners. */
    @Override
    public void setDeviceEnabled(boolean enabled) throws JposException {
        super.setDeviceEnabled(enabled);
        if (getDeviceEnabled()) {
            for (StatusUpdateListener l : statusListeners) {
                l.statusUpdateOccurred(new StatusUpdateEvent(this, 2001));
            }
        }
    }

    public void printBitmap(int station, Bitmap data, int width, int alignment) throws JposException {
        synchronized (printed) {
            printed.add(logicalName);
            printed.add(data);
        }
        for (OutputCompleteListener l : outputListeners) {
            l.outputCompleteOccurred(new OutputCompleteEvent(this, 0));
        }
    }

    public void cutPaper(int percentage) throws JposException {
        synchronized (printed) {
            printed.add("cut");
        }
    }
}
