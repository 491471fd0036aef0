/*
 * Turns a click on a list row into the behaviour of one of twenty-one list kinds, or of a fallback
 * for any other kind, chosen by the kind number fixed in the constructor. onItemClick switches on
 * that number and casts the stored target to the adapter or screen that case expects. It then
 * reads and writes that object's selection field, asks it to redraw, or opens a dialog, activity
 * or intent. Kind 16 is handed to onReportCardClick, whose card dialog buttons report back through
 * CardActionClickListener by their tags. Most failures are caught and logged through
 * ArbGlobal.addError with a code per case, while some casts and indexing sit outside any try and
 * reach the caller.
 */
package acc.db.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import app.printer2.BluetoothDeviceDialog;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

/**
 * Routes list clicks to one of many adapters chosen by kind. The target must be of the type the
 * chosen case casts to; a mismatch throws ClassCastException, which only some cases catch. Most
 * cases treat a click on a new row as selection and a click on the already selected row as the
 * action.
 */
public final class ListRowClickDispatcher implements AdapterView.OnItemClickListener {
    /**
     * Read once per click by the switch in onItemClick. Since it is final, one listener serves a
     * single list kind for its whole life.
     */
    public final int kind;

    /**
     * Each case casts this to its own type and also reads and writes that object's selection and
     * dialog fields, so the listener and the list share that state. Case 20 also stores this
     * listener itself into an AccountTreeLoader.
     */
    public final Object target;

    /**
     * kind fixes the behaviour for the lifetime of the listener; target is whatever that case
     * casts it to.
     */
    public ListRowClickDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    // A second click on the selected row opens the dialog with the actions for its cards.
    private final void onReportCardClick(AdapterView adapterView, View view, int i, long j) {
        // The cast happens before the try below. A target of another type therefore throws out of
        // this method, and the selection at the end is not updated.
        ReportAdapter reportAdapter = (ReportAdapter) this.target;
        // selectedRow still holds the row from the previous click, so equality means this is the
        // second click on the same row.
        if (reportAdapter.selectedRow == i) {
            try {
                // appType 2 suppresses the card dialog entirely, but the selection below still
                // moves.
                if (AppStorage.appType != 2) {
                    // scrollTarget is recorded before any of the checks below, so it changes even
                    // when no dialog ends up being shown.
                    reportAdapter.scrollTarget = i;
                    // rowStates is indexed by list position and must hold at least i + 1 entries.
                    // An index out of range is caught and logged as Acc744, and the selection
                    // below still moves to i.
                    GuidState guidState = reportAdapter.rowStates[i];
                    // The locals do not follow the field numbers. string3 holds guid11, string4 to
                    // string11 hold guid3 to guid10, and string12 and string13 hold guid12 and
                    // guid13. Every button condition below is written against these locals.
                    String string = guidState.guid1;
                    String string2 = guidState.guid2;
                    String string3 = guidState.guid11;
                    String string4 = guidState.guid3;
                    String string5 = guidState.guid4;
                    String string6 = guidState.guid5;
                    String string7 = guidState.guid6;
                    String string8 = guidState.guid7;
                    String string9 = guidState.guid8;
                    String string10 = guidState.guid9;
                    String string11 = guidState.guid10;
                    String string12 = guidState.guid12;
                    String string13 = guidState.guid13;
                    int counter = guidState.counter;
                    // The dialog opens only when the counter is nonzero or at least one of the
                    // thirteen guids differs from the all-zero constant. A row with every guid at
                    // that constant and counter 0 gets no dialog.
                    if (counter != 0 || !string4.equals("00000000-0000-0000-0000-000000000000") || !string.equals("00000000-0000-0000-0000-000000000000") || !string2.equals("00000000-0000-0000-0000-000000000000") || !string3.equals("00000000-0000-0000-0000-000000000000") || !string11.equals("00000000-0000-0000-0000-000000000000") || !string10.equals("00000000-0000-0000-0000-000000000000") || !string5.equals("00000000-0000-0000-0000-000000000000") || !string6.equals("00000000-0000-0000-0000-000000000000") || !string12.equals("00000000-0000-0000-0000-000000000000") || !string13.equals("00000000-0000-0000-0000-000000000000") || !string7.equals("00000000-0000-0000-0000-000000000000") || !string8.equals("00000000-0000-0000-0000-000000000000") || !string9.equals("00000000-0000-0000-0000-000000000000")) {
                        if (counter == 0 && string4.equals("") && string.equals("") && string2.equals("")) {
                            string3.equals("");
                        }
                        // The dialog is kept on the adapter, so the showing check below sees the
                        // dialog from an earlier click.
                        Dialog dialog = reportAdapter.dlgRptCard;
                        // A new dialog is built only when none is showing, so repeated clicks
                        // never stack dialogs on the same adapter.
                        if (dialog == null || !dialog.isShowing()) {
                            // The dialog is built on the adapter's preview context with the report
                            // card layout and title string, and it replaces any earlier dialog
                            // that is no longer showing.
                            reportAdapter.dlgRptCard = new LocalizedDialog(reportAdapter.preview, R.layout.dialog_report_card, R.string.report_card_title);
                            // The activation rows appear only when the counter is nonzero, the
                            // activation_options view is enabled and an activation plan is active.
                            // Otherwise both rows are hidden.
                            if (counter == 0 || !AppStorage.isViewIdState("activation_options") || !LicenseManager.isActivationPlan()) {
                                // Both activation rows are hidden together, so the second
                                // activation button never shows without the first.
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardOpen).setVisibility(View.GONE);
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardOpen2).setVisibility(View.GONE);
                            } else {
                                Button button = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardOpen);
                                // Each button's tag carries the action code that
                                // CardActionClickListener reads. Every button uses the same
                                // listener kind 0, so the tag alone selects the action and must
                                // stay unique within this dialog.
                                button.setTag(16);
                                button.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardOpen).setVisibility(View.VISIBLE);
                                Button button2 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardOpen2);
                                // The two activation buttons share one visibility rule and one
                                // listener kind. Tags 16 and 21 are the only thing that tells
                                // their actions apart.
                                button2.setTag(21);
                                button2.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardOpen2).setVisibility(View.VISIBLE);
                            }
                            // The entry bonds row needs guid4 set, the entry_bonds flag on and
                            // appType other than 3. Unlike the activation rows, the visible
                            // branches here and below never call setVisibility. A row that is
                            // shown keeps whatever visibility the layout gives it.
                            if (string5.equals("00000000-0000-0000-0000-000000000000") || string5.equals("") || !AppStorage.isViewIdState("entry_bonds") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardOpenInfo).setVisibility(View.GONE);
                            } else {
                                Button button3 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.bill_entry_bonds_button);
                                button3.setTag(1);
                                button3.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // guid2 drives three rows. They are gated by trial_balance,
                            // report_ledger and card_accounts in turn, and only the last of these
                            // also excludes appType 3. Tags 2, 3 and 4 belong to these rows.
                            if (string2.equals("00000000-0000-0000-0000-000000000000") || string2.equals("") || !AppStorage.isViewIdState("trial_balance")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardAccount).setVisibility(View.GONE);
                            } else {
                                Button button4 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardAccount);
                                button4.setTag(2);
                                button4.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            if (string2.equals("00000000-0000-0000-0000-000000000000") || string2.equals("") || !AppStorage.isViewIdState("report_ledger")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardCustomer).setVisibility(View.GONE);
                            } else {
                                Button button5 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardCustomer);
                                button5.setTag(3);
                                button5.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            if (string2.equals("00000000-0000-0000-0000-000000000000") || string2.equals("") || !AppStorage.isViewIdState("card_accounts") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardMaterial).setVisibility(View.GONE);
                            } else {
                                Button button6 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardMaterial);
                                button6.setTag(4);
                                button6.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // The store row checks only guid11, with no view flag and no appType
                            // test, and its button carries tag 15.
                            if (string3.equals("00000000-0000-0000-0000-000000000000") || string3.equals("")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardStore).setVisibility(View.GONE);
                            } else {
                                Button button7 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardStore);
                                button7.setTag(15);
                                button7.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // This row is always hidden, whatever the guids hold.
                            reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardStoreInfo).setVisibility(View.GONE);
                            // guid9 shows the row with tag 11 when the card_employees flag is on
                            // and appType is not 3.
                            if (string10.equals("00000000-0000-0000-0000-000000000000") || string10.equals("") || !AppStorage.isViewIdState("card_employees") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardCost).setVisibility(View.GONE);
                            } else {
                                Button button8 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardCost);
                                button8.setTag(11);
                                button8.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // guid10 shows the row with tag 12 when the appointments flag is on
                            // and appType is not 3.
                            if (string11.equals("00000000-0000-0000-0000-000000000000") || string11.equals("") || !AppStorage.isViewIdState("appointments") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardUser).setVisibility(View.GONE);
                            } else {
                                Button button9 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardUser);
                                button9.setTag(12);
                                button9.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            int i2;
                            // All three customer rows share one condition. The activation report
                            // row is additionally made visible only when its own view flag and the
                            // activation plan both hold.
                            if (string4.equals("00000000-0000-0000-0000-000000000000") || string4.equals("") || !AppStorage.isViewIdState("card_customers") || (i2 = AppStorage.appType) == 3 || i2 == 4 || i2 == 6) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBill).setVisibility(View.GONE);
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBillInfo).setVisibility(View.GONE);
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBillEntry).setVisibility(View.GONE);
                            } else {
                                Button button10 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardBill);
                                button10.setTag(9);
                                button10.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                                Button button11 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardBillPrint);
                                button11.setTag(17);
                                button11.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                                // When this test fails, lytRptCardBillEntry is neither hidden nor
                                // shown here and keeps the visibility from the layout.
                                if (AppStorage.isViewIdState("activation_report") && LicenseManager.isActivationPlan()) {
                                    Button button12 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardBillEntry);
                                    button12.setTag(22);
                                    button12.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                                    reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBillEntry).setVisibility(View.VISIBLE);
                                }
                            }
                            // guid1 drives three rows: this one, gated by card_materials, and the
                            // inventory and movement report rows below. Only this one excludes
                            // appType 3, while the other two exclude appTypes 4 and 6.
                            if (string.equals("00000000-0000-0000-0000-000000000000") || string.equals("") || !AppStorage.isViewIdState("card_materials") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBond).setVisibility(View.GONE);
                            } else {
                                Button button13 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardBond);
                                button13.setTag(5);
                                button13.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // guid6 shows the entry row with tag 6 under one condition only:
                            // appType is not 3. No view flag is checked.
                            if (string7.equals("00000000-0000-0000-0000-000000000000") || string7.equals("") || AppStorage.appType == 3) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardEntry).setVisibility(View.GONE);
                            } else {
                                Button button14 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardEntry);
                                button14.setTag(6);
                                button14.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            int i3;
                            // The inventory report row uses tag 7, and the movement report row
                            // below uses tag 10. Both need guid1 and their own view flag.
                            if (string.equals("00000000-0000-0000-0000-000000000000") || string.equals("") || !AppStorage.isViewIdState("materials_inventory_report") || (i3 = AppStorage.appType) == 4 || i3 == 6) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardPos).setVisibility(View.GONE);
                            } else {
                                Button button15 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardPos);
                                button15.setTag(7);
                                button15.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            int i4;
                            if (string.equals("00000000-0000-0000-0000-000000000000") || string.equals("") || !AppStorage.isViewIdState("article_movement_report") || (i4 = AppStorage.appType) == 4 || i4 == 6) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardPattern).setVisibility(View.GONE);
                            } else {
                                Button button16 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardPattern);
                                button16.setTag(10);
                                button16.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // guid5 shows the branch row with tag 8 without any flag or appType
                            // test.
                            if (string6.equals("00000000-0000-0000-0000-000000000000") || string6.equals("")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardBranch).setVisibility(View.GONE);
                            } else {
                                Button button17 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardBranch);
                                button17.setTag(8);
                                button17.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // lytRptCardSync depends on guid8 alone and carries tag 13. It is
                            // separate from the extra row that the local store test controls
                            // below.
                            if (string9.equals("00000000-0000-0000-0000-000000000000") || string9.equals("")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardSync).setVisibility(View.GONE);
                            } else {
                                Button button18 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardSync);
                                button18.setTag(13);
                                button18.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // The sync row appears only with a local SQLite store and at least one
                            // of guid5, guid6, guid7 or guid8 set to something other than empty or
                            // the all-zero constant.
                            if (!AppOptions.isSqliteLocal() || ((string6.equals("00000000-0000-0000-0000-000000000000") || string6.equals("")) && ((string7.equals("00000000-0000-0000-0000-000000000000") || string7.equals("")) && ((string8.equals("00000000-0000-0000-0000-000000000000") || string8.equals("")) && (string9.equals("00000000-0000-0000-0000-000000000000") || string9.equals("")))))) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardExtra1).setVisibility(View.GONE);
                            } else {
                                Button button19 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardExtra1);
                                button19.setTag(14);
                                button19.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // guid12 and guid13 each control one extra row, with tags 19 and 20,
                            // and no flag is tested for either.
                            if (string12.equals("00000000-0000-0000-0000-000000000000") || string12.equals("")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardExtra2).setVisibility(View.GONE);
                            } else {
                                Button button20 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardExtra2);
                                button20.setTag(19);
                                button20.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            if (string13.equals("00000000-0000-0000-0000-000000000000") || string13.equals("")) {
                                reportAdapter.dlgRptCard.findViewById(R.id.lytRptCardExtra3).setVisibility(View.GONE);
                            } else {
                                Button button21 = (Button) reportAdapter.dlgRptCard.findViewById(R.id.btnRptCardExtra3);
                                button21.setTag(20);
                                button21.setOnClickListener(new CardActionClickListener(reportAdapter, 0));
                            }
                            // Touching outside dismisses this dialog, unlike the inventory dialogs
                            // built in onItemClick, which stay open until a button is pressed.
                            reportAdapter.dlgRptCard.setCanceledOnTouchOutside(true);
                            // show is reached only right after a new dialog was built and wired. A
                            // dialog that is already showing is left untouched.
                            reportAdapter.dlgRptCard.show();
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure while building is logged here, for example a guid field that is null
                // when equals is called on it, or a view id missing from the layout.
                ArbGlobal.addError("Acc744", e);
            }
        }
        // The selection is updated only after the check above, so the first click on a row only
        // selects it and the dialog opens on the next click. It also runs after the dialog was
        // shown or an exception was logged.
        reportAdapter.selectedRow = i;
        // The redraw lets the adapter paint its rows with the new selectedRow.
        reportAdapter.notifyDataSetChanged();
    }

    /**
     * position i is the adapter position of the clicked row. view is read only by the fallback,
     * and adapterView and j are passed to onReportCardClick, which does not read them.
     */
    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // Each case ends in a return on every path, so no case falls through into the next. The
        // cases differ in whether the cast and the array indexing sit inside their try.
        switch (this.kind) {
            case 0:
                try {
                    // A first click selects the row and calls refreshUi. A second click calls
                    // loadAccounts(false) unless the adapter is read-only, in which case it does
                    // nothing. Kinds 0, 3 and 4 all log as Acc041, so the log code alone does not
                    // tell them apart.
                    AccountItemAdapter accountItemAdapter = (AccountItemAdapter) this.target;
                    if (accountItemAdapter.selectedPosition != i) {
                        accountItemAdapter.selectedPosition = i;
                        accountItemAdapter.refreshUi();
                    } else if (!accountItemAdapter.readOnly) {
                        accountItemAdapter.loadAccounts(false);
                    }
                } catch (Exception e2) {
                    ArbGlobal.addError("Acc041", e2);
                }
                return;
            case 1:
                // This cast is outside the try, so a target of another type throws out of
                // onItemClick.
                DbConnectionAdapter dbConnectionAdapter = (DbConnectionAdapter) this.target;
                try {
                    if (dbConnectionAdapter.selectedIndex != i) {
                        dbConnectionAdapter.selectedIndex = i;
                        // A failure to redraw is logged separately so the save button state is
                        // still refreshed.
                        try {
                            dbConnectionAdapter.notifyDataSetChanged();
                        } catch (Exception e3) {
                            ArbGlobal.addError("DB166", e3);
                        }
                        // A failure in reloadSettingOffline is caught by the outer handler and
                        // logged as DB281, after the new index was already stored.
                        dbConnectionAdapter.reloadSettingOffline();
                        return;
                    }
                    // A second click on the selected slot reloads the spinner instead of
                    // reselecting.
                    dbConnectionAdapter.parentSpinner.connectSelected();
                    return;
                } catch (Exception e4) {
                    ArbGlobal.addError("DB281", e4);
                    return;
                }
            case 2:
                // Kind 2 has no try at all. A target of another type, an index outside items, or a
                // callback target that is not a SearchableListScreen throws to the caller.
                TreeAdapter treeAdapter = (TreeAdapter) this.target;
                if (treeAdapter.selectedRow == i) {
                    // The row is read before selectedRow is overwritten, but both refer to i here
                    // because the two positions were equal.
                    RecordEntry dbNode = treeAdapter.items[i];
                    ActionDispatcher actionDispatcher = treeAdapter.dataSetWatcher;
                    // selectItem runs only on the second click and only when a callback is
                    // attached; the selection and refresh happen regardless.
                    if (actionDispatcher != null) {
                        ((SearchableListScreen) actionDispatcher.target).selectItem(dbNode);
                    }
                }
                treeAdapter.selectedRow = i;
                treeAdapter.refresh();
                return;
            case 3:
                try {
                    // Same pattern as kind 0. The second click opens the edit dialog with false,
                    // unless the adapter is read-only.
                    AssemblyMaterialsAdapter assemblyMaterialsAdapter = (AssemblyMaterialsAdapter) this.target;
                    if (assemblyMaterialsAdapter.selectedRow != i) {
                        assemblyMaterialsAdapter.selectedRow = i;
                        assemblyMaterialsAdapter.refresh();
                    } else if (!assemblyMaterialsAdapter.readOnly) {
                        assemblyMaterialsAdapter.showEditDialog(false);
                    }
                } catch (Exception e5) {
                    ArbGlobal.addError("Acc041", e5);
                }
                return;
            case 4:
                try {
                    // A first click stores the index and calls refresh3. A second click calls
                    // openSelectedItem with no read-only test.
                    BillItemsAdapter billItemsAdapter = (BillItemsAdapter) this.target;
                    if (billItemsAdapter.selectedIndex != i) {
                        billItemsAdapter.selectedIndex = i;
                        billItemsAdapter.refresh3();
                    } else {
                        billItemsAdapter.openSelectedItem();
                    }
                    return;
                } catch (Exception e6) {
                    ArbGlobal.addError("Acc041", e6);
                    return;
                }
            case 5:
                // Only showDialog is guarded. The cast and the selection path have no try, so
                // their failures reach the caller.
                JournalLineAdapter journalLineAdapter = (JournalLineAdapter) this.target;
                if (journalLineAdapter.position != i) {
                    journalLineAdapter.position = i;
                    journalLineAdapter.notifyDataSetChanged();
                    return;
                }
                try {
                    journalLineAdapter.showDialog();
                    return;
                } catch (Exception e7) {
                    ArbGlobal.addError("Acc535", e7);
                    return;
                }
            case 6:
                // items is cast to SelectionFilter[] and indexed at i outside any try, so the
                // adapter must hold that array type and a valid row.
                PartListAdapter partListAdapter = (PartListAdapter) this.target;
                if (partListAdapter.selectedPosition != i) {
                    partListAdapter.selectedPosition = i;
                    SelectionFilter compareFilters = ((SelectionFilter[]) partListAdapter.items)[i];
                    // The row type picks the action. Types 2 and 3 open an sms address, 4 opens a
                    // map search, 5 copies to the clipboard, and any other type only redraws.
                    int i5 = compareFilters.type;
                    // Unlike the other list kinds, the action fires on the click that moves the
                    // selection to a new row. Clicking the already selected row does nothing.
                    if (i5 == 3 || i5 == 2) {
                        String str = compareFilters.label;
                        try {
                            // The answer is trimmed before use, and a blank answer starts no
                            // activity.
                            String trim = str.trim();
                            if (!trim.equals("")) {
                                // The label is appended after the sms scheme. For example, a label
                                // of " 555 " is trimmed and gives the address sms:555.
                                partListAdapter.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("sms:" + trim)));
                            }
                        } catch (Exception e8) {
                            ArbGlobal.addError("Acc466", e8);
                        }
                    } else if (i5 == 4) {
                        String str2 = compareFilters.label;
                        try {
                            // The answer is URL-encoded into the maps search query, not trimmed.
                            ArbInternet.openURL(partListAdapter.context, "http://maps.google.com/maps?q=" + Uri.encode(str2));
                        } catch (Exception e9) {
                            ArbGlobal.addError("Acc466", e9);
                        }
                    } else if (i5 == 5) {
                        String str3 = compareFilters.label;
                        try {
                            // The untrimmed label is copied to the clipboard through the adapter's
                            // context.
                            ArbSystem.copyToClipboard(partListAdapter.context, str3);
                        } catch (Exception e10) {
                            ArbGlobal.addError("Acc754", e10);
                        }
                    }
                    // Each action has its own catch, so a failed intent or clipboard copy still
                    // lets the list redraw with the new selection.
                    try {
                        partListAdapter.notifyDataSetChanged();
                        return;
                    } catch (Exception e11) {
                        ArbGlobal.addError("Acc325", e11);
                        return;
                    }
                }
                return;
            case 7:
                // Kind 7 repeats kind 6 with the same type codes and log codes. The only
                // difference is that activities start through the context cast to MapDelivery.
                PartListAdapter partListAdapter2 = (PartListAdapter) this.target;
                if (partListAdapter2.selectedPosition != i) {
                    partListAdapter2.selectedPosition = i;
                    SelectionFilter compareFilters2 = ((SelectionFilter[]) partListAdapter2.items)[i];
                    int i6 = compareFilters2.type;
                    if (i6 == 3 || i6 == 2) {
                        // In this kind the adapter's ctx must be a MapDelivery. The cast sits
                        // outside the try blocks, so any other context throws out of onItemClick.
                        MapDelivery mapDelivery = (MapDelivery) partListAdapter2.context;
                        String str4 = compareFilters2.label;
                        try {
                            String trim2 = str4.trim();
                            if (!trim2.equals("")) {
                                mapDelivery.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("sms:" + trim2)));
                            }
                        } catch (Exception e12) {
                            ArbGlobal.addError("Acc466", e12);
                        }
                    } else if (i6 == 4) {
                        // For type 4, the MapDelivery cast is likewise outside the try, so a
                        // different context throws here too.
                        MapDelivery mapDelivery2 = (MapDelivery) partListAdapter2.context;
                        String str5 = compareFilters2.label;
                        try {
                            ArbInternet.openURL(mapDelivery2, "http://maps.google.com/maps?q=" + Uri.encode(str5));
                        } catch (Exception e13) {
                            ArbGlobal.addError("Acc466", e13);
                        }
                    } else if (i6 == 5) {
                        // For type 5, the copy also goes through the MapDelivery cast, so the same
                        // type rule applies.
                        MapDelivery mapDelivery3 = (MapDelivery) partListAdapter2.context;
                        String str6 = compareFilters2.label;
                        try {
                            ArbSystem.copyToClipboard(mapDelivery3, str6);
                        } catch (Exception e14) {
                            ArbGlobal.addError("Acc754", e14);
                        }
                    }
                    try {
                        partListAdapter2.notifyDataSetChanged();
                        return;
                    } catch (Exception e15) {
                        ArbGlobal.addError("Acc325", e15);
                        return;
                    }
                }
                return;
            case 8:
                try {
                    // Unlike most kinds, every click acts: any click on a non-null row both adds a
                    // unit, when there is room, and selects the row. A position outside items is
                    // caught and logged as Acc092.
                    SavedPosItemsAdapter posItemsAdapter2 = (SavedPosItemsAdapter) this.target;
                    PosItemRow item = posItemsAdapter2.items[i];
                    // Null slots in items are ignored without changing the selection.
                    if (item != null) {
                        double d2 = item.qty;
                        double d3 = item.enteredQty;
                        // Adds one unit per click only while added is below quantity. For example,
                        // with quantity 3 and added 2, one click gives 3 and the next leaves it at
                        // 3. The row is selected even when nothing is added.
                        if (d2 > d3) {
                            item.enteredQty = d3 + 1.0d;
                        }
                        posItemsAdapter2.selectedIndex = i;
                        try {
                            Activity activity2 = posItemsAdapter2.activity;
                            if (activity2 != null) {
                                // The redraw is posted as UiUpdateTask3 action 4. Without an
                                // activity, the entered quantity and selection still change but
                                // nothing is posted.
                                activity2.runOnUiThread(new UiUpdateTask3(posItemsAdapter2, 4));
                            }
                        } catch (Exception e22) {
                            ArbGlobal.addError("Acc1229", e22);
                        }
                    }
                    return;
                } catch (Exception e23) {
                    ArbGlobal.addError("Acc092", e23);
                    return;
                }
            case 9:
                // There is no select-then-act step: every click copies the row's currency code and
                // cost into the form. An out-of-range row is caught and logged as Acc1191.
                ExchangeCurrencies exchangeCurrencies = (ExchangeCurrencies) this.target;
                try {
                    // latinText of the clicked rate is the key passed to selectByGuid, and its
                    // price fills totalEdit. rates[i] is read once for each.
                    exchangeCurrencies.currencySpinner.selectByGuid(exchangeCurrencies.rateAdapter.rates[i].latinText);
                    exchangeCurrencies.totalEdit.setDouble(exchangeCurrencies.rateAdapter.rates[i].price);
                    CurrencyAdapter currencyAdapter = exchangeCurrencies.rateAdapter;
                    try {
                        // The redraw is posted as UiUpdateTask3 action 9. Its failure is logged
                        // separately as Acc1230, after the form has already been filled.
                        currencyAdapter.context.runOnUiThread(new UiUpdateTask3(currencyAdapter, 9));
                        return;
                    } catch (Exception e24) {
                        ArbGlobal.addError("Acc1230", e24);
                        return;
                    }
                } catch (Exception e25) {
                    ArbGlobal.addError("Acc1191", e25);
                    return;
                }
            case 10:
                // Only the dialog building has a try here. The cast, the selection path and the
                // pattern check run unguarded.
                MaterialsAdapter materialsAdapter = (MaterialsAdapter) this.target;
                if (materialsAdapter.selectedPosition != i) {
                    materialsAdapter.selectedPosition = i;
                    // Moving the selection checks no pattern settings, so any row can be selected
                    // even while the inventory patterns are unset.
                    materialsAdapter.refreshOnUiThread();
                } else if (!SettingsActivity.patternsStoreOut.equals("00000000-0000-0000-0000-000000000000") && !SettingsActivity.patternsStoreIn.equals("00000000-0000-0000-0000-000000000000")) {
                    ListMaterials listMaterials = materialsAdapter.activity;
                    // The same Integer 1 tags both the quantity box and the save button.
                    Integer saveTag = 1;
                    BalanceLine[] materialsStateArr = materialsAdapter.items;
                    // appType 2 silently skips the dialog on a second click.
                    if (AppStorage.appType != 2) {
                        try {
                            Dialog dialog3 = materialsAdapter.dialog;
                            // Building is skipped while the previous dialog still shows, so a
                            // quick repeat click cannot open a second one.
                            if (dialog3 == null || !dialog3.isShowing()) {
                                materialsAdapter.dialog = new LocalizedDialog(listMaterials, R.layout.dialog_inventory_material, R.string.inventory_material_title);
                                materialsAdapter.dialog.applyAutoArabicLayout(true);
                                materialsAdapter.noteEdit = (ArbDBEditText) materialsAdapter.dialog.findViewById(R.id.edInventoryMain);
                                // The fields are filled from items[selectedPosition], which equals
                                // i on this path.
                                materialsAdapter.noteEdit.setText(materialsStateArr[materialsAdapter.selectedPosition].materialCode);
                                materialsAdapter.noteEdit.setReadOnly();
                                materialsAdapter.unitSpinner = (Spinner) materialsAdapter.dialog.findViewById(R.id.spInventoryPrice);
                                String materialGuid = materialsStateArr[materialsAdapter.selectedPosition].materialGuid;
                                try {
                                    // The price adapter is built for the row's material with fixed
                                    // extra arguments. It is kept in editor as well as set on the
                                    // unit spinner.
                                    UnitPriceAdapter priceTypeAdapter = materialsAdapter.editor = new UnitPriceAdapter(listMaterials, materialGuid, "PriceNull", "00000000-0000-0000-0000-000000000000");
                                    materialsAdapter.unitSpinner.setAdapter(priceTypeAdapter);
                                    // A defaultIndex of 0 leaves the spinner at its first entry.
                                    int selectedIndex = materialsAdapter.editor.defaultIndex;
                                    if (selectedIndex != 0) {
                                        materialsAdapter.unitSpinner.setSelection(selectedIndex);
                                    }
                                } catch (Exception e16) {
                                    // A failure here is logged as Acc416, and building goes on, so
                                    // the dialog can still open.
                                    ArbGlobal.addError("Acc416", e16);
                                }
                                // This second setSelection overrides the adapter's selectedIndex
                                // chosen above, so the row's stored priceIndex always wins. It
                                // runs even when building the adapter failed.
                                materialsAdapter.unitSpinner.setSelection(materialsStateArr[materialsAdapter.selectedPosition].unitId);
                                // barcodeEdit shows the row's qty, formatted by
                                // AppStorage.formatNumber, and is read-only like the code box.
                                materialsAdapter.barcodeEdit = (ArbDBEditText) materialsAdapter.dialog.findViewById(R.id.edInventoryAmount);
                                materialsAdapter.barcodeEdit.setText(AppStorage.formatNumber(materialsStateArr[materialsAdapter.selectedPosition].qty));
                                materialsAdapter.barcodeEdit.setReadOnly();
                                materialsAdapter.qtyEdit = (ArbDBEditText) materialsAdapter.dialog.findViewById(R.id.edInventoryQuantity);
                                // The quantity box starts empty each time the dialog opens. The
                                // save button carries tag 1 and cancel carries tag 0, both handled
                                // by ClickActionListener kind 19.
                                materialsAdapter.qtyEdit.setText("");
                                materialsAdapter.qtyEdit.setTag(saveTag);
                                // ItemSelectionDispatcher kind 12 is attached to the unit spinner,
                                // so a unit picked in the dialog is handled with access to this
                                // adapter.
                                materialsAdapter.unitSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(materialsAdapter, 12));
                                Button button24 = (Button) materialsAdapter.dialog.findViewById(R.id.btnInventoryOk);
                                button24.setTag(saveTag);
                                button24.setOnClickListener(new ClickActionListener(materialsAdapter, 19));
                                Button button25 = (Button) materialsAdapter.dialog.findViewById(R.id.btnInventoryCancel);
                                button25.setTag(0);
                                button25.setOnClickListener(new ClickActionListener(materialsAdapter, 19));
                                // Outside touches do not dismiss this dialog, so it closes only
                                // through its buttons.
                                materialsAdapter.dialog.setCanceledOnTouchOutside(false);
                                materialsAdapter.dialog.show();
                            }
                        } catch (Exception e17) {
                            // Acc708 is shared with the inventory row dialog of kind 11.
                            ArbGlobal.addError("Acc708", e17);
                        }
                    }
                } else {
                    AppContext.showMessage(R.string.msg_choose_inventory_patterns);
                }
                return;
            case 11:
                InventoryRowAdapter inventoryRowAdapter = (InventoryRowAdapter) this.target;
                // The old selection is captured before it is updated. In the else branch it equals
                // i, so the dialog reads the clicked row.
                int i10 = inventoryRowAdapter.selectedPosition;
                if (i10 != i) {
                    inventoryRowAdapter.selectedPosition = i;
                    try {
                        // Only a failure to post is logged, as Acc1232. The new selection is
                        // already stored by then.
                        inventoryRowAdapter.owner.runOnUiThread(new UiUpdateTask3(inventoryRowAdapter, 24));
                    } catch (Exception e17) {
                        ArbGlobal.addError("Acc1232", e17);
                    }
                } else {
                    TransactionRow[] transactionRowArr = inventoryRowAdapter.rows;
                    try {
                        Dialog dialog2 = inventoryRowAdapter.rowCallback;
                        if (dialog2 == null || !dialog2.isShowing()) {
                            // The dialog is kept in rowCallback, so a click while it still shows
                            // does nothing.
                            inventoryRowAdapter.rowCallback = new LocalizedDialog(inventoryRowAdapter.owner, R.layout.dialog_inventory_row, R.string.inventory_row_title);
                            inventoryRowAdapter.rowCallback.applyAutoArabicLayout(true);
                            inventoryRowAdapter.firstEdit = (ArbDBEditText) inventoryRowAdapter.rowCallback.findViewById(R.id.edInventoryMain);
                            inventoryRowAdapter.firstEdit.setText(transactionRowArr[i10].code);
                            inventoryRowAdapter.firstEdit.setReadOnly();
                            ArbDBEditText arbDBEditText = (ArbDBEditText) inventoryRowAdapter.rowCallback.findViewById(R.id.edInventoryAmount);
                            inventoryRowAdapter.secondEdit = arbDBEditText;
                            // The amount box stays editable, unlike the code box. Save carries tag
                            // 1 and cancel carries tag 0, both handled by ClickActionListener kind
                            // 21, and an outside touch does not close this dialog.
                            arbDBEditText.setText(AppStorage.formatNumber(transactionRowArr[i10].amount));
                            Button button22 = (Button) inventoryRowAdapter.rowCallback.findViewById(R.id.btnInventoryOk);
                            button22.setTag(1);
                            button22.setOnClickListener(new ClickActionListener(inventoryRowAdapter, 21));
                            Button button23 = (Button) inventoryRowAdapter.rowCallback.findViewById(R.id.btnInventoryCancel);
                            button23.setTag(0);
                            button23.setOnClickListener(new ClickActionListener(inventoryRowAdapter, 21));
                            inventoryRowAdapter.rowCallback.setCanceledOnTouchOutside(false);
                            inventoryRowAdapter.rowCallback.show();
                        }
                        return;
                    } catch (Exception e18) {
                        ArbGlobal.addError("Acc708", e18);
                        return;
                    }
                }
                return;
            case 12:
                // Two fields track this list: previousPosition is the selection, and position is
                // the row the dialog edits. There is no try, so a failure in showDialog reaches
                // the caller.
                MovementListAdapter movementListAdapter = (MovementListAdapter) this.target;
                if (movementListAdapter.previousPosition != i) {
                    // Disabled rows can never become the selection. A second click on the selected
                    // row opens its line dialog.
                    if (movementListAdapter.rows[i].isVisible) {
                        movementListAdapter.previousPosition = i;
                        movementListAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                // The second click edits the row in the adapter's line dialog (rows[position]).
                movementListAdapter.position = i;
                movementListAdapter.showDialog();
                return;
            case 13:
                PosItemAdapter orderAdapter = (PosItemAdapter) this.target;
                // Only selection changes here; clicking the selected row again has no action.
                if (orderAdapter.selectedIndex != i) {
                    orderAdapter.selectedIndex = i;
                    try {
                        // DispatchRunnable action 0 is posted to the activity's UI thread after
                        // the index changes. A failure to post is logged as Acc1233.
                        orderAdapter.activity.runOnUiThread(new DispatchRunnable(orderAdapter, 0));
                        return;
                    } catch (Exception e19) {
                        ArbGlobal.addError("Acc1233", e19);
                        return;
                    }
                }
                return;
            case 14:
                MultiListAdapter multiListAdapter = (MultiListAdapter) this.target;
                // In this kind, rowCount holds the selected position and is not a count. items
                // holds the EmployeePermanence activity and context the PermanenceRecord array,
                // and the casts below follow these roles.
                int i11 = multiListAdapter.rowCount;
                if (i11 != i) {
                    multiListAdapter.rowCount = i;
                    try {
                        ((EmployeePermanence) multiListAdapter.items).runOnUiThread(new DispatchRunnable(multiListAdapter, 3));
                        return;
                    } catch (Exception e20) {
                        ArbGlobal.addError("Acc1234", e20);
                        return;
                    }
                }
                Activity activity = (EmployeePermanence) multiListAdapter.items;
                // A second click opens the permanence card unless the previous selection is -1 or
                // MSSQL sync is enabled.
                if (i11 == -1 || AppOptions.isMssqlSyncEnabled()) {
                    return;
                }
                try {
                    Intent intent = new Intent(activity, CardPermanences.class);
                    // rowCount equals i here, so the clicked row's record supplies the GUID extra
                    // of the card activity.
                    intent.putExtra("GUID", ((PermanenceRecord[]) multiListAdapter.context)[multiListAdapter.rowCount].guid);
                    activity.startActivity(intent);
                    return;
                } catch (Exception e21) {
                    ArbGlobal.addError("Acc090", e21);
                    // If the card fails to open, the adapter status is reset to 0.
                    multiListAdapter.highlightColor = 0;
                    return;
                }
            case 15:
                // The editor on the second click needs both the adapter's editable flag and the
                // row's own isEditable flag. There is no try, so errors reach the caller.
                PosItemsAdapter posItemsAdapter = (PosItemsAdapter) this.target;
                int i12 = posItemsAdapter.selectedIndex;
                if (i12 != i) {
                    posItemsAdapter.selectedIndex = i;
                    posItemsAdapter.refresh();
                    return;
                } else if (posItemsAdapter.editable && posItemsAdapter.items[i12].isEditable) {
                    posItemsAdapter.showItemEditor();
                    return;
                } else {
                    return;
                }
            case 16:
                // Kind 16 is the only case moved into its own method. It receives all four
                // arguments but reads only i.
                onReportCardClick(adapterView, view, i, j);
                return;
            case 17:
                // Kind 17 only moves the selection and redraws; no click triggers an action. A
                // redraw failure is logged as Acc325, as in kinds 6 and 7.
                PartListAdapter partListAdapter3 = (PartListAdapter) this.target;
                if (partListAdapter3.selectedPosition != i) {
                    partListAdapter3.selectedPosition = i;
                    try {
                        partListAdapter3.notifyDataSetChanged();
                    } catch (Exception e26) {
                        ArbGlobal.addError("Acc325", e26);
                    }
                }
                return;
            case 18:
                // itemCount holds the selected position here, and context is the
                // ReconciliationBalance activity.
                MultiListAdapter multiListAdapter3 = (MultiListAdapter) this.target;
                if (multiListAdapter3.itemCount != i) {
                    multiListAdapter3.itemCount = i;
                    try {
                        ((ReconciliationBalance) multiListAdapter3.context).runOnUiThread(new DispatchRunnable(multiListAdapter3, 14));
                    } catch (Exception e27) {
                        ArbGlobal.addError("Acc1235", e27);
                    }
                } else {
                    // A second click asks for confirmation in a dialog that cannot be cancelled by
                    // back or outside touch. Only the positive button runs ConfirmDialogDispatcher
                    // action 10 (delete the row).
                    ReconciliationBalance reconciliationBalance = (ReconciliationBalance) multiListAdapter3.context;
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(reconciliationBalance);
                        // The message and both button labels come from the activity's getLang, so
                        // they follow its language setting.
                        builder.setMessage(reconciliationBalance.getLang(R.string.msg_reconciliation_confirm));
                        builder.setCancelable(false);
                        builder.setPositiveButton(reconciliationBalance.getLang(R.string.btn_yes_confirm), new ConfirmDialogDispatcher(multiListAdapter3, 10));
                        // The cancel button gets its own listener with code 10, separate from the
                        // positive action.
                        builder.setNegativeButton(reconciliationBalance.getLang(R.string.btn_cancel_confirm), new DialogClickListener4(10));
                        builder.create().show();
                    } catch (Exception e28) {
                        ArbGlobal.addError("Acc809", e28);
                    }
                }
                return;
            case 19:
                // A failure, such as an index outside items, is logged as Acc1174. Any step that
                // already ran, such as setting selected, stays in effect.
                SettingRename settingRename = (SettingRename) this.target;
                try {
                    PickerAdapter renameListAdapter = settingRename.adapter;
                    // Every click selects directly and copies the row's subtitle and hint into the
                    // two edit boxes before the list redraws.
                    renameListAdapter.selected = i;
                    // items must be a DialogTexts array. subtitle goes to nameEdit and hint goes
                    // to codeEdit.
                    settingRename.nameEdit.setText(((DialogTexts[]) renameListAdapter.items)[i].subtitle);
                    settingRename.codeEdit.setText(((DialogTexts[]) settingRename.adapter.items)[i].hint);
                    settingRename.adapter.refresh();
                    return;
                } catch (Exception e29) {
                    ArbGlobal.addError("Acc1174", e29);
                    return;
                }
            case 20:
                // In this kind, itemCount holds the selected position, context is the VisitedList
                // activity, and items is the RecordValues array.
                MultiListAdapter multiListAdapter2 = (MultiListAdapter) this.target;
                try {
                    if (multiListAdapter2.itemCount != i) {
                        multiListAdapter2.itemCount = i;
                        try {
                            ((VisitedList) multiListAdapter2.context).runOnUiThread(new DispatchRunnable(multiListAdapter2, 27));
                            return;
                        } catch (Exception e30) {
                            ArbGlobal.addError("Acc1237", e30);
                            return;
                        }
                    }
                    // On a second click, a loader holding this dispatcher and the clicked position
                    // becomes the target of the customer dialog's callback.
                    ActionDispatcher actionDispatcher2 = new ActionDispatcher();
                    AccountTreeLoader accountTreeLoader = new AccountTreeLoader();
                    accountTreeLoader.accounts = this;
                    accountTreeLoader.count = i;
                    actionDispatcher2.target = accountTreeLoader;
                    String lang = ((VisitedList) multiListAdapter2.context).getLang(R.string.visited_list_title);
                    VisitedList visitedList = (VisitedList) multiListAdapter2.context;
                    RecordValues visitRecord = ((RecordValues[]) multiListAdapter2.items)[i];
                    // The dialog gets the visited list activity, the clicked record's code and
                    // unit, and the localized list title.
                    actionDispatcher2.showCustomerDialog(visitedList, visitRecord.code, visitRecord.unit, lang);
                    return;
                } catch (Exception e31) {
                    ArbGlobal.addError("Acc706", e31);
                    return;
                }
            default:
                // Any kind outside 0..20, including negative values, lands here and casts the
                // target to BluetoothDeviceDialog.
                BluetoothDeviceDialog bluetoothDeviceDialog = (BluetoothDeviceDialog) this.target;
                try {
                    // The clicked view must be a TextView. Its text is both compared with the
                    // placeholders and sliced for the address.
                    String charSequence = ((TextView) view).getText().toString();
                    // Both placeholder strings are read from the activity's resources again on
                    // every click.
                    String noneFound = bluetoothDeviceDialog.activity.getResources().getText(R.string.bluetooth_none_found).toString();
                    String noneSelected = bluetoothDeviceDialog.activity.getResources().getText(R.string.bluetooth_none_selected).toString();
                    Log.i("tag", charSequence);
                    // Placeholder rows are compared by their localized text. Clicking one changes
                    // nothing, but discovery is still cancelled below.
                    if (!charSequence.equals(noneFound) && !charSequence.equals(noneSelected)) {
                        // The device address is taken as the last 17 characters of the row text,
                        // the length of a colon-separated address such as "AA:BB:CC:DD:EE:FF" (six
                        // pairs plus five colons). Shorter text throws, and the empty catch below
                        // swallows it, so discovery is then not cancelled.
                        String address = charSequence.substring(charSequence.length() - 17);
                        // When a handler is set, its target must be a PrinterClickListener, whose
                        // printers screen receives the address in serverEdit. Without a handler
                        // the address is dropped, but the dialog still closes.
                        ActionDispatcher actionDispatcher3 = bluetoothDeviceDialog.deviceClickHandler;
                        if (actionDispatcher3 != null) {
                            ((PrinterClickListener) actionDispatcher3.target).printers.serverEdit.setText(address);
                        }
                        // Only a device row closes the dialog. A placeholder row leaves it open
                        // for another pick.
                        bluetoothDeviceDialog.dialog.dismiss();
                    }
                    // Discovery is cancelled whenever a row is clicked, unless an exception
                    // occurred earlier in this block.
                    bluetoothDeviceDialog.bluetoothAdapter.cancelDiscovery();
                } catch (Exception unused) {
                }
                return;
        }
    }
}
