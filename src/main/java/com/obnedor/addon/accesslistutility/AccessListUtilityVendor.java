/*
 * Collects vendor selection criteria and access-list settings, then either previews the matching
 * vendors or starts a background job that updates or removes a user's vendor and contact access.
 * The selection fields feed buildSelectOptions, which rebuilds selectOptions on each call.
 * Preview/Exclude, Update Access and Remove Access all call it first and stop if it fails. Preview
 * hands selectOptions to AccessListUtilityVendPreview and writes the vendor IDs it returns into
 * the disabled exclude field. That field becomes element 7 of the next selectOptions. Update and
 * Remove pass selectOptions, plus the user ID and levels, to ACL.PHR.UPD.VEND.ACL and then close
 * the window. Update also applies any schedule chosen under Options.
 */
package com.obnedor.addon.accesslistutility;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportOptions;
import com.obnedor.reports.ReportPhantomScheduler;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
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
import javax.swing.JTable;
import javax.swing.JTextField;

public class AccessListUtilityVendor extends ContentPane implements ActionListener, InputChangeListener {

	private final static Logger LOGGER = Logger.getLogger(AccessListUtilityVendor.class);

	private BranchInputField branchInput;
	private InputField aclUserInput;
	private InputField zipCodeInput;
	private InputField vendTypeInput;
	/**
	 * Filled only by previewVendors, as comma-separated vendor IDs; buildSelectOptions reads it
	 * back as element 7 of the select options.
	 */
	private JTextField vendExcludeList;
	private InputField userIdInput;
	private InputField aclLevelInput;
	private InputField vendACLInput;
	private InputField contACLInput;

	/**
	 * Replaced by a new array on every successful buildSelectOptions call, so it always reflects
	 * the inputs at the moment of the last Preview, Update or Remove.
	 */
	private EDynArray selectOptions;
	/**
	 * Stays null until the Schedule menu item has been used; updateAccess applies it only when it
	 * is non-null.
	 */
	private EDynArray scheduleOptions;

	private EclipseTable cityStateTable;

	// ACL levels for the combo drop downs
	private String lvls = "No Access" + (char) 253 + "View Only" + (char) 253 + "Review" + (char) 253 + "Full Access";
	/**
	 * Lines up position by position with lvls, so a stored ID of "2" is shown as "Review" and "0"
	 * as "No Access".
	 */
	private String ids = "0" + (char) 253 + "1" + (char) 253 + "2" + (char) 253 + "3";
	/**
	 * One validation object shared by the Level, Vendor Access Level and Contact Access Level
	 * fields, so all three store the IDs 0 to 3.
	 */
	private DataValidation lvlValidation = new DataValidation(new EDynArray(ids), new EDynArray(lvls));

	/**
	 * constructor
	 */
	public AccessListUtilityVendor() {
		scheduleOptions = null;
	}

	/**
	 * is THIS pane allowed to show at this point in time?
	 * 
	 * @param pane
	 *            - current frame contents pane
	 * @return boolean, yes/no
	 */
	public boolean shouldShowPane(ContentPane pane) {

		return true;
	}

	/**
	 * initialize the content pane
	 */
	public void initContent() {

		setLayout(new BorderLayout());

		add(buildCenterPanel(), BorderLayout.CENTER);

		add(buildBottomPanel(), BorderLayout.SOUTH);

		setTitle("Vendor Access List Utility");
	}

	/**
	 * Build the selection panel
	 * 
	 * @return the built panel
	 */
	private InputPanel buildCenterPanel() {

		// The change listener drives inputValueChanged, which enables the Level field only while
		// this user ID is non-blank.
		aclUserInput = new InputField("Access List User ID", new Validation("S:VERF.USER.ID", "MCU"), 15, true);
		aclUserInput.addInputChangeListener(this);
		aclUserInput.setPreferredWidth(15);

		aclLevelInput = new InputField("Level", lvlValidation, 11, true);
		aclLevelInput.setPreferredWidth(11);
		// Starts disabled because no access-list user ID has been entered yet.
		aclLevelInput.setEnabled(false);

		branchInput = new BranchInputField("Home Branch", 15, true, true, true);

		zipCodeInput = new InputField("Zip Code", new Validation("", "MCU"), 15, true, "Multi", "AccessListUtiity");
		vendTypeInput = new InputField("Vendor Type", new Validation("C:VALID.VEN.TYPES", "MCU"), 15, true, "Multi", "AccessListUtiity");

		vendExcludeList = new JTextField();
		// Disabled so the list can only be changed through the preview dialog.
		vendExcludeList.setEnabled(false);
		vendExcludeList.setName("vendorExcludeList");

		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.FIRST_LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(5, 0, 0, 5);

		gc.gridx = 0;
		gc.weightx = .2;
		JPanel selectPanel = new JPanel(new GridBagLayout());

		JLabel label = new JLabel("Access List user ID");
		selectPanel.add(label, gc);
		label.setLabelFor(aclUserInput);

		gc.weightx = .8;
		gc.gridx++;
		selectPanel.add(aclUserInput, gc);

		label = new JLabel("Level");
		gc.gridx++;
		gc.weightx = .2;
		selectPanel.add(label, gc);
		label.setLabelFor(aclLevelInput);

		gc.weightx = .8;
		gc.gridx++;
		selectPanel.add(aclLevelInput, gc);

		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = .2;

		label = new JLabel("Home Branch");
		selectPanel.add(label, gc);
		label.setLabelFor(branchInput);

		gc.gridx++;
		// Row 0 holds four cells (two labels, two inputs), so the inputs on later rows span three
		// columns to line up with the full row width.
		gc.gridwidth = 3;
		gc.weightx = .8;
		selectPanel.add(branchInput, gc);

		// Gives the city/state table row all the extra vertical space; reset to 0 for the rows
		// after it.
		gc.weighty = 1;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = .2;

		label = new JLabel("City and/or State");
		selectPanel.add(label, gc);

		gc.gridx++;
		gc.gridwidth = 3;
		gc.weightx = .8;
		selectPanel.add(createTable(), gc);

		gc.weighty = 0;
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = .2;

		label = new JLabel("Zip Code");
		selectPanel.add(label, gc);
		label.setLabelFor(zipCodeInput);

		gc.gridx++;
		gc.gridwidth = 3;
		gc.weightx = .8;
		selectPanel.add(zipCodeInput, gc);

		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = .2;

		label = new JLabel("Vendor Type");
		selectPanel.add(label, gc);
		label.setLabelFor(vendTypeInput);

		gc.gridx++;
		gc.gridwidth = 3;
		gc.weightx = .8;
		selectPanel.add(vendTypeInput, gc);

		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = .2;

		label = new JLabel("Vendor Exclude List");
		selectPanel.add(label, gc);
		label.setLabelFor(vendExcludeList);

		gc.gridx++;
		gc.gridwidth = 3;
		gc.weightx = .8;
		selectPanel.add(vendExcludeList, gc);

		JPanel buttonPanel = new JPanel();

		EButton button = new EButton("", "Preview/Exclude");
		button.addActionListener(this);
		button.setMnemonic('p');
		buttonPanel.add(button);

		InputPanel middlePanel = new InputPanel();
		middlePanel.setBorder(BorderFactory.createTitledBorder("Vendor Select"));
		middlePanel.add(selectPanel);
		middlePanel.add(buttonPanel);

		return middlePanel;
	}

	/**
	 * Creates the city/state table.
	 * 
	 * @return container
	 */
	protected JPanel createTable() {

		JPanel p = new JPanel(new BorderLayout());
		EclipseTableColumn[] col = new EclipseTableColumn[2];

		col[0] = TableColumnFactory.createInputTableColumn("City", new Validation("", "MCU"), 35, true, false, true);

		col[1] = TableColumnFactory.createInputTableColumn("State", new Validation("", "MCU"), 10, true, false, true);

		p.setLayout(new BorderLayout());

		cityStateTable = new EclipseTable(col, true, false);
		cityStateTable.setEnterToTabMap();
		// Shows two rows at a time; more city/state pairs can still be entered and are scrolled.
		cityStateTable.setVisibleRowCount(2);
		cityStateTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		cityStateTable.setHelpID("cityStateTable");
		p.add(cityStateTable.getScrollContainer(), BorderLayout.CENTER);

		return p;
	}

	/**
	 * build the "Access List" panel
	 * 
	 * @return the panel
	 */
	private InputPanel buildBottomPanel() {

		userIdInput = new InputField("User ID", new Validation("S:VERF.USER.ID", "MCU"), 15, true);
		userIdInput.addInputChangeListener(this);

		vendACLInput = new InputField("Vendor Access Level", lvlValidation, 11, true);
		vendACLInput.setPreferredWidth(11);

		contACLInput = new InputField("Contact Access Level", lvlValidation, 11, true);
		contACLInput.setPreferredWidth(11);

		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.FIRST_LINE_START;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.weightx = 0;
		gc.weighty = 0;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(5, 0, 0, 5);

		JPanel accessPanel = new JPanel(new GridBagLayout());

		JLabel lbl1 = new JLabel("User ID");
		lbl1.setLabelFor(userIdInput);

		JLabel lbl2 = new JLabel("Contact Access Level");
		lbl2.setLabelFor(contACLInput);

		JLabel lbl3 = new JLabel("Vendor Access Level");
		lbl3.setLabelFor(vendACLInput);

		accessPanel.add(lbl1, gc);
		gc.gridy++;
		accessPanel.add(lbl3, gc);
		gc.gridy++;
		accessPanel.add(lbl2, gc);
		gc.gridy = 0;
		gc.gridx++;
		// The user ID spans two columns with full horizontal weight, while the two level fields
		// below take one column at their preferred width.
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		accessPanel.add(userIdInput, gc);
		gc.gridwidth = 1;
		gc.gridy++;
		gc.weightx = 0;
		accessPanel.add(vendACLInput, gc);
		gc.gridy++;
		accessPanel.add(contACLInput, gc);

		JPanel buttonPanel = new JPanel();

		EButton button = new EButton("", "Update Access");
		button.addActionListener(this);
		button.setMnemonic('u');
		buttonPanel.add(button);

		button = new EButton("", "Remove Access");
		button.addActionListener(this);
		button.setMnemonic('r');
		buttonPanel.add(button);

		InputPanel bottomPanel = new InputPanel();
		bottomPanel.setBorder(BorderFactory.createTitledBorder("Access List Update"));
		bottomPanel.add(accessPanel);
		bottomPanel.add(buttonPanel);

		return bottomPanel;
	}

	/**
	 * enable menus
	 * 
	 * @return boolean
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * build menus
	 * 
	 * @return the menu array for external menus
	 */
	public Component[] getExternalMenus() {

		EMenu[] menus = new EMenu[2];

		// file menu
		menus[0] = new EMenu("File", 'F');
		// An accelerator of 0 is passed for the middle items, while Exit is bound to F12.
		menus[0].addItem("Preview/Exclude", 'P', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Update Access", 'U', 0, this);
		menus[0].addItem("Remove Access", 'R', 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'p', KeyEvent.VK_F12, this);

		// Options menu
		menus[1] = new EMenu("Options", 'O');
		menus[1].addItem("Schedule", 'S', 0, this);

		return menus;
	}

	/**
	 * called when the frame is opened
	 */
	public void frameOpened(EclipseFrameEvent ev) {

	}

	/**
	 * params are set then passed off to AccessListUtilityVendPreview
	 */
	private void previewVendors() {

		if (!buildSelectOptions())
			return;

		// The dialog is modal, so this waits until the preview closes and returns the value it set
		// through setReturnValue.
		String returnVals = EclipseWindowController.showDialog(this, new AccessListUtilityVendPreview(selectOptions), true);

		// A null or empty result leaves the current exclude list untouched.
		if (returnVals != null && returnVals.length() > 0) {

			StringBuilder excludeStr = new StringBuilder();
			// The preview returns this marker when it is saved with no vendor ticked, so the
			// exclude field is cleared to an empty string.
			if (!returnVals.equals("NO_VALUES_SELECTED")) {

				EDynArray vendIDs = new EDynArray(returnVals);

				for (int i = 1; i <= vendIDs.dcount(); i++) {

					// Joins the IDs with commas; for example, three returned IDs A, B and C become
					// "A,B,C".
					if (i > 1)
						excludeStr.append(",");
					excludeStr.append(vendIDs.toString(i));
				}
			}

			vendExcludeList.setText(excludeStr.toString());
		}
	}

	/**
	 * do an action based on user input
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Preview/Exclude")) {
			previewVendors();
		} else if (cmd.equals("Update Access")) {
			updateAccess();
		} else if (cmd.equals("Remove Access")) {
			removeAccess();
		} else if (cmd.equals("Schedule")) {

			EDynArray data = new EDynArray();

			// A later Schedule reopens the scheduler with the previous choice; the first time, it
			// is seeded with the report title only.
			if (scheduleOptions != null) {
				data = scheduleOptions;
			} else {
				data.set(1, 1, "Access List Update");
			}

			ReportPhantomScheduler rps = new ReportPhantomScheduler(data);
			EclipseWindowController.showDialog(this, rps, true);

			// Whatever the scheduler returns becomes the schedule that updateAccess passes to
			// ReportOptions.
			scheduleOptions = new EDynArray(rps.getReturnValue());
		}

	}

	/**
	 * Monitors inputs and takes appropriate action.
	 */
	public void inputValueChanged(InputChangeEvent evt) {

		Object src = evt.getSource();

		// userIdInput also reports changes here but is ignored; only the access-list user controls
		// the Level field.
		if (src.equals(aclUserInput)) {

			if (aclUserInput.getID().trim().length() == 0) {
				// Clearing the level stops a stale value from going out as element 2 once the user
				// ID is blank.
				aclLevelInput.setValue("");
				aclLevelInput.setEnabled(false);
			} else {
				aclLevelInput.setEnabled(true);
			}
		}
	}

	/**
	 * begin the process update access function
	 */
	private void updateAccess() {

		String userId = userIdInput.getID();

		if (userId == null || userId.trim().length() == 0) {

			EclipseOptionPane.showErrorMessage("updateAccess", this, "You must enter a User ID to update the access lists");
			return;
		}

		String vendACL = vendACLInput.getID();
		String contACL = contACLInput.getID();

		// Either level may be blank, but not both.
		if ((vendACL == null || vendACL.trim().length() == 0) && (contACL == null || contACL.trim().length() == 0)) {

			EclipseOptionPane.showErrorMessage("updateAccess", this, "You must enter a Vendor Access List Level or a Contact Access List Level to update the access lists");
			return;
		}

		// build the selection options
		if (!buildSelectOptions())
			return;

		// report parameters start with the lowered select options
		EDynArray rptParams = new EDynArray(selectOptions.lower(1));
		// The job reads these positionally after the select options: user ID, then vendor level,
		// then contact level.
		rptParams.append(userIdInput.getID());
		rptParams.append(vendACLInput.getID());
		rptParams.append(contACLInput.getID());

		ReportOptions rptOpts = new ReportOptions(this, "Update Access List");

		if (scheduleOptions != null) {
			rptOpts.setSchedule(scheduleOptions);
		}

		// The window closes right after the start call, without waiting for the job to finish.
		PhantomExecute.startReport(this, 3, "Update Access List", "ACL.PHR.UPD.VEND.ACL", rptParams, rptOpts, null);

		closeWindow();
	}

	/**
	 * begin the process remove access function
	 */
	private void removeAccess() {

		String userId = userIdInput.getID();

		if (userId == null || userId.trim().length() == 0) {

			EclipseOptionPane.showErrorMessage("removeAccess", this, "You must enter a User ID to remove from access lists");
			return;
		}

		// build the selection options
		if (!buildSelectOptions())
			return;

		// report parameters start with the lowered select options, then the remove flag
		EDynArray rptParams = new EDynArray(selectOptions.lower(1));
		rptParams.append(userIdInput.getID());
		// Blank level slots keep the remove request in the same positions as an update, so the
		// trailing "1" lands in the slot after the contact level.
		rptParams.append(" ");
		rptParams.append(" ");
		rptParams.append("1");

		// No report options are passed, so any schedule chosen under Options applies only to
		// Update Access.
		PhantomExecute.startReport(this, 3, "Remove Access List", "ACL.PHR.UPD.VEND.ACL", rptParams, null, null);

		closeWindow();
	}

	/**
	 * build select options
	 * 
	 * @return false if invalid values exist
	 */
	private boolean buildSelectOptions() {

		// errorcheck for invalid data
		if (aclUserInput.getID().trim().length() == 0 && branchInput.getID().trim().length() == 0 && getCityStateData().dcount() == 0
				&& zipCodeInput.getID().trim().length() == 0 && vendTypeInput.getID().trim().length() == 0) {

			// Reached when the access-list user, branch, city/state rows, zip code and vendor type
			// are all blank; a level or an exclude list on its own does not count.
			EclipseOptionPane.showErrorMessage("previewVendors", this,
					"You must enter at least one value in Vendor Select criteria before executing this function");
			return false;
		}

		// replace commas with 0xfe for exclude list
		EDynArray vendExcludeArray = new EDynArray(vendExcludeList.getText().replaceAll(",", Character.toString((char) 0xfe)));

		// first 7 fields in select options
		selectOptions = new EDynArray();
		// Element positions matter: the preview dialog raises element 7 back into a list to get
		// the excluded IDs, then blanks it before calling its own subroutine.
		selectOptions.set(1, aclUserInput.getID());
		selectOptions.set(2, aclLevelInput.getID());
		selectOptions.set(3, branchInput.getSelectedBranches());
		// Each non-blank city/state row becomes one entry, lowered so that all pairs fit in
		// element 4.
		selectOptions.set(4, getCityStateData().lower(1).toString());
		selectOptions.set(5, zipCodeInput.getID());
		selectOptions.set(6, vendTypeInput.getID());
		// For example, the text "V1,V2" splits into entries V1 and V2, which are lowered into
		// element 7; empty text gives an empty element.
		selectOptions.set(7, vendExcludeArray.lower(1).toString());

		return true;
	}

	/**
	 * Get City and State data from table and convert to a dynamic array
	 * 
	 * @return dynamic array of cityStates
	 */
	private EDynArray getCityStateData() {

		// Counts only kept rows, so entries stay contiguous even when blank table rows lie between
		// filled ones.
		int j = 1;

		EDynArray cityStates = new EDynArray();

		for (int i = 0; i < cityStateTable.getRowCount(); i++) {

			String city = cityStateTable.getIDValueAt(i, 0);
			String state = cityStateTable.getIDValueAt(i, 1);

			// A row is kept if either the city or the state is filled; for example, rows (Dallas,
			// blank), (blank, blank) and (blank, TX) become entries 1 and 2.
			if ((city != null && city.trim().length() > 0) || (state != null && state.trim().length() > 0)) {
				cityStates.append(j, 1, city);
				cityStates.append(j, 2, state);
				j++;
			}
		}

		// Empty when every row is blank, which is how buildSelectOptions tells that no city or
		// state was given.
		return cityStates;
	}
}
