/*
 * Builds the actions tab for a generic import, where the user chooses to create missing records,
 * update matched ones, or both, and picks the import field used for matching. The constructor lays
 * out two checkboxes and a field and registers this object as their change listener, so any edit
 * marks the mapper changed. setImportProfileImpl stores the profile, which setPanelData and
 * getPanelData use to translate between stored field IDs and the descriptions shown in the field;
 * without a profile, both fall back to an empty value. doesPanelContainNoErrors requires at least
 * one action, and a match field whenever updating is chosen.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GenericActionsClass extends AbstractActionsClass
{
	protected EclipseCheckBox createAllOption = new EclipseCheckBox("create_no_match","Create new record (when record doesn't exist)");
	protected EclipseCheckBox updateOnMatchOption = new EclipseCheckBox("update_match","Update existing record when match found using");
	protected InputField updateIDField;
	protected ImportProfile profile;
	
	public GenericActionsClass(ImportMapper mapper)
	{
		super(mapper);
		fieldValidation.setValidationString("D:Select Import Field");
		// The field receives the validation configured just above; its value is later read with
		// getID and treated as a field description, not an ID.
		updateIDField = new InputField("update_fields",fieldValidation,50,true);
		createAllOption.addInputChangeListener(this);
		updateOnMatchOption.addInputChangeListener(this);
		updateIDField.addInputChangeListener(this);
		mapper.addViewOnlyComponent(createAllOption);
		mapper.addViewOnlyComponent(updateOnMatchOption);
		mapper.addViewOnlyComponent(updateIDField);
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		// Row 0 holds the create checkbox spanning both columns; row 1 puts the update checkbox
		// and its match field side by side.
		gc.weightx = 0; gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets(5,5,5,5); gc.gridwidth = 2;
		actionsPanel.add(createAllOption,gc); gc.gridy++;
		gc.gridwidth = 1; gc.insets = new Insets(0,5,5,5);
		actionsPanel.add(updateOnMatchOption,gc); gc.gridx++; 
		actionsPanel.add(updateIDField,gc);
		// The empty label on the last row carries the only non-zero weightx, so the grid takes the
		// full width instead of being centred.
		gc.gridx = 0; gc.gridy++; gc.weightx = 1; gc.gridwidth = 2; gc.insets = new Insets(0,0,0,0);
		actionsPanel.add(new JLabel(),gc);
		add(actionsPanel,"North");
	}

	@Override
	public void inputValueChanged(InputChangeEvent evt)
	{
		mapper.markChanged();
	}

	@Override
	protected void setImportProfileImpl(ImportProfile profile, ImportMap importMap)
	{
		this.profile = profile;
	}

	@Override
	public boolean doesPanelContainNoErrors(boolean continueAllowed)
	{
		String message = "";
		// For example, clearing both boxes gives the first message, and ticking update with an
		// empty field gives the second; the message.isEmpty test keeps the second from overwriting
		// the first.
		if (! createAllOption.isSelected() && ! updateOnMatchOption.isSelected())
			message = "Record creation/update action must be specified!";
		if (updateOnMatchOption.isSelected() && message.isEmpty() && updateIDField.getID().isEmpty())
		{
			message = "ID Field to match on when updating existing records must be specified!";
			updateIDField.requestFocus();
		}
		if (! message.isEmpty())
		{
			// When continuing is allowed the user may accept the problem: Yes returns true, while
			// No sends focus back to the Actions tab and returns false.
			if (continueAllowed)
			{
				message += "\u00feDo you want to continue?";
				int ans = EclipseOptionPane.showConfirmDialog("no_option",mapper,message,mapper.getTitle(),EclipseOptionPane.YES_NO_OPTION,EclipseOptionPane.WARNING_MESSAGE);
				if (ans == EclipseOptionPane.YES_OPTION)
					return true;
				mapper.requestFocus(ImportMapper.Tabs.ACTIONS);
				return false;
			}
			EclipseOptionPane.showErrorMessage("no_option",mapper,message);
			mapper.requestFocus(ImportMapper.Tabs.ACTIONS);
			return false;
		}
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
		// Stored layout, as the help text describes it: (1,1,1) is the create flag, (1,2,1) the
		// update flag and (1,2,2) the match field ID; only the exact string "1" ticks a box.
		createAllOption.setSelected(data.toString(1,1,1).equals("1"));
		updateOnMatchOption.setSelected(data.toString(1,2,1).equals("1"));
		String recordID = data.toString(1,2,2);
		String recordDesc = "";
		// The field shows descriptions, so the stored ID is mapped through the profile; no
		// profile, or an ID the profile does not know, leaves the field blank.
		if (profile != null)
			recordDesc = profile.getFieldDescription(recordID);
		if (recordDesc == null)
			recordDesc = "";
		updateIDField.setValue(recordDesc,recordDesc,false);
	}

	@Override
	public EDynArray getPanelData()
	{
		EDynArray data = new EDynArray();
		// Flags are written as "1" or "0"; the shown description is turned back into a field ID,
		// saving an empty string when there is no profile or no match.
		data.set(1,1,1,createAllOption.isSelected() ? "1" : "0");
		data.set(1,2,1,updateOnMatchOption.isSelected() ? "1" : "0");
		String recordDesc = updateIDField.getID();
		String recordID = "";
		if (profile != null)
			recordID = profile.getFieldID(recordDesc);
		data.set(1,2,2,recordID==null?"":recordID);
		return data;
	}

	@Override
	public String getDeveloperHelpDetails()
	{
		String desc = "";
		desc = "If @AM1,@VM1 = \"1\" Then \"Create new record\" is selected\u00feIf @AM2,@VM1 = \"1\" Then \"Update record on match\" is selected\u00fe" +
			"@AM2,@VM2 = Matching Record ID Field Value for Update";
		return desc;
	}
}
