/*
 * Builds a parameter panel for a purchase-order variance widget and converts its settings to and
 * from a WidgetParameters map. The constructor creates ship and price branch fields, a writer
 * field, a pay-on date, two variance-type check boxes and seven radio-button groups, and lays them
 * out in top, middle and bottom panels. getParameters reads each field and each group's selected
 * action command into named keys. loadData writes the same keys back, and initRadioParam selects
 * the matching button. windowCloseAllowed blocks closing until at least one branch and at least
 * one variance type are given.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class POVariance extends AbstractWidgetParamPanel {

	/**
	 * The two branch fields feed the "branch" and "price branch" parameters, and
	 * windowCloseAllowed accepts either one alone.
	 */
	protected BranchInputField shipBranch;
	protected BranchInputField priceBranch;
	protected InputField writer;
	protected DateInput payOnDate;
	protected InputField status;

	protected EclipseCheckBox varTypeCost;
	protected EclipseCheckBox varTypeQty;

	protected static EclipseRadioButton includeBox, excludeBox, onlyBox;	
	protected static EclipseRadioButton includeLot, excludeLot, onlyLot;	
	protected static EclipseRadioButton includeEDI, excludeEDI, onlyEDI;	
	protected static EclipseRadioButton includeDTS, excludeDTS, onlyDTS;
	protected static EclipseRadioButton resStat, unResStat;
	protected static EclipseRadioButton unRecStat, recStat;
	protected static EclipseRadioButton includeZero, excludeZero;

	/**
	 * Each group's buttons carry short action commands ("1", "2", optionally "3"). getParameters
	 * saves the selected command, and loadData passes it back to initRadioParam, so the commands
	 * and parameter keys must stay in step across both methods.
	 */
	protected ButtonGroup bDir;
	protected ButtonGroup bLot;
	protected ButtonGroup bEDI;
	protected ButtonGroup bDTS;
	protected ButtonGroup bResolved;
	protected ButtonGroup bReceived;
	protected ButtonGroup bZero;
	
	protected static final String helpid = "POVarianceWidget";
	
	public POVariance() {
		
		shipBranch = new BranchInputField("ShipBranchInput", 15, true, false, true);
		shipBranch.setPreferredWidth(10);
		
		priceBranch = new BranchInputField("PriceBranchInput", 15, true, false, true);
		priceBranch.setPreferredWidth(10);
		
		payOnDate = new DateInput("PayOnDateInput", true);
		payOnDate.setPreferredWidth(10);
		
		writer = new InputField("WriterInput",new Validation("S:VERF.USER.ID","MCU"), -1, true);
		writer.setPreferredWidth(10);
		
	    // Both variance types start selected, so the variance-type check in windowCloseAllowed
	    // only fails if the user clears both boxes.
	    varTypeCost = new EclipseCheckBox("varianceCost","Cost        ");
	    varTypeQty = new EclipseCheckBox("varianceQty","Quantity");
	    varTypeCost.setSelected(true);
	    varTypeQty.setSelected(true);
	    
	    InputPanel vtp = new InputPanel();
	    vtp.add(varTypeCost);
	    vtp.add(varTypeQty);
	    vtp.add(new JPanel());
	    vtp.add(new JPanel());
	    vtp.setBorder(BorderFactory.createTitledBorder("Variance Type"));
	    
	    // Resolution encodes Resolved as "1" and Unresolved as "2" under the "resolved" key.
	    resStat = new EclipseRadioButton("resolvedStatus","Resolved",true);
	    resStat.setActionCommand("1");
	    unResStat = new EclipseRadioButton("UnResolvedStatus","Unresolved");
	    unResStat.setActionCommand("2");
	    bResolved = new ButtonGroup();
	    bResolved.add(resStat);
	    bResolved.add(unResStat);
	    
	    // Delivery uses the reverse pairing from Resolution: Un-Received is "1" and Received is
	    // "2" under the "received" key.
	    unRecStat = new EclipseRadioButton("UnRecStat","Un-Received",true);
	    unRecStat.setActionCommand("1");
	    recStat = new EclipseRadioButton("RecStat","Received");
	    recStat.setActionCommand("2");
	    bReceived = new ButtonGroup();
	    bReceived.add(unRecStat);
	    bReceived.add(recStat);
	    
	    InputPanel resolution = new InputPanel();
	    resolution.add(resStat);
	    resolution.add(unResStat);
	    resolution.setBorder(BorderFactory.createTitledBorder("Resolution"));
	    
	    InputPanel delivery = new InputPanel();
	    // Received is placed before Un-Received on screen, even though Un-Received carries command
	    // "1". Display order and saved value are independent.
	    delivery.add(recStat);
	    delivery.add(unRecStat);
	    delivery.setBorder(BorderFactory.createTitledBorder("Delivery"));
	    
	    
	    // Directs, Lot Billed, EDI Invoices and Direct Through Stock all share one scheme: "1"
	    // means Include, "2" means Exclude and "3" means Only.
	    includeBox = new EclipseRadioButton("x1", "Include  ", true);
	    includeBox.setMnemonic('I');
	    includeBox.setActionCommand("1");
	    excludeBox = new EclipseRadioButton("x2", "Exclude");
	    excludeBox.setMnemonic('x');
	    excludeBox.setActionCommand("2");
	    onlyBox = new EclipseRadioButton("x3", "Only");
	    onlyBox.setMnemonic('y');
	    onlyBox.setActionCommand("3");
	    
	    bDir = new ButtonGroup();
	    bDir.add(includeBox);
	    bDir.add(excludeBox);
	    bDir.add(onlyBox);
	    
	    JPanel bpDir = new JPanel(new GridLayout(3, 1));
	    bpDir.add(includeBox);
	    bpDir.add(excludeBox);
	    bpDir.add(onlyBox);
	    bpDir.setBorder(BorderFactory.createTitledBorder("Directs"));
	    
	    // Zero Variances has only two choices, Include ("1") and Exclude ("2"), saved under the
	    // "variances" key.
	    includeZero = new EclipseRadioButton("x1", "Include  ");
	    includeZero.setMnemonic('Z');
	    includeZero.setActionCommand("1");
	    excludeZero = new EclipseRadioButton("x2", "Exclude",true);
	    excludeZero.setMnemonic('e');
	    excludeZero.setActionCommand("2");
	    
	    bZero = new ButtonGroup();
	    bZero.add(includeZero);
	    bZero.add(excludeZero);
	    
	    JPanel variances = new JPanel(new GridLayout(3, 1));
	    variances.add(includeZero);
	    variances.add(excludeZero);
	    variances.setBorder(BorderFactory.createTitledBorder("Zero Variances"));

	    includeLot = new EclipseRadioButton("Lot1", "Include   ", true);
	    includeLot.setMnemonic('n');
	    includeLot.setActionCommand("1");
	    excludeLot = new EclipseRadioButton("Lot2", "Exclude");
	    excludeLot.setMnemonic('c');
	    excludeLot.setActionCommand("2");
	    onlyLot = new EclipseRadioButton("Lot3", "Only");
	    onlyLot.setMnemonic('l');
	    onlyLot.setActionCommand("3");
	    
	    bLot = new ButtonGroup();
	    bLot.add(includeLot);
	    bLot.add(excludeLot);
	    bLot.add(onlyLot);
	    
	    JPanel bpLot = new JPanel(new GridLayout(3, 1));
	    bpLot.add(includeLot);
	    bpLot.add(excludeLot);
	    bpLot.add(onlyLot);
	    bpLot.setBorder(BorderFactory.createTitledBorder("Lot Billed"));
	    
	    includeEDI = new EclipseRadioButton("EDI1", "Include  ", true);
	    includeEDI.setActionCommand("1");
	    excludeEDI = new EclipseRadioButton("EDI2", "Exclude");
	    excludeEDI.setActionCommand("2");
	    onlyEDI = new EclipseRadioButton("EDI3", "Only");
	    onlyEDI.setActionCommand("3");
	    
	    bEDI = new ButtonGroup();
	    bEDI.add(includeEDI);
	    bEDI.add(excludeEDI);
	    bEDI.add(onlyEDI);
	    
	    JPanel bpEDI = new JPanel(new GridLayout(3, 1));
	    bpEDI.add(includeEDI);
	    bpEDI.add(excludeEDI);
	    bpEDI.add(onlyEDI);
	    bpEDI.setBorder(BorderFactory.createTitledBorder("EDI Invoices"));
	    
	    includeDTS = new EclipseRadioButton("DTS1", "Include                  ", true);
	    includeDTS.setActionCommand("1");
	    excludeDTS = new EclipseRadioButton("DTS2", "Exclude");
	    excludeDTS.setActionCommand("2");
	    onlyDTS = new EclipseRadioButton("DTS3", "Only");
	    onlyDTS.setActionCommand("3");

	    bDTS = new ButtonGroup();
	    bDTS.add(includeDTS);
	    bDTS.add(excludeDTS);
	    bDTS.add(onlyDTS);
	    
	    JPanel bpDTS = new JPanel(new GridLayout(3, 1));
	    bpDTS.add(includeDTS);
	    bpDTS.add(excludeDTS);
	    bpDTS.add(onlyDTS);
	    bpDTS.setBorder(BorderFactory.createTitledBorder("Direct Through Stock"));
		
		
		ELabel shipBrLbl = new ELabel("POVarianceWidgetShipBranchLabel", "Ship Br/Terr/All");
		ELabel priceBrLbl = new ELabel("POVarianceWidgetPriceBranchLabel", "Price Br/Terr/All");
		ELabel wrtrLbl = new ELabel("POVarianceWidgetWriterLabel", "Writer");
		ELabel payOnLbl = new ELabel("POVarianceWidgetPayOnDateLabel", "Pay-On Date (On or Before)");

		
		// Each label is paired with its input in the top panel, in the order ship branch, price
		// branch, writer, pay-on date.
		InputPanel topPanel = new InputPanel();
		topPanel.add(shipBrLbl,shipBranch);
		topPanel.add(priceBrLbl,priceBranch);
		topPanel.add(wrtrLbl,writer);
		topPanel.add(payOnLbl,payOnDate);		

		topPanel.setBorder(BorderFactory.createTitledBorder(""));		
	
		InputPanel midPanel = new InputPanel();
		midPanel.add(bpDir);
		midPanel.add(bpDTS);
		midPanel.add(bpLot);
		midPanel.add(bpEDI);
		
		midPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		InputPanel btmPanel = new InputPanel();
		btmPanel.add(resolution);
		btmPanel.add(delivery);
		btmPanel.add(vtp);
		btmPanel.add(variances);
		btmPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		// The panel stacks into three regions: the text inputs at the top, the four
		// include/exclude/only groups in the centre, and the status, type and zero-variance
		// options at the bottom.
		setLayout(new BorderLayout());
		this.add(topPanel, BorderLayout.NORTH);
		this.add(midPanel, BorderLayout.CENTER);
		this.add(btmPanel, BorderLayout.SOUTH);
		
	}
	
	/**
	 * Builds a fresh parameter set on every call by reading the current state of each input.
	 * Branch lists are stored comma-separated, check boxes as "1" or "0", and radio groups as the
	 * selected button's action command.
	 */
	public WidgetParameters getParameters(){
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", shipBranch.getID().replace('\u00fd',','));
		param.addParameter("price branch", priceBranch.getID().replace('\u00fd',','));
		param.addParameter("writer", writer.getID());
		param.addParameter("payon", payOnDate.getID());
		// Check-box state goes through getBoolean, so Cost selected and Quantity cleared saves
		// "show cost"="1" and "show qty"="0".
		param.addParameter("show cost", getBoolean(varTypeCost.isSelected()));
		param.addParameter("show qty", getBoolean(varTypeQty.isSelected()));
		// getSelection returns the group's selected button model, and its action command is the
		// value saved, such as "3" when Only is chosen for Directs.
		param.addParameter("directs", bDir.getSelection().getActionCommand());
		param.addParameter("variances", bZero.getSelection().getActionCommand());
		param.addParameter("dts", bDTS.getSelection().getActionCommand());
		param.addParameter("resolved", bResolved.getSelection().getActionCommand());
		param.addParameter("received", bReceived.getSelection().getActionCommand());
		param.addParameter("lots", bLot.getSelection().getActionCommand());
		param.addParameter("edi", bEDI.getSelection().getActionCommand());
		// The branch fields' display strings are saved alongside their IDs. loadData prefers a
		// non-empty display string when restoring a branch field.
		param.addParameter("display branch",shipBranch.getDisplayString());
		param.addParameter("price display branch",priceBranch.getDisplayString());
	
		
		return param;
	}

	/**
	 * Encodes a flag as the text "1" for true and "0" for false, the form stored in the parameter
	 * map.
	 */
	private String getBoolean(boolean b) {
		return b?"1":"0";
	}
	
	/**
	 * Returns false to keep the window open, after showing an error through EclipseOptionPane. The
	 * branch check runs first, so only one message appears per attempt.
	 */
	public boolean windowCloseAllowed(ContentPane contentPane) {
		// Fails only when both branch IDs are empty. A ship branch with no price branch, or the
		// reverse, passes this check.
		if (shipBranch.getID().equals("") && priceBranch.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("POVarianceWidgetbrRequired", contentPane, "Ship branch or Price branch is required");
			// Moves focus to the ship branch field so the user can fill in the missing value
			// directly.
			shipBranch.requestFocus();
			return false;
		}
		// At least one of Cost or Quantity must be checked. No field is focused for this error.
		if (!varTypeCost.isSelected() && !varTypeQty.isSelected() ) {
			EclipseOptionPane.showErrorMessage("POVarianceWidgetvarTypeRequired", contentPane, "Variance type is required");
			return false;
		}
		return true;
	}
	
	/**
	 * Restores every input from a saved parameter set. getNonNullParamValue is used throughout, so
	 * each absent key is handled through the same empty-string comparisons and setters as a saved
	 * empty value.
	 */
	public void loadData(WidgetParameters param){
		// When a display string was saved, it restores the field through setValue. Otherwise the
		// comma-separated ID list is converted back and applied with setSelectedBranches.
		if (!param.getNonNullParamValue("display branch").equals("")) {
			shipBranch.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			shipBranch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));		        	
		}
		if (!param.getNonNullParamValue("price display branch").equals("")) {
			priceBranch.setValue(new EDynArray(param.getNonNullParamValue("price display branch")));
		} else {
			priceBranch.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(',','\u00fd')));		        	
		}
		writer.setValue(param.getNonNullParamValue("writer"));
		payOnDate.setID(param.getNonNullParamValue("payon"), DateInput.VariableDating.ALLOW);
		// The "1"/"0" text written by getBoolean is turned back into check-box state through
		// Tools.uniBoolean.
		varTypeCost.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show cost")));
		varTypeQty.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show qty")));
		
		// Each group is restored from its own key. The group-to-key pairs here must match those in
		// getParameters, or a value lands in the wrong group.
		initRadioParam(bDir,param.getNonNullParamValue("directs"));
		initRadioParam(bZero,param.getNonNullParamValue("variances"));
		initRadioParam(bLot,param.getNonNullParamValue("lots"));
		initRadioParam(bEDI,param.getNonNullParamValue("edi"));
		initRadioParam(bDTS,param.getNonNullParamValue("dts"));
		initRadioParam(bResolved,param.getNonNullParamValue("resolved"));
		initRadioParam(bReceived,param.getNonNullParamValue("received"));
	
	}

	// Selects the button in the group whose action command matches the saved value
	private void initRadioParam(ButtonGroup gp, String actParam) {
		// Visits every button in the group and calls setSelected with the result of a
		// case-insensitive comparison between its action command and the saved value, so "1"
		// selects the button whose command is "1".
		Enumeration<AbstractButton> buttons = gp.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
		}
	}
		
}
