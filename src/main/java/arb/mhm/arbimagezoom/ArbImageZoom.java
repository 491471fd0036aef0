/*
 * Shows an image full-screen in a dialog, taken either from a drawable resource id or from a
 * Bitmap. Both two-argument overloads funnel into the three-argument Execute. The dialog is kept
 * in a field so the close-button listener can cancel it, and failures in either place are reported
 * under the same error code.
 */
package arb.mhm.arbimagezoom;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public class ArbImageZoom
{
    /**
     * Replaced on every Execute call, so close_click cancels the most recently shown dialog.
     */
    private Dialog dialog;

    public void Execute(ArbCompatActivity context, int drawable)
    {
        Execute(context,drawable, null);
    }

    public void Execute(ArbCompatActivity context, Bitmap drawable)
    {
        Execute(context, 0, drawable);
    }
    // ------------------------------------------------------------

    public void Execute(ArbCompatActivity context, int drawable, Bitmap bitmapDrawable)
    {
        // Zero means no resource id, and with neither source there is nothing to show. When both
        // are given the resource wins, because the check below tests drawable first.
        if (bitmapDrawable == null && drawable == 0) return;

        try
        {
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.arb_image_zoom);

            dialog.setTitle("Image");

            ImageView imageView = dialog.findViewById(R.id.imageClose);
            imageView.setOnClickListener(new close_click());
            GestureImageView img = dialog.findViewById(R.id.imageView);

            if (drawable != 0) img.setImageResource(drawable);
            else img.setImageBitmap(bitmapDrawable);

            // Besides the close button, a touch outside the content also cancels the dialog.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("ArbStandard006",ex);
        }
    }


    public class close_click implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            try {
                dialog.cancel();
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("ArbStandard006",ex);
            }
        }
    }

}
