/*
 * Edits one branch's SOE return and credit default parameters, a control record keyed by
 * SOE.RETURN.DFLT.PARMS~branch. Choosing a branch fires inputValueChanged, and loadBranch reads
 * that branch's record into origRec, fills the inputs and unlocks editing. Saving or closing goes
 * through windowCloseAllowed, which calls saveImpl and then clear to return to the empty branch
 * prompt. getNewRecord builds fields 1 to 3 from the inputs and fields 4 and 5 from the form
 * inputs when forms are enabled. saveImpl deletes the record instead when fields 1 to 3 are all
 * empty.
 */
package com.obnedor.maintenance.control;

import com.obnedor.EDynArray;
import com.obnedor.EclipseMainWindow;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.forms.EclipseForms;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

//=============================================================================
public
//=============================================================================
class SOECreditReturnDefaultParameters
extends ControlRecordEditor
implements ActionListener, InputChangeListener
//=============================================================================
{
	//-------------------------------------------------------------------------
	private	String				branchID	=	null;
	/**
	 * loadBranch combines the base ID and the title with the branch to form controlID and the log
	 * title.
	 */
	protected String			baseCtrlID	=	"SOE.RETURN.DFLT.PARMS";
	protected String			disp		=	"SOE Return/Credit Default Parameters";
	//-------------------------------------------------------------------------
	protected EDynArray			cmpData		=	new EDynArray();
	protected EDynArray			origRec		=	new EDynArray();
	//-------------------------------------------------------------------------
	protected BranchInputField	branchField;
	protected InputField		branchEntity;
	protected InputField		creditDefinitionField;
	protected InputField		printStatusField;
	protected InputField		invoiceStatusField;
	/**
	 * The two form inputs are created only when forms are enabled, and every use of them sits
	 * behind the same check, since they are null otherwise.
	 */
	protected InputField		returnAckField;
	protected InputField		returnShipTicketField;
	//-------------------------------------------------------------------------
	protected EDynArray			creditDefinitions 	= new EDynArray("Any Return Line Items\u00fdNegative Total Invoice Amount");
	protected EDynArray			printOptions 		= new EDynArray("Yes Print\u00fdNo Print\u00fdHold for Printing");
	protected EDynArray			printOptionIDs		= new EDynArray("Y\u00fdN\u00fdH");
	//-------------------------------------------------------------------------


	//=========================================================================
	public SOECreditReturnDefaultParameters ()
	//=========================================================================
	{
		super();
		display	=	disp;
	}
	//=========================================================================


	//=========================================================================
	protected JPanel buildUI ()	
	//=========================================================================
	{
		JPanel				panel;
		//---------------------------------------------------------------------

		panel	=	new JPanel(new BorderLayout());
		panel.add(createTopPanel(), BorderLayout.NORTH);
		panel.add(createMainPanel(), BorderLayout.WEST);

		return panel;
	}
	//=========================================================================


	//=========================================================================
	protected JPanel createTopPanel ()
	//=========================================================================
	{
		JPanel				top_panel;
		//---------------------------------------------------------------------

		top_panel	= new JPanel(new BorderLayout(5, 5));
		top_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		branchField	= new BranchInputField("branch_field", 25, false, false, true);
		branchField.setAsInitialIDField(true);
		branchField.addInputChangeListener(this);
		branchField.setVerifyOnDuplicates(true);
		top_panel.add(Tools.createLabel("Branch", 'C', branchField), BorderLayout.WEST);
		top_panel.add(branchField, BorderLayout.CENTER);
		top_panel.add(new JSeparator(SwingConstants.HORIZONTAL), BorderLayout.SOUTH);
		//---------------------------------------------------------------------
		return top_panel;
	}
	//=========================================================================


	//=========================================================================
	protected final JPanel createMainPanel ()
	//=========================================================================
	{
		JPanel					mainPanel;
		InputPanel				mainInputPanel;
		//---------------------------------------------------------------------

		mainPanel	=	new JPanel(new BorderLayout());
		// Credit definition accepts the two creditDefinitions texts. Print status stores a code
		// from printOptionIDs while showing the printOptions label at the same position.
		creditDefinitionField	=	new InputField("creditDefinition", new DataValidation(creditDefinitions), -1, true);
		printStatusField		=	new InputField("printStatus", new DataValidation(printOptionIDs, printOptions), -1, true);
		invoiceStatusField		=	new InputField("invoiceStatus", new Validation("C:VALID.USER.INV.STATUSES", ""), -1, true);
		
		creditDefinitionField.setPreferredWidth(25);
		printStatusField.setPreferredWidth(25);
		invoiceStatusField.setPreferredWidth(25);
		
		initializeInput(creditDefinitionField);
		initializeInput(printStatusField);
		initializeInput(invoiceStatusField);
		
		if (EclipseForms.isEclipseFormsEnabled()) {
			returnAckField 			= new InputField("returnAck", new Validation("S:VERF.EFORMS.FORM,,,,Sales Acknowledgement", ""), -1, true);
			returnShipTicketField		= new InputField("returnShipTicket", new Validation("S:VERF.EFORMS.FORM,,,,Sales Ship Ticket", ""), -1, true);
	
			returnAckField.setPreferredWidth(25);
			returnShipTicketField.setPreferredWidth(25);
			
			initializeInput(returnAckField);
			initializeInput(returnShipTicketField);
		}
		
		// ID-only mode with save and log disabled is the state with no branch loaded; loadBranch
		// leaves it and clear returns to it.
		setIDOnly(true);
		
		saveButton.setEnabled(false);
		logButton.setEnabled(false);

		mainInputPanel	=	new InputPanel();
		mainInputPanel.add("Return/Credit Definition",	creditDefinitionField);
		mainInputPanel.add("Default Print Status",		printStatusField);
		mainInputPanel.add("Default Invoice Status Code", 		invoiceStatusField);
		
		if (EclipseForms.isEclipseFormsEnabled()) {
			mainInputPanel.add("Form Type for Return Acknowledgement", returnAckField);
			mainInputPanel.add("Form Type for Return Ship Ticket", returnShipTicketField);
		}

		mainPanel.add(mainInputPanel, BorderLayout.CENTER);

		return mainPanel;
	}
	//=========================================================================
	
	//=========================================================================
	private void initializeInput(InputField input) 
	//=========================================================================
	{
		// Each parameter input reports edits to this editor and joins both the view-only and the
		// ID-only groups, so setIDOnly and the view-only mode apply to it.
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
		addIDOnlyComponent(input);
	}
	//=========================================================================


	//=========================================================================
	public EDynArray getNewRecord ()
	//=========================================================================
	{
		EDynArray				newRec;
		//---------------------------------------------------------------------

		newRec	= new EDynArray();

		// Fields 1 to 3 are credit definition, print status code and invoice status, in that
		// order, matching what loadBranch reads.
		newRec.set(1, creditDefinitionField.getID());
		newRec.set(2, printStatusField.getID());
		newRec.set(3, invoiceStatusField.getID());
		// Fields 4 and 5 take the form fields while forms are enabled; otherwise they keep the
		// stored form IDs.
		if (EclipseForms.isEclipseFormsEnabled()) {
			newRec.set(4, returnAckField.getID());
			newRec.set(5, returnShipTicketField.getID());
		} else {
			newRec.set(4, origRec.get(4).toString());
			newRec.set(5, origRec.get(5).toString());
		}
		//---------------------------------------------------------------------
		return newRec;
	}
	//=========================================================================


	//=========================================================================
	public EDynArray getOldRecord ()
	//=========================================================================
	{
		return origRec;
	}
	//=========================================================================


	//=========================================================================
	protected int saveImpl ()
	//=========================================================================
	{
		Boolean				delFlag;
		EDynArray			newRec;
		//---------------------------------------------------------------------

		delFlag		= false;
		newRec		= getNewRecord();
		
		// Fields 4 and 5 are not checked. If credit definition, print status and invoice status
		// are all empty, the record is replaced by an empty one and flagged for deletion; for
		// example, blanking those three while a form ID remains still deletes the branch's record.
		if (newRec.get(1).equals("") && newRec.get(2).equals("") && newRec.get(3).equals("")) {
			newRec = new EDynArray();
			delFlag = true;
		}
		//---------------------------------------------------------------------
		Tools.updateRecord(this, controlID, newRec, getOldRecord(), delFlag, "", "CONTROL.BR", false, true);

		return 3;
	}
	//=========================================================================


	//=========================================================================
	private void clear ()
	//=========================================================================
	{
		// Returns to the no-branch state by emptying every input and forgetting the branch. It
		// also points cmpRec and controlID back at no record, so the previous branch's key is no
		// longer used for log or save.
		branchField.setValue("");
		creditDefinitionField.setValue("");
		printStatusField.setValue("");
		invoiceStatusField.setValue("");
		
		if (EclipseForms.isEclipseFormsEnabled()) {
			returnAckField.setValue("");
			returnShipTicketField.setValue("");
		}

		branchID			=	null;
		
		setIDOnly(true);

		saveButton.setEnabled(false);
		logButton.setEnabled(false);

		cmpRec				=	cmpData;
		controlID			=	"";

		branchField.requestFocus();
	}
	//=========================================================================


	//=========================================================================
	public void inputValueChanged (InputChangeEvent evt)
	//=========================================================================
	{
		Object			src;
		//---------------------------------------------------------------------

		src	=	evt.getSource();

		// Only branch changes act here; edits to the other inputs are picked up later when
		// getNewRecord reads them.
		if (src.equals(branchField))
		{
			branchID	=	branchField.getID();
			loadBranch();
		}

	}
	//=========================================================================


	//=========================================================================
	private void loadBranch ()
	//=========================================================================
	{
		String prtStatus;
		int	prtStatusPos;
		String ackFormID;
		String shipTicketFormID;
		//---------------------------------------------------------------------

		if (branchID != null && !branchID.equals(""))
		{
			origRec		=	Tools.readControlRecord(branchID, baseCtrlID, false);
			// For branch 100, cmpRec becomes SOE Return/Credit Default Parameters  Br: 100 and
			// controlID becomes SOE.RETURN.DFLT.PARMS~100.
			cmpRec		=	new EDynArray(disp + "  Br: " + branchID);
			controlID	=	baseCtrlID + "~" + branchID;

			creditDefinitionField.setValue(origRec.get(1));
			prtStatus = origRec.get(2).toString();
			// The stored code's position in printOptionIDs selects the label at the same position
			// in printOptions; for a stored H the position is 3 and the field shows Hold for
			// Printing.
			prtStatusPos = Tools.locate(prtStatus, printOptionIDs, 1, 1);
			printStatusField.setValue(prtStatus, printOptions.get(1, prtStatusPos).toString());
			invoiceStatusField.setValue(origRec.get(3));
			if (EclipseForms.isEclipseFormsEnabled()) {
				ackFormID = origRec.get(4).toString();
				// The form name is looked up only when an ID is stored; an empty ID clears the
				// field.
				if (!ackFormID.equals("")) {
					returnAckField.setValue(ackFormID, getEclipseFormName(ackFormID));
				} else {
					returnAckField.setValue("");
				}
				shipTicketFormID = origRec.get(5).toString();
				if (!shipTicketFormID.equals("")) {
					returnShipTicketField.setValue(shipTicketFormID, getEclipseFormName(shipTicketFormID));
				} else {
					returnShipTicketField.setValue("");
				}
			}
			// With the branch loaded, the inputs leave ID-only mode and save and log become
			// available.
			setIDOnly(false);

			saveButton.setEnabled(true);
			logButton.setEnabled(true);
		}

	}
	//=========================================================================
	
	private String getEclipseFormName(String eclipseFormsTypeID) {
		// The name is value 1 of field 1 of the ECLIPSE.FORMS.TYPES record keyed by the form type
		// ID.
		String formName = Tools.readRecord("ECLIPSE.FORMS.TYPES", eclipseFormsTypeID, 1, 1).toString();
		return formName;
	}


	//=========================================================================
	public void actionPerformed (ActionEvent evt)
	//=========================================================================
	{
		// Save goes through windowCloseAllowed, which saves and clears a loaded branch, and focus
		// then returns to the branch field for the next entry.
		if (evt.getSource() == saveButton)
		{
			if (windowCloseAllowed())
				branchField.requestFocus();
		}
		else if (evt.getSource() == cancelButton)
		{
			// Cancel with a branch loaded discards its edits by clearing; with no branch loaded it
			// closes the window.
			if (branchID != null && !branchID.equals(""))
				clear();
			else
				closeWindow(false);
		}
		else if (evt.getSource() == logButton)
		{
			viewLog();
		}
	}
	//=========================================================================


	//=========================================================================
	protected void viewLog ()
	//=========================================================================
	{
		// The key and title come from controlID and cmpRec as loadBranch set them, so the log
		// covers the loaded branch.
		MaintenanceLog				maintLog	=	new MaintenanceLog("CONTROL.BR", controlID, cmpRec.get(1).toString());
		EclipseMainWindow.showDialog(this, maintLog, true);
	}
	//=========================================================================


	//=========================================================================
	public boolean windowCloseAllowed()
	//=========================================================================
	{
		boolean				close_ok;
		//---------------------------------------------------------------------

		int					retVal;

		close_ok	=	true;

		// With no branch loaded, closing is always allowed. Otherwise the branch is saved and,
		// since saveImpl returns 3, cleared before the window may close.
		if (branchID != null && !branchID.equals(""))
		{
			retVal	=	saveImpl();

			if (retVal == 3)
				clear();
			else
				close_ok	=	false;
		}

		return	close_ok;
	}
	//=========================================================================
}
