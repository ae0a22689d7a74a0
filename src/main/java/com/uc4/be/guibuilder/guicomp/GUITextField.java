/*
 * A single-line text field with keyboard font resizing and closure-based listener registration for
 * Groovy scripts. processKeyEvent handles Ctrl with the equals or minus key itself and sends every
 * other key event to the normal Swing path. The listener overloads wrap each closure in a
 * ClosureActions adapter; document closures go to the current Document, and focus-gained and
 * focus-lost closures share the ordinary focus listener list.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class GUITextField extends JTextField {
	// CONSTRUCTORS

	public GUITextField()                            { super(); };
	/**
	 * Every constructor passes its arguments unchanged to the JTextField constructor with the same
	 * signature.
	 */
	public GUITextField(Document doc, String text, int columns) { super(doc, text, columns); };
	public GUITextField(int columns)                 { super(columns); };
	public GUITextField(String text, int columns)    { super(text, columns); };
	public GUITextField(String text)                 { super(text); };

    // Ctrl+= enlarges the font, Ctrl+- shrinks it
    protected  void processKeyEvent(KeyEvent e) {
        // Only pressed and released events carry a key code, so typed characters always go to
        // super. The press resizes; the release is consumed without a change.
        if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_EQUALS) {
            // Because super is skipped, key listeners and key bindings never receive the
            // intercepted press or release. Keyboard auto-repeat sends repeated presses, so
            // holding Ctrl+= on a 12.0 font yields 13.0, 14.0 and so on; deriveFont(float) keeps
            // the style.
            Font f = getFont();
            if (e.getID() == KeyEvent.KEY_PRESSED)
                setFont(f.deriveFont(f.getSize2D()+1));
        }
        else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_MINUS) {
            // Each press lowers the size by one point, for example from 12.0 to 11.0. Nothing here
            // stops the size from reaching zero or going negative.
            Font f = getFont();
            if (e.getID() == KeyEvent.KEY_PRESSED)
                setFont(f.deriveFont(f.getSize2D()-1));
        }
        else
            super.processKeyEvent(e);
    }

	// LISTENER

	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	public void addKeyTypedListener(Closure closure)       { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
	/**
	 * The document listener is attached to getDocument() at call time. Replacing the document
	 * later leaves this listener on the old one.
	 */
	public void addDocumentListener(Closure closure)       { getDocument().addDocumentListener(new ClosureActions.ClosureDocumentListener(this, closure)); }
	/**
	 * A JTextField fires action events when Enter is pressed in it, so this closure runs on Enter.
	 */
	public void addActionListener(final Closure code)      { addActionListener(new ClosureActions.ClosureActionListener(code)); }
	public void addAncestorListener(Closure c)             { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	public void addAncestorAddedListener(Closure c)        { addAncestorListener(new ClosureActions.AncestorAddedListener(c)); }
	public void addComponentListener(Closure c)            { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)            { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	/**
	 * Both focus-gained and focus-lost closures share the focus listener list with
	 * addFocusListener and differ only in their adapter.
	 */
	public void addFocusGainedListener(Closure c)          { addFocusListener(new ClosureActions.ClosureFocusGainedListener(c)); }
	public void addFocusLostListener(Closure c)            { addFocusListener(new ClosureActions.ClosureFocusLostListener(c)); }
	public void addInputMethodListener(Closure c)          { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	public void addMouseListener(Closure c)                { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)          { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)       { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }
}
