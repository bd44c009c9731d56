package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OEDynamicFieldsPanel;
import com.obnedor.orderentry.OEPanelDesigner;
import com.intuit.dms.framework.logging.Logger;

import javax.swing.JPanel;

/**
 * This class is for OE panel template ids( product and customer).This class provide UI component and saving data.
 *
 */
public class OEInfoPanelTemplates extends ControlRecordEditor
{
  private static final long serialVersionUID = 1L;
  private InputField prdTemplateIdField;
  private InputField cusTemplateIdField;

  /**
   * Build the presentation panel, and return a reference to it.
   * Note that we are not building the command button panel, since that is
   * done by ControlRecordEditor
   * @return  a JPanel with the full presentation
   */
  @Override
  protected JPanel buildUI()
  {
    // Both fields validate against template IDs for their own panel kind, product or customer.
    prdTemplateIdField = new InputField("prdTemplateId", OEPanelDesigner.getTemplateIdValidation(
                                        OEDynamicFieldsPanel.PanelIds.PRODUCT.getId(), this, false), 20, true);
    cusTemplateIdField = new InputField("cusTemplateId", OEPanelDesigner.getTemplateIdValidation(
        OEDynamicFieldsPanel.PanelIds.CUSTOMER.getId(), this, false), 20, true);
    // Attribute 1 holds the product template and attribute 2 the customer template; getNewRecord
    // writes them back in the same positions.
    EDynArray oldRecord = getOldRecord();
    prdTemplateIdField.setValue(oldRecord.get(1));
    cusTemplateIdField.setValue(oldRecord.get(2));
    InputPanel panel = new InputPanel();

    panel.add(new ELabel("prdTemplateLbl", "Product Panel Template"), prdTemplateIdField);
    panel.add(new ELabel("cusTemplateLbl", "Customer Panel Template"), cusTemplateIdField);

    return panel;
  }

  /**
   * Returns the product and customer panel template ids as a record.
   * 
   * @return EdynArray - the template ids.
   */
  @Override
  public EDynArray getNewRecord()
  {
    EDynArray record = new EDynArray();
    record.set(1, prdTemplateIdField.getID());
    record.set(2, cusTemplateIdField.getID());
    return record;
  }

  /**
   * Asks for a reason for change and saves the data by using a subroutine.
   * 
   * @return int - 3 if the data was saved, otherwise 0
   */
  @Override
  protected final int saveImpl()
  {
    boolean saveResult = false;
    StringBuffer temp = new StringBuffer();
    // A dialog result of 3 means go ahead; anything else returns 0 with no save.
    int ans = EclipseOptionPane.showReasonForChangeDialog("updateRecord", this,
                  false, "", temp, 2);
    if (ans == EclipseOptionPane.OK_OPTION)
    {
      String reason = "";
      if (! "".equals(temp.toString()))
      {
        reason = temp.toString();
      }
      saveResult = saveData(reason);
    }
    if (saveResult)
    {
      return 3;
    }
    return  0;
  }

  // Method to write the record through the update subroutine
  private boolean saveData(String reason)
  {
    boolean status = true;
    String errMsg = "";
    EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.RECORD", 8);
    subr.setArg(0, controlID);
    subr.setArg(1, getNewRecord());
    subr.setArg(2, getOldRecord());
    subr.setArg(5, reason);
    // Argument 3 is left empty for the subroutine's error text; arguments 4 and 7 are fixed by
    // this call.
    subr.setArg(6, "CONTROL");
    subr.setArg(7, "1");   
    try
    {
      subr.call();
      errMsg = subr.getArg(3);
      if (! errMsg.equals(""))
      {
        EclipseOptionPane.showErrorMessage("updateError", this, errMsg, "Update Record");
      }
    }
    catch (Exception e)
    {
      String msg = "Update Record failed: " + e.getMessage();
      String className = com.obnedor.Tools.class.getName();
      String addlInfo = ErrorLogDialog.showDialog(this, msg, className, e);
      LOGGER.error(msg, e, addlInfo);
      errMsg = e.getMessage();
    }
    // Any error text, whether returned or from an exception, marks the save as failed.
    if (! errMsg.equals(""))
    {
      status = false;
    }
    return status;
  }
  
  private static final Logger LOGGER = Logger .getLogger(OEInfoPanelTemplates.class);
}
