/*
 * Edits currency records in the Currency table on top of NameCodeEditor, with name, Latin name,
 * precision and value columns. startSetting wires the views and shared state before the base
 * setup, then styles the status label and starts a background loader. A loaded row marks the main
 * currency by disabling valueEdit, and showDeleteConfirm later checks that disabled state to
 * refuse deletion. Saving validates the fields and binds them in setupExtra's column order, and
 * finishing reloads branch and currency data.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardCurrency extends NameCodeEditor {
    public ArbDBEditText nameEdit, latinNameEdit, precisionEdit, valueEdit;
    public ArbDbCurrencySetupSpinner currencySpinner;
    public TextView statusView;
    public boolean currencyValEditEnabled = true;
    /** True for the first two seconds after setup; LoadRunnable 4 (started in startSetting) clears it. */
    public boolean active = true;

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.buttonCurrencies);
        tableName = "Currency";
        addEntry("EntryBondsItems", "CurrencyGUID");
        addEntry("EntryBonds", "CurrencyGUID");
        addEntry("Bills", "CurrencyGUID");
        addEntry("Bonds", "CurrencyGUID");
        loadPermissions("card_currencies", false, false);
        hasPicture = false;
        hasColorButton = false;
        hasOrdColumn = false;
        // Currency codes are not generated automatically; like the other flags here, this is set
        // before super.startSetting runs.
        autoCode = false;
        nameEdit = (ArbDBEditText) findViewById(R.id.nameView);
        latinNameEdit = (ArbDBEditText) findViewById(R.id.latinName);
        precisionEdit = (ArbDBEditText) findViewById(R.id.precisionEdit);
        valueEdit = (ArbDBEditText) findViewById(R.id.valueEdit);
        statusView = (TextView) findViewById(R.id.statusView);
        currencySpinner = (ArbDbCurrencySetupSpinner) findViewById(R.id.currencySpinner);
        currencySpinner.initItems(this);
        // The Latin name row is hidden unless AppOptions.isShowLatinCard is set.
        if (!AppOptions.isShowLatinCard) {
            findViewById(R.id.divLatin).setVisibility(View.GONE);
        }
        currencySpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 7));
        super.startSetting();
        statusView.setGravity(Gravity.CENTER);
        statusView.setTypeface(null, Typeface.BOLD);
        statusView.setTextColor(Color.BLUE);
        // Each time this card opens, the shared search text is reset and the shared default rate
        // is set to 1.0.
        AppState.lastSearch = "";
        AppState.defaultRate = 1.0;
        new LoadRunnable(this, 4).start();
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.layout_edit_cards_setup_currency);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("PartName");
        addExtraColumn("PartLatinName");
        addExtraColumn("PartPrecision");
        addExtraColumn("CurrencyVal");
    }

    @Override
    public final int bindExtraParams(ArbDbStatement stmnt, int index) throws SQLException {
        int currentindex = index;
        // A blank Latin name falls back to the trimmed name: name "Dollar" with Latin "  " binds
        // "Dollar" at index + 2.
        String pclatinname = latinNameEdit.getStr().trim();
        if (pclatinname.equals(""))
            pclatinname = nameEdit.getStr().trim();
        stmnt.bindStr(currentindex + 1, nameEdit.getStr().trim());
        stmnt.bindStr(currentindex + 2, pclatinname);
        // Precision is bound from index + 3 onward. The position the helper returns receives
        // CurrencyVal and is passed back to the caller.
        currentindex = SqlHelpers.bindDoubleField(precisionEdit, stmnt, currentindex + 3, index, 4);
        stmnt.bindDouble(currentindex, valueEdit.getDouble());
        return currentindex;
    }

    @Override
    public final boolean validateBeforeSave() {
        // The checks run in order and stop at the first failure, which shows its message and
        // returns false: empty name, zero precision, zero value, then the base checks. Any
        // exception is logged and also blocks the save.
        try {
            if (nameEdit.getStr().trim().equals("")) {
                AppContext.showMessage(R.string.errorCurrencyNameMustBeEntered);
                return false;
            }
            if (precisionEdit.getDouble() == 0) {
                AppContext.showMessage(R.string.errorCurrencyPrecisionMustBeEntered);
                return false;
            }
            if (valueEdit.getDouble() == 0) {
                AppContext.showMessage(R.string.errorCurrencyValMustNotBeZero);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception e) {
            ArbGlobal.addError("Acc945", e);
            return false;
        }
    }

    @Override
    public final void clearFields(boolean reenable) {
        // reenable is ignored. Precision defaults to 100, which passes the zero-precision check.
        // valueEdit is re-enabled so a cleared form is not treated as the main currency.
        super.clearFields(true);
        try {
            nameEdit.setText("");
            latinNameEdit.setText("");
            precisionEdit.setText("100");
            valueEdit.setText("");
            valueEdit.setEnabled(true);
            statusView.setVisibility(View.GONE);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void showDeleteConfirm() {
        // Of the shown code, only readExtraColumns disables valueEdit, and it does so for the
        // flagged main currency, so deleting that currency is refused.
        if (!valueEdit.isEnabled()) {
            AppContext.showMessage(R.string.errorMainCurrencyCannotBeDeleted);
            return;
        }
        super.showDeleteConfirm();
    }

    @Override
    public final void readExtraColumns(ArbDbCursor rs) {
        nameEdit.setText(rs.getStr("PartName"));
        latinNameEdit.setText(rs.getStr("PartLatinName"));
        precisionEdit.setPrice(rs.getDouble("PartPrecision"));
        valueEdit.setDouble(rs.getDouble("CurrencyVal"));
        // the main currency's value is fixed
        valueEdit.setEnabled(!AppContext.settingsHolder.findFlaggedItem().guid.equals(rs.getGuid("GUID")));
        // The status label shows only while the value is locked, which is the main currency's row.
        if (!valueEdit.isEnabled()) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void finish() {
        // Branches and currencies are reloaded after the base finish. A failure is logged under
        // DB059 and is not rethrown.
        super.finish();
        try {
            AppStorage.loadBranchesAndCurrencies();
        } catch (Exception e) {
            ArbGlobal.addError("DB059", e);
        }
    }

}
