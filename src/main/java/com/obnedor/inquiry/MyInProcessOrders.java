package com.obnedor.inquiry;

import com.obnedor.Authorization;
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
import com.obnedor.EclipseWindowController;
import com.obnedor.SearchItemDialog;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.ETableComparator;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * My In-Process Orders.<br>
 * <br>
 * Users enter a user id and click on the Update button. The in-process
 * orders for that user are searched and displayed in the table.<br>
 * The facility also provides options to view the order, edit an order
 * and view the items on the order. Users can choose the desired option
 * by double clicking on the desired order or by highlighting the order
 * and selecting the option from the Order menu item or via the right
 * mouse button menu.
 */
public class MyInProcessOrders extends ContentPane implements SearchListener {

	private static final long serialVersionUID = -5540996009018653548L;
	private InputField userInput;
	private WidgetParameters param;
	private EclipseTable table;
	private DefaultViewManager viewManager;
	private EMenu[] menus;
	private ECheckBoxMenuItem ordDetPane;
	private EButton updateButton;
	private JLabel orderDetails;
	private JPanel orderInfo;
	private JPanel bottomPanel = null;
	private JPanel inputFieldPanel = null;
	private boolean showDetailPane; //controls order detail pane visibility
	private SearchItemDialog searchDialog; // the search dialog object

	private String userId;  	// user id of the current session.
	private String ordDate; 	// order date associated with selected order.
	private String shipDate;	// ship date associated with selected order.
	private String phoneNumber; // phone number associated with selected order.
	private String oid; 		// order id associated with selected order.
	private String poNum;		// PO Number associated with selected order.
	private EDynArray ordQty;   // order quantity associated with selected order.
	private EDynArray prodDesc; // product description associated with selected order.

	//additional data keys of the table rows
	private static final String WRITERS = "Writer";
	private static final String PICK_PRINT_DATE = "Pick Print Date";
	private static final String GENS = "Gens";
	private static final String SHIP_TO_CUST = "Ship-To Customer";
	private static final String STATUS = "Status";
	private static final String SHIP_VIAS = "Ship Vias";
	private static final String OIDS = "Order Ids";
	private static final String SHIP_TO_NAME = "Ship-To Name";
	private static final String PONUM = "PoNum";
	private static final String BILL_TO_CUST = "Bill-To Customer";
	private static final String ORDER_DATE = "Order Date";
	private static final String SHIP_DATE = "Ship Date";
	private static final String ORD_QTY = "Order Qty";
	private static final String PROD_DESC = "Product Desc";
	private static final String PHONE_NUMBER = "Phone Number";
	private static final String SORT_INDEX = "Sort Index";

	EclipseTableColumn tablecolumns[];

	public ContentPane getMessageReceiverContentPane() {
		return this;
	}

	public MyInProcessOrders() {
		this.param = null;
	}

	/**
	 * Constructor used from Widgets.
	 *
	 * @param param
	 *            WidgetParameters
	 */
	public MyInProcessOrders(WidgetParameters param) {
		this.param = param;
	}

	/**
	 * Sets the initial value on the user InputField in the JPanel from the
	 * input param in the constructor
	 */

	protected void initParam() {
		// getNonNullParamValue is used so the field receives a value rather than null when "user
		// id" was not passed.
		userInput.setValue(param.getNonNullParamValue("user id"));
	}

	public boolean hasExternalMenus() {
		return true;
	}

	public Component[] getExternalMenus() {
		if (menus == null) {
			createMenus();
		}
		return menus;
	}

	/** Create menus for this facility */
	public void createMenus() {
		menus = new EMenu[4];
		// File menu: only the Exit item
		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addExitItem();

		// View menu: for launching the View Items facility
		menus[1] = new EMenu("View", 'V', this, this);
		menus[1].addItem("View Items", KeyEvent.VK_I, KeyEvent.VK_I, false, false); //i for item

		// Order menu: for launching the View Order and Edit Order facilities
		menus[2] = new EMenu("Order", 'O', this, this);
		menus[2].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, false, false); // w for view
		menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, false, false);

		// Options menu: for hiding and displaying the order detail pane
		menus[3] = new EMenu("Options", 'P', this, this);
		ordDetPane = menus[3].addCheckBoxItem("Show Order Detail Pane", KeyEvent.VK_D, 0, false, false);
		ordDetPane.setSelected(showDetailPane);
		menus[3].addSeparator();
		menus[3].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);
	}

	/** Initializes this facility. */
	public void initContent() {
		userId = EclipseSession.getUserID();

		// get the saved screen settings to set the visibility of widgets
		String ordPane = getScreenSetting("ORDER_DETAIL_PANE");
		// The setting is stored as "1" or "" by recordScreenSettings; the pane is shown only when
		// it converts to true.
		showDetailPane = Tools.uniBoolean(ordPane);

		// The layout must be built before the input field, button and table are used below.
		buildLayout();

		// go ahead and enter the session user id
		userInput.setValue(userId);

		// A superuser can always type another user id. For anyone else the field is disabled only
		// when the MIPO.USER.ONLY key is held.
		if (!Authorization.checkKey("SUPERUSER"))
			//don't allow to enter user ID other than user's ID
			userInput.setEnabled(!Authorization.checkKey("MIPO.USER.ONLY"));

		updateButton.requestFocus();

		// create a search dialog
		searchDialog = new SearchItemDialog(this, "My In-Process Orders Search",
				"Selecting items ....");

		// register this facility with the search dialog
		searchDialog.addSearchListener(this);
		// Set up after the table exists, since buildLayout above is what creates it.
		searchDialog.enableUDBackloading(table);
	}

	/**
	 * Creates layout and adds panels
	 * BorderLayout-NORTH: inputFieldPanel; CENTER: table; SOUTH: bottomPanel
	 */
	private void buildLayout() {
		// Input panel and table are created only once, while the bottom panel is rebuilt on each
		// call, which also replaces orderInfo and orderDetails.
		if (inputFieldPanel == null) {
			createInputFields();
		}

		if (table == null) {
			createTable();
		}

		// Built after the table, since the status bar takes the table's line info component.
		createBottomPanel();

		// layout the UI from top to bottom in a border layout fashion
		removeAll();
		setLayout(new BorderLayout());
		add(inputFieldPanel, BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);
	}

	/**
	 * Launch the search dialog
	 */
	private void update() {

		// The detail pane is hidden while the search runs; searchEnded shows it again only when
		// rows came back and the option is checked.
		orderInfo.setVisible(false);

		// insure user input is not empty
		if (userInput.getID().equals("")) {
			// if it is empty, inform the user and set focus to user input
			EclipseOptionPane.showErrorMessage("f3", this,
			"     Please enter a User ID      ");
			userInput.requestFocus();
			return;
		}

		// enable the menu items
		setMenusEnabled(true);

		// clear the table of any previous data
		table.setData(new EDynArray(""));

		// show the search dialog
		searchDialog.startSearch("QUEUE.SELECT.IPO", getPassedData(),
				"QUEUE.FILTER.IPO", getPassedData(), "", "");
	}

	/**
	 * Get the data for the passed variables
	 *
	 * @return EDynArray
	 */
	private EDynArray getPassedData() {
		// pass the user id from the user input
		EDynArray u = new EDynArray("");
		u.set(1, userInput.getID());

		return u;
	}

	/**
	 * Enables/disables the menus in the menubar
	 *
	 * @param setting -
	 *            true enables / false disables
	 */
	private void setMenusEnabled(boolean setting) {
		int i;
		int j;

		if (menus != null) {

			// inspect all the menus and its items for the ones which need to be
			// enabled / disabled
			for (i = 0; i < menus.length; i++)
			{
				for (j = 0; j < menus[i].getItemCount(); j++)
				{
					// get the item
					JMenuItem item = menus[i].getItem(j);

					if (item != null)
					{

						// check to see if it should always be enabled
						if (item.getText().equals("Exit")
								|| item.getText().equals(
								"Show Order Detail Pane")
								|| item.getText().equals(
								"Set Preferred Search Length")) {
							item.setEnabled(true);
						} else {
							// set enabled or disabled based on the passed value
							item.setEnabled(setting);
						}

					}
				}
			}
		}

	}

	/** Respond to the user selection of a menu item or button. */
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Update")) {
			// clear the contents of the table
			table.clearTable();
			update();
		} else if (cmd.equals("View Order")) {
			viewEditOrder(true);
		} else if (cmd.equals("Edit Order")) {
			viewEditOrder(false);
		} else if (cmd.equals("View Items")) {
			viewItems();
		} else if (cmd.equals("Set Preferred Search Length")
				&& searchDialog != null) {
			// set the users preferred search length
			searchDialog.setPreferedSearchLength(this, true);
		}

		//if an event was triggered by order detail pane check box menu item.
		if (e.getSource().equals(ordDetPane)) {
			if (ordDetPane.isSelected())
				orderInfo.setVisible(true);
			else
				orderInfo.setVisible(false);
			table.requestFocus();
		}
	}

	/** respond to INPUT_CHANGED events
	  * enable the "Update" button when the user enters
	  * something into the user input
	  */
	public void inputValueChanged(InputChangeEvent e) {

		if (e.getSource().equals(userInput)) {
			updateButton.setEnabled(true);
			// Focus goes to Update so the return key runs the search after the user id changes.
			updateButton.requestFocus();

		}
	}

	/**
	 * Launch the View Order or Edit Order
	 * @param vonly view only
	 */
	private void viewEditOrder(boolean vonly){
		// get the selected order
		String oid = getSelectedOrder();

		// if we have one, process it
		if (oid != null) {

			// ensure that the order generation is positive
			int gen =  getGen(table.getSelectedRow());

			if (gen <=0) {
				return;
			}

			// open the order
			String orn = Tools.field(oid, ".", 1);
			OrderEntry oe = new OrderEntry("S", orn, vonly, gen);
			EclipseWindowController.createWindow(this, oe);
		}
	}

	/**
	 * Launch the View items
	 */
	private void viewItems() {
		//	get the selected order
		String oid = getSelectedOrder();

		// if we have one, process it
		if (oid != null) {
			//get selected row
			int row = table.getSelectedRow();

			//get the generation
			int gen = Tools.uniInt(table.getAdditionalData(GENS, row));

			//verify the generation is positive
			if (gen <= 0)
				return;

			// read the ledger and if it was found display it
			Ledger ledger = Ledger.readLedger(this, oid, true, null);
			// A null ledger means the order could not be read, and nothing is shown.
			if (ledger != null) {

				// show the items for the selected order
				OEViewItems viewItems = new OEViewItems(ledger, gen);
				EclipseWindowController.showDialog(this, viewItems, true);
			}
		}

	}

	/**
	 * Returns the order id in the selected row
	 * @return String
	 */
	public String getSelectedOrder() {
		// check to see if a row is selected
		int row = table.getSelectedRow();
		// With no selection a message is shown and the first cell is selected for the user, but
		// null is still returned, so callers must stop on null.
		if (row < 0) {
			// if not display a message to the user
			EclipseOptionPane.showErrorMessage("f6", this,
			"A row must be selected!");

			// set focus back to the table
			table.requestFocus();
			table.selectCellAt(0, 0);
			return null;
		}

		//get the display value of the selected row
		String orderId = table.getDisplayValueAt(row, 3).trim();
		return orderId;
	}

	/**
	 * Returns the order generation in the given row
	 * @return int
	 */
	private int getGen(int row){
		//get the generation
		return Tools.uniInt(table.getAdditionalData(GENS, row));
	}

	/** Creates input panel housing user id Input Field and Update button*/
	private void createInputFields() {
		JPanel p = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		// Create a user input
		userInput = new InputField("User ID", new Validation("S:VERF.USER.ID",
				"MCU"), -1, true);
		userInput.addInputChangeListener(this);
		userInput.setPreferredWidth(10);

		// add it to the input area panel
		gc.gridy = 0;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.CENTER;
		p.add(new JLabel("User ID"), gc);
		gc.gridx++;
		p.add(userInput, gc);

		// create the Update button
		gc.gridx++;
		updateButton = new EButton("update_btn", "Update");
		updateButton.setMnemonic('p');
		updateButton.addActionListener(this);
		p.add(updateButton, gc);

		// uses up extra space on right of panel if the window is resized wider.
		gc.gridx++;
		gc.weightx = 1;
		p.add(new JLabel(""), gc);

		// create a panel that manages extra space
		inputFieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints g = Tools.createConstraints();
		g.insets = new Insets(0, 0, 0, 0);
		g.weightx = 1;
		inputFieldPanel.add(p, g);
		g.gridx = 1;
		g.weightx = 0;

		// add a border around the whole input area panel
		p.setBorder(BorderFactory.createTitledBorder(""));
	}

	/** Creates a panel for the status bar and information about selected order */
	private void createBottomPanel() {
		//create bottom panel
		bottomPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridx = 0;
		gc.gridy = 0;
		orderDetails = new JLabel();
		orderDetails.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		//create order information panel
		orderInfo = new JPanel();
		gc.weighty = 1;
		gc.weightx = 1;
		orderInfo.setBackground(Color.white);

		//add a border to the order information panel
		orderInfo.setBorder(BorderFactory.createLineBorder(Color.gray));

		//host the JLabel which contains details about the selected order
		orderInfo.add("orderDetails",orderDetails);
		//add orderInfo to bottom panel
		bottomPanel.add(orderInfo, gc);

		//add a status bar at the last row on the bottom panel
		gc.gridy++;
		bottomPanel.add(createStatusBar(), gc);

		//make orderInfo invisible
		orderInfo.setVisible(false);
	}

	/**
	 * Create the table and the columns to display
	 */
	private synchronized void createTable() {
		table = null;

		//call for garbage
		System.gc();

		// create an array to hold the table columns
		EclipseTableColumn[] cols = new EclipseTableColumn[9];

		// create the table columns for this facility
		cols = new EclipseTableColumn[7];
    	cols[0] = TableColumnFactory.createReadOnlyColumn("My Role", false, 25);
    	cols[1] = TableColumnFactory.createReadOnlyColumn("Pick/Ship Print Time", false, 20);
    	cols[2] = TableColumnFactory.createDateColumn("Ship Date", false, 10, 10, 20, 0, false, true);
    	cols[3] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
    	cols[4] = TableColumnFactory.createReadOnlyColumn("Ship-To Name", false, 35);
    	cols[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 30);
    	cols[5].setComparator(new StatusComparator());

    	cols[6] = TableColumnFactory.createReadOnlyColumn("Ship-Via", false, 15);

    	//set column names for contextual help
    	cols[0].setHelpID("MyRoleColumn");
    	cols[1].setHelpID("PickPrintTimeColumn");
    	cols[2].setHelpID("ShipDateColumn");
    	cols[3].setHelpID("OrderNumberColumn");
    	cols[4].setHelpID("ShipToNameColumn");
    	cols[5].setHelpID("StatusColumn");
    	cols[6].setHelpID("ShipViaColumn");

		// create the table views
    	TableView[] views = createViews();


		// now that we have the eclipse table columns and the views create
		// a manager
		viewManager = new DefaultViewManager(cols, views, this);

		// create the eclipse table
		table = new EclipseTable(viewManager, false, true, false);

		/*set the width of the table to its columns*/
		table.setPreferredScrollableViewportSize(new Dimension(table
				.getColumnModel().getTotalColumnWidth(), 350));

		// listen for input changes in the table
		table.addTableInputChangeListener(this);

		// set the help ID
		table.setHelpID("processTable");

		// View 0 is the only view, holding columns 0 to 6 in their created order.
		viewManager.setView(0);

		// refresh the order detail pane whenever the selection changes
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				setOrderInfo();
			}
		});
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS );
		// The pop-up items use the same command names as the menu bar, so actionPerformed handles
		// both.
		setPopupMenuItems(table);

		// set up a mouse listener to detect double click on a row and
		// respond accordingly
	    table.addMouseListener(new MouseAdapter()
	    {
	      public void mouseClicked(MouseEvent e)
	      {
	        // if they double click on a row edit the order
	        if (e.getClickCount() == 2)
	        {
	          int row = table.rowAtPoint(e.getPoint());
	          if (row >= 0) {
	            // A double click on any row edits the selected order rather than viewing it; a
	            // click outside the rows gives row -1 and is ignored.
	            viewEditOrder(false);
	          }
	        }
	      }
	    });


	}



	/** Creates the status bar on the bottom panel
	 * @return EclipseStatusBar
	 */
	private EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();

		// add on one side the number of rows in the table
		bar.add(new JLabel(), 1.0);

		// on the other side, when the user is typing information about which
		// row is being edited
		bar.add(table.getLineInfoComponent(), 8, 0.0);

		// return the status bar
		return bar;
	}

    private void setPopupMenuItems(EclipseTable table){
        EMenu m = new EMenu("Order"); //Cause a pop up list when user right clicks on the table row.

        m.add(createMenuItem("View Order")); //w
        m.add(createMenuItem("Edit Order")); //e
        m.add(createMenuItem("View Items"));

        // add the pop up menu to the table
          table.addPopupItem(m);
    }

    //creates popup menu list for right click on table row.
    private EMenuItem createMenuItem(String name){
    	EMenuItem item = new EMenuItem(name);
        item.setParentPane(this);
        item.addActionListener(this);
        return item;
    }

	/** List of required fields to request data from rules
	  * @return EDynArray
	  */
	protected EDynArray getSelectCriteria() {
		EDynArray u = new EDynArray();
		u.set(1, userInput.getID());

		return u;
	}
	/**
	  * Return the title of this facility.
	  */
	public String getTitle() {
		return("My In-Process Orders");
	}

	/** Respond to the opening of the Eclipse frame. */
	public void frameOpened(EclipseFrameEvent e) {

		ordDetPane.setSelected(showDetailPane);
		// All order menus start disabled until a search returns rows.
		setMenusEnabled(false);

		// check to see if there is a user id
		// if there is, enable the update button
		if (!userId.equals("")) {
			updateButton.setEnabled(true);

			//have the update button listen for return key events
			updateButton.requestFocus();
		} else {
			// otherwise, disable the update button
			updateButton.setEnabled(false);

			//have the userInput listen for return key events
			userInput.requestFocus();
		}

		// if there was a param passed, let it drive the info
		if (param != null) {

			// initialize the param
			initParam();

			//enable update button and update
			updateButton.setEnabled(true);

			//clear table
			table.clearTable();

			//update
			update();


		}
	}

	public void searchEnded(Object source) {
		// ensure there are items in the table
		if (table.getRowCount() > 0) {

			//set the menu items
			setMenusEnabled(true);

			//if "order detail pane" menu item is checked
			if (ordDetPane.isSelected())
				orderInfo.setVisible(true);
			else
				orderInfo.setVisible(false);


			// A sort the user saved takes precedence over the default status and order sort.
			if ( table.hasSavedSort() ) {
			      table.setSavedTableSort();
			    } else {
			    	// setting sort on status with custom comparator, then on order #
			    	TableSortDescriptor tsd = new TableSortDescriptor();
			    	// Default sort when no sort is saved: column 5 (status, through
			    	// StatusComparator) and then column 3 (order number), both with order value 0.
			    	int[] sort = {5,3};
			    	int[] sortOrder = {0,0};

			    	tsd.setSortValue(sort, sortOrder);
			 	  	table.setSort(tsd);

			    }

			// force focus to table
			table.requestFocus();
			// Selecting a cell fires the selection listener, which fills the order detail pane for
			// the first row.
			table.selectCellAt(0,1);


		} else {

			//display a message to the user
			EclipseOptionPane.showMessageDialog("f7", this,
											 "No Orders found!", "Search Results",
											 EclipseOptionPane.INFORMATION_MESSAGE);

			//disable the menu items
			setMenusEnabled(false);
		}

	}

	/**
	 * Each search hit arrives as one record whose attribute-1 values are fixed positions: 1
	 * writer, 2 pick print date, 3 ship date, 4 order id, 5 ship-to name, 6 status, 7 ship via, 8
	 * generation, 9 ship-to customer, 10 bill-to customer, 11 order date, 12 PO number, 13 phone,
	 * 15 quantities, 16 descriptions, 17 sort index. Position 14 is not read here.
	 */
	public void itemFound(Object source, String id, String data) {
		// format string into a dynamic array
		EDynArray temp = new EDynArray(id);

		// pull out the values
		String writer = temp.toString(1, 1);
		String pickPrtDate = temp.toString(1, 2);
		String shipDate = temp.toString(1, 3);
		String oid = temp.toString(1, 4);
		String shipToName = temp.toString(1, 5);
		String status = temp.toString(1, 6);
		String shipVia = temp.toString(1, 7);
		String gen = temp.toString(1, 8);
		String stCN = temp.toString(1, 9);
		String btCN = temp.toString(1, 10);
		String ordDate = temp.toString(1, 11);
		String poNum = temp.toString(1, 12);
		String phoneNumber = temp.toString(1, 13);
		EDynArray ordQty = temp.get(1, 15);
		EDynArray prodDesc = temp.get(1, 16);
		EDynArray sortIndex = temp.get(1, 17);

		// add a row for the found order
		table.addRow(temp);
		// addRow appends, so after it the row count equals the one-based position of the new row;
		// every additional-data call below uses row - 1 as the zero-based index. Inserting rows
		// anywhere but the end would misalign this data.
		int row = table.getRowCount(); // get the row number of current row

		// add data to appropriate column
		table.setAdditionalData(WRITERS, writer, row - 1);
		table.setAdditionalData(PICK_PRINT_DATE, pickPrtDate,row - 1);
		table.setAdditionalData(SHIP_DATE, shipDate,row - 1);
		table.setAdditionalData(OIDS, oid, row - 1);
		table.setAdditionalData(SHIP_TO_NAME, shipToName,row - 1);
		table.setAdditionalData(STATUS, status, row - 1);
		table.setAdditionalData(SHIP_VIAS, shipVia, row - 1);
		table.setAdditionalData(GENS, gen, row - 1);
		table.setAdditionalData(PONUM, poNum, row - 1);
		table.setAdditionalData(SHIP_TO_CUST, stCN, row - 1);
		table.setAdditionalData(BILL_TO_CUST, btCN, row - 1);
		table.setAdditionalData(ORDER_DATE, ordDate, row - 1);
		table.setAdditionalData(PHONE_NUMBER, phoneNumber, row - 1);
		table.setAdditionalData(ORD_QTY, ordQty, row - 1);
		table.setAdditionalData(PROD_DESC, prodDesc, row - 1);
		table.setAdditionalData(SORT_INDEX, sortIndex, row - 1);
	}

	/**
	 * Creates the table views
	 * @return TableView[]
	 */
	private TableView[] createViews() {
		// create the views
		TableView[] views = new TableView[1];
		views[0] = new TableView("Normal",
				new int[] { 0, 1, 2, 3, 4, 5, 6});
		return views;
	}

	/*
	 *  Set the order information in the bottom panel
	 */
	protected void setOrderInfo(){
		// ensure the table is valid
		if (table == null){
			return;
		}

		//get the selected row
		int row = table.getSelectedRow();

		//ensure a valid row is selected
		if (row < 0){
			return;
		}

		//get oid, poNum and phoneNumber from the additional data of the row
		oid = table.getAdditionalData(OIDS, row).toString();
		poNum = table.getAdditionalData(PONUM, row).toString();
		phoneNumber = table.getAdditionalData(PHONE_NUMBER, row).toString();
		ordQty = table.getAdditionalData(ORD_QTY, row).get(1,1);
	    prodDesc = table.getAdditionalData(PROD_DESC, row).get(1, 1);

	    //poNum sometimes is null.
		if (poNum == null) {
			poNum = "";
		}

		String tempOrdDate = table.getAdditionalData(ORDER_DATE, row).toString();

	    //ordDate needs to be converted for display
		if (tempOrdDate == null) {
			ordDate = "";
		} else {
			ordDate = ToolsDateTime.convertEclipseDate(tempOrdDate);
		}

	    String tempShipDate = table.getAdditionalData(SHIP_DATE, row).toString();
	    //shipDate needs to be converted for display
		if (tempShipDate == null) {
			shipDate = "";
		} else {
			shipDate = ToolsDateTime.convertEclipseDate(tempShipDate);
		}

		// ordQty and prodDesc are read a second time here, this time with a fallback to an empty
		// array so the count and the loop below never work on null.
		ordQty = table.getAdditionalData(ORD_QTY, row).get(1,1);
		if(ordQty==null){
			ordQty = new EDynArray("");
		}

	    prodDesc = table.getAdditionalData(PROD_DESC, row).get(1, 1);
		if(prodDesc==null){
			prodDesc = new EDynArray("");
		}

		//parse through ordQty and prodDesc and create a list to display on order detail pane
	    int qtyCount = Tools.dcount(ordQty, '\u00fc');

		//order summary pane can't be constructed if no order number.
		if(oid==null || oid.equals("")) {
			return;
		} else {
			//Include font size and color in heading/label components
			String orderSummary = "<html>";
			orderSummary += "<table width='800' align='left' COLGROUP span='4' bgcolor=white>";
			orderSummary += "   <tr><td>";
			orderSummary += "      <table width='800' align='left' COLGROUP span='4' font color=black size=3>";
			orderSummary += "        <tr><td width='20%'><font color=black>Order: <font color=red size=4><b>" + oid + "</b></font></td>";
			orderSummary += "            <td width='20%'>PO Number: <b>" + poNum + "</b></td><td width='20%'>Order Date: <b>" + ordDate + "</b></td>";
			orderSummary += "            <td width='20%'>Ship Date: <b>" + shipDate + "</b></td width='20%'><td>Phone Number: <b>" + phoneNumber + "</b></td></font>";
			orderSummary += "        </td></tr>";
			orderSummary += "      </table>";
			orderSummary += "   </td></tr>";
			orderSummary += "   <tr><td>";
			orderSummary += "     <table font size=4 width='800' align='left' COLGROUP span='4'>";
			orderSummary += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
			orderSummary += "         <td width='20%'><b>Qty</b></td>";
			orderSummary += "         <td width='80%'><b>Product Description</b></td>";
			orderSummary += "       </tr>";

			//add a row for each qty and description in dynamic array
			for (int i=1; i<=qtyCount; i++){
				orderSummary += "    <tr font color=black>";
				orderSummary += "    <td width='20%'>" + ordQty.get(1, 1, i) + "</td>";
				orderSummary += "    <td width='80%'>" + prodDesc.get(1, 1, i) + "</td>";
				orderSummary += "   </tr>";
			}
			orderSummary += "     </table>";
			orderSummary += "   </td></tr>";
			orderSummary += "   <div>";
			orderSummary += " </table>";
			orderSummary += "</html>";
			orderDetails.setText(orderSummary);
		}

	}

	/** Records the users screen setting before closing */
	private void recordScreenSettings() {
		//use member variables to record the screen settings
		if (ordDetPane.isSelected())
			setScreenSetting("ORDER_DETAIL_PANE", "1");
		else
			setScreenSetting("ORDER_DETAIL_PANE", "");

		saveScreenSettings();
	}

	public boolean windowCloseAllowed() {

		// record the settings
		recordScreenSettings();
		return true;
	}

	// Sorts the status column by the row's sort index followed by its status
	protected class StatusComparator implements ETableComparator{
	    public int compare(EDynArray data, int row1, int col1, int row2, int col2){

	    	// Both keys are joined as plain strings, so the comparison is lexical: a sort index of
	    	// "10" orders before "9" unless the values share a fixed width.
	    	String sortIndex1 = table.getAdditionalData(SORT_INDEX, row1-1).toString() +
	    		table.getAdditionalData(STATUS, row1-1).toString();
	    	String sortIndex2 = table.getAdditionalData(SORT_INDEX, row2-1).toString() +
    			table.getAdditionalData(STATUS, row2-1).toString();
	        return sortIndex1.compareTo(sortIndex2);
	    }
	}
}
