/*
 * Handles a dialog button by the code the listener was built with, not by the button index Android
 * passes in. Most codes cancel the dialog or do nothing. Code 13 sets the sync-cancel flag, code
 * 20 closes all screens when ArbDeveloper.isApp is false, and code 9 removes demo data and logs
 * out.
 */
package acc.db.accapp;

import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;

    public final class DialogClickListener4 implements DialogInterface.OnClickListener {
      public final int which;
      public DialogClickListener4(int which) { this.which = which; }
      @Override
      public final void onClick(DialogInterface dialog, int which) {
        // Codes 18, 20 and 23 have no break, so each falls into the next empty case and stops
        // there. Any code below 0 or above 28 cancels the dialog.
        switch (this.which) {
          case 0:
            dialog.cancel();
            break;
          case 1: break;
          case 2: break;
          case 3: break;
          case 4:
            dialog.cancel();
            break;
          case 5: break;
          case 6:
            dialog.cancel();
            break;
          case 7: dialog.cancel(); break;
          case 8: dialog.cancel(); break;
          case 9:
            // The isDemoDB option is cleared first, so it is saved as false even when no demo
            // material remains and nothing is deleted.
            try {
              boolean demo = false;

              ArbGlobal.addMes("deleteDemoDB:Start");

              String defaultGuid = AppOptions.defaultGuid;
              AppOptions.saveOption("isDemoDB", Boolean.toString(demo),
                  "00000000-0000-0000-0000-000000000000");

              // Demo data is present only while the demo material exists
              if (AppContext.getDatabase().getCount("Materials",
                  "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'") > 0) {
                // Accounts must be deleted before Customers, because their subquery selects the
                // customers other than the default one; once those customers are gone, their
                // accounts could no longer be found this way.
                ArbGlobal.addMes("deleteDemoDB:Ok");
                AppContext.getDatabase().execSQL("delete from Accounts where GUID in (" +
                    " select AccountGUID from Customers where GUID <> '"+AppOptions.defaultCustomerGuid+"'" +
                    " )");
                AppContext.getDatabase().execSQL("delete from Customers where GUID <> '"+AppOptions.defaultCustomerGuid+"'");
                AppContext.getDatabase().execSQL("delete from Materials where GroupGUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                AppContext.getDatabase().execSQL("delete from Materials where GroupGUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                AppContext.getDatabase().execSQL("delete from Materials where GroupGUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                AppContext.getDatabase().execSQL("delete from Materials where GroupGUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                AppContext.getDatabase().execSQL("delete from Materials where GroupGUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
                AppContext.getDatabase().execSQL("delete from Groups where GUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                AppContext.getDatabase().execSQL("delete from Groups where GUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                AppContext.getDatabase().execSQL("delete from Groups where GUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                AppContext.getDatabase().execSQL("delete from Groups where GUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                AppContext.getDatabase().execSQL("delete from Groups where GUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");
                AppContext.getDatabase().execSQL("delete from Hosts where GUID <> '935FE445-F40F-4246-96A5-703A24198D81'");

                // These tables lose all of their rows, not only demo rows.
                AppContext.getDatabase().execSQL("delete from Notes");
                AppContext.getDatabase().execSQL("delete from Parts");
                AppContext.getDatabase().execSQL("delete from Tables");

                AppContext.getDatabase().execSQL("delete from Pos");
                AppContext.getDatabase().execSQL("delete from PosItems");
                AppContext.getDatabase().execSQL("delete from EntryBondsItems");
                AppContext.getDatabase().execSQL("delete from EntryBonds");
                AppContext.getDatabase().execSQL("delete from BillItems");
                AppContext.getDatabase().execSQL("delete from Bills");
                AppContext.getDatabase().execSQL("delete from Bonds");

                // Logout runs only after every delete has succeeded; an exception stops the
                // sequence where it happened, keeps the rows already deleted and skips the logout.
                AppContext.mainActivity.logout();
              }
            } catch (Exception e) {
            }

            break;
          case 10: break;
          case 11: break;
          case 12:
            dialog.cancel();
            break;
          case 13:
            // Leaves the dialog open and only sets AppContext.isSyncCancelled.
            AppContext.isSyncCancelled = true;
            break;
          case 14:
            dialog.cancel();
            break;
          case 15:
          case 16:
          case 17:
            break;
          case 18:
            dialog.cancel();
          case 19:
            break;
          case 20:
            if (!ArbDeveloper.isApp) AppContext.mainActivity.closeAll();
          case 21:
          case 22:
            break;
          case 23: dialog.cancel();
          case 24:
          case 25:
          case 26:
            break;
          case 27: dialog.cancel(); break;
          case 28: dialog.cancel(); break;
          default:
            dialog.cancel();
            break;
        }
      }

      /**
       * Both arguments are ignored, so this listener always gets code 9, the demo-data removal.
       */
      public DialogClickListener4(ActivationHandler handler, AccountMainActivity main) {
        this.which = 9;
      }
    }
