/*
 * Drives a journal-style document form: a header (date, currency and rate, an optional account and
 * note) plus a list of account lines. Lines typed into the entry fields go through addItem and
 * insertAccountRow into the items3 array, refreshItems(false) hands them to itemsAdapter, and
 * refreshContent recomputes the debit, credit and profit totals shown under the list. Saving runs
 * validateBeforeSave, then saveNewRecord inserts a header row or saveRecord updates one, and the
 * lines are written by itemsAdapter. The isSimpleSearch flag switches between two layouts: the
 * simple one has no account, pattern or note columns and posts its lines through
 * postSimpleJournal. startSetting must run before anything else, because it looks up every view
 * field and wires the listeners the other methods rely on.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.CurrencySpinner;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Keeps the form state between the BondActivity hooks it overrides; the view fields below stay
 * null until startSetting looks them up.
 */
public abstract class BaseDocumentActivity extends BondActivity {

    /**
     * Header account picker; startSetting looks it up only when isSimpleSearch is false, so every
     * use in this class sits behind that check.
     */
    public AccountsEdit accountEdit;
    /**
     * Picks the account of the next line: addItem passes its GUID to insertAccountRow as the
     * account and sets it back to the all-zero GUID once the line is added.
     */
    public AccountsEdit costCenterEdit;
    public CalendarEdit dateEdit;
    public ArbDbEditButton noteButton;
    public CurrencySpinner currencySpinner;
    /**
     * Exchange rate of the header currency; a value of 0 is read as 1 by getRate and by both save
     * methods.
     */
    public ArbDBEditTotal rateTotal;
    public ArbDBEditText amountText;
    public ArbDBEditText priceText;
    public ArbDBEditText discountText;
    public ArbDBEditText taxText;
    public ArbDBEditTotal expectedTotal;
    public ArbDBEditTotal actualTotal;
    public ArbDBEditTotal profitTotal;
    public CurrencySpinner secondCurrencySpinner;
    /**
     * Rate of the second currency; addItem uses it for a new line only when a second currency is
     * selected.
     */
    public ArbDBEditTotal convertedTotal;
    public CostEdit costEdit;
    public ArbDBEditText descriptionText;
    public ArbDbButton addButton2;

    /**
     * Read only in startSetting, so it must be set before that runs; when true and defAccFaceGuid
     * is set, costCenterEdit is limited to children of that account.
     */
    public boolean filterByParent = false;
    public boolean resetPending = true;
    /** GUID of the document's pattern (Bonds: the PatternsGUID extra), stored as BondsPatternsGUID. */
    public String patternsGuid = "00000000-0000-0000-0000-000000000000";
    /** Set once a document has been loaded into the form (setLoaded), cleared while one loads. */
    public boolean initialized = false;
    /** Set while a copied document is shown: its import flag is not taken over. */
    public boolean isCopyMode = false;

    /**
     * Owns the rows shown in the list and the totals; the save methods hand it the document GUID
     * so it can write the lines.
     */
    public final JournalLineAdapter itemsAdapter = new JournalLineAdapter();
    /**
     * Index of the last filled slot in items3, so -1 means no pending rows and itemCount + 1 is
     * the row count passed to loadRows. It is set back to -1 before each reload from the database.
     */
    public int itemCount = -1;
    /**
     * Fixed buffer for the lines built by insertAccountRow, at most 1000 slots, filled from index
     * 0 upward.
     */
    public final ItemData[] items3 = new ItemData[1000];

    /**
     * With dataChanged false, the rows held in items3 are pushed into the adapter as they are.
     * With dataChanged true, the adapter reloads the lines of currentGuid from the database. In
     * both cases the adapter is then reattached and hidden columns are collapsed again.
     */
    public final void refreshItems(boolean dataChanged) throws Exception {
        ListView listView = (ListView) findViewById(R.id.invoices_listItems);
        // This path keeps the in-memory rows; the read-only flag is copied first so rows added to
        // a read-only document stay locked.
        if (!dataChanged && itemsAdapter != null) {
            itemsAdapter.readOnly = isReadOnly;
            this.itemsAdapter.loadRows(this.items3, itemCount + 1, "00000000-0000-0000-0000-000000000000", currentGuid,
                    getCurrencyGuid(), getRate(), dataChanged);
        } else {
            // The simple and pattern layouts pass currentGuid and the all-zero GUID in swapped
            // argument positions, so keep each call matched to its branch.
            if (isSimpleSearch) {
                this.itemsAdapter.load(this, listView, this.items3, currentGuid, "00000000-0000-0000-0000-000000000000",
                        dateEdit.getDate(), getCurrencyGuid(), getRate(), this.settings, this.isSimpleSearch,
                        dataChanged, isReadOnly);
            } else {
                this.itemsAdapter.load(this, listView, this.items3, "00000000-0000-0000-0000-000000000000", currentGuid,
                        dateEdit.getDate(), getCurrencyGuid(), getRate(), this.settings, this.isSimpleSearch,
                        dataChanged, isReadOnly);
            }
        }
        // Reattaching after every load makes the list redraw with the rows just loaded.
        listView.setAdapter(itemsAdapter);
        // The debit and credit column headers follow the same settings that startSetting uses to
        // hide the entry fields.
        if (!settings.isFieldDebit) {
            findViewById(R.id.tvAmountE).setVisibility(View.GONE);
        }
        if (!settings.isFieldCredit) {
            findViewById(R.id.tvPriceE).setVisibility(View.GONE);
        }
    }

    /**
     * Becomes true only at the end of startSetting, after the first refreshItems, so other code
     * can tell whether the views are ready.
     */
    public boolean settingsLoaded = false;
    /**
     * Spinner positions captured after a reset to defaults; startSetting runs resetCurrencies
     * before attaching the spinner listeners.
     */
    public int currencyIndex = -1;
    public int secondCurrencyIndex = -1;

    /**
     * Puts both currencies back to their defaults with a rate of 1 and no second-currency rate; a
     * failure is logged under Acc1032 and the form keeps what it had.
     */
    public final void resetCurrencies() {
        try {
            currencySpinner.selectDefault();
            secondCurrencySpinner.selectDefault();
            currencyIndex = currencySpinner.getIndex();
            secondCurrencyIndex = secondCurrencySpinner.getIndex();
            // The default currency is given a rate of 1, so a fresh document needs no rate entry.
            rateTotal.setDouble(1);
            convertedTotal.setText("");
        } catch (Exception exc) {
            ArbGlobal.addError("Acc1032", exc);
        }
    }

    /**
     * Edit mode 2 shows the hold button (pattern layout only) and disables shiftButton2; mode 1
     * does the reverse. The saveShown argument is not read here.
     */
    public final void setEditMode(boolean isEditMode, boolean saveShown) {
        if (isEditMode && !isSimpleSearch) {
            findViewById(R.id.listItemsHoldButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.listItemsHoldButton).setVisibility(View.GONE);
        }
        // updateModes and setButtonState get the same mode code, 1 outside editing and 2 while
        // editing.
        if (!isEditMode) {
            findViewById(R.id.shiftButton2).setEnabled(true);
            updateModes(1);
            setButtonState(1);
        } else {
            findViewById(R.id.shiftButton2).setEnabled(false);
            updateModes(2);
            setButtonState(2);
        }
    }

    /**
     * Updates the shown document in place: the base class runs first, then the header row is
     * rewritten and the lines are saved again under currentGuid.
     */
    @Override
    public final boolean saveRecord(boolean saveNew, boolean resetAfterSave) throws Exception {
        super.saveRecord(saveNew, resetAfterSave);
        String date = dateEdit.getDate();
        String datetime = dateEdit.getDateTime();
        // The Notes column is filled from codeField, while the NumberRegester column gets
        // noteButton's text.
        String notes = codeField.getStr();
        int totalItems = itemsAdapter.getActiveCount();
        // The next default record becomes the one just saved.
        defaultGuid = currentGuid;

        String note = "";
        String accountGuid2 = "00000000-0000-0000-0000-000000000000";

        // Without an account field, the account stays the all-zero GUID and the note stays empty.
        if (!isSimpleSearch && !settings.hideAccount) {
            accountGuid2 = accountEdit.getGUID();
            note = noteButton.getStr();
        }
        // The bind order below must follow this placeholder order exactly: eleven common values,
        // then the three pattern-only values when not simple, then the GUID for the where clause.
        String update = " update " + tableName + " set  Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, "
                + "SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, " + "ModifiedDate = ?, UserGUID = ? ";
        if (!isSimpleSearch) {
            update += " , BondsPatternsGUID = ?, NumberRegester = ?, AccountGUID = ? ";
        }
        update += " where GUID = ? ";
        // A fresh statement is compiled for each save, because the SQL text depends on
        // isSimpleSearch.
        ArbDbStatement statement = AppContext.getDatabase().compileStatement(update);
        int i = 1;
        statement.bindDate(i++, date);
        statement.bindDateTime(i++, datetime);
        statement.bindStr(i++, notes);
        statement.bindGuid(i++, getCurrencyGuid());
        statement.bindDouble(i++, getRate());
        statement.bindInt(i++, securityLevel);
        statement.bindBool(i++, AppContext.settingsHolder.isOffline);
        statement.bindInt(i++, AppContext.getDeviceSave());
        statement.bindInt(i++, AppContext.deviceId);
        statement.bindDateTime(i++, AppContext.getDateTimeNow());
        statement.bindGuid(i++, AppContext.currentUserGuid);
        if (!isSimpleSearch) {
            // The patternsGuid field goes into BondsPatternsGUID. accountGuid2, read from
            // accountEdit, goes into AccountGUID.
            statement.bindGuid(i++, patternsGuid);
            statement.bindStr(i++, note);
            statement.bindGuid(i++, accountGuid2);
        }
        // The GUID is always bound last to match the trailing where clause, whichever layout added
        // the extra columns.
        statement.bindGuid(i++, currentGuid);
        statement.executeUpdate();

        String currencyGuid = currencySpinner.getGUID();
        double currencyVal = rateTotal.getDouble();
        // A zero rate would zero every converted line amount, so it is stored as 1; for example,
        // an empty rate field saves lines at rate 1.
        if (currencyVal == 0) {
            currencyVal = 1;
        }
        // The simple layout posts its lines through postSimpleJournal; the pattern layout saves
        // them through saveItems along with the bill GUID, the header account and the security
        // level.
        if (this.isSimpleSearch) {
            this.itemsAdapter.postSimpleJournal(this.currentGuid, currencyGuid, currencyVal, date, datetime);
        } else {
            this.itemsAdapter.saveItems(this.currentGuid, date, datetime, billGuid, accountGuid2, currencyGuid,
                    currencyVal, securityLevel);
        }

        // update card info
        updateCardInfo(currentIndex, currentGuid, 1, 0, totalItems);

        // The record buttons are refreshed after editing an existing card, as after saveNewRecord.
        updateControls();

        showMes(R.string.msg_savechanges);

        return true;
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. Only a
     * document whose date passes isBackDate and whose rate check passes reaches the base
     * validation.
     */
    @Override
    public final boolean validateBeforeSave() {
        try {
            // Any half-typed line still in the entry fields is added first, without warnings, so
            // it takes part in the checks below.
            addItem(false);
            String currencyGuid = currencySpinner.getGUID();
            double currencyVal = rateTotal.getDouble();

            JournalLineAdapter itemsDt = itemsAdapter;
            BondsPatternSettings settings = this.settings;
            // Check that both totals balance
            if (isSimpleSearch || settings.hideAccount) {
                boolean allOk;
                try {
                    runOnUiThread(new UiTask(this, 2));
                    // The totals are compared as formatted strings, so two sums that differ only
                    // below the shown precision count as balanced; an exception counts as
                    // unbalanced.
                    allOk = priceFormat(itemsDt.totalDebit()).equals(priceFormat(itemsDt.totalCredit()));
                } catch (Exception error){
                    allOk = false;
                    ArbGlobal.addError("Acc536", error);
                }

                if (!allOk) {
                    AppContext.showMessage(R.string.msg_quantityBalance);
                    return false;

                }
            }
            // Check item count
            if (itemsDt.getActiveCount() == 0) {
                // A document needs at least one active line.
                AppContext.showMessage(R.string.msg_accItemMin);
                return false;
            }

            // Check account
            if (!isSimpleSearch && !settings.hideAccount) {
                // The pattern layout with a visible account also needs a valid header account and,
                // where the setting makes it mandatory, a note.
                String note = noteButton.getStr();
                String invalidAccount = "00000000-0000-0000-0000-000000000000";
                String accountGuid = accountEdit.getGUID();

                boolean validAccount = true;
                // The all-zero GUID means no account was chosen, which is rejected.
                if (accountGuid.equals(invalidAccount)) {
                    validAccount = false;
                } else {
                    try {
                        int j;
                        JournalLineAdapter itemsDt2 = itemsAdapter;
                        // Loops over the adapter's first mode rows and looks only at those whose
                        // code indexOfGuid does not find, the same test refreshContent and
                        // buildPrintData use for active lines.
                        for (j = 0; j < itemsDt2.mode; j ++) {
                            if (itemsDt2.indexOfGuid(itemsDt2.rows[j].code) == -1) {
                                String itemTaxGuid = itemsDt2.rows[j].barcode;
                                // barcode holds the line's account GUID, set by insertAccountRow,
                                // so the header account may not also appear as the account of an
                                // active line.
                                if (itemTaxGuid.equals(accountGuid)) {
                                    validAccount = false;
                                    break;
                                }
                            }
                        }
                    } catch (Exception error){
                        ArbGlobal.addError("Acc013", error);
                    }
                }
                if (!validAccount) {
                    AppContext.showMessage(R.string.msg_accMid);
                    return false;
                }
                // An empty note is rejected only when isMandatoryNumberRegester is set.
                if (settings.isMandatoryNumberRegester && note.equals("")) {
                    AppContext.showMessage(R.string.msg_accFillNoteRequired);
                    return false;
                }
            }

            // check date and exchange values
            String dateNoTime = dateEdit.getDateNoTime();
            // When isBackDate returns true, the rate and currency are checked before the base
            // validation runs.
            if (isBackDate(dateNoTime)) {
                // A zero rate on a back-dated document shows the exchange warning and the method
                // then returns false.
                if (currencyVal == 0) {
                    showMes(R.string.msg_dateExchangeWeak);
                } else if (currencyVal != 1
                        && currencyGuid.toUpperCase().equals(AppContext.settingsHolder.findFlaggedItem().guid.toUpperCase())) {
                    // A rate other than 1 on the flagged currency is refused the same way; the
                    // GUIDs are compared in upper case, so letter case does not matter.
                    showMes(R.string.msg_dateExchangeWeak);
                } else {
                    // This is the only return of true, and it depends on the base class
                    // validation.
                    return super.validateBeforeSave();
                }
            }
        } catch (Exception error) {
            ArbGlobal.addError("Acc568", error);
        }

        // Reached after a failed check, after an exception logged as Acc568, when isBackDate is
        // false, and after either exchange warning.
        return false;
    }

    // -----------------------------
    // Save new
    // -----------------------------
    @Override
    public final boolean saveNewRecord(boolean copyCard, boolean resetAfterSave) throws Exception {
        // The base class runs first. The new number is one above the current maximum under
        // ownerColumn; for example, a maximum of 41 gives 42.
        super.saveNewRecord(copyCard, resetAfterSave);
        int newNumber = AppContext.getMaxNumber(tableName, ownerColumn) + 1;
        String date = dateEdit.getDate();
        String datetime = dateEdit.getDateTime();
        // The header row gets its own new GUID; the lines are written under it below.
        String newCardGuid = ArbSQLGlobal.newGuid();
        String notes = codeField.getStr();
        int totalItems = itemsAdapter.getActiveCount();

        String note = "";
        String accountGuid2 = "00000000-0000-0000-0000-000000000000";

        if (!isSimpleSearch && !settings.hideAccount) {
            accountGuid2 = accountEdit.getGUID();
            note = noteButton.getStr();
        }

        // Changing defaultGuid first makes the new document the default record even when the form
        // stays on the old one.
        defaultGuid = newCardGuid;
        // An all-zero bill GUID gets a new one, which is then stored as EntryGUID and passed to
        // saveItems.
        if (billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            billGuid = ArbSQLGlobal.newGuid();
        }

        // The column order differs from the update in saveRecord (DeviceSave and DeviceID come
        // before SecurityID here), and the binds below follow this order.
        String insert = " insert into " + tableName + "  (" + "Number, GUID, Date, DateTime, Notes, CurrencyGUID, CurrencyVal,"
                + " DeviceSave, DeviceID, SecurityID, IsOffline," + " ModifiedDate, UserGUID ";
        if (!isSimpleSearch) {
            insert += ", BondsPatternsGUID, NumberRegester, AccountGUID, EditorGUID, EntryGUID ";
        }
        insert += " ) values ";

        // Placeholder counts must match the column lists: 13 common columns, plus 5 pattern
        // columns, gives 18 in the pattern layout and 13 in the simple one.
        if (!isSimpleSearch) {
            insert += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?, ?, ?, ?, ?, ?) ";
        } else {
            insert += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                    + "?, ?, ?) ";
        }

        ArbDbStatement statement = AppContext.getDatabase().compileStatement(insert);
        int i = 1;
        // Binds run in column order, starting with Number and the new GUID.
        statement.bindInt(i++, newNumber);

        statement.bindGuid(i++, newCardGuid);
        statement.bindDate(i++, date);
        statement.bindDateTime(i++, datetime);
        statement.bindStr(i++, notes);
        statement.bindGuid(i++, getCurrencyGuid());
        statement.bindDouble(i++, getRate());
        statement.bindInt(i++, AppContext.getDeviceSave());
        statement.bindInt(i++, AppContext.deviceId);
        statement.bindInt(i++, securityLevel);
        statement.bindBool(i++, AppContext.settingsHolder.isOffline);
        statement.bindDateTime(i++, AppContext.getDateTimeNow());
        statement.bindGuid(i++, AppContext.currentUserGuid);
        if (!isSimpleSearch) {
            statement.bindGuid(i++, patternsGuid);
            statement.bindStr(i++, note);
            statement.bindGuid(i++, accountGuid2);
            // EditorGUID records the current user, and EntryGUID gets the bill GUID checked above.
            statement.bindGuid(i++, AppContext.currentUserGuid);
            statement.bindGuid(i++, billGuid);
        }

        statement.executeInsert();

        // As in saveRecord, a zero rate is turned into 1 before the lines are written.
        String currencyGuid = currencySpinner.getGUID();
        double currencyVal = this.rateTotal.getDouble();
        if (currencyVal == 0)
            currencyVal = 1;
        if (this.isSimpleSearch) {
            this.itemsAdapter.postSimpleJournal(newCardGuid, currencyGuid, currencyVal, date, datetime);
        } else {
            this.itemsAdapter.saveItems(newCardGuid, date, datetime, billGuid, accountGuid2, currencyGuid,
                    currencyVal, securityLevel);
        }

        // The form moves to the new document unless a copy is saved without a reset: copyCard
        // false moves; copyCard true with resetAfterSave true moves; copyCard true with
        // resetAfterSave false stays on the current document.
        if (!copyCard || resetAfterSave) {
            currentGuid = newCardGuid;
            currentIndex = newNumber;
        }
        // The card info is always given the new number and GUID, even when the form stays where it
        // was.
        updateCardInfo(newNumber, newCardGuid, 0, 0, totalItems);
        updateControls();
        showMes(R.string.msg_savenew);
        return true;
    }


    /**
     * Final here, so subclasses change the pre-save step through onPreSaveHook.
     */
    @Override
    public final void onPreSave(boolean hide_toast, boolean copyCard) {
        onPreSaveHook(hide_toast, copyCard);
    }

    /**
     * Final for the same reason; resetting behaviour goes through onResetHookImpl.
     */
    @Override
    public final void onResetHook(boolean saveNew, boolean closeCard) {
        onResetHookImpl(saveNew, closeCard);
    }

    /**
     * Button handler; unlike the silent call in validateBeforeSave, this one shows a message for
     * each rejected input.
     */
    public void clickAddItems(View view) {
        addItem(true);
    }

    /**
     * Prints a bill in the default script, sent straight to the printer when
     * SettingsActivity.directPrint is set.
     */
    public void clickPrint(View view) {
        printDocument(view, false, SettingsActivity.directPrint, false, true);
    }

    /**
     * Clears the header inputs and line inputs, reloads an empty line list and recomputes the
     * totals; any exception is logged as Acc1033.
     */
    @Override
    public void resetForm() {
        // Turns off the exit confirmation before the fields are cleared.
        this.setFormReset(true);
        try {
            // Drops the rows held in items3 so later refreshItems(false) calls start from an empty
            // buffer.
            itemCount = -1;
            resetPending = true;
            codeField.setText("");
            costCenterEdit.setGUID("00000000-0000-0000-0000-000000000000");
            currencySpinner.selectDefault();
            secondCurrencySpinner.selectDefault();
            convertedTotal.setText("");
            amountText.setText("");
            priceText.setText("");
            discountText.setText("");
            taxText.setText("");
            descriptionText.setText("");
            costEdit.clear();
            noteButton.clear();
            setEditMode(false, false);
            // dataChanged true reloads the lines from the database instead of keeping the rows
            // held in memory.
            refreshItems(true);
            refreshContent();
            updateControls();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1033", e);
        }
    }

    /**
     * Starts a DocumentSaveThread that does the printing; bill chooses whether the document may
     * first need validating.
     */
    public final void printDocument(View view, boolean latin, boolean fromPrint, boolean a4, boolean bill) {
        // isPrintLatinDefault flips the caller's choice: with the setting on, latin false becomes
        // true and latin true becomes false.
        latin = SettingsActivity.isPrintLatinDefault ? !latin : latin;
        // A bill print that isPrintAllowed rejects must first pass full validation. The two
        // DocumentSaveThread constructors take the same values in a different order, so keep each call
        // matched to its branch.
        if (bill && !isPrintAllowed()) {
            // A failed validation stops the print with no thread started; validateBeforeSave has
            // already shown its message.
            if (!validateBeforeSave())
                return;
            try {
                showToastOnUi(view, R.string.msg_readytoprint, false);
                new DocumentSaveThread(this, view, latin, fromPrint, a4).start();
            } catch (Exception e) {
                ArbGlobal.addError("Acc898", e);
            }
        } else {
            showToastOnUi(view, R.string.msg_readytoprint, false);
            // Prints allowed by isPrintAllowed, and non-bill prints, start without validation.
            new DocumentSaveThread(this, latin, fromPrint, a4, view).start();
        }
    }

    /**
     * Each preview calls its base method first and then printing with fromPrint true; the flags
     * give script, A4 and bill.
     */
    @Override
    public void previewA4(View view) {
        super.previewA4(view);
        printDocument(view, false, true, true, true);
    }

    @Override
    public void previewA4Latin(View view) {
        super.previewA4Latin(view);
        printDocument(view, true, true, true, true);
    }

    @Override
    public void previewBill(View view) {
        super.previewBill(view);
        printDocument(view, false, true, false, true);
    }

    @Override
    public void previewLatin(View view) {
        super.previewLatin(view);
        printDocument(view, true, true, false, true);
    }

    /**
     * A print without a bill skips the validation branch of printDocument.
     */
    @Override
    public void previewWithout(View view) {
        super.previewWithout(view);
        printDocument(view, false, true, false, false);
    }

    /**
     * The printing handlers use SettingsActivity.directPrint for fromPrint instead of true, which
     * is the difference from the previews.
     */
    @Override
    public void printingLatin(View view) {
        super.printingLatin(view);
        printDocument(view, true, SettingsActivity.directPrint, false, true);
    }

    @Override
    public void printingWithout(View view) {
        super.printingWithout(view);
        printDocument(view, false, SettingsActivity.directPrint, false, false);
    }

    @Override
    public final void refreshContent() {

        /*
         * totals of both sides and of the active items' discount
         */
        JournalLineAdapter itemsDt = itemsAdapter;
        try {
            // Taxes are recalculated first so that both totals below include them.
            itemsDt.recalculateTaxes();
            double price = itemsDt.totalDebit();
            double avg = itemsDt.totalCredit();
            double profit = 0;

            try {
                int i;
                // Only the first mode rows are scanned, and only the active ones, as in
                // validateBeforeSave.
                for (i = 0; i < itemsDt.mode; i++) {
                    if (itemsDt.indexOfGuid(itemsDt.rows[i].code) == -1) {
                        double itemAmount = itemsDt.getRate(i);
                        // minPrice holds the discount argument given to insertAccountRow; each
                        // line adds minPrice times its getRate(i) divided by the adapter rate, so
                        // minPrice 10, getRate(i) 2 and rate 4 add 5.
                        profit += itemsDt.rows[i].minPrice * itemAmount / itemsDt.rate;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc006", e);
            }

            actualTotal.setPrice(price);
            expectedTotal.setPrice(avg);
            profitTotal.setPrice(profit);

            // Balance is judged on the formatted strings: both totals turn red when they differ,
            // otherwise each gets its own fixed color.
            if (priceFormat(price).equals(priceFormat(avg))) {
                actualTotal.setTextColor(Color.BLUE);
                expectedTotal.setTextColor(0xFF069006);
            } else {
                actualTotal.setTextColor(Color.RED);
                expectedTotal.setTextColor(Color.RED);
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc570", exc);
        }
    }

    /**
     * Must run before the other methods: it fills every view field, wires the listeners, applies
     * the pattern settings to the layout, loads the lines and picks the default account. Any
     * exception is logged as Acc1030 and the remaining steps are skipped.
     */
    @Override
    public void startSetting() {
        BondsPatternSettings settings = this.settings;

        try {
            // Column and toolbar flags are set before super.startSetting further down.
            numberColumn = "Number";
            dateColumn = "Date";
            orderColumn = "Date";
            numbered = true;
            showCopy = false;
            showImport = false;
            showPrint = true;
            showSave = true;
            showSearch = false;

            // Tabs appear only in the pattern layout and only when they are enabled in settings.
            if (SettingsActivity.tabsEnabled && !isSimpleSearch) {
                useTabs = true;
                findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            } else {
                useTabs = false;
            }

            dateEdit = (CalendarEdit) findViewById(R.id.etDate);
            dateEdit.bindHost(this);
            // The date can be edited only when the pattern allows it and the allow_changes_date
            // view state is on.
            if (!settings.isAllowModifiedDate || !AppStorage.isViewIdState("allow_changes_date")) {
                dateEdit.setEnabled(false);
            }

            /*
             * Bind notes btn
             */
            noteButton = (ArbDbEditButton) findViewById(R.id.etNote);
            noteButton.setHint(getLang(R.string.lbl_note));

            currencySpinner = (CurrencySpinner) findViewById(R.id.currencySpinner1);
            currencySpinner.loadCurrencies(this, false, false);
            rateTotal = (ArbDBEditTotal) findViewById(R.id.et_Rate);
            // accountEdit is assigned only in this branch, so it stays null in the simple layout.
            if (!isSimpleSearch) {
                // create account field
                accountEdit = (AccountsEdit) findViewById(R.id.et_Account);
                accountEdit.labelView = (TextView) findViewById(R.id.tvAccount);
                accountEdit.loadPostableAccounts(this);
            } else {
                findViewById(R.id.tvAccount).setVisibility(View.GONE);
                findViewById(R.id.et_Account).setVisibility(View.GONE);
            }

            // hideAccount hides the account field in the pattern layout too, while the field still
            // exists.
            if (settings.hideAccount) {
                findViewById(R.id.tvAccount).setVisibility(View.GONE);
                findViewById(R.id.et_Account).setVisibility(View.GONE);
            }

            /*
             * Item Add buttons
             */
            ArbDbButton shiftButton = ((ArbDbButton) findViewById(R.id.shiftButton));
            shiftButton.setOnClickListener(new BondsSmartClickListener(this, 2));
            shiftButton.setOnLongClickListener(new ItemLongClickListener(this, 11));
            shiftButton.setIconResource(R.drawable.button_check);

            ArbDbButton shiftButton2 = ((ArbDbButton) findViewById(R.id.shiftButton2));
            shiftButton2.setOnClickListener(new BondsSmartClickListener(this, 3));
            shiftButton2.setIconResource(R.drawable.button_edit);

            ArbDbButton copyButton2 = ((ArbDbButton) findViewById(R.id.copyButton2));
            copyButton2.setOnClickListener(new BondsSmartClickListener(this, 0));
            copyButton2.setIconResource(R.drawable.button_back);

            addButton2 = ((ArbDbButton) findViewById(R.id.addButton2));
            addButton2.setOnClickListener(new BondsSmartClickListener(this, 1));
            addButton2.setIconResource(R.drawable.button_add);

            /*
             * Cost Account
             */
            costCenterEdit = (AccountsEdit) findViewById(R.id.cost_account);
            costCenterEdit.labelView = (TextView) findViewById(R.id.tvCost_account);
            costCenterEdit.hold1Field = "IsForceCostCenter";
            costCenterEdit.hold2Field = "CostGUID";
            costCenterEdit.loadPostableAccounts(this);
            // The ParentGUID filter is joined with " and " only when a where clause already
            // exists; otherwise it becomes the whole clause.
            if (filterByParent && !settings.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (!costCenterEdit.whereClause.equals(""))
                    costCenterEdit.whereClause += " and ";
                costCenterEdit.whereClause += "(ParentGUID = '" + settings.defAccFaceGuid + "')";
            }

            /*
             * Account change
             */
            costCenterEdit.setOnSetGuid(new ActionDispatcher(this, 9));
            expectedTotal = (ArbDBEditTotal) findViewById(R.id.totalAmountExpected);
            actualTotal = (ArbDBEditTotal) findViewById(R.id.totalAmountReal);
            profitTotal = (ArbDBEditTotal) findViewById(R.id.item_new_discount_percent4);

            // The three total fields only display values from refreshContent and cannot be typed
            // into.
            actualTotal.setReadOnly();
            expectedTotal.setReadOnly();
            profitTotal.setReadOnly();

            amountText = (ArbDBEditText) findViewById(R.id.item_new_qty);
            priceText = (ArbDBEditText) findViewById(R.id.item_new_price);
            discountText = (ArbDBEditText) findViewById(R.id.item_new_discount_percent);
            taxText = (ArbDBEditText) findViewById(R.id.item_new_taxes);
            descriptionText = (ArbDBEditText) findViewById(R.id.item_new_desc);

            secondCurrencySpinner = (CurrencySpinner) findViewById(R.id.second_currency);
            secondCurrencySpinner.loadCurrencies(this, false, true);
            convertedTotal = (ArbDBEditTotal) findViewById(R.id.etSec_rate);

            /*
             * Cost center
             */
            costEdit = (CostEdit) findViewById(R.id.cost);
            costEdit.labelView = (TextView) findViewById(R.id.tv_cost);
            // The cost list shows only viewable costs that have no children and whose Type is not
            // 1.
            costEdit.loadCosts(this, " (IsView = 1)  and (Cost.GUID not in (select ParentGUID from Cost)) and (Type <> 1)");

            /*
             * Listener for amount and price
             */
            amountText.owner = this;
            priceText.owner = this;
            discountText.owner = this;
            expectedTotal.owner = this;
            actualTotal.owner = this;
            profitTotal.owner = this;
            // Watchers on amount and price; the two indexes tell ClearTextWatcher which field
            // changed.
            amountText.addTextChangedListener(new ClearTextWatcher(this, 0));
            priceText.addTextChangedListener(new ClearTextWatcher(this, 1));

            // Defaults are applied before the spinner listeners are attached.
            resetCurrencies();
            currencySpinner.setOnItemSelectedListener(new ItemSpinnerListener(this, 0));
            secondCurrencySpinner.setOnItemSelectedListener(new ItemSpinnerListener(this, 1));

            /*
             * Settings
             */
            if (!settings.isFieldDebit) {
                findViewById(R.id.tvAmountE).setVisibility(View.GONE);
                findViewById(R.id.lblAmount).setVisibility(View.GONE);
                findViewById(R.id.item_new_qty).setVisibility(View.GONE);
            }

            if (!settings.isFieldCredit) {
                findViewById(R.id.tvPriceE).setVisibility(View.GONE);
                findViewById(R.id.lblPrice).setVisibility(View.GONE);
                findViewById(R.id.item_new_price).setVisibility(View.GONE);
            }

            if (!settings.isFieldVatValue) {
                findViewById(R.id.tvDiscount).setVisibility(View.GONE);
                findViewById(R.id.lblDiscount).setVisibility(View.GONE);
                findViewById(R.id.item_new_discount_percent).setVisibility(View.GONE);
            }

            if (!settings.isFieldVatRate) {
                findViewById(R.id.tvTax).setVisibility(View.GONE);
                findViewById(R.id.lblTax).setVisibility(View.GONE);
                findViewById(R.id.item_new_taxes).setVisibility(View.GONE);
            }

            // Calculated or read-only VAT hides the discount and tax inputs even when their field
            // flags are on.
            if (settings.isCalVat || settings.isReadOnlyVat) {
                findViewById(R.id.lblDiscount).setVisibility(View.GONE);
                findViewById(R.id.item_new_discount_percent).setVisibility(View.GONE);
                findViewById(R.id.lblTax).setVisibility(View.GONE);
                findViewById(R.id.item_new_taxes).setVisibility(View.GONE);
            }

            if (!settings.isFieldCurrency) {
                findViewById(R.id.tvCurrency).setVisibility(View.GONE);
                findViewById(R.id.lblSecExchange).setVisibility(View.GONE);
                findViewById(R.id.lblExchange).setVisibility(View.GONE);
            }

            if (!settings.isCostCenter) {
                findViewById(R.id.tv_cost).setVisibility(View.GONE);
                findViewById(R.id.cost).setVisibility(View.GONE);
                findViewById(R.id.lblAccount).setVisibility(View.GONE);
            }

            if (!settings.isFieldTie) {
                findViewById(R.id.etSec_rate).setVisibility(View.GONE);
            }

            if (!settings.isFieldNotes) {
                findViewById(R.id.tvNote).setVisibility(View.GONE);
                findViewById(R.id.item_new_desc).setVisibility(View.GONE);
                findViewById(R.id.lblNewDesc).setVisibility(View.GONE);
            }

            if (!AppOptions.isPartCostCenter) {
                findViewById(R.id.tv_account).setVisibility(View.GONE);
                findViewById(R.id.lblCostAccount).setVisibility(View.GONE);
            }

            if (settings.isShowNumberRegester) {
                findViewById(R.id.etNote).setVisibility(View.VISIBLE);
            }
            // The total discount caption is hidden in the simple layout and when no VAT value, VAT
            // rate or calculated VAT is used.
            if (isSimpleSearch || (!settings.isFieldVatValue && !settings.isFieldVatRate && !settings.isCalVat)) {
                findViewById(R.id.totalDiscountTitle).setVisibility(View.GONE);
            }

            if (settings.isNotChangeAccount && !isSimpleSearch) {
                // isNotChangeAccount locks the header account; the isSimpleSearch test on the line
                // above is needed because accountEdit is null in the simple layout.
                accountEdit.setEnabled(false);
            }

            // The lines list is the screen's list until a search dialog shows its own.
            listView = (ListView) findViewById(R.id.invoices_listItems);
            // The base setup runs after every view here is bound and before the first line load.
            super.startSetting();
            // Empties the buffer so refreshItems(true) loads the lines from the database.
            itemCount = -1;
            refreshItems(true);
            settingsLoaded = true;
            // No default account is set in the simple layout or when the account is hidden.
            if (isSimpleSearch || settings.hideAccount) {

            } else if (!settings.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                // The pattern's default account wins; SettingsActivity.mainAccountGuid is used
                // only when the pattern's is the all-zero GUID.
                accountEdit.setGUID(settings.defAccGuid);
            } else {
                accountEdit.setGUID(SettingsActivity.mainAccountGuid);
            }

            updateControls();

        } catch (Exception error) {
            ArbGlobal.addError("Acc1030", error);
        }
    }


    @Override
    public void onSetupHook() {
        setEditMode(false, false);
        // With an all-zero bill GUID, the next saveNewRecord creates a new one instead of reusing
        // the old entry.
        billGuid = "00000000-0000-0000-0000-000000000000";
        JournalLineAdapter itemsAdapter = this.itemsAdapter;
        try {
            // Each non-null row gets a new code GUID, so rows kept from a loaded document are
            // saved as new lines rather than under their old codes.
            for (int i = 0; i < itemsAdapter.mode; i++) {
                ItemData item = itemsAdapter.rows[i];
                if (item != null) {
                    item.code = ArbSQLGlobal.newGuid();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc309", e);
        }
        // Totals are recomputed for the rows as they now stand.
        refreshContent();
    }

    /*
    * Add an items to screen from form elements
    */
    public final void insertAccountRow(String account, double qty, double price, String desc, String currencyName,
                                        String currencyGuid, double currencyVal, String costCenterName,
                                        String costCenterGuid, double discount, double taxes) {
        // Looks up the account and its tax, appends one row at items3[itemCount + 1], shows it and
        // selects it in the list. If the account is not found, nothing is added; errors are logged
        // as Acc157.
        ItemData[] items3 = this.items3;
        try {
            // The left join makes the four tax columns fall back to the all-zero GUID, an empty
            // name and 0 when the account has no tax.
            String sql = " select Accounts.GUID, Accounts.Code, Accounts." + AppContext.getNameColumn()
                    + " as Name, Accounts.Type as AccType  "
                    + " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID "
                    + " , Coalesce(Taxes." + AppContext.getNameColumn() + ", '') as TaxName "
                    + " , Coalesce(Taxes.Price, 0) as TaxPrice "
                    + " , Coalesce(Taxes.Type, 0) as TaxType "
                    + " from Accounts "
                    + " left join Taxes on Taxes.GUID = TaxGUID "
                    + " where Accounts.GUID = '" + account + "'";
            // The account GUID is joined into the SQL text, and the cursor is closed in the
            // finally block whether or not a row is added.
            ArbDbCursor accountsDt = AppContext.getDatabase().rawQuery(sql);
            try {
                accountsDt.moveToFirst();
                // An empty result leaves itemCount and the list unchanged.
                if (!accountsDt.isAfterLast()) {
                    this.itemCount++;
                    items3[this.itemCount] = new ItemData();
                    // decimals gets the 1-based line number, so the first row added gets 1.
                    items3[this.itemCount].decimals = this.itemCount + 1;

                    items3[this.itemCount].code = ArbSQLGlobal.newGuid();
                    // barcode stores the account GUID that validateBeforeSave compares against the
                    // header account; code is a new GUID that identifies the row.
                    items3[this.itemCount].barcode = accountsDt.getGuid("GUID");
                    items3[this.itemCount].itemCode = accountsDt.getStr("Code");
                    items3[this.itemCount].itemName = accountsDt.getStr("Name");
                    // The ItemData slots are reused for other meanings: price takes qty, cost
                    // takes price, minPrice takes the discount, discount takes the taxes, note and
                    // guid take the currency, and taxName and taxGuid take the cost.
                    items3[this.itemCount].price = qty;
                    items3[this.itemCount].cost = price;
                    items3[this.itemCount].minPrice = discount;
                    items3[this.itemCount].discount = taxes;
                    items3[this.itemCount].note = currencyName;
                    items3[this.itemCount].guid = currencyGuid;
                    items3[this.itemCount].rate = currencyVal;
                    items3[this.itemCount].taxName = costCenterName;
                    items3[this.itemCount].taxGuid = costCenterGuid;
                    items3[this.itemCount].category = desc;

                    // With calculated VAT, the account's tax replaces the typed tax value.
                    if (settings.isCalVat) {
                        items3[this.itemCount].parentGuid = accountsDt.getGuid("TaxGUID");
                        accountsDt.getStr("TaxName");
                        items3[this.itemCount].quantity = accountsDt.getDouble("TaxPrice");
                        items3[this.itemCount].sortOrder = accountsDt.getInt("TaxType");

                        double taxPrice = accountsDt.getDouble("TaxPrice");
                        // Tax type 0 stores the price negated: TaxPrice 5 gives discount -5 for
                        // type 0 and 5 for any other type.
                        if (accountsDt.getInt("TaxType") == 0) {
                            items3[this.itemCount].discount = -1 * taxPrice;
                        } else {
                            items3[this.itemCount].discount = taxPrice;
                        }
                    }

                    // dataChanged false pushes the in-memory rows, including the new one, into the
                    // adapter without a database reload.
                    refreshItems(false);

                    // select the new row in the list
                    JournalLineAdapter itemsDt = this.itemsAdapter;
                    String newGuid = items3[itemCount].code;
                    // The new row is found by its code and both the adapter position and the list
                    // selection move to it.
                    for (int i = 0; i < itemsDt.mode; i++) {
                        if (itemsDt.rows[i].code.equals(newGuid)) {
                            itemsDt.position = i;
                            ListView listView = itemsDt.listView;
                            if (listView != null) {
                                listView.setSelection(i);
                            }
                            break;
                        }
                    }
                }
            } finally {
                accountsDt.close();
            }
            // Runs even when no row was added, so the totals always match the list.
            refreshContent();
        } catch (Exception e) {
            ArbGlobal.addError("Acc157", e);
        }
    }

    /*
    * Add items to the list
    */
    public void addItem(boolean warning) {
        // Reads the entry fields, rejects bad input (silently unless warning is true) and adds one
        // line, then clears the fields. Errors are logged as Acc162.
        try {
            /* Check items fields */
            if (!isItemReady()) {
                // An empty entry row is skipped; validateBeforeSave depends on this to pass with
                // untouched fields.
                if (warning)
                    showMes(R.string.msg_accItemsWrongEntry);
                return;
            }

            // If it is empty, then connect to the main cost center
            if (costEdit.isEmptyGuid()) {
                // An empty cost takes the pattern's default cost before the forced cost center
                // check below.
                costEdit.setGUID(settings.defCostGuid);
            }

            // The cost center is forced only when the pattern default is empty as well.
            if (costEdit.isEmptyGuid() && settings.isForceCostCenter) {
                if (warning)
                    showMes(R.string.msg_costcenterrequired);
                return;
            }

            // Gather inputs
            double amount = amountText.getDouble();
            // The second currency is used when one is selected; otherwise the line takes the
            // header currency and its rate.
            double price = priceText.getDouble();
            double discount = discountText.getDouble();
            double taxValue = taxText.getDouble();
            String note = descriptionText.getStr();
            String costCenterGuid = costCenterEdit.getGUID();
            String costGuid = costEdit.getGUID();
            String costName = costEdit.getName();
            String currencyName = this.secondCurrencySpinner.getName();
            String currencyGuid = this.secondCurrencySpinner.getGUID();
            double currencyVal = this.convertedTotal.getDouble();
            if (currencyGuid.equals("00000000-0000-0000-0000-000000000000")) {
                currencyName = this.currencySpinner.getName();
                currencyGuid = this.currencySpinner.getGUID();
                currencyVal = this.rateTotal.getDouble();
            }

            // validate input
            String invalidGuid = "00000000-0000-0000-0000-000000000000";
            // A line needs an account; the all-zero GUID rejects it.
            if (costCenterGuid.equals(invalidGuid)) {
                if (warning)
                    AppContext.showMessage(R.string.msg_accMid);
                return;
            }

            // only one of the two values may be positive, and they must differ
            if ((amount > 0 && price > 0) || amount == price) {
                // Both positive or both equal is rejected: amount 50 with price 0 passes, 50 with
                // 50 fails, 0 with 0 fails.
                if (warning)
                    AppContext.showMessage(R.string.msg_accItemsWrongAmount);
                return;
            }

            // A description over 255 characters shows its message even when warning is false.
            if (note.length() > 255) {
                showMes(R.string.msg_accItemsWrongDesc);
                return;
            }

            // add the new item
            insertAccountRow(costCenterGuid, amount, price, note, currencyName, currencyGuid, currencyVal, costName,
                    costGuid, discount, taxValue);

            // clear item fields
            costCenterEdit.setGUID("00000000-0000-0000-0000-000000000000");
            // The entry fields are cleared only after a successful insert, so rejected input stays
            // for correction.
            amountText.setText("");
            priceText.setText("");
            discountText.setText("");
            taxText.setText("");
            descriptionText.setText("");
            costEdit.setGUID("00000000-0000-0000-0000-000000000000");
            refreshContent();
        } catch (Exception e) {
            ArbGlobal.addError("Acc162", e);
        }
    }

    /**
     * Falls back to the flagged currency's GUID when the spinner cannot be read.
     */
    public final String getCurrencyGuid() {
        try {
            return currencySpinner.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
            return AppContext.settingsHolder.findFlaggedItem().guid;
        }
    }

    /**
     * Never returns 0: an empty or zero rate and a read error both give 1.
     */
    public final double getRate() {
        try {
            double rate = rateTotal.getDouble();
            if (rate == 0) {
                rate = 1;
            }
            return rate;
        } catch (Exception e) {
            ArbGlobal.addError("Acc463", e);
            return 1;
        }
    }

    /**
     * The title is the pattern name; the subtitle is the account name of the active line, but only
     * when exactly one line is active, otherwise it is empty.
     */
    public AccountSnapshot buildPrintData() {
        AccountSnapshot result = new AccountSnapshot(0);
        result.title = settings.name;
        String partnerName = "";
        JournalLineAdapter itemsDt = itemsAdapter;
        if (itemsDt.getActiveCount() == 1) {
            try {
                for (int i = 0; i < itemsDt.mode; i++) {
                    if (itemsDt.indexOfGuid(itemsDt.rows[i].code) == -1) {
                        partnerName = itemsDt.rows[i].itemName;
                        break;
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc687", e);
            }
        }
        result.subtitle = partnerName;
        return result;
    }

    /**
     * Does nothing here; subclasses may override it.
     *
     * @param view
     */
    public void clickOrigin(View view) {
    }

    /** True when the line editor holds something to add: a line account, an amount or a price. */
    public final boolean isItemReady() {
        try {
            // The entry counts as filled when any one of the three has a value; a description
            // alone does not count.
            return !costCenterEdit.isEmptyGuid() || amountText.getDouble() != 0 || priceText.getDouble() != 0;
        } catch (Exception e) {
            ArbGlobal.addError("Acc162", e);
            return false;
        }
    }

    /** Marks the form as cleared: a blank document has no pending changes, so leaving does not ask. */
    public final void setFormReset(boolean reset) {
        // A false argument leaves the exit confirmation as it was.
        if (reset) {
            setExitConfirm(false);
        }
    }

    /**
     * Called by the load task when the document's fields are filled (true) or a load starts
     * (false). A filled document shows the lines its selectRecord queried.
     */
    public final void setLoaded(boolean loaded) {
        initialized = loaded;
        if (loaded) {
            try {
                // The buffer is emptied and the lines are reloaded from the database for the
                // document just loaded.
                itemCount = -1;
                refreshItems(true);
            } catch (Exception e) {
                ArbGlobal.addError("Acc1034", e);
            }
        }
    }

    /**
     * Called with the loaded document's flags: an imported (or protected) document is read-only,
     * so its lines cannot be edited and no line can be added.
     */
    public final void updateButtonsState(boolean isImport, boolean isProtected) {
        // Either flag alone makes the document read-only, and the adapter gets the same flag so
        // its rows lock too.
        isReadOnly = isImport || isProtected;
        itemsAdapter.readOnly = isReadOnly;
        // addButton2 is null until startSetting has run.
        if (addButton2 != null) {
            addButton2.setEnabled(!isReadOnly);
        }
    }

    /** After a failed load the form goes back to a blank document. */
    public final void reloadData() {
        clearCurrentRecord();
    }

    /** The print data of the shown document (title and partner), see buildPrintData. */
    public final AccountSnapshot getListParams() {
        return buildPrintData();
    }

    /** Prints the shown bond (AppPrintManager type 3, "bond") through dispatchTypeTwo. */
    public final void loadList(boolean latin, String message, boolean preview, boolean a4, AccountSnapshot snapshot) {
        dispatchTypeTwo(latin, message, preview, a4, snapshot);
    }

    /** Prints the shown journal entry (AppPrintManager type 4, "entrybond") through dispatchTypeThree. */
    public final void loadAltList(boolean latin, String message, boolean preview, boolean a4, AccountSnapshot snapshot) {
        dispatchTypeThree(latin, message, preview, a4, snapshot);
    }
}
