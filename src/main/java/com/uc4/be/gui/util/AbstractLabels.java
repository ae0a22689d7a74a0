package com.uc4.be.gui.util;

import com.uc4.be.util.DBG;
import com.uc4.be.util.TranslateStrings;

import java.io.FileWriter;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Base for resource lookups of GUI strings: mnemonics (MN_), tooltips (TT_/TTD_), accelerators
 * (AC_) and icon names (IC_). When a prefix is given, each lookup tries "prefix_key" first and
 * then falls back to the bare key.
 */
public abstract class AbstractLabels extends TranslateStrings {

	
	/**
	 * Returned when no usable mnemonic exists. It is character code 1, not a printable letter.
	 */
	public static final char MNEMONIC_NOT_FOUND = 1;
	
	
    public static final String NO_ICON = "NO_ICON";

    /** Resource value that marks a key without mnemonic */
    protected static final String NO_MNEMONIC = "NO_MNEMONIC";

    
    /**
     * Same sentinel as a one-character string, so the final charAt(0) yields MNEMONIC_NOT_FOUND
     * whenever nothing usable was found.
     */
    private static final String MNEMONIC_NOT_FOUND_S = "" + MNEMONIC_NOT_FOUND;

    private static String lastPrefix = "";
    private static FileWriter file;
    
    
    /* (non-Javadoc)
	 * @see com.uc4.be.util.TranslateStrings#addContents(java.lang.String, java.util.Locale)
	 */
	@Override
	protected ResourceBundle addContents(String resource, Locale locale) {
		// Overridden only to declare the method in this package. Labels can then call it through
		// an AbstractLabels reference, which protected access from another package would not
		// allow.
		return super.addContents(resource, locale);
	}

	
	/**
	 * Escape blanks in the given key string by prefixing with backslash.
	 * 
	 * @param key
	 * @return escaped string
	 */
	private String escapeBlanks (String key){
		StringBuffer sb = new StringBuffer ();
		
		int n = key.length();
		
		for( int i=0; i<n; i++ ){
			char ch = key.charAt(i);
			if( ch == ' ' ){
				sb.append('\\');
			}
			sb.append(ch);
		}
		
		return sb.toString();
	}
    

	
    /**
     * Get shortcut key for control for given prefix and key. The resulting key
     * is build for key resource id lookup. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      myLabel.setMnemonic(Labels.getInstance().getMnemonic("SomeDialog","myLabel"));
     *      ...
     * </code>
     * 
     * @param prefix
     *            prefix for resource ID
     * @param key
     *            key for resource ID
     * @return mnemonic character, or {@link #MNEMONIC_NOT_FOUND}
     */
    public char getMnemonic(String prefix, String key) {
		// A null or empty key means no mnemonic, without any lookup.
		if (key == null || key.length() == 0) 
			return MNEMONIC_NOT_FOUND;
		
		String mnemonic=MNEMONIC_NOT_FOUND_S;
		
		// Built before the null check. With a null prefix it reads "null_..." and is replaced on
		// the next line. Example: prefix "SomeDialog" and key "myLabel" try
		// "MN_SomeDialog_myLabel", then "MN_myLabel".
		String fullkey=prefix+"_"+key;
		if (prefix == null) 
			fullkey=key;
			
		try {
			mnemonic=getString("MN_"+fullkey);
		}
		catch (MissingResourceException e) {
			if (prefix!=null){
				try {
					mnemonic=getString("MN_"+key);
				}
				catch (MissingResourceException e1) {
					// A missing mnemonic is only logged, not treated as an error.
					DBG.msg(this, "no mnemonic for "+fullkey);
				}
			}
		}
		
		// A null value, the NO_MNEMONIC marker, or any value not exactly one character long counts
		// as no mnemonic. For example, "Ab" gives MNEMONIC_NOT_FOUND.
		if (mnemonic == null || NO_MNEMONIC.equals(mnemonic) || mnemonic.length() != 1){
			mnemonic=MNEMONIC_NOT_FOUND_S;
		}
		return mnemonic.charAt(0);
    }

    /**
     * Sets the tooltip text from the key $(prefix)_$(field.name), using the
     * disabled tooltip if the field is disabled. If there is no tooltip, the
     * tooltip is set to null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      Labels.getInstance().setToolTip("Bubu",myField);
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param field
     *            Field with name to use
     */
    public void setToolTip(String prefix, JComponent field) {
        String ttPrefix = null;
        // The enabled state is read at call time, so call again after enabling or disabling the
        // field to switch between the TT_ and TTD_ keys.
        if (field.isEnabled()) {
            ttPrefix = "TT_";
        }
        else {
            ttPrefix = "TTD_";
        }
        field.setToolTipText(getToolTip(ttPrefix, prefix, field.getName()));

    }

    /**
     * Loads the tooltip text from the key $(prefix)_$(field.name). If there is
     * no tooltip, it will return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      Labels.getInstance().getToolTip("Bubu",myField);
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param field
     *            Field with name to use
     * @return String that was retrieved from resource
     */
    public String getToolTip(String prefix, JComponent field) {
        return getToolTip(prefix, field.getName());
    }

    /**
     * Loads the disabled tooltip text from the key $(prefix)_$(field.name). If
     * there is no tooltip, it will return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      Labels.getInstance().getDisabledToolTip("Bubu",myField);
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param field
     *            Field with name to use
     * @return String that was retrieved from resource
     */
    public String getDisabledToolTip(String prefix, JComponent field) {
        return getToolTip("TTD_", prefix, field.getName());
    }

    /**
     * Loads the tooltip text from the key $(prefix)_$(name). If there is no
     * tooltip, it will return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      Labels.getInstance().getToolTip("Bubu","Funny option");
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param name
     *            Name of Identifier whose tip should be retrieved
     * @return String that was retrieved from resource
     */
    public String getToolTip(String prefix, String name) {
        return getToolTip("TT_", prefix, name);
    }

    /**
     * Shared lookup for tooltip, disabled tooltip and accelerator keys. Example: ttPrefix "TT_",
     * prefix "Bubu" and name "ok" try "TT_Bubu_ok", then "TT_ok", and return null if neither
     * exists.
     */
    private String getToolTip(String ttPrefix, String prefix, String name) {
        String tip = null;
        String key = null;
        if (prefix != null) {
            key = prefix + "_" + name;
        }
        else {
            key = name;
        }
        try {
            tip = getString(ttPrefix + key);
        }
        catch (MissingResourceException e) {
            // Both misses are silent here, unlike in getMnemonic, which logs them.
            if (prefix != null) {
                try {
                    tip = getString(ttPrefix + name);
                }
                catch (MissingResourceException e1) {
                }
            }
        }
        return tip;
    }

    /**
     * Loads the Accelerator description for the $(prefix)_$(name) . If there is
     * no Accelerator, it will return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      myMenuItem.setAccelerator(KeyStroke.getKeyStroke(
     *         Labels.getInstance().getAccelerator("Bubu","Funny option")));
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param name
     *            Name of Identifier whose accelerator should be retrieved
     * @return String that was retrieved from resource
     */
    public String getAccelerator(String prefix, String name) {
        // Accelerators reuse the tooltip lookup with the AC_ key prefix.
        return getToolTip("AC_", prefix, name);

    }

    /**
     * Loads the name of an Icon for $(prefix)_$(field). If there is no
     * Icon, it will return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      myMenuItem.setIcon(Icons.getIcon(getIconName("Bubu","myField")));
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param field
     *            Key to use
     * @return String that was retrieved from resource
     */
    public String getIconName(String prefix, String field) {
        // Same two-step lookup as getToolTip, with the IC_ prefix.
        String name = null;
        String key = null;
        if (prefix != null) {
            key = prefix + "_" + field;
        }
        else {
            key = field;
        }
        try {
            name = getString("IC_" + key);
        }
        catch (MissingResourceException e) {
            if (prefix != null) {
                try {
                    name = getString("IC_" + field);
                }
                catch (MissingResourceException e1) {
                }
            }
        }
        return name;
    }

    /**
     * Loads the Icon for $(prefix)_$(field). If there is no Icon, it will
     * return null. <br>
     * <b>example</b>
     * <code>public class MyPanel {
     *    ...
     *    private void jbInit() {
     *      ...
     *      myMenuItem.setIcon(Labels.getInstance().getIcon("Bubu","myField"));
     *      ...
     * </code>
     * 
     * @param prefix
     *            Prefix that should be used for this component
     * @param field
     *            Key to use
     * @return Icon
     */
    public Icon getIcon(String prefix, String field) {
        Icon icon = null;
        String name = getIconName(prefix, field);
        // A missing icon name gives a null icon without calling Icons.
        if (name != null) {
            icon = Icons.getIcon(name);
        }
        return icon;
    }

}
