/*
 * Edits rows of the TransferPatterns table through the NameCodeEditor base. Each row pairs a From
 * side and a To side, and each side carries a bill pattern, six default accounts and a default
 * store; the row also holds a default price index and six flags. startSetting looks up every
 * widget and loads its picker list, and setupExtra registers the 23 extra column names.
 * readExtraColumns fills the widgets by column name, and bindExtraParams writes them back as
 * parameters in the setupExtra order. validateBeforeSave requires both patterns, and also the From
 * bill and cash accounts when auto entry is on, before deferring to the base check.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;
import acc.db.acclib.BillsPatternsEdit;
import acc.db.acclib.PriceSpinner;
import acc.db.acclib.StoresEdit;

import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTransferPatterns extends NameCodeEditor {

    public CheckBox isAutoEntry;
    public CheckBox isUnity;
    public CheckBox isPrice;
    public CheckBox isVat;
    public CheckBox isCustomer;
    public CheckBox isNotes;
    public PriceSpinner defPrice;

    public BillsPatternsEdit patternsFrom;
    public AccountsEdit defBillAccFrom;
    public AccountsEdit defCashAccFrom;
    public AccountsEdit defBankAccFrom;
    public AccountsEdit defDiscAccFrom;
    public AccountsEdit defExtraAccFrom;
    public AccountsEdit defTaxAccFrom;
    public StoresEdit defStoreFrom;

    public BillsPatternsEdit patternsTo;
    public AccountsEdit defBillAccTo;
    public AccountsEdit defCashAccTo;
    public AccountsEdit defBankAccTo;
    public AccountsEdit defDiscAccTo;
    public AccountsEdit defExtraAccTo;
    public AccountsEdit defTaxAccTo;
    public StoresEdit defStoreTo;

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns false, so
     * the user sees one error at a time. The order is the From pattern, then the To pattern, then
     * the From bill and cash accounts, which are checked only when auto entry is on. Both pattern
     * checks share err_pattern_empty, and only the From-side bill and cash accounts are required.
     */
    @Override
    public final boolean validateBeforeSave() {
        try {
            if (patternsFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_pattern_empty);
                return false;
            } else if (patternsTo.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                AppContext.showMessage(R.string.err_pattern_empty);
                return false;
            } else if (isAutoEntry.isChecked()) {
                // The bill account is checked before the cash account, so a pattern missing both
                // reports the bill error.
                if (defBillAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.err_bill_acc_empty);
                    return false;
                } else if (defCashAccFrom.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    AppContext.showMessage(R.string.err_cash_acc_empty);
                    return false;
                }
            }

            // The base validation runs only after every local check has passed.
            return super.validateBeforeSave();

        } catch (Exception e) {
            // Any exception while reading the pickers is logged under Acc1114 and blocks the save
            // by returning false.
            ArbGlobal.addError("Acc1114", e);
            return false;
        }
    }

    /**
     * Resets the base fields first, then both pattern pickers and the customer flag; the other
     * pickers and checkboxes are left as they are.
     */
    @Override
    public final void clearFields(boolean showNotify) {
        super.clearFields(true);

        try {
            patternsFrom.clear();
            patternsTo.clear();
            isCustomer.setChecked(false);
        } catch (Exception e) {
            ArbGlobal.addError("Acc172", e);
        }
    }

    /**
     * Parameters use fixed anchors relative to index. The From side uses index+1..index+8, with
     * PatternsOutGUID at index+8. The To side uses index+9..index+16, with PatternsInGUID at
     * index+16 (the columns TransferOperation reads). DefPrice is at index+17 and the flags start at index+18. With index 0 that gives
     * 1–8, 9–16, 17, then 18 onward, matching the setupExtra order.
     */
    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int index) throws SQLException {
        // each helper binds at the given position and returns the next one
        int pos = SqlHelpers.bindGuidField(defBillAccFrom, stmt, index + 1, index, 2);
        pos = SqlHelpers.bindGuidField(defCashAccFrom, stmt, pos, index, 3);
        pos = SqlHelpers.bindGuidField(defBankAccFrom, stmt, pos, index, 4);
        pos = SqlHelpers.bindGuidField(defDiscAccFrom, stmt, pos, index, 5);
        pos = SqlHelpers.bindGuidField(defExtraAccFrom, stmt, pos, index, 6);
        pos = SqlHelpers.bindGuidField(defTaxAccFrom, stmt, pos, index, 7);
        // After the six From account helpers, pos has reached index+7, so the store takes that
        // slot, just before the fixed PatternsOutGUID slot.
        stmt.bindGuid(pos, defStoreFrom.getGUID());
        stmt.bindGuid(index + 8, patternsFrom.getGUID());

        // The To side restarts from the fixed anchor index+9 rather than from pos, so each side's
        // positions come from the anchors named in the Javadoc.
        pos = SqlHelpers.bindGuidField(defBillAccTo, stmt, index + 9, index, 10);
        pos = SqlHelpers.bindGuidField(defCashAccTo, stmt, pos, index, 11);
        pos = SqlHelpers.bindGuidField(defBankAccTo, stmt, pos, index, 12);
        pos = SqlHelpers.bindGuidField(defDiscAccTo, stmt, pos, index, 13);
        pos = SqlHelpers.bindGuidField(defExtraAccTo, stmt, pos, index, 14);
        pos = SqlHelpers.bindGuidField(defTaxAccTo, stmt, pos, index, 15);
        stmt.bindGuid(pos, defStoreTo.getGUID());
        stmt.bindGuid(index + 16, patternsTo.getGUID());

        // defPrice stores the spinner's selected index, and readExtraColumns restores it with
        // setSelection using the same number.
        stmt.bindInt(index + 17, defPrice.getIndex());
        pos = SqlHelpers.bindBoolField(isAutoEntry, stmt, index + 18, index, 19);
        pos = SqlHelpers.bindBoolField(isUnity, stmt, pos, index, 20);
        pos = SqlHelpers.bindBoolField(isPrice, stmt, pos, index, 21);
        pos = SqlHelpers.bindBoolField(isVat, stmt, pos, index, 22);
        pos = SqlHelpers.bindBoolField(isCustomer, stmt, pos, index, 23);
        // isNotes takes the position returned by the isCustomer helper, index+23, which is the
        // last of the 23 extra columns.
        stmt.bindBool(pos, isNotes.isChecked());

        // The return value is the last position bound, not the next free one; with index 0 it is
        // 23.
        return pos;
    }

    /**
     * Reads each column by name, so the order here does not matter; the flag column is spelled
     * IsVAT while the field is isVat.
     */
    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        defBillAccFrom.setGUID(cursor.getGuid("DefBillAccFromGUID"));
        defCashAccFrom.setGUID(cursor.getGuid("DefCashAccFromGUID"));
        defBankAccFrom.setGUID(cursor.getGuid("DefBankAccFromGUID"));
        defDiscAccFrom.setGUID(cursor.getGuid("DefDiscAccFromGUID"));
        defExtraAccFrom.setGUID(cursor.getGuid("DefExtraAccFromGUID"));
        defTaxAccFrom.setGUID(cursor.getGuid("DefTaxAccFromGUID"));
        defStoreFrom.setGUID(cursor.getGuid("DefStoreFromGUID"));
        patternsFrom.setGUID(cursor.getGuid("PatternsOutGUID"));

        defBillAccTo.setGUID(cursor.getGuid("DefBillAccToGUID"));
        defCashAccTo.setGUID(cursor.getGuid("DefCashAccToGUID"));
        defBankAccTo.setGUID(cursor.getGuid("DefBankAccToGUID"));
        defDiscAccTo.setGUID(cursor.getGuid("DefDiscAccToGUID"));
        defExtraAccTo.setGUID(cursor.getGuid("DefExtraAccToGUID"));
        defTaxAccTo.setGUID(cursor.getGuid("DefTaxAccToGUID"));
        defStoreTo.setGUID(cursor.getGuid("DefStoreToGUID"));
        patternsTo.setGUID(cursor.getGuid("PatternsInGUID"));

        defPrice.setSelection(cursor.getInt("DefPrice"));
        isAutoEntry.setChecked(cursor.getBool("IsAutoEntry"));
        isUnity.setChecked(cursor.getBool("IsUnity"));
        isPrice.setChecked(cursor.getBool("IsPrice"));
        isVat.setChecked(cursor.getBool("IsVAT"));
        isCustomer.setChecked(cursor.getBool("IsCustomer"));
        isNotes.setChecked(cursor.getBool("IsNotes"));
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_transfer_patterns);
        startSetting();
    }

    /**
     * Registers the 23 extra columns in the exact order bindExtraParams binds them: eight From
     * columns, eight To columns, DefPrice, then six flags. Moving a name here means moving its
     * bind too.
     */
    @Override
    public final void setupExtra() {
        addExtraColumn("DefBillAccFromGUID");
        addExtraColumn("DefCashAccFromGUID");
        addExtraColumn("DefBankAccFromGUID");
        addExtraColumn("DefDiscAccFromGUID");
        addExtraColumn("DefExtraAccFromGUID");
        addExtraColumn("DefTaxAccFromGUID");
        addExtraColumn("DefStoreFromGUID");
        addExtraColumn("PatternsOutGUID");
        addExtraColumn("DefBillAccToGUID");
        addExtraColumn("DefCashAccToGUID");
        addExtraColumn("DefBankAccToGUID");
        addExtraColumn("DefDiscAccToGUID");
        addExtraColumn("DefExtraAccToGUID");
        addExtraColumn("DefTaxAccToGUID");
        addExtraColumn("DefStoreToGUID");
        addExtraColumn("PatternsInGUID");
        addExtraColumn("DefPrice");
        addExtraColumn("IsAutoEntry");
        addExtraColumn("IsUnity");
        addExtraColumn("IsPrice");
        addExtraColumn("IsVAT");
        addExtraColumn("IsCustomer");
        addExtraColumn("IsNotes");
    }

    @Override
    public final void startSetting() {
        // The title is written straight into the R.id.title view, not into titleText as the other
        // cards do.
        final String t = AppContext.translate(R.string.transfer_operation);
        ((TextView) findViewById(R.id.title)).setText(t);

        tableName = "TransferPatterns";
        // Registers a reference check against TransferOperation.TransferPatternsGUID.
        addReferenceCheck("TransferOperation", "TransferPatternsGUID");
        // Permissions come from the bills_patterns key, not a card-specific key.
        loadPermissions("bills_patterns", false, false);
        hasOrdColumn = true;

        // Every account picker loads the postable accounts, but only the From pickers get a
        // caption labelView.
        defBillAccFrom = (AccountsEdit) findViewById(R.id.def_bill_acc_from);
        defBillAccFrom.labelView = (TextView) findViewById(R.id.caption_def_bill_acc_from);
        defBillAccFrom.loadPostableAccounts(this);
        defBillAccTo = (AccountsEdit) findViewById(R.id.def_bill_acc_to);
        defBillAccTo.loadPostableAccounts(this);

        defCashAccFrom = (AccountsEdit) findViewById(R.id.def_cash_acc_from);
        defCashAccFrom.labelView = (TextView) findViewById(R.id.caption_def_cash_acc_from);
        defCashAccFrom.loadPostableAccounts(this);
        defCashAccTo = (AccountsEdit) findViewById(R.id.def_cash_acc_to);
        defCashAccTo.loadPostableAccounts(this);

        defBankAccFrom = (AccountsEdit) findViewById(R.id.def_bank_acc_from);
        defBankAccFrom.labelView = (TextView) findViewById(R.id.caption_def_bank_acc_from);
        defBankAccFrom.loadPostableAccounts(this);
        defBankAccTo = (AccountsEdit) findViewById(R.id.def_bank_acc_to);
        defBankAccTo.loadPostableAccounts(this);

        defDiscAccFrom = (AccountsEdit) findViewById(R.id.def_discount_acc_from);
        defDiscAccFrom.labelView = (TextView) findViewById(R.id.caption_def_discount_acc_from);
        defDiscAccFrom.loadPostableAccounts(this);
        defDiscAccTo = (AccountsEdit) findViewById(R.id.def_discount_acc_to);
        defDiscAccTo.loadPostableAccounts(this);

        defExtraAccFrom = (AccountsEdit) findViewById(R.id.def_extra_acc_from);
        defExtraAccFrom.labelView = (TextView) findViewById(R.id.caption_def_extra_acc_from);
        defExtraAccFrom.loadPostableAccounts(this);
        defExtraAccTo = (AccountsEdit) findViewById(R.id.def_extra_acc_to);
        defExtraAccTo.loadPostableAccounts(this);

        defTaxAccFrom = (AccountsEdit) findViewById(R.id.def_tax_acc_from);
        defTaxAccFrom.labelView = (TextView) findViewById(R.id.caption_def_tax_acc_from);
        defTaxAccFrom.loadPostableAccounts(this);
        defTaxAccTo = (AccountsEdit) findViewById(R.id.def_tax_acc_to);
        defTaxAccTo.loadPostableAccounts(this);

        defStoreFrom = (StoresEdit) findViewById(R.id.def_store_from);
        defStoreFrom.labelView = (TextView) findViewById(R.id.caption_def_store_from);
        // The store editors list the visible stores; the pattern editors list the bill patterns.
        defStoreFrom.loadViewStores(this);
        defStoreTo = (StoresEdit) findViewById(R.id.def_store_to);
        defStoreTo.loadViewStores(this);

        patternsFrom = (BillsPatternsEdit) findViewById(R.id.patterns_from);
        patternsFrom.loadBillPatterns(this);
        patternsTo = (BillsPatternsEdit) findViewById(R.id.patterns_to);
        patternsTo.loadBillPatterns(this);

        defPrice = (PriceSpinner) findViewById(R.id.price_spinner);
        defPrice.loadPrices(this, false);

        isAutoEntry = (CheckBox) findViewById(R.id.check_auto_entry);
        isUnity = (CheckBox) findViewById(R.id.check_unity);
        isPrice = (CheckBox) findViewById(R.id.check_price);
        isVat = (CheckBox) findViewById(R.id.check_vat);
        isCustomer = (CheckBox) findViewById(R.id.check_customer);
        isNotes = (CheckBox) findViewById(R.id.check_notes);

        validateAlternateCheck = true;
        super.startSetting();

        // The From and To headings are centered only after super.startSetting has run.
        TextView tvFrom = (TextView) findViewById(R.id.title_from);
        TextView tvTo = (TextView) findViewById(R.id.title_to);
        tvFrom.setGravity(Gravity.CENTER);
        tvTo.setGravity(Gravity.CENTER);
    }



}
