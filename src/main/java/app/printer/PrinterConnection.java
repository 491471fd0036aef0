/*
 * Holds one printer link whose kind is fixed by connectionType: 1 opens a Bluetooth RFCOMM socket,
 * 3 looks for a USB printer-class device and asks for permission, and any other value opens a TCP
 * socket. open sets up the link, and write sends bytes over it, reopening first while connected is
 * false. For USB, PrinterReceiver is registered during open and stores the permitted device and
 * sets connected. printBitmap picks a page encoder by printerModel, and printImage, feedAndCut,
 * openDrawer and sendBuzzer all send their bytes through write.
 */
package app.printer;

import acc.db.accapp.ActivationHandler;
import acc.db.accapp.LoadRunnable;
import acc.db.accapp.SqlHelpers;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import app.print.ReportPrinter;
import app.printer2.BasePrinter;
import app.printer2.PrinterDiscoveryListener;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Iterator;
import java.util.UUID;

public final class PrinterConnection {
    public final ArbCompatActivity activity;
    public final int connectionType;
    public final PrinterReceiver usbReceiver;
    /**
     * ESC i, sent after the feed in feedAndCut.
     */
    public final byte[] cutCommand = {0x1B, 0x69};
    /**
     * The Serial Port Profile UUID, used to open the RFCOMM channel.
     */
    public final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public String address = "";
    /**
     * Set by open for Bluetooth and network links, and for USB by PrinterReceiver when the
     * permission answer arrives; write reopens while it is false.
     */
    public boolean connected = false;
    public int printerModel = 0;
    public PendingIntent permissionIntent;
    public InputStream inputStream;
    public BluetoothSocket bluetoothSocket;
    public OutputStream outputStream;
    public BluetoothAdapter bluetoothAdapter;
    public PrinterDiscoveryListener callback;
    public Socket socket;
    public UsbManager usbManager;
    public UsbDevice usbDevice;
    /**
     * Only controls whether logError logs; messages go through BasePrinter.logMessage, not through
     * this field.
     */
    public ActivationHandler log;

    public PrinterConnection(ArbCompatActivity activity, int connectionType, String address, int printerModel) {
        // Type 0 makes the receiver treat its owner as this connection and handle USB broadcasts.
        this.usbReceiver = new PrinterReceiver(this, 0);
        this.activity = activity;
        this.address = address;
        this.printerModel = printerModel;
        this.connectionType = connectionType;
        this.connected = false;
        // Only a label is logged here, and the first match wins: model 7 gets the third label, and
        // every model from 86 up gets the second.
        if (isBixolonModel()) {
            ArbGlobal.addMes("Bixolon: " + address);
        } else if (this.printerModel == 4 ||
                this.printerModel >= 86) {
            ArbGlobal.addMes("Epson: " + address);
        } else if (printerModel == 6 ||
                printerModel == 7 ||
                printerModel == 8 ||
                printerModel == 11 ||
                printerModel == 9) {
            ArbGlobal.addMes("Sunmi: " + address);
        } else {
            ArbGlobal.addMes("ESC: " + address);
        }
    }

    /**
     * Models 1, 7, 12, 13 and 14 go to ReportPrinter with mode 1 or 2, and 12 and 13 go without a
     * header. Every other model uses BitmapEncoder. A null result means encoding failed, and
     * printImage then sends nothing.
     */
    public final byte[] printBitmap(Bitmap bitmap) {
        if (this.printerModel == 1) {
            ArbGlobal.addMes("xprinterID");
            return new ReportPrinter().toPrintBytes(bitmap, 1);
        } else if (this.printerModel == 7) {
            return new ReportPrinter().toPrintBytes(bitmap, 1);
        } else if (this.printerModel == 12) {
            ArbGlobal.addMes("xprinterPPT2ID");
            return new ReportPrinter().toPrintBytesNoHeader(bitmap, 1);
        } else if (this.printerModel == 13) {
            ArbGlobal.addMes("xprinterPPTD3ID");
            return new ReportPrinter().toPrintBytesNoHeader(bitmap, 2);
        } else if (this.printerModel == 14) {
            ArbGlobal.addMes("xprinterMPTIIID");
            return new ReportPrinter().toPrintBytes(bitmap, 2);
        } else {
            BitmapEncoder encoder = new BitmapEncoder();
            // These repeat a new encoder's defaults; bitmapToBytes must run before encodeRaster
            // because it sets rowCount and bytesPerRow.
            encoder.rowCount = 0;
            encoder.bytesPerRow = 0;
            encoder.firstColumn = 0;
            encoder.lastColumn = 0;
            try {
                byte[] bitmapBytes = encoder.bitmapToBytes(bitmap);
                return encoder.encodeRaster(bitmapBytes);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public final void closeConnection() throws IOException {
        // Cleared first so the connection reads as closed even if close throws. For every type
        // other than 1, USB included, only the TCP socket is closed, and only when one exists.
        this.connected = false;
        if (this.connectionType == 1) {
            if (this.bluetoothSocket != null) {
                this.bluetoothSocket.close();
            }
        } else if (this.socket != null) {
            this.socket.close();
        }
    }

    public final boolean isBixolonModel() {
        if (this.printerModel == 3) {
            return true;
        }
        // True for model 3 and for models 59 through 85.
        return this.printerModel >= 59 && this.printerModel < 86;
    }

    public final void open() throws IOException {
        if (this.connected) {
            closeConnection();
        }
        String addr = this.address;
        int connType = this.connectionType;
        if (connType == 1) {
            logError(null, "Open: Bluetooth_" + addr);
            this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // An invalid address opens nothing and leaves connected false; connect blocks, and
            // throws IOException on failure.
            if (BluetoothAdapter.checkBluetoothAddress(addr)) {
                BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(addr);
                this.bluetoothSocket = device.createRfcommSocketToServiceRecord(this.sppUuid);
                this.bluetoothSocket.connect();
                this.inputStream = this.bluetoothSocket.getInputStream();
                this.outputStream = this.bluetoothSocket.getOutputStream();
                this.connected = true;
            }
        } else if (connType == 3) {
            logError(null, "Open: USB_" + addr);
            Intent intent = new Intent("com.android.example.USB_PERMISSION");
            // Each call registers the receiver again; the grant arrives later as a broadcast, so
            // connected is not set here.
            this.permissionIntent = PendingIntent.getBroadcast(this.activity, 0, intent, 0);
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            this.activity.registerReceiver(this.usbReceiver, filter);
            this.usbManager = (UsbManager) this.activity.getSystemService(Context.USB_SERVICE);
            Iterator<UsbDevice> deviceIterator = this.usbManager.getDeviceList().values().iterator();
            while (deviceIterator.hasNext()) {
                UsbDevice nextDevice = deviceIterator.next();
                for (int k = 0; k < nextDevice.getInterfaceCount(); k++) {
                    UsbInterface usbInterface = nextDevice.getInterface(k);
                    // 7 is the USB printer class. Permission is requested for every device
                    // exposing it, and usbDevice ends as the last such device iterated.
                    if (usbInterface.getInterfaceClass() == 7) {
                        this.usbDevice = nextDevice;
                        this.usbManager.requestPermission(this.usbDevice, this.permissionIntent);
                    }
                }
            }
        } else {
            logError(null, "Open: Network_" + addr);
            // Port 9100 is the raw printing port; an address "host:port" names another one.
            int colon = addr.lastIndexOf(':');
            // "host:9101" gives port 9101, while a string with no colon, or with a colon only in
            // front, is used whole as the host. A non-numeric port throws NumberFormatException.
            // The Socket constructor connects before connected is set.
            this.socket = colon > 0 ? new Socket(addr.substring(0, colon), Integer.parseInt(addr.substring(colon + 1).trim())) : new Socket(addr, 9100);
            this.connected = true;
            LoadRunnable task = new LoadRunnable(this, 19);
            task.start();
        }
    }

    /**
     * Tries one reopen when not connected. A failed reopen is logged, and the write then throws
     * unless the link is USB.
     */
    public final void write(byte[] buffer) throws IOException {
        if (!this.connected) {
            try {
                closeConnection();
                open();
            } catch (Exception ex) {
                logError(ex, "EroroMhm01");
            }
            // USB is let through because its permission answer comes asynchronously; the write
            // goes ahead with whatever device is stored.
            if (!this.connected && this.connectionType != 3) {
                throw new IOException("Printer not connected");
            }
        }
        int connType = this.connectionType;
        if (connType == 1) {
            this.outputStream.write(buffer);
            this.outputStream.flush();
        } else if (connType == 3) {
            if (this.usbDevice != null) {
                UsbEndpoint endOut = null;
                UsbEndpoint endIn = null;
                UsbInterface iface = null;
                // The last bulk OUT endpoint found wins, and iface is its interface. With no
                // device or no such endpoint, the write sends nothing and returns normally.
                for (int t = 0; t < this.usbDevice.getInterfaceCount(); t++) {
                    UsbInterface candidateIface = this.usbDevice.getInterface(t);
                    int epCount = candidateIface.getEndpointCount();
                    if (epCount >= 2) {
                        for (int ep = 0; ep < epCount; ep++) {
                            // Only interfaces with at least two endpoints are searched.
                            if (candidateIface.getEndpoint(ep).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                if (candidateIface.getEndpoint(ep).getDirection() == UsbConstants.USB_DIR_OUT) {
                                    endOut = candidateIface.getEndpoint(ep);
                                    iface = candidateIface;
                                } else if (candidateIface.getEndpoint(ep).getDirection() == UsbConstants.USB_DIR_IN) {
                                    endIn = candidateIface.getEndpoint(ep);
                                }
                            }
                        }
                    }
                }
                if (endOut != null) {
                    UsbDeviceConnection usbConn = this.usbManager.openDevice(this.usbDevice);
                    if (usbConn == null) {
                        throw new IOException("USB device not opened");
                    }
                    // Passing true lets the claim detach a kernel driver bound to the interface.
                    usbConn.claimInterface(iface, true);
                    try {
                    // Larger buffers go out in 5000-byte chunks, with offset holding the index of
                    // the last byte copied. Example with 12000 bytes: chunks of 5000, 5000 and
                    // 2000, after which offset 11999 ends the loop and the finally block releases
                    // the device. A buffer of exactly 5000 bytes goes as one transfer. A timeout
                    // of 0 makes each transfer wait without limit.
                    if (buffer.length > 5000) {
                        int offset = -1;
                        while (true) {
                            if (buffer.length > offset + 1) {
                                byte[] chunk = new byte[5000];
                                if (buffer.length - 1 - offset < 5000) {
                                    chunk = new byte[(buffer.length - 1) - offset];
                                }
                                for (int j = 0; j < chunk.length; j++) {
                                    offset++;
                                    chunk[j] = buffer[offset];
                                }
                                usbConn.bulkTransfer(endOut, chunk, chunk.length, 0);
                            } else {
                                return;
                            }
                        }
                    } else {
                        usbConn.bulkTransfer(endOut, buffer, buffer.length, 0);
                    }
                    } finally {
                        usbConn.releaseInterface(iface);
                        usbConn.close();
                    }
                }
            }
        } else {
            // Wraps the socket's stream anew on each call.
            DataOutputStream dos = new DataOutputStream(this.socket.getOutputStream());
            dos.write(buffer, 0, buffer.length);
        }
    }

    /**
     * Encodes the page for this printer model and sends it.
     */
    public final void printImage(Bitmap bitmap) throws IOException {
        byte[] data = printBitmap(bitmap);
        if (data != null) {
            write(data);
        }
    }

    /**
     * Feeds four lines (ESC d 4) so the last printed line clears the cutter, then cuts.
     */
    public final void feedAndCut() throws IOException {
        write(new byte[]{0x1B, 0x64, 4});
        write(this.cutCommand);
    }

    /**
     * Kicks the cash drawer on pin 2 (ESC p 0 25 250), the pulse the Epson classes send too.
     */
    public final void openDrawer() throws IOException {
        // -6 is how a signed Java byte holds 250.
        write(new byte[]{0x1B, 0x70, 0, 25, -6});
    }

    /**
     * Sounds the printer's buzzer (BEL).
     */
    public final void sendBuzzer() throws IOException {
        write(new byte[]{7});
    }

    /**
     * Does nothing unless log is set; with an exception, the text is the tag, a colon and the
     * exception's message.
     */
    public final void logError(Exception ex, String tag) {
        if (this.log != null) {
            if (ex != null) {
                String detail = ex.getMessage();
                String msg = SqlHelpers.newBuilderTwo(tag, ":").append(detail).toString();
                BasePrinter.logMessage(msg);
                return;
            }
            BasePrinter.logMessage(tag);
        }
    }
}
