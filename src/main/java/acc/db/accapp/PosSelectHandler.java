/*
 * Receives the row picked in a SearchDialog opened from BillEditActivity. In mode 0, the row is a
 * POS: its pattern type is looked up, and PosSales is started for type 1 or PosTouchBase
 * otherwise, with the POS GUID and its pattern GUID as extras. In any other mode, the row's GUID
 * becomes the bill's reference, its name is posted to the screen, the dialog closes and
 * UiActionTask code 13 runs on the UI thread.
 */
package acc.db.accapp;

import android.content.Intent;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosSelectHandler implements EventCallback {
    public final BillEditActivity activity;
    public final int mode;
    public final SearchDialog dialog;
    public PosSelectHandler(BillEditActivity a, SearchDialog d,int m) {
        activity = a;
        dialog = d;
        mode = m;
    }
    @Override
    public final void onEvent(AccountRow m) {
      BillEditActivity a = activity;
      SearchDialog d = dialog;
      switch (mode) {
        case 0:
            try {
              final String guid = m.guid;
              PosBillActivity bactivity = AppState.current;
              // This stays 0 when the query fails, so a lookup error opens PosTouchBase.
              int posTypeValue = 0;
              try {
                String strQuery = " select PosPatterns.Type from Pos  inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID  where Pos.GUID = '" + guid + "' ";
                posTypeValue = AppContext.getDatabase().getIntSQL(strQuery, "Type", 0);
              } catch (Exception ex) {
                ArbGlobal.addError("Acc320",ex);
              }
              Intent appIntent;
              if (posTypeValue == 1) {
                appIntent = new Intent(a, PosSales.class);
              } else {
                appIntent = new Intent(a, PosTouchBase.class);
              }
              appIntent.putExtra("GUID",guid);
              String patternGUID=AppContext.getDatabase().getValueGuid("Pos","PosPatternsGUID","GUID = '"+guid+"'");
              appIntent.putExtra("PatternsGUID",patternGUID);
              a.startActivity(appIntent);

              // The dialog closes only after the activity has started. If anything above throws,
              // it stays open and the error is logged as Acc149.
              d.close();
            } catch (Exception ex) {
              ArbGlobal.addError("Acc149",ex);
            }
            return;
        default: try {
          // The reference is stored before the dialog closes, so the UiActionTask posted below can
          // read it.
          a.referenceGUID = m.guid;
          a.postToUi(m.name);
          d.close();
          a.runOnUiThread(new UiActionTask(this,m,13));
        } catch (Exception ex) {
          ArbGlobal.addError("Acc149",ex);
        }
      }
    }
}
