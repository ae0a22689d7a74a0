/*
 * Adds a field validation step to the apply and cancel contract.
 */
package com.uc4.be.gui.widgets;

public interface ITabApply extends IApply {
  
  boolean validateFields();
  
}
