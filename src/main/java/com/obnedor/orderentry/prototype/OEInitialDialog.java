/*
 * Runs the initial order-entry screen. The user sets header values (sales source, price branch,
 * required date), searches for a customer, and then picks a bill-to, a ship-to and optionally a
 * recent order. From there the user opens an existing order, or creates a new order or bid, in a
 * separate OrderEntry window. Each lookup fills the shared OEInitialValue and sends it to
 * OEInitialTools.callJavaOESelectEntity, and the result loads the next table. Table events come
 * back through oeInitialSelected and stateChanged, which chain the lookups, move focus and refresh
 * the buttons and counts. The components built by initContent must exist before frameOpened or any
 * handler runs.
 */
package com.obnedor.orderentry.prototype;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.ViewUserHistory;
import com.obnedor.files.Initials;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A UI Design prototype for the Initial Order Entry screen.
 */
public class OEInitialDialog extends ContentPane 
	implements ActionListener, InputChangeListener, ChangeListener, ListSelectionListener, OEInitialSelectionListener{
	
	/**
	 * CANCEL_OPTION is also the action command that closes the window, and it is the value
	 * getReturnValue reports.
	 */
	public static final String OK_OPTION = "OK";    
	public static final String CANCEL_OPTION = "Cancel";
	public static final String CLOSE_OPTION = "Close";
	private OEInitialsButtonPanel buttonPanel;	
	private RecentActivityTable recentTable;
	private CustomerTable customerTable;
	private ShipToTable shipToTable;
	private InitialHeaderInfo headerInfo;
	private OrderEntityFieldPanel customerFieldPanel;  
	
	/**
	 * One request object is reused by every lookup. doSearch resets its bill-to, ship-to and oid,
	 * findShipto sets billTo, and findRecentActivities sets shipTo and overwrites searchText.
	 */
	private OEInitialValue initialValue = new OEInitialValue();
	/**
	 * Refreshed by doSearch and findShipto from each result. An empty value means no lead-time
	 * offset is applied to dates.
	 */
	private String leadTime = ""; // store ship to's leadtime
	private String mode;
	private EDynArray glSalesSource = new EDynArray();
	/**
	 * Stays null until defaultRequiredDate reads the price branch's control record. It is then
	 * compared with the three codes below.
	 */
	private String promptForRequiredDate = null;
	private static final String alwaysPromptForRequiredDate = "Y";  // Default  - Prompt with user id default.
    private static final String autoPopulateRequriedDate     = "N";  // Auto populate and do not prompt.
    private static final String autoPopulateAndWaitRequiredDate     = "D";  // Auto populate with user default and populate Shipdate and wait for user to accept.
    
    //Flag for pricing
    protected boolean repromptPrice = false; 
    protected OrderEntry orderEntry;
    protected boolean noSalesSource = false;
    /**
     * Fetched from ToolsDateTime.getHostDate on first need and reused by every later date check in
     * this class.
     */
    protected String host_date = null;
    /**
     * Set true when a required date is accepted or defaulted. calculateShipDate shows the
     * lead-time message only while it is true and then clears it, so the message appears once per
     * date change.
     */
    protected boolean lead_time_warning = true;
    
    // PANEL AND PANEL CONTAINERS
    protected JPanel extraInfoPanel;
    
    protected OneTouchExpandablePanel headerExpand;
    protected OneTouchExpandablePanel billToExpand;
    protected OneTouchExpandablePanel shiptoExpand;
    protected OneTouchExpandablePanel recentExpand;
    protected OneTouchExpandablePanel searchResultExpand;
    
    /**
     * doSearch sets -1. oeInitialSelected compares the value with the REQUEST_ constants below to
     * decide where focus goes after a ship-to selection event.
     */
    private int requestField = 0; //0: request focus after selecting customerField, 1: after customerField, 2: after shipTo table, 3:after recentTable
    
    public static final int REQUEST_CUSTOMER_TABLE = 0;
    public static final int REQUEST_SHIP_TO_TABLE = 1;
	public static final int REQUEST_RECENT_TABLE = 2;
    
	/**
	 * The mode is copied into initialValue so every lookup carries it. With this constructor
	 * glSalesSource stays an empty array and orderEntry stays null.
	 */
	public OEInitialDialog(String mode){
		super("Initial Order Entry");
		this.mode = mode; 
		initialValue.mode = mode;
	}

    /**
     * glSalesSource is later handed to InitialHeaderInfo in initComponents.
     */
    public OEInitialDialog(String mode, boolean postEntry, EDynArray glSalesSource, OrderEntry orderEntry){
    	super("Initial Order Entry");
    	this.mode = mode; 
    	this.glSalesSource = glSalesSource;
    	this.orderEntry = orderEntry;
    	initialValue.mode = mode;
    }

	/**
	 * Checks the user's authorized sales sources against the GL.SALES.TYPE control record. For
	 * user sources A and B where only B is in the control list, valid_source becomes true and A
	 * lands in invalid_source_names. One valid source is enough to pass.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		// Tooltips stay visible indefinitely while this frame is open; frameClosed sets the delay
		// back to 4000 ms.
		ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE);
		EDynArray gl_sources = Tools.readControlRecord("GL.SALES.TYPE");
		boolean valid_source = false;
    	
    	// A missing control record is treated as an empty list, so no user source can match it.
    	if (gl_sources == null)
    		gl_sources = new EDynArray();
    	
    	EDynArray sources  = UserInformation.getField(Initials.AUTH_SALE_SOURCES);
    	
    	EDynArray invalid_source_names = new EDynArray("");
    	int n = 1;
    	// Multivalue positions are 1-based, so the loop runs from 1 through dcount inclusive.
    	for (int i = 1; i < sources.dcount(1) + 1; i++){
    		if (Tools.locate(sources.get(1, i, 1), gl_sources, 1, 0) > 0){
    			valid_source = true;
    		}else{
    			invalid_source_names.set(1, n, sources.get(1, i, 1));
    			n++;
    		}
    	}
    	
    	// A preset sales source that is not among the user's authorized ones closes the window at
    	// once.
    	if (!headerInfo.getSalesSource().equals("")){
    		if (Tools.locate(headerInfo.getSalesSource(), sources, 1, 0) < 1){
    			EclipseOptionPane.showErrorMessage("NoAuthSalesSources", this, "Not Authorized for Sales Source : " + headerInfo.getSalesSource());
    			closeWindow();
    			return;
    		}
    	}
    	
    	// The error needs both conditions: the user has sources, and none of them is in the
    	// control list. A user with no sources passes this check.
    	if (sources.dcount() > 0 && !valid_source){
    		EclipseOptionPane.showErrorMessage("InvalidSalesSources", this, "Invalid Sales Source : " + Tools.replace(invalid_source_names, "\u00fd", ", "));
    		closeWindow();
    	}
    	
    	boolean no_user_ss = UserInformation.getField(Initials.AUTH_SALE_SOURCES).toString().trim().equals("");
    	boolean no_sales_source = gl_sources.toString().trim().equals("") || no_user_ss;
    	
    	// The sales source field is enabled only when no source is preset and both the control
    	// list and the user's list are non-empty.
    	if (headerInfo.getSalesSource().equals("") && !no_sales_source){
    		headerInfo.getSalesSourceField().setEnabled(true);	
    	}

		defaultFocus();
	}

	/**
	 * Focus priority: first, an editable required header field that is empty. Next, the
	 * required-date field under policy D. Otherwise the header collapses and the customer search
	 * field takes focus.
	 */
	private void defaultFocus(){
		InputField headerField = headerInfo.getRequiredButEmptyField();

		if (headerField != null && headerField.isEditable()){
			headerField.requestFocus();
		}else if( promptForRequiredDate != null && promptForRequiredDate.equals( autoPopulateAndWaitRequiredDate ) ) {
           	headerInfo.getRequireDateField().requestFocus();
        }else{
        	headerExpand.setExpand(false);
            customerFieldPanel.getCustomerField().requestFocus();
        }		
	}
    /**
     * Price branch and required date fields call
     * the input valued changed method.
     */
	public void inputValueChanged(InputChangeEvent e) {
		// A price branch change reloads that branch's required-date policy, and with it the
		// default dates, using the new branch id.
		Object source = e.getSource();
		
		if (source.equals(headerInfo.getRequireDateField())){
			doRequireDate();
		}else if (source.equals(headerInfo.getPriceBranchInput())){
			defaultRequiredDate(e.getNewID());
		}		
		
	}
	
	public void frameClosed(EclipseFrameEvent e) { 
		ToolTipManager.sharedInstance().setDismissDelay(4000);
	}
	

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("DoSearch")){
			doSearch();		
		}else if (e.getActionCommand().equals(CANCEL_OPTION)) {
			closeWindow();
		}else if(e.getActionCommand().startsWith("Open Selected")){
			// Any command that starts with "Open Selected" but is not exactly that string opens
			// the order and keeps the dialog's data.
			boolean noClear = !e.getActionCommand().equals("Open Selected");
			int row = recentTable.getSelectedTable().getSelectedRow();
			if (row >= 0){
				// The order id is the selected row's first ID value, cut at the first dot.
				String orderID = Tools.field(recentTable.getSelectedTable().getIDValueAt(row, 0), ".", 1);				
				openOrder(orderID, noClear);
			}
		}else if(e.getActionCommand().equals("New Order") || e.getActionCommand().equals("New Bid")){
			String mess = null;
			// Dates are validated and the ship date recomputed only when either date is empty.
			// With both filled, mess stays null and creation goes ahead. The dialog is cleared in
			// either case.
			if (headerInfo.getShipDate().equals("") || headerInfo.getRequiredDate().equals("")){
				mess = checkRequiredDate(true, true);
				calculateShipDate();
			}
			if (mess == null || mess.equals("")){
				createNewOrder(e.getActionCommand().equals("New Bid"));
			}
			clearData();
		}else if(e.getActionCommand().equals("Show Orders")){
			findRecentActivities();
			recentTable.getSelectedTable().requestFocus();
		}
	}
	
	
	/**
	 * Requires both a bill-to and a ship-to, and refuses a ship date in a closed G/L period. It
	 * then packs the header values into NewInitialOrderValue and opens an OrderEntry window owned
	 * by this dialog.
	 */
	private void createNewOrder(boolean isBid){
		String billTo = customerTable.getSelectedBT();
		String shipTo = shipToTable.getSelectedShipTo();

		if (billTo.equals("") || shipTo.equals("")) {
			EclipseOptionPane.showErrorMessage("id", this, "Cannot Create Order. Bill-To or Ship-To is missing. Please reselect!");
			return;
		}  
		if (isShipDateInClosedGLPeriod()) {
			String msg = "Ship Date is in a Closed G/L Accounting Period.";
			EclipseOptionPane.showErrorMessage("ShipClosedGLPeriod", this, msg);
			return;
		}
		
		NewInitialOrderValue val = new NewInitialOrderValue();
		val.setBillTo(billTo);
		val.setShipTo(shipTo);
		val.setBid(isBid);
		val.setShipDate(headerInfo.getShipDate());
		val.setRequireDate(headerInfo.getRequiredDate());
		val.setMode(mode);
		val.setPriceBranch(headerInfo.getPriceBranch());
		val.setGlSource(headerInfo.getSalesSource());
	 
		OrderEntry oe = new OrderEntry(val);
		EclipseWindowController.createWindow(this, oe);
 				
	}

	/**
	 * The order type comes from the first letter of mode. Dates are compared as integers, so a
	 * ship date equal to the close date (for example 100 against 100) already counts as closed. An
	 * empty ship date or a null close date gives false.
	 */
	private boolean isShipDateInClosedGLPeriod(){
    	int orderType = GLAuto.getGLAutoType(mode.charAt(0));
    	String shipDate = headerInfo.getShipDate();
    	String glCloseDate = GLAuto.getGLCloseDate(orderType);
    	
		if (shipDate != null && !shipDate.equals("") && glCloseDate != null && Tools.uniInt(shipDate) <= Tools.uniInt(glCloseDate)) {
    		return true;
    	}else {
    		return false;
    	}
		
	}

	private void openOrder(String orderID, boolean noClear){
		
		// For an id like 1234-2.1, keeping the part before the first dot and then before the first
		// dash leaves 1234.
		orderID = Tools.field(orderID, ".", 1);	// Take off lot number.
		orderID = Tools.field(orderID, "-", 1);//take tracking dash off
		OrderEntry oe = new OrderEntry(mode, orderID);
		
		oe.setPromptForLocation(false);
		
		EclipseWindowController.createWindow(this, oe);
		if (!noClear) {
			clearData();
		}
	}

	/**
	 * For each row's first column, finds the first case-insensitive match of the search text and
	 * wraps it in a red HTML font tag, keeping the original casing. For example, "Acme Supply"
	 * searched with "sup" becomes <html>Acme <font color=red>Sup</font>ply. Rows without a match
	 * are left as they are.
	 */
	private void createHTMLMatchedData(EDynArray data, String searchText){
		int ct = data.dcount();
		for (int i = 1; i <= ct; i++) {
			String valNormal = data.toString(i, 1);
			String val = data.toString(i, 1).toUpperCase();
			int textCount = searchText.length();
			int firstIndex = val.indexOf(searchText.toUpperCase());
			if (firstIndex >= 0){
				String begin = valNormal.substring(0, firstIndex);
				String textFound = valNormal.substring(firstIndex, firstIndex + textCount);
				String end = valNormal.substring(firstIndex + textCount);
				
				val = "<html>" + begin + "<font color=red>" + textFound + "</font>" + end;
				data.set(i, 1, val);
			}
		}
	}		
	
	private void doSearch(){
		recentTable.clearData();
		customerTable.clearData();
		shipToTable.clearData();
		// Set to -1 so the focus logic in oeInitialSelected does not act on a selection made
		// before this search.
		requestField = -1;
		
		String text = customerFieldPanel.getSearchText();
		
		// The text ".." reopens the last order id kept under SALES.LAST.ID. If none is stored, the
		// search runs with ".." as ordinary text.
		if (text.equals("..")) {//pull last entity retrieved
			String orderId = (String) StaticDataManager.getData("SALES.LAST.ID");
			if (orderId != null && !orderId.equals("")) {
				customerFieldPanel.setSearchText(orderId);
				openOrder(orderId, false);
				return;
			}
		}
		
		// Bill-to, ship-to and oid are blanked so the lookup is a fresh customer search. It keeps
		// the current price branch and the open customer tab.
		initialValue.searchText = text;
		initialValue.billTo = "";
		initialValue.shipTo = "";
		initialValue.oid = ""; 
		
		initialValue.priceBranch = headerInfo.getPriceBranch();
		initialValue.cusMode = customerTable.getSelectedIndex();
		
		try{

			OEInitialResults result = OEInitialTools.callJavaOESelectEntity(initialValue);
			
			// When the lookup resolves straight to an order id, that order opens and the dialog is
			// cleared.
			if (!result.getOid().equals("")){
				String oid = Tools.field(result.getOid(), ".", 1);
				if (!oid.equals("")){
					openOrder(oid, false);
					return;
				}
			}

			// A leading "#" runs a P/O search. Matches appear in a modal MenuTableDialog with the
			// text after "#" highlighted, and a chosen order opens with the dialog data kept. The
			// customer tables are left empty either way.
			if (initialValue.searchText.startsWith("#")){
				
				if (result.getTableData().dcount() > 0){
					
					EDynArray tblData = result.getTableData();
					createHTMLMatchedData(tblData, initialValue.searchText.substring(1));
					
	System.out.println("substring = " + initialValue.searchText.substring(1));

					MenuTableDialog d = new MenuTableDialog(       this, 
																   result.getTableHeadings().lower(1), 
																   tblData.lower(1),  
																   result.getTableIDs().lower(1));
							
							d.setTitle("Order P/O # Search Results");
							d.showDialog();
							String oid = d.getSelectedID();
							if (!oid.equals("")){
								openOrder(oid, true);
								return;
							}
					
				}
				
				return;
			}
				
			// Values above 2 fall back to tab 0, so the rows load into one of tabs 0 to 2. The
			// selected tab then switches to match.
			int cusMode = Tools.uniInt(result.getCusMode());
			
			if (cusMode > 2){
				cusMode = 0;
			}
			
			if (cusMode >= 0 && cusMode < 3){
				EDynArray data = result.getTableData();
				createHTMLMatchedData(data, initialValue.searchText);
				// Bill-to ids are stored next to the rows under the BILLTOS key.
				customerTable.getTable(cusMode).setData(data, true, new String[]{"BILLTOS"}, new EDynArray[]{result.getTableIDs()});
				
				customerTable.setSelectedIndex(cusMode);
				leadTime = result.getStLeadTime();
			}
			
			if (customerTable.getTable(cusMode).getRowCount() <= 0){
				customerFieldPanel.getCustomerField().requestFocus();
			}
		
		}catch (Exception ex){
						Logger.getLogger(this.getClass().getName()).error("Can't select customer", ex);
		}finally{
			if (customerTable.getTable(customerTable.getSelectedIndex()).getRowCount() > 0){
				customerTable.getTable(customerTable.getSelectedIndex()).requestFocus();
			}else{
				customerFieldPanel.getCustomerField().requestFocus();
			}	
		}
	
	}

	/**
	 * Components are built first because layOutComponents places them into its panels.
	 */
	public void initContent() {
		initComponents();
		setBorder(new EmptyBorder(10, 10, 10, 10)); 
		layOutComponents();
	}
	
	/**
	 * The collapsible header sits above the customer field at the top. The centre nests a
	 * bill-to/ship-to split (resize weight 0.5) over recent activities (0.75 to the upper part)
	 * inside a collapsible search-result panel with the buttons below.
	 */
	private void layOutComponents(){
		setLayout(new BorderLayout());
		
		JPanel top = new JPanel(new BorderLayout());
		headerExpand = new OneTouchExpandablePanel(headerInfo, "Initial Order Information");
		
		BorderComponentPanel bcp = headerExpand.getBorderPanel();
		
		top.add(bcp, BorderLayout.NORTH);
		top.add(customerFieldPanel, BorderLayout.SOUTH);
		
        
		billToExpand = new OneTouchExpandablePanel(customerTable, "Bill-To Customer Information", false);
    	shiptoExpand = new OneTouchExpandablePanel(shipToTable.getShipToTable().getScrollContainer(), "Ship-To Customer Information", false);
    	recentExpand = new OneTouchExpandablePanel(recentTable, "Recent Activities", false, true);
    	
    	JSplitPane topSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, billToExpand.getBorderPanel(), shiptoExpand.getBorderPanel());
    	topSplit.setDividerSize(5);
    	topSplit.setResizeWeight(0.5);
    	
    	JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, topSplit, recentExpand.getBorderPanel());
    	center.setDividerSize(5);
    	center.setResizeWeight(.75);
		
		add(top, BorderLayout.NORTH);

		extraInfoPanel = new JPanel(new BorderLayout());
		extraInfoPanel.add(center, BorderLayout.CENTER);
		extraInfoPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		searchResultExpand = new OneTouchExpandablePanel(extraInfoPanel, "Customer Search Result", true);
		
		add(searchResultExpand.getBorderPanel(), BorderLayout.CENTER);
		
		// Button events from the recent-activities panel arrive in actionPerformed.
		recentExpand.addButtonActionListener(this);
	}		
	
	/**
	 * Registers this dialog as a listener on each component. registerF10Action needs
	 * customerFieldPanel, and defaultRequiredDate needs headerInfo, so both run only after those
	 * are created.
	 */
	private void initComponents() {
		customerFieldPanel = new OrderEntityFieldPanel(mode);

		customerFieldPanel.addActionListener(this);
		headerInfo = new InitialHeaderInfo(mode, glSalesSource);
		headerInfo.addInputChangeListener(this);
		customerTable = new CustomerTable(mode);
		customerTable.addOEInitialSelectionListener(this);
		customerTable.addChangeListener(this);
		
		recentTable = new RecentActivityTable(mode);
		recentTable.addChangeListener(this);
		recentTable.addOEInitialSelectionListener(this);		

		shipToTable = new ShipToTable(mode); 
		shipToTable.addOEInitialSelectionListener(this);
		buttonPanel = new OEInitialsButtonPanel(this);
		
		registerF10Action();
		
		recentTable.addOpenOrderItem(this);

		// Applies the preset price branch's required-date policy before any user edit.
		if	(!headerInfo.getPriceBranch().equals("")){
			defaultRequiredDate(headerInfo.getPriceBranch());
		}
	}	

	
	/**
	 * Clears the ship-to and recent tables and looks up the ship-tos of the selected bill-to with
	 * an empty ship-to. It then loads them with their ids under SHIPTOS and takes billTo and
	 * leadTime from the result. On failure the error is only logged and the tables stay empty.
	 */
	private void findShipto(){

		try{
			shipToTable.clearData();
			recentTable.clearData();
			
			String bt = customerTable.getSelectedBT();
			initialValue.billTo = bt;
			initialValue.shipTo = "";
			
			OEInitialResults result = OEInitialTools.callJavaOESelectEntity(initialValue);
			shipToTable.getShipToTable().setData(result.getTableData(), true, new String[]{"SHIPTOS"}, new EDynArray[]{result.getTableIDs()});
			
			initialValue.billTo = result.getBillTo();
			leadTime = result.getStLeadTime();
			
			
		}catch (Exception ex){
			Logger.getLogger(this.getClass().getName()).error("unable to select ship to ", ex, null);
		}
		
	}
	
	/**
	 * Needs a ship-to row selected within range. Without one it returns and leaves the recent
	 * table unchanged.
	 */
	private void findRecentActivities(){
		int row = shipToTable.getShipToTable().getSelectedRow();
		
		if (row >= 0 && row < shipToTable.getShipToTable().getRowCount()){
			String shipto = shipToTable.getShipToTable().getAdditionalData("SHIPTOS", row).toString();
			initialValue.shipTo = shipto;
		}else{
			return;
		}
		
		try{
			// The upper-cased title of the selected recent-activity tab is sent as the search text
			// for this lookup.
			String selected = recentTable.getSelectedTitle().toUpperCase();
			initialValue.searchText = selected;
			
			OEInitialResults result = OEInitialTools.callJavaOESelectEntity(initialValue);
			
			EclipseTable table = recentTable.getSelectedTable();
			
			if(table != null){
				table.setData(result.getTableData(), true, new String[]{"TOOLTIP_DATA"}, new EDynArray[]{result.getTableIDs()});
			}
		}catch(Exception e){
			Logger.getLogger(this.getClass().getName()).error("unable to get recent activities",  e, null);
		}	
		
	}

	
	/**
	 * A change on the customer table reruns the search for its newly selected tab. A change on the
	 * recent table reloads activities and refreshes the buttons and counts.
	 */
	public void stateChanged(ChangeEvent e) {
		Runnable r = new Runnable(){
			public void run(){
				if (e.getSource().equals(customerTable)){
					doSearch();
				}else if (e.getSource().equals(recentTable)){
					findRecentActivities();
					enableButtons();
					updateCountLabel();
				}
			}			
		};
		
		// On the event dispatch thread the work is handed to getTaskManager() instead of running
		// inline; on any other thread it runs directly.
		if (SwingUtilities.isEventDispatchThread()){
			getTaskManager().submitTask(r);
		}else{
			r.run();
		}
	}

	public void valueChanged(ListSelectionEvent e) {
	}
	
	/**
	 * Reports CANCEL_OPTION whatever the user did in the dialog.
	 */
	public String getReturnValue(){
		return CANCEL_OPTION;
	}

	public void oeInitialSelected(OEInitialSelectionEvent e) {
		
		// Customer table, type 3: focus moves to the ship-to table with requestField 1 and no
		// lookup. Any other customer event sets 0, loads the ship-tos and keeps focus on the
		// customer table.
		if (e.getSource().equals(customerTable) && e.getType() == 3){
			shipToTable.getShipToTable().requestFocus();
	    	requestField = 1;
		} else if (e.getSource().equals(customerTable)) {
	    	
	    	requestField = 0;
	    	
			findShipto();
			
			customerTable.getTable(customerTable.getSelectedIndex()).requestFocus();
	    	
		}else if (e.getSource().equals(shipToTable) && e.getType() == 4){
	    	requestField = 2;
			findRecentActivities();
			if (recentTable.getSelectedTable().getRowCount() > 0){
				recentTable.getSelectedTable().requestFocus();
			}
		}else if (e.getSource().equals(shipToTable)  && recentExpand.isAutoOrderShown()){
			findRecentActivities();
			if (requestField == REQUEST_CUSTOMER_TABLE){
				customerTable.getTable(customerTable.getSelectedIndex()).requestFocus();
				requestField = -1;
			} else if (requestField == REQUEST_SHIP_TO_TABLE){
				shipToTable.getShipToTable().requestFocus();
			} else {
				requestField = 1;
			}
		}
		
		enableButtons();
		updateCountLabel();
	}
	
	/**
	 * New Order and New Bid need a bill-to and a selected ship-to row. Open Selected also needs a
	 * selected recent row.
	 */
	private void enableButtons(){
		boolean b = (!customerTable.getSelectedBT().equals("") && shipToTable.getShipToTable().getSelectedRow() >= 0);
		buttonPanel.getNewBid().setEnabled(b);
		buttonPanel.getNewOrder().setEnabled(b);
		
		boolean openSelected = (b && recentTable.getSelectedTable().getSelectedRow() >= 0);
		buttonPanel.getOpenSelected().setEnabled(openSelected);
	}

	private void updateCountLabel(){
		EclipseTable t = customerTable.getTable(customerTable.getSelectedIndex());
		
		// The row shown is the selection index plus one, so no selection in 12 rows reads "(0 of
		// 12)" and the third row reads "(3 of 12)".
		int row = t.getSelectedRow() + 1;
		int count = t.getRowCount();
		
		billToExpand.setCountLabelText("(" + row + " of " + count + ")");
		
		t = shipToTable.getShipToTable();
		row = t.getSelectedRow() + 1;
		count = t.getRowCount();
		
		shiptoExpand.setCountLabelText("(" + row + " of " + count + ")");
		
		t = recentTable.getSelectedTable();
		row = t.getSelectedRow() + 1;
		count = t.getRowCount();
		
		recentExpand.setCountLabelText("(" + row + " of " + count + ")");

	}
	
	/*
	 * Register an action to allow user history to 
	 * be displayed to save typing.
	 */
	private void registerF10Action(){
		// F10 searches with the field's text. When the field is empty, it first opens the user
		// history and then searches the chosen value if one is returned.
		EAction e = new EAction(this){
			public void runAction(ActionEvent e) {
				if (customerFieldPanel.getSearchText() != null && !customerFieldPanel.getSearchText().equals("")){
					doSearch();
				}else{				
						String val = showUserHistory();
						
						if (val != null && !val.equals("")){
							customerFieldPanel.setSearchText(val);
							doSearch();
						}
				}
				
			}
		};
		
		ActionMap map = customerFieldPanel.getCustomerField().getActionMap();
		// The binding applies while focus is on the customer field or any component inside it.
		InputMap imap = customerFieldPanel.getCustomerField().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		map.put("F10_Search", e);
		
		// Fires on F10 press with no modifier keys.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0, false), "F10_Search");
		
	}

	/**
	 * The history type follows mode: T gives 3, P gives 2, any other mode gives 1. A numeric pick
	 * above zero, such as 12345, is returned as ".12345".
	 */
	protected String showUserHistory(){		
		ViewUserHistory history;
		
		int type;

		if (mode.equals("T")) {
			type = 3;
		} else if (mode.equals("P")) {
			type = 2;
		} else {
			type = 1;
		}

		history = new ViewUserHistory(type);
		String s = EclipseWindowController.showDialog(this, history, true);
		
		if (Tools.uniLong(s) > 0){
			s = "." + s;
		}
		
		return s;
	}
	
	
	/**
	 * Header values are cleared before defaultRequiredDate reads the price branch again, so the
	 * branch's date policy is reapplied and focus set as on first opening.
	 */
	protected void clearData(){
		customerFieldPanel.getCustomerField().setValue("");
		recentTable.clearData();
		customerTable.clearData();
		shipToTable.clearData();
		
		initialValue.clearData();
		headerInfo.clearData();
		defaultRequiredDate(headerInfo.getPriceBranch());
		defaultFocus();
	}
	
	private void doRequireDate() {
		// Validates silently and shows its own error, returning focus to the required date. On
		// success it re-arms the lead-time warning and recomputes the ship date.
		String err_msg = checkRequiredDate(false,false);
		
		if (!err_msg.equals("")){
			EclipseOptionPane.showErrorMessage("InitOrderDialog",this,err_msg);
			headerInfo.getRequireDateField().requestFocus();
		} else {
			lead_time_warning = true;
			calculateShipDate();
		}
	}
	
	/**
	 * The ship date is the required date minus the lead time, in day numbers. With required 20020
	 * and lead 5 it is 20015. With required 20010 against host date 20008, 20005 is earlier than
	 * today, so the user is warned once and the ship date becomes the host date. With no lead time
	 * or no required date, the ship date equals the required date.
	 */
	protected void calculateShipDate(){
		String ship_date = "";
		String reqDt = headerInfo.getRequiredDate();

		if ((leadTime == null || leadTime.equals("")) || (reqDt.equals(""))) {
			ship_date = reqDt;
		} else {
			if (host_date == null)
				host_date = ToolsDateTime.getHostDate();

			ship_date = ""+(Tools.uniInt(reqDt) - Tools.uniInt(leadTime));
			
			if (Tools.uniInt(ship_date) < Tools.uniInt(host_date)) {
				ship_date = ToolsDateTime.convertEclipseDate(ship_date);
				
				if (lead_time_warning){
					EclipseOptionPane.showMessageDialog("LeadtimeError",this,"Shipdate of " + ship_date + " required to meet customer's leadtime of " + leadTime + " days -- Set to today.", "", JOptionPane.PLAIN_MESSAGE);
				}
				ship_date = host_date;
			}
		}
		
		headerInfo.setShipDate(ship_date);
				
    	lead_time_warning = false;
	}
	
	/**
	 * Reads the branch's REQ.SHIP.DT control record and takes its first attribute as the policy.
	 * Under N or D both dates become today's host date; under Y or any other value both are
	 * cleared. A missing record is treated as empty.
	 */
	protected void defaultRequiredDate(String prc_br){
		if (prc_br == null || prc_br.equals("")) { return; }
		
		EDynArray controlRecord = Tools.readRecord("CONTROL.BR", "REQ.SHIP.DT~" + prc_br);
		if (controlRecord == null) controlRecord = new EDynArray();
		this.promptForRequiredDate = controlRecord.get(1).toString();
		
		if (promptForRequiredDate != null) {
			String req_date = "";
			if(this.promptForRequiredDate.equals(autoPopulateRequriedDate) || this.promptForRequiredDate.equals(autoPopulateAndWaitRequiredDate)) {
				req_date = ToolsDateTime.getHostDate();
			}
			headerInfo.setRequiredDate(req_date);
			headerInfo.setShipDate(req_date);
			lead_time_warning = true;
		}		
	}
	
	/**
	 * Returns "" when the dates are valid and otherwise the first error message, shown as a popup
	 * only when display_msg is set. When creating an order with a branch under policy N and a
	 * known lead time, the required date is first set to today plus the lead time, so 20008 plus 5
	 * gives 20013.
	 */
	protected String checkRequiredDate(boolean display_msg, boolean creatingNewOrder){
		String err_msg = "";
		String prc_br = headerInfo.getPriceBranch();
		String req_dt = headerInfo.getRequiredDate();
		
		if (creatingNewOrder && !prc_br.equals("")) {  // if not required date prompt, then need to do lead time, shipdate and required date automatically
			if ( (promptForRequiredDate.equals(autoPopulateRequriedDate)) && (leadTime != null && !leadTime.equals("")) ) {
				if (host_date == null)
					host_date = ToolsDateTime.getHostDate();
				req_dt = "" + (Tools.uniInt(host_date) + Tools.uniInt(leadTime));
				headerInfo.setRequiredDate(req_dt);
			}
	}

		if (req_dt.equals("")) {
			err_msg = "You must enter a required date";
			if (display_msg)
				EclipseOptionPane.showErrorMessage("EnterRequiredDate",this,err_msg);
			return err_msg;
		}

		
		if (host_date == null) 
			host_date = ToolsDateTime.getHostDate();
		
		// Both dates are parsed as day numbers, so a required date earlier than the host date is
		// rejected.
		if (Integer.parseInt(req_dt) < Integer.parseInt(host_date)) {
			String disp_host_date = ToolsDateTime.convertEclipseDate(host_date);
			err_msg = "Required date cannot be before today : " + disp_host_date;
			if (display_msg)
				EclipseOptionPane.showErrorMessage("RequiredBeforeToday",this,err_msg);
			return err_msg;
		}
    	
		// Maps the mode letter to a G/L type: P gives 2, S gives 1, T gives 3, and anything else
		// gives 1.
		char ord_mode = mode.charAt(0);
		int ord_type;

		switch (ord_mode) {
    		case 'P':
    			ord_type = 2;
    			break;
    		case 'S':
    			ord_type = 1;
    			break;
    		case 'T':
    			ord_type = 3;
    			break;
    		default:
    			ord_type = 1;		
		}
		

    	String ship_date = headerInfo.getShipDate();
		// Read again from the header because the required date may have just been set from the
		// lead time above.
		String require_date = headerInfo.getRequiredDate();
       	String gl_close_date = GLAuto.getGLCloseDate(ord_type);
       	
       	// The ship date is checked before the required date, and only the first failure is
       	// returned.
       	if (ship_date != null && !ship_date.equals("") && gl_close_date != null && Tools.uniInt(ship_date) <= Tools.uniInt(gl_close_date))  {
            err_msg = "Ship Date is in a Closed G/L Accounting Period.";
            if (display_msg) {
            	EclipseOptionPane.showErrorMessage("ShipClosedGLPeriod",this,err_msg);
            }
            return err_msg;	       		
       	} else if (require_date != null && !require_date.equals("") && gl_close_date != null && Tools.uniInt(require_date) <= Tools.uniInt(gl_close_date)) {
      		err_msg = "Required Date is in a Closed G/L Accounting Period.";
      		if (display_msg) {
      			EclipseOptionPane.showErrorMessage("RequiredClosedGLPeriod",this,err_msg);
      		}
	      	return err_msg;
       	}
		
		return err_msg;
	}
}
