package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Condition panel that holds only the "always execute" checkbox. Ticking or unticking it writes
 * straight through to fieldConfig.
 */
public class GeneralConditionPanel extends AbstractConditionPanel
{
	private EclipseCheckBox executedBox; // Used for determining whether or not to always execute the condition statement

	public GeneralConditionPanel(ContentPane parent, SolarFieldUDConfig fieldConfig, boolean is_exception)
	{
		super(parent, fieldConfig, is_exception);

		setLayout(new BorderLayout());

		// Create the "always execute" checkbox
		executedBox = new EclipseCheckBox("enabledBox", "Always execute this property for all users");
		// The box is seeded before this panel listens to it, so loading the stored value does not
		// reach inputValueChanged.
		executedBox.setSelected(fieldConfig.isAlwaysExecuteFlagSet());
		executedBox.addInputChangeListener(this);
		add(createEnabledPanel(), BorderLayout.NORTH);
	}

	// This function creates the panel that contains the "always execute" checkbox
	private JPanel createEnabledPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(executedBox, BorderLayout.WEST);
		return panel;
	}

	// This is a listener for when an input changes in this panel
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		// Only events from the checkbox are handled; any other source is ignored.
		if (evt.getSource() == executedBox)
		{
			// Set the flag in the fieldConfig object that indicates whteher or not this conidtion should
			// always execute
			fieldConfig.setAlwaysExecuteFlag(evt.getNewID().equals("1")); // "1" if set / "0" if not
		}
	}
}
