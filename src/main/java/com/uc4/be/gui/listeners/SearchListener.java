/*
 * Filters a JTable or JList as the user types into a text field it listens to. The full data set
 * is kept in allData; each document edit reads the whole text, builds a case-insensitive regex
 * from prefix plus the text, with % turned into .*, and replaces the widget's contents with the
 * rows whose name matches from the start. For tables the name is one cell of each row vector, and
 * the sort keys are saved and restored around the data swap; for lists it is the row's toString().
 */
package com.uc4.be.gui.listeners;

import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;
import com.uc4.be.util.InvokeUtil;
import com.uc4.be.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

/**
 * Search document listener. Setup list/table with complete list. Dynamically filter match against
 * complete list.
 *
 */

public final class SearchListener implements DocumentListener {

	private JList list;
	private JTable table;
	private Vector columnNames;
	/**
	 * Full, unfiltered rows; each filter copies its matches into a new Vector for the model, so
	 * later searches still start from every row.
	 */
	private List allData;
	private int nameIndex;
	/**
	 * Column identifier searched; set only for a table with nameIndex above 0, otherwise the first
	 * view column is read.
	 */
	private String nameColumn;
	/**
	 * Prepended to the typed text inside the regex; never null after construction.
	 */
	private String prefix;

	/**
	 * Search against first column in table.
	 * @param table - table.
	 */

	public SearchListener(final JTable table) {
		// Table constructors require a DefaultTableModel and take its data vector as allData.
		this(table, null, ((DefaultTableModel) table.getModel()).getDataVector(), -1, null);
	}

	/**
	 * Search against value in column nameIndex.
	 */
	public SearchListener(final JTable table, final int nameIndex) {
		this(table, null, ((DefaultTableModel) table.getModel()).getDataVector(), nameIndex, null);
	}

	/**
	 * Search against table. prefix requires value at column 0.
	 * @param table - table.
	 * @param prefix - prefix.
	 */
	public SearchListener(final JTable table, final String prefix) {
		this(table, null, ((DefaultTableModel) table.getModel()).getDataVector(), 0, prefix);
	}
	/**
	 * Search against table. prefix requires value at column nameIndex.
	 * @param table - table.
	 * @param nameIndex - nameIndex.
	 * @param prefix - prefix.
	 */
	public SearchListener(final JTable table, final int nameIndex, final String prefix) {
		this(table, null, ((DefaultTableModel) table.getModel()).getDataVector(), nameIndex, prefix);
	}

	/**
	 * Search against a list.
	 * @param list - list.
	 * @param allData - allData.
	 */
	public SearchListener(final JList list, final List allData) {
		this(null, list, allData, -1, null);
	}

	/**
	 * Search against a list.
	 * @param list - list
	 * @param allData - allData.
	 * @param prefix - prefix.
	 */
	public SearchListener(final JList list, final List allData, final String prefix) {
		this(null, list, allData, -1, prefix);
	}

	private SearchListener(final JTable table, final JList list, final List allData, final int nameIndex, final String prefix) {
		this.table = table;
		this.list = list;
		this.setData(allData);

		this.nameIndex = nameIndex;
		if (table != null && nameIndex > 0) {
			this.nameColumn = (String) table.getColumnModel().getColumn(nameIndex).getIdentifier();
		}
		this.prefix = prefix == null ? "" : prefix;
	}

	/**
	 * set data.
	 * @param data - data.
	 */
	public void setData(final List data) {
		// columnNames is captured because setDataVector needs the names every time it replaces the
		// rows.
		allData = data;
		if (table != null) {
			columnNames = new Vector();
			final TableModel model = table.getModel();
			for (int i = 0, n = model.getColumnCount(); i < n; i++) {
				columnNames.add(model.getColumnName(i));
			}
		}
	}

	public void changedUpdate(final DocumentEvent e) {
		doSearch(e.getDocument());
	}

	public void insertUpdate(final DocumentEvent e) {
		doSearch(e.getDocument());
	}

	public void removeUpdate(final DocumentEvent e) {
		doSearch(e.getDocument());
	}

	/**
	 * trigger search programmatically.
	 * @param tf tf.
	 */
	public void doSearch(final JTextField tf) {
		doSearch(tf.getDocument());
	}

	private void doSearch(final Document document) {
		try {
			final String text = document.getText(0, document.getLength());
			if (table != null) {
				searchTable(text);
			} else {
				searchJList(text);
			}
		} catch (final BadLocationException e1) {
			return; // ignore
		}
	}

	public List searchList(final String text) {
		List matchData = new ArrayList();
		final String txt = fixRegex(text);
		Pattern regex = null;
		try {
			// Example: an empty prefix and the text "ab%c" give "^ab.*c.*", matching "ABxc1" but
			// not "xabc". Text that is not a valid regex returns allData unfiltered.
			regex = Pattern.compile("^" + prefix + txt + ".*", Pattern.CASE_INSENSITIVE);
		} catch (final PatternSyntaxException e) {
			return allData;
		}
		// Empty text returns allData itself, so the widget shows every row.
		if (txt.length() > 0) {
			for (int i = 0, n = allData.size(); i < n; i++) {
				final Object row = allData.get(i);
				String name = null;
				if (list != null) {
					name = row.toString();
				} else {
					// The model index comes from the column model, so the right cell is read even
					// after columns are reordered.
					int index = table.getColumnModel().getColumn(0).getModelIndex();
					if (nameColumn != null) {
						index = table.getColumn(nameColumn).getModelIndex();
					}
					name = StringUtil.stringFor(((List) row).get(index));
				}
				if (regex.matcher(name).matches()) {
					matchData.add(row);
				}
			}
		} else {
			matchData = allData;
		}
		return matchData;
	}

	private void searchTable(final String text) {
		List sortKeys = null;
		try {
			// getRowSorter and getSortKeys are called reflectively; a failure is reported and the
			// search still runs, with null keys.
			final Object rowSorter = InvokeUtil.invoke(table, "getRowSorter", null);
			sortKeys = (List) InvokeUtil.invoke(rowSorter, "getSortKeys", null);
		} catch (final Exception e) {
			ErrorMsg.msg(Errno.INTERNAL, e);
		}

		final List matchData = searchList(text);
		((DefaultTableModel) table.getModel()).setDataVector(new Vector(matchData), columnNames);
		// The first match is selected only for non-empty text, while the list path selects it
		// whenever there is a match.
		if (matchData.size() > 0 && text.length() > 0) {
			table.setRowSelectionInterval(0, 0);
		}

		// restore sort order
		try {
			final Object rowSorter = InvokeUtil.invoke(table, "getRowSorter", null);
			InvokeUtil.invoke(rowSorter, "setSortKeys", new Object[] {
				sortKeys
			});
		} catch (final Exception e) {
			ErrorMsg.msg(Errno.INTERNAL, e);
		}
	}

	private void searchJList(final String text) {
		final List data = searchList(text);
		list.setModel(new DefaultComboBoxModel(data.toArray()));
		if (data.size() > 0) {
			list.setSelectedIndex(0);
		}
	}

	/**
	 *  regex uses ".*", table filters use "%"
	 */
	public static String fixRegex(final String pattern) {
		StringBuffer sb = new StringBuffer(pattern);
		// After a replacement, i moves onto the inserted '.' and '*', so each '%' is replaced
		// once: "a%b%" becomes "a.*b.*".
		for (int i = 0; i < sb.length(); i++) {
			if (sb.charAt(i) == '%') {
				sb = sb.replace(i, i + 1, ".*");
			}
		}
		return sb.toString();
	}

}
