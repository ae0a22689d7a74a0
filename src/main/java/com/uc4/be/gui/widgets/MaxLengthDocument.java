package com.uc4.be.gui.widgets;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthDocument extends PlainDocument {
  private int maxLength;

  public MaxLengthDocument() {
    super();
  }

  public MaxLengthDocument(int maxLength) {
    super();
    this.maxLength = maxLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public void insertString(int offset, String s, AttributeSet attr) throws BadLocationException {
    // A maxLength of 0 means no limit. Overflow is cut to the room left: with max 5 and length 3,
    // inserting "abcd" keeps "ab"; text already at or over the limit takes nothing.
    if (s != null && maxLength != 0 && getLength() + s.length() > maxLength) {
      super.insertString(offset, s.substring(0, Math.max(0, maxLength - getLength())), attr);
      Toolkit.getDefaultToolkit().beep();
    } else
      super.insertString(offset, s, attr);
  }
}
