/*
 * Makes a tap on the icon area of an AmountEditText act as a button press. On a finger lift it
 * checks whether x falls in a square one view-height wide, at the left or the right edge past the
 * padding, and calls clickButton if so. It always returns false, so the edit text still gets the
 * event.
 */
package acc.db.accapp;

import android.view.MotionEvent;
import android.view.View;

public final class ButtonTouchListener implements View.OnTouchListener {
   public final AmountEditText owner;

   public ButtonTouchListener(AmountEditText owner) {
      this.owner = owner;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      // Only a finger lift can trigger the button.
      if (event.getAction() != MotionEvent.ACTION_UP) {
         return false;
      } else {
         AmountEditText baseEditText = this.owner;
         if (baseEditText.iconOnLeft) {
            float x = event.getX();
            // Example: a height of 48 and left padding of 8 give a hit zone of x < 56.
            if (x < (float)(baseEditText.getHeight() + baseEditText.getPaddingLeft())) {
               baseEditText.clickButton();
            }
         } else if (event.getX() > (float)(baseEditText.getWidth() - baseEditText.getPaddingRight() - baseEditText.getHeight())) {
            baseEditText.clickButton();
         }

         return false;
      }
   }
}
