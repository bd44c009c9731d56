package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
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
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * Queue of purchase orders filtered by vendor, branch, payment status and posting dates; only the
 * Payment Status column is editable and saved rows are sent to PORQ.UPDATE.
 */
public class POReconciliationQueue extends ContentPane implements SearchListener, TableInputChangeListener, ActionListener, EditabilityVerifier {

	// widgets
	protected BranchInputField branchField;
	protected InputField statusInput;
	protected EButton updateButton;
	protected JPanel inputFieldPanel;
	protected JLabel info_label;
	protected EclipseTable table;
	protected DefaultViewManager viewManager;
	private EMenu[] menus;
	private SearchItemDialog search_dialog;
	private WidgetParameters param;
	private JLabel line_label;
	private TableSortDescriptor sort;
	protected DateInput startDateInput;
	protected DateInput endDateInput;
	private InputField vendorField;
	private InputField vendorTypeField;
	private EclipseRadioButton includePayBox;
	private EclipseRadioButton excludePayBox;
	private EclipseRadioButton onlyPayBox;
	private ButtonGroup unbilledPOGroup;
	private InputField approvedInput;
	private InputField batchInput;
	private DateInput payDateInput;
	private EclipseRadioButton includePORadio;
	private EclipseRadioButton excludePORadio;
	private EclipseRadioButton onlyPORadio;
	private ButtonGroup showPOWithoutPaymentStat;
	private Validation paymentStatValidation;
	/**
	 * Set when any payment status cell changes value, and cleared only by a successful save;
	 * drives the save prompt in confirmUpdate.
	 */
	private boolean changed = false;
	/**
	 * Per-row additional-data key holding 1 for rows whose payment status was edited.
	 */
	private static final String DATA_CHANGED = "changed";
	/**
	 * Per-row additional-data key holding the P/O number, which saveData sends as the record id.
	 */
	private static final String RECORD_ID = "RecID";

	/**
	 * Construct the queue and set the paramter.
	 * 
	 * @param param if non-null input fields pre-loaded from this object.
	 */
	public POReconciliationQueue(WidgetParameters param) {
		this.param = param;
	}

	/**
	 * Construct the uninitialized queue.
	 * 
	 */
	public POReconciliationQueue() {}

	/**
	 * Init the input fields with the paramter.
	 */
	protected void initParam() {
		// Must run after initContent has created the fields, or these calls dereference null
		// fields.
		vendorField.setID(param.getNonNullParamValue("vendor"));
		vendorField.setDisplayString(param.getNonNullParamValue("vendor display"));
		vendorTypeField.setID(param.getNonNullParamValue("vendorType"));
		vendorTypeField.setDisplayString(param.getNonNullParamValue("vendorType display"));
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());
		String selectedStatus = param.getNonNullParamValue("status");
		statusInput.setValue(selectedStatus);
		payDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("payDate"))));
		batchInput.setValue(param.getNonNullParamValue("batch"));
		approvedInput.setValue(param.getNonNullParamValue("approved"));
		startDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("startDate"))));
		endDateInput.setDate(ToolsDateTime.convertDateEclipseToJava(ToolsDateTime.realDate(param.getNonNullParamValue("endDate"))));
		// Each radio group is matched by action command "1", "2" or "3"; a value matching none
		// leaves every button in the group unselected.
		initRadioParam(unbilledPOGroup, param.getNonNullParamValue("unbilledPO"));
		// This call runs last, so its value, not unbilledPO, decides whether the approved, batch
		// and date fields end up enabled.
		initRadioParam(showPOWithoutPaymentStat, param.getNonNullParamValue("POWithoutDeposit"));
	}

	/**
	 * @see com.obnedor.ContentPane#initContent()
	 */
	public void initContent() {
		createInputs();
		createInputPanel();
		createTable();

		line_label = table.getLineInfoComponent();
		info_label = new JLabel();
		info_label.setForeground(Color.red);

		EclipseStatusBar esb = new EclipseStatusBar();
		// The info label gets the larger share of the status bar width than the line counter.
		esb.add(info_label, 20, 3.0);
		esb.add("Line ", line_label, 9, 0.2);

		setLayout(new BorderLayout());
		add(inputFieldPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(esb, BorderLayout.SOUTH);
		setPreferredSize(new Dimension(950, 400));

		/* create a search dialog */
		search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
		search_dialog.addSearchListener(this);
		// Backloading lets the dialog keep adding rows into this table as the search runs.
		search_dialog.enableUDBackloading(table);
	}

	/**
	 * Create the meus.
	 */
	private void createMenus() {
		// Built lazily by getExternalMenus, so menus can still be null when setMenusEnabled runs.
		menus = new EMenu[2];

		menus[0] = new EMenu("File", 'F');
		menus[0].setParentPane(this);
		menus[0].addItem("Save", (int) 'S', 0, this);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		// The second-column values match the popup items, so menu and right-click both reach
		// actionPerformed with the same commands.
		menus[1] = new EMenu("Inquiry", 'Q', this, this);
		menus[1].addItem("View Order", (int) 'V', (int) 'W', this);
		menus[1].addItem("Edit Order", (int) 'E', (int) 'E', this);

	}

	/**
	 * Enable or Disable the menus except "Exit" and "Log".
	 * 
	 * @param setting
	 */
	private void setMenusEnabled(boolean setting) {
		if (menus != null) {
			for (int i = 0; i < menus.length; i++) {
				for (int j = 0; j < menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);
					if (item != null) {
						// Exit and Log stay usable even while the table is empty, so the window
						// can always be closed.
						if (item.getText().equals("Exit") || item.getText().equals("Log")) {
							item.setEnabled(true);
						} else {
							item.setEnabled(setting);
						}
					}
				}
			}
		}
	}

	/**
	 * Create the various input fields.
	 */
	private void createInputs() {
		vendorField = new InputField("Vendor", new VendorValidation(), 35, true);
		vendorField.setPreferredWidth(15);
		vendorField.setAsInitialIDField(true);

		// Vendor type values are checked against the VALID.VEN.TYPES control list.
		vendorTypeField = new InputField("Type", new ControlValidation("VALID.VEN.TYPES"), 10, true);

		branchField = new BranchInputField("branchInput", 10, true, false);
		branchField.setPreferredWidth(15);
		branchField.setAsInitialIDField(true);

		// Shared by the status filter and the editable table column, so both accept the same
		// payment status codes.
		paymentStatValidation = new ControlValidation("VALID.PO.PAYMENT.STATS");
		statusInput = new InputField("SELECT", paymentStatValidation, 20, true);
		statusInput.setPreferredWidth(10);

		/**
		 * Unbilled Receipts Input Fields.
		 * 
		 */
		includePayBox = new EclipseRadioButton("x1", "Include", true);
		includePayBox.setMnemonic('I');
		// The action commands "1", "2" and "3" are sent as filter values and are also the strings
		// enableDisableUnpaidPayFields tests.
		includePayBox.setActionCommand("1");
		includePayBox.setEnterToTabMap(true);
		includePayBox.addActionListener(this);

		excludePayBox = new EclipseRadioButton("x2", "Exclude");
		excludePayBox.setMnemonic('E');
		excludePayBox.setActionCommand("2");
		excludePayBox.setEnterToTabMap(true);
		excludePayBox.addActionListener(this);

		onlyPayBox = new EclipseRadioButton("x3", "Only");
		onlyPayBox.setMnemonic('O');
		onlyPayBox.setActionCommand("3");
		onlyPayBox.setEnterToTabMap(true);
		onlyPayBox.addActionListener(this);

		unbilledPOGroup = new ButtonGroup();
		unbilledPOGroup.add(includePayBox);
		unbilledPOGroup.add(excludePayBox);
		unbilledPOGroup.add(onlyPayBox);
		includePayBox.setSelected(true);

		/**
		 * 
		 * POS Without Payment Status.
		 */
		includePORadio = new EclipseRadioButton("px1", "Include", true);
		includePORadio.setMnemonic('I');
		includePORadio.setActionCommand("1");
		includePORadio.setEnterToTabMap(true);
		includePORadio.addActionListener(this);

		excludePORadio = new EclipseRadioButton("px2", "Exclude");
		excludePORadio.setMnemonic('E');
		excludePORadio.setActionCommand("2");
		excludePORadio.setEnterToTabMap(true);
		excludePORadio.addActionListener(this);

		onlyPORadio = new EclipseRadioButton("px3", "Only");
		onlyPORadio.setMnemonic('O');
		onlyPORadio.setActionCommand("3");
		onlyPORadio.setEnterToTabMap(true);
		onlyPORadio.addActionListener(this);

		showPOWithoutPaymentStat = new ButtonGroup();
		showPOWithoutPaymentStat.add(includePORadio);
		showPOWithoutPaymentStat.add(excludePORadio);
		showPOWithoutPaymentStat.add(onlyPORadio);
		includePORadio.setSelected(true);

		/**
		 * Approved, Batch, Start and End Date, and Pay-On Date Input Fields.
		 * 
		 */
		EDynArray yesNoDisp = new EDynArray("Yes\u00fdNo");
		// Ids line up with displays by position: "1" shows as Yes and "0" as No.
		EDynArray yesNoIds = new EDynArray("1\u00fd0");
		approvedInput = new InputField("approvedField", new DataValidation(yesNoIds, yesNoDisp), 35, true);
		batchInput = new InputField("batchField", null, 35, true);
		payDateInput = new DateInput("PayDate", true);
		startDateInput = new DateInput("StartDate", true);
		endDateInput = new DateInput("EndDate", true);

		/** The update button. * */
		updateButton = new EButton("update", "Update", 'p', this);
	}

	/**
	 * Create the input panel.
	 */
	private void createInputPanel() {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 1.0;

		/** Add the first three fields in first column. * */
		inputFieldPanel = new JPanel(new GridBagLayout());
		inputFieldPanel.add(createTitledBox("Vendor", vendorField), gc);
		gc.gridy++;
		inputFieldPanel.add(createTitledBox("Ship Br/Tr/All", branchField), gc);
		gc.gridy++;

		inputFieldPanel.add(createTitledBox("Payment Status", statusInput), gc);

		/** Add the PO With No Payment Status Truth Table in second column. * */
		gc.gridx++;
		gc.gridy = 0;
		// The two radio groups span the first two rows so the vendor type box can sit below them
		// in row 2.
		gc.gridheight = 2;
		inputFieldPanel.add(createTitledBox("P/Os With No Payment Status", includePORadio, excludePORadio, onlyPORadio), gc);

		/** Add the unbilled payments truth table in third column. * */
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Unbilled Stock Receipts", includePayBox, excludePayBox, onlyPayBox), gc);

		/** Add the start date and approved fields in the fourth column, end date and batch in the fifth. * */
		gc.gridx++;
		gc.gridy = 0;
		gc.gridheight = 1;
		inputFieldPanel.add(createTitledBox("Starting Post Date", startDateInput), gc);
		gc.gridy++;
		inputFieldPanel.add(createTitledBox("Approved", approvedInput), gc);
		gc.gridx++;
		gc.gridy = 0;
		inputFieldPanel.add(createTitledBox("Ending Post Date", endDateInput), gc);
		gc.gridy++;
		inputFieldPanel.add(createTitledBox("Batch", batchInput), gc);

		/** Add pay-on date field and the update button in sixth column. * */
		gc.gridx++;
		gc.gridy = 0;
		inputFieldPanel.add(createTitledBox("Pay-On Date (On or Before)", payDateInput), gc);
		gc.gridy++;
		gc.weightx = .2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(updateButton, gc);

		/** Add the vendor type field at the third row of the second column. * */
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridy++;
		gc.weightx = 1.0;
		// Placed after the other fields, back in the second column, at the row after the update
		// button, which is row 2.
		gc.gridx = 1;
		inputFieldPanel.add(createTitledBox("Vendor Type", vendorTypeField), gc);
	}

	/**
	 * Create the table.
	 */
	private void createTable() {
		/** Build the columns. * */
		EclipseTableColumn[] cols = new EclipseTableColumn[12];
		cols[0] = TableColumnFactory.createBranchColumn("Br", false, 1);
		cols[1] = TableColumnFactory.createDateColumn("Received Date", false, 10);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Vendor", false, 30);
		cols[3] = TableColumnFactory.createReadOnlyColumn("PO #", false, 15); /* PurchaseOrder ID */
		cols[4] = TableColumnFactory.createNumberColumn("PO Total", 2, 2, false, 5); /* Purchase Order Cross Total */
		cols[4].setIsTotaled(true);
		cols[5] = TableColumnFactory.createInputTableColumn("Payment Status", paymentStatValidation, 12, true, false); /* Editable */
		cols[6] = TableColumnFactory.createReadOnlyColumn("Payable #", false, 15); /* Payable ID */
		cols[7] = TableColumnFactory.createNumberColumn("Payable Total", 2, 2, false, 5); /* Payable CrossTotal */
		cols[7].setIsTotaled(true);
		cols[8] = TableColumnFactory.createReadOnlyColumn("Batch", false, 5);
		cols[9] = TableColumnFactory.createDateColumn("Post Date", false, 10);
		cols[10] = TableColumnFactory.createDateColumn("Pay Date", false, 10);
		// Shows whether the PO total and payable total strings are equal, as computed in
		// itemFound.
		cols[11] = TableColumnFactory.createCheckMarkColumn("Totals Match");

		/** Build a view. * */
		TableView[] views = new TableView[1];
		views[0] = new TableView("Vendor", new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 });

		/**
		 * Create the view manager and the table from the columns and views.
		 */
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, true, true);
		table.addPopupItem("View Order", this);
		table.addPopupItem("Edit Order", this);
		table.setHelpID("TABLE");
		table.setEditabilityVerifier(this);
		table.addTableInputChangeListener(this);
		table.setToolTipEnabled(true);

		/* create a default sort descriptor to be used at the end of search */
		sort = new TableSortDescriptor();
		// Registered as an id-only component of this pane.
		addIDOnlyComponent(table);
	}

	/**
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		if (menus == null) {
			createMenus();
		}
		return menus;
	}

	/**
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	public String getTitle() {
		return "P/O Reconciliation Queue";
	}

	/** **Convenience Methods for Panel Creation.** */

	private JPanel createTitledBox(String title, Component component) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));

		return p;
	}

	/**
	 * @param title
	 * @param north
	 * @param center
	 * @param south
	 */
	private JPanel createTitledBox(String title, Component north, Component center, Component south) {
		JPanel p = new JPanel(new BorderLayout());
		if (north != null) {
			p.add(north, BorderLayout.NORTH);
		}
		if (center != null) {
			p.add(center, BorderLayout.CENTER);
		}
		if (south != null) {
			p.add(south, BorderLayout.SOUTH);
		}
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Select the radio button of the group whose action command matches the given parameter value.
	 * 
	 * @param gp the group to init.
	 * @param actParam the value of the parameter.
	 */
	private void initRadioParam(ButtonGroup gp, String actParam) {
		Enumeration<AbstractButton> buttons = gp.getElements();
		while (buttons.hasMoreElements()) {
			AbstractButton radBtn = buttons.nextElement();
			radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
		}
		enableDisableUnpaidPayFields(actParam);
	}

	/**
	 * A method to enable or disable the unpaid fields
	 * 
	 * @param selection the selection
	 */
	private void enableDisableUnpaidPayFields(String selection) {
		// Only "1" (Include) and "2" (Exclude) enable the fields; "3" (Only) or any other value
		// disables them.
		boolean fieldsEnabled = false;
		if (selection.equals("1") || selection.equals("2")) {
			fieldsEnabled = true;
		}

		approvedInput.setEnabled(fieldsEnabled);
		batchInput.setEnabled(fieldsEnabled);
		payDateInput.setEnabled(fieldsEnabled);
		startDateInput.setEnabled(fieldsEnabled);
		endDateInput.setEnabled(fieldsEnabled);
	}

	/**
	 * Called when the frame is opened; loads the parameters and searches if any were given.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		if (search_dialog != null) {
			search_dialog.setPreferedSearchLength(this, false);
		}
		// Menus stay disabled until a search returns rows.
		setMenusEnabled(false);
		// Parameters given at construction fill the inputs and start a search at once.
		if (param != null) {
			initParam();
			update();
		}
	}

	/**
	 * Ask to save pending changes; returns false if the user cancels.
	 */
	public boolean windowCloseAllowed() {
		// Treated as a dialog result where 0 cancels, 6 saves first, and any other value,
		// including the 1 returned with no changes, closes without saving.
		int save_ok = confirmUpdate();
		if (save_ok == 0) {
			return false;
		}
		if (save_ok == 6) {
			// A failed save still lets the window close, since the result of saveData is ignored.
			saveData();
		}
		return true;
	}

	/**
	 * Method to receive the action event notifications from buttons, text fields and menu items.
	 * 
	 * @param e The event that generates the action as passed by the action listener.
	 */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			// Reused as the guard against losing unsaved edits before the table is cleared.
			if (windowCloseAllowed()) {
				update();
			}
		} else if (cmd.equals("View Order")) {
			editItem(true);
		} else if (cmd.equals("Edit Order")) {
			editItem(false);
		} else if (cmd.equals("Save")) {
			saveData();
		}

		// Radio commands "1" to "3" are shared by both groups, so only the unbilled group's
		// buttons toggle the pay fields here.
		if ( /** Need to enable disable the pay fields */
		(e.getSource().equals(excludePayBox) || e.getSource().equals(onlyPayBox) || e.getSource().equals(includePayBox))) {
			enableDisableUnpaidPayFields(cmd);
		}

	}

	/**
	 * The search plug-in interface method.
	 * 
	 * @see com.obnedor.calltracking.SearchListener#itemFound(java.lang.Object, java.lang.String, java.lang.String)
	 */
	public void itemFound(Object source, String id, String data) {
		/** Extract each field from the allData dynarray. * */
		EDynArray allData = new EDynArray(id);
		// The id holds the row's values in attribute 1, values 1 to 11, in table column order.
		EDynArray tableData = new EDynArray();
		String br = allData.get(1, 1).toString();
		String receivedDate = allData.get(1, 2).toString();
		EDynArray vendor = allData.get(1, 3);
		String po = allData.get(1, 4).toString();
		String poTotal = allData.get(1, 5).toString();
		String paymentStatus = allData.get(1, 6).toString();
		String payable = allData.get(1, 7).toString();
		String payableTotal = allData.get(1, 8).toString();
		String batch = allData.get(1, 9).toString();
		String postDate = allData.get(1, 10).toString();
		String payDate = allData.get(1, 11).toString();

		/** Put the data into a new dynamic array appropriate for the table to display. * */
		tableData.set(1, 1, br);
		tableData.set(1, 2, receivedDate);
		tableData.set(1, 3, vendor);
		tableData.set(1, 4, po);
		tableData.set(1, 5, poTotal);
		tableData.set(1, 6, paymentStatus);
		tableData.set(1, 7, payable);
		tableData.set(1, 8, payableTotal);
		tableData.set(1, 9, batch);
		tableData.set(1, 10, postDate);
		tableData.set(1, 11, payDate);
		// Compared as strings, so "10.0" and "10.00" would not count as matching.
		tableData.set(1, 12, poTotal.equals(payableTotal));

		/** Save the P/O id as the record id for later use. * */
		table.setAdditionalData(RECORD_ID, po, table.getRowCount());

		/** Add the row to the table. * */
		table.addRow(tableData);
	}

	/**
	 * The search plug-in interface method.
	 * 
	 * @see com.obnedor.calltracking.SearchListener#searchEnded(java.lang.Object)
	 */
	public void searchEnded(Object source) {
		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			// Selects the first row so View/Edit Order have a target.
			table.selectCellAt(0, 1);
			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			} else {
				table.setSort(sort);
			}
			table.requestFocus();
		} else {
			/* no rows found - show the message */
			Runnable r = new Runnable() {
				public void run() {
					EclipseOptionPane.showMessageDialog("No P/O Records found", POReconciliationQueue.this, "No P/O Records found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				}
			};
			// The message is shown on the thread pool instead of inside this search callback.
			ApplicationThreadPool.submit(r);
			setMenusEnabled(false);
		}
	}

	/*********************Only Payment Status can be edited.**********************/
	public boolean verifyEditability(int row, int col) {
		if (col == 5) {
			return true;
		}
		return false;
	}

	/*******
	 * TableInputChangeListener methods; used by the payment status column.
	 ***********************/

	/** TableInputChangeListener method to capture a data change. * */
	public void inputValueChanged(TableInputChangeEvent evt) {
		String input_data = evt.getNewID();
		Object old_data = evt.getOldID();
		int line = evt.getRow();

		// An unchanged edit leaves the row unmarked, but a row once marked stays marked even if
		// set back to its old value.
		if (!input_data.equals(old_data)) {
			/** Change detected. * */
			changed = true;
			/** Mark this row as changed. * */
			table.setAdditionalData(DATA_CHANGED, 1, line);
		}
	}

	/** Method to save the changed data to PORQ.UPDATE. * */
	protected boolean saveData() {
		/** Return true if there have been no changes. * */
		if (!changed) {
			return true;
		}

		EDynArray dataToSave = new EDynArray();
		int row;

		/** Scroll through table and get all changed items. Build a * dynarray containg this information. * */
		for (row = 0; row < table.getRowCount(); row++) {
			/** Look at addtional data for this row. It will tell you if the row has been changed. * */
			boolean is_updated = table.getAdditionalData(DATA_CHANGED, row).toBoolean();
			if (is_updated) {
				/** Get the record id and payment status for this changed line. * */
				String paymentID = table.getAdditionalData(RECORD_ID, row).toString();
				String paymentStatus = table.getIDValueAt(row, 5);

				/** Build a line of data to add to the data to save. * */
				EDynArray changed_line = new EDynArray();
				changed_line.set(1, paymentID);
				changed_line.set(2, paymentStatus);

				/** Append the changed line as a single entry. * */
				dataToSave.append(Tools.lower(changed_line));
			}
		}

		/** Return true if there is no data to save. * */
		if (dataToSave.dcount() < 1) {
			return true;
		}

		/** Make a call the update subroutine. * */
		EclipseSubroutine sub = new EclipseSubroutine("PORQ.UPDATE", 2);
		sub.setArg(0, dataToSave);
		try {
			sub.call();
			String err = sub.getArg(1);

			if (!err.equals("")) {
				/** An error occured. Show the message. * */
				ApplicationThreadPool.submit(new Runnable() {
					public void run() {
						EclipseOptionPane.showErrorMessage("updErr", POReconciliationQueue.this, err);
					}
				});
				// On error, changed stays set so the user is asked again before closing or
				// refreshing.
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		}

		/** Reset the changed flag. * */
		changed = false;

		return true;
	}

	/**
	 * Method to check to see that the user wants to update data that has not been saved (if any).
	 * 
	 * @return an integer that reflects what button the user pushed on the dialog.
	 */
	public int confirmUpdate() {
		if (changed) {
			int response = EclipseOptionPane.showSaveDialog("saveDialog", this);
			return response;
		} else { // no changes made
			return 1;
		}
	}

	/**
	 * Refresh the table in the background.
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
		updateButton.setEnabled(false);
		// Clears the previous results and sort before the new search fills the table.
		table.clearTable();
		((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());

		/** Use the QUEUE.SELECT.PORQ and the QUEUE.FILTER.PORQ sub. routine to get the table data. * */
		search_dialog.startSearch("QUEUE.SELECT.PORQ", buildFilterData(), "QUEUE.FILTER.PORQ", buildFilterData(), "", "");
		// Re-enabled right after startSearch is called.
		updateButton.setEnabled(true);
	}

	/* build the filter data from the values in the input fields and return it in dynarray format */
	private EDynArray buildFilterData() {

		EDynArray retVal = new EDynArray();

		retVal.set(1, branchField.getID());
		retVal.set(2, vendorField.getID());
		retVal.set(3, statusInput.getID()); /* Stores payment status array element.* */
		// The selected action command ("1" to "3") is sent as the filter value.
		retVal.set(4, unbilledPOGroup.getSelection().getActionCommand());
		retVal.set(5, startDateInput.getID());
		retVal.set(6, endDateInput.getID());
		retVal.set(7, payDateInput.getID());
		retVal.set(8, approvedInput.getID());
		retVal.set(9, batchInput.getID());
		retVal.set(10, showPOWithoutPaymentStat.getSelection().getActionCommand());
		retVal.set(11, vendorTypeField.getID());

		return retVal;
	}

	/**
	 * Open a work surface add/edit window for the selected item (P/O).
	 * 
	 * @param view_only the view only flag if true.
	 */
	protected void editItem(boolean view_only) {
		int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		// Column 3 holds the P/O number.
		String oid = table.getDisplayValueAt(row, 3); /* The PurchaseOrder ID */
		Tools.viewEditString(this, oid, view_only); /* Calls up PO ADD/EDIT */
	}

}
