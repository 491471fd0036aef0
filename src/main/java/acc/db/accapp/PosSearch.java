/*
 * Price-check screen that shows one material at a time: code, names, unit, notes, price, cost,
 * store balance and image, found by barcode, code or name. onCreate builds the layout and reads
 * the price and cost column names from the configured price levels. It then loads the display
 * currency and shows a first material from the default group. searchBarcode and the scan result in
 * onActivityResult both turn a text into a material GUID and a unit type from 0 to 4. showMaterial
 * then queries that material, using CASE expressions to pick the price, cost and unit columns for
 * that type. Prices are divided by currencyRate from loadCurrency, so loadCurrency has to run
 * before the first showMaterial, and finish is ignored until readyToShow is true.
 */
package acc.db.accapp;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbViewLCD;

public class PosSearch extends ScreenBaseActivity {
    /**
     * Base name of the cost column. showMaterial appends "2" to "5" for the other units, so the
     * database needs those sibling columns. onCreate replaces this value from
     * StoragePaths.priceLevels.
     */
    public String costColumn = "PriceNull";
    public String priceColumn = "PriceNull";
    /**
     * Display currency set by loadCurrency. While it stays the all-zero GUID, currencyCode keeps
     * the default settings code and currencyRate stays 1.0.
     */
    public String currencyGuid = "00000000-0000-0000-0000-000000000000";
    public String currencyCode = "";
    /**
     * Divisor applied to price and cost in showMaterial before they are converted to the screen
     * currency.
     */
    public double currencyRate = 1.0;
    /**
     * Set by showMaterial only when a store is configured and the database is MSSQL, just before
     * the background balance task starts for that GUID.
     */
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Unit type for the first material shown; 0 makes showMaterial read the base price, cost and
     * unit columns.
     */
    public static final int defaultMode = 0;
    public TextView codeView;
    public TextView nameView;
    public TextView latinNameView;
    public TextView unityView;
    public TextView notesView;
    public TextView balanceView;
    public TextView priceView;
    public TextView costView;
    public ImageView productImage;
    public ImageView defaultImage;
    public ArbViewLCD lcdView;
    public ArbDBEditPos searchEdit;
    /**
     * Read by onWindowFocusChanged. It stays 0 unless the full-screen remote branch of onCreate
     * sets it, so immersive mode is reapplied only in that case.
     */
    public int sdkVersion;
    /**
     * Gate for finish. While it is false, finish calls are dropped. onCreate sets it on every path
     * except full-screen remote mode, and also on the error path so that errorSettingClose can
     * close the screen.
     */
    public boolean readyToShow = false;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // Both layouts must contain every view id looked up below. A missing id returns null,
            // and the next call on it throws into the outer catch, which closes the screen.
            if (isScreenLandscape())
                setContentView(R.layout.screen_posquick2);
            else
                setContentView(R.layout.screen_posquick);

            setLayoutColorAndLang();

            TextView scanText = (TextView)findViewById(R.id.scanText);
            scanText.setText(AppContext.translate(R.string.but_scan));

            scanText.setOnClickListener(new MenuClickListener(6));
            scanText.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            ImageView searchText = (ImageView)findViewById(R.id.searchText);
            searchText.setOnClickListener(new PosSearchClickListener(this, 1));

            searchEdit = (ArbDBEditPos) findViewById(R.id.editBarcode);
            searchEdit.setOnKeyListener(new EnterKeyHandler(this, 4));
            searchEdit.setOnSetBarcode(new ActionDispatcher(this, 25));

            ImageView searchLeft = (ImageView)findViewById(R.id.arrowLeft);
            searchLeft.setOnClickListener(new PosSearchClickListener(this, 0));

            ImageView searchRight = (ImageView)findViewById(R.id.arrowRight);
            searchRight.setOnClickListener(new PosSearchClickListener(this, 2));

            codeView        = (TextView)findViewById(R.id.codeText);
            nameView        = (TextView)findViewById(R.id.nameText);
            latinNameView   = (TextView)findViewById(R.id.latinNameText);
            priceView       = (TextView)findViewById(R.id.priceText);
            costView        = (TextView)findViewById(R.id.costText);
            balanceView     = (TextView)findViewById(R.id.balanceText);
            unityView       = (TextView)findViewById(R.id.unityText);
            notesView       = (TextView)findViewById(R.id.notesText);
            productImage    = (ImageView)findViewById(R.id.productImage);
            defaultImage    = (ImageView)findViewById(R.id.defaultImage);
            lcdView         = (ArbViewLCD)findViewById(R.id.lcdView);

            productImage.setOnLongClickListener(new ItemLongClickListener(this, 19));
            nameView.setOnLongClickListener(new ItemLongClickListener(this, 19));

            // Both column names must be set before showMaterial runs, because its query is built
            // from them.
            priceColumn = StoragePaths.priceLevels[AppOptions.indexPriceScreen];
            costColumn = StoragePaths.priceLevels[AppOptions.indexCostScreen];

            startSetting();
            applyFontSizes();
            // loadCurrency has to come before the first showMaterial so the first price uses the
            // right rate and currency code.
            loadCurrency();

            String filterText;

            // With no default POS group (the all-zero GUID), the first visible material numbered
            // below 10 is picked; otherwise the first visible one in that group.
            if (SettingsActivity.groupsPosDef.equals("00000000-0000-0000-0000-000000000000"))
                filterText = "IsView = 1 and Number < 10";
            else
                filterText = "IsView = 1 and GroupGUID = '" + SettingsActivity.groupsPosDef + "'";

            String guid = AppContext.getDatabase().getValueGuid("Materials", "GUID", filterText);
            showMaterial(defaultMode, guid);

            LoadRunnable backgroundTask = new LoadRunnable(this, 14);
            backgroundTask.start();

            // Only remote mode with the full-screen option hides the system bars. Every other
            // branch marks the screen ready to close at once.
            if (AppStorage.isRemoteMode())
            {
                if (!AppOptions.isFullScreen) {
                    readyToShow = true;
                } else {
                    try {
                        sdkVersion = Build.VERSION.SDK_INT;

                        // Immersive-sticky flags hide both the status bar and the navigation bar.
                        // sdkVersion is stored first so that onWindowFocusChanged reapplies the
                        // same flags.
                        getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                        final View decorView = getWindow().getDecorView();
                        decorView.setOnSystemUiVisibilityChangeListener
                                (new SystemUiVisibilityListener(decorView, 2));
                    }

                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc334", ex);
                    }
                }
            }
            else
            {
                readyToShow = true;
            }
        }
        catch (Exception ex)
        {
            // readyToShow is forced true before errorSettingClose, because finish would otherwise
            // do nothing and the screen could not close.
            ArbGlobal.addError("Acc334", ex);
            readyToShow = true;
            errorSettingClose();
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        try
        {
            // This works only for android 4.4 or higher
            if (sdkVersion >= Build.VERSION_CODES.KITKAT && hasFocus)
            {
                // Reapplied each time the window regains focus, because other windows taking focus
                // can bring the system bars back.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc334", ex);
        }
    }

    @Override
    public final void finish()
    {
        // Close requests made before readyToShow is true are dropped silently, with no error.
        if (readyToShow)
            super.finish();
    }

    @Override
    public final boolean quit()
    {
        // Always reports the quit as handled after quitFinish runs.
        quitFinish();
        return true;
    }

    public final void applyFontSizes()
    {
        try
        {
            // Font and colors are taken from nameView before anything is changed, so every field
            // shares the layout's base font and text color.
            Typeface nameTypeface = nameView.getTypeface();
            ColorStateList textColor = nameView.getTextColors();

            int warningColor        = -15138305;
            int noteColor           = -16738752;

            // Three size tiers, given as fields/price/notes: Small is 30/50/20, Medium is
            // 40/70/30, and any other size is 50/80/40. In every tier the price is the largest
            // text.
            if (AppOptions.screenSize == Size.Small)
            {
                codeView.setTextSize(30);
                nameView.setTextSize(30);
                latinNameView.setTextSize(30);
                priceView.setTextSize(50);
                balanceView.setTextSize(30);
                costView.setTextSize(30);
                unityView.setTextSize(30);
                notesView.setTextSize(20);
            }
            else if (AppOptions.screenSize == Size.Medium)
            {
                codeView.setTextSize(40);
                nameView.setTextSize(40);
                latinNameView.setTextSize(40);
                priceView.setTextSize(70);
                costView.setTextSize(40);
                balanceView.setTextSize(40);
                unityView.setTextSize(40);
                notesView.setTextSize(30);
            }
            else
            {
                codeView.setTextSize(50);
                nameView.setTextSize(50);
                latinNameView.setTextSize(50);
                priceView.setTextSize(80);
                costView.setTextSize(50);
                balanceView.setTextSize(50);
                unityView.setTextSize(50);
                notesView.setTextSize(40);
            }

            codeView.setTextColor(textColor);
            nameView.setTextColor(textColor);
            latinNameView.setTextColor(textColor);
            // Price and notes get their own fixed colors; the other fields reuse the layout color
            // captured above.
            priceView.setTextColor(warningColor);
            notesView.setTextColor(noteColor);

            nameView.setTypeface(nameTypeface, Typeface.BOLD);
            latinNameView.setTypeface(nameTypeface, Typeface.BOLD);
            priceView.setTypeface(nameTypeface, Typeface.BOLD);
            notesView.setTypeface(nameTypeface, Typeface.BOLD);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc949", ex);
        }
    }

    @Override
    public final void startSetting() {

        // When no logo bitmap is available, the default image keeps whatever the layout gives it.
        Bitmap bitmap = AppState.getLogoBitmap(true);

        if (bitmap != null)
        {
            defaultImage.setImageBitmap(bitmap);
        }
        lcdView.text = AppOptions.customerMes;

        // A non-empty customer message scrolls on the LCD view, right to left when the text is
        // Arabic. An empty message hides the whole LCD layout.
        if (!lcdView.text.equals(""))
        {
            lcdView.timeMove = 50;
            lcdView.rowCount = 16;
            lcdView.running = true;
            lcdView.isRight = ArbInfo.isWordArabic(lcdView.text);
            lcdView.lightOff = -12115668;
            lcdView.lightOn = Color.GREEN;
            lcdView.restart();
        }
        else
        {
            findViewById(R.id.lcdLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try
        {
            // Only request code 6 is handled. RESULT_OK carries the scanned text in the
            // SCAN_RESULT extra, which is trimmed before use.
            if (requestCode == 6)
            {
                if (resultCode == RESULT_OK)
                {
                    String serial = data.getStringExtra("SCAN_RESULT").trim();

                    try
                    {
                        // Wrapped separately so that a failure to fill the edit box still lets the
                        // search run.
                        searchEdit.setText(serial);
                    }
                    catch (Exception ex)
                    {
                        ArbGlobal.addError("Acc294", ex);
                    }

                    searchBarcode(serial);

                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled scan shows a message; any other result code is ignored.
                    showMes(R.string.scan_failed);
                }
            }
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc347", ex);
        }

    }

    public final void loadCurrency()
    {
        // Starts from the default settings item's code and a rate of 1.0, so an empty screen
        // currency leaves these values in place.
        currencyGuid    = AppOptions.currencyScreen;
        currencyCode    = AppContext.settingsHolder.findDefaultItem().code;
        currencyRate    = 1.0;

        if (isEmptyGuid(currencyGuid))
            return;

        try
        {
            currencyCode = AppContext.getDatabase().getValueStr("Currency", "Code", " GUID = '"+ currencyGuid + "'", "");
            currencyRate = AppContext.getCurrencyRate(currencyGuid, "");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1199", ex);
        }
    }

    public final boolean searchBarcode(String serial)
    {
        try
        {
            // Search for barcode

            DialogTexts dialogTexts = MaterialQueries.findBarcodeInfo(serial);

            if (!dialogTexts.title.equals(""))
                serial = dialogTexts.title;

            // When warehouses are hidden, both lookups match only materials with Qty > 0.
            String warehouseCondition = SettingsActivity.isWarehouseHidden() ? " and (Qty > 0) " : "";

            serial = serial.trim();

            // Text that is empty after trimming is not searched, and the method returns false.
            if (!serial.equals(""))
            {
                // Quotes are doubled so the text stays a SQL literal
                String sqlSerial = serial.replace("'", "''");

                // First pass: an exact match on any of the five barcode columns, among materials
                // visible in POS.
                String sql = "(IsView = 1) and (IsViewPos = 1) and (Barcode = '" + sqlSerial + "' or Barcode2 = '" + sqlSerial + "' or Barcode3 = '" + sqlSerial + "' or Barcode4 = '" + sqlSerial + "' or Barcode5 = '" + sqlSerial + "') " + warehouseCondition;
                String guid = AppContext.getDatabase().getValueGuid("Materials", "GUID", sql);

                if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    // The unit type tells showMaterial which columns to read. For example, a match
                    // on Barcode3 gives type 2, so the query reads priceColumn + "3" and Unit3. A
                    // match on Barcode alone keeps 0. The checks run from Barcode2 to Barcode5, so
                    // when a code sits in two columns the lower-numbered one wins.
                    int type = 0;

                    String sql2 = " select DefUnit, Barcode, Barcode2, Barcode3, Barcode4, Barcode5 from Materials where GUID = '" + guid + "' ";

                    ArbDbCursor cursor = null;

                    try
                    {
                        cursor = AppContext.getDatabase().rawQuery(sql2);
                        cursor.moveToFirst();

                        if (!cursor.isAfterLast())
                        {
                            String barcode2 = cursor.getStr("Barcode2");
                            String barcode3 = cursor.getStr("Barcode3");
                            String barcode4 = cursor.getStr("Barcode4");
                            String barcode5 = cursor.getStr("Barcode5");

                            if (barcode2.equals(serial))  // Unit2
                                type = 1;
                            else if (barcode3.equals(serial))  // Unit3
                                type = 2;
                            else if (barcode4.equals(serial))  // Unit4
                                type = 3;
                            else if (barcode5.equals(serial))  // Unit5
                                type = 4;
                        }
                    }
                    finally
                    {
                        if (cursor != null)
                            cursor.close();
                    }

                    // On a match the material is shown, the edit box is cleared and the method
                    // returns true.
                    showMaterial(type, guid);
                    searchEdit.setText("");
                    return true;
                }

                else
                {
                    // Second pass: a case-insensitive exact match on Code, Name or LatinName. A
                    // match here always uses unit type 0.
                    sql = "(IsView = 1) and (IsViewPos = 1) and (UPPER(Code) = '" + sqlSerial.toUpperCase() + "' or UPPER(Name) = '" + sqlSerial.toUpperCase() + "' or UPPER(LatinName) = '" + sqlSerial.toUpperCase() + "')" + warehouseCondition ;
                    guid = AppContext.getDatabase().getValueGuid("Materials", "GUID", sql);

                    // When nothing matches, the text is selected so the next typing replaces it,
                    // and the method falls through to return false.
                    if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        showMaterial(0, guid);
                        searchEdit.setText("");
                        return true;
                    }

                    else
                        searchEdit.selectAll();
                }
            }
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc401", ex);
        }

        // Reached on no match, on empty input and after any exception.
        return false;
    }

    public final void showMaterial(int type, String guid)
    {
        try
        {
            // The store GUID limits both balance joins to that store.
            String storeGuid    = AppOptions.posStoreGuid;
            ArbDbCursor cursor  = null;

            // Example: type 0 reads priceColumn, costColumn and Unity; type 3 reads priceColumn +
            // "4", costColumn + "4" and Unit4. Balance adds the quantities from StoresInventory
            // and StoresPos, and a missing row counts as 0.
            String sql = "select Materials.GUID, Materials.Code, Materials.Name, Materials.LatinName, Materials.Notes, Materials.GroupGUID" +
                    ", Case " + type + " When 1 then " + priceColumn + "2" + " When 2 then " + priceColumn + "3" + " When 3 then " + priceColumn + "4" + " When 4 then " + priceColumn + "5" + " else " + priceColumn + " end as Price" +
                    ", Case " + type + " When 1 then " + costColumn + "2" + " When 2 then " + costColumn + "3" + " When 3 then " + costColumn + "4" + " When 4 then " + costColumn + "5" + " else " + costColumn + " end as Cost" +
                    ", Case " + type + " When 1 then Materials.Unit2" + " When 2 then Materials.Unit3" + " When 3 then Materials.Unit4" + " When 4 then Materials.Unit5" + " else Materials.Unity " + " end as Unity" +
                    ", Coalesce(StoresInventory.Qty, 0) + Coalesce(StoresPos.Qty, 0) as Balance" +
                    ", Materials.CurrencyGUID, Materials.CurrencyVal" +
                    " from Materials " +
                    " left join StoresInventory on StoresInventory.MaterialGUID = Materials.GUID and (StoresInventory.StoreGUID = '" + storeGuid + "') " +
                    " left join StoresPos on StoresPos.MaterialGUID = Materials.GUID and (StoresPos.StoreGUID = '" + storeGuid + "') " +
                    " where (Materials.IsView = 1) and (Materials.IsViewPos = 1) ";

            // The query is limited to a single GUID. If no visible POS material has it, no view is
            // updated.
            sql += " and (Materials.GUID = '" + guid + "') ";

            try
            {
                cursor = AppContext.getDatabase().rawQuery(sql);
                cursor.moveToFirst();

                if (!cursor.isAfterLast())
                {
                    String code = cursor.getStr("Code");
                    String name = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    String unity = cursor.getStr("Unity");
                    String note = cursor.getStr("Notes");
                    double price = cursor.getDouble("Price");
                    double cost = cursor.getDouble("Cost");

                    codeView.setText(code);
                    nameView.setText(name);
                    latinNameView.setText(latinName);
                    unityView.setText(unity);

                    notesView.setText(note);

                    // The Latin name is hidden when it equals the name or when the Latin search
                    // option is off.
                    if (name.equals(latinName) || SettingsActivity.isShowLatinSearch == false)
                        latinNameView.setVisibility(View.GONE);
                    else
                        latinNameView.setVisibility(View.VISIBLE);

                    if (note.equals(""))
                        notesView.setVisibility(View.GONE);
                    else
                        notesView.setVisibility(View.VISIBLE);

                    if (unity.equals(""))
                        unityView.setVisibility(View.GONE);
                    else
                        unityView.setVisibility(View.VISIBLE);

                    // The code, balance and cost views are only ever hidden here and never made
                    // visible again, so once hidden they stay hidden for later materials.
                    if (!SettingsActivity.isCodeSearchSearch)
                        codeView.setVisibility(View.GONE);

                    if (AppOptions.posStoreGuid.equals("00000000-0000-0000-0000-000000000000"))
                        balanceView.setVisibility(View.GONE);

                    if (AppOptions.indexCostScreen == 0)
                        costView.setVisibility(View.GONE);

                    // With part currencies, price and cost are first converted using the
                    // material's own currency GUID and value.
                    if (AppOptions.isPartCurrency)
                    {
                        String curGuid = cursor.getGuid("CurrencyGUID");
                        double curVal = cursor.getDouble("CurrencyVal");

                        price = AppContext.convertCurrency(curGuid, price, curVal);
                        cost = AppContext.convertCurrency(curGuid, cost, curVal);
                    }

                    // Next they are divided by the screen rate and then passed to convertToBase
                    // with the screen currency. For example, a price of 150 with a rate of 1.5
                    // gives 100 before that last call.
                    price = price / currencyRate;
                    cost = cost / currencyRate;

                    price = AppContext.convertToBase(currencyGuid, price);
                    cost = AppContext.convertToBase(currencyGuid, cost);

                    priceView.setText(AppStorage.formatAmount(price, true) + " " + currencyCode);

                    if (!AppOptions.posStoreGuid.equals("00000000-0000-0000-0000-000000000000"))
                    {
                        double balance = cursor.getDouble("Balance");
                        balanceView.setText(AppStorage.formatWithQtyDecimals(balance, false));

                        // On MSSQL, a background task starts for this material and store.
                        // materialGuid is recorded first.
                        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                        {
                            materialGuid = guid;

                            new BackgroundTask2(this, guid, storeGuid, 9).start();
                        }
                    }

                    if (AppOptions.indexCostScreen > 0)
                        costView.setText(AppStorage.formatAmount(cost, true) + " " + currencyCode);

                    // Image lookup order: the material's logo, then its image with fallback, then
                    // the app logo. If none is found, the image view is hidden.
                    Bitmap logo = AppStorage.loadLogoBitmap(guid);

                    if (logo == null)
                        logo = AppStorage.loadImageWithFallback(guid, true);

                    if (logo == null)
                        logo = AppState.getLogoBitmap(false);

                    if (logo != null)
                    {
                        productImage.setImageBitmap(logo);
                        productImage.setVisibility(View.VISIBLE);
                    }

                    else
                        productImage.setVisibility(View.GONE);
                }
            }

            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1200", ex);
        }
    }
}
