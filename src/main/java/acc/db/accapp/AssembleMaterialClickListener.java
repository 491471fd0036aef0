/*
 * Handles clicks for the assembly-materials list and its edit dialog, reading and writing state on
 * the AssemblyMaterialsAdapter owner. Mode 0 is a remove request for the row whose index is the
 * view tag: it selects that row, refreshes, then asks the adapter to confirm removal by GUID. Any
 * other mode reads an int action from the tag. Action 1 inserts an AssembleMaterial record, action
 * 2 updates the selected row's record, and any other value only dismisses the dialog. After a
 * save, rows are reloaded from the database before the dialog is dismissed.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class AssembleMaterialClickListener implements View.OnClickListener {
    public final int mode;
    public final AssemblyMaterialsAdapter owner;

    public AssembleMaterialClickListener(AssemblyMaterialsAdapter owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                AssemblyMaterialsAdapter refer = this.owner;
                try {
                    // Remove clicks are ignored entirely while the adapter is read-only.
                    if (!refer.readOnly) {
                        int row = (int) view.getTag();
                        if (row >= 0) {
                            if (refer.rows[row] != null) {
                                // Removal proceeds only for a non-null row whose guid is neither
                                // empty nor the all-zero value. selectedRow is set and the list
                                // refreshed before the confirmation is requested.
                                if (!refer.rows[row].guid.equals("") && !refer.rows[row].guid.equals("00000000-0000-0000-0000-000000000000")) {
                                    refer.selectedRow = row;
                                    refer.refresh();
                                    refer.confirmRemove(refer.rows[row].guid);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
            }
            break;
            default: {
                int type;
                try {
                    // If the tag is not an Integer, the error is logged and the click ends here,
                    // before the dialog is touched.
                    type = (int) view.getTag();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc765", ex);
                    return;
                }
                AssemblyMaterialsAdapter refer = this.owner;
                try {
                    if (type == 1 || type == 2) {
                        String materialGuid = refer.materialPicker.getGUID();
                        double quantity = refer.quantityEdit.getDouble();
                        // With no unit chosen (selectedUnitIndex -1), the record gets unit id 0
                        // and factor 1, so the entered quantity is stored unchanged.
                        int unityId = 0;
                        double fact = 1;
                        if (refer.selectedUnitIndex != -1) {
                            ItemSettings unity = refer.priceAdapter.units[refer.selectedUnitIndex];
                            unityId = unity.type;
                            fact = unity.factor;
                        }
                        ArbGlobal.addMes("unityID: " + unityId);
                        ArbGlobal.addMes("fact: " + fact);
                        // Validation runs before any statement is built. A missing material or a
                        // zero quantity shows a message and returns, leaving the dialog open and
                        // the keyboard untouched.
                        if (materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            AppContext.showMessage(R.string.msg_item_material_required);
                            return;
                        }
                        if (quantity == 0) {
                            AppContext.showMessage(R.string.msg_item_qty_required);
                            return;
                        }
                        if (type == 1) {   // insert:
                            // The new row's Number is one more than the count of records under
                            // this parent. For example, three existing rows give Number 4.
                            int number = AppContext.countRecords("AssembleMaterial",
                                    "ParentGUID = '" + refer.parentGuid + "'") + 1;
                            ArbDbStatement st = AppContext.getDatabase().compileStatement(
                                    " insert into AssembleMaterial "
                                            + " (Number, GUID, MaterialGUID, Qty, Unity, ModifiedDate, UserGUID, ParentGUID) "
                                            + " values "
                                            + " (?, ?, ?, ?, ?, ?, ?, ?)");
                            try {
                            st.bindInt(1, number);
                            st.bindGuid(2, ArbSQLGlobal.newGuid());
                            st.bindGuid(3, materialGuid);
                            // The quantity is stored multiplied by the unit factor. For example, 5
                            // entered in a unit with factor 12 is written as 60.
                            st.bindDouble(4, quantity * fact);
                            st.bindInt(5, unityId);
                            st.bindDateTime(6, AppContext.getDateTimeNow());
                            st.bindGuid(7, AppContext.currentUserGuid);
                            st.bindGuid(8, refer.parentGuid);
                            st.executeInsert();
                            } finally {
                                // Closing in finally releases the statement even when binding or
                                // the insert throws.
                                st.close();
                            }
                        } else {   // update:
                            ArbDbStatement st = AppContext.getDatabase().compileStatement(
                                    " update AssembleMaterial set "
                                            + " MaterialGUID = ?, Qty = ?, Unity = ?, ModifiedDate = ?, UserGUID = ? "
                                            + " where GUID = ? ");
                            try {
                            st.bindGuid(1, materialGuid);
                            st.bindDouble(2, quantity * fact);
                            st.bindInt(3, unityId);
                            st.bindDateTime(4, AppContext.getDateTimeNow());
                            st.bindGuid(5, AppContext.currentUserGuid);
                            // The update targets the row at selectedRow, so selectedRow must point
                            // at the row being edited when this save runs.
                            st.bindGuid(6, refer.rows[refer.selectedRow].guid);
                            st.executeUpdate();
                            } finally {
                                st.close();
                            }
                        }
                        // The rows are reloaded from the database before refreshing, so the list
                        // shows the record just written.
                        refer.loadRows();
                        refer.refresh();
                        refer.refresh();
                        refer.dialog.dismiss();
                    } else {
                        refer.dialog.dismiss();
                    }
                    // This runs after both the save path and the dismiss-only path, but not after
                    // the validation returns above.
                    if (refer.context != null) {
                        refer.context.hideKeyboard();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc765", ex);
                }
            }
            break;
        }
    }
}
