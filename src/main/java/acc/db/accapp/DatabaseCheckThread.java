/*
 * Does one background job for a RecyclingDatabase screen, picked by mode. Mode 0 waits a second,
 * then posts RecyclingDatabaseTask 0 to the UI thread when checkNegativeStock returns false;
 * otherwise it imports and, if the import succeeds, sets countsMatch and posts task 1. Any other
 * mode exports; on success a maintenance screen first gets a backup file built and restored, then
 * DispatchRunnable 15 is posted. Each path logs its errors under its own code.
 */
package acc.db.accapp;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public final class DatabaseCheckThread extends Thread
{

    public final int mode;
    public final RecyclingDatabase activity;

    public DatabaseCheckThread(RecyclingDatabase database, int mode)
    {
        this.mode = mode;
        activity = database;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0:
                RecyclingDatabase database = activity;
                try
                {
                    Thread.sleep(1000L);
                    if (!RecyclingDatabase.checkNegativeStock(database)){
                        database.runOnUiThread(new RecyclingDatabaseTask(this, 0));
                    }else if (RecyclingDatabase.importDatabase(database)) {
                        database.countsMatch = true;
                        database.runOnUiThread(new RecyclingDatabaseTask(this, 1));
                    }
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc1147", e);
                }
                finally
                {
                    // Runs on every path, including a thrown check or import, so the progress
                    // dialog shown for the job does not stay open.
                    database.progressDialog.cancel();
                }
                return;
            default:
                RecyclingDatabase database1 = activity;
                try
                {
                    if (RecyclingDatabase.exportDatabase(database1))
                    {
                        if (database1.isMaintenance)
                        {
                            File backup = DatabaseBackup.createBackupFile(database1, database1.database, true, true);

                            AppContext.getDatabase().restoreDB(backup, "");
                        }
                        database1.runOnUiThread(new DispatchRunnable(this, 15));
                        // A false export falls through to the finally block and the return below
                        // without posting anything to the UI thread.
                        return;
                    }
                }
                catch (Exception e)
                {
                    ArbGlobal.addError("Acc1145", e);
                }
                finally
                {
                    database1.progressDialog.cancel();
                }
                return;
        }
    }
}
