/*
 * Handles clicks on the manual inventory screen by mode. Mode 0 opens the barcode scanner for the
 * inventory activity. Mode 1 pops up an InventoryMenu anchored to the clicked view. Any other mode
 * calls loadInventory with the all-zero GUID and true.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

public final class InventoryClickListener implements View.OnClickListener
{
    public final int mode;
    public final ManualInventory inventory;

    public InventoryClickListener(ManualInventory itemsTranctivity,int m)
    {
        mode=m;
        inventory =itemsTranctivity;
    }

    @Override
    public void onClick(View view)
    {
        switch (mode)
        {
            case 0:
            {
                AppContext.openBarcodeScanner(inventory);
                break;
            }
            case 1:
            {
                try
                {
                    // The order of this array is the order given to the menu as rowIds: load
                    // items, export to file, import from file, delete all.
                    int hints[]=
                            {
                                    R.string.load_items,
                                    R.string.export_to_file,
                                    R.string.import_from_file,
                                    R.string.delete_all,
                            };
                    InventoryMenu imp= new InventoryMenu();
                    imp.rowIds =hints;
                    imp.execute(inventory,view);
                    // host is assigned after execute has been called with the view, pointing to an
                    // ActionDispatcher of kind 18 built on this listener.
                    imp.host=new ActionDispatcher(this,18);
                }
                catch (Exception e)
                {
                    // Failures while building or showing the menu are reported under Acc955.
                    ArbGlobal.addError("Acc955",e);
                }
                break;
            }
            default:
            {
                inventory.loadInventory("00000000-0000-0000-0000-000000000000",true);
                break;
            }
        }
    }
}
