/*
 * Edits a control record of two text fields, the Eterm INI configuration profile (attribute 1) and
 * an account override (attribute 2). buildUI creates the inputs and buildData loads them from the
 * record for controlID, and that record is kept as the old record for saving. saveImpl asks for a
 * reason for the change and then writes the display strings of both inputs. It also stores the new
 * record in StaticDataManager under "$ETERM.CONFIG$".
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import javax.swing.JPanel;

public class EtermLauncherProperties extends ControlRecordEditor
{
  private InputField iniConfig;
  private InputField eclipseAccount;
  private EDynArray controlRec;
 
  
  public EtermLauncherProperties()
  {
  }

  protected JPanel buildUI()
  {
    InputPanel panel = new InputPanel();
     
    iniConfig = new InputField("INI_CONFIG", null,-1, true);
    eclipseAccount = new InputField("UV_ACCOUNT", null, 25, true);
    
    panel.add("Eterm INI Configuration Profile", iniConfig);
    panel.add("Eclipse Account Override", eclipseAccount);    
    
    buildData();
    
    return panel;
  }
  
  private void buildData()
  {
    // The record read here is the one saveImpl compares against, so buildUI must run before
    // saving.
    controlRec = Tools.readControlRecord(controlID);
    iniConfig.setValue(controlRec.get(1));
    eclipseAccount.setValue(controlRec.get(2));
  }
  
  public EDynArray getNewRecord()
  {
    EDynArray newRecord = new EDynArray();
    
    // Stores the display strings, not the IDs, of both inputs.
    newRecord.set(1,iniConfig.getDisplayString());
    newRecord.set(2,eclipseAccount.getDisplayString());
    
    return newRecord;
  }

  @Override
  protected int saveImpl()
  {
    StringBuffer reason = new StringBuffer();
    int reasonRetVal;
    
    reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Eterm Launcher Reason", this, false, reason);
    // Any choice other than YES saves nothing and returns the dialog's value unchanged.
    if ( reasonRetVal == EclipseOptionPane.YES_OPTION) 
    {
      String     changeReason = reason.toString();
      if(changeReason.equals(""))     
        changeReason = "**";
      
      EDynArray newRecord = getNewRecord();
      
      Tools.updateRecord( this, controlID, newRecord, controlRec, false, 
                        changeReason, "CONTROL", false, true );
            
      // Stores the saved record under "$ETERM.CONFIG$" as well as writing it to the control
      // record.
      StaticDataManager.setData("$ETERM.CONFIG$", newRecord, false, true);
      
      reasonRetVal = 3; 
    }
      
    return reasonRetVal;
   }
}
