package com.uc4.be.gui.widgets;

import java.awt.Font;
import java.awt.event.KeyEvent;

import javax.swing.JTextArea;

public class AxTextArea extends JTextArea {
	public AxTextArea() {
		this(null, 0, 0);
	}

	public AxTextArea(int rows, int columns) {
		this(null, rows, columns);
	}

	public AxTextArea(String text, int rows, int columns) {
		super(text, rows, columns);
		addMouseListener(new CutCopyPasteListener(this));
	}

	@Override
	protected void processKeyEvent(KeyEvent e) {
		Font f;

		// Ctrl+= enlarges and Ctrl+- shrinks the font by one point, down to one point, when the key
		// is pressed. Matching events are not passed to the superclass.
		if (e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_EQUALS) {	// CTRL +
			f = getFont();
			setFont(f.deriveFont(f.getSize2D() + 1));
		} 
		else if (e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && e.getKeyCode() == KeyEvent.VK_MINUS) {// CTRL -
			f = getFont();
			setFont(f.deriveFont(Math.max(1, f.getSize2D() - 1)));
		} 
		else {
			super.processKeyEvent(e);
		}
	}
}
