/*
 * Shows every terminal in an editable table and saves changes through the TTY.UPDATE and
 * TTY.DELETE subroutines. The search dialog started by getData calls itemFound once per terminal.
 * itemFound splits each record into visible table cells and a hidden per-row block under
 * ADDL_DATA, which the Point-Of-Sale, packing, signature URL, credit card and Quick Ship dialogs
 * edit. Edits set changed_flag and flag their row under TABLE_CHANGED_ROWS, and deletions queue
 * ids in deleted_terms. saveData sends the flagged rows, then the queued deletions, and clears the
 * dirty state only when both succeed.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.table.ViewManager;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The main window for terminal setup.
 */

public class TerminalMaintenance extends ContentPane
		 implements ActionListener, InputChangeListener, TableInputChangeListener, TableRowListener, SearchListener
{
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = Logger.getLogger(TerminalMaintenance.class);

	/**
	 * Maps each logical column to its title and its position in the table; the positions depend on
	 * whether Eclipse forms are enabled.
	 */
	private enum TableColumn
	{
	TerminalID("Terminal\nID"),
	PriceBranch("Price\nBranch"),
	ShipBranch("Ship\nBranch"),
	PrinterLocation("Printer\nLocation"),
	Type("Type"),
	Relog("Re-Log"),
	SalesSource("Sales\nSource"),
	ShipVia("Ship-Via"),
	PhysicalBranch("Physical\nBranch"),
	LocalStorageBranch("Local\nStorage\nBranch"),
	SlavePrinter("Local\nPrinter"),
	FormLoaded("Form\nLoaded"),
	PrintToPDF("Print\nTo\nPDF"),
	SolarMainMenuHeight("Solar Main\nMenu Height"),
	COEShowPricing("Show Pricing\nIn COE"),
	COEHideAvailability("Hide Availability\nIn COE"),
	COESignatureCapture("Use COE For\nSignature\nCapture"),
	COEAutoShare("COE Auto Share\nIn Order Entry"),
	ApplicationWebBrowser("Application Web\nBrowser");

	private String title;
	/**
	 * Read once, when the enum is first used; createTable and itemFound use the window's own flag
	 * instead, so the column layout and the data layout agree only while both reads return the
	 * same value.
	 */
	private static boolean useEclipseForms = EclipseForms.isEclipseFormsEnabled();

	TableColumn(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return this.title;
	}

	/**
	 * PrintToPDF and SlavePrinter both map to 10 because only one of them is built, depending on
	 * the forms flag. With forms enabled FormLoaded is not built, so SolarMainMenuHeight moves
	 * down from 12 to 11 and every later column moves down one as well, e.g. ApplicationWebBrowser
	 * goes from 17 to 16.
	 */
	public int getColumn()
	{
		switch (this)
		{
			case TerminalID:			return 0;
			case PriceBranch:			return 1;
			case ShipBranch: 			return 2;
			case PrinterLocation:		return 3;
			case Type:					return 4;
			case Relog:	 				return 5;
			case SalesSource: 			return 6;
			case ShipVia: 				return 7;
			case PhysicalBranch:		return 8;
			case LocalStorageBranch:	return 9;
			case PrintToPDF:			return 10;
			case SlavePrinter:			return 10;
			case FormLoaded:			return 11;
			case SolarMainMenuHeight:	return useEclipseForms ? 11 : 12;
			case COEShowPricing: 		return useEclipseForms ? 12 : 13;
			case COEHideAvailability: 	return useEclipseForms ? 13 : 14;
			case COESignatureCapture: 	return useEclipseForms ? 14 : 15;
			case COEAutoShare: 			return useEclipseForms ? 15 : 16;
			case ApplicationWebBrowser: return useEclipseForms ? 16 : 17;
			default: 					return -1;
		}
	}

	/**
	 * Worked count: 19 constants minus 1 for the shared column gives 18 columns (indices 0 to 17)
	 * without forms, and 17 columns (0 to 16) with forms, matching the highest index returned by
	 * getColumn.
	 */
	public static int getColumnCount()
	{
		int count = TableColumn.values().length - 1;			//PrintToPDF and SlavePrinter share a column
		if (useEclipseForms)		//FormLoaded is not shown with Eclipse forms
			count--;
		return count;
	}
	}//end TableColumn enum

	/**
	 * Each label is also the action command that actionPerformed compares against, for both the
	 * File menu and the table popup, so renaming a label changes its dispatch too.
	 */
	private static final String MENU_DELETE    = "Delete";
	private static final String MENU_EXIT      = "Exit";
	private static final String MENU_NEW       = "New Terminal";
	private static final String MENU_POS 	   = "Point-Of-Sale...";
	private static final String MENU_PACK      = "Carton Packing...";
	private static final String MENU_WEBSIG    = "Signature Capture URL...";
	private static final String MENU_CRCARD    = "Credit Card...";
	private static final String MENU_QUICKSHIP = "Quick Ship...";
	private static final String MENU_SAVE = "Save";

	/**
	 * Key for the per-row boolean that marks a row for TTY.UPDATE; saveData sends only rows whose
	 * flag is true.
	 */
	private static final String TABLE_CHANGED_ROWS = "tableChangedRows";
	/**
	 * Key for the per-row hidden data that the setup dialogs edit; it is stored lowered one level
	 * and raised again before use.
	 */
	private static final String ADDL_DATA = "ADDL_DATA";

	/**
	 * Dirty flag checked by windowCloseAllowed and saveData; after a save it stays true only if
	 * the update or the delete failed.
	 */
	private boolean changed_flag = false;

	/**
	 * Set in initContent before createTable runs, and read again by itemFound to choose the field
	 * layout.
	 */
	private boolean useEclipseForms;

	/**
	 * Ids of terminals removed from the table but not yet deleted on the host; they are sent to
	 * TTY.DELETE on the next save.
	 */
	private EDynArray deleted_terms = new EDynArray();
	/**
	 * Filled by getExternalMenus; enableMenus walks this array, so the menus must be built before
	 * frameOpened calls enableMenus.
	 */
	private EMenu[] menus;
	private EclipseTable table;
	private SearchItemDialog searchDialog;

	/**
	 * Dispatches both File menu items and table popup items by comparing the command string with
	 * the menu labels; an unmatched command does nothing.
	 */
	@Override
	public void actionPerformed (ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals(MENU_NEW))
			newTerminal();
		else if (cmd.equals(MENU_DELETE))
			deleteTerminal();
		else if (cmd.equals(MENU_POS))
			showPOSDialog();
		else if (cmd.equals(MENU_PACK))
			showPackDialog();
		else if (cmd.equals(MENU_WEBSIG))
			showWebSigUrlDialog();
		else if (cmd.equals(MENU_CRCARD))
			showEnableTriPOSDialog();
		else if (cmd.equals(MENU_QUICKSHIP))
			showQuickShipDialog();
		else if (cmd.equals(MENU_SAVE))
			saveData();
		else if (cmd.equals(MENU_EXIT))
			closeWindow();
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Creates a new File menu on every call and replaces the menus field, so enableMenus acts on
	 * the menu from the latest call.
	 */
	@Override
	public Component[] getExternalMenus()
	{
		menus = new EMenu[1];
		menus[0] = new EMenu("File",'F',this, this);
		menus[0].addItem(MENU_NEW, 'N', 0, this);
		menus[0].addSeparator();
		menus[0].addItem(MENU_SAVE, 'S', 0, this);
		menus[0].addItem(MENU_DELETE, 'D', 0, this);
		menus[0].addSeparator();
		menus[0].addItem(MENU_PACK, 'C', 0, this);
		menus[0].addItem(MENU_POS, 'P', 0, this);
		menus[0].addItem(MENU_WEBSIG, 'U', 0, this);
		menus[0].addItem(MENU_CRCARD, 'R', 0, this);
		menus[0].addItem(MENU_QUICKSHIP, 'Q', 0, this);
		menus[0].addSeparator();
		menus[0].addItem(MENU_EXIT,120,0, this);
		return menus;
	}

	/**
	 * The table must exist before the status bar and the search dialog are set up, because both
	 * take components or data from it.
	 */
	@Override
	public void initContent()
	{
		useEclipseForms = EclipseForms.isEclipseFormsEnabled();
		this.setTitle("Terminal Setup");
		this.setLayout(new BorderLayout());

		add(createTable(), BorderLayout.CENTER);
		EclipseStatusBar statusBar = new EclipseStatusBar();
		statusBar.add(new JLabel(""),0,1.0);
		statusBar.add(table.getLineInfoComponent(), 8,0.0);
		this.add(statusBar, BorderLayout.SOUTH);

		// Registers the table so that view-only mode disables it.
		addViewOnlyComponent(table);//Add components that need to be disabled in view-only mode

		// The search dialog reports back through itemFound and searchEnded, and loads its results
		// into the table.
		searchDialog = new SearchItemDialog(this, "Terminal Setup", "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);
	}

	/**
	 * Without the TERMINAL.SETUP key the window shows an error and closes; a level below 2 opens
	 * it view-only.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		setIDOnly(true);

		if(!Authorization.checkKey("TERMINAL.SETUP"))
		{
			EclipseOptionPane.showAuthorizationError(this);
			closeWindow(false);
		}
		else if (Authorization.getLevel("TERMINAL.SETUP") < 2)
			setViewOnly(true);
		// Menus stay disabled while terminals load, and searchEnded enables them again.
		enableMenus(false);

		// Clears any old rows before the new search fills the table.
		table.clearTable();
		getData();
	}

	/**
	 * Flags the edited row so that saveData includes it in the TTY.UPDATE call.
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e)
	{
		changed_flag = true;
		int row = e.getRow();
		table.setAdditionalData(TABLE_CHANGED_ROWS, true, row);
	}

	/**
	 * Only row events of type 1 mark the window dirty; other types are ignored and do not flag any
	 * row.
	 */
	@Override
	public void tableRowChanged(TableRowEvent evt)
	{
		int type = evt.getType();
		if (type == 1)
			changed_flag = true;
	}

	@Override
	public boolean windowCloseAllowed()
	{
		if (changed_flag)
		{
			// Yes saves and then allows the close whatever the save outcome, No closes and
			// discards the changes, and Cancel keeps the window open.
			int result = EclipseOptionPane.showSaveDialog("saveBeforeClosing",this);
			if(result == EclipseOptionPane.YES_OPTION)
				saveData();
			if (result == EclipseOptionPane.CANCEL_OPTION)
				return false;
		}
		return true;
	}

	/**
	 * Builds one column object per slot returned by getColumn, then the two views, the table and
	 * its popup items.
	 */
	private JPanel createTable()
	{
		// The branch check result is passed to each branch column.
		boolean ignoreAuth = Tools.checkBrAuth("TerminalMaintenance");
		// Sized by getColumnCount, so every index from getColumn must fall inside it; in forms
		// mode the unbuilt FormLoaded index (11) is reused by SolarMainMenuHeight.
		EclipseTableColumn[] cols = new EclipseTableColumn[TableColumn.getColumnCount()];

		cols[TableColumn.TerminalID.getColumn()] =
				TableColumnFactory.createReadOnlyColumn(TableColumn.TerminalID.getTitle(), false, 10, 8, 15);

		cols[TableColumn.PriceBranch.getColumn()] =
				TableColumnFactory.createBranchColumn(TableColumn.PriceBranch.getTitle(), true, 5, -1, ignoreAuth, 5, 4, 15, true);

		cols[TableColumn.ShipBranch.getColumn()] =
				TableColumnFactory.createBranchColumn(TableColumn.ShipBranch.getTitle(), true, 5, 0, ignoreAuth, 5, 4, 15, true);

		cols[TableColumn.PrinterLocation.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.PrinterLocation.getTitle(), new Validation("S:VERF.LOC.MAINT", ""), 15, true, false, 15);

		cols[TableColumn.Type.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.Type.getTitle(), new DataValidation(new EDynArray("M\u00fdR"), new EDynArray("Modem\u00fdRF Term")), 7, true, false, true, 7, 4, 15);

		cols[TableColumn.Relog.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.Relog.getTitle(), new DataValidation(new EDynArray("1\u00fd0\u00fdL"), new EDynArray("Yes\u00fdNo\u00fdLock")), 7, false, false, true, 7, 4, 15);

		cols[TableColumn.SalesSource.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.SalesSource.getTitle(), new Validation("C:GL.SALES.TYPE", ""), 15, true, false, 15);

		cols[TableColumn.ShipVia.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.ShipVia.getTitle(), new Validation("SHIP.VIAS", ""), 15, true, false, 15);

		cols[TableColumn.PhysicalBranch.getColumn()] =
				TableColumnFactory.createBranchColumn(TableColumn.PhysicalBranch.getTitle(), true, 5, true, ignoreAuth, 5, 4, 15, true);

		cols[TableColumn.LocalStorageBranch.getColumn()] =
				TableColumnFactory.createBranchColumn(TableColumn.LocalStorageBranch.getTitle(), true, 5, true, ignoreAuth, 5, 4, 15, true);

		// With forms enabled, slot 10 holds a PDF checkbox; otherwise it holds the slave printer
		// input and slot 11 holds the form column.
		if (useEclipseForms)
			cols[TableColumn.PrintToPDF.getColumn()] =
					TableColumnFactory.createCheckBoxColumn(TableColumn.PrintToPDF.getTitle(), true, 5, 4, 15);
		else
		{
			cols[TableColumn.SlavePrinter.getColumn()] =
					TableColumnFactory.createInputTableColumn(TableColumn.SlavePrinter.getTitle(), new Validation("F:PRINTER.DEFINE", ""), 30, true, false);

			cols[TableColumn.FormLoaded.getColumn()] =
					TableColumnFactory.createInputTableColumn(TableColumn.FormLoaded.getTitle(), new Validation("F:FORMS", ""), 30, true, false);
		}

		cols[TableColumn.SolarMainMenuHeight.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.SolarMainMenuHeight.getTitle(), new DataValidation("Standard\u00fdSmall\u00fdLarge"), 8, false, false);

		cols[TableColumn.COEShowPricing.getColumn()] =
				TableColumnFactory.createCheckBoxColumn(TableColumn.COEShowPricing.getTitle());

		cols[TableColumn.COEHideAvailability.getColumn()] =
				TableColumnFactory.createCheckBoxColumn(TableColumn.COEHideAvailability.getTitle());

		cols[TableColumn.COESignatureCapture.getColumn()] =
				TableColumnFactory.createCheckBoxColumn(TableColumn.COESignatureCapture.getTitle());

		cols[TableColumn.COEAutoShare.getColumn()] =
				TableColumnFactory.createCheckBoxColumn(TableColumn.COEAutoShare.getTitle());

		cols[TableColumn.ApplicationWebBrowser.getColumn()] =
				TableColumnFactory.createInputTableColumn(TableColumn.ApplicationWebBrowser.getTitle(), new DataValidation("Standard\u00fdJavaFX Browser"), 18, true, false);

		// The default view lists every built column except the COE checkboxes, which appear only
		// in the second view.
		int[] default_cols;
		if (useEclipseForms)
		{
		default_cols = new int[]{ TableColumn.TerminalID.getColumn(), TableColumn.PriceBranch.getColumn(), TableColumn.ShipBranch.getColumn(),
						 TableColumn.PrinterLocation.getColumn(), TableColumn.Type.getColumn(),  TableColumn.Relog.getColumn(),
						 TableColumn.SalesSource.getColumn(), TableColumn.ShipVia.getColumn(), TableColumn.PhysicalBranch.getColumn(),
						 TableColumn.LocalStorageBranch.getColumn(), TableColumn.PrintToPDF.getColumn(),
						 TableColumn.SolarMainMenuHeight.getColumn(), TableColumn.ApplicationWebBrowser.getColumn() };
		}
		else
		{
		default_cols = new int[]{ TableColumn.TerminalID.getColumn(), TableColumn.PriceBranch.getColumn(), TableColumn.ShipBranch.getColumn(),
						 TableColumn.PrinterLocation.getColumn(), TableColumn.Type.getColumn(),  TableColumn.Relog.getColumn(),
						 TableColumn.SalesSource.getColumn(), TableColumn.ShipVia.getColumn(), TableColumn.PhysicalBranch.getColumn(),
						 TableColumn.LocalStorageBranch.getColumn(), TableColumn.SlavePrinter.getColumn(),
						 TableColumn.FormLoaded.getColumn(), TableColumn.SolarMainMenuHeight.getColumn(), TableColumn.ApplicationWebBrowser.getColumn() };
		}
		// PrintToPDF's index is 10, so without forms this view shows the slave printer column in
		// that slot.
		int[] coe_cols = new int[]{ TableColumn.TerminalID.getColumn(), TableColumn.Type.getColumn(), TableColumn.Relog.getColumn(),
							TableColumn.SalesSource.getColumn(), TableColumn.ShipVia.getColumn(),
							TableColumn.PrintToPDF.getColumn(), TableColumn.SolarMainMenuHeight.getColumn(),
							TableColumn.ApplicationWebBrowser.getColumn(), TableColumn.COESignatureCapture.getColumn(), TableColumn.COEShowPricing.getColumn(),
							TableColumn.COEHideAvailability.getColumn(), TableColumn.COEAutoShare.getColumn() };
		TableView[] views = new TableView[2];
		views[0] = new TableView("Default",default_cols);
		views[1] = new TableView("Printers and Collaborative OE",coe_cols);

		DefaultViewManager manager = new DefaultViewManager(cols,views,this);
		// Passes false for new_del_ok, which TerminalTable's insert and delete actions report as
		// their enabled state.
		table = new TerminalTable(manager, false, true);
		table.setGraphEnabled(false);
		table.setEnterToTabMap();
		table.setVisibleRowCount(10);

		table.setHelpID("terminalTable");

		JPanel p = new JPanel(new BorderLayout());
		p.add(table.getScrollContainer(),BorderLayout.CENTER);

		// These listeners drive the dirty tracking: cell edits flag single rows, and row events
		// set changed_flag.
		table.addTableInputChangeListener(this);
		table.addTableRowListener(this);

		// Popup items reuse the menu labels, so actionPerformed handles them like menu commands.
		table.addPopupItem(MENU_PACK, this, false, false);
		table.addPopupItem(MENU_WEBSIG, this, false, false);
		table.addPopupItem(MENU_POS, this, false, false);
		table.addPopupItem(MENU_CRCARD, this, false, false);
		table.addPopupItem(MENU_QUICKSHIP, this, false, false);

		return p;
	}

	/**
	 * Returns the lowered extra data for the selected row, or whatever the table holds when that
	 * row has none.
	 */
	private EDynArray getAddlDataForSelected()
	{
		int selectedRow = table.getSelectedRow();
		return table.getAdditionalData(ADDL_DATA, selectedRow);
	}

	/**
	 * Marks the row and the window dirty only when the dialog result differs from the stored data,
	 * so closing a dialog without changes leaves the dirty state as it was.
	 */
	private void updateAddlDataForSelected(EDynArray updates)
	{
		int selectedRow = table.getSelectedRow();
		EDynArray prevVal = table.getAdditionalData(ADDL_DATA, selectedRow);
		if (!prevVal.equals(updates))
		{
			table.setAdditionalData(ADDL_DATA, updates, selectedRow);
			table.setAdditionalData(TABLE_CHANGED_ROWS, true, selectedRow);
			changed_flag = true;
		}
	}

	/**
	 * Asks for an id, checks it against the host, inserts a row at the selection and creates the
	 * terminal on the host at once.
	 */
	private void newTerminal()
	{
		String msg = "Enter an ID for the new terminal.";
		InputField input = new InputField("newTermInput",null, 6, false);
		input.setPreferredWidth(6);
		EDynArray dynId = EclipseOptionPane.showInputDialog("newTerminal",
				this, msg, input);
		// Value 1 of the dialog result is the entered id; an empty id means the user gave nothing
		// and the method stops.
		String id = dynId.toString(1);
		if (id.length() == 0)
			return;

		// isIdUnique returns true only when TTY.GET.DETAILS reports an error message for the id.
		if (isIdUnique(id))
		{
			int selectedRow = table.getSelectedRow();

			// The new terminal row holds only the id until it is updated
			EDynArray newRow = new EDynArray(id);
			// The row is inserted at the selected index, so the changed flag and the selected cell
			// use that same index.
			table.insertRow(selectedRow, newRow);
			table.setAdditionalData(TABLE_CHANGED_ROWS, true, selectedRow);
			table.selectCellAt(selectedRow, TableColumn.TerminalID.getColumn());
			changed_flag = true;

			try
			{
				// Creates the terminal with just its id and empty extended data; if this fails the
				// row stays in the table and the user sees a message.
				updateTerminals(newRow.lower(1), new EDynArray());
			}
			catch (SessionException e)
			{
				msg = "Unable to create new terminal " + id;
				EclipseOptionPane.showMessageDialog("invalidNewTermId", this, msg);
			}
		}
		else
		{
			msg = "Terminal id " + id + " is already in use.";
			EclipseOptionPane.showMessageDialog("invalidTerminalId", this, msg);
		}
	}

	/**
	 * Calls TTY.GET.DETAILS with four arguments; arg 3 holds the error message that decides the
	 * result.
	 */
	private boolean isIdUnique(String id)
	{
		try
		{
			EclipseSubroutine sub = new EclipseSubroutine("TTY.GET.DETAILS", 4);
			sub.setArg(0, id);
			sub.setArg(2, false);
			sub.call();
			String errMsg = sub.getArg(3);
			// A non-empty error message is taken to mean that no terminal has this id, so the id
			// is free.
			return (errMsg.length() > 0);
		}
		catch (SessionException e)
		{
			LOGGER.error("Error during call to TTY.GET.DETAILS", e);
			// A session failure reports the id as not unique, so newTerminal shows the in-use
			// message.
			return false;
		}
	}

	/**
	 * Collects the ids of all selected rows before anything is removed, then asks once for
	 * confirmation of the whole selection.
	 */
	private void deleteTerminal()
	{
		int[] selectedRows = table.getSelectedRows();
		EDynArray selectedTerms = new EDynArray();
		EDynArray tableData = table.getData();
		for (int selectedRow : selectedRows)
		{
			// Table data is one-based in both levels: row 0, column 0 is read as attribute 1,
			// value 1.
			EDynArray id = tableData.get(selectedRow + 1, TableColumn.TerminalID.getColumn() + 1);
			selectedTerms.append(id);
		}

		String msg = "Do you want to delete the selected terminals?";
		// A single selection names its terminal in the prompt, e.g. "Do you want to delete T01?".
		if (selectedRows.length == 1)
			msg = "Do you want to delete " + selectedTerms.get(1) + "?";

		int op = EclipseOptionPane.showConfirmDialog("deleteTerminal", this, msg,
					   "Terminal Deletion",EclipseOptionPane.YES_NO_OPTION);

		if (op == EclipseOptionPane.YES_OPTION)
		{
			// Queues the ids for TTY.DELETE at save time; nothing is removed on the host yet.
			deleted_terms.append(selectedTerms);

			// Rows are found again by id, because each deletion shifts the indices of the rows
			// after it.
			for (int i = 1; i <= selectedRows.length; i++)
				deleteTableRow(selectedTerms.toString(i));
		}
	}

	/**
	 * Removes only the first row whose terminal id matches; if none matches, the table is left
	 * unchanged.
	 */
	private void deleteTableRow(String termId)
	{
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (table.getData().get(i+1, TableColumn.TerminalID.getColumn() + 1).equals(termId))
			{
				table.deleteRow(i);
				return;
			}
		}
	}

	/**
	 * Edits the carton packing fields of the selected row's extra data; an empty dialog result
	 * leaves the data unchanged.
	 */
	private void showPackDialog()
	{
		EDynArray selectedData = getAddlDataForSelected();
		if (selectedData != null)
		{
			// Raising reverses the lower(1) applied when the data was stored, so the dialog gets
			// one field per entry.
			EDynArray amData = selectedData.raise(1);
			TerminalPackMaint dialog = new TerminalPackMaint(amData, isViewOnly());
			String result = EclipseWindowController.showDialog(this, dialog, true);
			// A non-empty result is parsed, lowered again and stored through
			// updateAddlDataForSelected.
			if (result.length() > 0)
			{
				EDynArray dynData = new EDynArray(result);
				updateAddlDataForSelected(dynData.lower(1));
			}
		}
	}

	private void showPOSDialog()
	{
		EDynArray selectedData = getAddlDataForSelected();
		if (selectedData != null)
		{
			EDynArray amData = selectedData.raise(1);
			TerminalPOSMaint dialog = new TerminalPOSMaint(amData, isViewOnly());
			String result = EclipseWindowController.showDialog(this, dialog, true);
			if (result.length() > 0)
			{
				EDynArray dynData = new EDynArray(result);
				updateAddlDataForSelected(dynData.lower(1));
			}
		}
	}

	/**
	 * Edits the signature URL in the hidden data, unless the row uses COE for signature capture;
	 * in that case the dialog only shows a disabled notice.
	 */
	private void showWebSigUrlDialog()
	{
		EDynArray selectedData = getAddlDataForSelected();
		// Like the other dialogs, this one does nothing when the extra data is missing.
		if (selectedData == null)
			return;
		EDynArray amData = selectedData.raise(1);

		String msg = "Close Counter Order Signature URL";
		InputField input = new InputField("webSigUrlInput", null, -1, false);
		input.setPreferredWidth(60);

		// Reads the COE signature capture checkbox of the selected row, even when the default view
		// hides that column.
		EDynArray useCOE = new EDynArray(table.getValueAtAbsolute(table.getSelectedRow(), TableColumn.COESignatureCapture.getColumn()));
		// Updates are allowed only when the checkbox value is false.
		boolean allowUpdate = !useCOE.toBoolean(1,1,1);
		if (allowUpdate) {
			// Field 12 of the raised extra data is the web signature URL. Field 1 is the terminal
			// id, so each index here matches its position in itemFound's addlData.
			input.setValue(amData.get(12).toString());
			EDynArray WebUrl = EclipseOptionPane.showInputDialog("webSigUrl", this, msg, input);
			

			// When the dialog result is not empty, its first value replaces field 12 and the whole
			// block is lowered and stored.
			if (!WebUrl.equals(""))
			{
				amData.set(12, WebUrl.get(1));
				updateAddlDataForSelected(amData.lower(1));
			}
		}
		else {
			// The read-only dialog shows a fixed notice instead of the URL, and its result is
			// discarded.
			input.setEnabled(false);
			input.setDisplayString(" *** Configured By Collaborative Order Entry *** ");
			EclipseOptionPane.showInputDialog("webSigUrl", this, msg, input, getTitle(), false);
		}	
	}

	/**
	 * Credit card dialog: it receives the raised extra data and the view-only state, and a
	 * non-empty result is stored back like the other dialogs.
	 */
	private void showEnableTriPOSDialog()
	{
		EDynArray selectedData = getAddlDataForSelected();
		if (selectedData != null)
		{
			EDynArray amData = selectedData.raise(1);
			CreditCardSetting dialog = new CreditCardSetting(amData, isViewOnly());
			String result = EclipseWindowController.showDialog(this, dialog, true);
			if (!result.isEmpty())
			{
				EDynArray dynData = new EDynArray(result);
				updateAddlDataForSelected(dynData.lower(1));
			}
		}
	}

	/**
	 * The Quick Ship dialog also receives the selected row's ship branch, read from the table by
	 * absolute column index.
	 */
	private void showQuickShipDialog()
	{
		// raise is called only after the null check.
		EDynArray selectedAddLData = getAddlDataForSelected();
		if (selectedAddLData != null)
		{
			selectedAddLData = selectedAddLData.raise(1);
			// Uses the absolute column index, so the value is found whichever view is showing.
			String shipBranch = table.getValueAtAbsolute(table.getSelectedRow(),
								TableColumn.ShipBranch.getColumn()).toString();

			QuickShipSettings dialog = new QuickShipSettings(shipBranch, selectedAddLData,isViewOnly());
			String result = EclipseWindowController.showDialog(this,dialog,true);
			if (!result.isEmpty())
			{
				EDynArray dynData = new EDynArray(result);
				updateAddlDataForSelected(dynData.lower(1));
			}
		}
	}

	/**
	 * Starts the search with TTY.SELECT.IDS and TTY.GET.ALL; each terminal found arrives in
	 * itemFound, and the end of the search arrives in searchEnded.
	 */
	protected void getData()
	{
		searchDialog.startSearch("TTY.SELECT.IDS", "", "TTY.GET.ALL", "", "", "");
	}

	/**
	 * The whole terminal record arrives in the id argument; raising it yields one field per
	 * attribute, and those fields are then split between the visible cells and the hidden block.
	 */
	@Override
	public void itemFound(Object source, String id, String data)
	{
		/*
		Adds the found terminal to the table and stores its additional data
		for the setup dialogs.
		*/

		EDynArray dynData = new EDynArray(id).raise(1);
		// Field n of this row fills table column n-1, e.g. field 11 (record field 11) lands in
		// column 10, the slave printer or PDF slot.
		EDynArray tableData = new EDynArray();
		tableData.set(1, dynData.toString(1)); 	  			//terminal id
		tableData.set(2, dynData.toString(2)); 	  			// price branch
		tableData.set(3, dynData.toString(3));      		//ship branch
		tableData.set(4, dynData.toString(4));      		// printer location
		tableData.set(5, dynData.toString(5));      		// type
		tableData.set(6, dynData.toString(6));				// re-log
		tableData.set(7, dynData.toString(7));				// sales source
		tableData.set(8, dynData.toString(8));				// ship via
		tableData.set(9, dynData.toString(9));				// physical branch
		tableData.set(10, dynData.toString(10));			// local storage branch
		tableData.set(11, dynData.toString(11));			// slave printer / print to PDF
		// Without forms the form field takes field 12 and the later fields each move up one; with
		// forms they start at field 12 to match the shorter column layout.
		if (!useEclipseForms)
		{//non eclipse forms
		tableData.set(12, dynData.toString(12));			// form loaded
		tableData.set(13, dynData.toString(23));			// Solar Main Menu Height
			tableData.set(14, dynData.toString(25));		//COE - Show Pricing
			tableData.set(15, dynData.toString(26));		//COE - Hide Availability
			tableData.set(16, dynData.toString(27));		//COE - Use for Signature Capture
			tableData.set(17, dynData.toString(28));		//COE - Auto Share in Order Entry
			tableData.set(18, dynData.toString(32));		//Application Web Browser
		}
		else
		{//eclipse forms
		tableData.set(12, dynData.toString(23));			// Solar Main Menu Height
			tableData.set(13, dynData.toString(25));		//COE - Show Pricing
			tableData.set(14, dynData.toString(26));		//COE - Hide Availability
			tableData.set(15, dynData.toString(27));		//COE - Use for Signature Capture
			tableData.set(16, dynData.toString(28));		//COE - Auto Share in Order Entry
			tableData.set(17, dynData.toString(32));		//Application Web Browser
		}

		// Field order here defines the indices the dialogs and getExtendedRowData rely on, e.g.
		// field 12 is the signature URL from record field 24.
		EDynArray addlData = new EDynArray();
		addlData.set(1,dynData.toString(1)); 	  	// terminal id
		addlData.set(2,dynData.toString(13));    	// POS Id
		addlData.set(3,dynData.toString(14));   	// POS Drawer
		addlData.set(4,dynData.toString(15));    	// POS Forms
		addlData.set(5,dynData.toString(16));    	// POS Push
		addlData.set(6,dynData.toString(17));    		//pack-L1
		addlData.set(7,dynData.toString(18));		//pack-L2
		addlData.set(8,dynData.toString(19));		//pack-L3
		addlData.set(9,dynData.toString(20));		//pack-R1
		addlData.set(10,dynData.toString(21));   	//pack-R2
		addlData.set(11,dynData.toString(22));   	//pack-R3
		addlData.set(12,dynData.toString(24));   	//websig
		addlData.set(13,dynData.toString(29));		//TriPos Enable Credit Card Processing
		addlData.set(14,dynData.toString(30));		//TriPos Configured Terminal Device
		addlData.set(15,dynData.toString(31));		//TriPos Prompt Of Zip Code for Manually Keyed AVS
		addlData.set(16,dynData.toString(32));		//Application Web Browser
		addlData.set(17,dynData.toString(33));		//QuickShip

		// The row is appended, so its index is the new row count minus one, which is where its
		// extra data is stored.
		table.addRow(tableData.lower(1));
		int row = table.getRowCount();
		table.setAdditionalData(ADDL_DATA, addlData.lower(1), row -1);
	}

	/**
	 * Runs once the search ends; with rows it focuses the table, selects the first cell and sorts
	 * by column 0.
	 */
	@Override
	public void searchEnded(Object source)
	{
		if (table.getRowCount() > 0)
		{
			table.requestFocus();
			table.selectCellAt(0,0);
			TableSortDescriptor sortDesc = new TableSortDescriptor();
			sortDesc.setSortValue(0, 0);
			table.setSort(sortDesc);
		}
		// Menus are enabled again even when no terminals were found.
		enableMenus(true);
	}

	/**
	 * Enables or disables every File menu item except Exit, so the window can always be closed;
	 * separators return null and are skipped.
	 */
	private void enableMenus(boolean b)
	{
		int m = menus.length;
		for (int i = 0; i < m; i++)
		{
			int n = menus[i].getItemCount();
			for (int j = 0; j < n; j++)
			{
				JMenuItem item = menus[i].getItem(j);
				if (item != null && !item.getText().equals(MENU_EXIT))
					item.setEnabled(b);
			}
		}
	}

	/*
		Returns the row's table data.
	 */
	private EDynArray getCompleteRowData(int row)
	{
		// Row index 0 maps to attribute 1 of the table data.
		EDynArray data = table.getData().get(row + 1);

		return data;
	}

	/**
	 * Builds the extended data that TTY.UPDATE receives: hidden fields 2 to 17 become values 1 to
	 * 16 of attribute 1, and the terminal id in field 1 is left out.
	 */
	private EDynArray getExtendedRowData(int row)
	{
		EDynArray data = new EDynArray();

		EDynArray addlData = table.getAdditionalData(ADDL_DATA, row);
		// A row with no extra data yields an empty block, so every extended value is sent as an
		// empty string.
		addlData = (addlData == null) ? new EDynArray() : addlData.raise(1);
		data.set(1, 1, addlData.toString(2));
		data.set(1, 2, addlData.toString(3));
		data.set(1, 3, addlData.toString(4));
		data.set(1, 4, addlData.toString(5));
		data.set(1, 5, addlData.toString(6));
		data.set(1, 6, addlData.toString(7));
		data.set(1, 7, addlData.toString(8));
		data.set(1, 8, addlData.toString(9));
		data.set(1, 9, addlData.toString(10));
		data.set(1, 10, addlData.toString(11));
		data.set(1, 11, addlData.toString(12));
		data.set(1, 12, addlData.toString(13));
		data.set(1, 13, addlData.toString(14));
		data.set(1, 14, addlData.toString(15));
		data.set(1, 15, addlData.toString(16));
		data.set(1, 16, addlData.toString(17));

		return data;
	}

	/**
	 * Calls the TTY.DELETE subroutine to delete the given terminals
	 */
	private void deleteTerminal(EDynArray termsToDelete) throws SessionException
	{
		// TTY.DELETE takes the list of ids in arg 0 and returns an error message in arg 1.
		EclipseSubroutine sub = new EclipseSubroutine("TTY.DELETE", 2);
		sub.setArg(0, termsToDelete);
		sub.call();

		// A non-empty message becomes a SessionException carrying that message, which saveData
		// catches.
		String errMsg = sub.getArg(1);
		if (errMsg.length() > 0)
		{
			String errorMsg = "Error during call to TTY.DELETE.";
			throw new SessionException(errorMsg + " " + errMsg);
		}
	}

	/**
	 * Updates the given terminals through the TTY.UPDATE subroutine; also used to create new terminals.
	 */
	private void updateTerminals(EDynArray termsToUpdate, EDynArray termsToUpdateExtended) throws SessionException
	{
		// Arg 0 carries the table rows, arg 1 the extended rows in the same order, and arg 3
		// returns the error message.
		EclipseSubroutine sub = new EclipseSubroutine("TTY.UPDATE", 4);
		sub.setArg(0, termsToUpdate);
		sub.setArg(1, termsToUpdateExtended);	//extended terminal data
		sub.setArg(2, true);
		sub.call();

		// Any error text makes the call fail, so callers treat a non-empty message the same as a
		// session error.
		String errMsg = sub.getArg(3);
		if (errMsg.length() > 0)
		{
			String errorMsg = "Error during call to TTY.UPDATE.";
			throw new SessionException(errorMsg + " " + errMsg);
		}
	}


	/**
	 * Does nothing unless the window is dirty; it sends the update first and the deletions second.
	 */
	private void saveData()
	{
		if (changed_flag)
		{
			boolean saveFailed = false;
			// When no row has ever been flagged, the update step is skipped and only the queued
			// deletions are sent.
			EDynArray changedRows = table.getAdditionalData(TABLE_CHANGED_ROWS);
			if (changedRows != null)
			{
				EDynArray updatedTerms = new EDynArray();
				EDynArray updatedExtendedTerms = new EDynArray();

				// Walks every row by index, so rows with true flags are sent in table order, and
				// their data and extended data stay aligned.
				int numRows = table.getRowCount();
				for (int i = 0; i < numRows; i ++)
				{
					EDynArray changedRow = table.getAdditionalData(TABLE_CHANGED_ROWS, i);
					// Only rows whose flag value is true are collected.
					if (changedRow.toBoolean(1))
					{
						EDynArray updatedRow = getCompleteRowData(i);
						EDynArray updatedExtendedRow = getExtendedRowData(i);
						updatedTerms.append(updatedRow);
						updatedExtendedTerms.append(updatedExtendedRow);
					}
				}

				try
				{
					// The flags are cleared only after TTY.UPDATE succeeds, so after a failure the
					// same rows are sent again on the next save.
					updateTerminals(updatedTerms, updatedExtendedTerms);

					// The flags are cleared only after TTY.UPDATE succeeds.
					for (int i = 0; i < numRows; i ++)
						table.setAdditionalData(TABLE_CHANGED_ROWS, false, i);
				}
				catch (SessionException e)
				{
					// A failed update does not stop the deletions below from being sent.
					saveFailed = true;
					String msg = "Error encountered saving terminals";
					EclipseOptionPane.showErrorMessage("saveError", this, msg);
					LOGGER.error(msg, e);
				}
			}

			try
			{
				// Sends deletions only when ids are queued, so a save with only edits makes no
				// TTY.DELETE call.
				if (deleted_terms.dcount(1) > 0)
				{
					deleteTerminal(deleted_terms);
					// The queue is reset only after a successful delete, so failed ids stay queued
					// and are sent again by the next save.
					deleted_terms = new EDynArray();
				}
			}
			catch (SessionException ex)
			{
				String errorMsg = "Error encountered while deleting terminals.";
				saveFailed = true;
				EclipseOptionPane.showErrorMessage("deleteError", this, errorMsg);
				LOGGER.error(errorMsg, ex);
			}

			// This stays set when the update or delete failed.
			changed_flag = saveFailed;
		}
	}

	/**
	 * Routes the table's own insert and delete row actions through the prompted newTerminal and
	 * deleteTerminal flows.
	 */
	private class TerminalTable extends EclipseTable
	{
		public TerminalTable(ViewManager manager, boolean new_del_ok, boolean sort) {
			super(manager, new_del_ok, sort);
		}

		/**
		 * Replaces the inherited row actions so that inserting asks for an id and deleting asks
		 * for confirmation.
		 */
		@Override
		protected void createInsDelActions()
		{
			// Insert goes through newTerminal, so the new id is checked and created on the host.
			insert_row_action = new AbstractAction("Insert Row")
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					newTerminal();
				}

				@Override
				public boolean isEnabled()
				{
					// Enabled state follows the inherited new_ok flag, which is set from the
					// constructor's new_del_ok argument.
					return new_ok;
				}
			};

			// Delete goes through deleteTerminal, so the removed ids are queued for TTY.DELETE at
			// save time.
			delete_row_action = new AbstractAction("Delete Row")
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					deleteTerminal();
				}

				@Override
				public boolean isEnabled()
				{
					return del_ok;
				}
			};
		}
	}
}
