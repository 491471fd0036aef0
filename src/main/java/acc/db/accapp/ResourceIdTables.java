package acc.db.accapp;

/**
 * Named string-id tables of the lookup lists (bill and payment types, bill states, account and
 * material types, language names, inventory order options ...). Most are the LanguageCodes groups
 * under the names their spinners and reports use; the rest are listed here.
 */
public abstract class ResourceIdTables extends LanguageCodes {
    // POS bill types 0-3 (Pos.TypeBill): 0 at a table, 1 takeaway, 2 other, 3 delivery (TypeBillSpinner's list)
    public static final int[] typeBillIds = idsGroupJ;
    // POS bill states (StateBillSpinner's list)
    public static final int[] stateBillIds = idsGroupF;
    // payment types 0-5: cash, credit, bank, card, gift, PayPal
    public static final int[] payTypeIds = idsGroupH;
    public static final int[] payTypes = idsGroupH;
    public static final int[] paymentNames = idsGroupH;
    public static final int[] paymentIds = { 0, 1, 2, 3, 4, 5 };
    // "all" followed by the payment types, value -1 first
    public static final int[] paymentNamesExtended = idsGroupI;
    // cost price methods 0-5 (MaterialQueries.getCostByMethod)
    public static final int[] costPriceTypes = idsGroupT;
    public static final int[] languageNames = idsGroupP;
    // inventory report order options 0-11
    public static final int[] orderItems = idsGroupUpperF;
    // appointment states 0-3 (Appointments.State, CardAppointments' state spinner)
    public static final int[] idsState = { R.string.appointment_state_booked, R.string.appointment_state_arrived,
            R.string.appointment_state_done, R.string.appointment_state_cancelled };
    // offer types 0-4 (OffersForm.Type): 0 items offer (needs its item list), 1 discount (applied to
    // bill and POS lines), 2 price, 3 quantity, 4 timed discount (POS)
    public static final int[] offerTypes = { R.string.offer_type_items, R.string.offer_type_discount,
            R.string.offer_type_price, R.string.offer_type_quantity, R.string.offer_type_timed };
    // customer types 0-2 (Customers.Type): not set, person, company (CardCustomers' e-invoice check)
    public static final int[] customerTypes = { R.string.customer_type_none, R.string.customer_type_person,
            R.string.customer_type_company };
    // account types 1-4 (Accounts.Type)
    public static final int[] idsAccountTypes = { R.string.account_type_normal, R.string.account_type_final,
            R.string.account_type_assembly, R.string.account_type_distributive };
    // bill pattern types (BillsPatterns.BillType 0-4)
    public static final int[] billTypes = { R.string.bill_type_purchase, R.string.bill_type_sales,
            R.string.bill_type_purchase_return, R.string.bill_type_sales_return, R.string.bill_type_input };
    // material types (Materials.Type): 0 goods, 1 service
    public static final int[] materialTypeNames = { R.string.material_type_goods, R.string.material_type_service };
    // unit choices of a bill pattern: the material's default unit, then units 1 to 3
    public static final int[] unitNames = { R.string.unit_default, R.string.unit_first, R.string.unit_second,
            R.string.unit_third };
    // closed-period policy (option "policyFreeze", AppOptions.freezePolicy): 0 warns when a record
    // dated on or before the closing date is saved, 1 stops the save (BaseRecordActivity)
    public static final int[] freezePolicies = { R.string.freeze_policy_warn, R.string.freeze_policy_stop };
}
