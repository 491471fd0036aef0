/*
 * Serves a PosTouchBase screen in two ways. A GUID callback adds that material to the bill, and a
 * row selection does what owner selects. With owner 0 the row opens a bill from a table. Otherwise
 * the row is a table session: a pending reload prints the order; else an open bill on that table
 * is reopened or opening materials are added to a new bill, guarded by isLoadingBill.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Listener used by PosTouchBase; the owner value selects which behaviour runs.
 */
public final class PosTouchHandler implements GuidListener, ItemSelectListener {
    public final int owner;
    public final PosTouchBase mode;

    public PosTouchHandler(PosTouchBase component, int owner) {
        this.owner = owner;
        this.mode = component;
    }

    @Override
    public void onGuidSet(String itemGUID) {
        // Passes false as the second flag on every GUID callback, whatever owner is.
        mode.addMaterialByGuid(itemGUID, false);
    }

    @Override
    public void onItemSelected(AccountRow row, String countName) {
        switch (owner) {
            case 0:
                ArbGlobal.addMes("hold5: " + row.hold5);

                String GUID1 = row.guid;
                String Name = row.name;
                // hold5 carries the unit count as text; it is logged above and converted here
                // before the bill is loaded.
                double UnitCount1 = ArbConvert.StrToDouble(row.hold5);

                int BillCount = PosTouchBase.NONE_VALUE;

                mode.loadBillFromTable(GUID1, Name, UnitCount1);

                break;

            default:

                // reloadPending is a one-shot flag cleared first, so the next selection takes the
                // normal path; the order is printed only when the row has a non-empty GUID.
                if (mode.reloadPending) {
                    mode.reloadPending = false;

                    if (!row.guid.equals("00000000-0000-0000-0000-000000000000")) {
                        mode.printOrder(mode.saveButton, false, SettingsActivity.isPrintPreview, false);
                    }

                } else {
                    String PosSessionGUID = row.guid;
                    boolean IsDefault = ArbConvert.StrToBool(row.hold1);

                    PosItemData[] billItems = mode.items;

                    // isLoadingBill is set before the work and cleared in finally, so a selection
                    // arriving during the load is ignored and an exception cannot leave the flag
                    // set.
                    if (!PosSessionGUID.equals("00000000-0000-0000-0000-000000000000") && !mode.isLoadingBill) {
                        mode.isLoadingBill = true;

                        try {
                            // No item selected; together with an empty bill GUID this means a new bill.
                            boolean isNewBill = (mode.billItems.selectedIndex == -1);

                            // An open bill is searched only for a new, empty bill (no current GUID
                            // and no selected item): one on this table, not recycled, not
                            // exported, with StateBill below 2.
                            if (mode.currentGuid.equals("00000000-0000-0000-0000-000000000000") &&
                                    isNewBill) {

                                // Search for existing bill.
                                String condition_1 = " TableGUID = '" + PosSessionGUID + "' and IsRecycleBin = 0 " +
                                        "and IsExport = 0 and StateBill < " + Integer.toString(2);
                                String billGUID = AppContext.getDatabase().getValueGuid("Pos", "GUID", condition_1);

                                if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                    // Open bill
                                    mode.selectRecord(-1, billGUID);

                                    // Returning skips the type reset and the opening materials;
                                    // finally still clears isLoadingBill.
                                    return;
                                }
                            }

                            mode.typeSpinner.setIndex(0);

                            if (IsDefault &&
                                    !SettingsActivity.openTableMaterials1.equals("00000000-0000-0000-0000-000000000000") &&
                                    mode.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {

                                // Opening materials are added only while the subtotal is exactly
                                // zero, else a message is shown; each added line, if one is
                                // selected afterwards, is marked as from the table.
                                if (mode.billItems.recalculateTotals().subtotalD == 0.0) {
                                    mode.addMaterialByBarcode(SettingsActivity.openTableMaterials1, 1, 0, "", "", "", true);

                                    if (mode.billItems.selectedIndex >= 0) {
                                        billItems[mode.billItems.selectedIndex].fromTable = true;
                                    }

                                    if (!SettingsActivity.openTableMaterials2.equals("00000000-0000-0000-0000-000000000000")) {

                                        mode.addMaterialByBarcode(SettingsActivity.openTableMaterials2, 1, 0, "", "", "", true);

                                        if (mode.billItems.selectedIndex >= 0) {
                                            billItems[mode.billItems.selectedIndex].fromTable = true;
                                        }
                                    }

                                } else {
                                    mode.showMes(R.string.str1806);
                                }
                            }

                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1161", e);

                        } finally {
                            mode.isLoadingBill = false;
                        }
                    }
                }
        }
    }
}
