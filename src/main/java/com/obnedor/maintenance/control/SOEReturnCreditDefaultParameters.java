/*
 * Edits one branch's return/credit default parameters, kept as a branch control record. Choosing a
 * branch in the top field reaches inputValueChanged, and loadBranch then reads that branch's
 * record, fills the fields and unlocks editing. Saving goes through windowCloseAllowed to
 * saveImpl, which builds a new record from the fields and either writes it or deletes it; clear
 * then resets the screen for the next branch. branchID, origRec, cmpRec and controlID are shared
 * state: loadBranch sets them and clear resets them. The two form-type fields exist only when
 * EclipseForms.isEclipseFormsEnabled() is true, and every method that touches them checks that
 * same flag.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.forms.EclipseForms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class SOEReturnCreditDefaultParameters extends ControlRecordEditor
{
    /**
     * Branch currently loaded. Null or blank means none is loaded, so windowCloseAllowed saves
     * nothing and Cancel closes the window.
     */
    private String branchID        = null;
    /**
     * Base control ID. loadBranch appends "~" and the branch to it to form controlID, so branch 10
     * gives SOE.RETURN.DFLT.PARMS~10.
     */
    protected String baseCtrlID    = "SOE.RETURN.DFLT.PARMS";
    protected String disp          = "SOE Return/Credit Default Parameters";
    /**
     * Empty array that clear puts back into cmpRec, which drops the branch description used as the
     * log title.
     */
    protected EDynArray cmpData    = new EDynArray();
    /**
     * Record read for the loaded branch. saveImpl compares against it, and getNewRecord copies
     * positions 4 and 5 from it when forms are disabled.
     */
    protected EDynArray origRec    = new EDynArray();
    protected BranchInputField branchField;
    protected InputField branchEntity;
    protected InputField creditDefinitionField;
    protected InputField printStatusField;
    protected InputField invoiceStatusField;
    protected InputField returnAckField;
    protected InputField returnShipTicketField;
    protected InputField defaultCreditTermField;
    protected EDynArray creditDefinitions = new EDynArray("Any Return Line Items\u00fdNegative Total Invoice Amount");
    /**
     * printOptionIDs and printOptions are parallel lists: the code at a position is what is
     * stored, and the label at the same position is what is shown.
     */
    protected EDynArray printOptions      = new EDynArray("Yes Print\u00fdNo Print\u00fdHold for Printing");
    protected EDynArray printOptionIDs    = new EDynArray("Y\u00fdN\u00fdH");
    
    /**
     * Places the branch selector across the top and the parameter fields on the west side.
     */
    protected JPanel buildUI()
    {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createTopPanel(), BorderLayout.NORTH);
        panel.add(createMainPanel(), BorderLayout.WEST);
        return panel;
    }
   
    /**
      * This method creates the top panel (contains the branch field).
      */
    protected JPanel createTopPanel()
    {
        JPanel top_panel = new JPanel(new BorderLayout(5,5));
        top_panel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
        
        branchField = new BranchInputField("branch_field", 25, false, false, true);
        branchField.setAsInitialIDField(true);         
        // Changes to the branch go to inputValueChanged, which loads that branch's record into the
        // fields below.
        branchField.addInputChangeListener(this);
        branchField.setVerifyOnDuplicates(true);
        top_panel.add(Tools.createLabel("Branch", 'C', branchField), BorderLayout.WEST);
        top_panel.add(branchField, BorderLayout.CENTER);
        
        top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
        return top_panel;
    }

    /**
     * This method creates the main panel.
     */
    protected final JPanel createMainPanel() 
    {
        JPanel mainPanel = new JPanel(new BorderLayout());
     
        creditDefinitionField = new InputField("creditDefinition", new DataValidation(creditDefinitions), -1, true);
        printStatusField = new InputField("printStatus", new DataValidation(printOptionIDs, printOptions), -1, true);
        invoiceStatusField = new InputField("invoiceStatus", new Validation("C:VALID.USER.INV.STATUSES",""), -1, true);
        creditDefinitionField.setPreferredWidth(25);
        printStatusField.setPreferredWidth(25);
        invoiceStatusField.setPreferredWidth(25);
        // Registering each parameter field for view-only and ID-only handling keeps it locked
        // until a branch is loaded.
        initializeInput(creditDefinitionField);
        initializeInput(printStatusField);
        initializeInput(invoiceStatusField);
        // The form-type fields are created only in this case and stay null otherwise, so every
        // later use repeats this check.
        if (EclipseForms.isEclipseFormsEnabled())
        {
            returnAckField = new InputField("returnAck", new Validation("S:VERF.EFORMS.FORM,,,,Sales Acknowledgement",""), -1, true);
            returnShipTicketField = new InputField("returnShipTicket", new Validation("S:VERF.EFORMS.FORM,,,,Sales Ship Ticket",""), -1, true);
            returnAckField.setPreferredWidth(25);
            returnShipTicketField.setPreferredWidth(25);
            initializeInput(returnAckField);
            initializeInput(returnShipTicketField);
        }
        defaultCreditTermField = new InputField("defaultCreditTermField", new Validation("S:VERF.INP.STERMS","MCU"), 12, true);
        initializeInput(defaultCreditTermField);
        
        // The screen starts locked: only the branch field is usable, and Save and Log stay off
        // until loadBranch turns them on.
        setIDOnly(true);
        saveButton.setEnabled(false);
        logButton.setEnabled(false);

        InputPanel mainInputPanel = new InputPanel();
        mainInputPanel.add("Return/Credit Definition", creditDefinitionField);
        mainInputPanel.add("Default Print Status", printStatusField);
        mainInputPanel.add("Default Invoice Status Code", invoiceStatusField);
        if (EclipseForms.isEclipseFormsEnabled())
        {
            mainInputPanel.add("Form Type for Return Acknowledgement", returnAckField);
            mainInputPanel.add("Form Type for Return Ship Ticket", returnShipTicketField);
        }
        mainInputPanel.add("Default Credit Term", defaultCreditTermField);

        mainPanel.add(mainInputPanel, BorderLayout.CENTER);

        return mainPanel;
    }
    
    /**
     * Registers the input for change events and for view-only and ID-only handling.
     */
    private void initializeInput(InputField input)
    {
        // Change events from the parameter fields also arrive at inputValueChanged, but only the
        // branch field starts any work there.
        input.addInputChangeListener(this);
        addViewOnlyComponent(input);
        addIDOnlyComponent(input);
    }
    
    public EDynArray getNewRecord()
    {
        // A fresh array is built instead of editing origRec, so saveImpl can compare the old and
        // new records.
        EDynArray newRec = new EDynArray();
        // Field positions match those read in loadBranch; 4 and 5 keep the stored form IDs when
        // forms are disabled.
        newRec.set(1, creditDefinitionField.getID());
        newRec.set(2, printStatusField.getID());
        newRec.set(3, invoiceStatusField.getID());
        if(EclipseForms.isEclipseFormsEnabled()) {
            newRec.set(4, returnAckField.getID());
            newRec.set(5, returnShipTicketField.getID());
        } else {
            newRec.set(4, origRec.get(4).toString());
            newRec.set(5, origRec.get(5).toString());
        }
        newRec.set(6, defaultCreditTermField.getID());        
        return newRec;
    }

    public EDynArray getOldRecord()
    {
        // Returns the record read in loadBranch; saveImpl passes it to Tools.updateRecord as the
        // prior value.
        return origRec;
    }   

    /**
     * This method is called when the save button is pressed and saves all changes to a branch.
     * If the main fields are all blank, the record is deleted.
     * 
     * @see com.obnedor.maintenance.control.ControlRecordEditor#saveImpl()
     */
    protected int saveImpl()
    {
        Boolean delFlag = false;
        EDynArray newRec = getNewRecord();
        // When the credit definition, print status, invoice status and credit term are all blank,
        // the save becomes a delete with an empty record, even if form IDs are still set at
        // positions 4 and 5.
        if(newRec.get(1).equals("") && newRec.get(2).equals("") && newRec.get(3).equals("") && newRec.get(6).equals("")) {
            newRec = new EDynArray();
            delFlag = true;
        }
        // Nothing is written when the built record equals the one read, so unchanged fields cause
        // no update and no cache clear.
        if(!origRec.equals(newRec))
        {
            // "CONTROL.BR" is the same name that viewLog passes to MaintenanceLog for this
            // controlID.
            Tools.updateRecord(this, controlID, newRec, getOldRecord(), delFlag, "", "CONTROL.BR", false, true);
            // Clearing the cache makes later reads of this control ID return the values just
            // written.
            Tools.clearControlRecordCache(controlID);
        }
        // Always reports 3, which windowCloseAllowed treats as success and follows by clearing the
        // screen.
        return 3;
    }

    /**
     * This method clears all of the fields.
     */
    private void clear()
    {
        branchField.setValue("");
        creditDefinitionField.setValue("");
        printStatusField.setValue("");
        invoiceStatusField.setValue("");
        if(EclipseForms.isEclipseFormsEnabled())
        {
            returnAckField.setValue("");
            returnShipTicketField.setValue("");
        }
        defaultCreditTermField.setValue("");
        
        // Dropping the branch returns the editor to the locked state, where only a branch can be
        // chosen.
        branchID = null;
        setIDOnly(true);
        saveButton.setEnabled(false);
        logButton.setEnabled(false);
        // cmpRec goes back to the empty cmpData, and controlID is emptied, so no branch stays
        // attached to the log or the save.
        cmpRec = cmpData;
        controlID = "";
        
         branchField.requestFocus(); 
    }


    /**
      * This method is called when an input has changed.
      * 
      * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
      */
    public void inputValueChanged(InputChangeEvent evt)
    {
        Object src = evt.getSource();
   
         if (src.equals(branchField))
         {
             // The branch ID is captured before loadBranch, which reads the shared field rather
             // than taking a parameter.
             branchID = branchField.getID();
              loadBranch();
         }   
    }

    /**
      * This method is called (from inputValueChanged) once the Branch Field has changed.  It changes the
      * control ID to include the Branch and then loads the branch's record into the fields.
     */
    private void loadBranch()
    {
        // A null or blank branch does nothing, so whatever the fields already show stays in place.
        if ((null != branchID) && (!branchID.equals("")))
        {
            origRec = Tools.readControlRecord(branchID, baseCtrlID, false);
            // cmpRec holds the log title, which viewLog reads from position 1; branch 10 gives
            // "SOE Return/Credit Default Parameters  Br: 10".
            cmpRec = new EDynArray(disp + "  Br: " + branchID);
            controlID = baseCtrlID + "~" + branchID;
            creditDefinitionField.setValue(origRec.get(1));
            String prtStatus = origRec.get(2).toString();
            // The position Tools.locate reports for the stored code in printOptionIDs picks the
            // label at the same position in printOptions, so a stored H is shown as Hold for
            // Printing.
            int prtStatusPos = Tools.locate(prtStatus, printOptionIDs, 1, 1);
            printStatusField.setValue(prtStatus, printOptions.get(1, prtStatusPos).toString());
            invoiceStatusField.setValue(origRec.get(3));
            if(EclipseForms.isEclipseFormsEnabled())
            {
                String ackFormID = origRec.get(4).toString();
                // A blank form ID is not looked up; it clears the field.
                if(!ackFormID.equals(""))
                {
                    // The stored ID is shown together with its form type name, looked up through
                    // getEclipseFormName.
                    returnAckField.setValue(ackFormID, getEclipseFormName(ackFormID));
                }
                else
                {
                    returnAckField.setValue("");
                }
                
                String shipTicketFormID = origRec.get(5).toString();
                if(!shipTicketFormID.equals(""))
                {
                    returnShipTicketField.setValue(shipTicketFormID, getEclipseFormName(shipTicketFormID));
                }
                else
                {
                    returnShipTicketField.setValue("");
                }
            }
            defaultCreditTermField.setValue(origRec.get(6));            
            // Editing is unlocked only now, after controlID and origRec point at this branch.
            setIDOnly(false);
            saveButton.setEnabled(true);
            logButton.setEnabled(true);
        }
    }   
    
    private String getEclipseFormName(String eclipseFormsTypeID)
    {
        // Reads the name from the ECLIPSE.FORMS.TYPES record keyed by the form type ID.
        String formName = Tools.readRecord("ECLIPSE.FORMS.TYPES", eclipseFormsTypeID, 1, 1).toString();
        return formName;
    }

    /**
     *  This method handles button pushes - i.e., holds all of the action code for the buttons.
     */
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == saveButton)
        {
            // Save runs the save-and-clear path in windowCloseAllowed, then puts focus back on the
            // branch field for the next entry.
            if (windowCloseAllowed())
            {
                branchField.requestFocus();
            }
        } else if (evt.getSource() == cancelButton)
        {
            // With no branch loaded Cancel closes the window; with one loaded it discards unsaved
            // edits through clear without writing anything.
            if ((branchID == null) || (branchID.equals("")))
            {
                closeWindow(false);
            } else
            {
                clear();
            }
        } else if (evt.getSource() == logButton)
        {
            viewLog();
        }
    }

    /**
     * This method opens a view of the maint log file.
     */
    protected void viewLog()
    {
        // The log view is titled from cmpRec, so it shows the branch description that loadBranch
        // set.
        MaintenanceLog maintLog = new MaintenanceLog("CONTROL.BR", controlID, cmpRec.get(1).toString());
        com.obnedor.EclipseWindowController.showDialog(this, maintLog, true);
    }

    /**
     * This method checks to see if it is ok for the window to be closed.  If so, it saves the branch and
     * returns true.  If not, it returns false.
     */
    public boolean windowCloseAllowed()
    {
        boolean close_ok = true;
        int retVal;
        // Only a loaded branch is saved; with none loaded, closing is allowed at once.
        if ((branchID != null) && (!branchID.equals("")))
        {
            retVal = saveImpl();
            if (retVal == 3)
            {
                clear();
            } else
            {
                close_ok = false;
            }
        }
        return close_ok;
    }
}
