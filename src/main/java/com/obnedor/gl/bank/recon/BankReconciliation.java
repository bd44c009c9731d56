/*
 * Swing pane for reconciling bank account ledger entries against a bank statement. It loads the
 * last statement balance and date for a chosen bank account and branch, streams the matching
 * entries from a host search into a table, and keeps running totals of reconciled, cleared and
 * outstanding amounts. Reconciled or Cleared flags can be toggled by row, by selection, by post
 * date or by batch; each toggle sends the change to host subroutines and adjusts the totals, so
 * the table, the totals and the grouping maps built during the search must stay in step. Statement
 * imports run a mapper, a host reconciliation process and a match dialog, all keyed by an import
 * id built from bank, branch, user and the statement date range. Saving needs a zero difference
 * between the statement ending balance and the reconciled balance, and then stores the report and
 * the settings for the next period.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.FieldKey;
import com.obnedor.help.tips.EclipseTipPane;
import com.obnedor.importutils.ImportMapper;
import com.obnedor.inputs.BankBranchValidation;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.locks.RecordLock;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Search results arrive through itemFound and searchEnded, cell edits through
 * inputValueChanged(TableInputChangeEvent), and field edits through
 * inputValueChanged(InputChangeEvent). Menu and popup commands arrive through actionPerformed, and
 * row selection through valueChanged.
 */
public class BankReconciliation extends ContentPane
    implements SearchListener, TableInputChangeListener, ActionListener, EditabilityVerifier, ListSelectionListener {

	/**
	 * Record limit handed to the search dialog when initContent creates it.
	 */
	private final int maxRecs = 1000;
	/**
	 * update() sets this before a search, and resets of the bank, branch or statement data clear
	 * it. While it is false, updateTable and searchEnded leave the table alone, so results that
	 * arrive after a reset are not shown.
	 */
	private boolean displayTable = false;
	/**
	 * class name
	 */
	protected final static String CLASS_NAME = BankReconciliation.class.getName();

	/**
	 * the logger for this class
	 */
	private final static Logger LOGGER = Logger.getLogger(CLASS_NAME);

	/**
	 * column headers Orders Table
	 */
	protected final static int ORDS_COL_ORDER = 0;
	/**
	 * These are zero-based table column positions. The rows built in itemFound store each value at
	 * attribute index + 1, because EDynArray attributes start at 1, and getUnreconciledOrders
	 * reads the reconciled flag the same way.
	 */
	protected final static int ORDS_COL_BRANCH = 1;
	protected final static int ORDS_COL_SOURCE = 2;
	protected final static int ORDS_COL_REC_DT = 3;
	protected final static int ORDS_COL_POST_DT = 4;
	protected final static int ORDS_COL_TYPE = 5;
	protected final static int ORDS_COL_REFERENCE = 6;
	protected final static int ORDS_COL_CREDIT = 7;
	protected final static int ORDS_COL_DEBIT = 8;
	protected final static int ORDS_COL_RECONCILED = 9;
	protected final static int ORDS_COL_BATCH = 10;
	protected final static int ORDS_COL_CLEARED = 11;
	protected final static int ORDS_COL_CLEARED_DT = 12;
	protected final static int ORDS_COL_DESC = 13;

	/**
	 * Column headers Import Table
	 */
	protected final static int IMP_COL_DATE = 1;
	/**
	 * Attribute positions within one imported statement row held in importedData.
	 * segmentImportedByBatch reads the batch, debit and credit from these positions.
	 */
	protected final static int IMP_COL_DESC = 2;
	protected final static int IMP_COL_CHECK = 3;
	protected final static int IMP_COL_DEBIT = 4;
	protected final static int IMP_COL_CREDIT = 5;
	protected final static int IMP_COL_BATCH = 6;

	/**
	 * Row background colours. itemFound and setRowColor choose them from the reconciled and
	 * cleared flags; itemFound alone also looks at the match id and the reconciliation type.
	 */
	private static final Color RECONCILED_STATUS_COLOR = new Color(0, 204, 102);
	private static final Color MANUAL_RECON_STATUS_COLOR = new Color(163, 228, 215);
	private static final Color OK_STATUS_COLOR = new Color(215, 255, 215);
	private static final Color NOT_RECONCILED_STATUS_COLOR = new Color(255, 215, 215);
	private static final Color CLEARED_STATUS_COLOR = new Color(153, 204, 255);
	private static final Color AUTOMATIC_RECON_STATUS_COLOR = new Color(142, 227, 155);

	private static final String ALIGN = BorderLayout.CENTER;

	public static final String VIEW_ORDER = "View Order";

	/**
	 * Same index as ORDS_COL_RECONCILED. It is used to read the new reconciled flag after a cell
	 * edit.
	 */
	private static final int RECONCILE_FLAG = 9;

	/**
	 * Same index as ORDS_COL_CLEARED. It is used to read the new cleared flag after a cell edit.
	 */
	private static final int CLEAR_FLAG = 11;

	/**
	 * Key under which each row's match id is stored as table additional data. A non-blank value
	 * marks a row that was reconciled against imported statement data.
	 */
	protected static final String MATCH_REC = "MatRecId";

	/**
	 * Key for each row's previous reconciliation date number. inputValueChanged compares it with
	 * previousBankDate before it allows an unreconcile.
	 */
	protected static final String PREV_RECON_DATE = "ReconDate";

	/**
	 * Reconciliation dates edited by hand, one attribute per order: value 1 is the order id, value
	 * 2 the new date and value 3 the user id. The list is kept until saveModifiedReconDates
	 * succeeds, and update() and windowCloseAllowed prompt for it while it is not empty.
	 */
	private EDynArray modifiedReconDates = new EDynArray();

	/**
	 * Next free attribute in modifiedReconDates; it starts at 1 and is reset together with that
	 * list.
	 */
	private int modReconDateCount = 1;

	/**
	 * Rows collected from the current search before they reach the table. updateTable sends the
	 * whole buffer each time, and resetAll empties it.
	 */
	private EDynArray tempFilteredData = new EDynArray();

	/**
	 * Imported statement rows for the current import id, loaded by importingStatus.
	 */
	private EDynArray importedData = new EDynArray();

	/**
	 * Match id of each buffered row, aligned by position with tempFilteredData and handed to the
	 * table under MATCH_REC.
	 */
	private EDynArray matchReconAddlData = new EDynArray();

	/**
	 * Previous reconciliation date number of each buffered row, aligned with tempFilteredData and
	 * handed to the table under PREV_RECON_DATE.
	 */
	private EDynArray prevReconData = new EDynArray();

	/**
	 * Reconciled table rows, refilled as a side effect of getUnreconciledOrders and read by
	 * buildReportData.
	 */
	private EDynArray reconciledTransactions = new EDynArray();

	/**
	 * One colour per buffered row, in the same order as tempFilteredData.
	 */
	private ArrayList<Color> tempRowColors = new ArrayList<>();

	/**
	 * The order must match the additionalData array built in updateTable: match ids first, then
	 * previous reconciliation dates.
	 */
	private String[] addlKeys = new String[] { MATCH_REC, PREV_RECON_DATE };

	/**
	 * Time in milliseconds of the last table refresh. A value of 0 means no refresh yet in this
	 * search, so the next found item refreshes at once.
	 */
	private long lastUpdatedTime = 0;

	/**
	 * Attribute position for the next buffered row. It starts at 1 and advances only for rows that
	 * pass the filters in itemFound.
	 */
	private int filteredDataCount = 1;

	/**
	 * The branch field for the report generator.
	 */
	protected BranchInputField branchField;

	/**
	 * The Ending Balance for the report generator.
	 */
	protected NumberInput endingBalanceField;

	/**
	 * The End Date for the report generator.
	 */
	protected DateInput endDate;

	/**
	 * The bank account for the report generator.
	 */
	protected InputField bankAccount;

	/**
	 * The update button for the UI.
	 */
	protected EButton updateButton;

	/**
	 * The panel that holds the 'input' fields.
	 */
	protected JPanel inputFieldPanel;

	/**
	 * The panel that displays the credit and debit values.
	 */
	protected JPanel dataDisplayPanel;

	/**
	 * The table that view the report.
	 */
	protected EclipseTable table;

	/**
	 * The view which specifies which columns should be displayed in the
	 * reconciliation order table.
	 */
	protected DefaultViewManager viewManager;

	/**
	 * The menus for this report.
	 */
	protected EMenu[] menus;

	/**
	 * Reconciliation data returned by the host reconciliation process.
	 */
	private EDynArray previousRecon;

	/**
	 * The search dialog that displays the status messages when we update the
	 * reconciliation orders table.
	 */
	private SearchItemDialog search_dialog;

	/**
	 * The param for this instance of this report.
	 */
	private WidgetParameters param;

	/**
	 * The Line Label for this Bank Reconciliation order table.
	 */
	private JLabel line_label;

	/**
	 * Displayed total (debits minus credits) for this Bank Reconciliation order table
	 */
	private ELabel iniBal_label;

	/**
	 * Reconciled total credit/debit
	 */
	private ELabel reconBal_label, reconCrd_label, clearBal_label, reconDeb_label;

	/**
	 * Difference between the bank statement ending balance and the reconciled balance
	 */
	private ELabel difference_label;

	/**
	 * Shows the last statement ending balance, which getBankData also stores as
	 * previousBankBalance.
	 */
	private ELabel begBal_label;

	/**
	 * Shows the last statement date in MM/dd/yyyy form. inputValueChanged and generateId parse
	 * this text with that pattern, so it feeds data and is not only a display.
	 */
	private ELabel lastEndingDate_label;

	/**
	 * Default sort, used after a search when the table has no saved sort.
	 */
	protected TableSortDescriptor sort;

	/**
	 * The action commands PAYMENTS, DEPOSITS and ALL are what buildFilterData sends and what
	 * initRadioParam matches when settings are restored.
	 */
	private EclipseRadioButton payments_radio, deposits_radio, all_radio;

	/**
	 * The action commands are SCLEARED, HCLEARED and ACLEARED. itemFound drops cleared rows under
	 * HCLEARED and uncleared rows under SCLEARED.
	 */
	private EclipseRadioButton showCleared_radio, hideCleared_radio, allCleared_radio;

	/**
	 * The action commands are MANUAL and AUTOMATIC. importStatment reports an automatic count only
	 * while automatic_radio is selected.
	 */
	private EclipseRadioButton manual_radio, automatic_radio;

	/**
	 * The Constructor for the BankReconcilation contentPane.
	 * 
	 * @param param
	 *            the param for checking information from the main window.
	 */
	public BankReconciliation(WidgetParameters param) {
		// The parameters are applied in frameOpened, after initContent has built the fields that
		// initParam writes to.
		this.param = param;
	}

	/**
	 * The Constructor for the BankReconcilation contentPane.
	 */
	public BankReconciliation() {
		// Without parameters, frameOpened selects the All, All and Automatic radio buttons
		// instead.
		this.param = null;
	}

	/**
	 * Initializes the inputs from the widget parameters.
	 */
	protected void initParam() {
		// The comma-separated branch list from the parameters becomes a multi-value list: each
		// comma is replaced by the separator character before the EDynArray is built.
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch")
				.replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		bankAccount.setID(param.getNonNullParamValue("bank"));
		endingBalanceField.setID(param.getNonNullParamValue("endingBalance"));
		endDate.setID(param.getNonNullParamValue("endDate"));
		// Each group is restored by matching its buttons' action commands to the saved value,
		// ignoring case. A value that matches no button leaves the whole group unselected.
		initRadioParam(filterType_group, param.getNonNullParamValue("typeGroup"));
		initRadioParam(cleared_group, param.getNonNullParamValue("clearedGroup"));
		initRadioParam(type_group, param.getNonNullParamValue("tpGroup"));
	}

	/**
	 * Builds the content of the bank reconciliation pane.
	 */
	@Override
	public void initContent() {
		// The order matters. createInputPanel marks bankAccount required, so createInputs must run
		// first. createDataDisplayPanel takes line_label from the table, so createTable must come
		// before it.
		createInputs();
		createInputPanel();
		createTable();
		createDataDisplayPanel();
		// Everything except the branch and bank fields starts disabled and empty, until a bank
		// account is chosen and initReconciliation enables it.
		setEnabledFields(false);
		// Loads the default initial date from the control record, so end-date checks work before
		// any branch-specific date is found.
		getDefaultInitialDate();

		EclipseStatusBar esb = new EclipseStatusBar();
		// This pattern is used for today's date in the reconciled and cleared date cells, so those
		// cells get a two-digit year.
		dateFormat = new SimpleDateFormat(DATE_FORMAT);

		// if in view only mode
		ELabel view = new ELabel("ViewOnly");
		// shouldShowPane sets view_only for users at authorization level 1.
		if (view_only) {
			view.setText("View Only");
			view.setForeground(Color.red);
		}
		esb.add("", view, 20, 1);
		esb.add("Line ", line_label, 5, 2);

		JPanel main_panel = new JPanel(new BorderLayout(0, 3));
		main_panel.setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

		main_panel.add(inputFieldPanel, BorderLayout.NORTH);
		main_panel.add(table.getScrollContainer(), BorderLayout.CENTER);
		main_panel.add(dataDisplayPanel, BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(main_panel, BorderLayout.CENTER);
		add(esb, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(950, 400));

		// create search dialog
		search_dialog = new SearchItemDialog(this, "Search Items", "Searching items in Eclipse....", maxRecs);
		// Each search result comes back to this pane through itemFound, and the end of the search
		// through searchEnded.
		search_dialog.addSearchListener(this);
		// Tracks which orders this pane has let a lower-level user toggle, so that user can undo
		// the change; see verifyEditability.
		modifiedTransactions = new Hashtable<>();

	}

	/**
	 * Creates the menus. They are external to the pane, so their keyboard
	 * shortcuts respond even when the focus is not on one of the elements in the
	 * content pane.
	 */
	protected void createMenus() {
		// getExternalMenus builds these menus lazily. frameOpened and inputValueChanged enable and
		// disable the File items created here, so both depend on this method having run first.
		menus = new EMenu[3];

		// File Menu
		menus[0] = new EMenu("File", 'F');

		// Save
		save_filters_menu_item = menus[0].addItem("Save Filters", KeyEvent.VK_H, KeyEvent.VK_H, this, view_only, false);
		menus[0].add(save_filters_menu_item);

		saveReconciliation_menu_item = menus[0].addItem("Save Reconciliation", KeyEvent.VK_G, KeyEvent.VK_G, this, view_only,
				false);
		menus[0].add(saveReconciliation_menu_item);

		createTrasaction_menu_item = menus[0].addItem("Create Transaction", KeyEvent.VK_T, KeyEvent.VK_T, this, view_only,
				false);
		menus[0].add(createTrasaction_menu_item);

		importStatement_menu_item = menus[0].addItem("Solar Eclipse File Import", KeyEvent.VK_F, KeyEvent.VK_F, this,
				view_only, false);
		menus[0].add(importStatement_menu_item);

		viewPastImports_menu_item = menus[0].addItem("Past Reconciliation Reports", KeyEvent.VK_V, KeyEvent.VK_V, this,
				view_only, false);
		menus[0].add(viewPastImports_menu_item);

		// Exit gets no view-only argument, so it stays available in every mode.
		menus[0].addItem("Exit", KeyEvent.VK_X, KeyEvent.VK_X, this);

		// Edit Menu
		menus[1] = new EMenu("Edit", 'E');
		// Each item's command string is its label, and actionPerformed dispatches on those same
		// strings, so renaming a label changes which branch handles it.
		menus[1].addItem("View Order", KeyEvent.VK_O, KeyEvent.VK_O, this, view_only, false);

		EMenuItem editOrder = menus[1].addItem("Edit Order", KeyEvent.VK_I, KeyEvent.VK_I, this, view_only, false);

		// Multiple Action Menu
		menus[2] = new EMenu("Reconcile", 'R');

		EMenuItem reconUnrecon = menus[2].addItem("Reconcile/Unreconcile", KeyEvent.VK_R, KeyEvent.VK_R, this, view_only,
				false);
		EMenuItem reconUnreconD = menus[2].addItem("Reconcile/Unreconcile by Date", KeyEvent.VK_D, KeyEvent.VK_D, this,
				view_only, false);
		EMenuItem reconUnreconB = menus[2].addItem("Reconcile/Unreconcile by Batch", KeyEvent.VK_B, KeyEvent.VK_B, this,
				view_only, false);
		// Reconcile Cleared and the clear-statement item are created here, but they are added to
		// the Edit menu further down, after Edit Order.
		EMenuItem reconCleared = menus[1].addItem("Reconcile Cleared", KeyEvent.VK_J, KeyEvent.VK_J, this, view_only, false);
		// Kept in a field because getBankData enables it according to the authorization level and
		// to whether this pane set up the bank.
		clearBankSt = menus[1].addItem("Clear Last Bank Statement Date/Balance", KeyEvent.VK_L, KeyEvent.VK_L, this, view_only,
				false);
		EMenuItem clearUnclear = menus[2].addItem("Clear/Unclear", KeyEvent.VK_U, KeyEvent.VK_U, this, view_only, false);
		EMenuItem clearUnclearD = menus[2].addItem("Clear/Unclear by Date", KeyEvent.VK_E, KeyEvent.VK_E, this, view_only,
				false);
		EMenuItem clearUnclearB = menus[2].addItem("Clear/Unclear by Batch", KeyEvent.VK_T, KeyEvent.VK_T, this, view_only,
				false);

		menus[1].add(editOrder);

		menus[2].add(reconUnrecon);
		menus[2].add(reconUnreconD);
		menus[2].add(reconUnreconB);

		menus[2].addSeparator();
		menus[2].add(clearUnclear);
		menus[2].add(clearUnclearD);
		menus[2].add(clearUnclearB);

		menus[1].add(reconCleared);
		menus[1].add(clearBankSt);

		// When this item is checked, buildFilterData sends an empty previous bank date, so the
		// search is not limited by the last statement date.
		showAllTransactions = menus[1].addCheckBoxItem("Show All Reconciled Transactions", "Show All Reconciled Transactions",
				KeyEvent.VK_S, KeyEvent.VK_S, this, false, false);
		showAllTransactions.setIgnoreValidationForIDFields(true);

		// The import, create transaction, past reports and save reconciliation items are not in
		// this list. frameOpened disables them, and initReconciliation enables them.
		if (view_only) {
			save_filters_menu_item.setEnabled(false);
			editOrder.setEnabled(false);
			reconUnrecon.setEnabled(false);
			reconUnreconB.setEnabled(false);
			reconUnreconD.setEnabled(false);
			clearBankSt.setEnabled(false);
			reconCleared.setEnabled(false);
			clearUnclear.setEnabled(false);
			clearUnclearB.setEnabled(false);
			clearUnclearD.setEnabled(false);
		}
	}

	/**
	 * Main input fields
	 */
	private void createInputs() {
		// Defaults to ALL. This field and bankAccount both notify inputValueChanged, which loads
		// the bank settings once both hold a value.
		branchField = new BranchInputField("branchInput", 10, true, false, true);
		branchField.setPreferredWidth(7);
		updateButton = new EButton("update", "Update", 'p', this);

		branchField.addInputChangeListener(this);
		branchField.setValue("ALL");

		bank_validation = new BankBranchValidation();
		bankAccount = new InputField("company_inp", bank_validation, 18, true);
		bankAccount.setValidateOnEnter(true);
		bankAccount.addInputChangeListener(this);
		bankAccount.requestFocus();
	}

	/**
	 * Create the input section panel
	 */
	private void createInputPanel() {

		// Two decimals, and negatives are allowed so a negative statement balance can be entered.
		// updateLastBalance parses the field's ID as a double.
		endingBalanceField = new NumberInput("endingBal_field", 14, 2, 0, true, null, null);
		endingBalanceField.setNegativesAllowed(true);
		endDate = new DateInput("endDate");

		endingBalanceField.setPreferredWidth(10);
		endDate.setPreferredWidth(4);

		endingBalanceField.addInputChangeListener(this);
		endDate.addInputChangeListener(this);

		// areValidBasicFields checks these same fields before update or import can run.
		endingBalanceField.setIsRequired(true);
		endDate.setIsRequired(true);
		bankAccount.setIsRequired(true);

		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1;

		// creates buttons for filter options
		payments_radio = new EclipseRadioButton("payments_rd", "Payments", false);
		payments_radio.setEnterToTabMap(true);
		payments_radio.setActionCommand("PAYMENTS");

		deposits_radio = new EclipseRadioButton("deposits_rd", "Deposits", false);
		deposits_radio.setEnterToTabMap(true);
		deposits_radio.setActionCommand("DEPOSITS");

		all_radio = new EclipseRadioButton("all_rd", "All", false);
		all_radio.setEnterToTabMap(true);
		all_radio.setActionCommand("ALL");

		// buildFilterData and itemFound read these groups through getSelection(). update() refuses
		// to search when the type group or the cleared group has no selection.
		filterType_group = new ButtonGroup();
		filterType_group.add(payments_radio);
		filterType_group.add(deposits_radio);
		filterType_group.add(all_radio);

		// creates buttons for clearing options
		showCleared_radio = new EclipseRadioButton("scleared_rd", "Show", false);
		showCleared_radio.setEnterToTabMap(true);
		showCleared_radio.setActionCommand("SCLEARED");

		hideCleared_radio = new EclipseRadioButton("hcleared_rd", "Hide", false);
		hideCleared_radio.setEnterToTabMap(true);
		hideCleared_radio.setActionCommand("HCLEARED");

		allCleared_radio = new EclipseRadioButton("acleared_rd", "All", false);
		allCleared_radio.setEnterToTabMap(true);
		allCleared_radio.setActionCommand("ACLEARED");

		cleared_group = new ButtonGroup();
		cleared_group.add(showCleared_radio);
		cleared_group.add(hideCleared_radio);
		cleared_group.add(allCleared_radio);

		// creates buttons for automatic filter options
		manual_radio = new EclipseRadioButton("manual_rd", "Manual", false);
		manual_radio.setEnterToTabMap(true);
		manual_radio.setActionCommand("MANUAL");

		automatic_radio = new EclipseRadioButton("automatic_rd", "Automatic", false);
		automatic_radio.setEnterToTabMap(true);
		automatic_radio.setActionCommand("AUTOMATIC");

		type_group = new ButtonGroup();
		type_group.add(manual_radio);
		type_group.add(automatic_radio);

		inputFieldPanel = new JPanel(new GridBagLayout());

		// gc.gridx advances after each box, placing the boxes left to right.
		inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Bank Account", bankAccount), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Filter By", payments_radio, deposits_radio, all_radio));
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Cleared records", showCleared_radio, hideCleared_radio, allCleared_radio));
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Reconciliation Type", manual_radio, automatic_radio, null));
		gc.gridx++;

		inputFieldPanel.add(createTitledBox("Bank Statement Ending Balance", endingBalanceField), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("End Date", endDate), gc);
		gc.gridx++;

		// The update button gets a smaller weight and no fill, so it keeps its natural size.
		gc.weightx = 0.2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(updateButton, gc);
	}

	/**
	 * Creates Panel where data is displayed
	 */
	private void createDataDisplayPanel() {
		Font font = new Font("SansSerif", Font.BOLD, 15);
		// Minimum and maximum are both 2, so every amount label shows exactly two decimals: 1234.5
		// shows as 1234.50, with the locale's grouping.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);

		// The table supplies the component that shows the current line, and initContent places it
		// on the status bar.
		line_label = table.getLineInfoComponent();
		iniBal_label = new ELabel("initial_balance:");
		reconBal_label = new ELabel("reconciled_balance:");
		clearBal_label = new ELabel("cleared_balance:");
		reconCrd_label = new ELabel("cleared_credit:");
		reconDeb_label = new ELabel("cleared_debit:");
		difference_label = new ELabel("difference");

		difference_label.setCopyToClipboardText("Difference");
		reconBal_label.setCopyToClipboardText("Reconciled Balance");
		clearBal_label.setCopyToClipboardText("Cleared Balance");
		begBal_label = new ELabel("beginBal");
		begBal_label.setCopyToClipboardText("Beginning Balance");
		lastEndingDate_label = new ELabel("endingDate");

		begBal_label.setFont(font);
		iniBal_label.setFont(font);
		reconBal_label.setFont(font);
		clearBal_label.setFont(font);
		reconCrd_label.setFont(font);
		reconDeb_label.setFont(font);
		difference_label.setFont(font);
		lastEndingDate_label.setFont(font);

		iniBal_label.setHorizontalTextPosition(SwingConstants.LEFT);
		reconBal_label.setHorizontalTextPosition(SwingConstants.LEFT);
		clearBal_label.setHorizontalTextPosition(SwingConstants.LEFT);
		// Each total sits in its own titled panel. They are added left to right: displayed total,
		// beginning balance, payments, deposits, cleared balance, reconciled balance, difference
		// and last statement date.
		dataDisplayPanel = new JPanel(new GridLayout(1, 6));
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		TitledBorder t = new TitledBorder("Displayed Total");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(iniBal_label);
		dataDisplayPanel.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Beginning Balance");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(begBal_label);
		dataDisplayPanel.add(p);

		// reconcilied credit
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Payments");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(reconCrd_label);
		dataDisplayPanel.add(p);

		// reconciled debit
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Deposits");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(reconDeb_label);
		dataDisplayPanel.add(p);

		// cleared balance
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Cleared Balance");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(clearBal_label);
		dataDisplayPanel.add(p);

		// reconciled balance
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Reconciled Balance");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(reconBal_label);
		dataDisplayPanel.add(p);

		// difference
		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Difference");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(difference_label);
		dataDisplayPanel.add(p);

		p = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
		t = new TitledBorder("Last Bank Statement Date");
		t.setTitleJustification(TitledBorder.CENTER);
		p.setBorder(t);
		p.add(lastEndingDate_label);
		dataDisplayPanel.add(p);
	}

	/**
	 * creates table
	 */
	protected void createTable() {
		// set up columns
		EclipseTableColumn[] cols = new EclipseTableColumn[14];

		// Each column's array index is its ORDS_COL constant, which the rest of the class uses to
		// read and write cells.
		cols[ORDS_COL_ORDER] = TableColumnFactory.createReadOnlyColumn("Order", false, 20);
		cols[ORDS_COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 20);
		cols[ORDS_COL_SOURCE] = TableColumnFactory.createReadOnlyColumn("Source", false, 20);
		// The reconciled date column is created editable. verifyEditability only lets it change on
		// reconciled rows, and inputValueChanged checks authorization and records the edit.
		cols[ORDS_COL_REC_DT] = TableColumnFactory.createDateColumn("Reconciled Date", true, 20);
		cols[ORDS_COL_POST_DT] = TableColumnFactory.createDateColumn("Post Date", false, 20);
		cols[ORDS_COL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type", false, 20);
		cols[ORDS_COL_REFERENCE] = TableColumnFactory.createReadOnlyColumn("Reference: Batch/Check/Description",false,
				20);
		// Credit and debit are two-decimal number columns. updateReconciledTotals and
		// updateClearedTotals parse their ID values with Double.parseDouble.
		cols[ORDS_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 2, 0, false, true, true, true, 20,
				-1, -1, 0, null, true);
		cols[ORDS_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, true, true, true, 20,
				-1, -1, 0, null, true);
		// The check boxes are editable unless the pane is view-only, and their changes come back
		// through inputValueChanged.
		cols[ORDS_COL_RECONCILED] = TableColumnFactory.createCheckBoxColumn("Reconciled", !view_only, 20);
		cols[ORDS_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 20);
		cols[ORDS_COL_CLEARED] = TableColumnFactory.createCheckBoxColumn("Cleared", !view_only, 20);
		cols[ORDS_COL_CLEARED_DT] = TableColumnFactory.createDateColumn("Cleared Date", false, 20);
		cols[ORDS_COL_DESC] = TableColumnFactory.createReadOnlyColumn("Description", false, 20);

		// create pop-up menu items
		EMenuItem viewAvaAction = new EMenuItem(VIEW_ORDER, KeyEvent.VK_O);
		// Popup items use the same command strings as the menu items, so actionPerformed handles
		// both.
		viewAvaAction.addActionListener(this);
		viewAvaAction.setParentPane(this);
		viewAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK));

		EMenuItem editAvaAction = new EMenuItem("Edit Order", KeyEvent.VK_I);
		editAvaAction.addActionListener(this);
		editAvaAction.setParentPane(this);
		editAvaAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));

		EMenuItem reconUnReconAction = new EMenuItem("Reconcile/Unreconcile", KeyEvent.VK_R);
		reconUnReconAction.addActionListener(this);
		reconUnReconAction.setParentPane(this);
		reconUnReconAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));

		EMenuItem reconUnReconByDateAction = new EMenuItem("Reconcile/Unreconcile by Date", KeyEvent.VK_D);
		reconUnReconByDateAction.addActionListener(this);
		reconUnReconByDateAction.setParentPane(this);
		reconUnReconByDateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK));

		EMenuItem reconUnReconByBatch = new EMenuItem("Reconcile/Unreconcile by Batch", KeyEvent.VK_B);
		reconUnReconByBatch.addActionListener(this);
		reconUnReconByBatch.setParentPane(this);
		reconUnReconByBatch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));

		EMenuItem clearUnclearAction = new EMenuItem("Clear/Unclear", KeyEvent.VK_U);
		clearUnclearAction.addActionListener(this);
		clearUnclearAction.setParentPane(this);
		clearUnclearAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_DOWN_MASK));

		EMenuItem clearUnclearByDateAction = new EMenuItem("Clear/Unclear by Date", KeyEvent.VK_E);
		clearUnclearByDateAction.addActionListener(this);
		clearUnclearByDateAction.setParentPane(this);
		clearUnclearByDateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));

		EMenuItem clearUnclearByBatch = new EMenuItem("Clear/Unclear by Batch", KeyEvent.VK_T);
		clearUnclearByBatch.addActionListener(this);
		clearUnclearByBatch.setParentPane(this);
		clearUnclearByBatch.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK));

		// valueChanged enables this item per row, only for rows that carry a match id.
		matchedRecItem = new EMenuItem("Match Reconciliation Details", KeyEvent.VK_M);
		matchedRecItem.addActionListener(this);
		matchedRecItem.setParentPane(this);
		matchedRecItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_DOWN_MASK));

		// disable read-only
		if (view_only) {
			editAvaAction.setEnabled(false);
			reconUnReconAction.setEnabled(false);
			reconUnReconByDateAction.setEnabled(false);
			reconUnReconByBatch.setEnabled(false);
			clearUnclearAction.setEnabled(false);
			clearUnclearByDateAction.setEnabled(false);
			clearUnclearByBatch.setEnabled(false);
			matchedRecItem.setEnabled(false);
		}

		// create all views
		TableView[] views = new TableView[2];
		// normal view, without description
		views[0] = new TableView("Default", new int[] {ORDS_COL_REFERENCE, ORDS_COL_ORDER, ORDS_COL_REC_DT, ORDS_COL_CLEARED_DT,
				ORDS_COL_BRANCH, ORDS_COL_SOURCE, ORDS_COL_POST_DT, ORDS_COL_TYPE, ORDS_COL_DEBIT, ORDS_COL_CREDIT,
				ORDS_COL_CLEARED, ORDS_COL_RECONCILED});
		// has description view
		views[1] = new TableView("Description",
				new int[] {ORDS_COL_REFERENCE, ORDS_COL_ORDER, ORDS_COL_REC_DT, ORDS_COL_CLEARED_DT, ORDS_COL_BRANCH,
						ORDS_COL_SOURCE, ORDS_COL_POST_DT, ORDS_COL_TYPE, ORDS_COL_DEBIT, ORDS_COL_CREDIT,
						ORDS_COL_CLEARED, ORDS_COL_RECONCILED, ORDS_COL_DESC});

		// The two views differ only in the trailing Description column. The view manager decides
		// which column indices are visible.
		viewManager = new DefaultViewManager(cols, views, this);

		// create table
		table = new EclipseTable(viewManager, false, true);
		table.setToolTipEnabled(true);
		// The table reports cell edits to inputValueChanged and asks verifyEditability before a
		// cell may change.
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.addPopupItem(viewAvaAction, false, false);
		table.addPopupItem(editAvaAction, false, false);
		table.addPopupSeparator();
		table.addPopupItem(reconUnReconAction, true, false);
		table.addPopupItem(reconUnReconByDateAction, true, false);
		table.addPopupItem(reconUnReconByBatch, true, false);
		table.addPopupSeparator();
		table.addPopupItem(clearUnclearAction, true, false);
		table.addPopupItem(clearUnclearByDateAction, true, false);
		table.addPopupItem(clearUnclearByBatch, true, false);
		table.addPopupSeparator();
		table.addPopupItem(matchedRecItem, true, false);
		// Selection changes drive valueChanged, which enables the match-details item.
		table.getSelectionModel().addListSelectionListener(this);

		// set help component
		table.setHelpID("bankTable");

		// set the default sort
		sort = new TableSortDescriptor();
		sort.addColumn(ORDS_COL_ORDER, 1);

		table.setSort(sort);

		// These maps are created here and emptied by clearTotals, so clearTotals must not run
		// before createTable. itemFound refills them during each search.
		batchTransactions = new Hashtable<>();
		dateTransactions = new Hashtable<>();
		initBankAccounts = new HashSet<>();
		matchTransactions = new Hashtable<>();
		reconciledPayments = new Hashtable<>();
		reconciledDeposits = new Hashtable<>();

		addIDOnlyComponent(table);

	}

	/*
	 * return true if this pane has external menus
	 * 
	 * @return - wether the menus are external to this pane
	 * 
	 * @see ContentPane#hasExternalMenus()
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns a list of external menus so the TabPane can position them.
	 * 
	 * @return - the external menu
	 * 
	 * @see ContentPane#getExternalMenus()
	 */
	@Override
	public Component[] getExternalMenus() {
		// Menus are built on the first request.
		if (menus == null) {
			createMenus();
		}
		return menus;
	}

	/**
	 * Creates a titled panel.
	 * 
	 * @param title
	 *            - the title
	 * @param com1
	 *            - the component to add to the panel.
	 * @return - the titled panel
	 */
	private JPanel createTitledBox(String title, Component com1) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Executed when a frame is opened.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e) {
		if (search_dialog != null) {
			search_dialog.setPreferedSearchLength(this, false);
		}

		// With parameters, the fields are filled and a search starts at once. update still runs
		// areValidBasicFields first, so a missing bank, balance or date stops it with an error.
		if (param != null) {
			initParam();
			update();
		} else {
			all_radio.setSelected(true);
			allCleared_radio.setSelected(true);
			automatic_radio.setSelected(true);
		}

		setTitle("Bank Reconciliation");

		branchField.setValue("ALL");
		bankAccount.requestFocus();
		// These File items stay disabled until initReconciliation runs for a chosen bank and
		// branch.
		createTrasaction_menu_item.setEnabled(false);
		importStatement_menu_item.setEnabled(false);
		viewPastImports_menu_item.setEnabled(false);
		saveReconciliation_menu_item.setEnabled(false);
		save_filters_menu_item.setEnabled(false);
	}

	/**
	 * Executed when an action is performed.
	 * 
	 * @param e
	 *            - the action event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		// get selected order number
		String so_number = "";
		// The selected row's order number is looked up for every command, but only View Order and
		// Edit Order use it. It stays empty when no row is selected.
		int row = table.getSelectedRow();
		if (row >= 0) {
			so_number = table.getDisplayValueAt(row, ORDS_COL_ORDER).trim();
		}

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			update();
		} else if (cmd.equals("View Order")) {
			viewEditOrder(true, so_number);
		} else if (cmd.equals("Edit Order")) {
			viewEditOrder(false, so_number);
		} else if (cmd.equals("Reconcile/Unreconcile")) {
			multipleCheck(false);
		} else if (cmd.equals("Save")) {
			saveReconciliation();
		} else if (cmd.equals("Clear Last Bank Statement Date/Balance")) {
			clearPreviousSettings();
		} else if (cmd.equals("Create Transaction")) {
			// Creating a transaction needs the branch, bank and end date. After a successful
			// dialog the table is reloaded so the new entry shows.
			if (branchField.getID().isBlank() || bankAccount.getID().isBlank() || endDate.getID().isBlank()) {
				EclipseOptionPane.showErrorMessage("errTransact", this, "Bank Account, Branch and End Date need to be set.");
				return;
			}
			BankReconciliationTransaction bnKTrasanction = new BankReconciliationTransaction(isViewOnly(),
					bankTransactionsData, branchField.getValue(), endDate.getValue(), bankAccount.getID());

			EclipseWindowController.showDialog(this, bnKTrasanction, true, true);
			if (bnKTrasanction.isCreatedSuccessfully()) {
				update();
			}
		} else if (cmd.equals("Reconcile/Unreconcile by Date")) {
			checkByDate(false);
		} else if (cmd.equals("Reconcile/Unreconcile by Batch")) {
			checkByBatch(false);
		} else if (cmd.equals("Reconcile Cleared")) {
			reconcileCleared();
		} else if (cmd.equals("Clear/Unclear by Date")) {
			checkByDate(true);
		} else if (cmd.equals("Clear/Unclear by Batch")) {
			checkByBatch(true);
		} else if (cmd.equals("Clear/Unclear")) {
			multipleCheck(true);
		} else if (cmd.equals("Solar Eclipse File Import")) {
			importStatment();
		} else if (cmd.equals("Match Reconciliation Details")) {
			showMatchRecDetails();
		} else if (cmd.equals("Past Reconciliation Reports")) {
			viewPastImports();
		} else if (cmd.equals("Save Filters")) {
			// Saving filters stores the current filter inputs with the UPDATE action and saveFlag
			// false.
			actionOnReconciliationSettings(false, "UPDATE");
		} else if (cmd.equals("Save Reconciliation")) {
			// On success the totals are cleared and the bank settings are reloaded for the next
			// period. The ending balance and end date are then blanked and readiness is reset, so
			// a new period starts empty.
			if (saveReconciliation(false)) {
				clearTotals();
				initReconciliation();
				EclipseOptionPane.showMessageDialog("saveConfirm", this, "Reconciliation Saved");
				endingBalanceField.setValue("");
				endDate.setValue("");
				isReconciliationReady = false;
			} else {
				EclipseOptionPane.showMessageDialog("notifyNotSaved", this, "The Reconciliation wasn't saved");
			}

		}
	}

	/**
	 * Shows the selector for past reconciliation reports.
	 */
	private void viewPastImports() {
		BankReconciliationSelector bRecReportSelect = new BankReconciliationSelector(getGeneratedId());
		EclipseWindowController.showDialog(this, bRecReportSelect, true);

	}

	/**
	 * Opens the detail dialog for the selected row's match id. Nothing happens when no row is
	 * selected.
	 */
	private void showMatchRecDetails() {
		int row = table.getSelectedRow();
		if (row >= 0) {
			String matchRecId = table.getAdditionalData(MATCH_REC, row).toString();
			BankReconciliationDisplayManual brdm = new BankReconciliationDisplayManual(matchRecId);
			EclipseWindowController.showDialog(this, brdm, true);
		}
	}

	/**
	 * Checks for previously imported statement data for the current filters. If
	 * the user does not reuse it, runs the import mapper, the match settings and
	 * the reconciliation process. Then shows the match dialog.
	 */
	private void importStatment() {

		if (!areValidBasicFields()) {
			return;
		}
		// The table is reloaded first, so the batch groups and the unreconciled rows reflect the
		// current filters before matching.
		update();

		boolean usePreviousData = false;

		// importingStatus also loads importedData. YES keeps that data, CANCEL stops, and NO or
		// the absence of earlier data runs a new import.
		if (importingStatus(getGeneratedId())) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("checkImport", this,
					"Previous imported data exist, Do you want to use it?");
			if (ans == EclipseOptionPane.YES_OPTION) {
				usePreviousData = true;
			}
			if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return;
			}
		}
		if (!usePreviousData) {

			ImportMapper impMapper = new ImportMapper(this, bankAccount.getID(), bankAccount.getDisplayString(),
					branchField.getID(), branchField.getDisplayString());
			EclipseWindowController.showDialog(this, impMapper, true);

			// Queried again after the mapper so importedData holds the rows just imported. A
			// failed mapper or an empty result stops here.
			if (!impMapper.getImportStatus() || !importingStatus(getGeneratedId())) {
				EclipseOptionPane.showErrorMessage("errorImp", this, "Not able to show imported transactions.");
				return;
			}

			BankReconciliationMatchSettings bRecMatchSettings = new BankReconciliationMatchSettings(this);
			EclipseWindowController.showDialog(this, bRecMatchSettings, true);

			// The dialog runs BANK.RECON.PROCESS when it opens and fills previousRecon.
			ReconDialog reconDialog = new ReconDialog();
			EclipseWindowController.showDialog(this, reconDialog, true);

			if (automatic_radio.isSelected()) {
				// dcount(1) of the process result gives the count reported as automatically
				// reconciled orders; the result is emptied afterwards.
				int orders_cnt = previousRecon.dcount(1);
				previousRecon.clearValue();
				EclipseOptionPane.showMessageDialog("", this, orders_cnt + " orders have been automatically reconciled");
			}
			// The reload shows the automatic reconciliations. importingStatus then runs again, so
			// importedData reflects what the process left.
			update();

			importingStatus(getGeneratedId());

			String batchValue = bRecMatchSettings.getBatchValue();
			int osPerc = bRecMatchSettings.getAmtOSPercentage();
			double osAmt = bRecMatchSettings.getAmtOSValue();

			// A batch value of "1" from the match settings turns on batch matching of imported
			// rows against the batches found in the search.
			if (!batchValue.isBlank() && batchValue.equalsIgnoreCase("1")) {
				segmentImportedByBatch(osPerc, osAmt);
			}
		}
		// Only unreconciled table rows are offered to the match dialog. The call also refreshes
		// reconciledTransactions.
		EDynArray unreconciled = getUnreconciledOrders();

		BankReconciliationMatch bnKMatch = new BankReconciliationMatch(getGeneratedId(), importedData, unreconciled,
				bankTransactionsData, branchField.getValue(), endDate.getValue(), bankAccount.getID(), previousRecon);
		EclipseWindowController.showDialog(this, bnKMatch, true, true);
		// Update if something changed on match dialog
		update();
	}

	
	/**
	 * Groups imported rows by their batch column, skipping blank and "0" batches, and sums debit
	 * minus credit per batch. Each group then goes to updateIfBatchByImported with the tolerances
	 * from the match settings. For example, rows in batch B7 with debits of 300 and 200 and a
	 * credit of 50 give a sum of 450.
	 */
	private void segmentImportedByBatch(int osPerc, double osAmt) {

		// Rebuilt on each call, so groups from an earlier import do not carry over.
		importedBatchTransactions = new Hashtable<>();
		int noTransactions = importedData.dcount();

		// Segment imported transactions by batch
		for (int tr = 1; tr <= noTransactions; tr++) {
			String batch = importedData.toString(tr, IMP_COL_BATCH);
			if (batch.isBlank() || batch.equalsIgnoreCase("0")) {
				continue;
			}
			// The whole imported row is stored as the group entry, so returnOrdersAsEDynArray
			// later sends full rows rather than order ids.
			String dataRow = importedData.get(tr).toString();
			Double debit = importedData.toDouble(tr, IMP_COL_DEBIT);
			Double credit = importedData.toDouble(tr, IMP_COL_CREDIT);

			BatchRelatedTransactions bRT;
			if (!importedBatchTransactions.containsKey(batch)) {
				bRT = new BatchRelatedTransactions();
			} else {
				bRT = importedBatchTransactions.get(batch);
			}

			bRT.getOrders().add(dataRow);
			bRT.addValue(debit - credit);
			importedBatchTransactions.put(batch, bRT);
		}
		if (importedBatchTransactions.size() <= 0) {
			return;
		}
		Set<String> batchSet = importedBatchTransactions.keySet();

		for (String batchId : batchSet) {
			BatchRelatedTransactions bRT = importedBatchTransactions.get(batchId);
			Double amtOfBatch = Math.abs(bRT.getSum());
			// Each entry is sent with the flag "1" appended.
			EDynArray importedTransactions = bRT.returnOrdersAsEDynArray("1");
			if (amtOfBatch >= 0) {
				updateIfBatchByImported(batchId, bRT.getSum(), osPerc, osAmt, importedTransactions);
			}
		}
	}

	/**
	 * Clears the last bank statement date and balance after confirmation.
	 */
	private void clearPreviousSettings() {
		if (branchField.getID().isBlank() || bankAccount.getID().isBlank()) {
			EclipseOptionPane.showErrorMessage("errClear", this, "Bank Account and Branch need to be set.");
			return;
		}

		int response = EclipseOptionPane.showConfirmDialog("clearPreviousData", this,
				"Are you sure that you want to clear last bank statement data?", "Bank Reconciliation",
				EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (response == EclipseOptionPane.YES_OPTION) {
			// The previous report is deleted before the settings are cleared. The pane state is
			// reset only when the CLEAR call returns settings without an error.
			actionOnReport("DEL-PREV");
			EDynArray rsp = actionOnReconciliationSettings(false, "CLEAR");
			if (rsp != null) {
				begBal_label.setText("");
				lastEndingDate_label.setText("");
				previousBankDate = "";
				previousBankBalance = 0.00;
				lastBankBalance = 0.00;
				clearTotals();
				setEnabledFields(false);
				bankAccount.setValue("");
				bankAccount.requestFocus();
				table.clearTable();
				displayTable = false;
				changed = false;
				// The cached ids are blanked so getGeneratedId and getReconId rebuild them from
				// the cleared date and balance.
				importId = "";
				importedData = new EDynArray();
				reconciledTransactions = new EDynArray();
				reconImportId = "";
			}
		}

		return;
	}

	/**
	 * Saves the reconciliation, asking the user first.
	 * 
	 * @return true if the reconciliation was saved
	 */
	private boolean saveReconciliation() {
		return saveReconciliation(true);
	}

	/**
	 * Saves the reconciliation settings and, if none exists yet, the report.
	 * 
	 * @return true if the reconciliation was saved
	 */
	private boolean saveReconciliation(boolean promptForSave) {
		// updateReconcileStatus recomputes isReconciliationReady each time the difference changes.
		if (!isReconciliationReady) {
			EclipseOptionPane.showMessageDialog("errorAtRecon", this,
					"Differences in balances must be 0.0 \n" + "and reconciled transactions must exist"
							+ " to finish reconciliation");
			return false;
		}
		// One of the two dialogs below replaces this starting value before it is checked.
		int response = promptForSave ? 0 : 6;
		boolean saveFlag = false;
		// When the reconciliation is balanced with non-zero balances and promptForSave is true,
		// the user is asked about keeping the ending balance and date. Otherwise the finish-period
		// question is shown.
		if (difference == 0.00 && lastBankBalance != 0.00 && reconciledBal != 0.00 && promptForSave) {
			response = EclipseOptionPane.showConfirmDialog("saveFinalStatus", this,
					"You reconciled the account. Do you want to save Bank Statement Ending Balance and End "
							+ "Date for next reconciliation period?",
					"Bank Reconciliation", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		} else {
			response = EclipseOptionPane.showConfirmDialog("confirmSave", this,
					"Do you want to finish the reconciliation period?", "Bank Reconciliation", EclipseOptionPane.YES_NO_CANCEL_OPTION,
					EclipseOptionPane.QUESTION_MESSAGE);
		}
		if (response == EclipseOptionPane.YES_OPTION) {
			saveFlag = true;
			// GET-STAT reports whether a report already exists for the current import id. A new
			// report is made only when none exists.
			boolean reportExist = actionOnReport("GET-STAT");
			if (!reportExist) {
				String question = "How would you like to proceed with the report? ";
				String[] buttonTitles = {"Print", "Send to Hold", "Cancel"};
				char[] mnemonics = {'P', 'H', 'C'};
				int printResponse = EclipseOptionPane.showOptionDialog("QuestionAboutPrint", this, question, getTitle(),
						EclipseOptionPane.QUESTION_MESSAGE, buttonTitles, mnemonics, 1);
				// The first button, Print, sets the flag that actionOnReport sends to the host.
				// Send to Hold leaves it false.
				printReportFlag = printResponse == 0 ? true : false;
				// The Cancel button is at index 2, the value of JOptionPane.CANCEL_OPTION, and
				// closing the dialog gives CLOSED_OPTION. Both abort without saving.
				if (printResponse == JOptionPane.CANCEL_OPTION || printResponse == JOptionPane.CLOSED_OPTION) {
					return false;
				}
				actionOnReport("SAVE");
				// Reset so that later report calls do not print.
				printReportFlag = false;
			}
			// This is the only place the settings are sent with saveFlag true; every other UPDATE
			// call passes false.
			actionOnReconciliationSettings(saveFlag, "UPDATE");
			return true;

		}
		return false;
	}

	/**
	 * Reloads all transactions, reconciling the cleared ones that are not yet
	 * reconciled.
	 */
	public void reconcileCleared() {
		// All payments and deposits must load so every cleared row is seen. The flag makes
		// itemFound reconcile cleared but unreconciled rows as they arrive.
		all_radio.setSelected(true);
		isReconcilingCleared = true;
		update();
		isReconcilingCleared = false;
	}

	/**
	 * Executed when a search item is found.
	 * 
	 * @param source
	 *            - the source of the Object (the SearchlItemDialog)
	 * @param id
	 *            - the data of the item
	 * @param data
	 *            - additional item data
	 */
	@Override
	public void itemFound(Object source, String id, String data) {
		// Each result is one row. Value positions 1 to 19 of attribute 1 hold, in order: order,
		// branch, source, reconciliation date, post date, type, reference, credit, debit,
		// reconciled flag, batch, cleared date, cleared flag, match id, reconciliation type,
		// description and previous reconciliation date. Positions 16 and 18 are not read.
		EDynArray allData = new EDynArray(id);

		String oid = allData.get(1, 1).toString();
		String branch = allData.get(1, 2).toString();
		String sourceType = allData.get(1, 3).toString();
		String reconDate = allData.get(1, 4).toString();
		String postDate = allData.get(1, 5).toString();
		String type = allData.get(1, 6).toString();
		String reference = allData.get(1, 7).toString();
		Double credit = allData.get(1, 8).toDouble();
		Double debit = allData.get(1, 9).toDouble();
		String reconcileFlag = allData.get(1, 10).toString();
		String batch = allData.get(1, 11).toString();
		String clearDate = allData.get(1, 12).toString();
		String clearedFlag = allData.get(1, 13).toString();
		String matchID = allData.get(1, 14).toString();
		String reconType = allData.get(1, 15).toString();
		String desc = allData.get(1, 17).toString();
		int prevRecon = allData.get(1, 19).toInt();

		boolean wasMatched = !matchID.isBlank() ? true : false;

		// Rows missing a branch, a source or a post date are dropped before they touch any total.
		if (branch.isBlank() || sourceType.isBlank() || postDate.isBlank()) {
			return;
		} else {
			// While cleared rows are being reconciled, a cleared but unreconciled row gets today's
			// date, so it counts in the reconciled totals below.
			if (isReconcilingCleared && clearedFlag.equals("1") && reconcileFlag.equals("0")) {
				reconDate = dateFormat.format(new Date());
			}

			// Totals are added before the cleared filter further down, so rows hidden by Show or
			// Hide still count in every total.
			totalCredit += credit;
			totalDebit += debit;

			// A row counts on one side only. A non-zero credit is a payment and lowers the
			// reconciled balance; otherwise the debit is a deposit and raises it. For example, a
			// credit of 100.00 gives reconciledBal -100.00, reconciledCRD 100.00 and crdCntr 1.
			if (!reconDate.isBlank()) {
				if (credit != 0.00) {
					reconciledBal -= credit;
					reconciledCRD += credit;
					crdCntr++;
				} else {
					reconciledBal += debit;
					reconciledDEB += debit;
					debCntr++;
				}
			}
			// The cleared balance follows the same sign rule, keyed on the cleared date instead of
			// the reconciliation date.
			if (!clearDate.isBlank()) {
				if (credit != 0.00) {
					clearedBal -= credit;
				} else {
					clearedBal += debit;
				}
			}

			// The displayed total is debits minus credits over all accepted rows; debits of 500
			// and credits of 200 give 300.
			absoluteTotal = totalDebit - totalCredit;

			iniBal_label.setText(numberFormat.format(absoluteTotal));
			reconCrd_label.setText(numberFormat.format(reconciledCRD) + " / " + crdCntr);
			reconDeb_label.setText(numberFormat.format(reconciledDEB) + " / " + debCntr);

			clearBal_label.setText(numberFormat.format(clearedBal));

			// During the search the difference leaves out the beginning balance; searchEnded adds
			// it to reconciledBal afterwards.
			updateDifference();

			String clearSelection = cleared_group.getSelection().getActionCommand();

			if (isReconcilingCleared) {
				// The host is told to reconcile the order at once, and the flag shown in the table
				// is set to match.
				if (clearedFlag.equals("1") && reconcileFlag.equals("0")) {
					reconcileFlag = "1";
					// update host
					updateHostDates(new EDynArray(oid + "\u00fd" + "1"), false, null);
				}
			} else {
				// Outside reconcile-cleared mode, HCLEARED drops cleared rows and SCLEARED drops
				// uncleared ones. ACLEARED keeps both.
				if ((clearedFlag.equals("1") && clearSelection.equalsIgnoreCase("HCLEARED"))
						|| (clearedFlag.equals("0") && clearSelection.equalsIgnoreCase("SCLEARED"))) {
					return;
				}
			}

			String recordStatus = reconcileFlag;

			// Column constants are zero-based, so each value goes to attribute ORDS_COL + 1 of the
			// buffered row.
			tempFilteredData.set(filteredDataCount, ORDS_COL_ORDER + 1, oid);
			tempFilteredData.set(filteredDataCount, ORDS_COL_BRANCH + 1, branch);
			tempFilteredData.set(filteredDataCount, ORDS_COL_SOURCE + 1, sourceType);
			tempFilteredData.set(filteredDataCount, ORDS_COL_REC_DT + 1, reconDate);
			tempFilteredData.set(filteredDataCount, ORDS_COL_POST_DT + 1, postDate);
			tempFilteredData.set(filteredDataCount, ORDS_COL_TYPE + 1, type);
			tempFilteredData.set(filteredDataCount, ORDS_COL_REFERENCE + 1, reference);
			tempFilteredData.set(filteredDataCount, ORDS_COL_CREDIT + 1, credit);
			tempFilteredData.set(filteredDataCount, ORDS_COL_DEBIT + 1, debit);
			tempFilteredData.set(filteredDataCount, ORDS_COL_RECONCILED + 1, reconcileFlag);
			tempFilteredData.set(filteredDataCount, ORDS_COL_BATCH + 1, batch);
			tempFilteredData.set(filteredDataCount, ORDS_COL_CLEARED + 1, clearedFlag);
			tempFilteredData.set(filteredDataCount, ORDS_COL_CLEARED_DT + 1, clearDate);
			tempFilteredData.set(filteredDataCount, ORDS_COL_DESC + 1, desc);
			// The parallel data are set at the same position so the table rows and their
			// additional data line up.
			matchReconAddlData.set(filteredDataCount, matchID);
			prevReconData.set(filteredDataCount, prevRecon);

			// sort out batches
			if (!batch.isBlank()) {
				// Each batch group holds its orders, the net of debit minus credit, and the full
				// rows. updateIfBatch and updateIfBatchByImported use these groups.
				BatchRelatedTransactions bRT;
				if (!batchTransactions.containsKey(batch)) {
					bRT = new BatchRelatedTransactions();
				} else {
					bRT = batchTransactions.get(batch);
				}
				bRT.getOrders().add(oid);
				bRT.addValue(debit - credit);
				bRT.appendFullData(tempFilteredData.get(filteredDataCount));
				batchTransactions.put(batch, bRT);
			}

			// sort out date trasanctions
			if (!postDate.isBlank()) {
				// Post-date groups feed checkByDate and updateIfSameDate.
				BatchRelatedTransactions bRT;
				if (!dateTransactions.containsKey(postDate)) {
					bRT = new BatchRelatedTransactions();
				} else {
					bRT = dateTransactions.get(postDate);
				}
				bRT.getOrders().add(oid);
				bRT.addValue(debit - credit);
				dateTransactions.put(postDate, bRT);
			}

			// Match groups let an unreconcile of one matched row send every order of that match to
			// the host.
			if (!matchID.isBlank()) {
				BatchRelatedTransactions bRT;
				if (!matchTransactions.containsKey(matchID)) {
					bRT = new BatchRelatedTransactions();
				} else {
					bRT = matchTransactions.get(matchID);
				}
				bRT.getOrders().add(oid);
				bRT.addValue(debit - credit);

				matchTransactions.put(matchID, bRT);
			}

			if (!sourceType.isBlank()) {
				// Rows whose source is PAYMENT are grouped by type into reconciledPayments; rows
				// with any other source go into reconciledDeposits.
				if (sourceType.trim().equalsIgnoreCase("PAYMENT")) {
					BatchRelatedTransactions bRT;
					if (!reconciledPayments.containsKey(type)) {
						bRT = new BatchRelatedTransactions();
					} else {
						bRT = reconciledPayments.get(type);
					}
					bRT.getOrders().add(oid);
					bRT.addValue(debit - credit);
					reconciledPayments.put(type, bRT);
				} else {
					BatchRelatedTransactions bRT;
					if (!reconciledDeposits.containsKey(type)) {
						bRT = new BatchRelatedTransactions();
					} else {
						bRT = reconciledDeposits.get(type);
					}
					bRT.getOrders().add(oid);
					bRT.addValue(debit - credit);
					reconciledDeposits.put(type, bRT);
				}
			}

			// The colour depends on which flags are set: neither flag, cleared only, or
			// reconciled. Reconciled rows are split further by match id and reconciliation type,
			// and any other flag value gets the OK colour.
			if (recordStatus.equals("0") && clearedFlag.equals("0")) {
				tempRowColors.add(NOT_RECONCILED_STATUS_COLOR);
			} else if (clearedFlag.equals("1") && recordStatus.equals("0")) {
				tempRowColors.add(CLEARED_STATUS_COLOR);
			} else if (recordStatus.equals("1")) {
				if (!wasMatched) {
					tempRowColors.add(RECONCILED_STATUS_COLOR);
				} else if (reconType.equalsIgnoreCase("Automatic")) {
					tempRowColors.add(AUTOMATIC_RECON_STATUS_COLOR);
				} else {
					tempRowColors.add(MANUAL_RECON_STATUS_COLOR);
				}
			} else {
				tempRowColors.add(OK_STATUS_COLOR);
			}
			// Advanced only for rows that reach the buffer, so dropped rows leave no gap.
			filteredDataCount++;
		}

		// The table refreshes on the first item and then at most once every 2000 ms while items
		// keep arriving; searchEnded does the final refresh. Items at 0, 800 and 2100 ms after a
		// refresh redraw only on the third.
		if (lastUpdatedTime == 0 || (new Date().getTime() - lastUpdatedTime) >= 2000) {
			updateTable();
		}
	}

	/**
	 * Sends the whole buffer, with its additional data and colours, to the table. It does nothing
	 * when the buffer is empty or the display is turned off.
	 */
	private void updateTable() {
		if (tempFilteredData.length() > 0 && displayTable) {
			Object[] additionalData = new Object[] {matchReconAddlData, prevReconData};
			table.setData(tempFilteredData, true, addlKeys, additionalData);
			table.setRowColors(tempRowColors);
			lastUpdatedTime = new Date().getTime();
		}
	}

	/**
	 * Executed when the search is done.
	 * 
	 * @param source
	 *            - the source of the object.
	 */
	@Override
	public void searchEnded(Object source) {
		// Adding the beginning balance turns the reconciled figure into a statement balance. A
		// beginning balance of 1000.00 with 300.00 of reconciled deposits and 100.00 of payments
		// gives 1200.00.
		reconciledBal += previousBankBalance;
		reconBal_label.setText(numberFormat.format(reconciledBal));
		updateDifference();
		// The totals above are shown even when displayTable is off, but the table and the buffers
		// are then left as they are.
		if (!displayTable) {
			return;
		}
		updateTable();
		// if there is anything selected, then allow search and focus table
		if (table.getRowCount() > 0) {
			// Selects the first row so the table has a focus cell, then reapplies the user's saved
			// sort or else the default sort.
			table.selectCellAt(0, 1);
			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			} else {
				table.setSort(sort);
			}
			table.requestFocus();
		} else {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showMessageDialog("No Orders Found", BankReconciliation.this, "No Orders found!",
							"Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				}
			};

			// run the dialog
			ApplicationThreadPool.submit(r);
		}

		// The buffers are cleared after the final refresh, ready for the next search.
		resetAll();
	}

	/**
	 * Empties the row buffer and its colours and restarts the refresh timer; the table contents
	 * stay.
	 */
	private void resetAll() {
		tempFilteredData.clearValue();
		tempRowColors.clear();
		// Each open BankReconciliation pane has its own filteredDataCount.
		// It restarts at 1 because EDynArray rows start at 1.
		filteredDataCount = 1;
		lastUpdatedTime = 0;
	}

	/*
	 * Clears all the total fields and local variables
	 */
	private void clearTotals() {
		// Resets every running total and counter, the cached ids and the grouping maps before a
		// new search or after a save, and blanks the labels.
		totalCredit = 0.00;
		totalDebit = 0.00;
		reconciledBal = 0.00;
		clearedBal = 0.00;
		reconciledCRD = 0.00;
		reconciledDEB = 0.00;
		absoluteTotal = 0.00;
		difference = 0.00;
		crdCntr = 0;
		debCntr = 0;
		// Blanking the ids makes them rebuild from the current inputs on their next use.
		importId = "";
		reconImportId = "";
		iniBal_label.setText("");
		reconBal_label.setText("");
		clearBal_label.setText("");
		reconCrd_label.setText("");
		reconDeb_label.setText("");
		difference_label.setText("");

		batchTransactions.clear();
		dateTransactions.clear();
		matchTransactions.clear();
		reconciledPayments.clear();
		reconciledDeposits.clear();
	}

	/**
	 * Releases the lock on the order and opens it for viewing or editing.
	 * 
	 * @param viewOnly
	 *            - wether the order should be viewable only
	 * @param so_number
	 *            - the so number
	 */
	protected void viewEditOrder(Boolean viewOnly, String so_number) {
		// make sure we release the lock already on so
		releaseLock(so_number);

		if (so_number != null) {
			Tools.viewEditString(this, so_number, viewOnly.booleanValue());
		}
	}

	/**
	 * Calls OE.UNLOCK.LED with the order number before the order is opened. An empty number skips
	 * the call, and failures are only logged.
	 */
	private void releaseLock(String po) {
		if (!po.equals("")) {
			try {
				EclipseSubroutine sub = new EclipseSubroutine("OE.UNLOCK.LED", 1);
				sub.setArg(0, po);

				sub.call();
			} catch (Exception ex) {
				LOGGER.error("Failed to complete call to subroutine OE.UNLOCK.LED.", ex);
			}
		}
	}

	/*
	 * helper method to start the search dialog.
	 */
	private void update() {

		// make sure the required fields are set
		if (!areValidBasicFields()) {
			return;
		}
		// The type and cleared groups need a selection because buildFilterData reads their action
		// commands.
		if ((!payments_radio.isSelected() && !deposits_radio.isSelected() && !all_radio.isSelected())) {
			EclipseOptionPane.showMessageDialog("selectStatusMsg", this,
					"Please select at least one type of filter to display results", "Filter needed",
					EclipseOptionPane.WARNING_MESSAGE);
			return;
		}
		if (!showCleared_radio.isSelected() && !hideCleared_radio.isSelected() && !allCleared_radio.isSelected()) {
			EclipseOptionPane.showMessageDialog("selectStatusMsg", this,
					"Please select if you want to display cleared transactions", "Filter needed",
					EclipseOptionPane.WARNING_MESSAGE);
			return;
		}
		// Hand-edited reconciliation dates are offered for saving first. Cancel or closing stops
		// the search, and so does a failed save, so the edits are kept.
		if (modifiedReconDates.length() > 0) {
			StringBuffer buffer = new StringBuffer();

			int resp = EclipseOptionPane.showReasonForChangeDialog("reasonChange", this, false,
					"Some reconciliation dates have been modified," + " would you like to save them?", buffer, true);

			if (resp == EclipseOptionPane.CANCEL_OPTION || resp == EclipseOptionPane.CLOSED_OPTION) {
				return;
			}
			if (resp == EclipseOptionPane.YES_OPTION) {
				LOGGER.debug(buffer.toString());
				if (!saveModifiedReconDates()) {
					return;
				}
			}
		}

		// The current filters are stored before each search.
		actionOnReconciliationSettings(false, "UPDATE");

		// The table, the buffers and the totals are cleared so that itemFound starts from zero.
		table.clearTable();
		resetAll();
		clearTotals();
		// Parses the ending balance; areValidBasicFields has already made sure it is not blank.
		updateLastBalance();

		((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());

		// Turning the display on lets updateTable fill the table. The search then runs
		// QUEUE.SELECT.BNK.RECON and QUEUE.FILTER.BNK.RECON, both with the same filter data.
		displayTable = true;

		// displays dialog with search progress
		search_dialog.startSearch("QUEUE.SELECT.BNK.RECON", buildFilterData(), "QUEUE.FILTER.BNK.RECON", buildFilterData(),
				"", "");
	}

	/**
	 * List of checks for minimum requirements
	 * 
	 * @return true if the bank account, ending balance and end date are set
	 */
	private boolean areValidBasicFields() {

		String bankId = bankAccount.getID();
		if (bankId == null || bankId.equals("")) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Bank Account is not defined.");
			bankAccount.requestFocus();
			return false;
		}

		// check mandatory fields
		if (endingBalanceField.getID().isBlank() || endDate.getID().isBlank()) {
			EclipseOptionPane.showErrorMessage("compErr", this, "Ending Balance and End Date are required");
			endDate.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Generates the data to pass to the server side search.
	 */
	protected EDynArray buildFilterData() {
		// Attribute layout: 1 holds the branch id (value 1, passed through Tools.lower) and its
		// display (value 2); 2 the ending balance; 3 the end date id and display; 4 the bank; 5
		// the type filter; 6 the previous statement date; 7 the cleared filter; 8 the
		// reconciliation type; 9 the recon id. getBankData reads positions 2, 3, 5, 7 and 8 of the
		// saved copy.
		EDynArray retVal = new EDynArray();
		retVal.set(1, Tools.lower(branchField.getID()));
		retVal.set(1, 2, branchField.getDisplayString());
		retVal.set(2, endingBalanceField.getID());
		retVal.set(3, endDate.getID());
		retVal.set(3, 2, endDate.getDisplayString());
		retVal.set(4, bankAccount.getID());
		retVal.set(5, filterType_group.getSelection().getActionCommand());
		retVal.set(6, showAllTransactions.isSelected() ? "" : previousBankDate);
		retVal.set(7, cleared_group.getSelection().getActionCommand());
		retVal.set(8, type_group.getSelection().getActionCommand());
		// getReconId may rebuild the ids from lastEndingDate_label and endDate if they were
		// blanked.
		retVal.set(9, getReconId());
		return retVal;
	}

	/**
	 * Creates a titled panel.
	 * 
	 * @param title
	 *            - the title
	 * @param com1
	 *            - the component to add to the panel.
	 * @return - the titled panel
	 */
	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
		// Up to three components go west, center and east, and null slots are skipped; the
		// reconciliation type box uses this for its empty third slot.
		JPanel p = new JPanel(new BorderLayout());
		if (com1 != null) {
			p.add(com1, BorderLayout.WEST);
		}
		if (com2 != null) {
			p.add(com2, BorderLayout.CENTER);
		}
		if (com3 != null) {
			p.add(com3, BorderLayout.EAST);
		}
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * set enabled for filter displays at initialization
	 */
	private void setEnabledFields(boolean enabled) {
		// Disabling also empties the balance and date and deselects every radio button, so a new
		// bank starts from the settings that getBankData loads.
		updateButton.setEnabled(enabled);
		endingBalanceField.setEnabled(enabled);
		endDate.setEnabled(enabled);

		payments_radio.setEnabled(enabled);
		deposits_radio.setEnabled(enabled);
		all_radio.setEnabled(enabled);

		showCleared_radio.setEnabled(enabled);
		hideCleared_radio.setEnabled(enabled);
		allCleared_radio.setEnabled(enabled);

		manual_radio.setEnabled(enabled);
		automatic_radio.setEnabled(enabled);

		if (!enabled) {
			endingBalanceField.setValue("");
			endDate.setValue("");

			payments_radio.setSelected(false);
			deposits_radio.setSelected(false);
			all_radio.setSelected(false);

			showCleared_radio.setSelected(false);
			hideCleared_radio.setSelected(false);
			allCleared_radio.setSelected(false);

			manual_radio.setSelected(false);
			automatic_radio.setSelected(false);
		}
	}

	/**
	 * Executed when the input value is changed. This will validate and fill in
	 * default/previous values from filters.
	 * 
	 * @param ev
	 *            - the inputservice event
	 */
	@Override
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		// Changing the bank or the branch discards the previous statement data and the totals. A
		// reconciliation is loaded only when both fields hold a value.
		if (src.equals(bankAccount) || src.equals(branchField)) {

			begBal_label.setText("");
			lastEndingDate_label.setText("");
			this.previousBankDate = "";
			previousBankBalance = 0.0;
			lastBankBalance = 0.0;
			clearTotals();
			changed = false;

			boolean isBrcBlank = branchField.getID().isBlank();
			boolean isBankBlank = bankAccount.getID().isBlank();

			if ((src.equals(bankAccount) && (!isBrcBlank) && (!isBankBlank))
					|| (src.equals(branchField) && !isBrcBlank && !isBankBlank)) {
				// all set for getting flags
				initReconciliation();
			} else if (isBrcBlank) {
				branchField.requestFocus();
				importStatement_menu_item.setEnabled(false);
				viewPastImports_menu_item.setEnabled(false);
				save_filters_menu_item.setEnabled(false);
				saveReconciliation_menu_item.setEnabled(false);
			} else {
				importStatement_menu_item.setEnabled(false);
				viewPastImports_menu_item.setEnabled(false);
				save_filters_menu_item.setEnabled(false);
				saveReconciliation_menu_item.setEnabled(false);
			}

			// Blanking the branch also disables the inputs and blanks the bank, so both must be
			// chosen again.
			if (src.equals(branchField) && isBrcBlank) {
				setEnabledFields(false);
				bankAccount.setValue("");
				branchField.requestFocus();
			}

		}
		// A new ending balance updates lastBankBalance, and the difference too when a table is
		// shown.
		if (src.equals(endingBalanceField)) {
			if (!endingBalanceField.getDisplayString().isBlank()) {
				updateLastBalance();
				changed = true;
			}
		}
		if (src.equals(endDate) || src.equals(filterType_group)) {
			// This local variable shadows the previousBankDate field; it holds the label text in
			// MM/dd/yyyy form.
			String previousBankDate = lastEndingDate_label.getText().trim();
			if (src.equals(endDate)) {
				if (!previousBankDate.isBlank()) {
					try {
						Date previousDate = new SimpleDateFormat("MM/dd/yyyy").parse(previousBankDate);
						Date newPreviousDate = endDate.getDate();

						// An end date before the last statement date is rejected. The error is
						// shown through the thread pool and the field goes back to its old value.
						if (newPreviousDate.before(previousDate)) {
							Runnable r = new Runnable() {
								@Override
								public void run() {
									EclipseOptionPane.showErrorMessage("bad_endDate", BankReconciliation.this,
											"End Date must be after last bank statement date.");
									endDate.setValue(ev.getOldID(), ev.getOldDisplayString(), false);
									endDate.requestFocus();
								}
							};
							ApplicationThreadPool.submit(r);
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

				// End dates before the initial date from the control records are rejected the same
				// way.
				if (inititalDate != null) {
					Date newPreviousDate = endDate.getDate();
					if (newPreviousDate.before(inititalDate)) {
						Runnable r = new Runnable() {
							@Override
							public void run() {
								EclipseOptionPane.showErrorMessage("bad_endDateInitial", BankReconciliation.this,
										"End Date must be after initial date set at Control Record: Bank Rec Settings.");
								endDate.setValue(ev.getOldID(), ev.getOldDisplayString(), false);
								endDate.requestFocus();
							}
						};
						ApplicationThreadPool.submit(r);
						return;
					}
				}
			}

			changed = true;

		}
	}

	/**
	 * Enables the inputs and menus for the selected bank account and loads its
	 * adjustments and settings.
	 */
	private void initReconciliation() {
		setEnabledFields(true);
		table.clearTable();
		displayTable = false;
		resetAll();
		createTrasaction_menu_item.setEnabled(false);
		importStatement_menu_item.setEnabled(true);
		viewPastImports_menu_item.setEnabled(true);
		save_filters_menu_item.setEnabled(true);
		saveReconciliation_menu_item.setEnabled(true);
		// The create transaction item is turned on here, and turned off again below when the bank
		// has no adjustment transactions with a description.
		createTrasaction_menu_item.setEnabled(true);

		// Adjustment transactions are read from CONTROL.BR under BANK.RECON.ADJUSTMENTS~ plus the
		// trimmed bank id. A missing record becomes an empty array, so the count below is 0.
		String id = "BANK.RECON.ADJUSTMENTS~" + bankAccount.getID().trim();
		bankTransactionsData = Tools.readRecord("CONTROL.BR", id);
		if (bankTransactionsData == null) {
			bankTransactionsData = new EDynArray();
		}
		int numTransactions = bankTransactionsData.dcount();
		String tDescription = "";
		if (numTransactions > 0) {
			tDescription = bankTransactionsData.get(1, 1, 1).toString();
		}
		if (numTransactions <= 0 || tDescription.isBlank()) {
			createTrasaction_menu_item.setEnabled(false);
		}

		getBankData();
	}

	/**
	 * Finds the initial reconciliation date for the branch selection in CONTROL.BR, where each
	 * attribute holds a branch list in value 1 and a date in value 2. A specific branch matches
	 * the first attribute whose list contains it. ALL is compared only with the display text of
	 * the first attribute. Without a match it falls back to the control default and returns the
	 * inititalDate field.
	 */
	private Date locateInitDate(String initialDateId, String selectedBranch) {
		Date recordInitDate = null;
		EDynArray initDateSettings = Tools.readRecord("CONTROL.BR", initialDateId);
		int recordCount = initDateSettings == null ? 0 : initDateSettings.dcount();

		if (recordCount > 0 && !selectedBranch.equals("ALL")) {
			for (int i = 1; i <= recordCount; i++) {
				EDynArray bankSettingsBranches = initDateSettings.get(i, 1, 1).raise(3);
				// Tools.locate gives a non-negative position when the branch is in the list.
				int found = Tools.locate(selectedBranch, bankSettingsBranches, 0);
				if (found >= 0) {
					return recordInitDate = ToolsDateTime
							.convertDateEclipseToJava(initDateSettings.get(i, 2, 1).toString());
				}
			}
		} else if (recordCount > 0) {
			String recordBrsDisp = initDateSettings.get(1, 1, 2).raise(3).toString();
			if (selectedBranch.equals(recordBrsDisp)) {
				return recordInitDate = ToolsDateTime.convertDateEclipseToJava(initDateSettings.get(1, 2, 1).toString());
			}

		}
		// getDefaultInitialDate leaves inititalDate unchanged when the control record is missing
		// or empty.
		if (recordInitDate == null) {
			getDefaultInitialDate();
		}
		return inititalDate;
	}

	/**
	 * Loads the saved settings for the bank with the GET action. If a last statement balance and
	 * date exist, the inputs, radio buttons and labels are restored from them. Otherwise the setup
	 * dialog collects the previous statement data, which is stored with INIT.
	 */
	private void getBankData() {
		setEnabledFields(true);
		EDynArray bankSettings = actionOnReconciliationSettings(false, "GET");

		// Attribute 4 holds the last ending balance, and attribute 5 the last statement date:
		// value 1 in internal form, value 2 for display.
		String lastEndingBal = bankSettings == null ? "" : bankSettings.get(4).toString();
		String lastEndingDate = bankSettings == null ? "" : bankSettings.get(5, 2).toString();

		String bankId = bankAccount.getID();

		// get the initial bank date if exist
		String initDateId = "BANK.RECON.ADJUSTMENTS.INIT.DATE~" + bankId;
		String brsDisplay = branchField.getDisplayString();

		EDynArray selectedBrs = branchField.getSelectedBranches();

		// The initial date is looked up only for a single selected branch or for ALL. Other
		// multi-branch selections keep the current inititalDate.
		if (selectedBrs.dcount(1) == 1) {
			inititalDate = locateInitDate(initDateId, selectedBrs.toString());
		} else if (brsDisplay.equals("ALL")) {
			inititalDate = locateInitDate(initDateId, brsDisplay);
		}

		clearBankSt.setEnabled(false);

		if (bankSettings != null && !lastEndingBal.isBlank() && !lastEndingDate.isBlank()) {
			EDynArray inputSettings = bankSettings.get(1).raise(1);
			String endingBalance = inputSettings.get(2).toString();
			Date bankEndDate = ToolsDateTime.convertDateEclipseToJava(inputSettings.get(3, 1).toString());
			endingBalanceField.setValue(endingBalance);
			// A saved end date earlier than the initial date is dropped, so the user must enter a
			// new one.
			if (bankEndDate != null && (inititalDate == null || !bankEndDate.before(inititalDate))) {
				endDate.setValue(inputSettings.get(3, 1).toString(), inputSettings.get(3, 2).toString());
			} else {
				endDate.setValue("");
			}

			initRadioParam(filterType_group, inputSettings.get(5).toString());
			initRadioParam(cleared_group, inputSettings.get(7).toString());
			initRadioParam(type_group, inputSettings.get(8).toString());

			if (!lastEndingBal.isBlank() && !lastEndingDate.isBlank()) {
				begBal_label.setText(numberFormat.format(Tools.uniDouble(lastEndingBal)));
				lastEndingDate_label.setText(lastEndingDate);
				previousBankBalance = Double.parseDouble(lastEndingBal);
				// previousBankDate keeps the internal date value. inputValueChanged parses it as
				// an int to compare with each row's previous reconciliation date.
				previousBankDate = bankSettings.get(5, 1).toString();
				if (!endingBalance.isBlank()) {
					lastBankBalance = Double.parseDouble(endingBalance);
				}
			}
			// Up to level 3, the clear-statement item is enabled only for banks set up in this
			// pane (initBankAccounts). Above level 3 it is always enabled.
			if (level <= 3) {
				if (initBankAccounts.contains(bankId)) {
					clearBankSt.setEnabled(true);
				}
			} else {
				clearBankSt.setEnabled(true);
			}
		} else {
			BankReconciliationSetup bnKSetup = new BankReconciliationSetup(isViewOnly());
			EclipseWindowController.showDialog(this, bnKSetup, true, true);
			// Only users above level 1 take the dialog's previous date and balance and store them
			// with INIT.
			if (level > 1) {
				EDynArray prevEndingBal = bnKSetup.getPreviousBankBalance();
				previousBankDate = bnKSetup.getPreviousBankDate().lower(1).toString();
				previousBankBalance = Double.parseDouble(prevEndingBal.get(2).toString());
				begBal_label.setText(numberFormat.format(previousBankBalance));
				lastEndingDate_label.setText(bnKSetup.getPreviousBankDate().get(2, 1).toString());
				// update control initial bank settings
				actionOnReconciliationSettings(false, "INIT");
				// Banks set up here by a level 2 or 3 user are remembered, so that user can clear
				// the statement data in this pane.
				if (level == 2 || level == 3) {
					if (!initBankAccounts.contains(bankId)) {
						initBankAccounts.add(bankId);
					}
				}
				clearBankSt.setEnabled(true);
			}
		}

	}

	/**
	 * Reads the default initial date from attribute 1 of the CONTROL record
	 * BANK.RECON.ADJUSTMENTS. A conversion failure leaves it null.
	 */
	private void getDefaultInitialDate() {
		String id = "BANK.RECON.ADJUSTMENTS";
		EDynArray bankSettings = Tools.readRecord("CONTROL", id);
		if (bankSettings != null && bankSettings.dcount() > 0) {
			try {
				inititalDate = ToolsDateTime.convertDateEclipseToJava(bankSettings.get(1).toString());
			} catch (Exception e) {
				inititalDate = null;
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the bank statement ending balance and refreshes the difference.
	 */
	private void updateLastBalance() {
		// Callers make sure the field holds a value: update checks it first, and inputValueChanged
		// calls this only when the display text is not blank.
		lastBankBalance = Double.parseDouble(endingBalanceField.getID());

		if (displayTable) {
			updateDifference();
		}
	}

	/**
	 * Recomputes the difference between the ending balance and the reconciled
	 * balance.
	 */
	private void updateDifference() {
		// update difference
		difference = lastBankBalance - reconciledBal;
		// Truncated to cents toward zero, so sub-cent floating-point remainders count as zero. For
		// example, 1200.00 - 1199.995 is about 0.005, which truncates to 0.00 and shows in black.
		difference = truncate(difference);
		if (difference != 0.00) {
			difference_label.setForeground(Color.RED);
		} else {
			difference_label.setForeground(Color.BLACK);
		}

		difference_label.setText(numberFormat.format(difference));
		updateReconcileStatus(); // validation
	}

	/**
	 * Validations check for reconciliation
	 */
	private void updateReconcileStatus() {
		// The reconciliation is ready when all four hold: a zero difference; a non-zero balance or
		// non-zero reconciled deposits; a non-zero reconciled balance or reconciled payments; and
		// at least one reconciled row. An ending balance of 1200.00 matched by a reconciled
		// balance of 1200.00, with one deposit counted, is ready.
		isReconciliationReady = (difference == 0.00 && (lastBankBalance != 0.00 || previousBankBalance != 0.00
				|| reconciledDEB != 0.00) && (reconciledBal != 0.00 || reconciledCRD != 0.00)
				&& (debCntr != 0 || crdCntr != 0));
	}

	/**
	 * Static, so every open pane shares it. While it is true, inputValueChanged skips its per-row
	 * confirmation for matched rows, the per-row refresh and the batch offer.
	 */
	private static boolean isChekingMultiple = false;

	/**
	 * Static like isChekingMultiple; it is set only around the update() call in reconcileCleared.
	 */
	private static boolean isReconcilingCleared = false;

	private boolean isReconciliationReady = false;

	/**
	 * Toggles the reconciled or cleared flag of all selected rows.
	 * 
	 * @param isClearing
	 *            - true to toggle the cleared flag, false for the reconciled flag
	 */
	public void multipleCheck(boolean isClearing) {
		int[] rows = table.getSelectedRows();

		int colChange = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;
		String matchId = "";
		if (rows.length > 1) {
			isChekingMultiple = true;
		}

		// The first pass looks for any matched row in the selection, starting from the last
		// selected row. One confirmation covers all of them, and No leaves every row untouched.
		for (int x = rows.length - 1; x >= 0; x--) {
			int row = rows[x];
			if (row < 0) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						EclipseOptionPane.showErrorMessage("bad_selection3", BankReconciliation.this, "Invalid Selection.");
					}
				};

				// run the dialog
				ApplicationThreadPool.submit(r);
				isChekingMultiple = false;
				return;
			}

			matchId = table.getAdditionalData(MATCH_REC, row).toString();
			if (matchId.isBlank()) {
				continue;
			}

			// confirm unreconciling items matched to imported statement data
			String message = "At least one item was reconciled with imported bank statement data, "
					+ "if you unreconcile it will be returned back to the statement, Are you sure?";
			int response = EclipseOptionPane.showConfirmDialog("confirmActionUnrecon", this, message, "Bank Reconciliation",
					EclipseOptionPane.YES_NO_OPTION);
			if (response != EclipseOptionPane.YES_OPTION) {
				isChekingMultiple = false;
				return;
			}
			isChekingMultiple = true;
			break;
		}

		// The second pass flips each row's own value, so a mixed selection is inverted row by row
		// rather than set to one value. Flags 1, 0, 0 become 0, 1, 1. Rows refused by
		// verifyEditability stay as they are, and no host call or total update is made in this
		// loop.
		for (int x = rows.length - 1; x >= 0; x--) {
			int row = rows[x];
			String value = table.getIDValueAtAbsolute(row, colChange).toString().equalsIgnoreCase("1") ? "0" : "1";
			boolean isEditable = verifyEditability(row, colChange);
			if (isEditable) {
				table.setValueAtAbsolute(value, row, colChange);
			}
		}
		// A matched row was confirmed, so the whole table is reloaded to show the orders returned
		// to the statement.
		if (!matchId.isBlank()) {
			update();
		}
		isChekingMultiple = false;
	}

	/**
	 * Handles edits of the reconciled, cleared and reconciled date columns.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent event) {

		// Only edits that come from this table's model are handled.
		if (event.getSource().equals((EclipseTableModel) table.getModel())) {

			int row = event.getRow();
			int col = event.getColumn();
			String id = table.getIDValueAtAbsolute(row, ORDS_COL_ORDER).toString();
			String batch = table.getIDValueAtAbsolute(row, ORDS_COL_BATCH).toString();
			String matchId = table.getAdditionalData(MATCH_REC, row).toString();
			String valueRecon = table.getIDValueAtAbsolute(row, ORDS_COL_RECONCILED).toString();
			// The row's previous reconciliation date number, compared below with previousBankDate.
			int prevRecDate = table.getAdditionalData(PREV_RECON_DATE, row).toInt();
			if (col == ORDS_COL_RECONCILED) {

				// check if reconcile was from import to update host and display
				if (!matchId.isBlank()) {
					// A matched row is unreconciled as a group: every order under the match id
					// goes to the host with an empty flag and the match id.
					BatchRelatedTransactions bRT = matchTransactions.get(matchId);

					// 6 is the value that lets the change through. It stays in place when the
					// multiple-check path has already asked.
					Integer response = 6;

					if (!isChekingMultiple) {

						EclipseThreadResultsWorker<Integer> threadRun = new EclipseThreadResultsWorker<Integer>() {

							@Override
							public Integer run() {
								String message = "The Item was reconciled with imported bank statement data, if you "
										+ "unreconcile it will be returned back to statement, Are you sure?";

								int response = EclipseOptionPane.showConfirmDialog("confirmActionUnrecon", BankReconciliation.this,
										message, "Bank Reconciliation", EclipseOptionPane.YES_NO_OPTION);
								return response;
							}

						};
						EclipseThreadHelper.executeWithoutUI(threadRun);
						response = threadRun.getResult();
					}

					// Any other answer puts the old cell value back.
					if (response != 6) {
						table.setValueAtAbsolute(event.getOldID(), row, col, false);
						return;
					}

					updateHostDates(bRT.returnOrdersAsEDynArray(""), false, matchId);
					if (!isChekingMultiple) {
						update();
					}
					return;
				}

				// A row whose previous reconciliation date is on or before the last statement date
				// belongs to a closed period, so unreconciling it needs confirmation. With
				// previousBankDate 500, a row date of 480 asks; a row date of 0 or 520 does not.
				if (!previousBankDate.isBlank()) {
					int initDate = Integer.parseInt(previousBankDate);
					if (prevRecDate != 0 && (prevRecDate <= initDate)) {

						EclipseThreadResultsWorker<Integer> threadRun = new EclipseThreadResultsWorker<Integer>() {

							@Override
							public Integer run() {
								String message = "The item has already been reconciled. If you unreconcile "
										+ "it, this action cannot be undone. Are you sure you want to proceed?";

								int response = EclipseOptionPane.showConfirmDialog("confirmActionUnrecon", BankReconciliation.this,
										message, "Bank Reconciliation", EclipseOptionPane.YES_NO_OPTION);
								return response;
							}

						};
						EclipseThreadHelper.executeWithoutUI(threadRun);
						Integer response = threadRun.getResult();

						if (response != 6) {
							table.setValueAtAbsolute(event.getOldID(), row, col, false);
							return;
						}
					}

				}

				// The new flag goes to the host as the order and flag joined by the separator
				// character. Then the totals, the date cell and the row colour follow.
				String value = table.getIDValueAtAbsolute(row, RECONCILE_FLAG).toString();
				updateHostDates(new EDynArray(id + "\u00fd" + value), false, null);
				updateReconciledTotals(row, value);

				// multiple updates for batch transactions
				if (!batch.isBlank() && !isChekingMultiple) {
					updateIfBatch(row, id, value, batch, false);
				}

			} else if (col == ORDS_COL_CLEARED) {
				// Cleared edits follow the same path, with the clear flag set to true.
				String value = table.getIDValueAtAbsolute(row, CLEAR_FLAG).toString();
				updateHostDates(new EDynArray(id + "\u00fd" + value), true, null);
				updateClearedTotals(row, value);

				// multiple updates for batch transactions
				if (!batch.isBlank() && !isChekingMultiple) {
					updateIfBatch(row, id, value, batch, true);
				}
			} else if (col == ORDS_COL_REC_DT && valueRecon.equals("1")) {

				String oldValue = event.getOldID();

				//check user before allowing edit
				boolean editAllowed = Authorization.checkKey("BANK.RECON.DATE.EDIT");

				// Super users and holders of BANK.RECON.DATE.EDIT may change the date. Anyone else
				// gets the old value back.
				if (!Authorization.isSuperUser() && !editAllowed) {
					String message = "You are not authorized to edit reconciliation dates";
					EclipseOptionPane.showErrorMessage("bankReconDateAuth", this, message, "Authorization Error");
					table.setIDValueAt(oldValue, row, col, false);
					return;
				}

				/*
				 * Keep track of any reconcilation dates that have been manually adjusted
				 */
				String orderID = table.getIDValueAtAbsolute(row, ORDS_COL_ORDER);
				String newReconDate = table.getIDValueAtAbsolute(row, ORDS_COL_REC_DT);

				// An order edited twice keeps a single entry with the new date. The user in value
				// 3 stays the one from the first edit.
				FieldKey existingIDPos = modifiedReconDates.find(orderID);

				if (existingIDPos != null) {
					modifiedReconDates.set(existingIDPos.am_pos, 2, newReconDate);
				} else {
					modifiedReconDates.set(modReconDateCount, 1, orderID);
					modifiedReconDates.set(modReconDateCount, 2, newReconDate);
					modifiedReconDates.set(modReconDateCount, 3, EclipseSession.getUserID());
					modReconDateCount++;
				}

			}

		}

	}

	/**
	 * Decides whether a cell may be edited, based on the flags and the user's
	 * authorization level, and records the modification.
	 * 
	 * @param row
	 * @param col
	 * @return true if the cell may be edited
	 */
	@Override
	public boolean verifyEditability(int row, int col) {
		// Besides answering, this records the order in modifiedTransactions when a lower-level
		// user sets a flag. That record is what later lets the same user undo the change in this
		// pane. It is made during the check, even if no edit follows.
		String valueRecon = table.getIDValueAtAbsolute(row, ORDS_COL_RECONCILED).toString();
		String valueClear = table.getIDValueAtAbsolute(row, ORDS_COL_CLEARED).toString();
		String id = table.getDisplayValueAt(row, ORDS_COL_ORDER);
		// Keyed by the displayed order number.
		boolean wasModified = modifiedTransactions.containsKey(id);
		checkType type = wasModified ? modifiedTransactions.get(id) : null;

		if (col == ORDS_COL_CLEARED) {
			// Reconciled rows can be neither cleared nor uncleared.
			if (valueRecon.equals("1")) {
				return false;
			}
			// Below level 3, a cleared row can be uncleared only if this pane recorded a clear or
			// both for it.
			if (valueClear.equals("1") && level < 3) {
				if (!wasModified) {
					return false;
				} else if (wasModified && (type == checkType.clear || type == checkType.both)) {

				} else {
					return false;
				}
			}
			// Below level 3, a clear is recorded so that it can be undone later.
			if (valueClear.equals("0") && level < 3) {
				modifiedTransactions.put(id, checkType.clear);
			}
		}

		if (col == ORDS_COL_RECONCILED) {
			// Below level 4, a reconciled row can be unreconciled only if this pane recorded some
			// change for it.
			if (valueRecon.equals("1") && level < 4) {
				if (!wasModified) {
					return false;
				}
			}
			if (valueRecon.equals("0") && level < 4) {
				// Reconciling an uncleared row also clears it (see updateReconciledTotals), so it
				// is recorded as both. An already cleared row is recorded as recon unless it is
				// already both. A level 2 user who reconciles an uncleared row can later both
				// unreconcile and unclear it.
				if (valueClear.equals("0")) {
					modifiedTransactions.put(id, checkType.both);
				} else {

					if (type != checkType.both) {
						modifiedTransactions.put(id, checkType.recon);
					}

				}
			}
		}
		// Reconciliation dates can be edited only on reconciled rows.
		if(col == ORDS_COL_REC_DT) {
			if(valueRecon.equals("0")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Offers to apply the change to the other orders of the same batch.
	 */
	public void updateIfBatch(int row, String id, String value, String batch, boolean isClearing) {

		// Offers the rest of a batch after one row changed. The count leaves out the changed row,
		// so a batch of 3 orders summing -250.00 asks about 2 more orders.
		if (batchTransactions.containsKey(batch)) {
			BatchRelatedTransactions bRT = batchTransactions.get(batch);
			int noOrders = bRT.getOrders().size() - 1;
			String sumValue = numberFormat.format(bRT.getSum());

			if (noOrders > 0) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						String message = noOrders + " more order(s) exist with the same Batch id: '" + batch
								+ "' that total: $" + sumValue + ".\nDo you want to apply the change to those order(s) as well?";
						int response = EclipseOptionPane.showConfirmDialog("confirmAction", BankReconciliation.this, message,
								"Bank Reconciliation", EclipseOptionPane.YES_NO_OPTION);

						// Yes applies the value to the other orders. When id is null, as it is
						// from checkByBatch, the selected row is included too.
						if (response == EclipseOptionPane.YES_OPTION) {
							applyValueToBatch(bRT.getOrders(), value, id, isClearing);
						} else {
							// No sets only the given row, with isChekingMultiple raised so the
							// resulting cell event does not offer the batch again.
							int colVal = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;
							isChekingMultiple = true;
							table.setValueAtAbsolute(value, row, colVal);
							isChekingMultiple = false;
						}
					}
				};

				// run the dialog
				ApplicationThreadPool.submit(r);
			}
		}
	}

	/**
	 * Applies a batch match from imported data when the search batch with the same id agrees with
	 * the imported sum within both tolerances.
	 */
	public void updateIfBatchByImported(String batch, Double importedAmt, int osPerc, double osAmt,
			EDynArray importedTransactions) {
		if (batchTransactions.containsKey(batch)) {
			BatchRelatedTransactions bRT = batchTransactions.get(batch);
			int noOrders = bRT.getOrders().size() - 1;
			Double sumValue = bRT.getSum();
			double diff;
			double per;
			boolean osOK = false;
			// A zero batch sum is skipped, which also keeps the ratio below from dividing by zero.
			if(sumValue == 0.00) {
				return ;
			}
			diff = importedAmt - sumValue;
			// The difference as a ratio of the batch sum, times 1000.
			per = Math.abs((diff / sumValue) * 1000);

			// Both limits must hold. With a batch sum of 1000.00 and an imported sum of 1002.00,
			// diff is 2.00 and per is 2. With osAmt 5.0 and osPerc 3 the batch matches; with
			// osPerc 2 it does not.
			osOK = (Math.abs(diff) < osAmt) && (per < osPerc);

			// The search batch must hold at least two orders.
			if (noOrders > 0 && osOK) {
				// All batch orders flagged "1", the imported rows and the full batch rows go to
				// BNK.RECON.UPD.BATCH.LNS in one call.
				EDynArray eclipseOrders = bRT.getFullData();
				updateHostDates(bRT.returnOrdersAsEDynArray("1"), batch, importedTransactions, eclipseOrders);
			}
		}
	}

	/**
	 * Applies the value to the given orders shown in the table, except the one
	 * with the given id.
	 * 
	 * @return the number of rows changed
	 */
	public int applyValueToBatch(ArrayList<String> orders, String value, String id, boolean isClearing) {

		// Scans every table row by order number. A row changes only when it is in the list, is not
		// the excluded id, does not already hold the value, and verifyEditability allows it.
		int appliedRows = 0;
		int ct = table.getRowCount();
		String disp;
		String currVal;
		int columnChanges = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;
		for (int i = 0; i < ct; i++) {
			disp = table.getDisplayValueAt(i, 0);
			currVal = table.getIDValueAtAbsolute(i, columnChanges);
			if (orders.contains(disp) && !disp.equalsIgnoreCase(id) && !currVal.equalsIgnoreCase(value)) {
				boolean isEditable = verifyEditability(i, columnChanges);
				if (isEditable) {
					// Unlike a user edit, each change made here sends its own host update and
					// adjusts the totals directly.
					table.setValueAtAbsolute(value, i, columnChanges, false);
					updateHostDates(new EDynArray(disp + "\u00fd" + value), isClearing, null);
					if (isClearing) {
						updateClearedTotals(i, value);
					} else {
						updateReconciledTotals(i, value);
					}
					appliedRows++;
				}
			}
		}
		return appliedRows;
	}

	/**
	 * Updates the reconciled totals after the reconciled flag of a row changed.
	 * 
	 * @param row
	 * @param value
	 */
	public void updateReconciledTotals(int row, String value) {
		if (row < 0) {
			return;
		}

		String valueClear = table.getIDValueAtAbsolute(row, CLEAR_FLAG).toString();

		// Reconciling a row that is not yet cleared clears it too: the cleared cell, the host and
		// the cleared totals are updated first.
		if (valueClear.equals("0") && value.equals("1")) {
			table.setValueAtAbsolute("1", row, CLEAR_FLAG, false);
			String id = table.getIDValueAtAbsolute(row, ORDS_COL_ORDER).toString();
			updateHostDates(new EDynArray(id + "\u00fd" + value), true, null);
			updateClearedTotals(row, value);
		}

		// Rows are classified here by source. PAYMENT, or a Journal Entry with a non-zero credit,
		// uses the credit; every other row uses the debit. itemFound instead decides by whether
		// the credit is non-zero.
		String type = table.getIDValueAtAbsolute(row, ORDS_COL_SOURCE).toString();
		if (type.equalsIgnoreCase("Journal Entry")) {
			Double amtV = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_CREDIT));
			if (amtV != 0.00) {
				type = "PAYMENT";
			}
		}
		if (type.equalsIgnoreCase("PAYMENT")) {
			Double amt = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_CREDIT));
			// Unreconciling a payment adds its credit back. A 100.00 payment moves reconciledBal
			// from 1100.00 to 1200.00 and lowers reconciledCRD by 100.00.
			if (value.equals("0")) {
				table.setValueAtAbsolute("", row, ORDS_COL_REC_DT, false);

				reconciledBal += amt;
				reconciledCRD -= amt;
				crdCntr--;
			} else if (value.equals("1")) {
				// The reconciliation date cell gets today's date in MM/dd/yy form.
				String date = dateFormat.format(new Date());
				table.setValueAtAbsolute(date, row, ORDS_COL_REC_DT, false);
				reconciledBal -= amt;
				reconciledCRD += amt;
				crdCntr++;
			}
		} else {
			Double amt = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_DEBIT));

			if (value.equals("0")) {
				table.setValueAtAbsolute("", row, ORDS_COL_REC_DT, false);
				reconciledBal -= amt;
				reconciledDEB -= amt;
				debCntr--;
			} else if (value.equals("1")) {
				String date = dateFormat.format(new Date());
				table.setValueAtAbsolute(date, row, ORDS_COL_REC_DT, false);
				reconciledBal += amt;
				reconciledDEB += amt;
				debCntr++;
			}
		}

		reconBal_label.setText(numberFormat.format(reconciledBal));
		reconCrd_label.setText(numberFormat.format(reconciledCRD) + " / " + crdCntr);
		reconDeb_label.setText(numberFormat.format(reconciledDEB) + " / " + debCntr);

		updateDifference(); // this will update the red or black color

		// The colour comes from setRowColor, which does not tell matched rows apart as itemFound
		// does.
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {

			@Override
			public Boolean run() {
				setRowColor(row);
				return true;
			}
		};
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

	/**
	 * Display cleared totals
	 * 
	 * @param row
	 * @param value
	 */
	public void updateClearedTotals(int row, String value) {
		// Mirrors updateReconciledTotals for the cleared balance and the cleared date, without
		// counters and without touching the difference.
		if (row < 0) {
			return;
		}

		String type = table.getIDValueAtAbsolute(row, ORDS_COL_SOURCE).toString();
		if (type.equalsIgnoreCase("Journal Entry")) {
			Double amtV = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_CREDIT));
			if (amtV != 0.00) {
				type = "PAYMENT";
			}
		}

		if (type.equalsIgnoreCase("PAYMENT")) {
			Double amt = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_CREDIT));

			if (value.equals("0")) {
				table.setValueAtAbsolute("", row, ORDS_COL_CLEARED_DT, false);
				clearedBal += amt;
			} else if (value.equals("1")) {
				String date = dateFormat.format(new Date());
				table.setValueAtAbsolute(date, row, ORDS_COL_CLEARED_DT, false);
				clearedBal -= amt;
			}
		} else {

			Double amt = Double.parseDouble(table.getIDValueAt(row, ORDS_COL_DEBIT));

			if (value.equals("0")) {
				table.setValueAtAbsolute("", row, ORDS_COL_CLEARED_DT, false);
				clearedBal -= amt;
			} else if (value.equals("1")) {
				String date = dateFormat.format(new Date());
				table.setValueAtAbsolute(date, row, ORDS_COL_CLEARED_DT, false);
				clearedBal += amt;
			}
		}

		clearBal_label.setText(numberFormat.format(clearedBal));
		
		
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {

			@Override
			public Boolean run() {
				setRowColor(row);				
				return true;
			}
		};		
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

	/**
	 * Recolours one row from its current flags. It checks in the same order as itemFound but uses
	 * a single colour for all reconciled rows.
	 */
	private void setRowColor(int row) {		
		String recordStatus = table.getIDValueAtAbsolute(row, ORDS_COL_RECONCILED).toString();
		String clearedFlag = table.getIDValueAtAbsolute(row, ORDS_COL_CLEARED).toString();
		if (recordStatus.equals("0") && clearedFlag.equals("0")) {
			table.setRowColorImpl(row, NOT_RECONCILED_STATUS_COLOR);
		} else if (clearedFlag.equals("1") && recordStatus.equals("0")) {
			table.setRowColorImpl(row, CLEARED_STATUS_COLOR);
		} else if (recordStatus.equals("1")) {
			// reconciled in bank
			table.setRowColorImpl(row, RECONCILED_STATUS_COLOR);
		} else {
			table.setRowColorImpl(row, OK_STATUS_COLOR);
		}
	}

	/**
	 * Update host dates
	 * 
	 * @param update_ids
	 * @param clearFlag
	 * @param matchId
	 */
	private void updateHostDates(EDynArray update_ids, boolean clearFlag, String matchId) {
		// Sends a list of order and flag entries to BNK.RECON.UPD.LINES, together with the clear
		// flag, the match id (null for unmatched rows) and the import and recon ids. Failures are
		// logged, not shown.
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {

			@Override
			public Boolean run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.UPD.LINES", 6);
					subr.setArg(0, update_ids);
					subr.setArg(1, clearFlag);
					subr.setArg(2, matchId);
					subr.setArg(3, getGeneratedId());
					// Argument 4 is not set.
					subr.setArg(5, getReconId());
					subr.call();

				} catch (Exception e) {
					LOGGER.error("Failed to complete call to subroutine BNK.RECON.UPD.LINES.", e);
				}
				return true;
			}

		};
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

	/**
	 * Update multyple batch transactions
	 * 
	 * @param update_ids
	 * @param batchId
	 * @param importedTransactions
	 * @param eclipseOrders
	 */
	private void updateHostDates(EDynArray update_ids, String batchId, EDynArray importedTransactions,
			EDynArray eclipseOrders) {
		// Batch variant: sends the batch orders, the batch id, the import id, the imported rows
		// and the full batch rows to BNK.RECON.UPD.BATCH.LNS.
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {

			@Override
			public Boolean run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.UPD.BATCH.LNS", 6);
					subr.setArg(0, update_ids);
					subr.setArg(1, batchId);
					subr.setArg(2, getGeneratedId());
					subr.setArg(3, importedTransactions);
					subr.setArg(4, eclipseOrders);
					subr.call();

				} catch (Exception e) {
					LOGGER.error("Failed to complete call to subroutine BNK.RECON.UPD.BATCH.LNS.", e);
				}
				return true;
			}

		};
		EclipseThreadHelper.executeWithoutUI(fxRun);
	}

	/**
	 * Save and Pull reconciliation general settings
	 * 
	 * @param saveFlag
	 * @param action
	 * @return the settings, or null on error
	 */
	public EDynArray actionOnReconciliationSettings(boolean saveFlag, String action) {
		// Overload that sends no bank settings.
		return actionOnReconciliationSettings(saveFlag, action, null);
	}

	/**
	 * Save and Pull reconciliation general settings
	 * 
	 * @param saveFlag
	 * @param action
	 * @param bankSettings
	 * @return the settings, or null on error
	 */
	public EDynArray actionOnReconciliationSettings(boolean saveFlag, String action, EDynArray bankSettings) {
		// This class uses the GET, UPDATE, CLEAR and INIT actions. Argument 3 carries bank
		// settings in and the host's settings back; argument 4 holds an error message. When a
		// message comes back it is shown and null is returned, as on any exception.
		try {
			EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.UPD.SETTINGS", 5);
			// adds mandatory values
			EDynArray settings = buildFilterData();
			// INIT sends the previous balance and date from the setup dialog in place of the
			// ending balance and end date. It then keeps only the first value of previousBankDate,
			// the internal date.
			if (action.equalsIgnoreCase("INIT")) {
				settings.set(2, previousBankBalance); // balance
				settings.set(3, previousBankDate); // date
				previousBankDate = new EDynArray(previousBankDate).get(1, 1).toString();
			}
			subr.setArg(0, settings);
			subr.setArg(1, saveFlag);
			subr.setArg(2, action);
			subr.setArg(3, bankSettings);

			subr.call();
			String errMsg = subr.getArg(4);
			if (!errMsg.isBlank()) {
				EclipseOptionPane.showErrorMessage("errUpdSett", this, errMsg);
				return null;
			}
			return new EDynArray(subr.getArg(3));

		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine BNK.RECON.UPD.SETTINGS.", e);
		}
		return null;

	}

	/**
	 * Truncates the value to two decimals, toward zero.
	 * 
	 * @param d
	 * @return the truncated value
	 */
	public static double truncate(double d) {
		// Works on the decimal string of the value: 12.349 becomes 12.34 and -12.349 becomes
		// -12.34. Zero takes the CEILING branch and stays 0.00.
		BigDecimal bd;
		if (d > 0) {
			bd = new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.FLOOR);
		} else {
			bd = new BigDecimal(String.valueOf(d)).setScale(2, RoundingMode.CEILING);
		}
		return bd.doubleValue();
	}

	private void initRadioParam(ButtonGroup gp, String actParam) {
		Enumeration<AbstractButton> buttons = gp.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam) ? true : false);
		}
	}

	/**
	 * Before closing, a balanced reconciliation with reconciled rows is offered for saving,
	 * whatever the answer. Pending reconciliation date edits then decide: Cancel or closing keeps
	 * the window open, No closes and drops the edits, and Yes closes only if they save.
	 */
	@Override
	public boolean windowCloseAllowed() {
		if (view_only) {
			return true;
		}

		
		if (difference == 0.00 && lastBankBalance != 0.00 && reconciledBal != 0.00 && (crdCntr + debCntr) > 0) {
			saveReconciliation();
		}		

		if (modifiedReconDates.length() > 0) {
			StringBuffer buffer = new StringBuffer();
			int resp = EclipseOptionPane.showReasonForChangeDialog("reasonChange", this, false,
					"Some reconciliation dates have been modified, would you like to save them?", buffer, true);

			if (resp == EclipseOptionPane.CANCEL_OPTION || resp == EclipseOptionPane.CLOSED_OPTION) {
				return false;
			} else if (resp == EclipseOptionPane.NO_OPTION) {
				return true;
			} else if (resp == EclipseOptionPane.YES_OPTION) {
				LOGGER.debug(buffer.toString());
				return saveModifiedReconDates();
			}
		}
		return true;
	}

	/**
	 * Writes each edited date into attribute 53 of the AR record (value 1 the date, value 2 the
	 * user) under a record lock. Locked records and write errors are collected and shown together,
	 * and the edit list is kept whole when any order failed.
	 */
	private boolean saveModifiedReconDates() {
		Boolean savedCorrect = true;
		StringBuilder lockedError = new StringBuilder();
		lockedError.append("Records: \n");
		int defaultLockMsg = lockedError.length();
		StringBuilder writingError = new StringBuilder();
		writingError.append("An error occurred while trying to write on these records: \n");
		int defaultWriteMsg = writingError.length();

		String lockBy = "";

		for (int i = 1; i <= modifiedReconDates.dcount(); i++) {

			String orderID = modifiedReconDates.get(i, 1).toString();
			// Locked records are skipped, not waited for.
			boolean isRecordLocked = RecordLock.isRecordLocked("AR", orderID, false);
			lockBy = RecordLock.checkRecordLock("AR", orderID, false);

			String reconDate = modifiedReconDates.get(i, 2).toString();
			String modUser = modifiedReconDates.get(i, 3).toString();
			if (!isRecordLocked) {
				try {
					RecordLock.createRecordLock("AR", orderID, "");
					Tools.writeRecord("AR", orderID, reconDate, 53, 1);
					Tools.writeRecord("AR", orderID, modUser, 53, 2);
					Tools.releaseRecordLock("AR", orderID);
					savedCorrect = true;
				} catch (Exception e) {
					writingError.append(orderID + " \n");
				}

			} else {
				lockedError.append(orderID + " \n");
			}
		}
		// The message names the lock owner reported for the last order checked.
		if (lockedError.length() > defaultLockMsg) {
			lockedError.append("are locked by " + lockBy + " and couldn't be saved");
			EclipseOptionPane.showErrorMessage("ar_err", this, lockedError, "Locked Record");
			savedCorrect = false;
		}
		if (writingError.length() > defaultWriteMsg) {
			EclipseOptionPane.showErrorMessage("ar_write_Err", this, writingError, "Writing Error");
			savedCorrect = false;
		}
		if (savedCorrect) {
			modifiedReconDates = new EDynArray();
			modReconDateCount = 1;
		}
		return savedCorrect;

	}

	/**
	 * Returns wether the frame should be shown.
	 * 
	 * @param parent
	 *            - the parent
	 * @return - true if the frame should be shown, false if it shouldn't.
	 * @see ContentPane#shouldShowPane(ContentPane)
	 */
	@Override
	public boolean shouldShowPane(ContentPane parent) {
		// The pane is not shown below level 1, and level 1 is view-only. verifyEditability and
		// getBankData also test for levels 3 and 4.
		level = Authorization.getLevel("BANK.RECONCILIATION");
		if (level < 1) {
			return false;
		}
		if (level < 2) {
			view_only = true;
		}
		return true;
	}

	/**
	 * Toggles the selected row and offers the same change to the other rows with the same post
	 * date. It works on a single unmatched row only.
	 */
	public void checkByDate(boolean isClearing) {

		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			return;
		}

		if (rows.length > 1) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection4", BankReconciliation.this,
							"Invalid Selection. Only valid for one row at a time.");
				}
			};

			// run the dialog
			ApplicationThreadPool.submit(r);
			return;
		}

		int row = rows[0];
		if (row < 0) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection3", BankReconciliation.this, "Invalid Selection.");
				}
			};

			// run the dialog
			ApplicationThreadPool.submit(r);
			return;
		}

		String matchId = table.getAdditionalData(MATCH_REC, row).toString();
		if (!matchId.isBlank()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection4", BankReconciliation.this,
							"Action is not supported on items reconciled to bank statement data.");
				}
			};
			ApplicationThreadPool.submit(r);
			return;
		}

		int colValue = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;

		String value = table.getIDValueAtAbsolute(row, colValue).toString().equalsIgnoreCase("1") ? "0" : "1";
		String pickDate = table.getIDValueAtAbsolute(row, ORDS_COL_POST_DT).toString();
		String displayDate = ToolsDateTime.convertEclipseDate(pickDate);
		String id = table.getIDValueAtAbsolute(row, ORDS_COL_ORDER).toString();

		// itemFound fills dateTransactions, so the row's post date is expected among the groups of
		// the last search.
		int numOrders = dateTransactions.get(pickDate).getOrders().size();
		boolean isEditable = verifyEditability(row, colValue);

		if (!isEditable) {
			return;
		}

		// A date with a single order just sets the cell, which then goes through the normal edit
		// path. Otherwise the prompt decides.
		if (numOrders > 1) {
			updateIfSameDate(row, id, value, pickDate, displayDate, isClearing);
		} else {
			table.setValueAtAbsolute(value, row, colValue);
		}

	}

	/**
	 * Offers to apply the change to the other orders with the same post date.
	 * 
	 * @param row
	 * @param id
	 * @param value
	 * @param pickDate
	 * @param displayDate
	 * @param isClearing
	 */
	public void updateIfSameDate(int row, String id, String value, String pickDate, String displayDate, boolean isClearing) {

		// Same flow as updateIfBatch but with post-date groups. checkByDate passes a null id, so
		// Yes also changes the selected row.
		if (dateTransactions.containsKey(pickDate)) {
			BatchRelatedTransactions bRT = dateTransactions.get(pickDate);
			int noOrders = bRT.getOrders().size() - 1;
			String sumValue = numberFormat.format(bRT.getSum());

			if (noOrders > 0) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						String message = "Exist " + noOrders + " order(s) more with same date: '" + displayDate
								+ "' that sum in total: " + sumValue + ".\nDo you want to do same action?";
						int response = EclipseOptionPane.showConfirmDialog("confirmAction", BankReconciliation.this, message,
								"Bank Reconciliation", EclipseOptionPane.YES_NO_OPTION);

						if (response == EclipseOptionPane.YES_OPTION) {
							applyValueToBatch(bRT.getOrders(), value, null, isClearing);
						} else {
							int colVal = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;
							isChekingMultiple = true;
							table.setValueAtAbsolute(value, row, colVal);
							isChekingMultiple = false;
						}
					}
				};

				// run the dialog
				ApplicationThreadPool.submit(r);
			}
		}
	}

	/**
	 * Toggles the flag of the selected row and offers to apply it to its batch.
	 * 
	 * @param isClearing
	 */
	public void checkByBatch(boolean isClearing) {
		// Toggles the selected unmatched row and offers the change to the rest of its batch.
		int[] rows = table.getSelectedRows();
		if (rows.length == 0) {
			return;
		}

		if (rows.length > 1) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection5", BankReconciliation.this,
							"Invalid Selection. Only valid for one row at a time.");
				}
			};

			// run the dialog
			ApplicationThreadPool.submit(r);
			return;
		}

		int row = rows[0];

		if (row < 0) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection6", BankReconciliation.this, "Invalid Selection.");
				}
			};

			// run the dialog
			ApplicationThreadPool.submit(r);
			return;
		}

		String matchId = table.getAdditionalData(MATCH_REC, row).toString();
		if (!matchId.isBlank()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection7", BankReconciliation.this,
							"Action not supported on items reconciled to bank statement data.");
				}
			};
			ApplicationThreadPool.submit(r);
			return;
		}

		int colVal = isClearing ? ORDS_COL_CLEARED : ORDS_COL_RECONCILED;
		String id = table.getIDValueAtAbsolute(row, ORDS_COL_ORDER).toString();

		String value = table.getIDValueAtAbsolute(row, colVal).toString().equalsIgnoreCase("1") ? "0" : "1";
		String batch = table.getIDValueAtAbsolute(row, ORDS_COL_BATCH).toString();
		boolean isEditable = verifyEditability(row, colVal);

		// Rows without a batch do nothing. With a batch, the selected order is sent to the host
		// and the rest of the batch is offered. The table cell of the selected row is toggled
		// here only when the batch holds no other order.
		if (!batch.isBlank()) {
			if (!isEditable) {
				return;
			}
			// The host gets the selected order's change before the batch question. If Yes is
			// chosen, applyValueToBatch also covers the selected row, since no id is excluded.
			updateHostDates(new EDynArray(id + "\u00fd" + value), isClearing, null);
			updateIfBatch(row, null, value, batch, isClearing);
			if (!batchTransactions.containsKey(batch) || batchTransactions.get(batch).getOrders().size() <= 1) {
				table.setValueAtAbsolute(value, row, colVal, false);
				if (isClearing) {
					updateClearedTotals(row, value);
				} else {
					updateReconciledTotals(row, value);
				}
			}
		}
	}

	/**
	 * Builds the import id as bank~branch display~user~start date~end date, with the start date
	 * taken from the last statement date label in internal form. Bank 100, branch ALL, user U1,
	 * start S and end E give "100~ALL~U1~S~E". A blank label returns "" and leaves importId unset;
	 * an unparseable label leaves the start part blank.
	 */
	public String generateId() {
		String startRangeDatePick = "";
		String startDate = lastEndingDate_label.getText();

		if (startDate.isBlank()) {
			return "";
		}

		try {
			Date startRangeDate = new SimpleDateFormat("MM/dd/yyyy").parse(startDate);
			startRangeDatePick = ToolsDateTime.convertDateJavaToEclipse(startRangeDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String id = bankAccount.getID().trim() + "~" + branchField.getDisplayString() + "~" + EclipseSession.getUserID()
				+ "~" + startRangeDatePick + "~" + endDate.getEclipseDate();
		// Cached until clearTotals or clearPreviousSettings blanks it.
		importId = id;
		return id;
	}

	/**
	 * Extends the import id with the previous bank balance as Java prints a double, giving
	 * "100~ALL~U1~S~E~1500.0". The recon id stays blank while the import id is blank. The method
	 * returns the import id, not the recon id.
	 */
	public String generateReconId() {
		String id = "";
		id = getGeneratedId();
		if (!id.isBlank()) {
			reconImportId = id + "~" + previousBankBalance;
		}
		return id;
	}

	/**
	 * Built on first use. clearTotals blanks it before each search, so it follows the current
	 * dates.
	 */
	public String getGeneratedId() {
		if (importId.isBlank()) {
			generateId();
		}
		return importId;
	}

	public String getReconId() {
		if (reconImportId.isBlank()) {
			generateReconId();
		}
		return reconImportId;
	}

	/**
	 * For each order number, what this pane let a lower-level user change. verifyEditability reads
	 * and writes it.
	 */
	private Hashtable<String, checkType> modifiedTransactions;

	/**
	 * Loads previously imported statement data for the import id.
	 * 
	 * @param bankImportId
	 * @return true if imported data exists
	 */
	private boolean importingStatus(String bankImportId) {

		// Asks BNK.RECON.IMP.STATUS about the import id: argument 1 returns the status, 2 the data
		// and 3 an error. Status "1" loads importedData and returns true if it has rows; any other
		// status empties importedData. A host error or an exception returns false and leaves
		// importedData as it was.
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {
			@Override
			public Boolean run() {

				try {
					EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.IMP.STATUS", 4);
					subr.setArg(0, bankImportId);
					subr.call();

					String err = subr.getArg(3);
					if (err.isBlank()) {
						String importStatus = subr.getArg(1);

						if (importStatus.equalsIgnoreCase("1")) {
							importedData = new EDynArray(subr.getArg(2));

							if (importedData.dcount() > 0) {
								return true;
							} else {
								return false;
							}

						} else {
							importedData = new EDynArray();
							return false;
						}
					}
				} catch (Exception e) {
					LOGGER.error("Failed to complete call to subroutine BNK.RECON.IMP.STATUS.", e);
				}
				return false;
			}
		};
		EclipseThreadHelper.executeWithoutUI(fxRun);

		return fxRun.getResult();
	}

	/**
	 * Splits the table rows by the reconciled check box (attribute ORDS_COL_RECONCILED + 1, value
	 * 1). Unreconciled rows are returned, and the reconciled ones replace reconciledTransactions
	 * as a side effect.
	 */
	private EDynArray getUnreconciledOrders() {
		EDynArray orders = table.getData();

		int noOrders = orders.dcount();
		EDynArray unreconciled = new EDynArray();
		reconciledTransactions = new EDynArray();
		for (int i = 1; i <= noOrders; i++) {
			boolean reconciled = orders.get(i, ORDS_COL_RECONCILED + 1, 1).toBoolean();

			if (!reconciled) {
				unreconciled.append(orders.get(i));
			} else {
				reconciledTransactions.append(orders.get(i));
			}
		}
		return unreconciled;

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// With no selection, the item keeps its last state.
		int row = table.getSelectedRow();
		if (row >= 0) {
			String manualRecId = table.getAdditionalData(MATCH_REC, row).toString();
			if (!manualRecId.isBlank()) {
				matchedRecItem.setEnabled(true);
			} else {
				matchedRecItem.setEnabled(false);
			}
		}

	}

	/**
	 * Generates the data for the reconciliation report.
	 * @return the filter data extended with the reconciliation totals
	 */
	protected EDynArray buildReportData() {
		// Starts from the filter data and overwrites attributes 8 and 9, which held the
		// reconciliation type and the recon id, with totals. It then fills attributes 10 to 19.
		EDynArray retVal = buildFilterData();
		// The outstanding count is the shown rows minus the reconciled payments and deposits: 40
		// rows with 25 payments and 10 deposits reconciled leave 5.
		int outstandingNo = table.getRowCount() - (crdCntr + debCntr);
		// A displayed total of 500.00, a beginning balance of 1000.00 and a reconciled balance of
		// 1200.00 give an outstanding balance of 300.00.
		double outstandingBalance = absoluteTotal + previousBankBalance - reconciledBal;
		retVal.set(8, absoluteTotal);
		retVal.set(9, previousBankBalance);
		retVal.set(10, reconciledCRD);
		retVal.set(11, crdCntr);
		retVal.set(12, reconciledDEB);
		retVal.set(13, debCntr);
		retVal.set(14, reconciledBal);
		retVal.set(15, difference);
		retVal.set(16, outstandingNo);
		retVal.set(17, outstandingBalance);
		// This call also refreshes reconciledTransactions, which the next line depends on.
		retVal.set(18, getUnreconciledOrders().lowerString(1));
		retVal.set(19, reconciledTransactions.lowerString(1));
		return retVal;
	}

	/**
	 * Groups entries that share a key (batch, post date, match id, payment or deposit type, or
	 * imported batch) and keeps a running sum of debit minus credit. Full rows are stored only
	 * where appendFullData is called, for the search batch groups.
	 */
	class BatchRelatedTransactions {
		private ArrayList<String> orders = new ArrayList<>();
		/**
		 * Net of debit minus credit over the group; a 300.00 debit and a 50.00 credit give 250.00.
		 */
		private double sum = 0.00;
		private EDynArray ordersFullData = new EDynArray();

		/**
		 * @return the orders
		 */
		public ArrayList<String> getOrders() {
			return orders;
		}

		/**
		 * @param orders the orders to set
		 */
		public void setOrders(ArrayList<String> orders) {
			this.orders = orders;
		}

		/**
		 * @return the sum
		 */
		public double getSum() {
			return sum;
		}

		/**
		 * @param sum the sum to set
		 */
		public void setSum(double sum) {
			this.sum = sum;
		}

		/**
		 * @param value the value to add to the sum
		 */
		public void addValue(double value) {
			sum += value;

		}

		public void appendFullData(EDynArray orderData) {
			ordersFullData.append(orderData);
		}

		public EDynArray getFullData() {
			return ordersFullData;
		}

		/**
		 * Each entry becomes one attribute holding the entry and the value joined by the separator
		 * character. Orders A and B with "1" give two attributes, A then B, each flagged 1. An
		 * empty value is used when a match is unreconciled.
		 */
		public EDynArray returnOrdersAsEDynArray(String value) {
			EDynArray edynOrders = new EDynArray();
			for (String ord : orders) {
				edynOrders.append(ord + "\u00fd" + value);
			}
			return edynOrders;
		}

		@Override
		public String toString() {
			return "BatchRelatedTransactions [orders=" + orders + ", sum=" + sum + "]";
		}

	}

	/**
	 * Calls BNK.RECON.REPORT for the import id with the action (GET-STAT, SAVE or DEL-PREV here),
	 * the report data and the print flag. It returns true when argument 4 holds no error and
	 * argument 3 is "1" or "Yes" in any case. Errors and exceptions give false.
	 */
	public boolean actionOnReport(String action) {
		try {
			EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.REPORT", 6);
			subr.setArg(0, getGeneratedId());
			subr.setArg(1, action);
			// buildReportData also rebuilds reconciledTransactions from the table.
			subr.setArg(2, buildReportData());
			subr.setArg(5, printReportFlag);
			subr.call();
			String errMsg = subr.getArg(4);
			if (!errMsg.isBlank()) {
				EclipseOptionPane.showErrorMessage("errUpdSett", this, errMsg);
				return false;
			}
			boolean stat = subr.getArg(3).equals("1")
					|| subr.getArg(3).equalsIgnoreCase("Yes") ? true : false;

			return stat;

		} catch (Exception e) {
			LOGGER.error("Failed to complete call to subroutine BNK.RECON.REPORT.", e);
			return false;
		}
	}

	/**
	 * What a lower-level user changed on an order in this pane: the cleared flag, the reconciled
	 * flag, or both.
	 */
	enum checkType {
		clear, recon, both
	}

	/**
	 * Earliest allowed end date, taken from the branch-specific or the default control record. It
	 * stays null until a date is found.
	 */
	private Date inititalDate;

	private BankBranchValidation bank_validation;

	private ButtonGroup filterType_group;

	private ButtonGroup cleared_group;

	private ButtonGroup type_group;

	/**
	 * Two-digit year pattern for today's date in the table, unlike the four-digit pattern used to
	 * parse the last statement date label.
	 */
	private final String DATE_FORMAT = "MM/dd/yy";

	private DateFormat dateFormat;

	private double totalCredit = 0.00;

	private double totalDebit = 0.00;

	/**
	 * Running reconciled balance: deposits add and payments subtract, and searchEnded adds the
	 * beginning balance.
	 */
	private double reconciledBal = 0.00;

	private double clearedBal = 0.00;

	private double reconciledCRD = 0.00;

	private double reconciledDEB = 0.00;

	private double absoluteTotal = 0.00;

	private double difference = 0.00;

	/**
	 * Bank statement ending balance taken from the input field.
	 */
	private double lastBankBalance = 0.00;

	/**
	 * Last statement ending balance, which is the beginning balance of this period.
	 */
	private double previousBankBalance = 0.00;

	/**
	 * Counts of reconciled payments (crdCntr) and deposits (debCntr), used by
	 * updateReconcileStatus and buildReportData.
	 */
	private int crdCntr = 0;

	private int debCntr = 0;

	/**
	 * Internal form of the last statement date, sent as attribute 6 of the filters.
	 */
	private String previousBankDate = "";

	/**
	 * Cache for getGeneratedId; blank means it has not been built yet.
	 */
	private String importId = "";

	/**
	 * Cache for getReconId; blank means it has not been built yet.
	 */
	private String reconImportId = "";

	/**
	 * Number format for the default locale, set to two decimals in createDataDisplayPanel.
	 */
	private final NumberFormat numberFormat = DecimalFormat.getInstance();

	/**
	 * Menu to display transactions are already reconciled.
	 */
	private ECheckBoxMenuItem showAllTransactions;

	/**
	 * getBankData decides when this item is enabled.
	 */
	EMenuItem clearBankSt;

	EMenuItem matchedRecItem;

	private boolean printReportFlag = false;

	/**
	 * Authorization level, set by shouldShowPane.
	 */
	private int level;

	/**
	 * Banks whose previous statement data a level 2 or 3 user set up in this pane.
	 */
	private HashSet<String> initBankAccounts;

	/**
	 * Groups from the last search, keyed by batch id.
	 */
	private Hashtable<String, BatchRelatedTransactions> batchTransactions;

	/**
	 * Groups from the last search, keyed by post date.
	 */
	private Hashtable<String, BatchRelatedTransactions> dateTransactions;

	/**
	 * Groups from the last search, keyed by match id.
	 */
	private Hashtable<String, BatchRelatedTransactions> matchTransactions;

	/**
	 * Imported rows grouped by batch id, rebuilt by segmentImportedByBatch.
	 */
	private Hashtable<String, BatchRelatedTransactions> importedBatchTransactions;

	/**
	 * Payment rows from the last search, grouped by type.
	 */
	private Hashtable<String, BatchRelatedTransactions> reconciledPayments;

	private Hashtable<String, BatchRelatedTransactions> reconciledDeposits;

	private boolean changed = false;

	/**
	 * Adjustment transactions read in initReconciliation and passed to the transaction and match
	 * dialogs.
	 */
	private EDynArray bankTransactionsData;

	protected EMenuItem createTrasaction_menu_item, importStatement_menu_item, viewPastImports_menu_item,
			saveReconciliation_menu_item, save_filters_menu_item;

	/*
	 * Inner Class which creates dialog that monitors match progress.
	 */
	private class ReconDialog extends ContentPane {

		// progress bar
		private MatchProgressBar progressBar;

		/*
		 * Calls contentPane contructor with specified title in super.
		 */
		public ReconDialog() {
			// Uses the outer pane's title.
			super(BankReconciliation.this.getTitle());
		}

		/*
		 * Returns the subroutine that runs the reconciliation process on the host.
		 */
		private EclipseSubroutine getImportSubroutine() {
			// Five arguments: 0 the import id, 1 error comments back, 2 an error message back, 3
			// the filter data, 4 the reconciliation result.
			return new EclipseSubroutine("BANK.RECON.PROCESS", 5);
		}

		/*
		 * Runs the reconciliation process and reports its errors.
		 */
		private void doProcessFile() {
			// 3 when the host reported error comments
			int message_type = 4;
			String error_message = "";

			// start progress bar
			String id = getGeneratedId();
			// The progress bar gets the import id before the host call starts.
			progressBar.setImportID(id);
			progressBar.start();

			// set up subroutine and arguments
			EclipseSubroutine subr = getImportSubroutine();
			try {
				subr.setArg(0, id);
				subr.setArg(3, buildFilterData());
				subr.call();
				// check error data
				error_message = subr.getArg(2);
				// The result replaces previousRecon even when the host reports errors;
				// importStatment counts its first attribute.
				previousRecon = new EDynArray(subr.getArg(4));
				EDynArray errorComments = new EDynArray(subr.getArg(1));
				// Non-empty comments switch the outcome to the tip pane below.
				if (!(errorComments.toString(1)).isEmpty()) {
					message_type = 3;
				}

			} catch (SessionException se) {
				LOGGER.error("Unable to call BANK.RECON.PROCESS on the host!", se);
			} finally {
				// The window closes whether the call succeeded or failed, and the messages follow
				// after it has closed.
				progressBar.terminate();
				closeWindow(false);

				// check to see if there is an error
				if (!error_message.isEmpty()) {
					// An error message takes precedence over the tip.
					EclipseOptionPane.showErrorMessage("process_error", BankReconciliation.this, error_message);

				} else if (message_type == 3) {
					String tip = "One or more errors were encountered when processing the reconciliaton process."
							+ "<p>You can correct the reported errors in the reconciliation and run the import "
							+ "again for the same file. By doing so, rows that were already successfully reconciled "
							+ "will be skipped.<p>";
					EclipseTipPane errorTip = new EclipseTipPane(BankReconciliation.this, tip, "IMPORT_ERROR_TIP");
					errorTip.showTipPane();
				}

			}
		}

		/**
		 * Lays out the progress bar.
		 */
		@Override
		public void initContent() {

			// The button is only measured, so the bar gets a standard button's height.
			EButton tempButton = new EButton("Test", "Test");
			progressBar = new MatchProgressBar(this);
			progressBar.setPreferredSize(new Dimension(400, tempButton.getPreferredSize().height));
			setLayout(new GridBagLayout());
			GridBagConstraints gc = new GridBagConstraints();
			gc.insets = new Insets(15, 5, 15, 5);
			gc.gridx = 0;
			gc.gridy = 0;
			gc.anchor = GridBagConstraints.LINE_START;
			gc.fill = GridBagConstraints.HORIZONTAL;
			gc.weightx = 1;
			this.add(progressBar, gc);
		}

		/**
		 * Runs the reconciliation process when the window is opened.
		 * 
		 * @param evt
		 *            - Event information for the frame.
		 */
		@Override
		public void frameOpened(EclipseFrameEvent evt) {
			// Processing starts as soon as the dialog opens.
			doProcessFile();
		}

		/**
		 * Prevents the user from closing the window; it is closed by closeWindow
		 * once processing ends.
		 * 
		 * @return false, which disallows the window from closing.
		 */
		@Override
		public boolean windowCloseAllowed() {
			return false;
		}
	}

}
