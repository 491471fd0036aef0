/*
 * An abstract bill-editing screen built on BillBaseActivity. It binds lookups for account,
 * customer, store, cost center, payment type and currency, checks the form against bill settings
 * and user permissions, and writes the bill by insert or update. startSetting must run first,
 * because almost every other method dereferences the edits it assigns. generateEntry, postBill and
 * printWithOptions call validateBeforeSave and then isSaveAllowed before starting a worker thread.
 * saveBill and updateBill reach saveBillRecord through saveNewRecord or saveRecord. State shared
 * across these steps lives in currentGuid, entryGUID, referenceGUID, currencyIndex and the
 * settings object, and results go back to the screen through runOnUiThread tasks.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.StoresEdit;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import pos.ui.TableStatusList;

public abstract class BillEditActivity extends BillBaseActivity {

    /** Set by TransactionThread's forced save (its second mode). */
    public boolean forceSave = false;

    /** TransactionThread: saves the shown stored bill; false for a new one, which saveBill inserts. */
    public final boolean updateBill() throws Exception {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        // Both flags are false, so the base save and saveBillRecord take the update branch for the
        // bill already identified by currentGuid.
        return saveRecord(false, false);
    }

    /** TransactionThread: inserts the shown bill as a new one. */
    public final boolean saveBill(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
        // The two flags pass unchanged through saveNewRecord and saveBillRecord and become the
        // first two arguments of insertBill, where a fresh GUID is created for the bill.
        return saveNewRecord(clearAfterSave, exitAfterSave);
    }

    /** After TransactionThread committed: the form is reset or shows the saved bill (BillFinishTask). */
    public final void onBillSaved(int number, String guid) {
        // runOnUiThread puts BillFinishTask on the UI thread whatever thread calls this. The
        // number and guid given here, plus two true flags, are handed to the task as they are.
        runOnUiThread(new BillFinishTask(this, true, true, guid, number));
    }

    // true while the edits are being set up, so their change listeners stay quiet
    public boolean isInitializing;
    // the bill's NumberRegester field (UiActionTask fills it when a bill loads)
    public ArbDBEditText registerNumberEdit;
    // the last search key whose price field was applied to materialEdit
    public String numberRegister = "";
    /**
     * Lookup for the bill's account. startSetting maps its hold slots to currency columns,
     * validateBeforeSave may replace its GUID with a payment-type default, and
     * onBillSaved(BillPoster) copies its GUID into the poster.
     */
    public AccountsEdit accountsEdit;
    /**
     * Customer lookup. startSetting sets hold4Field to AccountGUID, so getHold4 returns the
     * customer's account, which credit bills (pay type 1) use in validateBeforeSave.
     */
    public CustomersEdit customersEdit;
    /**
     * Store lookup. An empty store GUID blocks saving, and deleteCurrentRow passes the current
     * store to the delete and recycle calls.
     */
    public StoresEdit storesEdit;
    /**
     * Cost-center lookup. An empty value is accepted unless the settings force a cost center.
     */
    public CostEdit costEdit;
    /**
     * getNumber gives the pay type. The code pairs 0 with the default cash account, 2 with bank, 3
     * with card, 4 with gift and 5 with PayPal, and treats 1 as the customer (credit) type.
     */
    public PaymentSpinner paymentSpinner;
    public CurrencySpinner currencySpinner;
    /**
     * Exchange-rate field. validateBeforeSave rejects 0, while getUnitFactor and saveBillRecord
     * treat 0 as 1.
     */
    public ArbDBEditTotal currencyValueEdit;
    /**
     * Spinner index whose rate was last loaded into currencyValueEdit. -1 means no index is
     * cached, so the next setCurrencyIndex call for a non-base index always fetches the rate.
     */
    public int currencyIndex;

    /**
     * Static helper. It reads activity.customersEdit, so it only works after startSetting has
     * bound that edit. The snapshot pairs the default bill account with the current customer's
     * name.
     */
    public static AccountSnapshot createAccountSnapshot(BillEditActivity activity) {

        AccountSnapshot snapshot = new AccountSnapshot(0);
        snapshot.accountGuid = activity.settings.defBillAccGUID;
        snapshot.subtitle = activity.customersEdit.getName();

        return snapshot;
    }

    /**
     * Returns the typed exchange rate as the unit factor. A zero rate or a read error yields 1, so
     * buildBillTotals never gets a zero factor: a rate of 3.75 gives 3.75, and a rate of 0 gives
     * 1.
     */
    @Override
    public final double getUnitFactor() {

        double max;
        try {
            max = currencyValueEdit.getDouble();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc463", ex);
            return 1;
        }
        if (max == 0)
            return 1;
        return max;
    }

    @Override
    public final String getStoreGUID() {

        return storesEdit.getGUID();
    }

    /**
     * If the spinner cannot give a GUID, the error is logged and the default currency from
     * settingsHolder is returned, so callers always get a currency.
     */
    @Override
    public final String getCurrencyGUID() {
        try {
            return currencySpinner.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
            return AppContext.settingsHolder.findDefaultItem().guid;
        }
    }

    @Override
    public final String getCostGUID() {
        return costEdit.getGUID();
    }

    /**
     * The base class saves first and its result is not used. The outcome comes from saveBillRecord
     * with printReceiptCopy false, which updates the existing row instead of inserting.
     */
    @Override
    public final boolean saveRecord(boolean readOnly, boolean fromBarcode) throws Exception {

        super.saveRecord(readOnly, fromBarcode);
        if (!saveBillRecord(readOnly, fromBarcode, false))
            return false;
        return true;
    }

    /**
     * Only applies when the bill is not edit-locked and the storage is in remote mode 2. Then a
     * bill carrying any extra, discount or tax above zero is refused, one message at a time, in
     * that order. Any exception is logged and counts as not allowed.
     */
    @Override
    public final boolean isSaveAllowed() {

        try {
            if (!isEditLocked() && storage.isRemoteMode2()) {
                if (extraEdit.getDouble() > 0) {
                    showMes(R.string.msg_remote_extra);
                    return false;
                } else if (discountEdit.getDouble() > 0) {
                    showMes(R.string.msg_remote_discount);
                    return false;
                } else if (taxTotalEdit.getDouble() > 0) {
                    showMes(R.string.msg_remote_tax);
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1127", ex);
        }
        return false;
    }

    /**
     * Runs every save precondition in a fixed order. The first failing check shows its own dialog
     * and returns false. Only if all pass is the base class's validation consulted. Any exception
     * is logged and also yields false.
     */
    @Override
    public final boolean validateBeforeSave() {
        BillItemsAdapter adapter = itemsAdapter;
        BillSettings billSettings = settings;

        try {
            // Pending cell edits must be committed before items are counted and totals built, or
            // the checks would see stale values.
            finishEditing(false);

            // A new bill gets its GUID before the checks run. As a result, the empty-account check
            // below always applies when isAutoEntry is on.
            if (billSettings.isAutoEntry && entryGUID.equals("00000000-0000-0000-0000-000000000000"))
                entryGUID = ArbSQLGlobal.newGuid();

            // The form values are read once here. Only accountGuid is refreshed later, after the
            // payment-type rule may replace the account.
            int payType = paymentSpinner.getNumber();
            String custGuid = customersEdit.getGUID();
            String accountGuid = accountsEdit.getGUID();
            String storeGuid = storesEdit.getGUID();
            String costGuid = costEdit.getGUID();

            // Totals are computed with the same unit factor that saveBillRecord uses, so the
            // negativity and limit checks below see the amounts that will be stored.
            CalculatedBillTotals totals = buildBillTotals(getUnitFactor());
            String notes = registerNumberEdit.getStr();
            String currencyGuid = currencySpinner.getGUID();
            double currencyValue = currencyValueEdit.getDouble();

            if (adapter.countActiveItems() == 0) {
                showMesDialog(R.string.msg_no_items);
                return false;
            }

            // validateItems receives the same remote-mode condition that isSaveAllowed uses. The
            // bill date is checked without its time part, and a blocked record stops the save
            // quietly here.
            if (!adapter.validateItems(!isEditLocked() && storage.isRemoteMode2())
                    || !checkPeriodDate(calendarEdit.getDateNoTime()) || isBlockedRecord())
                return false;

            // With isAccountSaveBill on, the account is forced to the default for the pay type.
            // Example: pay type 2 with account A different from defBankAccGUID sets the edit to
            // defBankAccGUID. For pay type 1 with a chosen customer, the customer's account
            // (hold4) replaces the account unless the two match ignoring case.
            if (SettingsActivity.isAccountSaveBill) {

                if (payType == 0 && !accountGuid.equals(billSettings.defCashAccGUID)) {
                    accountsEdit.setGUID(billSettings.defCashAccGUID);
                } else if (payType == 2 && !accountGuid.equals(billSettings.defBankAccGUID)) {
                    accountsEdit.setGUID(billSettings.defBankAccGUID);
                } else if (payType == 3 && !accountGuid.equals(billSettings.defCardAccGUID)) {
                    accountsEdit.setGUID(billSettings.defCardAccGUID);
                } else if (payType == 4 && !accountGuid.equals(billSettings.defGiftAccGUID)) {
                    accountsEdit.setGUID(billSettings.defGiftAccGUID);
                } else if (payType == 5 && !accountGuid.equals(billSettings.defPaypalAccGUID)) {
                    accountsEdit.setGUID(billSettings.defPaypalAccGUID);
                } else if (payType == 1 && !custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String customerAccount = customersEdit.getHold4();
                    if (!accountGuid.toUpperCase().equals(customerAccount.toUpperCase()))
                        accountsEdit.setGUID(customerAccount);
                }

                // Compares the captured GUID with the edit's current one. A replacement only shows
                // an informational dialog, and validation goes on with the new account.
                if (!accountGuid.equals(accountsEdit.getGUID())) {
                    showMesDialog(R.string.msg_bill_account_replaced);
                    accountGuid = accountsEdit.getGUID();
                }
            }

            // Credit bills need the allow_futures permission on sale types. They also need a real
            // customer, so both the empty GUID and the settings' default customer are refused.
            if (payType == 1) {
                if (isSaleType() && !storage.isViewIdState("allow_futures")) {
                    showMesDialog(R.string.pos_msg_credit_not_allowed);
                    return false;
                }
                if (custGuid.equals("00000000-0000-0000-0000-000000000000")
                        || custGuid.equals(billSettings.defCustGUID)) {
                    showMesDialog(R.string.pos_msg_customer_required);
                    return false;
                }
            }

            // Each pay type on a sale bill needs its own view-id permission. Purchase-side bills
            // skip these checks.
            if (payType == 0 && (isSaleType()) && !storage.isViewIdState("allow_payment_cash")) {
                showMesDialog(R.string.pos_msg_cash_not_allowed);
                return false;
            }
            if (payType == 2 && (isSaleType()) && !storage.isViewIdState("allow_payment_bank")) {
                showMesDialog(R.string.pos_msg_bank_not_allowed);
                return false;
            }
            if (payType == 3 && (isSaleType()) && !storage.isViewIdState("allow_payment_card")) {
                showMesDialog(R.string.msg_payment_card_not_allowed);
                return false;
            }

            if (payType == 3 && (isSaleType()) && !storage.isViewIdState("allow_payment_card")) {
                showMesDialog(R.string.msg_payment_card_not_allowed);
                return false;
            }
            if (payType == 4 && (isSaleType()) && !storage.isViewIdState("allow_payment_gift")) {
                showMesDialog(R.string.msg_payment_gift_not_allowed);
                return false;
            }
            if (payType == 5 && (isSaleType()) && !storage.isViewIdState("allow_payment_paypal")) {
                showMesDialog(R.string.msg_payment_paypal_not_allowed);
                return false;
            }

            // isImposeCustomer only requires that some customer is chosen, so the default customer
            // passes here, unlike in the credit check above.
            if (billSettings.isImposeCustomer && custGuid.equals("00000000-0000-0000-0000-000000000000")) {
                showMesDialog(R.string.pos_msg_customer_required);
                return false;
            }
            // The account is only required once entryGUID is set, which for a new bill depends on
            // the isAutoEntry assignment above.
            if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
                if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    showMesDialog(R.string.msg_bill_account_required);
                    return false;
                }
            }
            if (storeGuid.equals("00000000-0000-0000-0000-000000000000")) {
                showMesDialog(R.string.msg_bill_store_required);
                return false;
            }
            if (costGuid.equals("00000000-0000-0000-0000-000000000000") && billSettings.isForceCostCenter) {
                showMesDialog(R.string.msg_bill_cost_required);
                return false;
            }

            // The discount, extra and tax fields are checked as typed. The computed totals are
            // checked further down.
            if (discountEdit.getDouble() < 0) {
                showMesDialog(R.string.msg_bill_discount_negative);
                return false;
            }
            if (extraEdit.getDouble() < 0) {
                showMesDialog(R.string.msg_bill_extra_negative);
                return false;
            }
            if (taxTotalEdit.getDouble() < 0) {
                showMesDialog(R.string.msg_bill_tax_negative);
                return false;
            }
            if (totals.deductionOne < 0 || totals.deductionTwo < 0 || totals.deductionThree < 0) {
                showMesDialog(R.string.msg_bill_payment_negative);
                return false;
            }
            // A cash bill must carry no separate cash payment amount, and a bank bill no separate
            // bank amount.
            if (payType == 0 && (payCashEdit.getDouble() != 0)) {
                showMesDialog(R.string.msg_cash_bill_cash_amount);
                return false;
            }
            if (payType == 2 && (payBankEdit.getDouble() != 0)) {
                showMesDialog(R.string.msg_bank_bill_bank_amount);
                return false;
            }
            // notes holds the register-number field, not the bill notes. With
            // isMandatoryNumberRegester on, an empty value is refused.
            if (billSettings.isMandatoryNumberRegester && (notes.equals(""))) {
                showMesDialog(R.string.msg_bill_register_required);
                return false;
            }

            if (totals.taxAmount < 0 || totals.discountAmount < 0 || totals.extraAmount < 0) {
                showMesDialog(R.string.msg_bill_amounts_negative);
                return false;
            }

            // A negative net total, for example when payments exceed the bill, is refused unless
            // isAllowPaymentHigherBill is on.
            if (!SettingsActivity.isAllowPaymentHigherBill && totals.netTotal < 0) {
                showMesDialog(R.string.msg_bill_amounts_negative);
                return false;
            }
            if (!billSettings.isAllowRepeatNumberRegester) {
                // Passes currentGuid so that the bill's own stored row does not count as a
                // duplicate when it is edited again.
                if (!isBillNumberUnique(currentGuid, custGuid, notes)) {
                    showMesDialog(R.string.msg_register_number_used);
                    return false;
                }

            }
            if (currencyValue == 0) {
                showMesDialog(R.string.msg_bill_currency_rate);
                return false;
            }

            // The default currency must keep a rate of exactly 1. Example: the base currency with
            // a rate of 1.2 is refused with the same rate message as a zero rate.
            if (currencyValue != 1 && currencyGuid.toUpperCase().equals(AppContext.settingsHolder.findDefaultItem().guid.toUpperCase())) {
                showMesDialog(R.string.msg_bill_currency_rate);
                return false;
            }
            if (billSettings.isValidationNumberRegester) {
                // checkBillItems checks the bill against its original through referenceGUID and
                // shows its own dialogs when it fails.
                if (!checkBillItems(payType, currentGuid, custGuid))
                    return false;
            }
            // The limit applies in both directions, and 0 turns it off. Example: with a limit of
            // 1000, a net of 1200 or -1200 is refused, while 800 or -800 passes.
            double limit = SettingsActivity.limitAmountAlert2;
            if (limit != 0) {
                double net = totals.netTotal;
                if (net > 0 && net > limit) {
                    showMesDialog(R.string.msg_bill_amount_limit);
                    return false;
                }
                if (net < 0 && net < (limit * -1)) {
                    showMesDialog(R.string.msg_bill_amount_limit);
                    return false;
                }
            }
            // Because && binds tighter than ||, the discount and stock limits apply only to sale
            // bills that are not returns. isComplete is required for every bill. If this fails,
            // false is returned without a dialog from this method.
            if ((!isSaleType() || isSaleReturn()
                    || AppStorage.checkDiscountLimit(totals.discountAmount, totals.subtotalD, totals.taxAmount, "")
                            && adapter.checkStockLimit(totals.subtotalD))
                    && adapter.isComplete())
                return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1127", ex);
        }
        return false;
    }

    @Override
    public final boolean saveNewRecord(boolean filterBonds, boolean openImport) throws Exception {

        // Same pattern as saveRecord: the base result is not used, and saveBillRecord with
        // printReceiptCopy true inserts the bill under a new GUID.
        super.saveNewRecord(filterBonds, openImport);
        if (!saveBillRecord(filterBonds, openImport, true))
            return false;
        return true;
    }

    @Override
    public final void onBillSaved(BillPoster poster) {

        try {
            // If reading the account fails, the error is logged and the poster keeps whatever
            // DefCashAccountSetting it already had.
            poster.DefCashAccountSetting = accountsEdit.getGUID();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1171", ex);
        }
    }

    @Override
    public void clickEntryBonds(View v) {

        try {
            Intent intent = new Intent(this, EntryBonds.class);
            // EntryBonds receives the bill's entryGUID under the "GUID" extra. For a bill without
            // an entry, this is the empty GUID.
            intent.putExtra("GUID", entryGUID);
            startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc777", ex);
        }
    }

    @Override
    public void clickPrint(View v) {
        // Passes renderVisibleFormOnly true, so a form that canPrintNow rejects is validated and
        // saved before printing. isPrintPreview goes in as the orderMode argument.
        printWithOptions(v, false, SettingsActivity.isPrintPreview, false, true);
    }

    /**
     * Opens the original-bill picker, filtered by the current customer only. value1 is empty, so
     * no GUID or number filter is added, and visible true shows the dialog.
     */
    @Override
    public void clickOriginalBills(View v) {

        String custGuid, value1;

        try {
            custGuid = customersEdit.getGUID();
            value1 = "";

            SearchDialog d = new SearchDialog(this);
            d.searchEnabled = true;
            d.showExtra = false;
            d.helper = new CallbackHolder(this, d, custGuid, 0);

            loadOriginalBills(d, custGuid, value1, true);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc136", ex);
        }
    }

    @Override
    public void clickIntegratedBilling(View v) {
        try {
            // Columns are aliased to the names TableStatusList reads: the number doubles as Code
            // and Hold, and DateTime is shown as Name.
            String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill, Notes as Notes from Pos ";
            // Only Pos rows whose ExportGUID points at the bill on screen are listed.
            sql += " where ExportGUID = '" + currentGuid + "'";

            SearchDialog searchDialog = new SearchDialog(this);
            TableStatusList list = new TableStatusList(8);
            list.loadRows(null, searchDialog.dialog, AppContext.getDatabase(), sql, true, "", "Name", -1, AppOptions.isShowImageCard);
            searchDialog.show(list, true);

            // The picker handler is attached after show. It uses mode 0 here, while
            // loadOriginalBills uses mode 1.
            list.pickerHelper = new PosSelectHandler(this, searchDialog, 0);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc136", ex);
        }
    }

    /**
     * Clears the form back to the settings' defaults after the base reset. An exception stops the
     * remaining steps and is only logged.
     */
    @Override
    public final void resetForm() {
        String emptyGuid;

        BillSettings billSettings = settings;
        super.resetForm();

        try {
            // Resets the cached price key, so the next real key always reapplies the price field
            // to materialEdit.
            setSearchKey("");

            emptyGuid = "00000000-0000-0000-0000-000000000000";
            // An empty customer makes loadCustomerAccount hide the balance label.
            loadCustomerAccount(emptyGuid, emptyGuid);
            entryGUID = emptyGuid;

            // The default customer is filled in only when the default pay type is 0. Otherwise the
            // customer is cleared, and with default pay type 1 the cash account is preset.
            if (!billSettings.defCustGUID.equals(emptyGuid) && billSettings.defPayType == 0)
                customersEdit.setGUID(billSettings.defCustGUID);
            else {
                customersEdit.clear();
                if (billSettings.defPayType == 1)
                    accountsEdit.setGUID(billSettings.defCashAccGUID);
            }

            paymentSpinner.setNumber(billSettings.defPayType);
            costEdit.setGUID(billSettings.costGUID);

            registerNumberEdit.setText("");

            taxTotalEdit.setHint("");
            double defaultPrice = billSettings.defTax;
            // A non-zero default tax is written into the field, and the key listener is removed so
            // it cannot be typed over. With a zero default, the field stays editable.
            if (defaultPrice != 0) {
                taxTotalEdit.setText(priceFormat(defaultPrice));
                taxTotalEdit.setKeyListener(null);
            }

            applyTitleColor(16777215);
            updateButtonsState(false, false);
            setupCurrency();
            refreshButtonsAndTotals();
            updateEntryBondsButton(0);
            updateButtonVisibility();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc407", ex);
        }
    }

    /**
     * Shows the customer's account balance only when isShowCustInfo is on. value is the customer
     * GUID. params is an account GUID that, if empty, is looked up from Customers.AccountGUID.
     * SyncWorker is then given the account, the customer and the balance label.
     */
    public final void loadCustomerAccount(String value, String params) {

        String accountGuid;

        if (!settings.isShowCustInfo)
            return;

        try {
            TextView textView = (TextView) findViewById(R.id.account_balance_label);

            // An empty customer hides the label and stops before any database lookup.
            if (value.equals("00000000-0000-0000-0000-000000000000")) {
                textView.setVisibility(View.INVISIBLE);
                return;
            }

            if (params.equals("00000000-0000-0000-0000-000000000000") || params.equals(""))
                accountGuid = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + value + "'");
            else
                accountGuid = params;

            SyncWorker worker = new SyncWorker(this, accountGuid, value, textView, 4);
            worker.start();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1119", ex);
        }

    }

    /**
     * Applies the price field for a search key to materialEdit only when the key changes. The key
     * is cached before the lookup, so a failed lookup is not retried for the same key.
     */
    public final void setSearchKey(String key) {

        if (numberRegister.equals(key))
            return;

        try {
            numberRegister = key;

            MaterialsEdit edit = materialEdit;

            edit.priceMode = getPriceField();
            // A price field of "0" leaves addition1Field empty; any other value is also used as
            // addition1Field.
            if (!edit.priceMode.equals("0")) {
                edit.addition1Field = edit.priceMode;
            } else
                edit.addition1Field = "";

        } catch (Exception ex) {
            ArbGlobal.addError("Acc407", ex);
        }
    }

    /**
     * Validation runs before the permission check, so specific dialogs take precedence. The save
     * itself runs on TransactionThread mode 0 after the wait message is shown.
     */
    public void generateEntry(View v) {

        if (!validateBeforeSave())
            return;
        if (!isSaveAllowed())
            return;

        try {
            showMessageOnUi(v, R.string.please_wait_saving, false);
            TransactionThread t = new TransactionThread(this, v, 0);
            t.start();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc799", ex);
        }
    }

    /**
     * Same gate as generateEntry. Only the TransactionThread mode differs (1).
     */
    public void postBill(View v) {

        if (!validateBeforeSave())
            return;
        if (!isSaveAllowed())
            return;
        try {
            showMessageOnUi(v, R.string.please_wait_saving, false);

            TransactionThread t = new TransactionThread(this, v, 1);
            t.start();

        } catch (Exception ex) {
            ArbGlobal.addError("Acc799", ex);
        }
    }

    /**
     * Requires the base connection check to pass. It then reports whether the items adapter has
     * pending changes, and an adapter error counts as false.
     */
    @Override
    public final boolean checkConnectionAndSave(View source) {

        if (!super.checkConnectionAndSave(source))
            return false;
        boolean result;

        try {
            result = itemsAdapter.hasPendingChanges();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1127", ex);
            return false;
        }

        if (!result)
            return false;
        return true;
    }

    /**
     * Save is enabled only when both flags are false. The barcode button is shown only when
     * hasChanges is true. So (false, false) enables save and hides the button, (true, any)
     * disables save and shows it, and (false, true) disables save and hides it.
     */
    public final void updateButtonsState(boolean hasChanges, boolean inProgress) {

        boolean saveEnabled;

        if (hasChanges || inProgress)
            saveEnabled = false;
        else
            saveEnabled = true;

        if (hasChanges) {
            findViewById(R.id.bill_barcode_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.bill_barcode_button).setVisibility(View.GONE);
        }
        setSaveEnabled(saveEnabled);
    }

    /**
     * The button is hidden when there is no entry, the count is zero or negative, or the
     * entry_bonds permission is missing. Tablets and landscape screens get the linked-bills label
     * with ": " before the count; other screens get the entry-bonds label with ":".
     */
    public final void updateEntryBondsButton(int count) {

        try {
            if (entryGUID.equals("00000000-0000-0000-0000-000000000000") || count <= 0
                    || !storage.isViewIdState("entry_bonds")) {
                findViewById(R.id.bill_entry_bonds_button).setVisibility(View.GONE);
                return;
            }

            ArbDbButton button = (ArbDbButton) findViewById(R.id.bill_entry_bonds_button);

            if (ArbGlobal.isTab(this) || isScreenLandscape()) {
                button.setText(getLang(R.string.bill_linked_bills) + ": " + Integer.toString(count));
            } else {
                button.setText(getLang(R.string.bill_entry_bonds) + ":" + Integer.toString(count));
            }
            button.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc475", ex);
        }
    }

    @Override
    public final void onDataReady() {

        try {
            // Users without discountAllowed see access denied and get no dialog.
            if (!storage.discountAllowed) {
                showMesDialog(R.string.msg_access_denied);
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage(getLang(R.string.msg_bill_resync_items));

            // Not cancelable, so the user must pick one of the three buttons. Yes and the
            // account-statement button go to ActionDialogListener modes 0 and 1.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.btn_yes_confirm), new ActionDialogListener(this, 0));

            builder.setNeutralButton(getLang(R.string.btn_cancel_confirm), new DialogClickListener4(24));

            builder.setNegativeButton(getLang(R.string.customer_account_statement), new ActionDialogListener(this, 1));

            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1170", ex);
        }
    }

    /**
     * Returns false only when multi-user is off, billType is 1 or 3, and type is 1. Every other
     * combination counts as locked, which turns off the remote-mode checks in isSaveAllowed and
     * validateItems.
     */
    public final boolean isEditLocked() {

        if (AppOptions.isMultiUserEnabled())
            return true;

        BillSettings billSettings = settings;
        if (billSettings.billType != 1 && billSettings.billType != 3)
            return true;
        return billSettings.type != 1;
    }

    /**
     * Reads every form value, then inserts when printReceiptCopy is true and updates otherwise. It
     * returns true whenever it gets that far, so failures reach the caller as exceptions.
     */
    public final boolean saveBillRecord(boolean filterBonds, boolean openImport, boolean printReceiptCopy) throws Exception {

        String temp = calendarEdit.getDate();
        String valueDate = calendarEdit.getDateTime();
        CalculatedBillTotals billTotals = buildBillTotals(getUnitFactor());
        String noteValue = registerNumberEdit.getStr();
        String selectedGuid = accountsEdit.getGUID();
        String selectedAccountOut = customersEdit.getGUID();
        String selectedStore = storesEdit.getGUID();
        String selectedCost = costEdit.getGUID();

        int payType = paymentSpinner.getNumber();
        String selectedCurrency = currencySpinner.getGUID();
        double currencyValue = currencyValueEdit.getDouble();

        // A zero rate is stored as 1, matching getUnitFactor.
        if (currencyValue == 0)
            currencyValue = 1;

        // noteField supplies the bill number, and registerNumberEdit supplies the register value
        // passed as noteValue.
        String number = noteField.getStr();

        if (printReceiptCopy) {
            // A new GUID is created for every insert, and defaultGuid is kept equal to it. If this
            // runs off the UI thread, ScreenRefreshTask is queued and its timing relative to the
            // insert is not fixed.
            currentGuid = ArbSQLGlobal.newGuid();
            defaultGuid = currentGuid;
            runOnUiThread(new ScreenRefreshTask(this, 0));

            insertBill(filterBonds, openImport, currentGuid, temp, valueDate, patternGUID, payType, number,
                    selectedGuid, selectedAccountOut, selectedStore, selectedCost, billTotals, selectedCurrency,
                    currencyValue, noteValue, "BillsPatternsGUID = '" + patternGUID + "'", false);
        } else {
            // The update keeps currentGuid as the row key and mirrors it into defaultGuid before
            // the call.
            runOnUiThread(new ScreenRefreshTask(this, 1));
            defaultGuid = currentGuid;

            updateBill(defaultGuid, temp, valueDate, patternGUID, payType, number, selectedGuid, selectedAccountOut,
                    selectedStore, selectedCost, billTotals, selectedCurrency, currencyValue, noteValue, false);
        }

        return true;
    }

    /**
     * Lists stored bills that may serve as originals. The candidates are limited to patterns whose
     * BillReturnGUID is this bill's pattern, then by input flag, customer and an optional GUID or
     * number in value1. The result is either shown in the dialog or rebound into an open dialog's
     * list.
     */
    public final void loadOriginalBills(SearchDialog searchDialog, String str1, String value1, boolean visible) {

        TableStatusList list;
        String billGUIDs, sql;

        list = new TableStatusList(8);

        String where1Str = " select GUID from BillsPatterns ";
        where1Str += " where BillReturnGUID = " + SqlQuoting.quotedGuid(patternGUID);
        ArbDbCursor cur1 = AppContext.getDatabase().rawQuery(where1Str);

        try {

            cur1.moveToFirst();
            billGUIDs = "";
            // Builds a comma-separated list of quoted pattern GUIDs, for example two patterns give
            // "(a, b)" with each item quoted. With no rows the string stays empty and no pattern
            // filter is applied later.
            while (!cur1.isAfterLast()) {
                if (!billGUIDs.equals(""))
                    billGUIDs += ", ";

                billGUIDs += SqlQuoting.quotedGuid(cur1.getGuid("GUID"));

                cur1.moveToNext();
            }

            if (!billGUIDs.equals(""))
                billGUIDs = "(" + billGUIDs + ")";
        } finally {
            if (cur1 != null)
                cur1.close();
        }

        String top1 = " select ";
        // MSSQL caps rows with TOP at the start of the query, and the other engine uses LIMIT at
        // the end; both use AppOptions.maxRows.
        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            top1 += " top " + Integer.toString(AppOptions.maxRows);

        sql = top1 + "  Bills.Number,    Bills.Date as Date,    Bills.DateTime,  ";

        // MSSQL needs CONVERT to join numbers into text. The other branch concatenates the columns
        // directly.
        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
            sql += "  CONVERT(varchar, BillsPatterns.Number) + '_' + CONVERT(varchar, Bills.Number) as Code,    BillsPatterns.Name + '_' + CONVERT(varchar, Bills.Number) as Name,   BillsPatterns.LatinName + '_' + CONVERT(varchar, Bills.Number) as LatinName, ";
        else
            sql += "  BillsPatterns.Number + '_' + Bills.Number as Code,    BillsPatterns.Name + '_' + Bills.Number as Name,   BillsPatterns.LatinName + '_' + Bills.Number as LatinName, ";

        sql += "  Bills.GUID,   Customers.Name as Notes,    Bills.BillsPatternsGUID as Extra0GUID,   BillsPatterns.IsInput,   Bills.PayType as Hold1,   Bills.CustGUID as Extra1GUID  from Bills  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  left join Customers on Customers.GUID = Bills.CustGUID  where BillsPatterns.Type = 1 and Bills.IsRecycleBin = 0 ";
        // Only bills whose IsInput equals the negation of isViewOnly are listed.
        sql += " and IsInput = " + ArbConvert.BoolToSql(!settings.isViewOnly);

        if (!billGUIDs.equals(""))
            sql += " and BillsPatternsGUID in " + billGUIDs;

        // The customer filter is skipped for both the empty customer and the default customer, so
        // those list all customers' bills.
        if (!str1.equals("00000000-0000-0000-0000-000000000000")
                && !str1.equals(settings.defCustGUID))
            sql += " and Bills.CustGUID = '" + str1 + "'";

        // A GUID in value1 filters by bill GUID, and a positive integer filters by number.
        // Anything else, including "0", adds no filter.
        if (!value1.equals("") && ArbSQLGlobal.isValueGUID(value1))
            sql += " and Bills.GUID = '" + value1 + "'";
        else if (!value1.equals("") && ArbConvert.StrToInt(value1) > 0)
            sql += " and Bills.Number = " + value1;

        sql += " order by Bills.DateTime DESC ";
        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
            sql += " LIMIT " + Integer.toString(AppOptions.maxRows);

        list.loadRows(null, searchDialog.dialog, AppContext.getDatabase(), sql, false, "", AppContext.getNameColumn(), -1, AppOptions.isShowImageCard);

        list.pickerHelper = new PosSelectHandler(this, searchDialog, 1);

        // visible false expects searchDialog to be open already and only swaps the adapter of its
        // listViewSearch.
        if (visible) {
            searchDialog.show(list, true);
        } else {
            ListView lv = (ListView) searchDialog.dialog.findViewById(R.id.listViewSearch);
            lv.setAdapter(list);
        }

    }

    /**
     * With flag true, the given rate is kept and the index is cached, so setCurrencyIndex will not
     * overwrite the rate for that index. With flag false, the rate is reloaded through
     * setCurrencyIndex.
     */
    public final void setCurrency(String guid, double value, boolean flag) {

        try {
            currencySpinner.selectByGuid(guid);
            if (flag) {
                currencyIndex = currencySpinner.getIndex();
                currencyValueEdit.setDouble(value);
            } else {
                setCurrencyIndex(currencySpinner.getIndex());
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1126", ex);
        }
    }

    /**
     * Reports whether no other active bill already uses this register number. A blank or
     * whitespace-only number is always unique. The search is limited to the given customer when
     * one is set and excludes billGuid when set. Example: "A1" used by the same customer on
     * another bill gives false.
     */
    public static boolean isBillNumberUnique(String billGuid, String custGuid, String registerNumber) {

        if (!registerNumber.trim().equals("")) {
            // the register number is typed by the user, so its quotes are doubled for the SQL literal
            String whereStr = "Bills.IsRecycleBin = 0 and NumberRegester = '" + registerNumber.replace("'", "''") + "'";
            if (!custGuid.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and CustGUID = " + SqlQuoting.quotedGuid(custGuid);
            if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
                whereStr += " and GUID <> " + SqlQuoting.quotedGuid(billGuid);
            if (AppContext.getDatabase().getCount("Bills", whereStr) != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void deleteCurrentRow() throws Exception {

        BillSettings billSettings = settings;
        // isDeleteFinal chooses a permanent delete over moving the bill to the recycle bin. Both
        // paths then reload the search list with an empty filter.
        if (billSettings.isDeleteFinal) {
            AppStorage.deleteBill(currentGuid, storesEdit.getGUID(), billSettings.isViewOnly);
            loadSearchResults("");
        } else {
            AppStorage.recycleBill(currentGuid, storesEdit.getGUID(), billSettings.isViewOnly);
            loadSearchResults("");
        }
    }

    /**
     * Checks a return bill against its original. An original must be set, no other active bill may
     * already reference it, and the item quantities are compared by the adapter. The current bill
     * is excluded from that count so it can be saved again.
     */
    public final boolean checkBillItems(int payType, String billGuid, String custGuid) throws Exception {

        String originalCustGuid = "00000000-0000-0000-0000-000000000000";
        int originalPayType;

        if (referenceGUID.equals("00000000-0000-0000-0000-000000000000")) {
            showMesDialog(R.string.msg_return_original_required);
            return false;
        }

        String whereStr = "ReferenceGUID = '" + referenceGUID + "' and (IsRecycleBin = 0) ";
        if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
            whereStr += " and GUID <> " + SqlQuoting.quotedGuid(billGuid);

        if (AppContext.getDatabase().getCount("Bills", whereStr) > 0) {
            showMesDialog(R.string.msg_original_has_return);
            return false;
        }

        String sql = "select CustGUID, PayType from Bills where GUID = '" + referenceGUID + "'";
        ArbDbCursor cur1 = AppContext.getDatabase().rawQuery(sql);

        try {

            cur1.moveToFirst();
            // When the original row is missing, the customer stays the empty GUID and the pay type
            // defaults to 0 before the quantity check.
            if (!cur1.isAfterLast()) {
                originalCustGuid = cur1.getGuid("CustGUID");
                originalPayType = cur1.getInt("PayType");
            } else {
                originalPayType = 0;
            }
        } finally {
            if (cur1 != null)
                cur1.close();
        }

        return itemsAdapter.checkItemQuantities("BillItems", referenceGUID, originalCustGuid, custGuid, originalPayType,
                payType, isSaleReturn());
    }

    /**
     * Steps the detail level by step (+1, -1 or 0) and hides one more group of header views per
     * level. step 0 only reapplies the stored level. The level is saved to options only when it
     * changes.
     */
    public final void updateViewVisibility(int step) {

        if (AppOptions.isPartCurrency) {
            try {
                // With currencies, the level ranges from 0 to 4. Example: at 4 a +1 step returns
                // at once, leaving views and options untouched.
                if ((step == 1 && SettingsActivity.indexViewBill >= 4)
                        || (step == -1 && SettingsActivity.indexViewBill == 0))
                    return;
                if (step == 1)
                    SettingsActivity.indexViewBill++;
                if (step == -1)
                    SettingsActivity.indexViewBill--;

                // Levels hide cumulatively: 1 hides the first row and store, 2 the currency row, 3
                // payment and account, and 4 the customer row.
                if (SettingsActivity.indexViewBill > 0) {
                    findViewById(R.id.bill_view_level1_a).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level1_b).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level1_c).setVisibility(View.GONE);
                    findViewById(R.id.bill_store_label).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_view_level1_a).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level1_b).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level1_c).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_store_label).setVisibility(View.VISIBLE);
                }

                if (SettingsActivity.indexViewBill > 1) {
                    findViewById(R.id.bill_currency_spinner).setVisibility(View.GONE);
                    findViewById(R.id.bill_currency_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_currency_rate_edit).setVisibility(View.GONE);
                    findViewById(R.id.bill_currency_rate_label).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_currency_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_currency_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_currency_rate_edit).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_currency_rate_label).setVisibility(View.VISIBLE);
                }

                if (SettingsActivity.indexViewBill > 2) {
                    findViewById(R.id.bill_payment_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_payment_spinner).setVisibility(View.GONE);
                    findViewById(R.id.bill_account_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_account_edit).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_payment_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_payment_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_account_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_account_edit).setVisibility(View.VISIBLE);
                }

                if (SettingsActivity.indexViewBill > 3) {
                    findViewById(R.id.bill_customer_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_customer_row).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level4_c).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level4_d).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_customer_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_customer_row).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level4_c).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level4_d).setVisibility(View.VISIBLE);
                }

                findViewById(R.id.pos_view_less).setEnabled(SettingsActivity.indexViewBill != 0);
                findViewById(R.id.pos_view_more).setEnabled(SettingsActivity.indexViewBill != 4);

                if (step != 0)
                    AppOptions.setIntOption("indexViewBill", SettingsActivity.indexViewBill);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc463", ex);
            }
        } else {
            try {
                // Without currencies, the range is 0 to 3, and payment, account and customer move
                // up one level each.
                if ((step == 1 && SettingsActivity.indexViewBill >= 3)
                        || (step == -1 && SettingsActivity.indexViewBill == 0))
                    return;
                if (step == 1)
                    SettingsActivity.indexViewBill++;
                if (step == -1)
                    SettingsActivity.indexViewBill--;

                if (SettingsActivity.indexViewBill > 0) {
                    findViewById(R.id.bill_view_level1_a).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level1_b).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level1_c).setVisibility(View.GONE);
                    findViewById(R.id.bill_store_label).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_view_level1_a).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level1_b).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level1_c).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_store_label).setVisibility(View.VISIBLE);
                }
                if (SettingsActivity.indexViewBill > 1) {
                    findViewById(R.id.bill_payment_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_payment_spinner).setVisibility(View.GONE);
                    findViewById(R.id.bill_account_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_account_edit).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_payment_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_payment_spinner).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_account_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_account_edit).setVisibility(View.VISIBLE);
                }

                if (SettingsActivity.indexViewBill > 2) {
                    findViewById(R.id.bill_customer_label).setVisibility(View.GONE);
                    findViewById(R.id.bill_customer_row).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level4_c).setVisibility(View.GONE);
                    findViewById(R.id.bill_view_level4_d).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.bill_customer_label).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_customer_row).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level4_c).setVisibility(View.VISIBLE);
                    findViewById(R.id.bill_view_level4_d).setVisibility(View.VISIBLE);
                }

                // without currency support the currency row always stays hidden
                findViewById(R.id.bill_currency_spinner).setVisibility(View.GONE);
                findViewById(R.id.bill_currency_label).setVisibility(View.GONE);
                findViewById(R.id.bill_currency_rate_edit).setVisibility(View.GONE);
                findViewById(R.id.bill_currency_rate_label).setVisibility(View.GONE);

                findViewById(R.id.pos_view_less).setEnabled(SettingsActivity.indexViewBill != 0);
                findViewById(R.id.pos_view_more).setEnabled(SettingsActivity.indexViewBill != 3);
                if (step != 0)
                    AppOptions.setIntOption("indexViewBill", SettingsActivity.indexViewBill);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc463", ex);
            }
        }
    }

    /**
     * Binds and configures every edit before super.startSetting runs. Read-only limits are applied
     * after it. Change listeners are attached while isInitializing is true, so setting initial
     * values does not trigger them.
     */
    @Override
    public void startSetting() {

        BillSettings billSettings;

        isModified = true;
        isReadOnly = true;

        hideSecondName = false;
        hideLatinName = false;

        boolean showAdditional = SettingsActivity.isShowAdditionalBill;
        hasPicture = showAdditional;
        hasColorButton = showAdditional;
        if (showAdditional) {
            findViewById(R.id.bill_additional_layout).setVisibility(View.VISIBLE);
        }

        calendarEdit = (CalendarEdit) findViewById(R.id.bill_date_edit);
        calendarEdit.bindHost(this);

        billSettings = settings;

        // The date stays editable only if the settings allow it and the user has
        // allow_changes_date.
        if (!billSettings.isAllowModifiedDate || !AppStorage.isViewIdState("allow_changes_date"))
            calendarEdit.setEnabled(false);

        registerNumberEdit = (ArbDBEditText) findViewById(R.id.bill_register_number_edit);
        registerNumberEdit.setHint(getLang(R.string.register_number));

        accountsEdit = (AccountsEdit) findViewById(R.id.bill_account_edit);
        accountsEdit.labelView = (TextView) findViewById(R.id.bill_account_label);
        // The account edit's hold slots map to the account's currency columns, so a selected
        // account carries its currency data.
        accountsEdit.hold1Field = "CurrencyGUID";
        accountsEdit.hold2Field = "UseCurrencyID";
        accountsEdit.hold3Field = "UseTieID";
        accountsEdit.hold4Field = "IsUseTieDef";
        accountsEdit.holdDoubleField = "CurrencyVal";

        // The account is cleared and then set to the default cash account, so a new form starts
        // with that account.
        accountsEdit.loadPostableAccounts(this);
        accountsEdit.clear();
        accountsEdit.setGUID(billSettings.defCashAccGUID);

        customersEdit = (CustomersEdit) findViewById(R.id.bill_customer_edit);
        customersEdit.labelView = (TextView) findViewById(R.id.bill_customer_label);
        customersEdit.hold1Field = "DefPrice";
        customersEdit.hold4Field = "AccountGUID";

        customersEdit.loadCustomers(this);
        customersEdit.clear();

        // An empty filter starts as visible customers only, so the balance-type clause below can
        // always be appended with "and".
        if (customersEdit.whereClause.equals("")) {
            customersEdit.whereClause = "(IsView = 1)";
        }

        // billType 0 or 2, or type 1 with billType 4, allows accounts with TypeBalance 0 or 2.
        // billType 1 or 3, or type 1 with billType 5, allows 0 or 1. Other combinations keep the
        // plain visibility filter.
        if (billSettings.billType == 0 || billSettings.billType == 2
                || (billSettings.type == 1 && billSettings.billType == 4))
            customersEdit.whereClause = customersEdit.whereClause
                    + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 2) ";
        else if (billSettings.billType == 1 || billSettings.billType == 3
                || (billSettings.type == 1 && billSettings.billType == 5))
            customersEdit.whereClause = customersEdit.whereClause
                    + " and  AccountGUID in (select GUID from Accounts where TypeBalance = 0 or TypeBalance = 1) ";

        storesEdit = (StoresEdit) findViewById(R.id.store_lookup_edit);
        storesEdit.labelView = (TextView) findViewById(R.id.bill_store_label);

        storesEdit.loadViewStores(this);
        storesEdit.setGUID(billSettings.defStoreGUID);

        costEdit = (CostEdit) findViewById(R.id.bill_cost_edit);
        costEdit.loadCostCenters(this);
        costEdit.setHint(getLang(R.string.rep_cost_center));

        paymentSpinner = (PaymentSpinner) findViewById(R.id.bill_payment_spinner);
        paymentSpinner.loadOptions(this, billSettings.isPayBank, billSettings.isPayCard,
                billSettings.isPayGift, billSettings.isPayPaypal);

        currencySpinner = (CurrencySpinner) findViewById(R.id.bill_currency_spinner);
        currencySpinner.loadCurrencies(this, false, false);

        currencyValueEdit = (ArbDBEditTotal) findViewById(R.id.bill_currency_rate_edit);
        bindButtons(true);

        super.startSetting();

        // Each read-only setting is enforced only for users without discountAllowed.
        if (billSettings.isAccReadonly && !AppStorage.discountAllowed) {
            accountsEdit.setReadOnly();
        }
        if (!AppStorage.discountAllowed && (billSettings.isCustReadonly)) {
            customersEdit.setReadOnly();
        }
        if (!AppStorage.discountAllowed && (billSettings.isPayReadonly)) {
            paymentSpinner.setEnabled(false);
        }
        if (!AppStorage.discountAllowed && (billSettings.isCurrencyReadonly)) {
            currencySpinner.setEnabled(false);
        }
        if (!AppStorage.discountAllowed && (billSettings.isCostReadonly)) {
            costEdit.setEnabled(false);
        }
        if (!AppStorage.discountAllowed && (billSettings.isStoreReadonly)) {
            storesEdit.setEnabled(false);
        }
        isInitializing = true;

        customersEdit.setOnSetGuid(new AccountChangeListener(this, 0));
        accountsEdit.setOnSetGuid(new AccountChangeListener(this, 1));
        // Runs before the currency spinner's selection listener is attached, so the initial
        // selection made here does not go through ItemSelectionDispatcher.
        setupCurrency();
        paymentSpinner.setOnSetSpinner(new AccountChangeListener(this, 2));
        currencySpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 4));

        LinearLayout firstLayout = (LinearLayout) findViewById(R.id.bill_first_layout);
        firstLayout.setTag(6);
        firstLayout.setOnClickListener(new ClickActionListener(this, 7));

        LinearLayout secondLayout = (LinearLayout) findViewById(R.id.bill_second_layout);
        secondLayout.setTag(7);
        secondLayout.setOnClickListener(new ClickActionListener(this, 7));

        updateButtonVisibility();

        isInitializing = false;

        // Bill kinds outside the customer-side set (billType 1 or 3, or type 1 with billType 5)
        // relabel the customer field as supplier.
        if (billSettings.billType != 1 && billSettings.billType != 3
                && (billSettings.type != 1 || billSettings.billType != 5))
            ((TextView) findViewById(R.id.bill_customer_label)).setText(getLang(R.string.supplier));

        // Step 0 applies the stored detail level without changing or saving it.
        updateViewVisibility(0);

        totalEdit.setReadOnly();
        totalFinalEdit.setReadOnly();

        updateButtonVisibility();

        // For appType 4 or 6, the customer, account and store rows are hidden regardless of the
        // detail level set just above.
        if (storage.appType == 4 || storage.appType == 6) {
            findViewById(R.id.bill_customer_label).setVisibility(View.GONE);
            findViewById(R.id.bill_customer_row).setVisibility(View.GONE);
            findViewById(R.id.bill_account_label).setVisibility(View.GONE);
            findViewById(R.id.bill_account_edit).setVisibility(View.GONE);
            findViewById(R.id.bill_store_label).setVisibility(View.GONE);
            findViewById(R.id.bill_view_level1_c).setVisibility(View.GONE);
            findViewById(R.id.bill_view_level1_a).setVisibility(View.GONE);
            findViewById(R.id.bill_view_level1_b).setVisibility(View.GONE);
            findViewById(R.id.bill_pos_only_row1).setVisibility(View.GONE);
            findViewById(R.id.bill_pos_only_row2).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSetupHook() {
        super.onSetupHook();

        // A fresh form has no original bill, so checkBillItems will ask for one until a record
        // sets referenceGUID.
        referenceGUID = "00000000-0000-0000-0000-000000000000";
        updateButtonsState(false, false);
        updateEntryBondsButton(0);
    }

    public final void setupCurrency() {
        BillSettings billSettings;

        billSettings = settings;
        try {
            // Without a default currency, the spinner's previous selection is restored with a rate
            // of 1. With one, the cache is set to -1 first so setCurrencyIndex always loads that
            // currency's rate.
            if (isEmptyGuid(billSettings.defCurrencyGUID)) {
                currencySpinner.restoreSelection();
                currencyIndex = currencySpinner.getIndex();
                currencyValueEdit.setDouble(1);
            } else {
                currencySpinner.selectByGuid(billSettings.defCurrencyGUID);
                currencyIndex = -1;
                setCurrencyIndex(currencySpinner.getIndex());
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1031", ex);
        }
    }

    /**
     * Sets the price decimals from the currency. When index equals the spinner's selectedIndex,
     * the rate is locked at 1 and the cache is cleared. Otherwise the rate field is enabled and
     * the dated rate is loaded only when the index differs from the cached one. Example: moving
     * from index 2 to 3 loads the rate, and choosing 3 again keeps a typed rate.
     */
    public final void setCurrencyIndex(int index) {

        try {
            DecimalsPrice = currencySpinner.getDecimals();
            if (currencySpinner.selectedIndex == index) {
                currencyValueEdit.setEnabled(false);
                currencyValueEdit.setDouble(1);
                currencyIndex = -1;
            } else {
                currencyValueEdit.setEnabled(true);
                if (currencyIndex == index)
                    return;
                currencyIndex = index;

                currencyValueEdit.setDouble(AppContext.getCurrencyRate(currencySpinner.getGUID(), calendarEdit.getDate()));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc520", ex);
        }
    }

    /**
     * Loads one bill with counts of related rows and its entry number. A bill with BillExtra rows
     * is not opened here. Otherwise it fills referenceGUID, the original-bill label, the form
     * fields and the items, then hands the still-open cursor to UiActionTask.
     */
    @Override
    public final void selectRecord(int index, String str) throws Exception {

        String guid, sql, billGuid;

        super.selectRecord(index, str);

        sql = " select GUID, Number, Date, PayType, Notes, Color, Printer, ReferenceGUID, NumberRegester, EditorGUID, IsPosted, CustAccGUID, CustGUID, StoreGUID, CostGUID, EntryGUID, IsImport, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius, PayCash, PayBank, PayPoints, CurrencyGUID, CurrencyVal, SecurityID, IsRecycleBin, ModifiedDate, UserGUID, ";
        sql += " (select count(*) from BillExtra where BillExtra.ParentGUID = Bills.GUID) as ExtraCount, ";
        sql += " (select count(*) from TransferOperation where TransferOperation.BillOutGUID = Bills.GUID or TransferOperation.BillInGUID = Bills.GUID) as TransferCount, ";
        sql += " (select count(*) from AssembleOperation where AssembleOperation.BillOutGUID = Bills.GUID or AssembleOperation.BillInGUID = Bills.GUID) as AssembleCount, ";
        sql += " (select Number from EntryBonds where EntryBonds.GUID = Bills.EntryGUID) as EntryNum ";
        sql += " from Bills where GUID = '" + str + "'";

        ArbDbCursor cur1 = AppContext.getDatabase().rawQuery(sql);
        cur1.moveToFirst();

        if (!cur1.isAfterLast()) {
            // The cursor is closed on this path because no task takes it.
            if (cur1.getInt("ExtraCount") > 0) {
                showMesDialog(getLang(R.string.msg_bill_has_extra_data) + "\n" + getLang(R.string.msg_bill_open_from_data));

                runOnUiThread(new ScreenRefreshTask(this, 2));

                cur1.close();
                return;
            }

            guid = cur1.getGuid("ReferenceGUID");
            referenceGUID = guid;

            // postToUi receives an empty string when there is no original. Otherwise it receives
            // the original's pattern name joined to its number with "_".
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
                postToUi("");
            else {

                sql = "";

                if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    sql += " select   BillsPatterns.Name + '_' + CONVERT(varchar, Bills.Number) as Name,   BillsPatterns.LatinName + '_' + CONVERT(varchar, Bills.Number) as LatinName ";
                else
                    sql += " select   BillsPatterns.Name + '_' + Bills.Number as Name,   BillsPatterns.LatinName + '_' + Bills.Number as LatinName ";

                sql += " from Bills  inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID  where Bills.GUID = '" + guid + "'";

                postToUi(AppContext.getDatabase().getValueSQL(sql, AppContext.getNameColumn(), ""));
            }

            loadFromCursor(cur1);
            billGuid = cur1.getGuid("GUID");

            itemsAdapter.queryBillItems(billGuid);

            runOnUiThread(new UiActionTask(this, cur1, 14));

        } else {
            cur1.close();
        }

    }

    @Override
    public final void printWithOptions(View v, boolean invoiceMode, boolean orderMode, boolean forcePrint, boolean renderVisibleFormOnly) {
        // reverseInvoiceMode flips the caller's invoiceMode before any branch uses it.
        invoiceMode = AppOptions.reverseInvoiceMode ? !invoiceMode : invoiceMode;
        // Only when renderVisibleFormOnly is set and canPrintNow refuses does printing go through
        // validation and a save on BillSaveThread. Otherwise BackgroundActionThread mode 1 starts
        // directly without the save checks.
        if (renderVisibleFormOnly && !canPrintNow()) {
            if (!validateBeforeSave())
                return;
            if (!isSaveAllowed())
                return;
            try {
                showMessageOnUi(v, R.string.pos_saving, false);
                BillSaveThread h = new BillSaveThread(this, v, renderVisibleFormOnly, invoiceMode, orderMode, forcePrint, 0);
                h.start();
            } catch (Exception ex) {
                ArbGlobal.addError("Acc896", ex);
            }
        } else {
            showMessageOnUi(v, R.string.pos_saving, false);
            new BackgroundActionThread(this, invoiceMode, orderMode, forcePrint, v, 1).start();
        }
    }
}
