/*
 * Handles taps on a branch card screen held by CardBranchs, one listener per control, with the
 * constructor's mode choosing the action. Modes 0 to 3 each manage one image slot: screen,
 * photo00, photo01 and photo02. In those modes a view tag of 0 shows the stored image, or starts
 * an image pick if there is none, and a tag of 1 clears the slot. Mode 4 asks LocationRequester
 * for a position, with LocationUpdater as its listener. Any other mode opens a map query built
 * from the latitude and longitude fields.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class CardClickListener implements View.OnClickListener {
    /**
     * Fixed at construction: 0 to 3 select an image slot, 4 the location request, and any other
     * value the map link.
     */
    public final int mode;
    public final CardBranchs cardBranchs;

    public CardClickListener(CardBranchs cardBranchs, int mode) {
        this.mode = mode;
        this.cardBranchs = cardBranchs;
    }

    @Override
    public final void onClick(View view) {
        // Shared by the image modes; null means there is nothing to show, which leads to the
        // picker instead of the viewer.
        Bitmap bitmapScale;
        switch (mode) {
            case 0:
                try {
                    // While modifiedTemp is 1, image taps do nothing, so the slot cannot be
                    // viewed, picked or cleared in that state.
                    if (this.cardBranchs.modifiedTemp == 1) {
                        return;
                    }
                    // The tag must be an Integer; a null or other tag throws here and is logged as
                    // DB120 by the outer catch.
                    int i = (Integer) view.getTag();
                    try {
                        if (i != 0) {
                            if (i == 1) {
                                // Tag 1 clears the slot: the fixed GUID is loaded into the view
                                // and screenDeleted is set, so a later tap with tag 0 skips
                                // loading the old screenGuid image. Any tag other than 0 or 1
                                // returns without action.
                                this.cardBranchs.loadScreenImage("00000000-0000-0000-0000-000000000000");
                                this.cardBranchs.screenDeleted = true;
                                return;
                            }
                            return;
                        }
                        try {
                            // The stored image is loaded only when the slot has not been cleared
                            // and its GUID differs from the fixed one; otherwise bitmapScale stays
                            // null and the picker opens.
                            if (!this.cardBranchs.screenDeleted && !this.cardBranchs.screenGuid.equals("00000000-0000-0000-0000-000000000000")) {
                                bitmapScale = AppStorage.loadImageWithFallback(this.cardBranchs.screenGuid, true);
                            } else {
                                bitmapScale = null;
                            }
                            if (bitmapScale != null) {
                                ArbDialogImage arbDialogImage = new ArbDialogImage();
                                arbDialogImage.Execute(this.cardBranchs, bitmapScale);
                                return;
                            }
                            // Each slot passes its own request code: 18 here, and 19 to 21 for
                            // photo00 to photo02.
                            AppContext.pickImage(this.cardBranchs, 18);
                        } catch (Exception e) {
                            // Errors while loading, viewing or picking are logged as DB028; errors
                            // before that, such as a failed tag cast, are logged as DB120.
                            ArbGlobal.addError("DB028", e);
                        }
                    } catch (Exception e2) {
                        ArbGlobal.addError("DB120", e2);
                    }
                } catch (Exception e3) {
                    ArbGlobal.addError("DB120", e3);
                }
                break;
            case 1:
                try {
                    // Same flow as mode 0, but for the photo00 slot, using photo00Deleted,
                    // photo00Guid and pick code 19.
                    if (this.cardBranchs.modifiedTemp != 1) {
                        int i2 = (Integer) view.getTag();
                        if (i2 != 0) {
                            if (i2 == 1) {
                                this.cardBranchs.loadPhoto00Image("00000000-0000-0000-0000-000000000000");
                                this.cardBranchs.photo00Deleted = true;
                                return;
                            }
                            return;
                        }
                        try {
                            if (!this.cardBranchs.photo00Deleted && !this.cardBranchs.photo00Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                bitmapScale = AppStorage.loadImageWithFallback(this.cardBranchs.photo00Guid, true);
                            } else {
                                bitmapScale = null;
                            }
                            if (bitmapScale != null) {
                                new ArbDialogImage().Execute(this.cardBranchs, bitmapScale);
                                return;
                            }
                            AppContext.pickImage(this.cardBranchs, 19);
                        } catch (Exception e4) {
                            ArbGlobal.addError("DB028", e4);
                        }
                    }
                } catch (Exception e5) {
                    ArbGlobal.addError("DB120", e5);
                }
                break;
            case 2:
                try {
                    // Same flow for photo01, with pick code 20.
                    if (this.cardBranchs.modifiedTemp != 1) {
                        int i3 = (Integer) view.getTag();
                        if (i3 != 0) {
                            if (i3 == 1) {
                                this.cardBranchs.loadPhoto01Image("00000000-0000-0000-0000-000000000000");
                                this.cardBranchs.photo01Deleted = true;
                                return;
                            }
                            return;
                        }
                        try {
                            if (!this.cardBranchs.photo01Deleted && !this.cardBranchs.photo01Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                bitmapScale = AppStorage.loadImageWithFallback(this.cardBranchs.photo01Guid, true);
                            } else {
                                bitmapScale = null;
                            }
                            if (bitmapScale != null) {
                                new ArbDialogImage().Execute(this.cardBranchs, bitmapScale);
                                return;
                            }
                            AppContext.pickImage(this.cardBranchs, 20);
                        } catch (Exception e6) {
                            ArbGlobal.addError("DB028", e6);
                        }
                    }
                } catch (Exception e7) {
                    ArbGlobal.addError("DB120", e7);
                    return;
                }
                break;
            case 3:
                try {
                    // Same flow for photo02, with pick code 21.
                    if (this.cardBranchs.modifiedTemp != 1) {
                        int i4 = (Integer) view.getTag();
                        if (i4 != 0) {
                            if (i4 == 1) {
                                this.cardBranchs.loadPhoto02Image("00000000-0000-0000-0000-000000000000");
                                this.cardBranchs.photo02Deleted = true;
                                return;
                            }
                            return;
                        }
                        try {
                            if (!this.cardBranchs.photo02Deleted && !this.cardBranchs.photo02Guid.equals("00000000-0000-0000-0000-000000000000")) {
                                bitmapScale = AppStorage.loadImageWithFallback(this.cardBranchs.photo02Guid, true);
                            } else {
                                bitmapScale = null;
                            }
                            if (bitmapScale != null) {
                                new ArbDialogImage().Execute(this.cardBranchs, bitmapScale);
                                return;
                            }
                            AppContext.pickImage(this.cardBranchs, 21);
                        } catch (Exception e8) {
                            ArbGlobal.addError("DB028", e8);
                        }
                    }
                } catch (Exception e9) {
                    ArbGlobal.addError("DB120", e9);
                }
                break;
            case 4:
                try {
                    LocationRequester arbRequestLocationGPS = new LocationRequester();
                    // The listener is attached before requestLocation starts the request; the
                    // updater receives this listener rather than cardBranchs.
                    arbRequestLocationGPS.listener = new LocationUpdater(this);
                    arbRequestLocationGPS.requestLocation(this.cardBranchs);
                } catch (Exception e10) {
                    ArbGlobal.addError("Acc983", e10);
                    return;
                }
                break;
            default:
                try {
                    // Only the point where both fields read exactly 0.0 is skipped; for example,
                    // 0.0 and 5.1 still opens a map.
                    if (this.cardBranchs.latitudeEdit.getDouble() == 0.0 && this.cardBranchs.longitudeEdit.getDouble() == 0.0) {
                        return;
                    }
                    // The query uses the fields' text as typed, not the parsed doubles, joined as
                    // latitude,longitude, and is opened from cardBranchs.
                    ArbInternet.openURL(this.cardBranchs, "http://maps.google.com/maps?q=loc:" + this.cardBranchs.latitudeEdit.getStr() + "," + this.cardBranchs.longitudeEdit.getStr());
                    return;
                } catch (Exception e11) {
                    ArbGlobal.addError("Acc985", e11);
                    return;
                }
        }
    }
}
