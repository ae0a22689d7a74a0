/*
 * A text area whose font size can be changed from the keyboard, with closure-based listener
 * registration for Groovy scripts. processKeyEvent intercepts Ctrl together with the equals or
 * minus key before normal handling. The listener overloads wrap each closure in a ClosureActions
 * adapter; document closures go to the current Document rather than to the component.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class GUITextArea extends JTextArea {
	// CONSTRUCTORS

	public GUITextArea()                                             { super(); };
	/**
	 * Every constructor passes its arguments unchanged to the JTextArea constructor with the same
	 * signature.
	 */
	public GUITextArea(Document doc, String text, int rows, int columns) { super(doc, text, rows, columns); };
	public GUITextArea(Document doc)                                { super(doc); };
	public GUITextArea(int rows, int columns) { super(rows, columns); };
	public GUITextArea(String text, int rows, int columns)          { super(text, rows, columns); };
	public GUITextArea(String text)                                 { super(text); };

    // Ctrl+= enlarges the font, Ctrl+- shrinks it
    protected  void processKeyEvent(KeyEvent e) {
        // Matched by key code. KEY_TYPED events carry VK_UNDEFINED, never match, and always reach
        // super. Only the press resizes; the release is swallowed too.
        if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_EQUALS) {
            // The intercepted events never reach super.processKeyEvent, so registered key
            // listeners and key bindings never see Ctrl+= or Ctrl+-. Holding the key down produces
            // repeated KEY_PRESSED events, and each one adds one point. For example, a 12.0 font
            // becomes 13.0 and then 14.0; deriveFont(float) keeps the style.
            Font f = getFont();
            if (e.getID() == KeyEvent.KEY_PRESSED)
                setFont(f.deriveFont(f.getSize2D()+1));
        }
        else if (e.isControlDown() && e.getKeyCode() == KeyEvent.VK_MINUS) {
            // Each press lowers the size by one point, for example from 3.0 to 2.0. No lower bound
            // is checked here, so repeated presses can carry the size to zero and below.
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
	 * The listener attaches to the Document current at call time; after setDocument, it stays on
	 * the old Document.
	 */
	public void addDocumentListener(Closure closure)	   { getDocument().addDocumentListener(new ClosureActions.ClosureDocumentListener(this, closure)); }
	/**
	 * Uses the same ancestor listener list as addAncestorListener, with a different adapter.
	 */
	public void addAncestorListener(Closure c)             { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	public void addAncestorAddedListener(Closure c)        { addAncestorListener(new ClosureActions.AncestorAddedListener(c)); }
	public void addComponentListener(Closure c)            { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)            { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	public void addInputMethodListener(Closure c)          { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	public void addMouseListener(Closure c)                { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)          { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)       { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }
}
