/*
 * Connects report pages to the Android print framework. `onLayout` keeps the chosen print
 * attributes and reports the page count currently held by the layout engine. `onWrite` derives a
 * scale from the PDF page size and the two counts in `scaleRatio`, and lays the template and pages
 * out again when that scale changed. It then draws each page onto a PDF page canvas and writes the
 * document to the given descriptor. `onFinish` closes the cursor. `currentAttributes` is set in
 * `onLayout`, which the framework calls before `onWrite`.
 */
package app.print;

import acc.db.accapp.CountPair;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.TicketDialog;

import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An {@link android.print.PrintDocumentAdapter} that renders report pages to a PDF document
 * for printing via the Android print framework.
 */
public final class PdfPrintAdapter extends PrintDocumentAdapter {
    public final String jobName;
    public final PageLayout layoutEngine;
    public final ScreenBaseActivity context;
    public final CountPair scaleRatio;
    public final ArbDbCursor cursor;
    /**
     * Holds the template cells and `rateGeneral`, the scale last applied, which `onWrite` compares
     * against.
     */
    public final ReportTemplateRenderer report;
    public PrintAttributes currentAttributes;

    public PdfPrintAdapter(ReportTemplateRenderer reportPrinter2, String str, PageLayout pageLayout,
            ScreenBaseActivity screenBaseActivity, CountPair countPair,
            ArbDbCursor arbDbCursor) {
        this.report = reportPrinter2;
        this.jobName = str;
        this.layoutEngine = pageLayout;
        this.context = screenBaseActivity;
        this.scaleRatio = countPair;
        this.cursor = arbDbCursor;
    }

    @Override
    public final void onFinish() {
        try {
            ArbGlobal.addMes("*******onFinish: Start");
            // Close errors are ignored, since the print job is already over.
            if (this.cursor != null) {
                this.cursor.close();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes2,
            CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback,
            Bundle bundle) {
        this.currentAttributes = printAttributes2;
        // Content type 0 is `PrintDocumentInfo.CONTENT_TYPE_DOCUMENT`. The boolean tells the
        // framework the layout changed whenever the new attributes differ from the old ones.
        layoutResultCallback.onLayoutFinished(new PrintDocumentInfo.Builder(this.jobName).setContentType(0)
                .setPageCount(this.layoutEngine.pageCount).build(),
                !printAttributes2.equals(printAttributes));
    }

    @Override
    public final void onWrite(PageRange[] pageRangeArr, ParcelFileDescriptor parcelFileDescriptor,
            CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
        ReportTemplateRenderer reportPrinter2 = this.report;
        PageLayout pageLayout = this.layoutEngine;
        ArbGlobal.addMes("onWrite: Start");
        PrintedPdfDocument printedPdfDocument = new PrintedPdfDocument(this.context, this.currentAttributes);
        try {
            pageLayout.currentPage = 0;
            try {
                CountPair countPair = this.scaleRatio;
                // The scale is the smaller of page height per `secondaryCount` and page width per
                // `primaryCount`, so the report fits both ways. Example: a 842×595 page with
                // counts 600 and 400 gives 1.403 and 1.4875, so 1.403 is used. A non-positive
                // result becomes 1.0.
                double pageHeight = ((double) printedPdfDocument.getPageHeight()) / ((double) countPair.secondaryCount);
                double pageWidth = ((double) printedPdfDocument.getPageWidth()) / ((double) countPair.primaryCount);
                if (pageHeight > pageWidth) {
                    pageHeight = pageWidth;
                }
                if (pageHeight <= 0.0d) {
                    pageHeight = 1.0d;
                }
                // Lays out again only when the scale changed. `layoutPages` reapplies the rate to
                // the template cells, and `load` then recomputes the page split from them.
                if (reportPrinter2.rateGeneral != pageHeight) {
                    ArbGlobal.addMes("RateGeneral: " + pageHeight);
                    reportPrinter2.layoutPages(pageHeight);
                    pageLayout.load(reportPrinter2.cells, this.cursor);
                    reportPrinter2.rateGeneral = pageHeight;
                }
                // `currentPage` is raised before drawing so row lookups in the layout see the page
                // being drawn. PDF pages are numbered the same 1-based way.
                while (pageLayout.currentPage < pageLayout.pageCount) {
                    pageLayout.currentPage++;
                    ArbGlobal.addMes("printGeneral IndexPage: " + pageLayout.currentPage);
                    PdfDocument.Page startPage = printedPdfDocument.startPage(pageLayout.currentPage);
                    pageLayout.renderPage(pageLayout.currentPage,
                            new TicketDialog(startPage.getCanvas()));
                    printedPdfDocument.finishPage(startPage);
                }
            } catch (Exception e) {
                ArbGlobal.addMes("Error: " + e.getMessage());
            }
            try {
                printedPdfDocument.writeTo(
                        new FileOutputStream(parcelFileDescriptor.getFileDescriptor()));
                // Reports all pages as written, whatever ranges were requested.
                writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            } catch (IOException e2) {
                writeResultCallback.onWriteFailed(null);
            }
        } finally {
            printedPdfDocument.close();
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e3) {
                }
            }
            ArbGlobal.addMes("onWrite: Close");
        }
    }
}
