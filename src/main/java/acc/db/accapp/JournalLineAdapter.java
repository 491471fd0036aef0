/*
 * Backs a list adapter for journal lines. loadRows fills the rows array from a database cursor,
 * from rows already held, or from caller data, and getView draws each row with cells for line
 * number, name, debit, credit, VAT, tax rate, notes, currency and cost center. bind must run
 * first, since it copies the pattern flags, colors, rate and activity that the other methods read,
 * and then calls loadRows. Rows whose code appears in cachedNames up to selectedIndex are left out
 * of totals, recalculation and posting through indexOfGuid. postEntries and postSimpleJournal turn
 * the remaining rows into EntryData lists for AppStorage.saveEntryBondItems, while reloadData and
 * recalculateTaxes rework each row's VAT in place.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Row fields hold other data than their names say: price holds the debit, cost the credit,
 * minPrice the VAT amount, discount the tax rate, barcode the account GUID, taxGuid and taxName
 * the cost center, category the notes, note the currency name, guid and rate the line currency,
 * and decimals the 1-based line number.
 */
public final class JournalLineAdapter extends AccountEditAdapter {
   /**
    * Set by bind; used to inflate rows, read resources, call the discount helpers and own the
    * saved entries.
    */
   public BondActivity activity;
   /**
    * Read by loadRows in its two database branches; each pass rewinds it with moveToFirst, so its
    * position on entry doesn't matter.
    */
   public ArbDbCursor cursor;
   /**
    * Copied from bind's isSqlSource; when true, loadRows turns every cursor row into its own line
    * with no VAT merging.
    */
   public boolean sqlSource=false;
   /** The pattern takes each line's VAT from its account's tax (IsCalVAT). */
   public boolean calcTax = false;
   /** The document date handed to bind; the posted lines carry it. */
   public String parentGuid = "";
   /** 1 when the lines show as one voucher line (the bond prints with the BondSmart report), else 0. */
   public int displayType = 0;

   /**
    * For each row that is not excluded and has a nonzero rate in discount, recomputes the VAT in
    * minPrice from the debit, or from the credit when the debit is zero, using absolute values,
    * then asks the activity to redraw. Example: price 0, cost 200, discount -5 gives
    * applyDiscount(activity, 200, 5, 0). Rows with a zero rate keep their minPrice.
    */
   @Override
   public final void reloadData() {
      int i, j;
      double p=0, c=0, m=0;
      for (i = 0; i < this.mode; i=i+1) {
         j = this.indexOfGuid(this.rows[i].code);
         if (j==-1){
            p=this.rows[i].price;
            c=this.rows[i].cost;
            if(p==0)p=c;
            m=this.rows[i].discount;
            if(m!=0){
               // 1 for a positive discount, 0 for a negative one
               int discountType=1;
               if(m<0){
                  m=m*(-1);
                  discountType=0;
               }
               if(p<0){
                  p=p*(-1);
               }
               if((p==0)|(m==0)){
                  this.rows[i].minPrice=0;
               }else{
                  this.rows[i].minPrice=MaterialQueries.applyDiscount(this.activity, p,  m, discountType);
               } 
            }
         }
      }
      this.activity.refreshContent();
   }

   /**
    * The field is nulled after closing, so a later loadRows takes its empty-array branch instead
    * of reading the closed cursor.
    */
   public final void closeCursor() {
      if (this.cursor != null) {
         this.cursor.close();
         this.cursor = null;
      }
   }

   /**
    * Rows whose currency GUID is the zero GUID follow the adapter-wide rate set in bind; other
    * rows keep the rate loaded from their own cursor row. loadRows gives a line the zero GUID when
    * its currency and rate match the document's.
    */
   public final double getRate(int i) {
      if (this.rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
         return this.rate;
      } else {
         return this.rows[i].rate;
      }
   }

   /**
    * Returns mode, the full length of rows, so excluded rows are still drawn, and getView paints
    * them red.
    */
   @Override
   public final int getCount() {
      return this.mode;
   }

   /**
    * Returns the boxed position; the row data is reached through rows[pos].
    */
   @Override
   public final Object getItem(int pos) {
      return pos;
   }

   @Override
   public final long getItemId(int pos) {
      return pos;
   }

   /**
    * Inflates row_journal only when there is no recycled view and caches its cells in a
    * JournalRowViews tag. The show flags hide columns only at inflate time, so a recycled view
    * keeps the visibility it was created with. Each call then fills the cells and tags the
    * container and icon with the position. Both get a ClickActionListener with action 8. Any
    * exception is logged as Acc531, and the view is still returned, possibly unfilled.
    */
   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      try {
         LayoutInflater inflater = this.activity.getLayoutInflater();
         JournalRowViews views;
         if (convertView == null) {      
            views = new JournalRowViews();
            view = inflater.inflate(R.layout.row_journal, null);
            views.cell1 = view.findViewById(R.id.journal_row_a);
            AppContext.applyTextStyle(views.cell1);
            views.cell2 = view.findViewById(R.id.journal_row_b);
            AppContext.applyTextStyle(views.cell2);
            views.cell3 = view.findViewById(R.id.journal_row_c);
            AppContext.applyTextStyle(views.cell3);
            views.cell4 = view.findViewById(R.id.journal_row_f);
            AppContext.applyTextStyle(views.cell4);
            views.cell5 = view.findViewById(R.id.journal_row_g);
            AppContext.applyTextStyle(views.cell5);
            views.cell6 = view.findViewById(R.id.journal_row_h);
            AppContext.applyTextStyle(views.cell6);
            
            views.cell7 = view.findViewById(R.id.journal_row_i);
            AppContext.applyTextStyle(views.cell7);
            views.cell8 = view.findViewById(R.id.journal_row_k);
            AppContext.applyTextStyle(views.cell8);
            views.cell9 = view.findViewById(R.id.journal_row_e);
            AppContext.applyTextStyle(views.cell9);
            
            views.icon = view.findViewById(R.id.journal_row_icon);
            views.rowContainer = view.findViewById(R.id.journal_row_container);
            views.icon.setVisibility(View.VISIBLE);
            
            // Column hiding comes from the flags bind copied out of the pattern; showCost controls
            // the journal_row_tax column and enabled controls the editor column.
            if (!this.showCode) {
               view.findViewById(R.id.journal_row_code).setVisibility(View.GONE);
            }
            if (!this.showNote) {
               view.findViewById(R.id.journal_row_note).setVisibility(View.GONE);
            }
            if (!this.showDebit) {
               view.findViewById(R.id.journal_row_debit).setVisibility(View.GONE);
            }
            if (!this.showCredit) {
               view.findViewById(R.id.journal_row_credit).setVisibility(View.GONE);
            }
            if (!this.showCost) {
               view.findViewById(R.id.journal_row_tax).setVisibility(View.GONE);
            }
            if (!this.showCurrency) {
               view.findViewById(R.id.journal_row_currency).setVisibility(View.GONE);
            }
            if (!this.enabled) {
               view.findViewById(R.id.journal_row_editor).setVisibility(View.GONE);
            }
            // The holder travels as the view's tag, so the reuse branch skips every findViewById.
            view.setTag(views);
         } else {
            view = convertView;
            views = (JournalRowViews)convertView.getTag();
         }
         ItemData row;
         row=this.rows[position];
         if (row != null) {
            // cell1 shows the 1-based line number that loadRows stores in decimals; cells 3 to 6
            // show the debit, credit, VAT and tax rate.
            views.cell1.setText(Integer.toString(row.decimals));
            views.cell2.setText(this.rows[position].getDisplayName());
            // Rows appended from caller data are flagged isActive by loadRows and go through
            // formatNumber; the others go through formatPrice.
            if(this.rows[position].isActive) {
               views.cell3.setText(formatNumber(this.rows[position].price,false));
               views.cell4.setText(formatNumber(this.rows[position].cost,false));
               views.cell5.setText(formatNumber(this.rows[position].minPrice,false));
               views.cell6.setText(formatNumber(this.rows[position].discount,false));
            } else {
               views.cell3.setText(this.formatPrice(row.price));
               views.cell4.setText(this.formatPrice(row.cost));
               views.cell5.setText(formatPrice(row.minPrice));
               views.cell6.setText(formatPrice(row.discount));
            }
            views.cell7.setText(rows[position].category);
            views.cell8.setText(rows[position].note);
            views.cell9.setText(rows[position].taxName);
            // The position tag lets the shared listener find which row was tapped; a new listener
            // is created every time the view is filled.
            views.rowContainer.setTag(position);
            views.rowContainer.setOnClickListener(new ClickActionListener(this, 8));
            views.icon.setTag(position);
            views.icon.setOnClickListener(new ClickActionListener(this, 8));
         } else {
            views.cell1.setText("");
            views.cell2.setText("");
            views.cell3.setText("");
            views.cell4.setText("");
            views.cell5.setText("");
            views.cell6.setText("");
            views.cell8.setText("");
            views.cell9.setText("");
            views.cell7.setText("");
            views.rowContainer.setTag(position);
            views.rowContainer.setOnClickListener(new ClickActionListener(this, 8));
            views.icon.setTag(position);
            views.icon.setOnClickListener(new ClickActionListener(this, 8));
         }
         // Rows whose code is in the exclusion list are painted red; this takes precedence over the
         // selected-row color. Even and odd rows alternate the two pattern colors.
         if (this.indexOfGuid(this.rows[position].code) != -1) {
            views.setRowBackgroundColor(Color.RED);
         } else if (this.position == position) {
            views.setRowBackgroundColor(this.previousPosition);
         } else if (position % 2 == 0) {
            views.setRowBackgroundColor(this.secondIndex);
         } else {
            views.setRowBackgroundColor(this.firstIndex);
         }
         // Text is forced to black after the background is chosen, whatever state the row is in.
         views.setTextColorsBlack();
      } catch(Exception e) {
         ArbGlobal.addError("Acc531", e);
      }
      return view;
   }

   /**
    * Rebuilds rows and sets count, the rows taken over from before or from the cursor, and mode,
    * the total length count plus num. It then appends the first num entries of allData. h tracks
    * the last filled slot, so appended rows continue the numbering: with 3 kept rows and num 2,
    * the new rows land in slots 3 and 4 with line numbers 4 and 5. allData must hold at least num
    * entries.
    */
   public final void loadRows(ItemData[] allData, int num, String userGuid, String costCenterGuid, String currencyGuid, double baseValue, boolean clearExisting) throws Exception {
       int h = -1;
       String t;
       // && binds tighter than ||, so busy alone is enough to take this branch; otherwise both
       // GUIDs must be the zero GUID. The array is sized for the new rows only, and count is reset
       // to zero.
       if(userGuid.equals("00000000-0000-0000-0000-000000000000") && costCenterGuid.equals("00000000-0000-0000-0000-000000000000") || this.busy) {
           this.count = 0;
           this.mode = num;
           this.rows = new ItemData[num];
       } else if(!clearExisting) {
           ItemData[] activeRows = new ItemData[this.count];

           int i;
           for(i = 0; i < this.count; ++i) {
               ItemData dataCopy = new ItemData();
               activeRows[i] = dataCopy;
               ItemData row2 = this.rows[i];
               dataCopy.code = row2.code;
               dataCopy.name = row2.name;
               dataCopy.unit = row2.unit;
               dataCopy.decimals = row2.decimals;
               dataCopy.itemCode = row2.itemCode;
               dataCopy.itemName = row2.itemName;
               dataCopy.barcode = row2.barcode;
               dataCopy.price = row2.price;
               dataCopy.cost = row2.cost;
               dataCopy.minPrice = row2.minPrice;
               dataCopy.discount = row2.discount;
               dataCopy.note = row2.note;
               dataCopy.guid = row2.guid;
               dataCopy.rate = row2.rate;
               dataCopy.taxGuid = row2.taxGuid;
               dataCopy.taxName = row2.taxName;
               dataCopy.parentGuid = row2.parentGuid;
               dataCopy.quantity = row2.quantity;
               dataCopy.sortOrder = row2.sortOrder;
               dataCopy.category = row2.category;
           }

           this.rows = new ItemData[this.count + num];
           this.mode = this.rows.length;

           for(i = 0; i < this.count; ++i) {
               ++h;
               ItemData rowCopy = new ItemData();
               this.rows[h] = rowCopy;
               ItemData row3 = activeRows[i];
               rowCopy.code = row3.code;
               rowCopy.name = row3.name;
               rowCopy.unit = row3.unit;
               rowCopy.decimals = row3.decimals;
               rowCopy.itemCode = row3.itemCode;
               rowCopy.itemName = row3.itemName;
               rowCopy.barcode = row3.barcode;
               rowCopy.price = row3.price;
               rowCopy.cost = row3.cost;
               rowCopy.minPrice = row3.minPrice;
               rowCopy.discount = row3.discount;
               rowCopy.note = row3.note;
               rowCopy.guid = row3.guid;
               rowCopy.rate = row3.rate;
               rowCopy.taxGuid = row3.taxGuid;
               rowCopy.taxName = row3.taxName;
               rowCopy.parentGuid = row3.parentGuid;
               rowCopy.quantity = row3.quantity;
               rowCopy.sortOrder = row3.sortOrder;
               rowCopy.category = row3.category;
           }
       } else if(this.sqlSource) {
           if(this.cursor != null) {
               this.count = this.cursor.getCountRow();
               this.rows = new ItemData[this.count + num];
               this.mode = this.rows.length;
               this.cursor.moveToFirst();

               for(h = -1; !this.cursor.isAfterLast(); this.cursor.moveToNext()) {
                   ++h;
                   this.rows[h] = new ItemData();
                   // decimals holds the 1-based line number shown in cell1.
                   this.rows[h].decimals = h + 1;
                   this.rows[h].code = this.cursor.getGuid("GUID");
                   this.rows[h].barcode = this.cursor.getGuid("AccountGUID");
                   this.rows[h].itemCode = this.cursor.getStr("AccountCode");
                   this.rows[h].itemName = this.cursor.getStr("AccountName");
                   // Stored amounts are divided by CurrencyVal to get the line-currency amount:
                   // Debit 300 with CurrencyVal 3 gives price 100. A CurrencyVal of 0 makes the
                   // double division yield Infinity or NaN instead of throwing.
                   this.rows[h].price = this.cursor.getDouble("Debit") / this.cursor.getDouble("CurrencyVal");
                   this.rows[h].cost = this.cursor.getDouble("Credit") / this.cursor.getDouble("CurrencyVal");
                   this.rows[h].category = this.cursor.getStr("Notes");
                   this.cursor.getStr("CostCode");
                   this.rows[h].taxGuid = this.cursor.getGuid("CostGUID");
                   this.rows[h].taxName = this.cursor.getStr("CostName");
                   // A line in the document currency at the document rate (baseValue), or one with
                   // the zero currency GUID, is stored with the zero GUID, rate 1 and no currency
                   // name, so getRate later gives it the adapter rate. Any other line keeps its
                   // own currency GUID, name and rate. The GUID comparison here is case-sensitive.
                   if(currencyGuid.equals(this.cursor.getGuid("CurrencyGUID")) && this.cursor.getDouble("CurrencyVal") == baseValue) {
                       this.rows[h].note = "";
                       this.rows[h].guid = "00000000-0000-0000-0000-000000000000";
                       this.rows[h].rate = 1.0D;
                   } else if(this.cursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                       this.rows[h].note = "";
                       this.rows[h].guid = "00000000-0000-0000-0000-000000000000";
                       this.rows[h].rate = 1.0D;
                   } else {
                       this.rows[h].note = this.cursor.getStr("CurrencyName");
                       this.rows[h].guid = this.cursor.getGuid("CurrencyGUID");
                       this.rows[h].rate = this.cursor.getDouble("CurrencyVal");
                   }
               }
           } else {
               this.count = 0;
               this.mode = num;
               this.rows = new ItemData[num];
           }
       } else {
           ArbGlobal.addMes("fillSQLBond:00");
           // virtualCount starts as the cursor's row count and drops by one for each VAT line; the
           // third pass reuses it as a scan index.
           int virtualCount;
           if(this.cursor != null) {
               ArbGlobal.addMes("fillSQLBond:01");
               ArbDbCursor rowCursor = this.cursor;
               rowCursor.moveToFirst();
               virtualCount = rowCursor.getCountRow();

               // VAT lines are merged into their parent line and get no row of their own
               while(!rowCursor.isAfterLast()) {
                   if(!rowCursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                       --virtualCount;
                   }

                   rowCursor.moveToNext();
               }

               this.count = virtualCount;
               this.rows = new ItemData[this.count + num];
               this.mode = this.rows.length;
               rowCursor.moveToFirst();

               for(h = -1; !rowCursor.isAfterLast(); rowCursor.moveToNext()) {
                   if(rowCursor.getGuid("ParentVatGUID").equals("00000000-0000-0000-0000-000000000000")) {
                       ++h;
                       this.rows[h] = new ItemData();
                       this.rows[h].decimals = h + 1;
                       this.rows[h].code = rowCursor.getGuid("GUID");
                       this.rows[h].barcode = rowCursor.getGuid("AccountGUID");
                       this.rows[h].itemCode = rowCursor.getStr("AccountCode");
                       this.rows[h].itemName = rowCursor.getStr("AccountName");
                       this.rows[h].price = rowCursor.getDouble("Debit") / rowCursor.getDouble("CurrencyVal");
                       this.rows[h].cost = rowCursor.getDouble("Credit") / rowCursor.getDouble("CurrencyVal");
                       this.rows[h].category = rowCursor.getStr("Notes");
                       rowCursor.getStr("CostCode");
                       this.rows[h].taxGuid = rowCursor.getGuid("CostGUID");
                       this.rows[h].taxName = rowCursor.getStr("CostName");
                       // parentGuid, quantity and sortOrder keep TaxGUID, TaxPrice and TaxType,
                       // which the merge pass and the calcTax check read.
                       this.rows[h].parentGuid = rowCursor.getGuid("TaxGUID");
                       this.rows[h].quantity = rowCursor.getDouble("TaxPrice");
                       this.rows[h].sortOrder = rowCursor.getInt("TaxType");
                       // Same currency rule as the branch above, but both GUIDs are compared in
                       // upper case.
                       if(currencyGuid.toUpperCase().equals(rowCursor.getGuid("CurrencyGUID").toUpperCase()) && rowCursor.getDouble("CurrencyVal") == baseValue) {
                           this.rows[h].note = "";
                           this.rows[h].guid = "00000000-0000-0000-0000-000000000000";
                           this.rows[h].rate = 1.0D;
                       } else if(rowCursor.getGuid("CurrencyGUID").equals("00000000-0000-0000-0000-000000000000")) {
                           this.rows[h].note = "";
                           this.rows[h].guid = "00000000-0000-0000-0000-000000000000";
                           this.rows[h].rate = 1.0D;
                       } else {
                           this.rows[h].note = rowCursor.getStr("CurrencyName");
                           this.rows[h].guid = rowCursor.getGuid("CurrencyGUID");
                           this.rows[h].rate = rowCursor.getDouble("CurrencyVal");
                       }
                   }
               }

               // Third pass: the cursor is rewound, and each VAT line is compared
               // case-insensitively against the code of every non-null row. The scan continues
               // after a match.
               rowCursor.moveToFirst();

               while(!rowCursor.isAfterLast()) {
                   t = rowCursor.getGuid("ParentVatGUID");
                   if(!t.equals("00000000-0000-0000-0000-000000000000")) {
                       virtualCount = 0;

                       while(virtualCount < this.rows.length) {
                           if(this.rows[virtualCount] != null && this.rows[virtualCount].code.toUpperCase().equals(t.toUpperCase())) {
                               double price = this.rows[virtualCount].price;
                               double cost = this.rows[virtualCount].cost;
                               // The VAT amount is converted to the line currency with the VAT
                               // line's own CurrencyVal.
                               double vatDebit = rowCursor.getDouble("Debit") / rowCursor.getDouble("CurrencyVal");
                               double vatCredit = rowCursor.getDouble("Credit") / rowCursor.getDouble("CurrencyVal");
                               // When the parent row has no tax GUID or a nonzero tax type, the
                               // VAT stays separate as a positive minPrice. If both Debit and
                               // Credit are nonzero, Credit wins because it is assigned last.
                               if(this.rows[virtualCount].parentGuid.equals("00000000-0000-0000-0000-000000000000") || this.rows[virtualCount].sortOrder != 0) {
                                   if(vatDebit != 0.0D) {
                                       this.rows[virtualCount].minPrice = vatDebit;
                                   }

                                   if(vatCredit != 0.0D) {
                                       this.rows[virtualCount].minPrice = vatCredit;
                                   }
                               } else {
                                   if(price != 0.0D && vatDebit != 0.0D) {
                                       this.rows[virtualCount].price = price + vatDebit;
                                   }

                                   if(cost != 0.0D && vatCredit != 0.0D) {
                                       this.rows[virtualCount].cost = cost + vatCredit;
                                   }

                                   if(vatDebit != 0.0D) {
                                       this.rows[virtualCount].minPrice = -1.0D * vatDebit;
                                   }

                                   if(vatCredit != 0.0D) {
                                       this.rows[virtualCount].minPrice = -1.0D * vatCredit;
                                   }
                               }

                               // Rows with tax type 0 carry a negative minPrice from the branch
                               // above, so their TaxPrice rate is negated before the check.
                               // Example: TaxPrice 15 is tried as -15 against linePrice plus
                               // lineCost. discount stays unchanged when the rate, the VAT or that
                               // sum is zero.
                               if(this.calcTax) {
                                   double vatValue = this.rows[virtualCount].minPrice;
                                   double linePrice = this.rows[virtualCount].price;
                                   double lineCost = this.rows[virtualCount].cost;
                                   double taxRate = this.rows[virtualCount].quantity;
                                   if(taxRate != 0.0D && vatValue != 0.0D && linePrice + lineCost != 0.0D) {
                                       if(this.rows[virtualCount].sortOrder == 0) {
                                           taxRate *= -1.0D;
                                       }

                                       // keep the tax rate only if it reproduces the stored VAT amount
                                       if(!AppContext.isZero(100.0D * MaterialQueries.calcPriceDiscount(this.activity, linePrice + lineCost, taxRate) - 100.0D * vatValue)) {
                                           taxRate = 0.0D;
                                       }

                                       this.rows[virtualCount].discount = taxRate;
                                   }
                               }
                           }

                           ++virtualCount;
                       }
                   }

                   rowCursor.moveToNext();
               }
           } else {
               this.count = 0;
               this.mode = num;
               this.rows = new ItemData[num];
           }
       }

       // Caller rows are placed by reference, not copied, and are renumbered and flagged isActive,
       // so the caller's objects change too.
       for(int k = 0; k < num; ++k) {
           ++h;
           this.rows[h] = allData[k];
           this.rows[h].decimals = h + 1;
           this.rows[h].isActive = true;
       }

   }

   /**
    * Copies the pattern's flags into the adapter and sets the base rate, the activity and the row
    * colors. It then calls loadRows with num 0, so allRows is passed on but none of its entries is
    * appended. accountCode and currencyCode go to loadRows' two zero-GUID checks, and currencyGuid
    * and baseCurrency go to its currency rule. clearExisting resets position and selectedIndex to
    * -1, which empties the range that indexOfGuid searches.
    */
   public final void bind(BondActivity entryActivity, ListView bondList, ItemData[] allRows, String accountCode, String currencyCode, String defaultCurrency, String currencyGuid, double baseCurrency, BondsPatternSettings bondPattern, boolean isSqlSource, boolean clearExisting, boolean isLoading) throws Exception {
       if(clearExisting) {
           this.position = -1;
           selectedIndex = -1;
       }

       // When busy is true, loadRows starts an empty list whatever GUIDs it receives.
       this.busy = isLoading;
       this.sqlSource = isSqlSource;
       this.showCode = bondPattern.showCode;
       this.showNote = bondPattern.isFieldNotes;
       this.showCost = bondPattern.isCostCenter;
       this.showCurrency = bondPattern.isFieldCurrency;
       this.enabled = bondPattern.enabled;
       this.readOnly = bondPattern.readOnly;
       this.showDebit = bondPattern.isFieldDebit;
       this.showCredit = bondPattern.isFieldCredit;
       // postEntries uses defaultGuid as the VAT account on every entry and in its cost-center
       // query. When changed (isEntryEachItem) is set, postEntries writes no counter entries.
       this.defaultGuid = bondPattern.defVatAccGuid;
       this.calcTax = bondPattern.isCalVat;
       this.changed = bondPattern.isEntryEachItem;
       this.listView = bondList;
       this.rate = baseCurrency;
       this.activity = entryActivity;
       this.context = this.activity;
       // firstIndex defaults to the cell color. If either pattern color isn't -1, both pattern
       // colors replace firstIndex and secondIndex, so a single -1 is copied in as well.
       this.firstIndex = entryActivity.getResources().getColor(R.color.fragment_right_cellcolor1);
       this.previousPosition = entryActivity.getResources().getColor(R.color.negative);
       if(bondPattern.color1 != -1 || bondPattern.color2 != -1) {
           this.firstIndex = bondPattern.color1;
           this.secondIndex = bondPattern.color2;
       }

       this.parentGuid = defaultCurrency;
       this.loadRows(allRows, 0, accountCode, currencyCode, currencyGuid, baseCurrency, clearExisting);
       // Item clicks go through ListRowClickDispatcher with action 5, and the grid header gets a
       // DialogClickListener5. A failure while wiring the header is logged as DB517 without
       // stopping bind.
       if(bondList != null) {
           bondList.setOnItemClickListener(new ListRowClickDispatcher(this, 5));
       }

       if(bondList != null) {
           try {
               LinearLayout appHeader = entryActivity.findViewById(R.id.grid_title);
               appHeader.setOnClickListener(new DialogClickListener5(this, entryActivity, 0));
           } catch (Exception e) {
               ArbGlobal.addError("DB517", e);
           }
       }

   }

   /**
    * Sums the credit of every row that is not excluded, converted to the adapter's base rate as
    * cost times getRate(i) divided by rate. Example: cost 50 at row rate 2 with base rate 4 adds
    * 25. A null row throws inside the loop; the error is logged as Acc012 and the partial sum is
    * returned.
    */
   public final double totalCredit() {
      double r;
      int i, j;
      r = 0;
      try {
         for (i = 0; i < this.mode; i=i+1) {
            j = this.indexOfGuid(this.rows[i].code);
            if (j==-1) {
               r=r+this.rows[i].cost*this.getRate(i)/this.rate;
            }
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc012", e);
      }
      return r;
   }
   
   /**
    * Same conversion as totalCredit, applied to price; errors are logged as Acc006.
    */
   public final double totalDebit() {
      double r;
      int i, j;
      r = 0;
      try {
         for (i = 0; i < this.mode; i=i+1) {
            j = this.indexOfGuid(this.rows[i].code);
            if (j==-1) {
               r=r+this.rows[i].price*this.getRate(i)/this.rate;
            }
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc006", e);
      }
      return r;
   }


   /**
    * Counts the rows that are not excluded; getActiveCount returns the same value.
    */
   public final int countVisible() {
      int r, i, j;
      r = 0;
      try {
         for (i = 0; i < this.mode; i=i+1) {
            j = this.indexOfGuid(this.rows[i].code);
            if (j==-1) {
               r=r+1;
            }
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc687", e);
      }
      return r;
   }


   /**
    * Searches cachedNames linearly from index 0 through selectedIndex and returns the first match
    * or -1; with selectedIndex -1 nothing is searched. Every caller treats a match as a row to
    * leave out. A null entry throws, which is logged as Acc533, and -1 is returned.
    */
   public final int indexOfGuid(String guid) {
      int r, i;
      r=-1; i=0;
      try {
         while(i<=this.selectedIndex) {
            if (this.cachedNames[i].equals(guid)) {
               r=i;
               break;
            }
            i=i+1;
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc533", e);
      }
      return r;
   }

   /**
    * Saves the header through AppStorage.saveEntryBond and gathers one VatLine for each row that
    * is not excluded. It then optionally looks up a forced cost center and builds an EntryData for
    * each line. Unless changed is set, each line also gets a counter entry against entryGuid. All
    * entries are saved under the returned bill GUID. Line amounts are in the line currency and are
    * multiplied by the line rate here.
    */
   public final void postEntries(String userGuid, String accountCode, String currencyCode, String customerGuid, String entryGuid, String defaultCurrency, double baseCurrency, int itemCount) throws Exception {
       // This check runs before saveEntryBond saves the header.
       if(baseCurrency == 0.0D) {
           throw new Exception(AppContext.showMessage("Error Tie Main"));
       }

       String billGuid = AppStorage.saveEntryBond(1, customerGuid, accountCode, currencyCode, "", defaultCurrency, baseCurrency, itemCount, this.activity.settings.isAutoPostingAccounts, AppContext.currentUser, "00000000-0000-0000-0000-000000000000", userGuid);
       ArrayList vatList = new ArrayList();
       String costCenterGuid = "00000000-0000-0000-0000-000000000000";

       for(int i = 0; i < this.mode; ++i) {
           if(this.indexOfGuid(this.rows[i].code) == -1) {
               double c = this.rows[i].price;
               double m = this.rows[i].cost;
               // Example: a merged row with price 115 and minPrice -15 leaves this block with
               // debit 100 and VAT 15.
               double vat = this.rows[i].minPrice;
               // a negative VAT amount is already part of the line amount
               if(vat < 0.0D) {
                   if(c != 0.0D) {
                       c += vat;
                   }

                   if(m != 0.0D) {
                       m += vat;
                   }

                   vat *= -1.0D;
               }

               // Rows without a code get a new GUID written back into the row, so a second posting
               // of the same rows reuses it.
               if(this.rows[i].code.equals("00000000-0000-0000-0000-000000000000")) {
                   this.rows[i].code = ArbSQLGlobal.newGuid();
               }

               String currCode = this.rows[i].guid;
               double curRate1 = this.rows[i].rate;
               // Zero-GUID lines take the document currency and baseCurrency here, not the rate 1
               // that loadRows stored.
               if(currCode.equals("00000000-0000-0000-0000-000000000000")) {
                   currCode = defaultCurrency;
                   curRate1 = baseCurrency;
               }

               VatLine line = new VatLine();
               line.lineGuid = "00000000-0000-0000-0000-000000000000";
               line.accountName = "";
               line.code = "";
               line.description = "";
               line.lineGuid = this.rows[i].code;
               line.accountGuid = this.rows[i].barcode;
               line.accountName = this.rows[i].itemName;
               line.debit = c;
               line.credit = m;
               line.vat = vat;
               line.costGuid = this.rows[i].taxGuid;
               line.currencyGuid = currCode;
               line.rate = curRate1;
               // code and description carry accountCode and currencyCode through to the entries'
               // date and dateTime fields.
               line.code = accountCode;
               line.description = currencyCode;
               line.notes = this.rows[i].category;
               vatList.add(line);
           }
       }

       BondActivity owner = this.activity;
       String defaultTaxGuid = this.defaultGuid;
       boolean isChanged = this.changed;
       boolean isReadOnly = this.readOnly;

       // When isReportAllowed is true, Accounts is queried for entryGuid and, if it is set, for
       // the default VAT account. If entryGuid's account has IsForceCostCenter set, its CostGUID
       // becomes the cost center of the counter entries. quoteLiteral doubles the quotes in each
       // value built into the SQL.
       if(AppOptions.isReportAllowed()) {
           String sql = SqlHelpers.concatThree(" select GUID, IsForceCostCenter, CostGUID from Accounts  where GUID = '", quoteLiteral(entryGuid), "'");
           if(!defaultTaxGuid.equals("00000000-0000-0000-0000-000000000000")) {
               sql = SqlHelpers.concatFourPlain(sql, "or GUID = '", quoteLiteral(defaultTaxGuid), "'");
           }

           ArbDbCursor cursor = AppContext.getDatabase().rawQuery(sql);

           // The finally block closes the cursor even when reading throws.
           try {
               for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                   if(cursor.getBool("IsForceCostCenter")) {
                       if(entryGuid.equals(cursor.getGuid("GUID"))) {
                           costCenterGuid = cursor.getGuid("CostGUID");
                       }

                       if(defaultTaxGuid.equals(cursor.getGuid("GUID"))) {
                           cursor.getGuid("CostGUID");
                       }
                   }
               }
           } finally {
               if(cursor != null) {
                   cursor.close();
               }
           }
       }

       ArrayList entries = new ArrayList();

       for(int index = 0; index < vatList.size(); ++index) {
           EntryData data;
           if(vatList.get(index) != null) {
               if(((VatLine)vatList.get(index)).vat < 0.0D) {
                   throw new Exception("Error VAT");
               }

               String entryCode = ((VatLine)vatList.get(index)).code;
               String entryDescription = ((VatLine)vatList.get(index)).description;
               String lineGuid = ((VatLine)vatList.get(index)).lineGuid;
               String accCode = ((VatLine)vatList.get(index)).accountGuid;
               String accName = ((VatLine)vatList.get(index)).accountName;
               String currCode = ((VatLine)vatList.get(index)).currencyGuid;
               String lineCostGuid = ((VatLine)vatList.get(index)).costGuid;
               // With readOnly, each line's own cost center also becomes its counter entry's,
               // replacing the forced one.
               if(isReadOnly) {
                   costCenterGuid = lineCostGuid;
               }

               double c = ((VatLine)vatList.get(index)).debit;
               double m = ((VatLine)vatList.get(index)).credit;
               double curRate2 = ((VatLine)vatList.get(index)).rate;
               String notes = ((VatLine)vatList.get(index)).notes;
               double newBal = ((VatLine)vatList.get(index)).vat;
               double counterCredit;
               double counterDebit;
               // the counter entry carries the amounts including VAT
               if(((VatLine)vatList.get(index)).vat > 0.0D) {
                   if(c != 0.0D) {
                       counterCredit = c + ((VatLine)vatList.get(index)).vat;
                   } else {
                       counterCredit = c;
                   }

                   if(m != 0.0D) {
                       counterDebit = m + ((VatLine)vatList.get(index)).vat;
                   } else {
                       counterDebit = m;
                   }
               } else {
                   counterCredit = c;
                   counterDebit = m;
               }

               // In the line entry, the VAT goes into balance, the contra account is entryGuid,
               // and the default VAT account is attached.
               data = new EntryData();
               data.guid=lineGuid; 
               data.accountGuid=accCode;
               data.note=accName;
               data.contraAccGuid=entryGuid;
               data.debit=c*curRate2;
               data.credit=m*curRate2;
               data.balance=newBal*curRate2;
               data.costGuid=lineCostGuid;
               data.currencyGuid=currCode;
               data.currencyVal=curRate2;
               data.notes=notes;
               data.date=entryCode;
               data.dateTime=entryDescription;
               data.vatAccountGuid=defaultTaxGuid;
               entries.add(data);

               // The counter entry keeps the line's currency only when it equals defaultCurrency,
               // compared in upper case. Otherwise it records defaultCurrency and baseCurrency,
               // while its amounts stay converted at the line rate.
               if(!isChanged) {
                   data = new EntryData();
                   data.accountGuid=entryGuid;
                   data.contraAccGuid=accCode;
                   data.debit=counterDebit*curRate2;
                   data.credit=counterCredit*curRate2;
                   data.balance=0;
                   data.costGuid=costCenterGuid;
                   if(currCode.toUpperCase().equals(defaultCurrency.toUpperCase())){
                       data.currencyGuid=currCode;
                       data.currencyVal=curRate2;
                   } else {
                       data.currencyGuid=defaultCurrency;
                       data.currencyVal=baseCurrency;
                   }
                   data.notes=notes;
                   data.date=entryCode;
                   data.dateTime=entryDescription;
                   data.vatAccountGuid=defaultTaxGuid;
                   entries.add(data);
               }
           }
       }

       // All entries are saved in one call under the header's GUID.
       AppStorage.saveEntryBondItems(owner, billGuid, entries, false, true, 1);
   }

   /**
    * Doubles each single quote so the value can sit inside an SQL string literal; null is returned
    * as null.
    */
   private static String quoteLiteral(String value) {
      return value == null ? null : value.replace("'", "''");
   }

   /**
    * Posts each row that is not excluded as a single entry with a new GUID, no VAT split and no
    * counter entry, all saved under userGuid. Zero-GUID lines are multiplied by BaseCurrency and
    * recorded with accountCode as their currency; other lines use their own rate and currency.
    * customerGuid and costCenterGuid are written into date and dateTime.
    */
   public final void postSimpleJournal(String userGuid, String accountCode, double BaseCurrency, String customerGuid, String costCenterGuid) throws Exception {
       ArrayList entries = new ArrayList();

       for(int i = 0; i < this.mode; ++i) {
           if(this.indexOfGuid(this.rows[i].code) == -1) {
               EntryData data=new EntryData();
               data.guid=ArbSQLGlobal.newGuid();
               data.accountGuid=this.rows[i].barcode;
               // with exactly two lines each line points to the other account
               if(this.mode == 2) {
                   if(i == 0) {
                       data.contraAccGuid = this.rows[1].barcode;
                   } else {
                       data.contraAccGuid = this.rows[0].barcode;
                   }
               } else {
                   data.contraAccGuid = "00000000-0000-0000-0000-000000000000";
               }

               if(this.rows[i].guid.equals("00000000-0000-0000-0000-000000000000")) {
                   data.debit=this.rows[i].price*BaseCurrency; 
                   data.credit=this.rows[i].cost*BaseCurrency; 
                   data.currencyGuid=accountCode;
                   data.currencyVal=BaseCurrency;
               } else {
                   double lineRate=this.rows[i].rate;
                   data.debit=this.rows[i].price*lineRate; 
                   data.credit=this.rows[i].cost*lineRate; 
                   data.currencyGuid=this.rows[i].guid; 
                   data.currencyVal=lineRate;
               }

               data.notes=this.rows[i].category;
               data.costGuid=this.rows[i].taxGuid;
               data.date=customerGuid;
               data.dateTime=costCenterGuid;
               entries.add(data);
           }
       }

       AppStorage.saveEntryBondItems(this.activity, userGuid, entries, false, true, 1);
   }

   /**
    * Stores index as position, which getView paints with the selected color. With a list view it
    * scrolls there; without one, notifyDataSetChanged redraws instead.
    */
   public final void selectRow(int index) {
      try {
         this.position = index;
         if (this.listView!=null) {
            this.listView.setSelection(index);
         } else {
            this.notifyDataSetChanged();
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc258", e);
      }
   }

   /**
    * Recomputes minPrice for each row that is not excluded and has a nonzero rate, using the
    * absolute difference of debit and credit as the base. Example: price 200, cost 0, discount 15
    * gives applyDiscount(activity, 200, 15, 1), and discount -15 uses type 0. Unlike reloadData it
    * asks for no redraw, and errors are logged as Acc012.
    */
   public final void recalculateTaxes(){
      try {
         double m;
         for(int i=0; i<this.mode; i=i+1) {
            if (this.indexOfGuid(this.rows[i].code)==-1) {
               int discountType;
               double max;
               m=this.rows[i].discount;
               if(m!=0) {
                  discountType=1;
                  if (m<0) {
                     m=m*-1;
                     discountType=0;
                  }
                  max=this.rows[i].price-this.rows[i].cost;
                  if (max<0) {
                     max=max*-1;
                  }
                  if ((max==0) | (m==0)) {
                     this.rows[i].minPrice=0;
                  } else {
                     this.rows[i].minPrice=MaterialQueries.applyDiscount(this.activity, max, m, discountType);
                  } 
               }
            }
         }
      } catch(Exception e) {
         ArbGlobal.addError("Acc012", e);
      }
   }

   /** The journal screens' name for countVisible. */
   public final int getActiveCount() {
      return countVisible();
   }

   /** The journal screens' name for bind. */
   public final void load(BondActivity entryActivity, ListView bondList, ItemData[] allRows, String accountCode, String currencyCode, String defaultCurrency, String currencyGuid, double baseCurrency, BondsPatternSettings bondPattern, boolean isSqlSource, boolean clearExisting, boolean isLoading) throws Exception {
      bind(entryActivity, bondList, allRows, accountCode, currencyCode, defaultCurrency, currencyGuid, baseCurrency, bondPattern, isSqlSource, clearExisting, isLoading);
   }

   /** The journal screens' name for postEntries. */
   public final void saveItems(String userGuid, String accountCode, String currencyCode, String customerGuid, String entryGuid, String defaultCurrency, double baseCurrency, int itemCount) throws Exception {
      postEntries(userGuid, accountCode, currencyCode, customerGuid, entryGuid, defaultCurrency, baseCurrency, itemCount);
   }
}
