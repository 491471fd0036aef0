/*
 * Shows a dialog with no title bar that lists the Bluetooth devices already paired with this
 * device, each as its name and address on two lines, with row clicks handled by a
 * ListRowClickDispatcher. A PrinterReceiver is registered for device-found and discovery-finished
 * broadcasts while the dialog is up and is unregistered when the dialog is dismissed.
 */
package app.printer2;

import acc.db.accapp.ActionDispatcher;
import acc.db.accapp.ListRowClickDispatcher;
import acc.db.accapp.R;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.printer.PrinterReceiver;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.util.Set;

public final class BluetoothDeviceDialog {
	public ArrayAdapter pairedDevicesAdapter; 
	public ArrayAdapter foundDevicesAdapter; 

	public Dialog dialog; 
	public ArbCompatActivity activity;
	public BluetoothAdapter bluetoothAdapter;

	public ActionDispatcher deviceClickHandler;

	public BluetoothDeviceDialog(ArbCompatActivity act) {
		ListRowClickDispatcher deviceClickDispatcher = new ListRowClickDispatcher(this, 21); 
		final PrinterReceiver printerReceiver = new PrinterReceiver(this, 1);
		try {
			activity = act;
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// dialog layout
			dialog.setContentView(R.layout.device_list);
			// list item layout
			pairedDevicesAdapter= new ArrayAdapter(activity, R.layout.device_name);
			foundDevicesAdapter = new ArrayAdapter(activity, R.layout.device_name);
			ListView pairedListView = (ListView) dialog.findViewById(R.id.txtChildPrice);
			pairedListView.setAdapter(pairedDevicesAdapter);
			pairedListView.setOnItemClickListener(deviceClickDispatcher);
			// Both filters use the same receiver instance, so one unregister call removes both
			// registrations.
			activity.registerReceiver(printerReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			activity.registerReceiver(printerReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					try {
						// Unregistering a receiver twice throws IllegalArgumentException, which is
						// ignored here and in the error path below.
						activity.unregisterReceiver(printerReceiver);
					} catch (IllegalArgumentException ignored) {
					}
				}
			});
			// getDefaultAdapter returns null on a device without Bluetooth; the next line then
			// throws, and the catch below closes the dialog.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			// With no paired devices, a single placeholder row is shown instead.
			if (pairedDevices.size() > 0) {
				for (BluetoothDevice pairedDevice : pairedDevices) {
					pairedDevicesAdapter.add(pairedDevice.getName() + '\n' + pairedDevice.getAddress());
				}
			} else {
				pairedDevicesAdapter.add(activity.getResources().getText(R.string.bluetooth_none_found).toString());
			}
			dialog.show();
		} catch (Exception e) {
			// On any failure the dialog is dismissed and the receiver unregistered, so neither
			// outlives the constructor.
			if (dialog != null) dialog.dismiss();
			if (activity != null) {
				try {
					activity.unregisterReceiver(printerReceiver);
				} catch (IllegalArgumentException ignored) {
				}
			}
		}
	}
}
