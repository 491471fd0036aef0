/*
 * Configures the shared point-of-sale touch screen as a reduced menu. onCreate reads the menu type
 * and price field from the extras and hides most controls; outside remote mode it also hides the
 * printer, discount, payment and total controls. Bill changes flow through loadItems and
 * toggleDetailsView into updateTotalImage, which either draws a cart badge onto totalView or posts
 * a refresh. The application mode captured in onCreate (originalMode, pendingMode, storeFlag)
 * drives updateStateIcon and is written back in finish, which only closes the screen once
 * saveOnFinish is set.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

public class PosMenu extends PosTouchBase {
    /**
     * Value of AppOptions.appMode captured in onCreate; finish compares it with the live mode to
     * decide whether to write it back.
     */
    public int originalMode;
    /**
     * Value of AppOptions.appModeAdvanced captured in onCreate; when it differs from originalMode,
     * onCreate shows the state icon.
     */
    public int pendingMode;
    /**
     * Result of AppOptions.isActiveProfile() captured in onCreate and restored into
     * AppOptions.isUseLatinName by finish.
     */
    public boolean storeFlag;

    /**
     * Set only on the remote full-screen path of onCreate, so it stays 0 otherwise and
     * onWindowFocusChanged then never reapplies the immersive flags.
     */
    public int sdkLevel;

    /**
     * Image that receives the cart badge; updateTotalImage does nothing while it is null, and
     * onCreate hides it outside remote mode.
     */
    public ImageView totalView;

    public LocalizedDialog loadingTask;

    /**
     * Assigned in onCreate only when originalMode and pendingMode differ, which is also the only
     * case in which onCreate calls updateStateIcon.
     */
    public ImageView stateIcon;
    /**
     * When non-null, addMaterialByGuid forwards to this instance instead of the base
     * implementation.
     */
    public static PosBillActivity sharedMenu = null;
    /**
     * Printer and discount actions are offered only in remote mode.
     */
    public boolean allowActions = true;

    /**
     * Price field name from the "PriceFieldMenu" extra; when non-empty, onCreate applies it to all
     * four price-field options.
     */
    public String priceField = "";

    /**
     * Starts true so that the single toggleDetailsView call in onCreate leaves the bill hidden and
     * the cart badge showing.
     */
    public boolean detailsVisible = true;

    /**
     * Draws white, bold, 70-pixel text horizontally centered in rect; any failure is logged as
     * Acc559 instead of being thrown.
     */
    public static void drawCenteredText(Canvas canvas, android.graphics.Rect rect, String text) {
        try {
            Paint textPaint = new Paint();
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(70);
            textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            android.graphics.Rect textBounds = new android.graphics.Rect();
            // drawText positions text by its baseline, so the measured height is used below to
            // shift the baseline down by 40 percent of the glyph height. For example, a rect with
            // centerY 25 and text 50 pixels high gives y = 45.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // Center text
            float y = rect.centerY() + (textBounds.height() * 0.4f);

            android.graphics.Rect bounds = new android.graphics.Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            // With Align.CENTER the x coordinate is the middle of the text, so the rect's
            // horizontal midpoint centers it.
            int centerX = (rect.left + rect.width() / 2);
            canvas.drawText(text, centerX, y, textPaint);   // draw the text
        } catch (Exception ex) {
            ArbGlobal.addError("Acc559", ex);
        }
    }

    /**
     * Each call flips detailsVisible. The bill layout and list are shown together while the cart
     * button is hidden, and the reverse in the other state. The badge is then redrawn for the new
     * state.
     */
    public final void toggleDetailsView() {
        try {
            detailsVisible = !detailsVisible;
            if (detailsVisible) {
                findViewById(R.id.layout_bill).setVisibility(View.VISIBLE);
                findViewById(R.id.fab_cart).setVisibility(android.view.View.GONE);
                findViewById(R.id.listBill).setVisibility(android.view.View.VISIBLE);
            } else {
                findViewById(R.id.layout_bill).setVisibility(View.GONE);
                findViewById(R.id.fab_cart).setVisibility(android.view.View.VISIBLE);
                findViewById(R.id.listBill).setVisibility(android.view.View.GONE);
            }

            updateTotalImage();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc964", ex);
        }
    }

    /**
     * Read from the "TypeMenu" extra in onCreate. Value 1 selects the order layout and changes how
     * onStateChanged and reloadBill behave; other values keep the plain menu.
     */
    public int menuType = 0;
    public boolean loadedFlag = false;

    @Override
    public final int filterAddAccess(int mode) {
        // In remote mode the requested access mode passes through unchanged; otherwise it is
        // always reduced to 1, whatever was asked for.
        if (AppStorage.isRemoteMode())
            return mode;
        else
            return 1;
    }

    @Override
    public final int filterModifyAccess(int mode) {
        if (AppStorage.isRemoteMode())
            return mode;
        else
            return 1;
    }

    @Override
    public final void onStateChanged(int index) {
        try {
            // With menuType 1 the state index is handed to HidePortraitRunnable; every other type
            // posts MenuRefreshRunnable with code 0. Both run on the UI thread.
            if (menuType == 1) {
                runOnUiThread(new HidePortraitRunnable(this, index, 2));
            } else {
                runOnUiThread(new MenuRefreshRunnable(this, 0));
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc962", e);
        }
    }

    @Override
    public final void onSaveDone() {
        try {
            // Only the plain menu (menuType 0) refreshes after a save; menuType 1 does nothing
            // here.
            if (menuType == 0) {
                runOnUiThread(new MenuRefreshRunnable(this, 1));
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc962", e);
        }
    }

    public double totalScale = 1;

    public final void updateTotalImage() {
        // Entries are counted only when they are non-null and findItemIndex returns -1 for their
        // guid. Their qty values are added as doubles, and the sum is truncated to an int for the
        // badge: quantities 2.5 and 1 show as "3".
        PosItemsAdapter list = billItems;
        double billTotal = 0.0;
        try {
            // Sum the amounts of the bill items for the cart badge
            for (int i = 0; i < list.itemCount; i++) {
                PosItemData item = list.items[i];
                if (item != null && list.findItemIndex(item.guid) == -1) {
                    billTotal += list.items[i].qty;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc721", ex);
        }

        try {
            if (totalView != null) {
                // The badge is drawn only while the bill details are hidden; when they are
                // visible, MenuRefreshRunnable code 2 is posted instead.
                if (!detailsVisible) {
                    Bitmap background = BitmapFactory.decodeResource(getResources(), R.drawable.total_container);
                    Bitmap cart = BitmapFactory.decodeResource(getResources(), R.drawable.total_cart);

                    // The result bitmap has the size of the container image, and the drawing below
                    // is done off the UI thread's view. The finished bitmap is handed to
                    // ActionRunnable code 1 on the UI thread.
                    Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    android.graphics.Rect fullRect = new android.graphics.Rect(0, 0, background.getWidth(), background.getHeight());
                    canvas.drawBitmap(background, null, fullRect, null);

                    // Upper right quarter of the image receives the cart
                    android.graphics.Rect ub = new android.graphics.Rect(fullRect);
                    ub.bottom = ub.bottom / 2;
                    ub.left = ub.right / 2;

                    // rb is the top-left quarter in the container's coordinates and is used as the
                    // source rectangle within the cart bitmap. For a 200x100 container, ub is
                    // (100,0,200,50) and rb is (0,0,100,50).
                    android.graphics.Rect rb = new android.graphics.Rect(fullRect);
                    rb.bottom = rb.bottom / 2;
                    rb.right = rb.right / 2;

                    canvas.drawBitmap(cart, rb, ub, null);

                    // The count is written centered over the same quarter that received the cart
                    // image.
                    drawCenteredText(canvas, ub, Integer.toString((int) billTotal));

                    runOnUiThread(new ActionRunnable(this, result, 1));
                } else {
                    runOnUiThread(new MenuRefreshRunnable(this, 2));
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1068", ex);
        }
    }

    /**
     * Chooses which mode icon to show. originalMode wins when it differs from the live mode,
     * otherwise pendingMode when it differs, otherwise the live mode. With appMode 2, originalMode
     * 2 and pendingMode 4, mode 4 selects mode_incredible. Modes 1, 3 and 4 have their own icons,
     * and every other value falls back to mode_check.
     */
    public final void updateStateIcon() {
        try {
            int mode;

            // Show the mode that differs from the current application mode
            if (AppOptions.appMode != originalMode)
                mode = originalMode;
            else if (AppOptions.appMode != pendingMode)
                mode = pendingMode;
            else
                mode = AppOptions.appMode;

            if (mode == 1)
                stateIcon.setImageResource(R.drawable.mode_wait);
            else if (mode == 4)
                stateIcon.setImageResource(R.drawable.mode_incredible);
            else if (mode == 3)
                stateIcon.setImageResource(R.drawable.mode_cycle);
            else
                stateIcon.setImageResource(R.drawable.mode_check);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc963", ex);
        }
    }

    @Override
    public final void addMaterialByGuid(String guid, boolean useUnitStep) {
        try {
            // Without a shared instance the base implementation adds the material here; with one,
            // the material goes to the shared bill and its cash field text is copied into this
            // screen's field.
            if (sharedMenu == null) {
                super.addMaterialByGuid(guid, useUnitStep);

                return;
            }

            sharedMenu.addMaterialByGuid(guid, useUnitStep);
            TheCashEdit.setText(sharedMenu.TheCashEdit.getText());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc504", ex);
        }
    }

    @Override
    public final boolean isCodeAccepted(String code) {
        // The code is posted to ActionRunnable code 0 on the UI thread, and the method reports
        // acceptance at once for every code.
        runOnUiThread(new ActionRunnable(this, code, 0));

        return true;
    }

    @Override
    public final void onInitDone() {
        // Starts LoadRunnable code 13 on its own thread, so onInitDone returns before loading
        // finishes.
        new LoadRunnable(this, 13).start();
    }

    // The activity is only closed when saveOnFinish is set
    @Override
    public final void finish() {
        // Without saveOnFinish, super.finish is never called and the activity stays open. The flag
        // stays false only in remote mode with fullScreen on, where the save icon's long press
        // sets it and closes.
        if (!saveOnFinish)
            return;

        try {
            // The captured modes are written back only when originalMode differs from both
            // pendingMode and the live appMode. For example, originalMode 2, pendingMode 3 and
            // appMode 3 leave everything unchanged, while appMode 1 restores mode 2.
            if (originalMode != pendingMode && originalMode != AppOptions.appMode) {
                AppOptions.appMode = originalMode;
                AppOptions.appModeAdvanced = pendingMode;
                AppOptions.isUseLatinName = storeFlag;

                AppContext.persistMode(this, originalMode);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc731", ex);
        }

        super.finish();
    }

    /**
     * Becomes true in onCreate outside remote mode and whenever full screen is off; finish checks
     * it before closing.
     */
    public boolean saveOnFinish = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Extras and settings are copied into the base fields before super.onCreate is called, so
        // they are already in place while it runs.
        menuType = getExtrasInt("TypeMenu");
        priceField = getExtrasStr("PriceFieldMenu");
        super.listMode = SettingsActivity.groupCountMenu;
        super.materialsLimit = SettingsActivity.materialCountMenu;
        super.quickPayMode = SettingsActivity.isShowGroupsOneScreenMenu;

        // Basic menu mode
        super.flagMenuMode = true;
        super.onCreate(savedInstanceState);

        try {
            findViewById(R.id.fab_store_info).setVisibility(View.GONE);
            findViewById(R.id.fab_scanner).setVisibility(View.GONE);
            findViewById(R.id.fab_storage).setVisibility(View.GONE);
            findViewById(R.id.fab_account).setVisibility(View.GONE);

            if (menuType == 1) {
                findViewById(R.id.fab_bill).setVisibility(View.GONE);
                findViewById(R.id.layout_parts).setVisibility(View.GONE);
            }

            findViewById(R.id.layout_tables).setVisibility(View.GONE);
            findViewById(R.id.layout_price).setVisibility(View.GONE);

            findViewById(R.id.fab_settings).setVisibility(View.GONE);
            findViewById(R.id.fab_cashier).setVisibility(View.GONE);
            findViewById(R.id.fab_debit).setVisibility(View.GONE);
            findViewById(R.id.layout_material).setVisibility(View.GONE);
            findViewById(R.id.fab_details).setVisibility(View.GONE);
            findViewById(R.id.fab_rep).setVisibility(View.GONE);
            findViewById(R.id.fab_history).setVisibility(View.GONE);
            findViewById(R.id.fab_home).setVisibility(View.GONE);
            findViewById(R.id.layout_bill_header).setVisibility(View.GONE);

            // Started after the controls are hidden and before the modes are captured, so the
            // background load begins while the rest of the setup continues.
            onInitDone();

            originalMode = AppOptions.appMode;
            pendingMode = AppOptions.appModeAdvanced;
            storeFlag = AppOptions.isActiveProfile();

            if (originalMode != pendingMode) {
                findViewById(R.id.layout_state).setVisibility(View.VISIBLE);
                stateIcon = (ImageView) findViewById(R.id.imgState);
                stateIcon.setOnClickListener(new PosMenuClickListener(this, 6));

                updateStateIcon();
            }

            findViewById(R.id.layout_total).setVisibility(View.VISIBLE);
            totalView = (ImageView) findViewById(R.id.imgTotal);
            totalView.setOnClickListener(new PosMenuClickListener(this, 3));
            // detailsVisible is true at this point, so this call hides the bill, shows the cart
            // button and draws the first badge.
            toggleDetailsView();

            CustomerSettings options = settings;

            // In single-session mode editing and fast mode are forced on and payments are hidden;
            // menuType 1 below overrides allowEdit back to false.
            if (AppOptions.isSingleSession()) {
                options.fastMode = true;
                options.allowEdit = true;
                findViewById(R.id.layout_payments).setVisibility(View.GONE);
            }

            if (!AppStorage.isRemoteMode()) {
                allowActions = false;
                findViewById(R.id.fab_printer).setVisibility(View.GONE);
                findViewById(R.id.fab_discount).setVisibility(View.GONE);
                findViewById(R.id.fab_billinfo).setVisibility(View.GONE);
                findViewById(R.id.fab_payment).setVisibility(View.GONE);
                totalView.setVisibility(View.GONE);
            }

            if (menuType == 1) {
                findViewById(R.id.layout_back).setVisibility(View.GONE);
                findViewById(R.id.layout_orders).setVisibility(View.VISIBLE);

                options.allowEdit = false;
                options.billShowMethod = false;
                options.billShowAmount = false;
                options.groupSearchMode = 1;

                // For menuType 1 the state spinner starts at position 1.
                stateSpinner.setSelection(1);
            }

            if (!priceField.equals("")) {
                options.groupPriceField = priceField;
                options.billPriceField = priceField;
                options.pricePriceField = priceField;
                options.mainPriceField = priceField;
            }

            ImageView imgNew = (ImageView) findViewById(R.id.imgNew);
            imgNew.setImageResource(R.drawable.nav_save);

            // In remote mode the save icon gets click and long-click handlers; otherwise a plain
            // click handler is used and closing is allowed straight away.
            if (AppStorage.isRemoteMode()) {
                imgNew.setOnClickListener(new PosMenuClickListener(this, 7));
                imgNew.setOnLongClickListener(new ItemLongClickListener(this, 18));
            } else {
                saveOnFinish = true;
                imgNew.setOnClickListener(new ActivityClickListener(this, 0));
            }

            // Without full screen, saveOnFinish is set and the immersive setup below is
            // skipped.
            if (!AppOptions.fullScreen) {
                saveOnFinish = true;
                return;
            }

            if (AppStorage.isRemoteMode()) {
                try {
                    sdkLevel = Build.VERSION.SDK_INT;
                    getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                            android.view.View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
                            android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    final android.view.View decorView = getWindow().getDecorView();
                    decorView.setOnSystemUiVisibilityChangeListener
                            (new android.view.View.OnSystemUiVisibilityChangeListener() {
                                @Override
                                public void onSystemUiVisibilityChange(int visibility) {
                                    // Note that system bars will only be "visible" if none of the
                                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                                    if ((visibility & android.view.View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                                        decorView.setSystemUiVisibility(
                                                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                        | android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                        | android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                                        | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                                                        | android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc334", ex);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc962", ex);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        try {
            // IMMERSIVE_STICKY exists from API level 19, and sdkLevel is non-zero only after the
            // remote full-screen setup. Focus regained in that state restores the hidden bars.
            if (sdkLevel >= 19 && hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(
                        android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN |
                                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc334", ex);
        }
    }

    @Override
    public final void loadItems(boolean initialize) throws Exception {
        // After the base load the badge is redrawn so its count matches the newly loaded bill.
        super.loadItems(initialize);

        this.updateTotalImage();
    }

    @Override
    public final void reloadBill() {
        loadPattern();

        // Title is chosen by menuType: recommendation for type 1, applications for the others.
        if (menuType == 1) {
            super.titleText = getLang(R.string.recommendation);
        } else
            super.titleText = getLang(R.string.applications);

        reloadTitle();

        // Outside remote mode PosTouchTask code 4 is posted, unless tableLoadPending is set.
        if (!AppStorage.isRemoteMode()) {
            if (!tableLoadPending)
                runOnUiThread(new PosTouchTask(this, 4));
        }
    }

}
