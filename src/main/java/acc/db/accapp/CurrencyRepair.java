package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbStatement;

/**
 * Gives the bills and POS invoices of an old database that have no currency the default currency
 * (IsDef = 1), at rate 1.
 */
public final class CurrencyRepair {

    private static void repair(String table) throws Exception {
        String currencyGuid = AppContext.getDatabase().getValueGuid("Currency", "GUID", "IsDef = 1");
        ArbDbStatement st = AppContext.getDatabase().compileStatement(" update " + table
                + " set CurrencyGUID = ?, CurrencyVal = 1 where CurrencyGUID is null or CurrencyGUID = ? ");
        try {
            st.bindGuid(1, currencyGuid);
            st.bindGuid(2, "00000000-0000-0000-0000-000000000000");
            st.executeUpdate();
        } finally {
            st.close();
        }
    }

    public static void repairBills() throws Exception {
        repair("Bills");
    }

    public static void repairPos() throws Exception {
        repair("Pos");
    }
}
