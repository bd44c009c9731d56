package com.obnedor.addon.accesslistutility;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Take in AccessListUtility selection options Display in data table Return list
 * of exclusions
 */
public class AccessListUtilityVendPreview extends ContentPane implements ActionListener {

	private final static Logger LOGGER = Logger.getLogger(AccessListUtilityVendPreview.class);

	private EclipseTable table;
	private EDynArray selectOptions;

	/**
	 * default
	 */
	public AccessListUtilityVendPreview() {
		this(new EDynArray());
	}

	/**
	 * Pass in the select options
	 * 
	 * @param selOptions
	 */
	public AccessListUtilityVendPreview(EDynArray selOptions) {
		selectOptions = selOptions;
	}

	/**
	 * initialize the content pane
	 */
	public void initContent() {

		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.FIRST_LINE_START;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;
		gc.weighty = 1;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.insets = new Insets(5, 0, 0, 5);

		setLayout(new GridBagLayout());
		add(buildCenterPanel(), gc);

		gc.gridy = 1;
		gc.weighty = 0;
		add(buildButtonPanel(), gc);

		gc.gridy = 2;
		gc.weighty = 0;
		add(createStatusBar(), gc);

		setTitle("Access List Utility Vendor Preview");
	}

	/**
	 * build the middle panel
	 * 
	 * @return center panel
	 */
	private Container buildCenterPanel() {

		// columns for vendor select
		EclipseTableColumn[] cols =
				{ TableColumnFactory.createCheckBoxColumn("Exclude", 10), TableColumnFactory.createReadOnlyColumn("Name", false, 35),
						TableColumnFactory.createReadOnlyColumn("Home Branch", false, 5), TableColumnFactory.createReadOnlyColumn("City",
								false, 20), TableColumnFactory.createReadOnlyColumn("State", false, 5), TableColumnFactory.createReadOnlyColumn(
								"Zip Code", false, 10), TableColumnFactory.createReadOnlyColumn("Vendor Type", false, 15),
						TableColumnFactory.createReadOnlyColumn("Level", false, 11) };

		table = new EclipseTable(cols, false);

		// menu items for the table
		EMenuItem[] items = new EMenuItem[2];

		items[0] = new EMenuItem("Detail");
		items[0].addActionListener(this);
		items[0].setParentPane(this);

		items[1] = new EMenuItem("Save Exclusions");
		items[1].addActionListener(this);
		items[1].setParentPane(this);

		// Only "Save Exclusions" is flagged true here; "Detail" is flagged false.
		table.setPopupMenuItems(items, new boolean[] { false, true });

		return table.getScrollContainer();
	}

	/**
	 * build the button panel
	 * 
	 * @return the created panel
	 */
	private JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel();

		EButton button = new EButton("", "Save Exclusions");
		button.addActionListener(this);
		button.setMnemonic('s');
		buttonPanel.add(button);

		button = new EButton("", "Cancel");
		button.addActionListener(this);
		button.setMnemonic('c');
		buttonPanel.add(button);

		return buttonPanel;
	}

	/**
	 * create the status bar for the table
	 * 
	 * @return status bar with the table info in it
	 */
	private JPanel createStatusBar() {
		EclipseStatusBar sbar = new EclipseStatusBar();

		sbar.add(new JLabel(), 10, 1);
		sbar.add(table.getLineInfoComponent(), 7, .25);

		return sbar;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * build menus
	 * 
	 * @return the menu array for external menus
	 */
	public Component[] getExternalMenus() {

		EMenu[] menus = new EMenu[1];

		// file menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Detail", 'E', 'E', this);
		menus[0].addItem("Save Exclusions", 'S', 'S', this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 'x', KeyEvent.VK_F12, this);

		return menus;
	}

	/**
	 * called when the frame is opened
	 */
	public void frameOpened(EclipseFrameEvent ev) {
		display();
	}

	/**
	 * call a subroutine get the list of vendors and display in the table
	 */
	private void display() {

		try {
			// The subroutine takes three arguments: slot 0 returns an error message, slot 1
			// returns the row data and slot 2 carries the select options.
			EclipseSubroutine sbr = new EclipseSubroutine("ACL.VEND.READ", 3);

			// Field 7 holds the exclude list sent in by the caller, one vendor ID per value. It is
			// raised into its own array for the lookups below, then blanked so the read subroutine
			// gets the other criteria without the excludes.
			EDynArray excludeArray = selectOptions.raise(7, 1);
			selectOptions.set(7, " ");

			sbr.setArg(2, selectOptions);
			sbr.call();

			String errorMsg = sbr.getArg(0);

			// An error message is shown but does not stop the method; whatever slot 1 returned is
			// still loaded into the table.
			if (!errorMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("display", this, errorMsg);
			}

			EDynArray displayData = new EDynArray(sbr.getArg(1));

			for (int i = 1; i <= displayData.dcount(); i++) {

				// insert the exclude flag: 1 if the vendor is in the exclude list, otherwise 0
				if (excludeArray.locate(displayData.toString(i, 8), 1) < 0) {
					displayData.insert(i, 1, 0);
				} else {
					displayData.insert(i, 1, 1);
				}

				// Blank level codes are left as they are, because parsing them would throw. A
				// non-numeric code also throws, and the catch below then abandons the whole load.
				if (displayData.toString(i, 8).trim().length() > 0) {
					switch (Integer.parseInt(displayData.toString(i, 8))) {

					case 0:
						displayData.set(i, 8, "No Access");
						break;
					case 1:
						displayData.set(i, 8, "View Only");
						break;
					case 2:
						displayData.set(i, 8, "Review");
						break;
					case 3:
						displayData.set(i, 8, "Full Access");
						break;
					// Codes outside 0..3 are left as the raw number.
					default:
						break;
					}
				}
			}

			table.setData(displayData);
			table.requestFocus();

			// set additional data for all rows where the ID is the vendorID
			int dct = displayData.dcount();
			for (int i = 1; i <= dct; i++) {
				table.setAdditionalData("vendorid", displayData.toString(i, 9), i - 1);
			}
		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine RP.ACL.VEND.READ.", e);
			EclipseOptionPane.showErrorMessage("display", this, "Unable to load the vendor list.");
			closeWindow();
		}
	}

	/**
	 * do an action based on user input
	 */
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();

		// "Cancel" closes the window without setting a return value, so the caller gets no
		// exclusion list back.
		if (cmd.equals("Exit") || cmd.equals("Cancel")) {
			closeWindow();
		} else if (cmd.equals("Search")) {
			table.doSearch(0);
		} else if (cmd.equals("Detail")) {
			detail();
		} else if (cmd.equals("Save Exclusions")) {
			// The return value must be set before the window closes, because the opener reads it
			// once the dialog returns.
			returnExclusions();
			closeWindow();
		}
	}

	/**
	 * get the details of the vendor selected
	 */
	private void detail() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;

		String vendorid = table.getAdditionalData("vendorid", row).toString();
		EclipseWindowController.showDialog(this, new VendorMaint(vendorid), true);
	}

	/**
	 * get all the rows from the table which were marked excluded and parse into 
	 * a dynamic array then put into return value 
	 */
	private void returnExclusions() {

		EDynArray returnIDs = new EDynArray();
		
		for (int row = 0; row < table.getRowCount(); row++) {
			// Column 0 is the Exclude check box that display() filled with 0 or 1.
			if (Tools.uniBoolean(table.getIDValueAt(row, 0))) {
				returnIDs.append(table.getAdditionalData("vendorid", row).toString());
			}
		}
		
		// A marker string is returned instead of an empty value. This lets the caller tell
		// "nothing checked" apart from a window closed without saving.
		if (returnIDs.dcount() == 0)
			setReturnValue("NO_VALUES_SELECTED");
		else
			setReturnValue(returnIDs.toString());
	}

}
