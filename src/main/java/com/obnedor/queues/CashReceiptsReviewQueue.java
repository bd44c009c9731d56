/*
 * Runs a review screen for queued automatic cash receipts. The header filters are packed by
 * setArgs and sent to the JAVA.CR.AUTO.GET.DATA subroutine by updateQueue, and updateTable loads
 * the rows it returns along with four per-row additional-data columns: queue ID, error flag, bank
 * info and detail batch ID. Selecting a row runs evaluateLineItem, which turns the error label and
 * several menu items on or off from those columns. Menu, popup and button actions all go through
 * actionPerformed to reports, receipt dialogs, A/R inquiry, requeue or match clearing, and most of
 * these reload the queue afterwards. Filter values are saved to screen settings in frameClosing
 * and restored in frameOpened, which is also when the screen is marked initialized.
 */
package com.obnedor.queues;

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
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.ar.CashReceipts;
import com.obnedor.orderentry.ar.MiscellaneousCashReceipts;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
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
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CashReceiptsReviewQueue extends ContentPane implements TableInputChangeListener {

	private static final String CLASS_NAME = CashReceiptsReviewQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	
	/**
	 * Keys under which updateTable stores each row's additional data. Their order must match the
	 * order of the four raised sections of the subroutine's additional-data argument.
	 */
	private static final String ID_KEY = "IDS";
	private static final String ERROR_FLAG_KEY = "ERRORFLAG";
	private static final String BANK_INFO_KEY = "BANKINFO";
	private static final String BATCH_DET_ID_KEY = "BATCHDETID";
	/**
	 * Titles and host routine names for the three printable reports; the queue report is called
	 * directly, while the other two go through PhantomExecute.
	 */
	private static final String ERROR_REPORT_TITLE = "Automatic Cash Receipts Posting Exceptions";
	private static final String ERROR_REPORT_ROUTINE = "CR.PHR.ERR.RPT";
	private static final String BALANCING_REPORT_TITLE = "Automatic Cash Receipts Daily Balancing Report";
	private static final String BALANCING_REPORT_ROUTINE = "CR.PHR.DAY.BAL";
	private static final String QUEUE_REPORT_ROUTINE = "CR.AUTO.QUEUE.PRINT";
	private static final String TILDA = "~";
	/**
	 * Screen-setting keys that frameClosing writes and frameOpened reads back, so the filters
	 * survive between sessions.
	 */
	private static final String BRANCH_SETTING_KEY = "Branch";
	private static final String CUSTOMER_SETTING_KEY = "Customer";
	private static final String AFTER_DATE_SETTING_KEY = "AfterDate";
	private static final String BEFORE_DATE_SETTING_KEY = "BeforeDate";
	private static final String BATCH_NO_SETTING_KEY = "BatchNo";
	private static final String CHECK_NO_SETTING_KEY = "CheckNo";
	private static final String GL_ACCT_SETTING_KEY = "GLAcct";
	private static final String ITEMS_CREATED_SETTING_KEY = "ItemsCreated";

	public CashReceiptsReviewQueue() {
		super();
	}

	/**
	 * ContentPane method where components are laid out, populated and
	 * initialized.
	 */
	@Override
	public void initContent() {
		// Order matters: buildTable creates the table that buildStatusBar needs for its line-info
		// component, so the status bar must be built last.
		setLayout(new BorderLayout());

		JPanel header = buildHeaderPanel();
		add(header, BorderLayout.NORTH);

		Container table_container = buildTable();
		add(table_container, BorderLayout.CENTER);

		EclipseStatusBar status_bar = buildStatusBar();
		add(status_bar, BorderLayout.SOUTH);
	}

	/**
	 * Builds the four-column filter header; buildInputs must run first because every panel below
	 * adds fields it creates.
	 */
	private JPanel buildHeaderPanel() {
		// Initialize variables
		buildInputs();

		InputPanel selection_panel = new InputPanel();
		selection_panel.add(branch_field.getBranchLabel(), branch_field);
		selection_panel.add(new JLabel("Customer"), cust_field);
		selection_panel.add(new JLabel("Check Number"), check_field);

		InputPanel date_panel = new InputPanel();
		date_panel.add(new JLabel("Put on queue after"), after_date_field);
		date_panel.add(new JLabel("Put on queue before"), before_date_field);
		date_panel.add(new JLabel("Batch Name"), batch_field);

		InputPanel gl_panel = new InputPanel();
		gl_panel.add(new JLabel("Cash G/L Account"), gl_acct_field);

		// Add to header panel
		JPanel header_panel = new JPanel(new GridBagLayout());
		// Starts from gridheight 2, so the three input panels span both grid rows and the
		// checkbox/button column can stack two items beside them.
		GridBagConstraints gc = initGridBagConstraints();

		gc.weightx = 0.5d;
		header_panel.add(selection_panel, gc);

		gc.gridx = 1;
		gc.weightx = 0.3d;
		header_panel.add(date_panel, gc);

		gc.weightx = 0.2d;
		gc.gridx = 2;
		header_panel.add(gl_panel, gc);

		gc.weightx = 0.0d;
		gc.gridx = 3;
		// The checkbox takes only row 0 of column 3, leaving row 1 for the Update button, which is
		// anchored at the bottom and kept at its natural size.
		gc.gridheight = 1;
		header_panel.add(show_not_created_cb, gc);

		gc.gridy = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.SOUTH;
		header_panel.add(update_button, gc);

		return header_panel;
	}

	/**
	 * Creates the filter inputs whose IDs setArgs sends to the data subroutine and frameClosing
	 * saves; several use the setting-key constants as their field names.
	 */
	private void buildInputs() {
		branch_field = new BranchInputField(
				"Branch"
				, 25
				, true
				, true
				, false);
		branch_field.setPreferredWidth(25);
		branch_field.setAsInitialIDField(true);

		Validation cust_val = new CustomerValidation();
		cust_field = new InputField(
				CUSTOMER_SETTING_KEY
				, cust_val
				, -1
				, true);
		cust_field.setPreferredWidth(25);

		after_date_field = new DateInput(AFTER_DATE_SETTING_KEY);
		after_date_field.setPreferredWidth(15);

		before_date_field = new DateInput(BEFORE_DATE_SETTING_KEY);
		before_date_field.setPreferredWidth(15);

		// Links the two date fields so the verifier rejects an after date that is later than the
		// before date.
		StartEndDateVerifier date_verf = new StartEndDateVerifier(
				after_date_field
				, before_date_field
				, this);
		date_verf.setErrorMessage("The after date must precede the before date.");

		batch_field = new InputField(BATCH_NO_SETTING_KEY, null, -1, true);
		batch_field.setPreferredWidth(10);

		check_field = new InputField(CHECK_NO_SETTING_KEY, null, -1, true);
		check_field.setPreferredWidth(10);

		String GL_AUTH = "S:VERF.BANK.AUTH";
		String GL_VALIDATION = "TGENLED;X;3;3";
		gl_acct_field = new InputField(
				"GLAcctNo"
				, new Validation(GL_AUTH, GL_VALIDATION)
				, -1
				, true);
		gl_acct_field.setPreferredWidth(20);

		show_not_created_cb = new EclipseCheckBox(
				"ShowNotCreated"
				, "Only items not created.");
		show_not_created_cb.setEnterToTabMap(true);

		// The button passes this pane as its listener, so a press reaches actionPerformed, which
		// matches it by source and calls updateQueue(null).
		update_button = new EButton("Update", "Update", 'D', this);
	}

	/**
	 * Manages updating db file with the assigned user
	 *
	 * @param evt
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Only the Assigned User column (index 9, the one editable column built in buildTable) is
		// handled; edits to any other column are ignored.
		if ((evt.getColumn()) == 9) {
			String oldID = evt.getOldID();
			String newID = evt.getNewID();
			if (oldID.equals(newID)) {
				return;
			}
			// When the row had no user before, no confirmation is shown and option keeps this
			// starting value for the YES_OPTION test below; a confirmation is asked only when
			// replacing an existing assignment.
			int option = 6;
			if (!oldID.equals("")) {
				String question = "Are you sure you want to change the assigned users?"; 
				int question_type = 5;
				option = EclipseOptionPane.showConfirmDialog("change user", this, question, "", question_type);
			}
			if (option == EclipseOptionPane.YES_OPTION) { // "yes" is selected
				String queueID = getQueueID(evt.getRow());
				int detBatchRow = 1;
				int detBatchCol = 1;
				// The detail batch ID comes from the BATCHDETID additional data at position (1,1)
				// of the edited row, not from a visible column.
				String detailBatchID = table.getAdditionalData(BATCH_DET_ID_KEY, evt.getRow())
					.get(detBatchRow, detBatchCol).toString();
				// Arguments are detail batch, new user, old user; argument 3 returns a non-empty
				// message when the host finds a different user already assigned.
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.CR.QUEUE.ASSIGN.USER",4);
				subr.setArg(0, detailBatchID);
				subr.setArg(1, newID);
				subr.setArg(2, oldID);
				try {
					subr.call();
					String userError = subr.getArg(3);
					if (!userError.equals("")) {
						String title = "error changing user";
						String message = "Another user has been assigned to this batch";
						EclipseOptionPane.showErrorMessage(title, this, message);
					}
					
					// The queue is reloaded even after the conflict message, so the table shows
					// the assignment the host actually holds and the same row is selected again.
					updateQueue(queueID);
					
				} catch(SessionException e) {
					String msg = "Error encountered while calling JAVA.CR.QUEUE.ASSIGN.USER.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			} else { // "no" is selected
				// On any answer other than yes, the previous user is written back into the cell so
				// the table matches the unchanged record.
				table.setValueAtAbsolute(oldID, evt.getRow(), evt.getColumn(), false);
			}
		}
	}

	/**
	 * Shared baseline constraints for the header: row 0, column 0, two rows tall, filling
	 * horizontally and anchored west, with no extra weight.
	 */
	private GridBagConstraints initGridBagConstraints() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridy = 0;
		gc.gridx = 0;
		gc.gridheight = 2;
		gc.gridwidth = 1;
		gc.weightx = 0.0d;
		gc.weighty = 0.0d;
		return gc;
	}

	/**
	 * Builds a ten-column grid in which only Assigned User accepts input, and returns the table's
	 * scroll container for the center of the pane.
	 */
	private Container buildTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[10];

		// Check Number(string)
		cols[0] = TableColumnFactory.createReadOnlyColumn("Check Number", false, 10);
		//Cash Receipt (string)
		cols[1] = TableColumnFactory.createReadOnlyColumn("Cash Receipt", false, 10);
		//Batch Name (string)
		cols[2] = TableColumnFactory.createReadOnlyColumn("Batch Name", false, 10);
		// Customer (string)
		cols[3] = TableColumnFactory.createReadOnlyColumn("Customer", false, 25);
		//Payment Date (date)
		cols[4] = TableColumnFactory.createDateColumn("Payment Date", false, 15);
		//Check Amount(number)
		cols[5] = TableColumnFactory.createNumberColumn("Check Amount", 2, 2, false, 12);
		//Discount Amount(number)
		cols[6] = TableColumnFactory.createNumberColumn("Discount Amount", 2, 2, false, 12);
		//Reconciled(number)
		cols[7] = TableColumnFactory.createNumberColumn("Reconciled", 2, 2, false, 12);
		//Difference (number)
		cols[8] = TableColumnFactory.createNumberColumn("Difference", 2, 2, false, 12);
		//Assigned User (text)
		Validation validation = new Validation("INITIALS", "MCU");
		cols[9] = TableColumnFactory.createInputTableColumn("Assigned User",
			validation, 12, true, false);

		// This pane listens for cell input so that inputValueChanged can push user assignments to
		// the host; sort-on-change is off so an edited row does not move.
		table = new EclipseTable(cols, false, true, true, false);
		table.addTableInputChangeListener(this);
		table.setSortOnChange(false);

		// A row deletion (event type 1) resolves that row's queue entry on the host, using the ID
		// stored with the row.
		table.addTableRowListener(new TableRowListener() {
			public void tableRowChanged(TableRowEvent evt) {
				// Type 1: row deleted
				if (evt.getType() == 1) {
					EDynArray id = (EDynArray)evt.getAdditionalData().get(ID_KEY);
					deleteItem(id.toString());
				}
			}
		});
		table.setGraphEnabled(false);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		ListSelectionModel row_sel_model = table.getSelectionModel();

		// Waits until a selection gesture finishes, then evaluates the lowest selected row so the
		// status label and menu states follow the selection.
		row_sel_model.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				if (evt.getValueIsAdjusting()) {
					return;
				}
				ListSelectionModel lsm = (ListSelectionModel) evt.getSource();
				if (! lsm.isSelectionEmpty()) {
					int sel_row = lsm.getMinSelectionIndex();
					evaluateLineItem(sel_row);
				}
			}
		});

		buildTableMenus();
		return table.getScrollContainer();
	}

	/**
	 * Becomes true only in frameOpened; until then evaluateLineItem does nothing.
	 */
	public boolean isInitialized() {
		return is_initialized;
	}

	/**
	 * Popup items use the same labels as the View and Options menu entries, so actionPerformed
	 * handles both through the action-command branch.
	 */
	private void buildTableMenus() {
		EMenuItem view_receipts_table_mi = new EMenuItem("View Cash Receipts");
		view_receipts_table_mi.setParentPane(this);
		view_receipts_table_mi.addActionListener(this);
		table.addPopupItem(view_receipts_table_mi, false, true);

		EMenuItem edit_receipts_table_mi = new EMenuItem("Edit Cash Receipts");
		edit_receipts_table_mi.setParentPane(this);
		edit_receipts_table_mi.addActionListener(this);
		table.addPopupItem(edit_receipts_table_mi, false, false);

		EMenuItem view_error_table_mi = new EMenuItem("View Error Report");
		view_error_table_mi.setParentPane(this);
		view_error_table_mi.addActionListener(this);
		table.addPopupItem(view_error_table_mi, false, false);

		EMenuItem view_ar_table_mi = new EMenuItem("A/R Inquiry");
		view_ar_table_mi.setParentPane(this);
		view_ar_table_mi.addActionListener(this);
		table.addPopupItem(view_ar_table_mi, false, false);

		EMenuItem opt_requeue_table_mi = new EMenuItem("Requeue");
		opt_requeue_table_mi.setParentPane(this);
		opt_requeue_table_mi.addActionListener(this);
		table.addPopupItem(opt_requeue_table_mi, false, false);
	}

	/**
	 * The error label stays disabled and blank until evaluateLineItem finds a flagged row; while
	 * enabled, a click opens the error report for the selected row and hovering shows a raised
	 * border.
	 */
	private EclipseStatusBar buildStatusBar() {
		EclipseStatusBar status_bar = new EclipseStatusBar();

		error_label = new JLabel("");
		error_label.setForeground(Color.RED);
		error_label.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (error_label.isEnabled()) {
					viewErrorReport(false);
				}
			}
			public void mouseEntered(MouseEvent e) {
				if (error_label.isEnabled()) {
					error_label.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
				}
			}
			public void mouseExited(MouseEvent e) {
				if (error_label.isEnabled()) {
					error_label.setBorder(BorderFactory.createEmptyBorder());
				}
			}
		});
		error_label.setEnabled(false);

		// Status bar widths are 20% error label, 60% spacer and 20% table line info.
		status_bar.add(error_label, .20d);
		status_bar.add(new JLabel(""), .60d);
		JLabel line_info = table.getLineInfoComponent();
		status_bar.add(line_info, .20d);

		return status_bar;
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Menus are built the first time they are asked for and then reused.
	 */
	public Component[] getExternalMenus() {
		if (menus == null) {
			buildMenus();
		}
		return menus;
	}

	/**
	 * Keeps references to the Print and Options items so actionPerformed can match them by source,
	 * and to the view, edit and requeue items so evaluateLineItem can enable or disable them.
	 */
	private void buildMenus() {
		menus = new EMenu[4];

		menus[0] = new EMenu("File", 'F');
		menus[0].addExitItem(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				closeWindow();
			}
		});

		menus[1] = new EMenu("Print", 'P');
		menus[1].setParentPane(this);
		print_queue_mi = menus[1].addItem("Review Queue", KeyEvent.VK_R, KeyEvent.VK_Q, this, false, true);
		print_exceptions_mi = menus[1].addItem("Posting Exceptions",
			KeyEvent.VK_P, KeyEvent.VK_P, this, false, true);
		print_balancing_mi = menus[1].addItem("Daily Balancing", KeyEvent.VK_D, KeyEvent.VK_D, this, false, true);

		menus[2] = new EMenu("View", 'V', this);
		viewCashReceiptsMenu = menus[2].addItem("View Cash Receipts", KeyEvent.VK_W, KeyEvent.VK_W, this, false, true);
		editCashReceiptsMenu = menus[2].addItem("Edit Cash Receipts", KeyEvent.VK_T, KeyEvent.VK_T, this, false, true);
		menus[2].addItem("View Error Report", KeyEvent.VK_E, KeyEvent.VK_E, this, false, true);
		menus[2].addItem("A/R Inquiry", KeyEvent.VK_A, KeyEvent.VK_A, this, false, true);

		menus[3] = new EMenu("Options", 'O');
		menus[3].setParentPane(this);
		opt_clear_mi = menus[3].addItem("Clear All Matches", KeyEvent.VK_M, KeyEvent.VK_M, this, false, true);
		requeueMenu = menus[3].addItem("Requeue", KeyEvent.VK_R, KeyEvent.VK_R, this, false, true);
	}
	
	/**
	 * Sends one ID string, which may hold several IDs when called from clearMatches, to
	 * JAVA.CR.QUEUE.RESOLVE; a non-empty argument 1 is shown as an error, and an empty ID makes no
	 * call.
	 */
	private void deleteItem(String id) {
		if (id.length() > 0) {
			try {
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.CR.QUEUE.RESOLVE", 2);
				subr.setArg(0, id);
				subr.call();
				String errMsg = subr.getArg(1);
				if (!errMsg.equals("")) {
					String title = "error";
					EclipseOptionPane.showErrorMessage(title, this, errMsg);
				}
			} catch (SessionException ex) {
				LOGGER.error("There was an error deleting item from CR.QUEUE", ex);
			}
		}
	}

	/**
	 * Sets per-row controls: the error label follows the row's error flag, view and edit need a
	 * cash receipt ID starting with "C", and requeue needs an error plus a nonzero Difference. For
	 * example, a flagged row with Difference 12.50 allows requeue, and the same row with 0.00 does
	 * not.
	 */
	private void evaluateLineItem(int row) {
		if (!is_initialized || row < 0) {
			return;
		}
		boolean has_error = hasError(row);
		String label_text = has_error ? "Error Report" : "";
		error_label.setText(label_text);
		error_label.setEnabled(has_error);

		String cr_id = table.getDisplayValueAt(row, 1);
		boolean valid_cr = (cr_id.length() > 0) && cr_id.startsWith("C");
		viewCashReceiptsMenu.setEnabled(valid_cr);
		editCashReceiptsMenu.setEnabled(valid_cr);

		String diff =  table.getDisplayValueAt(row, 8);
		// This uses the requeue item built by buildMenus, so the external menus must exist before
		// rows are evaluated.
		boolean requeue_ok = has_error &&  (Tools.uniDouble(diff) != 0);
		requeueMenu.setEnabled(requeue_ok);
	}

	/**
	 * Marks the screen initialized first so selection handling works, then restores the saved
	 * filters; customer and GL account also get display text converted from their stored IDs.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		is_initialized = true;
		try {
			branch_field.setValue(getScreenSetting(BRANCH_SETTING_KEY));
			cust_field.setID(getScreenSetting(CUSTOMER_SETTING_KEY));
			cust_field.setDisplayString(
				Tools.oconv(getScreenSetting(CUSTOMER_SETTING_KEY), "TENTITY;X;1;1"));
			after_date_field.setID(getScreenSetting(AFTER_DATE_SETTING_KEY));
			before_date_field.setID(getScreenSetting(BEFORE_DATE_SETTING_KEY));
			batch_field.setValue(getScreenSetting(BATCH_NO_SETTING_KEY));
			check_field.setValue(getScreenSetting(CHECK_NO_SETTING_KEY));
			gl_acct_field.setValue(getScreenSetting(GL_ACCT_SETTING_KEY));
			gl_acct_field.setDisplayString(
				Tools.oconv(getScreenSetting(GL_ACCT_SETTING_KEY), "TGENLED;X;3;3"));
			show_not_created_cb.setValue(getScreenSetting(ITEMS_CREATED_SETTING_KEY));
		} catch (SessionException e) {
			String msg = "Error encountered while calling Converting Customer ID";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		// Starts in ID-only mode with focus on branch; updateTable leaves this mode once a
		// non-empty queue is loaded.
		setIDOnly(true);
		branch_field.requestFocus();
	}

	/**
	 * Saves the ID of each filter under the same keys frameOpened reads, so the next opening shows
	 * the same selection.
	 */
	public void frameClosing(EclipseFrameEvent evt) {
		setScreenSetting(BRANCH_SETTING_KEY, branch_field.getID());
		setScreenSetting(CUSTOMER_SETTING_KEY, cust_field.getID());
		setScreenSetting(AFTER_DATE_SETTING_KEY, after_date_field.getID());
		setScreenSetting(BEFORE_DATE_SETTING_KEY, before_date_field.getID());
		setScreenSetting(BATCH_NO_SETTING_KEY, batch_field.getID());
		setScreenSetting(CHECK_NO_SETTING_KEY, check_field.getID());
		setScreenSetting(GL_ACCT_SETTING_KEY, gl_acct_field.getID());
		setScreenSetting(ITEMS_CREATED_SETTING_KEY, show_not_created_cb.getValue());
	}

	/**
	 * With show_all, the report covers every queued ID with detail turned on; otherwise it covers
	 * only the selected row, and only when that row is flagged. Parameters go in positions 2 and 3
	 * of the list.
	 */
	private void viewErrorReport(boolean show_all) {
		String ids = null;
		boolean show_detail = false;

		if (show_all) {
			ids = getAllQueueIDs();
			show_detail = true;
		} else {
			int row = table.getSelectedRow();
			if ( (row < 0) ||
				(!hasError(row)) ) {
				return;
			}
			ids = getQueueID(row);
		}

		EDynArray param_list = new EDynArray();
		param_list.set(2, ids);
		param_list.set(3, show_detail);
		PhantomExecute.startReport(this, 2,
			ERROR_REPORT_TITLE , ERROR_REPORT_ROUTINE, param_list, null, null);
	}

	/**
	 * Uses the first "~"-delimited field of the queue ID as the customer. When that field is empty
	 * or reads "ERROR", the customer is looked up by ABA and bank number instead, and "@@@" opens
	 * no inquiry.
	 */
	private void viewARInquiry() {
		int row = table.getSelectedRow();
		if (row < 0) return;

		String rec_id = getQueueID(row);
		String cus_id = Tools.field(rec_id, TILDA, 1);
		if (!((cus_id.length() > 0) && (!cus_id.toUpperCase().equals("ERROR")))) {
			// Find customer ID from table
			EDynArray bank_info = table.getAdditionalData(BANK_INFO_KEY, row).get(1, 1);

			String aba_num = bank_info.toString(1, 1, 1);
			String bank_num = bank_info.toString(1, 1, 2);

			// The search key is ABA number, bank number and "C", joined by "~"; an inquiry opens
			// only when a customer comes back and the duplicate flag in argument 2 is "0".
			String search_id = aba_num + TILDA + bank_num + TILDA + "C";

			EclipseSubroutine subr = new EclipseSubroutine("ENT.FIND.ABA.NUM", 3);
			subr.setArg(0, search_id);
			try {
				subr.call();
			} catch (SessionException e) {
				String msg = "Error encountered while calling ENT.FIND.ABA.NUM.";
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			String search_cus = subr.getArg(1);
			String dup_aba = subr.getArg(2);

			if ((search_cus.length() > 0) && (dup_aba.equals("0"))) {
				runARInquiry(search_cus);
			}
		} else if (!cus_id.equals("@@@")) {
			runARInquiry(cus_id);
		}
	}

	/**
	 * Opens A/R inquiry for the given customer in a separate window owned by this pane.
	 */
	private void runARInquiry(final String cus_id) {
		final ARInquiry ar_inq = new ARInquiry(cus_id);
		EclipseWindowController.createWindow(CashReceiptsReviewQueue.this, ar_inq);
	}

	/**
	 * Compiles the queue report for all loaded IDs inside a processing dialog; any exception, not
	 * only a session error, is logged and shown.
	 */
	private void viewQueueReport() {
		Runnable r = new Runnable() {
			public void run() {
				EclipseSubroutine sub = new EclipseSubroutine(QUEUE_REPORT_ROUTINE, 2);
				try {
					sub.setArg(0, getAllQueueIDs());
					sub.call();
					String doc = sub.getArg(1);
					// The returned document reference may carry a "DOC#" prefix, which is removed
					// before opening the viewer: "DOC#1234" becomes "1234".
					if (doc.startsWith("DOC#")) {
						doc = doc.substring(4);
					}
					String doc_id = doc;
					ReportViewer rv = new ReportViewer(doc_id, true);
					EclipseWindowController.createWindow(CashReceiptsReviewQueue.this, rv);
				} catch(Exception e) {
					String msg = "Error encountered while calling " + QUEUE_REPORT_ROUTINE + ".";
					String addlInfo = ErrorLogDialog.showDialog(CashReceiptsReviewQueue.this,
						msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		};
		EclipseOptionPane.showProcessingDialog("viewQueueReport", this, "Compiling Report ... Please wait !", "Report", r);
	}

	/**
	 * Runs the daily balancing report over every loaded queue ID, always with the detail flag set.
	 */
	private void viewDailyBalancingReport() {
		String ids = getAllQueueIDs();

		EDynArray param_list = new EDynArray();

		param_list.set(2, ids);
		param_list.set(3, true);
		PhantomExecute.startReport(this, 2, BALANCING_REPORT_TITLE
			, BALANCING_REPORT_ROUTINE, param_list, null, null);
	}

	/**
	 * Returns the row's queue ID from the IDS additional data; most actions key their host calls
	 * on this value.
	 */
	private String getQueueID(int row) {
		return table.getAdditionalData(ID_KEY, row).toString();
	}

	/**
	 * Collects every row's queue ID from the IDS additional data into one string for the all-items
	 * reports.
	 */
	private String getAllQueueIDs() {
		return table.getAdditionalData(ID_KEY).lower(1).toString(1);
	}

	/**
	 * Reads the row's error flag from ERRORFLAG additional data at (1,1); this drives the error
	 * label, the error report and requeue.
	 */
	private boolean hasError(int row) {
		return table.getAdditionalData(ERROR_FLAG_KEY, row).toBoolean(1, 1);
	}

	/**
	 * Does nothing without a selection, an empty receipt ID, or an ID whose text from the fourth
	 * character on is "Not". A LEDGER record with an empty entity field marks a miscellaneous
	 * receipt, which is always opened view-only.
	 */
	private void viewCashReceipt(boolean view_only) {
		int row = table.getSelectedRow();
		if (row < 0) return;

		String cr_id = table.getIDValueAt(row, 1);
		if (cr_id.length() == 0 || cr_id.substring(3).equals("Not")) return;

		String id = getQueueID(row);
		boolean is_misc = false;
		boolean show_view_only = view_only;
		EDynArray dollar_entity = Tools.readRecord("LEDGER", cr_id, 1, 1);
		if (dollar_entity != null) {
			if (dollar_entity.toString().length() == 0) {
				is_misc = true;
				show_view_only = true;
			}
		}

		EDynArray log_rec = null;
		if (!show_view_only) {
			// The queue record is read before the dialog opens, but only for edits, so
			// checkARUpdate can later compare it with the state after editing.
			log_rec = Tools.readRecord("CR.QUEUE", id);
		}

		runCashReceipt(cr_id, show_view_only, is_misc, log_rec, id);
	}

	/**
	 * Asks CR.AUTO.QUEUE.COMPARE whether the queue entry differs from the snapshot, and reloads
	 * the queue only when argument 2 is "1"; if the call fails, changed stays false and nothing
	 * reloads.
	 */
	private void checkARUpdate(String id, EDynArray log_rec) {
		boolean changed = false;
		try {
			EclipseSubroutine subr = new EclipseSubroutine("CR.AUTO.QUEUE.COMPARE", 3);
			subr.setArg(0, id);
			subr.setArg(1, log_rec.lower(1));
			subr.call();

			changed = ( subr.getArg(2).equals("1") );
		} catch(SessionException e) {
			String msg = "Error encountered while calling CR.AUTO.QUEUE.COMPARE."; 
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		if (changed) {
			updateQueue(id);
		}
	}

	/**
	 * Opens the regular or miscellaneous cash receipt screen as a dialog, then compares the queue
	 * entry when a snapshot was taken, which happens only for edits.
	 */
	private void runCashReceipt(String cr_id, boolean view_only, boolean is_misc, EDynArray log_rec, String id) {
		Container comp;
		if (is_misc) {
			comp = new MiscellaneousCashReceipts(cr_id, view_only);
		} else {
			comp = new CashReceipts(cr_id, view_only);
		}
		EclipseWindowController.showDialog(this, comp, !view_only);
		if (log_rec != null) checkARUpdate(id, log_rec);
	}

	/**
	 * Requeues the selected entry on the host, shows any error in argument 1, and reloads the
	 * queue selecting the ID returned in argument 2. If the call fails, both stay empty and
	 * nothing further happens.
	 */
	private void requeue() {
		int row = table.getSelectedRow();
		if (row < 0) return;

		String id = getQueueID(row);
		String err_msg = "";
		String prev_id = "";
		try {

			EclipseSubroutine subr = new EclipseSubroutine("JAVA.CR.AUTO.REQUEUE", 3);
			subr.setArg(0, id);
			subr.call();

			err_msg = subr.getArg(1);
			prev_id = subr.getArg(2);
		} catch(SessionException e) {
			String msg = "Error encountered while calling JAVA.CR.AUTO.REQUEUE."; 
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		String err = err_msg;
		String select_id = prev_id;

		if (err.length() > 0) {
			EclipseOptionPane.showErrorMessage("requeue", this, err, "Requeue Error");
		}
		if (select_id.length() > 0) {
			updateQueue(select_id);
		}
	}

	public String getTitle(){
		return "Automatic Cash Receipts Review Queue";
	}

	/**
	 * Fetches queue rows for the current filters. Argument 2 holds the table rows and argument 3
	 * holds the additional data; the given id, or null, picks the row to select after reloading.
	 */
	private void updateQueue(String id) {

		EclipseSubroutine subr = new EclipseSubroutine("JAVA.CR.AUTO.GET.DATA", 4);
		setArgs(subr);
		try {
			subr.call();
		} catch(SessionException e) {
			String msg = "Error encountered while calling JAVA.CR.AUTO.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

		EDynArray table_data = new EDynArray(subr.getArg(2));
		EDynArray addl_data = new EDynArray(subr.getArg(3));

		updateTable(table_data, addl_data, id);
	}
	
	/**
	 * Removes every row whose Difference is zero after commas are stripped ("1,250.00" becomes
	 * "1250.00" and stays), then resolves all removed IDs with one host call.
	 */
	private void clearMatches() {
		String msg = "Do you want to clear all matching receipts?";
		String title = "Clear All Matches";
		int ans = EclipseOptionPane.showConfirmDialog("clearMatches", this, msg, title,
			EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

		// 6: "yes" is selected
		if (ans == EclipseOptionPane.YES_OPTION) {
			int row_count = table.getRowCount() - 1;

			EDynArray delIds = new EDynArray();
			// Walks from the last row to the first so that deleting a row does not shift the
			// indexes of rows still to be visited.
			for (int row = row_count; row >= 0; row--) {
				String id = getQueueID(row);
				if (id.length() > 0) {
					String diff = table.getDisplayValueAt(row, 8).replaceAll(",", "");
					if (Tools.uniDouble(diff) == 0) {
						// Rows without a queue ID are skipped; each removed ID is collected in
						// delIds for the single deleteItem call below.
						table.deleteRow(row, false);
						delIds.set(1, -1, id);
					}
				}
			}
			deleteItem(delIds.toString());
		}
	}

	/**
	 * Loads rows with their four additional-data columns while keeping the user's current sort,
	 * then either reports an empty queue and returns to ID-only mode, or reselects the row holding
	 * id.
	 */
	private void updateTable(EDynArray table_data, EDynArray addl_data, String id) {
		Object[] keys = { ID_KEY, ERROR_FLAG_KEY, BANK_INFO_KEY, BATCH_DET_ID_KEY };
		Object[] addl = {
			addl_data.raise(1, 1),
			addl_data.raise(2, 1),
			addl_data.raise(3, 1),
			addl_data.raise(4, 1)
		};

		// Save the sort
		TableSortDescriptor tsd = table.getSort();
		// The sort is captured before the data is replaced and restored right after it, because
		// setData would otherwise lose the column order the user chose.
		table.setData(table_data, true, keys, addl);

		// Reset the sort
		table.setSort(tsd);

		if (table_data.dcount() == 0) {
			String msg = "No items exist in the queue based upon the current selection criteria.";
			EclipseOptionPane.showMessageDialog("updateTable", this, msg, "Queue Status", EclipseOptionPane.INFORMATION_MESSAGE);
			branch_field.requestFocus();
			setIDOnly(true);
		} else {
			setIDOnly(false);
			table.requestFocus();
			if ( (id != null) &&
				(id.length() > 0) ) {
				// The located position is 1-based and becomes a row index by subtracting one; for
				// example, an ID found third gives row 2, and a result of zero gives -1, so no row
				// is selected.
				int row = Tools.locate(id, addl_data, 1, 1) - 1;
				if (row >= 0) {
					table.selectCellAt(row, 0);
				}
			}
		}
	}

	/**
	 * Argument 0 is the branch. Argument 1 holds, in positions 1 to 7 of its first attribute:
	 * customer, not-created flag, after date, before date, batch, check number and GL account.
	 */
	private void setArgs(EclipseSubroutine subr) {
		subr.setArg(0, branch_field.getID());

		EDynArray sel_args = new EDynArray();

		sel_args.set(1, 1, cust_field.getID());
		sel_args.set(1, 2, show_not_created_cb.getValue());
		sel_args.set(1, 3, after_date_field.getID());
		sel_args.set(1, 4, before_date_field.getID());
		sel_args.set(1, 5, batch_field.getID());
		sel_args.set(1, 6, check_field.getID());
		sel_args.set(1, 7, gl_acct_field.getID());

		subr.setArg(1, sel_args);
	}

	/**
	 * Actions are matched twice: first by source for the button and the Print and Options items,
	 * then by action command for labels shared by popup and menu items. An event can match one
	 * branch in each chain.
	 */
	public void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		Object cmd = evt.getActionCommand();

		if (source == update_button) {
			updateQueue(null);
		} else if (source == print_balancing_mi) {
			viewDailyBalancingReport();
		} else if (source == print_exceptions_mi) {
			viewErrorReport(true);
		} else if (source == print_queue_mi) {
			viewQueueReport();
		} else if (source == opt_clear_mi) {
			clearMatches();
		}

		if (cmd.equals("View Cash Receipts")) {
			viewCashReceipt(true);
		} else if (cmd.equals("Edit Cash Receipts")) {
			viewCashReceipt(false);
		} else if (cmd.equals("View Error Report")) {
			viewErrorReport(false);
		} else if (cmd.equals("A/R Inquiry")) {
			viewARInquiry();
		} else if (cmd.equals("Requeue")) {
			requeue();
		}
	}

	/**
	 * Set by frameOpened and checked by evaluateLineItem, so row evaluation is skipped until the
	 * window is open.
	 */
	protected boolean is_initialized = false;
	private BranchInputField branch_field;
	private InputField cust_field;
	private DateInput after_date_field;
	private DateInput before_date_field;
	private InputField batch_field;
	private InputField check_field;
	private InputField gl_acct_field;
	private EclipseCheckBox show_not_created_cb;
	private EButton update_button;
	/**
	 * Created in buildTable; row data and the four additional-data columns are replaced on every
	 * updateTable.
	 */
	private EclipseTable table;
 	private JLabel error_label;
	private EMenu[] menus;
	private EMenuItem print_queue_mi;
	private EMenuItem print_exceptions_mi;
	private EMenuItem print_balancing_mi;
	private EMenuItem opt_clear_mi;
	
	/**
	 * Menu items that evaluateLineItem enables or disables per selected row.
	 */
	private EMenuItem viewCashReceiptsMenu;
	private EMenuItem editCashReceiptsMenu;
	private EMenuItem requeueMenu;
}
