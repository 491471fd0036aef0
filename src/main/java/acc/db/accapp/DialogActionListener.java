/*
 * Handles the confirm button of three dialogs. Each constructor fixes a mode and fills the untyped
 * item fields, which onClick later casts back. Mode 0 checks a license key typed into the dialog
 * and, if it is valid, stores it in the app settings and restarts the app. Mode 1 shares two
 * strings. The last mode starts a background SyncWorker for a customer and a barcode. Mode 1
 * always dismisses the dialog, mode 0 dismisses it unless an early return is taken, and the last
 * mode dismisses it only when no exception occurs.
 */
package acc.db.accapp;

import acc.db.acclib.CustomersEdit;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbText;

public final class DialogActionListener implements View.OnClickListener {

    public final int mode;
    public final ScreenBaseActivity activity;
    public final Object item1;
    public final Object item2;
    public final LocalizedDialog dialog;

    /**
     * Mode 1: item1 and item2 hold the two strings passed to ArbInternet.shareText.
     */
    public DialogActionListener(ScreenBaseActivity activity,String item1, String item2, LocalizedDialog dialog) {

        this.mode = 1;

        this.activity = activity;
        this.item1 = item1;
        this.item2 = item2;
        this.dialog= dialog;

    }

    /**
     * Mode 0: item1 is the cipher used on the entered key, and item2 is the device GUID that the
     * license must name.
     */
    public DialogActionListener(LocalizedDialog dialog, ArbAES arbAES, String storedValue, AccountMainActivity activity) {

        this.mode = 0;

        this.dialog = dialog;
        this.item1 = arbAES;
        this.item2 = storedValue;
        this.activity = activity;

    }

    /**
     * Last mode: item1 supplies the customer GUID and item2 is the field holding the barcode.
     */
    public DialogActionListener(VisitedList activity, CustomersEdit customers, ArbDBEditText edit, LocalizedDialog dialog) {

        this.mode = 2;

        this.activity = activity;
        this.item1 = customers;
        this.item2 = edit;
        this.dialog = dialog;

    }

    @Override
    public void onClick(View view) {

        switch (mode) {

            case 0: {

                try{

                    ArbDBEditText editText = dialog.findViewById(R.id.edit_LicenseKey);
                    String licenseKey = editText.getStr().trim();

                    // An empty key returns before dismiss, leaving the dialog open; each early
                    // return below does the same.
                    if(licenseKey.equals("")){
                        return;
                    }

                    ArbAES arbAES = (ArbAES) item1;
                    licenseKey = arbAES.decrypt(licenseKey, "AES_KEY_PLACEHOLDER");

                    // After decryption the key is a semicolon list: GUID at index 0, type at 1,
                    // key at 2, country at 3, agent at 4 and device GUID at 6; index 5 is not
                    // read.
                    String[] licenseParts = ArbText.getArray(licenseKey,";");

                    if(licenseParts == null || !ArbSQLGlobal.isValueGUID(licenseParts[0])){
                        return;
                    }

                    int licenseType = ArbConvert.StrToInt(licenseParts[1]);
                    licenseKey = licenseParts[2];
                    String country = licenseParts[3];
                    String agent = licenseParts[4];
                    String deviceGuid = licenseParts[6];

                    // the license must belong to this device
                    if(!ArbSQLGlobal.isValueGUID(deviceGuid) || !((String)item2).equals(deviceGuid)){
                        return;
                    }

                    boolean validReg = true;

                    // Any exception while reading the device code or checking the key counts as an
                    // invalid registration rather than an error.
                    try {

                        String deviceCode = LicenseManager.getDeviceCode(activity);

                        if(!LicenseManager.checkLicenseKey(licenseKey, deviceCode)){
                            validReg = false;
                        }

                    } catch (Exception ex){
                        ArbGlobal.addError("DB419", ex);
                        validReg = false;
                    }

                    if(validReg){

                        AppContext.licenseType = licenseType;

                        AppOptions.displayCountry = country;
                        AppOptions.displayAgent = agent;
                        AppOptions.keyRegister = licenseKey;

                        // Settings are saved before the restart so the new license values survive
                        // it.
                        AppOptions.saveSettings();

                        AppContext.showMessage(R.string.lbl_register_success);

                        AppContext.mainActivity.restartApp();

                    } else{
                        AppContext.showMessage(R.string.lbl_register_invalid);
                    }

                } catch (Exception ex) {
                    // Any failure in decrypting, parsing or registering shows this resource
                    // message, and the dialog is still dismissed below.
                    AppContext.showMessage(2131887589);
                }

                dialog.dismiss();

                break;
            }
            case 1: {

                ArbInternet.shareText(activity, (String) item1, (String) item2);

                dialog.dismiss();

                break;
            }
            default: {

                try {

                    LocalizedActivity visitedList = (VisitedList) activity;
                    String customerGuid = ((CustomersEdit) item1).getGUID();
                    String barCode = ((ArbDBEditText) item2).getStr();

                    // Sync runs only when the customer GUID is not the all-zero GUID; the dialog
                    // is dismissed either way.
                    if(!customerGuid.equals("00000000-0000-0000-0000-000000000000")){

                        ProgressDialog progressDialog = ProgressDialog.show(
                                visitedList, "", visitedList.getLang(
                                        R.string.lbl_please_wait), true);

                        SyncWorker syncWorker = new SyncWorker(
                                visitedList,customerGuid,barCode, progressDialog, 6);

                        syncWorker.start();

                    }

                    // An exception before this line skips the dismiss and only logs the error.
                    dialog.dismiss();

                } catch (Exception ex) {
                    ArbGlobal.addError("Acc754", ex);
                }

                break;
            }


        }

    }

}
