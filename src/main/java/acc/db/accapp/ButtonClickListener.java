/*
 * Routes clicks on a BaseRecordActivity's views to that activity. In the toolbar and picture modes
 * the Integer stored as the clicked view's tag picks the action, and every branch logs failures
 * through ArbGlobal.addError under its own code rather than letting them reach the click
 * dispatcher.
 */
package acc.db.accapp;

import android.graphics.Bitmap;
import android.view.View;

import arb.mhm.arbstandard.ArbDialogImage;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Mode 0 handles record toolbar buttons, mode 1 handles picture buttons, and any other mode opens
 * the AccMenu menu on the clicked view.
 */
public final class ButtonClickListener implements View.OnClickListener {

    public final int mode;
    public final BaseRecordActivity owner;

    public ButtonClickListener(BaseRecordActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                try {
                    // A missing tag fails on unboxing and a non-Integer tag fails on the cast;
                    // both are logged under DB377, and tag values outside 1 to 10 do nothing.
                    int type = (Integer) view.getTag();
                    BaseRecordActivity act = owner;
                    if (type == 1) {
                        //Add New Button
                        act.startAdd();
                    } else if (type == 2) {//search
                        act.clickDialogSearch(view);
                    } else if (type == 6) {//first
                        act.findFirst(true);
                    } else if (type == 5) {//previous
                        act.findPrevious();
                    } else if (type == 4) {//next
                        act.findNext(true);
                    } else if (type == 3) {//last
                        act.findLast();
                    } else if (type == 9) {//new
                        act.clearCurrentRecord();
                    } else if (type == 8) {//delete record
                        act.startDelete();
                    } else if (type == 7) {
                        //delete button
                        act.showDeleteConfirm();
                    } else if (type == 10) {
                        act.clickSecurity(view);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB377", e);
                }
                break;

            case 1: {
                BaseRecordActivity act = owner;
                try {
                    // Picture buttons are ignored when both getAddAccess() and getModifiedAccess()
                    // return 1.
                    if (act.getAddAccess() == 1 && act.getModifiedAccess() == 1) {
                        return;
                    }
                    int inType = (Integer) view.getTag();
                    if (inType == 0) {
                        Bitmap bmp = null;
                        try {
                            // An existing picture is opened in ArbDialogImage; when currentGuid
                            // equals the fixed zero GUID, isPictureRemoved is set, or loading
                            // yields null, pickImage is called instead. For example, after tag 1
                            // removes the picture, a tap on tag 0 goes straight to pickImage.
                            // Errors here are logged under DB028, apart from the outer DB120.
                            if (!"00000000-0000-0000-0000-000000000000".equals(act.currentGuid) && !act.isPictureRemoved)
                                bmp = AppStorage.loadImageWithFallback(act.currentGuid, true);
                            if (bmp != null) {

                                ArbDialogImage card = new ArbDialogImage();
                                card.Execute(act, bmp);
                            } else {
                                AppContext.pickImage(act, 5);
                            }
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB028", ex);
                        }
                    } else if (inType == 1) {
                        // Clears the shown picture by loading the zero GUID, then sets
                        // isPictureRemoved so later taps skip loading the stored image.
                        act.loadCardImage("00000000-0000-0000-0000-000000000000");
                        act.isPictureRemoved = true;
                    }

                } catch (Exception e) {
                    ArbGlobal.addError("DB120", e);
                }
            }
            break;

            default:
                try {
                    // A fresh AccMenu with argument 0 is built for every click.
                    AccMenu menu = new AccMenu(0);
                    menu.executeMenu(owner, view);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
                break;
        }
    }
}
