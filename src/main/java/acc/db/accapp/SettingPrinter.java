/*
 * Builds the print settings screen and moves values between its controls and shared setting fields
 * kept in AppOptions and SettingsActivity. onCreate finds every view, fills the two language
 * spinners and the QR spinner, sets up the four printer pickers and gives the print-mode radios
 * their preview typefaces. It then calls applyVisibilityRules and loadSettings in that order, so
 * controls are hidden or locked before they receive their stored values. onSettingsLoaded reads
 * the controls back, clamping the zoom and the two print counts on the way.
 */
package acc.db.accapp;

import acc.db.acclib.LanguageSpinner;
import acc.db.acclib.PrintersEdit;
import acc.db.acclib.QrPrintSpinner;

import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Print settings screen. Each checkbox, radio, edit, spinner and printer picker maps to one stored
 * setting. loadSettings copies the settings into the controls and onSettingsLoaded copies them back. A
 * field added to one of these methods must also be added to the other, or it won't round-trip.
 */
public class SettingPrinter extends SettingsActivity {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Print-font choices; the position of the checked radio, 0 to 4, is the indexPrintFont value.
     */
    public RadioButton printModeRadio0;
    public RadioButton printModeRadio1;
    public RadioButton printModeRadio2;
    public RadioButton printModeRadio3;
    public RadioButton printModeRadio4;

    /**
     * Each box is tied to one boolean setting only by the assignments in onSettingsLoaded and
     * loadSettings, not by its field name or view id; for example printLogoCheck sits on
     * check_preview and holds isPrintPreview.
     */
    public CheckBox showHeaderCheck;
    public CheckBox printLogoCheck;
    public CheckBox printBarcodeCheck;
    public CheckBox printPriceCheck;
    public CheckBox printDefaultCheck;
    public CheckBox printTotalCheck;
    public CheckBox printTaxCheck;
    public CheckBox printAutoCheck;
    public CheckBox printNameCheck;
    public CheckBox printAddressCheck;
    public CheckBox printPhoneCheck;
    public CheckBox printCopiesCheck;
    public CheckBox printDateCheck;
    public CheckBox printNotesCheck;
    public CheckBox printSignCheck;
    public CheckBox printCutCheck;
    public CheckBox printOpenDrawerCheck;
    public CheckBox printCodeCheck;
    public CheckBox printVatCheck;
    public CheckBox printFooterCheck;
    public CheckBox printWidthCheck;
    public CheckBox printHeightCheck;
    public CheckBox printDoubleCheck;
    public CheckBox printCompactCheck;

    /**
     * Copies and the two print counts are read as ints, while zoom, margin and spacing are read as
     * doubles.
     */
    public ArbDBEditText fontScaleEdit;
    public ArbDBEditText copiesEdit;
    public ArbDBEditText minQtyEdit;
    public ArbDBEditText maxQtyEdit;
    public ArbDBEditText marginEdit;
    public ArbDBEditText spacingEdit;

    /**
     * Pickers one to four map, in that order, to printersDef, printerLatinBillsDef,
     * printerReportsDef and printerOrdersDef, each stored as the GUID of the chosen printer.
     */
    public PrintersEdit printerOneEdit;
    public PrintersEdit printerTwoEdit;
    public PrintersEdit printerThreeEdit;
    public PrintersEdit printerFourEdit;

    /**
     * The language spinners are saved and restored by number, the QR spinner by position.
     */
    public LanguageSpinner firstLanguageSpinner;
    public LanguageSpinner secondLanguageSpinner;
    public QrPrintSpinner qrPrintSpinner;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView, and setContentView before any
        // findViewById, or every lookup below returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_print);

        // Any exception in the setup below is logged under one code and errorSettingClose is
        // called, so loadSettings is skipped if a lookup or fill fails.
        try {

            ((ImageView) findViewById(R.id.id_back)).setOnClickListener(new CardActionClickListener(this, 2));

            TextView TxtTitle = (TextView) findViewById(R.id.id_title);
            TxtTitle.setText(R.string.menu_settings_print);
            TxtTitle.setOnClickListener(new MenuClickListener(6));
            TxtTitle.setOnLongClickListener(new LongClickConfirmListener(this, 1));

            setLayoutColorAndLang();

            firstLanguageSpinner = (LanguageSpinner) findViewById(R.id.lang_first_spinner);
            firstLanguageSpinner.fillLanguages(this, true);

            secondLanguageSpinner = (LanguageSpinner) findViewById(R.id.lang_second_spinner);
            secondLanguageSpinner.fillLanguages(this, false);

            qrPrintSpinner = (QrPrintSpinner) findViewById(R.id.spinner_qr);
            // A failure to fill the QR spinner is logged on its own and does not abort onCreate;
            // the rest of the screen still loads.
            try {
                qrPrintSpinner.initSimpleAdapter(this, null, PrinterLists.qrCodeTypes);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc229", ex);
            }

            printAutoCheck = (CheckBox) findViewById(R.id.check_auto_print);

            printModeRadio0 = (RadioButton) findViewById(R.id.radio_print0);
            printModeRadio1 = (RadioButton) findViewById(R.id.radio_print1);
            printModeRadio2 = (RadioButton) findViewById(R.id.radio_print2);
            printModeRadio3 = (RadioButton) findViewById(R.id.radio_print3);
            printModeRadio4 = (RadioButton) findViewById(R.id.radio_print4);

            showHeaderCheck = (CheckBox) findViewById(R.id.check_show_head);
            printLogoCheck = (CheckBox) findViewById(R.id.check_preview);
            printNameCheck = (CheckBox) findViewById(R.id.check_name);
            printAddressCheck = (CheckBox) findViewById(R.id.check_address);
            printPhoneCheck = (CheckBox) findViewById(R.id.check_phone);
            printDateCheck = (CheckBox) findViewById(R.id.check_date);
            printCopiesCheck = (CheckBox) findViewById(R.id.check_copies);
            printNotesCheck = (CheckBox) findViewById(R.id.check_notes);
            printSignCheck = (CheckBox) findViewById(R.id.check_sign);
            printCutCheck = (CheckBox) findViewById(R.id.check_cut);
            printOpenDrawerCheck = (CheckBox) findViewById(R.id.check_open);

            printBarcodeCheck = (CheckBox) findViewById(R.id.check_barcode);
            printPriceCheck = (CheckBox) findViewById(R.id.check_price);
            printTotalCheck = (CheckBox) findViewById(R.id.check_total);
            printTaxCheck = (CheckBox) findViewById(R.id.check_tax);
            printCodeCheck = (CheckBox) findViewById(R.id.check_code);
            printVatCheck = (CheckBox) findViewById(R.id.check_vat);
            printFooterCheck = (CheckBox) findViewById(R.id.check_footer);

            printWidthCheck = (CheckBox) findViewById(R.id.check_width);
            printHeightCheck = (CheckBox) findViewById(R.id.check_height);
            printDoubleCheck = (CheckBox) findViewById(R.id.check_names);
            printCompactCheck = (CheckBox) findViewById(R.id.check_compact);

            printDefaultCheck = (CheckBox) findViewById(R.id.check_print_default);

            // Each edit is bound by id, and the field it feeds is set by the copy methods; for
            // example marginEdit sits on edit_defailt_discount and feeds defaultDiscount.
            fontScaleEdit = (ArbDBEditText) findViewById(R.id.edit_zoom);
            copiesEdit = (ArbDBEditText) findViewById(R.id.edit_copies);
            minQtyEdit = (ArbDBEditText) findViewById(R.id.edit_count_print);
            maxQtyEdit = (ArbDBEditText) findViewById(R.id.edit_count_bill_print);
            marginEdit = (ArbDBEditText) findViewById(R.id.edit_defailt_discount);
            spacingEdit = (ArbDBEditText) findViewById(R.id.edit_line_spacing);

            printerOneEdit = (PrintersEdit) findViewById(R.id.combo_printers1);
            // Only the first picker gets a label view, and it is attached before setupPrinters
            // runs.
            printerOneEdit.labelView = (TextView) findViewById(R.id.text_note0);
            printerOneEdit.setupPrinters(this);
            printerTwoEdit = (PrintersEdit) findViewById(R.id.combo_printers2);
            printerTwoEdit.setupPrinters(this);
            printerThreeEdit = (PrintersEdit) findViewById(R.id.combo_printers3);
            printerThreeEdit.setupPrinters(this);
            printerFourEdit = (PrintersEdit) findViewById(R.id.combo_printers4);

            printerFourEdit.setupPrinters(this);
            // Each print-mode radio previews its own font. Radio 0 always uses the system default
            // typeface. Radios 1 to 4 use one of two font sets, picked by Arabic or non-Arabic
            // layout. The index of the checked radio is the printFont value that onSettingsLoaded
            // stores.
            boolean arLang = AppContext.isArabicLayout();
            if (arLang) {
                printModeRadio0.setTypeface(Typeface.DEFAULT);
                printModeRadio1.setTypeface(ResourcesCompat.getFont(this, R.font.dimnah_font));
                printModeRadio2.setTypeface(ResourcesCompat.getFont(this, R.font.niagara_font));
                printModeRadio3.setTypeface(ResourcesCompat.getFont(this, R.font.janna_font));
                printModeRadio4.setTypeface(ResourcesCompat.getFont(this, R.font.hegoria_font));
            } else {
                printModeRadio0.setTypeface(Typeface.DEFAULT);
                printModeRadio1.setTypeface(ResourcesCompat.getFont(this, R.font.first_font));
                printModeRadio2.setTypeface(ResourcesCompat.getFont(this, R.font.secondary_font));
                printModeRadio3.setTypeface(ResourcesCompat.getFont(this, R.font.third_font));
                printModeRadio4.setTypeface(ResourcesCompat.getFont(this, R.font.fourth_font));
            }
            // Rules run before values are loaded, and loadSettings still fills hidden or disabled
            // controls. Their stored values therefore reach onSettingsLoaded and are saved back as
            // they were.
            applyVisibilityRules();
            loadSettings();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }

    }

    /**
     * Hides or disables controls by app mode, app type, discount permission and license state.
     * Each rule is checked on its own, so several can apply at once. With appType 5 both the VAT
     * and tax layouts are hidden; with appType 2 only the VAT layout is.
     */
    public final void applyVisibilityRules() {

        // Any one of the three storage modes hides the time and signature options as well as the
        // copies and header boxes.
        if ((AppStorage.isMode2() || AppStorage.isRemoteMode() || AppStorage.isPartialSync())) {
            findViewById(R.id.check_time_print).setVisibility(View.GONE);
            findViewById(R.id.check_print_signature).setVisibility(View.GONE);
            printCopiesCheck.setVisibility(View.GONE);
            showHeaderCheck.setVisibility(View.GONE);
        }

        if (AppStorage.appType == 5) {
            findViewById(R.id.layout_print_vat).setVisibility(View.GONE);
            findViewById(R.id.layout_print_tax).setVisibility(View.GONE);
        }

        if (AppStorage.appType == 2) {
            findViewById(R.id.layout_print_vat).setVisibility(View.GONE);
        }

        // Without the discount permission these controls are disabled rather than hidden, so the
        // user still sees their loaded values but cannot change them.
        if (!AppStorage.discountAllowed) {
            qrPrintSpinner.setEnabled(false);
            printNameCheck.setEnabled(false);
            firstLanguageSpinner.setEnabled(false);
            secondLanguageSpinner.setEnabled(false);
            qrPrintSpinner.setEnabled(false);
        }

        // The logo box is locked only when both conditions hold: an expired license and appType 5.
        if (LicenseManager.isLicenseExpired() && AppStorage.appType == 5) {
            printLogoCheck.setEnabled(false);
        }

    }


    /**
     * Takes a View, the shape of a click handler. It only asks for confirmation; the actual work
     * is left to the dispatcher attached to the yes button with action 14.
     */
    public void clickRedesignDefaultState(View view) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getLang(R.string.confirm_redesign_print));
            // Not cancelable, so the dialog can be closed only through one of its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(getLang(R.string.button_yes), new ConfirmDialogDispatcher(this, 14));
            builder.setNegativeButton(getLang(R.string.button_no), new DialogButtonListener(15));
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc403", ex);
        }

    }

    @Override
    public final void onSettingsLoaded() {

        try {
            AppOptions.showPrintHeader = showHeaderCheck.isChecked();
            isPrintPreview = printLogoCheck.isChecked();
            isSavePrint = printNameCheck.isChecked();
            isTestPrintersStartup = printAddressCheck.isChecked();
            isPrintBalanceCust = printPhoneCheck.isChecked();
            isPrintBalanceOffline = printDateCheck.isChecked();
            isPrintBalanceAcc = printCopiesCheck.isChecked();
            isUseBranchNumber = printNotesCheck.isChecked();
            isGiftTaxtPrint = printSignCheck.isChecked();
            AppOptions.printCut = printCutCheck.isChecked();
            AppOptions.printOpenDrawer = printOpenDrawerCheck.isChecked();

            isUsePrinterEpsonOld = printWidthCheck.isChecked();
            isUsePrinterSunmiOld = printHeightCheck.isChecked();
            isShowNameReportSend = printDoubleCheck.isChecked();

            AppOptions.printCompact = printCompactCheck.isChecked();
            AppOptions.printFooter = printFooterCheck.isChecked();
            AppOptions.autoPrint = printAutoCheck.isChecked();

            AppOptions.printCopiesCount = copiesEdit.getInt();

            AppOptions.printZoom = fontScaleEdit.getDouble();
            // Zoom is capped only from above: 7.5 is stored as 5, while 0 or a negative value
            // passes through unchanged.
            if (AppOptions.printZoom > 5) AppOptions.printZoom = 5;

            // Both print counts have a floor of 1, so 0 or -3 is stored as 1 and 4 stays 4.
            countPrint = minQtyEdit.getInt();
            if (countPrint <= 0) countPrint = 1;

            countPrintOrder = maxQtyEdit.getInt();
            if (countPrintOrder <= 0) countPrintOrder = 1;

            // Margin and spacing go straight into defaultDiscount and defaultRate with no range
            // check.
            AppOptions.defaultDiscount = marginEdit.getDouble();
            AppOptions.defaultRate = spacingEdit.getDouble();


            isTaxPrintQr = printBarcodeCheck.isChecked();

            AppOptions.printPrice = printPriceCheck.isChecked();
            AppOptions.printTax = printTaxCheck.isChecked();
            AppOptions.printTotal = printTotalCheck.isChecked();

            AppOptions.printCode = printCodeCheck.isChecked();

            AppOptions.printVat = printVatCheck.isChecked();

            AppOptions.printersDef = printerOneEdit.getGUID();
            AppOptions.printerLatinBillsDef = printerTwoEdit.getGUID();
            AppOptions.printerReportsDef = printerThreeEdit.getGUID();
            AppOptions.printerOrdersDef = printerFourEdit.getGUID();
            // The language spinners are read with getNumber to match setNumber in loadSettings,
            // while the QR type is read with getIndex and restored with setSelection.
            SettingsActivity.indexLangPrint = firstLanguageSpinner.getNumber();
            SettingsActivity.indexLangPrinter = secondLanguageSpinner.getNumber();
            isPrintTime24 = printDefaultCheck.isChecked();
            SettingsActivity.indexPrintQrType = qrPrintSpinner.getIndex();

            // The first checked radio wins. If none is checked, the font falls back to 0, the same
            // value radio 0 stands for.
            if (printModeRadio1.isChecked())
                AppOptions.indexPrintFont = 1;
            else if (printModeRadio2.isChecked())
                AppOptions.indexPrintFont = 2;
            else if (printModeRadio3.isChecked())
                AppOptions.indexPrintFont = 3;
            else if (printModeRadio4.isChecked())
                AppOptions.indexPrintFont = 4;
            else
                AppOptions.indexPrintFont = 0;

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);

        }

    }

    /**
     * Has no try block of its own: an exception here, such as a control that was not found,
     * reaches the catch in onCreate and closes the screen.
     */
    public final void loadSettings() {
        firstLanguageSpinner.setNumber(SettingsActivity.indexLangPrint);
        secondLanguageSpinner.setNumber(SettingsActivity.indexLangPrinter);


        // a stored index of 4 is shown as entry 3
        int slot = SettingsActivity.indexPrintQrType;
        if (slot == 4)
            slot = 3;


        qrPrintSpinner.setSelection(slot);

        // Exactly one radio is checked when indexPrintFont is 0 to 4. Any other value leaves all
        // five unchecked, and onSettingsLoaded would then store 0.
        printModeRadio0.setChecked(AppOptions.indexPrintFont == 0);
        printModeRadio1.setChecked(AppOptions.indexPrintFont == 1);
        printModeRadio2.setChecked(AppOptions.indexPrintFont == 2);
        printModeRadio3.setChecked(AppOptions.indexPrintFont == 3);
        printModeRadio4.setChecked(AppOptions.indexPrintFont == 4);

        showHeaderCheck.setChecked(AppOptions.showPrintHeader);
        printLogoCheck.setChecked(isPrintPreview);
        printNameCheck.setChecked(isSavePrint);
        printAddressCheck.setChecked(isTestPrintersStartup);
        printPhoneCheck.setChecked(isPrintBalanceCust);
        printDateCheck.setChecked(isPrintBalanceOffline);
        printAutoCheck.setChecked(AppOptions.autoPrint);
        printCopiesCheck.setChecked(isPrintBalanceAcc);

        printNotesCheck.setChecked(isUseBranchNumber);
        printSignCheck.setChecked(isGiftTaxtPrint);
        printCutCheck.setChecked(AppOptions.printCut);
        printOpenDrawerCheck.setChecked(AppOptions.printOpenDrawer);
        printFooterCheck.setChecked(AppOptions.printFooter);

        printWidthCheck.setChecked(isUsePrinterEpsonOld);
        printHeightCheck.setChecked(isUsePrinterSunmiOld);
        printDoubleCheck.setChecked(isShowNameReportSend);
        printCompactCheck.setChecked(AppOptions.printCompact);

        // Zoom is shown with setDouble2 and margin and spacing with setQty, while copies and the
        // two counts use setInt, matching the getDouble and getInt reads in onSettingsLoaded.
        fontScaleEdit.setDouble2(AppOptions.printZoom);
        copiesEdit.setInt(AppOptions.printCopiesCount);
        minQtyEdit.setInt(countPrint);
        maxQtyEdit.setInt(countPrintOrder);
        marginEdit.setQty(AppOptions.defaultDiscount);
        spacingEdit.setQty(AppOptions.defaultRate);
        printDefaultCheck.setChecked(isPrintTime24);


        printBarcodeCheck.setChecked(isTaxPrintQr);
        printPriceCheck.setChecked(AppOptions.printPrice);
        printTotalCheck.setChecked(AppOptions.printTotal);
        printTaxCheck.setChecked(AppOptions.printTax);
        printCodeCheck.setChecked(AppOptions.printCode);
        printVatCheck.setChecked(AppOptions.printVat);

        // Each picker receives a GUID after setupPrinters ran on all four in onCreate.
        printerOneEdit.setGUID(AppOptions.printersDef);
        printerTwoEdit.setGUID(AppOptions.printerLatinBillsDef);
        printerThreeEdit.setGUID(AppOptions.printerReportsDef);
        printerFourEdit.setGUID(AppOptions.printerOrdersDef);

    }


}
