/*
 * Tests the order in which Msgs.get looks up keys of the form id_locale in the properties stored
 * under MESSAGE_PROPERTIES. The default locale is set to GERMANY and the component prefix to FTP.
 * tearDown restores the locale and clears the thread's entries.
 */
package com.uc4.be.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.uc4.be.threading.ThreadContext;

public class MsgsTest
{
    /**
     * Read when the test instance is created, before setUp changes the default locale.
     */
    private final Locale saved = Locale.getDefault();

    @Before
    public void setUp()
    {
        Locale.setDefault(Locale.GERMANY);
        Properties p = new Properties();
        p.setProperty("title_de_DE", "Titel");
        p.setProperty("title_en", "Title");
        p.setProperty("save_de", "Speichern");
        p.setProperty("FTP_host_de", "Rechner");
        p.setProperty("label_de", "Beschriftung");
        p.setProperty("cancel_en", "Cancel");
        p.setProperty("X_close_en", "Close X");
        p.setProperty("close_de", "Schliessen");
        p.setProperty("help_s_en", "Help");
        ThreadContext.setValue("MESSAGE_PROPERTIES", p);
        ThreadContext.setValue("CURRENT_CIT_PREFIX", "FTP");
    }

    @After
    public void tearDown()
    {
        ThreadContext.removeThreadEntries();
        Locale.setDefault(saved);
    }

    @Test
    public void looksUpTheDefaultLocaleFirst()
    {
        assertEquals("Titel", Msgs.get("title"));
        // The wrapped form Msgs.get('title') resolves like the bare id.
        assertEquals("Titel", Msgs.get("Msgs.get('title')"));
    }

    @Test
    public void fallsBackInOrder()
    {
        // language without country, then the component prefix
        assertEquals("Speichern", Msgs.get("save"));
        // host has no key of its own and is found as FTP_host_de through CURRENT_CIT_PREFIX.
        assertEquals("Rechner", Msgs.get("host"));
        // the id without its leading "xxx_" part, in the default locale before English
        assertEquals("Beschriftung", Msgs.get("Panel_label"));
        // Although X_close_en exists, close_de wins, because the German lookup of the shortened id
        // comes before English.
        assertEquals("Schliessen", Msgs.get("X_close"));
        // This id comes back unchanged even though label_de exists, so it is not shortened.
        assertEquals("Global_messages_label", Msgs.get("Global_messages_label"));
        // English, then the short text "_s", then the id itself
        assertEquals("Cancel", Msgs.get("cancel"));
        // help is found through its short text key help_s_en.
        assertEquals("Help", Msgs.get("help"));
        assertEquals("unknown", Msgs.get("unknown"));
        assertEquals("", Msgs.get((String) null));
    }

    @Test
    public void withoutPropertiesTheIdIsReturnedWithoutShortSuffix()
    {
        ThreadContext.removeThreadEntries();
        // Without properties a trailing _s is removed, while _l stays.
        assertEquals("help", Msgs.get("help_s"));
        assertEquals("help_l", Msgs.get("help_l"));
    }
}
