package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class MapRowHandler implements EventCallback {
    public final MapTable table;
    public final int mode;

    public MapRowHandler(MapTable table, int mode) {
        this.mode = mode;
        this.table = table;
    }

    @Override
    public void onEvent(AccountRow row) {
        MapTable tables = this.table;
        switch (this.mode) {
            // Mode 0 reloads the tables for the row's GUID.
            case 0 -> {
                String guid = row.guid;
                var resId = MapTable.defaultType;
                tables.reloadTables(guid);
            }
            // Any other mode opens the table's bill (Extra0GUID), with its pattern (Extra1GUID) and the table GUID, and logs
            // failures.
            default -> {
                try {
                    MapTable.openTableBill(tables, row.extra0Guid, row.extra1Guid, row.guid);
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc481", ex);
                }
            }
        }
    }
}
