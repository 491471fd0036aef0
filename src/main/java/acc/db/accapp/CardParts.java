/*
 * Edits a row of the Parts table with a parent part, printer and branch picker plus three flags,
 * all kept in setupExtra's column order. validateBeforeSave rejects a part whose parent is the
 * part itself. clearFields resets the pickers and turns on only the master flag. startSetting
 * loads the picker lists and wires the parts tree button before the base setup.
 */
package acc.db.accapp;

import acc.db.acclib.BranchsEdit;
import acc.db.acclib.PartsEdit;
import acc.db.acclib.PrintersEdit;

import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

public class CardParts extends NameCodeEditor {
    public PartsEdit parent;
    public PrintersEdit printer;
    public BranchsEdit branch;

    public CheckBox isMaster;
    public CheckBox isWithoutPrint;
    public CheckBox isOrderScreen;

    @Override
    public final boolean validateBeforeSave() {
        try {
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    parent.getGUID().equals(currentGuid)) {
                AppContext.showMessage(R.string.msg_cant_group_withsame);
                return false;
            }
            return super.validateBeforeSave();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
        }
        return false;
    }

    @Override
    public final void clearFields(boolean clearHidden) {
        super.clearFields(true);
        try {

            parent.clear();
            printer.clear();
            branch.clear();

            isMaster.setChecked(true);
            isWithoutPrint.setChecked(false);
            isOrderScreen.setChecked(false);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement sqlite, int firstIndex) {
        sqlite.bindGuid(firstIndex + 1, parent.getGUID());
        sqlite.bindGuid(firstIndex + 2, printer.getGUID());
        sqlite.bindGuid(firstIndex + 3, branch.getGUID());
        int index = SqlHelpers.bindBoolField(isMaster, sqlite, firstIndex + 4, firstIndex, 5);
        index = SqlHelpers.bindBoolField(isWithoutPrint, sqlite, index, firstIndex, 6);
        sqlite.bindBool(index, isOrderScreen.isChecked());

        return index;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {

        parent.setGUID(cursor.getGuid("ParentGUID"));
        printer.setGUID(cursor.getGuid("PrinterGUID"));
        branch.setGUID(cursor.getGuid("BranchGUID"));
        isMaster.setChecked(cursor.getBool("IsMaster"));
        isWithoutPrint.setChecked(cursor.getBool("IsWithoutPrint"));
        isOrderScreen.setChecked(cursor.getBool("IsOrderScreen"));

    }

    @Override
    public final void initViews() {

        this.setContentView(R.layout.acc_part_card);
        this.startSetting();

    }

    @Override
    public final void setupExtra() {
        this.addExtraColumn("ParentGUID");
        this.addExtraColumn("PrinterGUID");
        this.addExtraColumn("BranchGUID");
        this.addExtraColumn("IsMaster");
        this.addExtraColumn("IsWithoutPrint");
        this.addExtraColumn("IsOrderScreen");
    }

    @Override
    public final void startSetting() {
        // The title comes from getLang here rather than from AppContext.translate.
        titleText = getLang(R.string.operations_parts);
        tableName = "Parts";

        loadPermissions("card_parts", false, false);

        // Only a usage table is registered here; no usage column is added.
        addUsageTable("Materials");

        // The printer and branch pickers get their labels before their lists are loaded, while the
        // parent picker loads the parts list without a label.
        printer = findViewById(R.id.f_printer);
        printer.labelView = (TextView) findViewById(R.id.c_acc_printer);
        printer.setupPrinters(this);

        branch = findViewById(R.id.f_branch);
        branch.labelView = (TextView) findViewById(R.id.c_acc_branch);
        branch.loadBranches(this);

        parent = findViewById(R.id.f_parent);
        parent.loadParts(this);

        isMaster = findViewById(R.id.f_is_master);
        isWithoutPrint = findViewById(R.id.f_is_without_print);
        isOrderScreen = findViewById(R.id.f_is_order_screen);

        // The parts tree button of acc_part_card, found by its R.id name.
        ArbDbButton btnWorkTimes = findViewById(R.id.btn_parts_tree);
        btnWorkTimes.setOnClickListener(new ClickActionListener(this, 13));

        validateAlternateCheck = true;

        super.startSetting();

    }
}
