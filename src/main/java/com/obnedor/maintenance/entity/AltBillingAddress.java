/*
 * Edits the alternate bill-to fields of an Entity in a Swing content pane. Those fields are name,
 * address, city, state, zip, fax, sort key, country and a use-ship-to flag. initContent builds the
 * menus and then the inputs. frameOpened loads the entity's values and locks fields denied by
 * field-level security. Every listened input marks the pane changed. Save, close and direct
 * saveData calls first run the ZipCodeValidator and then write the inputs back into the entity.
 * One AddressInformation instance is shared by the address area, the zip input and the validator,
 * so its contents track the displayed address.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AltBillingAddress extends ContentPane implements ActionListener,
		InputChangeListener {

	public AltBillingAddress(Entity en, boolean view_only) {
		super("Alternate Billing Address - " + en.getField(Entity.NAME).toString());
		// is_bill_to is read by createMenus and initFields, so it must be set before the content
		// is built.
		entity = en;

		// A value of "1" in the 1,1 position of Entity Type marks a Bill-To
		is_bill_to = entity.getField(Entity.ENTITY_TYPE).get(1, 1).toString()
				.equals("1");
		setViewOnly(view_only);
		addressInfo = new AddressInformation();
	}

	/**
	 * @pre field_level_security != null && field_level_security.length == 6
	 */
	public AltBillingAddress(Entity en, boolean[] field_level_security) {
		// Will construct this way only if not in view only mode
		this(en, false);
		fld_lvl_secure = field_level_security;
		// Any single false entry turns on field-level security. For example {true, true, false,
		// true, true, true} stops at index 2 with has_fld_level_secure true.
		for (int i = 0; i < field_level_security.length; i++) {
			if (field_level_security[i] == false) {
				has_fld_level_secure = true;
				break;
			}
		}
		addressInfo = new AddressInformation();
	}

	public void frameOpened(EclipseFrameEvent evt) {
		// Fields are filled first and then disabled, so restricted fields still show their stored
		// values. Index mapping: 0 name, 1 address, 2 city, 3 zip, 4 fax, 5 sort by.
		fillData();
		if (!isViewOnly() == true && has_fld_level_secure == true) {
			if (fld_lvl_secure[0] == false)
				name.setEnabled(false);
			if (fld_lvl_secure[1] == false)
				address.setEnabled(false);
			if (fld_lvl_secure[2] == false)
				city.setEnabled(false);
			if (fld_lvl_secure[3] == false)
				zip.setEnabled(false);
			if (fld_lvl_secure[4] == false)
				fax.setEnabled(false);
			if (fld_lvl_secure[5] == false)
				sortby.setEnabled(false);

			// Find Customer is disabled whenever any field is restricted, because
			// fillData(EDynArray) would overwrite name, address, city, state, zip, sort by and
			// country at once.
			find_cust.setEnabled(false);
		}
	}

	public void initContent() {
		// createInputFields calls initFields, so none of the input fields exist until this runs;
		// fillData and frameOpened depend on them.
		createMenus();
		setLayout(new BorderLayout());
		add(createInputFields(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	public EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		javax.swing.JLabel en_label = new JLabel("Customer : "
				+ entity.getID());
		bar.add("", en_label, .5);
		bar.add("", getViewOnlyLabel(), .5);
		return bar;
	}

	protected void initFields() {

		int INPUT_FIELD_WIDTH = 35;
		// Defaults to "No". For a bill-to the flag cannot be edited and is not registered as a
		// view-only component.
		ship_to = new InputField("inp_ship_to", new YNValidation(), 3, false);
		ship_to.setID("");
		ship_to.setDisplayString("No");
		if (is_bill_to == true) {
			ship_to.setEditable(false);
		} else
			addViewOnlyComponent(ship_to);

		name = new InputField("inp_name", null, INPUT_FIELD_WIDTH, true);
		addViewOnlyComponent(name);
		address = new AddressInputArea("inp_address", 5, INPUT_FIELD_WIDTH,
				addressInfo);
		address.addInputChangeListener(this);
		addViewOnlyComponent(address);

		city = new AddressComponentInput("inp_city", null, INPUT_FIELD_WIDTH,
				true);
		addViewOnlyComponent(city);

		state = new AddressComponentInput("inp_state", null,5, true);
		addViewOnlyComponent(state);
		// State is always disabled here.
		state.setEnabled(false);
		
		zip = new ZipcodeInputField("inp_zipcode", addressInfo);
		addViewOnlyComponent(zip);

		fax = new InputField("inp_fax", null, INPUT_FIELD_WIDTH, true);
		addViewOnlyComponent(fax);

		sortby = new InputField("inp_sortBy", new Validation("", "MCU"), 12,
				true);
		addViewOnlyComponent(sortby);

		country = new AddressComponentInput("country", new Validation(),
				15, true);
		addViewOnlyComponent(country);

		ship_to.addInputChangeListener(this);
		name.addInputChangeListener(this);
		city.addInputChangeListener(this);
		zip.addInputChangeListener(this);
		state.addInputChangeListener(this);
		fax.addInputChangeListener(this);
		sortby.addInputChangeListener(this);

		// No phone field here, so the last two inputs are passed as null
		validator = new ZipCodeValidator(zip, city, state,country, address,
				addressInfo, null, null);
		// The validator is attached to city, state, zip, address and country. Save and close paths
		// ask it isChanged() before calling doValidateWithService().
		validator.setNoValidationFlag(true);
		validator.addInputChangeListener(this);
		validator.setParent(this);
		city.setValidator(validator);
		state.setValidator(validator);
		zip.setValidator(validator);
		address.setValidator(validator);
		country.setValidator(validator);
		// With international addresses enabled, country is disabled.
		if (ZipCodeValidator.isInternationalAddressEnabled() == true)
			country.setEnabled(false);
		
	}

	protected void createMenus() {
		menus = new EMenu[2];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", 'S', 0, this, true, false);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', 0, this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].setParentPane(this);
		// Kept in find_cust so frameOpened can disable it under field-level security.
		find_cust = menus[1].addItem("Find Customer", 'F', KeyEvent.VK_F, this,
				true, false);
		menus[1].addItem("Additional Address", 'A', 0, this, true, false);

		// Copy is enabled only for a bill-to entity.
		if (is_bill_to == true) {
			menus[1].addItem("Copy", 'C', 0, this, true, false);
		} else
			menus[1].addItem("Copy", 'C', 0, this).setEnabled(false);

	}

	public void fillData() {
		fax.setValue(entity.getField(Entity.ALT_BT_FAX));
		name.setValue(entity.getField(Entity.ALT_BT_NAME));
		// The address is trimmed for display, while addressInfo below receives the untrimmed
		// stored value.
		address.setID(entity.getField(Entity.ALT_BT_ADDR).toString().trim());
		city.setValue(entity.getField(Entity.ALT_BT_CITY));
		state.setValue(entity.getField(Entity.ALT_BT_ST));
		zip.setValue(entity.getField(Entity.ALT_BT_ZIP));
		sortby.setValue(entity.getField(Entity.ALT_BT_SORT));
		country.setValue(entity.getField(Entity.ALT_BT_COUNTRY));

		// The ALT_BT_USE_ST field value "1" shows as "Yes"; anything else, including empty, shows
		// as "No".
		if (entity.getField(Entity.ALT_BT_USE_ST).toString().equals("1")) {
			ship_to.setValue("Yes");
		} else
			ship_to.setValue("No");

		addressInfo.setField(AddressInformation.ADDRESS, entity.getField(
				Entity.ALT_BT_ADDR).toString());
		addressInfo.setField(AddressInformation.CITY, entity.getField(
				Entity.ALT_BT_CITY).toString());
		addressInfo.setField(AddressInformation.STATE, entity.getField(
				Entity.ALT_BT_ST).toString());
		addressInfo.setField(AddressInformation.COUNTRY, entity.getField(
				Entity.ALT_BT_COUNTRY).toString());
		addressInfo.setFullZipCode(entity.getField(Entity.ALT_BT_ZIP)
				.toString());

	}

	/**
	 * Loads another entity record into the fields. Position map: (1,1) name, 2 address, 3 city, 4
	 * state, 5 zip, 6 country, 8 sort key. Fax is cleared, a null record is ignored, and neither
	 * ship_to nor addressInfo is updated.
	 */
	public void fillData(EDynArray s) {
		if (s != null) {
			name.setValue(s.get(1, 1));
			address.setID(s.get(2).toString().trim());
			city.setValue(s.get(3));
			state.setValue(s.get(4));
			zip.setValue(s.get(5));
			sortby.setValue(s.get(8).toString());
			fax.setValue("");
			country.setValue(s.get(6).toString());
		}

	}

	public boolean hasExternalMenus() {
		return true;
	}

	public java.awt.Component[] getExternalMenus() {
		return menus;
	}

	protected JPanel createInputFields() {

		initFields();
		JPanel p = new JPanel();
		p.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

		p.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = gc.NORTHWEST;
		gc.fill = gc.HORIZONTAL;
		gc.insets = new Insets(2, 5, 2, 5);

		// LABELS
		gc.weightx = 0;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		p.add(new ELabel("l_ShipToAddress", "Use Ship-To Address"), gc);

		gc.gridy++;
		p.add(Tools.createLabel("Name", 'N', name), gc);

		gc.gridy++;
		p.add(new ELabel("l_Address", "Address"), gc);

		// Skips row 3 so City lands on row 4, in line with the city field.
		gc.gridy += 2;
		p.add(new ELabel("l_City", "City"), gc);

		gc.gridy++;
		p.add(new ELabel("l_State", "State"), gc);

		gc.gridy++;
		p.add(new ELabel("l_Fax", "Fax"), gc);

		gc.gridy += 2;
		p.add(new ELabel("l_SortBy", "Sort by"), gc);

		// FIELDS
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		// Fields start in column 1 and span the six columns that the state/zip/country row uses.
		gc.gridwidth = 6;
		p.add(ship_to, gc);

		gc.gridy++;
		p.add(name, gc);

		gc.gridy++;
		gc.fill = gc.BOTH;
		// Only the address area takes extra vertical space, and the fill and weight are reset
		// right after so later rows keep a fixed height.
		gc.weighty = 1;
		p.add(address, gc);
		gc.weighty = 0;
		gc.fill = gc.HORIZONTAL;

		gc.gridy += 2;
		p.add(city, gc);

		// Create zip code components
		gc.gridy++;
		gc.gridwidth = 1;

		gc.gridx = 2;
		gc.weightx = 0.25;
		p.add(state, gc);

		gc.gridx = 3;
		gc.gridwidth = 1;
		gc.weightx = .25;
		p.add(new ELabel("l_Zip", "Zip"), gc);

		gc.gridx = 4;
		gc.weightx = 1;
		p.add(zip, gc);

		gc.gridx = 5;
		gc.gridwidth = 1;
		gc.weightx = 0;
		p.add(new ELabel("l_Country", "Country"), gc);

		gc.gridx = 6;
		gc.weightx = .25;
		p.add(country, gc);

		gc.weightx = 1;
		gc.gridx = 1;
		gc.gridy++;
		gc.gridwidth = 6;
		p.add(fax, gc);

		// Sort by goes to row 8, matching its label.
		gc.gridy += 2;
		p.add(sortby, gc);

		gc.weightx = 0;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 6;

		return p;

	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Save")) {
			// if zip code needs validating run the zip code validation.
			if (validator.isChanged() == true) {
				if (validator.doValidateWithService() == false)
					return;
			}

			// ret becomes "save" only when there were changes and the pane is editable.
			if (changed_flag && !view_only) {
				saveData();
				changed_flag = false;
				ret = "save";
			}
		} else if (cmd.equals("Find Customer")) {
			InputField in = new InputField("", new CustomerValidation(), 20,
					true);
			in.setPreferredWidth(25);

			// The customer id is taken from position 1 of the dialog result and used as the ENTITY
			// record key.
			EDynArray temp = EclipseOptionPane.showInputDialog(
					"Maint.Ent AltBilAdd 1", this, "Enter customer", in,
					"Find Customer");

			EDynArray display = Tools
					.readRecord("ENTITY", temp.get(1).toString());
			fillData(display);
			changed_flag = true;
		} else if (cmd.equals("Copy")) {
			copyShipTo();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Additional Address")) {
			editAdditionalAddress();
		}
	} // End action performed

	protected void editAdditionalAddress() {

		EDynArray cusname = new EDynArray(name.getID());
		EDynArray cusaddress = new EDynArray(address.getID());

		// The dialog edits copies wrapped from the current name and address IDs.
		EntityAdditionalAddress addl = new EntityAdditionalAddress(cusname,
				cusaddress, isViewOnly());

		String s = EclipseWindowController.showDialog(this, addl, true);

		// On "OK" the new values go into the entity at once, before any Save. changed_flag is set
		// so closing still prompts.
		if (s.equals("OK")) {
			cusname.setValue(addl.getEntityName());
			cusaddress.setValue(addl.getEntityAddress());
			entity.setField(Entity.ALT_BT_NAME, cusname);
			entity.setField(Entity.ALT_BT_ADDR, cusaddress);
			// Now redisplay name and addresses in main dialog
			name.setValue(cusname.toString(1, 1));
			address.setID(cusaddress.toString().trim());
			changed_flag = true;
		}
	}

	public boolean windowCloseAllowed() {
		// A view-only pane, or one with no changes, always closes.
		if (view_only)
			return true;

		if (changed_flag) {
			// if zip code needs validating run the zip code validation.
			if (validator.isChanged() == true) {
				if (validator.doValidateWithService() == false)
					return false;
			}

			int i = EclipseOptionPane.showSaveDialog(
					"AltBillingAddressCloseDialog", this);
			// Yes saves and closes. No discards, clears ret and closes. Any other answer keeps the
			// window open.
			if (i == EclipseOptionPane.YES_OPTION) {
				saveData();
				return true;
			} else if (i == EclipseOptionPane.NO_OPTION) {
				changed_flag = false;
				ret = "";
				return true;
			}
			return false;

		} else
			return true;
	}

	public void inputValueChanged(InputChangeEvent e) {
		// Any of these nine inputs marks the pane changed; an event from any other source leaves
		// the flag as it is.
		if (e.getSource().equals(name) || e.getSource().equals(ship_to)
				|| e.getSource().equals(city) || e.getSource().equals(state)
				|| e.getSource().equals(zip) || e.getSource().equals(fax)
				|| e.getSource().equals(sortby)
				|| e.getSource().equals(address)
				|| e.getSource().equals(country))  
		{

			changed_flag = true;
		}
		// Clearing the name clears the rest of the address
		if (e.getSource().equals(name) && e.getNewID().equals("")) {
			state.setValue("");
			zip.setValue("");
			fax.setValue("");
			sortby.setValue("");
			address.setValue("");
			city.setValue("");
			addressInfo.setValue("");
			country.setValue("");
			name.requestFocus();
		}
	}

	public String getReturnValue() {
		// Returns "save" while changes are unsaved. Otherwise it returns ret, which is "save"
		// after a menu save and "" after a discarded close.
		if (changed_flag)
			return "save";
		return ret;
	}

	public void saveData() {
		// if zip code needs validating run the zip code validation.
		if (validator.isChanged() == true) {
			if (validator.doValidateWithService() == false)
				return;
		}

		entity.setField(Entity.ALT_BT_NAME, name.getID());
		String s = address.getID().trim();
		// Line feeds (char 10) in the multi-line address are converted to char 253 before storing.
		s = s.replace((char) 10, (char) 253).trim();
		entity.setField(Entity.ALT_BT_ADDR, s);

		entity.setField(Entity.ALT_BT_CITY, city.getID());
		// "Yes" stores "1" and "No" stores "". Any other text is stored unchanged.
		if (ship_to.getID().equals("Yes")) {
			entity.setField(Entity.ALT_BT_USE_ST, "1");
		} else if (ship_to.getID().equals("No")) {
			entity.setField(Entity.ALT_BT_USE_ST, "");
		} else {
			entity.setField(Entity.ALT_BT_USE_ST, ship_to.getID());
		}
		entity.setField(Entity.ALT_BT_ST, state.getID());
		entity.setField(Entity.ALT_BT_ZIP, zip.getID());
		entity.setField(Entity.ALT_BT_SORT, sortby.getID());
		entity.setField(Entity.ALT_BT_FAX, fax.getID());
		entity.setField(Entity.ALT_BT_COUNTRY, country.getID());

	}

	public Entity getEntity() {
		return entity;
	}

	public void copyShipTo() {
		String count = "0";

		// Position map here differs from fillData(EDynArray): 1 name, 2 address, 3 city, 4 state,
		// 5 zip, 6 sort key, 7 use-ship-to flag ("1" or ""), 8 fax, 9 country.
		EDynArray shipto_data = new EDynArray();
		shipto_data.set(1, name.getID());
		shipto_data.set(2, address.getID().trim());
		shipto_data.set(3, city.getID());
		shipto_data.set(4, state.getID());
		shipto_data.set(5, zip.getID());
		shipto_data.set(6, sortby.getID());
		String s = ship_to.getID();
		if (s.equals("Yes")) {
			shipto_data.set(7, "1");
		} else
			shipto_data.set(7, "");

		shipto_data.set(8, fax.getID());
		shipto_data.set(9, country.getID());
		EDynArray ship_to_cus = entity.getField(Entity.SHIP_TOS);

		String cn = entity.getID();

		try {
			// Arguments 0–2 carry the entity id, its ship-to list and the data above. Argument 3
			// returns the number of ship-tos updated.
			EclipseSubroutine get = new EclipseSubroutine("COPY.SHIP.TO", 4);
			get.setArg(0, cn);
			get.setArg(1, ship_to_cus);
			get.setArg(2, shipto_data);

			get.call();
			count = get.getArg(3).toString();
		} catch (SessionException e) {
			LOGGER.error("Could not complete call to subroutine COPY.SHIP.TO", e);
		}

		EclipseOptionPane.showMessageDialog("Maint.Ent AltBilAdd 2", this,
				count + " Ship-To Customer Updated", "Update",
				EclipseOptionPane.INFORMATION_MESSAGE);
	}

	private InputField ship_to, name;

	private AddressInputArea address;

	private AddressComponentInput city, state, country;

	private InputField fax;

	private ZipcodeInputField zip;

	private InputField sortby;

	private EMenu menus[];

	private EMenuItem find_cust;

	/**
	 * Set by any input change, Find Customer or an accepted additional address. Cleared only after
	 * a menu save or a discarded close.
	 */
	private boolean changed_flag = false;

	private String ret = "";

	private boolean is_bill_to;

	private Entity entity;

	/**
	 * All entries default to true, so the view-only constructor never restricts a field.
	 */
	private boolean fld_lvl_secure[] = { true, true, true, true, true, true };

	private boolean has_fld_level_secure = false;

	private AddressInformation addressInfo;

	private ZipCodeValidator validator;

	private static final Logger LOGGER = Logger.getLogger(AltBillingAddress.class);
}
