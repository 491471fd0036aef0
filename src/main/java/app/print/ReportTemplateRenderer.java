/*
 * Loads a report template and turns cursor data into bitmaps. The constructor picks a scale from
 * the size index, chooses a language and A4 variant of the template name, and calls `layoutPages`,
 * which loads, upgrades and scales the template into `cells`. `layoutPages` throws when the
 * template is rejected, so construction fails too. `renderAllPages` then takes one of three paths:
 * smart layout uses `PageLayout` pages; otherwise paper size 3 gives a header-only
 * `SinglePageRenderer` image and anything else a `ContinuousPageRenderer` strip. It clears `cells`
 * on every path, so each instance renders once.
 */
package app.print;

import acc.db.accapp.R;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Loads a report template and renders the report data into bitmaps,
 * either page by page or as a single image.
 */
public final class ReportTemplateRenderer {
    /**
     * A preallocated set of 1000 elements that `layoutPages` hands to the template loader.
     */
    public ReportElement[] cells;
    /**
     * Passed to the renderers as `groupTotals`; `summaryCells` becomes `reportTotals`.
     */
    public TotalColumn[] headerCells;
    public TotalColumn[] summaryCells;
    public String subtitle;
    public boolean useSecondaryLang;
    public final ArbDbCursor cursor;
    public String fileName;
    public boolean smartLayout;
    public double scaleFactor;
    public int pageMargin;
    /**
     * The scale last used for layout. `PdfPrintAdapter` compares against it to skip a repeat
     * layout.
     */
    public double rateGeneral;
    /**
     * The column whose equal values belong to one line (PosBillPrinter sets MaterialGUID).
     */
    public String groupColumn = "";

    public ReportTemplateRenderer(ArbDbCursor arbDbCursor, String str, boolean secondLang, int sizeIndex, int margin, boolean smart) throws Exception {
        this.cells = null;
        this.headerCells = null;
        this.summaryCells = null;
        this.subtitle = "";
        this.useSecondaryLang = false;
        this.smartLayout = true;
        this.scaleFactor = 1.0d;
        this.pageMargin = 0;
        this.rateGeneral = 1.0d;
        ArbGlobal.addMes("SmartPrint: " + str);
        this.cursor = arbDbCursor;
        this.fileName = str;
        this.useSecondaryLang = secondLang;
        this.cells = new ReportElement[1000];
        for (int index = 0; index < this.cells.length; index++) {
            this.cells[index] = new ReportElement();
        }
        // The smart flag forces size index -1, which means A4 smart layout with a scale of
        // `printResolutionA4` when it exceeds 1, else 1.0.
        if (smart) {
            sizeIndex = -1;
        }
        this.smartLayout = false;
        this.scaleFactor = 1.0d;
        if (sizeIndex == -1) {
            this.smartLayout = true;
            if (AppOptions.printResolutionA4 > 1.0d) {
                this.scaleFactor *= AppOptions.printResolutionA4;
            }
        } else if (sizeIndex == 0) {
            this.scaleFactor = 1.3d;
        } else if (sizeIndex == 1) {
            this.scaleFactor = 1.37d;
        } else if (sizeIndex == 2) {
            this.scaleFactor = 1.6d;
        } else if (sizeIndex == 3) {
            this.scaleFactor = 1.7d;
        } else if (sizeIndex == 4) {
            this.scaleFactor = 1.8d;
        } else if (sizeIndex == 5) {
            this.scaleFactor = 1.9d;
        } else if (sizeIndex == 6) {
            this.scaleFactor = 2.0d;
        } else if (sizeIndex == 7) {
            this.scaleFactor = 2.1d;
        } else if (sizeIndex == 8) {
            this.scaleFactor = 2.2d;
        } else if (sizeIndex == 9) {
            this.scaleFactor = 2.3d;
        } else if (sizeIndex == 10) {
            this.scaleFactor = 2.4d;
        } else if (sizeIndex == 11) {
            this.scaleFactor = 2.5d;
        } else if (sizeIndex == 12) {
            this.scaleFactor = 2.6d;
        } else if (sizeIndex == 13) {
            this.scaleFactor = 2.7d;
        }
        // The margin is ignored under smart layout.
        this.pageMargin = this.smartLayout ? 0 : margin;
        int language;
        // `secondLang` selects the printer language. Otherwise the print language is used, with -1
        // falling back to `numberV0`.
        if (secondLang) {
            language = SettingsActivity.indexLangPrinter;
        } else {
            language = SettingsActivity.indexLangPrint;
            if (language == -1) {
                language = AppOptions.numberV0;
            }
        }
        // Languages 1, 4 and 3 resolve a suffixed template name. Any other value keeps the base
        // name, and the A4 suffix is resolved afterwards on top of it.
        if (language == 1) {
            fileName = AppStorage.resolveReportName(fileName, "_ar");
        } else if (language == 4) {
            fileName = AppStorage.resolveReportName(fileName, "_tr");
        } else if (language == 3) {
            fileName = AppStorage.resolveReportName(fileName, "_de");
        }
        if (smartLayout) {
            fileName = AppStorage.resolveReportName(fileName, "_a4");
        }
        ArbGlobal.addMes("FileReport: " + fileName);
        // Scales the template once at construction; `PdfPrintAdapter` may call this again with a
        // new rate.
        layoutPages(scaleFactor);
    }

    public final Bitmap[] printPages() {
        try {
            PageLayout pageLayout = new PageLayout();
            pageLayout.groupTotals = headerCells;
            pageLayout.reportTotals = summaryCells;
            pageLayout.subtitle = subtitle;
            pageLayout.currencyFieldName = "CurrencyCode";
            pageLayout.alternateFormat = useSecondaryLang;
            pageLayout.load(cells, cursor);
            // Slots beyond `printMaximumPages` stay null. With 30 pages and a limit of 20, 20
            // bitmaps are rendered, 10 slots stay null, and a message is shown.
            Bitmap[] bitmapArr = new Bitmap[(pageLayout.pageCount > 1000 ? 1000 : pageLayout.pageCount)];
            // `currentPage` starts at 0 and is raised before each draw because `renderPage` and
            // the row lookups are 1-based. The loop index is reread from it.
            for (int i = pageLayout.currentPage; i < pageLayout.pageCount && i < AppOptions.printMaximumPages; i = pageLayout.currentPage) {
                pageLayout.currentPage = i + 1;
                bitmapArr[i] = pageLayout.renderPage(pageLayout.currentPage, null);
            }
            if (pageLayout.pageCount > AppOptions.printMaximumPages) {
                String str = AppContext.translate(R.string.msg_pages_over_limit) + " " + AppOptions.printMaximumPages + AppContext.translate(R.string.msg_pages_printed_suffix);
                AppContext.showMessage(str + "\n" + AppContext.translate(R.string.msg_raise_page_limit));
            }
            return bitmapArr;
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }

    /**
     * Returns normally only when the template is newer than version 1 and its paper size matches
     * the layout mode. Every other path, including load errors, ends at the final throw.
     */
    public final void layoutPages(double rate) throws Exception {
        ReportPrinter reportPrinter = new ReportPrinter();
        String str = fileName;
        ReportElement[] reportElementArr = cells;
        try {
            int plusRows = 0;
            reportPrinter.loadReport(str, reportElementArr, false);
            // templates of version 1 or older are rejected
            if (reportPrinter.alignment > 1) {
                boolean applyRate = AppOptions.applyPrintRate && !smartLayout;
                if (AppOptions.smallPaper) {
                    ReportPrinter.shrinkForSmallPaper(reportElementArr);
                }
                ReportElement findHeaderItem = ReportPrinter.findHeaderItem(reportElementArr);
                // Paper size 3 ignores the given rate for `singlePageRatio`, with a non-positive
                // or NaN ratio becoming 1.0. It adds no margin rows and turns off the optional
                // print rate.
                if (findHeaderItem.sizePaper == 3) {
                    rate = AppOptions.singlePageRatio;
                    if (!(rate > 0.0d)) {
                        rate = 1.0d;
                    }
                    applyRate = false;
                } else {
                    plusRows = pageMargin;
                }
                ReportPrinter.applyRateAndPlusRows(reportElementArr, rate, plusRows, applyRate);
                // Older template versions get each upgrade step in turn after scaling: version 2
                // both, version 3 only the second.
                if (reportPrinter.alignment <= 2) {
                    ReportPrinter.updateBillFile(str, reportElementArr);
                }
                if (reportPrinter.alignment <= 3) {
                    ReportPrinter.upgradeFileV3(reportElementArr);
                }
                // Smart layout needs paper size 1 and non-smart layout needs any other size. A
                // mismatch shows its message and falls through to the throw.
                if (smartLayout && ReportPrinter.findHeaderItem(reportElementArr).sizePaper != 1) {
                    String str2 = AppContext.translate(R.string.report_error) + "\n" + AppContext.translate(R.string.report_error_template);
                    AppContext.showMessage(str2 + "\n" + AppContext.translate(R.string.report_error_printer));
                } else if (!smartLayout && ReportPrinter.findHeaderItem(reportElementArr).sizePaper == 1) {
                    String str3 = AppContext.translate(R.string.report_error) + "\n" + AppContext.translate(R.string.report_error_data);
                    AppContext.showMessage(str3 + "\n" + AppContext.translate(R.string.report_error_file));
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB462", e);
            AppContext.showMessage(R.string.msg_print_template_unreadable);
        }
        throw new Exception(AppContext.translate(R.string.msg_print_template_rejected));
    }

    /**
     * The header element found here is the first type-2 cell, and its paper size chooses between
     * the single-page and continuous renderers.
     */
    public final Bitmap[] renderAllPages() {
        try {
            if (smartLayout) {
                Bitmap[] printPages = printPages();
                if (cells != null) {
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = null;
                    }
                }
                cells = null;
                return printPages;
            }
            ReportElement reportElement = null;
            for (int i3 = 0; i3 < cells.length; i3++) {
                if (cells[i3].type == 2) {
                    reportElement = cells[i3];
                    break;
                }
            }
            Bitmap[] bitmapArr;
            if (reportElement.sizePaper == 3) {
                bitmapArr = new Bitmap[]{renderSmartPage()};
                if (cells != null) {
                    for (int i = 0; i < cells.length; i++) {
                        cells[i] = null;
                    }
                }
                cells = null;
                return bitmapArr;
            }
            bitmapArr = new Bitmap[]{renderFullPage()};
            if (cells != null) {
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = null;
                }
            }
            cells = null;
            return bitmapArr;
        } catch (Throwable th) {
            if (cells != null) {
                for (int i = 0; i < cells.length; i++) {
                    cells[i] = null;
                }
            }
            cells = null;
            throw th;
        }
    }

    public final Bitmap renderSmartPage() {
        try {
            SinglePageRenderer singlePageRenderer = new SinglePageRenderer();
            singlePageRenderer.groupTotals = headerCells;
            singlePageRenderer.reportTotals = summaryCells;
            singlePageRenderer.subtitle = subtitle;
            singlePageRenderer.currencyFieldName = "CurrencyCode";
            singlePageRenderer.alternateFormat = useSecondaryLang;
            // Draws only the header band on a page-sized bitmap.
            return singlePageRenderer.render(cells, cursor);
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }

    public final Bitmap renderFullPage() {
        try {
            ContinuousPageRenderer continuousPageRenderer = new ContinuousPageRenderer();
            continuousPageRenderer.groupTotals = headerCells;
            continuousPageRenderer.reportTotals = summaryCells;
            continuousPageRenderer.subtitle = subtitle;
            continuousPageRenderer.currencyFieldName = "CurrencyCode";
            continuousPageRenderer.alternateFormat = useSecondaryLang;
            // A null dialog makes the continuous renderer measure the report itself.
            return continuousPageRenderer.renderContinuous(cells, cursor, null);
        } catch (Exception e) {
            ArbGlobal.addError("DB469", e);
            return null;
        }
    }
}
