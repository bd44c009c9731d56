package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class DirectThroughStock extends AbstractWidgetParamPanel
{	
	protected BranchInputField branchField = new BranchInputField("Branch",10,true,false,true);
	protected InputField customerField;
	protected InputField vendorField = new InputField("vendor", new VendorValidation(), -1, true, "Vendor Selection", "");
	protected InputField productField;
	protected InputField jobNumberField;
	protected InputField jobNameField;
	protected InputField soWriterField;
	protected InputField poWriterField;
	/**
	 * Three choices for completed items, tied together by bgroup; getParameters maps the selected
	 * one to Include, Exclude or Only and loadData maps those words back.
	 */
	protected EclipseRadioButton includeComplete, excludeComplete, onlyComplete;
	protected EclipseCheckBox availOnly;
	protected ButtonGroup bgroup;
	
	public DirectThroughStock() {
		
		// Customer and product get validators with a selection title, like vendorField, while the
		// two job fields pass null for their validation argument.
		customerField = new InputField("customer", new CustomerValidation(), -1, true, "Customer Selection","");
		productField = new InputField("product", new ProductValidation(), -1, true, "Product Selection","");
		jobNumberField = new InputField("jobNumber", null, -1, true);
		jobNameField = new InputField("jobName", null, -1, true);
		// Both writer fields use the same validation lookup; their IDs are saved under the sales
		// order writer and purchase order writer keys.
		soWriterField = new InputField("soWriter", new Validation("S:VERF.USER.ID", "MCU"), -1, true); 
		poWriterField = new InputField("poWriter", new Validation("S:VERF.USER.ID", "MCU"), -1, true);
		
		branchField.setPreferredWidth(12);
		vendorField.setPreferredWidth(25);
		customerField.setPreferredWidth(25);
		productField.setPreferredWidth(25);
		jobNumberField.setPreferredWidth(15);
		jobNameField.setPreferredWidth(15);
		soWriterField.setPreferredWidth(15);
		poWriterField.setPreferredWidth(15);
		
		EDynArray resolvedData = new EDynArray();
		resolvedData.insert(1, 1, "Include");
		resolvedData.insert(1, 2, "Exclude");
		resolvedData.insert(1, 3, "Only");
		
		includeComplete = new EclipseRadioButton("include", "Include", true);
		excludeComplete = new EclipseRadioButton("exclude", "Exclude", true);
		onlyComplete = new EclipseRadioButton("only", "Only", true);
		
		includeComplete.setEnterToTabMap(true);
		excludeComplete.setEnterToTabMap(true);
		onlyComplete.setEnterToTabMap(true);
		
		// Putting all three radio buttons in one ButtonGroup means selecting one deselects the
		// other two.
		bgroup = new ButtonGroup();
		bgroup.add(excludeComplete);
		bgroup.add(includeComplete);
		bgroup.add(onlyComplete);
		
		availOnly = new EclipseCheckBox("AvailOnly", "Display Available Only", false); 
		
		// Single-cell grid for the available-only check box; the compound border adds 20 pixels of
		// right padding inside the titled frame.
		JPanel addlPanel = new JPanel(new GridLayout(1, 1));
		addlPanel.add(availOnly);
		addlPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Additional Options"), BorderFactory.createEmptyBorder(0, 0, 0, 20)));
		
		InputPanel ip = new InputPanel();
		ip.add("Branch/Terr/All", branchField);
		ip.add("Customer", customerField);
		ip.add("Vendor", vendorField);
		ip.add("Product", productField);
		ip.add("Job Name (Job Mgmt) or Job Bid Name", jobNameField);
		ip.add("Job Number (Job Mgmt)", jobNumberField);
		ip.add("Sales Order Writer", soWriterField);
		ip.add("Purchase Order Writer", poWriterField);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		
		// BorderLayout stacks the text inputs on top, the completed-items row in the middle and
		// the additional options at the bottom.
		setLayout(new BorderLayout());
		add(ip,BorderLayout.NORTH);
		add(createTitledBox("Completed Items", excludeComplete, includeComplete, onlyComplete), BorderLayout.CENTER);
		add(addlPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Null components are skipped; because GridLayout with a fixed row count derives its columns
	 * from the component count, two components would split the full width instead of leaving an
	 * empty third cell.
	 */
	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
		JPanel p = new JPanel(new GridLayout(1, 3));
		if(com1!=null)
			p.add(com1);
		if(com2!=null)
			p.add(com2);
		if(com3!=null)
			p.add(com3);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
		param.addParameter("branch display", branchField.getDisplayString());
		param.addParameter("customer", customerField.getID());
		param.addParameter("vendor", vendorField.getID());
		param.addParameter("product", productField.getID());
		param.addParameter("job name", jobNameField.getID());
		param.addParameter("job number", jobNumberField.getID());
		
		// Stays empty when no radio button is selected; the if-else order only decides which word
		// is written, and the group allows one selection at most.
		String completed = "";
		
		if (includeComplete.isSelected())
			completed = "Include";
		else if (excludeComplete.isSelected())
			completed = "Exclude";
		else if (onlyComplete.isSelected())
			completed = "Only";
		
		param.addParameter("completed", completed);
		
		param.addParameter("sales order writer", soWriterField.getID());
		param.addParameter("purchase order writer", poWriterField.getID());
		// Saved as 1 or 0; loadData hands this string straight to the check box's setValue.
		param.addParameter("avail", availOnly.isSelected() ? "1" : "0");
		return param;
	}
	
	/**
	 * Shows an error, moves focus to the offending field and returns false when the job name or
	 * job number ID contains a comma; job name is checked first, so only one message appears per
	 * attempt.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		
		if (jobNameField.getID().contains(",")) {
			EclipseOptionPane.showErrorMessage("invalidChar", contentPane, "Job Name filter cannot contain a comma.");
			jobNameField.requestFocus();
			return false;
		}
		if (jobNumberField.getID().contains(",")) {
			EclipseOptionPane.showErrorMessage("invalidChar", contentPane, "Job Number filter cannot contain a comma.");
			jobNumberField.requestFocus();
			return false;
		}
		
		return true;
	}

	
	public void loadData(WidgetParameters param) {
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		customerField.setValue(param.getNonNullParamValue("customer").replace(',', '\u00fd'));
		vendorField.setValue(param.getNonNullParamValue("vendor").replace(',', '\u00fd'));
		productField.setValue(param.getNonNullParamValue("product").replace(',', '\u00fd'));
		jobNameField.setValue(param.getNonNullParamValue("job name"));
		jobNumberField.setValue(param.getNonNullParamValue("job number"));
		soWriterField.setValue(param.getNonNullParamValue("sales order writer"));
		poWriterField.setValue(param.getNonNullParamValue("purchase order writer"));
		availOnly.setValue(param.getNonNullParamValue("avail"));
		
		// Runs after setValue because it tests the restored ID; only numeric IDs get a display
		// string from Tools.oconv, and a SessionException is printed and skips that display
		// update.
		if (Tools.isNumeric(customerField.getID())) {
			try {
				customerField.setDisplayString(Tools.oconv(param.getNonNullParamValue("customer"), "TENTITY;X;1;1"));
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
		
		if (Tools.isNumeric(vendorField.getID())) {
			try {
				vendorField.setDisplayString(Tools.oconv(param.getNonNullParamValue("vendor"), "TENTITY;X;1;1"));
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
		
		if (Tools.isNumeric(productField.getID())) {
			try {
				productField.setDisplayString(Tools.oconv(param.getNonNullParamValue("product"), "TPRODUCT;X;1;1"));
			} catch (SessionException e) {
				e.printStackTrace();
			}
		}
		
		// An empty or unrecognized value selects no button, so the radio group keeps whatever
		// selection it already had.
		String completed = param.getNonNullParamValue("completed");
		if (completed.equals("Include"))
			includeComplete.setSelected(true);
		else if (completed.equals("Exclude"))
			excludeComplete.setSelected(true);
		else if (completed.equals("Only"))
			onlyComplete.setSelected(true);
	}
}
