/*
 * Prints barcode stickers for one material on a chosen printer. onCreate binds the widgets, loads
 * materials and printers, restores the saved printer and quantity, and wires listeners whose
 * numeric codes send events back to this activity. printStickers checks the material, text and
 * printer, saves a changed quantity or printer as an option, and starts a PrintThread with a
 * semicolon-joined payload. onActivityResult imports a template that another activity returns.
 */
package acc.db.accapp;

import acc.db.acclib.MaterialsEdit;
import acc.db.acclib.PrintersEdit;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class BarcodePrinter extends ScreenBaseActivity
{

    public Spinner templateSpinner;
    public UnitPriceAdapter formatter;
    public ArbDBEditText textEdit, priceEdit, quantityEdit, countEdit;
    /**
     * formatIndex starts at -1 and formatter at null. printStickers reads a unit name only once
     * formatter is set.
     */
    public int formatIndex = -1;
    public String selectedGuid = "00000000-0000-0000-0000-000000000000";
    public MaterialsEdit materialsEdit;
    public PrintersEdit printersEdit;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 15 with RESULT_OK is handled. The returned data is imported under the
        // name AppStorage.applyLanguageSuffix builds from "Barcode".
        if (requestCode == 15 && resultCode == RESULT_OK)
        {
            try
            {
                String reportName = AppStorage.getReportVariant(0, "Barcode", false);
                AppStorage.importReport(this, data, reportName, false);
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("Acc347", ex);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_printer);
        try
        {
            setLayoutColorAndLang();
            ImageView activityClick = findViewById(R.id.top_back);
            activityClick.setOnClickListener(new ActivityClickListener(this, 0));
            TextView topLabel = findViewById(R.id.top_label);
            topLabel.setText(AppContext.translate(R.string.barcode_printer));
            topLabel.setOnClickListener(new MenuClickListener(6));
            topLabel.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            materialsEdit = findViewById(R.id.materialEdit);
            materialsEdit.labelView = findViewById(R.id.materialLabel);
            materialsEdit.priceMode = "Consumer";
            materialsEdit.loadMaterials(this, false);
            templateSpinner = findViewById(R.id.formatSpinner);
            priceEdit = findViewById(R.id.priceEdit);
            textEdit = findViewById(R.id.textEdit);
            countEdit = findViewById(R.id.countEdit);
            // Printing one copy is the default.
            countEdit.setText("1");
            quantityEdit = findViewById(R.id.qtyEdit);
            printersEdit = findViewById(R.id.printerSpinner);
            printersEdit.labelView = findViewById(R.id.printerLabel);

            // The printer picker is first set to AppOptions.printersDef. The later setGUID with
            // SettingsActivity.printerBarcodeGUID then sets the selection again.
            printersEdit.setupPrinters(this);
            printersEdit.setGUID(AppOptions.printersDef);

            priceEdit.setReadOnly();
            textEdit.setReadOnly();
            gravityTextView(R.id.templateLabel);
            materialsEdit.setOnSetGuid(new ActionDispatcher(this, 8));
            templateSpinner.setOnItemSelectedListener(new ItemSelectionDispatcher(this, 2));
            printersEdit.setGUID(SettingsActivity.printerBarcodeGUID);
            // Quantity starts from the saved printResolutionSticker, the same option that
            // printStickers writes back when it changes.
            quantityEdit.setQty(AppOptions.printResolutionSticker);
            ArbDbButton refreshButton = findViewById(R.id.refreshDateButton);
            refreshButton.setIconResource(R.drawable.ic_insert_single_page);
            refreshButton.setOnClickListener(new ClickActionListener(this, 5));
            refreshButton.setOnLongClickListener(new ItemLongClickListener(this, 9));
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc337", ex);
        }
    }

    /**
     * isPreview goes to PrintThread unchanged. Validation messages and all errors are handled
     * here, so callers get no result.
     */
    public final void printStickers(boolean isPreview)
    {
        try
        {
            double quantity = quantityEdit.getDouble();
            String guid = printersEdit.getGUID();
            String materialGuid = materialsEdit.getGUID();

            String text = textEdit.getStr().trim();
            double price = priceEdit.getDouble();
            String unitName = "";

            // With no formatter, the unit name stays "" and its slot in the payload is empty.
            if (formatter != null)
                unitName = formatter.getUnitName(formatIndex);

            // The checks run in order, material, then text, then printer, so only the first
            // failure is reported and nothing is printed.
            if (materialGuid.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMes(R.string.choose_material_name);
            }
            else if (text.equals(""))
            {
                showMes(R.string.please_enter_barcode_text);
            }
            else if (guid.equals("00000000-0000-0000-0000-000000000000"))
            {
                showMes(R.string.please_choose_printer);
            }
            else
            {
                // The option is saved for the current user only when the value differs from the
                // stored one.
                if (AppOptions.printResolutionSticker != quantity)
                {
                    AppOptions.printResolutionSticker = quantity;
                    AppOptions.setDoubleOption("printResolutionSticker",
                            AppOptions.getCurrentUserGuid(), quantity);
                }
                if (!SettingsActivity.printerBarcodeGUID.equals(guid))
                {
                    SettingsActivity.printerBarcodeGUID = guid;
                    AppOptions.setUpperOptionForUser("printerBarcodeGUID", guid);
                }
                // For example, material "G", text "123", unit "pc" and price 2.5 give
                // "G;123;pc;2.5;". Java's double formatting writes 2 as "2.0".
                text = materialGuid + ";" + text + ";" + unitName + ";" + price + ";";
                int count = countEdit.getInt();
                AppPrintManager printManager = AppState.printManager;
                AccountSnapshot snapshot = new AccountSnapshot(0);
                try
                {
                    // Errors from creating or starting the thread are logged as Acc882. Errors
                    // from the rest of the method are logged as Acc337, the same code onCreate
                    // uses.
                    new PrintThread(printManager, this, text, guid, isPreview, snapshot, count).start();
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("Acc882", ex);
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("Acc337", ex);
        }
    }

}
