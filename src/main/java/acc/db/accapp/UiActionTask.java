/*
 * Runs one UI step chosen by an integer mode. Each instance carries the mode, a target (the screen
 * or helper to update) and a payload (a cursor, string, adapter or row). run() casts both to the
 * types that mode expects. The cursor-loading modes copy columns into widgets and mark the screen
 * loaded, then close the cursor and the wait dialog in a finally block. Several of them post a
 * follow-up task only when loading failed. Modes 15, 16 and 20 to 28 hand off to private methods,
 * and any value with no case falls to the default branch.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;
import pos.ui.TableStatusList;

public final class UiActionTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 28 each have their own case, and every other value,
     * negative ones included, reaches the default branch that binds a MultiListAdapter.
     */
    public final int mode;
    /**
     * Target and payload are cast per mode, so the pair must match the types that mode's branch
     * expects; a cast made outside a try block throws out of run().
     */
    public final Object target;
    public final Object payload;

    /**
     * Fixed to mode 21: startProgressTask reads the activity from payload and the scan mode from
     * target, so the arguments are stored crosswise to their parameter order.
     */
    public UiActionTask(ScreenBaseActivity activity, ScanMode scanMode) {
        this.mode = 21;
        this.payload = activity;
        this.target = scanMode;
    }

    /**
     * General constructor; nothing here checks that mode, target and payload agree, so the caller
     * owns that pairing.
     */
    public UiActionTask(Object target, Object payload, int mode) {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                try {
                    ((CustomerInfoDialog) this.target).photoView.setImageBitmap(AppContext.createQrBitmap(200, (String) this.payload));
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("DB055", e);
                    break;
                }
            case 1:
                try {
                    ((TextView) ((BackgroundTask3) this.target).payload).setText(Html.fromHtml((String) this.payload, null, null));
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("DB054", e);
                    break;
                }
            case 2:
                NameCodeEditor nameCodeEditor = (NameCodeEditor) this.target;
                try {
                    // The new code is written first, and only then is the user told it changed.
                    nameCodeEditor.codeField.setStr((String) this.payload);
                    nameCodeEditor.showMesDialog(R.string.msg_code_changed);
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("DB126", e);
                    break;
                }
            case 3:
                DbBaseActivity dataBaseActivity = (DbBaseActivity) this.target;
                String str = (String) this.payload;
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(dataBaseActivity);
                    builder.setMessage(str);
                    // Not cancelable, so the dialog closes only through its single negative
                    // button.
                    builder.setCancelable(false);
                    builder.setNegativeButton(AppContext.translate(R.string.btn_save_description), new DialogClickListener4(12));
                    builder.create().show();
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("ArbActivity 010", e);
                    break;
                }
            case 4:
                PosSyncActivity posSyncActivity = (PosSyncActivity) this.target;
                // Starts order printing for the payload string using the print-preview setting;
                // there is no try here, so a failure propagates out of run().
                AppState.printManager.startOrderPrintThread(posSyncActivity, (String) this.payload, null, false, SettingsActivity.isPrintPreview, false);
                break;
            case 5:
                try {
                    CellInfo cell = (CellInfo) this.payload;
                    // Printing is skipped when the cell's x is 1; any other value finds or creates
                    // the matching print base and starts its print thread.
                    if (cell.x != 1) {
                        AppPrintManager.findOrCreateBase((AppPrintManager) this.target, cell).startPrintThread();
                        break;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc345", e);
                    break;
                }

            case 6:
                DatabaseUpgrader databaseUpgrager = (DatabaseUpgrader) this.target;
                ScreenBaseActivity screenBaseActivity = (ScreenBaseActivity) this.payload;
                try {
                    LocalizedDialog localizedDialog = new LocalizedDialog(screenBaseActivity, R.layout.dialog_recovery_database, R.string.arb_recovery_database);
                    RadioButton radioButton = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery1);
                    RadioButton radioButton2 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery2);
                    RadioButton radioButton3 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery3);
                    RadioButton radioButton4 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery4);
                    RadioButton radioButton5 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery5);
                    RadioButton radioButton6 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery6);
                    RadioButton radioButton7 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery7);
                    RadioButton radioButton8 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery8);
                    RadioButton radioButton9 = (RadioButton) localizedDialog.findViewById(R.id.rbRecovery9);

                    // setChecked(true) is always called on the first option, and each later option
                    // is checked only when the database version exceeds its own threshold; for
                    // example version 195000 checks options 2 and 3 and leaves 4 to 9 unchecked.
                    radioButton.setChecked(true);
                    radioButton2.setChecked(databaseUpgrager.version > 180000);
                    radioButton3.setChecked(databaseUpgrager.version > 190000);
                    radioButton4.setChecked(databaseUpgrager.version > 200000);
                    radioButton5.setChecked(databaseUpgrager.version > 210000);
                    radioButton6.setChecked(databaseUpgrager.version > 220000);
                    radioButton7.setChecked(databaseUpgrager.version > 230000);
                    radioButton8.setChecked(databaseUpgrager.version > 2400000);
                    radioButton9.setChecked(databaseUpgrager.version > 2500000);

                    Button button = (Button) localizedDialog.findViewById(R.id.btnInventoryOk);
                    // OK runs ActionClickListener mode 0 with the upgrader, activity and dialog,
                    // while Cancel closes the dialog.
                    button.setOnClickListener(new ActionClickListener(databaseUpgrager, screenBaseActivity, localizedDialog, 0));
                    ((Button) localizedDialog.findViewById(R.id.btnInventoryCancel)).setOnClickListener(new DialogCloseListener(localizedDialog, 3));
                    // The OK button is disabled when the open database is MSSQL, and also when the
                    // app type is anything other than 1, 4, 5, 6 or 7; either condition alone is
                    // enough.
                    if (AppContext.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                        button.setEnabled(false);
                    }
                    if (!(AppStorage.appType == 1 || AppStorage.appType == 7
                            || AppStorage.appType == 5 || AppStorage.appType == 4 || AppStorage.appType == 6)) {
                        button.setEnabled(false);
                    }
                    localizedDialog.show();
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("DB331", e);
                    break;
                }
            case 7:
                ScreenBaseActivity screenBaseActivity2 = (ScreenBaseActivity) this.target;
                String str0 = (String) this.payload;
                AlertDialog.Builder builder = new AlertDialog.Builder(screenBaseActivity2);
                // The message is the payload text followed by the repair-done and restart-needed
                // strings, one per line.
                builder.setMessage(str0 + "\n" + screenBaseActivity2.getLang(R.string.msg_database_repair_done) + "\n" + screenBaseActivity2.getLang(R.string.msg_restart_needed));
                builder.setCancelable(false);
                builder.setPositiveButton(screenBaseActivity2.getLang(R.string.btn_yes_confirm), new FileManagerClickListener(screenBaseActivity2, 1));
                builder.setNegativeButton(screenBaseActivity2.getLang(R.string.pos_no), new DialogClickListener4(17));
                builder.create().show();
                break;
            case 8:
                ReportMenu reportMenu = new ReportMenu();
                // Menu items come from the payload, and the menu opens for the listener's owner
                // anchored to the loader's view.
                reportMenu.items = (TextPair[]) this.payload;
                reportMenu.showMenu(((FavoriteButtonsLoader) this.target).listener.owner, ((FavoriteButtonsLoader) this.target).view);
                break;
            case 9:
                ((LocalizedActivity) this.target).setElement((LinearLayout) this.payload);
                break;
            case 10:
                ArbDbCursor cursor = (ArbDbCursor) this.payload;
                AssembleOperation assembleOperation = (AssembleOperation) this.target;
                try {
                    // Header columns are copied first so both bill GUIDs are set before
                    // loadBillLabel resolves the in and out labels onto their source buttons.
                    assembleOperation.calendarEdit.setDate(cursor.getDate("Date"));
                    assembleOperation.noteField.setText(cursor.getStr("Notes"));
                    assembleOperation.billInGuid = cursor.getGuid("BillInGUID");
                    assembleOperation.billOutGuid = cursor.getGuid("BillOutGUID");

                    assembleOperation.inPatternsGuid = AssembleOperation.loadBillLabel(assembleOperation, assembleOperation.billInGuid, assembleOperation.source00Button);
                    assembleOperation.outPatternsGuid = AssembleOperation.loadBillLabel(assembleOperation, assembleOperation.billOutGuid, assembleOperation.source01Button);
                    assembleOperation.updateSourceButtons();

                    // refreshButtonsAndTotals runs once before and once after refreshItems(true),
                    // so the totals are computed again after the item list is rebuilt.
                    assembleOperation.refreshButtonsAndTotals();
                    assembleOperation.refreshItems(true);
                    assembleOperation.refreshButtonsAndTotals();
                    assembleOperation.refreshControls();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc794", e);
                } finally {
                    // Runs on success and on failure: the cursor is closed and the wait dialog
                    // dismissed, and an error raised here is logged on its own.
                    try {
                        cursor.close();
                        assembleOperation.closeDialogWait(null);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc777", e);
                    }
                }
                break;
            case 11:
                QueryThread queryThread = (QueryThread) this.target;
                // All bill-row values travel in the QueryThread fields and are passed positionally
                // to addCursorItem, so their order must match that method's parameters.
                BillBaseActivity billBase = queryThread.owner;
                ArbDbCursor billCursor = (ArbDbCursor) this.payload;
                double value1 = queryThread.value1;
                double value2 = queryThread.value2;
                int listRow = queryThread.count;
                String guid = queryThread.label;
                double stock = queryThread.value3;
                double barcode = queryThread.value4;
                double unit = queryThread.value5;
                double quantity = queryThread.value6;
                double sale = queryThread.value7;
                double rebate = queryThread.value8;
                double discountExtra = queryThread.value9;
                double sepLabsPrice = queryThread.value10;
                String str1 = queryThread.text1;
                String str2 = queryThread.text2;
                String str3 = queryThread.text3;
                String name = queryThread.text4;
                String matDesc = queryThread.text5;
                int defaultMode = BillBaseActivity.MODE_NONE;
                billBase.addCursorItem(billCursor, value1, value2, listRow, guid, stock, barcode, unit, quantity,
                        sale, rebate, discountExtra, sepLabsPrice, str1, str2, str3, name, matDesc);
                break;
            case 12:
                BillBaseActivity billBaseActivity2 = (BillBaseActivity) this.target;
                String stringTwo2 = (String) this.payload;
                // An empty payload restores the default extra label; a null payload throws from
                // equals, and with no try here that exception leaves run().
                if (!stringTwo2.equals("")) {
                    billBaseActivity2.extraButton.setText(stringTwo2);
                } else {
                    billBaseActivity2.extraButton.setText(billBaseActivity2.getLang(R.string.btn_extra));
                }
                break;
            case 13:
                PosSelectHandler posSelectHandler = (PosSelectHandler) this.target;
                AccountRow clientRow = (AccountRow) this.payload;
                // The customer is set only when extra1Guid is a valid GUID, while the payment type
                // is always set, from hold1 converted to an int.
                if (ArbSQLGlobal.isValueGUID(clientRow.extra1Guid)) {
                    posSelectHandler.activity.customersEdit.setGUID(clientRow.extra1Guid);
                }
                posSelectHandler.activity.paymentSpinner.setNumber(ArbConvert.StrToInt(clientRow.hold1));
                break;
            case 14:
                ArbDbCursor cursor2 = (ArbDbCursor) this.payload;
                BillEditActivity billEditActivity = (BillEditActivity) this.target;
                // Stays true for the whole load and is cleared in finally, even when loading
                // fails.
                billEditActivity.isInitializing = true;
                // the follow-up task only runs after a failed load
                boolean billLoadFailed = false;
                try {
                    billEditActivity.paymentSpinner.setNumberNotEvent(cursor2.getInt("PayType"));
                    billEditActivity.calendarEdit.setDate(cursor2.getDate("Date"));
                    billEditActivity.noteField.setText(cursor2.getStr("Notes"));
                    billEditActivity.registerNumberEdit.setText(cursor2.getStr("NumberRegester"));
                    billEditActivity.accountsEdit.setGetGUIDNotEvent(cursor2.getGuid("CustAccGUID"));
                    billEditActivity.customersEdit.setGetGUIDNotEvent(cursor2.getGuid("CustGUID"));
                    billEditActivity.storesEdit.setGUID(cursor2.getGuid("StoreGUID"));
                    billEditActivity.applyTitleColor(cursor2.getColor("Color"));
                    billEditActivity.entryGUID = cursor2.getGuid("EntryGUID");
                    billEditActivity.currencySpinner.selectByGuid(cursor2.getGuid("CurrencyGUID"));
                    billEditActivity.costEdit.setGUID(cursor2.getGuid("CostGUID"));
                    billEditActivity.editorGUID = cursor2.getGuid("EditorGUID");
                    // currencyIndex is read only after selectByGuid, so it reflects the bill's
                    // stored currency.
                    billEditActivity.currencyIndex = billEditActivity.currencySpinner.getIndex();
                    billEditActivity.totalEdit.setDouble(cursor2.getDouble("CurrencyVal"));
                    billEditActivity.isPosted = cursor2.getBool("IsPosted");
                    billEditActivity.loadCustomerAccount(cursor2.getGuid("CustGUID"), "00000000-0000-0000-0000-000000000000");
                    billEditActivity.loadFromCursor(cursor2);

                    boolean isImport = cursor2.getBool("IsImport");
                    // A bill counts as protected when it is not edit-locked and has a positive
                    // Printer count. It also counts as protected when it is posted and neither the
                    // global setting nor the pattern (IsModifyPost) allows editing posted bills.
                    boolean protected2 = (!billEditActivity.isEditLocked() && cursor2.getInt("Printer") > 0);
                    if (billEditActivity.isPosted && (!AppStorage.extraOptionEnabled) && (!billEditActivity.settings.isModifyPost)) {
                        protected2 = true;
                    }

                    billEditActivity.updateButtonsState(isImport, protected2);
                    // isEditable is assigned only for bills that are neither imported nor
                    // protected, and becomes true only when TransferCount and AssembleCount are
                    // both 0; otherwise it keeps its earlier value.
                    if (!isImport && !protected2) {
                        boolean assemble = cursor2.getInt("TransferCount") == 0 && cursor2.getInt("AssembleCount") == 0;
                        billEditActivity.isEditable = assemble;
                    }
                    billEditActivity.updateEntryBondsButton(cursor2.getInt("EntryNum"));

                    // updateView, setLoaded(true), refreshState and updateControls run only when
                    // every column read above succeeded.
                    billEditActivity.updateView();
                    billEditActivity.setLoaded(true);
                    billEditActivity.refreshState();
                    billEditActivity.updateControls();
                } catch (Exception e2) {
                    billLoadFailed = true;
                    ArbGlobal.addError("Acc777", e2);
                    billEditActivity.showMesDialog(R.string.msg_load_failed, e2.getMessage());
                } finally {
                    try {
                        cursor2.close();
                        billEditActivity.closeDialogWait(null);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc777", e);
                    }
                    billEditActivity.isInitializing = false;
                    // UiTask mode 22 is posted after the cursor is closed and the wait dialog
                    // dismissed, so it never sees an open cursor.
                    if (billLoadFailed) {
                        billEditActivity.runOnUiThread(new UiTask(this, 22));
                    }
                }
                break;
            case 15:
                fillBondsFromCursor();
                break;
            case 16:
                fillBondsPosFromCursor();
                break;
            case 17:
                // Reaches the CardPrinters screen through two wrappers: ActionDispatcher's target
                // is a LoadRunnable, whose target is the screen.
                CardPrinters cardPrinters = (CardPrinters) ((LoadRunnable) ((ActionDispatcher) this.target).target).target;
                cardPrinters.serverEdit.setText((String) this.payload);
                break;
            case 18:
                // Besides setting the server text, this mode re-enables the field and hides the
                // progress bar.
                LoadRunnable backgroundTask = (LoadRunnable) this.target;
                ((CardPrinters) backgroundTask.target).serverEdit.setText((String) this.payload);
                ((CardPrinters) backgroundTask.target).serverEdit.setEnabled(true);
                ((CardPrinters) backgroundTask.target).progressBar.setVisibility(View.GONE);
                break;
            case 19:
                final ArbDbCursor cursor3 = (ArbDbCursor) this.payload;
                final EntryBonds entryBonds = (EntryBonds) this.target;
                // the follow-up task only runs after a failed load
                boolean entryLoadFailed = false;
                try {
                    entryBonds.dateEdit.setDate(cursor3.getDate("Date"));
                    entryBonds.isPosted = cursor3.getBool("IsPosted");
                    entryBonds.codeField.setText(cursor3.getStr("Notes"));
                    entryBonds.currencySpinner.selectByGuid(cursor3.getGuid("CurrencyGUID"));
                    // The index is read after selectByGuid so it matches the stored currency.
                    entryBonds.currencyIndex = entryBonds.currencySpinner.getIndex();
                    entryBonds.rateTotal.setPrice(cursor3.getDouble("CurrencyVal"));

                    // The entry is marked loaded and refreshed before the cursor is passed to
                    // bindCursor.
                    entryBonds.setLoaded(true);
                    entryBonds.refreshContent();
                    entryBonds.updateControls();
                    entryBonds.bindCursor(cursor3);
                } catch (Exception e) {
                    entryLoadFailed = true;
                    ArbGlobal.addError("Acc566", e);
                    entryBonds.showMesDialog(R.string.msg_load_failed, e.getMessage());
                } finally {
                    try {
                        cursor3.close();
                        entryBonds.closeDialogWait(null);
                    } catch (Exception e) {
                        ArbGlobal.addError("Acc566", e);
                    }
                    // On failure, UiUpdateTask3 mode 7 is posted only after cleanup has run.
                    if (entryLoadFailed) {
                        entryBonds.runOnUiThread(new UiUpdateTask3(this, 7));
                    }
                }
                break;
            case 20:
                openSelectionDialog();
                break;
            case 21:
                startProgressTask();
                break;
            case 22:
                try {
                    LocationRequester locationRequester = (LocationRequester) this.payload;
                    AccountMainActivity context = (AccountMainActivity) this.target;
                    locationRequester.requestLocation(context);
                    break;
                } catch (Exception e) {
                    ArbGlobal.addError("Acc753", e);
                    break;
                }
            case 23:
                showInfoDialog();
                break;
            case 24:
                bindAdapter();
                break;
            case 25:
                runWithDialog();
                break;
            case 26:
                fillOffersMaterials();
                break;
            case 27:
                applyGuidAndNumber();
                break;
            case 28:
                setTextOrDefault();
                break;
            default:
                // Binds the adapter to the POS admin list and shows its formatted total amount in
                // the title view.
                MultiListAdapter multiListAdapter = (MultiListAdapter) this.payload;
                BackgroundTask3 source = (BackgroundTask3) this.target;
                try {
                    ((ListView) ((PosAdmin) source.context).findViewById(R.id.listPosAdmin)).setAdapter(multiListAdapter);
                    ((TextView) ((PosAdmin) source.context).findViewById(R.id.tvPosItemTitle))
                            .setText(AppStorage.formatAmount(multiListAdapter.getTotalAmount(), false));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                }
                break;
        }
    }

    /**
     * Loads a Bonds screen from the payload cursor. On any read error it shows the load-failed
     * message, and after closing the cursor and wait dialog it posts UiTask mode 23.
     */
    private void fillBondsFromCursor() {
        final ArbDbCursor cursor3 = (ArbDbCursor) this.payload;
        final Bonds bonds = (Bonds) this.target;
        // the follow-up task only runs after a failed load
        boolean failed = false;
        try {
            bonds.dateEdit.setDate(cursor3.getDate("Date"));
            String guid = cursor3.getGuid("AccountGUID");
            bonds.noteButton.setText(cursor3.getStr("NumberRegester"));
            bonds.accountEdit.setGetGUID(guid);
            bonds.codeField.setText(cursor3.getStr("Notes"));
            bonds.currencySpinner.selectByGuid(cursor3.getGuid("CurrencyGUID"));
            // Decimals and index are taken from the spinner after selectByGuid, so both follow the
            // stored currency.
            bonds.DecimalsPrice = bonds.currencySpinner.getDecimals();
            bonds.currencyIndex = bonds.currencySpinner.getIndex();
            bonds.rateTotal.setDouble(cursor3.getDouble("CurrencyVal"));

            // In copy mode the import flag is forced to false, so the buttons are set up as for a
            // record that was not imported.
            boolean isImport = !bonds.isCopyMode ? cursor3.getBool("IsImport") : false;
            String entryGuid = cursor3.getGuid("EntryGUID");
            bonds.showEntryLink(cursor3.getInt("EntryNum"), entryGuid);
            // The second argument is always false here, whereas the bill loader computes it from
            // the cursor.
            bonds.updateButtonsState(isImport, false);
            bonds.setLoaded(true);
            bonds.refreshContent();
            bonds.updateControls();

        } catch (Exception e2) {
            failed = true;
            ArbGlobal.addError("Acc566", e2);
            bonds.showMesDialog(R.string.msg_load_failed, e2.getMessage());
        } finally {
            try {
                cursor3.close();
                bonds.closeDialogWait(null);
            } catch (Exception e) {
                ArbGlobal.addError("Acc566", e);
            }
            if (failed) {
                bonds.runOnUiThread(new UiTask(this, 23));
            }
        }
    }

    /**
     * Loads a BondsPos screen from the payload cursor. It does not dismiss a wait dialog, and on
     * failure it shows no message and posts no follow-up; errors are only logged.
     */
    private void fillBondsPosFromCursor() {
        ArbDbCursor cursor3 = (ArbDbCursor) this.payload;
        BondsPos bondsPos = (BondsPos) this.target;
        int defaultType = BondsPos.defaultType;
        try {
            bondsPos.dateEdit.setDate(cursor3.getDate("Date"));
            bondsPos.accountEdit.setGetGUID(cursor3.getGuid("AccountGUID"));
            bondsPos.contraAccountEdit.setGetGUID(cursor3.getGuid("ContraAccGUID"));
            bondsPos.notesEdit.setText(cursor3.getStr("Notes"));
            bondsPos.editorGuid = cursor3.getGuid("EditorGUID");
            bondsPos.registerNumberEdit.setText(cursor3.getStr("NumberRegester"));

            // VAT and amount are converted by dividing by the exchange rate; for example, Debit
            // 150 at rate 1.5 gives 100. A rate of 0 yields Infinity or NaN in double arithmetic
            // rather than an exception.
            double vatValue = cursor3.getDouble("VAT") / bondsPos.getExchangeRate();
            double vatRate = cursor3.getDouble("VATCelsius");
            double amount = cursor3.getDouble("Debit") / bondsPos.getExchangeRate();
            // A zero debit means the amount is taken from Credit instead.
            if (amount == 0.0) {
                amount = cursor3.getDouble("Credit") / bondsPos.getExchangeRate();
            }

            // setEditMode receives true when the stored IsExport flag is false.
            boolean isExport = !cursor3.getBool("IsExport");
            bondsPos.setEditMode(isExport);
            bondsPos.loadContraAccount(cursor3.getGuid("ContraAccGUID"));
            bondsPos.amountEdit.setPrice(amount);
            // isRecalculating is false while the VAT value and rate are written, and is set to
            // true afterwards.
            bondsPos.isRecalculating = false;
            bondsPos.vatEdit.setPrice(vatValue);
            bondsPos.vatRateEdit.setPrice(vatRate);
            bondsPos.isRecalculating = true;
            bondsPos.updateControls();
            bondsPos.refreshContent();
        } catch (Exception e2) {
            ArbGlobal.addError("Acc818", e2);
        } finally {
            try {
                cursor3.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc818", e);
            }
        }
    }

    /**
     * Builds a header with the inventory title and the selected store name, then constructs a
     * BillPreview from the materials screen, the printer report definition and the payload bitmap
     * provider.
     */
    private void openSelectionDialog() {
        MaterialsClickListener cardPrintersHolder = (MaterialsClickListener) ((BackgroundTask3) this.target).context;
        try {
            AccountSnapshot header = new AccountSnapshot(0);
            header.title = AppContext.translate(R.string.inventory_material_title);
            header.subtitle = cardPrintersHolder.materials.storesEdit.getName();
            BillPreview billPreview = new BillPreview(cardPrintersHolder.materials, AppOptions.printerReportsDef,
                    (MaterialListBitmapProvider) this.payload, header, false, "");
        } catch (Exception e2) {
            ArbGlobal.addError("Acc454", e2);
        }
    }

    /**
     * Shows an indeterminate progress dialog with the syncing message, then gives it, a new
     * OfflineSync, the activity and the scan mode to a SyncWorker in mode 2 and starts that
     * worker.
     */
    private void startProgressTask() {
        try {
            OfflineSync offlineSync = new OfflineSync();
            ScreenBaseActivity screenBaseActivity = (ScreenBaseActivity) this.payload;
            ScanMode scanMode = (ScanMode) this.target;
            ProgressDialog show = ProgressDialog.show(screenBaseActivity, "",
                    AppContext.translate(R.string.msg_syncing), true);
            SyncWorker worker = new SyncWorker(offlineSync, screenBaseActivity, scanMode, show, 2);
            worker.start();
        } catch (Exception e2) {
            ArbGlobal.addError("Acc247", e2);
        }
    }

    /**
     * Makes the same print call as mode 4 but for a PosServerScreen target, and logs errors
     * instead of propagating them.
     */
    private void showInfoDialog() {
        try {
            AppState.printManager.startOrderPrintThread((PosServerScreen) this.target, (String) this.payload, null, false, SettingsActivity.isPrintPreview, false);
        } catch (Exception e2) {
            ArbGlobal.addError("Acc995", e2);
        }
    }

    /**
     * An empty table list hides the view; otherwise the first row is selected.
     */
    private void bindAdapter() {
        TableStatusList tableStatusList = (TableStatusList) this.payload;
        MapTable mapTable = (MapTable) this.target;
        try {
            mapTable.showroomsList.setAdapter(tableStatusList);
            if (tableStatusList.getCount() == 0) {
                mapTable.showroomsList.setVisibility(View.GONE);
            } else {
                tableStatusList.selectRow(0);
            }
        } catch (Exception e2) {
            ArbGlobal.addError("Acc464", e2);
        }
    }

    /**
     * The POS screen is reached through GuidLookupThread's target, a TicketDialog. The saving
     * progress is shown before BackgroundTask3 mode 15 starts with the payload string.
     */
    private void runWithDialog() {
        PosTouchBase posTouchBase = ((TicketDialog) ((GuidLookupThread) this.target).target).pos;
        String str = (String) this.payload;
        try {
            posTouchBase.showProgress(null, R.string.please_wait_saving, false);
            new BackgroundTask3(posTouchBase, str, 15).start();
        } catch (Exception e) {
            ArbGlobal.addError("Acc815", e);
        }
    }

    /**
     * Fills the offer editor from the payload cursor, then runs updateView, setLoaded(true) and
     * refreshState in that order; the cursor and wait dialog are closed whatever happens.
     */
    private void fillOffersMaterials() {
        ArbDbCursor cursor = (ArbDbCursor) this.payload;
        OffersMaterials offersMaterials = (OffersMaterials) this.target;
        try {
            offersMaterials.nameEdit.setStr(cursor.getStr("Name"));
            offersMaterials.groupsEdit.setGUID(cursor.getGuid("GroupGUID"));
            offersMaterials.materialsEdit.setGUID(cursor.getGuid("MaterialGUID"));
            offersMaterials.qtyEdit.setQty(cursor.getDouble("Qty"));
            offersMaterials.discountEdit.setPrice(cursor.getDouble("DiscOffer"));
            offersMaterials.offerTypeSpinner.setIndex(cursor.getInt("Type"));
            offersMaterials.updateView();
            offersMaterials.setLoaded(true);
            offersMaterials.refreshState();
        } catch (Exception e) {
            ArbGlobal.addError("Acc783", e);
        } finally {
            try {
                cursor.close();
                offersMaterials.closeDialogWait(null);
            } catch (Exception e) {
                ArbGlobal.addError("Acc777", e);
            }
        }
    }

    /**
     * Follows the same rule as mode 13 for a POS bill: onNoteChanged runs only for a valid
     * extra1Guid, and onPaymentTypeChanged always runs with hold1 converted to an int.
     */
    private void applyGuidAndNumber() {
        InputCallback inputCallback = (InputCallback) this.target;
        PosBillActivity posBillActivity = inputCallback.activity;
        AccountRow accountObjects = (AccountRow) this.payload;
        if (ArbSQLGlobal.isValueGUID(accountObjects.extra1Guid)) {
            posBillActivity.onNoteChanged(accountObjects.extra1Guid);
        }
        posBillActivity.onPaymentTypeChanged(ArbConvert.StrToInt(accountObjects.hold1));
    }

    /**
     * Works like mode 12 but for the pay button: an empty payload restores the default extra
     * label.
     */
    private void setTextOrDefault() {
        PosBillActivity posBillActivity = (PosBillActivity) this.target;
        String str = (String) this.payload;
        if (!str.equals("")) {
            posBillActivity.payButton.setText(str);
        } else {
            posBillActivity.payButton.setText(posBillActivity.getLang(R.string.btn_extra));
        }
    }
}
