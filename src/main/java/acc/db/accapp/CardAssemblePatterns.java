/*
 * Android screen that edits the single assemble-pattern record for the register type passed in the
 * intent, with type 2 titled as oils patterns. onCreate wires the widgets and their listeners,
 * then runs one query that joins AssemblePatterns to BillsPatterns through PatternsInGUID and
 * fills the form from the first matching row. The public fields hold the loaded GUIDs and widgets
 * for use outside the activity, and the static buildLabel reads the two name fields of a given
 * instance to compose an In or Out caption.
 */
package acc.db.accapp;

import acc.db.acclib.PriceCostSpinner;
import acc.db.acclib.PriceSpinner;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public class CardAssemblePatterns extends ScreenBaseActivity {

    public PriceCostSpinner costPriceSpinner;
    public ArbDBEditText latinNameEdit;
    public ArbDBEditText nameEdit;
    public CheckBox unityCheck;
    public CheckBox viewCheck;
    public CheckBox priceCheck;
    public CheckBox affectCustPriceCheck;
    public CheckBox affectLastPriceCheck;
    public CheckBox affectCostPriceCheck;
    public CheckBox affectProfitCheck;
    public PriceSpinner defPriceSpinner;

    /**
     * Replaced from the first matching row in onCreate; keeps this initial value when no
     * AssemblePatterns row has the requested type.
     */
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int type = 0;
    public String patternsInGuid = "00000000-0000-0000-0000-000000000000";
    public String patternsOutGuid = "00000000-0000-0000-0000-000000000000";
    public String title = "";


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_assemble_patterns);

        // Any exception during setup is logged as Acc960 and the screen is closed through
        // errorSettingClose.
        try {

            // Init
            setLayoutColorAndLang();

            // Get values from intent
            type = getExtrasInt("Type");

            // Get controller
            TextView titleText = (TextView) findViewById(R.id.title);
            titleText.setOnClickListener(new MenuClickListener(6));
            titleText.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            ImageView imgExit = (ImageView) findViewById(R.id.img_exit);
            imgExit.setOnClickListener(new ActivityClickListener(this, 0));
            ImageView imgSave = (ImageView) findViewById(R.id.img_save);
            imgSave.setOnClickListener(new AssemblePatternsClickListener(this, 2));
            imgSave.setImageResource(R.drawable.save32);
            findViewById(R.id.addLayout).setVisibility(View.VISIBLE);
            nameEdit = (ArbDBEditText) findViewById(R.id.nameEdit);
            latinNameEdit = (ArbDBEditText) findViewById(R.id.latinNameEdit);
            defPriceSpinner = (PriceSpinner) findViewById(R.id.defPriceSpinner);
            defPriceSpinner.loadPrices(this, false);
            costPriceSpinner = (PriceCostSpinner) findViewById(R.id.costPriceSpinner);
            // A nested try means a failure to fill the cost price spinner is logged as Acc229
            // without stopping the rest of onCreate.
            try {
                costPriceSpinner.initSimpleAdapter(this, null, ResourceIdTables.costPriceTypes);
            } catch (Exception e) {
                ArbGlobal.addError("Acc229", e);
            }
            unityCheck = (CheckBox) findViewById(R.id.unityCheck);
            priceCheck = (CheckBox) findViewById(R.id.priceCheck);
            viewCheck = (CheckBox) findViewById(R.id.viewCheck);
            affectCustPriceCheck = (CheckBox) findViewById(R.id.affectCustPriceCheck);
            affectLastPriceCheck = (CheckBox) findViewById(R.id.affectLastPriceCheck);
            affectCostPriceCheck = (CheckBox) findViewById(R.id.affectCostPriceCheck);
            affectProfitCheck = (CheckBox) findViewById(R.id.affectProfitCheck);
            Button patternsInButton = (Button) findViewById(R.id.patternsInButton);
            patternsInButton.setOnClickListener(new AssemblePatternsClickListener(this, 0));
            Button patternsOutButton = (Button) findViewById(R.id.patternsOutButton);
            patternsOutButton.setOnClickListener(new AssemblePatternsClickListener(this, 1));

            // Set data
            if (type == 2) {
                title = getLang(R.string.oils_patterns);
            } else {
                title = getLang(R.string.assemble_patterns);
            }
            titleText.setText(title);

            // Load pattern
            ArbDbCursor cursor = null;
            try {
                // Since type is an int, the concatenation adds only its digits. The flags and
                // default prices come from the BillsPatterns row of the In pattern. Because of the
                // inner join, a pattern whose PatternsInGUID has no BillsPatterns row gives no
                // result and the form stays empty.
                String query = " select AssemblePatterns.GUID, PatternsInGUID, PatternsOutGUID, AssemblePatterns.Name, AssemblePatterns.LatinName" +
                        ", AssemblePatterns.IsView, BillsPatterns.IsUnity, BillsPatterns.IsPrice" +
                        ", BillsPatterns.IsAffectCustPrice, BillsPatterns.IsAffectLastPrice" +
                        ", BillsPatterns.IsAffectCostPrice, BillsPatterns.IsAffectProfit" +
                        ", BillsPatterns.DefPrice, BillsPatterns.DefCostPrice from AssemblePatterns " +
                        "  inner join BillsPatterns on BillsPatterns.GUID = AssemblePatterns.PatternsInGUID " +
                        " where AssemblePatterns.Type = " + type;
                cursor = AppContext.getDatabase().rawQuery(query);
                // Only the first row is read; further rows with the same type are ignored.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    guid = cursor.getGuid("GUID");
                    nameEdit.setStr(cursor.getStr("Name"));
                    latinNameEdit.setStr(cursor.getStr("LatinName"));
                    defPriceSpinner.setSelection(cursor.getInt("DefPrice"));
                    costPriceSpinner.setSelection(cursor.getInt("DefCostPrice"));
                    unityCheck.setChecked(cursor.getBool("IsUnity"));
                    priceCheck.setChecked(cursor.getBool("IsPrice"));
                    affectCustPriceCheck.setChecked(cursor.getBool("IsAffectCustPrice"));
                    affectLastPriceCheck.setChecked(cursor.getBool("IsAffectLastPrice"));
                    affectCostPriceCheck.setChecked(cursor.getBool("IsAffectCostPrice"));
                    affectProfitCheck.setChecked(cursor.getBool("IsAffectProfit"));
                    viewCheck.setChecked(cursor.getBool("IsView"));
                    patternsInGuid = cursor.getGuid("PatternsInGUID");
                    patternsOutGuid = cursor.getGuid("PatternsOutGUID");
                    // Example: a pattern named Mix gets the captions "Mix:" plus the translated
                    // In, and "Mix:" plus the translated Out.
                    patternsInButton.setText(cursor.getStr("Name") + ":" + getLang("In"));
                    patternsOutButton.setText(cursor.getStr("Name") + ":" + getLang("Out"));
                }
            } finally {
                // The finally block closes the cursor even when a setter throws; that exception
                // then reaches the outer catch.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Set alignment
            gravityTextView(R.id.nameTextView);
            ((TextView) findViewById(R.id.nameLatinTextView)).setGravity(Gravity.CENTER);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc960", ex);
            errorSettingClose();
        }
    }

    /**
     * Discards the value returned by super and returns the title chosen in onCreate.
     */
    @Override
    public final String getTitleHelp() {
        super.getTitleHelp();
        return title;
    }

    /**
     * nameEdit and latinNameEdit must already be assigned, so onCreate must have run. equals is
     * called on the name, so a null name would throw. Example with inBond true and both names
     * "Mix": the Latin name is cleared, the label becomes the translated In plus ":Mix", and the
     * Latin result falls back to that label. With name X and Latin name "Mix", the Latin result is
     * "In:Mix". It carries the literal prefix, not the translated one.
     */
    public static String buildLabel(CardAssemblePatterns patterns, boolean inBond, boolean isLatin) {
        String name = patterns.nameEdit.getStr();
        String latinName = patterns.latinNameEdit.getStr();
        if (name.equals(latinName)) {
            latinName = "";
        }
        String label = "";
        if (inBond) {
            label = patterns.getLang("In") + ":" + name;
            if (!latinName.equals(""))
                latinName = "In:" + latinName;
        } else {
            label = patterns.getLang("Out") + ":" + name;
            if (!latinName.equals(""))
                latinName = "Out:" + latinName;
        }
        if (latinName.equals("")) {
            latinName = label;
        }
        if (isLatin)
            return latinName;
        else
            return label;

    }
}
