package com.uc4.be.guibuilder.screen;

import com.uc4.be.gui.widgets.MaxLengthDocument;

import java.awt.Toolkit;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * Document of a text field built from panel XML. maxLength cuts input as MaxLengthDocument does.
 * upperCase="true" upper-cases input and, unless blanks are allowed, cuts it at the first
 * whitespace with a beep.
 */
public class XmlTextFieldDocument extends MaxLengthDocument {
  private boolean upperCase;
  private boolean allowBlanks = false;

  public XmlTextFieldDocument(Map attributes) {
    if (attributes.get("maxLength") != null) {
      setMaxLength(Integer.parseInt((String) attributes.get("maxLength")));
    }
    upperCase = "true".equals(attributes.get("upperCase"));
  }

  public void setAllowBlanks(boolean allow) {
    allowBlanks = allow;
  }

  public void insertString(int offset, String s, AttributeSet attr) throws BadLocationException {
    if (s != null && upperCase) {
      s = s.toUpperCase();
      for (int i = 0; !allowBlanks && i < s.length(); i++) {
        if (Character.isWhitespace(s.charAt(i))) {
          Toolkit.getDefaultToolkit().beep();
          s = s.substring(0, i);
        }
      }
    }
    super.insertString(offset, s, attr);
  }
}
