/*
 * Backs the point-of-sale bill's item list. It holds the bill rows in the inherited items array,
 * draws each row into the ListView, edits the selected row, validates the bill and writes the rows
 * back to the database. configure copies the display options and calls loadItems, which reads
 * PosItems joined with Materials, stock and taxes and turns stored base quantities and
 * base-currency amounts into per-unit, bill-currency values; saveItems and saveBill reverse that
 * conversion. selectedIndex is the shared cursor for all edit methods. After changing a row, they
 * call onReset to hand the serialized rows to mainActivity.sendToCustomerScreen and refresh to
 * redraw on the UI thread. serialize and parseItems form a text round trip of the rows.
 */
package acc.db.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;

/**
 * Extends MaterialRowAdapter, whose items, itemCount, selectedIndex, scannedCount, lockedRows,
 * showFieldT, defaultGuid, parentGuid, listView and activity fields this class reads and resets
 * without declaring them.
 */
public final class PosItemsAdapter extends MaterialRowAdapter {

    /**
     * Always true, so getView switches a row's buttons only between visible and invisible, never
     * gone.
     */
    public final boolean showBadge = true;

    /**
     * Always true, so getView never hides the section cell.
     */
    public final boolean showSection = true;

    /**
     * When true, getView looks up the left and right image buttons and decides per row which
     * optional cells to show, based on whether each holds a value; set by configure.
     */
    public boolean showImages = false;

    /**
     * Together with showImages, hides both image buttons and the edit image on every bound row.
     */
    public boolean hideImages = false;

    /**
     * Lets decreaseQty bring a quantity to exactly zero; copied from options.allowZero in
     * configure.
     */
    public boolean allowZero = true;

    /**
     * Shows the size column and gives its cell its own click code in getView; copied from
     * options.isFieldSize.
     */
    public boolean showColumnD = false;

    /**
     * Shows the colour column and gives its cell its own click code in getView; copied from
     * options.isFieldColor.
     */
    public boolean showColumnE = false;

    /**
     * Layout resource inflated for each new row view in getView; it is 0 until configure sets it.
     */
    public int layoutRes = 0;

    /**
     * Only when this is false does getView attach per-cell click listeners to the number,
     * quantity, price, section and detail cells.
     */
    public boolean editable = false;

    /**
     * Activity that supplies the exchange rate, store, currency, message dialogs and the UI
     * thread; most methods rely on it being non-null.
     */
    public final PosBillActivity host;

    /**
     * Material GUID that may appear on at most one active row; validate fails with its own message
     * when it appears more than once.
     */
    public String currentGuid = "00000000-0000-0000-0000-000000000000";

    /**
     * When 1, loadItems turns negative stored quantities positive; copied from options.signMode.
     */
    public int signMode = 0;

    /**
     * NumberOrder given to appended rows. loadItems sets it to one above the highest NumberOrder
     * read, so a bill whose rows reach 3 gives appended rows 4; configure resets it to 1 first.
     */
    public int maxNumber = 1;

    /**
     * Row display options, copied from the pattern settings by configure.
     */
    public boolean showUnity = false;
    public boolean showBarcode = false;
    public boolean showExpireDate = false;
    public boolean showNotes = false;
    public boolean showVat = false;
    public boolean showVatCelsius = false;
    public boolean showBonus = false;
    public boolean showDiscount = false;
    public boolean showDiscountCelsius = false;
    public boolean showExtra = false;
    public boolean showExtraCelsius = false;
    public boolean showOriginalQty = false;
    public boolean highlightAppended = false;
    public boolean allowPriceChange = false;
    public boolean priceEditable = true;
    public int amountsMode = 0;
    /**
     * Reset to -1 by configure together with selectedIndex.
     */
    public int lastSelectedIndex = -1;
    /**
     * Set to load the given rows as a new bill even when a bill GUID is given.
     */
    public boolean flagD = false;
    /**
     * Text colour for appended, changed rows when highlightAppended is on; the constructor
     * replaces the black default with the resource text colour.
     */
    public int textColor3 = Color.BLACK;
    /**
     * Background colours by row state, -1 until set; configure fills oddRowColor and
     * selectedRowColor from AppContext.
     */
    public int oddRowColor = -1;
    public int evenRowColor = -1;
    public int selectedRowColor = -1;

    /**
     * Wires the list so that a tap on any row selects it through onItemSelected, then builds the
     * header via setupHeader; a failure in either step is logged under Acc817 and the adapter is
     * still created.
     */
    public PosItemsAdapter(PosBillActivity host, ListView listView) {
        this.listView = listView;
        this.host = host;
        activity = host;
        // Reads the colour through AppContext.mainActivity rather than host, so that activity must
        // already exist.
        textColor3 = AppContext.mainActivity.getResources().getColor(R.color.text_color);
        try {
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemSelected(position);
                }
            });
            setupHeader(host);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc817", ex);
        }
    }

    /**
     * Checks every active row in turn and stops at the first failure: it shows a message naming
     * the material (extraText), selects that row and returns false. Only after all rows pass does
     * it report zero-price materials, which is a warning and does not fail. It then rejects the
     * bill when either default GUID or currentGuid appears on more than one row. checkVat adds the
     * two price-level tax checks on extra and discount.
     */
    public boolean validate(boolean checkVat) {
        String materialNames = "";
        int defaultGuidCount = 0;
        int defaultCount = 0;
        int currentGuidCount = 0;

        for (int i = 0; i < itemCount; i++) {
            // Rows matched by findItemIndex are skipped here, as they are in the totals, saves and
            // serialization below.
            if (findItemIndex(items[i].guid) != -1) {
                continue;
            }

            // A unit factor of zero or below fails first, before any amount is checked.
            if (items[i].factor <= 0.0) {
                StringBuilder builder = new StringBuilder();
                SqlHelpers.appendLocalized(" ", R.string.mes_signqtyintow, builder);
                host.showMesDialog(builder.append(items[i].extraText).toString());
                onItemSelected(i);
                return false;
            }

            // A negative price fails on any row; a negative discount or extra fails only on rows
            // with a positive quantity, so rows with a negative quantity may carry them.
            if (items[i].unitPrice < 0.0 ||
                    (items[i].discount < 0.0 && items[i].qty > 0.0) ||
                    (items[i].extra < 0.0 && items[i].qty > 0.0)) {
                StringBuilder builder = new StringBuilder();
                SqlHelpers.appendLocalized(" ", R.string.pos_msg_negative_amounts, builder);
                host.showMesDialog(builder.append(items[i].extraText).toString());
                onItemSelected(i);
                return false;
            }

            // Also for rows with a positive quantity only: the line's finalTotal must not be
            // negative.
            if (items[i].qty > 0.0 && items[i].finalTotal < 0.0) {
                StringBuilder builder = new StringBuilder();
                SqlHelpers.appendLocalized(" ", R.string.pos_msg_negative_amounts, builder);
                host.showMesDialog(builder.append(items[i].extraText).toString());
                onItemSelected(i);
                return false;
            }

            // Per-unit price after discount and extra. For example, unitPrice 10, extra 2,
            // discount 6 and qty 4 give 10 + (2 - 6) / 4 = 9. It stays 0 for a zero quantity, so
            // nothing is divided by zero.
            double unitPriceAfterDiscount = 0.0;
            if (items[i].qty != 0.0) {
                unitPriceAfterDiscount = items[i].unitPrice
                        + ((items[i].extra - items[i].discount) / items[i].qty);
            }

            // Sums the signed base quantities of all rows with the same material, unit and exactly
            // the same per-unit price (strict), so at equal prices a negative row offsets a
            // positive one. A negative sum fails and shows the sum.
            double onhand = sumQty(items[i].partGuid, items[i].unityId,
                    unitPriceAfterDiscount, true);

            if (onhand < 0.0) {
                StringBuilder builder = new StringBuilder();
                SqlHelpers.appendLocalized(" ", R.string.mes_signmontsnegtive, builder);
                host.showMesDialog(builder.append(items[i].extraText).append(": ")
                        .append(AppStorage.formatWithQtyDecimals(onhand, false)).toString());
                onItemSelected(i);
                return false;
            }

            // Notes longer than 100 characters fail; applyNote can push a note past this limit by
            // joining entries with " / ".
            if (items[i].itemNote.length() > 100) {
                host.showMesDialog(R.string.mes_characterlonger);
                onItemSelected(i);
                return false;
            }

            // isPrinted is set in loadItems when the material has both IsExpire and IsExpireOut.
            // Such rows need an expire date, and an empty one or one containing "2000" fails.
            if (items[i].isPrinted
                    && (items[i].expireDate.equals("") || items[i].expireDate
                    .contains("2000"))) {
                host.showMesDialog(R.string.mes_itemsenderdateerr);
                onItemSelected(i);
                return false;
            }

            // A row with a quantity but no price fails unless the view state sales_zero_price is
            // on. When it is on and SettingsActivity.isMatWorthlessWarning is set, the material
            // name is collected for the warning after the loop instead.
            if (items[i].qty != 0.0 && items[i].unitPrice == 0.0) {
                if (!AppStorage.isViewIdState("sales_zero_price")) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_signpricemustbepositive, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                }
                if (SettingsActivity.isMatWorthlessWarning) {
                    materialNames = SqlHelpers.newBuilderTwo(materialNames, "\n").append(items[i].extraText).toString();
                }
            }

            // Counted across all active rows; any of the three counts above 1 fails after the
            // loop.
            if (items[i].partGuid.equals(getDefaultGuid())) {
                defaultGuidCount++;
            }

            if (items[i].partGuid.equals(defaultGuid)) {
                defaultCount++;
            }

            if (items[i].partGuid.equals(currentGuid)) {
                currentGuidCount++;
            }

            // With typeMaterialTaxSa25 at 0 and at least one of the two group GUID settings
            // non-zero, rows of the default material or of a group accepted by isDefaultGuid may
            // carry neither a discount nor an extra. The same condition makes isItemLocked return
            // true.
            if (SettingsActivity.typeMaterialTaxSa25 == 0
                    && (!SettingsActivity.groupTaxSa25_1.equals("00000000-0000-0000-0000-000000000000")
                    || !SettingsActivity.groupTaxSa25_2.equals("00000000-0000-0000-0000-000000000000"))
                    && (items[i].partGuid.equals(getDefaultGuid()) || isDefaultGuid(
                    items[i].groupGuid))) {
                if (items[i].discount > 0.0) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_signdiscisnotallowed, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                } else if (items[i].extra > 0.0) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_signextraisnotallowed, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                }
            }

            // With typeMaterialTaxSa25 at 1, rows of a group accepted by isDefaultGuid need an
            // extra of at least 25 per unit, or 28.75 when remainder is negative. For example, qty
            // 2 with extra 40 gives 20 and fails; adjustItemPrice raises the extra to meet the
            // same minimum.
            if (SettingsActivity.typeMaterialTaxSa25 == 1
                    && MaterialRowAdapter.isDefaultGuid(items[i].groupGuid)) {
                double taxRate = 25.00;

                if (items[i].remainder < 0.0) {
                    taxRate = 28.75;
                }

                // A zero quantity skips the per-unit test rather than dividing by zero.
                if (items[i].qty != 0.0 && items[i].extra / items[i].qty < taxRate) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_diseffecttaxcode, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                }
            }

            // Extra is checked before discount, so a row with both fails with the extra message.
            if (checkVat) {
                if (items[i].extra > 0 && !SettingsActivity.isAllowExtraPriceLevelTax) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_sigextranotallowedtwotax, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                } else if (items[i].discount > 0
                        && !SettingsActivity.isAllowDiscPriceLevelTax) {
                    StringBuilder builder = new StringBuilder();
                    SqlHelpers.appendLocalized(" ", R.string.mes_discountisnotallowed2, builder);
                    host.showMesDialog(builder.append(items[i].extraText).toString());
                    onItemSelected(i);
                    return false;
                }
            }
        }

        // The names are shown as a message, but validation goes on, so zero-price items alone do
        // not stop the save.
        if (!materialNames.equals("")) {
            materialNames = AppContext.translate(R.string.mes_folorwingitemspricezero)
                    + materialNames;
            host.showMesDialog(materialNames);
        }

        // The two default-GUID counts share one message; currentGuid gets a different one.
        if (defaultGuidCount > 1) {
            host.showMesDialog(R.string.mes_thisbillcontainsitemtwice);
            return false;
        }
        if (defaultCount > 1) {
            host.showMesDialog(R.string.mes_thisbillcontainsitemtwice);
            return false;
        }
        if (currentGuidCount > 1) {
            host.showMesDialog(R.string.mes_buyandsellinsamebill);
            return false;
        }
        return true;
    }

    /**
     * Makes position the selected row, scrolls the list to it and redraws so getView can highlight
     * it; validate calls it to point at the failing row.
     */
    @Override
    public void onItemSelected(int position) {
        try {
            ArbGlobal.addMes("selectRow:" + position);
            selectedIndex = position;
            listView.setSelection(position);
            refresh();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc258", ex);
        }
    }

    /**
     * Adds one step (defaultQty) to the selected editable row and recomputes the row with
     * applyRemainder. It then pushes the bill to the customer screen, redraws, sets the host's
     * exit-confirm flag and re-runs the host's offers when the row has offerIndex 0. With no
     * selection or a read-only row it does nothing.
     */
    public void increaseQty() {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (!items[selectedIndex].isEditable) {
                return;
            }

            // With incQty 0 and numberAddQty 0 the step is 1, so qty 3 becomes 4.
            items[selectedIndex].qty += defaultQty();

            items[selectedIndex].applyRemainder(lockedRows, showFieldT);
            onReset();
            refresh();
            onSubmit();
            if (items[selectedIndex].offerIndex == 0) {
                host.applyItemOffers();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc732", ex);
        }
    }

    /**
     * Takes one defaultQty step off the selected editable row, but never takes a positive quantity
     * below zero; unlike increaseQty it does not call onSubmit.
     */
    public void decreaseQty() {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (!items[selectedIndex].isEditable) {
                return;
            }

            // A quantity of exactly 1 is left alone unless negative stock is allowed.
            if (items[selectedIndex].qty == 1) {
                if (!SettingsActivity.isAllowNegativeStocks) {
                    return;
                }
            }

            // For example, qty 3 with step 1 gives 2, which is stored. qty 1 gives 0, which is
            // stored only when allowZero is set. A result below zero is dropped and the row keeps
            // its quantity.
            double qty = items[selectedIndex].qty - defaultQty();
            if (allowZero && qty == 0.0) {
                items[selectedIndex].qty = qty;
            } else if (qty > 0.0) {
                items[selectedIndex].qty = qty;
            }

            items[selectedIndex].applyRemainder(lockedRows, showFieldT);
            onReset();
            refresh();
            if (items[selectedIndex].offerIndex == 0) {
                host.applyItemOffers();
            }
            // Only a row that was already negative can still be negative here; when it has no
            // note, the host is asked for cancel notes for its material.
            if (items[selectedIndex].qty < 0) {
                if (items[selectedIndex].itemNote.equals("")) {
                    host.showCancelNotes(items[selectedIndex].partGuid);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc731", ex);
        }
    }

    /**
     * Adds rowText to the selected editable row's note, so "a" then "b" gives "a / b". An empty
     * rowText or no selection changes nothing. Unlike the price, colour and size setters, it also
     * pushes the bill to the customer screen.
     */
    public void applyNote(String rowText) {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (rowText.equals("")) {
                return;
            }

            if (!items[selectedIndex].isEditable) {
                return;
            }

            if (items[selectedIndex].itemNote.equals("")) {
                items[selectedIndex].itemNote = rowText;
            } else {
                items[selectedIndex].itemNote += " / " + rowText;
            }

            onReset();
            refresh();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc724", ex);
        }
    }

    /**
     * Sets the selected editable row's unit price and recomputes the row with applyRemainder;
     * nothing is sent to the customer screen here.
     */
    public void applyPrice(double price) {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (items[selectedIndex].isEditable) {
                items[selectedIndex].unitPrice = price;
                items[selectedIndex].applyRemainder(lockedRows, showFieldT);

                refresh();
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);
        }
    }

    /**
     * Stores colour text on the selected editable row and redraws; on failure it logs the same
     * Acc729 code as applyPrice and applySize.
     */
    public void applyColor(String rowText) {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (items[selectedIndex].isEditable) {
                items[selectedIndex].colorName = rowText;
                refresh();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);
        }
    }

    /**
     * Size counterpart of applyColor; it stores the text only and does not recompute the row.
     */
    public void applySize(String value) {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (items[selectedIndex].isEditable) {
                items[selectedIndex].sizeName = value;
                refresh();
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc729", ex);
        }
    }

    /**
     * Turns an amount into a quantity at the row's unit price: amount 50 at price 20 gives qty
     * 2.5. A zero price leaves the row unchanged rather than dividing by zero.
     */
    public void setQtyFromAmount(double amount) {
        try {
            if (selectedIndex == -1) {
                return;
            }

            if (items[selectedIndex].isEditable) {
                if (items[selectedIndex].unitPrice != 0.0) {
                    items[selectedIndex].qty = amount / items[selectedIndex].unitPrice;
                    items[selectedIndex].applyRemainder(lockedRows, showFieldT);

                    refresh();
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1099", ex);
        }
    }

    /**
     * Selects the first row with the given GUID, scrolls to it and pushes the bill to the customer
     * screen with the new selectedIndex. It does not call refresh, so the highlight waits for the
     * next redraw. An unknown GUID leaves the selection unchanged.
     */
    public void selectItemByGuid(String guid) {
        try {
            for (int i = 0; i < itemCount; i++) {
                if (items[i].guid.equals(guid)) {
                    selectedIndex = i;
                    listView.setSelection(i);
                    onReset();
                    return;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc258", ex);
        }
    }

    /**
     * Click handler that reads the row position from the view's tag, as getView sets it on the
     * edit cell and image. A read-only row is only selected. On an editable row, the first tap
     * selects it and redraws; a tap on the already selected row opens showItemEditor and then
     * calls onSubmit.
     */
    public void clickEdit(View view) {
        ArbGlobal.addMes("clickEdit:00");
        try {
            int position = (int) view.getTag();
            if (!items[position].isEditable) {
                ArbGlobal.addMes("clickEdit:01");
                onItemSelected(position);
                return;
            } else {
                ArbGlobal.addMes("clickEdit:02");
            }

            if (position >= 0) {
                if (items[position] != null) {
                    // Rows with an empty or zero GUID are ignored.
                    if (items[position].guid.equals("")
                            || items[position].guid.equals("00000000-0000-0000-0000-000000000000")) {
                        return;
                    }
                    if (selectedIndex != position) {
                        selectedIndex = position;
                        refresh();
                        return;
                    } else {
                        showItemEditor();
                        onSubmit();
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc069", ex);
        }
    }

    /**
     * Fills items in one of three ways, then appends counter rows from orderedMaterialsArray. With
     * a zero parentGuid or flagD set, the array is sized just for the new rows. With
     * flagMaterialsLoad false, the first scannedCount rows are kept and room is made for counter
     * more. Otherwise the bill's rows are read from the database and scannedCount becomes their
     * count. The adapter's parentGuid field takes filterGuid, not the bill GUID.
     */
    public void loadItems(PosItemData[] orderedMaterialsArray, int counter,
                          String parentGuid, String filterGuid, boolean flagMaterialsLoad) throws Exception {

        PosItemData[] itemsTemp;

        // running index of the last filled row
        int i3 = -1;
        // j3 walks orderedMaterialsArray and k3 walks the kept rows.
        int j3 = 0;
        int k3 = 0;

        this.parentGuid = filterGuid;

        // Fresh bill: itemCount becomes counter, every slot is filled by the append loop at the
        // end, and maxNumber keeps its current value.
        if ((parentGuid.equals("00000000-0000-0000-0000-000000000000") || flagD)) {
            itemCount = counter;
            items = new PosItemData[counter];
        } else if (!flagMaterialsLoad) {

            // items is about to be replaced, so the kept rows are first copied field by field into
            // itemsTemp and then copied again into the new array. A field added to PosItemData
            // must be added to both lists or it is lost on this path. Rows past scannedCount, such
            // as rows appended by an earlier call, are not carried over.
            itemsTemp = new PosItemData[scannedCount];
            for (k3 = 0; k3 < scannedCount; k3++) {
                itemsTemp[k3] = new PosItemData();

                itemsTemp[k3].type = items[k3].type;
                itemsTemp[k3].unity = items[k3].unity;

                itemsTemp[k3].guid = items[k3].guid;
                itemsTemp[k3].partGuid = items[k3].partGuid;
                itemsTemp[k3].notes = items[k3].notes;
                itemsTemp[k3].extraText = items[k3].extraText;
                itemsTemp[k3].qty = items[k3].qty;
                itemsTemp[k3].factor = items[k3].factor;
                itemsTemp[k3].unitPrice = items[k3].unitPrice;
                itemsTemp[k3].itemNote = items[k3].itemNote;
                itemsTemp[k3].printer = items[k3].printer;
                itemsTemp[k3].isEditable = items[k3].isEditable;
                itemsTemp[k3].unityId = items[k3].unityId;
                itemsTemp[k3].unityName = items[k3].unityName;
                itemsTemp[k3].barcode = items[k3].barcode;
                itemsTemp[k3].sizeName = items[k3].sizeName;
                itemsTemp[k3].colorName = items[k3].colorName;
                itemsTemp[k3].expireDate = items[k3].expireDate;
                itemsTemp[k3].rowColor = items[k3].rowColor;
                itemsTemp[k3].groupGuid = items[k3].groupGuid;
                itemsTemp[k3].incQty = items[k3].incQty;

                itemsTemp[k3].vatGuid = items[k3].vatGuid;
                itemsTemp[k3].stockType = items[k3].stockType;
                itemsTemp[k3].remainderBase = items[k3].remainderBase;
                itemsTemp[k3].remainderMode = items[k3].remainderMode;
                itemsTemp[k3].vatInclusive = items[k3].vatInclusive;
                itemsTemp[k3].vatExclusive = items[k3].vatExclusive;
                itemsTemp[k3].vatDifference = items[k3].vatDifference;
                itemsTemp[k3].remainder = items[k3].remainder;
                itemsTemp[k3].stockLimit = items[k3].stockLimit;
                itemsTemp[k3].offerIndex = items[k3].offerIndex;

                itemsTemp[k3].discount = items[k3].discount;
                itemsTemp[k3].discountCelsius = items[k3].discountCelsius;
                itemsTemp[k3].extra = items[k3].extra;
                itemsTemp[k3].extraCelsius = items[k3].extraCelsius;
                itemsTemp[k3].bonusQty = items[k3].bonusQty;
                itemsTemp[k3].originalQty = items[k3].originalQty;
                itemsTemp[k3].isLocked = items[k3].isLocked;
                itemsTemp[k3].rateValue = items[k3].rateValue;
                itemsTemp[k3].finalTotal = items[k3].finalTotal;
                itemsTemp[k3].discountValue = items[k3].discountValue;
                itemsTemp[k3].extraValue = items[k3].extraValue;
                itemsTemp[k3].isPrinted = items[k3].isPrinted;
            }

            // Room for the kept rows plus counter new ones; i3 ends at scannedCount - 1, so the
            // append loop continues right after them.
            itemCount = scannedCount + counter;
            items = new PosItemData[itemCount];

            for (k3 = 0; k3 < scannedCount; k3++) {
                i3++;
                items[i3] = new PosItemData();
                items[i3].type = itemsTemp[k3].type;
                items[i3].unity = itemsTemp[k3].unity;

                items[i3].guid = itemsTemp[k3].guid;
                items[i3].partGuid = itemsTemp[k3].partGuid;
                items[i3].notes = itemsTemp[k3].notes;
                items[i3].extraText = itemsTemp[k3].extraText;
                items[i3].qty = itemsTemp[k3].qty;
                items[i3].factor = itemsTemp[k3].factor;
                items[i3].unitPrice = itemsTemp[k3].unitPrice;
                items[i3].itemNote = itemsTemp[k3].itemNote;
                items[i3].printer = itemsTemp[k3].printer;
                items[i3].isEditable = itemsTemp[k3].isEditable;
                items[i3].unityId = itemsTemp[k3].unityId;
                items[i3].unityName = itemsTemp[k3].unityName;
                items[i3].barcode = itemsTemp[k3].barcode;
                items[i3].sizeName = itemsTemp[k3].sizeName;
                items[i3].colorName = itemsTemp[k3].colorName;
                items[i3].expireDate = itemsTemp[k3].expireDate;
                items[i3].rowColor = itemsTemp[k3].rowColor;
                items[i3].groupGuid = itemsTemp[k3].groupGuid;
                items[i3].incQty = itemsTemp[k3].incQty;

                items[i3].stockType = itemsTemp[k3].stockType;
                items[i3].vatGuid = itemsTemp[k3].vatGuid;
                items[i3].remainderBase = itemsTemp[k3].remainderBase;
                items[i3].remainderMode = itemsTemp[k3].remainderMode;
                items[i3].vatInclusive = itemsTemp[k3].vatInclusive;
                items[i3].vatExclusive = itemsTemp[k3].vatExclusive;
                items[i3].vatDifference = itemsTemp[k3].vatDifference;
                items[i3].remainder = itemsTemp[k3].remainder;
                items[i3].offerIndex = itemsTemp[k3].offerIndex;
                items[i3].stockLimit = itemsTemp[k3].stockLimit;
                items[i3].discount = itemsTemp[k3].discount;
                items[i3].discountCelsius = itemsTemp[k3].discountCelsius;
                items[i3].extra = itemsTemp[k3].extra;
                items[i3].extraCelsius = itemsTemp[k3].extraCelsius;
                items[i3].bonusQty = itemsTemp[k3].bonusQty;
                items[i3].originalQty = itemsTemp[k3].originalQty;
                items[i3].isLocked = itemsTemp[k3].isLocked;
                items[i3].rateValue = itemsTemp[k3].rateValue;
                items[i3].finalTotal = itemsTemp[k3].finalTotal;
                items[i3].discountValue = itemsTemp[k3].discountValue;
                items[i3].extraValue = itemsTemp[k3].extraValue;
                items[i3].isPrinted = itemsTemp[k3].isPrinted;
            }
        } else {
            // Reset so the loop can find the highest NumberOrder; it is raised by one after the
            // loop.
            maxNumber = 0;

            String strFieldName = AppContext.getNameColumn();

            String strFieldName2 = AppContext.getNameColumn();

            // Reads the bill's rows with their material, the chosen unit's name, factor and
            // barcode, the stock of the host's store summed from both stock tables (0 when
            // missing), and the tax row joined on TaxGUID. Unity 1 to 4 picks Unit2 to Unit5 with
            // their factor and barcode; any other value uses the base unit with factor 1. Rows are
            // ordered by material type, then Number, then NumberOrder.
            String strSql =
                    " select it.Number as Number, it.NumberOrder as NumberOrder, Materials.IncQty " +
                            " , Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Warehouse " +
                            " , it.Printer, it.VATInclusive, it.VATExclusive, it.VATCelsius, it.IndexOffer" +
                            ", it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials.Code as MaterialCode, Materials." + strFieldName + " as MaterialName" +
                            ", it.Price as Price, it.Qty as Qty, it.Notes as Notes " +
                            " , it.Unity as UnityID " +
                            " ,case it.Unity" +
                            "    When 1 then Materials.Unit2" +
                            "    When 2 then Materials.Unit3" +
                            "    When 3 then Materials.Unit4" +
                            "    When 4 then Materials.Unit5" +
                            "    else Materials.Unity" +
                            "  end as UnityName " +
                            " ,case it.Unity" +
                            "    When 1 then Materials.Unit2Fact" +
                            "    When 2 then Materials.Unit3Fact" +
                            "    When 3 then Materials.Unit4Fact" +
                            "    When 4 then Materials.Unit5Fact" +
                            "    else 1" +
                            "  end as Fact " +
                            " ,case it.Unity" +
                            "    When 1 then Materials.Barcode2" +
                            "    When 2 then Materials.Barcode3" +
                            "    When 3 then Materials.Barcode4" +
                            "    When 4 then Materials.Barcode5" +
                            "    else Materials.Barcode" +
                            "  end as Barcode " +
                            " , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID " +
                            " , Coalesce(Taxes." + strFieldName2 + ", '') as TaxName " +
                            " , Coalesce(Taxes.Price, 0) as TaxPrice " +
                            " , Coalesce(Taxes.Type, 0) as TaxType " +
                            " , Materials.IsExpire, Materials.IsExpireOut" +
                            ", Materials.GroupGUID " +
                            " , it.Disc, it.DiscCelsius" +
                            ", it.Extra, it.ExtraCelsius, it.BonusQty, it.ExpireDate " +
                            " , it.VatGUID, Materials.Type as MatType, it.Size as SizeItems, it.Color as ColorItems " +
                            " from PosItems as it " +
                            " inner join Materials on Materials.GUID = it.MaterialGUID " +
                            " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + host.getStoreGuid() + "') " +
                            " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + host.getStoreGuid() + "') " +
                            " left join Taxes on Taxes.GUID = TaxGUID " +
                            " where it.ParentGUID = '" + parentGuid + "' " +
                            " order by Materials.Type, it.Number, it.NumberOrder ";

            ArbDbCursor matDataSet = null;

            try {
                matDataSet = AppContext.getDatabase().rawQuery(strSql);

                // scannedCount is kept so that a later loadItems with flagMaterialsLoad false
                // knows how many rows came from the database.
                scannedCount = matDataSet.getCountRow();

                items = new PosItemData[scannedCount + counter];
                itemCount = scannedCount + counter;

                for (matDataSet.moveToFirst(); !matDataSet.isAfterLast(); matDataSet.moveToNext()) {
                    i3++;
                    items[i3] = new PosItemData();
                    // type is the 1-based position in query order, while unity holds the stored
                    // NumberOrder.
                    items[i3].type = i3 + 1;
                    items[i3].unity = matDataSet.getInt("NumberOrder");
                    items[i3].guid = matDataSet.getGuid("GUID");
                    items[i3].partGuid = matDataSet.getGuid("MaterialGUID");
                    items[i3].notes = matDataSet.getStr("MaterialCode");
                    items[i3].extraText = matDataSet.getStr("MaterialName");

                    // Stored quantities are in base units, and dividing by the unit factor gives
                    // the row's unit: Qty 24 with factor 12 gives 2. A zero factor is treated as 1
                    // to avoid dividing by zero.
                    double matFact = matDataSet.getDouble("Fact");
                    if (matFact == 0.0) {
                        matFact = 1;
                    }

                    items[i3].qty = matDataSet.getDouble("Qty") / matFact;
                    items[i3].factor = matFact;
                    // Amounts are divided by the host's exchange rate, so Price 150 at rate 1.5
                    // gives 100. The *Celsius values are copied unconverted.
                    items[i3].unitPrice = matDataSet.getDouble("Price") / host.getExchangeRate();

                    items[i3].itemNote = matDataSet.getStr("Notes");
                    items[i3].printer = matDataSet.getInt("Printer");
                    items[i3].unityId = matDataSet.getInt("UnityID");
                    items[i3].unityName = matDataSet.getStr("UnityName");
                    items[i3].barcode = matDataSet.getStr("Barcode");
                    items[i3].sizeName = matDataSet.getStr("SizeItems");
                    items[i3].colorName = matDataSet.getStr("ColorItems");
                    items[i3].expireDate = matDataSet.getStr("ExpireDate");
                    items[i3].incQty = matDataSet.getDouble("IncQty");
                    items[i3].groupGuid = matDataSet.getGuid("GroupGUID");
                    // With signMode 1, -2 becomes 2; positive quantities are kept.
                    if (signMode == 1) {
                        if (items[i3].qty < 0) {
                            items[i3].qty = items[i3].qty * -1;
                        }
                    }

                    items[i3].stockType = matDataSet.getInt("MatType");
                    // vatDifference is exclusive minus inclusive VAT, so a positive value means
                    // exclusive; saveItems and saveBill split it back into the two columns.
                    items[i3].vatDifference = (matDataSet.getDouble("VATExclusive") - matDataSet.getDouble("VATInclusive")) / host.getExchangeRate();
                    items[i3].remainder = matDataSet.getDouble("VATCelsius");
                    items[i3].vatInclusive = matDataSet.getDouble("VATInclusive") / host.getExchangeRate();
                    items[i3].vatExclusive = matDataSet.getDouble("VATExclusive") / host.getExchangeRate();
                    items[i3].offerIndex = matDataSet.getInt("IndexOffer");
                    items[i3].stockLimit = matDataSet.getDouble("Warehouse");
                    items[i3].discount = matDataSet.getDouble("Disc") / host.getExchangeRate();
                    items[i3].discountCelsius = matDataSet.getDouble("DiscCelsius");
                    items[i3].extra = matDataSet.getDouble("Extra") / host.getExchangeRate();
                    items[i3].extraCelsius = matDataSet.getDouble("ExtraCelsius");
                    items[i3].bonusQty = matDataSet.getDouble("BonusQty") / matFact;
                    // Marks the rows that validate requires to have an expire date.
                    items[i3].isPrinted = matDataSet.getBool("IsExpire") && matDataSet.getBool("IsExpireOut");
                    // Tracks the highest NumberOrder for appended rows.
                    if (items[i3].unity > maxNumber) {
                        maxNumber = items[i3].unity;
                    }

                    // Printed rows (printer > 0) become read-only unless modifying after printing
                    // is allowed. If modifying after save is not allowed, every loaded row becomes
                    // read-only. isEditable is only ever cleared here, so otherwise it keeps the
                    // value PosItemData starts with.
                    if (!SettingsActivity.isAllowModifyAfterPrinting) {
                        if (items[i3].printer > 0) {
                            items[i3].isEditable = false;
                        }
                    }

                    if (!SettingsActivity.isAllowModifyAfterSave) {
                        items[i3].isEditable = false;
                    }

                    // With lockedRows (options.isCalVat), the tax rate and type are loaded, and a
                    // row without its own VatGUID falls back to the joined tax's GUID.
                    if (lockedRows) {
                        items[i3].remainderBase = matDataSet.getDouble("TaxPrice");
                        items[i3].remainderMode = matDataSet.getInt("TaxType");

                        items[i3].vatGuid = matDataSet.getGuid("VatGUID");
                        matDataSet.getStr("TaxName");
                        if (items[i3].vatGuid.equals("00000000-0000-0000-0000-000000000000")) {
                            items[i3].vatGuid = matDataSet.getGuid("TaxGUID");
                        }
                    }

                    // Rows of either default material get a fixed highlight colour, which getView
                    // prefers over its other text colours.
                    if (!defaultGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (items[i3].partGuid.equals(defaultGuid)) {
                            items[i3].rowColor = 0xffff4500;
                        }
                    }

                    if (!getDefaultGuid().equals("00000000-0000-0000-0000-000000000000")) {
                        if (items[i3].partGuid.equals(getDefaultGuid())) {
                            items[i3].rowColor = 0xffff4500;
                        }
                    }

                    // discountValue mirrors discountCelsius, not the discount amount.
                    items[i3].discountValue = items[i3].discountCelsius;
                }

                // One above the highest NumberOrder, or 1 when the bill has no rows.
                maxNumber++;
            } finally {
                // The cursor is closed even when reading a row throws.
                if (matDataSet != null) {
                    matDataSet.close();
                }
            }
        }

        // Appended rows are stored by reference, so later edits also change the caller's objects.
        // They are numbered after the rows already present, share NumberOrder maxNumber and are
        // flagged isAppended for the highlight in getView. orderedMaterialsArray must hold at
        // least counter entries.
        if (orderedMaterialsArray != null) {
            for (j3 = 0; j3 < counter; j3++) {
                i3++;
                items[i3] = orderedMaterialsArray[j3];
                items[i3].type = i3 + 1;
                items[i3].unity = maxNumber;
                items[i3].isAppended = true;
            }
        }
    }

    /**
     * Prepares the adapter for one bill: it clears the selection, copies the display and behaviour
     * options and takes row colours from AppContext. It then loads rows with flagMaterialsLoad
     * true, giving either an empty list (zero parentGuid or flagD set) or the stored rows. It must
     * run before the list is drawn, since layoutRes is 0 until then.
     */
    public void configure(PosItemData[] orderedMaterialsArray, String parentGuid, int layoutRes, String filterGuid,
                          boolean editable, CustomerSettings options, boolean showImages, boolean highlightAppended) throws Exception {
        maxNumber = 1;
        this.showImages = showImages;
        this.editable = editable;
        this.highlightAppended = highlightAppended;
        // A price change needs both the customer option and the allow_price_change view state.
        allowPriceChange = options.isChangePrice && AppStorage.isViewIdState("allow_price_change");
        priceEditable = !SettingsActivity.isLockPriceEdit;
        selectedIndex = -1;
        lastSelectedIndex = -1;
        this.layoutRes = layoutRes;
        showUnity = options.isUnity;
        showBarcode = options.isBarcode;
        showColumnD = options.isFieldSize;
        showColumnE = options.isFieldColor;
        showExpireDate = options.isExpireDate;
        showNotes = options.isNotes;
        showVat = options.isVat;
        showVatCelsius = options.isVatRate;
        showBonus = options.isFieldBonusQty;
        showDiscount = options.isDiscValue;
        showDiscountCelsius = options.isDiscRate;
        showExtra = options.isExtraValue;
        showExtraCelsius = options.isExtraRate;
        // lockedRows decides whether loadItems reads tax data and is passed with showFieldT to
        // each applyRemainder call.
        lockedRows = options.isCalVat;
        showFieldT = options.isVat;
        allowZero = options.allowZero;
        amountsMode = options.amountsMode;
        signMode = options.signMode;
        defaultGuid = options.defaultGuid;
        currentGuid = options.currentGuid;
        this.parentGuid = filterGuid;
        oddRowColor = AppContext.getAlternateRowColor();
        selectedRowColor = AppContext.getSelectedRowColor();
        loadItems(orderedMaterialsArray, 0, parentGuid, filterGuid, true);
    }

    /**
     * Applies one tax to every row. It reads the tax's rate and type; if no such tax exists, the
     * local GUID stays zero and it returns without touching any row. Otherwise each row gets the
     * tax GUID, rate and type, and remainder becomes the rate, negated when the type is 0: rate 15
     * with type 0 gives -15.
     */
    public void applyTax(String taxGuid) {
        try {
            double remainderBase = 0.0;
            int remainderMode = 0;
            String taxGuidLocal = "00000000-0000-0000-0000-000000000000";

            String strSql =
                    " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType " +
                            " from Taxes " +
                            " where GUID = '" + taxGuid + "'";

            ArbDbCursor matDataSet = AppContext.getDatabase().rawQuery(strSql);
            try {
                matDataSet.moveToFirst();
                // If several tax rows match, the last one read wins.
                while (!matDataSet.isAfterLast()) {
                    taxGuidLocal = matDataSet.getGuid("TaxGUID");
                    remainderBase = matDataSet.getDouble("TaxPrice");
                    remainderMode = matDataSet.getInt("TaxType");

                    matDataSet.moveToNext();
                }
            } finally {
                if (matDataSet != null) {
                    matDataSet.close();
                }
            }

            if (taxGuidLocal.equals("00000000-0000-0000-0000-000000000000")) {
                return;
            }

            for (int index = 0; index < itemCount; index++) {
                if (items[index] == null) {
                    continue;
                }
                items[index].vatGuid = taxGuidLocal;
                items[index].remainderBase = remainderBase;
                items[index].remainderMode = remainderMode;

                if (remainderMode == 0) {
                    items[index].remainder = -1 * remainderBase;
                } else {
                    items[index].remainder = remainderBase;
                }
            }

            refresh();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc236", ex);
        }
    }

    /**
     * Restores each row's tax from its material's own tax, running one query per row. A material
     * without a matching tax returns no row, so that row keeps the tax it had. remainder follows
     * the same sign rule as applyTax.
     */
    public void reloadTaxes() {
        try {
            for (int index = 0; index < itemCount; index++) {
                if (items[index] == null) {
                    continue;
                }
                String strSql =
                        " select Taxes.GUID as TaxGUID, Taxes.Price as TaxPrice, Taxes.Type as TaxType from Materials " +
                                " inner join Taxes on Taxes.GUID = Materials.TaxGUID " +
                                " where Materials.GUID = '" + sqlText(items[index].partGuid) + "'";

                ArbDbCursor matDataSet = AppContext.getDatabase().rawQuery(strSql);
                try {
                    matDataSet.moveToFirst();
                    while (!matDataSet.isAfterLast()) {
                        items[index].vatGuid = matDataSet.getGuid("TaxGUID");
                        items[index].remainderBase = matDataSet.getDouble("TaxPrice");
                        items[index].remainderMode = matDataSet.getInt("TaxType");

                        if (items[index].remainderMode == 0) {
                            items[index].remainder = items[index].remainderBase * -1;
                        } else {
                            items[index].remainder = items[index].remainderBase;
                        }

                        matDataSet.moveToNext();
                    }
                } finally {
                    if (matDataSet != null) {
                        matDataSet.close();
                    }
                }
            }

            refresh();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc236", ex);
        }
    }

    /**
     * True only when typeMaterialTaxSa25 is 0, either group setting is non-zero, and the row is
     * the default material or in a group accepted by isDefaultGuid. These are the same rows for
     * which validate forbids a discount or extra.
     */
    @Override
    public boolean isItemLocked(int index) {
        if (SettingsActivity.typeMaterialTaxSa25 == 0) {
            if (!SettingsActivity.groupTaxSa25_1.equals("00000000-0000-0000-0000-000000000000")
                    || !SettingsActivity.groupTaxSa25_2.equals("00000000-0000-0000-0000-000000000000")) {

                if (items[index].partGuid.equals(getDefaultGuid())
                        || MaterialRowAdapter.isDefaultGuid(items[index].groupGuid)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Applies when typeMaterialTaxSa25 is 1, a group setting is non-zero, the host is not waiting
     * and the row is in a group accepted by isDefaultGuid. It then makes price the row's whole
     * extra, clears discount and both rates, and returns true; otherwise it returns false and
     * changes nothing. The per-unit minimum is 25, or 28.75 when remainder is negative: qty 2 with
     * price 40 gives 20 per unit, so price becomes 50. A zero qty skips the minimum.
     */
    @Override
    public boolean adjustItemPrice(int index, double qty, double price) {
        if (SettingsActivity.typeMaterialTaxSa25 == 1) {
            if (!SettingsActivity.groupTaxSa25_1.equals("00000000-0000-0000-0000-000000000000")
                    || !SettingsActivity.groupTaxSa25_2.equals("00000000-0000-0000-0000-000000000000")) {

                if (!host.isWaiting) {
                    if (MaterialRowAdapter.isDefaultGuid(items[index].groupGuid)) {
                        if (qty != 0.0) {
                            double taxRate = 25.00;

                            if (items[index].remainder < 0.0) {
                                taxRate = 28.75;
                            }

                            if (price / qty < taxRate) {
                                price = taxRate * qty;
                            }
                        }

                        items[index].discountCelsius = 0;
                        items[index].discount = 0;
                        items[index].extraCelsius = 0;
                        items[index].extra = price;

                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Step used by increaseQty and decreaseQty: the selected row's incQty, else
     * SettingsActivity.numberAddQty, else 1. With nothing selected the step is 1, and an error
     * reading the row also falls back to 1.
     */
    public double defaultQty() {
        if (selectedIndex == -1) {
            return 1;
        }
        try {
            if (items[selectedIndex].incQty != 0.0) {
                return items[selectedIndex].incQty;
            }

            if (SettingsActivity.numberAddQty != 0.0) {
                return SettingsActivity.numberAddQty;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc732", ex);
        }
        return 1;
    }

    /**
     * Sums base quantities (qty × factor) of active rows with offerIndex 0. With a zero offerGuid
     * every such row counts. Otherwise a row counts only if its material is in group offerGuid or
     * one of its direct child groups and is not listed in OffersFormWithout under parentGuid,
     * which costs one count query per row. Rows of qty 2 × factor 6 and qty 1 × factor 1 give 13.
     * On an error, the sum so far is returned.
     */
    public double sumOfferQty(String offerGuid, String parentGuid) {
        double total = 0.0;

        try {
            for (int i = 0; i < itemCount; ++i) {
                if (findItemIndex(items[i].guid) != -1)
                    continue;

                if (items[i].offerIndex != 0)
                    continue;

                if (!offerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    String subSelect =
                            "select OffersFormWithout.MaterialGUID" +
                                    " from OffersFormWithout" +
                                    " where OffersFormWithout.ParentGUID = '" + sqlText(parentGuid) + "'";

                    String filter =
                            "GUID not in (" + subSelect + ")" +
                                    " and GUID = '" + sqlText(items[i].partGuid) + "'" +
                                    " and (GroupGUID = '" + sqlText(offerGuid) + "' or GroupGUID in (select GUID from Groups where ParentGUID = '" + sqlText(offerGuid) + "'))";

                    int count = AppContext.getDatabase().getCount("Materials", filter);
                    if (count == 0)
                        continue;
                }

                total += items[i].qty * items[i].factor;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc730", ex);
        }

        return total;
    }

    /**
     * Sums base quantities of active rows whose material matches guid, ignoring case, and whose
     * unityId equals sizeGuid. With strict set, only rows whose per-unit price after extra and
     * discount exactly equals price count, computed as in validate, with a zero-quantity row
     * priced 0. A factor of 0 counts the quantity unscaled. Rows of qty 2 and qty -1, both with
     * factor 12 and the same price, give 12.
     */
    public double sumQty(String guid, int sizeGuid, double price, boolean strict) {
        double total = 0.0;

        for (int index = 0; index < itemCount; ++index) {
            if (findItemIndex(items[index].guid) != -1) {
                continue;
            }

            if (guid.toUpperCase().equals(items[index].partGuid.toUpperCase())) {
                if (items[index].unityId == sizeGuid) {
                    if (strict) {
                        double rowPrice = 0.0;
                        if (items[index].qty != 0.0) {
                            rowPrice = (items[index].unitPrice + ((items[index].extra - items[index].discount) / items[index].qty));
                        }
                        if (rowPrice != price) {
                            continue;
                        }
                    }

                    double value = items[index].qty;

                    if (items[index].factor != 0.0) {
                        value *= items[index].factor;
                    }

                    total += value;
                }
            }
        }

        return total;
    }

    /**
     * Writes every active row with a quantity or bonus through AppStorage.savePosItems, keeping
     * each row's own Number (type) and NumberOrder (unity). Quantities go back to base units and
     * amounts back to the base currency: qty 2 with factor 12 is saved as 24, and price 100 at
     * rate 1.5 as 150. Unlike saveBill, it does not check the bill's state, skip locked rows,
     * renumber or update totals.
     */
    public void saveItems(String posGuid) throws Exception {

        ArrayList<PosItemRow> offersSaveList_Temp = new ArrayList<PosItemRow>();
        for (int i = 0; i < itemCount; i++) {
            if (findItemIndex(items[i].guid) != -1) {
                continue;
            }

            if ((items[i].qty == 0.0) && (items[i].bonusQty == 0.0)) {
                continue;
            }

            // vatDifference is split into the two VAT columns by the sign of the quantity. For qty
            // > 0, a difference of 3 goes to vatExclusive as 3, and -3 goes to vatInclusive as 3.
            // For qty < 0, -3 goes to vatExclusive as -3, and 3 goes to vatInclusive as -3.
            // Bonus-only rows (qty 0) save both as 0, and the row's own fields are overwritten.
            items[i].vatInclusive = 0.0;
            items[i].vatExclusive = 0.0;

            if (items[i].qty > 0) {
                if (items[i].vatDifference > 0.0) {
                    items[i].vatExclusive = items[i].vatDifference;
                }

                if (items[i].vatDifference < 0.0) {
                    items[i].vatInclusive = items[i].vatDifference * -1;
                }
            } else if (items[i].qty < 0) {
                if (items[i].vatDifference < 0.0) {
                    items[i].vatExclusive = items[i].vatDifference;
                }

                if (items[i].vatDifference > 0.0) {
                    items[i].vatInclusive = items[i].vatDifference * -1;
                }
            }

            PosItemRow savePos = new PosItemRow();

            savePos.number = items[i].type;
            savePos.numberOrder = items[i].unity;
            savePos.guid = items[i].guid;
            savePos.materialGuid = items[i].partGuid;
            savePos.price = items[i].unitPrice * host.getExchangeRate();
            savePos.qty = items[i].qty * items[i].factor;
            savePos.bonusQty = items[i].bonusQty * items[i].factor;
            savePos.unitFact = items[i].factor;
            savePos.vatInclusive = items[i].vatInclusive * host.getExchangeRate();
            savePos.vatExclusive = items[i].vatExclusive * host.getExchangeRate();
            savePos.vatCelsius = items[i].remainder;
            savePos.vatGuid = items[i].vatGuid;
            savePos.indexOffer = items[i].offerIndex;
            savePos.notes = items[i].itemNote;
            savePos.size = items[i].sizeName;
            savePos.color = items[i].colorName;
            savePos.expireDate = items[i].expireDate;
            savePos.printer = items[i].printer;
            savePos.unity = items[i].unityId;
            savePos.disc = items[i].discount * host.getExchangeRate();
            savePos.discCelsius = items[i].discountCelsius;
            savePos.extra = items[i].extra * host.getExchangeRate();
            savePos.extraCelsius = items[i].extraCelsius;
            // Both totals are taken from finalTotal.
            savePos.total = items[i].finalTotal * host.getExchangeRate();
            savePos.totalFinal = items[i].finalTotal * host.getExchangeRate();

            offersSaveList_Temp.add(savePos);
        }

        AppStorage.savePosItems(posGuid, offersSaveList_Temp, false, host.isReturnMode(), host.getStoreGuid());
    }

    /**
     * Adds the active rows to an existing bill as a new batch, unless the bill is closed to
     * changes, then updates the bill's totals. Rows take Numbers after the highest stored Number
     * and all share NumberOrder one above the highest stored one: with Numbers up to 5 and
     * NumberOrder up to 2, three rows get 6, 7 and 8 with NumberOrder 3. A bill with no rows yet
     * returns no query row, so numbering starts at 1 with NumberOrder 1.
     */
    public void saveBill(String posGuid) throws Exception {

        String sqlStr = "";
        double total = 0.0;
        double totalFinal = 0.0;
        ArbDbCursor cursor = null;
        int number = 0;
        int numberOrder = 1;

        try {
            sqlStr = SqlHelpers.concatThree(" select Max(PosItems.Number) as Number, Max(PosItems.NumberOrder) as NumberOrder, Pos.Printer, Pos.StateBill, Pos.IsExport, Pos.Signatures from PosItems " +
                            " inner join Pos on Pos.GUID = PosItems.ParentGUID " +
                            " where PosItems.ParentGUID = '", posGuid,
                    "' " +
                            " group by Pos.Printer, Pos.StateBill, Pos.IsExport, Pos.Signatures");

            cursor = AppContext.getDatabase().rawQuery(sqlStr);
            cursor.moveToFirst();
            // Each of these states shows the same message and returns before anything is written:
            // printed while multi-user mode is off, exported, StateBill 2, or a non-empty
            // Signatures value.
            if (!cursor.isAfterLast()) {
                number = cursor.getInt("Number");
                numberOrder = cursor.getInt("NumberOrder") + 1;
                if ((cursor.getInt("Printer") > 0) && (!AppOptions.isMultiUserEnabled())) {
                    AppContext.showMessage(R.string.fmes_savepos);
                    return;
                }

                if (cursor.getBool("IsExport")) {
                    AppContext.showMessage(R.string.fmes_savepos);
                    return;
                }

                if (cursor.getInt("StateBill") == 2) {
                    AppContext.showMessage(R.string.fmes_savepos);
                    return;
                }

                if (!cursor.getStr("Signatures").equals("")) {
                    AppContext.showMessage(R.string.fmes_savepos);
                    return;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ArrayList<PosItemRow> saveList = new ArrayList<PosItemRow>();
        for (int i = 0; i < itemCount; i++) {
            if (findItemIndex(items[i].guid) != -1) {
                continue;
            }

            if ((items[i].qty == 0.0) && (items[i].bonusQty == 0.0)) {
                continue;
            }

            // Locked rows are left out here, unlike in saveItems.
            if (items[i].isLocked) {
                continue;
            }

            items[i].vatInclusive = 0.0;
            items[i].vatExclusive = 0.0;

            if (items[i].qty > 0) {
                if (items[i].vatDifference > 0.0) {
                    items[i].vatExclusive = items[i].vatDifference;
                }

                if (items[i].vatDifference < 0.0) {
                    items[i].vatInclusive = items[i].vatDifference * -1;
                }
            } else if (items[i].qty < 0) {
                if (items[i].vatDifference < 0.0) {
                    items[i].vatExclusive = items[i].vatDifference;
                }

                if (items[i].vatDifference > 0.0) {
                    items[i].vatInclusive = items[i].vatDifference * -1;
                }
            }

            number++;

            PosItemRow savePos = new PosItemRow();

            savePos.number = number;
            savePos.numberOrder = numberOrder;
            savePos.guid = items[i].guid;
            savePos.materialGuid = items[i].partGuid;
            savePos.price = items[i].unitPrice * host.getExchangeRate();
            savePos.qty = items[i].qty * items[i].factor;
            savePos.bonusQty = items[i].bonusQty * items[i].factor;
            savePos.unity = items[i].unityId;
            savePos.unitFact = items[i].factor;
            savePos.vatInclusive = items[i].vatInclusive * host.getExchangeRate();
            savePos.vatExclusive = items[i].vatExclusive * host.getExchangeRate();
            savePos.vatCelsius = items[i].remainder;
            savePos.vatGuid = items[i].vatGuid;
            savePos.indexOffer = items[i].offerIndex;
            savePos.notes = items[i].itemNote;
            savePos.size = items[i].sizeName;
            savePos.color = items[i].colorName;
            savePos.expireDate = items[i].expireDate;
            savePos.printer = items[i].printer;
            savePos.disc = items[i].discount * host.getExchangeRate();
            savePos.discCelsius = items[i].discountCelsius;
            savePos.extra = items[i].extra * host.getExchangeRate();
            savePos.extraCelsius = items[i].extraCelsius;
            savePos.total = items[i].finalTotal * host.getExchangeRate();
            savePos.totalFinal = items[i].finalTotal * host.getExchangeRate();

            saveList.add(savePos);

            // total and totalFinal both sum the same finalTotal amounts, already in the base
            // currency.
            total += savePos.total;
            totalFinal += savePos.totalFinal;
        }

        AppStorage.savePosItems(posGuid, saveList, true, host.isReturnMode(), host.getStoreGuid());

        // With MS SQL sync on, the totals are recomputed by the proPosRecalculateTotal procedure;
        // otherwise the batch is added to the stored totals directly.
        if (AppOptions.isMssqlSyncEnabled()) {
            sqlStr = SqlHelpers.newBuilderThree(" execute proPosRecalculateTotal '", posGuid, "', ")
                    .append(Integer.toString(2)).append(", ")
                    .append(Integer.toString(AppContext.getDeviceSave())).append(" ;").toString();
            AppContext.getDatabase().execSQL(sqlStr);
        } else {
            // The direct update only applies while the bill is not in the recycle bin, is not
            // exported, has no cash or bank payment, no discount, extra or tax, and has StateBill
            // below 2. Otherwise no total changes, though the rows are already saved.
            sqlStr = " update Pos set " +
                    " TotalMats = TotalMats + " + Double.toString(total) +
                    ",  Total = Total + " + Double.toString(totalFinal) +
                    ",  TotalFinal = TotalFinal + " + Double.toString(totalFinal) +
                    ",  TotalNet = TotalNet + " + Double.toString(totalFinal) +
                    ",  DeviceSave = " + Integer.toString(AppContext.getDeviceSave()) +
                    ",  ModifiedDate = '" + AppContext.getDateTimeNow() + "' " +
                    " where GUID = '" + posGuid + "' " +
                    " and IsRecycleBin = 0 " +
                    " and IsExport = 0 " +
                    " and PayCash = 0 " +
                    " and PayBank = 0 " +
                    " and Disc = 0 " +
                    " and Extra = 0 " +
                    " and Tax = 0 " +
                    " and StateBill < " + Integer.toString(2);
            AppContext.getDatabase().execSQL(sqlStr);
        }
    }

    /**
     * Redraws the list by posting notifyDataSetChanged to the host's UI thread, so it may be
     * called from any thread; without a host nothing happens.
     */
    @Override
    public void refresh() {
        try {
            if (host == null) {
                return;
            }
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1226", ex);
        }
    }

    /**
     * Sends the serialized rows and selectedIndex to the customer screen when
     * AppOptions.indexCustScreen is 1 or 4. Any other value does nothing, and an empty
     * serialization is not sent.
     */
    @Override
    public void onReset() {
        try {

            if (AppOptions.indexCustScreen == 1) {
                String data = serialize();

                if (!data.equals("")) {
                    AppContext.mainActivity.sendToCustomerScreen(selectedIndex, data);
                }
            } else if (AppOptions.indexCustScreen == 4) {
                String data = serialize();

                if (!data.equals("")) {
                    AppContext.mainActivity.sendToCustomerScreen(selectedIndex, data);
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc214", ex);
        }
    }

    /**
     * Writes each active, non-null row as type, partGuid, qty, unitPrice, unityName and itemNote,
     * each followed by a comma, and ends the row with ';'. A row numbered 1 with qty 2 and price 5
     * in unit pc and no note gives "1," + partGuid + ",2.0,5.0,pc,,;". parseItems splits on these
     * characters with no escaping. Any error yields an empty string.
     */
    public String serialize() {
        String serial = "";

        try {
            for (int i = 0; i < itemCount; i++) {
                if (items[i] != null) {
                    if (findItemIndex(items[i].guid) == -1) {

                        serial += Integer.toString(items[i].type) + ",";
                        serial += items[i].partGuid + ",";
                        serial += Double.toString(items[i].qty) + ",";
                        serial += Double.toString(items[i].unitPrice) + ",";
                        serial += items[i].unityName + ",";
                        serial += items[i].itemNote + ",";

                        serial += ";";
                    }
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc267", ex);
            return "";
        }

        return serial;
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal: a'b becomes a''b.
     */
    private static String sqlText(String value) {
        return value.replace("'", "''");
    }

    /**
     * Rebuilds items from a serialize string. Each row gets a fresh GUID, its number as both type
     * and unity, the material GUID, quantity, price, unit name and note, plus the material name
     * read from Materials. It returns the material GUID of the row at position, with -1 meaning
     * the first row. A position past the last row returns the zero GUID, as does any parse error.
     */
    public String parseItems(int position, String data) {

        int pos1 = 0;

        int index = -1;

        String stringNumber = "";
        String stringGuid = "";
        String stringQty = "";
        String stringPrice = "";
        String guid = "00000000-0000-0000-0000-000000000000";
        String stringUnit = "";
        String stringNote = "";

        try {
            // selectedIndex takes position as given, so -1 leaves nothing selected even though the
            // first row's GUID is returned.
            selectedIndex = position;

            itemCount = 0;
            String rowText = data;

            // The first pass counts rows by their ';' terminators to size the array. Both passes
            // stop when ';' is absent or at index 0, so any text after the last ';' is ignored.
            while (rowText.indexOf(";") > 0) {
                pos1 = rowText.indexOf(";");
                rowText = rowText.substring(pos1 + 1, rowText.length());
                itemCount++;
            }

            items = new PosItemData[itemCount];

            while (data.indexOf(";") > 0) {
                pos1 = data.indexOf(";");
                rowText = data.substring(0, pos1).trim();
                data = data.substring(pos1 + 1, data.length());

                pos1 = rowText.indexOf(",");
                stringNumber = rowText.substring(0, pos1).trim();
                rowText = rowText.substring(pos1 + 1, rowText.length());

                pos1 = rowText.indexOf(",");
                stringGuid = rowText.substring(0, pos1).trim();
                rowText = rowText.substring(pos1 + 1, rowText.length());

                pos1 = rowText.indexOf(",");
                stringQty = rowText.substring(0, pos1).trim();
                rowText = rowText.substring(pos1 + 1, rowText.length());

                pos1 = rowText.indexOf(",");
                stringPrice = rowText.substring(0, pos1).trim();
                rowText = rowText.substring(pos1 + 1, rowText.length());

                pos1 = rowText.indexOf(",");
                stringUnit = rowText.substring(0, pos1).trim();
                rowText = rowText.substring(pos1 + 1, rowText.length());

                // The note is read up to the comma that serialize writes after it; without that
                // comma, indexOf returns -1 and substring throws, ending the parse in the catch
                // block.
                pos1 = rowText.indexOf(",");
                stringNote = rowText.substring(0, pos1).trim();

                int number = ArbConvert.StrToInt(stringNumber);
                double qty = ArbConvert.StrToDouble(stringQty);
                double price = ArbConvert.StrToDouble(stringPrice);

                index++;

                items[index] = new PosItemData();

                items[index].guid = ArbSQLGlobal.newGuid();
                items[index].type = number;
                items[index].unity = number;

                items[index].partGuid = stringGuid;

                // One lookup per row; a material that is not found leaves the name empty.
                String strFieldName = AppContext.getNameColumn();
                items[index].extraText = AppContext.getDatabase().getValueStr("Materials", strFieldName, "GUID = '" + sqlText(stringGuid) + "'", "");

                items[index].qty = qty;
                items[index].unitPrice = price;
                items[index].unityName = stringUnit;
                items[index].itemNote = stringNote;

                if (position == -1) {
                    position = 0;
                }

                if (position == index) {
                    guid = stringGuid;
                }
            }
            return guid;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc561", ex);
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    /**
     * Supplies the host's currency GUID as the title.
     */
    @Override
    public String getTitle() {
        return host.getCurrencyGuid();
    }

    /**
     * The cost of the bill's active lines up to date (the "show cost prices" summary): each
     * line's base quantity (qty x unit factor) at the material's average cost by quantity.
     */
    public double getTotal(String date) {
        double total = 0.0;
        try {
            for (int i = 0; i < itemCount; i++) {
                if (findItemIndex(items[i].guid) != -1 || items[i].qty == 0.0) {
                    continue;
                }
                double cost = MaterialQueries.getCostByMethod(items[i].partGuid, 1, false, false, "2000-01-01", date);
                total += items[i].qty * items[i].factor * cost;
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1100", ex);
        }
        return total;
    }

    /**
     * Returns the host's exchange rate, not a sum of rows.
     */
    @Override
    public double getTotalValue() {
        return host.getExchangeRate();
    }

    /**
     * Sets the host's exit-confirm flag; increaseQty and clickEdit call it after changing a row.
     */
    @Override
    public void onSubmit() {
        if (host != null) {
            host.setExitConfirm(true);
        }
    }

    /**
     * Calls host.totalChanged so the host can update its totals.
     */
    @Override
    public void onAfterSave() {
        if (host != null) {
            host.totalChanged();
        }
    }

    @Override
    public long getItemId(int p1) {
        return p1;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    /**
     * Returns the boxed position itself; rows are read from items by index instead.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Binds row i using the holder pattern. A new view is inflated from layoutRes, its cells are
     * looked up and styled once, and columns switched off by the show flags are hidden; a recycled
     * view reuses its PosItemsRowViews tag. Binding fills the texts, attaches click listeners that
     * carry the position as a tag, then picks the text colour and background by row state. Any
     * error is logged and the view is returned as far as it was built.
     */
    @Override
    public View getView(int i, View view, ViewGroup group) {
        View view1 = view;
        PosItemsRowViews tag;
        try {
            LayoutInflater inflater = host != null ? host.getLayoutInflater() : AppContext.mainActivity.getLayoutInflater();
            if (view != null) {
                tag = (PosItemsRowViews) view.getTag();
            } else {
                tag = new PosItemsRowViews(this);
                view1 = inflater.inflate(layoutRes, null);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc972", ex);
            return view;
        }

        if (view == null) {
            try {
                AppContext.applyTextStyle(tag.number = (TextView) view1.findViewById(R.id.pos_row_number));
                AppContext.applyTextStyle(tag.name = (TextView) view1.findViewById(R.id.pos_row_name));
                AppContext.applyTextStyle(tag.qty = (TextView) view1.findViewById(R.id.pos_row_qty));
                AppContext.applyTextStyle(tag.price = (TextView) view1.findViewById(R.id.pos_row_price));
                AppContext.applyTextStyle(tag.unity = (TextView) view1.findViewById(R.id.pos_row_unity));
                AppContext.applyTextStyle(tag.barcode = (TextView) view1.findViewById(R.id.pos_row_barcode));
                AppContext.applyTextStyle(tag.size = (TextView) view1.findViewById(R.id.pos_row_size));
                AppContext.applyTextStyle(tag.color = (TextView) view1.findViewById(R.id.pos_row_color));
                AppContext.applyTextStyle(tag.expireDate = (TextView) view1.findViewById(R.id.pos_row_expire_date));
                AppContext.applyTextStyle(tag.total = (TextView) view1.findViewById(R.id.pos_row_total));
                AppContext.applyTextStyle(tag.notes = (TextView) view1.findViewById(R.id.pos_row_notes));
                AppContext.applyTextStyle(tag.vat = (TextView) view1.findViewById(R.id.pos_row_vat));
                AppContext.applyTextStyle(tag.vatCelsius = (TextView) view1.findViewById(R.id.pos_row_vat_celsius));
                AppContext.applyTextStyle(tag.disc = (TextView) view1.findViewById(R.id.pos_row_disc));
                AppContext.applyTextStyle(tag.discCelsius = (TextView) view1.findViewById(R.id.pos_row_disc_celsius));
                AppContext.applyTextStyle(tag.extra = (TextView) view1.findViewById(R.id.pos_row_extra));
                AppContext.applyTextStyle(tag.extraCelsius = (TextView) view1.findViewById(R.id.pos_row_extra_celsius));
                AppContext.applyTextStyle(tag.bonus = (TextView) view1.findViewById(R.id.pos_row_bonus));
                AppContext.applyTextStyle(tag.originalQty = (TextView) view1.findViewById(R.id.pos_row_original_qty));
                tag.editImage = (ImageView) view1.findViewById(R.id.pos_row_edit_image);
                // The image buttons are looked up only when showImages is on; every later use of
                // them also checks showImages.
                if (showImages) {
                    tag.leftImage = (ImageView) view1.findViewById(R.id.pos_row_left_image);
                    tag.rightImage = (ImageView) view1.findViewById(R.id.pos_row_right_image);
                }
                tag.numberLayout = (LinearLayout) view1.findViewById(R.id.pos_row_number_layout);
                tag.qtyLayout = (LinearLayout) view1.findViewById(R.id.pos_row_qty_layout);
                tag.priceLayout = (LinearLayout) view1.findViewById(R.id.bill_price_layout);
                tag.sectionLayout = (LinearLayout) view1.findViewById(R.id.bill_section_layout);
                tag.unityLayout = (LinearLayout) view1.findViewById(R.id.pos_row_unity_layout);
                tag.barcodeLayout = (LinearLayout) view1.findViewById(R.id.pos_row_barcode_layout);
                tag.sizeLayout = (LinearLayout) view1.findViewById(R.id.pos_row_size_layout);
                tag.colorLayout = (LinearLayout) view1.findViewById(R.id.pos_row_color_layout);
                tag.expireLayout = (LinearLayout) view1.findViewById(R.id.pos_row_expire_layout);
                tag.notesLayout = (LinearLayout) view1.findViewById(R.id.pos_row_notes_layout);
                tag.vatLayout = (LinearLayout) view1.findViewById(R.id.pos_row_vat_layout);
                tag.vatCelsiusLayout = (LinearLayout) view1.findViewById(R.id.pos_row_vat_celsius_layout);
                tag.discLayout = (LinearLayout) view1.findViewById(R.id.pos_row_disc_layout);
                tag.discCelsiusLayout = (LinearLayout) view1.findViewById(R.id.pos_row_disc_celsius_layout);
                tag.extraLayout = (LinearLayout) view1.findViewById(R.id.pos_row_extra_layout);
                tag.extraCelsiusLayout = (LinearLayout) view1.findViewById(R.id.pos_row_extra_celsius_layout);
                tag.bonusLayout = (LinearLayout) view1.findViewById(R.id.pos_row_bonus_layout);
                tag.originalQtyLayout = (LinearLayout) view1.findViewById(R.id.bill_hidden_row);
                // These columns are hidden once, when the view is created. With showImages, the
                // binding below recomputes several of them for each row, and the notes cell then
                // depends only on whether the note is empty.
                if (!showUnity) {
                    view1.findViewById(R.id.pos_row_unity_layout).setVisibility(View.GONE);
                }
                if (!showBarcode) {
                    view1.findViewById(R.id.pos_row_barcode_layout).setVisibility(View.GONE);
                }
                if (!showColumnD) {
                    view1.findViewById(R.id.pos_row_size_layout).setVisibility(View.GONE);
                }
                if (!showColumnE) {
                    view1.findViewById(R.id.pos_row_color_layout).setVisibility(View.GONE);
                }
                if (!showExpireDate) {
                    view1.findViewById(R.id.pos_row_expire_layout).setVisibility(View.GONE);
                }
                if (!showNotes) {
                    view1.findViewById(R.id.pos_row_notes_layout).setVisibility(View.GONE);
                }
                if (!showVat) {
                    view1.findViewById(R.id.pos_row_vat_layout).setVisibility(View.GONE);
                }
                if (!showVatCelsius) {
                    view1.findViewById(R.id.pos_row_vat_celsius_layout).setVisibility(View.GONE);
                }
                if (!showDiscount) {
                    view1.findViewById(R.id.pos_row_disc_layout).setVisibility(View.GONE);
                }
                if (!showDiscountCelsius) {
                    view1.findViewById(R.id.pos_row_disc_celsius_layout).setVisibility(View.GONE);
                }
                if (!showExtra) {
                    view1.findViewById(R.id.pos_row_extra_layout).setVisibility(View.GONE);
                }
                if (!showExtraCelsius) {
                    view1.findViewById(R.id.pos_row_extra_celsius_layout).setVisibility(View.GONE);
                }
                if (!showBonus) {
                    view1.findViewById(R.id.pos_row_bonus_layout).setVisibility(View.GONE);
                }
                if (!showOriginalQty) {
                    view1.findViewById(R.id.bill_hidden_row).setVisibility(View.GONE);
                }
                tag.editLayout = (LinearLayout) view1.findViewById(R.id.pos_row_edit_layout);
                tag.editImage.setVisibility(View.VISIBLE);
                view1.setTag(tag);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc972", ex);
                return view1;
            }
        }

        try {
            PosItemData item = items[i];
            if (item != null) {
                tag.number.setText(Integer.toString(item.type));
                tag.name.setText(items[i].extraText);
                tag.qty.setText(AppStorage.formatPlainNumber(items[i].qty));
                tag.price.setText(formatPrice(items[i].unitPrice));
                // The total cell shows unitPrice × qty; finalTotal is not used here.
                tag.total.setText(formatPrice(items[i].unitPrice * items[i].qty));
                tag.unity.setText(items[i].unityName);
                tag.barcode.setText(items[i].barcode);
                tag.size.setText(items[i].sizeName);
                tag.color.setText(items[i].colorName);
                tag.expireDate.setText(items[i].expireDate);
                tag.notes.setText(items[i].itemNote);
                tag.vat.setText(formatPrice(items[i].vatDifference));
                tag.vatCelsius.setText(formatPrice(items[i].remainder));
                tag.disc.setText(formatPrice(items[i].discount));
                tag.discCelsius.setText(formatPrice(items[i].discountCelsius));
                tag.extra.setText(formatPrice(items[i].extra));
                tag.extraCelsius.setText(formatPrice(items[i].extraCelsius));
                tag.bonus.setText(formatPrice(items[i].bonusQty));
                tag.originalQty.setText(formatPrice(items[i].originalQty));
                // The position is stored as a tag on each clickable view; clickEdit reads such a
                // tag back as the row position.
                tag.editLayout.setTag(Integer.valueOf(i));
                tag.editImage.setTag(Integer.valueOf(i));
                tag.editImage.setOnClickListener(new GridClickListener(this, 7));
                tag.editLayout.setOnClickListener(new GridClickListener(this, 7));
                if (showImages) {
                    tag.rightImage.setTag(Integer.valueOf(i));
                    tag.leftImage.setTag(Integer.valueOf(i));
                    tag.rightImage.setOnClickListener(new GridClickListener(this, 4));
                    tag.leftImage.setOnClickListener(new GridClickListener(this, 1));
                }
                // Cells for hidden columns get the same code, 2, as the number, section, barcode
                // and notes cells, while shown columns get their own code.
                if (!editable) {
                    tag.numberLayout.setTag(Integer.valueOf(i));
                    tag.numberLayout.setOnClickListener(new GridClickListener(this, 2));
                    tag.qtyLayout.setTag(Integer.valueOf(i));
                    tag.qtyLayout.setOnClickListener(new GridClickListener(this, 6));
                    tag.priceLayout.setTag(Integer.valueOf(i));
                    tag.priceLayout.setOnClickListener(new GridClickListener(this, 5));
                    tag.sectionLayout.setTag(Integer.valueOf(i));
                    tag.sectionLayout.setOnClickListener(new GridClickListener(this, 2));
                    tag.unityLayout.setTag(Integer.valueOf(i));
                    if (showUnity) {
                        tag.unityLayout.setOnClickListener(new GridClickListener(this, 9));
                    } else {
                        tag.unityLayout.setOnClickListener(new GridClickListener(this, 2));
                    }
                    tag.barcodeLayout.setTag(Integer.valueOf(i));
                    tag.barcodeLayout.setOnClickListener(new GridClickListener(this, 2));
                    tag.sizeLayout.setTag(Integer.valueOf(i));
                    tag.colorLayout.setTag(Integer.valueOf(i));
                    tag.expireLayout.setTag(Integer.valueOf(i));
                    if (showColumnD) {
                        tag.sizeLayout.setOnClickListener(new GridClickListener(this, 8));
                    } else {
                        tag.sizeLayout.setOnClickListener(new GridClickListener(this, 2));
                    }
                    if (showColumnE) {
                        tag.colorLayout.setOnClickListener(new GridClickListener(this, 0));
                    } else {
                        tag.colorLayout.setOnClickListener(new GridClickListener(this, 2));
                    }
                    if (showExpireDate) {
                        tag.expireLayout.setOnClickListener(new GridClickListener(this, 3));
                    } else {
                        tag.expireLayout.setOnClickListener(new GridClickListener(this, 2));
                    }
                    tag.notesLayout.setTag(Integer.valueOf(i));
                    tag.notesLayout.setOnClickListener(new GridClickListener(this, 2));
                }
                if (!showSection) {
                    tag.sectionLayout.setVisibility(View.GONE);
                }

                // Text colour: a read-only row uses its rowColor or a fixed colour, with its
                // buttons invisible. An editable row uses rowColor, else textColor3 when it is
                // appended, highlightAppended is on, hideCostLines is off and isUnchanged is
                // false, else black. An editable row with printer 0 then switches to rowColor or
                // blue. A locked row is always red, overriding all of these.
                PosItemData row = items[i];
                if (!row.isEditable) {
                    if (row.rowColor != 0) {
                        tag.setTextColor(row.rowColor);
                    } else {
                        tag.setTextColor(-16738752);
                    }
                    if (showBadge) {
                        tag.setButtonsVisibility(View.INVISIBLE);
                    } else {
                        tag.setButtonsVisibility(View.GONE);
                    }
                } else {
                    if (row.rowColor != 0) {
                        tag.setTextColor(row.rowColor);
                    } else if (row.isAppended && !hideCostLines && highlightAppended && !row.isUnchanged()) {
                        tag.setTextColor(textColor3);
                    } else {
                        tag.setTextColor(Color.BLACK);
                    }
                    if (showBadge) {
                        tag.setButtonsVisibility(View.VISIBLE);
                    } else {
                        tag.setButtonsVisibility(View.GONE);
                    }
                    if (items[i].printer == 0) {
                        if (items[i].rowColor != 0) {
                            tag.setTextColor(items[i].rowColor);
                        } else {
                            tag.setTextColor(Color.BLUE);
                        }
                        if (showBadge) {
                            tag.setButtonsVisibility(View.VISIBLE);
                        } else {
                            tag.setButtonsVisibility(View.GONE);
                        }
                    }
                }
                if (items[i].isLocked) {
                    tag.setTextColor(Color.RED);
                }
                // With showImages, each optional cell is shown only when the row holds a non-empty
                // or non-zero value and, except for notes, its column is switched on.
                if (showImages) {
                    if (items[i].itemNote.equals("")) {
                        tag.notesLayout.setVisibility(View.GONE);
                    } else {
                        tag.notesLayout.setVisibility(View.VISIBLE);
                    }
                    if (!items[i].unityName.equals("") && showUnity) {
                        tag.unityLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.unityLayout.setVisibility(View.GONE);
                    }
                    if (items[i].vatDifference != 0.0 && showVat) {
                        tag.vatLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.vatLayout.setVisibility(View.GONE);
                    }
                    if (items[i].remainder != 0.0 && showVatCelsius) {
                        tag.vatCelsiusLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.vatCelsiusLayout.setVisibility(View.GONE);
                    }
                    if (items[i].discount != 0.0 && showDiscount) {
                        tag.discLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.discLayout.setVisibility(View.GONE);
                    }
                    if (items[i].discountCelsius != 0.0 && showDiscountCelsius) {
                        tag.discCelsiusLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.discCelsiusLayout.setVisibility(View.GONE);
                    }
                    if (items[i].extra != 0.0 && showExtra) {
                        tag.extraLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.extraLayout.setVisibility(View.GONE);
                    }
                    if (items[i].extraCelsius != 0.0 && showExtraCelsius) {
                        tag.extraCelsiusLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.extraCelsiusLayout.setVisibility(View.GONE);
                    }
                    if (items[i].bonusQty != 0.0 && showBonus) {
                        tag.bonusLayout.setVisibility(View.VISIBLE);
                    } else {
                        tag.bonusLayout.setVisibility(View.GONE);
                    }
                }
                if (!showOriginalQty) {
                    tag.originalQtyLayout.setVisibility(View.GONE);
                } else {
                    tag.originalQtyLayout.setVisibility(View.VISIBLE);
                }
                if (showImages && hideImages) {
                    tag.rightImage.setVisibility(View.GONE);
                    tag.leftImage.setVisibility(View.GONE);
                    tag.editImage.setVisibility(View.GONE);
                }
            }

            // Background precedence: rows matched by findItemIndex are red; then, with
            // showOriginalQty, a quantity that differs from originalQty gets a fixed colour; then
            // the selected row; then alternating even and odd colours. Each case returns at once.
            if (findItemIndex(items[i].guid) != -1) {
                tag.setBackgroundColor(Color.RED);
                return view1;
            }
            if (showOriginalQty) {
                if (items[i].qty != items[i].originalQty) {
                    tag.setBackgroundColor(-345692);
                    return view1;
                }
            }
            if (selectedIndex == i) {
                tag.setBackgroundColor(selectedRowColor);
                return view1;
            }
            if (i % 2 == 0) {
                tag.setBackgroundColor(evenRowColor);
                return view1;
            }
            tag.setBackgroundColor(oddRowColor);
            return view1;
        } catch (Exception ex) {
            ArbGlobal.addError("Acc972", ex);
            return view1;
        }
    }
}
