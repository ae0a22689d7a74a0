/*
 * A text field whose document uppercases every insertion. Unless blanks are allowed, it also cuts
 * the inserted text at its first whitespace character with a beep, then passes the result on to
 * the inherited MaxLengthDocument.
 */
package com.uc4.be.gui.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class UCTextField extends AxTextField
{
	private boolean allowBlanks = false;
	
	public UCTextField()
	{
		this(0);
	}
	
	public UCTextField(int columns)
	{
		this(columns, 0);
	}
	
	public UCTextField(int columns, int maxLength)
	{
		super(columns, maxLength);
	}

    /**
     * The JTextField constructor calls this, so every UCTextField gets a UCDocument; the document
     * reads allowBlanks only at insert time, so changing it later takes effect.
     */
    protected Document createDefaultModel()
    {
        return new UCDocument();
    }

    public void setAllowBlanks(boolean allow)
    {
    	allowBlanks = allow;	
    }

	private final class UCDocument extends MaxLengthDocument
	{
		public void insertString( int offset, String s, AttributeSet attr ) throws BadLocationException
		{
	    	if (s != null )	
	    	{
				s = s.toUpperCase();
				if (!allowBlanks)
				{
					int n = s.length();
					for (int i = 0; i < n; i++)
					{
						if (Character.isWhitespace(s.charAt(i)))
						{
            				Toolkit.getDefaultToolkit().beep();
							// Everything from the first whitespace on is dropped, not just the
							// blank; with blanks disallowed, pasting "ab c" inserts "AB".
							s = s.substring(0, i);
							break;
						}
					}
				} 
	    	}
			super.insertString(offset, s, attr);
		}
	}
}
