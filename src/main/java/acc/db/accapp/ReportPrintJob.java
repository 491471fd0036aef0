package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.PageLayout;
import app.print.ReportElement;
import app.print.SinglePageRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;

import java.util.ArrayList;

/**
 * Collects the rendered pages of one report and, on finish, shows them (preview) or sends them
 * to the printer whose Printers row is given, as PrintManager2 does for a bill.
 */
public final class ReportPrintJob {
    public final ScreenBaseActivity activity;
    public final CellInfo config;
    public final String jobName;
    public final String printerGuid;
    public final boolean preview;
    public final ArrayList<Bitmap> pages = new ArrayList<>();

    public ReportPrintJob(ScreenBaseActivity activity, CellInfo config, String jobName, String printerGuid, boolean preview) {
        this.activity = activity;
        this.config = config;
        this.jobName = jobName;
        this.printerGuid = printerGuid;
        this.preview = preview;
    }

    /**
     * Renders the layout's current page.
     */
    public void printPage(PageLayout layout) {
        Bitmap page = layout.renderPage(layout.currentPage, null);
        if (page != null) {
            pages.add(page);
        }
    }

    /**
     * Renders the whole report as one page.
     */
    public void printReport(SinglePageRenderer renderer, ReportElement[] template, ArbDbCursor cursor) {
        Bitmap page = renderer.render(template, cursor);
        if (page != null) {
            pages.add(page);
        }
    }

    public void finish() {
        if (pages.isEmpty()) {
            return;
        }
        Bitmap[] bitmaps = pages.toArray(new Bitmap[0]);
        if (preview) {
            AppStorage.showBitmapDialog(AppContext.mainActivity, bitmaps[0]);
            return;
        }
        activity.runOnUiThread(new BitmapPrintTask(AppState.printManager, bitmaps, config, false, 1, true));
    }
}
