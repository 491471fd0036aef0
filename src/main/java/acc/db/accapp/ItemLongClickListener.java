/*
 * Routes a long click to one of twenty-four numbered actions or a fallback. The kind value is
 * fixed at construction and picks the action, and the target is cast to whatever type that action
 * expects. If kind and the target's real type do not match, a ClassCastException is thrown; some
 * branches catch and log it, while others let it escape. The actions range from closing screens
 * and binding print menus to running SQL, launching the camera and showing an encrypted QR code.
 * Every branch returns true, so each long click is reported as consumed.
 */
package acc.db.accapp;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;

/**
 * Long-click dispatcher: {@code kind} selects which action runs on {@code target}.
 */
public final class ItemLongClickListener implements View.OnLongClickListener {
    /**
     * Action selector read by the switch in onLongClick. Values 0 to 23 pick a case, and any other
     * value runs the fallback.
     */
    public final int kind;
    /**
     * Object the chosen action works on. It is cast to a different class for each kind, so it must
     * match the kind it is paired with.
     */
    public final Object target;

    public ItemLongClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            // Any kind outside 0 to 23 ends up here, which treats target as a TicketSystem and
            // finishes it. It is written first, but Java only reaches it when no case label
            // matches.
            default:
            try {
                ((TicketSystem) target).finish();
            } catch (Exception ex) {
                ArbGlobal.addError("DB239", ex);
            }
            return true;
            case 0: { PosScreen i = (PosScreen) target;
                i.ownerActivity.showMessageCloseWindow();
                return true;
            }
            case 1:
                // In this case target must itself be a Context, which is used to open a fixed web
                // page.
                ArbInternet.openURL((Context) this.target, "https://vendor.example/demo/");
                return true;
            case 2: { CustomerInfoDialog i = (CustomerInfoDialog) target;
                // The registration QR dialog appears only when the customer dialog reported an
                // empty result and the app type is not 7. Otherwise the long click does nothing
                // but is still consumed.
                if (i.emptyResult) {
                    if (AppStorage.appType != 7) {
                        try {
                            final AccountMainActivity am = AppContext.mainActivity;
                            final LocalizedDialog infoDlg = new LocalizedDialog(am, R.layout.customer_info_dialog, R.string.customer_info_title);

                            String deviceCode = LicenseManager.getDeviceCode(am);
                            String serial = LicenseManager.getManualSerial(am);
                            String packageName = am.getPackageName();
                            String version = ArbSystem.getVersionName(am);
                            String myCostomer = AppOptions.customerRegister;
                            String myPhone = AppOptions.phoneRegister;
                            String myEmail = AppOptions.emailRegister;
                            // The document id is kept in its own variable because the close-button
                            // listener receives it together with the same ArbAES instance.
                            String myDocId = ArbSQLGlobal.newGuid();
                            // Builds one record of ten fields, each followed by a semicolon, so
                            // the text always ends with one. The fields are a fresh GUID, device
                            // code, serial, package name, version, the three registration contact
                            // values, registration info and the document id.
                            String text = ArbSQLGlobal.newGuid() + ";";
                            text = text + deviceCode + ";";
                            text = text + serial + ";";
                            text = text + packageName + ";";
                            text = text + version + ";";
                            text = text + myCostomer + ";";
                            text = text + myPhone + ";";
                            text = text + myEmail + ";";
                            text = text + AppContext.getRegisterInfo() + ";";
                            text = text + myDocId + ";";

                            ArbAES aes = new ArbAES();
                            // The whole record is encrypted first, and the encrypted string
                            // becomes the QR content, rendered at size 600.
                            String resultText = aes.encrypt(text, "YOUR_AES_KEY");

                            Bitmap bitmap = AppContext.createQrBitmap(600, resultText); //Get bitmap
                            ImageView qr = infoDlg.findViewById(R.id.MasterImageView);
                            qr.setImageBitmap(bitmap);

                            Button btnClose = infoDlg.findViewById(R.id.ButtonClose);
                            btnClose.setOnClickListener(new DialogActionListener(infoDlg, aes, myDocId, am));

                            infoDlg.show();

                        } catch (Exception ex) {
                        }
                    }
                }
                return true;
            }
            case 3:
                try {
                    RecordGridAdapter i = (RecordGridAdapter) target;
                    // The row index comes from the view's tag, which must hold an Integer. A null
                    // or other tag fails the unboxing cast and is logged as DB069.
                    int m = (int) v.getTag();
                    i.activateRow(m);
                } catch (Exception e) {
                    ArbGlobal.addError("DB069", e);
                }

                return true;
            case 4: {
                BaseRecordActivity th = (BaseRecordActivity) target;
                try {
                    // Camera permission is requested first. The photo then gets a new MediaStore
                    // entry, and its Uri is stored in photoUri before the capture starts, so it is
                    // already on the activity when the result for request code 13 comes back.
                    AppContext.mainActivity.permissionCAMERA();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, "New Picture");
                    values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                    th.photoUri = th.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                    Intent i2 = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    i2.putExtra(MediaStore.EXTRA_OUTPUT, th.photoUri);
                    th.startActivityForResult(i2, 13);

                } catch (Exception e1) {
                    ArbGlobal.addError("DB380", e1);
                }
                return true;
            }
            case 5: {
                // This case does not use target; it posts UiTask number 2 to the main activity's
                // UI thread.
                AppContext.mainActivity.runOnUiThread(new UiTask(2));
                return true;
            }
            case 6: { AccountBaseActivity i = (AccountBaseActivity) target;
                i.showProcessorMes();
                return true;
            }
            case 7: { PartSelectionScreen i = (PartSelectionScreen) target;
                try {
                    // With favorites enabled, the tagged index is passed to a new FavoriteThread.
                    // Otherwise the index selects the matching part button, which is passed to the
                    // long-press part handler.
                    if (i.isEnableFAV) {
                        int m = (int) v.getTag();
                        new FavoriteThread(i, m).start();
                    } else {
                        int m = (int) v.getTag();
                        i.clickLongPart(PartSelectionScreen.getButtons(i)[m]);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB102", e);
                }
                return true;
            }
            case 8: { ArbDbProcessorActivity i = (ArbDbProcessorActivity) target;
                try {
                    int m = (int) v.getTag();
                    // The tag decides how the SQL input text is run: 6 runs it as a script file, 5
                    // runs it as a statement, and 4 runs it as a query shown in a view. Any other
                    // tag does nothing.
                    if (m == 6) {
                        i.executeScriptFile(AppContext.getDatabase(), i.sqlInput.getText().toString());
                    } else if (m == 5) {
                        ArbDbProcessorActivity.executeSql(i, AppContext.getDatabase(), i.sqlInput.getText().toString());
                    } else if (m == 4) {
                        ArbDbProcessorActivity.queryToView(i, AppContext.getDatabase(), i.sqlInput.getText().toString());
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("DB515", e);
                }
                return true;
            }
            // Binds the printer menu in mode 0 to the BarcodePrinter and the pressed view, while
            // cases 11 to 13 use mode 2 for report screens.
            case 9: new PrintMenu(0).bindPrinter(((BarcodePrinter) target), v);

                return true;
            case 10: { Bonds i = (Bonds) target;
                int def = Bonds.NO_ID;
                try {
                    // Asks whether to export the bond, using three buttons. OK and the Excel
                    // button both use BondExportClickListener, with modes 0 and 1, and Cancel uses
                    // DialogClickListener4 with code 26. Because the dialog is not cancelable, it
                    // can only be closed through a button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(i);
                    builder.setMessage(i.getLang(R.string.export_bond_q));
                    builder.setCancelable(false);
                    builder.setPositiveButton(i.getLang(R.string.Ok),
                            new BondExportClickListener(i, 0));
                    builder.setNeutralButton(i.getLang(R.string.Cancel),
                            new DialogClickListener4(26));
                    builder.setNegativeButton(i.getLang(R.string.to_excel),
                            new BondExportClickListener(i, 1));

                    android.app.AlertDialog alert = builder.create();
                    alert.show();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc1160", e);
                }
                return true;
            }
            case 11: new PrintMenu(2).bindReportScreen(((BaseDocumentActivity) target), v);

                return true;
            case 12: new PrintMenu(2).bindReportScreen(((BondsPos) target), v);

                return true;
            case 13: new PrintMenu(2).bindReportScreen(((BondsSmart) target), v);

                return true;
            case 14: { TotalEditDialog i = (TotalEditDialog) target;
                try {
                    // First copies the total editor's text into the currently active edit field,
                    // then recalculates the result and applies the total.
                    TotalEditDialog.getActiveEdit(i).setText(i.totalEdit.getStr());
                    i.updateResult();
                    TotalEditDialog.applyTotal(i);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc641", e);
                }
                return true;
            }
            case 15: { BillPreview i = (BillPreview) target;
                i.activity.showProcessorMes();
                return true;
            }
            case 16: { MovementFund i = (MovementFund) target;
                i.printReport(true);
                return true;
            }
            case 17: { CallbackHolder i = (CallbackHolder) target;
                try {
                    CallbackHolder.finishPayment(i);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc641", e);
                }
                return true;
            }
            case 18: { PosMenu i = (PosMenu) target;
                try {
                    // Both flags are set before showMessageCloseWindow is called, so they are
                    // already in place when the window closes.
                    i.setExitConfirm(false);
                    i.saveOnFinish = true;
                    i.showMessageCloseWindow();
                } catch (Exception e) {
                    ArbGlobal.addError("Acc731", e);
                }
                return true;
            }
            case 19: { PosSearch i = (PosSearch) target;
                i.readyToShow = true;
                i.showMessageCloseWindow();
                return true;
            }
            case 20: { RoleSystemScreen i = (RoleSystemScreen) target;
                i.showMessageCloseWindow();
                return true;
            }
            case 21: { SettingConstants i = (SettingConstants) target;
                try {
                    i.findViewById(R.id.extraTabLay).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655", e);
                }
                return true;
            }
            case 22: { SettingMain i = (SettingMain) target;
                try {
                    // An unexpired license opens the developer settings screen. An expired one
                    // opens the ads URL instead, but only when that URL is not empty.
                    if (!LicenseManager.isLicenseExpired()) {
                        Intent developer = new Intent(i, SettingDeveloper.class);
                        i.startActivity(developer);
                    } else if (!AppOptions.adsUrl.equals("")) {
                        AppContext.mainActivity.openAdsUrl(i, AppOptions.adsUrl);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc655", e);
                }
                return true;
            }
            case 23: { SettingSync i = (SettingSync) target;
                AlertDialog.Builder builder = new AlertDialog.Builder(i);
                builder.setMessage(AppContext.translate(R.string.q_clear_sync_data));
                builder.setCancelable(false);
                // Confirming goes through ConfirmDialogDispatcher with this listener and code 15,
                // and Cancel uses DialogButtonListener with code 17. This branch has no try block,
                // so an exception here reaches the caller.
                builder.setPositiveButton(AppContext.translate(R.string.Ok),
                        new ConfirmDialogDispatcher(this, 15)

                );
                builder.setNeutralButton(AppContext.translate(R.string.Cancel),
                        new DialogButtonListener(17));

                AlertDialog alert = builder.create();
                alert.show();
                return true;
            }
        }
    }
}
