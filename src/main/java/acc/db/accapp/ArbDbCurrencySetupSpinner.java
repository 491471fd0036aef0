package acc.db.accapp;

import android.content.Context;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbCompatSpinner;
import arb.mhm.arbstandard.ArbGlobal;

public class ArbDbCurrencySetupSpinner extends ArbCompatSpinner {
    public PickerAdapter cardSet;

    public ArbDbCurrencySetupSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void saveCurrency() {
        try {
            String SQL;
            CurrencyEntry card = getCurrencyCard();
            if (AppOptions.languageMode == 1) {
                SQL = " update Currency set ";
                SQL += "  Code = '" + quoteText(card.code) + "'";
                SQL += ", Name = '" + quoteText(card.name) + "'";
                SQL += ", LatinName = '" + quoteText(card.latinName) + "'";
                SQL += ", PartName = '" + quoteText(card.partName) + "'";
                SQL += ", PartLatinName = '" + quoteText(card.partLatinName) + "'";
                SQL += ", PartPrecision = '" + quoteText(card.partPrecision) + "'";
                AppContext.getConnection().execSQL(SQL);
            } else {
                SQL = " update Currency set ";
                SQL += "  Code = '" + quoteText(card.code) + "'";
                SQL += ", Name = '" + quoteText(card.latinName) + "'";
                SQL += ", LatinName = '" + quoteText(card.name) + "'";
                SQL += ", PartName = '" + quoteText(card.partLatinName) + "'";
                SQL += ", PartLatinName = '" + quoteText(card.partName) + "'";
                SQL += ", PartPrecision = '" + quoteText(card.partPrecision) + "'";
                AppContext.getConnection().execSQL(SQL);

            }
        } catch (Exception e) {
            ArbGlobal.addError("DB364", e);
        }
    }

    private static String quoteText(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    public CurrencyEntry getCurrencyCard() {
        try {
            int index = this.getSelectedItemPosition();
            CurrencyEntry card = ((CurrencyEntry[]) cardSet.items)[index];
            return card;
        } catch (Exception e) {
            ArbGlobal.addError("DB365", e);
            return null;
        }
    }

}
