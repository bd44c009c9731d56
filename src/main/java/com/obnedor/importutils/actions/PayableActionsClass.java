/*
 * Builds the actions panel where a payable import chooses to create G/L payables, Purchase Order
 * payables, or both, and for PO payables picks an import field and a PO identifier to match on.
 * The constructor registers each input with this listener and with the mapper's view-only list,
 * and starts the match controls disabled. inputValueChanged enables the match controls together
 * with the PO checkbox, and setPanelData and getPanelData move the choices to and from EDynArray
 * positions (1,1) and (1,2,1) to (1,2,3). The import field is stored as a profile field ID but
 * shown as its description, so both directions need the profile passed in through
 * setImportProfileImpl.
 */
package com.obnedor.importutils.actions;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.files.ImportMap;
import com.obnedor.files.ImportProfile;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PayableActionsClass extends AbstractActionsClass
{
	protected EclipseCheckBox			createGLPayableOption = new EclipseCheckBox("create_all", "Create G/L payable when no fields matches are made");
	protected EclipseCheckBox			createPOPayableOption = new EclipseCheckBox("create_match", "Create Purchase Order payable when the following import field:");
	protected EclipseRadioButton		matchPurchaseOrderID = new EclipseRadioButton("match_poid", "Matches the Purchase Order ID (including Invoice Number, for example: P1234567.001)");
	protected EclipseRadioButton		matchPONumberField = new EclipseRadioButton("match_ponum", "Matches the PO Order # Field (from the Purchase Order Header screen)");
	/**
	 * Groups the two radio buttons so that at most one match mode can be selected at a time.
	 */
	protected ButtonGroup				matchGroup;
	/**
	 * Set by setImportProfileImpl; while it is null the import field is neither loaded in
	 * setPanelData nor saved in getPanelData.
	 */
	protected ImportProfile				profile;
	protected InputField				importFields;
	
	public PayableActionsClass(final ImportMapper mapper)
	{
		super(mapper);

		// Set before importFields is created on the next line, because the InputField is
		// constructed with fieldValidation.
		fieldValidation.setValidationString("D:Select Import Field");
		importFields = new InputField("input_fields", fieldValidation, 50, true); 

		createGLPayableOption.addInputChangeListener(this);
		createPOPayableOption.addInputChangeListener(this);
		matchPurchaseOrderID.addInputChangeListener(this);
		matchPONumberField.addInputChangeListener(this);
		importFields.addInputChangeListener(this);

		mapper.addViewOnlyComponent(createGLPayableOption);
		mapper.addViewOnlyComponent(createPOPayableOption);
		mapper.addViewOnlyComponent(matchPurchaseOrderID);
		mapper.addViewOnlyComponent(matchPONumberField);
		mapper.addViewOnlyComponent(importFields);
		
		// These stay disabled until the PO payable option is selected, either by the user through
		// inputValueChanged or by setPanelData.
		matchPurchaseOrderID.setEnabled(false);
		matchPONumberField.setEnabled(false);
		importFields.setEnabled(false);
		
		matchGroup = new ButtonGroup();
		matchGroup.add(matchPurchaseOrderID);
		matchGroup.add(matchPONumberField);
		
		// Row 0 holds the G/L checkbox across both columns, row 1 the PO checkbox with the import
		// field beside it, and rows 2 and 3 the radio buttons indented by a 50-pixel left inset.
		JPanel	actionsPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0.0;		

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.insets = new Insets(5, 5, 5, 5);
		actionsPanel.add(createGLPayableOption, gc);
		
		gc.gridy++;
		gc.gridwidth = 1;
		gc.insets = new Insets(0, 5, 5, 5);
		actionsPanel.add(createPOPayableOption, gc);
		
		gc.gridx++;
		actionsPanel.add(importFields, gc);

		gc.gridy++;
		gc.gridx = 0;
		gc.gridwidth = 2;
		gc.insets = new Insets(0, 50, 5, 5);
		actionsPanel.add(matchPurchaseOrderID, gc);
		
		gc.gridy++;
		actionsPanel.add(matchPONumberField, gc);
		
		gc.gridy++;
		gc.weightx = 1.0;		
		gc.gridwidth = 2;
		gc.insets = new Insets(0, 0, 0, 0);
		// This empty label has weightx 1.0, so it takes the spare width and keeps the real inputs
		// at their preferred sizes.
		actionsPanel.add(new JLabel(), gc);
		
		add(actionsPanel, BorderLayout.NORTH);
	}
	
	/**
	 * Only the PO checkbox changes which controls are enabled, and not in view-only mode; every
	 * event, whatever its source, marks the mapper changed.
	 */
	public void inputValueChanged(InputChangeEvent evt)
	{
		Object source = evt.getSource();
		
		if (source == createPOPayableOption && !mapper.isViewOnly())
		{
			boolean		enabled = createPOPayableOption.isSelected();
			
			matchPurchaseOrderID.setEnabled(enabled);
			matchPONumberField.setEnabled(enabled);
			importFields.setEnabled(enabled);
		}

		mapper.markChanged();
	}
	
	/**
	 * Returns true when no problem is found: at least one option must be selected, and a PO
	 * payable needs an import field with a non-empty ID. On a problem with continueAllowed,
	 * answering Yes in the warning still returns true; otherwise the mapper focuses the Actions
	 * tab and false is returned.
	 */
	public boolean doesPanelContainNoErrors(boolean continueAllowed)
	{
		String			message = "";

		if (!createGLPayableOption.isSelected() && !createPOPayableOption.isSelected())
		{
			message = "Payable creation actions must be specified!";
		}
		else if (createPOPayableOption.isSelected() && importFields.getID().isEmpty())
		{
			message = "The \"Import Field to Match On\" must be specified!";
			importFields.requestFocus();
		}
		
		if (message.isEmpty())
		{
			return true;
		}
		
		if (continueAllowed)
		{
			message += "\u00feDo you want to continue?";
			
			int	ans = EclipseOptionPane.showConfirmDialog("no_option", mapper, message, mapper.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				return true;
			}

			mapper.requestFocus(ImportMapper.Tabs.ACTIONS);
			return false;
		}
				
		EclipseOptionPane.showErrorMessage("no_option", mapper, message);
		mapper.requestFocus(ImportMapper.Tabs.ACTIONS);
		
		return false;
	}
	
	/**
	 * Only selects controls; an option whose stored value is not "1" is left as it is. For
	 * example, (1,2,1)="1" with (1,2,2)="2" checks the PO option and selects the PO Order # radio
	 * button.
	 */
	public void setPanelData(EDynArray data)
	{
		if (data.toString(1, 1).equals("1"))
		{
			createGLPayableOption.setSelected(true);
		}
		
		if (data.toString(1, 2, 1).equals("1"))
		{
			createPOPayableOption.setSelected(true);
			
			// In view-only mode the PO option is shown checked but its match controls stay
			// disabled.
			if (!mapper.isViewOnly())
			{
				matchPONumberField.setEnabled(true);
				matchPurchaseOrderID.setEnabled(true);
				importFields.setEnabled(true);
			}
			
			if (profile != null)
			{
				// The stored field ID is turned into its description, which is used as both the ID
				// and the shown value; an ID the profile returns null for leaves the field
				// unchanged.
				String	field_id = data.toString(1, 2, 3);
				String	field_label = profile.getFieldDescription(field_id);
				
				if (field_label != null)
				{
					importFields.setValue(field_label, field_label, false);
				}
			}
			
			if (data.toString(1, 2, 2).equals("2"))
			{
				matchPONumberField.setSelected(true);
			}
			else if (data.toString(1, 2, 2).equals("1"))
			{
				matchPurchaseOrderID.setSelected(true);
			}
		}
	}

	/**
	 * Positions for unselected options are not set. For example, a PO payable matched on the
	 * Purchase Order ID gives (1,2,1)="1", (1,2,2)="1" and (1,2,3) holding the profile field ID.
	 */
	public EDynArray getPanelData()
	{
		EDynArray data = new EDynArray();
		
		if (createGLPayableOption.isSelected())
		{
			data.set(1, 1, "1");
		}
		
		if (createPOPayableOption.isSelected())
		{
			data.set(1, 2, 1, "1");
			
			if (matchPurchaseOrderID.isSelected())
			{
				data.set(1, 2, 2, "1");
			}
			else if (matchPONumberField.isSelected())
			{
				data.set(1, 2, 2, "2");
			}
			
			if (profile != null)
			{
				// The field's ID holds the description set in setPanelData and is mapped back to a
				// field ID; if the profile returns null, (1,2,3) is left unset.
				String	field_id = profile.getFieldID(importFields.getID());
				
				if (field_id != null)
				{
					data.set(1, 2, 3, field_id);
				}
			}
		}

		return data;
	}
	
	protected void setImportProfileImpl(ImportProfile profile, ImportMap importMap)
	{
		this.profile = profile;
	}
	
	public String getDeveloperHelpDetails()
	{
		String	desc = "";
		
		desc = "If @AM1,@VM1 = \"1\" Then \"Create G/L Payable Option\" is selected\u00feIf @AM1,@VM2 = \"1\" Then \"Create P/O Payable Option\" is selected\u00feIf @AM2,@VM2,@SVM1 = \"1\" Then \"Purchase Order ID (including Invoice Number)\" is selected\u00feIf @AM2,@VM2,@SVM2 = \"1\" Then \"PO Order ID Field (from Header screen)\" is selected\u00fe@AM3,@VM2 will contain the Import Field selected with @AM1,@VM2";
		
		return desc;
	}

	/**
	 * Left empty, so the checkboxes, radio buttons and import field keep their current values.
	 */
	public void clearDisplay()
	{
	}



}
