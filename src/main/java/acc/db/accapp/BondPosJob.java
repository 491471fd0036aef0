/*
 * Turns one POS bond into printable bitmaps. getBitmaps reads the bond either through the
 * proPosBondPrint stored procedure or, when that is off, through its own select over PosBonds and
 * the related pattern, account, customer, currency and address tables. In the second case
 * computeTotals adds the total, side-label, VAT and balance columns to the cursor. The cursor is
 * then drawn with the BondPos template. bondGuid, scaleFactor, pageMargin and rateGeneral must be
 * set before getBitmaps is called.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public final class BondPosJob extends BillReportBase {

    /**
     * Scale, margin and rate flag are passed unchanged to the ReportTemplateRenderer that draws
     * the bond.
     */
    public int scaleFactor;
    public int pageMargin;
    public boolean rateGeneral;
    /**
     * GUID of the bond to print; it goes into the stored-procedure call or the where clause.
     */
    public String bondGuid;

    @Override
    public Bitmap[] getBitmaps(int printSize) {
        String strSql = "";
        ArbDbCursor cursor = null;
        try {
            // With isEnabled the proPosBondPrint procedure builds the print rows from the
            // translated labels, language and print options, so computeTotals is skipped;
            // otherwise the select below is used and the totals are computed here in Java.
            if (isEnabled) {
                strSql = "exec proPosBondPrint '" + bondGuid + "'"
                        + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_total_debit))
                        + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_total_credit))
                        + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_label_creditor))
                        + ", " + SqlQuoting.quoteUnicodeText(translatePrimary(R.string.bond_label_debtor))
                        + ", " + SqlQuoting.boolToFlag(isArabic)
                        + ", " + SqlQuoting.boolToFlag(AppOptions.printBondDetails)
                        + ", " + SqlQuoting.quoteUnicodeText(translateSecondary(R.string.bond_label_creditor))
                        + ", " + SqlQuoting.quoteUnicodeText(translateSecondary(R.string.bond_label_debtor))
                        + ", " + SqlQuoting.quoteUnicodeText(AppContext.settingsHolder.findFlaggedItem().symbol)
                        + ", " + 1
                        + ", " + SqlQuoting.boolToFlag(AppOptions.printBondSummary);
            } else {
                // Debit, credit and VAT are divided by CurrencyVal so amounts appear in the bond's
                // own currency; the left joins keep the row when the contra account has no
                // customer or the bond has no currency, and a missing currency is filled later by
                // computeTotals.
                strSql = (""
                        + " select  PosBonds.Debit / PosBonds.CurrencyVal as DebitItems, "
                        + " PosBonds.Credit / PosBonds.CurrencyVal as CreditItems, "
                        + " PosBonds.VAT / PosBonds.CurrencyVal as VATItemsHold, "
                        + " PosBonds.GUID, "
                        + " PosBonds.Number, "
                        + " PosBonds.Date, "
                        + " PosBonds.DateTime, "
                        + " PosBondsPatterns.Code as BondCode, "
                        + " PosBondsPatterns." + secondaryNameField() + " as BondName, "
                        + " PosBondsPatterns." + primaryNameField() + " as BondLatinName, "
                        + " PosBonds.NumberRegester as NumberRegester, "
                        + " PosBondsPatterns.PrintInfo, "
                        + " Accounts.GUID as AccountGUID, "
                        + " Accounts.Code as AccountCode, "
                        + " Accounts." + secondaryNameField() + " as AccountName, "
                        + " Accounts." + primaryNameField() + " as AccountLatinName, "
                        + " AccItems.GUID as AccountGUIDItems, "
                        + " AccItems.Code as AccountCodeItems, "
                        + " AccItems." + secondaryNameField() + " as AccountNameItems, "
                        + " AccItems." + primaryNameField() + " as AccountLatinNameItems, "
                        + " PosBonds.Notes as NotesBond,"
                        + customerColumns()
                        + " Currency.Code as CurrencyCode, "
                        + " Currency." + secondaryNameField() + " as CurrencyName, "
                        + " Currency." + primaryNameField() + " as CurrencyLatinName "
                        + " from PosBonds "
                        + " inner join PosBondsPatterns on PosBondsPatterns.GUID = BondsPatternsGUID "
                        + " inner join Accounts on Accounts.GUID = PosBonds.AccountGUID "
                        + " inner join Accounts as AccItems on AccItems.GUID = PosBonds.ContraAccGUID "
                        + " left join Customers as Customers on Customers.AccountGUID = AccItems.GUID "
                        + " left join Currency on Currency.GUID = PosBonds.CurrencyGUID "
                        + " left join Addy as Addy1 on Addy1.GUID = Customers.AddyGUID "
                        + " left join Addy as Addy2 on Addy2.GUID = Customers.Addy2GUID "
                        + "");
                strSql += " where PosBonds.GUID = '" + bondGuid + "' ";
            }
            // Returns null both when no row matches the bond and when any step fails; the cursor
            // is closed on each path.
            cursor = AppContext.getDatabase().rawQuery(strSql);
            cursor.moveToFirst();
            if (cursor.getCountRow() != 0) {
                printerName = cursor.getStr("CustomerMobile");
                if (!isEnabled) {
                    computeTotals(cursor);
                }
                // The rows, including columns added by computeTotals, are drawn with the BondPos
                // template at printSize.
                final Bitmap[] bmp = printCursor(
                        new ReportTemplateRenderer(cursor, "BondPos", isArabic,
                                scaleFactor, pageMargin, rateGeneral), printSize, cursor);
                cursor.close();
                return bmp;
            }
            cursor.close();
        } catch (Exception e) {
            // If closing the cursor also fails, only the close error is logged and the original
            // error is lost.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception closeError) {
                ArbGlobal.addError("Acc1134", closeError, strSql);
                return null;
            }
            ArbGlobal.addError("Acc1134", e, strSql);
        }
        return null;
    }

    /**
     * Adds the computed columns to the cursor, walks every row to sum amounts and VAT, then writes
     * the totals, side labels, currency fallback and optional contra-account balance while the
     * cursor is back on its first row. Example: rows (debit 100, VAT 15) and (credit 30, VAT -5)
     * give total 65, totalSmart 85 and VATTotal 20, so the creditor labels are used with
     * TotalValueBond 85 and SmartAmount 65.
     */
    public void computeTotals(ArbDbCursor cursor) {
        double cr = 0;
        double dr = 0;
        double total = 0;
        boolean isFirst = true;
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAcc");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "SmartAccLatin");
        cursor.AddColumns(ArbSQLClass.TypeField.String, "TotalTypeBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalValueBond");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "SmartAmount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "VATTotal");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccount");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalance");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceAccountItems");
        cursor.AddColumns(ArbSQLClass.TypeField.Double, "PreviousBalanceItems");
        cursor.moveToFirst();
        String smartAcc = "";
        String smartAccLatin = "";
        String totalBond = "";
        double amount = 0;
        double totalSmart = 0;
        double vatItems = 0;
        double totalVAT = 0;
        while (!cursor.isAfterLast()) {
            if (isFirst) {
                isFirst = false;
            }
            dr = cursor.getDouble("DebitItems");
            cr = cursor.getDouble("CreditItems");
            vatItems = cursor.getDouble("VATItemsHold");
            // total takes in negative VAT and totalSmart takes in positive VAT, so the two sums
            // differ whenever VAT is nonzero.
            total = total + dr - cr;
            totalSmart = totalSmart + dr - cr;
            if (vatItems < 0) {
                total += vatItems;
            }
            if (vatItems > 0) {
                totalSmart += vatItems;
            }
            // VATItems on each row and VATTotal hold VAT as a magnitude, whatever its sign.
            if (vatItems < 0) {
                vatItems *= -1;
            }
            totalVAT += vatItems;
            cursor.SetValue("VATItems", vatItems);
            cursor.moveToNext();
        }
        cursor.moveToFirst();
        // Only a negative totalSmart selects the debtor labels; zero is treated like a credit.
        int flag = totalSmart < 0 ? -1 : totalSmart == 0 ? 0 : 1;
        if (flag < 0) {
            smartAcc = translatePrimary(R.string.bond_label_debtor);
            smartAccLatin = translateSecondary(R.string.bond_label_debtor);
            totalBond = translatePrimary(R.string.bond_total_debit);
        } else {
            smartAcc = translatePrimary(R.string.bond_label_creditor);
            smartAccLatin = translateSecondary(R.string.bond_label_creditor);
            totalBond = translatePrimary(R.string.bond_total_credit);
        }
        // TotalValueBond is the magnitude of totalSmart and SmartAmount the magnitude of total.
        amount = totalSmart;
        if (flag < 0) {
            amount *= -1;
        }
        totalSmart = total;
        if (totalSmart < 0) {
            totalSmart *= -1;
        }
        cursor.SetValue("SmartAcc", smartAcc);
        cursor.SetValue("SmartAccLatin", smartAccLatin);
        cursor.SetValue("TotalTypeBond", totalBond);
        cursor.SetValue("TotalValueBond", amount);
        cursor.SetValue("SmartAmount", totalSmart);
        cursor.SetValue("VATTotal", totalVAT);
        // An empty CurrencyCode means the bond has no currency row, so the flagged currency from
        // settingsHolder is used; with isArabic its name and latin name are written to the swapped
        // columns.
        if (cursor.getStr("CurrencyCode").equals("")) {
            cursor.SetValue("CurrencyCode", AppContext.settingsHolder.findFlaggedItem().code);
            if (isArabic) {
                cursor.SetValue("CurrencyLatinName", AppContext.settingsHolder.findFlaggedItem().name);
                cursor.SetValue("CurrencyName", AppContext.settingsHolder.findFlaggedItem().latinName);
            } else {
                cursor.SetValue("CurrencyName", AppContext.settingsHolder.findFlaggedItem().name);
                cursor.SetValue("CurrencyLatinName", AppContext.settingsHolder.findFlaggedItem().latinName);
            }
        }
        // Only the contra account's balance is looked up: element 0 is the current balance and
        // element 1 the previous one.
        if (SettingsActivity.isPrintBalanceAcc) {
            double resultAmount = 0;
            double previousAmount = 0;
            double[] res = getCustomerBalance(cursor.getGuid("AccountGUIDItems"), "00000000-0000-0000-0000-000000000000", 1);
            resultAmount = res[0];
            previousAmount = res[1];
            cursor.SetValue("BalanceAccountItems", resultAmount);
            cursor.SetValue("PreviousBalanceItems", previousAmount);
        }
    }
}
