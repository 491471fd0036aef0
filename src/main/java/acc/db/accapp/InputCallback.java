/*
 * Handles a row chosen in a SearchDialog on the POS bill screen, with behaviour chosen by kind.
 * Kind 0 reads the row's value as a price, kind 1 stores it as the note of the selected bill line,
 * and any other kind loads the chosen record through two UI tasks. Each branch closes the dialog
 * through callback when it succeeds.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class InputCallback implements EventCallback {
    public final int kind;
    public final PosBillActivity activity;

    public final SearchDialog callback;

    @Override
    public void onEvent(AccountRow k) {
        switch (kind) {

            case 0: {
                try {
                    // In cancel mode the price is negated, so "12.5" becomes -12.5. The setting
                    // then decides whether that amount sets the quantity or the price.
                    double price = ArbConvert.StrToDouble(k.value);
                    acc.db.accapp.PosBillActivity a = activity;
                    if (a.isCancelMode)
                        price = -1 * price;
                    if (SettingsActivity.isQuickPriceTotal)
                        a.billItems.setQtyFromAmount(price);
                    else
                        a.billItems.applyPrice(price);
                    // Reached only if nothing above threw, so on an error the dialog stays open.
                    callback.close();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc118", e);
                }
                break;
            }

            case 1: {
                PosItemsAdapter adapter = activity.billItems;
                String value = k.value;
                // With no line selected, empty text or a non-editable line, nothing changes, but
                // the dialog still closes.
                if (adapter.selectedIndex != -1) {
                    try {
                        if (!value.equals("")) {
                            if (adapter.items[adapter.selectedIndex].isEditable) {
                                adapter.items[adapter.selectedIndex].itemNote = value;
                                adapter.onReset();
                                adapter.refresh();
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc724", e);
                    }
                }
                callback.close();
                break;
            }

            default: {
                PosBillActivity activity = this.activity;
                try {
                    // The GUID is stored before the tasks below are posted so that they can use
                    // it.
                    activity.currentGuid = k.guid;
                    activity.runOnUiThread(new UiActionTask(activity, k.value, 28));
                    callback.close();
                    activity.runOnUiThread(new UiActionTask(this, k, 27));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc149", e);
                }
                break;
            }
        }
    }

    public InputCallback(PosBillActivity _activity, SearchDialog _callback, int _kind) {
        this.kind = _kind;
        activity = _activity;
        callback = _callback;
    }

}
