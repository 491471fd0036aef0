/*
 * Builds the printable pages for one bond. getBitmaps loads the bond's rows in one of two ways:
 * through the proBondPrint stored procedure, or through a select joining the bond, its pattern,
 * currency, entry items, accounts and customers. It then hands the cursor to a
 * ReportTemplateRenderer through printCursor. On the select path, addSummaryColumns first adds
 * computed columns to that same cursor, so it must run after the query and before rendering. The
 * bondGuid, copyCount, paperType and showBalance fields must be set before getBitmaps is called.
 * Failures are logged with the SQL text and yield null.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import app.print.ReportTemplateRenderer;

public final class BondPrinter extends BillReportBase {
    /**
     * GUID of the bond to print; it is placed into both query forms as a quoted string literal.
     */
    public String bondGuid;
    /**
     * Passed unchanged to the renderer as its copy count, separate from the copies argument that
     * printCursor receives.
     */
    public int copyCount;
    /**
     * Passed unchanged to the renderer.
     */
    public int paperType;
    /**
     * Passed unchanged to the renderer.
     */
    public boolean showBalance;

    /**
     * Returns the page bitmaps for the bond, or null when the bond has no rows or an exception is
     * caught.
     */
    @Override
    public final Bitmap[] getBitmaps(int copies) {
        ArbDbCursor cursor = null;
        String bondGuid = this.bondGuid;
        ArbGlobal.addMes("BondPrint: " + bondGuid);
        // The inherited isEnabled flag selects the stored-procedure path; when it is false the
        // select below is built inline.
        boolean isStoredProc = this.isEnabled;
        String sql = "";
        try {
            Bitmap[] result = null;
            try {
                if (isStoredProc) {
                    // Arguments are positional: bond GUID, four primary-language labels, the
                    // isArabic flag, two secondary-language labels, the first print option, a
                    // literal 1, then the second print option. Reordering these lines changes what
                    // the procedure receives.
                    sql = "exec proBondPrint " + SqlQuoting.quotedGuid(bondGuid);
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_total_debit));
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_total_credit));
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_label_creditor));
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_label_debtor));
                    sql = sql + ", " + SqlQuoting.boolToFlag(isArabic);
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translateSecondary(R.string.bond_label_creditor));
                    sql = sql + ", " + SqlQuoting.quoteUnicodeText(translateSecondary(R.string.bond_label_debtor));
                    sql = sql + ", " + SqlQuoting.boolToFlag(AppOptions.bondPrintFlag);
                    sql = sql + ", 1";
                    sql = sql + ", " + SqlQuoting.boolToFlag(AppOptions.bondPrintSecondFlag);
                }
                else {
                    String primaryName = primaryNameField();
                    String secondaryName = secondaryNameField();
                    String accountFields = accountColumns();
                    // Columns for each entry item's account; coalesce replaces missing values with
                    // fixed literals. AccountNameItems takes the secondary name field and
                    // AccountLatinNameItems the primary one.
                    String AccItemsNames = " coalesce(AccItems.GUID, '00000000-0000-0000-0000-000000000000') as AccountGUIDItems, ";
                    AccItemsNames = AccItemsNames + " coalesce(AccItems.Code, '') as AccountCodeItems, ";
                    AccItemsNames = AccItemsNames + " coalesce(AccItems." + secondaryNameField() + ", '') as AccountNameItems, ";
                    AccItemsNames = AccItemsNames + " coalesce(AccItems." + primaryNameField() + ", '') as AccountLatinNameItems, ";
                    AccItemsNames = AccItemsNames + " coalesce(AccItems.TaxNumber, '') as AccountTaxNumberItems, ";
                    String customerFields = customerColumns();
                    sql = " select  Bonds.GUID, ";
                    sql = sql + " Bonds.Number, ";
                    sql = sql + " BondsPatterns.Code as BondCode, ";
                    sql = sql + " BondsPatterns." + secondaryName + " as BondName, ";
                    sql = sql + " BondsPatterns." + primaryName + " as BonLatinName, ";
                    sql = sql + accountFields;
                    sql = sql + AccItemsNames;
                    sql = sql + customerFields;
                    sql = sql + " Bonds.Date, ";
                    sql = sql + " Bonds.DateTime, ";
                    sql = sql + " Currency.Code as CurrencyCode, ";
                    sql = sql + " Currency." + secondaryNameField() + " as CurrencyName, ";
                    sql = sql + " Bonds.CurrencyVal, ";
                    sql = sql + " Bonds.EntryGUID, ";
                    sql = sql + " Bonds.Notes as NotesBond, ";
                    sql = sql + " Bonds.NumberRegester as NumberRegester, ";
                    // Item amounts are divided by the bond's currency rate, so the Hold columns
                    // are in the bond currency; addSummaryColumns reads them by these exact names.
                    sql = sql + " EntryBondsItems.Debit / Bonds.CurrencyVal as DebitItemsHold, ";
                    sql = sql + " EntryBondsItems.Credit / Bonds.CurrencyVal as CreditItemsHold, ";
                    // Sums debit minus credit over the rows whose ParentVatGUID points at this
                    // item, folding those linked rows into one value on the parent row.
                    sql = sql + " (select sum(it.Debit - it.Credit) from EntryBondsItems as it where it.ParentVatGUID = EntryBondsItems.GUID) / Bonds.CurrencyVal as VATItemsHold, ";
                    sql = sql + " EntryBondsItems.Notes as NotesItems ";
                    sql = sql + " from Bonds ";
                    sql = sql + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
                    sql = sql + " inner join Currency on Currency.GUID = Bonds.CurrencyGUID ";
                    sql = sql + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = Bonds.EntryGUID ";
                    // The left join keeps the bond even without a header account, while the inner
                    // join on AccItems drops any item whose account row is missing.
                    sql = sql + " left join Accounts on Accounts.GUID = Bonds.AccountGUID ";
                    sql = sql + " inner join Accounts as AccItems on AccItems.GUID = EntryBondsItems.AccountGUID ";
                    // Customer and both address joins are left joins, so items whose account has
                    // no customer still appear.
                    sql = sql + " left join Customers on Customers.AccountGUID = AccItems.GUID ";
                    sql = sql + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID ";
                    sql = sql + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID ";
                    // Single quotes in the GUID are doubled before it is placed inside the
                    // literal.
                    sql = sql + " where Bonds.GUID = '" + String.valueOf(bondGuid).replace("'", "''") + "' ";
                    // Items posted to the bond's own account are excluded, leaving only the other
                    // side of the entry.
                    sql = sql + " and EntryBondsItems.AccountGUID <> Bonds.AccountGUID ";
                    // Rows whose ParentVatGUID is anything other than this literal are dropped, so
                    // linked rows show up only through VATItemsHold.
                    sql = sql + " and EntryBondsItems.ParentVatGUID = '00000000-0000-0000-0000-000000000000'";
                    // Row order here becomes the NoItems numbering assigned in addSummaryColumns.
                    sql = sql + " order by EntryBondsItems.Number ";
                }
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();
                // An empty result leaves result null, so nothing is printed and null is returned.
                if (cursor.getCountRow() != 0) {
                    // With exactly one row, printerName is taken from that row's CustomerMobile
                    // column.
                    if (cursor.getCountRow() == 1) {
                        this.printerName = cursor.getStr("CustomerMobile");
                    }
                    // Only the select path gets the computed columns; stored-procedure results are
                    // rendered as returned.
                    if (!isStoredProc) {
                        addSummaryColumns(cursor);
                    }
                    // Template name: a single-row bond uses BondSmart, and any other row count
                    // uses Bond.
                    String bondType = "Bond";
                    if (cursor.getCountRow() == 1) {
                        bondType = "BondSmart";
                    }
                    result = printCursor(new ReportTemplateRenderer(cursor, bondType, isArabic, this.copyCount, paperType, showBalance), copies, cursor);
                }
            } catch (Throwable th) {
                // Closes the cursor before rethrowing, so a failure in the query or the rendering
                // does not leave it open.
                if (cursor != null) {
                    cursor.close();
                }
                throw th;
            }
            cursor.close();
            return result;
        } catch (Exception exc) {
            ArbGlobal.addError("Acc1135", exc, sql);
            return null;
        }
    }

    /**
     * Adds computed columns to the cursor and fills them. Each row gets its number, VAT-adjusted
     * debit and credit, VAT and optional balances; the first row alone gets bond totals and debtor
     * or creditor labels. Requires the DebitItemsHold, CreditItemsHold, VATItemsHold,
     * AccountGUIDItems, EntryGUID and CurrencyVal columns from the select in getBitmaps.
     */
    public final void addSummaryColumns(ArbDbCursor cursor) {
        cursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAcc");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAccLatin");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalBondWithoutVAT");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "SmartAmount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "DebitItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "CreditItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATTotal");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccountItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalanceItems");
        double TotalValueBond = 0.0d;
        double TotalValueWithOutVAT = 0.0d;
        double VATTotal = 0.0d;
        boolean hasFound = true;
        int NoItems = 0;
        // Rewinds so every row is visited, wherever the caller left the cursor.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            NoItems++;
            if (hasFound) {
                hasFound = false;
            }
            double debit = cursor.getDouble("DebitItemsHold");
            double credit = cursor.getDouble("CreditItemsHold");
            double vat = cursor.getDouble("VATItemsHold");
            // VAT is made positive because the subquery yields debit minus credit, which is
            // negative for credit-side VAT.
            if (vat < 0.0d) {
                vat *= -1.0d;
            }
            // the VAT share is added to whichever side carries the amount
            if (debit > 0.0d) {
                debit += vat;
            }
            if (credit > 0.0d) {
                credit += vat;
            }
            // Example: debit 100 with VAT -15 gives vat 15 and debit 115, so TotalValueBond gains
            // 115, VATTotal 15 and TotalValueWithOutVAT 115 - 15 = 100. A credit of 50 with VAT 5
            // becomes 55, taking 55 off TotalValueBond and adding -55 + 5 = -50 to
            // TotalValueWithOutVAT.
            TotalValueBond = TotalValueBond + debit - credit;
            VATTotal += vat;
            TotalValueWithOutVAT = TotalValueWithOutVAT + debit - credit + (credit > 0.0d ? vat : -vat);
            // Per-row values are written while the cursor sits on that row.
            cursor.SetValue("NoItems", NoItems);
            cursor.SetValue("DebitItems", debit);
            cursor.SetValue("CreditItems", credit);
            cursor.SetValue("VATItems", vat);
            // Balances are looked up per item account only when the print-balance setting is on;
            // index 0 of the returned array is the balance and index 1 the previous balance.
            if (SettingsActivity.isPrintBalanceAcc) {
                double[] bal = BillReportBase.getCustomerBalance(cursor.getGuid("AccountGUIDItems"), cursor.getGuid("EntryGUID"), cursor.getDouble("CurrencyVal"));
                double BalanceAccount = bal[0];
                double PreviousBalance = bal[1];
                cursor.SetValue("BalanceAccountItems", BalanceAccount);
                cursor.SetValue("PreviousBalanceItems", PreviousBalance);
            }
            cursor.moveToNext();
        }
        // Returns to the first row so the totals below land on it; this also leaves the cursor on
        // the first row for the renderer.
        cursor.moveToFirst();
        String SmartAcc = "";
        String SmartAccLatin = "";
        String TotalTypeBond = "";
        // A positive net total picks the debtor labels, while zero or negative picks the creditor
        // labels.
        if (TotalValueBond > 0.0d) {
            SmartAcc = translatePrimary(R.string.bond_label_debtor);
            SmartAccLatin = translateSecondary(R.string.bond_label_debtor);
            TotalTypeBond = translatePrimary(R.string.bond_total_debit);
        }
        else {
            SmartAcc = translatePrimary(R.string.bond_label_creditor);
            SmartAccLatin = translateSecondary(R.string.bond_label_creditor);
            TotalTypeBond = translatePrimary(R.string.bond_total_credit);
        }
        // Totals are stored as magnitudes, and the side is carried by the labels above.
        if (TotalValueBond < 0.0d) {
            TotalValueBond *= -1.0d;
        }
        // The magnitude minus all VAT: in the 115 debit example this is 115 - 15 = 100.
        // SmartAmount instead gets the separately accumulated TotalValueWithOutVAT, also 100
        // there.
        double TotalWithoutVat = TotalValueBond - VATTotal;
        if (TotalValueWithOutVAT < 0.0d) {
            TotalValueWithOutVAT *= -1.0d;
        }
        cursor.SetValue("SmartAcc", SmartAcc);
        cursor.SetValue("SmartAccLatin", SmartAccLatin);
        cursor.SetValue("TotalTypeBond", TotalTypeBond);
        cursor.SetValue("TotalValueBond", TotalValueBond);
        cursor.SetValue("TotalBondWithoutVAT", TotalWithoutVat);
        cursor.SetValue("SmartAmount", TotalValueWithOutVAT);
        cursor.SetValue("VATTotal", VATTotal);
    }
}
