/*
 * Spells an amount out in words. The constructor rounds the absolute value into whole units and
 * subunits: thousandths when the currency has three decimal places, hundredths otherwise. The two
 * public formatters spell each part with the English or Arabic word tables in groups of three
 * digits up to billions, then add the currency name picked by count. The sign of the amount is
 * dropped.
 */
package app.print;

/**
 * Spells an amount out in words with the names of its currency: formatWords in English, such as
 * "One Hundred Twenty Syrian Pounds and Fifty Piasteres"; formatWithSymbol in Arabic with the
 * currency's Arabic forms, as invoices print it after the figure.
 */
public final class CurrencyFormatter {
    private final Currency currency;
    private final long units;
    private final long subunits;

    private static final String[] ones = {"", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten",
            "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen", "Nineteen"};
    private static final String[] tens = {"", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty", "Ninety"};
    private static final String[] groups = {"", "Thousand", "Million", "Billion"};

    private static final String[] arOnes = {"", "واحد", "اثنان", "ثلاثة", "أربعة", "خمسة", "ستة", "سبعة", "ثمانية", "تسعة", "عشرة",
            "أحد عشر", "اثنا عشر", "ثلاثة عشر", "أربعة عشر", "خمسة عشر", "ستة عشر", "سبعة عشر", "ثمانية عشر", "تسعة عشر"};
    private static final String[] arTens = {"", "", "عشرون", "ثلاثون", "أربعون", "خمسون", "ستون", "سبعون", "ثمانون", "تسعون"};
    private static final String[] arHundreds = {"", "مائة", "مائتان", "ثلاثمائة", "أربعمائة", "خمسمائة", "ستمائة", "سبعمائة", "ثمانمائة", "تسعمائة"};
    // Per group: singular, dual, plural (3..10), accusative (11 and more).
    private static final String[][] arGroups = {{"", "", "", ""}, {"ألف", "ألفان", "آلاف", "ألفاً"},
            {"مليون", "مليونان", "ملايين", "مليوناً"}, {"مليار", "ملياران", "مليارات", "ملياراً"}};

    public CurrencyFormatter(double amount, Currency currency) {
        this.currency = currency;
        long scale = currency.decimalPlaces == 3 ? 1000 : 100;
        // For example, -7.256 with two decimals gives round(725.6) = 726, so units 7 and subunits
        // 26.
        long whole = Math.round(Math.abs(amount) * scale);
        this.units = whole / scale;
        this.subunits = whole % scale;
    }

    /**
     * Takes 0..999 and returns "" for 0; 315 becomes "Three Hundred", then the remainder 15 is
     * below 20 and comes straight from ones, giving "Three Hundred Fifteen".
     */
    private static String englishBelowThousand(int n) {
        StringBuilder s = new StringBuilder();
        if (n >= 100) {
            s.append(ones[n / 100]).append(" Hundred");
            n %= 100;
        }
        if (n >= 20) {
            if (s.length() > 0) s.append(' ');
            s.append(tens[n / 10]);
            n %= 10;
        }
        if (n > 0) {
            if (s.length() > 0) s.append(' ');
            s.append(ones[n]);
        }
        return s.toString();
    }

    private static String english(long n) {
        if (n == 0) return "Zero";
        StringBuilder s = new StringBuilder();
        // Walks from billions down, skipping zero groups; 1,002,003 gives "One Million Two
        // Thousand Three".
        for (int g = groups.length - 1; g >= 0; g--) {
            long div = (long) Math.pow(1000, g);
            int part = (int) (n / div % 1000);
            if (part == 0) continue;
            if (s.length() > 0) s.append(' ');
            s.append(englishBelowThousand(part));
            if (g > 0) s.append(' ').append(groups[g]);
        }
        return s.toString();
    }

    public String formatWords() {
        // Only a count of exactly 1 takes the singular name, so zero reads as "Zero" with the
        // plural name.
        String text = english(units) + " " + (units == 1 ? currency.singularName : currency.pluralName);
        if (subunits > 0) {
            text += " and " + english(subunits) + " " + (subunits == 1 ? currency.subunitSingularName : currency.subunitPluralName);
        }
        return text;
    }

    private static String arabicBelowThousand(int n) {
        // Hundreds come first, then the rest joined with " و"; for 21..99 that are not whole tens,
        // the ones word comes before the tens word.
        StringBuilder s = new StringBuilder(arHundreds[n / 100]);
        n %= 100;
        String rest;
        if (n < 20) {
            rest = arOnes[n];
        } else if (n % 10 == 0) {
            rest = arTens[n / 10];
        } else {
            rest = arOnes[n % 10] + " و" + arTens[n / 10];
        }
        if (!rest.equals("")) {
            if (s.length() > 0) s.append(" و");
            s.append(rest);
        }
        return s.toString();
    }

    /** The form of a counted noun: 0 singular, 1 dual, 2 plural, 3 accusative. */
    private static int arabicForm(long n) {
        // Examples: 2 gives dual, 103 (last two digits 3) gives plural, 111 gives accusative, and
        // 100 or 101 give singular.
        int last = (int) (n % 100);
        if (n == 1) return 0;
        if (n == 2) return 1;
        if (last >= 3 && last <= 10) return 2;
        if (last >= 11) return 3;
        return 0;
    }

    private static String arabic(long n) {
        if (n == 0) return "صفر";
        StringBuilder s = new StringBuilder();
        for (int g = arGroups.length - 1; g >= 0; g--) {
            long div = (long) Math.pow(1000, g);
            int part = (int) (n / div % 1000);
            if (part == 0) continue;
            if (s.length() > 0) s.append(" و");
            if (g == 0) {
                s.append(arabicBelowThousand(part));
            } else if (part == 1) {
                s.append(arGroups[g][0]);
            } else if (part == 2) {
                s.append(arGroups[g][1]);
            } else {
                s.append(arabicBelowThousand(part)).append(' ').append(arGroups[g][arabicForm(part)]);
            }
        }
        return s.toString();
    }

    private static String arabicName(long n, String singular, String dual, String plural, String accusative) {
        switch (arabicForm(n)) {
            case 1:
                return dual;
            case 2:
                return plural;
            case 3:
                return accusative;
            default:
                return singular;
        }
    }

    public String formatWithSymbol() {
        // A count of exactly 2 is left unspelled because the dual currency name already says two;
        // 1 is still spelled out.
        String text = (units == 2 ? "" : arabic(units) + " ")
                + arabicName(units, currency.arabicSingular, currency.arabicDual, currency.arabicPlural, currency.arabicAccusative);
        if (subunits > 0) {
            text += " و" + (subunits == 2 ? "" : arabic(subunits) + " ")
                    + arabicName(subunits, currency.subunitArabicSingular, currency.subunitArabicDual,
                    currency.subunitArabicPlural, currency.subunitArabicAccusative);
        }
        // The closing phrase is appended to every result.
        return text + " فقط لا غير";
    }
}
