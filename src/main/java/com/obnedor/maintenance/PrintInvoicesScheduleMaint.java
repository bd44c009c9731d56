/*
 * Lists, edits and saves the scheduled invoice-printing phantoms inside a parent
 * MasterPhantomScheduleMaint switcher. Rows are loaded lazily through the MAST.PH.MAINT.DATA.GET
 * subroutine the first time the panel is selected. Per-row queue IDs, hold statuses, selection
 * criteria and printer lists are kept beside the table as keyed additional data, not in visible
 * columns. Cell edits and menu actions set the shared changed flag, and windowCloseAllowed offers
 * save or discard before any action that reloads the table or hands control to the parent. Saving
 * goes through MAST.PH.MAINT.DATA.SAVE, while edit, copy, hold, resume and delete are passed to
 * the parent switcher by queue ID.
 */
package com.obnedor.maintenance;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.Tools;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.orderentry.ar.BatchFTPMaint;
import com.obnedor.reports.AdditionalReportSelection;
import com.obnedor.reports.orders.PrintInvoices;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.EventObject;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.table.TableRowSorter;

/**
 * Display/create Print Invoices phantom schedules.
 */
public class PrintInvoicesScheduleMaint extends Switchable implements ActionListener, TableInputChangeListener, EditabilityVerifier, KeyListener {

	/** Master phantom scheduling parent class */
	private MasterPhantomScheduleMaint parentSwitcher;
	/** Table */
	private EclipseTable table;
	/** Table row sorter */
	private TableRowSorter<EclipseTableModel> sorter;
	/** Filter field */
	private InputField filterField;
	/** Filter panel */
	private JPanel filterPanel;
	/** View manager */
	private DefaultViewManager viewManager;
	/** Validation class for printer ID column */
	private DataValidation printerValidation;
	/** FTP Maintenance panel */
	private BatchFTPMaint ftpMaint;
	/**
	 * Kept as a field so its visibility can follow auth_ok; it is built in
	 * getAdditionalFileMenuItems, not in the constructor.
	 */
	private EMenuItem ftpMenuItem;
	/** Authorization is activated for FTP options*/
	private boolean auth_ok;
	/** Create New Print Inv. Phantom button */
	private EButton createNew;
	/** Data changed */
	private boolean changed;
	/** Data loaded */
	private boolean dataLoaded;
	/** Queue ID */
	private String schedID;
	/** User maintenance level */
	private int level;
	/** Additional data keys */
	private Object[] keys;
	/** Additional data values */
	private Object[] addl_data;
	/** Queue ID Type */
	private static final String Q_IDS = "Queue IDs";
	/** Selection Criteria Type */
	private static final String FITEMS = "Selection Criteria";
	/** Printer Info Type */
	private static final String PRINTER_INFO = "Printer Info";
	/** Phantom Parameter Form */
	private static final String FORM = "INVOICE";
	/** Class Name */
	private static final String CLASS_NAME = PrintInvoicesScheduleMaint.class.getName();
	/** Logger */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	/** Report Title Column */
	private static final int RPT_TITLE_COL = 0;
	/** Branches Column */
	private static final int BR_COL = 1;
	/** Invoice Select Code Column */
	private static final int INV_SEL_CODE_COL = 2;
	/** Bill-To/Ship-To Column */
	private static final int BT_ST_COL = 3;
	/** Ship Date Cutoff Column */
	private static final int SD_CUTOFF_COL = 4;
	/** Batch ID Column */
	private static final int BATCH_ID_COL = 5;
	/** Print Select Branch Column */
	private static final int SEL_BR_COL = 6;
	/** Sort By Column */
	private static final int SORT_BY_COL = 7;
	/** Send Via FTP Column */
	private static final int VIA_FTP_COL = 8;
	/** Invoice Message Column */
	private static final int INV_MSG_COL = 9;
	/** Queue ID Column */
	private static final int Q_ID_COL = 10;
	/** Next Printing Date Column */
	private static final int NEXT_DT_COL = 11;
	/** Next Printing Time Column */
	private static final int NEXT_TM_COL = 12;
	/** User ID Column */
	private static final int USER_COL = 13;
	/** Program Column */
	private static final int PROGRAM_COL = 14;
	/** Printer Location Column */
	private static final int PTR_LOC_COL = 15;
	/** Printer Column */
	private static final int PRINTER_COL = 16;
	/** Phantom Status */
	private static final String PH_STATUS = "Phantom Status";
	/** Tooltip Warning */
	private static final String TOOLTIP_WARNING = "Phantom is currently on hold.";
	/** ErrWarn Image */
	private static Image errWarnImage;

	/**
	 * Constructor.
	 * @param parentSwitcher parent Switcher
	 */
	public PrintInvoicesScheduleMaint(MasterPhantomScheduleMaint parentSwitcher) {
		// Initialize variables
		this.parentSwitcher = parentSwitcher;
		// Both flags start false, so the first wasSelected call loads data and no save prompt
		// appears before the user edits anything.
		changed = false;
		dataLoaded = false;
		// Read once here and before createTable, which depends on it to decide whether the FTP
		// column is shown and editable. saveData and the FTP menu item also depend on it.
		auth_ok = AddOnProducts.isAddOnEnabled(43);
		// Compared in checkLevel: below 2 allows no edits, 2 or 3 allows only the user's own
		// schedules, and 4 or more allows any schedule.
		level = Authorization.getLevel("PHANTOM.EDIT");
		// Static, so every instance and every renderer shares whichever image was loaded last.
		errWarnImage = ImageLoader.getImage("error_warn.png");

		// Must run before the layout code below, because it creates filterPanel and table.
		createTable();
		createNew = new EButton("create_new", "Create New", 'N', this);
		JPanel p = new JPanel(new BorderLayout());
		p.add(createNew, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(filterPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	@Override
	protected void wasSelected() {
		// Data is fetched only on the first selection. Later selections keep what the table holds,
		// including unsaved edits.
		if (!dataLoaded) {
			getPrintInvoicePhantoms();
			dataLoaded = true;
			table.requestFocus();
		}
	}

	@Override
	protected boolean willBeDeselected() {
		// Switching away uses the same save or discard prompt. A cancel, or a save that fails,
		// gives false here.
		return windowCloseAllowed();
	}

	/**
	 * Sets the extra menu options related to the Phantom Shedule.
	 * @return JMenuItem the additional menu item
	 */
	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() {
		// Each item's text matches a command string tested in actionPerformed, which is how this
		// panel routes the clicks it listens for.
		EMenuItem[] items = new EMenuItem[3];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);

		items[1] = new EMenuItem("Fax Data Setup");
		items[1].setMnemonic('D');
		items[1].addActionListener(this);

		ftpMenuItem = new EMenuItem("FTP Info");
		ftpMenuItem.setMnemonic('F');
		ftpMenuItem.addActionListener(this);
		items[2] = ftpMenuItem;

		// When not authorized, the FTP item is still created and wired, and is only hidden.
		ftpMenuItem.setVisible(auth_ok);
		return items;
	}

	/**
	 * Adds the Selection and Schedule EMenus to the standard options.
	 * @return EMenu array include the created EMenu
	 */
	@Override
	protected EMenu[] getExternalMenus() {
		// As with the file menu, each item label doubles as the command string that
		// actionPerformed dispatches on.
		EMenu[] addl_menu = new EMenu[2];
		addl_menu[0] = new EMenu("Selection");
		addl_menu[0].setMnemonic('S');
		addl_menu[0].addItem("Select Criteria", 108, 108, this);
		addl_menu[0].addItem("Clear Selection", KeyEvent.VK_C, 0, this);

		addl_menu[1] = new EMenu("Schedule");
		addl_menu[1].setMnemonic('h');
		addl_menu[1].addItem("Edit Schedule", KeyEvent.VK_E, KeyEvent.VK_E, this);
		addl_menu[1].addItem("Copy Schedule", KeyEvent.VK_P, KeyEvent.VK_P, this);
		addl_menu[1].addItem("Delete Schedule", KeyEvent.VK_D, KeyEvent.VK_D, this);
		addl_menu[1].addSeparator();
		addl_menu[1].addItem("Put On Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
		addl_menu[1].addItem("Resume Schedule", KeyEvent.VK_R, KeyEvent.VK_R, this);

		return addl_menu;
	}

	/**
	 * Creates the table, filter panel, and filter field.
	 */
	public void createTable() {
		// Time
		// --------
		Validation time = new TimeValidation();

		// User
		// ----
		Validation user = new Validation("F:INITIALS", "MCU");

		// Printer
		// --------
		printerValidation = new DataValidation("");

		// Each array index must equal the matching *_COL constant, because views, editors,
		// renderers and saveData all address columns by those constants.
		EclipseTableColumn[] cols = new EclipseTableColumn[17];
		cols[0] = TableColumnFactory.createInputTableColumn("Title", null, -1, false, false, true, 30);
		cols[1] = TableColumnFactory.createBranchColumn("Branch/Terr", true, 15, true, false, 15);
		cols[2] = TableColumnFactory.createInputTableColumn("Invoice Select Code", new ControlValidation("VALID.SEL.CODES"), -1, true, false, true, 20);
		cols[3] = TableColumnFactory.createInputTableColumn("Bill-To/Ship-To", new DataValidation(",Bill-To,Ship-To"), -1, true, false, true, 15);
		cols[4] = TableColumnFactory.createDateColumn("Ship Date Cutoff", true, 15, 15, 15, 0 ,true);
		cols[5] = TableColumnFactory.createInputTableColumn("Batch ID", new Validation("", "MCU"), -1, true, false, 15, "Multiple Batch IDs", "");
		cols[6] = TableColumnFactory.createInputTableColumn("Selecting Branch", new DataValidation(",Shipping,Pricing"), -1, true, false, true, 20);
		cols[7] = TableColumnFactory.createInputTableColumn("Sort By", new DataValidation(",Zip,Customer Name,Customer Sort By"), -1, true, false, true, 15);
		// The editability argument is auth_ok, so the Send via FTP column can be edited only when
		// FTP options are enabled.
		cols[8] = TableColumnFactory.createInputTableColumn("Send via FTP", new YNValidation(), -1, true, false, auth_ok, 10, -1, -1, SwingConstants.CENTER);
		// Invoice messages are not typed into the cell. The custom editor opens a dialog, and the
		// cell shows a note icon.
		cols[9] = new EclipseTableColumn("Invoice Message", new DetailNoteCellEditor(),
																						new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")),
																						null, true, 10);

		// Queue IDs used by the code are read from the Q_IDS additional data, not from this
		// column.
		cols[10] = com.obnedor.table.TableColumnFactory.createReadOnlyColumn("Queue ID", false, 30);
		cols[11] = TableColumnFactory.createDateColumn("Next Date", true, 6);
		cols[12] = TableColumnFactory.createInputTableColumn("Next Time", time, -1, false, false, true, 6);
		cols[13] = TableColumnFactory.createInputTableColumn("User ID", user, -1, false, false, true, 10);
		cols[14] = TableColumnFactory.createReadOnlyColumn("Program", false, 15);

		// The Program column gets the renderer that overlays the hold image.
		cols[14].setCellRenderer(new PrintInvoicesScheduleMaintCellRenderer());

		// The location validation is shared with the parent. The printer validation is a single
		// instance whose list is reloaded per row, because the valid printers depend on that row's
		// location.
		cols[15] = TableColumnFactory.createInputTableColumn("Location", parentSwitcher.getPtrLocValidation(), -1, false, false, true, 20);
		cols[16] = TableColumnFactory.createInputTableColumn("Printer", printerValidation, -1, false, false, true, 20);

		// Determine if schedule is on hold
		EToolTipCondition condition = new EToolTipCondition("warnStatus", PH_STATUS);
		// The tooltip appears when the row's PH_STATUS data is exactly "1", the same test the
		// renderer uses for the hold icon.
		condition.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
		cols[14].addToolTipCondition(condition);

		TableView[] views = new TableView[2];
		// Without FTP authority, the first view leaves out the FTP column.
		if (auth_ok)
			views[0] = new TableView("Driver Parameters", new int[] {RPT_TITLE_COL, BR_COL, INV_SEL_CODE_COL, BT_ST_COL,
																															 SD_CUTOFF_COL, BATCH_ID_COL, SEL_BR_COL, SORT_BY_COL, VIA_FTP_COL, INV_MSG_COL});
		else
			views[0] = new TableView("Driver Parameters", new int[] {RPT_TITLE_COL, BR_COL, INV_SEL_CODE_COL, BT_ST_COL,
																															 SD_CUTOFF_COL, BATCH_ID_COL, SEL_BR_COL, SORT_BY_COL, INV_MSG_COL});

		views[1] = new TableView("Schedule", new int[] {NEXT_DT_COL, NEXT_TM_COL, USER_COL, PROGRAM_COL, PTR_LOC_COL, PRINTER_COL});

		viewManager = new DefaultViewManager(cols, views, parentSwitcher);

		// Create table
		table = new EclipseTable(viewManager, false, false, true, false);
		// This panel receives cell-change events and the editability check, which it uses to
		// reload printer choices before the printer cell is edited.
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setToolTipEnabled(true);
		table.setEnterToTabMap();
		table.setHelpID("printInvoicesTable");

		// The key listener is attached to the editor component, so in keyReleased the event source
		// is that editor. This is what makes the cast to DefaultInputEditor valid.
		filterField = new InputField("title", null, -1, true);
		filterField.setPreferredWidth(60);
		filterField.getEditor().getEditorComponent().addKeyListener(this);

		// Create filter panel
		filterPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Filter Report Title");
		label.setForeground(Color.blue);
		filterPanel.add(label, BorderLayout.WEST);
		filterPanel.add(filterField, BorderLayout.CENTER);
		filterPanel.setBorder(BorderFactory.createTitledBorder(""));

		EclipseTableModel model = (EclipseTableModel) table.getModel();
		// Once sorting and filtering apply, view row indices differ from model indices, so the
		// code converts selected rows with convertRowIndexToModel before reading data.
		sorter = new TableRowSorter<EclipseTableModel>(model);
		table.setRowSorter(sorter);

		// Hides the column as well as leaving it out of the view when FTP options are not enabled.
		if (!auth_ok)
			cols[VIA_FTP_COL].hide();

		// The right-click menu repeats the Schedule menu commands without shortcut keys, and its
		// items route through the same actionPerformed.
		EMenu schedule = new EMenu("Schedule", parentSwitcher);
		schedule.addItem("Edit Schedule", 0, 0, this);
		schedule.addItem("Copy Schedule", 0, 0, this);
		schedule.addItem("Delete Schedule", 0, 0, this);
		schedule.addSeparator();
		schedule.addItem("Put On Hold", 0, 0, this);
		schedule.addItem("Resume Schedule", 0, 0, this);
		table.addPopupItem(schedule);
	}

	/**
	 * Gets report phantom data.
	 */
	public void getPrintInvoicePhantoms() {
		// Default empty arrays, replaced only when the subroutine reports no error.
		EDynArray data = new EDynArray();
		EDynArray qIds = new EDynArray();
		EDynArray statuses = new EDynArray();
		EDynArray fitems = new EDynArray();
		EDynArray printers = new EDynArray();

		try {
			// Create subroutine
			EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.GET", 8);
			subr.setArg(0, getPhantomRoutine());
			subr.call();
	
			String errMsg = subr.getArg(7);
	
			// On a reported error the table is left untouched and the message is shown and logged.
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR", getContentPane(), errMsg);
				LOGGER.error(errMsg);
			} else {
				data = new EDynArray(subr.getArg(1));
				qIds = new EDynArray(subr.getArg(2));
				statuses = new EDynArray(subr.getArg(3));
				fitems = new EDynArray(subr.getArg(4));
				printers = new EDynArray(subr.getArg(5));
				// The keys and addl_data arrays are parallel: the name at index i labels the array
				// at index i, and later getAdditionalData calls use these names.
				keys = new Object[] {Q_IDS, PH_STATUS, FITEMS, PRINTER_INFO};
				addl_data = new Object[] {qIds, statuses, fitems, printers};
				table.setData(data, true, keys, addl_data);
			}
		} catch (Exception e) {
			// Any exception, including one from the subroutine call, is reported the same way and
			// leaves the table as it was.
			EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR", getContentPane(), "Error loading phantom schedule data: " + e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Edits a row.
	 */
	protected void editSchedule() {
		// Editing acts on one selected row. Unlike copy, an empty selection gives an error
		// message.
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("select_error", parentSwitcher, "Please select a row");
			return;
		}
		int modRow = table.convertRowIndexToModel(row);

		// Authority is checked before the save prompt, so an unauthorized user is never asked to
		// save.
		if (!checkLevel(modRow)) {
			String name = table.getIDValueAt(modRow, PROGRAM_COL);
			String mess = "You do not have the authority to edit \"" + name + "\"!";
			EclipseOptionPane.showErrorMessage("editSchedule", parentSwitcher, mess);
		} else {
			// Pending edits are saved or discarded before the parent takes over with this row's
			// queue ID.
			if (!windowCloseAllowed())
				return;

			schedID = table.getAdditionalData(Q_IDS, modRow).toString();
			parentSwitcher.displayScheduler(schedID);
		}
	}

	/**
	 * Key typed.
	 */
	@Override
	public void keyTyped(KeyEvent e) {

	}

	/**
	 * Presses key.
	 */
	@Override
	public void keyPressed(KeyEvent e) {

	}

	/**
	 * Filters the table by report title.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		// The source is always the filter field's editor, because that is the only component this
		// listener is added to.
		String text = ((DefaultInputEditor) e.getSource()).getText();

		RowFilter<EclipseTableModel, Object> titleFilter = null;
		// If current expression doesn't parse, don't update.
		try {
			//case-insensitive
			titleFilter = RowFilter.regexFilter("(?i)" + text, RPT_TITLE_COL);
		} catch (PatternSyntaxException ex) {
			return;
		}

		sorter.setRowFilter(titleFilter);
	}

	/**
	 * Handles menu item events.
	 * @param evt  the event that took place
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands come from the menus, the popup and the Create New button, and are matched by
		// their text.
		String cmd = evt.getActionCommand();

		if (cmd.equals("Save")) {
			saveData();

		} else if (cmd.equals("Edit Schedule")) {
			editSchedule();

		} else if (cmd.equals("Create New")) {
			// The prompt comes first because the reload after the dialog would otherwise drop
			// unsaved edits.
			if (!windowCloseAllowed())
				return;

			PrintInvoices prtDialog = new PrintInvoices();
			EclipseWindowController.showDialog(parentSwitcher, prtDialog, true, true);
			// The table is reloaded whatever the dialog returns, so a newly created phantom
			// appears.
			getPrintInvoicePhantoms();

		} else if (cmd.equals("Put On Hold")) {
			putOnHold();

		} else if (cmd.equals("Resume Schedule")) {
			resumeSchedule();

		} else if (cmd.equals("Copy Schedule")) {
			// An empty selection is ignored silently here, unlike editSchedule.
			int row = table.getSelectedRow();

			if (row < 0)
				return;

			if (!windowCloseAllowed())
				return;

			// Handles the copying of a schedule in the parent class
			int modRow = table.convertRowIndexToModel(row);
			String qId = table.getAdditionalData(Q_IDS, modRow).toString();
			parentSwitcher.copySchedule(qId);

		} else if (cmd.equals("Delete Schedule")) {
			deleteItem();

		} else if (cmd.equals("FTP Info")) {
			doFTP();

		} else if (cmd.equals("Fax Data Setup")) {
			setupFaxData();

		} else if (cmd.equals("Select Criteria")) {
			int row = table.getSelectedRow();

			if (row < 0)
				return;

			int modRow = table.convertRowIndexToModel(row);

			// The row's current criteria seed the dialog. Any return value other than "0" replaces
			// them and marks the data changed, to be sent on the next save.
			EDynArray selection_criteria = table.getAdditionalData(FITEMS, modRow);
			AdditionalReportSelection ars = new AdditionalReportSelection(getTitle(), "S", selection_criteria);
			EclipseWindowController.showDialog(parentSwitcher, ars, true);

			if (!ars.getReturnValue().equals("0")) {
				table.setAdditionalData(FITEMS, ars.getSelectionCriteria(), modRow);
				changed = true;
			}

		} else if (cmd.equals("Clear Selection")) {
			int row = table.getSelectedRow();

			if (row < 0)
				return;

			int modRow = table.convertRowIndexToModel(row);
			// Clearing stores an empty value for the row's criteria. Nothing is written until the
			// next save.
			table.setAdditionalData(FITEMS, "", modRow);
			changed = true;
		}
	}

	/**
	 * Called when user enters value in cell to determine if value was changed.
	 * @param e  the even object with the location of the change
	 */
	@Override
	public void inputValueChanged(TableInputChangeEvent e) {
		// Location and printer columns have follow-up effects. Every other column only marks the
		// data changed.
		int row = e.getRow();
		int col = e.getColumn();
		String oldVal = e.getOldID();

		// Location Column
		if (col == PTR_LOC_COL) {
			// The new location is looked up with the INVOICE form to get the printers allowed
			// there.
			String location = table.getDisplayValueAt(row, col);
			EDynArray printerInfo = parentSwitcher.getPrintersForLocation(location, FORM);

			// If nothing is left after trimming the delimiter, the location has no printers. The
			// old location is restored and the method returns before changed is set.
			String printerTest = Tools.trim(printerInfo, '\u00fe');
			if (printerTest.equals("")) {
				EclipseOptionPane.showErrorMessage("no_valid_printers_error", parentSwitcher, "No printers available for your selected location.");
				table.setDisplayValueAt(oldVal, row, col, false);
				table.selectCellAt(row, PTR_LOC_COL);
				return;
			}

			// Set Printer Validation
			EDynArray printerIDs = printerInfo.get(1);
			EDynArray printers = printerInfo.get(2);
			printerValidation.setDataList(printerIDs, printers);

			// Store to Additional Data
			printerInfo = printerInfo.lower(1);
			int modRow = table.convertRowIndexToModel(row);
			table.setAdditionalData(PRINTER_INFO, printerInfo, modRow);

			// Clear Printer
			table.setIDValueAt("", modRow, PRINTER_COL, false);
			table.setDisplayValueAt("", modRow, PRINTER_COL, false);
			table.setValueAt("", row, PRINTER_COL);

		} else if (col == PRINTER_COL) {
			// An empty printer ID returns early without marking the data changed.
			String newVal = e.getNewID();
			if (newVal.equals(""))
				return;

			// Only the text before the first "." is kept as the ID, so "P12.LASER" becomes "P12".
			String ptrId = Tools.field(newVal, ".", 1);
			// The name is read from attribute 9 of the PRINT.PORT record. If no record is found
			// the cell keeps what was entered. An empty name is shown as "UNKNOWN".
			EDynArray printer = Tools.readRecord("PRINT.PORT", ptrId, 9);

			if (null == printer || printer.equals(""))
				return;

			String printerName = printer.toString();
			if(printerName.equals(""))
				printerName = "UNKNOWN";

			int modRow = table.convertRowIndexToModel(row);
			table.setIDValueAt(ptrId, modRow, col, false);
			table.setDisplayValueAt(printerName, modRow, col, false);
		}
		changed = true;
	}

	/**
	* Verifies the row/column is editable.
	*  @param row the row
	*  @param col the column
	*  @return editable true/false
	*/
	@Override
	public boolean verifyEditability(int row, int col) {
		// Every cell is editable. The check is used only to load the printer list for this row
		// before its printer cell opens.
		if (col == PRINTER_COL)
			setPrinterValidation(row);

		return true;
	}

	/**
	 * Sets printer validation for the current row.
	 * @param row row
	 */
	public void setPrinterValidation(int row) {
		// This is the reverse of inputValueChanged: the stored row list is raised back, then field
		// 1 gives the IDs and field 2 the names. Rows never relocated use the printer info from
		// the last load.
		int modRow = table.convertRowIndexToModel(row);
		EDynArray printerInfo = table.getAdditionalData(PRINTER_INFO, modRow);
		printerInfo = printerInfo.raise(1);
		EDynArray printerIDs = new EDynArray(printerInfo.get(1));
		EDynArray printers = new EDynArray(printerInfo.get(2));
		printerValidation.setDataList(printerIDs, printers);
	}

	/**
	 * Returns the phantom routine.
	 * @return the phantom routine
	 */
	private String getPhantomRoutine() {
		// The same routine name is passed to both the load and the save subroutines.
		return "BATCH.PHR.INVOICES";
	}

	/**
	 * Return title.
	 * @return title
	 */
	@Override
	public String getTitle() {
		return "Master Phantom Schedule Maintenance - Print Invoices";
	}

	/**
	 * Verifies window can be closed.
	 * @return closable true/false
	 */
	@Override
	public boolean windowCloseAllowed() {
		// Yes saves only if required fields pass, and blocks if saveData leaves changed set, which
		// happens after an exception. No reloads from the server to discard edits. Cancel blocks.
		// Any other answer falls through to true.
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog", parentSwitcher, "Do you want to save your changes before continuing?");

			// Yes
			if (ans == EclipseOptionPane.YES_OPTION) {
				// Verify required fields
				if (!checkRequiredFields())
					return false;

				saveData();
				if (changed)
					return false;
			// No
			} else if (ans == EclipseOptionPane.NO_OPTION) {
				getPrintInvoicePhantoms();
				changed = false;
				return true;
			// Cancel
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Schedule has been updated.  Refresh table.
	 */
	public void scheduleUpdated() {
		// Reloads without a save prompt, so any unsaved edits are replaced by the server data.
		getPrintInvoicePhantoms();
	}

	/**
	 * Saves data.
	 */
	protected void saveData() {

		// Verify required fields
		if (!checkRequiredFields())
			return;

		// Builds one record per row. Fields 1 to 8 and 12 to 16 come from the columns, and field 9
		// only with FTP authority. Fields 10 and 11 are not set: queue IDs go as argument 2, and
		// invoice messages are written by editDetailNotes. The branch uses the display value and
		// the other fields use IDs.
		EDynArray tData = new EDynArray();
		// The count comes from the full table data, so rows hidden by the title filter are still
		// saved.
		int rowCnt = Tools.dcount(table.getData(), '\u00fe');

		for (int i = 0; i < rowCnt; i++) {
			tData.set(i + 1, 1, table.getIDValueAt(i, RPT_TITLE_COL));
			tData.set(i + 1, 2, table.getDisplayValueAt(i, BR_COL));
			tData.set(i + 1, 3, table.getIDValueAt(i, INV_SEL_CODE_COL));
			tData.set(i + 1, 4, table.getIDValueAt(i, BT_ST_COL));
			tData.set(i + 1, 5, table.getIDValueAt(i, SD_CUTOFF_COL));
			tData.set(i + 1, 6, table.getIDValueAt(i, BATCH_ID_COL));
			tData.set(i + 1, 7, table.getIDValueAt(i, SEL_BR_COL));
			tData.set(i + 1, 8, table.getIDValueAt(i, SORT_BY_COL));
			if (auth_ok) {
				tData.set(i + 1, 9, table.getIDValueAt(i, VIA_FTP_COL));
			}
			tData.set(i + 1, 12, table.getIDValueAt(i, NEXT_DT_COL));
			tData.set(i + 1, 13, table.getIDValueAt(i, NEXT_TM_COL));
			tData.set(i + 1, 14, table.getIDValueAt(i, USER_COL));
			tData.set(i + 1, 15, table.getIDValueAt(i, PTR_LOC_COL));
			tData.set(i + 1, 16, table.getIDValueAt(i, PRINTER_COL));
		}

		try {
			// Create subroutine
			EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.SAVE", 6);
			subr.setArg(0, getPhantomRoutine());
			subr.setArg(1, tData);
			subr.setArg(2, table.getAdditionalData(Q_IDS));
			subr.setArg(3, table.getAdditionalData(FITEMS));
			subr.call();
	
			String errMsg = subr.getArg(5);
	
			// After a reported error the table is reloaded from the server and changed is cleared,
			// so the rejected edits are dropped.
			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR", getContentPane(), errMsg);
				LOGGER.error(errMsg);
				getPrintInvoicePhantoms();
			}
	
			changed = false;
		} catch (Exception e) {
			// An exception leaves changed set, which makes the Yes path of windowCloseAllowed
			// refuse to continue.
			EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR", getContentPane(), "Error saving phantom schedule data: " + e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Verifies the user has the authority to edit a schedule.
	 * @param row row to be checked
	 * @return has authority true/false
	 */
	protected boolean checkLevel(int row) {
		// For example, level 3 passes only when the row's user equals the session user, level 4
		// passes for any row, and level 1 always fails.
		String owner = table.getIDValueAt(row, USER_COL);

		if ((level >= 2) && (level >= 4 || owner.equals(EclipseSession.getUserID())))
			return true;
		else
			return false;
	}

	/**
	 * Verifies all the required fields are filled in.
	 * @return filled in completely true/false
	 */
	@Override
	public boolean checkRequiredFields() {
		// Stops at the first row without a printer ID, shows a single message and reports failure.
		int rowCnt = Tools.dcount(table.getData(), '\u00fe');

		for (int i = 0; i < rowCnt; i++) {
			String printer = table.getIDValueAt(i, PRINTER_COL);
			if (printer.equals("")) {
				EclipseOptionPane.showErrorMessage("printer_required", parentSwitcher, "Print Invoice phantom requires a printer to be selected.");
				return false;
			}
		}

		return true;
	}

	/**
	 * Puts selected schedules on hold.
	 */
	protected void putOnHold() {
		// ids, keys and values are parallel lists appended together. This local keys hides the
		// keys field.
		int[] rows = table.getSelectedRows();
		EDynArray ids = new EDynArray();
		EDynArray keys = new EDynArray();
		EDynArray values = new EDynArray();

		if (rows.length <= 0)
			return;

		// Pending edits are saved or discarded before the parent receives the update.
		if (!windowCloseAllowed())
			return;

		// for each selected row
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);
			// Rows the user may not edit get a message and are skipped. The rest are still sent.
			if (checkLevel(modRow)) {
				ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
				keys.set(-1, "14");
				values.set(-1, "1");

			} else {
				String name = table.getIDValueAt(modRow, SD_CUTOFF_COL);
				String mess = "You are not authorized to edit \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("putOnHold", getContentPane(), mess);
			}
		}

		// The parent is called even when every row was skipped and ids is empty. The false flag
		// distinguishes this from deleteItem's call.
		parentSwitcher.update(ids, keys, values, false);
	}

	/**
	 * Resumes selected schedules.
	 */
	protected void resumeSchedule() {
		int[] rows = table.getSelectedRows();
		EDynArray ids = new EDynArray();
		EDynArray keys = new EDynArray();
		EDynArray values = new EDynArray();

		if (rows.length <= 0)
			return;

		if (!windowCloseAllowed())
			return;

		// for each selected row
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);
			if (checkLevel(modRow)) {
				ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
				keys.set(-1, "14");
				// Same key as putOnHold but an empty value, which clears the value that putOnHold
				// writes.
				values.set(-1, "");

			} else {
				String name = table.getIDValueAt(modRow, SD_CUTOFF_COL);
				String mess = "You are not authorized to edit \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("resumeSchedule", getContentPane(), mess);
			}
		}

		parentSwitcher.update(ids, keys, values, false);
	}

	/**
	 * Edits the invoice fax data control record.
	 */
	protected void setupFaxData() {

		EDynArray drpt = new EDynArray();
		// When the record is missing, defaults are filled in fields 3 to 5. Fields 1, 2, 9 and 10
		// are overwritten on every call, with field 10 set to the current user.
		EDynArray fax_data = Tools.readControlRecord("", "INV.FAX.DATA", true);

		if (fax_data == null) {
			// Create defaults
			fax_data = new EDynArray();
			fax_data.set(1, 3, "Accounts Payable");
			fax_data.set(1, 4, "Accounts Receivable");
			fax_data.set(1, 5, "Invoice");
		}

		fax_data.set(1, 1, "999-999-9999");
		fax_data.set(1, 2, "");
		fax_data.set(1, 9, "");
		fax_data.set(1, 10, EclipseSession.getUserID());

		// FaxMemoSetup reads the fax data from field 29 of the report array.
		drpt.set(29, fax_data);
		FaxMemoSetup fax_memo = new FaxMemoSetup(drpt, false, true, false);
		fax_memo.setAllowSavingOnly(true);

		String _response = EclipseWindowController.showDialog(parentSwitcher, fax_memo, true);
		EDynArray f_data = fax_memo.getFaxOptions();

		// The record is written only when the dialog returns "OK". Otherwise the edited options
		// are discarded.
		if (_response.equals("OK"))
			Tools.writeRecord("CONTROL", "INV.FAX.DATA", f_data);
	}

	/**
	 * Creates FTP Maintenance panel.
	 */
	protected void doFTP() {
		// Created once and then reused, so values entered stay in the panel between openings.
		if (ftpMaint == null) {
			ftpMaint = new BatchFTPMaint(parentSwitcher, "BATCH.INV", null, null);
			ftpMaint.setFTPSource("CONTROL", "BATCH.INV.FTP.INFO");
		}

		int res = EclipseOptionPane.showConfirmDialog("FTPInfo", parentSwitcher, ftpMaint, "FTP Options", EclipseOptionPane.OK_CANCEL_OPTION);
		// Any result other than Cancel triggers the save.
		if (res != EclipseOptionPane.CANCEL_OPTION)
			ftpMaint.saveRequired();
	}

	/**
	 * Deletes selected schedules.
	 */
	protected void deleteItem() {
		// Each authorized row is confirmed separately. No skips that row, and Cancel returns
		// before the parent is called, so rows already confirmed are not deleted either.
		int[] rows = table.getSelectedRows();
		EDynArray ids = new EDynArray();

		if (rows.length <= 0)
			return;

		if (!windowCloseAllowed())
			return;

		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);
			String name = table.getIDValueAt(modRow, RPT_TITLE_COL);
			String id = table.getAdditionalData(Q_IDS, modRow).toString();

			if (!checkLevel(modRow)) {
				String mess = "You do not have the authority to delete \"" + name + "\"!";
				EclipseOptionPane.showErrorMessage("deleteItem1", parentSwitcher, mess);

			} else {
				String mess = "Delete \"" + name + "\"?";
				int result = EclipseOptionPane.showConfirmDialog("deleteItem2", parentSwitcher, mess, getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

				// Cancel
				if (result == EclipseOptionPane.CANCEL_OPTION)
					return;
				// Yes
				else if (result == EclipseOptionPane.YES_OPTION) {
					ids.set(-1, id);
				}
			}
		}

		// Deletion needs only the IDs, so keys and values are empty and the true flag is set.
		parentSwitcher.update(ids, "", "", true);
	}

	/**
	 * Swing reuses one renderer component per cell paint, so hasHoldImg, set while preparing a
	 * cell, is read by paint for that same cell straight after.
	 */
	public class PrintInvoicesScheduleMaintCellRenderer  extends EclipseDisplayRenderer implements ImageObserver {

		private boolean hasHoldImg = false;

		@Override
		public Component getTableCellRendererComponent(JTable jtable, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
			// Reset first so a held row's flag never carries over to the next cell painted.
			hasHoldImg = false;
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			int modCol = table.convertColumnIndexToModel(col);
			int modRow = table.convertRowIndexToModel(row);

			switch (modCol) {

			case PROGRAM_COL :
				// A row counts as held only if its status passes uniBoolean and is exactly "1".
				if (Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(PH_STATUS, modRow))) {
					if (((EclipseTable) jtable).getAdditionalData(PH_STATUS, modRow).toString().equals("1"))
						hasHoldImg = true;
					else
						hasHoldImg = false;
				}
				break;
			} // end switch
			return this;
		}

		/**
		 * Draw the Image on top of the normal cell rendering
		 */
		@Override
		public void paint(Graphics g) {
			super.paint(g);
			int modCol = table.convertColumnIndexToModel(col);

			switch (modCol) {

			case PROGRAM_COL :
				if (hasHoldImg)
					drawImageInCellRight(errWarnImage, g, this);
				break;
			} // end switch
		}

		private EDynArray disp_value = new EDynArray();
	} // end class


	/**
	 * Places the image 20 pixels from the right edge and centres it vertically. For a cell 120
	 * wide and 18 high with an 11-pixel image: x = 100 and y = 7 − 3 = 4, using integer division.
	 */
	private void drawImageInCellRight(Image img, Graphics g, JComponent comp) {
		int h = img.getHeight(comp);
		int x = 20;
		int y = (comp.getHeight() - h) - ((comp.getHeight() - h) / 2);
		x = comp.getWidth() - x;
		g.drawImage(img, x, y, comp);
	}

	/**
	 * Cell editor that opens a dialog to edit the invoice message.
	 */
	private class DetailNoteCellEditor extends DefaultCellEditor implements Runnable {
		/**
		 * The row of the cell being edited.
		 */
		private int row;

		/**
		 * The value of the cell being edited.
		 */
		private String value;

		/**
		 * Create a new non-editable editor
		 *
		 */
		public DetailNoteCellEditor() {
			// The text field cannot be typed into; the actual edit happens in the dialog opened by
			// run.
			super(new JTextField("Editing..."));
			((JTextField) editorComponent).setEditable(false);
		}

		/**
		 * Store the row of the edited cell to get the text
		 *
		 * @param table the table the cells are in
		 * @param value the contents of the cell
		 * @param isSelected was the cell selected
		 * @param row the row of the cell
		 * @param col the col of the cell
		 * @return the component that will be used to edit the cell contents
		 */
		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			// This is a view row, converted to a model row when the value is read back.
			this.row = row;
			this.value = (String) value;
			return editorComponent;
		}

		/**
		 * Returns the current message value.
		 * @return the contents of the cell being edited
		 */
		@Override
		public Object getCellEditorValue() {
			// The value is reread from the table, which editDetailNotes has already updated. The
			// table therefore receives the display form with value marks replaced by spaces, not
			// the raw dialog text.
			refreshCellEditorValue();
			return value;
		}

		public void refreshCellEditorValue() {
			String newMessageValue = table.getIDValueAt(table.convertRowIndexToModel(row), INV_MSG_COL);
			if (newMessageValue != null)
				value = newMessageValue;
		}

		/**
		 * Initiate editing.
		 *
		 * @return true if editing can start
		 */
		@Override
		public boolean isCellEditable(EventObject evt) {
			// Only mouse click, press or release events, or an action named "A/P Note", start
			// editing. Keystrokes do not.
			boolean mouseCellEvent = false;
			if (evt instanceof MouseEvent) {
				int mouseValue = ((MouseEvent) evt).getID();
				if (mouseValue == MouseEvent.MOUSE_CLICKED || mouseValue == MouseEvent.MOUSE_PRESSED ||
						mouseValue == MouseEvent.MOUSE_RELEASED)
					mouseCellEvent = true;
			}
			boolean actionCellEvent = (evt instanceof ActionEvent) && ((ActionEvent) evt).getActionCommand().equals("A/P Note");
			return mouseCellEvent || actionCellEvent;
		}

		/**
		 * Keep editing true once it has started.
		 *
		 * @return true so that the text box value can be edited
		 */
		@Override
		public boolean shouldSelectCell(EventObject evt) {
			// The dialog runs here, on the calling thread, before selection proceeds. Runnable is
			// used only for its run method.
			if (isCellEditable(evt))
				run();
			return true;
		}

		/**
		 * Launch the TEXT BOX window and get the value that is set there.
		 */
		@Override
		public void run() {
			value = editDetailNotes();
			// Stopping the edit makes the table fetch getCellEditorValue and end the editing
			// session.
			fireEditingStopped();
		}
	}

	/**
	 * Cancel returns an empty string and changes nothing. Otherwise the message is written at once
	 * to the INVOICE.MESSAGE control record of each branch in the row's Branch/Terr. This does not
	 * wait for Save and does not set changed. The raw dialog text, value marks included, is
	 * returned.
	 */
	protected String editDetailNotes() {
		int row = table.convertRowIndexToModel(table.getSelectedRow());
		String newInvMsgValue = "";
		String invMsg = table.getIDValueAt(row, INV_MSG_COL).trim();

		TextAreaDialog messageWindow = new TextAreaDialog("InvoiceMessage", "Invoice Message", 5, 70, false);
		messageWindow.setID(invMsg);
		String result = EclipseWindowController.showDialog(parentSwitcher, messageWindow, true);

		boolean abortChanges = result.equals("Cancel");

		if (!abortChanges) {
			newInvMsgValue = messageWindow.getID();

			// save it to the control record
			String br = table.getDisplayValueAt(row, BR_COL);
			String terrType = "1";
			// The row's branch or territory is expanded into a branch list. If it yields two
			// branches, two control records get the same text.
			EDynArray brs = Tools.getBranches(br, terrType, false);
			int ct = brs.dcount(1);
			for (int i = 1; i <= ct; i++) {
				Tools.writeRecord("CONTROL", "INVOICE.MESSAGE:" + brs.toString(1, i), newInvMsgValue);
			}

			// The table shows the message on one line, with value marks replaced by spaces.
			String newInvMsgDisp = messageWindow.getID().replace(EDynArray.AT_VM, " ");
			table.setIDValueAt(newInvMsgDisp, row, INV_MSG_COL, false);
		}
		table.requestFocus();
		return newInvMsgValue;
	}
}
