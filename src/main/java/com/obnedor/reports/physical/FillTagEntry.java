/*
 * Sets up and checks the inputs for filling tag counts on a physical count. The user enters a
 * count ID, which is looked up in WORK.MISC under the key "PHYS:" plus the ID to fill the
 * read-only title, branch and last-control fields. The user then picks either a control-number
 * range or a price line. inputValueChanged sends change events from the count ID and the mode
 * selector to handlers that refresh those fields or swap which inputs are visible.
 * runReportAllowed checks the inputs for the chosen mode, and getParameterList packs them for the
 * PHYS.PHR.FILL.TAG.COUNTS routine named by getPhantomRoutine.
 */
package com.obnedor.reports.physical;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class FillTagEntry extends AbstractReportPane{

	private InputField countIdField;
	private InputField titleField;
	private InputField branchField;
	/**
	 * Shows field 6 of the count record minus one (120 is shown as 119); runReportAllowed uses it
	 * as the upper bound for End Control.
	 */
	private InputField lastControlField;
	/**
	 * Mode selector: the ID "Ctrl #" selects the control range, and any other ID selects the price
	 * line; visibility, validation and the sort parameter all key off it.
	 */
	private InputField controlOrPriceLineField;
	private JLabel startControlLabel;
	private NumberInput startControlField;
	private JLabel endControlLabel;
	private NumberInput endControlField;
	private JLabel priceLineLabel;
	private InputField priceLineField;
	/**
	 * Location type filter whose choices come from getTypeIDs and getTypeDisplays; when it is left
	 * blank, getParameterList sends every type ID.
	 */
	private InputField validTagLocations;


	/*****************************************************/
	/* Method for constructing objects for the subclass */
	/***************************************************/
	@Override
	protected void buildComponents(){

		InputPanel myPanel;

		/***************/
		/* Setup Panel */
		/***************/
		myPanel = new InputPanel();
		this.setLayout(new BorderLayout(5, 5));	// horizontal and vertical gaps


		/*******************/
		/* Build Input Set */
		/*******************/

		// Count ID
		countIdField = new InputField("CountID", new Validation("WORK.MISC,1,,PHYS:", ""), 10, false);
		countIdField.setAsInitialIDField(true);
		// Registering this pane makes inputValueChanged run countIdFieldChanged whenever the count
		// ID changes.
		countIdField.addInputChangeListener(this);
		countIdField.setPreferredWidth(7);

		// Title
		titleField = new InputField("Title");
		titleField.setEditable(false);
		titleField.setPreferredWidth(7);

		// Branch
		branchField = new InputField("Branch");
		branchField.setEditable(false);
		branchField.setPreferredWidth(7);

		// Last Control Field
		lastControlField = new InputField("LastControl");
		lastControlField.setEditable(false);
		lastControlField.setPreferredWidth(7);

		// 1- Control Number or 2- Price Line to fill
		controlOrPriceLineField = new InputField("ControlOrPriceLine", new DataValidation(",Ctrl #,Prc Line"), 20, true);
		// Starts in control-number mode, which is why the price-line label and field are hidden at
		// the end of buildComponents; the two defaults must change together.
		controlOrPriceLineField.setValue("Ctrl #");
		controlOrPriceLineField.addInputChangeListener(this);
		controlOrPriceLineField.setPreferredWidth(7);

		// Start Control Label
		startControlLabel = new JLabel("Start Control #");

		// Start Control Number
		startControlField = new NumberInput("StartControl");
		startControlField.setPreferredWidth(7);
		// Caps the control number at six integer digits.
		startControlField.setIntegerPlaces(6);

		// End Control Label
		endControlLabel = new JLabel("End Control #");

		// End Control Number
		endControlField = new NumberInput("EndControl");
		endControlField.setPreferredWidth(7);
		endControlField.setIntegerPlaces(6);

		// Price Line Title
		priceLineLabel = new JLabel("Price Line");

		// Price Line
		priceLineField = new InputField("PriceLine", new Validation("PRICE.LINE", "MCU"), 30, true, "Price Line", "");
		priceLineField.setPreferredWidth(7);

		// Valid Tag Locations
		validTagLocations = new InputField(
				"Valid Tag Location Types to Fill", 
				new DataValidation(getTypeIDs(),getTypeDisplays()), 
				-1, 
				true, 
				"Valid Tag Location Types to Fill", 
				null);
		validTagLocations.setPreferredWidth(7);

		/***************/
		/* Add Inputs */
		/*************/
		myPanel.add(new JLabel("Count ID#"), countIdField);
		myPanel.add(new JLabel("Title"), titleField);
		myPanel.add(new JLabel("Branch"), branchField);
		myPanel.add(new JLabel("Last Control #"), lastControlField);
		myPanel.add(new JLabel("Ctrl#/PrcLine"), controlOrPriceLineField);
		myPanel.add(startControlLabel, startControlField);
		myPanel.add(endControlLabel, endControlField);
		myPanel.add(priceLineLabel, priceLineField);

		myPanel.add(new JLabel("Valid Tag Location Types to Fill"), validTagLocations);

		this.add(myPanel);


		//Visibilities
		priceLineLabel.setVisible(false);
		// Hidden only after being added to the panel, so the layout still reserves their row when
		// controlOrPriceLineFieldChanged shows them.
		priceLineField.setVisible(false);
	}

	/********************************************************/
	/* Defines whether the report has the ability to print */
	/******************************************************/
	@Override
	public boolean hasPrintAbility() {
		return false;
	}


	/*************************************************************/
	/* Returns name of the phantom routine to call for this report */
	/***********************************************************/	
	@Override
	protected String getPhantomRoutine(){
		return "PHYS.PHR.FILL.TAG.COUNTS";
	}

	/**************************************************************/
	/* Returns the title of the report for use in various places */
	/************************************************************/
	@Override
	protected String getReportTitle(){
		return "Fill Tag Entry For Physical On Hand";
	}
	/***********************************************************/
	/* This is the inputChanged event for the object and does */
	/* any other necessary processing                        */
	/*********************************************************/
	@Override
	public void inputValueChanged(InputChangeEvent event){
		
		//Count Id
		if (event.getSource().equals(countIdField))			
			countIdFieldChanged();

		//Control Or Price Line
		else if (event.getSource().equals(controlOrPriceLineField))
			controlOrPriceLineFieldChanged();

	}

	/**
	 * Shows start and end control and hides the price line when the ID is "Ctrl #"; any other ID,
	 * including the blank first choice, does the reverse.
	 */
	private void controlOrPriceLineFieldChanged(){

		
		//Control Number Selected
		if (controlOrPriceLineField.getID().equals("Ctrl #")){

			priceLineLabel.setVisible(false);
			priceLineField.setVisible(false);

			startControlLabel.setVisible(true);
			startControlField.setVisible(true);
			endControlLabel.setVisible(true);
			endControlField.setVisible(true);


		}
		//Price Line Selected
		else{

			startControlLabel.setVisible(false);
			startControlField.setVisible(false);
			endControlLabel.setVisible(false);
			endControlField.setVisible(false);


			priceLineLabel.setVisible(true);
			priceLineField.setVisible(true);

		}

	}
	
	/**
	 * Returns value 1 of Tools.getProdLocTypes(3, 0) as the type IDs; getTypeDisplays makes its
	 * own call and takes value 2, so IDs and displays pair up only by position.
	 */
	private EDynArray getTypeIDs(){
		EDynArray tagLocTypes;
		
		tagLocTypes = Tools.getProdLocTypes(3, 0);
		
		return tagLocTypes.get(1);
	}
	
	private EDynArray getTypeDisplays(){
		EDynArray tagLocTypes;
		
		tagLocTypes = Tools.getProdLocTypes(3, 0);
		
		return tagLocTypes.get(2);
	}
	
	
	/**
	 * Strips any "PHYS:" prefix so the field shows the bare ID, then reads the record under the
	 * prefixed key; "PHYS:1005" is shown as 1005 and read as PHYS:1005. If no record is found, the
	 * three display fields are cleared.
	 */
	private void countIdFieldChanged(){	
		EDynArray retArray;
		String phys_id;

		countIdField.setValue(countIdField.getID().replace("PHYS:",""));
		phys_id = "PHYS:" + countIdField.getDisplayString();
		retArray = Tools.readRecord("WORK.MISC", phys_id);

		if (retArray == null){
			titleField.setValue("");
			branchField.setValue("");
			lastControlField.setValue("");
			return;
		}

		titleField.setValue(retArray.get(1));
		branchField.setValue(retArray.get(2));
		// When field 6 is empty, the last-control field is left blank, and that also skips the End
		// Control limit in runReportAllowed.
		if (!retArray.get(6).toString().equals(""))
			lastControlField.setValue(Integer.toString(retArray.toInt(6)-1));
		else
			lastControlField.setValue("");

	}

	/*********************************************************/
	/* Check all fields to make sure the report can be run */
	/*******************************************************/
	@Override
	protected boolean runReportAllowed(){
		// Gathers every problem into one message instead of stopping at the first, then shows a
		// single error dialog and returns false.
		boolean retVal;

		retVal =  true;
		String errorMessage = "The following problems are preventing the report from running:";

		//Control Option
		if (controlOrPriceLineField.getID().equals("Ctrl #")){

			//Start Control
			if (startControlField.getID().equals("")){
				errorMessage += "\n\tMissing required field: Start Control #";
				retVal = false;
			}

			//End Control
			if (endControlField.getID().equals("")){
				errorMessage += "\n\tMissing required field: End Control #";
				retVal = false;	
			}

			//Extra Control Validation
			if (retVal){

				//Start Control
				if ( startControlField.getLongValue() > endControlField.getLongValue()){
					errorMessage += "\n\tStart Control must be less than End Control";
					retVal = false;	
				}

				//End Control
				if ( !lastControlField.getID().equals("") && endControlField.getLongValue() > Integer.parseInt(lastControlField.getID())){
					errorMessage += "\n\tEnd Control must be less than Last Control";
					retVal = false;	
				}
			}
		}
		//Price Line Option
		else if (priceLineField.getID().equals("")){ 
			errorMessage += "\n\tMissing required field: Price Line";
			retVal = false;
		}

		if (!retVal) {
			EclipseOptionPane.showMessageDialog("", this, errorMessage, getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
		}


		return retVal;
	}

	/**********************************************************************************/
	/* This method should set the parameter array to the needed format for the routine */
	/********************************************************************************/
	@Override
	public EDynArray getParameterList(){
		// Positions: 1 count ID, 2 and 3 the control range, 4 the mode (1 for Ctrl #, 2
		// otherwise), 5 the price line, 6 the location types. Both the range and the price line
		// are sent whatever the mode, and position 4 tells them apart.
		EDynArray retVal;

		int sort;
		if (controlOrPriceLineField.getID().equals("Ctrl #"))
			sort = 1;
		else
			sort = 2;

		retVal = new EDynArray();
		retVal.set(1, countIdField.getDisplayString());
		retVal.set(2, startControlField.getID());
		retVal.set(3, endControlField.getID());
		retVal.set(4, sort);
		retVal.set(5, priceLineField.getID());

		// A blank filter is replaced by the full type ID list from getTypeIDs.
		if (validTagLocations.getID().equals(""))
			retVal.set(6, getTypeIDs());
		else
			retVal.set(6, validTagLocations.getID());

		return retVal;
	}






}
