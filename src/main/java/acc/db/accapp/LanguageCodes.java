/*
 * Holds constant arrays of string resource ids and one array of five texts that are translated
 * once, when the class is initialized. The id arrays are fixed; several repeat another array with
 * entries added at the front or the end. Subclasses reach every field through inheritance from
 * this abstract class, which extends StoragePaths.
 */
package acc.db.accapp;

/**
 * Shared lists of string resource ids and their loaded texts.
 */
public abstract class LanguageCodes extends StoragePaths {
    /**
     * idsGroupG is this array with Settings added at index 0.
     */
    public static final int[] idsGroupF = { R.string.txt_help, R.string.txt_new, R.string.txt_edit, R.string.bill_state_cancelled };
    public static final int[] idsGroupG = { R.string.Settings, R.string.txt_help, R.string.txt_new, R.string.txt_edit, R.string.bill_state_cancelled };
    /**
     * idsGroupI is this array with Settings added at index 0, so every index there is one greater
     * than here.
     */
    public static final int[] idsGroupH = { R.string.txt_log, R.string.txt_filters, R.string.txt_drivers_report, R.string.rep_pay_cash_bank, R.string.report_option_summary, R.string.txt_about };
    public static final int[] idsGroupI = { R.string.Settings, R.string.txt_log, R.string.txt_filters, R.string.txt_drivers_report, R.string.rep_pay_cash_bank, R.string.report_option_summary, R.string.txt_about };
    /**
     * idsGroupK is this array with Settings in front.
     */
    public static final int[] idsGroupJ = { R.string.txt_show, R.string.txt_barcodes, R.string.txtPrintBarcode, R.string.home_part_barcode };
    public static final int[] idsGroupK = { R.string.Settings, R.string.txt_show, R.string.txt_barcodes, R.string.txtPrintBarcode, R.string.home_part_barcode };
    public static final int[] idsGroupL = { R.string.txt_offers, R.string.txt_options, R.string.pos_option_prices, R.string.txt_all, R.string.txt_about2 };
    public static final int[] idsGroupM = { R.string.txt_excel, R.string.txt_share, R.string.txt_search };
    public static final int[] idsGroupN = { R.string.txt_excel2, R.string.export_option_csv, R.string.txt_offline_options };
    /**
     * Fourteen ids in order, AndRep01 to AndRep14, so index i holds report number i + 1.
     */
    public static final int[] idsGroupO = { R.string.AndRep01, R.string.AndRep02, R.string.AndRep03, R.string.AndRep04, R.string.AndRep05, R.string.AndRep06, R.string.AndRep07, R.string.AndRep08, R.string.AndRep09, R.string.AndRep10, R.string.AndRep11, R.string.AndRep12, R.string.AndRep13, R.string.AndRep14 };
    /**
     * Nine ids.
     */
    public static final int[] idsGroupP = { R.string.txtMigrationAddressCenter, R.string.txt_items, R.string.txt_payment_options, R.string.txt_orders_history, R.string.txt_send, R.string.txt_send2, R.string.txt_online_order, R.string.txt_report, R.string.txtOfferServer };
    /**
     * Holds translated texts, not resource ids, and is assigned only in the static block below.
     */
    public static final String[] stringKeys;
    /**
     * Matches idsGroupS from index 1 to 7, but starts with price_cost_none where idsGroupS has
     * order_option_all, and adds txtShowAllMaterials and txt_instruction at the end.
     */
    public static final int[] idsGroupR = { R.string.price_cost_none, R.string.txt_customers_orders, R.string.txt_material_orders, R.string.order_option_delivery, R.string.order_option_tables, R.string.txt_invoices_history, R.string.txt_my_location, R.string.order_option_map, R.string.txtShowAllMaterials, R.string.txt_instruction };
    public static final int[] idsGroupS = { R.string.order_option_all, R.string.txt_customers_orders, R.string.txt_material_orders, R.string.order_option_delivery, R.string.order_option_tables, R.string.txt_invoices_history, R.string.txt_my_location, R.string.order_option_map };
    public static final int[] idsGroupT = { R.string.txt_edit2, R.string.txt_delete2, R.string.txt_payment, R.string.price_policy_last, R.string.txt_blocks, R.string.txt_doc };
    /**
     * The six ids of idsGroupT followed by the eight of idsGroupS, 14 entries in all; index 6 here
     * is index 0 of idsGroupS.
     */
    public static final int[] idsGroupU = { R.string.txt_edit2, R.string.txt_delete2, R.string.txt_payment, R.string.price_policy_last, R.string.txt_blocks, R.string.txt_doc, R.string.order_option_all, R.string.txt_customers_orders, R.string.txt_material_orders, R.string.order_option_delivery, R.string.order_option_tables, R.string.txt_invoices_history, R.string.txt_my_location, R.string.order_option_map };
    public static final int[] idsGroupV = { R.string.txt_about3, R.string.txtTestAmount, R.string.txtTestAmount2, R.string.txtAddAmount2, R.string.txtMigrationMaterials, R.string.sync_data_web };
    public static final int[] idsGroupW = { R.string.txt_card, R.string.txt_location, R.string.txt_shop, R.string.txt_of };
    public static final int[] idsGroupX = { R.string.count_option_page, R.string.txt_of2 };
    /**
     * Both ids also appear in idsGroupV, at indexes 1 and 3 there.
     */
    public static final int[] idsGroupY = { R.string.txtTestAmount, R.string.txtAddAmount2 };
    /**
     * Like the other arrays that begin with Settings, this one puts it at index 0.
     */
    public static final int[] idsGroupZ = { R.string.Settings, R.string.print_option_printer, R.string.txt_print3, R.string.txtPrintFinal, R.string.txtPrintOrders };
    public static final int[] idsGroupUpperA = { R.string.txt_image, R.string.txt_pay, R.string.pos_option_tax, R.string.pos_option_notes, R.string.pos_option_discount, R.string.txt_print };
    public static final int[] idsGroupUpperB = { R.string.Settings, R.string.txt_options2, R.string.bond_option_entry, R.string.bill_state_cancelled, R.string.txt_bond };
    public static final int[] idsGroupUpperC = { R.string.Settings, R.string.txtNewFile, R.string.txtShowFile, R.string.txtExportImage };
    /**
     * Ten ids, Settings first.
     */
    public static final int[] idsGroupUpperD = { R.string.Settings, R.string.txt_login, R.string.txtWebServiceLogin, R.string.txtStarPrinter, R.string.deviceSupport, R.string.txt_achive, R.string.txt_about4, R.string.txtFinancial, R.string.drawer, R.string.txtAnotherSettings };
    public static final int[] idsGroupUpperE = { R.string.txt_add, R.string.add_option_new_group };
    /**
     * Twelve ids; order_option_all is at index 9.
     */
    public static final int[] idsGroupUpperF = { R.string.txt_orders3, R.string.txt_new2, R.string.txt_edit3, R.string.txt_copy, R.string.txt_delete3, R.string.txtSearchReplace, R.string.txtPrintAll, R.string.txtPrintNative, R.string.txtShowPreview, R.string.order_option_all, R.string.txt_about5, R.string.txtSetDisposal };
    public static final int[] idsGroupUpperG = { R.string.txtColoredList, R.string.txtSelectAll, R.string.txtDeleteGroup };
    public static final int[] idsGroupUpperH = { R.string.txt_show2, R.string.txtSendToPrinter, R.string.print_option_preview, R.string.txt_print5 };
    public static final int[] idsGroupUpperI = { R.string.txt_add2, R.string.txtBarcode64White };
    public static final int[] idsGroupUpperJ = { R.string.txtShowFilters, R.string.filter_option_hide };
    public static final int[] idsGroupUpperK = { R.string.lookup_option_first, R.string.lookup_option_second };
    /**
     * txtClearFilters sits at both index 1 and index 3, so the six entries hold five distinct ids.
     */
    public static final int[] idsGroupUpperL = { R.string.txtColoredList, R.string.txtClearFilters, R.string.txtFiscalPrint, R.string.txtClearFilters, R.string.order_option_delivery, R.string.description_dialog_title };
    public static final int[] idsGroupUpperM = { R.string.txtColoredList, R.string.home_customers_staff, R.string.home_part_barcode, R.string.list_option_sort, R.string.list_option_group, R.string.txtSearchByBarcode2 };

    static {
        // Each text is translated when the class is first initialized, in the language AppContext
        // uses at that moment. A later language change does not run this block again.
        final String[] array = new String[5];
        array[0] = AppContext.translate(R.string.txt_slower_sync);
        array[1] = AppContext.translate(R.string.txtFileFromSever);
        array[2] = AppContext.translate(R.string.txtServerAddressPureGemySide);
        array[3] = AppContext.translate(R.string.txtFromAccountID);
        array[4] = AppContext.translate(R.string.txt_bank_sange);
        // The array is fully filled before it is assigned to the final field, so stringKeys is
        // never seen half-built.
        stringKeys = array;
    }

}
