/*
 * Runs one of several UI jobs, chosen by the integer action code given at construction, applying
 * the payload to the target. The jobs include filling a point-of-sale item dialog from the
 * Materials table, loading a saved bill row into a sales or touch screen, setting date, time or
 * text fields, and laying out report columns. Others start a print preview, load a stock transfer
 * and open a downloaded package installer. run() switches on action, casts target and payload to
 * the types that branch expects, and either does the work inline or hands it to a private helper.
 * Most branches catch exceptions and log them through ArbGlobal.addError with a branch-specific
 * code instead of throwing. Branches given a cursor as payload close it.
 */
package acc.db.accapp;

import acc.db.acclib.CalendarEdit;
import acc.db.acclib.CustomersEdit;
import acc.db.acclib.TimeEdit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

/**
 * Holds its three inputs in final fields, so each run reads the same target, payload and action.
 */
public final class ActionRunnable implements Runnable
{
    /**
     * Selects the branch in run(): 0 to 14 have their own cases, and any other value, negative
     * ones included, reaches the default case, which expects a SyncWorker target.
     */
    public final int action;
    /**
     * Data for the chosen branch, whose type depends on action: a material id string for 0, a
     * Bitmap for 1, an open ArbDbCursor for 2, 5 and 13, and a File for 14.
     */
    public final Object payload;
    /**
     * Object the branch acts on, cast to that branch's type; a wrong type throws
     * ClassCastException, which branches wrapped in try log and cases 4, 7 and 12 let escape.
     */
    public final Object target;

    /**
     * Arguments come in target, payload, action order, which differs from the field order.
     */
    public ActionRunnable(Object target, Object payload, int action)
    {
        this.action = action;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run()
    {
        // Each case returns after its work, so no case falls through into the next.
        switch (this.action) {
            // Builds and shows the item dialog for the material whose id is in payload.
            case 0: {
                PosMenu menu = (PosMenu) this.target;
                String materialGuid = (String) this.payload;

                try {
                    // A dialog still showing from an earlier call is cancelled before the field is
                    // replaced, so only one item dialog stays open.
                    Dialog dialog = menu.loadingTask;
                    if (dialog != null && dialog.isShowing()) {
                        menu.loadingTask.cancel();
                    }

                    // The new dialog's header, picture, add button, icon, second, close and remote
                    // views each get a PosMenuClickListener with its own code, and the picture,
                    // add button and icon carry the material id as their tag.
                    menu.loadingTask = new LocalizedDialog(menu, R.layout.dialog_pos_item, R.string.pos_item_dialog_title, 5);
                    menu.loadingTask.findViewById(R.id.lytPosItemProgress).setVisibility(View.INVISIBLE);
                    ((ImageView) menu.loadingTask.findViewById(R.id.btnHeaderMenu)).setOnClickListener(new PosMenuClickListener(menu, 5));
                    ImageView imageView = (ImageView) menu.loadingTask.findViewById(R.id.imgPosItemPicture);
                    imageView.setTag(materialGuid);
                    imageView.setOnClickListener(new PosMenuClickListener(menu, 4));
                    ArbDbButton button = (ArbDbButton) menu.loadingTask.findViewById(R.id.btnPosItemAdd);
                    button.setIconResource(R.drawable.ic_pos_item_add);
                    button.setTag(materialGuid);
                    button.setOnClickListener(new PosMenuClickListener(menu, 0));
                    menu.loadingTask.findViewById(R.id.lytPosItemProgress).setVisibility(View.VISIBLE);
                    ImageView iconView = (ImageView) menu.loadingTask.findViewById(R.id.imgPosItemIcon);
                    iconView.setTag(materialGuid);
                    iconView.setOnClickListener(new PosMenuClickListener(menu, 0));
                    iconView.setImageResource(R.drawable.ic_pos_item_add);
                    View secondView = (ImageView) menu.loadingTask.findViewById(R.id.imgPosItemSecond);
                    ((ImageView) menu.loadingTask.findViewById(R.id.imgPosItemClose)).setOnClickListener(new PosMenuClickListener(menu, 8));
                    secondView.setOnClickListener(new PosMenuClickListener(menu, 2));
                    View remoteLayout = (LinearLayout) menu.loadingTask.findViewById(R.id.lytPosItemRemote);
                    remoteLayout.setOnClickListener(new PosMenuClickListener(menu, 1));
                    // The remote row stays visible only in remote mode.
                    if (!AppStorage.isRemoteMode()) {
                        remoteLayout.setVisibility(View.GONE);
                    }

                    // Each opening starts with a scale of 1 and loadedFlag cleared, and the scale
                    // label shows that 1 using the quantity decimal setting.
                    menu.totalScale = 1.0D;
                    menu.loadedFlag = false;
                    ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemScale)).setText(AppStorage.formatWithQtyDecimals(menu.totalScale, false));
                    // Name and price columns come from AppContext.getNameColumn() and
                    // menu.getPriceField(); single quotes in the id are doubled so the id stays
                    // inside the SQL string literal, e.g. ab'c becomes 'ab''c'.
                    String query = " select " + AppContext.getNameColumn() + " as Name, " + menu.getPriceField()
                            + " as Price, Size, Notes, CurrencyGUID, CurrencyVal from Materials  where GUID = '"
                            + String.valueOf(materialGuid).replace("'", "''") + "'";
                    ArbDbCursor cursor = null;
                    try {
                        cursor = AppContext.getDatabase().rawQuery(query);
                        cursor.moveToFirst();
                        // With no matching row the fields keep what the layout gave them, and the
                        // dialog is still shown below.
                        if (!cursor.isAfterLast()) {
                            String name = cursor.getStr("Name");
                            double price = cursor.getDouble("Price");
                            String size = cursor.getStr("Size");
                            String notes = cursor.getStr("Notes");
                            // The price is first converted from the material's currency when
                            // part-currency is on, then divided by the menu's exchange rate and
                            // passed to roundPrice with DecimalsPrice; e.g. 30 at a rate of 4
                            // gives 7.5 before rounding.
                            if (AppOptions.isPartCurrency) {
                                price = AppContext.convertCurrency(cursor.getGuid("CurrencyGUID"), price, cursor.getDouble("CurrencyVal"));
                            }

                            double rated = price / menu.getExchangeRate();
                            double rounded = AppContext.roundPrice(menu.DecimalsPrice, rated);
                            menu.loadingTask.setTitleText(name);
                            ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemName)).setText(name);
                            ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemPrice)).setText(AppStorage.formatAmount(rounded, false));
                            ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemSize)).setText(size);
                            // An empty size hides both its row and its text; the notes check below
                            // does the same for notes.
                            if (size.equals("")) {
                                menu.loadingTask.findViewById(R.id.lytPosItemSize).setVisibility(View.GONE);
                                menu.loadingTask.findViewById(R.id.tvPosItemSize).setVisibility(View.GONE);
                            }

                            ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemNotes)).setText(notes);
                            if (notes.equals("")) {
                                menu.loadingTask.findViewById(R.id.tvPosItemNotes).setVisibility(View.GONE);
                                menu.loadingTask.findViewById(R.id.lytPosItemNotes).setVisibility(View.GONE);
                            }

                            // The internal logo is tried first and the fallback loader only when
                            // it returns null; if both are null the picture view keeps its layout
                            // image.
                            Bitmap bitmap = AppStorage.loadInternalLogo(materialGuid);
                            if (bitmap == null) {
                                bitmap = AppStorage.loadImageWithFallback(materialGuid, true);
                            }

                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            }

                            ((TextView) menu.loadingTask.findViewById(R.id.tvPosItemTitle)).setText(name);
                        }
                    } finally {
                        // The finally block closes the cursor even when a field read throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // show() is reached only when nothing above threw; on any failure the error is
                    // logged and no dialog is shown.
                    menu.loadingTask.setCanceledOnTouchOutside(true);
                    menu.loadingTask.show();

                } catch (Exception e) {
                    ArbGlobal.addError("Acc503", e);
                }
                return;
            }

            // Puts the rendered bitmap into the menu's total view.
            case 1: {
                try {
                    ((PosMenu) this.target).totalView.setImageBitmap((Bitmap) this.payload);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc868", e);
                }
                return;
            }

            // Fills a sales screen from the current row of the bill cursor in payload.
            case 2: {
                ArbDbCursor cursor = (ArbDbCursor) this.payload;
                PosSales sales = (PosSales) this.target;
                boolean failed = false;

                try {
                    // The exchange rate is set before any amount below is divided; without foreign
                    // currency it is 1, so stored amounts show unchanged.
                    if (sales.settings.isForeignCurrency) {
                        sales.exchangeRate = cursor.getDouble("CurrencyVal");
                    } else {
                        sales.exchangeRate = 1.0D;
                    }

                    sales.setBillNumbers(cursor.getInt("Number"), cursor.getInt("NumberDay"));
                    double discount = cursor.getDouble("Disc") / sales.getExchangeRate();
                    double discountPercent = cursor.getDouble("DiscCelsius");
                    boolean discountMode;
                    // A nonzero DiscCelsius puts the discount in percent mode and shows the
                    // percent; otherwise the stored Disc over the exchange rate is shown, e.g.
                    // Disc 50 at rate 2 shows 25.
                    if (discountPercent != 0.0D) {
                        discountMode = true;
                    } else {
                        discountMode = false;
                    }

                    sales.discountMode = discountMode;
                    if (discountMode) {
                        sales.discountEdit.setText(sales.priceFormat(discountPercent));
                    } else {
                        sales.discountEdit.setText(sales.priceFormat(discount));
                    }

                    double extra = cursor.getDouble("Extra") / sales.getExchangeRate();
                    double extraPercent = cursor.getDouble("ExtraCelsius");
                    boolean extraMode;
                    // Extra follows the same percent-or-amount rule as the discount.
                    if (extraPercent != 0.0D) {
                        extraMode = true;
                    } else {
                        extraMode = false;
                    }

                    sales.extraMode = extraMode;
                    if (extraMode) {
                        sales.extraEdit.setText(sales.priceFormat(extraPercent));
                    } else {
                        sales.extraEdit.setText(sales.priceFormat(extra));
                    }

                    double tax = cursor.getDouble("Tax") / sales.getExchangeRate();
                    double taxPercent = cursor.getDouble("TaxCelsius");
                    // Tax uses percent mode when TaxCelsius is nonzero; when both amount and
                    // percent are zero the mode comes from settings.isUseTaxRatio, and a nonzero
                    // amount with zero percent keeps amount mode.
                    sales.taxMode = taxPercent != 0.0D;
                    if (tax == 0.0D && taxPercent == 0.0D) {
                        sales.taxMode = sales.settings.isUseTaxRatio;
                    }

                    if (sales.taxMode) {
                        sales.taxEdit.setText(sales.priceFormat(taxPercent));
                    } else {
                        sales.taxEdit.setText(sales.priceFormat(tax));
                    }

                    // Payments and the paid total are read as stored and shown divided by the
                    // exchange rate.
                    sales.payCashEdit.setPrice(cursor.getDouble("PayCash") / sales.getExchangeRate());
                    sales.payBankEdit.setPrice(cursor.getDouble("PayBank") / sales.getExchangeRate());
                    sales.payPointsEdit.setPrice(cursor.getDouble("PayPoints") / sales.getExchangeRate());
                    sales.loadCustomer(cursor.getGuid("CustomerGUID"));
                    sales.updatePriceLabel(cursor.getInt("PayType"));

                    sales.getLang(R.string.label_record_number);
                    cursor.getStr("Number");
                    sales.paidAmount = cursor.getDouble("Paid") / sales.getExchangeRate();
                    sales.userEdit.setGUID(cursor.getGuid("EditorGUID"));
                    sales.customerNameEdit.setText(cursor.getStr("NumberRegester"));

                    // A closed, printed or exported bill is opened read-only
                    boolean locked = false;
                    // Any one of four conditions locks the bill: StateBill 2 with lockClosedBills
                    // on, StateBill 2 with modifying after close disallowed, Printer above 0 when
                    // multi-user is off, or IsExport set.
                    if (SettingsActivity.lockClosedBills && cursor.getInt("StateBill") == 2) {
                        locked = true;
                    }

                    if (!SettingsActivity.isAllowModifyAfterClosed && cursor.getInt("StateBill") == 2) {
                        locked = true;
                    }

                    if (!AppOptions.isMultiUserEnabled() && cursor.getInt("Printer") > 0) {
                        locked = true;
                    }

                    if (cursor.getBool("IsExport")) {
                        locked = true;
                    }

                    if (locked) {
                        sales.setEditMode(false);
                    } else {
                        sales.setEditMode(true);
                    }

                    // On success the cursor is closed here; the finally block closes it only after
                    // a failure, so it is not closed twice.
                    cursor.close();
                } catch (Exception e) {
                    failed = true;
                    ArbGlobal.addError("Acc1075", e);
                    sales.showMesDialog(R.string.msg_load_failed, e.getMessage());
                } finally {
                    // After a failure the cursor is closed, with its own errors logged, and a
                    // DispatchRunnable built with code 9 is posted through runOnUiThread.
                    if (failed) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                            ArbGlobal.addError("Acc1075", e);
                        }
                        sales.runOnUiThread(new DispatchRunnable(this, 9));
                    }
                }
                return;
            }

            case 3: {
                // Writes the fetched balance only if the search screen's materialGuid still equals
                // the task's argument, so a late result for an earlier material is dropped.
                BackgroundTask2 task = (BackgroundTask2) this.target;

                try {
                    if (((PosSearch) task.target).materialGuid.equals((String) task.argument)) {
                        ((PosSearch) task.target).balanceView.setText((String) this.payload);
                    }
                } catch (Exception e) {
                    ArbGlobal.addError("Acc1015", e);
                }
                return;
            }

            // Shows the please-wait message, then starts a LoadRunnable built from this instance
            // with code 15; nothing here catches exceptions.
            case 4:
                ((PosTouchBase) this.target).showMessageOnUi(null, R.string.msg_please_wait, true);
                (new LoadRunnable(this, 15)).start();
                return;
            case 5:
                this.loadBillIntoView();
                return;
            case 6:
                this.preparePrintLayout();
                return;
            case 7:
                ((RecyclingDatabase) this.target).connectionNameEdit.setText((String) this.payload);
                return;
            case 8:
                this.runReportPrint();
                return;
            case 9:
                try {
                    ((CalendarEdit) this.target).setDateTime((String) this.payload);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                return;
            case 10:
                try {
                    ((TimeEdit) this.target).setTime((String) this.payload);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc458", e);
                }
                return;
            case 11:
                this.setEditText();
                return;
            case 12:
                this.appendTextView();
                return;
            case 13:
                this.loadTransferCursor();
                return;
            case 14:
                this.openUpdateInstaller();
                return;
            // Any other action code reloads the VisitedList held as the worker's first item, then
            // runs its callback with payload and the worker's third item as strings.
            default:
                SyncWorker worker = (SyncWorker) this.target;
                try {
                    ((VisitedList) worker.first).loadList();
                    ((VisitedList) worker.first).runWithCallback((String) this.payload, (String) worker.third);
                } catch (Exception e) {
                    ArbGlobal.addError("Acc247", e);
                }
        }
    }

    /**
     * Loads the bill row in payload into a touch-screen bill view; the finally block closes the
     * cursor whether loading succeeds or fails.
     */
    private void loadBillIntoView()
    {
        ArbDbCursor cursor = (ArbDbCursor) this.payload;
        PosTouchBase bill = (PosTouchBase) this.target;
        boolean failed = false;

        try {
            // updatingGuid is raised only while the customer, note and address fields are set, and
            // lowered before the table, waiter and remaining fields.
            bill.updatingGuid = true;
            CustomersEdit customerEdit = bill.customerEdit;
            String customerGuid = cursor.getGuid("CustomerGUID");
            // In read-only mode the customer id is not applied: the field is blanked and its hint
            // shows the no-permission text.
            if (bill.isReadOnlyMode()) {
                customerEdit.setHint(AppContext.translate(R.string.msg_no_permission));
                customerEdit.setText("");
            } else {
                customerEdit.setHint("");
                customerEdit.setGUID(customerGuid);
            }

            bill.firstNoteEdit.setStr(cursor.getStr("CustName"));
            bill.secondNoteEdit.setStr(cursor.getStr("CustPhone"));
            bill.addressId = cursor.getInt("AddressID");
            bill.updatingGuid = false;
            bill.tableEdit.setGUID(cursor.getGuid("TableGUID"));
            bill.waiterEdit.setGUID(cursor.getGuid("HostGUID"));
            bill.dateEdit.setDateTime(cursor.getDate("DateTime"));
            bill.setTimeLabel(cursor.getDateTime("DateTime"));
            bill.lastTableGuid = cursor.getGuid("TableGUID");
            bill.noteField.setText(cursor.getStr("Notes"));
            bill.userEdit.setGUID(cursor.getGuid("EditorGUID"));
            bill.customerNameEdit.setText(cursor.getStr("NumberRegester"));
            bill.extraLabel1.setText(bill.getLang(R.string.label_record_number) + ": " + cursor.getStr("Number"));
            // When day numbering restarts, the day-number title comes from
            // AppState.getNumberDayTitle for that number; otherwise the fixed label text is used.
            if (SettingsActivity.isRestartNumberDay) {
                bill.extraLabel2.setText(AppState.getNumberDayTitle(cursor.getInt("NumberDay")) + ": " + cursor.getStr("NumberDay"));
            } else {
                bill.extraLabel2.setText(bill.getLang(R.string.label_number_of_day) + ": " + cursor.getStr("NumberDay"));
            }

            // Discount, extra and tax follow the same percent-or-amount rules as the sales branch
            // of run(), e.g. Extra 40 at rate 4 with ExtraCelsius 0 shows 10.
            double discount = cursor.getDouble("Disc") / bill.getExchangeRate();
            double discountPercent = cursor.getDouble("DiscCelsius");
            boolean discountMode;
            if (discountPercent != 0.0D) {
                discountMode = true;
            } else {
                discountMode = false;
            }

            bill.discountMode = discountMode;
            if (discountMode) {
                bill.discountEdit.setText(bill.priceFormat(discountPercent));
            } else {
                bill.discountEdit.setText(bill.priceFormat(discount));
            }

            double extra = cursor.getDouble("Extra") / bill.getExchangeRate();
            double extraPercent = cursor.getDouble("ExtraCelsius");
            boolean extraMode;
            if (extraPercent != 0.0D) {
                extraMode = true;
            } else {
                extraMode = false;
            }

            bill.extraMode = extraMode;
            if (extraMode) {
                bill.extraEdit.setText(bill.priceFormat(extraPercent));
            } else {
                bill.extraEdit.setText(bill.priceFormat(extra));
            }

            double tax = cursor.getDouble("Tax") / bill.getExchangeRate();
            double taxPercent = cursor.getDouble("TaxCelsius");
            bill.taxMode = taxPercent != 0.0D;
            if (tax == 0.0D && taxPercent == 0.0D) {
                bill.taxMode = bill.settings.isUseTaxRatio;
            }

            if (bill.taxMode) {
                bill.taxEdit.setText(bill.priceFormat(taxPercent));
            } else {
                bill.taxEdit.setText(bill.priceFormat(tax));
            }

            bill.stateSpinner.setNumber(cursor.getInt("StateBill"));
            bill.paymentSpinner.setNumber(cursor.getInt("PayType"));
            bill.typeSpinner.setNumber(cursor.getInt("TypeBill"));
            bill.payCashEdit.setPrice(cursor.getDouble("PayCash") / bill.getExchangeRate());
            bill.payBankEdit.setPrice(cursor.getDouble("PayBank") / bill.getExchangeRate());
            bill.payPointsEdit.setPrice(cursor.getDouble("PayPoints") / bill.getExchangeRate());
            bill.paidAmount = cursor.getDouble("Paid") / bill.getExchangeRate();

            bill.getLang(R.string.label_record_number);
            cursor.getStr("Number");
            boolean locked = false;
            if (SettingsActivity.lockClosedBills && cursor.getInt("StateBill") == 2) {
                locked = true;
            }

            if (!SettingsActivity.isAllowModifyAfterClosed && cursor.getInt("StateBill") == 2) {
                locked = true;
            }

            // When tables may not be changed, the table field stays enabled only if the row's
            // TableGUID equals that literal GUID string.
            if (!SettingsActivity.isChangeTables) {
                bill.tableEdit.setEnabled(cursor.getGuid("TableGUID").equals("00000000-0000-0000-0000-000000000000"));
            }

            if (!AppOptions.isMultiUserEnabled() && cursor.getInt("Printer") > 0) {
                locked = true;
            }

            if (cursor.getBool("IsExport")) {
                locked = true;
            }

            // Locked under the same four conditions as the sales branch; the hold label is
            // refreshed after edit mode is set.
            bill.setEditMode(!locked);
            bill.updateHoldLabel();
        } catch (Exception e) {
            failed = true;
            ArbGlobal.addError("Acc816", e);
            bill.showMesDialog(R.string.msg_load_failed, e.getMessage());
        } finally {
            try {
                cursor.close();
            } catch (Exception e) {
                ArbGlobal.addError("Acc816", e);
            }

            // On failure the error is logged and shown to the user, and a DispatchRunnable built
            // with code 11 is posted through runOnUiThread.
            if (failed) {
                bill.runOnUiThread(new DispatchRunnable(this, 11));
            }
        }
    }

    /**
     * Starts the package installer for the downloaded file in payload, using the activity held by
     * the BackgroundTask3 target as the context.
     */
    private void openUpdateInstaller()
    {
        Context context = (AccountMainActivity) ((BackgroundTask3) this.target).payload;
        File file = (File) this.payload;

        try {
            // Nothing happens if the file is missing, or on Android 8.0 (API 26) and later if the
            // app may not request package installs; older versions skip that permission check.
            if (file.exists() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls())) {
                ArbGlobal.addMes("openUpdate: " + file.getPath());
                Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
                // The file is shared through a content URI whose FileProvider authority is the
                // app's package name plus .fileprovider.
                Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // Each activity that can handle the intent is granted read and write access to the
                // URI before launch.
                for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
                    context.grantUriPermission(info.activityInfo.packageName, uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }

                // setFlags replaces any earlier flags, so the URI grant flags are set again here
                // alongside NEW_TASK and CLEAR_TOP.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure above is logged and a VIEW intent with a plain file URI is tried
            // instead; a failure there is also only logged.
            ArbGlobal.addError("Acc1158", e, false);

            // Fall back to a plain view intent on the file
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (Exception e1) {
                ArbGlobal.addError("Acc1157", e1, false);
            }
        }

    }

    /**
     * Shows and sizes the report column layouts for each visible column with a nonzero rate,
     * looking up views in parent when one is given and in the preview otherwise.
     */
    private void preparePrintLayout()
    {
        ReportAdapter adapter = (ReportAdapter) this.target;
        View parent = (View) this.payload;
        SettingsState[] columns = adapter.columns;
        ReportPreview preview = adapter.preview;

        try {
            for (int index = 0; index < columns.length; ++index) {
                SettingsState column = columns[index];
                // Hidden columns and columns with rate 0 are skipped, so their layouts are left as
                // they are.
                if (column.visible && column.rate != 0.0D) {
                    int layoutId;
                    // Resource names use two digits, so index 3 looks up layout03 and index 12
                    // looks up layout12; an id of 0 means no such resource, and that step is
                    // skipped.
                    if (index <= 9) {
                        layoutId = ArbFile.getLayoutID(preview, "layout" + "0" + Integer.toString(index));
                    } else {
                        layoutId = ArbFile.getLayoutID(preview, "layout" + Integer.toString(index));
                    }

                    if (layoutId != 0) {
                        LinearLayout layout;
                        if (parent == null) {
                            layout = (LinearLayout) preview.findViewById(layoutId);
                        } else {
                            layout = (LinearLayout) parent.findViewById(layoutId);
                        }

                        layout.setVisibility(View.VISIBLE);
                        // A rate of exactly 1 keeps the layout's own params; any other rate
                        // becomes the weight of a zero-width, full-height slot with a 1-pixel left
                        // margin, e.g. rate 2.5 gives weight 2.5.
                        if (columns[index].rate != 1.0D) {
                            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
                            params.weight = (float) columns[index].rate;
                            params.leftMargin = 1;
                            layout.setLayoutParams(params);
                        }
                    }

                    if (index <= 9) {
                        layoutId = ArbFile.getLayoutID(preview, "text" + "0" + Integer.toString(index));
                    } else {
                        layoutId = ArbFile.getLayoutID(preview, "text" + Integer.toString(index));
                    }

                    if (layoutId != 0) {
                        TextView textView;
                        if (parent == null) {
                            textView = (TextView) preview.findViewById(layoutId);
                        } else {
                            textView = (TextView) parent.findViewById(layoutId);
                        }

                        // Header text from getLocalized on the column's count is set only when
                        // working on the preview; with a parent, only the text style is applied.
                        if (parent == null) {
                            textView.setText(preview.getLocalized(columns[index].count));
                        }

                        AppContext.applyTextStyle(textView);
                    }
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("Acc770", e);
        }

    }

    /**
     * Builds a BillPreview for the listener's preview, passing a fresh AccountSnapshot with the
     * preview's report type and search text, the default reports printer, the renderer in payload
     * and the preview's filter name.
     */
    private void runReportPrint()
    {
        try {
            AccountSnapshot snapshot = new AccountSnapshot(0);
            ReportPreview preview = ((PreviewClickListener) ((BackgroundTask3) this.target).context).preview;
            snapshot.reportType = preview.reportType;
            snapshot.searchText = preview.searchText;
            new BillPreview(preview, AppOptions.printerReportsDef, (ReportBitmapRenderer) this.payload, snapshot, false, preview.filterName);
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }

    }

    /**
     * Sets the payload string on the ArbDBEditText target and logs any failure.
     */
    private void setEditText()
    {
        try {
            ((ArbDBEditText) this.target).setText((String) this.payload);
        } catch (Exception e) {
            ArbGlobal.addError("Acc458", e);
        }

    }

    /**
     * Fills a transfer screen from the row in payload: date, notes, out and in stores and costs,
     * and both bill ids.
     */
    private void loadTransferCursor()
    {
        ArbDbCursor cursor = (ArbDbCursor) this.payload;
        TransferOperation transfer = (TransferOperation) this.target;

        try {
            String date = cursor.getDate("Date");
            transfer.calendarEdit.setDate(date);
            transfer.noteField.setText(cursor.getStr("Notes"));
            transfer.storeOut.setGUID(cursor.getGuid("StoreOutGUID"));
            transfer.storeIn.setGUID(cursor.getGuid("StoreInGUID"));
            transfer.costOut.setGUID(cursor.getGuid("CostOutGUID"));
            transfer.costIn.setGUID(cursor.getGuid("CostInGUID"));
            transfer.OutBillGUID = cursor.getGuid("BillOutGUID");
            transfer.InBillGUID = cursor.getGuid("BillInGUID");
            // Each bill's pattern comes from loadBillSource with that bill's id and button, so the
            // bill ids must be read before this point.
            transfer.OutPatternGUID = TransferOperation.loadBillSource(transfer, transfer.OutBillGUID, transfer.button01);
            transfer.InPatternGUID = TransferOperation.loadBillSource(transfer, transfer.InBillGUID, transfer.button00);
            // Bill buttons, items and totals are refreshed only after both patterns are known, and
            // onDataReady is called last.
            transfer.setEnabledBillButtons();
            transfer.refreshItems(true);
            transfer.refreshButtonsAndTotals();
            transfer.onDataReady();
            // The early return still runs the finally block, so the cursor is closed and the items
            // adapter reloaded on success and failure alike.
            return;
        } catch (Exception e) {
            ArbGlobal.addError("Acc787", e);
        } finally {
            try {
                cursor.close();
                transfer.itemsAdapter.reload();
            } catch (Exception e) {
                ArbGlobal.addError("Acc777", e);
            }

        }

    }

    /**
     * Replaces the test result view's text with the result of SqlHelpers.newBuilderTwo on the
     * current text and a line break, with the payload appended; nothing here catches exceptions.
     */
    private void appendTextView()
    {
        TextView textView = (TextView) ((TestActivity) this.target).findViewById(R.id.tvTestResult);
        textView.setText(SqlHelpers.newBuilderTwo(textView.getText().toString(), "\n").append((String) this.payload).toString());
    }
}
