/*
 * Grid adapter whose loading, coloring, column count and database choice all depend on variant,
 * which is fixed when the object is built. loadRows passes variant-specific arguments to the base
 * loader and sets a placeholder icon. Variant 15 instead rebuilds items as one entry per non-zero
 * price column and pads the last page with nulls. bindExtra colors rows for variants 17 and 11
 * from bill state, and prepareState sets column count and highlighting for variants 15, 20 and 23.
 * addTicket writes a new ticket, locally or through a stored procedure, and then prints it.
 */
package pos.ui;

import acc.db.accapp.R;
import acc.db.accapp.AccountRow;
import acc.db.accapp.AccountSnapshot;
import acc.db.accapp.SettingsActivity;
import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppState;
import acc.db.accapp.AppStorage;
import acc.db.accapp.RecordGridAdapter;
import acc.db.accapp.AppPrintManager;
import acc.db.accapp.ScreenBaseActivity;
import acc.db.accapp.SqlHelpers;

import android.app.Dialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class TableStatusList extends RecordGridAdapter {

    /**
     * Set at construction and never changed; every override below switches on it, and values with
     * no case of their own fall back to the default branch.
     */
    public final int variant;

    /**
     * Name shown on the entries of the quick-price list (variant 15), the material's name.
     */
    public String caption = "";

    public TableStatusList() {
        super();
        // The no-argument form acts as variant 10 with three columns; the other constructor leaves
        // columnCount to the base class and prepareState.
        this.variant = 10;
        this.columnCount = 3;
    }

    public TableStatusList(int variant) {
        this.variant = variant;
    }

    @Override
    public final void loadRows(ScreenBaseActivity host, Dialog dlg, ArbDbSQL db, String sql, boolean bl, String string2, String string3, int n, boolean selectedFromList) {
        // Every branch replaces n with -1. Most pass host as null, an empty string2 and the
        // caller's bl and string3; the cases below differ in which of these they keep or force.
        switch (this.variant) {
            default: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_default;
                break;
            }
            case 0: {
                // Variant 0 keeps the caller's string2, unlike the default path.
                super.loadRows(null, dlg, db, sql, bl, string2, string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v0;
                break;
            }
            case 1: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v1;
                break;
            }
            case 2: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v2;
                break;
            }
            case 4: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v4;
                break;
            }
            case 5: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v5;
                break;
            }
            case 17: {
                // Variant 17 replaces string3 with "Name" and, like variant 8, leaves
                // placeholderResId as it was.
                super.loadRows(null, dlg, db, sql, bl, "", "Name", -1, selectedFromList);
                break;
            }
            case 18: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v4;
                break;
            }
            case 10: {
                // Variants 10 and 16 force bl to false and string3 to "Name".
                super.loadRows(null, dlg, db, sql, false, "", "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v10;
                break;
            }
            case 9: {
                // Variant 9 keeps string2 but also forces the last argument to false, ignoring
                // selectedFromList.
                super.loadRows(null, dlg, db, sql, false, string2, "Name", -1, false);
                this.placeholderResId = R.drawable.pos_list_icon_v9;
                break;
            }
            case 11: {
                // Variants 11 and 23 pass the host and a null dialog; variant 11 also forces bl to
                // true and sets no placeholder.
                super.loadRows(host, null, db, sql, true, string2, "Name", -1, selectedFromList);
                break;
            }
            case 7: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v7;
                break;
            }
            case 6: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v6;
                break;
            }
            case 16: {
                super.loadRows(null, dlg, db, sql, false, "", "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v10;
                break;
            }
            case 20: {
                // Variant 20 is the only case that passes both host and dialog, and it keeps every
                // caller argument except n.
                super.loadRows(host, dlg, db, sql, bl, string2, string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v20;
                break;
            }
            case 12: {
                super.loadRows(null, dlg, db, sql, false, string2, "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v5;
                break;
            }
            case 3: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v3;
                break;
            }
            case 22: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v22;
                break;
            }
            case 23: {
                super.loadRows(host, null, db, sql, false, string2, "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v20;
                break;
            }
            case 24: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v24;
                break;
            }
            case 13: {
                super.loadRows(null, dlg, db, sql, true, string2, "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v9;
                break;
            }
            case 21: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v1;
                break;
            }
            case 15: {
                int index;
                int columnIndex;
                // The base load runs first; its items are then replaced by price entries built
                // from a second query on the same sql.
                super.loadRows(null, dlg, db, sql, true, "", "Name", -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v9;
                try {
                    // index is the last filled slot, so -1 means none yet; selectedIndex2 is reset
                    // as well.
                    index = -1;
                    this.selectedIndex2 = -1;
                    ArbDbCursor cursor = null;
                    try {
                        cursor = db.rawQuery(sql);
                        // pageCount briefly holds the array length here and is recomputed below.
                        // Up to 15 entries a row and columnCount spare slots, as the base loader
                        // sizes it. Example: one row and columnCount 3 give 18 slots.
                        this.items = new AccountRow[this.selectedIndex = cursor.getCountRow() * 15 + this.columnCount];
                        // one entry per non-zero price column of each row
                        for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            // Columns Price0 to Price14 are read. index advances only when
                            // fillPriceRow wrote an entry, so zero prices leave no gap. Example: a
                            // single row with non-zero Price0 and Price3 only fills slots 0 and 1
                            // and leaves lastRow at 2.
                            for (int i = 0; i < 15; i++) {
                                if (this.fillPriceRow(cursor, index + 1, i)) {
                                    ++index;
                                }

                                this.lastRow = index + 1;
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }

                    }
                } catch (Exception ex) {
                    // On a query failure the page count is set to 0 and the padding step is
                    // skipped.
                    ArbGlobal.addError("Acc664", ex);
                    this.selectedIndex = 0;
                    return;
                }

                try {
                    columnIndex = index + 1;
                    n = this.columnCount;
                    // selectedIndex becomes the filled count divided by columnCount, rounded up.
                    // Example: 5 entries and 3 columns give 5/3 = 1, and since 3 < 5 the result
                    // becomes 2 pages. A columnCount of 0 makes the division throw, which is
                    // logged as Acc666.
                    this.selectedIndex = columnIndex / n;
                    if (n * this.selectedIndex < columnIndex) {
                        ++this.selectedIndex;
                    }

                    // Clears the slots from the filled count up to pages times columnCount; with 5
                    // entries and 3 columns, slot 5 becomes null to fill out the second page.
                    for(index = columnIndex; this.selectedIndex * this.columnCount > index; ++index) {
                        this.items[index] = null;
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc666", ex);
                }

                // Keeps the page count from going below 0; with no entries it is already 0.
                if (this.selectedIndex < 1) {
                    this.selectedIndex = 0;
                }
                return;
            }
            case 19: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v19;
                break;
            }
            case 14: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                this.placeholderResId = R.drawable.pos_list_icon_v14;
                break;
            }
            case 8: {
                super.loadRows(null, dlg, db, sql, bl, "", string3, -1, selectedFromList);
                break;
            }
        }
    }

    @Override
    public boolean isExtended() {
        // Variants 4, 9, 10, 12, 13, 16 and 23 report true; the rest defer to the base class.
        switch (this.variant) {
            default: {
                return super.isExtended();
            }
            case 16:
            case 13:
            case 12:
            case 10:
            case 9:
            case 4: {
                return true;
            }
            case 23: {
                return true;
            }
        }
    }

    @Override
    public void bindExtra(ArbDbCursor cursor, int n) {
        switch (this.variant) {
            default: {
                return;
            }
            // Follows the same color rules as ColoredTableList for StateBill 0 and 1, except that
            // a state 0 bill with neither TypeBill 3 nor a printer gets -1. StateBill 2 also gets
            // its own color here.
            case 17: {
                try {
                    int stateBill = cursor.getInt("StateBill");
                    int typeBill = cursor.getInt("TypeBill");
                    int printer = cursor.getInt("Printer");
                    if (stateBill == 0) {
                        if (typeBill == 3) {
                            this.items[n].backColor = -3430795;
                            return;
                        }
                        if (printer > 0) {
                            this.items[n].backColor = -814592;
                            return;
                        }
                        this.items[n].backColor = -1;
                        return;
                    }
                    if (stateBill == 1) {
                        this.items[n].backColor = -4730521;
                        return;
                    }
                    if (stateBill == 2) {
                        this.items[n].backColor = -5453599;
                        return;
                    }
                    this.items[n].backColor = -1;
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc356", ex);
                    return;
                }
            }
            // Variant 11 colors only StateBill 2; every other state gets -1.
            case 11: {
                try {
                    if (cursor.getInt("StateBill") == 2) {
                        this.items[n].backColor = -5453599;
                        return;
                    }
                    this.items[n].backColor = -1;
                    return;
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc508", ex);
                    return;
                }
            }
        }
    }

    @Override
    public void prepareState() {
        switch (this.variant) {
            case 15: {
                // Variant 15 takes its column count from SettingsActivity.priceCount, which the
                // price paging in loadRows divides by.
                this.columnCount = SettingsActivity.priceCount;
                return;
            }
            case 20: {
                this.highlightSelected = true;
                try {
                    // One column per visible showroom. If the count fails, the exception is
                    // dropped and columnCount stays as it was; with no visible showrooms this sets
                    // 0.
                    this.columnCount = AppContext.getDatabase().getCount("Showrooms", "IsView = 1");
                    return;
                } catch (Exception ex) {
                    return;
                }
            }
            case 23: {
                // Variant 23 turns highlighting off and uses the ticket count setting; the other
                // variants without a case leave this state unchanged.
                this.highlightSelected = false;
                this.columnCount = SettingsActivity.ticketCount;
            }
            break;
        }
    }

    @Override
    public ArbDbSQL getDatabase() {
        // Variants 9, 10, 12, 13, 15 and 16 use the application database; others take the base
        // class's choice.
        switch (this.variant) {
            default: {
                return super.getDatabase();
            }
            case 16: {
                return AppContext.getDatabase();
            }
            case 15:
            case 13:
            case 12: {
                return AppContext.getDatabase();
            }
            case 10: {
                return AppContext.getDatabase();
            }
            case 9: {
                return AppContext.getDatabase();
            }
        }
    }

    public void addTicket(String shoorom) throws Exception {
        // The same new GUID identifies the TicketItems row, the RoleSystem row and the printed
        // document.
        String uid = ArbSQLGlobal.newGuid();
        if (AppOptions.isMssqlSyncEnabled()) {
            // Procedure arguments are, in order, the showroom GUID, the current user GUID and the
            // new ticket GUID.
            StringBuilder builder = SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(shoorom, new StringBuilder(" exec proAddTicketSystem ")), ", ");
            ArbDbSQL db = AppContext.getDatabase();
            db.execSQL(SqlHelpers.appendEscaped(uid, SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(AppContext.currentUserGuid, builder), ", ")));
        } else {
            // The ticket number is one more than the highest Number for this showroom on today's
            // date, so numbers count up separately for each showroom and date.
            int number = AppContext.getDatabase().getValueMax("TicketItems", "Number", "TicketGUID = '" + shoorom + "' and Date = '" + AppContext.getDateNow() + "'") + 1;
            ArbDbStatement stmt1 = AppContext.getDatabase().compileStatement("insert into TicketItems  (Number, TicketGUID, GUID, Date, UserGUID)  values  (?, ?, ?, ?, ?)");
            stmt1.bindInt(1, number);
            stmt1.bindGuid(2, shoorom);
            stmt1.bindGuid(3, uid);
            stmt1.bindDate(4, AppContext.getDateNow());
            stmt1.bindGuid(5, AppContext.currentUserGuid);
            stmt1.executeInsert();
            // The matching RoleSystem row starts with State 0, the same values updateRoleSystem in
            // RoleSystemDialog inserts.
            ArbDbStatement stmt2 = AppContext.getDatabase().compileStatement("insert into RoleSystem  (GUID, DateTime, State)  values  (?, ?, ?)");
            stmt2.bindGuid(1, uid);
            stmt2.bindDateTime(2, AppContext.getDateTimeNow());
            stmt2.bindInt(3, 0);
            stmt2.executeInsert();
        }
        String printerGUID = SettingsActivity.printerTicket;
        // If the ticket printer setting equals this all-zero GUID, a message is shown and nothing
        // prints; the ticket rows written above remain.
        if (printerGUID.equals("00000000-0000-0000-0000-000000000000")) {
            AppContext.showMessage(R.string.pos_msg_ticket_printer);
            return;
        }
        AppPrintManager pm = AppState.printManager;
        ScreenBaseActivity screenBase = this.host;
        AccountSnapshot ms = new AccountSnapshot(0);

        try {
            // A print failure is logged as Acc882 and not rethrown, whereas exceptions from the
            // database steps above reach the caller.
            pm.printDocument(screenBase, uid, printerGUID, 12, false, "00000000-0000-0000-0000-000000000000",
                    SettingsActivity.isPrintRemoteSystem, false, false, ms, 1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc882", e);
        }
    }

    /**
     * Reads column Price<nBtn>. A zero price writes nothing and returns false, so the caller keeps
     * that slot for the next entry. Example: nBtn 3 with a non-zero price gives an entry with
     * number 3, guid "3", name from caption and value as the formatted amount.
     */
    public boolean fillPriceRow(ArbDbCursor cursor, int index, int nBtn) {
        double price = cursor.getDouble("Price" + Integer.toString(nBtn));
        if (price != 0.0D) {
            AccountRow cr = new AccountRow();
            this.items[index] = cr;
            String strPrice = AppStorage.formatAmount(price, false);
            String strBtn = Integer.toString(nBtn);
            cr.number = nBtn;
            cr.name = caption;
            cr.detail = "";
            cr.value = strPrice;
            cr.guid = strBtn;
            this.items[index].backColor = -1;
            return true;
        } else {
            return false;
        }
    }

    private final void resetRow(ArbDbCursor cursor, int index) {
    }
}
