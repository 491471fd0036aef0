/*
 * Edits rows of the Taxes table through the NameCodeEditor base, adding a Price and a Type column.
 * The type is shown as two radio buttons for 0 and 1. clearFields hides the radio group and
 * readExtraColumns reveals it, so the group appears only once a stored record is loaded.
 * readExtraColumns also locks the type while PosItems or BillItems rows reference the tax through
 * VatGUID.
 */
package acc.db.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardTaxes extends NameCodeEditor {

    public ArbDBEditText price;
    public RadioButton typeZeroRadio;
    public RadioButton typeOneRadio;

    @Override
    public final void clearFields(boolean showNotify) {
        super.clearFields(true);

        try {
            price.setText("");
            typeZeroRadio.setChecked(true);
            typeOneRadio.setChecked(false);
            findViewById(R.id.type_radio_group).setVisibility(View.GONE);

        } catch (Exception e) {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final int bindExtraParams(ArbDbStatement stmt, int index) throws SQLException {
        // the helper binds the price and returns the next parameter position
        int pos = SqlHelpers.bindDoubleField(price, stmt, index + 1, index, 2);
        // Type is saved as 0 only when the zero radio is checked; any other state, including
        // neither radio checked, saves 1. The returned position is the last one bound, not the
        // next free one.
        stmt.bindInt(pos, typeZeroRadio.isChecked() ? 0 : 1);
        return pos;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) throws Exception {
        price.setPrice(cursor.getDouble("Price"));
        final int typeVal = cursor.getInt("Type");
        // A stored Type other than 0 or 1 leaves both radios unchecked.
        typeZeroRadio.setChecked(typeVal == 0);
        typeOneRadio.setChecked(typeVal == 1);
        findViewById(R.id.type_radio_group).setVisibility(View.VISIBLE);

        // the type can only be changed while no pos or bill item refers to this tax
        boolean typeEditable = currentGuid.equals("00000000-0000-0000-0000-000000000000") ? true :
                (AppContext.getDatabase().getCount("PosItems", "VatGUID = '" + currentGuid + "'") <= 0 &&
                AppContext.getDatabase().getCount("BillItems", "VatGUID = '" + currentGuid + "'") <= 0);

        // Example: one matching PosItems row gives a count of 1, so typeEditable is false and both
        // radios are disabled.
        typeZeroRadio.setEnabled(typeEditable);
        typeOneRadio.setEnabled(typeEditable);
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.card_taxes);
        startSetting();
    }

    @Override
    public final void setupExtra() {
        addExtraColumn("Price");
        addExtraColumn("Type");
    }

    @Override
    public final void startSetting() {
        titleText = AppContext.translate(R.string.tax);
        tableName = "Taxes";
        loadPermissions("card_taxes", false, false);

        hasOrdColumn = true;

        addReferenceCheck("Materials", "TaxGUID");

        price = (ArbDBEditText) findViewById(R.id.price);
        typeZeroRadio = (RadioButton) findViewById(R.id.radio_zero);
        typeOneRadio = (RadioButton) findViewById(R.id.radio_one);

        ((Button) findViewById(R.id.calculate_price)).setOnClickListener(new ClickActionListener(this, 14));

        validateAlternateCheck = true;
        super.startSetting();
    }


}
