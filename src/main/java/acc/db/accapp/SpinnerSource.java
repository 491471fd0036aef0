package acc.db.accapp;

/**
 * String-id lists of the spinners of the branches and users cards, in the order of the numbers
 * stored in the table.
 */
public final class SpinnerSource {
    /**
     * Branchs.TaxSystem: 0 no tax, 1 VAT with the simplified QR code, 2 VAT e-invoicing, whose
     * invoices carry the signatures stored with the bill.
     */
    public static final int[] TAX_SYSTEM = {R.string.tax_system_none, R.string.tax_system_vat,
            R.string.tax_system_e_invoice};
    /**
     * Users.Type: 1 may work only in the POS program and 4 only in the distribution program
     * (AccountBaseActivity.setUserSqlApp).
     */
    public static final int[] USER_TYPES = {R.string.user_type_general, R.string.user_type_cashier,
            R.string.user_type_waiter, R.string.user_type_manager, R.string.user_type_distributor};
}
