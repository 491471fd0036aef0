/*
 * Loads records from a SQL query into AccountRow items and binds them to list rows inside a
 * dialog. The constructor scans the SQL text for column aliases to decide which optional columns
 * to read. It runs the query once and fills items, storing the row count in selectedIndex, which
 * getCount returns. getView inflates or recycles a RecordRowViews holder and applies alignment,
 * visibility and text style from the flags. It then fills the cells from items and stripes
 * alternate rows. Clicks go to a ClickActionListener built with this adapter and value 1.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class RecordListAdapter extends AccountRowAdapter {
    /**
     * Background for odd-numbered rows; even rows are white. The constructor replaces this with
     * AppContext.getAlternateRowColor.
     */
    public int stripeColor = 0;

    /**
     * Overwritten by the constructor argument; getView reads it to hide or show the code cell.
     */
    public boolean showCode = true;

    /**
     * When true, every cell in a newly inflated row is right-aligned; otherwise every cell is
     * left-aligned.
     */
    public boolean rightAlign = false;

    /**
     * Set in the constructor if the SQL contains "as Addition1". It controls whether cell3 is
     * shown and filled; the next two flags do the same for cell4 and cell5.
     */
    public boolean showAddition1 = false;

    public boolean showAddition2 = false;

    public boolean showAddition3 = false;

    /**
     * Set in the constructor if the SQL contains "as Notes"; it controls whether cell6 is shown
     * and filled.
     */
    public boolean showNotes = false;

    public RecordListAdapter(Dialog dialog, ArbDbSQL dbConnection, String sql,boolean showCode,boolean rightAlign,String listKind) {
       boolean hasHold1 = false;
       boolean hasHold2 = false;
       boolean hasHold3 = false;
       boolean hasHold4 = false;
       boolean hasHold5 = false;
       boolean hasHold6 = false;
       boolean hasHoldDouble = false;

        // Each alias is found by a case-sensitive substring test that must match after position 0.
        // For example, "select x as Hold1 from t" sets hasHold1, but "as hold1" does not. A match
        // anywhere in the text makes the loop ask the cursor for that column by name.
        hasHold1 = (sql.indexOf("as Hold1") > 0);
        hasHold2 = (sql.indexOf("as Hold2") > 0);
        hasHold3 = (sql.indexOf("as Hold3") > 0);
        hasHold4 = (sql.indexOf("as Hold4") > 0);
        hasHold5 = (sql.indexOf("as Hold5") > 0);
        hasHold6 = (sql.indexOf("as Hold6") > 0);
        hasHoldDouble = (sql.indexOf("as HoldDouble") > 0);
        showAddition1 = (sql.indexOf("as Addition1") > 0);
        showAddition2 = (sql.indexOf("as Addition2") > 0);
        showAddition3 = (sql.indexOf("as Addition3") > 0);
        boolean hasColor = (sql.indexOf("as Color") > 0);
        showNotes = (sql.indexOf("as Notes") > 0);

        // The showCode parameter shadows the field, so the loop below reads the parameter; both
        // hold the same value from here on.
        this.showCode = showCode;
        this.rightAlign = rightAlign;

       this.dialog = dialog;

       stripeColor = AppContext.getAlternateRowColor();

       ArbDbCursor cursor = null;

       try {
          try {
             // SQL Server does not support "limit"
             if (dbConnection.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                // On every other engine the row count is capped at AppOptions.maxRows by appending
                // a limit clause. The given sql must therefore end where a limit can follow.
                cursor = dbConnection.rawQuery(sql + " limit " + AppOptions.maxRows);
             } else {
                // MSSQL queries run exactly as given, with no row cap added here.
                cursor = dbConnection.rawQuery(sql);
             }
            // The inherited selectedIndex is used as the row count: it sizes items and is what
            // getCount returns.
            selectedIndex = (cursor.getCountRow());
            items = new AccountRow[selectedIndex];

             cursor.moveToFirst();
             // Starts at -1 and is incremented before each write, so the first row lands in
             // items[0].
             int itemsIndex = -1;
             String GUID;

             String code;
             String name ;
             int number;

             // Stays -1 for every row when the query has no Color column. With one, each row
             // stores its own value.
             int color = -1;

             while (!cursor.isAfterLast()) {
                GUID =  (cursor.getGuid("GUID"));
                number = (cursor.getInt("Number"));

                if (showCode) {
                   code = (cursor.getStr("Code"));
                } else {
                   // With codes hidden, every row's code is an empty string, which getView treats
                   // as a code to hide.
                   code ="";
                }

                name = (cursor.getStr("Name"));

                if (hasColor) {
                   color =cursor.getInt("Color");
                }

                itemsIndex++;
                items[itemsIndex] = new AccountRow();
                items[itemsIndex].number = (number);
                items[itemsIndex].code = (code);
                items[itemsIndex].name = (name);

                items[itemsIndex].guid = (GUID);

                if (hasHold1)
                    items[itemsIndex].hold1 =cursor.getStr("Hold1");
                if (hasHold2)
                   items[itemsIndex].hold2 = (cursor.getStr("Hold2"));
                if (hasHold3)
                   items[itemsIndex].hold3 = (cursor.getStr("Hold3"));
                if (hasHold4)
                   items[itemsIndex].hold4 = (cursor.getStr("Hold4"));
                if (hasHold5)
                   items[itemsIndex].hold5 = (cursor.getStr("Hold5"));
                if (hasHold6)
                   items[itemsIndex].hold6 = (cursor.getStr("Hold6"));
                if (hasHoldDouble)
                    items[itemsIndex].holdDouble = (cursor.getDouble("HoldDouble"));

                 if (showAddition1)
                     items[itemsIndex].addition1 = cursor.getStr("Addition1");

                 if (showAddition2)
                     items[itemsIndex].addition2 = cursor.getStr("Addition2");

                 if (showAddition3)
                     items[itemsIndex].addition3 = cursor.getStr("Addition3");

                 // For the Materials list, the raw text already read is parsed as a number and
                 // overwritten. Addition2 is formatted with quantity decimals and Addition1 as an
                 // amount. The && means listKind is only compared when that column is present.
                 if (showAddition2 && listKind.equals("Materials"))
                     items[itemsIndex].addition2 = AppStorage.formatWithQtyDecimals(ArbConvert.StrToDouble(items[itemsIndex].addition2), true);

                 if (showAddition1 && listKind.equals("Materials"))
                     items[itemsIndex].addition1 = AppStorage.formatAmount(ArbConvert.StrToDouble(items[itemsIndex].addition1), true);

                if (showNotes)
                   items[itemsIndex].notes = (cursor.getStr("Notes"));

                 items[itemsIndex].color = color;

                 cursor.moveToNext();
             }
          } finally {
             // The finally block closes the cursor even when reading a row throws, before the
             // outer catch runs.
             if (cursor != null) {
                 cursor.close();
             }
          }
       } catch (Exception e) {
            ArbGlobal.addError("DB057", e);

            // Any failure while querying or reading zeroes the count, so the list shows empty even
            // if some items were already filled.
            selectedIndex = 0;
       }
    }

   @Override
   public final int getCount() {
      return selectedIndex;
   }

   @Override
   public final Object getItem(int position) {
      // Returns the boxed position, not the AccountRow at that position.
      return position;
   }

   @Override
   public final long getItemId(int position) {
      return (long)position;
   }

   @Override
   public final View getView(int position, View view, ViewGroup parent) {
      RecordRowViews holder=null;

      LayoutInflater inflater;
      boolean notesVisible;
      boolean addition3Visible;
      boolean addition2Visible;
      boolean addition1Visible;
      // If reading the inflater or the flags fails, the error is logged under DB126 and the passed
      // view is returned unchanged, possibly null.
      try {
         inflater = this.dialog.getLayoutInflater();
         notesVisible = this.showNotes;
         addition3Visible = this.showAddition3;
         addition2Visible = this.showAddition2;
         addition1Visible = this.showAddition1;
      } catch (Exception e) {
         ArbGlobal.addError("DB126", e);
         return view ;
      }

      try {
         // A row is inflated only when there is no view to recycle. The layout is chosen from
         // AppOptions.altListLayout at that moment.
         if (view == null) {
             holder = new RecordRowViews();
            if (AppOptions.altListLayout) {
               view = inflater.inflate(R.layout.record_list_row_alt, null);
            } else {
               view = inflater.inflate(R.layout.record_list_row, null);
            }

            holder.rowContainer = ((LinearLayout)view.findViewById(R.id.list_item_entry));
            holder.cell1 = ((TextView)view.findViewById(R.id.column1));
            holder.cell3 = ((TextView)view.findViewById(R.id.column3));
            holder.cell4 = ((TextView)view.findViewById(R.id.column4));
            holder.cell5 = ((TextView)view.findViewById(R.id.column5));
            holder.cell6 = ((TextView)view.findViewById(R.id.column6));
            if (this.rightAlign) {
               holder.cell3.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell3.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            if (this.rightAlign) {
               holder.cell4.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell4.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            if (this.rightAlign) {
               holder.cell5.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell5.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            if (this.rightAlign) {
               holder.cell1.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            if (this.rightAlign) {
               holder.cell6.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell6.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            // Flag-based visibility is set only when a row is inflated. Recycled rows keep these
            // settings, which holds because the flags are fixed per adapter. The code cell is
            // also updated on every bind.
            if (!this.showCode) {
               holder.cell1.setVisibility( View.GONE);
            }

            // Optional cells are only switched to VISIBLE here and never hidden, so when a flag is
            // off the cell keeps the visibility set in the layout.
            if (addition1Visible) {
               holder.cell3.setVisibility( View.VISIBLE);
            }

            if (addition2Visible) {
               holder.cell4.setVisibility( View.VISIBLE);
            }

            if (addition3Visible) {
               holder.cell5.setVisibility( View.VISIBLE);
            }

            if (notesVisible) {
               holder.cell6.setVisibility( View.VISIBLE);
            }

             AppContext.applyTextStyle(AppContext.mainActivity, holder.cell3);
             AppContext.applyTextStyle(AppContext.mainActivity, holder.cell4);
             AppContext.applyTextStyle(AppContext.mainActivity, holder.cell5);
             AppContext.applyTextStyle(AppContext.mainActivity, holder.cell1);
             AppContext.applyTextStyle(AppContext.mainActivity, holder.cell6);

            holder.cell2 = (TextView)view.findViewById(R.id.column2);
            if (this.rightAlign) {
               holder.cell2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
               holder.cell2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }

            AppContext.applyTextStyle(AppContext.mainActivity, holder.cell2);

            if (this.items[position] == null || this.items[position].code.equals("")) {
               holder.cell1.setVisibility( View.GONE);
            }

            // Storing the holder as the tag lets a recycled view reach its cells without calling
            // findViewById again.
            view.setTag(holder);
         } else {
             holder =(RecordRowViews)view.getTag();
         }

          // A null entry clears all six cells and gets no new click listener.
          if (this.items[position]!= null) {
             holder.cell1.setText(this.items[position].code );
             // Visibility is set again on every bind, so a recycled row that last showed an empty
             // code shows this row's code. code must not be null, since equals is called on it.
             holder.cell1.setVisibility(this.showCode && !this.items[position].code.equals("") ? View.VISIBLE : View.GONE);
             holder.cell2.setText(this.items[position].name);
             if (addition1Visible) {
                holder.cell3.setText(this.items[position].addition1);
             }

             if (addition2Visible) {
                holder.cell4.setText(this.items[position].addition2);
             }

             if (addition3Visible) {
                holder.cell5.setText(this.items[position].addition3);
             }

             if (notesVisible) {
                holder.cell6.setText(this.items[position].notes);
             }

            // The container is tagged with the current position, and a new listener is attached on
            // every bind, replacing the one left from the row's previous position.
            holder.rowContainer.setTag( position);
            holder.rowContainer.setOnClickListener(new ClickActionListener(this, 1));
         } else {
            holder.cell1.setText( "");
            holder.cell2.setText( "");
            holder.cell3.setText( "");
            holder.cell4.setText( "");
            holder.cell5.setText( "");
            holder.cell6.setText( "");
         }

         // Stripes by position: rows 0, 2 and 4 are white, and rows 1, 3 and 5 use stripeColor.
         // Both branches set a colour, so a recycled row never keeps its old one.
         if (position % 2 == 0) {
            holder.setRowBackgroundColor(Color.WHITE);
         } else {
            holder.setRowBackgroundColor(this.stripeColor);
         }

         // Text is set to black on every bind, whatever colour a recycled row held.
         holder.cell1.setTextColor(Color.BLACK);
         holder.cell2.setTextColor(Color.BLACK);
         holder.cell3.setTextColor(Color.BLACK);
         holder.cell4.setTextColor(Color.BLACK);
         holder.cell5.setTextColor(Color.BLACK);
         holder.cell6.setTextColor(Color.BLACK);

         return view;
      } catch (Exception e) {
         // A failure while binding is logged under DB126, and the view is returned as it stands,
         // possibly only partly filled.
         ArbGlobal.addError("DB126", e);
         return view;
      }
   }
}
