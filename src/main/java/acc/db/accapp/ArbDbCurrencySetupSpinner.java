/*
 * Spinner over the PickerAdapter's CurrencyEntry items; initItems must run first, and saveCurrency
 * then writes the selected entry's codes and names into the Currency table through
 * getCurrencyCard.
 */
package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbCurrencySetupSpinner extends ArbCompatSpinner {
    /**
     * Adapter whose items array getCurrencyCard casts to CurrencyEntry[]; it stays null until
     * initItems runs.
     */
    public PickerAdapter cardSet;

    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills the spinner with the fixed currency table (PickerAdapter mode 0).
     */
    public final void initItems(ScreenBaseActivity host) {
        try {
            cardSet = new PickerAdapter(host);
            setAdapter(cardSet);
        } catch (Exception e) {
            ArbGlobal.addError("DB363", e);
        }
    }

    /**
     * The UPDATE has no WHERE clause, so it rewrites every row in Currency. If getCurrencyCard
     * returns null, the first field access throws and the error is logged as DB364.
     */
    public final void saveCurrency() {
        try {
            String SQL;
            CurrencyEntry card = getCurrencyCard();
            // When numberV0 is 1, the Arabic names go into Name and PartName and the English names
            // go into LatinName and PartLatinName; otherwise the two are swapped.
            if (AppOptions.numberV0 == 1) {
                SQL = " update Currency set ";
                SQL += "  Code = '" + quoteText(card.code) + "'";
                SQL += ", Name = '" + quoteText(card.arabicName) + "'";
                SQL += ", LatinName = '" + quoteText(card.englishName) + "'";
                SQL += ", PartName = '" + quoteText(card.minorArabic) + "'";
                SQL += ", PartLatinName = '" + quoteText(card.minorEnglish) + "'";
                SQL += ", PartPrecision = '" + quoteText(card.fraction) + "'";
                AppContext.getDatabase().execSQL(SQL);
            } else {
                SQL = " update Currency set ";
                SQL += "  Code = '" + quoteText(card.code) + "'";
                SQL += ", Name = '" + quoteText(card.englishName) + "'";
                SQL += ", LatinName = '" + quoteText(card.arabicName) + "'";
                SQL += ", PartName = '" + quoteText(card.minorEnglish) + "'";
                SQL += ", PartLatinName = '" + quoteText(card.minorArabic) + "'";
                SQL += ", PartPrecision = '" + quoteText(card.fraction) + "'";
                AppContext.getDatabase().execSQL(SQL);

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB364", e);
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a SQL string literal; for example, it's
     * becomes it''s. String.valueOf turns null into the text "null".
     */
    private static String quoteText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public CurrencyEntry getCurrencyCard() {
        try {
            // With no selection the position is -1, so the array access throws and null is
            // returned after logging DB365; the same happens when cardSet is still null.
            int index = this.getSelectedItemPosition();
            return ((CurrencyEntry[]) cardSet.items)[index];
        } catch (Exception e) {
            ArbGlobal.addError("DB365", e);
            return null;
        }
    }

}
