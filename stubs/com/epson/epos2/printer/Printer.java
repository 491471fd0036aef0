/*
 * Stand-in for the Epson ePOS2 SDK (no registry serves it), with only the members this project
 * calls. It is a device: what it is given to print is kept in Printer.printed, and it reports a
 * printer that is present and online.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    public static final int PARAM_DEFAULT = -2;
    public static final int MODEL_ANK = 0;
    public static final int TM_M10 = 0, TM_M30 = 1, TM_P20 = 2, TM_P60 = 3, TM_P60II = 4, TM_P80 = 5,
            TM_T20 = 6, TM_T60 = 7, TM_T70 = 8, TM_T81 = 9, TM_T82 = 10, TM_T83 = 11, TM_T88 = 12,
            TM_T90 = 13, TM_T90KP = 14, TM_U220 = 15, TM_U330 = 16, TM_L90 = 17, TM_H6000 = 18,
            TM_T83III = 19, TM_T100 = 20;

    /** Every job sent to any printer: its target followed by the queued bitmaps and commands. */
    public static final List<Object> printed = new ArrayList<>();

    private final List<Object> buffer = new ArrayList<>();
    private ReceiveListener listener;
    private String target = "";

    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        this.target = target;
    }

    public void disconnect() throws Epos2Exception {
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode, int halftone,
                         double brightness, int compress) throws Epos2Exception {
        buffer.add(data);
    }

    public void addCommand(byte[] data) throws Epos2Exception {
        buffer.add(data);
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.add("cut");
    }

    public void clearCommandBuffer() {
        buffer.clear();
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo();
    }

    public void sendData(int timeout) throws Epos2Exception {
        synchronized (printed) {
            printed.add(target);
            printed.addAll(buffer);
        }
        buffer.clear();
        if (listener != null) {
            listener.onPtrReceive(this, 0, getStatus(), "");
        }
    }
}
