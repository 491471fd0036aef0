package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CalendarEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * POS receipt or payment voucher (table PosBonds): one amount between an account and a counter
 * account, with optional VAT, under a PosBondsPatterns pattern (the PatternsGUID extra; its Type is
 * kept in currentType, 0 receipt, 1 payment). Opened from the home screen's pattern list, from
 * ReportAdapter.openPosBond and from the merged POS bonds list (GUID and PatternsGUID extras).
 * A record is read in selectRecord and shown by UiActionTask 16; saving and printing run on
 * BondsSaveThread (mode 1 saves in one transaction, mode 0 only prints).
 */
public class BondsPos extends BondActivity {

    /** The type a new voucher starts with when the pattern has none (receipt). */
    public static final int defaultType = 0;

    public CalendarEdit dateEdit;
    public AccountsEdit accountEdit;
    public AccountsEdit contraAccountEdit;
    public ArbDBEditText notesEdit;
    public ArbDBEditText registerNumberEdit;
    public ArbDBEditTotal amountEdit;
    public ArbDBEditTotal vatEdit;
    public ArbDBEditTotal vatRateEdit;
    /** The VAT rate the chosen account's tax proposes (ActionDispatcher 10 fills it). */
    public ArbDBEditTotal taxEdit;
    public TextView totalText;

    /** Editor of the shown voucher (EditorGUID); the current user for a new one. */
    public String editorGuid = "00000000-0000-0000-0000-000000000000";
    /** False while a loaded record writes the VAT fields, so refreshContent does not derive VAT. */
    public boolean isRecalculating = true;
    /** The pattern's Type: 0 receipt (the account is debited), 1 payment (credited). */
    public int currentType = defaultType;
    /** GUID of the pattern (PosBonds.BondsPatternsGUID). */
    public String patternGuid = "00000000-0000-0000-0000-000000000000";
    /** Rate of the voucher's currency; stored amounts are divided by it when shown. */
    public double exchangeRate = 1.0;
    /** Search text over the pattern's vouchers (number or notes); FilterTextWatcher 0 watches it. */
    public ArbDBEditText searchEdit;
    /** The pattern's vouchers, newest first; a picked row is shown in the form. */
    public ListView bondsList;
    /** Cleared while a field is cleared in code, so the list is not reloaded for it. */
    public boolean watchEnabled = false;

    /**
     * The print caption: the pattern's name and the account's name.
     */
    public static AccountSnapshot buildSelectionInfo(BondsPos bonds) {
        AccountSnapshot snapshot = new AccountSnapshot(0);
        try {
            snapshot.title = bonds.settings.name;
            snapshot.subtitle = bonds.accountEdit.getName();
            snapshot.accountGuid = bonds.accountEdit.getGUID();
            snapshot.posGuid = bonds.patternGuid;
        } catch (Exception e) {
            ArbGlobal.addError("Acc1140", e);
        }
        return snapshot;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        BondsPatternSettings pattern = settings;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_pos);
        try {
            patternGuid = getExtrasGUID("PatternsGUID");
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(
                    " select * from PosBondsPatterns where GUID = '" + quoted(patternGuid) + "' ");
            try {
                cursor.moveToFirst();
                // A pattern GUID without a PosBondsPatterns row closes the screen.
                if (cursor.isAfterLast()) {
                    errorSettingClose();
                    return;
                }
                pattern.name = cursor.getStr(AppContext.getNameColumn());
                pattern.guid = patternGuid;
                pattern.patternType = cursor.getInt("Type");
                pattern.defVatAccGuid = cursor.getGuid("DefVatAccGUID");
                // VAT is worked out only when the pattern names a VAT account.
                pattern.isCalVat = !pattern.defVatAccGuid.equals("00000000-0000-0000-0000-000000000000");
                pattern.isFieldDebit = pattern.patternType == 0;
                pattern.isShowAccInfo = true;
                currentType = pattern.patternType;
            } finally {
                cursor.close();
            }
            startSetting();
            watchEnabled = true;
            refreshList();
            String guid = getExtrasGUID("GUID");
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                selectRecord(-1, guid);
            } else {
                resetForm();
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1141", e);
        }
    }

    @Override
    public void startSetting() {
        numberColumn = "Number";
        dateColumn = "Date";
        orderColumn = "Date";
        // Every query of this screen is limited to the pattern; the browse also leaves out the
        // recycle bin.
        ownerColumn = " (BondsPatternsGUID = '" + quoted(patternGuid) + "') ";
        extraFilter = " (BondsPatternsGUID = '" + quoted(patternGuid) + "') and (IsRecycleBin = 0) ";
        tableName = "PosBonds";
        loadPermissions(patternGuid, true, false);

        ((TextView) findViewById(R.id.bondsPosTitle)).setText(settings.name);
        dateEdit = (CalendarEdit) findViewById(R.id.bondsPosDate);
        dateEdit.bindHost(this);
        accountEdit = (AccountsEdit) findViewById(R.id.bondsPosAccount);
        accountEdit.labelView = (TextView) findViewById(R.id.bondsPosAccountLabel);
        accountEdit.loadLeafAccounts(this);
        accountEdit.setOnSetGuid(new ActionDispatcher(this, 10));
        contraAccountEdit = (AccountsEdit) findViewById(R.id.bondsPosContra);
        contraAccountEdit.labelView = (TextView) findViewById(R.id.bondsPosContraLabel);
        contraAccountEdit.loadLeafAccounts(this);
        amountEdit = (ArbDBEditTotal) findViewById(R.id.bondsPosAmount);
        vatEdit = (ArbDBEditTotal) findViewById(R.id.bondsPosVat);
        vatRateEdit = (ArbDBEditTotal) findViewById(R.id.bondsPosVatRate);
        taxEdit = vatRateEdit;
        notesEdit = (ArbDBEditText) findViewById(R.id.bondsPosNotes);
        registerNumberEdit = (ArbDBEditText) findViewById(R.id.bondsPosRegister);
        totalText = (TextView) findViewById(R.id.bondsPosTotal);
        if (!settings.isCalVat) {
            findViewById(R.id.bondsPosVatLayout).setVisibility(View.GONE);
        }
        searchEdit = (ArbDBEditText) findViewById(R.id.bondsPosSearch);
        searchEdit.addTextChangedListener(new FilterTextWatcher(this, 0));
        bondsList = (ListView) findViewById(R.id.bondsPosList);
        findViewById(R.id.bondsPosSave).setOnClickListener(new BondsPosClickListener(this, 1));
        findViewById(R.id.bondsPosPrint).setOnClickListener(new BondsPosClickListener(this, 0));
        super.startSetting();
    }

    @Override
    public final String reportFileName(boolean latin) {
        return AppStorage.getReportVariant(AppOptions.getLanguageIndex(latin), "BondPos", AppContext.isTwoPage());
    }

    public final double getExchangeRate() {
        return exchangeRate == 0.0 ? 1.0 : exchangeRate;
    }

    /**
     * Reads the voucher and hands the cursor to UiActionTask 16, which fills the fields and closes
     * it.
     */
    @Override
    public void selectRecord(int number, String guid) throws Exception {
        super.selectRecord(number, guid);
        ArbDbCursor cursor = AppContext.getDatabase().rawQuery(" select * from PosBonds where GUID = '" + quoted(guid) + "' ");
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return;
        }
        currentGuid = guid;
        currentIndex = cursor.getInt("Number");
        exchangeRate = cursor.getDouble("CurrencyVal");
        runOnUiThread(new UiActionTask(this, cursor, 16));
    }

    /** Shows the counter account's name under its field (the account lookup loads it). */
    public final void loadContraAccount(String guid) {
        contraAccountEdit.setGUIDNotEvent(guid);
    }

    /** A newly chosen account: its balance is shown (BondActivity.updateAccountInfo). */
    public final void applyAccount(String guid) {
        updateAccountInfo(guid);
    }

    /**
     * With a VAT rate entered, the VAT of the amount is worked out (a negative rate means the amount
     * already includes it); the total line shows amount plus VAT.
     */
    @Override
    public final void refreshContent() {
        try {
            double amount = Math.abs(amountEdit.getDouble());
            double rate = vatRateEdit.getDouble();
            if (isRecalculating && rate != 0.0) {
                int plus = 1;
                if (rate < 0) {
                    rate = -rate;
                    plus = 0;
                }
                vatEdit.setPrice(amount == 0.0 ? 0.0 : MaterialQueries.applyDiscount(this, amount, rate, plus));
            }
            totalText.setText(priceFormat(amount + vatEdit.getDouble()));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1142", e);
        }
    }

    @Override
    public void resetForm() {
        try {
            super.resetForm();
            editorGuid = AppContext.currentUserGuid;
            exchangeRate = 1.0;
            dateEdit.setToNow();
            accountEdit.clear();
            contraAccountEdit.clear();
            notesEdit.setText("");
            registerNumberEdit.setText("");
            amountEdit.setText("");
            vatEdit.setText("");
            vatRateEdit.setText("");
            setEditMode(true);
            refreshContent();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1143", e);
        }
    }

    /** A new empty voucher after a save (AppOptions.resetBondsAfterSave). */
    public final void clearForm() {
        resetForm();
    }

    public final void reloadRecord(int number, String guid) {
        try {
            selectRecord(number, guid);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1144", e);
        }
    }

    /**
     * After a save (on BondsSaveThread): nothing is left to confirm on exit; the record buttons and
     * the list are refreshed on the UI thread.
     */
    public final void completeOperation() {
        isDataModified = false;
        setExitConfirm(false);
        runOnUiThread(() -> {
            refreshView();
            refreshList();
        });
    }

    /**
     * Lists the pattern's vouchers outside the recycle bin, newest first and at most
     * AppOptions.maxRows; a search text keeps the ones whose number is the text or whose notes
     * contain it.
     */
    public final void refreshList() {
        try {
            String text = searchEdit.getStr().trim().replace("'", "''");
            String sql = " select GUID, Number, Number as Code, Notes as Name, Date as Date, Total as Price from PosBonds "
                    + " where " + extraFilter;
            if (!text.equals("")) {
                sql += " and (Notes like '%" + text + "%' or Number = " + ArbConvert.StrToInt(text) + ") ";
            }
            sql += " order by Number DESC ";
            RecordGridAdapter adapter = new RecordGridAdapter();
            adapter.loadRows(this, null, AppContext.getDatabase(), sql, false, "", "Name", -1, false);
            adapter.pickerHelper = row -> reloadRecord(-1, row.guid);
            bondsList.setAdapter(adapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1150", e);
        }
    }

    /**
     * The connection is checked first; then an amount, an account and a counter account are needed,
     * and an exported voucher cannot change.
     */
    public final boolean checkInput(View view) {
        if (!checkConnectionAndSave(view)) {
            return false;
        }
        if (amountEdit.getDouble() == 0.0) {
            showMes(R.string.bonds_pos_msg_amount);
            return false;
        }
        if (accountEdit.isEmptyGuid() || contraAccountEdit.isEmptyGuid()) {
            showMes(R.string.bonds_pos_msg_accounts);
            return false;
        }
        return !isReadOnly;
    }

    /**
     * Updates the shown voucher; false when it is a new one (nothing was written).
     */
    public final boolean updateExisting() throws Exception {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return false;
        }
        ArbDbStatement st = AppContext.getDatabase().compileStatement(" update PosBonds set Date = ?, DateTime = ?, "
                + "Notes = ?, AccountGUID = ?, ContraAccGUID = ?, Debit = ?, Credit = ?, VAT = ?, Total = ?, "
                + "NumberRegester = ?, CurrencyVal = ?, EditorGUID = ?, ModifiedDate = ?, UserGUID = ? where GUID = ? ");
        bindCommon(st, 1);
        st.bindGuid(12, AppContext.currentUserGuid);
        st.bindDateTime(13, AppContext.getDateTimeNow());
        st.bindGuid(14, AppContext.currentUserGuid);
        st.bindGuid(15, currentGuid);
        st.executeUpdate();
        afterSaveRecord(currentIndex, currentGuid, 1, amountEdit.getDouble(), 0);
        return true;
    }

    /**
     * Inserts a new voucher numbered after the pattern's highest Number and makes it the shown
     * record.
     */
    public final boolean insertNew(boolean clearAfterSave, boolean exitAfterSave) throws Exception {
        int number = AppContext.getMaxNumber(tableName, ownerColumn) + 1;
        String guid = ArbSQLGlobal.newGuid();
        ArbDbStatement st = AppContext.getDatabase().compileStatement(" insert into PosBonds (Date, DateTime, Notes, "
                + "AccountGUID, ContraAccGUID, Debit, Credit, VAT, Total, NumberRegester, CurrencyVal, Number, GUID, "
                + "BondsPatternsGUID, CurrencyGUID, EditorGUID, SecurityID, IsOffline, DeviceSave, DeviceID, ModifiedDate, UserGUID) "
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
        bindCommon(st, 1);
        st.bindInt(12, number);
        st.bindGuid(13, guid);
        st.bindGuid(14, patternGuid);
        st.bindGuid(15, AppContext.settingsHolder.findDefaultItem().guid);
        st.bindGuid(16, AppContext.currentUserGuid);
        st.bindInt(17, securityLevel);
        st.bindBool(18, AppContext.settingsHolder.isOffline);
        st.bindInt(19, AppContext.getDeviceSave());
        st.bindInt(20, AppContext.deviceId);
        st.bindDateTime(21, AppContext.getDateTimeNow());
        st.bindGuid(22, AppContext.currentUserGuid);
        st.executeInsert();
        currentIndex = number;
        currentGuid = guid;
        afterSaveRecord(number, guid, 0, amountEdit.getDouble(), 0);
        return true;
    }

    /**
     * Positions from..from+10: Date, DateTime, Notes, AccountGUID, ContraAccGUID, Debit, Credit,
     * VAT, Total, NumberRegester, CurrencyVal. A receipt puts the amount on the debit side, a
     * payment on the credit side; amounts are stored in the local currency.
     */
    private void bindCommon(ArbDbStatement st, int from) throws Exception {
        double rate = getExchangeRate();
        double amount = amountEdit.getDouble() * rate;
        double vat = vatEdit.getDouble() * rate;
        st.bindDate(from, dateEdit.getDate());
        st.bindDateTime(from + 1, dateEdit.getDateTime());
        st.bindStr(from + 2, notesEdit.getStr());
        st.bindGuid(from + 3, accountEdit.getGUID());
        st.bindGuid(from + 4, contraAccountEdit.getGUID());
        st.bindDouble(from + 5, currentType == 1 ? 0.0 : amount);
        st.bindDouble(from + 6, currentType == 1 ? amount : 0.0);
        st.bindDouble(from + 7, vat);
        st.bindDouble(from + 8, amount + vat);
        st.bindInt(from + 9, ArbConvert.StrToInt(registerNumberEdit.getStr().trim()));
        st.bindDouble(from + 10, rate);
    }

    /** Prints the shown voucher ("bondpos" document) on BondsSaveThread mode 0. */
    public void clickPrint(View view) {
        if (currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            showMes(R.string.bonds_pos_msg_save_first);
            return;
        }
        showProgress(view, R.string.bonds_pos_printing, false);
        new BondsSaveThread(this, false, false, false, view).start();
    }

    /** Saves (and then prints) the voucher on BondsSaveThread mode 1. */
    public void clickSave(View view) {
        showProgress(view, R.string.bonds_pos_saving, false);
        new BondsSaveThread(this, view, false, false, false).start();
    }

    private static String quoted(String text) {
        return text.replace("'", "''");
    }

    /** Print path of BondsSaveThread: the "bondpos" document through PosSyncActivity. */
    public final void loadBonds(boolean showWait, String userGuid, boolean reload, boolean notify, AccountSnapshot info) {
        dispatchTypeZero(showWait, userGuid, reload, notify, info);
    }
}
