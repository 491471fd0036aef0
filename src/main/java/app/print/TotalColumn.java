package app.print;

/**
 * One generated totals column of a template ("[field;caption;ratio]" in a field list, or the
 * header and footer columns a report preview hands to ReportTemplateRenderer): the field it shows, its
 * caption, its share of the placeholder's width, whether any row has a value in it, and the kind
 * of data (1 integer, 2 text, 4 date, 9 amount, 10 quantity).
 */
public final class TotalColumn {
    public String fieldName = "";
    public String caption = "";
    public double widthRatio = 1.0;
    public boolean hasValue;
    public int dataType;
}
