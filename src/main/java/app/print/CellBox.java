package app.print;

import android.graphics.Rect;

/**
 * A drawn cell recorded in ReportCell.cellGrid (output mode 4): the element and where it was
 * drawn.
 */
public final class CellBox {
    public final ReportElement element;
    public final Rect rect;

    public CellBox(ReportElement element, Rect rect) {
        this.element = element;
        this.rect = rect;
    }
}
