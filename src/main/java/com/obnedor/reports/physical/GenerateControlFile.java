/*
 * Creates, loads and deletes a physical count header and sets up its control-file generation. A
 * count ID is either typed in, and then read from WORK.MISC under "PHYS:" plus the ID, or
 * allocated through GET.NEW.ID by the New button; both paths fill physArray, the record shared by
 * the methods. runReportAllowed copies title, branch, product and hits into physArray and writes
 * it back. getParameterList then packs the selection criteria for PHYS.PH.CONTROL.GEN. Delete,
 * from the button or the File menu, calls PHYS.DELETE after confirmation. All other inputs stay
 * disabled until a count ID is entered or created.
 */
package com.obnedor.reports.physical;

import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.RowPanel;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.MultipleInputDialog;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class GenerateControlFile extends AbstractReportPane {

	private InputField countIdField;
	private InputField titleField;
	private InputField branchField;
	private InputField productField;
	private InputField sortByField;
	private NumberInput stockDaysField;
	private NumberInput nonStockDaysField;
	private InputField beginLocationField;
	private InputField endLocationField;
	private InputField rankField;
	private InputField priceLineField;
	private NumberInput rankNumberField;
	private NumberInput hitsField;
	private EButton newButton;
	private EButton delButton;
	private EclipseCheckBox onlyStockCheckBox;
	private EclipseCheckBox allRelatedCheckBox;
	private EclipseCheckBox allLocationCheckBox;
	private EclipseCheckBox pastYearCheckBox;
	private RowPanel countIdRow;
	/**
	 * The count record being edited: read from WORK.MISC, or built by initPhysArray for a new or
	 * unknown ID, then written back in runReportAllowed. One of those paths must run before
	 * runReportAllowed fills it.
	 */
	private EDynArray physArray;
	/**
	 * Location status codes chosen in the Location Status dialog; starts empty and is sent as
	 * parameter 15.
	 */
	private EDynArray locationStatus = new EDynArray();
	/**
	 * File menu items; index 1 is Delete, enabled only once an existing count has been loaded.
	 */
	private EMenuItem [] item;
	

	/*****************************************************/
	/* Method for constructing objects for the subclass */
	/***************************************************/
	@Override
	protected void buildComponents() {

		InputPanel myInputPanel;


		/***************/
		/* Setup Panel */
		/***************/
		myInputPanel = new InputPanel();
		this.setLayout(new BorderLayout(5, 5));	// horizontal and vertical gaps
		this.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

		countIdRow = new RowPanel();

		// Count ID
		countIdField = new InputField("countIdField", new Validation("WORK.MISC,1,,PHYS:", ""), -1, true);
		countIdField.addInputChangeListener(this);
		countIdField.setAsInitialIDField(true);

		newButton = new EButton("~newbutton", "New");
		newButton.setMnemonic('N');
		newButton.addActionListener(this);

		delButton = new EButton("~delbutton", "Delete");
		delButton.setMnemonic('D');
		delButton.addActionListener(this);
		// Hidden until a count is loaded or created; New and Delete swap visibility as the pane
		// moves between entry and editing.
		delButton.setVisible(false);

		// Row shares: 80% for the ID, 10% for each button.
		countIdRow.add(countIdField, .80);
		countIdRow.add(newButton, .10);
		countIdRow.add(delButton, .10);



		// Title Field
		titleField = new InputField("titleField");

		// Branch Field
		branchField = new BranchInputField("branchField", 30, -1, false, false);

		// Product Field
		productField = new InputField("productField", new ProductValidation(), -1, true, "Product Selection", "");
		productField.addInputChangeListener(this);

		// Sort By Field
		sortByField = new InputField("sortByField", new DataValidation(",Price Line,Location,Line by Desc,Line by Location"), -1, true);
		sortByField.addInputChangeListener(this);
		sortByField.setValue("Price Line");

		// Stock Days Field
		stockDaysField = new NumberInput("stockDaysField");
		// Defaults of 365 days for stock and 14 for non-stock, each limited to three integer
		// digits.
		stockDaysField.setValue("365");
		stockDaysField.setIntegerPlaces(3);

		// Non-Stock Days Field
		nonStockDaysField = new NumberInput("nonStockDaysField");
		nonStockDaysField.setValue("14");
		nonStockDaysField.setIntegerPlaces(3);

		// Only Stock Items Field
		onlyStockCheckBox = new EclipseCheckBox("onlyStockCheckBox");
		onlyStockCheckBox.addInputChangeListener(this);

		// Rank Field
		rankField = new InputField("rankField");

		// Rank Number Field
		rankNumberField = new NumberInput("rankNumberField");
		rankNumberField.setIntegerPlaces(1);

		// Hits Field
		hitsField = new NumberInput("hitsField");
		hitsField.setIntegerPlaces(5);

		// Begin Location Field
		beginLocationField = new InputField("beginLocationField", null, 12, true);  // max of 12 characters

		// End Location Field
		endLocationField = new InputField("endLocationField", null, 12, true);  // max of 12 characters

		// Include Related Locations
		allRelatedCheckBox = new EclipseCheckBox("allRelatedCheckBox");

		// Include All Location Types
		allLocationCheckBox = new EclipseCheckBox("allLocationCheckBox");
		
		// Include Past Year Locations
		pastYearCheckBox = new EclipseCheckBox("pastYearCheckBox");

		// Price Line Field
		priceLineField = new InputField("PLINE_INPUT", new Validation("PRICE.LINE,1", "MCU"), -1, true, "Multiple Price Lines", "PLINES");
		priceLineField.setEditable(true);
		// Prefilled with every price line from getAllPriceLines, which returns null if that call
		// fails.
		priceLineField.setValue(getAllPriceLines());

		/*******************/
		/* Build Input Set */
		/*****************/
		this.addRequiredField(countIdField, "Count ID Field must be filled in to run.");
		this.addRequiredField(branchField, "Branch Field must be filled in to run.");

		myInputPanel.add(new JLabel("Count#"), countIdRow);
		myInputPanel.add(new JLabel("Title"), titleField);
		myInputPanel.add(new JLabel("Branch"), branchField);
		myInputPanel.add(new JLabel("Product"), productField);
		myInputPanel.add(new JLabel("Sort By"), sortByField);
		myInputPanel.add(new JLabel("Only Stock Items With Activity in Last(days)"), stockDaysField);
		myInputPanel.add(new JLabel("Only Non-Stock Items With Activity in Last(days)"), nonStockDaysField);
		myInputPanel.add(new JLabel("Include Only Stock Items"), onlyStockCheckBox);
		myInputPanel.add(new JLabel("Only Items With Rank (e.g. A,B,C,D,E,F,G)"), rankField);
		myInputPanel.add(new JLabel("Rank Number"), rankNumberField);
		myInputPanel.add(new JLabel("Only Items With Hits Greater Than"), hitsField);
		myInputPanel.add(new JLabel("Begin Location"), beginLocationField);
		myInputPanel.add(new JLabel("End Location"), endLocationField);
		myInputPanel.add(new JLabel("Price Line"), priceLineField);
		myInputPanel.add(new JLabel("Include All Related Locations"), allRelatedCheckBox);
		myInputPanel.add(new JLabel("Include All Location Types"), allLocationCheckBox);
		myInputPanel.add(new JLabel("Include Locations from Past Year"), pastYearCheckBox);
		
		// Only the count ID and buttons are live at first; the count ID handler or the New button
		// enables the rest.
		setInputsEnabled(false);

		this.add(myInputPanel);

	}
	
	/**
	 * Toggles every criteria input but leaves the count ID field and the New and Delete buttons
	 * alone.
	 */
	private void setInputsEnabled(boolean enabled){
		titleField.setEnabled(enabled);
		branchField.setEnabled(enabled);
		productField.setEnabled(enabled);
		sortByField.setEnabled(enabled);
		stockDaysField.setEnabled(enabled);
		nonStockDaysField.setEnabled(enabled);
		onlyStockCheckBox.setEnabled(enabled);
		rankField.setEnabled(enabled);
		rankNumberField.setEnabled(enabled);
		hitsField.setEnabled(enabled);
		beginLocationField.setEnabled(enabled);
		endLocationField.setEnabled(enabled);
		priceLineField.setEnabled(enabled);
		allRelatedCheckBox.setEnabled(enabled);
		allLocationCheckBox.setEnabled(enabled);
		pastYearCheckBox.setEnabled(enabled);
	}



	/******************************************************************/
	/* Adds any required additional optional menu items to the panel */
	/***************************************************************/
	@Override
	protected EMenuItem[] addAdditionalFileMenuItems(){
		// Ctrl+L opens Location Status and Ctrl+D deletes; actionPerformed tells them apart by
		// their action command text. Delete starts disabled.
		item = new EMenuItem[2];
		
		item[0] = new EMenuItem("Location Status", KeyEvent.VK_L);
		item[0].addActionListener(this);
		item[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK,false));
		item[0].setParentPane(this);	
		
		item[1] = new EMenuItem("Delete", KeyEvent.VK_D);
		item[1].addActionListener(this);
		item[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,InputEvent.CTRL_MASK,false));
		item[1].setParentPane(this);
		item[1].setEnabled(false);
		
		return item;
	}
	


	@Override
	public void inputValueChanged(InputChangeEvent event) {
		String phys_id;

		if (event.getSource().equals(countIdField)){
				
				// Inputs are enabled before the lookup, so an ID with no record gets a fresh
				// physArray from initPhysArray and can be filled in as a new count.
				setInputsEnabled(true);
				countIdField.setValue(countIdField.getID().replace("PHYS:",""));
				phys_id = "PHYS:" + countIdField.getDisplayString();
				physArray = Tools.readRecord("WORK.MISC", phys_id);
				if (physArray == null){
					titleField.setValue("");
					branchField.setValue("");
					initPhysArray();
					return;
				}
				// Field 3 of "0" or empty means the count can still be edited; any other value
				// clears the ID and reports it as already updated.
				if (physArray.get(3).equals("0") || physArray.get(3).equals("")){
					// Product IDs in field 8 are converted through Tools.convertIDS before being
					// shown.
					EDynArray productResult = Tools.convertIDS(physArray.get(8), "TPRODUCT;X;1;1");
					titleField.setValue(physArray.get(1));
					branchField.setValue(physArray.get(2));
					productField.setValue(productResult);
					if (!productField.toString().isEmpty())
						onlyStockCheckBox.setEnabled(false);
					hitsField.setValue(physArray.get(9));
					// Once an existing count loads, the ID and branch are locked, New is hidden
					// and both Delete controls become available.
					countIdField.setEditable(false);
					newButton.setVisible(false);
					delButton.setVisible(true);
					item[1].setEnabled(true);
					branchField.setEnabled(false);
				} else {
					countIdField.setValue("");
					EclipseOptionPane.showMessageDialog("", this, "Count Already Updated.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
					countIdField.requestFocus();
				}
		} else if (event.getSource().equals(productField)){
			// Once a product is added, disable onlyStockItems		
			EDynArray tempArray = productField.getValue();
			// Value 2 of the product input decides the state: empty re-enables the stock-only box,
			// anything else disables it.
			if (tempArray.get(2).toString().isEmpty())
				onlyStockCheckBox.setEnabled(true);
			else
				onlyStockCheckBox.setEnabled(false);
		} else if (event.getSource().equals(onlyStockCheckBox)){
			// Checking stock-only locks product entry, so product selection and stock-only exclude
			// each other.
			if ("1".equals(onlyStockCheckBox.getValue()))
				productField.setEditable(false);
			else
				productField.setEditable(true);
		}
		
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Edits from the dialog replace locationStatus only if the user pressed OK and the table
		// changed.
		if (e.getActionCommand().equals("Location Status")){
			MultipleInputDialog mtd = new MultipleInputDialog(
					"actionPerformed", 
					"Location Status Selection",
					new DataValidation(",P - Primary,S - Secondary,F - Floating,R - Remnant,N - Null"), 
					6,
					12);
			mtd.setData(locationStatus);
			String option = mtd.showDialog(this);
			if (option.equals("OK") && mtd.tableHasChanged())
				locationStatus = mtd.getData();
		} else if (e.getSource().equals(newButton)){
			// Inputs are enabled before the call, so they stay enabled even if allocating the ID
			// fails.
			setInputsEnabled(true);
			EclipseSubroutine newIdSubr = new EclipseSubroutine("GET.NEW.ID", 6);
			
			try {
				// Arguments 0, 3 and 5 are set before the call, and the new ID is read back from
				// argument 1.
				newIdSubr.setArg(0, "NEXT.PHYS");
				newIdSubr.setArg(3, "R%6");
				newIdSubr.setArg(5, "YES");
				newIdSubr.call();
				countIdField.setValue(newIdSubr.getArg(1));
				delButton.setVisible(true);
				countIdField.setEditable(false);
				newButton.setVisible(false);
				initPhysArray();
				titleField.requestFocus();
			} catch (SessionException exc){
				EclipseOptionPane.showMessageDialog("", this, "Error getting new ID.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
			}
			
		} else if (e.getSource().equals(delButton) || e.getActionCommand().equals("Delete")){
			int delOpt = EclipseOptionPane.showConfirmDialog("", this, "Are you sure you want to delete this ID?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION);
			
			if (delOpt == EclipseOptionPane.YES_OPTION){
				setInputsEnabled(false);
				EclipseSubroutine delIdSubr = new EclipseSubroutine("PHYS.DELETE", 1);
				
				try {
					delIdSubr.setArg(0, countIdField.getDisplayString());
					delIdSubr.call();
					clearAllFields();
					countIdField.setEditable(true);
					newButton.setVisible(true);
					delButton.setVisible(false);
				} catch (SessionException exc){
					EclipseOptionPane.showMessageDialog("", this, "Error getting new ID.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
				}
				
			}
		}
	}
	
	/**
	 * Starts a new record with field 4 set to today in the format from
	 * ToolsDateTime.convertDateJavaToEclipse and field 5 set to the current user; runReportAllowed
	 * fills fields 1, 2, 8 and 9 later.
	 */
	private void initPhysArray(){
		physArray = new EDynArray();
		physArray.set(4, ToolsDateTime.convertDateJavaToEclipse(new Date()));
		physArray.set(5, EclipseSession.getUserID());
	}




	/*********************************************************/
	/* Check all fields to make sure the report can be run */
	/*******************************************************/
	@Override
	protected boolean runReportAllowed() {
		// Running the report also saves the header: only fields 1, 2, 8 and 9 are overwritten, and
		// the other fields of a loaded record are written back as read.
		boolean retVal = true;
		if (!checkRequiredFields())
			retVal = false;
		else{
			physArray.set(1, titleField.getValue().get(1));
			physArray.set(2, branchField.getValue().get(1));
			physArray.set(8, productField.getValue().get(1));
			physArray.set(9, hitsField.getValue().get(1));
			String physID = "PHYS:" + countIdField.getDisplayString();
			Tools.writeRecord("WORK.MISC", physID, physArray);
			retVal = true;
		}

		return retVal;
	}

	/**********************************************************************************/
	/* This method should set the parameter array to the needed format for the routine */
	/********************************************************************************/
	@Override
	public EDynArray getParameterList() {
		// Position 1 is the count ID and 2 is always "0"; 3 is "LOC" when past-year locations are
		// checked, otherwise empty; 4 is always empty.
		EDynArray retVal;

		retVal = new EDynArray();
		retVal.set(1, countIdField.getDisplayString());
		retVal.set(2, "0");
		
		if (pastYearCheckBox.getValue().equals("1"))
			retVal.set(3, "LOC");
		else
			retVal.set(3, "");
		
		retVal.set(4, "");
		retVal.set(5, sortByField.getValue().get(1));
		retVal.set(6, stockDaysField.getValue().get(1));
		retVal.set(7, nonStockDaysField.getValue().get(1));
		// Price lines go in position 8 only when no product is selected; the products themselves
		// travel in field 8 of the saved record.
		EDynArray products = productField.getValue().get(1);
		if (products.dcount() == 0)
			retVal.set(8, priceLineField.getValue().get(1));
		retVal.set(9, onlyStockCheckBox.getValue());
		// Rank letters and rank number are two subvalues of position 10.
		retVal.set(10, 1, rankField.getValue().get(1));
		retVal.set(10, 2, rankNumberField.getValue().get(1));
		retVal.set(11, beginLocationField.getValue().get(1));
		retVal.set(12, endLocationField.getValue().get(1));
		retVal.set(13, allRelatedCheckBox.getValue());
		retVal.set(14, allLocationCheckBox.getValue());
		retVal.set(15, locationStatus);
		return retVal;
	}

	/*************************************************************/
	/* Returns name of the phantom routine to call for this report */
	/***********************************************************/
	@Override
	protected String getPhantomRoutine() {
		return "PHYS.PH.CONTROL.GEN";
	}

	/**************************************************************/
	/* Returns the title of the report for use in various places */
	/************************************************************/
	@Override
	protected String getReportTitle() {
		return "Generate Control File";
	}

	/********************************************************/
	/* Defines whether the report has the ability to print */
	/******************************************************/
	@Override
	public boolean hasPrintAbility() {
		return false;
	}
	
	/**
	 * Calls PHYS.PLINE.GET.IDS and wraps its argument 0; on SessionException it shows an error
	 * dialog and returns null.
	 */
	protected EDynArray getAllPriceLines() {
		EclipseSubroutine PLSubr = new EclipseSubroutine("PHYS.PLINE.GET.IDS", 1);
		
		try {
			PLSubr.call();
			return new EDynArray(PLSubr.getArg(0));
		} catch (SessionException exc){
			EclipseOptionPane.showMessageDialog("", this, "Error getting new ID.", getTitle() + " Error", JOptionPane.ERROR_MESSAGE);
		}
		return null;
		
	}

}
