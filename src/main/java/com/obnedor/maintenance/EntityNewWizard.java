/*
 * Runs a multi-step Swing wizard that creates either a customer (type "C") or a vendor (type "V")
 * record and fills it from the user's input. setUpFieldsPanel must run before frameOpened: it
 * builds the type-specific inputs and one card per step, and frameOpened then creates or fetches
 * the Entity, checks the user's rights and copies the record's flags and order fields into the
 * inputs. As the user moves between cards, nextOK and finishOK enforce the required fields per
 * step, and setDescription updates the title and focus. actionPerformed and inputValueChanged keep
 * the Bill-To, Pay-To and Prospect choices consistent. saveData writes every input back into the
 * shared entity field.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.EntityTools;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CurrencyInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.AccessibleBranches;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.ContactTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableColumnModel;
import com.obnedor.table.WWWTable;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

/**
 * Wizard pane for new customers or vendors. The type string fixes at construction which inputs
 * exist: the customer-only fields stay null for "V", the vendor-only ones stay null for "C", and
 * neither set is built for any other type, so code that touches them is guarded by a type test.
 */
public class EntityNewWizard extends NewWizardPane implements InputChangeListener {

	/**
	 * Stores the step count shown in the title and the entity type; no inputs are built here,
	 * since that happens later in setUpFieldsPanel.
	 */
	public EntityNewWizard(int num_steps, String type) {
		super();
		this.num_steps = num_steps;
		this.type = type;
	}

	/**
	 * Builds every input and registers this wizard as its change or action listener, so edits
	 * reach inputValueChanged, actionPerformed and enableButtons. It then adds the customer-only
	 * or vendor-only inputs according to type.
	 */
	private void createInputs() {
		entity_name_field = new InputField("Name", null, 35, true);
		entity_name_field.addInputChangeListener(this);
		city_field = new AddressComponentInput("City", new Validation(), 35, true);
		city_field.addInputChangeListener(this);
		state_field = new AddressComponentInput("State", new Validation(), 5, true);
		country_field = new AddressComponentInput("Country", new Validation(), 15, true);
		country_field.setEnabled(false);
		// zip_field, address_field and the validator below all receive the same addressInfo
		// object.
		zip_field = new ZipcodeInputField("zipcode", addressInfo);
		zip_field.addInputChangeListener(this);
		state_field.setEnabled(false);
		address_field = new AddressInputArea("Address", 2, 35, addressInfo);
		address_field.addInputChangeListener(this);

		// One ZipCodeValidator is shared by the five address inputs, so a change in any of them is
		// checked against the whole address; nextOK asks it whether anything changed before it
		// calls the service.
		validator = new ZipCodeValidator(zip_field, city_field, state_field, country_field, address_field, addressInfo, null, null);
		validator.addInputChangeListener(this);
		validator.setPromptForZip4Override(false);
		validator.setParent(this);

		city_field.setValidator(validator);
		state_field.setValidator(validator);
		country_field.setValidator(validator);
		zip_field.setValidator(validator);
		address_field.setValidator(validator);

		auto_del_box = new EclipseCheckBox("Auto Delete", "Auto-Delete");
		auto_del_box.addActionListener(this);
		sortby_field = new InputField("Sort By", new Validation("", ""), 35, true);
		sortby_field.addInputChangeListener(this);
		index_field = new InputField("Index", null, 35, true);
		index_field.addInputChangeListener(this);
		ship_via = new InputField("Ship Via", new Validation("F:SHIP.VIAS", ""), 15, true);
		ship_via.addInputChangeListener(this);
		ship_via.setPreferredWidth(15);
		price_class_field = new InputField("Price Class", new Validation("S:VERF.PRICE.CLASS", ""), -1, true);
		price_class_field.addInputChangeListener(this);
		contact_panel = new ContactTable("Name", "Title", "Phone");
		www_panel = new WWWTable(!isViewOnly());
		www_panel.addActionListener(this);
		company_table = new CompanyPhoneTable("Type", "Number");
		company_table.addInputChangeListener(this);

		if (type.equals("C")) {
			billto_box = new EclipseCheckBox("Bill-To", "Bill-To");
			billto_box.addActionListener(this);
			shipto_box = new EclipseCheckBox("Ship-To", "Ship-To");
			shipto_box.addActionListener(this);
			addr_change_box = new EclipseCheckBox("AddrChange", "Ship-To Address Changes Restricted");
			addr_change_box.addActionListener(this);
			branch_box = new EclipseCheckBox("Branch Box", "Branch");
			branch_box.addActionListener(this);
			br_cash_box = new EclipseCheckBox("Cash Account", "Branch Cash Account");
			br_cash_box.addActionListener(this);
			prospect_box = new EclipseCheckBox("Prospect", "Prospect");
			prospect_box.addActionListener(this);
			po_req_box = new EclipseCheckBox("PO Req", "Customer P/O Required");
			po_req_box.addActionListener(this);
			rel_req_box = new EclipseCheckBox("Rel Req", "Customer Release Number Required");
			rel_req_box.addActionListener(this);
			billto_field = new InputField("Bill-To", new Validation("S:VERF.CUS.BT", "TENTITY;X;1;1"), 35, true);
			billto_field.addInputChangeListener(this);

			// Parallel lists for the statement type: the ids B and O pair with the displays
			// Balance Forward and Open Item by position, and the third list joins each id with its
			// display.
			EDynArray stm_ids = new EDynArray("B\u00fdO");
			EDynArray stm_dis = new EDynArray("Balance Forward\u00fdOpen Item");
			EDynArray tbl_dis = new EDynArray("B\u00fcBalance Forward\u00fdO\u00fcOpen Item");

			statement_type = new InputField("Statement", new DataValidation(stm_ids, stm_dis, tbl_dis), 38, true);
			statement_type.addInputChangeListener(this);

			// The id list and the display list must stay in the same order (C, H, A, L, M, X)
			// because DataValidation pairs them by position; getBackOrderDisplay repeats the same
			// pairs.
			String bo_dis = "Call When Complete,Ship When Complete,Ship When Available,Call When Available,Ship Item Complete,Cancel";
			String STAT_LIST = "C - Call When Complete,H - Ship When Complete,A - Ship When Available,L - Call When Available,M - Ship Item Complete,X - Cancel";

			bo_dis = bo_dis.replace(',', '\u00fd');
			String bo_ids = "C\u00fdH\u00fdA\u00fdL\u00fdM\u00fdX";
			String temp = STAT_LIST.replace(',', '\u00fd');
			String bo_tbl = temp.replace('-', '\u00fc');

			back_order = new InputField("back order", new DataValidation(new EDynArray(bo_ids), new EDynArray(bo_dis), new EDynArray(bo_tbl)), 38, true);
			back_order.addInputChangeListener(this);

			out_slsperson = new InputField("Out Sales", new Validation("S:VERF.SALESMAN", "MCU"), 15, true);
			out_slsperson.addInputChangeListener(this);
			in_slsperson = new InputField("In Sales", new Validation("S:VERF.SALESMAN", "MCU"), 15, true);
			in_slsperson.addInputChangeListener(this);
			frt_out_exempt = new InputField("Freight Out", new Validation("D:,Yes,No", ""), 3, true);
			frt_out_exempt.addInputChangeListener(this);
			frt_in_exempt = new InputField("Freight In", new Validation("D:,Yes,No", ""), 3, true);
			frt_in_exempt.addInputChangeListener(this);

			EDynArray export_opts = new EDynArray("Yes\u00fdNo\u00fdPrompt");
			export_only = new InputField("export", new DataValidation(export_opts), 20, false);
			export_only.addInputChangeListener(this);
		} else if (type.equals("V")) {
			payto_field = new InputField("Pay-To", new Validation("S:VERF.VEN.PT", "TENTITY;X;1;1"), 35, true);
			payto_field.addInputChangeListener(this);
			payto_box = new EclipseCheckBox("Pay-To", "Pay-To");
			payto_box.addActionListener(this);
			shipfrom_box = new EclipseCheckBox("Ship-From", "Ship-From");
			shipfrom_box.addActionListener(this);
			freight_box = new EclipseCheckBox("Freight Carrier", "Freight Carrier");
			freight_box.addActionListener(this);
			manufacturer_box = new EclipseCheckBox("Manufacturer", "Manufacturer");
			manufacturer_box.addActionListener(this);
			vendor_type_field = new InputField("Vendor Type", new ControlValidation("VALID.VEN.TYPES"), 15, true);
			vendor_type_field.addInputChangeListener(this);
			// Over/short inputs are capped at 999999.9 for the percentage and 99999.99 for the
			// amount.
			over_short_per = new NumberInput("Over Short Percentage", 1, 1, true);
			over_short_per.setMaximumRange(999999.9);
			over_short_per.addInputChangeListener(this);
			over_short_amt = new NumberInput("Over Short Amt", 2, 2, true);
			over_short_amt.setMaximumRange(99999.99);
			over_short_amt.addInputChangeListener(this);
			terms_field = new InputField("Terms", new Validation("S:VERF.INP.PTERMS", ""), 15, true);
			terms_field.addInputChangeListener(this);
			// The freight-allowed validation starts with no entries; frameOpened fills its list
			// once the vendor subroutine has returned the freight terms.
			frt_allowed_validation = new DataValidation();
			frt_allowed_field = new InputField("Freight Allowed", frt_allowed_validation, 15, true);
			frt_allowed_field.addInputChangeListener(this);
			back_order_days = new InputField("BO Days", new BackorderValidation(), 6, true);
			back_order_days.addInputChangeListener(this);
			currency_field = new CurrencyInputField("Currency", true, false);
			currency_field.addInputChangeListener(this);
			frt_allowed_field.setPreferredWidth(15);
		}
		
		// These five inputs are registered as required for both entity types; the bill-to input is
		// added to or removed from this set later, as the checkboxes change.
		addRequiredField(entity_name_field, null);
		addRequiredField(sortby_field, null);
		addRequiredField(index_field, null);
		addRequiredField(city_field, null);
		addRequiredField(price_class_field, null);
	}

	@Override
	protected boolean nextOK() {
		Component focus;
		boolean ok = true;
		if (step == 1) {
			// On failure, focus goes to the first offending input and stays there; on success,
			// focus goes to the inherited next control.
			if (entity_name_field.getID().equals("")) {
				showError("Name is a required field");
				ok = false;
				focus = entity_name_field;
			} else {
				if (city_field.getID().equals("")) {
					showError("City is a required field");
					ok = false;
					focus = city_field;
				} else if (zip_field.getID().equals("")) {
					showError("Zip is a required field");
					ok = false;
					focus = zip_field;
				} else if (validator.isChanged() && !validator.doValidateWithService()) {
					ok = false;
					focus = address_field;
				} else {
					focus = next;
					ok = true;
				}
			}
			focus.requestFocus();
			return ok;
		} else if (step == 3) {
			if (sortby_field.getID().equals("")) {
				showError("Sort by is a required field");
				ok = false;
				focus = sortby_field;
			} else if (index_field.getID().equals("")) {
				showError("Index field is required");
				ok = false;
				focus = index_field;
			} else if (type.equals("C") && !billto_box.isSelected() && billto_field.getID().equals("") && !prospect_box.isSelected()) {
				showError("Bill-To box (step 2)  is not selected. You must enter a Bill-To entity");
				ok = false;
				focus = billto_field;
			} else if (type.equals("V") && !payto_box.isSelected() && payto_field.getID().equals("")) {
				showError("Pay-To box (step 2) is not selected. You must enter a Pay-To entity");
				ok = false;
				focus = payto_field;
			} else {
				focus = next;
			}
			focus.requestFocus();
			return ok;
		} else if (step == 5 && type.equals("C")) {
			if (price_class_field.getID().equals("")) {
				showError("Price Class is a Required Field");
				ok = false;
				price_class_field.requestFocus();
			}
		}
		return ok;
	}

	/**
	 * Gives the same verdict as the step 3 and step 5 checks without any dialogs, so it can be
	 * polled as input changes. Types other than C and V always return true.
	 */
	public boolean finishOK() {
		if (type.equals("C")) {
			return !sortby_field.getID().equals("") && !index_field.getID().equals("") && (billto_box.isSelected() || !billto_field.getID().equals("") || prospect_box.isSelected()) && !price_class_field.getID().equals("");
		} else if (type.equals("V")) {
			return (!sortby_field.getID().equals("") && !index_field.getID().equals("") && (payto_box.isSelected() || !payto_field.getID().equals("")));
		} else {
			return true;
		}
	}

	private void showError(String err) {
		EclipseOptionPane.showErrorMessage("showError", this, err, "Input Required");
	}

	/**
	 * Grid layout: labels sit in column 0 (Name on row 0, Address on row 1, City on row 3, State
	 * on row 4), and the name, address and city inputs span columns 1 to 5. Row 4 holds State, Zip
	 * and Country side by side, with weights 0.5, 0.25 and 0.5.
	 */
	private JPanel step1() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(5, 0, 0, 5);
		gc.weightx = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		p.add(new JLabel("Name"), gc);
		gc.gridy++;
		// The Address label is given no fill, so it keeps its natural size.
		gc.fill = GridBagConstraints.NONE;
		p.add(new JLabel("Address"), gc);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy += 2;
		p.add(new JLabel("City"), gc);
		gc.gridy++;
		p.add(new JLabel("State"), gc);
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.gridwidth = 5;
		p.add(entity_name_field, gc);
		// The address area is two rows high, which is why the City row starts at gridy 3.
		gc.gridheight = 2;
		gc.gridy++;
		p.add(address_field, gc);
		gc.gridy += 2;
		gc.gridheight = 1;
		p.add(city_field, gc);
		gc.gridy++;
		gc.gridwidth = 1;
		gc.weightx = .5;
		p.add(state_field, gc);
		gc.gridx = 2;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		p.add(new JLabel("Zip"), gc);
		gc.gridx = 3;
		gc.weightx = .25;
		p.add(zip_field, gc);
		gc.gridx = 4;
		gc.weightx = 0.0;
		p.add(new JLabel("Country"), gc);
		gc.gridx = 5;
		gc.weightx = .5;
		p.add(country_field, gc);

		return p;
	}

	/**
	 * Puts the Bill-To input on customer wizards and the Pay-To input on vendor wizards between
	 * Sort by and Index.
	 */
	private JPanel step3() {
		InputPanel p = new InputPanel();
		p.add("Sort by", sortby_field);
		if (type.equals("C")) {
			p.add("Bill-To", billto_field);
		} else if (type.equals("V")) {
			p.add("Pay-To", payto_field);
		}
		p.add("Index", index_field);
		return p;
	}

	/**
	 * Places phones, contacts and web entries on tabs along the bottom; this is the last card for
	 * both entity types.
	 */
	private JPanel step6() {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout(10, 0));
		EclipseTabbedPane contact_pane = new EclipseTabbedPane(SwingConstants.BOTTOM);
		company_table.setTableSize(new Dimension(400, 100));
		contact_pane.add("Phones", company_table);
		contact_pane.add("Contacts", contact_panel);
		contact_pane.add("WWW", www_panel);
		p.add(contact_pane, "Center");
		return p;
	}

	private JPanel step5() {
		InputPanel p = new InputPanel();
		p.add("Default Price Class", price_class_field);
		return p;
	}

	/**
	 * GridLayout fills the rows left to right, so the nine customer boxes form pairs such as
	 * Bill-To with the address-change box, and the tenth cell stays empty. Vendors get a single
	 * column of five boxes.
	 */
	private JPanel step2() {
		JPanel boxes;
		if (type.equals("C")) {
			boxes = new JPanel(new GridLayout(5, 2));
			boxes.add(billto_box);
			boxes.add(addr_change_box);
			boxes.add(shipto_box);
			boxes.add(br_cash_box);
			boxes.add(branch_box);
			boxes.add(po_req_box);
			boxes.add(prospect_box);
			boxes.add(auto_del_box);
			boxes.add(rel_req_box);
			boxes.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		} else {
			boxes = new JPanel(new GridLayout(5, 1));
			boxes.add(payto_box);
			boxes.add(shipfrom_box);
			boxes.add(auto_del_box);
			boxes.add(freight_box);
			boxes.add(manufacturer_box);
		}
		return boxes;
	}

	/**
	 * Labels span columns 0 and 1, and inputs span columns 2 and 3 with weightx 1 so they take the
	 * spare width. Each input is added at the same gridy as its label, so the two sequences must
	 * stay in the same order.
	 */
	private JPanel step4() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(5, 0, 0, 5);
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;

		if (type.equals("C")) {
			p.add(new JLabel("Statement Type"), gc);
			gc.gridy++;
			p.add(new JLabel("Backorder Status"), gc);
			gc.gridy++;
			p.add(new JLabel("Outside Salesperson"), gc);
			gc.gridy++;
			p.add(new JLabel("Inside Salesperson"), gc);
			gc.gridy++;
			p.add(Tools.createLabel("Ship Via", 'S', ship_via), gc);
			gc.gridy++;
			p.add(new JLabel("Freight In Exempt"), gc);
			gc.gridy++;
			p.add(new JLabel("Freight Out Exempt"), gc);
			gc.gridy++;
			p.add(new JLabel("Export Only"), gc);

			gc.gridy = 0;
			gc.gridx = 2;
			gc.weightx = 1;
			gc.gridwidth = 2;
			gc.gridx = 2;
			gc.gridy = 0;
			p.add(statement_type, gc);
			gc.gridy++;
			p.add(back_order, gc);
			gc.gridy++;
			p.add(out_slsperson, gc);
			gc.gridy++;
			p.add(in_slsperson, gc);
			gc.gridy++;
			p.add(ship_via, gc);
			gc.gridy++;
			p.add(frt_in_exempt, gc);
			gc.gridy++;
			p.add(frt_out_exempt, gc);
			gc.gridy++;
			p.add(export_only, gc);
		} else {
			p.add(Tools.createLabel("Ship Via", 'S', ship_via), gc);
			gc.gridy++;
			p.add(new JLabel("Vendor Type"), gc);
			gc.gridy++;
			p.add(new JLabel("Over/Short Percentage"), gc);
			gc.gridy++;
			p.add(new JLabel("Over/Short Dollars"), gc);
			gc.gridy++;
			p.add(new JLabel("Payment Terms"), gc);
			gc.gridy++;
			p.add(new JLabel("Freight"), gc);
			gc.gridy++;
			p.add(new JLabel("Backorder Days"), gc);
			gc.gridy++;
			p.add(new JLabel("Primary Currency"), gc);

			gc.weightx = 1;
			gc.gridwidth = 2;
			gc.gridx = 2;
			gc.gridy = 0;
			p.add(ship_via, gc);
			gc.gridy++;
			p.add(vendor_type_field, gc);
			gc.gridy++;
			p.add(over_short_per, gc);
			gc.gridy++;
			p.add(over_short_amt, gc);
			gc.gridy++;
			p.add(terms_field, gc);
			gc.gridy++;
			p.add(frt_allowed_field, gc);
			gc.gridy++;
			p.add(back_order_days, gc);
			gc.gridy++;
			p.add(currency_field, gc);
		}
		return p;
	}

	/**
	 * Must run before frameOpened, which uses the tables and validations that createInputs makes.
	 * Cards are named Step1 to Step6, and Step5 exists only for customers, so a vendor's fifth
	 * step in setDescription refers to the contacts card.
	 */
	public void setUpFieldsPanel() {
		createInputs();
		fields_panel = new JPanel();
		fields_panel.setLayout(card_layout);
		fields_panel.setBorder(BorderFactory.createLoweredBevelBorder());
		fields_panel.add(step1(), "Step1");
		fields_panel.add(step2(), "Step2");
		fields_panel.add(step3(), "Step3");
		fields_panel.add(step4(), "Step4");
		if (type.equals("C")) {
			fields_panel.add(step5(), "Step5");
		}
		fields_panel.add(step6(), "Step6");

	}

	/**
	 * Sets the title and the step text, then focuses the step's first input. With type "C" and
	 * num_steps 6, step 2 reads "New Customer Creation Wizard - Step 2 of 6". The contacts step is
	 * 6 for customers and 5 for vendors.
	 */
	public void setDescription(int step) {
		String en = "Customer";
		if (type.equals("V"))
			en = "Vendor";
		setTitle("New " + en + " Creation Wizard" + " - Step " + step + " of " + num_steps);
		if (step == 1) {
			description.setText(en + " Name and Address");
			entity_name_field.requestFocus();
		} else if ((step == 6 && type.equals("C")) || (step == 5 && type.equals("V"))) {
			description.setText(en + " Contact Information");
			company_table.requestFocus();
			// Binds the phone table to the current entity again before focusing it, and selects
			// cell (0,0) only when the table has rows.
			company_table.setEntity(entity);
			company_table.getTable().requestFocus();
			if (company_table.getTable().getRowCount() > 0) {
				company_table.getTable().selectCellAt(0, 0);
			}
		} else if (step == 2) {
			description.setText(en + " Type");
			// Only the box for the current type exists, so the null tests pick Bill-To for
			// customers and Pay-To for vendors.
			if (billto_box != null) {
				billto_box.requestFocus();
			} else if (payto_box != null) {
				payto_box.requestFocus();
			}
		} else if (step == 4) {
			description.setText(en + " Order Information");
			if (type.equals("C")) {
				statement_type.requestFocus();
			} else {
				ship_via.requestFocus();
			}
		} else if (step == 3) {
			description.setText(en + " Database Information");
			sortby_field.requestFocus();
		} else if (step == 5 && type.equals("C")) {
			description.setText(en + " Pricing Information");
			price_class_field.requestFocus();
		}
	}

	/**
	 * Sets the checkboxes from the entity's type flags: each flag is a value of ENTITY_TYPE that
	 * counts as set when it equals "1". Customer positions are 1 Bill-To, 2 Ship-To, 4 Branch, 7
	 * Branch Cash, 9 Prospect and 11 address change. Vendor positions are 5 Pay-To, 6 Ship-From, 8
	 * Freight and 10 Manufacturer. saveData writes the vendor flags back to the same positions.
	 */
	protected void displayCheckBoxes() {
		if (type.equals("C")) {
			boolean billto = false;
			boolean shipto = false;
			boolean branch = false;
			boolean br_cash = false;
			boolean prospect = false;
			boolean cust_po = false;
			boolean cust_rel = false;
			boolean auto_del = false;
			boolean addr_change = false;
			// Only the first value of the PO field is read: "B" ticks both the PO and release
			// boxes, "P" ticks PO only, "R" ticks release only, and any other value ticks neither.
			String po_rel_req = entity.getField(Entity.PO_NUM_REQ).toString(1, 1);
			EDynArray customer_type = entity.getField(Entity.ENTITY_TYPE);
			String sel = new String("1");
			String po_sel = new String("P");
			String both_sel = new String("B");
			String rel_sel = new String("R");

			if (customer_type.equals(1, 1, sel))
				billto = true;
			// A ticked Bill-To flag disables the Bill-To input, the same rule that actionPerformed
			// applies when the box is clicked.
			billto_field.setEnabled(!billto);
			if (customer_type.equals(1, 2, sel))
				shipto = true;
			if (customer_type.equals(1, 11, sel))
				addr_change = true;
			if (customer_type.equals(1, 4, sel))
				branch = true;
			if (customer_type.equals(1, 7, sel))
				br_cash = true;
			if (customer_type.equals(1, 9, sel))
				prospect = true;
			if (entity.getField(Entity.DELETE_FLAG).equals(sel))
				auto_del = true;
			if (po_rel_req.equals(both_sel)) {
				cust_po = true;
				cust_rel = true;
			} else if (po_rel_req.equals(po_sel)) {
				cust_po = true;
			} else if (po_rel_req.equals(rel_sel)) {
				cust_rel = true;
			}

			billto_box.setSelected(billto);
			shipto_box.setSelected(shipto);
			addr_change_box.setSelected(addr_change);
			branch_box.setSelected(branch);
			br_cash_box.setSelected(br_cash);
			prospect_box.setSelected(prospect);
			po_req_box.setSelected(cust_po);
			rel_req_box.setSelected(cust_rel);
			auto_del_box.setSelected(auto_del);
		} else if (type.equals("V")) {
			boolean payto = false;
			boolean shipfrom = false;
			boolean freight_vendor = false;
			boolean manufacturer = false;
			boolean auto_del = false;
			EDynArray vendor_type = entity.getField(Entity.ENTITY_TYPE);
			String sel = new String("1");
			if (vendor_type.equals(1, 5, sel))
				payto = true;
			payto_field.setEnabled(!payto);
			if (vendor_type.equals(1, 6, sel))
				shipfrom = true;
			if (vendor_type.equals(1, 8, sel))
				freight_vendor = true;
			if (vendor_type.equals(1, 10, sel))
				manufacturer = true;
			if (entity.getField(Entity.DELETE_FLAG).equals(sel))
				auto_del = true;
			payto_box.setSelected(payto);
			shipfrom_box.setSelected(shipfrom);
			freight_box.setSelected(freight_vendor);
			manufacturer_box.setSelected(manufacturer);
			auto_del_box.setSelected(auto_del);
		}
	}

	/**
	 * Copies the order-related entity fields into the step 4 inputs. Freight exemptions become
	 * "Yes" only for a stored "1" and "No" otherwise, and an empty export value shows as "No"
	 * while any other export value is kept as stored.
	 */
	protected void displayAddlLabel() {
		if (type.equals("C")) {
			String frt_in = entity.getField(Entity.FGHT_IN_EXEMPT).toString();
			String frt_out = entity.getField(Entity.FGHT_OUT_EXEMPT).toString();
			String export = entity.getField(Entity.EXPORT_ONLY).toString();
			if (frt_in.equals("1"))
				frt_in = "Yes";
			else
				frt_in = "No";
			if (frt_out.equals("1"))
				frt_out = "Yes";
			else
				frt_out = "No";
			if (export.equals(""))
				export = "No";

			// The backorder input is set with the stored code plus its display text; an unknown
			// code gets an empty display.
			String back_order_stat = entity.getField(Entity.BO_ACTION_CUS).toString();
			String display_stat = getBackOrderDisplay(back_order_stat);

			statement_type.setValue(getStatementType(entity.getField(Entity.STMT_TYPE).toString()));
			back_order.setValue(back_order_stat, display_stat);
			out_slsperson.setValue(entity.getField(Entity.SALESPERSON).toString());
			in_slsperson.setValue(entity.getField(Entity.SALESMAN_IN).toString());
			ship_via.setValue(entity.getField(Entity.SHIP_VIA).toString());
			frt_in_exempt.setValue(frt_in);
			frt_out_exempt.setValue(frt_out);
			export_only.setValue(export);
		} else if (type.equals("V")) {
			String frt_allowed = entity.getField(Entity.VEN_FRT_ALLOWED).toString();
			if (!use_frt_terms) {
				frt_allowed = frt_allowed + '\u00fe' + (frt_allowed.equals("1") ? "Allowed" : "Prepaid");
			}
			ship_via.setValue(entity.getField(Entity.SHIP_VIA).toString());
			vendor_type_field.setValue(entity.getField(Entity.TYPE).toString());
			over_short_per.setValue(entity.getField(Entity.OVER_SHORT_PCT).toString());
			over_short_amt.setValue(entity.getField(Entity.OVER_SHORT_DOL).toString());
			terms_field.setValue(entity.getField(Entity.VEN_TERMS).toString());
			frt_allowed_field.setValue(new EDynArray(frt_allowed));
			back_order_days.setValue(entity.getField(Entity.BO_ACTION).toString());
			currency_field.setValue(entity.getField(Entity.CURRENCY).toString());
		}
	}

	/**
	 * Maps a backorder code to its display text, using the same pairs as the list in createInputs;
	 * any other code, including an empty one, gives "".
	 */
	protected String getBackOrderDisplay(String bo_stat) {
		if (bo_stat.equals("C")) {
			return "Call When Complete";
		}
		if (bo_stat.equals("L")) {
			return "Call When Available";
		}
		if (bo_stat.equals("M")) {
			return "Ship Item Complete";
		}
		if (bo_stat.equals("X")) {
			return "Cancel";
		}
		if (bo_stat.equals("A")) {
			return "Ship When Available";
		}
		if (bo_stat.equals("H")) {
			return "Ship When Complete";
		}
		return "";
	}

	/**
	 * Only "B" maps to Balance Forward; every other value, empty included, gives Open Item.
	 */
	protected String getStatementType(String type) {
		if (type.equals("B")) {
			return "Balance Forward";
		}
		return "Open Item";
	}

	public Entity getEntity() {
		return entity;
	}

	/**
	 * Writes the name, address and database fields shared by both types into the entity, then has
	 * the phone and web tables save their own data.
	 */
	protected void saveEntityData() {
		EntityTools.setFields(entity, entity_name_field, address_field, city_field, state_field, zip_field, country_field, sortby_field, index_field);
		company_table.saveData();
		www_panel.saveData();
	}

	/**
	 * For customers, EntityTools writes the checkboxes and order inputs, then the price class goes
	 * into CLASS. Vendors first see a modal branch-access dialog whose edited entity replaces the
	 * current one only when the dialog returns "save"; then each flag and vendor input is written.
	 * Both paths finish with saveEntityData.
	 */
	public void saveData() {
		if (type.equals("C")) {
			EntityTools.saveCustomerData(entity, billto_box, shipto_box, addr_change_box, branch_box, br_cash_box, prospect_box, auto_del_box, po_req_box, rel_req_box, export_only, billto_field,
					statement_type, back_order, out_slsperson, in_slsperson, ship_via, frt_in_exempt, frt_out_exempt);
			entity.setField(Entity.CLASS, price_class_field.getID());
			saveEntityData();
		} else {
			AccessibleBranches br = new AccessibleBranches(entity, false, "Vendor");
			String s = EclipseWindowController.showDialog(this, br, true);
			if (s.equals("save")) {
				entity = br.getEntity();
			}
			EDynArray etype_data = entity.getField(Entity.ENTITY_TYPE);
			// When the vendor is its own pay-to, the flag is set and PAY_TO is cleared; otherwise
			// the flag is cleared and PAY_TO takes the entered id.
			if (payto_box.isSelected()) {
				etype_data.set(1, 5, "1");
				entity.setField(Entity.PAY_TO, "");
			} else {
				etype_data.set(1, 5, "");
				entity.setField(Entity.PAY_TO, payto_field.getID());
			}
			if (shipfrom_box.isSelected()) {
				etype_data.set(1, 6, "1");
			} else
				etype_data.set(1, 6, "");
			if (freight_box.isSelected()) {
				etype_data.set(1, 8, "1");
			} else
				etype_data.set(1, 8, "");
			if (manufacturer_box.isSelected()) {
				etype_data.set(1, 10, "1");
			} else
				etype_data.set(1, 10, "");

			entity.setField(Entity.ENTITY_TYPE, etype_data);
			entity.setField(Entity.DELETE_FLAG, auto_del_box.isSelected() ? "1" : "");
			entity.setField(Entity.SHIP_VIA, ship_via.getID());
			entity.setField(Entity.TYPE, vendor_type_field.getID());
			entity.setField(Entity.OVER_SHORT_PCT, over_short_per.getID());
			entity.setField(Entity.OVER_SHORT_DOL, over_short_amt.getID());
			entity.setField(Entity.VEN_TERMS, terms_field.getID());
			entity.setField(Entity.BO_ACTION, back_order_days.getID());
			entity.setField(Entity.CURRENCY, currency_field.getID());
			entity.setField(Entity.VEN_FRT_ALLOWED, frt_allowed_field.getID());
			saveEntityData();
		}
	}

	/**
	 * Refreshes the button state on every change, then warns when a Bill-To or Pay-To entry is
	 * emptied while no box supplies that role. Prospect also counts for Bill-To.
	 */
	public void inputValueChanged(InputChangeEvent e) {
		enableButtons();
		if (e.getSource().equals(payto_field)) {
			if (payto_field.getID().equals("") && !payto_box.isSelected()) {
				EclipseOptionPane.showMessageDialog("payto", this, "You must enter a Pay-To entity or select Pay-To box in step 2");
			}
		} else if (e.getSource().equals(billto_field)) {
			if (billto_field.getID().equals("") && !billto_box.isSelected() && !prospect_box.isSelected()) {
				EclipseOptionPane.showMessageDialog("billto", this, "You must enter a Bill-To entity or select Bill-To box in step 2");
			}
		}

	}

	/**
	 * Calls the superclass first, then refreshes buttons. It keeps the customer boxes consistent:
	 * Bill-To and Prospect exclude each other, Ship-To excludes Prospect, and the Bill-To input is
	 * required only while neither Bill-To nor Prospect is ticked.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		enableButtons();
		if (e.getSource().equals(billto_box)) {
			boolean billto = billto_box.isSelected();
			boolean prospect = prospect_box.isSelected();
			// Unticking Bill-To with Prospect also off makes the Bill-To input editable and
			// required, and the user is told to fill it in at step 3.
			if (!billto && !prospect) {
				EclipseOptionPane.showMessageDialog("bill-to", this, "You must enter a Bill-To entity in step 3 if you unselect Bill-To box");
				billto_field.setEnabled(true);
				addRequiredField(billto_field, null);
			} else {
				removeRequiredField(billto_field);
				if (billto) {
					// A ticked Bill-To means the customer bills itself, so any entered Bill-To id
					// is cleared and the input is locked.
					billto_field.setValue("");
					billto_field.setEnabled(false);
					prospect_box.setSelected(false);
				}
			}
		} else if (e.getSource().equals(shipto_box)) {
			if (shipto_box.isSelected()) {
				prospect_box.setSelected(false);
				// Ship-To without Bill-To needs a separate bill-to entity, so the Bill-To input
				// becomes required.
				if (!billto_box.isSelected()) {
					addRequiredField(billto_field, null);
				}
			}
		} else if (e.getSource().equals(prospect_box)) {
			// A prospect needs no bill-to entity, so the input stops being required and stays
			// editable, and the Bill-To and Ship-To boxes are cleared.
			if (prospect_box.isSelected()) {
				removeRequiredField(billto_field);
				billto_field.setEnabled(true);
				billto_box.setSelected(false);
				shipto_box.setSelected(false);
			} else {
				billto_field.setEnabled(true);
				addRequiredField(billto_field, null);
			}
		} else if (e.getSource().equals(payto_box)) {
			// Pay-To mirrors Bill-To: unticking it with no entry prompts the user and enables the
			// input, while ticking it clears and locks the input.
			if (!payto_box.isSelected() && payto_field.getID().equals("")) {
				EclipseOptionPane.showMessageDialog("pay-to", this, "You must enter a Pay-To entity in step 3 if you unselect Pay-To box");
				payto_field.setEnabled(true);
			} else {
				if (payto_box.isSelected()) {
					payto_field.setValue("");
					payto_field.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Obtains the entity and checks rights before any data is shown. A vendor record comes from a
	 * three-argument server subroutine; a customer record is created locally and then passes the
	 * field-level and pricing checks. Any failure sets ret_val to "CANCEL" and closes the window
	 * before the tables are bound.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		try {
			if (!type.equals("C")) {
				if (type.equals("V")) {
					EclipseSubroutine subr = new EclipseSubroutine("JAVA.VEN.WIZARD.NEW.ENT", 3);
					subr.call();
					// The subroutine returns the new entity id, the record, and the freight-terms
					// list, in that order.
					String new_cn = subr.getArg(0);
					EDynArray entity_rec = new EDynArray(subr.getArg(1));
					EDynArray freight_terms = new EDynArray(subr.getArg(2));
					entity = new Entity(new_cn, entity_rec);
					// An empty terms list falls back to the fixed 0/1 list with Prepaid/Allowed
					// displays; otherwise the terms serve as both ids and displays, and
					// use_frt_terms stops displayAddlLabel from appending a display.
					if (freight_terms.equals("")) {
						use_frt_terms = false;
						frt_allowed_validation.setDataList(new EDynArray("0\u00fd1"), new EDynArray("Prepaid\u00fdAllowed"));
					} else {
						use_frt_terms = true;
						frt_allowed_validation.setDataList(freight_terms, freight_terms);
					}
				}
			} else {
				entity = Entity.createNewEntity("C");
				fld_lvl_security = new FieldLevelSecurity(this, "CUSTOMER.MAINT.LEVEL", 2, "CUSTOMER.MAINT.LEVEL");
				fld_lvl_security_new = new FieldLevelSecurity(this, "CUSTOMER.MAINT.LEVEL.NEW", 1, "CUSTOMER.MAINT.LEVEL");
				// Field-level security is installed only when one of the two settings has
				// restrictions, and only after the user is shown able to edit every required
				// field.
				if (fld_lvl_security.hasRestrictions() || fld_lvl_security_new.hasRestrictions()) {
					if (!canEditRequiredFields()) {
						EclipseOptionPane.showErrorMessage("frameOpened", this, "You are not authorized to edit all required fields.");
						ret_val = "CANCEL";
						closeWindow();
						return;
					} else {
						initializeFieldLevelSecurity();
					}
				}
				if (!checkPricingAuthorization()) {
					EclipseOptionPane.showErrorMessage("frameOpened", this, "You are not authorized to edit pricing information.");
					ret_val = "CANCEL";
					closeWindow();
					return;
				}

			}
		} // Entity.createNewEntity throws exception
		catch (Exception e) {
			String msg = "Error creating new Entity!";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			ret_val = "CANCEL";
			closeWindow();
			return;
		}
		// The tables are bound only after the entity exists; the checkbox and order values are
		// then read from it.
		company_table.setEntity(entity);
		www_panel.setEntity(entity);
		contact_panel.setEntityId(entity.getID());

		displayCheckBoxes();
		displayAddlLabel();

	}

	/**
	 * Field level security
	 */
	private boolean canEditRequiredFields() {
		// Fails only for customers whose field-level security denies any of name, sort-by, index,
		// city or pricing; vendors, or a missing security object, always pass.
		if (type.equals("C") && fld_lvl_security != null && (!fld_lvl_security.isAuthorized(CustomerMaint.CUST_NAME) || !fld_lvl_security.isAuthorized(CustomerMaint.SORT_BY)
				|| !fld_lvl_security.isAuthorized(CustomerMaint.INDEX) || !fld_lvl_security.isAuthorized(CustomerMaint.CITY) || !fld_lvl_security.isAuthorized(CustomerMaint.PRICING))) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Determine if the user can edit pricing information
	 * 
	 * @return true if user can create entity
	 */
	private boolean checkPricingAuthorization() {
		// Fails when the edit key is missing, when the subroutine throws, or when it returns no
		// price classes; only a non-empty class list passes.
		if (!Authorization.checkKey("CUST.PRICING.EDIT")) {
			return false;
		}
		EclipseSubroutine price_sub = new EclipseSubroutine("UT.GET.PRICE.CLASSES", 1);
		try {
			price_sub.call();
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine UT.GET.PRICE.CLASSES.", e);
			return false;
		}
		String valid_classes = price_sub.getArg(0);
		if (valid_classes.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Links each customer input to its security key, then applies all restrictions at once through
	 * secureComponents, so registration must come first. Returns early unless a customer has a
	 * restricted security object.
	 */
	private void initializeFieldLevelSecurity() {
		if (fld_lvl_security == null || !fld_lvl_security.hasRestrictions() || !type.equals("C")) {
			return;
		}
		fld_lvl_security.addSecureComponent(entity_name_field, CustomerMaint.CUST_NAME);
		fld_lvl_security.addSecureComponent(address_field, CustomerMaint.ADDRESS1);
		fld_lvl_security.addSecureComponent(city_field, CustomerMaint.CITY);
		fld_lvl_security.addSecureComponent(zip_field, CustomerMaint.ZIP);
		fld_lvl_security.addSecureComponent(sortby_field, CustomerMaint.SORT_BY);
		fld_lvl_security.addSecureComponent(billto_field, CustomerMaint.BILL_TO_ENTITY);
		fld_lvl_security.addSecureComponent(index_field, CustomerMaint.INDEX);
		// When neither contact type nor contact phone is allowed, the whole phone table is
		// secured. Otherwise absolute columns 0 and 1 are secured separately, so one can stay
		// editable.
		if (!fld_lvl_security.isAuthorized(CustomerMaint.CONTACT_TYPE) && !fld_lvl_security.isAuthorized(CustomerMaint.CONTACT_PHONE)) {
			fld_lvl_security.addSecureComponent(company_table.getTable(), CustomerMaint.CONTACT_TYPE);
		} else {
			TableColumn col = ((EclipseTableColumnModel) company_table.getTable().getColumnModel()).getColumnAbsolute(0);
			fld_lvl_security.addSecureComponent((EclipseTableColumn) col, CustomerMaint.CONTACT_TYPE);
			col = ((EclipseTableColumnModel) company_table.getTable().getColumnModel()).getColumnAbsolute(1);
			fld_lvl_security.addSecureComponent((EclipseTableColumn) col, CustomerMaint.CONTACT_PHONE);
		}

		fld_lvl_security.addSecureComponent(billto_box, CustomerMaint.BILL_TO);
		fld_lvl_security.addSecureComponent(shipto_box, CustomerMaint.SHIP_TO);
		fld_lvl_security.addSecureComponent(addr_change_box, CustomerMaint.ADDR_CHANGE);
		fld_lvl_security.addSecureComponent(branch_box, CustomerMaint.BRANCH);
		fld_lvl_security.addSecureComponent(br_cash_box, CustomerMaint.BRANCH_CASH_ACCOUNT);
		fld_lvl_security.addSecureComponent(prospect_box, CustomerMaint.PROSPECT);
		// Both the PO and the release boxes share one key, because saveData stores the two in one
		// field.
		fld_lvl_security.addSecureComponent(po_req_box, CustomerMaint.PO_REL_NUM_REQ);
		fld_lvl_security.addSecureComponent(rel_req_box, CustomerMaint.PO_REL_NUM_REQ);
		fld_lvl_security.addSecureComponent(auto_del_box, CustomerMaint.AUTO_DELETE);
		fld_lvl_security.addSecureComponent(export_only, CustomerMaint.EXPORT);
		fld_lvl_security.addSecureComponent(statement_type, CustomerMaint.STATEMENT_TYPE);
		fld_lvl_security.addSecureComponent(back_order, CustomerMaint.BO_STATUS);
		fld_lvl_security.addSecureComponent(out_slsperson, CustomerMaint.OUTSIDE_SALES);
		fld_lvl_security.addSecureComponent(in_slsperson, CustomerMaint.INSIDE_SALES);
		fld_lvl_security.addSecureComponent(ship_via, CustomerMaint.SHIP_VIA);
		fld_lvl_security.addSecureComponent(frt_in_exempt, CustomerMaint.FRT_IN_EXEMPT);
		fld_lvl_security.addSecureComponent(frt_out_exempt, CustomerMaint.FRT_OUT_EXEMPT);
		fld_lvl_security.addSecureComponent(www_panel, CustomerMaint.WWW);
		fld_lvl_security.addSecureComponent(contact_panel, CustomerMaint.CONTACTS);
		fld_lvl_security.addSecureComponent(price_class_field, CustomerMaint.PRICING);
		fld_lvl_security.secureComponents();
		// Bill-To and Ship-To are enabled from the new-customer security setting, after
		// secureComponents has run.
		boolean can_edit = fld_lvl_security_new.isAuthorized(1);
		billto_box.setEnabled(can_edit);
		shipto_box.setEnabled(can_edit);
	}

	/**
	 * Validates the vendor backorder-days input, which takes either a number or one of two coded
	 * choices.
	 */
	protected class BackorderValidation extends Validation {

		public BackorderValidation() {
			super();
		}

		public boolean hasButton() {
			return true;
		}

		/**
		 * Accepts a number, kept as both id and display (for example "12" becomes 12 with display
		 * 12), and also accepts "R"/"Review" or "C"/"Cancel" in any case. Help and any other text
		 * send both choices to the field and return 2; accepted values return 0.
		 */
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			String display = word.toString();
			if (help) {
				EDynArray array = new EDynArray("R\u00fdC\u00feReview\u00fdCancel");
				fireAllData(field, (array));
				return 2;
			}
			if (Tools.isNumeric(display)) {
				EDynArray array = new EDynArray(display + '\u00fe' + display);
				fireAllData(field, (array));
				return 0;
			} else if (display.equalsIgnoreCase("Review") || display.equalsIgnoreCase("R")) {
				EDynArray array = new EDynArray("R\u00feReview");
				fireAllData(field, array);
				return 0;
			} else if (display.equalsIgnoreCase("Cancel") || display.equalsIgnoreCase("C")) {
				EDynArray array = new EDynArray("C\u00feCancel");
				fireAllData(field, array);
				return 0;
			} else {
				EDynArray array = new EDynArray("R\u00fdC\u00feReview\u00fdCancel");
				fireAllData(field, array);
				return 2;
			}
		}
	}

	/**
	 * Holds the address state that the zip input, the address area and the shared validator all
	 * work on.
	 */
	protected AddressInformation addressInfo = new AddressInformation();
	protected AddressInputArea address_field;
	protected AddressComponentInput city_field;
	protected AddressComponentInput state_field;
	protected AddressComponentInput country_field;
	protected ZipcodeInputField zip_field;
	protected InputField sortby_field;
	protected InputField index_field;
	/**
	 * The record being built; it is set in frameOpened, and saveData may replace it for vendors.
	 */
	protected Entity entity;
	protected InputField price_class_field;
	protected InputField entity_name_field;

	protected ContactTable contact_panel;
	protected WWWTable www_panel;
	protected CompanyPhoneTable company_table;
	private InputField billto_field;
	private InputField statement_type;
	private InputField back_order;
	private InputField out_slsperson;
	private InputField in_slsperson;
	private InputField ship_via;
	private InputField frt_out_exempt;
	private InputField frt_in_exempt;
	private DataValidation frt_allowed_validation;
	private EclipseCheckBox billto_box;
	private EclipseCheckBox shipto_box;
	private EclipseCheckBox addr_change_box;
	private EclipseCheckBox branch_box;
	private EclipseCheckBox br_cash_box;
	private EclipseCheckBox prospect_box;
	private EclipseCheckBox po_req_box;
	private EclipseCheckBox rel_req_box;
	private EclipseCheckBox auto_del_box;
	private InputField export_only;

	private InputField payto_field;
	private InputField vendor_type_field;
	private InputField back_order_days;
	private NumberInput over_short_per;
	private NumberInput over_short_amt;
	private InputField terms_field;
	private InputField frt_allowed_field;
	private InputField currency_field;
	private EclipseCheckBox payto_box;
	private EclipseCheckBox shipfrom_box;
	private EclipseCheckBox freight_box;
	private EclipseCheckBox manufacturer_box;

	/**
	 * Set in frameOpened from whether the server returned freight terms; displayAddlLabel reads
	 * it.
	 */
	private boolean use_frt_terms;
	/**
	 * Stays null for vendors; the customer rules use this object and fld_lvl_security_new to lock
	 * inputs.
	 */
	private FieldLevelSecurity fld_lvl_security;
	private FieldLevelSecurity fld_lvl_security_new;

	/**
	 * Created in createInputs and used by nextOK to check a changed address with the service.
	 */
	private ZipCodeValidator validator;
	private static final String CLASS_NAME = EntityNewWizard.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
