/*
 * Turns a saved bill into a double-entry accounting entry. On MSSQL with server entries enabled,
 * GenerateBillEntry hands the whole job to a stored procedure and only checks its result row.
 * Otherwise it reads the bill header, the bill pattern's flags and default accounts, and the item
 * lines. It then calls _buildEntry, which collects debit and credit lines through _setItem into
 * _entryLine, and appends cost-of-goods lines when perpetual inventory is on. Finally the
 * collected lines become EntryData rows saved under the bill's EntryGUID. The public fields carry
 * state between these steps, so GenerateBillEntry must fill them before _buildEntry reads them.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * One instance holds the state of a posting. Its public fields serve both as pattern settings and
 * as working values, and GenerateBillEntry overwrites them from the bill and pattern rows when
 * those rows exist.
 */
public final class BillPoster {
    /**
     * Used for the server procedure, the bill header and the item lines; the pattern and the
     * customer-account lookups go through AppContext.getDatabase() instead.
     */
    public final ArbDbSQL db;

    /**
     * Lines collected by _setItem in call order; each holds a positive amount on exactly one side,
     * and each becomes one saved entry row.
     */
    public final ArrayList<ItemDetails> _entryLine = new ArrayList<>();
    /**
     * Replaced by the bill's EntryGUID when the header row is found; _buildEntry compares against
     * the zero GUID and adds no lines while it is still set.
     */
    public String EntryGUID = "00000000-0000-0000-0000-000000000000";
    public String AccGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * CurrencyGUID and CurrencyVal are stamped on each line at the moment _setItem runs, so they
     * must be loaded from the bill header before _buildEntry.
     */
    public String CurrencyGUID = "00000000-0000-0000-0000-000000000000";
    public double CurrencyVal = 1.0;
    public String CustomerName = "";
    public int PayType = 0;
    public double DiscValue = 0.0;
    public double ExtraValue = 0.0;
    public double TaxPrice = 0.0;
    public double PayCash = 0.0;
    public double PayBank = 0.0;
    /**
     * Item-line count taken from the cursor; _buildEntry and the cost-of-goods loop index the item
     * array only up to this count.
     */
    public int _countRows = 0;
    /**
     * Every _setItem pair below picks its debit or credit side from this flag or its negation, so
     * the same code posts sales and purchases with mirrored sides.
     */
    public boolean _typeBill = true;
    public boolean _taxValAsItem = false;
    public boolean _addCostForItem = false;
    public boolean _addCostForCust = false;
    public boolean _addCostForAcc = false;
    public boolean _addContraCostForAcc = false;
    public boolean IncludeCustCashEntry = false;
    /**
     * Holds the bill's own customer account once IncludeCustCashEntry swaps AccGUID for the
     * customer record's account; the last block of _buildEntry moves the net balance on AccGUID
     * onto this account.
     */
    public String AccCacheGUID = "00000000-0000-0000-0000-000000000000";
    /**
     * Filled from the pattern only while it still holds the zero GUID, so the first pattern read
     * on an instance keeps its cash account here across later calls.
     */
    public String DefCashAccountSetting = "00000000-0000-0000-0000-000000000000";
    public String DefCashAccount = "00000000-0000-0000-0000-000000000000";
    public String DefBillAccount = "00000000-0000-0000-0000-000000000000";
    public String DefDiscAccount = "00000000-0000-0000-0000-000000000000";
    public String DefExtraAccount = "00000000-0000-0000-0000-000000000000";
    public String DefDiscItemAccount = "00000000-0000-0000-0000-000000000000";
    public String DefExtraItemAccount = "00000000-0000-0000-0000-000000000000";
    public String DefTaxAccount = "00000000-0000-0000-0000-000000000000";
    public String DefVatAccount = "00000000-0000-0000-0000-000000000000";
    public String DefCostAccount = "00000000-0000-0000-0000-000000000000";
    public String DefStoreAccount = "00000000-0000-0000-0000-000000000000";
    public String DefBonusAccount = "00000000-0000-0000-0000-000000000000";
    public String DefBonusContraAccount = "00000000-0000-0000-0000-000000000000";
    public String DefBankAccount = "00000000-0000-0000-0000-000000000000";
    public String CostGUID = "00000000-0000-0000-0000-000000000000";
    public boolean _activePerpetual = false;
    /**
     * _generateContraAcc and _mergeEntry only choose the calcType passed to the save at the end of
     * GenerateBillEntry.
     */
    public boolean _generateContraAcc = true;
    public boolean _mergeEntry = false;
    public int _bonusPriceType = 0;
    public int _costType = 0;

    public BillPoster(ArbDbSQL _db) {
        db = _db;
    }

    /**
     * Adds one line: when copyEntry is true the amount goes to debit, otherwise to credit. An
     * amount of zero or below adds nothing, so a pair whose amount comes out non-positive (for
     * example a line value smaller than its inclusive VAT) leaves no trace. The current
     * CurrencyGUID, CurrencyVal and the given cost center and note are copied onto the line.
     */
    public final void _setItem(String acc, String cont, double val1, String costGuid, String desc, boolean copyEntry) {
        boolean _debit = true;
        double _debitVal = 0.0;
        if (!copyEntry)
            _debit = false;
        if (val1 <= 0.0)
            return;
        if (_debit) {
            _debitVal = val1;
            val1 = 0.0;
        }
        ItemDetails i = new ItemDetails();
        i.account = acc;
        i.contraAccount = cont;
        i.credit = val1;
        i.debit = _debitVal;
        i.costGuid = costGuid;
        i.currencyGuid = CurrencyGUID;
        i.currencyVal = CurrencyVal;
        i.notes = desc;
        _entryLine.add(i);
    }

    /** BillBaseActivity's name for GenerateBillEntry. */
    public final void generateBillEntry(ScreenBaseActivity ac, String guid) throws Exception {
        GenerateBillEntry(ac, guid);
    }

    /**
     * Throws on a failing server state, a pattern read error, or a required account that has not
     * been set. On the local path the entry is saved through AppStorage.saveEntryBondItems; the
     * server path returns after checking the procedure's result row.
     */
    public final void GenerateBillEntry(ScreenBaseActivity ac, String guid) throws Exception {
        String tbl = AppOptions.dbName;
        // خاص MSSQL
        if ((db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) && AppOptions.useServerEntry) {
            // Read once and used twice: it is passed to the procedure, and it decides whether
            // balance warnings are checked from the result row.
            boolean l = AccountUtils.hasBalanceRestrictions();
            // Arguments are positional and comma-separated, so their order must match the
            // procedure's parameter list: bill guid, decimal places, branch, five translated note
            // texts, the balance flag, then the three entry options.
            String sq = SqlHelpers.appendEscaped(guid, new StringBuilder(" exec proGenerateEntryBill "));
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(Integer.toString(AppStorage.getDecimalPlaces())).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quotedGuid(AppOptions.getBranchGuid())).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.entry_note_materials))).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.entry_note_extra))).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.rep_paid_cash))).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.rep_paid_bank))).toString();
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.quoteSqlText(AppContext.translate(R.string.entry_note_tax))).toString();
            sq = SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(sq, ", "), l);
            sq = SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(sq, ", "), AppOptions.entryProcFlag);
            sq = SqlHelpers.appendBool(SqlHelpers.newBuilderTwo(sq, ", "), AppOptions.entryProcOption);
            sq = SqlHelpers.newBuilderTwo(sq, ", ").append(SqlQuoting.boolToFlag(AppOptions.entryProcValue)).toString();
            // The first result row carries State and, for state 14, a Name column.
            ArbDbCursor dr = db.rawQuery(sq);
            try {
                dr.moveToFirst();
                // An empty result is treated as success, and no warnings are checked.
                if (!dr.isAfterLast()) {
                    int state = dr.getInt("State");
                    // Any State other than 1 throws. Each listed value maps to a message, and an
                    // unlisted value throws with an empty message passed through translate.
                    if (state != 1) {
                        String msg = "";
                        switch (state) {
                            case 2:
                                msg = "Warning Therewas an error";
                                break;
                            case 3:
                                msg = "Please confirm the cash account";
                                break;
                            case 4:
                                msg = "Please confirm the bank account";
                                break;
                            case 5:
                                msg = "Please confirm the credit card account";
                                break;
                            case 6:
                                msg = "Please confirm the gift card account";
                                break;
                            case 7:
                                msg = "Please confirm the paypal account";
                                break;
                            case 8:
                                msg = "Please confirm the points account";
                                break;
                            case 9:
                                msg = "Please confirm the disc account";
                                break;
                            case 10:
                                msg = "Please confirm the extra account";
                                break;
                            case 11:
                                msg = "Please confirm the tax account";
                                break;
                            case 12:
                                msg = "Please confirm the vat account";
                                break;
                            case 13:
                                msg = AppContext.translate("There was an error generating the entry bond") + "\n" + AppContext.translate("Indus unbalanced");
                                break;
                            case 14:
                                // State 14 appends the offending account name taken from the same
                                // result row.
                                msg = AppContext.translate("The main account cannot be used") + "\n" + dr.getStr("Name");
                                break;
                        }
                        throw new Exception(AppContext.translate(msg));
                    }
                    // Balance warnings are only checked after the procedure reports success.
                    if (l) AccountUtils.checkBalanceWarnings(ac, dr);
                }
            } finally {
                dr.close();
            }
            // Nothing below runs on this path, so _entryLine and the posting fields stay
            // untouched.
            return;
        }

        // المسار العام
        String sq = SqlHelpers.concatThree(
                " select Date, DateTime," + " Number," + " CustGUID," + " CostGUID," + " EntryGUID," + " BillsPatternsGUID," + " CustAccGUID," +
                        " PayType," + " Total," + " Disc," + " Extra," + " Tax," + " PayCash," + " PayBank," + " CurrencyGUID," + " CurrencyVal," + " (" +
                        "select Customers.Name " + "from Customers where Customers.GUID = Bills.CustGUID" + ") as CustomerName " + "from Bills where GUID = '",
                guid, "' ");
        // These locals keep their defaults when no bill row is found, and the fields keep whatever
        // they held before. With EntryGUID still zero in that case, _buildEntry adds no bill
        // lines.
        String date = "";
        String dateTime = "";
        String patternGUID = "00000000-0000-0000-0000-000000000000";
        String custGUID = "00000000-0000-0000-0000-000000000000";

        ArbDbCursor dr = db.rawQuery(sq);
        try {
            dr.moveToFirst();
            if (!dr.isAfterLast()) {
                date = dr.getDate("Date");
                dateTime = dr.getDateTime("DateTime");
                custGUID = dr.getGuid("CustGUID");
                EntryGUID = dr.getGuid("EntryGUID");
                // AccGUID starts as the bill's customer account and may be replaced below by the
                // customer record's account.
                AccGUID = dr.getGuid("CustAccGUID");
                patternGUID = dr.getGuid("BillsPatternsGUID");
                PayType = dr.getInt("PayType");
                dr.getDouble("Total");
                DiscValue = dr.getDouble("Disc");
                ExtraValue = dr.getDouble("Extra");
                TaxPrice = dr.getDouble("Tax");
                PayCash = dr.getDouble("PayCash");
                PayBank = dr.getDouble("PayBank");
                CurrencyGUID = dr.getGuid("CurrencyGUID");
                CurrencyVal = dr.getDouble("CurrencyVal");
                CostGUID = dr.getGuid("CostGUID");
                CustomerName = dr.getStr("CustomerName");
            }
        } finally {
            dr.close();
        }

        // BillsPatterns
        try {
            // patternGUID is still the zero GUID here if the bill row was absent, in which case
            // the pattern query is expected to match no row.
            String sqBillsPatterns = " select * from BillsPatterns where GUID = '" + patternGUID + "' ";
            // The pattern is read through AppContext.getDatabase() rather than db.
            dr = AppContext.getDatabase().rawQuery(sqBillsPatterns);
            try {
                dr.moveToFirst();
                if (!dr.isAfterLast()) {
                    // goods out (a sale): the customer side is debited, goods in (IsInput) credited
                    _typeBill = !dr.getBool("IsInput");
                    dr.getBool("IsAutoEntry");
                    dr.getBool("IsNotGenerateEntry");
                    _addCostForItem = dr.getBool("IsCostBelongsItems");
                    _taxValAsItem = dr.getBool("IsDetailsTaxEntry");
                    _addCostForCust = dr.getBool("IsCostBelongsCustomer");
                    _addCostForAcc = dr.getBool("IsCostBelongsAccTotal");
                    _addContraCostForAcc = dr.getBool("IsCostBelongsAccTotalContra");

                    if (DefCashAccountSetting.equals("00000000-0000-0000-0000-000000000000"))
                        DefCashAccountSetting = dr.getGuid("DefCashAccGUID");

                    DefCashAccount = dr.getGuid("DefCashAccGUID");
                    DefBillAccount = dr.getGuid("DefBillAccGUID");
                    DefDiscAccount = dr.getGuid("DefDiscAccGUID");
                    DefExtraAccount = dr.getGuid("DefExtraAccGUID");
                    DefDiscItemAccount = dr.getGuid("DefDiscItemAccGUID");
                    DefExtraItemAccount = dr.getGuid("DefExtraItemAccGUID");
                    DefTaxAccount = dr.getGuid("DefTaxAccGUID");
                    DefVatAccount = dr.getGuid("DefVatAccGUID");
                    DefStoreAccount = dr.getGuid("DefStoreAccGUID");
                    DefCostAccount = dr.getGuid("DefCostAccGUID");
                    dr.getGuid("DefStoreGUID");
                    DefBonusAccount = dr.getGuid("DefBonusAccGUID");
                    DefBankAccount = dr.getGuid("DefBankAccGUID");
                    dr.getGuid("DefCardAccGUID");
                    dr.getGuid("DefGiftAccGUID");
                    dr.getGuid("DefPaypalAccGUID");

                    _activePerpetual = dr.getBool("IsPerpetualInventory");
                    _generateContraAcc = dr.getBool("IsGenerateContraAccount");
                    _mergeEntry = dr.getBool("IsMergingEntry");
                    DefBonusContraAccount = dr.getGuid("DefBonusContraAccGUID");

                    dr.getInt("Type");
                    _bonusPriceType = dr.getInt("DefBonusPrice");
                    _costType = dr.getInt("DefCostPrice");
                    IncludeCustCashEntry = dr.getBool("IsIncludeCustCashEntry");
                }
            } finally {
                dr.close();
            }

            // Item-level discount and extra lines fall back to the bill-level accounts. The
            // missing-account checks in _buildEntry therefore only fail when both accounts are
            // unset.
            if (DefDiscItemAccount.equals("00000000-0000-0000-0000-000000000000")) DefDiscItemAccount = DefDiscAccount;
            if (DefExtraItemAccount.equals("00000000-0000-0000-0000-000000000000")) DefExtraItemAccount = DefExtraAccount;
        } catch (Exception e) {
            // A pattern failure is logged and rethrown, so nothing is posted with the accounts
            // unread.
            ArbGlobal.addError("DB145", e);
            throw e;
        }

// IncludeCustCashEntry
        if (IncludeCustCashEntry) {
            // PayType 1, or any value outside 0 and 2 to 5, turns the option off, and so does a
            // bill without a customer.
            if ((PayType == 0 || PayType == 2 ||
                    (PayType == 3 || PayType == 4 || PayType == 5))
                    && !custGUID.equals("00000000-0000-0000-0000-000000000000")) {
                // The bill's account is kept in AccCacheGUID, and AccGUID becomes the customer
                // record's AccountGUID. Every customer-side line built next then posts to the
                // customer's own account until the final transfer.
                AccCacheGUID = AccGUID;
                AccGUID = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", SqlHelpers.concatThree("GUID = '", custGUID, "'"));
            } else IncludeCustCashEntry = false;
        } else IncludeCustCashEntry = false;

// Items
        sq = " select it.Number as Number, it.CostGUID, it.Printer, it.BonusQty, it.Disc, it.Extra, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials."
                + AppContext.getNameColumn()
                + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VATInclusive, it.VATExclusive, it.Notes as Notes  ,it.Unity as UnityID  ,case it.Unity    When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    else Materials.Unity  end as UnityName  ,case it.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact  , Coalesce(Taxes."
                + AppContext.getNameColumn()
                + ", '') as TaxName  , Coalesce(Taxes.Price, 0) as TaxPrice  , Coalesce(Taxes.Type, 0) as TaxType  from BillItems as it  inner join Materials on Materials.GUID = MaterialGUID  left join Taxes on Taxes.GUID = TaxGUID  where it.ParentGUID = '"
                + guid + "'  order by it.Number ";

        // The array is sized from the cursor's row count before reading and filled in item Number
        // order.
        PosItemData[] _billsItemData = null;
        dr = db.rawQuery(sq);
        try {
            _countRows = dr.getCountRow();
            _billsItemData = new PosItemData[_countRows];
            int counter = -1;
            dr.moveToFirst();
            while (!dr.isAfterLast()) {
                counter++;
                _billsItemData[counter] = new PosItemData();
                // Fact is 1 for the base unit and the chosen unit's factor otherwise. Qty is
                // divided by it, so Qty 12 with factor 6 gives qty 2, while a factor of 0 leaves
                // Qty as read.
                _billsItemData[counter].factor = dr.getDouble("Fact");
                _billsItemData[counter].qty = dr.getDouble("Qty");
                _billsItemData[counter].unitPrice = dr.getDouble("Price");
                if (_billsItemData[counter].factor != 0.0) {
                    _billsItemData[counter].qty = _billsItemData[counter].qty / _billsItemData[counter].factor;
                }
                _billsItemData[counter].extraText = dr.getStr("MaterialName");
                dr.getStr("TaxName");
                _billsItemData[counter].remainderBase = dr.getDouble("TaxPrice");
                _billsItemData[counter].remainderMode = dr.getInt("TaxType");
                _billsItemData[counter].discount = dr.getDouble("Disc");
                _billsItemData[counter].extra = dr.getDouble("Extra");
                _billsItemData[counter].bonusQty = dr.getDouble("BonusQty");
                _billsItemData[counter].vatInclusive = dr.getDouble("VATInclusive");
                _billsItemData[counter].vatExclusive = dr.getDouble("VATExclusive");
                _billsItemData[counter].partGuid = dr.getGuid("MaterialGUID");
                _billsItemData[counter].unityId = dr.getInt("UnityID");
                _billsItemData[counter].costGuid = dr.getGuid("CostGUID");

                // A bonus is priced only when the line has a bonus quantity, a bonus price type is
                // set and both bonus accounts exist. In that case bonusQty is scaled by the same
                // factor as qty, and the unit price comes from MaterialQueries for that price type
                // and unit.
                if (_billsItemData[counter].bonusQty != 0.0 && _bonusPriceType != 0 && !DefBonusAccount.equals("00000000-0000-0000-0000-000000000000") && !DefBonusContraAccount.equals("00000000-0000-0000-0000-000000000000")) {
                    if (_billsItemData[counter].factor != 0.0) {
                        _billsItemData[counter].bonusQty = _billsItemData[counter].bonusQty / _billsItemData[counter].factor;
                    }
                    String partGUID = _billsItemData[counter].partGuid;
                    _billsItemData[counter].computedPrice = MaterialQueries.getUnitPrice(_bonusPriceType, _billsItemData[counter].unityId, partGUID);
                }

                dr.moveToNext();
            }
        } finally {
            dr.close();
        }

        // Bill lines are built before the cost-of-goods lines. The customer transfer at the end of
        // _buildEntry therefore sums only bill lines, and the cost lines are appended after it.
        _buildEntry(_billsItemData);

// CostOfSold
        if (_activePerpetual) {
            // Perpetual inventory needs both the store and the cost account. If either is unset
            // this throws before any cost line is added, though the bill lines already sit in
            // _entryLine.
            if (DefStoreAccount.equals("00000000-0000-0000-0000-000000000000") || DefCostAccount.equals("00000000-0000-0000-0000-000000000000")) {
                throw new Exception(AppContext.translate(R.string.msg_store_cost_account_missing));
            } else {
                for (int i = 0; i < _countRows; i++) {
                    if ((_billsItemData[i].qty * _billsItemData[i].unitPrice) != 0) {
                        String invoiceDate = "2000-01-01";
                        // Cost comes from the pattern's cost method over a fixed start date up to
                        // the bill date, and is multiplied by factor and qty. For example, cost 3,
                        // factor 6 and qty 2 give 36.
                        double _avgCost = MaterialQueries.getCostByMethod(_billsItemData[i].partGuid, _costType, false, false, invoiceDate, date);
                        double _value = (_avgCost * _billsItemData[i].factor);
                        String value4Bill;
                        String value5Bill;
                        double value6Bill;
                        boolean value7Bill;
                        // On a sale the store account is credited (value7Bill is false) and the
                        // cost account debited by the same amount; on a purchase the sides swap.
                        value4Bill = DefStoreAccount;
                        value5Bill = DefCostAccount;
                        value6Bill = (_value * _billsItemData[i].qty);
                        value7Bill = !_typeBill;
                        String cost = _billsItemData[i].costGuid;
                        // A line without its own cost center takes the bill's CostGUID only when
                        // the pattern assigns costs to items.
                        if (cost.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) cost = CostGUID;
                        _setItem(value4Bill, value5Bill, value6Bill, cost, _billsItemData[i].extraText, value7Bill);
                        String value4Bill1;
                        String value5Bill1;
                        double value6Bill1;
                        boolean value7Bill1;
                        value4Bill1 = DefCostAccount;
                        value5Bill1 = DefStoreAccount;
                        value6Bill1 = (_value * _billsItemData[i].qty);
                        value7Bill1 = _typeBill;
                        String cost1 = _billsItemData[i].costGuid;
                        if (cost1.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem)
                            cost1 = CostGUID;
                        _setItem(value4Bill1, value5Bill1, value6Bill1, cost1, _billsItemData[i].extraText, value7Bill1);
                    }
                }
            }
        }

// Entry rows from the collected lines
        ArrayList<EntryData> _entryData = new ArrayList<>();
        // Each collected line becomes a row with a fresh GUID and the bill's date and time; lines
        // with neither side positive are skipped.
        for (int i = 0; i < _entryLine.size(); i++) {
            if ((_entryLine.get(i).credit) > 0 || _entryLine.get(i).debit > 0) {
                EntryData rowData = new EntryData();
                rowData.guid = ArbSQLGlobal.newGuid();
                rowData.accountGuid = _entryLine.get(i).account;
                rowData.contraAccGuid = _entryLine.get(i).contraAccount;
                rowData.credit = _entryLine.get(i).credit;
                rowData.debit = _entryLine.get(i).debit;
                rowData.currencyGuid = _entryLine.get(i).currencyGuid;
                rowData.currencyVal = _entryLine.get(i).currencyVal;
                rowData.date = date;
                rowData.dateTime = dateTime;
                rowData.notes = _entryLine.get(i).notes;
                rowData.costGuid = _entryLine.get(i).costGuid;
                _entryData.add(rowData);
            }
        }

        // Mode passed to the save. Merging with contra accounts gives 4 and merging without gives
        // 2; without merging it is 3 with contra accounts and 5 without.
        int calcType = 4;
        if (!_generateContraAcc && _mergeEntry) calcType = 2;
        else if (!_mergeEntry) calcType = (!_generateContraAcc) ? 5 : 3;

        // Rows are saved under the EntryGUID read from the bill header.
        AppStorage.saveEntryBondItems(ac, EntryGUID, _entryData, true, false, calcType);
    }

    /**
     * Appends lines in a fixed order: totals, bonuses, item discounts, item extras, per-item VAT,
     * bill discount, extra, tax, cash, bank, then the customer transfer. Each block makes a pair
     * of _setItem calls with the same amount and opposite sides, so each pair balances on its own.
     * It relies on GenerateBillEntry having set the accounts, flags, amounts and _countRows first.
     */
    public final void _buildEntry(PosItemData[] _billsItemData) throws Exception {
        // No lines at all while the entry GUID is the zero GUID.
        if (EntryGUID.equals("00000000-0000-0000-0000-000000000000")) return;

// الإجمالي
        for (int i = 0; i < _countRows; i++) {
            // For totals, the customer and the bill account each take qty times price minus
            // inclusive VAT. For example, qty 2, price 50 and inclusive VAT 15 give 85 on each
            // side, with the customer debited on a sale.
            double value = (_billsItemData[i].qty * _billsItemData[i].unitPrice);
            if (value != 0.0) {
                String value1 = AccGUID;
                String value2 = DefBillAccount;
                boolean value10 = _typeBill;
                String value12 = "00000000-0000-0000-0000-000000000000";
                // Customer-side lines carry the bill's cost center only when the pattern assigns
                // costs to the customer.
                if (_addCostForCust) value12 = CostGUID;
                String value13 = "";
                // The customer-name note is left empty for PayType 1.
                if (PayType != 1) value13 = CustomerName;

                _setItem(value1, value2, (value - _billsItemData[i].vatInclusive), value12, value13, value10);

                String value14 = DefBillAccount;
                String value15 = AccGUID;
                double value16 = value;
                boolean value17 = !_typeBill;
                String value18 = _billsItemData[i].costGuid;
                if (value18.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) {
                    value18 = CostGUID;
                }
                String value19 = _billsItemData[i].extraText;

                _setItem(value14, value15, (value16 - _billsItemData[i].vatInclusive), value18, value19, value17);
            }
        }

// Bonus
        for (int i = 0; i < _countRows; i++) {
            // Both the bonus quantity and the computed price must be nonzero, and computedPrice is
            // set only when GenerateBillEntry priced the bonus. On a sale the contra account is
            // debited and the bonus account credited.
            if ((_billsItemData[i].bonusQty != 0) && (_billsItemData[i].computedPrice != 0)) {
                String value20 = DefBonusContraAccount;
                String value21 = DefBonusAccount;
                double value22 = (_billsItemData[i].bonusQty * _billsItemData[i].computedPrice);
                boolean value23 = _typeBill;
                String value24 = _billsItemData[i].costGuid;
                if (value24.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) {
                    value24 = CostGUID;
                }
                String value26 = AppContext.translate("Gifts");

                _setItem(value20, value21, value22, value24, value26, value23);

                String value28 = DefBonusAccount;
                String value29 = DefBonusContraAccount;
                double value30 = (_billsItemData[i].bonusQty * _billsItemData[i].computedPrice);
                boolean value31 = !_typeBill;
                String value32 = _billsItemData[i].costGuid;
                if (value32.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) value32 = CostGUID;
                String value34 = (_billsItemData[i].extraText + " (" + AppContext.translate(R.string.entry_note_extra) + ")");
                _setItem(value28, value29, value30, value32, value34, value31);
            }
        }

// Items discounts
        for (int i = 0; i < _countRows; i++) {
            // For an item discount, the customer is credited and the discount account debited on a
            // sale. The unset-account check throws only when some line actually has a discount.
            if (_billsItemData[i].discount != 0) {
                if (DefDiscItemAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_discount_account_missing));

                String value35 = AccGUID;
                String value36 = DefDiscItemAccount;
                double value37 = _billsItemData[i].discount;
                boolean value38 = !_typeBill;
                String value39 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForCust) value39 = CostGUID;
                _setItem(value35, value36, value37, value39, "", value38);

                String value41 = DefDiscItemAccount;
                String value42 = AccGUID;
                double value43 = _billsItemData[i].discount;
                boolean value44 = (_typeBill);
                String value45 = _billsItemData[i].costGuid;
                if (value45.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem)
                    value45 = CostGUID;
                _setItem(value41, value42, value43, value45, _billsItemData[i].extraText, value44);
            }
        }

// Items extras
        for (int i = 0; i < _countRows; i++) {
            // For an item extra, the customer is debited and the extra account credited on a sale,
            // the mirror of the discount.
            if (_billsItemData[i].extra != 0) {
                if (DefExtraItemAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_extra_account_missing));

                String value48 = AccGUID;
                String value49 = DefExtraItemAccount;
                double value50 = _billsItemData[i].extra;
                boolean value51 = (_typeBill);
                String value52 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForCust) value52 = CostGUID;

                _setItem(value48, value49, value50, value52, "", value51);

                String value55 = DefExtraItemAccount;
                String value56 = AccGUID;
                double value57 = _billsItemData[i].extra;
                boolean value58 = !_typeBill;
                String value59 = _billsItemData[i].costGuid;
                if (value59.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) {
                    value59 = CostGUID;
                }
                _setItem(value55, value56, value57, value59, _billsItemData[i].extraText, value58);
            }
        }

// Taxes
        for (int i = 0; i < _countRows; i++) {
            // VAT adds inclusive plus exclusive tax on the customer side. With the totals example
            // and no exclusive VAT, 85 plus 15 brings the customer back to the full 100.
            if ((_billsItemData[i].vatInclusive + _billsItemData[i].vatExclusive) != 0) {
                if (DefVatAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_vat_account_missing));

                String value61 = AccGUID;
                String value62 = DefVatAccount;
                double value63 = (_billsItemData[i].vatInclusive + _billsItemData[i].vatExclusive);
                boolean value64 = (_typeBill);
                String value65 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForCust) value65 = CostGUID;
                _setItem(value61, value62, value63, value65, "", value64);

                String value67 = DefVatAccount;
                String value68 = AccGUID;
                double value69 = (_billsItemData[i].vatInclusive + _billsItemData[i].vatExclusive);
                boolean value70 = !_typeBill;
                String value71 = _billsItemData[i].costGuid;
                if (value71.equals("00000000-0000-0000-0000-000000000000") && _addCostForItem) value71 = CostGUID;
                String value72 = "";
                // The item name becomes the VAT note only when the pattern asks for tax per item.
                if (_taxValAsItem) value72 = _billsItemData[i].extraText;
                _setItem(value67, value68, value69, value71, value72, value70);
            }
        }

// Discount column
        if (DiscValue != 0) {
            // The bill-level discount credits the customer on a sale. Its customer-side line gets
            // the cost center under either the customer or the contra flag, and its account-side
            // line only under the account-total flag.
            if (DefDiscAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_discount_account_missing));

            String value73 = AccGUID;
            String value74 = DefDiscAccount;
            double value75 = DiscValue;
            boolean value76 = !_typeBill;
            String value77 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForCust || _addContraCostForAcc) value77 = CostGUID;
            _setItem(value73, value74, value75, value77, "", value76);

            String value79 = DefDiscAccount;
            String value80 = AccGUID;
            double value81 = DiscValue;
            boolean value82 = (_typeBill);
            String value83 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForAcc) value83 = CostGUID;
            _setItem(value79, value80, value81, value83, "", value82);
        }

// Extras column
        if (ExtraValue != 0) {
            // The bill-level extra debits the customer on a sale, with the same cost-center rules
            // as the discount.
            if (DefExtraAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_extra_account_missing));

            String value85 = AccGUID;
            String value86 = DefExtraAccount;
            double value87 = ExtraValue;
            boolean value88 = (_typeBill);
            String value89 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForCust || _addContraCostForAcc) value89 = CostGUID;
            _setItem(value85, value86, value87, value89, "", value88);

            String value91 = DefExtraAccount;
            String value92 = AccGUID;
            double value93 = ExtraValue;
            boolean value94 = !_typeBill;
            String value95 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForAcc) value95 = CostGUID;
            _setItem(value91, value92, value93, value95, "", value94);
        }

// Tax column
        if (TaxPrice != 0) {
            // The tax column posts like the extra: customer debited and tax account credited on a
            // sale.
            if (DefTaxAccount.equals("00000000-0000-0000-0000-000000000000")) throw new Exception(AppContext.translate(R.string.msg_tax_account_missing));

            String value97 = AccGUID;
            String value98 = DefTaxAccount;
            double value99 = TaxPrice;
            boolean value100 = (_typeBill);
            String value101 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForCust || _addContraCostForAcc) value101 = CostGUID;
            _setItem(value97, value98, value99, value101, "", value100);

            String value103 = DefTaxAccount;
            String value104 = AccGUID;
            double value105 = TaxPrice;
            boolean value106 = !_typeBill;
            String value107 = "00000000-0000-0000-0000-000000000000";
            if (_addCostForAcc) value107 = CostGUID;
            _setItem(value103, value104, value105, value107, "", value106);
        }

// Cash
        if (PayCash != 0) {
            // Cash is skipped silently when the pattern has no cash account, unlike discount,
            // extra and tax, which throw. On a sale the customer is credited and the cash account
            // debited.
            if (!DefCashAccount.equals("00000000-0000-0000-0000-000000000000")) {
                String value109 = AccGUID;
                String value110 = DefCashAccount;
                double value111 = PayCash;
                boolean value112 = !_typeBill;
                String value113 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForCust || _addContraCostForAcc) value113 = CostGUID;

                String value114 = AppContext.translate(R.string.rep_paid_cash);

                _setItem(value109, value110, value111, value113, value114, value112);

                String value115 = DefCashAccount;
                String value116 = AccGUID;
                double value117 = PayCash;
                boolean value118 = (_typeBill);
                String value119 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForAcc) value119 = CostGUID;

                String value120 = AppContext.translate(R.string.rep_paid_cash);

                _setItem(value115, value116, value117, value119, value120, value118);
            }
        }

// Bank
        if (PayBank != 0) {
            // Bank payments follow the same rules as cash, using the bank account.
            if (!DefBankAccount.equals("00000000-0000-0000-0000-000000000000")) {
                String value121 = AccGUID;
                String value122 = DefBankAccount;
                double value123 = PayBank;
                boolean value124 = !_typeBill;
                String value125 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForCust || _addContraCostForAcc) value125 = CostGUID;

                String value126 = AppContext.translate(R.string.rep_paid_bank);

                _setItem(value121, value122, value123, value125, value126, value124);

                String value127 = DefBankAccount;
                String value128 = AccGUID;
                double value129 = PayBank;
                boolean value130 = (_typeBill);
                String value131 = "00000000-0000-0000-0000-000000000000";
                if (_addCostForAcc) value131 = CostGUID;

                String value132 = AppContext.translate(R.string.rep_paid_bank);

                _setItem(value127, value128, value129, value131, value132, value130);
            }
        }

// IncludeCustCashEntry
        if (IncludeCustCashEntry) {
            // Runs only after GenerateBillEntry swapped the accounts, and only when the two
            // accounts differ.
            if (!AccCacheGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (!AccCacheGUID.equals(AccGUID)) {
                    double value133 = 0.0;
                    // The net is credits minus debits over every line in _entryLine posted to
                    // AccGUID.
                    for (int i = 0; i < _entryLine.size(); i++) {
                        if ((_entryLine.get(i).account.equals(AccGUID))) {
                            value133 += (_entryLine.get(i).credit - _entryLine.get(i).debit);
                        }
                    }
                    boolean value134;
                    double value137;
                    // Trace for a credit sale of 100: the customer was debited 100, so the net is
                    // -100. The first line credits AccGUID 100 and the second debits AccCacheGUID
                    // 100, leaving AccGUID at zero and the balance on AccCacheGUID. A positive net
                    // or a purchase mirrors this, and a zero net adds nothing because of
                    // _setItem's check.
                    if (value133 > 0) {
                        value134 = _typeBill;
                        value137 = value133;
                    } else {
                        value134 = !_typeBill;
                        value137 = (value133 * -1);
                    }
                    String value135;
                    String value136;
                    // Which account sits on the contra side follows the bill type, not the sign of
                    // the net.
                    if (_typeBill) {
                        value135 = AccGUID;
                        value136 = AccCacheGUID;
                    } else {
                        value135 = AccCacheGUID;
                        value136 = AccGUID;
                    }
                    String value138 = "00000000-0000-0000-0000-000000000000";
                    if (_addCostForCust) value138 = CostGUID;
                    _setItem(value135, value136, value137, value138, "", value134);

                    boolean value139;
                    if (value133 > 0) {
                        value139 = !_typeBill;
                    } else {
                        // The net is negated in place here because the first branch kept its
                        // positive copy in a separate variable.
                        value133 = (value133 * -1);
                        value139 = _typeBill;
                    }
                    String value140;
                    String value141;
                    if (_typeBill) {
                        value140 = AccCacheGUID;
                        value141 = AccGUID;
                    } else {
                        value140 = AccGUID;
                        value141 = AccCacheGUID;
                    }
                    String value143 = "00000000-0000-0000-0000-000000000000";
                    if (_addCostForCust) value143 = CostGUID;
                    _setItem(value140, value141, value133, value143, "", value139);
                }
            }
        }
    }
}
