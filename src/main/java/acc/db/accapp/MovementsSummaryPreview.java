/*
 * Builds a summary report grid for the dateFrom to dateTo range. The grid holds bill totals by
 * bill type, bond debit and credit for the cash, expense and revenue accounts, customer and
 * supplier balances, profit from posted bills against their item cost, and stock value. setFilter
 * either only colours rows or calls buildReport. buildReport reads every filter from the extras,
 * runs the queries and writes labelled values into adapter.cells with one foreground colour per
 * row. queryBondTotals is its helper for bond sums and reads the costGuid field, so buildReport
 * must set that field before calling it.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class MovementsSummaryPreview extends ReportPreview {


    /**
     * The all-zero GUID means no cost-center filter; any other value is expanded with
     * AppState.getCostGuids into an IN list.
     */
    public String costGuid;
    /**
     * When false, each bill's VAT is subtracted from its total before profit is computed.
     */
    public boolean includeTax=false;
    public boolean isCost=false;

    /**
     * costIndex and fieldPrice choose how item cost and stock value are priced in
     * AppStorage.calculateBillItemsTotal and AccountUtils.getMaterialsValue.
     */
    public int costIndex = 0;
    public String fieldPrice = "";

    @Override
    public final void setFilter(ReportAdapter adapter) {

        try {

            // With noConversion set, no queries run; only applyRowColors(8,9) is called on the
            // adapter.
            if (noConversion) {
                adapter.applyRowColors(8,9);
            } else {
                buildReport(adapter);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc1067",ex);
        }
    }

    public final void buildReport(ReportAdapter adapter) throws Exception{

        costGuid=getExtrasGUID("costGUID");

        String accountGuid=getExtrasGUID("accountGUID");
        String exAccGuid = getExtrasGUID("expensesGUID");
        String inAccGuid = getExtrasGUID("revenueGUID");
        String suppliersGuid=getExtrasGUID("suppliersGUID");
        String customersGuid=getExtrasGUID("customersGUID");
        String currencyGuid=getExtrasGUID("currencyGUID");

        includeTax=getExtrasBool("isIncludeTax");

        String patterns_where=getExtrasStr("patternsWhere");

        this.isCost =getExtrasBool("isCost");
        costIndex =getExtrasInt("indexCost");
        fieldPrice =getExtrasStr("fieldPrice");

        double debit_bill_exp = 0, debit_bill_end = 0, credit_bill_exp = 0, credit_bill_end = 0;

        // Sums TotalFinal per BillType 0 to 3 for posted, non-recycled bills of pattern Type 1 in
        // the date range. The cost-center and pattern filters are optional.
        String sql = " select   BillsPatterns.BillType," +
                "   sum(Bills.TotalFinal) as TotalFinal" +
                "  from Bills " +
                "  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                "   where (Bills.Date >= '" + dateFrom + "' and Bills.Date <= '" + dateTo + "')" +
                "  and (BillsPatterns.BillType = 0 or BillsPatterns.BillType = 1 or BillsPatterns.BillType = 2 or BillsPatterns.BillType = 3)" +
                "  and (BillsPatterns.Type = 1)" +
                "  and (Bills.IsPosted = 1)" +
                "  and (Bills.IsRecycleBin = 0) ";
        if (!costGuid.equals("00000000-0000-0000-0000-000000000000"))
            sql += " and (Bills.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";
        if (!patterns_where.equals(""))
            sql += " and Bills.BillsPatternsGUID in (" + patterns_where + ")";
        sql += " group by BillsPatterns.BillType ";



        ArbDbCursor objCursor= AppContext.getDatabase().rawQuery(sql);
        try {

            objCursor.moveToFirst();
            while (!objCursor.isAfterLast()) {

                double total = objCursor.getDouble("TotalFinal");
                int type_part = objCursor.getInt("BillType");

                // BillType 0 maps to credit_bill_exp, 1 to debit_bill_exp, 2 to credit_bill_end
                // and 3 to debit_bill_end. A type with no bills keeps 0.
                if (type_part == 0) {
                    credit_bill_exp = total;
                } else if (type_part == 1) {
                    debit_bill_exp = total;
                } else if (type_part == 2) {
                    credit_bill_end = total;
                } else if (type_part == 3) {
                    debit_bill_end = total;
                }

                objCursor.moveToNext();
            }

        }finally {
            objCursor.close();
        }

        double debit_bond_exp = 0, debit_bond_end = 0, credit_bond_exp = 0, credit_bond_end = 0;
        //حركة حساب معين في المدين والدائن وتحديد فرق
        Totals dc=queryBondTotals(accountGuid,patterns_where);
        // Debit comes back in low and credit in high, so cashDif is debit minus credit. For
        // example, 500 debit and 200 credit give 300.
        debit_bond_end=dc.low;
        credit_bond_end=dc.high;
        double cashDif = debit_bond_end - credit_bond_end;

        Totals cd=queryBondTotals(exAccGuid,patterns_where);
        debit_bond_exp=cd.low;
        credit_bond_exp=cd.high;
        double expenses = debit_bond_exp - credit_bond_exp;


        Totals ic=queryBondTotals(inAccGuid,patterns_where);
        // Income is credit minus debit, while expenses above is debit minus credit, so both come
        // out positive under normal balances.
        double incom =ic.high-ic.low;


        // Supplier and customer balances use a fixed range from 2000-01-01 to 2050-01-01 instead
        // of dateFrom and dateTo. Suppliers are credit minus debit and customers debit minus
        // credit.
        Totals ds=AccountUtils.getDebitCreditTotals("2000-01-01","2050-01-01",suppliersGuid,currencyGuid,costGuid,patterns_where,true,true);

        double sups = ds.high-ds.low;



        Totals dc2=AccountUtils.getDebitCreditTotals("2000-01-01","2050-01-01",customersGuid,currencyGuid,costGuid,patterns_where,true,true);

        double cust = dc2.low - dc2.high;

        // When tax is excluded, the query sums each bill's VATInclusive and VATExclusive over its
        // BillItems; when included, it returns 0 as VAT.
        sql = (!includeTax ? " select Bills.TotalFinal, BillsPatterns.IsInput, Bills.GUID, Bills.Date , (select sum(VATInclusive + VATExclusive) from BillItems where ParentGUID = Bills.GUID) as VAT " : " select Bills.TotalFinal, BillsPatterns.IsInput, Bills.GUID, Bills.Date , 0 as VAT ") +
                " from Bills " +
                " inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID " +
                " left join Customers on Customers.Guid = Bills.CustGUID " +
                " left join Users on Users.Guid = Bills.UserGUID ";
        sql += " where Bills.Date >= '" + dateFrom + "' ";
        sql += " and Bills.Date <= '" + dateTo + "'";
        sql += " and (Bills.IsRecycleBin = 0) ";
        sql += " and (Bills.IsPosted = 1) ";
        if ((!costGuid.equals("00000000-0000-0000-0000-000000000000")))
            sql += " and (Bills.CostGUID in (" + AppState.getCostGuids(costGuid, true) + ")) ";
        if (!patterns_where.equals(""))
            sql += " and BillsPatternsGUID in (" + patterns_where + ")";


        double total_cost = 0;
        ArbDbCursor data = AppContext.getDatabase().rawQuery(sql);
        try {
            data.moveToFirst();
            while (!data.isAfterLast()) {

                double total_cost_bill = 0;

                double b_total = data.getDouble("TotalFinal");

                if (!includeTax) b_total -= data.getDouble("VAT");

                String bill_guid = data.getGuid("GUID");

                // Each bill contributes its total minus its item cost: added for output bills and
                // subtracted for input bills. For example, a sale of 1000 costing 700 adds 300,
                // and a purchase of 400 costing 350 subtracts 50.
                total_cost_bill += AppStorage.calculateBillItemsTotal(bill_guid, data.getDate("Date"), fieldPrice, costIndex, includeTax);

                if (data.getBool("IsInput")) {
                    total_cost -= (b_total - total_cost_bill);
                } else {
                    total_cost += (b_total - total_cost_bill);
                }
                data.moveToNext();
            }
        }finally {
            data.close();
        }

        double pm=AccountUtils.getMaterialsValue(fieldPrice,isCost,dateFrom,dateTo,costGuid,costIndex);

        // Cells are indexed [column][row]. Columns 0 and 1 hold the first label and value, columns
        // 4 and 5 an optional second pair, and fgColors sets each row's colour.
        adapter.cells[0][0] = getLocalized(R.string.txt_total_bill_in);
        adapter.cells[1][0] = priceFormat(debit_bill_exp);
        adapter.cells[4][0] = getLocalized(R.string.txt_total_bill_in_end);
        adapter.cells[5][0] = priceFormat(debit_bill_end);
        adapter.fgColors[0]=-2;



        adapter.cells[0][1] = getLocalized(R.string.txt_net_bill_in);
        // The net row is the first total minus the second; for example, 800 from BillType 1 and
        // 100 from BillType 3 give 700.
        adapter.cells[1][1] = priceFormat(debit_bill_exp - debit_bill_end);
        adapter.fgColors[1]=-6888466;


        adapter.cells[0][2] = getLocalized(R.string.rb_bill_ex);
        adapter.cells[1][2] = priceFormat(credit_bill_exp);
        adapter.cells[4][2] = getLocalized(R.string.rb_bill_ex_end);
        adapter.cells[5][2] = priceFormat(credit_bill_end);
        adapter.fgColors[2]=-2;


        adapter.cells[0][3] = getLocalized(R.string.txt_net_bill_ex);
        adapter.cells[1][3] = priceFormat(credit_bill_exp - credit_bill_end);
        adapter.fgColors[3]=-6888466;


        adapter.cells[0][4] = getLocalized(R.string.txt_total_cash_debit);
        adapter.cells[1][4] = priceFormat(debit_bond_end);
        adapter.cells[4][4] = getLocalized(R.string.txt_total_cash_credit);
        adapter.cells[5][4] = priceFormat(credit_bond_end);
        adapter.fgColors[4]=-2;


        adapter.cells[0][5] = getLocalized(R.string.txt_cash_net);
        adapter.cells[1][5] = priceFormat(cashDif);
        adapter.fgColors[5]=-3803963;


        adapter.cells[0][6] = getLocalized(R.string.txt_total_income);
        adapter.cells[1][6] = priceFormat(incom);
        adapter.cells[4][6] = getLocalized(R.string.txt_total_expenses);
        adapter.cells[5][6] = priceFormat(expenses);
        adapter.fgColors[6]=-2;


        // Net income is income minus expenses; row 11 adds this to the bill profit total_cost.
        double netIncome = incom - expenses;
        adapter.cells[0][7] = getLocalized(R.string.txt_net_income);
        adapter.cells[1][7] = priceFormat(netIncome);
        adapter.fgColors[7]=-3803963;


        adapter.cells[0][8] = getLocalized(R.string.txt_customers);
        adapter.cells[1][8] = priceFormat(cust);
        adapter.cells[4][8] = getLocalized(R.string.txt_suppliers);
        adapter.cells[5][8] = priceFormat(sups);
        adapter.fgColors[8]=-2;


        adapter.cells[0][9] = getLocalized(R.string.report_summary_customer_supplier);
        adapter.cells[1][9] = priceFormat(cust - sups);
        adapter.fgColors[9]=-3803963;


        adapter.cells[0][10] = getLocalized(R.string.txt_stock);
        adapter.cells[1][10] = priceFormat(pm);
        adapter.cells[4][10] = getLocalized(R.string.txt_total_cost);
        adapter.cells[5][10] = priceFormat(total_cost);
        adapter.fgColors[10]=-2;


        adapter.cells[0][11] = getLocalized(R.string.txt_bills_bonds);
        adapter.cells[1][11] = priceFormat(total_cost + netIncome);
        adapter.fgColors[11]=-1579547;
    }


    /**
     * Sums debit and credit of bond entries in the date range that are posted, not recycled and
     * not linked to any bill. The cost-center filter comes from the costGuid field and the account
     * filter uses AccountUtils.getAccountGuidsSql. A zero account GUID means all accounts.
     */
    public final Totals queryBondTotals(String accountGuid,String patternsWhere){

        Totals ret=new Totals(0);
        ret.low=0;
        ret.high=0;

        String sql = " select    sum(EntryBondsItems.Debit) as Debit," +
                "   sum(EntryBondsItems.Credit) as Credit" +
                "  from Bonds" +
                "  inner join EntryBonds on EntryBonds.GUID = Bonds.EntryGUID" +
                "  inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID" +
                "  left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID" +
                "  where (EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "')" +
                "  and (Bonds.IsRecycleBin = 0)" +
                "  and (EntryBonds.IsPosted = 1)" +
                "  and EntryBonds.GUID not in (select EntryGUID from Bills) ";

        if ((!costGuid.equals("00000000-0000-0000-0000-000000000000")))
            sql += " and (EntryBondsItems.CostGUID in (" + AppState.getCostGuids(costGuid, true)+ ")) ";

        if ((!accountGuid.equals("00000000-0000-0000-0000-000000000000"))) sql = sql + " and EntryBondsItems.AccountGUID in (" + AccountUtils.getAccountGuidsSql(accountGuid) + ") ";

        patternsWhere.contains("00000000-0000-0000-0000-000000000000");

        // Coalesce maps bonds without a pattern to the zero GUID, so such bonds match only if the
        // pattern list contains that value.
        if (!patternsWhere.equals("")) sql = sql
                + " and (Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') in (" + patternsWhere + ") )";

        ArbDbCursor cur=AppContext.getDatabase().rawQuery(sql);

        try {
            cur.moveToFirst();
            // The aggregate query yields a single row; if more came back, the loop would keep only
            // the last row's sums.
            while (!cur.isAfterLast()) {

                ret.low = cur.getDouble("Debit");
                ret.high = cur.getDouble("Credit");

                cur.moveToNext();
            }
        }finally {
            cur.close();
        }

        return  ret;
    }


}
