/*
 * Edits and saves one voucher of a bond pattern as a two-account journal: the bond's own account,
 * one counter account, an amount on the pattern's debit or credit side, an optional VAT value and
 * rate, a cost center, a currency and a rate. onCreate reads the pattern row from BondsPatterns
 * into settings. startSetting then binds the widgets and the base-class query columns, before
 * listeners and field visibility are set. selectRecord joins the bond with its posted entry lines
 * to rebuild a BillRow, and applyRecord copies such a row into the widgets. Saving writes the
 * Bonds header first, then saveItems posts the entry lines through postingHelper under the entry
 * GUID held in billGuid.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class BondsSmart extends BasePosActivity {
    public static final int defaultKind = 0;

    /**
     * Amount entered for the counter account. saveItems stores it as the item's price on a
     * debit-side pattern and as its cost otherwise; validateBeforeSave rejects exactly zero.
     */
    public ArbDBEditText debitEdit;
    /**
     * VAT value. refreshContent overwrites it from the amount whenever the rate is nonzero, and
     * saveItems stores it as the item's minPrice.
     */
    public ArbDBEditText vatEdit;
    /**
     * VAT rate. saveItems stores it as the item's discount, and selectRecord restores it only when
     * it reproduces the stored VAT.
     */
    public ArbDBEditText taxEdit;
    /**
     * Cost center. applyHoldAccount may fill it from the counter account.
     */
    public CostEdit costEdit;
    /**
     * Register number, stored in Bonds.NumberRegester. onCreate hides it unless the pattern's
     * isShowNumberRegester is set.
     */
    public ArbDbEditButton registerButton;
    /**
     * Shows the linked journal entry number; setEntryLink fills it, and clickOrigin opens the
     * entry held in billGuid.
     */
    public ArbDbButton entryButton;

    public CalendarEdit dateEdit;
    /**
     * The bond's own account. It is stored in Bonds.AccountGUID and passed to postEntries as
     * debitGuid.
     */
    public AccountsEdit accountEdit;

    /**
     * Counter account. startSetting loads its IsForceCostCenter and CostGUID columns as hold1 and
     * hold2 for applyHoldAccount, and may limit its picker to children of the pattern's default
     * counter account.
     */
    public AccountsEdit itemAccountEdit;
    public CurrencySpinner currencySpinner;
    /**
     * Exchange rate entered for the bond; getCurrencyRate reads a zero here as 1.
     */
    public ArbDBEditTotal currencyRateEdit;

    /**
     * Read-only totals. refreshContent puts the amount in creditTotal and the VAT in balanceTotal,
     * and only sets the colour of debitTotal.
     */
    public ArbDBEditTotal debitTotal;
    public ArbDBEditTotal creditTotal;
    public ArbDBEditTotal balanceTotal;

    /**
     * Spinner position, read after currency selections; it stays -1 until startSetting first reads
     * it.
     */
    public int currencyIndex = -1;
    /**
     * Held false while code writes the amount, VAT or rate fields (applyRecord, refreshContent),
     * and until onCreate finishes setup.
     */
    public boolean loaded = false;
    /**
     * True when the pattern's default counter account has child accounts. onCreate computes it
     * before startSetting, which then limits the counter picker to those children, and resetForm
     * then does not preset the counter account.
     */
    public boolean hasChildAccounts = false;

    /**
     * Builds and posts the journal lines in saveItems; it is bound again on every save.
     */
    public final JournalLineAdapter postingHelper = new JournalLineAdapter();

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example it's
     * becomes it''s. Null is returned unchanged.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Titles the snapshot with the pattern name and subtitles it with the counter account's name.
     */
    public static AccountSnapshot snapshotAccount(BondsSmart activity) {
        AccountSnapshot snapshot = new AccountSnapshot(0);
        snapshot.title = activity.settings.name;
        snapshot.subtitle = activity.itemAccountEdit.getName();
        return snapshot;
    }

    /**
     * Copies a row built by selectRecord into the form. BillRow fields carry bond data under their
     * own names: materialName holds the currency GUID, number the bond account, patternName the
     * notes, customerName the register number, debit the exchange rate, credit the amount, unit
     * the counter account, userName the cost center, price the VAT rate and quantity the VAT
     * value.
     */
    public static void applyRecord(BondsSmart activity, BillRow row) {
        try {
            activity.currencySpinner.selectByGuid(row.materialName);
            // Price decimals follow the newly selected currency and are set before any amount is
            // written.
            activity.DecimalsPrice = activity.currencySpinner.getDecimals();
            activity.dateEdit.setDate(row.date);
            activity.accountEdit.setGetGUID(row.number);
            activity.noteField.setText(row.patternName);
            activity.registerButton.setText(row.customerName);
            activity.currencyRateEdit.setDouble(row.debit);
            activity.updateAccountInfo(row.number);
            activity.debitEdit.setPrice(row.credit);
            activity.itemAccountEdit.setGetGUID(row.unit);
            activity.costEdit.setGUID(row.userName);
            // loaded is held false while the rate and VAT fields are written, the same guard
            // refreshContent keeps while it writes vatEdit. The SmartTextWatchers added in
            // onCreate listen on these fields.
            activity.loaded = false;
            activity.taxEdit.setPrice(row.price);
            activity.vatEdit.setPrice(row.quantity);
            activity.loaded = true;
            // Read after the currency selection at the top of this method, so the index reflects
            // the loaded record.
            activity.currencyIndex = activity.currencySpinner.getIndex();
            // refreshContent recomputes the VAT from the restored rate when that rate is nonzero,
            // replacing the value just written to vatEdit.
            activity.refreshContent();
            activity.refreshView();
        } catch (Exception error) {
            ArbGlobal.addError("Acc819", error);
        }
    }

    /**
     * Acts only when the pattern uses cost centers and the counter account's hold1
     * (IsForceCostCenter, set up in startSetting) converts to true. It then copies hold2
     * (CostGUID) into the cost center field. An empty or all-zero hold2 leaves the current cost
     * center as it is.
     */
    public final void applyHoldAccount() {
        try {
            if (!settings.isCostCenter) {
                return;
            }
            if (!ArbConvert.StrToBool(itemAccountEdit.getHold1())) {
                return;
            }

            if (!itemAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000")
                    && !itemAccountEdit.getHold2().equals("")) {
                costEdit.setGUID(itemAccountEdit.getHold2());
            }
        } catch (Exception error) {
            ArbGlobal.addError("Acc165", error);
        }
    }

    /**
     * Stores entryGuid in billGuid on every path. The entry label and button are shown only for a
     * positive number while the entry_bonds view permission is on. resetForm passes -1 with the
     * all-zero GUID, which hides the label and lets saveNewRecord create a fresh entry GUID.
     */
    public final void setEntryLink(int entryNumber, String entryGuid) {
        try {
            billGuid = entryGuid;
            if (entryNumber <= 0 || !AppStorage.isViewIdState("entry_bonds")) {
                findViewById(R.id.textView48).setVisibility(View.GONE);
                return;
            }

            findViewById(R.id.textView48).setVisibility(View.VISIBLE);
            entryButton.setText(getLang(R.string.LangNumber) + ": " + Integer.toString(entryNumber));
            entryButton.setVisibility(View.VISIBLE);
        } catch (Exception error) {
            ArbGlobal.addError("Acc475", error);
        }
    }

    /**
     * The preview and print handlers below supply the flags. When validate is set and
     * isRecordSaved reports false, the form must pass validateBeforeSave; if it fails, the method
     * returns before any progress is shown. If it passes, the SaveThread gets the view as its
     * second argument. In every other case the thread starts at once with the view passed last.
     */
    public final void printReport(View view, boolean latin, boolean preview, boolean addToInventoryReport, boolean validate) {
        // SettingsActivity.isPrintLatinDefault swaps the Latin and non-Latin report for every print path.
        boolean latinReport = SettingsActivity.isPrintLatinDefault ? !latin : latin;
        if (validate && !isRecordSaved()) {
            if (!validateBeforeSave()) {
                return;
            }

            try {
                showProgress(view, R.string.LangPrinting, false);
                new SaveThread(this, view, latinReport, preview, addToInventoryReport).start();
            } catch (Exception error) {
                ArbGlobal.addError("Acc900", error);
            }
            return;
        }

        showProgress(view, R.string.LangPrinting, false);
        new SaveThread(this, latinReport, preview, addToInventoryReport, view).start();
    }

    /**
     * A zero read and any read failure both give 1, so callers always get a nonzero rate.
     */
    public final double getCurrencyRate() {
        try {
            double result = currencyRateEdit.getDouble();
            return result == 0 ? 1.0D : result;
        } catch (Exception error) {
            ArbGlobal.addError("Acc463", error);
            return 1.0D;
        }
    }

    /**
     * If the spinner throws, the GUID of settingsHolder's default item is returned instead.
     */
    public final String getCurrencyGuid() {
        try {
            return currencySpinner.getGUID();
        } catch (Exception error) {
            ArbGlobal.addError("Acc463", error);
            return AppContext.settingsHolder.findDefaultItem().guid;
        }
    }

    // ===== Lifecycle =====

    @Override
    @SuppressWarnings("RedundantAssignment")
    public final boolean validateBeforeSave() {
        double debit = 0;
        String accountEditGuid;
        String itemAccountEditGuid;

        // Checks run in a fixed order and stop at the first failure. Both accounts must be chosen
        // (not the all-zero GUID), isDateAllowed must accept the date, the two accounts must
        // differ ignoring case, and the amount must be nonzero. Only then do the base-class checks
        // run. Any exception while reading the fields is logged and counts as a failure.
        try {
            accountEditGuid = accountEdit.getGUID();
            itemAccountEditGuid = itemAccountEdit.getGUID();
            debit = debitEdit.getDouble();

            if (accountEditGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.LangReviewAllData);
                return false;
            } else if (itemAccountEditGuid.equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.LangReviewAllData);
                return false;
            } else if (!isDateAllowed(dateEdit.getDateNoTime())) {
                return false;
            } else if (itemAccountEditGuid.toUpperCase().equals(accountEditGuid.toUpperCase())) {
                AppContext.showMessage(R.string.LangReviewAllData);
                return false;
            } else if (debit == 0) {
                AppContext.showMessage(R.string.LangReviewDebit);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception error) {
            ArbGlobal.addError("Acc568", error);
            return false;
        }
    }

    /**
     * Runs the base selectRecord first, then loads the bond and every line of its journal entry in
     * one joined query. It folds them into one BillRow: header values come from the first main
     * line, the amount and tax data from the counter account's line, and the VAT value from lines
     * that carry a ParentVatGUID. Because every join to the entry, its lines and their accounts is
     * an inner join, a bond without them yields no rows, and row.isPosted stays false.
     */
    @Override
    public final void selectRecord(int number, String guid) throws Exception {
        super.selectRecord(number, guid);

        // Ordered by ParentVatGUID. The VAT branch below reads the amount, tax GUID and tax type
        // that only the main-line branch sets, and its results depend on those lines having been
        // read earlier in the loop.
        String sql = " select Bon.Number, Bon.Date, Bon.AccountGUID as AccBond, Bon.Notes, "
                + "Bon.NumberRegester, Bon.CurrencyGUID, Bon.CurrencyVal, Bon.EntryGUID, "
                + "ParentVatGUID, Bon.SecurityID, Bon.IsRecycleBin, Bon.ModifiedDate, Bon.UserGUID, "
                + " EntryBondsItems.AccountGUID, EntryBondsItems.Debit, EntryBondsItems.Credit, "
                + "EntryBondsItems.CostGUID, EntryBondsItems.ParentVatGUID "
                + " , Accounts.TaxGUID "
                + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                + " , Coalesce(Taxes.Type, 0) as TaxType "
                + " , EntryBonds.Number as EntryNum "
                + " from " + tableName + " as Bon "
                + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bon.EntryGUID "
                + " inner join EntryBonds on EntryBonds.GUID = Bon.EntryGUID "
                + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                + " left join Taxes on Taxes.GUID = Accounts.TaxGUID "
                + " where Bon.GUID = '" + sqlText(guid) + "'"
                + " order by EntryBondsItems.ParentVatGUID";

        final BillRow row = new BillRow();
        row.isPosted = false;
        boolean first = true;
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {

            // loadRecordHeader runs for each row until the first main line is read, because first
            // only turns false there.
            if (first) {
                loadRecordHeader(cursor);
            }
            // Main lines have the all-zero ParentVatGUID: the line on the bond account and the
            // line on the counter account. All other lines are VAT lines.
            if (cursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                if (first) {
                    row.date = cursor.getDate("Date");
                    row.number = cursor.getGuid("AccBond");
                    row.patternName = cursor.getStr("Notes");
                    row.customerName = cursor.getStr("NumberRegester");
                    row.materialName = cursor.getGuid("CurrencyGUID");
                    currencyIndex = currencySpinner.getIndex();
                    // CurrencyVal is the bond's exchange rate; every Debit and Credit below is
                    // divided by it.
                    row.debit = cursor.getDouble("CurrencyVal");
                    row.isPosted = true;
                    first = false;
                }

                // Only the counter account's line sets the amount, counter account, cost center
                // and tax data, signed for the pattern's side. The bond account's line is skipped.
                if (settings.isFieldDebit) {
                    if (!cursor.getGuid("AccountGUID").equalsIgnoreCase(row.number)) {
                        // Net of the counter line on a debit-side pattern: Debit 150, Credit 0 and
                        // CurrencyVal 1.5 give 100. total, guid and rowType take the counter
                        // account's tax rate, tax GUID and tax type; the rate and type fall back
                        // to 0 when the account has no tax.
                        row.credit = (cursor.getDouble("Debit") - cursor.getDouble("Credit")) / cursor.getDouble("CurrencyVal");
                        row.unit = cursor.getGuid("AccountGUID");
                        row.userName = cursor.getGuid("CostGUID");

                        row.total = cursor.getDouble("TaxPrice");
                        row.guid = cursor.getGuid("TaxGUID");
                        row.rowType = cursor.getInt("TaxType");
                    }
                }
                if (!settings.isFieldDebit) {
                    if (!cursor.getGuid("AccountGUID").equalsIgnoreCase(row.number)) {
                        // Credit-side pattern: Credit minus Debit, so a credit of 150 at rate 1.5
                        // again gives 100.
                        row.credit = (cursor.getDouble("Credit") - cursor.getDouble("Debit")) / cursor.getDouble("CurrencyVal");
                        row.unit = cursor.getGuid("AccountGUID");
                        row.userName = cursor.getGuid("CostGUID");

                        row.total = cursor.getDouble("TaxPrice");
                        row.guid = cursor.getGuid("TaxGUID");
                        row.rowType = cursor.getInt("TaxType");
                    }
                }
            } else {
                // At most one of these is nonzero: the amount taken from the main line, placed on
                // the pattern's side.
                double debitAmount = 0, creditAmount = 0;
                if (settings.isFieldDebit) {
                    debitAmount = row.credit;
                } else {
                    creditAmount = row.credit;
                }

                // VAT line amounts are divided by the bond rate, like the main lines.
                double vatDebit = cursor.getDouble("Debit") / cursor.getDouble("CurrencyVal");
                double vatCredit = cursor.getDouble("Credit") / cursor.getDouble("CurrencyVal");

                // When the counter account has a tax of type 0, the VAT is added to the amount on
                // the matching side and stored negated. Example on a debit-side pattern: amount
                // 100 with a VAT line debit of 15 at rate 1 gives credit 115 and quantity -15. Any
                // other tax type, or no tax, keeps the amount and stores the VAT as read.
                if (!row.guid.equals("00000000-0000-0000-0000-000000000000") && row.rowType == 0) {
                    if (debitAmount != 0 && vatDebit != 0) {
                        row.credit = debitAmount + vatDebit;
                    }
                    if (creditAmount != 0 && vatCredit != 0) {
                        row.credit = creditAmount + vatCredit;
                    }
                    if (vatDebit != 0) {
                        row.quantity = vatDebit * -1;
                    }
                    if (vatCredit != 0) {
                        row.quantity = vatCredit * -1;
                    }
                } else {
                    if (vatDebit != 0)
                        row.quantity = vatDebit;
                    if (vatCredit != 0)
                        row.quantity = vatCredit;
                }

                // With isCalVat, the stored tax rate is kept for display only when recomputing the
                // VAT from the amount matches the stored VAT. For type 0 the rate is negated
                // before calcPriceDiscount. Both values are scaled by 100 before
                // AppContext.isZero; on a mismatch row.price becomes 0, so applyRecord shows a
                // zero rate. If the rate, the VAT or the amount is zero, row.price is not set
                // here.
                if (settings.isCalVat) {
                    double vatValue = row.quantity;
                    double amount = row.credit;
                    double taxRate = row.total;
                    if (taxRate != 0 && vatValue != 0 && amount != 0) {
                        if (row.rowType == 0) {
                            taxRate = taxRate * -1;
                        }
                        double calculatedVat = MaterialQueries.calcPriceDiscount(this, amount, taxRate);
                        double difference = (calculatedVat * 100) - (vatValue * 100);
                        boolean isMatch = AppContext.isZero(difference);
                        if (!isMatch)
                            taxRate = 0;
                        row.price = taxRate;
                    }
                }

            }
            cursor.moveToNext();
        }

        // The cursor and the finished row are handed to UiUpdateTask, posted with runOnUiThread.
        runOnUiThread(new UiUpdateTask(this, cursor, row, 3));
    }

    @Override
    public final void onPreSave(boolean saveAndPrint, boolean forceNew) {
        defaultPreSave(saveAndPrint, forceNew);
    }

    @Override
    public final void onResetHook(final boolean forViewState, final boolean afterSave) {
        defaultReset(forViewState, afterSave);
    }

    // ===== Save flow =====

    public final void saveItems(String parentGuid) throws Exception {
        // Posts the bond's journal lines under parentGuid by describing the counter account as a
        // single ItemData and passing it to postingHelper. Both save methods call it after writing
        // the Bonds row. postEntries gets the bond account as debitGuid, the currency GUID as
        // creditGuid and the entry GUID from billGuid.
        String debitGuid = accountEdit.getGUID();
        String creditGuid = currencySpinner.getGUID();
        String sourceCreditName = currencySpinner.getCode();
        String vatGuid = costEdit.getGUID();
        String vatName = costEdit.getName();
        String description = noteField.getStr();
        String billDate = dateEdit.getDate();
        String billDateTime = dateEdit.getDateTime();
        // Same zero-to-one rule as getCurrencyRate, applied to the rate stored on the item and
        // passed to postEntries.
        double createRate = currencyRateEdit.getDouble();
        if (createRate == 0) {
            createRate = 1;
        }

        final ItemData[] tempItems = new ItemData[1];
        // bind receives the array before its single slot is filled. tempItems[0] is assigned next,
        // and the same array goes to loadRows with a count of 1.
        postingHelper.bind(this, null, tempItems, "00000000-0000-0000-0000-000000000000", currentGuid, dateEdit.getDate(),
                getCurrencyGuid(), getCurrencyRate(), settings, isSimpleSearch, false, isReadOnly);

        // barcode, itemCode and itemName describe the counter account, minPrice holds the VAT
        // value and discount the VAT rate. note and guid hold the currency code and GUID, taxName
        // and taxGuid the cost center's name and GUID, and category the notes. code gets a fresh
        // GUID on every save.
        tempItems[0] = new ItemData();
        tempItems[0].decimals = 1;
        tempItems[0].code = ArbSQLGlobal.newGuid();
        tempItems[0].barcode = itemAccountEdit.getGUID();
        tempItems[0].itemCode = itemAccountEdit.getCode();
        tempItems[0].itemName = itemAccountEdit.getName();

        // Example: a debit-side pattern with amount 100 sets price to 100 and does not set cost; a
        // credit-side pattern sets cost to 100 instead.
        if (settings.isFieldDebit) {
            tempItems[0].price = debitEdit.getDouble();
        } else {
            tempItems[0].cost = debitEdit.getDouble();
        }

        tempItems[0].minPrice = vatEdit.getDouble();
        tempItems[0].discount = taxEdit.getDouble();
        tempItems[0].note = sourceCreditName;
        tempItems[0].guid = creditGuid;
        tempItems[0].rate = createRate;
        tempItems[0].taxName = vatName;
        tempItems[0].taxGuid = vatGuid;
        tempItems[0].category = description;

        double creditRate = getCurrencyRate();
        String sourceCreditGuid = getCurrencyGuid();

        postingHelper.loadRows(tempItems, 1, "00000000-0000-0000-0000-000000000000", parentGuid, sourceCreditGuid, creditRate, false);
        postingHelper.postEntries(parentGuid, billDate, billDateTime, billGuid, debitGuid, creditGuid, createRate,
                securityLevel);
    }

    /**
     * Inserts the Bonds header, posts its lines through saveItems, then reports success and
     * refreshes. An entry GUID already in billGuid is kept. The all-zero value, which resetForm
     * leaves there, is replaced by a new GUID, so the header's EntryGUID and the posted lines
     * share it.
     */
    @Override
    public final boolean saveNewRecord(boolean saveAndPrint, boolean forceNew) throws Exception {
        super.saveNewRecord(saveAndPrint, forceNew);
        // Numbers are per pattern: the highest Number under ownerColumn plus one.
        int number = AppContext.getMaxNumber(tableName, ownerColumn) + 1;
        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();

        String bondGuid = ArbSQLGlobal.newGuid();
        String notes = noteField.getStr();
        String accountEditGuid = accountEdit.getGUID();
        double debit = debitEdit.getDouble();
        String numberRegester = registerButton.getStr();
        if (billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            billGuid = ArbSQLGlobal.newGuid();
        }

        ArbDbStatement statement = AppContext.getDatabase().compileStatement("" + " insert into Bonds "
                + " (Number, GUID, Date, DateTime, BondsPatternsGUID, Notes, AccountGUID, CurrencyGUID, CurrencyVal, NumberRegester, DeviceSave, DeviceID, SecurityID, IsOffline, EntryGUID, "
                + "ModifiedDate, EditorGUID, UserGUID) " + " values " + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

        statement.bindInt(1, number);
        statement.bindGuid(2, bondGuid);
        statement.bindDate(3, date);
        statement.bindDateTime(4, dateTime);
        // accountGuid holds the pattern GUID read from the PatternsGUID extra in onCreate, so it
        // fills BondsPatternsGUID.
        statement.bindGuid(5, accountGuid);
        statement.bindStr(6, notes);
        statement.bindGuid(7, accountEditGuid);
        statement.bindGuid(8, getCurrencyGuid());
        statement.bindDouble(9, getCurrencyRate());
        statement.bindStr(10, numberRegester);
        statement.bindInt(11, AppContext.getDeviceSave());
        statement.bindInt(12, AppContext.deviceId);
        statement.bindInt(13, securityLevel);
        statement.bindBool(14, AppContext.settingsHolder.isOffline);
        statement.bindGuid(15, billGuid);
        statement.bindDateTime(16, AppContext.getDateTimeNow());
        // On insert, both the editor and the user columns get the current user.
        statement.bindGuid(17, AppContext.currentUserGuid);
        statement.bindGuid(18, AppContext.currentUserGuid);
        statement.executeInsert();

        // Lines are posted after the header, with bondGuid as their parent.
        saveItems(bondGuid);

        AppContext.showMessage(R.string.LangSaveOk);
        // After save-and-print without forceNew, currentIndex and currentGuid keep their old
        // values; in every other case they move to the new bond.
        if (!saveAndPrint || forceNew) {
            currentIndex = number;
            currentGuid = bondGuid;
        }

        // afterSaveRecord gets 0 here and 1 from saveRecord.
        afterSaveRecord(number, bondGuid, 0, debit, 0);

        runOnUiThread(new RefreshTask(this, 0));

        refreshView();
        return true;

    }

    /**
     * Updates the current bond's header in place, identified by currentGuid, then reposts its
     * lines. Number, GUID and EntryGUID are not in the update, so the bond keeps its number and
     * its entry. Unlike saveNewRecord, it shows LangUpdateOk through showMes after scheduling the
     * refresh.
     */
    @Override
    public final boolean saveRecord(boolean saveAndPrint, boolean forceNew) throws Exception {
        super.saveRecord(saveAndPrint, forceNew);
        String date = dateEdit.getDate();
        String dateTime = dateEdit.getDateTime();
        String notes = noteField.getStr();
        String accountEditGuid = accountEdit.getGUID();
        String itemAccountEditGuid = itemAccountEdit.getGUID();
        String registerNumber = registerButton.getStr();
        double debit = debitEdit.getDouble();

        ArbDbStatement statement = AppContext.getDatabase().compileStatement(
                "" + " update Bonds set " + " Date = ?, DateTime = ?, "
                        + "BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, CurrencyGUID = ?, CurrencyVal = ?, NumberRegester = ?, DeviceSave = ?, DeviceID = ?, "
                        + "SecurityID = ?, IsOffline = ?, ModifiedDate = ?, EditorGUID = ?, UserGUID = ? "
                        + " where GUID = ? ");

        statement.bindDate(1, date);
        statement.bindDateTime(2, dateTime);
        statement.bindGuid(3, accountGuid);
        statement.bindStr(4, notes);
        statement.bindGuid(5, accountEditGuid);
        statement.bindGuid(6, getCurrencyGuid());
        statement.bindDouble(7, getCurrencyRate());
        statement.bindStr(8, registerNumber);
        statement.bindInt(9, AppContext.getDeviceSave());
        statement.bindInt(10, AppContext.deviceId);
        statement.bindInt(11, securityLevel);
        statement.bindBool(12, AppContext.settingsHolder.isOffline);
        statement.bindDateTime(13, AppContext.getDateTimeNow());
        statement.bindGuid(14, AppContext.currentUserGuid);
        statement.bindGuid(15, AppContext.currentUserGuid);
        // The WHERE parameter is bound last, at position 16, after the 15 SET values.
        statement.bindGuid(16, currentGuid);
        statement.executeUpdate();

        saveItems(currentGuid);

        afterSaveRecord(currentIndex, currentGuid, 1, debit, 0);

        runOnUiThread(new RefreshTask(this, 1));

        showMes(R.string.LangUpdateOk);
        return true;

    }

    // ===== UI refresh =====

    @Override
    public final void refreshContent() {
        // Recomputes the VAT from the amount and rate, then mirrors both into the totals. loaded
        // is false for the whole body and is restored in finally, even after an error.
        loaded = false;

        try {
            double va1 = debitEdit.getDouble();
            double va2 = taxEdit.getDouble();
            double total = 0;

            // With a nonzero rate, the VAT comes from the absolute amount and the absolute rate;
            // plus is 1 for a positive rate and 0 for a negative one. Example: amount -200 with
            // rate -15 calls applyDiscount with 200, 15 and 0. A zero amount writes 0 to vatEdit,
            // and a zero rate leaves vatEdit as typed.
            if (va2 != 0) {
                int plus = 1;
                if (va2 < 0) {
                    va2 = va2 * -1;
                    plus = 0;
                }

                double amount = va1;
                if (amount < 0)
                    amount = amount * -1;

                if ((amount != 0) && (va2 != 0)) {
                    total = MaterialQueries.applyDiscount(this, amount, va2, plus);
                }

                vatEdit.setPrice(total);
            }

            double va3 = vatEdit.getDouble();


            // creditTotal mirrors the signed amount and balanceTotal the VAT, whichever side the
            // pattern uses.
            creditTotal.setPrice(va1);
            balanceTotal.setPrice(va3);

            // The colours depend only on the pattern's side.
            if (settings.isFieldDebit) {
                creditTotal.setTextColor(Color.BLUE);
                debitTotal.setTextColor(0xFF069006);
            } else {
                creditTotal.setTextColor(Color.RED);
                debitTotal.setTextColor(Color.RED);
            }

        } catch (Exception error) {
            ArbGlobal.addError("Acc570", error);
        } finally {
            loaded = true;
        }
    }

    /**
     * Clears the form for a new bond and refills its defaults from the pattern.
     */
    @Override
    public final void resetForm() {
        BondsPatternSettings pattern = settings;
        clearForm(true);

        try {

            // -1 hides the entry link and the all-zero GUID resets billGuid, so the next insert
            // creates a new entry GUID.
            setEntryLink(-1, "00000000-0000-0000-0000-000000000000");
            costEdit.clear();
            noteField.setText("");
            debitEdit.setText("");
            vatEdit.setText("");
            taxEdit.setText("");

            // Bond account: the pattern default when set, otherwise SettingsActivity.accountBox.
            if (!pattern.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                accountEdit.setGUID(pattern.defAccGuid);
            } else {
                accountEdit.setGUID(SettingsActivity.accountBox);
            }

            // The default counter account is preset only when it has no children; with children,
            // the picker is limited to them and the user picks one.
            if (!hasChildAccounts) {
                itemAccountEdit.setGUID(pattern.defAccFaceGuid);
            }

            // Currency: the pattern default when set, otherwise the spinner's restored selection.
            if (!pattern.defCurrencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                currencySpinner.selectByGuid(pattern.defCurrencyGuid);
            } else {
                currencySpinner.restoreSelection();
            }

            registerButton.clear();
            updateAccountInfo("00000000-0000-0000-0000-000000000000");
            // Runs after the counter account is set, so a cost center forced by the default
            // counter account is applied.
            applyHoldAccount();
            findViewById(R.id.textView48).setVisibility(View.GONE);
            refreshView();

        } catch (Exception error) {
            ArbGlobal.addError("Acc166", error);
        }
    }

    // ===== Activity entry =====

    public void clickOrigin(View view) {
        // Opens EntryBonds with billGuid as the GUID extra. It does nothing when no entry is
        // linked or the entry_bonds permission is off.
        try {
            if (!billGuid.equals("00000000-0000-0000-0000-000000000000") && AppStorage.isViewIdState("entry_bonds")) {
                startActivity(new Intent(this, EntryBonds.class).putExtra("GUID", billGuid));
            }
        } catch (Exception error) {
            ArbGlobal.addError("Acc529", error);
        }
    }

    /**
     * Reads the pattern, sets up the widgets through startSetting, wires the buttons and hides
     * fields that the pattern or the options turn off. hasChildAccounts must be known before
     * startSetting builds the counter picker filter, and the edit fields used further down are
     * only assigned inside startSetting. A missing pattern row or any error closes the screen
     * through errorSettingClose.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        BondsPatternSettings pattern = settings;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bonds_smart);

        try {
            // accountGuid holds the pattern GUID from the extras; startSetting and both save
            // methods use it.
            accountGuid = getExtrasGUID("PatternsGUID");

            String sql = " select * from BondsPatterns where GUID = '" + sqlText(accountGuid) + "' ";
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            // finally closes the cursor on every path, including the early return.
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    errorSettingClose();
                    return;
                }
                // The column used for the pattern name comes from AppContext.getNameColumn.
                pattern.name = cursor.getStr(AppContext.getNameColumn());
                pattern.isFieldDebit = cursor.getBool("IsFieldDebit");
                pattern.isCostCenter = cursor.getBool("IsCostCenter");
                pattern.isCostAccBoth = cursor.getBool("IsCostAccBoth");
                pattern.defAccGuid = cursor.getGuid("DefAccGUID");
                pattern.defAccFaceGuid = cursor.getGuid("DefAccFaceGUID");
                pattern.isShowNumberRegester = cursor.getBool("IsShowNumberRegester");
                pattern.patternType = cursor.getInt("Type");

                pattern.isFieldVatValue = cursor.getBool("IsFieldVATValue");
                pattern.isFieldVatRate = cursor.getBool("IsFieldVATRate");
                pattern.isCalVat = cursor.getBool("IsCalVAT");
                pattern.isReadOnlyVat = cursor.getBool("IsReadOnlyVAT");
                pattern.defVatAccGuid = cursor.getGuid("DefVatAccGUID");

                pattern.isFieldCurrency = cursor.getBool("IsFieldCurrency");
                pattern.isFieldTie = cursor.getBool("IsFieldTie");
                cursor.getBool("IsFieldEquivalent");
                pattern.isEntryEachItem = cursor.getBool("IsEntryEachItem");
                pattern.isMandatoryNumberRegester = cursor.getBool("IsMandatoryNumberRegester");

                pattern.defCurrencyGuid = cursor.getGuid("DefCurrencyGUID");
                pattern.isDeleteFinal = cursor.getBool("IsDeleteFinal");
                pattern.isAllowModifiedDate = cursor.getBool("IsAllowModifiedDate");

                pattern.isNotChangeAccount = cursor.getBool("IsNotChangeAccount");
            } finally {
                cursor.close();
            }

            // Final delete is turned off whenever AppOptions.isFeatureEnabled is false, whatever
            // the pattern says.
            if (!AppOptions.isFeatureEnabled()) {
                pattern.isDeleteFinal = false;
            }

            // Any Accounts row with this ParentGuid marks the default counter account as having
            // children.
            if (!pattern.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                long count = AppContext.getDatabase().getCount("Accounts", "ParentGuid = '" + sqlText(pattern.defAccFaceGuid) + "'");
                if (count > 0) {
                    hasChildAccounts = true;
                }
            }

            titleText = pattern.name;
            final ArbDbButton saveButton = (ArbDbButton) findViewById(R.id.buttonSave);
            // Each BondsSmartClickListener gets the code of the control it is attached to: 0 for
            // the settings image, 1 for the entry button, 2 for save and 3 for new.
            saveButton.setOnClickListener(new BondsSmartClickListener(this, 2));
            saveButton.setOnLongClickListener(new ItemLongClickListener(this, 13));
            saveButton.setIconResource(R.drawable.a11);

            final ArbDbButton newButton = (ArbDbButton) findViewById(R.id.buttonNew);
            newButton.setOnClickListener(new BondsSmartClickListener(this, 3));
            newButton.setIconResource(R.drawable.a19);

            entryButton = (ArbDbButton) findViewById(R.id.buttonGoJournal);
            entryButton.setOnClickListener(new BondsSmartClickListener(this, 1));
            entryButton.setIconResource(R.drawable.a02);

            debitTotal = (ArbDBEditTotal) findViewById(R.id.editTextDebitTotal);
            creditTotal = (ArbDBEditTotal) findViewById(R.id.editTextCreditTotal);
            balanceTotal = (ArbDBEditTotal) findViewById(R.id.editTextBalanceTotal);

            creditTotal.setReadOnly();
            debitTotal.setReadOnly();
            balanceTotal.setReadOnly();

            final TextView lblDebit = (TextView) findViewById(R.id.textView75);
            lblDebit.setText(getLang(R.string.LangDebitTotal));

            findViewById(R.id.layoutTotal).setVisibility(View.INVISIBLE);

            // Assigns the edit fields used below and configures the base class.
            startSetting();

            final ImageView settingsButton = (ImageView) findViewById(R.id.imageView);
            settingsButton.setImageResource(R.drawable.a18);
            settingsButton.setOnClickListener(new BondsSmartClickListener(this, 0));

            allowDeleteFinal = pattern.isDeleteFinal;
            refreshView();
            gravityLayoutView(R.id.layoutExt);

            if (!AppOptions.isPartCurrency) {
                findViewById(R.id.textView77).setVisibility(View.GONE);
                findViewById(R.id.boxCurrency).setVisibility(View.GONE);
            }

            // The cost center is shown only when reports are allowed and the pattern uses cost
            // centers.
            if (!AppOptions.isReportAllowed() || !pattern.isCostCenter) {
                findViewById(R.id.textView68).setVisibility(View.GONE);
                findViewById(R.id.editTextCost).setVisibility(View.GONE);
            }

            if (!pattern.isShowNumberRegester) {
                findViewById(R.id.textView73).setVisibility(View.GONE);
                findViewById(R.id.editTextNum).setVisibility(View.GONE);
            }

            if (!pattern.isFieldVatValue) {
                findViewById(R.id.textView80).setVisibility(View.GONE);
                findViewById(R.id.editTextVatPrice).setVisibility(View.GONE);
            }

            if (!pattern.isFieldVatRate) {
                findViewById(R.id.textView78).setVisibility(View.GONE);
                findViewById(R.id.editTextVatRate).setVisibility(View.GONE);
            }

            // The whole VAT box is hidden only when neither VAT field is enabled and VAT
            // calculation is off.
            if (!pattern.isFieldVatValue && !pattern.isFieldVatRate && !pattern.isCalVat) {
                findViewById(R.id.boxVat).setVisibility(View.GONE);
            }

            if (getViewMode() == 1) {
                findViewById(R.id.boxEquivalent).setVisibility(View.GONE);
            }

            if (pattern.isReadOnlyVat) {
                vatEdit.setReadOnly();
                taxEdit.setReadOnly();
            }

            debitEdit.owner = this;
            vatEdit.owner = this;
            debitTotal.owner = this;
            creditTotal.owner = this;
            balanceTotal.owner = this;

            TextView titleView = (TextView) findViewById(R.id.textView88);
            if (pattern.isFieldDebit) {
                titleView.setText(getLang(R.string.LangDebit));
            } else {
                titleView.setText(getLang(R.string.LangCredit));
            }

            // Watcher codes 0, 1 and 2 go to the amount, VAT value and VAT rate fields.
            debitEdit.addTextChangedListener(new SmartTextWatcher(this, 0));
            vatEdit.addTextChangedListener(new SmartTextWatcher(this, 1));
            taxEdit.addTextChangedListener(new SmartTextWatcher(this, 2));

            // Set last, once every field exists.
            loaded = true;

        } catch (Exception error) {
            ArbGlobal.addError("Acc163", error);
            errorSettingClose();
        }
    }

    /**
     * Arguments are latin, preview, addToInventoryReport and validate. The A4 previews add to the
     * inventory report, while the bill and Latin previews do not.
     */
    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printReport(view, false, true, true, true);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view);
        printReport(view, true, true, true, true);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printReport(view, false, true, false, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printReport(view, true, true, false, true);
    }

    /**
     * Previews without the validate step, so no validation or save comes first.
     */
    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        printReport(view, false, true, false, false);
    }

    /**
     * Whether printing previews first follows SettingsActivity.isPrintPreview.
     */
    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        printReport(view, true, SettingsActivity.isPrintPreview, false, true);
    }

    /**
     * Like printingLatin, but non-Latin and without validation.
     */
    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        printReport(view, false, SettingsActivity.isPrintPreview, false, false);
    }

    @Override
    public final String reportFileName(boolean latin) {
        // The report base name is BondSmart, with the index picked by latin and the app's language
        // suffix.
        return AppStorage.applyLanguageSuffix(AppOptions.getActiveIndex(latin), "BondSmart", AppContext.getLangSuffix());
    }

    public void clickSetting(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void clickAddItems(View view) {
    }

    public void clickPrint(View view) {
        // Same as a non-Latin print with validation.
        printReport(view, false, SettingsActivity.isPrintPreview, false, true);
    }

    /**
     * Points the base class at the Bonds table, numbering by Number and ordering by Date.
     * ownerColumn and extraFilter restrict rows to this pattern, and extraFilter also excludes
     * rows in the recycle bin. It then binds the widgets and calls super.startSetting last.
     */
    @Override
    public final void startSetting() {
        numberColumn = "Number";
        dateColumn = "Date";
        orderColumn = "Date";
        // The pattern GUID passes through sqlText because it is built into the SQL text.
        ownerColumn = " (BondsPatternsGUID = '" + sqlText(accountGuid) + "') ";
        extraFilter = " (BondsPatternsGUID = '" + sqlText(accountGuid) + "') and (IsRecycleBin = 0) ";
        tableName = "Bonds";
        initPattern(accountGuid, true, false);
        showItemsGrid = false;
        showTotalsRow = false;
        useAutoNumber = true;
        useDateRange = true;
        showBarcodeBox = false;
        showAdditional = SettingsActivity.isShowAdditionalBond;

        if (showAdditional) {
            findViewById(R.id.boxAccountExt).setVisibility(View.VISIBLE);
        }

        dateEdit = (CalendarEdit) findViewById(R.id.editTextDate);
        dateEdit.bindHost(this);
        // The date stays editable only when the pattern allows it and the allow_changes_date
        // permission is on.
        if (!settings.isAllowModifiedDate || !AppStorage.isViewIdState("allow_changes_date")) {
            dateEdit.setEnabled(false);
        }

        registerButton = (ArbDbEditButton) findViewById(R.id.editTextNum);
        accountEdit = (AccountsEdit) findViewById(R.id.edt_account_guid);
        accountEdit.labelView = (TextView) findViewById(R.id.textView88);
        accountEdit.loadLeafAccounts(this);

        // Pattern type 3 sets textView76 to LangClient; that label is the counter account's label
        // below.
        if (settings.patternType == 3) {
            TextView accountLabel = (TextView) findViewById(R.id.textView76);
            accountLabel.setText(AppContext.translate(R.string.LangClient));
        }

        itemAccountEdit = (AccountsEdit) findViewById(R.id.editTextGoods);
        itemAccountEdit.labelView = (TextView) findViewById(R.id.textView76);
        // These columns are read as hold1 and hold2 for applyHoldAccount.
        itemAccountEdit.hold1Field = "IsForceCostCenter";
        itemAccountEdit.hold2Field = "CostGUID";
        itemAccountEdit.loadLeafAccounts(this);

        // Limits the counter picker to children of the pattern's default counter account. A
        // nonempty where clause is first joined with " and ", then the ParentGUID condition is
        // added.
        if (hasChildAccounts && !settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
            if (!itemAccountEdit.whereClause.equals("")) {
                itemAccountEdit.whereClause = SqlHelpers.appendTwo(new StringBuilder(), itemAccountEdit.whereClause, " and ");
            }

            itemAccountEdit.whereClause = SqlHelpers.appendTwo(
                    new StringBuilder(itemAccountEdit.whereClause).append("(ParentGUID = '"),
                    sqlText(settings.defAccFaceGuid), "')");
        }

        if (settings.isNotChangeAccount) {
            accountEdit.setEnabled(false);
        }

        debitEdit = (ArbDBEditText) findViewById(R.id.editTextPrice);
        vatEdit = (ArbDBEditText) findViewById(R.id.editTextVatPrice);
        taxEdit = (ArbDBEditText) findViewById(R.id.editTextVatRate);

        currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
        currencySpinner.loadCurrencies(this, false, false);

        costEdit = (CostEdit) findViewById(R.id.editTextCost);
        costEdit.labelView = (TextView) findViewById(R.id.textView68);
        costEdit.loadEmptyGroups(this);
        currencyRateEdit = (ArbDBEditTotal) findViewById(R.id.editTextNumber);

        // Sets the initial currency and a rate of 1; a failure here is logged without stopping
        // setup.
        try {
            currencySpinner.restoreSelection();
            currencyIndex = currencySpinner.getIndex();
            currencyRateEdit.setDouble(1.0D);
        } catch (Exception error) {
            ArbGlobal.addError("Acc1036", error);
        }

        // The listeners are added only after the initial currency selection and rate are set.
        currencySpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 6));
        itemAccountEdit.setOnSetGuid(new ActionDispatcher(this, 11));
        super.startSetting();
    }
}
