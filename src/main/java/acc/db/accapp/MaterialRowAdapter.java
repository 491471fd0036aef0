/*
 * Keeps a list of line items and the rules that act on them: totals, spreading a discount or extra
 * over the lines, stock, price, return and discount checks, scan matching, and the dialogs that
 * edit one line or pick a price. Items live in items[0..itemCount). Nearly every loop skips an
 * item whose guid is among guidSlots[0..maxIndex], so that slot list decides which lines count.
 * Methods that change item values end by calling the subclass's refresh(). recalculateTotals()
 * derives each line's gross, discount, extra, VAT split and final figures, which checkPriceAlerts
 * and validateDiscounts read. Subclasses supply the title, total, submit, save and selection
 * hooks, and may override isItemLocked and adjustItemPrice to alter a line during recalculation.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CostEdit;
import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.StoresEdit;

import android.graphics.Color;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * The shared fields are public, so subclasses and the listener classes created here, which are
 * handed this adapter, can read and change them directly.
 */
public abstract class MaterialRowAdapter extends BaseAdapter
{
    /**
     * Only indexes below itemCount are read. Some loops skip null entries, but markItemScanned,
     * validateMaterials, the validation methods and setHeaderVisible dereference every entry, so
     * those loops expect the first itemCount slots to be non-null.
     */
    public PosItemData[] items;
    public int itemCount;

    public ListView listView;

    /**
     * Index into items of the line the item editor shows; -1 from the constructor means none.
     * showItemEditor reads items[selectedIndex] without a bounds check, so an out-of-range value
     * throws inside its try and is only logged.
     */
    public int selectedIndex;
    public CalendarEdit calendarEdit;
    public MaterialsEdit materialsEdit;
    public CostEdit costEdit;
    public StoresEdit storesEdit;
    public LocalizedDialog materialDialog;
    public LocalizedDialog priceDialog;

    public ArbDBEditText quantityEdit;
    public ArbDBEditText priceEdit;
    public ArbDBEditText totalEdit;
    public ArbDBEditText vatEdit;
    public ArbDBEditText discountAmountEdit;
    public ArbDBEditText discountRateEdit;
    public ArbDBEditText discountEdit;
    public ArbDBEditText extraAmountEdit;
    public ArbDBEditText extraRateEdit;
    public ArbDBEditText extraEdit;

    public Spinner unitSpinner;
    public UnitPriceAdapter unitAdapter;
    public PosSyncActivity activity;

    /**
     * Passed to the material picker as showPosReport when the item editor opens.
     */
    public boolean readOnlyMode;
    public boolean showCostPrice;
    public boolean showUnitSpinner;
    public boolean showMaterialLink;
    public boolean showDeleteButtons;
    public boolean showMoreButton;

    public boolean allowDiscount;
    public boolean allowExtra;
    public boolean showFieldL;
    public boolean showFieldM;
    public boolean showFieldN;
    public boolean showFieldO;
    public boolean showFieldP;
    /**
     * Tracks whether bill_hidden_row is shown; setHeaderVisible acts only when the requested value
     * differs from this one.
     */
    public boolean headerVisible;
    public String defaultGuid;
    /**
     * Also hides the discount and extra sections of the item editor, whatever allowDiscount and
     * allowExtra say.
     */
    public boolean lockedRows;
    // prices include the tax (passed to PosItemData.recalculate)
    public boolean includeTax;
    public boolean showFieldT;
    public boolean showFieldU;
    public boolean showFieldV;
    /**
     * When false the editor's price field is read-only, and the total field too if hideCostLines
     * is set.
     */
    public boolean allowPriceEdit;
    public boolean allowTotalEdit;
    /** Set while one editor field's watcher rewrites the others (ConversionWatcher), so they do not fire back. */
    public boolean isUpdating;
    /**
     * When set, validateMaterials returns true at once and checkPriceAlerts skips its per-line
     * checks.
     */
    public boolean hideCostLines;
    /**
     * Gates both validateMaterials and the per-line checks in checkPriceAlerts.
     */
    public boolean validateStock;
    public boolean customMode;
    public boolean showCalendar;
    public boolean syncMode;
    public boolean batchMode;
    /**
     * Passed to the material picker as stockOnly when the editor opens.
     */
    public boolean autoHideMaterials;
    public String selectedGuid;
    /**
     * Passed to the material picker as priceMode and to UnitPriceAdapter whenever units are
     * loaded.
     */
    public String parentGuid;
    public int scannedCount;
    public int scanLimit;
    public int lastDiscountIndex;
    public int lastExtraIndex;
    public int textColor;
    /**
     * Highest used index in guidSlots. At -1 no slot is in use, so findItemIndex returns -1 for
     * every GUID and every line counts.
     */
    public int maxIndex;
    /**
     * Fixed array of 1000 entries. An item whose guid equals one of guidSlots[0..maxIndex] is left
     * out of totals, checks and counts.
     */
    public final String[] guidSlots;
    public String unitGuid;
    public boolean active;
    /**
     * Spinner position of the edited line's unit, set in showItemEditor when a unit code matches
     * the item's unityName.
     */
    public int selectedUnit;
    public boolean modified;
    /**
     * Starts true and is set true again while showItemEditor fills the dialog; it becomes false
     * only after the dialog is shown.
     */
    public boolean loading;
    public String storeGuid;

    /**
     * Sets defaults: nothing selected, no reserved GUID slots, and the optional discount, extra
     * and lettered field sections off. Price editing, total editing and stock validation start on.
     */
    public MaterialRowAdapter()
    {
        this.readOnlyMode = false;
        this.selectedIndex = -1;
        this.showCostPrice = true;
        this.showUnitSpinner = true;
        this.showMaterialLink = false;
        this.showDeleteButtons = true;
        this.showMoreButton = true;
        this.allowDiscount = false;
        this.allowExtra = false;
        this.showFieldL = false;
        this.showFieldM = false;
        this.showFieldN = false;
        this.showFieldO = false;
        this.showFieldP = false;
        this.headerVisible = false;
        // The same GUID literal is the starting value of selectedGuid, unitGuid and storeGuid
        // below. getDefaultGuid returns this field unless a setting overrides it.
        this.defaultGuid = "00000000-0000-0000-0000-000000000000";
        this.lockedRows = false;
        this.showFieldT = false;
        this.showFieldU = false;
        this.showFieldV = false;
        this.allowPriceEdit = true;
        this.allowTotalEdit = true;
        this.hideCostLines = false;
        this.validateStock = true;
        this.customMode = false;
        this.showCalendar = false;
        this.syncMode = false;
        this.batchMode = false;
        this.autoHideMaterials = false;
        this.selectedGuid = "00000000-0000-0000-0000-000000000000";
        this.parentGuid = "";
        this.itemCount = 0;
        this.scannedCount = 0;
        this.scanLimit = -1;
        this.lastDiscountIndex = -1;
        this.lastExtraIndex = -1;
        this.textColor = Color.BLACK;
        this.maxIndex = -1;
        this.guidSlots = new String[1000];
        this.unitGuid = "00000000-0000-0000-0000-000000000000";
        this.active = true;
        this.selectedUnit = -1;
        this.modified = false;
        this.loading = true;
        this.storeGuid = "00000000-0000-0000-0000-000000000000";
    }

    /**
     * True when s equals SettingsActivity.groupTaxSa25_1 or groupTaxSa25_2. s must not be null,
     * since equals is called on it.
     */
    public static boolean isDefaultGuid(final String s) {
        return s.equals(SettingsActivity.groupTaxSa25_1) || s.equals(SettingsActivity.groupTaxSa25_2);
    }

    /**
     * Reports the discount on the counted lines as either a rate or an amount, marked by the
     * active flag.
     */
    public final StateFlags getPriceTotal()
    {
        final StateFlags stateFlags = new StateFlags();
        double rate = 0.0;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                double discountRate = items[i].discountCelsius;
                if (discountRate > 0.0) {
                    // Keeps the last positive rate seen, not a sum: rates 5, 0 and 10 in that
                    // order give 10.
                    rate = discountRate;
                }
            }
        }
        // A rate on any counted line wins over amounts. The result then carries that rate with
        // active set true, which tells it apart from an amount.
        if (rate > 0.0) {
            stateFlags.amount = rate;
            stateFlags.active = true;
            stateFlags.enabled = true;
            return stateFlags;
        }
        // With no rate, the line discount amounts are summed, e.g. 2.5 and 4 give 6.5, and active
        // is false. If that sum is not positive, the flags come back as constructed.
        double total = 0.0;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                total += items[i].discount;
            }
        }
        if (total > 0.0) {
            stateFlags.amount = total;
            stateFlags.active = false;
            stateFlags.enabled = true;
        }
        return stateFlags;
    }

    /**
     * Same scheme as getPriceTotal, applied to extraCelsius as the rate and extra as the amount.
     */
    public final StateFlags getRateTotal()
    {
        final StateFlags stateFlags = new StateFlags();
        double rate = 0.0;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                double extraRate = items[i].extraCelsius;
                if (extraRate > 0.0) {
                    rate = extraRate;
                }
            }
        }
        if (rate > 0.0) {
            stateFlags.amount = rate;
            stateFlags.active = true;
            stateFlags.enabled = true;
            return stateFlags;
        }
        double total = 0.0;
        for (int i = 0; i < itemCount; ++i) {
            if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                total += items[i].extra;
            }
        }
        if (total > 0.0) {
            stateFlags.amount = total;
            stateFlags.active = false;
            stateFlags.enabled = true;
        }
        return stateFlags;
    }

    /**
     * Opens a dialog listing the selling prices and cost figures of the line's material. Each
     * button carries its value as a Tag and gets its own ItemEditClickListener(this, 0).
     */
    public final void showPriceDialog(final UserStatusLogger userStatusLogger, final PosItemData posItemData) {
        try {
            int appType = AppStorage.appType;
            // Only application types 1 and 5 show this dialog; a null logger also ends the method
            // silently.
            if (appType != 1 && appType != 5 || userStatusLogger == null) {
                return;
            }
            // Prevents a second price dialog from opening over one that is already showing.
            if (this.priceDialog != null && this.priceDialog.isShowing()) {
                return;
            }
            (this.priceDialog = new LocalizedDialog(userStatusLogger, R.layout.dialog_material_prices, 0)).setCaption(posItemData.name);
            String s;
            // Price columns for later units carry a numeric suffix: unitIndex 0 reads Wholesale,
            // unitIndex 1 reads Wholesale2, and unitIndex 2 reads Wholesale3.
            if (posItemData.unitIndex > 0) {
                s = Integer.toString(posItemData.unitIndex + 1);
            } else {
                s = "";
            }
            double wholesale;
            double wholesaleHalf;
            double distributor;
            double export;
            double mafraq;
            double consumer;
            double offer;
            double lastPurchase;
            double averagePurchase;
            double middleCost;
            double maximumCost;
            double lastDeductionsAdditions;
            // Reads all eight price columns of the material by its GUID; which of them are shown
            // is decided by the settings below.
            ArbDbCursor query = AppContext.getDatabase().rawQuery(" select Wholesale" + s + " as Wholesale, WholesaleHalf" + s + " as WholesaleHalf" + ", Distributor" + s + " as Distributor, Export" + s + " as Export" + ", Mafraq" + s + " as Mafraq" + ", Consumer" + s + " as Consumer" + ", Last" + s + " as Last" + ", Offer" + s + " as Offer" + " from Materials where GUID = " + "'" + posItemData.materialGuid + "' ");
            try {
                query.moveToFirst();
                if (!query.isAfterLast()) {
                    // Each figure is read only when its view-id setting is on; otherwise it stays
                    // 0, which hides its button further down.
                    if (AppStorage.isViewIdState("priceWholesale")) {
                        wholesale = query.getDouble("Wholesale");
                    } else {
                        wholesale = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceWholesaleHalf")) {
                        wholesaleHalf = query.getDouble("WholesaleHalf");
                    } else {
                        wholesaleHalf = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceDistributor")) {
                        distributor = query.getDouble("Distributor");
                    } else {
                        distributor = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceExport")) {
                        export = query.getDouble("Export");
                    } else {
                        export = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceMafraq")) {
                        mafraq = query.getDouble("Mafraq");
                    } else {
                        mafraq = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceConsumer")) {
                        consumer = query.getDouble("Consumer");
                    } else {
                        consumer = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceOffer")) {
                        offer = query.getDouble("Offer");
                    } else {
                        offer = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceCostLastPurchase")) {
                        // Cost query results are multiplied by the line's unitFactor, e.g. 1.5
                        // with unitFactor 12 shows as 18.
                        lastPurchase = MaterialQueries.getLastPurchaseCost(posItemData.materialGuid, "", false, true) * posItemData.unitFactor;
                    } else {
                        lastPurchase = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceCostAveragePurchase")) {
                        averagePurchase = MaterialQueries.getAverageCost(posItemData.materialGuid, "", "", false, true) * posItemData.unitFactor;
                    } else {
                        averagePurchase = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceCostMiddle")) {
                        middleCost = MaterialQueries.getAverageCostByQty(posItemData.materialGuid, "", "", false, true) * posItemData.unitFactor;
                    } else {
                        middleCost = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceCostMaximum")) {
                        maximumCost = MaterialQueries.getMaxPurchaseCost(posItemData.materialGuid, "", "", false, true) * posItemData.unitFactor;
                    } else {
                        maximumCost = 0.0;
                    }
                    if (AppStorage.isViewIdState("priceCostLastDeductionsAdditions")) {
                        lastDeductionsAdditions = MaterialQueries.getCostByBillRatio(posItemData.materialGuid, "", false, true) * posItemData.unitFactor;
                    } else {
                        lastDeductionsAdditions = 0.0;
                    }
                } else {
                    // No material row was found: every figure is zero, so every button except the
                    // consumer one ends up hidden.
                    wholesale = 0.0;
                    wholesaleHalf = 0.0;
                    distributor = 0.0;
                    export = 0.0;
                    mafraq = 0.0;
                    consumer = 0.0;
                    offer = 0.0;
                    lastPurchase = 0.0;
                    averagePurchase = 0.0;
                    middleCost = 0.0;
                    maximumCost = 0.0;
                    lastDeductionsAdditions = 0.0;
                }
            } finally {
                // Closing in finally releases the cursor even when a read above throws.
                if (query != null) {
                    query.close();
                }
            }
            final Button dialogButton0 = (Button)this.priceDialog.findViewById(R.id.price_wholesale_button);
            dialogButton0.setTag(wholesale);
            dialogButton0.setText(AppContext.translate(R.string.price_wholesale) + ": " + formatPrice(wholesale));
            dialogButton0.setOnClickListener(new ItemEditClickListener(this, 0));
            // A zero price hides the button.
            if (wholesale == 0.0) {
                dialogButton0.setVisibility(View.GONE);
            }
            Button dialogButton1 = (Button)this.priceDialog.findViewById(R.id.price_wholesale_half_button);
            dialogButton1.setTag(wholesaleHalf);
            dialogButton1.setText(AppContext.translate(R.string.price_wholesale_half) + ": " + formatPrice(wholesaleHalf));
            dialogButton1.setOnClickListener(new ItemEditClickListener(this, 0));
            if (wholesaleHalf == 0.0) {
                dialogButton1.setVisibility(View.GONE);
            }
            Button dialogButton2 = (Button)this.priceDialog.findViewById(R.id.price_distributor_button);
            dialogButton2.setTag(distributor);
            dialogButton2.setText(AppContext.translate(R.string.order_option_delivery) + ": " + formatPrice(distributor));
            dialogButton2.setOnClickListener(new ItemEditClickListener(this, 0));
            if (distributor == 0.0) {
                dialogButton2.setVisibility(View.GONE);
            }
            Button exportButton = (Button)this.priceDialog.findViewById(R.id.price_export_button);
            exportButton.setTag(export);
            exportButton.setText(AppContext.translate(R.string.order_option_tables) + ": " + formatPrice(export));
            exportButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (export == 0.0) {
                exportButton.setVisibility(View.GONE);
            }
            Button mafraqButton = (Button)this.priceDialog.findViewById(R.id.price_mafraq_button);
            mafraqButton.setTag(mafraq);
            mafraqButton.setText(AppContext.translate(R.string.price_mafraq) + ": " + formatPrice(mafraq));
            mafraqButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (mafraq == 0.0) {
                mafraqButton.setVisibility(View.GONE);
            }
            Button offerButton = (Button)this.priceDialog.findViewById(R.id.price_offer_button);
            offerButton.setTag(offer);
            offerButton.setText(AppContext.translate(R.string.order_option_map) + ": " + formatPrice(offer));
            offerButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (offer == 0.0) {
                offerButton.setVisibility(View.GONE);
            }
            Button consumerButton = (Button)this.priceDialog.findViewById(R.id.price_consumer_button);
            consumerButton.setTag(consumer);
            // The consumer price uses the two-argument priceFormat and has no zero check, so its
            // button stays visible even at 0.
            consumerButton.setText(AppContext.translate(R.string.price_consumer) + ": " + ((activity == null) ? AppStorage.formatAmount(consumer, true) : activity.priceFormat(consumer, true)));
            consumerButton.setOnClickListener(new ItemEditClickListener(this, 0));
            Button lastPurchaseButton = (Button)this.priceDialog.findViewById(R.id.price_last_purchase_button);
            lastPurchaseButton.setTag(lastPurchase);
            lastPurchaseButton.setText(AppContext.translate(R.string.price_last_purchase) + ": " + formatPrice(lastPurchase));
            lastPurchaseButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (lastPurchase == 0.0) {
                lastPurchaseButton.setVisibility(View.GONE);
            }
            Button averageButton = (Button)this.priceDialog.findViewById(R.id.price_average_button);
            averageButton.setTag(averagePurchase);
            averageButton.setText(AppContext.translate(R.string.price_average_purchase) + ": " + formatPrice(averagePurchase));
            averageButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (averagePurchase == 0.0) {
                averageButton.setVisibility(View.GONE);
            }
            Button middleButton = (Button)this.priceDialog.findViewById(R.id.price_middle_button);
            middleButton.setTag(middleCost);
            middleButton.setText(AppContext.translate(R.string.price_cost_middle) + ": " + formatPrice(middleCost));
            middleButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (middleCost == 0.0) {
                middleButton.setVisibility(View.GONE);
            }
            Button deductionsButton = (Button)this.priceDialog.findViewById(R.id.price_deductions_button);
            deductionsButton.setTag(lastDeductionsAdditions);
            deductionsButton.setText(AppContext.translate(R.string.price_policy_last) + ": " + formatPrice(lastDeductionsAdditions));
            deductionsButton.setOnClickListener(new ItemEditClickListener(this, 0));
            // Also hidden when it equals the last purchase cost, so the same figure is not listed
            // twice.
            if (lastDeductionsAdditions == 0.0 || lastDeductionsAdditions == lastPurchase) {
                deductionsButton.setVisibility(View.GONE);
            }
            Button maximumButton = (Button)this.priceDialog.findViewById(R.id.price_maximum_button);
            maximumButton.setTag(maximumCost);
            maximumButton.setText(AppContext.translate(R.string.price_cost_maximum) + ": " + formatPrice(maximumCost));
            maximumButton.setOnClickListener(new ItemEditClickListener(this, 0));
            if (maximumCost == 0.0) {
                maximumButton.setVisibility(View.GONE);
            }
            Button cancelButton = (Button)this.priceDialog.findViewById(R.id.btnInventoryCancel);
            // Cancel gets the tag -1.0 and the same kind of listener as the price buttons.
            cancelButton.setTag(-1.0);
            cancelButton.setOnClickListener(new ItemEditClickListener(this, 0));
            this.priceDialog.setCanceledOnTouchOutside(true);
            this.priceDialog.show();
        } catch (Exception e) {
            // Any failure, a database error included, is logged under Acc483.
            ArbGlobal.addError("Acc483", e);
        }
    }

    /**
     * With mode true, sets value as the discount rate on every non-null line, reserved lines
     * included. With mode false, spreads value as a discount amount over counted lines in
     * proportion to unitPrice * qty.
     */
    public final void distributePrice(double value, boolean mode) {
        if (mode) {
            for (int i = 0; i < itemCount; i++) {
                if (items[i] != null) {
                    items[i].discountCelsius = value;
                }
            }
        } else {
            double total = 0.0;
            for (int i = 0; i < itemCount; i++) {
                if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                    total += items[i].unitPrice * items[i].qty;
                }
            }
            // With nothing to weight by, the method returns without changing anything or calling
            // refresh, which also avoids dividing by zero.
            if (total == 0.0) {
                return;
            }
            // E.g. value 10 over lines worth 60 and 40 gives a ratio of 0.1 and discounts of 6 and
            // 4.
            double ratio = value / total;
            for (int i = 0; i < itemCount; i++) {
                if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                    // The rate is cleared because recalculateTotals recomputes discount from any
                    // non-zero discountCelsius and would overwrite this amount.
                    items[i].discountCelsius = 0.0;
                    items[i].discount = items[i].unitPrice * items[i].qty * ratio;
                }
            }
        }
        refresh();
    }

    /**
     * Mirror of distributePrice for extraCelsius and extra. Mode true sets the rate on all
     * non-null lines; mode false spreads value by unitPrice * qty over counted lines and clears
     * their rates.
     */
    public final void distributeRate(double value, final boolean mode) {
        if (mode) {
            for (int i = 0; i < itemCount; ++i) {
                if (items[i] != null) {
                    items[i].extraCelsius = value;
                }
            }
        }
        else {
            double total = 0.0;
            for (int i = 0; i < itemCount; ++i) {
                if (items[i] != null && findItemIndex(items[i].guid) == -1) {
                    total += items[i].unitPrice * items[i].qty;
                }
            }
            if (total == 0.0) {
                return;
            }
            double ratio = value / total;
            for (int j = 0; j < itemCount; ++j) {
                if (items[j] != null && findItemIndex(items[j].guid) == -1) {
                    items[j].extraCelsius = 0.0;
                    items[j].extra = items[j].unitPrice * items[j].qty * ratio;
                }
            }
        }
        this.refresh();
    }

    /**
     * Makes the bill_items_header row clickable through DialogClickListener5 in mode 1; any error
     * is logged under DB519.
     */
    public final void setupHeader(final PosSyncActivity posSyncActivity) {
        try {
            ((LinearLayout) posSyncActivity.findViewById(R.id.bill_items_header)).setOnClickListener(new DialogClickListener5(this, posSyncActivity, 1));
        }
        catch (Exception ex) {
            ArbGlobal.addError("DB519", ex);
        }
    }

    /**
     * Records one scan of material s in unit n: the first counted line whose partGuid equals s
     * exactly and whose unityId equals n gets its scannedQty raised by one. Returns true while any
     * counted line still needs scans, and false once none does or when no line matched.
     */
    public final boolean markItemScanned(final int n, final String s) {
        for (int i = 0; i < itemCount; ++i) {
            if (findItemIndex(items[i].guid) == -1 && items[i].partGuid.equals(s)) {
                // The same material in another unit does not match, so the search goes on to later
                // lines.
                if (items[i].unityId != n) {
                    continue;
                }
                ++items[i].scannedQty;
                refresh();
                // E.g. qty 3 with scannedQty 2 leaves 1 to scan, so the method returns true at
                // once.
                for (int j = 0; j < itemCount; ++j) {
                    if (findItemIndex(items[j].guid) == -1 && items[j].qty - items[j].scannedQty > 0.0) {
                        return true;
                    }
                }
                boolean b = true;
                // At this point no line is short. The match message appears only if every counted
                // line is scanned exactly, so a line scanned past its qty suppresses it.
                for (int k = 0; k < itemCount; ++k) {
                    if (findItemIndex(items[k].guid) == -1 && items[k].qty - items[k].scannedQty != 0.0) {
                        b = false;
                    }
                }
                if (b) {
                    activity.showMesDialog(R.string.msg_scan_items_match);
                }
                return false;
            }
        }
        // Reached only when no line matched both material and unit.
        activity.showMesDialog(R.string.msg_material_not_found);
        return false;
    }

    /**
     * Checks every counted line for stock, shows a message naming each short line by its
     * extraText, and returns false if any line was short.
     */
    public final boolean validateMaterials() {
        boolean status = true;
        // Skipped entirely, returning true, when stock validation is off, cost lines are hidden,
        // SQL sync is not supported, or the allow_sale_none_material view setting is on.
        if (!validateStock || hideCostLines || !AppOptions.isSqlSyncSupported() || AppStorage.isViewIdState("allow_sale_none_material")) {
            return status;
        }
        try {
            for (int i = 0; i < this.itemCount; i++) {
                // A line counts as short only if hasEnoughStock() is false and requiresStock is
                // set. The loop keeps going so that every short line gets a message.
                if (this.findItemIndex(this.items[i].guid) == -1 && !this.items[i].hasEnoughStock() && this.items[i].requiresStock) {
                    AppContext.showMessage(AppContext.translate(R.string.msg_item_stock_short) + " \"" + this.items[i].extraText + "\"");
                    status = false;
                }
            }
        } catch (Exception e) {
            // An exception ends the loop but keeps the status found so far.
            ArbGlobal.addError("Acc681", e);
        }
        return status;
    }

    /**
     * Hook for recalculateTotals: returning true for line n zeroes its discount and extra, both
     * amounts and rates. Always false here.
     */
    public boolean isItemLocked(int n) {
        return false;
    }

    /**
     * Hook that recalculateTotals calls with the line index, its qty and its gross. Returning true
     * makes the recalculation re-read the line's discount and extra. Always false here.
     */
    public boolean adjustItemPrice(int n, double d, double d1) {
        return false;
    }

    /**
     * Compares each counted line's final unit price with cost figures. A line under the ban cost
     * shows a dialog and makes the method return false; a line under the alert cost, or with a
     * zero unit price, only triggers a message. When AppOptions.isMssqlSyncEnabled() is true the
     * method returns true without checking.
     */
    public final boolean checkPriceAlerts()
    {
        if (!AppOptions.isMssqlSyncEnabled())
        {
            String banList = "";
            String alertList = "";
            String worthlessList = "";
            for (int i = 0; i < itemCount; i++)
                if (findItemIndex(items[i].guid) == -1 && items[i].qty != 0.0D)
                {
                    PosItemData positemdata = items[i];
                    double d = positemdata.factor;
                    double d1 = positemdata.unitPrice;
                    // finalTotal / qty is the line's final price per unit of the line; qty is
                    // non-zero here, so the division is defined.
                    double d2 = positemdata.finalTotal / positemdata.qty;
                    // Per-line checks run only with stock validation on, cost lines shown, and at
                    // least one of the alert or ban methods set to something other than -1.
                    if (validateStock && !hideCostLines && positemdata.qty != 0.0D && (AppStorage.settings.alertPrice != -1 || AppStorage.settings.banPrice != -1))
                    {
                        // Lines with a zero unitPrice are listed when isMatWorthlessWarning is on,
                        // and only if the enclosing condition holds.
                        if (d1 == 0.0D && SettingsActivity.isMatWorthlessWarning)
                            worthlessList = SqlHelpers.newBuilderTwo(worthlessList, "\n").append(items[i].extraText).toString();
                        ArbGlobal.addMes("fact: " + d);
                        int alertMethod = AppStorage.settings.alertPrice;
                        if (alertMethod != -1)
                        {
                            // The cost from the chosen method is multiplied by factor: cost 2 with
                            // factor 12 gives 24, and a line with finalTotal 200 and qty 10 (20
                            // each) falls under it. A zero cost skips the comparison.
                            double d3 = MaterialQueries.getCostByMethod(items[i].partGuid, alertMethod, false, true, "", "") * d;
                            if (d3 != 0.0D)
                            {
                                ArbGlobal.addMes("AlertPrice: " + d3);
                                if (d2 < d3)
                                    alertList = SqlHelpers.newBuilderTwo(alertList, "\n").append(items[i].extraText).toString();
                            }
                        }
                        int banMethod = AppStorage.settings.banPrice;
                        if (banMethod != -1)
                        {
                            double d4 = MaterialQueries.getCostByMethod(items[i].partGuid, banMethod, false, true, "", "") * d;
                            if (d4 != 0.0D)
                            {
                                ArbGlobal.addMes("BanPrice: " + d4);
                                if (d2 < d4)
                                    banList = SqlHelpers.newBuilderTwo(banList, "\n").append(items[i].extraText).toString();
                            }
                        }
                    }
                }
            // The ban result wins: its dialog lists the banned lines, and the alert and below-cost
            // messages are not shown.
            if (!banList.equals(""))
            {
                activity.showMesDialog(activity.getLang(R.string.msg_price_banned) + banList);
                return false;
            }
            if (!alertList.equals(""))
            {
                activity.showMes(activity.getLang(R.string.msg_price_alert) + alertList);
            }
            if (!worthlessList.equals(""))
            {
                activity.showMes(activity.getLang(R.string.msg_price_below_cost) + worthlessList);
            }
        }
        return true;
    }

    /**
     * Checks a return against its original bill. The original GUID must be set, the keys must
     * match ignoring case, and the types must be equal. Then each counted line must exist in the
     * original, must not exceed its quantity when checkQty is set, and must match its price.
     * Returns false at the first failure, after showing a message or question.
     */
    public final boolean validateItemQuantities(final String table, final String billGuid, final String currentKey, final String billKey, int currentType, final int billType, final boolean checkQty) {
        // A billGuid equal to this literal gets the message that an original bill is required.
        if (billGuid.equals("00000000-0000-0000-0000-000000000000")) {
            this.activity.showMesDialog(R.string.msg_return_original_required);
            return false;
        }
        // Keys are compared after toUpperCase, so letter case does not matter.
        if (!currentKey.toUpperCase().equals(billKey.toUpperCase())) {
            this.activity.showMesDialog(R.string.msg_return_customer_differs);
            return false;
        }
        if (currentType != billType) {
            this.activity.showMesDialog(R.string.msg_return_payment_differs);
            return false;
        }
        for (int j2 = 0; j2 < this.itemCount; j2++) {
            if (findItemIndex(this.items[j2].guid) == -1 && this.items[j2].qty != 0.0D) {
                String materialGuid = this.items[j2].partGuid;
                double dAmount = 0.0;
                for (int j = 0; j < this.itemCount; j++) {
                    // Sums qty * factor over all counted lines of the same material, matched
                    // ignoring case, so duplicate lines are judged together; e.g. 2 lines of
                    // factor 6 plus 3 of factor 1 give 15.
                    if (findItemIndex(this.items[j].guid) == -1 && this.items[j].qty != 0.0 && materialGuid.toUpperCase().equals(this.items[j].partGuid.toUpperCase())) {
                        dAmount += this.items[j].qty * this.items[j].factor;
                    }
                }
                PosItemData item = this.items[j2];
                double total = item.finalTotal;
                double vat = item.vatDifference;
                // Positive VAT is removed so that prices are compared without added VAT. dBase is
                // then the price per qty * factor unit; e.g. a total of 120 for qty 2 and factor 6
                // gives 10.
                if (vat > 0.0) {
                    total -= vat;
                }
                double dBase = total / (item.qty * item.factor);
                StringBuilder sql = SqlHelpers.newBuilderThree(
                        " select sum(Qty) as TotalQty, sum(VAT) as VAT, sum(Disc) as Disc, sum(Extra) as Extra, sum(TotalFinal) as TotalFinal" + " from ",
                        table,
                        " where ParentGUID = "
                ).append(SqlQuoting.quotedGuid(billGuid)).append(" and MaterialGUID = ");
                // The material GUID is appended through appendEscaped, while the bill GUID goes
                // through quotedGuid.
                String query = SqlHelpers.appendEscaped(this.items[j2].partGuid, sql);

                ArbDbCursor cursor = AppContext.getDatabase().rawQuery(query);
                double billDiscount;
                double billExtra;
                double billPrice;
                double billQty;
                try {
                    cursor.moveToFirst();
                    // A missing row or a zero summed quantity leaves all bill figures at 0, which
                    // the next check reports as a line not in the original.
                    if (!cursor.isAfterLast() && cursor.getDouble("TotalQty") != 0.0) {
                        double billTotal = cursor.getDouble("TotalFinal");
                        if (cursor.getDouble("VAT") > 0.0) {
                            billTotal -= cursor.getDouble("VAT");
                        }
                        // Discount, extra and price are each divided by the summed Qty; the price
                        // drops positive VAT in the same way as dBase.
                        billDiscount = cursor.getDouble("Disc") / cursor.getDouble("TotalQty");
                        billExtra = cursor.getDouble("Extra") / cursor.getDouble("TotalQty");
                        billPrice = billTotal / cursor.getDouble("TotalQty");
                        billQty = cursor.getDouble("TotalQty");
                    } else {
                        billPrice = 0.0;
                        billDiscount = 0.0;
                        billExtra = 0.0;
                        billQty = 0.0;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                if (billQty == 0.0) {
                    this.activity.showMesDialog(this.items[j2].extraText, this.activity.getLang(R.string.msg_material_not_in_original) + " " + this.items[j2].extraText);
                    return false;
                }
                // Compares the qty * factor total of all lines for this material with the
                // original's summed Qty.
                if (checkQty && dAmount > billQty) {
                    this.activity.showMesDialog(this.items[j2].extraText, this.activity.getLang(R.string.msg_qty_exceeds_original));
                    return false;
                }
                // The gap is multiplied by 1000 before AppContext.isZero decides whether the
                // prices differ.
                if (!AppContext.isZero((billPrice - dBase) * 1000.0)) {
                    double factor = this.items[j2].factor;
                    double d1_1 = billPrice * factor;
                    double d2 = billDiscount * factor;
                    double d3 = billExtra * factor;
                    // Rebuilds the original's gross price in the line's unit: bill price 9,
                    // discount 1, extra 0 and factor 1 give 10.
                    double gross = d1_1 + d2 - d3;
                    String s6 = this.activity.getLang(R.string.scale_title);
                    if (gross != d1_1) {
                        s6 = SqlHelpers.newBuilderTwo(s6, "\n").append(this.activity.getLang(R.string.price_label)).append(": ").append(AppStorage.trimZeroDecimal(gross)).toString();
                    }
                    if (d2 != 0.0) {
                        s6 = SqlHelpers.newBuilderTwo(s6, "\n").append(this.activity.getLang(R.string.scale_bill_discount)).append(": ").append(AppStorage.trimZeroDecimal(d2)).toString();
                    }
                    if (d3 != 0.0) {
                        s6 = SqlHelpers.newBuilderTwo(s6, "\n").append(this.activity.getLang(R.string.scale_bill_extra)).append(": ").append(AppStorage.trimZeroDecimal(d3)).toString();
                    }
                    s6 = SqlHelpers.newBuilderTwo(s6, "\n").append(this.activity.getLang(R.string.scale_bill_price)).append(": ").append(AppStorage.trimZeroDecimal(d1_1)).toString();
                    s6 = SqlHelpers.newBuilderTwo(s6, "\n\n").append(this.activity.getLang(R.string.scale_confirm)).toString();
                    // Asks the user, showing the item name and the original's figures. ScaleUpdate
                    // is registered with the line index, gross, discount, summed amount and extra
                    // to handle the answer, and the method returns false so the caller stops for
                    // now.
                    this.activity.showQuestion(SqlHelpers.appendThree(new StringBuilder(), this.items[j2].extraText, "\n", s6), j2);
                    this.activity.setOnSetDBQuestion(new ScaleUpdate(this, j2, gross, d2, dAmount, d3));
                    return false;
                }
            }
        }
        return true;
    }

    // Checks each changed item discount, then the bill discount spread over the items.
    public final boolean validateDiscounts(double billDiscount) {
        // Becomes true when any counted line carries a discount, whether checked or left at its
        // default; the bill-level check below runs only then.
        boolean hasDiscount = false;
        for (int i = 0; i < itemCount; i++) {
            if (findItemIndex(items[i].guid) == -1) {
                PosItemData item = items[i];
                double gross = item.grossTotal;
                double discount = item.discount;
                double discountRate = item.discountCelsius;
                if (discountRate > 0.0) {
                    // A rate is treated as unchanged when it equals the line's default rate or its
                    // presetDiscountRate; only a changed rate goes to checkDiscountLimit.
                    boolean changed = !(item.defaultDiscount == discountRate && item.defaultDiscountIsRate);
                    if (item.presetDiscountRate == discountRate) {
                        changed = false;
                    }
                    if (changed && !AppStorage.checkDiscountLimit(gross, discount, discountRate, item.extraText)) {
                        return false;
                    }
                } else {
                    // Lines without a discount are skipped and do not set hasDiscount.
                    if (!(discount > 0.0)) {
                        continue;
                    }
                    // An amount equal to the line's default amount is not checked.
                    if (!(item.defaultDiscount == discount && !item.defaultDiscountIsRate) && !AppStorage.checkDiscountLimit(gross, discount, discountRate, item.extraText)) {
                        return false;
                    }
                }
                hasDiscount = true;
            }
        }
        // The bill discount is checked only when some line already has a discount.
        if (billDiscount > 0.0 && hasDiscount) {
            double grossSum = 0.0;
            for (int i = 0; i < itemCount; i++) {
                if (findItemIndex(items[i].guid) == -1) {
                    grossSum += items[i].grossTotal;
                }
            }
            if (grossSum > 0.0) {
                // Each line's share of the bill discount is gross * ratio. E.g. a bill discount of
                // 20 over a gross of 200 gives 0.1, so a line with gross 50 and discount 3 is
                // checked as 8 at rate 0.
                double ratio = billDiscount / grossSum;
                for (int i = 0; i < itemCount; i++) {
                    if (findItemIndex(items[i].guid) == -1) {
                        PosItemData item = items[i];
                        double discount = item.discount;
                        boolean check = discount > 0.0;
                        if (item.defaultDiscount == discount && !item.defaultDiscountIsRate) {
                            check = false;
                        }
                        if (check) {
                            double gross = item.grossTotal;
                            if (!AppStorage.checkDiscountLimit(gross, gross * ratio + discount, 0.0, item.extraText)) {
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Shows a message for the first counted line whose price field is 0 and returns true, stopping
     * at that line. Errors are logged and treated as no zero price.
     */
    public final boolean hasZeroPriceItem() {
        try {
            for (int i = 0; i < itemCount; i++) {
                if (findItemIndex(items[i].guid) == -1 && items[i].price == 0.0) {
                    AppContext.showMessage(AppContext.translate(R.string.msg_item_zero_price) + " " + items[i].extraText);
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            ArbGlobal.addError("Acc681", e);
            return false;
        }
    }

    /**
     * Builds and shows the edit dialog for items[selectedIndex]. It fills each field from that
     * line, applies the visibility and read-only settings, then attaches watchers and the OK and
     * cancel listeners. Does nothing while the dialog is already showing.
     */
    public final void showItemEditor() {
        Integer tagOne = 1;
        try {
            if (materialDialog == null || !materialDialog.isShowing()) {
                // loading is true while the fields are filled and is set false only after show().
                loading = true;
                (materialDialog = new LocalizedDialog(activity, R.layout.dialog_bill_item, R.string.dialog_item_edit)).applyAutoArabicLayout(true);
                (materialsEdit = (MaterialsEdit) materialDialog.findViewById(R.id.edInventoryMain)).labelView = (TextView) materialDialog.findViewById(R.id.row_material_label);
                materialsEdit.priceMode = parentGuid;
                materialsEdit.showPosReport = readOnlyMode;
                ArbGlobal.addMes("********isAutoHideMat:" + autoHideMaterials);
                materialsEdit.stockOnly = autoHideMaterials;
                // Materials must be loaded before setGUID selects the line's material.
                materialsEdit.loadMaterials(activity, false);
                materialsEdit.setGUID(items[selectedIndex].partGuid);
                (calendarEdit = (CalendarEdit) materialDialog.findViewById(R.id.row_date_edit)).bindHost(activity);
                if (showCalendar && AppContext.showItemDate) {
                    calendarEdit.setDate(items[selectedIndex].itemDate);
                }
                (costEdit = (CostEdit) materialDialog.findViewById(R.id.bill_cost_edit)).loadEmptyGroups(activity);
                costEdit.setGUID((items[selectedIndex]).costGuid);
                (storesEdit = (StoresEdit) materialDialog.findViewById(R.id.row_store_edit)).loadTopLevelStores(activity);
                storesEdit.setGUID((items[selectedIndex]).storeGuid);
                (quantityEdit = (ArbDBEditText) materialDialog.findViewById(R.id.edInventoryAmount)).setText(AppStorage.formatNumberPlain((items[selectedIndex]).qty));
                quantityEdit.setTag(tagOne);
                (priceEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_price_edit)).setText(formatPriceNone((items[selectedIndex]).unitPrice));
                // item is reused for two fields below. The total starts as qty * unitPrice rather
                // than the line's final total. The bonus field shows price for BillItemsAdapter
                // and bonusQty otherwise.
                PosItemData item = items[selectedIndex];
                (totalEdit = (ArbDBEditText) materialDialog.findViewById(R.id.bill_total)).setText(formatPriceNone(item.qty * item.unitPrice));
                // discountEdit and extraEdit hold the line's VAT difference and VAT rate.
                (discountEdit = (ArbDBEditText) materialDialog.findViewById(R.id.bill_summary_total)).setText(formatPriceNone((items[selectedIndex]).vatDifference));
                (extraEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_vat_rate_edit)).setText(formatPriceNone((items[selectedIndex]).remainder));
                (discountAmountEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_discount_amount_edit)).setText(formatPriceNone((items[selectedIndex]).discount));
                (discountRateEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_discount_rate_edit)).setText(formatPriceNone((items[selectedIndex]).discountCelsius));
                (extraAmountEdit = (ArbDBEditText) materialDialog.findViewById(R.id.bill_extra_total)).setText(formatPriceNone((items[selectedIndex]).extra));
                (extraRateEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_extra_rate_edit)).setText(formatPriceNone((items[selectedIndex]).extraCelsius));
                (vatEdit = (ArbDBEditText) materialDialog.findViewById(R.id.row_bonus_qty_edit)).setText(formatPriceNone(this instanceof BillItemsAdapter ? item.price : item.bonusQty));
                if (!allowPriceEdit) {
                    priceEdit.setReadOnly();
                    // With the price locked, the total is locked too only when cost lines are
                    // hidden.
                    if (hideCostLines) {
                        totalEdit.setReadOnly();
                    }
                }
                if (!allowTotalEdit) {
                    totalEdit.setReadOnly();
                }
                if (!showDeleteButtons) {
                    materialDialog.findViewById(R.id.row_delete_layout).setVisibility(View.GONE);
                    materialDialog.findViewById(R.id.row_delete_layout2).setVisibility(View.GONE);
                }
                if (!showMoreButton) {
                    materialDialog.findViewById(R.id.row_more_layout).setVisibility(View.GONE);
                }
                if (!showCalendar || !AppContext.showItemDate) {
                    materialDialog.findViewById(R.id.row_date_layout).setVisibility(View.GONE);
                }
                if (!allowDiscount || lockedRows) {
                    materialDialog.findViewById(R.id.bill_sub_items_layout).setVisibility(View.GONE);
                }
                if (!allowExtra || lockedRows) {
                    materialDialog.findViewById(R.id.row_extra_layout).setVisibility(View.GONE);
                }
                if (!showFieldL) {
                    materialDialog.findViewById(R.id.row_field_l_layout).setVisibility(View.GONE);
                }
                if (!showFieldM) {
                    materialDialog.findViewById(R.id.row_field_m_layout).setVisibility(View.GONE);
                }
                if (!showFieldN) {
                    materialDialog.findViewById(R.id.bill_extra_layout).setVisibility(View.GONE);
                }
                if (!showFieldO) {
                    materialDialog.findViewById(R.id.row_field_o_layout).setVisibility(View.GONE);
                }
                if (!showFieldP) {
                    materialDialog.findViewById(R.id.row_field_p_layout).setVisibility(View.GONE);
                }
                if (!showFieldU) {
                    materialDialog.findViewById(R.id.layout_reports_link).setVisibility(View.GONE);
                }
                if (!showFieldV) {
                    materialDialog.findViewById(R.id.row_field_v_layout).setVisibility(View.GONE);
                }
                // The discount and extra fields become read-only unless the allow_modife_disc or
                // allow_modife_extra view setting is on.
                if (!AppStorage.isViewIdState("allow_modife_disc")) {
                    discountAmountEdit.setReadOnly();
                    discountRateEdit.setReadOnly();
                }
                if (!AppStorage.isViewIdState("allow_modife_extra")) {
                    extraAmountEdit.setReadOnly();
                    extraRateEdit.setReadOnly();
                }
                // unitSpinner must be assigned before loadUnits, which sets its adapter.
                if (showUnitSpinner) {
                    unitSpinner = (Spinner) materialDialog.findViewById(R.id.spInventoryPrice);
                    loadUnits((items[selectedIndex]).partGuid);
                } else {
                    materialDialog.findViewById(R.id.row_unit_layout).setVisibility(View.GONE);
                }
                materialsEdit.setOnSetGuid(new MaterialPickListener(this));
                materialsEdit.setOnGetStoreGUID(new MaterialPickListener(this));
                if (showUnitSpinner) {
                    // Checks every unit; if several share the item's unityName code, the last one
                    // stays selected.
                    unitSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 10));
                    int k = 0;
                    while (k < this.unitAdapter.itemCount) {
                        if ((this.unitAdapter.units[k]).code.equals((items[this.selectedIndex]).unityName)) {
                            this.selectedUnit = k;
                            unitSpinner.setSelection(k);
                        }
                        ++k;
                    }
                }
                ((ArbDBEditText) materialDialog.findViewById(R.id.row_notes_edit)).setText(this instanceof BillItemsAdapter ? item.remarks : item.itemNote);
                // Watchers are attached after the fields are filled, so the setText calls above do
                // not trigger them. The watchers get 0, 1 and 2 for quantity, price and total.
                quantityEdit.addTextChangedListener(new ConversionWatcher(this, 0));
                priceEdit.addTextChangedListener(new ConversionWatcher(this, 1));
                totalEdit.addTextChangedListener(new ConversionWatcher(this, 2));
                Button dialogButton0 = (Button) materialDialog.findViewById(R.id.btnInventoryOk);
                // OK is tagged 1 and cancel 0; both use ItemEditClickListener in mode 1.
                dialogButton0.setTag(tagOne);
                dialogButton0.setOnClickListener(new ItemEditClickListener(this, 1));
                Button dialogButton1 = (Button) materialDialog.findViewById(R.id.btnInventoryCancel);
                dialogButton1.setTag(Integer.valueOf(0));
                dialogButton1.setOnClickListener(new ItemEditClickListener(this, 1));
                // AppStorage.isMode2() makes the material picker and the discount and extra fields
                // read-only, whatever the settings above say.
                if (AppStorage.isMode2()) {
                    materialsEdit.setReadOnly();
                    discountAmountEdit.setReadOnly();
                    discountRateEdit.setReadOnly();
                    extraAmountEdit.setReadOnly();
                    extraRateEdit.setReadOnly();
                }
                // Touches outside the editor do not close it, unlike the price dialog.
                materialDialog.setCanceledOnTouchOutside(false);
                materialDialog.show();
                loading = false;
            }
        } catch (Exception error) {
            // Any failure, a bad selectedIndex included, is logged under Acc701.
            ArbGlobal.addError("Acc701", error);
        }
    }

    /**
     * Sums qty * factor times the cost from method 5 over counted lines with a non-zero qty,
     * passing a fixed start string and str as the last two arguments of getCostByMethod.
     */
    public final double computeCostTotal(String str) {
        double dEntered = 0.0;

        try {
            for (int i = 0; i < itemCount; ++i) {
                if (findItemIndex(items[i].guid) == -1
                        && items[i].qty != 0.0) {
                    double units = items[i].qty * items[i].factor;
                    dEntered += units
                            * MaterialQueries.getCostByMethod(
                            items[i].partGuid,
                            5,
                            false,
                            false,
                            "2000-01-01",
                            str);
                }
            }
        } catch (Exception error) {
            // On an error, the sum built so far is returned.
            ArbGlobal.addError("Acc680", error);
        }

        return dEntered;
    }

    /**
     * SettingsActivity.materialFeeReportsGUID wins when it differs from the GUID literal.
     * Otherwise defaultGuid is returned, which the constructor sets to that same literal.
     */
    public final String getDefaultGuid()
    {
        if (!(SettingsActivity.materialFeeReportsGUID).equals("00000000-0000-0000-0000-000000000000")) {
            return SettingsActivity.materialFeeReportsGUID;
        }
        return defaultGuid;
    }

    /**
     * Recomputes grossTotal, discount, extra, the VAT split, finalTotal and netTotal for every
     * counted non-null line and writes them back. It returns the sums: subtotalA of vatDeducted,
     * subtotalB of vatAdded, subtotalC of netTotal and subtotalD of finalTotal. amount adds up qty
     * plus bonusQty, count holds the number of lines, and flag shows whether any line was counted.
     */
    public final AmountValues recalculateTotals() {
        AmountValues result = new AmountValues();

        result.flag = false;
        result.amount = 0.0;
        result.count = 0;
        result.subtotalA = 0.0;
        result.subtotalB = 0.0;
        result.subtotalC = 0.0;
        result.subtotalD = 0.0;

        for (int i = 0; i < itemCount; i++) {
            if (items[i] == null) continue;
            if (findItemIndex(items[i].guid) != -1) continue;
            double qty = items[i].qty;
            double bonusQty = items[i].bonusQty;
            double unitPrice = items[i].unitPrice;
            // Gross is qty * unitPrice rounded by the activity's fixPrice, so activity must be set
            // here.
            double priceAfterVat = activity.fixPrice(qty * unitPrice);
            items[i].grossTotal = priceAfterVat;

            double bonusRate = items[i].bonusRate;
            if (bonusRate != 0.0)
            {
                // A bonus rate sets bonusQty to the whole part of that percentage of qty: rate 10
                // and qty 25 give 2.5, stored as 2.
                items[i].bonusQty = (int) ((bonusRate * qty) / 100.0);
            }
            if (!items[i].defaultDiscountIsRate)
            {
                double defaultDiscount = items[i].defaultDiscount;
                if (defaultDiscount != 0.0)
                {
                    // A default discount amount applies per qty * factor unit: 0.5 for qty 4 and
                    // factor 3 gives 6.
                    items[i].discount = defaultDiscount * items[i].qty * items[i].factor;
                }
            }
            double vat = items[i].vatDifference;
            double vatRate = items[i].remainder;
            double discountAmt = items[i].discount;
            double discountPercent = items[i].discountCelsius;
            double extraAmt = items[i].extra;
            double extraPercent = items[i].extraCelsius;

            // A non-zero rate overrides any amount: gross 200 at rate 5 gives 10.
            if (discountPercent != 0.0)
            {
                discountAmt = items[i].discount = (priceAfterVat * discountPercent) / 100.0;
            }
            if (extraPercent != 0.0)
            {
                extraAmt = items[i].extra = (priceAfterVat * extraPercent) / 100.0;
            }
            // The hook may rewrite the amounts; they are re-read only when it returns true.
            if (adjustItemPrice(i, qty, priceAfterVat))
            {
                discountAmt = items[i].discount;
                extraAmt = items[i].extra;
            }
            // A locked line loses all discount and extra, rates included.
            if (isItemLocked(i))
            {
                items[i].extra = 0.0;
                items[i].extraCelsius = 0.0;
                items[i].discount = 0.0;
                items[i].discountCelsius = 0.0;
                discountAmt = 0.0;
                extraAmt = 0.0;
            }
            // With a VAT rate, VAT is recomputed on gross + extra - discount. With rate 0, the
            // stored vatDifference is used as it stands.
            if (vatRate != 0.0)
            {
                vat = MaterialQueries.calcPriceDiscount(activity, priceAfterVat + extraAmt - discountAmt, vatRate);
                items[i].vatDifference = vat;
            }
            double l;
            // VAT is split by sign. When VAT and qty have opposite signs it goes to l as -vat (vat
            // -15 and qty 2 give l = 15). When they share a sign it goes to O as vat (15 and 2
            // give O = 15). A line with unitPrice 0 gets neither.
            if (vat < 0.0 && qty > 0.0 && unitPrice != 0.0)
            {
                l = vat * -1.0 + 0.0;
            } else {
                l = 0.0;
            }
            if (vat > 0.0 && qty < 0.0 && unitPrice != 0.0)
            {
                l = vat * -1.0 + l;
            }
            double O;
            if (vat > 0.0 && qty > 0.0 && unitPrice != 0.0)
            {
                O = vat + 0.0;
            } else {
                O = 0.0;
            }
            if (vat < 0.0 && qty < 0.0 && unitPrice != 0.0)
            {
                O += vat;
            }
            items[i].vatDeducted = l;
            items[i].vatAdded = O;
            result.subtotalA = result.subtotalA + l;
            result.subtotalB = result.subtotalB + O;

            // Only O, the added VAT, enters the final total: gross 200, extra 0, discount 10 and O
            // 15 give 205 before fixPrice.
            double P = activity.fixPrice(priceAfterVat + extraAmt - discountAmt + O);
            items[i].finalTotal = P;

            result.subtotalD = result.subtotalD + P;

            // netTotal starts at the gross and changes only when there is deducted VAT.
            double L = priceAfterVat;
            if (l != 0.0)
            {
                // If the final equals the gross, the deducted VAT is simply subtracted: gross 115
                // with l = 15 gives 100.
                if (priceAfterVat == P)
                {
                    L = priceAfterVat - l;
                } else {
                    double M = P - l;
                    if (M != 0.0)
                    {
                        // Otherwise applyDiscount gets the absolute VAT rate, or, with no rate, a
                        // rate derived as l * 100 / (final - l); e.g. l = 15 and a final of 115
                        // give 15. A zero final - l leaves netTotal at the gross.
                        L = priceAfterVat + MaterialQueries.applyDiscount(activity, priceAfterVat, vatRate == 0.0 ? l * 100.0 / M : vatRate < 0.0 ? vatRate * -1.0 : vatRate, 0);
                    }
                }
            }

            items[i].netTotal = L;

            result.subtotalC = result.subtotalC + L;

            // The bonus quantity counts toward amount alongside qty.
            result.amount = qty + bonusQty + result.amount;

            result.flag = true;
            result.count = result.count + 1;
        }
        return result;
    }

    /**
     * Counts the counted lines with a non-zero qty; on an error, the count so far is returned.
     */
    public int countActiveItems()
    {
        int i = 0;
        try {
            for (int i2 = 0; i2 < itemCount; i2++) {
                if (findItemIndex(items[i2].guid) == -1 && items[i2].qty != 0.0d) {
                    i++;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc681", ex);
        }
        return i;
    }

    // Position of the GUID among the reserved slots, or -1 when it is not one.
    public final int findItemIndex(String str) {
        // Only indexes 0..maxIndex are searched. Any exception, such as a null slot in that range,
        // is logged under Acc220 and gives -1.
        try {
            for (int i = 0; i <= maxIndex; i++) {
                if (guidSlots[i].equals(str)) {
                    return i;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc220", ex);
        }
        return -1;
    }

    /**
     * Uses the activity's price format, or AppStorage.formatAmount when no activity is attached.
     */
    public final String formatPrice(double d) {
        if (activity == null)
            return AppStorage.formatAmount(d, false);
        return activity.priceFormat(d);
    }

    /**
     * Uses the activity's priceNoneFormat, or AppStorage.formatDecimal when no activity is
     * attached.
     */
    public final String formatPriceNone(double d) {
        if (activity == null)
            return AppStorage.formatDecimal(d, true);
        return activity.priceNoneFormat(d, true);
    }

    /**
     * Replaces the unit adapter with a new one built from material str, parentGuid and unitGuid.
     * Does nothing unless showUnitSpinner is set, and unitSpinner must already be assigned.
     */
    public final void loadUnits(String str) {
        if (showUnitSpinner)
            try {
                unitAdapter = new UnitPriceAdapter(activity, str, parentGuid, unitGuid);
                unitSpinner.setAdapter(unitAdapter);
                // The spinner starts at position 0 with a new adapter, so only a non-zero
                // defaultIndex needs an explicit selection.
                if (unitAdapter.defaultIndex != 0)
                    unitSpinner.setSelection(unitAdapter.defaultIndex);
            } catch (Exception exception) {
                ArbGlobal.addError("Acc510", exception);
            }
    }

    public abstract String getTitle();

    public abstract double getTotalValue();

    /**
     * Optional hook; empty by default.
     */
    public void onReset() {
    }

    public abstract void onSubmit();

    /**
     * Called after item values change through distribution, scans or a header reset, so the
     * subclass can redraw.
     */
    public abstract void refresh();

    public abstract void onAfterSave();

    public abstract void onItemSelected(int n);

    /**
     * Shows or hides bill_hidden_row only when the state changes. Showing it also resets
     * scannedQty on every line to 0 and calls refresh, so scanning starts over.
     */
    public final void setHeaderVisible(PosSyncActivity posSyncActivity, final boolean headerVisible) {
        if (this.headerVisible != headerVisible) {
            if (headerVisible) {
                posSyncActivity.findViewById(R.id.bill_hidden_row).setVisibility(View.VISIBLE);
            }
            else {
                posSyncActivity.findViewById(R.id.bill_hidden_row).setVisibility(View.GONE);
            }
            this.headerVisible = headerVisible;
            if (headerVisible) {
                for (int i = 0; i < itemCount; ++i) {
                    // Every entry below itemCount is reset, reserved lines included, and none of
                    // them may be null.
                    items[i].scannedQty = 0;
                }
                refresh();
            }
        }
    }
}
