/*
 * Shows one image, from a drawable resource or a Bitmap, in a full-screen dialog. The dialog is
 * kept in a field so that the close_click listener can cancel it. IsViewClose must be set before
 * Execute to hide the close button.
 */
package arb.mhm.arbstandard;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import arb.mhm.arbactivity.ArbCompatActivity;

public class ArbDialogImage{

    //region private Fields
    private Dialog dialog;
    //endregion
    //region public Variables
    public boolean IsViewClose=true;
    //endregion
    //region Execute

    public void Execute(ArbCompatActivity form,int resID) {
        Execute(form,resID,null);
    }

    public void Execute(ArbCompatActivity form,Bitmap imageBit) {
        Execute(form,0,imageBit);
    }

    public void Execute(ArbCompatActivity form,int resID,Bitmap imageBit) {
        // When both sources are given, the resource id wins.
        if ((imageBit==null)&&(resID==0)) {
            return;
        }
        try {
            // Each call replaces the dialog field, and the listener reads it at click time, so any
            // close button cancels the most recent dialog.
            dialog = new Dialog(form, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.arb_dialog_image);
            dialog.setTitle(form.getString(R.string.arb_pictures));
            ImageView close = dialog.findViewById(R.id.imageClose);
            close.setOnClickListener(new close_click());
            if (IsViewClose==false) {
                close.setVisibility(View.GONE);
            }
            ArbImageView image_dialog=dialog.findViewById(R.id.image_dialog);
            if (resID!=0) {
                image_dialog.setImageResource(resID);
            } else {
                image_dialog.setImageBitmap(imageBit);
            }
            // Tapping outside dismisses the dialog even when the close button is hidden.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard006",e);
        }
    }
    //endregion

    //Begin Click on<
    public class close_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                ArbGlobal.addError("ArbStandard006",e);
            }
        }
    }
    //Ended Click on>
}
