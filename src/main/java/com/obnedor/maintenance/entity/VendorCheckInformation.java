/*
 * Swing maintenance pane for a vendor entity's payment settings, spread over three tabs: general
 * check and EFT/ACH options with the allowed credit card types, then two payment-manager tabs.
 * Each payment-manager tab has a default payment type, fields that depend on that type, and a
 * per-branch preferred type table. initContent calls initFields to create every input and table,
 * then the tab builders place them. frameOpened calls display, which copies the entity's fields
 * into the inputs and decides which dependent fields are enabled. The two inputValueChanged
 * listeners enforce cross-field rules, restore rejected edits and set the shared changed flag;
 * save writes every input back to the entity, and windowCloseAllowed offers to save unsaved edits.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Contact;
import com.obnedor.files.Entity;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.YNValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.control.ValidVendorCreditCardTypesSetup;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Listens to its own inputs and tables; getReturnValue reports OK only after save has run,
 * otherwise CANCEL.
 */
public class VendorCheckInformation extends ContentPane implements InputChangeListener, TableInputChangeListener {

	/**
	 * Vendor record that display reads and save writes; its ID also labels the status bar and is
	 * passed to the subroutine calls.
	 */
	private Entity entity;
	private EclipseTable validCardTypes;
	/**
	 * Card type list from the setup screen; when it is null the card table gets no validation and
	 * is disabled.
	 */
	private EDynArray validCards;
	private InputField req_sep;
	private InputField via_eft;
	private InputField gen_vdr;
	private NumberInput min_amount;
	private NumberInput max_days;
	private InputField pull_code;
	private InputField transfer_method;
	private InputField ach_format;
	private InputField ach_account;
	private InputField ach_act_type;
	private InputField ach_routing;

	/**
	 * Only stores the entity and the view-only mode and registers the entity ID as the active ID;
	 * no components exist until initContent runs.
	 */
	public VendorCheckInformation(Entity entity, boolean v_only) {
		this.entity = entity;
		view_only = v_only;
		String ent_id = entity.getID();
		setActiveID("ENTITY_ID", ent_id);
	}

	@Override
	public void initContent() {
		// initFields must run first because the tab builders below only place the fields and
		// tables it creates.
		initFields();
		setLayout(new BorderLayout());

		tabs = new EclipseTabbedPane();
		tabs.addTab("Payment Info", createInputPanel());
		tabs.addTab("Wells Fargo Payment Manager", createWFPMtab());
		//Check if the client has the add-on subscription to access the Wells Fargo Payment Manager feature.
		if(!AddOnProducts.isAddOnEnabled(91)){
			// Tab indexes follow the order of the addTab calls, so index 1 is the WF tab and index
			// 2 the BOFA tab; reordering the tabs would disable the wrong one. A disabled tab is
			// still built and filled by display.
			tabs.setEnabledAt(1, false);
		}
		tabs.addTab("Bank Of America Payment Manager", createBOFAtab());
		if(!AddOnProducts.isAddOnEnabled(103)){
			tabs.setEnabledAt(2, false);
		}
		add(tabs, BorderLayout.NORTH);
		
		add(createStatusBar(), BorderLayout.SOUTH);

		setTitle("Vendor Payment Information - " + entity.getField(Entity.NAME).toString(1, 1, 1));
	}

	/**
	 * Creates every input and table, attaches this pane as their listener and registers most of
	 * them for view-only handling.
	 */
	protected void initFields() {
		installUserDefinedRequiredAbility();
		DataValidation cardTypes = null;
		validCards = ValidVendorCreditCardTypesSetup.getValidCardTypes();
		if (validCards != null) {
			cardTypes = new DataValidation(validCards);
		}

		setViewOnly(view_only);

		// Y/N fields whose edits all reach inputValueChanged, where the generic vendor, separate
		// checks and EFT rules are applied.
		req_sep = new InputField("req_sep", new YNValidation(), -1, true);
		req_sep.setPreferredWidth(10);
		req_sep.addInputChangeListener(this);

		gen_vdr = new InputField("gen_vdr", new YNValidation(), -1, true);
		gen_vdr.setPreferredWidth(10);
		gen_vdr.addInputChangeListener(this);

		via_eft = new InputField("via_eft", new YNValidation(), -1, true);
		via_eft.addInputChangeListener(this);

		// Two decimals with a ceiling of 99999.99; max days is capped at 999 below.
		min_amount = new NumberInput("minamount", 2, 2, true);
		min_amount.setMaximumRange(99999.99);

		max_days = new NumberInput("maxdays");
		max_days.setMaximumRange(999.0);

		min_amount.addInputChangeListener(this);
		max_days.addInputChangeListener(this);

		pull_code = new InputField("pull_code", new ControlValidation("PULL.CODES"), -1, true);
		pull_code.addInputChangeListener(this);

		// Choices are blank, Check and ACH; blank or ACH keeps the ACH fields usable, any other
		// choice disables them.
		transfer_method = new InputField("transfer_method", new DataValidation(",Check,ACH"), -1, true);
		transfer_method.setPreferredWidth(10);
		transfer_method.addInputChangeListener(this);

		ach_format = new InputField("ach_format", new ControlValidation("ACH.FORMATS"), -1, true);
		ach_format.addInputChangeListener(this);

		ach_routing = new InputField("ach_routing", null, -1, true);
		ach_routing.addInputChangeListener(this);

		ach_account = new InputField("ach_account", null, -1, true);
		ach_account.addInputChangeListener(this);

		ach_act_type = new InputField("ach_act_type", new DataValidation(",Checking,Savings"), -1, true);
		ach_act_type.addInputChangeListener(this);

		// IDs 1 and 0 are paired with the display values Yes and No, so the stored discount flag
		// is 1, 0 or blank.
		String disc_str = "1\u00fd0";
		String disp_str = "Yes\u00fdNo";
		DataValidation dv = new DataValidation(new EDynArray(disc_str), new EDynArray(disp_str));
		apDiscountBox = new InputField("apDiscounts", dv, -1, true);
		apDiscountBox.addInputChangeListener(this);

		appFlag = new InputField("appFlag", new YNValidation(), -1, true);
		appFlag.setPreferredWidth(10);
		appFlag.addInputChangeListener(this);

		// Column 0 holds the card type and column 1 the default-in-AP-entry checkbox, which the
		// table listener keeps to a single checked row.
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createInputTableColumn("Credit Card Payment Type", cardTypes, 25,
				true, false);
		cols[1] = TableColumnFactory.createCheckBoxColumn("Default in A/P Entry", true, 10);

		validCardTypes = new EclipseTable(cols);
		validCardTypes.addTableInputChangeListener(this);
		validCardTypes.clearTable();

		// Both payment-manager tables are indexed by the column constants that the table listener
		// switches on.
		cols = new EclipseTableColumn[2];
		cols[WF_BRANCH_COL] = TableColumnFactory.createBranchColumn("Br/Terr", true, -1, true, false, 12);
		cols[WF_PAYTYPE_COL] = TableColumnFactory.createInputTableColumn("Preferred Payment Type Code",
				getPaymentTypeCodesValidation(), -1, true, false, true, 15);
		brPayTypeTable = new EclipseTable(cols);
		brPayTypeTable.setHelpID("brPayTypeTable");
		brPayTypeTable.addTableInputChangeListener(this);
		// Row changes also set changed, so adding or deleting a branch row leads to the save
		// prompt on close.
		brPayTypeTable.addTableRowListener(new TableRowListener() {

			@Override
			public void tableRowChanged(TableRowEvent evt) {
				changed = true;
			}

		});
		addViewOnlyComponent(brPayTypeTable);

		payTypeCode = new InputField("payTypeCode", getPaymentTypeCodesValidation(), 25, true);
		payTypeCode.addInputChangeListener(this);

		CCERAPControlContact = new InputField("CCERAPControlContact", null, 25, false);
		CCERAPControlContact.addInputChangeListener(this);

		CCERAPEmail = new InputField("CCERAPEmail", null, -1, true);
		CCERAPEmail.addInputChangeListener(this);

		contPhoneNum = new InputField("contPhoneNum", null, 30, true);
		contPhoneNum.addInputChangeListener(this);

		// Four digits with no decimals; the Generate PIN button fills it through actionPerformed.
		vendPinNum = new NumberInput("vendPinNum", 4, 0, 0, true, null, null);
		vendPinNum.setPreferredWidth(25);
		vendPinNum.addInputChangeListener(this);

		maxPayLimit = new NumberInput("maxPayLimit", 2, 2, true, null, null);
		maxPayLimit.addInputChangeListener(this);

		// The click is handled in actionPerformed, recognised by its event source rather than an
		// action command.
		randomPIN = new JButton("Generate PIN");
		randomPIN.addActionListener(this);

		cols = new EclipseTableColumn[2];
		cols[BOFA_BRANCH_COL] = TableColumnFactory.createBranchColumn("Br/Terr", true, -1, true, false, 12);
		cols[BOFA_PAYTYPE_COL] = TableColumnFactory.createInputTableColumn("Preferred Payment Type Code",
				getPaymentsBOFATypeCodesValidation(), -1, true, false, true, 15);
		bofaBrPayTypeTable = new EclipseTable(cols);
		bofaBrPayTypeTable.setHelpID("bofaBrPayTypeTable");
		bofaBrPayTypeTable.addTableInputChangeListener(this);
		bofaBrPayTypeTable.addTableRowListener(new TableRowListener() {

			@Override
			public void tableRowChanged(TableRowEvent evt) {
				changed = true;
			}

		});
		addViewOnlyComponent(bofaBrPayTypeTable);

		bofaPayTypeCode = new InputField("bofaPayTypeCode", getPaymentsBOFATypeCodesValidation(), 25, true);
		bofaPayTypeCode.addInputChangeListener(this);

		paymodeXId = new InputField("paymodeXId", null, 25, true);
		paymodeXId.addInputChangeListener(this);

		buyerAct = new InputField("buyerAct", null, -1, true);
		buyerAct.addInputChangeListener(this);

		achType = new InputField("achBankAct", new DataValidation(",Checking,Savings"), 30, true);
		achType.addInputChangeListener(this);

		achBankAct = new InputField("achBankAct", null, 30, true);
		achBankAct.setPreferredWidth(25);
		achBankAct.addInputChangeListener(this);

		achRouting = new InputField("achRouting", null, 30, true);
		achRouting.addInputChangeListener(this);

		// Without a card type list the table is disabled and left out of view-only handling.
		if (cardTypes == null) {
			validCardTypes.setEnabled(false);
		} else {
			addViewOnlyComponent(validCardTypes);
		}
		addViewOnlyComponent(req_sep);
		addViewOnlyComponent(gen_vdr);
		addViewOnlyComponent(min_amount);
		addViewOnlyComponent(max_days);
		addViewOnlyComponent(pull_code);
		addViewOnlyComponent(via_eft);
		addViewOnlyComponent(transfer_method);
		addViewOnlyComponent(ach_account);
		addViewOnlyComponent(ach_act_type);
		addViewOnlyComponent(ach_format);
		addViewOnlyComponent(ach_routing);
		addViewOnlyComponent(appFlag);
		addViewOnlyComponent(apDiscountBox);

		// All dependent ACH and BOFA fields start disabled, and so does the transfer method;
		// display and the listeners enable them from loaded or edited values.
		setACHFieldsEnabled(false);
		setBOFAFieldsEnabled(false);
		transfer_method.setEnabled(false);
	}

	/*
	 * Checks the control record PAYMENTS.TYPE.WELLS.FARGO, and pull the active payment types
	 * to populate the dropdown menu, for the default Wells Fargo Payment Type code.
	 */
	private DataValidation getPaymentTypeCodesValidation() {
		EDynArray tmpData = new EDynArray();
		EDynArray tmpCodesDesc = new EDynArray();
		EDynArray tmpCodesID = new EDynArray();

		tmpData = Tools.readControlRecord("PAYMENTS.TYPE.WELLS.FARGO");// get the control record with the Type codes info.
		int size = tmpData.dcount(2);
		int tmp = 1;
		for (int x = 1; x <= size; x++) {
			//field column 4 has the active flag for each line. if ='1' then pull that line to the drop down
			if (tmpData.get(4, x).toString().equals("1")) {
				//set the dictionary Codes and desc arrays for the drop down selections.
				tmpCodesDesc.set(1, tmp, tmpData.get(3, x).toString().substring(5));
				tmpCodesID.set(1, tmp, tmpData.get(3, x));
				tmp++;
			}
		}
		return new DataValidation(tmpCodesID, tmpCodesDesc);
	}

	/**
	 * Same scan as the WF builder over the BOFA control record, except that the description comes
	 * from value 5, or from value 2 when value 5 is blank, behind a fixed label prefix.
	 */
	private DataValidation getPaymentsBOFATypeCodesValidation() {
		EDynArray tmpData = new EDynArray();
		EDynArray tmpCodesDesc = new EDynArray();
		EDynArray tmpCodesID = new EDynArray();

		tmpData = Tools.readControlRecord("PAYMENTS.TYPE.BOFA");//get the BOFA Payment Types in the Control Rec.
		int size = tmpData.dcount(2);
		int tmp = 1;
		for (int x = 1; x <= size; x++) {
			//field column 4 has the active flag for each line. if ='1' then pull that line to the dropdown
			if (tmpData.get(4, x).toString().equals("1")) {
				String displayDescription = tmpData.get(5, x).toString();
				//if field column 5 is empty, display description is the same as column 2 of the data
				if (displayDescription.equals("")) {
					displayDescription = tmpData.get(2, x).toString();
				}//end if to check display description
				tmpCodesDesc.set(1, tmp, "Bank of America|" + displayDescription);
				tmpCodesID.set(1, tmp, tmpData.get(3, x));
				tmp++;
			}//end if active?
		}//end for
		return new DataValidation(tmpCodesID, tmpCodesDesc);
	}

	/**
	 * Lays out the first tab: check options on the left, transfer and ACH fields on the right, and
	 * the card type table below both.
	 */
	protected JPanel createInputPanel() {
		InputPanel leftSide = new InputPanel();
		leftSide.add(new JLabel("Vendor Requires Separate Checks"), req_sep);
		leftSide.add(new JLabel("Is This a Generic Vendor?"), gen_vdr);
		leftSide.add(new JLabel("Minimum Check Amount"), min_amount);
		leftSide.add(new JLabel("Maximum Days Since Posted"), max_days);
		leftSide.add(new JLabel("Pull Code"), pull_code);
		leftSide.add(new JLabel("Payment Via EFT"), via_eft);
		leftSide.add(new JLabel("Auto A/P Approve"), appFlag);

		validCardTypes.getScrollContainer();

		InputPanel rightSide = new InputPanel();
		rightSide.add(new JLabel("Payment Transfer Method"), transfer_method);
		rightSide.add(new JLabel("ACH Format"), ach_format);
		rightSide.add(new JLabel("ACH Vendor Routing Transit #"), ach_routing);
		rightSide.add(new JLabel("ACH Vendor Account #"), ach_account);
		rightSide.add(new JLabel("ACH Vendor Account Type"), ach_act_type);
		// The discount label is split over two rows, with a blank label filling the first row's
		// input slot.
		rightSide.add(new JLabel("Do  not  take  discount  if pay"), new JLabel(" "));
		rightSide.add(new JLabel("date is past the discount date."), apDiscountBox);

		InputPanel inp = new InputPanel();
		inp.add(leftSide, rightSide);
		inp.add(validCardTypes.getScrollContainer());

		return inp;
	}

	/*
	 * Creates the Wells Fargo payment manager tab within the vendor payment information maintenance.
	 * It will be used to set up the default Payment type at a vendor level, and preferred payment types per branch/comp
	 */

	private JPanel createWFPMtab() {
		// Labels go in grid column 1 and inputs in column 2, one row per field. The CCR-only
		// fields start disabled until a CCR default or preferred type enables them.
		JPanel p = new JPanel(new GridBagLayout());

		CCERAPControlContact.setEnabled(false);
		CCERAPEmail.setEnabled(false);
		contPhoneNum.setEnabled(false);
		vendPinNum.setEnabled(false);
		maxPayLimit.setEnabled(false);
		randomPIN.setEnabled(false);
		//default Payment Type Code
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 4, 0, 0);
		c.weighty = 0.0;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 0;

		p.add(new ELabel("Default Payment Type Code", "Default Payment Type Code"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 0.2;
		c.gridy = 0;

		p.add(payTypeCode, c);

		//CCER AP Control Contact
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 1;

		p.add(new ELabel("CCER AP Control Contact", "CCER AP Control Contact"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 1;

		p.add(CCERAPControlContact, c);

		//CCER AP Control Contact Email
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 2;

		p.add(new ELabel("CCER AP Control Contact Email", "CCER AP Control Contact Email"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 2;

		p.add(CCERAPEmail, c);

		//Contact Phone Number
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 3;

		p.add(new ELabel("Contact Phone Number", "Contact Phone Number"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 3;

		p.add(contPhoneNum, c);

		//Vendor PIN Number [add inputpanel with "generate PIN" button]
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 4;

		p.add(new ELabel("Vendor PIN Number", "Vendor PIN Number"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 4;

		// Input panel for Vendor PIN and Generate PIN Button
		JPanel inp = new JPanel(new GridBagLayout());
		GridBagConstraints cx = new GridBagConstraints();
		cx.insets = new Insets(5, 0, 0, 0);
		cx.fill = GridBagConstraints.HORIZONTAL;
		cx.gridx = 1;
		cx.weightx = 0.2;
		cx.gridy = 0;
		inp.add(vendPinNum, cx);
		cx.fill = GridBagConstraints.NONE;
		cx.gridx = 2;
		cx.weightx = 0.2;
		cx.gridy = 0;
		inp.add(randomPIN, cx);

		p.add(inp, c);

		//Maximum Payment Limit
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 5;

		p.add(new ELabel("Maximum Payment Limit", "Maximum Payment Limit"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 5;

		p.add(maxPayLimit, c);

		//Table for Preferred Payment Type Code Per Branch
		c.gridx = 1;
		// gridy moves from 5 to 6, so the branch table sits below the last field and spans both
		// columns.
		c.gridy++;
		c.weightx = 1.0;
		c.weightx = .5;
		c.gridwidth = 2;
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder("Preferred Payment Type Per Branch"));
		tablePanel.add(brPayTypeTable.getScrollContainer(), BorderLayout.CENTER);
		p.add(tablePanel, c);

		return p;
	}

	/*
	 * Creates the Bank of America tab within the vendor payment information maintenance.
	 * It will be used to set up the default Payment type at a vendor level, and preferred payment types per branch/comp
	 */
	private JPanel createBOFAtab() {
		// Same grid layout as the WF tab; the dependent fields start disabled until a default BOFA
		// type is chosen or loaded.
		JPanel p = new JPanel(new GridBagLayout());

		paymodeXId.setEnabled(false);
		buyerAct.setEnabled(false);
		achBankAct.setEnabled(false);
		achRouting.setEnabled(false);

		//default Payment Type Code
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 4, 0, 0);
		c.weighty = 0.0;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 0;

		p.add(new ELabel("Default Payment Type Code", "Default Payment Type Code"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 0.2;
		c.gridy = 0;

		p.add(bofaPayTypeCode, c);

		//paymode-x ID
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 1;

		p.add(new ELabel("Paymode-X Collecting Vendor ID ", "Paymode-X Collecting Vendor ID"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 1;

		p.add(paymodeXId, c);

		//Buyer Account #
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 2;

		p.add(new ELabel("Buyer Account #", "Buyer Account #"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 2;

		p.add(buyerAct, c);

		//ACH Bank Account #
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 3;

		p.add(new ELabel("ACH Bank Account #", "ACH Bank Account #"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 3;

		p.add(achBankAct, c);

		//ACH Routing Transit #
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 4;

		p.add(new ELabel("ACH Routing Transit #", "ACH Routing Transit #"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 0.2;
		c.gridy = 4;

		p.add(achRouting, c);

		//ACH Account Type
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.weightx = 0.2;
		c.gridy = 5;

		p.add(new ELabel("ACH Account Type", "ACH Account Type"), c);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.weightx = 3.0;
		c.gridy = 5;

		p.add(achType, c);

		//Table for Preferred Payment Type Code Per Branch
		c.gridx = 1;
		c.gridy++;
		c.weightx = 1.0;
		c.weightx = .5;
		c.gridwidth = 2;
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder("Preferred Payment Type Per Branch"));
		tablePanel.add(bofaBrPayTypeTable.getScrollContainer(), BorderLayout.CENTER);
		p.add(tablePanel, c);

		return p;
	}

	/**
	 * Shows the entity ID, the view-only label and an empty slot, weighted 0.3, 0.4 and 0.3.
	 */
	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();

		bar.add("Entity : ", new JLabel(entity.getID()), 0.3);
		bar.add("", getViewOnlyLabel(), 0.4);
		bar.add("", new JLabel(), 0.3);
		return bar;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Save and Exit reach actionPerformed as action commands. The Edit Contact item is kept in
		// editContact so that CCR selection can enable or disable it.
		EMenu[] menus = new EMenu[1];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Save", 'S', 'S', true, false);
		menus[0].addSeparator();
		editContact = menus[0].addItem("Edit Contact", 'C', 'C', true, false);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		return (menus);

	}

	//inputValueChanged - On the Dictionary array, Valid Credit Card Types
	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Handles edits in the card type table and the WF branch table; the BOFA branch table
		// matches neither source and only sets changed.
		Object src = evt.getSource();
		int selectedRow = evt.getRow();
		int col = evt.getColumn();

		if (src.equals(validCardTypes.getModel())) {
			int size = validCardTypes.getRowCount();
			// Raised before the edits below so that table events they fire skip this block;
			// cleared once they are done.
			if (!updating) {
				updating = true;
				// only one card type can be checked as "default in AP entry", so uncheck all the others
				if (col == 1) {
					// The size - 2 bound leaves out the last row, the blank entry line. Example:
					// with 4 rows and row 1 checked, rows 0 and 2 are set to 0.
					for (int x = 0; x <= size - 2; x++) {
						if (x != selectedRow) {
							validCardTypes.setValueAt("0", x, 1);
						}
					}
				} else if (col == 0) {//accounts for the changed Credit card values 
					if (!"".equals(evt.getNewID())) {//if the entry is not empty, check if its duplicated
						for (int lineCntr = 0; lineCntr <= size - 2; lineCntr++) {
							// A card type already present in another row wins: that row is
							// selected and the edited row is deleted.
							if (validCardTypes.getDisplayValueAt(lineCntr, 0).equals(evt.getNewID()) && lineCntr != selectedRow) {
								//if yes select the existing entry and get rid of the new one
								validCardTypes.selectCellAt(lineCntr, 0);
								validCardTypes.deleteRow(selectedRow);
								break;
							}
						}
					} else {//if its empty delete the Row [this case can happen when its the blank line and then they return to empty and new row is created]
						validCardTypes.deleteRow(selectedRow);
					}
				}
				updating = false;
			}
		} else if (src.equals(brPayTypeTable.getModel())) {
			switch (col) {
				case WF_BRANCH_COL: // checks duplicate Branch/Terr when changed
					// Scans from the bottom; any other row with the same branch causes the edited
					// row to be deleted and the existing row to be selected.
					String currBr = evt.getNewID();
					for (int row = brPayTypeTable.getRowCount() - 1; row >= 0; row--) {
						//if the Current Branch/Territory is the same as one on the already added rows, delete last one
						if (brPayTypeTable.getIDValueAt(row, WF_BRANCH_COL).equals(currBr) && row != selectedRow) {
							brPayTypeTable.selectCellAt(row, 0);
							brPayTypeTable.deleteRow(selectedRow);
						}
					}
					break;
				case WF_PAYTYPE_COL: // (Preferred Payment Type Code) // to enable the bottom fields if DAC or to disable if you change type.
					// Recomputes the ACH and CCR field state from the whole table rather than the
					// edited cell.
					enableFieldsFromPayTable(brPayTypeTable);
					break;

			}
		}
		// Set for every table edit, including edits undone by a row deletion.
		changed = true;
	}

	/**
	 * find searches the whole table data, so a DAC or CCR in any row counts. DAC only ever enables
	 * the ACH fields here. The CCR fields are toggled only when the default type is not CCR, so a
	 * CCR default keeps them on even after the last preferred CCR row is removed.
	 */
	private void enableFieldsFromPayTable(EclipseTable brPayTypeTable) {

		//this method still needs error handling for duplicate CCR/DAC Preferred codes and same thing as default code selected. 

		//enable dynamic fields for Direct ACH as preferred Code.
		isPreferredCCRSelected = false;
		if (brPayTypeTable.getData().find("DAC") != null) {
			setACHFieldsEnabled(true);
		}

		if (brPayTypeTable.getData().find("CCR") != null) {
			isPreferredCCRSelected = true;
		}

		if (isPreferredCCRSelected && !isDefaultCCRSelected) {
			enableCCRfield(true);
		} else if (!isPreferredCCRSelected && !isDefaultCCRSelected) {
			enableCCRfield(false);
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// Rejected edits restore the old ID and display, refocus the field and return before
		// changed is set.
		if (e.getSource().equals(req_sep) && e.getNewDisplayString().equals("No")
				&& gen_vdr.getDisplayString().equals("Yes")) {
			EclipseOptionPane.showErrorMessage("MaintEnt VdrChkInfo 1", this,
					"If Generic Vendor is set to Yes, then Separate Checks must also be set to Yes");
			req_sep.setID(e.getOldID());
			req_sep.setDisplayString(e.getOldDisplayString());
			req_sep.requestFocus();
			return;
		} else {
			if (e.getSource().equals(gen_vdr) && e.getNewDisplayString().equals("Yes")) {
				// Only warns: the Yes is kept, and the return skips the separate-checks and
				// payables checks.
				if (via_eft.getDisplayString().equals("Yes")) {
					EclipseOptionPane.showWarningMessage("MaintEnt VdrChkInfo 1", this,
							"EFT is also enabled for this GENERIC Vendor! Only check payments will be permitted");
					gen_vdr.requestFocus();
					return;
				}
				if (req_sep.getDisplayString().equals("No")) {
					EclipseOptionPane.showErrorMessage("MaintEnt VdrChkInfo 1", this,
							"If setting Generic Vendor to Yes, then Separate Checks must also be Yes");
					gen_vdr.setID(e.getOldID());
					gen_vdr.setDisplayString(e.getOldDisplayString());
					gen_vdr.requestFocus();
					return;
				}
				// Argument 0 is the vendor ID, 1 today's date converted by ToolsDateTime, and 2 is
				// "Y". A non-empty argument 4 is read as a last payable date, meaning payables
				// exist, and the change is reverted.
				EclipseSubroutine sub = new EclipseSubroutine("AP.LASTTRANS", 6);
				String currentDate = ToolsDateTime.convertDateJavaToEclipse(new Date());
				sub.setArg(0, entity.getID());
				sub.setArg(1, currentDate);
				sub.setArg(2, "Y");
				try {
					sub.call();
					String lastPayableDate = sub.getArg(4);
					if (!lastPayableDate.equals("")) {
						String err_msg = "Payables exist for this Vendor, cannot set as a Generic Vendor!";
						EclipseOptionPane.showErrorMessage("MaintEnt VdrChkInfo 1", this, err_msg);
						gen_vdr.setID(e.getOldID());
						gen_vdr.setDisplayString(e.getOldDisplayString());
						gen_vdr.requestFocus();
						return;
					}
				} catch (Exception ex) {
					String msg = "Error retrieving Vendor payable information";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
					LOGGER.error(msg, ex, addlInfo);
				}
			}
		}

		// For a generic vendor the ACH fields always stay off and an ACH choice is cleared with an
		// error.
		if (e.getSource().equals(transfer_method)) {
			if (gen_vdr.getDisplayString().equals("Yes")) {
				setACHFieldsEnabled(false);
				if (transfer_method.getID().equals("ACH")) {
					EclipseOptionPane.showErrorMessage("MaintEnt VdrChkInfo 1", this,
							"ACH type not allowed for Generic Vendor!");
					transfer_method.setID("");
					transfer_method.setDisplayString("");
				}
				transfer_method.requestFocus();
			} else {
				// For a vendor that is not generic, Check disables the ACH fields, while ACH or
				// blank enables them unless the pane is view-only.
				if (!e.getNewID().equals("ACH") && !e.getNewID().equals("")) {
					setACHFieldsEnabled(false);
				}// end if
				else {
					if (gen_vdr.getDisplayString().equals("Yes")) {
						setACHFieldsEnabled(false);
					} else {
						setACHFieldsEnabled(!view_only);
					}// end else inner
				}// end else outer

			}
		} else if (e.getSource().equals(via_eft)) {
			// Turning EFT on for a generic vendor warns, keeps the Yes, makes the transfer method
			// editable and leaves ACH off, then returns without setting changed.
			if (e.getNewDisplayString().equals("Yes") && gen_vdr.getDisplayString().equals("Yes")) {
				EclipseOptionPane
						.showWarningMessage("MaintEnt VdrChkInfo 1", this,
								"You are enabling EFT for a Generic Vendor! Only check payments will be permitted");
				transfer_method.setEnabled(!view_only);
				setACHFieldsEnabled(false);
				via_eft.requestFocus();
				return;
			} else {
				// When EFT turns on, the ACH fields follow the current transfer method; when it
				// turns off, both the transfer method and the ACH fields are disabled.
				if (Tools.uniBoolean(e.getNewID())) {
					transfer_method.setEnabled(!view_only);
					if (transfer_method.getID().equals("ACH") || transfer_method.getID().equals("")) {
						if (gen_vdr.getDisplayString().equals("Yes")) {
							setACHFieldsEnabled(false);
						} else {
							setACHFieldsEnabled(!view_only);
						}// end else inner
					}// end if
				} else {
					setACHFieldsEnabled(false);
					transfer_method.setEnabled(false);
				}
			}// end else
		} else if (e.getSource().equals(ach_routing)) {
			// A non-numeric routing number is rejected and restored. A numeric one is shown
			// padded with zeros before it to nine digits, so "1234" displays as "000001234".
			if (!Tools.isNumeric(e.getNewID())) {
				EclipseOptionPane.showErrorMessage("MaintEnt VdrChkInfo 1", this, "Please enter a number");
				ach_routing.setID(e.getOldID());
				ach_routing.setDisplayString(e.getOldDisplayString());
				ach_routing.requestFocus();
				return;

			} else {
				ach_routing.setDisplayString(Tools.padRight(e.getNewID(), '0', 9));
			}
		} else if (e.getSource().equals(payTypeCode)) { // to enable/ disable dynamic fields
			// The switch compares the display string, which is the code without its first five
			// characters, so WFPM_DAC shows as DAC. The ACH fields are turned off only when no
			// branch row uses DAC.
			isDefaultCCRSelected = false;//has to be reset.
			if (brPayTypeTable.getData().find("DAC") == null) {
				setACHFieldsEnabled(false);
			}
			String payType = payTypeCode.getDisplayString();
			switch (payType) {
				case "CCR":
					isDefaultCCRSelected = true;
					break;
				case "DAC":
					setACHFieldsEnabled(true);
					break;
			}

			// The CCR fields change only when no preferred CCR row exists; otherwise the table
			// keeps them on.
			if (isDefaultCCRSelected && !isPreferredCCRSelected) {
				enableCCRfield(true);
			} else if (!isDefaultCCRSelected && !isPreferredCCRSelected) {
				enableCCRfield(false);
			}

		} else if (e.getSource().equals(bofaPayTypeCode)) {
			String payType = bofaPayTypeCode.getDisplayString();
			// Any non-empty BOFA default type enables the dependent BOFA fields, and an empty one
			// disables them.
			if (payType.equalsIgnoreCase("")) {
				setBOFAFieldsEnabled(false);
			} //end if
			else {
				setBOFAFieldsEnabled(true);
			}//end else
		} // end if bofa type code

		// Runs after the chain above for every contact change, filling email and phone from the
		// chosen contact.
		if (e.getSource().equals(CCERAPControlContact)) {
			loadContactData(CCERAPControlContact.getID());
		}
		changed = true;
	}

	/**
	 * Takes the first email address and the first phone entry; each field gets the same text as ID
	 * and display.
	 */
	private void loadContactData(String id) {
		Contact cont = new Contact(id);
		String email = cont.getField(Contact.EMAIL_ADDRESSES).get(1).toString();
		String phone = cont.getField(Contact.PHONE_NUBMERS).get(1, 1).toString();
		CCERAPEmail.setValue(email, email);
		contPhoneNum.setValue(phone, phone);
	}

	//method that enables the fields that are required to choose the CCR preferred type in the WFPM Tab. 
	private void enableCCRfield(boolean enabled) {
		// Clears contact, PIN, limit, email and phone whether enabling or disabling, so any toggle
		// wipes the CCR data entered. Required-field registration follows the flag, so
		// checkRequiredFields demands a contact and a PIN only while the fields are enabled.
		CCERAPControlContact.setEnabled(enabled);
		CCERAPControlContact.setValue("");
		vendPinNum.setEnabled(enabled);
		randomPIN.setEnabled(enabled);
		vendPinNum.setValue("");
		maxPayLimit.setEnabled(enabled);
		maxPayLimit.setValue("");
		CCERAPControlContact.setIsRequired(enabled);
		vendPinNum.setIsRequired(enabled);
		CCERAPEmail.setValue("", "");
		contPhoneNum.setValue("", "");
		editContact.setEnabled(enabled);
		if (enabled) {//if it's enabled, you should add the requirement flag to this field
			addRequiredField(CCERAPControlContact, "Contact Information is required.");
			addRequiredField(vendPinNum, "Vendor PIN number is required.");
		} else {
			removeRequiredField(CCERAPControlContact);
			removeRequiredField(vendPinNum);
		}

	} //end enableCCRfield

	/**
	 * Covers format, routing, account and account type only; the transfer method is enabled
	 * separately.
	 */
	protected void setACHFieldsEnabled(boolean b) {
		ach_account.setEnabled(b);
		ach_act_type.setEnabled(b);
		ach_format.setEnabled(b);
		ach_routing.setEnabled(b);
	}

	/**
	 * The BOFA default type field itself stays enabled; only its dependent fields are switched.
	 */
	protected void setBOFAFieldsEnabled(boolean b) {
		paymodeXId.setEnabled(b);
		buyerAct.setEnabled(b);
		achType.setEnabled(b);
		achBankAct.setEnabled(b);
		achRouting.setEnabled(b);
	}

	/**
	 * Loads in this order: check flags, EFT/ACH, card table, WF data, contacts, BOFA data,
	 * discount. Later steps can change the enabling that earlier ones set; for example, a DAC
	 * default or branch row turns the ACH fields back on after the EFT rules turned them off.
	 */
	protected void display() {
		boolean req = Tools.uniBoolean(entity.getField(Entity.REQ_SEP_CHECK).toString());
		if (req) {
			req_sep.setID("1");
			req_sep.setDisplayString("Yes");
		} else {
			req_sep.setValue("0");
			req_sep.setDisplayString("No");
		}

		boolean appF = Tools.uniBoolean(entity.getField(Entity.APP_FLAG).toString());
		if (appF) {
			appFlag.setID("1");
			appFlag.setDisplayString("Yes");
		} else {
			appFlag.setID("0");
			appFlag.setDisplayString("No");
		}

		boolean vdr = Tools.uniBoolean(entity.getField(Entity.GEN_VDR_FLAG).toString());
		if (vdr) {
			gen_vdr.setID("1");
			gen_vdr.setDisplayString("Yes");
			// A vendor loaded as generic cannot be switched back on this screen, and its ACH
			// fields start off.
			gen_vdr.setEnabled(false);
			setACHFieldsEnabled(false);
		} else {
			gen_vdr.setValue("0");
			gen_vdr.setDisplayString("No");
		}

		// Both values share one field: 1,1 is the minimum amount and 1,2 the maximum days, which
		// is how save writes them.
		min_amount.setValue(entity.getField(Entity.MIN_CHK_AMOUNT).toString(1, 1));
		max_days.setValue(entity.getField(Entity.MIN_CHK_AMOUNT).toString(1, 2));
		pull_code.setValue(entity.getField(Entity.PULL_CODE).toString());

		// EFT layout: 1,1 via EFT flag, 1,2 transfer method, 1,3 format, 1,4 routing, 1,5 account,
		// 1,6 account type.
		EDynArray ach = entity.getField(Entity.EFT_INFO);

		boolean via = Tools.uniBoolean(ach.toString(1, 1));
		if (via) {
			via_eft.setID("1");
			via_eft.setDisplayString("Yes");
			transfer_method.setEnabled(!view_only);
		} else {
			via_eft.setID("0");
			via_eft.setDisplayString("No");
			setACHFieldsEnabled(false);
			transfer_method.setEnabled(false);
		}

		transfer_method.setValue(ach.toString(1, 2));
		// Same rule as the listeners: a method other than ACH or blank disables ACH; otherwise ACH
		// stays on only for EFT vendors that are neither generic nor view-only.
		if (!transfer_method.getID().equals("ACH") && !transfer_method.getID().equals("")) {
			setACHFieldsEnabled(false);
		} else {
			if (via) {
				if (gen_vdr.getDisplayString().equals("Yes")) {
					setACHFieldsEnabled(false);
				} else {
					setACHFieldsEnabled(!view_only);
				}// end else inner
			}// end if
		}

		ach_format.setValue(ach.toString(1, 3));
		// The ID keeps the stored routing value while the display is padded to nine characters.
		ach_routing.setID(ach.toString(1, 4));
		ach_routing.setDisplayString(Tools.padRight(ach.toString(1, 4), '0', 9));

		// secureAchFlag and acctSet are kept in fields because save needs them again.
		secureAchFlag = Tools.readControlRecord("SECURE.ACH.ACCTS");
		acctSet = new EDynArray();
		String achAcctNum = ach.toString(1, 5);
		// A stored account with the ENC: prefix is decrypted before it is shown or masked.
		if (achAcctNum.startsWith("ENC:"))
			achAcctNum = Tools.decryptPassword(achAcctNum.substring(4));
		boolean isSecure = secureAchFlag.get(1).toBoolean();
		String displayValue = achAcctNum;
		// With the secure flag, only the last four characters show: "123456789" becomes
		// "****6789", and an account of four or fewer characters shows as "****". acctSet keeps
		// the shown value at 1 and the real number at 2, so save can tell an untouched masked
		// value from a new entry.
		if (isSecure && achAcctNum.length() > 0) {
			int len = achAcctNum.length();
			displayValue = (len > 4) ? "****" + achAcctNum.substring(len - 4) : "****";
		} 
		acctSet.set(1, displayValue);
		acctSet.set(2, achAcctNum);
		ach_account.setValue(displayValue);
		ach_act_type.setValue(ach.toString(1, 6));

		//Wells Fargo Payment manager
		EDynArray wfDat = new EDynArray();
		wfDat = entity.getField(Entity.WFPM_DATA);
		
		//AP Entry Screen - Default AP Entry Card Type
		String defCCType = entity.getField(Entity.DEFAULT_AP_CC_TYPE).get(1).toString();
		
		//get the valid credit card types for this vendor:
		EDynArray vendorCards = entity.getValidVendorCreditCardTypes();
		int CCCount = vendorCards.dcount(1);
		EDynArray tmp = new EDynArray();
		
		// One table row per card type, with column 1 the type and column 2 set to 1 if it equals
		// the stored default, else 0. Example: cards VISA and AMEX with default AMEX give rows
		// VISA/0 and AMEX/1.
		for (int x = 1; x <= CCCount; x++) {
			tmp.set(x, 1, vendorCards.get(1, x));
			if (vendorCards.get(1, x).toString().equals(defCCType)) {
				tmp.set(x, 2, 1);//contains the default in AP entry flag
			} else {
				tmp.set(x, 2, 0);
			}
		} //end for x	
		
		//to populate the dictionary array for the validCardTypes table
		validCardTypes.setData(tmp);

		if (!wfDat.get(1, 1).toString().isEmpty()) {
			// The display drops the code's first five characters, matching the dropdown built for
			// this field.
			payTypeCode.setValue(wfDat.get(1, 1).toString(), wfDat.get(1, 1).toString().substring(5));
		}

		// raise value from the 7th position with an increase spacing by 2.
		EDynArray brTableData = wfDat.raise(1, 7, 2);
		// Branch rows come from value 7 of the WF field; save's lower(2) puts them back there.
		brPayTypeTable.setData(brTableData);
		
		// calls the method to enable ACH fields according to what's in the table. 
		enableFieldsFromPayTable(brPayTypeTable);

		// Here the default code is compared by ID, while the listener compares the display string.
		if (payTypeCode.getID().equals("WFPM_DAC")) {
			setACHFieldsEnabled(true);
		} else if (payTypeCode.getID().equals("WFPM_CCR")) {
			isDefaultCCRSelected = true;
		}

		// Unlike enableCCRfield, this path enables without clearing and then loads the saved
		// contact, email, phone, PIN and limit, with the contact shown as last name, first name.
		if (isDefaultCCRSelected || isPreferredCCRSelected) { // need to enable only the ones that are specific for CCR Type.
			CCERAPControlContact.setEnabled(true);
			vendPinNum.setEnabled(true);
			randomPIN.setEnabled(true);
			maxPayLimit.setEnabled(true);

			Contact c = new Contact(wfDat.get(1, 2).toString());
			String contName = c.getField(Contact.LAST_NAME).toString() + ", " + c.getField(Contact.FIRST_NAME);
			String email = c.getField(Contact.EMAIL_ADDRESSES).get(1).toString();
			CCERAPControlContact.setValue(wfDat.get(1, 2).toString(), contName);
			CCERAPEmail.setValue(email);
			contPhoneNum.setValue(wfDat.get(1, 4));
			vendPinNum.setValue(entity.getField(Entity.WFPIN));
			maxPayLimit.setValue(wfDat.get(1, 6));
			editContact.setEnabled(true);
		} else {
			editContact.setEnabled(false);
		}

		// Load the vendor's contacts as the choices for the CCER AP control contact
		try {
			// In argument 1, value 1 holds the vendor's contact IDs and value 2 their
			// descriptions. On a session error the failure is shown and logged, and the field
			// keeps its previous validation.
			EclipseSubroutine sub = new EclipseSubroutine("CONTACT.FIND", 7);
			sub.setArg(0, entity.getID());
			sub.call();
			EDynArray contacts = new EDynArray(sub.getArg(1));

			CCERAPControlContact.setValidation(new DataValidation(contacts.get(1), contacts.get(2)));
		} catch (SessionException e) {
			String msg = "Error retrieving Vendor contacts information";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		// BOFA Payment Data
		EDynArray bofaDat = new EDynArray();
		bofaDat = entity.getField(Entity.BOFA_DATA);

		// Same layout as the WF field: branch rows are raised from value 7.
		EDynArray bofaBrTableData = bofaDat.raise(1, 7, 2);
		bofaBrPayTypeTable.setData(bofaBrTableData);

		if (!bofaDat.get(1, 1).toString().isEmpty()) {
			// Value 1 holds the type ID and its display as subvalues 1 and 2; the dependent fields
			// are loaded and enabled only when a type is set.
			bofaPayTypeCode.setValue(bofaDat.get(1, 1, 1).toString(), bofaDat.get(1, 1, 2).toString());
			//if paytype is not empty then enable the dynamic fields
			setBOFAFieldsEnabled(true);
			paymodeXId.setValue(bofaDat.get(1, 2).toString(), bofaDat.get(1, 2).toString());
			buyerAct.setValue(bofaDat.get(1, 3));
			achType.setValue(bofaDat.get(1, 4));
			achBankAct.setValue(bofaDat.get(1, 5));
			achRouting.setValue(bofaDat.get(1, 6));
		}

		//Auto Discount display
		String disc = entity.getField(Entity.AP_DISCOUNTS_VN).toString(1, 1);
		// Cleared first, so any stored value other than 1 or 0 leaves the box blank.
		apDiscountBox.setValue("");
		if (disc.equals("1")) {
			apDiscountBox.setValue("1", "Yes");
		} else if (disc.equals("0")) {
			apDiscountBox.setValue("0", "No");
		}
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		// Loading happens when the frame opens, after initContent has built every field.
		display();
	}

	/*
	 * Checks for which option was selected
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// Save runs only after the required fields pass, which include contact and PIN while CCR
		// is active. Edit Contact opens contact maintenance modally and reloads email and phone
		// when it closes.
		if (e.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (e.getActionCommand().equals("Save")) {
			if (checkRequiredFields()) {
				save();
			}
		} else if (e.getActionCommand().equals("Edit Contact")) {
			if (!CCERAPControlContact.getID().equals("")) {
				ContactMaint contM = new ContactMaint(CCERAPControlContact.getID());
				EclipseWindowController.showDialog(this, contM, true);
				loadContactData(CCERAPControlContact.getID());
			}// end if
		} else if (e.getSource().equals(randomPIN)) {
			// nextInt(9999) returns 0 to 9998, and the loop draws again until the number has four
			// digits, so PINs fall between 1000 and 9998.
			Random r = new SecureRandom();
			String pin = "";
			do {
				pin = "" + r.nextInt(9999);
			} while (pin.length() != 4);
			vendPinNum.setValue(pin);
			changed = true;
		}
	}

	/**
	 * Needs display to have run first, since it reads secureAchFlag and acctSet, which are loaded
	 * there.
	 */
	protected void save() {
		entity.setField(Entity.REQ_SEP_CHECK, req_sep.getID());
		entity.setField(Entity.GEN_VDR_FLAG, gen_vdr.getID());
		entity.setField(Entity.PULL_CODE, pull_code.getID());

		EDynArray dat = new EDynArray();

		//Wells Fargo Variables
		EDynArray wfDat = new EDynArray();

		//Bank of America Variables
		EDynArray bofaDat = new EDynArray();

		dat.set(1, 1, min_amount.getID());
		dat.set(1, 2, max_days.getID());
		entity.setField(Entity.MIN_CHK_AMOUNT, dat);

		EDynArray eft = new EDynArray();
		eft.set(1, 1, via_eft.getID());
		eft.set(1, 2, transfer_method.getID());
		eft.set(1, 3, ach_format.getID());
		// Routing is written through padWithChar to nine characters with '0'.
		eft.set(1, 4, Tools.padWithChar(ach_routing.getID(), 'R', '0', 9));
		String achAccountValue = ach_account.getID();
		// A value starting with * is still the masked display, so the real number from acctSet is
		// written back; any other value was typed in and is used as is. With the secure flag, a
		// non-empty account is encrypted and stored behind the ENC: prefix that display strips.
		if (achAccountValue != null && achAccountValue.startsWith("*"))		// If masked, keep the account number loaded on display
			achAccountValue = acctSet.get(2).toString();
		if (achAccountValue.length() > 0 && secureAchFlag.get(1).toBoolean())
			achAccountValue = "ENC:" + Tools.encryptPassword(achAccountValue);
		eft.set(1, 5, achAccountValue);
		eft.set(1, 6, ach_act_type.getID());
		entity.setField(Entity.EFT_INFO, eft);

		entity.setField(Entity.APP_FLAG, appFlag.getID());

		EDynArray selectedCC = new EDynArray();
		// Fills selectedCC with every card type in the table and returns the one marked as the
		// default.
		String selectedDefault = getDefaultAPEntryCard(selectedCC);
		entity.setField(Entity.VALID_CC_TYPES, selectedCC);

		wfDat.set(1, 1, payTypeCode.getID());
		wfDat.set(1, 2, CCERAPControlContact.getID());
		wfDat.set(1, 3, CCERAPEmail.getDisplayString());
		wfDat.set(1, 4, contPhoneNum.getID());
		wfDat.set(1, 5, vendPinNum.getID());
		wfDat.set(1, 6, maxPayLimit.getID());
		// lower(2) reverses the raise that display applied to value 7.
		wfDat.set(1, 7, brPayTypeTable.getData().lower(2));

		// The PIN is written both to WFPIN and to value 5 of the WF field; display reads it back
		// from WFPIN.
		entity.setField(Entity.WFPIN, vendPinNum.getID());
		entity.setField(Entity.WFPM_DATA, wfDat);
		entity.setField(Entity.DEFAULT_AP_CC_TYPE, selectedDefault);

		// Value 1 keeps both the ID and the display of the default type, so display can restore
		// the description without a lookup.
		bofaDat.set(1, 1, 1, bofaPayTypeCode.getID());
		bofaDat.set(1, 1, 2, bofaPayTypeCode.getDisplayString());
		bofaDat.set(1, 2, paymodeXId.getID());
		bofaDat.set(1, 3, buyerAct.getDisplayString());
		bofaDat.set(1, 4, achType.getID());
		bofaDat.set(1, 5, achBankAct.getID());
		bofaDat.set(1, 6, achRouting.getID());
		bofaDat.set(1, 7, bofaBrPayTypeTable.getData().lower(2));

		entity.setField(Entity.BOFA_DATA, bofaDat);

		//Auto Discount to write
		entity.setField(Entity.AP_DISCOUNTS_VN, apDiscountBox.getID());

		// Marks success for getReturnValue and clears changed so that closing does not prompt
		// again.
		ret_val = OK;
		changed = false;
	}

	/*
	 * create a string with the selected valid credit card and return it. 
	 * **also modify a dictionary array with the valid credit card info.
	 */
	public String getDefaultAPEntryCard(EDynArray selectedCCtypes) {

		// Rows are read as (row, column, 1). If several rows are checked the last one wins; with
		// none checked the result is empty. Card types go into value 1 of selectedCCtypes at
		// positions matching the rows.
		String retVal = "";
		EDynArray dat = validCardTypes.getData();
		int count = dat.dcount();
		for (int x = 1; x <= count; x++) {
			if (dat.get(x, 2, 1).toString().equals("1")) {
				retVal = dat.get(x, 1, 1).toString();
			}
			selectedCCtypes.set(1, x, dat.get(x, 1, 1).toString());
		}
		return retVal;
	}

	/**
	 * Summary Checks to see if any changes has been done and its not saved.
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Cancel keeps the window open and No closes without saving. Yes saves only if the
		// required fields pass; otherwise the window stays open. Any other option value falls
		// through and closes the window.
		if (changed) {
			int op = EclipseOptionPane.showSaveDialog("save_changes", this);
			if (op == EclipseOptionPane.CANCEL_OPTION) {
				return (false);
			} else if (op == EclipseOptionPane.NO_OPTION) {
				return (true);
			} else if (op == EclipseOptionPane.YES_OPTION) {

				if (!checkRequiredFields()) {
					return (false);
				} else {
					save();
				}
				return (true);
			}
		}
		return (true);
	}

	@Override
	public String getReturnValue() {
		return (ret_val);
	}

	/**
	 * Set by display: position 1 is the account value shown, position 2 the real account number.
	 */
	EDynArray acctSet = new EDynArray();
	/**
	 * Control record read in display; its value 1 decides whether the account is masked on screen
	 * and encrypted on save.
	 */
	private EDynArray secureAchFlag = null;
	/**
	 * Set by edits, cleared by save; when true, closing the window asks whether to save.
	 */
	private boolean changed;
	/**
	 * Stays CANCEL unless save completes.
	 */
	private String ret_val = CANCEL;

	public static final String OK = "OK";
	public static final String CANCEL = "CANCEL";

	private static final String CLASS_NAME = VendorCheckInformation.class.getName();
	private static final Logger LOGGER = Logger.getLogger(VendorCheckInformation.CLASS_NAME);


	private InputField appFlag;
	private EclipseTabbedPane tabs;

	// Wells fargo payment manager variables
	private InputField payTypeCode;
	private InputField CCERAPControlContact;
	private InputField CCERAPEmail;
	private InputField contPhoneNum;
	private NumberInput vendPinNum;
	private NumberInput maxPayLimit;
	private boolean updating = false;// guards against reentrant updates of the valid card types table
	/**
	 * True when the WF default type is CCR; together with isPreferredCCRSelected it decides
	 * whether the CCR-only fields are enabled.
	 */
	private boolean isDefaultCCRSelected = false;
	/**
	 * True when any WF branch row uses CCR; recomputed by enableFieldsFromPayTable.
	 */
	private boolean isPreferredCCRSelected = false;	
	/**
	 * Created in getExternalMenus; display and enableCCRfield call it, so the menus must exist
	 * before those run.
	 */
	private EMenuItem editContact;
	private JButton randomPIN;
	private EclipseTable brPayTypeTable;
	/**
	 * Column indexes shared by the column setup in initFields and the switch in the table
	 * listener.
	 */
	public static final int WF_BRANCH_COL = 0;
	public static final int WF_PAYTYPE_COL = 1;

	// Bank of America payment manager variables
	private InputField bofaPayTypeCode;
	private InputField paymodeXId;
	private InputField buyerAct;
	private InputField achType;
	private InputField achBankAct;
	private InputField achRouting;
	private boolean bofaUpdating = false;
	private EclipseTable bofaBrPayTypeTable;
	public static final int BOFA_BRANCH_COL = 0;
	public static final int BOFA_PAYTYPE_COL = 1;

	// Auto Discount selection box on the payment information maintenance screen
	private InputField apDiscountBox;
}
