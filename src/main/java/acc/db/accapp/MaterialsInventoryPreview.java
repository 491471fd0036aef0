/*
 * Post-processes a material inventory report whose cells are indexed [column][row], with quantity
 * in column 5, price in 7, value in 8, material GUID in 10 and unit factor in 11. setFilter copies
 * the intent extras into fields, then either drops zero-quantity rows or, when empty materials are
 * wanted, appends every matching material absent from the report with quantity 0, using
 * buildQuery. A final pass recomputes price (optionally from a costing method), value and row
 * colour, and fills totals. buildQuery reads the filter fields, so setFilter must set them before
 * calling it.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public class MaterialsInventoryPreview extends ReportPreview {
    /**
     * Scratch copy of cells, used while the grid is resized to a new row count.
     */
    public String[][] filteredRows;
    /**
     * When set, each row's price is replaced by the cost from MaterialQueries for method
     * costIndex, times the row's unit factor.
     */
    public boolean costMode = false;
    public int costIndex = 0;
    /**
     * dateFrom3 and dateTo3 bound the cost lookup period.
     */
    public String dateFrom3 = "";
    public String dateTo3 = "";
    /**
     * Column name spliced into the query for material, group and part names and for sorting.
     */
    public String fieldName = "";
    /**
     * SQL expression spliced into each CASE: 1 to 4 select the Unit2 to Unit5 columns, and any
     * other value selects the base unit.
     */
    public String unityName = "";
    /**
     * Price column prefix; unit indexes 1 to 4 append 2 to 5, and other values use it bare.
     */
    public String priceField = "";
    /**
     * groupGuid, materialGuid and partGuid add a filter only when they differ from the zero GUID.
     */
    public String groupGuid = "";
    public String materialGuid = "";
    public String partGuid = "";
    /**
     * 1 sorts by material name, 2 by group name, 3 by part name, and anything else by material
     * code.
     */
    public int orderIndex = 0;
    public boolean includeStore = false;
    public boolean includeService = false;
    public boolean includeTax = true;
    public boolean balanceOnly = true;
    /**
     * Used only when balanceOnly is true: it adds materials missing from the report with zero
     * quantity.
     */
    public boolean includeEmpty = true;

    @Override
    public final void setFilter(ReportAdapter reportAdapter) {
        try {
            costMode = getExtrasBool("isCost");
            costIndex = getExtrasInt("indexCost");
            dateFrom3 = getExtrasStr("dateFrom");
            dateTo3 = getExtrasStr("dateTo");
            includeTax = getExtrasBool("isIncludeTax");
            balanceOnly = getExtrasBool("isBalanceMaterials");
            includeEmpty = getExtrasBool("isEmptyMaterials");
            fieldName = getExtrasStr("fieldName");
            unityName = getExtrasStr("unityName");
            priceField = getExtrasStr("fieldPrice");
            groupGuid = getExtrasStr("groupGUID");
            materialGuid = getExtrasStr("materialGUID");
            partGuid = getExtrasStr("partGUID");
            orderIndex = getExtrasInt("indexOrder");
            includeStore = getExtrasBool("isStoreMaterials");
            includeService = getExtrasBool("isServiceMaterials");

            if (costMode) {
                ArbGlobal.addMes("indexCost: " + Integer.toString(costIndex));
            }

            // Both reshaping branches are skipped when noConversion is set; the totals pass still
            // runs.
            if (!balanceOnly && !noConversion) {
                filteredRows = new String[reportAdapter.cells.length][reportAdapter.cells[1].length];
                int index = -1;

                // Rows with nonzero quantity are copied in order, and index tracks the last filled
                // slot. Example: quantities 3, 0, -2 keep rows 0 and 2, index ends at 1 and two
                // rows remain.
                for (int i = 0; i < reportAdapter.cells[1].length; ++i) {
                    if (ArbConvert.StrToDouble(reportAdapter.cells[5][i]) != 0) {
                        ++index;

                        for (int j = 0; j < reportAdapter.cells.length; ++j) {
                            filteredRows[j][index] = reportAdapter.cells[j][i];
                        }
                    }
                }

                // The row count is reset before cells is replaced with arrays sized exactly to the
                // kept rows; if no rows are kept, index is -1 and the grid becomes empty.
                reportAdapter.initRows(index + 1);

                reportAdapter.cells = new String[filteredRows.length][index + 1];

                for (int k = 0; k < reportAdapter.cells[1].length; ++k) {
                    for (int l = 0; l < reportAdapter.cells.length; ++l) {
                        reportAdapter.cells[l][k] = filteredRows[l][k];
                    }
                }
            } else {
                if (includeEmpty && !noConversion) {
                    // The list starts with the zero GUID and adds every material GUID already in
                    // column 10, so buildQuery returns only materials the report lacks.
                    String codes = "'00000000-0000-0000-0000-000000000000'";

                    for (int k = 0; k < reportAdapter.cells[1].length; ++k) {
                        codes = codes + ",'" + reportAdapter.cells[10][k] + "'";
                    }

                    String sql = buildQuery(codes);
                    ArbDbCursor cur = null;

                    try {
                        cur = AppContext.getDatabase().rawQuery(sql);
                        cur.moveToFirst();

                        int index;
                        // The grid is rebuilt only when the query finds missing materials;
                        // otherwise the report is left as it is.
                        if (cur.getCountRow() > 0) {
                            filteredRows = new String[reportAdapter.cells.length][reportAdapter.cells[1].length];

                            for (index = 0; index < filteredRows[1].length; ++index) {
                                for (int k = 0; k < filteredRows.length; ++k) {
                                    filteredRows[k][index] = reportAdapter.cells[k][index];
                                }
                            }

                            // New size = existing rows + query rows. Example: 4 rows and 3 results
                            // give 7, with the new rows written at 4, 5 and 6.
                            reportAdapter.initRows(reportAdapter.cells[1].length + cur.getCountRow());

                            reportAdapter.cells = new String[filteredRows.length][reportAdapter.cells[1].length + cur.getCountRow()];

                            for (int k = 0; k < filteredRows[1].length; ++k) {
                                for (int l = 0; l < filteredRows.length; ++l) {
                                    reportAdapter.cells[l][k] = filteredRows[l][k];
                                }
                            }

                            index = filteredRows[1].length - 1;

                            while (!cur.isAfterLast()) {
                                ++index;

                                reportAdapter.cells[0][index] = cur.getStr("Code");
                                reportAdapter.cells[1][index] = cur.getStr("Name");
                                reportAdapter.cells[2][index] = cur.getStr("GroupName");
                                reportAdapter.cells[3][index] = cur.getStr("PartName");
                                reportAdapter.cells[4][index] = cur.getStr("Unity");
                                // Appended rows get quantity 0; columns 6 and 9 are left null, and
                                // column 8 is filled by the pass below.
                                reportAdapter.cells[5][index] = "0";
                                reportAdapter.cells[7][index] = cur.getStr("Price");
                                reportAdapter.cells[11][index] = cur.getStr("UnitFact");
                                reportAdapter.cells[12][index] = cur.getStr("MatBarcode");
                                reportAdapter.cells[13][index] = cur.getStr("Notes");
                                reportAdapter.cells[10][index] = cur.getGuid("MaterialGUID");
                                cur.moveToNext();
                            }
                        }
                    } finally {
                        if (cur != null) {
                            cur.close();
                        }
                    }
                }
            }

            double totalQty = 0;
            double totalValue = 0;
            double price;

            for (int j = 0; j < reportAdapter.cells[1].length; ++j) {
                double qty = ArbConvert.StrToDouble(reportAdapter.cells[5][j]);
                price = ArbConvert.StrToDouble(reportAdapter.cells[7][j]);
                if (costMode && !noConversion) {
                    // Cost per base unit times the unit factor. Example: cost 2.5 with factor 12
                    // gives a price of 30.
                    price = MaterialQueries.getCostByMethod(reportAdapter.cells[10][j], costIndex, includeTax, false, dateFrom3, dateTo3) * ArbConvert.StrToDouble(reportAdapter.cells[11][j]);
                }

                // Three distinct background colours mark zero, positive and negative quantities.
                if (qty == 0) {
                    reportAdapter.bgColors[j] = 0xFF009640;
                } else if (qty > 0) {
                    reportAdapter.bgColors[j] = 0xFF000000;
                } else {
                    reportAdapter.bgColors[j] = 0xFFFF0000;
                }

                // Value and totals use the unformatted quantity and price, so display rounding
                // does not affect them.
                reportAdapter.cells[5][j] = AppStorage.formatWithQtyDecimals(qty, false);
                reportAdapter.cells[7][j] = priceFormat(price);
                reportAdapter.cells[8][j] = priceFormat(price * qty);
                // Each row is named by its material GUID.
                reportAdapter.setRowName(j, reportAdapter.cells[10][j]);
                totalQty += qty;
                totalValue += price * qty;
            }

            showMessageOnUi(0, getLang(R.string.totalQty) + ": " + priceFormat(totalQty, true));

            // The money total is shown only when prices may be shown; the quantity total is always
            // shown.
            if (showPrices) {
                showMessageOnUi(1, getLang(R.string.totalMoney) + ": " + priceFormat(totalValue, true));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc1023", e);
        }
    }

    /**
     * excludedGuids is a comma-separated list of quoted GUIDs; an empty string adds no exclusion.
     * Each CASE in the select list is repeated in the group by clause because the grouped query
     * selects those expressions.
     */
    public final String buildQuery(String excludedGuids) {
        String sql = " select ";
        sql = sql + " Materials.Code, ";
        sql = sql + " Materials." + fieldName + " as Name, ";
        sql = sql + " Groups." + fieldName + " as GroupName, ";
        sql = sql + " Coalesce(Parts." + fieldName + ", '') as PartName, ";

        sql = sql + " Case " + unityName;
        sql = sql + "   When 1 then Materials.Unit2 ";
        sql = sql + "   When 2 then Materials.Unit3 ";
        sql = sql + "   When 3 then Materials.Unit4 ";
        sql = sql + "   When 4 then Materials.Unit5 ";
        sql += "   else Materials.Unity ";
        sql += " end as Unity ";

        sql = sql + ",Case " + unityName;
        sql = sql + "   When 1 then " + priceField + "2";
        sql = sql + "   When 2 then " + priceField + "3";
        sql = sql + "   When 3 then " + priceField + "4";
        sql = sql + "   When 4 then " + priceField + "5";
        sql += "   else " + priceField;
        sql += " end as Price ";

        sql = sql + " , Materials.Guid as MaterialGUID ";

        sql += ",Case " + unityName;
        sql = sql + "   When 1 then Materials.Unit2Fact ";
        sql = sql + "   When 2 then Materials.Unit3Fact ";
        sql = sql + "   When 3 then Materials.Unit4Fact ";
        sql = sql + "   When 4 then Materials.Unit5Fact ";
        sql += "   else 1 ";
        sql += " end as UnitFact, ";

        sql += " Case " + unityName;
        sql = sql + "   When 1 then Materials.Barcode2 ";
        sql = sql + "   When 2 then Materials.Barcode3 ";
        sql = sql + "   When 3 then Materials.Barcode4 ";
        sql = sql + "   When 4 then Materials.Barcode5 ";
        sql += "   else Materials.Barcode ";
        sql += " end as MatBarcode, ";
        sql += " Materials.Notes as Notes ";

        sql = sql + " from Materials ";

        sql = sql + " inner join Groups";
        sql = sql + " ON Groups.GUID = Materials.GroupGUID ";
        sql = sql + " ";
        sql = sql + " left join Parts";
        sql = sql + " ON Parts.GUID = Materials.PartGUID ";
        sql = sql + " ";

        String whereStr = " where (1 = 1) ";


        if (!groupGuid.equals("00000000-0000-0000-0000-000000000000")) {
            // The group filter takes its list of GUIDs from AppState.getGroupGuids.
            whereStr = whereStr + " and (Materials.GroupGUID in (" + AppState.getGroupGuids(groupGuid) + ")) ";
        }
        if (!materialGuid.equals("00000000-0000-0000-0000-000000000000")) {
            whereStr = whereStr + " and Materials.GUID = '" + materialGuid + "'";
        }
        if (!partGuid.equals("00000000-0000-0000-0000-000000000000")) {
            whereStr = whereStr + " and Materials.PartGUID = '" + partGuid + "' ";
        }

        // A material whose Type is not 1 passes only with includeStore, and one whose Type is not
        // 0 passes only with includeService.
        whereStr = whereStr + " and (Materials.Type = 1 or " + SqlQuoting.boolToFlag(includeStore) + " = 1) ";
        whereStr = whereStr + " and (Materials.Type = 0 or " + SqlQuoting.boolToFlag(includeService) + " = 1) ";

        sql = sql + whereStr;

        if (!excludedGuids.equals("")) {
            sql = sql + " and Materials.GUID not in (" + excludedGuids + ")";
        }

        // Materials whose selected unit has a factor of 0 are left out.
        sql += "and (Case " + unityName;
        sql += "   When 1 then Materials.Unit2Fact ";
        sql += "   When 2 then Materials.Unit3Fact ";
        sql += "   When 3 then Materials.Unit4Fact ";
        sql += "   When 4 then Materials.Unit5Fact ";
        sql += "   else 1 ";
        sql += " end <> 0)";

        // Grouping includes Materials.Guid, so each material still yields one row.
        sql = sql + " group by Materials.Guid, Materials.Code, Materials.Barcode, Materials.Notes, Materials.QtyPos, Materials." + fieldName + "";
        sql = sql + " , Groups." + fieldName + "";
        sql = sql + " , Parts." + fieldName + "";


        sql += ",Case " + unityName;
        sql += "   When 1 then " + priceField + "2";
        sql += "   When 2 then " + priceField + "3";
        sql += "   When 3 then " + priceField + "4";
        sql += "   When 4 then " + priceField + "5";
        sql += "   else " + priceField;
        sql += " end ";

        sql += ",Case " + unityName;
        sql += "   When 1 then Materials.Unit2 ";
        sql += "   When 2 then Materials.Unit3 ";
        sql += "   When 3 then Materials.Unit4 ";
        sql += "   When 4 then Materials.Unit5 ";
        sql += "   else Materials.Unity ";
        sql += " end ";
        sql += ",Case " + unityName;
        sql += "   When 1 then Materials.Barcode2 ";
        sql += "   When 2 then Materials.Barcode3 ";
        sql += "   When 3 then Materials.Barcode4 ";
        sql += "   When 4 then Materials.Barcode5 ";
        sql += "   else Materials.Barcode ";
        sql += " end ";
        sql += ",Case " + unityName;
        sql += "   When 1 then Materials.Unit2Fact ";
        sql += "   When 2 then Materials.Unit3Fact ";
        sql += "   When 3 then Materials.Unit4Fact ";
        sql += "   When 4 then Materials.Unit5Fact ";
        sql += "   else 1 ";
        sql += " end";


        // make sort
        if (orderIndex == 1) {
            sql = sql + " order by Materials." + fieldName;
        } else if (orderIndex == 2) {
            sql = sql + " order by Groups." + fieldName;
        } else if (orderIndex == 3) {
            sql = sql + " order by Parts." + fieldName;
        } else {
            sql = sql + " order by Materials.Code ";
        }

        return sql;
    }
}
