/*
 * Fills and draws a multi-column grid of records from one SQL query, serving as an Android list
 * adapter. loadRows runs the query and detects which optional columns it returns by searching the
 * query text for their "as Alias" names. It copies each row into an AccountRow, then turns the
 * item count into a number of grid lines and pads the last line with null cells. getView builds or
 * reuses a container holding one createHolder cell per column, and bindRow fills each cell from
 * the matching item. selectedIndex holds the line count reported by getCount, while selectedIndex2
 * holds the chosen item index shared by selection, activation, getSelectedGuid and highlighting;
 * loadRows must run before the grid is drawn.
 */
package acc.db.accapp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

public class RecordGridAdapter extends AccountRowAdapter {
    /**
     * Opaque light grey painted on every padding cell that has no item behind it.
     */
    public final int emptyColor = 0xffeeeeee;
    /**
     * Cells per grid line; loadRows clamps it to 1..10 because getView and the container layout
     * provide exactly ten cell slots.
     */
    public int columnCount = 4;
    /**
     * Layout inflated for each cell; loadRows replaces it with its cellLayout argument unless that
     * argument is -1.
     */
    public int rowLayoutRes = R.layout.grid_item;
    /**
     * Layout of one grid line, holding the selectLayout/selectableLayout pairs that receive the
     * cells.
     */
    public final int containerLayoutRes = R.layout.grid_row;
    /**
     * Drawable shown when an item has neither its own image nor a default image; 0 means hide the
     * image view instead.
     */
    public int placeholderResId = 0;
    /**
     * GUID of an image loaded once per load into defaultImage; the all-zero GUID means no default
     * image is loaded.
     */
    public String imageGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Target currency passed to AppContext.toCurrency when convertCurrency is set.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public ArbDbSQL sql;
    public boolean showCode = true;
    public boolean showNotes = false;
    public boolean showNotes2 = false;
    public boolean showPrice = false;
    public boolean showQty = false;
    public boolean showDate = false;
    public boolean showTime = false;
    public boolean showImage = true;
    public boolean showFact = false;
    public boolean showUnity = false;
    public boolean showUnityName = false;
    public boolean showSideImage = false;
    /**
     * When true, each price is converted to currencyGuid before being formatted.
     */
    public boolean convertCurrency = false;
    /**
     * When true and the whole grid fits on one line, loadRows narrows columnCount to the item
     * count so no empty cells are drawn.
     */
    public boolean shrinkSingleRow = false;
    /**
     * One past the index of the last item filled from the cursor, updated row by row in loadRows.
     */
    public int lastRow = 0;
    public int selectedColor = 0;
    /**
     * Index in items of the chosen cell, or -1 when nothing is chosen; loadRows resets it to -1 on
     * every load.
     */
    public int selectedIndex2 = 0;
    /**
     * When false, bindRow never paints the chosen cell with selectedColor and uses the per-item
     * state drawables for it too.
     */
    public boolean highlightSelected = true;
    /**
     * True when a custom cell layout is in use; images are then set as view backgrounds rather
     * than as image content, and the side check image becomes possible.
     */
    public boolean useDrawable = false;
    /**
     * When true, loadRows puts an "all items" entry with the all-zero GUID in front of the query
     * rows.
     */
    public boolean hasExtraRow = false;
    /**
     * Text appended after every price shown in the subtitle.
     */
    public String priceSuffix = "";
    public Bitmap defaultImage = null;

    /**
     * True only when the runtime object is a GroupSelectDialog; loadRows uses it to decide whether
     * to load a per-row image.
     */
    public boolean isExtended() {
        return this instanceof GroupSelectDialog;
    }

    public void onRowPrepared(final AccountRow row) {
    }

    public void onRowActivated(final AccountRow row) {
    }

    public void onRowSelected(final AccountRow row) {
    }

    /**
     * Activity used for inflating cells when no dialog is set, for text styling, price formatting
     * and refreshSystem; loadRows assigns it.
     */
    public ScreenBaseActivity host;

    /**
     * Runs qry and rebuilds items and the line count; forced makes the Code column be read and
     * shown, cellLayout overrides rowLayoutRes unless -1, enabled turns images on, and dir equal
     * to "Date" makes the caption pass through truncateDate.
     */
    public void loadRows(final ScreenBaseActivity host, final Dialog dialog, final ArbDbSQL sql, final String qry,
                         final boolean forced, final String orderBy, final String dir, final int cellLayout,
                         final boolean enabled) {
        // Runs before any field below is read, so values it sets, such as columnCount, hasExtraRow
        // or imageGuid, take effect for this load.
        prepareState();
        if (cellLayout != -1) {
            rowLayoutRes = cellLayout;
        }
        showImage = enabled;
        // Any layout other than the default grid_item switches bindRow to setting images as
        // backgrounds.
        useDrawable = rowLayoutRes != R.layout.grid_item;
        // Each optional column is detected by its alias in the query text; indexOf must be above
        // 0, so an alias at the very start of the string is not seen.
        final boolean b = qry.indexOf("as Hold1") > 0;
        final boolean b2 = qry.indexOf("as Hold2") > 0;
        final boolean b3 = qry.indexOf("as Hold3") > 0;
        final boolean b4 = qry.indexOf("as Hold4") > 0;
        final boolean b5 = qry.indexOf("as Hold5") > 0;
        final boolean b6 = qry.indexOf("as Hold6") > 0;
        final boolean showHoldDouble = qry.indexOf("as HoldDouble") > 0;
        // Plain "as Hold" is read into hold1 only when no numbered Hold alias is present; removing
        // "as HoldDouble" first keeps that alias from counting as a plain Hold.
        final boolean b7 = !b && !b2 && !b3 && !b4 && !b5 && !b6 && qry.replace("as HoldDouble", "").indexOf("as Hold") > 0;
        final boolean b8 = qry.indexOf("as Extra0GUID") > 0;
        final boolean b9 = qry.indexOf("as Extra1GUID") > 0;
        final boolean b10 = qry.indexOf("as Extra2GUID") > 0;
        // Per-row currency conversion needs both the CurrencyGUID and the CurrencyVal aliases.
        final boolean b11 = qry.indexOf("as CurrencyGUID") > 0 && qry.indexOf("as CurrencyVal") > 0;
        // "as Notes" also matches "as Notes2", so the Notes2 alias is removed before looking for
        // Notes.
        showNotes = (qry.replace("as Notes2", "").indexOf("as Notes") > 0);
        showNotes2 = (qry.indexOf("as Notes2") > 0);
        showPrice = (qry.indexOf("as Price") > 0);
        showQty = (qry.indexOf("as Qty") > 0);
        showFact = (qry.indexOf("as Fact") > 0);
        showUnity = (qry.indexOf("as UnityID") > 0);
        showUnityName = (qry.indexOf("as UnityName") > 0);
        showDate = (qry.indexOf("as Date") > 0);
        showTime = (qry.indexOf("as Time") > 0);
        final boolean b13 = qry.indexOf("as Color") > 0;
        if (columnCount <= 0) {
            columnCount = 1;
        }
        if (columnCount > 10) {
            columnCount = 10;
        }
        this.host = host;
        this.dialog = dialog;
        this.sql = sql;
        showCode = forced;
        // The default image is replaced only when imageGuid is set; otherwise defaultImage keeps
        // whatever it held before.
        if (!imageGuid.equals("00000000-0000-0000-0000-000000000000")) {
            defaultImage = AppStorage.loadImageWithFallback(imageGuid, true);
        }
        int index = -1;
        ArbDbCursor cur = null;
        try {
            // The highlight color is taken from AppContext on every load.
            selectedColor = AppContext.getSelectedRowColor();
            selectedIndex2 = -1;
            try {
                cur = this.getDatabase().rawQuery(qry);
                // selectedIndex briefly holds the array capacity: the row count plus columnCount
                // spare slots, so the last grid line can always be padded without leaving the
                // array; for example 10 rows and 4 columns give 14 slots.
                this.selectedIndex = cur.getCountRow() + this.columnCount;
                if (hasExtraRow) {
                    ++this.selectedIndex;
                }
                // The same array is stored in the field and used through the local for the rest of
                // the fill.
                AccountRow[] items = this.items = new AccountRow[this.selectedIndex];
                int n;
                // The "all items" entry occupies index 0 and index is set to 0, so query rows
                // start at index 1.
                if (hasExtraRow) {
                    n = 0;
                    ++this.selectedIndex;
                    final AccountRow dbListBoxItem = new AccountRow();
                    items[n] = dbListBoxItem;
                    final String allItems = host.getLang(R.string.list_all_items);
                    dbListBoxItem.number = 0;
                    dbListBoxItem.code = "";
                    dbListBoxItem.name = allItems;
                    dbListBoxItem.guid = "00000000-0000-0000-0000-000000000000";
                    items[n].displayText = host.getLang(R.string.list_all_items);
                    // The all-items icon is only set when images are enabled for this load.
                    if (enabled) {
                        items[n].image = ArbImage.getDrawable(host,
                                R.drawable.ic_all_items);
                    }
                    index = n;
                }
                final ArbDbCursor cursor = cur;
                cur.moveToFirst();
                // i carries the previous row's color into the next row; it starts at -1, which as
                // an ARGB int is opaque white, and stays -1 for every row when no Color column
                // exists.
                int i = -1;
                while (!cursor.isAfterLast()) {
                    ++index;
                    final AccountRow dbListBoxItem2 = new AccountRow();
                    items[index] = dbListBoxItem2;
                    final String guid = cursor.getGuid("GUID");
                    final int int1 = cursor.getInt("Number");
                    final String str = "";
                    // Code is only read when forced, so queries without a Code column still load
                    // when codes are hidden.
                    final String code = forced ? cursor.getStr("Code") : str;
                    final String trim = cursor.getStr("Name").trim();
                    // name is the display caption: "/n" in the stored name becomes a real line
                    // break, while the item's name field keeps the trimmed raw value.
                    String name = cursor.getStr("Name").trim();
                    final String replace = "/n";
                    final String s = "\n";
                    name = name.replace(replace, s).trim();
                    // With a Qty column the formatted quantity is added as a second caption line,
                    // besides being stored in qty below.
                    if (showQty) {
                        name += s + AppStorage.formatWithQtyDecimals(cursor.getDouble("Qty"), false);
                    }
                    // Without a Color column n keeps the carried value i; with one, each row gets
                    // its own color through getColorHexTrans.
                    n = i;
                    if (b13) {
                        n = ArbConvert.getColorHexTrans(cursor.getInt("Color"));
                    }
                    dbListBoxItem2.number = int1;
                    dbListBoxItem2.code = code;
                    dbListBoxItem2.name = trim;
                    dbListBoxItem2.guid = guid;
                    // When dir is "Date", the caption is passed through truncateDate instead of
                    // being shown as is.
                    if (dir.equals("Date")) {
                        dbListBoxItem2.displayText = AppStorage.truncateDate(name);
                    }
                    else {
                        dbListBoxItem2.displayText = name;
                    }
                    if (b7) {
                        dbListBoxItem2.hold1 = cursor.getStr("Hold");
                    }
                    if (b) {
                        items[index].hold1 = cursor.getStr("Hold1");
                    }
                    if (b2) {
                        items[index].hold2 = cursor.getStr("Hold2");
                    }
                    if (b3) {
                        items[index].hold3 = cursor.getStr("Hold3");
                    }
                    if (b4) {
                        items[index].hold4 = cursor.getStr("Hold4");
                    }
                    if (b5) {
                        items[index].hold5 = cursor.getStr("Hold5");
                    }
                    if (b6) {
                        items[index].hold6 = cursor.getStr("Hold6");
                    }
                    if (showHoldDouble) {
                        items[index].holdDouble = cursor.getDouble("HoldDouble");
                    }
                    if (b8) {
                        items[index].extra0Guid = cursor.getGuid("Extra0GUID");
                    }
                    if (b9) {
                        items[index].extra1Guid = cursor.getGuid("Extra1GUID");
                    }
                    if (b10) {
                        items[index].extra2Guid = cursor.getGuid("Extra2GUID");
                    }
                    if (showNotes) {
                        items[index].notes = cursor.getStr("Notes");
                    }
                    if (showNotes2) {
                        items[index].notes2 = cursor.getStr("Notes2");
                    }
                    // Price is read and optionally converted to currencyGuid; the part-currency
                    // block below may overwrite this text.
                    if (showPrice) {
                        double rawPrice = cursor.getDouble("Price");
                        if (convertCurrency)
                            rawPrice = AppContext.toCurrency(currencyGuid,
                                    rawPrice);
                        items[index].priceText = formatPrice(rawPrice);
                    }
                    if (showQty) {
                        items[index].qty = AppStorage.formatWithQtyDecimals(cursor.getDouble("Qty"), false);
                    }
                    if (showFact) {
                        items[index].fact = cursor.getStr("Fact");
                    }
                    if (showUnity) {
                        items[index].unityId = cursor.getStr("UnityID");
                    }
                    if (showUnityName) {
                        items[index].unityName = cursor.getStr("UnityName");
                    }
                    if (showDate) {
                        items[index].date = AppStorage.truncateDate(cursor.getDateTime("Date"));
                    }
                    if (showTime) {
                        items[index].time = AppStorage.getTimePart(cursor.getDateTime("Time"));
                        // A time of exactly midnight is treated as no time and shown blank.
                        if (items[index].time.equals("00:00")) {
                            items[index].time = "";
                        }
                    }
                    // With the part-currency option and both currency aliases, the price is first
                    // converted from the row's own currency using its CurrencyVal rate, then
                    // optionally to currencyGuid, replacing the text set above.
                    if (b11 && showPrice && AppOptions.isPartCurrency) {
                        final String guid2 = cursor.getGuid("CurrencyGUID");
                        final double double1 = cursor.getDouble("CurrencyVal");
                        double n2 = cursor.getDouble("Price");
                        n2 = AppContext.convertCurrency(guid2, n2, double1);
                        if (convertCurrency)
                            n2 = AppContext.toCurrency(currencyGuid, n2);
                        items[index].priceText = formatPrice(n2);
                    }
                    // Per-row images are loaded by the row GUID only for GroupSelectDialog
                    // instances with images enabled; others rely on defaultImage or the
                    // placeholder.
                    if (isExtended() && enabled) {
                        items[index].image = AppStorage.loadImageWithFallback(items[index].guid, true);
                    }
                    items[index].color = n;
                    // Hook called while the cursor is still on this row, so an override can read
                    // further columns into items[index].
                    bindExtra(cursor, index);
                    if (n == -1) {
                        n = -1;
                    }
                    lastRow = index + 1;
                    // Advancing here is what ends the loop; an exception before it leaves the loop
                    // through the outer catch.
                    cursor.moveToNext();
                    i = n;
                }
            } finally {
                // The cursor is closed on both normal exit and failure, before the outer catch
                // logs the error.
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            // On any query or read failure the error is logged with the query text and the count
            // is set to 0, so getCount reports an empty grid; items may be left partly filled.
            ArbGlobal.addError("DB334", e, qry);
            this.selectedIndex = 0;
            return;
        }
        // the row count becomes the number of grid lines; unused cells of the last line are cleared
        try {
            // Rounds the filled item count up to whole lines: 10 items in 4 columns give 10/4 = 2,
            // and 2*4 = 8 < 10 raises it to 3 lines.
            int n3 = index + 1;
            this.selectedIndex = n3 / this.columnCount;
            if (this.selectedIndex * this.columnCount < n3) {
                ++this.selectedIndex;
            }
            // Example: 3 items with 4 columns make one line, so columnCount becomes 3 and no
            // padding cell remains.
            if (shrinkSingleRow && this.selectedIndex == 1 && columnCount > n3) {
                columnCount = n3;
            }
            // Continuing the 10-item example, 3*4 = 12 > 10, so items[10] and items[11] are set to
            // null; these always fit because the array has columnCount spare slots.
            while (this.selectedIndex * this.columnCount > n3) {
                this.items[n3] = null;
                ++n3;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB027", e);
        }
        // An empty result yields 0 lines here, so getCount reports nothing to draw.
        if (this.selectedIndex < 1) {
            this.selectedIndex = 0;
        }
    }

    /**
     * Inflates one cell and collects its views; the dialog inflater is used when a dialog is set,
     * otherwise the host's, and any failure is logged as DB107 and returns null.
     */
    public final RowViewHolder createHolder() {
        try {
            final RowViewHolder rowViewHolder = new RowViewHolder();
            final View inflate = ((this.dialog != null) ?
                    this.dialog.getLayoutInflater() : this.host.getLayoutInflater()).inflate(
                    rowLayoutRes, (ViewGroup) null);
            rowViewHolder.rowLayout = (LinearLayout) inflate
                    .findViewById(R.id.textItem);
            rowViewHolder.titleText = (TextView) inflate
                    .findViewById(R.id.labelItem1);
            rowViewHolder.subtitleText = (TextView) inflate
                    .findViewById(R.id.labelItemCode);
            rowViewHolder.amountText = (TextView) inflate
                    .findViewById(R.id.labelItem2);
            // dateText is only looked up when showNotes2 is set, and bindRow only touches it under
            // the same flag, so that flag must not change between building and binding a cell.
            if (showNotes2) {
                rowViewHolder.dateText = (TextView) inflate.findViewById(R.id.labelItem3);
            }
            // The side check image is only found when both useDrawable and showSideImage are set;
            // bindRow tests the same pair before using checkView.
            if (useDrawable) {
                if (showSideImage) {
                    final ImageView checkView = (ImageView) inflate
                            .findViewById(R.id.checkBox2);
                    rowViewHolder.checkView = checkView;
                    checkView.setVisibility(View.VISIBLE);
                }
            }
            AppContext.applyTextStyle(this.host,
                    rowViewHolder.titleText);
            AppContext.applyTextStyle(this.host,
                    rowViewHolder.subtitleText);
            AppContext.applyTextStyle(this.host,
                    rowViewHolder.amountText);
            if (showNotes2) {
                AppContext.applyTextStyle(this.host,
                        rowViewHolder.dateText);
            }
            // The subtitle line carries notes or price, and the amount line date or time, so each
            // is made visible only when one of its sources exists.
            if (showNotes || showPrice) {
                rowViewHolder.subtitleText.setVisibility(View.VISIBLE);
            }
            if (showDate || showTime) {
                rowViewHolder.amountText.setVisibility(View.VISIBLE);
            }
            if (showNotes2) {
                rowViewHolder.dateText.setVisibility(View.VISIBLE);
            }
            rowViewHolder.tag = (ImageView) inflate.findViewById(R.id.labelImg);
            return rowViewHolder;
        } catch (Exception e) {
            ArbGlobal.addError("DB107", e);
            return null;
        }
    }

    /**
     * Per-row hook called by loadRows with the cursor on the current row and the item's index; it
     * does nothing here.
     */
    public void bindExtra(final ArbDbCursor arbDbCursor, final int n) {
    }

    public ArbDbSQL getDatabase() {
        return this.sql;
    }

    /**
     * Returns the GUID of the chosen item, or the all-zero GUID when nothing is chosen
     * (selectedIndex2 is -1 after a load), the index is past the array, or reading it throws.
     */
    public final String getSelectedGuid() {
        try {
            if (selectedIndex2 < 0) {
                return "00000000-0000-0000-0000-000000000000";
            }
            if (selectedIndex2 >= this.items.length) {
                return "00000000-0000-0000-0000-000000000000";
            }
            return this.items[selectedIndex2].guid;
        } catch (Exception e) {
            ArbGlobal.addError("DB248", e);
        }
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public final int getCount() {
        // This is the number of grid lines set by loadRows, not the number of items.
        return this.selectedIndex;
    }

    @Override
    public final long getItemId(final int n) {
        return n;
    }

    @Override
    public final Object getItem(final int n) {
        // Returns the line position itself, boxed, rather than a row object.
        return n;
    }

    /**
     * Marks a cell as chosen; negative, out-of-range and null padding cells are ignored, otherwise
     * the hook runs, the grid is redrawn so the highlight moves, and pickerHelper is told about
     * the item.
     */
    public final void selectRow(final int selectedIndex) {
        if (selectedIndex < 0) {
            return;
        }
        try {
            if (selectedIndex >= this.items.length) {
                return;
            }
            if (this.items[selectedIndex] == null) {
                return;
            }
            selectedIndex2 = selectedIndex;
            onRowSelected(this.items[selectedIndex]);
            this.notifyDataSetChanged();
            final AccountRow dbListBoxItem2 = this.items[selectedIndex];
            if (pickerHelper != null) {
                pickerHelper.onEvent(dbListBoxItem2);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB109", e);
        }
    }

    @Override
    public final View getView(int n, final View view, final ViewGroup viewGroup) {
        View view2 = view;
        try {
            final LayoutInflater layoutInflater = (this.dialog != null) ? this.dialog
                    .getLayoutInflater()
                    : this.host.getLayoutInflater();
            final HandleSet tag;
            // A fresh container gets one holder per column up to columnCount, each cell added into
            // its selectableLayout slot and its selectLayout slot made visible, and the set is
            // stored as the view tag for reuse.
            if (view == null) {
                tag = new HandleSet();
                view2 = layoutInflater.inflate(containerLayoutRes, (ViewGroup) null);
                tag.slot1 = this.createHolder();
                tag.slot1.actionLayout = (LinearLayout) view2
                        .findViewById(R.id.selectLayout);
                tag.slot1.separatorView = (LinearLayout) view2
                        .findViewById(R.id.selectableLayout);
                ((LinearLayout) tag.slot1.separatorView).addView(tag.slot1.rowLayout);
                if (this.columnCount >= 2) {
                    tag.slot2 = this.createHolder();
                    tag.slot2.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout1);
                    tag.slot2.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout1);
                    ((LinearLayout) tag.slot2.separatorView).addView(tag.slot2.rowLayout);
                    view2.findViewById(R.id.selectLayout1).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 3) {
                    tag.slot3 = this.createHolder();
                    tag.slot3.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout2);
                    tag.slot3.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout2);
                    ((LinearLayout) tag.slot3.separatorView).addView(tag.slot3.rowLayout);
                    view2.findViewById(R.id.selectLayout2).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 4) {
                    tag.slot4 = this.createHolder();
                    tag.slot4.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout3);
                    tag.slot4.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout3);
                    ((LinearLayout) tag.slot4.separatorView).addView(tag.slot4.rowLayout);
                    view2.findViewById(R.id.selectLayout3).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 5) {
                    tag.slot5 = this.createHolder();
                    tag.slot5.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout4);
                    tag.slot5.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout4);
                    ((LinearLayout) tag.slot5.separatorView).addView(tag.slot5.rowLayout);
                    view2.findViewById(R.id.selectLayout4).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 6) {
                    tag.slot6 = this.createHolder();
                    tag.slot6.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout5);
                    tag.slot6.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout5);
                    ((LinearLayout) tag.slot6.separatorView).addView(tag.slot6.rowLayout);
                    view2.findViewById(R.id.selectLayout5).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 7) {
                    tag.slot7 = this.createHolder();
                    tag.slot7.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout6);
                    tag.slot7.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout6);
                    ((LinearLayout) tag.slot7.separatorView).addView(tag.slot7.rowLayout);
                    view2.findViewById(R.id.selectLayout6).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 8) {
                    tag.slot8 = this.createHolder();
                    tag.slot8.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout7);
                    tag.slot8.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout7);
                    ((LinearLayout) tag.slot8.separatorView).addView(tag.slot8.rowLayout);
                    view2.findViewById(R.id.selectLayout7).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 9) {
                    tag.slot9 = this.createHolder();
                    tag.slot9.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout8);
                    tag.slot9.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout8);
                    ((LinearLayout) tag.slot9.separatorView).addView(tag.slot9.rowLayout);
                    view2.findViewById(R.id.selectLayout8).setVisibility(View.VISIBLE);
                }
                if (this.columnCount >= 10) {
                    tag.slot10 = this.createHolder();
                    tag.slot10.actionLayout = (LinearLayout) view2
                            .findViewById(R.id.selectLayout9);
                    tag.slot10.separatorView = (LinearLayout) view2
                            .findViewById(R.id.selectableLayout9);
                    ((LinearLayout) tag.slot10.separatorView).addView(tag.slot10.rowLayout);
                    view2.findViewById(R.id.selectLayout9).setVisibility(View.VISIBLE);
                }
                view2.setTag(tag);
            }
            else {
                // Reused views keep the holders they were built with, so they assume columnCount
                // is unchanged since they were created.
                tag = (HandleSet) view.getTag();
            }

            n *= this.columnCount;
            // A line past the end of the array is returned unbound.
            if (n >= this.items.length) {
                return view2;
            }

            // Every cell of the line is bound, including padding cells whose item is null; those
            // indexes stay inside the array because loadRows sized it with spare slots.
            bindRow(tag.slot1, items[n], n);
            if (this.columnCount >= 2) {
                bindRow(tag.slot2, items[n + 1], n + 1);
            }
            if (this.columnCount >= 3) {
                bindRow(tag.slot3, items[n + 2], n + 2);
            }
            if (this.columnCount >= 4) {
                bindRow(tag.slot4, items[n + 3], n + 3);
            }
            if (this.columnCount >= 5) {
                bindRow(tag.slot5, items[n + 4], n + 4);
            }
            if (this.columnCount >= 6) {
                bindRow(tag.slot6, items[n + 5], n + 5);
            }
            if (this.columnCount >= 7) {
                bindRow(tag.slot7, items[n + 6], n + 6);
            }
            if (this.columnCount >= 8) {
                bindRow(tag.slot8, items[n + 7], n + 7);
            }
            if (this.columnCount >= 9) {
                bindRow(tag.slot9, items[n + 8], n + 8);
            }
            if (this.columnCount >= 10) {
                bindRow(tag.slot10, items[n + 9], n + 9);
            }
        } catch (Exception e) {
            // Failures are logged with the line count and column count joined by "_".
            ArbGlobal.addError("DB495", e, this.selectedIndex + "_" + this.columnCount);
        }
        final ScreenBaseActivity host = this.host;
        // refreshSystem runs after every getView, falling back to the main activity when no host
        // was set.
        if (host == null) {
            this.refreshSystem(AppContext.mainActivity);
        }
        else {
            this.refreshSystem(host);
        }
        return view2;
    }

    /**
     * Chooses the cell at n and runs onRowActivated before redrawing; unlike selectRow it does not
     * reject null padding cells.
     */
    public final void activateRow(final int n) {
        if (n < 0) {
            return;
        }
        try {
            if (n >= this.items.length) {
                return;
            }

            selectedIndex2 = n;
            AccountRow row = this.items[n];
            onRowActivated(row);
            this.notifyDataSetChanged();

            // The item is read again after the hook, so an item the hook puts in its place is the
            // one used below.
            row = this.items[n];
            // With summaryInfo present, a row whose extra0Guid is the all-zero GUID reloads the
            // tables of the table's showroom, and any other row passes its extra0 and extra1 GUIDs
            // to MapTable.printTable; failures there are logged as Acc464 without undoing the
            // selection.
            if (this.summaryInfo != null) {
                final MapTable table = this.summaryInfo.table;
                try {
                    if (row.extra0Guid.equals("00000000-0000-0000-0000-000000000000")) {
                        table.reloadTables(table.showroomGuid);
                    } else {
                        MapTable.printTable(table, row.extra0Guid, row.extra1Guid);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc464", e);
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB249", e);
        }
    }

    /**
     * Builds a background that shows selectedColor while pressed and color n otherwise.
     */
    public final StateListDrawable makeStateDrawable(final int n) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed },
                new ColorDrawable(selectedColor));
        // The empty state set matches every state and StateListDrawable uses the first match, so
        // it must be added after the pressed state.
        stateListDrawable.addState(new int[0],
                new ColorDrawable(n));
        return stateListDrawable;
    }

    /**
     * Formats through the host's price format when a host is set, otherwise through
     * AppStorage.formatAmount.
     */
    public String formatPrice(final double n) {
        if (this.host == null) {
            return AppStorage.formatAmount(n, false);
        }
        return this.host.priceFormat(n);
    }

    /**
     * Fills one cell from item, where n is the item's index, stored as the click tag so the
     * listeners can find the item again.
     */
    public final void bindRow(final RowViewHolder holder, final AccountRow item, final int n) {
        try {
            // The chosen index is read once, so one bind uses a single value for the highlight
            // test.
            int n2 = this.selectedIndex2;
            // A null item is a padding cell: texts are cleared, everything is painted emptyColor,
            // the tag is -1, and the same listeners are still attached.
            if (item == null) {
                holder.titleText.setText("");
                holder.subtitleText.setText("");
                holder.amountText.setText("");
                if (showNotes2) {
                    holder.dateText.setText("");
                }
                holder.titleText.setBackgroundColor(this.emptyColor);
                holder.subtitleText.setBackgroundColor(this.emptyColor);
                holder.amountText.setBackgroundColor(this.emptyColor);
                if (showNotes2) {
                    holder.dateText.setBackgroundColor(this.emptyColor);
                }
                if (showImage) {
                    // Padding cells show the grid tag icon rather than placeholderResId whenever
                    // any placeholder is configured.
                    if (placeholderResId != 0) {
                        if (useDrawable) {
                            ((ImageView) holder.tag).setBackgroundResource(R.drawable.ic_grid_tag);
                        }
                        else {
                            ((ImageView) holder.tag).setImageResource(R.drawable.ic_grid_tag);
                        }
                    }
                    else {
                        ((ImageView) holder.tag).setVisibility(View.GONE);
                    }
                }
                else {
                    ((ImageView) holder.tag).setVisibility(View.GONE);
                }

                if (useDrawable) {
                    if (showSideImage) {
                        ((ImageView) holder.checkView).setVisibility(View.INVISIBLE);
                    }
                }
                // -1 is the index given to clicks on a padding cell.
                holder.actionLayout.setTag(-1);
                holder.actionLayout.setOnClickListener(new ListItemClickListener(
                        RecordGridAdapter.this, 1));
                holder.actionLayout.setOnLongClickListener(new ItemLongClickListener(
                        RecordGridAdapter.this, 3));
                holder.rowLayout.setBackgroundColor(this.emptyColor);
                holder.actionLayout.setBackgroundColor(this.emptyColor);
                ((LinearLayout) holder.separatorView).setBackgroundColor(this.emptyColor);
                return;
            }
            // The code is prefixed as "code- caption" only when one was read and codes are shown;
            // an empty displayText falls back to the name.
            if (!item.code.equals("") && showCode) {
                holder.titleText.setText(item.code + "- " +
                        (item.displayText.equals("") ?
                                item.name : item.displayText));
            }
            else {
                holder.titleText.setText(item.displayText.equals("") ?
                        item.name : item.displayText);
            }
            if (showNotes){
                holder.subtitleText.setText(item.notes);
            }
            // Price is set after notes, so with both columns present the subtitle shows the price.
            if (showPrice) {
                holder.subtitleText.setText(item.priceText + this.priceSuffix);
            }
            if (showDate) {
                holder.amountText.setText(item.date);
            }
            // Time is set after date, so with both columns present the amount line shows the time.
            if (showTime) {
                holder.amountText.setText(item.time);
            }
            if (showNotes2) {
                holder.dateText.setText(item.notes2);
            }
            holder.actionLayout.setTag(n);
            holder.actionLayout.setOnClickListener(new ListItemClickListener(RecordGridAdapter.this, 1));
            holder.actionLayout.setOnLongClickListener(new ItemLongClickListener(RecordGridAdapter.this, 3));
            if (useDrawable) {
                if (showSideImage) {
                    ((ImageView) holder.checkView).setVisibility(View.VISIBLE);
                    ((ImageView) holder.checkView).setTag(n);
                    ((ImageView) holder.checkView).setOnClickListener(new ListItemClickListener(RecordGridAdapter.this, 0));
                }
            }
            // The row background is set here but both highlight branches below replace it.
            holder.rowLayout.setBackgroundResource(R.drawable.bg_grid_row);
            if (!showImage) {
                ((ImageView) holder.tag).setVisibility(View.GONE);
            } else {
                ((ImageView) holder.tag).setVisibility(View.VISIBLE);
                // Image order is the item's own image, then defaultImage, then placeholderResId,
                // and the view is hidden when none exists; useDrawable decides between background
                // and content.
                if (useDrawable) {
                    if (item.image != null) {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(AppContext.mainActivity
                                .getResources(), item.image);
                        ((ImageView) holder.tag).setBackgroundDrawable(bitmapDrawable);
                    } else if(defaultImage != null) {
                        final BitmapDrawable bitmapDrawable = new BitmapDrawable(AppContext.mainActivity
                                .getResources(), defaultImage);
                        ((ImageView) holder.tag).setBackgroundDrawable(bitmapDrawable);
                    } else {
                        if (placeholderResId != 0) {
                            ((ImageView) holder.tag).setBackgroundResource(placeholderResId);
                        }
                        else {
                            ((ImageView) holder.tag).setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (item.image != null) {
                        ((ImageView) holder.tag).setImageBitmap(item.image);
                    }
                    else if(defaultImage != null) {
                        ((ImageView) holder.tag).setImageBitmap(defaultImage);
                    }
                    else {
                        if (placeholderResId != 0) {
                            ((ImageView) holder.tag).setImageResource(placeholderResId);
                        }
                        else {
                            ((ImageView) holder.tag).setVisibility(View.GONE);
                        }
                    }
                }
            }
            // The chosen cell gets a solid selectedColor when highlighting is on; other cells get
            // pressable state drawables in the item's color.
            if (n2 == n && this.highlightSelected) {
                holder.rowLayout.setBackgroundColor(selectedColor);
                ((LinearLayout) holder.separatorView).setBackgroundColor(selectedColor);
                holder.titleText.setBackgroundColor(selectedColor);
            } else {
                // Each view receives its own drawable built by makeStateDrawable, rather than one
                // instance shared by all three.
                holder.rowLayout.setBackgroundDrawable(this.makeStateDrawable(item.color));
                ((LinearLayout) holder.separatorView).setBackgroundDrawable(this.makeStateDrawable(item.color));
                holder.titleText.setBackgroundDrawable(this.makeStateDrawable(item.color));
            }
            holder.actionLayout.setBackgroundResource(R.drawable.bg_grid_action);
        } catch (Exception e) {
            ArbGlobal.addError("DB108", e);
        }
    }

    /**
     * Hook called at the start of loadRows before any setting is read; it does nothing here.
     */
    public void prepareState() {
    }
}
