/*
 * Provides the actions tab for an import that only updates existing records, asking for the import
 * field that incoming rows are matched against. A single labelled field sits above an italic
 * notice, and edits to it reach inputValueChanged, which marks the mapper changed. The profile
 * kept by setImportProfileImpl turns the saved field ID into the description the field shows, and
 * back again when saving. If no profile has been set when data is loaded or saved, the field comes
 * up blank and an empty ID is written.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class GenericUpdateActionsClass extends AbstractActionsClass
{
	protected InputField updateIDField;
	protected ImportProfile profile;
	
	public GenericUpdateActionsClass(ImportMapper mapper)
	{
		super(mapper);
		fieldValidation.setValidationString("D:Select Import Field");
		updateIDField = new InputField("update_fields",fieldValidation,50,true);
		updateIDField.addInputChangeListener(this);
		mapper.addViewOnlyComponent(updateIDField);
		InputPanel ip = new InputPanel();
		ip.add("Field ID to match against when updating records",updateIDField);
		JPanel actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0; gc.gridx = 0; gc.gridy = 0; gc.insets = new Insets(5,5,5,5);
		actionsPanel.add(ip,gc); gc.gridy++;
		JLabel updLabel = new JLabel("Records will only be updated, not created, when running this import.");
		updLabel.setFont(updLabel.getFont().deriveFont(Font.ITALIC));
		actionsPanel.add(updLabel,gc); gc.gridy++; 
		// The last, empty label takes all the horizontal weight, so the grid spans the width
		// rather than sitting centred.
		gc.weightx = 1; gc.insets = new Insets(0,0,0,0);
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
		// Validation fails only on an empty match field. Without continueAllowed, an error message
		// is shown, focus moves to the Actions tab and false is returned; with it, the user may
		// choose Yes to proceed anyway.
		if (updateIDField.getID().isEmpty())
		{
			String message = "A Field ID to match against when attempting to update records\u00femust be specified!";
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
		// Reads the field ID from (1,1), which the help text names @AM1, and shows its
		// description; a null profile or a null description blanks the field.
		String recordID = data.toString(1,1);
		String recordDesc = "";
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
		// Reverses setPanelData: the displayed description is looked up for its field ID, saving
		// "" when no profile is set or nothing matches.
		String recordDesc = updateIDField.getID();
		String recordID = "";
		if (profile != null)
			recordID = profile.getFieldID(recordDesc);
		data.set(1,1,recordID==null?"":recordID);
		return data;
	}

	@Override
	public String getDeveloperHelpDetails()
	{
		String desc = "";
		desc = "@AM1 = Matching Record ID Field Value for Update";
		return desc;
	}
}
