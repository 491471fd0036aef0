/*
 * Runs a document save or a list reload off the UI thread for a BaseDocumentActivity, picked by
 * mode. Mode 0 validates the dialog view, then updates or inserts the document inside one database
 * transaction; on success it reloads the list and shows either a new document or the saved one.
 * Mode 1 only reloads the list. Both modes close the wait dialog for the given view when done.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class DocumentSaveThread extends Thread
{
    public final int mode;
    public final BaseDocumentActivity activity;
    public final boolean showMessage;
    public final boolean closeOnSuccess;
    public final View view;
    public final boolean isSave;

    /**
     * Mode 1 does a reload only. The two constructors differ just in parameter order, so swapping
     * the argument order changes which job runs.
     */
    public DocumentSaveThread(BaseDocumentActivity activity, boolean showMessage, boolean closeOnSuccess, boolean isSave, View view)
    {
	    mode = 1;
	    this.activity = activity;
	    this.showMessage = showMessage;
	    this.closeOnSuccess = closeOnSuccess;
	    this.isSave = isSave;
	    this.view = view;
    }

    /**
     * Mode 0 validates and saves, then reloads.
     */
    public DocumentSaveThread(BaseDocumentActivity activity, View view, boolean showMessage, boolean closeOnSuccess, boolean isSave)
    {
	    mode = 0;
	    this.activity = activity;
	    this.view = view;
	    this.showMessage = showMessage;
	    this.closeOnSuccess = closeOnSuccess;
	    this.isSave = isSave;
    }

	@Override
    public final void run()
    {
	    switch (mode)
	    {
		    case 0:
		    {
			    BaseDocumentActivity activity = this.activity;
			    View dialogView = view;
			    // A failed check ends the job before any transaction is opened.
			    if (!activity.checkBeforeSave(dialogView)) {
				    activity.closeDialogWait(dialogView);
				    return;
			    }
			    String currentGuid = activity.currentGuid;
			    int currentIndex = activity.currentIndex;
			    boolean refreshNeeded = false;

			    try
			    {
				    // The update or insert and afterInsert share one transaction, so a throw in
				    // any of them rolls back all of them.
				    AppContext.getDatabase().transactionBegin();
				    boolean saved = false;
				    // A false result from updateDocument sends the document down the insert path
				    // instead; on either path the guid and index are read again afterwards, so the
				    // refreshed screen uses the activity's values after the save.
				    boolean loadedOk = activity.updateDocument();
				    if (loadedOk) {
					    currentGuid = activity.currentGuid;
					    currentIndex = activity.currentIndex;
					    refreshNeeded = true;
				    } else {
					    saved = activity.insertDocument(false, false);
					    if (saved) {
						    currentGuid = activity.currentGuid;
						    currentIndex = activity.currentIndex;
						    refreshNeeded = true;
					    }
				    }
				    // saved is only set on the insert path, so afterInsert runs for new documents
				    // and never after an update.
				    if (refreshNeeded && saved) {
					    activity.afterInsert(currentGuid);
				    }
				    AppContext.getDatabase().transactionSuccess();
			    }
			    catch (Exception e)
			    {
				    ArbGlobal.addError("Acc021", e);
				    refreshNeeded = false;
				    AppContext.getDatabase().transactionRollback();
				    AppContext.handleSaveError(activity);
			    }
			    finally
			    {
				    // refreshNeeded is cleared when any step throws, so a rolled-back document is not shown. The wait
				    // dialog is closed on every path, including a failed checkBeforeSave.
				    if (refreshNeeded)
				    {
					    if (activity.isSimpleSearch) {
						    activity.loadAltList(showMessage, AppContext.listFilter, closeOnSuccess, isSave, activity.getListParams());
					    } else {
						    activity.loadList(showMessage, AppContext.listFilter, closeOnSuccess, isSave, activity.getListParams());
					    }
					    if (AppOptions.isNewAfterAdd) {
						    activity.startNewDocument();
					    } else {
						    activity.showDocument(currentIndex, currentGuid);
					    }
					    activity.refreshControls();
				    }
				    activity.closeDialogWait(dialogView);
			    }
			    return;
		    }
		    // Reload only: no validation and no transaction.
		    default:
		    {
			    View view = this.view;
			    BaseDocumentActivity screen = activity;
			    try
			    {
				    if (screen.isSimpleSearch)
					    screen.loadAltList(showMessage, AppContext.listFilter, closeOnSuccess, isSave, screen.getListParams());
				    else
					    screen.loadList(showMessage, AppContext.listFilter, closeOnSuccess, isSave, screen.getListParams());
			    }
			    catch (Exception e)
			    {
				    ArbGlobal.addError("Acc1130", e);
			    }
			    finally
			    {
				    screen.closeDialogWait(view);
			    }
			    return;
		    }
	    }
    }

}
