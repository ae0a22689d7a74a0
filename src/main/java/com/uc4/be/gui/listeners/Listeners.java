/*
 * Wires Swing dialog components to change tracking and to button-state logic.
 * setChangeListeners(panel) walks a container tree, collects editable leaves and hands them to
 * setChangeListeners(tab, components), which attaches one listener per component whose events mark
 * the component and its enclosing IChanged containers through setChanges. The Object[][] it
 * returns is the handle that removeChangeListeners and restoreChangeListeners later use to detach
 * and reattach exactly those listeners. The selection helpers enable up/down and edit/delete
 * buttons from a table or list selection, and MoveListener performs the row swap the up/down
 * buttons trigger.
 */
package com.uc4.be.gui.listeners;

import com.uc4.be.gui.widgets.table.DTable;
import com.uc4.be.guibuilder.main.Util;
import com.uc4.be.util.DBG;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * utility methods for dealing with dialog components.
 */
public final class Listeners {

	/**
	 * Client property key: setChanges sets it to TRUE on a changed component, and clearChanges
	 * resets it to null. It is also the property fired on the tab, holding the changed component,
	 * when FIRE_CHANGED is present.
	 */
	public static final String CHANGED = "CHANGED";
	/**
	 * Client property key; any non-null value on a component makes its change listener also fire a
	 * CHANGED property change on the tab.
	 */
	public static final String FIRE_CHANGED = "fireChanged";

	/**
	 * Client property on a delete button; TRUE keeps it disabled even when the selection would
	 * enable it.
	 */
	public static final String READ_ONLY = "readOnly";
	/**
	 * Set on a panel by setChangeListeners(panel), so a second call on the same panel returns an
	 * empty array instead of attaching listeners twice.
	 */
	public static final String HAS_CHANGE_LISTENERS = "hasChangeListeners";

	/**
	 * setup action listeners on table and buttons to enable buttons if a single
	 * row is selected. NOTE: rows must not be removed from table, otherwise row
	 * index will not match table row index to be removed.
	 * @param table - table.
	 * @param upB - up button.
	 * @param downB - down button.
	 */
	public static void setUpDownEnables(final JTable table, final JButton upB, final JButton downB) {
		upB.setEnabled(false);
		downB.setEnabled(false);
		final ListSelectionModel model = table.getSelectionModel();
		model.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				DBG.eventMsg(this, e);
				// Intermediate events of a drag-select are skipped; only the final selection
				// decides the button state.
				if (e.getValueIsAdjusting()) {
					return;
				}
				final int[] rows = table.getSelectedRows();
				// Example with 5 rows: row 0 disables up and enables down; row 4 enables up and
				// disables down; two rows or none disable both, so the buttons cannot ask to move
				// past an edge.
				upB.setEnabled(rows.length == 1 && rows[0] > 0);
				downB.setEnabled(rows.length == 1 && rows[0] >= 0 && rows[0] < table.getRowCount() - 1);
			}
		});
	}

	/**
	 * listener for a document change event. Set changed for tab.
	 *
	 * @param tab
	 *            - tab.
	 * @param components
	 *            - components firing changes.
	 * @return Object[][].
	 */
	public static Object[][] setChangeListeners(final IChanged tab, final JComponent[] components) {

		// Shared base for the per-type listeners; component is the source passed to setChanges and
		// the holder of the client properties read in changed().
		abstract class Listener {
			protected JComponent component;

			Listener(final JComponent component) {
				this.component = component;
			}

			/**
			 * Steps in order: set the flags via setChanges, then run an optional Runnable stored
			 * under "runnable", then, if FIRE_CHANGED is set, record the component on the tab and
			 * fire CHANGED. The tab is cast to JComponent there, so it must be one when that
			 * property is used.
			 */
			protected void changed() {
				setChanges(tab, component);
				final Runnable run = (Runnable) component.getClientProperty("runnable");
				if (run != null) {
					run.run();
				}
				final Object fire = component.getClientProperty(FIRE_CHANGED);
				if (fire != null) {
					((JComponent) tab).putClientProperty(CHANGED, component);
					((JComponent) tab).firePropertyChange(CHANGED, false, true);
				}
			}
		}
		// Entries for skipped components stay {null, null, null}. removeChangeListeners and
		// restoreChangeListeners pass over them because null matches no instanceof. The third
		// slot holds the editor's document listener of an editable combo box.
		final Object[][] listeners = new Object[components.length][3];
		Object listener;
		for (int i = 0, n = components.length; i < n; i++) {
			final JComponent c = components[i];
			// Null entries and components carrying the noChangeListener attribute are skipped,
			// leaving their row empty.
			if (c == null || Util.hasAttribute(c, "noChangeListener")) {
				continue;
			}

			// document
			class TFListener extends Listener implements DocumentListener {

				TFListener(final JComponent component) {
					super(component);
				}

				public void changedUpdate(final DocumentEvent e) {
					DBG.msg(this, e.toString());
					changed();
				}

				public void insertUpdate(final DocumentEvent e) {
					DBG.msg(this, e.toString());
					changed();
				}

				public void removeUpdate(final DocumentEvent e) {
					DBG.msg(this, e.toString());
					changed();
				}
			}
			// Text components are tested first, so a JTextField is tracked through its document
			// and never through an action listener.
			if (c instanceof JTextComponent) {
				final DocumentListener tfListener = new TFListener(c);
				listener = tfListener;
				((JTextComponent) c).getDocument().addDocumentListener(tfListener);

				// actionlist
			} else {
				class CBListener extends Listener implements ActionListener {

					CBListener(final JComponent component) {
						super(component);
					}

					public void actionPerformed(final ActionEvent e) {
						DBG.eventMsg(this, e);
						changed();
					}
				}
				if (c instanceof JComboBox) {
					final JComboBox cb = (JComboBox) c;
					final ActionListener cbListener = new CBListener(c);
					listener = cbListener;
					cb.addActionListener(cbListener);
					// if editable, need to bypass actionlistener, use document listener in edit component
					if (cb.isEditable()) {
						// Only a JTextField editor gets the extra document listener; it goes in
						// slot 2 and reports the combo box itself as the changed component.
						final Component editComponent = cb.getEditor().getEditorComponent();
						if (editComponent instanceof JTextField) {
							final DocumentListener tfListener = new TFListener(c);
							listeners[i][2] = tfListener;
							((JTextComponent) editComponent).getDocument().addDocumentListener(tfListener);
						}
					}
				} else if (c instanceof JCheckBox) {
					final ActionListener cbListener = new CBListener(c);
					listener = cbListener;
					((JCheckBox) c).addActionListener(cbListener);
				} else if (c instanceof JRadioButton) {
					final ActionListener cbListener = new CBListener(c);
					listener = cbListener;
					((JRadioButton) c).addActionListener(cbListener);
				} else if (c instanceof JTable) {
					// Registered on the table's current model, so any model event, such as a cell
					// edit or a row insert or removal, counts as a change.
					class TableListener extends Listener implements TableModelListener {

						TableListener(final JComponent component) {
							super(component);
						}

						public void tableChanged(final TableModelEvent e) {
							DBG.eventMsg(this, e);
							changed();
						}
					}
					final TableModelListener tableListener = new TableListener(c);
					listener = tableListener;
					((JTable) c).getModel().addTableModelListener(tableListener);
				} else if (c instanceof JList) {
					class ListListener extends Listener implements ListDataListener {

						ListListener(final JComponent component) {
							super(component);
						}

						public void contentsChanged(final ListDataEvent e) {
							DBG.eventMsg(this, e);
							changed();
						}

						public void intervalAdded(final ListDataEvent e) {
							DBG.eventMsg(this, e);
							changed();
						}

						public void intervalRemoved(final ListDataEvent e) {
							DBG.eventMsg(this, e);
							changed();
						}
					}
					final ListDataListener listListener = new ListListener(c);
					listener = listListener;
					((JList) c).getModel().addListDataListener(listListener);
				} else {
					// Any other component type is rejected instead of being left untracked.
					throw new IllegalArgumentException(c.getClass().getName());
				}
			}

			// Slot 0 is the component and slot 1 its main listener; remove and restore choose the
			// cast of slot 1 from the type in slot 0.
			listeners[i][0] = c;
			listeners[i][1] = listener;
		}

		return listeners;
	}

	/**
	 * With a tab, only that tab is marked. With null, the component gets CHANGED=TRUE, the nearest
	 * IChanged ancestor below any JInternalFrame is marked, and the method recurses from that
	 * ancestor's parent. Example: a field in IChanged panel A inside IChanged panel B inside a
	 * frame marks the field, then A, then B, and stops at the frame.
	 */
	public static void setChanges(IChanged tab, Component c) {
		final boolean doParent = tab == null;
		if (tab == null) {
			if (c instanceof JComponent) {
				((JComponent) c).putClientProperty(CHANGED, Boolean.TRUE);
			}
			while (c != null && !(c instanceof IChanged)) {
				c = c.getParent();
				// Nulling c at the internal frame ends the climb with no tab found there.
				if (c != null && c instanceof JInternalFrame) {
					// stop searching at the internal frame
					c = null;
				}
			}
			tab = (IChanged) c;
		}
		if (tab != null) {
			tab.setChanged(true);
		}
		if (doParent && tab != null) {
			setChanges(null, ((Component) tab).getParent());
		}
	}

	/**
	 * restore change listeners.
	 *
	 * @param listeners
	 *            - listeners returned from setChangeListeners.
	 */
	public static void restoreChangeListeners(final Object[][] listeners) {
		if (listeners == null) {
			return;
		}
		// Each stored listener is added back to the component or model it came from. The array
		// should already have gone through removeChangeListeners, since Swing listener lists
		// accept duplicates and the listener would otherwise fire twice.
		for (int i = 0, n = listeners.length; i < n; i++) {
			final Component c = (Component) listeners[i][0];
			final Object listener = listeners[i][1];
			if (c instanceof JTextComponent) {
				final DocumentListener tfListener = (DocumentListener) listener;
				((JTextComponent) c).getDocument().addDocumentListener(tfListener);
			} else if (c instanceof JComboBox) {
				final ActionListener cbListener = (ActionListener) listener;
				((JComboBox) c).addActionListener(cbListener);
				// Slot 2 is non-null only for an editable combo box with a text-field editor; the
				// editor is fetched again here, so it must still be a text component.
				if (listeners[i][2] != null) {
					((JTextComponent) ((JComboBox) c).getEditor().getEditorComponent()).getDocument().addDocumentListener((DocumentListener) listeners[i][2]);
				}
			} else if (c instanceof JCheckBox) {
				final ActionListener cbListener = (ActionListener) listener;
				((JCheckBox) c).addActionListener(cbListener);
			} else if (c instanceof JRadioButton) {
				final ActionListener cbListener = (ActionListener) listener;
				((JRadioButton) c).addActionListener(cbListener);
			} else if (c instanceof JTable) {
				final TableModelListener tableListener = (TableModelListener) listener;
				((JTable) c).getModel().addTableModelListener(tableListener);
			} else if (c instanceof JList) {
				final ListDataListener listListener = (ListDataListener) listener;
				((JList) c).getModel().addListDataListener(listListener);
			}
		}
	}

	/**
	 * remove change listeners.
	 *
	 * @param listeners
	 *            - listeners returned from setChangeListeners.
	 */
	public static void removeChangeListeners(final Object[][] listeners) {
		if (listeners == null) {
			return;
		}
		// While detached, edits to these components mark nothing changed, until
		// restoreChangeListeners adds the same listeners back.
		for (int i = 0, n = listeners.length; i < n; i++) {
			final Component c = (Component) listeners[i][0];
			final Object listener = listeners[i][1];
			if (c instanceof JTextComponent) {
				final DocumentListener tfListener = (DocumentListener) listener;
				((JTextComponent) c).getDocument().removeDocumentListener(tfListener);
			} else if (c instanceof JComboBox) {
				final ActionListener cbListener = (ActionListener) listener;
				((JComboBox) c).removeActionListener(cbListener);
				if (listeners[i][2] != null) {
					((JTextComponent) ((JComboBox) c).getEditor().getEditorComponent()).getDocument().removeDocumentListener((DocumentListener) listeners[i][2]);
				}
			} else if (c instanceof JCheckBox) {
				final ActionListener cbListener = (ActionListener) listener;
				((JCheckBox) c).removeActionListener(cbListener);
			} else if (c instanceof JRadioButton) {
				final ActionListener cbListener = (ActionListener) listener;
				((JRadioButton) c).removeActionListener(cbListener);
			} else if (c instanceof JTable) {
				final TableModelListener tableListener = (TableModelListener) listener;
				((JTable) c).getModel().removeTableModelListener(tableListener);
			} else if (c instanceof JList) {
				final ListDataListener listListener = (ListDataListener) listener;
				((JList) c).getModel().removeListDataListener(listListener);
			}
		}
	}

	/**
	 * Set change listeners for a JComponent.
	 * @param panel Component to apply listeners to.
	 * @return array of components with listeners applied.
	 */
	public static JComponent[] setChangeListeners(final JComponent panel) {
		// Only direct children are examined; nested containers recurse, and each checks its own
		// HAS_CHANGE_LISTENERS flag, so an already-wired sub-panel adds nothing.
		final Component[] children = panel.getComponents();
		if (children.length == 0) {
			return new JComponent[0];
		} else if (Boolean.TRUE.equals(panel.getClientProperty(HAS_CHANGE_LISTENERS))) {
			return new JComponent[0];
		}
		panel.putClientProperty(HAS_CHANGE_LISTENERS, Boolean.TRUE);
		final List componentList = new ArrayList(children.length);
		for (int i = 0, n = children.length; i < n; i++) {
			final Component c = children[i];
			// Editable leaves are collected; other leaves such as labels are ignored.
			if (c instanceof JTextComponent || c instanceof JComboBox || c instanceof JCheckBox || c instanceof JRadioButton
					|| c instanceof JTable) {
				componentList.add(children[i]);
			} else if (c instanceof JPanel || c instanceof Box || c instanceof JTabbedPane || c instanceof JViewport
					|| c instanceof JScrollPane) {
				// Containers are descended into, and their collected leaves are merged into this
				// panel's result.
				componentList.addAll(Arrays.asList(setChangeListeners((JComponent) c)));
			}
		}
		JComponent[] components = new JComponent[componentList.size()];
		components = (JComponent[]) componentList.toArray(components);
		// A null tab makes every change walk up the parents via setChanges to find the IChanged
		// containers to mark.
		setChangeListeners(null, components);
		return components;
	}

	/**
	 * clear changes flags.
	 *
	 * @param panel
	 *            - panel.
	 */
	public static void clearChanges(final JComponent panel) {
		// Follows the same traversal as setChangeListeners(panel): CHANGED is cleared on leaves
		// and each IChanged container passed is reset. The panel given here is not reset itself,
		// only its descendants.
		final Component[] children = panel.getComponents();
		for (int i = 0, n = children.length; i < n; i++) {
			final Component c = children[i];
			if (c instanceof JTextComponent || c instanceof JComboBox || c instanceof JCheckBox || c instanceof JRadioButton
					|| c instanceof JTable) {
				((JComponent) children[i]).putClientProperty(CHANGED, null);
			} else if (c instanceof JPanel || c instanceof Box || c instanceof JTabbedPane || c instanceof JViewport
					|| c instanceof JScrollPane) {
				if (c instanceof IChanged) {
					((IChanged) c).setChanged(false);
				}
				clearChanges((JComponent) c);
			}
		}
	}

	/**
	 * Table overloads default to not read-only and delegate to the selection-model version.
	 */
	public static void setupEditDeleteListener(final JTable table, final JButton editB, final JButton deleteB) {
		setupEditDeleteListener(table, editB, deleteB, false);
	}

	public static void setupEditDeleteListener(final JTable table, final JButton editB, final JButton deleteB, final boolean isReadOnly) {
		setupEditDeleteListener(table.getSelectionModel(), editB, deleteB, isReadOnly);
	}

	/**
	 * The list version also makes a left double-click on an enabled list act as a click on the
	 * edit button.
	 */
	public static void setupEditDeleteListener(final JList list, final JButton editB, final JButton deleteB) {
		setupEditDeleteListener(list.getSelectionModel(), editB, deleteB, false);

		if (editB != null) {
			list.addMouseListener(new MouseAdapter() {
				public void mouseClicked(final MouseEvent e) {
					DBG.eventMsg(this, e);
					if (list.isEnabled() && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
						editB.doClick();
					}
				}
			});
		}
	}

	/**
	 * setup edit/delete button enabled/disabled listener, edit enabled only if single selection.
	 *
	 * @param model
	 *            ListSelectionModel
	 * @param editB
	 *            - edit button.
	 * @param deleteB
	 *            - delete button.
	 */
	private static void setupEditDeleteListener(final ListSelectionModel model, final JButton editB, final JButton deleteB, final boolean isReadOnly) {
		// Buttons start disabled; either button may be null.
		if (editB != null) {
			editB.setEnabled(false);
		}
		if (deleteB != null) {
			deleteB.setEnabled(false);
		}
		model.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent e) {
				DBG.eventMsg(this, e);
				if (e.getValueIsAdjusting()) {
					return;
				}
				// Read-only leaves both buttons in their initial disabled state for every
				// selection.
				if (isReadOnly) {
					// read only --> buttons disabled
					return;
				}
				final ListSelectionModel model = ((ListSelectionModel) e.getSource());
				boolean delete = false;
				boolean edit = false;
				// Example: rows 2 and 5 selected give min 2 and max 5, so delete is enabled and
				// edit is not; row 3 alone gives min = max = 3 and enables both; an empty
				// selection gives -1 and disables both.
				if (model.getMinSelectionIndex() >= 0) {
					//at least one row selected
					delete = true;
					if (model.getMinSelectionIndex() == model.getMaxSelectionIndex()) {
						// single row selected
						edit = true;
					}
				}
				if (editB != null) {
					editB.setEnabled(edit);
				}
				if (deleteB != null) {
					// readOnly is a special flag, only disabling while listener is enabling
					if (Boolean.TRUE.equals(deleteB.getClientProperty(READ_ONLY))) {
						delete = false;
					}
					deleteB.setEnabled(delete);
				}
			}
		});
	}

	/**
	 * get up/down button action listeners.
	 *
	 * @param table
	 *            - table.
	 * @param incr
	 *            - increment -1/+1 for up/down.
	 * @param tab
	 *            - tab to set changed, can be null.
	 * @return action listener.
	 */
	public static ActionListener getUpDownListener(final DTable table, final int incr, final IChanged tab) {
		return new MoveListener(table, incr, tab);
	}

	/*
	 * private
	 */
	private static final class MoveListener implements ActionListener {
		DTable table;
		int incr;
		IChanged tab;

		private MoveListener(final DTable table, final int incr, final IChanged tab) {
			super();
			this.table = table;
			this.incr = incr;
			this.tab = tab;
		}

		/**
		 * Swaps the selected row with the row incr away and moves the selection with it. Example:
		 * row 3 selected, incr -1: row 2 takes row 3's data, row 3 takes row 2's, and row 2
		 * becomes selected. The caller must keep row+incr inside the table, as setUpDownEnables
		 * does.
		 */
		public void actionPerformed(final ActionEvent e) {
			DBG.eventMsg(this, e);
			final int row = table.getSelectedRow();
			final Vector rowData = table.getRow(row);
			final Vector rowData2 = table.getRow(row + incr);
			table.replaceRow(row + incr, rowData);
			table.replaceRow(row, rowData2);
			table.setRowSelectionInterval(row + incr, row + incr);
			// With no tab, nothing is marked changed.
			if (tab != null) {
				tab.setChanged(true);
			}
		}
	}

}
