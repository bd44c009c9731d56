package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/***************************************************************************
 * Class name: BranchCCFDMSAdditional
 *
 * Description: Instance of an additional screen that accommodates the First Data Merchant Systems additional fields.
 *
 ***************************************************************************/
public class BranchCCFDMSAdditional extends BranchCCAdditional
		implements InputChangeListener {

	// --- Instance data
	protected EDynArray addl_data;
	/**
	 * AMEX merchant number is stored in value 1 and Discover merchant number in value 2 of
	 * attribute 1 of the C&CD add'l data.
	 */
	protected InputField amex_merchant_number, disc_merchant_number;
	/**
	 * addl_data and view_only hide the base class fields of the same name, so code in this class
	 * reads these copies.
	 */
	protected boolean view_only;

	// --- Constructor
	/*************************************************************************/
	/* Constructor takes the C&CD add'l data, BRANCH.ID and the "view-only" flag.   
	 */
	/*************************************************************************/
	public BranchCCFDMSAdditional(EDynArray addl_data, String branch_id, boolean view_only) {
		super(addl_data, branch_id, view_only);

		// Store the parameters for future use
		this.addl_data = addl_data;
		// branch_id is not redeclared here, so this sets the base class field.
		this.branch_id = branch_id;
		this.view_only = view_only;
	}

	/*************************************************************************/
	/* Creates the panel with input fields for AMEX merchant number and Discover merchant number.         
	 */
	/*************************************************************************/
	@Override
	protected JPanel createMainPanel() {
		// Create the main panel
		JPanel main_panel = new JPanel(new BorderLayout());

		// Create and initialize the fields
		amex_merchant_number = new InputField("", null, 30, true);
		// Both fields use the same constructor settings and a preferred width of 20.
		amex_merchant_number.setPreferredWidth(20);
		initializeInput(amex_merchant_number);
		disc_merchant_number = new InputField("", null, 30, true);
		disc_merchant_number.setPreferredWidth(20);
		initializeInput(disc_merchant_number);

		// Add the labels and components to a panel, and add that to the main panel
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("AMEX Merchant Number", amex_merchant_number);
		main_input_panel.add("Discover Merchant Number", disc_merchant_number);
		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	/*************************************************************************/
	/* Initializes an InputField.        
	 */
	/*************************************************************************/
	private void initializeInput(InputField input) {
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	/*************************************************************************/
	/* Displays data when the frame is first opened.         
	 */
	/*************************************************************************/
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Reset the return value from the dialog and display the data
		setReturnValue("");
		// The return value is cleared on every open, before the stored values are shown.
		displayData();
	}

	/*************************************************************************/
	/* Allows setting of the "changed" flag. 
	 */
	/*************************************************************************/
	private void setChanged(boolean changed) {
		this.changed = changed;
	}

	/*************************************************************************/
	/* Displays data from the C&CD add'l data. 
	 */
	/*************************************************************************/
	@Override
	protected void displayData() {
		// These positions must match those written in inputValueChanged.
		amex_merchant_number.setValue(addl_data.get(1,1));
		disc_merchant_number.setValue(addl_data.get(1,2));

		// Position the cursor at the beginning of the AMEX merchant number
		amex_merchant_number.requestFocus();
	}

	/*************************************************************************/
	/* Handles data changes to any component on the screen. For changes to ID, 
	 * immediately saves it in the C&CD add'l data.       
	 */
	/*************************************************************************/
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		// If the AMEX merchant number has changed update the add'l data
		if (src.equals(amex_merchant_number)) {
			// Unlike the ID screens, merchant numbers are stored as typed, without trimming. Every
			// edit marks the screen changed.
			addl_data.set(1,1, amex_merchant_number.getID().toString());
			setChanged(true);
		}

		// If the Discover merchant number has changed update the add'l data
		else if (src.equals(disc_merchant_number)) {
			addl_data.set(1,2, disc_merchant_number.getID().toString());
			setChanged(true);
		}
	}
}
