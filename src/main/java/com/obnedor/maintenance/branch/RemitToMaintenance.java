/*
 * Maintains a single BR.REMIT.TO record on a Swing screen that holds an ID field, name and address
 * fields, and a phone table. Entering an ID fires inputValueChanged, which calls openRemit and
 * then loadData; loadData builds a BrRemitTo, copies its fields onto the screen and calls
 * startChanges. After that, each field or table edit is written straight into remitInfo by the
 * listener methods. The phone table is written back whole on every edit. fileIt is the shared
 * guard that offers to save pending changes, and opening, closing, next item, copy and new all
 * stop when it returns false.
 */
package com.obnedor.maintenance.branch;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.BrRemitTo;
import com.obnedor.files.UpdateHandler;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * One object acts as the listener for menu actions, table cell edits, table row changes and field
 * changes, so all event routing goes through the methods below.
 */
public class RemitToMaintenance extends ContentPane implements ActionListener,
		                                                       TableInputChangeListener, TableRowListener,
                                                               InputChangeListener {

	protected InputField   remitToInput, nameInput, cityInput, stateInput,
	                       zipCodeInput;
	protected AddressInputArea addressField;
	protected boolean changed;
	protected BrRemitTo remitInfo;
	/**
	 * Passed at construction to the address area, the zip field and the zip validator, so all
	 * three share this one object; setAddressInformation refreshes it after each load.
	 */
	protected AddressInformation addressInfo = new AddressInformation();
	protected ZipCodeValidator addressVerf;

	/**
	 * Holds the ID of the open record, and "" means none is open; it stays null until the first ID
	 * is entered.
	 */
	protected String remitID;
	protected EclipseTable phoneTable;

	/**
	 * The ID comes from remitToInput, not from the parameter. If the user cancels the save prompt,
	 * the current record stays open.
	 */
	protected void openRemit(String id) {
		if((remitInfo != null) && (remitInfo.isChanged())) {
			if(! fileIt()) return;
		}
		remitID = remitToInput.getID();
		// An empty ID opens nothing and leaves the previous record in place.
		if("".equals(remitID)) return;

		loadData();
	}

	private void loadData() {
		remitInfo = new BrRemitTo(remitID);
		setIDOnly(false);

		nameInput.setValue(remitInfo.getField(BrRemitTo.NAME).toString());

		// The address is trimmed, and the caret is moved to 0 so the text area shows its first
		// line.
		addressField.setID(remitInfo.getField(BrRemitTo.ADDRESS).toString().trim());
		addressField.getTextArea().setCaretPosition(0);

		cityInput.setValue(remitInfo.getField(BrRemitTo.CITY).toString());
		stateInput.setValue(remitInfo.getField(BrRemitTo.STATE).toString());
		zipCodeInput.setValue(remitInfo.getField(BrRemitTo.ZIP_CODE).toString());

		setTable();
		setAddressInformation();

		// Called only after every field and the phone table have been filled; isChanged, which
		// fileIt and doSave check, is read against this point.
		remitInfo.startChanges();
		nameInput.requestFocus();
        setTitle("Remit-To Maintenance - " + remitID);
	}

	/**
	 * Builds the table rows from three parallel value lists in the record, so row i takes value i
	 * of the numbers, codes and descriptions. Rows are filled from the highest index down to 1.
	 */
	protected void setTable() {
		EDynArray numbers = new EDynArray(remitInfo.getField(BrRemitTo.PHONE_NUMS));
		EDynArray descs   = new EDynArray(remitInfo.getField(BrRemitTo.PHONE_DESC));
		EDynArray types   = new EDynArray(remitInfo.getField(BrRemitTo.PHONE_CODES));

		EDynArray data = new EDynArray();

		// fill phone table
		int ct = numbers.dcount(1);
		for(int i = ct; i > 0; i--) {
			data.set(i, 1, numbers.get(1, i));
			String type = types.get(1, i).toString();
			// Codes longer than four characters are cut down, so "CELLX" shows as "CELL"; codes of
			// four characters or fewer are kept unchanged.
			if((!type.equals("")) && (type.length() > 4))
				type = type.substring(0, 4);
			data.set(i, 2, type);
			data.set(i, 3, descs.get(1, i));
		}
		phoneTable.setData(data, true, "NUMBERS", numbers);
	}

	/**
	 * Copies the loaded screen values into the shared addressInfo; the zip goes through
	 * setFullZipCode rather than setField.
	 */
	private void setAddressInformation() {
		addressInfo.setField(AddressInformation.ADDRESS, addressField.getID());
		addressInfo.setFullZipCode(zipCodeInput.getID());
		addressInfo.setField(AddressInformation.CITY, cityInput.getID());
		addressInfo.setField(AddressInformation.STATE, stateInput.getID());
	}

	/**
	 * A window close is allowed only when fileIt returns true.
	 */
	public boolean windowCloseAllowed() {
		return fileIt();
	}

	/**
	 * Returns true when there is nothing to save, when the user answers no, or when the save
	 * succeeds. It returns false for any other answer or for a failed save, and callers then drop
	 * their action.
	 */
	public boolean fileIt() {
		if((remitInfo != null) && (remitInfo.isChanged())) {
			int ans = EclipseOptionPane.showSaveDialog(this);
			if(ans == EclipseOptionPane.YES_OPTION)
				return saveData();
			else if(ans == EclipseOptionPane.NO_OPTION)
				return true;
			else return false;
		}
		else return true;
	}

	/**
	 * Changes are committed on remitInfo before the update is sent, and the result of the update
	 * becomes the result of the save.
	 */
	protected boolean saveData() {
		remitInfo.commitChanges();
		return UpdateHandler.updateRecord(this, remitInfo, -1, true);
	}

	/**
	 * Both table listeners call this method, so every cell edit or row change rewrites all three
	 * phone fields from the whole table.
	 */
	protected void updatePhoneTable() {
		EDynArray phones = phoneTable.getData();
		// Writes each table row back as value position i of the three parallel phone fields; the
		// fields are cleared first, so rows that were removed do not stay in the record.
		remitInfo.setField(BrRemitTo.PHONE_NUMS, "");
		remitInfo.setField(BrRemitTo.PHONE_DESC, "");
		remitInfo.setField(BrRemitTo.PHONE_CODES, "");
		// phones.get(i, c, 1) reads row i, column c. Column 1 holds the number, column 2 the code
		// and column 3 the description, in the order the columns are built in createTablePanel.
		for(int i = 1; i <= phones.dcount(); i++) {
			String number = phones.get(i, 1, 1).toString();
			String type   = phones.get(i, 2, 1).toString();
			String desc   = phones.get(i, 3, 1).toString();

			remitInfo.setField(BrRemitTo.PHONE_NUMS, i, 1, number);
			remitInfo.setField(BrRemitTo.PHONE_DESC, i, 1, desc);
			remitInfo.setField(BrRemitTo.PHONE_CODES, i, 1, type);
		}
	}

	/**
	 * Resets only the screen and the shared addressInfo; callers clear remitID and remitInfo
	 * themselves.
	 */
	private void clearScreen() {
		remitToInput.setValue("");
		nameInput.setValue("");
		addressField.setValue("");
		cityInput.setValue("");
		stateInput.setValue("");
		zipCodeInput.setValue("");
		addressInfo.setValue("");
		remitToInput.setValue("");
		phoneTable.setData(new EDynArray(), true, "NUMBERS", new EDynArray());
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);

		EMenuItem item =
		menus[0].addItem("New",   KeyEvent.VK_N, 0, this, false, false);
		// This item and the New button turn off input verification when they take focus, so a
		// half-filled field's verifier does not block them.
		item.setVerifyInputWhenFocusTarget(false);
		menus[0].addSeparator();
		menus[0].addItem("Maintenance Log", KeyEvent.VK_L, 0, this, false, true);
		menus[0].addSeparator();
		menus[0].addItem("Next Item", KeyEvent.VK_I, 46, this, false, false);
		menus[0].addItem("Copy",   KeyEvent.VK_C, 0, this, false, true);
		menus[0].addItem("Delete", KeyEvent.VK_D, 0, this, true, true);
		menus[0].addItem("Save",   KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

	 	return menus;
	}

	/**
	 * Each menu label is also its action command. The New button sets "New" explicitly so it takes
	 * the same path, and commands that match no label are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if(cmd.equals("New")) doNewRemit();
		else if(cmd.equals("Maintenance Log")) doMaintLog();
		else if(cmd.equals("Next Item")) doNextItem();
		else if(cmd.equals("Copy")) doCopyRemit();
		else if(cmd.equals("Delete")) doDeleteRemit();
		else if(cmd.equals("Save")) doSave();
		else if(cmd.equals("Exit")) closeWindow();
	}

	public void initContent() {
		setLayout(new BorderLayout());
		add(createTopPanel(), BorderLayout.NORTH);
		add(createInputPanel(), BorderLayout.CENTER);
		setTitle("Remit-To Maintenance");
		// The screen starts with no record open, with only the ID field in use.
		setIDOnly(true);
	}

	private JPanel createTopPanel() {
		// remit-to ID input field
		remitToInput = new InputField("RemitToID", new Validation("BR.REMIT.TO", "MCU"), 25, false);
		remitToInput.setPreferredWidth(30);
		remitToInput.setAsInitialIDField(true);
		// Registering here makes an entered ID reach inputValueChanged, which opens the record.
		remitToInput.addInputChangeListener(this);
		JLabel remitLabel = Tools.createLabel("Remit-To", 'R', remitToInput);

		EButton newButton = new EButton("NewRemitTo", "New Remit-To", 'N', this);
		newButton.setActionCommand("New");
		newButton.setVerifyInputWhenFocusTarget(false);
		newButton.setFocusable(false);

		// put them together
		JPanel topPanel = new JPanel(new BorderLayout(5,5));
		topPanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
		topPanel.add(remitLabel, BorderLayout.WEST);
		topPanel.add(remitToInput, BorderLayout.CENTER);
		topPanel.add(newButton, BorderLayout.EAST);
		topPanel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);

		return topPanel;
	}

	private JPanel createInputPanel() {
		/*  Initalize Components for Input Panel */
		nameInput = new InputField("Name", new Validation("", ""), 35, true);
        setComponentAfter(remitToInput, nameInput);
		addressField = new AddressInputArea("address_field", 2, 50, addressInfo);
		cityInput    = new InputField("city_field", null, -1, true);
		stateInput   = new InputField("state_field", null, -1, true);
		zipCodeInput = new ZipcodeInputField("zipfield", addressInfo);
	   // The validator ties the zip, city, state and address inputs to the shared addressInfo. Its
	   // change event is what writes city, state and zip into the record.
	   addressVerf =
		  new ZipCodeValidator(
			  zipCodeInput, cityInput, stateInput,
			  null, addressField, addressInfo, null, null);
		addressVerf.setNoValidationFlag(true);
		addIDOnlyComponent(nameInput);
		addIDOnlyComponent(addressField);
		addIDOnlyComponent(stateInput);
		addIDOnlyComponent(cityInput);
		addIDOnlyComponent(zipCodeInput);

		stateInput.setPreferredWidth(3);
		zipCodeInput.setPreferredWidth(10);
		// Only the address area, the name field and the validator report changes here. Edits to
		// city, state or zip reach the record only through the validator's event.
		addressField.addInputChangeListener(this);
		nameInput.addInputChangeListener(this);
		addressVerf.addInputChangeListener(this);
		/* -- done initalizing components -- */

		JPanel panel = new JPanel(new BorderLayout());
		// This must run after the inputs above are built, because the layout adds those same
		// objects.
		JPanel addr = createAddrPanel();
		panel.add(addr, BorderLayout.NORTH);
		panel.add(createTablePanel(), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Labels sit in column 0. The name spans 8 columns in row 0, the address covers rows 1 to 3,
	 * and row 4 holds city, state and zip. The one constraints object carries its values over, so
	 * each change must be made before the add it is meant for.
	 */
	private JPanel createAddrPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();

		// labels
		c.gridwidth = 1;
		c.weightx = .1;
		c.gridy = 0; c.gridx = 0;
		panel.add(Tools.createLabel("Name", ' ', nameInput), c);

		c.gridy = 1;
		panel.add(Tools.createLabel("Address", ' ', addressField), c);

		c.gridy = 4;
		panel.add(Tools.createLabel("City", ' ', cityInput), c);

		// name
		c.weightx = 2;
		c.gridx = 1; c.gridy = 0; c.gridwidth = 8;
		panel.add(nameInput, c);

		// address field
		c.gridy = 1; c.gridheight = 3;
		panel.add(addressField, c);
		// Without this reset, every cell after the address would also span three rows.
		c.gridheight = 1;

		// city
		c.gridwidth = 2;
		c.weightx = 1; c.gridy = 4;
		panel.add(cityInput, c);

		c.weightx = .1; c.gridx = 5; c.gridwidth = 1;
		panel.add(Tools.createLabel("State", ' ', stateInput), c);

		c.weightx = .2; c.gridx = 6;
		panel.add(stateInput, c);

		c.weightx = 0.1; c.gridx = 7;
		panel.add(Tools.createLabel("Zip", ' ', zipCodeInput), c);

		c.weightx = 0.2; c.gridx = 8;
		panel.add(zipCodeInput, c);

		return panel;
	}

	private JPanel createTablePanel() {
		// The codes column is validated against VALID.PHONE.TYPES only when that control record
		// exists and is not empty; otherwise the column takes no validation.
		Validation types = new ControlValidation("VALID.PHONE.TYPES");
		EDynArray u = Tools.readControlRecord("VALID.PHONE.TYPES");
		if((u == null) || (u.toString().equals("")))
			types = null;
		EclipseTableColumn[] columns = {
			TableColumnFactory.createInputTableColumn("Phone", null, -1, false, false, true, 10),//1
			TableColumnFactory.createInputTableColumn("Codes", types, -1, true, false, true, 5), //2
			TableColumnFactory.createInputTableColumn("Description", null, -1, true, false, true, 20) //3
		};
		phoneTable = new EclipseTable(columns, true, true, true, false);
		phoneTable.setEnterToTabMap();
		phoneTable.setVisibleRowCount(4);
		addIDOnlyComponent(phoneTable);
		phoneTable.addTableInputChangeListener(this);
		phoneTable.addTableRowListener(this);
		phoneTable.setHelpID("remitTable");

		JPanel phonePanel = createGroup(phoneTable.getScrollContainer(), "Phone List", 'P');
		return phonePanel;
	}

	private JPanel createGroup(Component comp, String title, char m) {
		JPanel retPanel = new JPanel(new BorderLayout(5,5));
		JLabel label    = Tools.createLabel(title, m, comp);
		LabelBorder border = new LabelBorder(retPanel, label, SwingConstants.LEFT);
		retPanel.setBorder(border);
		retPanel.add(comp, BorderLayout.CENTER);
		// The panel's maximum height is pinned to its preferred height while its maximum width is
		// kept, so layouts that honour maximum size do not stretch it vertically.
		Dimension size = retPanel.getMaximumSize();
		size.height = retPanel.getPreferredSize().height;
		retPanel.setMaximumSize(size);
		return retPanel;
	}

	/***************************** Start Action Methods ******************/
	protected void doSave() {
		// When nothing has changed, no save or prompt happens; the result of saveData is not used
		// here.
		if(! remitInfo.isChanged()) return;

		saveData();
	}

	protected void doNextItem() {
		boolean cont = false;
		// With no record open this does nothing. If fileIt refuses, the record and the screen are
		// kept as they are.
		if(remitInfo != null && !remitID.equals("")) {
			cont = fileIt();
            if(cont) {
                remitID = "";
		        remitInfo = null;
            }
		}
		else return;

		if(cont) {
			clearScreen();
			remitToInput.resetIDFieldState();
			setIDOnly(true);
			remitToInput.requestFocus();
		}
	}

	protected void doMaintLog() {
        MaintenanceLog mlog =
			new MaintenanceLog("BR.REMIT.TO", remitToInput.getID(), remitToInput.getDisplayString());
		EclipseWindowController.createWindow(this, mlog);
	}

	protected void doCopyRemit() {
		boolean cont = fileIt();
		if(cont) {
			// Only the first value of the dialog's result is used, and an empty entry cancels the
			// copy.
			String newID =
				EclipseOptionPane.showInputDialog(
					"copyprompt", this, "Enter Remit-To ID",
					new Validation("", "MCU"), "", 10).
					get(1, 1, 1).toString();
			if("".equals(newID)) return;
			EDynArray test = Tools.readRecord("BR.REMIT.TO", newID);
			if((test != null) && (!test.toString().equals(""))) {
				EclipseOptionPane.showErrorMessage(
					"copyIDerror", this, "Remit-to ID already exists");
                return;
			}
			remitID = newID;
			remitToInput.setValue(remitID);
			// The current record's contents are carried over under the new ID. The screen keeps
			// its values, so the user goes on editing the copy.
			EDynArray record = new EDynArray(remitInfo.toString());
			remitInfo = new BrRemitTo(remitID, record, true, false);
		}
	}

	protected void doDeleteRemit() {
		int result = 1;
		if(remitInfo != null && !remitID.equals("")) {
			result = EclipseOptionPane.showConfirmDialog(
				"deleteremit",
				this, "Delete this remit-to?", getTitle(),
				EclipseOptionPane.YES_NO_OPTION,
				EclipseOptionPane.INFORMATION_MESSAGE);
			if(result == EclipseOptionPane.YES_OPTION) {
				// The record is deleted and the open state is dropped before the screen is reset
				// below.
				Tools.deleteRecord("BR.REMIT.TO", remitID);
                remitID = "";
				remitInfo = null;
            }
		}
		else {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		if(result == 6) {
			clearScreen();
			remitToInput.resetIDFieldState();
			setIDOnly(true);
			remitToInput.requestFocus();
		}
	}

	protected void doNewRemit() {
		boolean saveOk = fileIt();
		if(saveOk) {
			String newRemitID =
				EclipseOptionPane.showInputDialog(
					"newID", this, "Enter New Remit-To ID",
					new Validation("", "MCU"), "", 10).
					get(1, 1, 1).toString();
			// An ID that already exists shows an error, and the current record and screen stay as
			// they are.
			EDynArray test = Tools.readRecord("BR.REMIT.TO", newRemitID);
			if((test != null) && (!test.toString().equals(""))) {
				EclipseOptionPane.showErrorMessage(
					"newIDerror", this, "Remit-to ID already exists");
                newRemitID = "";
            	return;
			}
			remitID = newRemitID;
			// Only a non-empty new ID clears the screen and starts a fresh record, ready for
			// editing.
			if(!newRemitID.equals("")) {
				clearScreen();
				remitInfo = new BrRemitTo(newRemitID);
				remitToInput.setValue(newRemitID);
				setIDOnly(false);
				nameInput.requestFocus();
			}
		}
	}

	/************************* End Action Methods **********************/
	/************************* Listener Methods ************************/
	public void inputValueChanged(TableInputChangeEvent e) {
        updatePhoneTable();
	}

	public void tableRowChanged(TableRowEvent e) {
		updatePhoneTable();
	}

	/**
	 * An event from the ID field only opens a record. Name and address are stored from getID,
	 * while the zip is stored from getDisplayString.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		Object source = evt.getSource();
		if(source.equals(remitToInput))
			openRemit(remitToInput.getID());
		else if(source.equals(addressVerf)) {
			remitInfo.setField(BrRemitTo.CITY, cityInput.getID());
			remitInfo.setField(BrRemitTo.STATE, stateInput.getID());
			remitInfo.setField(BrRemitTo.ZIP_CODE, zipCodeInput.getDisplayString());
		}
		if(source.equals(nameInput))
			remitInfo.setField(BrRemitTo.NAME, nameInput.getID());
		else if(source.equals(addressField))
			remitInfo.setField(BrRemitTo.ADDRESS, addressField.getID());
	}
	/************************* End Listener Methods ********************/
}
