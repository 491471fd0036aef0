/*
 * Handles clicks for a customer-info dialog, choosing its behaviour by the kind given at
 * construction. Kind 0 reads an integer tag from the clicked view and runs the matching action on
 * the owning dialog. Kind 1 shares the id field, kind 2 sends an email, and any other kind opens
 * WhatsApp. Failures are logged under one error code instead of being thrown.
 */
package acc.db.accapp;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;

public final class ContactDialogClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; any value outside 0 to 2 falls to the WhatsApp branch.
     */
    public final int kind;
    public final CustomerInfoDialog owner;
    public ContactDialogClickListener(CustomerInfoDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 0:
                final int option;
                try {
                    // A missing or non-Integer tag throws here as a NullPointerException or
                    // ClassCastException, which is logged and ends the click.
                    option = (Integer) v.getTag();
                } catch (final Exception e) {
                    ArbGlobal.addError("DB052", e);
                    return;
                }
                try {
                    if (option == 16) {
                        AppContext.openBarcodeScanner(AppContext.mainActivity, 14);
                        owner.dialog.dismiss();
                        return;
                    } else if (option == 1) {
                        owner.activity.permissionREAD_PHONE_STATE();
                        // إعادة المحاولة مرتين على الأكثر عند غياب الصلاحية
                        if (!owner.activity.permissionREAD_PHONE_STATE() && owner.permissionAsks < 2) {
                            AppContext.showMessage(R.string.phone_permission_needed);
                            owner.permissionAsks++;
                            return;
                        }
                        owner.refresh(true);
                        return;
                    } else if (option == 12) {
                        AppContext.showHelp();
                        return;
                    } else if (option == 15) {
                        CustomerInfoDialog.openCustomerPage(owner);
                        return;
                    } else if (option == 2) {
                        CustomerInfoDialog.shareCustomer(owner);
                        return;
                    }

                    // Only tags without a branch of their own reach this line and close the
                    // dialog; tags 1, 12, 15 and 2 return first and leave it open, and tag 16
                    // dismisses it before returning.
                    owner.dialog.dismiss();
                } catch (final Exception e) {
                    ArbGlobal.addError("DB052", e);
                }
                break;
            case 1:
                try {
                    final int mobileCode = owner.idField.getInt();
                    // A zero id counts as empty, so nothing is shared.
                    if (mobileCode != 0) {
                        ArbInternet.shareText(owner.activity, Integer.toString(mobileCode), "");
                    }
                } catch (final Exception ex) {
                    ArbGlobal.addError("DB052", ex);
                }
                break;
            case 2:
                ArbInternet.sendEmail(owner.activity, "info@mail.example");
                break;

            default:
                ArbInternet.openWhatsApp(owner.activity, "15555550123");
                break;
        }

    }
}
