/*
 * Shows a form for picking an existing shipping manifest or starting a new one, and hands the
 * chosen Manifest back through getManifest and getReturnValue. Each input change goes to
 * inputValueChanged, which checks the data: ship via codes must belong to the branch, a ship date
 * a week or more away must be confirmed, and start time may not be after first delivery. Typing
 * NEW in the ID or pressing New shows extra fields for new manifests. OK runs okOK, then getData,
 * which calls the host subroutine, lets the user choose from a table if needed, and closes the
 * window once close_window is set.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.Initials;
import com.obnedor.files.Manifest;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.ManifestValidation;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SelectManifestID extends ContentPane {
	/**
	 * One Validation object is kept and reused; its lookup string is rebuilt when the branch
	 * changes, so the ship via choices follow the current branch.
	 */
	private Validation svia_val;
	private BranchInputField branch;
	private DateInput ship_date;
	private InputField ship_via;
	private InputField manifest_id;
	private InputField driver_field;
	private InputField start_time_field;
	private InputField first_delv_field;
	private NumberInput interval_field;
	/**
	 * Holds start time, first delivery, driver and interval; it stays hidden until the form
	 * switches to new-manifest mode.
	 */
	private InputPanel new_field_panel;

	/**
	 * Stays null until getData finds a manifest or the user picks one from the table.
	 */
	private Manifest manifest;

	/**
	 * Leaves is_new_item and isOpenViewOnly false, from their field defaults.
	 */
	public SelectManifestID() {

	}

	public SelectManifestID(boolean is_new) {
		this(is_new, false);
	}

	/**
	 * initContent reads is_new_item, so the flags must be set here, before the content is built.
	 */
	public SelectManifestID(boolean is_new, boolean isOpenViewOnly) {
		super();
		is_new_item = is_new;
		this.isOpenViewOnly = isOpenViewOnly;
	}

	@Override
	public void initContent() {
		branch = new BranchInputField("branch_input", 15, false);
		branch.addInputChangeListener(this);
		// Defaults to the user's home branch; this must happen before svia_val is built, because
		// that string reads the branch value.
		branch.setValue(UserInformation.getField(Initials.HOME_BRANCH));
		ship_date = new DateInput("ship_date");
		ship_date.addInputChangeListener(this);
		ship_date.setPreferredWidth(15);

		// set validation for ship_via to display ship via codes for
		// branch selected
		svia_val = new Validation("S:VERF.BR.SHIPVIA," + branch.getValue().toString(), "MCU");
		ship_via = new InputField("ship_via", svia_val, -1, true);
		ship_via.addInputChangeListener(this);

		manifest_id = new InputField("manifest_id", new ManifestValidation(), -1, true);
		manifest_id.addInputChangeListener(this);

		InputPanel p = new InputPanel();
		p.add("Manifest ID", manifest_id);
		p.add("Ship Date", ship_date);
		p.add("Ship Branch", branch);
		p.add("Ship Via", ship_via);

		p.setBorder(BorderFactory.createTitledBorder(""));

		new_field_panel = new InputPanel();

		first_delv_field = new InputField("firstime", new TimeValidation(), -1, true);
		first_delv_field.addInputChangeListener(this);
		driver_field = new InputField("driver", new Validation("INITIALS", "MCU"), -1, true);
		driver_field.addInputChangeListener(this);
		start_time_field = new InputField("start time", new TimeValidation(), -1, true);
		start_time_field.addInputChangeListener(this);
		interval_field = new NumberInput("interval");
		// Allows up to three integer places and defaults the interval to 15.
		interval_field.setIntegerPlaces(3);
		interval_field.setValue("15");
		interval_field.addInputChangeListener(this);

		new_field_panel.add("Start Time", start_time_field);
		new_field_panel.add("First Delivery", first_delv_field);
		new_field_panel.add("Driver", driver_field);
		new_field_panel.add("Delivery Interval", interval_field);

		new_field_panel.setBorder(BorderFactory.createTitledBorder(""));
		new_field_panel.setVisible(false);

		JPanel button_panel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		button_panel.add(new EButton("ok", "OK", 'O', this));
		button_panel.add(new EButton("cancel", "Cancel", 'C', this));
		button_panel.add(new EButton("new", "New", 'N', this));

		setLayout(new BorderLayout());
		JPanel temp = new JPanel(new BorderLayout());
		temp.add(p, BorderLayout.NORTH);
		temp.add(new_field_panel, BorderLayout.SOUTH);
		add(temp, BorderLayout.CENTER);
		add(button_panel, BorderLayout.SOUTH);
		// In new mode the ID is fixed at NEW and cannot be edited, so the user cannot switch to a
		// lookup.
		if (is_new_item) {
			manifest_id.setValue("NEW");
			manifest_id.setEditable(false);
			setTitle("Shipping Manifest Queue - New Manifest");
		}
		else {
			setTitle("Shipping Manifest Queue - Select Items");
		}
	}

	/**
	 * Each getter returns the field's stored ID, not its display string; the two are set
	 * separately, as the ship via prefill below shows.
	 */
	public String getShipDate() {
		return ship_date.getID();
	}

	public String getShipVia() {
		return ship_via.getID();
	}

	public String getManifestID() {
		return manifest_id.getID();
	}

	public String getBranch() {
		return branch.getID();
	}

	public String getStartTime() {
		return start_time_field.getID();
	}

	public String getFirstDeliveryTime() {
		return first_delv_field.getID();
	}

	public String getDriver() {
		return driver_field.getID();
	}

	public String getDeliveryTimeInterval() {
		return interval_field.getID();
	}

	/**
	 * Holds "OK" after a manifest is chosen, otherwise CANCEL (an empty string).
	 */
	@Override
	public String getReturnValue() {
		return ret_val;
	}

	public boolean isNewItem() {
		return is_new_item;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		// The changed validation is assigned again so ship_via uses the new branch string.
		if (e.getSource().equals(branch)) {
			svia_val.setValidationString("S:VERF.BR.SHIPVIA," + branch.getValue().toString());
			ship_via.setValidation(svia_val);
		}
		if (e.getSource().equals(manifest_id)) {
			// Any case of NEW switches to new mode; the return skips the later checks for this
			// event.
			if (e.getNewID().equalsIgnoreCase("NEW")) {
				is_new_item = true;
				new_field_panel.setVisible(true);
				repackFrame();
				return;
			}
			else {
				is_new_item = false;
				new_field_panel.setVisible(false);
				repackFrame();
				// ow need to get manifest
				if (!e.getNewID().equals("")) // allow only non-blank to get
					// data.
					getData();
			}
		}
		// Only applies to new manifests. Dates are compared as integers, so with today at N, a
		// date of N-7 or earlier, or N+7 or later, asks for confirmation; N-6 to N+6 passes.
		// Declining puts the old ID back.
		if (e.getSource().equals(ship_date) && manifest_id.getID().equalsIgnoreCase("NEW")) {
			// ask for confirmation when a new manifest's ship date is a week or more away
			int curr_date = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(new Date()));
			int date = Tools.uniInt(e.getNewID());
			String msg = "";
			if (date <= curr_date - 7)
				msg = "Date is over a week ago ! Are you sure you want " + e.getNewDisplayString() + " ?";
			else if (date >= curr_date + 7)
				msg = "Date is over a week in the future ! Are you sure you want " + e.getNewDisplayString() + " ?";

			if (!msg.toString().equals("")) {
				int op = EclipseOptionPane.showConfirmDialog("inputValueChanged", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);
				if (op != EclipseOptionPane.YES_OPTION) {
					ship_date.setID(e.getOldID());
					ship_date.requestFocus();
				}
			}
		}

		// While creating, or before an ID is entered, fills start time, first delivery and
		// interval from the SHIP.VIAS record. Each is copied only when not blank, so the interval
		// default of 15 stays when the record has none.
		if (e.getSource().equals(ship_via) && (manifest_id.getID().equalsIgnoreCase("NEW") || manifest_id.getID().equals(""))) {
			String ship_id = ship_via.getID();
			if (!ship_id.trim().equals("")) {
				EDynArray ship_data = Tools.readRecord("SHIP.VIAS", ship_id, 9);
				if (!ship_data.get(1, 1).toString().trim().equals("")) {
					start_time_field.setDisplayString(ToolsDateTime.convertEclipseTime(ship_data.get(1, 1), true));
					start_time_field.setID(ship_data.toString(1, 1));
				}
				if (!ship_data.get(1, 2).toString().trim().equals("")) {
					first_delv_field.setDisplayString(ToolsDateTime.convertEclipseTime(ship_data.get(1, 2), true));
					first_delv_field.setID(ship_data.toString(1, 2));
				}
				if (!ship_data.get(1, 3).toString().trim().equals("")) {
					interval_field.setValue(ship_data.get(1, 3));
				}
			}
		}
		// ship via must be listed for the branch's territory
		if ((e.getSource().equals(branch) || e.getSource().equals(ship_via)) && !ship_via.getID().toString().equals("")
		&& !branch.getID().toString().equals("")) {
			// Reads the ship via list from field 18 of the branch's TERRITORY record. A negative
			// locate result means the code is not on the list, so it is cleared after the warning.
			String brNo = branch.getID().toString();
			EDynArray validVias = Tools.readRecord("TERRITORY", brNo, 18);
			int svPos = Tools.locate(ship_via.getID().toString(), validVias, 1, 0);
			if (svPos < 0) {
				String svMsg = "WARNING: Ship Via " + ship_via.getID() + " is not valid for this branch.";
				EclipseOptionPane.showErrorMessage("inputValueChanged2", this, svMsg);
				ship_via.setValue("");
			}
		}
		// Equal times are allowed. If start is 600 and first delivery is 540, only the field that
		// just changed goes back to its old ID and display, and gets focus.
		if (e.getSource().equals(start_time_field) || e.getSource().equals(first_delv_field)) {
			String start_val = start_time_field.getID().trim();
			String first_del_val = first_delv_field.getID().trim();
			if (!first_del_val.isEmpty() && !start_val.isEmpty()) {
				if (Tools.uniInt(start_val) > Tools.uniInt(first_del_val)) {
					String old_id = e.getOldID();
					String old_disp = e.getOldDisplayString();
					EclipseOptionPane.showErrorMessage("okOK", this, "First time delivery must be after start time");
					if (e.getSource().equals(start_time_field)) {
						start_time_field.setValue(old_id, old_disp);
						start_time_field.requestFocus();
					}
					else {
						first_delv_field.setValue(old_id, old_disp);
						first_delv_field.requestFocus();
					}
				}
			}
		}
	}

	// ActionListener
	@Override
	public void actionPerformed(ActionEvent e) {
		// ok button clicked
		if (e.getActionCommand().equals("OK")) {
			// getData can still set ret_val back to "" if the user cancels the selection table.
			if (okOK()) {
				ret_val = "OK";
				getData();
			}
		}
		else if (e.getActionCommand().equals("Cancel")) {
			ret_val = "";
			closeWindow();
		}
		else if (e.getActionCommand().equals("New")) {
			// Same as typing NEW, but the ID field is also locked.
			manifest_id.setValue("NEW");
			manifest_id.setEditable(false);
			new_field_panel.setVisible(true);
			repackFrame();
			is_new_item = true;
			ship_date.requestFocus();
		}
	}

	/**
	 * Runs pack directly on the event dispatch thread; from any other thread it is queued with
	 * invokeLater, since Swing work belongs on that thread.
	 */
	private void repackFrame() {
		// pack on the event dispatch thread
		final Runnable doRun = new Runnable() {
			@Override
			public void run() {
				getParentFrame().pack();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			doRun.run();
		}
		else {
			SwingUtilities.invokeLater(doRun);
		}
	}

	private void getData() {
		// The lock keeps calls one at a time. Both an ID change and OK call this method, so once
		// close_window is set, any later call does nothing.
		synchronized (getDataLock) {
			if (close_window) {
				return;
			}
			// Arguments 0 to 3 carry the criteria, 4 returns a single ID, 5 and 6 return open and
			// closed table data, 7 returns an error text, and 8 carries the status.
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.MANIFEST.ID", 9);
			sub.setArg(0, getManifestID()); // manifest_id
			sub.setArg(1, getShipDate()); // ship_date
			sub.setArg(2, getShipVia()); // ship_via
			sub.setArg(3, getBranch()); // branch
			try {
				// The search starts with status "O". The loop runs again only when the user
				// accepts a closed search and status becomes "D"; every other branch clears status
				// or sets close_window.
				String status = "O";
				do {
					sub.setArg(8, status);
					sub.call();
					String err = sub.getArg(7);
					// An error clears the ID and returns at once, which also skips closeWindow, so
					// the form stays open.
					if (!err.equals("")) {
						EclipseOptionPane.showErrorMessage("getData", this, err);
						manifest_id.setValue("");
						manifest_id.requestFocus();
						return;
					}
					String mani_id = sub.getArg(4);
					EDynArray open_tbl_data = new EDynArray(sub.getArg(5));
					EDynArray closed_tbl_data = new EDynArray(sub.getArg(6));
					if (!mani_id.isEmpty()) { // subroutine returned a single manifest id
						manifest_id.setValue(mani_id);
						ret_val = "OK";
						manifest = new Manifest(mani_id, isOpenViewOnly);
						// For a new manifest, the driver, start time, first delivery and interval
						// go into manifest fields 8, 4, 5 and 6.
						if (isNewItem()) {
							// set driver
							manifest.setField(8, getDriver());
							// set start time
							manifest.setField(4, getStartTime());
							// set first delivery time
							manifest.setField(5, getFirstDeliveryTime());
							// set delivery time interval
							manifest.setField(6, getDeliveryTimeInterval());
						}
						close_window = true;
						status = "";
					}
					else if (open_tbl_data.equals("") && status == "O") {
						// no open manifests found for selection criteria - check closed?
						int op = EclipseOptionPane.showConfirmDialog(
								"showClosed",
								this,
								"No open manifests found for the selection criteria entered.\nDo you want to check for closed manifests?",
								getTitle(), EclipseOptionPane.YES_NO_OPTION);
						// Answering yes calls the subroutine again with status "D"; no ends the
						// loop with the form still open.
						if (op == EclipseOptionPane.YES_OPTION) {
							status = "D";
						}
						else {
							status = "";
						}
					}
					else if (open_tbl_data.equals("") && closed_tbl_data.toString().equals("")) {
						// no open or closed manifests found
						EclipseOptionPane.showErrorMessage("getData2", this, "No Open or Closed Manifests found!");
						status = "";
					}
					else {
						// get user to select manifest to use
						ManifestSelectionTable table = new ManifestSelectionTable(open_tbl_data, closed_tbl_data, this);
						// The dialog returns "" on cancel, which also cancels this window, or
						// "selected" when the user picks a row.
						String s = EclipseWindowController.showDialog(this, table, true);
						if (s.equals("")) {
							// cancel this window if nothing selected
							ret_val = "";
							close_window = true;
						}
						else if (s.equals("selected")) {
							String mid = table.getSelectedID();
							// A blank selection leaves the form open and ends the loop.
							if (!mid.equals("")) {
								manifest_id.setValue(mid);
								manifest = new Manifest(mid, isOpenViewOnly);
								ret_val = "OK";
								close_window = true;
							}
						}
						status = "";
					}
				} while (!status.isEmpty() && !close_window);
			}
			catch (Exception ex) {
				// Any failure is only logged; ret_val and close_window keep whatever value they
				// had.
				LOGGER.error("Failed to complete call to subroutine JAVA.GET.MANIFEST.ID.", ex);
			}
		}
		// closeWindow is called after the lock has been released.
		if (close_window)
			closeWindow();
	}

	public Manifest getManifest() {
		return manifest;
	}

	/**
	 * Checks run in order and the first match decides. A new manifest needs branch, ship date,
	 * ship via, start and first delivery times, and either an interval or the user's consent to
	 * none. A lookup needs a branch once any criterion is entered.
	 */
	private boolean okOK() {
		// if new create, and one of branch, ship date or ship via blank
		if (manifest_id.getID().equalsIgnoreCase("NEW") && (branch.getID().equals("") || ship_date.getID().equals("") || ship_via.getID().equals(""))) {
			EclipseOptionPane.showErrorMessage("okOK", this, "Please enter a branch, a ship date and a ship via for new manifest creation");
			// Focus goes to the first blank field, checked in the order ship date, ship via,
			// branch.
			if (ship_date.getID().equals(""))
				ship_date.requestFocus();
			else if (ship_via.getID().equals(""))
				ship_via.requestFocus();
			else if (branch.getID().equals(""))
				branch.requestFocus();
			return false;
		}
		else if (manifest_id.getID().equalsIgnoreCase("NEW") && (start_time_field.getID().equals("") || first_delv_field.getID().equals(""))) {
			// check for new field
			EclipseOptionPane.showErrorMessage("okOK1", this, "Please enter start time and first delivery time for new manifest creation");
			start_time_field.requestFocus();
			return false;
		}
		else if (manifest_id.getID().equalsIgnoreCase("NEW") && interval_field.getID().equals("")) {
			// if new mani, then validate interval value.
			int opt = EclipseOptionPane.showConfirmDialog("okOK2", this,
					"Warning - an interval of 0 will mean no automatic recalculating of\n"
					+ "delivery times if stops/times changed. Do you want ot continue?"
					, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);
			// A blank interval passes only if the user confirms the warning.
			if (opt != EclipseOptionPane.YES_OPTION) {
				interval_field.requestFocus();
				return false;
			}
		}
		else if (!(manifest_id.getID().equals("") && branch.getID().equals("") && ship_date.getID().equals("") && ship_via.getID().equals(""))) {
			// Reached when at least one of ID, branch, date or ship via is filled in.
			if (branch.getID().equals("")) {
				EclipseOptionPane.showErrorMessage("okOK3", this, "Please enter a branch !");
				branch.requestFocus();
				return false;
			}
		}
		else {
			// nothing entered, do nothing.
			manifest_id.requestFocus();
			// When all four are blank, OK does nothing and focus returns to the ID field.
			return false;
		}
		return true;
	}

	// private member vars
	private String ret_val = CANCEL;
	private boolean is_new_item;
	private boolean isOpenViewOnly = false;

	/**
	 * Set once a result is final and never cleared in this pane, so getData stops after the first
	 * success or cancel.
	 */
	private boolean close_window = false;
	private Object getDataLock = new Object();
	public static final String OK = "OK";
	public static final String CANCEL = "";
	private static final Logger LOGGER = Logger.getLogger(SelectManifestID.class);
}
