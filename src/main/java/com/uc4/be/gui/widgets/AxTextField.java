/*
 * Text field whose document, made by createDefaultModel during the JTextField constructor, is a
 * MaxLengthDocument that the constructors cast to set a length limit; a single argument sets width
 * and limit alike.
 */
package com.uc4.be.gui.widgets;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class AxTextField extends JTextField {
	public AxTextField() {
		this(0);
	}

	public AxTextField(int columns) {
		this(columns, columns);
	}

	public AxTextField(int columns, int maxLength) {
		super(columns);
		((MaxLengthDocument) getDocument()).setMaxLength(maxLength);
		addMouseListener(new CutCopyPasteListener(this));
	}

	@Override
	protected Document createDefaultModel() {
		return new MaxLengthDocument();
	}
}
