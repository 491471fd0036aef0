/*
 * Removes every child view from a LinearLayout when run. The mode given at construction picks a
 * branch, but every case, and the default, makes the same removeAllViews call, so the result is
 * the same for any int.
 */
package acc.db.accapp;

import android.widget.LinearLayout;

public final class ClearViewsRunnable implements Runnable {
   public final int mode;
   public final LinearLayout target;

   public ClearViewsRunnable(LinearLayout target, int mode) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final void run() {
      // Modes 0 to 11 and every other value reach an identical call, so the mode a caller passes
      // never changes what is cleared.
      switch(this.mode) {
      case 0:
         this.target.removeAllViews();
         break;
      case 1:
         this.target.removeAllViews();
         break;
      case 2:
         this.target.removeAllViews();
         break;
      case 3:
         this.target.removeAllViews();
         break;
      case 4:
         this.target.removeAllViews();
         break;
      case 5:
         this.target.removeAllViews();
         break;
      case 6:
         this.target.removeAllViews();
         break;
      case 7:
         this.target.removeAllViews();
         break;
      case 8:
         this.target.removeAllViews();
         break;
      case 9:
         this.target.removeAllViews();
         break;
      case 10:
         this.target.removeAllViews();
         break;
      case 11:
         this.target.removeAllViews();
         break;
      default:
         this.target.removeAllViews();
      }

   }
}
