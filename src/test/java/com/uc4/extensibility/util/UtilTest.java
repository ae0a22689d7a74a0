/*
 * Checks that a nested member class is written with a dot and keeps its array brackets.
 */
package com.uc4.extensibility.util;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void canonicalNameOfMemberClass()
    {
        assertEquals("java.util.Map.Entry[]", Util.getCanonicalName(Map.Entry[].class));
    }
}
