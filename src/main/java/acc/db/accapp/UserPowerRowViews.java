/*
 * Holds references to the views of one list row, so code can reach them by field and recolour the
 * whole row with one call.
 */
package acc.db.accapp;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

    /** Holds the views of a list row. */
    public final class UserPowerRowViews {
      public TextView titleView;
      public TextView subtitleView;
      public TextView valueView;
      public ImageView iconView;
      public ImageView checkView;
      public ImageView arrowView;
      public ImageView editView;
      public ImageView flagView;
      public LinearLayout firstLayout;
      public LinearLayout secondLayout;
      public LinearLayout thirdLayout;
      public LinearLayout fourthLayout;
      public LinearLayout fifthLayout;

      /**
       * Colours the three text views and the five layouts; the five image views keep their own
       * background. All eight of these fields must be set first, or a null one throws
       * NullPointerException.
       */
      public final void setRowBackground(int background) {
        titleView.setBackgroundColor(background);
        subtitleView.setBackgroundColor(background);
        valueView.setBackgroundColor(background);
        firstLayout.setBackgroundColor(background);
        secondLayout.setBackgroundColor(background);
        thirdLayout.setBackgroundColor(background);
        fourthLayout.setBackgroundColor(background);
        fifthLayout.setBackgroundColor(background);

      }
    }
