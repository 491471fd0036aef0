/*
 * Edits one row of the Accounts table on top of NameCodeEditor, adding parent, final, cost and tax
 * links, currency, account type, balance side and tax number. startSetting wires the widgets and
 * must run before the base setup. setupExtra fixes the extra column order, and bindExtraParams and
 * readExtraColumns follow that same order when saving and loading. The type spinner drives
 * changeType (which sections are visible) and reloadItems (the distribution list adapter). The
 * loadingDone flag stops showRowData from rewriting the code while a stored record is being
 * loaded.
 */
package acc.db.accapp;

import acc.db.acclib.AccountTypeSpinner;
import acc.db.acclib.AccountsEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.TaxesEdit;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardAccounts extends NameCodeEditor {
    public static final int DEFAULT_TYPE = 0;
    /** Set in startSetting: a saved account takes the next Number (as the other cards do). */
    public boolean updateNumber = false;

    public AccountsEdit parentEdit;
    public AccountsEdit finalEdit;
    public AccountTypeSpinner typeSpinner;
    public RadioButton debitRadio;
    public RadioButton creditRadio;
    public RadioButton bothRadio;

    public CostEdit costEdit;
    public TaxesEdit taxesEdit;
    public ArbDBEditText taxNumberEdit;

    public ListView itemsList;
    public AccountItemAdapter itemsLoader;

    /**
     * Reset to this literal by clearFields and filled from CurrencyGUID by readExtraColumns;
     * bindExtraParams swaps the literal for the flagged settings item before binding.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public double currencyValue = 1;

    /**
     * While false, showRowData returns at once, so GUID callbacks fired during loading leave the
     * stored code and final account untouched.
     */
    public boolean loadingDone;
    /**
     * Re-entrancy guard for changeType; it is cleared in a finally block, so an exception cannot
     * leave it stuck at true.
     */
    public boolean changingType;

    public CardAccounts() {
        super();
        loadingDone = true;
        changingType = false;
    }

    @Override
    public final boolean checkBeforeSave() throws Exception {
        // Saving is refused when the chosen parent account already appears in EntryBondsItems
        // rows; only after that check does the base check run.
        String accountGUID = parentEdit.getGUID();

        if (AppContext.getDatabase().getCount("EntryBondsItems", "AccountGUID = '" + accountGUID + "'") > 0) {
            showMesDialog(R.string.msg_parent_account_used);
            return false;
        }

        return super.checkBeforeSave();
    }

    @Override
    public final boolean validateBeforeSave() {
        // Only percent-type accounts (type 4) that have a loaded adapter are checked here; other
        // types go straight to the base validation.
        if (itemsLoader != null && typeSpinner.getNumber() == 4) {
            try {
                double sum = 0;
                for (int i = 0; i < itemsLoader.items.length; i++)
                    sum += itemsLoader.items[i].balance;

                // The comparison is exact, so items of 60 and 40 pass, while 60 and 30 (sum 90)
                // show the message. An empty list always passes.
                if (sum != 100 && itemsLoader.items.length > 0) {
                    itemsLoader.cardAccounts.showMesDialog(R.string.msg_distribution_not_100);
                    return false;
                }
            } catch (Exception ex) {
                // A failure while summing is logged and validation then continues to the base
                // check instead of blocking the save.
                ArbGlobal.addError("Acc765", ex);
            }
        }

        return super.validateBeforeSave();
    }

    @Override
    public final void clearFields(boolean customFlag) {
        super.clearFields(true);

        try {
            currencyGuid = "00000000-0000-0000-0000-000000000000";
            currencyValue = 1;

            typeSpinner.setEnabled(true);
            // Regenerates the code from the currently chosen parent row and may prefill the final
            // account from it.
            showRowData(parentEdit.getDBRow());
            setBalanceType(0);
            taxNumberEdit.setText("");

            // Re-applies the layout and reloads the item list for whatever type the spinner now
            // shows, because a cleared card can keep the previous type.
            int type = typeSpinner.getNumber();
            changeType(type);
            reloadItems(type);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc172", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement compiledState, int paramPos) throws SQLException {
        // Runs before any binding, so the fields themselves keep the substituted currency with
        // rate 1 after the save.
        if(currencyGuid.equals("00000000-0000-0000-0000-000000000000"))
        {
            currencyGuid = AppContext.settingsHolder.findFlaggedItem().guid;
            currencyValue = 1;
        }

        // The helper binds the parent and final GUID slots, and the value it returns is the
        // position used for the cost GUID. Slots 4 to 10 after paramPos are fixed offsets that
        // follow the setupExtra column order.
        int pos = SqlHelpers.bindGuidField(parentEdit, compiledState, paramPos + 1, paramPos, 2);
        compiledState.bindGuid(SqlHelpers.bindGuidField(finalEdit, compiledState, pos, paramPos, 3), costEdit.getGUID());
        compiledState.bindGuid(4 + paramPos, taxesEdit.getGUID());
        compiledState.bindGuid(5 + paramPos, currencyGuid);
        compiledState.bindDouble(6 + paramPos, currencyValue);
        // IsForceCostCenter has no control of its own: it is true whenever the cost GUID differs
        // from the literal.
        compiledState.bindBool(7 + paramPos, !costEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"));
        compiledState.bindInt(8 + paramPos, typeSpinner.getNumber());

        // Maps the radio buttons back to the codes used by setBalanceType. Credit checked gives 1,
        // neither credit nor both gives 0 (debit), and both gives 2.
        int balanceType = 2;
        if (creditRadio.isChecked())
            balanceType = 1;
        else if (!bothRadio.isChecked())
            balanceType = 0;

        compiledState.bindInt(9 + paramPos, balanceType);
        compiledState.bindStr(10 + paramPos, taxNumberEdit.getStr());
        // Returns paramPos advanced by the ten extra slots so the caller can continue binding
        // after them.
        paramPos += 10;

        return paramPos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        loadingDone = false;

        parentEdit.setGUID(cursor.getGuid("ParentGUID"));
        finalEdit.setGUID(cursor.getGuid("FinalGUID"));
        costEdit.setGUID(cursor.getGuid("CostGUID"));
        taxesEdit.setGUID(cursor.getGuid("TaxGUID"));
        currencyGuid = cursor.getGuid("CurrencyGUID");
        currencyValue = cursor.getDouble("CurrencyVal");
        typeSpinner.setNumber(cursor.getInt("Type"));
        setBalanceType(cursor.getInt("TypeBalance"));
        taxNumberEdit.setText(cursor.getStr("TaxNumber"));
        // A loaded account cannot change its type from the card; clearFields enables the spinner
        // again for new records.
        typeSpinner.setEnabled(false);

        loadingDone = true;
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_accounts);
        startSetting();
    }

    @Override
    public final void deleteCurrentRow() throws Exception{
        // Item rows of this account are deleted before the base delete removes the account row
        // itself.
        String sql = "delete from AccountItems where ParentGUID = '" + currentGuid + "'";
        AppContext.getDatabase().execSQL(sql);

        super.deleteCurrentRow();
    }

    @Override
    public final void setupExtra() {
        // The order here must match the slot order in bindExtraParams: parent 1, final 2, cost 3,
        // tax 4, currency 5, rate 6, force-cost 7, type 8, balance 9, tax number 10.
        addExtraColumn("ParentGUID");
        addExtraColumn("FinalGUID");
        addExtraColumn("CostGUID");
        addExtraColumn("TaxGUID");
        addExtraColumn("CurrencyGUID");
        addExtraColumn("CurrencyVal");
        addExtraColumn("IsForceCostCenter");
        addExtraColumn("Type");
        addExtraColumn("TypeBalance");
        addExtraColumn("TaxNumber");
    }

    @Override
    public final void startSetting() {
        this.autoCode = false;
        this.titleText = AppContext.translate(R.string.accounts_card_title);
        this.tableName = "Accounts";
        this.hasPicture = true;

        loadPermissions("card_accounts", true, false);

        addRelatedTable("Customers");
        addRelatedTable("EntryBondsItems");
        addRelatedTable("Bonds");
        addRelatedColumn("Bills", "CustAccGUID");
        addRelatedColumn("Accounts", "ParentGUID");
        addRelatedColumn("Accounts", "FinalGUID");
        addRelatedColumn("BillsPatterns", "DefBillAccGUID");
        addRelatedColumn("BillsPatterns", "DefCashAccGUID");
        addRelatedColumn("BillsPatterns", "DefDiscAccGUID");
        addRelatedColumn("BillsPatterns", "DefExtraAccGUID");
        addRelatedColumn("BillsPatterns", "DefTaxAccGUID");
        addRelatedColumn("BillsPatterns", "DefVatAccGUID");
        addRelatedColumn("BondsPatterns", "DefAccGUID");
        addRelatedColumn("BondsPatterns", "DefAccFaceGUID");
        addRelatedColumn("BillsPatterns", "DefBankAccGUID");
        addRelatedColumn("BillsPatterns", "DefPaypalAccGUID");
        addRelatedColumn("BillsPatterns", "DefGiftAccGUID");
        addRelatedColumn("BillsPatterns", "DefCardAccGUID");

        parentEdit = (AccountsEdit)findViewById(R.id.edit_parent);
        // Makes the parent picker carry each row's FinalGUID in hold1, which showRowData uses to
        // prefill the final account.
        parentEdit.hold1Field = "FinalGUID";
        parentEdit.loadAccounts(this, "");
        parentEdit.setOnSetGuid((theRow, theText) -> showRowData(parentEdit.getDBRow()));

        finalEdit = (AccountsEdit)findViewById(R.id.edit_account_final);
        // The final account picker lists only accounts whose Type is 2.
        finalEdit.loadAccounts(this, "Type = 2");

        typeSpinner = (AccountTypeSpinner)findViewById(R.id.sp_account_type);
        try {
            typeSpinner.initAdapter(this, new int[]{1, 2, 3, 4}, null, ResourceIdTables.idsAccountTypes, null, null, null);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        costEdit = (CostEdit)findViewById(R.id.edit_acc_cost);
        costEdit.labelView = (TextView)findViewById(R.id.text_acc_cost);
        // Lists only visible cost centres that are no other cost's parent and whose Type is not 1.
        costEdit.loadCosts(this, " (IsView = 1) " +
                " and (Cost.GUID not in (select ParentGUID from Cost)) " +
                "and (Type <> 1)");

        taxesEdit = (TaxesEdit)findViewById(R.id.edit_acc_tax);
        taxesEdit.labelView = (TextView)findViewById(R.id.text_acc_tax);
        taxesEdit.setupTaxes(this);

        itemsList = (ListView)findViewById(R.id.list_account_items);

        taxNumberEdit = (ArbDBEditText)findViewById(R.id.txt_account_tax_number);
        debitRadio = (RadioButton)findViewById(R.id.radio_debit);
        creditRadio = (RadioButton)findViewById(R.id.radio_credit);
        bothRadio = (RadioButton)findViewById(R.id.radio_debit_credit);

        ((Button)findViewById(R.id.img_accounts_recalc_items)).setOnClickListener(new AccountClickListener(this, 1));

        // Each type change re-applies the layout and rebuilds the item adapter for the new type.
        typeSpinner.setOnSetSpinner(() -> {
            changeType(typeSpinner.getNumber());
            reloadItems(typeSpinner.getNumber());
        });

        ImageView flagTree = (ImageView)findViewById(R.id.image_tree_account);
        flagTree.setOnClickListener(new AccountClickListener(this, 0));
        flagTree.setVisibility(View.VISIBLE);

        findViewById(R.id.divide_pri).setVisibility(View.GONE);

        if (AppOptions.isReportAllowed())
            findViewById(R.id.divide_report).setVisibility(View.VISIBLE);

        // Set just before the base setup, so it is in place when super.startSetting runs.
        updateNumber = true;
        super.startSetting();
    }

    public final void changeType(int theValue) {
        ArbGlobal.addMes("changeType: " + theValue);

        try {
            if (changingType)
                return;
            changingType = true;

            int percentVis, itemsVis;
            // Types 3 and 4 show the item list and hide the tax, cost and report sections; all
            // other types do the opposite. Type 3, for example, shows the items but keeps the
            // add-item divider hidden.
            if (theValue == 4 || theValue == 3) {
                percentVis = View.GONE;
                itemsVis = View.VISIBLE;
            } else {
                percentVis = View.VISIBLE;
                itemsVis = View.GONE;
            }

            findViewById(R.id.text_tax_settings_tho).setVisibility(percentVis);
            findViewById(R.id.lay_tax_settings_tho).setVisibility(percentVis);
            
            if(AppOptions.isReportAllowed())
                findViewById(R.id.divide_report).setVisibility(percentVis);

            findViewById(R.id.text_tax_tho).setVisibility(percentVis);
            findViewById(R.id.lay_tax_tho).setVisibility(percentVis);
            findViewById(R.id.text_cost_tho).setVisibility(percentVis);
            findViewById(R.id.lay_cost_tho).setVisibility(percentVis);
            findViewById(R.id.divide_cost).setVisibility(percentVis);

            findViewById(R.id.text_account_items).setVisibility(itemsVis);
            findViewById(R.id.lay_account_items).setVisibility(itemsVis);

            if (theValue == 4)
                findViewById(R.id.divide_add_item).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.divide_add_item).setVisibility(View.GONE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc520", e);
        } finally {
            changingType = false;
        }
    }

    public final void reloadItems(int theValue) {
        try {
            ArbGlobal.addMes("reloadItems: " + theValue);

            boolean isPercent = theValue == 4;
            // A fresh adapter is built on every call for the current record; only type 4 puts it
            // in percent mode.
            itemsLoader = new AccountItemAdapter(this, itemsList, currentGuid, isPercent);

            // The list itself is filled by UiTask code 24, which is posted to the UI thread.
            runOnUiThread(new UiTask(this, 24));
        } catch (Exception ex) {
            ArbGlobal.addError("Acc215", ex);
        }
    }

    public final void showRowData(AccountRow row) {
        if (!loadingDone)
            return;

        try {
            String guid = row.guid;
            String parentGuid = row.hold1;
            // hold1 holds the parent's FinalGUID because of hold1Field. It only prefills finalEdit
            // when that field is still empty, so a chosen final account is kept.
            parentGuid = ArbConvert.StrToGUID(parentGuid);
            if (!parentGuid.equals("00000000-0000-0000-0000-000000000000") && finalEdit.isEmptyGuid())
                finalEdit.setGUID(parentGuid);

            // Decides whether the code is generated for the table or derived from the selected
            // parent row.
            if (guid.equals("00000000-0000-0000-0000-000000000000"))
                codeField.setText(BondCodes.generateCode(tableName, codeColumn));
            else {
                String refCode = BondCodes.generateCodeFromDb(tableName, guid, "", true);

                String finalCode;
                // When the generator returns "1", the code becomes the parent's number column plus
                // "01". A parent numbered 5, for example, gives "501". parentGuid is reused here
                // to hold that number string.
                if (refCode.equals("1")) {
                    parentGuid = AppContext.getDatabase().getValueStr(tableName, numberColumn, " GUID = '" + guid + "'", "");
                    finalCode = parentGuid + "01";
                } else
                    finalCode = refCode;

                codeField.setText(finalCode);
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc170", e);
        }
    }

    @Override
    public final void selectRecord(int currentRow, String selectGuid) {
        // Keeps showRowData silent during the base load, then re-applies the type layout and item
        // list for the loaded record.
        loadingDone = false;

        super.selectRecord(currentRow, selectGuid);
        int theValue = typeSpinner.getNumber();
        changeType(theValue);
        reloadItems(theValue);

        loadingDone = true;
    }

    /**
     * Checks exactly one radio button: 0 for debit, 1 for credit, 2 for both, and no button for
     * any other value.
     */
    public final void setBalanceType(int theValue) {
        debitRadio.setChecked(theValue == 0);
        creditRadio.setChecked(theValue == 1);
        bothRadio.setChecked(theValue == 2);
    }
}
