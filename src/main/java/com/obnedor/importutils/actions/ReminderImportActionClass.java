/*
 * Builds the actions panel for a reminder import, with one checkbox that asks whether a product's
 * existing reminder should be replaced. The checkbox is stored at EDynArray position (1,1,1) as
 * "1" when checked and "" otherwise, and setPanelData reads it back with an exact comparison.
 * Changes mark the mapper changed, and validation always passes.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ReminderImportActionClass extends AbstractActionsClass {

	private EclipseCheckBox replaceProdRem = new EclipseCheckBox("replaceProdRem",
			"If product already has a reminder, replace?");

	public ReminderImportActionClass(final ImportMapper mapper) {
		super(mapper);

		replaceProdRem.addInputChangeListener(this);

		mapper.addViewOnlyComponent(replaceProdRem);

		// Places the checkbox in row 0, with the empty label below it set to weightx 1.0 so it
		// takes the spare width.
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.insets = new Insets(5, 5, 5, 5);
		actionsPanel.add(replaceProdRem, gc);
		
		gc.gridy++;
		gc.weightx = 1.0;
		gc.gridwidth = 2;
		gc.insets = new Insets(0, 0, 0, 0);
		actionsPanel.add(new JLabel(), gc);


		add(actionsPanel, BorderLayout.NORTH);
	}

	@Override
	public boolean doesPanelContainNoErrors(boolean continueAllowed) {
		return true;
	}
	
	@Override
	public void setPanelData(EDynArray data) {
		// Only an exact "1" checks the box; an empty or missing value unchecks it.
		replaceProdRem.setSelected(data.toString(1, 1, 1).equals("1"));
	}

	@Override
	public EDynArray getPanelData() {
		EDynArray data = new EDynArray();
		// Writes "" rather than leaving the position unset, so (1,1,1) is always present in the
		// result.
		data.set(1, 1, 1, replaceProdRem.isSelected() ? "1" : "");
		return data;
	}

	@Override
	public void clearDisplay() {
		replaceProdRem.setSelected(false);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		mapper.markChanged();
	}

	@Override
	protected String getDeveloperHelpDetails() {
		String desc = "";

		desc = "If @AM1,@VM1 = \"1\" Then \"If product already has a reminder, replace it, if not then add a new reminder";

		return desc;
	}


}
