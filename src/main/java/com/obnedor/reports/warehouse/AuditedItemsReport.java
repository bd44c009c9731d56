/*
 * Builds the audited-items report pane. Its inputs are a branch, a start and end date, a user ID,
 * an entity, a sort order, and two three-way radio choices: one for variance and one for
 * overridden items. Branch, sort and both dates are registered as required, and runReportAllowed
 * passes the check to checkRequiredFields. getParameterList sends nine positions: two
 * Tools-derived branch values, the IDs of the five other fields, then the word for each radio
 * group's selection.
 */
package com.obnedor.reports.warehouse;

import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class AuditedItemsReport extends AbstractReportPane{
	
	private BranchInputField branchField;
	private DateInput startDateField;
	private DateInput endDateField;
	private InputField sortByField;
	private JRadioButton excludeVariance;
	private JRadioButton includeVariance;
	private JRadioButton onlyVariance;
	private JRadioButton excludeOverridden;
	private JRadioButton includeOverridden;
	private JRadioButton onlyOverridden;
	private InputField entity;
	private InputField userId;
	
	
	/**
	 * NO_SELECTION_TYPE is passed to the base pane. The same constructor form appears in the other
	 * reports that build their own input panels.
	 */
	public AuditedItemsReport(){
		super(NO_SELECTION_TYPE);
	}

	/**
	 * All construction is done in initComponents, which is protected, so a subclass that overrides
	 * it replaces the whole layout.
	 */
	protected void buildComponents() {
		initComponents();

	}
	
	protected String getReportTitle(){
		return "Audited Items Report";
	}
	
	protected void initComponents() {
		branchField = new BranchInputField("Branch", 10, 1, false,false);
		branchField.setAsInitialIDField(true);
		startDateField = new DateInput("Start Date", true);
		endDateField = new DateInput("End Date", true);
		new StartEndDateVerifier(startDateField, endDateField, this);
		sortByField = new InputField("Sort By", new DataValidation(",Product,User,Entity,Date/Time,Variance"), 10, true);
		sortByField.setValue("Product");
		Validation entityVal = new Validation("S:VERF.ENT.ID", "TENTITY;X;1;1");
		// Neither the entity field nor the user ID field is registered as required, so both may go
		// out blank as positions 6 and 5.
		entity = new InputField("entity_field", entityVal, -1, true, "Additional Entities", "");
		userId = new InputField("user_input", new Validation("INITIALS,3","MCU"), 35, true);

		addRequiredField(branchField, "Branch field is mandatory");
		addRequiredField(sortByField, "Sort by field is mandatory");
		addRequiredField(startDateField, "Start date field is mandatory");
		addRequiredField(endDateField, "End date field is mandatory");
		
		// Create the radio buttons
		ButtonGroup group1 = new ButtonGroup();
		// Two separate groups keep each trio exclusive on its own. Choosing "Only" for variance
		// leaves the overridden choice unchanged.
		ButtonGroup group2 = new ButtonGroup();
		excludeVariance = new EclipseRadioButton("","Exclude");
		// Only the two Exclude buttons get keyboard mnemonics: 'l' for variance and 'd' for
		// overridden.
		excludeVariance.setMnemonic('l');
		includeVariance = new EclipseRadioButton("","Include");
		onlyVariance = new EclipseRadioButton("","Only");
		excludeOverridden = new EclipseRadioButton("","Exclude");
		excludeOverridden.setMnemonic('d');
		includeOverridden = new EclipseRadioButton("","Include");
		onlyOverridden = new EclipseRadioButton("","Only");
		
		// select Include as default for both buttons
		includeOverridden.setSelected(true);
		// Both groups start on Include. If the user never touches the options, positions 8 and 9
		// are both "Include".
		includeVariance.setSelected(true);
		
		group1.add(excludeVariance);
		group1.add(includeVariance);
		group1.add(onlyVariance);
		
		group2.add(excludeOverridden);
		group2.add(includeOverridden);
		group2.add(onlyOverridden);
		
		
		InputPanel lpane = new InputPanel();
		lpane.add(new JLabel("Branch/Territory/All"), branchField);
		lpane.add(new JLabel("Start date"), startDateField);
		lpane.add(new JLabel("End date"), endDateField);
		lpane.add(new JLabel("User ID"), userId);
		lpane.add(new JLabel("Entity"), entity);
		lpane.add(new JLabel("Sort By"), sortByField);
		
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Options"),
				BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		// This GridLayout replaces the BorderLayout given in the constructor. The variance and
		// overridden panels therefore sit side by side in two equal columns.
		p.setLayout(new GridLayout(1,2));
		
		JPanel p1 = new JPanel();
		TitledBorder t = new TitledBorder("Variance(I/E/O");
		t.setTitleJustification(TitledBorder.LEFT);
		p1.setBorder(t);
		p1.setLayout(new GridLayout(3, 1));		
		p1.add(excludeVariance);
		p1.add(includeVariance);
		p1.add(onlyVariance);
		
		JPanel p2 = new JPanel();
		t = new TitledBorder("Overridden(I/E/O)");
		t.setTitleJustification(TitledBorder.LEFT);
		p2.setBorder(t);
		p2.setLayout(new GridLayout(3, 1));
		p2.add(excludeOverridden);
		p2.add(includeOverridden);
		p2.add(onlyOverridden);
		
		p.add(p1);
		p.add(p2);
		
		// The text inputs go at the top and the radio-button options panel goes along the bottom.
		this.setLayout(new BorderLayout());
		this.add(lpane, BorderLayout.NORTH);
		this.add(p, BorderLayout.SOUTH);
	}
	
	public boolean runReportAllowed(){
		
		return checkRequiredFields();
	}


	protected String getPhantomRoutine() {
		return "PRD.PHR.AUDIT.ITEM";

	}

	protected EDynArray getParameterList() {

		// The "1" passed here is also used in BackOrderedItemsReport. The result goes in position
		// 1, and the branch list parameter goes in position 2.
		String branchDisp = Tools.getBranchDisplayParameter(branchField.getDisplayString(), "1");
		String branchList = Tools.getBranchListParameter();
		EDynArray paramList = new EDynArray();

		// branch name display
		paramList.set(1, branchDisp);

		// DB var select parameter
		paramList.set(2, branchList);

		// Start Date
		paramList.set(3, startDateField.getID());

		// End Date
		paramList.set(4, endDateField.getID());
		
		// User id
		paramList.set(5, userId.getID());
		
		// entity
		paramList.set(6, entity.getID());
		
		// sort by
		paramList.set(7, sortByField.getID());
		
		// The value starts as Include and is overwritten only if Exclude or Only is selected. For
		// example, with Only selected, position 8 becomes "Only". With no selection, it stays
		// "Include".
		String value="Include";
		if (excludeVariance.isSelected())
			value="Exclude";
		else if (onlyVariance.isSelected())
			value="Only";
		paramList.set(8, value);
		
		// The same variable is reset and reused for the overridden group, which follows the same
		// Include/Exclude/Only rule into position 9.
		value="Include";
		if (excludeOverridden.isSelected())
			value="Exclude";
		else if (onlyOverridden.isSelected())
			value="Only";
		paramList.set(9, value);
		
		return paramList;
	}
}
