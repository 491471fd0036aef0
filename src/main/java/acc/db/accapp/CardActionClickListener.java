/*
 * Handles clicks from several screens in one listener class, where the id given at construction
 * decides both how target is cast and what a click does. Id 0 runs report-card actions for a
 * ReportAdapter, and 1 sets the search mode of a MaterialSearchDialog. Ids 2 and 3 close a
 * SettingsActivity or a SettingFolder, 4 selects a PickerAdapter item, 5 copies a bundled report
 * template for StylePrint, and any other id sets the pay type on a ViewState. Most branches read
 * the clicked view's tag as the action or value, and catch errors and log them under their own
 * codes. A target of the wrong type for its id throws a ClassCastException out of onClick.
 */
package acc.db.accapp;

import acc.db.acclva.ActivationActivity;
import acc.db.acclva.ActivationRecordReport;
import acc.db.acclva.SalesActiveReport;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class CardActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and stays fixed for the life of the listener.
     */
    public final int id;
    /**
     * Held as Object and cast per branch, so it must have the type that the id expects.
     */
    public final Object target;

    public CardActionClickListener(Object object, int n) {
        this.id = n;
        this.target = object;
    }

    /**
     * Runs the report-card action named by the clicked view's tag on the row at
     * ReportAdapter.getScrollTarget, which is looked up again for every field read. The ifs are
     * not chained, but n holds one value, so at most one action runs; an unmatched tag does
     * nothing.
     */
    private final void handleReportAction(View view) {
        ReportAdapter reportAdapter = (ReportAdapter) this.target;
        try {
            // A null or non-Integer tag throws here and is logged as Acc1100; the card dialog is
            // still dismissed.
            int n = (Integer) view.getTag();
            if (n == 1) {
                reportAdapter.openBondEntry(reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid4);
            }
            if (n == 4) {
                // Card screens receive the row's GUID under the GUID extra, while the report
                // screens below get it as AccountGUID or MaterialGUID.
                Intent intent = new Intent(reportAdapter.preview, CardAccounts.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid2);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 11) {
                Intent intent = new Intent(reportAdapter.preview, CardEmployees.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid9);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 12) {
                // With MSSQL sync enabled this action returns without opening anything; the
                // finally block still dismisses the card dialog.
                if (AppOptions.isMssqlSyncEnabled()) {
                    return;
                }
                Intent intent = new Intent(reportAdapter.preview, CardPermanences.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid10);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 9) {
                Intent intent = new Intent(reportAdapter.preview, CardCustomers.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid3);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 17) {
                Intent intent = new Intent(reportAdapter.preview, CustomerAccountStatementReport.class);
                intent.putExtra("AccountGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid3);
                reportAdapter.preview.startActivity(intent);
            }
            // Tags 2, 3 and 4 all pass guid2, to the trial balance, the ledger and the account
            // card.
            if (n == 2) {
                Intent intent = new Intent(reportAdapter.preview, TrialBalanceReport.class);
                intent.putExtra("AccountGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid2);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 3) {
                Intent intent = new Intent(reportAdapter.preview, LedgerReport.class);
                intent.putExtra("AccountGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid2);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 15) {
                Intent intent = new Intent(reportAdapter.preview, ReconciliationBalance.class);
                intent.putExtra("AccountGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid11);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 5) {
                Intent intent = new Intent(reportAdapter.preview, CardMaterials.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid1);
                reportAdapter.preview.startActivity(intent);
            }
            // Bills, bond entries, POS entries and POS bonds are opened through ReportAdapter
            // methods rather than intents built here.
            if (n == 6) {
                reportAdapter.openBill(reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid6);
            }
            if (n == 7) {
                Intent intent = new Intent(reportAdapter.preview, MaterialsInventoryReport.class);
                intent.putExtra("MaterialGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid1);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 10) {
                Intent intent = new Intent(reportAdapter.preview, ArticleMovementReport.class);
                intent.putExtra("MaterialGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid1);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 8) {
                reportAdapter.openPosEntry(reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid5);
            }
            if (n == 13) {
                reportAdapter.openPosBond(reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid8);
            }
            if (n == 14) {
                // the first non-empty GUID is passed as the bill
                Intent intent = new Intent(reportAdapter.preview, RecordUsageStatusReport.class);
                // Precedence is the POS bill (guid5), then the POS bond (guid8), the bill (guid6)
                // and the linked bill (guid7). Blank and all-zero values are skipped. If every one is skipped,
                // the report starts with no BillGUID extra.
                if (!reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid5.equals("00000000-0000-0000-0000-000000000000") && !reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid5.equals("")) {
                    intent.putExtra("BillGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid5);
                } else if (!reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid8.equals("00000000-0000-0000-0000-000000000000") && !reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid8.equals("")) {
                    intent.putExtra("BillGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid8);
                } else if (!reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid6.equals("00000000-0000-0000-0000-000000000000") && !reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid6.equals("")) {
                    intent.putExtra("BillGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid6);
                } else if (!reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid7.equals("00000000-0000-0000-0000-000000000000") && !reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid7.equals("")) {
                    intent.putExtra("BillGUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid7);
                }
                // The report starts even when no GUID qualified; a null GUID field instead throws
                // in equals and goes to the catch, so nothing opens.
                reportAdapter.preview.startActivity(intent);
            }
            // Tags 16, 21 and 22 do nothing unless LicenseManager.isActivationPlan() is true; 16
            // and 21 pass the row's counter as ID, while 22 passes guid3 as GUID.
            if (n == 16 && LicenseManager.isActivationPlan()) {
                Intent intent = new Intent(reportAdapter.preview, ActivationActivity.class);
                intent.putExtra("ID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].counter);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 21 && LicenseManager.isActivationPlan()) {
                Intent intent = new Intent(reportAdapter.preview, ActivationRecordReport.class);
                intent.putExtra("ID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].counter);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 22 && LicenseManager.isActivationPlan()) {
                Intent intent = new Intent(reportAdapter.preview, SalesActiveReport.class);
                intent.putExtra("GUID", reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].guid3);
                reportAdapter.preview.startActivity(intent);
            }
            if (n == 18) {
                ReportPreview reportPreview = reportAdapter.preview;
                reportAdapter.rowStates[ReportAdapter.getScrollTarget(reportAdapter)].getClass();
                reportPreview.getClass();
            }
            // Tags 19 and 20 only ask for confirmation here: 20 shows the bond-restore message and
            // 19 the bill-restore message.
            if (n == 19 || n == 20) {
                AlertDialog.Builder builder = new AlertDialog.Builder(reportAdapter.preview);
                if (n == 20) {
                    builder.setMessage(reportAdapter.preview.getLang(R.string.rep_restore_bond_confirm));
                } else {
                    builder.setMessage(reportAdapter.preview.getLang(R.string.rep_restore_bill_confirm));
                }
                builder.setCancelable(false);
                // Yes hands this listener and the tag to DialogOptionClickListener with 2. Because
                // the dialog is not cancelable, one of its buttons must be pressed to close it.
                builder.setPositiveButton(reportAdapter.preview.getLang(R.string.btn_yes_confirm), new DialogOptionClickListener(this, n, 2));
                builder.setNegativeButton(reportAdapter.preview.getLang(R.string.btn_cancel_confirm), new DialogButtonListener(9));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
        catch (Exception exception) {
            ArbGlobal.addError("Acc1100", exception);
        }
        finally {
            // Runs on every path, including the early return and a caught error, so the card
            // dialog always closes.
            reportAdapter.dlgRptCard.dismiss();
        }
    }

    /**
     * Ids 0 to 5 each have their own target type, and every other id, negatives included, reaches
     * the ViewState branch.
     */
    @Override
    public final void onClick(View view) {
        int n = this.id;
        if (n != 0) {
            if (n != 1) {
                if (n != 2) {
                    if (n != 3) {
                        if (n != 4) {
                            if (n != 5) {
                                ViewState viewState = (ViewState) this.target;
                                try {
                                    // The tag of the clicked view is the pay type to select.
                                    n = (Integer) view.getTag();
                                    viewState.touchBase.paymentSpinner.setNumber(n);
                                    // The pay dialog opens only when the calculator-after-printing
                                    // setting is on and the view state's index is 0; otherwise
                                    // onCashChanged runs with true as its last argument. The
                                    // adapter is then dismissed, unless an exception came first.
                                    if (SettingsActivity.isShowCalculatorAfterPrinting && viewState.index == 0) {
                                        viewState.touchBase.showPayDialog(viewState.amount, viewState.view, viewState.selected, viewState.visible, viewState.dirty, viewState.enabled);
                                    } else {
                                        viewState.touchBase.onCashChanged(viewState.view, viewState.selected, viewState.enabled, viewState.visible, viewState.dirty, true);
                                    }
                                    viewState.adapter.dismiss();
                                }
                                catch (Exception exception) {
                                    ArbGlobal.addError("Acc639", exception);
                                }
                            } else {
                                StylePrint stylePrint = (StylePrint) this.target;
                                try {
                                    String tag = (String) view.getTag();
                                    // The tag names a template under reports/ in the app assets,
                                    // with .rpg appended. Its stream is saved to the StylePrint
                                    // report file before the screen finishes; a missing asset is
                                    // logged as Acc769 and the screen stays open.
                                    AppStorage.saveReportStream(AppContext.mainActivity.getAssets().open("reports/" + tag + ".rpg"), stylePrint.reportFile);
                                    stylePrint.finish();
                                }
                                catch (Exception exception) {
                                    ArbGlobal.addError("Acc769", exception);
                                }
                            }
                        } else {
                            PickerAdapter pickerAdapter = (PickerAdapter) this.target;
                            try {
                                n = (Integer) view.getTag();
                                // An item is accepted only with a non-negative index, a non-null
                                // entry and a title that is neither empty nor this GUID literal;
                                // otherwise the click is ignored. An index past the end throws and
                                // is logged as Acc217. items must hold a DialogTexts array.
                                if (n >= 0 && ((DialogTexts[]) pickerAdapter.items)[n] != null && !((DialogTexts[]) pickerAdapter.items)[n].title.equals("") && !((DialogTexts[]) pickerAdapter.items)[n].title.equals("00000000-0000-0000-0000-000000000000")) {
                                    // The selection is stored and the list refreshed before the
                                    // confirmation for that title is shown.
                                    pickerAdapter.selected = n;
                                    pickerAdapter.refreshOnUi();
                                    pickerAdapter.showConfirm(((DialogTexts[]) pickerAdapter.items)[n].title);
                                }
                            }
                            catch (Exception exception) {
                                ArbGlobal.addError("Acc217", exception);
                            }
                        }
                    } else {
                        ((SettingFolder) this.target).closeActivity();
                    }
                } else {
                    ((SettingsActivity) this.target).finish();
                }
            } else {
                MaterialSearchDialog materialSearchDialog = (MaterialSearchDialog) this.target;
                try {
                    n = (Integer) view.getTag();
                    // Tags 2 to 5 are passed straight through as the search mode; 0 and any other
                    // tag close the dialog.
                    if (n == 2) {
                        materialSearchDialog.setSearchMode(2);
                    } else if (n == 3) {
                        materialSearchDialog.setSearchMode(3);
                    } else if (n == 4) {
                        materialSearchDialog.setSearchMode(4);
                    } else if (n == 5) {
                        materialSearchDialog.setSearchMode(5);
                    } else if (n == 0) {
                        materialSearchDialog.dialog.dismiss();
                    } else {
                        materialSearchDialog.dialog.dismiss();
                    }
                }
                catch (Exception exception) {
                    ArbGlobal.addError("Acc300", exception);
                }
            }
        } else {
            handleReportAction(view);
        }
    }
}
