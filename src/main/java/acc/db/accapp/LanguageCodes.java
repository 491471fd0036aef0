package acc.db.accapp;

/**
 * Shared lists of string resource ids and their loaded texts.
 */
public abstract class LanguageCodes extends StoragePaths {
    /**
     * G is F with Settings put first; H/I and J/K follow the same pattern.
     */
    public static final int[] idsGroupF = { R.string.txt_help, R.string.txt_new, R.string.txt_edit, 2131887078 };
    public static final int[] idsGroupG = { R.string.Settings, R.string.txt_help, R.string.txt_new, R.string.txt_edit, 2131887078 };
    public static final int[] idsGroupH = { R.string.txt_log, R.string.txt_filters, R.string.txt_drivers_report, 2131887009, 2131887264, R.string.txt_about };
    public static final int[] idsGroupI = { R.string.Settings, R.string.txt_log, R.string.txt_filters, R.string.txt_drivers_report, 2131887009, 2131887264, R.string.txt_about };
    public static final int[] idsGroupJ = { R.string.txt_show, R.string.txt_barcodes, R.string.txtPrintBarcode, 2131887093 };
    public static final int[] idsGroupK = { R.string.Settings, R.string.txt_show, R.string.txt_barcodes, R.string.txtPrintBarcode, 2131887093 };
    public static final int[] idsGroupL = { R.string.txt_offers, R.string.txt_options, 2131887173, R.string.txt_all, R.string.txt_about2 };
    public static final int[] idsGroupM = { R.string.txt_excel, R.string.txt_share, R.string.txt_search };
    public static final int[] idsGroupN = { R.string.txt_excel2, 2131888163, R.string.txt_offline_options };
    /**
     * Fourteen report ids in order AndRep01 to AndRep14; position i holds report i+1.
     */
    public static final int[] idsGroupO = { R.string.AndRep01, R.string.AndRep02, R.string.AndRep03, R.string.AndRep04, R.string.AndRep05, R.string.AndRep06, R.string.AndRep07, R.string.AndRep08, R.string.AndRep09, R.string.AndRep10, R.string.AndRep11, R.string.AndRep12, R.string.AndRep13, R.string.AndRep14 };
    public static final int[] idsGroupP = { R.string.txtMigrationAddressCenter, R.string.txt_items, R.string.txt_payment_options, R.string.txt_orders_history, R.string.txt_send, R.string.txt_send2, R.string.txt_online_order, R.string.txt_report, R.string.txtOfferServer };
    /**
     * Filled by the static block below, which runs after every array initializer above it.
     */
    public static final String[] stringKeys;
    public static final int[] idsGroupR = { 2131888038, R.string.txt_customers_orders, R.string.txt_material_orders, 2131887140, 2131887188, R.string.txt_invoices_history, R.string.txt_my_location, 2131888075, R.string.txtShowAllMaterials, R.string.txt_instruction };
    /**
     * S repeats R's entries at indexes 1 to 7, and U below is T followed by all of S.
     */
    public static final int[] idsGroupS = { 2131886988, R.string.txt_customers_orders, R.string.txt_material_orders, 2131887140, 2131887188, R.string.txt_invoices_history, R.string.txt_my_location, 2131888075 };
    public static final int[] idsGroupT = { R.string.txt_edit2, R.string.txt_delete2, R.string.txt_payment, 2131887394, R.string.txt_blocks, R.string.txt_doc };
    public static final int[] idsGroupU = { R.string.txt_edit2, R.string.txt_delete2, R.string.txt_payment, 2131887394, R.string.txt_blocks, R.string.txt_doc, 2131886988, R.string.txt_customers_orders, R.string.txt_material_orders, 2131887140, 2131887188, R.string.txt_invoices_history, R.string.txt_my_location, 2131888075 };
    public static final int[] idsGroupV = { R.string.txt_about3, R.string.txtTestAmount, R.string.txtTestAmount2, R.string.txtAddAmount2, R.string.txtMigrationMaterials, R.string.sync_data_web };
    public static final int[] idsGroupW = { R.string.txt_card, R.string.txt_location, R.string.txt_shop, R.string.txt_of };
    public static final int[] idsGroupX = { 2131888833, R.string.txt_of2 };
    public static final int[] idsGroupY = { R.string.txtTestAmount, R.string.txtAddAmount2 };
    public static final int[] idsGroupZ = { R.string.Settings, 2131888481, R.string.txt_print3, R.string.txtPrintFinal, R.string.txtPrintOrders };
    public static final int[] idsGroupUpperA = { R.string.txt_image, R.string.txt_pay, 2131888480, 2131888787, 2131887236, R.string.txt_print };
    public static final int[] idsGroupUpperB = { R.string.Settings, R.string.txt_options2, 2131887936, 2131887078, R.string.txt_bond };
    public static final int[] idsGroupUpperC = { R.string.Settings, R.string.txtNewFile, R.string.txtShowFile, R.string.txtExportImage };
    public static final int[] idsGroupUpperD = { R.string.Settings, R.string.txt_login, R.string.txtWebServiceLogin, R.string.txtStarPrinter, R.string.deviceSupport, R.string.txt_achive, R.string.txt_about4, R.string.txtFinancial, R.string.drawer, R.string.txtAnotherSettings };
    public static final int[] idsGroupUpperE = { R.string.txt_add, 2131888851 };
    public static final int[] idsGroupUpperF = { R.string.txt_orders3, R.string.txt_new2, R.string.txt_edit3, R.string.txt_copy, R.string.txt_delete3, R.string.txtSearchReplace, R.string.txtPrintAll, R.string.txtPrintNative, R.string.txtShowPreview, 2131886988, R.string.txt_about5, R.string.txtSetDisposal };
    public static final int[] idsGroupUpperG = { R.string.txtColoredList, R.string.txtSelectAll, R.string.txtDeleteGroup };
    public static final int[] idsGroupUpperH = { R.string.txt_show2, R.string.txtSendToPrinter, 2131886693, R.string.txt_print5 };
    public static final int[] idsGroupUpperI = { R.string.txt_add2, R.string.txtBarcode64White };
    public static final int[] idsGroupUpperJ = { R.string.txtShowFilters, 2131888500 };
    public static final int[] idsGroupUpperK = { 2131888959, 2131887096 };
    /**
     * txtClearFilters appears twice, so this list has six entries but only five distinct ids.
     */
    public static final int[] idsGroupUpperL = { R.string.txtColoredList, R.string.txtClearFilters, R.string.txtFiscalPrint, R.string.txtClearFilters, 2131887140, 2131888473 };
    public static final int[] idsGroupUpperM = { R.string.txtColoredList, 2131888953, 2131887093, 2131886875, 2131887136, R.string.txtSearchByBarcode2 };

    static {
        // Loading AppContext strings here runs on first use of this class or any subclass, so
        // AppContext must be ready before then.
        final String[] array = new String[5];
        // Array order fixes each index; reordering changes which text every stringKeys[i] reader
        // gets.
        array[0] = AppContext.translate(R.string.txt_slower_sync);
        array[1] = AppContext.translate(R.string.txtFileFromSever);
        array[2] = AppContext.translate(R.string.txtServerAddressPureGemySide);
        array[3] = AppContext.translate(R.string.txtFromAccountID);
        array[4] = AppContext.translate(R.string.txt_bank_sange);
        // Being final, stringKeys can be assigned only this once.
        stringKeys = array;
    }

}
