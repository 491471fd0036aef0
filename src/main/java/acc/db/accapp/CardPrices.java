/*
 * Edits rows of the Prices table, each holding fifteen numeric prices, Price0 through Price14,
 * alongside the shared name and code fields. setupExtra registers the fifteen columns in index
 * order, and readExtraColumns copies each cursor value into its control with setPrice.
 * bindExtraParams binds the controls as doubles after the base class's parameters in that same
 * order. clearFields empties all fifteen after the base reset, and startSetting turns on the code
 * control before running the base setup. Adding or removing a price column means changing all four
 * methods and the frame_card_prices layout together.
 */
package acc.db.accapp;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import java.sql.SQLException;

public class CardPrices extends NameCodeEditor {

    public ArbDBEditText price0;
    public ArbDBEditText price1;
    public ArbDBEditText price2;
    public ArbDBEditText price3;
    public ArbDBEditText price4;
    public ArbDBEditText price5;
    public ArbDBEditText price6;
    public ArbDBEditText price7;
    public ArbDBEditText price8;
    public ArbDBEditText price9;

    public ArbDBEditText price10;
    public ArbDBEditText price11;
    public ArbDBEditText price12;
    public ArbDBEditText price13;
    public ArbDBEditText price14;

    @Override
    public final void clearFields(boolean hasPermission) {

        // A failure while clearing one price is logged, and the prices after it in the list keep
        // their old values.
        super.clearFields(true);
        try {
            price0.setText("");
            price1.setText("");
            price2.setText("");
            price3.setText("");
            price4.setText("");
            price5.setText("");
            price6.setText("");
            price7.setText("");
            price8.setText("");
            price9.setText("");
            price10.setText("");
            price11.setText("");
            price12.setText("");
            price13.setText("");
            price14.setText("");


        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }

    }

    @Override
    public final void startSetting() {
        titleText = getLang(R.string.card_prices);
        tableName = "Prices";

        loadPermissions("card_prices" , false , false);

        price0 = findViewById(R.id.price0);
        price1 = findViewById(R.id.price1);
        price2 = findViewById(R.id.price2);
        price3 = findViewById(R.id.price3);
        price4 = findViewById(R.id.price4);
        price5 = findViewById(R.id.price5);
        price6 = findViewById(R.id.price6);
        price7 = findViewById(R.id.price7);
        price8 = findViewById(R.id.price8);
        price9 = findViewById(R.id.price9);

        price10 = findViewById(R.id.price10);
        price11 = findViewById(R.id.price11);
        price12 = findViewById(R.id.price12);
        price13 = findViewById(R.id.price13);
        price14 = findViewById(R.id.price14);

        // This is set before super.startSetting so the base setup already sees the code control
        // enabled.
        hasCodeField = true;
        super.startSetting();

    }

    @Override
    public final void initViews() {
        setContentView(R.layout.frame_card_prices);
        startSetting();
    }

    // Returns the index of the last bound parameter
    @Override
    public final int bindExtraParams(ArbDbStatement stat, int beginning) throws SQLException {

        // Price0 goes to beginning+1, and each helper call passes the offset for the next price, 2
        // to 15, so Price13's call leaves index at beginning+15, where Price14 is bound directly.
        // With beginning 9, Price0 takes 10 and Price14 takes 24, and 24 is returned.
        int index = beginning + 1;
            index = SqlHelpers.bindDoubleField(price0, stat, index, beginning, 2);
            index = SqlHelpers.bindDoubleField(price1, stat, index, beginning, 3);
            index = SqlHelpers.bindDoubleField(price2, stat, index, beginning, 4);
            index = SqlHelpers.bindDoubleField(price3, stat, index, beginning, 5);
            index = SqlHelpers.bindDoubleField(price4, stat, index, beginning, 6);
            index = SqlHelpers.bindDoubleField(price5, stat, index, beginning, 7);
            index = SqlHelpers.bindDoubleField(price6, stat, index, beginning, 8);
            index = SqlHelpers.bindDoubleField(price7, stat, index, beginning, 9);
            index = SqlHelpers.bindDoubleField(price8, stat, index, beginning, 10);
            index = SqlHelpers.bindDoubleField(price9, stat, index, beginning, 11);
            index = SqlHelpers.bindDoubleField(price10, stat, index, beginning, 12);
            index = SqlHelpers.bindDoubleField(price11, stat, index, beginning, 13);
            index = SqlHelpers.bindDoubleField(price12, stat, index, beginning, 14);
            index = SqlHelpers.bindDoubleField(price13, stat, index, beginning, 15);

        stat.bindDouble(index , price14.getDouble());
        return index;
    }

    @Override
    public final void readExtraColumns(ArbDbCursor cursor) {

        // Columns are read by name, so the order of these lines does not matter, unlike the order
        // in setupExtra and bindExtraParams.
        price0.setPrice(cursor.getDouble("Price0"));
        price1.setPrice(cursor.getDouble("Price1"));
        price2.setPrice(cursor.getDouble("Price2"));
        price3.setPrice(cursor.getDouble("Price3"));
        price4.setPrice(cursor.getDouble("Price4"));
        price5.setPrice(cursor.getDouble("Price5"));
        price6.setPrice(cursor.getDouble("Price6"));
        price7.setPrice(cursor.getDouble("Price7"));
        price8.setPrice(cursor.getDouble("Price8"));
        price9.setPrice(cursor.getDouble("Price9"));
        price10.setPrice(cursor.getDouble("Price10"));
        price11.setPrice(cursor.getDouble("Price11"));
        price12.setPrice(cursor.getDouble("Price12"));
        price13.setPrice(cursor.getDouble("Price13"));
        price14.setPrice(cursor.getDouble("Price14"));
    }

    @Override
    public final void setupExtra() {
        // bindExtraParams binds the prices in this same order, Price0 to Price14, so reordering
        // here must be matched there.
        addExtraColumn("Price0");
        addExtraColumn("Price1");
        addExtraColumn("Price2");
        addExtraColumn("Price3");
        addExtraColumn("Price4");
        addExtraColumn("Price5");
        addExtraColumn("Price6");
        addExtraColumn("Price7");
        addExtraColumn("Price8");
        addExtraColumn("Price9");
        addExtraColumn("Price10");
        addExtraColumn("Price11");
        addExtraColumn("Price12");
        addExtraColumn("Price13");
        addExtraColumn("Price14");
    }

}
