package com.obnedor;

/**
 * EMenuAction
 *
 * An interface for performing a menu action.
 */
public interface EMenuAction {

  /**
   * Performs the menu action.
   */
  public String eMenuActionPerformed();

}
