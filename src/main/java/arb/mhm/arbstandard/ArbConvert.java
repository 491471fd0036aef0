/*
 * Static conversion helpers that turn loosely formatted text into numbers, booleans and GUIDs,
 * returning a default instead of throwing, and move data between strings, UTF-8 bytes, hex text
 * and Base64. The hex helpers also write and read tag-length-value records. strToHexBill builds
 * one record through strToHex_B and intToHex. getQrBill Base64-decodes a whole payload and walks
 * its records with hexToInt and hexToStr_B into an ArbClass.TFullQR. Failures are either
 * swallowed, leaving the default, or logged through ArbGlobal.addError with a code.
 */
package arb.mhm.arbstandard;

import acc.db.accapp.SqlHelpers;

import android.util.Base64;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

public class ArbConvert {

    /**
     * Unboxes val, so a null Boolean throws NullPointerException here and in BoolToSql; nothing
     * catches it.
     */
    public static int BoolToInt(Boolean val) {
        int result=0;
        if (val) {
            result=1;
        }
        return result;
    }

    public static String BoolToSql(Boolean val) {
        String result="0";
        if (val) {
            result="1";
        }
        return result;
    }

    /**
     * Ceiling division giving a page count: 25 records at 10 per page gives 25/10 = 2, then one
     * more because 25 > 20, so 3. A MaximumRows of 0 throws ArithmeticException.
     */
    public static int GetCount(int TotalRec,int MaximumRows) {
        int result=TotalRec/MaximumRows;
        if (TotalRec>(result*MaximumRows)) {
            result+=1;
        }
        return result;
    }

    /**
     * A null value1 throws inside the try, is logged under ArbStandard030 and yields the empty
     * string.
     */
    public static String GetStr(String value1) {
        String result="";
        try {
            if (!value1.equals("")) {
                result=value1;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard030", e);
        }
        return result;
    }

    public static boolean StrToBool(String value) {
        return StrToBool(value,false);
    }
    /**
     * Narrowing wraps values outside -128..127, so "300" becomes 44.
     */
    public static byte StrToByte(String value) {
        return (byte)StrToInt(value,0);
    }
    /**
     * Empty text, or null through its swallowed NullPointerException, keeps defaultValue; matching
     * is done after trimming and lowercasing.
     */
    public static boolean StrToBool(String value,boolean defaultValue) {
        boolean result=defaultValue;
        try {
            value=value.trim().toLowerCase();
            if (!value.equals("")) {
                if (value.equals("0")) {
                    result=false;
                } else  if (value.equals("1")) {
                    result=true;
                } else  if (value.equals("false")) {
                    result=false;
                } else  if (value.equals("true")) {
                    result=true;
                } else {
                    // Unrecognised text gets false from Boolean.parseBoolean, not the default, so
                    // "yes" gives false even when defaultValue is true.
                    result=Boolean.parseBoolean(value.trim());
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static double  StrToDouble(String value) {
        return StrToDouble(value,0);
    }
    public static double  StrToDouble(String value,double defaultValue) {
        double result=defaultValue;
        try {
            // Commas are stripped as thousands separators, so "1,234.5" parses to 1234.5.
            value=value.trim().replace(",","");
            if (!value.equals("")) {
                result=Double.parseDouble(value);
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static String StrToGUID(String value) {
        String result;
        if (ArbSQLGlobal.isValueGUID(value)==true) {
            result=value.toUpperCase();
        } else {
            result="00000000-0000-0000-0000-000000000000";
        }
        return result;
    }



    public static int StrToInt(String value) {
        return StrToInt(value,0);
    }
    /**
     * "True" and "False" are matched case-sensitively before Integer.parseInt, so "true", like
     * "2.5", empty or null text, returns defaultValue.
     */
    public static int StrToInt(String value,int defaultValue) {
        int valueInt;
        int result=defaultValue;
        try {
            value=value.trim();
            if (!value.equals("")) {
                if (value.equals("True")) {
                    valueInt =1;
                } else {
                    if (value.equals("False")) {
                        valueInt =0;
                    } else {
                        valueInt =Integer.parseInt(value);
                    }
                }
                result= valueInt;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * تحويل نص سداسي عشري الى ترميز base64
     *
     * @param hex النص السداسي العشري
     * @return نص base64
     */

    public static String base64Encode_Hex(String hex) {
        // Base64.DEFAULT wraps the output with line breaks and ends it with a newline.
        byte[] data= hexToBytes(hex);
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * تحويل نص سداسي عشري الى مصفوفة بايتات
     *
     * @param hexString النص السداسي العشري
     * @return مصفوفة البايتات
     */

    public static byte[] hexToBytes(String hexString) {
        // Two characters make one byte, high nibble first: "0aff" gives {0x0A, (byte)0xFF}. An odd
        // length throws StringIndexOutOfBoundsException on the last charAt.
        int len = hexString.length();
        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2){
            // Convert each character into a integer (base-16), then bit-shift into place
            bytes[i/2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i+1), 16));
        }
        return bytes;
    }

    /**
     * تحويل كائن منطقي الى قيمة نصيه
     *
     * @param value الكائن المنطقي
     * @return القيمة
     */
    public static String boolToStr(boolean value){
        String result="false";
        if (value==true) {
            result="true";
        }
        return result;
    }

    /**
     * تحويل مصفوفة بايتات الى نص سداسي عشري
     *
     * @param data مصفوفة البايتات
     * @return نص سداسي عشري
     */
    public static String byteToHex(byte[] data) {
        // Masking after the shift makes (byte)0xFF give "ff" rather than a sign-extended value;
        // {0x0A, (byte)0xFF} gives "0aff", in lowercase.
        String digits = "";
        for (int i = 0; i < data.length; i++) {
            char[] DigitChars= new char[2];
            int b = data[i];
            DigitChars[0] = Character.forDigit((b >> 4) & 0x0f, 16);
            DigitChars[1] = Character.forDigit(b & 0x0f, 16);
            String data_byte=new String(DigitChars);
            if (data_byte.length()==1) {
                data_byte="0"+data_byte;
            }
            digits = SqlHelpers.concatTwo(digits, data_byte);
        }
        return digits;
    }

    /**
     * تحويل اللون الى لون جديد على اساس الشفافية
     */
    public static int getColorHexTrans(int color) {
        // Only non-negative colors change. The hex is padded to six digits with zeros, then to
        // eight with F, and its first digit is set to C. For example, 0x00FF00 becomes "00ff00",
        // then "FF00ff00", then "CF00ff00", which is 0xCF00FF00.
        int result=color;
        if (result>=0) {
            try {
                String colorHex = Integer.toHexString(result);
                while (colorHex.length()<6) {
                    colorHex = "0" + colorHex;
                }
                while (colorHex.length()<8) {
                    colorHex = "F" + colorHex;
                }
                colorHex = "C" + colorHex.substring(1);
                result = (int)Long.parseLong(colorHex,16);
            } catch (Exception ex) {
                ArbGlobal.addError("ArbStandard031", ex);
            }
        }
        return result;
    }

    /**
     * محاولة تفكيك QR الى كيان QR كامل
     */
    public static ArbClass.TFullQR getQrBill(String qrText) {
        // The emptiness check sits outside the try, so a null qrText throws NullPointerException
        // to the caller.
        ArbClass.TFullQR result=new ArbClass.TFullQR();
        if (!qrText.equals("")) {
            try {
                // Encoded Context
                byte[] ex = Base64.decode(qrText, Base64.DEFAULT);
                // An unsigned BigInteger formatted to twice the byte count keeps leading zero
                // bytes, so {0x01, 0x03} gives "0103", not "103".
                BigInteger bigInt = new BigInteger(1, ex);
                String decodedText = String.format("%0" + (ex.length << 1) + "x", bigInt);
                // Parse Context
                if (decodedText.substring(0, 2).equals("01")) {
                    // Only payloads starting with tag 01 are parsed. On the 25th pass the method
                    // returns at once, so at most 24 records are read and the hash-to-GUID step is
                    // skipped.
                    int safeTrace = 0;
                    while ((decodedText.equals(""))==false) {
                        safeTrace+=1;
                        if (safeTrace>=25) {
                            return result;
                        }
                        // A record is a tag byte, a length byte and the value, all in hex. For
                        // "0103616263", p1 is 1 and len is 3*2+4 = 10, which gives p2Hex "616263"
                        // and p2Text "abc". A length past the end throws, which is logged under
                        // ArbStandard006 and leaves the fields read so far.
                        int p1 = ArbConvert.hexToInt(decodedText.substring(0, 2));
                        int len = ((ArbConvert.hexToInt(decodedText.substring(2, 4))*2)+4);
                        String p1Hex = decodedText.substring(0, len);
                        String p2Hex = decodedText.substring(4, len);
                        String p2Text = ArbConvert.hexToStr_B(decodedText.substring(4, len));
                        // Tags 4 and 5 become numbers, with 0 for non-numeric text. Tags 7 to 9
                        // keep the raw value hex. Unknown tags are consumed without being stored.
                        if (p1==1) {result.companyNameHex=p1Hex;result.companyName=p2Text;}
                        if (p1==2) {result.taxNumberHex=p1Hex;result.taxNumber=p2Text;}
                        if (p1==3) {result.datetimeHex=p1Hex;result.datetime=p2Text;}
                        if (p1==4) {result.totalFinalHex=p1Hex;result.totalFinal=ArbConvert.StrToDouble(p2Text);}
                        if (p1==5) {result.totalVatHex=p1Hex;result.totalVat=ArbConvert.StrToDouble(p2Text);}
                        if (p1==6) {result.hashHex=p1Hex;result.hash=p2Text;}
                        if (p1==7) {result.signatureHex=p1Hex;result.signature=p2Hex;}
                        if (p1==8) {result.keyHex=p1Hex;result.key=p2Hex;}
                        if (p1==9) {result.zatcaHex=p1Hex;result.zatca=p2Hex;}
                        if (p1==10) {result.billGUIDHex=p1Hex;result.billGUID=p2Text;}
                        decodedText = decodedText.substring(len);
                        result.isEnable=true;
                    }
                    // a hash without signature or bill GUID is treated as the bill GUID
                    if ((result.hashHex.equals("")==false) && (result.signatureHex.equals("")==true) && (result.billGUIDHex.equals("")==true)) {
                        result.billGUIDHex=result.hashHex;
                        result.billGUID=result.hash;
                        result.hashHex="";
                        result.hash="";
                    }
                }
            } catch (Exception e) {
                ArbGlobal.addError("ArbStandard006", e);
            }
        }
        return result;
    }

    /**
     * تحويل نص سداسي عشري الى عدد صحيح
     */
    public static int hexToInt(String hex) {
        // Only the first two hex characters count, so "1aff" gives 26.
        return (int)Long.parseLong(hex.substring(0, 2), 16);
    }

    /**
     * تحويل نص سداسي عشري الى نص
     */
    public static String hexToStr(String hex) {
        // Each pair becomes one char code from 0 to 255 with no charset decoding, and a trailing
        // odd digit is ignored.
        StringBuilder sb = new StringBuilder();
        char[] hexData = hex.toCharArray();
        for (int count = 0; count < hexData.length - 1; count += 2) {
            int first = Character.digit(hexData[count], 16);
            int second = Character.digit(hexData[count + 1], 16);
            int value = first * 16 + second;
            sb.append((char)value);
        }
        return sb.toString();
    }

    /**
     * تحويل نص سداسي عشري الى نص (نسخة محدّثة)
     *
     * @throws UnsupportedEncodingException
     */
    public static String hexToStr_B(String hexStr) throws UnsupportedEncodingException {
        // The bytes are decoded as UTF-8, so "c3a9" gives "é". A non-hex pair throws
        // NumberFormatException to the caller.
        hexStr=hexStr.replace("-","");
        byte[] bval = new byte[hexStr.length()/2];
        for (int i = 0; i < bval.length; i++) {
            bval[i] = (byte)Long.parseLong(hexStr.substring(2*i, 2*i+2), 16);
        }
        return new String(bval, "UTF-8");
    }

    /**
     * تحويل عدد صحيح الى نص سداسي عشري
     */
    public static String intToHex(int value){
        // Odd-length hex is padded to an even length, up to eight digits: 10 gives "0a" and 300
        // gives "012c".
        String result = Integer.toString(value,  16);
        if (result.length()==1) {
            result = "0"+result;
        }
        if (result.length()==3) {
            result = "0"+result;
        }
        if (result.length()==5) {
            result = "0"+result;
        }
        if (result.length()==7) {
            result = "0"+result;
        }
        return result;
    }

    /**
     * إزالة العلامة من النص
     */
    public static String removeBOM(String str) {
        String result=str;
        // Removes every U+FEFF, wherever it occurs.
        result = result.replace("\uFEFF", "");
        return result;
    }

    /**
     * تقريب القيمة الى أقرب مضاعف للعدد placed
     */
    public static double round(double value, double placed) {
        // round(7.3, 0.5) computes 7.3/0.5 = 14.6, rounds it to 15 and returns 7.5. A placed of 0
        // returns zero, because the rounded infinite or NaN quotient is multiplied by 0.
        return (Math.round(value/placed) * placed);
    }

    /**
     * تحويل نص الى قيمة عشرية
     */
    public static float strToFloat(String value){
        // Unlike StrToDouble, no commas are stripped, so "1,5" returns the default.
        return strToFloat(value,0.0f);
    }

    /**
     * تحويل نص الى نص سداسي عشري
     */
    public static String strToHex(String str) {
        try {
            byte[] dataStr=str.getBytes("UTF-8");
            // "ab" gives "6162". An encoding failure or a null str returns the empty string.
            return byteToHex(dataStr).replace("-","");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * تحويل نص الى نص سداسي عشري مجهز للفاتورة (النوع ثم الطول ثم القيمة)
     */
    public static String strToHexBill(int type,String value) {
        // Builds a record that getQrBill reads back: type 1 with "abc" gives "01" + "03" +
        // "616263". The length counts UTF-8 bytes of the trimmed value, and a type or count of 256
        // or more takes four hex digits.
        String result="";
        ArbClass.THexRes data = strToHex_B(value.trim());
        result+=""+ArbConvert.intToHex(type);
        result+=ArbConvert.intToHex(data.len);
        result+=data.text;
        return result.toLowerCase();
    }

    /**
     * تحويل نص الى نص سداسي عشري مجهز (نسخة مطورة)
     */
    public static ArbClass.THexRes strToHex_B(String str) {
        ArbClass.THexRes result = new ArbClass.THexRes();
        try {
            byte[] data;
            String result_text;
            str=str.trim();
            int i=0;
            // Encodes one code point at a time so len counts bytes, not chars. "ab" gives text "6162"
            // and len 2, while each non-ASCII letter adds two, three or four bytes.
            while (i<str.length()) {
                data =new String(Character.toChars(str.codePointAt(i))).getBytes("UTF-8");
                result_text= byteToHex(data).replace("-","");
                result.text+=result_text;
                result.len+=data.length;
                i+=Character.charCount(str.codePointAt(i));
            }
            result.text=result.text.toLowerCase();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * تحويل نص الى معرّف
     */
    public static String textToID(String text1,String text2){
        // text2 "Net Sales" with an empty text1 gives "net_sales". A null text1 throws, uncaught.
        String result = text2;
        if (!text1.equals("")) {
            result = SqlHelpers.concatStrings(text1, "_", text2);
        }
        result=result.replace("-","_");
        result=result.replace(" ","_");
        result=result.toLowerCase();
        result=result.trim();
        return result;
    }

    /**
     * محاولة اسقاط المسافات الزائدة من سلسة نصيه
     */
    public static String trimAll(String str) {
        // After trimming and removing U+FEFF, a first character encoding as EF BB BF is also
        // dropped. A null str is logged under ArbStandard031 and returned as null.
        String result = str;
        try {
            result=result.trim();
            result=removeBOM(result);
            byte[] data = null;
            if (result.length() != 0) {
                data = result.substring(0, 1).getBytes("UTF-8");
                boolean clear_BOM = false;
                if (data.length == 3) {
                    if ((data[0] == (byte) 0xEF) && (data[1] == (byte) 0xBB) && (data[2] == (byte) 0xBF)) {
                        clear_BOM = true;
                    }
                }
                if (clear_BOM == true) {
                    result = result.substring(1, result.length());
                    result=result.trim();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard031", e);
        }
        return result;
    }

    /**
     * Empty, null or unparsable text returns defaultValue.
     */
    public static float  strToFloat(String value,float defaultValue) {
        float result=defaultValue;
        try {
            result=Float.parseFloat(value.trim());
        } catch (Exception e) {
        }
        return result;
    }
}
