/*
 * Dispatches clicks in the touch point-of-sale screen, PosTouchBase, through one listener class.
 * The action code chosen at construction selects a group of buttons. For groups 0, 1, 2 and 5, the
 * clicked view's Integer tag picks the exact command. Most commands call into the owner, which
 * holds the bill items, dialogs and edit fields they change. A few build their work here: clearing
 * the selected line, the call-log query, the location request and the host login check. Exceptions
 * in the wrapped branches are logged with an Acc code and the click ends there.
 */
package acc.db.accapp;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.TableStatusList;

public final class PosButtonListener implements View.OnClickListener {

    public final int action;
    public final PosTouchBase owner;

    public PosButtonListener(PosTouchBase owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        PosTouchBase pos = owner;

        switch (action) {
            case 0:
                // Tag 0 opens CardGroups and any other tag opens CardMaterials.
                if ((Integer) v.getTag() == 0) {
                    pos.startActivity(new Intent(pos, CardGroups.class));
                } else {
                    pos.startActivity(new Intent(pos, CardMaterials.class));
                }
                break;

            case 1: {
                try {
                    // The address id is stored before updateHoldLabel runs, and only then is the
                    // address dialog closed.
                    pos.addressId = (Integer) v.getTag();
                    pos.updateHoldLabel();
                    pos.addressDialog.dismiss();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc723", ex);
                }
                break;
            }

            case 2: {
                // Keys 0 to 17 each have a branch below; any other tag value falls through and the
                // click does nothing.
                int key = (int) v.getTag();
                pos = owner;

                if (key == 0) {
                    pos.billItems.decreaseQty();
                } else if (key == 1) {
                    pos.billItems.increaseQty();
                } else if (key == 2) {
                    pos.loadMaterialNotes(false);
                } else if (key == 3) {
                    // Key 3 flips isGridReady and then posts PosTouchTask code 7 to the UI thread,
                    // so the task runs after the flag has changed.
                    boolean restrict = !pos.isGridReady;

                    pos.isGridReady = restrict;
                    pos.runOnUiThread(new PosTouchTask(pos, 7));
                } else if (key == 4) {
                    pos.openCashDrawerNew(v);
                } else if (key == 5) {
                    PosItemsAdapter adapter = pos.billItems;

                    // Key 5 acts only when a line is selected (selectedIndex not -1) and that line
                    // is editable. Its quantity is set to 0, then the adapter's onReset, refresh
                    // and onSubmit run in that order.
                    if (adapter.selectedIndex != -1) {
                        try {
                            PosItemData old = adapter.items[adapter.selectedIndex];
                            if (old.isEditable) {
                                old.qty = 0;
                                adapter.onReset();
                                adapter.refresh();
                                adapter.onSubmit();
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("Acc722", ex);
                        }
                    }
                } else if (key == 6) {
                    pos.updateCounterButtons(-1);
                } else if (key == 7) {
                    pos.updateCounterButtons(1);
                } else if (key == 8) {
                    try {
                        new TicketDialog(pos, pos.tableEdit.getGUID());
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc331", ex);
                    }
                } else if (key == 10) {
                    pos.clickDelivery(v);
                } else if (key == 17) {
                    pos.clickMore();
                } else if (key == 9) {
                    try {
                        LocationRequester requester = new LocationRequester();
                        // The listener is set before requestLocation, so the location result goes
                        // to a LocationFilterListener for this screen.
                        requester.listener = new LocationFilterListener(pos);
                        requester.requestLocation(pos);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc982", ex);
                    }
                } else if (key == 11) {
                    CustomerSettings settings = pos.settings;
                    try {
                        // The search dialog gets the screen's price field, store GUID, the default
                        // group from settings and the return mode, and it reports back through
                        // PosTouchHandler code 2.
                        MaterialSearchDialog searchDialog = new MaterialSearchDialog(pos, pos.getPriceField(), pos.getStoreGuid(), settings.defGroupGuid, pos.isReturnMode());
                        searchDialog.callback = new PosTouchHandler(pos, 2);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc331", ex);
                    }
                } else if (key == 14) {
                    pos.clickOptions();
                } else if (key == 15) {
                    pos.clickPaid(v);
                } else if (key == 16) {
                    try {
                        // Key 16 lists at most nine CallLog rows, newest first. Each row carries
                        // the customer whose Phone or Mobile equals the logged phone.
                        String guidLog = AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid;
                        String cond = "";

                        // When the account GUID equals the all-zero constant, the condition stays
                        // "(1 = 1)". Otherwise rows are limited to that BranchGUID, quoted through
                        // SqlQuoting.
                        if (guidLog.equals("00000000-0000-0000-0000-000000000000")) {
                            cond = "(1 = 1)";
                        } else {
                            cond = "(1 = 1) and BranchGUID = " + SqlQuoting.quotedGuid(AppContext.settingsHolder.findAccount(AppContext.settingsHolder.uuid).guid);
                        }

                        String field = AppContext.getNameColumn();
                        String query = "";

                        // The nine-row cap is written as "top 9" after select for TypeSQL.MSSQL,
                        // and as "LIMIT 9" at the end of the query for every other type.
                        if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                            query = " select  top 9 ";
                        } else {
                            query = " select ";
                        }

                        // With the left join, a call whose phone matches no customer still
                        // appears, and Coalesce gives Extra0GUID the all-zero GUID instead of
                        // null.
                        query += " CallLog.GUID, Coalesce(Customers.GUID, '00000000-0000-0000-0000-000000000000') as Extra0GUID, " +
                                "Customers.Number, " +
                                "Customers.Code, " +
                                "Customers." + field + " as Name, " +
                                "CallLog.DateTime, " +
                                "CallLog.DateTime as Time, " +
                                "CallLog.Phone as Notes from CallLog  " +
                                "left join Customers on (Customers.Phone = CallLog.Phone or Customers.Mobile = CallLog.Phone) ";

                        query += " where " + cond;
                        query += " order by CallLog.DateTime DESC ";

                        if (AppContext.getDatabase().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                            query += " LIMIT 9 ";
                        }

                        SearchDialog listDialog = new SearchDialog(pos);
                        int fontSize = 9;

                        TableStatusList adapter = new TableStatusList(fontSize);

                        adapter.loadRows(
                                null,
                                listDialog.dialog,
                                AppContext.getDatabase(),
                                query,
                                false,
                                StoragePaths.getDatabaseFolder(),
                                "Name",
                                -1,
                                false
                        );

                        listDialog.showWithAdapter(adapter, true);

                        // The pick handler is attached after the list is loaded and shown;
                        // PosTouchCallback gets the search dialog and code 0.
                        adapter.pickerHelper = new PosTouchCallback(pos, listDialog, 0);
                    } catch (Exception ex) {
                        ArbGlobal.addError("Acc831", ex);
                    }
                } else if (key == 12) {
                    pos.loadCustomerAddresses(pos.customerEdit.getGUID(), false);
                } else if (key == 13) {
                    AppContext.mainActivity.syncInActivity(pos);
                }

                break;
            }
            case 3:
                pos.clickGroups(v);
                break;
            case 4:
                try {
                    // While tableLoadPending is set, action 4 closes the screen, first hiding the
                    // pay panel if quick pay mode has it showing. Otherwise it opens a
                    // BillActionMenu.
                    if (pos.tableLoadPending) {
                        if (pos.quickPayMode && pos.showingPayPanel) {
                            pos.setPayPanelVisible(false);
                        }
                        pos.finish();
                    } else {
                        BillActionMenu menu = new BillActionMenu();

                        // In flag menu mode, the search, open item, cost prices, settings and pay
                        // options of the menu are switched off before it is shown.
                        if (pos.flagMenuMode) {
                            menu.searchEnabled = false;
                            menu.showOpenItem = false;
                            menu.costPricesEnabled = false;
                            menu.settingsEnabled = false;
                            menu.payEnabled = false;
                        }
                        menu.showFor(pos, v);
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc955", ex);
                }
                break;

            case 5:
                try {
                    int mode = (Integer) v.getTag();

                    // Tag 1 checks the trimmed user name and password with findHostGuid; any other
                    // tag only dismisses the confirm dialog.
                    if (mode == 1) {
                        AmountEditText passwordEdit = (ArbDBEditText) pos.confirmDialog.findViewById(R.id.hostPswrd);
                        ArbDBEditText userEdit = (ArbDBEditText) pos.confirmDialog.findViewById(R.id.kitchenNote);

                        String pwd = passwordEdit.getStr().trim();
                        String username = userEdit.getStr().trim();

                        String guid1 = PosTouchBase.findHostGuid(pos, username, pwd);

                        // When findHostGuid returns the all-zero GUID, the user field is cleared,
                        // data_wrong is shown and the dialog stays open. Any other GUID becomes
                        // the waiter, the order is printed with the saveButton, and then the
                        // dialog closes.
                        if (guid1.equals("00000000-0000-0000-0000-000000000000")) {
                            userEdit.setText("");
                            pos.showMes(R.string.data_wrong);
                        } else {
                            pos.waiterEdit.setGUID(guid1);
                            pos.printOrder(pos.saveButton, false, SettingsActivity.isPrintPreview, false);
                            pos.confirmDialog.dismiss();
                        }
                    } else {
                        pos.confirmDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc738", ex);
                }
                break;
            case 6:
                pos.clickPrint(v);
                break;
            case 7:
                // In remote mode, the administrator setting is checked first, so it wins when the
                // password setting is also on. Outside remote mode, or with neither setting, the
                // order is printed directly.
                if (AppStorage.isRemoteMode() && SettingsActivity.isSaveOrdersAdministrator) {
                    pos.showMesDialog(R.string.save_requires_admin);
                } else if (AppStorage.isRemoteMode() && SettingsActivity.isSaveOrdersPassword) {
                    PosTouchBase.showConfirmDialog(pos);
                } else {
                    pos.printOrder(v, false, SettingsActivity.isPrintPreview, false);
                }

                break;
            case 8:
                owner.printBillOrPreview(v, false, false, SettingsActivity.isPrintPreview, false, true, true);

                break;
            default:
                pos.syncStateWithType();
                pos.clickSave(v);
                break;
        }
    }
}
