package app.print;

import android.widget.CompoundButton;

import arb.mhm.arbstandard.ArbConvert;

/**
 * The names that stand for numbers in a print template (.rpg): element types (v), border sides
 * (u) and special fields (w), as ReportPrinter.parseReportLine and a template's condition scripts
 * write them; plus three small helpers the printing and activation code share.
 */
public final class TemplateNames {
    private static final String[] ELEMENT_TYPES = {
            "None", "Report", "ReportHeader", "PageHeader", "ColumnHeader", "Detail", "ColumnFooter",
            "ReportFooter", "PageFooter", "Label", "Line", "Box", "Picture", "Field"};

    /**
     * Each name lists the sides drawn, in the groups of CoroutineUtils (bottom, left, right, top).
     */
    private static final String[] BORDER_STYLES = {
            "All", "Left", "Right", "Top", "Bottom", "LeftRight", "LeftTop", "RightTop", "LeftBottom",
            "RightBottom", "TopBottom", "LeftRightTop", "LeftRightBottom", "LeftTopBottom", "RightTopBottom"};

    /**
     * The values PrintTemplate.formatCustom and ReportLayout's picture pass produce for each code.
     */
    private static final String[] SPECIAL_FIELDS = {
            "None", "Date", "Time", "DateWithDay", "RowsAndColumns", "RowCount", "ColumnCount", "Page",
            "ReportTitle", "RowNumber", "RecordCount", "Logo", "HeaderImage", "Signature", "Stamp", "Seal",
            "BranchName", "CompanyEmail", "CompanyPhone", "CompanyName", "CompanyAddress", "CompanyCity",
            "VatNumber", "CompanyCode", "Mobile", "Phone", "Email", "Latitude", "Longitude",
            "PlotIdentification", "PostalCode", "StreetName", "Website", "District", "Country", "City",
            "CommercialRegistry", "WebsiteLink", "Notes", "QrText", "CompanyFax", "CompanyTaxNumber",
            "BranchImage", "BranchTitle", "BranchLatinTitle", "BranchTaxNumber", "BranchVatNumber",
            "BranchCode", "BranchPhone", "BranchMobile", "BranchEmail", "BranchLatitude", "BranchLongitude",
            "BranchInfo", "BranchPrintInfo", "BranchLatinInfo", "BranchLatinPrintInfo",
            "BranchPlotIdentification", "BranchBuildingNo", "BranchDistrict", "BranchCountry", "BranchCity",
            "BranchCommercialRegistry", "BranchPostalCode", "BranchStreetName", "BranchNotes", "Reserved",
            "BillBarcode", "BillQrCode", "CustomerQrCode", "RowImage", "ColumnsCaptions", "ColumnsFields",
            "GroupTotalsCaptions", "GroupTotalsFields", "ReportTotalsCaptions", "ReportTotalsFields"};

    public static String v(int elementType) {
        return ELEMENT_TYPES[elementType - 1];
    }

    public static String u(int borderStyle) {
        return BORDER_STYLES[borderStyle - 1];
    }

    public static String w(int specialField) {
        return SPECIAL_FIELDS[specialField - 1];
    }

    /**
     * Appends the box's state as one binary digit ("1" checked, "0" not) and returns the text.
     */
    public static String g(CompoundButton box, StringBuilder builder) {
        return builder.append(ArbConvert.BoolToSql(box.isChecked())).toString();
    }

    /**
     * The text without `drop` characters at its end, from index `from`.
     */
    public static String j(String text, int drop, int from) {
        return text.substring(from, Math.max(from, text.length() - drop));
    }

    /**
     * Offset of a row in a raster band: row * bandWidth past the band's start and header.
     */
    public static int s(int row, int bandWidth, int bandStart, int headerSize) {
        return row * bandWidth + bandStart + headerSize;
    }
}
