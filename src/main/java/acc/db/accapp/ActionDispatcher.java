/*
 * Routes callbacks from many screens through one object. Each instance holds a target object and
 * an integer kind, and each listener method either switches on kind or calls one private static
 * handler directly. The handler casts target to the type it expects and acts on it, so kind and
 * target's runtime type must agree. Most handlers catch exceptions and log them with
 * ArbGlobal.addError under a code; several do not, so a failing cast or call reaches the caller.
 * Handlers that query the database quote values with escapeSql and close their cursor in a finally
 * block.
 */
package acc.db.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * One instance can be registered as any of the seven listener types. The interface method that
 * fires and the kind value together decide the handler.
 */
public final class ActionDispatcher implements TextCallback, EventCallback, ResultCallback2, ItemSelectListener, GuidListener, ValueCallback, InventoryEditListener {
    /**
     * Kind 15 matches no case in any switch, so every switch takes its default branch. Target is
     * left null here, so it has to be assigned before a callback arrives, because every default
     * handler dereferences it.
     */
    public ActionDispatcher() {
        this.kind = 15;
    }

    @Override
    public void onItemSelected(AccountRow accountRow, String str) {
        // Kinds 7 to 12 each have their own handler, and every other kind goes to onParentChanged.
        // Only the two material handlers (kinds 7 and 8) read str, comparing it against unit
        // codes.
        switch (this.kind) {
            case 7:
                onMaterialChanged(this, accountRow, str);
                return;
            case 8:
                onBarcodeMaterialChanged(this, accountRow, str);
                return;
            case 9:
                onEntryAccountChanged(this, accountRow, str);
                return;
            case 10:
                onPosAccountChanged(this, accountRow, str);
                return;
            case 11:
                onSmartAccountChanged(this, accountRow, str);
                return;
            case 12:
                onCardMaterialChanged(this, accountRow, str);
                return;
            default:
                onParentChanged(this, accountRow, str);
                return;
        }
    }

    @Override
    public void onGuidSet(String str) {
        // Kind 24 adds the GUID's material to a PosSales bill; any other kind shows it through a
        // PosSearchClickListener's search.
        switch (this.kind) {
            case 24:
                addSalesMaterial(this, str);
                return;
            default:
                showSearchMaterial(this, str);
                return;
        }
    }

    @Override
    public void onResult(String str, boolean z) {
        // Runs for every kind, so target must be a FingerprintLogin whenever this interface is
        // used.
        forwardResult(this, str, z);
    }

    @Override
    public void onValueSelected(String str) {
        // Runs for every kind; target must be a PosSearch.
        searchPosBarcode(this, str);
    }

    @Override
    public String toString() {
        // With kind 29, target holds a String and the object displays as that string. Every other
        // kind returns Object's default identity text.
        switch (this.kind) {
            case 29:
                return (String) this.target;
            default:
                return super.toString();
        }
    }

    /**
     * i becomes kind and selects the handler in each switch. It must match target's runtime type,
     * since each handler casts target to exactly one type.
     */
    public ActionDispatcher(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override
    public void onTextChosen(String str) {
        // Runs for every kind; target must be a TextView.
        bondOpenCallback(this, str);
    }

    public void setBalance(double d, BalanceLine balanceLine, int i, int i2, double d2) {
        // Forwards to applyBalance for every kind, so target must be a MaterialsSyncThread.
        applyBalance(this, d, balanceLine, i, i2, d2);
    }

    /**
     * Receiver of every handler. Its required type depends on kind and on which method fires: for
     * example kind 1 needs a SearchActivity, kind 19 a MapDelivery and kind 29 a String.
     */
    public Object target;

    @Override
    public void onEvent(AccountRow accountRow) {
        // Kinds 1, 2, 3, 19, 20, 21, 22 and 27 have their own handlers; every other kind goes to
        // assignTicket.
        switch (this.kind) {
            case 1:
                selectSearchRow(this, accountRow);
                return;
            case 2:
                selectLookupRow(this, accountRow);
                return;
            case 3:
                loadSalesCustomer(this, accountRow);
                return;
            case 19:
                openDeliveryBill(this, accountRow);
                return;
            case 20:
                posArrivedCallback(this, accountRow);
                return;
            case 21:
                posDepartedCallback(this, accountRow);
                return;
            case 22:
                setBillItemUnit(this, accountRow);
                return;
            case 27:
                showRole(this, accountRow);
                return;
            default:
                assignTicket(this, accountRow);
                return;
        }
    }

    public void showCustomerDialog(ScreenBaseActivity screenBaseActivity, String str, String str2, String str3) {
        // Builds the dialog for every kind. The dialog's action button later receives this
        // dispatcher through an ActionClickListener.
        buildCustomerDialog(this, screenBaseActivity, str, str2, str3);
    }

    public final int kind;

    public void updateVisitedList(String str) {
        // Runs for every kind; target must be an AccountTreeLoader or null.
        markVisited(this, str);
    }

    /**
     * Passes a chosen value to PosSearch.searchBarcode. A failing cast or search is logged under
     * Acc294 and nothing else happens.
     */
    private static void searchPosBarcode(final ActionDispatcher dispatch, final String str) {
        try {
            final PosSearch ps = (PosSearch) dispatch.target;
            int i = PosSearch.defaultMode;
            ps.searchBarcode(str);
        } catch (Exception e17) {
            ArbGlobal.addError("Acc294", e17);
        }
    }

    /**
     * Relays the result to the login's dialogController when one is set. The cast of target sits
     * outside the try, so a wrong target type propagates; exceptions from the relayed onResult are
     * swallowed without logging.
     */
    private static void forwardResult(final ActionDispatcher dispatch, final String str, final boolean z) {
        FingerprintLogin tvVars = (FingerprintLogin) dispatch.target;
        try {
            final ResultCallback2 helper = (ResultCallback2) tvVars.dialogController;
            if (helper != null) {
                helper.onResult(str, z);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a stock transaction for a nonzero amount d, and a zero d does nothing. The balance
     * line's store must be found by findStoreBalance, otherwise the method returns silently
     * without any message.
     */
    private static void applyBalance(final ActionDispatcher dispatch, final double d, final BalanceLine balanceLine, final int i, final int i2, final double d2) {
        final ListMaterials list = ((MaterialsSyncThread) dispatch.target).materials;
        ArbGlobal.addMes("setBalance:00");
        if (d != 0.0) {
            // Both pattern stores must be configured before a balance can be applied
            if (SettingsActivity.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")
                    || SettingsActivity.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000")) {
                // Shows the error and returns before any progress dialog or thread is created.
                list.showMes(R.string.err_sto_033);
                return;
            }
            if (list.findStoreBalance(balanceLine.storeGuid) != null) {
                // The progress dialog is created on the calling thread and handed to the thread,
                // which owns its later dismissal.
                ProgressDialog progressDialog = ProgressDialog.show(list, "", list.getLang(R.string.act_sto_019), true);
                // Parameter order changes here: i2 goes before d2, and i is passed last after the
                // dialog.
                MaterialTransactionThread thread = new MaterialTransactionThread(list, d, balanceLine, i2, d2, progressDialog, i);
                thread.start();
            }
        }
    }

    /**
     * Kind 19 handler. It unpacks one delivery-list row into the fourteen positional arguments of
     * MapDelivery.openBillDialog, and any parse or dialog failure is logged under Acc481.
     */
    private static void openDeliveryBill(final ActionDispatcher dispatch, final AccountRow accountRow) {
        try {
            // notes2 holds the day as text. StrToInt converts it and formatNumberDay formats the
            // number for display.
            final String dayBill = AppState.formatNumberDay(ArbConvert.StrToInt(accountRow.notes2));
            final MapDelivery map = (MapDelivery) dispatch.target;
            final String orderGuid = accountRow.guid;
            final String customerGuid = accountRow.extra0Guid;
            final String hostGuid = accountRow.extra1Guid;
            final String patternsGuid = accountRow.extra2Guid;
            final String billNumber = Integer.toString(accountRow.number);
            // hold1 and hold2 carry numbers as text and are parsed to ints here; hold3 to hold6
            // are passed on as strings.
            final int addressId = ArbConvert.StrToInt(accountRow.hold1);
            final int payType = ArbConvert.StrToInt(accountRow.hold2);
            final String webBillGuid = accountRow.hold3;
            final String notes = accountRow.notes;
            final String totalBill = accountRow.priceText;
            final String customerName = accountRow.hold4;
            final String customerPhone = accountRow.hold5;
            // hold6 is reformatted as an amount before display, so the dialog shows the app's
            // number format and not the stored text.
            final String itemsQty = AppStorage.formatAmountString(accountRow.hold6);
            final int customerId = MapDelivery.ZERO;
            // Positional, from MapDelivery's list query (Hold1..Hold6, Notes, Notes2 = NumberDay);
            // each local is named after the openBillDialog parameter it fills.
            map.openBillDialog(orderGuid, customerGuid, hostGuid, patternsGuid, billNumber, addressId, payType, webBillGuid, notes, dayBill, totalBill, customerName, customerPhone, itemsQty);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc481", ex);
        }
    }

    /**
     * Kind 1 handler. It reports the row's number and GUID to the activity, then dismisses the
     * search dialog. If onItemPicked throws, the dialog stays open and the error is logged under
     * DB025.
     */
    private static void selectSearchRow(final ActionDispatcher dispatch, final AccountRow accountRow) {
        final SearchActivity activity = (SearchActivity) dispatch.target;
        try {
            final String selectedGuid = accountRow.guid;
            activity.onItemPicked(accountRow.number, selectedGuid);
            activity.searchDialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("DB025", e);
        }
    }

    /**
     * Kind 2 handler. It copies the chosen row into the lookup's current row in place and sets the
     * display text. With showCodeField true, code "101" and name "Cash" give "101-Cash", and code
     * "101" with an empty name gives "101". With showCodeField false, or with an empty code, the
     * text is the name alone.
     */
    private static void selectLookupRow(final ActionDispatcher dispatch, final AccountRow accountRow) {
        final DbLookupEditText lookup = (DbLookupEditText) dispatch.target;
        String key;
        if (!accountRow.code.equals("") && !accountRow.name.equals("") && lookup.showCodeField) {
            key = accountRow.code + "-" + accountRow.name;
        } else if (!accountRow.code.equals("") && lookup.showCodeField) {
            key = accountRow.code;
        } else {
            key = accountRow.name;
        }
        // Cleared here so applyRow does not treat the update as user typing.
        lookup.textChanged = false;
        AccountRow selRow = lookup.currentRow;
        // Only guid, name, hold1 to hold6, holdDouble and addition1 to addition3 are copied; code
        // and number keep their earlier values.
        selRow.guid = accountRow.guid;
        selRow.name = accountRow.name;
        selRow.hold1 = accountRow.hold1;
        selRow.hold2 = accountRow.hold2;
        selRow.hold3 = accountRow.hold3;
        selRow.hold4 = accountRow.hold4;
        selRow.hold5 = accountRow.hold5;
        selRow.hold6 = accountRow.hold6;
        selRow.holdDouble = accountRow.holdDouble;
        selRow.addition1 = accountRow.addition1;
        selRow.addition2 = accountRow.addition2;
        selRow.addition3 = accountRow.addition3;
        lookup.applyRow(selRow, "");
        // Cleared a second time so that whatever applyRow left in textChanged is reset before
        // setTextCheck writes the new text.
        lookup.textChanged = false;
        lookup.setTextCheck(key);
        // Has no catch, so a failure anywhere above propagates and the dialog stays open.
        lookup.searchDialog.dismiss();
    }

    private static void buildCustomerDialog(final ActionDispatcher dispatch, final ScreenBaseActivity activity, final String guid, final String notes, final String buttonLabel) {
        // Customer details dialog with a map button, a notes field and an optional action button
        try {
            final LocalizedDialog depotDialog = new LocalizedDialog(activity, R.layout.data_only_get, R.style.AppThemeLight);
            final ArbDBEditText actionField = (ArbDBEditText) depotDialog.findViewById(R.id.field);
            actionField.setHint(activity.getLang(R.string.lbl_ticket_notes));
            actionField.setVisibility(View.VISIBLE);
            // All five rows are created before the query, so the adapter always gets five entries,
            // even when no customer matches the GUID.
            final SelectionFilter[] list = new SelectionFilter[5];
            for (int i = 0; i < 5; i++) {
                list[i] = new SelectionFilter(1);
            }

            // Load customer fields in a try/finally so cursor is always closed
            String address = "";
            double lat = 0, lng = 0;
            ArbDbCursor cur = null;
            try {
                String sql = " select Customers." + AppContext.getNameColumn() + " as Name, Phone, Mobile, "
                        + "Address, Address2, Latitude, Longitude from Customers ";
                sql = sql + " where (GUID = '" + escapeSql(guid) + "') ";
                cur = AppContext.getDatabase().rawQuery(sql);
                // When no customer row exists, the five rows keep their constructed values,
                // address stays empty and lat and lng stay 0, which disables the map button below.
                cur.moveToFirst();
                if (!cur.isAfterLast()) {
                    address = cur.getStr("Address");
                    lat = cur.getDouble("Latitude");
                    lng = cur.getDouble("Longitude");
                    list[0].guid = activity.getLang(R.string.lbl_name);
                    list[0].label = cur.getStr("Name");

                    list[1].guid = activity.getLang(R.string.lbl_phone);
                    list[1].label = cur.getStr("Phone");
                    // Rows 1 to 4 get types 2 to 5, and row 0 keeps the type from its constructor.
                    list[1].type = 2;

                    // Mobile shows only when it differs from phone
                    list[2].guid = activity.getLang(R.string.lbl_mobile);
                    if (!cur.getStr("Phone").equals(cur.getStr("Mobile"))) {
                        list[2].label = cur.getStr("Mobile");
                    }
                    list[2].type = 3;

                    list[3].guid = activity.getLang(R.string.lbl_address);
                    list[3].label = address;
                    list[3].type = 4;

                    list[4].guid = activity.getLang(R.string.lbl_ticket_notes);
                    list[4].label = notes;
                    list[4].type = 5;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            {
                {
                    ListView view1 = (ListView) depotDialog.findViewById(R.id.list);
                    PartListAdapter adapter1 = new PartListAdapter(activity, view1, list);
                    view1.setAdapter(adapter1);

                    // Map button is disabled when neither coordinates nor an address are present
                    Button mapBtn1 = (Button) depotDialog.findViewById(R.id.map);
                    mapBtn1.setOnClickListener(new MapLinkClickListener(lat, lng, address, activity));
                    // A missing coordinate disables the button only when the address is also
                    // empty. For example, lat 24.7, lng 0 and address "" disable it, while any
                    // nonempty address keeps it enabled.
                    if ((lat == 0 || lng == 0) && address.equals("")) {
                        mapBtn1.setEnabled(false);
                    }

                    // Hide the separator when there is no action label
                    if (buttonLabel.equals("")) {
                        depotDialog.findViewById(R.id.horizontalLine1).setVisibility(View.GONE);
                    }
                    // The action button is still wired when buttonLabel is empty; only the
                    // separator line is hidden.
                    Button actionBtn = (Button) depotDialog.findViewById(R.id.select);
                    actionBtn.setText(buttonLabel);
                    // The listener receives this dispatcher, the notes field and the dialog, so
                    // the action can read the typed notes and close the dialog.
                    actionBtn.setOnClickListener(new ActionClickListener(dispatch, actionField, depotDialog, 1));

                    Button closeBtn = (Button) depotDialog.findViewById(R.id.close);
                    closeBtn.setOnClickListener(new DialogCloseListener(depotDialog, 4));
                    // Touches outside the dialog do not close it, which leaves the close button as
                    // the listener-driven way out.
                    depotDialog.setCanceledOnTouchOutside(false);
                    depotDialog.show();
                }
            }
        } catch (Exception occurred) {
            ArbGlobal.addError("Acc757", occurred);
        }
    }

    /**
     * Kind 7 handler. It is ignored while the panel is initializing or when the same material is
     * chosen again. A new material resets the unit index to -1 and the quantity to 1 before
     * loadPrices runs.
     */
    private static void onMaterialChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final AssemblyMaterialsAdapter panel = (AssemblyMaterialsAdapter) dispatch.target;
        if (!panel.initializing) {
            ArbGlobal.addMes("changeMaterial: " + accountRow.guid);
            final String guid = accountRow.guid;
            if (!panel.materialGuid.equals(guid)) {
                panel.materialGuid = guid;
                panel.selectedUnitIndex = -1;
                try {
                    panel.quantityEdit.setText(AppStorage.formatQuantity(1.0));
                    panel.quantityEdit.setTag(Integer.valueOf(1));
                    panel.loadPrices(guid);
                    if (panel.multiUnit && panel.priceAdapter != null) {
                        // Selects the first unit whose code equals str. For example, str "BOX"
                        // with units [PCS, BOX] selects index 1. When nothing matches, the spinner
                        // keeps whatever loadPrices set.
                        for (int idx = 0; idx < panel.priceAdapter.itemCount; idx++) {
                            if (panel.priceAdapter.units[idx].code.equals(str)) {
                                panel.unitSpinner.setSelection(idx);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc491", e);
                }
            }
        }
    }

    /**
     * Kind 12 handler. It regenerates the card's code field from the database only after the card
     * data has loaded and only when the GUID differs from the all-zero GUID string. Failures are
     * not caught here.
     */
    private static void onCardMaterialChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final CardMaterials cardMaterials = (CardMaterials) dispatch.target;
        final String materialGuid = accountRow.guid;
        int i = CardMaterials.DEFAULT_TYPE;
        if (cardMaterials.dataLoaded && !materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            cardMaterials.codeField.setText(BondCodes.generateCodeFromDb(cardMaterials.tableName, materialGuid, "", true));
        }
    }

    private static void onParentChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        ((AbstractAccountEdit) dispatch.target).setParentGuid(accountRow.guid);
    }

    /**
     * Kind 10 handler. applyAccount always runs first, and the tax lookup runs only when the
     * settings enable VAT calculation.
     */
    private static void onPosAccountChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final BondsPos bonds = (BondsPos) dispatch.target;
        bonds.applyAccount(accountRow.guid);
        if (bonds.settings.isCalVat) {
            final String guid = accountRow.guid;
            try {
                String sql = " select Accounts.GUID, Accounts." + AppContext.getNameColumn()
                        + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                        + AppContext.getNameColumn()
                        + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                        + escapeSql(guid) + "'";
                ArbDbCursor cur = null;
                try {
                    cur = AppContext.getDatabase().rawQuery(sql);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        cur.getGuid("TaxGUID");
                        cur.getStr("TaxName");
                        double taxPrice = cur.getDouble("TaxPrice");
                        int taxType = cur.getInt("TaxType");
                        // The result works as follows: TaxPrice 15 with TaxType 0 sets -15, with
                        // any other type sets 15, and a TaxPrice of 0 leaves taxEdit unchanged.
                        if (bonds.settings.isCalVat && taxPrice != 0.0) {
                            // Tax type 0 is applied with a negative price
                            if (taxType == 0) {
                                bonds.taxEdit.setPrice(taxPrice * -1.0);
                            } else {
                                bonds.taxEdit.setPrice(taxPrice);
                            }
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc157", e);
            }
        }
    }

    private static void onSmartAccountChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final BondsSmart bonds = (BondsSmart) dispatch.target;
        // applyHoldAccount runs before updateBalanceView. The tax lookup that follows works as in
        // onPosAccountChanged.
        bonds.applyHoldAccount();
        // Called with the selected account's GUID and the name read from itemAccountEdit after
        // applyHoldAccount has run.
        bonds.updateBalanceView(accountRow.guid, bonds.itemAccountEdit.getName());
        if (bonds.settings.isCalVat) {
            final String guid = accountRow.guid;
            try {
                String sql = " select Accounts.GUID, Accounts." + AppContext.getNameColumn()
                        + " as Name   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID  , Coalesce(Taxes."
                        + AppContext.getNameColumn()
                        + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from Accounts  left join Taxes on Taxes.GUID = TaxGUID  where Accounts.GUID = '"
                        + escapeSql(guid) + "'";
                ArbDbCursor cur = null;
                try {
                    cur = AppContext.getDatabase().rawQuery(sql);
                    cur.moveToFirst();
                    if (!cur.isAfterLast()) {
                        cur.getGuid("TaxGUID");
                        cur.getStr("TaxName");
                        double taxPrice = cur.getDouble("TaxPrice");
                        int taxType = cur.getInt("TaxType");
                        if (bonds.settings.isCalVat && taxPrice != 0.0) {
                            // Tax type 0 is applied with a negative price
                            if (taxType == 0) {
                                bonds.taxEdit.setPrice(taxPrice * -1.0);
                            } else {
                                bonds.taxEdit.setPrice(taxPrice);
                            }
                        }
                    }
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc157", e);
            }
        }
    }

    /**
     * Kind 9 handler, triggered when the entry's account changes.
     */
    private static void onEntryAccountChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final BaseDocumentActivity acctEntry = (BaseDocumentActivity) dispatch.target;
        try {
            try {
                // The cost field is set only when hold1 (IsForceCostCenter) is true and hold2 (CostGUID) is
                // neither empty nor the all-zero GUID. A failure here is logged under Acc524, and
                // updateBalanceView still runs.
                if (ArbConvert.StrToBool(accountRow.hold1)
                        && !accountRow.hold2.equals("00000000-0000-0000-0000-000000000000")
                        && !accountRow.hold2.equals("")) {
                    acctEntry.costEdit.setGUID(accountRow.hold2);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc524", e);
            }
            // Runs even after an Acc524 failure. Its own failure, or a failing cast of target, is
            // logged under Acc1029.
            acctEntry.updateBalanceView(accountRow.guid, acctEntry.costCenterEdit.getName());
        } catch (Exception e10) {
            ArbGlobal.addError("Acc1029", e10);
        }
    }

    /**
     * Kind 8 handler. Choosing the same material again does nothing. A new material resets
     * formatIndex to -1, fills the price from the materials field's addition1, and rebuilds the
     * unit spinner.
     */
    private static void onBarcodeMaterialChanged(final ActionDispatcher dispatch, final AccountRow accountRow, final String str) {
        final BarcodePrinter barcode = (BarcodePrinter) dispatch.target;
        final String guid = accountRow.guid;
        if (!barcode.selectedGuid.equals(guid)) {
            barcode.selectedGuid = guid;
            barcode.formatIndex = -1;
            try {
                double unitPrice = ArbConvert.StrToDouble(barcode.materialsEdit.getAddition1());
                barcode.priceEdit.setText(AppStorage.formatDecimal(unitPrice / 1.0, true));
                try {
                    // The same adapter is stored in barcode.formatter and set on the spinner, so
                    // the loop below reads the units the spinner shows.
                    UnitPriceAdapter adapter = barcode.formatter = new UnitPriceAdapter(barcode, guid, "Consumer", "00000000-0000-0000-0000-000000000000");
                    barcode.templateSpinner.setAdapter(adapter);
                    int defaultIndex = barcode.formatter.defaultIndex;
                    // A default index of 0 is skipped because a spinner with a new adapter already
                    // starts at position 0.
                    if (defaultIndex != 0) {
                        barcode.templateSpinner.setSelection(defaultIndex);
                    }
                } catch (Exception e13) {
                    ArbGlobal.addError("Acc510", e13);
                }
                if (barcode.formatter != null) {
                    // A unit whose code equals str overrides the default selection. Without a
                    // match, the default stays selected.
                    for (int idx = 0; idx < barcode.formatter.itemCount; idx++) {
                        String unitCode = barcode.formatter.units[idx].code;
                        if (unitCode.equals(str)) {
                            barcode.templateSpinner.setSelection(idx);
                            return;
                        }
                    }
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc491", ex);
            }
        }
    }

    /**
     * Writes the chosen text into the target TextView and also logs it as a message. A wrong
     * target type is logged under DB332.
     */
    private static void bondOpenCallback(final ActionDispatcher dispatch, final String str) {
        try {
            ((TextView) dispatch.target).setText(str);
            ArbGlobal.addMes(str);
        } catch (Exception e2) {
            ArbGlobal.addError("DB332", e2);
        }
    }

    /**
     * Kind 20 handler: applies the chosen row's name as a size on the owner's bill items, then
     * closes the scan task's printer.
     */
    private static void posArrivedCallback(final ActionDispatcher dispatch, final AccountRow accountRow) {
        final ScanTask scanTask = (ScanTask) dispatch.target;
        try {
            // If applySize throws, the printer is not closed and the error is logged under Acc118.
            scanTask.owner.billItems.applySize(accountRow.name);
            scanTask.printer.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
        }
    }

    /**
     * Kind 21 handler: same as posArrivedCallback, but the name is applied as a color.
     */
    private static void posDepartedCallback(final ActionDispatcher dispatch, final AccountRow accountRow) {
        final ScanTask scanTask = (ScanTask) dispatch.target;
        try {
            // If applyColor throws, the printer is not closed and the error is logged under Acc118.
            scanTask.owner.billItems.applyColor(accountRow.name);
            scanTask.printer.close();
        } catch (Exception e) {
            ArbGlobal.addError("Acc118", e);
        }
    }

    /**
     * Kind 22 handler. The chosen row's date becomes the expire date of the selected bill item,
     * and the search dialog held in task.value is then closed.
     */
    private static void setBillItemUnit(final ActionDispatcher dispatch, final AccountRow accountRow) {
        final UiUpdateTask task = (UiUpdateTask) dispatch.target;
        try {
            final PosItemsAdapter items = ((PosBillActivity) task.target).billItems;
            final String unit = accountRow.date;
            int selectedIndex = items.selectedIndex;
            // -1 means no bill item is selected. In that case, and for items without expiry dates, only
            // the dialog is closed.
            if (selectedIndex != -1) {
                try {
                    PosItemData billItem = items.items[selectedIndex];
                    // Only items flagged isExpireOut take the date. Other items are left
                    // unchanged, but the dialog still closes.
                    if (billItem.isExpireOut) {
                        billItem.expireDate = unit;
                        items.refresh();
                    }
                } catch (Exception e2) {
                    // Logged separately under Acc729 so the dialog close below still runs after a
                    // failure on the item.
                    ArbGlobal.addError("Acc729", e2);
                }
            }
            ((SearchDialog) task.value).close();
        } catch (Exception e3) {
            ArbGlobal.addError("Acc118", e3);
        }
    }

    /**
     * Kind 3 handler. When the search dialog has no dataSource, nothing happens and the dialog
     * stays open. Otherwise the customer is loaded into the PosSales owner and the dialog is
     * closed, and closing is skipped if loadCustomer throws.
     */
    private static void loadSalesCustomer(final ActionDispatcher dispatch, final AccountRow accountRow) {
        InstallAndBondsCallback callback = ((SearchDialog) dispatch.target).dataSource;
        if (callback != null) {
            try {
                ((PosSales) callback.owner).loadCustomer(accountRow.guid);
                ((SearchDialog) callback.context).close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc467", e);
            }
        }
    }

    /**
     * Default handler for onEvent. It shows a wait dialog and starts a background task with the
     * ticket owner, the chosen GUID and kind 12. A failing cast is logged under Acc481, and a
     * failure while showing the dialog or starting the task is logged under Acc1218.
     */
    private static void assignTicket(final ActionDispatcher dispatch, final AccountRow accountRow) {
        try {
            final TicketSystem system = (TicketSystem) dispatch.target;
            final String guid = accountRow.guid;
            try {
                ProgressDialog progressDialog = ProgressDialog.show(system, "", AppContext.translate(R.string.lbl_wait), true);
                new BackgroundTask2(system, guid, progressDialog, 12).start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc1218", e);
            }
        } catch (Exception e2) {
            ArbGlobal.addError("Acc481", e2);
        }
    }

    /**
     * Kind 27 handler: reloads the role screen filtered by the chosen GUID with false as the flag.
     */
    private static void showRole(final ActionDispatcher dispatch, final AccountRow accountRow) {
        try {
            final RoleSystem roleSystem = (RoleSystem) dispatch.target;
            roleSystem.showLoadingWithFilter(accountRow.guid, false);
        } catch (Exception e40) {
            ArbGlobal.addError("Acc481", e40);
        }
    }

    /**
     * Marks the loader's current item as visited with a unit, but only when the "visited_list"
     * state reports as modified. count is the index into the adapter's items. A null target
     * returns at once, while a wrong target type fails outside the try.
     */
    private static void markVisited(final ActionDispatcher dispatch, final String str) {
        final AccountTreeLoader accountTreeLoader = (AccountTreeLoader) dispatch.target;
        if (accountTreeLoader == null) {
            return;
        }
        int count = accountTreeLoader.count;
        final MultiListAdapter adapter1 = (MultiListAdapter) ((ListRowClickDispatcher) accountTreeLoader.accounts).target;
        try {
            if (AppStorage.isModifiedIdState("visited_list")) {
                // An empty str reuses the item's stored unit. For example, str "" with stored unit
                // "KG" reports "KG", while str "BOX" reports "BOX" and stores it on the item.
                final String unit = (str.equals("")) ? ((RecordValues[]) adapter1.items)[count].unit : str;
                ((VisitedList) adapter1.context).runWithCallback(((RecordValues[]) adapter1.items)[count].guid, unit);
                ((RecordValues[]) adapter1.items)[count].unit = unit;
                ((RecordValues[]) adapter1.items)[count].active = true;
                try {
                    ((VisitedList) adapter1.context).runOnUiThread(new DispatchRunnable(adapter1, 27));
                } catch (Exception e2) {
                    ArbGlobal.addError("Acc1237", e2);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1168", e);
        }
    }

    /**
     * Default handler for onGuidSet: shows the material for the given GUID with mode 0. It has no
     * catch.
     */
    private static void showSearchMaterial(final ActionDispatcher dispatch, final String str) {
        PosSearchClickListener item = (PosSearchClickListener) dispatch.target;
        item.search.showMaterial(0, str);
    }

    /**
     * Kind 24 handler: adds the material by GUID with false as the flag. It has no catch.
     */
    private static void addSalesMaterial(final ActionDispatcher dispatch, final String str) {
        final PosSales sales = (PosSales) dispatch.target;
        sales.addMaterialByGuid(str, false);
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escapeSql(final String value) {
        // String.valueOf turns a null value into the text "null". For example, O'Neil becomes
        // O''Neil.
        return String.valueOf(value).replace("'", "''");
    }
}
