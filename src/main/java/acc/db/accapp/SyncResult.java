package acc.db.accapp;

/**
 * What TableSyncer.syncTableFull did to one table: Current counts the rows inserted, Deleted the
 * rows (or clearings) deleted.
 */
public final class SyncResult {
    public int Current = 0;
    public int Deleted = 0;

    /**
     * True when the table changed, so the tables that hang on it are brought in line too.
     */
    public boolean isSuccess() {
        return Current > 0 || Deleted > 0;
    }
}
