/*
 * Applies an int and a flag to one screen. It either sets or clears a card number field and its
 * colour, reselects a bill item and recalculates totals, or saves settings unless a mode change
 * needs confirmation first.
 */
package acc.db.accapp;

import android.graphics.Color;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * action picks the screen: 0 for a BaseRecordActivity (card number), 1 for PosBillActivity, anything else for
 * SettingsActivity. The casts sit outside the try blocks, so a wrong target throws.
 */
public final class UiUpdateTask5 implements Runnable {
    public final int value;
    public final boolean highlight;
    public final ScreenBaseActivity target;
    public final int action;
    public UiUpdateTask5(ScreenBaseActivity k,int p, boolean hg,int action) {
        this.action=action;
        this.target = k;
        this.value = p;
        this.highlight=hg;
    }

    @Override
    public final void run() {
        if(action==0) {
            BaseRecordActivity a = (BaseRecordActivity) target;
            try {
                if (a.totalField!= null) {
                   // A value of -1 clears the field instead of showing a number; the colour below
                   // is set in both cases, red when highlight is set.
                   if(value==-1)
                       a.totalField.setText("");
                   else
                    a.totalField.setInt(value);
                    if (highlight)
                        a.totalField.setTextColor(Color.RED);
                    else
                        a.totalField.setTextColor(Color.BLACK);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB502", ex);
            }
        }else if(action==1){
            PosBillActivity a=(PosBillActivity) target;
            try {
                a.loadItems(false);
                // value is an index into items. onAfterScan runs only with highlight set,
                // while onBeforeScan always runs after it.
                a.billItems.selectItemByGuid(a.items[value].guid);
                if (highlight)
                    a.applyItemOffers();
                a.totalChanged();
            } catch (Exception ex) {

                ArbGlobal.addError("Acc1013", ex);
            }
        }else {
            SettingsActivity s=(SettingsActivity)target;
            try{
                if(AppOptions.modeCheckEnabled){
                    // Confirmation is asked only when the mode check is on, the new mode differs
                    // from activeMode, highlight equals activeFlag, and mode 1 is the old or the
                    // new mode. For example, going from activeMode 0 to value 1 asks first, while
                    // going from 0 to 2 saves at once.
                    if(value!=AppOptions.activeMode&&highlight==AppOptions.activeFlag){
                        if(AppOptions.activeMode ==1||value==1){
                            SettingsActivity.showConfirmDialog(s, highlight);
                            return;
                        }
                    }
                }
                s.saveAndFinish();
            } catch (Exception ex) {

                ArbGlobal.addError("Acc1217", ex);
            }

        }
    }

}
