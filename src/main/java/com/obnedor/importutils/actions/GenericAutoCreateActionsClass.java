/*
 * Supplies an actions tab with nothing to set: it shows a fixed notice that new records are always
 * generated, saves an empty EDynArray, reads nothing back and never reports an error. Validation
 * therefore returns true without showing any dialog.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GenericAutoCreateActionsClass extends AbstractActionsClass
{
	public GenericAutoCreateActionsClass(ImportMapper mapper)
	{
		super(mapper);
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0; gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets(5,5,5,5);
		actionsPanel.add(new JLabel("New records will always be generated when running the import."),gc); gc.gridy++; 
		// The empty filler label gets weightx 1 so the grid stretches across the width instead of
		// being centred.
		gc.weightx = 1; gc.insets = new Insets(0,0,0,0);
		actionsPanel.add(new JLabel(),gc);
		add(actionsPanel,"North");
	}

	/**
	 * Nothing on this tab is editable and no change listeners are registered, so there is nothing
	 * to mark as changed.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
	}

	@Override
	public boolean doesPanelContainNoErrors(boolean continueAllowed)
	{
		return true;
	}

	@Override
	public void clearDisplay()
	{
		// No-op
	}

	@Override
	public void setPanelData(EDynArray data)
	{
		// No-op
	}

	@Override
	public EDynArray getPanelData()
	{
		return new EDynArray();
	}

	@Override
	public String getDeveloperHelpDetails()
	{
		String desc = "";
		desc = "No actions are saved. When this class is selected, the import routine must\u00fe" +
			"create new records (determing the record IDs on its own).";
		return desc;
	}
}
