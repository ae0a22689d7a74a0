/*
 * Swing input verifier for text fields. It accepts empty text or anything that looks like a
 * variable reference, and otherwise requires the text to parse with the given Format. On a parse
 * failure it beeps, keeps the ParseException for getException and returns false, so Swing keeps
 * focus in the field.
 */
package com.uc4.be.gui.util;

import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class RAInputVerifier extends InputVerifier {

	private Format    format;
	private String    min;
	private String    max;
	private boolean   allowSubVars;
	private Exception exception;

	
	public RAInputVerifier(Format format){
		this(format,null,null);
	}
	
	public RAInputVerifier(Format format,String min,String max){
		this.format=format;
		this.min=min;
		this.max=max;
		this.allowSubVars=true;
	}
	
	/**
	 * Looks for a leading brace, hash or ampersand, or a brace or ampersand later in the string.
	 * For example, "a&b" counts as a variable, while "a#b" does not, because a hash only counts in
	 * first place. An empty string is never treated as a variable.
	 */
	public static boolean isSubVar(String s){
		boolean isSubVar=false;
		if (s.length() > 0){
			char first=s.charAt(0);
			isSubVar=(first == '{' || first == '#' || first == '&'
					|| s.indexOf('{')>0 ||
					s.indexOf('&') > 0);
		}
		return isSubVar;
	}
	
	public boolean verify(JComponent input) {
		exception=null;
		// The cast means any component other than a JTextField throws ClassCastException.
		JTextField tf=(JTextField)input;
		String s=tf.getText();
		if (s.length() > 0){
			// may be a subvar
			if (isSubVar(s)) 
				return true;
			
			try {
				if (format instanceof DateFormat)
					((DateFormat)format).parse(s);
				else if (format instanceof NumberFormat)
					((NumberFormat)format).parse(s);
				else if (format instanceof MessageFormat)
					((MessageFormat)format).parse(s);
				else 
					format.parseObject(s);
					
				if (min != null ){
					// minimum is not checked
				}
				if (max != null){
					// maximum is not checked
				}
				
			} 
			catch (ParseException e) {
				// The exception is cleared at the start of every verify call, so getException only
				// reports the failure from the latest check.
				exception=e;
				Toolkit.getDefaultToolkit().beep();
				return false;
			}			
		}
		return true;
	}

	public Exception getException() {
		return exception;
	}
	
	
}
