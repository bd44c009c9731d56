/*
 * Builds the actions panel for a pricing import, with three independent checkboxes: use only the
 * first of several effective dates, override values for a date that is found, and run a preview
 * report. Each checkbox maps to EDynArray position (1,n,1), holding "1" when checked and ""
 * otherwise. setPanelData, getPanelData and clearDisplay each set all three checkboxes, so saving
 * and then loading restores the same state. Any change marks the mapper changed, and no
 * combination of options is rejected.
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

public class PricingImportActionsClass extends AbstractActionsClass {

	private EclipseCheckBox useFirstDateOnly = new EclipseCheckBox("first_date",
			"If multiple effective dates are found during the import, only use the first date");
	private EclipseCheckBox overrideIfDateFound = new EclipseCheckBox("override_date",
			"If the specified effective date is found, override the values (if any) for that date");
	private EclipseCheckBox runInPreviewMode = new EclipseCheckBox("preview",
			"Preview Pricing Import by generating a report for the Hold File");

	public PricingImportActionsClass(final ImportMapper mapper) {
		super(mapper);

		useFirstDateOnly.addInputChangeListener(this);
		overrideIfDateFound.addInputChangeListener(this);
		runInPreviewMode.addInputChangeListener(this);

		mapper.addViewOnlyComponent(useFirstDateOnly);
		mapper.addViewOnlyComponent(overrideIfDateFound);
		mapper.addViewOnlyComponent(runInPreviewMode);


		// Stacks the checkboxes in rows 0 to 2 of a single column, then adds the filler row below
		// them.
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.insets = new Insets(5, 5, 5, 5);
		actionsPanel.add(useFirstDateOnly, gc);

		gc.gridy++;
		actionsPanel.add(overrideIfDateFound, gc);
		
		gc.gridy++;
		actionsPanel.add(runInPreviewMode, gc);
		
		//Blank filler label takes up the remaining horizontal space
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
		// Any stored value other than "1", including an empty one, unchecks the box, so a load
		// fully replaces the earlier state.
		useFirstDateOnly.setSelected(data.toString(1, 1, 1).equals("1"));
		overrideIfDateFound.setSelected(data.toString(1, 2, 1).equals("1"));
		runInPreviewMode.setSelected(data.toString(1, 3, 1).equals("1"));
	}

	@Override
	public EDynArray getPanelData() {
		EDynArray data = new EDynArray();
		// Unchecked boxes are written as "", so all three positions are always set; for example,
		// only preview checked gives "", "" and "1".
		data.set(1, 1, 1, useFirstDateOnly.isSelected() ? "1" : "");
		data.set(1, 2, 1, overrideIfDateFound.isSelected() ? "1" : "");
		data.set(1, 3, 1, runInPreviewMode.isSelected() ? "1" : "");
		return data;
	}

	@Override
	public void clearDisplay() {
		useFirstDateOnly.setSelected(false);
		overrideIfDateFound.setSelected(false);
		runInPreviewMode.setSelected(false);
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		mapper.markChanged();
	}

	@Override
	protected String getDeveloperHelpDetails() {
		String desc = "";

		desc = "If @AM1,@VM1 = \"1\" Then \"If multiple dates are found [...] use the first date for the Price Line\"\u00feIf @AM2,@VM1 = \"1\" Then \"If the specified date is found, override the value for that date\"\u00feIf @AM3,@VM1 = \"1\" Then \"Preview Pricing Import by generating a report for the Hold File\"";

		return desc;
	}

}
