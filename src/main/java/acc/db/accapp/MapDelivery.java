/*
 * Shows the current host's delivery bills from the Pos table and lets the host open a detail
 * dialog for each bill, print it for the kitchen, and write its state to a separate web database.
 * onCreate reads the host's rights from Hosts and PosPatterns into isPrint, isClosed, isDelivery
 * and isPrintOrdersAuto, which gate sendBill and the dialog's buttons. onResume calls
 * reloadInBackground, which shows a progress dialog and starts a background task; reloadBills
 * builds a dialect-specific query and fills a fresh billLoader, and checkNewBills counts matching
 * bills and reloads with a beep when the count changes. A bill is reached either from the list or
 * from a scanned code handled in onActivityResult. connectWebDb lazily opens exportDb, which
 * updateBillState uses.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.Timer;

import pos.ui.TableStatusList;

public class MapDelivery extends ScreenBaseActivity {
    /**
     * Initial value of selectedIndex.
     */
    public final static int ZERO = 0;
    public TextView titleView;
    public ListView billList;
    /**
     * Replaced with a new loader on each successful reloadBills; checkNewBills reads its
     * selectedIndex, so before the first load that read throws and is logged as Acc058.
     */
    public TableStatusList billLoader;
    /**
     * Web connection created lazily by connectWebDb and used only by updateBillState; stays null
     * when no web server option is set.
     */
    public ArbDbSQL exportDb;
    /**
     * isPrint, isClosed and isDelivery are set in onCreate from the host's row and stay false when
     * that row is missing.
     */
    public boolean isPrint = false;
    public boolean isClosed = false;
    public boolean isDelivery = false;

    /**
     * Read from PosPatterns.IsPrintOrdersAuto in onCreate and passed to the print manager by
     * sendBill; stays true if no host row is found.
     */
    public boolean isPrintOrdersAuto = true;
    /**
     * Cleared by finish; onCreate checks it before scheduling its delayed task.
     */
    public boolean isActive = true;

    public int selectedIndex = ZERO;
    /**
     * Starts as "-" so the first connectWebDb call reads the option; once the option comes back
     * empty it becomes "" and later calls return at once without reading it again.
     */
    public String webServer = "-";

    /**
     * Starts PosWaiter with the bill GUID and pattern GUID as extras; a failure is logged as
     * Acc465 and not rethrown.
     */
    public static void openPosWaiter(MapDelivery act, String guidDocument, String posPatternsGUID) {
        try {
            ArbGlobal.addMes("patternsGUID: " + posPatternsGUID);
            Intent i = new Intent(act, PosWaiter.class);
            i.putExtra("GUID", guidDocument);
            i.putExtra("PatternsGUID", posPatternsGUID);
            act.startActivity(i);
        } catch (Exception e) {
            ArbGlobal.addError("Acc465", e);
        }
    }

    /**
     * Before a delivery host prints a bill for the kitchen: the bill is given to this host and
     * marked on the way (StateBill 1), or closed (2) when the host may close bills.
     */
    public static void markBillOut(String billGUID, boolean close) throws Exception {
        // Single quotes are doubled so each GUID ends up inside a SQL string literal.
        String sql = " update Pos set HostGUID = '" + AppContext.currentUserGuid.replace("'", "''") + "'";
        // close true writes 2, false writes 1.
        sql += ", StateBill = " + Integer.toString(close ? 2 : 1);
        sql += " where GUID = '" + billGUID.replace("'", "''") + "'";
        // Any database error propagates to the caller; sendBill catches it.
        AppContext.getDatabase().execSQL(sql);
    }

    /**
     * Does nothing unless the host has both print and delivery rights. The bill is marked first,
     * then printed, then the list is reloaded so it shows the new StateBill; if marking throws,
     * nothing is printed and the message is shown.
     */
    public static void sendBill(MapDelivery act, String billGUID) {
        if (act.isPrint == false) return;
        if (act.isDelivery == false) return;
        try {
            markBillOut(billGUID, act.isClosed);

            AccountSnapshot model = new AccountSnapshot();
            model.title = AppContext.translate(R.string.Kitchen);

            AppState.printManager.startDocumentThread(act, billGUID, "00000000-0000-0000-0000-000000000000", true, false, AppContext.currentUserGuid, SettingsActivity.isPrintRemoteSystem, SettingsActivity.isPrintPreview, false, act.isPrintOrdersAuto, model);
            // Reload after printing so the bill moves to its new state group in the list.
            act.reloadInBackground(2);
        } catch (Exception e) {
            ArbGlobal.addError("Acc466", e);
            act.showMes(e.getMessage());
        }
    }

    /**
     * Builds the bill query for the active SQL dialect and loads it into a new TableStatusList.
     * When there is no connection, it shows an error and returns, leaving the previous billLoader
     * in place.
     */
    public static void reloadBills(MapDelivery act) {
        try {
            ArbGlobal.addMes("***reloadBills");
            if (AppContext.isConnected(act) == false) {
                AppContext.showMessage(R.string.errDatabase);
                return;
            }
            String sql;
            sql = "";
            // Both branches cap the rows at AppOptions.maxRows: MSSQL uses TOP here, other
            // dialects get LIMIT appended after the order by.
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " select  top " + Integer.toString(AppOptions.maxRows);
            } else {
                sql += " select ";
            }

            sql += " Pos.StateBill, Pos.Number, Pos.GUID, '' as Code, ";
            sql += " Pos.DateTime as Time, ";
            sql += " Pos.TotalNet as Price, ";
            // The Name column differs by dialect: only MSSQL prefixes the bill number and uses
            // Pos.CustName when it is non-empty. For bill 15 with no host it yields "15/n" +
            // customer name + "/n" + the translated DeliveryAddress text; the separator is the
            // literal characters "/n".
            if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                sql += " CONVERT(varchar, Pos.Number) ";
                sql += " + '/n' + ";
                sql += " case Pos.CustName    when '' then Customers." + AppContext.getNameColumn() + "   else Pos.CustName  end ";
                // Hosts is left-joined, so a bill without a matching host falls back to the
                // translated DeliveryAddress text.
                sql += " + '/n' + coalesce(Hosts." + AppContext.getNameColumn() + ", '" + act.getLang(R.string.DeliveryAddress) + "') ";
            } else if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL || AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.Web) {
                sql += " concat(coalesce(Customers." + AppContext.getNameColumn() + ", '') ";
                sql += " , '/n' , coalesce(Hosts." + AppContext.getNameColumn() + ", '" + act.getLang(R.string.DeliveryAddress) + "')) ";
            } else {
                sql += " (coalesce(Customers." + AppContext.getNameColumn() + ", '') ";
                sql += " || '/n' || coalesce(Hosts." + AppContext.getNameColumn() + ", '" + act.getLang(R.string.DeliveryAddress) + "') )";
            }

            sql += " as Name, ";

            // Aliases expose the customer, host and pattern GUIDs and the bill details under the
            // generic Extra/Hold/Notes column names handed to the loader.
            sql += " Customers.GUID as Extra0GUID, ";
            sql += " Pos.HostGUID as Extra1GUID, ";
            sql += " Pos.PosPatternsGUID as Extra2GUID, ";

            sql += " Pos.AddressID as Hold1, Pos.PayType as Hold2, Pos.WebGUID as Hold3, Pos.CustName as Hold4, Pos.CustPhone as Hold5, Pos.QtyItems as Hold6, Pos.Notes as Notes, NumberDay as Notes2 ";

            sql += " from Pos ";
            // The inner join drops bills whose customer row is missing; the left join keeps bills
            // with no host row.
            sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";
            sql += " left join Hosts on Pos.HostGUID = Hosts.GUID ";


            // Either only this host's bills, or also bills without a host
            if (AppOptions.showOwnHostOnly)
                sql += " where (Pos.HostGUID = '" + AppContext.currentUserGuid + "') ";
            else
                sql += " where (Pos.HostGUID = '" + AppContext.currentUserGuid + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            // Only TypeBill 3 bills of the current POS pattern are listed.
            sql += " and Pos.TypeBill = " + Integer.toString(3);
            sql += " and Pos.PosPatternsGUID = '" + AppContext.posPatternsGuid + "' ";

            // Under partial sync, bills with StateBill 2 or more are hidden; markBillOut writes 2
            // for a closed bill.
            if (AppStorage.isPartialSync()) {
                sql += " and StateBill < " + Integer.toString(2);
            }

            // Recycled and exported bills are excluded.
            sql += " and (IsRecycleBin = 0) and (IsExport = 0) ";
            // Lower StateBill first, so unmarked (0) and on-the-way (1) bills come before closed
            // ones; within a state, the newest date and number come first.
            sql += " order by Pos.StateBill, Pos.Date DESC, Pos.Number DESC";
            if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                sql += " LIMIT " + Integer.toString(AppOptions.maxRows);
            }

            act.billLoader = new TableStatusList(11);
            act.billLoader.loadRows(act, null, AppContext.getDatabase(), sql, true, StoragePaths.getDatabaseFolder(), "Name", -1, AppOptions.isShowImageCard);

            // The screen update is posted through runOnUiThread.
            act.runOnUiThread(new MapDeliveryRunnable(act, 1));

            // The picker helper is attached only after loading succeeds; an exception above leaves
            // it unset and is logged as Acc464.
            act.billLoader.pickerHelper = new ActionDispatcher(act, 19);
        } catch (Exception e) {
            ArbGlobal.addError("Acc464", e);
        }
    }

    /**
     * Counts the bills owned by this host or unassigned with TypeBill 3 and not exported, and
     * under partial sync only those below state 2. Unlike reloadBills, it ignores showOwnHostOnly,
     * the POS pattern and the recycle-bin flag.
     */
    public static void checkNewBills(MapDelivery act) {
        try {
            String sql;
            sql = "";
            sql += " select count(*) as Num from Pos ";
            sql += " inner join Customers on Pos.CustomerGUID = Customers.GUID ";

            sql += " where (Pos.HostGUID = '" + AppContext.currentUserGuid + "' or Pos.HostGUID = '00000000-0000-0000-0000-000000000000') ";
            sql += " and TypeBill = " + Integer.toString(3);
            if (AppStorage.isPartialSync()) {
                sql += " and StateBill < " + Integer.toString(2);
            }
            sql += " and (IsExport = 0) ";

            // Yields 0 when the query returns no value.
            int num = AppContext.getDatabase().getIntSQL(sql, "Num", 0);
            // Compares the count with the loader's selectedIndex: for example, selectedIndex 4 and
            // count 5 triggers a reload and one beep, while a count of 0 does nothing.
            if (act.billLoader.selectedIndex != num) {
                if (num != 0) {
                    act.reloadInBackground(5);
                    DispatchRunnable.playOnce(act, R.raw.beep);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc058", e);
        }
    }


    /**
     * Writes currState into the web statebill row for billGUID and returns true. It returns false
     * if anything throws, including when connectWebDb left exportDb null because no web server is
     * configured.
     */
    public static boolean updateBillState(MapDelivery act, String billGUID, int currState) {
        try {
            act.connectWebDb();
            String sql;
            sql = " update statebill set State = " + Integer.toString(currState) + " where BillGUID = '" + billGUID + "' ";
            ArbGlobal.addMes(sql);
            act.exportDb.execSQL(sql);

            return true;
        } catch (Exception e) {
            ArbGlobal.addError("Acc143", e);
            return false;
        }
    }

    /**
     * Returns at once unless the host has delivery rights. It fills ten caption/value rows, wires
     * the dialog buttons by rights and bill state, and shows the dialog; any exception is logged
     * as Acc757 and no dialog appears.
     */
    public final void openBillDialog(String guidItem, String customerGUID,
                                String hostGUID, String guidPatterns, String numBill, int addressID,
                                int payType, String BillGUID, String notes, String dayBill, String totalBill,
                                String custName, String custPhone, String qtyItems) {
        try {
            if (!isDelivery) return;

            ArbGlobal.addMes("open: " + guidItem);
            LocalizedDialog filterDlg = new LocalizedDialog(MapDelivery.this, R.layout.delivery_bill_dialog, R.string.AddtionalInfo);
            // Fixed slots: 0 bill number, 1 date, 2 customer, 3 pay type, 4 items, 5 amount, 6
            // phone, 7 mobile, 8 address, 9 notes; guid holds the caption and label holds the
            // value.
            SelectionFilter[] details = new SelectionFilter[10];

            int i;
            for (i = 0; i < 10; i++) {
                details[i] = new SelectionFilter(1);
            }

            // BillNum
            details[0].guid = getLang(R.string.BillNum);
            details[0].label = numBill;

            // Date
            details[1].guid = getLang(R.string.Date);
            details[1].label = dayBill;

            ArbDbCursor cur = null;
            double Latitude = 0.00;
            double Longitude = 0.00;
            String Address = "";
            try {
                String sql = " select Customers." + AppContext.getNameColumn() + " as Name, Phone, Mobile, Address, Address2, Latitude, Longitude from Customers ";
                sql += " where (GUID = '" + customerGUID + "') ";
                cur = AppContext.getDatabase().rawQuery(sql);
                cur.moveToFirst();
                // Rows 2–9 and the map data are filled only when the customer row exists;
                // otherwise those rows keep their defaults and the coordinates stay 0.
                if (!cur.isAfterLast()) {
                    // addressID 1 picks Address2; any other value picks Address.
                    if (addressID == 1)
                        Address = cur.getStr("Address2");
                    else
                        Address = cur.getStr("Address");
                    Latitude = cur.getDouble("Latitude");
                    Longitude = cur.getDouble("Longitude");

                    // Customer
                    details[2].guid = getLang(R.string.Customer);
                    // A non-empty name stored on the bill overrides the customer record; phone at
                    // row 6 follows the same rule.
                    if (custName.equals(""))
                        details[2].label = cur.getStr("Name");
                    else
                        details[2].label = custName;

                    // PayType
                    details[3].guid = getLang(R.string.PayBill);
                    // payType indexes payTypeIds directly, so an out-of-range value throws and
                    // ends in the outer catch.
                    details[3].label = getLang(ResourceIdTables.payTypeIds[payType]);

                    // Items
                    details[4].guid = getLang(R.string.QtyItems);
                    details[4].label = qtyItems;

                    // Amount
                    details[5].guid = getLang(R.string.Amount);
                    details[5].label = totalBill;

                    // Phone
                    details[6].guid = getLang(R.string.Phone);
                    if (custPhone.equals(""))
                        details[6].label = cur.getStr("Phone");
                    else
                        details[6].label = custPhone;
                    // Rows 6–9 get type values 2–5 so the adapter can tell the phone, mobile,
                    // address and notes rows apart.
                    details[6].type = 2;

                    // Mobile
                    details[7].guid = getLang(R.string.mobile);
                    // Mobile is filled only when it differs from the customer's own Phone, not
                    // from the bill's phone override.
                    if (cur.getStr("Phone").equals(cur.getStr("Mobile")) == false)
                        details[7].label = cur.getStr("Mobile");
                    details[7].type = 3;

                    // Address
                    details[8].guid = getLang(R.string.Address);
                    details[8].label = Address;
                    details[8].type = 4;

                    // Notes
                    details[9].guid = getLang(R.string.Notes);
                    details[9].label = notes;
                    details[9].type = 5;
                }
            } finally {
                // The cursor is closed even when reading a column throws.
                if (cur != null) cur.close();
            }

            ListView filterList = (ListView) filterDlg.findViewById(R.id.sales_statements_filter_list);
            filterList.setAdapter(new PartListAdapter(this, filterList, details));
            Button btn;

            // Button (MapDir)
            btn = (Button) filterDlg.findViewById(R.id.sales_statements_filter_map);
            // Boxed final copies are captured by the map listener.
            final Double latitude = Latitude;
            final Double longitude = Longitude;
            final String address = Address;
            btn.setOnClickListener(new MapLinkClickListener(MapDelivery.this, latitude, longitude, address));

            // The map button is disabled only when a coordinate is 0 and the address is empty:
            // latitude 0 with no address disables it, while latitude 0 with an address keeps it
            // enabled.
            if ((Latitude == 0) || (Longitude == 0)) {
                if (Address.equals(""))
                    btn.setEnabled(false);
            }

            // Button (btnBillDirectory)
            btn = (Button) filterDlg.findViewById(R.id.sales_statements_filter_btnBillDirectory);
            btn.setOnClickListener(new ActionClickListener(this, guidItem, guidPatterns, 2));

            // Button (btnCustomer)
            btn = (Button) filterDlg.findViewById(R.id.sales_statements_filter_btnCustomer);
            btn.setOnClickListener(new DialogClickListener5(MapDelivery.this, customerGUID, 2));
            // Without print rights, the customer button is disabled unless partial sync is on.
            if (isPrint == false) {
                if (!AppStorage.isPartialSync()) {
                    btn.setEnabled(false);
                }
            }

            // Button (btnBillPrint)
            Button printBtn = (Button) filterDlg.findViewById(R.id.sales_statements_filter_btnBillPrint);
            printBtn.setOnClickListener(new ActionClickListener(this, guidItem, filterDlg, 3));

            // Button (btnBillDelivery)
            btn = (Button) filterDlg.findViewById(R.id.sales_statements_filter_btnBillDelivery);
            // An unassigned bill (zero host GUID) shows On the way; an assigned one shows
            // Delivery.
            if (hostGUID.equals("00000000-0000-0000-0000-000000000000"))
                btn.setText(getLang(R.string.OnTheWay));
            else
                btn.setText(getLang(R.string.Delivery));

            // The web GUID passed as BillGUID reaches the delivery handler, along with the host
            // and bill GUIDs.
            btn.setOnClickListener(new ConfirmClickListener(this, hostGUID, guidItem, BillGUID, filterDlg));
            // Printing needs both print and delivery rights.
            if (isPrint == false || isDelivery == false)
                printBtn.setEnabled(false);

            // For a bill already assigned to a host, the delivery button stays enabled only when
            // the host may close bills; unassigned bills keep it enabled.
            if (isClosed == false && hostGUID.equals("00000000-0000-0000-0000-000000000000") == false)
                btn.setEnabled(false);
            // Button (cancel)
            btn = (Button) filterDlg.findViewById(R.id.sales_statements_btnCancel);
            btn.setOnClickListener(new DialogCloseListener(filterDlg, 8));

            filterDlg.setCanceledOnTouchOutside(true);
            filterDlg.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc757", e);
        }
    }


    @Override
    public final void finish() {
        // Cleared before finishing so a later onCreate check sees the screen as inactive.
        isActive = false;
        super.finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request 6 carries a scanned code in the SCAN_RESULT extra; a missing extra throws and is
        // logged as Acc058.
        if (requestCode == 6) {
            try {
                if (resultCode == RESULT_OK) {
                    String qr = intent.getStringExtra("SCAN_RESULT").trim();

                    SelectionFilter itemInfo = AppContext.parseCode(qr);
                    // A code is accepted when it parses to a valid GUID, or to the zero GUID with
                    // a non-zero type, which is then treated as a bill number.
                    if (ArbSQLGlobal.isValueGUID(itemInfo.guid) || (itemInfo.type != 0 && itemInfo.guid.equals("00000000-0000-0000-0000-000000000000"))) {
                        ArbDbCursor cur = null;
                        try {
                            String sql = "";
                            // For example, a code parsed to the zero GUID and type 42 looks up the
                            // bill with Number = 42; otherwise the bill is looked up by GUID.
                            if (itemInfo.guid.equals("00000000-0000-0000-0000-000000000000") && itemInfo.type != 0) {
                                sql += " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
                                sql += " where (Number = " + Integer.toString(itemInfo.type) + ") ";
                            } else {
                                sql += " select Number, NumberDay, CustomerGUID, GUID, HostGUID, WebGUID, QtyItems, PosPatternsGUID, AddressID, Notes, PayType, TotalNet, CustName, CustPhone from Pos ";
                                sql += " where (GUID = '" + itemInfo.guid + "') ";
                            }
                            cur = AppContext.getDatabase().rawQuery(sql);
                            cur.moveToFirst();
                            if (!cur.isAfterLast()) {
                                String BillGUID = cur.getGuid("GUID");
                                String customerGUID = cur.getGuid("CustomerGUID");
                                String hostGUID = cur.getGuid("HostGUID");
                                String numBill = cur.getStr("Number");
                                String guidPatterns = cur.getGuid("PosPatternsGUID");

                                // Values are turned into the display strings that openBillDialog
                                // expects.
                                String dayBill = AppState.formatNumberDay(cur.getInt("NumberDay"));
                                String custName = cur.getStr("CustName");
                                String custPhone = cur.getStr("CustPhone");
                                int addressID = cur.getInt("AddressID");
                                int payType = cur.getInt("PayType");
                                String BillGUIDWeb = cur.getGuid("WebGUID");
                                String notes = cur.getStr("Notes");
                                String qtyItems = AppStorage.formatWithQtyDecimals(cur.getDouble("QtyItems"), false);
                                String totalBill = AppStorage.formatAmount(cur.getDouble("TotalNet"), false);

                                // The dialog opens only for a row with a real bill GUID.
                                if (!BillGUID.equals("00000000-0000-0000-0000-000000000000"))
                                    openBillDialog(BillGUID, customerGUID, hostGUID, guidPatterns, numBill, addressID, payType, BillGUIDWeb, notes, dayBill, totalBill, custName, custPhone, qtyItems);
                            }
                        } finally {
                            if (cur != null) cur.close();
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    AppContext.showMessage(R.string.scanCanceled);
                }

            } catch (Exception e) {
                ArbGlobal.addError("Acc058", e);
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s7sm_delivery);
        try {
            setLayoutColorAndLang();

            ((ImageView) findViewById(R.id.delivery_btnBack)).setOnClickListener(new ActivityClickListener(MapDelivery.this, 0));
            ((ImageView) findViewById(R.id.delivery_btnRefresh)).setOnClickListener(new DeliveryClickListener(MapDelivery.this, 1));
            ((ImageView) findViewById(R.id.delivery_btnInfo)).setOnClickListener(new DeliveryClickListener(MapDelivery.this, 0));

            titleView = (TextView) MapDelivery.this.findViewById(R.id.delivery_title);
            titleView.setText(AppContext.translate(R.string.Delivery));
            titleView.setOnClickListener(new MenuClickListener(6));
            titleView.setOnLongClickListener(new LongClickConfirmListener(MapDelivery.this, 1));
            billList = (ListView) findViewById(R.id.delivery_statusList);
            ArbDbCursor cur = null;
            try {
                String sql = "";

                sql += " select Hosts.IsPrint, Hosts.IsClose, Hosts.IsDelivery, PosPatterns.IsPrintOrdersAuto from Hosts ";
                sql += " inner join PosPatterns on PosPatterns.GUID = Hosts.PosPatternsGUID ";
                sql += " where Hosts.GUID = '" + AppContext.currentUserGuid + "'";
                ArbGlobal.addMes("Hosts hostGUID:" + AppContext.currentUserGuid);

                cur = AppContext.getDatabase().rawQuery(sql);
                cur.moveToFirst();

                if (!cur.isAfterLast()) {
                    isPrint = cur.getBool("IsPrint");
                    isClosed = cur.getBool("IsClose");
                    isDelivery = cur.getBool("IsDelivery");
                    if (AppStorage.isPartialSync())
                        isDelivery = true;
                    isPrintOrdersAuto = cur.getBool("IsPrintOrdersAuto");
                }

            } finally {
                if (cur != null) cur.close();
            }

            // Skips scheduling the delayed task when finish has already run.
            if (isActive == false)
                return;

            // A no-argument Handler binds to the calling thread's looper, here the UI thread, so
            // the timer task can post back to it.
            final Handler handler = new Handler();
            Timer t = new Timer();

            // Runs once, about 1000 ms after creation.
            DispatchRunnable.scheduleOnce(t, new DelayedPostTask(this, handler, 3), 1000L);

        } catch (Exception e) {
            ArbGlobal.addError("Acc948", e);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reloads the list, including the first one after onCreate.
        reloadInBackground(4);
    }

    /**
     * Opens the web connection only when none is in contact. The server comes from the user's
     * serverWeb option; an empty option makes this and later calls no-ops.
     */
    public final void connectWebDb() {

        if (webServer.equals("")) return;
        //protect trying open connection more than one time
        try {
            // If isContact throws, the error is logged and a new connection is attempted.
            if (exportDb != null && exportDb.isContact()) return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }

        try {
            webServer = AppOptions.getOptionForUser("serverWeb", "", AppContext.currentUserGuid);
            if (!webServer.equals("")) {
                ArbSQLClass.TConnection con = new ArbSQLClass.TConnection();
                con.type = ArbSQLClass.TypeSQL.Web;
                con.server = webServer;

                exportDb = new ArbDbSQL(this, con, false);

                // A failed open is only logged; exportDb stays assigned, and updateBillState's
                // write then fails and returns false.
                if (exportDb.open()) {
                    ArbGlobal.addMes("ExportWeb: true");
                } else {
                    ArbGlobal.addMes("ExportWeb: false");
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc229", e);
        }
    }

    public final void postReload() {
        // Posts the same runnable type as reloadBills, with code 0, to the UI thread.
        runOnUiThread(new MapDeliveryRunnable(this, 0));
    }

    /**
     * act is used only in the log line. It shows an indeterminate loading dialog and hands it to a
     * new background task; a failure to start is logged as Acc1207.
     */
    public final void reloadInBackground(int act) {
        try{
        ArbGlobal.addMes("reloadBillsThread:" + act);
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getLang(R.string.loading), true);
        new BackgroundTask3(this, progressDialog, 11).start();
        }catch (Exception e){
            ArbGlobal.addError("Acc1207",e);
        }
    }

}
