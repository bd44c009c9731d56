/*
 * Offers one checkbox that chooses whether an import overwrites matrix cells that already exist,
 * saved as a single flag at (1,1,1). Edits to the checkbox mark the mapper changed, validation
 * never fails, and clearDisplay unticks the box.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class MatrixImportActionsClass extends AbstractActionsClass
{
	private EclipseCheckBox updateExisting = new EclipseCheckBox("update_existing","If an existing matrix cell is found, update it with the new spreadsheet information");
	
	public MatrixImportActionsClass(ImportMapper mapper)
	{
		super(mapper);
		updateExisting.addInputChangeListener(this);
		mapper.addViewOnlyComponent(updateExisting);
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// The filler label below spans two columns with weightx 1, so the grid spreads to the full
		// width.
		gc.weightx = 0; gc.gridx = 0; gc.gridy = 0; gc.gridwidth = 1; gc.insets = new Insets(5,5,5,5);
		actionsPanel.add(updateExisting,gc); gc.gridy++; 
		gc.weightx = 1; gc.gridwidth = 2; gc.insets = new Insets(0,0,0,0);
		actionsPanel.add(new JLabel(),gc);
		add(actionsPanel,"North");
	}

	public boolean doesPanelContainNoErrors(boolean continueAllowed)
	{
		return true;
	}

	public void setPanelData(EDynArray data)
	{
		updateExisting.setSelected(data.toString(1,1,1).equals("1"));
	}

	public EDynArray getPanelData()
	{
		EDynArray data = new EDynArray();
		// An unticked box is saved as an empty string rather than "0"; setPanelData treats
		// anything other than "1", including "" and "0", as unticked.
		data.set(1,1,1,(updateExisting.isSelected() ? "1" : ""));
		return data;
	}

	public void clearDisplay()
	{
		updateExisting.setSelected(false);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		mapper.markChanged();
	}

	@Override
	protected String getDeveloperHelpDetails()
	{
		String desc = "";
		desc = "If @AM1,@VM1 = \"1\" Then \"If an existing matrix cell is found, update it with the new spreadsheet information\"";
		return desc;
	}
}
