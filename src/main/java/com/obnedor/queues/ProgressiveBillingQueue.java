/*
 * Lists open orders due for progress billing and creates or reverts billings for the orders the
 * user ticks. initContent builds the filter inputs, the table and the status bar, and frameOpened,
 * Update or a finished edit call update(), which runs a search on the application thread pool.
 * Each result arrives through itemFound as one table row plus hidden per-row data, and searchEnded
 * then enables the menus and sorts the table. Create Progress Billing gathers the ticked rows into
 * selectedOrders and opens the inner progress dialog, which runs doBillingForOrders. A Cancel in
 * that dialog waits for the loop to stop, then reverts the billings listed in processedOrders.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.Currency;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EProgressInterface;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseWindowController;
import com.obnedor.OrdinalArrowButton;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.orderentry.ar.ProgressBilling;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Provides means to select Progress Billings, view Progress Billing records and
 * generate Progress Billings in batch mode.
 */
public class ProgressiveBillingQueue extends ContentPane implements SearchListener, TableInputChangeListener,
	ActionListener, EditabilityVerifier, InputChangeListener {

    protected BranchInputField shipBranchField;

    protected BranchInputField priceBranchField;

    protected EButton updateButton;

    protected JPanel inputFieldPanel;

    protected JLabel info_label;

    protected EclipseTable table;

    protected DefaultViewManager viewManager;

    private EMenu[] menus;

    private SearchItemDialog search_dialog;

    /**
     * Launch parameters; when null, frameOpened neither fills the inputs nor starts a search.
     */
    private WidgetParameters param;

    private JLabel line_label;

    /**
     * Empty descriptor that searchEnded applies when the table has no saved sort.
     */
    private TableSortDescriptor sort;

    protected DateInput nextBillingDateField;

    /**
     * Created anew for every billing run and shared with doBillingForOrders and
     * doCancelProcessedGens, which write their progress and details into it.
     */
    private EclipseProgressBillingDialog progress_dialog;

    /**
     * Set by the dialog's Cancel button and checked by doBillingForOrders before each order, so
     * the order being billed when Cancel is pressed still finishes.
     */
    private boolean billing_canceled;

    /**
     * One entry per order to bill, holding the order ID, next billing number, table row and print
     * flag as values 1 to 4.
     */
    private EDynArray selectedOrders;

    /**
     * One entry (order ID, billing number, table row) per billing created in the current run;
     * these are what a cancel reverts.
     */
    private EDynArray processedOrders;

    /**
     * Keys for the hidden per-row data that itemFound stores next to each row and the actions read
     * back by row index.
     */
    private final static String RECORD_ID = "RecID";

    private final static String CUST_ID = "CustID";

    private final static String NEXT_BILL_NUM = "NextBillNum";

    private final static String PRINT_FLAG = "PrintFlag";

    /**
     * Constructor with parameters
     * 
     * @param param
     */
    public ProgressiveBillingQueue(WidgetParameters param) {
	this.param = param;
    }

    /**
     * Constructor
     */
    public ProgressiveBillingQueue() { // do nothing
    }

    /**
     * Init parameters
     */
    protected void initParam() {
	// The parameters hold comma-separated branch lists, and the commas become the value separator
	// so EDynArray reads each branch as its own value.
	shipBranchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("shipBranch").replace(',',
		'\u00fd')));
	shipBranchField.setDisplayString(param.getNonNullParamValue("shipBranchDisp").toString());
	priceBranchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("priceBranch").replace(',',
		'\u00fd')));
	priceBranchField.setDisplayString(param.getNonNullParamValue("priceBranchDisp").toString());

	String nextBillingDate = param.getNonNullParamValue("billingDate");
	// A numeric billing date goes through setDate and anything else through setValue, which takes
	// it as entered.
	if (!Tools.isNumeric(nextBillingDate))
	    nextBillingDateField.setValue(nextBillingDate);
	else
	    nextBillingDateField.setDate(nextBillingDate);

    }

    /**
     * Inits content of the dialog.
     */
    public void initContent() {
	createInputs();
	createInputPanel();
	// createInputs must run before createInputPanel, which lays out the fields it builds, and
	// createTable must come before the next lines that read the table.
	createTable();

	processedOrders = new EDynArray();
	line_label = table.getLineInfoComponent();
	info_label = new JLabel();
	info_label.setForeground(Color.red);

	EclipseStatusBar esb = new EclipseStatusBar();

	esb.add(info_label, 20, 3.0);
	esb.add("Line ", line_label, 9, .2);

	setLayout(new BorderLayout());
	add(inputFieldPanel, BorderLayout.NORTH);
	add(table.getScrollContainer(), BorderLayout.CENTER);
	add(esb, BorderLayout.SOUTH);

	setPreferredSize(new Dimension(950, 400));

	// search dialog
	search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
	search_dialog.addSearchListener(this);
	search_dialog.enableUDBackloading(table);
    }

    /**
     * Create menus
     */
    private void createMenus() {
	// Built lazily by getExternalMenus; the fixed order of File, Inquiry, Edit, Maintenance is the
	// one setMenusEnabled walks through.
	menus = new EMenu[4];

	menus[0] = new EMenu("File", 'F');
	menus[0].setParentPane(this);
	menus[0].addSeparator();
	menus[0].addExitItem(this);

	// Inquiry menu
	menus[1] = new EMenu("Inquiry", 'Q', this, this);
	// Every item fires its label as the action command, which actionPerformed matches by text, so
	// a renamed item also needs its branch renamed.
	menus[1].addItem("View Order", (int) 'V', KeyEvent.VK_W, this);
	menus[1].addItem("Edit Order", (int) 'E', KeyEvent.VK_E, this);
	menus[1].addItem("A/R Inquiry", (int) 'A', KeyEvent.VK_A, this);
	menus[1].addItem("Progress Billing Summary", (int) 'S', KeyEvent.VK_S, this);

	// edit menu
	menus[2] = new EMenu("Edit", 'E', this, this);
	menus[2].addSeparator();
	menus[2].addItem("Create Progress Billing", (int) 'B', KeyEvent.VK_B, this);

	// Maintenance menu
	menus[3] = new EMenu("Maintenance", 'M', this, this);
	menus[3].addItem("Customer", (int) 'U', KeyEvent.VK_U, this);
	menus[3].addItem("Contact", (int) 'O', KeyEvent.VK_O, this);
    }

    /**
     * Enables or disables all menu items except Exit and Log, which stay
     * enabled.
     * 
     * @param setting
     */
    private void setMenusEnabled(boolean setting) {
	// Items are matched by their label, so Exit and Log stay usable while frameOpened and an empty
	// search disable the rest.
	if (menus != null) {
	    for (int i = 0; i < menus.length; i++) {
		for (int j = 0; j < menus[i].getItemCount(); j++) {
		    JMenuItem item = menus[i].getItem(j);
		    // Separators come back as null items and are skipped.
		    if (item != null) {
			if (!(item.getText().equals("Exit") || item.getText().equals("Log")))
			    item.setEnabled(setting);
			else
			    item.setEnabled(true);
		    }
		}
	    }
	}
    }

    private void createInputs() {
	shipBranchField = new BranchInputField("shipBranchInput", 10, true, false, true);
	shipBranchField.setPreferredWidth(10);

	priceBranchField = new BranchInputField("priceBranchInput", 10, true, false, true);
	priceBranchField.setPreferredWidth(10);

	nextBillingDateField = new DateInput("StartDate", true);
	nextBillingDateField.setPreferredWidth(10);

	updateButton = new EButton("update", "Update", 'p', this);
    }

    private void createInputPanel() {
	GridBagConstraints gc = Tools.createConstraints();
	gc.gridx = 0;
	gc.gridy = 0;
	// RELATIVE overrides the gridx of 0 set just above, so every component added below goes to the
	// right of the last one on row 0.
	gc.gridx = GridBagConstraints.RELATIVE;

	inputFieldPanel = new JPanel(new GridBagLayout());
	// Labels get no extra width, while each input takes half a share of what is left.
	gc.weightx = 0.0;
	inputFieldPanel.add(Tools.createLabel("Ship Br/Tr/All", 'S', shipBranchField), gc);
	gc.weightx = 0.5;
	inputFieldPanel.add(shipBranchField, gc);

	gc.weightx = 0.0;
	inputFieldPanel.add(Tools.createLabel("Price Br/Terr/All", 'P', priceBranchField), gc);
	gc.weightx = 0.5;
	inputFieldPanel.add(priceBranchField, gc);

	gc.weightx = 0.0;
	inputFieldPanel.add(Tools.createLabel("Next Billing Date Cut-Off", 'N', nextBillingDateField), gc);
	gc.weightx = 0.5;
	inputFieldPanel.add(nextBillingDateField, gc);

	gc.weightx = 0.0;
	gc.fill = GridBagConstraints.NONE;
	gc.anchor = GridBagConstraints.CENTER;
	inputFieldPanel.add(updateButton, gc);

	inputFieldPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2),
		BorderFactory.createTitledBorder("")));

    }

    private void createTable() {
	EclipseTableColumn[] cols = null;
	boolean grouping = true;

	// column definitions
	cols = new EclipseTableColumn[11];
	cols[0] = TableColumnFactory.createBranchColumn("Ship Br", false, 3);
	cols[0].setPreferredWidth(3);
	cols[1] = TableColumnFactory.createReadOnlyColumn("Order #", false, 9);
	cols[1].setPreferredWidth(9);
	cols[2] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
	cols[2].setPreferredWidth(20);
	cols[3] = TableColumnFactory.createNumberColumn("Order Amount", 2, 2, false, true, grouping, true, 2);
	cols[3].setPreferredWidth(3);
	cols[3].setIsTotaled(true);
	cols[4] = TableColumnFactory.createNumberColumn("Amount Shipped", 2, 2, false, true, grouping, true, 2);
	cols[4].setPreferredWidth(3);
	cols[4].setIsTotaled(true);
	cols[5] = TableColumnFactory.createNumberColumn("Amount Billed", 2, 2, false, true, grouping, true, 2);
	cols[5].setIsTotaled(true);
	cols[5].setPreferredWidth(3);
	cols[6] = TableColumnFactory.createNumberColumn("Shipped - Billed", 2, 2, false, true, grouping, true, 2);
	cols[6].setPreferredWidth(5);
	cols[6].setIsTotaled(true);
	cols[7] = TableColumnFactory.createNumberColumn("Progress Billing Balance", 2, 2, false, true, grouping, true,
		2);
	cols[7].setPreferredWidth(5);
	cols[7].setIsTotaled(true);
	cols[8] = TableColumnFactory.createDateColumn("Next Billing Date", false, 3);
	cols[8].setPreferredWidth(5);
	cols[9] = TableColumnFactory.createNumberColumn("Next Billing Amount", 2, 2, false, true, grouping, true, 2);
	cols[9].setPreferredWidth(3);
	cols[10] = TableColumnFactory.createCheckBoxColumn("Select", true, 2);
	cols[10].setIsTotaled(false);
	cols[10].setPreferredWidth(5);

	// view defs
	TableView[] views = new TableView[1];
	// The view shows Select first, then the amounts and customer, with Ship Br last; model indices
	// are unchanged.
	views[0] = new TableView("Default", new int[] { 10, 9, 1, 2, 3, 4, 5, 6, 7, 8, 0 });

	viewManager = new DefaultViewManager(cols, views, this);
	table = new EclipseTable(viewManager, false, true, true);
	table.addPopupItem("Create Progress Billing", this);
	table.addPopupSeparator();
	table.addPopupItem("View Order", this, true);
	table.addPopupItem("Edit Order", this);
	table.setHelpID("TABLE");
	table.setEditabilityVerifier(this);
	table.addTableInputChangeListener(this);
	table.setToolTipEnabled(true);

	sort = new TableSortDescriptor();

	addIDOnlyComponent(table);

	InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	ActionMap amap = table.getActionMap();

	// space toggles the select column of the selected rows
	EAction action = new EAction(this) {
	    public void runAction(ActionEvent evt) {
		// The keystroke is bound for the whole focused ancestor, so it does nothing until a row is
		// selected.
		if (table.getSelectedRowCount() > 0) {
		    int col = table.getSelectedColumn();

		    // capture the data to process
		    int rows[] = table.getSelectedRows();
		    for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// Each selected row is flipped on its own, so a mixed selection swaps states rather
			// than all becoming ticked.
			boolean selected = Tools.uniBoolean(table.getIDValueAt(row, 10));
			int newVal = 0;
			if (!selected)
			    newVal = 1;

			table.setIDValueAt(newVal, row, 10, false);
		    }

		    // The cursor moves to the row after the last selected one, staying on the last row at
		    // the end of the table; with rows 3 and 4 selected in a 10-row table, row 5 becomes
		    // selected.
		    int next_row = rows[rows.length - 1] + 1;
		    if (next_row < table.getRowCount()) {
			table.selectCellAt(next_row, col);
		    } else {
			table.selectCellAt(table.getRowCount() - 1, col);
		    }
		}
	    }
	};

	amap.put("select_action", action);
	imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");
    }

    public boolean hasExternalMenus() {
	return true;
    }

    /**
     * Builds the menus on first request, since they are not created in initContent.
     */
    public Component[] getExternalMenus() {
	if (menus == null)
	    createMenus();

	return menus;
    }

    public String getTitle() {
	return "Progress Billing Queue";
    }

    /**
     * Menus stay disabled until searchEnded finds rows; when the screen was opened with
     * parameters, the inputs are filled and a search starts at once.
     */
    public void frameOpened(EclipseFrameEvent e) {

	if (search_dialog != null)
	    search_dialog.setPreferedSearchLength(this, false);

	setMenusEnabled(false);

	if (param != null) {
	    initParam();
	    update();
	}
    }

    public boolean windowCloseAllowed() {
	return true;
    }

    public void actionPerformed(ActionEvent e) {

	String cmd = e.getActionCommand();

	if (cmd.equals("Exit")) {
	    closeWindow();
	} else if (cmd.equals("Update")) {
	    // windowCloseAllowed always returns true here, so Update always refreshes.
	    if (windowCloseAllowed())
		update();
	} else if (cmd.equals("View Order")) {
	    editItem(true);
	} else if (cmd.equals("Edit Order")) {
	    editItem(false);
	} else if (cmd.equals("Create Progress Billing")) {
	    // An empty returned user means authorization failed and nothing is billed.
	    String authorizedUser = Authorization.getAuthorization(this,
		    "User is not authorized to create Progress Billing generations.", "AR.PROG.BILL.INQ", 0);
	    if (authorizedUser.equals(""))
		return;
	    createProgressBilling();
	} else if (cmd.equals("A/R Inquiry")) {
	    // Customer-based actions take the customer ID from the hidden per-row data that itemFound
	    // stored under CUST_ID.
	    int row = table.getSelectedRow();
	    String custID = table.getAdditionalData(CUST_ID, row).toString();
	    ARInquiry arInq = new ARInquiry(custID);
	    EclipseWindowController.showDialog(this, arInq, false);
	} else if (cmd.equals("Contact")) {
	    ContactMaint contMaint = new ContactMaint();
	    EclipseWindowController.showDialog(this, contMaint, false);
	} else if (cmd.equals("Customer")) {
	    int row = table.getSelectedRow();
	    String custID = table.getAdditionalData(CUST_ID, row).toString();
	    CustomerMaint cusMaint = new CustomerMaint(custID);
	    EclipseWindowController.showDialog(this, cusMaint, false);
	} else if (cmd.equals("Progress Billing Summary")) {
	    int row = table.getSelectedRow();
	    String oid = table.getDisplayValueAt(row, 1);
	    boolean viewOnly = false;

	    // read and lock
	    EDynArray err_msgs = new EDynArray();
	    Ledger ledger = Ledger.readLedger(this, oid, false, err_msgs);
	    // The summary opens view-only when the ledger read reported any error or the user lacks
	    // the AR.PROG.BILL.INQ key.
	    if (err_msgs.dcount() > 0 || !Authorization.checkKey("AR.PROG.BILL.INQ"))
		viewOnly = true;

	    Currency currency = new Currency(1D, "");

	    ProgressBilling prgBilling = new ProgressBilling(ledger, currency, viewOnly);
	    // The dialog is modal, so the unlock and refresh below wait until it closes, and the list
	    // is reloaded only when edits were possible.
	    EclipseWindowController.showDialog(this, prgBilling, true);
	    ledger.unlock();
	    if (!viewOnly)
		update();
	}
    }

    /**
     * creates progress billing generations
     */
    private void createProgressBilling() {
	// Rebuilt on each request, since the dialog's worker reads this field when it starts billing.
	selectedOrders = new EDynArray();

	// select orders to bill
	for (int row = 0; row < table.getRowCount(); row++) {

	    boolean selected = Tools.uniBoolean(table.getIDValueAt(row, 10));
	    if (selected) {

		String oid = table.getDisplayValueAt(row, 1);
		int nextBillingNum = Tools.uniInt(table.getAdditionalData(NEXT_BILL_NUM, row));
		String printFlag = table.getAdditionalData(PRINT_FLAG, row).toString();
		// For example, order 123 with next billing number 3 on row 2 is stored as 123, 3, 2 and
		// its print flag, joined with the value separator.
		selectedOrders.append(oid + "\u00fd" + nextBillingNum + "\u00fd" + row + "\u00fd" + printFlag);
	    }
	}

	// When no row is ticked, the row with the current selection is billed on its own.
	if (selectedOrders.dcount() <= 0) {
	    int row = table.getSelectedRow();
	    String oid = table.getDisplayValueAt(row, 1);
	    int nextBillingNum = Tools.uniInt(table.getAdditionalData(NEXT_BILL_NUM, row));
	    String printFlag = table.getAdditionalData(PRINT_FLAG, row).toString();
	    selectedOrders.append(oid + "\u00fd" + nextBillingNum + "\u00fd" + row + "\u00fd" + printFlag);
	}

	StringBuffer ordersString = new StringBuffer(50);

	// show the confirm message to the user.
	for (int i = 1; i <= selectedOrders.dcount(); i++) {
	    ordersString.append("\n");
	    ordersString.append(selectedOrders.get(i, 1));
	    ordersString.append(" Billing #");
	    ordersString.append(selectedOrders.get(i, 2));
	}

	int ret = EclipseOptionPane.showConfirmDialog("confirmProgressBilling", this,
		"The following progress billings will be created:\n" + ordersString.toString()
			+ "\n\nDo you want to continue?", "Please confirm your selection",
		EclipseOptionPane.YES_NO_OPTION);
	// Any answer other than No or a closed dialog carries on.
	if (ret == EclipseOptionPane.NO_OPTION || ret == EclipseOptionPane.CLOSED_OPTION)
	    return;

	progress_dialog = new EclipseProgressBillingDialog("Creating Progress Billing", "Processing selected orders...",
		selectedOrders.dcount(), true, true);

	// The progress dialog is modal and starts billing itself when it opens, so the refresh below
	// runs only after that dialog closes, showing the new billing numbers and amounts.
	EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
	    public Void run() {
		billing_canceled = false;
		progress_dialog.showDialog(ProgressiveBillingQueue.this);
		update();
		return null;
	    }
	});
    }

    /**
     * This method will create progress billing for the selected orders.
     * 
     * @param selectedOrders
     */
    protected void doBillingForOrders(EDynArray selectedOrders) {
	// Clearing the list first means a later cancel reverts only this run's billings.
	processedOrders.clearValue();

	progress_dialog.clearDetail();
	progress_dialog.setValue(0);
	// Only stored here; the bar takes the new maximum at the next setValue call.
	progress_dialog.setMaxValue(selectedOrders.dcount());
	Currency currency = new Currency(1D, "");
	for (int i = 1; i <= selectedOrders.dcount(); i++) {
	    if (billing_canceled) {
		return;
	    }

	    // Values 1 to 3 of each entry are order ID, billing number and row; the print flag in
	    // value 4 is not used here.
	    String oid = selectedOrders.toString(i, 1);
	    int nextBillNum = selectedOrders.toInt(i, 2);
	    int row = selectedOrders.toInt(i, 3);

	    progress_dialog.setProgressMessage("Processing order " + oid + "...");

	    EDynArray err_msgs = new EDynArray();
	    Ledger ledger = Ledger.readLedger(this, oid, false, err_msgs);
	    if (err_msgs.dcount() > 0) {
		progress_dialog.appendDetail("Failed processing " + oid + ": " + err_msgs.toString(1));
	    } else {

		ProgressBilling prgBilling = new ProgressBilling(ledger, currency, false, this);
		// An empty return means the billing was created; any other text is the reason it failed.
		String errMsg = prgBilling.doCreateBilling(ledger, nextBillNum, null);
		ledger.unlock();
		if (!errMsg.equals(""))
		    progress_dialog.appendDetail("Failed processing " + oid + ": " + errMsg);
		else {
		    progress_dialog.appendDetail("Created Billing #" + nextBillNum + " for " + oid);
		    processedOrders.append(oid + "\u00fd" + nextBillNum + "\u00fd" + row);
		    // Bumping the row's hidden NEXT_BILL_NUM makes another run before a refresh use the
		    // following number, e.g. 3 becomes 4.
		    table.setAdditionalData(NEXT_BILL_NUM, Integer.valueOf(++nextBillNum), row);
		}

		// The bar and title advance only for orders whose ledger was read; failed reads add a
		// detail line only.
		progress_dialog.setValue(i);
		progress_dialog.refreshTitle();
	    }
	}

	// Passing 0, which matches COMPLETE_SUCCESS, shows the final message in the success colour;
	// the OK button is enabled.
	progress_dialog.setComplete("Progress Billing Process Complete", 0);
    }

    protected void doCancelProcessedGens(EDynArray processedOrders) {
	for (int i = 1; i <= processedOrders.dcount(); i++) {
	    String oid = processedOrders.toString(i, 1);
	    int billedNum = processedOrders.toInt(i, 2);
	    int row = processedOrders.toInt(i, 3);

	    EDynArray err_msgs = new EDynArray();
	    Ledger order = Ledger.readLedger(this, oid, false, err_msgs);

	    if (err_msgs.dcount() > 0) {
		progress_dialog.appendDetail("Failed processing " + oid + ": " + err_msgs.toString(1));
	    } else {

		EDynArray progressBilling = order.getProgressBilling();
		// Field 9, entry billedNum, of the order's progress-billing data holds the generation ID
		// of that billing, and locate finds where that ID sits among the order's generations.
		int posBillingGen = Tools.uniInt(progressBilling.get(9, billedNum));

		int gen = Tools.locate(Integer.valueOf(posBillingGen), order.getAllGensField(Ledger.GEN_ID), 1, 0);

		// Mark this generation with X status...
		OrderTools.updateStatus(this, order, "X", gen);
		// Puts the row's next billing number back to the reverted one so the number can be used
		// again.
		table.setAdditionalData(NEXT_BILL_NUM, Integer.valueOf(billedNum), row);
		progress_dialog.appendDetail("Canceled Billing #" + billedNum + " for " + oid);
		order.unlock();
	    }
	}
	// The fail completion type shows the final message in red.
	progress_dialog.setComplete("Progress Billing Process Cancelled", EclipseProgressBillingDialog.COMPLETE_FAIL);
    }

    /**
     * Inserts an item that was found then creates and inserts new data
     * 
     * @param source
     * @param id
     * @param data
     */
    public void itemFound(Object source, String id, String data) {
	// The search record ID carries every field in the values of its first entry; values 10 and 12
	// are not read.
	EDynArray allData = new EDynArray(id);
	EDynArray tableData = new EDynArray();
	String br = allData.get(1, 1).toString();
	String orderID = allData.get(1, 2).toString();
	// The raised customer value holds the customer ID in its second value, which is kept as hidden
	// data for the A/R Inquiry and Customer actions.
	EDynArray customer = allData.get(1, 3).raise(1);
	String orderTotal = allData.get(1, 4).toString();
	String shipTotal = allData.get(1, 5).toString();
	String billTotal = allData.get(1, 6).toString();
	String shippedBilled = allData.get(1, 7).toString();
	String nextBillDate = allData.get(1, 8).toString();
	String nextBillAmt = allData.get(1, 9).toString();
	String customerID = customer.toString(1, 2);
	String nextBillNum = allData.toString(1, 11);
	String balance = allData.toString(1, 13);
	boolean openShpments = Tools.uniBoolean(allData.toString(1, 14));
	String printFlag = allData.toString(1, 15);

	// Values are placed in column order, so balance goes into column 8 before the next billing
	// date and amount, matching the table columns.
	tableData.set(1, 1, br);
	tableData.set(1, 2, orderID);
	tableData.set(1, 3, customer);
	tableData.set(1, 4, orderTotal);
	tableData.set(1, 5, shipTotal);
	tableData.set(1, 6, billTotal);
	tableData.set(1, 7, shippedBilled);
	tableData.set(1, 8, balance);
	tableData.set(1, 9, nextBillDate);
	tableData.set(1, 10, nextBillAmt);

	// getRowCount is read before addRow, so it is the index the new row will take.
	table.setAdditionalData(RECORD_ID, orderID, table.getRowCount());
	table.setAdditionalData(CUST_ID, customerID, table.getRowCount());
	table.setAdditionalData(NEXT_BILL_NUM, nextBillNum, table.getRowCount());
	table.setAdditionalData(PRINT_FLAG, printFlag, table.getRowCount());

	table.addRow(tableData);

	// Orders with open shipments but no next billing date are tinted translucent red; all other
	// rows are reset to opaque white.
	if (nextBillDate.equals("") && openShpments) {
	    table.setRowColor(table.getRowCount() - 1, new Color(255, 0, 0, 40));
	} else {
	    table.setRowColor(table.getRowCount() - 1, new Color(255, 255, 255, 255));
	}
    }

    /**
     * Generates sort on search end
     * 
     * @see SearchListener#searchEnded(Object)
     */
    public void searchEnded(Object source) {
	if (table.getRowCount() > 0) {
	    setMenusEnabled(true);
	    // Selects the order number cell of the first row so the menu actions have a current row.
	    table.selectCellAt(0, 1);
	    if (table.hasSavedSort()) {
		table.setSavedTableSort();
	    } else {
		table.setSort(sort);
	    }
	    table.requestFocus();
	} else {
	    // The message is shown through the thread pool so this callback does not block waiting on
	    // the dialog.
	    Runnable r = new Runnable() {
		public void run() {
		    EclipseOptionPane.showMessageDialog("No Progress Billing Records found", ProgressiveBillingQueue.this,
			    "No Progress Billing Records found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
		}
	    };
	    ApplicationThreadPool.submit(r);
	    setMenusEnabled(false);
	}
    }

    /**
     * Enables cell editing only in the select column
     * 
     * @see EditabilityVerifier#verifyEditability(int, int)
     */
    public boolean verifyEditability(int row, int col) {
	// Only the Select checkbox column can be edited; every other column is read-only.
	if (col == 10)
	    return true;

	return false;
    }

    public void inputValueChanged(TableInputChangeEvent evt) {
    }

    /**
     * Runs the refresh on the application thread pool rather than the caller's thread.
     */
    private void update() {
	Runnable r = new Runnable() {
	    public void run() {
		updateImpl();
	    }
	};

	ApplicationThreadPool.submit(r);
    }

    private void updateImpl() {
	// The Update button is disabled only while startSearch runs, which stops a second refresh from
	// being started in that time.
	updateButton.setEnabled(false);
	table.clearTable();

	billing_canceled = false;
	// Starting a new list drops the cancel flag and the processed list of any earlier run.
	processedOrders.clearValue();

	((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());

	// The same filter data from the three inputs is passed for both the select and the filter
	// query.
	search_dialog.startSearch("QUEUE.SELECT.PROGB", buildFilterData(), "QUEUE.FILTER.PROGB", buildFilterData(), "",
		"");
	updateButton.setEnabled(true);
    }

    /**
     * set up and return an edynarray that contains items selected by the user
     * to filter on.
     * 
     * @return edynarray containing items selected by the user for this filter
     */
    private EDynArray buildFilterData() {
	EDynArray retVal = new EDynArray();

	// Ship branch, price branch and cut-off date go into positions 1 to 3, the order the search
	// queries receive them in.
	retVal.set(1, shipBranchField.getID());
	retVal.set(2, priceBranchField.getID());
	retVal.set(3, nextBillingDateField.getID());

	return retVal;
    }

    /**
     * Opens the selected order for viewing or editing.
     * 
     * @param view_only
     */
    protected void editItem(boolean view_only) {
	int row = table.getSelectedRow();
	if (row < 0) {
	    return;
	}
	String oid = table.getDisplayValueAt(row, 1);

	boolean modal = true;
	// Viewing opens without blocking, while editing is modal so the refresh below runs after the
	// order is closed.
	if (view_only)
	    modal = false;

	Tools.viewEditString(this, oid, view_only, modal, false);

	if (!view_only) {
	    update();
	}
    }

    /**
     * Dialog that displays status information about the generation of progress
     * billings for selected orders.
     */
    private class EclipseProgressBillingDialog extends ContentPane implements ActionListener, EProgressInterface {
	/**
	 * Params constructor.
	 * 
	 * @param title
	 *            The string to display in the dialog's header.
	 * @param message
	 *            The string to display in the progress bar.
	 * @param max_value
	 *            The maximum value for the range of the progress bar.
	 * @param cancel_allowed
	 *            True if a cancel button should be shown.
	 * @param ok_allowed
	 *            True if an ok button should be shown.
	 */
	public EclipseProgressBillingDialog(String title, String message, int max_value, boolean cancel_allowed,
		boolean ok_allowed) {
	    // Only stores the settings; components are built later in initContent.
	    super();
	    this.title = title;
	    this.cancel_allowed = cancel_allowed;
	    this.ok_allowed = ok_allowed;
	    msg_val = message;
	    slider_val = 0;
	    slider_max_val = max_value;
	}

	public void initContent() {
	    setLayout(new BorderLayout(0, 5));
	    setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

	    msg_label = new JLabel();
	    // The bar starts at 0 to 100 and the real maximum is applied two lines below.
	    progress_bar = new JProgressBar(0, 100);
	    progress_bar.setStringPainted(true);
	    complete_label = new JLabel();
	    if (msg_val != null) {
		progress_bar.setString(msg_val);
	    }
	    progress_bar.setValue(slider_val);
	    progress_bar.setMaximum(slider_max_val);

	    if (ok_allowed) {
		// OK stays disabled until setComplete, so the dialog is closed with OK only after the run
		// ends.
		ok_button = new EButton("**help**", "OK");
		ok_button.setMnemonic('O');
		ok_button.addActionListener(this);
		ok_button.setEnabled(false);
	    }
	    if (cancel_allowed) {
		cancel_button = new EButton("**help**", "Cancel");
		cancel_button.setMnemonic('D');

		cancel_button.addActionListener(this);
	    }

	    detail_field = new JTextArea(10, 10);
	    scroller = new JScrollPane(detail_field);

	    JPanel top_panel = new JPanel(new BorderLayout(10, 0));
	    JPanel p = new JPanel(new GridBagLayout());

	    GridBagConstraints gc = new GridBagConstraints();
	    gc.anchor = GridBagConstraints.WEST;
	    gc.fill = GridBagConstraints.HORIZONTAL;
	    gc.weighty = 0;
	    gc.weightx = 1;
	    gc.gridx = 0;
	    gc.gridy = GridBagConstraints.RELATIVE;
	    p.add(msg_label, gc);

	    gc.weighty = 1;
	    // increase the pref width, paint the text
	    // in the center of the component
	    Dimension dim = progress_bar.getPreferredSize();
	    dim.width = 300;
	    dim.height += 5;
	    progress_bar.setPreferredSize(dim);
	    p.add(progress_bar, gc);

	    // The completion label takes the progress bar's size and is hidden, so setComplete can
	    // swap it in without changing the layout.
	    complete_label.setPreferredSize(dim);
	    p.add(complete_label, gc);
	    complete_label.setVisible(false);

	    top_panel.add(p, BorderLayout.CENTER);

	    // With a cancel button the grid has three rows, otherwise two.
	    p = new JPanel(new GridLayout((cancel_allowed ? 3 : 2), 1, 0, 5));

	    if (ok_allowed) {
		p.add(ok_button);
	    }

	    if (cancel_allowed) {
		p.add(cancel_button);
	    }

	    top_panel.add(p, BorderLayout.EAST);

	    add(top_panel, BorderLayout.NORTH);
	    add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Blocks until the modal dialog closes, then returns OK_OPTION unless Cancel set
	 * CANCEL_OPTION.
	 */
	public int showDialog(ContentPane c) {
	    return_value = OK_OPTION;
	    EclipseWindowController.showDialog(c, this, true);
	    return return_value;
	}

	/**
	 * Opening the dialog starts the billing run, and closeDialog is set to true once
	 * doBillingForOrders returns, either finished or stopped by a cancel.
	 */
	public void frameOpened(EclipseFrameEvent e) {
	    showing = true;
	    closeDialog = false;

	    EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
		public Void run() {
		    refreshTitle();
		    doBillingForOrders(selectedOrders);
		    closeDialog = true;
		    return null;
		}
	    });
	}

	public void frameClosed(EclipseFrameEvent e) {
	    showing = false;
	}

	public void setMaxValue(int max_value) {
	    slider_max_val = max_value;
	}

	/**
	 * Pushes the stored message, value and maximum to the bar; this is where setMaxValue takes
	 * effect.
	 */
	public void setValue(int value) {
	    slider_val = value;
	    if (msg_val != null) {
		progress_bar.setString(msg_val);
	    }
	    progress_bar.setValue(slider_val);
	    progress_bar.setMaximum(slider_max_val);
	}

	public void setMessage(String value) {
	    msg_val = value;
	}

	public void setProgressMessage(String message) {
	    if (message == null) {
		message = "";
	    }
	    msg_val = message;
	    progress_bar.setString(message);
	}

	public void setTitle(String title) {
	    this.title = title;
	}

	public void appendDetail(String text) {
	    // The text is kept both in the buffer and in the visible text area; clearDetail resets
	    // only the buffer.
	    detail_string.append(text + "\n");
	    detail_field.append(text + "\n");
	}

	public void clearDetail() {
	    detail_string = new StringBuffer();
	}

	/**
	 * Sets the final progress message, enables the ok button and disables
	 * the cancel button.
	 * 
	 * @param message
	 *            Final progress message.
	 * @param complete_type
	 *            The type of completion message to display at the bottom of
	 *            the progress panel.
	 */
	public void setComplete(String message, int complete_type) {
	    complete_label.setText(message);
	    progress_bar.setVisible(false);
	    complete_label.setVisible(true);
	    // Both buttons are used here without the null checks used elsewhere, so this dialog is
	    // created with OK and Cancel allowed.
	    ok_button.setEnabled(true);
	    cancel_button.setEnabled(false);

	    if (complete_type == COMPLETE_SUCCESS) {
		complete_label.setForeground(success_color);
	    } else {
		complete_label.setForeground(Color.red);
	    }
	}

	private void refreshTitle() {
	    String temp_title;
	    // Once complete, the title drops the percentage; before that it shows progress, e.g. value
	    // 3 of maximum 4 gives "Creating Progress Billing - 75%".
	    if (complete_label.isVisible()) {
		temp_title = title;
	    } else {
		NumberFormat fmt = NumberFormat.getPercentInstance();
		temp_title = title + " - " + fmt.format(progress_bar.getPercentComplete());
	    }
	    super.setTitle(temp_title);
	}

	public boolean isShowing() {
	    return showing;
	}

	public void actionPerformed(ActionEvent e) {
	    Object src = e.getSource();
	    if (src.equals(ok_button)) {
		return_value = OK_OPTION;
		closeDialog();
	    } else if (src.equals(cancel_button)) {
		setProgressMessage("Canceling Process");
		return_value = CANCEL_OPTION;
		// Stops the billing loop before its next order; the handler then polls until the loop
		// reports it has ended and reverts every billing created so far.
		billing_canceled = true;
		// wait here until process complete and then cancel the created billings.
		try {
		    while (!closeDialog) {
			Thread.sleep(2L);
		    }
		    doCancelProcessedGens(processedOrders);
		} catch (InterruptedException ex) {
		    ex.printStackTrace();
		}
	    }
	}

	/**
	 * Resets the progress state and closes the dialog.
	 */
	public void closeDialog() {
	    // Puts the bar back to its starting state of 0 of 100 with the completion label hidden
	    // before closing.
	    setValue(0);
	    setMaxValue(100);
	    progress_bar.setVisible(true);
	    complete_label.setVisible(false);
	    if (ok_allowed) {
		ok_button.setEnabled(false);
	    }
	    clearDetail();
	    closeWindow();
	}

	protected JLabel msg_label;

	protected JLabel complete_label;

	protected String msg_val;

	protected String title;

	protected OrdinalArrowButton detail_button;

	protected EButton ok_button;

	protected EButton cancel_button;

	protected JProgressBar progress_bar;

	protected JTextArea detail_field;

	protected StringBuffer detail_string;

	protected JScrollPane scroller;

	protected boolean ok_allowed;

	protected boolean cancel_allowed;

	private boolean showing = false;

	protected int return_value;

	protected int slider_val;

	protected int slider_max_val;

	/**
	 * Becomes true when doBillingForOrders returns, and the Cancel handler waits on it before
	 * reverting billings.
	 */
	protected boolean closeDialog;

	protected final static int OK_OPTION = 0;

	/**
	 * Returned by showDialog after Cancel was pressed.
	 */
	protected final int CANCEL_OPTION = 2;

	protected final static int COMPLETE_SUCCESS = 0;

	/**
	 * Public because the outer class passes it to setComplete after a cancel.
	 */
	public final static int COMPLETE_FAIL = 1;

	protected final Color success_color = new Color(0, 100, 0);
    }
}
