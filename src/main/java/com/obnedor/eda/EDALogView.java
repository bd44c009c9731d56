/*
 * Shows activity log entries that match the user's filters, and lets the user open or delete them.
 * The constructor adds the user's time zone to the time column heading before initContent builds
 * the table. Update opens EDAActivitySearchDialog, which calls EDA.LOG.SELECT with
 * buildSelectOptions. It keeps the raw records in logData and copies fields 2 to 6 into the table,
 * so table row n matches record n+1, whose field 1 is the log id. Delete, delete by date and view
 * detail all read ids from logData. A successful EDA.LOG.DELETE runs a new search to refresh the
 * table.
 */
package com.obnedor.eda;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTimeRenderer;
import com.obnedor.table.TableColumnFactory;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class EDALogView extends ContentPane implements ActionListener {

	private InputField userIdInput;
	private DateInput startDateInput;
	private DateInput endDateInput;
	private InputField logTypeInput;
	private InputField searchInput;

	private EclipseTable logTable;

	/**
	 * Raw records from the last search. Record n maps to table row n-1; field 1 is the log id and
	 * fields 2 to 6 fill the columns. It is null until the first search.
	 */
	private EDynArray logData;

	private JLabel lineLabel;

	private EDAActivitySearchDialog searchDialog;

	/**
	 * A new date input is created for each delete-by-date prompt.
	 */
	private DateInput deleteLogDateInput;

	/**
	 * The three menu items are created disabled in getExternalMenus and enabled by the first
	 * search that reaches the table load.
	 */
	private EMenuItem deleteMenuItem;

	private EMenuItem deleteByDateMenuItem;

	private EMenuItem viewDetailMenuItem;

	/**
	 * GET.USER.TZ takes the user id in argument 0 and returns the zone in argument 1, giving a
	 * heading such as "Time: X". This must run before createTablePanel reads the heading. On
	 * failure the heading stays "Time".
	 */
	public EDALogView() {
		standalone = true;

		try {
			EclipseSubroutine subr = new EclipseSubroutine("GET.USER.TZ", 4);
			subr.setArg(0, EclipseSession.getUserID());
			subr.call();
			timeColHeading = timeColHeading + ": " + subr.getArg(1);
		}
		catch (SessionException e) {
			LOGGER.error("Failed to complete call to subroutine GET.USER.TZ.", e);
		}

	}

	@Override
	public String getTitle() {
		return "EDA Activity Log";
	}

	@Override
	public void initContent() {
		setLayout(new BorderLayout());

		add(createInputPanel(), BorderLayout.NORTH);

		createTablePanel();
		// The table supplies its own line-position label, which is shown in the status bar below.
		lineLabel = logTable.getLineInfoComponent();

		add(logTable.getScrollContainer(), BorderLayout.CENTER);

		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add("", new ELabel("blank1"), 15, 0.0);
		statusBar.add("", new ELabel("blank2"), 20, 1.0);
		statusBar.add("", new ELabel("blank3"), 20, 1.0);
		statusBar.add("Line ", lineLabel, 9, 0.2);

		add(statusBar, BorderLayout.SOUTH);

	}

	protected JPanel createInputPanel() {
		// inputs
		userIdInput = new InputField("userIdInput", new Validation("INITIALS,3", "MCU"), 35, true);
		userIdInput.setAsInitialIDField(true);
		userIdInput.setPreferredWidth(10);

		startDateInput = new DateInput("startDateInput");
		startDateInput.setPreferredWidth(10);

		endDateInput = new DateInput("endDateInput");
		endDateInput.setPreferredWidth(10);

		// The verifier is built with both date inputs and this pane; no reference to it is kept
		// here.
		new StartEndDateVerifier(startDateInput, endDateInput, this);

		EDynArray logType_opts = new EDynArray("DEBUG\u00fdERROR\u00fdINFO");

		// Limits the log type to DEBUG, ERROR or INFO.
		logTypeInput = new InputField("logType_inp", new DataValidation(logType_opts), 35, true);
		logTypeInput.setPreferredWidth(10);

		searchInput = new InputField("searchInput", new Validation(), 50, true);
		searchInput.setPreferredWidth(10);

		// Creates the 'Update' button
		EButton update_button = new EButton("updateBtn", "Update");
		// The mnemonic 'p' is a letter in the "Update" label.
		update_button.setMnemonic('p');
		update_button.addActionListener(this);

		// creates the Panel using GridBagLayout and adds button to it
		GridBagConstraints gc = new GridBagConstraints();
		// One constraints object is reused: each titled box moves one column right, and the first
		// five stretch evenly.
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;

		JPanel inputFieldPanel = new JPanel(new GridBagLayout());
		inputFieldPanel.add(createTitledBox("User Id", userIdInput), gc);

		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Search String", searchInput), gc);

		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Log Type", logTypeInput), gc);

		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Start Date", startDateInput), gc);

		gc.gridx++;
		inputFieldPanel.add(createTitledBox("End Date", endDateInput), gc);

		gc.gridx++;
		// The button gets less weight, keeps its natural size and is centred in its cell.
		gc.weightx = 0.2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(update_button, gc);
		return inputFieldPanel;
	}

	private JPanel createTitledBox(String title, Component content) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(content, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	protected void createTablePanel() {
		// Five columns, matching fields 2 to 6 of each logData record in the order searchImpl
		// copies them.
		EclipseTableColumn cols[] = new EclipseTableColumn[5];

		// Read only columns
		EclipseTimeRenderer timeRenderer = new EclipseTimeRenderer(false);
		cols[0] = TableColumnFactory.createReadOnlyColumn("User Id", false, 10);
		cols[1] = TableColumnFactory.createDateColumn("Date", false, 10);
		cols[2] = TableColumnFactory.createReadOnlyColumn(timeColHeading, timeRenderer, false, 10);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Log Type", false, 10);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Comment", true, 50);

		logTable = new EclipseTable(cols, false);
		logTable.setGraphEnabled(false);
		logTable.setHelpID("EDAActivityTable");
		// These popup labels are also the action commands matched in actionPerformed.
		logTable.addPopupItem("View Detail", this);
		logTable.addPopupItem("Delete", this);
		logTable.addPopupItem("Delete By Date", this);
		// A left double-click opens the detail for the selected row, the same as the View Detail
		// command.
		logTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2)) {
					viewDetail();
				}
			}
		});

	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Commands come from the button, the popup items and the menu items, so each label must
		// match one of these strings exactly.
		String cmd = ev.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		}
		else if (cmd.equals("Update")) {
			update();
		}
		else if (cmd.equals("Delete By Date")) {
			deleteLogByDate();
		}
		else if (cmd.equals("Delete")) {
			delete();
		}
		else if (cmd.equals("View Detail")) {
			viewDetail();
		}
	}

	private void update() {
		// A new dialog is made for every search, so no cancel flag carries over from an earlier
		// run.
		searchDialog = new EDAActivitySearchDialog();
		searchDialog.startSearch();
	}

	private void deleteLogByDate() {

		deleteLogDateInput = new DateInput("logDate");
		deleteLogDateInput.setPreferredWidth(10);

		// The date is read from position 1 of the result. A blank or cancelled entry deletes
		// nothing.
		EDynArray return_value = EclipseOptionPane.showInputDialog("logdate_input", this, "Delete all Log Entries Older than",
		                deleteLogDateInput);
		EDynArray enteredDate = return_value.get(1);

		if (enteredDate != null && !enteredDate.toString().trim().isEmpty()) {

			EDynArray ids = new EDynArray();

			// Only the ids currently loaded are sent. Nothing is sent until an earlier search has
			// loaded logData.
			for (int i = 1; logData != null && i <= logData.dcount(); i++) {
				ids.append(logData.get(i, 1));
			}

			if (ids.dcount() > 0) {
				// The ids of every loaded record are sent together with the date, and the date is
				// the cut-off for deletion.
				deleteRecords(ids, enteredDate.toString());
			}
		}

	}

	private void delete() {
		// Asks for confirmation, then maps the selected rows to log ids; rows {0, 2} give the ids
		// of records 1 and 3. An empty date string marks a delete by id.
		if (logTable.getSelectedRows().length == 0) {
			EclipseOptionPane.showErrorMessage("norecord_error", this, "Please select the record(s) to be deleted");
			return;
		}
		else {
			String msg = "Are you sure you want to delete the selected record(s)?";
			String title = "Confirm Delete";
			int ans = EclipseOptionPane.showConfirmDialog("deleteRecord", this, msg, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			if (ans == EclipseOptionPane.YES_OPTION) {

				EDynArray ids = new EDynArray();

				int[] selRows = logTable.getSelectedRows();

				// table rows are 0-based, log data records are 1-based
				for (int i = 0; i < selRows.length; i++) {
					ids.append(logData.get(selRows[i] + 1).get(1, 1));
				}

				if (ids.dcount() > 0) {
					deleteRecords(ids, "");
				}

			}
		}
	}

	/**
	 * The ids go in argument 1 and the date in argument 2, and error text comes back in argument
	 * 0. Empty text means success and triggers a new search to refresh. Any error text is shown,
	 * and the table is left as it was.
	 */
	private void deleteRecords(EDynArray ids, String deleteByDate) {

		try {
			EclipseSubroutine subr = new EclipseSubroutine("EDA.LOG.DELETE", 3);
			subr.setArg(1, ids);
			subr.setArg(2, deleteByDate);
			subr.call();

			String error_msg = subr.getArg(0);

			if (!error_msg.equals("")) {
				EclipseOptionPane.showErrorMessage("delete_error", this, error_msg);
				return;
			}
			else {
				update();
			}

		}
		catch (SessionException e) {
			// A session failure is only logged; no message is shown and no refresh is made.
			LOGGER.error("Failed to complete call to subroutine EDA.LOG.DELETE.", e);
		}

	}

	private void viewDetail() {
		// Exactly one row must be selected. The detail dialog is opened with the log id from field
		// 1 of the matching record.
		if (logTable.getSelectedRows().length == 0) {
			EclipseOptionPane.showErrorMessage("norecord_viewerror1", this, "Please select the record to be viewed");
			return;
		}
		else {
			if (logTable.getSelectedRows().length > 1) {
				EclipseOptionPane.showErrorMessage("norecord_viewerror2", this, "Cannot view more than 1 record simultaneously ");
				return;
			}

			int selectedRow = logTable.getSelectedRow();
			String selectedLogId = logData.get(selectedRow + 1).get(1, 1).toString();

			EDALogViewDetail logViewDetail = new EDALogViewDetail(selectedLogId);
			EclipseWindowController.showDialog(this, logViewDetail, true, true);

			if (logViewDetail.isLogDeleted()) {
				// The row is removed from both the table and logData so their offset-by-one
				// mapping stays aligned.
				logTable.deleteRow(selectedRow);
				logData.delete(selectedRow + 1);
			}
		}

	}

	/**
	 * Positions 1 to 5 are the filter values as entered; position 6 is the fixed value "10000".
	 */
	protected EDynArray buildSelectOptions() {
		EDynArray select_opts = new EDynArray();

		select_opts.set(1, userIdInput.getID());
		select_opts.set(2, searchInput.getID());
		select_opts.set(3, logTypeInput.getID());
		select_opts.set(4, startDateInput.getID());
		select_opts.set(5, endDateInput.getID());
		select_opts.set(6, "10000");

		return select_opts;
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public java.awt.Component[] getExternalMenus() {
		// A single File menu whose three entries stay disabled until a search loads data.
		EMenu[] menus = new EMenu[1];
		menus[0] = new EMenu("File", 'F', this, this);

		viewDetailMenuItem = new EMenuItem("View Detail", KeyEvent.VK_V);
		viewDetailMenuItem.addActionListener(this);
		viewDetailMenuItem.setEnabled(false);
		menus[0].add(viewDetailMenuItem);

		deleteMenuItem = new EMenuItem("Delete", KeyEvent.VK_D);
		deleteMenuItem.addActionListener(this);
		deleteMenuItem.setEnabled(false);
		menus[0].add(deleteMenuItem);

		deleteByDateMenuItem = new EMenuItem("Delete By Date", KeyEvent.VK_B);
		deleteByDateMenuItem.addActionListener(this);
		deleteByDateMenuItem.setEnabled(false);
		menus[0].add(deleteByDateMenuItem);

		menus[0].addExitItem(this);
		return menus;
	}

	protected class EDAActivitySearchDialog extends SearchItemDialog {

		public EDAActivitySearchDialog() {
			super(EDALogView.this, null, null, 2500);
		}

		@Override
		public boolean windowCloseAllowed() {
			// Closing the window only sets the cancel flag and keeps the window open; searchImpl
			// checks that flag after the select call.
			cancelSrch = true;
			return false;
		}

		public void startSearch() {
			super.startSearch("", "", "", "", "");
			setTitle("Selecting Items...");
		}

		@Override
		public void search() {
			// The finally block closes the dialog whenever its parent frame is still visible,
			// including when searchImpl throws.
			try {
				searchImpl();
			}
			finally {
				if ((getParentFrame() != null) && getParentFrame().getActualContainer().isVisible()) {
					closeWindow(false);
				}
			}
		}

		private void searchImpl() {
			// Clears the old rows and count first, so a failed search leaves an empty table.
			logTable.clearTable();
			dataCount = 0;
			setStatusLabel("Selecting...");

			try {

				EclipseSubroutine subr = new EclipseSubroutine("EDA.LOG.SELECT", 3, true);

				subr.setArg(2, buildSelectOptions());
				subr.call();

				// Argument 1 holds the records; argument 2 carried the select options.
				logData = new EDynArray(subr.getArg(1));
				dataCount = logData.dcount();

				// After the dialog closes and "No Items Found." is shown, the method carries on.
				// It still enables the menu items and loads the table from whatever records came
				// back.
				if (cancelSrch || (dataCount < 1)) {
					closeWindow(false);
					EclipseOptionPane.showMessageDialog("search", EDALogView.this, "No Items Found.");
				}

				viewDetailMenuItem.setEnabled(true);
				deleteMenuItem.setEnabled(true);
				deleteByDateMenuItem.setEnabled(true);

				EDynArray tableData = new EDynArray();

				// Each table row gets five values in column order.
				for (int i = 1; i <= dataCount; i++) {
					tableData.set(i, -1, logData.get(i, 2)); // User Id
					tableData.set(i, -1, logData.get(i, 3)); // Date
					tableData.set(i, -1, logData.get(i, 4)); // Time
					tableData.set(i, -1, logData.get(i, 5)); // Type
					tableData.set(i, -1, logData.get(i, 6)); // Desc
				}

				logTable.setData(tableData, false, "", "");

			}
			catch (Exception err) {
				// Any failure is wrapped in an Error; the finally block below still clears the
				// search-in-progress flag.
				throw new Error("Exception while fetching the log records :", err);
			}
			finally {
				performingSearch = false;
			}

		}

		@Override
		public String getTitle() {
			return "Selecting Items";
		}

		@Override
		public void initContent() {
			super.initContent();
			status_bar.setString("Selecting ...");
		}

		/**
		 * Set only by windowCloseAllowed.
		 */
		private boolean cancelSrch = false;
	}

	// Binary Flag
	protected boolean standalone       = false;
	// counts
	private int       dataCount        = 0;

	/**
	 * Extended with the time zone in the constructor and read as the time column's heading.
	 */
	private String    timeColHeading   = "Time";

	/**
	 * Logger name for the GET.USER.TZ and EDA.LOG.DELETE failure messages.
	 */
	private static final String CLASS_NAME = EDALogView.class.getName();
	private static final Logger LOGGER     = Logger.getLogger(CLASS_NAME);
}
