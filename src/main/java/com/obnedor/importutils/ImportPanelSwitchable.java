package com.obnedor.importutils;

import com.obnedor.EDynArray;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;

/**
 * Shared by the import mapper's tabs so it can load, check and collect each panel the same way.
 */
public interface ImportPanelSwitchable {

  /**
   * Panel differentiator.
   *
   * Sets the import profile and import map.
   *
   * @param profile
   * @param importMap
   */
  public void setImportProfile(ImportProfile profile, ImportMap importMap);

  /**
   * Panel validator.
   *
   * Returns true if valid panel data is present.
   *
   * @param continueAllowed
   * @return boolean
   */
  public boolean doesPanelContainNoErrors(boolean continueAllowed);

  /**
   * Panel data setter.
   *
   * Sets the panel's matching values.
   *
   * @param data
   */
  public void setPanelData(EDynArray data);

  /**
   * Panel data getter.
   *
   * Returns the panel's matching values.
   *
   * @return EDynArray
   */
  public EDynArray getPanelData();

  /**
   * Panel clearing utility.
   *
   * Resets all the panel's display values.
   */
  public void clearDisplay();
}
