package acc.db.accapp;

/**
 * String-id tables of the printer spinners (DataSpinner.initSimpleAdapter). The positions are
 * what the Printers row and the options store, so the order must not change.
 */
public final class PrinterLists {
    /**
     * Printers.Company: 0 the system print service, 1 ESC/POS (GoldenPrinter), 2 Epson, 3 Bixolon,
     * 4 Sunmi (AppPrintManager.loadPrinterConfig shifts them to company codes 1 to 5).
     */
    public static final int[] companies = {R.string.printer_company_general, R.string.printer_company_escpos,
            R.string.printer_company_epson, R.string.printer_company_bixolon, R.string.printer_company_sunmi};

    /**
     * Printers.Contact: 0 Bluetooth, 1 network (raw TCP port 9100), 2 USB, which are the
     * connection types 1, 2 and 3 of the printer classes.
     */
    public static final int[] contacts = {R.string.printer_contact_bluetooth, R.string.printer_contact_network,
            R.string.printer_contact_usb};

    /**
     * Printers.Size: the sizeIndex of ReportTemplateRenderer, which scales the template by 1.3 (0) up to
     * 2.7 (13).
     */
    public static final int[] paperSizes = {R.string.printer_size_0, R.string.printer_size_1, R.string.printer_size_2,
            R.string.printer_size_3, R.string.printer_size_4, R.string.printer_size_5, R.string.printer_size_6,
            R.string.printer_size_7, R.string.printer_size_8, R.string.printer_size_9, R.string.printer_size_10,
            R.string.printer_size_11, R.string.printer_size_12, R.string.printer_size_13};

    /**
     * SettingsActivity.indexPrintQrType, as PrintTemplate.getQrCode reads it: 0 no code, 1 the
     * bill number, 2 the bill GUID, 3 text lines (company, tax number, date, total, VAT, GUID).
     */
    public static final int[] qrCodeTypes = {R.string.qr_type_none, R.string.qr_type_number,
            R.string.qr_type_guid, R.string.qr_type_text};
}
