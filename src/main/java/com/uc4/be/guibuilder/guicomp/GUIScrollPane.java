/*
 * A scroll pane that Groovy scripts can wire up with closures. The two scrollbar methods register
 * their adapter on the pane's current vertical or horizontal scroll bar rather than on the pane
 * itself. The other overloads wrap each closure in a ClosureActions adapter and pass it to the
 * inherited registration method.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import java.awt.Component;

import javax.swing.JScrollPane;

public class GUIScrollPane extends JScrollPane {
	// CONSTRUCTORS

	public GUIScrollPane()                                         { super(); }
	/**
	 * The policies are passed to JScrollPane unchanged, with the vertical one first and then the
	 * horizontal one.
	 */
	public GUIScrollPane(Component view, int vsbPolicy, int hsbPolicy) { super(view, vsbPolicy, hsbPolicy); }
	public GUIScrollPane(Component view)                           { super(view); }
	public GUIScrollPane(int vsbPolicy, int hsbPolicy)             { super(vsbPolicy, hsbPolicy); }

	// SCROLLBAR LISTENER

	public void addVerticalScrollbarAdjustListener(Closure closure)   { getVerticalScrollBar().addAdjustmentListener(new ClosureActions.ClosureAdjustmentListener(closure)); }
	/**
	 * Both scrollbar methods fetch the bar at call time. If a scroll bar is later replaced through
	 * setVerticalScrollBar or setHorizontalScrollBar, listeners added earlier stay on the old bar.
	 */
	public void addHorizontalScrollbarAdjustListener(Closure closure) { getHorizontalScrollBar().addAdjustmentListener(new ClosureActions.ClosureAdjustmentListener(closure)); }

	// LISTENER

	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	/**
	 * Each overload resolves to the inherited typed method, because its argument is the adapter
	 * and not a Closure.
	 */
	public void addAncestorListener(Closure c)             { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	public void addComponentListener(Closure c)            { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)            { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	public void addInputMethodListener(Closure c)          { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	public void addMouseListener(Closure c)                { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)          { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)       { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }
}
