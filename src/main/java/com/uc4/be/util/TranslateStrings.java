package com.uc4.be.util;

import com.uc4.be.threading.ThreadContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * TranslateStrings is an internationalization utility class. 
 * Method translate allows to translate a key into characters which are suitable for actual Locale's language.
 * Multiple contents of resource can be added to this class.
 */
public abstract class TranslateStrings {

    /**
     * Shared by all instances. Keys are class names from addResource or base names from
     * addContents. Hashtable allows no null keys or values, and its iteration order is
     * unspecified.
     */
    private static Map<String, ResourceBundle> contentsList = new Hashtable<String, ResourceBundle>();
    /**
     * Static, so a locale change made through any instance applies to every instance.
     */
    protected static Locale locale = Locale.getDefault();
    
    // codebase : base url for getting user language files
    private static URL codebase;
    private static boolean userLanguageFiles;

    public void addResource( Class clazz, String resourceName, Locale locale ) {
        // This runs before the new entry is stored, so the reload of existing bundles does not
        // touch the bundle loaded below.
        setLocale( locale );
        String s = locale.toString();
        s = '_' + s;
        
        InputStream is = null;
        // Drops one trailing "_segment" per miss. With locale de_AT it tries name_de_AT, then
        // name_de, then name, and stops with is null.
        while (s != null && is == null) {
            is = clazz.getResourceAsStream( resourceName + s + ".properties" );
            if(is == null) {
                if(s.length() == 0)
                    s = null;
                else
                    s = s.substring( 0, s.lastIndexOf( '_' ) );
            }
        }
        if(is != null) {
            try {
                PropertyResourceBundle bundle = new PropertyResourceBundle( is );
                // Stored under the class name, so a later locale change reloads this entry through
                // getBundle with the class name as its base name.
                contentsList.put( clazz.getName(), bundle );
            }
            catch (IOException e) {
                ErrorMsg.msg( Errno.INTERNAL, e, resourceName );
            }
        }
    }

    /**
     * Set a resource file
     * @param name resource filename
     * @param locale the locale
     */
    protected ResourceBundle addContents( String name, Locale locale ) {
        // Reloads every stored bundle for the new locale before this one is looked up.
        setLocale( locale );

        ResourceBundle contents = null;
        if(name != null) {
            contents = getBundle( name, locale );
            // On failure getBundle returns null, and any bundle already stored under this name
            // stays in place.
            if(contents != null) {
                contentsList.put( name, contents );
            }
        }

        return contents;
    }

    /**
     * Should TranslateStrings get the user language files from the codebase?
     * @param b
     */
    
    public static void setUserLanguageFiles(boolean b) {
        userLanguageFiles = b;
        
    }

    
    
    /**
     * Return a resource according to Locale
     * @param name file name
     * @param locale the locale
     */
    
    public static ResourceBundle getBundle( String name, Locale locale ) {
        ResourceBundle bundle = null;
        DBG.msg( TranslateStrings.class, " find " + name +'_' + locale );
        try {
            // from user directory first
            if(codebase != null && userLanguageFiles){
                DBG.msg(TranslateStrings.class, codebase.toString() );
                URLClassLoader cl = new URLClassLoader( new URL[]{codebase});
                try {
                    bundle = ResourceBundle.getBundle( name, locale, cl );
                    DBG.msg( TranslateStrings.class, "directory, found  " + name +'_' + bundle.getLocale() );
                } catch(MissingResourceException e){
                    DBG.msg( TranslateStrings.class, "not in directory " + name);
                }
                
            } 
            if(bundle == null) {
                bundle = ResourceBundle.getBundle( name, locale );               
                DBG.msg( TranslateStrings.class, "jar, found  " + name +'_' + bundle.getLocale() );
            }
        } catch(MissingResourceException e) { // If string is missing display a stacktrace
            ErrorMsg.msg( Errno.MISSING_FILE_ERROR, e, e.getMessage() );
        }catch(Exception e) {
            ErrorMsg.msg( Errno.INTERNAL, e );
        }
        return bundle;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale( Locale locale ) {
        // Does nothing for null or an unchanged locale. The loop only replaces values of existing
        // keys and never adds a key.
        if(locale != null && !locale.equals( TranslateStrings.locale )) {
            TranslateStrings.locale = locale;
            Iterator<String> iter = contentsList.keySet().iterator();
            while(iter.hasNext()) {
                addContents( iter.next(), locale );
            }
        }
    }

    /**
     * Return a string translated to locale. If no prefix is given, translate in
     * well known resources.<br>
     * If none is found, translate with MESSAGE_PROPERTIES<br>
     * If no resource matching prefix is found, translate in well known resources<br>
     * If there is no match to prefix, try MESSAGE_PROPERTIES.<br>
     * If no match is found, no translation is done
     * 
     * @param prefix the lookup prefix
     * @param s The string to translate
     * @return the translated string
     */
    public String translate( String prefix, String s ) {
        boolean found = false;

        if(s == null) {
            return null;
        }
        if(contentsList == null) {
            return s;
        }

        // The first bundle holding either key wins. With prefix "BTN" and s "OK" it tries BTN_OK,
        // then OK.
        Iterator<String> iter = contentsList.keySet().iterator();
        while(iter.hasNext()) {
            String bundleName = iter.next();
            ResourceBundle contents = contentsList.get( bundleName );
            String key = null;
            try {
                // Try prefix_s
                key = s;
                if(prefix != null) {
                    key = prefix + "_" + s;
                }
                s = contents.getString( key );
                found = true;
            }
            catch (MissingResourceException e) {
                if(prefix == null) {
                    continue;
                }

                try {
                    // Try s
                    s = contents.getString( s );
                    found = true;
                }
                catch (MissingResourceException e1) {
                    DBG.msg( this, "Missing translation string for: " + key );
                    continue;
                }
            }
            break;
        }

        // Not found? Lookup Broker Messages!
        if(!found && ThreadContext.getValue("MESSAGE_PROPERTIES")!=null && !(s.startsWith( "AC_" ) || s.startsWith( "IC_" ))) {
            String msg = s;
            String msgId = s;
            if(s.startsWith( "TT_" )) {
                s = s.substring( 3 );
                msg = s + "_l";
                msgId = msg;
            }
            msg = Msgs.get( msg );
            // A result equal to the looked-up key counts as no translation.
            if(!msg.equals( msgId )) {
                s = msg;
            }

        }

        return s;
    }

    public String translate( String s ) {
        return translate( null, s );
    }

    protected String getString( String s ) throws MissingResourceException {
        String s1 = translate( s );
        // A key whose translation equals itself is treated as missing as well.
        if(s.equals( s1 )) {
            throw new MissingResourceException( s1, String.class.getName(), s );
        }
        return s1;
    }

    public static void setCodebase(URL location) {
        codebase = location;
    }

    
}
