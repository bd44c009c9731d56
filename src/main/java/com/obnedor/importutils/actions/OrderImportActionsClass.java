/*
 * Offers one checkbox that chooses whether rows with an unidentified product fall back to a
 * default product, saved as a flag at (1,1,1). Changes mark the mapper changed and validation
 * never fails. Unlike the matrix tab, clearDisplay leaves the checkbox as it is.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class OrderImportActionsClass extends AbstractActionsClass
{
	protected EclipseCheckBox useDfltPrd = new EclipseCheckBox("useDfltPrd","If product in row can't be identified, use 'Default Product If Not Found' control record for it");

	public OrderImportActionsClass(ImportMapper mapper)
	{
		super(mapper);
		useDfltPrd.addInputChangeListener(this);
		mapper.addViewOnlyComponent(useDfltPrd);
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0; gc.gridx = 0; gc.gridy = 0; gc.gridwidth = GridBagConstraints.REMAINDER; gc.insets = new Insets(5,5,5,5);
		actionsPanel.add(useDfltPrd,gc);
		// The panel's own layout is replaced with a SpringLayout and the grid is added without
		// constraints, so it sits at the origin at its preferred size.
		setLayout(new SpringLayout());
		add(actionsPanel);
	}

	public boolean doesPanelContainNoErrors(boolean continueAllowed)
	{
		return true;
	}

	public void setPanelData(EDynArray data)
	{
		useDfltPrd.setSelected(data.toString(1,1,1).equals("1"));
	}

	public EDynArray getPanelData()
	{
		EDynArray data = new EDynArray();
		// Stores "1" when ticked and "" otherwise; reading back only checks for "1".
		data.set(1,1,1,(useDfltPrd.isSelected() ? "1" : ""));
		return data;
	}

	public void clearDisplay()
	{
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		mapper.markChanged();
	}

	@Override
	protected String getDeveloperHelpDetails()
	{
		// No help text is supplied; null is returned instead of a string.
		return null;
	}
}
