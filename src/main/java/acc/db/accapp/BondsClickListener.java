/*
 * Handles clicks on the bonds screen, with the mode fixed at construction choosing the path. Mode
 * 0 builds a PosBonds query from the owner's current GUID and loads the rows into a
 * TableStatusList inside a SearchDialog. It then attaches an InstallAndBondsCallback to receive
 * the picked row. Each path logs its own error code and never rethrows.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.TableStatusList;

/**
 * Mode 0 opens a searchable list of PosBonds rows exported under the owner's current GUID. Other
 * modes show the record menu (AccMenu kind 0) at the clicked view.
 */
public final class BondsClickListener implements View.OnClickListener {
    public final Bonds bonds;
    public final int mode;

    public BondsClickListener(Bonds bonds, int mode) {
        this.mode = mode;
        this.bonds = bonds;
    }

    @Override
    public final void onClick(View view) {
        Bonds owner = this.bonds;
        switch (mode){
            case 0:
                int id = Bonds.NO_ID;
                try {
                    // The number is selected three times under the aliases Number, Code and Hold,
                    // and DateTime is aliased as Name, the column name passed to loadRows below.
                    String query = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, Notes as Notes from PosBonds  where ExportGUID = '" + sqlText(owner.currentGuid) + "'";
                    SearchDialog searchDialog = new SearchDialog(owner);

                    TableStatusList listDialog = new TableStatusList(8);
                    listDialog.loadRows(null, searchDialog.dialog, AppContext.getDatabase(), query, true, "", "Name", -1, AppOptions.isShowImageCard);
                    searchDialog.showWithAdapter(listDialog,true);
                    // The picker callback is attached only after showWithAdapter has returned, so
                    // it is in place only from that point on.
                    listDialog.pickerHelper = new InstallAndBondsCallback(owner, searchDialog);
                }catch (Exception e){
                    ArbGlobal.addError("Acc136", e);
                }
                break;
            default:
                try {
                    new AccMenu(0).executeMenu(owner, view);
                } catch (Exception e){
                    ArbGlobal.addError("Acc955", e);
                }
                break;
        }
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
     * becomes O''Neil; a null value becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }
}
