package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.maintenance.entity.VendorMaint;

import javax.swing.JPanel;

/** Class to edit maintenance authorization levels.
  *
  */
public class VendorMaintAuthorizationLevels extends EntityMaintAuthorizationLevels
{
  /** Constructor for the class.
    *
    */
  public VendorMaintAuthorizationLevels()
  {
    descriptionRec = Tools.readControlRecord("","VENDOR.MAINT.LEVEL.ECLIPSE",false);
    controlRec = Tools.readControlRecord("","VENDOR.MAINT.LEVEL",false);
    newRec = new EDynArray(controlRec);
  }

  /** Build the user interface
    *
    * @return A JPanel with the user interface.
    */
  protected JPanel buildUI()
  {
    JPanel myPanel = super.buildUI();
    setTitle("Vendor Maintenance Authorization Levels");

    buildData();

    return myPanel;
  }

  /** Listen for frame opened events.
    *
    * @param evt Eclipse frame event that has occurred.
    */
  public void frameOpened(EclipseFrameEvent evt)
  {
    // CTRL_NAMES is expected to have one more entry than the descriptions in attribute 1; on a
    // mismatch the window closes without opening the editor.
    if (VendorMaint.CTRL_NAMES.length - 1 != descriptionRec.dcount(1))
    {
      EclipseOptionPane.showErrorMessage("mismatchError",this,
                                         "Mismatch between Customer Maintenance and  VENDOR.MAINT.LEVEL.ECLIPSE control record. "+
                                         "Please Contact Eclipse Support.");
      // newRec is reset from the control record so edits made before closing are dropped.
      newRec = new EDynArray(controlRec);
      closeWindow();
    }
  }


}
