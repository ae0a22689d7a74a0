package com.uc4.be.guibuilder.screen;

import javax.swing.JCheckBox;

/**
 * Check box whose state is read and set as the strings in its client properties trueValue and
 * falseValue ("true" and "false" when unset).
 */
public class XmlCheckBox extends JCheckBox {
  public XmlCheckBox(String text) {
    super(text);
  }

  public String getTranslatedState() {
    return isSelected() ? getValue("trueValue", "true") : getValue("falseValue", "false");
  }

  /**
   * Selected only when the value equals trueValue.
   */
  public void setTranslatedState(String value) {
    setSelected(getValue("trueValue", "true").equals(value));
  }

  private String getValue(String key, String unset) {
    Object value = getClientProperty(key);
    return value == null ? unset : value.toString();
  }
}
