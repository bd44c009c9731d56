/*
 * Shows a filterable A/R collection queue. The filters on the input panel are packed into a
 * positional array by getSearchData, and a SearchItemDialog runs the server selection and feeds
 * each found row into a 20-column table shown through four switchable views. searchEnded then
 * restores the sort and enables the menus. initContent must work out the aging mode and bucket
 * names before it builds the inputs and the table, because the Aging choices and the five bucket
 * column titles come from them. The Print/Fax choice in column 12 of each row, plus a CN.ERRORS
 * marker kept as additional row data, decides which customers printFaxInvoices sends to print, to
 * fax or to the error-hold subroutine.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.ImageLoader;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.abc.ABCSalesInquiry;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.inquiry.ARLedger;
import com.obnedor.inquiry.CustomerSalesHistory;
import com.obnedor.inquiry.InquirySummary;
import com.obnedor.inquiry.SalesInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.FieldLevelSecurity;
import com.obnedor.maintenance.entity.CreditControlMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.reports.PhantomExecute;
import com.obnedor.table.AbstractEclipseCellRenderer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Acts as its own action listener for the button, menus and popups, as the search listener that
 * receives result rows, and as the table input listener for Print column edits.
 */
public class ARCollectionQueue extends ContentPane implements SearchListener,
		TableInputChangeListener {
	/**
	 * Column positions are fixed by createTable: 0 is the branch, 1 the customer, 12 the print
	 * status and 19 the record type, and the methods below read these indexes directly.
	 */
	private EclipseTable table;

	private BranchInputField branch;

	private InputField credit_manager;

	private InputField inside_sales;

	private InputField outside_sales;

	private InputField terms_code;

	private InputField customer;

	private NumberInput max_days;

	private NumberInput credit_limit;

	private NumberInput past_due;

	private InputField aging;

	private InputField type;

	private InputField showType;

	private DateInput start_date;

	private DateInput end_date;

	private EButton update;

	/**
	 * Rebuilt by each getExternalMenus call; enableMenus walks this array, so it must exist before
	 * frameOpened or searchEnded runs.
	 */
	private EMenu[] menus;

	private DefaultViewManager view_manager;

	private SearchItemDialog search_dialog;

	/**
	 * The sort to reapply after a search: first the default on column 2 (Total A/R) from
	 * initContent, then whatever sort the table had when getData ran.
	 */
	private TableSortDescriptor sort;

	/**
	 * Read from control record AR.PROMPT.ONERROR; when true, choosing print or fax for an excluded
	 * customer marks the row in CN.ERRORS instead of asking for confirmation.
	 */
	private boolean no_prompt;

	/**
	 * Set once by useDueDateAging in initContent; it changes the second bucket name and the three
	 * Over choices.
	 */
	private boolean ageByDueDate;
	/**
	 * Choices for the Aging input: All, every bucket name, then three Over entries.
	 */
	private EDynArray ages;
	/**
	 * The bucket names without the first one; entries 1 to 5 title the aging columns 5 to 9.
	 */
	private EDynArray buckets;

	/**
	 * Lays out four rows of four cells with one GridBagConstraints that is reused and changed as
	 * it goes, so a setting changed for one cell (gridwidth, fill, weightx) carries into every
	 * later cell.
	 */
	protected JPanel createInputPanel() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Creates every input field, which the layout below adds; this depends on ages having been
		// filled already.
		initComponents();

		// Row 0

		JLabel branch_label = new JLabel("Branch/Territory/All");
		branch_label.setDisplayedMnemonic('B');
		branch_label.setLabelFor(branch);

		JPanel branch_p = new JPanel(new BorderLayout());
		branch_p.add(branch, BorderLayout.CENTER);
		// Unlike the other cells, which use the titled border from createBox, the branch field
		// carries its label through a LabelBorder.
		branch_p.setBorder(new LabelBorder(branch, branch_label, LabelBorder.TOP_LEFT));

		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridy = 0;
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.gridwidth = 1;
		p.add(branch_p, gc);

		gc.gridx++;
		p.add(createBox("Credit Manager", credit_manager), gc);
		gc.gridx++;
		p.add(createBox("Inside Salesperson", inside_sales), gc);
		gc.gridx++;
		p.add(createBox("Outside Salesperson", outside_sales), gc);

		// Row 1
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("A/R Terms Code", terms_code), gc);
		gc.gridx++;
		p.add(createBox("Max Collection Days", max_days), gc);
		gc.gridx++;
		p.add(createBox("With % Credit Limit", credit_limit), gc);
		gc.gridx++;
		p.add(createBox("With % Past Due Credit", past_due), gc);

		// Row 2
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("Aging", aging), gc);
		gc.gridx++;
		p.add(createBox("Type", type), gc);
		gc.gridx++;
		p.add(createBox("Start Date", start_date), gc);
		gc.gridx++;
		p.add(createBox("End Date", end_date), gc);

		// Row 3
		gc.gridy++;
		gc.gridx = 0;
		p.add(createBox("Type of Data", showType), gc);
		gc.gridx++;
		// Customer spans two cells, so the Update button is placed two columns on, at gridx 3, and
		// inherits the width of 2.
		gc.gridwidth = 2;
		p.add(createBox("Customer", customer), gc);
		gc.gridx += 2;
		// The button is centred at its natural size with no horizontal weight, so it does not
		// stretch like the input boxes.
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		gc.weightx = 0.0;
		p.add(update, gc);

		p.setBorder(BorderFactory.createTitledBorder(""));
		return p;
	}

	/**
	 * Wraps a component in a panel with a titled border; the component fills the centre of the
	 * panel.
	 */
	private JPanel createBox(String title, Component comp) {
		JPanel p = new JPanel(new BorderLayout());
		p.add(comp, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Builds the inputs and the Update button; it is called from createInputPanel, after
	 * getAgingBuckets has filled ages.
	 */
	private void initComponents() {
		String TYPES = ",All,No Call Logged,Followup";
		String showTypes = ",Collection,Trend";

		branch = new BranchInputField("Branch", 10, true, false);
		branch.setAsInitialIDField(true);

		credit_manager = new InputField("CreditManager", new Validation(
				"INITIALS", "MCU"), -1, true);
		credit_manager.setPreferredWidth(10);

		inside_sales = new InputField("InsideSales", new Validation(
				"S:VERF.SALESMAN", "MCU"), -1, true);
		inside_sales.setPreferredWidth(10);

		outside_sales = new InputField("OutsideSales", new Validation(
				"S:VERF.SALESMAN", "MCU"), -1, true);
		outside_sales.setPreferredWidth(10);

		terms_code = new InputField("TermsCode", new Validation(
				"S:VERF.INP.STERMS", "MCU"), -1, true);

		customer = new InputField("CustomerInput", new CustomerValidation(), -1,
				true);

		max_days = new NumberInput("MaxDays");
		// Limits: up to 9999.99 collection days, and up to 999.99 for each of the two credit
		// percentages.
		max_days.setMaximumRange(9999.99);
		credit_limit = new NumberInput("CreditLimit");
		credit_limit.setMaximumRange(999.99);
		past_due = new NumberInput("PastDue");
		past_due.setMaximumRange(999.99);

		// ages supplies both the IDs and the display values, so the ID sent for Aging is the
		// bucket text itself, such as All; getParameters compares against that text.
		aging = new InputField("Aging", new DataValidation(ages, ages), -1, true);
		aging.setValue("All");
		type = new InputField("Type", new DataValidation(TYPES), -1, true);
		type.setValue("All");
		showType = new InputField("Data Type", new DataValidation(showTypes),
				-1, true);
		// Collection is the default data type; getSearchData copies this choice into dataType for
		// the call log.
		showType.setValue("Collection");
		start_date = new DateInput("StartDate");
		end_date = new DateInput("EndDate");

		// The Update command is routed by actionPerformed to getData.
		update = new EButton("Update", "Update", 'P', this);

		// register date validator
		new StartEndDateVerifier(start_date, end_date, this);
	}

	/**
	 * Order matters here: aging mode first, then the bucket names, then the inputs (which need
	 * ages), then the table (which needs buckets and is itself needed by the status bar, the
	 * search dialog and the sort).
	 */
	public void initContent() {
		ageByDueDate = useDueDateAging();
		getAgingBuckets();
		
		setLayout(new BorderLayout());

		add(createInputPanel(), BorderLayout.NORTH);

		createTable();

		add(table.getScrollContainer(), BorderLayout.CENTER);

		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(), .7);
		bar.add("", table.getLineInfoComponent(), .3);
		add(bar, BorderLayout.SOUTH);

		search_dialog = new SearchItemDialog(this, "Search Items",
				"Selecting items ....", 500);
		search_dialog.addSearchListener(this);
		search_dialog.enableUDBackloading(table);

		sort = new TableSortDescriptor();
		// Default sort on column 2, Total A/R; searchEnded applies it when the table has no saved
		// sort.
		sort.addColumn(2, 1);
		table.setSort(sort);

		EDynArray e = Tools.readControlRecord("AR.PROMPT.ONERROR");
		// A missing record is replaced by an empty array, so the read below never runs on null.
		if (e == null)
			e = new EDynArray();
		no_prompt = e.toBoolean(1);

		EDynArray def_cust_col_ar = Tools.readControlRecord("DFLT.CUST.COL.AR");
		// Without the DFLT.CUST.COL.AR record, default_src keeps its initial value.
		if (def_cust_col_ar != null)
			default_src = def_cust_col_ar.toString(1);
	}

	
	 /**
	  * Dispatches on the action command text, which must match the menu, popup and button labels
	  * exactly; a command that matches nothing is ignored.
	  */
	 public void actionPerformed(ActionEvent e) {
		 String cmd = e.getActionCommand();
		 
		 if ( cmd.equals("Update") )
		 getData();
		 else if ( cmd.equals("Notes") )
		 notes();
		 else if ( cmd.equals("Log Call") )
		 log();
		 else if ( cmd.equals("Hold") )
		 hold();
		 else if ( cmd.equals("Show Ship-To") )
		getData();
		 else if ( cmd.equals("Customer Maintenance") )
		 customerMaint();
		else if ( cmd.equals("Activity Log") )
		 entityLog();
		 
		 else if ( cmd.equals("A/R Inquiry") )
		 arInquiry();
		 else if ( cmd.equals("A/R Ledger") )
		 arLedger();
		 else if ( cmd.equals("A/R Summary") )
		 arSummary();
		 else if ( cmd.equals("Open Orders") )
		 openOrders(false);
		 else if ( cmd.equals("Open Bids") )
		 openOrders(true);
		 else if ( cmd.equals("Customer Sales History") )
		salesHistory();
		 else if ( cmd.equals("Activity Based History") )
		 activityBased();
		 else if ( cmd.equals("Credit Control") )
		 creditControl();
		 else if ( cmd.equals("Exit") )
		 closeWindow();
		
		 else if ( cmd.equals("Set Print Status") )
		 setPrintStatus();
		 else if ( cmd.equals("Print/Fax") )
		try { printFaxInvoices(); } catch (Exception ex) {
			// Failures while printing or faxing are logged and not shown to the user.
			LOGGER.error(this, ex);
		}
		 else if( cmd.equals("Set Preferred Search Length")) {
			 if ( search_dialog != null )
				 search_dialog.setPreferedSearchLength(this,true);
		 }else if( cmd.equals("Trending Status Settings")){
			 // The text returned by the modal settings dialog is read as a boolean, which is true
			 // only when it equals true ignoring case; any other text, or null, means nothing
			 // changed.
			 boolean wasChanges = Boolean.valueOf(EclipseMainWindow.showDialog(this, new ARTrendingStatusMaint(), true));
			 if(wasChanges){
				 // The queue is not reloaded here; the warning tells the user that the driver has
				 // to run again.
				 EclipseOptionPane.showMessageDialog("SETTINGS_CHANGED", this, "The A/R Collection Queue driver must be run again\nfor these changes to take effect.", "Settings Changes", EclipseOptionPane.WARNING_MESSAGE);
			 }//endif
		 }else if(cmd.equals("A/R Trending History")){
			showTrendHistory();
		}//endif			
	 }

	public boolean hasExternalMenus() {
		return true;
	}
	
	 /**
	  * Builds a new set of five menus on every call and stores it in menus, so enableMenus acts on
	  * the latest set; the view menu comes from view_manager, so createTable must already have
	  * run.
	  */
	 public Component[] getExternalMenus() {
		 menus = new EMenu[5];
		 menus[0] = new EMenu("File", 'F');
		 menus[0].addItem("Hold",
				 KeyEvent.VK_H,
				 0, this);
		 menus[0].addItem("Print/Fax",
				 KeyEvent.VK_P,
				 KeyEvent.VK_P, this);
		 
		 menus[0].addSeparator();
		 menus[0].addItem("Log Call", KeyEvent.VK_L, 0, this);
		 menus[0].addSeparator();
		 
		 menus[0].addItem("Notes", KeyEvent.VK_N, 0, this);
		 menus[0].addSeparator();
		 menus[0].addItem("Exit",
				 KeyEvent.VK_F9, 0, this);
		 
		 menus[1] = new EMenu("Edit", 'E');
		 menus[1].addItem("Credit Control",
				 KeyEvent.VK_C, KeyEvent.VK_D, this);
		 menus[1].addSeparator();
		 
		 menus[1].addItem("Set Print Status", KeyEvent.VK_S, 0, this);
		
		 menus[2] = (EMenu) view_manager.getViewMenu("Change View");
		 menus[2].setMnemonic('V');
		 // Assumes the view menu has at least three items; the table defines four views.
		 menus[2].getItem(0).setMnemonic('C');
		 menus[2].getItem(1).setMnemonic('A');
		 menus[2].getItem(2).setMnemonic('L');
		 
		 menus[3] = new EMenu("Inquiries", 'Q');
		 menus[3].addItem("Activity Log",
				 KeyEvent.VK_A,
				 0, this);
		 menus[3].addSeparator();
		 
		 menus[3].addItem("A/R Inquiry", KeyEvent.VK_I, 0, this);
		 menus[3].addItem("A/R Ledger", KeyEvent.VK_L, 0, this);
		 menus[3].addItem("A/R Summary", KeyEvent.VK_R, 0, this);
		 menus[3].addSeparator();
		 
		 menus[3].addItem("Open Orders", KeyEvent.VK_O, 0, this);
		 menus[3].addItem("Open Bids", KeyEvent.VK_B, 0, this);
		 menus[3].addSeparator();
		 
		 menus[3].addItem("Customer Sales History", KeyEvent.VK_S, 0, this);
		 menus[3].addItem("Activity Based History", KeyEvent.VK_B, 0, this);
		 menus[3].addSeparator();
		 
		 menus[3].addItem("Customer Maintenance", KeyEvent.VK_M, 0, this);
		 menus[3].addItem("A/R Trending History", KeyEvent.VK_T, 0, this);
		 
		 menus[4] = new EMenu("Options", 'O');
		 menus[4].addItem("Set Preferred Search Length",
				 KeyEvent.VK_P,
				 0, this);
		 menus[4].addItem("Trending Status Settings",
				 KeyEvent.VK_T,
				 0, this);
		 
		return menus;
	 }

	 /**
	  * Menus stay disabled until searchEnded finds rows, so row actions cannot run against an
	  * empty table; Exit and the Options items stay usable because enableMenus skips them.
	  */
	 public void frameOpened(EclipseFrameEvent e) {
		 branch.requestFocus();
		 enableMenus(false);
		 if ( search_dialog != null )
			 search_dialog.setPreferedSearchLength(this,false);
	 }
	 
	/**
	 * Defines all 20 columns once, and the views below show subsets of them by index; inserting or
	 * reordering a column would shift the fixed indexes 0, 1, 12 and 19 used elsewhere.
	 */
	private void createTable() {
		EDynArray ids = new EDynArray("Pý" + 'F' + "ýN");
		EDynArray disps = new EDynArray("P - Print" + 'ý' + 'F' + " - Fax"
				+ 'ý' + "N - None");
		// Users below authorization level 2 for FAX.ALLOWED lose the fax choice and keep P and N;
		// the second entry is deleted from both the IDs and the display texts, so the two lists
		// stay aligned.
		int level = Authorization.getLevel("FAX.ALLOWED");
		if (level < 2) {
			// remove the option of Fax
			ids.delete(1, 2);
			disps.delete(1, 2);
		}
		DataValidation print_validation = new DataValidation(ids, disps);
		EclipseTableColumn[] cols = new EclipseTableColumn[20];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Br", false, 3);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 30);
		cols[2] = TableColumnFactory.createNumberColumn(
				"Total A/R", 2, 2, false, true, false, true, 10);
		cols[3] = TableColumnFactory.createNumberColumn(
				"Credit Avail", 2, 2, false, true, false, true, 10);
		cols[4] = TableColumnFactory.createNumberColumn(
				"Past Due Bal", 2, 2, false, true, false, true, 10);
		// These titles come from entries 1 to 5 of buckets, which getBucketTitles filled from the
		// server's bucket names.
		cols[5] = TableColumnFactory.createNumberColumn(
				buckets.get(1, 1).toString(), 2, 2, false,
				true, false, true, 8);
		cols[6] = TableColumnFactory.createNumberColumn(
				buckets.get(1, 2).toString(), 2, 2, false,
				true, false, true, 8);
		cols[7] = TableColumnFactory.createNumberColumn(
				buckets.get(1, 3).toString(), 2, 2, false,
				true, false, true, 8);
		cols[8] = TableColumnFactory.createNumberColumn(
				buckets.get(1, 4).toString(), 2, 2, false,
				true, false, true, 8);
		cols[9] = TableColumnFactory.createNumberColumn(
				buckets.get(1, 5).toString(), 2, 2, false,
				true, false, true, 8);
		cols[10] = TableColumnFactory.createNumberColumn(
				"Credit Limit", 2, 2, false, true, false, true, 10);
		cols[11] = TableColumnFactory.createNumberColumn(
				"% Limit", 2, 2, false, true, false, true, 6);
		// Print is an input column validated against print_validation; its edits reach
		// inputValueChanged.
		cols[12] = TableColumnFactory.createInputTableColumn(
				"Print", print_validation, -1, true, false, true, 6);
		cols[13] = TableColumnFactory.createNumberColumn(
				"Sales to AR %", 2, 2, false, false, false, true, 12);
		cols[14] = TableColumnFactory.createNumberColumn(
				"Turns", 0, 0, false, false, false, true, 5);
		cols[15] = TableColumnFactory.createNumberColumn(
				"$Past ADTP", 2, 2, false, false, false, true, 8);
		cols[16] = TableColumnFactory.createNumberColumn(
				"Past Disc", 2, 2, false, false, false, true, 8);
		cols[17] = TableColumnFactory.createReadOnlyColumn("Status", false, 6);
		cols[18] = TableColumnFactory.createReadOnlyColumn("Trend", false, 5);
		// Type appears in no view, but log reads it to decide whether to drop the row.
		cols[19] = TableColumnFactory.createReadOnlyColumn("Type", false);

		cols[17].setCellRenderer(new StatusRenderer());
		cols[18].setCellRenderer(new TrendRenderer());

		// Each view lists column indexes. The first three views include Print (column 12) so it
		// can be set from any of them, while A/R Trending shows columns 13 to 18.
		TableView[] views = new TableView[4];
		views[0] = new TableView("Credit/Past Due", new int[] { 0, 1, 12, 2, 3,
				4, });
		views[1] = new TableView("Aging", new int[] { 0, 1, 12,
				2, 5, 6, 7, 8, 9, });
		views[2] = new TableView("Credit Limit", new int[] { 0, 1, 12,
				2, 3, 10, 11, });
		views[3] = new TableView("A/R Trending", new int[] { 0, 1, 13,
				14, 15, 16, 17, 18,	});

		view_manager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(view_manager, false, true, false);
		table.addTableInputChangeListener(this);

		table.addPopupItem("Log Call", this);
		table.addPopupItem("Set Print Status", this, true , false);
		table.addPopupSeparator();
		table.addPopupItem("Credit Control", this);
		table.addPopupSeparator();

		// The popup repeats the Inquiries menu without A/R Summary, and gives A/R Trending History
		// no shortcut key.
		EMenu inq_menu = new EMenu("Inquiries", 'Q');
		inq_menu.addItem("Activity Log",
				KeyEvent.VK_A,
				0, this);
		inq_menu.addSeparator();

		inq_menu.addItem("A/R Inquiry", KeyEvent.VK_I, 0, this);
		inq_menu.addItem("A/R Ledger", KeyEvent.VK_L, 0, this);
		inq_menu.addSeparator();

		inq_menu.addItem("Open Orders", KeyEvent.VK_O, 0, this);
		inq_menu.addItem("Open Bids", KeyEvent.VK_B, 0, this);
		inq_menu.addSeparator();

		inq_menu.addItem("Customer Sales History", KeyEvent.VK_S, 0, this);
		inq_menu.addItem("Activity Based History", KeyEvent.VK_B, 0, this);
		inq_menu.addSeparator();

		inq_menu.addItem("Customer Maintenance", KeyEvent.VK_M, 0, this);
		inq_menu.addItem("A/R Trending History", 0, 0, this);

		table.addPopupItem(inq_menu);
		
		table.setHelpID("arTable");
	}

	/**
	 * Like the other inquiry launchers, this uses the ID value in column 1, the customer, and
	 * opens a non-modal window; getSelectedRow has already warned the user when no row is
	 * selected.
	 */
	protected void customerMaint() {
		if (getSelectedRow() >= 0) {
			CustomerMaint cmaint = new CustomerMaint(table.getIDValueAt(
					getSelectedRow(), 1));
			EclipseMainWindow.createWindow(this, cmaint);
		}
	}

	protected void arLedger() {
		if (getSelectedRow() >= 0) {
			ARLedger ledger = new ARLedger(table.getIDValueAt(
					getSelectedRow(), 1));
			EclipseMainWindow.createWindow(this, ledger);
		}
	}

	protected void arInquiry() {
		int row = getSelectedRow();
		if (row >= 0) {
			ARInquiry inq = new ARInquiry(table.getIDValueAt(row, 1));
			EclipseMainWindow.createWindow(this, inq);
		}
	}

	protected void arSummary() {
		int row = getSelectedRow();
		if (row >= 0) {
			InquirySummary summary = new InquirySummary("A/R", table
					.getIDValueAt(row, 1));
			EclipseMainWindow.createWindow(this, summary);
		}
	}

	/**
	 * The same SalesInquiry serves both cases: mode 1 for open orders and mode 3 for bids.
	 */
	protected void openOrders(boolean bid) {
		int row = getSelectedRow();
		if (row < 0)
			return;
		String cn = table.getIDValueAt(row, 1);
		String mode = "1";
		if (bid)
			mode = "3";
		SalesInquiry inq = new SalesInquiry(cn, mode);
		EclipseMainWindow.createWindow(this, inq);
	}

	/**
	 * Opens the activity log for entity type C and this customer, passing the default_src read in
	 * initContent.
	 */
	protected void entityLog() {
		int row = getSelectedRow();
		if (row < 0)
			return;
		EntityLog log = new EntityLog("C", table.getIDValueAt(row, 1), default_src);
		EclipseMainWindow.createWindow(this, log);
	}

	protected void salesHistory() {
		int row = getSelectedRow();
		if (row < 0)
			return;
		String cn = table.getIDValueAt(row, 1);
		// Only the first attribute of the user's authorized branches is passed to the history
		// window.
		EDynArray auth_brs = UserInformation.getField(Initials.AUTH_BRANCHES);
		CustomerSalesHistory sales = new CustomerSalesHistory(cn, auth_brs
				.toString(1), true);
		EclipseMainWindow.createWindow(this, sales);
	}

	protected void activityBased() {
		int row = getSelectedRow();
		if (row < 0)
			return;
		String cn = table.getIDValueAt(row, 1);
		// Column 0 holds the branch of the row.
		String br = table.getIDValueAt(row, 0);
		ABCSalesInquiry inq = new ABCSalesInquiry(cn, br);
		EclipseMainWindow.createWindow(this, inq);
	}

	protected void notes() {
		int row = getSelectedRow();
		if (row < 0)
			return;
		String cn = table.getIDValueAt(row, 1);
		// Starts a new tracking log entry for the customer, with an empty second argument and
		// default_src.
		TrackingLog log = TrackingLog.createNew(cn, "", default_src);
		CallTrackingEntry entry = new CallTrackingEntry(log);
		EclipseMainWindow.createWindow(this, entry);
	}

	/**
	 * Returns the table selection and shows an error dialog when it is negative; callers then just
	 * return, so the dialog is the only feedback the user gets.
	 */
	private int getSelectedRow() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("getSelectedRow", this,
					"    A row must be selected first !  ");
		}
		return row;
	}

	public String getTitle() {
		return "A/R Collection Queue";
	}
	
	/**
	 * Toggles every item except those in the Change View menu, Exit and the two Options items,
	 * which stay usable with no data; null entries, which JMenu returns for separators, are
	 * skipped.
	 */
	protected void enableMenus(boolean b) {
		for (int i = 0; i < menus.length; i++) {
			if (!menus[i].getText().equals("Change View")) {
				for (int j = 0; j < menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);
									
					if (item != null 
							&& !item.getText().equals("Exit") 
							&& !item.getText().equals("Set Preferred Search Length")
							&& !item.getText().equals("Trending Status Settings")) {
						item.setEnabled(b);
					} // endif
				} // end for
			} // endif
		} // end for
	}

	 /**
	  * Called once per found row, with the row record in id. The Print field, attribute 13 (table
	  * column 12), is forced to N - None in the same ID-ü-display form that setPrintStatus builds,
	  * so every row starts with no print status chosen.
	  */
	 public void itemFound(Object source, String id,
			 String data) {
		 EDynArray temp = new EDynArray(id);
		 temp.set(1, 13, "Nü" + 'N' + " - None");
		 table.addRow(temp);
	 }
	 
	 /**
	  * With no rows the menus keep their state; otherwise a saved table sort takes priority over
	  * the sort captured in getData.
	  */
	 public void searchEnded(Object source) {
		 if (table.getRowCount() < 1) {
			 EclipseOptionPane.showMessageDialog("searchEnded", this,
					 "               No Item Found !                ");
		 } else {
			 if ( table.hasSavedSort() )
				 table.setSavedTableSort();
			 else
				 table.setSort(sort);
			 table.requestFocus();
			 enableMenus(true);
		 }
	 }

	/**
	 * Packs the filters by position: 1 is the branches, 2 to 5 the lookup IDs, 6 to 8 the numbers,
	 * 9 and 10 aging and type, 11 and 12 the dates, 13 the customer and 15 the data type; position
	 * 14 is left unset.
	 */
	protected EDynArray getSearchData() {
		EDynArray u = new EDynArray();
		u.set(1, branch.getSelectedBranches());
		u.set(2, credit_manager.getID());
		u.set(3, inside_sales.getID());
		u.set(4, outside_sales.getID());
		u.set(5, terms_code.getID());
		u.set(6, max_days.getID());
		u.set(7, credit_limit.getID());
		u.set(8, past_due.getID());
		u.set(9, aging.getID());
		u.set(10, type.getID());
		u.set(11, start_date.getID());
		u.set(12, end_date.getID());
		u.set(13, customer.getID());
		u.set(15, showType.getID());

		// Side effect: remembers the data type for log, so the call log matches the last search
		// and not the current value of the input.
		dataType = showType.getID();

		return u;
	}

	/**
	 * Saves the current sort in sort, then clears the sort and the table before searching;
	 * searchEnded reapplies the sort once the rows have arrived. getSearchData runs twice, once
	 * for each subroutine, and builds the same array both times.
	 */
	protected void getData() {
		sort = table.getSort();
		table.setSort(new TableSortDescriptor());
		table.clearTable();
		search_dialog.startSearch("JAVA.AR.COLQ.SEL.IDS", getSearchData(),
				"JAVA.AR.COLQ.SEL.ITEMS", getSearchData(), "");
	}

	/**
	 * Uses table.getSelectedRow directly, so with no selection it returns without the error dialog
	 * that the other actions show.
	 */
	protected void creditControl() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		String cn = table.getIDValueAt(row, 1);
		Entity entity = new Entity(cn);
		FieldLevelSecurity field_level_security = new FieldLevelSecurity(
				this, "CUSTOMER.MAINT.LEVEL", 2, "CUSTOMER.MAINT.LEVEL");
		field_level_security.hasRestrictions();
		CreditControlMaint ccmaint = new CreditControlMaint(entity,
				field_level_security, false);
		String s = EclipseMainWindow.showDialog(this, ccmaint, true);
		// Only a save result writes the entity; any other result tells the account manager that
		// the card info was not saved.
		if (s.equals("save")) {
			entity.update(this);
		} else {
			entity.getAccountManager().cardInfoNotSaved();
		}

	}

	/**
	 * The call-log dialog gets the branch, the customer and the data type of the last search.
	 */
	protected void log() {
		int row = getSelectedRow();
		if (row < 0)
			return;
		String br = table.getIDValueAt(row, 0);
		String cn = table.getIDValueAt(row, 1);
		ARCollectionQueueLog log = new ARCollectionQueueLog(cn, br, dataType);
		String ret_val = EclipseMainWindow.showDialog(this, log, true);

		String record_type = table.getIDValueAt(row, 19);

		// A row listed as No Call Logged (column 19) is removed from the queue once a call is
		// saved; rows of other types stay.
		if (ret_val.equals("UPDATE")
				&& record_type.equalsIgnoreCase("No Call Logged")) {
			table.deleteRow(row);
		}
	}

	/**
	 * Transposes the table for AR.COLQ.HOLD: attribute j+1 holds column j and value k holds row k,
	 * so the branch of the second row lands at attribute 1, value 2. Only columns 0 to 11 are
	 * sent, so Print and the later columns are left out.
	 */
	protected void hold() {
		EDynArray arc_rec = new EDynArray();
		int k = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			for (int j = 0; j < 12; j++) {
				arc_rec.set(j + 1, k, table.getIDValueAt(i, j));
			}
			k++;
		}

		EclipseSubroutine sub = new EclipseSubroutine("AR.COLQ.HOLD", 1);
		sub.setArg(0, arc_rec);
		try {
			sub.call();
		} catch (Exception e) {
			String msg = "Error encountered while calling AR.COLQ.HOLD.";
			// The error dialog returns extra text from the user, which is added to the log entry.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}
		
	/**
	 * Passes both the customer's ID and its displayed name from column 1.
	 */
	private void showTrendHistory(){
		int row = getSelectedRow();
		if(row < 0){
			return;
		}//endif
		String custId = table.getIDValueAt(row,1);
		String custName = table.getDisplayValueAt(row,1);
		EclipseMainWindow.createWindow(this, new ARTrendingHistory(custId,custName));
	}
	
	/**
	 * Only edits to the Print column trigger the exclusion check.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {
		int row = e.getRow();
		int col = e.getColumn();

		if (col == 12) {
			checkInvPrintCustomer(e.getNewID(), e.getOldID(), row);
		}
	}

	/**
	 * Reads field 167 of the customer's ENTITY record as a flag. The check runs only for a flagged
	 * customer moving from N to another status; a change between P and F, or back to N, just
	 * clears CN.ERRORS. With no_prompt the customer number is stored in CN.ERRORS, which
	 * getPrintFaxCustomers later treats as an error. Otherwise, answering No resets the cell to N,
	 * and the marker is cleared whatever the answer.
	 */
	protected void checkInvPrintCustomer(String new_id, String old_id, int row) {
		EDynArray ex_stat;
		try {
			String cn = table.getIDValueAt(row, 1);
			ex_stat = Tools.readRecord("ENTITY", cn, 167);
			// A missing record is replaced with an empty array before the flag is tested.
			if (ex_stat == null)
				ex_stat = new EDynArray();
			if (ex_stat.toBoolean() && !new_id.equals("N") && old_id.equals("N")) {
				if (no_prompt) {
					table.setAdditionalData("CN.ERRORS", cn, row);
				} else {
					int op = EclipseOptionPane.showConfirmDialog(
							"checkInvPrintCustomer", this, "Customer "
									+ cn
									+ " is excluded from collection invoices. Do you want to continue?",
							getTitle(), EclipseOptionPane.YES_NO_OPTION);
					if (op != EclipseOptionPane.YES_OPTION) {
						table.setValueAtAbsolute("N", row, 12, false);
					}		
					table.setAdditionalData("CN.ERRORS","", row);
				}
			} else {
				table.setAdditionalData("CN.ERRORS", "", row);
			}
			
		} catch (Exception ex) {
			// Failures are only printed, and the cell keeps the new value.
			ex.printStackTrace();
		}
	}
	
	/**
	 * Applies one print status to all selected rows. The dialog is prefilled from the first
	 * selected row, and after the user confirms, AR.COLQ.CHECK.CUS checks each customer for
	 * exclusion before its row is set.
	 */
	protected void setPrintStatus() {
		int[] rows = table.getSelectedRows();
		if ( rows == null || rows.length == 0) {
			EclipseOptionPane.showErrorMessage("setPrintStatus(1)", this,
					"Please select at least a row in the table");
			return;
		}
		
		DataValidation print_validation = new DataValidation(new EDynArray(
				"Pý" + 'F' + "ýN"), new EDynArray(
				"P - Print" + 'ý' + 'F' + " - Fax"
						+ 'ý' + "N - None"));
		InputField field = new InputField("PrintStatus", print_validation, -1, true);
		field.setPreferredWidth(10);
		String sel_id = table.getIDValueAt(rows[0], 12);
		String sel_disp = table.getDisplayValueAt(rows[0], 12);
		field.setValue(sel_id, sel_disp);
		EDynArray e = EclipseOptionPane.showInputDialog("setPrintStatus(2)", this,
				"Set Print Status Of All Selected Customers To",
				field);
		// An empty first value in the dialog result ends the method with no rows changed.
		if (e.toString(1, 1, 1).equals(""))
			return;
		
		// The value is the chosen ID and its display text joined by ü, the same form that
		// itemFound writes.
		String value = field.getID() + "ü" + field.getDisplayString();
		EDynArray cns = new EDynArray();
		EDynArray erows = new EDynArray();
		int index = 1;
		// Value j of cns holds the customer and the current print ID of selected row j, and erows
		// maps j back to the table row; selecting rows 4 and 7, for example, gives erows 4 and 7
		// at positions 1 and 2.
		for ( int i = 0; i < rows.length; i++, index++) {
			cns.set(index, 1, table.getIDValueAt(rows[i], 1));
			cns.set(index, 2, table.getIDValueAt(rows[i], 12));
			erows.set(index, rows[i]);
		}
		EclipseSubroutine sub = new EclipseSubroutine("AR.COLQ.CHECK.CUS", 2);
		sub.setArg(0, cns);
		sub.setArg(1, new EDynArray(value).toString(1,1,1));
		
		try {
			sub.call();
			// The subroutine returns its result in argument 0, one attribute per customer, and the
			// loop pairs attribute j with erows position j, so the result must keep the input
			// order.
			EDynArray err_cns = new EDynArray(sub.getArg(0));
			int ct = err_cns.dcount();
			
			for (int j = 1; j <= ct; j++) {
				// The second value of each returned entry flags an excluded customer. With
				// no_prompt the status is applied and the row is marked in CN.ERRORS. When
				// prompting, it is applied only on confirmation. Customers that are not flagged
				// are always applied and cleared.
				if (no_prompt && err_cns.toBoolean(j,2)) {
					table.setValueAtAbsolute(value, erows.toInt(j), 12, false);
					table.setAdditionalData("CN.ERRORS", err_cns.toString(j,1), erows
							.toInt(j));
				} else if (!no_prompt && err_cns.toBoolean(j,2)) {
					int op = EclipseOptionPane.showConfirmDialog("setPrintStatus(3)",
							this, "Customer " + cns.toString(j,1)
									+ " is excluded from collection invoices. Do you want to continue?",
							getTitle(), EclipseOptionPane.YES_NO_OPTION);
					if (op == EclipseOptionPane.YES_OPTION) {
						table.setValueAtAbsolute(value, erows.toInt(j), 12, false);
					}
					table.setAdditionalData("CN.ERRORS","", erows.toInt(j));
				}else {
					table.setValueAtAbsolute(value, erows.toInt(j), 12, false);
					table.setAdditionalData("CN.ERRORS","", erows.toInt(j));
				}
			}
			
		} catch (Exception ex) {
			LOGGER.error(this, ex);
		}
	}

	/**
	 * Splits rows by their Print ID into print, fax and error customers; a P or F row whose
	 * CN.ERRORS data tests true goes to the error list instead. For example, rows P (marked), F
	 * and N give an empty print list, the second customer for fax and the first customer as an
	 * error. Returns null when no row has a status other than empty or N.
	 */
	private EDynArray[] getPrintFaxCustomers() {
		boolean none_selected = true;
		EDynArray fax_cns = new EDynArray();
		EDynArray print_cns = new EDynArray();
		EDynArray err_cns = new EDynArray();

		for (int i = 0; i < table.getRowCount(); i++) {
			if (!table.getIDValueAt(i, 12).equals("")
					&& !table.getIDValueAt(i, 12).equals("N")) {
				none_selected = false;
			}
			
			if (table.getIDValueAt(i, 12).equals("P")) {
				if (table.getAdditionalData("CN.ERRORS", i) != null
						&& table.getAdditionalData("CN.ERRORS", i)
								.toBoolean()) {
					err_cns.set(-1, table.getIDValueAt(i, 1));
				} else {
					print_cns.set(-1, table.getIDValueAt(i, 1));
				}
			} else if (table.getIDValueAt(i, 12).equals("F")) {
				if (table.getAdditionalData("CN.ERRORS", i) != null
						&& table.getAdditionalData("CN.ERRORS", i).toBoolean()) {
					err_cns.set(-1, table.getIDValueAt(i, 1));
				} else {
					fax_cns.set(-1, table.getIDValueAt(i, 1));
				}
			}
		}
		
		if (none_selected)
			return null;
		
		return new EDynArray[] { print_cns, fax_cns, err_cns };
	}

	/**
	 * Resolves fax numbers first and moves fax customers without a number into fax_err_cns. It
	 * then prints, faxes and sends errors to hold, in that order, skipping each step whose list
	 * tests false.
	 */
	protected void printFaxInvoices() {
		EDynArray[] cns = getPrintFaxCustomers();
		if(cns == null) {
			EclipseOptionPane.showMessageDialog("printFaxInvoices(1)", this, "No customer selected for printing/faxing!");
			return;
		}

		EDynArray print_cns = cns[0];
		EDynArray fax_cns = cns[1];
		EDynArray err_cns = cns[2];
		EDynArray fax_err_cns = new EDynArray();
		
		EDynArray fax_nums = new EDynArray();
		if (!fax_cns.toString().equals("")) {
			EDynArray e = verifyFaxNumbers(fax_cns);
			fax_nums.setValue(e.toString());
		}
		
		int ct = fax_cns.dcount();
		EDynArray temp_fax_cns = new EDynArray();
		EDynArray temp_fax_nums = new EDynArray();

		// index advances only for customers that have a number, so temp_fax_cns and temp_fax_nums
		// stay aligned: with numbers only for customers 1 and 3, those two end at positions 1 and
		// 2, and customer 2 becomes a fax error.
		int index = 1;
		for (int i = 1; i <= ct; i++) {
			if (fax_nums.toString(i).equals("")) {
				fax_err_cns.set(-1, fax_cns.toString(i));
			} else {
				temp_fax_cns.set(index, fax_cns.toString(i));
				temp_fax_nums.set(index, fax_nums.toString(i));
				index++;
			}
		}
		
		fax_nums.setValue(temp_fax_nums);
		fax_cns.setValue(temp_fax_cns);

		boolean do_hold = false;
		// The hold question is asked only when there are print customers; faxes are never sent to
		// hold.
		if (print_cns.toBoolean()) {
			int op = EclipseOptionPane.showConfirmDialog("printFaxInvoices(2)",
					this, "Do you want to send invoices to hold file",
					getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (op == EclipseOptionPane.YES_OPTION)
				do_hold = true;
			
			doPrint(print_cns, do_hold);
		}
		
		if (fax_cns.toBoolean()) {
			doFax(fax_cns);
		}
		
		if (fax_err_cns.toBoolean() || err_cns.toBoolean()) {
			doError(fax_err_cns, err_cns);
		}
	}

	/**
	 * Starts the AR.PHR.STATEMENT report with option 3 when holding and option 1 otherwise, with
	 * an override flag of 1 per customer in parameter 9.
	 */
	private void doPrint(EDynArray print_cns, boolean do_hold) {
		EDynArray parameters = getParameters();
		parameters.set(2, print_cns.lower(1));

		int op = 1;
		if (do_hold)
			op = 3;
		
		int ct = print_cns.dcount();
		EDynArray ovrd_flag = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			ovrd_flag.set(1, i, "1");
		}
		parameters.set(9, ovrd_flag);

		PhantomExecute.startReport(this, op, "A/R Statements", "AR.PHR.STATEMENT",
				parameters, null, null, null);
	}
	
	/**
	 * Builds the fax header from the INV.FAX.DATA control record, or from three default texts,
	 * then overwrites positions 1, 2, 9 and 10, the last with the session user. It starts the
	 * statement report with option 4 and an override flag of F per customer.
	 */
	private void doFax(EDynArray fax_cns) {
		EDynArray fax_data = new EDynArray();
		EDynArray e = Tools.readControlRecord("", "INV.FAX.DATA", true);
		if (e != null) {
			fax_data.setValue(e);
		} else {
			fax_data.set(1, 3, "Accounts Payable");
			fax_data.set(1, 4, "Accounts Receivable");
			fax_data.set(1, 5, "Invoice");
		}
		fax_data.set(1, 1, "999-999-9999");
		fax_data.set(1, 2, "");
		fax_data.set(1, 9, "");
		fax_data.set(1, 10, EclipseSession.getUserID());

		EDynArray parameters = getParameters();
		parameters.set(2, fax_cns.lower(1));

		int ct = fax_cns.dcount();
		EDynArray ovrd_flag = new EDynArray();
		for (int i = 1; i <= ct; i++) {
			ovrd_flag.set(1, i, "F");
		}
		parameters.set(9, ovrd_flag);

		PhantomExecute.startReport(this, 4, "A/R Statements", "AR.PHR.STATEMENT",
				parameters, null, null, fax_data);
	}

	/**
	 * Sends both error lists to AR.COLQ.ERR.HOLD; failures are only printed, so the user sees no
	 * message.
	 */
	private void doError(EDynArray fax_err_cns, EDynArray err_cns) {
		try {
			EclipseSubroutine sub = new EclipseSubroutine("AR.COLQ.ERR.HOLD", 2);
			sub.setArg(0, fax_err_cns);
			sub.setArg(1, err_cns);

			sub.call();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Common report parameters: today's date in 3 and 4, the branch ID in 5 and 7, Name in 10, and
	 * in 8 the flag Only followed by the aging choice unless that choice is All. Callers replace 2
	 * with their customers and fill 9.
	 */
	private EDynArray getParameters() {
		EDynArray parameters = new EDynArray();
		parameters.set(1, "1");
		parameters.set(2, "");
		parameters.set(3, ToolsDateTime.convertDateJavaToEclipse(new Date()));
		parameters.set(4, ToolsDateTime.convertDateJavaToEclipse(new Date()));
		parameters.set(5, branch.getID());
		parameters.set(6, "0");
		parameters.set(7, branch.getID());
		EDynArray inv_flag = new EDynArray("Only");
		if (!aging.getID().equalsIgnoreCase("All"))
			inv_flag.set(1, 2, aging.getID());
		
		parameters.set(8, inv_flag);
		parameters.set(10, "Name");

		return parameters;
	}
	
	/**
	 * Asks AR.AGING.BUCKET.NAMES for the bucket names, returned in argument 0, and derives both
	 * the Aging choices and the column titles from that one list. If the call fails, the list
	 * stays empty.
	 */
	private void getAgingBuckets(){
    	EclipseSubroutine sub = new EclipseSubroutine("AR.AGING.BUCKET.NAMES", 2);
    	sub.setArg(1,"1");
    	
    	EDynArray list = new EDynArray();
    	
    	try{
			sub.call();
			
			String names = sub.getArg(0);
			list.setValue(Tools.lower(names));
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// Under due-date aging, a second bucket named Current is renamed 1-30.
		if (ageByDueDate && list.get(1, 2).equals("Current")) {
			list.set(1, 2, "1-30");
		}
		
		getBucketTitles(list);
		getAgingList(list);
	}
	
	/**
	 * Drops the first name, so with names A, B, C, D, E and F the column titles are B to F.
	 */
	private void getBucketTitles(EDynArray list){
		buckets = new EDynArray();
		buckets.setValue(list);
		buckets.delete(1, 1);
	}
	
	/**
	 * Keeps all the names, puts All first, and adds three Over choices whose thresholds start at 1
	 * day for due-date aging and at 30 days otherwise.
	 */
	private void getAgingList(EDynArray list) {
		ages = new EDynArray();
		ages.setValue(list);
		ages.insert(1,1,"All");
		if (ageByDueDate) {
			ages.append(1, "Over 1 Day");
			ages.append(1, "Over 30 Days");
			ages.append(1, "Over 60 Days");
		}else{
			ages.append(1, "Over 30 Days");
			ages.append(1, "Over 60 Days");
			ages.append(1, "Over 90 Days");
		}
	}

	/**
	 * A missing AR.AGING.TYPE record gives false; type 3 gives true and type 6 gives false.
	 */
	private boolean useDueDateAging(){
		boolean ddAging = false;  
	       EDynArray u = Tools.readControlRecord("AR.AGING.TYPE");

	       // Due date aging applies unless the aging type is 5 through 8.
	       if (u != null) {
	    	   if (u.toInt() < 5 || u.toInt() > 8) {
		        ddAging = true;
		    }    	   
	       }    
	        
		    return ddAging;
	}
	
	/**
	 * Returns fax numbers aligned with fax_cns. VERIFY.CUS.FAX.NUMS fills argument 1, and
	 * customers whose number is blank are shown in the CustomerFaxNumber dialog. Each number
	 * entered there is written back at the position where Tools.locate finds its customer in
	 * fax_cns; numbers still blank afterwards become fax errors in printFaxInvoices.
	 */
	protected EDynArray verifyFaxNumbers(EDynArray fax_cns) {
		EclipseSubroutine sub = new EclipseSubroutine("VERIFY.CUS.FAX.NUMS", 2);
		sub.setArg(0, fax_cns);
		EDynArray fax_nums = new EDynArray();

		try {
			sub.call();
			fax_nums = new EDynArray(sub.getArg(1));
			EDynArray no_faxes = new EDynArray();
			int ct = fax_nums.dcount();
			// If the subroutine returns no numbers at all, only the first customer is queued for
			// the dialog.
			if (ct == 0 && fax_cns.toBoolean()) {
				no_faxes.set(1, fax_cns.toString(1));
			}
			
			for (int i = 1; i <= ct; i++) {
				if (fax_nums.toString(i).trim().equals("")) {
					no_faxes.set(-1, fax_cns.toString(i));
				} 
			}
			
			if (!no_faxes.toString().equals("")) {
				EDynArray data = getFaxNumbers(no_faxes);
				int fct = data.dcount();
				for (int k = 1; k <= fct; k++) {
					int pos = Tools.locate(data.toString(k,1), fax_cns, 0);
					if ( pos > 0) {
						fax_nums.set(pos, data.toString(k, 2));
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return fax_nums;
	}

	/**
	 * Shows the dialog modally and returns its table rows afterwards, whether or not the user
	 * pressed OK.
	 */
	protected EDynArray getFaxNumbers(EDynArray cns) {
		CustomerFaxNumber cfn = new CustomerFaxNumber(cns);
		EclipseMainWindow.showDialog(this, cfn, true);
		return cfn.getData();
	}
	
	/**
	 * Display dialog to collect customers' fax numbers
	 *
	 */
	 public class CustomerFaxNumber extends ContentPane  {
		 /**
		  * The customers to collect numbers for, one per attribute.
		  */
		 private EDynArray cns;

		 private EclipseTable fax_table;
		 
		 /**
		  * Set by any edit to a fax cell; OK saves only when it is true.
		  */
		 private boolean changed;
		 
		 public CustomerFaxNumber(EDynArray cns){
			 this.cns = cns;
		 } 
		 
		 /**
		  * The fax column has no validation, so any text is accepted.
		  */
		 public void initContent() {
			 EclipseTableColumn[] cols = new EclipseTableColumn[2];
			 cols[0] = TableColumnFactory.createReadOnlyColumn(
					 "Customers", false, 35);
			 cols[1] = TableColumnFactory.createInputTableColumn(
					 "Fax Numbers", null, -1, true, false,
					 true, 15);
			 fax_table = new EclipseTable(cols, false, false);
			 fax_table.addTableInputChangeListener(new TableInputChangeListener() {
				 public void inputValueChanged(TableInputChangeEvent e) {
					 changed = true;
				 }				
			 });

			 fax_table.setVisibleRowCount(6);
			 fax_table.setGraphEnabled(false);
			 fax_table.setHelpID("fax_table");
			 
			 
			 setLayout(new BorderLayout());
			 JPanel p = new JPanel(new FlowLayout());
			 p.add(new EButton("CustomerMaint", "Customer Maintenance",'M',this));
			 p.add(new EButton("OK", "OK",'O',this));			 
			 p.add(new EButton("Cancel", "Cancel",'C',this));
			 add(fax_table.getScrollContainer(), BorderLayout.CENTER);
			 add(p, BorderLayout.SOUTH);
			 setTitle("Customer Fax Numbers");
		 }

		 public void frameOpened(EclipseFrameEvent e) {
			 // Fills the table when the window opens: each row's customer cell gets the ID and, as
			 // display text, value i of attribute 2 from Tools.convertIDS. A null result is
			 // replaced with an empty array, and the fax column starts empty.
			 EDynArray ids = Tools.convertIDS(cns.lower(1), "TENTITY;X;1;1");
			 if (ids == null) ids = new EDynArray();

			 EDynArray data = new EDynArray();
			 int ct = cns.dcount();
			 for (int i = 1; i <= ct; i++) {
				 data.set(i, 1, 1, cns.toString(i));
				 data.set(i, 1, 2, ids.toString(2, i));
			 }
			 
			 fax_table.setData(data);
		 }
		 
		 /**
		  * Cancel closes without saving; Customer Maintenance copies the fax number from a modal
		  * maintenance dialog into the selected row; OK saves through update and closes, but only
		  * after an edit has been made.
		  */
		 public void actionPerformed(ActionEvent e) {
			 if (e.getActionCommand().equals("Cancel")) {
				 closeWindow();
			 }else if(e.getActionCommand().equals("Customer Maintenance")) {
				 int row = fax_table.getSelectedRow();
				 if (row < 0) return;
				 
				 CustomerMaint maint = new CustomerMaint(fax_table.getIDValueAt(row,0));
				 EclipseMainWindow.showDialog(this, maint, true);
				 String fax_num = maint.getFaxNumber();
				 fax_table.setValueAtAbsolute(fax_num, row, 1,false);
				 
			 } else if (e.getActionCommand().equals("OK")) {
				 if ( changed )
					 update("UPDATE", true);
			 }
		 }

		 /**
		  * Row i+1 holds the customer ID in value 1 and the fax number in value 2, the layout that
		  * verifyFaxNumbers reads.
		  */
		 public EDynArray getData() {
			 EDynArray result = new EDynArray();
			 for (int i = 0; i < fax_table.getRowCount(); i++) {
				 result.set(i + 1, 1, fax_table.getIDValueAt(i,0));
				 result.set(i + 1, 2, fax_table.getIDValueAt(i,1));
			 }
			 return result;
		 }
		 
		 /**
		  * Sends the customer IDs and fax numbers to CUS.FAX.NUM.DATA. The GET branch reloads the
		  * numbers from argument 1 into the table; the only call here passes UPDATE.
		  */
		 private void update(String action, boolean close_window) {
			 EclipseSubroutine sub = new EclipseSubroutine(
					 "CUS.FAX.NUM.DATA", 3);
			 EDynArray cns = new EDynArray();
			 EDynArray fax_nums = new EDynArray();
			 for (int i = 0; i < fax_table.getRowCount(); i++) {
				 cns.set(i+1, fax_table.getIDValueAt(i, 0));
				 fax_nums.set(i+1, fax_table.getIDValueAt(i, 1));
			 }

			 sub.setArg(0, cns);
			 sub.setArg(1, fax_nums);

			 try {
				 sub.call();
				 if (action.equals("GET")) {
					 fax_nums.setValue(sub.getArg(1));
					 for (int i = 0; i < fax_table.getRowCount(); i++) {
						 fax_table.setValueAtAbsolute(fax_nums.toString(i + 1), i,
								 1, false);
					 }
				 }
			 } catch (Exception ex) {
				 ex.printStackTrace();

			 } finally {
				 // The window closes in finally, so it closes even when the subroutine fails.
				 if (close_window)
					 closeWindow();
			 }
		 }
	 }
	
	/**
	 * The source passed to EntityLog and TrackingLog; set from DFLT.CUST.COL.AR in initContent.
	 */
	private String default_src = "";

	/**
	 * The data type of the last search, updated by getSearchData and passed to the call log.
	 */
	private String dataType = "Collection";
	
	private static final String CLASS_NAME = ARCollectionQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
	
	/**
	 * Draws column 17 as a light: 0 is green, 1 yellow and 2 red, and any other value keeps the
	 * green default.
	 */
	private static class StatusRenderer extends AbstractEclipseCellRenderer {

		private ImageIcon redIcon = ImageLoader.getImageIcon("redlight.png");
		private ImageIcon yellowIcon = ImageLoader.getImageIcon("yellowlight.png");
		private ImageIcon greenIcon = ImageLoader.getImageIcon("greenlight.png");
		
		public StatusRenderer() {
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		protected void setEditorValue(EDynArray value) {
			ImageIcon icon = greenIcon;
			int gyrVal = Tools.uniInt(value.toString());
			switch(gyrVal){
			case 0:
				icon = greenIcon;
				break;
			case 1:
				icon = yellowIcon;
				break;
			case 2:
				icon = redIcon;
				break;
			}//endswitch
			label.setIcon(icon);
		}
		
		public String getDisplayValue(Object src) {
			return src.toString();
		}
		
	}
	
	/**
	 * Draws column 18 from its first value: a negative value gives the down arrow, a positive
	 * value the up arrow, and zero no icon.
	 */
	private static class TrendRenderer extends AbstractEclipseCellRenderer{
		
		private ImageIcon upIcon = ImageLoader.getImageIcon("green_arrow_up.png");
		private ImageIcon downIcon = ImageLoader.getImageIcon("red_arrow_down.png");

		public TrendRenderer() {
			label.setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		@Override
		protected void setEditorValue(EDynArray value) {
			ImageIcon icon = null;
			int val = Tools.uniInt(value.toString(1,1,1));
			if(val < 0){
				icon = downIcon;
			}else if(val > 0){
				icon = upIcon;
			}//endif
			label.setIcon(icon);
		}

		@Override
		public String getDisplayValue(Object src) {
			return src.toString();
		}
		
	}
}
