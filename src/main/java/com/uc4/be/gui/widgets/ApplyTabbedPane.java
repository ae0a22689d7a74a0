/*
 * Validates and then applies a tabbed pane's tabs in tab order: apply runs on the tabs only after
 * every tab's validateFields succeeded. Either pass stops at the first failing tab, selects it and
 * returns false, and a tab that is not an ITabApply throws IllegalArgumentException.
 */
package com.uc4.be.gui.widgets;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * Description: Creates Tabbed Panel
 */
public class ApplyTabbedPane extends JTabbedPane implements IApply {

	@Override
	public boolean apply() {
		boolean success = true;
		int n = getComponentCount();

		for (int i = 0; i < n && success;) {
			Component c = getComponentAt(i);

			if (!(c instanceof ITabApply)) {
				throw new IllegalArgumentException("not ITabApply " + c.getClass().getName());
			}
			success = ((ITabApply) c).validateFields();

			if (!success) {
				setSelectedIndex(i);
			}
			++i;
		}
		n = getComponentCount();

		for (int i = 0; i < n && success;) {
			IApply tap = (IApply) getComponentAt(i);
			success = tap.apply();

			if (!success) {
				setSelectedIndex(i);
			}
			++i;
		}

		return success;
	}

	@Override
	public void cancel() {
		// nop
	}

}
