/*
 * Runnable whose run() builds a single-choice dialog from the non-empty unit names and, from the
 * dialog's click handler, calls chooseUnit with the picked unit's position. chooseUnit queries
 * that unit's factor, barcode and price from Materials and hands them to PosBillActivity, either
 * as a new bill line or by rewriting an existing line's unit fields. Both methods log failures
 * under Acc414 instead of throwing.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Unit chooser posted by PosBillActivity.showUnitChoice for a material with several named units.
 * It lists the named units (Unity, Unit2..Unit5) with the material's default unit checked. With
 * row index -1 the chosen unit is added as a new row of qty; otherwise the row at that index (an
 * offer row just added) takes the chosen unit.
 */
public final class UnitChoiceTask implements Runnable {
    public final PosBillActivity activity;
    public final double qty;
    public final PosMenu menu;
    public final String materialGuid;
    public final String name;
    public final String[] units;
    public final int defUnit;
    public final int index;

    public UnitChoiceTask(PosBillActivity activity, double qty, PosMenu menu, String materialGuid, String name,
            String unity, String unit2, String unit3, String unit4, String unit5, int defUnit, int index) {
        this.activity = activity;
        this.qty = qty;
        this.menu = menu;
        this.materialGuid = materialGuid;
        this.name = name;
        // The five names keep fixed positions 0..4, so a position is also the unit id passed to
        // chooseUnit and stored on the bill row.
        this.units = new String[]{unity, unit2, unit3, unit4, unit5};
        this.defUnit = defUnit;
        this.index = index;
    }

    @Override
    public final void run() {
        try {
            // Maps a dialog position back to a unit position, because empty names are skipped; for
            // example, names "Piece", "", "Box" give unitIndexes [0, 2], so picking the second
            // entry chooses unit 2.
            final ArrayList<Integer> unitIndexes = new ArrayList<Integer>();
            ArrayList<String> names = new ArrayList<String>();
            // Stays 0, the first listed unit, when defUnit points at an empty name or lies outside
            // 0..4.
            int checked = 0;
            for (int i = 0; i < units.length; i++) {
                if (!units[i].equals("")) {
                    if (i == defUnit) {
                        // Read before the add, so it is the position the default unit is about to
                        // take in the list.
                        checked = names.size();
                    }
                    unitIndexes.add(i);
                    names.add(units[i]);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(name);
            builder.setSingleChoiceItems(names.toArray(new String[0]), checked, (dialog, which) -> {
                dialog.dismiss();
                chooseUnit(unitIndexes.get(which));
            });
            builder.create().show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc414", ex);
        }
    }

    /**
     * Reads the unit's factor, barcode and price (the price field with suffix 2..5 for units 1..4)
     * and applies it.
     */
    public final void chooseUnit(int unit) {
        // Unit 0 uses the base columns; unit n uses suffix n+1, so unit 2 reads Unit3Fact,
        // Barcode3 and the price field with 3 appended.
        String suffix = unit == 0 ? "" : Integer.toString(unit + 1);
        String priceField = activity.getPriceField();
        // The first unit has no factor column, so its factor is the literal 1.
        String sql = " select " + (unit == 0 ? "1" : "Unit" + suffix + "Fact") + " as Fact, Barcode" + suffix
                + " as Barcode, " + priceField + suffix + " as Price from Materials where GUID = '" + materialGuid + "' ";
        try {
            ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);
            double fact;
            double price;
            String barcode;
            try {
                cursor.moveToFirst();
                if (cursor.isAfterLast()) {
                    // If no material row matches the GUID, nothing is added or changed.
                    return;
                }
                fact = cursor.getDouble("Fact");
                price = cursor.getDouble("Price");
                barcode = cursor.getStr("Barcode");
            } finally {
                // The cursor is closed before the values are used, even when a read throws.
                cursor.close();
            }
            // With index -1 the chosen unit becomes a new bill line of qty at the price just read.
            if (index == -1) {
                activity.addItem(materialGuid, qty, price, unit, units[unit], barcode, fact, "", "", false, true, 0,
                        0.0, 0.0);
                return;
            }
            // For an existing row only the unit id, name, factor and barcode are set, then the
            // list is redrawn and totalChanged recomputes the bill.
            PosItemsAdapter list = activity.billItems;
            PosItemData item = list.items[index];
            item.unityId = unit;
            item.unityName = units[unit];
            item.factor = fact;
            item.barcode = barcode;
            list.refresh();
            activity.totalChanged();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc414", ex);
        }
    }
}
