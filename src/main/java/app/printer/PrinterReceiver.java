/*
 * Serves two owners, chosen by type. With 0, the owner must be a PrinterConnection, and USB
 * permission and detach broadcasts update its usbDevice and connected fields. With any other
 * value, the owner must be a BluetoothDeviceDialog, whose device list it fills during discovery.
 * The owner is cast on each broadcast.
 */
package app.printer;

import acc.db.accapp.R;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;

import app.printer2.BluetoothDeviceDialog;

public final class PrinterReceiver extends BroadcastReceiver {
    public final int type;
    public final Object owner;

    public PrinterReceiver(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (type) {
            case 0: {
                try {
                    String action = intent.getAction();
                    if ("com.android.example.USB_PERMISSION".equals(action)) {
                        // Device and flag are written together under the receiver's lock.
                        synchronized (this) {
                            ((PrinterConnection) this.owner).usbDevice = (UsbDevice)
                                    intent.getParcelableExtra("device");
                            // A denied or missing grant clears connected.
                            if (intent.getBooleanExtra("permission", false)) {
                                ((PrinterConnection) this.owner).connected = true;
                            } else {
                                ((PrinterConnection) this.owner).connected = false;
                            }
                        }
                    } else if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
                        ((PrinterConnection) owner).usbDevice = (UsbDevice)
                                intent.getParcelableExtra("device");
                        UsbDevice dev = ((PrinterConnection) owner).usbDevice;
                    }
                } catch (Exception e) {
                    ((PrinterConnection) this.owner).logError(e, "EroroMhm02");
                }
                return;
            }
            default: {
                BluetoothDeviceDialog dialog = (BluetoothDeviceDialog) this.owner;
                try {
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // 12 is the bonded state, so only devices not yet paired are listed.
                        if (device.getBondState() != 12) {
                            String name = device.getName();
                            String address = device.getAddress();
                            // device entry formatted as "name\naddress"
                            String entry = name + "\n" + address;
                            dialog.foundDevicesAdapter.add(entry);
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        dialog.activity.setProgressBarIndeterminateVisibility(false);
                        dialog.activity.setTitle(R.string.bluetooth_select_device);
                        // When nothing was found, a message entry is added so the list is not left
                        // empty.
                        if (dialog.foundDevicesAdapter.getCount() == 0) {
                            String notFound = dialog.activity.getResources()
                                    .getText(R.string.bluetooth_none_selected).toString();
                            dialog.foundDevicesAdapter.add(notFound);
                        }
                    }
                } catch (Exception e) {
                }
                return;
            }
        }
    }
}
