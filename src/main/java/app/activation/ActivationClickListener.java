/*
 * Handles taps on the activation screen, with the mode fixed at construction choosing the action.
 * Mode 0 loads the current activation through the activity and checks it with buildFlags and
 * checkCountry. It then checks that at most one pricing field is set and writes the form values
 * into that row of the `activates` table. Progress and errors are reported through the activity's
 * message methods. Any other mode opens the barcode scanner instead.
 */
package app.activation;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppState;
import acc.db.accapp.R;
import acc.db.acclva.ActivationActivity;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class ActivationClickListener implements View.OnClickListener {

    /**
     * Branch selector for onClick: 0 saves the form, and every other value launches the scanner.
     */
    public final int mode;
    public final ActivationActivity activity;

    public ActivationClickListener(ActivationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                final ActivationActivity activity = this.activity;

                try {
                    activity.showMesAsync("set Info");
                    // A null result is reported as a server error and nothing else runs, so no
                    // update is attempted without a loaded activation whose id can target the row.
                    UiRunnable2 uiRunnable = activity.loadActivation(false, true);
                    if (uiRunnable == null) {
                        activity.showMesAsync("ID: Error Server");
                    } else {
                        String agent;
                        // The save path runs only when buildFlags returns a non-empty string.
                        // Otherwise the user is asked to check the activation boxes, in Arabic
                        // when AppOptions.numberV0 is 1 and in English otherwise.
                        if (!activity.buildFlags(uiRunnable, true).equals("")) {
                            String guid = activity.customersEdit.getGUID(), usersGUID = activity.usersEdit.getGUID(),
                                    mesClient = activity.nameEdit.getStr().trim(), notes = activity.notesEdit.getStr().trim();
                            double dPrice = activity.priceTotal.getDouble(),
                                    dDiscount = activity.discValueTotal.getDouble(),
                                    dDiscountLine = activity.discRateTotal.getDouble();

                            // A blank typed client name falls back to the customer field's display
                            // text, but only when that field's GUID differs from the all-zero GUID
                            // literal.
                            if ((mesClient.equals("")) && (!guid.equals("00000000-0000-0000-0000-000000000000"))) {
                                mesClient = activity.customersEdit.getStr();
                            }
                            // When the user field holds the all-zero GUID literal, the bill user
                            // from AppContext is recorded instead.
                            if (usersGUID.equals("00000000-0000-0000-0000-000000000000")) {
                                usersGUID = AppContext.userBillGuid;
                            }

                            if (activity.checkCountry(uiRunnable)) {
                                // Only one of price, discount value and discount rate may be set
                                if (((dPrice != -1) && (dDiscount > 0)) || ((dPrice != -1) && (dDiscountLine > 0)) || ((dDiscount > 0) && (dDiscountLine > 0))) {
                                    // Price counts as set when it is not -1, and the discounts
                                    // count as set when they are above zero. For example, price
                                    // 100 with discount rate 10 is rejected, while price -1 with
                                    // rate 10 passes.
                                    activity.showMesOnUi(activity.getLang(R.string.enter_correctly));
                                } else {
                                    // Known devices take the agent picked in the spinner, and
                                    // other devices keep the activation's own agent GUID.
                                    agent = AppState.activation.agentGuid;
                                    if (AppState.activation.isKnownDevice) {
                                        agent = activity.agentSpinner.getGUID();
                                    }

                                    // A client name that is still blank after the fallback skips
                                    // the update silently, with no message shown.
                                    if (!mesClient.equals("")) {
                                        String sql = " update activates set ";
                                        sql += " UserGUID = '" + usersGUID + "'";
                                        sql += " , Price = " + dPrice;
                                        sql += " , DiscValue = " + dDiscount;
                                        sql += " , DiscRate = " + dDiscountLine;
                                        // Single quotes in free text are doubled so that notes and
                                        // names stay inside their SQL string literals.
                                        sql += " , Notes = '" + notes.replace("'", "''") + "'";
                                        sql += " , Agent = '" + agent + "'";
                                        sql += " , Customer = '" + mesClient.replace("'", "''") + "'";
                                        sql += " , CustomerGUID = '" + guid + "' ";

                                        // Fully blocked rows are never updated. Unknown devices
                                        // also cannot update rows that are only blocked.
                                        sql += " where (ID = " + Integer.toString(uiRunnable.id) + ") and (IsBlockFull = 0) ";
                                        if (!AppState.activation.isKnownDevice) {
                                            sql += " and (IsBlock = 0) ";
                                        }
                                        AppState.activation.db.execSQL(sql);

                                        activity.showMesAsync("Info: Success");
                                    }
                                }
                            }
                        } else {
                            if (AppOptions.numberV0 == 1) {
                                activity.showMesAsync("يرجى التحقق من مربعات التنشيط");
                            } else {
                                activity.showMesAsync("Please check the activation boxes");
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Any failure in the save path is logged under code Acc866 and not shown to
                    // the user.
                    ArbGlobal.addError("Acc866", ex);
                }

                break;
            }
            default:
                final ActivationActivity activity = this.activity;
                // Request code 57 is passed so the scan result can be told apart when it returns
                // to this activity.
                AppContext.openBarcodeScanner(activity, 57);
                break;
        }
    }
}
