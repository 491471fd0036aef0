/*
 * Routes a click to one of many screens, dialogs and adapters: the action code given at
 * construction picks a case in onClick, which casts the stored target to the type that case
 * expects and calls into it. Most cases read the clicked view's tag as an int, either a row index
 * into the target's array or a sub-action code. A failure inside a case's try block is logged
 * through ArbGlobal.addError under that case's code, and the click is dropped. Several casts and
 * tag reads sit outside any try, so there a wrong target type or a missing tag throws to the
 * caller. Any code outside 0 to 28 falls to the default, which expects a PosAdmin.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

final public class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the case run by onClick and is fixed for the life of the listener, so one instance
     * serves one kind of button.
     */
    public final int action;
    /**
     * The object each case casts before use; it must have the type the chosen action expects,
     * otherwise the cast throws ClassCastException.
     */
    public final Object target;

    public ClickActionListener(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                // Closes the dialog held by a DialogHolder; no tag is read.
                DialogHolder holder = (DialogHolder) target;
                holder.dialog.dismiss();
                break;
            }
            case 1: {
                try {
                    // The tag is the row position; an index outside adapter.items throws and is
                    // logged as DB058 instead of picking anything.
                    int id = (int) v.getTag();
                    RecordListAdapter adapter = (RecordListAdapter) target;
                    AccountRow row =adapter.items[id];
                    // Without a pickerHelper the click is ignored.
                    if (adapter.pickerHelper != null) {
                        adapter.pickerHelper.onEvent(row);
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB058", e);

                }
                break;
            }
            case 2: {
                try {
                    int index = (int) v.getTag();
                    PartSelectionScreen screen = (PartSelectionScreen) target;

                    // The tag indexes the screen's buttons array, and the chosen TextPair is
                    // handed to clickPart.
                    TextPair button = PartSelectionScreen.getButtons(screen)[index];
                    screen.clickPart(button);
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);

                }
            }
            break;
            case 3: {
                ArbDbProcessorActivity activity = (ArbDbProcessorActivity) target;
                try {
                    // Tags 1 to 7 pick the console button; any other tag only closes the activity,
                    // without resetting the statistics.
                    int id = (int) v.getTag();
                    if (id == 7) {
                        // Shares the current text of messageView.
                        ArbInternet.shareText(AppContext.mainActivity, "", activity.messageView.getText().toString());
                    } else if (id == 6) {
                        // Tags 6, 5 and 4 pass the sqlInput text and the app database to
                        // executeScriptFile, executeSql and queryToView respectively.
                        activity.executeScriptFile(AppContext.getDatabase(), activity.sqlInput.getText().toString());

                    } else if (id == 5) {
                        ArbDbProcessorActivity.executeSql(activity, AppContext.getDatabase(), activity.sqlInput.getText().toString());

                    } else if (id == 4) {
                        ArbDbProcessorActivity.queryToView(activity, AppContext.getDatabase(), activity.sqlInput.getText().toString());

                    } else if (id == 3) {
                        AppContext.openBarcodeScanner(activity);

                    } else if (id == 2) {
                        // Shares the complete and success logs one after another; the error log is
                        // shared only when a server database is set and no session is active, then
                        // statistics are reset and the screen closes.
                        TextView complete = activity.findViewById(R.id.logs1);
                        TextView success = activity.findViewById(R.id.logs2);
                        TextView errors = activity.findViewById(R.id.logs8);
                        ArbInternet.shareText(AppContext.mainActivity, "", complete.getText().toString());
                        ArbInternet.shareText(AppContext.mainActivity, "", success.getText().toString());

                        if (AppContext.serverDb != null && !AppContext.isSessionActive) {
                            ArbInternet.shareText(AppContext.mainActivity, "", errors.getText().toString());
                        }
                        ArbDbProcessorActivity.resetStatistics();
                        activity.finish();
                    } else if (id == 1) {
                        ArbDbProcessorActivity.resetStatistics();
                        activity.finish();
                    } else {
                        activity.finish();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB514", e);
                }
            }
            break;
            case 4: {
                try {
                    SearchActivity activity = (SearchActivity) target;
                    // Opens the scanner for the search screen, passing 6 as the extra argument.
                    AppContext.openBarcodeScanner(activity, 6);
                } catch (Exception e) {
                    ArbGlobal.addError("DB200", e);
                }

                break;
            }
            case 5: {
                BarcodePrinter printer = (BarcodePrinter) target;
                // Passes the print-preview setting straight to printStickers.
                printer.printStickers(SettingsActivity.isPrintPreview);
                break;
            }
            case 6: {
                Bills bills = (Bills) target;
                try {
                    // Builds the bill menu flags from the bills' settings and state, then shows
                    // the menu with the clicked view.
                    BillMenu menu = new BillMenu();
                    menu.costPriceVisible = false;
                    menu.hidePrimaryAction = false;
                    menu.showExtraAction = false;
                    // Cost price is shown only for settings modes 1 and 3; any other mode keeps it
                    // hidden.
                    if (bills.settings.mode == 1 || bills.settings.mode == 3) {
                        menu.costPriceVisible = true;
                    }
                    // Example: a read-only bill hides the primary action even when hideSecondary
                    // is false.
                    menu.hidePrimaryAction = bills.isReadOnly || bills.settings.hideSecondary;
                    // The extra action needs an unlocked setting, an account whose GUID differs
                    // from the all-zero GUID, and an entryGUID equal to it.
                    menu.showExtraAction = !bills.settings.isLocked && !bills.accountsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000") && bills.entryGUID.equals("00000000-0000-0000-0000-000000000000");
                    menu.show(bills, v);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }
            case 7: {
                BillEditActivity activity = (BillEditActivity) target;
                // Tag 6 calls updateViewVisibility with -1 and tag 7 with 1, and other tags do
                // nothing; the tag is read outside any try, so a missing tag throws to the caller.
                int code = (int) v.getTag();
                if (code == 6) {
                    activity.updateViewVisibility(-1);
                } else if (code == 7) {
                    activity.updateViewVisibility(1);
                }
                break;
            }
            case 8: {
                JournalLineAdapter adapter = (JournalLineAdapter) target;
                try {
                    int p = (int) v.getTag();
                    // Negative tags are ignored, and rows that are null or have an empty code are
                    // skipped.
                    if (p >= 0) {
                        ItemData data = adapter.rows[p];
                        if (data != null && !data.code.equals("")) {
                            try {
                                String guid = adapter.rows[p].code;
                                // cachedNames is a static array on AccountEditAdapter and is also
                                // written by case 26, so a toggle here is visible to every reader
                                // of that array.
                                String[] cache = AccountEditAdapter.cachedNames;
                                try {
                                    // Toggles the GUID: if indexOfGuid finds it, that slot is
                                    // overwritten with the all-zero GUID, otherwise the GUID goes
                                    // into the next slot. Example: with selectedIndex 2 and the
                                    // GUID absent, it is written to slot 3 and selectedIndex
                                    // becomes 3. Here selectedIndex is only incremented, so
                                    // cleared slots are not reused, and writing past the array end
                                    // throws and is logged as Acc534.
                                    int index = adapter.indexOfGuid(guid);
                                    if (index != -1) {
                                        cache[index] = "00000000-0000-0000-0000-000000000000";
                                    } else {
                                        cache[++AccountEditAdapter.selectedIndex] = guid;
                                    }
                                } catch (Exception e) {
                                    ArbGlobal.addError("Acc534", e);
                                }
                                // The list is redrawn and its data reloaded even when the toggle
                                // itself failed.
                                adapter.notifyDataSetChanged();
                                adapter.reloadData();
                            } catch (Exception e) {
                                ArbGlobal.addError("Acc008", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc532", e);
                }

                break;
            }
            case 9: {
                CardCost card = (CardCost) target;
                // Opens ChartCost from the cost card; the chart-parts case does the same with
                // ChartParts.
                Intent intent = new Intent(card, ChartCost.class);
                card.startActivity(intent);
                break;
            }
            case 10: {
                CardEmployees card = (CardEmployees) target;
                AppContext.openBarcodeScanner(card);
                break;
            }
            case 11: {
                CardGroups card = (CardGroups) target;

                try {
                    // Logs the chosen colour value, then writes it into Color for every material
                    // whose GroupGUID equals the card's currentGuid.
                    ArbGlobal.addMes(Integer.toString(card.colorValue));
                    String sql = " update Materials set  Color = " + Integer.toString(card.colorValue) + " where GroupGUID = '" + card.currentGuid + "' ";
                    AppContext.getDatabase().execSQL(sql);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc643", e);
                }
                break;
            }
            case 12: {
                CardMaterials card = (CardMaterials) target;

                try {
                    // Refreshes the card only when currentGuid differs from the all-zero GUID;
                    // otherwise shows the invalid-record message.
                    if (!card.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                        card.cardLoader.refresh(true);
                    } else {
                        card.showMes(R.string.invalid_record);

                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc765", e);
                }
                break;
            }
            case 13: {
                CardParts card = (CardParts) target;
                Intent intent = new Intent(card, ChartParts.class);
                card.startActivity(intent);
                break;
            }
            case 14: {
                CardTaxes card = (CardTaxes) target;
                try {
                    ArbGlobal.addMes(Integer.toString(card.colorValue));
                    String sql = " update Materials set  TaxGUID = '" + card.currentGuid + "' ";
                    AppContext.getDatabase().execSQL(sql);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc643", e);
                }
                break;
            }
            case 15: {
                FingerprintLogin login = (FingerprintLogin) target;
                try {
                    // Tag 0 confirms; any other tag only dismisses the dialog kept in keyStore.
                    int code = (int) v.getTag();
                    if (code == 0) {
                        // The login object's fields carry the sale context here: dialogController
                        // holds the adapter, keyguardManager the PosBillActivity,
                        // fingerprintManager the reference GUID, cryptoObject the customer editor
                        // and keyStore the dialog, each cast back to that type.
                        SavedPosItemsAdapter adapter = (SavedPosItemsAdapter)  login.dialogController;
                        boolean added = adapter.addSelectedToSale();
                        // When nothing was added, the dialog stays open and the sale is left
                        // untouched.
                        if (added) {
                            PosBillActivity act = (PosBillActivity)   login.keyguardManager;
                            // The reference is set and shown before the customer editor's GUID is
                            // passed to onNoteChanged.
                            act.referenceGuid = (String) login.fingerprintManager;
                            act.showReferenceName(act.referenceGuid);
                            ((PosBillActivity) login.keyguardManager).onNoteChanged(((CustomersEdit)login.cryptoObject).getGUID());
                            LocalizedDialog dialog = (LocalizedDialog) login.keyStore;
                            dialog.dismiss();
                        }
                    } else {
                        LocalizedDialog dialog = (LocalizedDialog) login.keyStore;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc300", e);
                }
                break;
            }
            case 16: {
                AccountEditAdapter adapter = (AccountEditAdapter) target;
                try {
                    // Tag 1 saves the edited line into rows[position]; any other tag closes the
                    // dialog without saving.
                    int code = (int) v.getTag();
                    if (code == 1) {
                        String guid = adapter.accountsEdit.getGUID();
                        // With the all-zero account GUID, the method returns after the message and
                        // leaves the dialog open.
                        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
                            AppContext.showMessage(R.string.no_record_selected);
                            return;
                        }
                        ItemData data = adapter.rows[adapter.position];
                        // Each editor value is copied into the row field assigned on its line, and
                        // the row is then marked as a service.
                        data.barcode = guid;
                        data.itemCode = adapter.accountsEdit.getCode();
                        data.itemName = adapter.accountsEdit.getName();
                        data.price = adapter.nameEdit.getDouble();
                        data.cost = adapter.codeEdit.getDouble();
                        data.minPrice = adapter.debitEdit.getDouble();
                        data.discount = adapter.creditEdit.getDouble();
                        data.category = adapter.noteEdit.getStr();
                        data.note = adapter.currencySpinner.getName();
                        data.guid = adapter.currencySpinner.getGUID();
                        data.rate = adapter.totalEdit.getDouble();
                        data.taxName = adapter.costEdit.getName();
                        data.taxGuid = adapter.costEdit.getGUID();
                        data.isService = true;
                        // Data is reloaded and the list refreshed before the dialog closes.
                        adapter.reloadData();
                        adapter.refresh();
                        adapter.dialog.dismiss();
                    } else {
                        adapter.dialog.dismiss();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc766", e);
                }
                break;
            }
            case 17: {
                try {
                    EntryBondsMenu menu = new EntryBondsMenu();
                    menu.canPost = false;
                    EntryBonds bonds = (EntryBonds)    target;
                    // canPost follows the bonds screen's postAllowed flag.
                    menu.canPost = bonds.postAllowed;
                    menu.show(bonds, v);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
            }
            case 18: {
                ImportExport screen = (ImportExport)   target;
                screen.finish();
                break;
            }
            case 19: {
                MaterialsAdapter adapter = (MaterialsAdapter)   target;
                try {
                    int code = (int) v.getTag();
                    if (code == 1) {
                        // The unit comes from the spinner position and the editor's price for it;
                        // when the position is negative or that price is 0, the selected row's own
                        // unitId and unitFact are used. For example, no spinner selection gives
                        // the row's own unit.
                        int id = adapter.unitSpinner.getSelectedItemPosition();
                        double out = adapter.editor.getPrice(id);
                        if (id < 0 || out == 0) {
                            id = adapter.items[adapter.selectedPosition].unitId;
                            out = adapter.items[adapter.selectedPosition].unitFact;
                        }

                        double barcodeEditDouble = adapter.barcodeEdit.getDouble();
                        double qtyEditDouble = adapter.qtyEdit.getDouble();
                        // The counted qtyEdit less the shown balance barcodeEdit: counting 5 of 12
                        // gives -7, taken out of the store.
                        double d = qtyEditDouble - barcodeEditDouble;
                        int selected = adapter.selectedPosition;
                        BalanceLine row = adapter.items[selected];
                        try {
                            // Without an editListener the difference is dropped, but the dialog
                            // still closes.
                            if (adapter.editListener != null) {
                                adapter.editListener.setBalance(d, row, selected, id, out);
                            }
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc002", e);
                        }
                    }
                    // Reached for every tag, so any button other than 1 only closes the dialog.
                    adapter.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc167", e);
                }
                break;
            }
            case 20: {
                AccountMainActivity activity = (AccountMainActivity)   target;
                // Shows an indeterminate progress dialog, then starts BackgroundTask3 with this
                // listener, the dialog and code 9.
                ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getLang(R.string.processing_message), true);
                new BackgroundTask3(this, dialog, 9).start();
                break;
            }
            case 21: {
                InventoryRowAdapter adapter = (InventoryRowAdapter)   target;
                try {
                    int code = (int) v.getTag();
                    if (code == 1) {
                        // Tag 1 queues a stock entry for the entered count less the row's amount:
                        // entering 10 where the row holds 4 queues 6, and entering 2 queues -2.
                        // The entry uses the store from storesEdit.getReportGUID() and the row's
                        // name, kind, price, note and reference.
                        double value = adapter.secondEdit.getDouble();
                        double value2 = adapter.rows[adapter.selectedPosition].amount;
                        double qty = value - value2;
                        adapter.owner.queueStockEntry(adapter.owner.storesEdit.getReportGUID(), adapter.rows[adapter.selectedPosition].name, qty, adapter.rows[adapter.selectedPosition].kind,
                                adapter.rows[adapter.selectedPosition].price, adapter.rows[adapter.selectedPosition].note, adapter.rows[adapter.selectedPosition].reference);
                    }
                    // rowCallback is dismissed for every tag.
                    adapter.rowCallback.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc167", e);
                }
                break;
            }
            case 22: {
                ManufactureQuick screen = (ManufactureQuick)   target;
                // Hands the clicked view on to clickSave.
                screen.clickSave(v);
                break;
            }
            case 23: {
                MapTable table = (MapTable)   target;
                table.reloadTables(table.showroomGuid);
                break;
            }
            case 24: {
                // this button of the positions report has no action
                break;
            }
            case 25: {
                TicketDialog ticket = (TicketDialog)   target;

                try {
                    // Tag 1 starts saving the ticket; any other tag closes its dialog.
                    int code = (int) v.getTag();
                    if (code == 1) {
                        ticket.startSave();
                    } else {
                        ticket.dialog.dismiss();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc769", e);
                }
                break;
            }
            case 26: {
                MovementListAdapter adapter = (MovementListAdapter)   target;
                // Applies the same toggle as the journal case, but keys it on the row name through
                // findIndex, writes into the same shared cachedNames array and does not reload
                // data afterwards. The tag is read outside any try, so a bad tag throws to the
                // caller.
                int p = (int) v.getTag();
                if (p >= 0) {
                    ItemData data = adapter.rows[p];
                    if (data != null && !data.name.equals("")) {
                        try {
                            String name = adapter.rows[p].name;
                            String[] cache = AccountEditAdapter.cachedNames;
                            int index = adapter.findIndex(name);
                            if (index != -1) {
                                cache[index] = "00000000-0000-0000-0000-000000000000";
                            } else {
                                cache[++AccountEditAdapter.selectedIndex] = name;
                            }
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc008", e);
                        }
                    }
                }
                break;
            }
            case 27: {
                AbstractAccountEdit edit = (AbstractAccountEdit)   target;
                edit.updateEnabledState();
                break;
            }
            case 28: {
                TotalEditState state = (TotalEditState)   target;
                try {
                    int code = (int) v.getTag();
                    // onPaymentDone runs first with the tag code, before any branch.
                    state.editor.onPaymentDone(code);
                    // An active state closes the bill as paid; otherwise, tag 0 with the
                    // show-calculator setting opens the pay dialog for the amount, and every other
                    // case calls onCashChanged with true.
                    if (state.active) {
                        state.editor.cloaseBillPaid(state.view);
                    } else {
                        if (SettingsActivity.isShowCalculatorAfterPrinting && code == 0) {
                            state.editor.showPayDialog(state.amount, state.view, state.flagOne, state.flagThree, state.flagFour, state.flagTwo);
                        } else {
                            state.editor.onCashChanged(state.view, state.flagOne, state.flagTwo, state.flagThree, state.flagFour, true);
                        }
                    }
                    // The dialog closes after whichever branch ran.
                    state.dialog.dismiss();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc639", e);
                }
                break;
            }
            default: {
                // Every unlisted action code lands here, so a target of another type throws
                // ClassCastException.
                PosAdmin admin = (PosAdmin)   target;
                admin.startLoading();
                break;
            }
        }
    }


}
