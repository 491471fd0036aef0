/*
 * Turns report template elements into drawn cells, filling each cell's text from a database cursor
 * through a small template language: "[field]" tokens, "sum(...)" and "sumpage(...)" aggregates,
 * "if (...) {...} else {...}" choices and parenthesized arithmetic. expandPlaceholders is the hub:
 * it resolves an if-expression first, then aggregates, then bracket tokens, and last a
 * parenthesized formula, calling back into resolveIfExpression, sumColumn, sumPage and
 * formatField. Those methods read the shared cursor, calculator and currency settings. drawCell
 * takes an element's finished text, applies display conversions or renders it as a Code 128
 * barcode, QR code or stored image, and hands the rest to the dialog. The aggregate methods walk
 * the cursor and then put it back on its starting row, so field lookups made afterwards still read
 * the row that was current before.
 */
package app.print;

import acc.db.accapp.AppContext;
import acc.db.accapp.AppOptions;
import acc.db.accapp.AppStorage;
import acc.db.accapp.LicenseManager;
import acc.db.accapp.R;
import acc.db.accapp.SettingsHolder;
import acc.db.accapp.SqlHelpers;
import acc.db.accapp.TicketDialog;
import app.util.CurrencyCodes;

import android.graphics.Bitmap;
import android.graphics.Rect;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbCalculator;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDateTime;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Subclasses supply formatCustom for "[/name]" tokens and may override getStartRow and getRowLimit
 * to give sumPage a row range. The cursor, currencyCode and currencyFieldName fields are
 * dereferenced directly, so they must be set before any formatting method runs.
 */
public abstract class ReportCell {

    /**
     * When true, translation type 21 uses translatePrimary instead of translateSecondary, and it
     * sets the starting direction for formatAmountInWords; the String branch of formatValue reads
     * this field rather than its alternateFormat2 argument.
     */
    public boolean alternateFormat;

    /**
     * Currency whose decimal places formatNumber uses when not in rate mode; an empty code keeps
     * AppOptions.decimalPlaces. Type 11 in formatValue appends it after a space.
     */
    public String currencyCode;

    /**
     * Filled only when outputMode is 4, one CellBox per drawn element at [rect.left][rect.top], so
     * it must be allocated large enough for those coordinates beforehand.
     */
    public CellBox[][] cellGrid;

    public int pageCount;

    public int currentPage;

    /**
     * Created on first use by calculateParenthesized or calculateFormula and then shared by both.
     */
    public ArbCalculator calculator;

    /**
     * Row source for every "[field]" token; sumColumn and sumPage move it but restore the previous
     * row index before returning.
     */
    public ArbDbCursor cursor;

    /**
     * Column read from the cursor's current row to pick the currency for amounts in words; an
     * empty name makes formatAmountInWords return "".
     */
    public String currencyFieldName;

    /**
     * Modes 3 and 6 record raw text in textGrid and mode 4 records a CellBox in cellGrid; in each
     * of these modes drawing still follows.
     */
    public int outputMode;

    public String subtitle;

    public String imageGuidField;

    /**
     * Filled in output modes 3 and 6 with the element text before any type conversion, first index
     * rect.left and second rect.top.
     */
    public String[][] textGrid;

    /**
     * Matches exact lowercase names only, so callers lowercase first, as applyStyleLine does;
     * "white" and every unknown name fall through to opaque white. Results are ARGB with full
     * alpha, e.g. "slategray" gives 0xff708090.
     */
    public static int parseColor(String colorName) {
        if (!colorName.equals("white")) {

            if (colorName.equals("red")) {
                return 0xffff0000;
            }

            if (colorName.equals("blue")) {
                return 0xff0000ff;
            }

            if (colorName.equals("green")) {
                return 0xff00ff00;
            }

            if (colorName.equals("slategray")) {
                return 0xff708090;
            }

            if (colorName.equals("gainsboro")) {
                return 0xffdcdcdc;
            }

        }
        return 0xffffffff;
    }

    public static void drawCachedImage(TicketDialog dialog,
                                       Rect rect,
                                       String value) {
        // Values failing the GUID check, or equal to the one excluded constant, draw nothing.
        if (ArbSQLGlobal.isValueGUID(value) && !value.equals("00000000-0000-0000-0000-000000000000")) {
            try {
                // Load and drawing errors are logged under DB465 and swallowed, so a bad image
                // leaves the cell empty without stopping the report.
                Bitmap bitmap = AppStorage.loadImageWithFallback(value, true);
                if (bitmap != null) {
                    dialog.drawBitmap2(bitmap, rect);
                    // The bitmap is recycled as soon as drawBitmap2 returns, so drawing must not
                    // keep a reference to it.
                    AppContext.recycleBitmap(bitmap);
                }
            } catch (Exception exc) {
                ArbGlobal.addError("DB465", exc);
            }
        }
    }

    /**
     * Returns false when no bitmap could be built (empty text or an encoding error), which lets
     * drawCell fall back to drawing the text itself.
     */
    public static boolean drawCode128(TicketDialog dialog,
                                      Rect rect,
                                      String value) {
        Bitmap bitmap = createCode128Bitmap(rect.width(), rect.height(), value);
        if (bitmap != null) {
            dialog.drawBitmap2(bitmap, rect);
            AppContext.recycleBitmap(bitmap);
            return true;
        }
        return false;
    }

    /**
     * Returns null for empty text and for any exception, including one from a null value, which is
     * logged under DB000.
     */
    public static Bitmap createCode128Bitmap(int width,
                                             int height,
                                             String value) {
        try {
            if (value.equals("")) {
                return null;
            }

            final int WHITE = 0xffffffff;
            final int BLACK = 0xff000000;

            MultiFormatWriter writer = new MultiFormatWriter();
            // The writer may return a matrix whose size differs from the requested width and
            // height, which is why the pixel loop reads the dimensions back from bitMatrix.
            BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.CODE_128, width, height, null);

            if (bitMatrix != null) {

                int width2 = bitMatrix.getWidth();
                int height2 = bitMatrix.getHeight();

                int[] pixels = new int[width2 * height2];

                // Row-major fill: pixel (x, y) lands at y * width2 + x, matching the stride width2
                // passed to setPixels.
                for (int y = 0; y < height2; y++) {
                    int offset = y * width2;
                    for (int x = 0; x < width2; x++) {
                        pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                    }
                }

                Bitmap bitmap = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, width2, 0, 0, width2, height2);
                return bitmap;
            }

        } catch (Exception exc) {
            ArbGlobal.addError("DB000", exc);
        }
        return null;
    }

    /**
     * Builds a square QR image from the requested size; returns null for empty text or on any
     * exception (logged under DB000), and a fixed demo image instead of the real code while the
     * licence is expired.
     */
    public static Bitmap createQrBitmap(int size,
                                        String value) {

        try {
            if (value.equals("")) {
                return null;
            }

            if (LicenseManager.isLicenseExpired() == true) {
                return ArbImage.getDrawable(AppContext.mainActivity, R.drawable.demo_qr);
            }

            final int WHITE = 0xffffffff;
            final int BLACK = 0xff000000;

            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            // A zero margin removes the quiet zone around the code, so the modules fill the whole
            // requested square.
            hints.put(EncodeHintType.MARGIN, 0);

            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix bitMatrix = writer.encode(value, BarcodeFormat.QR_CODE, size, size, hints);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                int offset = y * width;
                for (int x = 0; x < width; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? BLACK : WHITE;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;

        } catch (Exception exc) {
            ArbGlobal.addError("DB000", exc);
        }

        return null;
    }

    /**
     * Applies one "name=value" line. Both halves are lowercased, trimmed and stripped of
     * non-breaking spaces, so "Font = Bold" sets bold. A line with no "=", or with "=" first, is
     * ignored, and unknown names or values change nothing.
     */
    public static void applyStyleLine(ReportElement element, String styleLine) {

        int expLoc = styleLine.indexOf("=");

        if (expLoc > 0) {
            String styleName = styleLine.substring(0, expLoc).toLowerCase().trim().toLowerCase().replace("\u00A0", "");
            String styleValue = styleLine.substring(expLoc + 1, styleLine.length()).toLowerCase().trim().toLowerCase().replace("\u00A0", "");

            if (styleName.equals("font")) {

                if (styleValue.equals("bold")) {
                    element.bold = true;
                    ArbGlobal.addMes("IsFontBold: " + element.fieldName);
                }

                if (styleValue.equals("underline")) {
                    element.underline = true;
                }

                if (styleValue.equals("strikeout")) {
                    element.strikeout = true;
                }

                if (styleValue.equals("italic")) {
                    element.italic = true;
                }

                if (styleValue.equals("regular")) {
                    element.regular = true;
                }

            }

            // Only "false" hides the element; "true" does not undo an earlier hide.
            if (styleName.equals("visible")) {

                if (styleValue.equals("false")) {
                    element.visibility = 1;
                }

            }

            if (styleName.equals("borderstyle")) {

                // Candidates are the ids from SqlHelpers.copySequence(15) whose TemplateNames.u
                // text equals the value; without a match the current border style is kept.
                int borderId = element.borderStyle;
                int[] stylesList = SqlHelpers.copySequence(15);
                for (int i = 0; i < stylesList.length; i++) {
                    if (app.print.TemplateNames.u(stylesList[i]).equals(styleValue)) {
                        borderId = stylesList[i];
                        break;
                    }
                }

                element.borderStyle = borderId;
            }

            if (styleName.equals("backcolor")) {
                // Any backcolor line makes the background opaque, even an unknown name, which
                // parseColor turns into white.
                element.transparent = false;
                element.backColor = parseColor(styleValue);
            }

            if (styleName.equals("fontsize")) {
                element.fontSize = ArbConvert.StrToInt(styleValue, 10);
            }

            if (styleName.equals("textcolor")) {
                element.textColor = parseColor(styleValue);
            }

        }
    }

    /**
     * Replaces every "<fieldname>" tag, in any letter case, with the value in single quotes and
     * drops every other "<...>" tag, keeping the text around them; e.g. "a<FieldName>b<x>c" with
     * "Qty" gives "a'Qty'bc". A "<" with no later ">" is left in place, so a clause like "x < 5"
     * passes through. Exceptions are logged under DB463 and give "".
     */
    public static String substituteFieldName(String input,
                                             String fieldValue) {
        String output = "";
        try {

            // The loop ends once no "<" has a ">" after it; the remainder is then appended
            // unchanged.
            while (input.contains("<") && input.indexOf(">", input.indexOf("<")) > 0) {

                int dLoc = input.indexOf("<");

                if (dLoc > 0) {
                    output += input.substring(0, dLoc);
                }

                dLoc++;
                String str2 = input.substring(dLoc, input.length());
                int dLoc2 = str2.indexOf(">");
                String str3 = str2.substring(0, dLoc2);
                input = str2.substring(dLoc2 + 1, str2.length());

                if (str3.toLowerCase().equals("fieldname")) {
                    output += "'" + fieldValue + "'";
                }

            }

            output += input;

            return output;

        } catch (Exception exc) {
            ArbGlobal.addError("DB463", exc);
        }
        return "";
    }

    /**
     * Supplies the value for a "[/name]" token whose name matched type id fieldType;
     * expandPlaceholders passes an empty fieldCode and turns an empty result into "''".
     */
    public abstract String formatCustom(int fieldType,
                                        String fieldCode);

    /**
     * A -1 from either getStartRow or getRowLimit makes sumPage return "", so a subclass must
     * override both to enable page sums.
     */
    public int getStartRow() {
        return -1;
    }

    public int getRowLimit() {
        return -1;
    }

    /**
     * In the grid output modes the rectangle's left and top are used as grid indices rather than
     * pixel positions.
     */
    public final void drawCell(TicketDialog dialog,
                               Rect rect,
                               ReportElement element) {

        if (outputMode == 3 ||
                outputMode == 6) {
            textGrid[rect.left][rect.top] = element.text;
        } else if (outputMode == 4) {

            int row = rect.left;
            int col = rect.top;

            String text = element.text;
            cellGrid[row][col] = new CellBox(element, rect);

        }

        // Types 24, 25 and 26 return after drawing a picture; every other type, and a barcode or
        // QR code that could not be built, ends in dialog.drawCell with the possibly converted
        // text.
        String text = element.text;

        int typeId = element.formatField;

        if (typeId == 21) {
            if (alternateFormat) {
                text = StringTranslator.translatePrimary(text);
            } else {
                text = StringTranslator.translateSecondary(text);
            }
        } else if (typeId == 18) {
            // Types 18 and 19 spell the amount out in words, 19 with the alternate flag inverted.
            text = formatAmountInWords(ArbConvert.StrToDouble(text), false);
        } else if (typeId == 19) {
            text = formatAmountInWords(ArbConvert.StrToDouble(text), true);
        } else if (typeId == 2 ||
                typeId == 3) {

            if (AppContext.useCodePrefix == true) {
                text = SqlHelpers.concatToBuilder("F", text);
            }

        } else if (typeId == 24) {

            // A failed barcode falls through and draws the text instead.
            if (drawCode128(dialog, rect, text)) {
                return;
            }

        } else if (typeId == 25) {

            Bitmap bitmap = createQrBitmap(rect.width(), text);
            if (bitmap != null) {
                dialog.drawBitmap2(bitmap, rect);
                AppContext.recycleBitmap(bitmap);
                return;
            }

        } else if (typeId == 26) {

            // Type 26 returns even when no image was drawn, so the cell stays blank rather than
            // showing the GUID text.
            drawCachedImage(dialog, rect, text);
            return;

        }

        dialog.drawCell(rect,
                text,
                element.textColor,
                element.backColor,
                element.borderColor,
                element.lineStyle,
                element.borderStyle,
                element.textAlign,
                element.lineAlign,
                element.fontSize,
                element.bold,
                element.italic,
                element.underline,
                element.strikeout,
                element.transparent,
                element.lineThickness);

    }

    /**
     * Evaluates "if (cond) { a } else { b }" and returns the trimmed text of the chosen block, or
     * "" when the condition is false and there is no else. Input without "if (" comes back
     * unchanged; text before "if (" and after the chosen block is discarded.
     */
    public final String resolveIfExpression(ReportElement element,
                                            String input) {

        if (input.indexOf("if (") >= 0) {

            if (input.indexOf("if (") >= 0 && input.indexOf(")") > 0) {

                // After cutting "if (", the scan counts nested "(" so the condition ends at its
                // matching ")"; e.g. "if ((a)==b) {x}" yields the condition "(a)==b".
                input = input.substring(input.indexOf("if (") + 4);

                int expLoc = -1;

                int doubCount = 0;

                for (int i = 0; i < input.length(); i++) {

                    String curStr = input.substring(i, i + 1);
                    if (curStr.equals("(")) {
                        doubCount++;
                    } else if (curStr.equals(")")) {
                        if (doubCount > 0) {
                            doubCount--;
                        } else {
                            expLoc = i;
                            break;
                        }
                    }

                }

                String str1 = input.substring(0, expLoc);
                String str2 = input.substring(expLoc + 1, input.length());

                boolean isStatTrue = false;
                String exStr = str1;
                expLoc = -1;
                // each clause is combined using the operator that precedes it
                boolean isAnd = false;
                boolean isOr = false;
                boolean isFirst = true;
                boolean nextAnd = false;
                boolean nextOr = false;

                // Clauses are folded left to right with no precedence, so "A || B && C" evaluates
                // as (A || B) && C.
                while (!exStr.equals("")) {

                    isAnd = nextAnd;
                    isOr = nextOr;
                    nextAnd = false;
                    nextOr = false;

                    // The split uses whichever of "&&" and "||" occurs first; an operator at
                    // position 0 is not treated as a separator.
                    if ((exStr.indexOf("||") > 0) ||
                            exStr.indexOf("&&") > 0) {

                        int expLoc2 = exStr.indexOf("&&");
                        int expLoc3 = exStr.indexOf("||");

                        if (expLoc3 != -1) {
                            if (expLoc2 != -1) {
                                if (expLoc2 < expLoc3 && expLoc2 != -1) {
                                    nextAnd = true;
                                } else if (expLoc3 < expLoc2 && expLoc3 != -1) {
                                    nextOr = true;
                                }
                            } else {
                                nextOr = true;
                            }
                        } else {
                            nextAnd = true;
                        }

                        if (nextAnd) {
                            expLoc = expLoc2;
                        }

                        if (nextOr) {
                            expLoc = expLoc3;
                        }

                        str1 = exStr.substring(0, expLoc);
                        exStr = exStr.substring(expLoc + 2);
                    } else {
                        str1 = exStr;
                        exStr = "";
                    }

                    boolean isStatTrue2 = false;
                    // Each clause has its "[field]" tokens expanded and "<fieldname>" tags
                    // substituted before it is compared.
                    String curExp = substituteFieldName(expandPlaceholders(str1, true, element), element.fieldName);

                    // Operators are tried in this order, and the first one found after position 0
                    // decides. "=!" is a containment test, true when the trimmed right side occurs
                    // in the trimmed left side, e.g. "Cash Sale =! Sale" is true.
                    if (curExp.indexOf("=!") > 0) {
                        expLoc = curExp.indexOf("=!");
                        if (curExp.substring(0, expLoc).trim().indexOf(curExp.substring(expLoc + 2, curExp.length()).trim()) >= 0) {
                            isStatTrue2 = true;
                        }
                    } else if (curExp.indexOf("==") > 0) {
                        expLoc = curExp.indexOf("==");
                        if (curExp.substring(0, expLoc).trim().equals(curExp.substring(expLoc + 2, curExp.length()).trim())) {
                            isStatTrue2 = true;
                        }
                    } else if (curExp.indexOf("!=") > 0) {
                        expLoc = curExp.indexOf("!=");
                        isStatTrue2 = !curExp.substring(0, expLoc).trim().equals(curExp.substring(expLoc + 2, curExp.length()).trim());
                    } else if (curExp.indexOf("<=") > 0) {
                        expLoc = curExp.indexOf("<=");
                        isStatTrue2 = ArbConvert.StrToDouble(curExp.substring(0, expLoc)) <= ArbConvert.StrToDouble(curExp.substring(expLoc + 2, curExp.length()));
                    } else if (curExp.indexOf(">=") > 0) {
                        expLoc = curExp.indexOf(">=");
                        isStatTrue2 = ArbConvert.StrToDouble(curExp.substring(0, expLoc)) >= ArbConvert.StrToDouble(curExp.substring(expLoc + 2, curExp.length()));
                    } else if (curExp.indexOf(">") > 0) {
                        expLoc = curExp.indexOf(">");
                        isStatTrue2 = ArbConvert.StrToDouble(curExp.substring(0, expLoc)) > ArbConvert.StrToDouble(curExp.substring(expLoc + 1, curExp.length()));
                    } else if (curExp.indexOf("<") > 0) {
                        expLoc = curExp.indexOf("<");
                        isStatTrue2 = ArbConvert.StrToDouble(curExp.substring(0, expLoc)) < ArbConvert.StrToDouble(curExp.substring(expLoc + 1, curExp.length()));
                    }

                    if (isAnd && !isFirst) {
                        isStatTrue = (isStatTrue && isStatTrue2);
                    } else if (isOr && !isFirst) {
                        isStatTrue = (isStatTrue || isStatTrue2);
                    } else {
                        isStatTrue = isStatTrue2;
                    }

                    isFirst = false;
                }

                // The true branch takes the text between the first "{" and the first "}" after the
                // condition, so a block cannot contain braces.
                if (isStatTrue) {
                    str1 = str2.substring((str2.indexOf("{") + 1), str2.length());
                    input = str1.substring(0, str1.indexOf("}")).trim();
                } else {

                    // The else branch starts at the first "else" after position 0 of the
                    // remainder, and its block is taken the same way.
                    if (str2.indexOf("else") > 0) {
                        str1 = str2.substring((str2.indexOf("else") + 4), str2.length());
                        str1 = str1.substring((str1.indexOf("{") + 1), str1.length());
                        input = str1.substring(0, str1.indexOf("}")).trim();
                    } else {
                        input = "";
                    }

                }

            } else {
                // An "if (" with no ")" after the start of the text yields "".
                input = "";
            }

        }

        return input;
    }

    /**
     * Converts a raw value by field type first and by type id second, then applies the code
     * prefixes for ids 2, 3 and 4 whatever the field type. Unlisted ids get the last case of their
     * branch: a slash date for DateTime, plain formatNumber for Double, and no change for Integer
     * and String.
     */
    public final String formatValue(String value,
                                    boolean alternateFormat2,
                                    int typeId,
                                    TypeField typeField) {

        if (typeField == TypeField.DateTime) {

            if (typeId == 15) {
                value = AppStorage.formatDateWithDay(value);
            } else if (typeId == 14) {
                value = AppStorage.formatTime(value);
            } else if (typeId == 16) {
                value = "";
            } else {
                // The default date display keeps what truncateDate returns, with every "-" changed
                // to "/".
                value = AppStorage.truncateDate(value).replace("-", "/");
            }

        } else if (typeField == TypeField.Double) {

            if (typeId == 17) {

                int iValue = ArbConvert.StrToInt(value);
                value = ArbDateTime.intToTime(iValue);

            } else if (typeId == 6) {
                value = AppStorage.formatWithQtyDecimals(ArbConvert.StrToDouble(value), alternateFormat2);
            } else if (typeId == 18) {
                value = formatAmountInWords(ArbConvert.StrToDouble(value), false);
            } else if (typeId == 19) {
                value = formatAmountInWords(ArbConvert.StrToDouble(value), true);
            } else if (typeId == 20) {
                value = formatAmountInWords(ArbConvert.StrToDouble(value), false);
            } else if (typeId == 8) {
                // The flags after the value are alternate format, percent and rate; ids 8, 9 and
                // 10 choose percent, rate or both, while 11 and 12 force the alternate flag to
                // true.
                value = formatNumber(ArbConvert.StrToDouble(value), alternateFormat2, true, false);
            } else if (typeId == 12) {
                value = formatNumber(ArbConvert.StrToDouble(value), true, false, false);
            } else if (typeId == 9) {
                value = formatNumber(ArbConvert.StrToDouble(value), alternateFormat2, false, true);
            } else if (typeId == 10) {
                value = formatNumber(ArbConvert.StrToDouble(value), alternateFormat2, true, true);
            } else if (typeId == 11) {
                value = formatNumber(ArbConvert.StrToDouble(value), true, false, false) + " " + currencyCode;
            } else if (typeId == 5 || typeId == 25) {
                // Ids 5 and 25 keep the raw text, only trimmed.
                value = value.trim();
            } else {
                value = formatNumber(ArbConvert.StrToDouble(value), alternateFormat2, false, false);
            }

        } else if (typeField == TypeField.Integer) {
            if (typeId == 17) {
                int iValue = ArbConvert.StrToInt(value);
                value = ArbDateTime.intToTime(iValue);
            }

        } else if (typeField == TypeField.String) {

            if (typeId == 21) {
                if (alternateFormat) {
                    value = StringTranslator.translatePrimary(value);
                } else {
                    value = StringTranslator.translateSecondary(value);
                }
            } else if (typeId == 22) {
            } else if (typeId == 23) {
                // Id 23 blanks the text, and id 22 leaves it as it is.
                value = "";
            }

        }

        // Id 4 puts the branch name and "-" in front after the code prefix has been added.
        if (typeId == 2 ||
                typeId == 3 ||
                typeId == 4) {

            if (AppContext.useCodePrefix == true) {
                value = SqlHelpers.concatToBuilder("F", value);
            }

            if (typeId == 4) {
                value = AppStorage.getBranchName() + "-" + value;
            }

        }

        return value;
    }

    /**
     * Aggregates the expression over every cursor row. With no comma after position 0 it is
     * numeric: each row's expansion is parsed and added, so "[Qty]" over rows 2, 3 and 5 gives 10.
     * With commas it concatenates: "[...]" pieces are expanded per row and other pieces lose their
     * single quotes, so "[Code], '-'" over rows A and B gives "A-B-".
     */
    public final String sumColumn(String expression,
                                  boolean alternateFormat2,
                                  ReportElement element) {

        double dValue = 0;
        String sValue = "";

        // The row index is saved and restored in the finally block, so the caller's current row,
        // which later "[field]" tokens read, survives even an exception.
        int tempRow = cursor.getIndexRow();
        try {

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String expression2 = expression;

                if (expression2.indexOf(",") > 0) {
                    while (expression2.indexOf(",") > 0) {
                        int indexLoc = expression2.indexOf(",");
                        String str = expression2.substring(0, indexLoc);
                        expression2 = expression2.substring(indexLoc + 1, expression2.length()).trim();
                        if (str.indexOf("[") == 0 && str.indexOf("]") > 0) {
                            sValue += expandPlaceholders(str, alternateFormat2, element);
                        } else {

                            str = str.replace("'", "");
                            sValue += str;
                        }
                    }
                    if (expression2.indexOf("[") == 0 && expression2.indexOf("]") > 0) {
                        sValue += expandPlaceholders(expression2, alternateFormat2, element);
                    } else {
                        expression2 = expression2.replace("'", "");
                        sValue += expression2;
                    }
                } else {
                    dValue += ArbConvert.StrToDouble(expandPlaceholders(expression, alternateFormat2, element));
                }

                cursor.moveToNext();
            }

        } finally {
            cursor.moveToIndex(tempRow);
        }

        // A non-empty concatenation is formatted as String; otherwise the numeric total is
        // formatted as Double with the element's format id.
        if (!sValue.equals("")) {
            return formatValue(sValue, alternateFormat2, element.formatField, TypeField.String);
        } else {
            return formatValue(Double.toString(dValue), alternateFormat2, element.formatField, TypeField.Double);
        }
    }

    /**
     * Same aggregation as sumColumn, but over at most getRowLimit rows starting at getStartRow,
     * stopping early at the end of the cursor; e.g. start 10 with limit 5 covers rows 10 to 14.
     */
    public final String sumPage(String expression,
                                boolean alternateFormat2,
                                ReportElement element) {

        double dValue = 0;
        String sValue = "";

        int startRow = getStartRow();

        int rowLimit = getRowLimit();

        if (startRow >= 0) {

            if (rowLimit >= 0) {

                int tempRow = cursor.getIndexRow();
                try {

                    cursor.moveToIndex(startRow);

                    int rowCount = 0;
                    while (!cursor.isAfterLast() && rowCount < rowLimit) {

                        String expression2 = expression;

                        if (expression2.indexOf(",") > 0) {
                            while (expression2.indexOf(",") > 0) {
                                int indexLoc = expression2.indexOf(",");
                                String str = expression2.substring(0, indexLoc);
                                expression2 = expression2.substring(indexLoc + 1, expression2.length()).trim();
                                if (str.indexOf("[") == 0 && str.indexOf("]") > 0) {
                                    sValue += expandPlaceholders(str, alternateFormat2, element);
                                } else {

                                    str = str.replace("'", "");
                                    sValue += str;
                                }
                            }
                            if (expression2.indexOf("[") == 0 && expression2.indexOf("]") > 0) {
                                sValue += expandPlaceholders(expression2, alternateFormat2, element);
                            } else {
                                expression2 = expression2.replace("'", "");
                                sValue += expression2;
                            }
                        } else {
                            dValue += ArbConvert.StrToDouble(expandPlaceholders(expression, alternateFormat2, element));
                        }

                        rowCount++;
                        cursor.moveToNext();
                    }

                } finally {
                    cursor.moveToIndex(tempRow);
                }

                if (!sValue.equals("")) {
                    return formatValue(sValue, alternateFormat2, element.formatField, TypeField.String);
                } else {
                    return formatValue(Double.toString(dValue), alternateFormat2, element.formatField, TypeField.Double);
                }
            }
        }

        // Reached when either bound is negative, as with the base-class defaults.
        return "";
    }

    /**
     * Reads curFieldName from the cursor's current row and formats it by field type and type id. A
     * missing field is logged and gives ""; any exception is logged under DB472 with the field
     * name and also gives "".
     */
    public final String formatField(int curTypeId,
                                    String curFieldName,
                                    boolean alternateFormat2) {
        try {

            if (!cursor.isFieldFound(curFieldName)) {

                ArbGlobal.addMes(curFieldName + " Not Found");

                return "";
            }

            String value = cursor.getStr(curFieldName);

            TypeField typeField = cursor.getFieldType(curFieldName);
            if (typeField == TypeField.DateTime) {

                if (curTypeId == 15) {
                    value = AppStorage.formatDateWithDay(value);
                } else if (curTypeId == 14) {
                    value = AppStorage.formatTime(value);
                } else {
                    value = AppStorage.truncateDate(value).replace("-", "/");
                }

            } else if (typeField == TypeField.Double) {

                // Doubles are read with getDouble rather than by reparsing the string value.
                double dValue = cursor.getDouble(curFieldName);
                if (curTypeId == 6) {
                    value = AppStorage.formatWithQtyDecimals(dValue, alternateFormat2);
                } else if (curTypeId == 18) {
                    value = formatAmountInWords(dValue, false);
                } else if (curTypeId == 19) {
                    value = formatAmountInWords(dValue, true);
                } else {
                    value = formatNumber(dValue, alternateFormat2, false, false);
                }

            } else if (typeField == TypeField.String) {

                if (curTypeId == 21) {
                    if (alternateFormat) {
                        value = StringTranslator.translatePrimary(value);
                    } else {
                        value = StringTranslator.translateSecondary(value);
                    }
                }

            }

            // Only ids 2 and 3 get the "F" prefix here; there is no branch-name case for id 4.
            if (curTypeId == 2 ||
                    curTypeId == 3) {

                if (AppContext.useCodePrefix == true) {
                    value = "F" + value;
                }

            }

            return value;

        } catch (Exception exc) {
            ArbGlobal.addError("DB472", exc, curFieldName);
        }
        return "";
    }

    /**
     * Evaluates only the first "(" and the first ")" after it, so nested parentheses are not
     * handled; spaces inside are removed before calculation. On success the pair is replaced by
     * the formatted number, e.g. "Total (2*3) kg" becomes "Total " + formatNumber(6) + " kg". Text
     * with no parentheses is returned unchanged.
     */
    public final String calculateParenthesized(String inputString) {

        if (inputString.indexOf("(") >= 0 && inputString.indexOf(")") > 0) {

            int expLoc = inputString.indexOf("(");
            String outputString = "";

            if (expLoc > 0) {
                outputString += inputString.substring(0, expLoc);
            }

            inputString = inputString.substring(expLoc + 1, inputString.length());
            expLoc = inputString.indexOf(")");

            String expression = inputString.substring(0, expLoc);
            inputString = inputString.substring(expLoc + 1, inputString.length());

            if (calculator == null) {
                calculator = new ArbCalculator(AppContext.mainActivity);
            }

            if (calculator.getOperation(expression.replace(" ", ""))) {
                double dTotal = ArbConvert.StrToDouble(calculator.ReturnOperation);
                outputString += formatNumber(dTotal, true, false, false);
                outputString += inputString;
                inputString = outputString;
            }

        }

        return inputString;
    }

    /**
     * Expands placeholders, then evaluates the whole result as one calculation; format id 6 uses
     * quantity decimals and every other id uses formatNumber. A failed calculation, or an
     * exception logged under DB471, gives "".
     */
    public final String calculateFormula(String input,
                                         boolean alternateFormat2,
                                         ReportElement element) {

        try {

            input = expandPlaceholders(input, alternateFormat2, element);

            if (calculator == null) {
                calculator = new ArbCalculator(AppContext.mainActivity);
            }

            if (calculator.getOperation(input)) {

                input = calculator.ReturnOperation;
                if (element.formatField == 6) {
                    input = AppStorage.formatWithQtyDecimals(ArbConvert.StrToDouble(input), alternateFormat2);
                } else {
                    input = formatNumber(ArbConvert.StrToDouble(input), alternateFormat2, false, false);
                }

            } else {
                input = "";
            }

        } catch (Exception exc) {
            ArbGlobal.addError("DB471", exc);
            input = "";
        }

        return input;
    }

    /**
     * Order matters: the if-expression is resolved first, so only the chosen block is expanded.
     * Next, "sum(...)" and "sumpage(...)" calls are replaced by their totals, then "[...]" tokens.
     * The first parenthesized formula is calculated only if at least one bracket pair was
     * consumed. Errors are logged under DB476 with the original input and give "".
     */
    public final String expandPlaceholders(String input,
                                           boolean alternateFormat2,
                                           ReportElement element) {

        String source = input;

        try {

            input = resolveIfExpression(element, input);

            // sum
            while ((input.indexOf("sum(") >= 0) && input.indexOf(")") > 0) {

                int start = input.indexOf("sum(");
                int end = input.indexOf(")", start);

                String value = sumColumn(input.substring((start + 4), end), alternateFormat2, element);

                String outputStr = "";
                if (start > 0) {
                    outputStr += input.substring(0, start);
                }

                outputStr += value;

                end = end + 1;
                if (end != input.length()) {
                    outputStr += input.substring(end);
                }

                input = outputStr;
            }

            // sumpage
            while ((input.indexOf("sumpage(") >= 0) && input.indexOf(")") > 0) {

                int start = input.indexOf("sumpage(");
                int end = input.indexOf(")", start);

                String value = sumPage(input.substring((start + 8), end), alternateFormat2, element);

                String outputStr = "";
                if (start > 0) {
                    outputStr += input.substring(0, start);
                }

                outputStr += value;

                end = end + 1;
                if (end != input.length()) {
                    outputStr += input.substring(end);
                }

                input = outputStr;
            }

            int start = 0;
            String outputStr = "";
            boolean isParenthesized = false;

            // Text before each "[" is copied to the output, the name inside is replaced, and the
            // loop continues on the remainder after "]".
            while (input.contains("[") && input.indexOf("]") > 0) {

                start = input.indexOf("[");

                if (start > 0) {
                    outputStr += input.substring(0, start);
                }

                start = start + 1;
                String insertStr = input.substring(start, input.length());
                start = insertStr.indexOf("]");
                String fieldName = insertStr.substring(0, start);
                input = insertStr.substring(start + 1, insertStr.length());

                if (!fieldName.equals("")) {

                    // Plain field tokens are formatted with type id 1, so they get only the
                    // default conversion for their field type.
                    int typeId = 1;

                    start = fieldName.indexOf("/");

                    // A "[/name]" token looks the name up among the ids from
                    // SqlHelpers.copySequence(77) by their TemplateNames.w text and asks
                    // formatCustom for the value; no match, or an empty value, becomes the quoted
                    // empty string "''".
                    if (start == 0) {

                        fieldName = fieldName.substring(1, fieldName.length());

                        int[] typeIds = SqlHelpers.copySequence(77);
                        for (int i = 0; i < typeIds.length; i++) {
                            if (app.print.TemplateNames.w(typeIds[i]).equals(fieldName)) {
                                typeId = typeIds[i];
                                break;
                            }
                        }

                        if (typeId != 1) {
                            fieldName = formatCustom(typeId, "");
                        } else {
                            fieldName = "";
                        }

                        if (fieldName.equals("")) {
                            fieldName = "''";
                        }

                        outputStr += fieldName;

                    } else if (fieldName.indexOf("\\") == 0) {

                        fieldName = fieldName.substring(1, fieldName.length());

                        if (fieldName.equals("FieldName")) {
                            fieldName = "'" + element.fieldName + "'";
                        } else {
                            fieldName = "";
                        }

                        if (fieldName.equals("")) {
                            fieldName = "''";
                        }

                        outputStr += fieldName;

                    } else {

                        String value = formatField(typeId, fieldName, alternateFormat2);
                        // An empty String-typed value becomes "''", while empty values of other
                        // types are inserted as nothing.
                        if (value.equals("")) {
                            if (cursor.getFieldType(fieldName) == TypeField.String) {
                                value = "''";
                            }
                        }

                        outputStr += value;
                    }
                }

                // Set for every bracket pair, empty ones included, and it is what enables the
                // parenthesized calculation below.
                isParenthesized = true;
            }

            outputStr += input;

            // Calculate Parenthesized
            if (isParenthesized) {
                return calculateParenthesized(outputStr);
            }

            return outputStr;

        } catch (Exception exc) {
            ArbGlobal.addError("DB476", exc, source);
        }
        return "";
    }

    /**
     * Spells out the value in the currency read from the current row's currencyFieldName column.
     * The direction flag starts at alternateFormat, flips when inverted is true and flips again
     * when AppOptions.amountWordsMode is 1; e.g. alternateFormat true with inverted true gives
     * false, then true under mode 1.
     */
    public final String formatAmountInWords(double value,
                                            boolean inverted) {
        if (currencyFieldName.equals("")) {
            return "";
        }

        try {

            boolean isAlternate = alternateFormat;
            if (inverted) {
                isAlternate = !isAlternate;
            }

            // The currency comes from whatever row the cursor is on, so the words follow the
            // current record.
            String valueCurrencyCode = cursor.getStr(currencyFieldName);
            isAlternate = (AppOptions.amountWordsMode == 1) ? !isAlternate : isAlternate;

            // The value goes through formatNumber and back to a double, so the words are built
            // from the number as formatNumber renders it.
            return CurrencyCodes.formatCurrency(valueCurrencyCode,
                    ArbConvert.StrToDouble(formatNumber(value, true, false, false)),
                    isAlternate);

        } catch (Exception exc) {
            ArbGlobal.addError("DB000", exc);
        }
        return "";
    }

    /**
     * Chooses decimal places in three steps. It starts from AppOptions.decimalPlaces, uses the
     * rate currency's decimals when isRate is set and a rate currency code exists, and otherwise
     * uses the decimals of currencyCode when that code is not empty. A rate request with no rate
     * currency therefore falls back to currencyCode.
     */
    public final String formatNumber(double value,
                                     boolean alternateFormat2,
                                     boolean isPercent,
                                     boolean isRate) {

        int decimalPlaces = AppOptions.decimalPlaces;

        SettingsHolder p = AppContext.settingsHolder;
        if (isRate && !p.getRateCurrency().code.equals("")) {

            String rateCode = p.getRateCurrency().code;
            decimalPlaces = p.getCurrency(rateCode).decimals;

        } else {

            if (!currencyCode.equals("")) {
                p = AppContext.settingsHolder;
                decimalPlaces = p.getCurrency(currencyCode).decimals;
            }

        }

        return AppStorage.formatNumber(value, alternateFormat2, decimalPlaces, isPercent);
    }

}
