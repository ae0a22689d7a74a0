/*
 * Resolves message text from message properties, falling back across locales, and shows a dialog
 * for picking a message ID. get(String) unwraps a Msgs.get('...') wrapper. It then tries
 * translateId in the default locale and then in English, each time with and without the segment
 * before the first underscore, and last of all retries with an "_s" suffix. translateId reads the
 * current prefix and the properties from ThreadContext, so results depend on what was stored for
 * the calling thread. createMessageSelectionPanel fills a table from MessageObj lists and hands
 * the table, search field and ID-to-source map to MsgSelectDlg through client properties; it then
 * returns the ID plus suffix that the dialog chose.
 */
package com.uc4.be.util;

import com.uc4.be.gui.listeners.SearchListener;
import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.widgets.BaseDialog;
import com.uc4.be.threading.ThreadContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

/**
 * Utility class to handle message resource retrieval
 *
 */
public class Msgs {

	/**
	 * The message lists come from the public field citComponentMessagesMap of betran, read by
	 * reflection, so a missing field throws. The list for cit comes before the "Global_messages"
	 * list. The result is whatever the dialog holds in value once setVisible returns, and that
	 * stays null unless the Short Text or Long Text action ran.
	 */
	public static String createMessageSelectionPanel(Object betran, String cit, JTextComponent tc) throws Exception {
		final Map msgMap = (Map) betran.getClass()//
				.getField("citComponentMessagesMap").get(betran);
		final JPanel panel = new JPanel(new BorderLayout(12, 12));
		final Map messageMap = new HashMap();
		final List list = new ArrayList();
		final List prefixList = (List) msgMap.get(cit);
		if (prefixList != null) {
			list.addAll(prefixList);
		}
		// entries after the prefix messages are global messages
		final int prefixSz = (prefixList != null) ? prefixList.size() : 0;
		final List globalList = (List) msgMap.get("Global_messages");
		if (globalList != null) {
			list.addAll(globalList);
		}
		final int listSz = list.size();
		final Vector rows = new Vector();
		final Map map = new HashMap();
		if (list != null) {
			for (int i = 0; i < listSz; i++) {
				final MessageObj m = (MessageObj) list.get(i);
				// putIfAbsent keeps the first source seen, and the prefix entries come first, so
				// an ID in both lists maps to cit. With prefixSz 2, the entry at index 2 is the
				// first global one.
				messageMap.putIfAbsent(m.msgID, (i >= prefixSz) ? "Global_messages" : cit);
				// IDs starting with "-" and repeated IDs get no table row, but their source is
				// still recorded in messageMap.
				if (m.msgID.startsWith("-") || map.containsKey(m.msgID)) {
					continue;
				}
				map.put(m.msgID, "");
				final String[] ar = new String[3];
				ar[0] = m.msgID;
				ar[1] = m.shortText;
				ar[2] = m.longText;
				rows.add(ar);
			}
		}
		final String[][] strRows = new String[rows.size()][3];
		for (int i = 0; i < strRows.length; i++) {
			strRows[i] = (String[]) rows.get(i);
		}
		// Column 0 holds the message ID; SearchListener is given column 0 and the dialog's action
		// reads the ID back from it.
		final TableModel model = new DefaultTableModel(strRows, new String[] { "Msg ID", "Short Text", "Long Text" });
		final JTable table = new JTable(model) {
			@Override
			public boolean isCellEditable(int r, int c) {
				return false;
			}
		};
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		panel.add(new JScrollPane(table), "Center");
		final Container searchPanel = Box.createHorizontalBox();
		final JTextField searchTF = new JTextField(10);
		searchPanel.add(new JLabel("Search"));
		searchPanel.add(Box.createHorizontalStrut(5));
		searchPanel.add(searchTF);
		final JPanel p = new JPanel();
		p.add(searchPanel);
		panel.add(p, "South");
		searchTF.getDocument().addDocumentListener(new SearchListener(table, 0));
		GuiUtil.setFocus(searchTF);
        // setupButtonPanel reads these three keys back, so the key names on both sides must match.
        panel.putClientProperty("table", table);
        panel.putClientProperty("messageMap", messageMap);
        panel.putClientProperty("searchTF", searchTF);
        // The cast throws ClassCastException unless tc's parent window is a JDialog.
        final JDialog parent = (JDialog) GuiUtil.getParentWindow(tc);
        final MsgSelectDlg dlg = new MsgSelectDlg(parent, "Select Message", panel);
        dlg.setVisible(true);
        return dlg.value;
	}

	// inner class
	private static final class MsgSelectDlg extends BaseDialog {

		JTable table;

		JTextField searchTF;

		Map messageMap;

		/**
		 * The chosen ID with its "_s" or "_l" suffix; null until a choice button fires.
		 */
		String value;

		/**
		 * Constructor
		 */
        private MsgSelectDlg(JDialog owner, String title, JComponent valuePanel) {
            super(owner, title, valuePanel);
        }

        @Override
		protected Container setupButtonPanel(JComponent dlgPanel) {
            // The fields are filled here from the panel's client properties, not in the
            // constructor.
            table = (JTable) dlgPanel.getClientProperty("table");
            messageMap = (Map) dlgPanel.getClientProperty("messageMap");
            searchTF = (JTextField) dlgPanel.getClientProperty("searchTF");
			// Button indexes follow this array: 0 is Short Text, 1 is Long Text, 2 is Cancel.
			final Container panel = GuiUtil.setupButtonPanel(null, new String[] { "Short Text", "Long Text", "Cancel", });
			final JButton[] buttons = GuiUtil.getButtons(panel);
            buttons[2].addActionListener(closeAction);
			final JButton shortB = buttons[0];
            final JButton longB = buttons[1];
            // Both choice buttons stay disabled until exactly one row is selected, so the action
            // below always has a selected row.
            shortB.setEnabled(false);
            longB.setEnabled(false);
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    // Events fired while the selection is still changing are ignored; only the
                    // final state toggles the buttons.
                    if (e.getValueIsAdjusting()) {
                        return;
                    }
                    shortB.setEnabled(table.getSelectedRowCount() == 1);
                    longB.setEnabled(table.getSelectedRowCount() == 1);
                }
            });
            table.addMouseListener(new MouseAdapter() {
                @Override
				public void mouseClicked(MouseEvent e) {
                    // A left double-click acts like pressing Short Text.
                    if (e.getClickCount() > 1 && SwingUtilities.isLeftMouseButton(e)) {
                        shortB.doClick();
                    }
                }
            });
            final ActionListener action = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // For example, ID "ERR1" from the global list chosen with Long Text yields
                    // "Global_messages_ERR1_l"; from the cit list it yields "ERR1_l".
                    final String suffix = (e.getSource() == shortB) ? "_s" : "_l";
                    final String id = (String) table.getModel().getValueAt(table.getSelectedRow(), 0);
                    value = table.getModel().getValueAt(table.getSelectedRow(), 0) + suffix;
                    // Every ID shown in the table was put into messageMap first, so this lookup
                    // finds a source.
                    if (messageMap.get(id).equals("Global_messages")) {
                        value = "Global_messages_" + value;
                    }
                    dispose();
                }
            };
            shortB.addActionListener(action);
            longB.addActionListener(action);
            // Pressing Enter in the search field acts as Short Text; a disabled button ignores
            // doClick, so this does nothing until one row is selected.
            searchTF.addActionListener(new ActionListener() {
       			public void actionPerformed(ActionEvent e) {
       				shortB.doClick();
       			}
       		});
			return panel;
		}
	}

	public static String get(JComponent comp) {
		return get(comp, null);
	}

	/**
	 * Retrieves message for passed CIT component.
	 */
	public static String get(JComponent comp, String defaultMsg) {
		// The sources are tried in order: the "label" entry of the "attributes" map, then a
		// "label" client property (a JLabel's text is used as is, a String goes through get), then
		// defaultMsg. get(String) never returns null, so defaultMsg is used only when no label is
		// found.
		String msg = null;
		final Map attrs = (Map) comp.getClientProperty("attributes");
		if (attrs != null) {
			final String label = (String) attrs.get("label");
			if (label != null) {
                msg = get(label);
            }
		}
		if (msg == null) {
			final Object label = comp.getClientProperty("label");
			if (label != null) {
				if (label instanceof JLabel) {
					msg = ((JLabel) label).getText();
                } else if (label instanceof String) {
					msg = get((String) label);
                }
			}
		}
		if (msg == null) {
			msg = defaultMsg;
		}
		return msg;
	}

	/**
	 * Retrieves message from property file using message ID
	 */
	public static String get(String id) {
		// A null ID yields an empty string rather than null.
		if (id == null) {
			return "";
		}
		if (id.startsWith("Msgs.get('")) {
			// "Msgs.get('" is 10 characters long, so "Msgs.get('ERR_s')" becomes "ERR_s".
			id = id.substring(10, id.lastIndexOf("'"));
		}
        String transid = translateId(id, Locale.getDefault());
        if (transid != null) {
            return transid;
        }
        // Drops everything up to the first underscore and retries, so "CIT_ERR_s" is also tried as
        // "ERR_s"; IDs starting with "Global_messages_" are never shortened.
        if (!id.startsWith("Global_messages_") && (id.indexOf('_') != -1)) {
            final String eid = id.substring(id.indexOf('_') + 1);
            transid = translateId(eid, Locale.getDefault());
            if (transid != null) {
                return transid;
            }
        }
		transid = translateId(id, Locale.ENGLISH);
		if (transid != null) {
			return transid;
		}
        if (!id.startsWith("Global_messages_") && (id.indexOf('_') != -1)) {
            final String eid = id.substring(id.indexOf('_') + 1);
            transid = translateId(eid, Locale.ENGLISH);
            if (transid != null) {
                return transid;
            }
        } 
		// An ID with no "_s" or "_l" suffix is looked up again as its short form. The recursion
		// ends because shortId ends with "_s". If that lookup returns shortId unchanged, nothing
		// was found and the bare id is kept.
		if (!id.endsWith("_l") && !id.endsWith("_s")) {
			final String shortId = id + "_s";
			final String s = get(shortId);
			if (!shortId.equals(s)) {
                id = s;
            }
		}
		// If no lookup succeeds, the ID itself is returned as the message.
		return id;
	}

	/**
	 * Retrieves message from property file using message ID and passed locale
	 */
	public static String translateId(final String id, final Locale locale) {
		// The prefixed form is built only when the ID does not already start with the prefix. Each
		// key is tried bare first, then prefixed.
		final String prefix = (String) ThreadContext.getValue("CURRENT_CIT_PREFIX");
		String prefixedId = null;
		if ((prefix != null) && !id.startsWith(prefix)) {
            prefixedId = prefix + '_' + id;
        }
		final Properties props = (Properties) ThreadContext.getValue("MESSAGE_PROPERTIES");
		if (props == null) {
			// With no properties stored for this thread, the ID is returned with any trailing "_s"
			// removed, so callers of get stop at the first lookup.
			DBG.msg(Msgs.class, "No message properties reference for thread name " + Thread.currentThread().getName() + ".\n" + "Unable to perform MSGID lookup: " + id);
			String s = id;
			if (id.endsWith("_s")) {
				s = id.substring(0, id.length() - 2);
			}
			return s;
		}
		String country = locale.getCountry();
		// The key suffix is language plus optional country: de_AT gives "de_AT", and English with
		// no country gives "en". The property key is then, for example, "ERR_s_de_AT".
		country = locale.getLanguage() + (((country == null) || (country.length() == 0)) ? "" : ("_" + country));
		String value = props.getProperty(id + "_" + country);
		if (value == null && prefixedId != null) {
			value = props.getProperty(prefixedId + "_" + country);
		}
		if (value != null) {
			return value;
		}
		// Strips one trailing "_" segment per pass, so "de_AT" falls back to "de". The loop stops
		// when no underscore is left, and null means no key matched.
		int ind = country.lastIndexOf('_');
		while (ind != -1) {
			country = country.substring(0, ind);
			value = props.getProperty(id + "_" + country);
			if (value == null && prefixedId != null) {
				value = props.getProperty(prefixedId + "_" + country);
			}
			if (value != null) {
				return value;
			}
			ind = country.lastIndexOf('_');
		}
		return null;
	}
}
