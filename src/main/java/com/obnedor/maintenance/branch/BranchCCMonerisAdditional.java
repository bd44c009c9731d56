/*
 * Provides an editing panel for sixteen string settings that live in row 1 of a shared EDynArray,
 * columns 1 to 16. createMainPanel builds one input per column and registers this object as each
 * input's change listener. frameOpened calls displayData, which copies the array into the inputs.
 * Each edit then reaches inputValueChanged, which writes the value back to the same column and
 * raises the inherited changed flag. displayData and inputValueChanged dereference the inputs, so
 * createMainPanel must have run before either is reached.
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

public class BranchCCMonerisAdditional extends BranchCCAdditional
	implements InputChangeListener
{
	/**
	 * This is the same object that is passed to super, so writes made through set here change the
	 * array the caller supplied. Only row 1 is read or written, using columns 1 through 16.
	 */
	protected EDynArray addl_data;
	/**
	 * Each InputField below is tied to one fixed column of row 1. displayData and
	 * inputValueChanged must use the same index for a field, or values will move between columns
	 * when they are saved.
	 */
	protected InputField dna_user_call_address;
	protected InputField user_call_data;
	protected InputField default_operator_id;
	protected InputField default_supervisor_id;
	protected InputField supervisor_pan_number;
	protected InputField visa_merchant_number;
	protected InputField mc_merchant_number;
	protected InputField ax_merchant_number;
	protected InputField disc_merchant_number;
	protected InputField dc_cb_merchant_number;
	protected InputField originator_id;
	protected InputField category_code;
	protected InputField login;
	protected InputField password;
	protected InputField remote_filename;
	protected InputField tax_id;
	protected boolean view_only;

	/**
	 * All three arguments go to super first and are then stored again here; branch_id is assigned
	 * through an inherited field rather than one declared in this class.
	 */
	public BranchCCMonerisAdditional(EDynArray addl_data, String branch_id,
		boolean view_only)
	{
		super(addl_data, branch_id, view_only);

		this.addl_data = addl_data;
		this.branch_id = branch_id;
		this.view_only = view_only;
	}

	/**
	 * Builds sixteen inputs with identical construction arguments and widths and passes each
	 * through initializeInput. They are then laid out in one InputPanel placed in the centre of a
	 * BorderLayout. mc_merchant_number is created before visa_merchant_number, but on screen the
	 * VISA row comes first, because layout follows the add calls and not creation order.
	 */
	protected JPanel createMainPanel()
	{
		JPanel main_panel = new JPanel(new BorderLayout());

		dna_user_call_address = new InputField("", null, 25, true); 
		dna_user_call_address.setPreferredWidth(20);
		initializeInput(dna_user_call_address);

		user_call_data = new InputField("", null, 25, true); 
		user_call_data.setPreferredWidth(20);
		initializeInput(user_call_data);

		default_operator_id = new InputField("", null, 25, true); 
		default_operator_id.setPreferredWidth(20);
		initializeInput(default_operator_id);

		default_supervisor_id = new InputField("", null, 25, true); 
		default_supervisor_id.setPreferredWidth(20);
		initializeInput(default_supervisor_id);

		supervisor_pan_number = new InputField("", null, 25, true); 
		supervisor_pan_number.setPreferredWidth(20);
		initializeInput(supervisor_pan_number);

		mc_merchant_number = new InputField("", null, 25, true); 
		mc_merchant_number.setPreferredWidth(20);
		initializeInput(mc_merchant_number);

		visa_merchant_number = new InputField("", null, 25, true); 
		visa_merchant_number.setPreferredWidth(20);
		initializeInput(visa_merchant_number);

		ax_merchant_number = new InputField("", null, 25, true); 
		ax_merchant_number.setPreferredWidth(20);
		initializeInput(ax_merchant_number);

		disc_merchant_number = new InputField("", null, 25, true); 
		disc_merchant_number.setPreferredWidth(20);
		initializeInput(disc_merchant_number);

		dc_cb_merchant_number = new InputField("", null, 25, true); 
		dc_cb_merchant_number.setPreferredWidth(20);
		initializeInput(dc_cb_merchant_number);

		originator_id = new InputField("", null, 25, true); 
		originator_id.setPreferredWidth(20);
		initializeInput(originator_id);

		category_code = new InputField("", null, 25, true); 
		category_code.setPreferredWidth(20);
		initializeInput(category_code);

		login = new InputField("", null, 25, true); 
		login.setPreferredWidth(20);
		initializeInput(login);

		password = new InputField("", null, 25, true); 
		password.setPreferredWidth(20);
		initializeInput(password);

		remote_filename = new InputField("", null, 25, true); 
		remote_filename.setPreferredWidth(20);
		initializeInput(remote_filename);

		tax_id = new InputField("", null, 25, true); 
		tax_id.setPreferredWidth(20);
		initializeInput(tax_id);

		// Rows appear in the order of these add calls, each with the given label text beside its
		// field.
		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("DNA User Call Address", dna_user_call_address);
		main_input_panel.add("User Call Data (ASCII)", user_call_data);
		main_input_panel.add("Default Operator ID", default_operator_id);
		main_input_panel.add("Default Supervisor ID", default_supervisor_id);
		main_input_panel.add("Supervisor PAN Number", supervisor_pan_number);
		main_input_panel.add("VISA Merchant Number", visa_merchant_number);
		main_input_panel.add("MC Merchant Number", mc_merchant_number);
		main_input_panel.add("AX Merchant Number", ax_merchant_number);
		main_input_panel.add("Disc Merchant Number", disc_merchant_number);
		main_input_panel.add("DC/CB Merchant Number", dc_cb_merchant_number);
		main_input_panel.add("Originator ID", originator_id);
		main_input_panel.add("Category Code", category_code);
		main_input_panel.add("Login", login);
		main_input_panel.add("Password", password);
		main_input_panel.add("Remote Filename", remote_filename);
		main_input_panel.add("Tax ID", tax_id);

		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	/**
	 * Registering this object as listener is what routes every edit into inputValueChanged.
	 * Without this call a field would display data but never save changes back to addl_data.
	 */
	private void initializeInput(InputField input)
	{
		input.addInputChangeListener(this);
		addViewOnlyComponent(input);
	}

	/**
	 * Each time the frame opens, the return value is reset to an empty string and every field is
	 * refilled from addl_data, so the screen shows the array as it stands at that moment.
	 */
	public void frameOpened(EclipseFrameEvent evt)
	{
		super.setReturnValue("");
		displayData();
	}

	/**
	 * The flag lives in the superclass. This class only ever passes true, so nothing here clears
	 * it once an edit has occurred.
	 */
	private void setChanged(boolean changed)
	{
		super.changed = changed;
	}

	/**
	 * Copies row 1, columns 1 to 16, into the fields in column order. For example, column 6 fills
	 * the VISA field and column 7 the MC field, matching the indices inputValueChanged writes to.
	 * Focus then moves to the first field.
	 */
	protected void displayData()
	{
		dna_user_call_address.setValue(addl_data.get(1,1)); 
		user_call_data.setValue(addl_data.get(1,2)); 
		default_operator_id.setValue(addl_data.get(1,3)); 
		default_supervisor_id.setValue(addl_data.get(1,4)); 
		supervisor_pan_number.setValue(addl_data.get(1,5)); 
		visa_merchant_number.setValue(addl_data.get(1,6));
		mc_merchant_number.setValue(addl_data.get(1,7)); 
		ax_merchant_number.setValue(addl_data.get(1,8)); 
		disc_merchant_number.setValue(addl_data.get(1,9)); 
		dc_cb_merchant_number.setValue(addl_data.get(1,10)); 
		originator_id.setValue(addl_data.get(1,11)); 
		category_code.setValue(addl_data.get(1,12)); 
		login.setValue(addl_data.get(1,13)); 
		password.setValue(addl_data.get(1,14)); 
		remote_filename.setValue(addl_data.get(1,15)); 
		tax_id.setValue(addl_data.get(1,16)); 

		dna_user_call_address.requestFocus();
	}

	/**
	 * Finds the edited field by comparing the event source against each field with equals. It
	 * stores that field's getID() value as a string in the column displayData read it from, then
	 * marks the data changed. For example, an edit to tax_id lands in column 16. A source matching
	 * no field falls through with no write and no change flag.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();

		if (src.equals(dna_user_call_address)) 
		{
			addl_data.set(1,1, dna_user_call_address.getID().toString()); 
			setChanged(true);
		} 
		else if (src.equals(user_call_data)) 
		{
			addl_data.set(1,2, user_call_data.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(default_operator_id)) 
		{
			addl_data.set(1,3, default_operator_id.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(default_supervisor_id)) 
		{
			addl_data.set(1,4, default_supervisor_id.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(supervisor_pan_number)) 
		{
			addl_data.set(1,5, supervisor_pan_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(visa_merchant_number)) 
		{
			addl_data.set(1,6, visa_merchant_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(mc_merchant_number)) 
		{
			addl_data.set(1,7, mc_merchant_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(ax_merchant_number)) 
		{
			addl_data.set(1,8, ax_merchant_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(disc_merchant_number)) 
		{
			addl_data.set(1,9, disc_merchant_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(dc_cb_merchant_number)) 
		{
			addl_data.set(1,10, dc_cb_merchant_number.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(originator_id)) 
		{
			addl_data.set(1,11, originator_id.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(category_code)) 
		{
			addl_data.set(1,12, category_code.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(login)) 
		{
			addl_data.set(1,13, login.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(password)) 
		{
			addl_data.set(1,14, password.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(remote_filename)) 
		{
			addl_data.set(1,15, remote_filename.getID().toString()); 
			setChanged(true);
		}
		else if (src.equals(tax_id)) 
		{
			addl_data.set(1,16, tax_id.getID().toString()); 
			setChanged(true);
		}
	}

}
