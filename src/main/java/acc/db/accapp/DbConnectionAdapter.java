/*
 * List adapter over the saved database connections. The constructor reads every row flagged
 * IsView=1 from the connections table into a ConnectionInfo array, and getView draws each row as a
 * numbered two-column line with a striped or selected background. selectedIndex ties the list to
 * the settings button, which reloadSettingOffline enables only for a selected connection that is
 * not SQLite2. Row and list clicks go to DbConnectionRowClickListener and ListRowClickDispatcher
 * with this adapter, and confirmDelete asks for confirmation before handing a position to
 * DialogOptionClickListener.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

// ADAPTER DE LISTA
//#################################################
public final class DbConnectionAdapter extends ArbBaseAdapter
{
    //المكونات الداخلية
    //############################################
    public DatabaseManager parentSpinner;
    public AccountBaseActivity context;
    public Button button;
    public ListView lista;
    /**
     * Filled by the constructor in query order; slots after a failed read stay null, and getView
     * renders those as blank rows.
     */
    public ConnectionInfo[] items;
    //###########################
    public int count = 0;
    public int colorA = 0;
    /**
     * Index into items of the highlighted row, where -1 means none; it starts from
     * AppOptions.indexSelectDB and becomes 0 when exactly one connection is listed.
     */
    public int selectedIndex = -1;
    public int selectedColor = -1;


    //البناء
    //############################################
    public DbConnectionAdapter(AccountMainActivity context,ListView lista,DatabaseManager parentSpinner,Button button)
    {
        // c is the index of the last filled slot; after the loop count becomes c+1, so it matches
        // the rows actually read.
        int c=-1;
        try
        {
            //العناصر الممررة
            this.lista = lista;
            this.parentSpinner=parentSpinner;
            this.button=button;
            selectedIndex=AppOptions.indexSelectDB;
            //التجهيزات الاولية
            this.context=context;
            colorA=context.getResources().getColor(R.color.arb_colorMainSoftA);
            selectedColor=context.getResources().getColor(R.color.pos_row_selected);

            //////////////////////////
            ArbDbCursor cursor=null;
            try
            {
                String query = " select Number, GUID, Text, Server, Database, Username, Password, Date, Type, Port"
                        +" from db where (IsView=1) order by Number";
                cursor = AppContext.connectionsDb.rawQuery(query);
                count=cursor.getCountRow();
                items = new ConnectionInfo[count];
                //#####################
                //#####################
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false)
                {
                    c++;
                    //#################
                    items[c]=new ConnectionInfo();
                    // number is the display position, while index keeps the stored Number minus
                    // one; a row stored as Number 5 but listed first shows 1 and has index 4.
                    items[c].number =c+1;
                    items[c].guid=  cursor.getStr("GUID");
                    items[c].text = cursor.getStr("Text");
                    items[c].server = cursor.getStr("Server");
                    items[c].database = cursor.getStr("Database");
                    items[c].username = cursor.getStr("Username");
                    items[c].password = cursor.getStr("Password");
                    int type=cursor.getInt("Type");
                    // Type codes: 1 is MySQL, 2 MSSQL, 3 Web and 4 ClientSQL; any other value,
                    // including 0, is treated as SQLite2.
                    if(type==3)
                    {
                        //Web
                        items[c].type= ArbSQLClass.TypeSQL.Web;
                    }
                    else if(type==2)
                    {
                        //MSSQL
                        items[c].type= ArbSQLClass.TypeSQL.MSSQL;
                    }
                    else if(type==1)
                    {
                        //MySQL
                        items[c].type= ArbSQLClass.TypeSQL.MySQL;
                    }
                    else if(type==4)
                    {
                        items[c].type= ArbSQLClass.TypeSQL.ClientSQL;
                    }
                    else
                    {
                        items[c].type= ArbSQLClass.TypeSQL.SQLite2;
                    }
                    items[c].index=cursor.getInt("Number")-1;
                    items[c].port=cursor.getInt("Port");
                    //#################
                    cursor.moveToNext();
                }
            }
            finally
            {
                //clearing cursor
                if(cursor != null)
                {
                    cursor.close();
                }
            }
            count=c+1;
        }
        catch (Exception e)
        {
            // The error is logged as DB163 and construction continues, so the list click listener
            // and the button state below are still set.
            ArbGlobal.addError("DB163",e);
        }
        //تفعيل اللمس
        {
            lista.setOnItemClickListener(new ListRowClickDispatcher(this, 1));
        }
        //تهيئة زر التعديل
        if(count==1)selectedIndex=0;
        // The single-row auto-selection must come before this call, because the button state is
        // derived from selectedIndex.
        reloadSettingOffline();
    }


    //اعادة تهيئة زر الاعدادات
    //###################################
    public final void reloadSettingOffline()
    {
        ArbGlobal.addMes("reloadSettingOffline00");
        try
        {
            // Checks run left to right, so items is not touched when count is 0. For example,
            // selectedIndex 2 with two items disables the button, and a selected MySQL connection
            // enables it.
            if(selectedIndex==-1 || count==0 || selectedIndex>=items.length)
                button.setEnabled(false);
            else
                button.setEnabled(items[selectedIndex].type != ArbSQLClass.TypeSQL.SQLite2);
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB522",e);
        }
    }


    //############################################
    public final void confirmDelete(int position)
    {
        // The position is captured for the dialog; nothing is deleted here, only when OK reaches
        // DialogOptionClickListener with action 0.
        final int itemValue=position;
        try
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(AppContext.mainActivity) ;
            alert.setMessage(R.string.arb_meg_delete_record);
            alert.setCancelable(false);
            alert.setPositiveButton(R.string.arb_ok,new DialogOptionClickListener(this,itemValue,0));
            alert.setNegativeButton(R.string.arb_cancel,new DialogClickListener4(6));
            alert.create().show();
        }
        catch (Exception e)
        {
            ArbGlobal.addError("DB046",e);
        }
    }


    //بيانات العناصر
    //#####################################
    @Override
    public long getItemId(int c)
    {
        return c;
    }
    @Override
    public Object getItem(int c)
    {
        return c;
    }
    @Override
    public int getCount()
    {
        return count;
    }


    //العنصر
    //############################################
    @Override
    public View getView(int position, View cnv, ViewGroup parent)
    {
       final RowHighlighter rowHighlighter;
        try {
            final LayoutInflater inflater = context.getLayoutInflater();
            // View-holder reuse: a row is inflated only when no recycled view is offered, and its
            // RowHighlighter is kept in the view's tag so later calls skip findViewById.
            if (cnv == null) {
                rowHighlighter = new RowHighlighter();
                cnv = inflater.inflate(R.layout.listitemtwocolumns, null);
                rowHighlighter.firstText = (TextView) cnv.findViewById(R.id.cTxtListColumn1);
                rowHighlighter.secondText = (TextView) cnv.findViewById(R.id.cTxtListColumn2);

                AppContext.applyTextStyle(context, rowHighlighter.firstText);
                AppContext.applyTextStyle(context, rowHighlighter.secondText);

                rowHighlighter.firstLayout = (LinearLayout) cnv.findViewById(R.id.cLayoutSingleRow);
                rowHighlighter.secondLayout = (LinearLayout) cnv.findViewById(R.id.cLayoutDualRow);
                rowHighlighter.firstIcon = (ImageView) cnv.findViewById(R.id.cView1);
                rowHighlighter.secondIcon = (ImageView) cnv.findViewById(R.id.cView2);
                cnv.setTag(rowHighlighter);
            } else {
                rowHighlighter = (RowHighlighter) cnv.getTag();
            }

            final ConnectionInfo rowItem = items[position];
            if (rowItem != null) {
                rowHighlighter.firstText.setText(Integer.toString(rowItem.number));
                rowHighlighter.secondText.setText(items[position].text);

                rowHighlighter.firstIcon.setVisibility(View.VISIBLE);
                rowHighlighter.secondIcon.setVisibility(View.VISIBLE);
                // the row position is kept in the tag for the click listeners
                rowHighlighter.firstLayout.setTag(position);
                // Each half of the row gets its own listener, 0 for firstLayout and 1 for
                // secondLayout, so the listener can tell which part was tapped.
                rowHighlighter.firstLayout.setOnClickListener(new DbConnectionRowClickListener(this, 0));

                rowHighlighter.secondLayout.setTag(position);
                rowHighlighter.secondLayout.setOnClickListener(new DbConnectionRowClickListener(this, 1));

            } else {
                // If rowItem is null
                rowHighlighter.firstText.setText("");
                rowHighlighter.secondText.setText("");
            }

             // The selected row takes precedence over striping; otherwise even positions are white
             // and odd ones use colorA, so an unselected position 3 gets colorA.
             if (selectedIndex == position)
                rowHighlighter.setRowColor(selectedColor);
            else if ((position % 2) == 0)
                rowHighlighter.setRowColor(Color.WHITE);
            else
                rowHighlighter.setRowColor(colorA);

            rowHighlighter.firstText.setTextColor(Color.BLACK);
            rowHighlighter.secondText.setTextColor(Color.BLACK);
        } catch (Exception e) {
            ArbGlobal.addError("DB283", e);
        }
        // Falls back to AppContext.mainActivity when no activity is held.
        if (context == null)
            refreshSystem(AppContext.mainActivity);
        else
            refreshSystem(context);
        return cnv;
    }
}
