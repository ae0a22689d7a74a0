/*
 * Tests small utilities: ArgTypeValidationUtil's checks on nested values, Level name parsing,
 * StringUtil helpers and FileUtil's recursive delete. The TemporaryFolder rule gives each test its
 * own directory.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.uc4.be.gui.remote.CITGuiException;

public class HelpersTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void argumentTypesAreCheckedAtEveryDepth() throws Exception
    {
        // Accepted at every depth: strings, numbers, null, String arrays, and maps whose values
        // are lists holding a Long, a StringBuilder and an array of maps.
        ArgTypeValidationUtil.validateArguments(new Object[] { "s", 1, null, new BigDecimal(2), new String[] { "a" },
                Collections.singletonMap("k", Arrays.asList(1L, new StringBuilder(), new HashMap[] { new HashMap() })) });
        // Each of these must be rejected, including a plain Object hidden as a map key, in a list,
        // or as a map value inside an array.
        for (Object bad : new Object[] { new Thread(), new int[] { 1 }, Arrays.asList("a", new Object()),
                Collections.singletonMap(new Object(), "v"), new HashMap[] { new HashMap(Collections.singletonMap("k", new Object())) } })
            assertThrows(CITGuiException.class, () -> ArgTypeValidationUtil.validateArguments(new Object[] { bad }));
    }

    @Test
    public void levelNamesStringsAndFiles() throws Exception
    {
        // The full name "Level.INFO_2" maps to 5 and null maps to NONE, while the unprefixed
        // lower-case "info_2" is not recognised and gives ALL.
        assertEquals(5, Level.getLevel("Level.INFO_2").intValue());
        assertEquals(Level.NONE, Level.getLevel(null).intValue());
        assertEquals(Level.ALL, Level.getLevel("info_2").intValue());

        assertEquals("it''s ''x''", StringUtil.sqlQuoteCheck("it's 'x'"));
        assertNull(StringUtil.stringOf(" \t"));
        // Pieces are trimmed and empty pieces are dropped, so ",," adds nothing.
        assertArrayEquals(new String[] { "a", "b", "c" }, StringUtil.string2Array(" a, b ,,c", ","));

        File dir = tmp.newFolder("d");
        new File(dir, "sub/deeper").mkdirs();
        FileUtil.writeFile("x", new File(dir, "sub/deeper/f"));
        // Removes a non-empty nested tree and returns true.
        assertEquals(true, FileUtil.deleteDirectory(dir.getPath()));
        assertEquals(false, dir.exists());
        // A plain file is deleted too, and reported so.
        assertEquals(true, FileUtil.deleteDirectory(tmp.newFile("f")));
    }
}
