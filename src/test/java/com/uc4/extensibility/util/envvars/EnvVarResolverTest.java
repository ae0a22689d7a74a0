/*
 * Tests EnvVarResolver.resolve with a fixed map of four names. It covers the %NAME%, $NAME,
 * ${NAME} and {NAME} forms, unknown names, a ~ escape, unclosed forms, a null map and null input.
 */
package com.uc4.extensibility.util.envvars;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EnvVarResolverTest
{
    /**
     * A raw map filled once in the static block and read by both tests.
     */
    private static final Map ENV = new HashMap();
    static
    {
        ENV.put("HOME", "/home/u");
        ENV.put("USER", "bob");
        ENV.put("DIR", "/d");
        ENV.put("NAME", "n");
    }

    @Test
    public void resolvesEverySyntax()
    {
        // In $USER\x the backslash ends the reference and is kept in the output; a space ends
        // $USER the same way.
        assertEquals("/home/u/x bob /d/y n bob\\x",
                EnvVarResolver.resolve("%HOME%/x $USER ${DIR}/y {NAME} $USER\\x", ENV));
    }

    @Test
    public void unknownNamesEscapesAndUnclosedReferences()
    {
        // An unknown name is replaced by the bare name.
        assertEquals("NOPE NOPE/x NOPE NOPE", EnvVarResolver.resolve("%NOPE% $NOPE/x ${NOPE} {NOPE}", ENV));
        // A ~ directly before $ keeps that reference literal, ~ included, while the later $USER
        // still resolves.
        assertEquals("~$USER and bob", EnvVarResolver.resolve("~$USER and $USER", ENV));
        // A lone % and an unclosed { stay exactly as written.
        assertEquals("100% a {NAME", EnvVarResolver.resolve("100% a {NAME", ENV));
        // Without a map nothing is looked up; an empty or null string gives "".
        assertEquals("$USER %HOME%", EnvVarResolver.resolve("$USER %HOME%", null));
        assertEquals("", EnvVarResolver.resolve(null, ENV));
    }
}
