/*
 * Presents a manual bank reconciliation screen. Imported bank transactions and Eclipse orders are
 * shown in two upper tables, and the user moves chosen rows with arrow buttons into two lower
 * tables of items to reconcile. Data handed to the constructor is loaded when the frame opens, and
 * any previous reconciliation passed in fills the lower tables. Pressing Reconcile compares the
 * totals of the lower tables, may open a dialog to create a balancing transaction, and then saves
 * through a host subroutine run on a worker. After a save, the lower tables are cleared for
 * another round or the window closes, depending on whether orders remain.
 */
package com.obnedor.gl.bank.recon;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.laf.EclipseColorManager;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.util.EclipseIcon;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Passed as the listener to every button and to each table's view manager.
 */
public class BankReconciliationMatch extends ContentPane implements ActionListener, InputChangeListener, TableInputChangeListener {

	/**
	 * Builds all components first and only then stores the arguments, so no data is read during
	 * construction; the tables are filled later in frameOpened. prevRecon may be null, in which
	 * case the lower tables start empty.
	 */
	public BankReconciliationMatch(String bankImportId, EDynArray importedData, EDynArray eclipseOrders, EDynArray bankTransactionsData, EDynArray branchData, EDynArray dateData, String bankId, EDynArray prevRecon) {
		super("Bank Reconciliation - Match");
		setLayout(new BorderLayout());
		add(createCenterPanel(), BorderLayout.CENTER);
		add(createSouthPanel(), BorderLayout.SOUTH);
		this.bankImportId = bankImportId;
		this.importedData = importedData;
		this.eclipseOrders = eclipseOrders;
		this.bankTransactionsData = bankTransactionsData;
		this.branchData = branchData;
		this.dateData = dateData;
		this.bankId = bankId;
		this.previousRecon = prevRecon;
	}

	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Loading waits for the open event, by which time the constructor has stored the data
		// arrays that setData reads.
		setData();
	}

	private JPanel createCenterPanel() {
		// The down-arrow buttons move rows from an upper table into the matching lower table, and
		// the up-arrow buttons move them back; each action command string must match a branch in
		// actionPerformed.
		addImpButton = new EButton("addImpButton", ARROW_DOWN);
		addImpButton.setToolTipText("Reconcile Transaction");
		addImpButton.setMnemonic('A');
		addImpButton.addActionListener(this);
		addImpButton.setActionCommand("Reconcile Transaction");

		addOrder = new EButton("addOrder", ARROW_DOWN);
		addOrder.setToolTipText("Reconcile Order");
		addOrder.setMnemonic('O');
		addOrder.addActionListener(this);
		addOrder.setActionCommand("Reconcile Order");

		removeOrder = new EButton("detail", ARROW_UP);
		removeOrder.setToolTipText("Unreconcile Order");
		removeOrder.setMnemonic('U');
		removeOrder.addActionListener(this);
		removeOrder.setActionCommand("Unreconcile Order");

		removeImpButton = new EButton("removeImp", ARROW_UP);
		removeImpButton.setToolTipText("Unreconcile Transaction");
		removeImpButton.setMnemonic('R');
		removeImpButton.addActionListener(this);
		removeImpButton.setActionCommand("Unreconcile Transaction");

		//Imported Transactions.
		JPanel aPanel = new JPanel(new BorderLayout());
		aPanel.setBorder(BorderFactory.createTitledBorder("Imported Transactions"));
		aPanel.add(createImportedTable(), BorderLayout.CENTER);

		//Eclipse Orders.
		JPanel bPanel = new JPanel(new BorderLayout());
		bPanel.setBorder(BorderFactory.createTitledBorder("Eclipse Orders"));
		bPanel.add(createOrdersTable(), BorderLayout.CENTER);

		//Imported Transaction buttons.
		JPanel importedButtonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		// GridLayout places the two buttons in the order they are added, so the up-arrow remove
		// button sits left of the down-arrow add button.
		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 0D;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 20);
		c.gridx = 0;
		c.gridy = 0;
		importedButtonPanel.add(removeImpButton, c);
		c.fill = GridBagConstraints.CENTER;
		c.weightx = 0D;
		c.insets = new Insets(0, 40, 0, 10);
		c.gridx = 1;
		c.gridy = 0;
		importedButtonPanel.add(addImpButton, c);

		//Eclipse Orders Buttons.
		JPanel ordersButtonPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		c = new GridBagConstraints();
		c.weightx = 0D;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.CENTER;
		c.insets = new Insets(0, 0, 0, 20);
		c.gridx = 0;
		c.gridy = 0;
		ordersButtonPanel.add(removeOrder, c);
		c.fill = GridBagConstraints.CENTER;
		c.weightx = 0D;
		c.insets = new Insets(0, 40, 0, 10);
		c.gridx = 1;
		c.gridy = 0;
		ordersButtonPanel.add(addOrder, c);

		//Bottom Table buttons...
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		// The two button groups sit in columns 1 and 3 with equal weight, so each stays centred in
		// its half of the screen, under the table it serves.
		c = new GridBagConstraints();
		c.weightx = 0.5;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 1;
		c.gridy = 0;
		buttonPanel.add(importedButtonPanel, c);
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.5;
		c.gridx = 3;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(ordersButtonPanel, c);

		JPanel cPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		cPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		cPanel.add(aPanel);
		cPanel.add(bPanel);

		//Selected Transactions.
		JPanel dPanel = new JPanel(new BorderLayout());
		dPanel.setBorder(BorderFactory.createTitledBorder("Transactions to Reconcile"));
		dPanel.add(createImportedSelectedTable(), BorderLayout.CENTER);

		//Eclipse Selected Orders to Reconcile
		JPanel ePanel = new JPanel(new BorderLayout());
		ePanel.setBorder(BorderFactory.createTitledBorder("Orders to Reconcile"));
		ePanel.add(createEclipseSelectedTable(), BorderLayout.CENTER);

		JPanel fPanel = new JPanel(new GridLayout(1, 2, 5, 5));
		fPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		fPanel.add(dPanel);
		fPanel.add(ePanel);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(cPanel);
		// The vertical BoxLayout caps the button strip at 100 pixels and the lower tables at 300,
		// so extra height goes mainly to the upper tables.
		buttonPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 100));
		panel.add(buttonPanel);
		fPanel.setMaximumSize(new Dimension(Short.MAX_VALUE, 300));
		panel.add(fPanel);

		return (panel);
	}

	/**
	 * Restores an earlier reconciliation into the lower tables: attribute 2 of previousRecon fills
	 * the orders to reconcile and attribute 1 fills the transactions, each passed through
	 * Tools.raise before becoming table data. The upper tables are not touched, and a null
	 * previousRecon leaves the lower tables as they are.
	 */
	private void getAutoReconciliedOrders() {
		if (previousRecon != null) {
			EDynArray ecl_trans = new EDynArray(Tools.raise(previousRecon.get(2)));
			EDynArray imp_trans = new EDynArray(Tools.raise(previousRecon.get(1)));
			eclipseSelectTable.setData(ecl_trans);
			importSelectTable.setData(imp_trans);
		}
	}

	private JPanel createSouthPanel() {
		// numberFormat is fixed to exactly two decimals here, so the mismatch message in
		// saveReconciliation shows 0.50 rather than 0.5; this runs during construction, before any
		// reconcile.
		numberFormat.setMaximumFractionDigits(2);
		numberFormat.setMinimumFractionDigits(2);
		reconcileButton = new EButton("analyze", "Reconcile", RECON_ICON);
		reconcileButton.setMnemonic('A');
		reconcileButton.addActionListener(this);
		reconcileButton.setMargin(new Insets(5, 10, 5, 10));
		reconcileButton.setActionCommand("Reconcile");
		addIDOnlyComponent(reconcileButton);
		Font font = reconcileButton.getFont();
		// The label font is scaled by 1.3, so for example 12 point becomes 15.6 point.
		float size = (font.getSize()) * 1.3f;
		reconcileButton.setFont(font.deriveFont(size));
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
		panel.add(reconcileButton, BorderLayout.EAST);
		return (panel);
	}

	private Container createImportedTable() {
		// Six columns are defined so that indexes match the IMP_COL constants, but the default
		// view shows only date, description, debit and credit; check and batch are defined without
		// being in the view.
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[IMP_COL_DATE] = TableColumnFactory.createDateColumn("Date", false, 8);
		cols[IMP_COL_DESC] = TableColumnFactory.createReadOnlyColumn("Description", false, 8);
		cols[IMP_COL_CHECK] = TableColumnFactory.createReadOnlyColumn("Check", false, 8);
		cols[IMP_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 12, 2, 0, false, 10);
		cols[IMP_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 12, 2, 0, false, 10);
		cols[IMP_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 8);
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[]{IMP_COL_DATE, IMP_COL_DESC, IMP_COL_DEBIT, IMP_COL_CREDIT});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		// This table and the lower transactions table share view manager ID 0, just as the two
		// orders tables share ID 1.
		viewManager.setUniqueViewManagerID(0);
		importedTable = new EclipseTable(viewManager, false, false, true, false);
		return (importedTable.getScrollContainer());
	}

	private Container createImportedSelectedTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[6];
		cols[IMP_COL_DATE] = TableColumnFactory.createDateColumn("Date", false, 8);
		cols[IMP_COL_DESC] = TableColumnFactory.createReadOnlyColumn("Description", false, 8);
		cols[IMP_COL_CHECK] = TableColumnFactory.createReadOnlyColumn("Check", false, 8);
		cols[IMP_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 12, 2, 0, false, 10);
		cols[IMP_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 12, 2, 0, false, 10);
		cols[IMP_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 8);

		// These debit and credit totals are the figures saveReconciliation reads from row 0 of the
		// total model to compute the imported balance.
		cols[IMP_COL_DEBIT].setIsTotaled(true);
		cols[IMP_COL_CREDIT].setIsTotaled(true);
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[]{IMP_COL_DATE, IMP_COL_DESC, IMP_COL_DEBIT, IMP_COL_CREDIT});
		DefaultViewManager viewMan = new DefaultViewManager(cols, views, this);
		viewMan.setUniqueViewManagerID(0);
		importSelectTable = new EclipseTable(viewMan, false, false, true, true);
		return (importSelectTable.getScrollContainer());
	}

	private Container createOrdersTable() {
		// Thirteen columns line up with the ORDS_COL constants; the default view shows order,
		// source, post date, debit and credit.
		EclipseTableColumn[] cols = new EclipseTableColumn[13];
		cols[ORDS_COL_ORDER] = TableColumnFactory.createReadOnlyColumn("Order", false, 20);
		cols[ORDS_COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 20);
		cols[ORDS_COL_SOURCE] = TableColumnFactory.createReadOnlyColumn("Source", false, 20);
		cols[ORDS_COL_REC_DT] = TableColumnFactory.createDateColumn("Reconciled Date", false, 20);
		cols[ORDS_COL_POST_DT] = TableColumnFactory.createDateColumn("Post Date", false, 20);
		cols[ORDS_COL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type", false, 20);
		cols[ORDS_COL_REFERENCE] = TableColumnFactory.createReadOnlyColumn("Reference: Batch/Check/Description", false, 20);
		cols[ORDS_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		cols[ORDS_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		cols[ORDS_COL_RECONCILED] = TableColumnFactory.createCheckBoxColumn("Reconciled", !view_only, 20);
		cols[ORDS_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 20);
		cols[ORDS_COL_CLEARED] = TableColumnFactory.createCheckBoxColumn("Cleared", !view_only, 20);
		cols[ORDS_COL_CLEARED_DT] = TableColumnFactory.createDateColumn("Cleared Date", false, 20);
		cols[ORDS_COL_CREDIT].setIsTotaled(true);
		cols[ORDS_COL_DEBIT].setIsTotaled(true);
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[]{ORDS_COL_ORDER, ORDS_COL_SOURCE, ORDS_COL_POST_DT, ORDS_COL_DEBIT, ORDS_COL_CREDIT});
		DefaultViewManager viewManager = new DefaultViewManager(cols, views, this);
		viewManager.setUniqueViewManagerID(1);
		eclipseOrdersTable = new EclipseTable(viewManager, false, false, true, false);
		return (eclipseOrdersTable.getScrollContainer());
	}

	private Container createEclipseSelectedTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[13];
		cols[ORDS_COL_ORDER] = TableColumnFactory.createReadOnlyColumn("Order", false, 20);
		cols[ORDS_COL_BRANCH] = TableColumnFactory.createReadOnlyColumn("Branch", false, 20);
		cols[ORDS_COL_SOURCE] = TableColumnFactory.createReadOnlyColumn("Source", false, 20);
		cols[ORDS_COL_REC_DT] = TableColumnFactory.createDateColumn("Reconciled Date", false, 20);
		cols[ORDS_COL_POST_DT] = TableColumnFactory.createDateColumn("Post Date", false, 20);
		cols[ORDS_COL_TYPE] = TableColumnFactory.createReadOnlyColumn("Type", false, 20);
		cols[ORDS_COL_REFERENCE] = TableColumnFactory.createReadOnlyColumn("Reference: Batch/Check/Description", false, 20);
		cols[ORDS_COL_CREDIT] = TableColumnFactory.createNumberColumn("Credit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		cols[ORDS_COL_DEBIT] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);
		cols[ORDS_COL_RECONCILED] = TableColumnFactory.createCheckBoxColumn("Reconciled", !view_only, 20);
		cols[ORDS_COL_BATCH] = TableColumnFactory.createReadOnlyColumn("Batch", false, 20);
		cols[ORDS_COL_CLEARED] = TableColumnFactory.createCheckBoxColumn("Cleared", !view_only, 20);
		cols[ORDS_COL_CLEARED_DT] = TableColumnFactory.createDateColumn("Cleared Date", false, 20);
		// Totals on the credit and debit columns of this lower table supply the Eclipse balance in
		// saveReconciliation.
		cols[ORDS_COL_CREDIT].setIsTotaled(true);
		cols[ORDS_COL_DEBIT].setIsTotaled(true);
		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[]{ORDS_COL_ORDER, ORDS_COL_SOURCE, ORDS_COL_POST_DT, ORDS_COL_DEBIT, ORDS_COL_CREDIT});
		DefaultViewManager viewMan = new DefaultViewManager(cols, views, this);
		viewMan.setUniqueViewManagerID(1);
		eclipseSelectTable = new EclipseTable(viewMan, false, false, true, true);
		return (eclipseSelectTable.getScrollContainer());
	}

	/**
	 * Fills the upper tables from the constructor arrays, then the lower tables from
	 * previousRecon. All four tables must already exist, which createCenterPanel guarantees during
	 * construction.
	 */
	public void setData() {
		eclipseOrdersTable.setData(eclipseOrders);
		importedTable.setData(importedData);
		getAutoReconciliedOrders();
	}

	/**
	 * Empties all four tables and turns new and delete back on for the lower ones through
	 * setTableEditing. The constructor arrays are kept, so setData could refill the screen
	 * afterwards.
	 */
	public void resetScreen() {
		importSelectTable.clearTable();
		eclipseSelectTable.clearTable();
		importedTable.clearTable();
		eclipseOrdersTable.clearTable();
		currentBranch = "";
		setTableEditing(true);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the action command strings set in createCenterPanel and createSouthPanel;
		// an unknown command does nothing.
		String cmd = evt.getActionCommand();
		if (cmd.equals("Reconcile Transaction")) {
			moveFromToTable(importedTable, importSelectTable);
		} else if (cmd.equals("Unreconcile Transaction")) {
			moveFromToTable(importSelectTable, importedTable);
		} else if (cmd.equals("Reconcile Order")) {
			moveFromToTable(eclipseOrdersTable, eclipseSelectTable);
		} else if (cmd.equals("Unreconcile Order")) {
			moveFromToTable(eclipseSelectTable, eclipseOrdersTable);
		} else if (cmd.equals("Reconcile")) {
			saveReconciliation();
		}
	}

	/**
	 * Each side's balance is debit minus credit, taken from the lower tables' total rows. For
	 * example, imported debit 150.00 with credit 0 gives 150.00, and Eclipse debit 149.50 gives
	 * 149.50. Rounded to 15000 and 14950 cents they differ, so the user is asked to confirm a
	 * $0.50 gap before anything is saved.
	 */
	private void saveReconciliation() {
		EDynArray importedReconciled = new EDynArray();
		EDynArray eclipseReconciled = new EDynArray();

		// Each total is read as text and then parsed, so the total cells must hold numeric text
		// for this step to succeed.
		Double importedDebit = Double.valueOf(((EclipseTableModel) importSelectTable.getModel()).getTotalTableModel().getValueAt(0, IMP_COL_DEBIT).toString());
		Double importedCredit = Double.valueOf(((EclipseTableModel) importSelectTable.getModel()).getTotalTableModel().getValueAt(0, IMP_COL_CREDIT).toString());
		Double eclipseCredit = Double.valueOf(((EclipseTableModel) eclipseSelectTable.getModel()).getTotalTableModel().getValueAt(0, ORDS_COL_CREDIT).toString());
		Double eclipseDebit = Double.valueOf(((EclipseTableModel) eclipseSelectTable.getModel()).getTotalTableModel().getValueAt(0, ORDS_COL_DEBIT).toString());
		Double importedBalance = importedDebit - importedCredit;
		Double eclipseBalance = eclipseDebit - eclipseCredit;
		// The balances are compared in whole cents, so any difference of a cent or more raises the
		// confirmation dialog.
		if (Math.round(importedBalance * 100) != Math.round(eclipseBalance * 100)) {
			// The gap is imported minus Eclipse, so a positive value means the bank side is
			// higher.
			Double amountDifference = importedBalance - eclipseBalance;
			String msgA = "Are you sure you want to reconcile these items, they do not match by $" + numberFormat.format(amountDifference) + "?";
			String[] buttons = {"Yes", "No"};
			char[] mnemonics = {'Y', 'N'};
			int ans = EclipseOptionPane.showOptionDialog("transactCreate", this, msgA, "Manual Reconciliation",
					EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, YES_OPTION);
			if (ans == YES_OPTION) {
				String msgB = "Do you want to create a transaction to balance it now?";
				ans = EclipseOptionPane.showOptionDialog("transactCreateB", this, msgB, "Manual Reconciliation",
						EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, YES_OPTION);
				// Declining this second question skips the balancing transaction but still saves
				// the mismatched selection below.
				if (ans == YES_OPTION) {
					// The gap is scaled by 100 before going to the transaction dialog, so 0.50 is
					// passed as 50.0 and a gap of -0.50 as -50.0.
					amountDifference = amountDifference * 100;
					BankReconciliationTransaction bnKTrasanction = new BankReconciliationTransaction(this.isViewOnly(), bankTransactionsData,
							branchData, dateData, bankId, amountDifference.doubleValue());
					EclipseWindowController.showDialog(this, bnKTrasanction, true, true);

					// getTransactionData is read only after showDialog returns.
					EDynArray newTransactionData = bnKTrasanction.getTransactionData();
					try {
						// Only the first value of the new transaction data is appended, placing
						// the balancing transaction ahead of the selected orders. Empty data, a
						// null result or any other exception stops the save with an error message.
						if (newTransactionData.dcount() > 0) {
							eclipseReconciled.append(newTransactionData.lowerString(1));
						} else {
							EclipseOptionPane.showErrorMessage("reconTransactionErr", this, "Transaction not created.");
							return;
						}
					} catch (NullPointerException np) {
						EclipseOptionPane.showErrorMessage("reconTransactionErr", this, "Transaction not created.");
						return;
					} catch (Exception exc) {
						EclipseOptionPane.showErrorMessage("reconTransactionErr", this, "Transaction not created correctly.");
						return;
					}



				}
			} else if (ans == NO_OPTION || ans == CLOSE_OPTION) {
				// Declining or closing the first question abandons the save and leaves every table
				// untouched.
				return;
			}
		}


		eclipseReconciled.append(eclipseSelectTable.getData());
		importedReconciled.append(importSelectTable.getData());

		// The rows still in the upper imported table are sent alongside the two selections. A
		// failed save returns with all tables unchanged, so the user can try again.
		if (!saveReconciledData(importedReconciled, eclipseReconciled, importedTable.getData())) {
			return;
		}

		// Counts the orders still in the upper table. Yes or closing the dialog clears the lower
		// tables for another round, No closes the window, and with no orders left the window
		// closes at once.
		int noEclipseOrders = eclipseOrdersTable.getData().dcount();
		if (noEclipseOrders > 0) {
			String msg = "There are " + noEclipseOrders + " orders that need to be reconciled, do you want to continue?";
			String[] buttons = {"Yes", "No"};
			char[] mnemonics = {'Y', 'N'};
			int ans = EclipseOptionPane.showOptionDialog("askForMore", this, msg, "Manual Reconciliation",
					EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, YES_OPTION);
			if (ans == YES_OPTION || ans == CLOSE_OPTION) {
				eclipseSelectTable.clearTable();
				importSelectTable.clearTable();
			}
			if (ans == NO_OPTION) {
				closeWindow();
			}
		} else {
			closeWindow();
		}

	}

	/**
	 * Fills the subroutine's argument slots: 0 is the import ID, 1 and 2 the reconciled imported
	 * and Eclipse arrays, 3 the imported data, and 5 the literal Manual; slot 4 comes back as
	 * error text. Blank error text yields true. Any other text is shown to the user and yields
	 * false, as does any exception, which is logged.
	 */
	private boolean saveReconciledData(EDynArray importedReconciled, EDynArray eclipseReconciled, EDynArray importedData) {
		EclipseThreadResultsWorker<Boolean> fxRun = new EclipseThreadResultsWorker<Boolean>() {
			@Override
			public Boolean run() {
				try {
					EclipseSubroutine subr = new EclipseSubroutine("BNK.RECON.SAVE.MATCH", 7);
					subr.setArg(0, bankImportId);
					subr.setArg(1, importedReconciled);
					subr.setArg(2, eclipseReconciled);
					subr.setArg(3, importedData);
					subr.setArg(5, "Manual");
					subr.call();
					String err = subr.getArg(4);
					if (err.isBlank()) {
						return true;
					}
					EclipseOptionPane.showErrorMessage("reconErr", BankReconciliationMatch.this, err);
				} catch (Exception e) {
					LOGGER.error("Failed to complete call to subroutine BNK.RECON.SAVE.MANUAL.", e);
				}
				return false;
			}
		};

		// The boolean is taken from the worker's result after executeWithoutUI; saveReconciliation
		// uses it to decide whether to go on to the remaining-orders prompt.
		EclipseThreadHelper.executeWithoutUI(fxRun);
		return fxRun.getResult().booleanValue();
	}

	/**
	 * Moves every selected row of fromTable to the end of toTable. Rows are walked from the last
	 * selection to the first, so each delete leaves the lower, still-pending indexes valid: with
	 * rows 1 and 3 selected, row 3 goes first, then row 1. The data array is read once and indexed
	 * with row + 1 because its first row is element 1. As a result, rows arrive in toTable in
	 * reverse selection order.
	 */
	private void moveFromToTable(EclipseTable fromTable, EclipseTable toTable) {
		int[] rows = fromTable.getSelectedRows();
		if (rows.length > 0) {
			EDynArray importedDataArray = fromTable.getData();
			for (int x = rows.length - 1; x >= 0; x--) {
				int row = rows[x];
				// A negative index stops the loop with an Invalid Selection message, but any rows
				// already moved in this call stay moved.
				if (row >= 0) {
					EDynArray dataRow = importedDataArray.get(row + 1);
					toTable.addRow(dataRow);
					fromTable.deleteRow(row);
				} else {
					// The message is submitted to ApplicationThreadPool rather than shown inline,
					// so this method returns without waiting for the dialog.
					Runnable r = new Runnable() {
						public void run() {
							EclipseOptionPane.showErrorMessage("bad_selection", BankReconciliationMatch.this, "Invalid Selection.");
						}
					};
					ApplicationThreadPool.submit(r);
					return;
				}

			}
		} else {
			// No selection at all produces the same message and moves nothing.
			Runnable r = new Runnable() {
				public void run() {
					EclipseOptionPane.showErrorMessage("bad_selection", BankReconciliationMatch.this, "Invalid Selection.");
				}
			};
			ApplicationThreadPool.submit(r);
		}
	}

	/**
	 * Only the lower tables are affected, and enabled drives both setNewOk and setDeleteOk on
	 * each.
	 */
	public void setTableEditing(boolean enabled) {
		importSelectTable.setNewOk(enabled);
		importSelectTable.setDeleteOk(enabled);
		eclipseSelectTable.setNewOk(enabled);
		eclipseSelectTable.setDeleteOk(enabled);
	}

	/**
	 * Within this class it is only written by resetScreen, which sets it back to empty.
	 */
	protected String currentBranch = "";
	private String bankImportId = "";
	/**
	 * importedData and eclipseOrders fill the upper tables. The next three arrays, together with
	 * bankId, are passed to BankReconciliationTransaction only when a balancing transaction is
	 * created.
	 */
	private EDynArray importedData;
	private EDynArray eclipseOrders;
	private EDynArray bankTransactionsData;
	private EDynArray branchData;
	private EDynArray dateData;
	private String bankId;
	/**
	 * Null when there is no earlier reconciliation; otherwise its attributes 1 and 2 seed the
	 * lower tables.
	 */
	private EDynArray previousRecon;

	protected EButton reconcileButton;
	protected EButton addImpButton;
	protected EButton removeImpButton;
	protected EButton addOrder;
	protected EButton removeOrder;
	/**
	 * The two lower tables hold the selections that are totaled and saved, and the two upper
	 * tables hold what is left to pick from.
	 */
	protected EclipseTable importSelectTable;
	protected EclipseTable eclipseSelectTable;
	protected EclipseTable importedTable;
	protected EclipseTable eclipseOrdersTable;		//All Eclipse Orders
	protected JPanel tablePanel;
	protected EDynArray numberItems;

	/**
	 * Index constants shared by both imported tables, so a row moved between them keeps its
	 * columns aligned; saveReconciliation reads the totals at IMP_COL_DEBIT and IMP_COL_CREDIT.
	 */
	protected static final int IMP_COL_DATE = 0;
	protected static final int IMP_COL_DESC = 1;
	protected static final int IMP_COL_CHECK = 2;
	protected static final int IMP_COL_DEBIT = 3;
	protected static final int IMP_COL_CREDIT = 4;
	protected static final int IMP_COL_BATCH = 5;

	/**
	 * Same arrangement for both orders tables, with 13 columns numbered 0 to 12.
	 */
	protected static final int ORDS_COL_ORDER = 0;
	protected static final int ORDS_COL_BRANCH = 1;
	protected static final int ORDS_COL_SOURCE = 2;
	protected static final int ORDS_COL_REC_DT = 3;
	protected static final int ORDS_COL_POST_DT = 4;
	protected static final int ORDS_COL_TYPE = 5;
	protected static final int ORDS_COL_REFERENCE = 6;
	protected static final int ORDS_COL_CREDIT = 7;
	protected static final int ORDS_COL_DEBIT = 8;
	protected static final int ORDS_COL_RECONCILED = 9;
	protected static final int ORDS_COL_BATCH = 10;
	protected static final int ORDS_COL_CLEARED = 11;
	protected static final int ORDS_COL_CLEARED_DT = 12;
	/**
	 * Compared against the results of EclipseOptionPane.showOptionDialog: 0 and 1 line up with Yes
	 * and No in the buttons arrays, and -1 is handled as a closed dialog.
	 */
	protected static final int YES_OPTION = 0;
	protected static final int NO_OPTION = 1;
	protected static final int CLOSE_OPTION = -1;
	/**
	 * Shared formatter for the mismatch amount; its two-decimal setting is applied in
	 * createSouthPanel.
	 */
	private final NumberFormat numberFormat = DecimalFormat.getInstance();

	public static final Icon RECON_ICON = EclipseIcon.REPORTS.getImage(36F);
	/**
	 * The down caret marks moving rows into a lower table, and the up caret marks moving them
	 * back.
	 */
	public static final Icon ARROW_DOWN = EclipseIcon.CARET_DOWN.getImage(16F, EclipseColorManager.TEAL);
	public static final Icon ARROW_UP = EclipseIcon.CARET_UP.getImage(16F, EclipseColorManager.TEAL);
	protected static final Logger LOGGER = Logger.getLogger(BankReconciliationMatch.class);
}
