/*
 * Dialog click handler whose action depends on the code fixed at construction. owner and extra are
 * untyped, and each branch casts them to the types it expects. Codes 0, 2 and 7 delete a row by
 * GUID and reload an adapter. Code 1 starts a database check behind a progress dialog, codes 3 and
 * 4 search a list for typed text, and code 5 rebuilds tax tasks. Code 6 starts a background load,
 * and any other code activates with a typed number.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {

    public final int code;
    public final Object owner;
    public final Object extra;

    /**
     * Wraps a value in single quotes and doubles any quote inside it, so ab'c becomes 'ab''c'.
     */
    private static String quoteLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    public DialogClickListener3(Object owner, Object extra, int code) {
        this.code = code;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (code) {
            case 0: {
                AccountItemAdapter adapter = (AccountItemAdapter) owner;
                try {
                    // extra must be the row's GUID string. The adapter reloads from the database
                    // before redrawing, so the list shows data without the deleted row.
                    AppContext.getDatabase().execSQL("delete from AccountItems where GUID = " + quoteLiteral((String) extra));
                    adapter.loadItems();
                    adapter.refreshUi();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
                break;
            }

            case 1:
                // extra must be the host activity and owner the OfflineSync. The indeterminate
                // dialog is passed to DbCheckThread together with that owner.
                final ProgressDialog progress2 = ProgressDialog.show((ScreenBaseActivity) extra,
                        "", AppContext.translate(R.string.updateing), true);
                DbCheckThread dbCheck = new DbCheckThread((OfflineSync) owner, progress2);
                dbCheck.start();

                break;

            case 2: {
                AssemblyMaterialsAdapter adapter = (AssemblyMaterialsAdapter) owner;
                try {
                    AppContext.getDatabase().execSQL("delete from AssembleMaterial where GUID = " + quoteLiteral((String) extra));
                    adapter.loadRows();
                    adapter.refresh();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
                break;
            }

            case 3: {
                JournalLineAdapter adapter = (JournalLineAdapter) ((DialogClickListener5) owner).contextRef;
                // Here owner is a DialogClickListener5 whose contextRef is the adapter. The passes
                // run in order, first hit wins: exact itemCode, exact itemName, itemName
                // containing the text, then name containing it. For example, "12" against code A12
                // and itemName B12x matches in the third pass. Empty text matches the first
                // non-null row in the third pass unless an exact pass hits first. A null field
                // throws and is logged as DB521.
                String text = ((EditText) extra).getText().toString();
                try {
                    // Exact code first, then exact name, then partial matches
                    for (int index = 0; index < adapter.count; index++) {
                        ItemData row = adapter.rows[index];
                        if (row != null && row.itemCode.equals(text)) {
                            adapter.selectRow(index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.count; index++) {
                        ItemData row = adapter.rows[index];
                        if (row != null && row.itemName.equals(text)) {
                            adapter.selectRow(index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.count; index++) {
                        ItemData row = adapter.rows[index];
                        if (row != null && row.itemName.contains(text)) {
                            adapter.selectRow(index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.count; index++) {
                        ItemData row = adapter.rows[index];
                        if (row != null && row.name.contains(text)) {
                            adapter.selectRow(index);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB521", ex);
                }
                break;
            }

            case 4: {
                MaterialRowAdapter adapter = (MaterialRowAdapter) ((DialogClickListener5) owner).contextRef;
                // Runs the same four-pass search over PosItemData: exact code, exact name, name
                // containing the text, then materialName containing it. A hit stores selectedIndex
                // and scrolls listView to that row.
                String text = ((EditText) extra).getText().toString();
                try {
                    // Exact code first, then exact name, then partial matches
                    for (int index = 0; index < adapter.itemCount; index++) {
                        PosItemData row = adapter.items[index];
                        if (row != null && row.code.equals(text)) {
                            adapter.listView.setSelection(adapter.selectedIndex = index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.itemCount; index++) {
                        PosItemData row = adapter.items[index];
                        if (row != null && row.name.equals(text)) {
                            adapter.listView.setSelection(adapter.selectedIndex = index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.itemCount; index++) {
                        PosItemData row = adapter.items[index];
                        if (row != null && row.name.contains(text)) {
                            adapter.listView.setSelection(adapter.selectedIndex = index);
                            return;
                        }
                    }
                    for (int index = 0; index < adapter.itemCount; index++) {
                        PosItemData row = adapter.items[index];
                        if (row != null && row.materialName.contains(text)) {
                            adapter.listView.setSelection(adapter.selectedIndex = index);
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB520", ex);
                }
                break;
            }

            case 5: {
                MigrateBilling billing = ((MigrateBillingClickListener) owner).billing;
                try {
                    // The old task list is cleared first, so runTasks runs only the tax tasks
                    // built for the typed number.
                    int number = ArbConvert.StrToInt(((EditText) extra).getText().toString());
                    billing.tasks.clear();
                    billing.addTaxTasks(number);
                    billing.runTasks();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc606", ex);
                }
                break;
            }

            case 6:
                // The LoadRunnable gets this listener and code 9.
                LoadRunnable backgroundTask = new LoadRunnable(this, 9);
                backgroundTask.start();
                break;

            case 7: {
                PickerAdapter adapter = (PickerAdapter) owner;
                try {
                    // Failures here are logged the same way as for codes 0 and 2.
                    AppContext.getDatabase().execSQL("delete from Translation where GUID = " + quoteLiteral((String) extra));
                    adapter.reloadData();
                    adapter.refresh();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc217", ex);
                }
                break;
            }

            // Here owner must be an ActivationActivity. This branch has no try, so a bad cast or a
            // failure in activate propagates out of onClick.
            default:
                ((ActivationActivity) owner).activate(false, ArbConvert.StrToInt(((EditText) extra).getText().toString()), false);
                break;

        }

    }

}
