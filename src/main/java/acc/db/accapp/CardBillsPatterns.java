/*
 * Edits bill-pattern records in the BillsPatterns table, narrowed to the pattern type passed in
 * the launch extra "Type". initViews inflates the layout and calls startSetting, which looks up
 * every widget, fills the spinners and pickers, and sets the table name, filter and relations
 * before the base editor setup runs. setupExtra registers 82 extra column names. bindExtraParams
 * writes the widgets to statement parameters in that same order, and readExtraColumns fills the
 * widgets back by column name. validateBeforeSave blocks a save until the accounts that the chosen
 * options need are filled. Every other hook reads widget fields that are null until startSetting
 * has assigned them.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillTypeSpinner;
import acc.db.acclib.CostEdit;
import acc.db.acclib.GroupsEdit;
import acc.db.acclib.PaymentSpinner;
import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;
import acc.db.acclib.UnitySpinner;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

/**
 * Each widget field maps to one BillsPatterns column. The order of the fields, of the names in
 * setupExtra and of the binds in bindExtraParams must stay in step when a column is added or
 * moved.
 */
public class CardBillsPatterns extends NameCodeEditor {
    /**
     * The fourteen AccountsEdit pickers are bound in declaration order to the first fourteen
     * parameters, from index+1 to index+14. readExtraColumns restores each one by its
     * Def...AccGUID column.
     */
    public AccountsEdit billAccountEdit, cashAccountEdit, bankAccountEdit, cardAccountEdit;
    public AccountsEdit giftAccountEdit, paypalAccountEdit, discountAccountEdit, extraAccountEdit;
    public AccountsEdit taxAccountEdit, vatAccountEdit, bonusAccountEdit, bonusContraAccountEdit;
    public AccountsEdit costAccountEdit, storeAccountEdit;
    /**
     * The store and group pickers hold GUIDs bound at index+15 and index+16. They are filled from
     * the view's stores and groups in startSetting.
     */
    public StoresEdit storeEdit;
    public GroupsEdit groupEdit;
    public BillTypeSpinner billTypeSpinner;
    /**
     * Spinner selections are stored as their integer index, not their text. readExtraColumns puts
     * a stored index straight back through setSelection.
     */
    public PriceSpinner priceSpinner, bonusPriceSpinner;
    public PriceCostSpinner costPriceSpinner;
    public UnitySpinner unitySpinner;
    public CostEdit costEdit;
    /**
     * tax, disc and extra are bound as prices and read back with getDouble. printInfoEdit is bound
     * as a string and is the only one of the four that clearFields empties.
     */
    public ArbDBEditText taxEdit, discEdit, extraEdit, printInfoEdit;
    /**
     * Fifty check boxes are declared here and notesCheck follows below. All 51 are bound as flags
     * in declaration order at index+27 through index+77.
     */
    public CheckBox autoEntryCheck;
    public CheckBox notGenerateEntryCheck;
    public CheckBox affectCustPriceCheck;
    public CheckBox affectLastPriceCheck;
    public CheckBox affectCostPriceCheck;
    public CheckBox affectProfitCheck;
    public CheckBox autoWarehousesCheck;
    public CheckBox notPostWarehousesCheck;
    public CheckBox perpetualInventoryCheck;
    public CheckBox costCenterCheck;
    public CheckBox forceCostCenterCheck;
    public CheckBox costBelongsItemsCheck;
    public CheckBox costBelongsCustomerCheck;
    public CheckBox costBelongsAccTotalCheck;
    public CheckBox costBelongsAccTotalContraCheck;
    public CheckBox showNumberRegisterCheck;
    public CheckBox mandatoryNumberRegisterCheck;
    public CheckBox allowRepeatNumberRegisterCheck;
    public CheckBox validationNumberRegisterCheck;
    public CheckBox showCustInfoCheck;
    public CheckBox searchBarcodeCheck;
    public CheckBox unityCheck;
    public CheckBox priceCheck;
    public CheckBox vatCheck;
    public CheckBox vatRateCheck;
    public CheckBox calVatCheck;
    public CheckBox readOnlyVatCheck;
    public CheckBox fieldBonusQtyCheck;
    public CheckBox costCenterItemsCheck;
    public CheckBox fieldStoreCheck;
    public CheckBox deleteFinalCheck;
    public CheckBox extraValueCheck;
    public CheckBox extraRateCheck;
    public CheckBox discValueCheck;
    public CheckBox discRateCheck;
    public CheckBox useExtraRatioCheck;
    public CheckBox useTaxRatioCheck;
    public CheckBox useDiscRatioCheck;
    public CheckBox showDiscTableCheck;
    public CheckBox showExtraTableCheck;
    public CheckBox showDiscCheck;
    public CheckBox showTaxCheck;
    public CheckBox showVatCheck;
    public CheckBox showExtraCheck;
    public CheckBox showPayFirstCheck;
    public CheckBox showPayFirstBankCheck;
    public CheckBox includeCustCashEntryCheck;
    public CheckBox allowModifiedDateCheck;
    public CheckBox allowModifiedTimeCheck;
    public CheckBox showUserOnlyBillsCheck;
    /**
     * Its options depend on the credit, temp, part and gc pay switches in AppOptions. It is saved
     * as DefPayType and reset to index 1 by clearFields.
     */
    public PaymentSpinner paymentSpinner;
    public Button color1Button, color2Button;

    /**
     * notesCheck is the last flag in the chain and is bound at index+77, so the IsInput value that
     * follows takes index+78.
     */
    public CheckBox notesCheck;

    /**
     * patternType is read from the launch extra "Type" in startSetting. It feeds extraFilter and
     * is saved into the Type column, so a record created here still matches this screen's filter.
     * A value of 2 switches the title text.
     */
    public int patternType = 0;
    /**
     * color1 and color2 hold the value returned by AppContext.colorToDb, not the raw picker
     * colour. They are bound as Color1 and Color2, and startSetting and clearFields reset them
     * through setColor1 and setColor2.
     */
    public int color1 = 16777215;
    public int color2 = 16777215;

    @Override
    public final boolean validateBeforeSave() {
        // The checks run in a fixed order. The first one that fails shows its message and returns
        // false, so the user sees one missing account at a time. The base class validation runs
        // only after every local check has passed.
        try {
            // posting to warehouses is off, so automatic warehouses cannot stay on
            if (notPostWarehousesCheck.isChecked())
                autoWarehousesCheck.setChecked(false);
            if (autoEntryCheck.isChecked()) {
                if (billAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_billAccount);
                    return false;
                }
                if (cashAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_chooseCashAccount);
                    return false;
                }
            }
            // Any bonus price index other than 0 requires both the bonus account and its contra
            // account.
            if (bonusPriceSpinner.getIndex() != 0) {
                if (bonusAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_bonusAccount);
                    return false;
                }
                if (bonusContraAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_chooseBonusContraAccount);
                    return false;
                }
            }
            // Perpetual inventory needs both the cost account and the store account.
            if (perpetualInventoryCheck.isChecked()) {
                if (costAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_costAccount);
                    return false;
                }
                if (storeAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_storeAccount);
                    return false;
                }
            }
            // Any one of the three VAT options requires taxAccountEdit to be set. vatAccountEdit
            // is not checked here.
            if (calVatCheck.isChecked() || vatCheck.isChecked() || vatRateCheck.isChecked()) {
                if (taxAccountEdit.isGuidEmpty()) {
                    showMes(R.string.msg_chooseTaxAccount);
                    return false;
                }
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1102", ex);
            return false;
        }
    }

    @Override
    public final void clearFields(boolean select) {
        // The base fields are cleared first, then this screen's extras. If a step here throws, the
        // later resets are skipped and the error is logged under Acc172.
        super.clearFields(select);
        try {
            printInfoEdit.clear();
            setColor1(Color.WHITE);
            setColor2(Color.WHITE);
            // A cleared form starts with payment index 1, not 0.
            paymentSpinner.setIndex(1);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement stat, int index) throws SQLException {
        // Each helper receives the running position, the base index and an offset, and its result
        // is the next position. The fixed index+N binds that follow assume the chain lands in
        // step. After the account with offset 15, next must be index+15, directly below the group
        // GUID at index+16.
        int next = SqlHelpers.bindAccount(billAccountEdit, stat, index + 1, index, 2);
        next = SqlHelpers.bindAccount(cashAccountEdit, stat, next, index, 3);
        next = SqlHelpers.bindAccount(bankAccountEdit, stat, next, index, 4);
        next = SqlHelpers.bindAccount(cardAccountEdit, stat, next, index, 5);
        next = SqlHelpers.bindAccount(giftAccountEdit, stat, next, index, 6);
        next = SqlHelpers.bindAccount(paypalAccountEdit, stat, next, index, 7);
        next = SqlHelpers.bindAccount(discountAccountEdit, stat, next, index, 8);
        next = SqlHelpers.bindAccount(extraAccountEdit, stat, next, index, 9);
        next = SqlHelpers.bindAccount(taxAccountEdit, stat, next, index, 10);
        next = SqlHelpers.bindAccount(vatAccountEdit, stat, next, index, 11);
        next = SqlHelpers.bindAccount(bonusAccountEdit, stat, next, index, 12);
        next = SqlHelpers.bindAccount(bonusContraAccountEdit, stat, next, index, 13);
        next = SqlHelpers.bindAccount(costAccountEdit, stat, next, index, 14);
        next = SqlHelpers.bindAccount(storeAccountEdit, stat, next, index, 15);
        // The store GUID takes the position the account chain produced. The group and cost-center
        // GUIDs use fixed offsets 16 and 17.
        stat.bindGuid(next, storeEdit.getGUID());
        stat.bindGuid(index + 16, groupEdit.getGUID());

        stat.bindGuid(index + 17, costEdit.getGUID());
        // A new chain starts at index+18 for DefTax, then DefDisc and DefExtra, with PrintInfo
        // bound as a string at index+21.
        next = SqlHelpers.bindPrice(taxEdit, stat, index + 18, index, 19);
        next = SqlHelpers.bindPrice(discEdit, stat, next, index, 20);
        next = SqlHelpers.bindPrice(extraEdit, stat, next, index, 21);
        next = SqlHelpers.bindStr(printInfoEdit, stat, next, index, 22);
        // BillType lands at index+22, the position the PrintInfo chain returns. DefPrice,
        // DefCostPrice, DefUnit and DefBonusPrice then take fixed offsets 23 to 26.
        stat.bindInt(next, billTypeSpinner.getIndex());
        stat.bindInt(index + 23, priceSpinner.getIndex());
        stat.bindInt(index + 24, costPriceSpinner.getIndex());
        stat.bindInt(index + 25, unitySpinner.getIndex());
        stat.bindInt(index + 26, bonusPriceSpinner.getIndex());
        // The flag chain starts at index+27 with IsAutoEntry. Each call moves one position, so
        // notesCheck ends at index+77.
        next = SqlHelpers.bindCheck(autoEntryCheck, stat, index + 27, index, 28);
        next = SqlHelpers.bindCheck(notGenerateEntryCheck, stat, next, index, 29);
        next = SqlHelpers.bindCheck(affectCustPriceCheck, stat, next, index, 30);
        next = SqlHelpers.bindCheck(affectLastPriceCheck, stat, next, index, 31);
        next = SqlHelpers.bindCheck(affectCostPriceCheck, stat, next, index, 32);
        next = SqlHelpers.bindCheck(affectProfitCheck, stat, next, index, 33);
        next = SqlHelpers.bindCheck(autoWarehousesCheck, stat, next, index, 34);
        next = SqlHelpers.bindCheck(notPostWarehousesCheck, stat, next, index, 35);
        next = SqlHelpers.bindCheck(perpetualInventoryCheck, stat, next, index, 36);
        next = SqlHelpers.bindCheck(costCenterCheck, stat, next, index, 37);
        next = SqlHelpers.bindCheck(forceCostCenterCheck, stat, next, index, 38);
        next = SqlHelpers.bindCheck(costBelongsItemsCheck, stat, next, index, 39);
        next = SqlHelpers.bindCheck(costBelongsCustomerCheck, stat, next, index, 40);
        next = SqlHelpers.bindCheck(costBelongsAccTotalCheck, stat, next, index, 41);
        next = SqlHelpers.bindCheck(costBelongsAccTotalContraCheck, stat, next, index, 42);
        next = SqlHelpers.bindCheck(showNumberRegisterCheck, stat, next, index, 43);
        next = SqlHelpers.bindCheck(mandatoryNumberRegisterCheck, stat, next, index, 44);
        next = SqlHelpers.bindCheck(allowRepeatNumberRegisterCheck, stat, next, index, 45);
        next = SqlHelpers.bindCheck(validationNumberRegisterCheck, stat, next, index, 46);
        next = SqlHelpers.bindCheck(showCustInfoCheck, stat, next, index, 47);
        next = SqlHelpers.bindCheck(searchBarcodeCheck, stat, next, index, 48);
        next = SqlHelpers.bindCheck(unityCheck, stat, next, index, 49);
        next = SqlHelpers.bindCheck(priceCheck, stat, next, index, 50);
        next = SqlHelpers.bindCheck(vatCheck, stat, next, index, 51);
        next = SqlHelpers.bindCheck(vatRateCheck, stat, next, index, 52);
        next = SqlHelpers.bindCheck(calVatCheck, stat, next, index, 53);
        next = SqlHelpers.bindCheck(readOnlyVatCheck, stat, next, index, 54);
        next = SqlHelpers.bindCheck(fieldBonusQtyCheck, stat, next, index, 55);
        next = SqlHelpers.bindCheck(costCenterItemsCheck, stat, next, index, 56);
        next = SqlHelpers.bindCheck(fieldStoreCheck, stat, next, index, 57);
        next = SqlHelpers.bindCheck(deleteFinalCheck, stat, next, index, 58);
        next = SqlHelpers.bindCheck(extraValueCheck, stat, next, index, 59);
        next = SqlHelpers.bindCheck(extraRateCheck, stat, next, index, 60);
        next = SqlHelpers.bindCheck(discValueCheck, stat, next, index, 61);
        next = SqlHelpers.bindCheck(discRateCheck, stat, next, index, 62);
        next = SqlHelpers.bindCheck(useExtraRatioCheck, stat, next, index, 63);
        next = SqlHelpers.bindCheck(useTaxRatioCheck, stat, next, index, 64);
        next = SqlHelpers.bindCheck(useDiscRatioCheck, stat, next, index, 65);
        next = SqlHelpers.bindCheck(showDiscTableCheck, stat, next, index, 66);
        next = SqlHelpers.bindCheck(showExtraTableCheck, stat, next, index, 67);
        next = SqlHelpers.bindCheck(showDiscCheck, stat, next, index, 68);
        next = SqlHelpers.bindCheck(showTaxCheck, stat, next, index, 69);
        next = SqlHelpers.bindCheck(showVatCheck, stat, next, index, 70);
        next = SqlHelpers.bindCheck(showExtraCheck, stat, next, index, 71);
        next = SqlHelpers.bindCheck(showPayFirstCheck, stat, next, index, 72);
        next = SqlHelpers.bindCheck(showPayFirstBankCheck, stat, next, index, 73);
        next = SqlHelpers.bindCheck(includeCustCashEntryCheck, stat, next, index, 74);
        next = SqlHelpers.bindCheck(allowModifiedDateCheck, stat, next, index, 75);
        next = SqlHelpers.bindCheck(allowModifiedTimeCheck, stat, next, index, 76);
        next = SqlHelpers.bindCheck(showUserOnlyBillsCheck, stat, next, index, 77);
        next = SqlHelpers.bindCheck(notesCheck, stat, next, index, 78);
        // This derived value fills the IsInput column at index+78. No widget edits it and
        // readExtraColumns never reads it, so it is recomputed from the bill type on every save:
        // type 3 gives 1 and type 1 gives 0.
        int billType = billTypeSpinner.getIndex();
        // set for bill types 0, 3 and 4
        stat.bindInt(next, billType == 0 || billType == 3 || billType == 4 ? 1 : 0);
        // Type is saved from patternType rather than from a widget, which keeps the record inside
        // this screen's extraFilter.
        stat.bindInt(index + 79, patternType);
        stat.bindInt(index + 80, paymentSpinner.getIndex());
        stat.bindInt(index + 81, color1);
        // Color2 is the 82nd column. Returning its position tells the caller where this screen's
        // parameters end.
        int last = index + 82;
        stat.bindInt(last, color2);
        return last;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor dr) throws Exception {
        billAccountEdit.setGUID(dr.getGuid("DefBillAccGUID"));
        cashAccountEdit.setGUID(dr.getGuid("DefCashAccGUID"));
        bankAccountEdit.setGUID(dr.getGuid("DefBankAccGUID"));
        cardAccountEdit.setGUID(dr.getGuid("DefCardAccGUID"));
        giftAccountEdit.setGUID(dr.getGuid("DefGiftAccGUID"));
        paypalAccountEdit.setGUID(dr.getGuid("DefPaypalAccGUID"));
        discountAccountEdit.setGUID(dr.getGuid("DefDiscAccGUID"));
        extraAccountEdit.setGUID(dr.getGuid("DefExtraAccGUID"));
        taxAccountEdit.setGUID(dr.getGuid("DefTaxAccGUID"));
        vatAccountEdit.setGUID(dr.getGuid("DefVatAccGUID"));
        bonusAccountEdit.setGUID(dr.getGuid("DefBonusAccGUID"));
        bonusContraAccountEdit.setGUID(dr.getGuid("DefBonusContraAccGUID"));
        costAccountEdit.setGUID(dr.getGuid("DefCostAccGUID"));
        storeAccountEdit.setGUID(dr.getGuid("DefStoreAccGUID"));
        storeEdit.setGUID(dr.getGuid("DefStoreGUID"));
        groupEdit.setGUID(dr.getGuid("DefGroupGUID"));
        costEdit.setGUID(dr.getGuid("CostGUID"));
        taxEdit.setPrice(dr.getDouble("DefTax"));
        discEdit.setPrice(dr.getDouble("DefDisc"));
        extraEdit.setPrice(dr.getDouble("DefExtra"));
        printInfoEdit.setStr(dr.getStr("PrintInfo"));
        int billType = dr.getInt("BillType");
        // The stored spinner indices are applied with setSelection, except DefPayType, which goes
        // through paymentSpinner.setIndex.
        billTypeSpinner.setSelection(billType);
        priceSpinner.setSelection(dr.getInt("DefPrice"));
        costPriceSpinner.setSelection(dr.getInt("DefCostPrice"));
        unitySpinner.setSelection(dr.getInt("DefUnit"));
        bonusPriceSpinner.setSelection(dr.getInt("DefBonusPrice"));
        autoEntryCheck.setChecked(dr.getBool("IsAutoEntry"));
        notGenerateEntryCheck.setChecked(dr.getBool("IsNotGenerateEntry"));
        affectCustPriceCheck.setChecked(dr.getBool("IsAffectCustPrice"));
        affectLastPriceCheck.setChecked(dr.getBool("IsAffectLastPrice"));
        affectCostPriceCheck.setChecked(dr.getBool("IsAffectCostPrice"));
        affectProfitCheck.setChecked(dr.getBool("IsAffectProfit"));
        autoWarehousesCheck.setChecked(dr.getBool("IsAutoWarehouses"));
        notPostWarehousesCheck.setChecked(dr.getBool("IsNotPostWarehouses"));
        perpetualInventoryCheck.setChecked(dr.getBool("IsPerpetualInventory"));
        costCenterCheck.setChecked(dr.getBool("IsCostCenter"));
        forceCostCenterCheck.setChecked(dr.getBool("IsForceCostCenter"));
        costBelongsItemsCheck.setChecked(dr.getBool("IsCostBelongsItems"));
        costBelongsCustomerCheck.setChecked(dr.getBool("IsCostBelongsCustomer"));
        costBelongsAccTotalCheck.setChecked(dr.getBool("IsCostBelongsAccTotal"));
        costBelongsAccTotalContraCheck.setChecked(dr.getBool("IsCostBelongsAccTotalContra"));
        showNumberRegisterCheck.setChecked(dr.getBool("IsShowNumberRegester"));
        mandatoryNumberRegisterCheck.setChecked(dr.getBool("IsMandatoryNumberRegester"));
        allowRepeatNumberRegisterCheck.setChecked(dr.getBool("IsAllowRepeatNumberRegester"));
        validationNumberRegisterCheck.setChecked(dr.getBool("IsValidationNumberRegester"));
        showCustInfoCheck.setChecked(dr.getBool("IsShowCustInfo"));
        searchBarcodeCheck.setChecked(dr.getBool("IsSearchBarcode"));
        unityCheck.setChecked(dr.getBool("IsUnity"));
        priceCheck.setChecked(dr.getBool("IsPrice"));
        vatCheck.setChecked(dr.getBool("IsVAT"));
        vatRateCheck.setChecked(dr.getBool("IsVATRate"));
        calVatCheck.setChecked(dr.getBool("IsCalVAT"));
        readOnlyVatCheck.setChecked(dr.getBool("IsReadOnlyVAT"));
        fieldBonusQtyCheck.setChecked(dr.getBool("IsFieldBonusQty"));
        costCenterItemsCheck.setChecked(dr.getBool("IsCostCenterItems"));
        fieldStoreCheck.setChecked(dr.getBool("IsFieldStore"));
        deleteFinalCheck.setChecked(dr.getBool("IsDeleteFinal"));
        extraValueCheck.setChecked(dr.getBool("IsExtraValue"));
        extraRateCheck.setChecked(dr.getBool("IsExtraRate"));
        discValueCheck.setChecked(dr.getBool("IsDiscValue"));
        discRateCheck.setChecked(dr.getBool("IsDiscRate"));
        useExtraRatioCheck.setChecked(dr.getBool("IsUseExtraRatio"));
        useTaxRatioCheck.setChecked(dr.getBool("IsUseTaxRatio"));
        useDiscRatioCheck.setChecked(dr.getBool("IsUseDiscRatio"));
        showDiscTableCheck.setChecked(dr.getBool("IsShowDiscTable"));
        showExtraTableCheck.setChecked(dr.getBool("IsShowExtraTable"));
        showDiscCheck.setChecked(dr.getBool("IsShowDisc"));
        showTaxCheck.setChecked(dr.getBool("IsShowTax"));
        showVatCheck.setChecked(dr.getBool("IsShowVAT"));
        showExtraCheck.setChecked(dr.getBool("IsShowExtra"));
        showPayFirstCheck.setChecked(dr.getBool("IsShowPayFirst"));
        showPayFirstBankCheck.setChecked(dr.getBool("IsShowPayFirstBank"));
        includeCustCashEntryCheck.setChecked(dr.getBool("IsIncludeCustCashEntry"));
        allowModifiedDateCheck.setChecked(dr.getBool("IsAllowModifiedDate"));
        allowModifiedTimeCheck.setChecked(dr.getBool("IsAllowModifiedTime"));
        showUserOnlyBillsCheck.setChecked(dr.getBool("IsShowUserOnlyBills"));
        notesCheck.setChecked(dr.getBool("IsNotes"));
        paymentSpinner.setIndex(dr.getInt("DefPayType"));
        // The colours pass through setColor1 and setColor2, so the stored value is converted again
        // with colorToDb and the buttons are repainted for display.
        setColor1(dr.getColor("Color1"));
        setColor2(dr.getColor("Color2"));
    }

    @Override
    public final void initViews() {
        // The layout must be inflated before startSetting, because startSetting looks up every
        // widget by id in it.
        setContentView(R.layout.form_pb);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        // Each call registers four column names in order, and the order fixes every parameter
        // offset in bindExtraParams. There are 20 calls of four names plus two colour columns, 82
        // in all, matching the index+82 returned there.
        ReportHelpers.addBillPatterns(this, "DefBillAccGUID", "DefCashAccGUID", "DefBankAccGUID", "DefCardAccGUID");
        ReportHelpers.addBillPatterns(this, "DefGiftAccGUID", "DefPaypalAccGUID", "DefDiscAccGUID", "DefExtraAccGUID");
        ReportHelpers.addBillPatterns(this, "DefTaxAccGUID", "DefVatAccGUID", "DefBonusAccGUID", "DefBonusContraAccGUID");
        ReportHelpers.addBillPatterns(this, "DefCostAccGUID", "DefStoreAccGUID", "DefStoreGUID", "DefGroupGUID");
        ReportHelpers.addBillPatterns(this, "CostGUID", "DefTax", "DefDisc", "DefExtra");
        ReportHelpers.addBillPatterns(this, "PrintInfo", "BillType", "DefPrice", "DefCostPrice");
        ReportHelpers.addBillPatterns(this, "DefUnit", "DefBonusPrice", "IsAutoEntry", "IsNotGenerateEntry");
        ReportHelpers.addBillPatterns(this, "IsAffectCustPrice", "IsAffectLastPrice", "IsAffectCostPrice", "IsAffectProfit");
        ReportHelpers.addBillPatterns(this, "IsAutoWarehouses", "IsNotPostWarehouses", "IsPerpetualInventory", "IsCostCenter");
        ReportHelpers.addBillPatterns(this, "IsForceCostCenter", "IsCostBelongsItems", "IsCostBelongsCustomer", "IsCostBelongsAccTotal");
        ReportHelpers.addBillPatterns(this, "IsCostBelongsAccTotalContra", "IsShowNumberRegester", "IsMandatoryNumberRegester", "IsAllowRepeatNumberRegester");
        ReportHelpers.addBillPatterns(this, "IsValidationNumberRegester", "IsShowCustInfo", "IsSearchBarcode", "IsUnity");
        ReportHelpers.addBillPatterns(this, "IsPrice", "IsVAT", "IsVATRate", "IsCalVAT");
        ReportHelpers.addBillPatterns(this, "IsReadOnlyVAT", "IsFieldBonusQty", "IsCostCenterItems", "IsFieldStore");
        ReportHelpers.addBillPatterns(this, "IsDeleteFinal", "IsExtraValue", "IsExtraRate", "IsDiscValue");
        ReportHelpers.addBillPatterns(this, "IsDiscRate", "IsUseExtraRatio", "IsUseTaxRatio", "IsUseDiscRatio");
        ReportHelpers.addBillPatterns(this, "IsShowDiscTable", "IsShowExtraTable", "IsShowDisc", "IsShowTax");
        ReportHelpers.addBillPatterns(this, "IsShowVAT", "IsShowExtra", "IsShowPayFirst", "IsShowPayFirstBank");
        ReportHelpers.addBillPatterns(this, "IsIncludeCustCashEntry", "IsAllowModifiedDate", "IsAllowModifiedTime", "IsShowUserOnlyBills");
        // IsInput and Type sit between IsNotes and DefPayType, matching the derived flag and
        // patternType binds at index+78 and index+79.
        ReportHelpers.addBillPatterns(this, "IsNotes", "IsInput", "Type", "DefPayType");
        addColorField("Color1");
        addColorField("Color2");
    }

    @Override
    public final void startSetting() {
        // The extra "Type" drives the title, the record filter and the Type value written on save.
        patternType = getExtrasInt("Type");
        titleText = AppContext.translate(R.string.appName14);
        if (patternType == 2) {
            titleText = AppContext.translate(R.string.appName54);
        }
        ((TextView) findViewById(R.id.title)).setText(titleText);
        tableName = "BillsPatterns";
        // Only rows whose Type equals this screen's patternType are listed. With patternType 2 the
        // filter becomes "Type = 2".
        extraFilter = "Type = " + patternType;
        // Five table and column pairs refer to a pattern's GUID. TransferPatterns and
        // AssemblePatterns are each registered twice, once for the out column and once for the in
        // column.
        addRelation("Bills", "BillsPatternsGUID");
        addRelation("TransferPatterns", "PatternsOutGUID");
        addRelation("TransferPatterns", "PatternsInGUID");
        addRelation("AssemblePatterns", "PatternsOutGUID");
        addRelation("AssemblePatterns", "PatternsInGUID");

        loadPermissions("bills_patterns", false, false);
        hasOrdColumn = true;
        billAccountEdit = findViewById(R.id.billAccountEdit);
        // Each account picker gets its label view before initAccounts is called, so the label is
        // already attached when the picker is initialised.
        billAccountEdit.labelView = findViewById(R.id.billAccountNoView);
        billAccountEdit.initAccounts(this);
        cashAccountEdit = findViewById(R.id.cashAccountEdit);
        cashAccountEdit.labelView = findViewById(R.id.cashAccountNoView);
        cashAccountEdit.initAccounts(this);
        bankAccountEdit = findViewById(R.id.bankAccountEdit);
        bankAccountEdit.labelView = findViewById(R.id.bankAccountNoView);
        bankAccountEdit.initAccounts(this);
        cardAccountEdit = findViewById(R.id.cardAccountEdit);
        cardAccountEdit.labelView = findViewById(R.id.cardAccountNoView);
        cardAccountEdit.initAccounts(this);

        giftAccountEdit = findViewById(R.id.giftAccountEdit);
        giftAccountEdit.labelView = findViewById(R.id.giftAccountNoView);
        giftAccountEdit.initAccounts(this);
        paypalAccountEdit = findViewById(R.id.paypalAccountEdit);
        paypalAccountEdit.labelView = findViewById(R.id.paypalAccountNoView);
        paypalAccountEdit.initAccounts(this);
        discountAccountEdit = findViewById(R.id.discountAccountEdit);
        discountAccountEdit.labelView = findViewById(R.id.discountAccountNoView);
        discountAccountEdit.initAccounts(this);
        extraAccountEdit = findViewById(R.id.extraAccountEdit);
        extraAccountEdit.labelView = findViewById(R.id.extraAccountNoView);
        extraAccountEdit.initAccounts(this);
        taxAccountEdit = findViewById(R.id.taxAccountEdit);
        taxAccountEdit.labelView = findViewById(R.id.taxAccountNoView);
        taxAccountEdit.initAccounts(this);
        vatAccountEdit = findViewById(R.id.vatAccountEdit);
        vatAccountEdit.labelView = findViewById(R.id.vatAccountNoView);
        vatAccountEdit.initAccounts(this);

        printInfoEdit = findViewById(R.id.printInfoEdit);
        bonusAccountEdit = findViewById(R.id.bonusAccountEdit);
        bonusAccountEdit.labelView = findViewById(R.id.bonusAccountNoView);
        bonusAccountEdit.initAccounts(this);
        bonusContraAccountEdit = findViewById(R.id.bonusContraAccountEdit);
        bonusContraAccountEdit.labelView = findViewById(R.id.bonusContraAccountNoView);
        bonusContraAccountEdit.initAccounts(this);
        costAccountEdit = findViewById(R.id.costAccountEdit);
        costAccountEdit.labelView = findViewById(R.id.costAccountNoView);
        costAccountEdit.initAccounts(this);
        storeAccountEdit = findViewById(R.id.storeAccountEdit);
        storeAccountEdit.labelView = findViewById(R.id.storeAccountNoView);
        storeAccountEdit.initAccounts(this);

        storeEdit = findViewById(R.id.storeEdit);
        storeEdit.labelView = findViewById(R.id.storeNoView);
        storeEdit.loadViewStores(this);
        groupEdit = findViewById(R.id.groupEdit);
        groupEdit.labelView = findViewById(R.id.groupNoView);
        groupEdit.loadGroups(this, false);

        billTypeSpinner = findViewById(R.id.billTypeSpinner);
        // A failure to build the bill-type adapter is logged and setup goes on. The cost-price
        // adapter below logs under the same code, Acc229, so the log does not say which one
        // failed.
        try {
            billTypeSpinner.initSimpleAdapter(this, null, ResourceIdTables.billTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        priceSpinner = findViewById(R.id.priceSpinner);
        priceSpinner.initPrices(this, false);
        costPriceSpinner = findViewById(R.id.costPriceSpinner);
        try {
            costPriceSpinner.initSimpleAdapter(this, null, ResourceIdTables.costPriceTypes);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }
        unitySpinner = findViewById(R.id.unitySpinner);
        unitySpinner.loadUnits(this);
        bonusPriceSpinner = findViewById(R.id.bonusPriceSpinner);
        bonusPriceSpinner.initPrices(this, false);
        paymentSpinner = findViewById(R.id.paymentSpinner);
        // The payment choices use the same four AppOptions switches that hide the matching date
        // layouts further down.
        paymentSpinner.loadOptions(this, AppOptions.isCreditPay, AppOptions.isTempPay, AppOptions.isPartPay, AppOptions.isGcPay);

        costEdit = findViewById(R.id.costEdit);
        costEdit.loadCostCenters(this);
        extraEdit = findViewById(R.id.extraEdit);
        discEdit = findViewById(R.id.discEdit);
        taxEdit = findViewById(R.id.taxEdit);

        autoEntryCheck = findViewById(R.id.autoEntryCheck);
        notGenerateEntryCheck = findViewById(R.id.notGenerateEntryCheck);
        affectCustPriceCheck = findViewById(R.id.affectCustPriceCheck);
        affectLastPriceCheck = findViewById(R.id.affectLastPriceCheck);
        affectCostPriceCheck = findViewById(R.id.affectCostPriceCheck);
        affectProfitCheck = findViewById(R.id.affectProfitCheck);
        autoWarehousesCheck = findViewById(R.id.autoWarehousesCheck);
        notPostWarehousesCheck = findViewById(R.id.notPostWarehousesCheck);
        perpetualInventoryCheck = findViewById(R.id.perpetualInventoryCheck);
        costCenterCheck = findViewById(R.id.costCenterCheck);
        forceCostCenterCheck = findViewById(R.id.forceCostCenterCheck);
        costBelongsItemsCheck = findViewById(R.id.costBelongsItemsCheck);
        costBelongsCustomerCheck = findViewById(R.id.costBelongsCustomerCheck);
        costBelongsAccTotalCheck = findViewById(R.id.costBelongsAccTotalCheck);
        costBelongsAccTotalContraCheck = findViewById(R.id.costBelongsAccTotalContraCheck);
        showNumberRegisterCheck = findViewById(R.id.showNumberRegisterCheck);
        mandatoryNumberRegisterCheck = findViewById(R.id.mandatoryNumberRegisterCheck);
        allowRepeatNumberRegisterCheck = findViewById(R.id.allowRepeatNumberRegisterCheck);
        validationNumberRegisterCheck = findViewById(R.id.validationNumberRegisterCheck);
        showCustInfoCheck = findViewById(R.id.showCustInfoCheck);
        searchBarcodeCheck = findViewById(R.id.searchBarcodeCheck);
        unityCheck = findViewById(R.id.unityCheck);
        priceCheck = findViewById(R.id.priceCheck);
        vatCheck = findViewById(R.id.vatCheck);
        vatRateCheck = findViewById(R.id.vatRateCheck);
        calVatCheck = findViewById(R.id.calVatCheck);
        readOnlyVatCheck = findViewById(R.id.readOnlyVatCheck);
        fieldBonusQtyCheck = findViewById(R.id.fieldBonusQtyCheck);
        costCenterItemsCheck = findViewById(R.id.costCenterItemsCheck);
        fieldStoreCheck = findViewById(R.id.fieldStoreCheck);
        deleteFinalCheck = findViewById(R.id.deleteFinalCheck);
        extraValueCheck = findViewById(R.id.extraValueCheck);
        extraRateCheck = findViewById(R.id.extraRateCheck);
        discValueCheck = findViewById(R.id.discValueCheck);
        discRateCheck = findViewById(R.id.discRateCheck);
        useExtraRatioCheck = findViewById(R.id.useExtraRatioCheck);
        useTaxRatioCheck = findViewById(R.id.useTaxRatioCheck);
        useDiscRatioCheck = findViewById(R.id.useDiscRatioCheck);
        showDiscTableCheck = findViewById(R.id.showDiscTableCheck);
        showExtraTableCheck = findViewById(R.id.showExtraTableCheck);
        showDiscCheck = findViewById(R.id.showDiscCheck);
        showTaxCheck = findViewById(R.id.showTaxCheck);
        showVatCheck = findViewById(R.id.showVatCheck);
        showExtraCheck = findViewById(R.id.showExtraCheck);
        showPayFirstCheck = findViewById(R.id.showPayFirstCheck);
        showPayFirstBankCheck = findViewById(R.id.showPayFirstBankCheck);
        includeCustCashEntryCheck = findViewById(R.id.includeCustCashEntryCheck);
        allowModifiedDateCheck = findViewById(R.id.allowModifiedDateCheck);
        allowModifiedTimeCheck = findViewById(R.id.allowModifiedTimeCheck);
        showUserOnlyBillsCheck = findViewById(R.id.showUserOnlyBillsCheck);
        color1Button = findViewById(R.id.color1Button);
        // The two colour buttons get different listener classes. Each button must be assigned
        // before its setColor call, because setColor repaints that button.
        color1Button.setOnClickListener(new ColorPickClickListener(this));
        // The form starts with both colours set to Color.WHITE, the same reset clearFields
        // applies.
        setColor1(Color.WHITE);
        color2Button = findViewById(R.id.color2Button);
        color2Button.setOnClickListener(new CardPatternColorClickListener(this));
        setColor2(Color.WHITE);
        notesCheck = findViewById(R.id.notesCheck);

        // All widget lookups and option adjustments above run before super.startSetting, so the
        // base setup sees fully assigned fields.
        validateAlternateCheck = true;

        // When the feature is off the box is only disabled. Its current value is still bound as
        // IsDeleteFinal on save.
        if (!AppOptions.isFeatureEnabled())
            deleteFinalCheck.setEnabled(false);
        // Each optional payment type's date layout is hidden when its option is off, matching the
        // choices given to paymentSpinner.
        if (!AppOptions.isTempPay) findViewById(R.id.tempPayDateBaseLayout).setVisibility(View.GONE);
        if (!AppOptions.isPartPay) findViewById(R.id.partPayDateBaseLayout).setVisibility(View.GONE);
        if (!AppOptions.isGcPay) findViewById(R.id.gcPayDateBaseLayout).setVisibility(View.GONE);

        super.startSetting();

        ((TextView)findViewById(R.id.labAffectCost)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.labInitialization)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.labSearch)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.labShow)).setGravity(Gravity.CENTER);
        ((TextView)findViewById(R.id.labHide)).setGravity(Gravity.CENTER);
    }

    /**
     * The stored value and the displayed colour come from separate AppContext conversions. If the
     * button repaint throws, color1 keeps its new value and the error is logged under Acc1105.
     */
    public final void setColor1(int v) {
        try {
            color1 = AppContext.colorToDb(v);
            color1Button.setBackgroundColor(AppContext.toDisplayColor(v));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1105", ex);
        }
    }

    /**
     * setColor2 works the same way as setColor1: color2 is updated before the repaint, and a
     * failure is logged under Acc1106.
     */
    public final void setColor2(int v) {
        try {
            color2 = AppContext.colorToDb(v);
            color2Button.setBackgroundColor(AppContext.toDisplayColor(v));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1106", ex);
        }
    }

    /** One BillsPatterns column in bind/read order (ReportHelpers.addBillPatterns adds them four at a time). */
    public final void addPattern(String column) {
        // The order of calls here sets each column's position, which must match the bind sequence
        // in bindExtraParams.
        addExtraColumn(column);
    }

    /** A colour column (Color1/Color2), stored as its int value like the other extra columns. */
    private void addColorField(String column) {
        // Color1 and Color2 are registered last, after DefPayType, in the same order they are
        // bound at index+81 and index+82.
        addExtraColumn(column);
    }
}
