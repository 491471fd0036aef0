/*
 * Builds the sales-per-user SQL from its filter widgets and hands it to UsersPreview.
 * refreshReport reads the filters, builds one WHERE clause for the outer Pos query and a parallel
 * one on the alias Pos2 for the quantity subqueries, and sums per user name and GUID, optionally
 * per date. Every amount is multiplied by -1 when the bill's pattern has TypeMerge 1, so such
 * bills subtract from the totals. startReport must run first, since refreshReport reads the
 * widgets it binds.
 */
package acc.db.accapp;

import acc.db.acclib.PosPatternsEdit;
import acc.db.acclib.StateBillSpinner;
import acc.db.acclib.UsersEdit;
import acc.db.acclib.WaitersEdit;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

public class UsersReport
    extends BaseReportActivity
{

    public PosPatternsEdit posPatternsEdit;

    public WaitersEdit waitersEdit;

    /**
     * Filters on EditorGUID and is also one of the edits passed to setUserFilter.
     */
    public UsersEdit editorEdit;

    public StateBillSpinner stateBillSpinner;

    /**
     * When unchecked, both queries keep only bills with IsExport = 0.
     */
    public CheckBox showExported;

    /**
     * When checked, zero-price items count toward Qty; when unchecked the Qty subquery adds Price
     * <> 0.
     */
    public CheckBox countZeroPrice;

    /**
     * Adds Pos.Date to the select, grouping and ordering, and ties each quantity subquery to the
     * row's date.
     */
    public CheckBox groupByDate;

    @Override
    public final void refreshReport(boolean flag)
    {
        // The base refresh runs first; flag then selects the Latin name column for the user name
        // in the select list.
        super.refreshReport(flag);
        boolean flag2 = false;
        boolean flag3 = false;
        boolean flag4 = false;
        boolean flag5 = false;
        boolean flag6 = false;
        try{
                flag2 = showExported.isChecked();
                flag3 = groupByDate.isChecked();
                flag4 = countZeroPrice.isChecked();
                // Qty and QtyGift subqueries are built only when their report columns are visible;
                // otherwise a constant 0 is selected.
                flag5 = findItem("Qty").visible;
                flag6 = findItem("QtyGift").visible;
                String s = editorEdit.getGUID();
                String s1 = posPatternsEdit.getGUID();
                // Without date grouping the Date column is hidden and the query fills it with an
                // empty string.
                if(!flag3)
                    findItem("Date").visible = false;
                // Called after the Date visibility change above, so reportItems already carries
                // it.
                ReportPreview.copyRowsFromList(reportItems);
                setUserFilter(usersEdit, editorEdit, waitersEdit);
                String s2 = AppContext.getNameColumn();
                if(flag)
                    s2 = AppContext.getLatinNameColumn();
                // Both bounds are kept in the inherited fields and inserted as quoted literals
                // into both WHERE clauses.
                dateFrom = dateFromEdit.getDate();
                dateTo = dateToEdit.getDateEnd();
                String s3 = usersEdit.getGUID();
                int k = stateBillSpinner.getIndex();
                String s4 = waitersEdit.getGUID();
                // s5 filters the Pos2 alias used inside the quantity subqueries; s9 below repeats
                // the same conditions in the same order for the outer Pos alias.
                String s5 = " where Pos2.Date >= '" + dateFrom + "'";
                s5 = s5 + " and Pos2.Date <= '" + dateTo + "'";
                // Each GUID filter is added only when the edit's value differs from the zero GUID
                // string; the user filter matches either UserGUID or EditorGUID.
                if(s3.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s5 = s5 + " and (Pos2.UserGUID = '" + s3 + "' or Pos2.EditorGUID = '" + s3 + "')";
                if(s4.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s5 = s5 + " and Pos2.HostGUID = '" + s4 + "' ";
                if(s1.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s5 = s5 + " and Pos2.PosPatternsGUID = '" + s1 + "' ";
                s5 = s5 + posPatternsEdit.posPatternFilter("Pos2");
                // An index k above 0 filters StateBill = k - 1, so index 1 selects state 0; index
                // 0 adds no state filter.
                if(k > 0)
                    s5 = s5 + " and Pos2.StateBill = " + Integer.toString(k - 1);
                if(flag2);
                else
                    s5 = s5 + " and Pos2.IsExport = 0 ";
                // Recycled bills are excluded in every case.
                s5 = s5 + " and (Pos2.IsRecycleBin = 0) ";
                if(s.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s5 = s5 + " and Pos2.EditorGUID = '" + s + "' ";
                // s6 sums item quantities, negated for TypeMerge 1 patterns, over Pos2 joined to
                // its items and pattern; its WHERE clause is appended after the appType check.
                String s6 = " select sum(PosItems.Qty *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) " + "from Pos as Pos2 inner join PosItems on PosItems.ParentGUID = Pos2.GUID" + " inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID ";
                // With appType 2 both queries are further limited to bills the current user
                // created or edited.
                if(AppStorage.appType == 2)
                    s5 = s5 + " and (Pos2.UserGUID = '" + AppContext.currentUserGuid + "' or Pos2.EditorGUID = '" + AppContext.currentUserGuid + "') ";
                // s6 now ends inside a WHERE clause, so the correlation conditions below can
                // follow with and.
                s6 = s6 + s5;
                String s7 = "select  Users." + s2 + " as Name, ";
                s7 = s7 + " Users.GUID, ";
                if(flag3)
                    s7 = s7 + "Pos.Date as Date, ";
                else
                    s7 = s7 + "'' as Date, ";
                // Each sum multiplies by -1 when TypeMerge is 1 and by 1 otherwise; e.g. a Disc of
                // 5 on such a bill adds -5.
                s7 = s7 + "sum(Disc *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Disc, ";
                s7 = s7 + "sum(Extra *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Extra, ";
                s7 = s7 + "sum(Tax *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Tax, ";
                // Box takes TotalNet only for PayType 0 and adds PayCash for every bill; e.g.
                // PayType 1 with PayCash 30 adds 30.
                s7 = s7 + "sum(( ";
                s7 = s7 + "    case PayType ";
                s7 = s7 + "      when 0 then TotalNet ";
                s7 = s7 + "      else 0 ";
                s7 = s7 + "      end + PayCash ";
                s7 = s7 + ") *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Box, ";
                // Futures takes TotalNet only for PayType 1 and adds nothing else.
                s7 = s7 + "sum( ";
                s7 = s7 + "    case PayType ";
                s7 = s7 + "      when 1 then TotalNet ";
                s7 = s7 + "      else 0 ";
                s7 = s7 + "    end ";
                s7 = s7 + " *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Futures, ";
                // Bank takes TotalNet only for PayType 2 and adds PayBank for every bill; e.g.
                // PayType 2, TotalNet 100 and PayBank 20 add 120.
                s7 = s7 + "sum(( ";
                s7 = s7 + "    case PayType ";
                s7 = s7 + "       when 2 then TotalNet ";
                s7 = s7 + "       else 0 ";
                s7 = s7 + "    end + PayBank ";
                s7 = s7 + ") *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as Bank, ";
                s7 = s7 + "sum(PayCash *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as PayCash, ";
                s7 = s7 + "sum(PayBank *  case PosPatterns.TypeMerge    when " + Integer.toString(1) + " then -1    else 1  end) as PayBank, ";
                // The correlated subquery reuses s6 and links it to the outer row by
                // Pos2.EditorGUID = Users.GUID, plus the date when grouping by date.
                if(flag5)
                {
                    String s8 = "";
                    if(flag4);
                    else
                        s8 = " and PosItems.Price <> 0 ";
                    if(flag3)
                        s7 = s7 + "(" + s6 + s8 + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, ";
                    else
                        s7 = s7 + "(" + s6 + s8 + " and Pos2.EditorGUID = Users.GUID) as Qty, ";
                } else
                {
                s7 = s7 + " 0 as Qty, ";
                }
                if(flag6)
                {
                // QtyGift counts only zero-price items, whatever countZeroPrice says.
                if(flag3)
                    s7 = s7 + "(" + s6 + " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date" + " and PosItems.Price = 0) as QtyGift ";
                else
                    s7 = s7 + "(" + s6 + " and Pos2.EditorGUID = Users.GUID" + " and PosItems.Price = 0) as QtyGift ";
                } else
                {
                s7 = s7 + " 0 as QtyGift ";
                }
                s7 = s7 + "from Pos ";
                // Each bill is attributed to the user named in Pos.EditorGUID.
                s7 = s7 + "inner join Users on Users.Guid = Pos.EditorGUID ";
                s7 = s7 + "inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                String s9 = " where Pos.Date >= '" + dateFrom + "'";
                s9 = s9 + " and Pos.Date <= '" + dateTo + "'";
                if(s3.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s9 = s9 + " and (Pos.UserGUID = '" + s3 + "' or Pos.EditorGUID = '" + s3 + "')";
                if(s4.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s9 = s9 + " and Pos.HostGUID = '" + s4 + "' ";
                if(s1.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s9 = s9 + " and Pos.PosPatternsGUID = '" + s1 + "' ";
                s9 = s9 + posPatternsEdit.posPatternFilter("Pos");
                if(k > 0)
                    s9 = s9 + " and Pos.StateBill = " + Integer.toString(k - 1);
                if(flag2);
                else
                    s9 = s9 + " and Pos.IsExport = 0 ";
                s9 = s9 + " and (Pos.IsRecycleBin = 0) ";
                if(s.equals("00000000-0000-0000-0000-000000000000"));
                else
                    s9 = s9 + " and Pos.EditorGUID = '" + s + "' ";
                s7 = s7 + s9;
                if(AppStorage.appType == 2)
                    s7 = s7 + " and (Pos.UserGUID = '" + AppContext.currentUserGuid + "' or Pos.EditorGUID = '" + AppContext.currentUserGuid + "') ";
                // Grouping by GUID as well as name keeps two users with the same name in separate
                // rows; date grouping adds Pos.Date to both grouping and ordering.
                s7 = s7 + " group by Users." + AppContext.getNameColumn() + " , Users.GUID ";
                if(flag3)
                    s7 = s7 + ",Pos.Date ";
                s7 = s7 + " order by Users." + AppContext.getNameColumn();
                if(flag3)
                    s7 = s7 + ",Pos.Date ";
                reportType = getLocalized(R.string.rep_sales_per_user);
                Intent intent = new Intent(this, UsersPreview.class);
                // putReportExtras receives the finished SQL and flag together with the Intent for
                // UsersPreview.
                putReportExtras(intent, s7, flag);
        }catch(Exception exception){
                ArbGlobal.addError("Acc288", exception);
        }
    }

    @Override
    public final int getLayoutId()
    {
        // Also assigns reportKey, so calling getLayoutId sets that field.
        reportKey = "users_report";
        return R.layout.users_report;
    }

    @Override
    public final int getTitleId()
    {
        return R.string.rep_users_report;
    }

    @Override
    public final void onLoadData()
    {
        // Row order matches the select list in refreshReport and the column indexes UsersPreview
        // reads; PayCash, PayBank, Qty and QtyGift start hidden.
        addItem(1.5D, 2, R.string.rep_user, "Name");
        addTextRow("GUID");
        addDateRow(1.0D);
        addRow(R.string.rep_discount, "Disc");
        addRow(R.string.rep_extra, "Extra");
        addRow(R.string.rep_tax, "Tax");
        addRow(R.string.rep_cash_box, "Box");
        addRow(R.string.rep_pay_bank, "Bank");
        addRow(R.string.rep_pay_credit, "Futures");
        addItem(1.0D, 5, R.string.rep_paid_cash, "PayCash").visible = false;
        addItem(1.0D, 5, R.string.rep_paid_bank, "PayBank").visible = false;
        // The visibility of Qty and QtyGift decides whether refreshReport builds their subqueries.
        addItem(1.0D, 5, R.string.rep_quantity, "Qty").visible = false;
        addItem(1.0D, 5, R.string.rep_gift_qty, "QtyGift").visible = false;
    }

    @Override
    public void startReport(View view)
    {
        // Binds and loads the filter widgets that refreshReport reads after the base setup.
        super.startReport(view);
        waitersEdit = (WaitersEdit)view.findViewById(R.id.waiters_edit);
        waitersEdit.setupDefaults(this);
        editorEdit = (UsersEdit)view.findViewById(R.id.pos_user_edit);
        editorEdit.setupUsers(this);
        stateBillSpinner = (StateBillSpinner)view.findViewById(R.id.pos_state_spinner);
        stateBillSpinner.loadStateBills(this, true);
        posPatternsEdit = (PosPatternsEdit)view.findViewById(R.id.pos_patterns_edit);
        posPatternsEdit.loadPosPatterns(this);
        posPatternsEdit.applyPosPatternFilter();
        showExported = (CheckBox)view.findViewById(R.id.show_exported_check);
        groupByDate = (CheckBox)view.findViewById(R.id.group_by_date_check);
        countZeroPrice = (CheckBox)view.findViewById(R.id.count_zero_price_check);
        // The waiter filter row is hidden unless isSingleSession returns true.
        if(AppOptions.isSingleSession());
        else
            view.findViewById(R.id.waiter_layout).setVisibility(View.GONE);
    }
}
