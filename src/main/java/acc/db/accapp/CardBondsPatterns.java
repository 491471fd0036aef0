/*
 * Editor for BondsPatterns rows: cash, bond and cheque register patterns, selected by the intent's
 * Type. It builds on NameCodeEditor. initViews sets the layout and calls startSetting. setupExtra
 * lists the extra columns. readExtraColumns fills the widgets from a cursor, and bindExtraParams
 * writes them into a statement after the base parameters. validateBeforeSave, clearFields and
 * showDeleteConfirm hook into save, reset and delete. The type picks the title, the row filter and
 * which layouts are hidden. color1 and color2 keep the stored form of the two colors in step with
 * the button backgrounds through setColor1 and setColor2.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardBondsPatterns extends NameCodeEditor {

    public AccountsEdit defAccEdit;
    public AccountsEdit defAccFaceEdit;
    public AccountsEdit defVatAccEdit;
    public CostEdit defCostEdit;
    public ArbDBEditText printInfoEdit;
    public CheckBox accountCheck, debitCheck, creditCheck, vatValueCheck, vatRateCheck, notesCheck, currencyCheck, tieCheck, equivalentCheck, costCenterCheck, costAccBothCheck,
            showNumberRegisterCheck, calVatCheck, readOnlyVatCheck, mandatoryNumberCheck, entryEachItemCheck, autoPostingCheck, deleteFinalCheck, allowModifiedDateCheck,
            allowModifiedTimeCheck, showUserOnlyBondsCheck, showAccInfoCheck;
    public Button color1Button;
    public Button color2Button;

    public int type = 0;
    /**
     * Both colors are overwritten by setColor1(-1) and setColor2(-1) in startSetting and again in
     * clearFields.
     */
    public int color1 = 0xFFFFFF;
    public int color2 = 0xFFFFFF;

    @Override
    public final void initViews() {
        setContentView(R.layout.card_bonds_patterns);
        startSetting();
    }

    @Override
    public final void setupExtra() {

        // Thirty columns. bindExtraParams binds values in this same sequence, ending with Color1
        // at off + 29 and Color2 at off + 30. A column added here needs a matching bind at the
        // same place.
        addColumn("DefAccGUID");
        addColumn("DefAccFaceGUID");
        addColumn("DefVatAccGUID");
        addColumn("DefCostGUID");
        addColumn("PrintInfo");
        addColumn("IsFieldAccount");
        addColumn("IsFieldDebit");
        addColumn("IsFieldCredit");
        addColumn("IsFieldVATValue");
        addColumn("IsFieldVATRate");
        addColumn("IsFieldNotes");
        addColumn("IsFieldCurrency");
        addColumn("IsFieldTie");
        addColumn("IsFieldEquivalent");
        addColumn("IsCostCenter");
        addColumn("IsCostAccBoth");
        addColumn("IsShowNumberRegester");
        addColumn("IsAllowModifiedDate");
        addColumn("IsAllowModifiedTime");
        addColumn("IsShowUserOnlyBonds");
        addColumn("IsShowAccInfo");
        addColumn("IsCalVAT");
        addColumn("IsReadOnlyVAT");
        addColumn("IsMandatoryNumberRegester");
        addColumn("IsEntryEachItem");
        addColumn("IsAutoPostingAccounts");
        addColumn("IsDeleteFinal");
        addColumn("Type");
        addColumn("Color1");
        addColumn("Color2");

    }

    @Override
    public final void startSetting() {

        // Get values from intent
        type = getExtrasInt("Type");

        // Type 0 gives cash registers, type 2 cheque registers, and any other value bond
        // registers.
        titleText = AppContext.translate(R.string.bond_registers);
        if (type == 0) {
            titleText = AppContext.translate(R.string.cash_registers);
        } else if (type == 2) {
            titleText = AppContext.translate(R.string.cheques_registers);
        }

        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(titleText);

        tableName = "BondsPatterns";
        // Permissions are looked up under the bills_patterns key, not a bonds-specific one.
        loadPermissions("bills_patterns", false, false);


        // Every type except 1 loses the currency, tie, equivalent, number-register, VAT
        // calculation and per-item entry rows.
        if (type != 1) {
            findViewById(R.id.currencyLayout).setVisibility(View.GONE);
            findViewById(R.id.tieLayout).setVisibility(View.GONE);
            findViewById(R.id.equivalentLayout).setVisibility(View.GONE);

            findViewById(R.id.showNumberRegisterLayout).setVisibility(View.GONE);
            findViewById(R.id.calVatLayout).setVisibility(View.GONE);
            findViewById(R.id.entryEachItemLayout).setVisibility(View.GONE);
        }

        // Cheque registers (type 2) also hide the account, note and both VAT field rows.
        if (type == 2) {
            findViewById(R.id.accountLayout).setVisibility(View.GONE);
            findViewById(R.id.noteLayout).setVisibility(View.GONE);
            findViewById(R.id.vatValueLayout).setVisibility(View.GONE);
            findViewById(R.id.vatRateLayout).setVisibility(View.GONE);
        }

        // The filter text starts with "Type = " and SqlHelpers.appendInt appends the type, so the
        // editor works within one register type.
        StringBuilder builder = new StringBuilder("Type = ");
        extraFilter = SqlHelpers.appendInt(type, builder);
        setUsageTable("Bonds", "BondsPatternsGUID");
        hasOrdColumn = true;


        // Set Spinners
        defAccEdit = (AccountsEdit) findViewById(R.id.defAccountsGuidSpinner);
        defAccEdit.labelView = (TextView) findViewById(R.id.defAccountsGuidLabel);
        // The default account takes leaf accounts, while the face account below takes main
        // accounts.
        defAccEdit.loadLeafAccounts(this);
        defAccFaceEdit = (AccountsEdit) findViewById(R.id.defAccountsFaceGuidSpinner);
        defAccFaceEdit.labelView = (TextView) findViewById(R.id.defAccountsFaceGuidLabel);
        defAccFaceEdit.loadMainAccounts(this);
        defVatAccEdit = (AccountsEdit) findViewById(R.id.defVatAccountsGuidSpinner);
        defVatAccEdit.labelView = (TextView) findViewById(R.id.defVatAccountsGuidLabel);
        defVatAccEdit.loadLeafAccounts(this);
        defCostEdit = (CostEdit) findViewById(R.id.defCostGuidSpinner);
        // Offers only visible cost centers that are no other cost's parent and whose Type is not
        // 1.
        defCostEdit.loadCosts(this, " (IsView = 1)  and (Cost.GUID not in (select ParentGUID from Cost)) and (Type <> 1)");
        printInfoEdit = (ArbDBEditText) findViewById(R.id.printInfoEdit);

        accountCheck = (CheckBox) findViewById(R.id.accountCheck);

        debitCheck = (CheckBox) findViewById(R.id.debitCheck);
        creditCheck = (CheckBox) findViewById(R.id.creditCheck);
        vatValueCheck = (CheckBox) findViewById(R.id.vatValueCheck);
        vatRateCheck = (CheckBox) findViewById(R.id.vatRateCheck);
        notesCheck = (CheckBox) findViewById(R.id.notesCheck);
        currencyCheck = (CheckBox) findViewById(R.id.currencyCheck);
        tieCheck = (CheckBox) findViewById(R.id.tieCheck);
        equivalentCheck = (CheckBox) findViewById(R.id.equivalentCheck);
        costCenterCheck = (CheckBox) findViewById(R.id.costCenterCheck);
        costAccBothCheck = (CheckBox) findViewById(R.id.costAccBothCheck);
        showNumberRegisterCheck = (CheckBox) findViewById(R.id.showNumberRegisterCheck);
        allowModifiedDateCheck = (CheckBox) findViewById(R.id.allowModifiedDateCheck);
        allowModifiedTimeCheck = (CheckBox) findViewById(R.id.allowModifiedTimeCheck);
        showUserOnlyBondsCheck = (CheckBox) findViewById(R.id.showUserOnlyBondsCheck);
        showAccInfoCheck = (CheckBox) findViewById(R.id.showAccInfoCheck);
        calVatCheck = (CheckBox) findViewById(R.id.calVatCheck);
        readOnlyVatCheck = (CheckBox) findViewById(R.id.readOnlyVatCheck);
        mandatoryNumberCheck = (CheckBox) findViewById(R.id.mandatoryNumberCheck);
        entryEachItemCheck = (CheckBox) findViewById(R.id.entryEachItemCheck);
        autoPostingCheck = (CheckBox) findViewById(R.id.autoPostingCheck);
        deleteFinalCheck = (CheckBox) findViewById(R.id.deleteFinalCheck);

        color1Button = (Button) findViewById(R.id.color1Button);
        color1Button.setOnClickListener(new BondsColor1ClickListener(this));
        // Gives the button and color1 their starting state before any record is read.
        setColor1(-1);
        color2Button = (Button) findViewById(R.id.color2Button);
        color2Button.setOnClickListener(new BondsColor2ClickListener(this));
        setColor2(-1);


        validateAlternateCheck = true;

        if (AppOptions.isReportAllowed()) {
            findViewById(R.id.layoutReports).setVisibility(View.VISIBLE);
            findViewById(R.id.reportsButton).setVisibility(View.VISIBLE);
        }

        // Together with the type != 1 block above, this leaves the number-register row visible
        // only when type is 1.
        if (type != 1 && type != 3) {
            findViewById(R.id.showNumberRegisterLayout).setVisibility(View.GONE);
        }

        // The checkbox is still read and bound when disabled, so a stored value is kept but cannot
        // be changed here.
        if (!AppOptions.isFeatureEnabled()) {
            deleteFinalCheck.setEnabled(false);
        }

        // Runs only after every widget that the overrides dereference has been assigned above.
        super.startSetting();

        ((TextView) findViewById(R.id.nameLatinTextView)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.layoutPrintInfo)).setGravity(Gravity.CENTER);
        ((TextView) findViewById(R.id.layoutAccountsDefault)).setGravity(Gravity.CENTER);

    }

    @Override
    public final boolean validateBeforeSave() {
        try {
            // Any one of the three VAT options needs a default VAT account. For example, checking
            // only vatRateCheck with no VAT account shows the message and blocks the save. An
            // exception is logged as Acc1111 and also blocks it.
            boolean isCalVat = calVatCheck.isChecked()
                    || vatRateCheck.isChecked()
                    || vatValueCheck.isChecked();
            if (isCalVat && defVatAccEdit.isEmptyGuid()) {
                showMes(R.string.def_vat_acc_not_empty);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc1111", e);
            return false;
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement st, int off) throws SQLException {

        // The account binds are chained, each starting where the previous one ended. The cost GUID
        // goes at the position returned by the VAT account bind.
        int pos = SqlHelpers.bindAccount(this.defAccEdit, st, off + 1, off, 2);
        pos = SqlHelpers.bindAccount(this.defAccFaceEdit, st, pos, off, 3);
        st.bindGuid(SqlHelpers.bindAccount(this.defVatAccEdit, st, pos, off, 4), defCostEdit.getGUID());

        // Print info restarts from the fixed position off + 5 instead of the chained result, and
        // the checkbox binds then chain from there.
        pos = SqlHelpers.bindStr(printInfoEdit, st, off + 5, off, 6);
        pos = SqlHelpers.bindCheck(accountCheck, st, pos, off, 7);
        pos = SqlHelpers.bindCheck(debitCheck, st, pos, off, 8);
        pos = SqlHelpers.bindCheck(creditCheck, st, pos, off, 9);
        pos = SqlHelpers.bindCheck(vatValueCheck, st, pos, off, 10);
        pos = SqlHelpers.bindCheck(vatRateCheck, st, pos, off, 11);
        pos = SqlHelpers.bindCheck(notesCheck, st, pos, off, 12);
        pos = SqlHelpers.bindCheck(currencyCheck, st, pos, off, 13);
        pos = SqlHelpers.bindCheck(tieCheck, st, pos, off, 14);
        pos = SqlHelpers.bindCheck(equivalentCheck, st, pos, off, 15);
        pos = SqlHelpers.bindCheck(costCenterCheck, st, pos, off, 16);
        pos = SqlHelpers.bindCheck(costAccBothCheck, st, pos, off, 17);
        pos = SqlHelpers.bindCheck(showNumberRegisterCheck, st, pos, off, 18);
        pos = SqlHelpers.bindCheck(this.allowModifiedDateCheck, st, pos, off, 19);
        pos = SqlHelpers.bindCheck(this.allowModifiedTimeCheck, st, pos, off, 20);
        pos = SqlHelpers.bindCheck(this.showUserOnlyBondsCheck, st, pos, off, 21);
        pos = SqlHelpers.bindCheck(this.showAccInfoCheck, st, pos, off, 22);
        pos = SqlHelpers.bindCheck(calVatCheck, st, pos, off, 23);
        pos = SqlHelpers.bindCheck(this.readOnlyVatCheck, st, pos, off, 24);
        pos = SqlHelpers.bindCheck(mandatoryNumberCheck, st, pos, off, 25);
        pos = SqlHelpers.bindCheck(entryEachItemCheck, st, pos, off, 26);
        pos = SqlHelpers.bindCheck(autoPostingCheck, st, pos, off, 27);
        // The type is bound at the position returned by the IsDeleteFinal bind. The colors then
        // use the fixed positions off + 29 and off + 30, and off + 30 is returned as the last
        // position used.
        st.bindInt(SqlHelpers.bindCheck(deleteFinalCheck, st, pos, off, 28), type);
        st.bindInt(off + 29, color1);
        pos = off + 30;
        st.bindInt(pos, color2);

        return pos;
    }

    @Override
    public final void clearFields(boolean b) {
        // super always receives true, whatever b is. Print info and both colors are then reset
        // here, and a failure is logged as Acc172.
        super.clearFields(true);

        try {
            printInfoEdit.clear();
            setColor1(-1);
            setColor2(-1);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    @Override
    public final void showDeleteConfirm() {
        // A record whose upper-cased GUID equals AppOptions.guestCustomersSuppliers shows the
        // cannot-delete message and never reaches the confirmation.
        if (currentGuid.toUpperCase().equals(AppOptions.guestCustomersSuppliers)) {
            AppContext.showMessage(R.string.cannot_delete_json);
        } else {
            super.showDeleteConfirm();
        }
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        // Reads the columns listed in setupExtra except Type, which stays fixed from the intent.
        defAccEdit.setGUID(cursor.getGuid("DefAccGUID"));
        defAccFaceEdit.setGUID(cursor.getGuid("DefAccFaceGUID"));
        defVatAccEdit.setGUID(cursor.getGuid("DefVatAccGUID"));
        defCostEdit.setGUID(cursor.getGuid("DefCostGUID"));

        printInfoEdit.setStr(cursor.getStr("PrintInfo"));

        accountCheck.setChecked(cursor.getBool("IsFieldAccount"));
        debitCheck.setChecked(cursor.getBool("IsFieldDebit"));
        creditCheck.setChecked(cursor.getBool("IsFieldCredit"));
        vatValueCheck.setChecked(cursor.getBool("IsFieldVATValue"));
        vatRateCheck.setChecked(cursor.getBool("IsFieldVATRate"));
        notesCheck.setChecked(cursor.getBool("IsFieldNotes"));
        currencyCheck.setChecked(cursor.getBool("IsFieldCurrency"));
        tieCheck.setChecked(cursor.getBool("IsFieldTie"));
        equivalentCheck.setChecked(cursor.getBool("IsFieldEquivalent"));
        costCenterCheck.setChecked(cursor.getBool("IsCostCenter"));
        costAccBothCheck.setChecked(cursor.getBool("IsCostAccBoth"));
        showNumberRegisterCheck.setChecked(cursor.getBool("IsShowNumberRegester"));
        allowModifiedDateCheck.setChecked(cursor.getBool("IsAllowModifiedDate"));
        allowModifiedTimeCheck.setChecked(cursor.getBool("IsAllowModifiedTime"));
        showUserOnlyBondsCheck.setChecked(cursor.getBool("IsShowUserOnlyBonds"));
        showAccInfoCheck.setChecked(cursor.getBool("IsShowAccInfo"));
        calVatCheck.setChecked(cursor.getBool("IsCalVAT"));
        readOnlyVatCheck.setChecked(cursor.getBool("IsReadOnlyVAT"));
        mandatoryNumberCheck.setChecked(cursor.getBool("IsMandatoryNumberRegester"));
        entryEachItemCheck.setChecked(cursor.getBool("IsEntryEachItem"));
        autoPostingCheck.setChecked(cursor.getBool("IsAutoPostingAccounts"));
        deleteFinalCheck.setChecked(cursor.getBool("IsDeleteFinal"));

        // Colors go through setColor1 and setColor2, so the fields keep their stored form and the
        // buttons show the display form.
        setColor1(cursor.getColor("Color1"));
        setColor2(cursor.getColor("Color2"));

    }

    /**
     * Stores the color converted by AppContext.colorToDb and paints the button with
     * AppContext.toDisplayColor. If painting throws, color1 is already updated and the error is
     * logged as Acc1109.
     */
    public final void setColor1(int color) {
        try {
            this.color1 = AppContext.colorToDb(color);

            color1Button.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1109", e);
        }
    }

    /**
     * Same as setColor1 for the second color; errors are logged as Acc1110.
     */
    public final void setColor2(int color) {
        try {
            this.color2 = AppContext.colorToDb(color);
            color2Button.setBackgroundColor(AppContext.toDisplayColor(color));
        } catch (Exception e) {
            ArbGlobal.addError("Acc1110", e);
        }
    }
}
