/*
 * Replaces {name} placeholders in a string with values from a map and lists placeholder names.
 * getRepValue finds the first closing brace at or after a start index and pairs it with the
 * nearest opening brace before it, so the innermost placeholder is handled first. After each
 * replacement the scan restarts from the same start index, so any placeholders in inserted text or
 * in braces left around it are resolved as well. getReplacements(DTable, int) builds such a map
 * from a table row, keyed by column name.
 */
package com.uc4.be.util;

import com.uc4.be.gui.util.ListItem;
import com.uc4.be.gui.widgets.table.DTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ResolveValues {

    public static String resolveReplacementValues(String value, Map replacements) {
        return resolveReplacementValues(value, replacements, true);
    }

    public static String resolveReplacementValues(String value, Map replacements, boolean quoteCheck) {
        StringBuilder buffer = new StringBuilder(value);
        // startIndex moves only past commented placeholders. For example, "a{x}b" becomes "a1b"
        // when x is "1" and "ab" when x has no value, because the placeholder is deleted before
        // the lookup.
        int startIndex = 0;
        for (;;) {
            RepValueDelimiter rv = getRepValue(buffer, startIndex);
            if (rv == null) {
                break;
            }
            // getRepValue skips empty "{}" pairs, so var has at least one character here.
            final String var = buffer.substring(rv.begin + 1, rv.end);

            // skip commented variables
            if (var.charAt(0) == '#') {
            	// A "{#name}" placeholder stays in the text and scanning resumes after its closing
            	// brace.
            	startIndex = rv.end + 1;
            	continue;
            }
            
            // delete replacement variable
            buffer.delete(rv.begin, rv.end + 1);
            // get & replace with new value
            Object repVal = replacements.get(var);
            // The name is looked up exactly as written, then in lower case, then in upper case.
            if (repVal == null) {
                repVal = replacements.get(var.toLowerCase());
            }
            if (repVal == null) {
                repVal = replacements.get(var.toUpperCase());
            }
            if (repVal != null) {
                // double single quotes that are not already doubled or next to a comma
                if (quoteCheck) {
                    StringBuilder sb = new StringBuilder((String) repVal);
                    int inx = -1;
                    // Scanning starts at index 1, so a leading quote is left alone. A quote is
                    // doubled only when it is not last and is not next to another quote or a
                    // comma: "O'Neil" becomes "O''Neil", while "'a','b'" is unchanged. Stepping by
                    // inx + 2 skips the inserted pair.
                    for (int start = 1; (inx = sb.indexOf("'", start)) >= 0; start = inx + 2) {
                        if ((inx < sb.length() - 1) && (sb.charAt(inx + 1) != '\'') //
                                && (sb.charAt(inx + 1) != ',') && (sb.charAt(inx - 1) != ',')) {
                            sb.insert(inx, '\'');
                        }
                    }
                    repVal = sb.toString();
                }
                buffer.insert(rv.begin, repVal);
            }
        }
        return buffer.toString();
    }

    /**
     * Names are returned in order of appearance; duplicates and commented "#name" entries are
     * included.
     */
    public static String[] getReplacements(String arg) {
        List replacements = new ArrayList();
        StringBuilder sb = new StringBuilder(arg);
        int startIndex = 0;
        for (;;) {
            RepValueDelimiter rv = getRepValue(sb, startIndex);
            if (rv == null) {
                break;
            }
            replacements.add(sb.substring(rv.begin + 1, rv.end));
            startIndex = rv.end + 1;
        }
        return (String[]) replacements.toArray(new String[replacements.size()]);
    }

    /**
     * Each column gives one entry: a ListItem contributes getValue(), anything else its trimmed
     * string, and null or blank values are left out.
     */
    public static Map getReplacements(DTable table, int rowInx) {
        final Map replacements = new HashMap();
        final List row = table.getRow(rowInx);
        final List cols = table.getDModel().getColumnNames();
        int n = cols.size();
        for (int i = 0; i < n; i++) {
            Object val = row.get(i);
            if (val instanceof ListItem) {
                val = ((ListItem) val).getValue();
            } else {
                val = StringUtil.stringOf(val);
            }
            if (val != null) {
                replacements.put(cols.get(i), val);
            }
        }
        return replacements;
    }

    /**
     * A closing brace with no opening brace between startIndex and itself ends the search with
     * null, so placeholders after it are left as they are.
     */
    private static RepValueDelimiter getRepValue(StringBuilder arg, int startIndex) {
        RepValueDelimiter rv = null;
        int endIndx = -1;
        int openIndx = -1;
        int n = arg.length();
        for (int i = startIndex; i < n; i++) {
            char ch = arg.charAt(i);
            if (ch != '{') {
                if (ch == '}') {
                    endIndx = i;
                    for (int j = i - 1; j >= startIndex; j--) {
                        if (arg.charAt(j) == '{') {
                            openIndx = j;
                            break;
                        }
                    }
                    if (openIndx >= 0) {
                        rv = new RepValueDelimiter(openIndx, endIndx);
                    }
                    break;
                }
            } else if (((i + 1) < n) && (arg.charAt(i + 1) == '}')) {
                i++;
            }
        }
        return rv;
    }

    private static final class RepValueDelimiter {
        public int begin;

        public int end;

        public RepValueDelimiter(int b, int e) {
            begin = b;
            end = e;
        }
    }
}
