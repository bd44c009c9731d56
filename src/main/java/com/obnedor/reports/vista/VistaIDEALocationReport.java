/*
 * Builds a one-field report pane where the user enters a branch, a territory or ALL. It gives
 * "VISTA.PHR.LOCATION" a single parameter, and only after the required-field check passes.
 */
package com.obnedor.reports.vista;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class VistaIDEALocationReport extends AbstractReportPane{

	private BranchInputField branchField;
	
	protected void buildComponents() {
		
		branchField = new BranchInputField("Branch",10,1,false,false);
		branchField.setAsInitialIDField(true);
		InputPanel main = new InputPanel();
		main.add(new JLabel("Br/Tr/ALL"),branchField);
		
		// The branch is registered as required, so checkRequiredFields in runReportAllowed refuses
		// to run while it is blank.
		this.addRequiredField(branchField,"Branch field is required");
		this.setLayout(new BorderLayout());
		this.add(main,BorderLayout.CENTER);
	}

	protected String getReportTitle() {
		return "Vista / IDEA Location Report";
	}

	protected String getPhantomRoutine() {
		return "VISTA.PHR.LOCATION";
	}

	public EDynArray getParameterList() {
		EDynArray tempArray = new EDynArray();
		// Position 1 is the only parameter, and it carries the field's ID rather than its display
		// text.
		tempArray.set(1,branchField.getID());
		return tempArray;
	}

	public boolean runReportAllowed(){
		return checkRequiredFields();
	}

}
