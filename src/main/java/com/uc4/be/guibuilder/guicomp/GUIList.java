/*
 * Adds Groovy closure overloads to a JList, each wrapping the closure in a ClosureActions
 * listener. The selection closure is attached to the selection model present at call time, so a
 * model set later with setSelectionModel does not carry it. The other overloads register on the
 * list itself, one new wrapper per call.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import javax.swing.JList;

/**
 * List with closure overloads for Groovy. The selection closure goes on the current selection
 * model.
 */
public class GUIList extends JList {
	// CONSTRUCTORS

	public GUIList()                                       { super(); };

	// LISTENER

	public void addListSelectionListener(Closure c)        { getSelectionModel().addListSelectionListener(new ClosureActions.ClosureListSelectionListener(this, c)); }
	/**
	 * Shares the mouse listener list with addMouseListener closures. A double click below the last
	 * row also fires it, and locationToIndex then returns the nearest row, so checking
	 * getCellBounds confirms that a row was hit.
	 */
	public void addDoubleClickListener(Closure c)          { addMouseListener(new ClosureActions.DoubleClickListener(c)); }
	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	public void addKeyTypedListener(Closure closure)       { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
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
