/*
 * Builds a Swing panel of report filter inputs and converts its settings to and from a
 * WidgetParameters object. The constructor first creates every field and radio group, then places
 * them in two grid-bag panels stacked in a two-row grid. getParameters reads each field's ID and
 * each radio group's action command ("1", "2" or "3") into named parameters, joining multi-value
 * IDs with commas. loadData reverses that mapping using the same keys and codes.
 * windowCloseAllowed keeps the window open until both branch fields hold a value.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Implements the three overrides an AbstractWidgetParamPanel needs: producing parameters,
 * restoring them, and vetoing a close. All state lives in the Swing components themselves, so the
 * UI is the only record of the current settings.
 */
public class FreightAuditWidgetParams extends AbstractWidgetParamPanel 
{
	private static final long serialVersionUID = 632186292488888795L;

	protected EButton updateButton;
	protected JPanel inputTopFieldPanel, inputBottomFieldPanel;
	protected JLabel info_label;

	protected EclipseTable table;
	protected DefaultViewManager viewManager;

	/**
	 * The P field is laid out under "Price Br/Terr" and saved as price_branch, and the S field
	 * under "Ship Br/Terr" as ship_branch. Both are required by windowCloseAllowed.
	 */
	protected BranchInputField branchFieldP, branchFieldS;
	protected DateInput startDateInput, endDateInput;
	private InputField salesWriterField, termsField, purchaseWriterField, freightTermsField, apWriterField;

	/**
	 * Each three-button group below carries commands "1", "2" and "3". The two-button groups
	 * (freight difference and reviewed items) carry only "1" and "2".
	 */
	private EclipseRadioButton includeDirectRadio, excludeDirectRadio, onlyDirectRadio;
	private ButtonGroup directGroup;

	private EclipseRadioButton includeTaggedRadio, excludeTaggedRadio, onlyTaggedRadio;
	private ButtonGroup taggedGroup;
	
	private EclipseRadioButton includeJMRadio, excludeJMRadio, onlyJMRadio;
	private ButtonGroup jMGroup;
	
	private EclipseRadioButton includeOpen, excludeOpen, onlyOpen;
	private ButtonGroup openGroup;

	private EclipseRadioButton includeFreightExemptRadio, excludeFreightExemptRadio, onlyFreightExemptRadio;
	private ButtonGroup freightExemptGroup;
	
	private EclipseRadioButton includeFreightDiffRadio, excludeFreightDiffRadio;
	private ButtonGroup freightDiffGroup;
	
	private EclipseRadioButton includeApproved, excludeApproved, onlyApproved;
	private ButtonGroup approvedGroup;

	private EclipseRadioButton includeRevItemsRadio, excludeRevItemsRadio;
	private ButtonGroup revItemsGroup;


	/**
	 * createInputs must run before createInputPanel, because the panel builder wraps the field
	 * references and they stay null until createInputs assigns them.
	 */
	public FreightAuditWidgetParams(){
		createInputs();
		createInputPanel();

		//Put components on this panel
		JPanel input_panel = new JPanel(new GridLayout(2,1));
		// GridLayout gives both rows equal height, so the top field block and the bottom radio
		// block each get half the panel.
		input_panel.add(inputTopFieldPanel);
		input_panel.add(inputBottomFieldPanel);

		this.setLayout(new BorderLayout());
		this.add(input_panel, BorderLayout.NORTH);
		// In BorderLayout.NORTH the input panel keeps its preferred height, and the rest of the
		// 650x450 area stays empty.
		this.setPreferredSize(new Dimension(650, 450));
	}

	/**
	 * A single GridBagConstraints object is reused for every cell, so each add depends on the
	 * gridx and gridy values left by the previous step. Move a field only by adjusting those
	 * counters.
	 */
	private void createInputPanel()
	{
		//Create panel for input fields
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		// With fill BOTH and weightx 1.0 on every cell, spare width is shared evenly among the
		// columns. weighty stays 0, so rows keep their preferred height.
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;

		inputTopFieldPanel = new JPanel(new GridBagLayout());
		inputBottomFieldPanel = new JPanel(new GridBagLayout());

		// The top panel has two columns. gridx goes 0 then 1 within a row, and gridy steps down
		// once per row.
		inputTopFieldPanel.add(createTitledRadio("Price Br/Terr", branchFieldP), gc);
		gc.gridx++;
		inputTopFieldPanel.add(createTitledRadio("Ship Br/Terr", branchFieldS), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		inputTopFieldPanel.add(createTitledRadio("Start Post Date", startDateInput), gc);
		gc.gridx++;
		inputTopFieldPanel.add(createTitledRadio("End Post Date", endDateInput), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		inputTopFieldPanel.add(createTitledRadio("Sales Writer", salesWriterField), gc);
		gc.gridx++;
		inputTopFieldPanel.add(createTitledRadio("Sales Terms", termsField), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		inputTopFieldPanel.add(createTitledRadio("Purchase Writer", purchaseWriterField), gc);
		gc.gridx++;
		inputTopFieldPanel.add(createTitledRadio("Freight Terms", freightTermsField), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		// The fifth row fills only column 0, leaving column 1 empty.
		inputTopFieldPanel.add(createTitledRadio("A/P Writer", apWriterField), gc);
		
		
		// The bottom panel is a separate container, so its grid restarts at the origin. weightx is
		// set again to the same 1.0.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0;
		// The bottom panel has four columns per row, and each cell is a titled box of stacked
		// radio buttons.
		inputBottomFieldPanel.add(createTitledRadio("Direct Orders", includeDirectRadio, excludeDirectRadio, onlyDirectRadio), gc);
		gc.gridx++;
		inputBottomFieldPanel.add(createTitledRadio("Tagged Orders", includeTaggedRadio, excludeTaggedRadio, onlyTaggedRadio), gc);
		gc.gridx++;
		inputBottomFieldPanel.add(createTitledRadio("Freight in Exempt", includeFreightExemptRadio, excludeFreightExemptRadio, onlyFreightExemptRadio), gc);
		gc.gridx++;
		inputBottomFieldPanel.add(createTitledRadio("Job Management Orders", includeJMRadio, excludeJMRadio, onlyJMRadio), gc);
		
		gc.gridx = 0;
		gc.gridy++;
		inputBottomFieldPanel.add(createTitledRadio("Approved Payables", includeApproved, excludeApproved, onlyApproved), gc);
		gc.gridx++;
		inputBottomFieldPanel.add(createTitledRadio("Open Orders", includeOpen, excludeOpen, onlyOpen), gc);
		gc.gridx++;
		// Passing null for the third slot leaves the BorderLayout south position empty, giving a
		// two-option box.
		inputBottomFieldPanel.add(createTitledRadio("Include $0.00 Freight Difference", includeFreightDiffRadio, 
				excludeFreightDiffRadio, null), gc);
		gc.gridx++;
		inputBottomFieldPanel.add(createTitledRadio("Include Reviewed Items", includeRevItemsRadio, 
				excludeRevItemsRadio, null), gc);
	}


	/**
	 * Initialize the input fields and radio groups.
	 */
	private void createInputs()
	{
		// Both branch fields are built the same way, except that only the price field is flagged
		// with setAsInitialIDField.
		branchFieldP = new BranchInputField("branchInputP", 10, true, false);
		branchFieldP.setPreferredWidth(10);
		branchFieldP.setAsInitialIDField(true);
		
		branchFieldS = new BranchInputField("branchInputS", 10, true, false);
		branchFieldS.setPreferredWidth(10);
		
		startDateInput = new DateInput("StartDate", true);
		endDateInput = new DateInput("EndDate", true);
		
		salesWriterField = new InputField("salesWriterField", new Validation("S:VERF.USER.ID", "MCU"), 35, true, "Sales Writer", "");
		termsField = new InputField("termsField", new Validation("S:VERF.INP.STERMS", "MCU"), 35, true, "Sales Terms", "");
		purchaseWriterField = new InputField("purchaseWriterField", new Validation("INITIALS", "MCU"), 35, true, "Purchase Writer", "");
		freightTermsField = new InputField("freightTermsField", new ControlValidation("VENDOR.FREIGHT.TERMS"), 35, true, "Freight Terms", "");
		apWriterField = new InputField("purchaseWriterField", new Validation("INITIALS", "MCU"), 35, true, "Purchase Writer", "");
		
		// Action commands: 1 = include, 2 = exclude, 3 = only
		includeDirectRadio = new EclipseRadioButton("x1", "Include", true);
		includeDirectRadio.setMnemonic('I');
		// getParameters saves this string and loadData compares against the same literal. A
		// changed command must be changed in both places, or saved settings will no longer
		// restore.
		includeDirectRadio.setActionCommand("1");
		includeDirectRadio.setEnterToTabMap(true);
		
		excludeDirectRadio = new EclipseRadioButton("x2", "Exclude");
		excludeDirectRadio.setMnemonic('E');
		excludeDirectRadio.setActionCommand("2");
		excludeDirectRadio.setEnterToTabMap(true);
		
		onlyDirectRadio = new EclipseRadioButton("x3", "Only");
		onlyDirectRadio.setMnemonic('O');
		onlyDirectRadio.setActionCommand("3");
		onlyDirectRadio.setEnterToTabMap(true);
		
		// Adding the buttons to a ButtonGroup makes them mutually exclusive, so exactly one
		// command is reported per group.
		directGroup = new ButtonGroup();
		directGroup.add(includeDirectRadio);
		directGroup.add(excludeDirectRadio);
		directGroup.add(onlyDirectRadio);
		
		// A preselected button matters here. ButtonGroup.getSelection returns null when nothing is
		// selected, and getParameters calls getActionCommand on that result directly.
		includeDirectRadio.setSelected(true);
		
		
		includeTaggedRadio = new EclipseRadioButton("x1", "Include", true);
		includeTaggedRadio.setMnemonic('I');
		includeTaggedRadio.setActionCommand("1");
		includeTaggedRadio.setEnterToTabMap(true);
		
		excludeTaggedRadio = new EclipseRadioButton("x2", "Exclude");
		excludeTaggedRadio.setMnemonic('E');
		excludeTaggedRadio.setActionCommand("2");
		excludeTaggedRadio.setEnterToTabMap(true);
		
		onlyTaggedRadio = new EclipseRadioButton("x3", "Only");
		onlyTaggedRadio.setMnemonic('O');
		onlyTaggedRadio.setActionCommand("3");
		onlyTaggedRadio.setEnterToTabMap(true);
		
		taggedGroup = new ButtonGroup();
		taggedGroup.add(includeTaggedRadio);
		taggedGroup.add(excludeTaggedRadio);
		taggedGroup.add(onlyTaggedRadio);
		
		includeTaggedRadio.setSelected(true);
		
		includeJMRadio = new EclipseRadioButton("x1", "Include", true);
		includeJMRadio.setMnemonic('I');
		includeJMRadio.setActionCommand("1");
		includeJMRadio.setEnterToTabMap(true);
		
		excludeJMRadio = new EclipseRadioButton("x2", "Exclude");
		excludeJMRadio.setMnemonic('E');
		excludeJMRadio.setActionCommand("2");
		excludeJMRadio.setEnterToTabMap(true);
		
		onlyJMRadio = new EclipseRadioButton("x3", "Only");
		onlyJMRadio.setMnemonic('O');
		onlyJMRadio.setActionCommand("3");
		onlyJMRadio.setEnterToTabMap(true);
		
		jMGroup = new ButtonGroup();
		jMGroup.add(includeJMRadio);
		jMGroup.add(excludeJMRadio);
		jMGroup.add(onlyJMRadio);
		
		includeJMRadio.setSelected(true);
		
		includeOpen = new EclipseRadioButton("x1", "Include", true);
		includeOpen.setMnemonic('I');
		includeOpen.setActionCommand("1");
		includeOpen.setEnterToTabMap(true);
		
		excludeOpen = new EclipseRadioButton("x2", "Exclude");
		excludeOpen.setMnemonic('E');
		excludeOpen.setActionCommand("2");
		excludeOpen.setEnterToTabMap(true);
		
		onlyOpen = new EclipseRadioButton("x3", "Only");
		onlyOpen.setMnemonic('O');
		onlyOpen.setActionCommand("3");
		onlyOpen.setEnterToTabMap(true);
		
		openGroup = new ButtonGroup();
		openGroup.add(includeOpen);
		openGroup.add(excludeOpen);
		openGroup.add(onlyOpen);
		
		includeOpen.setSelected(true);
		
		includeFreightExemptRadio = new EclipseRadioButton("x1", "Include", true);
		includeFreightExemptRadio.setMnemonic('I');
		includeFreightExemptRadio.setActionCommand("1");
		includeFreightExemptRadio.setEnterToTabMap(true);
		
		excludeFreightExemptRadio = new EclipseRadioButton("x2", "Exclude");
		excludeFreightExemptRadio.setMnemonic('E');
		excludeFreightExemptRadio.setActionCommand("2");
		excludeFreightExemptRadio.setEnterToTabMap(true);
		
		onlyFreightExemptRadio = new EclipseRadioButton("x3", "Only");
		onlyFreightExemptRadio.setMnemonic('O');
		onlyFreightExemptRadio.setActionCommand("3");
		onlyFreightExemptRadio.setEnterToTabMap(true);
		
		freightExemptGroup = new ButtonGroup();
		freightExemptGroup.add(includeFreightExemptRadio);
		freightExemptGroup.add(excludeFreightExemptRadio);
		freightExemptGroup.add(onlyFreightExemptRadio);
		
		includeFreightExemptRadio.setSelected(true);
		
		// These buttons are labelled Yes/No but reuse the include/exclude codes "1" and "2", so
		// the saved values match the other groups.
		includeFreightDiffRadio = new EclipseRadioButton("x1", "Yes", true);
		includeFreightDiffRadio.setMnemonic('I');
		includeFreightDiffRadio.setActionCommand("1");
		includeFreightDiffRadio.setEnterToTabMap(true);
		
		excludeFreightDiffRadio = new EclipseRadioButton("x2", "No");
		excludeFreightDiffRadio.setMnemonic('E');
		excludeFreightDiffRadio.setActionCommand("2");
		excludeFreightDiffRadio.setEnterToTabMap(true);
		
		freightDiffGroup = new ButtonGroup();
		freightDiffGroup.add(includeFreightDiffRadio);
		freightDiffGroup.add(excludeFreightDiffRadio);
		
		includeFreightDiffRadio.setSelected(true);
		
		includeApproved = new EclipseRadioButton("x1", "Include", true);
		includeApproved.setMnemonic('I');
		includeApproved.setActionCommand("1");
		includeApproved.setEnterToTabMap(true);
		
		excludeApproved = new EclipseRadioButton("x2", "Exclude");
		excludeApproved.setMnemonic('E');
		excludeApproved.setActionCommand("2");
		excludeApproved.setEnterToTabMap(true);
		
		onlyApproved = new EclipseRadioButton("x3", "Only");
		onlyApproved.setMnemonic('O');
		onlyApproved.setActionCommand("3");
		onlyApproved.setEnterToTabMap(true);
		
		approvedGroup = new ButtonGroup();
		approvedGroup.add(includeApproved);
		approvedGroup.add(excludeApproved);
		approvedGroup.add(onlyApproved);
		
		includeApproved.setSelected(true);
		
		// Same Yes/No pattern as the freight-difference group, defaulting to "1" (Yes).
		includeRevItemsRadio = new EclipseRadioButton("x1", "Yes", true);
		includeRevItemsRadio.setMnemonic('I');
		includeRevItemsRadio.setActionCommand("1");
		includeRevItemsRadio.setEnterToTabMap(true);
		
		excludeRevItemsRadio = new EclipseRadioButton("x2", "No");
		excludeRevItemsRadio.setMnemonic('E');
		excludeRevItemsRadio.setActionCommand("2");
		excludeRevItemsRadio.setEnterToTabMap(true);
		
		revItemsGroup = new ButtonGroup();
		revItemsGroup.add(includeRevItemsRadio);
		revItemsGroup.add(excludeRevItemsRadio);
		
		includeRevItemsRadio.setSelected(true);
	}
	

	/**
	 * Build return parameters from all setting on the UI.
	 */
	@Override
	public WidgetParameters getParameters() 
	{
		// Multi-value IDs hold their entries separated by EDynArray.VM. Each one is rewritten with
		// commas, so two branches A and B are saved as "A,B", and loadData turns the commas back
		// into VM.
		WidgetParameters param = new WidgetParameters();
		param.addParameter("price_branch", branchFieldP.getID().replace(EDynArray.VM, ','));
		param.addParameter("ship_branch", branchFieldS.getID().replace(EDynArray.VM, ','));
		// Dates are stored as the raw ID without comma conversion. loadData parses them back
		// through ToolsDateTime.realDate.
		param.addParameter("start_date", startDateInput.getID());
		param.addParameter("end_date", endDateInput.getID());
		param.addParameter("sales_writer", salesWriterField.getID().replace(EDynArray.VM, ','));
		param.addParameter("sales_terms", termsField.getID().replace(EDynArray.VM, ','));
		param.addParameter("purchase_writer", purchaseWriterField.getID().replace(EDynArray.VM, ','));
		param.addParameter("ap_writer", apWriterField.getID().replace(EDynArray.VM, ','));
		param.addParameter("freight_terms", freightTermsField.getID().replace(EDynArray.VM, ','));
		// The stored value is the selected button's action command. For example, choosing Exclude
		// for direct orders saves "2".
		param.addParameter("direct_orders", directGroup.getSelection().getActionCommand());
		param.addParameter("tagged_orders", taggedGroup.getSelection().getActionCommand());
		param.addParameter("freight_exempt", freightExemptGroup.getSelection().getActionCommand());
		param.addParameter("jm_orders", jMGroup.getSelection().getActionCommand());
		param.addParameter("freight_diff", freightDiffGroup.getSelection().getActionCommand());
		param.addParameter("approved_payable", approvedGroup.getSelection().getActionCommand());
		param.addParameter("include_reviewed", revItemsGroup.getSelection().getActionCommand());
		param.addParameter("open_orders", openGroup.getSelection().getActionCommand());
		// these are for display only
		param.addParameter("display_price_branch", branchFieldP.getDisplayString());
		param.addParameter("display_ship_branch", branchFieldS.getDisplayString());

		return param;
	}

	/**
	 * Check for required selections before closing the UI.
	 */
	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) 
	{
		// The price branch is checked before the ship branch. Only the first empty one is reported
		// and focused, and no other field is required to close.
		if (this.branchFieldP.getID().equals(""))   
		{
			EclipseOptionPane.showErrorMessage("", contentPane, "A Price branch must be selected ! ");
			branchFieldP.requestFocus();	
			return false;
		}
		else if (this.branchFieldS.getID().equals(""))
		{
			EclipseOptionPane.showErrorMessage("", contentPane, "A Ship branch must be selected ! ");
			branchFieldS.requestFocus();
			return false;
		}

		return true;
	}

	/**
	 * Load data from the params
	 */
	@Override
	public void loadData(WidgetParameters param) 
	{
		// This undoes the comma join from getParameters: "A,B" becomes A, VM, B before being
		// handed to EDynArray.
		branchFieldP.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price_branch").replace(',', EDynArray.VM)));
		// The saved display text is applied directly rather than recomputed from the selected
		// branches.
		branchFieldP.setDisplayString(param.getNonNullParamValue("display_price_branch"));
		branchFieldS.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship_branch").replace(',', EDynArray.VM)));
		branchFieldS.setDisplayString(param.getNonNullParamValue("display_ship_branch"));
		// The stored date string goes through realDate and is then converted to a Java date before
		// being set on the input.
		startDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("start_date"))));
		endDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("end_date"))));

		// Sales Writer
		salesWriterField.setValue(param.getNonNullParamValue("sales_writer").replace(',', EDynArray.VM));
		// Only numeric IDs get a looked-up display string from Tools.oconv. Non-numeric values are
		// left showing the value as set. oconv receives the stored comma-joined parameter, not the
		// VM-joined value.
		if(Tools.isNumeric(salesWriterField.getID()))
		{
			try
			{
				salesWriterField.setDisplayString(Tools.oconv(param.getNonNullParamValue("sales_writer"),"TENTITY;X;1;1"));
			}
			catch (SessionException e)
			{
				// On a SessionException the trace is printed and the field keeps its value without
				// a looked-up display string. Loading continues with the next field.
				e.printStackTrace();
			}
		}
		
		// Purchase and A/P Writer
		purchaseWriterField.setValue(param.getNonNullParamValue("purchase_writer").replace(',', EDynArray.VM));
		if(Tools.isNumeric(purchaseWriterField.getID()))
		{
			try
			{
				
				purchaseWriterField.setDisplayString(Tools.oconv(param.getNonNullParamValue("purchase_writer"),"TENTITY;X;1;1"));
			}
			catch (SessionException e)
			{
				e.printStackTrace();
			}
		}
		apWriterField.setValue(param.getNonNullParamValue("ap_writer").replace(',', EDynArray.VM));
		if(Tools.isNumeric(apWriterField.getID()))
		{
			try
			{
				
				apWriterField.setDisplayString(Tools.oconv(param.getNonNullParamValue("ap_writer"),"TENTITY;X;1;1"));
			}
			catch (SessionException e)
			{
				e.printStackTrace();
			}
		}
		
		// Sales Terms
		termsField.setValue(param.getNonNullParamValue("sales_terms").replace(',', EDynArray.VM));
		if(Tools.isNumeric(termsField.getID()))
		{
			try
			{
				
				termsField.setDisplayString(Tools.oconv(param.getNonNullParamValue("sales_terms"),"TENTITY;X;1;1"));
			}
			catch (SessionException e)
			{
				e.printStackTrace();
			}
		}
		
		// Freight Terms
		freightTermsField.setValue(param.getNonNullParamValue("freight_terms").replace(',', EDynArray.VM));
		if(Tools.isNumeric(freightTermsField.getID()))
		{
			try
			{
				
				freightTermsField.setDisplayString(Tools.oconv(param.getNonNullParamValue("freight_terms"),"TENTITY;X;1;1"));
			}
			catch (SessionException e)
			{
				e.printStackTrace();
			}
		}
		
		
		// A value matching none of the codes, such as an empty string, leaves the group's current
		// selection unchanged. On a fresh panel that is Include, as set in createInputs.
		String selected = param.getNonNullParamValue("direct_orders");
		if (selected.equals("1"))
		{
			this.includeDirectRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeDirectRadio.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyDirectRadio.setSelected(true);
		}
		
		selected = param.getNonNullParamValue("tagged_orders");
		if (selected.equals("1"))
		{
			this.includeTaggedRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeTaggedRadio.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyTaggedRadio.setSelected(true);
		}

		selected = param.getNonNullParamValue("freight_exempt");
		if (selected.equals("1"))
		{
			this.includeFreightExemptRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeFreightExemptRadio.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyFreightExemptRadio.setSelected(true);
		}
		
		selected = param.getNonNullParamValue("jm_orders");
		if (selected.equals("1"))
		{
			this.includeJMRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeJMRadio.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyJMRadio.setSelected(true);
		}

		selected = param.getNonNullParamValue("open_orders");
		if (selected.equals("1"))
		{
			this.includeOpen.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeOpen.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyOpen.setSelected(true);
		}
		
		// Only "1" and "2" are recognised for this two-button group. Any other value, including
		// "3", leaves the current choice.
		selected = param.getNonNullParamValue("freight_diff");
		if (selected.equals("1"))
		{
			this.includeFreightDiffRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeFreightDiffRadio.setSelected(true);
		}

		selected = param.getNonNullParamValue("approved_payable");
		if (selected.equals("1"))
		{
			this.includeApproved.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeApproved.setSelected(true);
		}
		else if (selected.equals("3"))
		{
			this.onlyApproved.setSelected(true);
		}
		
		// Same two-code handling as the freight-difference group.
		selected = param.getNonNullParamValue("include_reviewed");
		if (selected.equals("1"))
		{
			this.includeRevItemsRadio.setSelected(true);
		}
		else if (selected.equals("2"))
		{
			this.excludeRevItemsRadio.setSelected(true);
		}

	}
	/**
	 * Wraps a single component in a titled border and centres it. Text, date and branch fields are
	 * placed this way.
	 */
	private JPanel createTitledRadio(String title, Component component) 
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	/**
	 * Stacks up to three components top to bottom under one titled border, skipping any null slot.
	 * Radio groups pass Include, Exclude and Only in that order, so the buttons appear in that
	 * order.
	 */
	private JPanel createTitledRadio(String title, Component north, Component center, Component south) 
	{
		JPanel p = new JPanel(new BorderLayout());
		if(north != null)
		{
			p.add(north, BorderLayout.NORTH);
		}
		if(center != null)
		{
			p.add(center, BorderLayout.CENTER);
		}
		if(south != null)
		{
			p.add(south, BorderLayout.SOUTH);
		}
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}		
}
