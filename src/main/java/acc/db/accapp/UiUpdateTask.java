/*
 * Runnable that performs one of several UI updates chosen by kind. target, value and extra are
 * cast to the types that branch needs. Kinds 0 to 5 each have a branch. Any other kind, including
 * the 6 set by the second constructor, appends messages to a RemoteSupport log. Each branch
 * catches and logs its own exceptions, so run never throws from inside a branch.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;
import pos.ui.TableStatusList;

public final class UiUpdateTask implements Runnable {
    /**
     * Untyped holders whose real type depends on kind. A mismatched object for a kind fails the
     * cast inside run.
     */
    public final Object target;
    public final Object value;
    public final Object extra;
    public final int kind;

    public UiUpdateTask(Object target, Object value, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                // Kind 3 links the posted entry from the cursor's first row, if any. It applies
                // the bill row when it is posted and always closes the cursor.
                final BondsSmart smartEdit = (BondsSmart) target;
                final ArbDbCursor cursorPosted = (ArbDbCursor) value;
                try {
                    cursorPosted.moveToFirst();
                    if (!cursorPosted.isAfterLast()) {
                        String guidEntry = cursorPosted.getGuid("EntryGUID");
                        int numberEntry = cursorPosted.getInt("EntryNum");
                        smartEdit.setEntryLink(numberEntry, guidEntry);
                    }
                    BillRow head = (BillRow) extra;
                    if (head.isPosted) {
                        BondsSmart.applyRecord(smartEdit, head);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc566", e);
                } finally {
                    try {
                        cursorPosted.close();
                    } catch (Exception ee) {
                        ArbGlobal.addError("Acc566", ee);
                    }
                }
                return;
            case 1:
                DbLookupEditText searchEdit = (DbLookupEditText) target;
                try {
                    // The first run with guidPending false only sets the flag. The listener is
                    // called only when the flag was already set.
                    boolean bIsGuidNull2 = searchEdit.guidPending;
                    if (!bIsGuidNull2) {
                        searchEdit.guidPending = true;
                    }
                    if (bIsGuidNull2) {
                        searchEdit.guidListener.onItemSelected(((AccountRow) value), (String) extra);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB195", e);
                }
                return;
            case 4:
                // Kind 4 puts the adapter into the MigrateBilling list. It shows the adapter's
                // total in the from field and the LineTotals total in the to field.
                MultiListAdapter adapter = (MultiListAdapter) value;
                BackgroundTask3 backTask = (BackgroundTask3) target;
                try {
                    ((MigrateBilling) backTask.context).listView.setAdapter(adapter);
                    ((MigrateBilling) backTask.context).fromEdit.setText(
                            AppStorage.formatAmount(adapter.getTotalAmount(), false));
                    ((MigrateBilling) backTask.context).toEdit.setText(
                            AppStorage.formatAmount(((LineTotals) extra).total, false));
                } catch (Exception e) {
                    ArbGlobal.addError("Acc526", e);
                }
                return;
            case 5:
                TableStatusList table2 = (TableStatusList) extra;
                final SearchDialog dialog = (SearchDialog) value;
                try {
                    // The picker handler is installed after the dialog is shown. An empty table
                    // closes the dialog right away.
                    dialog.showWithAdapter(table2, false);
                    table2.pickerHelper = new ActionDispatcher(this, 22);
                    if (table2.getCount() == 0) {
                        dialog.close();
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1216", e);
                }
                return;
            default:
                // The default branch appends the translated sms on a new line, then the translated
                // message if it is not empty, then scrolls to the bottom. With log "A", sms key s
                // and an empty message, the log becomes "A", a newline and the translation of s.
                String message = (String) value;
                String sms = (String) extra;
                RemoteSupport support = (RemoteSupport) target;
                try {
                    if (support.logText.getText().toString().isEmpty()) {
                        support.logText.setText(support.getLang(sms));
                    } else {
                        support.logText.setText(support.logText.getText().toString() + "\n" + support.getLang(sms));
                    }
                    if (!message.equals("")) {
                        support.logText.setText(support.logText.getText().toString() + "\n" + support.getLang(message));
                    }
                    support.scrollView.fullScroll(View.FOCUS_DOWN);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc247", e);
                }
                return;

            case 0:
                final NameCodeEditor editActivity = (NameCodeEditor) target;
                final ArbDbCursor cursorClient = (ArbDbCursor) value;
                try {
                    // Posts a UiUpdateTask5 for the current index before the fields are filled
                    // from the cursor.
                    editActivity.runOnUiThread(new UiUpdateTask5(editActivity, editActivity.currentIndex, false, 0));
                    if (editActivity.codeField != null)
                        editActivity.codeField.setText(cursorClient.getStr("Code"));
                    editActivity.nameField.setValueOrHint(cursorClient.getStr("Name"), editActivity.isPrivateRecord);
                    // The description shows LatinName only when it differs from Name; otherwise it
                    // is cleared.
                    if (!cursorClient.getStr("Name").equals(cursorClient.getStr(
                            "LatinName"))) {
                        editActivity.descriptionField.setValueOrHint(cursorClient.getStr("LatinName"), editActivity.isPrivateRecord);
                    } else {
                        editActivity.descriptionField.setText("");
                    }
                    editActivity.noteField.setValueOrHint(cursorClient.getStr("Notes"), editActivity.isPrivateRecord);
                    editActivity.defaultCheckBox.setChecked(cursorClient.getBool("IsView"));
                    if (editActivity.hasOrdColumn) {
                        editActivity.detailField.setInt(cursorClient.getInt("Ord"));
                    }
                    if (editActivity.hasColorButton) {
                        int color = cursorClient.getColor("Color");
                        editActivity.applyTitleColor(color);
                    }
                    if (!editActivity.extraColumn.equals("")) {
                        String str = "";
                        // The extra column is read in its own try, so a missing column logs DB048
                        // and leaves the remark empty instead of aborting the load.
                        try {
                            str = cursorClient.getStr(editActivity.extraColumn);
                        } catch (Exception e) {
                            ArbGlobal.addError("DB048", e);
                        }
                        editActivity.remarkField.setText(str);
                    }
                    editActivity.readExtraColumns(cursorClient);
                    if (editActivity.hasDetails) {
                        editActivity.loadDetails(((String) extra));
                    }
                    editActivity.onRecordLoaded();
                } catch (Exception e) {
                    // On failure the error is shown and the fields are cleared. The cursor is
                    // closed in either case.
                    ArbGlobal.addError("DB189", e);
                    editActivity.showMesDialog(e);
                    editActivity.clearFields(true);
                } finally {
                    cursorClient.close();
                }
                return;
            case 2:
                final ScrollView scrollView = (ScrollView) value;
                try {
                    // Only direct LinearLayout children of the scroll view are recoloured; other
                    // children are skipped.
                    for (int i = 0; i < scrollView.getChildCount(); i++) {
                        View childTemp = scrollView.getChildAt(i);
                        if (childTemp instanceof LinearLayout) {
                            LinearLayout linear = (LinearLayout) childTemp;
                            ((LayoutStyler) target).applyColorToLayout(linear, (ThemeColors[]) extra);
                        }
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB300", e);
                }
                return;
        }
    }

    /**
     * kind 6 has no case, so run takes the default branch. The second argument becomes extra, the
     * sms key, and the third becomes value, the message.
     */
    public UiUpdateTask(RemoteSupport target, String extra, String value) {
        kind = 6;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }
}
