/*
 * Wraps a Groovy closure as an AWT or Swing listener. Each nested class keeps the closure given to
 * its constructor and, in the callbacks it handles, calls it with the event as the only argument,
 * discarding the result. The closure runs on whichever thread delivers the event, which for Swing
 * components is the event dispatch thread. An exception thrown by the closure leaves the listener
 * and reaches that dispatcher.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

/**
 * Listeners that call a Groovy closure with the event, for the addXxxListener(Closure) overloads
 * of the GUI* components. The full listeners call it for every event of their interface; the
 * others (KeyTyped, AncestorAdded, FocusGained, FocusLost, TreeExpanded, DoubleClick) for that
 * one event only.
 */
public class ClosureActions {

	/**
	 * A printable key gives keyPressed, keyTyped and keyReleased, so the closure runs three times
	 * per keystroke; e.getID() tells them apart, and keyTyped events carry the character with key
	 * code VK_UNDEFINED.
	 */
	public static class ClosureKeyListener implements KeyListener {
		/**
		 * This field is not null-checked, here or in any sibling class, so a null closure shows up
		 * as a NullPointerException on the first event rather than at construction.
		 */
		private Closure closure;
		public ClosureKeyListener(Closure closure)             { this.closure = closure; }
		public void keyPressed(KeyEvent e)                     { closure.call(e); }
		public void keyReleased(KeyEvent e)                    { closure.call(e); }
		public void keyTyped(KeyEvent e)                       { closure.call(e); }
	}

	/**
	 * Presses and releases fall to KeyAdapter's empty methods. Keys with no character, such as
	 * arrows or F1, produce no keyTyped event and never reach the closure.
	 */
	public static class KeyTypedListener extends KeyAdapter {
		private Closure closure;
		public KeyTypedListener(Closure closure)               { this.closure = closure; }
		public void keyTyped(KeyEvent e)                       { closure.call(e); }
	}

	public static class ClosureItemListener implements ItemListener {
		private Closure closure;
		public ClosureItemListener(Closure closure)            { this.closure = closure; }
		public void itemStateChanged(ItemEvent e)              { closure.call(e); }
	}

	public static class ClosureActionListener implements ActionListener {
		private Closure closure;
		public ClosureActionListener(Closure closure)          { this.closure = closure; }
		public void actionPerformed(ActionEvent e)             { closure.call(e); }
	}

	/**
	 * Added fires when this component or an ancestor is made visible or joins a showing hierarchy,
	 * removed when one is hidden or taken out, and moved when an ancestor moves.
	 */
	public static class ClosureAncestorListener implements AncestorListener {
		private Closure closure;
		public ClosureAncestorListener(Closure closure)        { this.closure = closure; }
		public void ancestorAdded(AncestorEvent e)             { closure.call(e); }
		public void ancestorMoved(AncestorEvent e)             { closure.call(e); }
		public void ancestorRemoved(AncestorEvent e)           { closure.call(e); }
	}

	/**
	 * ancestorAdded fires again each time the hierarchy is shown after being hidden, so a closure
	 * meant to run once has to guard itself.
	 */
	public static class AncestorAddedListener implements AncestorListener {
		private Closure closure;
		public AncestorAddedListener(Closure closure)          { this.closure = closure; }
		public void ancestorAdded(AncestorEvent e)             { closure.call(e); }
		public void ancestorMoved(AncestorEvent e)             { }
		public void ancestorRemoved(AncestorEvent e)           { }
	}

	/**
	 * Shown and hidden follow setVisible on this component itself, not on its ancestors; resized
	 * and moved follow changes to its own bounds.
	 */
	public static class ClosureComponentListener implements ComponentListener {
		private Closure closure;
		public ClosureComponentListener(Closure closure)       { this.closure = closure; }
		public void componentHidden(ComponentEvent e)          { closure.call(e); }
		public void componentMoved(ComponentEvent e)           { closure.call(e); }
		public void componentResized(ComponentEvent e)         { closure.call(e); }
		public void componentShown(ComponentEvent e)           { closure.call(e); }
	}

	public static class ClosureContainerListener implements ContainerListener {
		private Closure closure;
		public ClosureContainerListener(Closure closure)       { this.closure = closure; }
		public void componentAdded(ContainerEvent e)           { closure.call(e); }
		public void componentRemoved(ContainerEvent e)         { closure.call(e); }
	}

	/**
	 * Both callbacks run the same closure; e.getID() is FOCUS_GAINED or FOCUS_LOST, and
	 * e.isTemporary() marks focus lost only for a while, as when the window is deactivated.
	 */
	public static class ClosureFocusListener implements FocusListener {
		private Closure closure;
		public ClosureFocusListener(Closure closure)           { this.closure = closure; }
		public void focusGained(FocusEvent e)                  { closure.call(e); }
		public void focusLost(FocusEvent e)                    { closure.call(e); }
	}

	public static class ClosureFocusGainedListener implements FocusListener {
		private Closure closure;
		public ClosureFocusGainedListener(Closure closure)     { this.closure = closure; }
		public void focusGained(FocusEvent e)                  { closure.call(e); }
		public void focusLost(FocusEvent e)                    { }
	}

	public static class ClosureFocusLostListener implements FocusListener {
		private Closure closure;
		public ClosureFocusLostListener(Closure closure)       { this.closure = closure; }
		public void focusGained(FocusEvent e)                  { }
		public void focusLost(FocusEvent e)                    { closure.call(e); }
	}

	public static class ClosureInputMethodListener implements InputMethodListener {
		private Closure closure;
		public ClosureInputMethodListener(Closure closure)     { this.closure = closure; }
		public void caretPositionChanged(InputMethodEvent e)   { closure.call(e); }
		public void inputMethodTextChanged(InputMethodEvent e) { closure.call(e); }
	}

	/**
	 * One click delivers mousePressed, mouseReleased and then mouseClicked, so the closure runs
	 * three times per click, plus once on each enter and exit.
	 */
	public static class ClosureMouseListener implements MouseListener {
		private Closure closure;
		public ClosureMouseListener(Closure closure)           { this.closure = closure; }
		public void mouseClicked(MouseEvent e)                 { closure.call(e); }
		public void mouseEntered(MouseEvent e)                 { closure.call(e); }
		public void mouseExited(MouseEvent e)                  { closure.call(e); }
		public void mousePressed(MouseEvent e)                 { closure.call(e); }
		public void mouseReleased(MouseEvent e)                { closure.call(e); }
	}

	/**
	 * Moved fires with no button held and dragged with one held; drag events keep arriving even
	 * after the pointer leaves the component.
	 */
	public static class ClosureMouseMotionListener implements MouseMotionListener {
		private Closure closure;
		public ClosureMouseMotionListener(Closure closure)     { this.closure = closure; }
		public void mouseDragged(MouseEvent e)                 { closure.call(e); }
		public void mouseMoved(MouseEvent e)                   { closure.call(e); }
	}

	/**
	 * Fires for every bound property of the component, such as text, enabled or font, so a closure
	 * that cares about one property has to test e.getPropertyName().
	 */
	public static class ClosurePropertyChangeListener implements PropertyChangeListener {
		private Closure closure;
		public ClosurePropertyChangeListener(Closure closure)  { this.closure = closure; }
		public void propertyChange(PropertyChangeEvent e)      { closure.call(e); }
	}

	public static class ClosureAdjustmentListener implements AdjustmentListener {
		private Closure closure;
		public ClosureAdjustmentListener(Closure closure)      { this.closure = closure; }
		public void adjustmentValueChanged(AdjustmentEvent e)  { closure.call(e); }
	}

	/**
	 * Also fires while a drag selection is still changing, with e.getValueIsAdjusting() true; the
	 * event's first and last index span the changed range, not the current selection.
	 */
	public static class ClosureListSelectionListener implements ListSelectionListener {
		private Closure closure;
		public ClosureListSelectionListener(Object component, Closure closure) { this.closure = closure; }
		public void valueChanged(ListSelectionEvent e)         { closure.call(e); }
	}

	/**
	 * The closure runs inside the document's change notification. Changing that same document from
	 * the closure throws IllegalStateException, so such edits have to be deferred with
	 * SwingUtilities.invokeLater.
	 */
	public static class ClosureDocumentListener implements DocumentListener {
		private Closure closure;
		public ClosureDocumentListener(Object component, Closure closure) { this.closure = closure; }
		public void changedUpdate(DocumentEvent e)             { closure.call(e); }
		public void insertUpdate(DocumentEvent e)              { closure.call(e); }
		public void removeUpdate(DocumentEvent e)              { closure.call(e); }
	}

	public static class ClosureTreeSelectionListener implements TreeSelectionListener {
		private Closure closure;
		public ClosureTreeSelectionListener(Object component, Closure closure) { this.closure = closure; }
		public void valueChanged(TreeSelectionEvent e)         { closure.call(e); }
	}

	/**
	 * treeExpanded comes after the path is expanded, so the children of e.getPath() are already
	 * shown when the closure runs.
	 */
	public static class TreeExpandedListener implements TreeExpansionListener {
		private Closure closure;
		public TreeExpandedListener(Closure closure)           { this.closure = closure; }
		public void treeExpanded(TreeExpansionEvent e)         { closure.call(e); }
		public void treeCollapsed(TreeExpansionEvent e)        { }
	}

	/**
	 * Clicks in quick succession count 1, 2, 3. A triple click therefore runs the closure once, on
	 * its second click, and two slow clicks (each counted as 1) never run it. Any mouse button
	 * counts.
	 */
	public static class DoubleClickListener extends MouseAdapter {
		private Closure closure;
		public DoubleClickListener(Closure closure)            { this.closure = closure; }
		public void mouseClicked(MouseEvent e)                 { if (e.getClickCount() == 2) closure.call(e); }
	}
}
