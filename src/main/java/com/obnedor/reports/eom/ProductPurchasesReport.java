/*
 * Builds the Product Purchases report pane: twelve inputs laid out in a four-by-three grid, each
 * wrapped in a titled or label border. Changing Select By clears, retypes and relabels the
 * Variable field through an anonymous listener. runReportAllowed checks eight required fields in
 * order and stops at the first empty one with an error and focus, and getParameterList returns
 * fourteen positioned values for the PURCH.PHR.PROD.SUM routine.
 */
package com.obnedor.reports.eom;

import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.AbstractReportPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProductPurchasesReport extends AbstractReportPane {
	public ProductPurchasesReport() {
		super("P");
	}
	////////////////////////////////////////////////////////////////////////////////
	// LOCAL METHODS
	////////////////////////////////////////////////////////////////////////////////
	private JPanel createBox(String title, Component comp) {
		// Wraps a component in a panel with a fixed titled border; createLabelBox is used instead
		// where the caption is a live JLabel.
		JPanel p = new JPanel(new BorderLayout());
		p.add(comp, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	private JPanel createInputs() {
		branch = new BranchInputField("Branch", 10, 1, false, false);
		branch.setAsInitialIDField(true);
		st_date = new DateInput("Start Date", true);
		st_date.setPreferredWidth(10);
		ed_date = new DateInput("End Date", true);
		ed_date.setPreferredWidth(10);
		new StartEndDateVerifier(st_date, ed_date, this);
		// Starts as "Buy Line" to match the initial Select By value and the Buy Line validation
		// given to select_field below.
		select_field_label = new JLabel("Buy Line");
		select_by = new InputField("Select", new DataValidation(",Buy Line,Buy Group,Price Line,Sell Group,Product"), -1, true);
		select_by.addInputChangeListener(new InputChangeListener() {
			public void inputValueChanged(InputChangeEvent e) {
				// Each new choice empties the Variable value, since an old value would not suit
				// the new validation; an empty choice leaves the previous validation in place.
				String id = e.getNewID();
				select_field.setValue("");
				if (id.equals("Buy Line")) {
					select_field.setValidation(new Validation("BUY.LINE", "MCU"));
				}
				else if (id.equals("Product")) {
					select_field.setValidation(new ProductValidation());
				}
				else if (id.equals("Sell Group") || id.equals("Buy Group")) {
					select_field.setValidation(new Validation("PRICE-GRP,1","MCU"));
				}
				else if (id.equals("Price Line")) {
					select_field.setValidation(new Validation("PRICE.LINE", "MCU"));
				}
				// The multiple-choice dialog title is the choice plus "s", for example "Sell
				// Groups"; the field is then re-laid out and the pane repainted so the new label
				// shows.
				select_field.setMultipleDialogTitle(select_by.getID() + "s");
				select_field_label.setText(id);
				select_field.validate();
				repaint();
			}
		});
		select_by.setValue("Buy Line");
		// Built with the Buy Line validation and a "Buy Lines" dialog title, matching the Select
		// By default.
		select_field = new InputField("Variable", new Validation("BUY.LINE", "MCU"), -1, true, select_by.getID() + "s", "");
		String val_srts = ",Vendor,Product,Writer,Buy Line,Price Line,Buy Group,Sell Group";
		sort_by = new InputField("Sort By", new DataValidation(val_srts), -1, true);
		sort_by.setValue("Vendor");
		report_type = new InputField("Detail/Summary", new DataValidation(",Detail,Summary"), -1, true);
		report_type.setValue("Detail");
		// Element 1 of Tools.getProdLocTypes(3, 0) supplies the IDs and element 2 the list passed
		// beside them.
		loc_qty = new InputField("Loc", new DataValidation(Tools.getProdLocTypes(3, 0).get(1), Tools.getProdLocTypes(3, 0).get(2)),
						-1, true, "Product Location Type Selection", "STATUS SELECTION");
		vendor = new InputField("Vendor", new Validation("S:VERF.VEN.SF", ""), -1, true);
		vendor.setPreferredWidth(20);
		// Directs default to Exclude, while Consignment and Returns default to Include.
		directs = new InputField("Directs", new DataValidation(",Include,Exclude,Only"), -1, true);
		directs.setValue("Exclude");
		consignment = new InputField("Consignment", new DataValidation(",Include,Exclude,Only"), -1, true);
		consignment.setValue("Include");
		returns = new InputField("Returns", new DataValidation(",Include,Exclude,Only"), -1, true);
		returns.setValue("Include");
		JLabel branch_label = new JLabel("Branch/Territory/All");
		branch_label.setDisplayedMnemonic('B');
		branch_label.setLabelFor(branch);
		// Four rows of three cells: Branch with the two dates, Select By with its Variable and
		// Sort By, then Report Type, location type and Directs, and last Consignment, Vendor and
		// Returns; gridx goes back to 0 at each new gridy.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.weightx = 1.0;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		p.add(createLabelBox(branch_label, branch), gc);
		gc.gridx++;
		p.add(createBox("Start Date", st_date), gc);
		gc.gridx++;
		p.add(createBox("End Date", ed_date), gc);
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("Select By", select_by), gc);
		gc.gridx++;
		p.add(createLabelBox(select_field_label, select_field), gc);
		gc.gridx++;
		p.add(createBox("Sort By", sort_by), gc);
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("Report Type", report_type), gc);
		gc.gridx++;
		p.add(createBox("Product Loc Qty Type", loc_qty), gc);
		gc.gridx++;
		p.add(createBox("Directs", directs), gc);
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("Vendor Consignment", consignment), gc);
		gc.gridx++;
		p.add(createBox("Vendor", vendor), gc);
		gc.gridx++;
		p.add(createBox("Returns", returns), gc);
		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}
	public void buildComponents() {
		setLayout(new BorderLayout());
		add(createInputs(), BorderLayout.NORTH);
	}
	public String getPhantomRoutine() {
		return "PURCH.PHR.PROD.SUM";
	}
	/**
	 * Returns fourteen values by position: branch list, branch display, start and end dates,
	 * Select By and its value, location type, sort, Detail/Summary, selection criteria,
	 * consignment, vendor, directs and returns. Position alone identifies each value, so inserting
	 * one shifts every later position.
	 */
	public EDynArray getParameterList() {
		String br_disp = Tools.getBranchDisplayParameter(branch.getDisplayString(), "1");
		String br_list = Tools.getBranchListParameter();
		EDynArray u = new EDynArray();
		u.set(1, br_list);
		u.set(2, br_disp);
		u.set(3, st_date.getID());
		u.set(4, ed_date.getID());
		u.set(5, select_by.getID());
		u.set(6, select_field.getID());
		u.set(7, loc_qty.getID());
		u.set(8, sort_by.getID());
		u.set(9, report_type.getID());
		u.set(10, getSelectionCriteria());
		u.set(11, consignment.getID());
		u.set(12, vendor.getID());
		u.set(13, directs.getID());
		u.set(14, returns.getID());
		return u;
	}
	/**
	 * Borders the component with the given JLabel instead of a fixed title, so the caption can
	 * change at run time (select_field_label) or carry a mnemonic (the Branch label).
	 */
	private JPanel createLabelBox(JLabel l, JComponent comp) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(comp, BorderLayout.CENTER);
		p.setBorder(new LabelBorder(comp, l, 2));
		return p;
	}
	////////////////////////////////////////////////////////////////////////////////
	// INHERITED METHODS
	////////////////////////////////////////////////////////////////////////////////
	public String getReportTitle() {
		return "Product Purchases Report";
	}
	/**
	 * Checks in screen order and stops at the first empty field; Select By, Variable, Loc and
	 * Vendor may stay empty.
	 */
	public boolean runReportAllowed() {
		if (branch.getID().equals("")) {
			focus(branch, "Branch field");
			return false;
		}
		if (st_date.getID().equals("")) {
			focus(st_date, "Start Date field");
			return false;
		}
		if (ed_date.getID().equals("")) {
			focus(ed_date, "End Date field");
			return false;
		}
		if (sort_by.getID().equals("")) {
			focus(sort_by, "Sort By field");
			return false;
		}
		if (report_type.getID().equals("")) {
			focus(report_type, "Report Type field");
			return false;
		}
		if (directs.getID().equals("")) {
			focus(directs, "Directs field");
			return false;
		}
		if (consignment.getID().equals("")) {
			focus(consignment, "Vendor Consignment field");
			return false;
		}
		if (returns.getID().equals("")) {
			focus(returns, "Returns Field");
			return false;
		}
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////
	// LOCAL FOCUS
	////////////////////////////////////////////////////////////////////////////////
	private void focus(InputField field, String field_name) {
		// Shows an error naming the field, such as "Branch field must not be empty!" padded with
		// spaces, then moves focus to that field.
		EclipseOptionPane.showErrorMessage("focus", this, "          " + field_name + " must not be empty!"
						+ "            ");
		field.requestFocus();
	}
	////////////////////////////////////////////////////////////////////////////////
	// LOCAL DATA
	////////////////////////////////////////////////////////////////////////////////
	private BranchInputField branch;
	private DateInput st_date;
	private DateInput ed_date;
	private InputField select_by;
	private InputField select_field;
	private InputField sort_by;
	private InputField report_type;
	private InputField loc_qty;
	private InputField vendor;
	private InputField directs;
	private InputField consignment;
	private InputField returns;
	// option label field
	private JLabel select_field_label;
	private static final long serialVersionUID = 1L;
}
