package com.obnedor.edi;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.FileRegistry;
import com.obnedor.FileUtils;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.AddlDataFieldIcon;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.FileChooserValidation;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ap.APEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EToolTipCondition;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Queue of EDI 849 rebate detail data selected by branch, vendor, rebate status and ship date.
 * The user can edit, import or export any of the rebate detail data that is brought back into this
 * table.
 */
public class EDI849RebateDetailQueue extends ContentPane 
						          implements SearchListener, TableInputChangeListener, ActionListener, EditabilityVerifier 
{
	protected BranchInputField branchField;  
	protected InputField vendorField;	
	protected DateInput startDate;
	protected DateInput endDate;
	protected EButton updateButton;	   
	protected JPanel inputFieldPanel; 
	protected EclipseTable table;   
	protected DefaultViewManager viewManager;
	protected EMenu[] menus;
	private EclipseCheckBox resStat;
	private EclipseCheckBox unResStat;
	private EclipseCheckBox pendingStat;
	private SearchItemDialog search_dialog;
	private WidgetParameters param;	
	private EDynArray rebateData = new EDynArray(); 
	private JLabel line_label;	
	protected TableSortDescriptor sort;	
	
	private boolean changed = false;
	protected boolean isSummary = false; //Determines if this is the summary view or the detail view.
	private String poNumberDetail = "";  //P/O number that is passed into this class for the detail view
	
	private String[] addlKeys = new String[] {RECORD_STATUS, VENDOR_ID, RECORD_ID, APPROVED_PAYABLE, NOT_APPROVED_PAYABLE};
	protected EDynArray poIDs;
	protected static final String CLASS_NAME = EDI849RebateDetailQueue.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);	//logger
	protected static final String VENDOR_ID = "VenID";
	protected static final String RECORD_ID = "RecID";
	private static final String APPROVED_PAYABLE = "Paid";
	private static final String NOT_APPROVED_PAYABLE = "nPaid";
	protected static final String RECORD_STATUS = "RecStat";
	private static final String DATA_CHANGED = "changed";
	
	//row colors by record status
	private static final Color UNRESOLVED_STATUS_COLOR = new Color(255, 215, 215);	//pink
	private static final Color RESOLVED_STATUS_COLOR = new Color(215, 255, 215);	//green
	private static final Color PENDING_STATUS_COLOR = new Color(215, 215, 255);		//blue
	private EDynArray tempRecordStatusAddlData = new EDynArray();
	private EDynArray tempVendorIdAddlData = new EDynArray();
	private EDynArray tempRecordIdAddlData = new EDynArray();
	private EDynArray tempApprovedPbleAddlData = new EDynArray();
	private EDynArray tempUnapprovedPbleAddlData = new EDynArray();
	private EDynArray tempFilteredData = new EDynArray();
	private ArrayList<Color> tempRowColors = new ArrayList<Color>();

	private long lastUpdatedTime = 0; //variable used to keep track of the last time the table was updated (for periodic UI updates)
	private static int filteredDataCount = 1; //the number of lines currently returned during a search
	
	/**
	 * Constructor
	 * @param param - the WidgetParameters. Will drive how search results are populated based on its parameter values.
	 */
	public EDI849RebateDetailQueue(WidgetParameters param) 
	{	this.param = param; }  

	/**
	 * Parameterless constructor.
	 */
	public EDI849RebateDetailQueue() { }	
	
	/**
	 * Fill the search inputs from the passed parameters.
	 */
	protected void initParam() 
	{
		// Commas in the passed branch list become the value mark so each branch is a separate
		// value.
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());

		vendorField.setID(param.getNonNullParamValue("vendor"));
		// The vendor name is looked up only for numeric ids; for other ids, or when no entity
		// record is found, no display name is set.
		if (Tools.isNumeric(vendorField.getID()))
        {
            EDynArray e = Tools.readRecord("ENTITY", vendorField.getID(), 1);
            if (e == null)
                e = new EDynArray();
            if (e.toBoolean())
                vendorField.setDisplayString(e.toString(1, 1, 1));
        }

		resStat.setSelected(Tools.uniBoolean(param.getNonNullParamValue("resolved")));
		unResStat.setSelected(Tools.uniBoolean(param.getNonNullParamValue("unresolved")));
		pendingStat.setSelected(Tools.uniBoolean(param.getNonNullParamValue("pending")));

		startDate.setID(param.getNonNullParamValue("startDate"));
		endDate.setID(param.getNonNullParamValue("endDate"));
		
		poNumberDetail = param.getNonNullParamValue("poNumber");	
	}
	
	
	/** 
	 * Construct the primary controls/components on this page
	 */
	public void initContent() 
	{
		createInputs();
		createInputPanel();		
		createTable();

		line_label = table.getLineInfoComponent();
		EclipseStatusBar esb = new EclipseStatusBar();
		esb.add("",new JLabel(),15,0);
		esb.add("", new JLabel(), 20,1);
		esb.add("", new JLabel(), 20,1);		

		esb.add("Line ", line_label, 9,.2);
		
		setLayout(new BorderLayout());
		add(inputFieldPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(esb, BorderLayout.SOUTH);

		setPreferredSize(new Dimension(950, 400));			
		search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
		search_dialog.addSearchListener(this);
		search_dialog.enableUDBackloading(table);

	}

	/**
	 * Create the menu items available in this class
	 */
	protected void createMenus() 
	{
		menus = new EMenu[2];
		menus[0] = new EMenu("File",'F');
		// Save appears only in the detail view; the summary view shows View Detail and Delete
		// Items instead.
		if (!isSummary) {
			menus[0].addItem("Save",'S','S', this);
		}
		menus[0].addItem("Update",'U','U', this);
		menus[0].addSeparator();
		menus[0].addItem("Exit",'x','x', this);
        
		menus[1] = new EMenu("Edit",'E');

		menus[1].addSeparator();
		if(isSummary) {
			menus[1].addItem("View DeTail", 'T', 'T', this);
		}
		menus[1].addItem("View Order", 'v', 'v', this);
		menus[1].addItem("Edit Order", 'd', 'd', this); 
		menus[1].addSeparator();
		menus[1].addItem("Update P/O Totals", 'p', 'p', this); 
        menus[1].addItem("Export", 'e', 'e', this);
        menus[1].addItem("Export Exceptions", 'x', 'x', this);
        
        menus[1].addSeparator();
        menus[1].addItem("Import", 'i', 'i', this);
		if(isSummary) {
	        menus[1].addSeparator();
	        menus[1].addItem("DeLete Items", 'L', 'L', this);
		}

	}

	/**
	 * Enable/Disable the available menu items
	 * @param setting - True or false based on if you want to enable or disable specific menu items.
	 */
	private void setMenusEnabled(boolean setting) 
	{
		if (menus != null) 
		{
			for (int i = 0; i < menus.length; i++) 
			{
				for (int j = 0; j < menus[i].getItemCount(); j++) 
				{
					JMenuItem item = menus[i].getItem(j);
					if (item != null) {
						// Exit and Log stay enabled no matter what, so the window can always be
						// closed.
						if (item.getText().equals("Exit") || item.getText().equals("Log")) 
							item.setEnabled(true);
						else
							item.setEnabled(setting);
					}
				}
			}
		}
	}

	/**
	 * Creates the input fields available on the page
	 */
	private void createInputs() 
	{
		branchField = new BranchInputField("branchInput", 10,true,true, true);		// input for branch numbers
		vendorField = new InputField("vendorInput", new VendorValidation(), -1, true);	// input for vendor IDs
		branchField.setPreferredWidth(15);		
		vendorField.setPreferredWidth(40);		

		updateButton = new EButton("update", "Update", 'p', this);		//Button used to do searches
	}


	/** 
	 * Creates the panel that holds all of the criteria to select 849's
	 */
	private void createInputPanel()
	{
		startDate = new DateInput("startDate");				// input for start date
		endDate = new DateInput("endDate");					// input for end date
		startDate.setPreferredWidth(25);
		endDate.setPreferredWidth(25);				
		new StartEndDateVerifier(startDate, endDate, this);	

		GridBagConstraints gc= new GridBagConstraints();
		gc.gridx=0;
		gc.gridy=0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.weightx=1;

		resStat = new EclipseCheckBox("ResStat", "Resolved", false);
		resStat.setEnterToTabMap(true);
		unResStat = new EclipseCheckBox("UnResStat", "Unresolved", false);
		unResStat.setEnterToTabMap(true);
		pendingStat = new EclipseCheckBox("PendingStat", "Pending", false);
		pendingStat.setEnterToTabMap(true);

		inputFieldPanel = new JPanel(new GridBagLayout()); //panel that will hold input fields used for searching

		inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Vendor", vendorField), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Rebate Status", resStat, unResStat, pendingStat));		
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("Start Ship Date", startDate), gc);
		gc.gridx++;
		inputFieldPanel.add(createTitledBox("End Ship Date", endDate), gc);
		gc.gridx++;
		gc.weightx=.2;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.CENTER;
		inputFieldPanel.add(updateButton, gc);
	}

	/**
	 * This method creates the table that contains the bulk of the 849 data rebate.  A table view is also created with the column definitions.
	 */
	protected void createTable() 
	{
		// The column indexes here are used directly by the views, by saveData (9, 13, 14, 15) and
		// by getData (7, 9, 10, 11, 35); reordering columns must update those indexes too.
		EclipseTableColumn[] cols = new EclipseTableColumn[40];
		cols[0] = TableColumnFactory.createReadOnlyColumn("P/O Number", false, 20);		//0
		cols[1] = TableColumnFactory.createReadOnlyColumn("Payable ID", false, 25);		//1
		cols[2] = TableColumnFactory.createCheckMarkColumn("Approved Payable", 20);		//2
		cols[3] = TableColumnFactory.createReadOnlyColumn("Vendor Name", false, 20);		//3
		cols[4] = TableColumnFactory.createNumberColumn("Line #", 0, 0, false, true, false, true, 10, -1, -1, 0, null, true);	//4
		cols[5] = TableColumnFactory.createReadOnlyColumn("Invoice #", false, 20);		//5
		cols[6] = TableColumnFactory.createReadOnlyColumn("Product Description", false, 30);//6
		cols[7] = TableColumnFactory.createNumberColumn("Quantity", 0, 0, false, true, false, true, 12, -1, -1, 0, null, true);		//7
		cols[8] = TableColumnFactory.createNumberColumn("Rebate Cost", 2, 0, false, true, false, true, 16, -1, -1, 0, null, true);	//8
		cols[9] = TableColumnFactory.createNumberColumn("Override Rebate Cost", 2, 0, true, true, false, true, 25, -1, -1, 0, null, true);//9
		cols[10] = TableColumnFactory.createNumberColumn("Cost", 2, 0, false, true, false, true, 10, -1, -1, 0, null, true);		//10
		cols[11] = TableColumnFactory.createNumberColumn("Rebate Amount", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true); //11	
		cols[12] = TableColumnFactory.createReadOnlyColumn("Catalog #", false, 10);		//12
		cols[13] = TableColumnFactory.createInputTableColumn("Dispute", null, 10,true, false, true, 15/*align*/);	//13
		cols[14] = TableColumnFactory.createInputTableColumn("Notes Entered", null, 10,true, false, true, 10/*align*/);	//14
		cols[15] = TableColumnFactory.createYNColumn("Accepted", true, true, 10); //15
		cols[16] = TableColumnFactory.createReadOnlyColumn("Contract #", false, 20);		//16
		cols[17] = TableColumnFactory.createReadOnlyColumn("Customer ID #", false, 10);		//17
		cols[18] = TableColumnFactory.createReadOnlyColumn("UPC", false, 20);				//18
		cols[19] = TableColumnFactory.createReadOnlyColumn("Customer Name", false, 30);		//19
		cols[20] = TableColumnFactory.createReadOnlyColumn("Vendor Part #", false, 20);		//20
		cols[21] = TableColumnFactory.createReadOnlyColumn("Line Reference", false, 10);	//21
		cols[22] = TableColumnFactory.createDateColumn("Ship Date", false, 20);				//22
		cols[23] = TableColumnFactory.createBranchColumn("Branch", false, 10);				//23
		cols[24] = TableColumnFactory.createDateColumn("Received Date", false, 20);			//24
		cols[25] = TableColumnFactory.createReadOnlyColumn("Stock or Direct", false, 20);	//25
		
		cols[26] = TableColumnFactory.createNumberColumn("Vendor Quantity", 0, 0, false, true, false, true, 20, -1, -1, 0, null, true);//26
		cols[27] = TableColumnFactory.createNumberColumn("Vendor Cost", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);//27
		cols[28] = TableColumnFactory.createNumberColumn("Vendor Rebate Cost", 2, 0, false, true, false, true, 30, -1, -1, 0, null, true);//28
		cols[29] = TableColumnFactory.createReadOnlyColumn("Product Number", false, 20);		//29
		cols[30] = TableColumnFactory.createReadOnlyColumn("Offset BASN", false, 20);		//30
		cols[31] = TableColumnFactory.createReadOnlyColumn("Misc Branch", false, 20);		//31 
		cols[32] = TableColumnFactory.createReadOnlyColumn("Misc Rebate Cost", false, 20);	//32
		cols[33] = TableColumnFactory.createReadOnlyColumn("Misc UPC", false, 20);		//33
		cols[34] = TableColumnFactory.createReadOnlyColumn("Credit Memo", false, 20);	//34
		cols[35] = TableColumnFactory.createNumberColumn("Vendor Proposed Rebate Amount", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);//35
		cols[36] = TableColumnFactory.createReadOnlyColumn("Resubmit", false, 20);		//36
		cols[37] = TableColumnFactory.createNumberColumn("UOM", 2, 0, false, true, false, true, 20, -1, -1, 0, null, true);//37
		cols[38] = TableColumnFactory.createReadOnlyColumn("FIFO Reference #", false, 20);//38
		cols[39] = TableColumnFactory.createReadOnlyColumn("Kit Component Reference #", false, 30);//39
        
		//Add in the Payable Invoice Icon to the Payable ID column
		cols[1].installFieldIcon(new AddlDataFieldIcon("images/accept.png", APPROVED_PAYABLE));
		cols[1].installFieldIcon(new AddlDataFieldIcon("images/error_warn.png", NOT_APPROVED_PAYABLE));
		
		//add in the tool tips for each payable ID associated with each line
		EToolTipCondition aCondition = new EToolTipCondition("approvedPayable", APPROVED_PAYABLE);
		aCondition.setToolTipOnAnyMatch("Payable was created and auto approved");
		cols[1].addToolTipCondition(aCondition);

		EToolTipCondition naCondition = new EToolTipCondition("notApprovedPayable", APPROVED_PAYABLE);
		naCondition.setToolTipOnEmptyValue("Payable was created but needs to be reconciled manually");
		cols[1].addToolTipCondition(naCondition);
		
		EToolTipCondition noPayableCondition = new EToolTipCondition("noPayable");
		noPayableCondition.setToolTipOnEmptyValue("Payable was not auto created due to vendor Over and Short parameters or Pending item");
		cols[1].addToolTipCondition(noPayableCondition);

		//Create a couple of popup menus
		EMenuItem viewPOAction = new EMenuItem("View Order", KeyEvent.VK_V);
		viewPOAction.addActionListener(this);
		viewPOAction.setParentPane(this);
		viewPOAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,	InputEvent.CTRL_DOWN_MASK));

		EMenuItem editPOAction = new EMenuItem("Edit Order", KeyEvent.VK_D);
		editPOAction.addActionListener(this);
		editPOAction.setParentPane(this);
		editPOAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D,	InputEvent.CTRL_DOWN_MASK));
		
		EMenuItem viewPayableAction = new EMenuItem("View Payable Invoice", KeyEvent.VK_I);
		viewPayableAction.addActionListener(this);
		viewPayableAction.setParentPane(this);
		viewPayableAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));

		EMenuItem updateAction = new EMenuItem("Update P/O Totals",KeyEvent.VK_P);
		updateAction.addActionListener(this);
		updateAction.setParentPane(this); 
		updateAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));

		EMenuItem exportAction = new EMenuItem("Export", KeyEvent.VK_E);
		exportAction.addActionListener(this);
		exportAction.setParentPane(this); 
		exportAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));

		EMenuItem exportExceptionsAction = new EMenuItem("Export Exceptions",KeyEvent.VK_X);
		exportExceptionsAction.addActionListener(this);
		exportExceptionsAction.setParentPane(this);
		exportExceptionsAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK));
		
		EMenuItem importAction = new EMenuItem("Import", KeyEvent.VK_I);
		importAction.addActionListener(this);
		importAction.setParentPane(this);
		importAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_DOWN_MASK));
		
		TableView[] views = new TableView[3];
		// Each view lists column indexes from the array above, in display order.
		views[0] = new TableView("Default", new int[]{0,5,4,6,7,11,26,35,9,1});
		views[1] = new TableView("Customer Info", new int[]{5,12,14,17,18,19,20,21,22});
		views[2] = new TableView("Vendor Info", new int[]{3,25,26,27,28,29,34,35,13,38,39,15});
	
		viewManager = new DefaultViewManager(cols, views, this);
		table = new EclipseTable(viewManager, false, true);
		table.setToolTipEnabled(true);
		table.addTableInputChangeListener(this);
		table.addPopupItem(viewPOAction, false, false);		
		table.addPopupItem(editPOAction, false, false);		
		table.addPopupItem(viewPayableAction, false, false);
		table.addPopupSeparator();
		table.addPopupItem(updateAction, false, false);
		table.addPopupItem(exportAction, false, false);
		table.addPopupItem(exportExceptionsAction, false, false);
		table.addPopupSeparator();
		table.addPopupItem(importAction, false, false);
		table.setEditabilityVerifier(this);
		table.setHelpID("ediTable");
		
		sort = new TableSortDescriptor();
		// The default sort is on P/O number, column 0; searchEnded applies it again unless the
		// user has a saved sort.
		sort.addColumn(0, 1); 
		table.setSort(sort);
		addIDOnlyComponent(table);			
	}


	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		if (menus == null)
			createMenus();
		return menus;
	}

	/**
	 * Create a panel with an individual title border.
	 * @param title - the title to give the border
	 * @param com1 - a component to add to the titled border
	 * @return - the titled border panel
	 */
	private JPanel createTitledBox(String title, Component com1) 
	{
		JPanel p = new JPanel(new BorderLayout());
		p.add(com1, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}

	/**
	 * Create a panel with an individual title border that holds up to three components.
	 * @param title - the title to give the border
	 * @param com1 - a component to add to the titled border
	 * @return - the titled border panel
	 */
	private JPanel createTitledBox(String title, Component com1, Component com2, Component com3) 
	{
		JPanel p = new JPanel(new BorderLayout());
		if (com1 != null)
			p.add(com1, BorderLayout.WEST);
		if (com2 != null)
			p.add(com2, BorderLayout.CENTER);
		if (com3 != null)
			p.add(com3, BorderLayout.EAST);
		p.setBorder(BorderFactory.createTitledBorder(title));
		return p;
	}


	/**
	 * Initiate the filters when the page is opening.  If data is passed into the class, duplicate the search with the passed
	 * data;  otherwise, select non-resolved 849s by default. 
	 * @param e - the frame opened event
	 */
	public void frameOpened(EclipseFrameEvent e) 
	{
		if (search_dialog != null)
			search_dialog.setPreferedSearchLength(this, false);
		// Menus stay disabled until a search returns rows; searchEnded enables them again.
		setMenusEnabled(false);
		if (param != null)
		{
			initParam();
			update();
		}
		else
		{
			// With no parameters only unresolved records are preselected and no search runs until
			// the user asks for one.
			resStat.setSelected(false);
			unResStat.setSelected(true);
		}
			
		if (isSummary) {
			setTitle("EDI 849 Rebate Summary");
		} else {
			setTitle("EDI 849 Rebate Detail Queue");
		}
	}	

	/**
	 * If the window is being closed, prompt the user for saving if anything needs saved.
	 * @return - if the window is able to close, true; otherwise false.
	 */
	public boolean windowCloseAllowed()
	{
		// confirmUpdate returns 1 when nothing changed; 0 from the save dialog keeps the window
		// open, and 6 saves all changed rows before closing.
		int save_ok = confirmUpdate();
		if (save_ok == EclipseOptionPane.CANCEL_OPTION)
			return false;

		if (save_ok == EclipseOptionPane.YES_OPTION && !saveData(null))
			return false;
		return true;
	}

	/**
	 * Action events for the available actions/menu items.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		String cmd = e.getActionCommand();
		String record_id = "";
		String po_number = "";
		// The P/O number is taken from the first "~" field of the selected row's record id; with
		// no selection both stay empty and the commands receive "".
		int row = table.getSelectedRow();
		if (row >= 0) {
			record_id = table.getAdditionalData(RECORD_ID, row).toString();
			po_number = Tools.field(record_id, "~", 1);
		}

		if (cmd.equals("Exit"))
			closeWindow();;
			
		if (cmd.equals("Save"))
			saveData(null);

		if (cmd.equals("Update"))
			update();
		
		if (cmd.equals("View DeTail"))
			viewDetailQueue(po_number);

		if (cmd.equals("View Order")) {
			viewEditOrder(true, po_number);
		} 
		
		if (cmd.equals("View Payable Invoice"))
		{
			String payable_id = table.getIDValueAt(table.getSelectedRow(), 1);
			viewPayable(payable_id);
		}

		if (cmd.equals("Edit Order")) {
			viewEditOrder(false, po_number);
		} 
		
		if (cmd.equals("Import")) {		
			doImport(po_number);
		}
		
		if (cmd.equals("Export")) {
			doExport(po_number, false);
		}
		
		if (cmd.equals("Export Exceptions")) {
			doExport(po_number, true);
		}
		
		if (cmd.equals("Update P/O Totals")) {		
			// The selected row is read again here, so with no selection this lookup uses row -1.
			String record_status = table.getAdditionalData(RECORD_STATUS, table.getSelectedRow()).toString();
			// A resolved P/O ("1") cannot have its totals updated again.
			if (record_status.equals("1")) {
				EclipseOptionPane.showErrorMessage("alreadyUpdated", this, "The P/O " + po_number + " has already been updated and resolved.");
				return;
			}
			boolean dataOK = getData(po_number);
			if (dataOK) {
				int op = EclipseOptionPane.showConfirmDialog("confirmUpdate", this, "You are about to update the P/O total cost ($" + rebateData.toString(1,3) 
						+ ") to match the vendor rebate total ($" + rebateData.toString(1, 2) + ")." + "\nYou can make changes manually later if needed. Do you want to continue?"
								, "Confirm Update", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
				// Only a result of 6 from the confirm dialog goes on to the update; any other
				// answer cancels.
				if (op != EclipseOptionPane.YES_OPTION)
					return;
				else
					updatePO(po_number);
			}
		}
		if (cmd.equals("DeLete Items")) {
			doDelete();
		}
	}
	
	protected void doDelete() { }

	/** This method fires off after every row during the search.  It will collect the necessary info to populate the table.*/
	public void itemFound(Object source, String id, String data) 
	{
		// The whole record arrives in the id string; attribute 1 holds status, vendor id, record
		// id, P/O, payable id, approved flag and vendor name in values 1 to 7, and value 8 holds
		// the detail columns, raised one level so they fill columns 5 onward of the row.
		EDynArray allData = new EDynArray(id);
		String status = allData.get(1,1).toString();
		String po_number = allData.get(1,4).toString();
		String payable_id = allData.get(1,5).toString();	//the payable invoice id returned from the subroutine
		String approved_payable = allData.get(1,6).toString();
		String vendor_name = allData.get(1,7).toString();
		EDynArray rebate_detail = allData.get(1,8).raise(1);
		
		// Rows are numbered from 1 because the dynamic arrays are 1-based; the same index keys the
		// row data and each additional-data array so they stay aligned.
		tempFilteredData.set(filteredDataCount,1, po_number);
		tempFilteredData.set(filteredDataCount,2, payable_id);
		//set the icon flag value for approved payable
		tempFilteredData.set(filteredDataCount,3, approved_payable);
		tempFilteredData.set(filteredDataCount,4, vendor_name);
		tempFilteredData.set(filteredDataCount,5, rebate_detail);
		tempRecordStatusAddlData.set(filteredDataCount,status);
		tempVendorIdAddlData.set(filteredDataCount, allData.get(1,2).toString());
		tempRecordIdAddlData.set(filteredDataCount, allData.get(1,3).toString());
		// Each row's payable id goes into exactly one of the approved or not-approved arrays,
		// which drives which icon shows on the Payable ID column.
		if (approved_payable != null && approved_payable.equals("1")) {
			tempApprovedPbleAddlData.set(filteredDataCount, payable_id);
		} else {
			tempUnapprovedPbleAddlData.set(filteredDataCount, payable_id);
		}	
		// Status "1" is resolved and "0" is unresolved; any other value, including empty, is
		// coloured as pending.
		if (status.equals("1"))
			tempRowColors.add(RESOLVED_STATUS_COLOR);
		else if (status.equals("0"))
			tempRowColors.add(UNRESOLVED_STATUS_COLOR);
		else 
			tempRowColors.add(PENDING_STATUS_COLOR);
		
		filteredDataCount++;

		//update the table on the first row and then whenever at least 2 seconds have passed since the last update
		if ((lastUpdatedTime == 0) || ((new Date().getTime() - lastUpdatedTime) >= 2000)) {
			updateTable();
		}
	}
	
	/**
	 * This method populates the temporary info collected by itemFound and displays it in the table. The purpose for this method
	 * is to update the table every few seconds during the search instead of for each item found.  Otherwise, the app gets really bogged
	 * down depending on the table column definitions, and the number of rows returned in the search.
	 */
	private void updateTable() {

		// Nothing is pushed to the table until at least one row has been collected, so an empty
		// search leaves the cleared table untouched and lastUpdatedTime stays zero.
		if (tempFilteredData.length() > 0) {
			Object[] additionalData = {tempRecordStatusAddlData, tempVendorIdAddlData, tempRecordIdAddlData, tempApprovedPbleAddlData, tempUnapprovedPbleAddlData};
			// The whole accumulated buffer is passed on every refresh, so each call replaces the
			// table contents with all rows found so far rather than appending.
			table.setData(tempFilteredData, true, addlKeys, additionalData);
			table.setRowColors(tempRowColors);
			table.repaint();

			lastUpdatedTime = new Date().getTime();
		}		
	}


	/** Fires off when the search process is complete */
	public void searchEnded(Object source) 
	{
		updateTable();

		if (table.getRowCount() > 0) {
			setMenusEnabled(true);
			table.selectCellAt(0, 1);
			if (table.hasSavedSort()) { 
				table.setSavedTableSort();
			} else {
				table.setSort(sort);
			}
			table.requestFocus();
		}
		else {
			Runnable r = new Runnable() {
				public void run() {
			        EclipseOptionPane.showMessageDialog("No 849 Rebates Found", EDI849RebateDetailQueue.this, "No 849 Rebates found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
				}
			};
        	ApplicationThreadPool.submit(r);
			setMenusEnabled(false);
		}
		
		// The temporary buffers, row counter and timer are reset only here, after the final
		// refresh; a search that never reaches searchEnded leaves old rows in the buffers for the
		// next search.
		tempRecordStatusAddlData.clearValue();
		tempVendorIdAddlData.clearValue();
		tempRecordIdAddlData.clearValue();
		tempApprovedPbleAddlData.clearValue();
		tempUnapprovedPbleAddlData.clearValue();
		tempFilteredData.clearValue();
        tempRowColors.clear();
		// filteredDataCount is static, so every open queue window shares one row counter; two
		// searches running at once would interleave their row numbers.
		filteredDataCount = 1;
		lastUpdatedTime = 0;
	}

	/**
	 * This method determines if the data in the table is editable or not.
	 * @param row - the row that is being edited
	 * @param col - the column that is being edited
	 * @return - true, if the table data is editable; otherwise false
	 */
	public boolean verifyEditability(int row, int col) 
	{
		// Rows with status "1" (resolved) cannot be edited in any column; all other rows are fully
		// editable.
		String record_status = table.getAdditionalData(RECORD_STATUS, row).toString();
		if (record_status.equals("1"))
			return false;
		else
			return true;
	}
	
	
	/**
	 * Flag unsaved data changes
	 * @param evt - a table input change event
	 */
	public void inputValueChanged(TableInputChangeEvent evt) 
	{
		String input_data = evt.getNewID();
		Object old_data = (Object) evt.getOldID();
		int line = evt.getRow();
		// The row is flagged only when the value really differs, so re-entering the same value
		// does not prompt for a save.
		if (!input_data.equals(old_data)) {
			changed = true;
			table.setAdditionalData(DATA_CHANGED, "true", line);
		} 
	}

	/** 
	 * Save data
	 * @param po_number - Row with matching number will be saved or write all modified row if po_number == null
	 */
	protected boolean saveData(String po_number)
	{
		// Returns at once when no cell has been edited since the last search or save, without
		// calling the host.
		if (!changed)
			return true;

		EDynArray dataToSave = new EDynArray();
		// The first entry is a header placeholder, so a count of one or less later means no
		// changed rows were found.
		dataToSave.append("Row Headers");
		int row = 0;
		while (row < table.getRowCount()) {			
			String is_updated = table.getAdditionalData(DATA_CHANGED, row).toString();
			if (is_updated.equals("true")) {
				// With a P/O number only that P/O's changed rows are sent; changed rows of other
				// P/Os stay flagged for a later save.
				if (po_number != null) {
					String current_po = table.getIDValueAt(row, 0);
					if (!po_number.equals(current_po)) {
						row++;
						continue;
					}
				}
				String rebate_id = table.getAdditionalData(RECORD_ID, row).toString();
				String ovrd_cost = table.getIDValueAt(row, 9);
				String notes = table.getIDValueAt(row, 14);
				String dispute = table.getIDValueAt(row, 13);
	    		String accepted_flag = table.getIDValueAt(row, 15);
		    	EDynArray changed_line = new EDynArray();
		    	// Only the record id and the editable columns are sent, in fixed positions 1, 6,
		    	// 10, 11 and 12 of each line, lowered one level so each row fits as one entry.
		    	changed_line.set(1, rebate_id);
		    	changed_line.set(6, ovrd_cost);
		    	changed_line.set(10, dispute);
		    	changed_line.set(11, notes);
		    	changed_line.set(12, accepted_flag);
				dataToSave.append(Tools.lower(changed_line));		    
			}
			row++;
		}

		if (dataToSave.dcount() <= 1)
			return true;
		
		EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.IMPORT", 3);
		sub.setArg(0, dataToSave);
		try
		{
			sub.call();
			final String err = sub.getArg(2);
			if (!err.equals("")) {
	        	ApplicationThreadPool.submit( new Runnable () {
					public void run() {
						EclipseOptionPane.showErrorMessage("importErr", EDI849RebateDetailQueue.this, err);
					}
				});
				return false;
			}
			
			if (po_number == null) {
				resetChangedFlags();
			} else {
				// After a per-P/O save the global changed flag stays set if any other P/O still
				// has flagged rows, so the close prompt still fires for them.
				boolean changes_left = false;
				row = 0;
				while (row < table.getRowCount()) {			
					String is_updated = table.getAdditionalData(DATA_CHANGED, row).toString();
					String current_po = table.getIDValueAt(row, 0);
					if (is_updated.equals("true")) {
						if (po_number.equals(current_po)) 
							table.setAdditionalData(DATA_CHANGED, "", row);
						else
							changes_left = true;
					}
					row++;
				}
				changed = changes_left;
			}
			return true;
		}
		catch (Exception ex)
		{
			// An exception during the save call returns false with every row flag left set, so the
			// data can be saved again.
			ex.printStackTrace();	
			return false;
		}
	}

	/**
	 * Prompt the user if the user wants to save any unsaved data changes
	 * @return - yes or no based on the user's answer of if they want to save
	 */
	public int confirmUpdate() {
		if (changed) {
			return EclipseOptionPane.showSaveDialog("saveDialog", this);
		} 
		return EclipseOptionPane.NO_OPTION; 
	}

	/** Reset all of the row change flags */
	private void resetChangedFlags() {
		changed = false;
		int row = 0;
		while (row < table.getRowCount()) {			
			String is_updated = table.getAdditionalData(DATA_CHANGED, row).toString();
			if (is_updated.equals("true")) {
				table.setAdditionalData(DATA_CHANGED, "", row);
			} 
			row++;
		}
	}
	
	/**
	 * Gets the total rebate amounts for a PO
	 * @param po - the purchase order
	 * @return - true if the get was successful; otherwise false
	 */
	protected boolean getData(String po) 
	{
		boolean callHost = false;
		try {
			double po_total = 0.0;
			double rebate_total = 0.0;
			for (int row = 0; row < table.getRowCount(); row++) {
				String current_po = table.getIDValueAt(row, 0);
				if (po.equals(current_po)) {
					// In the summary view each P/O appears once, so its totals are taken straight
					// from the row, column 3 as the P/O total and column 2 as the rebate total,
					// without summing.
					if (isSummary) {
						po_total = Double.parseDouble(table.getIDValueAt(row, 3));
						rebate_total = Double.parseDouble(table.getIDValueAt(row, 2));
					} else {
						String ovrd_cost_string = table.getIDValueAt(row, 9);
						String vendor_prop_string = table.getIDValueAt(row, 35);
						
						// When both the override cost and the vendor proposed amount are empty the
						// local total cannot be computed, so this jumps to the catch and the
						// totals are fetched from the host instead.
						if (vendor_prop_string.equals("") && ovrd_cost_string.equals(""))
							throw new NumberFormatException();

						double ovrd_cost = ovrd_cost_string.equals("") ? 0d : Double.parseDouble(ovrd_cost_string);
						double vendor_proposed = vendor_prop_string.equals("") ? 0d : Double.parseDouble(vendor_prop_string);
						double cost = Double.parseDouble(table.getIDValueAt(row, 10));
						double quantity = Double.parseDouble(table.getIDValueAt(row, 7));
						double rebate_amount = Double.parseDouble(table.getIDValueAt(row, 11));
						double item_rebate = 0.0;
						// Any unparsable number in a matching row, including an empty cost,
						// quantity or rebate amount, throws NumberFormatException and falls back
						// to the host call.
						po_total += rebate_amount;
						// An override cost takes precedence: the rebate becomes (cost - override)
						// * quantity, e.g. cost 10.00, override 8.50, quantity 4 gives 6.00;
						// otherwise the vendor proposed amount is used as is.
						if (table.getIDValueAt(row, 9) != null && !table.getIDValueAt(row, 9).equals("")) {
							item_rebate = (cost - ovrd_cost) * quantity;
						} else {
							item_rebate = vendor_proposed;
						}
						rebate_total += item_rebate;

					}
				}
			}
			//Round the rebate total to get rid of the long decimal residual
			rebate_total *= 100.0;
			rebate_total = Math.round(rebate_total);
			rebate_total /= 100.0;
			// po_total is negated so that value 4 holds the difference between rebate and P/O
			// totals; attribute 1 stores the P/O total with its original sign for display while
			// attribute 2 keeps the negated form passed on to the update.
			po_total *= -1.0;
			rebateData.set(1,2,rebate_total);
			rebateData.set(2,2,rebate_total);
			rebateData.set(1,3,-po_total);
			rebateData.set(2,3,po_total);
			rebateData.set(1,4,po_total + rebate_total);
			rebateData.set(2,4,po_total + rebate_total);
		} catch (NumberFormatException nfe) {
			callHost = true;
		}
		if (!callHost)
			return true;
		
		try {
			EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.GET", 4);
			sub.setArg(0, po);
			sub.call();
			// The host result replaces rebateData entirely, so the layout read by the confirm
			// dialog and updatePO comes from the subroutine in this path.
			rebateData.setValue(sub.getArg(1));
			String errorCode = sub.getArg(3);
			if (errorCode.equals("")) 
				return true;
			else if (errorCode.equals("LOCKED"))
				EclipseOptionPane.showErrorMessage("lockedPO", this, "P/O Number " + po + " is locked by another user");
			else 
				EclipseOptionPane.showErrorMessage("error", this, errorCode);
			return false;
		} catch (Exception ex) {
			LOGGER.error(this, ex);
			// A failed host call is logged and reported as a failure, so the caller does not go on
			// with whatever rebateData already holds.
			return false;
		}
	}
	
	/**
	 * Call the JAVA.DET.REBATE.UPD subroutine to update the P/O totals
	 * @param po_number - the purchase order to be resolved
	 * @return - true if the update was successful; otherwise false
	 */
	protected boolean updatePO(String po_number) 
	{
		// Edits for this P/O are written first; if that save reports an error the totals are not
		// updated.
		if (!saveData(po_number))
			return false;
					
		try {
			final EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.UPD", 5);
			
			sub.setArg(0, po_number);
			// Attribute 2 value 2 is the rounded rebate total computed in getData or returned by
			// the host.
			sub.setArg(1, rebateData.toString(2, 2));

			sub.call();
			final String err_msg = sub.getArg(2);
			final String payable_id = sub.getArg(3);
			final String payable_approved = sub.getArg(4);

			if (!err_msg.equals("")) {
	        	ApplicationThreadPool.submit( new Runnable () {
					public void run() {
						EclipseOptionPane.showErrorMessage("eer", EDI849RebateDetailQueue.this, "Failed to update the 849 Rebate Detail Queue\n" + err_msg );
					}
				});
				return false;
			} else {
				String message; 
				if (payable_id.equals("")) {
					// This branch runs only when err_msg is empty, so the quoted reason appended
					// here is always empty.
					message = "P/O " + po_number + " has been updated successfully.\nA payable was NOT created: '" + err_msg;
				} else {
					if (payable_approved.equals("1")) {
						message = "P/O " + po_number + " has been updated successfully.\nPayable " + payable_id + " has been created, reconciled and auto approved.";
					} else {
						message = "P/O " + po_number + " has been updated successfully.\nPayable " + payable_id + " has been created but needs to be reconciled manually.";
					}
				}
				// Every row of the updated P/O gets the new payable id in column 1 and a
				// translucent green tint; the record status data is not changed here, so those
				// rows stay editable until the next search.
				for (int row = 0; row < table.getRowCount(); row++) {
					if (table.getIDValueAt(row, 0).equals(po_number)) {
						if (payable_approved != null && payable_approved.equals("1")) {
							table.setAdditionalData(APPROVED_PAYABLE, payable_id, row);
						} else {
							table.setAdditionalData(NOT_APPROVED_PAYABLE, payable_id, row);
						}
						table.setIDValueAt(payable_approved,row,1,true);
						table.setIDValueAt(payable_id,row,1,true);
						table.setDisplayValueAt(payable_id,row,1,true);
						table.setRowColor(row, new Color(0,255,0,40));	
						table.repaint();
					}
				}
				ApplicationThreadPool.submit( new Runnable () {
					public void run() {
				        EclipseOptionPane.showMessageDialog("updatePOSuccess", EDI849RebateDetailQueue.this, message, po_number + " Update Success", EclipseOptionPane.INFORMATION_MESSAGE);
					}
				});   
				return true;
			}
		} catch (Exception ex) {
			LOGGER.error(this, ex);
		} 
		return false;
		
	}

	/**
	 * Opens the file selection dialog to import the selected file
	 * @param po_number - the purchase order associated with the imported file
	 */
	protected void doImport(String po_number) 
	{
		String record_status = table.getAdditionalData(RECORD_STATUS, table.getSelectedRow()).toString();
		if (record_status.equals("1")) {
			EclipseOptionPane.showErrorMessage("alreadyUpdated", this, "The P/O " + po_number + " has already been resolved. Updates or Imports cannot be done.");
			return;
		}
		FileSelectionDialog d = new FileSelectionDialog(true, po_number);
		String retVal = EclipseWindowController.showDialog(this, d, true);
		if (retVal.equals("OK") && (!d.getFilePath().equals(""))) {
			try {
				final String fileData = FileUtils.readFile(d.getFilePath());
				if (fileData != null) {
					final String importData = fileData;				
					EclipseSubroutine sub = new EclipseSubroutine("JAVA.DET.REBATE.IMPORT", 3);
					sub.setArg(0, importData);
					sub.setArg(1, po_number);
					try {
						sub.call();
						final String err = sub.getArg(2);
						if (!err.equals("")) {
				        	ApplicationThreadPool.submit( new Runnable () {
								public void run() {
									EclipseOptionPane.showErrorMessage("importErr",EDI849RebateDetailQueue.this, err);	
								}
							});
						}
					}
					catch (Exception ex)	{
						ex.printStackTrace();
					} finally {
						// Whether the import succeeded or failed, unresolved is ticked and the
						// search reruns so the table shows the imported state.
						unResStat.setSelected(true);
						update();
					}
				}
			} catch (IOException e) {
				String msg = "Could not open file: " + d.getFilePath();
				String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
				LOGGER.error(msg, e, addlInfo);
			}
		}
	}
	
	/** 
    	* Display a detail queue that is based on the current summary item that we're looking at.
     */
	protected void viewDetailQueue(String poNumber) {
		EDynArray retVal = buildFilterData();
		WidgetParameters params = new WidgetParameters();

		params.addParameter("branch", retVal.get(1).toString());
		params.addParameter("branch display", branchField.getDisplayString());
		params.addParameter("vendor", retVal.get(2).toString());
		params.addParameter("resolved", retVal.get(3).toString());
		params.addParameter("unresolved", retVal.get(4).toString());
		params.addParameter("pending", retVal.get(5).toString());
		params.addParameter("startDate", retVal.get(8).toString());
		params.addParameter("endDate", retVal.get(9).toString());
		// This always passes an empty flag, so the opened queue is the detail view filtered to one
		// P/O.
		params.addParameter("isSummary", "" + "");
		params.addParameter("poNumber", poNumber);

		EDI849RebateDetailQueue acl =
			new EDI849RebateDetailQueue(params);

		EclipseWindowController.showDialog(this, acl, true);
	}
	
	
	/**
	 * Display the Order Entry page based on the PO number passed into this method.
	 * @param viewOnly - If true, the OE page will be opened in view only mode, if false, then it can be edited.
	 * @param po_number - the purchase order number to edit/view.
	 */
	protected void viewEditOrder(Boolean viewOnly, String po_number) 
	{	
		// The P/O lock is released before Order Entry opens, presumably freeing any lock taken by
		// getData so the order can be opened.
		releaseLock(po_number);
		OrderEntry oe = new OrderEntry("P", po_number, viewOnly);
		EclipseWindowController.createWindow(this, oe);
	}
	
	/**
	 * Display the Payable Invoice page based on the invoice number passed into this method.
	 * @param payable_id - the accounts payable invoice id.
	 */
	protected void viewPayable(String payable_id)
	{
		if (payable_id != null && !payable_id.equals("")) {
			APEntry invoice = new APEntry(payable_id, true);
			EclipseWindowController.createWindow(this, invoice);
		} else {
        	ApplicationThreadPool.submit( new Runnable () {
    			public void run() {
    				EclipseOptionPane.showErrorMessage("eer", EDI849RebateDetailQueue.this, "A payable invoice has not been auto created for this P/O");
    			}
    		});
		}
	}
	
	/**
	 * Release the P/O lock after viewing/editing a P/O
	 * @param po - the po lock to release.
	 */
	private void releaseLock(String po) 
	{
		// An empty P/O, such as when no row is selected, skips the unlock call.
		if (!po.equals("")) {
			try 
			{
				EclipseSubroutine sub = new EclipseSubroutine("OE.UNLOCK.LED", 1);
				sub.setArg(0, po);
				sub.call();
			} 
			catch (Exception ex)
			{
				LOGGER.error("Failed to complete call to subroutine OE.UNLOCK.LED.", ex);
			}
		}
	}
	
	/**
	 * Export the detail data associated with this PO to a .csv file.
	 * @param po_number - the PO number to export
	 * @param exception - if true, just export the exceptions; if false, export all data associated with the PO.
	 */
	protected void doExport(String po_number, boolean exception) 
	{
		// Export needs a selected P/O; with none it returns silently.
		if (po_number == null || po_number.equals("")) {
			return;
		}
		
		String record_status = table.getAdditionalData(RECORD_STATUS, table.getSelectedRow()).toString();
		if (record_status.equals("1")) {
			int op = EclipseOptionPane.showConfirmDialog("confirmUpdate", this, "You are about to export P/O information that already has been resolved (has a tied payable)."
					+ "\nImport/Update actions are no longer available for this PO.\n\nDo you want to continue?"
							, "Confirm Export", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
			if (op != EclipseOptionPane.YES_OPTION)
				return;

		}
        	// File selection, the host call and the file write all run on the thread pool, so all
        	// error dialogs here are raised from that task.
        	ApplicationThreadPool.submit( new Runnable () {
    			public void run() {
					FileSelectionDialog d = new FileSelectionDialog(false, po_number);
					String retVal = EclipseWindowController.showDialog(EDI849RebateDetailQueue.this, d, true);
					if (retVal.equals("OK") && (!d.getFilePath().equals(""))) {
						String file = d.getFilePath();
						// A ".CSV" suffix is added unless the name already ends with it in any
						// case, e.g. "rebates" becomes "rebates.CSV".
						if (!file.toUpperCase().endsWith(".CSV"))
							file += ".CSV";
						
						final String fileName = file;
				
						EclipseSubroutine  sub = new EclipseSubroutine("JAVA.DET.REBATE.EXPORT", 4);
						sub.setArg(0, po_number);
						sub.setArg(1,exception);
						try {
							sub.call();
							String downloadData = sub.getArg(2);
							String errMsg = sub.getArg(3);
							if (!errMsg.equals("")) {
				        	    EclipseOptionPane.showErrorMessage("downloadErr", EDI849RebateDetailQueue.this, errMsg);
							} else {
								try {
									FileUtils.writeFile(fileName, downloadData);
									FileRegistry.openFile(EDI849RebateDetailQueue.this, fileName);
								} catch (IOException iex) {
									String msg = "There was an error writing to file :" + fileName;
				        				EclipseOptionPane.showErrorMessage("downloadErr", EDI849RebateDetailQueue.this, msg );
								}
								
							} 
						} catch (Exception ex) {
								LOGGER.error(this, ex);
						}
					}   				
    			}
    		});
	}
	
	/**
	 * Call update through Runnable; otherwise screen may freeze at times. 
	 */
	protected void update()
	{	
		Runnable r = new Runnable() {
			public void run() {
				updateImpl();
			}
		};
    	ApplicationThreadPool.submit(r);		
	}

	
	/** 
	 * Using appropriate filter construct, initiate the select for 849Rebate Detail data.
	 */
	private void updateImpl()
	{
		// A search with no status checked would return nothing, so it is refused with a message
		// instead.
		if (!resStat.isSelected() && !unResStat.isSelected() && !pendingStat.isSelected()) {
			EclipseOptionPane.showMessageDialog("selectStatusMsg", this, "Please select at least one Rebate Status to display results", "Rebate Status needed", EclipseOptionPane.WARNING_MESSAGE);
			return;
		}

		updateButton.setEnabled(false);
		table.clearTable();
		poIDs = new EDynArray();
		((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());
		// The same filter array is built twice, once for the select and once for the filter step,
		// so both see identical criteria; changing one argument without the other makes the two
		// phases disagree.
		search_dialog.startSearch("QUEUE.SELECT.849RQ", buildFilterData(), "QUEUE.FILTER.849RQ", buildFilterData(), "", "");
		updateButton.setEnabled(true);
		// Edit flags are cleared right after the new search starts, so unsaved changes from the
		// previous result are dropped without a prompt.
		resetChangedFlags();
	}
		
 	/**
	 * Build the filter data used for selecting purchase orders
	 * @return - the filter values from the search inputs
	 */
	protected EDynArray buildFilterData() 
	{
		// Positions 6 and 7 are left empty; the select routine reads the dates from 8 and 9, the
		// summary flag from 10 and the detail P/O from 11.
		EDynArray retVal = new EDynArray();
		retVal.set(1, branchField.getID());
		retVal.set(2, vendorField.getID());
		// The status flags are stored as booleans, and the same positions are read back as the
		// resolved, unresolved and pending parameters when a detail queue is opened.
		retVal.set(3, resStat.isSelected());
		retVal.set(4, unResStat.isSelected());
		retVal.set(5, pendingStat.isSelected());
		retVal.set(8, startDate.getID());
		retVal.set(9, endDate.getID());
		retVal.set(10, isSummary);
		// poNumberDetail is empty unless set from parameters, so the summary view or a queue
		// opened without a P/O is not limited to one P/O.
		retVal.set(11, poNumberDetail);
		return retVal;
	}

	
	/**
	 * FileSelectionDialog is the panel that will be displayed to allow the user to select a file they wish to import or export to
	 */
	protected class FileSelectionDialog extends ContentPane
	{		
		private boolean isImport = false;
		private InputField fileField;
		/**
		 * Defaults to Cancel, so closing the dialog any other way counts as a cancel.
		 */
		private String retVal = "Cancel";
		private String po_number;
		
		/**
		 * Constructor
		 * @param isImport - true, if the file will be used for importing; otherwise false for exporting.
		 * @param po_number - the po number associated with the desired file.
		 */
		public FileSelectionDialog(boolean isImport, String po_number)
		{
			this.isImport = isImport;
			this.po_number = po_number;
		}
		
		/**
		 * If importing, create the file chooser input field, otherwise export a new file.
		 */
		public void initContent()
		{
			fileField = new InputField("fileField", new FileChooserValidation(!isImport), -1, true);
			fileField.setPreferredWidth(30);
			InputPanel p = new InputPanel();
			p.add("Enter Path To File", fileField);
			if (isImport) {
				JLabel label = new JLabel("Import Rebate Detail For " + po_number);
				label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
				p.add("Spooler Title:", label);					
			}

			JPanel bp = new JPanel(new FlowLayout(FlowLayout.CENTER));
			bp.add(new EButton ("OK", "OK", 'O', this));
			bp.add(new EButton ("Cancel", "Cancel", 'C', this));
			
			p.setBorder(BorderFactory.createTitledBorder(""));
			setLayout(new BorderLayout());
			add(p, BorderLayout.NORTH);
			add(bp, BorderLayout.SOUTH);
			setTitle("Import");
			if (!isImport) {
				setTitle("Export");
			}
		}
		
		public void frameOpened(EclipseFrameEvent e)
		{
			// Validating at open runs the file chooser validation at once, so the chooser can
			// appear as soon as the dialog opens.
			fileField.doValidation(true, false);
		}

		public void actionPerformed(ActionEvent e)
		{
			if (e.getActionCommand().equals("OK")) {
				retVal = "OK";
			} else if (e.getActionCommand().equals("Cancel")) { 
				retVal = "Cancel";
			}
			closeWindow();
		}
		
		public String getReturnValue()
		{
			return retVal;
		}
		
		public String getFilePath() {
			return fileField.getID();
		}
		
	}
}
