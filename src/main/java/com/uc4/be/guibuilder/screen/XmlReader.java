package com.uc4.be.guibuilder.screen;

import com.uc4.be.threading.ThreadContext;

import java.awt.event.ActionEvent;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;

/**
 * Builds the components of a panel XML with XmlHandler. The maps and action lists are filled by
 * the handler while it parses.
 */
public class XmlReader {
	public XmlHandler handler;
	Map componentNameMap = new HashMap();
	Map guiIdMap = new HashMap();
	List initActions = new ArrayList();
	List applyActions = new ArrayList();
	private Locale locale;

	public XmlReader(String xml, Locale locale, boolean runInitActions) throws Exception {
		this.locale = locale;
		handler = new XmlHandler(this, locale);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		if (runInitActions) {
			runActions(initActions);
		}
	}

	private void runActions(List listeners) {
		for (int i = 0; i < listeners.size(); i++) {
			((XmlActionListener) listeners.get(i)).actionPerformed(new ActionEvent(getComponent(), ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	/**
	 * The component named "main", which carries runType and the form-wide settings.
	 */
	public JComponent getComponent() {
		return (JComponent) componentNameMap.get("main");
	}

	public String getComponentName() {
		return handler.getComponentName();
	}

	public Map getComponentNameMap() {
		return componentNameMap;
	}

	public String getShowGeneralJobPanelAttribute() {
		return handler.getShowGeneralJobPanelAttribute();
	}

	public String getRemoteCode() {
		return handler.getRemoteCode();
	}

	/**
	 * The help jar text stored for this reader's locale ("content_de_AT", else "content_de"), or
	 * null.
	 */
	public String getJavaHelpData() {
		Map help = handler.getJavaHelpData();
		if (help == null) {
			return null;
		}
		String content = (String) help.get("content_" + locale);
		return content != null ? content : (String) help.get("content_" + locale.getLanguage());
	}

	public void cleanUp() {
		List all = new ArrayList(initActions);
		all.addAll(applyActions);
		for (int i = 0; i < all.size(); i++) {
			((AbstractXmlListener) all.get(i)).cleanUp();
		}
	}

	/**
	 * Runs the apply actions; in this context a CITGuiException from event code reaches the caller.
	 */
	public void apply() {
		ThreadContext.setValue("APPLY_EVENTS_RUNNING", Boolean.TRUE);
		try {
			runActions(applyActions);
		} finally {
			ThreadContext.removeKey("APPLY_EVENTS_RUNNING");
		}
	}
}
