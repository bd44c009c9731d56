package com.obnedor.queues;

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
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.imaging.ImagingDialog;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.EclipseRadioButton;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.reports.ReportViewer;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

public class POVarianceQueue extends ContentPane implements SearchListener {

	private static final long serialVersionUID = -3908503845097530932L;

	private EMenu[] menus;

	private EclipseTable table;

	private EMenuItem resolveVarianceMenuItem, resolveVariancePopup;
	private EMenuItem updateMenuItem;

	private InputField writerField;
	private BranchInputField shipBranchField, priceBranchField;

	// Variance Type
	private EclipseCheckBox varianceChkCost, varianceChkQuant;

	private ECheckBoxMenuItem autoUpdate;

	private static EclipseRadioButton includeDirBox, excludeDirBox, onlyDirBox;

	private static EclipseRadioButton includeLotBox, excludeLotBox, onlyLotBox;
	private static EclipseRadioButton includeEDIBox, excludeEDIBox, onlyEDIBox;
	private static EclipseRadioButton includeDTSBox, excludeDTSBox, onlyDTSBox;

	private static EclipseRadioButton resStat, unResStat, unRecStat, recStat;
	private static EclipseRadioButton includeZeroVarianceBox;
	private static EclipseRadioButton excludeZeroVarianceBox;
	private ButtonGroup bLot, bDir,bEDI,bDTS,bResolved,bReceived,bZVAR;

	private DateInput payOnDate;

	private EButton updateButton;

	private int secLevel;

	private JPanel bottomPanel = null;
	private SearchItemDialog searchDialog;

	private WidgetParameters param;

	private boolean poVarianceCloseOrder = false;
	private boolean autoUpdateOpt;

	private DefaultViewManager viewManager;

	// Images for table cell renderer
	protected static Image resImage;
	protected static Image pckInvImage, ediInvImage;
	protected static Image errWarnImage;

	// Table column identifiers
	private static final int TYPE_COLUMN = 0;
	private static final int SHP_BRANCH_COLUMN = 1;
	private static final int PRC_BRANCH_COLUMN = 2;
	private static final int VENDOR_COLUMN = 3;
	private static final int PO_COLUMN = 4;
	private static final int PAY_ID_COLUMN = 5;
	private static final int INV_AMT_COLUMN = 6;
	private static final int VAR_AMT_COLUMN = 7;
	private static final int DT_RCVD_COLUMN = 8;
	private static final int PAY_DT_COLUMN = 9;
	private static final int NUM_VAR_COLUMN = 10;
	private static final int DAYS_COLUMN = 11;
	private static final int INV_IMG_COLUMN = 12;
	private static final int PACK_COLUMN = 13;
	private static final int STATUS_COLUMN = 14;

	// Table additional data mapping
	private static final String DISC_TYPE = "Type";
	private static final String SHP_BRANCH = "Ship Br";
	private static final String PRC_BRANCH = "Price Br";
	private static final String VENDOR_NAME = "Vendor";
	private static final String PO_ID = "PO #";
	private static final String AP_ID = "Payable #";
	private static final String INV_AMT = "Inv Amt";
	private static final String VAR_AMT = "Var Amt";
	private static final String DATE_RECVD = "Date Recd";
	private static final String PAY_ON_DATE = "Pyble/Pay-On Dt";
	private static final String NUM_OF_VARS = "Tot Vars";
	private static final String DAYS_IN_QUEUE = "Days in Q";
	private static final String INV_IMG_URL = "Inv Image";
	private static final String EDI_INV_RVWQ_ID = "EDI Inv Review Queue Id";
	private static final String PL_IMG_URL = "Packg List";
	private static final String R_STAT = "Status";
	private static final String WRITER = "Writer";
	private static final String PO_GENS = "PO Gen";
	private static final String Q_ID = "Queue Id";
	private static final String LOT_BILL = "Lot Billed";
	private static final String TOT_VAR = "Total Variance Amount";
	private static final String DTS_SOID = "Direct Through Stock Sales Order Id";
	private static final String DTS_GENS = "Direct Through Stock Sales Order Gen";

	// Action Command constants
	private static final String EXIT_ACT = "Exit";
	private static final String VIEW_ACT = "View Order";
	private static final String EDIT_ACT = "Edit Order";
	private static final String VIEW_ITEM_ACT = "View Items";
	private static final String EDIT_PAY_ACT = "Edit Payable";
	private static final String RES_ACT = "Resolve Variance";
	private static final String SET_PREF_ACT = "Set Preferred Search Length";
	private static final String UPD_ACT = "Update";

	// ToolTip constants
	public static final String TOOLTIP_RESOLVED = "Variance resolved.";
	public static final String TOOLTIP_WARNING = "Purchase order received. Waiting for A/P action.";
	public static final String TOOLTIP_MULTIPLE = "Payable contains unresolved P/O Variances.";
	public static final String TOOLTIP_EDI = "Invoice generated from an EDI 810. Double-click to view the EDI invoice.";

	public POVarianceQueue(WidgetParameters param) {
		this.param = param;
	}

	public POVarianceQueue() {
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		if (menus == null) { // on first call
			createMenus();
		}
		return menus;
	}

	private void setMenusEnabled(boolean setting) {
		if (menus != null) {
			JMenuItem item;
			for (int i = 0; i < menus.length; i++) {
				for (int j = 0; j < menus[i].getItemCount(); j++) {
					item = menus[i].getItem(j);
					if (item != null) {
						if (item.getText().equals(EXIT_ACT)||item.getText().equals("Show Order Detail Pane")
								||item.getText().equals(SET_PREF_ACT)) {
							item.setEnabled(true);
						} else {
							item.setEnabled(setting);
						}
					}
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return "Purchase Order Variance Queue";
	}

	private synchronized void createTable() {
		table = null;

		resImage = ImageLoader.getImage("accept.png");
		pckInvImage = ImageLoader.getImage("image.gif");
		errWarnImage = ImageLoader.getImage("error_warn.png");
		ediInvImage = ImageLoader.getImage("electronic_transfer.gif");

		// //// create table columns ////////
		EclipseTableColumn cols[] = new EclipseTableColumn[15];
		cols[TYPE_COLUMN] = TableColumnFactory.createReadOnlyColumn(DISC_TYPE,
				false, 8);
		cols[SHP_BRANCH_COLUMN] = TableColumnFactory
				.createReadOnlyColumn(SHP_BRANCH, false, 4);
		cols[PRC_BRANCH_COLUMN] = TableColumnFactory
				.createReadOnlyColumn(PRC_BRANCH, false, 4);
		cols[VENDOR_COLUMN] = TableColumnFactory.createReadOnlyColumn(
				VENDOR_NAME, false, 30);
		cols[PO_COLUMN] = TableColumnFactory.createReadOnlyColumn(PO_ID, false, 15);
		cols[PAY_ID_COLUMN] = TableColumnFactory.createReadOnlyColumn(AP_ID, false, 15);
		cols[INV_AMT_COLUMN] = TableColumnFactory.createNumberColumn(INV_AMT,
				2, 0,
				false, 10);
		cols[VAR_AMT_COLUMN] = TableColumnFactory.createNumberColumn(VAR_AMT,
				2, 0,
				false, 10);
		cols[DT_RCVD_COLUMN] = TableColumnFactory.createDateColumn(DATE_RECVD,
				false, 8);
		cols[PAY_DT_COLUMN] = TableColumnFactory.createDateColumn(PAY_ON_DATE,
				false, 22);
		cols[PAY_DT_COLUMN].setCellRenderer(new POVarianceCellRenderer());
		cols[NUM_VAR_COLUMN] = TableColumnFactory.createNumberColumn(
				NUM_OF_VARS, 0,
				0, false, 4);
		cols[DAYS_COLUMN] = TableColumnFactory.createNumberColumn(
				DAYS_IN_QUEUE, 0,
				0, false, 5);
		cols[DAYS_COLUMN].setCellRenderer(new POVarianceCellRenderer());
		cols[INV_IMG_COLUMN] = TableColumnFactory.createReadOnlyColumn(
				INV_IMG_URL, false, 1);
		cols[INV_IMG_COLUMN].setCellRenderer(new POVarianceCellRenderer());
		cols[PACK_COLUMN] = TableColumnFactory.createReadOnlyColumn(PL_IMG_URL,
				false, 1);
		cols[PACK_COLUMN].setCellRenderer(new POVarianceCellRenderer());
		cols[STATUS_COLUMN] = TableColumnFactory.createReadOnlyColumn(R_STAT,
				false, 1);
		cols[STATUS_COLUMN].setCellRenderer(new POVarianceCellRenderer());

		////// Add tooltips ////////
		EToolTipCondition tlcond = new EToolTipCondition("edi_810",
				EDI_INV_RVWQ_ID);
		tlcond.setToolTipOnAnyMatch(TOOLTIP_EDI);
		cols[INV_IMG_COLUMN].addToolTipCondition(tlcond);

		tlcond = new EToolTipCondition("resolved");
		tlcond.setToolTipOnAnyMatch(TOOLTIP_RESOLVED);
		cols[STATUS_COLUMN].addToolTipCondition(tlcond);

		tlcond = new EToolTipCondition("warning");
		tlcond.setToolTipOnExactMatch("1", TOOLTIP_WARNING);
		cols[STATUS_COLUMN].addToolTipCondition(tlcond);

		// / create a view spec ////////
		TableView[] views = new TableView[1];
		views[0] = new TableView(
				"Variance Details",
				new int[] { TYPE_COLUMN, SHP_BRANCH_COLUMN, PRC_BRANCH_COLUMN,
						VENDOR_COLUMN, PO_COLUMN, PAY_ID_COLUMN,
						INV_AMT_COLUMN, VAR_AMT_COLUMN, DT_RCVD_COLUMN,
						PAY_DT_COLUMN, NUM_VAR_COLUMN, DAYS_COLUMN,
						INV_IMG_COLUMN, PACK_COLUMN, STATUS_COLUMN });

		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, true, false);
		table.setName("dataTable");

		table.addTableInputChangeListener(this);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setToolTipEnabled(true);

		table.setHelpID("poVarianceTable");

		// //// create a popup menu for the table /////////
		setPopupMenuItems(table);
		// Double click opens the image dialog on image columns, otherwise edits the order
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				int col = table.columnAtPoint(e.getPoint());
				if ((e.getClickCount() == 2) && (row >= 0)) {
					int modCol = table.convertColumnIndexToModel(col);
					// If an image is being viewed do not edit the order.
					if (modCol == PACK_COLUMN || modCol == INV_IMG_COLUMN) {
						displayImageDialog(row, col);
					} else {
						viewEditOrder(false); // default display is edit
					}
				}
			}
		});
	}

	private void displayImageDialog(int row, int col) {
		int modCol = table.convertColumnIndexToModel(col);
		if ((modCol == PACK_COLUMN)
				&& Tools.uniBoolean(table.getAdditionalData(PL_IMG_URL, row))) {
			setActiveID("ORDER_ID", getSelectedOrder());
			ImagingDialog imgDialog = new ImagingDialog(this);
			EclipseWindowController.showDialog(this, imgDialog, false);
		} else if (modCol == INV_IMG_COLUMN
				&& Tools.uniBoolean(table.getAdditionalData(INV_IMG_URL, row))) {
			// Show the images attached to the payable
			setActiveID("ORDER_ID",
					table.getAdditionalData(AP_ID, row).toString());
			ImagingDialog imgDialog = new ImagingDialog(this);
			EclipseWindowController.showDialog(this, imgDialog, false);
		} else if (modCol == INV_IMG_COLUMN
				&& Tools.uniBoolean(table.getAdditionalData(EDI_INV_RVWQ_ID,
						row))) {
			// If EDI Inv Review exists, view the report
			String edi_rvwq_id = table.getAdditionalData(EDI_INV_RVWQ_ID, row)
					.toString();
			viewVendorItemDetail(edi_rvwq_id);
		}
	}

	public void viewVendorItemDetail(String edi_rvwq_id) {
		EDynArray queue_record = Tools.readRecord("EDI.IN.REVIEW",
				edi_rvwq_id);
		try {
			EclipseSubroutine subr = new EclipseSubroutine("EDI.VIEW.DETAIL", 3);
			subr.setArg(0, queue_record);
			subr.call();

			String error_msg = subr.getArg(1);
			String doc_id = subr.getArg(2);

			if (!"".equals(error_msg) || "".equals(doc_id)) {
				if ("".equals(doc_id)) {
					EclipseOptionPane.showErrorMessage("reportnotfound", this,
							"View Item Detail Report Not Found!");
				} else {
					EclipseOptionPane.showErrorMessage("errormessage", this,
							error_msg);
				}
			} else {
				ReportViewer viewer = new ReportViewer(doc_id, true);
				EclipseWindowController.createWindow(this, viewer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void createMenus() {
		menus = new EMenu[4];
		menus[0] = new EMenu("File",
				'F', this, this);

		updateMenuItem = menus[0].addItem(UPD_ACT, KeyEvent.VK_U, KeyEvent.VK_U, this);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("View",
				'V', this, this);
		menus[1].addItem(VIEW_ITEM_ACT, KeyEvent.VK_I, KeyEvent.VK_I, false,
				false);

		menus[2] = new EMenu("Order",
				'O', this, this);
		menus[2].addItem(VIEW_ACT, KeyEvent.VK_W, KeyEvent.VK_W, false, false);
		menus[2].addItem(EDIT_ACT, KeyEvent.VK_E, KeyEvent.VK_E, false, false);
		menus[2].addSeparator();
		menus[2].addItem(EDIT_PAY_ACT, KeyEvent.VK_Y, KeyEvent.VK_Y, false,
				false);
		resolveVarianceMenuItem = menus[2].addItem(RES_ACT, KeyEvent.VK_R,
				KeyEvent.VK_R, false, false);
		menus[2].add(resolveVarianceMenuItem);

		menus[3] = new EMenu("Options",
				'P', this, this);
		autoUpdate = menus[3].addCheckBoxItem("Auto Update",
				KeyEvent.VK_A, 0, false, false);
		autoUpdate.setSelected(autoUpdateOpt);
		menus[3].addItem(SET_PREF_ACT, KeyEvent.VK_P, 0, this);
	}

	protected InputPanel createInputPanel() {
		shipBranchField = new BranchInputField("ShipBranchInput", 10, true,
				false, true);
		shipBranchField.addInputChangeListener(this);
		shipBranchField.setPreferredWidth(8);

		priceBranchField = new BranchInputField("PriceBranchInput", 10, true,
				false, true);
		priceBranchField.addInputChangeListener(this);
		priceBranchField.setPreferredWidth(8);

		writerField = new InputField(WRITER, new Validation(
				"S:VERF.USER.ID", "MCU"), 15, true);
		writerField.setPreferredWidth(14);
		payOnDate = new DateInput("PayOnDateInput", true);
		payOnDate.setPreferredWidth(14);
		JPanel buttonP = new JPanel();
		updateButton = new EButton("updateButton", UPD_ACT);
		updateButton.setMnemonic('d');
		updateButton.setActionCommand(UPD_ACT);
		updateButton.addActionListener(this);
		updateButton.setMargin(new Insets(0, 10, 0, 10));

		buttonP.add(updateButton);
		// ========Directs======================================
		includeDirBox = new EclipseRadioButton("x1", "Include", true);
		includeDirBox.setMnemonic('I');
		includeDirBox.setActionCommand("1");
		includeDirBox.setEnterToTabMap(true);
		excludeDirBox = new EclipseRadioButton("x2", "Exclude");
		excludeDirBox.setMnemonic('x');
		excludeDirBox.setActionCommand("2");
		excludeDirBox.setEnterToTabMap(true);
		onlyDirBox = new EclipseRadioButton("x3", "Only");
		onlyDirBox.setMnemonic('y');
		onlyDirBox.setActionCommand("3");
		onlyDirBox.setEnterToTabMap(true);

		bDir = new ButtonGroup();
		bDir.add(includeDirBox);
		bDir.add(excludeDirBox);
		bDir.add(onlyDirBox);

		//=============DTS===============================
		includeDTSBox = new EclipseRadioButton("DTS1", "Include                  ", true);
		includeDTSBox.setMnemonic('I');
		includeDTSBox.setActionCommand("1");
		includeDTSBox.setEnterToTabMap(true);
		excludeDTSBox = new EclipseRadioButton("DTS2", "Exclude");
		excludeDTSBox.setMnemonic('x');
		excludeDTSBox.setActionCommand("2");
		excludeDTSBox.setEnterToTabMap(true);
		onlyDTSBox = new EclipseRadioButton("DTS3", "Only");
		onlyDTSBox.setMnemonic('y');
		onlyDTSBox.setActionCommand("3");
		onlyDTSBox.setEnterToTabMap(true);

		bDTS = new ButtonGroup();
		bDTS.add(includeDTSBox);
		bDTS.add(excludeDTSBox);
		bDTS.add(onlyDTSBox);
		//========Lot Billed======
		includeLotBox = new EclipseRadioButton("Lot1", "Include", true);
		includeLotBox.setMnemonic('n');
		includeLotBox.setActionCommand("1");
		includeLotBox.setEnterToTabMap(true);
		excludeLotBox = new EclipseRadioButton("Lot2", "Exclude");
		excludeLotBox.setMnemonic('c');
		excludeLotBox.setActionCommand("2");
		excludeLotBox.setEnterToTabMap(true);
		onlyLotBox = new EclipseRadioButton("Lot3", "Only");
		onlyLotBox.setMnemonic('l');
		onlyLotBox.setActionCommand("3");
		onlyLotBox.setEnterToTabMap(true);

		bLot = new ButtonGroup();
		bLot.add(includeLotBox);
		bLot.add(excludeLotBox);
		bLot.add(onlyLotBox);
		
		//==========EDI===========
		includeEDIBox = new EclipseRadioButton("EDI1", "Include  ", true);
		includeEDIBox.setActionCommand("1");
		includeEDIBox.setEnterToTabMap(true);
		excludeEDIBox = new EclipseRadioButton("EDI2", "Exclude");
		excludeEDIBox.setActionCommand("2");
		excludeEDIBox.setEnterToTabMap(true);
		onlyEDIBox = new EclipseRadioButton("EDI3", "Only");
		onlyEDIBox.setActionCommand("3");
		onlyEDIBox.setEnterToTabMap(true);

		bEDI = new ButtonGroup();
		bEDI.add(includeEDIBox);
		bEDI.add(excludeEDIBox);
		bEDI.add(onlyEDIBox);
		
		//==========
        varianceChkCost = new EclipseCheckBox ("VarianceTypeInput", "Cost          ", false);
        varianceChkCost.setEnterToTabMap(true);
        
        varianceChkQuant = new EclipseCheckBox ("VarianceTypeInput", "Quantity", false);
        varianceChkQuant.setEnterToTabMap(true);

        resStat = new EclipseRadioButton("ResStat", "Resolved", true);
        resStat.setEnterToTabMap(true);
        resStat.setActionCommand("1");
        unResStat = new EclipseRadioButton("UnResStat", "Unresolved");
        unResStat.setEnterToTabMap(true);
		unResStat.setActionCommand("2");        
		
		bResolved = new ButtonGroup();
		bResolved.add(resStat);
		bResolved.add(unResStat);
		
        unRecStat = new EclipseRadioButton("UnRecStat", "Un-Received", true);
        unRecStat.setEnterToTabMap(true);
        unRecStat.setActionCommand("1");
        recStat = new EclipseRadioButton("UnRecStat", "Received");
        recStat.setEnterToTabMap(true);
        recStat.setActionCommand("2");
		
		bReceived = new ButtonGroup();
		bReceived.add(unRecStat);
		bReceived.add(recStat);
		//============
		includeZeroVarianceBox = new EclipseRadioButton("ZeroVar1", "Include  ");
		includeZeroVarianceBox.setActionCommand("1");
		includeZeroVarianceBox.setEnterToTabMap(true);
		excludeZeroVarianceBox = new EclipseRadioButton("ZeroVar2", "Exclude", true);
		excludeZeroVarianceBox.setActionCommand("2");
		excludeZeroVarianceBox.setEnterToTabMap(true);

		bZVAR = new ButtonGroup();
		bZVAR.add(includeZeroVarianceBox);
		bZVAR.add(excludeZeroVarianceBox);
		
		InputPanel brInp = new InputPanel();
		brInp.add(createTitledBox("Ship Br/Terr/All",shipBranchField));
		brInp.add(createTitledBox("Writer",writerField));
		brInp.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		
		InputPanel othInp = new InputPanel();
		othInp.add(createTitledBox("Price Br/Terr/All",priceBranchField));
		othInp.add(createTitledBox("Pay-On Date (On or Before)",payOnDate));
		othInp.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		JPanel allInp = new JPanel(new GridLayout(2,1));
		allInp.add(brInp);
		allInp.add(othInp);
		
		
		// Variance types and update button should be in one panel
		JPanel varPanel = new JPanel(new BorderLayout());
		varPanel.add(createTitledBox("Variance Type", varianceChkCost,varianceChkQuant), BorderLayout.NORTH);
		varPanel.add(updateButton, BorderLayout.CENTER);

		InputPanel ip = new InputPanel();
		
		ip.add(allInp);
		
		ip.add(createTitledBox("Directs", includeDirBox,excludeDirBox,onlyDirBox));
		ip.add(createTitledBox("Direct Through Stock", includeDTSBox,excludeDTSBox,onlyDTSBox));
		ip.add(createTitledBox("Lot Billed", includeLotBox,excludeLotBox,onlyLotBox));
		ip.add(createTitledBox("EDI Invoices", includeEDIBox,excludeEDIBox,onlyEDIBox));
		ip.add(createTitledBox("Resolution", resStat,unResStat));
		ip.add(createTitledBox("Delivery", recStat,unRecStat));
		ip.add(createTitledBox("Zero Variances", includeZeroVarianceBox,excludeZeroVarianceBox));
		
		ip.add(varPanel);

		ip.setLayout(new FlowLayout(FlowLayout.LEADING));
		return ip;

	}

	private JPanel createTitledBox(String title, Component com1) {
		return createTitledBox(title, null, com1, null);
	}
	private JPanel createTitledBox(String title, Component com1, Component com2) {
		return createTitledBox(title, com1, null, com2);
	}
	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) {
		JPanel p = new JPanel(new BorderLayout());
		if(com1 != null) p.add(com1, BorderLayout.NORTH);
		if(com2 != null) p.add(com2, BorderLayout.CENTER);
		if(com3 != null) p.add(com3, BorderLayout.SOUTH);
		
		p.setBorder(BorderFactory.createTitledBorder(title));
		
		return p;
	}
	private void createBottomPanel() {
		bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		bottomPanel.add(createStatusBar());
	}

	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new JLabel(), 1.0);
		bar.add(table.getLineInfoComponent(), 8, 0.0);
		return bar;
	}

	@Override
	public void frameOpened(EclipseFrameEvent e) {
		autoUpdate.setSelected(autoUpdateOpt);
		if (searchDialog != null) {
			searchDialog.setPreferedSearchLength(this, false);
		}
		// Do not allow orders to be selected until items found
		setMenusEnabled(false);
		// If user is a writer only show current user...
		if (secLevel == 1) {
			String userId = EclipseSession.getUserID();
			writerField.setValue(userId);
		}

		shipBranchField.requestFocus();
		updateButton.setEnabled(false);
		updateMenuItem.setEnabled(false);
		if (param != null) {
			initParam();
			update();
			updateButton.setEnabled(true);
			updateMenuItem.setEnabled(true);
		}else {
			// Initialize default selections for radio and check boxes when created
			varianceChkCost.setSelected(true);
			varianceChkQuant.setSelected(true);
			resStat.setSelected(false);
			unResStat.setSelected(true);
			unRecStat.setSelected(true);
			recStat.setSelected(false);
		}
	}

	protected void initParam() {
		if (!param.getNonNullParamValue("display branch").equals("")) {
			shipBranchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			shipBranchField.setSelectedBranches(
				new EDynArray(param.getNonNullParamValue("branch").replace(',','\u00fd')));
		}
		if (!param.getNonNullParamValue("price display branch").equals("")) {
			priceBranchField.setValue(
				new EDynArray(param.getNonNullParamValue("price display branch")));
		} else {
			priceBranchField.setSelectedBranches(new EDynArray(
					param.getNonNullParamValue("price branch").replace(',','\u00fd')));
		}
		writerField.setValue(param.getNonNullParamValue("writer"));
		payOnDate.setValue(param.getNonNullParamValue("payon"));


		varianceChkCost.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show cost")));
		varianceChkQuant.setSelected(Tools.uniBoolean(param.getNonNullParamValue("show qty")));
		
		initRadioParam(bDir, param.getNonNullParamValue("directs"));
		initRadioParam(bDTS, param.getNonNullParamValue("dts"));
		initRadioParam(bLot, param.getNonNullParamValue("lots"));
		initRadioParam(bEDI, param.getNonNullParamValue("edi"));
		initRadioParam(bZVAR, param.getNonNullParamValue("variances"));
		initRadioParam(bResolved, param.getNonNullParamValue("resolved"));
		initRadioParam(bReceived, param.getNonNullParamValue("received"));

	}
	
	private void initRadioParam(ButtonGroup bg, String actParam) {
		 Enumeration<AbstractButton> e = bg.getElements();
         while(e.hasMoreElements()) {
        	 AbstractButton radBtn = e.nextElement();
        	 radBtn.setSelected(radBtn.getActionCommand().equalsIgnoreCase(actParam));
         }
	}

	private void setPopupMenuItems(EclipseTable table) {
		EMenu m = new EMenu("Order");
		m.add(createMenuItem(VIEW_ACT));
		m.add(createMenuItem(EDIT_ACT));
		m.add(createMenuItem(EDIT_PAY_ACT));
		m.add(createMenuItem(VIEW_ITEM_ACT));
		resolveVariancePopup = createMenuItem(RES_ACT);
		m.add(resolveVariancePopup);
		table.addPopupItem(m);
	}

	private EMenuItem createMenuItem(String name) {
		EMenuItem item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this); 
		return item;
	}

	@Override
	public void initContent() {
		String autoUpd = getScreenSetting("AUTO_UPDATE");
		if (autoUpd.equals("false")) {
			autoUpdateOpt = false;
		} else { // default is true
			autoUpdateOpt = true;
		}
		buildLayout();

		searchDialog = new SearchItemDialog(this,
				"Purchase Order Variance Search", "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);
	}

	private void buildLayout() {
		if (table == null) {
			createTable();
		}
		createBottomPanel();
		removeAll();
		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	private void update() {
		// Branch or Terr field should not be empty
		if (shipBranchField.getID().equals("")
				&& priceBranchField.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("f3", this,
					"Please enter a Ship or Price branch");
			shipBranchField.requestFocus();
			return;
		}
		// Either cost or quantity variances should exist
		if (!varianceChkCost.isSelected()
				&& !varianceChkQuant.isSelected()) {
			EclipseOptionPane.showErrorMessage("varTypeRequired", this,
					"Variance Type is required");
			varianceChkCost.requestFocus();
			return;
		}

		setMenusEnabled(true);
		table.setData(new EDynArray(""));
		searchDialog.startSearch("QUEUE.SELECT.POVQ", getPassedData(),
				"QUEUE.FILTER.POVQ", getPassedData(), "", "");
	}

	private EDynArray getPassedData() {
		// create passed data record for select
		EDynArray u = new EDynArray("");
		u.set(1, shipBranchField.getID());
		u.set(2, priceBranchField.getID());
		u.set(3, writerField.getID());
		u.set(4, payOnDate.getID());
		u.set(5, getBoolean(varianceChkCost.isSelected()));
		u.set(6, getBoolean(varianceChkQuant.isSelected()));
		u.set(7, bDir.getSelection().getActionCommand());
		u.set(8, bResolved.getSelection().getActionCommand());
		u.set(9, bReceived.getSelection().getActionCommand());
		u.set(10, bLot.getSelection().getActionCommand());
		u.set(12, bEDI.getSelection().getActionCommand());
		u.set(13, bDTS.getSelection().getActionCommand());
		u.set(14, bZVAR.getSelection().getActionCommand());
		
		return u;
	}

	private String getBoolean(boolean b) {
		return b ? "1" : "0";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals(EXIT_ACT)) {
			closeWindow();
		} else if (cmd.equals(VIEW_ACT)) {
			viewEditOrder(true);
		} else if (cmd.equals(EDIT_ACT)) {
			viewEditOrder(false);
		} else if (cmd.equals(VIEW_ITEM_ACT)) {
			viewItems();
		} else if (cmd.equals(EDIT_PAY_ACT)) {
			editPayable();
		} else if (cmd.equals(RES_ACT)) {
			int row = table.getSelectedRow();
			String ap_id = table.getAdditionalData(AP_ID, row).toString();
			String po_id = table.getAdditionalData(PO_ID, row).toString();
			POVarianceResolve res = new POVarianceResolve(ap_id, po_id);
			EclipseWindowController.showDialog(this, res, true);
			if (res.getResolved() && autoUpdate.isSelected()) {
				// Refresh Data
				update();
			}
		} else if (cmd.equals(SET_PREF_ACT)) {
			if (searchDialog != null) {
				searchDialog.setPreferedSearchLength(this, true);
			}
		} else if (e.getSource().equals(autoUpdate)) {
			if (autoUpdate.isSelected()) {
				autoUpdateOpt = true;
			} else {
				autoUpdateOpt = false;
			}
		} else if (e.getSource().equals(UPD_ACT) || cmd.equals(UPD_ACT)) {
			update();
		}
	}

	public String getSelectedOrder() {
		int row = table.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("f6", this,
					"A row must be selected!");
			table.requestFocus();
			table.selectCellAt(0, 0);
			return null;
		}
		String orderId = table.getDisplayValueAt(row, PO_COLUMN).trim();

		return orderId;
	}

	private void viewItems() {
		String oid = getSelectedOrder();
		if (oid != null) {
			int row = table.getSelectedRow();
			String genNum = table.getAdditionalData(PO_GENS, row).toString();
			if (genNum != null) {
				int gen = Tools.uniInt(genNum);
				if (gen > 0) {
					Ledger ledger = Ledger.readLedger(this, oid, true, null);
					if (ledger != null) {
						OEViewItems viewItems = new OEViewItems(ledger, gen);
						EclipseWindowController.showDialog(this, viewItems, true);
					}
				}
			}
		}
	}

	private void viewEditOrder(boolean vonly) {
		String oid = getSelectedOrder();

		if (oid == null) {
			return;
		}

		int row = table.getSelectedRow();
		int gen = getGen(row);

		if (gen <= 0) {
			return;
		}

		String dtsSOID = table.getAdditionalData(DTS_SOID, row).toString();

		if (!dtsSOID.equals("")) {
			String[] button_titles = new String[] { "Sales Order",
					"Purchase Order" };
			char[] mnemonics = new char[] { 'S', 'P' };
			String editText = "";
			if (vonly) {
				editText = "view";
			} else {
				editText = "edit";
			}
			int opt = EclipseOptionPane.showOptionDialog("chooseOrderQuestion", this,
					"Which Direct Through Stock Order would you like to "
							+ editText + "?", "Direct Through Stock Order",
					EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics,
					0);
			if (opt < 0) {
				return;
			}
			if (opt == 0) {// sales
				oid = dtsSOID;
				gen = getDTSGen(row); // switch oid/gen
			}
		}

		String orn = Tools.field(oid, ".", 1);
		String mode = "S";
		if (orn.startsWith("P")) {
			mode = "VPOE"; //pure Purchase order
		} else if (orn.startsWith("S") && dtsSOID.equals("")) {
			mode = "VDOE"; //pure Drop Direct SO
		}

		OrderEntry oe = new OrderEntry(mode, orn, vonly, gen);
		EclipseWindowController.createWindow(this, oe);
	}

	private int getGen(int row) {
		int gen = 0;
		String genNum = table.getAdditionalData(PO_GENS, row).toString();
		if (genNum != null) {
			return Tools.uniInt(genNum);
		}
		return gen;
	}

	private int getDTSGen(int row) {
		int gen = 0;
		String genNum = table.getAdditionalData(DTS_GENS, row).toString();
		if (genNum != null) {
			return Tools.uniInt(genNum);
		}
		return gen;
	}

	private void editPayable() {
		int row = table.getSelectedRow();
		if (row < 0 || row > table.getRowCount()) {
			return;
		}
		String payId = table.getAdditionalData(AP_ID, row).toString();
		payId = Tools.field(payId, ".", 1);
		APEntry ap = new APEntry(payId, false);
		EclipseWindowController.showDialog(this, ap, true, true); //edit mode
	}

	private void recordScreenSettings() {
		if (autoUpdate.isSelected()) {
			setScreenSetting("AUTO_UPDATE", "true");
		} else {
			setScreenSetting("AUTO_UPDATE", "false");
		}
		saveScreenSettings();
	}

	@Override
	public boolean windowCloseAllowed() {
		recordScreenSettings();
		return true;
	}

	@Override
	public void inputValueChanged(InputChangeEvent e) {
		if (e.getSource().equals(shipBranchField)
				|| e.getSource().equals(priceBranchField)) {
			updateButton.setEnabled(true);
			updateMenuItem.setEnabled(true);
		}
	}

	public boolean poVarianceClosed() {
		return poVarianceCloseOrder;
	}

	@Override
	public void searchEnded(Object source) {
		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			}
			table.requestFocus();
			table.selectCellAt(0, 1);
		} else {
			EclipseOptionPane.showMessageDialog("No Orders Found", this,
					"No Orders found!", "Search Results",
					EclipseOptionPane.INFORMATION_MESSAGE);
			setMenusEnabled(false);
		}
	}

	@Override
	public void itemFound(Object source, String id, String data) {

		EDynArray temp = new EDynArray(id);
		String varType = temp.toString(1, 1); // DISC_TYPE
		String shpBranch = temp.toString(1, 2); // SHP_BRANCH
		String prcBranch = temp.toString(1, 3); // PRC_BRANCH
		String vendor = temp.toString(1, 4); // VENDOR_NAME
		String pOID = temp.toString(1, 5); // PO_ID
		String apId = temp.toString(1, 6); // AP_ID
		String invAmt = temp.toString(1, 7); // INV_AMT
		String varAmt = temp.toString(1, 8); // VAR_AMT
		String dateRcvd = temp.toString(1, 9); // DATE_RECVD
		String payOnDt = temp.toString(1, 10); // PAY_ON_DATE
		String numOfVars = temp.toString(1, 11); // NUM_OF_VARS
		String daysInQ = temp.toString(1, 12); // DAYS_IN_QUEUE
		String invImgURL = temp.toString(1, 13); // INV_IMG_URL
		String packLstURL = temp.toString(1, 14); // PL_IMG_URL
		String resFlag = temp.toString(1, 15); // R_STAT
		EDynArray writer = temp.get(1, 16); // WRITER
		EDynArray pGen = temp.get(1, 17); // PO_GENS
		String qId = temp.toString(1, 18); // Q_ID
		String lotFlag = temp.toString(1, 19); // LOT_BILL
		String totVarAmt = temp.toString(1, 20); // TOT_VAR
		String ediImgURL = temp.toString(1, 21); // EDI_INV_RVWQ_ID
		String dtsSOID = temp.toString(1, 22); // DTS_SOID
		String dtsGen = temp.toString(1, 23); // DTS_GENS
		if (Tools.field(pOID, '.', 2).length() == 4)
			// show the PO id without its generation suffix
			temp.set(1, 5, Tools.field(pOID, '.', 1)); // PO_COLUMN

		table.addRow(temp);
	
		int row = table.getRowCount() - 1;
		table.setAdditionalData(DISC_TYPE, varType, row); // TYPE_COLUMN
		table.setAdditionalData(SHP_BRANCH, shpBranch, row); // SHP_BRANCH_COLUMN
		table.setAdditionalData(PRC_BRANCH, prcBranch, row); // PRC_BRANCH_COLUMN
		table.setAdditionalData(VENDOR_NAME, vendor, row); // VENDOR_COLUMN
		table.setAdditionalData(PO_ID, pOID, row); // PO_COLUMN
		table.setAdditionalData(AP_ID, apId, row); // PAY_ID_COLUMN
		table.setAdditionalData(INV_AMT, invAmt, row); // INV_AMT_COLUMN
		table.setAdditionalData(VAR_AMT, varAmt, row); // VAR_AMT_COLUMN
		table.setAdditionalData(DATE_RECVD, dateRcvd, row); // DT_RCVD_COLUMN
		table.setAdditionalData(PAY_ON_DATE, payOnDt, row); // PAY_DT_COLUMN
		table.setAdditionalData(NUM_OF_VARS, numOfVars, row); // NUM_VAR_COLUMN;
		table.setAdditionalData(DAYS_IN_QUEUE, daysInQ, row); // DAYS_COLUMN
		table.setAdditionalData(INV_IMG_URL, invImgURL, row); // INV_IMG_COLUMN
		table.setAdditionalData(PL_IMG_URL, packLstURL, row); // PACK_COLUMN
		table.setAdditionalData(R_STAT, resFlag, row); // STATUS_COLUMN
		table.setAdditionalData(WRITER, writer, row); // Not in table
		table.setAdditionalData(PO_GENS, pGen, row); // Not in table
		table.setAdditionalData(Q_ID, qId, row); // Not in table
		table.setAdditionalData(LOT_BILL, lotFlag, row); // Not in table
		table.setAdditionalData(TOT_VAR, totVarAmt, row); // Not in table
		table.setAdditionalData(EDI_INV_RVWQ_ID, ediImgURL, row); // Not in
																	// table
		table.setAdditionalData(DTS_SOID, dtsSOID, row); // Not in table
		table.setAdditionalData(DTS_GENS, dtsGen, row); // Not in table

		// Without an EDI queue id, look for the EDI 810 review queue
		// reference in the payable's log comments
		if (!Tools.uniBoolean(ediImgURL)) {
			String ap_id = apId.toString();
			EDynArray log_cmts = Tools.readRecord("LEDGER.LOG", Tools.field(ap_id,".",1));
			int count = log_cmts.dcount(10);
			int commentPos = 6;
			String queueID = "";
			for (int i=1;i<= count; i++) {
				String cmt = log_cmts.get(10, i,commentPos).toString();
				if (Tools.findString("** EDI 810 Review Queue Ref #",cmt)) {
				queueID = cmt.substring(29,cmt.length());
				}
			}
			table.setAdditionalData(EDI_INV_RVWQ_ID, queueID, row); // Not in table


		}

	}

	public class POVarianceCellRenderer extends EclipseDisplayRenderer 
		implements ImageObserver {

		private EDynArray disp_value = new EDynArray();
		private boolean override = false;
		private boolean hasInvImg = false, hasEDIQId = false;
		private boolean hasPackImg = false;
		private boolean hasResImg = false, hasRecImg = false;
		private int warnDayThresh = 3, daysInQThresh = 10;		

	    public POVarianceCellRenderer () {
	    }
		
	    public POVarianceCellRenderer (int warnDay, int daysInQWarn) {
	    	warnDayThresh= warnDay;
	    	daysInQThresh= daysInQWarn;
	    }
	    
		@Override
		public Component getTableCellRendererComponent(JTable jtable,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int col) {

			override=false;
			hasInvImg=false;
			hasEDIQId=false;
			hasPackImg=false;
			hasResImg=false;
			hasRecImg=false;
			
			disp_value.setValue(value);

			super.getTableCellRendererComponent(jtable, value, isSelected,
					hasFocus, row, col);
			
			int modCol = table.convertColumnIndexToModel(col);

			switch(modCol){
				case PAY_DT_COLUMN:
					Calendar cal = Calendar.getInstance();
					int payOn = Tools.uniInt(((EclipseTable) jtable)
							.getAdditionalData(PAY_ON_DATE, row).toString());
					int today = Tools.uniInt(ToolsDateTime.convertDateJavaToEclipse(cal
							.getTime()));
					String text = this.getTextLabel().getText();
					text = ToolsDateTime.convertEclipseDate(text);
					
					if (!text.endsWith("  ")) {
						// Dont change the cell if it is blank.
						text += "  (";
						if ((today-payOn) == 1){
							text += (today-payOn) + " Day Ago!)";
							label.setForeground(Color.RED);
						} else if (payOn < today) {
							text += (today - payOn) + " Days Ago!)";
							label.setForeground(Color.RED);
						} else if (payOn == today) {// show as red
							text += " Today!";
							label.setForeground(Color.RED);
						} else if ((payOn - today) == 1){
							text += (payOn - today) + " Day!)";
							label.setForeground(Color.RED);
						} else if ((payOn - today) >= 2
								&& (payOn - today) <= warnDayThresh) { 
							text += (payOn - today) + " Days!)";
							label.setForeground(Color.RED);
						} else {// show as black
							text += (payOn - today) + " Days)";
						}
						this.getTextLabel().setText(text);
					}
					break;
				case DAYS_COLUMN:
					if (((EclipseTable) jtable).getAdditionalData(
							DAYS_IN_QUEUE, row).toInt() >= daysInQThresh) {
						override=true;
						label.setForeground(Color.RED);
					}else if (((EclipseTable) jtable).getAdditionalData(
							DAYS_IN_QUEUE, row).toInt() == 0) {
						this.getTextLabel().setText("Today");
					}
					label.setHorizontalAlignment(JLabel.RIGHT);
					break;
				case INV_IMG_COLUMN:
					if (Tools.uniBoolean(((EclipseTable) jtable)
						.getAdditionalData(INV_IMG_URL, row))) {
						hasInvImg = true;
					} else if (Tools
							.uniBoolean(((EclipseTable) jtable)
									.getAdditionalData(EDI_INV_RVWQ_ID, row))) {
						hasEDIQId = true;
					}
					this.getTextLabel().setText("");
					break;
				case PACK_COLUMN:
					if (Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(PL_IMG_URL, row))) {
						hasPackImg=true;
						this.getTextLabel().setText("");
					}
					break;
				case STATUS_COLUMN:
					if (Tools.uniBoolean(((EclipseTable) jtable).getAdditionalData(R_STAT, row))) {
						if (((EclipseTable) jtable).getAdditionalData(R_STAT, row).toString().equals("1")) 
							hasRecImg = true;
						else 
							hasResImg = true;
						this.getTextLabel().setText("");
					}
					break;
			  }	
			
			return this;

		} 

		@Override
		public void paint (Graphics g) {
		   super.paint (g);
		   int modCol = table.convertColumnIndexToModel(col);
		   switch(modCol){
			   case DAYS_COLUMN:
				   if (override) {
					   int h = errWarnImage.getHeight (this);
					   int x = 2;
					   int y = getHeight ()-h-(getHeight ()-h)/2;
					   g.drawImage (errWarnImage, x, y, this);
				   }
				   break;
			   case INV_IMG_COLUMN:
				   if (hasInvImg) {
					   drawImageInCellCenter(pckInvImage, g, this);
				   } else if (hasEDIQId) {
					   drawImageInCellCenter(ediInvImage, g, this);
				   }
				   break;
			   case PACK_COLUMN:
				   if (hasPackImg) {
					   drawImageInCellCenter(pckInvImage, g, this);
				   }
				   break;
			   case STATUS_COLUMN:
				   if (hasResImg) {
					   drawImageInCellCenter(resImage, g, this);
				   } else if (hasRecImg) {
					   drawImageInCellCenter(errWarnImage, g, this);
				   }
				   break;
			}
		}
		
	}//POVarianceCellRenderer
	
	private void drawImageInCellCenter(Image img, Graphics g, JComponent comp) {
		   int w = img.getWidth(comp);
		   int h = img.getHeight(comp);
		   int x = comp.getWidth() / 2 - w / 2;
		   int y = comp.getHeight()-h-(comp.getHeight()-h)/2;
		   g.drawImage(img, x, y, comp);		
	}
}
