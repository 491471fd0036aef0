/*
 * Inventory settings screen with four checkboxes and two bill-pattern pickers. onCreate binds the
 * widgets, loads the pattern choices into both pickers and then calls loadSettings. loadSettings
 * copies the inherited fields into the widgets, and onSettingsLoaded copies them back. The mapping
 * is: A to isShowManualInventory, B to isInvisibleInventory, C to isEmptyMaterialsInventory, D to
 * isIncludePosInventory, pattern A to patternsStoreIn and pattern B to patternsStoreOut.
 */
package acc.db.accapp;

import acc.db.acclib.BillsPatternsEdit;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

public class SettingInventory extends SettingsActivity {

    public CheckBox checkBoxFlagA, checkBoxFlagB, checkBoxFlagC, checkBoxFlagD;
    public BillsPatternsEdit billsPatternEditA;
    public BillsPatternsEdit billsPatternEditB;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_inventory);
        try {
            ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new CardActionClickListener(this, 2));
            TextView textViewTopic = findViewById(R.id.textViewTopic);
            textViewTopic.setText(R.string.Setting_Inventory);
            textViewTopic.setOnClickListener(new MenuClickListener(6));
            textViewTopic.setOnLongClickListener(new LongClickConfirmListener(this, 1));
            setLayoutColorAndLang();
            // Letters do not follow layout order: D is bound to the include-POS box, and B and C
            // come after it.
            checkBoxFlagA = (CheckBox) findViewById(R.id.checkBoxShowManualInventory);
            checkBoxFlagD = (CheckBox) findViewById(R.id.checkBoxIncludePosInventory);
            checkBoxFlagB = (CheckBox) findViewById(R.id.checkBoxInvisibleInventory);
            checkBoxFlagC = (CheckBox) findViewById(R.id.checkBoxEmptyMaterialsInventory);
            billsPatternEditA = (BillsPatternsEdit) findViewById(R.id.billsPatternEdit);
            // Pattern lists are loaded before loadSettings calls setGUID, so each stored GUID can
            // be matched against loaded patterns.
            billsPatternEditA.loadBillPatterns(this);
            billsPatternEditB = (BillsPatternsEdit) findViewById(R.id.billsPatternEditB);
            billsPatternEditB.loadBillPatterns(this);
            // When appType is 2 the pickers are only hidden; they are still loaded and read back,
            // so their stored GUIDs are kept.
            if (AppStorage.appType == 2) {
                findViewById(R.id.layoutBillPatternA).setVisibility(View.GONE);
                findViewById(R.id.layoutBillPatternB).setVisibility(View.GONE);
            }
            // Runs after all six widgets are bound; a null lookup would be caught below and close
            // the screen.
            loadSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsLoaded() {
        try {
            isShowManualInventory = checkBoxFlagA.isChecked();
            isIncludePosInventory = checkBoxFlagD.isChecked();
            isInvisibleInventory = checkBoxFlagB.isChecked();
            isEmptyMaterialsInventory = checkBoxFlagC.isChecked();
            // Reads the GUIDs of whatever patterns the two pickers hold, even when their layouts
            // are hidden.
            patternsStoreIn = billsPatternEditA.getGUID();
            patternsStoreOut = billsPatternEditB.getGUID();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    public final void loadSettings() {
        checkBoxFlagA.setChecked(isShowManualInventory);
        checkBoxFlagD.setChecked(isIncludePosInventory);
        checkBoxFlagB.setChecked(isInvisibleInventory);
        checkBoxFlagC.setChecked(isEmptyMaterialsInventory);
        billsPatternEditA.setGUID(patternsStoreIn);
        billsPatternEditB.setGUID(patternsStoreOut);
    }
}
