/*
 * A tree that Groovy scripts can build with any JTree constructor, wire up with closures, and fill
 * with MapTreeNode nodes. A MapTreeNode holds a Map as its user object and shows a separate name
 * as its label. Its leaf status is fixed when it is created and then narrowed by whether it has
 * children. The static factory is the only way to create such a node outside this file.
 */
package com.uc4.be.guibuilder.guicomp;

import groovy.lang.Closure;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;

public class GUITree extends JTree {
	// CONSTRUCTORS

	public GUITree()                                    { super(); }
	/**
	 * The Hashtable, array and Vector forms let JTree build child nodes from the given entries.
	 * Every constructor passes its arguments through unchanged.
	 */
	public GUITree(Hashtable items)                     { super(items); }
	public GUITree(Object[] value)                      { super(value); }
	public GUITree(TreeModel newModel)                  { super(newModel); }
	public GUITree(TreeNode root, boolean asksAllowsChildren) { super(root, asksAllowsChildren); }
	public GUITree(TreeNode root)                              { super(root); }
	public GUITree(Vector items)                               { super(items); }

	// create a node for a map. Call this from groovy like this: GUITree.createMapTreeNode(...)
	public static MapTreeNode createMapTreeNode(String name, Map data, boolean isLeaf) {
		// The factory is needed because the node constructor is private, so scripts cannot call it
		// directly.
		return new MapTreeNode(name, data, isLeaf);
	}

	// LISTENER

	public void addTreeSelectionListener(Closure closure)  { addTreeSelectionListener(new ClosureActions.ClosureTreeSelectionListener(this, closure)); }
	/**
	 * Registers through addTreeExpansionListener, the same list used for ordinary expansion
	 * listeners.
	 */
	public void addTreeExpandedListener(Closure closure)   { addTreeExpansionListener(new ClosureActions.TreeExpandedListener(closure)); }
	public void addKeyListener(Closure closure)            { addKeyListener(new ClosureActions.ClosureKeyListener(closure)); }
	public void addKeyTypedListener(Closure closure)       { addKeyListener(new ClosureActions.KeyTypedListener(closure)); }
	public void addAncestorListener(Closure c)             { addAncestorListener(new ClosureActions.ClosureAncestorListener(c)); }
	public void addAncestorAddedListener(Closure c)        { addAncestorListener(new ClosureActions.AncestorAddedListener(c)); }
	public void addComponentListener(Closure c)            { addComponentListener(new ClosureActions.ClosureComponentListener(c)); }
	public void addContainerListener(Closure c)            { addContainerListener(new ClosureActions.ClosureContainerListener(c)); }
	public void addFocusListener(Closure c)                { addFocusListener(new ClosureActions.ClosureFocusListener(c)); }
	public void addInputMethodListener(Closure c)          { addInputMethodListener(new ClosureActions.ClosureInputMethodListener(c)); }
	/**
	 * Added to the regular mouse listener list beside any closure from addMouseListener.
	 */
	public void addDoubleClickListener(Closure c)          { addMouseListener(new ClosureActions.DoubleClickListener(c)); }
	public void addMouseListener(Closure c)                { addMouseListener(new ClosureActions.ClosureMouseListener(c)); }
	public void addMouseMotionListener(Closure c)          { addMouseMotionListener(new ClosureActions.ClosureMouseMotionListener(c)); }
	public void addPropertyChangeListener(Closure c)       { addPropertyChangeListener(new ClosureActions.ClosurePropertyChangeListener(c)); }

	public static final class MapTreeNode extends DefaultMutableTreeNode {
		/**
		 * Returned by toString. The default JTree cell renderer displays toString, so this is the
		 * label shown for the node.
		 */
		private String name;
		private Map data;
		/**
		 * This flag is set once at construction, and isLeaf() combines it with the current child
		 * count.
		 */
		private boolean isLeaf;

		private MapTreeNode(String name, Map data, boolean isLeaf) {
			// The map becomes the node's user object, so callers read it back with
			// getUserObject().
			super(data);
			this.name = name;
			this.isLeaf = isLeaf;
		}

		@Override
		public boolean isLeaf() {
			// A node created with true and no children is a leaf. A node created with true that
			// later gains two children stops being a leaf. A node created with false is never a
			// leaf, so it can appear as an expandable branch even while it is still empty.
			return isLeaf && getChildCount() == 0;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
