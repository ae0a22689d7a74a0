/*
 * Text document that caps length while typing and checks the whole text against required, minimum
 * and maximum rules on demand. Each failing check returns a code ("required", "minvalue",
 * "maxvalue", "maxlength" or "general") and passes it, with the error label, to the optional
 * Groovy closure as a two-element array. Text starting with "{", "#" or "&" counts as a variable
 * and skips the value and length checks. The error label is cleared at the start of every edit and
 * every validation.
 */
package com.uc4.be.gui.widgets;

import groovy.lang.Closure;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class MaxLengthAndValueDocument extends PlainDocument {
  /**
   * -1 means no length limit.
   */
  private int maxLength = -1;
  private String maxValue;
  private String minValue;
  private boolean required = false;
  private Closure closure;
  private JLabel errorLabel;

  public void setErrorLabelComponent(JLabel l) {
    this.errorLabel = l;
  }

  public void setCallbackClosure(Closure c) {
    this.closure = c;
  }

  public void setMaxLength(int maxLength){
    this.maxLength = maxLength;
  }

  public void setMaxValue(String maxValue){
    this.maxValue = maxValue;
  }

  public void setMinValue(String minValue){
    this.minValue = minValue;
  }

  public void setRequired(boolean req){
    this.required = req;
  }

  private boolean isNumeric(String x) {
    if (x == null || x.length() == 0) {
      return false;
    } else {
      for (int i = 0; i < x.length(); i++) {
        if (!Character.isDigit(x.charAt(i))) {
          return false;
        }
      }
      return true;
    }
  }

  private boolean isVariable(String x){
    if (x.startsWith("{") || x.startsWith("#") || x.startsWith("&")) {
      return true;
    }else{
      return false;
    }
  }

  /**
   * Returns null when the text passes. The checks run in this order: required, variable, empty,
   * minimum, maximum, length. Bounds compare as integers when both the bound and the text are all
   * digits, and as strings otherwise. With minimum "10", text "9" fails numerically even though
   * "10" sorts before "9" as text. With minimum "a" and maximum "c", "b" passes and "d" gives
   * "maxvalue".
   */
  public String validate() {
    try {
      if (errorLabel != null) {
        errorLabel.setText("");
      }
      if (required && getLength()==0){
          if (closure != null) closure.call(new Object[]{"required", errorLabel});
          return "required";
      }
      if (isVariable(getText(0, getLength()))) {
        return null;
      }else if(!required && getLength()==0){
          return null;
      }else {
        if (minValue!=null && minValue.length()>0) {
          if (isNumeric(minValue) && isNumeric(getText(0, getLength()))) {
            if (Integer.parseInt(getText(0, getLength())) < Integer.parseInt(minValue) ){
              if (closure != null) closure.call(new Object[]{"minvalue", errorLabel});
              return "minvalue";
            }
          }else if (minValue.compareTo(getText(0, getLength())) > 0) {
              if (closure != null) closure.call(new Object[]{"minvalue", errorLabel});
              return "minvalue";
          }
        }if (maxValue!=null && maxValue.length()>0) {
          if (isNumeric(maxValue) && isNumeric(getText(0, getLength()))) {
            if (Integer.parseInt(getText(0, getLength())) > Integer.parseInt(maxValue)) {
              if (closure != null) closure.call(new Object[]{"maxvalue", errorLabel});
             return "maxvalue";
            }
          }else if (maxValue.compareTo(getText(0, getLength())) < 0) {
            if (closure != null) closure.call(new Object[]{"maxvalue", errorLabel});
            return "maxvalue";
          }
        }
        if (maxLength == -1 || getLength() <= maxLength) return null;
      }
      // Reached only when the length exceeds a set maxLength.
      if (closure != null) closure.call(new Object[]{"maxlength", errorLabel});
      return "maxlength";
    } catch (Exception e) {
      e.printStackTrace();
      try {
        if (closure != null) closure.call(new Object[]{"general", errorLabel});
      } catch (Exception e2) {
      }
      return "general";
    }
  }

  protected void removeUpdate(DefaultDocumentEvent chng) {
    super.removeUpdate(chng);
    if (errorLabel != null) {
      errorLabel.setText("");
    }
    String ckStr = "";
    try {
        ckStr = this.getText(0, this.getLength());
    }catch(BadLocationException e) {
      e.printStackTrace();
    }
    if (isVariable(ckStr)) {
      // ignore maxLength validation if this is a variable
    }else{
      // After a removal, the beep and the callback fire only while the remaining length minus one
      // still exceeds maxLength.
      if (maxLength != -1 && this.getLength() - 1 > this.maxLength) {
        Toolkit.getDefaultToolkit().beep();
        if (closure != null) closure.call(new Object[]{"maxlength", errorLabel});
      }
   }
  }

  public void insertString(int offset, String s, AttributeSet attr) throws BadLocationException {
    if (errorLabel != null) {
      errorLabel.setText("");
    }
    // The variable test looks at the text before this insertion. The limit counts one added
    // character whatever the length of the inserted string, and when the text is over the limit
    // the whole string is dropped.
    if(isVariable(getText(0, getLength()))){
      // ignore maxLength validation if this is a variable
    } else if (maxLength != -1 && this.getLength() + 1 > this.maxLength) {
      Toolkit.getDefaultToolkit().beep();
      if (closure != null) closure.call(new Object[]{"maxlength", errorLabel});
      return;
    }
    super.insertString(offset, s, attr);
    // After a successful insert the closure gets the validate result, which is null when the text
    // is valid. A failing check therefore reaches the closure twice: once inside validate and once
    // here.
    if (closure != null) closure.call(new Object[]{validate(), errorLabel});
  }

  /* test method */
  public static void main(String[] args) {
    // Manual check: a four-character field bounded between "a" and "c", with a button that prints
    // the validate result to standard error.
    final JFrame f=new JFrame();
    final JTextField field = new JTextField(20);
    final MaxLengthAndValueDocument doc = new MaxLengthAndValueDocument();
    doc.setMaxLength(4);
    doc.setMinValue("a");
    doc.setMaxValue("c");
    field.setDocument(doc);
    f.getContentPane().add(field);
    JButton b=new JButton("k");
    f.getContentPane().add(b,BorderLayout.SOUTH);
    b.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e){
        System.err.println(doc.validate());
      }
    });
    f.pack();
    f.setVisible(true);
  }
}
