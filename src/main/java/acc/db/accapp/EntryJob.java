package acc.db.accapp;

import android.graphics.Bitmap;

import app.print.ReportTemplateRenderer;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Builds the print pages of the journal entry guid (document type 4 of AppPrintManager): one row
 * per entry line with its account, amounts and notes, printed with the "Entry" template.
 */
public final class EntryJob extends BillReportBase {
    public String guid;
    public int size;
    public int footer;
    public boolean showHeader;

    /**
     * Returns null when the entry has no lines or a step throws. The cursor is closed on every
     * path.
     */
    @Override
    public Bitmap[] getBitmaps(int mode) {
        String sql = "";
        ArbDbCursor cursor = null;
        try {
            sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date, EntryBonds.DateTime, "
                    + " EntryBonds.Notes as NotesBond, EntryBonds.CurrencyVal, "
                    + " Currency.Code as CurrencyCode, Currency." + secondaryNameField() + " as CurrencyName, "
                    + " Accounts.Code as AccountCodeItems, "
                    + " Accounts." + secondaryNameField() + " as AccountNameItems, "
                    + " Accounts." + primaryNameField() + " as AccountLatinNameItems, "
                    + " EntryBondsItems.Debit / EntryBonds.CurrencyVal as DebitItems, "
                    + " EntryBondsItems.Credit / EntryBonds.CurrencyVal as CreditItems, "
                    + " EntryBondsItems.Notes as NotesItems "
                    + " from EntryBonds "
                    + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID "
                    + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID "
                    + " left join Currency on Currency.GUID = EntryBonds.CurrencyGUID "
                    + " where EntryBonds.GUID = " + SqlQuoting.quotedGuid(guid)
                    + " order by EntryBondsItems.Number ";
            cursor = AppContext.getDatabase().rawQuery(sql);
            try {
                cursor.moveToFirst();
                if (cursor.getCountRow() == 0) {
                    return null;
                }
                return printCursor(new ReportTemplateRenderer(cursor, "Entry", isArabic, size, footer, showHeader), mode, cursor);
            } finally {
                cursor.close();
            }
        } catch (Exception exc) {
            ArbGlobal.addError("Acc1136", exc, sql);
            return null;
        }
    }
}
