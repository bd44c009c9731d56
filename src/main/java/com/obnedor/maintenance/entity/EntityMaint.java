/*
 * Provides the shared maintenance screen for a customer or vendor entity record. It covers name, a
 * multi-line address, zip, city, state and country, coordinates, and sort and index keys, plus
 * phone, contact and web tables in tabs. initContent must run first: it calls defaultPanelSetup to
 * build the inputs, then lays them out together with the parts that subclasses supply through the
 * abstract create methods. setEntity then loads a record, sets IDs, the title, reminders and the
 * image flag, and calls displayData to fill the inputs, fetching missing coordinates from
 * MapHandler when that is enabled. Edits from listeners, dialogs and the map set changed_flag, and
 * saveEntityData writes the inputs back and calls Entity.update.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.addon.maps.MapHandler;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.files.EntityTools;
import com.obnedor.files.FieldKey;
import com.obnedor.files.ReminderMessage;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.ContactTable;
import com.obnedor.table.WWWTable;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Subclasses supply the main input, parent, checkbox and additional components and the display
 * hooks. They may also override createNewEntity, setFieldLevelSecurity and isCustomerMaintenance.
 */
public abstract class EntityMaint extends ContentPane {
	public EntityMaint() {
	}

	/**
	 * Sets view-only before any components exist and replaces the field-initialised addressInfo
	 * with a new instance. defaultPanelSetup later hands addressInfo to the zip and address inputs
	 * and the validator, so they all share whichever instance is current when initContent runs.
	 */
	public EntityMaint(boolean vonly) {
		this();
		setViewOnly(vonly);
		addressInfo = new AddressInformation();
	}

	/**
	 * Hook run by the "New" action after ID-only mode is cleared. It is empty here, so nothing
	 * happens unless a subclass overrides it.
	 */
	protected void createNewEntity() {
	}

	/**
	 * A null number is ignored and leaves the current entity in place. Otherwise a new Entity is
	 * built from the number and loaded through the overload below.
	 */
	public void setEntity(String entity_number, String hdr) {
		if (entity_number != null) {
			setEntity(new Entity(entity_number), hdr);
		}
	}

	/**
	 * Requires initContent to have run, since it uses zipCodeValidator and the labels built there.
	 * hdr must be non-empty because its first character picks vendor or customer mode. Call
	 * setNewItem first if the title should read "New ... Creation", since is_new_flag is read
	 * here. A null record does nothing.
	 */
	public void setEntity(Entity entity_rec, String hdr) {
		if (entity_rec != null) {
			// Reset before displayData, which may set it again when it fills in computed
			// coordinates. A freshly loaded record can therefore start out marked as changed.
			changed_flag = false;
			String ent_id = entity_rec.getID();
			setActiveID("ENTITY_ID", ent_id);
			setActiveID("ACTIVE_ID", ent_id);
			// Order and stock branch IDs are blanked every time an entity is loaded.
			setActiveID("ORDER_ID", "");
			setActiveID("STOCK_BR_ID", "");

			// Ensure we are using the correct id for the zip validator as this
			// can change
			// whenever the entity changes
			zipCodeValidator.setId(ent_id);

			entity = entity_rec;

			// View-only follows the record's edit permission and replaces any value passed to the
			// constructor.
			setViewOnly(!entity.isEditAllowed());

			boolean is_cust = true;
			// Default title, e.g. hdr "Customer Maint" and name "ABC" give "Customer Maint - ABC";
			// it is replaced below for new items.
			String title = new String(hdr + " - " + entity.getField(Entity.NAME).toString());

			displayData();

			// src is passed as argument 0 to USER.LOG.HISTORY: "7" for vendor headers and "6"
			// otherwise.
			String src = "6";
			ReminderMessage.Area reminder_id;
			// Only a header starting with capital 'V' selects vendor mode. Any other first
			// character, including lowercase 'v', is treated as a customer.
			if (hdr.charAt(0) == 'V') {
				is_cust = false;
				id_prefix = "Vendor : ";
				if (is_new_flag) {
					title = hdr + " - New Vendor Creation";
				}
				src = "7";
				reminder_id = ReminderMessage.Area.VENDOR_MAINT;
			}
			else {
				id_prefix = "Customer : ";
				if (is_new_flag) {
					title = hdr + " - New Customer Creation";
				}
				reminder_id = ReminderMessage.Area.CUSTOMER_MAINT;
			}
			setTitle(title);

			// Check for any reminder notes
			if (getParentFrame() != null) {
				ReminderMessage rm = new ReminderMessage(entity.getID(), this);
				rm.displayReminder(reminder_id);
			}

			// A failure in the history subroutine is logged and skipped, leaving the image flag as
			// it was, so loading continues.
			try {
				EclipseSubroutine sbr = new EclipseSubroutine("USER.LOG.HISTORY", 3);
				sbr.doImageCheckOnCall(entity.getID(), "E");
				sbr.setArg(0, src);
				sbr.setArg(1, entity.getID());
				sbr.call();
				setHasImages(sbr.getImageFlag());
			}
			catch (Exception ue) {
				LOGGER.error("Failed to call subroutine USER.LOG.HISTORY.", ue);
			}
			// id_prefix was just set by the vendor/customer branch, so the label reads e.g.
			// "Vendor : " followed by the ID.
			id_label.setText(id_prefix + entity.getID());
			// is_cust picks which ship key and bill/pay key pair decide whether the entity type
			// may be changed.
			setEntTypeChangeOK(is_cust);
			setFieldLevelSecurity();
		} // end of "if (entity_rec!=null)"
	}

	/**
	 * Copies the current input values into the shared addressInfo. Newlines in the address become
	 * char 253, the same character displayData turns back into newlines. ZIPCODE and ZIP_EXT take
	 * Tools.field positions 1 and 2 of the zip text, with '-' as the delimiter.
	 */
	private void setAddressInfoObject() {
		addressInfo.setField(AddressInformation.ADDRESS, address_field.getID().replace('\n', (char) 253));
		addressInfo.setField(AddressInformation.CITY, city_field.getID());
		addressInfo.setField(AddressInformation.STATE, state_field.getID());
		addressInfo.setField(AddressInformation.COUNTRY, country_field.getID());
		addressInfo.setField(AddressInformation.ZIPCODE, Tools.field(zip_field.getID(), "-", 1));
		addressInfo.setField(AddressInformation.ZIP_EXT, Tools.field(zip_field.getID(), "-", 2));
	}

	/**
	 * Hook called last in setEntity, after the record and view-only state are set; empty here.
	 */
	protected void setFieldLevelSecurity() {
	}

	@Override
	public void setHasImages(boolean has_images) {
		super.setHasImages(has_images);
	}

	/**
	 * Leaves only the prefix, e.g. "Customer : ", with no ID.
	 */
	protected void clearIDLabel() {
		id_label.setText(id_prefix);
	}

	/**
	 * Returns an empty string when no entity is loaded, so callers always get a non-null value.
	 */
	@Override
	public String getReturnValue() {
		if (entity != null) {
			return entity.getID();
		}
		return new String("");
	}

	/**
	 * Also read by setEntity to choose the creation title. Clearing only blanks the text; the red
	 * foreground stays.
	 */
	public void setNewItem(boolean new_item) {
		is_new_flag = new_item;
		if (new_item) {
			new_item_label.setText("New Item");
			new_item_label.setForeground(Color.red);
		}
		else {
			new_item_label.setText("");
		}
	}

	/**
	 * Only changes the label; is_new_flag is left as it was.
	 */
	public void setNewItemFromCopy(String old) {
		new_item_label.setText("New Item, copied from : " + old);
		new_item_label.setForeground(Color.red);
	}

	public boolean isNewItem() {
		return is_new_flag;
	}

	protected abstract void displayCheckBoxes();

	protected abstract void displayParentLabel();

	protected abstract void displayAddlLabel();

	protected abstract JComponent createMainInput();

	protected abstract JComponent createAddlPanel();

	protected abstract JComponent createCheckBoxes();

	protected abstract JComponent createParentInput();

	protected abstract JComponent createParentLabel();

	/**
	 * Saves without a change reason, which makes the overload call update(this) instead of
	 * update(this, reason).
	 */
	protected void saveEntityData() {
		saveEntityData(null);
	}

	// This method saves data in the screen fields to the database.
	// Entity.update() is called at the end.
	protected void saveEntityData(String reason_for_change) {
		// Input values are copied into the entity before the tables are saved and before update
		// runs, so update writes what the screen shows.
		EntityTools.setFields(entity,
					entity_name_field,
					address_field, city_field, state_field, zip_field, country_field, sortby_field, index_field,
					latitude_field, longitude_field);

		company_table.saveData();
		www_panel.saveData();
		www_panel.setChangeFlag(false);
		changed_flag = false;

		if (reason_for_change != null) {
			entity.update(this, reason_for_change);
		}
		else {
			entity.update(this);
		}

		// Runs after update on both the reasoned and unreasoned paths.
		entity.updateLastRecordAccessed();
	}

	// clear all the fields
	protected void clearFields() {
		// Resets the phone table, the main inputs, addressInfo and the coordinates. It then
		// disables the map button and clears the calculated-coordinates label; displayData
		// re-enables the button when the map service allows it.
		company_table.clearTable();
		entity_name_field.setValue("", "");
		address_field.setID("");
		city_field.setValue("");
		state_field.setValue("");
		index_field.setValue("", "");
		sortby_field.setValue("", "");
		zip_field.setValue("");
		addressInfo.setValue("");
		country_field.setValue("");
		latitude_field.setValue("");
		longitude_field.setValue("");
		viewMap.setEnabled(false);
		setCalculatedCoodinates(false);
	}

	/**
	 * Pushes the loaded entity into the tables, the subclass labels and the inputs, then syncs
	 * addressInfo last so it matches what is displayed. Needs a non-null entity; setEntity checks
	 * this before calling.
	 */
	private void displayData() {
		company_table.setEntity(entity);
		contact_panel.setEntity(entity);
		www_panel.setEntity(entity);
		setIDOnly(false);
		displayParentLabel();
		displayCheckBoxes();
		displayAddlLabel();
		String address = entity.getField(Entity.ADDRESS).toString();
		// Stored address lines are separated by char 253, while the text area uses newlines;
		// setAddressInfoObject converts them back.
		address = address.replace((char) 253, '\n');
		entity_name_field.setID(entity.getField(Entity.NAME).toString());
		entity_name_field.setDisplayString(entity.getField(Entity.NAME).toString());
		address_field.setID(address);
		String city = entity.getField(Entity.CITY).toString();
		city_field.setValue(city);
		String state = entity.getField(Entity.STATE).toString();
		state_field.setValue(state);
		String zip = entity.getField(Entity.ZIP_CODE).toString();
		// Tools.field position 1 with '~' keeps only the first part of the stored zip. That part
		// is both displayed and used in the coordinate query below.
		zip = Tools.field(zip, "~", 1);
		zip_field.setValue(zip);
		String country = entity.getField(Entity.COUNTRY).toString();
		country_field.setValue(country);
		sortby_field.setID(entity.getField(Entity.SORTBY).toString());
		sortby_field.setDisplayString(entity.getField(Entity.SORTBY).toString());
		index_field.setID(entity.getField(Entity.INDEX).toString());
		index_field.setDisplayString(entity.getField(Entity.INDEX).toString());
		String lat = entity.getField(Entity.LATITUDE).toString();
		String lon = entity.getField(Entity.LONGITUDE).toString();
		// Coordinates are looked up only when either stored value is blank, automatic lat/lon is
		// on, and address, city and state are all non-blank; zip and country may be empty. For
		// example, address "1 Main St", city "Austin", state "TX", zip "78701" and country "US"
		// send "1 Main St,Austin,TX,78701,US". A multi-line address keeps its newlines in the
		// query.
		if (lat.isBlank() || lat.isEmpty() || lon.isBlank() || lon.isEmpty()) {
			if (mapUtility.isAutomaticLatLonEnabled() && !address.isBlank() && !city.isBlank() && !state.isBlank()) {

				Map<String, Double> coords = mapUtility.getCoordinates(
						address + "," + city + "," + state + "," + zip + "," + country);
				if (coords != null && !coords.isEmpty()) {
					latitude_field.setValue(coords.get("lat").toString());
					longitude_field.setValue(coords.get("lon").toString());
					setCalculatedCoodinates(true);
					// The computed values exist only in the inputs until saveEntityData copies
					// them to the entity, so the record is marked changed and the status label
					// flags them as calculated.
					changed_flag = true;
				}
			}
		}
		else {
			latitude_field.setValue(lat);
			longitude_field.setValue(lon);
		}
		// The map button is only ever enabled here; clearFields and defaultPanelSetup are what
		// turn it off.
		if (mapUtility.isMapServiceEnabled() && !isViewOnly()) {
			viewMap.setEnabled(true);
		}

		setAddressInfoObject();
	}

	// this is the default panel initialization
	private void defaultPanelSetup() {
		// Builds every input, label and the validator; initContent calls it before layout. The
		// ADDRESS.VERF control record sets the mode: when locate("1", 3, 1) returns a positive
		// position, isJurisdiction becomes false and state and country are handled by the last
		// branch below.
		boolean isJurisdiction = true;
		EDynArray verificationRec = Tools.readControlRecord("ADDRESS.VERF");
		if (verificationRec.locate("1", 3, 1) > 0) {
			isJurisdiction = false;
		}
		entity = null;
		changed_flag = false;

		view_only_label = getViewOnlyLabel();
		parent_label = new JLabel();
		new_item_label = new JLabel();
		ship_hold_label = new JLabel();
		id_label = new JLabel();
		id_label.setName("entityLbl"); // To set java a11y/ msaa element name.

		// Created before the inputs; displayData and showMap query it for service flags,
		// coordinates and the browser map.
		mapUtility = new MapHandler();

		entity_name_field = new InputField("entity_name_field", null, 35, true);
		// Add these input fields to the ID and the view only groups so
		// they can be enabled/disabled at the same time.
		addIDOnlyComponent(entity_name_field);
		addViewOnlyComponent(entity_name_field);

		sortby_field = new InputField("SORTBY", new Validation("", "MCU"), 12, true);
		addIDOnlyComponent(sortby_field);
		addViewOnlyComponent(sortby_field);

		index_field = new InputField("index_field", null, 35, true);
		addIDOnlyComponent(index_field);
		addViewOnlyComponent(index_field);

		city_field = new AddressComponentInput("city_field", new Validation(), 35, true);
		addIDOnlyComponent(city_field);
		addViewOnlyComponent(city_field);

		state_field = new AddressComponentInput("state_field", new Validation(), 5, true);
		country_field = new AddressComponentInput("country_field", new Validation(), 15, true);

		// zip_field and address_field are given addressInfo, so it must already exist here; the
		// field initialiser and the constructor both create it.
		zip_field = new ZipcodeInputField("zip_field", addressInfo);
		addIDOnlyComponent(zip_field);
		addViewOnlyComponent(zip_field);

		// Create a multi-line address input field
		address_field = new AddressInputArea("address_field", 5, 35, addressInfo);
		addIDOnlyComponent(address_field);
		addViewOnlyComponent(address_field);

		// City, state, country and zip fields get no listener here; the validator attached to them
		// is registered below instead. The tables and coordinate fields are registered further
		// down.
		sortby_field.addInputChangeListener(this);
		index_field.addInputChangeListener(this);
		address_field.addInputChangeListener(this);
		entity_name_field.addInputChangeListener(this);

		contact_panel = new ContactTable("Name", "Title", "Phone");
		addIDOnlyComponent(contact_panel);
		addViewOnlyComponent(contact_panel);

		// Reads isViewOnly at build time, so the constructor's view-only flag decides the WWW
		// table's editability; setEntity does not rebuild it.
		www_panel = new WWWTable(!isViewOnly());
		addIDOnlyComponent(www_panel);
		addViewOnlyComponent(www_panel);

		company_table = new CompanyPhoneTable("Type", "Number");
		addIDOnlyComponent(company_table);
		addViewOnlyComponent(company_table);
		company_table.addInputChangeListener(this);

		company_table.setTableSize(new Dimension(400, 20));

		// Create Latitude and Longitude fields used for map functionality
		latitude_field = new NumberInput("latitudeField", 7, false);
		addIDOnlyComponent(latitude_field);
		addViewOnlyComponent(latitude_field);
		// Negatives are allowed because southern latitudes and western longitudes are negative.
		latitude_field.setNegativesAllowed(true);
		latitude_field.addInputChangeListener(this);

		longitude_field = new NumberInput("longitudeField", 7, false);
		addIDOnlyComponent(longitude_field);
		addViewOnlyComponent(longitude_field);
		longitude_field.setNegativesAllowed(true);
		longitude_field.addInputChangeListener(this);

		// Built after all the address and coordinate inputs because it takes every one of them;
		// setEntity updates its id for each loaded entity.
		zipCodeValidator = new ZipCodeValidator(zip_field, city_field, state_field, country_field, address_field,
				addressInfo, latitude_field, longitude_field);
		zipCodeValidator.addInputChangeListener(this);
		zipCodeValidator.setParent(this);

		// Test to see if we are in Customer Maintenance or if we are maintaining
		// some other type of entity without zip code validation
		if (!isCustomerMaintenance()) {
			zipCodeValidator.setNoValidationFlag(true);
			// The Zip+4 override prompt is turned off as well
			zipCodeValidator.setPromptForZip4Override(false);
		}

		city_field.setValidator(zipCodeValidator);
		state_field.setValidator(zipCodeValidator);
		country_field.setValidator(zipCodeValidator);
		zip_field.setValidator(zipCodeValidator);
		address_field.setValidator(zipCodeValidator);

		// Three cases. In jurisdiction mode without international addresses, state and country are
		// disabled and kept out of the ID-only and view-only groups. With international addresses
		// enabled, state is re-enabled and added to both groups while country stays disabled and
		// outside them. Otherwise both stay enabled and join the groups.
		if (isJurisdiction || (ZipCodeValidator.isInternationalAddressEnabled())) {
			state_field.setEnabled(false);
			country_field.setEnabled(false);
			if (ZipCodeValidator.isInternationalAddressEnabled()) {
				state_field.setEnabled(true);
				addIDOnlyComponent(state_field);
				addViewOnlyComponent(state_field);
			}
		}
		else {
			addIDOnlyComponent(state_field);
			addViewOnlyComponent(state_field);
			addIDOnlyComponent(country_field);
			addViewOnlyComponent(country_field);
		}

		// Starts disabled; displayData enables it when the map service is on and the pane is not
		// view-only. Its action command "View Map" reaches showMap through actionPerformed's "Map"
		// substring match.
		viewMap = new EButton("view_button", EclipseIcon.MAP_ALT.getImage(16.0F, EclipseColorManager.TEAL));
		viewMap.setMnemonic('m');
		viewMap.setToolTipText("View Map");
		viewMap.setActionCommand("View Map");
		viewMap.addActionListener(this);
		viewMap.setVerifyInputWhenFocusTarget(false);
		viewMap.setFocusable(false);
		viewMap.setEnabled(false);
		addViewOnlyComponent(viewMap);
		addIDOnlyComponent(viewMap);

		coordinates_label = new JLabel();
		coordinates_label.setName("coordinatesLbl"); // To set java a11y/ msaa element name.
	}

	/**
	 * Default false; a subclass returns true to turn on zip code validation in defaultPanelSetup.
	 */
	public boolean isCustomerMaintenance() {
		return false;
	}

	/**
	 * A WWW table event marks the record changed before the command is checked. "New" and
	 * "Accessible Branches" must match exactly, while the last two are substring matches, so any
	 * command containing "Map" opens the map.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		if (evt.getSource().equals(www_panel)) {
			changed_flag = true;
		}
		if (cmd.equals("New")) {
			setIDOnly(false);
			createNewEntity();
		}
		else if (cmd.equals("Accessible Branches")) {
			showBranchMaintDialog();
		}
		else if (cmd.contains("Order Entry Instructions")) {
			showOEInstructions();
		}
		else if (cmd.contains("Map")) {
			showMap();
		}
	}

	protected void showOEInstructions() {
		showOEInstructions(false);
	}

	/**
	 * The dialog is modal, so the check below runs after it closes. Only a "save" result replaces
	 * entity with the dialog's copy and marks the record changed; any other result keeps the
	 * current entity.
	 */
	protected void showOEInstructions(boolean vonly) {
		OEInstruction oei = new OEInstruction(entity, vonly);
		EclipseWindowController.showDialog(this, oei, true, true); // true
																	// means
																	// isModal
																	// in this
																	// case
		if (oei.getReturnValue().equals("save")) {
			entity = oei.getEntity();
			changed_flag = true;
		}
	}

	protected void showBranchMaintDialog() {
		showBranchMaintDialog(false);
	}

	/**
	 * Same save handling as showOEInstructions; the id_prefix set by setEntity is passed to the
	 * dialog.
	 */
	protected void showBranchMaintDialog(boolean vonly) {
		AccessibleBranches ab = new AccessibleBranches(entity, vonly, id_prefix);
		EclipseWindowController.showDialog(this, ab, true, true); // true means
																	// isModal in
																	// this case
		if (ab.getReturnValue().equals("save")) {
			entity = ab.getEntity();
			changed_flag = true;
		}
	}

	/**
	 * Every listed source marks the record changed, and editing a coordinate also clears the
	 * calculated-coordinates label. A name edit asks for confirmation only when the old display
	 * string is non-empty, so a first name never prompts. Answering No restores the old name into
	 * both the ID and the display string.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		if ((src instanceof ZipCodeValidator)
				|| (src.equals(www_panel)
						|| (src.equals(company_table))
						|| (src.equals(contact_panel)))) {
			changed_flag = true;
		}
		else if ((src.equals(address_field)
				|| (src.equals(index_field))
				|| (src.equals(sortby_field)))) {
			changed_flag = true;
		}
		else if ((src.equals(latitude_field)
				|| (src.equals(longitude_field)))) {
			changed_flag = true;
			setCalculatedCoodinates(false);
		}
		else if (src.equals(entity_name_field)) {
			changed_flag = true;
			if (evt.getOldDisplayString().length() > 0) {
				int result = EclipseOptionPane.showConfirmDialog("Change_Name_Confirm", this,
						"Are you sure you want to change the name?", "Name Change Confirm",
						EclipseOptionPane.YES_NO_OPTION);
				if (result == EclipseOptionPane.NO_OPTION) {
					entity_name_field.setID(evt.getOldDisplayString());
					entity_name_field.setDisplayString(evt.getOldDisplayString());
				}
			}
		}
	}

	/**
	 * Starts change_ent_type_ok at true and keeps it when there is no entity. It turns false when
	 * the entity's own ship list has dcount(1) above 1, or when the bill-to (customer) or pay-to
	 * (vendor) value is a non-empty ID other than this entity's whose record has the same. For
	 * example, a customer whose BILL_TO names another ID with ship-tos A and B gets false, and so
	 * does a customer with two ship-tos of its own.
	 */
	private void setEntTypeChangeOK(boolean is_cust) {
		change_ent_type_ok = true;
		if (entity == null) {
			return;
		}
		FieldKey ship_key;
		FieldKey dollar_key;
		if (is_cust) {
			ship_key = Entity.SHIP_TOS;
			dollar_key = Entity.BILL_TO;
		}
		else {
			ship_key = Entity.SHIP_FROMS;
			dollar_key = Entity.PAY_TO;
		}
		old_dollar_ent = entity.getField(dollar_key).toString();
		ship_ent_list = new EDynArray(entity.getField(ship_key));
		if (ship_ent_list.dcount(1) > 1) {
			change_ent_type_ok = false;
		}
		if ((old_dollar_ent != null) && (!old_dollar_ent.equals(""))
				&& (!old_dollar_ent.equals(entity.getID()))) {
			// Reads only the ship-key attribute (ship_key.am_pos) of the other ENTITY record and
			// replaces ship_ent_list with it.
			ship_ent_list = Tools.readRecord("ENTITY", old_dollar_ent, ship_key.am_pos);
			if (ship_ent_list.dcount(1) > 1) {
				change_ent_type_ok = false;
			}
		}
	}

	// Mark this current Entity as being changed without actually changing it
	public void markChanged() {
		changed_flag = true;
	}

	@Override
	public void initContent() {
		// Builds the screen: defaultPanelSetup creates the inputs, then come the label/input grid,
		// the tabbed tables, the subclass parts, the status bar, menu items, required fields and
		// Alt-key bindings. Must run before setEntity.
		entity = null;
		defaultPanelSetup();
		JPanel input_pane = new JPanel(new GridBagLayout());
		JPanel left = new JPanel(new BorderLayout());
		JPanel right = new JPanel();
		right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));

		// Selecting a tab moves focus. Index 0 focuses the phone table when it has rows; index 1
		// the contact table, or its New Contact button when empty; index 2 the WWW table, or its
		// address field when empty.
		contact_pane = new EclipseTabbedPane(3) {
			@Override
			public void setSelectedIndex(int index) {
				super.setSelectedIndex(index);
				if (index == 0) {
					if ((company_table != null) && company_table.getTable().getRowCount() > 0) {
						company_table.getTable().requestFocus();
					}
				}
				else if (index == 1) {
					if (contact_panel != null) {
						if (contact_panel.getTable().getRowCount() > 0) {
							contact_panel.getTable().requestFocus();
						}
						else {
							contact_panel.getNewContactButton().requestFocus();
						}
					}
				}
				else if (index == 2) {
					if (www_panel != null) {
						if (www_panel.getTable().getRowCount() > 0) {
							www_panel.getTable().requestFocus();
						}
						else {
							www_panel.getWWWAddressField().requestFocus();
						}
					}
				}
			}
		};
		setLayout(new BorderLayout(10, 0));
		status_bar = new EclipseStatusBar();
		status_bar.add("", id_label, 15);
		status_bar.add("", view_only_label, 10);
		status_bar.add("", new_item_label, 7, 1.0);
		status_bar.add("", parent_label, 10);
		status_bar.add("", ship_hold_label, 20);
		status_bar.add("", coordinates_label, 10);

		left.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.insets = new Insets(5, 0, 0, 5);
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.gridx = 0;
		gc.gridy = 0;

		// Rows in label column 0: Name 0, Address 1 (its input spans rows 1 and 2), City 3, State
		// 4, Latitude 5, Sort by 6 and Index 8. Row 7 is kept for the subclass parent label added
		// below.
		input_pane.add(Tools.createLabel("Name", 'N', entity_name_field), gc);
		gc.gridy += 1;
		gc.fill = GridBagConstraints.NONE;
		input_pane.add(new JLabel("Address"), gc);
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy += 2;
		input_pane.add(new JLabel("City"), gc);
		gc.gridy += 1;
		input_pane.add(new JLabel("State"), gc);
		gc.gridy += 1;
		input_pane.add(new JLabel("Latitude"), gc);
		gc.gridy += 1;
		input_pane.add(new JLabel("Sort by"), gc);
		gc.gridy += 2;
		input_pane.add(new JLabel("Index"), gc);

		// The input column starts at x 1 and spans 5 columns. The state/zip/country row and the
		// latitude/longitude/map row split it into single cells at x 1 to 5.
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1;
		gc.gridwidth = 5;
		gc.insets = new Insets(5, 5, 0, 0);

		input_pane.add(entity_name_field, gc);
		gc.gridheight = 2;
		gc.gridy += 1;
		input_pane.add(address_field, gc);
		gc.gridy += 2;
		gc.gridheight = 1;

		input_pane.add(city_field, gc);
		gc.gridy += 1;
		gc.gridwidth = 1;
		gc.weightx = 0.5;
		input_pane.add(state_field, gc);
		gc.gridx = 2;
		gc.gridwidth = 1;
		gc.weightx = 0;
		input_pane.add(new JLabel("Zip"), gc);
		gc.gridx = 3;
		gc.weightx = 0.25;
		input_pane.add(zip_field, gc);
		gc.gridx = 4;
		gc.weightx = 0;
		input_pane.add(new JLabel("Country"), gc);
		gc.gridx = 5;
		gc.weightx = 0.5;
		input_pane.add(country_field, gc);
		gc.gridy += 1;
		gc.gridx = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.5;
		input_pane.add(latitude_field, gc);
		gc.gridx = 2;
		gc.gridwidth = 1;
		gc.weightx = 0;
		input_pane.add(new JLabel("Longitude"), gc);
		gc.gridx = 3;
		gc.weightx = 0.25;
		input_pane.add(longitude_field, gc);
		gc.gridx = 4;
		gc.weightx = 0;
		input_pane.add(viewMap, gc);
		gc.weightx = 1;
		gc.gridx = 1;
		gc.gridy += 1;
		gc.gridwidth = 5;
		input_pane.add(sortby_field, gc);
		// index field
		gc.gridy += 2;
		input_pane.add(index_field, gc);
		// Entity parent field
		gc.insets = new Insets(5, 0, 0, 5);
		gc.weightx = 0;
		gc.weighty = 1;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.gridx = 0;
		// Row 7 sits between Sort by (row 6) and Index (row 8); both subclass parts are created
		// only now, after defaultPanelSetup.
		gc.gridy = 7;
		input_pane.add(createParentLabel(), gc);
		gc.insets = new Insets(5, 5, 0, 0);
		gc.gridx = 1;
		gc.weightx = 1;
		gc.gridwidth = 5;
		input_pane.add(createParentInput(), gc);
		// contact panel
		contact_pane.addTab("Phones", company_table, KeyEvent.VK_E);
		contact_pane.addTab("Contacts", contact_panel, KeyEvent.VK_T);
		contact_pane.addTab("WWW", www_panel, KeyEvent.VK_W);
		left.add(input_pane, BorderLayout.NORTH);
		left.add(contact_pane, BorderLayout.CENTER);

		// Each right-side part is capped at its preferred height so the vertical BoxLayout does
		// not stretch it, and the glue below takes the spare height.
		JComponent c = createCheckBoxes();
		Dimension maxsize = c.getMaximumSize();
		maxsize.height = c.getPreferredSize().height;
		c.setMaximumSize(maxsize);
		right.add(c);
		c = createAddlPanel();
		maxsize = c.getMaximumSize();
		maxsize.height = c.getPreferredSize().height;
		c.setMaximumSize(maxsize);
		right.add(c);
		right.add(Box.createVerticalGlue());
		add(createMainInput(), BorderLayout.NORTH);
		add(right, BorderLayout.EAST);
		add(left, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);

		new_entity_menu = new EMenuItem("New", KeyEvent.VK_N);
		new_entity_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
		new_entity_menu.addActionListener(this);
		new_entity_menu.setParentPane(this);
		oe_msg_menu = new EMenuItem("Order Entry Message", KeyEvent.VK_M);
		oe_msg_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK, false));
		oe_msg_menu.addActionListener(this);
		oe_msg_menu.setParentPane(this);
		branch_menu = new EMenuItem("Accessible Branches", KeyEvent.VK_B);
		branch_menu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.CTRL_MASK, false));
		branch_menu.addActionListener(this);
		branch_menu.setParentPane(this);
		oe_instr_menu = new EMenuItem("Order Entry Instructions", KeyEvent.VK_I);
		oe_instr_menu.addActionListener(this);
		oe_instr_menu.setParentPane(this);
		setImageIndexingAllowed(true);
		// Name, Sort by, Index and City are required; state, zip and country are not.
		addRequiredField(entity_name_field, "Name field is required.");
		addRequiredField(sortby_field, "Sort By field is required.");
		addRequiredField(index_field, "Index field is required.");
		addRequiredField(city_field, "City field is required.");

		// Alt+E, Alt+T and Alt+W select the phone, contact and WWW tabs and focus them. Binding
		// them in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map makes them work from any focused
		// child of this pane.
		javax.swing.ActionMap amap = getActionMap();
		amap.put("phone-table",
				new EAction(this) {
					@Override
					public void runAction(ActionEvent e) {
						contact_pane.setSelectedIndex(0);
						company_table.getTable().requestFocus();
					}
				});

		javax.swing.InputMap imap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_E, ActionEvent.ALT_MASK), "phone-table");

		amap.put("contact-table",
				new EAction(this) {
					@Override
					public void runAction(ActionEvent e) {
						contact_pane.setSelectedIndex(1);
						contact_panel.requestFocus();
					}
				});
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_T, ActionEvent.ALT_MASK), "contact-table");

		amap.put("www-table",
				new EAction(this) {
					@Override
					public void runAction(ActionEvent e) {
						contact_pane.setSelectedIndex(2);
						// Needs the WWW panel to have at least one child component; the first one
						// receives focus.
						www_panel.getComponents()[0].requestFocus();
					}
				});
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.ALT_MASK), "www-table");

	}

	/**
	 * Shows the map for the current address
	 */
	protected void showMap() {
		// Captures this pane so the worker below can pass it to showMapOnBrowser.
		ContentPane cp = this;
		setCalculatedCoodinates(false);
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {
			@Override
			public Boolean run() {
				boolean address_changed = mapUtility.showMapOnBrowser(cp, latitude_field, longitude_field,
						address_field, city_field, state_field, country_field, zip_field);
				// ORing the result into changed_flag keeps an earlier unsaved change marked; the
				// worker returns the combined flag.
				changed_flag |= address_changed;
				return changed_flag;
			}
		};
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

	/**
	 * Sets or removes the calculated coordinates text
	 *
	 * @param calculated boolean flag that indicates if doing address coordinates calculation
	 */
	public void setCalculatedCoodinates(boolean calculated) {
		if (calculated) {
			coordinates_label.setText("Address coordinates calculated");
			coordinates_label.setForeground(Color.red);
		}
		else {
			coordinates_label.setText("");
		}
	}

	/**
	 * Inputs built in defaultPanelSetup; most of them join both the ID-only and view-only groups.
	 */
	protected InputField entity_name_field;
	protected AddressComponentInput city_field;
	protected AddressComponentInput state_field;
	protected AddressComponentInput country_field;
	protected ZipcodeInputField zip_field;
	protected InputField sortby_field;
	protected InputField index_field;
	protected AddressInputArea address_field;
	protected ContactTable contact_panel;
	protected WWWTable www_panel;
	protected CompanyPhoneTable company_table;
	protected JLabel view_only_label;

	/**
	 * Set by setNewItem and read by setEntity to pick the creation title.
	 */
	protected boolean is_new_flag;
	protected JLabel parent_label;
	protected JLabel new_item_label;
	protected JLabel id_label;
	protected JLabel ship_hold_label;
	protected EclipseStatusBar status_bar;

	/**
	 * The record currently shown: null until setEntity runs, and replaced by the OE instruction
	 * and branch dialogs when they save.
	 */
	protected Entity entity;
	/**
	 * Unsaved-change marker. It is set by input events, dialogs, computed coordinates and the map,
	 * and cleared by setEntity before display and by saveEntityData.
	 */
	protected boolean changed_flag;

	/**
	 * Set to "Vendor : " or "Customer : " by setEntity; empty before the first load.
	 */
	protected String id_prefix = "";
	protected EMenuItem oe_msg_menu;
	protected EMenuItem branch_menu;
	protected EMenuItem new_entity_menu;
	protected EMenuItem oe_instr_menu;
	/**
	 * Result of setEntTypeChangeOK; ship_ent_list and old_dollar_ent hold the values it read last.
	 */
	protected boolean change_ent_type_ok = true;
	protected EDynArray ship_ent_list;
	protected String old_dollar_ent;
	protected EclipseTabbedPane contact_pane;
	protected ZipCodeValidator zipCodeValidator;

	/**
	 * Shared with zip_field, address_field and zipCodeValidator; setAddressInfoObject refreshes it
	 * from the inputs.
	 */
	protected AddressInformation addressInfo = new AddressInformation();

	// Latitude and Longitude fields
	protected NumberInput latitude_field;
	protected NumberInput longitude_field;
	// Button to display the map
	protected EButton viewMap;
	protected MapHandler mapUtility;
	protected JLabel coordinates_label;

	private static final Logger LOGGER = Logger.getLogger(EntityMaint.class);

}
