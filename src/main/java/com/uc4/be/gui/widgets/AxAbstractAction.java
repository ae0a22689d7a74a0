/*
 * Base for actions whose icon and tooltip come from Labels, keyed by a prefix and the action text;
 * copy produces a clone that carries none of this action's listeners.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.Labels;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.event.SwingPropertyChangeSupport;

public abstract class AxAbstractAction extends AbstractAction {
	public static final String MENU_KEY = "menuKey";

	protected AxAbstractAction(String prefix, String text) {
		this(prefix, text, true);
	}

	/**
	 * The tooltip falls back to the translated text when Labels has none; MENU_KEY keeps the text
	 * exactly as passed in.
	 */
	protected AxAbstractAction(String prefix, String text, boolean icon) {
		super(text);

		if (icon) {
			putValue(SMALL_ICON, Labels.getInstance().getIcon(prefix, text));
		}
		String tip = Labels.getInstance().getToolTip(prefix, text);

		if (tip == null) {
			tip = Labels.xlate(prefix, text);
		}
		putValue(SHORT_DESCRIPTION, tip);
		putValue(MENU_KEY, text);
	}

	public Action copy() {
		Action action = null;

		// changeSupport is cleared only for the clone call and then restored, so this action keeps
		// its listeners; if cloning fails, the error is reported and null is returned.
		try {
			// clone without the property change listeners of this action
			SwingPropertyChangeSupport save = changeSupport;
			changeSupport = null;
			action = (Action) clone();
			changeSupport = save;
		} 
		catch (CloneNotSupportedException e) {
			
			ErrorMsg.msg(Errno.INTERNAL, e);
		}

		return action;
	}
}
