/*
 * Routes a click on the fund movement screen to MovementFund by the action code fixed when the
 * listener is built. Code 1 reads the clicked view's tag to choose between closing the screen and
 * stepping the date back or forward, and code 2 opens a ScreenMenu. Every code other than 0 to 4
 * saves.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;

    /** Dispatches clicks on the fund movement screen's buttons (add items, navigation, menu, print, refresh, save). */
    public final class MovementFundClickListener implements View.OnClickListener {
      public final MovementFund fund;
      public final int action;

      public MovementFundClickListener(MovementFund fund, int action) {
        this.action = action;
        this.fund = fund;
      }

      @Override
      public final void onClick(View v) {
        final String error = "Acc152";
        MovementFund fund = this.fund;

        switch (action) {
          case 0:
            fund.clickAddItems(v);
            break;

          case 1:
            try {
              // The tag must be an Integer; a missing tag or one of another type throws, and the
              // error is logged under Acc152. Tags other than 0, 1 and 2 do nothing.
              int tag = (Integer) v.getTag();

              if (tag == 0) {
                fund.finish();
              } else if (tag == 1) {
                // Pattern type 5 steps the date by a month and any other type by a day; the
                // forward step below follows the same rule.
                if (fund.patternType == 5) {
                  fund.dateEdit.setDate(ArbDateTime.incMonth(fund.dateEdit.getDate(), -1));
                } else {
                  fund.dateEdit.setDate(ArbDateTime.incDay(fund.dateEdit.getDate(), -1));
                }

              } else if (tag == 2) {
                if (fund.patternType == 5) {
                  fund.dateEdit.setDate(ArbDateTime.incMonth(fund.dateEdit.getDate(), 1));
                } else {
                  fund.dateEdit.setDate(ArbDateTime.incDay(fund.dateEdit.getDate(), 1));
                }
              }
            } catch (Exception e) {
              ArbGlobal.addError(error, e);
            }
            break;

          case 2:
            try {
              ScreenMenu menu = new ScreenMenu(1);
              menu.show(fund, v);
            } catch (Exception e) {
              ArbGlobal.addError("Acc955", e);
            }
            break;

          case 3:
            fund.clickPrint(v);
            break;

          case 4:
            fund.clickRefresh(v);
            break;

          default:
            fund.clickSave(v);
            break;
        }

      }
    }
