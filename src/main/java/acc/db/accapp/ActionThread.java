/*
 * Runs one record action off the UI thread for a BaseRecordActivity, chosen by mode: 0 saves
 * through saveNewRecord, 1 saves through saveRecord, and any other value first checks that the
 * current record is not referenced elsewhere and then deletes it. Each database change runs inside
 * a transaction from AppContext.getDatabase(), committed when the call returns and rolled back
 * when it throws. Every path closes the form's wait dialog exactly once and reports failures
 * through the form's dialogs. A successful save ends with BaseRecordActivity.checkCloseAfter, and
 * a successful delete posts a UiTask to the form's UI thread.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ActionThread extends Thread
{
    /**
     * Selects the branch in run: 0 and 1 are the two save paths, and any other value is the delete
     * path.
     */
    public final int mode;
    /**
     * Form whose state (currentGuid, items, tableName, showActions, isAttachment) and callbacks
     * run reads and calls from this background thread.
     */
    public final BaseRecordActivity form;

    public ActionThread(BaseRecordActivity form, int mode)
    {
        super();

        this.mode = mode;
        this.form = form;

    }

    @Override
    public final void run()
    {

        BaseRecordActivity form = this.form;
        int mode = this.mode;
        boolean saved = false;
        // Stays empty unless an exception is caught, so a save that merely returns false shows the
        // failure dialog with an empty detail.
        String mes = "";
        switch (mode)
        {
            case 0:
            {
                // When the connection check fails, the wait dialog is closed and nothing is saved
                // or reported by this method.
                if (!form.checkConnectionAndSave(null))
                {
                    form.closeDialogWait(null);

                }
                else
                {
                    try
                    {
                        AppContext.getDatabase().transactionBegin();
                        // Both flags are passed as true; only the boolean result decides which
                        // branch the finally block takes.
                        saved = form.saveNewRecord(true, true);

                        // Reached whenever saveNewRecord returns without throwing, so a false
                        // result is still committed.
                        AppContext.getDatabase().transactionSuccess();
                    }
                    catch (Exception e)
                    {
                        // Reset here because the exception may come from transactionSuccess after
                        // saveNewRecord had already returned true.
                        saved = false;
                        AppContext.getDatabase().transactionRollback();
                        ArbGlobal.addError("DB205", e);
                        mes = e.getMessage();
                        AppContext.isConnected(form);
                        // Only this save path tells the form about a failed save; mode 1 has no
                        // such call.
                        form.onSaveNewFailed();
                    }
                    finally
                    {
                        // The finally block runs after both the try and the catch, so the failure
                        // dialog covers a false return as well as an exception.
                        if (saved)
                        {
                            form.onPreSave(true, true);
                        }
                        else
                        {
                            form.showMesDialog(R.string.pos_msg_save_failed, mes);
                        }

                        // The wait dialog is closed before checkCloseAfter, which runs only after
                        // a successful save.
                        form.closeDialogWait(null);

                        if (saved)
                        {
                            BaseRecordActivity.checkCloseAfter(form);
                        }
                    }

                }

                break;
            }
            case 1:

            {

                if (!form.checkConnectionAndSave(null))
                {
                    form.closeDialogWait(null);
                }
                else
                {
                    try
                    {
                        AppContext.getDatabase().transactionBegin();
                        // Unlike mode 0, the first argument comes from form.showActions, and the
                        // same value is handed to onResetHook on success.
                        saved = form.saveRecord(form.showActions, true);


                        AppContext.getDatabase().transactionSuccess();
                    }
                    catch (Exception e)
                    {
                        saved = false;
                        AppContext.getDatabase().transactionRollback();
                        ArbGlobal.addError("DB206", e);
                        mes = e.getMessage();
                        AppContext.isConnected(form);
                    }
                    finally
                    {
                        if (saved)
                        {
                            form.onResetHook(form.showActions, true);
                        }
                        else
                        {
                            form.showMesDialog(R.string.pos_msg_save_failed, mes);

                        }

                        form.closeDialogWait(null);

                        if (saved)
                        {
                            BaseRecordActivity.checkCloseAfter(form);
                        }
                    }
                }


                break;
            }
            default:
            {
                // The delete path checks the connection with AppContext.isConnected instead of
                // checkConnectionAndSave.
                if (!AppContext.isConnected(form))
                {
                    form.closeDialogWait(null);
                }
                else
                {
                    // Becomes true from the attachment owner check, from any table that references
                    // the record, or from any exception during the scan; only a false value lets
                    // the delete run.
                    boolean isUsed = false;

                    try
                    {
                        if (!form.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                        {
                            // For attachments a false from checkRecordOwner blocks the delete; in
                            // that case this method shows no message and only closes the wait
                            // dialog.
                            if (form.isAttachment)
                            {
                                isUsed = !form.checkRecordOwner(form.currentGuid);
                            }
                        }
                        // Each StringPair names a table and a column that may point at currentGuid.
                        // The first table with a matching row blocks the delete and ends the loop.
                        if (!isUsed)
                        {
                            // A null items list skips the reference scan entirely.
                            if (form.items != null)
                                for (int j = 0; j < form.items.size(); j++)
                                {
                                    String tbName = ((StringPair) form.items.get(j)).first;
                                    String keyName = ((StringPair) form.items.get(j)).second;
                                    // An empty column name is derived from the form's table name
                                    // by dropping its last character and adding GUID, e.g.
                                    // tableName Materials gives MaterialGUID.
                                    if (keyName.equals(""))
                                    {
                                        keyName = form.tableName.substring(0, form.tableName.length() - 1) + "GUID";
                                    }

                                    String q = "select * from " + tbName + " where " + keyName + " = '" + form.currentGuid + "'";
                                    ArbDbCursor c = AppContext.getDatabase().rawQuery(q);

                                    c.moveToFirst();
                                    // Any row means the record is referenced; the rows are then
                                    // turned into a readable list for the message.
                                    if (c.getCountRow() > 0)
                                    {
                                        String m = ": " + form.getLang(tbName);
                                        String detailsGuids = "";
                                        while (c.isAfterLast() == false)
                                        {
                                            // Rows with a Name column add that name directly; rows
                                            // with a ParentGUID column, or rows of Bills or Pos,
                                            // add a quoted GUID to a comma-separated list that a
                                            // second query resolves.
                                            if (c.isFieldFound("Name"))
                                            {
                                                m += "\n" + c.getStr("Name");
                                            }
                                            else if (c.isFieldFound("ParentGUID"))
                                            {
                                                if (!detailsGuids.equals(""))
                                                    detailsGuids += ",";
                                                detailsGuids += "'" + c.getGuid("parentGUID") + "'";
                                            }
                                            else if (tbName.equals("Bills") || tbName.equals("Pos"))
                                            {
                                                if (!detailsGuids.equals(""))
                                                    detailsGuids += ",";
                                                detailsGuids += "'" + c.getGuid("GUID") + "'";
                                            }
                                            c.moveToNext();
                                        }

                                        if (!detailsGuids.equals(""))
                                        {
                                            String more = "";
                                            // The second query turns the collected GUIDs into a
                                            // pattern name and number for bills and POS documents,
                                            // a translated label and number for entry bonds, or a
                                            // material name for AssembleMaterial; for any other
                                            // table more stays empty and only names from the first
                                            // pass appear.
                                            if (tbName.equals("Bills") || tbName.equals("BillItems"))
                                            {
                                                more = " select BillsPatterns.Name, Bills.Number from Bills " +
                                                        " inner join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID " +
                                                        " where Bills.GUID in (" + detailsGuids + ") ";
                                            }
                                            else if (tbName.equals("Pos") || tbName.equals("PosItems"))
                                            {
                                                more = " select PosPatterns.Name, Pos.Number from Pos " +
                                                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
                                                        " where Pos.GUID in (" + detailsGuids + ")";

                                            }
                                            else if (tbName.equals("EntryBondsItems"))
                                            {
                                                more = " select '" + form.getLang("Entry Bond") + "' as Name, Number from EntryBonds " +
                                                        " where GUID in (" + detailsGuids + ")";

                                            }
                                            else if (tbName.equals("AssembleMaterial"))
                                            {
                                                more = " select Name, 0 as Number from Materials " +
                                                        " where GUID in (" + detailsGuids + ")";

                                            }
                                            if (!more.equals(""))
                                            {
                                                // The first cursor is closed before c is reassigned,
                                                // so the close further down releases the second
                                                // cursor.
                                                c.close();
                                                c = AppContext.getDatabase().rawQuery(more);
                                                c.moveToFirst();
                                                while (c.isAfterLast() == false)
                                                {
                                                    m += "\n" + c.getStr("Name");
                                                    // A number is appended only when positive, so
                                                    // AssembleMaterial rows, which select 0 as Number,
                                                    // show just the name.
                                                    if (c.getInt("Number") > 0)
                                                    {
                                                        m += ":" + c.getStr("Number");
                                                    }
                                                    c.moveToNext();
                                                }
                                            }
                                        }
                                        isUsed = true;
                                        // The dialog text is the translated in-use message, then
                                        // the table label, then one line per referencing row.
                                        form.showMesDialog(form.getLang(R.string.msg_record_in_use) + m);

                                        c.close();
                                        break;
                                    }
                                    c.close();

                                }
                        }
                    }
                    catch (Exception e)
                    {
                        // Any failure while checking blocks the delete; it is logged with the
                        // table name and no dialog is shown.
                        isUsed = true;
                        ArbGlobal.addError("DB457", e, form.tableName);
                    }

                    if (!isUsed)
                    {

                        try
                        {
                            AppContext.getDatabase().transactionBegin();

                            // The delete gets its own transaction, separate from the read-only
                            // checks above.
                            form.deleteCurrentRow();

                            AppContext.getDatabase().transactionSuccess();
                        }
                        catch (Exception e)
                        {
                            AppContext.getDatabase().transactionRollback();
                            mes = e.getMessage();
                            ArbGlobal.addError("DB207", e);
                            AppContext.isConnected(form);

                            form.closeDialogWait(null);
                            form.showMesDialog(R.string.msg_delete_failed, mes);

                            // Leaves the switch and so ends run; the wait dialog was already
                            // closed above, so the close below is skipped.
                            break;
                        }

                        form.closeDialogWait(null);
                        // Only a committed delete reaches this line, which posts a UiTask with
                        // code 4 to the form's UI thread.
                        form.runOnUiThread(new UiTask(this, 4));

                    }
                    else
                    {
                        form.closeDialogWait(null);
                    }

                }


                break;
            }
        }

    }
}
