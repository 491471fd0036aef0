/*
 * Splits the cursor rows into printable pages and draws one page at a time. `load` stores the
 * elements and cursor and reads an optional currency code. It then calls `readLayoutParams` to
 * collect band heights and page size, `computePages` to fill `rowGroups` with one start row and
 * row count per page while setting `pageCount`, and finally `applyAllTotals`. `renderPage(i)`
 * draws 1-based page i from `rowGroups[i-1]`. `getRowLimit` and `getStartRow` read the group for
 * `currentPage`, so `currentPage` must be set before band drawing asks for them. `renderPage`
 * moves the shared cursor and puts it back on the first row.
 */
package app.print;

import acc.db.accapp.AppOptions;
import acc.db.accapp.TicketDialog;

import android.graphics.Bitmap;
import android.graphics.Color;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Lays out and renders report data across multiple pages.
 * Splits long reports into pageable segments based on measured band heights and page dimensions.
 */
public final class PageLayout extends ReportLayout {

    /**
     * One `RowGroup` per page, in page order: index 0 is page 1.
     */
    public final ArrayList rowGroups;
    /**
     * Each height field below takes the height of the last element of its type, because
     * `readLayoutParams` scans the whole array without stopping.
     */
    public int headerHeight;
    public int titleHeight;
    public int columnHeaderHeight;
    public int rowHeight;
    public int groupHeight;
    public int summaryHeight;
    public int footerHeight;

    public PageLayout() {
        this.rowGroups = new ArrayList();
        this.headerHeight = 0;
        this.titleHeight = 0;
        this.columnHeaderHeight = 0;
        this.rowHeight = 0;
        this.groupHeight = 0;
        this.summaryHeight = 0;
        this.footerHeight = 0;
    }

    public final void load(ReportElement[] reportElementArr, ArbDbCursor arbDbCursor) {
        try {
            this.elements = reportElementArr;
            this.cursor = arbDbCursor;
            arbDbCursor.moveToFirst();

            try {
                // A missing or unreadable currency field is swallowed here, so layout still goes
                // on without a currency code.
                if (!currencyFieldName.equals("")) {
                    if (this.cursor.isFieldFound(currencyFieldName)) {
                        currencyCode = this.cursor.getStr(currencyFieldName);
                    }
                }
            } catch (Exception e) {
            }
            // `computePages` needs the heights read by `readLayoutParams`, so these calls must
            // stay in this order. Any exception is logged and leaves the layout partly built.
            readLayoutParams();
            computePages();
            applyAllTotals();
        } catch (Exception e2) {
            ArbGlobal.addError("DB000", e2);
        }
    }

    /**
     * Page height minus the depth offset set in `readLayoutParams`. For example, `gridRows` 1100
     * with margins 65 gives `gridDepth` 50 and a usable height of 1050.
     */
    public final int getUsableHeight() {
        return gridRows - gridDepth;
    }

    public final Bitmap renderPage(int i, TicketDialog dialog) {
        TicketDialog dialog2;
        resetCellGrid();
        Bitmap createBitmap = null;

        // A bitmap is created only when no dialog is given. With a dialog the method returns null
        // and draws onto the dialog's canvas.
        if (dialog == null) {
            createBitmap = Bitmap.createBitmap(gridCols, gridRows, Bitmap.Config.ARGB_8888);
            dialog2 = new TicketDialog(createBitmap);
        } else {
            dialog2 = dialog;
        }
        dialog2.canvas.drawColor(Color.WHITE);
        int top = 0;
        // Band 3 appears on page 1 only, matching the header allowance in `computePages`.
        if (i == 1) {
            top = drawBand(dialog2, top, 3, false, false);
        }

        top = drawBand(dialog2, top, 4, false, false);

        int columnHeaderValue = 0;

        // Uses the first type-5 element's height, whereas `columnHeaderHeight` holds the last one.
        int index = 0;
        while (true) {
            if (index >= elements.length) {
                break;
            }

            ReportElement obj = elements[index];

            if (obj.type == 5) {
                columnHeaderValue = obj.height;
                break;
            }

            index++;
        }

        // the column header bands are drawn only when the page has room left for them
        int freeSpace = getUsableHeight() - (top + footerHeight) - columnHeaderValue;

        // Example: usable 1050, `top` 200, footer 40 and column header 30 leave 780, so bands 5
        // and 7 are drawn.
        if (freeSpace > 0) {
            top = drawBand(dialog2, top, 5, false, true);
        }

        // `i` must lie between 1 and `rowGroups.size()`, otherwise `get` throws.
        RowGroup rowGroup = (RowGroup) rowGroups.get(i - 1);
        int startRow = rowGroup.startRow;
        int rowEnd = startRow + rowGroup.rowCount;

        cursor.moveToIndex(startRow);

        // `drawn` counts rows, so the loop stops after the group's `rowCount` rows or at the
        // cursor's end. Either way the cursor is rewound to the first row.
        int drawn = 0;
        while (true) {
            if (cursor.isAfterLast()) {
                cursor.moveToFirst();
                break;
            }

            drawn++;

            if (drawn > rowEnd - startRow) {
                cursor.moveToFirst();
                break;
            }

            top = drawBand(dialog2, top, 6, false, false);

            cursor.moveToNext();
        }

        if (freeSpace > 0) {
            top = drawBand(dialog2, top, 7, false, true);
        }

        // Band 8 is drawn only on the last page.
        if (i == pageCount) {
            drawBand(dialog2, top, 8, false, true);
        }

        // The footer is pinned to the bottom of the usable area whatever height the rows took.
        drawBand(dialog2, getUsableHeight() - footerHeight, 9, false, true);

        return createBitmap;
    }

    /**
     * With `rowHeight` 0 a single empty group is stored and `pageCount` is left as it was.
     * Otherwise pages are filled until the rows run out, up to `maxCount` pages.
     */
    public final void computePages() {
        this.rowGroups.clear();

        if (rowHeight == 0) {
            RowGroup rowGroup = new RowGroup();
            rowGroup.rowCount = 0;
            rowGroup.startRow = 0;
            rowGroups.add(rowGroup);
            return;
        }

        pageCount = 0;

        int maxCount = 1000;
        boolean lastPage = false;
        int rowCount = cursor.getCountRow();
        int pageIndex = 0;
        int startRow = 0;
        while (pageIndex < maxCount) {
            pageCount++;
            int pageNumber = pageIndex + 1;

            // Each page's row space is the usable height minus the header (page 1 only), title,
            // column header, group and footer. Example: 1050 - 100 - 40 - 30 - 20 - 40 = 820 on
            // page 1, which holds 16 rows of 50.
            int space = getUsableHeight();

            if (pageNumber == 1) {
                space -= headerHeight;
            }

            space = space - this.titleHeight -
                    columnHeaderHeight -
                    groupHeight;

            if (pageNumber == maxCount + 1) {
                space -= summaryHeight;
            }

            space -= footerHeight;

            int rows = space / rowHeight;

            // Clamps to the rows still left and marks this as the last page.
            if (rows + startRow >= rowCount) {
                rows = rowCount - startRow;
                lastPage = true;
            }

            if (rowHeight * rows > space) {
                rows--;
            }
            RowGroup rowGroup = new RowGroup();
            rowGroup.rowCount = rows;
            rowGroup.startRow = startRow;
            rowGroups.add(rowGroup);
            startRow += rows;

            // The last page must also fit the summary band. If rows plus all bands exceed the
            // usable height, rows are taken off its end into one extra page.
            if (lastPage) {
                int rowsHeight = ((RowGroup) rowGroups.get(pageIndex)).rowCount * rowHeight;
                int bands = this.titleHeight +
                        this.columnHeaderHeight +
                        groupHeight + summaryHeight +
                        footerHeight;
                if (pageIndex == 0) {
                    bands += headerHeight;
                }
                if (rowsHeight + bands > getUsableHeight()) {
                    // rows that do not fit beside the summary move to an extra page
                    int moved = (((rowsHeight + bands) - getUsableHeight()) - summaryHeight) / rowHeight + 1;
                    if (moved == 0 && ((RowGroup) rowGroups.get(pageIndex)).rowCount > 1) {
                        moved = 1;
                    }
                    RowGroup group = ((RowGroup) rowGroups.get(pageIndex));
                    group.rowCount -= moved;
                    pageCount++;
                    RowGroup rowGroup2 = new RowGroup();
                    rowGroup2.rowCount = moved;
                    rowGroup2.startRow = startRow - moved;
                    rowGroups.add(rowGroup2);
                    return;
                }
                return;
            }
            pageIndex = pageNumber;
        }
    }

    /**
     * Scans every element. The type-2 element supplies page width, height and depth offset, and
     * types 3 to 9 supply the band heights.
     */
    public final void readLayoutParams() {
        for (int i = 0; i < elements.length; i++) {
            ReportElement obj = elements[i];

            if (obj.type == 2) {
                gridCols = obj.width;
                gridRows = obj.height;

                if (obj.margins > 0 && AppOptions.useDepthOffset) {
                    // The depth offset is the margins divided by 1.3, truncated, so margins 65
                    // give 50. It is 0 unless margins are positive and the option is on.
                    gridDepth = (int) (obj.margins / 1.3d);
                } else {
                    gridDepth = 0;
                }
            }

            if (obj.type == 3) {
                headerHeight = obj.height;
            }

            if (obj.type == 4) {
                titleHeight = obj.height;
            }

            if (obj.type == 5) {
                columnHeaderHeight = obj.height;
            }

            if (obj.type == 6) {
                rowHeight = obj.height;
            }

            if (obj.type == 7) {
                groupHeight = obj.height;
            }

            if (obj.type == 8) {
                summaryHeight = obj.height;
            }

            if (obj.type == 9) {
                footerHeight = obj.height;
            }
        }
    }

    @Override
    public final int getRowLimit() {
        // `currentPage` is 1-based, so page 1 reads group 0.
        RowGroup rowGroup = (RowGroup) rowGroups.get(currentPage - 1);
        return rowGroup.rowCount;
    }

    @Override
    public final int getStartRow() {
        RowGroup rowGroup = (RowGroup) rowGroups.get(currentPage - 1);
        return rowGroup.startRow;
    }
}
