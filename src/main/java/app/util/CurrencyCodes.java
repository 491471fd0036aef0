/*
 * Turns a currency code, dotted abbreviation, English name or Arabic-script label into a numeric
 * currency id, then formats an amount through CurrencyFormatter either as words or with a symbol.
 * Unrecognised input is logged with addMes and yields an empty string. Any exception, such as one
 * from a null currencyCode, is logged under DB000 and also yields an empty string.
 */
package app.util;

import app.print.Currency;
import app.print.CurrencyFormatter;
import arb.mhm.arbstandard.ArbGlobal;

public abstract class CurrencyCodes {

	public static String formatCurrency(String currencyCode, double amount, boolean formatWords)
	{
	    try
	    {
	        // These are the ids handed to the Currency constructor, and the switch below maps each
	        // accepted spelling to one of these fourteen.
	        final int SYRIA_POUND = 1;
	        final int USA_DOLLAR = 10;
	        final int SAUDI_RIAL = 3;
	        final int YEMANI_RIAL = 12;
	        final int LEBANA_POUND = 7;
	        final int EGYPT_POUND = 13;
	        final int UAE_DIRHAM = 2;
	        final int JORDAN_DINAR = 5;
	        final int IRAQ_DINAR = 9;
	        final int OMAN_RIAL = 4;
	        final int TURKISH_LIRA = 8;
	        final int EURO = 11;
	        final int MOROCCAN_DIRHAM = 14;
	        final int ALGERIAN_DINAR = 15;

	
	        int country = 0;
	        // Upper-casing lets lower-case input such as usd or us dollar match, while the
	        // Arabic-script labels have no case and must match exactly. Input is not trimmed, so a
	        // stray space falls to the default case.
	        String curCodeOrCountry = currencyCode.toUpperCase();
	        // Each label must match in full; e.g. SR, S.R, SAR and SAUDI RIYAL all select id 3.
	        switch (curCodeOrCountry)
	        {
	            case "SYP":
	            case "S.Y":
	            case "SY":
	            case "SYRIAN POUND":
	            case "ل.س":
	            case "ل.س.":
	                country = SYRIA_POUND;
	                break;
	            case "SAR":
	            case "S.R":
	            case "SR":
	            case "SAUDI RIYAL":
	            case "ر.س":
	            case "ر.س.":
	            case "﷼ سعودي":
	                country = SAUDI_RIAL;
	                break;
	            case "YER":
	            case "Y.R":
	            case "YR":
	            case "YEMENI RIYAL":
	            case "ر.ي":
	            case "ر.ي.":
	            case "﷼ يمني":
	                country = YEMANI_RIAL;
	                break;
	            case "EGP":
	            case "L.E":
	            case "LE":
	            case "EGYPT POUND":
	            case "جـ.م":
	            case "جـ.م.":
	            case "حـ.م":
	            case "حـ.م.":
	            case "جنيه مصري":
	                country = EGYPT_POUND;
	                break;
	            case "AED":
	            case "D.H":
	            case "DH":
	            case "UAE DIRHAM":
	            case "د.هـ":
	            case "د.هـ.":
	            case "درهم اماراتي":
	                country = UAE_DIRHAM;
	                break;
	            case "JOD":
	            case "J.D":
	            case "JD":
	            case "JORDANIAN DINAR":
	            case "د.أ":
	            case "دينار أردني":
	                country = JORDAN_DINAR;
	                break;
	            case "OMR":
	            case "R.O":
	            case "RO":
	            case "OMANI RIAL":
	            case "ر.ع":
	            case "ر.ع.":
	            case "ريال عماني":
	                country = OMAN_RIAL;
	                break;
	            case "LBP":
	            case "L.L":
	            case "LL":
	            case "LEBANESE POUND":
	            case "ل.ل":
	            case "ل.ل.":
	                country = LEBANA_POUND;
	                break;
	            case "TR":
	            case "T.R":
	            case "₺":
	            case "TURKISH LIRA":
	            case "ل.ت":
	            case "ل.ت.":
	                country = TURKISH_LIRA;
	                break;
	            case "IQD":
	            case "I.D":
	            case "ID":
	            case "IRAQ DINAR":
	            case "د.ع":
	            case "دينار عراقي":
	                country = IRAQ_DINAR;
	                break;
	            case "USD":
	            case "U.S":
	            case "US":
	            // Bare symbols such as $, € and ₺ are matched here as single-character codes.
	            case "$":
	            case "US DOLLAR":
	            case "دولار أمريكي":
	                country = USA_DOLLAR;
	                break;
	            case "EUR":
	            case "E.U":
	            case "EU":
	            case "€":
	            case "EURO":
	            case "الأورو":
	            case "يورو":
	                country = EURO;
	                break;
	            case "MAD":
	            case "MOROCCAN DIRHAM":
	            case "درهم مغربي":
	                country = MOROCCAN_DIRHAM;
	                break;
	            case "DZD":
	            case "D.A":
	            case "DA":
	            case "ALGERIAN DINAR":
	            case "دينار جزائري":
	                country = ALGERIAN_DINAR;
	                break;
	            //Another country
	            default:
	                // The upper-cased text is logged and no Currency is built, so country 0 never
	                // reaches the formatter.
	                ArbGlobal.addMes("currencyCode: ".concat(curCodeOrCountry));
	                return "";
	        }
	        Currency currency = new Currency(country);
	        CurrencyFormatter currencyFormatter = new CurrencyFormatter(amount, currency);
	        // formatWords spells the amount out in English; otherwise it is spelled out in Arabic.
	        if (formatWords)
	        {
	            return currencyFormatter.formatWords();
	        }
	        return currencyFormatter.formatWithSymbol();
	
	    }
	    catch (Exception e)
	    {
	        // Any failure while building or formatting is logged and falls through to the
	        // empty-string return.
	        ArbGlobal.addError("DB000", e);
	    }
	    return "";
	}

}
