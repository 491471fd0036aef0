package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * actionType 0 opens the barcode scanner for a connection's QR code (request 6, read by
 * RecyclingDatabase.onActivityResult). Any other value closes the screen.
 */
public final class RecyclingDbClickListener implements View.OnClickListener
{
    public final int actionType;
    public final RecyclingDatabase database;

    public RecyclingDbClickListener(RecyclingDatabase database, int actionType)
    {
        this.actionType = actionType;
        this.database = database;
    }

    private void executeBackupRestore()
    {
        try
        {
            // Errors are logged and not rethrown, so a failed run leaves the screen open.
            AppContext.openBarcodeScanner(database);
        }

        catch(Exception e)
        {
            ArbGlobal.addError("Acc632", e);
        }
    }

    @Override
    public final void onClick(View v)
    {
        switch(actionType)
        {
            case 0:
                executeBackupRestore();
                break;
            default:
                database.finish();
                break;
        }
    }
}
