/*
 * Shows one row of five permission flags (view, add, modify, delete, browse) for each key name and
 * saves them as UserPower rows. The constructor builds a CardItem per key, in the order of
 * keyNames. It copies the flags from an existing UserPower row under parentGUID with a matching
 * KeyName, and otherwise sets every flag to 1. getView draws each flag as a checked or unchecked
 * icon. Each row area gets a ToggleClickListener with a mode number, and those listeners act on
 * powers. savePowers later inserts every item as a new row.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

public final class UserPowerAdapter extends BaseAdapter
{
    /**
     * Host activity, used for its layout inflater in getView.
     */
    public CardUsers cardUsers;
    public int itemCount = 0 ;
    /**
     * Holds one entry per key name, indexed the same way as the titles, keyNames and descriptions
     * arrays passed to the constructor.
     */
    public CardItem[] powers ;
    public final boolean editable ;

    /**
     * Background for odd rows, while even rows are white.
     */
    public int highlightColor = 0 ;

    /**
     * titles and descriptions are indexed by key position, so they must be at least as long as
     * keyNames. descriptions may be null, which gives empty descriptions. Any failure is logged
     * under "Acc867" together with the query text.
     */
    public UserPowerAdapter (final CardUsers cardUsers , final String parentGUID ,
                             final String[] titles , final String[] keyNames , final String[] descriptions , final boolean editable)
    {
        this.editable = editable ;

        String sqlGeneral = "" ;
        try
        {
            highlightColor = AppContext.getAlternateRowColor() ;
            itemCount = keyNames.length ;
            powers = new CardItem[keyNames.length] ;

            this.cardUsers = cardUsers ;

            String keyNamesSQL = "" ;
            // Builds a comma-separated quoted list. For example, keys A and B give "'A', 'B'".
            // With no keys the list stays empty and the KeyName filter is left out.
            for ( int index = 0 ; index < keyNames.length ; index++ )
            {
                if ( keyNamesSQL.equals("") )
                {
                    keyNamesSQL = "'" + keyNames[index] + "'" ;
                }
                else
                {
                    keyNamesSQL = keyNamesSQL + ", '" + keyNames[index] + "'" ;
                }
            }

            sqlGeneral = " select * from UserPower " +
                            " where ParentGUID = '" + parentGUID + "'" ;

            if ( ! keyNamesSQL.equals("") )
            {
                sqlGeneral = sqlGeneral + " and KeyName in (" + keyNamesSQL + ")" ;
            }

            ArbDbCursor cursorGeneral = null ;
            try
            {
                cursorGeneral = AppContext.getDatabase().rawQuery(sqlGeneral);

                int powersIndex = -1 ;
                // The cursor is rewound and scanned again for every key, and the first row whose
                // KeyName matches supplies the flags.
                for (int index = 0; index < keyNames.length; index++)
                {
                    powersIndex++ ;
                    powers[powersIndex] = new CardItem();

                    powers[powersIndex].keyName = "" ;
                    powers[powersIndex].number = 0 ;
                    powers[powersIndex].title = "" ;
                    powers[powersIndex].description = "" ;

                    powers[powersIndex].viewPower = 1 ;
                    powers[powersIndex].addPower = 1 ;
                    powers[powersIndex].modifiedPower = 1 ;
                    powers[powersIndex].deletePower = 1 ;
                    powers[powersIndex].browsePower = 1 ;

                    final CardItem cardItemTemp = powers[powersIndex] ;

                    int items = 1 ;

                    {
                        // number is 1-based, so the first key gets 1.
                        cardItemTemp.number = index + items ;
                        cardItemTemp.title = titles[index] ;
                        cardItemTemp.keyName = keyNames[index] ;
                        if ( descriptions != null )
                            cardItemTemp.description = descriptions[index] ;
                        else
                            cardItemTemp.description = "" ;

                        boolean needInsert = true ;

                        cursorGeneral.moveToFirst() ;
                        while (!cursorGeneral.isAfterLast() && needInsert )
                        {
                            // Loop item
                            if (cursorGeneral.getGuid("KeyName").equals(keyNames[index]))
                            {
                                // The row GUID is read but not kept
                                cursorGeneral.getGuid("GUID") ;

                                cardItemTemp.viewPower = cursorGeneral.getInt("ViewID");
                                cardItemTemp.addPower = cursorGeneral.getInt("AddID");
                                cardItemTemp.modifiedPower = cursorGeneral.getInt("ModifiedID");
                                cardItemTemp.deletePower = cursorGeneral.getInt("DeleteID");
                                cardItemTemp.browsePower = cursorGeneral.getInt("BrowseID");

                                needInsert = false ;
                            }

                            cursorGeneral.moveToNext();
                        }

                        // When no row matches the key, all five flags are 1, the same as the
                        // preset values.
                        if ( needInsert )
                        {
                            ArbSQLGlobal.newGuid() ;
                            cardItemTemp.viewPower = 1 ;
                            cardItemTemp.addPower = 1 ;
                            cardItemTemp.modifiedPower = 1 ;
                            cardItemTemp.deletePower = 1 ;
                            cardItemTemp.browsePower = 1 ;
                        }
                    }
                }
            }
            finally
            {
                if ( cursorGeneral != null )
                    cursorGeneral.close();
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc867" , e , sqlGeneral) ;
        }
    }

    /**
     * Inserts one UserPower row per item, with Number 1 to itemCount, a new GUID each, the item's
     * five flags, parentGUID and the current user's GUID. The method does nothing when parentGUID
     * is the all-zero constant.
     */
    public final void savePowers(final String parentGUID )
    {
        final CardItem[] tmp = powers ;
        if ( ! parentGUID.equals("00000000-0000-0000-0000-000000000000") )
        {
            try
            {
                int number = 0 ;
                int i = -1 ;
                // A statement is compiled for each row and closed in finally. An exception ends
                // the loop and is logged under "Acc122", and rows inserted before it are not
                // removed by this method.
                while (++i < itemCount)
                {
                    number++ ;

                    // Insert values
                    ArbDbStatement stmtUpdate = AppContext.getDatabase().
                                    compileStatement(" insert into UserPower " +
                                                    " (Number, GUID, KeyName, ViewID, AddID, ModifiedID, DeleteID, BrowseID, ParentGUID, UserGUID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " ) ;
                    try
                    {
                    stmtUpdate.bindInt(1, number);
                    stmtUpdate.bindGuid(2, ArbSQLGlobal.newGuid());
                    stmtUpdate.bindStr(3, tmp[i].keyName);

                    stmtUpdate.bindInt(4, tmp[i].viewPower);
                    stmtUpdate.bindInt(5, tmp[i].addPower);
                    stmtUpdate.bindInt(6, tmp[i].modifiedPower);
                    stmtUpdate.bindInt(7, tmp[i].deletePower);
                    stmtUpdate.bindInt(8, tmp[i].browsePower);

                    stmtUpdate.bindGuid(9, parentGUID);
                    stmtUpdate.bindGuid(10, AppContext.currentUserGuid);

                    stmtUpdate.executeInsert();
                    }
                    finally
                    {
                        stmtUpdate.close();
                    }
                }
            }
            catch (Exception e)
            {
                ArbGlobal.addError("Acc122" , e ) ;
            }
        }
    }

    @Override
    public final int getCount()
    {
        return itemCount ;
    }

    @Override
    public final Object getItem(final int position)
    {
        return position ;
    }

    @Override
    public final long getItemId(final int position)
    {
        return position ;
    }

    @Override
    public final View getView( final int position , View convertView , final ViewGroup parent)
    {
        final CardItem[] tmp = powers ;
        try
        {
            final LayoutInflater layoutInflater =  cardUsers.getLayoutInflater();
            UserPowerRowViews rowViewHolder = null ;

            // Row areas are hidden only when the view is first inflated. That stays correct for
            // recycled views because editable never changes.
            if (convertView == null)
            {
                rowViewHolder = new UserPowerRowViews() ;
                convertView = layoutInflater.inflate(R.layout.row_objects_6, null);

                rowViewHolder.titleView = convertView.findViewById(R.id.f_textTitle) ;
                AppContext.applyTextStyle(rowViewHolder.titleView) ;

                rowViewHolder.subtitleView = convertView.findViewById(R.id.f_textSubtitle) ;
                AppContext.applyTextStyle(rowViewHolder.subtitleView) ;

                rowViewHolder.valueView = convertView.findViewById(R.id.f_textValue) ;
                AppContext.applyTextStyle(rowViewHolder.valueView) ;

                rowViewHolder.iconView = convertView.findViewById(R.id.f_imgView) ;

                rowViewHolder.arrowView = convertView.findViewById(R.id.f_imgViewA) ;
                rowViewHolder.checkView = convertView.findViewById(R.id.f_imgViewC) ;

                rowViewHolder.flagView = convertView.findViewById(R.id.f_imgViewF) ;
                rowViewHolder.editView = convertView.findViewById(R.id.f_imgViewE) ;

                rowViewHolder.firstLayout = convertView.findViewById(R.id.f_rowLayoutI) ;
                rowViewHolder.firstLayout.setTag(position) ;
                // The mode numbers by area are: first 4, second 0, third 3, fourth 2 and fifth 1.
                // When the rows are not editable, only the first area stays visible.
                rowViewHolder.firstLayout.setOnClickListener(new ToggleClickListener(this , 4 ));

                rowViewHolder.secondLayout = convertView.findViewById(R.id.f_rowLayoutJ) ;
                rowViewHolder.secondLayout.setTag(position) ;
                rowViewHolder.secondLayout.setOnClickListener(new ToggleClickListener(this , 0 ));

                rowViewHolder.thirdLayout = convertView.findViewById(R.id.f_rowLayoutK) ;
                rowViewHolder.thirdLayout.setTag(position) ;
                rowViewHolder.thirdLayout.setOnClickListener(new ToggleClickListener(this , 3 ));

                rowViewHolder.fourthLayout = convertView.findViewById(R.id.f_rowLayoutL) ;
                rowViewHolder.fourthLayout.setTag(position) ;
                rowViewHolder.fourthLayout.setOnClickListener(new ToggleClickListener(this , 2 ));

                rowViewHolder.fifthLayout = convertView.findViewById(R.id.f_rowLayoutM) ;
                rowViewHolder.fifthLayout.setTag(position) ;
                rowViewHolder.fifthLayout.setOnClickListener(new ToggleClickListener(this , 1 ));

                convertView.setTag(rowViewHolder);

                if ( ! editable )
                {
                    rowViewHolder.secondLayout.setVisibility(View.GONE);
                    rowViewHolder.thirdLayout.setVisibility(View.GONE);
                    rowViewHolder.fourthLayout.setVisibility(View.GONE);
                    rowViewHolder.fifthLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                rowViewHolder = (UserPowerRowViews) convertView.getTag();
            }

            if ( tmp[position] != null )
            {
                 rowViewHolder.titleView.setText(Integer.toString(tmp[position].number)) ;
                 rowViewHolder.subtitleView.setText(tmp[position].title);
                 rowViewHolder.valueView.setText(tmp[position].description);

                 // Only the value 1 shows the checked icon, and any other stored value shows the
                 // unchecked one. The flags map to icons as view to iconView, add to arrowView,
                 // modify to checkView, delete to flagView and browse to editView.
                 if ( tmp[position].viewPower == 1 )
                    rowViewHolder.iconView.setImageResource(R.drawable.ic_check_1 );
                else
                     rowViewHolder.iconView.setImageResource(R.drawable.ic_check_0 );

                if ( tmp[position].addPower == 1 )
                    rowViewHolder.arrowView.setImageResource(R.drawable.ic_check_1 );
                else
                    rowViewHolder.arrowView.setImageResource(R.drawable.ic_check_0 );

                if ( tmp[position].modifiedPower == 1 )
                    rowViewHolder.checkView.setImageResource(R.drawable.ic_check_1 );
                else
                    rowViewHolder.checkView.setImageResource(R.drawable.ic_check_0 );

                if ( tmp[position].deletePower == 1 )
                    rowViewHolder.flagView.setImageResource(R.drawable.ic_check_1 );
                else
                    rowViewHolder.flagView.setImageResource(R.drawable.ic_check_0 );

                if ( tmp[position].browsePower == 1 )
                    rowViewHolder.editView.setImageResource(R.drawable.ic_check_1 );
                else
                    rowViewHolder.editView.setImageResource(R.drawable.ic_check_0 );

                // Tags and listeners are set again on every bind, so a recycled row reports its
                // current position and not the one it was inflated for.
                rowViewHolder.firstLayout.setTag(position) ;
                rowViewHolder.firstLayout.setOnClickListener(new ToggleClickListener(this , 4));

                rowViewHolder.secondLayout.setTag(position) ;
                rowViewHolder.secondLayout.setOnClickListener(new ToggleClickListener(this , 0));

                rowViewHolder.thirdLayout.setTag(position) ;
                rowViewHolder.thirdLayout.setOnClickListener(new ToggleClickListener(this , 3));

                rowViewHolder.fourthLayout.setTag(position) ;
                rowViewHolder.fourthLayout.setOnClickListener(new ToggleClickListener(this , 2));

                rowViewHolder.fifthLayout.setTag(position) ;
                rowViewHolder.fifthLayout.setOnClickListener(new ToggleClickListener(this , 1));
            }
            else
            {
                rowViewHolder.titleView.setText("") ;
                rowViewHolder.subtitleView.setText("");
                rowViewHolder.valueView.setText("");
            }

            // Rows alternate, so position 0 is white and position 1 gets highlightColor.
            if (position % 2 == 0)
            {
                rowViewHolder.setRowBackground(Color.WHITE);
            }
            else
            {
                rowViewHolder.setRowBackground(highlightColor);
            }
        }
        catch (Exception e)
        {
            ArbGlobal.addError("Acc340" , e) ;
        }

        return convertView;
    }
}
