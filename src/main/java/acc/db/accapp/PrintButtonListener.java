/*
 * Handles clicks on the bill preview's buttons, each listener bound to one action by kind. Kind 0
 * recycles the bitmaps and closes the dialog, kind 1 starts a BillingTask with the preview's
 * fields, kind 2 syncs with false and any other kind syncs with true. Every branch logs its
 * exceptions instead of throwing them.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/** Click handler for the print dialog's buttons; {@code kind} selects the action. */
public final class PrintButtonListener implements View.OnClickListener {
  /**
   * Values 0, 1 and 2 pick fixed actions; any other value falls to the default branch.
   */
  public final int kind;
  public final BillPreview owner;

  public PrintButtonListener(BillPreview owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    switch (kind) {
      case 0: // release the bitmaps and close the dialog
        {
          BillPreview p = owner;
          try {
            BillPreview.recycleBitmaps(p);
            p.dialog.dismiss();
          } catch (Exception e) {
            ArbGlobal.addError("Acc339", e);
          }
          break;
        }
      case 1: // fetch the bill data in a background thread
        {
          BillPreview p = owner;
          if (p.callback != null) {
            try {
              // Nothing starts unless the preview's activity is ready.
              if (AppOptions.isActivityReady(p.activity)) {
                AppPrintManager manager = AppState.printManager;
                ScreenBaseActivity activity = p.activity;
                BillReportBase callback = p.callback;
                String guid = p.guid;
                boolean flag = p.flag;
                if (callback != null) {
                  try {
                    new BillingTask(manager, guid, flag, activity, callback).start();
                  } catch (Exception e1) {
                    ArbGlobal.addError("Acc892", e1);
                  }
                }
              }
            } catch (Exception e) {
              ArbGlobal.addError("Acc1133", e);
            }
          }
          break;
        }
      case 2:
        {
          BillPreview p = owner;
          try {
            if (AppOptions.isActivityReady(p.activity)) {
              // Kind 2 passes false to startSync, while the default branch passes true; both send
              // the preview's note.
              BillPreview.startSync(p, p.note, false);
            }
          } catch (Exception e) {
            ArbGlobal.addError("Acc359", e);
          }
          break;
        }
      default:
        {
          BillPreview p = owner;
          try {
            if (AppOptions.isActivityReady(p.activity)) {
              BillPreview.startSync(p, p.note, true);
            }
          } catch (Exception e) {
            ArbGlobal.addError("Acc359", e);
          }
        }
    }
  }
}
