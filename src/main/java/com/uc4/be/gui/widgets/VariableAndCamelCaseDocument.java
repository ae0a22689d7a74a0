/*
 * A plain document that accepts identifier-like text one character at a time. The first character
 * must be a letter; later ones may be letters, digits, '$' or '_'. A positive maxLength caps the
 * total length. With camel case set, the character that goes into an empty document is uppercased.
 * main shows the document in a frame.
 */
package com.uc4.be.gui.widgets;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class VariableAndCamelCaseDocument extends PlainDocument
{
        private int maxLength;
        private boolean camelCase;
        
        public VariableAndCamelCaseDocument()
        {
        }
        
        public void setCamelCase(boolean camelCase)
        {
            this.camelCase = camelCase;
        }

        public VariableAndCamelCaseDocument(int maxLength)
        {
            this.maxLength = maxLength;
        }

        public VariableAndCamelCaseDocument (boolean camelCase)
        {
            this.camelCase = camelCase;
        }
        
        public void insertString(int offset, String s, AttributeSet attr) throws BadLocationException
        {
            // Each character is checked against the current document length, which grows as
            // earlier characters go in. The first rejected character beeps and returns, so
            // characters before it stay and the rest are dropped; typing "a-b" into an empty
            // document keeps only "a".
            for (int i = 0; i < s.length(); i++)
            {

                // Only an empty document demands a letter, so a digit or '_' pasted into empty
                // text is rejected at once.
                if (getLength() == 0)
                {
                    if (!Character.isLetter(s.charAt(i)))
                    {
                        Toolkit.getDefaultToolkit().beep();
                        return;
                    }
                }

                else if (getLength() != 0 &&  
                         !Character.isLetter(s.charAt(i)) &&
                         !Character.isDigit(s.charAt(i))  &&
                         s.charAt(i) != '$' &&
                         s.charAt(i) != '_')
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                // A maxLength of 0, the default from the other constructors, means no limit; once
                // the limit is reached, the remaining characters are dropped with a beep.
                if (maxLength > 0 && getLength() >= maxLength)
                {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }

                String txt = s.charAt(i) + "";
                
                // Only the character that lands in an empty document is uppercased, so with camel
                // case "abc" becomes "Abc".
                if (camelCase && getLength() == 0)
                {
                    txt = txt.toUpperCase();
                }

                // Inserting at offset + i keeps the accepted characters in their original order.
                super.insertString(offset + i, txt, attr);
            }
        }
    
        /**
         * Demo that opens a frame with a 40-column text field using this document with camel case
         * on.
         */
        public static void main(String[] args) throws Exception 
        {
            JFrame f = new JFrame();
            JTextField field = new JTextField(40);
            VariableAndCamelCaseDocument d = new VariableAndCamelCaseDocument();
            d.setCamelCase(true);
            field.setDocument(d);
            f.getContentPane().add(field, BorderLayout.NORTH);
            f.setVisible(true);
        }
    }
