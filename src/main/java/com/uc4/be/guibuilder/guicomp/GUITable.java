/*
 * A DTable subclass that adds closure-based listener registration for Groovy scripts. Selection
 * closures are attached to the table's current selection model, and their adapter also receives
 * the table itself. Double-click closures are added as mouse listeners. The remaining overloads
 * wrap the closure in a ClosureActions adapter and pass it to the inherited typed registration
 * method.
 */
package com.uc4.be.guibuilder.guicomp;

import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.gui.widgets.table.DTableModel;

import groovy.lang.Closure;

import java.util.Vector;

import javax.swing.table.TableColumnModel;

public class GUITable extends DTable {
	// CONSTRUCTORS

	public GUITable()                                                        { super(); };
	/**
	 * Every constructor passes its arguments straight to the DTable constructor with the same
	 * signature.
	 */
	public GUITable(DTableModel dm, TableColumnModel cm)                     { super(dm, cm); };
	public GUITable(DTableModel dm)                                          { super(dm); };
	public GUITable(String[] visibleColumns, DTableModel dm)                 { super(visibleColumns, dm);}
	public GUITable(Vector rowData, Vector columnNames)                      { super(rowData, columnNames); };

	// LISTENER

	public void addListSelectionListener(Closure c)              { getSelectionModel().addListSelectionListener(new ClosureActions.ClosureListSelectionListener(this, c)); }
	/**
	 * The selection overload above looks up getSelectionModel() when it is called. If
	 * setSelectionModel later installs a new model, the closure stays registered on the old one.
	 */
	public void addKeyListener(Closure closure)                  { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	/**
	 * Uses the same key listener list as addKeyListener; only the adapter differs.
	 */
	public void addKeyTypedListener(Closure closure)             { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
	public void addAncestorListener(Closure c)                   { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	public void addAncestorAddedListener(Closure c)              { addAncestorListener(new ClosureActions.AncestorAddedListener(c)); }
	public void addComponentListener(Closure c)                  { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)                  { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                      { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	public void addInputMethodListener(Closure c)                { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	public void addMouseListener(Closure c)                      { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)                { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)             { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }
	/**
	 * Goes into the ordinary mouse listener list. A closure added here and one added through
	 * addMouseListener therefore both receive the same mouse events, each through its own adapter.
	 */
	public void addDoubleClickListener(Closure c)                { addMouseListener(new ClosureActions.DoubleClickListener(c)); }
}
