/*
 * Text field whose document refuses whitespace. An insert is cut at its first whitespace character
 * with a beep, then passed to MaxLengthDocument for the length limit. Example: pasting "ab cd"
 * keeps "ab".
 */
package com.uc4.be.gui.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class NBTextField extends AxTextField {
  public NBTextField() {
    this(0);
  }

  public NBTextField(int columns) {
    // The single-argument form also uses the column count as the maximum length.
    this(columns, columns);
  }

  public NBTextField(int columns, int maxLength) {
    super(columns, maxLength);
  }

  protected Document createDefaultModel() {
    return new NBDocument();
  }

  private final class NBDocument extends MaxLengthDocument {
    public void insertString(int offset, String s, AttributeSet attr) throws BadLocationException {
      if (s != null) {
        int n = s.length();
        for (int i = 0; i < n; ++i) {
          if (Character.isWhitespace(s.charAt(i))) {
            Toolkit.getDefaultToolkit().beep();
            s = s.substring(0, i);
            break;
          }
        }
      }
      super.insertString(offset, s, attr);
    }
  }
}
