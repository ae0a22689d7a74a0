/*
 * Tests ResolveValues replacing {name} placeholders with values from a map, doubling single quotes
 * inside the values, and listing placeholder names.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ResolveValuesTest
{
    /**
     * The values include single quotes, a list already quoted with commas, and one value that
     * names another placeholder.
     */
    private static final Map VALUES = new HashMap();
    static
    {
        VALUES.put("name", "O'Brien");
        VALUES.put("ID", "7");
        VALUES.put("list", "'a','b'");
        VALUES.put("ref", "{ID}");
        VALUES.put("short", "d'A");
    }

    @Test
    public void replacesNamesAndDoublesQuotes()
    {
        // {id} finds the key ID, and the quote in O'Brien is doubled.
        assertEquals("where n='O''Brien' and id=7",
                ResolveValues.resolveReplacementValues("where n='{name}' and id={id}", VALUES));
        assertEquals("'d''A'", ResolveValues.resolveReplacementValues("'{short}'", VALUES));
        // Passing false turns quote doubling off.
        assertEquals("where n='O'Brien'",
                ResolveValues.resolveReplacementValues("where n='{name}'", VALUES, false));
    }

    @Test
    public void commentsEmptyBracesUnknownNamesAndNesting()
    {
        // "{#x}" and "{}" stay, an unknown name is removed, a value naming another is resolved too,
        // quotes next to commas are left alone.
        assertEquals("{#c} {} x  y 7 'a','b'",
                ResolveValues.resolveReplacementValues("{#c} {} x {missing} y {ref} {list}", VALUES));
        // Names are listed in order and keep the # of a comment, while empty braces are skipped.
        assertArrayEquals(new String[] { "x", "#y", "z" }, ResolveValues.getReplacements("a {x} {#y} {} {z}"));
    }
}
