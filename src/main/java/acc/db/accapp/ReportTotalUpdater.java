/*
 * Runnable that performs one of two UI updates, chosen by the constructor that built it: mode 0
 * for a POS touch screen and mode 1 for a report preview. Each mode logs its failures under its
 * own error code.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

    /** Either updates a POS touch screen record or shows a report total in the preview. */
    public final class ReportTotalUpdater implements Runnable {
      public final ScreenBaseActivity target;
      public final String text;
      public final int index;
      public final int mode;

      public ReportTotalUpdater(PosTouchBase target, String text, int index) {
        this.mode = 0;
        this.target = target;
        this.text = text;
        this.index = index;
      }

      public ReportTotalUpdater(ReportPreview target, int index, String text) {
        this.mode = 1;
        this.target = target;
        this.index = index;
        this.text = text;
      }

      @Override
      public final void run() {
        String error;
        switch (mode) {
          case 0:
            error = "Acc270";
            break;
          default:
            error = "Acc310";
            break;
        }

        switch (mode) {
          case 0:
            PosTouchBase posTouchBase = (PosTouchBase) this.target;

            try {
              // With isNewAfterAdd the form is cleared for a new entry and index and text go
              // unused; otherwise the record at index is selected with text. The view is refreshed
              // in both cases.
              if (AppOptions.isNewAfterAdd) {
                posTouchBase.resetForm();
              } else {
                posTouchBase.selectRecord(index, text);
              }

              posTouchBase.refreshView();

            } catch (Exception e) {
              ArbGlobal.addError(error, e);
            }
            break;

          default:
            int index = this.index;

            ReportPreview reportPreview = (ReportPreview) this.target;

            try {
              int idLayout = 0;
              int idText = 0;

              // Totals 0-9 use zero-padded view names
              if (index < 10) {
                // Example: index 3 looks up layoutTotal03 and textTotal03, while index 12 looks up
                // layoutTotal12 and textTotal12.
                idLayout = ArbFile.getLayoutID(reportPreview, "layoutTotal0" + Integer.toString(index));
                idText = ArbFile.getLayoutID(reportPreview, "textTotal0" + Integer.toString(index));
              } else {
                idLayout = ArbFile.getLayoutID(reportPreview, "layoutTotal" + Integer.toString(index));
                idText = ArbFile.getLayoutID(reportPreview, "textTotal" + Integer.toString(index));
              }

              // The text is stored before the views are used. If findViewById returns null,
              // setText or setVisibility throws and the error is logged, but filterValues already
              // holds the text. An index outside filterValues throws before anything is stored.
              reportPreview.filterValues[index] = text;

              final LinearLayout layoutTotal = reportPreview.findViewById(idLayout);
              final TextView textView = reportPreview.findViewById(idText);
              textView.setText(text);
              layoutTotal.setVisibility(View.VISIBLE);

              // Showing any total also shows the header; nothing here hides it again.
              reportPreview.findViewById(R.id.header_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
              ArbGlobal.addError(error, e);
            }
            break;

        }

      }
    }
