package acc.db.accapp;

/**
 * One row of the ISO currency table that PickerAdapter fills: the symbol or code, the name in
 * both languages, the minor unit's name in both languages and how many minor units make one.
 */
public final class CurrencyEntry {
    public String code = "";
    public String englishName = "";
    public String arabicName = "";
    public String minorEnglish = "";
    public String minorArabic = "";
    public int fraction;
}
