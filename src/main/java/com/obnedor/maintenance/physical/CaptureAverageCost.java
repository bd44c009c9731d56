/*
 * Report pane that collects parameters for the PRD.PH.CAPTURE.COST phantom routine: a branch, a
 * capture type and a value that depends on the type. Changing the type swaps the value's label,
 * visibility and lookup validation. runReportAllowed checks the required inputs and shows them in
 * one dialog, and getParameterList then builds the three-position parameter list.
 */
package com.obnedor.maintenance.physical;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class CaptureAverageCost extends AbstractReportPane {
	private BranchInputField branch;
	private InputField type;
	private InputField typeValue;
	private JLabel typeLabel;
	
	/**
	 * The value field starts with the control-number lookup so that it matches the default
	 * "Physical" type before any change event fires.
	 */
	@Override
	protected void buildComponents()
	{
		setLayout(new BorderLayout(5,5));
		branch = new BranchInputField("Branch",30,1,false,false);
		branch.setAsInitialIDField(true);
		
		DataValidation dv = new DataValidation(",All,Changed,Line,Physical,Product");
		type = new InputField("Type",dv,30,false);
		type.setValue("Physical");
		type.addInputChangeListener(this);
		typeValue = new InputField("TypeValue");
		typeValue.setValidation(new Validation("WORK.MISC,1,,PHYS:","MCU"));
		typeLabel = new JLabel("Control #");

		InputPanel myInputPanel = new InputPanel();
		myInputPanel.add(new JLabel("Br/Tr/All"),branch);
		myInputPanel.add(new JLabel("Type"),type);
		myInputPanel.add(typeLabel,typeValue);
		add(myInputPanel);
		setTitle("Average Cost Capture");
	}

	/**
	 * All and Changed hide the value input, while Line, Physical and Product show it with their
	 * own label and lookup. The display is cleared on every type change so that a value from the
	 * previous lookup is not carried over.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent Event) {
		if (Event.getSource().equals(type)) {
			if (type.getID().equals("All")) {
				typeValue.setVisible(false);
				typeLabel.setVisible(false);
			} else if (type.getID().equals("Changed")) {
				typeValue.setVisible(false);
				typeLabel.setVisible(false);
			} else if (type.getID().equals("Line")) {
				typeValue.setVisible(true);
				typeLabel.setVisible(true);
				typeLabel.setText("Price Line");
				typeValue.setValidation(new Validation("PRICE.LINE,1,NEW","MCU"));
			} else if (type.getID().equals("Physical")) {
				typeValue.setVisible(true);
				typeLabel.setVisible(true);
				typeLabel.setText("Control #");
				typeValue.setValidation(new Validation("WORK.MISC,1,,PHYS:","MCU"));
			} else if (type.getID().equals("Product")) {
				typeValue.setVisible(true);
				typeLabel.setVisible(true);
				typeLabel.setText("Product");
				typeValue.setValidation(new Validation("S:VERF.PRD.ID","TPRODUCT;X;1;1"));
			}
			typeValue.setDisplayString("");
		}
		
	}

	/**
	 * Printing is disabled for this pane.
	 */
	@Override
	public boolean hasPrintAbility()
	{
		return false;
	}

	@Override
	protected String getPhantomRoutine()
	{
		return "PRD.PH.CAPTURE.COST";
	}

	@Override
	protected String getReportTitle()
	{
		return "This is a title";
	}

	@Override
	public ContentPane getMessageReceiverContentPane()
	{
		return null;
	}

	/**
	 * Collects every missing-input message first, then shows them together in one error dialog;
	 * the value is required only while it is visible.
	 */
	@Override
	protected boolean runReportAllowed() {
		boolean retVal = true;
		String errStr = new String();
		if (branch.getDisplayString().equals("")) {
			errStr+="Branch Required";
			retVal=false;
		}
		if (type.getDisplayString().equals("")){
			errStr+="\nType Required";
			retVal=false;
		}
		if (typeValue.isVisible() && typeValue.getDisplayString().equals("")) {
			errStr+="\n"+type.getID()+" is requried";
			retVal=false;
		}
		if(!retVal){
			showErrorMsg(errStr);
			}
		return retVal;
	}

	private void showErrorMsg(String ErrorMessage) {
		EclipseOptionPane.showMessageDialog("",this,ErrorMessage,getTitle()+" Error",EclipseOptionPane.ERROR_MESSAGE);
		
	}

	/**
	 * Position 3 is the type value. For Physical, a leading "PHYS:" is stripped from the field
	 * itself, so "PHYS:1234" is sent as "1234".
	 */
	@Override
	public EDynArray getParameterList()
	{
		EDynArray Parms = new EDynArray();
		Parms.set(1,branch.getID());
		Parms.set(2,type.getID());
		if (type.getID().equals("Physical")) {
			String countID = typeValue.getID();
			if (countID.startsWith("PHYS:"))
				typeValue.setID(countID.substring(5));
		}
		Parms.set(3,typeValue.getID());
		return Parms;
	}
}
