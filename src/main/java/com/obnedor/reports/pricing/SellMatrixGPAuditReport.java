/*
 * Builds a Swing report pane for the Sell Matrix GP% Audit and turns its filter fields into an
 * eleven-attribute EDynArray for the phantom routine PRC.PHR.MATRIX.AUDIT. buildComponents puts a
 * panel of lookup fields in the centre, and a strip with the catalog radio buttons and the GP%
 * under/over bounds at the bottom. On the frame-opened event, a GLOBAL.BNAME.GET call supplies the
 * default for Compare To. Changing the customer calls GET.CUS.BR.VAL to fill Price Class.
 * runReportAllowed must pass before the report is run, and getParameterList then reads every field
 * by position.
 */
package com.obnedor.reports.pricing;

import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SellMatrixGPAuditReport extends AbstractReportPane implements
		InputChangeListener {
	private BranchInputField branch;
	private DateInput date;
	private InputField cust, prc_class, cust_type, prc_line, prc_group, compare_to;
	private EclipseRadioButton include_button, exclude_button, only_button; 
	private InputField under_inp, over_inp;
	
	/**
	 * gbasis holds the GLOBAL.BNAME.GET result and cls holds the customer's class from
	 * GET.CUS.BR.VAL. Each is written only by its own event handler below.
	 */
	private String gbasis, cls;

	@Override
	public void buildComponents() {
		setTitle("Sell Matrix GP% Audit Report");
		setLayout(new BorderLayout());
		// buildTop fills the centre and buildLower the south. Both must run before the handlers
		// below, which read the fields they create.
		buildTop(); buildLower();		
	}
	
	private void buildTop() {
		InputPanel input_panel = new InputPanel();
		
		// Branch
		branch = new BranchInputField("BRANCH", 20, false);
		input_panel.add("Branch/Territory", branch);
		// Date
		date = new DateInput("DATE", Calendar.getInstance().getTime(), false);
		input_panel.add(date, "Effective Date");
		// Customer
		cust = new InputField("CUSTOMER", new CustomerValidation(), 30, true);
		// Customer is the only field that registers this pane as a listener, so it is the only
		// source inputValueChanged can receive.
		cust.addInputChangeListener(this);
		input_panel.add(cust, "Customer");
		// Price Class
		Validation pv  = new Validation("S:VERF.PRICE.CLASS", "MCU");
		prc_class = new InputField("PRICECLASS", pv, -1, true, "Price Class", "PC");
		input_panel.add(prc_class, "Price Class");
		// Customer Type
		Validation cv  = new Validation("C:VALID.CUS.TYPES", "MCU");
		cust_type = new InputField("CUSTTYPE", cv, -1, true, "Customer Types", "CT");
		input_panel.add(cust_type, "Customer Type");
		// Price Line
		prc_line = new InputField("Price Line", new Validation("PRICE.LINE,1", "MCU"), -1, true, "Price Lines", "");
		input_panel.add(prc_line, "Price Line");
		// Price Group
		Validation pg = new Validation("PRICE-GRP", "MCU");
		prc_group = new InputField("PRCGROUP", pg, 20, true, "Price Group", "PG");
		input_panel.add(prc_group, "Price Group");
		// Compare To 
		Validation ct = new Validation("S:VERF.GLOBAL.BASIS", "MCU");
		compare_to = new InputField("COMPARETO", ct, 10, true);
		input_panel.add(compare_to, "Compare To");
		
		add(input_panel, BorderLayout.CENTER);
	}
	
	private void buildLower() {
		// Catalog panel
		JPanel catalog_panel = new JPanel();
		catalog_panel.setBorder(BorderFactory.createTitledBorder("Catalog Items"));
		catalog_panel.setLayout(new GridLayout(3, 1));	
		ButtonGroup catalog_group = new ButtonGroup();
		// Include button
		include_button = new EclipseRadioButton("INCLUDE", "Include", true);
		catalog_group.add(include_button);
		catalog_panel.add(include_button);
		// Exclude button
		exclude_button = new EclipseRadioButton("Exclude", "Exclude");
		catalog_group.add(exclude_button);
		catalog_panel.add(exclude_button);
		// Only button
		only_button = new EclipseRadioButton("Only", "Only");
		catalog_group.add(only_button);
		catalog_panel.add(only_button);
		// Show items with GP%
		InputPanel input_panel = new InputPanel();
		input_panel.setBorder(BorderFactory.createTitledBorder("Show Items With GP%"));
		under_inp = new InputField("UNDER");
		over_inp = new InputField("OVER");
		input_panel.add(under_inp, "Under");
		input_panel.add(over_inp, "Over");
		JLabel dummy = new JLabel();
		input_panel.add(dummy, " ");
		// Bottom panel
		JPanel bottom_panel = new JPanel();
		// A one-row, two-column grid shows the catalog buttons and the GP% bounds side by side at
		// equal width.
		bottom_panel.setLayout(new GridLayout(1, 2));
		bottom_panel.add(catalog_panel);
		bottom_panel.add(input_panel);
		add(bottom_panel, BorderLayout.SOUTH);
	}
	
	@Override
	public void reportFrameOpened(EclipseFrameEvent ev) {
		// Argument 0 is sent as "0" and the result is read back from argument 1.
		EclipseSubroutine sub = new EclipseSubroutine("GLOBAL.BNAME.GET", 5);
		sub.setArg(0, "0");
		try {
			sub.call();
			gbasis = Tools.trim(sub.getArg(1), (char) 253);
		} catch (Exception ex) {
			// log error
			LOGGER.error("Failed to complete call to subroutine GLOBAL.BNAME.GET.", ex);
		}
		// This runs after the try block, so it is reached even when the call failed and was only
		// logged.
		compare_to.setValue(new EDynArray(gbasis).get(1, 5).toString());
	}
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		if (evt.getSource().equals(cust)) {
			EclipseSubroutine sub = new EclipseSubroutine("GET.CUS.BR.VAL", 4);
			// The subroutine gets the selected branches, the customer ID and the constant "13",
			// and returns the class in argument 3.
			sub.setArg(0, branch.getSelectedBranches());
			sub.setArg(1, cust.getID());
			sub.setArg(2, "13");
        	try {
				sub.call();
				cls = sub.getArg(3);
			} catch (Exception ex) {
				ex.printStackTrace();
				cls = "";
			}	
			// cls is cleared when the call fails; an empty result leaves the Price Class field as
			// it is.
			if (!cls.equals("")) {
				prc_class.setValue(cls);
			}
		}
	}

	@Override
	public String getReportTitle() {
		return "Sell Matrix Gp% Audit Report";
	}

	@Override
	public String getPhantomRoutine() {
		return "PRC.PHR.MATRIX.AUDIT";
	}

	@Override
	public EDynArray getParameterList() {
		EDynArray array = new EDynArray();
		// Attribute positions are fixed and read by position in the phantom routine. Compare To,
		// date, customer and the GP% bounds are sent as values; price class, group, line and
		// customer type are sent as IDs.
		array.set(1, branch.getSelectedBranches());
		array.set(2, compare_to.getValue());
		array.set(3, date.getValue());
		array.set(4, cust.getValue());
		array.set(5, prc_class.getID());
		array.set(6, prc_group.getID());
		array.set(7, under_inp.getValue());
		array.set(8, over_inp.getValue());
		array.set(9, prc_line.getID());
		// Include is sent as "Detail", while Exclude and Only are sent as their own labels. If no
		// button is selected, attribute 10 is left unset.
		if (include_button.isSelected())
			array.set(10, "Detail");
		else if (exclude_button.isSelected())
			array.set(10, "Exclude");
		else if (only_button.isSelected())
			array.set(10, "Only");
		array.set(11, cust_type.getID());
		return array;
	}

	@Override
	public boolean runReportAllowed() {
		boolean runAllowed = false;
		// The first check needs at least one of customer, customer type or price class. For
		// example, with all three blank it stops here.
		if (cust_type.getID().equals("") && cust.getID().equals("") && prc_class.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this,
					"Must define a Customer or a Class!");
		} else if (cust.getID().equals("") && prc_line.getID().equals("") && prc_group.getID().equals("") && cust_type.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("runReportAllowed", this,
					"Must select a Customer, Price Line or Price Group!");
		} else {
			runAllowed = true;
		}
		return runAllowed;
	}
	
	private static final Logger    LOGGER = Logger.getLogger(SellMatrixGPAuditReport.class);
}
