/*
 * Shows a queue of remote authorization requests in a table and lets the user grant a requested
 * key or remove log entries. A header of user/group, auth key and date inputs feeds update(),
 * which sends them to the host subroutine REMOTE.AUTH.GET.DATA and loads the returned rows into
 * the table. It also stores a USER_IDS list of per-row user IDs alongside them. grantAuthKey() and
 * clearLogEntry() read the selected rows, including that USER_IDS data, so they depend on an
 * earlier load. The static logRemoteRequest() lets other code record a request on the host in the
 * background.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.files.Initials;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 
 * Application Queue for Remote Authorization requests. The queue holds requests
 * for the resource 'Remote Authorization' that can be added to user 
 * records.
 *
 */
public class RemoteAuthorizationRequestQueue extends ContentPane {

	/**
	 * Only the pane title is passed to ContentPane here; the widgets themselves are built later in
	 * initContent().
	 */
	public RemoteAuthorizationRequestQueue() {
		super("Remote Authorization Request Queue");
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	private JPanel createHeader() {
		// Single-row grid that receives the four labelled input panels added below; the Update
		// button is placed beside it, outside this grid.
		JPanel inputs = new JPanel(new GridLayout(1, 5));

		// Validation for the users field, offering the two modes named in getValidationModes().
		Validation userValidation = new Validation("S:VERF.MESSAGE.ID,1", "CALL SEL.CONV.INITIALS") {

			@Override
			public String[] getValidationModes() {
				return new String[] { "Personal Groups", "Valid Message IDs" };
			}

			@Override
			public int getDefaultHelpMode() {
				// The current mode is converted with Tools.uniInt and compared with the two modes:
				// a mode of 0 gives 0+1=1, which is less than 2, so 1 is returned; a mode of 1
				// gives 2>=2, so 0 is returned.
				if ((Tools.uniInt(getValidationMode()) + 1) >= this.getValidationModes().length) { return 0; }
				return 1;
			}
		};
		// Users/groups input whose value getter is overridden so that any entry owning a
		// distribution list is replaced by that list's members before the value is returned.
		inputUsers = new InputField("select_users", userValidation, -1, true, "Users/Groups", "REMOTE.USER.LIST") {

			@Override
			public EDynArray internalGetValue() {
				// Every selected entry is expanded. Entries without a distribution list are kept
				// as they were entered.
				EDynArray value = super.internalGetValue();

				//Convert the Initial IIDs with values from VERF
				EDynArray distList = new EDynArray();
				// expanded records whether any entry had a distribution list; ct counts the
				// entries written to distList, so each one goes to the next position.
				boolean expanded = false;
				int ct = 0;
				int n = value.dcount(1);
				for (int j = 1; j <= n; j++) {
					String toUser = value.get(1, j).toString();
					Initials initials = new Initials(toUser);

					//new initials object with any VERF beneath
					EDynArray members = initials.getField(Initials.DISTRIBUTION_LIST);
					// Example: entries AB (list holding X and Y) and CD (no list) give distList X,
					// Y, CD with ct = 3 and expanded = true.
					if (members.length() > 0) {
						expanded = true;
						int mc = members.dcount(1);
						for (int m = 1; m <= mc; m++) {
							distList.set(1, ++ct, members.get(1, m).toString());
						}
					} else {
						distList.set(1, ++ct, toUser);
					}
				}

				// When no entry has a distribution list, the raw entered value is
				// returned unchanged and multi_display is left alone.
				if (expanded) {
					EDynArray displayStrings = new EDynArray();
					EDynArray ids = new EDynArray();
					for (int i = 1; i <= ct; i++) {
						String userId = distList.get(1, i).toString();
						ids.set(i, userId);
					}

					// Converts every collected ID in a single host call; ids carries one ID per
					// attribute, and the converted array is read back from the same argument.
					EclipseSubroutine subr = new EclipseSubroutine("JAVA.SEL.CONV.INITIALS", 1);
					subr.setArg(0, ids);
					try {
						subr.call();
					} catch (SessionException e) {
						LOGGER.error("Failed to complete call to subroutine JAVA.SEL.CONV.INITIALS.", e); 
					}

					EDynArray conv = new EDynArray(subr.getArg(0));
					for (int i = 1; i <= ct; i++) {
						// The first value of each attribute becomes the display text for the
						// matching ID, so the display order follows distList order.
						String userDisplay = conv.get(i, 1, 1).toString();
						displayStrings.set(1, i, userDisplay);
					}
					// The returned value and multi_display are both built from the expanded list,
					// so IDs and display strings line up position by position.
					value = ids.lower(1);
					super.multi_display = displayStrings.toString();
				}

				return value;
			}
		};
		inputAuthKeys = new InputField("select_keys", new Validation("F:AUTH.KEYS", "MCU"), 25, true, "Auth Keys",
				"REMOTE.AUTH.KEYS.LIST");

		inputStartDate = new DateInput("start_date", true);

		inputEndDate = new DateInput("end_date", true);

		//Construct Input panels

		InputPanel ip = new InputPanel();
		ip.add(new ELabel("select_users_label", "Users/Groups"), inputUsers);
		inputs.add(ip);

		ip = new InputPanel();
		ip.add(new ELabel("select_keys_label", "Auth Keys"), inputAuthKeys);
		inputs.add(ip);

		ip = new InputPanel();
		ip.add(new ELabel("start_date_label", "Start Date"), inputStartDate);
		inputs.add(ip);

		ip = new InputPanel();
		ip.add(new ELabel("end_date_label", "End Date"), inputEndDate);
		inputs.add(ip);

		// This pane is the button's listener; actionPerformed() recognises the button by its
		// source rather than by its command.
		updateButton = new EButton("update_button", "Update", 'U', this);

		GridBagConstraints gc = new GridBagConstraints();

		JPanel panel = new JPanel(new GridBagLayout());
		//setup constraints
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.LINE_START;
		gc.insets = new Insets(5, 5, 5, 0);

		//add to panel
		gc.gridx = 0;
		// The inputs take most of the spare width (0.95) and the button takes the rest (0.05).
		gc.weightx = 0.95;
		panel.add(inputs, gc);

		//update button
		gc.gridx++;
		gc.weightx = 0.05;
		gc.anchor = GridBagConstraints.LINE_END;
		// A wider left inset and LINE_END anchor set the button apart at the right edge.
		gc.insets = new Insets(5, 20, 5, 0);
		panel.add(updateButton, gc);

		panel.setBorder(BorderFactory.createTitledBorder(""));

		return panel;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	private JPanel createTable() {
		JPanel panel = new JPanel(new BorderLayout());

		// The array positions are the indexes used by the views below and by grantAuthKey() and
		// clearLogEntry(): 0 is the user, 1 the auth key and 2 the auth level.
		EclipseTableColumn[] cols = new EclipseTableColumn[17];
		cols[0] = TableColumnFactory.createReadOnlyColumn("User Requesting", false, 30);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Auth Key", false, 15);
		cols[2] = TableColumnFactory.createNumberColumn("Auth Level", 0, 0, false, 5);
		cols[3] = TableColumnFactory.createNumberColumn("Total Requests", 0, 0, false, 5);
		cols[4] = TableColumnFactory.createDateColumn("Last Requested Date", false, 20);
		cols[5] = TableColumnFactory.createNumberColumn("Approved Count", 0, 0, false, 7);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Last Approved By", false, 30);
		cols[7] = TableColumnFactory.createDateColumn("Last Approved Date", false, 20);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Last Approved Time", false, 20);
		cols[9] = TableColumnFactory.createNumberColumn("Denied Count", 0, 0, false, 7);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Last Denied By", false, 30);
		cols[11] = TableColumnFactory.createDateColumn("Last Denied Date", false, 20);
		cols[12] = TableColumnFactory.createReadOnlyColumn("Last Denied Time", false, 20);
		cols[13] = TableColumnFactory.createNumberColumn("Ignored Count", 0, 0, false, 7);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Last Ignored By", false, 30);
		cols[15] = TableColumnFactory.createDateColumn("Last Ignored Date", false, 20);
		cols[16] = TableColumnFactory.createReadOnlyColumn("Last Ignored Time", false, 20);

		// Each view lists the column indexes it shows. For example, Denied Only shows the shared
		// columns 0 to 4 plus the denied group 9 to 12.
		TableView[] views = new TableView[5];
		views[0] = new TableView("Complete Authorization",
				new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 });
		views[1] = new TableView("Approved Only", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, });
		views[2] = new TableView("Denied Only", new int[] { 0, 1, 2, 3, 4, 9, 10, 11, 12 });
		views[3] = new TableView("Ignored Only", new int[] { 0, 1, 2, 3, 4, 13, 14, 15, 16 });
		views[4] = new TableView("Counts Only", new int[] { 0, 1, 2, 3, 5, 9, 13 });

		viewManager = new DefaultViewManager(cols, views, this);

		table = new EclipseTable(viewManager, false, true);
		// The popup item texts must equal the commands tested in actionPerformed(), which also
		// serve the same-named external menu items.
		EMenuItem[] menuItems = new EMenuItem[2];
		menuItems[0] = new EMenuItem("Grant Authorization Key");
		menuItems[1] = new EMenuItem("Remove Log Entry");
		menuItems[0].setParentPane(this);
		menuItems[0].addActionListener(this);
		menuItems[1].setParentPane(this);
		menuItems[1].addActionListener(this);
		table.setPopupMenuItems(menuItems);
		table.setHelpID("remoteTable");

		panel.add(table.getScrollContainer(), BorderLayout.CENTER);

		return panel;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	private JPanel createStatusBar() {
		statusBar = new EclipseStatusBar();

		// An empty label with weight 1.0 takes the spare width, which leaves the table's line-info
		// component at the end of the bar.
		statusBar.add(new JLabel(), 1.0);
		statusBar.add(table.getLineInfoComponent(), 8, 0.0);

		return statusBar;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Update the data for the Remote Authorization Request Queue Table. The data is
	 * loaded from the host.
	 */
	public void update() {
		//Call host subroutine here to load data
		EclipseSubroutine subr = new EclipseSubroutine("REMOTE.AUTH.GET.DATA", 3);

		// Stays true unless rows are loaded. The finally block passes it to setIDOnly, so a failed
		// call or an empty result leaves the pane in ID-only state.
		boolean id_only = true;
		// Clearing first means that stale rows are not left showing when the call fails or finds
		// nothing.
		table.clearTable();

		// The following selections will be input onto the object
		// 1 USERS_IDS
		// 2 AUTH_KEYS
		// 3 Start Date
		// 4 End Date
		EDynArray selectedData = new EDynArray();
		selectedData.set(1, inputUsers.getID());
		selectedData.set(2, inputAuthKeys.getID());
		// Both dates pass through ToolsDateTime.realDate before being sent.
		selectedData.set(3, ToolsDateTime.realDate(inputStartDate.getID()));
		selectedData.set(4, ToolsDateTime.realDate(inputEndDate.getID()));

		try {
			// Only argument 2 is set; arguments 0 and 1 are read back afterwards as the row IDs
			// and the additional row data.
			subr.setArg(2, selectedData);
			subr.call();
			EDynArray ids = new EDynArray(subr.getArg(0));
			EDynArray addl_data = new EDynArray(subr.getArg(1));

			// Emptiness is judged on the additional data, not on ids. With zero records the user
			// is told and the method returns, and the finally block still runs.
			if (addl_data.dcount() == 0) {
				EclipseOptionPane.showConfirmDialog("no_records", this, "No records were found!", getTitle(),
						EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
				return;
			} else {
				// ids is stored under the key USER_IDS, which grantAuthKey() and clearLogEntry()
				// read back per row.
				table.setData(ids, true, "USER_IDS", addl_data);
				id_only = false;
			}
		} catch (SessionException se) {
			// A failed host call is only logged, with no dialog, so the user sees an empty table.
			String message = "Unable to call host (REMOTE.AUTH.GET.DATA) to load data for the queue!";
			LOGGER.error(message, se);
		} finally {
			setIDOnly(id_only);
		}
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Grant the selected Auth Key to the user that is requesting the resource.
	 */
	protected void grantAuthKey() {
		// The auth key and level are read from columns 1 and 2 of the selected row by absolute
		// index.
		int row = table.getSelectedRow();
		final String key = table.getIDValueAtAbsolute(row, 1); //Auth Key
		final int level = Tools.uniInt(table.getIDValueAtAbsolute(row, 2)); //Auth Level
		String key_message = key;
		// Example: key ABC with level 2 is shown as ABC (Level 2); a level of 0 or less shows the
		// key alone.
		if (level > 0) {
			key_message += " (Level " + level + ")";
		}
		// The host receives the user ID from USER_IDS, while the dialog shows the display text of
		// column 0.
		final String user_id = table.getAdditionalData("USER_IDS", row).toString();
		final String user = table.getDisplayValueAt(row, 0);

		int ans = EclipseOptionPane.showConfirmDialog("confirm_grant", this, "Grant \"" + key_message + "\" to " + user,
				"Grant Auth Key", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans != EclipseOptionPane.YES_OPTION) { return; }

		// After the user confirms, the host call runs on the application thread pool. The result
		// dialog shows either the message returned in argument 3 or the error text.
		ApplicationThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				String message = "";
				EclipseSubroutine subr = new EclipseSubroutine("REMOTE.AUTH.GRANT.KEY", 4);
				subr.setArg(0, user_id);
				subr.setArg(1, key);
				subr.setArg(2, level);
				try {
					subr.call();
					message = subr.getArg(3);
				} catch (SessionException se) {
					message = "Unable to call REMOTE.AUTH.GRANT.KEY on the host!";
					LOGGER.error(message, se);
				}
				EclipseOptionPane.showConfirmDialog("grant_result", RemoteAuthorizationRequestQueue.this, message,
						"Grant Auth Key Results", EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
			}
		});
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Opens up a dialog to allow user to confirm and clear the selected rows
	 * from the queue table.
	 */
	protected void clearLogEntry() {
		String message = "Are you sure you want to remove ";
		// The wording depends only on whether more than one row is selected.
		if (table.getSelectedRowCount() > 1) {
			message += "all the selected rows?";
		} else {
			message += "the selected row?";
		}
		int ans = EclipseOptionPane.showConfirmDialog("clear_rows", this, message, getTitle(),
				EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans != EclipseOptionPane.YES_OPTION) { return; }

		// Remove the Log entry
		EDynArray log_ids = new EDynArray();
		// Selected rows are collected in ascending order while each key is built as
		// user~key~level; a blank level is sent as 0.
		ArrayList<Integer> selected_rows = new ArrayList<Integer>();
		for (int row = 0; row < table.getRowCount(); row++) {
			if (table.isRowSelected(row)) {
				selected_rows.add(row);
                                String user_id = table.getAdditionalData("USER_IDS", row).toString();
                                // The auth key comes from the display value of column 1 here,
                                // whereas grantAuthKey() uses its ID value.
                                String auth_key  = table.getDisplayValueAt(row,1);
                                String level = table.getIDValueAtAbsolute(row,2);
				if (level.equals("")) {
					level = "0";
				}
				log_ids.append(user_id + "~" + auth_key + "~" + level);
			}
		}

		// All entries go to the host in one call. If that call fails, an error is shown and no
		// table rows are removed, so the client keeps the host's rows.
		EclipseSubroutine subr = new EclipseSubroutine("REMOTE.AUTH.DELETE.DATA", 1);
		subr.setArg(0, log_ids);
		try {
			subr.call();
		} catch (SessionException e) {
			message = "Unable to call REMOTE.AUTH.DELETE.DATA on the host! Cannot remove log entries.";
			EclipseOptionPane.showErrorMessage("remove_error", this, message);
			LOGGER.error(message, e);
			return;
		}

		// now remove the rows from the table on the client
		for (int row = table.getRowCount() - 1; row >= 0; row--) {
			// Deleting from the last row upward keeps the indexes of rows still to be deleted
			// valid. For example, with rows 1 and 3 selected, row 3 goes first and row 1 is
			// unaffected.
			if (selected_rows.contains(row)) {
				table.deleteRow(row);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	/* *************************************************************************
	 * 							Interface Listener Methods
	 * *************************************************************************/
	@Override
	public void initContent() {
		// The table must be built before the status bar, because createStatusBar() uses the table
		// created by createTable().
		setLayout(new BorderLayout());
		add(createHeader(), BorderLayout.NORTH);
		add(createTable(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The Update button is matched by source, and menu and popup items are matched by their
		// command text, which equals their labels.
		Object src = evt.getSource();
		String cmd = evt.getActionCommand();
		if (src == updateButton) {
			update();
		} else if (cmd.equals("Grant Authorization Key")) {
			grantAuthKey();
		} else if (cmd.equals("Remove Log Entry")) {
			clearLogEntry();
		} else if (cmd.equals("Exit")) {
			closeWindow();
		}
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// The pane opens in ID-only state, the same state update() leaves when nothing is loaded.
		setIDOnly(true);
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	//////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////
	@Override
	public EMenu[] getExternalMenus() {
		// The Authorization item labels must equal the commands handled in actionPerformed().
		EMenu[] menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F', this);
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Authorization", 'A', this);
		menus[1].addItem("Grant Authorization Key", 'K', 'K', this, false, true);
		menus[1].addItem("Remove Log Entry", 'R', 'R', this, false, true);

		return menus;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	/**
	 * Logs a remote authorization request on the host in the background.
	 * <p>
	 * @param user User name being granted the new resource
	 * @param auth_maanger User name managing or granting the resource
	 * @param auth_keys Dynamic array list of auth keys granted
	 * @param levels Dynamic Array of levels for multiple auth keys
	 * @param result Results whether key was acted on upon request
	 */
	public static void logRemoteRequest(final String user, final String auth_maanger, final EDynArray auth_keys,
			final EDynArray levels, final int result) {
		// Returns at once and runs the host call on the application thread pool. A failure is only
		// logged, so callers are never told of it.
		ApplicationThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				// The five arguments are, in order, the user, the manager, the keys, the levels
				// and the result.
				EclipseSubroutine subr = new EclipseSubroutine("REMOTE.AUTH.LOG", 5);
				subr.setArg(0, user);
				subr.setArg(1, auth_maanger);
				subr.setArg(2, auth_keys);
				subr.setArg(3, levels);
				subr.setArg(4, result);
				try {
					subr.call();
				} catch (SessionException se) {
					LOGGER.error("Unable to call REMOTE.AUTH.LOG on the host!", se);
				}
			}	
		});
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	protected InputField inputUsers, inputAuthKeys;
	protected InputField inputStartDate, inputEndDate;
	protected EButton updateButton;
	protected DefaultViewManager viewManager;
	/**
	 * Created in createTable(); its rows carry the USER_IDS additional data loaded by update().
	 */
	protected EclipseTable table;
	protected EclipseStatusBar statusBar;
	
    /**
     * Static, so that the task started by the static logRemoteRequest() can log as well.
     */
    protected static final Logger LOGGER = Logger.getLogger(RemoteAuthorizationRequestQueue.class); 
}
