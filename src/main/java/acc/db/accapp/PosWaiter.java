/*
 * Waiter variant of the touch POS screen. onCreate hides the cash, payment, printing, drawer and
 * multi-store controls from PosTouchBase. Depending on the storage mode, it switches the shared
 * settings into waiter mode or a read-only setup. setupReadOnly runs at creation in mode 5, or in
 * partial sync before setup is done, and again when a non-empty item is picked in partial sync.
 * onInitDone reads the current user's Hosts row to allow or withhold cancel, edit, price change,
 * delivery, printing and payment, then closes the wait dialog.
 */
package acc.db.accapp;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class PosWaiter extends PosTouchBase
{
    /**
     * Defaults a read-only waiter screen fixes: no discount, and type, payment, delivery and
     * customer choices fixed to their first entry.
     */
    public boolean allowDiscount = true;
    public int defaultType = 0;
    public int defaultPayment = 0;
    public int defaultDelivery = 0;
    public int defaultCustomer = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // The sync controls are kept only in partial sync mode.
            if (!AppStorage.isPartialSync())
                findViewById(R.id.syncLayout).setVisibility(View.GONE);

            findViewById(R.id.buttonSettings).setVisibility(View.GONE);
            findViewById(R.id.paymentLayout).setVisibility(View.GONE);
            findViewById(R.id.buttonClose).setVisibility(View.GONE);
            findViewById(R.id.buttonMoneyBox).setVisibility(View.GONE);
            findViewById(R.id.multiPrint).setVisibility(View.GONE);
            findViewById(R.id.payText).setVisibility(View.GONE);
            findViewById(R.id.paidBackLayout).setVisibility(View.GONE);
            findViewById(R.id.cashLayout).setVisibility(View.GONE);
            findViewById(R.id.buttonHold).setVisibility(View.GONE);
            findViewById(R.id.buttonDraw).setVisibility(View.GONE);
            findViewById(R.id.imageArrowDraw).setVisibility(View.GONE);
            findViewById(R.id.checkLayout).setVisibility(View.GONE);
            findViewById(R.id.imageArrowHold).setVisibility(View.GONE);
            findViewById(R.id.multiPrice).setVisibility(View.GONE);
            findViewById(R.id.multiStores).setVisibility(View.GONE);
            findViewById(R.id.imageArrowPrice).setVisibility(View.GONE);
            findViewById(R.id.multiDevices).setVisibility(View.GONE);
            findViewById(R.id.imageArrowMulti).setVisibility(View.GONE);
            findViewById(R.id.cameraLayout).setVisibility(View.GONE);
            findViewById(R.id.buttonUnDraw).setVisibility(View.GONE);

            // The price layout is shown unless both the table mode and the order mode are 1.
            if (getTableMode() != 1 || getOrderMode() != 1)
                findViewById(R.id.priceLayout).setVisibility(View.VISIBLE);

            // Mode 2 turns on waiter mode and switches delivery off. The partial sync check that
            // follows sets both back to false, so partial sync takes precedence.
            boolean pausedActivity = AppStorage.isMode2();

            CustomerSettings itemCallback = settings;

            if (pausedActivity)
            {
                itemCallback.waiterMode = true;
                itemCallback.deliveryOff = true;
            }

            if (AppStorage.isPartialSync())
            {
                itemCallback.waiterMode = false;
                itemCallback.deliveryOff = false;

                // At creation the read-only setup applies only until AppContext.setupDone is set;
                // after that, onItemPicked can still apply it.
                if (!AppContext.setupDone)
                    setupReadOnly();
            }

            if (AppStorage.isMode5())
            {
                setupReadOnly();
            }

            LinearLayout systemLayout = (LinearLayout)findViewById(R.id.systemLayout);
            // Zero width with weight 1 makes the system layout fill the remaining horizontal
            // space.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = (float)1.0;
            systemLayout.setLayoutParams(params);
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1038", ex);
        }
    }

    public final void setupReadOnly()
    {
        try
        {
            // Can run more than once, at creation and after each pick. Repeated calls just reapply
            // the same values and hide the same views again.
            allowDiscount = false;
            defaultType = 1;
            defaultPayment = 1;
            defaultDelivery = 1;
            defaultCustomer = 1;

            findViewById(R.id.tableMoreText).setVisibility(View.GONE);
            findViewById(R.id.defaultsLayout).setVisibility(View.GONE);
            findViewById(R.id.statisticsLayout).setVisibility(View.GONE);
            findViewById(R.id.customerLayout).setVisibility(View.GONE);

            customerEdit.setReadOnly();
            discountEdit.setReadOnly();
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1037", ex);
        }
    }

    @Override
    public final void onItemPicked(int id, String guid)
    {
        super.onItemPicked(id, guid);

        // Only partial sync locks the screen, and picking the all-zero GUID does not lock it.
        if (AppStorage.isPartialSync())
        {
            if (!guid.equals("00000000-0000-0000-0000-000000000000"))
                setupReadOnly();
        }
    }

    @Override
    public final void onInitDone()
    {
        ArbDbCursor cursor = null;

        try
        {
            // When the user has no Hosts row, all three permissions stay false, so the multi-check
            // branch below hides the multi-user button.
            String temp = "select * from Hosts where GUID = '" + AppContext.currentUserGuid + "'";

            try
            {
                cursor = AppContext.getDatabase().rawQuery(temp);
                cursor.moveToFirst();

                CustomerSettings itemCallback = settings;

                boolean allowMultiCheck = false;
                boolean allowCheckClose = false;
                boolean allowCheckPayment = false;

                if (!cursor.isAfterLast())
                {
                    allowMultiCheck = cursor.getBool("IsPrint");
                    allowCheckClose = cursor.getBool("IsClose");
                    allowCheckPayment = cursor.getBool("IsPayment");

                    // Cancel permission can only be narrowed here; if it is already disallowed, it
                    // stays disallowed.
                    if (itemCallback.isAllowCancel)
                        itemCallback.isAllowCancel = cursor.getBool("IsCancelOrder");

                    // Written into a static setting, so the value persists for other screens in
                    // the same process.
                    SettingsActivity.isAllowModifyAfterPrinting = cursor.getBool("IsEdit");
                    itemCallback.isChangePrice = cursor.getBool("IsChangePrice");

                    skipDeliveryCheck = cursor.getBool("IsDelivery");

                    // Delivery permission turns delivery back on and sets selectedIndex to 3,
                    // which is applied to typeSpinner at the end.
                    if (skipDeliveryCheck)
                    {
                        itemCallback.deliveryOff = false;
                        itemCallback.selectedIndex = 3;
                    }

                    // Without close permission, closing after the drawer (when the drawer button
                    // is shown) and the paid button are both switched off in the static settings.
                    if (!allowCheckClose && SettingsActivity.isCloseAfterDrawer && SettingsActivity.isShowOpenDrawer)
                        SettingsActivity.isCloseAfterDrawer = false;

                    if (!allowCheckClose && SettingsActivity.isShowButtonPaid)
                        SettingsActivity.isShowButtonPaid = false;
                }

                // Closed and set to null here so the finally block does not close it a second
                // time.
                cursor.close();
                cursor = null;

                if (!itemCallback.isAllowCancel)
                    findViewById(R.id.buttonCancel).setVisibility(View.GONE);

                if (!SettingsActivity.isShowButtonPaid)
                    findViewById(R.id.closeControlSync).setVisibility(View.GONE);

                findViewById(R.id.multiPrint).setVisibility(View.GONE);

                // With print permission, the Arabic print control needs close permission too, the
                // multi-user button needs multi-user enabled, and the payment layout needs payment
                // permission. twoStepLayout mirrors the payment permission.
                if (allowMultiCheck)
                {
                    if (allowCheckClose)
                        findViewById(R.id.printControlArabic).setVisibility(View.VISIBLE);

                    if (AppOptions.isMultiUserEnabled())
                    {
                        LinearLayout multiUser = (LinearLayout)findViewById(R.id.multiUser);
                        multiUser.setVisibility(View.VISIBLE);
                        multiUser.setOnClickListener(new PosButtonListener(this, 8));
                    }

                    findViewById(R.id.printControlEnglish).setVisibility(View.GONE);

                    if (allowCheckPayment)
                        findViewById(R.id.paymentLayout).setVisibility(View.VISIBLE);

                    twoStepLayout = allowCheckPayment;
                }

                else
                {
                    findViewById(R.id.multiUser).setVisibility(View.GONE);
                }

                // The spinner can be null when the layout lacks it.
                if (typeSpinner != null)
                    typeSpinner.setSelection(itemCallback.selectedIndex);
            }

            finally
            {
                if (cursor != null)
                    cursor.close();
            }
        }

        catch (Exception ex)
        {
            ArbGlobal.addError("Acc1156", ex);
        }

        finally
        {
            // The wait dialog is closed on every path, including after an exception.
            closeDialogWait(null);
        }
    }
}
