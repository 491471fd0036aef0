/*
 * Click handler for rows of a PosOrderAdapter, reading the row position from the clicked view's
 * Integer tag. Type 0 only moves the selection and ignores positions past the end of orders. Any
 * other type first stores that order's title in the static PosOrderAdapter.selectedGuid and has
 * the adapter's activity search parts by it.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class SelectionClickListener implements View.OnClickListener
{
    public final int type;
    public final PosOrderAdapter adapter;
    
    public SelectionClickListener(final PosOrderAdapter adapter, final int type)
    {
        this.type = type;
        this.adapter = adapter;
    }
    
    @Override
    public final void onClick(final View v)
    {
        switch (type)
        {
            case 0:
                try
                {
                    // A missing or non-Integer tag throws here and the outer catch logs it; the
                    // inner catch covers a failure reading orders.
                    final int position = (Integer)(v.getTag());
                    if (position >= 0)
                    {
                        try
                        {
                            if (position < adapter.orders.length)
                            {
                                adapter.selectedIndex = position;
                                adapter.notifyDataSetChanged();
                            }
                        }
                        catch (Exception ex) { ArbGlobal.addError("Acc094", ex); }
                    }
                }
                catch (Exception ex) { ArbGlobal.addError("Acc094", ex); }
                return;
            default:
                try
                {
                    final int position = (Integer)(v.getTag());
                    // selectedGuid is stored before searchParts runs, so the owner already sees
                    // the new code. There is no bounds check here; a bad position is caught and
                    // logged.
                    final String code = PosOrderAdapter.selectedGuid = adapter.orders[position].title;
                    adapter.activity.searchParts(code);
                    // selectedIndex moves only after searchParts returns. If the search throws,
                    // the row is not highlighted, though selectedGuid already holds the new title.
                    adapter.selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
                catch (Exception ex) { ArbGlobal.addError("Acc094", ex); }
                return;
        }
    }
}
