package com.obnedor.customize.setup;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.Tools;
import com.obnedor.files.SolarFieldUDConfig;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Edits when a customized property is evaluated again. Each checkbox writes its own flag straight
 * into fieldConfig, and any edit in the table replaces the whole stored list of fields.
 */
public class RefreshSetupPanel extends JPanel implements InputChangeListener, TableInputChangeListener
{
	private ELabel initRefresh;
	private EclipseCheckBox refreshValueChanges, refreshEnableChanges, refreshFocusRegained, refreshOrderEntryUpdate, refreshFieldsUpdate;
	private EclipseTable fieldTable;
	private SolarFieldUDConfig fieldConfig;

	public RefreshSetupPanel(CustomizationPropertiesSetup setupPane, ContentPane rootPane, SolarFieldUDConfig fieldConfig)
	{
		this.fieldConfig = fieldConfig;

		// Set the layout manager
		setLayout(new BorderLayout());

		// Create all of the controls
		initRefresh = new ELabel("init_refresh", "Note: Properties will always be evaluated when a window is first opened.");
		initRefresh.setLabelItalics(true);

		refreshValueChanges = new EclipseCheckBox("refresh_change", "Refresh property when the value of the component changes.");
		refreshEnableChanges = new EclipseCheckBox("refresh_view_only", "Refresh property when the component is enabled/disabled.");
		refreshFocusRegained = new EclipseCheckBox("refresh_focus_regained", "Refresh property when the parent window regains focus.");
		refreshOrderEntryUpdate = new EclipseCheckBox("refresh_oe_updated", "Refresh property when the order is updated.");
		refreshFieldsUpdate = new EclipseCheckBox("refresh_fields_update", "Refresh property when the following fields are changed:");

		refreshValueChanges.addInputChangeListener(this);
		refreshEnableChanges.addInputChangeListener(this);
		refreshFocusRegained.addInputChangeListener(this);
		refreshOrderEntryUpdate.addInputChangeListener(this);
		refreshFieldsUpdate.addInputChangeListener(this);

		refreshValueChanges.setMnemonic('V');
		refreshEnableChanges.setMnemonic('E');
		refreshFocusRegained.setMnemonic('R');
		refreshOrderEntryUpdate.setMnemonic('O');
		refreshFieldsUpdate.setMnemonic('F');

		// Each index points at the mnemonic letter in its label. For example, position 26 in
		// "Refresh property when the value..." is the "v" of "value". Changing a label means
		// recounting its index.
		refreshValueChanges.setDisplayedMnemonicIndex(26);
		refreshEnableChanges.setDisplayedMnemonicIndex(39);
		refreshFocusRegained.setDisplayedMnemonicIndex(40);
		refreshOrderEntryUpdate.setDisplayedMnemonicIndex(26);
		refreshFieldsUpdate.setDisplayedMnemonicIndex(36);

		EclipseTableColumn[] cols = new EclipseTableColumn[1];
		// A single column whose entries are validated against the help IDs of the customizable
		// components on rootPane.
		cols[0] = TableColumnFactory.createInputTableColumn("Field Help ID", getValidFields(rootPane), -1, true, false, true, 50);
		fieldTable = new EclipseTable(cols);
		fieldTable.addTableInputChangeListener(this);

		// The following code adds all of the controls to a panel
		InputPanel ip = new InputPanel(new Insets(5, 15, 0, 15)); // Create the input panel with insets around each component
		ip.add(initRefresh);
		ip.add(refreshValueChanges);
		ip.add(refreshEnableChanges);
		ip.add(refreshFocusRegained);
		if (rootPane != null)
		{
			// Only add the "refresh on order entry update" option when this dialog is displayed in an OrderEntry window
			ContentPane rootOrderEntry = Tools.findContainerParentObject(rootPane, OrderEntry.class);
			if (rootOrderEntry != null)
				ip.add(refreshOrderEntryUpdate);
		}
		ip.add(refreshFieldsUpdate);
		ip.add(fieldTable.getScrollContainer());

		// Add the panel to the layout
		add(ip, BorderLayout.NORTH);

		// Now initialize the data
		refreshValueChanges.setSelected(fieldConfig.isRefreshOnValueChanged());
		refreshEnableChanges.setSelected(fieldConfig.isRefreshOnEnableChanged());
		refreshFocusRegained.setSelected(fieldConfig.isRefreshOnFocusRegained());
		// The order-entry box is seeded even when it is not shown, so its stored flag is kept but
		// cannot be changed from here.
		refreshOrderEntryUpdate.setSelected(fieldConfig.isRefreshOnOrderEntryUpdate());
		refreshFieldsUpdate.setSelected(fieldConfig.isRefreshOnFieldChanged());
		fieldTable.setData(fieldConfig.getListenToFields());

		if (!fieldConfig.isRefreshOnFieldChanged())
		{
			// Disable the table when not refreshing on field changes
			fieldTable.setEnabled(false);
		}
	}

	// Use this function to build the validation set for the Table Column shown above
	private Validation getValidFields(ContentPane pane)
	{
		// Return all of the valid fields list that are placed on the screen
		EDynArray validFields = pane.getCustomizeableComponentHelpIDs();

		// Precondition: pane is non-null. The help IDs are passed as one string after a "D:"
		// prefix.
		return(new Validation("D:" + validFields.toString(), ""));
	}

	// This function is a listener for any inputs within this dialog
	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();

		// Each branch reads the box's isSelected state rather than the event ID, and writes only
		// its own flag.
		if (source == refreshValueChanges)
		{
			fieldConfig.setRefreshOnValueChanged(refreshValueChanges.isSelected());
		}
		else if (source == refreshEnableChanges)
		{
			fieldConfig.setRefreshOnEnableChanged(refreshEnableChanges.isSelected());
		}
		else if (source == refreshFocusRegained)
		{
			fieldConfig.setRefreshOnFocusRegained(refreshFocusRegained.isSelected());
		}
		else if (source == refreshOrderEntryUpdate)
		{
			fieldConfig.setRefreshOnOrderEntryUpdated(refreshOrderEntryUpdate.isSelected());
		}
		else if (source == refreshFieldsUpdate)
		{
			boolean selected = refreshFieldsUpdate.isSelected();
			fieldConfig.setRefreshOnFieldChanged(selected);

			// Enable this table when the "refresh on field changes" option is selected;
			// disable it otherwise
			fieldTable.setEnabled(selected);
		}
	}

	// This is a listener for the inputChanged event within a Table object
	@Override
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		// Update the list of dependent fields
		fieldConfig.setListenToFields(fieldTable.getData());
	}
}
