/*
 * Combo box whose entries may be ListItem wrappers, letting callers read and select by the wrapped
 * value instead of the wrapper.
 */
package com.uc4.be.gui.widgets;

import com.uc4.be.gui.util.ListItem;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class ItemComboBox extends JComboBox {
  public ItemComboBox() {
    super();
  }

  public ItemComboBox(Object[] items) {
    super(items);
  }

  public ItemComboBox(Vector items) {
    super(items);
  }

  public ItemComboBox(ComboBoxModel model) {
    super(model);
  }

  public Object getTranslatedSelectedItem() {
    Object obj = super.getSelectedItem();
    return obj instanceof ListItem ? ((ListItem) obj).getValue() : obj;
  }

  /**
   * A plain value, null included, is matched against the value of each ListItem entry; a ListItem
   * argument or a plain entry is matched with equals. The first match wins. With no match, an
   * editable box shows the value as given and a non-editable one clears its selection.
   */
  public void setSelectedItem(Object value) {
    int n = getItemCount();
    for (int i = 0; i < n; ++i) {
      Object obj = getItemAt(i);
      boolean itemIsListItem = obj instanceof ListItem;
      if (itemIsListItem && !(value instanceof ListItem)) {
        ListItem item = (ListItem) obj;
        Object itemValue = item.getValue();
        if (value != null) {
          if (itemValue != null && itemValue.equals(value)) {
            super.setSelectedItem(item);
            return;
          }
        } else {
          if (itemValue == null) {
            super.setSelectedItem(item);
            return;
          }
        }
      } else {
        if (obj.equals(value)) {
          super.setSelectedItem(obj);
          return;
        }
      }
    }
    if (isEditable) {
      super.setSelectedItem(value);
    } else {
      super.setSelectedItem(null);
    }

  }
}
