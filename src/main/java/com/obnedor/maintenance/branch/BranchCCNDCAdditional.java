/*
 * Provides an editing panel for six string settings kept in row 1, columns 1 to 6, of a shared
 * EDynArray. createMainPanel creates the inputs, registers this object as their listener and lays
 * them out. frameOpened loads the array into them through displayData. Each edit flows through
 * inputValueChanged back into the same column and sets the inherited changed flag. The inputs are
 * created only in createMainPanel, so that method must run before any data is displayed or
 * changed.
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

public class BranchCCNDCAdditional extends BranchCCAdditional
	implements InputChangeListener
{
	protected EDynArray addl_data;
	protected InputField vi_mc_merchant_number;
	protected InputField ax_merchant_number;
	protected InputField ds_merchant_number;
	protected InputField dc_cb_merchant_number;
	protected InputField authorize_term_id;
	protected InputField settlement_term_id;
	protected boolean view_only;

	public BranchCCNDCAdditional(EDynArray addl_data, String branch_id,
		boolean view_only)
	{
		super(addl_data, branch_id, view_only);

		this.addl_data = addl_data;
		this.branch_id = branch_id;
		this.view_only = view_only;
	}

	/**
	 * Builds six inputs with identical construction arguments and preferred width 15 and routes
	 * each through initializeInput, so every edit reaches inputValueChanged. They are then placed
	 * in one InputPanel whose row order follows the add calls, with the panel set in the centre of
	 * a BorderLayout.
	 */
	protected JPanel createMainPanel()
	{
		JPanel main_panel = new JPanel(new BorderLayout());

		vi_mc_merchant_number = new InputField("", null, 20, true); 
		vi_mc_merchant_number.setPreferredWidth(15);
		initializeInput(vi_mc_merchant_number);

		ax_merchant_number = new InputField("", null, 20, true); 
		ax_merchant_number.setPreferredWidth(15);
		initializeInput(ax_merchant_number);

		ds_merchant_number = new InputField("", null, 20, true); 
		ds_merchant_number.setPreferredWidth(15);
		initializeInput(ds_merchant_number);

		dc_cb_merchant_number = new InputField("", null, 20, true); 
		dc_cb_merchant_number.setPreferredWidth(15);
		initializeInput(dc_cb_merchant_number);

		authorize_term_id = new InputField("", null, 20, true); 
		authorize_term_id.setPreferredWidth(15);
		initializeInput(authorize_term_id);

		settlement_term_id = new InputField("", null, 20, true); 
		settlement_term_id.setPreferredWidth(15);
		initializeInput(settlement_term_id);

		InputPanel main_input_panel = new InputPanel();
		main_input_panel.add("VI/MC Merchant Number", vi_mc_merchant_number);
		main_input_panel.add("AX Merchant Number", ax_merchant_number);
		main_input_panel.add("DS Merchant Number", ds_merchant_number);
		main_input_panel.add("DC/CB Merchant Number", dc_cb_merchant_number);
		main_input_panel.add("Authorize Terminal ID", authorize_term_id);
		main_input_panel.add("Settlement Terminal ID", settlement_term_id);

		main_panel.add(main_input_panel, BorderLayout.CENTER);

		return main_panel;
	}

	/**
	 * Without the listener registration, a field would show loaded data but its edits would never
	 * reach addl_data or set the changed flag.
	 */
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

	/**
	 * Sets the superclass's changed flag. Only true is ever passed in this class, so it stays
	 * raised after the first edit.
	 */
	private void setChanged(boolean changed)
	{
		super.changed = changed;
	}

	/**
	 * Loads row 1, columns 1 to 6, into the fields in the same order they are laid out: column 1
	 * fills the VI/MC field and column 6 the settlement terminal field. Focus then moves to the
	 * first field.
	 */
	protected void displayData()
	{
		vi_mc_merchant_number.setValue(addl_data.get(1,1)); 
		ax_merchant_number.setValue(addl_data.get(1,2));
		ds_merchant_number.setValue(addl_data.get(1,3));
		dc_cb_merchant_number.setValue(addl_data.get(1,4));
		authorize_term_id.setValue(addl_data.get(1,5));
		settlement_term_id.setValue(addl_data.get(1,6));

		vi_mc_merchant_number.requestFocus();
	}

	/**
	 * Finds the edited field by equals against each field in turn and writes its getID() string to
	 * the column displayData read it from, e.g. authorize_term_id into column 5. It then sets the
	 * changed flag. An event whose source is none of the six fields changes nothing.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object src = evt.getSource();

		if (src.equals(vi_mc_merchant_number)) 
		{
			addl_data.set(1,1, vi_mc_merchant_number.getID().toString()); 
			setChanged(true);
		} 
		else if (src.equals(ax_merchant_number)) 
		{
			addl_data.set(1,2, ax_merchant_number.getID().toString());
			setChanged(true);
		}
		else if (src.equals(ds_merchant_number)) 
		{
			addl_data.set(1,3, ds_merchant_number.getID().toString());
			setChanged(true);
		}
		else if (src.equals(dc_cb_merchant_number)) 
		{
			addl_data.set(1,4, dc_cb_merchant_number.getID().toString());
			setChanged(true);
		}
		else if (src.equals(authorize_term_id)) 
		{
			addl_data.set(1,5, authorize_term_id.getID().toString());
			setChanged(true);
		}
		else if (src.equals(settlement_term_id)) 
		{
			addl_data.set(1,6, settlement_term_id.getID().toString());
			setChanged(true);
		}
	}

}
