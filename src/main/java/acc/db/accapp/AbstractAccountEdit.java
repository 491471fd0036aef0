/*
 * Edits a record that is tied either to a cost center or to an account, and costCenterCheck
 * chooses which one. startSetting must run first, because it binds every view field the other
 * methods use and wires the check box and cost-center listeners. readExtraColumns and clearFields
 * set both pickers and the check box, then call updateEnabledState so exactly one picker is
 * enabled. On save, saveAccount follows the check box: it either inserts a new account under the
 * chosen cost center or renames the selected account.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class AbstractAccountEdit extends NameCodeEditor {
    public AccountsEdit accountEdit;
    public AccountsEdit costCenterEdit;
    public CheckBox costCenterCheck;
    public TextView accountLabel;
    public TextView costCenterLabel;

    public abstract String getNewCostGuid();
    public abstract void setParentGuid(String parentGuid);

    @Override
    public boolean validateBeforeSave() {
        try {
            if (costCenterEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")
                    && accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                showMesDialog(R.string.msg_account_or_cost_required);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception err) {
            ArbGlobal.addError("Acc349", err);
            return false;
        }
    }

    @Override
    public void clearFields(boolean affectItsParent) {
        // The superclass always gets true here, whatever affectItsParent holds. The fields then go
        // back to cost-center mode, with getNewCostGuid's value and an all-zero account.
        super.clearFields(true);
        try {
            costCenterEdit.setGUID(getNewCostGuid());
            accountEdit.setGUID("00000000-0000-0000-0000-000000000000");
            costCenterCheck.setChecked(true);
            updateEnabledState();
        } catch (Exception err) {
            ArbGlobal.addError("Acc176", err);
        }
    }

    @Override
    public void readExtraColumns(ArbDbCursor cursor) throws Exception {
        // An all-zero AccountGUID puts the editor in cost-center mode with getNewCostGuid's value.
        // Any other value selects account mode and blanks the cost-center text, so that account is
        // the one saveAccount will rename.
        String parentGuid = cursor.getGuid("AccountGUID");
        accountEdit.setGUID(parentGuid);
        if (parentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            costCenterEdit.setGUID(getNewCostGuid());
            costCenterCheck.setChecked(true);
        } else {
            costCenterEdit.setText("");
            costCenterCheck.setChecked(false);
        }
        updateEnabledState();
    }

    @Override
    public void startSetting() {
        costCenterCheck = findViewById(R.id.use_cost_center);
        costCenterLabel = findViewById(R.id.cost_center_label);
        accountLabel = findViewById(R.id.parent_account_label);

        costCenterEdit = findViewById(R.id.cost_center_edit);
        costCenterEdit.labelView = findViewById(R.id.cost_center_label);
        costCenterEdit.loadAccounts(this, "(IsView = 1)");
        accountEdit = findViewById(R.id.account_edit);
        accountEdit.labelView = findViewById(R.id.parent_account_label);
        accountEdit.loadLeafAccounts(this);

        // The views are looked up before super.startSetting(), so they are assigned before any
        // code the superclass runs. The listeners are attached only after it returns.
        super.startSetting();

        costCenterCheck.setOnClickListener(new ClickActionListener(this, 27));

        costCenterEdit.setOnSetGuid(new ActionDispatcher(this, 23));
    }

    public final void updateEnabledState() {
        costCenterEdit.setEnabled(costCenterCheck.isChecked());
        accountEdit.setEnabled(!costCenterCheck.isChecked());
        costCenterLabel.setEnabled(costCenterCheck.isChecked());
        accountLabel.setEnabled(!costCenterCheck.isChecked());
    }

    /**
     * Returns the GUID the record should point to. In cost-center mode this is what
     * AccountUtils.insertAccount returns for the new account; otherwise it is the picked account's
     * own GUID. type is passed to the insert, or written as TypeBalance.
     */
    public final String saveAccount(int type) throws Exception {
        String newGuid;
        if (costCenterCheck.isChecked()) {
            String costCenterGuid = costCenterEdit.getGUID();
            String name = nameField.getStr().trim();
            String latinName = descriptionField.getStr().trim();
            String generatedGuid = ArbSQLGlobal.newGuid();
            newGuid = AccountUtils.insertAccount(costCenterGuid, true, name, latinName, generatedGuid, type);

            // The extra update runs only when both GUIDs are non-zero. getDefaultParentGuid here
            // returns the all-zero GUID, so the update takes effect only where a subclass
            // overrides it.
            if (AppOptions.forceCostCenter) {
                String defaultCostCenterGuid = getDefaultParentGuid();
                if (!newGuid.equals("00000000-0000-0000-0000-000000000000")
                        && !defaultCostCenterGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String options = SqlHelpers.appendEscaped(newGuid,
                            SqlHelpers.newBuilderTwo(SqlHelpers.appendEscaped(defaultCostCenterGuid,
                            SqlHelpers.newBuilderTwo("update Accounts set  IsForceCostCenter = ".concat("1"), " , CostGUID = ")),
                            " where GUID = "));
                    AppContext.getDatabase().execSQL(options);
                }
            }
        } else {
            // Account mode renames the picked account and uses the name as LatinName when the
            // latin field is blank: name Cash with an empty latin field gives LatinName Cash. A
            // failed update is logged, and the GUID is still returned.
            newGuid = accountEdit.getGUID();
            String name = nameField.getStr().trim();
            String latinName = descriptionField.getStr().trim();
            try {
                // single quotes are doubled so names like O'Neil do not break the statement
                String sql = " update Accounts set  Name = '" + name.replace("'", "''") + "',"
                        + " LatinName = '" + (latinName.equals("") ? name : latinName).replace("'", "''")
                        + "', TypeBalance = " + Integer.toString(type) + " where GUID = '"
                        + newGuid + "'";
                AppContext.getDatabase().execSQL(sql);
            } catch (Exception err) {
                ArbGlobal.addError("Acc349", err);
            }
        }
        return newGuid;
    }

    public String getDefaultParentGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }
}
