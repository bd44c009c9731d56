/*
 * Lists will-call orders in a table and lets the user view, edit, close, consolidate, inspect and
 * log calls against them. initContent reads saved settings or widget parameters and builds the
 * layout. update checks that a branch is entered, clears the table and starts a search on
 * searchDialog, passing the filter values from getPassedData. The search calls back into itemFound
 * once per order, which adds a row and stores extra per-row data under string keys, and then into
 * searchEnded. Selecting a row runs setOrderInfo, which fills the shared order fields and the HTML
 * detail pane. Close actions either hand orders back to the CloseCounterOrder that opened this
 * queue, or open a new CloseCounterOrder dialog.
 */
package com.obnedor.queues;

import com.obnedor.AddOnProducts;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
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
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.maintenance.warehouse.PackOrderStatus;
import com.obnedor.orderentry.OEViewItems;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.manifest.ShipPackages;
import com.obnedor.orderentry.sales.closing.CloseCounterOrder;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Acts as the SearchListener for its own searchDialog, so search results arrive through itemFound
 * and searchEnded on this pane.
 */
public class WillCallOrderQueue extends ContentPane implements SearchListener {

	private static final long serialVersionUID = -3908503845097530932L;

	/**
	 * Built lazily by getExternalMenus with four entries: File, View, Order and Options.
	 * frameOpened uses packMenuItem and ordDetPane from these menus, so the menus must exist
	 * before the frame opens.
	 */
	private EMenu [] menus;
	/**
	 * Built once by buildLayout when null and then reused. itemFound fills it, and the menu and
	 * popup actions read the selected rows from it.
	 */
	private EclipseTable table;
	private DefaultViewManager viewManager;

	private InputField inSlsField;
	private InputField outSlsField;
	private InputField writerField;
	private InputField shipViaField;
	private BranchInputField branchField;
	private EButton updateButton;
	// Order Detail Panel
	private ELabel orderDetails;
	/**
	 * frameOpened compares this value with 1 to decide whether to prefill the writer field with
	 * the session user id.
	 */
	private int secLevel;

	/**
	 * Holds the order detail pane above the status bar. createBottomPanel replaces it on each
	 * buildLayout.
	 */
	private JPanel bottomPanel = null;
	private JPanel orderInfo;

	/**
	 * Created in initContent after the table exists, because enableUDBackloading needs the table.
	 * frameOpened and the "Set Preferred Search Length" action check it for null first.
	 */
	private SearchItemDialog searchDialog;

	/**
	 * Mirrors followUpCheckBox. actionPerformed keeps the two controls and the followup flag in
	 * step, whichever one is clicked.
	 */
	private ECheckBoxMenuItem followupMode;
	private ECheckBoxMenuItem ordDetPane;
	private EMenuItem packMenuItem;
	private WidgetParameters param;

	/**
	 * Read from the ORDER_DETAIL_PANE screen setting in initContent and applied to the menu check
	 * box in createMenus and frameOpened.
	 */
	private boolean showDetailPane;
	/**
	 * Sent to the search as value 5 of getPassedData and saved as FOLLOW_UP_MODE by
	 * recordScreenSettings.
	 */
	private boolean followup;
	private boolean willCallCloseOrder = false;
	/**
	 * Set from the add-on check in initContent. That happens before buildLayout, so createTable
	 * can decide whether to add the carton status popup item. frameOpened uses it to hide
	 * packMenuItem.
	 */
	private boolean cartonPackAuth = false;
	/**
	 * setOrderInfo fills this field and the ones below it from the selected row. shippingPackages
	 * reads oid, so that action works on the row that was selected last.
	 */
	private String ordDate;
	private String lastCall;
	private String nextCall;
	private String oid;
	private String poNum;
	/**
	 * Per-row values are stored under ORDQTY, PRODDESC and STAGELOC and split with Tools.dcount.
	 * getToolTipText also writes stageLoc with the hovered row's value.
	 */
	private EDynArray ordQty;
	private EDynArray prodDesc;
	private EDynArray stageLoc;
	private EclipseCheckBox followUpCheckBox;

	/**
	 * Absolute model column indexes from createTable: 2 is "Customer Index" and 4 is "Order #".
	 * They stay valid whichever view is showing, because reads go through getIDValueAtAbsolute.
	 */
	private static final int CUST_INDEX_COLUMN = 2;
	private static final int ORDER_COLUMN = 4;

	/**
	 * Keys for the per-row additional data that itemFound stores. STAGELOC equals the "Staging
	 * Location" column title, and the tooltip depends on that match to find the hovered column.
	 */
	private static final String GENS = "Gens";
	private static final String OIDS = "Oids";
	private static final String CUSTOMERS = "Customers";

	private static final String PONUMS = "PoNums";

	private static final String BILLTOCUST = "Bill-to Customers";

	private static final String ORDERDATE = "Order date";
	private static final String LASTCALL = "Last Call";

	private static final String NEXTCALL = "Next Call";

	private static final String ORDQTY = "Order Qtys";

	private static final String PRODDESC = "Product Desc";
	private static final String STAGELOC = "Staging Location";

	private static final String SHIP_BRS = "Ship Branch";



	/**
	 * When non-null, the close actions look for this pane among the open windows and pass the
	 * order ids back to it. Once a new CloseCounterOrder is opened instead, it is cleared.
	 */
	private CloseCounterOrder calledFrom = null;




	private static final String CLASS_NAME = WillCallOrderQueue.class.getName();
	// Static logger instance
	public static final Logger LOGGER = Logger.getLogger(CLASS_NAME);



	/**
	 * Returns null, so this pane names no separate pane to receive messages.
	 */
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}


	/**
	 * WillCallOrderQueue constructor.
	 * @param closeCounterOrder CloseCounterOrder: pane that launched WCQ
	 */
	public WillCallOrderQueue(CloseCounterOrder closeCounterOrder) {
		// Used when a CloseCounterOrder opens the queue, so closing an order can return the choice
		// to that window.
		this.calledFrom = closeCounterOrder;
	}


	/**
	 * WillCallOrderQueue constructor.
	 * @param param WidgetParameters
	 */
	public WillCallOrderQueue(WidgetParameters param) {
		// A non-null param makes initContent take follow-up mode from the "mode" parameter.
		// frameOpened then fills the fields from param and searches at once.
		this.param = param;
	}

	public WillCallOrderQueue() {
		this.calledFrom = null;
	}

	@Override
	public boolean hasExternalMenus() {
		// Always reports external menus, so the frame asks getExternalMenus for the menu bar.
		return true;
	}

	/**
	 * getExternalMenus
	 * @return menus
	 */
	@Override
	public Component [] getExternalMenus() {
		// Builds the menus on the first request only. Later calls return the same array, so
		// check-box state set on them persists.
		if (menus == null) {
			createMenus();
		}
		return menus;
	}

	/**
	 * Set all menu items enabled or disabled.
	 * @param setting boolean enable menu item.
	 */
	private void setMenusEnabled(boolean setting) {
		// Separators return null from getItem and are skipped. The four items named below stay
		// enabled at all times, so the user can exit, switch modes, toggle the pane or set the
		// search length before any search has run.
		if (menus != null) {
			for (int i=0; i<menus.length; i++) {
				for (int j=0; j<menus[i].getItemCount(); j++) {
					JMenuItem item = menus[i].getItem(j);

					if (item != null) {
						if (!item.getText().equals("Exit") && !item.getText().equals("Follow-up Mode") && !item.getText().equals("Show Order Detail Pane") && !item.getText().equals("Set Preferred Search Length")){
						 	item.setEnabled(setting);
						}else{
							item.setEnabled(true);
						}
					}
				}
			}
		}
	}

	/**
	 * getTitle
	 * @return title
	 */
	@Override
	public String getTitle() {
		// The message dialog in searchEnded also uses this title.
		return "Will Call Order Queue";
	}

	/**
	 * createTable
	 */
	private synchronized void createTable() {

		// Builds twelve columns. Each view lists ten model indexes: view 0 shows Customer Index
		// (column 2), and view 1 shows Customer Name (column 10) in the same position.
		table = null;
		EclipseTableColumn[] cols =  new EclipseTableColumn[12];

		cols[0] = TableColumnFactory.createCheckBoxColumn("Select", 6);	//check select item
		cols[1] = TableColumnFactory.createReadOnlyColumn("Br", false, 4);  					//Shipping Branch
		cols[2] = TableColumnFactory.createReadOnlyColumn("Customer Index", false, 30); 		//Customer Index
		cols[3] = TableColumnFactory.createDateColumn("Pick/Ship Ticket Print Date", false, 15, 15, 30, 0, false, true);	// order date
		cols[4] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);				//Order Number
		cols[5] = TableColumnFactory.createReadOnlyColumn("Customer PO #", false, 15);			//Customer Purchase Order Number
		cols[6] = TableColumnFactory.createReadOnlyColumn("Ordered By", false, 20);				//Ordered By
		cols[7] = TableColumnFactory.createReadOnlyColumn("Phone Number", false, 20);			//Phone Number
		cols[8] = TableColumnFactory.createReadOnlyColumn("Staging Location", false, 20);		//Staging Location
		cols[9] = TableColumnFactory.createDateColumn("Next Call", false, 15, 15, 30, 0, false, true);	// next call
		cols[10] = TableColumnFactory.createReadOnlyColumn("Customer Name", false, 30);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Ship Via", false, 20);

		TableView [] views = new TableView[2];
		views[0] = new TableView("Customer Index", new int[]{0,1,2,3,4,5,6,7,8,9});
		views[1] = new TableView("Customer Name", new int[]{0,1,10,3,4,5,6,7,8,9});

		viewManager = new DefaultViewManager(cols, views, this);
		// Overrides tooltips so that hovering the Staging Location cell of a row with several
		// locations shows them as an HTML table. For example, three stored locations give a header
		// row plus three rows. A single location returns null, so no tooltip appears.
		table = new EclipseTable(viewManager, false, true, false) {
			private static final long serialVersionUID = -2503807125552029718L;

			@Override
			public String getToolTipText(MouseEvent event) {

				// safety check
				if (table == null) {
					return null;
				}

       			// Rows outside the data, such as empty space below the last row, return -1 or an
       			// out-of-range value and get no tooltip.
       			int row = rowAtPoint(event.getPoint());
       			if (row >= 0 && row < getRowCount()) {
	       			int column = table.columnAtPoint(event.getPoint());
	       			String columnName = table.getColumnName(column);
	       			if (columnName.equals(STAGELOC)) {
	       				// This reads the hovered row's oid into a local, so the shared oid field
	       				// used by the detail pane and shipping packages keeps the selected row.
	       				String oid = table.getAdditionalData(OIDS, row).toString();
	       				if (oid != null && !oid.equals("")) {
	       					String sLoc = "";
		       				stageLoc = table.getAdditionalData(STAGELOC, row).get(1, 1);

		       				if (stageLoc != null && !stageLoc.equals("")) {
			       				// Counts the values stored under the first value of the STAGELOC
			       				// data. The loop below reads them by 1-based position.
			       				int sLocCnt = Tools.dcount(stageLoc, '\u00fc');
			       				// details only shown if more than one staging location
			       				if (sLocCnt > 1) {
			       					sLoc = "<html>";
					       			sLoc += " <table>";
					       			sLoc += " <tr bgcolor=\"#CCCC99\" font color=blue><b>Staging Locations</b></tr>";
			       					for (int i=1;i<=sLocCnt;i++) {
			       						sLoc += "   <tr font color=black>";
			       						sLoc += "    \t<td>"+stageLoc.get(1, 1, i)+"</td>";
			       						sLoc += "   </tr>";
			       					}
			       					sLoc += " </table>";
			       					sLoc += "</html>";

			       					return sLoc;
			       				}
		       				}


	       				}
	       			}
       			}

       			return null;
			}
		};

		// Routes table input changes to inputValueChanged.
		table.addTableInputChangeListener(this);
		table.setHelpID("willCallTable");
		// Starts in the Customer Index view.
		viewManager.setView(0);

		// Each selection change refreshes the shared order fields and the detail pane through
		// setOrderInfo.
		table.getSelectionModel().addListSelectionListener (
	        new ListSelectionListener () {
	            public void valueChanged (ListSelectionEvent e) {
					setOrderInfo();
	            }
			}
		);

		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		// Popup order: the Order submenu, a separator, then the multi-order actions. All of them
		// dispatch to actionPerformed by their text.
		setPopupMenuItems(table);
		table.addPopupSeparator();
		table.addPopupItem("Close Multiple Orders", this, true, false);
		table.addPopupItem("Consolidate Invoice Gens", this, true, false);
		// Relies on initContent having set cartonPackAuth before buildLayout calls createTable.
		if (cartonPackAuth) {
			table.addPopupItem("View Carton Status", this, false, false);
		}
		// A double-click on a data row opens the selected order for editing, the same as the "Edit
		// Order" menu item.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int row = table.rowAtPoint(e.getPoint());
					if (row >= 0) {
						viewEditOrder(false);
					}
				}
			}
		});
	}

	/**
	 * createMenus
	 */
	private void createMenus() {
		// actionPerformed dispatches each item by its text, so a renamed item here must also be
		// renamed there and in setMenusEnabled.
		menus = new EMenu[4];

		menus[0] = new EMenu("File", 'F', this, this);
		menus[0].addItem("Log Call", KeyEvent.VK_L, KeyEvent.VK_L, false, false);
		menus[0].addSeparator();
		menus[0].addExitItem();

		menus[1] = new EMenu("View", 'V', this, this);
		menus[1].addItem("View Items", KeyEvent.VK_I, KeyEvent.VK_I, false, false);
		// Kept in a field so that frameOpened can hide it when cartonPackAuth is false.
		packMenuItem = menus[1].addItem("View Carton Status", KeyEvent.VK_S, KeyEvent.VK_S, false, false);
		menus[1].addItem("Shipping Packages", KeyEvent.VK_P, KeyEvent.VK_P, this);

		menus[2] = new EMenu("Order", 'O', this, this);
		menus[2].addItem("View Order", KeyEvent.VK_W, KeyEvent.VK_W, false, false);
		menus[2].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, false, false);
		menus[2].addSeparator();
		menus[2].addItem("Close Order", KeyEvent.VK_O, KeyEvent.VK_O, false, false);
		menus[2].addItem("Close Multiple Orders", KeyEvent.VK_M, KeyEvent.VK_M, false, false);
		menus[2].addItem("Consolidate Invoice Gens", KeyEvent.VK_T, KeyEvent.VK_T, false, false);

		menus[3] = new EMenu("Options", 'P', this, this);

		// Starts from the followup value that initContent loaded.
		followupMode = menus[3].addCheckBoxItem("Follow-up Mode", KeyEvent.VK_M, 0, false, false);
		followupMode.setSelected(followup);

		ordDetPane = menus[3].addCheckBoxItem("Show Order Detail Pane", KeyEvent.VK_D, 0, false, false);
		ordDetPane.setSelected(showDetailPane);
		menus[3].addSeparator();
		menus[3].addItem("Set Preferred Search Length",KeyEvent.VK_P, 0, this);
	}

	/**
	 * createInputPanel
	 */
	protected JPanel createInputPanel() {
		// The branch field is the only input that reports changes back to this pane. Those changes
		// are what enable the Update button.
		branchField = new BranchInputField("Branch", 10, true, false, true);
		branchField.addInputChangeListener(this);
		shipViaField = new InputField("Ship Via", new Validation("S:VERF.BR.SHIPVIA", "MCU"), 20, true);
		writerField = new InputField("Writer", new Validation("S:VERF.USER.ID", "MCU"), 20, true);
		inSlsField = new InputField("In Salesperson", new Validation("INITIALS", "MCU"), 20, true);
		outSlsField = new InputField("Out Salesperson", new Validation("INITIALS", "MCU"), 20, true);

		branchField.setPreferredWidth(7);
		shipViaField.setPreferredWidth(7);
		writerField.setPreferredWidth(7);
		inSlsField.setPreferredWidth(7);
		outSlsField.setPreferredWidth(7);

		followUpCheckBox = new EclipseCheckBox("followUpMode", "Follow-up Mode");
		followUpCheckBox.addActionListener(this);
		followUpCheckBox.setEnterToTabMap(true);

		updateButton = new EButton("update_btn", "Update");
		updateButton.setMnemonic('d');
		updateButton.setActionCommand("Update");
		updateButton.addActionListener(this);
		updateButton.setMargin(new Insets(0, 10, 0, 10));

		// gridy fixed at 0 with RELATIVE gridx puts every label and field on a single row from
		// left to right. The 0.5 weights let the input fields share any extra width.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = Tools.createConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;

		c.weightx = 0.0;
		panel.add(Tools.createLabel("Branch", 'B', branchField), c);
		c.weightx = 0.0;
		panel.add(branchField, c);

		c.weightx = 0.0;
		panel.add(new ELabel("ship_via", "Ship Via"), c);
		c.weightx = 0.5;
		panel.add(shipViaField, c);

		c.weightx = 0.0;
		panel.add(new ELabel("writer", "Writer"), c);
		c.weightx = 0.5;
		panel.add(writerField, c);

		c.weightx = 0.0;
		panel.add(new ELabel("in_salesperson", "In Salesperson"), c);
		c.weightx = 0.5;
		panel.add(inSlsField, c);

		c.weightx = 0.0;
		panel.add(new ELabel("out_salesperson", "Out Salesperson"), c);
		c.weightx = 0.5;
		panel.add(outSlsField, c);

		c.weightx = 0.5;
		panel.add(followUpCheckBox, c);

		c.weightx = 0.0;
		panel.add(updateButton, c);

		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}

	/** Builds the order detail pane and the status bar below the table. */
	private void createBottomPanel() {
		// orderInfo sits on the first grid row and the status bar on the second. orderInfo stays
		// hidden until searchEnded shows it or the user checks the detail pane option.
		bottomPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.insets = new Insets(0, 0, 0, 0);
		gc.gridx = 0;
		gc.gridy = 0;

		orderDetails = new ELabel("order details");
		orderDetails.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		orderInfo = new JPanel();
		gc.weighty = 1.0;
		gc.weightx = 1.0;

		orderInfo.setBackground(Color.white);
		orderInfo.setBorder(BorderFactory.createLineBorder(Color.gray));
		orderInfo.add("orderDetails", orderDetails);

		bottomPanel.add(orderInfo, gc);
		gc.gridy++;
		bottomPanel.add(createStatusBar(), gc);

		orderInfo.setVisible(false);
	}


    /**
     * Add status bar and line info.
     */
    private EclipseStatusBar createStatusBar() {
		// Needs the table to exist for its line info component. buildLayout makes sure createTable
		// runs before createBottomPanel.
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new ELabel(""), 1.0);
		bar.add(table.getLineInfoComponent(), 8, 0.0);
		return bar;
	}

	/**
	 * Actions to be performed when the window is opened.
	 * @param event EclipseFrameEvent
	 */
	public void frameOpened(EclipseFrameEvent event) {
		// Uses packMenuItem and ordDetPane, so the menus must already have been built through
		// getExternalMenus.
		if (!cartonPackAuth) {
			packMenuItem.setVisible(false);
		}

		ordDetPane.setSelected(showDetailPane);

		if (searchDialog != null) {
			searchDialog.setPreferedSearchLength(this,false);
		}

		// Order actions stay disabled until a search returns rows. setMenusEnabled still leaves
		// the option items usable.
		setMenusEnabled(false);

		if (secLevel == 1) {
			String userId = EclipseSession.getUserID();
			writerField.setValue(userId);
		}

		branchField.requestFocus();

		// Disabled until the branch changes (see inputValueChanged) or until the parameter path
		// below runs a search.
		updateButton.setEnabled(false);

		// Launched with widget parameters: load the field values and search immediately, without
		// waiting for the user.
		if (param != null) {
			initParam();
			update();
			updateButton.setEnabled(true);
		}
	}

	/**
	 * Set values associated with widget parameters.
	 */
	protected void initParam() {

		// "ALL" is stored as-is. Otherwise the commas in the branch parameter are replaced with
		// the separator character before building the array given to setSelectedBranches. For
		// example, "10,20" selects two branches.
		if (param.getNonNullParamValue("display branch").equals("ALL")) {
			branchField.setValue(new EDynArray(param.getNonNullParamValue("display branch")));
		} else {
			branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").replace(',', '\u00fd')));
		}

		shipViaField.setValue(param.getNonNullParamValue("shipvia"));
		writerField.setValue(param.getNonNullParamValue("writer"));
		inSlsField.setValue(param.getNonNullParamValue("insls"));
		outSlsField.setValue(param.getNonNullParamValue("outsls"));
	}

	/**
	 * Initialize popup menu.
	 * @param table EclipseTable -- the table list
	 */
	private void setPopupMenuItems(EclipseTable table) {

		// The popup repeats the single-order actions. createMenuItem wires each one back to
		// actionPerformed.
		EMenu m = new EMenu("Order");
		m.add(createMenuItem("View Order"));
		m.add(createMenuItem("Edit Order"));
		m.add(createMenuItem("Close Order"));
		m.add(createMenuItem("View Items"));
		m.add(createMenuItem("Log Call"));

		table.addPopupItem(m);

	}

	/**
	 * createMenuItem
	 * @param name menu item text
	 * @return EMenuItem
	 */
	private EMenuItem createMenuItem(String name) {

		EMenuItem item = new EMenuItem(name);
		item.setParentPane(this);
		item.addActionListener(this);
		return item;
	}

	/**
	 * Initialize content and restore screen settings.
	 */

	@Override
	public void initContent() {

		// The add-on check must run before buildLayout, because createTable reads cartonPackAuth.
		cartonPackAuth = AddOnProducts.isAddOnEnabled(89);
		// Widget parameters override the saved setting: follow-up mode is on only when "mode" is
		// "1".
		if (param != null) {
			if (param.getNonNullParamValue("mode").equals("1")) {
				followup = true;
			} else {
				followup = false;
			}
		}else {
			String fm = getScreenSetting("FOLLOW_UP_MODE");
	    	followup = Tools.uniBoolean(fm);
		}

		String ordPane = getScreenSetting("ORDER_DETAIL_PANE");
		showDetailPane = Tools.uniBoolean(ordPane);

		// Creates the input panel, so followUpCheckBox exists only after this call. It also
		// creates the table that searchDialog needs below.
		buildLayout();

		followUpCheckBox.setSelected(followup);

		searchDialog = new SearchItemDialog(this, "Will Call Order Search", "Selecting items ....", 30);
		searchDialog.addSearchListener(this);
		searchDialog.enableUDBackloading(table);

	}

	/**
	 * buildLayout
	 */
	private void buildLayout() {
		// The table is kept across calls, while the input and bottom panels are rebuilt. removeAll
		// drops the old components before the new ones are added.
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

	/**
	 * update
	 */
	private void update() {
		// Hides stale details while the new search runs. searchEnded shows the pane again if the
		// option is checked.
		orderInfo.setVisible(false);

		if (branchField.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("f3", this, "     Please enter a branch      ");
			branchField.requestFocus();
			return;
		}

		// Stops here with an error when no branch is entered, so no search starts without a
		// branch.
		setMenusEnabled(true);

		// The same filter data goes to both the sort and the filter routine. Results come back
		// through itemFound for each row and then searchEnded.
		table.clearTable();
		searchDialog.startSearch("QUEUE.SORT.WCOQ", getPassedData(), "QUEUE.FILTER.WCOQ", getPassedData(), "", "");
	}

	/**
	 * actionPerformed
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		// Dispatches by action command text. The order of the checks matters: the detail pane item
		// is matched by source only after every command string has been checked.
		String cmd = event.getActionCommand();

		// Either control can trigger this action. The one that was clicked decides the new value,
		// the other is set to match, and the search is rerun because followup is part of
		// getPassedData.
		if (cmd.equals("Follow-up Mode")){

			if (event.getSource().equals(followUpCheckBox)) {
				if (followUpCheckBox.isSelected()) {

					followupMode.setSelected(true);
					followup = true;
				} else {
					followupMode.setSelected(false);
					followup = false;
				}
				update();
			} else {

				if (followupMode.isSelected()) {

					followUpCheckBox.setSelected(true);
					followup = true;
				} else {
					followUpCheckBox.setSelected(false);
					followup = false;
				}
				update();
			}

			table.requestFocus();
		}
		else if (cmd.equals("Exit")){
			closeWindow();
		}
		else if (cmd.equals("Log Call")){
			logCall();
		}
		else if (cmd.equals("View Order")){
			viewEditOrder(true);
		}
		else if (cmd.equals("Edit Order")){
			viewEditOrder(false);
		}
		else if (cmd.equals("Close Order")){
			closeWillCallOrder();
		}
		else if (cmd.equals("View Carton Status")){
			viewCartonStatus();
		}
		else if (cmd.equals("Close Multiple Orders")){

			closeMultipleWillCallOrders();
		}
		else if (cmd.equals("Consolidate Invoice Gens")){
			consolidateInvLines();
		}
		else if (cmd.equals("View Items")){
			viewItems();
		}
		else if (cmd.equals("Shipping Packages")){
			shippingPackages();
		}
		else if (cmd.equals("Update")){
			update();
		}
		else if (cmd.equals("Set Preferred Search Length")){
			if (searchDialog != null){
				searchDialog.setPreferedSearchLength(this,true);
			}
		}
		else if (event.getSource().equals(ordDetPane)) {
			// Toggles only the visibility of the pane. The text already set by setOrderInfo stays.
			if (ordDetPane.isSelected()) {
				orderInfo.setVisible(true);
			} else {
				orderInfo.setVisible(false);
			}
			table.requestFocus();
		}
		else if (event.getSource().equals("Update") || cmd.equals("Update")){
			update();
		}
	}

	/**
	 * Return data used in search.  All qualifications and backloading will
	 * use this data.
	 * @return EDynArray -- user data array
	 */
	private EDynArray getPassedData() {
		// Value positions the search routines read: 1 selected branches, 2 writer, 3 in
		// salesperson, 4 out salesperson, 5 follow-up flag, 6 ship via.
		EDynArray u =  new EDynArray("");

		u.set(1, branchField.getSelectedBranches());
		u.set(2, writerField.getID());
		u.set(3, inSlsField.getID());
		u.set(4, outSlsField.getID());
		u.set(5, followup);
		u.set(6, shipViaField.getID());
		return u;
	}

	/**
	 * getSelectedOrder
	 * @return order "oid" (.1) - if no row is selected return NULL
	 */
	public String getSelectedOrder() {

		// Shows an error, focuses the table and moves the selection to the first cell when no row
		// is selected, then returns null. Every caller checks for null before going on.
		int row = table.getSelectedRow();


		if (row < 0) {
			EclipseOptionPane.showErrorMessage("f6", this,
					"A row must be selected!");
			table.requestFocus();
			table.selectCellAt(0, 0);
			return null;
		}else{

			String orderId = table.getIDValueAtAbsolute(row,ORDER_COLUMN).trim();
			return orderId;
		}
	}

	/**
	 * Retrieve the selected oids from the table when multiple orders are selected.
	 * @return the orderList
	 */
	public EDynArray getSelectedOrders() {

		// Needs at least two selected rows. Otherwise the error dialog is submitted to the thread
		// pool and an empty array is returned, which closeMultipleWillCallOrders checks for
		// through toString.
		int [] row = table.getSelectedRows();

		EDynArray orderList = new EDynArray();
		String orderId = "";

		if (row.length < 2) {

	    	Runnable runnable = new Runnable(){
	    		public void run(){
	    			EclipseOptionPane.showErrorMessage("f6", WillCallOrderQueue.this,
	    			"Multiple rows must be selected!");
	    		}
	    	};
	    	try {
				ApplicationThreadPool.submit(runnable);
			}catch (Exception e) {
				LOGGER.error("Failed to submit single row error message", e);
			}
			table.requestFocus();
			table.selectCellAt(0, 0);
			return new EDynArray();
		}else {

			for (int i : row){
				orderId = table.getIDValueAtAbsolute(i,ORDER_COLUMN).trim();
				// Appends each trimmed "Order #" value in selection order.
				orderList.set(-1, orderId);
			}
		}
		return orderList;
	}

	/**
	 * Retrieve the selected gens from the table when multiple orders are selected.
	 * @return the genList
	 */
	public EDynArray getSelectedGens() {

		 // Returns null rather than an empty array when fewer than two rows are selected.
		 // Otherwise it returns each selected row's GENS value in selection order.
		 EDynArray genList = new EDynArray();
		 int [] row = table.getSelectedRows();

			if (row.length < 2) {
				EclipseOptionPane.showErrorMessage("f6", this,
				"Multiple rows must be selected!");
				table.requestFocus();
				table.selectCellAt(0, 0);
				return null;
			}else {

				for (int i : row){
					String genNum = table.getAdditionalData(WillCallOrderQueue.GENS,i).toString();
					genList.set(-1, genNum);  // send over gens instead of integer
				}
			}

		return genList;
	}

	/**
	 *
	 * Have selected orders consolidate their invoices lines
	 *
	 */

	private void consolidateInvLines() {

        // Checked Select boxes take priority over highlighted rows. For example, with rows 2 and 5
        // checked and row 7 highlighted, only rows 2 and 5 are sent. Highlighted rows are used
        // only when no box is checked.
        boolean rowCheckBoxSelected = false;
        EDynArray SelectedOIDs = new EDynArray();
    	int rowCnt = table.getRowCount();
    	for(int idx=0; idx < rowCnt; idx++) {

    		if (Tools.uniBoolean(table.getIDValueAtAbsolute(idx,0))) {
    			SelectedOIDs.append(table.getIDValueAtAbsolute(idx,ORDER_COLUMN));
    			rowCheckBoxSelected = true;
    		}
    	}

    	if (!rowCheckBoxSelected) {

    		int[] selRows = table.getSelectedRows();
	    	for (int i=0;i<selRows.length;i++) {

	    		SelectedOIDs.append(table.getIDValueAtAbsolute(selRows[i],ORDER_COLUMN));
	    	}
    	}

		String msg = OrderTools.consolidateGens(SelectedOIDs, this);

		// An empty message from consolidateGens counts as success and refreshes the queue. Any
		// other text is shown as an error.
		if (msg.equals("")) {
			update();
		}else{
			EclipseOptionPane.showErrorMessage("consolidate_invs", this, msg);
		}

	}


	/**
	 * View items.
	 */
	private void viewItems() {
		String oid = getSelectedOrder();

		if (oid != null) {
			int row = table.getSelectedRow();
			// Opens the item viewer only when the row's GENS value converts to a positive number
			// and the ledger can be read.
			String genNum = table.getAdditionalData(GENS,row).toString();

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

	/**
	 * Launch shipping packages maintenance screen
	 */
	protected void shippingPackages() {
		// This uses the oid field last set by row selection, not
		// getSelectedOrder, so no row selection is enforced here.
		Ledger ledger = Ledger.readLedger(this, oid, true, null);
		// Opens modally, so the queue waits until the dialog closes.
		ShipPackages maint = new ShipPackages(ledger, true);
		EclipseWindowController.showDialog(this, maint, true);

	}

	/**
	 * viewCartonStatus
	 */
	private void viewCartonStatus() {
		String oid = getSelectedOrder();
		if (oid != null) {
			int row = table.getSelectedRow();
			// The row's ship branch from SHIP_BRS goes with the order id to the carton status
			// window.
			String branch = table.getAdditionalData(SHIP_BRS,row).toString();

			EclipseWindowController.createWindow(this, new PackOrderStatus(oid, branch));
		}
	}

	/**
	 * View/Edit order.
	 * @param vonly boolean [view only]
	 */
	private void viewEditOrder(boolean vonly) {
		// Rows whose GENS value is not positive are skipped silently. The order number passed on
		// is field 1 of the id split on '.'.
		String oid = getSelectedOrder();

		if (oid != null) {
			int gen = getGen(table.getSelectedRow());
			 if(gen <= 0)
				    return;

			String orn = Tools.field(oid, ".", 1);
			OrderEntry oe = new OrderEntry("S", orn, vonly, gen);
			EclipseWindowController.createWindow(this, oe);
		}
	}

	/**
	 * Launch log Call Screen for one or more selected orders.
	 */
	private void logCall() {

		// Builds orns with one entry per order: value 1 is the order number and value 2 is the
		// generation. Rows with a checked Select box take priority; highlighted rows are used only
		// when no box is checked.
		EDynArray orns = new EDynArray();
		String orderId;
		String lastCN = "";
		int gen;
		boolean rowCheckBoxSelected = false;
		boolean atleastOneRowSelected = false;
	   	boolean multipleOK = true;
	   	boolean multipleBTS = false;

	   	int rowCount = table.getRowCount();
		int ordCnt=0;

        for(int tableRow=0; tableRow < rowCount; tableRow++) {

        	// Bill-to values are compared with the first checked row. For example, checked rows
        	// with bill-to X, X and Y set multipleBTS at the third row.
        	if (Tools.uniBoolean(table.getIDValueAtAbsolute(tableRow, 0))) {
        		ordCnt++;
        		orderId = Tools.field(table.getIDValueAtAbsolute(tableRow,ORDER_COLUMN), ".", 1);
        		String btCN = table.getAdditionalData(BILLTOCUST,tableRow).toString();
        		gen = this.getGen(tableRow);
        		orns.set(ordCnt,1,orderId);
        		orns.set(ordCnt,2,gen);
        		rowCheckBoxSelected = true;
       			atleastOneRowSelected = true;
        		// keep track of bill-to customers
        		// to determine if multiple customers are being selected (ordCnt>1)
        		if (btCN != null) {
	        		if (ordCnt>1){
	        			if (!lastCN.equals(btCN)) {

	        				multipleBTS = true;
	        			}
	        		}else{
	        			lastCN = btCN;
	        		}
				}
        	}// end if
    	}// end for

		if (rowCheckBoxSelected==false) {
			int[] selRows = table.getSelectedRows();
        	// No checked boxes: zero highlighted rows means nothing to log, one row fills entry 1,
        	// and several rows go through the same bill-to comparison as the checked case.
        	switch (selRows.length) {
        		case 0:
        			atleastOneRowSelected = false;
        			break;
        		case 1:
    	    		orderId = Tools.field(table.getIDValueAtAbsolute(selRows[0],ORDER_COLUMN), ".", 1);
    	    		gen = getGen(selRows[0]);

        			orns.set(1,1,orderId);
        			orns.set(1,2,gen);
        			atleastOneRowSelected = true;
        			break;
        		default:
        			int attrCnt = 0;
        			String lastCUS = "";

	    			for (int i=0;i<selRows.length;i++) {

	    				attrCnt++;

	    				String orderIdMulti = Tools.field(table.getIDValueAtAbsolute(selRows[i],ORDER_COLUMN), ".", 1);
	    				String btCN = table.getAdditionalData(BILLTOCUST,selRows[i]).toString();
	    	    		int genMulti = getGen(selRows[i]);
	    	    		orns.set(attrCnt,1,orderIdMulti);
	    	    		orns.set(attrCnt,2,genMulti);

	    				if (btCN != null) {
	    					if (attrCnt>1){
	    						// multiple customers selected
	    						if (!lastCUS.equals(btCN)){
	    							multipleBTS = true;
	    						}
	    					}else{
	    						lastCUS = btCN;
	    					}
	    				}
	    			}
	    			atleastOneRowSelected = true;
        	}// end switch

        }else{  // check that the selected rows are the rows with checked boxes

        	boolean canContinue = true;

			// When boxes are checked, every highlighted row must also be checked. A highlighted
			// but unchecked row stops the call with a mismatch error.
			int[] trs = table.getSelectedRows();
			for (int tableRow = 0; tableRow < trs.length; tableRow++) {

				if (!Tools.uniBoolean(table.getIDValueAtAbsolute(trs[tableRow], 0))){
					canContinue = false;
				}
			}

        	if (!canContinue) {
				String multiMessage = "The order you've selected to Log a Call for must \nbe the same order that has its checkbox selected!";
				EclipseOptionPane.showErrorMessage("multipleSelections", this, multiMessage, "Order Selection Mismatch");
				return;
        	}
        }

        // Mixed bill-to customers need a Yes to continue. A No leaves multipleOK false, and no log
        // dialog opens.
        if (multipleBTS) {
        	String msg = "You are attempting to log a call for multiple \n Bill-To customers. Continue?";
        	int resp = EclipseOptionPane.showConfirmDialog("multiple customers", this, msg,"Multiple Customers Selected", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
    	    if (resp == EclipseOptionPane.YES_OPTION) {
    	    	multipleOK = true;
    	    }else{
    	    	multipleOK = false;
    	    }
        }

        if (atleastOneRowSelected) {

        	if (multipleOK) {

        		WillCallQueueLog log = new WillCallQueueLog(orns);
        		String retVal = EclipseWindowController.showDialog(this, log, true, true);
        		// A non-empty return from the log dialog is taken as a saved call and refreshes
        		// the queue.
        		if (!retVal.equals("")) {
        			update();
        		}
        	}
        }else{
        	return;
        }
	}

	/**
	 * Close counter order.
	 */
	private void closeWillCallOrder() {
		// Stops silently when the row's generation is not positive.
		String oid = getSelectedOrder();

		 if (oid != null) {
			int gen = getGen(table.getSelectedRow());
			 if(gen <= 0)
				    return;

			// Check for existing maintenance window
			if (calledFrom != null) {
				// Looks for the launching CloseCounterOrder among the open windows. If it is found
				// and unlocked, this queue closes and passes the order id to it. If it is locked,
				// an error is shown and nothing changes. If it is not found, a new close dialog
				// opens below.
				EclipseFrame [] fs = EclipseWindowController.getInstance().getOpenWindows();
				for (int i=0; i<fs.length; i++) {

					if (fs[i].getContentPane() instanceof CloseCounterOrder) {
						CloseCounterOrder cco = (CloseCounterOrder) fs[i].getContentPane();
						if (cco == calledFrom) {
							if (!cco.isOrderLocked()) {
								closeWindow();
								cco.setOrderID(oid);
								return;
							} else {
								EclipseOptionPane.showErrorMessage("", this,
										"An order is currently locked in Close Counter Order. \n" +
										"Unlock or close the order before proceeding.");
								return;
							}
						}
					}
				}
			}
			// Cleared so that later closes from this queue open their own CloseCounterOrder.
			calledFrom = null;
			CloseCounterOrder newCCO = new CloseCounterOrder(oid);
			EclipseWindowController.showDialog(this, newCCO, true, true);

			// The dialog is modal, so this check runs after it closes. The queue refreshes only
			// when the order was printed.
			boolean orderPrinted = newCCO.hasOrderPrinted();
			if (orderPrinted == true) {
				update();
			}
		}

	}

	private void closeMultipleWillCallOrders() {
		/* Disallows Multi-Close if the selected orders are
		 * for different customers */

		 EDynArray oids = getSelectedOrders();
		 // getSelectedOrders returns an empty array after showing its own error when fewer than
		 // two rows are selected.
		 if (oids.toString().equals("")) {
			 return;
		 }

		boolean custError = false;
		String cn2;
		// Every selected row must have the same Customer Index as the lead selected row. For
		// example, rows for customers A, A and B stop at B with an error.
		String cn1 = table.getIDValueAtAbsolute(table.getSelectedRow(), CUST_INDEX_COLUMN).trim();

		for (int i=0; i < oids.dcount(); i++) {
			cn2 = table.getIDValueAtAbsolute(table.getSelectedRows()[i], CUST_INDEX_COLUMN).trim();
			if (!cn2.equals(cn1)) {
				custError = true;
				break;
			}
		}

		if (custError) {
			Runnable runnable = new Runnable() {
				public void run() {
					EclipseOptionPane.showErrorMessage("f6", WillCallOrderQueue.this,
					"All orders must be for the same customer.");
				}
			};
			try {
				ApplicationThreadPool.submit(runnable);
			} catch (Exception e) {
				LOGGER.error("Failed to submit same customer error message", e);
			}
			table.requestFocus();
			table.selectCellAt(0, 0);
			return;
		}

		EDynArray orders = new EDynArray();
		// Copies each order id into a fresh array, one value per entry, by counting the entries
		// with the delimiter passed to Tools.dcount.
		for (int i=1; i<=Tools.dcount(oids, '\u00fe'); i++) {
			String oid = oids.get(i,1).toString();
			orders.set(-1,oid);
		}

		int row;

		// Only the lead selected row's generation is checked. A non-positive value stops the close
		// silently.
		int gen = getGen(table.getSelectedRow());
		 if(gen <= 0) {
			    return;
		 }

		// Check for existing maintenance window
		if (calledFrom != null) {
			EclipseFrame [] fs = EclipseWindowController.getInstance().getOpenWindows();
			for (int i=0; i<fs.length; i++) {

				if (fs[i].getContentPane() instanceof CloseCounterOrder) {
					CloseCounterOrder cco = (CloseCounterOrder) fs[i].getContentPane();
					if (cco == calledFrom) {
						if (!cco.isOrderLocked()) {
							row = table.getSelectedRow();
							closeWindow();


							// The queue closes first, and then the launching pane gets the order
							// list plus the lead row's CUSTOMERS value.
							cco.setMultiOrderIds(orders, table.getAdditionalData(CUSTOMERS,row).toString());
							return;
						} else {
							EclipseOptionPane.showErrorMessage("", this,
									"An order is currently locked in Close Counter Order. \n" +
									"Unlock or close the order before proceeding.");
							return;
						}
					}
				}
			}
		}

		calledFrom = null;

		try {
			// The runnable reads the selection again when it runs, builds a CloseCounterOrder for
			// all the selected orders, and refreshes the queue if anything printed.
			Runnable runnable = new Runnable(){
	        	public void run(){
	        		int row = table.getSelectedRow();
	        		EDynArray oids = getSelectedOrders();

	    			CloseCounterOrder newCCO = new CloseCounterOrder(oids, table.getAdditionalData(CUSTOMERS,row).toString());

	    			EclipseWindowController.showDialog(WillCallOrderQueue.this, newCCO, true, true);

	    			boolean orderPrinted = newCCO.hasOrderPrinted();
	    			if (orderPrinted == true) {
	    				update();
	    			}

	        	}
	        	};

	        ApplicationThreadPool.submit(runnable);
		} catch (Exception e) {
			LOGGER.error("Failed to submit new Close Counter window", e);
		}


	}

	/**
	 * Converts the row's GENS value with Tools.uniInt. Callers treat zero or less as no usable
	 * generation.
	 */
	private int getGen(int row) {
		int gen = 0;
		String genNum = table.getAdditionalData(GENS,row).toString();
		if (genNum != null) {
			return Tools.uniInt(genNum);
		}else{
			return gen;
		}
	}

	@Override
	public void inputValueChanged(InputChangeEvent event) {
		// Only a branch change enables Update. The other inputs change just the next search's
		// data.
		if (event.getSource().equals(branchField)) {
			updateButton.setEnabled(true);
		}
	}

	/**
	 * Will call order closed.
	 * @return boolean [true if any will call orders were closed]
	 */
	public boolean willCallOrderClosed() {
		return willCallCloseOrder;
	}

	/**
	 * searchEnded
	 */
	@Override
	public void searchEnded(Object source) {

		// An empty table means the search found nothing: the user sees a message and the order
		// actions stay disabled.
		if (!table.getData().equals("")){
			setMenusEnabled(true);

			if (ordDetPane.isSelected()) {
				orderInfo.setVisible(true);
			} else {
				orderInfo.setVisible(false);
			}

			// Any saved column sort is applied again to the new rows before the first row is
			// selected.
			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			}

			table.requestFocus();
			table.selectCellAt(0, 1);
	    }
	    else {

			EclipseOptionPane.showMessageDialog("NoItemsFound", this,
									"No Orders found!",
									getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
			setMenusEnabled(false);
		}
	}

	/**
	 * itemFound
	 */
	@Override
	public void itemFound(Object source, String id, String data) {
		// Splits the search result record by position: 2 ship branch, 5 order id, 6 PO, 10 next
		// call, 13 generation, 14 and 15 customer ids, 16 order date, 17 last call, 18 to 20
		// quantities, descriptions and staging locations.
		EDynArray temp = new EDynArray(id);

		String shpBr 		= temp.toString(1,2);
		String oids 		= temp.toString(1,5);
		String PoNums 		= temp.toString(1,6);
		String nextCall		= temp.toString(1,10);
    	String gen	    	= temp.toString(1,13);
    	String stCN			= temp.toString(1,14);
    	String btCN			= temp.toString(1,15);
		String ordDate		= temp.toString(1, 16);
		String lastCall		= temp.toString(1, 17);
		EDynArray ordQty 	= temp.get(1, 18);
		EDynArray prodDesc 	= temp.get(1, 19);
		EDynArray stageLoc	= temp.get(1, 20);

		table.addRow(temp);
		// addRow appends at the end, so the new row's index is the row count minus one, and each
		// additional-data key is stored at that index.
		int row = table.getRowCount();
		table.setAdditionalData(GENS,gen, row-1);
		table.setAdditionalData(CUSTOMERS,stCN, row-1);
		table.setAdditionalData(BILLTOCUST,btCN, row-1);
		table.setAdditionalData(OIDS,oids, row-1);
		table.setAdditionalData(PONUMS,PoNums, row-1);
		table.setAdditionalData(ORDERDATE,ordDate, row-1);
		table.setAdditionalData(LASTCALL,lastCall, row-1);
		table.setAdditionalData(NEXTCALL,nextCall, row-1);
		table.setAdditionalData(ORDQTY,ordQty, row-1);
		table.setAdditionalData(PRODDESC,prodDesc, row-1);
		table.setAdditionalData(STAGELOC,stageLoc, row-1);
		table.setAdditionalData(SHIP_BRS,shpBr, row-1);
	}



	/**
	 * Set order information in order panel
	 * __________________________________
	 * Order:  42676  PO Number: 12345
	 * Last call: 10/05/06  Next Call: 10/10/06
	 * 2 Pieces  [rs] 1/2" Hot Rolled Steel Flat
	 * 1 Pieces  [rs] 3/16" Hot Rolled Steel Plate 10" x 20"
	 *	__________________________________________________________________
	 */

	private void setOrderInfo() {

    	if (table == null) {
    		return;
    	}

		// Runs on each selection change. With no selection, the fields and the pane keep their
		// previous values.
		int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		oid = table.getAdditionalData(OIDS,row).toString();

		poNum = table.getAdditionalData(PONUMS,row).toString();

		if (poNum == null) {
			poNum = "";
		}

    	String tempOrdDate = table.getAdditionalData(ORDERDATE,row).toString();
		if (tempOrdDate == null) {
			ordDate = "";
		}
		else {
			ordDate = ToolsDateTime.convertEclipseDate(tempOrdDate);
		}

    	String tempLastCall = table.getAdditionalData(LASTCALL,row).toString();
		if (tempLastCall == null) {
			lastCall = "";
		}
		else {
			lastCall = ToolsDateTime.convertEclipseDate(tempLastCall);
		}

		String tempNextCall =  table.getAdditionalData(NEXTCALL,row).toString();
		if (tempNextCall == null) {
			nextCall = "";
		}
		else {
			nextCall = ToolsDateTime.convertEclipseDate(tempNextCall);
		}

		// Quantities and descriptions are read by the same 1-based index, so the loop below pairs
		// the i-th quantity with the i-th description. The number of table rows follows the
		// quantity count.
		ordQty = table.getAdditionalData(ORDQTY,row).get(1, 1);
		if (ordQty == null) {
			ordQty = new EDynArray("");
		}

		prodDesc = table.getAdditionalData(PRODDESC,row).get(1, 1);
		if (prodDesc == null) {
			prodDesc = new EDynArray("");
		}

		int qtyCount = Tools.dcount(ordQty, '\u00fc');

		// When the order id is empty, the label keeps its previous text, but the active IDs below
		// are still updated.
		if (oid != null && !oid.equals("")) {
			String orderSummary = "<html>";
			orderSummary += "<table width='800' align='left' COLGROUP span='4' bgcolor=white>";
			orderSummary += "   <tr><td>";
			orderSummary += "      <table width='800' align='left' COLGROUP span='4' font color=black size=3>";
			orderSummary += "        <tr><td width='20%'><font color=black>Order: <font color=red size=4><b>"+oid+"</b></font></td>";
			orderSummary += "            <td width='20%'>PO Number: <b>"+poNum+"</b></td><td width='20%'>Order Date: <b>"+ordDate+"</b></td>";
			orderSummary += "            <td width='20%'>Last Call: <b>"+lastCall+"</b></td width='20%'><td>Next Call: <b>"+nextCall+"</b></td></font>";
			orderSummary += "        </td></tr>";
			orderSummary += "      </table>";
			orderSummary += "   </td></tr>";
			orderSummary += "   <tr><td>";
			orderSummary += "     <table font size=4 width='800' align='left' COLGROUP span='4'>";
			orderSummary += "       <tr bgcolor=\"#CCCC99\" font color=blue>";
			orderSummary += "         <td width='20%'><b>Qty</b></td>";
			orderSummary += "         <td width='80%'><b>Product Description</b></td>";
			orderSummary += "       </tr>";
			for(int i = 1; i <= qtyCount; i++) {
				orderSummary += "    <tr font color=black>";
				orderSummary += "    <td width='20%'>"+ordQty.get(1, 1, i)+"</td>";
				orderSummary += "    <td width='80%'>"+prodDesc.get(1, 1, i)+"</td>";
				orderSummary += "   </tr>";
			}
			orderSummary += "     </table>";
			orderSummary += "   </td></tr>";
			orderSummary += "   <div>";
			orderSummary += " </table>";
			orderSummary += "</html>";
			orderDetails.setText(orderSummary);
		}

		// For message receivers:
		setActiveID("ENTITY_ID", table.getAdditionalData(CUSTOMERS,row).toString());
		setActiveID("ORDER_ID", oid);
	}

    /**
     * Stores "1" or an empty string. initContent reads these back with Tools.uniBoolean on the
     * next open.
     */
    private void recordScreenSettings() {

		if (followup) {
			setScreenSetting("FOLLOW_UP_MODE", "1");

		} else {
			setScreenSetting("FOLLOW_UP_MODE", "");
		}

		if (ordDetPane.isSelected()) {
			setScreenSetting("ORDER_DETAIL_PANE", "1");
		} else {
			setScreenSetting("ORDER_DETAIL_PANE", "");
		}

    	saveScreenSettings();
    }

    @Override
    public boolean windowCloseAllowed() {
    	// Saves the follow-up and detail pane settings each time the window closes, and never
    	// blocks the close.
    	recordScreenSettings();
    	return true;
    }
}
