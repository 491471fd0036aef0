/*
 * Carries one UI action to be run later, chosen by alignmentNumber, applied to screenObject and
 * controlled by the refreshType flag. run casts screenObject to the type its case expects, so the
 * creator must pair each number with the matching object: a favourite thread, a bonds or patterns
 * screen, an entry-bonds screen, a POS bill screen, an order screen, a radio button, a check box
 * or, for any other number, an activation screen. Errors raised inside each try are logged under a
 * code instead of being thrown.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

// مدير مهام الأحداث المختلفة وتحديث الواجهة
//##########################################
public final class UiUpdateTask2 implements Runnable
{
    //المكونات
    //#####################################
    public final Object screenObject;
    /**
     * Selects the case in run; numbers outside 0 to 7 fall through to the activation-screen case.
     */
    public final int alignmentNumber;
    /**
     * Its meaning depends on the case: remove versus add for favourites, the enabled or checked
     * state for views, mode 2 versus mode 1 for entry bonds, and whether to refresh the item list
     * for the POS screen.
     */
    public final boolean refreshType;


    //البناء
    //#####################################
    public UiUpdateTask2(boolean refreshType,int alignmentNumber,Object screenObject)
    {
        this.alignmentNumber=alignmentNumber;
        this.screenObject=screenObject;
        this.refreshType=refreshType;
    }


    //تنفيذ التعليمة
    //#####################################
    @Override
    public void run() {
        final int alignmentNumber=this.alignmentNumber;
        final boolean refreshTable=this.refreshType;
        final Object screenObjectCa=this.screenObject;
        //#####################
        switch (alignmentNumber)
        {
            case 0:
            {
                FavoriteThread favorite = (FavoriteThread) screenObjectCa;
                PartSelectionScreen screen = favorite.host;
                int index = favorite.index;
                try {
                    // true asks to remove the favourite and false to add it; the same flag and the
                    // thread's index go to StartTaskClickListener on the OK button.
                    String message = refreshTable ? screen.getLang(R.string.msg_fav_remove) : screen.getLang(R.string.msg_fav_add);
                    AlertDialog.Builder builder = new AlertDialog.Builder(screen);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(AppContext.translate(R.string.arb_ok), new StartTaskClickListener(screen, refreshTable, index));
                    builder.setNeutralButton(AppContext.translate(R.string.btn_cancel_confirm), new DialogClickListener4(16));
                    builder.create().show();
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                }
                break;
            }
            case 1:
                try{
                    ((CardPosBondsPatterns) screenObjectCa).bondsView.setEnabled(refreshTable);
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("DB189",e);
                }
                break;
            case 2:
                try{
                    ((CardPosPatterns) screenObjectCa).patternsView.setEnabled(refreshTable);
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("DB189",e);
                }
                break;
            case 3:
                try {
                    // true locks the bond-type spinner, shows the progress view and sets mode 2;
                    // false undoes all three and sets mode 1.
                    if(refreshTable) {
                        ((EntryBonds)screenObjectCa).findViewById(R.id.cEntryBondSpinnerBondType).setEnabled(false);
                        ((EntryBonds) screenObjectCa).findViewById(R.id.cEntryBondProgressChangeType).setVisibility(View.VISIBLE);
                        ((EntryBonds)screenObjectCa).setMode(2);
                    }
                    else {
                        ((EntryBonds)screenObjectCa).findViewById(R.id.cEntryBondSpinnerBondType).setEnabled(true);
                        ((EntryBonds) screenObjectCa).findViewById(R.id.cEntryBondProgressChangeType).setVisibility(View.GONE);
                        ((EntryBonds)screenObjectCa).setMode(1);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc569",e);
                }
                break;
            case 4:
                try{
                    ((PosBillActivity)screenObjectCa).billList.setAdapter(((PosBillActivity)screenObjectCa).billItems);
                    if (((PosBillActivity) screenObjectCa).settings.isShowDiscTable)
                    {
                        // active becomes the table mode and amount the displayed price;
                        // isEditLocked is raised only around setPrice.
                        StateFlags priceFlag=((PosBillActivity)screenObjectCa).billItems.getPriceTotal();
                        if(priceFlag.enabled)
                        {
                            // قفل الأحداث
                            ((PosBillActivity)screenObjectCa).isEditLocked = true;
                            ((PosBillActivity)screenObjectCa).discTableMode=priceFlag.active;
                            ((PosBillActivity)screenObjectCa).discTableEdit.setPrice(priceFlag.amount);
                            // إلغاء قفل الأحداث
                            ((PosBillActivity)screenObjectCa).isEditLocked = false;
                        }
                    }
                    if (((PosBillActivity) screenObjectCa).settings.isShowExtraTable) {
                        // Same steps as the discount table, but reading getRateTotal and guarded
                        // by isSwitching.
                        StateFlags priceFlag = ((PosBillActivity) screenObjectCa).billItems.getRateTotal();
                        if (priceFlag.enabled) {
                            // قفل الأحداث
                            ((PosBillActivity) screenObjectCa).isSwitching = true;
                            ((PosBillActivity) screenObjectCa).extraTableMode = priceFlag.active;
                            ((PosBillActivity) screenObjectCa).extraTableEdit.setPrice(priceFlag.amount);
                            // إلغاء قفل الأحداث
                            ((PosBillActivity) screenObjectCa).isSwitching = false;
                        }
                    }
                    ((PosBillActivity)screenObjectCa).totalChanged();
                    // totalChanged runs on every pass; the item list itself is refreshed only when
                    // refreshType is true.
                    if(refreshTable)
                        ((PosBillActivity)screenObjectCa).billItems.refresh();
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc812",e);
                }
                finally
                {
                    ((PosBillActivity)screenObjectCa).isWaiting =false;
                }
                // isWaiting is cleared in finally, so a failing step still frees the screen.
                break;
            case 5:
                try {
                    ((PosOrder)screenObjectCa).reloadOrders(refreshTable);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc270",e);
                }
                break;
            case 6:
                // Cases 6 and 7 set the checked state of the given button to refreshType.
                try {
                    ((RadioButton)screenObjectCa).setChecked(refreshTable);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458",e);
                }
                break;
            case 7:
                try {
                    ((CheckBox)screenObjectCa).setChecked(refreshTable);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458",e);
                }
                break;
            default:
                try {
                    // Default case: the three plan buttons are enabled or disabled together; an
                    // object that is not an ActivationActivity throws inside the try and is logged
                    // as Acc1130.
                    ArbDbButton button0 = null;
                    ArbDbButton button1 = null;
                    ArbDbButton button2 = null;
                    button0 = ((ActivationActivity)screenObjectCa).findViewById(R.id.cActivPlanEssential);
                    button1 = ((ActivationActivity)screenObjectCa).findViewById(R.id.cActivPlanPlus);
                    button2 = ((ActivationActivity)screenObjectCa).findViewById(R.id.cActivPlanProfessional);
                    button0.setEnabled(refreshTable);
                    button1.setEnabled(refreshTable);
                    button2.setEnabled(refreshTable);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1130",e);
                }
                break;
        }
    }

}
