/*
 * Opens a Google Maps page when a view is clicked. The ScreenBaseActivity constructor sets mode 0
 * and the MapDelivery constructor sets mode 1. In onClick the mode only picks which branch builds
 * the same kind of URL. When latitude and longitude are both non-zero the URL queries that exact
 * point; otherwise it searches for the address text. Failures to open the URL are logged under
 * Acc754.
 */
package acc.db.accapp;

import android.net.Uri;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class MapLinkClickListener implements View.OnClickListener {
   public final double latitude;
   public final double longitude;
   public final int mode;
   public final String address;
   public final ScreenBaseActivity context;

   public MapLinkClickListener(double latitude, double longitude, String address,ScreenBaseActivity context) {
      this.mode = 0;
      this.latitude = latitude;
      this.longitude = longitude;
      this.address = address;
      this.context = context;
   }

   /**
    * The MapDelivery is stored in the ScreenBaseActivity field, so it must be a subtype of
    * ScreenBaseActivity.
    */
   public MapLinkClickListener(MapDelivery context, double latitude, double longitude, String address) {
      this.mode = 1;
      this.context = context;
      this.latitude = latitude;
      this.longitude = longitude;
      this.address = address;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0:
         // A coordinate of exactly 0 counts as unset: (24.7, 0.0) falls back to the address
         // search, not a point query.
         if (this.latitude != 0.0D && this.longitude != 0.0D) {
            try {
               ArbInternet.openURL(this.context, "http://maps.google.com/maps?q=loc:" + this.latitude + "," + this.longitude);
            } catch (Exception e) {
               ArbGlobal.addError("Acc754", e);
            }
         } else {
            try {
               // The address is URL-encoded and sent as a plain search query.
               ArbInternet.openURL(this.context, "http://maps.google.com/maps?q=" + Uri.encode(this.address));
            } catch (Exception e) {
               ArbGlobal.addError("Acc754", e);
            }
         }

         return;
      default:
         // Same logic as mode 0. The cast back to MapDelivery holds because only the MapDelivery
         // constructor sets mode 1.
         if (this.latitude != 0.0D && this.longitude != 0.0D) {
            try {
                ArbInternet.openURL((MapDelivery) this.context, "http://maps.google.com/maps?q=loc:" + this.latitude + "," + this.longitude);
            } catch (Exception e) {
               ArbGlobal.addError("Acc754", e);
            }
         } else {
            try {
               ArbInternet.openURL((MapDelivery) this.context, "http://maps.google.com/maps?q=" + Uri.encode(this.address));
            } catch (Exception e) {
               ArbGlobal.addError("Acc754", e);
            }
         }
      }
   }
}
