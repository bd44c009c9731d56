/*
 * Shows the suggested auto-transfer phantom schedules in an editable, filterable table inside
 * MasterPhantomScheduleMaint, and saves the edits through host subroutines.
 * getSuggestedTransferPhantoms fills the table from MAST.PH.MAINT.DATA.GET, and saveData writes it
 * back through MAST.PH.MAINT.DATA.SAVE. Menu, popup and button commands all arrive as strings in
 * actionPerformed, which sends each to its handler. The changed flag is shared state: cell edits,
 * buyline edits and Set All raise it. Most handlers call windowCloseAllowed first, because the
 * reload after their action would otherwise throw away unsaved edits. Branch add and delete change
 * the SYSTEM.QUEUE record directly and then reload, while hold, resume and delete are passed to
 * the parent's update.
 */
package com.obnedor.maintenance;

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
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.MultiplePricelineInputDialog;
import com.obnedor.inputs.TimeValidation;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.queues.AddTransferBranches;
import com.obnedor.queues.SuggestedTransferDefaults;
import com.obnedor.queues.SuggestedTransferQueue;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableModel;
import com.obnedor.table.EditabilityVerifier;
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
import java.awt.image.ImageObserver;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

/**
 * A tab for the parent switcher; it listens to its own table (input changes, editability), to the
 * filter field (key releases) and to every menu item and button it creates (actions).
 */
public class SuggestedTransferScheduleMaint extends Switchable implements
		ActionListener, TableInputChangeListener, EditabilityVerifier,
		KeyListener {

	/**
	 * Owner of this tab, which provides the printer-location validation, printer lookup, the
	 * scheduler screen, copying and batched queue updates.
	 */
	private MasterPhantomScheduleMaint parentSwitcher;
	private EclipseTable table;
	
	//the sorter for the table
	private TableRowSorter<EclipseTableModel> sorter;
	
	/**
	 * Holds the column definitions and the two views built in createTable, and is handed to the
	 * EclipseTable constructor.
	 */
	private DefaultViewManager viewManager;
	/**
	 * The text in this field is turned into a case-insensitive regex filter on the title column on
	 * each key release.
	 */
	private InputField filterField;
	private JPanel filterPanel;
	
	/**
	 * Created lazily on the first Add Branches command and then reused, with its fields cleared
	 * before each showing.
	 */
	private AddTransferBranches addBranches;
	/**
	 * One validation shared by every row of the printer column; its list is swapped to the current
	 * row's printers before each edit, so it never holds more than one row's choices.
	 */
	private DataValidation printerValidation;
	
	private EButton createNew;

	/**
	 * True once any edit has been made but not yet saved or reloaded; windowCloseAllowed prompts
	 * only when this is set.
	 */
	private boolean changed;
	/**
	 * Ensures the schedule is loaded only on the first selection of the tab, not on every switch
	 * back.
	 */
	private boolean dataLoaded;

	/**
	 * Authorization level for PHANTOM.EDIT, read once when the tab is built and compared by
	 * checkLevel.
	 */
	private int level;

	/**
	 * Queue ID last handed to the scheduler screen by editSchedule.
	 */
	private String schedID;

	/**
	 * Names of the additional-data arrays given to table.setData; position i here names the array
	 * at position i of addl_data.
	 */
	private Object [] keys;
	
	/**
	 * Per-row queue IDs, statuses, printer info and buylines, in the same order as keys.
	 */
	private Object [] addl_data;
	
	private static final String CLASS_NAME = SuggestedTransferScheduleMaint.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Key for each row's queue ID; rows with equal queue IDs belong to one schedule and are edited
	 * together.
	 */
	private static final String Q_IDS = "Queue IDs";
	private static final String PRINTER_INFO = "Printer Info";
	/**
	 * Form type passed to the parent when printers are looked up for a location.
	 */
	private static final String FORM = "PLAIN";
	private static final String BUYLINES = "Buylines";
	
	/**
	 * Column indexes into the cols array, the views, the model and the saved record; saveData
	 * writes columns 0 to 9 to attributes 1 to 7 and 9 to 10 in that order, and writes the last
	 * three to 11 to 13.
	 */
	private static final int RPT_TITLE_COL = 0;
	private static final int FROM_COL = 1;
	private static final int TO_COL = 2;
	private static final int TRANS_TYP_COL = 3;
	private static final int CYCLE_COL = 4;
	private static final int ADDL_LEAD_COL = 5;
	private static final int VIAS_COL = 6;
	private static final int Q_ID_COL = 7;
	/**
	 * The queue ID column sits between the two views and appears in neither, so it is never shown.
	 */
	private static final int NEXT_DT_COL = 8;
	private static final int NEXT_TM_COL = 9;
	private static final int USER_COL = 10;
	private static final int PROGRAM_COL = 11;
	private static final int PTR_LOC_COL = 12;
	private static final int PRINTER_COL = 13;
	
	/**
	 * Key for each row's status; a status of exactly "1" brings the warning tooltip and the icon
	 * on the Program column.
	 */
	private static final String PH_STATUS = "Phantom Status";
	
	private final static String TOOLTIP_WARNING = "Phantom is currently on hold.";
	
	/**
	 * Static, yet loaded again by every constructor call; it is drawn by the Program column
	 * renderer.
	 */
	private static Image errWarnImage;
	
	private EDynArray validTransTypes = new EDynArray();
	
	/**
	 * Builds the table, the filter panel and the Create New button; nothing is loaded until the
	 * tab is first selected.
	 */
	public SuggestedTransferScheduleMaint(MasterPhantomScheduleMaint parentSwitcher) {
		super();

		this.parentSwitcher = parentSwitcher;

		changed = false;
		dataLoaded = false;

		level = Authorization.getLevel("PHANTOM.EDIT");

		errWarnImage = ImageLoader.getImage("error_warn.png");

		validTransTypes = new EDynArray("Normal\u00feReturn\u00feReturn (Emergency)\u00fe" + 
									    "Return (Stock)\u00feReturn (NonStock)\u00feReturn (Short)");
		// createTable must run before the layout below, because it creates filterPanel and table,
		// which are added next.
		createTable();

		createNew = new EButton("create_new", "Create New", 'N', this);

		JPanel p = new JPanel(new BorderLayout());
		p.add(createNew, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(filterPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	/**
	 * On the first selection the data is loaded and dataLoaded is set, so later selections keep
	 * what is on screen, including unsaved edits.
	 */
	@Override
	protected void wasSelected() {
		if (!dataLoaded) {
			getSuggestedTransferPhantoms();
			dataLoaded = true;

			table.requestFocus();
		}
	}

	/**
	 * Leaving the tab goes through the same save/discard/cancel prompt as other actions; a Cancel
	 * answer keeps the user on this tab.
	 */
	@Override
	protected boolean willBeDeselected() {
		return windowCloseAllowed();
	}

	/**
	 * The Save item uses Ctrl+S and is handled by actionPerformed under the command "Save".
	 */
	@Override
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[1];

		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
				InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		return items;
	}

	/**
	 * Menu labels are used as action commands, so they must match the strings tested in
	 * actionPerformed exactly.
	 */
	@Override
	protected EMenu[] getExternalMenus() {

		EMenu[] addl_menu = new EMenu[2];

		addl_menu[0] = new EMenu("Settings");
		addl_menu[0].setMnemonic('S');
		addl_menu[0].addItem("BuyLine", KeyEvent.VK_L, KeyEvent.VK_L, this);
		addl_menu[0].addItem("Set All", KeyEvent.VK_S, 0, this);
		addl_menu[0].addSeparator();
		addl_menu[0].addItem("Add Branches", KeyEvent.VK_B, KeyEvent.VK_B, this);
		addl_menu[0].addItem("Delete Branch", KeyEvent.VK_D, 0, this);
		addl_menu[0].addSeparator();
		addl_menu[0].addItem("Edit Defaults", KeyEvent.VK_E, 0, this);
		addl_menu[0].addItem("Save Settings as Defaults", KeyEvent.VK_V, 0, this);
		
		addl_menu[1] = new EMenu("Schedule");
		addl_menu[1].setMnemonic('h');
		addl_menu[1].addItem("Edit Schedule", KeyEvent.VK_E, KeyEvent.VK_E, this);
		addl_menu[1].addItem("Put On Hold", KeyEvent.VK_H, KeyEvent.VK_H, this);
		addl_menu[1].addItem("Resume Schedule", KeyEvent.VK_R, KeyEvent.VK_R, this);
		addl_menu[1].addItem("Copy Schedule", KeyEvent.VK_P, KeyEvent.VK_P, this);
		addl_menu[1].addItem("Delete Schedule", KeyEvent.VK_D, KeyEvent.VK_D, this);

		return addl_menu;
	}

	// creates table
	public void createTable() {
		// Builds the 14 columns, two views, the table, the title filter panel, the row sorter and
		// the right-click menus.
		Validation time = new TimeValidation();
		Validation user = new Validation("F:INITIALS", "MCU");
		printerValidation = new DataValidation(""); 

		EclipseTableColumn[] cols = new EclipseTableColumn[14];

		// Only the title, time, user, location and printer columns use input columns with
		// validations; transfer type, queue ID and program are read-only.
		cols[RPT_TITLE_COL] = TableColumnFactory.createInputTableColumn("Title", null, -1, false, false, true, 30);
		cols[FROM_COL] = TableColumnFactory.createBranchColumn("From", false, 4);
		cols[TO_COL] = TableColumnFactory.createBranchColumn("To", false, 4);
		cols[TRANS_TYP_COL] = TableColumnFactory.createReadOnlyColumn("Transfer Type", false, 11);
		cols[CYCLE_COL] = TableColumnFactory.createNumberColumn("Cycle", 0, 0, true, 7);
		cols[ADDL_LEAD_COL] = TableColumnFactory.createNumberColumn("Addl Lead", 0, 0, true, 7);
		cols[VIAS_COL] = TableColumnFactory.createInputTableColumn("Ship Vias", new Validation("SHIP.VIAS", "MCU"), 15, true, false, 15);
		cols[Q_ID_COL] = TableColumnFactory.createReadOnlyColumn("Queue ID", false, 30);
		cols[NEXT_DT_COL] = TableColumnFactory.createDateColumn("Next Date", true, 6);
		cols[NEXT_TM_COL] = TableColumnFactory.createInputTableColumn("Next Time", time, -1, false, false, true, 6);
		cols[USER_COL] = TableColumnFactory.createInputTableColumn("User ID", user, -1, false, false, true, 10);
		cols[PROGRAM_COL] = TableColumnFactory.createReadOnlyColumn("Program", false, 15);
		// Program cells use the inner renderer, which adds the warning icon for rows whose status
		// is "1".
		cols[PROGRAM_COL].setCellRenderer(new SuggestedTransferScheduleMaintCellRenderer());
		cols[PTR_LOC_COL] = TableColumnFactory.createInputTableColumn("Location", parentSwitcher.getPtrLocValidation(), -1, false, false, true, 20);
		cols[PRINTER_COL] = TableColumnFactory.createInputTableColumn("Printer", printerValidation, -1, false, false, true, 20);
		
		// tool tip for warning on schedule status
		EToolTipCondition condition = new EToolTipCondition("warnStatus", PH_STATUS);
		condition.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
		cols[PROGRAM_COL].addToolTipCondition(condition);

		TableView[] views = new TableView[2];

		// Each view lists model column indexes; the two views show the driver settings and the
		// schedule settings separately.
		views[0] = new TableView("Driver Parameters", new int[]{RPT_TITLE_COL, FROM_COL, TO_COL, TRANS_TYP_COL, CYCLE_COL, ADDL_LEAD_COL, VIAS_COL});

		views[1] = new TableView("Schedule", new int[]{NEXT_DT_COL, NEXT_TM_COL, USER_COL, PROGRAM_COL, PTR_LOC_COL, PRINTER_COL});

		viewManager = new DefaultViewManager(cols, views, parentSwitcher);

		table = new EclipseTable(viewManager, false, false, false, false);
		table.addTableInputChangeListener(this);
		table.setEditabilityVerifier(this);
		table.setToolTipEnabled(true);
		table.setEnterToTabMap();
		table.setHelpID("suggestedTable");

		// A key listener is put on the field's editor component rather than the field, so
		// keyReleased receives the editor as its event source.
		filterField = new InputField("title", null, -1, true);
		filterField.setPreferredWidth(60);
		filterField.getEditor().getEditorComponent().addKeyListener(this);

		filterPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Filter Report Title");
		label.setForeground(Color.blue);
		filterPanel.add(label, BorderLayout.WEST);
		filterPanel.add(filterField, BorderLayout.CENTER);
		filterPanel.setBorder(BorderFactory.createTitledBorder(""));

		EclipseTableModel model = (EclipseTableModel) table.getModel();
		// Row filtering goes through this sorter, so later code turns selected view rows into
		// model rows before reading data.
		sorter = new TableRowSorter<EclipseTableModel>(model);
		table.setRowSorter(sorter);

		// Popup menus repeat the menu bar commands with the same labels so that both reach the
		// same branches of actionPerformed.
		EMenu schedule = new EMenu("Schedule", parentSwitcher);
		schedule.addItem("Edit Schedule", 0, 0, this);
		schedule.addItem("Copy Schedule", 0, 0, this);
		schedule.addItem("Delete Schedule", 0, 0, this);
		schedule.addSeparator();
		schedule.addItem("Put On Hold", 0, 0, this);
		schedule.addItem("Resume Schedule", 0, 0, this);
		table.addPopupItem(schedule);

		EMenu branch = new EMenu("Settings", parentSwitcher);
		
		branch.addItem("Add Branches", 0, 0, this);
		branch.addItem("Delete Branch", 0, 0, this);
		branch.addSeparator();
		branch.addItem("Set All", 0, 0, this);
		branch.addItem("BuyLine", 0, 0, this);
		branch.addSeparator();
		branch.addItem("Edit Defaults", 0, 0, this);
		branch.addItem("Save Settings as Defaults", 0, 0, this);
		
		
		table.addPopupItem(branch);
		
	}

	// loads the phantom schedule data into the table
	public void getSuggestedTransferPhantoms() {
		// Empty arrays are the defaults; if the load fails, the table keeps whatever it showed
		// before, since setData is not called.
		EDynArray data = new EDynArray();
		EDynArray qIds = new EDynArray();
		EDynArray statuses = new EDynArray();
		EDynArray printers = new EDynArray();
		EDynArray buylines = new EDynArray();
		
		try {
			
			// Argument 0 is the routine name; on return 1 holds the rows, 2 to 6 the per-row
			// extras (4 is not read), and 7 an error message that is empty on success.
			EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.GET", 8);
			subr.setArg(0, getPhantomRoutine());
			subr.call();

			String errMsg = subr.getArg(7);

			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR",
						getContentPane(), errMsg);
				LOGGER.error(errMsg);
			} else {
				// Each EDynArray is built from one returned string, with one entry per table row
				// in the same order as data.
				data = new EDynArray(subr.getArg(1));
				qIds = new EDynArray(subr.getArg(2));
				statuses = new EDynArray(subr.getArg(3));
				printers = new EDynArray(subr.getArg(5));
				buylines = new EDynArray(subr.getArg(6));
				
				keys = new Object [] {Q_IDS, PH_STATUS, PRINTER_INFO, BUYLINES};
				addl_data = new Object [] {qIds, statuses, printers, buylines};

				// Rows and their extras are loaded together, so index i of each extra belongs to
				// model row i.
				table.setData(data, true, keys, addl_data);
         	}
		} catch(Exception e) {
			EclipseOptionPane.showErrorMessage("MAST_PH_LOAD_ERR",
					getContentPane(), "Error loading phantom schedule data: "
							+ e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		// Reset even after a failed load, so a failed load leaves no pending-changes prompt.
		changed = false;
	}

	//displays a schedule detail screen
	protected void editSchedule() {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("select_error", parentSwitcher,
					"Please select a row");
			return;
		}

		// Authority, the unsaved-changes prompt and the queue ID lookup all use the model row, not
		// the row as sorted or filtered.
		int modRow = table.convertRowIndexToModel(row);

		if (!checkLevel(modRow)) {
			String name = table.getIDValueAt(modRow, PROGRAM_COL);
			String mess = "You do not have the authority to edit " + '"' + name + '"' + "!";
			EclipseOptionPane.showErrorMessage("editSchedule", parentSwitcher, mess);
			return;
		}
		
		// Opening the scheduler replaces this view, so unsaved edits must be saved or discarded
		// first; Cancel stops here.
		if (!windowCloseAllowed()) {
			return;
		}
		schedID = table.getAdditionalData(Q_IDS, modRow).toString();
		parentSwitcher.displayScheduler(schedID);
	}

	public void keyTyped(KeyEvent e) {}

	public void keyPressed(KeyEvent e) {}
	
	// filters the table rows by report title
	public void keyReleased(KeyEvent e) {
		// Runs after every key release in the filter field, so the filter follows the text as it
		// is typed.
		String text = ((DefaultInputEditor) e.getSource()).getText();

		RowFilter<EclipseTableModel, Object> titleFilter = null;
		// If current expression doesn't parse, don't update.
		try {
			// Column 0 is the title; "(?i)" makes the match case-insensitive and regexFilter
			// matches any part of the title, so "ab" keeps "Slab Report". An empty text gives
			// "(?i)", which keeps every row. An unparsable text such as "[" leaves the current
			// filter in place.
			titleFilter = RowFilter.regexFilter("(?i)" + text, 0);
		} catch (PatternSyntaxException ex) {
			return;
		}

		sorter.setRowFilter(titleFilter);
	}
		
	// handles the menu and button commands
	public void actionPerformed(ActionEvent evt) {
		// Each command string comes from the menu bar, the popups or the Create New button; a
		// command matching no branch does nothing.
		String cmd = evt.getActionCommand();
		if (cmd.equals("Save")) {
			saveData();
		} else if (cmd.equals("Edit Schedule")) {
			editSchedule();
		} else if (cmd.equals("BuyLine")) {
			selectBuyLines();
		} else if (cmd.equals("Add Branches")) {
			addBranchDialog();
		} else if (cmd.equals("Delete Branch")) {
			deleteBranch();
		} else if (cmd.equals("Set All")) {
			setAll();
		} else if (cmd.equals("Edit Defaults")) {
			if (!windowCloseAllowed()) {
				return;
			}
			editDefaults();
		} else if (cmd.equals("Save Settings as Defaults")) {
			if (!windowCloseAllowed()) {
				return;
			}
			saveAllDefaults();
		} else if (cmd.equals("Create New")) {
			if (!windowCloseAllowed()) {
				return;
			}
			// After the modal create dialog closes, the table is reloaded so that a newly made
			// queue appears.
			SuggestedTransferQueue suggDialog = new SuggestedTransferQueue();
			EclipseWindowController.showDialog(parentSwitcher, suggDialog, true, true);
			getSuggestedTransferPhantoms();
		} else if (cmd.equals("Put On Hold")) {
			putOnHold();
		} else if (cmd.equals("Resume Schedule")) {
			resumeSchedule();
		} else if (cmd.equals("Copy Schedule"))  {
			// An empty selection ends here without a message, unlike Edit Schedule.
			int row = table.getSelectedRow();
			
	        if (row < 0) 
	        	return;
	        
			if (!windowCloseAllowed()) {
				return;
			}
			
			int modRow = table.convertRowIndexToModel(row);
			String qId = table.getAdditionalData(Q_IDS, modRow).toString();
			parentSwitcher.copySchedule(qId);		
		} else if (cmd.equals("Delete Schedule")) {
			deleteItem();
		}
	}

	/**
	 * Title, location and printer belong to a schedule and not to a row, so a change in one row is
	 * copied to every row with the same queue ID. The changed flag is set at the end in every case
	 * except a location with no printers, which returns early.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		
		int row = e.getRow();
		int col = e.getColumn();
		Object oldVal = e.getOldID();
		
		if (col == PTR_LOC_COL)
		{
			// Looks up the printers for the new location; the result's first value list is the IDs
			// and its second the names.
			String location = table.getDisplayValueAt(row, col);
			EDynArray printerInfo = parentSwitcher.getPrintersForLocation(location, FORM);
			String printerTest = Tools.trim(printerInfo, '\u00fe');
			
			//no printers, so revert back to the last value
			if (printerTest.equals(""))
			{
				EclipseOptionPane.showErrorMessage("no_valid_printers_error", parentSwitcher, "No printers available for your selected location.");
				// Putting back the old ID without firing an event avoids a second call to this
				// listener, and the focus returns to the location cell.
				table.setDisplayValueAt(oldVal, row, col, false);
				table.selectCellAt(row, PTR_LOC_COL);
				return;
			}
			
			EDynArray printerIDs = printerInfo.get(1);
			EDynArray printers = printerInfo.get(2);
			// The shared validation is loaded at once, so the printer cell of this row offers the
			// new location's printers without waiting for verifyEditability.
			printerValidation.setDataList(printerIDs, printers);
			
			// Lowered before it is stored as row data; setPrinterValidation raises it back into
			// separate ID and name lists.
			printerInfo = printerInfo.lower(1);
			
			String qId = table.getAdditionalData(Q_IDS, row).toString();
			int rowCnt = table.getRowCount();
			
			// Walks the view rows and turns each into its model index before comparing queue IDs,
			// so rows of the same schedule are updated whatever the sort order.
			for (int i = 0; i < rowCnt; i++)
			{
				int currRow = table.convertRowIndexToModel(i);
				String currQID = table.getAdditionalData(Q_IDS, currRow).toString();
				
				if (currQID.equals(qId))
				{
					table.setAdditionalData(PRINTER_INFO, printerInfo, currRow);
					table.setIDValueAt(location, currRow, PTR_LOC_COL, false);
					table.setDisplayValueAt(location, currRow, PTR_LOC_COL, false);

					// The old printer belongs to the previous location, so it is blanked and must
					// be picked again; checkRequiredFields then blocks saving until it is.
					table.setIDValueAt("", currRow, PRINTER_COL, false);
					table.setDisplayValueAt("", currRow, PRINTER_COL, false);
				}
			}			
		}
		else if (col == PRINTER_COL)
		{
			String newVal = e.getNewID();
			
			if (newVal.equals(""))
				return;
			
			// The printer ID is the part before the first dot of the chosen value; for example
			// "LP1.Front" gives "LP1".
			String ptrId = Tools.field(newVal, ".", 1);
			// Reads the printer record from PRINT.PORT; a missing or empty record leaves the row
			// as it was.
			EDynArray printer = Tools.readRecord("PRINT.PORT", ptrId, 9);
			
			if (printer == null || printer.equals(""))
				return;
			
			String printerName = printer.toString();
			
			// A record whose text is blank still gives a visible display name.
			if (printerName.equals(""))
				printerName = "UNKNOWN";
			
			int rowCnt = table.getRowCount();
			String qId = table.getAdditionalData(Q_IDS, row).toString();
			
			for (int i = 0; i < rowCnt; i++)
			{
				int currRow = table.convertRowIndexToModel(i);
				String currQID = table.getAdditionalData(Q_IDS, currRow).toString();
				
				if (currQID.equals(qId))
				{
					table.setIDValueAt(ptrId, currRow, PRINTER_COL, false);
					table.setDisplayValueAt(printerName, currRow, PRINTER_COL, false);
				}
			}
			
		}
		else if (col == RPT_TITLE_COL)
		{
			// A title change is copied to every row of the same queue, so that each of them saves
			// the same title.
			String newVal = e.getNewID();	
			int rowCnt = table.getRowCount();
			String qId = table.getAdditionalData(Q_IDS, row).toString();
			
			for (int i = 0; i < rowCnt; i++)
			{
				int currRow = table.convertRowIndexToModel(i);
				String currQID = table.getAdditionalData(Q_IDS, currRow).toString();
				
				if (currQID.equals(qId))
				{
					table.setIDValueAt(newVal, currRow, RPT_TITLE_COL, false);
					table.setDisplayValueAt(newVal, currRow, RPT_TITLE_COL, false);
				}
			}
			
		}

		changed = true;
	}

	/**
	 * Always allows editing; its only job is to load the printer choices of the row about to be
	 * edited in the printer column.
	 */
	public boolean verifyEditability(int row, int col)
	{
		if (col == PRINTER_COL)
		{
			setPrinterValidation(row);
		}
		
		return true;
	}
	
	public void setPrinterValidation(int row)
	{
		// The row given is a view index and is converted here, so callers pass what the table
		// reports.
		int modRow = table.convertRowIndexToModel(row);
		EDynArray printerInfo = table.getAdditionalData(PRINTER_INFO, modRow);
		// Reverses the lower applied when the location changed, giving value list 1 of IDs and
		// value list 2 of names.
		printerInfo = printerInfo.raise(1);
		
		EDynArray printerIDs = new EDynArray(printerInfo.get(1));
		EDynArray printers = new EDynArray(printerInfo.get(2));
		
		printerValidation.setDataList(printerIDs, printers);
	}
	
	/**
	 * Opens the defaults dialog for the selected row's branch pair and type; nothing happens
	 * without a selection.
	 */
	protected void editDefaults() {
		int row = table.getSelectedRow();
		
		if (row < 0) 
			return;
	
		int modRow = table.convertRowIndexToModel(row);
		
		String frmBr = table.getIDValueAt(modRow, FROM_COL);
		String toBr = table.getIDValueAt(modRow, TO_COL);
		String desc = table.getIDValueAt(modRow, TRANS_TYP_COL);
		// A type name missing from validTransTypes gives a position that is neither 1 nor above 1,
		// so the key keeps from-to order.
		int transType = Tools.locate(desc, validTransTypes, 0);
		
		// The working key is "from.to.type", with each branch padded to four characters and the
		// type taken as its position in validTransTypes. For example, "12" and "7" with type
		// Normal give "0012.0007.1".
		String wBrs = Tools.padRight(frmBr, '0', 4) + "." + Tools.padRight(toBr, '0', 4) + "." + transType;
			
		// For example from "12", to "7" and type "Return" (position 2) give "0007.0012.2".
		if (transType > 1)	//return is "toBranch.fromBranch"
			wBrs = Tools.padRight(toBr, '0', 4) + "." + Tools.padRight(frmBr, '0', 4) + "." + transType;

		SuggestedTransferDefaults std = new SuggestedTransferDefaults(wBrs, desc);
	
		// The table is reloaded only when the dialog returns "OK", so the row shows the new
		// defaults.
		String ret_val = EclipseWindowController.showDialog(parentSwitcher, std, true);
	
		if (ret_val.equals("OK"))
			getSuggestedTransferPhantoms();
	}

	protected void saveAllDefaults() {
		int row = table.getSelectedRow();
	
		if (row < 0) 
			return;
		
		String prompt = "Are you sure you want to save the current settings as the defaults?";
	
		// Nothing is saved unless the user confirms; the values come from the selected row only.
		int ret_val = EclipseOptionPane.showConfirmDialog("saveAllDefaults", parentSwitcher, prompt);
	
		if (ret_val == EclipseOptionPane.OK_OPTION) {
			try {	
				int modRow = table.convertRowIndexToModel(row);
				
				String cycle = table.getIDValueAt(modRow, CYCLE_COL);
				String lead = table.getIDValueAt(modRow, ADDL_LEAD_COL);
				String svia = table.getIDValueAt(modRow, VIAS_COL);
				
				String frmBr = table.getIDValueAt(modRow, FROM_COL);
				String toBr = table.getIDValueAt(modRow, TO_COL);
				String desc = table.getIDValueAt(modRow, TRANS_TYP_COL);
				
				int transType = Tools.locate(desc, validTransTypes, 0);
				String wBrs = Tools.padRight(frmBr, '0', 4) + "." + Tools.padRight(toBr, '0', 4) + "." + transType;
				
				if (transType > 1)
					wBrs = Tools.padRight(toBr, '0', 4) + "." + Tools.padRight(frmBr, '0', 4) + "." + transType;
			
				// Sends cycle, lead, ship vias and the branch key; a failure is shown through
				// ErrorLogDialog, and the table is reloaded in either case.
				EclipseSubroutine sbr = new EclipseSubroutine("TOE.AUTO.XFER.SAVE.ALL", 4);
				sbr.setArg(0, cycle);
				sbr.setArg(1, lead);
				sbr.setArg(2, svia);
				sbr.setArg(3, wBrs);
				sbr.call();
				
			} catch (Exception e) {
				String msg = "Error encountered while calling TOE.AUTO.XFER.SAVE.ALL.";
				String addlInfo = ErrorLogDialog.showDialog(parentSwitcher, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
			getSuggestedTransferPhantoms();
		}
	}

	protected void selectBuyLines() {
		int row = table.getSelectedRow();
		
		if (row < 0) 
			return;
		
		int modRow = table.convertRowIndexToModel(row);
		
		// A copy is kept so that the dialog result can be compared with the starting list.
		EDynArray buylines = new EDynArray(table.getAdditionalData(BUYLINES, modRow));
		EDynArray origBuylines = new EDynArray(buylines);
		
		MultiplePricelineInputDialog mtd = new MultiplePricelineInputDialog(buylines, true);
	
		// The modal dialog's returned string replaces the list; the row data and changed are set
		// only when the result differs from the original.
		buylines.setValue(EclipseWindowController.showDialog(parentSwitcher, mtd, true));
			
		if (!buylines.equals(origBuylines)) {
			table.setAdditionalData(BUYLINES, buylines, modRow);
			
			changed = true;
		}
	}
	
	/**
	 * Unsaved edits are settled first, because adding a branch writes the queue record and then
	 * reloads the table.
	 */
	protected void addBranchDialog() {
		if (!windowCloseAllowed())
			return;
		
		String fromBranch = "";
		String toBranch = "";
		String transferType = "";
	
		if (addBranches == null)
			addBranches = new AddTransferBranches(); 
		else
			addBranches.clearAllFields();
		
		String sd = EclipseWindowController.showDialog(parentSwitcher, addBranches, true);
	
		if (sd.equals("OK")) {
			
			fromBranch = addBranches.getFromBranch();
			toBranch = addBranches.getToBranch();
			transferType = addBranches.getTransferType();
			
			// Stays true if already set; otherwise takes the dialog's own changed state.
			if (!changed)
				changed = addBranches.getChanged();
			
			addBranches(fromBranch, toBranch, transferType);	
		}
	}

	/**
	 * Looks up the settings for the chosen branch pair and type, then adds them to the queue
	 * record of the selected row and reloads.
	 */
	protected void addBranches(String fromBranch, String toBranch, String transferType) {
		try {
			EclipseSubroutine sbr = new EclipseSubroutine("TOE.AUTO.XFER.GET.DATA", 9);
			sbr.setArg(0, fromBranch);
			sbr.setArg(1, toBranch);
			sbr.setArg(2, transferType);
			// Argument 7 is sent as "0"; on return 5 holds the branch data and 6 an error message
			// that is empty on success.
			sbr.setArg(7, "0");
			sbr.call();
				
			String err = sbr.getArg(6);
				
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("loadData", parentSwitcher, err);
				return;
			}
				
			EDynArray newBrData = new EDynArray(sbr.getArg(5));
				
			// The queue that receives the new branch is the one of the row selected when the
			// dialog closed.
			int row = table.getSelectedRow();
			int modRow = table.convertRowIndexToModel(row);
			
			String qId = table.getAdditionalData(Q_IDS, modRow).toString();
			EDynArray qRec = Tools.readRecord("SYSTEM.QUEUE", qId);
			
			if (qRec != null) {
				
				// The first value of newBrData holds from, to and type in subvalues 1 to 3, and
				// cycle, lead and ship vias in 4 to 6.
				int transType = Tools.locate(newBrData.get(1,3), validTransTypes, 0);
				String frmBr = newBrData.get(1,1).toString();
				String toBr = newBrData.get(1,2).toString();
				
				String wBrs = Tools.padRight(frmBr, '0', 4) + "." + Tools.padRight(toBr, '0', 4) + "." + transType;
				if (transType > 1)	//return is "toBranch.fromBranch"
					wBrs = Tools.padRight(toBr, '0', 4) + "." + Tools.padRight(frmBr, '0', 4) + "." + transType;
			
				// Attribute 3, values 10 to 13, are parallel lists: branch key, then its three
				// settings; one entry is added to each so that they stay the same length.
				qRec.append(3, 10, wBrs);
				qRec.append(3, 11, newBrData.get(1, 4));
				qRec.append(3, 12, newBrData.get(1, 5));
				qRec.append(3, 13, newBrData.get(1, 6));
				Tools.writeRecord("SYSTEM.QUEUE", qId, qRec);
				
				//refresh the table
				scheduleUpdated();

			} else {
				// A queue record that no longer exists means the table is out of date, so it is
				// reloaded after the message.
				EclipseOptionPane.showErrorMessage("RecordNotFound", parentSwitcher, "SYSTEM.QUEUE record not found! Click OK to refresh table.");
				getSuggestedTransferPhantoms();
			} 
		}
		catch (Exception e) {
			String msg = "Error encountered while calling TOE.AUTO.XFER.GET.DATA.";
			String addlInfo = ErrorLogDialog.showDialog(parentSwitcher, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
		
	public void deleteBranch() {
		//if there's changes
		if (!windowCloseAllowed())
			return;
			
		// The confirmation comes before the selection check, so an empty selection still asks and
		// then stops.
		int op = EclipseOptionPane.showConfirmDialog("createTable", parentSwitcher,
				"Are you sure you want to delete this branch?", getTitle(), EclipseOptionPane.YES_NO_OPTION);

		if (op == EclipseOptionPane.YES_OPTION) {
			int row = table.getSelectedRow();

			if (row < 0)
				return;

			int modRow = table.convertRowIndexToModel(row);
			String qId = table.getAdditionalData(Q_IDS, modRow).toString();
			
			EDynArray qRec = Tools.readRecord("SYSTEM.QUEUE", qId);
			
			if (qRec == null) {
				EclipseOptionPane.showErrorMessage("RecordNotFound", parentSwitcher, "SYSTEM.QUEUE record not found! Click OK to refresh table.");
				getSuggestedTransferPhantoms();
				return;
			}
			
			// Display values are used here, unlike the ID values used by editDefaults, to rebuild
			// the same from.to.type key.
			String type = table.getDisplayValueAt(modRow, TRANS_TYP_COL).toString();
			String frmBr = table.getDisplayValueAt(modRow, FROM_COL).toString();
			String toBr = table.getDisplayValueAt(modRow, TO_COL).toString();
			
			int transType = Tools.locate(type,validTransTypes,0);
			String wBrs = Tools.padRight(frmBr, '0', 4) + "." + Tools.padRight(toBr, '0', 4) + "." + transType;
			
			if (transType > 1)	//return is "toBranch.fromBranch"
				wBrs = Tools.padRight(toBr, '0', 4) + "." + Tools.padRight(frmBr, '0', 4) + "." + transType;
			
			// Searches the branch keys in attribute 3, value 10 of the queue record; 0 means no
			// match, and nothing is written.
			int pos = Tools.locate(wBrs, qRec.get(3,10), 1, 1, 0);
			
			if (pos > 0) {
				// The same position is deleted from all four parallel lists, so each remaining key
				// keeps its own settings.
				qRec.delete(3, 10, pos);
				qRec.delete(3, 11, pos);
				qRec.delete(3, 12, pos);
				qRec.delete(3, 13, pos);
				Tools.writeRecord("SYSTEM.QUEUE", qId, qRec);
			
				//refresh the table
				scheduleUpdated();
			}
		}
	}
	
	protected void setAll() {
		int row = table.getSelectedRow();
		
		if (row < 0)
			return;
		
		String message = "Select column";
		
		// The list starts with a blank entry; choosing it or any value other than the three named
		// ones returns without change.
		EDynArray ret_val = EclipseOptionPane.showInputDialog("setAll",
				parentSwitcher, message, new DataValidation(",Cycle,Addl Lead,Ship Via"), 10);

		int col = -1;
		
		// 4, 5 and 6 are the same indexes as CYCLE_COL, ADDL_LEAD_COL and VIAS_COL.
		if (ret_val.toString(1, 1, 1).equals("Cycle"))
			col = 4;
		else if (ret_val.toString(1, 1, 1).equals("Addl Lead"))
			col = 5;
		else if (ret_val.toString(1, 1, 1).equals("Ship Via"))
			col = 6;
		else
			return;
		
		int modRow = table.convertRowIndexToModel(row);
		
		// Reads the selected row's value once; with cycle 7 on the selected row, every visible row
		// gets 7.
		String val = table.getIDValueAtAbsolute(modRow, col);
	
		int ct = table.getRowCount();

		// The selected row's value is copied to every visible row. Each view index is converted
		// to its model index before the value is written.
		for (int i = 0; i < ct; i++) {
			int currRow = table.convertRowIndexToModel(i);
			table.setIDValueAt(val, currRow, col, false);			
			table.setDisplayValueAt(val, currRow, col, false);
		}
		
		changed = true;
	}

	private String getPhantomRoutine() {
		return "TOE.PHR.AUTO.XFER";
	}

	public String getTitle() {
		return "Master Phantom Schedule Maintenance - Suggested Auto Transfer";
	}

	/**
	 * Returns true when the caller may go on; with no pending changes it returns true without
	 * asking.
	 */
	public boolean windowCloseAllowed() {
		if (changed) {
			int ans = EclipseOptionPane.showYesNoCancelDialog("saveDialog",
					parentSwitcher,
					"Do you want to save your changes before continuing?");

			// --- yes ---
			if (ans == EclipseOptionPane.YES_OPTION) {
				// Yes saves only when every row has a printer; if not, the error shown by
				// checkRequiredFields leaves the user here with the edits kept.
				if(!checkRequiredFields())
					return false;
				else
					saveData();
				// --- no ---
			} else if (ans == EclipseOptionPane.NO_OPTION) {
				// No throws the edits away by reloading from the host, which also clears changed.
				getSuggestedTransferPhantoms();
				changed = false;
				return true;
				// --- cancel ---
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		// Reached after a save through Yes, when nothing changed, or when the dialog returns an
		// answer other than the three tested.
		return true;
	}
	
	public void scheduleUpdated() {
		getSuggestedTransferPhantoms();
	}

	/**
	 * Sends every model row back through MAST.PH.MAINT.DATA.SAVE together with the queue IDs and
	 * buylines, but only when every row has a printer.
	 */
	protected void saveData() {
		if(!checkRequiredFields()){
			return;
		}

		EDynArray tData = new EDynArray();
		int rowCnt = Tools.dcount(table.getData(), '\u00fe');
		
		for (int i = 0; i < rowCnt; i++)
		{
			// Index i is used as a model row index; attribute 8 of each saved row is left empty,
			// and queue ID and program are not written.
			tData.set(i + 1, 1, table.getIDValueAt(i, RPT_TITLE_COL));
			tData.set(i + 1, 2, table.getIDValueAt(i, FROM_COL));
			tData.set(i + 1, 3, table.getIDValueAt(i, TO_COL));
			tData.set(i + 1, 4, table.getIDValueAt(i, TRANS_TYP_COL));
			tData.set(i + 1, 5, table.getIDValueAt(i, CYCLE_COL));
			tData.set(i + 1, 6, table.getIDValueAt(i, ADDL_LEAD_COL));
			tData.set(i + 1, 7, table.getIDValueAt(i, VIAS_COL));
			tData.set(i + 1, 9, table.getIDValueAt(i, NEXT_DT_COL));
			tData.set(i + 1, 10, table.getIDValueAt(i, NEXT_TM_COL));
			tData.set(i + 1, 11, table.getIDValueAt(i, USER_COL));
			tData.set(i + 1, 12, table.getIDValueAt(i, PTR_LOC_COL));
			tData.set(i + 1, 13, table.getIDValueAt(i, PRINTER_COL));			
		}

		try {
			EclipseSubroutine subr = new EclipseSubroutine("MAST.PH.MAINT.DATA.SAVE", 6);
			subr.setArg(0, getPhantomRoutine());
			subr.setArg(1, tData);
			// Queue IDs and buylines are sent as whole lists, in the same row order as tData.
			subr.setArg(2, table.getAdditionalData(Q_IDS));
			subr.setArg(4, table.getAdditionalData(BUYLINES));
			subr.call();
			
			// Argument 5 returns an error text; when it is set, the message is shown and the table
			// is reloaded from what was stored.
			String errMsg = subr.getArg(5);

			if (!errMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR",
						getContentPane(), errMsg);
				LOGGER.error(errMsg);
				
				getSuggestedTransferPhantoms();
			}
			// Cleared when the call returns, even after an error reply; only an exception leaves
			// changed set.
			changed = false;

		} catch (Exception e) {
			EclipseOptionPane.showErrorMessage("MAST_PH_SAVE_ERR",
					getContentPane(), "Error saving phantom schedule data: "
							+ e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}
		
	/**
	 * Collects one triple per authorized selected row (queue ID, key "14", value "1") and hands
	 * all of them to the parent in one update call.
	 */
	protected void putOnHold() {
		int[] rows = table.getSelectedRows();
		EDynArray ids = new EDynArray();
		EDynArray keys = new EDynArray();
		EDynArray values = new EDynArray();

		// Checked before the prompt so that an empty selection never asks about unsaved changes.
		if (rows.length <= 0) 
			return;
		
		if (!windowCloseAllowed()) 
			return;
		
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);

			if (checkLevel(modRow)) {
				// Index -1 appends, keeping ids, keys and values the same length and in step.
				ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
				keys.set(-1, "14");
				values.set(-1, "1");
			} else {
				String name = table.getIDValueAt(modRow, CYCLE_COL);
				String mess = "You are not authorized to edit " + '"' + name + '"' + "!";
				EclipseOptionPane.showErrorMessage("putOnHold", getContentPane(), mess);
			}
		}
       // Called even when no row passed the authority check, in which case the lists are empty.
       parentSwitcher.update(ids, keys, values, false);
	}

	/**
	 * Matches putOnHold, except that key "14" gets an empty value for each authorized row.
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
		
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);

			if (checkLevel(modRow)) {
				ids.set(-1, table.getAdditionalData(Q_IDS, modRow));
				keys.set(-1, "14");
				values.set(-1, "");
			} else {
				String name = table.getIDValueAt(modRow, CYCLE_COL);
				String mess = "You are not authorized to edit " + '"' + name + '"'
						+ "!";
				EclipseOptionPane.showErrorMessage("resumeSchedule", getContentPane(), mess);
			}
		}
		parentSwitcher.update(ids, keys, values, false);
	}

	/**
	 * Row is a model row index; the user column of that row is compared with the session user.
	 */
	protected boolean checkLevel(int row) {
		String owner = table.getIDValueAt(row, USER_COL);

		// Level 2 or higher can edit rows whose owner (the user column) is the session user. Level 4 or
		// higher can edit any row. Below 2 nothing is editable.
		if ((level >= 2)
				&& ((level >= 4) || owner.equals(EclipseSession.getUserID())))
			return true;

		return false;
	}

	/**
	 * Goes through getRowCount and blocks saving at the first row with an empty printer ID,
	 * showing one message.
	 */
	public boolean checkRequiredFields() {
		int rowCnt = table.getRowCount();
		
		for (int i = 0; i < rowCnt; i++) {
			String printer = table.getIDValueAt(i, PRINTER_COL);
			
			if (printer.equals("")) {
				EclipseOptionPane.showErrorMessage("printer_required", parentSwitcher,
						"Suggested Auto Transfer phantom requires a printer to be selected.");			
				return false;
			}
		}
		return true;	
	}

	/**
	 * Asks once for each selected row that the user may delete; No skips that row, and Cancel ends
	 * the whole command without deleting anything.
	 */
	protected void deleteItem() {
		int[] rows = table.getSelectedRows();
		EDynArray ids = new EDynArray();

		if (rows.length <= 0) 
			return;
		
		if (!windowCloseAllowed()) 
			return;

		for (int i = 0; i < rows.length; i++) {
			int result;
			int row = rows[i];
			int modRow = table.convertRowIndexToModel(row);
			// The title is read from the model row so that the prompt names the schedule being
			// deleted.
			String name = table.getIDValueAt(modRow, RPT_TITLE_COL);

			String id = table.getAdditionalData(Q_IDS, modRow).toString();

			if (!checkLevel(modRow)) {
				String mess = "You do not have the authority to delete " + '"' + name + '"' + "!";
				EclipseOptionPane.showErrorMessage("deleteItem1", parentSwitcher, mess);
				continue;
			}

			String mess = "Delete " + '"' + name + '"' + "?";
			result = EclipseOptionPane.showConfirmDialog("deleteItem2", parentSwitcher, mess, getTitle(),
					EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);

			if (result == EclipseOptionPane.CANCEL_OPTION) 
				return;

			if ((result == EclipseOptionPane.YES_OPTION)) {
				ids.set(-1, id);
			}
		}
		// Only the collected queue IDs are sent, with the delete flag true and empty keys and
		// values.
		parentSwitcher.update(ids, "", "", true/* delete */);
	}

	/**
	 * 
	 * TableCellRenderer for the table
	 * 
	 */
	public class SuggestedTransferScheduleMaintCellRenderer extends
			EclipseDisplayRenderer implements ImageObserver {

		/**
		 * Reused for every cell this renderer paints; it holds the value of the cell being
		 * rendered.
		 */
		private EDynArray disp_value;
		/**
		 * Set for each cell by getTableCellRendererComponent and read by the paint that follows
		 * it, so it must be reset on each call.
		 */
		private boolean hasHoldImg = false;

		public SuggestedTransferScheduleMaintCellRenderer() {
			disp_value = new EDynArray();
		}

		@Override
		public Component getTableCellRendererComponent(JTable jtable,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {

			// One renderer paints many cells, so a flag left true by a row on hold would otherwise
			// put the icon on the next row.
			hasHoldImg = false;

			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected,
					hasFocus, row, col);

			// Converted to the model column, so the Program check still works when views show
			// other column sets.
			int modCol = table.convertColumnIndexToModel(col);

			// Get the model row being rendered, and get additional data for
			// the row
			int modRow = table.convertRowIndexToModel(row);
			
			switch (modCol) {
			case PROGRAM_COL:
				// The icon is shown only when the row's status passes uniBoolean and is exactly
				// "1".
				if (Tools.uniBoolean(((EclipseTable)jtable).getAdditionalData(PH_STATUS, modRow))) {
					if (((EclipseTable)jtable).getAdditionalData(PH_STATUS, modRow).toString().equals("1"))
						hasHoldImg = true;
					else
						hasHoldImg = false;
				}
				break;	
			}
			return this;
		}

		/**
		 * Paints the normal cell first and then the icon over its right edge.
		 */
		public void paint(Graphics g) {

			super.paint(g);

			int modCol = table.convertColumnIndexToModel(col);

			switch (modCol) {
			case PROGRAM_COL:
				// draw warning icon if schedule is on hold
				if (hasHoldImg)
					drawImageInCellRight(errWarnImage, g, this);
				
				break;
			}
		}
	}
	
	/**
	 * The image is drawn at the right side of the cell, vertically centered.
	 */
	private void drawImageInCellRight(Image img, Graphics g, JComponent comp) {

		// With a cell 20 high and an icon 16 high, y = 20 - 16 - 2 = 2, leaving 2 pixels above and
		// below; an odd gap such as 21 puts the extra pixel above, giving y = 3.
		int h = img.getHeight(comp);
		// The icon's left edge sits 20 pixels in from the right edge, whatever the icon's width.
		int x = comp.getWidth() - 20;
		int y = comp.getHeight() - h - (comp.getHeight() - h) / 2;
		g.drawImage(img, x, y, comp);
	}
}
