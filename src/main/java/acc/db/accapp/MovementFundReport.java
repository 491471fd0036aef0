/*
 * Turns the rows of a MovementListAdapter into a printable movement statement. getBitmaps takes
 * the date and account name out of filter. It fills a memory cursor of list.count rows with each
 * row's debit, credit and running balance. It then stores the signed-off final balance and its
 * label on the first row. The cursor, fundType, fundKind and includeDetails go to
 * ReportTemplateRenderer, and the cursor is closed in a finally block whether printing succeeds or
 * fails.
 */
package acc.db.accapp;

import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import app.print.ReportTemplateRenderer;

/**
 * Fills the memory cursor of the adapter's query with one row per item and a running balance, then
 * renders it through ReportTemplateRenderer as bitmaps. Any exception is logged as Acc1026 and gives null.
 */
public final class MovementFundReport extends BillReportBase {
   public MovementListAdapter source;
   public String filter;
   public int fundType;
   public int fundKind;
   public boolean includeDetails;

   @Override
   public final Bitmap[] getBitmaps(int page) {
      MovementListAdapter list = this.source;

      try {
         this.isArabic = this.isArabic;
         // A row count of 0 means there is nothing to print, so null is returned instead of
         // bitmaps.
         if (list.count == 0) {
            return null;
         } else {
            // The cursor is sized by list.count, and the loop below walks every one of its rows.
            ArbDbCursor cursor = AppContext.getDatabase().memoryQuery(list.count);


            Bitmap[] bitmaps;
            try {
               // The filter holds ";"-separated parts: the first is checked but not used, then the date and the account name
               String text = this.filter;
               text.substring(0, text.indexOf(";")).trim().toUpperCase();
               text = text.substring(text.indexOf(";") + 1, text.length());
               // For a filter "P;D1;Cash box;rest", date becomes "D1" and accountName "CASH BOX".
               // The account part must end in ";", otherwise indexOf gives -1, substring throws
               // and the whole call returns null after logging Acc1026.
               String date = text.substring(0, text.indexOf(";")).trim().toUpperCase();
               String accountName = text.substring(text.indexOf(";") + 1, text.length());
               accountName = accountName.substring(0, accountName.indexOf(";")).trim().toUpperCase();

               cursor.AddColumns(ArbSQLClass.TypeField.Integer, "NoItems");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "BondName");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "AccountName");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinName");
               cursor.AddColumns(ArbSQLClass.TypeField.DateTime, "Date");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "AccountCodeItems");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "AccountNameItems");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "AccountLatinNameItems");
               cursor.AddColumns(ArbSQLClass.TypeField.Double, "DebitItems");
               cursor.AddColumns(ArbSQLClass.TypeField.Double, "CreditItems");
               cursor.AddColumns(ArbSQLClass.TypeField.Double, "BalanceItems");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "NotesItems");
               cursor.AddColumns(ArbSQLClass.TypeField.Double, "TotalBalance");
               cursor.AddColumns(ArbSQLClass.TypeField.String, "TotalName");


               // index starts at -1 so the pre-increment makes the first row 0, while NoItems
               // numbers rows from 1.
               int index = -1;
               double balance = 0.0;

               // Cursor row n is paired with list.rows[n], so list.rows must have at least as
               // many entries as the cursor has rows.
               for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                  ++index;
                  cursor.SetValue("NoItems", index + 1);

                  // A null row still gets its NoItems number but no other values, and it leaves
                  // the running balance unchanged.
                  if(list.rows[index] != null) {
                     // The balance adds price minus cost per row. A row with price 100 and cost 0,
                     // then a row with price 0 and cost 30, give BalanceItems 100 and then 70.
                     balance = list.rows[index].price - list.rows[index].cost + balance;
                     cursor.SetValue("BondName", translatePrimary(R.string.account_trans));
                     cursor.SetValue("AccountName", accountName);
                     cursor.SetValue("AccountLatinName", accountName);
                     cursor.SetValue("Date", date);
                     cursor.SetValue("AccountCodeItems", list.rows[index].itemCode);
                     cursor.SetValue("AccountNameItems", list.rows[index].itemName);
                     cursor.SetValue("AccountLatinNameItems", list.rows[index].itemName);
                     cursor.SetValue("DebitItems", list.rows[index].price);
                     cursor.SetValue("CreditItems", list.rows[index].cost);
                     cursor.SetValue("BalanceItems", balance);
                     cursor.SetValue("NotesItems", list.rows[index].category);
                  }
               }

               String totalName;
               // The loop leaves the cursor past its end, so it is moved back and the totals are
               // written to the first row only.
               cursor.moveToFirst();
               // A final balance of 0 or more keeps the balance label. A negative one is stored as
               // its absolute value with the payable label, so -70 becomes 70 labelled payable.
               if(balance >= 0.0) {
                  totalName = AppContext.translate(R.string.balance);
               } else {
                  balance *= -1;
                  totalName = AppContext.translate(R.string.payable);
               }

               cursor.SetValue("TotalBalance", balance);
               cursor.SetValue("TotalName", totalName);
               ReportTemplateRenderer printer = new ReportTemplateRenderer(cursor, "MovementFund", this.isArabic, this.fundType, this.fundKind, this.includeDetails);
               // printCursor renders the requested page from the filled cursor. The cursor is
               // closed only afterwards, in the finally block.
               bitmaps = this.printCursor(printer, page, cursor);
            } finally {
               if(cursor != null) {
                  cursor.close();
               }

            }

            return bitmaps;
         }
      } catch (Exception error) {
         ArbGlobal.addError("Acc1026", error);
         return null;
      }
   }

}
