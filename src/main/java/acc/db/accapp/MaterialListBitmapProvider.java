/*
 * Renders the material balance list held in MaterialsAdapter as report bitmaps. It first sums
 * every line's quantity. It then fills an in-memory cursor with one row per line holding a running
 * number, the material, group, unit and store fields and that grand total. The cursor goes to a
 * ReportTemplateRenderer for the ListMaterials template. An empty list or any exception yields
 * null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import app.print.ReportTemplateRenderer;

public final class MaterialListBitmapProvider extends BillReportBase {
    /**
     * Passed unchanged to the renderer as its mode and flags, together with reportFlags; they are
     * not read anywhere else here.
     */
    public int reportMode;
    public int reportFlags;
    /**
     * Must be set before getBitmaps; count gives how many leading entries of items are used.
     */
    public MaterialsAdapter materialData;

    @Override
    public final Bitmap[] getBitmaps(int type) {
        try {
            if (materialData.count == 0)
                return null;
			
            // Null lines are skipped in the sum, e.g. quantities 2, null and 3.5 give a total of
            // 5.5.
            double totalQty = 0.0;
            for (int i = 0; i < materialData.count; i++) {
                BalanceLine item = materialData.items[i];
                if (item != null) {
                    totalQty += item.qty;
                }
            }

            ArbDbCursor cursor = AppContext.getDatabase().memoryQuery(materialData.count);
            try {
                cursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialCode");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "MaterialLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "GroupName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "GroupLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.Double, "QtyItems");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreName");
                cursor.AddColumns(ArbSQLClass.TypeField.String, "StoreLatinName");
                cursor.AddColumns(ArbSQLClass.TypeField.Double, "QtyTotal");
                cursor.moveToFirst();

                int index = -1;
                // The loop advances index once per cursor row until after the last row, so each
                // cursor row is paired with the item at the same position.
                while (cursor.isAfterLast() == false) {
                    index++;
                    // Numbering is 1-based and is written even for a null line, which keeps its
                    // number but leaves every other column unset.
                    cursor.SetValue("NoItems", index + 1);
                    BalanceLine item = materialData.items[index];
                    if (item != null) {
                        cursor.SetValue("MaterialCode", item.materialCode);
                        cursor.SetValue("MaterialName", materialData.items[index].materialName);
                        // The Latin columns receive the same values as their main counterparts,
                        // for material, group and store alike.
                        cursor.SetValue("MaterialLatinName", materialData.items[index].materialName);
                        cursor.SetValue("GroupName", materialData.items[index].groupName);
                        cursor.SetValue("GroupLatinName", materialData.items[index].groupName);
                        cursor.SetValue("QtyItems", materialData.items[index].qty);
                        cursor.SetValue("UnityName", materialData.items[index].unitName);
                        cursor.SetValue("StoreName", materialData.items[index].storeName);
                        cursor.SetValue("StoreLatinName", materialData.items[index].storeName);
                        // Every filled row carries the same grand total, e.g. 5.5 on each row in
                        // the example above.
                        cursor.SetValue("QtyTotal", totalQty);
                    }
                    cursor.moveToNext();
                }

                ReportTemplateRenderer printPrinter = new ReportTemplateRenderer(cursor, "ListMaterials", isArabic, reportMode, reportFlags, false);
                // The bitmaps are produced while the cursor is still open; the finally closes it
                // only after printCursor has returned.
                return printCursor(printPrinter, type, cursor);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1123", e);
            return null;
        }
    }
}
