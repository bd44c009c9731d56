/*
 * Shows a filterable queue of suggested work orders and lets the user convert selected rows into
 * work orders or open related product, inventory and ledger windows. initContent builds the table,
 * the input fields and the status bar, then wires a search dialog. update() sends the criteria
 * from getPassedData to the QUEUE.SELECT.SWIP and QUEUE.FILTER.SWIP searches; itemFound adds each
 * result row and searchEnded sets the menu state. Each added row keeps an ADDL_DATA string whose
 * second tilde-delimited field is the product id that the row actions read. The nested dialog
 * writes rank number, rank type and minimum hits into outer fields that getPassedData sends with
 * every search.
 */
package com.obnedor.queues;

import com.obnedor.BranchTerritoryList;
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
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.maintenance.product.PrimaryInventoryMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.wip.WorkOrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * This class displays the suggested work order queue.
 */
public class SuggestedWorkOrderQueue extends ContentPane implements InputChangeListener, SearchListener {

/*
 * Instance
 */
	
	private BranchInputField branchField;
	/**
	 * Offers Normal, Emergency and Select; picking Select opens the criteria dialog through
	 * inputValueChanged.
	 */
	private InputField typeField;
	private InputField buyerField;
	private EButton updateButton;
	/**
	 * Stays null until createInputFields runs, so buildLayout builds the fields only once.
	 */
	private JPanel input_field_panel = null;
	private EclipseTable table;
	private SearchItemDialog searchDialog;
	private JLabel lineLabel;
	private EclipseStatusBar statusBar;
	/**
	 * Created lazily by getExternalMenus; setMenusEnabled does nothing while this is still null.
	 */
	private EMenu[] menus;
	/**
	 * Null when the default constructor is used; frameOpened then applies defaults and does not
	 * search, otherwise it copies the parameters and searches at once.
	 */
	private WidgetParameters param;

	/**
	 * These three start empty and are filled by the criteria dialog's OK or by widget parameters;
	 * they travel as positions 4 to 6 of the search arguments.
	 */
	private String rankNumber = "";
	private String rankType = "";
	private String minimumHits = "";
	
	/**
	 * True when the first element of the WIP.BRANCH.CREATE control record is "P"; convert then
	 * asks for a branch before converting.
	 */
	private boolean isCtrlOk = true;
	/**
	 * Reset to true at the start of each convert and set false only when the user answers No to
	 * the recost prompt.
	 */
	private boolean recostOvrds = true;

	/**
	 * Replaced on each getWorkOrderList call with the open work orders of the selected row; an
	 * empty list means none were found.
	 */
	private EDynArray woList = new EDynArray();
  

/*
 * Constants
 */
  
	// popup menu items
	private static final int POPUP_ITEMS = 12;
	
	  
/*
 * Constructors
 */
	
	/**
	 * Default constructor.
	 */
	public SuggestedWorkOrderQueue() { }
	
	
	/**
	 * The widget constructor
	 * @param param WidgetParameters
	 */
	public SuggestedWorkOrderQueue(WidgetParameters param) {
		this();
		// A non-null value switches frameOpened to widget mode.
		this.param = param;
	}	  
	  
	  
/*
 * Methods
 */
	
	@Override
	public void initContent() {
		// Must run first: it creates the table that enableUDBackloading below is given.
		buildLayout() ;
		searchDialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 30);
		// Registering this pane routes each found row to itemFound and the end of the search to
		// searchEnded.
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);
		isCtrlOk = Tools.readControlRecord("WIP.BRANCH.CREATE").toString(1,1,1).equals("P");
	}
	
	
	/**
	 * Add the input fields panel to the top of the container and the table to 
	 * the center of the container 
	 */
	private void buildLayout() {
		// The table is created before the status bar because createStatusBar reads the table's
		// line info component.
		if (table == null) {
			createTable();
		}
		
		if(input_field_panel == null){
			createInputFields();
		}
		
		createStatusBar();

		// Clears earlier children so a second layout pass does not add the panels twice.
		removeAll();

		setLayout(new BorderLayout());
		
		add(input_field_panel,BorderLayout.NORTH);
		add(table.getScrollContainer(),BorderLayout.CENTER);
		add(statusBar,BorderLayout.SOUTH);
	}	

	
	/**
	 * creates the branch, type, buyer fields and update button
	 */
	private void createInputFields() {
		branchField = new BranchInputField("Branch", 20, true, false, true);
		// The three type choices are separated by value marks, the same separator that the
		// criteria dialog puts in place of commas.
		typeField = new InputField("Type",new DataValidation(new EDynArray("Normal\u00FDEmergency\u00FDSelect")),40, false ); 
		buyerField = new InputField("Buyer",new Validation("INITIALS,3","MCU"), 35, true);
		updateButton = new EButton("update", "Update");
		updateButton.setMnemonic('d');
		// The button's command reaches actionPerformed, whose "Update" branch runs update().
		updateButton.addActionListener(this);
		
		branchField.setPreferredWidth(7); 
		typeField.setPreferredWidth(7);
		
		// Only a change of type is watched, to catch the Select choice.
		typeField.addInputChangeListener(this);
		
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		
		gc.gridx = 0;
		gc.gridy = 0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		// The first three columns share spare width and fill their cells.
		gc.weightx = 1.0;
		
		JPanel pn = new JPanel(new BorderLayout());
		pn.add(branchField, BorderLayout.CENTER);
		JLabel lbel = new JLabel("Br/Tr/ALL");
		lbel.setDisplayedMnemonic('B');
		lbel.setLabelFor(branchField);
		// Draws the label at the top-left of the branch panel; its mnemonic B moves focus to the
		// branch field.
		LabelBorder lbord = new LabelBorder(pn, lbel, LabelBorder.TOP_LEFT);
		pn.setBorder(lbord);

		fieldPanel.add(pn, gc);
		gc.gridx++;
		fieldPanel.add(this.createTitledBox("Buyer",buyerField), gc);
		gc.gridx++;
		fieldPanel.add(this.createTitledBox("Type",typeField) ,gc);
		gc.gridx++;
		// The button column takes less spare width and keeps its natural size, centred.
		gc.weightx = .2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		fieldPanel.add(updateButton,gc);

		// setup top-level panel to allow fieldPanel to expand
		input_field_panel = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.weightx = 1.0;
		input_field_panel.add(fieldPanel, g);		
	}
	
	
	/**
	 * Adds a field to a panel with a titled border and returns the panel.
	 * @param title
	 * @param component
	 * @return JPanel
	 */
	private JPanel createTitledBox(String title, Component component) {
		// Puts the component in the center of a BorderLayout panel so it fills the titled frame.
		JPanel p = new JPanel(new BorderLayout());
		p.add(component, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}
	

	/**
	 * Creates the menus for this pane 
	 */
	private void createMenus(){
		// Each item's text is also its action command, so texts here must match the strings
		// compared in actionPerformed and those in popupItems.
		menus = new EMenu[2];
		
		menus[0] = new EMenu("File",'F');
		menus[0].addItem("Convert",					KeyEvent.VK_C,	0,	this);
		menus[0].addItem("Convert Suggested Start Date", KeyEvent.VK_S,	0,	this);
		menus[0].addSeparator();
		// Exit is the one item setMenusEnabled always leaves enabled.
		menus[0].addItem("Exit",					KeyEvent.VK_F9,	0, 	this);
		
		menus[1] = new EMenu("Order", 'O');
		menus[1].addItem("View Open Work Orders",   KeyEvent.VK_W,  0,  this);
		menus[1].addSeparator();
		menus[1].addItem("View Template",			KeyEvent.VK_V,	0,  this);
		menus[1].addItem("Edit Template",			KeyEvent.VK_E,	0,	this);
		menus[1].addSeparator();
		menus[1].addItem("Product Maintenance", KeyEvent.VK_P, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Inventory Inquiry", KeyEvent.VK_I, 0, this);
		menus[1].addItem("Inventory Maintenance", KeyEvent.VK_M, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Future Ledger", KeyEvent.VK_F, 0, this);
		menus[1].addItem("History Ledger", KeyEvent.VK_H, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Recalc Product", KeyEvent.VK_R, 0, this);
		menus[1].addItem("Recalc Line", KeyEvent.VK_L, 0, this);
	}


	
	/**
	 * Returns an array of menu items in the popup menu 
	 * @return EMenuItem[]
	 */
	private EMenuItem[] popupItems() {
		// Index order matters: createTable marks only index 0 (Convert) as allowed with several
		// rows selected.
		EMenuItem[] items = new EMenuItem[POPUP_ITEMS];
		
		items[0] = new EMenuItem("Convert");
		items[0].addActionListener(this);
		items[0].setParentPane(this);
		
		items[1] = new EMenuItem("Convert Suggested Start Date");
		items[1].addActionListener(this);
		items[1].setParentPane(this);
		
		items[2] = new EMenuItem("View Open Work Orders");
		items[2].addActionListener(this);
		items[2].setParentPane(this);
		
		items[3] = new EMenuItem("View Template");
		items[3].addActionListener(this);
		items[3].setParentPane(this);
		
		items[4] = new EMenuItem("Edit Template");
		items[4].addActionListener(this);
		items[4].setParentPane(this);
		
		items[5] = new EMenuItem("Product Maintenance");
		items[5].addActionListener(this);
		items[5].setParentPane(this);
		
		items[6] = new EMenuItem("Inventory Inquiry");
		items[6].addActionListener(this);
		items[6].setParentPane(this);
		
		items[7] = new EMenuItem("Inventory Maintenance");
		items[7].addActionListener(this);
		items[7].setParentPane(this);
		
		items[8] = new EMenuItem("Future Ledger");
		items[8].addActionListener(this);
		items[8].setParentPane(this);
		
		items[9] = new EMenuItem("History Ledger");
		items[9].addActionListener(this);
		items[9].setParentPane(this);
		
		items[10] = new EMenuItem("Recalc Product");
		items[10].addActionListener(this);
		items[10].setParentPane(this);
		
		items[11] = new EMenuItem("Recalc Line");
		items[11].addActionListener(this);
		items[11].setParentPane(this);
		
		return items;
	}

	
	/**
	 * Enables (or disables) the menu items
	 * @param setting boolean
	 */
	private void setMenusEnabled(boolean setting) {		
		// Each non-Exit item follows the setting and Exit is forced on; null entries from getItem
		// are skipped.
		if(menus != null){
			for (int i = 0; i < menus.length; i++)
				for (int j = 0; j < menus[i].getItemCount(); j++)
					if (menus[i].getItem(j) != null) 
							if(!menus[i].getItem(j).getText().equals("Exit")) menus[i].getItem(j).setEnabled(setting);
							else menus[i].getItem(j).setEnabled(true);
		}
	}

	
	/**
	 * create the table
	 */
	private synchronized void createTable() {
		// Columns come from getColumns; popup actions route back to actionPerformed like the menu
		// items.
		table = new EclipseTable(getColumns(), false);
		table.setName("dataTable");
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
		
		boolean[] multiSelOk = new boolean[POPUP_ITEMS];
		// Only Convert is allowed for a multi-row selection; the other eleven flags stay false.
		multiSelOk[0] = true;
		table.setPopupMenuItems(popupItems(), multiSelOk);
	}
	
	
	/**
	 * Set the table column descriptors
	 * @return EclipseTableColumn[]
	 */

	private EclipseTableColumn[] getColumns(){
		// Column 0 (branch) is read by several row actions and column 7 (start date) by
		// convert(true), so this order must hold.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Branch",		false, 6);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Product", false, 40);
		cols[2] = TableColumnFactory.createReadOnlyColumn("Buyer",		false, 10);
		cols[3] = TableColumnFactory.createReadOnlyColumn("Short Qty",			false, 10);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Total Qty",		false, 10);
		cols[5] = TableColumnFactory.createReadOnlyColumn("PIL",	false, 8);
		cols[6] = TableColumnFactory.createReadOnlyColumn("Open WO", false, 12);
		cols[7] = TableColumnFactory.createDateColumn("Sugg. Start Date", false);
		return cols;
	}

	
	/**
	 * Creates the status bar holding the table's line info
     */
	private void createStatusBar() {
		// Requires the table to exist already, which buildLayout ensures.
		lineLabel = table.getLineInfoComponent();
	  
		statusBar = new EclipseStatusBar();
		// The empty label takes all spare width (weight 1.0), leaving the line info at its fixed
		// size.
		statusBar.add("", new JLabel(""), 1.0);
		statusBar.add(lineLabel, 8, 0.0);
	}	  
	  
	 
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getTitle()
	 */
	public String getTitle() {
		return "Suggested Work Order Queue";
	}

	
	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}


	/* (non-Javadoc)
	 * @see com.obnedor.ContentPane#getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		// Built on first request; later calls return the same array.
		if(menus == null) createMenus();
		return menus;
	}


	/**
	 * Catches a change in the type field
	 * @see com.obnedor.inputs.InputChangeEvent
	 * @see com.obnedor.inputs.InputChangeListener
	 */
	public void inputValueChanged(InputChangeEvent e) {
		// Only the Select choice reacts; the dialog is shown modally and stores its values in the
		// outer fields.
		if(e.getSource().equals(typeField) && e.getNewID().equals("Select")){
			QueueSelectDialog qs = new QueueSelectDialog();
			EclipseWindowController.showDialog(this, qs, true);
		}
	}

	
/*
 * ActionListener interface
 */
	
	public void actionPerformed(ActionEvent e)
	{
		// Dispatches on the command text; a command that matches no branch does nothing.
		String cmd = e.getActionCommand();

		if(cmd.equals("Exit")){
			closeWindow();
		}

		else if (cmd.equals("Update")){
			update();
		}
		
		else if (cmd.equals("Convert")) {
			convert(false);
		}

		else if (cmd.equals("Convert Suggested Start Date")) {
			convert(true);
		}

		else if (cmd.equals("View Open Work Orders")) {
			displayOpenWorkOrders();
		}

		else if (cmd.equals("View Template")) {
			viewEditTemplate(true);
		}

		else if (cmd.equals("Edit Template")) {
			viewEditTemplate(false);
		}
		
		else if (cmd.equals("Product Maintenance")) {
			prodMaint();
		}
		
		else if (cmd.equals("Inventory Inquiry")) {
			invInq();
		}
		
		else if (cmd.equals("Inventory Maintenance")) {
			invMaint();
		}
		
		else if (cmd.equals("Future Ledger")) {
			future();
		}
		
		else if (cmd.equals("History Ledger")) {
			history();
		}
		
		else if (cmd.equals("Recalc Product")) {
			recalcProd();
		}
		
		else if (cmd.equals("Recalc Line")) {
			recalcLine();
		}
	}
	
	private void recalcLine() {
		// Reads the product id from the selected row's ADDL_DATA and the branch from column 0,
		// then runs the report for the product's buy line with an empty product.
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		String br = table.getValueAt(table.getSelectedRow(), 0).toString();
		Product prd = new Product(pn);
		EclipseWindowController.showDialog(this, new SuggestedWIPReport(prd.getField(Product.BUY_LINE),"",br), true);
	}

	/**
	 * Same report as recalcLine but for one product, with an empty buy line.
	 */
	private void recalcProd() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		String br = table.getValueAt(table.getSelectedRow(), 0).toString();
		EclipseWindowController.showDialog(this, new SuggestedWIPReport("",pn,br), true);
	}

	private void history() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		String br = table.getValueAt(table.getSelectedRow(), 0).toString();
		// The ledger opens only for a branch the user is authorized for; otherwise an
		// authorization error is shown.
		if(BranchTerritoryList.isBranchAuthorized(br)){
			EclipseWindowController.createWindow(this, new InventoryHistoryLedger(pn,"",br));
		}
		else{
			EclipseOptionPane.showAuthorizationError(this);
		}
	}

	private void future() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		String br = table.getValueAt(table.getSelectedRow(), 0).toString();
		if(BranchTerritoryList.isBranchAuthorized(br)){
			EclipseWindowController.createWindow(this, new ProductFutureLedger(pn,br));
		}
		else{
			EclipseOptionPane.showAuthorizationError(this);
		}
	}

	/**
	 * Opens inventory maintenance for the selected row's product without any branch check.
	 */
	private void invMaint() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		EclipseWindowController.createWindow(this, new PrimaryInventoryMaint(pn));
	}

	private void invInq() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		EclipseWindowController.createWindow(this, new InventoryInquiry(pn, false));
	}

	private void prodMaint() {
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		EclipseWindowController.createWindow(this, new ProductMaint(pn));
	}

	/**
	 * get the open work order queue list
	 */
	private void getWorkOrderList() {
		// Looks up work orders for the selected row's product and branch through ITEM.WIP.GET; the
		// third argument is a two-value list.
		String pn = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		String br = table.getValueAt(table.getSelectedRow(), 0).toString();
		// get the work order list
		  
		try{
			EclipseSubroutine subr = new EclipseSubroutine("ITEM.WIP.GET", 4);
		
			subr.setArg(1, pn);
			subr.setArg(2, br);
			subr.setArg(3, "O\u00FDI");
			  
			subr.call();
		
			// The list comes back in argument 0; an empty list shows a "no open orders" message.
			woList = new EDynArray(subr.getArg(0));
		
			if(!woList.equals("")) return;
			else EclipseOptionPane.showErrorMessage("noOrders", this, "No open incoming Work Orders for this item.");
		}
		catch(Exception ex){
			// Exceptions are only printed.
			ex.printStackTrace();
		}
	}

	/**
	 * Display the Open Work Order list for a Product
	 */
	private void displayOpenWorkOrders() {
		// Passes the full ADDL_DATA string, not just the product id, to the detail dialog, which
		// opens only if getWorkOrderList found orders.
		String id = table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString();
		getWorkOrderList();
		if(!woList.equals("")){
			SuggestedOpenWorkOrdersDetail openWorkOrderDetail = new SuggestedOpenWorkOrdersDetail(id, woList);
			EclipseWindowController.showDialog(this, openWorkOrderDetail, true);
		}
	}


	/**
	 * Converts the selected suggestions into work orders
	 * @param suggStartDate boolean
	 */
	private void convert(boolean suggStartDate){
		EDynArray ids = new EDynArray();
		String convType = "";
		String promptBR = "";
		String errMsg = "";
		String newIds = "";
		recostOvrds = true;
		
		for(int i = 0; i < table.getSelectedRowCount(); i++){
			// Each selected row becomes one attribute: value 1 is its ADDL_DATA and, for
			// convert(true), value 2 is its start date from column 7; three selected rows give
			// attributes 1 to 3.
			ids.append(i + 1, 1, table.getAdditionalData("ADDL_DATA", table.getSelectedRows()[i]).toString());
			if(suggStartDate) ids.append(i + 1, 2, table.getValueAtAbsolute(table.getSelectedRows()[i], 7));
		}
		
		// An empty answer cancels; an answer beginning with S becomes "S" and any other becomes
		// "T".
		convType = EclipseOptionPane.showInputDialog("convType", this, "Convert Short or Total Line", new InputField("conType", new Validation("D:,S - Short,T - Total", "MCU"), 35, true)).toString();
		if (convType.equals("")){
			return;
		}
		else if(convType.charAt(0) == 'S') {
			convType = "S";
		}
		else {
			convType = "T";
		}
		
		if(isCtrlOk){
			BranchInputField brField = new BranchInputField("Branch", 20, false, false, false);
			
			// The branch prompt defaults to the branch ID of the first selected row; an empty
			// answer cancels the conversion.
			int dfltRow = table.getSelectedRows()[0];
			String br = table.getIDValueAtAbsolute(dfltRow, 0);
			brField.setValue(br);			
			promptBR = EclipseOptionPane.showInputDialog("promptBR", this, "Branch", brField).toString(1, 1);
			
			if (promptBR.isEmpty()){		
				return;
			}
		}
		
		try {
			// Checks each product's WIP template for overrides and prompts once at the first hit:
			// Yes keeps recosting and stops checking, No turns it off, Cancel abandons the
			// conversion; with no overrides there is no prompt.
			for(int i=1; i<= ids.dcount(); i++){
				String pn = Tools.field(ids.get(i).toString(),'~', 2);
				Product prod = new Product(pn);
				String woid = prod.getField(Product.WIP_ORDER);
				OESubroutine sub = new OESubroutine(woid, "CHECK.ORDER.OVRDS", 1);
				sub.call();
				boolean ovrdFound = Tools.uniBoolean(sub.getArg(0));
				if(ovrdFound){
					int retVal = EclipseOptionPane.showYesNoCancelDialog("recost", this, "Recost Overrides?");
					if (retVal == EclipseOptionPane.NO_OPTION){
						recostOvrds = false;
						break;
					}
					else if (retVal == EclipseOptionPane.CANCEL_OPTION) return;
					else break;
				}
			}
		}
		catch(Exception ex){
			// A failed check is printed and conversion still goes ahead.
			ex.printStackTrace();
		}
		
		try {
			EDynArray msgInfo = new EDynArray();
			EDynArray convInfo = new EDynArray();
			convInfo.set(1, convType);
			convInfo.set(2, this.recostOvrds);
			// Arguments: 0 the rows, 1 conversion type and recost flag, 2 branch, 3 created ids, 4
			// error text, 5 message state; each pass feeds back 2, 3 and 5 from the previous call
			// so the routine resumes where it stopped.
			EclipseSubroutine subr = new EclipseSubroutine("SUG.WIP.CONV", 6);
			subr.setArg(0, ids);
			subr.setArg(1, convInfo);
			Boolean retry = false;
			do
			{
				retry = false;
				subr.setArg(2, promptBR);
				subr.setArg(3, newIds);
				subr.setArg(5, msgInfo);
				subr.call();
				promptBR = subr.getArg(2);
				newIds = subr.getArg(3);
				errMsg = subr.getArg(4);
				msgInfo = new EDynArray(subr.getArg(5));
				// An error ends the method at once, so the closing update() does not run.
				if(!errMsg.equals(""))	
				{
					EclipseOptionPane.showErrorMessage("printError", this, errMsg);
					return;
				}
				else if(!msgInfo.toString(4).isEmpty())
				{
					String msgTitle =getTitle();
					if(!msgInfo.toString(5).isEmpty())
					{
						msgTitle += " - " + msgInfo.toString(5);
					}
					String msg = msgInfo.get(4).raiseString(1);
					msgInfo.set(4, "");
					EclipseOptionPane.showErrorMessage("purgeError", this, msg, msgTitle);
					int line = msgInfo.get(1).toInt() + 1;
					if(line <= ids.dcount())
					{
						msgInfo.set(1,line);
						retry = true;
					}
				}
				else if(!msgInfo.toString(2).isEmpty())
				{
					String msgTitle = getTitle();
					if(!msgInfo.toString(5).isEmpty())
					{
						msgTitle += " - " + msgInfo.toString(5);
					}
					String msg = msgInfo.get(2).raiseString(1);
					msgInfo.set(2, "");
					int retVal = EclipseOptionPane.showConfirmDialog("discontinued", this, msg + "\n\nDo you want to continue?", msgTitle, EclipseOptionPane.YES_NO_CANCEL_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if(retVal == EclipseOptionPane.YES_OPTION)
					{
						// continue with the current line
						msgInfo.set(3,"1");
						retry = true;
					}
					else if(retVal == EclipseOptionPane.NO_OPTION)
					{
						// skip to the next line
						int line = msgInfo.get(1).toInt() + 1;
						if(line <= ids.dcount())
						{
							msgInfo.set(1,line);
							retry = true;
						}
					}
				}
			} while (retry);
			
			// Created ids are separated by attribute marks; when Tools.dcount counts more than one
			// they are listed in a message, otherwise the single order opens in a modal
			// WorkOrderEntry.
			if(!newIds.equals("")){
				int wCnt = Tools.dcount(newIds, '\u00FE');
				if (wCnt > 1) {
					String woids = newIds.replace('\u00FE', '\n');
					String msg = "The following work orders were created:\n";
					msg += woids;
					EclipseOptionPane.showMessageDialog("multipleWOIDS", this, msg, "Multiple Work Orders Created", EclipseOptionPane.INFORMATION_MESSAGE);
				}
				else 
				{
					WorkOrderEntry wip = new WorkOrderEntry(newIds.toString(), false);
					EclipseWindowController.showDialog(this, wip, true, true);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reruns the search so converted suggestions are refreshed; the early returns above skip
		// it.
		update();
	}
	


	/**
	 * Display / Edit the template 
	 * @param viewOnly boolean
	 */
	private void viewEditTemplate(boolean viewOnly) {
		// Opens the product's WIP template order; if the product has no template nothing happens.
		String prdID = Tools.field(table.getAdditionalData("ADDL_DATA", table.getSelectedRow()).toString(), "~" , 2);
		Product prd = new Product(prdID);
		
		if(!prd.getField(Product.WIP_ORDER).equals("")){
			EclipseWindowController.createWindow(this, 
				new WorkOrderEntry(prd.getField(Product.WIP_ORDER).toString(), viewOnly));
		}
	}
	
	
/*
 * FrameListener interface
 */
	
	
	/**
	 * set the initial field values and, for widgets, start the search
	 */
	public void frameOpened(EclipseFrameEvent e) {
		
		// Without parameters the type defaults to Normal and the buyer to the current user, and no
		// search starts.
		if (param == null)
		{				
			typeField.setValue("Normal");
			buyerField.setValue(EclipseSession.getUserID());
		}					
		else 
		{
			// A display branch of ALL is used as is; otherwise the comma-separated ship branches
			// become value-mark-separated selected branches.
			if(param.getNonNullParamValue("display branch").equals("ALL"))
				branchField.setValue( new EDynArray(param.getNonNullParamValue("display branch")));
			else
				branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch").replace(',', '\u00FD')));
			
			buyerField.setValue(param.getNonNullParamValue("buyer"));
			typeField.setValue(param.getNonNullParamValue("type"));			
			
			rankNumber = param.getNonNullParamValue("rank number");
			rankType = param.getNonNullParamValue("rank");
			minimumHits = param.getNonNullParamValue("min hits");			
			
			// Runs after every field and rank value is set, since getPassedData reads them.
			update();
		}
		
		// Menus follow whether the table has rows at this point.
		if(table.getRowCount() > 0)
			setMenusEnabled(true);
		else
			setMenusEnabled(false);
		
	}
	
	
	
	/**
	 * filter a new listing
	 */
	private void update() {
		// A search needs a branch; with none the user is told and focus returns to the branch
		// field.
		if(branchField.getID().equals("")){
			EclipseOptionPane.showErrorMessage("branchRequired", this, "Branch Required");
			branchField.requestFocus();
			return;
		}

		setMenusEnabled(true);	
		// Clears earlier rows before the new search adds rows through itemFound.
		table.setData(new EDynArray(""));		
		// The same argument list goes to both the select and the filter subroutine.
		searchDialog.startSearch("QUEUE.SELECT.SWIP", getPassedData(), "QUEUE.FILTER.SWIP", getPassedData(), "", "");
		
	}

	/**
	 * Creates the arguments that are passed to the initial and filter subroutines
	 * @return EDynArray
	 */
	private EDynArray getPassedData() {
		// Positions 1 to 6 are type, buyer, branch, minimum hits, rank number and rank type.
		EDynArray u = new EDynArray("");

		u.set(1, typeField.getID()); // type
		u.set(2, buyerField.getID()); // buyer
		u.set(3, branchField.getID()); // ALL / ship branch  
		u.set(4, minimumHits); // min hits
		u.set(5, rankNumber); // rank number
		u.set(6, rankType); // rank type

		return u;
	}
	
	/**
	 * Adds the found row to the table and stores its additional data
	 * @see com.obnedor.calltracking.SearchListener#itemFound()
	 */

	public void itemFound(Object source, String id, String data) {
		// Value 1 of the first attribute, raised, is the row's cell values; value 2, raised, is
		// its ADDL_DATA string.
		EDynArray temp = new EDynArray(id);
		EDynArray tableData = temp.get(1,1).raise(1);
		String addlData = temp.get(1,2).raise(1).toString();
		table.addRow(tableData);
		// The row is added first so the new count minus one is its index: with 3 rows, the new row
		// is index 3.
		int row = table.getRowCount();
		table.setAdditionalData("ADDL_DATA", addlData, row-1);
	}
	
			
	/* (non-Javadoc)
	 * @see com.obnedor.calltracking.SearchListener#searchEnded()
	 */
	public void searchEnded(Object source) {
		// With rows, any saved sort is restored and cell (0, 1) is selected so the row actions
		// have a selection.
		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			if(table.hasSavedSort()) table.setSavedTableSort();
			table.requestFocus();
			table.selectCellAt(0, 1);
		}
		else {
			// With no rows the user is told, and the menus are disabled except Exit.
			EclipseOptionPane.showMessageDialog("No Orders Found", this, 
					"No Orders found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
			setMenusEnabled(false);
		}
	}
	
	

/*
 * Dialogs
 */
	/**
	 * This is the dialog that is used to get the rank number, rank and minimum hits. 
	 * Commas entered in Rank are turned into value marks.
	 */
	private class 	QueueSelectDialog extends ContentPane implements InputChangeListener {
		/**
		 * Edits the outer rankNumber, rankType and minimumHits, which the pane sends with its next
		 * search.
		 */
		private NumberInput rank_num;
		private InputField rank;
		private NumberInput min_hits;
		
		/**
		 * Default constructor
		 */
		public QueueSelectDialog(){ 
			super();
		}	
		
		public void initContent()
		{
			rank_num = new NumberInput("rank_num"); 
			// Each field starts with the outer value, so earlier entries reappear when the dialog
			// is reopened.
			rank_num.setValue(rankNumber);
			rank_num.addInputChangeListener(this);
			
			// Accepts free text in upper case; commas are turned into value marks on OK.
			rank = new InputField("rank_input",new Validation("", "MCU"), -1, true );
			rank.setValue(rankType);
	
			min_hits = new NumberInput("min_hits");
			min_hits.setValue(minimumHits);
			
			rank_num.setPreferredWidth(15);
			
			InputPanel p = new InputPanel();
			p.add("Rank Number ",rank_num);
			p.add("Rank        ",rank);
			p.add("Minimum Hits", min_hits);
			
			EButton ok = new EButton("ok_button","OK");
			ok.setMnemonic('O');
			
			EButton cancel = new EButton("cancel_button","Cancel");
			cancel.setMnemonic('C');
			cancel.addActionListener(this);
			
			ok.addActionListener( this);
			
			JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5,5));
			p1.add(ok);
			p1.add(cancel);
			
			setLayout(new BorderLayout());
			add(p, BorderLayout.CENTER);		
			add(p1, BorderLayout.SOUTH);	
		}
		
		private void showErr()
		{
			EclipseOptionPane.showErrorMessage("showErr",this, "Value must be greater than 0 and less than 7");
		}
		
		public void inputValueChanged(InputChangeEvent e) {
		
			// Values above 6 are flagged as soon as they are entered, but the value stays; OK
			// rejects it again.
			if(e.getSource().equals(rank_num) && Tools.uniInt(e.getNewID()) > 6){
				showErr();
				rank_num.requestFocus();
			}				
		}
		
		/* (non-Javadoc)
		 * @see com.obnedor.ContentPane#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// The superclass handles the event first, then OK and Cancel are checked.
			super.actionPerformed(e);
			if (e.getActionCommand().equals("OK")){
				if(Tools.uniInt(rank_num.getID()) > 6){
					showErr();
					return;
				}

				// Writes back to the outer pane's fields only after the rank number passes the
				// check.
				rankNumber = rank_num.getID();
				rankType = rank.getID().replace(',', '\u00FD');
				minimumHits = min_hits.getID();
				
				// Marks the dialog as accepted before closing.
				setReturnValue("OK");
				closeWindow();
			}
			// Cancel closes without changing the outer values.
			if (e.getActionCommand().equals("Cancel")){
				closeWindow();
			}			
		}
		
		
		/* (non-Javadoc)
		 * @see com.obnedor.ContentPane#getTitle()
		 */
		public String getTitle() {
			// The title text shown for the criteria dialog.
			return "Suggested PO Queue Select Criteria";
		}
		
	}
}
