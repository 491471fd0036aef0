/*
 * Edits rows of the Addy table, adding a parent address and a branch to the base name and code
 * fields. startSetting sets the table, flags and pickers before handing over to the base setup.
 * setupExtra gives the column order, and bindExtraParams and readExtraColumns follow that order.
 * Validation stops a saved address from being chosen as its own parent.
 */
package acc.db.accapp;

import acc.db.acclib.AddyEdit;
import acc.db.acclib.BranchsEdit;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardAddy extends NameCodeEditor {
    public AddyEdit addyEdit;
    public BranchsEdit branchEdit;

    @Override
    public final boolean validateBeforeSave()
    {
        try {
            // The self-parent check is skipped while currentGuid equals the literal; otherwise
            // choosing the record itself as parent blocks the save.
            if(!currentGuid.equals("00000000-0000-0000-0000-000000000000")){
                if(addyEdit.getGUID().equals(currentGuid))
                {
                    showMes(R.string.msg_address_own_parent);
                    return false;
                }
            }
            return super.validateBeforeSave();
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc847", ex);
            // Any exception here blocks the save as well as being logged.
            return false;
        }
    }

    @Override
    public final void clearFields(boolean customFlag) {
        super.clearFields(true);

        try {
            addyEdit.clear();
            branchEdit.clear();
        }
        catch (Exception ex){
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement compiledState, int paramPos) {
        // Slot 1 is ParentGUID and slot 2 is BranchGUID, the same order as in setupExtra; the
        // returned position is advanced by two.
        compiledState.bindGuid(1 + paramPos, addyEdit.getGUID());
        compiledState.bindGuid(2 + paramPos, branchEdit.getGUID());
        paramPos += 2;
        return paramPos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {
        addyEdit.setGUID(cursor.getGuid("ParentGUID"));
        branchEdit.setGUID(cursor.getGuid("BranchGUID"));
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_addresses);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("ParentGUID");
        addExtraColumn("BranchGUID");
    }

    @Override
    public final void startSetting() {
        try {
            this.titleText = getLang(R.string.card_addresses_title);
            this.tableName = "Addy";
            loadPermissions("card_address", false, false);
            this.hasPicture = false;
            this.hasColorButton = false;
            this.hasOrdColumn = true;

            addyEdit = (AddyEdit) findViewById(R.id.edit_parent);
            addyEdit.loadAddresses(this);

            branchEdit = (BranchsEdit) findViewById(R.id.edit_address_branch);
            branchEdit.labelView = (TextView) findViewById(R.id.text_address_branch);
            branchEdit.loadBranches(this);

            // Fields and pickers are set up before super.startSetting. If setup throws, the error
            // is logged and the base setup still runs.
            updateNumber = true;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1061", ex);
        }

        super.startSetting();
    }
}
