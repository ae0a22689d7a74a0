/*
 * Tests how FtpPatternMatcher turns a wildcard file pattern into a matcher for an operating
 * system. On UNIX matching is case-sensitive and dots are literal. On Windows case is ignored and
 * a forward slash in the pattern matches a backslash in the name. Null and blank patterns fail to
 * compile.
 */
package com.uc4.be.ftp;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FtpPatternMatcherTest
{
    /**
     * Asserts that the pattern compiles before the name is tested, so a refused pattern fails the
     * test here rather than in matchesPattern.
     */
    private static boolean matches(String os, String pattern, String name)
    {
        FtpPatternMatcher m = new FtpPatternMatcher(os);
        assertEquals(true, m.compilePattern(pattern));
        return m.matchesPattern(name);
    }

    @Test
    public void unixPatternsAreCaseSensitiveWithLiteralDots()
    {
        assertEquals(true, matches("UNIX", "*.txt", "report.txt"));
        assertEquals(false, matches("UNIX", "*.txt", "report.TXT"));
        // The dot is literal, so "reportxtxt" does not match as it would if '.' meant any
        // character.
        assertEquals(false, matches("UNIX", "*.txt", "reportxtxt"));
        assertEquals(true, matches("UNIX", "file?.txt", "file1.txt"));
        // '?' stands for exactly one character, so a name with none ("file.txt") or two
        // ("file12.txt") fails.
        assertEquals(false, matches("UNIX", "file?.txt", "file.txt"));
        assertEquals(false, matches("UNIX", "file?.txt", "file12.txt"));
        assertEquals(true, matches("UNIX", "a?c*", "abcdef"));
    }

    @Test
    public void windowsPatternsMatchBackslashesIgnoringCase()
    {
        assertEquals(true, matches("Windows", "logs/*.log", "LOGS\\app.LOG"));
        // On Windows a slash in the pattern matches only a backslash, so a name with real slashes
        // fails.
        assertEquals(false, matches("Windows", "logs/*.log", "logs/app.log"));
        assertEquals(true, matches("Windows", "a//b?", "a\\\\b1"));
        assertEquals(true, matches("Windows", "/x/y/z", "\\x\\y\\z"));
    }

    @Test
    public void blankPatternIsRefused()
    {
        assertEquals(false, new FtpPatternMatcher("UNIX").compilePattern(null));
        assertEquals(false, new FtpPatternMatcher("UNIX").compilePattern("  "));
    }
}
