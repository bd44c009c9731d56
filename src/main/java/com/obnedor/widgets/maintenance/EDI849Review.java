package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class EDI849Review extends AbstractWidgetParamPanel
{
	protected BranchInputField branchField = new BranchInputField("Branch",10,true,false,true);
	/**
	 * Check boxes carry empty text; their captions come from the separate JLabels placed beside
	 * them in the InputPanel.
	 */
	protected EclipseCheckBox resStatCheckBox = new EclipseCheckBox("ResStat", "", false);
	protected EclipseCheckBox unResStatCheckBox;
	protected EclipseCheckBox pendingStatCheckBox;
	protected InputField vendorField;
	protected JLabel branchFieldLabel;
	protected JLabel resStatCheckBoxLabel;
	protected JLabel unResStatCheckBoxLabel;
	protected JLabel pendingStatCheckBoxLabel;
	protected JLabel vendorFieldLabel;
	
	public EDI849Review()
	{
		// Each of the three check boxes gets the same setEnterToTabMap(true) call.
		resStatCheckBox.setEnterToTabMap(true);
		unResStatCheckBox = new EclipseCheckBox("UnResStat", "", false);
		unResStatCheckBox.setEnterToTabMap(true);
		pendingStatCheckBox = new EclipseCheckBox("PendStat", "", false);
		pendingStatCheckBox.setEnterToTabMap(true);
		vendorField = new InputField("vendor", new VendorValidation(), -1, true);
		branchField.setPreferredWidth(15);
		vendorField.setPreferredWidth(40);
		branchFieldLabel = new JLabel("Br/Terr/All");
		resStatCheckBoxLabel = new JLabel("Show Resolved");
		unResStatCheckBoxLabel = new JLabel("Show Unresolved");
		pendingStatCheckBoxLabel = new JLabel("Show Pending");
		vendorFieldLabel = new JLabel("Vendor");
		InputPanel ip = new InputPanel();

		ip.add(branchFieldLabel,branchField);
		ip.add(resStatCheckBoxLabel,resStatCheckBox);
		ip.add(unResStatCheckBoxLabel,unResStatCheckBox);
		ip.add(pendingStatCheckBoxLabel,pendingStatCheckBox);
		ip.add(vendorFieldLabel,vendorField);
	
		ip.setBorder(BorderFactory.createTitledBorder(""));
		setLayout(new BorderLayout());
		add(ip);
	}
	
	public WidgetParameters getParameters()
	{
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchField.getID().replace('\u00fd', ','));
		param.addParameter("branch display", branchField.getDisplayString());
		// Each status box is saved as 1 when checked and 0 otherwise, under resolved, unresolved
		// and pending.
		param.addParameter("resolved", resStatCheckBox.isSelected() ? "1" : "0");
		param.addParameter("unresolved", unResStatCheckBox.isSelected() ? "1" : "0");
		param.addParameter("vendor", vendorField.getID());
		param.addParameter("pending", pendingStatCheckBox.isSelected() ? "1" : "0");
		return param;
	}

	public boolean windowCloseAllowed(ContentPane contentPane)
	{
		return true;
	}
	
	public void loadData(WidgetParameters param)
	{
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		// uniBoolean turns the saved 1 or 0 strings back into the booleans that setSelected needs.
		resStatCheckBox.setSelected(Tools.uniBoolean(param.getNonNullParamValue("resolved")));
		unResStatCheckBox.setSelected(Tools.uniBoolean(param.getNonNullParamValue("unresolved")));
		pendingStatCheckBox.setSelected(Tools.uniBoolean(param.getNonNullParamValue("pending")));
		vendorField.setValue(param.getNonNullParamValue("vendor"));
		// Only numeric vendor IDs trigger a read from ENTITY; a null result is replaced by an
		// empty EDynArray so toBoolean can be called, and the display string is set only when
		// toBoolean reports true.
		if (Tools.isNumeric(vendorField.getID())) 
    	{
			EDynArray e = Tools.readRecord("ENTITY", vendorField.getID(), 1);
    		if (e==null)
    			e = new EDynArray(); 
			if(e.toBoolean())
				vendorField.setDisplayString(e.toString(1,1,1));
		}
	}
}
