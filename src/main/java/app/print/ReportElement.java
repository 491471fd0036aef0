package app.print;

import android.graphics.Color;

/**
 * One element of a print template (an "Index" line of a .rpg file, see ReportPrinter.parseReportLine):
 * a band (page, headers, detail rows, footers) or an item placed in a band (label, line, box,
 * picture, field). Its attributes keep the names of the file format. A template holds a fixed
 * array of these; a slot of type 1 is free.
 */
public final class ReportElement {
    /** Element kind (TemplateNames.v): 1 free, 2 report, 3..9 bands, 10 label, 11 line, 12 box, 13 picture, 14 field. */
    public int type = 1;
    /** For an item, the type of the band it sits in. */
    public int parentType = 1;
    public int left;
    public int top;
    public int height;
    public int width;
    public int margins;
    public int lineThickness = 1;
    public String text = "";
    public String fieldName = "";
    /** "[field;caption;ratio]" entries of the generated total columns. */
    public String fieldList = "";
    /** Text formula of a label. */
    public String formula = "";
    /** Condition script: "if (left op right) { style; ... }". */
    public String workFormula = "";
    /** Arithmetic formula of a label. */
    public String mathFormula = "";
    public int borderColor;
    public int backColor = -1;
    public int textColor = Color.BLACK;
    /** 1 None, 2 Single, 3 Stroke, 4 Point, 5 DottedDashed. */
    public int lineStyle = 1;
    /** 1 Left, 2 Center, 3 Right. */
    public int textAlign = 2;
    /** 1 Top, 2 Middle, 3 Bottom. */
    public int lineAlign = 2;
    /** How a field's value is formatted (ReportPrinter's FormatField names). */
    public int formatField = 1;
    /** Which sides have a border (TemplateNames.u). */
    public int borderStyle = 1;
    /** The value a picture or label shows instead of a field (TemplateNames.w). */
    public int specialField = 1;
    /** Icon drawn in a box: 1 None, 2 Whatsapp ... 11 Mobile. */
    public int imageBox = 1;
    /** On the report element: 1 GeneralPaper, 2 ThermalPaper, 3 StickerPaper. */
    public int sizePaper = 2;
    public String fontName = "";
    public int fontSize = 10;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeout;
    /** Set by a condition script "font=regular". */
    public boolean regular;
    public boolean transparent;
    public boolean zero;
    public boolean autoHide;
    public boolean rightToLeft = true;
    /** 1 when a condition script hid the element. */
    public int visibility;

    public ReportElement() {
    }

    public ReportElement(ReportElement e) {
        type = e.type;
        parentType = e.parentType;
        left = e.left;
        top = e.top;
        height = e.height;
        width = e.width;
        margins = e.margins;
        lineThickness = e.lineThickness;
        text = e.text;
        fieldName = e.fieldName;
        fieldList = e.fieldList;
        formula = e.formula;
        workFormula = e.workFormula;
        mathFormula = e.mathFormula;
        borderColor = e.borderColor;
        backColor = e.backColor;
        textColor = e.textColor;
        lineStyle = e.lineStyle;
        textAlign = e.textAlign;
        lineAlign = e.lineAlign;
        formatField = e.formatField;
        borderStyle = e.borderStyle;
        specialField = e.specialField;
        imageBox = e.imageBox;
        sizePaper = e.sizePaper;
        fontName = e.fontName;
        fontSize = e.fontSize;
        bold = e.bold;
        italic = e.italic;
        underline = e.underline;
        strikeout = e.strikeout;
        regular = e.regular;
        transparent = e.transparent;
        zero = e.zero;
        autoHide = e.autoHide;
        rightToLeft = e.rightToLeft;
        visibility = e.visibility;
    }

    /**
     * Makes the slot free again with every attribute at its default.
     */
    public void release() {
        ReportElement d = new ReportElement();
        type = d.type;
        parentType = d.parentType;
        left = top = height = width = margins = 0;
        lineThickness = d.lineThickness;
        text = fieldName = fieldList = formula = workFormula = mathFormula = fontName = "";
        borderColor = d.borderColor;
        backColor = d.backColor;
        textColor = d.textColor;
        lineStyle = d.lineStyle;
        textAlign = d.textAlign;
        lineAlign = d.lineAlign;
        formatField = d.formatField;
        borderStyle = d.borderStyle;
        specialField = d.specialField;
        imageBox = d.imageBox;
        sizePaper = d.sizePaper;
        fontSize = d.fontSize;
        bold = italic = underline = strikeout = regular = transparent = zero = autoHide = false;
        rightToLeft = d.rightToLeft;
        visibility = 0;
    }

    /**
     * A totals placeholder whose columns have been generated is not drawn itself: its slot is
     * freed.
     */
    public void refresh() {
        release();
    }
}
