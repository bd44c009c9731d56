/*
 * Collects parameters for the PHYS.PHR.VERIFY report. Entering a count ID reads that count's
 * header from WORK.MISC and fills the read-only title, branch and last-control fields. It also
 * offers an Aisle page break only when the branch's location layout control record has a nonzero
 * sixth value. Before running, runReportAllowed checks the control range against those loaded
 * values, and getParameterList passes count ID, sort order, range and page-break choice in
 * positions 1 to 5.
 */
package com.obnedor.reports.physical;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Report: PHYS.PHR.VERIFY
 */
public class LoadInVerificationReport 
	extends AbstractReportPane 
{

	/**
	 * Title and last control are read-only and are filled only by inputValueChanged when the count
	 * ID changes.
	 */
	private InputField countIdField,
		titleField,
		lastControlField,
		sortByField,
		pageBreakField;

	private BranchInputField branchField;

	private NumberInput startControlField,
		endControlField;
	

	 
	/**
	 * @see com.obnedor.AbstractContentPane#buildComponents()
	 */
	protected void buildComponents() {
		InputPanel inputPanel = new InputPanel();
		
		setLayout(new BorderLayout(5,5));
		setBorder(BorderFactory.createEmptyBorder(6,5,5,5));
		
		// The validation looks up WORK.MISC keys carrying a PHYS: prefix, while the field itself
		// holds the bare ID.
		countIdField = new InputField("CountID", new Validation("WORK.MISC,1,,PHYS:",""), 10, false);
		countIdField.setAsInitialIDField(true);
		countIdField.addInputChangeListener(this);
		titleField = new InputField("Title");
		titleField.setEditable(false);
		branchField = new BranchInputField("branchField", 30, -1, false, false);
		branchField.setEditable(false);
		lastControlField = new InputField("LastControl");
		lastControlField.setEditable(false);
		sortByField = new InputField("SortBy", new DataValidation(",Ctrl#,Price Line By Description,Location by Ctrl#,Location by PLine by Desc,Location by PLine by SellGroup,Location by Description"), 30, true);
		sortByField.setValue("Ctrl#");
		sortByField.addInputChangeListener(this);
		startControlField = new NumberInput("StartControl");
		endControlField = new NumberInput("EndControl");
		// The starting options omit Aisle; inputValueChanged adds it once a count whose branch
		// layout allows it is loaded.
		pageBreakField = new InputField("PageBreak", new DataValidation(",No Page Break,Line"), 20, true);
		pageBreakField.setValue("No Page Break");
		// Nulls are refused, so the page-break parameter always carries one of the listed choices.
		pageBreakField.setNullsAllowed(false);
		
		inputPanel.add(new JLabel("Count ID #"), countIdField);
		inputPanel.add(new JLabel("Title"), titleField);
		inputPanel.add(new JLabel("Branch"), branchField);
		inputPanel.add(new JLabel("Last Control #"), lastControlField);
		inputPanel.add(new JLabel("Sort By"), sortByField);
		inputPanel.add(new JLabel("Start Control #"), startControlField);
		inputPanel.add(new JLabel("End Control #"), endControlField);
		inputPanel.add(new JLabel("Page Break on Line"), pageBreakField);
		
		add(inputPanel);
	}

	/**
	 * @see com.obnedor.reports.AbstractReportPane#getPhantomRoutine()
	 */
	protected String getPhantomRoutine() {
		return "PHYS.PHR.VERIFY";
	}

	/**
	 * @see com.obnedor.reports.AbstractReportPane#getReportTitle()
	 */
	protected String getReportTitle() {
		return "Load-In Verification Report";
	}

	/**
	 * @see com.obnedor.inputs.InputChangeListener#inputValueChanged(com.obnedor.inputs.InputChangeEvent)
	 */
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(countIdField)) {
			String lookupID = countIdField.getID();
			
			// Normalises both ways: typing PHYS:123 resets the field to 123 and looks up PHYS:123,
			// while typing 123 also looks up PHYS:123.
			if (lookupID.startsWith("PHYS:"))
				countIdField.setID(lookupID.substring(5));
			else
				lookupID = "PHYS:" + lookupID;
			
			// read the load in header record
			EDynArray retArray = Tools.readRecord("WORK.MISC", lookupID);
			// An unknown count clears the three display fields and leaves the page-break options
			// as they were.
			if (retArray == null) {
				titleField.setValue("");
				branchField.setValue("");
				lastControlField.setValue("");
				return;
			} 
			else {
				titleField.setValue(retArray.get(1));
				branchField.setValue(retArray.get(2));
				// Position 6 minus one is shown, so a stored 501 displays Last Control 500; a
				// blank position leaves the field blank.
				if (!retArray.get(6).toString().equals(""))
					lastControlField.setValue(Integer.toString(retArray.toInt(6) - 1));
				else
					lastControlField.setValue("");
			}
			
			// Get the locations layout field in position 6.  If it is
			// non-zero, then add Aisle as a page break option.
			// Else, remove the aisle option
			EDynArray ctrlRec = Tools.readControlRecord("PROD.LOCATION.LAYOUT~" + retArray.toString(2));
			// The layout is read for the branch in position 2. A zero drops Aisle and resets a
			// selected Aisle to No Page Break, so the field never holds an option that is no
			// longer offered.
			if (ctrlRec.toDouble(6, 1) == 0.0)
			{
				pageBreakField.setValidation(new DataValidation(",No Page Break,Line"));
				if ("Aisle".equals(pageBreakField.getID()))
					pageBreakField.setValue("No Page Break");
			}
			else
			{
				pageBreakField.setValidation(new DataValidation(",No Page Break,Line,Aisle"));				
			}
		}
	}

	/**  
	 * check that the control number range is filled in and valid
	 * @see com.obnedor.reports.AbstractReportPane#runReportAllowed()
	 */
	protected boolean runReportAllowed() {
		boolean retVal = true;

		String errorMessage = "The following problems are preventing the report from running:";
		
		if (startControlField.getID().equals("")) {
			errorMessage += "\n\tMissing required field: Start Control #";
			retVal = false;
		}
		if (endControlField.getID().equals("")) {
			errorMessage += "\n\tMissing required field: End Control #";
			retVal = false;
		}
		// Equal values pass, so a range of 100 to 100 is accepted.
		if (startControlField.getLongValue() > endControlField.getLongValue()) {
			errorMessage += "\n\tStart Control must be less than End Control";
			retVal = false;
		}
		// A blank Last Control skips this check; otherwise it holds a whole number.
		if (!lastControlField.getID().equals("") && endControlField.getLongValue() > Integer.parseInt(lastControlField.getID())) {
			// An End Control equal to Last Control passes: end 500 with last 500 is allowed.
			errorMessage += "\n\tEnd Control must be less than Last Control";
			retVal = false;
		}
		
		return retVal;
	}

	
	/**
	 * @see com.obnedor.reports.AbstractReportPane#getParameterList()
	 */
	public EDynArray getParameterList() {
		// Each entry is the field's raw ID string, so a blank field yields an empty entry in its
		// position.
		EDynArray retVal = new EDynArray();
		retVal.set(1,countIdField.getID());
		retVal.set(2,sortByField.getID());
		retVal.set(3,startControlField.getID());
		retVal.set(4,endControlField.getID());
		retVal.set(5,pageBreakField.getID());
		return retVal;
	}		

}
