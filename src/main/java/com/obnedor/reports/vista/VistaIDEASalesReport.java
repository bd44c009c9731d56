package com.obnedor.reports.vista;

import com.obnedor.EDynArray;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <h3>VistaIDEASalesReport</h3>
 * 
 * <p>Description:</p>
 * 
 * <p>The purpose of this report is to allow entry of various fields used in the
 * &quot;Vista / IDEA Sales Report&quot;.  There are three editable fields on
 * this report: Branch/Territory, Start Date and End Date.</p>
 * 
 * <p>Branch/Territory and Dates are required fields.</p>
 *
 */

public class VistaIDEASalesReport extends AbstractReportPane {
	
	//region Constants

	/** Constant revision. */
	private static final long serialVersionUID = 1487852922893816560L;

	//endregion
	
	//region Class Members
	
	/** Branch input field. */
	private BranchInputField branchInputField = null;
	
	/** Start date input field. */
	private DateInput startDateInputField = null;
	
	/** End date input field. */
	private DateInput endDateInputField= null;
	
	//endregion
	
	//region Constructors
    
	/**
	 * Default constructor. 
	 */
	public VistaIDEASalesReport() {		
		// Passes NO_SELECTION_TYPE, so this pane runs from its input fields alone.
		super(NO_SELECTION_TYPE);
	}

	//endregion
	
	//region AbstractReportPane Methods
	
	@Override
	protected void buildComponents() {
		
		//Position layout and add components
		this.setLayout(new BorderLayout());
		// The panel goes to NORTH so it keeps its preferred height instead of stretching to fill
		// the pane.
		this.add(initComponents(), BorderLayout.NORTH);
	}

	@Override
	protected String getReportTitle() {
		
		return "Vista / IDEA Sales Report";
	}

	@Override
	protected String getPhantomRoutine() {
		
		return "VISTA.PHR.SALES";
	}
	
	//endregion
	
	//region Methods
	
	/**
	 * Initializes components
	 * 
	 * @return the JPanel element
	 */
	private JPanel initComponents() 
	{
		// Allocate Section
		branchInputField = new BranchInputField("AllBranchTerritory",10, 1,false,false);
		branchInputField.setAsInitialIDField(true);
		// Each field gets the same preferred size so the three rows line up.
		branchInputField.setPreferredSize(new Dimension(10, 25));
		
		startDateInputField = new DateInput("Start Date", true);
		startDateInputField.setPreferredSize(new Dimension(10, 25));
		
		endDateInputField = new DateInput("End Date",true);
		endDateInputField.setPreferredSize(new Dimension(10, 25));
		
		// The verifier registers itself against both date fields and this pane, so no reference to
		// it needs to be kept.
		new StartEndDateVerifier(startDateInputField, endDateInputField, this);
		
		// Make requireds
		addRequiredField(branchInputField, "Branch is a required field.");
		addRequiredField(startDateInputField, "Start Date is a required field.");
		addRequiredField(endDateInputField, "End Date is a required field.");
		
		// Layout
		InputPanel inputPanel = new InputPanel();
		// A width of -1 leaves the minimum width to the layout and fixes only the minimum height
		// of 100.
		inputPanel.setMinimumSize(new Dimension(-1, 100));
		inputPanel.add(new JLabel("Br/Tr/All"), branchInputField);
		inputPanel.add(new JLabel("Start Date"), startDateInputField);
		inputPanel.add(new JLabel("End Date"), endDateInputField);
		
		return inputPanel;
	}
	
	@Override
	protected boolean runReportAllowed() {
		
		return checkRequiredFields();		
	}

	/**
	 * The order is fixed by the phantom routine: 1 branch ID, 2 start date, 3 end date.
	 */
	@Override
	protected EDynArray getParameterList() {

		EDynArray parameterListArray = new EDynArray();
		parameterListArray.set(1, branchInputField.getID());
		parameterListArray.set(2, startDateInputField.getID());
		parameterListArray.set(3, endDateInputField.getID());
		
		return parameterListArray;
	}
	
	//endregion
}
