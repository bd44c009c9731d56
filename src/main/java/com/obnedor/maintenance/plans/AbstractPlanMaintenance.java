/*
 * Runs the shared plan-maintenance screen: bill-to and ship-to headers, a room-tag table beside a
 * product line table, totals and a status bar, with the plan held in a subclass-supplied
 * DataModel. Opening the frame runs startScreen, which takes a plan from an initial dialog or
 * shows the one already in the model, and displayPlan then fills both tables. Product-table edits
 * pass through ProductTableListener into planData, and rows are redrawn from the row data the
 * model returns. A non-empty option description switches to plan option mode, where base lines are
 * locked and edits to them become a deletion mark plus a new option line.
 */
package com.obnedor.maintenance.plans;

import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.email.EmailSetup;
import com.obnedor.fax.FaxMemoSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.FaxOptions;
import com.obnedor.files.Product;
import com.obnedor.files.ReportPrintOptions;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.PlanValidation;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.MaintenanceLog;
import com.obnedor.maintenance.StandardMaintInqMenuHandler;
import com.obnedor.maintenance.forms.EclipseForms;
import com.obnedor.orderentry.EntityAddressPanel;
import com.obnedor.orderentry.TractHousingPlanOrder;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.CellChangeNotifier;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.DeleteabilityVerifier;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableRowEvent;
import com.obnedor.table.TableRowListener;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadResultsWorker;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The DataModel type parameter lets subclasses read the plan through getDataModel with their own
 * model type. The screen listens to its own tab pane through stateChanged and receives
 * order-update checks through checkOrderForUpdate.
 */
public abstract class AbstractPlanMaintenance<DataModel extends PlanDataModel> 
		extends ContentPane implements ChangeListener, OrderUpdateListener{
	
	/**
	 * True from the moment the initial dialog reports a new plan until its first successful save.
	 * frameClosed uses it, together with the model's own new-plan flag, to hand an unused plan
	 * number back to the host.
	 */
	protected boolean new_plan;
	protected DataModel planData;
	/**
	 * A non-empty oid makes startScreen skip the initial dialog and show the model's plan in
	 * forced view-only mode, and setTitle adds it to the window title after "on".
	 */
	protected String oid;
	protected int gen;
	/**
	 * Key of the plan being edited. copyPlan replaces it with a freshly drawn ID, and
	 * deletePlanImpl and PrintPlanList use it as the record key.
	 */
	protected String planID;
	/**
	 * For new plans the price branch comes from the ship-to's price-branch override, falling back
	 * to the ship branch. For existing plans both are read back from the model in displayPlan.
	 */
	protected String price_branch;
	protected String ship_branch;
	protected String billto;
	protected String shipto;
	protected String planDesc;
	/**
	 * Both dates hold the external (display) form read from the model; expireOptions compares the
	 * model's other date form instead.
	 */
	protected String plan_date;
	protected String expire_date;
	/**
	 * An empty description with option 0 means the base plan is being edited.
	 * refreshPlanOptionMode derives optionMode from whether the description is empty, so the
	 * description must be set before it is called. The number is what the model calls that read or
	 * change lines receive as the option.
	 */
	protected String planOptionDesc;
	protected int planOption;
	/**
	 * Cached result of the last refreshPlanOptionMode and changed only there. The room and product
	 * table verifiers and the quantity renderer read it on every check.
	 */
	protected boolean optionMode;
	/**
	 * Set by checkHasCustomerNotes from the host and read through hasCustomerNotes by the
	 * status-bar note icon.
	 */
	protected boolean hasNotes;
	/**
	 * Phone values of the ship-to entity, captured in displayPlan; the fax form takes the first
	 * one.
	 */
	protected EDynArray shipToPhones;
	
	private EntityAddressPanel billToAddressPanel;
	private EntityAddressPanel shipToAddressPanel;
	private EclipseTable roomTable;
	private EclipseTable productTable;
	/**
	 * new_product remembers whether the row being edited had no line ID when editing of it began,
	 * and last_row is that row. Both are updated when an edit arrives for a different row.
	 */
	private boolean new_product;
	private int last_row;
	/**
	 * Room tag whose products fill the product table. Empty means nothing has been loaded, and
	 * "ALL TAGS" merges every tagged room. loadProductsForRoomTag skips reloading when the tag is
	 * unchanged, which is why startScreen empties it.
	 */
	private String currentRoomTag;
	private EclipseTabbedPane planTab;
	private PlanTabs additionalTabs;
	private JPanel bodyPanel;
	private JPanel totalPanel;
	/**
	 * Display-only totals, all disabled in getTotalPanel and filled by refreshTotalValues when the
	 * Totals tab is selected.
	 */
	private NumberInput extendedBidCost;
	private NumberInput extendedCost;
	private NumberInput extendedPrice;
	private NumberInput bidCostMargin;
	private NumberInput costMargin;
	private NumberInput priceDifference;
	private NumberInput salesTax;
	private EclipseStatusBar statusBar;
	private JLabel priceBranchLabel;
	private JLabel shipBranchLabel;
	private JLabel planDateLabel;
	private JLabel expireDateLabel;
	private JLabel expireLabel;
	private JLabel optionLabel;
	private NoteLabel noteLabel;
	private JLabel statusLabel;
	private JLabel changeLabel;
	/**
	 * Menus and items are created in getExternalMenus. loadPlan, savePlan, refreshPlanOptionMode
	 * and other methods enable, hide or relabel them, so they must exist before a plan is shown.
	 */
	private EMenu[] menu;
	private EMenuItem nextItemMenu;
	private EMenuItem nextItemClearProjMenu;
	private EMenuItem nextPlanOptionMenu;
	private EMenuItem saveMenu;
	private EMenuItem optionsMenu;
	private EMenuItem logMenu;
	private EMenuItem copyMenu;
	private EMenuItem lotSelectionMenu;
	private EMenuItem expireMenu;
	private EMenuItem deleteMenu;
	private EMenuItem findReplaceMenu;
	private EMenuItem notesMenu;
	private EMenuItem printMenu;
	
	/**
	 * Created in getExternalMenus. displayPlan initialises its menus for the plan's bill-to,
	 * ship-to and branches, and actionPerformed hands it every command it does not handle itself.
	 */
	private StandardMaintInqMenuHandler menuHandler;

	/**
	 * Icons drawn by PlanItemCellRenderer at the right of quantity cells in option mode: add for
	 * lines that belong to an option, delete for base lines removed from it. noteImage is shown by
	 * NoteLabel.
	 */
	protected static Image addImage = ImageLoader.getImage("add.png");
	protected static Image remImage = ImageLoader.getImage("delete_small.png");
	protected static Icon noteImage = ImageLoader.getImageIcon("note.gif");
	
	/**
	 * Keys of extra per-row data kept on the product table. LINE_IDS holds the model line ID, and
	 * PARENT_PN holds the line ID of the line that pulled the row in as a related product, or is
	 * empty for lines with no parent.
	 */
	private static final String LINE_IDS = "LINE.IDS";
	private static final String PARENT_PN = "PARENT.PN";
	
	protected static final Logger LOGGER = Logger.getLogger(AbstractPlanMaintenance.class);
	
	/**
	 * Option-mode row backgrounds set in refreshPlanTableColors: COLOR_LOCKED for base-plan lines,
	 * COLOR_DELETED for base lines removed from the current option, and COLOR_ADDED for lines that
	 * belong to an option.
	 */
	private static final Color COLOR_LOCKED = new Color(200, 255, 255);
	private static final Color COLOR_DELETED = new Color(255, 200, 200);
	private static final Color COLOR_ADDED = new Color(200, 255, 200);
	
	/**
	 * An empty oid makes the screen start with the initial plan dialog.
	 */
	public AbstractPlanMaintenance(){
		this("", 0);
	}
	
	/**
	 * setTitle runs here and calls the subclass's getScreenTitle before the subclass's own field
	 * initialisers have run, so that method must not depend on subclass instance fields.
	 */
	public AbstractPlanMaintenance(String oid, int gen) {
		new_plan = false;
		optionMode = false;
		hasNotes = false;
		this.oid = oid;
		this.gen = gen;
		setTitle();
		planOptionDesc = "";
		planOption = 0;
		currentRoomTag = "";
	}

	/**
	 * the check box column is only editable in plan option mode; the room tag column
	 * is editable in plan option mode or on any row past the first
	 */
	private void initRoomTagTable(){
		// Column 0 is the option-mode inclusion checkbox and column 1 the tag. The ALL TAGS merge,
		// the option-mode rebuild and the rename handling all read these indices directly.
		EclipseTableColumn[] cols = new EclipseTableColumn[2];
		cols[0] = TableColumnFactory.createCheckBoxColumn("", true, 4);
		cols[1] = TableColumnFactory.createInputTableColumn("Room Tag", 
				new Validation("", "MCU"),
				20, true, false, false, 20);
		roomTable = new EclipseTable(cols, true, false);
		// Edits here reach inputValueChanged(TableInputChangeEvent), which handles checkbox
		// changes and tag renames or merges.
		roomTable.addTableInputChangeListener(this);
		// Moving between room rows swaps the product table to that room's lines and restores the
		// selection last used in it.
		roomTable.setCellChangeNotifier(new RefreshRoomTagProducts());
		// Users cannot delete room rows; refreshRoomTable adds and removes them to match the tags
		// used by product lines.
		roomTable.setDeleteOk(false);
		addIDOnlyComponent(roomTable);
		addViewOnlyComponent(roomTable);
		roomTable.setEditabilityVerifier(new EditabilityVerifier() {
			
			@Override
			public boolean verifyEditability(int row, int col) {
				if(col == 0){
					if(optionMode)
						return true;
					else
						return false;
				}
				if(col == 1){
					if(optionMode){
						return true;
					}
					else{
						// Outside option mode row 0 cannot be renamed. It is the row displayPlan
						// selects while loading ALL TAGS, and the ALL TAGS merge in
						// refreshProductTable starts at row 1.
						return row > 0;
					}
				}
				return true;
			}
		});
	}
		
	private void initPlanTable() {
		// The array is sized by the enum, and each column is stored at its own enum position. This
		// way the index lists in the views below and the column constants used elsewhere address
		// the same slots.
		EclipseTableColumn[] planCols = new EclipseTableColumn[PlanProductTableColumn.getColumnCount()];
		
		planCols[PlanProductTableColumn.QUANTITY.getColumn()] = TableColumnFactory.createInputTableColumn(
				PlanProductTableColumn.QUANTITY.getDescription(),
				null, 20, false, false, true, 20);
		// Only the quantity column uses PlanItemCellRenderer, which in option mode draws the add
		// or delete icon at the cell's right edge.
		planCols[PlanProductTableColumn.QUANTITY.getColumn()].setCellRenderer(new PlanItemCellRenderer());
		
		planCols[PlanProductTableColumn.PRODUCT.getColumn()] = TableColumnFactory.createInputTableColumn(
				PlanProductTableColumn.PRODUCT.getDescription(),
				new ProductValidation(), 35, true, true, true, 50);
		
		planCols[PlanProductTableColumn.COMMENT.getColumn()] = TableColumnFactory.createInputTableColumn(
				PlanProductTableColumn.COMMENT.getDescription(),
				null, -1, true, true, true, 30);
		
		planCols[PlanProductTableColumn.BUY_LINE.getColumn()] = TableColumnFactory.createReadOnlyColumn(
				PlanProductTableColumn.BUY_LINE.getDescription(), false, 20);
		
		planCols[PlanProductTableColumn.BID_COST.getColumn()] = TableColumnFactory.createNumberColumn(
				PlanProductTableColumn.BID_COST.getDescription(), 3, 9, true, 20);
		
		planCols[PlanProductTableColumn.COST.getColumn()] = TableColumnFactory.createNumberColumn(
				PlanProductTableColumn.COST.getDescription(), 3, 9, true, 20);
		
		planCols[PlanProductTableColumn.PRICE.getColumn()] = TableColumnFactory.createNumberColumn(
				PlanProductTableColumn.PRICE.getDescription(), 3, 9, true, 20);
		
		planCols[PlanProductTableColumn.BID_MARGIN.getColumn()] = TableColumnFactory.createNumberColumn(
				PlanProductTableColumn.BID_MARGIN.getDescription(), 1, 0, true, 10);
		
		planCols[PlanProductTableColumn.MARGIN.getColumn()] = TableColumnFactory.createNumberColumn(
				PlanProductTableColumn.MARGIN.getDescription(), 1, 0, true, 10);
		
		planCols[PlanProductTableColumn.PER_UM.getColumn()] = TableColumnFactory.createReadOnlyColumn(
				PlanProductTableColumn.PER_UM.getDescription(), false, 10);
		
		planCols[PlanProductTableColumn.ROOM_TAG.getColumn()] = TableColumnFactory.createInputTableColumn(
				PlanProductTableColumn.ROOM_TAG.getDescription(),
				new Validation("", "MCU"), 20, true, false, true, 20);
		
		// Three column layouts: Standard shows every column, Bid Costs drops current cost and
		// current margin, and Current Costs drops bid cost and bid margin.
		TableView[] views = new TableView[3];
		views[0] = new TableView("Standard", new int[]{
				PlanProductTableColumn.QUANTITY.getColumn(), PlanProductTableColumn.PRODUCT.getColumn(),
				PlanProductTableColumn.ROOM_TAG.getColumn(), PlanProductTableColumn.COMMENT.getColumn(),
				PlanProductTableColumn.BUY_LINE.getColumn(), PlanProductTableColumn.BID_COST.getColumn(),
				PlanProductTableColumn.COST.getColumn(), PlanProductTableColumn.PRICE.getColumn(),
				PlanProductTableColumn.BID_MARGIN.getColumn(), PlanProductTableColumn.MARGIN.getColumn(),
				PlanProductTableColumn.PER_UM.getColumn()});
		
		views[1] = new TableView("Bid Costs", new int[]{
				PlanProductTableColumn.QUANTITY.getColumn(), PlanProductTableColumn.PRODUCT.getColumn(),
				PlanProductTableColumn.ROOM_TAG.getColumn(), PlanProductTableColumn.COMMENT.getColumn(),
				PlanProductTableColumn.BUY_LINE.getColumn(), PlanProductTableColumn.BID_COST.getColumn(),
				PlanProductTableColumn.PRICE.getColumn(), PlanProductTableColumn.BID_MARGIN.getColumn(),
				PlanProductTableColumn.PER_UM.getColumn()});

		views[2] = new TableView("Current Costs", new int[]{
				PlanProductTableColumn.QUANTITY.getColumn(), PlanProductTableColumn.PRODUCT.getColumn(),
				PlanProductTableColumn.ROOM_TAG.getColumn(), PlanProductTableColumn.COMMENT.getColumn(),
				PlanProductTableColumn.BUY_LINE.getColumn(), PlanProductTableColumn.COST.getColumn(),
				PlanProductTableColumn.PRICE.getColumn(), PlanProductTableColumn.MARGIN.getColumn(),
				PlanProductTableColumn.PER_UM.getColumn()});

		DefaultViewManager manager = new DefaultViewManager(planCols, views, this);
		
		productTable = new EclipseTable(manager, true, false);
		// One listener object serves as input-change listener, editability verifier, deleteability
		// verifier and row listener, so its bypass_delete_check flag is shared across those roles.
		ProductTableListener planTableListener = new ProductTableListener();
		productTable.addTableInputChangeListener(planTableListener);
		
		productTable.setEnterToTabMap();
		productTable.setMoveToFirstColumnOnInsertDelete(true);
		productTable.setEditabilityVerifier(planTableListener);
		productTable.setDeleteabilityVerifier(planTableListener);
		productTable.addTableRowListener(planTableListener);
		// Selecting a row whose first column is blank pulls the selection back to that column; see
		// ProductTableMove.
		productTable.getSelectionModel().addListSelectionListener(new ProductTableMove());
		addIDOnlyComponent(productTable);
		addViewOnlyComponent(productTable);
	}
	
	/**
	 * The room table is built even when room tags are not used, because displayPlan and
	 * refreshProductTable read it. It is only placed on screen, in a split pane beside the
	 * products, when isUsingRoomTags is true. productTable must already exist, so initPlanTable
	 * runs first in initContent.
	 */
	private JPanel getBodyPanel(){
		JPanel bodyPanel = new JPanel(new BorderLayout());
		initRoomTagTable();
		if(isUsingRoomTags()){
			JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
					roomTable.getScrollContainer(), productTable.getScrollContainer());
			roomTable.getScrollContainer().setMinimumSize(new Dimension(150, 50));
			// Minimum widths keep both sides usable when the split divider is dragged.
			productTable.getScrollContainer().setMinimumSize(new Dimension(650, 50));
			bodyPanel.add(splitPane, BorderLayout.CENTER);
		}else{
			bodyPanel.add(productTable.getScrollContainer(), BorderLayout.CENTER);
		}
		return bodyPanel;
	}
	
	/**
	 * Builds a five-row grid in which single-value rows span three columns and the two cost rows
	 * pair an amount with a margin. The outer grid gives the inputs a quarter of the width and a
	 * blank filler the rest, and a second filler with vertical weight pushes everything to the
	 * top.
	 */
	private JPanel getTotalPanel(){
		JPanel totalPanel = new JPanel(new GridBagLayout());
		
		JPanel inputPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		
		extendedBidCost = new NumberInput("ext_bid", 2, 2, true);
		extendedCost = new NumberInput("ext_cost", 2, 2, true);
		extendedPrice = new NumberInput("ext_price", 2, 2, true);
		bidCostMargin = new NumberInput("bid_margin", 1, 0, true);
		costMargin = new NumberInput("cost_margin", 1, 0, true);
		priceDifference = new NumberInput("price_diff", 2, 2, true);
		salesTax = new NumberInput("sales_tax", 2, 2, true);
		// All totals are read-only; their values come only from refreshTotalValues.
		extendedBidCost.setEnabled(false);
		extendedCost.setEnabled(false);
		extendedPrice.setEnabled(false);
		bidCostMargin.setEnabled(false);
		costMargin.setEnabled(false);
		priceDifference.setEnabled(false);
		salesTax.setEnabled(false);
		
//		row 1
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.0;
		gc.insets = new Insets(5, 5, 0, 0);
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		inputPanel.add(new JLabel("Quoted Plan Price"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		// A width of 3 lets a single-value row line up with the label, value, label, value layout
		// of the cost rows.
		gc.gridwidth = 3;
		gc.insets = new Insets(5, 5, 0, 5);
		inputPanel.add(extendedPrice, gc);
		
//		row 2
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.gridwidth = 1;
		gc.insets = new Insets(5, 5, 0, 0);
		inputPanel.add(new JLabel("Quoted Plan Cost"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		inputPanel.add(extendedBidCost, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		inputPanel.add(new JLabel("Quoted GP%"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.insets = new Insets(5, 5, 0, 5);
		inputPanel.add(bidCostMargin, gc);
		
//		row 3
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.insets = new Insets(5, 5, 0, 0);
		inputPanel.add(new JLabel("Current Plan Cost"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		inputPanel.add(extendedCost, gc);
		gc.gridx++;
		gc.weightx = 0.0;
		inputPanel.add(new JLabel("Current GP%"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.insets = new Insets(5, 5, 0, 5);
		inputPanel.add(costMargin, gc);
		
//		row 4
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.insets = new Insets(5, 5, 0, 0);
		inputPanel.add(new JLabel("Price Difference"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.gridwidth = 3;
		gc.insets = new Insets(5, 5, 0, 5);
		inputPanel.add(priceDifference, gc);
		
//		row 5
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 0.0;
		gc.insets = new Insets(5, 5, 0, 0);
		inputPanel.add(new JLabel("Sales Tax"), gc);
		gc.gridx++;
		gc.weightx = 1.0;
		gc.gridwidth = 3;
		gc.insets = new Insets(5, 5, 0, 5);
		inputPanel.add(salesTax, gc);
		
		// A fresh constraints object keeps the gridwidth and insets of the input grid out of the
		// outer layout.
		gc = new GridBagConstraints();
		gc.insets = new Insets(5, 5, 5, 5);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx = 0.25;
		totalPanel.add(inputPanel, gc);
		gc.gridx++;
		gc.weightx = 0.75;
		totalPanel.add(new JLabel(), gc);
		gc.gridy++;
		gc.gridx = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		gc.gridwidth = 2;
		totalPanel.add(new JLabel(), gc);
		
		return totalPanel;
	}
	
	/**
	 * Reads the cached hasNotes flag, so checkHasCustomerNotes must have run first, as displayPlan
	 * arranges.
	 */
	private void refreshNotesIcon(){
		if(hasCustomerNotes()){
			noteLabel.showNote();
		}
		else{
			noteLabel.hideNote();		
		}
	}
	
	private void startScreen() {
		startScreen("", "");
	}
	
	/**
	 * init_ship_branch and init_ship_to prefill the initial dialog; nextItem passes the current
	 * ones to keep the same project.
	 */
	private void startScreen(String init_ship_branch, String init_ship_to) {
		// Emptying the tag forces the later loadProductsForRoomTag("ALL TAGS") to reload instead
		// of treating the table as already shown.
		currentRoomTag = "";
		// Without an oid the user picks or creates a plan in the initial dialog. The screen stays
		// in ID-only mode while the dialog is open and closes if it is canceled.
		if(oid == null || oid.isEmpty()){
			setIDOnly(true);
			InitialPlanMaintDialog initMaint = new InitialPlanMaintDialog(
					getTitle(), getPlanValidation(), getPlanIDPrefix(), init_ship_branch, init_ship_to, true);
			initMaint.showDialog(this);
			if(initMaint.isCanceled()){
				closeWindow(false);
				return;
			}
			setIDOnly(false);
			new_plan = initMaint.isNewPlan();
			ship_branch = initMaint.getBranch();
			billto = initMaint.getBillTo();
			shipto = initMaint.getShipTo();
			planID = initMaint.getPlanID();
			planDesc = initMaint.getPlanDescription();
			loadPlan();
		}
		else{
			// With an oid the plan is expected to be in planData already. It is shown without
			// loadPlan and locked to view-only, and planDesc is not set on this path.
			setForcedViewOnly(true);
			new_plan = false;
			ship_branch = planData.getShipBranch();
			billto = planData.getBillTo();
			shipto = planData.getShipTo();
			planID = planData.getPlanID();
			displayPlan();
		}
	}
	
	/**
	 * Leaves the current plan only when windowCloseAllowed agrees, which can prompt to save.
	 * Option state is cleared before refreshPlanOptionMode so the screen drops out of option mode.
	 * Fields are then cleared and the initial dialog shown again: empty when clear_project is
	 * true, otherwise prefilled with the current branch and ship-to.
	 */
	private void nextItem(boolean clear_project) {
		if(windowCloseAllowed()){
			planOption = 0;
			planOptionDesc = "";
			planData.clearPlan();
			refreshPlanOptionMode();
			clearAllFields();
			if(clear_project){
				startScreen();
			}
			else{
				startScreen(ship_branch, shipto);
			}
		}
	}
	
	private void loadPlan(){
		// A new plan is created in the model from the dialog's answers. Copy and delete stay
		// disabled until savePlan stores it for the first time.
		if(new_plan){
			statusLabel.setForeground(Color.blue);
			statusLabel.setText("New Plan");
			copyMenu.setEnabled(false);
			deleteMenu.setEnabled(false);
			planData.newPlan(planID);
			planData.setShipBranch(ship_branch);
			planData.setBillTo(billto);
			planData.setShipTo(shipto);
			planData.setDescription(planDesc);
		}
		else{
			planData.loadPlan(planID);
		}
		displayPlan();
	}
	
	/**
	 * Refreshes expiry first because that sets view-only mode, which setViewOnly also reflects in
	 * the change label. Addresses are looked up from the billto and shipto fields rather than the
	 * model. The room table is then filled, row 0 selected, and ALL TAGS products loaded, before
	 * the labels, subclass fields and notes icon are updated.
	 */
	private void displayPlan(){
		refreshExpiredDisplay();
		menuHandler.initMenus(planData.getBillTo(), planData.getShipTo(), 
				planData.getPriceBranch(), planData.getShipBranch());
		Entity billToRec = new Entity(billto);
		Entity shipToRec = new Entity(shipto);
		billToAddressPanel.setAddress(billToRec);
		shipToAddressPanel.setAddress(shipToRec);
		shipToPhones = shipToRec.getField(Entity.PHONES);
		if(new_plan){
			// For a new plan the ship-to's price-branch override wins, and an empty override falls
			// back to the ship branch. For example, no override with ship branch "20" gives price
			// branch "20". The choice is stored in the model.
			price_branch = shipToRec.getField(Entity.PRC_BR_OVRD).toString();
			if(price_branch == null || price_branch.isEmpty())
				price_branch = ship_branch; 
			planData.setPriceBranch(price_branch);
		}
		else{
			ship_branch = planData.getShipBranch();
			price_branch = planData.getPriceBranch();
		}
		plan_date = planData.getPlanDateExt();
		expire_date = planData.getExpireDateExt();
		roomTable.setData(planData.getRoomTags(optionMode, planOption));
		roomTable.selectCellAt(0, 1);
		loadProductsForRoomTag("ALL TAGS");
		
		setTitle(planDesc);
		priceBranchLabel.setText("Price Branch : " + price_branch);
		shipBranchLabel.setText("Ship Branch : " + ship_branch);
		planDateLabel.setText("Plan Date : " + plan_date);
		loadFields();
		// The host check must precede refreshNotesIcon, which reads the flag it sets.
		checkHasCustomerNotes();
		refreshNotesIcon();
	}

	/**
	 * An expired plan is made view-only and the expiry menu item is relabelled as an unexpire
	 * action; otherwise editing is re-enabled. actionPerformed matches this item by source, so the
	 * relabelling does not change how it is dispatched.
	 */
	private void refreshExpiredDisplay(){
		if(planData.isExpired()){
			expireLabel.setForeground(Color.red);
			expireLabel.setText("** Expired **");
			setViewOnly(true);
			expireMenu.setText("Unexpire Plan");
		}
		else{
			expireLabel.setText("");
			setViewOnly(false);
			expireMenu.setText("Expiration Options");
		}
		
		expireDateLabel.setText("Expire Date : " + planData.getExpireDateExt());
	}
	
	/**
	 * Chooses an action from the plan's state. An expired plan can only be unexpired; a plan with
	 * an expiry date offers remove, change, expire now or no change; a plan without one offers
	 * select date, expire now or no expiry. A selection that matches no case, including an empty
	 * one, changes nothing.
	 */
	private void expireOptions() {
		String selection = "";
		boolean refresh = false;

		String date = planData.getExpireDate();
		String now = ToolsDateTime.getHostDate();
		MenuTableDialog expireTable = null;
		if(planData.isExpired()){
			selection = "";
			// A user holding the PLAN.UNEXPIRE key only confirms. Anyone else must obtain an
			// authorisation for that key, and a non-empty returned user name counts as granted.
			if(Authorization.checkKey("PLAN.UNEXPIRE")){
				String msg = "You are about to unexpire this plan. Continue?";
				int resp = EclipseOptionPane.showConfirmDialog("unexpire_plan", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if(resp == EclipseOptionPane.YES_OPTION)
					selection = "Unexpire";
			}
			else{
				String auth_user = Authorization.getAuthorization(this, 
						"You are not authorized to unexpire a Plan!", "PLAN.UNEXPIRE", 0);
				if(!auth_user.isEmpty())
					selection = "Unexpire";
			}
		}
		else if(!date.equals("")){
			// The same list is passed as display and ID values, so getSelectedID returns one of
			// the option labels matched by the switch below.
			EDynArray disp_opts = new EDynArray("Remove Expiration Date\u00fdChange Expiration Date\u00fdExpire Now\u00fdDo Not Change");
			expireTable = new MenuTableDialog(this, disp_opts, disp_opts);
			expireTable.setTitle("Expiration Options");
			expireTable.showDialog();
			selection = expireTable.getSelectedID();
		}
		else{
			EDynArray disp_opts = new EDynArray("Select Expiration Date\u00fdExpire Now\u00fdDo Not Expire");
			expireTable = new MenuTableDialog(this, disp_opts, disp_opts);
			expireTable.setTitle("Expiration Options");
			expireTable.showDialog();
			selection = expireTable.getSelectedID();
		}

		// The label lets an empty date entry break out of both the while loop and the switch,
		// leaving the expiry untouched.
		loop:
		switch(selection){
		case "Select Expiration Date":
		case "Change Expiration Date":
			String save_date = date;
			// Re-prompts until the entered date is on or after the plan date, comparing both as
			// numbers. On a rejected date the previous one is restored before the error is shown.
			// For example, with plan date 100, entry 99 is rejected and entry 100 accepted.
			while(true){
				DateInput input = new DateInput("expire_date", date);
				String new_date = EclipseOptionPane.showInputDialog("expire_opts", 
						this, "Select Expiration Date", input).toString(1, 1);
				if(new_date.isEmpty())
					break loop;
				date = new_date;
				String plan = planData.getPlanDate();
				long i_date = Tools.uniLong(date);
				long i_plan = Tools.uniLong(plan);
				if(i_date >= i_plan)
					break;
				date = save_date;
				EclipseOptionPane.showErrorMessage("expire_error", this, 
						"Expiration Date cannot be prior to the Plan Date!");
			}
			refresh = true;
			planData.setExpireDate(date);
			break;
		case "Remove Expiration Date":
		case "Unexpire":
			date = "";
			planData.setExpireDate(date);
			refresh = true;
			break;
		case "Expire Now":
			// Expire Now stores the host date's numeric value minus one; copyPlan computes the
			// same value when expiring the old plan.
			date = "" + (Tools.uniInt(now) - 1);
			refresh = true;
			planData.setExpireDate(date);
			break;
		}
		
		// The expiry label, view-only state and menu text are redrawn only when the expiry was
		// changed.
		if(refresh){
			refreshExpiredDisplay();
		}
	}
	
	private void openCustomerNotes() {
		DisplayCustomerNotes.showDialog(this, shipto);
	}
	
	/**
	 * The plan is saved first so the host replaces items in the stored record; unless the save
	 * prompt is answered yes (or nothing needs saving), nothing is replaced.
	 */
	private void findAndReplace() {
		if(savePlan() != 6)
			return;
		// The dialog works on the plan's line items and ship-to and reports one replacement with
		// separate price and cost options. Nothing happens if it reports no change.
		EDynArray items = planData.getLineItems();
		FindAndReplacePlanItems replaceItems = new FindAndReplacePlanItems(this, planData.getShipTo(), items);
		replaceItems.showDialog();
		FindAndReplacePlanItems.FindAndReplaceItem replaced = replaceItems.getReplacedItem();
		if(!replaced.isChanged())
			return;
		
		String old_pn = replaced.getOldProduct();
		String new_pn = replaced.getNewProduct();
		String price_option = replaced.getPriceOption();
		String cost_option = replaced.getCostOption();
		
		// Arguments 0 to 4 carry the plan ID, old and new product, and the two options. The host
		// fills 5 with a count and 6 with an error text, and a non-empty error stops before the
		// plan is reloaded.
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.REPLACE.ITEM", 7);
		subr.setArg(0, planData.getPlanID());
		subr.setArg(1, old_pn);
		subr.setArg(2, new_pn);
		subr.setArg(3, price_option);
		subr.setArg(4, cost_option);
		try {
			subr.call();
			int count = Tools.uniInt(subr.getArg(5));
			String error = subr.getArg(6);
			if(!error.isEmpty()){
				String message = "Unable to replace item - " + error;
				EclipseOptionPane.showErrorMessage("replace_error", this, message);
				return;
			}
			// The stored record is captured before and after reloading so checkOrderForUpdate can
			// compare them and offer updates to orders that use the plan.
			EDynArray oldRecord = planData.getOrderPlanRecord();
			loadPlan(); // reload the plan data
			EDynArray newRecord = planData.getOrderPlanRecord();
			checkOrderForUpdate(newRecord, oldRecord);
			// refresh product table...
			refreshProductTable();
		} catch (SessionException ex) {
			String message = "Unable to call host routine PLAN.REPLACE.ITEM in order to replace item!";
			EclipseOptionPane.showErrorMessage("host_error", this, message);
			LOGGER.error(message, ex);
		}
	}
	
	protected boolean isOptionMode(){
		return optionMode;
	}
	
	/**
	 * In option mode this offers close, rename or delete of the current option, the last two only
	 * when the screen is editable; otherwise it picks an existing option or creates one. Branches
	 * that finish set planOptionDesc before refreshPlanOptionMode runs at the end, so it can enter
	 * or leave option mode; early returns skip it.
	 */
	private void planOptions(){
		int ans;
		String selection = "";
		String message;
		MenuTableDialog optionTable = null;
		if(optionMode){
			EDynArray disp_opts = new EDynArray("Close Plan Option");
			if(!isViewOnly()){
				disp_opts.append(1, "Rename Plan Option");
				disp_opts.append(1, "Delete Plan Option");
			}
			disp_opts.append(1, "Do Nothing");
			optionTable = new MenuTableDialog(this, disp_opts, disp_opts);
			optionTable.setTitle("Plan Options");
			optionTable.showDialog();
			selection = optionTable.getSelectedID();
			
			switch(selection){
			case "Close Plan Option":
				// Clearing the description is what makes refreshPlanOptionMode leave option mode
				// after the save prompt.
				planOptionDesc = "";
				planOption = 0;
				savePlan();
				break;
			case "Rename Plan Option":
				EDynArray newName = EclipseOptionPane.showInputDialog("rename_option", this, 
						"Enter new Plan Option Name", "Rename Plan Option", planOptionDesc, 50);
				// A dismissed or blank rename keeps the old name and skips the save.
				if(newName == null || newName.toString(1, 1).isEmpty())
					return;
				planOptionDesc = newName.toString(1, 1);
				planData.renamtePlanOption(planOption, planOptionDesc);
				refreshTitleAndLabels();
				savePlan();
				break;
			case "Delete Plan Option":
				message = "Are you sure you want to delete this Plan Option?";
				ans = EclipseOptionPane.showConfirmDialog("delete_option", this, message, 
						"Plan Option Deletion", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				if(ans != EclipseOptionPane.YES_OPTION)
					return;
				// After the option is deleted from the model, the state is cleared as for Close,
				// so the screen returns to the base plan.
				planData.deletePlanOption(planOption);
				planOptionDesc = "";
				planOption = 0;
				savePlan();
				break;
			// default shares the Do Nothing branch, so an unexpected selection also returns
			// without changing mode.
			default:
			case "Do Nothing":
				return;
			}
		}
		else{
			PlanOptionSelection optionDialog = 
					new PlanOptionSelection(this, planData.getPlanOptionDescriptions().raise(1), isViewOnly());
			optionDialog.showDialog();
			switch(optionDialog.getDialogSelection()){
			case Canceled:
				return;
			case Selected:
				// A chosen option is looked up by its description; a new one gets its number from
				// addPlanOption.
				planOptionDesc = optionDialog.getPlanDescription();
				planOption = planData.getPlanOptionID(planOptionDesc);
				break;
			case New:
				planOptionDesc = optionDialog.getPlanDescription();
				planOption = planData.addPlanOption(planOptionDesc);
				break;
			}
			EDynArray disp_opts = new EDynArray("Create New Option");
			if(planData.getPlanOptionDescriptions().dcount(1) > 0){
				disp_opts.append(1, planData.getPlanOptionDescriptions());
			}	
		}
		refreshPlanOptionMode();
	}
	
	/**
	 * Returns at once when the mode already matches the description, so tables are reloaded here
	 * only on a mode change. Entering option mode disables Copy and swaps the Next Item entries
	 * for Next Plan Option. Leaving it re-enables Copy only when the screen is neither ID-only nor
	 * view-only. The room table is then reloaded for the option and the product table rebuilt by
	 * the matching refresh.
	 */
	protected void refreshPlanOptionMode(){
		boolean option_now = !planOptionDesc.isEmpty();

		if(option_now == optionMode)
			return;
		
		optionMode = option_now;
		if(optionMode)
			copyMenu.setEnabled(false);
		else
			copyMenu.setEnabled(!isIDOnly() && !isViewOnly());
		nextItemMenu.setEnabled(!optionMode);
		nextItemMenu.setVisible(!optionMode);
		nextItemClearProjMenu.setEnabled(!optionMode);
		nextItemClearProjMenu.setVisible(!optionMode);
		// Next Plan Option shares the Ctrl+Period accelerator with Next Item, and this method
		// always sets the two to opposite states.
		nextPlanOptionMenu.setVisible(optionMode);
		nextPlanOptionMenu.setEnabled(optionMode);
		refreshTitleAndLabels();
		
		roomTable.setData(planData.getRoomTags(optionMode, planOption));
		if(optionMode){
			refreshProductTablePlanOption();
		}
		else{
			refreshProductTable();
		}
	}
	
	/**
	 * In option mode the title gains " - " and the option name; setTitle adds the screen title and
	 * oid in front.
	 */
	protected void refreshTitleAndLabels(){
		if(optionMode){
			setTitle(planDesc + " - " + planOptionDesc);
			optionLabel.setText("** Plan Option Mode **");
		}
		else{
			setTitle(planDesc);
			optionLabel.setText("");
		}
	}
	
	/**
	 * The model keeps, per line, the list of option numbers that remove it. The row counts as
	 * deleted when the current option is in that list; for example, a list of 2 and 5 with option
	 * 5 gives true.
	 */
	protected boolean isRowDeletedFromPlanOption(int row){
		int line_id = getLineID(row);
		EDynArray deletes = planData.getDeletedPlans(line_id);
		return deletes.locate(planOption, 1, 1) > 0;
	}
	
	/**
	 * Outside option mode all row colors are cleared. In option mode each row with a line ID and a
	 * product is colored: deleted from this option first, then added by an option, otherwise
	 * locked base line. Rows without both stay white. Colors are computed on the calling thread
	 * and applied on the Swing thread.
	 */
	protected void refreshPlanTableColors(){
		final ArrayList<Color> rowColors = new ArrayList<Color>(productTable.getRowCount());

		if(!optionMode){
			productTable.clearRowColors();
			return;
		}
		
		int line_id, option;
		Color color;
		String desc;
		for(int row = 0; row <= productTable.getRowCount(); row++){
			color = Color.white;
			line_id = getLineID(row);
			desc = "";
			try{
				desc = productTable.getDisplayValueAt(row, PlanProductTableColumn.PRODUCT.getColumn());
			}catch(Exception ex){
				desc = "";
			}
			if(line_id > 0 && !desc.isEmpty()){
				option = planData.getPlanOption(line_id);
				if(isRowDeletedFromPlanOption(row)){
					color = COLOR_DELETED;
				}
				else if(option > 0){
					color = COLOR_ADDED;
				}
				else{// option is 0
					color = COLOR_LOCKED;
				}
			}
			else{
				color = Color.white;
			}
			rowColors.add(row, color);
		}
		
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				productTable.setRowColors(rowColors);
				return null;
			}
		});
	}

	/**
	 * Returns 6 when the model has no changes, 0 when checkRequiredFields fails, and otherwise the
	 * answer from the reason-for-change prompt. findAndReplace and copyPlan go ahead only on 6,
	 * and windowCloseAllowed blocks closing only on 0. On a yes answer the model is saved with the
	 * reason text the prompt wrote into comment.
	 */
	protected int savePlan(){
		if(!planData.isChanged() || (!planData.isChanged() && isViewOnly()))
			return 6;

		if(!checkRequiredFields())
			return 0;
		
		StringBuffer comment = new StringBuffer();

		String label = "Changes have been made. Do you want to save the changes?";
		int ans = EclipseOptionPane.showReasonForChangeDialog("reason_change", this, false, label, comment, true);
		
		if(ans == EclipseOptionPane.YES_OPTION){
			planData.savePlan(comment.toString());
			// The first save of a new plan clears the New Plan status and enables copy and delete,
			// which loadPlan disabled.
			if(new_plan){
				new_plan = false;
				statusLabel.setText("");
				changeLabel.setText("");
				copyMenu.setEnabled(true);
				deleteMenu.setEnabled(true);
			}
		}
		return ans;
	}	
	
	/**
	 * Asks for the copy's description, optionally expires the original, and saves it; the copy
	 * proceeds only when savePlan returns 6. The model is then re-keyed in memory to a new ID,
	 * marked unchanged and copied, a state windowCloseAllowed checks, and its expiry is cleared.
	 * Finally the host lists orders on the old plan that can move to the copy.
	 */
	private void copyPlan(){
		String name = InitialPlanMaintDialog.getNewPlanDescription(this);
		if(name.isEmpty())
			return;
		
		String message = "Do you want to expire the old plan?";
		int ans = EclipseOptionPane.showConfirmDialog("expire_Plan", 
				this, message, "Expire Old Plan", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if(ans == EclipseOptionPane.YES_OPTION){
			String date = "" + (Tools.uniInt(ToolsDateTime.getHostDate()) - 1);
			planData.setExpireDate(date);
		}
		ans = savePlan();
		if(ans != 6)
			return;
		
		String old_id = planID;
		String old_name = planData.getDescription();
		// The new ID is drawn from the NEXT.PLAN counter with the subclass prefix and a tilde, the
		// same form frameClosed splits on to return an unsaved number.
		String new_id = Tools.getNewID("NEXT.PLAN", getPlanIDPrefix() + "~", "", "ORDER.PLANS", true);
		planData.setAsNewPlan(new_id);
		planData.setDescription(name);
		planData.setChanged(false);
		planData.setCopied(true);
		
		planDesc = name;
		planID = new_id;
		planData.setExpireDate("");
		refreshExpiredDisplay();
		statusLabel.setForeground(Color.red);
		statusLabel.setText("Copied Plan");
		refreshTitleAndLabels();
		planCopied();
		
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.FIND.ORDERS.CAN.COPY", 3);
		subr.setArg(0, old_id);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Failed to call PLAN.FIND.ORDERS.CAN.COPY on host!", se);
			return;
		}
		
		EDynArray openOrders = new EDynArray(subr.getArg(1));
		EDynArray invOrders = new EDynArray(subr.getArg(2));
		// The update dialog appears only when at least one open or invoiced order was returned.
		if(openOrders.dcount() > 0 || invOrders.dcount() > 0){
			PlanCopyOrdersUpdate copyOrders = new PlanCopyOrdersUpdate(
					old_id, new_id, old_name, name, openOrders, invOrders);
			EclipseWindowController.showDialog(this, copyOrders, true, true);
		}
	}

	/**
	 * checks the authorization level of the user to delete a plan.
	 * level of 1 is allowed to delete a plan not used on an order.
	 * level of 2 is required to delete a plan that is used on an order
	 * @return true if deleted, false otherwise
	 */
	private boolean deletePlan(){
		int reqd_level = 1;
		if(planData.isPlanUsedOnOrder())
			reqd_level = 2;
		
		// A user below the required level must obtain an authorisation at that level. For example,
		// a plan used on an order with a level-1 user prompts for level 2. An empty returned user
		// leaves the plan in place, and a granted deletion is still confirmed.
		int level = Authorization.getLevel("PLAN.DELETE");
		if(level < reqd_level){
			String auth_user = Authorization.getAuthorization(this, 
					"You are not authorized to delete this Plan!", "PLAN.DELETE", reqd_level);
			if(!auth_user.isEmpty()){
				if(!confirmDelete())
					return false;
				deletePlanImpl();
				return true;
			}
		}
		else{
			if(!confirmDelete())
				return false;
			deletePlanImpl();
			return true;
		}
		return false;
	}
	
	/**
	 * The local planData array shadows the model field. Its attributes 1 to 3 carry the bill-to,
	 * ship-to and ship branch into the lot selection dialog.
	 */
	private void doTractHousingLotSelection(){
		EDynArray planData = new EDynArray();
		planData.set(1, billto);
		planData.set(2, shipto);
		planData.set(3, ship_branch);
		TractHousingPlanOrder planOrder = new TractHousingPlanOrder(null, planData);
		EclipseWindowController.showDialog(this, planOrder, true, true);
	}
	
	/**
	 * confirms whether or not the user should permanently delete the plan
	 * @return true if yes, false if no
	 */
	private boolean confirmDelete(){
		String message = "Are you sure you want to deleted this Plan? This process cannot be undone.";
		int ans = EclipseOptionPane.showConfirmDialog("delete_plan", 
				this, message, "Delete Plan", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		return ans == EclipseOptionPane.YES_OPTION;
	}
	
	/**
	 * removes the plan record from the ORDER.PLANS file
	 */
	private void deletePlanImpl(){
		// Deletes the stored record directly without touching the in-memory model; actionPerformed
		// follows a successful delete with nextItem(false).
		Tools.deleteRecord("ORDER.PLANS", planID);
	}
	
	protected DataModel getDataModel(){
		return planData;
	}
	
	/**
	 * The early return on an unchanged tag avoids rebuilding the table; callers that need a forced
	 * reload call refreshProductTable directly.
	 */
	protected void loadProductsForRoomTag(String roomTag){
		if(currentRoomTag.equals(roomTag))
			return;
		currentRoomTag = roomTag;
		refreshProductTable();
	}
	
	/**
	 * Rebuilds the product table for currentRoomTag. An empty tag gives an empty table, a specific
	 * tag takes that room's lines, and ALL TAGS concatenates each room row from row 1 onward. Line
	 * IDs and parent IDs travel with the rows as additional data, paired by position in KEYS and
	 * ADDL.
	 */
	protected void refreshProductTable(){
		EDynArray tableData = new EDynArray();
		EDynArray idData = new EDynArray();
		EDynArray parentData = new EDynArray();
		
		if(!currentRoomTag.isEmpty()){
			if(currentRoomTag.equals("ALL TAGS")){
				int prd_attb = 1;
				EDynArray products;
				EDynArray rowIds;
				EDynArray parentIds;
				for(int row = 1; row < roomTable.getRowCount(); row++){
					String tag = roomTable.getDisplayValueAt(row, 1);
					if(!tag.isEmpty()){
						products = planData.getProductTableData(tag, planOption);
						rowIds = planData.getProductTableLineIDs(tag);
						parentIds = planData.getProductParentIDs(tag);
						for(int attb = 1; attb <= products.dcount(); attb++){
							if(!products.toString(attb, 2).isEmpty()){
								tableData.set(prd_attb, products.get(attb));
								idData.set(prd_attb, rowIds.get(attb));
								parentData.set(prd_attb, parentIds.get(attb));
								prd_attb++;
							}
						}
					}
				}
			}
			else{
				tableData = planData.getProductTableData(currentRoomTag, planOption, -1);
				idData = planData.getProductTableLineIDs(currentRoomTag);
				parentData = planData.getProductParentIDs(currentRoomTag);
			}
		}
		// A copy is handed to the Swing-thread worker, which clears and fills the table and
		// selects its first cell.
		final EDynArray tableDataImpl = new EDynArray(tableData);
		final String KEYS[] = {LINE_IDS, PARENT_PN};
		final EDynArray ADDL[] = {idData, parentData};
		EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
			
			@Override
			protected Void run() {
				productTable.clearTable();
				productTable.setData(tableDataImpl, true, KEYS, ADDL);
				productTable.selectCellAt(0, 0);
				return null;
			}
		});

		refreshPlanTableColors();
	}
	
	/**
	 * Option-mode rebuild: only rooms whose checkbox is ticked contribute, their lines are
	 * appended in room order, and only line IDs are attached. getResult is called before
	 * recomputing colors, so refreshPlanTableColors reads the rows just set.
	 */
	protected void refreshProductTablePlanOption(){
		EDynArray tableData = new EDynArray();
		EDynArray idData = new EDynArray();
		
		for(int roomRow = 0; roomRow < roomTable.getRowCount(); roomRow++){
			boolean selected = Tools.uniBoolean(roomTable.getIDValueAt(roomRow, 0));
			if(selected){
				String roomTag = roomTable.getDisplayValueAt(roomRow, 1);
				tableData.append(planData.getProductTableData(roomTag, planOption, -1));
				idData.append(planData.getProductTableLineIDs(roomTag, -1, planOption));
			}
		}
		final EDynArray tableDataImpl = new EDynArray(tableData);
		final EDynArray idDataImpl = new EDynArray(idData);
		
		EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
			
			@Override
			public Object run() {
				productTable.clearTable();
				productTable.setData(tableDataImpl, true, LINE_IDS, idDataImpl);
				productTable.selectCellAt(0, 0);
				return null;
			}
		};
		
		EclipseThreadHelper.executeSwingUI(worker);
		worker.getResult();
		refreshPlanTableColors();
	}
	
	/**
	 * Focus is requested through a 50 ms one-shot timer followed by a later Swing-thread call, so
	 * it lands after the event being handled rather than inside it.
	 */
	protected void requestRoomTableFocus(){
		javax.swing.Timer t = new javax.swing.Timer(50, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						roomTable.requestFocus();
						return null;
					}
				});
			}
		});
		t.setRepeats(false);
		t.start();
	}
	
	/**
	 * Room-table cell notifier that swaps the product table to the newly selected room. It
	 * remembers, per tag, which product cell was selected, so returning to a room restores that
	 * selection.
	 */
	private class RefreshRoomTagProducts implements CellChangeNotifier{
		
		private String lastRoomTag;
		private Point lastPoint;
		private HashMap<String, Point> productTablePosition;
		
		public RefreshRoomTagProducts(){
			lastRoomTag = "";
			productTablePosition = new HashMap<String, Point>();
		}
		
		@Override
		public void tableCellChanged(int row, int col) {
			// In option mode the room checkboxes decide the product table, so row changes here are
			// ignored.
			if(optionMode)
				return;
			synchronized(productTablePosition){
				String roomTag = roomTable.getDisplayValueAt(row, 1);
				if(roomTag == null)
					return;
				if(roomTag.equals(lastRoomTag))
					return;
				
				// The current selection is saved under the tag being left, with negative (no
				// selection) values clamped to 0. For example, leaving tag A at cell (3, 2) stores
				// (3, 2); returning to A reselects (3, 2) when the table has more than 3 rows, and
				// (0, 2) otherwise.
				int x = productTable.getSelectedRow();
				int y = productTable.getSelectedColumn();
				lastPoint = new Point((x < 0 ? 0 : x), (y < 0 ? 0 : y));
				loadProductsForRoomTag(roomTag);
				// lastRoomTag still names the room being left at this point; it is only updated at
				// the end.
				productTablePosition.put(lastRoomTag, lastPoint);
				
				Point point = productTablePosition.get(roomTag);
				if(point == null)
					point = new java.awt.Point(0, 0);
				final int px = point.x;
				final int py = point.y;
				EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						if(productTable.getRowCount() > px)
							productTable.selectCellAt(px, py);
						else
							productTable.selectCellAt(0, py);
						requestRoomTableFocus();
						return null;
					}
				});
				lastRoomTag = roomTag;
			}
		}
	}
	
	/**
	 * Keeps entry starting in the first column. When the selected row's first column is blank,
	 * selection moves back to column 0 of that row after a short delay, matching
	 * verifyEditability, which allows only the quantity on such rows.
	 */
	private class ProductTableMove implements ListSelectionListener{

		@Override
		public void valueChanged(ListSelectionEvent evt) {
			final int row = productTable.getSelectedRow();
			if(row < 0)
				return;
			if(productTable.getDisplayValueAt(row, 0).trim().isEmpty()){
				javax.swing.Timer t = new javax.swing.Timer(50, new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent e) {
						EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {

							@Override
							protected Void run() {
								productTable.selectCellAt(row, 0);
								return null;
							}
						});
					}
				});
				t.setRepeats(false);
				t.start();
			}
		}
	}
	
	protected void requestProductTableFocus(){
		Timer t = new javax.swing.Timer(50, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						productTable.requestFocus();
						return null;
					}
				});
			}
		});
		t.setRepeats(false);
		t.start();
	}
	
	/**
	 * All totals are for the current option, 0 being the base plan. The two margins are written as
	 * display strings, while the amounts are set as values.
	 */
	public void refreshTotalValues(){
		extendedBidCost.setValue("" + planData.getExtendedBidCost(planOption));
		extendedCost.setValue("" + planData.getExtendedCost(planOption));
		extendedPrice.setValue("" + planData.getExtendedPrice(planOption));
		bidCostMargin.setDisplayString("" + planData.getExtendedBidGP(planOption));
		costMargin.setDisplayString("" + planData.getExtendedCurrentGP(planOption));
		priceDifference.setValue("" + planData.getPriceDifference(planOption));
		salesTax.setValue("" + planData.getSalesTax(planOption));	
	}
	
	private void resetStatusBar(){
		priceBranchLabel.setText("Price Branch : ");
		shipBranchLabel.setText("Ship Branch : ");
		planDateLabel.setText("Plan Date : ");
		expireDateLabel.setText("Expire Date : ");
		noteLabel.hideNote();
	}
	
	/**
	 * Reconciles the room table with the tags used by product lines: unused tags are dropped
	 * outside option mode, duplicates keep their first row, and tags found on lines but missing
	 * from the table are appended. For example, rows ALL TAGS, A, B, A with lines using A and C
	 * removes row 3, then row 2, and adds C.
	 */
	public void refreshRoomTable(){
		ArrayList<String> tagTable = new ArrayList<String>();
		ArrayList<String> roomTags = new ArrayList<String>();
		ArrayList<Integer> tagRowsToRemove = new ArrayList<Integer>();
		
		//iterate through the rooms in the room table
		for(int row = 0; row < roomTable.getRowCount(); row++){
			tagTable.add(roomTable.getDisplayValueAt(row, 1));
		}
		
		roomTags = planData.getRoomTagsInProductTable(planOption);
		
		//compare the room table to all room tags in the products
		//if a room is not there, remove it
		for(int index = 0; index <tagTable.size(); index++){
			String tag = tagTable.get(index);
			// ALL TAGS and empty rows are never removed as unused, and in option mode no row is
			// removed as unused.
			if(!roomTags.contains(tag) && !tag.equals("ALL TAGS") && !tag.isEmpty() && !optionMode){
				tagRowsToRemove.add(Integer.valueOf(index));
			}
		}
		
		//check for duplicates in the room table
		for(int index = 0; index <tagTable.size(); index++){
			String tag = tagTable.get(index);
			for(int future = (index+1); future < tagTable.size(); future++){
				if(tagTable.get(future).equals(tag)){
					if(!tagRowsToRemove.contains(future))
						tagRowsToRemove.add(Integer.valueOf(future));
				}
			}
		}
		
		//remove tags from the room table
		int activeRow = roomTable.getSelectedRow();
		// Rows are removed from the highest index down so each removal leaves the lower indices
		// valid. If the selected row is removed, selection returns to row 0.
		tagRowsToRemove.sort(null);
		for(int index = tagRowsToRemove.size() - 1; index >= 0; index--){
			final int row = tagRowsToRemove.get(index);
			EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
				
				@Override
				protected Void run() {
					roomTable.deleteRow(row);
					return null;
				}
			});
			
			if(row == activeRow){
				EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						roomTable.selectCellAt(0, 1);
						return null;
					}
				});
			}
			tagRowsToRemove.remove(index);
		}
		
		//add room tags that are found in the products, but missing on the room table
		for(int index = 0; index < roomTags.size(); index++){
			final String tag = roomTags.get(index);
			if(!tagTable.contains(tag)){
				EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker() {
					
					@Override
					protected Void run() {
						roomTable.addRow(new EDynArray("\u00fd" + tag));
						return null;
					}
				});
			}
		}
	}
	
	/**
	 * Reads the row's model line ID from the additional data; callers treat a value below 1 as a
	 * row not yet in the model.
	 */
	private int getLineID(int row){
		return Tools.uniInt(productTable.getAdditionalData(LINE_IDS, row));
	}
	
	/**
	 * A row is locked only in option mode and only when its line belongs to the base plan (option
	 * 0). Locked rows are changed by marking them deleted from the option and adding a new line.
	 */
	private boolean isRowLocked(int row){
		if(optionMode){
			int line_id = getLineID(row);
			if(planData.getPlanOption(line_id) == 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Does nothing on the base plan; otherwise flips whether the row's line is removed from the
	 * current option.
	 */
	private void toggleRowDeletedFromPlan(int row){
		if(planOption == 0)
			return;
		
		boolean toggle = !isRowDeletedFromPlanOption(row);
		setDeleteRowFromPlan(row, toggle);
	}
	
	/**
	 * Finds the current option in the line's deletion list. Un-deleting removes that entry and
	 * stores the list back; deleting appends the option when it is absent. The table is recolored
	 * and the model flagged changed in either case.
	 */
	private void setDeleteRowFromPlan(int row, boolean delete){
		if(planOption == 0)
			return;
		
		int line_id = Tools.uniInt(productTable.getAdditionalData(LINE_IDS, row));
		EDynArray deletedLines = planData.getDeletedPlans(line_id);
		int loc = deletedLines.locate(planOption, 1, 1);
		if(loc > 0){
			if(!delete){
				deletedLines.delete(1, loc);
				planData.setDeletedPlans(line_id, deletedLines);
			}
		}
		else{
			if(delete){
				deletedLines.append(1, planOption);
			}
		}
		
		refreshPlanTableColors();
		planData.flagChanged();
	}
	
	private void addLineItem(int row, String roomTag, String pn, String qty){
		addLineItem(row, roomTag, pn, qty, false, -1);
	}
	
	/**
	 * When row is negative, the first row with a blank product is used. When that is the table's
	 * last row, a new row is added and awaited so a row still follows the new line.
	 */
	private void addLineItem(int row, String roomTag, String pn, String qty,
						boolean skip_tagalong_check, int tagalong_parent_line){
		if(row < 0){
			//find a blank row
			for(row = 0; row < productTable.getRowCount() && !productTable.getDisplayValueAt(row, PlanProductTableColumn.PRODUCT.getColumn()).isEmpty(); row++);
			if(row == (productTable.getRowCount() - 1)){
				EclipseThreadResultsWorker<Object> worker = new EclipseThreadResultsWorker<Object>() {
					
					@Override
					public Object run() {
						productTable.addRow();
						return null;
					}
				};
				EclipseThreadHelper.executeSwingUI(worker);
				worker.getResult();
			}
		}
		
		String tag = roomTag;
		// With ALL TAGS shown, the new line takes the room tag of the row above the selected one,
		// or NONE when the selection is at the top.
		if(tag.equals("ALL TAGS")){
			int last_row = productTable.getSelectedRow() - 1;
			if(last_row > -1){
				tag = productTable.getDisplayValueAt(last_row, PlanProductTableColumn.ROOM_TAG.getColumn());
			}
			else{
				tag = "NONE";
			}
		}
		// The model assigns the line ID. The row is then filled from the model and tagged with its
		// line ID and, for related products, the parent's line ID.
		int line_id = planData.addProduct(tag, pn, qty, planOption, tagalong_parent_line);
		EDynArray rowData = planData.getProductTableData(roomTag, planOption, line_id);
		productTable.setRowData(row, rowData);
		productTable.setAdditionalData(LINE_IDS, Integer.valueOf(line_id), row);
		productTable.setAdditionalData(PARENT_PN, (tagalong_parent_line > 0 ? tagalong_parent_line : ""), row);
		String tag_pn;
		String tag_qty;
		String tag_desc;
		String tag_reqd;
		
		// Unless this call is for a related product itself, fetches the product's related items
		// from the host. Each item with a product and a positive quantity is added as a child
		// line, its quantity multiplied by the parent's; for example, parent quantity 3 and
		// related quantity 2 adds a line of 6. The recursive call skips this check, so related
		// products are expanded one level only.
		if(!skip_tagalong_check){
			EDynArray tagAlong = checkTagAlong(pn);
			int pn_count = tagAlong.dcount(1);
			int add_qty;
			for(int vm = 1; vm <= pn_count; vm++){
				tag_pn = tagAlong.toString(1,vm);
				tag_qty = tagAlong.toString(2,vm);
				tag_desc = tagAlong.toString(3,vm);
				tag_reqd = tagAlong.toString(6,vm);
				add_qty = Tools.uniInt(tag_qty) * Tools.uniInt(qty);
				
				if(!tag_pn.isEmpty() && Tools.uniInt(tag_qty) > 0){
					int qo = planData.getQuantityOrdered(line_id);
					tag_qty = "" + (Tools.uniInt(tag_qty)*qo);
					addLineItem(-1, roomTag, tag_pn, "" + add_qty, true, line_id);
				}
			}
		}
		
		// Adding a line may introduce a new room tag, so the room table is reconciled.
		refreshRoomTable();
	}
	
	/**
	 * Returns the related-product data as attributes 1 to 6, copied from subroutine arguments 2 to
	 * 7; addLineItem reads attribute 1 as the product and 2 as the quantity to multiply. A host
	 * failure shows an error and returns an empty array, so no related lines are added.
	 */
	private EDynArray checkTagAlong(String pn){
		EDynArray tagAlong = new EDynArray();
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.GET.TAG.ALONGS", 8);
		subr.setArg(0, pn);
		try {
			subr.call();
		} catch (SessionException ex) {
			String message = "Unable to call \"PLAN.GET.TAG.ALONGS\" on the host to check Product Relationships!";
			EclipseOptionPane.showErrorMessage("taglong_error", this, message);
			LOGGER.error(message, ex);
			return tagAlong;
		}
		tagAlong.set(1, subr.getArg(2));
		tagAlong.set(2, subr.getArg(3));
		tagAlong.set(3, subr.getArg(4));
		tagAlong.set(4, subr.getArg(5));
		tagAlong.set(5, subr.getArg(6));
		tagAlong.set(6, subr.getArg(7));
		return tagAlong;
	}
	
	/**
	 * Redraws one row from the model, using the active room tag when the row has none;
	 * out-of-range rows are ignored.
	 */
	private void refreshProductTableRow(int row){
		
		if(row < 0 || row >= productTable.getRowCount())
			return;
		
		int line_id = getLineID(row);
		String roomTag = productTable.getDisplayValueAt(row, PlanProductTableColumn.ROOM_TAG.getColumn());
		if(roomTag.isEmpty())
			roomTag = getActiveRoomTag();
		EDynArray rowData = planData.getProductTableData(roomTag, planOption, line_id);
		productTable.setRowData(row, rowData);
		refreshRoomTable();
		refreshPlanTableColors();
	}
	
	/**
	 * Falls back to ALL TAGS when no room row is selected or its tag is blank.
	 */
	private String getActiveRoomTag(){
		String tag = roomTable.getDisplayValueAt(roomTable.getSelectedRow(), 1);
		if(tag == null || tag.isEmpty())
			tag = "ALL TAGS";
		return tag;
	}
	
	public void clearTitle(){
		setTitle();
	}
	
	/**
	 * sets the window title without a plan description
	 */
	public void setTitle(){
		setTitle("");
	}
	
	protected boolean hasCustomerNotes(){
		return hasNotes;
	}
	
	/**
	 * uses the PLAN.CN.HAS.NOTES subroutine to check whether or not the ship-to/ctrl-id pair has any notes
	 */
	protected void checkHasCustomerNotes(){
		String ctrl_id = getPlanNotesControlID();
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.CN.HAS.NOTES", 3);
		subr.setArg(0, shipto);
		subr.setArg(1, ctrl_id);
		try {
			subr.call();
			// A host failure is logged and treated as no notes, and the View Notes menu item
			// follows the result.
			hasNotes = Tools.uniBoolean(subr.getArg(2));
		} catch (SessionException ex) {
			LOGGER.error("Unable to call PLAN.CN.HAS.NOTES on the host!", ex);
			hasNotes = false;
		}
		notesMenu.setEnabled(hasNotes);
	}
	
	/**
	 * 
	 * @return the EDynArray of phone numbers found in the ship-to entity
	 */
	protected EDynArray getShipToPhones(){
		return shipToPhones;
	}
	
	/**
	 * passes two versions of the plan record to the host to find product changes, and
	 * if open orders or invoices are affected, shows the dialog to update them
	 * 
	 * @param newRecord - the ORDER.PLAN record after the user has changed
	 * @param oldRecord - the ORDER.PLAN record before the user changed
	 */
	@Override
	public void checkOrderForUpdate(EDynArray newRecord, EDynArray oldRecord){
		// Argument 0 is the plan ID, and arguments 1 and 2 are the new and old records. The host
		// returns open orders in 3, added line IDs in 4, removed line IDs in 5 and invoiced orders
		// in 6. A host failure is only logged.
		EclipseSubroutine subr = new EclipseSubroutine("PLAN.CHECK.PN.CHANGES", 7);
		subr.setArg(0, planData.getPlanID());
		subr.setArg(1, newRecord);
		subr.setArg(2, oldRecord);
		try {
			subr.call();
		} catch (SessionException se) {
			LOGGER.error("Unable to call PLAN.CHECK.PN.CHANGES on the host!", se);
			return;
		}
		
		EDynArray openOrders = new EDynArray(subr.getArg(3));
		EDynArray addLineIDs = new EDynArray(subr.getArg(4));
		EDynArray remLDIDs = new EDynArray(subr.getArg(5));
		EDynArray invOrders = new EDynArray(subr.getArg(6));
		if(openOrders.dcount() > 0 || invOrders.dcount() > 0){
			PlanLineChangeUpdateOrders updOrders = new PlanLineChangeUpdateOrders(openOrders, 
					planID, invOrders, addLineIDs, remLDIDs);
			EclipseWindowController.showDialog(this, updOrders, true, true);
		}
	}
	
	@Override
	public void setViewOnly(boolean view_only){
		// The change label shows View Only when view-only is requested or forced, otherwise
		// Changed when the model has unsaved edits, otherwise nothing.
		if(view_only || isForcedViewOnly()){
			changeLabel.setText("View Only");
		} else if(planData.isChanged()){
			changeLabel.setText("Changed");
		} else{
			changeLabel.setText("");
		}
		super.setViewOnly(view_only);
	}
	
	@Override
	public void frameOpened(EclipseFrameEvent evt) {
		// Room-table focus is requested only when the subclass did not already focus a header
		// field.
		startScreen();
		if(!hasFocusedRequestedHeaderField()){
			requestRoomTableFocus();
		}
	}

	@Override
	public void frameClosed(EclipseFrameEvent evt) {
		// When planID is set and either new_plan or the model's new-plan flag is true, the part
		// after the tilde goes back to the NEXT.PLAN counter on a background thread. For example,
		// an ID ending "~42" returns "42". A host failure is only logged.
		if(planID != null && !planID.isEmpty() && (new_plan || planData.isNewPlan())){
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				
				@Override
				protected Void run() {
					EclipseSubroutine subr = new EclipseSubroutine("REUSE.ID", 2);
					subr.setArg(0, "NEXT.PLAN");
					subr.setArg(1, Tools.field(planID, "~", 2));
					try {
						subr.call();
					} catch (SessionException se) {
						LOGGER.error("Unable to call \"REUSE.ID\" on the host!", se);
					}
					return null;
				}
			});
		}
	}
	
	@Override
	public void clearAllFields() {
		clearTitle();
		super.clearAllFields();
		roomTable.clearTable();
		productTable.clearTable();
		// The tab pane returns to Body, the first tab, and the notes menu is disabled until the
		// next plan is checked.
		planTab.setSelectedIndex(0);
		resetStatusBar();
		notesMenu.setEnabled(false);
	}
	
	@Override
	public final void initContent() {
		// Order matters. The subclass builds its own content first so getAdditionalHeaderPanel and
		// getAdditionalTabs can use it, and the product table is created before the body panel
		// that embeds it.
		setLayout(new BorderLayout());
		initChildContent();
		initPlanTable();
		JPanel headerPanel = new JPanel(new BorderLayout());
		JPanel addrPanel = new JPanel(new GridLayout(1, 2));
		JPanel addlHeader = getAdditionalHeaderPanel();
		billToAddressPanel = new EntityAddressPanel("Builder / Bill-To");
		shipToAddressPanel = new EntityAddressPanel("Project / Ship-To");
		addrPanel.add(billToAddressPanel);
		addrPanel.add(shipToAddressPanel);
		headerPanel.add(addrPanel, BorderLayout.NORTH);
		if(addlHeader != null)
			headerPanel.add(addlHeader, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);
		// Body is tab 0 and Totals tab 1; stateChanged relies on that index to refresh totals, and
		// subclass tabs follow from index 2.
		planTab = new EclipseTabbedPane(3);
		planTab.addTab("Body", getBodyPanel(), 'B');
		planTab.addTab("Totals", getTotalPanel(), 'T');
		// getAdditionalTabs must return a PlanTabs object, because its count is read without a
		// null check.
		additionalTabs = getAdditionalTabs();
		int tab_count = additionalTabs.getTabCount();
		for(int index = 0; index < tab_count; index++){
			planTab.addTab(additionalTabs.getTitleForTab(index), additionalTabs.getComponentForTab(index), additionalTabs.getMnemonic(index));
		}
		planTab.addChangeListener(this);
		add(planTab, BorderLayout.CENTER);
		statusBar = new EclipseStatusBar();
		priceBranchLabel = new JLabel();
		shipBranchLabel = new JLabel();
		planDateLabel = new JLabel();
		expireDateLabel = new JLabel();
		expireLabel = new JLabel();
		expireLabel.setHorizontalAlignment(JLabel.CENTER);
		optionLabel = new JLabel();
		noteLabel = new NoteLabel();
		statusLabel = new JLabel();
		statusLabel.setHorizontalAlignment(JLabel.CENTER);
		changeLabel = new JLabel();
		changeLabel.setForeground(Color.red);
		changeLabel.setHorizontalAlignment(JLabel.CENTER);
		statusBar.add(priceBranchLabel, 12);
		statusBar.add(shipBranchLabel, 12);
		statusBar.add(planDateLabel, 15);
		statusBar.add(expireDateLabel, 15);
		statusBar.add(expireLabel, 15);
		statusBar.add(optionLabel, 20);
		statusBar.add(noteLabel, 6);
		statusBar.add(new JLabel(), 1.0);
		statusBar.add(changeLabel, 10);
		statusBar.add(statusLabel, 10);
		resetStatusBar();
		add(statusBar, BorderLayout.SOUTH);
		optionLabel.setHorizontalAlignment(JLabel.CENTER);
		optionLabel.setForeground(Color.red);
		
		// planData must already exist here. Every model event updates the change label, which
		// shows View Only while the screen is view-only.
		planData.addPlanModelEvent(new PlanDataModel.PlanDataModelListener(){

			@Override
			public void planDataModelAction(PlanDataModel.PlanDataModelEvent evt) {
				if(isViewOnly()){
					changeLabel.setText("View Only");
				}
				else {
					changeLabel.setText(evt.isFlagChanged() ? "Changed" : "");
				}
			}});
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		childActionPerformed(evt);
		Object src = evt.getSource();
		String cmd = evt.getActionCommand();
		if(cmd.equals("Plan Options")){
			planOptions();
		}
		else if(cmd.equals("Find and Replace")){
			findAndReplace();
		}
		else if(cmd.equals("View Notes")){
			openCustomerNotes();
		}
		else if(src == expireMenu){
			expireOptions();
		}
		else if(cmd.equals("Save Plan")){
			savePlan();
		}
		else if(cmd.equals("Copy Plan")){
			copyPlan();
		}
		else if(cmd.equals("Delete Plan")){
			// After a successful delete the screen moves on to the next plan with the project
			// kept.
			if(deletePlan())
				nextItem(false);
		}
		else if(cmd.equals("Tract Housing Lot Selection")){
			doTractHousingLotSelection();
		}
		else if(cmd.equals("Maintenance Log")){
			EclipseWindowController.createWindow(this, new MaintenanceLog("ORDER.PLANS", planData.getPlanID(), planData.getDescription()));
		}
		else if(cmd.equals("Print Plan List")){
			EclipseWindowController.createWindow(this, new PrintPlanList(planID));
		}
		else if(cmd.equals("Next Item")){
			nextItem(false);
		}
		else if(cmd.equals("Next Item (Clear Project)")){
			nextItem(true);
		}
		else if(cmd.equals("Next Plan Option")){
			// Without an option the item just hides itself; otherwise the screen leaves option
			// mode and reopens the option chooser.
			if(planOption == 0){
				nextPlanOptionMenu.setEnabled(false);
				nextPlanOptionMenu.setVisible(false);
				return;
			}
			planOptionDesc = "";
			planOption = 0;
			refreshPlanOptionMode();
			planOptions();
		}
		else if(cmd.equals("Change Description")){
			// The local planDesc shadows the field; the new description goes to the model and the
			// title.
			String planDesc = InitialPlanMaintDialog.getNewPlanDescription(this, this.planDesc);
			if(planDesc.isEmpty()){
				return;
			}
			planData.setDescription(planDesc);
			setTitle(planDesc);
		}
		else if(cmd.equals("Exit")){
			closeWindow();
		}
		else{
			int row = productTable.getSelectedRow();
			int line_id = getLineID(row);
			String pn = planData.getProduct(line_id);
			menuHandler.handleMenuAction(evt, pn, "");
		}
	}
	
	@Override
	public final void inputValueChanged(InputChangeEvent evt) {
		childInputValueChanged(evt);
	}
	
	@Override
	public final void inputValueChanged(TableInputChangeEvent evt) {
		// Handles only the room table. Checkbox changes in option mode rebuild the product table
		// from the ticked rooms, and tag edits rename or merge.
		Object src = evt.getSource();
		int col = evt.getColumn();
		if(src == roomTable.getModel()){
			if(col == 0){
				if(optionMode){
					refreshProductTablePlanOption();
				}
			}
			else if(col == 1){
				final int row = evt.getRow();
				boolean is_merging = false;
				String oldTag = evt.getOldID();
				String newTag = evt.getNewID();
				// Renaming onto a tag used by another room row asks to merge. Refusing restores
				// the old tag and leaves the model untouched; accepting stops the scan at the
				// first match.
				for(int room_row = 0; room_row < roomTable.getRowCount(); room_row++){
					if(room_row != row && roomTable.getIDValueAt(room_row, 1).equals(newTag)){
						String message = "The room tag \"" + newTag + "\" already exists on the order.\u00feDo you want to merge the tags?";
						int ans = EclipseOptionPane.showConfirmDialog("merge_tags", this,
								message, getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
						if(ans != EclipseOptionPane.YES_OPTION){
							roomTable.setValueAtAbsolute(oldTag, row, 1, false);
							roomTable.selectCellAt(row, 1);
							return;
						}
						else{
							is_merging = true;
							break;
						}
					}
				}
				
				// The model is told of the rename. After a merge the table holds two rows with the
				// same tag, and refreshRoomTable drops the later one.
				planData.updateRoomTag(this, oldTag, newTag);
				
				if(is_merging){
					refreshRoomTable();
				}
				roomTable.selectCellAt(row, 1);
			}
		}
	}
	
	/**
	 * Hook called by the product-table listener for every changed value before the base handling.
	 */
	protected void childTableInputChanged(TableInputChangeEvent evt){}
	
	@Override
	public void setTitle(String title){
		// Builds the title from the screen title, then " on " and the oid when there is one, then
		// " - " and the given text when it is non-empty. For example, oid "55" and text "Lot 4"
		// give "<screen title> on 55 - Lot 4".
		String fullTitle = getScreenTitle();
		if(oid != null && !oid.isEmpty()){
			fullTitle += " on " + oid;
		}
		if(title != null && !title.isEmpty()){
			fullTitle += " - " + title;
		}
		super.setTitle(fullTitle);
	}
	
	@Override
	public boolean hasExternalMenus() {
		return true;
	}
	
	@Override
	public final EMenu[] getExternalMenus() {
		
		// menuHandler is created here, so this must run before displayPlan calls initMenus. Its
		// two table items become the product table's popup menu.
		menuHandler = new StandardMaintInqMenuHandler(this, this, StandardMaintInqMenuHandler.MenuType.Sales);
		
		JMenuItem[] items = new JMenuItem[2];
		int index = 0;
		items[index++] = menuHandler.createTableInquiryMenu();
		items[index++] = menuHandler.createTableProductMenu();
		productTable.setPopupMenuItems(items);
		
		menu = new EMenu[4];
		
		nextItemMenu = new EMenuItem("Next Item", 'N');
		nextItemMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK));
		nextItemMenu.addActionListener(this);
		addIDOnlyComponent(nextItemMenu);
		nextItemClearProjMenu = new EMenuItem("Next Item (Clear Project)", 'I');
		nextItemClearProjMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, InputEvent.CTRL_MASK));
		nextItemClearProjMenu.addActionListener(this);
		addIDOnlyComponent(nextItemClearProjMenu);
		nextPlanOptionMenu = new EMenuItem("Next Plan Option", 'N');
		nextPlanOptionMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, InputEvent.CTRL_MASK));
		nextPlanOptionMenu.addActionListener(this);
		addIDOnlyComponent(nextPlanOptionMenu);
		nextPlanOptionMenu.setEnabled(false);
		nextPlanOptionMenu.setVisible(false);
		saveMenu = new EMenuItem("Save Plan", 'S');
		saveMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
		saveMenu.addActionListener(this);
		addIDOnlyComponent(saveMenu);
		addViewOnlyComponent(saveMenu);
		copyMenu = new EMenuItem("Copy Plan", 'C');
		copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
		copyMenu.addActionListener(this);
		addIDOnlyComponent(copyMenu);
		addViewOnlyComponent(copyMenu);
		lotSelectionMenu = new EMenuItem("Tract Housing Lot Selection", 'T');
		lotSelectionMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
		lotSelectionMenu.addActionListener(this);
		addIDOnlyComponent(lotSelectionMenu);
		addViewOnlyComponent(lotSelectionMenu);
		optionsMenu = new EMenuItem("Plan Options", 'O');
		optionsMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
		optionsMenu.addActionListener(this);
		addIDOnlyComponent(optionsMenu);
		findReplaceMenu = new EMenuItem("Find and Replace", 'R');
		findReplaceMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
		findReplaceMenu.addActionListener(this);
		addIDOnlyComponent(findReplaceMenu);
		addViewOnlyComponent(findReplaceMenu);
		notesMenu = new EMenuItem("View Notes", 'N');
		notesMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
		notesMenu.addActionListener(this);
		// View Notes starts disabled; checkHasCustomerNotes enables it when the ship-to has notes.
		notesMenu.setEnabled(false);
		logMenu = new EMenuItem("Maintenance Log", 'L');
		logMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_MASK));
		logMenu.addActionListener(this);
		addIDOnlyComponent(logMenu);
		expireMenu = new EMenuItem("Expiration Options", 'E');
		expireMenu.addActionListener(this);
		addIDOnlyComponent(expireMenu);
		deleteMenu = new EMenuItem("Delete Plan", 'D');
		deleteMenu.addActionListener(this);
		addIDOnlyComponent(deleteMenu);
		addViewOnlyComponent(deleteMenu);
		printMenu = new EMenuItem("Print Plan List", 'P');
		printMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
		printMenu.addActionListener(this);
		addIDOnlyComponent(printMenu);
		addViewOnlyComponent(printMenu);
		
		// Four menus: File and Plan are built here, and the maintenance and inquiry menus come
		// from menuHandler.
		menu[0] = new EMenu("File", 'F', this, this);
		menu[0].add(nextItemMenu);
		menu[0].add(nextItemClearProjMenu);
		menu[0].add(nextPlanOptionMenu);
		menu[0].addSeparator();
		menu[0].add(saveMenu);
		menu[0].add(copyMenu);
		menu[0].add(deleteMenu);
		menu[0].add(lotSelectionMenu);
		menu[0].addSeparator();
		menu[0].add(logMenu);
		menu[0].addSeparator();
		menu[0].add(printMenu);
		menu[0].addSeparator();
		menu[0].addExitItem();
		menu[1] = new EMenu("Plan", 'P', this, this);
		menu[1].add(optionsMenu);
		menu[1].add(expireMenu);
		menu[1].addSeparator();
		menu[1].add(findReplaceMenu);
		menu[1].addSeparator();
		menu[1].add(notesMenu);
		menu[2] = menuHandler.buildMaintenanceMenu();
		menu[3] = menuHandler.buildInquiryMenu();
		return menu;
	}
	
	/**
	 * Right-aligns the image with a 2-pixel margin and centers it vertically using y = H - h - (H
	 * - h) / 2. A 12-pixel image in a 20-pixel cell therefore gives y = 4.
	 */
	private void drawImageInCellRight(Image img, Graphics g, JComponent comp){
		int w = img.getWidth(comp);
		int h = img.getHeight(comp);
		int x = comp.getWidth() - (w+2);
		int y = comp.getHeight() - h - ((comp.getHeight() - h) / 2);
		g.drawImage(img, x, y, comp);
	}
	
	/**
	 * Quantity-cell renderer that marks rows with an icon in option mode: the delete icon for base
	 * lines removed from the current option, and the add icon for lines that belong to an option.
	 */
	public class PlanItemCellRenderer extends EclipseDisplayRenderer implements ImageObserver{
		
		private boolean addItem = false;
		private boolean remItem = false;
		
		@Override
        public Component getTableCellRendererComponent(JTable jtable, Object value, 
        		boolean isSelected, boolean hasFocus, int row, int col) {
			
			// The renderer instance is shared across cells, so both flags are reset on every call
			// before being set for this row.
			addItem = false;
			remItem = false;
			
			if(row >= 0 && optionMode){
				int line_id = getLineID(row);
				String desc = "";
				try{
					desc = productTable.getDisplayValueAt(row, PlanProductTableColumn.PRODUCT.getColumn());
				}catch(Exception ex){
					desc = "";
				}
				if(line_id > 0 && !desc.isEmpty()){
					int option = planData.getPlanOption(line_id);
					if(isRowDeletedFromPlanOption(row)){
						remItem = true;
					}
					else if(option > 0){
						addItem = true;
					}
				}
				else{
					addItem = false;
					remItem = false;
				}
			}
			
			disp_value.setValue(value);
			super.getTableCellRendererComponent(jtable, value, isSelected, hasFocus, row, col);
			
			return this;
		}
		
		@Override
		public void paint(Graphics g) {
			// The icon is drawn over the normal cell painting, and the delete icon is never shown
			// together with the add icon.
			super.paint(g);
			
			if(addItem){
				drawImageInCellRight(addImage, g, this);
			}
			else if(remItem){
				drawImageInCellRight(remImage, g, this);
			}
		}
		
		private EDynArray disp_value = new EDynArray();
	}
	
	/**
	 * Handles product-table row deletion, editability, deleteability and value edits, turning each
	 * into model updates and redrawing rows from what the model returns.
	 */
	private class ProductTableListener implements TableRowListener,
												TableInputChangeListener,
												 EditabilityVerifier,
												 DeleteabilityVerifier 
	{
		/**
		 * True only while verifyDeleteability deletes a parent's related rows. While it is set,
		 * verifyDeleteability skips its checks and allows the deletion.
		 */
		private boolean bypass_delete_check = false;
		
		@Override
		public final void tableRowChanged(TableRowEvent evt) {
			// On a deleted row, the line ID comes from the event's additional data. A row without
			// a parseable ID is ignored; otherwise the line is removed from the model and the room
			// table reconciled.
			if(evt.getType() == TableRowEvent.ROW_DELETED){
				int line_id = 0;
				try{
					line_id = Integer.parseInt(evt.getAdditionalData().get(LINE_IDS).toString());
				}catch(Exception ex){
					return;
				}
				planData.deleteRowData(line_id);
				refreshRoomTable();
			}
		}

		@Override
		public boolean verifyEditability(int row, int col) {
			// A row with a blank quantity allows only the quantity, and a row with a quantity but
			// no product allows the first two columns. On a full row, quantity and product stay
			// editable even when locked, because inputValueChanged turns such edits into a
			// deletion mark plus a new line. By operator precedence the room tag is editable in
			// option mode, or when ALL TAGS is selected and the row is not locked. Comment, price
			// and margins need an unlocked row; other columns are read-only.
			boolean locked = isRowLocked(row);

			if(productTable.getDisplayValueAt(row, 
					PlanProductTableColumn.QUANTITY.getColumn()).isEmpty()){
				return col == PlanProductTableColumn.QUANTITY.getColumn();
			}
			else if(productTable.getDisplayValueAt(row, 
					PlanProductTableColumn.PRODUCT.getColumn()).isEmpty()){
				// The literal 2 assumes quantity and product occupy columns 0 and 1.
				return col < 2;
			}
			else{
				if(col == PlanProductTableColumn.QUANTITY.getColumn()){
					return true;
				}
				if(col == PlanProductTableColumn.PRODUCT.getColumn()){
					return true;
				}
				if(col == PlanProductTableColumn.ROOM_TAG.getColumn()){
					return optionMode || roomTable.getDisplayValueAt(
							roomTable.getSelectedRow(), 1).equals("ALL TAGS") && !locked;
				}
				if(col == PlanProductTableColumn.COMMENT.getColumn()){
					return !locked;
				}
				if(col == PlanProductTableColumn.PRICE.getColumn()){
					return !locked;
				}
				if(col == PlanProductTableColumn.BID_MARGIN.getColumn()){
					return !locked;
				}
				if(col == PlanProductTableColumn.MARGIN.getColumn()){
					return !locked;
				}
				else{
					return false;
				}
			}
		}

		@Override
		public boolean verifyDeleteability(int row) {
			if(!bypass_delete_check){
				// A locked base line is never removed from the table; a delete toggles its removal
				// from the current option instead. Rows with no product are deleted without
				// further checks.
				boolean delete = !isRowLocked(row);
				if(!delete){
					toggleRowDeletedFromPlan(row);
					return false;
				}
				else{
					if(productTable.getIDValueAt(row, PlanProductTableColumn.PRODUCT.getColumn()).isEmpty())
						return true;
	
	//			get parent info
					String parent_pn_line_id = productTable.getAdditionalData(PARENT_PN, row).toString();
					boolean required = false;
					// A line without a parent may own related lines. The first child found
					// triggers one confirmation, and on yes every child is deleted with the checks
					// bypassed; declining cancels the whole deletion.
					if(parent_pn_line_id.isEmpty()){// selected row has no parent, so it may be a parent itself
						
						int line_id = productTable.getAdditionalData(LINE_IDS, row).toInt();
						String parent_pn_line;
						boolean first_product = true;
						bypass_delete_check = true;
						// Scanning downward from the last row keeps the indices of rows not yet
						// visited valid as children are deleted.
						for(int alt_row = (productTable.getRowCount() - 1); alt_row >= 0; alt_row--){
							if(alt_row != row){
								parent_pn_line = productTable.getAdditionalData(PARENT_PN, alt_row).toString();
								if(parent_pn_line.equals("" + line_id)){
//									alt_row's parent is this row
									if(first_product){
										first_product = false;
										String message = "There are related products associated with this product.\u00feIf you continue, all related products will be deleted.\u00feDo you want to continue?";
										int ans = EclipseOptionPane.showConfirmDialog("confirm_relate_delete", AbstractPlanMaintenance.this,
												message, AbstractPlanMaintenance.this.getTitle(), EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
										if(ans != EclipseOptionPane.YES_OPTION){
											bypass_delete_check = false;
											return false; 
										}
									}
									productTable.deleteRow(alt_row);
								}
							}
						}
						bypass_delete_check = false;
						
					}
					else{// row has a parent and is not itself a parent
						// A child line is checked against its parent product's related-product
						// list. When the list marks this product as required it cannot be deleted
						// alone; otherwise the user confirms.
						int line_id = productTable.getAdditionalData(LINE_IDS, row).toInt();
						int parent_line_id = Tools.uniInt(parent_pn_line_id);
						
						String pn = planData.getProduct(line_id);
						String parent_pn = planData.getProduct(parent_line_id);
						
						if(!parent_pn.isEmpty()){
							Product product = new Product(parent_pn);
							String desc = product.getField(Product.DESC_LINE_1);
							EDynArray tagAlong = product.getEField(Product.RELATED_PRODUCTS).raise(1);
							int loc = tagAlong.findString(pn, 1).am_pos;
							if(loc > 0){
								required = tagAlong.toBoolean(loc, 3);
							}
	//						a required related product cannot be removed on its own
							if(required){
								String message = "This is a required product related to " + desc
										+ "\u00feYou must first remove " + desc + " from the plan.";
								EclipseOptionPane.showConfirmDialog("tag_no_delete", AbstractPlanMaintenance.this,
										message, AbstractPlanMaintenance.this.getTitle(),
										EclipseOptionPane.OK_OPTION, EclipseOptionPane.INFORMATION_MESSAGE);
								return false;
							}
							else{
								String message = "This product is related to " + desc + ". Do you want to Continue?";
								int ans = EclipseOptionPane.showConfirmDialog("tag_delete", AbstractPlanMaintenance.this,
										message, AbstractPlanMaintenance.this.getTitle(),
										EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
								if(ans != EclipseOptionPane.YES_OPTION)
									return false;
							}
						}
					}
				}
			}
			// Every allowed deletion except a row with no product reaches this point, so the model
			// is flagged changed before the row goes.
			planData.flagChanged();
			return true;
		}
		
		
		@Override
		public final void inputValueChanged(TableInputChangeEvent evt) {
			// The selected room's tag is read before any change; after a product change it decides
			// whether selection jumps to the next row.
			String roomTag = roomTable.getDisplayValueAt(roomTable.getSelectedRow(), 1);
			// Edits that only change surrounding spaces are ignored.
			if(evt.getNewID().trim().equals(evt.getOldID().trim()))
				return;
			
			childTableInputChanged(evt);
			final int row = evt.getRow();
			final int col = evt.getColumn();
			int line_id = getLineID(row);
			boolean new_line = (line_id < 1);
			boolean locked = isRowLocked(row);
			
			// new_product records whether the row was new when editing of it began, since adding
			// the product gives the row a line ID before the room tag is entered.
			if(last_row != row){
				last_row = row;
				new_product = new_line;
			}
			
			if(col == PlanProductTableColumn.QUANTITY.getColumn()){
				String qty = productTable.getIDValueAt(row, col);
				String pnbr = productTable.getIDValueAt(row, 1);
				// Quantity changes apply only to rows already in the model with a product, and
				// clearing the quantity restores the previous value. On a locked row the row is
				// reset from the model, the base line is marked removed from the option, and a new
				// option line with the new quantity is added. Otherwise the model updates the
				// quantity.
				if(!new_line && !pnbr.trim().isEmpty()){
					if(qty.isEmpty()){
						productTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
						productTable.setIDValueAt(evt.getOldID(), row, col, false);
						return;
					}
					if(locked){
						refreshProductTableRow(row);
						setDeleteRowFromPlan(row, true);
						String pn = planData.getProduct(line_id);
						String tag = productTable.getIDValueAt(row, PlanProductTableColumn.ROOM_TAG.getColumn());
						addLineItem(-1, tag, pn, qty);
					}
					else{
						EDynArray rowData = planData.updateProductQuantity(line_id, qty);
						productTable.setRowData(row, rowData);
					}
				}
			}
			else if(col == PlanProductTableColumn.PRODUCT.getColumn()) {
				String qty = productTable.getIDValueAt(row, 0);
				String pn = evt.getNewID();
				
				if(pn.isEmpty()){
					productTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
					productTable.setIDValueAt(evt.getOldID(), row, col, false);
					return;
				}
				// The new line takes the room tag shown in the row above, or below for the first
				// row, defaulting to NONE. The literal 10 is read as the room tag column.
				String tag = "NONE";
				
				int roomTagRow = (row > 0 ? (row - 1) : (row + 1));
				tag = productTable.getDisplayValueAt(roomTagRow, 10);
				if(tag == null || tag.isEmpty())
					tag = "NONE";
				
				// On a locked row the base line is kept, marked removed from the option, and the
				// new product added as a separate line. Otherwise the old line is dropped and a
				// new one added in the same row, with its option deletion list copied from the old
				// line so the row keeps the same removals.
				if(locked){
					refreshProductTableRow(row);
					setDeleteRowFromPlan(row, true);
					addLineItem(-1, tag, pn, qty);
				}
				else{
					EDynArray deleteOption = 
							new EDynArray(planData.getDeletedPlans(line_id));
					planData.deleteRowData(line_id);
					productTable.setRowData(row, new EDynArray());
					addLineItem(row, tag, pn, qty);
					planData.setDeletedPlans(getLineID(row), deleteOption);
				}
//				a product change replaces the line item with a new one
				planData.flagChanged();
				// With a specific room selected and an unlocked row, selection moves to the start
				// of the next row for the next entry.
				if(!roomTag.equals("NONE") && !roomTag.equals("ALL TAGS") && !locked){
					EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {

						@Override
						protected Void run() {
							productTable.selectCellAt(row + 1, 0);
							return null;
						}
					});
				}
			}
			else if(col == PlanProductTableColumn.ROOM_TAG.getColumn()) {
				String tag = productTable.getIDValueAt(row, col);
				// A locked row keeps its tag: the old value is restored, the base line is marked
				// removed, and a copy of the line is added under the new tag.
				if(locked){
					String qty = productTable.getIDValueAt(row, 0);
					String pn = productTable.getIDValueAt(row, 1);
					productTable.setIDValueAt(evt.getOldID(), row, col, false);
					productTable.setDisplayValueAt(evt.getOldDisplayString(), row, col, false);
					setDeleteRowFromPlan(row, true);
					addLineItem(-1, tag, pn, qty);
					refreshPlanTableColors();
					return;
				}
				EDynArray rowData = planData.updateRoomTag(AbstractPlanMaintenance.this, line_id, tag);
				productTable.setRowData(row, rowData);
				refreshRoomTable();
				planData.flagChanged();
				String parent_pn_line_id = productTable.getAdditionalData(PARENT_PN, row).toString();
				if(parent_pn_line_id.isEmpty()){
					if(!locked){
						int alt_line_id;
						String parent_pn_line;
						for(int alt_row = (productTable.getRowCount() - 1); alt_row >= 0; alt_row--){
							if(alt_row != row){
								alt_line_id = productTable.getAdditionalData(LINE_IDS, alt_row).toInt();
								parent_pn_line = productTable.getAdditionalData(PARENT_PN, alt_row).toString();
								if(parent_pn_line.equals("" + line_id)){
//									alt_row's parent is this row
									rowData = planData.updateRoomTag(AbstractPlanMaintenance.this, alt_line_id, tag);
									productTable.setRowData(alt_row, rowData);
								}
							}
						}
					}
				}
				else{
					int alt_line_id, parent_line_id;
					String parent_pn_line;
					parent_line_id = Tools.uniInt(parent_pn_line_id);
					for(int alt_row = (productTable.getRowCount() - 1); alt_row >= 0; alt_row--){
						if(alt_row != row){
//										row has a parent
//										if alt_row shares this row's parent or is the parent itself
//										then set alt_row's room tag to this row's value
							alt_line_id = productTable.getAdditionalData(LINE_IDS, alt_row).toInt();
							parent_pn_line = productTable.getAdditionalData(PARENT_PN, alt_row).toString();
							if(parent_pn_line.equals("" + parent_line_id) || parent_pn_line_id.equals("" + alt_line_id)){
								rowData = planData.updateRoomTag(AbstractPlanMaintenance.this, alt_line_id, tag);
								productTable.setRowData(alt_row, rowData);
							}
						}
					}
				}

				// For a line just created, the cursor moves to the next row's first column; for an
				// existing line it goes to the comment column.
				if(new_product){
					new_product = false;
					EclipseThreadHelper.executeSwingUILater(new EclipseThreadWorker() {

						@Override
						protected Void run() {
							productTable.selectCellAt(row + 1, 0);
							return null;
						}
					});
				}
				else{
					productTable.selectCellAt(row, PlanProductTableColumn.COMMENT.getColumn());
				}
			}
			else if(col == PlanProductTableColumn.COMMENT.getColumn()){
				// Comment, price and margin edits are sent to the model, which returns the
				// recalculated row.
				EDynArray comment = new EDynArray(productTable.getIDValueAt(row, col));
				EDynArray rowData = planData.updateComment(line_id, comment);
				productTable.setRowData(row, rowData);
				refreshRoomTable();
				planData.flagChanged();
			}
			else if(col == PlanProductTableColumn.PRICE.getColumn()){
				String price = productTable.getDisplayValueAt(row, col);
				EDynArray rowData = planData.updateProductPrice(AbstractPlanMaintenance.this, line_id, price);
				productTable.setRowData(row, rowData);
				planData.flagChanged();
			}
			else if(col == PlanProductTableColumn.BID_MARGIN.getColumn()){
				String margin = productTable.getDisplayValueAt(row, col);
				EDynArray rowData;
				// A cleared margin discards the edit by redrawing the row from the model.
				// Otherwise the margin is applied with the bid flag set, unlike the current margin
				// below.
				if(margin.isEmpty())
					rowData = planData.getRowData(line_id);
				else
					rowData = planData.updateProductMargin(AbstractPlanMaintenance.this, line_id, margin, true);
				productTable.setRowData(row, rowData);
				planData.flagChanged();
			}
			else if(col == PlanProductTableColumn.MARGIN.getColumn()){
				String margin = productTable.getDisplayValueAt(row, col);
				EDynArray rowData;
				if(margin.isEmpty())
					rowData = planData.getRowData(line_id);
				else
					rowData = planData.updateProductMargin(AbstractPlanMaintenance.this, line_id, margin, false);
				productTable.setRowData(row, rowData);
				planData.flagChanged();
			}

			// Every handled edit ends with a recolor, since option membership or deletion may have
			// changed.
			refreshPlanTableColors();
		}
		
	}
	
	/**
	 * Status-bar cell that shows the notes icon and text when the ship-to has notes; a left click
	 * on either opens the notes viewer.
	 */
	private class NoteLabel extends JPanel{
		
		private JLabel icon;
		private JLabel label;
		
		public NoteLabel(){
			icon = new JLabel();
			label = new JLabel();
			icon.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if(evt.getButton() == MouseEvent.BUTTON1 && hasCustomerNotes()){
						openCustomerNotes();
					}
				}
			});
			label.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent evt) {
					if(evt.getButton() == MouseEvent.BUTTON1 && hasCustomerNotes()){
						openCustomerNotes();
					}
				}
			});
			label.setBorder(new EmptyBorder(0, 5, 0, 0));
			setLayout(new BorderLayout());
			JPanel panel = new JPanel(new BorderLayout());
			panel.add(icon, BorderLayout.WEST);
			panel.add(label, BorderLayout.CENTER);
			add(panel, BorderLayout.CENTER);
		}
		
		public void showNote(){
			icon.setIcon(noteImage);
			label.setText("Notes");
		}
		
		public void hideNote(){
			icon.setIcon(null);
			label.setText("");
		}	
	}
	
	@Override
	public void stateChanged(ChangeEvent evt) {
		// Selecting Totals (index 1) recomputes the totals from the model. Any other tab,
		// including Body, is reported to the subclass by title.
		Object src = evt.getSource();
		if(src == planTab){
			int index = planTab.getSelectedIndex();
			if(index == 1){
				refreshTotalValues();
			}
			else if(additionalTabs != null){
				planTabSelected(planTab.getTitleAt(index));
			}
		}
	}
	
	@Override
	public boolean windowCloseAllowed() {
		if(planData.isChanged() || planData.isCopied()){
			int ans = savePlan();
			if(ans == 0)
				return false;
		}
		return true;
	}
	
	/**
	 * a brief class to store a list of tab names and the components to add to
	 * the tab when the built-in tab page is built
	 *
	 */
	protected class PlanTabs{
		
		private ArrayList<String> titles;
		private ArrayList<Component> components;
		private ArrayList<Integer> mnemonics;
		private int count = 0;
		
		public PlanTabs(){
			titles = new ArrayList<String>();
			components = new ArrayList<Component>();
			mnemonics = new ArrayList<Integer>();
		}
		
		public void addTab(String title, Component component){
			// A mnemonic of 0 is passed when none is given.
			addTab(title, component, 0);
		}
		
		public void addTab(String title, Component component, int mnemonic){
			titles.add(count, title);
			components.add(count, component);
			mnemonics.add(count, mnemonic);
			count++;
		}
		
		public int getTabCount(){
			return count;
		}
		
		public String getTitleForTab(int index){
			return titles.get(index);
		}
		
		public Component getComponentForTab(int index){
			return components.get(index);
		}
		
		public int getMnemonic(int index){
			return mnemonics.get(index);
		}
	}
	
	/**
	 * Read-only notes viewer for a ship-to. The private constructor means it is opened through
	 * showDialog, which builds and shows it from a worker run without the UI thread.
	 */
	protected static class DisplayCustomerNotes extends ContentPane{

		private TextAreaInput input;
		private String shipto;
		private EButton okButton;
		
		private DisplayCustomerNotes(String shipto){
			super("Customer Notes");
			this.shipto = shipto;
		}
		
		@Override
		public void initContent() {
			setLayout(new BorderLayout());
			input = new TextAreaInput("cus_notes", 10, 40);
			input.setEditable(false);
			
			okButton = new EButton("notes_ok", "OK", 'O', new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent evt) {
					closeWindow();
				}
			});
			
			JPanel notePanel = new JPanel(new BorderLayout());
			notePanel.setBorder(BorderFactory.createTitledBorder("Note"));
			notePanel.add(input, BorderLayout.CENTER);
			JPanel buttonPanel = new JPanel(new FlowLayout());
			buttonPanel.add(okButton);
			
			add(notePanel, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
		}
		
		@Override
		public void frameOpened(EclipseFrameEvent evt){
			// Notes are fetched with the fixed control ID TRACT.HOUSE.CUS.NOTES. A 0 result code
			// shows the notes with EDynArray.AT_VM characters turned into line breaks, any other
			// code shows nothing, and a host failure shows an error. Focus then goes to OK.
			EclipseSubroutine subr = new EclipseSubroutine("PLAN.GET.CUS.NOTES", 4);
			subr.setArg(0, shipto);
			subr.setArg(1, "TRACT.HOUSE.CUS.NOTES");
			try {
				subr.call();
				int error = Tools.uniInt(subr.getArg(2));
				switch(error){
				case 0:
					String note = subr.getArg(3).replace(EDynArray.AT_VM, "\n");
					input.setValue(note);
					break;
				default:
					input.setValue("");
					break;
				}
			} catch (SessionException ex) {
				String message = "Unable to retrieve customer notes from the host!";
				EclipseOptionPane.showErrorMessage("notes_error", this, message);
				LOGGER.error("Unable to call PLAN.GET.CUS.NOTES on the host!", ex);
			}
			okButton.requestFocus();
		}
		
		protected static void showDialog(final ContentPane parent, final String shipto){
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				
				@Override
				protected Void run() {
					DisplayCustomerNotes dcn = new DisplayCustomerNotes(shipto);
					EclipseWindowController.showDialog(parent, dcn, true, false);
					return null;
				}
			});
		}
	}
	
	/**
	 * Delivery dialog for the plan list. It picks a form type and copy count and offers delivery
	 * buttons according to the user's authorisations.
	 */
	private class PrintPlanList extends ContentPane 
			implements ActionListener{
		
		private boolean use_eclipse_forms;
		private boolean userEnabledForPDF;
		private Validation form_type_validation;
		private InputField form_type_field;
		private NumberInput copies_field;
		private EButton pdfButton;
		private String planID;
		
		private EDynArray drpt;
		
		PrintPlanList(String planID){
			this.planID = planID;
		}
		
		@Override
		public String getTitle(){
			return "Print Plan List";
		}
		
		@Override
		public boolean hasExternalMenus() { return false; }
		
		@Override
		public void initContent(){
			
			// Print to PDF is offered when TTYData field 5 is neither empty nor "0" and forms are
			// enabled.
			String userPrintToPDF = TTYData.getField(5).toString();
			use_eclipse_forms = EclipseForms.isEclipseFormsEnabled();
			userEnabledForPDF = (!userPrintToPDF.equals("") && !userPrintToPDF.equals("0"));
			
			setPreferredSize(new Dimension(500, 100));
			
			// The form type is validated against the current plan ID. Copies are limited to at
			// most 9, and the verifier also rejects negative counts.
			form_type_validation = new Validation("S:VERF.EFORMS.FORM,"+ planID, "");
			form_type_field = new InputField("form_type_field", form_type_validation, -1, true);
			
			copies_field = new NumberInput("copies_field", 0);
			copies_field.setMaximumRange(9.0);
			copies_field.setInputVerifier(new CopiesVerifier());
			
			addIDOnlyComponent(copies_field);
			addIDOnlyComponent(form_type_field);
			
			InputPanel input_panel = new InputPanel();
			input_panel.add("Form Type", form_type_field);
			input_panel.add("Number of Copies", copies_field);
			
			setLayout(new BorderLayout());
			add(input_panel, BorderLayout.NORTH);
			add(createButtonPanel(), BorderLayout.CENTER);
		}
		
		private JPanel createButtonPanel(){
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			
			panel.add(createButton("Print", 'P'));

			// Each delivery button appears only for users with the matching authorisation, while
			// Print and Cancel always appear.
			if(Authorization.getLevel("FAX.ALLOWED") > 1){
				panel.add(createButton("Fax", 'X'));
			}
			if(Authorization.checkKey("EMAIL.SEND")){
				panel.add(createButton("Email", 'A'));
			}
			if(hasFTP() && Authorization.checkKey("DOWN.LOAD")){
				panel.add(createButton("FTP", 'T'));
			}
			if(EclipseForms.isEclipseFormsEnabled() && userEnabledForPDF){
				pdfButton = createButton("Print To PDF", 'D');
				panel.add(pdfButton);
			}
			panel.add(createButton("Cancel", 'C'));
			
			return panel;
		}
		
		/**
		 * The action command is the button's label, which actionPerformed matches.
		 */
		protected EButton createButton(String name, char mnemonic){
			EButton button = new EButton("", name);
			button.setActionCommand(name);
			button.setMnemonic(mnemonic);
			button.addActionListener(this);
			return button;
		}
		
		private boolean hasFTP(){
			return AddOnProducts.isAddOnEnabled(62);
		}
		
		private class CopiesVerifier extends InputVerifier {

			@Override
			public boolean verify(JComponent comp) {
				if(copies_field.getLongValue() < 0) return false;
				return true;
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			String cmd = evt.getActionCommand();
			if(cmd.equals("Print")){
				printOrder(false);
			}
			else if(cmd.equals("Fax")){
				faxOrder();
			}
			else if(cmd.equals("Email")){
				emailOrder();
			}
			else if(cmd.equals("Print To PDF")){				
				printOrder(true);
			}
			else if(cmd.equals("Exit") || cmd.equals("Cancel"))
				closeWindow();
		}
		
		/**
		 * The copy count goes into attribute 23 of the delivery options. The host returns document
		 * types in attribute 1 and IDs in attribute 2, each using the part after '#'. A printer is
		 * chosen once per document type and reused for later documents of that type, and PDF uses
		 * a fixed destination without prompting. The result splits at '.' into printer and tray;
		 * for example, "P4.2" gives printer P4, tray 2.
		 */
		private void printOrder(boolean printToPDF){
			EDynArray javaDocs = new EDynArray();
			try{
				drpt = new EDynArray();
				drpt.set(23, copies_field.getID());
				String dmeth;
				if(printToPDF){
					dmeth = "PDF";
				}
				else{
					dmeth = "PRINT";
				}
				
				EclipseSubroutine subr = new EclipseSubroutine("PLAN.DELIVER.ORDER", 5);
				subr.setArg(0, planID);
				subr.setArg(1, dmeth);
				subr.setArg(2, form_type_field.internalGetID());
				subr.setArg(3, drpt);
				subr.call();
				
				javaDocs.setValue(subr.getArg(4));

				EDynArray docTypePrinter = new EDynArray();
				EDynArray docTypes = new EDynArray();
				int docCt = 1;
				int docIDCt = javaDocs.dcount(2);
				for(int doc = 1; doc <= docIDCt; doc++){
					String docType = Tools.field(javaDocs.get(1, doc).toString(), "#", 2);
					String docId = Tools.field(javaDocs.get(2, doc).toString(), "#", 2);
					String location = Common.getField(60);
					ReportPrintJob print_job = new ReportPrintJob(new EDynArray(docId));
					String result = "";
					int pos = Tools.locate(docType, docTypes, 0);
					if(pos > 0){
						result = docTypePrinter.get(pos).toString();
					}
					else{
						if(printToPDF){
							result = "$DFG$";
						}
						else{
							result = ReportPrintJob.selectSystemPrinter(this, docType, location, 
									false, false, -1, false, "", use_eclipse_forms, false, false);
						}
						
						docTypes.insert(docCt, docType);
						docTypePrinter.set(docCt, result);
						docCt++;
					}
					
					print_job.setPrinterID(Tools.field(result, ".", 1));
					print_job.setTray(Tools.field(result, ".", 2));
					print_job.setPrinterLocation(location);
					print_job.setForm(docType);
					print_job.setDuplex("0");
					print_job.setDeleteDocument("1");
					print_job.setBlockOnPrint(true);
					print_job.print(this);
				}
			}
			catch (SessionException e){
				String message = "Error printing Plan List: " + e.getMessage();
				EclipseOptionPane.showErrorMessage("Print Error", this, message);
			}
		}
		
		/**
		 * Prefills the fax form from the user's default message record, the ship-to's first phone,
		 * the plan description, the price branch and a user~plan reference. It sends through the
		 * host only when the form returns OK, and closes this dialog on success.
		 */
		private void faxOrder(){
			drpt = new EDynArray();
			String dmeth = "FAX";
			
			// A missing default message record is treated as an empty message.
			EDynArray fax_message = Tools.readControlRecord("FAX.DEFAULT.MSG:" + EclipseSession.getUserID());
			if (fax_message == null) {
				fax_message = new EDynArray("");
			} else {
				fax_message = new EDynArray(fax_message.toString().replace('\u00fd', '\u00fc'));
			}

			ReportPrintOptions opts = new ReportPrintOptions();
			FaxOptions fax_data = opts.getFaxOptions();

			fax_data.setField(1, getShipToPhones().get(1, 1));
			fax_data.setField(3, planData.getDescription());
			fax_data.setField(9, planData.getPriceBranch());
			fax_data.setField(5, fax_message);

			String wrk = EclipseSession.getUserID();
			wrk = wrk + "~" + planID;
			fax_data.setField(10, wrk);

			opts.setFaxOptions(fax_data);

			FaxMemoSetup fax = new FaxMemoSetup(opts, planData.getDescription());
			String s = EclipseWindowController.showDialog(this, fax, true);
			if (s.equals("OK")) {
				drpt.set(29, fax.getFaxOptions());
				try{
					EclipseSubroutine subr = new EclipseSubroutine("PLAN.DELIVER.ORDER", 5);
					subr.setArg(0, planID);
					subr.setArg(1, dmeth);
					subr.setArg(2, form_type_field.internalGetID());
					subr.setArg(3, drpt);
					subr.call();
					closeWindow();
				}
				catch (SessionException e) {
					String message = "Error preparing fax: " + e.getMessage();
					EclipseOptionPane.showErrorMessage("Fax Error", this, message);
				}
			}
		}
		
		/**
		 * The key is checked here as well as when the button is built. The host returns the email
		 * data in argument 2, whose first three attributes prefill the email setup.
		 */
		private void emailOrder(){
			drpt = new EDynArray();
			if(!Authorization.checkKey("EMAIL.SEND")){
				EclipseOptionPane.showErrorMessage("No E-mail Auth", this,
						"You are not authorized to E-mail this order.");
				return;
			}

			try {
				EclipseSubroutine subr = new EclipseSubroutine("JAVA.PLAN.EMAIL", 4);
				subr.setArg(0, planID);
				subr.setArg(1, form_type_field.internalGetID());
				subr.call();
				EDynArray emailData = new EDynArray(subr.getArg(2));

				EmailSetup setup = new EmailSetup(emailData.get(1).raise(1), emailData.get(2).raise(1),
						true, emailData.get(3).raise(1));
				EclipseWindowController.showDialog(this, setup, true, true);
			} catch (SessionException e) {
				String message = "Error preparing email: " + e.getMessage();
				EclipseOptionPane.showErrorMessage("Email Error", this, message);
			}		
		}
	}
	
	/**
	 * Validation the initial dialog uses to pick a plan.
	 */
	protected abstract PlanValidation getPlanValidation();
	
	/**
	 * Decides whether the room table is shown beside the product table.
	 */
	protected abstract boolean isUsingRoomTags();
	
	/**
	 * Prefix placed before "~" in new plan IDs and passed to the initial dialog.
	 */
	protected abstract String getPlanIDPrefix();
	
	/**
	 * Control ID sent with the ship-to to PLAN.CN.HAS.NOTES.
	 */
	protected abstract String getPlanNotesControlID();
	
	protected abstract DataModel initDataModel();
	
	protected abstract DataModel initDataModel(String oid, String billTo, int gen, String shipTo);
	
	/**
	 * Called with every action before the base class handles it.
	 */
	protected abstract void childActionPerformed(ActionEvent evt);
	
	protected abstract void childInputValueChanged(InputChangeEvent evt);
	
	/**
	 * Called after copyPlan has re-keyed the model to the new ID.
	 */
	protected abstract void planCopied();
	
	/**
	 * Optional panel placed under the addresses; null leaves the header with addresses only.
	 */
	protected JPanel getAdditionalHeaderPanel(){return null;}
	
	/**
	 * Called near the end of displayPlan to fill the subclass's own fields from the plan.
	 */
	protected abstract void loadFields();
	
	/**
	 * Runs first in initContent.
	 */
	protected abstract void initChildContent();
	
	/**
	 * Returning false lets frameOpened move focus to the room table.
	 */
	protected abstract boolean hasFocusedRequestedHeaderField();
	
	protected abstract PlanTabs getAdditionalTabs();
	
	/**
	 * Receives the title of any selected tab other than Totals.
	 */
	protected abstract void planTabSelected(String title);
	
	/**
	 * Called from the constructor through setTitle, before subclass fields are initialised.
	 */
	protected abstract String getScreenTitle();
}
