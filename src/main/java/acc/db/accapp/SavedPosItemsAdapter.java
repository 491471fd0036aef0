/*
 * Shows the lines of one saved POS sale in a dialog list and copies the chosen ones onto the
 * current bill. The constructor reads the sale's lines once into items and sets count, which
 * getCount reports. getView binds items by index and recycles row views through a
 * SavedPosItemRowViews tag. addSelectedToSale adds every line whose enteredQty is above zero to
 * the activity, with discount and extra scaled to the entered quantity.
 */
package acc.db.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbGlobal;

public final class SavedPosItemsAdapter extends ArbBaseAdapter {
    public final acc.db.accapp.PosBillActivity activity;

    public android.app.Dialog dialog;

    public PosItemRow[] items;

    /**
     * Set from isVat; when false, LinearLayoutC4 is hidden in each inflated row.
     */
    public boolean showInclusive;

    /**
     * Set from isExtraValue; when false, LinearLayoutC5 is hidden.
     */
    public boolean showExclusive;

    /**
     * Set from isDiscValue; when false, LinearLayoutC6 is hidden.
     */
    public boolean showExtra;

    /**
     * Background for odd-indexed rows that are not selected; even rows get -1.
     */
    public int stripeColor = 0;

    /**
     * -1 means no row is selected.
     */
    public int selectedIndex = -1;

    public int selectedColor = -1;

    /**
     * Number of lines read by the constructor, or 0 if loading failed, which empties the list.
     */
    public int count = 0;

    public int getCount() {
        return count;
    }

    public Object getItem(int position) {
        // Returns the position itself, boxed.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int index, View convertView, ViewGroup parent) {
        final PosItemRow[] it = items;
        View v = convertView;
        try {
            SavedPosItemRowViews x;
            // The inflater comes from the dialog, so the rows are built in the dialog's context.
            final LayoutInflater inflater = dialog.getLayoutInflater();
            // The holder and the column visibility are set only on first inflation; recycled views
            // reuse them through the tag, which is correct because the show flags never change.
            if (v == null) {
                v = inflater.inflate(R.layout.item, null);
                x = new SavedPosItemRowViews();
                x.cell1 = v.findViewById(R.id.textViewC1);
                x.cell2 = v.findViewById(R.id.textViewC2);
                x.cell4 = v.findViewById(R.id.textViewC4);
                x.cell3 = v.findViewById(R.id.textViewC3);
                x.cell6 = v.findViewById(R.id.textViewC6);
                x.cell5 = v.findViewById(R.id.textViewC5);
                x.cell7 = v.findViewById(R.id.textViewC7);
                x.cell8 = v.findViewById(R.id.textViewC8);
                AppContext.applyTextStyle(x.cell1);
                AppContext.applyTextStyle(x.cell2);
                AppContext.applyTextStyle(x.cell4);
                AppContext.applyTextStyle(x.cell3);
                AppContext.applyTextStyle(x.cell6);
                AppContext.applyTextStyle(x.cell5);
                AppContext.applyTextStyle(x.cell7);
                AppContext.applyTextStyle(x.cell8);
                if (!showInclusive)
                    v.findViewById(R.id.LinearLayoutC4).setVisibility(View.GONE);
                if (!showExclusive)
                    v.findViewById(R.id.LinearLayoutC5).setVisibility(View.GONE);
                if (!showExtra)
                    v.findViewById(R.id.LinearLayoutC6).setVisibility(View.GONE);
                v.setTag(x);
            } else {
                x = (SavedPosItemRowViews) v.getTag();
            }
            // A null entry blanks every cell so a recycled view shows no stale text.
            if (it[index] != null) {
                x.cell1.setText(it[index].name);
                x.cell2.setText(it[index].unit);
                x.cell3.setText(AppStorage.formatWithQtyDecimals(it[index].qty, false));
                x.cell4.setText(AppStorage.formatAmount(it[index].price, false));
                x.cell5.setText(AppStorage.formatAmount(it[index].extra, false));
                x.cell6.setText(AppStorage.formatAmount(it[index].discount, false));
                x.cell7.setText(AppStorage.formatAmount(it[index].vat, false));
                x.cell8.setText(AppStorage.formatAmount(it[index].enteredQty, false));
            } else {
                x.cell1.setText("");
                x.cell2.setText("");
                x.cell3.setText("");
                x.cell4.setText("");
                x.cell5.setText("");
                x.cell6.setText("");
                x.cell7.setText("");
                x.cell8.setText("");
            }

            // Selection takes priority over striping: an unselected index 3 gets stripeColor,
            // index 4 gets -1.
            if (selectedIndex == index) {
                x.setRowBackground(selectedColor);
            } else if (index % 2 == 0) {
                x.setRowBackground(-1);
            } else {
                x.setRowBackground(stripeColor);
            }
            // Text colour is reset on every bind, because recycled views may carry an earlier
            // colour.
            x.resetRowTextColor();
        } catch (Exception e) {
            ArbGlobal.addError("Acc308", e);
        }
        final acc.db.accapp.PosBillActivity s = activity;
        // refreshSystem runs on each bind, falling back to the main activity when there is no POS
        // activity.
        if (s == null)
            refreshSystem(AppContext.mainActivity);
        else
            refreshSystem(s);
        return v;
    }

    public SavedPosItemsAdapter(acc.db.accapp.PosBillActivity _form, android.app.Dialog _dialog, String saleGuid, CustomerSettings _onEvent, ListView _listView) {
        activity = _form;
        try {
            stripeColor = AppContext.mainActivity.getResources().getColor(R.color.om_suggest_suggestion_background_more);
            selectedColor = AppContext.mainActivity.getResources().getColor(R.color.white_full_active);

            showInclusive = _onEvent.isVat;
            showExclusive = _onEvent.isExtraValue;
            showExtra = _onEvent.isDiscValue;
            dialog = _dialog;
            ArbDbCursor t = null;
            try {
                int i = -1;
                // Lines come in Number order. A Unity value of 1 to 4 picks the name and factor of
                // Unit2 to Unit5, and any other value picks the base unit with factor 1.
                final String sql = " select " +
                        " it.VATInclusive, it.VATExclusive, it.VATCelsius, it.MaterialGUID as MaterialGUID, Materials." +
                        AppContext.getNameColumn() +
                        " as MaterialName, it.Price as Price, it.Qty as Qty, " +
                        " it.Unity as UnityID, " +
                        " case it.Unity " +
                        "   When 1 then Materials.Unit2 " +
                        "   When 2 then Materials.Unit3 " +
                        "   When 3 then Materials.Unit4 " +
                        "   When 4 then Materials.Unit5 " +
                        "   else Materials.Unity " +
                        " end as UnityName, " +
                        " case it.Unity " +
                        "   When 1 then Materials.Unit2Fact " +
                        "   When 2 then Materials.Unit3Fact " +
                        "   When 3 then Materials.Unit4Fact " +
                        "   When 4 then Materials.Unit5Fact " +
                        "   else 1 " +
                        " end as Fact, " +
                        " it.Disc, it.Extra, it.BonusQty, " +
                        " it.VatGUID, Materials.Type as MatType, it.Size as SizeItems " +
                        " from Pos " +
                        " inner join PosItems as it on it.ParentGUID = Pos.GUID " +
                        " inner join Materials on Materials.GUID = it.MaterialGUID " +
                        " where Pos.GUID = '" + String.valueOf(saleGuid).replace("'", "''") + "' " +
                        " order by it.Number ";
                t = AppContext.getDatabase().rawQuery(sql);
                // The array and count are both sized from the row count, so the loop fills every
                // slot.
                items = new PosItemRow[count = t.getCountRow()];
                t.moveToFirst();
                while (!t.isAfterLast()) {
                    ++i;
                    items[i] = new PosItemRow();
                    // Defaults are set first and then overwritten from the cursor below.
                    items[i].guid = "";
                    items[i].name = "";
                    items[i].unit = "";
                    items[i].unitId = 0;
                    items[i].qty = 0;
                    items[i].price = 0;
                    items[i].discount = 0;
                    items[i].extra = 0;
                    items[i].vat = 0;
                    items[i].enteredQty = 0;
                    items[i].factor = 1;
                    items[i].guid = t.getGuid("MaterialGUID");
                    items[i].unit = t.getStr("UnityName");
                    items[i].name = t.getStr("MaterialName");
                    items[i].price = t.getDouble("Price");
                    // The quantity is shown in the line's chosen unit: a stored Qty of 24 with
                    // Fact 12 gives 2.
                    items[i].qty = t.getDouble("Qty") / t.getDouble("Fact");
                    items[i].discount = t.getDouble("Disc");
                    items[i].extra = t.getDouble("Extra");
                    // Difference of the two VAT columns; for example 15 and 5 give 10.
                    items[i].vat = t.getDouble("VATExclusive") - t.getDouble("VATInclusive");
                    items[i].factor = t.getDouble("Fact");
                    items[i].unitId = t.getInt("UnityID");
                    t.moveToNext();
                }
            } finally {
                if (t != null)
                    t.close();
            }
            // The click listener is attached only after the load succeeds.
            _listView.setOnItemClickListener(new ListRowClickDispatcher(this, 8));
        } catch (Exception e) {
            ArbGlobal.addError("Acc092", e);
            count = 0;
        }
    }

    /**
     * Returns true if at least one line was added, and false when items is null or no line has an
     * entered quantity.
     */
    public boolean addSelectedToSale() {
        boolean status = false;
        if (items == null)
            return false;
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null)
                continue;
            final double enteredQty = items[i].enteredQty;
            // Written as !(x > 0), so zero, negative and NaN quantities are all skipped.
            if (!(enteredQty > 0))
                continue;
            status = true;

            String itemGuid = items[i].guid;
            double discount = items[i].discount;
            double quantity = items[i].qty;
            // Discount and extra are prorated per unit: a discount of 6 on quantity 3 with 1
            // entered gives 2.
            double discValue = discount / quantity * enteredQty;
            double extraValue = items[i].extra / quantity * enteredQty;

            double price = items[i].price;
            int unitId = items[i].unitId;
            String unitName = items[i].unit;
            String newItemGuid = "";
            String sizeGuid = "";
            double fact = items[i].factor;
            int gift = 0;
            activity.addItem(itemGuid, enteredQty, price, unitId, unitName, sizeGuid, fact, newItemGuid, "", true, true, gift, discValue, extraValue);
        }
        return status;
    }

}
