/*
 * Maintains MSDS sheet records in the MSDS.SHEETS file through a Swing screen. A sheet ID typed
 * into sheet_input is loaded with the JAVA.GET.MSDS subroutine into msds_sheet, a dynamic array.
 * Its attributes 1 to 6 hold the sheet number, description, web address, effective dates, comments
 * and cross-references, and loadData copies them into the input fields and the date table. Edits
 * in fields, table rows, comments and cross-references all set the shared changed flag.
 * windowCloseAllowed checks that flag before any switch to another record, a new record or
 * closing, and offers to save; saveData validates the fields and writes the record back. Buttons
 * and menu items reach the actions only through the command strings matched in actionPerformed.
 */
package com.obnedor.maintenance.product;

import com.obnedor.Authorization;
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
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.util.WebUtil;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class MSDSMaintenance extends ContentPane implements ActionListener, TableInputChangeListener,
		InputChangeListener, TableRowListener {

	/**
	 * Only records that a new sheet is wanted: msds_id stays empty, msds_sheet stays null and
	 * setViewOnly is not called, so frameOpened later calls createNewMSDS to generate the ID.
	 */
	public MSDSMaintenance(boolean create_new) {
		new_item = create_new;
	}

	/**
	 * Opens an empty, editable screen with no record data, so the user starts by entering a sheet
	 * ID.
	 */
	public MSDSMaintenance() {
		this("", null, false);
	}

	public MSDSMaintenance(final String MSDS_ID, final EDynArray MSDSData, boolean v_only) {
		this(MSDS_ID, MSDSData, v_only, false);
	}

	/**
	 * orig_msds_id keeps the ID passed in, even after msds_id changes; getExternalMenus uses it to
	 * decide whether Next Item is allowed. A security level of 1 for MSDS.MAINT forces view-only
	 * whatever v_only says.
	 */
	public MSDSMaintenance(String MSDS_ID, EDynArray MSDSData, boolean v_only, boolean has_image) {
		msds_sheet = MSDSData;
		msds_id = MSDS_ID;
		orig_msds_id = MSDS_ID;
		view_only = v_only;
		imageAttached = has_image;
		sec_level = Authorization.getLevel("MSDS.MAINT");
		if (sec_level == 1) {
			// Security level 1 is view only
			view_only = true;
		}
		setViewOnly(view_only);
	}

	/**
	 * Action listener for the buttons / menu items.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Commands are matched by exact text, so each menu item label and button action command
		// ("New", "Link") must equal one of these strings; any other command is ignored.
		if (ev.getActionCommand().equals("New")) {
			createNewMSDS();
		} else if (ev.getActionCommand().equals("External References")) {
			loadXRefScreen();
		} else if (ev.getActionCommand().equals("Products")) {
			getProductList();
		} else if (ev.getActionCommand().equals("Comments")) {
			getComments();
		} else if (ev.getActionCommand().equals("Delete")) {
			deleteRecord();
		} else if (ev.getActionCommand().equals("Save")) {
			saveData();
		} else if (ev.getActionCommand().equals("Exit")) {
			closeWindow();
		} else if (ev.getActionCommand().equals("Next Item")) {
			nextItem();
		} else if (ev.getActionCommand().equals("Link")) {
			linkToWWW();
		}
	}

	protected void nextItem() {
		// Nothing is cleared unless windowCloseAllowed returns true, meaning there were no
		// changes, the user discarded them, or a save succeeded.
		if (windowCloseAllowed()) {
			changed = false;
			new_label.setText("");
			datetable.setData(new EDynArray(""));
			www_input.setValue("");
			description_input.setValue("");
			msds_input.setValue("");
			// The ID field is enabled again and the screen goes back to ID-only mode, so the next
			// record is chosen by typing an ID, which triggers inputValueChanged.
			EclipseThreadHelper.threadsafeEnable(sheet_input, true);
			sheet_input.setValue("");
			sheet_input.requestFocus();
			sheet_input.resetIDFieldState();
			setHasImages(false);
			setActiveID("MSDS_ID", "");
			setIDOnly(true);
		}
	}

	/*
	 * Shows the list of products for the current MSDS.
	 */
	protected void getProductList() {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.MSDS.GET.PRODUCT.LIST", 2);
			sbr.setArg(0, msds_id);
			sbr.call();
			String prds = sbr.getArg(1);
			if (!prds.equals("")) {
				prds = prds.replace('\u00FD', '\n');
				TextAreaInput product_area = new TextAreaInput("products", 5, 50);
				product_area.setDisplayString(prds);
				product_area.setEditable(false);
				JPanel panel = new JPanel(new BorderLayout(5, 0));
				panel.add(new JLabel(""), BorderLayout.WEST);
				panel.add(product_area, BorderLayout.CENTER);
				EclipseOptionPane.showConfirmDialog("getProductList1", this, panel, title,
						EclipseOptionPane.OK_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
			} else {
				EclipseOptionPane.showErrorMessage("getProductList2", this, "No products found!");
			}
		} catch (Exception ue) {
			// A failed call is only logged; the user sees no dialog.
			LOGGER.error("Failed to complete call to subroutine JAVA.MSDS.GET.PRODUCT.LIST.", ue);
		}
	}

	/*
	 * Shows the external references screen for the current MSDS.
	 */
	private void loadXRefScreen() {
		// Does nothing until a record has been loaded or created. Attribute 6 holds the
		// cross-references; they are compared by string form after the dialog returns, and changed
		// is set only when they differ.
		if (msds_sheet != null) {
			ProductXRefMaint prodXRefMaint = new ProductXRefMaint(msds_sheet.get(6), view_only);
			EclipseWindowController.showDialog(this, prodXRefMaint, true);
			if (!prodXRefMaint.getXRef().toString().equals(msds_sheet.get(6).toString())) {
				msds_sheet.set(6, prodXRefMaint.getXRef());
				changed = true;
			}
		}
	}

	/*
	 * Deletes the specified record.
	 */
	protected void deleteRecord() {
		// Without an active ID there is nothing to delete. Only an explicit NO answer cancels the
		// delete.
		if (msds_id.equals(""))
			return;
		int ret = EclipseOptionPane.showConfirmDialog("deleteRecord1", this, "Are you sure you want to delete this item?", "Confirm Delete", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ret == EclipseOptionPane.NO_OPTION)
			return;
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.DELETE.MSDS.ID", 2);
			sbr.setArg(0, msds_id);
			sbr.call();
			String msg = sbr.getArg(1);
			if (!msg.equals("")) {
				msg = msg.replace('\u00FE', '\n');
				EclipseOptionPane.showErrorMessage("deleteRecord2", this, msg);
				return;
			}
		} catch (Exception ue) {
			LOGGER.error("Failed to complete call to subroutine JAVA.DELETE.MSDS.ID.", ue);
			EclipseOptionPane.showErrorMessage("deleteRecord3", this, "The item could not be deleted.");
			return;
		}
		// changed is cleared before nextItem so that windowCloseAllowed does not offer to save the
		// record that was just deleted.
		changed = false;
		nextItem();
	}

	protected void linkToWWW() {
		// Opens whatever text is in the web address field, with no check that it is a valid
		// address.
		WebUtil.startBrowser(null, www_input.getID());
	}

	protected void createNewMSDS() {
		if (!windowCloseAllowed()) {
			return;
		}
		// The ID is generated rather than typed. changed is set at once, so leaving the new record
		// prompts a save even if nothing was entered.
		msds_id = Tools.getNewID("NEXT.MSDS.ID", "", "", "MSDS.SHEETS", true);
		sheet_input.setValue(msds_id);
		msds_input.setValue("");
		description_input.setValue("");
		www_input.setValue("");
		datetable.clearTable();
		changed = true;
		new_item = true;
		new_label.setText("New Item");
		setTitle("MSDS Maintenance - " + msds_id);
		setIDOnly(false);
		// Disable the ID field since they can't enter one any more ( it is
		// generated ).
		EclipseThreadHelper.threadsafeEnable(sheet_input, false);
		setActiveID("MSDS_ID", msds_id);
		setHasImages(false);
		msds_input.requestFocus();
		// A fresh empty array replaces any earlier record, so saveData reads empty comments and
		// cross-references for attributes 5 and 6.
		msds_sheet = new EDynArray();
	}

	/*
	 * Returns a list of all the non-empty dates on the table.
	 */
	private EDynArray getTableData() {
		// Each non-blank cell in column 0 is appended as a new value of attribute 1, skipping
		// blanks. For example, rows "A", "" and "B" give two values.
		EDynArray data = new EDynArray();
		for (int row = 0; row < datetable.getRowCount(); row++) {
			String val = datetable.getIDValueAt(row, 0);
			if (val.length() > 0) {
				data.set(1, -1, val);
			}
		}
		return data;
	}

	/*
	 * Saves the msds data to the database.
	 *
	 * @returns true if data was successfully saved, false otherwise.
	 */
	protected boolean saveData() {
		EDynArray output = new EDynArray();
		// The checks run in order, and the first one that fails shows its message, focuses the
		// field at fault and returns false. windowCloseAllowed passes that false back, so the
		// window stays open.
		if (msds_id.equals("")) {
			EclipseOptionPane.showErrorMessage("saveData1", this, "No Active MSDS ID.", "Error");
			if (sheet_input.isEnabled())
				sheet_input.requestFocus();
			return false;
		}
		if (msds_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("saveData2", this, "You must enter a sheet number.");
			msds_input.requestFocus();
			return false;
		}
		if (description_input.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("saveData3", this, "You must enter a description.");
			description_input.requestFocus();
			return false;
		}
		// At least one non-blank effective date is required; blank table rows do not count.
		if (getTableData().dcount(1) == 0) {
			EclipseOptionPane.showErrorMessage("saveData4", this, "You must enter an effective date.");
			datetable.requestFocus();
			return false;
		}
		// The record layout written here must match the attribute numbers that loadData and the
		// other dialogs read: 1 sheet number, 2 description, 3 web address, 4 dates, 5 comments, 6
		// cross-references.
		output.set(1, msds_input.getID());
		output.set(2, description_input.getID());
		output.set(3, www_input.getID());
		output.set(4, getTableData());
		output.set(5, msds_sheet.get(5));
		// save XRef EDyn
		output.set(6, msds_sheet.get(6));
		Tools.writeRecord("MSDS.SHEETS", msds_id, output);
		// changed and the "New Item" label are cleared only after writeRecord returns.
		changed = false;
		new_label.setText("");
		return true;
	}

	/*
	 * Shows the comments for the current MSDS and lets them be edited.
	 */
	protected void getComments() {
		TextAreaInput comment_area = new TextAreaInput("comments", 5, 50);
		// Attribute 5 holds the comments. The text area is disabled in view-only mode, so the
		// dialog then only displays them.
		String orig_cmt = msds_sheet.get(5).toString();
		comment_area.setID(orig_cmt);
		comment_area.setEnabled(!view_only);
		JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.add(new JLabel(""), BorderLayout.WEST);
		panel.add(comment_area, BorderLayout.CENTER);
		int result = EclipseOptionPane.showConfirmDialog("getComments", this, panel, title,
				EclipseOptionPane.OK_CANCEL_OPTION, EclipseOptionPane.PLAIN_MESSAGE);
		// Only OK with text that differs from the original updates attribute 5 and sets changed;
		// Cancel or unchanged text leaves the record alone.
		if (result == EclipseOptionPane.OK_OPTION) {
			comment = comment_area.getID();
			if (!comment.equals(orig_cmt)) {
				msds_sheet.set(5, comment);
				changed = true;
			}
		}
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		int row = ev.getRow();
		// A duplicate date puts the cell's old ID and display values back, and changed is not set.
		// A valid edit re-sorts the table with tsd and sets changed.
		if (isDuplicateDate(row)) {
			datetable.setIDValueAt(ev.getOldID(), row, 0, false);
			datetable.setDisplayValueAt(ev.getOldDisplayString(), row, 0, false);
		} else {
			// Sort the table
			datetable.setSort(tsd);
			changed = true;
		}
	}

	/*
	 * Checks to see if the date on a row is a duplicate of one of the dates on
	 * another row.
	 */
	private boolean isDuplicateDate(int row_changed) {
		String new_date = datetable.getIDValueAt(row_changed, 0);
		// Blank dates never count as duplicates. Values are compared as exact ID strings against
		// every other row.
		if (new_date.length() > 0) {
			for (int row = 0; row < datetable.getRowCount(); row++) {
				if (row != row_changed) {
					String check_date = datetable.getIDValueAt(row, 0);
					if (new_date.equals(check_date)) {
						// The row number is shown 1-based: a match on row index 2 is reported as
						// line # 3.
						EclipseOptionPane.showErrorMessage("isDuplicateDate", this,
								"This date already exists on line # " + (row + 1));
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When the MSDS Sheet ID field is changed, the new MSDS Sheet is read from
	 * MSDS.SHEETS. When any other field is changed the changed flag is set.
	 */
	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		// A change to the sheet ID loads another record. A change to any other registered field
		// only sets changed.
		if (ev.getSource().equals(sheet_input)) {
			// If the user cancels the save prompt, the old ID is put back and the current record
			// stays loaded.
			if (!windowCloseAllowed()) {
				sheet_input.setValue(ev.getOldID());
				return;
			}
			msds_id = ev.getNewID();
			// Argument 0 takes the ID, argument 1 returns the record and argument 2 returns
			// whether images are attached. On failure an empty record with no images is used.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.GET.MSDS", 3);
			subr.setArg(0, msds_id);
			Boolean has_image = false;
			try {
				subr.call();
				msds_sheet = new EDynArray(subr.getArg(1));
				has_image = Tools.uniBoolean(subr.getArg(2));
			} catch (Exception ue) {
				LOGGER.error("Failed to complete call to subroutine JAVA.GET.MSDS.", ue);
				msds_sheet = new EDynArray();
				has_image = false;
			}
			setActiveID("MSDS_ID", msds_id);
			setHasImages(has_image);
			// An empty record, which covers an unknown ID or a failed call, leaves the fields
			// untouched, beeps and keeps focus on the ID field for another try.
			if (msds_sheet != null && !msds_sheet.toString().equals("")) {
				loadData();
			} else {
				Toolkit.getDefaultToolkit().beep();
				sheet_input.requestFocus();
			}
		} else {
			changed = true;
		}
	}

	/**
	 * Asks to save the data if changed.
	 *
	 * @return true if data has been saved or it was not changed, false
	 *         otherwise (choose to cancel.)
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (changed) {
			// NO discards the edits by clearing changed and msds_id. YES allows the close only if
			// saveData succeeds. Any other answer keeps the window open.
			int ret_val = EclipseOptionPane.showSaveDialog("saveMSDSMaint", this);
			if (ret_val == EclipseOptionPane.NO_OPTION) {
				// Clear out the data
				changed = false;
				msds_id = "";
				return true;
			} else if (ret_val == EclipseOptionPane.YES_OPTION) {
				return saveData();
			}
			return false;
		}
		return true;
	}

	/**
	 * Return value passed back is the MSDS ID followed by the display string
	 * values of the msds sheet#, description, the www info and the effective
	 * dates.
	 */
	@Override
	public String getReturnValue() {
		// An empty result is returned while there are unsaved changes, as well as when there is no
		// active ID.
		if (changed) {
			return "";
		}
		if ((msds_id != null) && (!msds_id.equals(""))) {
			return (msds_id + "\u00fd" + msds_input.getDisplayString() + "\u00fd" + description_input.getDisplayString()
					+ "\u00fd" + www_input.getID() + "\u00fd"
					+ Tools.lower(Tools.lower(datetable.getData())));
		} else {
			return ("");
		}
	}

	public String getMSDSID() {
		return msds_id;
	}

	/**
	 * Returns true indicating that and external menu will be used.
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns the menus for the MSDS maintenance window.
	 */
	@Override
	public Component[] getExternalMenus() {
		// The menu is rebuilt on each call. New is disabled whenever msds_sheet is non-null, which
		// covers a record passed in, a record loaded or a record already created.
		menu = new EMenu[1];
		menu[0] = new EMenu("File", 'F', this, this);
		EMenuItem item = menu[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this, true, false);
		if (msds_sheet != null) {
			item.setEnabled(false);
		}
		item.setVerifyInputWhenFocusTarget(false);
		item = menu[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, false, false);
		// Next Item is disabled when the screen was opened on a given ID in view-only mode.
		if (!orig_msds_id.isEmpty() && view_only) {
			item.setEnabled(false);
		}
		menu[0].addSeparator();
		menu[0].addItem("External References", KeyEvent.VK_E, 0, this, true, true);
		menu[0].addItem("Products", KeyEvent.VK_P, 0, this, true, true);
		menu[0].addItem("Comments", KeyEvent.VK_C, 0, this, true, true);
		menu[0].addSeparator();
		menu[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this, true, true);
		menu[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this, true, true);
		menu[0].addSeparator();
		menu[0].addItem("Exit", KeyEvent.VK_F9, 0, this, false, false);
		return menu;
	}

	@Override
	public void frameOpened(EclipseFrameEvent ev) {
		// Set the field to be ID only now that we are shown
		setIDOnly(true);
		// Allow images to be attached
		setImageIndexingAllowed(true);
		// The base screen is given the active ID and image flag from the constructor. Then the
		// screen either generates a new record or shows the record passed in, if there is one.
		setActiveID("MSDS_ID", msds_id);
		setHasImages(imageAttached);
		if (new_item) {
			createNewMSDS();
		} else {
			if (msds_sheet != null) {
				loadData();
			}
		}
	}

	private void loadData() {
		// Attributes 1 to 3 fill the input fields. Attribute 4 goes through Tools.raise before
		// becoming the table data.
		msds_input.setValue(msds_sheet.get(1).toString());
		description_input.setValue(msds_sheet.get(2).toString());
		www_input.setValue(msds_sheet.get(3).toString());
		datetable.setData(new EDynArray(Tools.raise(msds_sheet.get(4))));
		setTitle("MSDS Maintenance - " + sheet_input.getID());
		// setIDOnly(false) unlocks the detail fields, so setViewOnly is applied again afterwards
		// to keep the view-only lock in place.
		setIDOnly(false);
		setViewOnly(view_only);
		// Disable the ID field once a record has been read.
		EclipseThreadHelper.threadsafeEnable(sheet_input, false);
		new_label.setText("");
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());
		// The sheet ID is checked against the VERF.MSDS.ID validation. It is made read-only here
		// when the constructor was given both an ID and record data.
		sheet_input = new InputField("sheet", new Validation("S:VERF.MSDS.ID", "MCU"), 15, true);
		if (msds_id != null) {
			sheet_input.setValue(msds_id);
		}
		// Disable the ID field once a record has been read in
		if (msds_id != null && msds_sheet != null) {
			sheet_input.setEditable(false);
		}
		sheet_input.addInputChangeListener(this);
		sheet_input.setAsInitialIDField(true);
		sheet_input.setPreferredWidth(15);
		msds_input = new InputField("msds", new Validation("", "MCU"), 15, false);
		// Components registered with addViewOnlyComponent and addIDOnlyComponent are switched by
		// setViewOnly and setIDOnly, so a new editable control must be registered here to follow
		// those modes.
		addViewOnlyComponent(msds_input);
		addIDOnlyComponent(msds_input);
		msds_input.addInputChangeListener(this);
		description_input = new InputField("description",new Validation(), 50, true);
		description_input.addInputChangeListener(this);
		addViewOnlyComponent(description_input);
		addIDOnlyComponent(description_input);
		www_input = new InputField("url", new Validation(), 100, true);
		www_input.setPreferredWidth(20);
		www_input.addInputChangeListener(this);
		addViewOnlyComponent(www_input);
		addIDOnlyComponent(www_input);

		EButton new_button = new EButton("newSheet","New Sheet");
		new_button.setMnemonic('N');
		new_button.setActionCommand("New");
		new_button.addActionListener(this);
		new_button.setMargin(new Insets(2, 3, 2, 3));
		new_button.setVerifyInputWhenFocusTarget(false);
		new_button.setFocusable(false);
		addViewOnlyComponent(new_button);

		EButton new_link = new EButton("wwwLink","Link");
		new_link.setMnemonic('L');
		new_link.setActionCommand("Link");
		new_link.addActionListener(this);
		new_link.setMargin(new Insets(2, 3, 2, 3));
		new_link.setVerifyInputWhenFocusTarget(false);
		new_link.setFocusable(false);
		// After both setFocusable calls the link button ends up focusable. It is not registered
		// for view-only mode, so links still open in view-only screens.
		new_link.setFocusable(true);
		new_link.setEnabled(true);

		FlowLayout flt = new FlowLayout(FlowLayout.LEFT);
		flt.setVgap(0);
		flt.setHgap(5);
		JPanel buttonPanel = new JPanel(flt);
		buttonPanel.add(new_button);

		JPanel idpanel = new JPanel(new BorderLayout());
		JLabel lbl = new JLabel("Sheet ID ");
		lbl.setLabelFor(sheet_input);
		idpanel.add(sheet_input);
		idpanel.add(lbl, BorderLayout.WEST);
		idpanel.add(sheet_input, BorderLayout.CENTER);
		idpanel.add(buttonPanel, BorderLayout.EAST);

		JPanel wwwpanel = new JPanel(new BorderLayout());
		wwwpanel.add(www_input);
		wwwpanel.add(new_link, BorderLayout.EAST);

		InputPanel toppanel = new InputPanel();
		toppanel.add(idpanel);
		toppanel.add(new JSeparator(SwingConstants.HORIZONTAL));
		toppanel.add("MSDS Sheet #  ", 'M', msds_input);
		toppanel.add("Description  ", description_input);
		toppanel.add("WWW Address  ", wwwpanel);
		toppanel.setBorder(BorderFactory.createTitledBorder(""));
		EclipseTableColumn[] datecolumn = new EclipseTableColumn[1];
		datecolumn[0] = TableColumnFactory.createDateColumn("Effective Date", true);
		datetable = new EclipseTable(datecolumn, true, false);
		// Sorts column 0, the effective date. inputValueChanged and tableRowChanged apply this
		// same descriptor again after edits.
		tsd = new TableSortDescriptor();
		tsd.setSortValue(0, 1);
		datetable.setSortOnChange(true);
		datetable.addTableInputChangeListener(this);
		datetable.addTableRowListener(this);
		datetable.setHelpID("MSDSTable");
		addViewOnlyComponent(datetable);
		addIDOnlyComponent(datetable);
		JPanel bottompanel = new JPanel(new BorderLayout());
		bottompanel.add(datetable.getScrollContainer(), BorderLayout.CENTER);
		JLabel label = new JLabel("Effective Dates");
		label.setLabelFor(datetable);
		label.setDisplayedMnemonic('E');
		bottompanel.setBorder(new LabelBorder(this, label, 2));
		EclipseStatusBar sb = new EclipseStatusBar();
		JLabel status = new JLabel();
		status.setForeground(Color.red);
		// The left half of the status bar shows "View Only" and the right half shows new_label,
		// which createNewMSDS, nextItem, saveData and loadData update.
		if (view_only) {
			status.setText("View Only");
		}
		sb.add(status, 0.5);
		new_label = new JLabel("");
		if (new_item) {
			new_label.setText("New Item");
		}
		new_label.setForeground(Color.red);
		sb.add(new_label, 0.5);
		this.setComponentAfter(sheet_input, msds_input);
		add(toppanel, BorderLayout.NORTH);
		add(bottompanel, BorderLayout.CENTER);
		add(sb, BorderLayout.SOUTH);
		pack();
		setTitle("MSDS Maintenance");
	}

	@Override
	public void tableRowChanged(TableRowEvent tableRowEvent) {
		// Deleting a row sets changed. Other row events only re-sort, so adding an empty row does
		// not count as a change on its own.
		if (tableRowEvent.getType() == TableRowEvent.ROW_DELETED) {
			changed = true;
		} else {
			// Sort the table
			datetable.setSort(tsd);
		}

	}

	/**
	 * An empty string means no active record; saveData, deleteRecord and getReturnValue test for
	 * it with equals("").
	 */
	protected String msds_id = "";
	protected String orig_msds_id = "";
	protected String comment = "";
	protected int datecount;
	protected EMenu[] menu;
	protected boolean view_only;
	/**
	 * Set by edits in any field, table, comment or cross-reference dialog, and by createNewMSDS.
	 * It is cleared only after a save, a delete, a discard in windowCloseAllowed or nextItem.
	 */
	protected boolean changed;
	protected boolean new_item = false;
	protected JLabel new_label;
	protected InputField sheet_input, msds_input, description_input,	www_input;
	protected EclipseTable datetable;
	private TableSortDescriptor tsd;
	/**
	 * Null until a record is passed in, loaded or created. Attributes 5 and 6 are edited in place
	 * by getComments and loadXRefScreen and later written back by saveData.
	 */
	protected EDynArray msds_sheet;
	/**
	 * The level granted for MSDS.MAINT; a value of 1 forces view-only in the constructor.
	 */
	protected int sec_level;
	protected boolean imageAttached;

	private static final Logger LOGGER = Logger.getLogger(MSDSMaintenance.class);
}
