/*
 * Maps a numeric id to fixed display data for one unit of amount. For the main unit and its
 * subunit, it holds English singular and plural names and four Arabic forms (singular, dual,
 * plural, accusative). It also holds a symbol-placement flag, a decimal-place count and a
 * subunit-rounding flag. The constructor's single switch is the only logic. Every branch assigns
 * all fifteen final fields, as Java requires for final fields, so a new field must be set in every
 * case, the default included. The boxed fields are never null once an instance is built.
 */
package app.print;

/**
 * Final, with only public final fields, so an instance cannot be subclassed or changed after
 * construction; the id itself is not stored, only the values chosen from it.
 */
public final class Currency {
    public final String singularName;
    /**
     * Identical to singularName for ids 5, 8, 9, 10, 11 and 15, so those units have one English
     * word whatever the count.
     */
    public final String pluralName;
    /**
     * For ids 2, 5, 9, 14 and 15 the subunit singular and plural are both the same word, "Fils".
     */
    public final String subunitSingularName;
    public final String subunitPluralName;
    /**
     * True for ids 1, 7, 8, 10, 11 and 13 and false for every other id, the grams fallback
     * included.
     */
    public final Boolean prefixedSymbol;
    /**
     * Arabic distinguishes one, two and several items, hence separate singular, dual and plural
     * entries plus an accusative spelling; for ids 1, 7, 8, 10 and 11 the accusative equals the
     * singular.
     */
    public final String arabicSingular;
    public final String arabicDual;
    public final String arabicPlural;
    public final String arabicAccusative;
    /**
     * The same four Arabic forms for the subunit; ids 3, 4 and 12 use identical spellings with the
     * accusative equal to the singular, and ids 10 and 11 give one word for singular and plural.
     */
    public final String subunitArabicSingular;
    public final String subunitArabicDual;
    public final String subunitArabicPlural;
    public final String subunitArabicAccusative;
    /**
     * Set to 3 for ids 4, 5 and 9 and to 2 for every other id; the int literals compile because a
     * constant that fits in a byte may be narrowed and boxed on assignment.
     */
    public final Byte decimalPlaces;
    /**
     * True for ids 3, 4, 5, 9, 12 and 15 and false for all others; it is set independently of
     * decimalPlaces, e.g. ids 3 and 12 pair it with 2 places, ids 4, 5 and 9 with 3.
     */
    public final Boolean hasSubunitRounding;

    // Unknown ids fall back to grams.
    public Currency(int id) {

        // Ids 1 to 5 and 7 to 15 select a currency; 6, any negative value and anything above 15
        // reach the default branch and get the gram data, the same as id 0.
        switch (id) {
            case 1: // Syrian Pound
                this.prefixedSymbol = true;
                this.singularName = "Syrian Pound";
                this.pluralName = "Syrian Pounds";
                this.subunitSingularName = "Piaster";
                this.subunitPluralName = "Piasteres";
                this.arabicSingular = "ليرة سورية";
                this.arabicDual = "ليرتان سوريتان";
                this.arabicPlural = "ليرات سورية";
                this.arabicAccusative = "ليرة سورية";
                this.subunitArabicSingular = "قرش";
                this.subunitArabicDual = "قرشان";
                this.subunitArabicPlural = "قروش";
                this.subunitArabicAccusative = "قرشاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            case 2: // UAE Dirham
                this.prefixedSymbol = false;
                this.singularName = "UAE Dirham";
                this.pluralName = "UAE Dirhams";
                this.subunitSingularName = "Fils";
                this.subunitPluralName = "Fils";
                this.arabicSingular = "درهم إماراتي";
                this.arabicDual = "درهمان إماراتيان";
                this.arabicPlural = "دراهم إماراتية";
                this.arabicAccusative = "درهماً إماراتياً";
                this.subunitArabicSingular = "فلس";
                this.subunitArabicDual = "فلسان";
                this.subunitArabicPlural = "فلوس";
                this.subunitArabicAccusative = "فلساً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            case 3: // Saudi Riyal
                this.prefixedSymbol = false;
                this.singularName = "Saudi Riyal";
                this.pluralName = "Saudi Riyals";
                this.subunitSingularName = "Halala";
                this.subunitPluralName = "Halalas";
                this.arabicSingular = "ريال سعودي";
                this.arabicDual = "ريالان سعوديان";
                this.arabicPlural = "ريالات سعودية";
                this.arabicAccusative = "ريالاً سعودياً";
                this.subunitArabicSingular = "هللة";
                this.subunitArabicDual = "هللتان";
                this.subunitArabicPlural = "هللات";
                this.subunitArabicAccusative = "هللة";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = true;
                break;
            // Reuses the Saudi subunit names in English and Arabic but has 3 decimal places
            // instead of 2.
            case 4: // Omani Riyal
                this.prefixedSymbol = false;
                this.singularName = "Omani Riyal";
                this.pluralName = "Omani Riyals";
                this.subunitSingularName = "Halala";
                this.subunitPluralName = "Halalas";
                this.arabicSingular = "ريال عماني";
                this.arabicDual = "ريالان عمانيان";
                this.arabicPlural = "ريالات عمانية";
                this.arabicAccusative = "ريالاً عمانياً";
                this.subunitArabicSingular = "هللة";
                this.subunitArabicDual = "هللتان";
                this.subunitArabicPlural = "هللات";
                this.subunitArabicAccusative = "هللة";
                this.decimalPlaces = 3;
                this.hasSubunitRounding = true;
                break;
            case 5: // Jordanian Dinar
                this.prefixedSymbol = false;
                this.singularName = "Jordanian Dinar";
                this.pluralName = "Jordanian Dinar";
                this.subunitSingularName = "Fils";
                this.subunitPluralName = "Fils";
                this.arabicSingular = "دينار أردني";
                this.arabicDual = "ديناران أردنيان";
                this.arabicPlural = "دينارات أردنية";
                this.arabicAccusative = "ديناراً أردنياً";
                this.subunitArabicSingular = "فلس";
                this.subunitArabicDual = "فلسان";
                this.subunitArabicPlural = "فلوس";
                this.subunitArabicAccusative = "فلساً";
                this.decimalPlaces = 3;
                this.hasSubunitRounding = true;
                break;
            // The Lebanese, Turkish, Syrian and Egyptian entries share the same English and Arabic
            // subunit names, a prefixed symbol, 2 decimal places and no subunit rounding.
            case 7: // Lebanese Pound
                this.prefixedSymbol = true;
                this.singularName = "Lebanese Pound";
                this.pluralName = "Lebanese Pounds";
                this.subunitSingularName = "Piaster";
                this.subunitPluralName = "Piasteres";
                this.arabicSingular = "ليرة لبنانية";
                this.arabicDual = "ليرتان لبنانيتان";
                this.arabicPlural = "ليرات لبنانية";
                this.arabicAccusative = "ليرة لبنانية";
                this.subunitArabicSingular = "قرش";
                this.subunitArabicDual = "قرشان";
                this.subunitArabicPlural = "قروش";
                this.subunitArabicAccusative = "قرشاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            case 8: // Turkish Lira
                this.prefixedSymbol = true;
                this.singularName = "Turkish lira";
                this.pluralName = "Turkish lira";
                this.subunitSingularName = "Piaster";
                this.subunitPluralName = "Piasteres";
                this.arabicSingular = "ليرة تركية";
                this.arabicDual = "ليرتان تركيتان";
                this.arabicPlural = "ليرات تركية";
                this.arabicAccusative = "ليرة تركية";
                this.subunitArabicSingular = "قرش";
                this.subunitArabicDual = "قرشان";
                this.subunitArabicPlural = "قروش";
                this.subunitArabicAccusative = "قرشاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            // Matches the Jordanian entry apart from the main unit names: same subunit names, 3
            // places and rounding on.
            case 9: // Iraqi Dinar
                this.prefixedSymbol = false;
                this.singularName = "Iraqi Dinar";
                this.pluralName = "Iraqi Dinar";
                this.subunitSingularName = "Fils";
                this.subunitPluralName = "Fils";
                this.arabicSingular = "دينار عراقي";
                this.arabicDual = "ديناران عراقيان";
                this.arabicPlural = "دينارات عراقية";
                this.arabicAccusative = "ديناراً عراقياً";
                this.subunitArabicSingular = "فلس";
                this.subunitArabicDual = "فلسان";
                this.subunitArabicPlural = "فلوس";
                this.subunitArabicAccusative = "فلساً";
                this.decimalPlaces = 3;
                this.hasSubunitRounding = true;
                break;
            case 10: // US Dollar
                this.prefixedSymbol = true;
                this.singularName = "US Dollar";
                this.pluralName = "US Dollar";
                this.subunitSingularName = "Cent";
                this.subunitPluralName = "Cents";
                this.arabicSingular = "دولار أمريكي";
                this.arabicDual = "دولاران أمريكي";
                this.arabicPlural = "دولارات أمريكي";
                this.arabicAccusative = "دولار أمريكي";
                this.subunitArabicSingular = "سنت";
                this.subunitArabicDual = "سنتان";
                this.subunitArabicPlural = "سنت";
                this.subunitArabicAccusative = "سنتاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            // The euro and US dollar entries share every subunit value and all three flags and
            // differ only in main unit names.
            case 11: // EUR
                this.prefixedSymbol = true;
                this.singularName = "EUR";
                this.pluralName = "EUR";
                this.subunitSingularName = "Cent";
                this.subunitPluralName = "Cents";
                this.arabicSingular = "يورو";
                this.arabicDual = "يوروان";
                this.arabicPlural = "يوروات";
                this.arabicAccusative = "يورو";
                this.subunitArabicSingular = "سنت";
                this.subunitArabicDual = "سنتان";
                this.subunitArabicPlural = "سنت";
                this.subunitArabicAccusative = "سنتاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            case 12: // Yemeni Riyal
                this.prefixedSymbol = false;
                this.singularName = "Yemeni Riyal";
                this.pluralName = "Yemeni Riyals";
                this.subunitSingularName = "Halala";
                this.subunitPluralName = "Halalas";
                this.arabicSingular = "ريال يمني";
                this.arabicDual = "ريالان يمنيان";
                this.arabicPlural = "ريالات يمنية";
                this.arabicAccusative = "ريالاً يمنياً";
                this.subunitArabicSingular = "هللة";
                this.subunitArabicDual = "هللتان";
                this.subunitArabicPlural = "هللات";
                this.subunitArabicAccusative = "هللة";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = true;
                break;
            // Here the Arabic plural equals the singular, while the accusative differs from both.
            case 13: // Egypt Pound
                this.prefixedSymbol = true;
                this.singularName = "Egypt Pound";
                this.pluralName = "Egypt Pounds";
                this.subunitSingularName = "Piaster";
                this.subunitPluralName = "Piasteres";
                this.arabicSingular = "جنيه مصري";
                this.arabicDual = "إثنان جنيه مصري";
                this.arabicPlural = "جنيه مصري";
                this.arabicAccusative = "جنيهاً مصرياً";
                this.subunitArabicSingular = "قرش";
                this.subunitArabicDual = "قرشان";
                this.subunitArabicPlural = "قروش";
                this.subunitArabicAccusative = "قرشاً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            // Same flags and subunit names as the UAE entry; the Algerian entry below differs from
            // this one only in names and in having rounding on.
            case 14: // Moroccan Dirham
                this.prefixedSymbol = false;
                this.singularName = "Moroccan Dirham";
                this.pluralName = "Moroccan Dirhams";
                this.subunitSingularName = "Fils";
                this.subunitPluralName = "Fils";
                this.arabicSingular = "درهم مغربي";
                this.arabicDual = "درهمان مغربيان";
                this.arabicPlural = "دراهم مغربية";
                this.arabicAccusative = "درهماً مغربياً";
                this.subunitArabicSingular = "فلس";
                this.subunitArabicDual = "فلسان";
                this.subunitArabicPlural = "فلوس";
                this.subunitArabicAccusative = "فلساً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
                break;
            case 15: // Algerian Dinar
                this.prefixedSymbol = false;
                this.singularName = "Algerian Dinar";
                this.pluralName = "Algerian Dinar";
                this.subunitSingularName = "Fils";
                this.subunitPluralName = "Fils";
                this.arabicSingular = "دينار جزائري";
                this.arabicDual = "ديناران جزائريان";
                this.arabicPlural = "دينارات جزائرية";
                this.arabicAccusative = "ديناراً جزائرياً";
                this.subunitArabicSingular = "فلس";
                this.subunitArabicDual = "فلسان";
                this.subunitArabicPlural = "فلوس";
                this.subunitArabicAccusative = "فلساً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = true;
                break;
            // The only non-currency entry, with milligram as its subunit; id 0 and every unmatched
            // id share it, and as the last branch it needs no break.
            case 0: // Grams
            default:
                this.prefixedSymbol = false;
                this.singularName = "Gram";
                this.pluralName = "Grams";
                this.subunitSingularName = "Milligram";
                this.subunitPluralName = "Milligrams";
                this.arabicSingular = "جرام";
                this.arabicDual = "جرامان";
                this.arabicPlural = "جرامات";
                this.arabicAccusative = "جراماً";
                this.subunitArabicSingular = "ملجرام";
                this.subunitArabicDual = "ملجرامان";
                this.subunitArabicPlural = "ملجرامات";
                this.subunitArabicAccusative = "ملجراماً";
                this.decimalPlaces = 2;
                this.hasSubunitRounding = false;
        }

    }

}
