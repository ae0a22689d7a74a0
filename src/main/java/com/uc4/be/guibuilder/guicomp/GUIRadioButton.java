/*
 * A radio button that Groovy scripts can build with any of JRadioButton's constructors and then
 * wire up by passing closures in place of listener objects. Each closure overload wraps the
 * closure in a matching adapter from ClosureActions and passes it to the inherited typed
 * registration method. Closures therefore join the same Swing listener lists as ordinary
 * listeners. The class keeps no state of its own.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class GUIRadioButton extends JRadioButton {
	// CONSTRUCTORS

	public GUIRadioButton()                                             { super(); };
	/**
	 * Every constructor hands its arguments unchanged to the JRadioButton constructor with the
	 * same signature and adds nothing.
	 */
	public GUIRadioButton(Icon icon, boolean selected)                  { super(icon, selected); };
	public GUIRadioButton(Icon icon)                                    { super(icon); };
	public GUIRadioButton(String text, boolean selected)                { super(text, selected); };
	public GUIRadioButton(String text, Icon icon, boolean selected)     { super(text, icon, selected); };
	public GUIRadioButton(String text, Icon icon)                       { super(text, icon); };
	public GUIRadioButton(String text)                                  { super(text); };
	public GUIRadioButton(Action action)                                { super(action); };

	// LISTENER

	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	/**
	 * Registers through addKeyListener just as the overload above does, so both closures sit in
	 * the one key listener list; only the adapter class that wraps the closure differs.
	 */
	public void addKeyTypedListener(Closure closure)       { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
	public void addItemListener(Closure closure)           { addItemListener(new ClosureActions.ClosureItemListener(closure)); }
	/**
	 * The inner call does not recurse: its argument's static type is the adapter rather than
	 * Closure, so it resolves to the inherited AbstractButton method. The same holds for every
	 * overload in this group.
	 */
	public void addActionListener(final Closure code)      { addActionListener(new ClosureActions.ClosureActionListener(code)); }
	public void addAncestorListener(Closure c)             { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	/**
	 * Shares the ancestor listener list with addAncestorListener and differs only in the adapter
	 * that wraps the closure.
	 */
	public void addAncestorAddedListener(Closure c)        { addAncestorListener(new ClosureActions.AncestorAddedListener(c)); }
	public void addComponentListener(Closure c)            { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)            { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	public void addInputMethodListener(Closure c)          { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	public void addMouseListener(Closure c)                { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)          { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)       { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }
}
