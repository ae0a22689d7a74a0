package com.uc4.be.gui.widgets;

/**
 * OKCancelDialog closes only when apply() returns true, and calls cancel() on Cancel.
 */
public interface IApply {
  /**
   * @return false if ui validation fails
   *         true  otherwise
   */
  public boolean apply();
  
  public void cancel();
}
