/*
 * Runs paged Swing reports over item IDs that a host subroutine selects. The constructor builds
 * the view-name list, the view-selection input and the subclass content, and it can add order
 * popup items. An "Update" action clears the table, applies the chosen view and cost-column
 * visibility, and then updates. For reports other than the pricing report, it first checks that no
 * build is running. It then opens a search dialog that fills selectedIDs. getData fetches rows 100
 * IDs at a time. The table and viewManager only exist after getScrollPane runs, so it must come
 * before createStatusBar, setTableView, update and the order popup setup.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.switcher.Switchable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.framework.unitools.net.UvSubroutineListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public abstract class SprcAbstractReport extends Switchable implements ActionListener, PageScrollListener {

	protected static int CATEGORY_COUNT;
	protected static int COLUMN_COUNT;

	private EclipseTable table;
	private SprcReportsViewManager viewManager;
	private EDynArray viewNames; // list of viewnames
	/**
	 * Validation for the viewSelection input, built from viewNames in createTableViews.
	 */
	private DataValidation viewVal;

	// selected items variables
	private EDynArray selectedIDs = new EDynArray();
	/**
	 * Number of IDs in selectedIDs; the search dialog sets it and paging derives from it.
	 */
	private int selectedIDCount = 0;

	// paging variables
	protected static final int LINES_PER_PAGE = 100;
	/**
	 * The 1-based page shown now; 0 until a first page loads.
	 */
	private int currentPage = 0;

	// status bar variables
	private JLabel buildStartLabel; // build start date
	private JLabel buildEndLabel; // build end date
	private JLabel buildBranchLabel; // value: Ship, Price
	private JLabel buildCustLabel; // value: Bill-To, Ship-To
	private JLabel pageLabel;
	private JLabel totalLabel;
	/**
	 * -1 means not yet computed; searchImpl resets it so the next getData recomputes it from the
	 * new selection.
	 */
	private int pageCount = -1;

	private SprcReportSearchItemDialog searchDialog;

	protected InputField viewSelection;

	/**
	 * Gap percentages that split row colors; getRowColorSettings reloads them before each coloring
	 * pass.
	 */
	private double yellowThreshold;
	private double redThreshold;
	private static final Color light_green = new Color(220, 255, 220);
	private static final Color light_red = new Color(255, 220, 220);
	private static final Color light_yellow = new Color(255, 255, 220);
	
	private ButtonGroup costButtonGroup;
	protected EclipseRadioButton cost_none;
	protected EclipseRadioButton cost_cogs;
	protected EclipseRadioButton cost_comm;

	/**
	 * createTableViews must run before createStandardInputs because viewSelection is built with
	 * viewVal; addOrderEntryMenuItems needs the table that getScrollPane creates.
	 */
	public SprcAbstractReport() {
		super();
		this.createTableViews();
		createStandardInputs();
		initContent(); // abstract method
		if(hasOrderPopupMenuItems()) {
			addOrderEntryMenuItems();
		}
	}
	
	protected void addOrderEntryMenuItems() {
		table.addPopupItem("View Order", this, true);
		table.addPopupItem("Edit Order", this);
	}

	protected void clearTable() {
		table.clearTable();
	}	

	protected final EDynArray getSelectedIDs() {
		return selectedIDs;
	}
	
	protected final int getSelectedIDCount() {
		return selectedIDCount;
	}
	
	private void createTableViews() {

		// get table view names from subclass
		String[] views = getTableViews();

		// initialize viewNames
		this.viewNames = new EDynArray();

		// extract every table view, and put into viewNames
		for (int ct = 0; ct < views.length; ct++) {
			// Each view goes into attribute 1 as value ct+1, so {"A","B"} gives "A" at 1 and "B"
			// at 2; setTableView subtracts 1 to get back the 0-based view index.
			viewNames.set(1, ct + 1, views[ct]);
		}

		// create viewVal
		this.viewVal = new DataValidation(viewNames, viewNames);

	}

	protected EDynArray getTableViewNames(){
		return viewNames;
	}

	/**
	 * Stores both the view manager and the table in fields that later paging, coloring and view
	 * switching depend on.
	 */
	protected JScrollPane getScrollPane(EclipseTableColumn[] cols, int[] hideable_columns, TableView[] views) {
		viewManager = new SprcReportsViewManager(cols, hideable_columns, views, getContentPane());
		// The manager's constructor already ran setView(0) with redisplay forced, so this call
		// finds the same view and no redisplay pending, and returns at once.
		viewManager.setView(0);
		this.table = new EclipseTable(viewManager, false);
		this.table.setSaveSettingsEnabled(false);
		this.table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// set preferred column sizes , but do not 
		// count the first two (combined number) columns
		Dimension size = this.table.getPreferredScrollableViewportSize();
		size.width = 0; // clear old setting
		for (int i = 2; i < cols.length; i ++) {
			size.width += cols[i].getPreferredWidth();
		}
		this.table.setPreferredScrollableViewportSize(size);

		PageableScrollPane result = new PageableScrollPane(this.table);
		// Registers this report so the pane's next/previous paging reaches nextPageSelected and
		// previousPageSelected.
		result.addPageScrollListener(this);
		return result;
	}

	/**
	 * Returns null when the user holds neither key, so callers must allow for no panel. None is
	 * always present and preselected. cost_cogs and cost_comm stay null without their key, which
	 * getCostType and setTableView check for.
	 */
	protected JPanel createCostButtonPanel() {
		boolean costOK = Authorization.checkKey("COST.VIEW");
		boolean cogsOK = Authorization.checkKey("COGS.VIEW");
		if (!costOK && !cogsOK) {
			return null;
		}
		JPanel button_panel = new JPanel(new GridLayout(1, 3));
		button_panel.setBorder(BorderFactory.createTitledBorder("Cost Options"));
		this.costButtonGroup = new ButtonGroup();
		this.cost_none = new EclipseRadioButton("cost_none", "None", true);
		button_panel.add(this.cost_none);
		this.costButtonGroup.add(this.cost_none);
		if (cogsOK) {
			this.cost_cogs = new EclipseRadioButton("cost_cogs", "COGS", false);
			button_panel.add(this.cost_cogs);
			this.costButtonGroup.add(this.cost_cogs);
		}
		if (costOK) {			
			this.cost_comm = new EclipseRadioButton("cost_comm", "Comm-Cost", false);
			button_panel.add(this.cost_comm);
			this.costButtonGroup.add(this.cost_comm);
		}
		return button_panel;
	}	

	/**
	 * Menu item texts double as action commands that actionPerformed matches, with Ctrl+P, H, R
	 * and E as accelerators.
	 */
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem[] items = new EMenuItem[4];

		items[0] = new EMenuItem("Print Report");
		items[0].setMnemonic('P');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Event.CTRL_MASK, false));
		items[0].addActionListener(this);

		items[1] = new EMenuItem("Hold Report");
		items[1].setMnemonic('H');
		items[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, Event.CTRL_MASK, false));
		items[1].addActionListener(this);

		items[2] = new EMenuItem("View Report");
		items[2].setMnemonic('R');
		items[2].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Event.CTRL_MASK, false));
		items[2].addActionListener(this);

		items[3] = new EMenuItem("Email Report");
		items[3].setMnemonic('E');
		items[3].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, Event.CTRL_MASK, false));
		items[3].addActionListener(this);

		return items; // EMenuItem[]
	}

	/**
	 * All labels are created even for the pricing report because update calls updateBuildLabel for
	 * every report kind; the pricing layout just doesn't show the build labels.
	 */
	protected EclipseStatusBar createStatusBar() {

		buildStartLabel = new JLabel();
		buildEndLabel = new JLabel();
		buildBranchLabel = new JLabel();
		buildCustLabel = new JLabel();
		pageLabel = new JLabel("");
		totalLabel = new JLabel();

		// can be updated by reference
		EclipseStatusBar bar = new EclipseStatusBar();
		if (this instanceof SprcReportPricing) {
			bar.add("", new JLabel(""), 0.50);
			bar.add("", totalLabel, 0.20);
			bar.add("", pageLabel, 0.20);
			bar.add("", table.getLineInfoComponent(), 0.10);
		} else {
			bar.add("", buildStartLabel, 0.15);
			bar.add("", buildEndLabel, 0.15);
			bar.add("", buildBranchLabel, 0.10);
			bar.add("", buildCustLabel, 0.12);
			bar.add("", totalLabel, 0.13);
			bar.add("", pageLabel, 0.10);
			bar.add("", table.getLineInfoComponent(), 0.05);
		}
		return bar;

	}

	// the table is created later in getScrollPane (after initContent is called),
	// so only the standard inputs can be created here
	protected void createStandardInputs() {
		this.viewSelection = new InputField("viewSelection", viewVal, 20, false);
	}

	/**
	 * The 1-based position of the chosen name minus 1 gives the view index; the second name gives
	 * 1. Hidden columns show only when a cost panel exists and something other than None is
	 * selected. The flag is set before setView so a visibility change forces a rebuild even on the
	 * same view.
	 */
	protected void setTableView() {
		int pos = viewNames.locate(this.viewSelection.getID(), 1, 1) - 1;
		if ((this.cost_none != null) && (this.cost_none.isSelected() == false)) {
			this.viewManager.doShowHiddenColumns(true);
		} else {
			this.viewManager.doShowHiddenColumns(false);
		}
		this.viewManager.setView(pos);
	}	

	protected void update( ) {

		EDynArray running_info;

		if (this instanceof SprcReportPricing == false) {
			running_info = this.isBuildAlreadyRunning();
			if (running_info != null) {
				String msg = "Strategic Pricing Analysis Build is running:";
				msg += "\u00fe";
				msg += "User: " + running_info.toString(1, 1) + "\u00fe";
				msg += "Date: " + ToolsDateTime.convertEclipseDate(running_info.toString(1, 2)) + "\u00fe";
				msg += "Time: " + ToolsDateTime.convertEclipseTime(running_info.toString(1, 3)) + "\u00fe";
				msg += "\u00fe" + "Please try again when build is complete.";
				this.getContentPane().showMessage(msg);
				return;
			}
		}


		// A new dialog is made for each run; the table sort is reset before startSearch loads new
		// rows.
		this.searchDialog = null;
		System.gc();
		this.searchDialog = new SprcReportSearchItemDialog();

		// reset the sort order before loading new results
		this.table.setSort(new TableSortDescriptor());

		// run the selection
		this.searchDialog.startSearch();

		// Runs after the search for every report kind, refreshing the build labels from the stored
		// record.
		updateBuildLabel();

	}

	// return null if not running
	private EDynArray isBuildAlreadyRunning() {

		EDynArray running_info;

		try {
			// ask the host whether the build is running
			EclipseSubroutine subr = new EclipseSubroutine("SPRC.RPT.BUILD.IS.RUNNING", 1);
			subr.call();
			running_info = new EDynArray(subr.getArg(0));
			// EDA with 3 fields: 
			// 1. user
			// 2. date
			// 3. time
			// if user is present, build is running

			if (running_info.toString(1, 1).equals("")) {
				return null;
			}

			return running_info;

		} catch (SessionException se) {
			this.getLogger().error("Unable to determine if SPA Build is Running.", se);
			return null;
		}
	}

	private void updateBuildLabel() {
		// Fields 1 and 2 are dates. Field 3 "1" maps to Ship and anything else to Price; field 4
		// "1" maps to Bill-To and anything else to Ship-To. A null record leaves the labels as
		// they were.
		EDynArray buildInfo = Tools.readRecord("SPRC.REPORTS", "BUILD.RUN.INFO");
		if (buildInfo != null) {
			this.buildStartLabel.setText("Start Date: "
					+ ToolsDateTime.convertEclipseDate(buildInfo.toString(1)));
			this.buildEndLabel.setText("End Date: "
					+ ToolsDateTime.convertEclipseDate(buildInfo.toString(2)));
			this.buildBranchLabel.setText("Branch: "
					+ (buildInfo.toString(3).equals("1") ? "Ship" : "Price"));
			this.buildCustLabel.setText("Customer: "
					+ (buildInfo.toString(4).equals("1") ? "Bill-To" : "Ship-To"));
		}
	}

	protected void getData(int page) {
		getData(page, false);
	}
	
	protected void getData(int page, boolean doTableSearch) {

		if (this.pageCount < 0) {
			// calculate total page count
			this.pageCount = Math.max(1, (this.selectedIDCount + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
		}

		// Asking past the last page only shows an error; currentPage and the table stay unchanged.
		if (page > this.pageCount) {
			EclipseOptionPane.showErrorMessage("", this.getContentPane(),
					"The last page has been reached!");
			return;
		}

		// 1-based index of the first ID on the page; page 3 starts at 201.
		int starting = 100 * (page - 1) + 1;

		EDynArray selIDs = new EDynArray();
		int i;
		int index = 0;
		// Copies up to 100 IDs; on page 3 of 250 it copies 201 to 250 and stops at 251.
		for (i = 0; i < LINES_PER_PAGE; i++) {
			index = starting + i;
			if (index > this.selectedIDCount) {
				break;
			}
			selIDs.set(i + 1, this.selectedIDs.toString(index));
		}

		// Arguments 0 to 2 carry view ID, page IDs and cost type; the host returns rows in 3 and
		// the gap column number in 4.
		EclipseSubroutine sub = new EclipseSubroutine("SPRC.ROA.GET.DATA", 5);

		sub.setArg(0, getRecordViewID());
		sub.setArg(1, selIDs);
		sub.setArg(2, getCostType());

		try {
			sub.call();
			EDynArray outdata = new EDynArray(sub.getArg(3));
			int gap_column = Integer.parseInt(sub.getArg(4));
			int selCol = this.table.getSelectedColumn();
			if (selCol < 0) {
				selCol = 0;
			}

			EDynArray gap_data = new EDynArray();
			// A gap column of 0 or less leaves gap_data empty.
			if (gap_column > 0) {
				// collect gap data separately since it needs to be stored
				// as additional values on a per-row basis
				for (int row=1; row <= outdata.dcount(); row++) {
					// With gap column 5, each row's fifth field becomes that row's "Gap%" extra
					// value, which updateRowColors reads.
					gap_data.set(row, outdata.get(row, gap_column));
				}
			}
			this.table.setData(outdata, true, "Gap%", gap_data);
			this.updateRowColors();

			// currentPage and the labels change only after the host call and table load succeed.
			this.currentPage = page;
			this.pageLabel.setText("Page " + this.currentPage + " of " + this.pageCount);
			this.totalLabel.setText("Total Items: " + this.selectedIDCount);
			if (doTableSearch) {
				table.doSearch(0);
			}

		} catch (Exception e) {
			String msg = "Error getting data in Strategic Pricing transactions";
			String addlInfo = ErrorLogDialog.showDialog(
					getContentPane(), 
					msg, 
					SprcReportSalesRep.class.getName(), 
					e);
			getLogger().error(msg, e, addlInfo);
		}
	}
	
	
	/**
	 * Reloads thresholds first so edits from the settings dialog apply. With red 89 and yellow 94,
	 * a gap of 88.5 is red, 90 yellow and 94 green. A blank gap leaves the row's color untouched.
	 */
	private void updateRowColors() {
		this.getRowColorSettings();
		int row = 0;
		while (row < this.table.getRowCount()) {
			String gap_amount = table.getAdditionalData("Gap%", row).toString();
			if (! gap_amount.equals("")) {
				double gap_percent = Double.parseDouble(gap_amount);
				if (gap_percent < this.redThreshold) {
					this.table.setRowColor(row, light_red);
				} else if (gap_percent < this.yellowThreshold) {
					this.table.setRowColor(row, light_yellow);
				} else {
					this.table.setRowColor(row, light_green);
				}
			}
			row += 1;
		}		
	}

	/**
	 * Reads the CONTROL record SPRC.GAP.STATUS, with yellow in value 1 and red in value 2, stored
	 * in hundredths of a percent. A read error or blank value falls back to defaults.
	 */
	private void getRowColorSettings() {

		EDynArray settings = new EDynArray();

		try {
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.READ.RECORD", 5);
			subr.setArg(0, "CONTROL");
			subr.setArg(1, "SPRC.GAP.STATUS");
			subr.call();
			String err = subr.getArg(4);
			if (err.equals("")) {
				settings.setValue(subr.getArg(3));
			} else {
				// processing continues with the default thresholds
				this.getLogger().error("Error reading settings: " + err);
			}
		} catch (Exception e) {
			this.getLogger().error("Error reading settings", e);
		}

		String yellowValue = settings.toString(1,1);
		String redValue = settings.toString(1,2);
		if ( yellowValue.equals("") ) {
			yellowValue = "9400" ; // 94.00%
		}
		if ( redValue.equals("") ) {
			redValue = "8900" ; // 89.00%
		}
		// Hundredths to percent: "9250" becomes 92.5.
		this.yellowThreshold = Double.parseDouble(yellowValue) / 100.00;
		this.redThreshold = Double.parseDouble(redValue) / 100.00;
	}

	@Override
	public Component[] getExternalMenus() {

		// Only non-pricing reports get the Options menu; its item text is the command
		// actionPerformed matches for the settings dialog.
		if (this instanceof SprcReportPricing == false) {
			EMenu[] optionsMenu = new EMenu[1];
			optionsMenu[0] = new EMenu("Options", 'O');
			optionsMenu[0].addItem("Row Color Settings", KeyEvent.VK_S, KeyEvent.VK_S, this);

			return optionsMenu;		
		} else {
			return super.getExternalMenus();
		}
	}

	//
	// SUBCLASS may need to override this option
	//
	protected String getCostType() {

		// Codes are "1" for Comm-Cost, "2" for COGS and "3" for None or no cost panel; Comm-Cost
		// is tested first.
		if (this.cost_comm != null && this.cost_comm.isSelected()) {
			return "1";
		}
		if (this.cost_cogs != null && this.cost_cogs.isSelected()) {
			return "2";
		}
		return "3";
	}	

	/**
	 * Subclasses return true to have the constructor add View Order and Edit Order popup items.
	 */
	protected boolean hasOrderPopupMenuItems() {
		return false;
	}

	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();

		// Update runs only when the subclass allows it, clearing rows and applying the view before
		// the new selection starts.
		if (cmd.equals("Update") && runSelectAllowed()) {
			this.clearTable();
			this.setTableView();
			this.update();
		} else if (cmd.equals("Row Color Settings")) {
			SprcGapStatusSettings settings = new SprcGapStatusSettings();
			EclipseWindowController.showDialog(this.getContentPane(), settings, true);
			if (settings.wasUpdated()) {
				this.updateRowColors();
			}
		} else if (cmd.equals("View Report")) {
			// Print options passed to getReportingRunnable: view 2, print 1, hold 3, email 5.
			this.printReport(2);
		} else if (cmd.equals("Print Report")) {
			this.printReport(1);
		} else if (cmd.equals("Hold Report")) {
			this.printReport(3);
		} else if (cmd.equals("Email Report")) {
			this.printReport(5);
		} else if (cmd.equals("Edit Order")) {
			// Edit Order and View Order differ only in the final flag passed to viewEditString,
			// false here and true below.
			int row = this.table.getSelectedRow();
			if (row != -1) {
				String order_num = this.table.getIDValueAt(row, 0).toString(); // always at column 0
				if (order_num != null && ! order_num.equals("")) {

					int idex = 0;
					// for S/C display  xxxx-xxxx
					if (((idex = order_num.indexOf('-')) > 0) && (order_num.indexOf("S/C")) > 0) {
						order_num = order_num.substring(0, idex);
					}
					Tools.viewEditString(this.getContentPane(), order_num, false);
				}
			}
		} else if (cmd.equals("View Order")) {
			int row = this.table.getSelectedRow();
			if (row != -1) {
				String order_num = this.table.getIDValueAt(row, 0).toString(); // always at column 0
				if (order_num != null && ! order_num.equals("")) {

					int idex = 0;
					// for S/C display  xxxx-xxxx
					if (((idex = order_num.indexOf('-')) > 0) && (order_num.indexOf("S/C")) > 0) {
						order_num = order_num.substring(0, idex);
					}
					Tools.viewEditString(this.getContentPane(), order_num, true);
				}
			}
		}

	}	

	/**
	 * A null runnable from the subclass means nothing is shown.
	 */
	protected void printReport(int printOption) {
		Runnable report = this.getReportingRunnable(printOption);
		if (report != null) {
			EclipseOptionPane.showProcessingDialog("printReport", 
					this.getContentPane(),	
					"Compiling Report ... Please wait !", 
					"Report", 
					report);
		}
	}


	public void gotoPageSelected( ) {

	}
	public void nextPageSelected( ) {
		// pageCount below 1 means no selection has finished yet, so paging does nothing.
		if (this.pageCount < 1) {
			return;
		}
		if (this.currentPage < this.pageCount) {
			this.currentPage += 1;
			this.getData(this.currentPage);
		}
	}
	public void previousPageSelected( ) {
		if (this.pageCount < 1) {
			return;
		}
		if (this.currentPage > 1) {
			this.currentPage -= 1;
			this.getData(this.currentPage);
		}
	}

	protected abstract JScrollPane createTable();

	protected abstract void initContent();

	protected abstract EDynArray inputData();

	protected abstract Logger getLogger();

	protected abstract String[] getTableViews();

	protected abstract Runnable getReportingRunnable(int printOption);

	protected abstract String getRecordViewID();

	protected abstract int getViewCount();

	protected abstract boolean runSelectAllowed();

	//
	// ************** inner classes ***************************
	//
	protected class SprcReportSearchItemDialog extends SearchItemDialog {

		private boolean cancelSrch = false;

		public SprcReportSearchItemDialog() {
			super(SprcAbstractReport.this.getContentPane(), null, null, 500);
		}

		@Override
		public boolean windowCloseAllowed() {
			// Refuses the close and only flags cancellation; the dialog closes when the search
			// finishes.
			this.cancelSrch = true;
			return false;
		}

		public void startSearch() {
			// BLANK MESSAGE means no message
			super.startSearch("", "", "", "", "");
			this.setTitle("Selecting Items...");
		}

		@Override
		public void search() {
			try {
				this.searchImpl();
			} finally {
				if ((getParentFrame() != null) && getParentFrame().getActualContainer().isVisible()) {
					this.closeWindow(false);
				}
			}
		}

		/**
		 * Clears shared selection and paging state so stale IDs or page counts cannot leak into
		 * the new run.
		 */
		private void searchImpl() {

			// reset
			selectedIDCount = 0;
			selectedIDs.setValue("");
			pageCount = -1;
			pageLabel.setText("");
			totalLabel.setText("");

			// set the appropriate string based on the search type
			if (this.select_string != null) {
				this.setStatusLabel(this.select_string);
			} else {
				this.setStatusLabel("Selecting Items ...");
			}

			try {
				// The listener receives host messages during the call; argument 0 is the view ID,
				// 1 the subclass input, and the IDs come back in 2.
				EclipseSubroutine cmd = new EclipseSubroutine("SPRC.ROA.SELECT.IDS", 4, true);
				SubroutineListener listener = new SubroutineListener();
				cmd.setUvSubroutineListener(listener);

				cmd.setArg(0, getRecordViewID());
				cmd.setArg(1, inputData());
				cmd.call();

				// set the appropriate string based on the search type
				if (this.search_string == null) {
					this.setStatusLabel("Selected 0 items, 0 items searched...");
				} else {
					this.setStatusLabel(this.search_string);
				}

				selectedIDs.setValue(cmd.getArg(2));
				selectedIDCount = selectedIDs.dcount();

				// && binds tighter than ||, so "No Item Found" text ends the run even after a
				// cancel, while zero items ends it only when not cancelled.
				if ((this.cancelSrch == false) && (selectedIDCount < 1) 
						|| selectedIDs.toString().startsWith("No Item Found")) {
					this.closeWindow(false);
					EclipseOptionPane.showMessageDialog(
							"noItemsFoundMessage", 
							SprcAbstractReport.this.getContentPane(),	"No Items Found." );
				} else {

					currentPage = 1;
					getData(currentPage);
				}
			} catch (Exception e) {
				this.closeWindow(false);
				String msg = "Error selecting items in Strategic Pricing transactions";
				String addlInfo = ErrorLogDialog.showDialog(
						SprcAbstractReport.this.getContentPane(), 
						msg, 
						SprcAbstractReport.class.getName(), 
						e);
				SprcAbstractReport.this.getLogger().error(msg, e, addlInfo);
			} finally {
				// Clears the inherited search flag whether the selection succeeded, found nothing
				// or failed.
				performingSearch = false;

				// close the search dialog window
				this.closeWindow(false);
			}
		}

		@Override
		public String getTitle() {
			return "Selecting Items";
		}

		public void initContent() {
			super.initContent();

			this.status_bar.setString("Selecting Database ...");
		}

		// reports progress of the host selection and lets the user cancel it
		private class SubroutineListener implements UvSubroutineListener {

			/**
			 * Each host message updates the status label; the reply string tells the host to go on
			 * or cancel.
			 */
			public String onMessage(String message) {
				setStatusLabel(message);
				if (cancelSrch) {
					SprcReportSearchItemDialog.this.setStatusLabel("Cancelling Search ... Please Wait!");
					return "CANCEL";
				}
				return "GO_ON";
			}
		}
	}


	/**
	 * View manager that hides the listed hideable columns unless doShowHiddenColumns turned them
	 * on.
	 */
	protected class SprcReportsViewManager extends DefaultViewManager {

		private int[] hideable_columns;
		private boolean do_show = false;
		private boolean redisplay = false;

		public SprcReportsViewManager(
				EclipseTableColumn[] 		columns, 
				int[] 									hideable_columns,
				TableView[] 						views, 
				ContentPane 						pane ) {
			super(columns, views, pane);

			this.hideable_columns = hideable_columns;
			this.do_show = false;
			// Forcing redisplay makes the following setView(0) rebuild the columns fully.
			this.redisplay = true;
			this.setView(0);
		}

		public void doShowHiddenColumns( boolean show ) {
			// Marks a redisplay only on change, so repeating the same state on the same view is a
			// no-op in setView.
			if(show != this.do_show) {
				this.do_show = show;
				this.redisplay = true;
			}
		}

		public void setView(int view) {

			if(view == this.curr_view && !this.redisplay) {
				return;
			}

			int old_view = this.curr_view;

			// Turn off the current view information
			if(this.curr_view == -1) {
				// Table is empty, all columns are hidden
				for(int i = 0; i < this.columns.length; i++) {
					this.columns[i].hide();
				}
			} else {
				TableView table_view = this.views[this.curr_view];
				int count = table_view.getColumnCount();
				for(int i = 0; i < count; i++) {
					this.columns[table_view.getColumnAtIndex(i)].hide();
				}
			}

			// Set the new view
			this.curr_view = view;
			this.redisplay = false;
			TableView table_view = this.views[this.curr_view];
			int count = table_view.getColumnCount();
			int pos = 0;
			// Shown columns get positions 0,1,2 in view order and hidden ones are skipped; view
			// columns [3,5,7] with 5 hideable and hidden put 3 at 0 and 7 at 1.
			for(int i = 0; i < count; i++) {
				int idx = table_view.getColumnAtIndex(i);
				EclipseTableColumn c = this.columns[table_view.getColumnAtIndex(i)];
				if(this.isHideableColumn(idx) && !this.do_show) {
					c.hide();
				} else {
					c.show();
					this.column_model.setColumnPosition(c, pos);
					pos++;
				}
			}
			// Listeners get both the old view (possibly -1) and the new one.
			this.fireTableViewChangeEvent(old_view, this.curr_view);
		}

		public TableView[] getTableView() {
			return this.views;
		}

		/**
		 * Linear scan of the index list; a null list means no column is hideable.
		 */
		private boolean isHideableColumn(int column_index) {
			boolean hideable = false;
			if(this.hideable_columns == null) {
				return false;
			}

			for(int i = 0; i < this.hideable_columns.length; i++) {
				if(column_index == this.hideable_columns[i]) {
					hideable = true;
					break;
				}
			}
			return hideable;
		}
	}
}
