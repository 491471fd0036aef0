/*
 * Prints one bitmap through the Android print framework as a one-page photo document. onLayout
 * stores the chosen print attributes, and onWrite uses them to build a PrintedPdfDocument. onWrite
 * draws the bitmap scaled and centered on that page, then writes the PDF to the file descriptor
 * the framework supplies. onWrite depends on the attributes saved in onLayout, so layout has to
 * happen before write.
 */
package app.printer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public final class PdfPrintAdapter extends PrintDocumentAdapter {

	public final Bitmap bitmap;
	public final String jobName;
	public final PrinterDiscoveryListener owner;
	public PrintAttributes printAttributes;

	public PdfPrintAdapter(PrinterDiscoveryListener owner, String jobName, Bitmap bitmap) {
		this.owner = owner;
		this.jobName = jobName;
		this.bitmap = bitmap;
	}

	@Override
	public final void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, PrintDocumentAdapter.LayoutResultCallback callback, Bundle extras) {
		// Saved for onWrite, which sizes the PDF page from these attributes.
		printAttributes = newAttributes;
		// The second argument is true only when the attributes changed, which tells the framework
		// the laid-out content is different and must be written again.
		callback.onLayoutFinished(new PrintDocumentInfo.Builder(jobName).setContentType(PrintDocumentInfo.CONTENT_TYPE_PHOTO).setPageCount(1).build(), !newAttributes.equals(oldAttributes));
	}

	@Override
	public final void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, PrintDocumentAdapter.WriteResultCallback callback) {
		Bitmap bitmap = this.bitmap;

		PrintedPdfDocument mPdfDocument = new PrintedPdfDocument((Context) owner.context, printAttributes);

		try {
			int pageNum = 1;
			PdfDocument.Page page = mPdfDocument.startPage(pageNum);

			/* Scale the bitmap to fill the page and center it. */
			RectF content = new RectF(page.getInfo().getContentRect());
			Matrix mScaleMatrix = new Matrix();
			// Math.max makes the bitmap cover the whole content area and crop the overflow on one
			// axis. For example, with a 500x700 content area and a 100x200 bitmap, scaleX is 5 and
			// scaleY is 3.5. The scale is 5, giving 500x1000, so translateY is (700-1000)/2 = -150
			// and 150 units are cut off the top and the bottom.
			float scaleX = content.width() / bitmap.getWidth();
			float scaleY = content.height() / bitmap.getHeight();
			float scale = Math.max(scaleX, scaleY);
			mScaleMatrix.postScale(scale, scale);

			float translateX = (content.width() - (bitmap.getWidth() * scale)) / 2.0f;
			float translateY = (content.height() - (bitmap.getHeight() * scale)) / 2.0f;
			mScaleMatrix.postTranslate(translateX, translateY);
			page.getCanvas().drawBitmap(bitmap, mScaleMatrix, null);

			mPdfDocument.finishPage(page);

			try {
				mPdfDocument.writeTo( new FileOutputStream(destination.getFileDescriptor()));
				PageRange[] pageRanges = { PageRange.ALL_PAGES };
				// Reports all pages as written, since the document always has exactly one page.
				callback.onWriteFinished(pageRanges);
			} catch (IOException ioe) {
				Log.e("PrintHelperKitkat", "Error writing printed content", ioe);
				callback.onWriteFailed(null);
			}
		}
		finally {
			// always close the PdfDocument, in  any case...
			mPdfDocument.close();
			// Closing errors are ignored here, because the write result has already been reported
			// to the callback.
			if (destination != null) {
				try {
					destination.close();
				} catch (IOException ioe) {
					//close failed!
				}
			}
		}
	}
}
