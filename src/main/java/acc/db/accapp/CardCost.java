/*
 * Edits cost-center records in the Cost table on top of NameCodeEditor, adding a parent cost
 * center, debit, credit and a type value. startSetting wires the views and settings before handing
 * over to the base setup. setupExtra names the extra columns, bindExtraParams writes them into a
 * statement in that same order, readExtraColumns fills the widgets back from a cursor row, and
 * clearFields resets them.
 */
package acc.db.accapp;

import acc.db.acclib.CostEdit;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardCost extends NameCodeEditor {
    public ArbDBEditText debitEdit, creditEdit;
    public CostEdit costEdit;
    /**
     * Stays 0 unless a loaded row carries another Type; clearFields sets it back to 0, and
     * bindExtraParams writes it as the last extra parameter.
     */
    public int type = 0;

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.buttonCostCenters);
        tableName = "Cost";
        loadPermissions("cost_center_card", false, false);
        hasOrdColumn = true;
        addEntry("Accounts","CostGUID");
        addEntry("Materials", "CostGUID");
        addEntry("BillItems", "CostGUID");
        addEntry("Bills", "CostGUID");
        addEntry("EntryBondsItems", "CostGUID");
        debitEdit = (ArbDBEditText) findViewById(R.id.debitEdit);
        creditEdit = (ArbDBEditText) findViewById(R.id.creditEdit);
        costEdit = (CostEdit) findViewById(R.id.parent);
        // Limits the parent picker to cost rows with IsView = 1 and Type = 0.
        costEdit.loadCosts(this, " (IsView = 1) and (Type = 0)");
        ((ArbDbButton) findViewById(R.id.newButton)).setOnClickListener(new ClickActionListener(this, 9));
        validateAlternateCheck = true;
        super.startSetting();
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.layout_edit_cards_setup_cost);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("ParentGUID");
        addExtraColumn("Debit");
        addExtraColumn("Credit");
        addExtraColumn("Type");
    }

    @Override
    public final int bindExtraParams(ArbDbStatement stmnt, int index) throws SQLException {
        // Parameters start after index: the parent GUID goes at index + 1 and debit from index +
        // 2. Each helper's returned position is where the next value is bound, and the position
        // holding type is returned. With index 5, the GUID goes to 6 and debit starts at 7.
        int currentindex = index;
        stmnt.bindGuid(currentindex + 1, costEdit.getGUID());
        currentindex = SqlHelpers.bindDoubleField(debitEdit, stmnt, currentindex + 2, index, 3);
        currentindex = SqlHelpers.bindDoubleField(creditEdit, stmnt, currentindex, index, 4);
        stmnt.bindInt(currentindex, type);
        return currentindex;
    }

    @Override
    public final void clearFields(boolean reenable) {
        // reenable is ignored, so the base always gets true. A failure while clearing the widgets
        // is logged and not rethrown.
        super.clearFields(true);
        try {
            costEdit.clear();
            debitEdit.clear();
            creditEdit.clear();
            type = 0;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void readExtraColumns(ArbDbCursor rs) throws Exception {
        costEdit.setGUID(rs.getGuid("ParentGUID"));
        debitEdit.setPrice(rs.getDouble("Debit"));
        creditEdit.setPrice(rs.getDouble("Credit"));
        type = rs.getInt("Type");
    }

}
