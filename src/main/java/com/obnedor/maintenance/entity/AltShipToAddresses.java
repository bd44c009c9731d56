/*
 * Lets a user pick, add, edit or delete one of an entity's alternate ship-to addresses, which are
 * all held in one dynamic-array field read from the Entity. On frame open, and after each save or
 * delete, nextAddress clears the inputs and shows a MenuTableDialog of the stored addresses, with
 * a leading "New" row unless the pane is view-only. It then loads the chosen entry, whose slot
 * number is kept in location. Edits set changedFlag, and saveData writes six sub-fields back into
 * altAddrs at that slot. One ZipCodeValidator, shared by all the address inputs, is checked before
 * a save and before the window closes.
 */
package com.obnedor.maintenance.entity;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Entity;
import com.obnedor.inputs.AddressComponentInput;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.table.MenuTableDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AltShipToAddresses extends ContentPane implements ActionListener, InputChangeListener {

    public AltShipToAddresses(Entity en) {
	this(en, false);
    }

    /**
     * Field initializers have already created entityLabel and statusLabel, so setViewOnly can
     * write to statusLabel here. The input components do not exist yet; they are built later by
     * initContent.
     */
    public AltShipToAddresses(Entity en, boolean view_only) {
	entity = en;
	this.view_only = view_only;

	setViewOnly(view_only);

	entityLabel.setText("Customer : " + entity.getID());

	altAddrs = entity.getField(Entity.ALT_ST_ADDRS);

	init();
    }

    public String getTitle() {
	return "Alternate Ship-To Address";
    }

    public boolean hasExternalMenus() {
	return true;
    }

    /**
     * Holds null until frameOpened sets CLOSE_OPTION, and becomes UPDATE_OPTION once any save or
     * delete has run.
     */
    public String getReturnValue() {
	return returnValue;
    }

    public Component[] getExternalMenus() {
	EMenu[] menu = new EMenu[1];

	menu[0] = new EMenu("File", 'F');
	menu[0].addItem("Save", KeyEvent.VK_S, 0, this, true, false);
	menu[0].addItem("Delete", KeyEvent.VK_D, 0, this);
	menu[0].addSeparator();
	menu[0].addItem("Exit", KeyEvent.VK_F9, KeyEvent.VK_F9, this);

	return menu;
    }

    /**
     * A Save whose validation fails leaves the current record on screen. Otherwise the selector is
     * reopened through nextAddress, whether or not anything was written. Delete also reopens the
     * selector, even when the delete was refused or declined.
     */
    public void actionPerformed(ActionEvent evt) {
	String cmd = evt.getActionCommand();

	if (cmd.equals("Save")) {

	    // validate the input before going to the next record
	    if (validator.isChanged() && !validator.doValidateWithService()) {
		return;
	    }

	    // In view-only mode nothing is written, even if changedFlag is set.
	    if (changedFlag && !view_only) {
		saveData(false); // save the data 
	    }
	    nextAddress();
	} else if (cmd.equals("Exit")) {
	    closeWindow();
	} else if (cmd.equals("Delete")) {
	    deleteInfo();
	    nextAddress();
	}
    }

    /**
     * An entry is removed only when the pane is editable and the user confirms. The removal goes
     * through saveData(true) at the current location.
     */
    protected void deleteInfo() {
	if (isViewOnly()) {
	    EclipseOptionPane.showErrorMessage("deleteInfo1", this,
		    "Cannot delete while in View Only mode!");
	    return;
	}

	int result = EclipseOptionPane.showConfirmDialog("deleteInfo2", this, "Delete this Address?", getTitle(),
		EclipseOptionPane.YES_NO_OPTION,
		EclipseOptionPane.INFORMATION_MESSAGE);

	// 6 is the "yes" answer of the confirm dialog
	if (result == EclipseOptionPane.YES_OPTION) {
	    saveData(true);
	}
    }

    /**
     * Only events from the validator, the address area, the city input or the active checkbox mark
     * the record as changed; events from any other source are ignored.
     */
    public void inputValueChanged(InputChangeEvent evt) {
	Object src = evt.getSource();
	if (src instanceof ZipCodeValidator) {
	    changedFlag = true;
	} else if (src.equals(address)) {
	    changedFlag = true;
	} else if (src.equals(city)) {
	    changedFlag = true;
	} else if (src.equals(active)) {
	    changedFlag = true;
	}
    }

    @Override
    public void frameOpened(EclipseFrameEvent evt) {
	// Sets the default result before the first selection, so closing without saving reports
	// CLOSE_OPTION.
	returnValue = CLOSE_OPTION;

	nextAddress();
    }

    /**
     * initData must run first so that a "New" choice starts from blank fields and an empty
     * addressInfo. selectAddress may close the window instead of loading an entry.
     */
    protected void nextAddress() {
	initData();

	selectAddress();

	address.requestFocus();
    }

    public void setViewOnly(boolean value) {
	super.setViewOnly(value);

	if (value) {
	    statusLabel.setText("View Only");
	} else {
	    statusLabel.setText("");
	}
    }

    /**
     * Works on the entry at location, whose sub-values are 1 active flag ("1" or empty), 2 address
     * text, 3 city, 4 state, 5 zip and 6 country. For a "New" choice, location is one past the
     * last entry, so these sets create a new entry. Both paths mark returnValue as UPDATE_OPTION
     * and clear changedFlag.
     */
    public void saveData(boolean doDelete) {

	if (doDelete) {
	    altAddrs.delete(1, location);
	} else {
	    altAddrs.set(1, location, 1, (active.isSelected() ? "1" : ""));

	    String s;
	    // store address lines as sub-values
	    s = address.getID().trim();
	    s = s.replace('\u00fd', '\u00fb').trim();
	    altAddrs.set(1, location, 2, s);

	    altAddrs.set(1, location, 3, city.getID());
	    altAddrs.set(1, location, 4, state.getID());
	    altAddrs.set(1, location, 5, zip.getID());
	    altAddrs.set(1, location, 6, country.getID());
	}

	returnValue = UPDATE_OPTION;
	changedFlag = false;
    }

    public EDynArray getAddrs() {
	return altAddrs.get();
    }

    /**
     * View-only panes and unchanged records always close. With changes, a failed validation or
     * Cancel keeps the window open, Yes saves and closes, and any other answer closes without
     * saving.
     */
    public boolean windowCloseAllowed() {
	if (!isViewOnly()) {
	    // If the record is changed
	    if (changedFlag) {
		// validate the input
		if (validator.isChanged() && !validator.doValidateWithService()) {
		    return false;
		}
		// ask the user to save if the record has been modified
		int result = EclipseOptionPane.showSaveDialog("WINDOW_CLOSE", this);
		if (result == EclipseOptionPane.CANCEL_OPTION) {
		    return false;
		}

		if (result == EclipseOptionPane.YES_OPTION) {
		    saveData(false); // save the data
		}
	    }
	}
	return true;
    }

    protected void initComponents() {
	active = new EclipseCheckBox("active", "Active");
	active.addInputChangeListener(this);

	// The address area, the zip field and the validator are all given the same addressInfo object,
	// which setAddressInformation refreshes from the inputs.
	address = new AddressInputArea("address", 5, 35, addressInfo);
	address.addInputChangeListener(this);

	city = new AddressComponentInput("city", new Validation(), 35, true);
	city.addInputChangeListener(this);

	zip = new ZipcodeInputField("zipcode", addressInfo);
	zip.addInputChangeListener(this);
	// State and country are disabled for direct typing; they still take values from loaded entries
	// and are attached to the validator below.
	state = new AddressComponentInput("state", new Validation(), 5, true);
	state.setEnabled(false);

	country = new AddressComponentInput("country", new Validation(), 15, true);
	country.setEnabled(false);

	addViewOnlyComponent(active);
	addViewOnlyComponent(address);
	addViewOnlyComponent(city);
	addViewOnlyComponent(zip);
	addViewOnlyComponent(state);

	// A single validator is shared by all five address inputs, so validator.isChanged reflects an
	// edit made in any of them.
	validator = new ZipCodeValidator(zip, city, state, country, address, addressInfo, null, null);
	validator.setNoValidationFlag(true);
	validator.addInputChangeListener(this);
	validator.setParent(this);

	// Country is switched with view-only mode only when international addresses are disabled.
	if (!ZipCodeValidator.isInternationalAddressEnabled()) {
	    addViewOnlyComponent(country);
	}

	city.setValidator(validator);
	state.setValidator(validator);
	country.setValidator(validator);
	zip.setValidator(validator);
	address.setValidator(validator);
    }

    public void initContent() {
	initComponents();

	buildLayout();
    }

    /**
     * Builds a grid with labels in column 0. The address area fills rows 0 and 1 across columns 1
     * to 5, and city fills row 2. State, the Zip label, zip, the Country label and country share
     * row 3 in columns 1 to 5, and the active box sits at column 1, row 4.
     */
    protected void buildLayout() {
	JPanel panel = new JPanel(new GridBagLayout());
	GridBagConstraints gc = Tools.createConstraints();

	gc.anchor = GridBagConstraints.NORTHWEST;
	gc.fill = GridBagConstraints.BOTH;
	gc.insets = new Insets(5, 0, 0, 5);
	gc.weightx = 0.0;
	gc.weighty = 1.0;
	gc.gridwidth = 1;
	gc.gridheight = 1;
	gc.gridx = 0;
	gc.gridy = 0;
	gc.fill = GridBagConstraints.NONE;
	panel.add(new JLabel("Address"), gc);
	gc.fill = GridBagConstraints.BOTH;
	gc.gridy += 2;
	panel.add(new JLabel("City"), gc);
	++gc.gridy;
	panel.add(new JLabel("State"), gc);

	gc.gridx = 1;
	gc.gridy = 0;
	gc.weightx = 1.0;
	gc.gridwidth = 5;
	gc.insets = new Insets(5, 5, 0, 0);
	gc.gridheight = 2;
	panel.add(address, gc);

	gc.gridy += 2;
	gc.gridheight = 1;
	panel.add(city, gc);
	++gc.gridy;
	gc.gridwidth = 1;
	gc.weightx = 0.25;
	panel.add(state, gc);

	gc.gridx = 2;
	gc.gridwidth = 1;
	gc.weightx = 0.0;
	panel.add(new JLabel("Zip"), gc);
	gc.gridx = 3;
	gc.weightx = .5;
	panel.add(zip, gc);

	gc.gridx = 4;
	gc.weightx = 0.0;
	panel.add(new JLabel("Country"), gc);
	gc.gridx = 5;
	gc.weightx = 0.5;
	panel.add(country, gc);

	gc.gridx = 1;
	++gc.gridy;
	panel.add(active, gc);

	EclipseStatusBar bar = new EclipseStatusBar();
	bar.add(entityLabel, .4);

	statusLabel.setForeground(Color.RED);
	bar.add(statusLabel, .4);

	setLayout(new BorderLayout());
	add(panel, BorderLayout.CENTER);
	add(bar, BorderLayout.SOUTH);
    }

    public void initData() {
	address.setID("");
	city.setValue("");
	state.setValue("");
	zip.setValue("");
	country.setValue("");

	active.setSelected(false);

	setAddressInformation();
    }

    /**
     * Builds one row per stored entry. Columns 1 and 2 are the first two parts of the address
     * sub-field after raise(2), columns 3 to 5 are city, state and zip, and column 6 is "*" when
     * the entry is active. ids holds the entry numbers 1..ct. The chosen entry then sets location
     * and fills the inputs.
     */
    protected void selectAddress() {
	EDynArray list = new EDynArray();
	EDynArray ids = new EDynArray();

	// ct, the number of stored entries, is also used later to place a new entry at ct + 1.
	int ct = Tools.dcount(altAddrs.get(), '\u00fd');
	for (int i = 1; i <= ct; i++) {
	    String s1 = altAddrs.get(1, i, 2).raise(2).get(1, 1).toString();
	    String s2 = altAddrs.get(1, i, 2).raise(2).get(1, 2).toString();
	    list.set(1, i, 1, s1);
	    list.set(1, i, 2, s2);
	    list.set(1, i, 3, altAddrs.get(1, i, 3).toString());
	    list.set(1, i, 4, altAddrs.get(1, i, 4).toString());
	    list.set(1, i, 5, altAddrs.get(1, i, 5).toString());

	    boolean isActive = altAddrs.get(1, i, 1).toBoolean();
	    list.set(1, i, 6, isActive ? "*" : "");
	    ids.set(1, i, i);
	}

	// With ct = 2, an editable pane lists ids as New, 1, 2.
	if (!view_only) {
	    list.insert(1, 1, "New");
	    ids.insert(1, 1, "New");
	}

	// The message appears only in view-only mode, where no "New" row is added, so an empty list
	// means the customer has no alternate addresses.
	if (Tools.dcount(list, '\u00fd') < 1 && view_only) {
	    EclipseOptionPane.showMessageDialog("display", this,
		    "There are no alternate ship to addresses defined for this customer");
	    closeWindow();
	    return;
	}

	MenuTableDialog mt = new MenuTableDialog(this, "Defined Addresses", columnHeadings, list, ids);
	mt.showDialog();
	String id = mt.getSelectedID();
	// An empty selected id closes the pane.
	if (id.equals("")) {
	    closeWindow();
	    return;
	}

	if (id.equals("New")) {
	    // For example, with two stored entries a new address is written to slot 3.
	    location = ct + 1;
	} else {
	    // Corrects for the leading "New" row when present: id 2 sits at slot 3, giving location 2.
	    location = Tools.locate(id, ids, 1, 1) - (view_only ? 0 : 1);
	    if (location < 1) {
		closeWindow();
		return;
	    }
	}

	if (!id.equals("New"))
	{
	    // Compares with "1", the same value saveData stores for an active entry.
	    active.setSelected(altAddrs.get(1, location, 1).equals("1"));

	    String s;
	    // turn stored sub-values back into address lines
	    s = altAddrs.get(1, location, 2).toString();
	    s = s.replace("\u00FB", "\n").trim();
	    address.setValue(s);

	    city.setValue(altAddrs.get(1, location, 3).toString());
	    state.setValue(altAddrs.get(1, location, 4).toString());
	    zip.setValue(altAddrs.get(1, location, 5).toString());

	    country.setValue(altAddrs.get(1, location, 6).toString());
	}
	// Refreshes the shared addressInfo so the validator works from the values just loaded.
	setAddressInformation();
    }

    private void setAddressInformation() {
	addressInfo.setField(AddressInformation.ADDRESS, address.getID());
	addressInfo.setField(AddressInformation.STATE, state.getID());
	addressInfo.setField(AddressInformation.CITY, city.getID());
	addressInfo.setField(AddressInformation.COUNTRY, country.getID());
	addressInfo.setFullZipCode(zip.getID());
    }

    /**
     * Attribute 1 holds the column titles and attribute 2 their widths, one per list column built
     * in selectAddress.
     */
    private void init() {
	columnHeadings = new EDynArray();

	columnHeadings.set(1, 1, "Street Address 1");
	columnHeadings.set(2, 1, "20");

	columnHeadings.set(1, 2, "Street Address 2");
	columnHeadings.set(2, 2, "20");

	columnHeadings.set(1, 3, "City");
	columnHeadings.set(2, 3, "20");

	columnHeadings.set(1, 4, "State");
	columnHeadings.set(2, 4, "20");

	columnHeadings.set(1, 5, "Zip");
	columnHeadings.set(2, 5, "20");

	columnHeadings.set(1, 6, "Active");
	columnHeadings.set(2, 6, "20");
    }
    protected AddressInformation addressInfo = new AddressInformation();
    protected AddressInputArea address;
    protected AddressComponentInput city;
    protected AddressComponentInput state;
    protected AddressComponentInput country;
    protected ZipcodeInputField zip;
    protected EclipseCheckBox active;
    protected JLabel entityLabel = new JLabel("");
    protected JLabel statusLabel = new JLabel("");
    protected EDynArray altAddrs;
    protected EDynArray columnHeadings;
    protected Entity entity;
    protected String returnValue;
    /**
     * The 1-based slot in altAddrs that saveData and deleteInfo act on.
     */
    protected int location;
    protected Boolean changedFlag = false;
    private ZipCodeValidator validator;

    public static final String UPDATE_OPTION = "Update";
    public static final String CLOSE_OPTION = "Close";
}
