/*
 * Lists the account items stored under one parent GUID and lets the user add, edit or delete them
 * through dialogs. loadItems fills the items array and itemCount from a join of AccountItems and
 * Accounts. getView draws each record as a numbered row showing the account name and rate.
 * loadAccounts builds the add or edit dialog, and confirmDelete asks before a delete. Clicks on
 * rows, buttons and dialog choices go to listener objects that receive this adapter and a mode
 * number. Those listeners share state with the adapter through the public fields, chiefly items,
 * selectedPosition and the dialog widgets.
 */
package acc.db.accapp;

import acc.db.acclib.AccountsEdit;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class AccountItemAdapter extends BaseAdapter
{
    /**
     * Host activity for the adapter. It supplies the layout inflater, translated strings, the
     * dialog context and the UI thread.
     */
    public final CardAccounts cardAccounts;
    /**
     * The value getCount reports, so the list shows exactly this many rows. It can be larger than
     * the number of filled entries in items when loading stops partway.
     */
    public int itemCount = 0 ;
    /**
     * Sized from the cursor's row count in loadItems. An entry stays null when a read fails before
     * that row is built, and getView blanks such rows.
     */
    public AccountRecord[] items ;
    public final boolean allowEdit ;
    public final boolean readOnly ;
    /**
     * Used for odd positions in getView, while evenRowColor is used for even positions. The
     * constructor overwrites this white default with the app's alternate row color.
     */
    public int oddRowColor = Color.WHITE ;
    public final int evenRowColor = Color.WHITE ;
    /**
     * -1 means no row is selected. loadAccounts in edit mode reads items[selectedPosition], so it
     * must hold a valid index by then.
     */
    public int selectedPosition = -1 ;
    public int selectedColor = Color.WHITE ;
    /**
     * The widgets of the most recently built dialog. They are kept in fields so they outlive
     * loadAccounts, and each new dialog replaces them.
     */
    public AccountsEdit accountEdit ;
    public ArbDBEditText rateEdit ;
    /**
     * Picks which AccountItems rows loadItems reads. When it equals the all-zero constant,
     * loadItems runs no query at all.
     */
    public String parentGUID = "00000000-0000-0000-0000-000000000000" ;
    public LocalizedDialog dlgMessage ;

    // Constructors
    public AccountItemAdapter(final CardAccounts cardAccounts, final ListView layoutList , final String parentGUID , final boolean allowEdit )
    {
        this.cardAccounts = cardAccounts;
        this.allowEdit = allowEdit ;
        this.oddRowColor = AppContext.getAlternateRowColor() ;
        this.selectedColor = AppContext.getSelectedRowColor() ;
        this.selectedPosition = -1 ;
        this.parentGUID = parentGUID ;
        this.readOnly = AppContext.isReadOnly ;

        // Items are loaded before the click dispatcher is attached, so the list has its data when
        // it starts taking clicks.
        this.loadItems() ;

        layoutList.setOnItemClickListener(new ListRowClickDispatcher( this , 0 ));
    }

    public final void loadItems()
    {
        // If this check fails, itemCount becomes 0 but items keeps whatever array it held before.
        if ( this.parentGUID.equals("00000000-0000-0000-0000-000000000000") == false )
        {
            AccountRecord[] tmp = null ;
            String sql = "" ;
            try
            {
                // Rows come back sorted by AccountItems.Number. However, each record's number is
                // set later to its 1-based position in this result, not to the stored Number.
                sql =
                            "  select AccountItems.GUID as ItemGUID, Accounts.GUID, Accounts.Code, Accounts.Name as Name, AccountItems.Rate" +
                            " from AccountItems " +
                            "  inner join Accounts on Accounts.GUID = AccountItems.AccountGUID " +
                            "  where AccountItems.ParentGUID = '" + this.parentGUID + "'" +
                            "   order by AccountItems.Number" +
                            "  " ;

                ArbDbCursor cursor = null;
                try
                {
                    cursor = AppContext.getDatabase().rawQuery( sql ) ;

                    // The array is sized once from the row count, and the loop fills positions 0
                    // to n-1 in cursor order.
                    itemCount = cursor.getCountRow() ;
                    items = new AccountRecord[itemCount] ;

                    // First cursor
                    int ri = -1;
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast())
                    {
                        ri++;

                        // Load into array
                        tmp = items;
                        tmp[ri] = new AccountRecord();

                        // These defaults are all overwritten by the reads below, unless a read
                        // throws partway through.
                        tmp[ri].guid = "00000000-0000-0000-0000-000000000000" ;
                        tmp[ri].number = 0 ;
                        tmp[ri].name = "" ;
                        tmp[ri].code = "00000000-0000-0000-0000-000000000000" ;
                        tmp[ri].balance = 0 ;

                        // For example, the third row read gets number 3 and is displayed as "3".
                        tmp[ri].number = ri + 1 ;
                        tmp[ri].guid = cursor.getGuid("ItemGUID");
                        cursor.getStr("Code");
                        // code holds the account's GUID, and loadAccounts later passes it to
                        // accountEdit.setGUID. balance holds the item's Rate, not an account
                        // balance.
                        tmp[ri].code = cursor.getGuid("GUID");
                        tmp[ri].name = cursor.getStr("Name");
                        tmp[ri].balance = cursor.getDouble("Rate");

                        cursor.moveToNext();
                    }
                }
                finally
                {
                    // The cursor is closed even when a read throws. The outer catch then logs
                    // "Acc264", leaving itemCount as set and the remaining items null.
                    if ( cursor != null )
                        cursor.close();
                }
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc264" , e ) ;
            }
        }
        else // Nothing selected
        {
            itemCount = 0 ;
        }
    }

    /**
     * Shows a yes/no dialog that cannot be dismissed by back or an outside tap, so the user must
     * choose. Yes hands this adapter and the guid to DialogClickListener3, and no goes to
     * DialogClickListener4.
     */
    public final void confirmDelete( final String guid)
    {
        final CardAccounts cardListActivity = cardAccounts ;
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(cardListActivity);

            builder.setMessage(cardListActivity.getLang(R.string.caption_delete_confirm ));
            builder.setCancelable(false);

            builder.setPositiveButton(cardListActivity.getLang(R.string.action_yes),
                    new DialogClickListener3(this , guid , 0 ));
            builder.setNegativeButton(cardListActivity.getLang(R.string.action_no), new DialogClickListener4(0));

            // Create the alert dialog
            final AlertDialog alertDialog = builder.create();

            // Show the alert dialog
            alertDialog.show() ;
        }
        catch (Exception e)
        {
            ArbGlobal.addError( "DB029" , e ) ;
        }
    }

    /**
     * Posts a UiTask for this adapter through runOnUiThread, so callers on any thread can ask for
     * a UI update. Failures are logged under "Acc1228".
     */
    public final void refreshUi()
    {
        try
        {
            cardAccounts.runOnUiThread(new UiTask(this , 0 ));
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc1228" , e ) ;
        }
    }

    /**
     * Does nothing when the app is read-only, or while an earlier dialog is still showing, so
     * repeated taps cannot stack dialogs. addMode true opens an empty dialog, and false fills it
     * from the selected item.
     */
    public final void loadAccounts(final boolean addMode)
    {
        final CardAccounts cardListActivity = cardAccounts ;

        // First check if not readonly
        if ( ! readOnly )
        {
            try
            {
                // First check if dialog not showing
                if (dlgMessage == null || !dlgMessage.isShowing())
                {
                    dlgMessage = new LocalizedDialog(cardListActivity , R.layout.dialog_account_3, R.string.caption_dialog_account) ;
                    dlgMessage.applyAutoArabicLayout(true) ;

                    accountEdit = ((AccountsEdit) dlgMessage.findViewById( R.id.f_accountCode));

                    accountEdit.labelView = (TextView) dlgMessage.findViewById(R.id.f_textItemName) ;

                    // The account picker is filled here, before edit mode applies the selected
                    // account's GUID below.
                    accountEdit.loadLeafAccounts(cardListActivity);

                    rateEdit = ((ArbDBEditText) dlgMessage.findViewById( R.id.f_numBalance));

                    // Request input
                    Button btnOk = dlgMessage.findViewById(R.id.f_btnOk);

                    // The OK and Cancel buttons get the same listener type with mode 1, so only
                    // their tags tell them apart: 1 for add, 2 for edit and 0 for cancel.
                    if (addMode )
                        btnOk.setTag( Integer.valueOf(1) ) ;
                    else
                        btnOk.setTag( Integer.valueOf(2) ) ;

                    btnOk.setOnClickListener(new AccountItemClickListener(this , 1 ));

                    Button btnCancel = dlgMessage.findViewById(R.id.f_btnCancel);
                    btnCancel.setTag( Integer.valueOf(0) ) ;
                    btnCancel.setOnClickListener(new AccountItemClickListener(this , 1 ));

                    // With selectedPosition still -1, items[-1] throws. The catch logs "Acc701",
                    // and the dialog is built but never shown, so the next call builds a fresh
                    // one.
                    if ( addMode == false )
                    {
                        {
                            accountEdit.setGUID(items[selectedPosition].code ) ;

                            rateEdit.setText( AppStorage.trimZeroDecimal(items[selectedPosition].balance)) ;
                        }
                    }

                    // Without edit rights the dialog's field_group is hidden. This matches getView
                    // hiding the rate column in each row.
                    if ( allowEdit == false )
                    {
                        dlgMessage.findViewById(R.id.field_group).setVisibility(View.GONE);
                    }

                    // Keep the dialog open on touch outside
                    dlgMessage.setCanceledOnTouchOutside(false);

                    // Show the message dialog
                    dlgMessage.show();
                }
            }
            catch ( Exception e)
            {
                ArbGlobal.addError("Acc701", e);
            }
        }
    }

    @Override
    public final int getCount()
    {
        return itemCount ;
    }

    /**
     * Returns the position itself, not the record. Code that needs the data looks it up in items.
     */
    @Override
    public final Object getItem(int position)
    {
        return position ;
    }

    @Override
    public final long getItemId(int position)
    {
        return position ;
    }

    @Override
    public final View getView( int position, View convertView, ViewGroup parent)
    {
        final CardAccounts cardListActivity = cardAccounts ;
        try
        {
            final LayoutInflater layoutInflater =  cardListActivity.getLayoutInflater();
            ColorizedRow rowViewHolder ;

            // New rows are inflated without a parent, and their view holder is stored as the
            // view's tag. Recycled rows reuse that holder, and the rate column's visibility needs
            // no resetting because allowEdit never changes.
            if (convertView == null)
            {
                rowViewHolder = new ColorizedRow() ;
                convertView = layoutInflater.inflate( R.layout.row_plain_3, null ) ;

                rowViewHolder.titleView = convertView.findViewById(R.id.f_textItemNumber) ;
                AppContext.applyTextStyle(rowViewHolder.titleView) ;

                rowViewHolder.subtitleView = convertView.findViewById(R.id.f_textName) ;
                AppContext.applyTextStyle(rowViewHolder.subtitleView) ;

                rowViewHolder.valueView = convertView.findViewById(R.id.f_textRate) ;
                AppContext.applyTextStyle(rowViewHolder.valueView) ;

                rowViewHolder.iconView = convertView.findViewById(R.id.f_imgEdit) ;
                rowViewHolder.rowLayout = convertView.findViewById(R.id.f_rowLayout) ;

                rowViewHolder.iconView.setVisibility(View.VISIBLE);

                if ( ! allowEdit )
                {
                    convertView.findViewById(R.id.f_layoutRate).setVisibility(View.GONE);
                }

                convertView.setTag(rowViewHolder);
            }
            else
            {
                rowViewHolder = (ColorizedRow) convertView.getTag();
            }

            // A null entry means loading stopped before this row. Its texts are cleared so a
            // recycled view does not show another row's data.
            if ( items[position] != null )
            {
                rowViewHolder.titleView.setText(Integer.toString(items[position].number)) ;
                rowViewHolder.subtitleView.setText(items[position].name);
                rowViewHolder.valueView.setText(AppStorage.formatNumberPlain(items[position].balance));

                // Tags and listeners are set on every bind, so a recycled view always reports its
                // current position when clicked.
                rowViewHolder.rowLayout.setTag(position) ;
                rowViewHolder.rowLayout.setOnClickListener(new AccountItemClickListener(this , 0 ));

                rowViewHolder.iconView.setTag(position) ;
                rowViewHolder.iconView.setOnClickListener(new AccountItemClickListener(this , 0 ));

                rowViewHolder.titleView.setTextColor(Color.BLACK);
                rowViewHolder.subtitleView.setTextColor(Color.BLACK);
                rowViewHolder.valueView.setTextColor(Color.BLACK);
            }
            else
            {
                rowViewHolder.titleView.setText("") ;
                rowViewHolder.subtitleView.setText("") ;
                rowViewHolder.valueView.setText("") ;

                rowViewHolder.rowLayout.setTag(position) ;
                rowViewHolder.rowLayout.setOnClickListener(new AccountItemClickListener(this , 0));

                rowViewHolder.iconView.setTag(position) ;
                rowViewHolder.iconView.setOnClickListener(new AccountItemClickListener(this , 0 ));
            }

            // The selected row wins over striping. For example, position 3 when unselected is odd
            // and gets oddRowColor, while position 4 gets evenRowColor.
            if ( selectedPosition == position )
            {
                rowViewHolder.setRowColor(selectedColor);
            }
            else
            {
                if (position % 2 == 0)
                    rowViewHolder.setRowColor(evenRowColor);
                else
                    rowViewHolder.setRowColor(oddRowColor);
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc036" , e) ;
        }

        return convertView;
    }
}
