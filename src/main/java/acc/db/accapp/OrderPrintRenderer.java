/*
 * Builds and runs a query for the lines of one Pos order that still have Printer 0, then renders
 * them as bitmaps through ReportTemplateRenderer. partGuid chooses the lines. The all-zero GUID
 * keeps only master parts. Any other value drops order-screen parts and, unless department
 * printing is on, keeps only that part's materials. getBitmaps returns null when no line
 * qualifies, when the first row's part is flagged IsWithoutPrint, or on any error, and it closes
 * its cursor in a finally block. collectItemGuids flags rows outside the part and builds a quoted
 * GUID list in itemGuids[0].
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Renders the lines of one Pos order as order-slip bitmaps through ReportTemplateRenderer. Set parentGuid,
 * partGuid and itemGuids before calling getBitmaps.
 */
public final class OrderPrintRenderer extends BillReportBase
{
    public String parentGuid;
    /**
     * printMode, maxRows and showPrices are passed unchanged to ReportTemplateRenderer.
     */
    public int printMode;
    public int maxRows;
    public boolean showPrices;
    public String partGuid;
    /**
     * Only element 0 is used. collectItemGuids appends to it, so before getBitmaps runs it must
     * hold a non-null string, empty for a new list.
     */
    public String[] itemGuids;

    //--------------------------------------- Helpers -----------------------------------
    public static void collectItemGuids(ArbDbCursor detailCur, String partGuid, String[] itemGuids) throws Exception
    {
        // Adds two computed columns to the cursor: IsNotPart, set on every row, and NumberDayText,
        // written once on the first row after the loop.
        detailCur.AddColumns(ArbSQLClass.TypeField.Integer, "IsNotPart");
        detailCur.AddColumns(ArbSQLClass.TypeField.String, "NumberDayText");

        detailCur.moveToFirst();

        boolean isFirst = true;
        String numberDayText = "";

        while(!detailCur.isAfterLast())
        {
            if(isFirst)
            {
                // Only the first row's NumberDay is read and formatted.
                numberDayText = AppState.formatNumberDay(detailCur.getInt("NumberDay"));
                isFirst = false;
            }

            String itemsGuid = detailCur.getGuid("ItemsGUID");

            boolean isNotPart = false;

            // IsNotPart can become true only when a specific part is requested and department
            // printing is on, the case where the query also keeps other parts' rows. Example:
            // requesting part P over rows of parts P and Q flags just the Q rows.
            if(!partGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                if(SettingsActivity.isPrintOrdersDepartments)
                {
                    isNotPart = !partGuid.equals(detailCur.getGuid("PartGUID"));
                }
            }

            // The first GUID gets no leading comma, so two rows give " 'g1' , 'g2' ". A value
            // already in the element is extended rather than replaced.
            if(itemGuids[0].equals(""))
            {
                itemGuids[0] = SqlHelpers.appendFour(new StringBuilder(),  itemGuids[0], " '", itemsGuid, "' ");
            }

            else
            {
                itemGuids[0] = SqlHelpers.appendFour(new StringBuilder(),  itemGuids[0], ", '", itemsGuid, "' ");
            }

            detailCur.SetValue("IsNotPart", isNotPart);

            detailCur.moveToNext();
        }

        // Rewinds so that the NumberDayText write below and the caller both see the first row.
        detailCur.moveToFirst();

        detailCur.SetValue("NumberDayText", numberDayText);
    }

    //------------------------------------- Render -------------------------------------
    @Override
    public final Bitmap[] getBitmaps(int version)
    {
        ArbDbCursor detailCur = null;

        // The cursor is closed before any error is logged, so a failing close also ends in null
        try
        {
            try
            {
                String printerGuid = this.partGuid;
                String query = " select  Pos.GUID,  Pos.Number,  Pos.NumberDay,  Pos.Date,  Pos.DateTime,  Pos.PayType as PayTypeID,  "
                    + "Pos.TypeBill as TypeBillID,  Pos.Notes as NotesBill,  PosPatterns.Code as BillCode,  PosPatterns."
                    + secondaryNameField() + " as BillName, "
                    + " PosPatterns." + primaryNameField() + " as BillLatinName, "
                    + billTypeCase() + payTypeCase("Pos") + customerColumns() + tableColumns() + hostColumns() + groupColumns()
                    + materialColumns() + partColumns()
                    + " PosItems.GUID as ItemsGUID,  PosItems.Qty /  "
                    + "case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    "
                    + "When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as QtyItems, "
                    + " PosItems.BonusQty /  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact  "
                    + "  When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  "
                    + "end as BonusQtyItems, "
                    + " PosItems.Price as PriceItems,  PosItems.Qty * PosItems.Price /  case PosItems.Unity    When 1 then Materials.Unit2Fact    "
                    + "When 2 then Materials.Unit3Fact    When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  "
                    + "end as TotalItems,  PosItems.Notes as NotesItems,  PosItems.Unity as UnityID,  case PosItems.Unity    "
                    + "When 1 then Materials.Unit2    When 2 then Materials.Unit3    When 3 then Materials.Unit4    When 4 then Materials.Unit5    "
                    + "else Materials.Unity  end as UnityName,  case PosItems.Unity    When 1 then Materials.Unit2Fact    When 2 then Materials.Unit3Fact    "
                    + "When 3 then Materials.Unit4Fact    When 4 then Materials.Unit5Fact    else 1  end as Fact,  Materials.PartGUID as PartGUID,  "
                    + "Parts.IsMaster,  Parts.IsWithoutPrint  from Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID  inner join Materials "
                    + "on Materials.GUID = PosItems.MaterialGUID  inner join Groups on Groups.GUID = Materials.GroupGUID  "
                    + "inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  inner join Parts on Parts.GUID = Materials.PartGUID  "
                    + "inner join Customers on Customers.GUID = Pos.CustomerGUID  left join Tables on Tables.GUID = Pos.TableGUID  "
                    + "left join Hosts on Hosts.GUID = Pos.HostGUID  left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID  "
                    + "left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                // Restricts the query to this order's lines that have not been marked as printed
                // (Printer = 0).
                query += " where PosItems.ParentGUID = '" + this.parentGuid + "'";

                query += " and PosItems.Printer = 0 ";

                // Without department printing, a specific part keeps only its own materials; with
                // it, every part stays and the rows are flagged afterwards in collectItemGuids.
                if(!printerGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    if(!SettingsActivity.isPrintOrdersDepartments)
                    {
                        query += " and Materials.PartGUID = '" + printerGuid + "' ";
                    }
                }

                if(!printerGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    query += " and Parts.IsOrderScreen = 0 ";
                }

                if(printerGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    query += " and Parts.IsMaster = 1 ";
                }

                // With department printing, rows of the requested part sort first (2 before 1
                // under desc) and then by line number, so the first row belongs to that part
                // whenever any row does.
                if(!SettingsActivity.isPrintOrdersDepartments)
                {
                    query += " order by PosItems.Number ";
                }

                else
                {
                    query += " order by  case  Materials.PartGUID    when '" + printerGuid + "' then 2    else 1  end desc,  PosItems.Number";
                }

                detailCur = AppContext.getDatabase().rawQuery(query);

                detailCur.moveToFirst();

                // No qualifying line means nothing to print, so null is returned.
                if(detailCur.isAfterLast())
                {
                    return null;
                }

                // With department printing the query keeps every part, so this scan returns null
                // unless at least one line belongs to the requested part.
                if(!printerGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    boolean found = false;

                    while(!detailCur.isAfterLast())
                    {
                        if(detailCur.getGuid("PartGUID").equals(printerGuid))
                        {
                            found = true;
                        }

                        detailCur.moveToNext();
                    }

                    if(!found)
                    {
                        return null;
                    }

                    detailCur.moveToFirst();
                }

                collectItemGuids(detailCur, printerGuid, itemGuids);

                // Read from the first row after the rewind. Under department printing that row
                // belongs to the requested part, so that part's flag suppresses the whole slip.
                boolean isWithoutPrint = detailCur.getBool("IsWithoutPrint");

                if(isWithoutPrint)
                {
                    return null;
                }

                ReportTemplateRenderer reportPrinter = new ReportTemplateRenderer(detailCur,"Order", isArabic, printMode, maxRows, showPrices);
                // The cursor is still open here and is closed by the finally block only after
                // printCursor returns.
                return printCursor(reportPrinter, version, detailCur);
            }

            finally
            {
                if(detailCur != null)
                {
                    detailCur.close();
                }
            }
        }

        catch(Exception e)
        {
            ArbGlobal.addError("Acc603", e);
            return null;
        }
    }


}
