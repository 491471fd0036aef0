/*
 * Writes a report as a PDF file in the app's internal storage and then shares it. The constructor
 * opens the output stream and a PdfDocument. Each call to drawPage or drawTable then adds one
 * page, numbered through pageNumber, and save must come last: it writes the document, closes it
 * and the stream, and passes the file to shareInvoice.
 */
package acc.db.accapp;

import android.graphics.pdf.PdfDocument;

import app.print.ContinuousPageRenderer;
import app.print.PageLayout;
import app.print.ReportElement;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class PdfReportWriter {
    /**
     * Stored as Object and cast back in each method; all stay null if the constructor fails, and
     * later calls then log the resulting exception.
     */
    public Object file;   // File
    public Object owner;  // ScreenBaseActivity
    public Object stream;  // FileOutputStream
    public Object document; // PdfDocument
    public String title;
    public boolean openAfter;

    public PdfReportWriter(ScreenBaseActivity activity,
                           String folder,
                           String filename,
                           String _title,
                           boolean _openAfter) {
        try {
            openAfter = _openAfter;
            title = _title;
            // An empty name is replaced by a translated default before correctFileTitle adjusts
            // it.
            if (filename.equals(""))
                filename = AppContext.translate(R.string.error_db_63);
            filename = ArbFile.correctFileTitle(filename);
            owner = activity;
            final File rootDir = AppStorage.getInternalFilesDir(AppContext.mainActivity);
            // folder is joined with no separator, so the folder "a/" and the name "Report" give
            // "a/documents/Report.pdf".
            final String relativePath = (folder + "documents") + File.separator + filename + ".pdf";

            file = new File(rootDir, relativePath);
            stream = new FileOutputStream(rootDir.getAbsolutePath() + relativePath);
            document = new PdfDocument();
        } catch (Exception e) {
            ArbGlobal.addError("DB220", e);
        }
    }

    /**
     * Leaves every field null or default.
     */
    public PdfReportWriter() {
    }

    /**
     * Incremented before each page is started, so the first page is numbered 1.
     */
    public int pageNumber = 0;

    // -----------------------------------------------------------------------
    // drawPage  –  adds one PDF page drawn from the page layout
    // -----------------------------------------------------------------------
    public void drawPage(PageLayout layout) {
        final PdfDocument doc = (PdfDocument) document;
        try {
            // The layout's grid columns and rows become the page width and height, which
            // PdfDocument treats as points.
            int pageWidth = layout.gridCols;
            int pageHeight = layout.gridRows;

            pageNumber++;
            final PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create());
            try {
                TicketDialog canvas = new TicketDialog(page.getCanvas());
                layout.renderPage(layout.currentPage, canvas);
            } finally {
                // finishPage runs even when rendering throws, because PdfDocument requires the
                // current page to be finished before another is started.
                doc.finishPage(page);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
        }
    }

    // -----------------------------------------------------------------------
    // drawTable  –  measures the elements, then adds one PDF page drawn from them
    // -----------------------------------------------------------------------
    public void drawTable(ContinuousPageRenderer renderer, ReportElement[] elements, ArbDbCursor cursor) {
        final PdfDocument doc = (PdfDocument) document;
        try {

            // Measuring comes first because gridCols and gridRows, read next, come from it.
            renderer.measure(elements, cursor);

            int pageWidth = renderer.gridCols;
            int pageHeight = renderer.gridRows;

            pageNumber++;
            final PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create());
            try {
                TicketDialog canvas = new TicketDialog(page.getCanvas());
                // The whole continuous render goes onto this single page.
                renderer.renderContinuous(elements, cursor, canvas);
            } finally {
                doc.finishPage(page);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB221", e);
        }
    }

    public void save() {
        final acc.db.accapp.ScreenBaseActivity activity = (acc.db.accapp.ScreenBaseActivity) owner;
        final PdfDocument doc = (PdfDocument) document;
        final OutputStream out = (FileOutputStream) stream;
        try {
            // The document and the stream are closed even if writeTo fails.
            try {
                doc.writeTo(out);
            } finally {
                doc.close();
                out.flush();
                out.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB222", e);
        }
        try {
            // Runs in its own try after writing, so sharing is still attempted when writing
            // failed.
            AppStorage.shareInvoice(activity, (File) file, "pdf", title, openAfter);
        } catch (Exception e) {
            ArbGlobal.addError("DB222", e);
        }
    }
}
