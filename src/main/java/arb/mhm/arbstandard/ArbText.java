/*
 * String helpers for a par:val; record format, for splitting and for line counting. The PutExtra
 * overloads turn booleans, ints and doubles into text, then combine par, ":", val and ";" into one
 * entry. getArray splits on a separator in two passes, first counting pieces and then filling an
 * array of exactly that size, and getNumberLine counts newline characters.
 */
package arb.mhm.arbstandard;

import acc.db.accapp.SqlHelpers;

public class ArbText
{
    public static String PutExtra(String par, String val)
    {
        return SqlHelpers.concatFourPlain(par, ":", val, ";");
    }

    public static String PutExtra(String par, boolean val)
    {
        return PutExtra(par, ArbConvert.boolToStr(val));
    }

    public static String PutExtra(String par, int val)
    {
        return PutExtra(par, Integer.toString(val));
    }

    public static String PutExtra(String par, double val)
    {
        return PutExtra(par, Double.toString(val));
    }

    public static String[] getArray(String p_text, String p_break)
    {
        String[] strings;
        String m_text;
        int len_max;
        int len;
        int pos;

        m_text = p_text;

        // First pass: one piece per separator plus one for a non-blank tail. Blank text with no
        // separator gives zero, and the method then returns null rather than an empty array.
        len_max = 0;
        while (m_text.contains(p_break))
        {
            pos = m_text.indexOf(p_break);
            len_max++;
            m_text = m_text.substring(pos + p_break.length());
        }
        if (!m_text.trim().equals(""))
            len_max++;

        if (len_max == 0)
            return null;

        strings = new String[len_max];

        m_text = p_text;

        len = -1;
        // Second pass trims each piece: "a, b,,c" split on "," yields ["a","b","","c"], and "a,b,"
        // yields ["a","b"] because a blank tail is dropped.
        while (m_text.contains(p_break))
        {
            pos = m_text.indexOf(p_break);
            len++;
            if (pos == 0)
                strings[len] = "";
            else
                strings[len] = m_text.substring(0, pos).trim();
            m_text = m_text.substring(pos + p_break.length());
        }
        if (!m_text.trim().equals(""))
        {
            len++;
            strings[len] = m_text.trim();
        }

        return strings;
    }

    /**
     * Counts newline characters, so "a\nb" gives 1 and "a\nb\n" gives 2; text without a final
     * newline counts one less than its lines.
     */
    public static int getNumberLine(String p_text)
    {
        String m_text;
        int result;
        int pos_line;

        result = 0;

        m_text = p_text;
        pos_line = m_text.indexOf("\n");
        while (pos_line >= 0)
        {
            result++;
            m_text = m_text.substring(pos_line + 1, m_text.length());
            pos_line = m_text.indexOf("\n");
        }

        return result;
    }
}
