/*
 * Turns SQL datetime text and numbers into display strings. date and time cut the datetime text at
 * fixed positions. Every Qty, Price and Double overload ends in Price(double, boolean), which
 * reads the shared static settings IsFormatNumSystem and FormatNumCount. Price keeps that many
 * decimals by rounding or by truncating, then drops trailing zeros and shows zero as blank unless
 * told to keep it. Exceptions are logged through ArbGlobal.addError.
 */
package arb.mhm.arbstandard;

import acc.db.accapp.AppStorage;

import java.text.NumberFormat;
import java.util.Locale;

public class ArbFormat {
	/**
	 * Shared switch read by every Price call: true rounds with String.format, false truncates the
	 * decimals.
	 */
	public static boolean IsFormatNumSystem = false;
	/**
	 * Number of decimals Price keeps; a negative value is reset to 0 by the next Price call.
	 */
	public static int FormatNumCount = 2;

	/**
	 * Keeps the first 10 characters, the yyyy-MM-dd part of a SQL datetime; blank input gives "",
	 * and null comes back as null because the exception is swallowed.
	 */
	public static String date(String SqlDatetime) {
		try {
			if (SqlDatetime.trim().equals("")) {
				return "";
			}
			if (SqlDatetime.length() > 10) {
				SqlDatetime = SqlDatetime.substring(0, 10);
			}
		} catch (Exception e) {
		}
		return SqlDatetime;
	}

	/**
	 * Only text longer than 16 characters is cut, to characters 11 to 15 (HH:mm of "yyyy-MM-dd
	 * HH:mm:ss"); shorter text is returned unchanged.
	 */
	public static String time(String SqlDatetime) {
		try {
			if (SqlDatetime.trim().equals("")) {
				return "";
			}
			if (SqlDatetime.length() > 16) {
				SqlDatetime = SqlDatetime.substring(11, 16);
			}
		} catch (Exception e) {
		}
		return SqlDatetime;
	}

	public static String Qty(String QtyStr) {
		return Qty(ArbConvert.StrToDouble(QtyStr));
	}

	/**
	 * Plain Double.toString with no decimal limit or zero trimming, so 3.0 stays "3.0".
	 */
	public static String qtyNone(double QtyStr) {
		return Double.toString(QtyStr);
	}

	public static String Qty(double QtyStr) {
		return Price(QtyStr);
	}

	public static String priceNone(double PriceStr) {
		return Double.toString(PriceStr);
	}

	public static String Price(String PriceStr) {
		return Price(ArbConvert.StrToDouble(PriceStr));
	}

	/**
	 * Same result as Price except that zero is returned as "0" instead of "".
	 */
	public static String Double(double dou) {
		return Price(dou, true);
	}

	public static String Price(String PriceStr, double con) {
		return Price(ArbConvert.StrToDouble(PriceStr), con);
	}

	public static String Price(double PriceNum, double con) {
		// A zero divisor is treated as 1, so the value passes through undivided instead of
		// becoming Infinity.
		if (con == 0) {
			con = 1;
		}
		return Price(PriceNum / con);
	}

	public static String Price(double PriceNum) {
		return Price(PriceNum, false);
	}

	public static String Price(double PriceNum, boolean notZero) {
		String p = "";
		int indexEnd = 0;
		boolean lastZero = true;
		int dlet = 0;
		String dletStr = "";
		try {
			// The clamp is written back to the shared static, so it lasts for later calls too.
			if (FormatNumCount < 0) {
				FormatNumCount = 0;
			}
			dlet = FormatNumCount;
			if (IsFormatNumSystem) {
				dletStr = "%." + Integer.toString(dlet) + "f";
				p = String.format(Locale.US, dletStr, PriceNum).toString();
			} else {
				// This branch truncates instead of rounding: with two decimals 12.3456 becomes
				// "12.34", while the String.format branch gives "12.35". Binary noise is corrected
				// first, so 0.57 * 100 (56.99999999999999) is cut as 57, not 56.99.
				PriceNum = AppStorage.fixFloatingError(PriceNum);
				p = Double.toString(PriceNum);
				// Double.toString switches to exponent notation for very large or very small
				// magnitudes; the default-locale NumberFormat writes plain digits instead.
				if (p.indexOf("E") > 0) {
					NumberFormat numberFormat = NumberFormat.getInstance();
					numberFormat.setGroupingUsed(false);
					p = numberFormat.format(PriceNum);
				}
				if (p.indexOf(".") > 0) {
					indexEnd = p.indexOf(".");
					if (indexEnd > 0) {
						// Cuts only when more than dlet digits follow the point, so "12.5" with
						// two decimals is left as it is.
						if (indexEnd < p.length() - 1 - dlet) {
							p = p.substring(0, indexEnd + 1 + dlet);
						}
					}
				}
			}

			// Drops a whole-number ending of ".0", ".00" or ".000"; "3.0" becomes "3".
			if (p.indexOf(".") > 0) {
				if (p.indexOf(".0") == p.length() - 2) {
					p = p.replace(".0", "");
				}
			}
			if (p.indexOf(".") > 0) {
				if (p.indexOf(".00") == p.length() - 3) {
					p = p.replace(".00", "");
				}
			}
			if (p.indexOf(".") > 0) {
				if (p.indexOf(".000") == p.length() - 4) {
					p = p.replace(".000", "");
				}
			}

			// Remove False Zero
			if (p.indexOf(".") > 0) {
				// Walks back from the last character, dropping zeros until the first non-zero
				// digit: "2.500" becomes "2.5", and "4.00" becomes "4.", whose point is removed
				// next.
				int i = p.indexOf(".");
				int s = p.length() - 1;
				String x = "";
				for (int w = s; w > i; w--) {
					if (lastZero) {
						x = p.substring(w, w + 1);

						if (x.equals("0")) {
							p = p.substring(0, w);
						} else {
							lastZero = false;
						}
					}
				}
				if (p.endsWith(".")) {
					p = p.substring(0, i);
				}
			}

			// Small negatives truncate to minus zero: -0.001 with two decimals becomes "-0.00",
			// then "-0", then "0".
			if (p.equals("-0")) {
				p = "0";
			}
			if (p.equals("0") && !notZero) {
				p = "";
			}

			return p;
		} catch (Exception e) {
			// Any failure is logged, and "0" is returned so that callers still get text.
			ArbGlobal.addError("ArbStandard010", e);

			p = "0";
			return p;
		}
	}

}
