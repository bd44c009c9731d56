package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Screen for EPX settings: terminal ID, group ID and Epicor ID in values 1 to 3 of attribute 1 of
 * the C&CD add'l data.
 */
public class BranchCCEPXAdditional extends BranchCCAdditional
		implements InputChangeListener {
	
	// --- Instance data
	protected EDynArray addl_data;
	/**
	 * addl_data and view_only here hide the base class fields of the same name, so code in this
	 * class reads these copies.
	 */
	protected InputField terminal_ID, group_ID, epicor_ID;
	protected boolean view_only;

	// --- Constructor
	/*************************************************************************/
	/* Constructor takes the C&CD add'l data, BRANCH.ID and the "view-only" flag.   
	 */
	/*************************************************************************/
	public BranchCCEPXAdditional(EDynArray addl_data, String branch_id, boolean view_only) {
		super(addl_data, branch_id, view_only);
		
		// Store the parameters for future use
		this.addl_data = addl_data;
		// branch_id is not redeclared here, so this sets the base class field.
		this.branch_id = branch_id;
		this.view_only = view_only;
	}

	/*************************************************************************/
	/* Creates the panel with input fields for terminal ID, Group ID and Epicor ID.         
	 */
	/*************************************************************************/
	@Override
	protected JPanel createMainPanel() {
		// Create the main panel
		JPanel main_panel = new JPanel(new BorderLayout());

		// Create and initialize the fields
		terminal_ID = new InputField("", null, 30, true);
		// All three fields use the same constructor settings and a preferred width of 20.
		terminal_ID.setPreferredWidth(20);
		initializeInput(terminal_ID);
		group_ID = new InputField("", null, 30, true);
		group_ID.setPreferredWidth(20);
		initializeInput(group_ID);
		epicor_ID = new InputField("", null, 30, true);
		epicor_ID.setPreferredWidth(20);
		initializeInput(epicor_ID);

		// Add the labels and components to a panel, and add that to the main panel
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("Terminal ID", terminal_ID);
		main_input_panel.add("Group ID", group_ID);
		main_input_panel.add("Epicor ID", epicor_ID);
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
		terminal_ID.setValue(addl_data.get(1,1));
		group_ID.setValue(addl_data.get(1,2));
		epicor_ID.setValue(addl_data.get(1,3));

		// Position the cursor at the beginning of the ID
		terminal_ID.requestFocus();
	}

	/*************************************************************************/
	/* Handles data changes to any component on the screen. For changes to ID, 
	 * immediately saves it in the C&CD add'l data.       
	 */
	/*************************************************************************/
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();

		// If the terminal ID has changed update the add'l data
		if (src.equals(terminal_ID)) {
			// Edits are trimmed before storing, so leading or trailing blanks never reach the
			// add'l data. The changed flag is set even when the value is unchanged.
			addl_data.set(1,1, terminal_ID.getID().trim());
			setChanged(true);
		}

		// If the group ID has changed update the add'l data
		else if (src.equals(group_ID)) {
			addl_data.set(1,2, group_ID.getID().trim());
			setChanged(true);
		}
		
		// If epicor ID has changed update the add'l data
		else if (src.equals(epicor_ID)) {
			addl_data.set(1,3, epicor_ID.getID().trim());
			setChanged(true);
		}
	}
}
