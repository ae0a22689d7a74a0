package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.GuiUtil;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Accommodate Modal frames and local glass panes for JOptionPane
 */
public class AxOptionPane extends JOptionPane {
	/**
	 * Brings up a dialog that displays a message using a default icon determined
	 * by the <code>messageType</code> parameter.
	 *
	 * @param parentComponent  determines the <code>Frame</code>
	 *				<code>in</code> which the dialog is displayed;
	 *				if <code>null</code>, or if the
	 *				<code>parentComponent</code> has no
	 *				<code>Frame</code>, a
	 *				default <code>Frame</code> is used
	 * @param message  the <code>Object</code> to display
	 * @param title   the title string for the dialog
	 * @param messageType  the type of message to be displayed:
	 *			<code>ERROR_MESSAGE</code>,
	 *                      <code>INFORMATION_MESSAGE</code>,
	 *			<code>WARNING_MESSAGE</code>,
	 *                      <code>QUESTION_MESSAGE</code>,
	 *                      or <code>PLAIN_MESSAGE</code>
	 * @exception HeadlessException if
	 *		<code>GraphicsEnvironment.isHeadless</code>
	 *		returns <code>true</code>
	 *
	 * @see #showInternalMessageDialog
	 */
	public static void showMessageDialog(
		Component parentComponent,
		Object message,
		String title,
		int messageType) {
		// The component is reduced to its parent window. Null or a JFrame gets a normal dialog;
		// any other window gets the internal variant.
		parentComponent = GuiUtil.getParentWindow(parentComponent);

		if (parentComponent == null || parentComponent instanceof JFrame) {
			JOptionPane.showMessageDialog(
				parentComponent,
				message,
				title,
				messageType);
		} 
		else {
			JOptionPane.showInternalMessageDialog(
				parentComponent,
				message,
				title,
				messageType);
		}
	}

	/**
	 * Brings up a dialog where the number of choices is determined
	 * by the <code>optionType</code> parameter.
	 *
	 * @param parentComponent  determines the <code>Frame</code> in which the
	 *				dialog is displayed;  if
	 *				<code>null</code>, or if the 
	 *				<code>parentComponent</code> has no
	 *				<code>Frame</code>, a 
	 *				default <code>Frame</code> is used
	 * @param message   the <code>Object</code> to display
	 * @param title     the title string for the dialog
	 * @param optionType an integer designating the options available on the dialog:
	 *			<code>YES_NO_OPTION</code>, or
	 *                      <code>YES_NO_CANCEL_OPTION</code>
	 * @return a code indicating the user's choice
	 * @exception HeadlessException if
	 *		<code>GraphicsEnvironment.isHeadless</code>
	 *		returns <code>true</code>
	 * @see #YES_NO_OPTION
	 * @see #YES_NO_CANCEL_OPTION
	 * @see #YES_OPTION
	 * @see #NO_OPTION
	 * @see #CANCEL_OPTION
	 * @see #OK_OPTION
	 * @see #CLOSED_OPTION
	 * @see #showInternalConfirmDialog
	 */
	public static int showConfirmDialog(
		Component parentComponent,
		Object message,
		String title,
		int optionType) {
		// Same routing as showMessageDialog. Returns the option code chosen in whichever variant
		// is shown.
		parentComponent = GuiUtil.getParentWindow(parentComponent);

		if (parentComponent == null || parentComponent instanceof JFrame) {
			return JOptionPane.showConfirmDialog(
				parentComponent,
				message,
				title,
				optionType);
		} else {
			return JOptionPane.showInternalConfirmDialog(
				parentComponent,
				message,
				title,
				optionType);
		}
	}

	/**
	 * Like the four-argument form, but messageType picks the icon. A null or JFrame parent window
	 * gets a normal dialog; any other window gets the internal variant.
	 */
	public static int showConfirmDialog(
		Component parentComponent,
		Object message,
		String title,
		int optionType,
		int messageType) {

		parentComponent = GuiUtil.getParentWindow(parentComponent);
		if (parentComponent == null || parentComponent instanceof JFrame) {
			return JOptionPane.showConfirmDialog(
				parentComponent,
				message,
				title,
				optionType,
				messageType);

		} else {
			return JOptionPane.showInternalConfirmDialog(
				parentComponent,
				message,
				title,
				optionType,
				messageType);
		}
	}
}
