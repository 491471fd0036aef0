/*
 * Reacts to picker selections on the bill edit screen and keeps its payment, account, search-key
 * and currency fields in step. The mode fixed at construction chooses the path: 0 handles a newly
 * chosen customer, and any other value handles a chosen account whose currency may replace the
 * bill's. refresh re-derives the account from the payment number in screen.paymentSpinner. Both
 * paths test and hold the screen's isInitializing flag around their account writes, so one does
 * not overwrite the account while the other is setting it.
 */
package acc.db.accapp;

import android.app.AlertDialog;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class AccountChangeListener implements ItemSelectListener, Refreshable
{
    //المكونات الداخلية
    //########################################
    public final BillEditActivity screen;
    public final int mode;

    //البناء
    //#####################################
    public AccountChangeListener(BillEditActivity screen, int mode)
    {
        this.mode=mode;
        this.screen=screen;
    }

    // عند تغيير الزبون
    @Override
    public void onItemSelected(AccountRow cursor,String title)
    {
        switch(this.mode) {
            case 0:
                String visitorGuid = cursor.guid;
                String accountGuid = cursor.hold4;
                BillSettings settings = screen.settings;
                try {
                    screen.loadCustomerAccount(visitorGuid, accountGuid);
                    // Payment goes back to number 0 only when the bill settings name a customer
                    // other than the zero GUID and that customer is the one just picked.
                    if (!settings.customerGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        if (visitorGuid.equals(settings.customerGuid)) {
                            screen.paymentSpinner.setNumber(0);
                        }
                    }
                    // The customer's hold1 is a price level: for example "2" selects
                    // StoragePaths.priceLevels[2] as the search key, while 0 or less clears it.
                    int priceLevel = ArbConvert.StrToInt(screen.customersEdit.getHold1());
                    if (priceLevel > 0) {
                        AccountMainActivity context = AppContext.mainActivity;
                        screen.setSearchKey(StoragePaths.priceLevels[priceLevel]);
                    } else {
                        screen.setSearchKey("");
                    }
                    if (screen.isInitializing) {
                    } else {
                        screen.isInitializing = true;
                        int type = screen.paymentSpinner.getNumber();
                        // Payment 1 binds the account to the customer; when the row carries no
                        // account (zero or empty GUID), its AccountGUID is read from the Customers
                        // table by the customer GUID.
                        if (type == 1) {
                            if (!visitorGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                if (accountGuid.equals("00000000-0000-0000-0000-000000000000") || accountGuid.equals("")) {
                                    accountGuid = AppContext.getDatabase().getValueGuid("Customers", "AccountGUID", "GUID = '" + visitorGuid + "'");
                                }
                                screen.accountsEdit.setGUID(accountGuid);
                            }
                        }
                        screen.isInitializing = false;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc523", e);
                }
                break;
            default:
                //تغيير قيمة العملة
                if (SettingsActivity.isAutoChangeCurrencyBill) {
                    String currencyGuid = cursor.hold1;
                    ArbGlobal.addMes("changeAccounts: " + currencyGuid);
                    if (!cursor.hold1.equals("00000000-0000-0000-0000-000000000000") && !cursor.hold1.equals("")) {
                        double currencyVal=cursor.holdDouble;
                        boolean isUseTieDef = ArbConvert.StrToBool(cursor.hold4);
                        ArbGlobal.addMes("isUseTieDef: " + isUseTieDef);
                        ArbGlobal.addMes("currencyVal: " + currencyVal);
                        // GUIDs are compared case-insensitively. A different currency on a bill
                        // that already has lines or a chosen material needs confirmation, and
                        // ValueConfirmListener carries the same three values; otherwise
                        // setCurrency runs at once.
                        if (!screen.currencySpinner.getGUID().toUpperCase().equals(cursor.hold1.toUpperCase()) &&
                                (screen.itemsAdapter.itemCount > 0 || !screen.materialEdit.isEmptyGuid()))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                            builder.setMessage(screen.getLang(R.string.mesChangeAccount));
                            builder.setCancelable(false);
                            builder.setPositiveButton(screen.getLang(R.string.arb_ok), new ValueConfirmListener(screen, currencyGuid, currencyVal, isUseTieDef));
                            builder.setNegativeButton(screen.getLang(R.string.arb_cancel), new DialogClickListener4(25));
                            builder.create().show();
                        } else
                            screen.setCurrency(currencyGuid, currencyVal, isUseTieDef);
                    }
                }
                break;
        }
    }


    // التحديث
    //#####################################################
    @Override
    public void refresh()
    {
        BillEditActivity context=this.screen;
        BillSettings settings= context.settings;
        // Records whether this call took the flag, so finally releases only its own lock and never
        // one held by onItemSelected.
        boolean locked=false;
        try
        {
            if(settings.mode==2) {
            }
            else{
                if(context.isInitializing)
                {}
                else{
                    //قفل الأحداث
                    context.isInitializing = true;
                    locked=true;
                    // Payment numbers 0 and 2 to 5 map to fixed account GUIDs in settings; 1
                    // copies the customer's hold4 unless the customer GUID is the zero GUID; other
                    // numbers leave the account unchanged, as does settings mode 2.
                    int type = context.paymentSpinner.getNumber();
                    String guid = context.customersEdit.getGUID();
                    //تغيير الحساب بناء على طريقة الدفع
                    if (type == 0) {
                        context.accountsEdit.setGUID(settings.guidFor0);
                    } else if (type == 2) {
                        context.accountsEdit.setGUID(settings.guidFor2);
                    } else if (type == 3) {
                        context.accountsEdit.setGUID(settings.guidFor3);
                    } else if (type == 4) {
                        context.accountsEdit.setGUID(settings.guidFor4);
                    } else if (type == 5) {
                        context.accountsEdit.setGUID(settings.guidFor5);
                    } else if (type == 1) {
                        if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                            String guidAccount = context.customersEdit.getHold4();
                            context.accountsEdit.setGUID(guidAccount);
                        }
                    }
                }
            }
        }
        catch (Exception error)
        {
            ArbGlobal.addError("Acc520",error);
        }
        finally
        {
            //إلغاء قفل الأحداث
            if(locked)
                context.isInitializing= false;
        }
    }
}
