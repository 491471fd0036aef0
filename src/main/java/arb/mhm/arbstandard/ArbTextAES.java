/*
 * Converts text to digit pairs and back using a fixed table of 62 single characters. encrypt
 * replaces each character with its 1-based table position written as two digits, or with the
 * character doubled when the table lacks it. decrypt reads two characters at a time and reverses
 * that mapping, and both directions read the same static table.
 */
package arb.mhm.arbstandard;

import acc.db.accapp.SqlHelpers;

public class ArbTextAES
{
    private static String[] letters = new String[]{"9", "1", "8", "0", "7", "3", "2", "5", "6", "4",
            "o", "M", "h", "Q", "R", "q", "S", "T", "s", "W", "w", "x", "y", "z", "Y",
            "a", "H", "N", "U", "b", "G", "Z", "I", "c", "A", "d", "J", "L", "p",
            "P", "e", "f", "g", "X", "K", "i", "j", "r", "F", "k", "l", "m", "n",
            "D", "V", "E", "t", "O", "B", "u", "v", "C"};

    /**
     * A pair that parses to a table position selects that entry; a pair that does not parse, such
     * as a doubled character, falls to the default 0 and returns its first character, so ".."
     * becomes ".".
     */
    private static String ConvertNumToStr(String p_num)
    {
        int order;

        order = StrToInt(p_num, 0);

        if (order == 0)
            return p_num.substring(0, 1);
        else
            return letters[order - 1];
    }

    // Maps a character to its 1-based two-digit position in the table
    private static String ConvertStrToNum(String p_str)
    {
        String result;

        for (int i = 0; i < letters.length; i++)
            if (p_str.equals(letters[i]))
            {
                // Positions 1 to 9 get a leading zero, so position 4 becomes "04" and every code
                // is exactly two characters.
                if ((i + 1) >= 10)
                    return Integer.toString(i + 1);
                else
                    return SqlHelpers.appendInt(i + 1, new StringBuilder("0"));
            }

        // Characters outside the table are doubled to keep the two-character width; a space
        // becomes two spaces.
        result = SqlHelpers.concatTwo(p_str, p_str);

        return result;
    }

    /**
     * Trims, then parses; any parse failure, including empty text, yields p_default.
     */
    private static int StrToInt(String p_num, int p_default)
    {
        int result;
        try
        {
            result = Integer.parseInt(p_num.trim());
        }
        catch (Exception e)
        {
            result = p_default;
        }
        return result;
    }

    public static String decrypt(String p_in)
    {
        String result;
        String m_in;
        String m_char;

        result = "";
        m_in = p_in;
        // Steps by two, so the input length must be even; with an odd length the last substring
        // runs past the end and throws.
        for (int i = 0; i < m_in.length(); i += 2)
        {
            m_char = m_in.substring(i, i + 2);
            result = SqlHelpers.newBuilderOne(result).append(ConvertNumToStr(m_char)).toString();
        }

        return result;
    }

    public static String encrypt(String p_in)
    {
        String result;
        String m_in;
        String m_char;

        result = "";
        m_in = p_in;
        for (int i = 0; i < m_in.length(); i++)
        {
            m_char = m_in.substring(i, i + 1);
            // Each input character adds exactly two output characters, so the output is twice the
            // input length.
            result = SqlHelpers.newBuilderOne(result).append(ConvertStrToNum(m_char)).toString();
        }

        return result;
    }
}
