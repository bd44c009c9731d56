/*
 * Edits the EMR.RESP.FOR.HAZMAT control record as free text in a text area. Values in the record
 * separated by character 253 are shown one per line. Each edit puts the whole text into attribute
 * 1 of newrec. On save, a reason for the change is requested, the newlines are turned back into
 * 253, and the result is written against the copy taken at load time.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.TextAreaInput;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EmergencyResponseInfoHazMat extends ControlRecordEditor
{
  private static final long serialVersionUID = 1L;
  private static final Logger LOGGER = Logger.getLogger(EmergencyResponseInfoHazMat.class);
  protected boolean changed;  
  private EDynArray newrec;
  private EDynArray oldrec;
  TextAreaInput input;

  @Override
  protected JPanel buildUI()
  {
    newrec= Tools.readControlRecord("EMR.RESP.FOR.HAZMAT"); 
    if(newrec==null)
      newrec= new EDynArray();
  
    // A snapshot of the record as loaded, passed to updateRecord as the old record.
    oldrec= new EDynArray(newrec);
    JPanel panel = new JPanel(new BorderLayout());
    input = new TextAreaInput("EMR.RESP.FOR.HAZMAT" , 10, 100);             
    input.setFoldingEnabled(false);
    input.addInputChangeListener(this);
    input.setValue(newrec.toString().replace((char)253, '\n') );
    panel.add(input, BorderLayout.CENTER);
    setTitle("Add emergency response information for Hazardous Manifest reports");
    return panel;
  }

  @Override
  public EDynArray getNewRecord()
  {
    return newrec;
  }
  
  @Override
  protected int saveImpl()
  {
    int  reasonRetVal;
    if (changed)
    {
      StringBuffer reason = new StringBuffer();
      // Returns 3 only when the user confirms; otherwise the dialog's own result is passed back
      // and nothing is written.
      reasonRetVal = EclipseOptionPane.showReasonForChangeDialog("Emergency response information for HazMat change Reason", this, false, reason);        
    if ( reasonRetVal == EclipseOptionPane.YES_OPTION) 
    {
      String     changeReason = reason.toString();
      // A blank reason is stored as "**".
      if(changeReason.equals(""))     
        changeReason = "**";
      
      //Converting embedded \n chars to unprintable char value 253
      newrec.setValue(newrec.toString().replace('\n', (char)253));
      Tools.updateRecord(this, controlID, newrec, oldrec, false, changeReason, "CONTROL",false, true ); 
      reasonRetVal = 3;
    }
  }
    else 
    {
       // When nothing was edited, no dialog is shown and no write is made, but the same 3 is
       // returned as after a confirmed save.
       reasonRetVal = 3;
    }
    return reasonRetVal;
  }

  @Override
  public void inputValueChanged(InputChangeEvent e)
  {
    this.changed = true;
    // Stores the whole text, newlines included, in attribute 1; the newlines are converted only at
    // save time.
    newrec = newrec.set(1,input.getID());
  }
  
}
