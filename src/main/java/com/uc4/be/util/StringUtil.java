/*
 * Null-tolerant string helpers. stringOf trims its input and turns null or whitespace-only input
 * into null, and stringFor turns those cases into "". The other methods split, trim, pad, double
 * quotes and prune maps, and removeEmptyValues relies on stringOf's rule for what counts as empty.
 */
package com.uc4.be.util;

import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.JTextComponent;

/**
 *  String Utilities (FINAL)
 */
public final class StringUtil {

    public static final String CTRL_A = "" + (char) 1;

    /**
     * Get string
     */
    public static String stringOf(Object obj) {
        // For example, "  a " gives "a", while "   " gives null.
        String s = null;
        if (obj != null) {
            s = obj.toString().trim();
        }
        if ((s != null) && (s.length() == 0)) {
            s = null;
        }
        return s;
    }

    /**
     * Get value of text component
     */
    public static String stringOf(JTextComponent tc) {
        return stringOf(tc.getText());
    }

    public static String stringFor(Object obj) {
        String s = stringOf(obj);
        if (s == null) {
            return "";
        }
        return s;
    }

    public static String[] split(String s, String delim) {
        // Each character of delim separates tokens, and runs of delimiters produce no empty
        // tokens: "a,,b" with "," gives ["a", "b"].
        StringTokenizer st = new StringTokenizer(s, delim);
        String[] params = new String[st.countTokens()];
        for (int i = 0; st.hasMoreTokens(); i++) {
            params[i] = st.nextToken();
        }
        return params;
    }

    public static String trimLeading(String s) {
        if (s != null) {
            StringBuffer sb = new StringBuffer(s);
            // Removes any leading whitespace character, not just spaces.
            while (sb.length() > 0 && Character.isWhitespace(sb.charAt(0))) {
                sb.delete(0, 1);
            }
            s = sb.toString();
        }
        return s;
    }
    
    public static String trimTrailing(String s) {
        if (s != null) {
            StringBuffer sb = new StringBuffer(s);
            // Only trailing space characters are removed; tabs and other whitespace remain.
            for (int i = sb.length() - 1; i >= 0 && sb.charAt(i) == ' '; i--) {
                sb.delete(i, i + 1);
            }
            s = sb.toString();
        }
        return s;
    }

    /**
     * Convert string to array based on token
     */
    public static String[] string2Array(String str, String delim) {
        StringTokenizer st = new StringTokenizer(str, delim);
        final int len = st.countTokens();
        String[] result = new String[len];
        int cnt = 0;
        while (st.hasMoreTokens()) {
            // Tokens are trimmed, so a token made only of spaces becomes "" and keeps its place in
            // the array.
            String tk = st.nextToken().trim();
            result[cnt++] = tk;
        }
        return result;
    }

    /**
     * Convert string to array (delimited by space)
     */
    public static String[] string2Array(String str) {
        return string2Array(str, " ");
    }

    /**
     * SQL specific to check quote
     */
    public static String sqlQuoteCheck(String sql) {
        // CHECK FOR QUOTE
        int index = sql.indexOf('\'');
        // Doubles every single quote from the first one on: "it's" becomes "it''s", and an
        // existing "''" becomes "''''". The i++ skips the inserted quote.
        if (index >= 0) {
            StringBuffer sb = new StringBuffer(sql);
            for (int i = index; i < sb.length(); i++) {
                if (sb.charAt(i) == '\'') {
                    sb.insert(i, '\'');
                    i++;
                }
            }
            sql = sb.toString();
        }
        return sql;
    }

    /**
     * Pad a string to specified length
     */
    public static String padStringWith(String str, String paddC, int len) {
        // Prepends paddC once per missing character, so padStringWith("7", "0", 3) gives "007". A
        // string already at least len long is returned unchanged.
        int slen = str.length(); // Length of string.
        for (int i = slen; i < len; i++) {
            str = paddC + str;
        }
        return str;
    }
    
    public static void removeEmptyValues(Map map) {
        final Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            final String key = iter.next();
            // Removing through the key set iterator removes the entry from the map; null and blank
            // values are dropped.
            if (StringUtil.stringOf(map.get(key)) == null) {
                iter.remove();
            }
        }
    }
}
