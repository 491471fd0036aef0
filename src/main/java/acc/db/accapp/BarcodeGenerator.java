/*
 * Renders barcode label bitmaps for one material. getBitmaps splits the semicolon-separated params
 * string and loads the material together with its group and optional part. It then adds the
 * barcode values as extra cursor columns and passes the cursor to ReportTemplateRenderer with the
 * "Barcode" template. The params and copies fields must be set before getBitmaps is called, and
 * the cursor is closed whatever the outcome.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class BarcodeGenerator extends BillReportBase
{
    /**
     * Format is material GUID;barcode text;unity name;price; and the trailing ';' after the price
     * is required, because each field is cut at the next ';'. Example: "G;123;Box;4.5;" gives
     * price 4.5.
     */
    public String params;
    public int copies;

    @Override
    public final Bitmap[] getBitmaps(int count)
    {
        try
        {
            // params: materialGUID;textBarcode;unityName;price;...
            String params = this.params;

            // A missing ';' makes indexOf return -1, so substring throws; the outer catch logs it
            // and the method returns null.
            int findIndex = params.indexOf(";");
            String materialGUID = params.substring(0, findIndex).trim();
            params = params.substring(findIndex + 1);

            findIndex = params.indexOf(";");
            String textBarcode = params.substring(0, findIndex).trim();
            params = params.substring(findIndex + 1);

            findIndex = params.indexOf(";");
            String materialUnityName = params.substring(0, findIndex).trim();
            params = params.substring(findIndex + 1);

            findIndex = params.indexOf(";");
            // Everything after the fourth ';' is ignored.
            double materialPrice = ArbConvert.StrToDouble(params.substring(0, findIndex).trim());

            String sql;
            ArbDbCursor rep = null;
            try
            {
                // secondaryNameField fills the Name aliases and primaryNameField the LatinName
                // aliases. Groups is inner-joined, so a material without a matching group gives no
                // row, while Parts is left-joined and may come back null.
                sql = " select  Materials.Code as MaterialCode,  Materials." + secondaryNameField() + " as MaterialName,  Materials." + primaryNameField() + " as MaterialLatinName"
                    + ",  Materials.Weigh as MaterialWeigh,  Materials.Size as MaterialSize,  Materials.Form as MaterialForm"
                    + ",  Materials.Notes as MaterialNotes"
                    + ",  Groups." + secondaryNameField() + " as GroupName,  Groups." + primaryNameField() + " as GroupLatinName"
                    + ",  Parts." + secondaryNameField() + " as PartName,  Parts." + primaryNameField() + " as PartLatinName"
                    + "  from Materials  inner join Groups on Groups.GUID = Materials.GroupGUID"
                    + "  left join Parts on Parts.GUID = Materials.PartGUID"
                    + "  where Materials.GUID = '" + materialGUID.replace("'", "''") + "' ";
                rep = AppContext.getDatabase().rawQuery(sql);
                rep.moveToFirst();

                // When no material matches, the method returns null, and the finally block still
                // closes the cursor.
                if (rep.getCountRow() == 0) return null;

                // These columns are added to the cursor after the query, so the template reads
                // them like database fields; TextBarcode and FormBarcode both hold the barcode
                // text.
                rep.AddColumns(ArbSQLClass.TypeField.String, "CurrencyCode");
                rep.AddColumns(ArbSQLClass.TypeField.Double, "PriceBarcode");
                rep.AddColumns(ArbSQLClass.TypeField.String, "TextBarcode");
                rep.AddColumns(ArbSQLClass.TypeField.String, "UnityName");
                rep.AddColumns(ArbSQLClass.TypeField.String, "FormBarcode");

                rep.SetValue("CurrencyCode", AppContext.settingsHolder.findDefaultItem().code);
                rep.SetValue("PriceBarcode", materialPrice);
                rep.SetValue("TextBarcode", textBarcode);
                rep.SetValue("UnityName", materialUnityName);
                rep.SetValue("FormBarcode", textBarcode);

                // isArabic, printCursor and the name-field helpers come from BillReportBase, and
                // count is passed straight on to printCursor.
                ReportTemplateRenderer printer = new ReportTemplateRenderer(rep, "Barcode", isArabic, copies, 0, false);
                return printCursor(printer, count, rep);
            } finally
            {
                if (rep != null)
                {
                    rep.close();
                }
            }
        } catch (Exception e)
        {
            ArbGlobal.addError("Acc606", e);
        }
        return null;
    }
}
