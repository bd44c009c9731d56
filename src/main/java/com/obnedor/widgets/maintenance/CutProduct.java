/*
 * Builds the parameter panel for a cut-product queue widget. It offers filter fields for branch,
 * step, cut group, cutter, status, customer, product, ship via, location zone and batch, plus
 * order-type and branch-selection radio groups and a hide-unavailable box. getParameters turns the
 * current choices into named string parameters, with multi-values joined by commas, and loadData
 * reverses that, restoring display text for steps and statuses. A branch change re-fetches the
 * valid cut groups and zones through setBranchValidations, which also prunes selections that are
 * no longer valid, and batch entries are normalized as they change.
 */
package com.obnedor.widgets.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.queues.CutProductQueue;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class CutProduct extends AbstractWidgetParamPanel implements InputChangeListener {
	protected BranchInputField branchInput;
	protected InputField stepInput;
	protected InputField cutGroupInput;
	protected InputField cutterInput;
	protected InputField statusInput;
	protected InputField customerInput;
	protected InputField productInput;
	protected InputField shipViaInput;
	protected InputField locZoneInput;
	protected InputField batchInput;
	protected EclipseCheckBox hideUnavail;
	protected EclipseRadioButton transferBox;
	protected EclipseRadioButton salesOrderBox;
	protected EclipseRadioButton bothBox;
	protected EclipseRadioButton shipBox;
	protected EclipseRadioButton priceBox;
	protected ButtonGroup bOrdTyp;
	protected ButtonGroup bSelBr;
	protected static EclipseRadioButton ordTyp;
	protected static EclipseRadioButton selBr;
	protected static final String helpid = "CutProductWidget~";

	/**
	 * Step IDs from the control record, minus any "Complete" entry; these are also the data list
	 * for stepInput.
	 */
	protected EDynArray procSteps;
	/**
	 * Status table from CutProductQueue: attribute 2 holds the stored status codes and attribute 1
	 * the matching display text, as paired by statusInput's validation and by loadData.
	 */
	protected EDynArray validStatuses;
	/**
	 * Starts empty and is filled by setBranchValidations once branches are known; it is shared
	 * with cutGroupInput, so replacing its data list changes what that field accepts.
	 */
	protected DataValidation cutGroupValidation = new DataValidation("");
	/**
	 * Same arrangement for locZoneInput, refreshed together with the cut groups.
	 */
	protected DataValidation zoneValidation = new DataValidation("");
	private static final Logger LOGGER = Logger.getLogger(CutProduct.class);

	public CutProduct() {
		// Steps come from CUT.PRODUCT.STEPS; "In Process" is displayed as "Cutting".
		procSteps = Tools.readControlRecord("CUT.PRODUCT.STEPS");
		// An empty record means the control record was not found, so two default steps are built
		// in attribute 1.
		if (procSteps.equals(""))	{
			// Use default steps if CR doesn't exist.
			procSteps.set(1, 1, "Open");
			procSteps.set(1, 2, "In Process");
		}
		else {
			// Complete is removed so it cannot be picked as a step filter.
			int pos = Tools.locate("Complete", procSteps, 1, 1);
			if (pos >= 0) procSteps.delete(1, pos);
		}
		// Only the display copy changes, so a saved value stays "In Process" while the user sees
		// "Cutting"; e.g. steps Open, In Process show as Open, Cutting.
		EDynArray procStepsDisp = new EDynArray(procSteps);
		int pos = Tools.locate("In Process", procSteps, 1, 1);
		if (pos > 0) procStepsDisp.set(1, pos, "Cutting");

		branchInput = new BranchInputField(helpid + "BranchInput", 10, true, false, true);
		stepInput = new InputField(helpid + "StepInput", new DataValidation(procSteps, procStepsDisp), 40, true);

		cutGroupInput = new InputField(helpid + "Cut Group", cutGroupValidation, -1, true, "Cut Groups", "cutGroups");
		// Cutters are validated as user IDs
		cutterInput = new InputField(helpid + "CutterInput", new Validation("S:VERF.USER.ID", "MCU"), -1, true, "Cutters", "cutters");
		
		// Must run before statusInput is built, because its validation reads validStatuses.
		getValidStatuses();
		statusInput = new InputField("statusInput", new DataValidation(validStatuses.get(2), validStatuses.get(1)), -1, true, "Statuses", "statuses");
		
		customerInput = new InputField(helpid + "customer", new CustomerValidation(), -1, true, "Customers", "customers");
		productInput = new InputField(helpid + "product", new ProductValidation(), -1, true, "Products", "products");
		shipViaInput = new InputField(helpid + "Ship Via", new Validation("S:VERF.BR.SHIPVIA", ""), 20, true, "Ship Vias", "shipVias");
		locZoneInput = new InputField(helpid + "Location Zone", zoneValidation, -1, true, "Zones", "zones");
		// No validation here; batch text is normalized in inputValueChanged instead.
		batchInput = new InputField(helpid + "Batch Number", null, -1, true, "Batch Numbers", "batches");

		hideUnavail = new EclipseCheckBox(helpid + "Hide Unavailable", "Hide Unavailable", false);

		// Only branch and batch changes are listened to; the other fields need no reaction.
		branchInput.addInputChangeListener(this);
		batchInput.addInputChangeListener(this);

		branchInput.setPreferredWidth(10);
		stepInput.setPreferredWidth(12);
		cutGroupInput.setPreferredWidth(12);
		cutterInput.setPreferredWidth(12);
		statusInput.setPreferredWidth(18);
		customerInput.setPreferredWidth(25);
		productInput.setPreferredWidth(25);
		shipViaInput.setPreferredWidth(20);
		locZoneInput.setPreferredWidth(20);
		batchInput.setPreferredWidth(10);

		ELabel brLbl = new ELabel(helpid + "BranchLabel", "Br/Terr/All");
		ELabel stepLbl = new ELabel(helpid + "StepLabel", "Step");
		ELabel cutGroupLbl = new ELabel(helpid + "CutGroupLbl", "Cut Group");
		ELabel cutterLbl = new ELabel(helpid + "CutterLbl", "Cutter");
		ELabel statusLbl = new ELabel(helpid + "StatusLbl", "Status");
		ELabel customerLbl = new ELabel(helpid + "CustomerLbl", "Customer");
		ELabel productLbl = new ELabel(helpid + "ProductLbl", "Product");
		ELabel shipViaLbl = new ELabel(helpid + "ShipViaLbl", "Ship Via");
		ELabel locZoneLbl = new ELabel(helpid + "LocZoneLbl", "Location Zone");
		ELabel batchLbl = new ELabel(helpid + "BatchLbl", "Batch Number");

		salesOrderBox = new EclipseRadioButton("salesOrderBox", "Sales");
		salesOrderBox.setMnemonic('S');
		salesOrderBox.setActionCommand("Sales");
		transferBox = new EclipseRadioButton("transferBox", "Transfer");
		transferBox.setMnemonic('T');
		transferBox.setActionCommand("Transfer");
		// Both is the default order type
		bothBox = new EclipseRadioButton("bothBox", "Both", true);
		bothBox.setMnemonic('B');
		bothBox.setActionCommand("Both");
		shipBox = new EclipseRadioButton("shipBox", "Ship Branch", true);
		shipBox.setMnemonic('i');
		shipBox.setActionCommand("Ship");
		priceBox = new EclipseRadioButton("priceBox", "Price Branch");
		priceBox.setMnemonic('P');
		priceBox.setActionCommand("Branch");
		// Each group makes its buttons exclusive; the action commands set above are what
		// getParameters saves and initRadioParam matches on load.
		bOrdTyp = new ButtonGroup();
		bOrdTyp.add(bothBox);
		bOrdTyp.add(salesOrderBox);
		bOrdTyp.add(transferBox);
		JPanel orderTypePanel = new JPanel(new GridLayout(3, 1));
		orderTypePanel.add(salesOrderBox);
		orderTypePanel.add(transferBox);
		orderTypePanel.add(bothBox);
		orderTypePanel.setBorder(BorderFactory.createTitledBorder("Order Type"));
		bSelBr = new ButtonGroup();
		bSelBr.add(shipBox);
		bSelBr.add(priceBox);
		JPanel selectBranchPanel = new JPanel(new GridLayout(2, 1));
		selectBranchPanel.add(shipBox);
		selectBranchPanel.add(priceBox);
		selectBranchPanel.setBorder(BorderFactory.createTitledBorder("Select Branch"));
		InputPanel zonePanel = new InputPanel();
		zonePanel.add(locZoneLbl, locZoneInput);
		zonePanel.setBorder(BorderFactory.createTitledBorder("Select Location Zone"));

		InputPanel ip = new InputPanel();
		ip.add(brLbl, branchInput);
		ip.add(stepLbl, stepInput);

		ip.add(cutGroupLbl, cutGroupInput);
		ip.add(cutterLbl, cutterInput);
		ip.add(statusLbl, statusInput);
		ip.add(customerLbl, customerInput);
		ip.add(shipViaLbl, shipViaInput);
		ip.add(batchLbl, batchInput);
		ip.add(productLbl, productInput);
		ip.add(locZoneLbl, locZoneInput);
		ip.setBorder(BorderFactory.createTitledBorder(""));
		JPanel apanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		apanel.add(orderTypePanel);
		apanel.add(selectBranchPanel);
		JPanel bpanel = new JPanel(new BorderLayout());
		bpanel.add(apanel, BorderLayout.CENTER);
		bpanel.add(hideUnavail, BorderLayout.SOUTH);

		this.setLayout(new FlowLayout(FlowLayout.LEADING));
		this.add(ip);
		this.add(bpanel);
	}
	/**
	 * Replaces validStatuses with the table returned by a new CutProductQueue's getValidStatuses.
	 */
	public void getValidStatuses() {
		validStatuses = new EDynArray("");
		CutProductQueue cpq = new CutProductQueue();
		validStatuses = new EDynArray(cpq.getValidStatuses());
	}
	@Override
	public WidgetParameters getParameters() {
		WidgetParameters param = new WidgetParameters();
		param.addParameter("branch", branchInput.getID().replace('\u00fd', ','));
		param.addParameter("step", stepInput.getID());
		param.addParameter("cutter", cutterInput.getID().replace('\u00fd', ','));
		// getSelection is read without a null check; each group starts with one button selected
		// (Both and Ship Branch).
		param.addParameter("order type", bOrdTyp.getSelection().getActionCommand());
		param.addParameter("select branch", bSelBr.getSelection().getActionCommand());
		param.addParameter("status", statusInput.getID().replace('\u00fd', ','));
		// The display string is saved as well, so loadData can tell an "ALL" selection from a list
		// of branches.
		param.addParameter("display branch", branchInput.getDisplayString());
		param.addParameter("customer", customerInput.getID().replace('\u00fd', ','));
		param.addParameter("product", productInput.getID().replace('\u00fd', ','));
		param.addParameter("shipVia", shipViaInput.getID().replace('\u00fd', ','));
		// Stored as "1" or "0"; loadData selects the box only for "1".
		param.addParameter("hideUnavl", hideUnavail.isSelected() ? "1" : "0");
		param.addParameter("locZone", locZoneInput.getID().replace('\u00fd', ','));
		param.addParameter("batch", batchInput.getID().replace('\u00fd', ','));
		param.addParameter("cutGroup", cutGroupInput.getID().replace('\u00fd', ','));
		return param;
	}

	@Override
	public boolean windowCloseAllowed(ContentPane contentPane) {
		// Branch is the only required filter; an empty ID shows an error, moves focus to the
		// branch field and keeps the window open.
		if(branchInput.getID().equals("")) {
				EclipseOptionPane.showErrorMessage(helpid+"brRequired", contentPane, "Branch is required");
				branchInput.requestFocus();
				return false;
			}
		
		return true;
	}

	@Override
	public void loadData(WidgetParameters param) {
		// ALL is restored as a plain value; otherwise the saved comma list is split back into
		// selected branches.
		if(param.getNonNullParamValue("display branch").equals("ALL")) {
			branchInput.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		}
		else {
			branchInput.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		}
		stepInput.setValue(param.getNonNullParamValue("step"));
		// Repeats the constructor's renaming so a saved "In Process" step shows as "Cutting".
		if (stepInput.getID().equals("In Process")) stepInput.setDisplayString("Cutting");
		cutterInput.setValue(new EDynArray(param.getNonNullParamValue("cutter").replace(',', '\u00fd')));
		initRadioParam(bOrdTyp, param.getNonNullParamValue("order type"));
		initRadioParam(bSelBr, param.getNonNullParamValue("select branch"));
		statusInput.setValue(new EDynArray(param.getNonNullParamValue("status").replace(',', '\u00fd')));
		// Convert DE statuses to display statuses...
		EDynArray statuses = new EDynArray(statusInput.getID());
		if (!statuses.toString().isEmpty()) {
			// Each saved status code is looked up among the codes in attribute 2 of validStatuses
			// (raised one level). When found, the display text at the same position goes into
			// attribute 2 of statuses, e.g. a code at position 3 gets validStatuses value 1,3 as
			// its text; codes not found get no display text.
			int statusesCt = statuses.dcount(1);
			for (int i = 1; i <= statusesCt; i++) {
				int pos = Tools.locate(statuses.get(1, i), validStatuses.get(2).raise(1), 1);
				if (pos >= 0) statuses.set(2, i, validStatuses.get(1, pos).toString());
			}
			statusInput.setValue(statuses);
		}
		String cn = param.getNonNullParamValue("customer").replace(',', '\u00fd');
		// Customer and product IDs are passed through Tools.convertIDS with a lookup spec before
		// being set, and only when non-empty.
		if (!cn.isEmpty()) customerInput.setValue(Tools.convertIDS(cn, "TENTITY;X;1;1"));
		String pn = param.getNonNullParamValue("product").replace(',', '\u00fd');
		if (!pn.isEmpty()) productInput.setValue(Tools.convertIDS(pn, "TPRODUCT;X;1;1"));
		shipViaInput.setValue(new EDynArray(param.getNonNullParamValue("shipVia").replace(',', '\u00fd')));
		hideUnavail.setSelected(param.getNonNullParamValue("hideUnavl").equals("1"));
		locZoneInput.setValue(new EDynArray(param.getNonNullParamValue("locZone").replace(',', '\u00fd')));
		batchInput.setValue(new EDynArray(param.getNonNullParamValue("batch").replace(',', '\u00fd')));
		cutGroupInput.setValue(new EDynArray(param.getNonNullParamValue("cutGroup").replace(',', '\u00fd')));
		// Runs last so the cut groups and zones just restored are checked against the branches
		// just restored, dropping any that are no longer valid.
		setBranchValidations();
	}

	/**
	 * Selects the button whose action command matches actParam, ignoring case, and deselects the
	 * rest; e.g. "sales" selects Sales.
	 */
	private void initRadioParam(ButtonGroup gp, String actParam) {
		for (Enumeration<AbstractButton> buttons = gp.getElements(); buttons.hasMoreElements();) {
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
		}
	}
	
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		// A branch change refreshes the valid cut groups and zones.
		if (src == branchInput) {
			setBranchValidations();
		}
		// Normalize batch numbers to upper case with the BATCH- prefix.
		else if (src == batchInput) {
			EDynArray newID = new EDynArray(evt.getNewID());
			if (!newID.toString().isEmpty()) {
				// Each value is upper-cased and prefixed once, e.g. "12a" becomes "BATCH-12A" and
				// "batch-7" becomes "BATCH-7". The result is written back even when empty.
				int batchCt = newID.dcount(1);
				for (int i = 1; i <= batchCt; i ++) {
					String batch = newID.get(1, i).toString().toUpperCase();
					if (!batch.startsWith("BATCH-")) batch = "BATCH-" + batch;
					newID.set(1, i, batch);
				}
			}
			batchInput.setValue(newID);
		}
	}
			
	public void setBranchValidations() {
		// These start empty, so if the subroutine call fails the validations get empty lists and
		// the lookups below run against nothing.
		EDynArray validGroups = new EDynArray();
		EDynArray validZones = new EDynArray();
		EDynArray brs = new EDynArray(branchInput.getSelectedBranches());
		// Fetch the cut groups and location zones valid for the selected branches.
		try {
			// The subroutine has three arguments: argument 0 carries the branches in, and
			// arguments 1 and 2 return the cut groups and zones.
			EclipseSubroutine subr = new EclipseSubroutine("CUT.QUEUE.GET.GRP.ZONE", 3);
			subr.setArg(0, brs);
			subr.call();
			validGroups = new EDynArray(subr.getArg(1));
			validZones =  new EDynArray(subr.getArg(2));
		}catch (Exception ex) {
			LOGGER.error("Failed to complete call to subroutine "+"CUT.QUEUE.GET.GRP.ZONE.", ex);
		}
		// The data list gets the groups lowered one level, while the lookups below use validGroups
		// as returned.
		cutGroupValidation.setDataList(validGroups.lower(1));
		EDynArray cutGroups = new EDynArray(cutGroupInput.getID());
		// Drop selected cut groups that are no longer valid.
		if (!cutGroups.toString().isEmpty()) {
			int groupsCt = cutGroups.dcount(1);
			// Walks from the last value down so that removing one does not shift values not yet
			// checked; e.g. with three groups where group 2 is invalid, group 3 is checked before
			// group 2 is removed.
			for (int i = groupsCt; i >= 1; i--) {
				int pos = Tools.locate(cutGroups.get(1, i), validGroups, 1);
				if (pos < 0) cutGroups.remove(1, i);
			}
			cutGroupInput.setValue(cutGroups);
		}
		// Same refresh and pruning for location zones, checked against validZones.
		zoneValidation.setDataList(validZones.lower(1));
		// Drop selected zones that are no longer valid.
		EDynArray zones = new EDynArray(locZoneInput.getID());
		if (!zones.toString().isEmpty()) {
			int zonesCt = zones.dcount(1);
			for (int i = zonesCt; i >= 1; i--) {
				int pos = Tools.locate(zones.get(1, i), validZones, 1);
				if (pos < 0) zones.remove(1, i);
			}
			locZoneInput.setValue(zones);
		}
	}
}
