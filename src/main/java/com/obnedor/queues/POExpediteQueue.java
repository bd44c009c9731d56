/*
 * Builds a pane that lists purchase orders to expedite and acts on them. The filter panel's values
 * go through gatherSearchData to a SearchItemDialog, which is created once and reused. The dialog
 * feeds rows back one at a time through itemFound, which adds each row to the table and keeps
 * hidden per-row data such as generation, alternate vendor names and EDI ids. searchEnded then
 * sorts the table and enables the menus. Menu commands and double-clicks use either the
 * highlighted row or the rows checked in the S column to open order, vendor, log and contact
 * windows. They can also pass orders to host subroutines to print, fax, email or log follow-up
 * calls. Print, fax and email remove the checked rows afterwards.
 */
package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Ledger;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.files.TrackingLog;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.reports.ReportViewer;
import com.obnedor.reports.eom.VendorScoreCardInquiry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as the SearchItemDialog's listener, which receives result rows, and as the table's
 * selection listener, which publishes the highlighted order as the active ORDER_ID.
 */
public class POExpediteQueue extends ContentPane implements SearchListener,
		ListSelectionListener {
	private BranchInputField branch_field;
	private InputField directs_field;
	private InputField edi_855_field;
	private InputField debits_field;
	private InputField writer_field;
	private InputField vendor_field;
	private InputField type_field;
	private DateInput exp_date_field;
	private DateInput ord_date_field;
	private InputField waiting_field;
	private NumberInput days_field;
	private EDynArray types;

	private EButton update_button;

	private EclipseTable table;
	private EMenu[] menus;

	private SearchItemDialog search_dialog;

	private ECheckBoxMenuItem show_st;
	private ECheckBoxMenuItem show_pt;

	/**
	 * Rebuilt by setVendorsSelected. Position n is the nth distinct vendor among the checked rows,
	 * and it matches position n of sel_oids and ven_names.
	 */
	private EDynArray sel_vens;
	/**
	 * For each vendor position, one value per checked order. Each value holds subvalue 1 (order
	 * number), subvalue 2 (generation) and subvalue 3 (the table row index at collection time).
	 */
	private EDynArray sel_oids;
	private EDynArray ven_names;
	/**
	 * Email options filled by the EmailSetup dialog and read by every send runnable in email(), so
	 * all vendors in one run share them.
	 */
	private EDynArray email_passer;

	private TableSortDescriptor sort;
	private WidgetParameters param;
	private DefaultViewManager viewManager;

	/**
	 * Static, so all instances share the image. It is assigned in createTable and drawn by
	 * AttachmentCellRenderer.
	 */
	protected static Image infoImg;
	/**
	 * These are model column indices and also positions in the cols array built in createTable.
	 * The mouse listener converts a view index to a model index before comparing against them,
	 * because columns can be moved.
	 */
	private static final int S_COLUMN = 0;
	private static final int VENDOR_COLUMN = 1;
	private static final int ORDER_NUM_COLUMN = 2;
	private static final int BR_COLUMN = 3;
	private static final int NEXT_CALL_COLUMN = 4;
	private static final int RECV_DATE_COLUMN = 5;
	private static final int CALL_COLUMN = 6;
	private static final int LINE_COLUMN = 7;
	private static final int CMTS_COLUMN = 8;
	private static final int INV_IMAGE_COLUMN = 9;
	private static final int EDI_VENDOR_COLUMN = 10;
	private static final int GEN_COLUMN = 11;
	private static final int GID_COLUMN = 12;
	private static final int ID_COLUMN = 13;
	private static final int HAS_ATTACH_COLUMN = 14;

	/**
	 * Serves as the header of the check-box column and as the prefix that viewItems and
	 * viewEditOrder test to recognise sales orders.
	 */
	private static final String S_TYPE = "S";
	private static final String VENDOR_NAME = "Vendor";
	private static final String ORDER_NUM = "Order Number";
	private static final String BR_NAME = "Br";
	private static final String NEXT_CALL = "Next Call";
	private static final String RECV_DATE = "Received Date";
	private static final String CALL = "Call";
	private static final String LINE = "Line";
	private static final String CMTS = "Cmts";
	/**
	 * Used as the filter field's name, as its panel label and as the header of the EDI
	 * acknowledgment column.
	 */
	private static final String EDI_INV_RVWQ_ID = "EDI 855 Received";
	private static final String EDI_VENDOR_ID = "EDI 855 setup Vendor ";
	private static final String GEN = "GEN";
	private static final String GID = "GID";
	private static final String ID = "ID";
	private static final String HAS_ATTACH = "Has Attachments?";

	private static final String TOOLTIP_EDI = "PO acknowledgment generated from an EDI 855. Double-click to view the EDI acknowledgment.";
	private static final String TOOLTIP_EDI_VEN = "Vendor is set up for 855. Double-click to view the Vendor Scorecard Inquiry.";

	public POExpediteQueue() {
		String s = "ALL\u00fdNew Items\u00fdExpedited";
		if (Authorization.checkKey("POE.OPEN.ORDER.PRINT"))
			s += "\u00fdUnprinted";
		types = new EDynArray(s);
	}

	/**
	 * The stored parameters are applied in frameOpened, which fills the filters and starts a
	 * search straight away.
	 */
	public POExpediteQueue(WidgetParameters param) {
		this();
		this.param = param;
	}

	/**
	 * createTable has to run before createStatusBar, because the status bar reads the table's
	 * line-info component.
	 */
	public void initContent() {
		setLayout(new BorderLayout());
		add(createSearchInfoPanel(), "North");
		add(createTable(), "Center");
		add(createStatusBar(), "South");

		// set default sort
		sort = new TableSortDescriptor();
		// This is the fallback sort that searchEnded applies when the table has no saved sort:
		// received date first, then vendor.
		sort.addColumn(RECV_DATE_COLUMN, 0);
		sort.addColumn(VENDOR_COLUMN, 1);
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Each item's text is its action command, and actionPerformed matches it exactly. The array is
	 * also walked by enableMenus, so that method assumes this one has already run.
	 */
	public Component[] getExternalMenus() {
		menus = new EMenu[5];
		// *** File Menu ***
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Job Queue", KeyEvent.VK_Q, KeyEvent.VK_Q, this);
		menus[0].addItem("Log Call", KeyEvent.VK_L, KeyEvent.VK_L, this);
		menus[0].addSeparator();
		menus[0].addItem("Print", KeyEvent.VK_P, 0, this);
		menus[0].addItem("Fax", KeyEvent.VK_F, 0, this);
		menus[0].addItem("Email", KeyEvent.VK_E, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 0, 0, this);

		// View Log submenu
		EMenu log_menu = new EMenu("View Log");
		log_menu.setMnemonic('G');
		EMenuItem item = new EMenuItem("Order Log");
		item.setMnemonic('O');
		item.addActionListener(this);
		log_menu.add(item);
		item = new EMenuItem("Vendor Log");
		item.setMnemonic('V');
		item.addActionListener(this);
		log_menu.add(item);
		item = new EMenuItem("Update Log");
		item.setMnemonic('U');
		item.addActionListener(this);
		log_menu.add(item);
		// Insert position 2 puts View Log right after Job Queue and Log Call, ahead of the first
		// separator.
		menus[0].insert(log_menu, 2);

		// *** Edit Menu ***
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addItem("Select Range", KeyEvent.VK_S, 0, this);
		menus[1].addItem("Unselect Range", KeyEvent.VK_U, 0, this);
		show_pt = new ECheckBoxMenuItem("Show Pay-To");
		show_pt.setMnemonic('P');
		show_pt.addActionListener(this);
		show_st = new ECheckBoxMenuItem("Show Ship-From");
		show_st.setSelected(true);
		show_st.setMnemonic('S');
		show_st.addActionListener(this);

		// The ButtonGroup makes Ship-From and Pay-To exclusive. Both commands route to
		// showVendors, which receives the state of show_st.
		ButtonGroup gr = new ButtonGroup();
		gr.add(show_st);
		gr.add(show_pt);
		menus[1].add(show_st);
		menus[1].add(show_pt);

		// *** Inquiry Menu ***
		menus[2] = new EMenu("Inquiry", 'Q');
		menus[2].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, this);
		menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
		menus[2].addItem("View Items", KeyEvent.VK_I, KeyEvent.VK_I, this);
		menus[2].addSeparator();
		menus[2].addItem("A/P Inquiry", KeyEvent.VK_N, KeyEvent.VK_N, this);

		// *** Maintenance Menu ***
		menus[3] = new EMenu("Maintenance", 'M');
		menus[3].addItem("Vendor Maintenance", KeyEvent.VK_T, 0, this);
		menus[3].addItem("Contact Maintenance", KeyEvent.VK_C, 0, this);

		// *** Options Menu ***
		menus[4] = new EMenu("Options", 'P', this);
		menus[4].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this,
				false, false);
		return (menus);
	}

	public String getTitle() {
		return "P/O Expedite Queue";
	}

	/**
	 * Lays out three areas: branch, directs, writer and vendor on the left; type, debits and the
	 * two dates in the centre; and a GridBag block on the right with the customers-waiting,
	 * expected-days and EDI 855 filters plus the Update button. Every field starts with a default,
	 * so a search can run after only a branch is entered.
	 */
	protected JPanel createSearchInfoPanel() {
		branch_field = new BranchInputField("Branch", 12, true, false, false);
		branch_field.setAsInitialIDField(true);
		directs_field = new InputField("Directs", new DataValidation(
				",Include,Exclude,Only"), 20, true);
		directs_field.setValue("Include");

		type_field = new InputField("Type", new DataValidation(types, types),
				20, true);
		exp_date_field = new DateInput("Expected Date", true);
		ord_date_field = new DateInput("Order Date", true);
		waiting_field = new InputField("Customers Waiting", new YNValidation(),
				10, true);
		// Sets id 1 with display Yes, the same pair setParamValues writes when the wait-only
		// parameter is true.
		waiting_field.setValue(new EDynArray("1\u00feYes"));
		writer_field = new InputField("Writer", new Validation("S:VERF.USER.ID",
				"MCU"), 20, true, "Writers", "");
		vendor_field = new InputField("Vendor", new VendorValidation(), 20,
				true, "Vendors", "");

		days_field = new NumberInput("Expected Days");
		days_field.setValue("0");

		edi_855_field = new InputField(EDI_INV_RVWQ_ID, new DataValidation(
				",Include,Exclude,Only"), 20, true);
		edi_855_field.setValue("Include");

		// The second argument supplies the command "Update", which actionPerformed uses to
		// validate the branch and run the search.
		update_button = new EButton("", "Update");
		update_button.setMnemonic('P');
		update_button.addActionListener(this);

		type_field.setPreferredWidth(7);
		type_field.setValue("ALL");

		debits_field = new InputField("Debits", new DataValidation(
				",Include,Exclude,Only"), 20, true);
		debits_field.setValue("Include");

		// Put expected days in its own Box next to its "Days" label
		Box days_box = Box.createHorizontalBox();
		days_box.add(days_field);
		days_box.add(new JLabel("  "));
		days_box.add(new JLabel("Days"));

		InputPanel rp = new InputPanel();
		JLabel lb = new JLabel("Branch/Territory/All");
		lb.setDisplayedMnemonic('B');
		lb.setLabelFor(branch_field);
		rp.add(lb, branch_field);
		rp.add("Directs", directs_field);
		rp.add("Writer", writer_field);
		rp.add("Vendor", vendor_field);

		InputPanel cp = new InputPanel();
		cp.add("Type", type_field);
		cp.add("Debits", debits_field);
		cp.add("Order Date", ord_date_field);
		cp.add("Expected Date", exp_date_field);
		cp.add(new JLabel(" "));

		// In the GridBag block, row 0's label starts at column 0 and rows 1 and 2 start theirs at
		// column 2. Each field sits at column 5, so the fields line up.
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.gridwidth = 1;

		gc.gridy = 0;
		gc.weightx = 0;
		gc.gridx = 0;
		gc.gridwidth = 3;
		p.add(new JLabel("Only Items With Customers Waiting"), gc);
		gc.gridwidth = 2;
		gc.weightx = 1;
		gc.gridx = 5;
		p.add(waiting_field, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		gc.gridx += 2;
		gc.weightx = 0;
		gc.gridwidth = 3;
		p.add(new JLabel("Sales Orders Expected Within"), gc);
		gc.gridx = 5;
		gc.weightx = 1;
		gc.gridwidth = 2;
		p.add(days_box, gc);

		gc.gridx = 0;
		gc.gridy++;
		gc.gridwidth = 1;
		gc.gridx += 2;
		gc.weightx = 0;
		gc.gridwidth = 3;
		p.add(new JLabel(EDI_INV_RVWQ_ID), gc);
		gc.gridx = 5;
		gc.weightx = 1;
		p.add(edi_855_field, gc);

		// The button inherits gridx 5 and gridwidth 3 from the EDI field above it. NONE plus EAST
		// keeps the button at its natural size, right-aligned under that field.
		gc.gridy++;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.EAST;
		p.add(update_button, gc);

		JPanel mp = new JPanel(new BorderLayout());
		mp.add(rp, "West");
		mp.add(cp, "Center");
		mp.add(p, "East");
		mp.setBorder(BorderFactory.createTitledBorder(""));
		return (mp);
	}

	/**
	 * Defines fifteen model columns. The single Default view shows only the first eleven, so GEN,
	 * GID, ID and the attachment column exist in the model but are hidden unless another view
	 * shows them. The two tooltip conditions use the EDI_REV and EDI_VEN names under which
	 * itemFound stores row data.
	 */
	protected Component createTable() {
		infoImg = ImageLoader.getImage("image.gif");
		EclipseTableColumn[] cols = new EclipseTableColumn[15];
		cols[S_COLUMN] = TableColumnFactory.createCheckBoxColumn(S_TYPE, true,
				3);
		cols[VENDOR_COLUMN] = TableColumnFactory.createReadOnlyColumn(
				VENDOR_NAME, false, 22);
		cols[ORDER_NUM_COLUMN] = TableColumnFactory.createReadOnlyColumn(
				ORDER_NUM, false, 9);
		cols[BR_COLUMN] = TableColumnFactory.createReadOnlyColumn(BR_NAME,
				false, 4);
		cols[NEXT_CALL_COLUMN] = TableColumnFactory.createDateColumn(
				NEXT_CALL, false, 7);
		cols[RECV_DATE_COLUMN] = TableColumnFactory.createDateColumn(
				RECV_DATE, false, 8);
		cols[CALL_COLUMN] = TableColumnFactory.createNumberColumn(CALL, 0, 0,
				false, false, false, false, 4);
		cols[LINE_COLUMN] = TableColumnFactory.createNumberColumn(LINE, 0, 0,
				false, false, false, false, 4);
		cols[CMTS_COLUMN] = TableColumnFactory.createNumberColumn(CMTS, 0, 0,
				false, false, false, false, 5);
		cols[INV_IMAGE_COLUMN] = TableColumnFactory.createYNColumn(
				EDI_INV_RVWQ_ID, false, false, 1);
		cols[EDI_VENDOR_COLUMN] = TableColumnFactory
				.createYNColumn(EDI_VENDOR_ID, false, false, 1);
		cols[GEN_COLUMN] = TableColumnFactory.createNumberColumn(GEN, 0, 0,
				false, false, false, false, 5);
		cols[GID_COLUMN] = TableColumnFactory.createNumberColumn(GID, 0, 0,
				false, false, false, false, 5);
		cols[ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(ID, false, 22);

		// add tool tip for table
		EToolTipCondition condition = new EToolTipCondition("edi_855", "EDI_REV");
		condition.setToolTipOnAnyMatch(TOOLTIP_EDI);
		cols[INV_IMAGE_COLUMN].addToolTipCondition(condition);
		condition = new EToolTipCondition("edi_855_ven", "EDI_VEN");
		condition.setToolTipOnAnyMatch(TOOLTIP_EDI_VEN);
		cols[EDI_VENDOR_COLUMN].addToolTipCondition(condition);

		// add attachment indicator column
		cols[HAS_ATTACH_COLUMN] = TableColumnFactory.createReadOnlyColumn(
				HAS_ATTACH, false, 1);
		cols[HAS_ATTACH_COLUMN]
				.setCellRenderer(new AttachmentCellRenderer());

		TableView[] views = new TableView[1];
		views[0] = new TableView("Default", new int[] { S_COLUMN,
				VENDOR_COLUMN, ORDER_NUM_COLUMN, BR_COLUMN,
				NEXT_CALL_COLUMN, RECV_DATE_COLUMN, CALL_COLUMN,
				LINE_COLUMN, CMTS_COLUMN, INV_IMAGE_COLUMN,
				EDI_VENDOR_COLUMN });
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, true);
		table.setToolTipEnabled(true);
		// Only double-clicks on a real row act (rowAtPoint gives -1 below the last row). The two
		// EDI columns open a viewer, the attachment column opens the imaging dialog, and any other
		// column opens the highlighted order for editing.
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0) {
					// get model index for the column
					int modCol = table.convertColumnIndexToModel(col);
					if (modCol == INV_IMAGE_COLUMN
							|| modCol == EDI_VENDOR_COLUMN)
						displayImageDialog(row, col);
					else if(modCol == HAS_ATTACH_COLUMN)
						displayAttachmentDialog(row, col);
					else
						viewEditOrder(false);
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(this);
		return (table.getScrollContainer());
	}
	
	/**
	 * Opens an ImagingDialog owned by this pane through the window controller, passing false as
	 * the third argument.
	 */
	private void displayAttachmentDialog(int row, int col){
		ImagingDialog imgDialog = new ImagingDialog(this);
		EclipseWindowController.showDialog(this, imgDialog,false);
	}

	// get order id using a refer key refer="REF~id"
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so the active id is set once per finished selection change.
		// When no row is selected, the previous active id is left as it was.
		if (e.getValueIsAdjusting())
			return;

		int row = table.getSelectedRow();
		if (row >= 0) {
			// For example, order number P1000 becomes the key REF~P1000.
			setActiveID("ORDER_ID", "REF~"
					+ table.getDisplayValueAt(row, ORDER_NUM_COLUMN));
		}
	}

	/**
	 * The empty label takes 90% of the bar's width and the table's row counter takes the remaining
	 * 10%.
	 */
	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add("", new JLabel(""), .9);
		bar.add("", table.getLineInfoComponent(), .1);
		return (bar);
	}

	/**
	 * Positions 1 to 13 form the argument that getData sends to both the select and the filter
	 * subroutine, so a value must keep its position. Positions 11 and 12 are always sent as an
	 * empty string and 0.
	 */
	public EDynArray gatherSearchData() {
		EDynArray data = new EDynArray();
		data.set(1, branch_field.getSelectedBranches());
		data.set(2, type_field.getID());
		data.set(3, exp_date_field.getID());
		data.set(4, directs_field.getID());
		data.set(5, waiting_field.getID());
		data.set(6, writer_field.getID());
		data.set(7, days_field.getID());
		data.set(8, vendor_field.getID());
		data.set(9, ord_date_field.getID());
		data.set(10, debits_field.getID());
		data.set(11, "");
		data.set(12, "0");
		data.set(13, edi_855_field.getID());
		return (data);
	}

	// ViewVendorItemDetailReport/VendorScoreCardInquiry
	private void displayImageDialog(int row, int col) {
		// The column is converted again here because the caller passes a view index. An empty
		// EDI_REV or EDI_VEN value for the row means there is nothing to show, so no window opens.
		int modCol = table.convertColumnIndexToModel(col);// get column in model
		if (modCol == INV_IMAGE_COLUMN) {
			String edi_rvwq_id = table.getAdditionalData("EDI_REV", row)
					.toString();
			if (!edi_rvwq_id.equals(""))
				viewVendorItemDetail(edi_rvwq_id);

		} else if (modCol == EDI_VENDOR_COLUMN) {
			String edi_ven = table.getAdditionalData("EDI_VEN", row).toString();
			String branch = table.getValueAtAbsolute(row, BR_COLUMN).toString();
			if (!edi_ven.equals(""))
				viewVendorScoreCardInquiry(edi_ven, branch);
		}
	}

	// view vendor item detail information (EDI 855)
	public void viewVendorItemDetail(String edi_rvwq_id) {
		// The review record is passed as argument 0 to EDI.VIEW.DETAIL, which returns an error
		// text in argument 1 and a document id in argument 2. A report opens only when there is no
		// error and a document id is present. An empty document id gives the not-found message
		// even if an error text was also returned. Exceptions are only printed.
		EDynArray queue_record = Tools
				.readRecord("EDI.IN.REVIEW", edi_rvwq_id);
		try {
			EclipseSubroutine subr = new EclipseSubroutine(
					"EDI.VIEW.DETAIL", 3);
			subr.setArg(0, queue_record);
			subr.call();
			String error_msg = subr.getArg(1);
			String doc_id = subr.getArg(2);
			if (error_msg.equals("") && !doc_id.equals("")) {
				ReportViewer viewer = new ReportViewer(doc_id, true);
				EclipseWindowController.createWindow(this, viewer);
			} else if (doc_id.equals(""))
				EclipseOptionPane.showErrorMessage("reportnotfound", this,
						"View Item Detail Report Not Found!");
			else
				EclipseOptionPane.showErrorMessage("errormessage", this,
						error_msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void viewVendorScoreCardInquiry(String edi_ven, String branch) {
		VendorScoreCardInquiry viewer = new VendorScoreCardInquiry(edi_ven,
				branch);
		EclipseWindowController.createWindow(this, viewer);
	}

	/**
	 * Every menu item except Exit and Set Preferred Search Length gets the flag b. The View Log
	 * submenu is a JMenuItem, so it is toggled as one. Separators come back from getItem as null
	 * and are skipped. Email, Print and Fax are then overridden: they are enabled only while Type
	 * is Unprinted, whatever b is. For example, enableMenus(false) with Type Unprinted still
	 * leaves Print enabled.
	 */
	private void enableMenus(boolean b) {
		for (int i = 0; i < menus.length; i++) {
			for (int j = 0; j < menus[i].getItemCount(); j++) {
				JMenuItem item = menus[i].getItem(j);
				if (item != null && !item.getText().equals("Exit")
						&& !item.getText().equals("Set Preferred Search Length"))
					item.setEnabled(b);
				if (item != null
						&& (item.getText().equals("Email")
								|| item.getText().equals("Print") || item
								.getText().equals("Fax"))) {
					if (type_field == null
							|| type_field.getID().equals("Unprinted"))
						item.setEnabled(true);
					else
						item.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Dispatches on the exact item text. The endsWith("Log") branch catches the three View Log
	 * items, so any new command whose text ends in Log must be tested before that branch.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		String cmd = e.getActionCommand();
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			// Requires a branch before searching. The table is cleared first because itemFound
			// only appends rows, so old results would otherwise remain.
			if (branch_field.getID().equals("")) {
				EclipseOptionPane.showMessageDialog("actionPerformed(1)",
						this, "Please enter a branch");
				branch_field.requestFocus();
				branch_field.resetIDFieldState();
				return;
			}
			table.clearTable();
			getData();
		} else if (cmd.equals("Show Ship-From") || cmd.equals("Show Pay-To"))
			showVendors(show_st.isSelected());
		else if (cmd.equals("Vendor Maintenance")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showMessageDialog("actionPerformed(2)",
						this, "  A row must be selected   ");
				return;
			}
			EclipseWindowController.createWindow(this, new VendorMaint(table
					.getIDValueAt(row, VENDOR_COLUMN)));
		} else if (cmd.equals("Contact Maintenance"))
			editContacts();
		else if (cmd.equals("View Order"))
			viewEditOrder(true);
		else if (cmd.equals("Edit Order"))
			viewEditOrder(false);
		else if (cmd.equals("A/P Inquiry")) {
			int row = table.getSelectedRow();
			if (row < 0) {
				EclipseOptionPane.showMessageDialog("actionPerformed(3)",
						this, "  A row must be selected first    ");
				return;
			}
			EclipseWindowController.createWindow(this, new APInquiry(table
					.getIDValueAt(row, VENDOR_COLUMN)));
		} else if (cmd.equals("Select Range")) {

			// Checks the S box on each highlighted row. It does not clear boxes on rows that are
			// not highlighted.
			int[] rows = table.getSelectedRows();
			for (int i = 0; i < rows.length; i++)
				table.setValueAtAbsolute("1", rows[i], S_COLUMN, false);
		} else if (cmd.equals("Job Queue")) {
			// Every checked box is cleared after the job queue, including when createJobQueue
			// stopped early.
			createJobQueue();
			unselectRange();
		} else if (cmd.equals("Unselect Range"))
			unselectRange();
		else if (cmd.equals("Log Call"))
			logCall();
		else if (cmd.endsWith("Log"))
			viewLog(cmd);
		else if (cmd.equals("Print"))
			print();
		else if (cmd.equals("Fax"))
			fax();
		else if (cmd.equals("Email"))
			email();
		else if (cmd.equals("View Items"))
			viewItems();
		else if (cmd.equals("Set Preferred Search Length")) {
			// create the select items dialog before show the setting dialog
			if (search_dialog == null) {
				// Created here on the same terms as in getData, whichever comes first. The false
				// call sets up the stored search length, and the true call below shows the setting
				// dialog.
				search_dialog = new SearchItemDialog(this, "Select Items",
						"Selecting items... Please wait!",
						1000);
				search_dialog.addSearchListener(this);
				// initial the dialog set up if first time run
				search_dialog.setPreferedSearchLength(this, false);
				// turn on the UD back load
				search_dialog.enableUDBackloading(table);
			}
			// show the preferred search length setting
			search_dialog.setPreferedSearchLength(this, true);
		}
	}

	/**
	 * Order numbers that begin with S are passed to Tools.viewEditString. Any other order opens
	 * the items window with its generation, the row's COM_PNS data, the current Expected Date
	 * filter and the vendor id.
	 */
	protected void viewItems() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showMessageDialog("viewItems", this,
					"A row must be selected first");
			return;
		}

		String oid = table.getDisplayValueAt(row, ORDER_NUM_COLUMN);
		if (oid.startsWith(S_TYPE)) {
			Tools.viewEditString(this, oid, false);
			return;
		}

		int gen = getGen(row);
		EDynArray com_pns = new EDynArray(Tools.raise(table.getAdditionalData(
				"COM_PNS", row)));
		String exp_date = exp_date_field.getID();
		String ven_id = table.getIDValueAt(row, VENDOR_COLUMN);

		// call the poe queue view items
		POExpediteQueueViewItems vitems = new POExpediteQueueViewItems(oid,
				gen, com_pns, exp_date, ven_id);
		EclipseWindowController.createWindow(this, vitems);
	}

	/**
	 * The dialog's result is empty when nothing was logged, and the row is then left unchanged.
	 * Otherwise value 1 becomes the Next Call date, and a non-empty value 3 adds one to the Call
	 * count. For example, a count of 2 becomes 3, while an empty value 3 leaves it at 2.
	 */
	protected void logCall() {
		int row = table.getSelectedRow();// get single order selected
		if (row < 0) {
			EclipseOptionPane.showMessageDialog("logCall", this,
					"A row must be selected first");
			return;
		}

		// get vendor,order id,generation
		String ven = table.getIDValueAt(row, VENDOR_COLUMN);
		String oid = table.getDisplayValueAt(row, ORDER_NUM_COLUMN);
		int gen = getGen(row);
		CallingQueueLog ql = new CallingQueueLog(oid, gen, ven, true);
		String s = EclipseWindowController.showDialog(this, ql, true);
		if (!s.equals("")) {
			// Next call date
			String next_date = new EDynArray(s).get(1).toString();
			// Set next call date value to row
			table.setValueAtAbsolute(next_date, row, NEXT_CALL_COLUMN, false);
			// calls
			int call = Tools
					.uniInt(table.getIDValueAt(row, CALL_COLUMN));
			// Got call to vendor to add one to number of calls
			if (!new EDynArray(s).get(3).toString().equals(""))
				call++;
			table.setValueAtAbsolute("" + call, row, CALL_COLUMN, false);
		}
	}

	/**
	 * Clears the S box on every row, not only the highlighted ones.
	 */
	protected void unselectRange() {
		for (int i = 0; i < table.getRowCount(); i++) {
			table.setValueAtAbsolute("", i, S_COLUMN, false);
		}
	}

	/**
	 * Order Log and Update Log are keyed by the row's order number, and Vendor Log by its vendor
	 * id. Each opens with true as the third argument.
	 */
	protected void viewLog(String log_type) {
		int row = table.getSelectedRow();// get current position in table
		if (row < 0) {
			EclipseOptionPane.showMessageDialog("viewLog", this,
					"   A row must be selected first!   ");
			return;
		}

		if (log_type.equals("Order Log")) { // get order log
			String oid = table.getDisplayValueAt(row, ORDER_NUM_COLUMN);
			EclipseWindowController.showDialog(this, new EntityLog("O",
					oid), true);
		} else if (log_type.equals("Vendor Log")) { // get vendor log
			String ven = table.getIDValueAt(row, VENDOR_COLUMN);
			EclipseWindowController.showDialog(this, new EntityLog("V",
					ven), true);
		} else if (log_type.equals("Update Log")) { // get order update log
			String oid = table.getDisplayValueAt(row, ORDER_NUM_COLUMN);
			Ledger order = Ledger.readLedger(this, Tools.field(oid, ".", 1), true, null);
			EclipseWindowController.showDialog(this, new OEViewComment(order),
					true);
		}
	}

	// print the selected orders
	protected void print() {
		EDynArray gens = new EDynArray();
		EDynArray oids = new EDynArray();
		EDynArray rows = new EDynArray();
		int x = 1;
		// collect the selected rows
		for (int i = 0; i < table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, S_COLUMN))) {
				oids.set(x, table.getDisplayValueAt(i, ORDER_NUM_COLUMN));
				gens.set(x, "" + getGen(i));
				rows.set(x, "" + i);
				x++;
			}
		}
		if (oids.dcount() < 1)
			return;

		// call expedite queue print orders
		EclipseSubroutine subr = new EclipseSubroutine(
				"JAVA.EXPQ.PRINT.ORDERS", 3);
		subr.setArg(0, oids);
		subr.setArg(1, gens);
		try {
			subr.call();
			EDynArray u = new EDynArray(subr.getArg(2));
			int ctu = u.dcount();// get number of order printed
			for (int i = 1; i <= ctu; i++) {// loop for each printed order
				EDynArray value = new EDynArray(Tools.raise(u.get(i)));
				if (!value.get(1).toString().equals("")) {
					String doc_id = Tools.field(value.get(2).toString(), "#",
							2);// get document id
					String form_id = Tools.field(value.get(1).toString(), "#",
							2);// get format ID
					String location = Common.getField(60);// get printer
					int copies = 1;
					ReportPrintJob print_job = new ReportPrintJob(doc_id);
					print_job.print(this, form_id, location, 1, 0, "", "1", true);
				}
			}
			deleteSelectedRows();// delete selected row after print
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.EXPQ.PRINT.ORDERS.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	// fax order procedure
	protected void fax() {
		EDynArray vendors = new EDynArray();
		EDynArray oids = new EDynArray();
		EDynArray gens = new EDynArray();
		int ct = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, S_COLUMN))) {
				// get selected vendor ID, order and generation
				vendors.set(ct, table.getIDValueAt(i, VENDOR_COLUMN));
				oids.set(ct, table.getDisplayValueAt(i, ORDER_NUM_COLUMN));
				gens.set(ct, "" + getGen(i));
				ct++;
			}
		}

		// set fax options for each order
		for (int j = 1; j <= oids.dcount(); j++) {
			FaxOptions op = new FaxOptions();// create FaxOptions object
			op.setField(2, vendors.get(j));
			// For user U, order P100 and generation 3, this builds U~P100.0003.
			op.setField(10, EclipseSession.getUserID() + "~"
					+ oids.get(j) + "." + getGID(Tools.uniInt(gens.get(j))));// order id + "." + padded generation
			EDynArray u = Tools.readRecord("ENTITY",
					vendors.get(j).toString(), 53);// get fax setup
			// When the vendor's ENTITY record cannot be read, the fax setup defaults to the value
			// 1.
			if (u == null)
				u = new EDynArray("1");
			op.setField(9, u.toString());
			ReportPrintOptions rop = new ReportPrintOptions();
			rop.setFaxOptions(op);
			FaxMemoSetup fax_memo = new FaxMemoSetup(rop, false, true);
			String s = EclipseWindowController.showDialog(this, fax_memo, true);
			// Copied to a local variable so the runnable below can capture the settings from this
			// order's memo dialog.
			EDynArray drpt = fax_memo.getDRPT();
			final String oid = oids.get(j).toString();
			final String gen = gens.get(j).toString();
			if (s.equals("OK")) {
				Runnable r = new Runnable() {
					public void run() {
						String sub_name = "POE.PRINT.ORDER";
						int sub_arg = 7;
						EclipseSubroutine sub = new EclipseSubroutine(sub_name,
								sub_arg);
						sub.setArg(0, oid);
						sub.setArg(1, gen);
						sub.setArg(4, drpt);
						try {
							sub.call();
						} catch (Exception ex) {
							LOGGER.error(this, ex);
						}
					}
				};
				EclipseOptionPane.showProcessingDialog("fax", this, "Faxing .... "
						+ oids.get(j).toString(), "Fax", r);
			}
		}
		deleteSelectedRows();
	}

	/**
	 * Walks from the last row to the first so each deletion shifts only rows that have already
	 * been checked. If rows 1 and 2 are checked, deleting 2 and then 1 works, whereas a forward
	 * loop would skip the row that moves into slot 1.
	 */
	private void deleteSelectedRows() {
		for (int k = table.getRowCount() - 1; k >= 0; k--) {// delete row which is
			// selected
			if (Tools.uniBoolean(table.getIDValueAt(k, S_COLUMN)))
				table.deleteRow(k);
		}
	}

	// pad the generation to four digits
	private String getGID(int gen) {
		String s = "";
		if (gen < 10)
			s = "000" + gen;
		else if (gen > 9 && gen < 100)
			s = "00" + gen;
		else if (gen > 99 && gen < 1000)
			s = "0" + gen;
		else
			s = gen + "";
		return s;
	}

	/**
	 * The setup dialog is shown once, before the first vendor. If it is closed with anything other
	 * than save, the method returns and nothing is sent or deleted. Each vendor then gets its own
	 * JAVA.EXPQ.EMAIL call with only that vendor's orders. A non-empty argument 3 is shown to the
	 * user as a message.
	 */
	protected void email() {
		if (!Authorization.checkKey("EMAIL.SEND")) {
			EclipseOptionPane.showAuthorizationError(this);
			return;
		}

		setVendorsSelected();// get selected vendors by vendor and order ID
		final int ven_ct = sel_vens.dcount();// count number of vendor selected
		boolean show_email = false;// initiail parameter,show email dialog
		// initiate email passer,last object parameter
		email_passer = new EDynArray();
		for (int i = 1; i <= ven_ct; i++) {
			EDynArray email_data = new EDynArray();
			email_data.set(7, "1");
			String subject = "Orders issued under Vendor : "
					+ ven_names.get(i).toString();
			// The subject is written into positions 5 and 17 of the shared passer, replacing the
			// previous vendor's name on each pass.
			email_passer.set(5, subject);
			email_passer.set(10, "1");// add email format
			email_passer.set(17, subject);// add email subject
			if (!show_email) {// if not get email,show email dialog
				EmailSetup email = new EmailSetup(email_data, email_passer,
						false);
				String s = EclipseWindowController.showDialog(this, email,
						true);
				if (!s.equals("save")) {// if not save,return
					return;
				}
				show_email = true;// after save,then show email is true
			}
			// The runnable passes only vendor i and the orders of that vendor on each pass.
			final EDynArray ven_sel = sel_vens.get(i);
			final EDynArray ven_oids = sel_oids.get(i);
			Runnable r = new Runnable() {
				public void run() {
					// read subroutine and pass argument
					EclipseSubroutine sub = new EclipseSubroutine(
							"JAVA.EXPQ.EMAIL", 4);
					sub.setArg(0, ven_sel);
					sub.setArg(1, ven_oids);
					sub.setArg(2, email_passer);
					try {
						sub.call();// get return value
						String s = sub.getArg(3);
						if (s.equals(""))
							return;// if not error,return
						EclipseOptionPane.showMessageDialog("email(1)",
								POExpediteQueue.this, s);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			EclipseOptionPane.showProcessingDialog("email(2)", this,
					"       Sending Email ...      ", "Email", r);
		}
		deleteSelectedRows();// deleted selected row
	}

	/**
	 * Groups the checked rows by vendor id. For example, rows 0 and 2 for vendor A and row 1 for
	 * vendor B give A at position 1 with two order values (rows 0 and 2) and B at position 2 with
	 * one. A vendor already present (locate returns a position above 0) gets a new value appended
	 * after the ones Tools.dcount counts, which keeps the orders in table order.
	 */
	private void setVendorsSelected() {
		sel_vens = new EDynArray();
		sel_oids = new EDynArray();
		ven_names = new EDynArray();
		int ven_ct = 1;
		for (int i = 0; i < table.getRowCount(); i++) {
			if (Tools.uniBoolean(table.getIDValueAt(i, S_COLUMN))) {
				String vn = table.getIDValueAt(i, VENDOR_COLUMN);
				String oid = table.getDisplayValueAt(i, ORDER_NUM_COLUMN);
				String gen = "" + getGen(i);
				int pos = Tools.locate(vn, sel_vens, 0);
				if (pos > 0) {
					int ct = Tools.dcount(sel_oids.get(pos),
							'\u00fd') + 1;
					sel_oids.insert(pos, ct, 1, oid);
					sel_oids.insert(pos, ct, 2, gen);
					sel_oids.insert(pos, ct, 3, "" + i);
				} else {
					sel_vens.insert(ven_ct, vn);
					ven_names.set(ven_ct, table.getDisplayValueAt(i,
							VENDOR_COLUMN));
					sel_oids.set(ven_ct, 1, 1, oid);
					sel_oids.set(ven_ct, 1, 2, gen);
					sel_oids.set(ven_ct, 1, 3, "" + i);
					ven_ct++;
				}
			}
		}
	}

	/**
	 * Sends the vendor groups to JAVA.EXPQ.JOBQ. Argument 2 returns one entry per call to make,
	 * with value 1 the vendor and value 2 the prompt text. For each entry the user first enters a
	 * next call date; a blank or cancelled date ends the whole method, and later entries are
	 * skipped. The user then logs the call. A non-empty result records the call through
	 * JAVA.EXPQ.JOBQ.LOG and writes the date and returned call count onto every row of that
	 * vendor's orders.
	 */
	protected void createJobQueue() {
		setVendorsSelected();// by vendor and order id

		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.EXPQ.JOBQ", 3);
			sub.setArg(0, sel_vens);
			sub.setArg(1, sel_oids);
			sub.call();
			EDynArray u = new EDynArray(sub.getArg(2));
			// data returned from the subroutine
			int ctu = u.dcount();
			// A single date input is reused for every entry's prompt.
			DateInput dt = new DateInput("Date", true);
			dt.setPreferredWidth(15);
			EDynArray passer, ven_oids;
			EDynArray ud;
			TrackingLog log;
			// loop for each order data
			for (int i = 1; i <= ctu; i++) {
				passer = new EDynArray(Tools.raise(u.get(i)));
				String vn = passer.get(1).toString();// get vendor
				String prompt = passer.get(2).toString();// get order
				if (prompt.length() > 25)
					prompt = prompt.substring(25);
				// get next call date value
				ud = EclipseOptionPane.showInputDialog("createJobQueue",
						this, "Enter Next Call Date For " + prompt, dt,
						"Next Date Call");
				// declare next call date
				String next_call = "";
				String ret_val = "";
				// if canceled or date blank,return
				if (ud == null || ud.toString().equals(""))
					return;
				next_call = ud.get(1, 1, 1).toString();
				log = TrackingLog.createNew(passer.get(1).toString());
				// Value 5 of the returned entry is copied into field 5 of the new tracking log
				// before the call entry dialog opens.
				log.setField(5, passer.get(5));
				// enter call
				ret_val = EclipseWindowController.showDialog(this,
						new CallTrackingEntry(log), true);
				if (!ret_val.equals("")) {// not blank
					// locate vendor ID in selected vendors
					int pos = Tools.locate(vn, sel_vens, 0);
					if (pos >= 0) {
						ven_oids = sel_oids.get(pos);
						String next_date = next_call;
						String tk_id = log.getID();
						try {
							EclipseSubroutine subr = new EclipseSubroutine(
									"JAVA.EXPQ.JOBQ.LOG", 4);
							subr.setArg(0, tk_id);// tracking ID
							subr.setArg(1, ven_oids);// orders of this vendor
							subr.setArg(2, next_date);// date
							subr.call();
							String calls = subr.getArg(3);// calls
							// number of orders
							int ct = Tools.dcount(ven_oids,
									'\u00fd');
							int row;
							for (int m = 1; m <= ct; m++) {
								// These rows are the indexes setVendorsSelected recorded in
								// subvalue 3. They stay valid because no rows are added or deleted
								// between collecting them and writing here.
								row = Tools.uniInt(ven_oids.get(1, m,
										3));
								table.setValueAtAbsolute(next_date, row,
										NEXT_CALL_COLUMN);
								table.setValueAtAbsolute(calls, row,
										CALL_COLUMN);
							}
						} catch (Exception ex) {
							LOGGER.error(this, ex);
						}

					}
				}
			}

		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.EXPQ.JOBQ.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}

	}

	/**
	 * Returns -1 for a row outside the table. A stored generation of 0 is treated as 1.
	 */
	private int getGen(int row) {
		if (row >= table.getRowCount() || row < 0)
			return -1;
		int gen = Tools.uniInt(table.getAdditionalData("GENS", row));
		if (gen == 0)
			gen = 1;
		return gen;
	}

	// Editing multiple contacts needs some special handling
	protected void editContacts() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showMessageDialog("editContacts(1)", this,
					"   A row must be selected     ");
			return;
		}

		String ent_id = table.getIDValueAt(row, VENDOR_COLUMN);
		EDynArray ent_data = Tools.readRecord("ENTITY",
				ent_id);
		if (ent_data == null) {
			return;
		}

		EDynArray list = ent_data.get(14);
		EDynArray cus10 = ent_data.get(10);
		boolean bt_st = false;
		// with no related entity in the list, look up this entity alone;
		// otherwise prepend it and flag the lookup
		if (list.get(1, 1).equals("") || (list.get(1, 1).equals("0") && cus10.equals(""))) {
			list.set(1, 1, ent_id);
			bt_st = false;
		} else {
			list.insert(1, 1, ent_id);
			bt_st = true;
		}

		try {
			EclipseSubroutine sbr = new EclipseSubroutine(
					"CONTACT.FIND", 7);
			sbr.setArg(0, list);
			sbr.setArg(2, "1");
			sbr.setArg(4, bt_st ? "1" : "0");
			sbr.call();

			EDynArray contacts = new EDynArray(sbr.getArg(1));
			if (Tools.dcount(contacts.get(1),'\u00fd') != 0) {// found contact
				MenuTableDialog mtd = new MenuTableDialog(this, "Contacts",
						contacts.get(2), contacts.get(1));
				mtd.showDialog();
				String sel_con = mtd.getSelectedID();
				if (sel_con.equals(""))
					return;
				EclipseWindowController.createWindow(this, new ContactMaint(
						sel_con));
			} else {
				EclipseOptionPane.showMessageDialog("editContacts(2)", this,
						"         No contact found !         ");
			}
		} catch (SessionException ue) {
			ue.printStackTrace();
		}

	}

	// view or edit the selected order
	private void viewEditOrder(boolean vonly) {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showMessageDialog("viewEditOrder", this,
					"    A row must be selected !    ");
			return;
		}
		String id = table.getDisplayValueAt(row, ORDER_NUM_COLUMN);
		// if order from sales
		String mode = "P";
		if (id.startsWith("S"))
			mode = "S";
		int gen = Tools.uniInt(table.getAdditionalData("GENS", row));
		// If this is an old rec...
		if (gen == 0)
			gen = 1;
		OrderEntry oe = new OrderEntry(mode, id, vonly, gen);
		EclipseWindowController.createWindow(this, oe);
	}

	/**
	 * When st is true the PT_VNS data is used, otherwise ST_VNS. Value i+1 of that list is written
	 * into the Vendor column of table row i. If no such data exists, the column is left as it is.
	 */
	public void showVendors(boolean st) {
		String s = "PT_VNS";
		if (!st)
			s = "ST_VNS";
		EDynArray u = table.getAdditionalData(s);
		if (u != null) {
			for (int i = 0; i < table.getRowCount(); i++)
				table.setValueAtAbsolute(u.get(1 + i).toString(), i,
						VENDOR_COLUMN);
		}
	}

	// add order data into table
	// row data arrives in the id argument
	public void itemFound(Object source, String id, String data) {
		EDynArray temp = new EDynArray(id);
		EDynArray gen = temp.get(1, 12);
		EDynArray st_vn = temp.get(1, 16);
		String com_pns = temp.get(1, 17).toString();
		EDynArray edi_rev = temp.get(1, 18);
		EDynArray edi_ven = temp.get(1, 19);
		table.addRow(new EDynArray(id));
		// The row is added first, so the last index is the row the named data must be attached to.
		int row = table.getRowCount() - 1;
		table.setAdditionalData("COM_PNS", com_pns, row);
		table.setAdditionalData("GENS", gen, row);
		table.setAdditionalData("ST_VNS", st_vn, row);
		table.setAdditionalData("PT_VNS", temp.get(1, 2), row);
		table.setAdditionalData("EDI_REV", edi_rev, row);
		table.setAdditionalData("EDI_VEN", edi_ven, row);
	}

	// if search end
	public void searchEnded(Object source) {
		if (table.getRowCount() == 0) {
			EclipseOptionPane.showMessageDialog("searchEnded", this,
					"                      No items found!                   ");
			branch_field.requestFocus();
		} else {
			if (table.hasSavedSort())
				table.setSavedTableSort();
			else
				table.setSort(sort);
			table.requestFocus();
			table.selectCellAt(0, 1);
			enableMenus(true);
		}
	}

	/**
	 * The same filter values are gathered twice, once as the argument to the select subroutine and
	 * once as the argument to the filter subroutine.
	 */
	public void getData() {
		// create the select items dialog before set and getData,this dialog
		// have prefered search length setting
		if (search_dialog == null) {
			search_dialog = new SearchItemDialog(this, "Select Items",
					"Selecting items... Please wait!",
					1000);
			search_dialog.addSearchListener(this);
			search_dialog.setPreferedSearchLength(this, false);
			// turn on the UD back load
			search_dialog.enableUDBackloading(table);
		}
		// 1 selection subroutine "QUEUE.SELECT.POEX" and its arguments
		// 2 filter subroutine "QUEUE.FILTER.POEX" and its arguments
		search_dialog.startSearch("QUEUE.SELECT.POEX", gatherSearchData(),
				"QUEUE.FILTER.POEX", gatherSearchData(), "", "");
	}

	/**
	 * Menus stay disabled until a search returns rows. A pane opened with widget parameters
	 * applies them and searches immediately.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		enableMenus(false);
		if (param != null) {
			setParamValues();
			getData();
		}
	}

	private void setParamValues() {
		ord_date_field.setID(param.getNonNullParamValue("order date"));
		ord_date_field.setDisplayString(param
				.getNonNullParamValue("order date display"));
		vendor_field.setValue(param.getNonNullParamValue("select vendors")
				.replace(',', '\u00fd'));
		days_field.setValue(param.getNonNullParamValue("expire days"));
		writer_field.setValue(param.getNonNullParamValue("writers").replace(
				',', '\u00fd'));
		directs_field.setValue(param.getNonNullParamValue("directs"));
		exp_date_field.setID(param.getNonNullParamValue("expire date"));
		exp_date_field.setDisplayString(param
				.getNonNullParamValue("expire date display"));
		type_field.setValue(param.getNonNullParamValue("type"));
		edi_855_field.setValue(param.getNonNullParamValue("edi 855"));
		// ALL is set as a single value, otherwise the branch list is used
		if (param.getNonNullParamValue("display branch").equalsIgnoreCase("ALL"))
			branch_field.setValue(new EDynArray(param
					.getNonNullParamValue("display branch")));
		else
			branch_field.setSelectedBranches(new EDynArray(param
					.getNonNullParamValue("branch").replace(',', '\u00fd')));

		if (Tools.uniBoolean(param.getNonNullParamValue("wait only"))) {
			waiting_field.setID("1");
			waiting_field.setDisplayString("Yes");
		} else {
			waiting_field.setID("0");
			waiting_field.setDisplayString("No");
		}
		debits_field.setValue(param.getNonNullParamValue("debits"));
	}
	
	/**
	 * Replaces a cell's text with the shared info image when the cell's text is 1, and leaves the
	 * cell blank otherwise.
	 */
	public class AttachmentCellRenderer extends EclipseDisplayRenderer
	implements ImageObserver{
		private boolean hasInfoImg = false;
		
		public Component getTableCellRendererComponent(JTable jtable, Object value,
				boolean isSelected, boolean hasFocus, int row, int col) {
			// Reset for every cell, because Swing reuses one renderer instance for all cells and
			// paints each cell right after configuring it.
			hasInfoImg = false;
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			
			if(getTextLabel().getText().equals("1")){
				hasInfoImg = true;
			}else{
				hasInfoImg = false;
			}
			
			// The text is cleared after it is tested, so only the image appears in the cell.
			getTextLabel().setText("");
			return this;
		}
		
		public void paint(Graphics g){
			super.paint(g);
			if(hasInfoImg)
				drawImageInCellCenter(infoImg, g, this);
		}
		
		/**
		 * Centres the image. For a 20 by 17 cell and a 10 by 8 image, x = 10 - 5 = 5 and y = 17 -
		 * 8 - 4 = 5, so an odd leftover height puts the extra pixel above the image. The component
		 * is passed as the observer so the cell repaints once the image finishes loading.
		 */
		private void drawImageInCellCenter(Image img, Graphics g, JComponent comp){
			int w = img.getWidth(comp);
			int h = img.getHeight(comp);
			
			int x = (comp.getWidth()/2) - (w/2);
			int y = comp.getHeight() - h - ((comp.getHeight()-h)/2);
			g.drawImage(img, x, y, comp);
		}
	};
	
	/**
	 * Must stay above LOGGER. Static fields are initialised in textual order, so LOGGER would
	 * otherwise receive a null name.
	 */
	private static final String CLASS_NAME = POExpediteQueue.class.getName();

	private static final Logger LOGGER = Logger
			.getLogger(CLASS_NAME);
}
