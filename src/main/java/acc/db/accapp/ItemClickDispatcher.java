/*
 * Handles list-item clicks by kind. Kind 0 treats owner as a SearchActivity and adapter as a
 * SearchResultAdapter, and any other kind treats them as a MaterialSearchDialog and an
 * ItemListAdapter. Each handler looks up the clicked row by position, ignores a null row, reports
 * the row and dismisses the owner's dialog.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.AdapterView;

import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public ItemClickDispatcher(Object obj, ArbBaseAdapter ArbBaseAdapterVar, int i) {
        this.kind = i;
        this.owner = obj;
        this.adapter = ArbBaseAdapterVar;
    }

    /**
     * Reports the row's GUID to the dialog's callback when one is set. The dialog is dismissed
     * even if the callback throws, with the error logged under Acc300.
     */
    private static void barcodeAdapterItemClick(final ItemClickDispatcher dispatch, final View view, final int position, final long id) {
        MaterialSearchDialog searchDialog = (MaterialSearchDialog) dispatch.owner;
        ItemListAdapter myAdapter = (ItemListAdapter) dispatch.adapter;
        RowItem rowItem = myAdapter.rows[position];
        if (rowItem != null) {
            String selectedGuid = rowItem.guid;
            try {
                GuidListener guidListener = searchDialog.callback;
                if (guidListener != null) {
                    guidListener.onGuidSet(selectedGuid);
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc300", e);
            }
            searchDialog.dialog.dismiss();
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch (this.kind) {
            case 0:
                unitSearchResultClick(this, view, position, id);
                return;
            default:
                barcodeAdapterItemClick(this, view, position, id);
                return;
        }
    }

    public final int kind;
    public final ArbBaseAdapter adapter;
    public final Object owner;

    /**
     * Reports the row's number and GUID to the activity. If onItemPicked throws, the dialog stays
     * open and the error is logged under DB025.
     */
    private static void unitSearchResultClick(final ItemClickDispatcher dispatch, final View view, final int position, final long id) {
        final SearchActivity activity = (SearchActivity) dispatch.owner;
        final SearchResultAdapter listAdapter2 = (SearchResultAdapter) dispatch.adapter;
        final AccountRow row = listAdapter2.items[position];
        if (row != null) {
            try {
                activity.onItemPicked(row.number, row.guid);
                activity.searchDialog.dismiss();
            } catch (final Exception e2) {
                ArbGlobal.addError("DB025", e2);
            }
        }
    }
}
