/*
 * Routes text-change events from an edit field to one of many screens, using an int code set at
 * construction. target is cast to the class that code expects, so the code and the object must
 * match or a ClassCastException follows. afterTextChanged does most of the work: it marks unsaved
 * changes, reruns searches, refreshes lists, balances, rates or totals, or shifts a date range.
 * beforeTextChanged acts only for code 1 and onTextChanged only for codes 0 to 2. Several branches
 * log their failures instead of throwing.
 */
package acc.db.accapp;

import android.text.Editable;
import android.text.TextWatcher;

import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

public final class SwitchTextWatcher implements TextWatcher {
    /**
     * Branch selector for all three callbacks. Values 0 to 13 have their own cases in
     * afterTextChanged, and any other value reaches the default, which expects a SettingDefault.
     */
    public final int ignoreEditable;

    /**
     * Held as Object so one watcher type serves every screen; each branch casts it.
     */
    public final Object target;

  public SwitchTextWatcher(Object target, int ignoreEditable) {
     this.ignoreEditable = ignoreEditable;
     this.target = target;
 }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.ignoreEditable) {
            case 0:
                // Code 0 does nothing after the change; its work is done in onTextChanged.
                break;
            case 1:
                ((ChangeTrackingActivity)this.target).setExitConfirm(true);
                break;
            case 2:
                ((AmountEditText)this.target).clickAfterText();
                break;
            case 3:
                SearchDialog searchDialog = (SearchDialog)this.target;
                // The search text comes from the dialog's field, not from editable, and is trimmed
                // before use.
                String text = searchDialog.searchEdit.getStr();
                CallbackHolder helper =  searchDialog.helper;

                // A null helper makes the edit do nothing. A non-zero helper.integer routes to
                // PosBillActivity, and zero routes to BillEditActivity.
                if (helper != null) {
                  if (helper.integer != 0) {
                     try {
                        ((PosBillActivity)helper.object1).loadOriginalBills((SearchDialog)helper.object2, (String)helper.object3, text.trim(), false);
                     } catch (Exception e) {
                        ArbGlobal.addError("Acc467", e);
                     }
                  } else {
                     try {
                        ((BillEditActivity)helper.object1).loadOriginalBills((SearchDialog)helper.object2, (String)helper.object3, text.trim(), false);
                     } catch (Exception e) {
                        ArbGlobal.addError("Acc467", e);
                     }
                  }
               }
               break;
            case 4:
               SearchableListScreen.searchAndSelect((SearchableListScreen)this.target);
               break;
            case 5:
               BalancesCustomersReport report = (BalancesCustomersReport)this.target;
               try {
                  int days = report.searchText.getInt();
                  // Example: an end date of day 20 with 7 entered gives a start date of day 13. An
                  // entry of 0 leaves both dates as they are.
                  if (days != 0) {
                     // start date = end date minus the entered number of days
                     report.dateFromEdit.setDate(report.dateToEdit.getDate());
                     ArbDbCalendarEdit fromDate = report.dateFromEdit;
                     fromDate.setDate(ArbDateTime.incDay(fromDate.getDate(), days * -1));
                  }
               } catch (Exception e) {
                  ArbGlobal.addError("Acc464", e);
               }
               break;
            case 6:
               ((CardAppointments)this.target).updateEndTime();
               break;
            case 7:
               ((EmployeePermanence)this.target).refreshList();
               break;
            case 8:
               ((ExchangeCurrencies)this.target).loadRates();
               break;
            case 9:
               ListMaterials materials = (ListMaterials)this.target;
               // The barcode text is trimmed, so surrounding spaces do not affect the lookup.
               materials.itemSelector.findMaterial(materials.barcodeEdit.getText().toString().trim());
               break;
            case 10:
               PosTouchBase pos = (PosTouchBase) this.target;

            // guard against re-entry while the view is being updated
            if (!pos.isLocked) {
                pos.isLocked = true;
                // The finally clears the flag even if totalChanged throws, so later edits still
                // recompute the totals.
                try {
                     pos.totalChanged();
                } finally {
                    pos.isLocked = false;
                }
            }
            break;
            case 11:
                ((ReconciliationBalance)this.target).refreshBalances();
                break;
            case 12:
                ReportPreview.ignoreText((ReportPreview)this.target);
                break;
            case 13:
                MaterialSearchDialog materialDialog = (MaterialSearchDialog)this.target;
                materialDialog.loadMaterials(materialDialog.searchEdit.getStr());
                break;
            // Any unlisted code, negatives included, is cast to SettingDefault here; a failure in
            // sumAndTotals is logged under Acc655.
            default:

            try {
                ((SettingDefault)this.target).sumAndTotals();
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655",e);
            }
        }

     }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
       switch (this.ignoreEditable) {
            case 0:
               break;
            case 1:
               ((ChangeTrackingActivity)this.target).setExitConfirm(true);
            // Code 1 has no break and falls through to this break, so only code 1 acts before a
            // change.
            case 2:
               break;
            case 3:
            default:
               break;
        }
     }

    @Override
    public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
       switch (this.ignoreEditable) {
            case 0:
                ((ArbDbButton)this.target).setButton(false);
                break;
            // Code 1 calls setExitConfirm in all three callbacks, so one edit sets it three times.
            case 1:
                ((ChangeTrackingActivity)this.target).setExitConfirm(true);
                break;
            case 2:
                AmountEditText baseEditText = (AmountEditText)this.target;

               // Android calls onTextChanged before afterTextChanged. For code 2 the field is
               // reinitialised and its button refreshed before clickAfterText runs for the same
               // edit.
               baseEditText.initialize();
               baseEditText.setButton();
               break;
         default:
               break;
        }
     }
}
