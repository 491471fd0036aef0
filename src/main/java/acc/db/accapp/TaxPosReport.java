/*
 * Builds the tax point-of-sale report. It registers the report columns, wires the filter widgets
 * on the screen, and, when a report is requested, turns the widget values into two SQL strings
 * that are handed to TaxPosPreview through an Intent. onLoadData defines columns whose names match
 * the aliases in the select lists. startReport has to run before applyScanResult because it fills
 * the widget fields that applyScanResult reads. The daily check switches both queries between one
 * row per bill and rows summed per date, and the second query sums VAT from the bill items.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;
import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.TimeEdit;
import acc.db.acclib.TypeBillSpinner;
import acc.db.acclib.UsersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class TaxPosReport extends BaseReportActivity {

    public StateBillSpinner stateBillSpinner;
    public TypeBillSpinner typeBillSpinner;
    /**
     * These are read only when a report is built, and exportedOnlyCheck has an effect only while
     * exportFilterCheck is checked.
     */
    public CheckBox dailyCheck, recycleBinCheck, exportedOnlyCheck, exportFilterCheck;
    public TimeEdit fromTime, toTime;
    public PosPatternsEdit posPatternEdit;
    public ArbDbBarcodeEdit numberEdit;
    public CustomersEdit customerEdit;
    public UsersEdit userEdit;

    @Override
    public final int getLayoutId() {
        // Sets reportKey as a side effect, so the name is set whenever the layout id is read.
        reportKey = "tax_pos_report";
        return R.layout.tax_pos_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.tax_pos_report;
    }

    /**
     * Each column name matches an alias in the select lists built in applyScanResult, and findItem
     * there looks columns up by these names. Columns marked invisible here are still part of both
     * queries.
     */
    @Override
    public final void onLoadData() {

        addItem(1.0, 2, R.string.number, "Number");
        addItem(1.0, 2, R.string.number_day, "NumberDay");
        addDateRow(1.5);
        addItem(1.0, 8, R.string.date_and_time, "DateTime").visible = false;
        addItem(1.5, 2, R.string.customer_name, "CustomerName");
        addItem(1.5, 2, R.string.customer_tax_number, "CustomerTax").visible = false;
        addRow(R.string.price_before_vat, "BeforeVAT");
        addRow(R.string.vat, "TotalVAT");
        addRow(R.string.price_after_vat, "AfterVAT");
        addItem(1.0, 5, R.string.total_mats, "TotalMats").visible = false;
        addItem(1.0, 5, R.string.VAT, "VAT").visible = false;
        addItem(1.0, 5, R.string.total, "Total").visible = false;
        addItem(1.0, 5, R.string.disc, "Disc").visible = false;
        addItem(1.0, 5, R.string.exter, "Extra").visible = false;
        addItem(1.0, 5, R.string.tax, "Tax").visible = false;
        addItem(1.0, 5, R.string.total_net, "TotalFinal").visible = false;
        addItem(1.0, 5, R.string.pay_cash, "PayCash").visible = false;
        addItem(1.0, 5, R.string.pay_bank, "PayBank").visible = false;
        addItem(1.0, 5, R.string.total_left, "TotalNet").visible = false;
        addItem(1.0, 2, R.string.notes, "Notes").visible = false;
        addItem(1.0, 2, R.string.bill_state, "StateBill").visible = false;
        addItem(1.0, 2, R.string.pay_type, "PayType").visible = false;
        addItem(1.5, 2, R.string.bill_type, "TypeBill").visible = false;
        addItem(1.5, 2, R.string.pos_pattern, "TypePos").visible = false;
        addItem(1.0, 2, R.string.close_menu, "CloseType").visible = false;
        addItem(1.0, 2, R.string.user_name, "UserName").visible = false;
        addItem(1.0, 2, R.string.editor, "EditorName").visible = false;
        addItem(1.0, 2, R.string.user_create_name, "UserCreateName").visible = false;
        // These carry the bill GUID, the raw state code and the recycle flag from the PosGUID,
        // StateBillID and IsRecycleBin aliases. In daily mode PosGUID is the same fixed GUID
        // literal on every row.
        addTextRow("PosGUID");
        addTextRow("StateBillID");
        addTextRow("IsRecycleBin");

    }

    /**
     * Looks up each filter widget in the layout and loads its choices. The default times of 00:00
     * and 23:59 make a plain date range cover whole days once applyScanResult combines them with
     * the date fields.
     */
    @Override
    public void startReport(View layout) {

        super.startReport(layout);

        fromTime = (TimeEdit) layout.findViewById(R.id.from_date_edit);
        fromTime.bindSource(this);
        fromTime.setTime(0, 0);

        toTime = (TimeEdit) layout.findViewById(R.id.to_date_edit);
        toTime.bindSource(this);
        toTime.setTime(23, 59);

        numberEdit = (ArbDbBarcodeEdit) layout.findViewById(R.id.number_edit);
        numberEdit.setActivity(this);

        userEdit = (UsersEdit) layout.findViewById(R.id.user_spinner);
        userEdit.setupUsers(this);

        customerEdit = (CustomersEdit) layout.findViewById(R.id.customer_spinner);
        customerEdit.loadCustomers(this);
        customerEdit.addPosAccountFilter("00000000-0000-0000-0000-000000000000", false);

        stateBillSpinner = (StateBillSpinner) layout.findViewById(R.id.state_spinner);
        stateBillSpinner.loadStateBills(this, true);

        typeBillSpinner = (TypeBillSpinner) layout.findViewById(R.id.type_spinner);
        typeBillSpinner.loadTypeBills(this, true);

        posPatternEdit = (PosPatternsEdit) layout.findViewById(R.id.pos_pattern_edit);
        posPatternEdit.loadPosPatterns(this);
        posPatternEdit.applyPosPatternFilter();

        dailyCheck = (CheckBox) layout.findViewById(R.id.daily_check);
        exportFilterCheck = (CheckBox) layout.findViewById(R.id.export_check);
        exportedOnlyCheck = (CheckBox) layout.findViewById(R.id.export_only_check);
        recycleBinCheck = (CheckBox) layout.findViewById(R.id.recycle_check);

    }

    /**
     * Builds the report queries from the current widget values after the base class has handled
     * the request. autoApprove chooses the Latin name column and is also passed on to
     * putReportExtras.
     */
    @Override
    public final void applyScanResult(boolean autoApprove, SelectionFilter filter) {

        super.applyScanResult(autoApprove, filter);

        try {

            boolean isDaily = dailyCheck.isChecked();
            // With exportFilterCheck off, only bills with IsExport 0 are listed. With it on,
            // exportedOnlyCheck narrows the list to IsExport 1, and otherwise the export state is
            // not filtered.
            boolean filterFlag = exportFilterCheck.isChecked();
            boolean filterOnlyFlag = exportedOnlyCheck.isChecked();
            boolean recycleFlag = recycleBinCheck.isChecked();

            // Daily rows are summed per date, so the per-bill columns that would only hold empty
            // placeholders are hidden. The changed column list is then copied to ReportPreview
            // before the query is built.
            if (isDaily) {
                findItem("Number").visible = false;
                findItem("NumberDay").visible = false;
                findItem("DateTime").visible = false;
                findItem("CustomerTax").visible = false;
                findItem("CustomerName").visible = false;
                findItem("Notes").visible = false;
                findItem("PayType").visible = false;
                findItem("TypeBill").visible = false;
                findItem("TypePos").visible = false;
                findItem("CloseType").visible = false;
                findItem("UserName").visible = false;
                findItem("EditorName").visible = false;
                findItem("UserCreateName").visible = false;
                ReportPreview.copyRowsFromList(reportItems);
            }

            // This name column is used for customers, users and POS patterns in the per-bill query
            // only, because the daily select reads no names.
            String field = AppContext.getNameColumn();
            if (autoApprove) {
                field = AppContext.getLatinNameColumn();
            }

            int number = numberEdit.getInt();
            // The date edits give the day and the time edits give the hour, so with the defaults
            // from startReport the range runs from 00:00 on the first day to 23:59 on the last.
            dateFrom = fromTime.getDateTimeStart(dateFromEdit.getDate());
            dateTo = toTime.getDateTimeEnd(dateToEdit.getDateEnd());

            String customerGUID = customerEdit.getGUID();
            String userGUID = usersEdit.getGUID();
            String userCreateGUID = userEdit.getGUID();
            String posPatternGUID = posPatternEdit.getGUID();
            setAccountFilter(customerEdit, null, null, null);

            // Both spinner indexes are used below with an offset: index 0 adds no condition, and
            // index k selects code k - 1.
            int stateBill = stateBillSpinner.getIndex();
            int typeBill = typeBillSpinner.getIndex();

            String sql;

            // The daily select fills every per-bill column with an empty string or 0, so both
            // variants return the same column names in the same order. Only the amount sums, Date,
            // StateBill and IsRecycleBin come from Pos.
            if (isDaily) {

                sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as CustomerTax "
                        + ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, sum(Pos.TotalMats) as TotalMats , 0 as VAT "
                        + ", sum(Pos.Total) as Total, sum(Pos.Disc) as Disc , sum(Pos.Extra) as Extra , sum(Pos.Tax) as Tax "
                        + ", sum(Pos.TotalFinal) as TotalFinal , sum(Pos.PayCash) as PayCash , sum(Pos.PayBank) as PayBank "
                        + ", sum(Pos.TotalNet) as TotalNet , '' as Notes , '' as StateBill , '' as PayType , '' as TypeBill "
                        + ", '' as TypePos , '' as CloseType , '' as UserName , '' as EditorName , '' as UserCreateName "
                        + ", '00000000-0000-0000-0000-000000000000' as PosGUID , Pos.StateBill as StateBillID "
                        + ", Pos.IsRecycleBin as IsRecycleBin  from Pos ";

            } else {

                // TypeMerge acts as a sign. When a bill's pattern has TypeMerge 1, each amount is
                // negated, so a Total of 250 is reported as -250, and any other value keeps it at
                // 250. The inner join on PosPatterns also drops bills that have no matching
                // pattern row.
                sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + field
                        + ", '') as CustomerName , Coalesce(Customers.TaxNumber, '') as CustomerTax , 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT"
                        + ", Pos.TotalMats *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalMats ";
                // VAT, BeforeVAT, TotalVAT and AfterVAT are constant 0 in this select, and item
                // VAT comes only from sql2.
                sql += ", 0 as VAT ";

                // Display texts for the state, pay type and bill type codes
                int[] stateBillIds = ResourceIdTables.stateBillIds;
                int[] payTypeIds = ResourceIdTables.payTypeIds;
                int[] typeBillIds = ResourceIdTables.typeBillIds;

                // The CASE expressions turn codes into translated text inside the query. StateBill
                // 1 to 3 take entries 1 to 3 of stateBillIds, and any other code, such as 0 or 9,
                // falls to entry 0. PayType covers codes 1 to 5 and TypeBill codes 1 to 3 in the
                // same way.
                sql += ", Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Total"
                        + ", Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Disc "
                        + ", Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Extra "
                        + ", Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Tax "
                        + ", Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalFinal "
                        + ", Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayCash "
                        + ", Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayBank "
                        + ", Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalNet "
                        + ", Pos.Notes "
                        + ", Case Pos.StateBill     When 1 then '" + AppContext.translate(stateBillIds[1])
                        + "'    When 2 then '" + AppContext.translate(stateBillIds[2])
                        + "'    When 3 then '" + AppContext.translate(stateBillIds[3])
                        + "'    else '" + AppContext.translate(stateBillIds[0]) + "'  end as StateBill "
                        + ", Case Pos.PayType     When 1 then '" + AppContext.translate(payTypeIds[1])
                        + "'    When 2 then '" + AppContext.translate(payTypeIds[2])
                        + "'    When 3 then '" + AppContext.translate(payTypeIds[3])
                        + "'    When 4 then '" + AppContext.translate(payTypeIds[4])
                        + "'    When 5 then '" + AppContext.translate(payTypeIds[5])
                        + "'    else '" + AppContext.translate(payTypeIds[0]) + "'  end as PayType "
                        + ", Case Pos.TypeBill     When 1 then '" + AppContext.translate(typeBillIds[1])
                        + "'    When 2 then '" + AppContext.translate(typeBillIds[2])
                        + "'    When 3 then '" + AppContext.translate(typeBillIds[3])
                        + "'    else '" + AppContext.translate(typeBillIds[0]) + "'  end as TypeBill "
                        + ", PosPatterns." + field + " as TypePos , Pos.CloseType "
                        + ", Coalesce(Users." + field + ", '') as UserName "
                        + ", Coalesce(Editor." + field + ", '') as EditorName "
                        + ", Coalesce(Users2." + field + ", '') as UserCreateName "
                        + ", Pos.GUID as PosGUID , Pos.StateBill as StateBillID , Pos.IsRecycleBin as IsRecycleBin ";

                // Customers and all three user joins are left joins, so a bill without a customer
                // or user still appears, with an empty name produced by Coalesce.
                sql += " from Pos "
                        + " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
                        + " left join Customers on Customers.Guid = Pos.CustomerGUID "
                        + " left join Users on Users.Guid = Pos.UserGUID "
                        + " left join Users as Editor on Editor.Guid = Pos.EditorGUID "
                        + " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";

            }

            // Conditions are collected in where rather than appended to sql, because the same text
            // is reused in sql2 so that the VAT sums cover the same bills as the main query.
            String where = " where Pos.DateTime >= '" + dateFrom + "' ";
            where += " and Pos.DateTime <= '" + dateTo + "'";

            if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Pos.CustomerGUID = '" + customerGUID + "' ";
            }

            // The chosen user matches either the bill's user or its editor, while the creator is
            // filtered separately through userCreateGUID.
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and (Pos.UserGUID = '" + userGUID + "' or Pos.EditorGUID = '" + userGUID + "')";
            }

            if (!userCreateGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Pos.UserCreateGUID = '" + userCreateGUID + "' ";
            }

            if (!posPatternGUID.equals("00000000-0000-0000-0000-000000000000")) {
                where += " and Pos.PosPatternsGUID = '" + posPatternGUID + "' ";
            }

            where += posPatternEdit.posPatternFilter("Pos");

            // For example, spinner index 2 appends Pos.StateBill = 1, and the type spinner below
            // follows the same shift.
            if (stateBill > 0) {
                where += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
            }

            if (typeBill > 0) {
                where += " and Pos.TypeBill = " + Integer.toString(typeBill - 1);
            }

            // A number of 0 leaves the bill number unrestricted.
            if (number != 0) {
                where += " and Pos.Number = " + Integer.toString(number);
            }

            // export
            if (!filterFlag) {
                where += " and Pos.IsExport = 0 ";
            } else if (filterOnlyFlag) {
                where += " and Pos.IsExport = 1 ";
            }

            // Bills in the recycle bin are left out unless recycleBinCheck is checked.
            if (!recycleFlag) {
                where += " and (Pos.IsRecycleBin = 0) ";
            }

            // With appType 2, the list is limited to bills whose user or editor is the current
            // user, in addition to any user chosen on screen.
            if (AppStorage.appType == 2) {
                where += " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "' or Pos.EditorGUID = '" + AppContext.currentUserGuid + "') ";
            }

            // A filter.guid other than the fixed GUID selects that single bill, and the date range
            // and every other condition collected in where are dropped.
            if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " where Pos.GUID = '" + filter.guid + "'";
            } else {
                sql += where;
            }

            // Daily rows are grouped by date, state and recycle flag, so one date can produce
            // several rows, for example one for state 0 and one for state 2.
            if (isDaily) {
                sql += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";
                sql += " order by Pos.Date ";
            } else {
                sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
            }

            // VAT totals taken from the bill items
            String sql2 = "";

            // sql2 repeats the Pos, PosItems and PosPatterns joins with the same filter and sums
            // item VAT with the TypeMerge sign. Its key column is Pos.Date in daily mode and
            // Pos.GUID otherwise, matching the Date and PosGUID columns of sql. Because PosItems
            // is joined with an inner join, a bill without items produces no sql2 row.
            if (isDaily) {

                if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " select Pos.Date, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT"
                            + " from Pos inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                            + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
                    sql2 += " where Pos.GUID = '";
                    sql2 += filter.guid;
                    sql2 += "'";
                } else {
                    sql2 += " select Pos.Date, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT"
                            + " from Pos inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                            + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
                    sql2 += where;
                }

                // This query is grouped by date only, while the main daily query is also split by
                // StateBill and IsRecycleBin.
                sql2 += " group by Pos.Date ";

            } else {

                if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
                    sql2 += " select Pos.GUID, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT"
                            + " from Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                            + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
                    sql2 += " where Pos.GUID = '";
                    sql2 += filter.guid;
                    sql2 += "'";
                } else {
                    sql2 += " select Pos.GUID, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT"
                            + " from Pos  inner join PosItems on PosItems.ParentGUID = Pos.GUID "
                            + " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID  ";
                    sql2 += where;
                }

                sql2 += " group by Pos.GUID ";

            }

            // Both queries and the daily flag travel to TaxPosPreview as extras: sql2 and
            // isShowDaily are added here, and sql goes through putReportExtras together with
            // autoApprove.
            reportType = getLang(R.string.tax_pos_title);
            Intent i = new Intent(this, TaxPosPreview.class);
            i.putExtra("sql2", sql2);
            i.putExtra("isShowDaily", isDaily);
            putReportExtras(i, sql, autoApprove);

        } catch (Exception e) {
            // Any failure while reading the widgets or building the strings is logged under Acc307
            // and not rethrown, and putReportExtras is not reached when the failure happens
            // earlier.
            ArbGlobal.addError("Acc307", e);
        }
    }
}
