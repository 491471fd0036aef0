package acc.db.accapp;

/**
 * A table SyncWorker copies from the server into the local database: its name and filter, the
 * table of its items with their filter, and up to four more tables that hang on it. The items and
 * sub tables are copied only when the table itself changed.
 */
public final class SyncTable {
    public String table = "";
    public String where = "";
    public String itemsTable = "";
    public String itemsWhere = "";
    public String subTable1 = "";
    public String subTable2 = "";
    public String subTable3 = "";
    public String subTable4 = "";

    /** The users with the rights of each user. */
    public SyncTable() {
        this("Users", "UserPower");
    }

    public SyncTable(String table) {
        this.table = table;
    }

    public SyncTable(String table, String itemsTable) {
        this.table = table;
        this.itemsTable = itemsTable;
    }

    /** The materials with their barcodes, assembled parts and branch prices. */
    public SyncTable(int materials) {
        this("Materials");
        subTable1 = "BarcodeMat";
        subTable2 = "AssembleMaterial";
        subTable3 = "PriceBranch";
    }

    /** The offers with their items, excluded items and source items. */
    public SyncTable(Object offers) {
        this("OffersForm", "OffersFormItems");
        subTable1 = "OffersFormWithout";
        subTable2 = "OffersFormSource";
    }
}
