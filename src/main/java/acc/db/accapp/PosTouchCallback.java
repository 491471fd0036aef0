/*
 * Event callback for a search dialog on a POS touch screen, acting on the chosen row. Mode 0
 * changes the bill note by GUID or by text; any other mode applies the row's name as a note and
 * can add its value to the selected item. Both paths close the search dialog when they succeed.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class PosTouchCallback
        implements EventCallback
{

    public final int mode ;
    public final PosTouchBase base ;
    public final SearchDialog owner ;
    public PosTouchCallback(PosTouchBase base, SearchDialog owner, int mode){
        this.mode = mode ;
        this.base = base ;
        this.owner = owner ;
    }

    @Override
    public final void onEvent(AccountRow it) {
        switch (mode)
        {
            case 0 :
                try
                {
                    // Chooses between the two note handlers: a non-zero GUID passes the GUID, and
                    // otherwise the row's notes text is passed.
                    boolean nullGuid = it.extra0Guid.equals("00000000-0000-0000-0000-000000000000");

                    PosTouchBase activity = base;

                    try
                    {
                        if (!nullGuid)
                        {
                            activity.onNoteChanged(it.extra0Guid);
                        }
                        else
                        {
                            activity.onDiscountNoteChanged(it.notes);
                        }

                        owner.close();

                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc830", ex);
                    }


                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc830", ex);
                }

                break ;

            default :
                try {
                    // Assigning base to a PosBillActivity variable means the touch screen is used
                    // through its bill activity type here.
                    PosBillActivity activity = base ;
                    String mes = it.name ;

                    activity.billItems.applyNote(mes);

                    PosItemsAdapter adapter2 = activity.billItems;

                    double value = ArbConvert.StrToDouble(it.hold1);

                    int rowIndex = adapter2.selectedIndex;
                    // The value is added only when an item row is selected and hold1 parses to a
                    // non-zero number.
                    if (rowIndex != -1 && value != 0)
                    {
                        try
                        {
                            PosItemData record = adapter2.items[rowIndex];

                            if (record.isEditable)
                            {
                                // Adds to the row's extra amount, for example 2 plus a hold1 of
                                // "1.5" gives 3.5, and only on editable rows; the remainder is
                                // then recomputed and the adapter refreshed.
                                record.extra += value;

                                record.applyRemainder(adapter2.lockedRows, adapter2.showFieldT);

                                adapter2.onReset();
                                adapter2.refresh();
                            }
                        }
                        catch (Exception ex)
                        {
                            ArbGlobal.addError("Acc726", ex);
                        }
                    }

                    // Reached after a failed row update too, because the inner catch logs and
                    // continues, so the dialog still closes.
                    owner.close();


                } catch (Exception ex) {
                    ArbGlobal.addError("Acc830", ex);
                }
        }
    }
}
