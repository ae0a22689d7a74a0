/*
 * Adds Groovy closure overloads to ItemComboBox. Each one wraps the closure in the matching
 * ClosureActions listener and registers it through the inherited listener method, adding a new
 * wrapper on every call, so a closure registered twice runs twice per event.
 */
package com.uc4.be.guibuilder.guicomp;

import com.uc4.be.gui.widgets.ItemComboBox;

import groovy.lang.Closure;

/**
 * Combo box with closure overloads for Groovy. ListItems are selected by their value.
 */
public class GUIComboBox extends ItemComboBox {
	// CONSTRUCTORS

	public GUIComboBox()                                   { super(); };
	public GUIComboBox(Object[] items)                     { super(items); };

	// LISTENER

	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	public void addKeyTypedListener(Closure closure)       { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
	/**
	 * JComboBox sends an ItemEvent for each item whose state changes, so one new selection can run
	 * the closure for DESELECTED and again for SELECTED; test e.getStateChange().
	 */
	public void addItemListener(Closure closure)           { addItemListener(new ClosureActions.ClosureItemListener(closure)); }
	/**
	 * JComboBox fires actionPerformed for a selection made by the user or by setSelectedItem, and
	 * for Enter in an editable box.
	 */
	public void addActionListener(final Closure code)      { addActionListener(new ClosureActions.ClosureActionListener(code)); }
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
