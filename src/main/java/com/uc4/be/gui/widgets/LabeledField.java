/*
 * Pairs an input component with a label that is built on first request from the translated text
 * and linked to the component through GuiUtil.setLabelFor. For a RequiredTF, the inner component
 * from getComponent is the label target while getField still returns the wrapper; other panels are
 * reported as an internal error.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.GuiUtil;
import com.uc4.be.gui.util.Labels;
import com.uc4.be.util.Errno;
import com.uc4.be.util.ErrorMsg;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledField {
  private String text;
  private JComponent field;
  protected JComponent component;
  private JLabel label;
  protected String prefix;

  public LabeledField(String prefix, String text, JComponent field) {
    this.field = field;
    component = field;
    this.text = text;
    this.prefix = prefix;
    if (field instanceof JPanel && !(field instanceof RequiredTF))
      ErrorMsg.msg(Errno.INTERNAL, new IllegalArgumentException(), "LabeledField: field can't be JPanel " + (field != null ? field.getClass() : null));
    else if (field instanceof RequiredTF)
      component = ((RequiredTF) field).getComponent();
  }

  public JLabel getLabel() {
    // A null text means no label; otherwise the label is created once and cached.
    if (text != null && label == null) {
      label = new JLabel(Labels.xlate(text));
      label.setName(text);
      GuiUtil.setLabelFor(prefix, component, label);
    }
    return label;
  }

  public JComponent getField() {
    return field;
  }
}
