package com.uc4.extensibility.util;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class ComponentsXmlTest {

    @Test
    public void displayNamesByLocaleWithFallbacks() throws Exception {
        ComponentsXml xml = new ComponentsXml("<components version=\"2.1\">"
                + "<component technicalName=\"Agt\" type=\"AGENT\">"
                + "<name lang=\"en\" displayName=\"Agent\"/><name lang=\"de\" displayName=\"Agent DE\"/>"
                + "<name lang=\"de_CH\" displayName=\"Agent CH\"/>"
                + "<subComponent technicalName=\"Run\"><name lang=\"de\" displayName=\"Lauf\"/></subComponent>"
                + "</component></components>");
        assertEquals("2.1", xml.getRAVersion());
        assertArrayEquals(new String[] {"Run"}, xml.getRunTypeNames());
        assertEquals("Agent CH", xml.getDisplayName(null, new Locale("de", "CH")));
        // full locale string, then language_country, then language, then en
        assertEquals("Agent CH", xml.getDisplayName(null, new Locale("de", "CH", "POSIX")));
        assertEquals("Agent DE", xml.getDisplayName(null, new Locale("de", "AT")));
        assertEquals("Agent", xml.getDisplayName(null, Locale.FRENCH));
        // a locale name such as "de" or "de_CH"
        assertEquals("Lauf", xml.getDisplayName("Run", "de"));
        // no match and no en: the run-type name, or the technical name for the component
        assertEquals("Run", xml.getDisplayName("Run", Locale.FRENCH));
        assertEquals("Mod", new ComponentsXml("<c><component technicalName=\"Mod\" type=\"MODULE\"/></c>")
                .getDisplayName(null, Locale.GERMAN));
    }
}
