/*
 * Provides an editing panel for five string settings held in row 1, columns 1 to 5, of a shared
 * EDynArray. createMainPanel builds the inputs and makes this object their change listener.
 * frameOpened loads the array into the inputs through displayData. inputValueChanged writes each
 * edit back to its column and sets the inherited changed flag. The inputs must exist, via
 * createMainPanel, before either data method runs.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BranchCCNBSIAdditional extends BranchCCAdditional
	implements InputChangeListener
{
	protected EDynArray addl_data;
	protected InputField time_zone;
	protected InputField daylight_savings;
	protected InputField auth_alternate_phone;
	protected InputField primary_phone;
	protected InputField init_string;
	protected boolean view_only;

	public BranchCCNBSIAdditional(EDynArray addl_data, String branch_id,
		boolean view_only)
	{
		super(addl_data, branch_id, view_only);

		this.addl_data = addl_data;
		this.branch_id = branch_id;
		this.view_only = view_only;
	}

	/**
	 * Creates five inputs with identical construction arguments and width 24 and routes each
	 * through initializeInput, so edits reach inputValueChanged. It then stacks them in one
	 * InputPanel in the order of the add calls.
	 */
	protected JPanel createMainPanel()
	{
		JPanel main_panel = new JPanel(new BorderLayout());

		time_zone = new InputField("", null, 35, true); 
		time_zone.setPreferredWidth(24);
		initializeInput(time_zone);

		daylight_savings = new InputField("", null, 35, true); 
		daylight_savings.setPreferredWidth(24);
		initializeInput(daylight_savings);

		auth_alternate_phone = new InputField("", null, 35, true); 
		auth_alternate_phone.setPreferredWidth(24);
		initializeInput(auth_alternate_phone);

		primary_phone = new InputField("", null, 35, true); 
		primary_phone.setPreferredWidth(24);
		initializeInput(primary_phone);

		init_string = new InputField("", null, 35, true); 
		init_string.setPreferredWidth(24);
		initializeInput(init_string);

		InputPanel main_input_panel = new InputPanel();
		// The labels describe expected codes, but nothing in this class checks them: whatever
		// string the field yields is stored unchanged.
		main_input_panel.add("Time Zone (7=MST,6=CEN)", time_zone);
		main_input_panel.add("Daylight Savings (1/0)", daylight_savings);
		main_input_panel.add("Auth Alternate Phone", auth_alternate_phone);
		main_input_panel.add("Primary Phone", primary_phone);
		main_input_panel.add("INIT String", init_string);

		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	private void initializeInput(InputField input)
	{
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	public void frameOpened(EclipseFrameEvent evt)
	{
		super.setReturnValue("");
		displayData();
	}

	private void setChanged(boolean changed)
	{
		super.changed = changed;
	}

	/**
	 * Loads columns 1 to 5 of row 1 in field order, then focuses the time zone field. The indices
	 * must stay aligned with those written in inputValueChanged.
	 */
	protected void displayData()
	{
		time_zone.setValue(addl_data.get(1,1)); 
		daylight_savings.setValue(addl_data.get(1,2));
		auth_alternate_phone.setValue(addl_data.get(1,3)); 
		primary_phone.setValue(addl_data.get(1,4)); 
		init_string.setValue(addl_data.get(1,5)); 

		time_zone.requestFocus();
	}

	/**
	 * Matches the event source against each field with equals and copies that field's getID()
	 * string into its column, e.g. primary_phone into column 4. It then sets the changed flag.
	 * Events from any other source are ignored.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();

		if (src.equals(time_zone)) 
		{
			addl_data.set(1,1, time_zone.getID().toString()); 
			setChanged(true);
		} 
		else if (src.equals(daylight_savings)) 
		{
			addl_data.set(1,2, daylight_savings.getID().toString());
			setChanged(true);
		}
		else if (src.equals(auth_alternate_phone)) 
		{
			addl_data.set(1,3, auth_alternate_phone.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(primary_phone)) 
		{
			addl_data.set(1,4, primary_phone.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(init_string)) 
		{
			addl_data.set(1,5, init_string.getID().toString()); 
			setChanged(true);
		}
	}

}
