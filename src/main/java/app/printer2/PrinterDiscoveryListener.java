/*
 * Receives discovery results and forwards each one as a DeviceInfoUpdater to the UI thread of the
 * owning printer's activity; it can also send a bitmap to the Android print framework.
 */
package app.printer2;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.DiscoveryListener;

public final class PrinterDiscoveryListener implements DiscoveryListener {
	
	/**
	 * 0 means context is an EpsonPrinter, and any other value means a LegacyEpsonPrinter.
	 */
	public final int kind;
	public final Object context;

	public PrinterDiscoveryListener(Object context, int k) {
		kind = k;
		this.context = context;
	}

	/**
	 * Needs context to be an Android Context, and a null image is ignored. An image wider than it
	 * is tall is sent as landscape, a square or taller one as portrait, in colour, through
	 * PdfPrintAdapter.
	 */
	public void printDocument(String jobName, Bitmap image) {
		if (image == null) return;
		android.print.PrintManager printManager = (android.print.PrintManager) ((Context) context).getSystemService("print");
		android.print.PrintAttributes.MediaSize attrs = (image.getWidth() > image.getHeight()) ?
				android.print.PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE :
				android.print.PrintAttributes.MediaSize.UNKNOWN_PORTRAIT;
		android.print.PrintAttributes printAttributes = new android.print.PrintAttributes.Builder().setMediaSize(attrs)
				.setColorMode(android.print.PrintAttributes.COLOR_MODE_COLOR).build();
		printManager.print(jobName, new PdfPrintAdapter(this, jobName, image), printAttributes);
	}

	@Override
	public void onDiscovery(DeviceInfo deviceInfo) {
		switch (kind) {
		case 0:
			((EpsonPrinter) context).activity.runOnUiThread(new DeviceInfoUpdater(this, deviceInfo, 0));
			break;
		default:
			((LegacyEpsonPrinter) context).activity.runOnUiThread(new DeviceInfoUpdater(this, deviceInfo, 2));
			break;
		}
	}
}
